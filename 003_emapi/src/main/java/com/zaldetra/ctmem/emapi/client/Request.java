package com.zaldetra.ctmem.emapi.client;

/**
 * Abstract class to represent a request from the
 * client
 */
public abstract class Request {

	/**
	 * abstract action function. this function
	 * is invoked by the RequestAgent processing the request
	 */
	abstract void doAction();

	/**
	 * Default false: the agent keeps looping after this request.
	 */
	boolean doQuit() {
		return false;
	}
}
