/*
 * Stand-in for the JBCL VerticalFlowLayout layout manager, which is not served by any registry.
 * Places the visible children of its container top to bottom, each at its preferred height and
 * stretched to the container's width, with a gap of 5 pixels around them.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager, java.io.Serializable
{
  private static final long serialVersionUID = 1L;
  private final int hgap = 5;
  private final int vgap = 5;

  public VerticalFlowLayout()
  {
  }

  public void addLayoutComponent(String name, Component comp) { }
  public void removeLayoutComponent(Component comp) { }

  public Dimension preferredLayoutSize(Container parent) { return size(parent, false); }
  public Dimension minimumLayoutSize(Container parent) { return size(parent, true); }

  private Dimension size(Container parent, boolean minimum)
  {
    synchronized (parent.getTreeLock()) {
      int width = 0;
      int height = vgap;
      for (Component c : parent.getComponents()) {
        if (!c.isVisible())
          continue;
        Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
        width = Math.max(width, d.width);
        height += d.height + vgap;
      }
      Insets in = parent.getInsets();
      return new Dimension(width + 2 * hgap + in.left + in.right, height + in.top + in.bottom);
    }
  }

  public void layoutContainer(Container parent)
  {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      int width = parent.getWidth() - in.left - in.right - 2 * hgap;
      int y = in.top + vgap;
      for (Component c : parent.getComponents()) {
        if (!c.isVisible())
          continue;
        int h = c.getPreferredSize().height;
        c.setBounds(in.left + hgap, y, width, h);
        y += h + vgap;
      }
    }
  }
}
