package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

/**
 * Holds all request that made by the client and keep
 * data from last request
 */
public class RequestManager extends Observable {

	/**
	 * map of tag name and tag value, e.g.
	 * $USER_TOKEN$ in the request with some value 
	 */
	private Map<String, String> tagTransMap = new TreeMap<String, String>();
	
	/**
	 * The list of request that should be done
	 * this is list of request object
	 * @see Request
	 */
	private List<Request> workList = new LinkedList<Request>();
	
	/**
	 * Number of request agents
	 */
	private static int nRequestAgents = 3;

	/**
	 * Defaults before any response arrives. Values are "0" for both tokens and "control_m" for the
	 * data center.
	 */
	public RequestManager() {
		tagTransMap.put("$USER_TOKEN$", "0");
		tagTransMap.put("$RESPONSE_TOKEN$", "0");
		tagTransMap.put("$DATA_CENTER$", "control_m");
	}

	/**
	 * get values of tag name and tag value, e.g.
	 * $USER_TOKEN$ in the request with some value 
	 * @return all tag values
	 */
	public Collection<?> getTranslationValues() {
		// TreeMap values come in key order: $DATA_CENTER$, $RESPONSE_TOKEN$, $USER_TOKEN$. With
		// the defaults, that is "control_m", "0", "0". The collection is a live view of the map.
		return tagTransMap.values();
	}

	/**
	 * get tag translation value
	 * @param key The key of the tag, e.g. $USER_TOKEN$
	 * @return The value of the key (user token)
	 */
	String getTranslationValue(String key) {
		return tagTransMap.get(key);
	}

	/**
	 * Set tag translation value
	 * @param key The key of the tag, e.g. $USER_TOKEN$
	 * @param value The value of the tag
	 * @return The previous value of the key, or null
	 */
	Object setTranslationValue(String key, String value) {
		// Returns the old value, or null if the key was new.
		return tagTransMap.put(key, value);
	}
	
	/**
	 * Push a request to the request list to handle
	 * @param r The request that need to handle
	 */
	void pushRequest(Request r) {
		synchronized (workList) {
			// Appends at the end. popRequest takes from the same end, so the list acts as a stack.
			workList.add(r);
			workList.notifyAll();
		}
	}

	/**
	 * Wait until the request list holds a request
	 * @throws InterruptedException The waiting thread was interrupted
	 */
	void waitForRequest() throws InterruptedException {
		synchronized (workList) {
			while (workList.isEmpty())
				workList.wait();
		}
	}
	
	/**
	 * Remove the last request from the request list
	 * @return The request that need to handle, or null if the list is empty
	 */
	Request popRequest() {
		Request req = null;
		
		// The unlocked check only skips locking when empty. It is repeated under the lock so two
		// agents cannot remove the same last element.
		if (!workList.isEmpty()) {
			synchronized (workList) {
				if (!workList.isEmpty())
					req = workList.remove(workList.size()-1); // remove last request
			}
		}
		// Returns null at once when empty, without waiting.
		return req;
	}

	/**
	 * Create the invoker that perform the request against the engine
	 * @return The correct invoker from EM/API library to this request
	 */
	public EMXMLInvoker getXMLInvoker() {
		// Every call builds a new native invoker, whatever type the GUI has selected.
		return EMInvokerFactory.createEMInvoker(EMInvokerFactory.NATIVE_INVOKER);
	}
}
