/*
 * Runs SpringExample.main in each mode and checks what it prints.
 */
package com.zaldetra.ctmem.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.zaldetra.ctms.kernel.SpringUtils;

public class SpringExampleTest
{
	static String run(String mode)
	{
		// The shared context is cleared before main sets the mode, so the context main uses is
		// built after that mode is chosen.
		SpringUtils.setContext(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			SpringExample.main(new String[] { mode });
		}
		finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void locatesTheBeansOfItsContextFiles()
	{
		String all = run("ALL");
		assertTrue(all, all.contains("greeting: Hello from the application context"));
		String infra = run("INFRA");
		// In INFRA mode main does not locate greeting; it only prints whether greeting is defined.
		assertTrue(infra, infra.contains("startTime: ") && infra.contains("greeting defined: false"));
	}
}
