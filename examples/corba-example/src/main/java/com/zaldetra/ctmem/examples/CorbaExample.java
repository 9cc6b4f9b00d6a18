/*
 * Runs one session against the EM/API library, with each SOAP request written as a plain string.
 * It registers with a password string from BuildPasswordString and cuts the user token out of the
 * register reply text. That token is then used for an order_force sent through the polling invoker
 * and for unregister. init is called before any invoker is made. done sits in finally, so it runs
 * whether the session ends normally or with an exception.
 */
package com.zaldetra.ctmem.examples;

import com.zaldetra.ctmem.emapi.EMBasicXMLInvoker;
import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.GSRComponent;
import com.zaldetra.ctmem.emapi.InvokeException;

/**
 * Registers a user through the CORBA EM/API library, then sends a request that the server answers
 * asynchronously and lets EMBasicXMLInvoker poll it to its end. The GSR host and the naming
 * service come from ctmemapi.properties in EMAPI_DIR.
 *
 * Usage: CorbaExample [user] [password]
 */
public class CorbaExample
{
	static final String NS = "http://www.zaldetra.com/ctmem/schema800";

	/**
	 * Puts fields inside request_<name> within a SOAP envelope. For example, request("unregister",
	 * x) yields an Envelope whose Body holds <ctmem:request_unregister
	 * xmlns:ctmem=NS>x</ctmem:request_unregister>. fields are inserted as they are, so they must
	 * already be well-formed ctmem elements.
	 */
	static String request(String name, String fields)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
			+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + NS + "\">" + fields + "</ctmem:request_" + name + ">"
			+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/**
	 * Finds the first "name>" and returns the text from there up to the next '<'. For example,
	 * with name user_token and a reply containing <ctmem:user_token>abc</ctmem:user_token>, the
	 * match is the opening tag and the result is abc. A reply without the tag gives "".
	 */
	static String field(String reply, String name)
	{
		int start = reply.indexOf(name + ">");
		return start < 0 ? "" : reply.substring(start + name.length() + 1, reply.indexOf('<', start));
	}

	public static void main(String[] args) throws Throwable
	{
		// Each default applies on its own, so a single argument sets only the user.
		String user = args.length > 0 ? args[0] : "emuser";
		String password = args.length > 1 ? args[1] : "empass";
		EMXMLInvoker.init(args);
		try {
			EMXMLInvoker invoker = new EMXMLInvoker(new GSRComponent());
			String encoded = invoker.BuildPasswordString(password);
			System.out.println("password string: " + encoded);

			String reply = invoker.invoke(request("register",
				"<ctmem:user_name>" + user + "</ctmem:user_name><ctmem:password>" + encoded + "</ctmem:password>"));
			System.out.println("register reply: " + reply);
			// If the register reply has no user_token, this is "" and the later requests carry an
			// empty token.
			String userToken = field(reply, "user_token");

			EMBasicXMLInvoker basic = new EMBasicXMLInvoker(new GSRComponent());
			// The polling settings are applied before invoke, the call that does the polling.
			basic.setPollRequestIntervalMilli(1000);
			basic.setPollRequestTimeoutMilli(30000);
			reply = basic.invoke(request("order_force",
				"<ctmem:user_token>" + userToken + "</ctmem:user_token><ctmem:control_m>ctm1</ctmem:control_m><ctmem:table>tbl</ctmem:table>"));
			System.out.println("order_force final reply: " + reply);

			// unregister goes back through the first invoker with the same token.
			reply = invoker.invoke(request("unregister", "<ctmem:user_token>" + userToken + "</ctmem:user_token>"));
			System.out.println("unregister reply: " + reply);
		}
		catch (InvokeException e) {
			System.out.println("invoke failed: " + e);
		}
		finally {
			EMXMLInvoker.done();
		}
	}
}
