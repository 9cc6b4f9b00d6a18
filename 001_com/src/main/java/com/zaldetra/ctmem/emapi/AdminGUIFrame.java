/*
 * Shows a small Swing window that edits two settings kept by a PropertiesFile: a GSR host name and
 * an XML data path. The constructor builds the layout, loads the properties and copies their
 * values into the two text fields. OK writes the fields back, saves and exits with status 0.
 * Cancel, or closing the window, exits with status 1 without saving. A failed save shows an error
 * and leaves the window open.
 */
package com.zaldetra.ctmem.emapi;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AdminGUIFrame extends JFrame
{
	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanelButtons = new JPanel();
	JButton jButtonOK = new JButton();
	JButton jButtonCancel = new JButton();
	TitledBorder titledBorderGSR;
	JPanel jPanelConfiguration = new JPanel();
	TitledBorder titledBorderConf;
	/**
	 * Serves only as the parent component for the modal error dialogs.
	 */
	JOptionPane jOptionPane = new JOptionPane();
  //Construct the frame
  public AdminGUIFrame()
  {
    // Needed so that processWindowEvent receives window events even though no WindowListener is
    // registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      // A layout failure is only printed, so loading the properties still runs.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    {
			_propsFile.loadProperties();
		}
		catch (FileNotFoundException ex)
		{
			// a missing properties file is ignored
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(jOptionPane,"Failed to load properties file","Error Message",JOptionPane.ERROR_MESSAGE);
			System.out.println("Failed to read properties file : " + ex);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// The fields are filled even after a load error, from whatever the getters then return.
		jTextFieldGSR.setText(_propsFile.getGSRHost());
		jTextFieldXMLDataPath.setText(_propsFile.getXMLDataPath());
  }
  //Component initialization
  private void jbInit() throws Exception
  {
		titledBorderGSR = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "GSR host name");
		titledBorderConf = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "EM/API Servers Configuration");
		contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(400, 158));
    this.setTitle("EM/API Admin");
		jButtonOK.setMnemonic('O');
		jButtonOK.setActionCommand("jButtonOK");
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setActionCommand("jButtonCancel");
		jButtonCancel.setMnemonic('C');
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonCancel_actionPerformed(e);
			}
		});
		contentPane.setPreferredSize(new Dimension(200, 131));
		jPanelConfiguration.setBorder(titledBorderConf);
		jPanelConfiguration.setToolTipText("");
		jPanelConfiguration.setLayout(verticalFlowLayout1);
		jLabelGSR.setText("GSR host name: ");
		jPanelGSR.setLayout(boxLayoutGSR);
		jLabelXMLDataPath.setText("XML Data Path: ");
		jPanelXMLDataPath.setLayout(boxLayoutXMLDataPath);
		// Panels such as jPanelGSR are declared below this method, but field initializers run
		// before the constructor body, so they already exist here.
		contentPane.add(jPanelConfiguration, BorderLayout.CENTER);
		jPanelConfiguration.add(jPanelGSR, null);
		jPanelGSR.add(jLabelGSR, null);
		jPanelGSR.add(jTextFieldGSR, null);
		jPanelConfiguration.add(jPanelXMLDataPath, null);
		jPanelXMLDataPath.add(jLabelXMLDataPath, null);
		jPanelXMLDataPath.add(jTextFieldXMLDataPath, null);
		contentPane.add(jPanelButtons, BorderLayout.SOUTH);
		jPanelButtons.add(jButtonCancel, null);
		jPanelButtons.add(jButtonOK, null);
  }
	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		// Closing exits with status 1, the same as Cancel. The super call comes first so that
		// other listeners still see the event.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			System.exit(1);
		}
	}
	JPanel jPanelGSR = new JPanel();
	JTextField jTextFieldGSR = new JTextField();
	JLabel jLabelGSR = new JLabel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	BoxLayout2 boxLayoutGSR = new BoxLayout2();

	void jButtonOK_actionPerformed(ActionEvent e)
	{
		// The field text is passed on as typed, with no trimming or checks.
		_propsFile.setGSRHost(jTextFieldGSR.getText());
		_propsFile.setXMLDataPath(jTextFieldXMLDataPath.getText());
		try
		{
			_propsFile.saveProperties();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(jOptionPane,"Failed to save properties file","Error Message",JOptionPane.ERROR_MESSAGE);
			System.err.println("IOExceptio during saving properties file : " + ex);
			// Returning keeps the window open so the user can retry or cancel; exit(0) runs only
			// after a successful save.
			return;
		}
		System.exit(0);
	}

	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		System.exit(1);
	}

	public static void main(String[] args)
	{
		AdminGUIFrame frame = new AdminGUIFrame();
		frame.setVisible(true);
	}

	/**
	 * Created during field initialization, before the constructor body, so it is ready when
	 * loadProperties runs.
	 */
	private PropertiesFile _propsFile = new PropertiesFile();
	JPanel jPanelXMLDataPath = new JPanel();
	JLabel jLabelXMLDataPath = new JLabel();
	BoxLayout2 boxLayoutXMLDataPath = new BoxLayout2();
	JTextField jTextFieldXMLDataPath = new JTextField();
}
