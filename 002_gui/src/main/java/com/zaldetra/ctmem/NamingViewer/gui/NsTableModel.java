/*
 * Presents a list of naming bindings as a read-only two-column table, ID and Kind; the frame gives
 * each selected tree node's bindings to a new instance.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.omg.CosNaming.Binding;

/**
 * Naming Viewer table model
 */
class NsTableModel extends AbstractTableModel
{
  private final String [] m_columnNames = {"ID", "Kind"};

  ArrayList m_data;

  public NsTableModel (ArrayList objects)
  {
    m_data = objects;
  }

  public String getColumnName(int column) { return m_columnNames[column]; }
  public int getRowCount() { return m_data.size(); }
  public int getColumnCount() { return m_columnNames.length; }
  public Object getValueAt(int row, int col) 
  {
    // Column 0 returns the whole Binding, so the renderer can choose its icon and showProperties
    // can cast the row back.
    if (col == 0)
      return m_data.get(row);
    else {
      // The kind comes from the last name component; a two-part name reads index 1.
      int lastBindNameIdx = ((Binding)m_data.get(row)).binding_name.length - 1;
      return ((Binding)m_data.get(row)).binding_name[lastBindNameIdx].kind;
    }
  }

  public boolean isCellEditable (int row, int col) { return false; }
}
