/*
 * Stand-in for the JBCL BoxLayout2 layout manager, which is not served by any registry.
 * Lays the children of its container along one axis (left to right) through Swing's BoxLayout,
 * created for the container the first time it is laid out.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2, java.io.Serializable
{
  private static final long serialVersionUID = 1L;
  private final int axis = BoxLayout.X_AXIS;
  private transient BoxLayout box;
  private transient Container target;

  public BoxLayout2()
  {
  }

  private BoxLayout box(Container parent)
  {
    if (box == null || target != parent) {
      box = new BoxLayout(parent, axis);
      target = parent;
    }
    return box;
  }

  public void addLayoutComponent(String name, Component comp) { }
  public void addLayoutComponent(Component comp, Object constraints) { }
  public void removeLayoutComponent(Component comp) { }
  public Dimension preferredLayoutSize(Container parent) { return box(parent).preferredLayoutSize(parent); }
  public Dimension minimumLayoutSize(Container parent) { return box(parent).minimumLayoutSize(parent); }
  public Dimension maximumLayoutSize(Container parent) { return box(parent).maximumLayoutSize(parent); }
  public float getLayoutAlignmentX(Container parent) { return box(parent).getLayoutAlignmentX(parent); }
  public float getLayoutAlignmentY(Container parent) { return box(parent).getLayoutAlignmentY(parent); }
  public void invalidateLayout(Container parent) { box(parent).invalidateLayout(parent); }
  public void layoutContainer(Container parent) { box(parent).layoutContainer(parent); }
}
