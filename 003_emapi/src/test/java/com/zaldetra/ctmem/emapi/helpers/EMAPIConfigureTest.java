/*
 * Runs EMAPIConfigure.main against a temporary communication.xml and checks the ServerURL it
 * leaves behind. main works on static fields, so each test first resets the directory, the flags
 * and the Scanner that stands in for standard input. The scripted Scanner input decides which
 * prompts get answered.
 */
package com.zaldetra.ctmem.emapi.helpers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

import com.zaldetra.ctmem.infra.configapi.CommonAPIXMLImpl;

public class EMAPIConfigureTest
{
	File dir;

	@Before
	public void communicationFile() throws Exception
	{
		dir = Files.createTempDirectory("emapi").toFile();
		Files.write(new File(dir, "communication.xml").toPath(),
			"<Configuration><JavaClientsDefault ServerURL=\"http://old:1\"/></Configuration>".getBytes(StandardCharsets.UTF_8));
		EMAPIConfigure.EMAPI_DIR = dir.getPath();
		// These flags are static and outlive a test, so a flag left set by an earlier test would
		// change how main behaves here.
		EMAPIConfigure.bHelp = EMAPIConfigure.bSilent = EMAPIConfigure.bServerURL = false;
		EMAPIConfigure.bOverwrite = EMAPIConfigure.bErrorSilent = false;
		EMAPIConfigure.scanner = new Scanner("");
	}

	String serverURL()
	{
		// Reads the file again on each call, so it sees what main saved, not a cached copy.
		return new CommonAPIXMLImpl(dir.getPath(), "communication").getScopeVars("JavaClientsDefault").get("ServerURL");
	}

	@Test
	public void overwriteRewritesServerURL()
	{
		// Any read from this stream fails the test, which proves that a valid URL given with
		// -server_url causes no prompt.
		EMAPIConfigure.scanner = new Scanner(new java.io.InputStream() {
			public int read() {
				throw new AssertionError("a URL given as argument asks nothing");
			}
		});
		EMAPIConfigure.main(new String[] { "-server_url", "https://new-host:8443", "-overwrite" });
		assertEquals("https://new-host:8443", serverURL());
	}

	@Test
	public void invalidURLWithoutSilentModeAsksForAnother()
	{
		EMAPIConfigure.scanner = new Scanner("http://typed-host:9000\n");
		// "ftp:/nowhere" is rejected, so main reads the replacement URL from the Scanner.
		EMAPIConfigure.main(new String[] { "-server_url", "ftp:/nowhere", "-overwrite" });
		assertEquals("http://typed-host:9000", serverURL());
	}

	@Test
	public void invalidURLInSilentModeLeavesTheFile()
	{
		EMAPIConfigure.main(new String[] { "-server_url", "ftp:/nowhere", "-silent", "-overwrite" });
		// In silent mode an invalid URL gets no prompt and no write, so the value from the @Before
		// file stays.
		assertEquals("http://old:1", serverURL());
	}

	@Test
	public void withoutArgumentsItAsksOnStandardInput()
	{
		// Three answers: the URL, then "y" twice for the confirmations that follow; only the URL
		// is checked.
		EMAPIConfigure.scanner = new Scanner("http://typed-host:9000\ny\ny\n");
		EMAPIConfigure.main(new String[0]);
		assertEquals("http://typed-host:9000", serverURL());
	}
}
