package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for the "Properties..." action: shows the selected object's properties.
 */
class PropertiesActionListener implements ActionListener
{
  public PropertiesActionListener(NamingViewerFrame frame)
  {
    m_frame=frame;
  }
  public void actionPerformed(ActionEvent e)
  {
    m_frame.showProperties();
  }

  NamingViewerFrame m_frame;
}
