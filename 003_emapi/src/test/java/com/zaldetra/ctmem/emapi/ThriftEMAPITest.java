/*
 * All tests share one RecordingServer and config, started once. Through lastRequest they check
 * what the invokers sent: the user token added after register, the enforced hostname and the
 * password string format. They also check polling to a final answer and to a timeout, and the
 * minor codes for a missing schema, a body-less envelope and an untrusted certificate.
 */
package com.zaldetra.ctmem.emapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The Thrift EM/API library against the EM server stand-in, started in-process on free ports.
 */
public class ThriftEMAPITest
{
	static final String NS = "http://www.zaldetra.com/ctmem/schema918";
	static RecordingServer server;
	static EMXMLInvokerConfig config;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new RecordingServer(null);
		config = server.config();
	}

	static String request(String name, String fields)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
			+ "<ctmem:request_" + name + " xmlns:ctmem=\"" + NS + "\">" + fields + "</ctmem:request_" + name + ">"
			+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	@Test
	public void registerPutsTheUserTokenIntoLaterRequests() throws Throwable
	{
		EMXMLInvoker invoker = new EMXMLInvoker(config);
		// register keeps the token in this invoker. The next request, sent without a user_token,
		// gets it as the first child of its request element, as lastRequest shows.
		String token = invoker.register("user", "secret", true);
		assertNotNull(token);
		String reply = invoker.invoke(request("order_force", "<ctmem:control_m>c</ctmem:control_m>"));
		assertTrue(reply, reply.contains("<ctmem:response_token>"));
		assertTrue(server.lastRequest, server.lastRequest.contains("<ctmem:request_order_force xmlns:ctmem=\"" + NS + "\"><ctmem:user_token>" + token + "</ctmem:user_token>"));
		// A fresh invoker with an empty user name gets null instead of a token.
		assertNull(new EMXMLInvoker(config).register("", "secret"));
	}

	@Test
	public void passwordStringAndEnforcedHostname() throws Throwable
	{
		EMXMLInvoker invoker = new EMXMLInvoker(config);
		// The string is lowercase hex, a colon, then 128 uppercase hex digits.
		assertTrue(invoker.BuildPasswordString("secret").matches("[0-9a-f]+:[0-9A-F]{128}"));
		invoker.invoke(request("register", "<ctmem:user_name>u</ctmem:user_name><ctmem:password>p</ctmem:password>"));
		// ENFORCEHOST_KEY is "yes" in these properties, so the invoker adds a hostname element
		// holding the config's host name.
		assertTrue(server.lastRequest, server.lastRequest.contains("<ctmem:hostname>" + config.getHostname() + "</ctmem:hostname>"));
	}

	@Test
	public void givenHostnameIsOverwritten() throws Throwable
	{
		new EMXMLInvoker(config).invoke(request("register", "<ctmem:user_name>u</ctmem:user_name><ctmem:password>p</ctmem:password><ctmem:hostname>given-host</ctmem:hostname>"));
		// split with limit -1 keeps every part, so one occurrence gives two parts. Exactly one
		// hostname element is left, and it holds the config's host instead of given-host.
		assertEquals(server.lastRequest, 1, server.lastRequest.split("<ctmem:hostname>", -1).length - 1);
		assertTrue(server.lastRequest, server.lastRequest.contains("<ctmem:hostname>" + config.getHostname() + "</ctmem:hostname>"));
	}

	@Test
	public void basicInvokerPollsToTheEndAndTimesOut() throws Throwable
	{
		EMBasicXMLInvoker invoker = new EMBasicXMLInvoker(config);
		invoker.setPollRequestIntervalMilli(10);
		String reply = invoker.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token><ctmem:control_m>c1</ctmem:control_m>"));
		// The basic invoker polls by itself, so this is the final reply, with OK, the echoed
		// control_m c1 and an order id.
		assertTrue(reply, reply.contains("<ctmem:status>OK</ctmem:status><ctmem:control_m>c1</ctmem:control_m><ctmem:order_id>"));

		RecordingServer exec = new RecordingServer(null);
		exec.alwaysExec = true;
		EMBasicXMLInvoker timingOut = new EMBasicXMLInvoker(exec.config());
		timingOut.setPollRequestIntervalMilli(10);
		// Here every poll answers EXEC. With 10 ms between polls, the 30 ms limit runs out after a
		// few of them and invoke fails with minor code 102.
		timingOut.setPollRequestTimeoutMilli(30);
		try {
			timingOut.invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token>"));
			fail("no timeout");
		}
		catch (InvokeException e) {
			assertEquals(102, e.getMinorCode());
		}
		exec.server.stop(0);
	}

	static void assertCode(int code, ThrowingCall call) throws Throwable
	{
		try {
			call.run();
			fail("no InvokeException " + code);
		}
		catch (InvokeException e) {
			assertEquals(e.toString(), code, e.getMinorCode());
		}
	}

	interface ThrowingCall { void run() throws Throwable; }

	@Test
	public void missingSchemaAndRequestWithoutBodyGiveTheirCodes() throws Throwable
	{
		EMXMLInvokerConfig noSchemas = new EMXMLInvokerConfig("");
		Properties props = RecordingServer.properties();
		// An empty temporary folder as XMLDATAPATH leaves no schema, which shows up as
		// ERR_EMPARSER_PARSE_ERROR_CODE.
		props.setProperty(EMXMLInvokerConfig.XMLDATAPATH_KEY, Files.createTempDirectory("xmldata").toString());
		noSchemas.setProperties(props);
		noSchemas.init(new String[] { "ServerURL=" + server.url() });
		assertCode(EMErrorReporterDefs.ERR_EMPARSER_PARSE_ERROR_CODE,
			() -> new EMBasicXMLInvoker(noSchemas).invoke(request("order_force", "<ctmem:user_token>u1</ctmem:user_token>")));

		// One envelope has no Body and the other an empty one; initParams fails on both with minor
		// code 134.
		for (String envelope : new String[] { "<e:Envelope xmlns:e=\"s\"/>", "<e:Envelope xmlns:e=\"s\"><e:Body/></e:Envelope>" }) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(envelope)));
			assertCode(134, () -> new EMRequestDoc(doc).initParams());
		}
	}

	@Test
	public void sslHandshakeFailureGivesTheCertificateMessage() throws Exception
	{
		RecordingServer https = new RecordingServer(RecordingServer.newKeystore());
		try {
			new EMXMLInvoker(https.config()).invoke(request("poll", ""));
			fail("self-signed certificate accepted");
		}
		catch (InvokeException e) {
			// The default trust store does not accept the self-signed certificate, so the
			// handshake fails and the message starts with CERT_REFER_TO_SSL.
			assertTrue(e.getMessage(), e.getMessage().startsWith(EMXMLInvoker.CERT_REFER_TO_SSL));
		}
		https.server.stop(0);
	}
}
