/*
 * Runs the frame's initORB when executed as a Runnable and keeps its boolean result for
 * isConnected to return.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

class BackgroundConnect implements Runnable
{

  public BackgroundConnect(NamingViewerFrame theFrame)
  {
    m_theFrame = theFrame;
  }

  public void run()
  {
    m_bConnected = m_theFrame.initORB();
  }

  boolean isConnected()
  {
    return m_bConnected;
  }

  private NamingViewerFrame m_theFrame;
  private boolean  m_bConnected = false;
}
