/*
 * Tests CommonAPIXMLImpl against files in temporary directories. One test reads scopes and
 * variables, changes one variable, adds a new scope, saves, then reads the file again. The other
 * checks that a missing file and a malformed file both give null from getScopes.
 */
package com.zaldetra.ctmem.infra.configapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CommonAPIXMLImplTest
{
	@Test
	public void readsSetsAndSavesAScopeVariable() throws Exception
	{
		File dir = Files.createTempDirectory("comm").toFile();
		// Two scopes, so the test can check that save keeps a scope it never touched.
		Files.write(new File(dir, "communication.xml").toPath(),
			"<Configuration><JavaClientsDefault ServerURL=\"http://a:1\" SSL=\"false\"/><Other x=\"y\"/></Configuration>".getBytes(StandardCharsets.UTF_8));

		CommonAPIXMLImpl config = new CommonAPIXMLImpl(dir.getPath(), "communication");
		assertTrue(config.getScopes().contains("JavaClientsDefault"));
		assertEquals("http://a:1", config.getScopeVars("JavaClientsDefault").get("ServerURL"));
		// An unknown scope gives an empty map, not null.
		assertTrue(config.getScopeVars("Missing").isEmpty());
		assertTrue(config.setVar("JavaClientsDefault", "ServerURL", "https://b:2"));
		// setVar creates the scope when it is missing.
		assertTrue(config.setVar("NewScope", "k", "v"));
		assertTrue(config.save("communication"));

		// A fresh object reads the saved file, showing that both the changed and the unchanged
		// values were written.
		CommonAPIXMLImpl saved = new CommonAPIXMLImpl(dir.getPath(), "communication");
		assertEquals("https://b:2", saved.getScopeVars("JavaClientsDefault").get("ServerURL"));
		assertEquals("false", saved.getScopeVars("JavaClientsDefault").get("SSL"));
		assertEquals("y", saved.getScopeVars("Other").get("x"));
		assertEquals("v", saved.getScopeVars("NewScope").get("k"));
	}

	@Test
	public void missingFileHasNoScopes() throws Exception
	{
		File dir = Files.createTempDirectory("comm").toFile();
		assertNull(new CommonAPIXMLImpl(dir.getPath(), "communication").getScopes());
		// The root element is never closed, so parsing fails and getScopes reports null, just as
		// for a missing file.
		Files.write(new File(dir, "broken.xml").toPath(), "<Configuration>".getBytes(StandardCharsets.UTF_8));
		assertNull(new CommonAPIXMLImpl(dir.getPath(), "broken").getScopes());
	}
}
