/*
 * A client session with the EM server. The constructor parses "key=value" strings into a map and
 * applies them once. It points the factory at ServerURL and, when SSL is "true", loads the client
 * keystore settings into ThriftClientSessionsFactory. activate fetches the password policy, builds
 * the password and sends a SOAP "register" request through the XMLInvoker service, keeping the
 * returned user token. done sends "unregister" with that token. The expected order is construct,
 * activate, then done.
 */
package com.zaldetra.ctmem.thriftclient;

import com.zaldetra.ctmem.infra.EmGlobs;
import com.zaldetra.ctmem.thrift.GetPwdPolicyResponse;
import com.zaldetra.ctmem.thrift.XMLInvoker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A client session with the EM server over Thrift, built from "key=value" communication settings
 * (ServerURL, SSL, SSLCertDir, SSLClientKeystoreFile, SSLClientKeystoreType,
 * SSLClientPassPhraseFile). activate registers a user and keeps the session token; done
 * unregisters it.
 */
public class EMThriftSession {
	private final static Logger _logger = Logger.getLogger(EMThriftSession.class.getName());

	/** the digest of the password policies 1 and 2 */
	public static final String DIGEST_ALGORITHM = "SHA-512";
	public static final String NAMESPACE = "http://www.zaldetra.com/ctmem/schema918";

	private final Map<String, String> _configuration = new HashMap<String, String>();
	private final EMThriftClientFactory _factory = new EMThriftClientFactory();
	private String _sessionToken = null;
	private String _clientTypeStr;
	private String _clientHostname;
	private String _clientSystemUser;
	private String _clientVersion;

	public EMThriftSession(List<String> configuration) {
		for (String entry : configuration) {
			int eq = entry.indexOf('=');
			if (eq > 0)
				_configuration.put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		String serverURL = _configuration.get("ServerURL");
		if (serverURL != null)
			_factory.setURLPrefix(serverURL + "/");
		// The comparison ignores case; a missing SSL key or any other value skips initSSL
		// entirely.
		if ("true".equalsIgnoreCase(_configuration.get("SSL")))
			initSSL();
	}

	private void initSSL() {
		File certDir = new File(_configuration.getOrDefault("SSLCertDir", "keystore"));
		// A relative directory is resolved under the EM home: home "/opt/em" with the default
		// "keystore" gives "/opt/em/keystore".
		if (!certDir.isAbsolute())
			certDir = new File(EmGlobs.getEmHome(), certDir.getPath());
		String keystore = new File(certDir, _configuration.getOrDefault("SSLClientKeystoreFile", "emapi_keystore.jks")).getPath();
		String passphrase = null;
		File passphraseFile = new File(certDir, _configuration.getOrDefault("SSLClientPassPhraseFile", "emapi_keystore.ini"));
		try (BufferedReader reader = new BufferedReader(new FileReader(passphraseFile))) {
			String line = reader.readLine();
			// Only the first line is used, trimmed; an empty file gives "". If the read fails,
			// passphrase stays null and initSSL below still runs with null.
			passphrase = line == null ? "" : line.trim();
		} catch (IOException e) {
			_logger.log(Level.SEVERE, "cannot read the keystore pass phrase file " + passphraseFile, e);
		}
		ThriftClientSessionsFactory.initSSL(keystore, _configuration.getOrDefault("SSLClientKeystoreType", "JKS"), passphrase);
	}

	public IEMThriftClientFactory getThriftClientFactory() {
		return _factory;
	}

	/**
	 * Builds the password for a register request from the server's password policy: policy 0 gives
	 * the clear text, 1 and 2 give sessionId:digest(digest(password) + challenge).
	 */
	public String BuildPasswordString(String clearTextPassword) throws Exception {
		// The policy reply supplies the session id and challenge, so this is one XMLInvoker round
		// trip per password built, made just before register.
		GetPwdPolicyResponse policy = _factory.getXMLInvokerClient().IDL_GetPwdPolicy();
		switch (policy.getPolicy()) {
		case 0:
			return clearTextPassword;
		case 1:
		case 2:
			// The inner digest is 128 uppercase hex characters; the challenge is appended and the
			// result is digested again. Session id "S" gives "S:" followed by 128 hex characters.
			return policy.getSessionId() + ":" + digest(digest(clearTextPassword) + policy.getChallenge());
		default:
			throw new Exception("Server reported an invalid password policy " + policy.getPolicy());
		}
	}

	private static String digest(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(DIGEST_ALGORITHM).digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02X", b));
		return sb.toString();
	}

	/**
	 * Registers the user and keeps the reply's user token as the session token.
	 * @return false when the reply holds no user token or the server cannot be reached
	 */
	public boolean activate(String userName, String password) {
		try {
			// Any failure, whether network, an invalid policy or a malformed reply, ends in the
			// catch and leaves no token.
			String reply = invoke("register", element("user_name", userName) + element("password", BuildPasswordString(password)));
			// The wildcard namespace finds user_token whatever prefix the reply uses; if several
			// are present, the first one wins.
			NodeList tokens = parse(reply).getElementsByTagNameNS("*", "user_token");
			_sessionToken = tokens.getLength() > 0 ? tokens.item(0).getTextContent() : null;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "failed to activate the session of " + userName, e);
			_sessionToken = null;
		}
		return _sessionToken != null;
	}

	/**
	 * Unregisters the session token, if the session holds one.
	 */
	public void done() {
		// A session that never activated, or already finished, sends nothing, so calling done
		// twice does no harm.
		if (_sessionToken == null)
			return;
		try {
			invoke("unregister", element("user_token", _sessionToken));
		} catch (Exception e) {
			_logger.log(Level.WARNING, "failed to unregister the session", e);
		}
		// Cleared even when unregister failed, so get_sessionToken returns null afterwards.
		_sessionToken = null;
	}

	private String invoke(String request, String fields) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<ctmem:request_" + request + " xmlns:ctmem=\"" + NAMESPACE + "\">" + fields + "</ctmem:request_" + request + ">"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
		XMLInvoker.Client invoker = _factory.getXMLInvokerClient();
		return invoker.IDL_Invoke(xml);
	}

	private static org.w3c.dom.Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Needed for getElementsByTagNameNS in activate to match elements by namespace.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static String element(String name, String text) {
		// "&" is replaced first so the entities added next are not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c". A null text gives an empty element.
		String value = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<ctmem:" + name + ">" + value + "</ctmem:" + name + ">";
	}

	public String get_sessionToken() {
		return _sessionToken;
	}

	public void set_clientTypeStr(String clientTypeStr) {
		_clientTypeStr = clientTypeStr;
	}

	public void set_clientHostname(String clientHostname) {
		_clientHostname = clientHostname;
	}

	public void set_clientSystemUser(String clientSystemUser) {
		_clientSystemUser = clientSystemUser;
	}

	public void set_clientVersion(String clientVersion) {
		_clientVersion = clientVersion;
	}
}
