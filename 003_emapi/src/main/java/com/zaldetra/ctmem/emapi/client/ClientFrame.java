/*
 * Builds a Swing window where EM/API XML requests are typed, sent and their replies shown. The
 * Invoke and Invoke predefined buttons hand text to invokeRequest. It splits the text on
 * XML_REQUEST_SEP, fills placeholders from the token fields through processRequest, sends each
 * part through a new invoker from EMInvokerFactory, and passes each reply to processResponse.
 * processResponse copies the user token, control_m, order id and response token from each reply
 * back into those fields, so a later request in the same batch can use values from an earlier
 * reply. The request text is loaded through ClientGUI when the window opens and saved through it
 * when the window closes.
 */
package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.InvokeException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * GUI to the EM/API client program
 */
public class ClientFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelButtons = new JPanel();
	JPanel jPanelMainBody = new JPanel();
	JPanel jPanelComponentType = new JPanel();
	JComboBox<String> jComboBoxInvokerType = new JComboBox<>();
	JComboBox<String> jComboBoxPred = new JComboBox<>();
	JLabel jLabelUserToken = new JLabel();
	JTextField jTextFieldUserToken = new JTextField();
	JLabel jLabelLastResponseToken = new JLabel();
	JTextField jTextFieldLastResponseToken = new JTextField();
	JLabel jLabelOrderID = new JLabel();
	JTextField jTextFieldOrderID = new JTextField();
	JLabel jLabelCTM = new JLabel();
	JTextField jTextFieldCTM = new JTextField();
	JLabel jLabelStatus = new JLabel();
	JLabel jLabelInvokerType = new JLabel();
	JLabel jLabelComponentType = new JLabel();
	JLabel jLabelPredRequests = new JLabel();
    FlowLayout flowLayout1 = new FlowLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton jButtonClearRequest = new JButton();
    JButton jButtonInvoke = new JButton();
    JButton jButtonClearResponse = new JButton();
    JButton jButtonInvokePred = new JButton();
    JPanel jPanelRequest = new JPanel();
    JPanel jPanelResponse = new JPanel();
    JLabel jLabelRequest = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    JLabel jLabelResponse = new JLabel();
    JScrollPane jScrollPaneRequest = new JScrollPane();
    JScrollPane jScrollPaneResponse = new JScrollPane();
    JTextArea jTextAreaRequest = new JTextArea();
    JTextArea jTextAreaResponse = new JTextArea();
    JCheckBox jCheckBoxFormatXML = new JCheckBox();
	
    /**
     * this static string is used to separate request inside one jTextAreaRequest
     */
    public final static String XML_REQUEST_SEP = "<!---->\n";
    
	 /**
	  * Placeholders that processRequest replaces with the text of the user token, response token,
	  * CTM and order id fields.
	  */
	 private final static String USER_TOKEN_S = "$USER_TOKEN$";
	 public final static String RESPONSE_TOKEN_S = "$RESPONSE_TOKEN$";
	 public final static String CONTROL_M_S = "$CONTROL_M$";
	 public final static String ORDER_ID_S = "$ORDER_ID$";
	 public final static String INVALID_REQUEST_S = "!! INVALID REQUEST !!";
	 
	 public static final int MILLIS_BETWEEN_REQ = 1000;
	 public static final String POLLING_LABEL = "polling";
	 public static final String REGISTER_LABEL = "register";
	 public static final String UNREGISTER_LABEL = "unregister";
	 public static final String EMAPI_USERNAME_PROP = "com.zaldetra.ctmem.emapi.username";
	 public static final String EMAPI_PASSWORD_PROP = "com.zaldetra.ctmem.emapi.password";
	 
	 public static final String APP_TITLE = "EM/API Client";
	 
	 /**
	  * Closing parts of the element names that processResponse looks for in replies; the value is
	  * the text from the match up to the next '<', so "<control_m>X</control_m>" yields "X".
	  */
	 public final static String CONTROL_M_TAG = "control_m>";
	 public final static String ORDER_ID_TAG = "order_id>";

    //Construct the frame
    public ClientFrame() {
        // Makes sure window events reach processWindowEvent, which loads and saves the request
        // text.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // A failure while building the components is only printed, so the frame can still be
            // shown partly built.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Component initialization
    private void jbInit() throws Exception  {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(1000, 400));
        this.setTitle(APP_TITLE);
        jLabelInvokerType.setText("Invoker");
        jLabelPredRequests.setText("Predefined Requests");
        jPanelComponentType.setLayout(flowLayout1);
        jPanelMainBody.setLayout(borderLayout2);
        jButtonInvoke.setMnemonic('I');
        jButtonInvoke.setText("Invoke");
        jButtonInvoke.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInvoke_actionPerformed(e);
            }
        });
        jButtonInvoke.setDefaultCapable(true);
        jButtonClearResponse.setText("Clear response");
        jButtonClearResponse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClearResponse_actionPerformed(e);
            }
        });
        jButtonInvokePred.setMnemonic('P');
        jButtonInvokePred.setText("Invoke predefined");
        jButtonInvokePred.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInvokePred_actionPerformed(e);
            }
        });
        jButtonClearRequest.setText("Clear request");
        jButtonClearRequest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClearRequest_actionPerformed(e);
            }
        });
        jLabelRequest.setText("Request");
        jPanelRequest.setLayout(borderLayout3);
        jPanelResponse.setLayout(borderLayout4);
        jLabelResponse.setText("Response");
        jComboBoxInvokerType.setToolTipText("Invoker type to use when invoking commands");
        jComboBoxInvokerType.setSelectedItem(jLabelInvokerType);
        jComboBoxPred.setToolTipText("Predefined requests");
        jComboBoxPred.setSelectedItem(jLabelPredRequests);
        jLabelUserToken.setText("User:");
        jTextFieldUserToken.setText("000000000000");
        // Fixes the preferred size at the width of the twelve-zero default, so a longer token set
        // later does not widen the field in the flow layout.
        jTextFieldUserToken.setPreferredSize(jTextFieldUserToken.getPreferredSize());
        jLabelLastResponseToken.setText("Response:");
        jTextFieldLastResponseToken.setText("000000");
        jLabelOrderID.setText("OrderID:");
        jTextFieldOrderID.setText("00000");
        jLabelCTM.setText("CTM:");
        jTextFieldCTM.setText("-------------");
        jLabelStatus.setText("  Ready");
        jTextAreaRequest.setTabSize(4);
        jTextAreaRequest.setLineWrap(true);
        jTextAreaResponse.setTabSize(4);
        jTextAreaResponse.setLineWrap(true);
        jCheckBoxFormatXML.setActionCommand("jCheckBoxFormatXML");
        jCheckBoxFormatXML.setText("Format XML");
        jCheckBoxFormatXML.setSelected(true);
        contentPane.add(jPanelButtons, BorderLayout.SOUTH);
        jPanelButtons.add(jButtonInvoke, null);
        jPanelButtons.add(jButtonClearResponse, null);
        jPanelButtons.add(jButtonClearRequest, null);
        jPanelButtons.add(jButtonInvokePred, null);
        jPanelButtons.add(jLabelPredRequests, null);
        jPanelButtons.add(jComboBoxPred, null);
        jPanelButtons.add(jLabelStatus, null);
        contentPane.add(jPanelMainBody, BorderLayout.CENTER);
        jPanelMainBody.add(jSplitPane1, BorderLayout.CENTER);
        jPanelRequest.add(jLabelRequest, BorderLayout.NORTH);
        jPanelRequest.add(jScrollPaneRequest, BorderLayout.CENTER);
        // The response pane goes on the right and the request pane on the left; the divider at 500
        // splits the 1000-pixel width evenly at start.
        jSplitPane1.add(jPanelResponse, JSplitPane.RIGHT);
        jScrollPaneRequest.getViewport().add(jTextAreaRequest, null);
        jSplitPane1.add(jPanelRequest, JSplitPane.LEFT);
        jPanelResponse.add(jLabelResponse, BorderLayout.NORTH);
        jPanelResponse.add(jScrollPaneResponse, BorderLayout.CENTER);
        jScrollPaneResponse.getViewport().add(jTextAreaResponse, null);
        contentPane.add(jPanelComponentType, BorderLayout.NORTH);
        jPanelComponentType.add(jLabelInvokerType, null);
        jPanelComponentType.add(jComboBoxInvokerType, null);
        jPanelComponentType.add(jLabelComponentType, null);
        jPanelComponentType.add(jLabelUserToken, null);
        jPanelComponentType.add(jTextFieldUserToken, null);
        jPanelComponentType.add(jLabelLastResponseToken, null);
        jPanelComponentType.add(jTextFieldLastResponseToken, null);
        jPanelComponentType.add(jLabelOrderID, null);
        jPanelComponentType.add(jTextFieldOrderID, null);
        jPanelComponentType.add(jLabelCTM, null);
        jPanelComponentType.add(jTextFieldCTM, null);
        jPanelComponentType.add(jCheckBoxFormatXML, null);
        jSplitPane1.setDividerLocation(500);
        
        // These names equal EMInvokerFactory's NATIVE_INVOKER and BASIC_INVOKER, which
        // createEMInvoker compares with equals.
        jComboBoxInvokerType.addItem("EMXMLInvoker");
        jComboBoxInvokerType.addItem("EMBasicXMLInvoker");
        
        fillPredefinedRequestCombo();
        // Preselects the entry whose description is "Register", if the predefined list has one.
        jComboBoxPred.setSelectedItem("Register");
    }

	/**
	 * Fill the predefined request combo box with the predefined requests.
	 */
	private void fillPredefinedRequestCombo() {
		// Entries are shown by description alone; jButtonInvokePred_actionPerformed later finds
		// the request by comparing these descriptions again.
		List<RequestData> predList = ClientGUI.getPredefinedRequests();
		Iterator<RequestData> it = predList.iterator();
		while(it.hasNext()) {
			RequestData requestData = it.next();
			jComboBoxPred.addItem(requestData.getDescription());
		}
	}
    //Overridden to load the requests when the window opens and save them when it closes
    protected void processWindowEvent(WindowEvent e) {
        // Default handling runs first. The saved requests are then loaded on open, and the text is
        // saved before ClientGUI.shutdown on closing. An IOException from saving is printed and
        // the program still shuts down.
        super.processWindowEvent(e);
        try {
        	if (e.getID() == WindowEvent.WINDOW_OPENED) {
    			String requests = ClientGUI.loadRequests();
    			jTextAreaRequest.setText(requests);
        	}
        	else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        		ClientGUI.saveRequests(jTextAreaRequest.getText());
        		ClientGUI.shutdown();
        	}
        } catch (IOException e1) {
			e1.printStackTrace();
			if (e.getID() == WindowEvent.WINDOW_CLOSING)
				ClientGUI.shutdown();
		}
    }
    
    String getSelectedInvokerType() {
    	String invokerType = (String)jComboBoxInvokerType.getSelectedItem();
    	// The selection is null only when nothing is selected, and then the native invoker name is
    	// used so that createEMInvoker gets a known type.
    	if (invokerType == null)
    		invokerType = EMInvokerFactory.NATIVE_INVOKER;
    	return invokerType;
    }

    void jButtonClearRequest_actionPerformed(ActionEvent e) {
    	jTextAreaRequest.setText("");
    }

    void jButtonInvoke_actionPerformed(ActionEvent e) {
    	// Selected text, when there is any, is sent instead of the whole area, so one request in a
    	// list can be run alone; empty text sends nothing.
    	String request = jTextAreaRequest.getSelectedText();
    	if (request == null)
    		request = jTextAreaRequest.getText();
    	if (request == null || request.length() == 0)
    		return;
    	
    	invokeRequest(request);
    }
    
    /**
     * Returns the text between the first "name>" and the next '<'; for example
     * "<password>abc</password>" with name "password" gives "abc". Only a match after index 0
     * counts, and with no match the result is empty.
     */
    private String GetValFromXml(String buffer,String token_name){
    	String TOKEN_TAG = token_name +">";
		int nTokenPos = buffer.indexOf(TOKEN_TAG);
		if (nTokenPos > 0)
		{
			return buffer.substring(nTokenPos + TOKEN_TAG.length(), buffer.indexOf("<", nTokenPos + TOKEN_TAG.length()));
		}
		return "";
    }
    
    private void invokeRequest(String request) {
    	// The response area is cleared once per batch, and each request's result is appended below
    	// the previous one.
    	jTextAreaResponse.setText("");
    	
    	// split the requests based on XML_REQUEST_SEP
    	Collection<String> requests = new LinkedList<String>();
    	// Example: "A<!---->\nB<!---->\nC" gives A, B and C. Each part after the first is trimmed,
    	// so blank lines around a separator are dropped.
    	int nPos = request.indexOf(XML_REQUEST_SEP);
    	while (nPos >= 0)
    	{
    		String singleRequest = request.substring(0, nPos);
    		requests.add(singleRequest);
    		request = request.substring(nPos + XML_REQUEST_SEP.length()).trim();
        	nPos = request.indexOf(XML_REQUEST_SEP);    		
    	}
    	
    	// add the last request
    	if (request.length() > 0)
    		requests.add(request.trim());
    	
    	Iterator<String> iter = requests.iterator();
    	int counter = 0;
    	while (iter.hasNext())
    	{
    		// Placeholders are filled just before each send, from the fields as the previous reply
    		// left them; this is how a user token from a register reply reaches the next request.
    		request = processRequest(iter.next());
    		// Kept if invoke throws, so the response area still shows this marker after the
    		// exception text.
    		String response = INVALID_REQUEST_S;
    		// A new invoker is made for every request, using the type selected at that moment.
    		EMXMLInvoker invoker = EMInvokerFactory.createEMInvoker(getSelectedInvokerType());
    		try {
    			
    			// Check if password is set
    			String password = GetValFromXml(request,"password");
    			// Only for a register request with a non-empty password element: the plain
    			// password is swapped for the string BuildPasswordString makes from it.
    			if (password.length()>0){
	   				if (request.indexOf("request_register") > 0) { //"request_register"		
	   					String encoded_passwd = invoker.BuildPasswordString(password);
	   					// Only the password element's text is replaced. Quoting makes it match literally,
	   					// and stops '$' or '\' in the encoded string from being read as group references.
	   					request = request.replaceFirst(Pattern.quote("password>" + password), Matcher.quoteReplacement("password>" + encoded_passwd));
	   				}   				
    			}
    			// The counter starts at 0 for each batch.
    			jLabelStatus.setText("  Request no. "+counter++);
    	    	response = invoker.invoke(request);
    		}
    		catch (InvokeException ex) {
    			// The exception text is appended before the finally block adds the response, so it
    			// appears just above INVALID_REQUEST_S.
    			jTextAreaResponse.append("Invoke exception : " + ex.toString());				
    		}
    		catch (Exception ex) {
    			jTextAreaResponse.append("Exception : " + ex.toString());				
    		}
    		finally {
    			// Runs in finally, so the fields are updated and a result is appended even when
    			// invoke threw; the reply is parsed together with the request as it was actually
    			// sent.
    			response = processResponse(request, response);
    			jTextAreaResponse.setText(jTextAreaResponse.getText() + response + "\n\n");
				jLabelStatus.setText("  Ready");			
    		}
    	}
    }

	void jButtonClearResponse_actionPerformed(ActionEvent e) {
		jTextAreaResponse.setText("");
	}

	/**
	 * Invoke the command selected in the predefined request combo as pre defined.
	 * @param e
	 */
	void jButtonInvokePred_actionPerformed(ActionEvent e) {
		// Every entry whose description equals the selection is sent, each as its own batch. Each
		// call clears the response area, so only the last batch's results remain.
		String predRequestName = (String)jComboBoxPred.getSelectedItem();
		if (predRequestName == null)
			return;		
		
		List<RequestData> predList = ClientGUI.getPredefinedRequests();
		Iterator<RequestData> it = predList.iterator();
		while(it.hasNext()) {
			RequestData requestData = it.next();
			if (requestData.getDescription().equals(predRequestName)) {
				invokeRequest(requestData.getRequest());
			}
		}
	}
	
	/**
	 * Process the request to replace tags such as $USER_TOKEN$ with actual data
	 * and other manipulation
	 * @param request The request before processing
	 * @return The request after processing is finished
	 */
	private String processRequest(String request) {
		// replace the user token with user token field text value
		String userToken = jTextFieldUserToken.getText();
		String ctm = jTextFieldCTM.getText();
		String orderID = jTextFieldOrderID.getText();
		// Each placeholder is replaced at every occurrence by rebuilding the string around the
		// first match and searching again from the start; with the user field "42",
		// "<u>$USER_TOKEN$</u>" becomes "<u>42</u>".
		int pos = request.indexOf(USER_TOKEN_S);
		while (pos >= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(request.substring(0, pos));
			sb.append(userToken);
			sb.append(request.substring(pos + USER_TOKEN_S.length()));
			request = sb.toString();
			pos = request.indexOf(USER_TOKEN_S);
		}
		jLabelStatus.setText("Processing ctm tag");				
		pos = request.indexOf(CONTROL_M_S);
		while (pos >= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(request.substring(0, pos));
			sb.append(ctm);
			sb.append(request.substring(pos + CONTROL_M_S.length()));
			request = sb.toString();
			pos = request.indexOf(CONTROL_M_S);
		}
		jLabelStatus.setText("Processing order id tag");						
		pos = request.indexOf(ORDER_ID_S);
		while (pos >= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(request.substring(0, pos));
			sb.append(orderID);
			sb.append(request.substring(pos + ORDER_ID_S.length()));
			request = sb.toString();
			pos = request.indexOf(ORDER_ID_S);
		}

		// The response token is substituted only when "request_poll" appears after index 0; in
		// other requests $RESPONSE_TOKEN$ stays as written.
		if (request.indexOf("request_poll") > 0) { // request_poll
			jLabelStatus.setText("Processing response token");
			String responseToken = jTextFieldLastResponseToken.getText();
			pos = request.indexOf(RESPONSE_TOKEN_S);
			while (pos >= 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(request.substring(0, pos));
				sb.append(responseToken);
				sb.append(request.substring(pos + RESPONSE_TOKEN_S.length()));
				request = sb.toString();
				pos = request.indexOf(RESPONSE_TOKEN_S);
			}		
			
		}
		return request;
	}
	
	/**
	 * Copies values from the reply into the token fields. The user token comes only from register
	 * replies, control_m and order id only from poll or order_force replies, and the response
	 * token from any reply. The reply may then be reindented for display.
	 */
	private String processResponse(String request, String response) {
		// if request is register (request_register), look for the user token, if you found one, set it into user token field
		if (request.indexOf("request_register") > 0) {
			String USER_TOKEN_TAG = "user_token>";
			int nStrPos = response.indexOf(USER_TOKEN_TAG);
			if (nStrPos > 0) {
				String newStr = response.substring(nStrPos + USER_TOKEN_TAG.length(), response.indexOf("<", nStrPos + USER_TOKEN_TAG.length()));
				jTextFieldUserToken.setText(newStr);
			}
		}
		if (request.indexOf("request_poll") > 0 || request.indexOf("request_order_force") > 0) {
			int nStrPos = response.indexOf(CONTROL_M_TAG);
			if (nStrPos > 0) {
				String newStr = response.substring(nStrPos + CONTROL_M_TAG.length(), response.indexOf("<", nStrPos + CONTROL_M_TAG.length()));
				jTextFieldCTM.setText(newStr);
			}
			nStrPos = response.indexOf(ORDER_ID_TAG);
			if (nStrPos > 0) {
				String newStr = response.substring(nStrPos + ORDER_ID_TAG.length(), response.indexOf("<", nStrPos + ORDER_ID_TAG.length()));
				// remove the first char from order id if its length is 6
				if (newStr.length() == 6)
					newStr = newStr.substring(1, newStr.length());
				jTextFieldOrderID.setText(newStr);
			}
		}
		String RESPONSE_TOKEN_TAG = "response_token>";
		int nResponseTokenPos = response.indexOf(RESPONSE_TOKEN_TAG);			
		if (nResponseTokenPos > 0) {
			String newResponseToken = response.substring(nResponseTokenPos + RESPONSE_TOKEN_TAG.length(), response.indexOf("<", nResponseTokenPos + RESPONSE_TOKEN_TAG.length()));
			jTextFieldLastResponseToken.setText(newResponseToken);
		}
		// Reindents the reply by putting a newline and tabs before each '<' that opens a tag. A
		// start tag's first name character writes a line at the current depth and then raises the
		// depth. "</" lowers the depth first, and "/>" lowers it at the '>'. "<?" and "<!" stay
		// inline. Example: "<a><b>x</b></a>" becomes "\n<a>\n\t<b>x\n\t</b>\n</a>".
		if (jCheckBoxFormatXML.isSelected()) {
			boolean foundOpenTag = false;
			boolean foundBackSlash = false;
			int indent = 0;
			StringBuffer sb = new StringBuffer();
			for (int pos = 0; pos < response.length(); ++pos) {
				char ch = response.charAt(pos);
				if (ch == '<') {
					foundOpenTag = true;
					foundBackSlash = false;
				}
				else if (ch == '/') {
					if (foundOpenTag) {
						--indent;
						// The '<' is already in sb, so inserting at length-1 puts the newline and
						// tabs before it rather than after it.
						sb.insert(sb.length() - 1, '\n');
						for (int i = 0; i < indent; ++i)
							sb.insert(sb.length() - 1, '\t');						
					}
					foundOpenTag = false;
					foundBackSlash = true;
				}
				else if (ch == '>') {
					// Only a '/' directly before '>' counts, because any other character clears
					// foundBackSlash; this closes self-closing tags such as "<c/>", which were
					// counted up at their name.
					if (foundBackSlash)
						--indent;
					foundBackSlash = false;
					foundOpenTag = false;
				}
				else if (ch == '?' || ch == '!') {
					foundOpenTag = false;
					foundBackSlash = false;					
				}
				else {
					if (foundOpenTag) {
						sb.insert(sb.length() - 1, '\n');
						for (int i = 0; i < indent; ++i)
							sb.insert(sb.length() - 1, '\t');
					    ++indent;						
					}
					foundOpenTag = false;
					foundBackSlash = false;
				}
						
				sb.append(ch);
			}
			response = sb.toString();
		}
		return response;
	}
	
}
