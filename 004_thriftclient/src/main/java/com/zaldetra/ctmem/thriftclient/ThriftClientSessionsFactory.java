/*
 * Builds Apache HttpClient instances for the Thrift clients, each drawing connections from one of
 * three static pooled connection managers chosen by two static SSL flags. A default pool uses the
 * library's standard socket factories, and a pool built on the trust-all SSL context is created
 * when the class loads. A third pool, built on the EM client context, is created on first need.
 * Timeouts and flags are static and read at each createHttpClient call, so they must be set before
 * creating the client they should affect. initSSL only forwards keystore details to
 * ThriftClientSSLContextFactory.
 */
package com.zaldetra.ctmem.thriftclient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class ThriftClientSessionsFactory {
	private final static Logger _logger = Logger
			.getLogger(ThriftClientSessionsFactory.class.getName());

	/**
	 * Must stay declared above INSTANCE. The constructor that sets this pool's limits runs while
	 * INSTANCE is initialized and would otherwise see null.
	 */
	private static PoolingHttpClientConnectionManager _pcm = new PoolingHttpClientConnectionManager();

	@SuppressWarnings("deprecation")
	private static PoolingHttpClientConnectionManager generateNoCertNoHostverificationManager() {
		SSLConnectionSocketFactory sslsf = null;
		try {
			// Pairs the getInstanceOfTrustAll context with the getInstanceOfTrustVerifier hostname
			// verifier; createHttpClient uses this pool whenever certificate checking is off.
			sslsf = new SSLConnectionSocketFactory(
					ThriftClientSSLContextFactory.getInstanceOfTrustAll(),
					ThriftClientSSLContextFactory.getInstanceOfTrustVerifier());
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			// On failure the caller still gets a usable pool, but a plain one that keeps the
			// library's own limits rather than 100 per route and 200 in total.
			e.printStackTrace();
			_logger.severe("fail to generateNoCertNoHostverificationManager!!!");
			// fall back to the default manager
			return new PoolingHttpClientConnectionManager();
		}
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory> create().register("https", sslsf)
				.register("http", new PlainConnectionSocketFactory()).build();

		PoolingHttpClientConnectionManager ret = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);
		// At most 100 pooled connections to one route and 200 across all routes, matching the
		// default pool.
		ret.setDefaultMaxPerRoute(100);
		ret.setMaxTotal(200);
		return ret;
	}

	/**
	 * Built eagerly during class initialization. It depends on _logger being declared above,
	 * because the failure path logs through it.
	 */
	private final static PoolingHttpClientConnectionManager _pcmNoCertVerifyNoHostVerify = generateNoCertNoHostverificationManager();

	@SuppressWarnings("deprecation")
	private static PoolingHttpClientConnectionManager generateNoHostverificationManager() {
		SSLConnectionSocketFactory sslsf = null;
		try {
			// Uses the getInstanceOfEMClient context instead of the trust-all one and keeps the
			// same hostname verifier; otherwise it mirrors the method above.
			sslsf = new SSLConnectionSocketFactory(
					ThriftClientSSLContextFactory.getInstanceOfEMClient(),
					ThriftClientSSLContextFactory.getInstanceOfTrustVerifier());
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			_logger.severe("fail to generateNoCertNoHostverificationManager!!!");
			// fall back to the default manager
			return new PoolingHttpClientConnectionManager();
		}
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory> create().register("https", sslsf)
				.register("http", new PlainConnectionSocketFactory()).build();

		PoolingHttpClientConnectionManager ret = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);
		ret.setDefaultMaxPerRoute(100);
		ret.setMaxTotal(200);
		return ret;
	}

	/**
	 * Stays null until the first createHttpClient call with certificate checks on and host checks
	 * off; after that it is cached and reused.
	 */
	private static PoolingHttpClientConnectionManager _pcmNoHostVerify = null;

	private static final ThriftClientSessionsFactory INSTANCE = new ThriftClientSessionsFactory();

	/**
	 * Milliseconds, as passed to RequestConfig: 900000 gives a 15-minute socket read limit, and
	 * 120000 below gives 2 minutes for connecting.
	 */
	protected static int _clientTimeout = 900000;
	protected static int _clientConnectionTimeout = 120000;
	protected static boolean _bSSLVerifyHost = true;
	protected static boolean _bSSLVerifyCert = true;

	private ThriftClientSessionsFactory() {
		_pcm.setDefaultMaxPerRoute(100);
		_pcm.setMaxTotal(200);
	}

	public static ThriftClientSessionsFactory getInstance() {
		return INSTANCE;
	}

	public static void initSSL(String keystoreFullPathName,
			String keystoreType, String keystorePassphrase) {
		ThriftClientSSLContextFactory.init(keystoreFullPathName, keystoreType,
				keystorePassphrase);
	}

	public static CloseableHttpClient createHttpClient(int connectionTimeout,
			int readTimeout) {
		// connectionTimeout bounds both the wait for a pooled connection and the TCP connect,
		// while readTimeout bounds each wait for data.
		RequestConfig rc = RequestConfig.custom()
				.setConnectionRequestTimeout(connectionTimeout)
				.setSocketTimeout(readTimeout)
				.setConnectTimeout(connectionTimeout).setRedirectsEnabled(true)
				.setMaxRedirects(10).build();

		HttpClientBuilder bdr = HttpClientBuilder.create();

		PoolingHttpClientConnectionManager poolConManagerToUse = _pcm;
		// The certificate flag wins: with _bSSLVerifyCert false the trust-all pool is used even if
		// _bSSLVerifyHost is true. Cert on with host off selects the lazily built pool, and both
		// on keeps _pcm.
		if (!is_bSSLVerifyCert()) {
			poolConManagerToUse = _pcmNoCertVerifyNoHostVerify;
		} else {
			if (!is_bSSLVerifyHost()) {
				if (null == _pcmNoHostVerify) {
					_pcmNoHostVerify = generateNoHostverificationManager();
				}
				if (null != _pcmNoHostVerify) {
					poolConManagerToUse = _pcmNoHostVerify;
				}
			}

		}

		// Each call returns a new client object, but its connection manager is a shared static
		// pool, so clients created under the same flags share pooled connections.
		return bdr
				.setConnectionManager(poolConManagerToUse)
				.setDefaultRequestConfig(rc).build();
	}

	public static CloseableHttpClient createHttpClient() {
		return createHttpClient(getClientConnectionTimeout(),
				getClientTimeout());
	}

	public static int getClientTimeout() {
		return _clientTimeout;
	}

	public static void setClientTimeout(int clientTimeout) {
		ThriftClientSessionsFactory._clientTimeout = clientTimeout;
	}

	public static int getClientConnectionTimeout() {
		return _clientConnectionTimeout;
	}

	public static void setClientConnectionTimeout(int clientConnectionTimeout) {
		ThriftClientSessionsFactory._clientConnectionTimeout = clientConnectionTimeout;
	}

	public static boolean is_bSSLVerifyHost() {
		return _bSSLVerifyHost;
	}

	public static void set_bSSLVerifyHost(boolean bSSLVerifyHost) {
		ThriftClientSessionsFactory._bSSLVerifyHost = bSSLVerifyHost;
	}

	public static boolean is_bSSLVerifyCert() {
		return _bSSLVerifyCert;
	}

	public static void set_bSSLVerifyCert(boolean bSSLVerifyCert) {
		ThriftClientSessionsFactory._bSSLVerifyCert = bSSLVerifyCert;
	}



}
