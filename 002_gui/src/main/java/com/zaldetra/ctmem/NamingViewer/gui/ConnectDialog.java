/*
 * Swing dialog that asks for a Naming Service host and port and accepts them only when both are
 * non-blank. The constructor builds the layout through jbInit. A caller may prefill the fields
 * with setHostPort, then calls showDialog, and afterwards reads checkValidity, getHost and
 * getPort. OK and Enter run m_okButton_actionPerformed, which trims and checks both fields. Cancel
 * and ESC clear the OK flag and hide the dialog.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;

public class ConnectDialog extends JDialog
{
	public ConnectDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		m_frame=frame;
		// Errors from jbInit are logged and swallowed, so the constructor still returns a dialog
		// even if building the layout failed.
		try {
			jbInit();
			pack();
		}
		catch(Exception ex) {
			m_logger.error("Failed to initialize NsConnectionDialog - Exception: "+
			ex.toString());
		}
	}
	
	/**
	 * Builds a non-modal, untitled dialog with no owner frame.
	 */
	public ConnectDialog()
	{
		this(null, "", false);
	}
	
	/**
	 * These hold the last accepted, trimmed values; they stay null until an OK is accepted, and a
	 * later Cancel does not reset them.
	 */
	public String getHost() { return(m_host); }
	public String getPort() { return(m_port); }
	
	/**
	 * True only after the latest OK press passed both checks; Cancel, ESC or a rejected OK set it
	 * to false.
	 */
	public boolean checkValidity() 
	{
		return(m_isOK);
	}
	
	/**
	 * Only fills the text fields; getHost and getPort keep their old values until OK is accepted.
	 */
	public void setHostPort(String host, String port)
	{
		m_hostTextField.setText(host);
		m_portTextField.setText(port);
	}

	public void showDialog()
	{
		// The fixed 350x150 size replaces the packed size, and the dialog is then centred on its
		// owner: for a frame at (100,100) sized 800x600 it goes to (100+225, 100+225) = (325,325).
		setSize(350, 150);
		Point p = m_frame.getLocation();
		setLocation(p.x+(m_frame.getWidth()-getWidth())/2,
		    p.y+(m_frame.getHeight()-getHeight())/2);
		m_hostTextField.requestFocus();
		setVisible(true);
	}
	
	private void jbInit() throws Exception
	{
		m_mainPanel.setLayout(borderLayout1);
		// With request-focus disabled, clicking a button does not take focus away from the text
		// fields.
		m_okButton.setRequestFocusEnabled(false);
		m_okButton.setText("OK");
		m_okButton.setMnemonic('O');
		m_okButton.addActionListener(new ConnectDialog_m_okButton_actionAdapter(this));
		m_cancelButton.setRequestFocusEnabled(false);
		m_cancelButton.setText("Cancel");
		m_cancelButton.setMnemonic('C');
		// Register ESC key to close window
		ConnectDialog_m_cancelButton_actionAdapter cancelAdapter = new ConnectDialog_m_cancelButton_actionAdapter(this);
		// The same adapter instance serves the Cancel button and the ESC keystroke, so both go
		// through m_cancelButton_actionPerformed.
		m_cancelButton.addActionListener(cancelAdapter);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component inside the dialog has focus.
		getRootPane().registerKeyboardAction(cancelAdapter, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		m_buttonPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		m_fieldPanel.setLayout(gridBagLayout1);
		m_hostLabel.setText("Host");
		m_hostLabel.setForeground(Color.black);
		m_portLabel.setText("Port");
		m_portLabel.setForeground(Color.black);
		m_hostTextField.setRequestFocusEnabled(true);
		m_hostTextField.setEditable(true);
		m_titleLabel.setText("Enter Naming Service properties:");
		getContentPane().add(m_mainPanel);
		m_mainPanel.add(m_buttonPanel,  BorderLayout.SOUTH);
		m_buttonPanel.add(m_okButton, null);
		m_buttonPanel.add(m_cancelButton, null);
		m_mainPanel.add(m_fieldPanel, BorderLayout.CENTER);
		// Row 0 holds the title across both columns; rows 1 and 2 put a label in column 0 and a
		// field in column 1 that stretches horizontally (weightx 1.0).
		m_fieldPanel.add(m_hostTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		m_fieldPanel.add(m_hostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		m_fieldPanel.add(m_portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		m_fieldPanel.add(m_portTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		m_fieldPanel.add(m_titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 237, 0));
		// Pressing Enter in a field triggers OK because it is the default button.
		getRootPane().setDefaultButton(m_okButton);
	}

	void m_cancelButton_actionPerformed(ActionEvent e)
	{
		m_isOK=false;
		setVisible(false);
	}

	void m_okButton_actionPerformed(ActionEvent e)
	{
		// After trimming, input made only of whitespace counts as empty; the host is checked
		// first, so with both fields empty only the host message appears.
		String host = m_hostTextField.getText().trim();
		String port = m_portTextField.getText().trim();
		// The flag is cleared first so a rejected OK never leaves an earlier success in place, and
		// the dialog stays open for correction.
		m_isOK=false;
		
		if(host.equals("")) {
			JOptionPane.showMessageDialog(m_frame, "Please enter Naming Service hostname");
			m_hostTextField.requestFocus();
			return;
		}
		else if(port.equals("")) {
			JOptionPane.showMessageDialog(m_frame, "Please enter Naming Service port number");
			m_portTextField.requestFocus();
			return;
		}
		// Values are stored only after both checks pass.
		m_host = host;
		m_port = port;
		m_isOK=true;
		setVisible(false);
	}

	Frame m_frame;
	String m_host=null;
	String m_port=null;
	private static Category m_logger =
	    Category.getInstance(ConnectDialog.class.getName());
	boolean m_isOK;
	JPanel m_mainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	
	JPanel m_buttonPanel = new JPanel();
	JButton m_okButton = new JButton();
	JButton m_cancelButton = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	JPanel m_fieldPanel = new JPanel();
	JLabel m_hostLabel = new JLabel();
	JTextField m_hostTextField = new JTextField();
	JLabel m_portLabel = new JLabel();
	JTextField m_portTextField = new PortTextField();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel m_titleLabel = new JLabel();
}
