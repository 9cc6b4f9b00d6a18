package com.zaldetra.ctmem.emapi;

/**
 * This class is an implmenetation of EMXMLInvoker, which handles asynchronous API requests.  It creates
 * a valid polling request, submits it, and handles the response. The polling request is repeated while
 * the status is EXEC.
 */
public class EMBasicXMLInvoker extends EMXMLInvoker
{
    //----------------------------------------------------------
    // Constructor
    //----------------------------------------------------------        
    public EMBasicXMLInvoker()
    {
        super();
    }
    
    //----------------------------------------------------------
    // Constructor: EMBasicXMLInvoker
    //-----------------------------------------------------------
    public EMBasicXMLInvoker(EMXMLInvokerConfig invokerConfig)
    {
        super(invokerConfig);
    }

     
    /**--------------------------------------------------------------
     * pings the required server with the given request string name.
     * Then, it decides whether it is a synchronous or asynchronous request
     * In case of synchronous, it returns right away
     * @param  XMLIn    request contents
     * @return String   response string
     */                              
     public String invoke(String XMLIn) throws InvokeException
     {
         // Elapsed time is a count of intervals, not the clock. With the 5000 ms default and a
         // 12000 ms timeout, the third poll brings timePassed to 15000 and throws. A timeout of
         // zero or less, such as the default -1, polls without limit.
         long sleepTime = _pollRequestIntervalMilli;
         long timeout = _pollRequestTimeoutMilli;         
         long timePassed = 0;         
         
         // The first send is the real request, and its reply decides whether polling is needed.
         String XMLOut = super.invoke(XMLIn);
         
         //checks if the XMLIn has userToken inside, if not appends the userToken to the XML
            if ((XMLIn != null) && (autoAddUserTokenToXML == true) && (userToken != null))
                      XMLIn = addUserToken(XMLIn);
         
         String namespaceURI;
         
         // Takes the namespace from the reply up to the closing quote, e.g. schema800. Parsing and
         // the poll requests then use the same namespace.
         int nStartPos = XMLOut.indexOf("http://www.zaldetra.com/ctmem/schema");
         
         if (nStartPos > 0) {
             int nEndPos = XMLOut.indexOf("\"", nStartPos + "http://www.zaldetra.com/ctmem/schema".length());
             namespaceURI = XMLOut.substring(nStartPos, nEndPos);
         }
         else
             namespaceURI = "http://www.zaldetra.com/ctmem/schema630";

         // A namespace outside this list, or a reply without one, falls back to schema630.
         if (   !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema630")
             && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema640")
             && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema700")
             && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema800")
             && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema900")
             && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema918")
            )
            namespaceURI = "http://www.zaldetra.com/ctmem/schema630";
         
         try {
             EMParser  parser = new EMParser(_invokerConfig, namespaceURI);
             EMAsyncResponseDoc responseDoc = new EMAsyncResponseDoc();
             responseDoc.setDocument(parser.parse(XMLOut));
             responseDoc.initParams();
             String responseToken = responseDoc.getResponseToken();
             String responseStatus = responseDoc.getResponseStatus();
             
             // A reply that is not OK, or that has no response token, is synchronous and is
             // returned unchanged.
             if (responseStatus.compareTo("OK") != 0)
             {
                 return(XMLOut);
             }
             
             if ((responseToken == null) || (responseToken.length() == 0))
             {
                 return(XMLOut);
             }
             
             //create an EMRequestDoc over the request string
             EMRequestDoc requestDoc = new EMRequestDoc();
             // The request is parsed only to recover the user token for the poll requests.
             requestDoc.setDocument(parser.parse(XMLIn));
             requestDoc.initParams();
             
             String userToken = requestDoc.getUserToken();
             
             String pollRequest = createPollRequest(userToken, responseToken, namespaceURI);
             boolean firstTime = true;
             
             //response status = EXEC - need to resend a polling request until it changes
             do
             {
                 //the first time sends the request without break
                 if (!firstTime)
                 {
                     // Every poll after the first waits one interval before sending.
                     _invokerConfig.getLogger().info("waiting " + _pollRequestIntervalMilli + " until the next polling request");
                     
                     Thread.sleep(sleepTime);
                 }
                 
                 //send the polling request
                 firstTime = false;
                 _invokerConfig.getLogger().info("sending poll request (token: " + responseToken + ")");
                 
                 XMLOut = super.invoke(pollRequest);
                 _invokerConfig.getLogger().info("Poll returned: " + XMLOut);
                 // The same document object is reused for each poll, and initParams overwrites its
                 // status.
                 responseDoc.setDocument(parser.parse(XMLOut));
                 responseDoc.initParams();
                 
                 //processing the request that returned from poll request, checks if the request's status has changed
                 responseStatus = responseDoc.getResponseStatus(); //status EXEC?
                         
                 _invokerConfig.getLogger().info("Poll response Status is: " + responseStatus);
                 
                 //counts the time of polling requests, and breaks when exceeded the timeout
                 if (timeout > 0)
                 {
                     timePassed += sleepTime;
                     
                     // A reply that is no longer EXEC is returned even when it crosses the limit.
                     if (timePassed > timeout && responseStatus.equals("EXEC"))
                         throw new InvokeException(
                               EMErrorReporterDefs.ERR_BASIC_EMINVOKER_TIMEOUT + timeout/1000 + " sec",
                               102);
                 }
             }
             while (responseStatus.equals("EXEC"));
             // The returned text comes from the parsed document of the last poll, not the raw poll
             // string.
             XMLOut = responseDoc.getXML();
             _invokerConfig.getLogger().info("Final XML response is: " + XMLOut);
         } catch (InterruptedException ex) {
             // An interrupted wait is logged and the thread keeps its interrupt status. invoke then
             // returns the last reply received.
             _invokerConfig.getLogger().error(EMErrorReporterDefs.ERR_BASIC_EMINVOKER_INTERR , ex);
             Thread.currentThread().interrupt();
         }
            
         return(XMLOut);   
     }
     
     
    /**--------------------------------------------------------------
     * builds the polling request according to the userToken, responseToken and
     * namespace. XML: SOAP envelope+ctmem:request_poll ElementTag+user_token ElementTag+response_token ElementTag
     */
     private String createPollRequest(String userToken,
                                      String responseToken,
                                      String namespaceURI)
     {
        // The poll carries the reply's namespace, so it is validated against the same schema.
        return "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>" +
                     "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                     "<SOAP-ENV:Body>" +
                     "<ctmem:request_poll xmlns:ctmem=\"" + namespaceURI + "\">" +
                     "<ctmem:user_token>" + userToken + "</ctmem:user_token>" +
                     "<ctmem:response_token>" + responseToken + "</ctmem:response_token>" +
                     "</ctmem:request_poll>" +
                     "</SOAP-ENV:Body>" +
                     "</SOAP-ENV:Envelope>";
     }

    /**--------------------------------------------------------------------------
     * Set the time interval milliseconds of polling request
     */
    public void setPollRequestIntervalMilli(long milli)
    {
        // Logged in whole seconds, so 1500 ms shows as 1.
        _invokerConfig.getLogger().debug("set polling request interval to " + milli/1000 + " seconds");
        _pollRequestIntervalMilli = milli;
    }
    
    /**--------------------------------------------------------------------------
     * Set polling request timeout
     */
    public void setPollRequestTimeoutMilli(long milli)
    {
        _invokerConfig.getLogger().debug("set polling requests timeout to " + milli/1000 + " seconds");
        _pollRequestTimeoutMilli = milli;
    }  

    
        /**
         * By default, poll every 5 seconds with no timeout.
         */
        private long _pollRequestIntervalMilli = 5000;
        private long _pollRequestTimeoutMilli = -1;
}
