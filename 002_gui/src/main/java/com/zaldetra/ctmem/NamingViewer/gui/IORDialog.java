/*
 * Read-only dialog that shows a naming entry's id, kind, raw IOR and parsed IOR, all passed to the
 * constructor and laid out once by jbInit. showDialog sizes the dialog, centres it on the owner
 * frame and shows it. The Close button, Enter and ESC all hide it through a single adapter.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;

public class IORDialog extends JDialog
{
	public void showDialog()
	{
		// The packed size is replaced by 450x350; for an owner at (0,0) sized 1000x700 the dialog
		// goes to ((1000-450)/2, (700-350)/2) = (275,175).
		setSize(450, 350);
		Point p = m_frame.getLocation();
		setLocation(p.x+(m_frame.getWidth()-getWidth())/2,
		    p.y+(m_frame.getHeight()-getHeight())/2);
		setVisible(true);
	}
	
	public IORDialog(Frame frame, String title, boolean modal, String id,
		String kind, String ior, String parsedIor)
	{
		super(frame, title, modal);
		m_frame=frame;
		
		// The values must be stored before jbInit runs, because jbInit copies them into labels and
		// text components; changing the fields afterwards would not update what is shown.
		m_id = id;
		m_kind = kind;
		m_ior = ior;
		m_parsedIor = parsedIor;

		// Errors from jbInit are logged and swallowed, so a dialog object is returned even if its
		// layout is incomplete.
		try {
			jbInit();
			pack();
		}
		catch(Exception ex) {
			m_logger.error("Failed to initialize ObjectPropertiesDialog - Exception: "+
			ex.toString());
		}
	}
	
	public IORDialog()
	{
		// Every displayed value is null here.
		this(null, "", false, null, null, null, null);
	}
	
	private void jbInit() throws Exception
	{
		m_mainPanel.setLayout(borderLayout1);
		m_infoPanel.setLayout(gridBagLayout1);
		m_buttonPanel.setLayout(flowLayout1);
		m_closeButton.setMnemonic('C');
		m_closeButton.setText("Close");
		// One adapter serves both the Close button and the ESC keystroke, and ESC works anywhere
		// in the focused dialog.
		IORDialog_m_closeButton_actionAdapter closeAdapter = new IORDialog_m_closeButton_actionAdapter(this);
		m_closeButton.addActionListener(closeAdapter);
		// Register ESC key to close window
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(closeAdapter, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(m_mainPanel);
		m_mainPanel.add(m_scrollPanel, BorderLayout.CENTER);
		// The info panel sits inside the scroll pane's viewport, so content that is too long
		// scrolls within the fixed-size window.
		m_scrollPanel.getViewport().add(m_infoPanel, null);
		m_mainPanel.add(m_buttonPanel, BorderLayout.SOUTH);
		m_buttonPanel.add(m_closeButton, null);
		// Rows 0 and 1 pair a caption in column 0 with its value in column 1; a weightx of 100
		// against 1 gives almost all extra width to the values.
		m_infoPanel.add(new JLabel ("ID: "), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		m_infoPanel.add(new JLabel (m_id), new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		m_infoPanel.add(new JLabel ("Kind: "), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		m_infoPanel.add(new JLabel (m_kind), new GridBagConstraints(1, 1, 1, 1, 100.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		// From row 2 on, captions and text components span both columns.
		m_infoPanel.add(new JLabel ("IOR: "), new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		// The raw IOR goes in a wrapping, non-editable five-row area so a long string stays
		// readable, while the parsed IOR gets a one-line field.
		JTextArea iorArea = new JTextArea(m_ior);
		iorArea.setEditable(false);
		iorArea.setColumns(20);
		iorArea.setRows(5);
		iorArea.setLineWrap(true);
		m_infoPanel.add(iorArea, new GridBagConstraints(0, 3, 2, 1, 100.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		m_infoPanel.add(new JLabel ("Parsed IOR: "), new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		JTextField parsedIorField = new JTextField(m_parsedIor);
		parsedIorField.setEditable(false);
		parsedIorField.setColumns(20);
		// A weighty of 1000000 gives this last row all the extra vertical space, and the NORTHWEST
		// anchor keeps the rows above packed at the top.
		m_infoPanel.add(parsedIorField, new GridBagConstraints(0, 5, 2, 1, 100.0, 1000000.0
		    ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0));
		// Pressing Enter closes the dialog because Close is the default button.
		getRootPane().setDefaultButton(m_closeButton);
	}

	/**
	 * The dialog is only hidden, not disposed here, so showDialog can show it again with the same
	 * contents.
	 */
	void m_closeButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	private Frame m_frame;
	private String m_id;
	private String m_kind;
	private String m_ior;
	private String m_parsedIor;
	private static Category m_logger =
	    Category.getInstance(IORDialog.class.getName());
	JPanel m_mainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	
	JScrollPane m_scrollPanel = new JScrollPane();
	
	JPanel m_infoPanel = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	JPanel m_buttonPanel = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton m_closeButton = new JButton();

}
