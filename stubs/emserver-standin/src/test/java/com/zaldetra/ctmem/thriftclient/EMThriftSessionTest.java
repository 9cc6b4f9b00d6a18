package com.zaldetra.ctmem.thriftclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zaldetra.ctmem.standin.EMServerStandIn;
import com.zaldetra.ctmem.thrift.GetPwdPolicyResponse;

/**
 * The Thrift client layer against the EM server stand-in, over HTTP and HTTPS on free loopback
 * ports.
 */
public class EMThriftSessionTest
{
	static HttpServer http;
	static HttpServer https;

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		http = EMServerStandIn.start(freePort(), new EMServerStandIn(), null, null);
		File keystore = new File(Files.createTempDirectory("ks").toFile(), "server.p12");
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
			.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		https = EMServerStandIn.start(freePort(), new EMServerStandIn(), keystore.getPath(), "changeit");
	}

	@AfterClass
	public static void stop()
	{
		http.stop(0);
		https.stop(0);
	}

	static EMThriftSession session(HttpServer server, String scheme)
	{
		return new EMThriftSession(Collections.singletonList("ServerURL=" + scheme + "://localhost:" + server.getAddress().getPort()));
	}

	static String sha512(String text) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes("UTF-8")))
			sb.append(String.format("%02X", b));
		return sb.toString();
	}

	@Test
	public void activateKeepsTheUserTokenOfTheServer() throws Exception
	{
		EMThriftSession session = session(http, "http");
		assertTrue(session.activate("user", "secret"));
		assertNotNull(session.get_sessionToken());
		session.done();
		assertNull(session.get_sessionToken());
		assertFalse(session(http, "http").activate("", "secret"));
	}

	@Test
	public void passwordStringFollowsThePasswordPolicy() throws Exception
	{
		String password = session(http, "http").BuildPasswordString("secret");
		assertTrue(password, password.matches("[0-9a-f]+:[0-9A-F]{128}"));

		int[] policy = { 1 };
		HttpServer fixed = EMServerStandIn.start(freePort(), new EMServerStandIn() {
			public GetPwdPolicyResponse IDL_GetPwdPolicy() {
				return new GetPwdPolicyResponse(policy[0], "sid", "chl");
			}
		}, null, null);
		try {
			EMThriftSession session = session(fixed, "http");
			assertEquals("sid:" + sha512(sha512("secret") + "chl"), session.BuildPasswordString("secret"));
			policy[0] = 0;
			assertEquals("secret", session.BuildPasswordString("secret"));
			policy[0] = 9;
			try {
				session.BuildPasswordString("secret");
				fail("policy 9 accepted");
			}
			catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("9"));
			}
		}
		finally {
			fixed.stop(0);
		}
	}

	@Test
	public void httpsClientReachesTheServerOnlyWithCertificateChecksOff() throws Exception
	{
		try {
			session(https, "https").getThriftClientFactory().getXMLInvokerClient().IDL_GetPwdPolicy();
			fail("self-signed certificate accepted");
		}
		catch (org.apache.thrift.TException e) {
			assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).toLowerCase().contains("ssl"));
		}
		ThriftClientSessionsFactory.set_bSSLVerifyCert(false);
		try {
			assertTrue(session(https, "https").activate("user", "secret"));
		}
		finally {
			ThriftClientSessionsFactory.set_bSSLVerifyCert(true);
		}
	}
}
