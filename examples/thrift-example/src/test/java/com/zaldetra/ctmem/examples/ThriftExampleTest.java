/*
 * Runs ThriftExample.main end to end against an EMServerStandIn on a free loopback port and checks
 * what it prints. ServerURL points the library at that server over plain HTTP.
 */
package com.zaldetra.ctmem.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.standin.EMServerStandIn;

public class ThriftExampleTest
{
	@Test
	public void registersAndPollsAnOrderToItsEnd() throws Throwable
	{
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Both nulls mean no keystore, so start creates a plain HTTP server.
		HttpServer server = EMServerStandIn.start(port, new EMServerStandIn(), null, null);
		Properties props = new Properties();
		props.setProperty("ServerURL", "http://localhost:" + port);
		props.setProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", new File("../../emapi/xmldata").getAbsolutePath());
		EMXMLInvoker.setProperties(props);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ThriftExample.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
			// Stopped with no delay inside finally, so the server is shut down even when main
			// throws.
			server.stop(0);
		}
		String printed = out.toString();
		// The token line must come first and be lowercase hex. A null token would print "user
		// token: null" and fail here.
		assertTrue(printed, printed.matches("(?s)user token: [0-9a-f]+\n.*"));
		assertTrue(printed, printed.contains("<ctmem:response_token>"));
		// (?s) lets .* cross line breaks, so only the order of label and order_id matters.
		assertTrue(printed, printed.matches("(?s).*order_force final reply: .*<ctmem:order_id>\\d+</ctmem:order_id>.*"));
	}
}
