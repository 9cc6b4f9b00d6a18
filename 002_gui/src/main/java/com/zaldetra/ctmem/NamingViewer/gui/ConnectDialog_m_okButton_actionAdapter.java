/*
 * Relays each action event from the OK button to the dialog's m_okButton_actionPerformed, which
 * validates the host and port.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectDialog_m_okButton_actionAdapter implements ActionListener
{
	ConnectDialog adaptee;

	ConnectDialog_m_okButton_actionAdapter(ConnectDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.m_okButton_actionPerformed(e);
	}
}
