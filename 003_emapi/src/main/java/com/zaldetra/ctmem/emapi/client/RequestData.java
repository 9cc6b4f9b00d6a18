package com.zaldetra.ctmem.emapi.client;

/**
 * Holds information about request that send from
 * client to the engine
 */
public class RequestData {
	/**
	 * Contains description of the request that will
	 * notify the user what this request is doing
	 */
	private String description;
	
	/**
	 * Contain the request, that is a standard
	 * xml request of EM/API commands
	 */
	private String request;
	
	/**
	 * Request and description both stay null.
	 */
	public RequestData() {
		
	}

	/**
	 * Description stays null with this constructor.
	 */
	public RequestData(String request) {
		this.request = request;
	}
	
	public RequestData(String request, String description) {
		this.request = request;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the request XML sent by RequestInvoke.doAction.
	 */
	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
