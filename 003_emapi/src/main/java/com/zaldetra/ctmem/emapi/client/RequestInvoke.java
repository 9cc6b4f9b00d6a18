package com.zaldetra.ctmem.emapi.client;

import com.zaldetra.ctmem.emapi.EMXMLInvoker;
import com.zaldetra.ctmem.emapi.InvokeException;

/**
 * Keep track of request invoke
 */
public class RequestInvoke extends Request {

	/**
	 * Invoker used to send the request to the engine
	 * @see EMXMLInvoker
	 */
	EMXMLInvoker invoker;
	
	/**
	 * The data which hold information for the
	 * particular request such as descrtion request itself
	 * @see RequestData
	 */
	RequestData requestData;
	
	/**
	 * The response of this request
	 */
	String response;
	
	/**
	 * Constructor for the RequestInvoke
	 * @param invoker The invoker used to send the request to the engine
	 * @param requestData The data which hold information for the
	 * particular request such as descrtion request itself
	 */
	public RequestInvoke(EMXMLInvoker invoker, RequestData requestData) {
		// invoker may be null. doAction then sends nothing.
		this.invoker = invoker;
		this.requestData = requestData;
	}
	
	/**
	 * Action performs for this type of request. 
	 * Handle invoke exceptions and set the response 
	 * of the request
	 * @see InvokeException
	 */
	void doAction() {
		// With a null invoker, response keeps its previous value, which is null until a request
		// succeeds.
		try {
			if (invoker != null) {
				response = invoker.invoke(requestData.getRequest());
			}
		} catch (InvokeException e) {
			response = e.toString();
		}
	}

	/**
	 * Get the data which hold information for the
	 * particular request such as descrtion request itself
	 * @see RequestData
	 * @return this request data
	 */
	public RequestData getRequestData() {
		return requestData;
	}

	/**
	 * Set the data which hold information for the
	 * particular request such as descrtion request itself
	 * @see RequestData
	 * @param requestData Request data for this request
	 */
	public void setRequestData(RequestData requestData) {
		this.requestData = requestData;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		// Null until doAction has stored a reply or exception text.
		return response;
	}

	
}
