/*
 * Forwards each action event it receives to the frame's onConnect, ignoring the event itself;
 * itemStateChanged does nothing.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

class ConnectActionListener implements ActionListener
{
  public ConnectActionListener(NamingViewerFrame frame)
  {
    m_frame=frame;
  }
  public void actionPerformed(ActionEvent e)
  {
    m_frame.onConnect();
  }
  public void itemStateChanged(ItemEvent e)
  {
  }
  
  NamingViewerFrame m_frame;
}
