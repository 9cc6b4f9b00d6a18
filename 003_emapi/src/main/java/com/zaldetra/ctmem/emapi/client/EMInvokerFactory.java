package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMBasicXMLInvoker;
import com.zaldetra.ctmem.emapi.EMXMLInvoker;

/**
 * Factory for EMXMLInvoker.
 * @see com.zaldetra.ctmem.emapi.EMBasicXMLInvoker
 */
public class EMInvokerFactory {
	
	public final static String NATIVE_INVOKER = "EMXMLInvoker";
	public final static String BASIC_INVOKER = "EMBasicXMLInvoker";

	/**
	 * Create a em invoker based on invoker type
	 * @param type The invoker type
	 * @return invoker instance, or null for an unknown type
	 */
	public static EMXMLInvoker createEMInvoker(String type) {
		// type must be non-null, since equals is called on it.
		if (type.equals(NATIVE_INVOKER)) {
			return new EMXMLInvoker();
		}
		if (type.equals(BASIC_INVOKER)) {
			EMBasicXMLInvoker inv = new EMBasicXMLInvoker();
			// 500000 ms, that is 500 seconds, set only for the basic invoker.
			inv.setPollRequestTimeoutMilli(500000L);
			return inv;
		}

		return null;
	}
}
