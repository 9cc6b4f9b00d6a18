package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes Close clicks, ESC and Enter to IORDialog's hide handler.
 */
class IORDialog_m_okButton_actionAdapter implements ActionListener
{
	IORDialog adaptee;

	IORDialog_m_okButton_actionAdapter(IORDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.m_okButton_actionPerformed(e);
	}
}
