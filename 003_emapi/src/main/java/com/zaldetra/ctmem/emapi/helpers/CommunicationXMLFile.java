/*
 * Collects the EM/API client settings in one name-to-value map, then either merges them with the
 * JavaClientsDefault scope of an XML file or writes them into that scope. The constructor puts the
 * ConfigDir and ConfigFile defaults and callers add their own values. getUpdatedConfigurations
 * then reads the file if it exists and fills in SSL defaults last, so a caller's value beats the
 * file and the file beats the defaults. createCommunicationFile writes the map back, keeping only
 * attributes the shared static client configuration supports.
 */
package com.zaldetra.ctmem.emapi.helpers;

import com.zaldetra.ctmem.infra.configapi.CommonAPIXMLImpl;
import com.zaldetra.ctmem.thriftclient.EMThriftClientConf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//
// CommunicationXMLFile
//
// Holds the EM/API client configuration: defaults, values put by the caller and values
// read from the JavaClientsDefault scope of the communication .xml file

public class CommunicationXMLFile {

	/**
	 * getUpdatedConfigurations and getEmapiConfigNameValueMap both return this same object, so a
	 * change made through either result affects later reads and writes.
	 */
	protected HashMap<String, String> emapiConfigNameValueMap = new HashMap<String, String>();

	protected static EMThriftClientConf clientConf = new EMThriftClientConf();
	public static final String communicationFileName = "communication";
	public static final String XML = ".xml";

	public CommunicationXMLFile()
	{
		setEmapiConfigDefaults();
		clientConf.init();
	}

	private void setEmapiConfigDefaults()
    {
        //default
        emapiConfigNameValueMap.put("ConfigDir", "./");
        emapiConfigNameValueMap.put("ConfigFile", communicationFileName);
    }

	/**
	 * Fills only keys still absent, so it must run after readFile to keep values from the file; a
	 * key already present is left alone, even if its value is null.
	 */
	private void setSSLConfiguration()
	{
		//set SSL defaults for values not given
        if (!emapiConfigNameValueMap.containsKey("SSL")) {
            emapiConfigNameValueMap.put("SSL", "false");
        }
        if (!emapiConfigNameValueMap.containsKey("SSLCertDir")) {
            emapiConfigNameValueMap.put("SSLCertDir", "./keystore");
        }
        if (!emapiConfigNameValueMap.containsKey("SSLClientKeystoreFile")) {
            emapiConfigNameValueMap.put("SSLClientKeystoreFile", "emapi_keystore.jks");
        }
        if (!emapiConfigNameValueMap.containsKey("SSLClientKeystoreType")) {
            emapiConfigNameValueMap.put("SSLClientKeystoreType", "JKS");
        }
        if (!emapiConfigNameValueMap.containsKey("SSLClientPassPhraseEncryp")) {
            emapiConfigNameValueMap.put("SSLClientPassPhraseEncryp", "false");
        }
        if (!emapiConfigNameValueMap.containsKey("SSLClientPassPhraseFile")) {
            emapiConfigNameValueMap.put("SSLClientPassPhraseFile", "emapi_keystore.ini");
        }
	}

	public HashMap<String, String> getUpdatedConfigurations() throws Exception {
        String fileName = emapiConfigNameValueMap.get("ConfigDir");
        String configFile = emapiConfigNameValueMap.get("ConfigFile");
        // ConfigDir and ConfigFile must be non-null, or endsWith throws NullPointerException.
        // Example with separator '/': "/opt/emapi" and "communication" give
        // "/opt/emapi/communication.xml", and "./" gives "./communication.xml".
        fileName = fileName + (fileName.endsWith(File.separator) ? "" : File.separator) + configFile + (configFile.endsWith(XML) ? "" : XML);

        File f = new File(fileName);
        // A missing file is not an error; the map then holds only caller values and defaults.
        if(f.exists()) {
            readFile();
        }

        setSSLConfiguration();

        return emapiConfigNameValueMap;
	}
	public void createCommunicationFile() throws IOException
    {
		String dir = emapiConfigNameValueMap.get("ConfigDir");

		String fileNameWithoutExt = emapiConfigNameValueMap.get("ConfigFile");
		// CommonAPIXMLImpl takes the base name, so a trailing ".xml" is stripped:
		// "communication.xml" becomes "communication".
		if (null != fileNameWithoutExt && fileNameWithoutExt.endsWith(XML)) {
			fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.length() - XML.length());
		}
		CommonAPIXMLImpl pConfig = new CommonAPIXMLImpl(dir, fileNameWithoutExt);

		// only attributes supported by the client configuration are written
		Set<String> supportedAttributes = clientConf.get_supportedAttributes();

		String defScope = "JavaClientsDefault";
		for (Map.Entry<String, String> entry : emapiConfigNameValueMap.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();

			// ConfigDir and ConfigFile only locate the file and are not written into it; other
			// keys the client configuration does not support are dropped silently.
			if (!key.equals("ConfigDir") && !key.equals("ConfigFile")) {
				if (supportedAttributes.contains(key))
					pConfig.setVar(defScope, key, val);
			}
		}

		pConfig.save(fileNameWithoutExt);
	}

	private void readFile() throws Exception {
		String fileNameWithoutExt = emapiConfigNameValueMap.get("ConfigFile");
		if (null != fileNameWithoutExt && fileNameWithoutExt.endsWith(XML)) {
			fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.length() - XML.length());
		}

		CommonAPIXMLImpl pConfig = new CommonAPIXMLImpl(emapiConfigNameValueMap.get("ConfigDir"), fileNameWithoutExt);
		// A null scope list is raised as an exception, which getUpdatedConfigurations passes on to
		// its caller.
		if (pConfig.getScopes() != null) {
			// It is assumed that the communication.xml file contains a scope with the name 'JavaClientsDefault',
			// which contains all relevant client properties
			String defScope = "JavaClientsDefault";
			Map<String, String> mapVarsJava = pConfig.getScopeVars(defScope);
			// The constructor already put ConfigDir and ConfigFile, so those keys in the file
			// never replace them.
			for (Map.Entry<String, String> entry : mapVarsJava.entrySet()) {
				// values already in the map take precedence over the file
				if (!emapiConfigNameValueMap.containsKey(entry.getKey()))
					emapiConfigNameValueMap.put(entry.getKey(), entry.getValue());
			}
		}
		else
			throw new Exception("Failed to read JavaClientsDefault scope from file '" + fileNameWithoutExt + XML + "'");
	}

	//-------------------------------------------------------
	//				getters, setters

	public void putConfInEmapiPassedConfigNameValueMap(String name, String value)
	{
		emapiConfigNameValueMap.put(name, value);
	}

	public HashMap<String, String> getEmapiConfigNameValueMap()
	{
		return emapiConfigNameValueMap;
	}

	public static EMThriftClientConf getClientConf() {return clientConf;}
}
