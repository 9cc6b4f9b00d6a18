/*
 * Stand-in for the EM server's GSR component (see README, "Stand-ins"): this is not the EM server.
 * It runs JacORB's NameServer on a loopback port and binds an XMLInvoker servant under the name
 * that new GSRComponent(host).getNameComponent() builds, creating the naming contexts on the way.
 * The servant answers through StandInAnswers. It is also the naming service that the Naming
 * Viewer browses.
 *
 * Usage: GSRStandIn [port (default 12809)] [GSR host name (default localhost)]
 */
package com.zaldetra.ctmem.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import com.zaldetra.ctmem.emapi.GSRComponent;
import com.zaldetra.ctmem.emapi.InvokeException;

import DALDANEX.XMLInvokerOperations;
import DALDANEX.XMLInvokerPOATie;

public class GSRStandIn implements XMLInvokerOperations
{
	public static final int DEFAULT_PORT = 12809;
	public static final String LOOPBACK = "127.0.0.1";

	private final StandInAnswers answers = new StandInAnswers();

	public String invoke(String strXMLRequest)
	{
		return answers.answer(strXMLRequest);
	}

	public void GetPwdPolicy(IntHolder Policy, StringHolder session_id, StringHolder challange)
	{
		String[] session = answers.newPasswordSession();
		Policy.value = StandInAnswers.PASSWORD_POLICY;
		session_id.value = session[0];
		challange.value = session[1];
	}

	/**
	 * The corbaloc of the naming service that startNameService(port) runs.
	 */
	public static String nameServiceCorbaloc(int port)
	{
		return "corbaloc:iiop:1.2@" + LOOPBACK + ":" + port + "/NameService";
	}

	/**
	 * Starts JacORB's NameServer on the loopback port, in a daemon thread. Its state goes to a new
	 * temporary folder, so every start begins with an empty naming service.
	 */
	public static void startNameService(int port) throws IOException
	{
		String dbDir = Files.createTempDirectory("gsr-standin-ns").toString();
		final String[] nsArgs = { "-DOAPort=" + port, "-DOAIAddr=" + LOOPBACK, "-Djacorb.naming.db_dir=" + dbDir };
		Thread ns = new Thread(new Runnable() {
			public void run() {
				org.jacorb.naming.NameServer.main(nsArgs);
			}
		}, "NameServer");
		ns.setDaemon(true);
		ns.start();
	}

	/**
	 * Serves the servant from a new ORB and binds it for the GSR host in the naming service that
	 * runs on the port, waiting for the naming service to come up.
	 * @return the ORB that serves the servant
	 */
	public static ORB bindInvoker(int port, String host, XMLInvokerOperations servant) throws Exception, InvokeException
	{
		Properties props = new Properties();
		props.setProperty("OAIAddr", LOOPBACK);
		final ORB orb = ORB.init(new String[0], props);
		POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		rootPOA.the_POAManager().activate();
		org.omg.CORBA.Object invoker = rootPOA.servant_to_reference(new XMLInvokerPOATie(servant));

		for (int i = 0; ; i++) {
			try {
				NamingContext root = NamingContextHelper.narrow(orb.string_to_object(nameServiceCorbaloc(port)));
				bind(root, new GSRComponent(host).getNameComponent(), invoker);
				break;
			}
			catch (org.omg.CORBA.SystemException e) {
				if (i == 20)
					throw e;
				Thread.sleep(100);
			}
		}

		Thread serve = new Thread(new Runnable() {
			public void run() {
				orb.run();
			}
		}, "GSR stand-in");
		serve.setDaemon(true);
		serve.start();
		return orb;
	}

	/**
	 * Binds the object under the name, creating the contexts of the name on the way.
	 */
	static void bind(NamingContext context, NameComponent[] name, org.omg.CORBA.Object obj) throws Exception
	{
		for (int i = 0; i < name.length - 1; i++) {
			NameComponent[] part = { name[i] };
			try {
				context = NamingContextHelper.narrow(context.resolve(part));
			}
			catch (NotFound e) {
				context = context.bind_new_context(part);
			}
		}
		NameComponent[] last = { name[name.length - 1] };
		try {
			context.bind(last, obj);
		}
		catch (AlreadyBound e) {
			context.rebind(last, obj);
		}
	}

	public static void main(String[] args) throws Throwable
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String host = args.length > 1 ? args[1] : "localhost";
		startNameService(port);
		bindInvoker(port, host, new GSRStandIn());
		System.out.println("GSR stand-in: naming service " + nameServiceCorbaloc(port) + ", XMLInvoker bound for GSR host " + host);
		Thread.currentThread().join();
	}
}
