package com.zaldetra.ctmem.emapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

import com.zaldetra.ctmem.standin.GSRStandIn;

import DALDANEX.XMLInvokerOperations;

/**
 * The CORBA EM/API library against the GSR stand-in, started in-process on a free loopback port.
 */
public class CorbaEMAPITest
{
	static final String NS = "http://www.zaldetra.com/ctmem/schema800";
	static int port;
	static EMXMLInvokerConfig config;

	/** A servant of the tests: a fixed password policy and a fixed reply, and the last request. */
	static class FixedServant implements XMLInvokerOperations
	{
		final int policy;
		final String reply;
		String lastRequest;

		FixedServant(int policy, String reply) { this.policy = policy; this.reply = reply; }

		public String invoke(String request) { lastRequest = request; return reply; }

		public void GetPwdPolicy(IntHolder p, StringHolder sessionId, StringHolder challenge)
		{
			p.value = policy;
			sessionId.value = "sid";
			challenge.value = "chl";
		}
	}

	static FixedServant policy0 = new FixedServant(0, reply("register", "<ctmem:status>OK</ctmem:status>"));
	static FixedServant badPolicy = new FixedServant(7, "");
	static FixedServant invalidReply = new FixedServant(1, reply("order_force", "<ctmem:status>OK</ctmem:status><ctmem:response_token>t1</ctmem:response_token>")
			.replace("<SOAP-ENV:Body>", "<SOAP-ENV:Header/><SOAP-ENV:Body>"));
	static FixedServant alwaysExec = new FixedServant(1, null) {
		public String invoke(String request) {
			return request.contains("request_poll") ? reply("poll", "<ctmem:status>EXEC</ctmem:status>")
					: reply("order_force", "<ctmem:status>OK</ctmem:status><ctmem:response_token>t1</ctmem:response_token>");
		}
	};

