/*
 * Reads an asynchronous reply after the parser has turned it into a DOM. initParams walks the
 * envelope, the body and the response element to pull out the request name and the status, and,
 * when the status is OK, the response token that later poll requests quote. handleErrorList walks
 * the same shape to find an error list, and throws the first complete error in it as an
 * InvokeException. Callers set the document and then call initParams before they read the getters;
 * EMBasicXMLInvoker reuses one instance across polls, calling setDocument and initParams for each
 * reply.
 */
package com.zaldetra.ctmem.emapi;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class provides a generic implementation for asynchronus API responses.  It contains the response
 * token, which identifies the asynchronous call.
 */
public class EMAsyncResponseDoc extends EMDOMResponseDoc
{
    //----------------------------------------------------------
    // Constructor
    //----------------------------------------------------------
    public EMAsyncResponseDoc()
    {
        // Without a document, initParams does nothing until setDocument supplies a parsed reply.
        super();
        setDocument(null);
    }
    
    //----------------------------------------------------------
    // Constructor
    //----------------------------------------------------------
    public EMAsyncResponseDoc (Document document)
    {
        super();
        setDocument(document);
    }
    
    
    /**--------------------------------------------------------------------------------
     * Recycles the current document with its all nested elements for further usage.     
     */
    public void recicle()
    {
        // recicle is the only place that clears the token; initParams overwrites it only when it
        // finds a new one.
        _responseToken = "";
        super.recicle();
    }

    //----------------------------------------------------------
    // Method: getResponseToken
    //----------------------------------------------------------
    public final String getResponseToken()
    {
        // Can return null, or a token from an earlier document when initParams found none;
        // EMBasicXMLInvoker treats null and empty alike as no token.
        return _responseToken;
    }

    //----------------------------------------------------------
    // Method: initParams
    //----------------------------------------------------------
    public void initParams() throws InvokeException
    {
        // With no document there is nothing to read, and every value keeps what it had before.
        if (_document == null)
        {
            return;
        }
        
        Node SOAPEnvelope = _document.getDocumentElement();
        
        if (SOAPEnvelope == null)
            throw new InvokeException(EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID,
                                      EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID_CODE);
                                      
        // Walks by first child only, which depends on the parser having dropped whitespace between
        // the envelope, the body and the response element.
        Node SOAPBody = SOAPEnvelope.getFirstChild();
        
        if (SOAPBody == null)
            throw new InvokeException(EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID,
                                      EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID_CODE);

        Node response = SOAPBody.getFirstChild();
        
        // check that the node is not null and that it has children
        if (response==null || (response.hasChildNodes() == false))
        {
            // A response element with no children fails here, before any status is read.
            throw new InvokeException(EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_TAG_MISSING +
                                      "response", EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_TAG_MISSING_CODE);
                                      
        }
        
        String requestName = response.getNodeName(); // ctmem:response_poll
        
        // Keeps the part after the first underscore, e.g. "ctmem:response_poll" becomes "poll"; a
        // name with no underscore has indexOf -1, so the whole name is kept.
        requestName = requestName.substring(requestName.indexOf("_")+1,requestName.length());
        setRequestName(requestName);
 
                                     
        //status processing, retrieve the status from the XML
        Node status = response.getFirstChild();
        
        // A first child that is missing, empty or not named "status" is not an error; the method
        // returns and leaves the status and the token unchanged.
        if ((status == null) || (status.hasChildNodes() == false) ||
            (status.getLocalName().compareTo("status")) != 0)
        {
            return;
        }
        
        // The status is the text inside the status element, e.g. "OK" or "EXEC"; any value other
        // than OK stops here, so an EXEC reply to a poll yields no token.
        setResponseStatus(status.getFirstChild().getNodeValue());
        if (!getResponseStatus().equals("OK"))
            return;
        
        // retrive the response_token
        Node responseToken = status.getNextSibling();
        
        // The token must be the element right after status, and the name is matched as a
        // substring, so any namespace prefix is accepted; only then is the response node stored as
        // the response data.
        if ((responseToken != null) && (responseToken.getNodeName().indexOf("response_token") != -1) &&
            (responseToken.hasChildNodes()))
        {
            _responseToken = responseToken.getFirstChild().getNodeValue();
            setResponseData(response);
        }
    }

    //----------------------------------------------------------
    // Method: handleErrorList
    //this method checks if the poll request returned an error list, if so throws an exception according to the error message
    //----------------------------------------------------------
    public void handleErrorList() throws InvokeException
    {
        if (_document == null)
        {
            return;
        }
        
        Node messagepackage = _document.getDocumentElement();
        
        if (messagepackage == null)
            throw new InvokeException(EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID,
                                      EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_FORMAT_INVALID_CODE);
        
        Node response = messagepackage.getFirstChild();
             
        //if response's attributes are invalid
        if ((response == null) || !(response.hasAttributes()) || !(response.hasChildNodes()))
        {
        	// Unlike initParams, this also requires the response element to carry attributes.
        	throw new InvokeException(EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_TAG_MISSING + "response",
  					  EMErrorReporterDefs.ERR_DOCUMENT_RESPONSE_TAG_MISSING_CODE);
        }
        
        //retrieve the status from the XML
        Node status = response.getFirstChild();
        
        //retrieve the error_list from the XML
        Node errorList = status.getNextSibling();
        
        // The error list is taken to be the sibling right after the status element, with no check
        // of its name; when there is no such sibling the method returns quietly.
        if (errorList != null)
        {
            cat.info("Poll returned an error list, going to throw exceptions");

            //the first error
            Node error = errorList.getFirstChild();
            NamedNodeMap errorAttrs = (error != null) ? error.getAttributes() : null;
            Integer errorCodeMinor = 0;
            Integer errorCodeMajor = 0;
            String errorMessage = "";
                    
            //run over the error list and throw an appropriate exception
            while ((error != null) && error.hasAttributes() && error.hasChildNodes())
            {
                // An error that lacks minor or major is skipped and the next sibling is read; the
                // loop also ends, and the method returns normally, at the first sibling that has
                // no attributes or no children.
                Node errorCodeMinorAttr = errorAttrs.getNamedItem("minor");
                Node errorCodeMajorAttr = errorAttrs.getNamedItem("major");
                
                if ((errorCodeMinorAttr == null) || (errorCodeMajorAttr == null))
                {
                	error = error.getNextSibling();
                	errorAttrs = (error != null) ? error.getAttributes() : null;
                	continue;
                }
                cat.info(errorCodeMinorAttr.getNodeValue());
                // parseInt throws NumberFormatException for a non-numeric attribute, and it leaves
                // this method unchecked; major="100" minor="205" with text "Job not found" throws
                // InvokeException("Job not found", 205, 100).
                errorCodeMinor = Integer.parseInt(errorCodeMinorAttr.getNodeValue());
                errorCodeMajor = Integer.parseInt(errorCodeMajorAttr.getNodeValue());
                // The message is the text inside the error's first child element.
                errorMessage = error.getFirstChild().getFirstChild().getNodeValue();
                
                //throw the exception
                throw new InvokeException(errorMessage, errorCodeMinor, errorCodeMajor);
            }//while
        }
    }

    /**
     * Starts as null, the default for a field, until initParams finds a token or recicle clears
     * it.
     */
    private String _responseToken;
                 
     //log4j defintions
     public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMAsyncResponseDoc";
     
     static Category cat =
          Category.getInstance(LOGGING_CATEGORY);
}
