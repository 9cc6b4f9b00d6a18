/*
 * Relays each action event to the dialog's m_cancelButton_actionPerformed; the dialog uses one
 * instance for both the Cancel button and ESC.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectDialog_m_cancelButton_actionAdapter implements ActionListener
{
	ConnectDialog adaptee;

	ConnectDialog_m_cancelButton_actionAdapter(ConnectDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.m_cancelButton_actionPerformed(e);
	}
}
