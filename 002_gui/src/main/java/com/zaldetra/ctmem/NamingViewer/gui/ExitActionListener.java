package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JFrame;

/**
 * Handler (Listener) for the "Exit" action.
 */
class ExitActionListener implements ActionListener
{

  /**
   * Constructs the exit action listener
   *
   *
   * @param frame  Frame to dispose on exit
   */
  public ExitActionListener(JFrame frame)
  {
    m_frame = frame;
  }

  /**
   * Handle "Exit".
   */
  public void actionPerformed(ActionEvent ae)
  {
    // System.exit(0) ends the JVM whatever other windows or threads are still running.
    m_frame.dispose();
    System.exit(0);
  }

  public void itemStateChanged(ItemEvent e)
  {
  }

  JFrame m_frame;

}
