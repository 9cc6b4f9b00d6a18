/*
 * A SAXException that carries the identified request name as both its message and its getRequest
 * value, letting a handler end parsing early.
 */
package com.zaldetra.ctmem.emapi;

import org.xml.sax.SAXException;

public class RequestIdentifiedException extends SAXException {

	private static final long serialVersionUID = 1L;
	private String request;
	
	public RequestIdentifiedException(String request) {
		super(request);
		this.request = request;
	}
	
	public String getRequest() {
		return request;
	}

}
