package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the EM/API client: initialises the default invoker configuration and shows ClientFrame.
 * The request text is kept across runs in a file of the working directory.
 */
public class ClientGUI {

	public static final String REQUESTS_FILENAME = "emapi_client_requests.txt";
	public static final String NAMESPACE = "http://www.zaldetra.com/ctmem/schema918";

	public static void main(String[] args) {
		EMXMLInvoker.init(args);
		ClientFrame frame = new ClientFrame();
		frame.setVisible(true);
	}

	private static String request(String name, String fields) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
			+ "<SOAP-ENV:Body>\n"
			+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + NAMESPACE + "\">\n"
			+ fields
			+ "</ctmem:request_" + name + ">\n"
			+ "</SOAP-ENV:Body>\n"
			+ "</SOAP-ENV:Envelope>";
	}

	/**
	 * The requests that the "Invoke predefined" combo offers.
	 */
	public static List<RequestData> getPredefinedRequests() {
		Properties props = EMXMLInvoker.getProperties();
		String user = props == null ? "" : props.getProperty(ClientFrame.EMAPI_USERNAME_PROP, "");
		String password = props == null ? "" : props.getProperty(ClientFrame.EMAPI_PASSWORD_PROP, "");
		List<RequestData> requests = new LinkedList<RequestData>();
		requests.add(new RequestData(request("register",
			"<ctmem:user_name>" + user + "</ctmem:user_name>\n<ctmem:password>" + password + "</ctmem:password>\n"), "Register"));
		requests.add(new RequestData(request("poll",
			"<ctmem:user_token>$USER_TOKEN$</ctmem:user_token>\n<ctmem:response_token>$RESPONSE_TOKEN$</ctmem:response_token>\n"), "Polling"));
		requests.add(new RequestData(request("unregister",
			"<ctmem:user_token>$USER_TOKEN$</ctmem:user_token>\n"), "Unregister"));
		return requests;
	}

	/**
	 * @return the request text saved by saveRequests, or "" when there is none
	 */
	public static String loadRequests() throws IOException {
		File file = new File(REQUESTS_FILENAME);
		if (!file.isFile())
			return "";
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void saveRequests(String requests) throws IOException {
		Files.write(new File(REQUESTS_FILENAME).toPath(), requests.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Ends the default invoker configuration and exits.
	 */
	public static void shutdown() {
		EMXMLInvoker.done();
		System.exit(0);
	}
}
