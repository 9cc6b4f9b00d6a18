/*
 * Tests how CommunicationXMLFile merges configuration and writes it. The caller's map should beat
 * values read from communication.xml, and the file should beat the built-in SSL defaults.
 * createCommunicationFile should write only the supported attributes into the JavaClientsDefault
 * scope.
 */
package com.zaldetra.ctmem.emapi.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import com.zaldetra.ctmem.infra.configapi.CommonAPIXMLImpl;

public class CommunicationXMLFileTest
{
	@Test
	public void callerValuesBeatTheFileAndTheFileBeatsTheSslDefaults() throws Exception
	{
		File dir = Files.createTempDirectory("comm").toFile();
		Files.write(new File(dir, "communication.xml").toPath(),
			"<Configuration><JavaClientsDefault ServerURL=\"http://file:1\" SSL=\"true\" SSLCertDir=\"certs\"/></Configuration>".getBytes(StandardCharsets.UTF_8));
		CommunicationXMLFile file = new CommunicationXMLFile();
		file.putConfInEmapiPassedConfigNameValueMap("ConfigDir", dir.getPath());
		file.putConfInEmapiPassedConfigNameValueMap("ServerURL", "http://caller:2");

		Map<String, String> conf = file.getUpdatedConfigurations();
		assertEquals("http://caller:2", conf.get("ServerURL"));
		assertEquals("true", conf.get("SSL"));
		assertEquals("certs", conf.get("SSLCertDir"));
		assertEquals("JKS", conf.get("SSLClientKeystoreType"));
	}

	@Test
	public void createdFileHoldsOnlySupportedAttributes() throws Exception
	{
		File dir = Files.createTempDirectory("comm").toFile();
		CommunicationXMLFile file = new CommunicationXMLFile();
		file.putConfInEmapiPassedConfigNameValueMap("ConfigDir", dir.getPath());
		file.putConfInEmapiPassedConfigNameValueMap("ConfigFile", "created.xml");
		file.putConfInEmapiPassedConfigNameValueMap("ServerURL", "http://h:3");
		file.putConfInEmapiPassedConfigNameValueMap("Unsupported", "x");
		file.createCommunicationFile();

		Map<String, String> vars = new CommonAPIXMLImpl(dir.getPath(), "created").getScopeVars("JavaClientsDefault");
		assertEquals("http://h:3", vars.get("ServerURL"));
		assertFalse(vars.containsKey("Unsupported"));
		// ConfigDir travels in the same caller map as real attributes, yet it must not reach the
		// written scope.
		assertFalse(vars.containsKey("ConfigDir"));
	}
}
