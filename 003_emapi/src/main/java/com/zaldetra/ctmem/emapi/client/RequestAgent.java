package com.zaldetra.ctmem.emapi.client;

/**
 * Process request stored in RequestManager
 */
public class RequestAgent implements Runnable {

	/**
	 * Request manager which hold all available requests and the engine data 
	 */
	RequestManager rm;

	/**
	 * Main call for the thread, fetch
	 * for request and process it.
	 */
	public void run() {
		// Without a manager the thread ends at once.
		if (rm == null)
			return;
		
		boolean bQuitRunning = false;
		Request req = null;
		while (!bQuitRunning) {
			// Takes the most recently pushed request first, in LIFO order.
			req = rm.popRequest(); // will pull last request from request stack
			// An empty list gives null: wait for the next request; an interrupt ends the agent.
			if (req == null) {
				try {
					rm.waitForRequest();
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			// perform the request's action
			req.doAction();
			// The loop ends only after a request whose doQuit is true, such as RequestQuit.
			bQuitRunning = req.doQuit();
		}
	}

	/**
	 * Constructor for RequestAgent
	 * @param rm The request manager which hold all available requests 
	 * and the engine data 
	 */
	public RequestAgent(RequestManager rm) {
		this.rm = rm;
	}
}
