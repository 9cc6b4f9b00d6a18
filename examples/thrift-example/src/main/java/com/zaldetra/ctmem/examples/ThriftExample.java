package com.zaldetra.ctmem.examples;

import com.zaldetra.ctmem.emapi.EMBasicXMLInvoker;
import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.InvokeException;

/**
 * Registers a user through the Thrift EM/API library, sends a request that the library completes
 * with the user token, then a request that the server answers asynchronously and that
 * EMBasicXMLInvoker polls to its end. The server comes from communication.xml in EMAPI_DIR.
 *
 * Usage: ThriftExample [user] [password]
 */
public class ThriftExample
{
	static final String NS = "http://www.zaldetra.com/ctmem/schema918";

	static String request(String name, String fields)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
			+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + NS + "\">" + fields + "</ctmem:request_" + name + ">"
			+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	public static void main(String[] args) throws Throwable
	{
		String user = args.length > 0 ? args[0] : "emuser";
		String password = args.length > 1 ? args[1] : "empass";
		EMXMLInvoker.init(new String[0]);
		try {
			EMXMLInvoker invoker = new EMXMLInvoker();
			String userToken = invoker.register(user, password, true);
			System.out.println("user token: " + userToken);
			if (userToken == null)
				return;

			String reply = invoker.invoke(request("order_force", "<ctmem:control_m>ctm1</ctmem:control_m><ctmem:table>tbl</ctmem:table>"));
			System.out.println("order_force reply (user token added by the library): " + reply);

			EMBasicXMLInvoker basic = new EMBasicXMLInvoker();
			basic.setPollRequestIntervalMilli(1000);
			basic.setPollRequestTimeoutMilli(30000);
			reply = basic.invoke(request("order_force",
				"<ctmem:user_token>" + userToken + "</ctmem:user_token><ctmem:control_m>ctm2</ctmem:control_m><ctmem:table>tbl</ctmem:table>"));
			System.out.println("order_force final reply: " + reply);
		}
		catch (InvokeException e) {
			System.out.println("invoke failed: " + e);
		}
		finally {
			EMXMLInvoker.done();
		}
	}
}
