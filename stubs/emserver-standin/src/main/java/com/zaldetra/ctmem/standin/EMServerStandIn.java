/*
 * Stand-in for the EM server (see README, "Stand-ins"): this is not the EM server. It serves the
 * Thrift XMLInvoker service over HTTP at /XMLInvoker (HTTPS when given a keystore) with the JDK's
 * HTTP server and libthrift's processor, and answers through StandInAnswers.
 *
 * Usage: EMServerStandIn [port (default 18080)] [keystore file] [keystore password]
 */
package com.zaldetra.ctmem.standin;

import com.zaldetra.ctmem.thrift.GetPwdPolicyResponse;
import com.zaldetra.ctmem.thrift.XMLInvoker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EMServerStandIn implements XMLInvoker.Iface
{
	public static final int DEFAULT_PORT = 18080;

	private final StandInAnswers answers = new StandInAnswers();

	public String IDL_Invoke(String xmlRequest)
	{
		return answers.answer(xmlRequest);
	}

	public GetPwdPolicyResponse IDL_GetPwdPolicy()
	{
		String[] session = answers.newPasswordSession();
		return new GetPwdPolicyResponse(StandInAnswers.PASSWORD_POLICY, session[0], session[1]);
	}

	/**
	 * Starts serving the handler on the loopback port, over HTTPS when a keystore is given.
	 */
	public static HttpServer start(int port, XMLInvoker.Iface handler, String keystore, String password) throws Exception
	{
		InetSocketAddress address = new InetSocketAddress("localhost", port);
		HttpServer server;
		if (keystore == null) {
			server = HttpServer.create(address, 0);
		}
		else {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			server = https;
		}
		TProcessor processor = new XMLInvoker.Processor<XMLInvoker.Iface>(handler);
		server.createContext("/XMLInvoker", exchange -> serve(processor, exchange));
		server.start();
		return server;
	}

	private static void serve(TProcessor processor, HttpExchange exchange)
	{
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			TIOStreamTransport transport = new TIOStreamTransport(in, reply);
			processor.process(new TBinaryProtocol(transport), new TBinaryProtocol(transport));
			exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
			exchange.sendResponseHeaders(200, reply.size());
			try (OutputStream out = exchange.getResponseBody()) {
				reply.writeTo(out);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			}
			catch (Exception ignored) {
			}
		}
		finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String keystore = args.length > 1 ? args[1] : null;
		String password = args.length > 2 ? args[2] : "";
		start(port, new EMServerStandIn(), keystore, password);
		System.out.println("EM server stand-in: " + (keystore == null ? "http" : "https") + "://localhost:" + port + "/XMLInvoker");
	}
}
