package com.zaldetra.ctmem.NamingViewer.gui;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.omg.CosNaming.Binding;

/**
 * Naming Service context in the tree: its name and kind, its child contexts as tree children,
 * and the bindings it holds as the objects shown in the table.
 */
class NsTreeNode extends DefaultMutableTreeNode
{
  /**
   * @param level 0 for the root node, 1 for a naming context; the node's depth in the tree
   *        (getLevel) tells the same, so it is not kept
   */
  public NsTreeNode (int level, String name, String kind)
  {
    super (name);
    m_name = name;
    m_kind = kind;
  }

  public String getName () { return m_name; }
  public String getKind () { return m_kind; }

  /**
   * The names from the root down, separated by '/', e.g. "Root/BMC Software/ECS".
   */
  public String getFullName ()
  {
    StringBuilder sb = new StringBuilder ();
    for (TreeNode node : getPath ()) {
      if (sb.length () > 0)
        sb.append ('/');
      sb.append (((NsTreeNode)node).getName ());
    }
    return sb.toString ();
  }

  public void addObject (Binding binding) { m_objects.add (binding); }

  public ArrayList getObjects () { return m_objects; }

  /**
   * Removes the child contexts and the objects.
   */
  public void clear ()
  {
    removeAllChildren ();
    m_objects.clear ();
  }

  private String m_name;
  private String m_kind;
  private ArrayList<Binding> m_objects = new ArrayList<Binding> ();
}
