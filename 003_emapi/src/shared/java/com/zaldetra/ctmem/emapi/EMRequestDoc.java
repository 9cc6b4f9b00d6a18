/*
 * Wraps a SOAP request document and reads its user token from fixed positions in the tree: the
 * envelope's first child is taken as the body, the body's first child as the request, and the
 * request's first child as the token element. Callers construct it, optionally around a parsed
 * Document, and must call initParams before getUserToken returns anything but null. Each
 * structural gap raises an InvokeException with a document error code.
 */
package com.zaldetra.ctmem.emapi;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EMRequestDoc extends EMDOMDocument {
	/**
	 * Set only by initParams; null until that call succeeds.
	 */
	String _userToken;

    public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMRequestDoc";
    // --------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------
    public EMRequestDoc() {
        super();
		setDocument(null);
    }
 
    public EMRequestDoc(Document doc ) {
		super();
        setDocument(doc);
    }
	
	// --------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------
    
	final public String getUserToken() { return _userToken; }
	
	// Reads the user token from the first child of the request element in the SOAP body
	public void initParams() throws InvokeException {
		Node docElementTag, bodyTag, reqTag, tmpTag;
		
		docElementTag = _document.getDocumentElement();
		if(docElementTag == null) {
			throw new InvokeException("Request format is not valid. Verify XML for correctness and invalid characters. Cannot find tag:  Soap Envelope", EMErrorReporterDefs.ERR_DOCUMENT_REQ_TAG_MISSING_BASIC_CODE);
		}
		if (docElementTag.getNodeType() == Node.TEXT_NODE) 	{
			docElementTag=docElementTag.getNextSibling();
		}
		
		// At each level only one leading text node, typically indentation, is skipped; a comment
		// or a second text node in that position is taken as the element itself.
		bodyTag = docElementTag.getFirstChild();
		
		if (bodyTag == null || bodyTag.getNodeType() == Node.TEXT_NODE) {
			if (bodyTag == null || (bodyTag=bodyTag.getNextSibling()) == null) {
				throw new InvokeException("Request format is not valid. Verify XML for correctness and invalid characters. Cannot find tag:  Soap Envelope", EMErrorReporterDefs.ERR_DOCUMENT_REQ_TAG_MISSING_BASIC_CODE);
			}
		}
		reqTag = bodyTag.getFirstChild();
		if (reqTag != null && reqTag.getNodeType() == Node.TEXT_NODE)	{
			reqTag = reqTag.getNextSibling();
		}
		// A request element with no children cannot hold a token, so it is rejected here with the
		// same basic missing-tag code.
		if(reqTag == null || !reqTag.hasChildNodes()) {
			throw new InvokeException("Request format is not valid. Verify XML for correctness and invalid characters. Cannot find tag: request_", EMErrorReporterDefs.ERR_DOCUMENT_REQ_TAG_MISSING_BASIC_CODE);
		}
		tmpTag = reqTag.getFirstChild();
		if (tmpTag.getNodeType() == Node.TEXT_NODE)	{
			tmpTag = tmpTag.getNextSibling();
		}
		// The element's name is not checked: whatever element comes first in the request is read
		// as the token, using the value of its first child node.
		if (tmpTag != null && (tmpTag.hasChildNodes())){
			_userToken = tmpTag.getFirstChild().getNodeValue();
		} else {
			cat.error("Can't find user token.");
			cat.info(getXML());
			throw new InvokeException("Can't find user token.", EMErrorReporterDefs.ERR_DOCUMENT_REQ_NO_USER_TOKEN_CODE);
		}
     }

    static Category cat = Category.getInstance(LOGGING_CATEGORY);
}
