/*
 * Drives ClientFrame's buttons and combos against a RecordingServer. It reads what reached the
 * server from lastRequest and what the frame shows from its fields. The default invoker
 * configuration is static, so start sets it up once for all tests, including the user name and
 * password that the predefined Register request takes. Clicks mostly go through invokeAndWait so
 * the frame's handlers run on the event thread.
 */
package com.zaldetra.ctmem.emapi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.RecordingServer;

/**
 * The EM/API client window against the EM server stand-in, with the default invoker configuration
 * as ClientGUI starts it.
 */
public class ClientFrameTest
{
	static RecordingServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new RecordingServer(null);
		java.util.Properties props = RecordingServer.properties();
		// ClientGUI.getPredefinedRequests puts these two into the Register request's user_name and
		// password.
		props.setProperty(ClientFrame.EMAPI_USERNAME_PROP, "emuser");
		props.setProperty(ClientFrame.EMAPI_PASSWORD_PROP, "empass");
		EMXMLInvoker.setProperties(props);
		EMXMLInvoker.init(new String[] { "ServerURL=" + server.url() });
	}

	static String request(String name, String fields)
	{
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<SOAP-ENV:Body>\n"
			+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + ClientGUI.NAMESPACE + "\">" + fields + "</ctmem:request_" + name + ">\n"
			+ "</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>";
	}

	@Test
	public void batchWithPlaceholdersFillsTheTokenFields() throws Exception
	{
		ClientFrame frame = new ClientFrame();
		// The two requests are joined by XML_REQUEST_SEP and go out in one click. The second one's
		// $USER_TOKEN$ is replaced by the token from the first one's reply.
		frame.jTextAreaRequest.setText(
			request("register", "<ctmem:user_name>u</ctmem:user_name><ctmem:password>secret</ctmem:password>")
			+ ClientFrame.XML_REQUEST_SEP
			+ request("order_force", "<ctmem:user_token>$USER_TOKEN$</ctmem:user_token><ctmem:control_m>ctm7</ctmem:control_m>"));
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);

		String userToken = frame.jTextFieldUserToken.getText();
		assertTrue(userToken, userToken.matches("[0-9a-f]+"));
		// The token field is filled from the register reply, and lastRequest shows that same token
		// sent in place of the placeholder.
		assertTrue(server.lastRequest, server.lastRequest.contains("<ctmem:user_token>" + userToken + "</ctmem:user_token>"));
		assertTrue(frame.jTextFieldLastResponseToken.getText().matches("[0-9a-f]+"));
		// The response is shown indented with tabs, three levels deep for response_token.
		assertTrue(frame.jTextAreaResponse.getText(), frame.jTextAreaResponse.getText().contains("\n\t\t\t<ctmem:response_token>"));

		// Both placeholders are filled from the fields the previous run set. After the two polls,
		// the CTM field shows ctm7 and the order ID field a five-character id.
		frame.jTextAreaRequest.setText(request("poll", "<ctmem:user_token>$USER_TOKEN$</ctmem:user_token><ctmem:response_token>$RESPONSE_TOKEN$</ctmem:response_token>"));
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);
		assertEquals("ctm7", frame.jTextFieldCTM.getText());
		assertEquals(5, frame.jTextFieldOrderID.getText().length());

		SwingUtilities.invokeAndWait(frame.jButtonClearRequest::doClick);
		assertEquals("", frame.jTextAreaRequest.getText());
		frame.dispose();
	}

	@Test
	public void predefinedRegisterSendsTheBuiltPassword() throws Exception
	{
		ClientFrame frame = new ClientFrame();
		assertEquals("Register", frame.jComboBoxPred.getSelectedItem());
		SwingUtilities.invokeAndWait(frame.jButtonInvokePred::doClick);
		// The password sent is the built string, not the configured empass.
		assertTrue(server.lastRequest, server.lastRequest.matches("(?s).*<ctmem:user_name>emuser</ctmem:user_name>\\s*<ctmem:password>[0-9a-f]+:[0-9A-F]{128}</ctmem:password>.*"));
		assertTrue(frame.jTextAreaResponse.getText(), frame.jTextAreaResponse.getText().contains("<ctmem:user_token>"));
		frame.dispose();
	}

	@Test
	public void combosChangeTheInvokerAndThePredefinedRequest() throws Exception
	{
		ClientFrame frame = new ClientFrame();
		// The basic invoker polls on its own, so the order_force reply already carries status OK
		// and the control_m.
		SwingUtilities.invokeAndWait(() -> frame.jComboBoxInvokerType.setSelectedItem("EMBasicXMLInvoker"));
		frame.jTextAreaRequest.setText(request("order_force", "<ctmem:user_token>$USER_TOKEN$</ctmem:user_token><ctmem:control_m>ctm9</ctmem:control_m>"));
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);
		assertTrue(frame.jTextAreaResponse.getText(), frame.jTextAreaResponse.getText().matches("(?s).*<ctmem:status>OK\\s*</ctmem:status>\\s*<ctmem:control_m>ctm9.*"));
		assertEquals("ctm9", frame.jTextFieldCTM.getText());

		SwingUtilities.invokeAndWait(() -> frame.jComboBoxPred.setSelectedItem("Unregister"));
		// The predefined request takes $USER_TOKEN$ from this field, here set by hand.
		frame.jTextFieldUserToken.setText("tok42");
		SwingUtilities.invokeAndWait(frame.jButtonInvokePred::doClick);
		assertTrue(server.lastRequest, server.lastRequest.matches("(?s).*<ctmem:request_unregister[^>]*>\\s*<ctmem:user_token>tok42</ctmem:user_token>.*"));
		frame.dispose();
	}

	@Test
	public void onlyThePasswordIsEncodedAndEarlierRepliesStay() throws Exception
	{
		ClientFrame frame = new ClientFrame();
		frame.jTextAreaRequest.setText(request("register", "<ctmem:user_name>same1</ctmem:user_name><ctmem:password>same1</ctmem:password>"));
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);
		// user_name and password hold the same text, yet only the password element is replaced by
		// the built string.
		assertTrue(server.lastRequest, server.lastRequest.matches("(?s).*<ctmem:user_name>same1</ctmem:user_name>\\s*<ctmem:password>[0-9a-f]+:[0-9A-F]{128}</ctmem:password>.*"));

		SwingUtilities.invokeAndWait(() -> frame.jComboBoxInvokerType.setSelectedItem("EMBasicXMLInvoker"));
		frame.jTextAreaRequest.setText(frame.jTextAreaRequest.getText() + ClientFrame.XML_REQUEST_SEP + request("order_force", ""));
		SwingUtilities.invokeAndWait(frame.jButtonInvoke::doClick);
		String shown = frame.jTextAreaResponse.getText();
		// The empty order_force fails, and the register reply still stays in the response area.
		assertTrue(shown, shown.contains("<ctmem:user_token>") && shown.contains("Invoke exception"));
		frame.dispose();
	}

	@Test
	public void requestAgentWaitsForARequest() throws Exception
	{
		RequestManager rm = new RequestManager();
		Thread agent = new Thread(new RequestAgent(rm));
		agent.start();
		// The pause lets the agent start waiting on the empty manager before a request arrives.
		Thread.sleep(100);
		boolean[] done = new boolean[1];
		// The overridden doAction sets a flag, so the test can see that the agent ran the request;
		// join gives up after 5 s.
		rm.pushRequest(new RequestQuit() { void doAction() { done[0] = true; } });
		agent.join(5000);
		assertTrue(done[0]);
	}

	@Test
	public void openingTheWindowLoadsTheSavedRequests() throws Exception
	{
		ClientGUI.saveRequests("<saved/>");
		ClientFrame frame = new ClientFrame();
		// Sending WINDOW_OPENED straight to processWindowEvent makes the frame load the requests
		// saved in the working directory without showing the window.
		frame.processWindowEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_OPENED));
		assertEquals("<saved/>", frame.jTextAreaRequest.getText());
		frame.dispose();
	}
}