	static String reply(String name, String content)
	{
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<ctmem:response_" + name + " xmlns:ctmem=\"" + NS + "\">" + content + "</ctmem:response_" + name + ">"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	static String request(String name, String fields)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + NS + "\">" + fields + "</ctmem:request_" + name + ">"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	@BeforeClass
	public static void startStandIn() throws Throwable
	{
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GSRStandIn.startNameService(port);
		GSRStandIn.bindInvoker(port, "gsrhost", new GSRStandIn());
		GSRStandIn.bindInvoker(port, "policy0", policy0);
		GSRStandIn.bindInvoker(port, "badpolicy", badPolicy);
		GSRStandIn.bindInvoker(port, "invalidreply", invalidReply);
		GSRStandIn.bindInvoker(port, "alwaysexec", alwaysExec);

		Properties props = new Properties();
		props.setProperty("com.zaldetra.ctmem.emapi.NSRef", GSRStandIn.nameServiceCorbaloc(port));
		props.setProperty(GSRComponent.HOSTNAME_KEY, "gsrhost");
		props.setProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", new File("../../emapi/xmldata").getAbsolutePath());
		props.setProperty(EMXMLInvokerConfig.ENFORCEHOST_KEY, "yes");
		config = new EMXMLInvokerConfig("");
		config.setProperties(props);
		config.init(new String[0]);
	}

	static void assertCode(int code, ThrowingCall call) throws Exception
	{
		try {
			call.run();
			fail("no InvokeException " + code);
		}
		catch (InvokeException e) {
			assertEquals(e.toString(), code, e.getMinorCode());
		}
	}

	interface ThrowingCall { void run() throws Exception, InvokeException; }

	@Test
	public void registerWithBuiltPasswordThroughHostFromProperties() throws Throwable
	{
		EMXMLInvoker invoker = config.createEMXMLInvoker(new GSRComponent());
		String password = invoker.BuildPasswordString("secret");
		assertTrue(password, password.matches("[0-9a-f]+:[0-9A-F]{8,}"));
		String reply = invoker.invoke(request("register", "<ctmem:user_name>u</ctmem:user_name><ctmem:password>" + password + "</ctmem:password>"));
		assertTrue(reply, reply.contains("<ctmem:status>OK</ctmem:status><ctmem:user_token>"));
	}

	@Test
	public void basicInvokerPollsAnAsynchronousReplyToItsEnd() throws Throwable
	{
		EMBasicXMLInvoker invoker = config.createEMBasicXMLInvoker(new GSRComponent("gsrhost"));
		invoker.setPollRequestIntervalMilli(10);
		String reply = invoker.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token><ctmem:control_m>ctm1</ctmem:control_m>"));
		assertTrue(reply, reply.contains("<ctmem:status>OK</ctmem:status><ctmem:control_m>ctm1</ctmem:control_m><ctmem:order_id>"));
	}

	@Test
	public void basicInvokerErrors() throws Exception
	{
		EMBasicXMLInvoker exec = config.createEMBasicXMLInvoker(new GSRComponent("alwaysexec"));
		exec.setPollRequestIntervalMilli(10);
		exec.setPollRequestTimeoutMilli(30);
		assertCode(102, () -> exec.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token>")));
		EMBasicXMLInvoker invalid = config.createEMBasicXMLInvoker(new GSRComponent("invalidreply"));
		assertCode(EMErrorReporterDefs.ERR_EMPARSER_PARSE_ERROR_CODE, () -> invalid.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token>")));

		EMXMLInvokerConfig noSchemas = new EMXMLInvokerConfig("");
		Properties props = (Properties) config.getProperties().clone();
		props.setProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", java.nio.file.Files.createTempDirectory("xmldata").toString());
		noSchemas.setProperties(props);
		EMBasicXMLInvoker missingSchema = noSchemas.createEMBasicXMLInvoker(new GSRComponent("gsrhost"));
		assertCode(EMErrorReporterDefs.ERR_EMPARSER_PARSE_ERROR_CODE, () -> missingSchema.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token>")));
	}

	@Test
	public void passwordPolicies() throws Throwable
	{
		assertEquals("secret", config.createEMXMLInvoker(new GSRComponent("policy0")).BuildPasswordString("secret"));
		assertCode(14, () -> config.createEMXMLInvoker(new GSRComponent("badpolicy")).BuildPasswordString("secret"));
	}

	@Test
	public void enforcedHostnameIsInsertedIntoRegisterRequests() throws Throwable
	{
		config.createEMXMLInvoker(new GSRComponent("policy0")).invoke(request("register", "<ctmem:user_name>u</ctmem:user_name>"));
		assertTrue(policy0.lastRequest, policy0.lastRequest.contains("<ctmem:hostname>" + config.getHostname() + "</ctmem:hostname>"));
		config.createEMXMLInvoker(new GSRComponent("policy0")).invoke(request("poll", "<ctmem:user_name>u</ctmem:user_name>"));
		assertTrue(policy0.lastRequest, !policy0.lastRequest.contains("hostname"));
	}

	@Test
	public void givenHostnameIsOverwritten() throws Throwable
	{
		config.createEMXMLInvoker(new GSRComponent("policy0")).invoke(request("register", "<ctmem:user_name>u</ctmem:user_name><ctmem:hostname>given-host</ctmem:hostname>"));
		assertEquals(policy0.lastRequest, 1, policy0.lastRequest.split("<ctmem:hostname>", -1).length - 1);
		assertTrue(policy0.lastRequest, policy0.lastRequest.contains("<ctmem:hostname>" + config.getHostname() + "</ctmem:hostname>"));
	}

	@Test
	public void componentErrors() throws Exception
	{
		assertCode(3, () -> config.createEMXMLInvoker(new GSRComponent("nosuchhost")).invoke(request("poll", "")));
		EMXMLInvokerConfig noHost = new EMXMLInvokerConfig("");
		Properties nsOnly = new Properties();
		nsOnly.setProperty("com.zaldetra.ctmem.emapi.NSRef", GSRStandIn.nameServiceCorbaloc(port));
		noHost.setProperties(nsOnly);
		assertCode(11, () -> noHost.createEMXMLInvoker(new GSRComponent()).invoke(request("poll", "")));
	}
}
