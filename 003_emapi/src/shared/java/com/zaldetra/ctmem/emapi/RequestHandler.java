/*
 * A SAX handler that stops parsing at the first element whose qualified name ends with
 * "request_register", throwing RequestIdentifiedException with "register".
 */
package com.zaldetra.ctmem.emapi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RequestHandler extends DefaultHandler {

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ( qName.endsWith("request_register") ) { 
			throw new RequestIdentifiedException("register");
		} 
	}
	
	
}
