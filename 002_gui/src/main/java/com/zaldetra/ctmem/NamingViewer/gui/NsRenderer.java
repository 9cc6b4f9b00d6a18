package com.zaldetra.ctmem.NamingViewer.gui;

import javax.swing.table.DefaultTableCellRenderer;

import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingType;

/**
 * Renders Nameservice objects icons either as context or simple object
 */
class NsRenderer extends DefaultTableCellRenderer 
{
  /**
   * Sets the appropriate icon according the binding object type
   * @param value Nameservice binding object
   */
  public void setValue (Object value)
  {
    // A null value clears only the text; any icon set by an earlier call stays.
    if (value == null) {
      this.setText ("");
      return;
    }

    Binding binding = (Binding)value;
    int lastNameComp = binding.binding_name.length - 1;
    // Only the last name component's id is shown, with the icon marking a context or a plain
    // object.
    this.setText (binding.binding_name[lastNameComp].id);

    if (binding.binding_type == BindingType.ncontext)
      this.setIcon (NamingViewerImages.NV_CONTEXT_ICON);
    else
      this.setIcon (NamingViewerImages.NV_OBJECT_ICON);
  }
}
