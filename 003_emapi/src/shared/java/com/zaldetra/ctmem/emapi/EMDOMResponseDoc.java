package com.zaldetra.ctmem.emapi;

import org.w3c.dom.Node;

/**--------------------------------------------------------------------------
 * A base abstract class which is extended by the EMBasicResponseDoc and the EMAsncResponseDoc
 * classes. This class provides the method stubs for retrieving the XML response string from the server,
 * and also stubs for handling the error list and retrieving the exceptions.
 */
public abstract class EMDOMResponseDoc extends EMDOMDocument
{
    /**
     * Resets the response fields before the base class resets the document, so one object can be
     * reused for another parse.
     */
    public void recicle()
    {
        _requestName = "";
        _status = "";
        _responseData = null;
        super.recicle();
    }

    // by default, do nothing and return, allow EMAsyncResponseDoc to override this method
    public void handleErrorList() throws InvokeException
    {
    }

    public final Node getResponseData()
    {
        return(_responseData);
    }

    /**
     * Package-private, so only classes in this package, such as EMAsyncResponseDoc.initParams, set
     * the response data.
     */
    void setResponseData(Node responseData)
    {
        _responseData = responseData;
    }
    
    //----------------------------------------------------------
    // Method: getRequestName
    //----------------------------------------------------------
    public final String getRequestName()
    {
        return(_requestName);
    }
    
    //----------------------------------------------------------
    // Method: setRequestName
    //----------------------------------------------------------
    public void setRequestName(String requestName)
    {
        _requestName = requestName;
    }
    
    //----------------------------------------------------------
    // Method: getResponseStatus
    //----------------------------------------------------------
    public final String getResponseStatus()
    {
        return(_status);
    }
    
    //----------------------------------------------------------
    // Method: setResponseStatus
    //----------------------------------------------------------
    public void setResponseStatus(String status)
    {
        _status = status;
    }
    
    private String _requestName;
    private String _status;
    
    /**
     * The response element that holds status and token. It is null after recicle.
     */
    private Node _responseData;
}
