package com.zaldetra.ctmem.thriftclient;

import java.util.HashSet;
import java.util.Set;

/**
 * The communication attributes that the Java client supports in the JavaClientsDefault scope of
 * communication.xml.
 */
public class EMThriftClientConf {
	private final Set<String> _supportedAttributes = new HashSet<String>();

	public void init() {
		_supportedAttributes.add("ServerURL");
		_supportedAttributes.add("SSL");
		_supportedAttributes.add("SSLCertDir");
		_supportedAttributes.add("SSLClientKeystoreFile");
		_supportedAttributes.add("SSLClientKeystoreType");
		_supportedAttributes.add("SSLClientPassPhraseEncryp");
		_supportedAttributes.add("SSLClientPassPhraseFile");
	}

	public Set<String> get_supportedAttributes() {
		return _supportedAttributes;
	}
}
