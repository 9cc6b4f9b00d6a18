/*
 * Part of the stand-ins for the EM server (see README, "Stand-ins"): this is not the EM server.
 * It computes the replies that the GSR stand-in (CORBA) and the EM server stand-in (Thrift over
 * HTTP) give, from the request alone, as compact XML in the namespace that the request used:
 *  - GetPwdPolicy: policy 1 with a new session id and challenge;
 *  - request_register: OK with a new user_token when user_name and password are not empty, else
 *    ERROR with an error_list;
 *  - request_unregister: OK;
 *  - request_poll: ERROR for an unknown response token, EXEC on the first poll of a token, then OK
 *    with the original request's fields (user_token aside) and, for request_order_force, an
 *    order_id;
 *  - any other request: OK with a new response_token.
 */
package com.zaldetra.ctmem.standin;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StandInAnswers
{
	public static final int PASSWORD_POLICY = 1;
	public static final String DEFAULT_NAMESPACE = "http://www.zaldetra.com/ctmem/schema630";
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Element> pending = new HashMap<String, Element>();
	private final Set<String> polled = new HashSet<String>();
	private int orderId = 0;

	/**
	 * @return the session id and the challenge of a new password policy 1 session
	 */
	public synchronized String[] newPasswordSession()
	{
		return new String[] { newToken(), newToken() };
	}

	public synchronized String answer(String xmlRequest)
	{
		Element request;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			request = findRequest(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xmlRequest))).getDocumentElement());
		}
		catch (Exception e) {
			return reply(DEFAULT_NAMESPACE, "unknown", error("request is not well-formed XML: " + e.getMessage()));
		}
		if (request == null)
			return reply(DEFAULT_NAMESPACE, "unknown", error("no request element found"));

		String ns = request.getNamespaceURI() == null ? DEFAULT_NAMESPACE : request.getNamespaceURI();
		String name = request.getLocalName().substring("request_".length());
		if (name.equals("register")) {
			if (field(request, "user_name").isEmpty() || field(request, "password").isEmpty())
				return reply(ns, name, error("user_name and password must not be empty"));
			return reply(ns, name, status("OK") + element("user_token", newToken()));
		}
		if (name.equals("unregister"))
			return reply(ns, name, status("OK"));
		if (name.equals("poll")) {
			String token = field(request, "response_token");
			Element original = pending.get(token);
			if (original == null)
				return reply(ns, name, error("unknown response token " + token));
			if (polled.add(token))
				return reply(ns, name, status("EXEC"));
			pending.remove(token);
			polled.remove(token);
			StringBuilder sb = new StringBuilder(status("OK"));
			for (Node n = original.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && !"user_token".equals(n.getLocalName()))
					sb.append(element(n.getLocalName(), n.getTextContent().trim()));
			}
			if (original.getLocalName().equals("request_order_force"))
				sb.append(element("order_id", String.format("%06d", ++orderId)));
			return reply(ns, name, sb.toString());
		}
		String token = newToken();
		pending.put(token, request);
		return reply(ns, name, status("OK") + element("response_token", token));
	}

	private static Element findRequest(Element root)
	{
		NodeList all = root.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.getLocalName() != null && e.getLocalName().startsWith("request_"))
				return e;
		}
		return root.getLocalName() != null && root.getLocalName().startsWith("request_") ? root : null;
	}

	private static String field(Element request, String localName)
	{
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName()))
				return n.getTextContent().trim();
		}
		return "";
	}

	private String newToken()
	{
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String status(String status)
	{
		return element("status", status);
	}

	private static String error(String message)
	{
		return status("ERROR") + "<ctmem:error_list><ctmem:error major=\"500\" minor=\"1\">" + element("message", message)
				+ "</ctmem:error></ctmem:error_list>";
	}

	private static String element(String localName, String text)
	{
		return "<ctmem:" + localName + ">" + escape(text) + "</ctmem:" + localName + ">";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String reply(String ns, String name, String content)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_NAMESPACE + "\"><SOAP-ENV:Body>"
				+ "<ctmem:response_" + name + " xmlns:ctmem=\"" + ns + "\">" + content + "</ctmem:response_" + name + ">"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}
}
