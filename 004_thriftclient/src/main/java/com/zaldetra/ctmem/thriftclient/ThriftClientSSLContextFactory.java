/*
 * Builds TLS SSLContexts for the Thrift clients. init stores the keystore path, type and
 * passphrase in static fields, and getInstanceOfEMClient loads that keystore to use as both key
 * store and trust store, so init must run first. getInstanceOfTrustAll returns a context whose
 * trust manager accepts any certificate chain, and getInstanceOfTrustVerifier accepts every
 * hostname.
 */
package com.zaldetra.ctmem.thriftclient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL contexts of the Thrift clients: one that trusts every certificate, and one whose key and
 * trust material come from the client keystore given to init.
 */
public class ThriftClientSSLContextFactory {
	/**
	 * Process-wide: the last init call applies to every later getInstanceOfEMClient call.
	 */
	private static String _keystoreFullPathName = null;
	private static String _keystoreType = null;
	private static String _keystorePassphrase = null;

	public static void init(String keystoreFullPathName, String keystoreType, String keystorePassphrase) {
		_keystoreFullPathName = keystoreFullPathName;
		_keystoreType = keystoreType;
		_keystorePassphrase = keystorePassphrase;
	}

	public static SSLContext getInstanceOfTrustAll() throws KeyManagementException, NoSuchAlgorithmException {
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustAll }, null);
		return context;
	}

	public static HostnameVerifier getInstanceOfTrustVerifier() {
		return (hostname, session) -> true;
	}

	public static SSLContext getInstanceOfEMClient() throws KeyManagementException, NoSuchAlgorithmException {
		try (InputStream in = new FileInputStream(_keystoreFullPathName)) {
			// A null passphrase is passed on as null to both load and the key manager factory.
			char[] passphrase = _keystorePassphrase == null ? null : _keystorePassphrase.toCharArray();
			KeyStore keystore = KeyStore.getInstance(_keystoreType);
			keystore.load(in, passphrase);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keystore, passphrase);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same keystore serves as the trust store, so the server's certificate has to
			// chain to an entry in the client keystore.
			tmf.init(keystore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context;
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// Rethrown unchanged, so the declared exception types reach the caller as they are.
			throw e;
		} catch (Exception e) {
			// Any other failure is wrapped with the path: a missing file, a wrong passphrase, an
			// unknown type, or a null path when init never ran.
			throw new KeyManagementException("cannot use client keystore " + _keystoreFullPathName + ": " + e.getMessage(), e);
		}
	}
}
