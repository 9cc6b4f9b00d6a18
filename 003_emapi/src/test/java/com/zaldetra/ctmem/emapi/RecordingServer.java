/*
 * Serves the EM server class it extends over HTTP, or HTTPS when given a keystore, on a free port,
 * and records each request in lastRequest before answering. When alwaysExec is set, poll requests
 * get a fixed EXEC status, so invokers keep polling until they time out. config() builds an
 * EMXMLInvokerConfig aimed at this server.
 */
package com.zaldetra.ctmem.emapi;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;
import com.zaldetra.ctmem.standin.EMServerStandIn;

/**
 * Test helper: the EM server stand-in on a free loopback port, keeping the last request it got;
 * with alwaysExec, polls are answered EXEC for ever.
 */
public class RecordingServer extends EMServerStandIn
{
	/**
	 * These are volatile because the test thread and the server's threads both use them.
	 */
	public volatile String lastRequest;
	public volatile boolean alwaysExec;
	public final HttpServer server;

	public RecordingServer(String keystore) throws Exception
	{
		server = start(freePort(), this, keystore, "changeit");
	}

	public String IDL_Invoke(String xmlRequest)
	{
		lastRequest = xmlRequest;
		// Only polls are answered here; every other request, and polls while alwaysExec is off,
		// get the inherited answer.
		if (alwaysExec && xmlRequest.contains("request_poll"))
			return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<ctmem:response_poll xmlns:ctmem=\"http://www.zaldetra.com/ctmem/schema918\"><ctmem:status>EXEC</ctmem:status></ctmem:response_poll>"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
		return super.IDL_Invoke(xmlRequest);
	}

	public String url()
	{
		// The scheme follows the server's type: https for an HttpsServer, http otherwise.
		return "http" + (server instanceof com.sun.net.httpserver.HttpsServer ? "s" : "") + "://localhost:" + server.getAddress().getPort();
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A self-signed keystore made with keytool, password changeit. */
	public static String newKeystore() throws Exception
	{
		File keystore = new File(Files.createTempDirectory("ks").toFile(), "server.p12");
		// keytool is found on the PATH and its output goes to the console. A nonzero exit throws
		// before any path is returned, and the CN=localhost certificate matches the host in url().
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
			.inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		return keystore.getPath();
	}

	/** Properties of a library configuration: the schemas of emapi/xmldata, host names enforced. */
	public static Properties properties()
	{
		Properties props = new Properties();
		// The path is resolved against the working directory, so it expects an emapi folder beside
		// it.
		props.setProperty(EMXMLInvokerConfig.XMLDATAPATH_KEY, new File("../emapi/xmldata").getAbsolutePath());
		props.setProperty(EMXMLInvokerConfig.ENFORCEHOST_KEY, "yes");
		return props;
	}

	public EMXMLInvokerConfig config()
	{
		EMXMLInvokerConfig config = new EMXMLInvokerConfig("");
		config.setProperties(properties());
		config.init(new String[] { "ServerURL=" + url() });
		return config;
	}
}
