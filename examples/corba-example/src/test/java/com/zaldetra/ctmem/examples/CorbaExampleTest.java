/*
 * Runs CorbaExample.main end to end against an in-process GSRStandIn and checks what it prints. A
 * naming service and an invoker for host localhost are started on a free port. setProperties then
 * points the library at them before main runs.
 */
package com.zaldetra.ctmem.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.GSRComponent;
import com.zaldetra.ctmem.standin.GSRStandIn;

public class CorbaExampleTest
{
	@Test
	public void registersAndPollsAnOrderToItsEnd() throws Throwable
	{
		int port;
		// Port 0 lets the OS choose a free port. The socket is closed again so the naming service
		// can bind to it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GSRStandIn.startNameService(port);
		GSRStandIn.bindInvoker(port, "localhost", new GSRStandIn());
		Properties props = new Properties();
		props.setProperty("com.zaldetra.ctmem.emapi.NSRef", GSRStandIn.nameServiceCorbaloc(port));
		props.setProperty(GSRComponent.HOSTNAME_KEY, "localhost");
		// Resolved against the working directory, two folders up.
		props.setProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", new File("../../emapi/xmldata").getAbsolutePath());
		EMXMLInvoker.setProperties(props);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main's output goes to the buffer. finally restores System.out even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			CorbaExample.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("<ctmem:status>OK</ctmem:status><ctmem:user_token>"));
		// (?s) lets .* span line breaks, so order_id only has to appear somewhere after the
		// final-reply label.
		assertTrue(printed, printed.matches("(?s).*order_force final reply: .*<ctmem:order_id>\\d+</ctmem:order_id>.*"));
		assertTrue(printed, printed.contains("response_unregister"));
	}
}
