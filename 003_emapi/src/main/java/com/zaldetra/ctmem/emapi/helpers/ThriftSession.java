/*
 * Opens a Thrift session to the EM server and exposes its XML invoker client. The constructor
 * silences the thriftclient logger unless debug is set, sets the EM home globally and builds the
 * session from the configuration list. It then stamps fixed client identity values and fetches the
 * invoker. register then logs in, and done ends the session.
 */
package com.zaldetra.ctmem.emapi.helpers;

import com.zaldetra.ctmem.infra.EmGlobs;
import com.zaldetra.ctmem.thrift.XMLInvoker;
import com.zaldetra.ctmem.thriftclient.EMThriftSession;

import java.util.List;
import java.util.logging.Logger;

import org.apache.thrift.transport.TTransportException;

public class ThriftSession {

	private EMThriftSession _thriftSession = null;
	private XMLInvoker.Client _invoker = null;

	public XMLInvoker.Client getInvoker() {
        return _invoker;
    }

    public ThriftSession(List<String> configuration, String emapiDir, boolean debug) throws TTransportException {

	    // The thriftclient logger tree then stops passing records to parent handlers, which keeps
	    // them off the console.
	    if(!debug)
        {
            avoidPrintingExternalLoggersToConsole();
        }

        //set the EM home directory
	    EmGlobs.setEmHome(emapiDir);

		_thriftSession = new EMThriftSession(configuration);

		_thriftSession.set_clientTypeStr("API CLIENT");
		_thriftSession.set_clientHostname("API CLIENT HOSTNAME");
		_thriftSession.set_clientSystemUser("");
		_thriftSession.set_clientVersion("API CLIENT VERSION");

		// create the XML invoker client
		_invoker = _thriftSession.getThriftClientFactory().getXMLInvokerClient();
	}

    protected void avoidPrintingExternalLoggersToConsole() {
        Logger currentLogger = Logger.getLogger("com.zaldetra.ctmem.thriftclient");
        currentLogger.setUseParentHandlers(false);
    }

    /**
	 * Ends the thrift session.
	 */
	public void done() {
		_thriftSession.done();
	}

	public String buildPassword(String ClearTextPassword) throws Exception {
	    return _thriftSession.BuildPasswordString(ClearTextPassword);
    }

    public String register(String userName, String userPasswd) {
        boolean activated = _thriftSession.activate(userName, userPasswd);
        // Returns the session token when activation succeeds and null otherwise, so callers must
        // check for null.
        if (activated) {
            return _thriftSession.get_sessionToken();
        }
        else {
            return null;
        }
    }
}
