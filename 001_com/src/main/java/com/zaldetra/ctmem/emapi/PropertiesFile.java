package com.zaldetra.ctmem.emapi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The EM/API properties file edited by AdminGUIFrame: the same file that
 * EMXMLInvokerConfig("") reads: ctmemapi.properties in EMAPI_DIR.
 * Saving writes back every key that was loaded, not only the edited ones.
 */
public class PropertiesFile
{
	private static final String XMLDATAPATH_KEY = "com.zaldetra.ctmem.emapi.XMLDATAPATH";

	private final Properties _properties = new Properties();

	private String getFileName()
	{
		return EMXMLInvokerConfig.getEmapiDirPrefix() + EMXMLInvokerConfig.PROPS_FILENAME;
	}

	/**
	 * @throws FileNotFoundException when the file does not exist
	 */
	public void loadProperties() throws IOException
	{
		try (InputStream in = new FileInputStream(getFileName())) {
			_properties.load(in);
		}
	}

	public void saveProperties() throws IOException
	{
		try (OutputStream out = new FileOutputStream(getFileName())) {
			_properties.store(out, "EM/API properties");
		}
	}

	public String getGSRHost()
	{
		return _properties.getProperty(GSRComponent.HOSTNAME_KEY, "");
	}

	public void setGSRHost(String host)
	{
		_properties.setProperty(GSRComponent.HOSTNAME_KEY, host);
	}

	public String getXMLDataPath()
	{
		return _properties.getProperty(XMLDATAPATH_KEY, "");
	}

	public void setXMLDataPath(String path)
	{
		_properties.setProperty(XMLDATAPATH_KEY, path);
	}
}
