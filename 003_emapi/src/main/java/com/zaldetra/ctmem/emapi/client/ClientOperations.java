/*
 * Holds the EMXMLInvoker given to its constructor, or null when built with the no-argument
 * constructor.
 */
package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;

public class ClientOperations {
	
	public ClientOperations() {
		invoker = null;
	}
	
	public ClientOperations(EMXMLInvoker invoker) {
		this.invoker = invoker;
	}

	private EMXMLInvoker invoker = null;
	private final static String USER_TOKEN_TAG = "$USER_TOKEN$";
}
