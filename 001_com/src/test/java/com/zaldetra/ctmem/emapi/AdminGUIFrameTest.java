/*
 * Checks the admin window and PropertiesFile against one ctmemapi.properties, written before each
 * test with the GSR host, the XML data path and an NSRef key that neither of them edits. The frame
 * must show the first two values. A load, edit and save must change those two and keep NSRef, and
 * EMXMLInvokerConfig("") must then read the saved host, so both classes use the same file.
 */
package com.zaldetra.ctmem.emapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * AdminGUIFrame and PropertiesFile on EMAPI_DIR's ctmemapi.properties (EMAPI_DIR is set by the
 * build to a folder under target).
 */
public class AdminGUIFrameTest
{
	File file;

	@Before
	public void writeProperties() throws Exception
	{
		File dir = new File(System.getenv("EMAPI_DIR"));
		// mkdirs creates the folder on the first run; when it already exists, nothing happens.
		dir.mkdirs();
		file = new File(dir, EMXMLInvokerConfig.PROPS_FILENAME);
		Properties props = new Properties();
		props.setProperty(GSRComponent.HOSTNAME_KEY, "gsr1");
		props.setProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", "/data/xml");
		props.setProperty("com.zaldetra.ctmem.emapi.NSRef", "corbaloc:iiop:1.2@localhost:2809/NameService");
		// The file is rewritten before every test, so the save test's gsr2 and the delete test's
		// missing file do not reach the next test.
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	@Test
	public void frameShowsTheValuesOfThePropertiesFile()
	{
		AdminGUIFrame frame = new AdminGUIFrame();
		assertEquals("gsr1", frame.jTextFieldGSR.getText());
		assertEquals("/data/xml", frame.jTextFieldXMLDataPath.getText());
		frame.dispose();
	}

	@Test
	public void savingEditedValuesKeepsTheOtherKeys() throws Exception
	{
		PropertiesFile propsFile = new PropertiesFile();
		propsFile.loadProperties();
		propsFile.setGSRHost("gsr2");
		propsFile.setXMLDataPath("/other");
		propsFile.saveProperties();

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("gsr2", saved.getProperty(GSRComponent.HOSTNAME_KEY));
		assertEquals("/other", saved.getProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH"));
		assertEquals("corbaloc:iiop:1.2@localhost:2809/NameService", saved.getProperty("com.zaldetra.ctmem.emapi.NSRef"));
		assertEquals("gsr2", new EMXMLInvokerConfig("").getProperties().getProperty(GSRComponent.HOSTNAME_KEY));
	}

	@Test(expected = FileNotFoundException.class)
	public void loadingAMissingFileThrowsFileNotFound() throws Exception
	{
		file.delete();
		new PropertiesFile().loadProperties();
	}
}
