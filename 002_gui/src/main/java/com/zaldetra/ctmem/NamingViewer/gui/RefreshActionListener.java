package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for the "Refresh" action: reconnects to the same Naming Service, which reloads the tree.
 */
class RefreshActionListener implements ActionListener
{
  public RefreshActionListener(NamingViewerFrame frame)
  {
    m_frame=frame;
  }
  public void actionPerformed(ActionEvent e)
  {
    m_frame.connect();
  }

  NamingViewerFrame m_frame;
}
