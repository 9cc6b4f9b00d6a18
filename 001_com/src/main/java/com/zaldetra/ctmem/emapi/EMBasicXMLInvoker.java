package com.zaldetra.ctmem.emapi;

/**
 * Invoker that hides asynchronous requests. When the first reply is OK with a response token, it
 * polls until the status is no longer EXEC and returns the final reply.
 */
public class EMBasicXMLInvoker extends EMXMLInvoker
{
  public EMBasicXMLInvoker(ComponentType componentType)
  {
    super(componentType);
  }

  public EMBasicXMLInvoker(ComponentType componentType, EMXMLInvokerConfig invokerConfig)
  {
    super(componentType, invokerConfig);
  }

  public String invoke(String xmlRequest) throws InvokeException
  {
    final long sleepTime = _pollRequestIntervalMilli;
    final long timeout = _pollRequestTimeoutMilli;
    long timePassed = 0;
    boolean firstTime;
    String xmlResponse = super.invoke(xmlRequest);
    String namespaceURI;
    int nStartPos = xmlResponse.indexOf("http://www.zaldetra.com/ctmem/schema"); // get the schema from the response name space
    if (nStartPos > 0)
    {
      int nEndPos = xmlResponse.indexOf("\"", nStartPos + "http://www.zaldetra.com/ctmem/schema".length());
      namespaceURI = xmlResponse.substring(nStartPos, nEndPos);
    }
    else
    {
      namespaceURI = "http://www.zaldetra.com/ctmem/schema630";
    }
    // Only the four listed schema versions reach the parser.
    if (!namespaceURI.equals("http://www.zaldetra.com/ctmem/schema630") && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema640") && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema700") && !namespaceURI.equals("http://www.zaldetra.com/ctmem/schema800"))   // unknown namespace - fall back to schema630
      namespaceURI = "http://www.zaldetra.com/ctmem/schema630";
    try
    {
      EMParser parser = new EMParser(_invokerConfig, namespaceURI);
      EMAsyncResponseDoc responseDoc = new EMAsyncResponseDoc();

      responseDoc.setDocument(parser.parse(xmlResponse));
      responseDoc.initParams();
      String responseToken = responseDoc.getResponseToken();
      String responseStatus = responseDoc.getResponseStatus();
      if (responseStatus.compareTo("OK") != 0) // a status other than OK is returned as is
      {
        return xmlResponse;
      }
                      // if the status is OK and the token length larger then 0... it's an asynchronous requests
      if (responseToken == null || responseToken.length() == 0) // no token - the response is returned as is
      {
        return xmlResponse;
      }

      EMRequestDoc requestDoc = new EMRequestDoc();
      // The user token for polling comes from the original request, which is parsed with the
      // response's namespace.
      requestDoc.setDocument(parser.parse(xmlRequest));
      requestDoc.initParams();
      String userToken = requestDoc.getUserToken();

      String xmlPollRequest = createPollRequest(userToken, responseToken, namespaceURI);
      firstTime = true;
      do
      {
        if (!firstTime) // no point waiting before the first polling request
        {
          _invokerConfig.getLogger().info("waiting " + _pollRequestIntervalMilli + " until the next polling request");
          Thread.sleep(sleepTime);
        }
        firstTime = false;
        _invokerConfig.getLogger().info("sending poll request (token: " + responseToken + ")");
        xmlResponse = super.invoke(xmlPollRequest);
        _invokerConfig.getLogger().info("Poll returned: " + xmlResponse);
        responseDoc.setDocument(parser.parse(xmlResponse));
        responseDoc.initParams();
        responseStatus = responseDoc.getResponseStatus();
        _invokerConfig.getLogger().info("Poll response Status is: " + responseStatus);
        // A zero or negative timeout means polling never stops on time. timePassed adds one
        // interval per poll, including the first, which does not sleep. With a 5000 ms interval
        // and a 12000 ms timeout, the third poll throws after 10 s of sleeping.
        if (timeout > 0)
        {
          timePassed += sleepTime;
          // The check runs after the poll's reply is parsed, so a reply that is no longer EXEC is
          // returned even when it crosses the limit.
          if (timePassed > timeout && responseStatus.equals("EXEC"))
            throw new InvokeException("Invoke timeout - no response after " + (timeout / 1000) + " sec", 102);
        }
      }
      while (responseStatus.equals("EXEC"));
      xmlResponse = responseDoc.getXML();
      _invokerConfig.getLogger().info("Final XML response is: " + xmlResponse);
    }
    catch (InterruptedException ex)
    {
      // An interrupt ends polling and returns the last reply received, whose status may still be
      // EXEC; the thread keeps its interrupt status for the caller.
      _invokerConfig.getLogger().error("Invoke request exited because a InterruptedException occurred", ex);
      Thread.currentThread().interrupt();
    }
    return xmlResponse;
  }

  private String createPollRequest(String userToken, String responseToken, String namespaceURI)
  {
    // Tokens go into element content only, so quotes are not escaped.
    return "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>" +
                          "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                            "<SOAP-ENV:Body>" +
                              "<ctmem:request_poll xmlns:ctmem=\"" + namespaceURI + "\">" +
                                "<ctmem:user_token>" + escapeXml(userToken) +     "</ctmem:user_token>" +
                                "<ctmem:response_token>" + escapeXml(responseToken) + "</ctmem:response_token>" +
                              "</ctmem:request_poll>" +
                            "</SOAP-ENV:Body>" +
                          "</SOAP-ENV:Envelope>";
  }

  // escapes text for use as XML element content
  private static String escapeXml(String text)
  {
    if (text == null)
      return null;
    // & is replaced first so the entities added for < and > are not escaped again: a<b&c becomes
    // a&lt;b&amp;c.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   *  Set the polling request interval in milliseconds.
   *
   *  @param interval the polling request interval in milliseconds
   */
  public void setPollRequestIntervalMilli(long interval)
  {
    // Logged in whole seconds, so 1500 ms shows as 1.
    _invokerConfig.getLogger().debug("set polling request interval to " + (interval / 1000) + " seconds");
    _pollRequestIntervalMilli = interval;
  }

  public void setPollRequestTimeoutMilli(long timeout)
  {
    _invokerConfig.getLogger().debug("set polling requests timeout to " + (timeout / 1000) + " seconds");
    _pollRequestTimeoutMilli = timeout;
  }

  /**
   * A timeout of zero or less disables the limit.
   */
  private long _pollRequestIntervalMilli = 5000;  // 5 seconds
  private long _pollRequestTimeoutMilli = -1;  // no timeout
}
