package com.zaldetra.ctmem.NamingViewer.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field for a port number: its document takes digits only, up to 65535.
 */
class PortTextField extends JTextField
{
  protected Document createDefaultModel()
  {
    return new DigitsDocument();
  }
}
