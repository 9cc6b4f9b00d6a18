/*
 * Relays each action event to the dialog's m_closeButton_actionPerformed; the dialog uses one
 * instance for both the Close button and ESC.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IORDialog_m_closeButton_actionAdapter implements ActionListener
{
	IORDialog adaptee;

	IORDialog_m_closeButton_actionAdapter(IORDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.m_closeButton_actionPerformed(e);
	}
}
