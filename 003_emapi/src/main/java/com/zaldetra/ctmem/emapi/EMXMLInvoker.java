/*
 * Sends XML requests to the server over a Thrift session and builds password strings according to
 * the server's password policy. Each instance works through a configuration object: either one
 * passed in, or a lazily created static default that the static init, setProperties, getProperties
 * and done methods manage. invoke can insert the registered user token, reads the request type
 * with a SAX pass, and for register requests may rewrite the XML through a DOM parse to set the
 * hostname before calling IDL_Invoke. Remote calls get _invokeRetries + 1 attempts, and a failure
 * on the last one becomes an InvokeException, with an SSL hint when the cause mentions a handshake
 * or SSL.
 */
package com.zaldetra.ctmem.emapi;

import com.zaldetra.ctmem.thrift.GetPwdPolicyResponse;

import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.thrift.TException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EMXMLInvoker {
	public static final String COMPANY_NAME_KEY  = "BMC Software";
	public static final String PROJECT_NAME_KEY  = "ECS";
    public static final String INVOKER_KEY   = "XMLInvoker";
    public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi";
    
    // hash algorithm
    public static final String ALGORITHM_NAME = "SHA-512";
    
    public static final String CERT_REFER_TO_SSL = "\n\nAn error occurred on SSL handshake due to a missing or invalid certificate. The current version communicates through the Web Server (https). For further details, please refer to the SSL Management documentation.\n\n";
    public static final String GENERAL_REFER_TO_SSL = "\n\nYou may have a problem with SSL communication. The current version communicates through the Web Server (https). For further details, please refer to the SSL Management documentation.\n\n";
    
    
    /**
     * Shared by every instance built with the no-argument constructor; null until first needed,
     * and null again after done().
     */
    private static EMXMLInvokerConfig __defaultInvokerConfig;
    /**
     * Supplies the logger, Thrift session, hostname and hostname-enforcement flag that every
     * method here relies on.
     */
    protected EMXMLInvokerConfig _invokerConfig;
    
    /**
     * Uses the shared default config, creating it first if needed; the config has to be assigned
     * before init_factories, which logs through it when a parser feature cannot be set.
     */
    public EMXMLInvoker()
    {
    	makeDefaultInvokerConfig();
    	_invokerConfig = __defaultInvokerConfig;
    	_invokerConfig.getLogger().debug("default construct invoker");
    	init_factories();
    	_handler = new RequestHandler();
    }
    
    /**
     * Same setup with a caller-supplied config, which must be non-null because it is used for
     * logging straight away.
     */
    public EMXMLInvoker (EMXMLInvokerConfig invokerConfig)
    {
      	_invokerConfig = invokerConfig;
     	_invokerConfig.getLogger().debug("default construct invoker");
     	init_factories();
     	_handler = new RequestHandler();
    }
    /**
     * Stores the session's result in userToken, replacing any earlier token even when the new
     * value is null, so a failed register also stops automatic token insertion in invoke.
     */
    public String register( String userName, String userPasswd) 
    {
        userToken = _invokerConfig.getThriftSession().register(userName, userPasswd);
    	if( userToken == null ) {
    		_invokerConfig.getLogger().error("Failed to register due to an exception while building password...");
    	}
    	return userToken;
    }
    /**
     * Sets the auto-insert flag whatever the register outcome; invoke still adds nothing while the
     * token is null.
     */
    public String register( String userName, String userPasswd, boolean autoAddUserTokenToXML) 
    {
        userToken = register(userName, userPasswd);	
        this.autoAddUserTokenToXML = autoAddUserTokenToXML;
        return userToken;
    }

	/**
	 * Counts extra attempts: with 1, each remote call runs with retries at 1 and then 0, so it is
	 * tried twice.
	 */
	protected final int _invokeRetries = 1;
	protected String userToken = null;
	protected boolean autoAddUserTokenToXML = false;
	/**
	 * Created by init_factories; getRequestType and domParse dereference them, so those calls
	 * throw if init_factories has not run.
	 */
	SAXParserFactory _spf = null;
	DocumentBuilderFactory _dbf = null;
	/**
	 * One handler instance is reused for every SAX parse this object runs.
	 */
	RequestHandler _handler = null;
	
	/**
	 * Returns the request name carried by a RequestIdentifiedException raised during parsing; if
	 * parsing ends without one, or fails with a logged SAX, configuration or I/O error, the result
	 * is null.
	 */
	private String getRequestType(String xml)
	{
		String ret = null;
		try {
	    	SAXParser sp = _spf.newSAXParser();
	    	sp.parse(new InputSource(new StringReader(xml)),_handler );
		} catch (RequestIdentifiedException rie)
		{
			ret = rie.getRequest();
		}catch(org.xml.sax.SAXException se){
			_invokerConfig.getLogger().error(se.getStackTrace());	
		}catch(javax.xml.parsers.ParserConfigurationException pce) {
			_invokerConfig.getLogger().error(pce.getStackTrace());	
		}catch (java.io.IOException ie){
			_invokerConfig.getLogger().error(ie.getStackTrace());	
		}
		return ret;
	}
	
	/**
	 * For ctmem:request_register or the unprefixed register, returns the XML with the hostname
	 * set; for any other type, or when the type cannot be read, returns the input unchanged.
	 */
	private String preInvokerHook(String xml)
	{
		_invokerConfig.getLogger().info("performing invoker pre-send hook");
		String req = getRequestType(xml);
		if (req == null)
		{
			_invokerConfig.getLogger().error("could not get parse request type");
			return xml;
		} 
		_invokerConfig.getLogger().info("request type is: " + req);
		if (req.equals("ctmem:request_register") || 
			req.equals("register"))
			xml = insertHostname(xml);
		return xml;
	}
	
	/**
	 * Returns null after logging if no builder can be created or the text is not well-formed XML.
	 */
	private Document domParse(String xml)
	{
		Document dom = null;
		try {
	    	DocumentBuilder db = _dbf.newDocumentBuilder();
	    	InputSource bs = new InputSource(new StringReader(xml));
			dom = db.parse(bs);
		}catch(javax.xml.parsers.ParserConfigurationException pce) {
			_invokerConfig.getLogger().error(pce.getStackTrace());	
		}catch(org.xml.sax.SAXException se){
			_invokerConfig.getLogger().error(se.getStackTrace());	
		}catch (java.io.IOException ioe){
			_invokerConfig.getLogger().error(ioe.getStackTrace());	
		}
		
		return dom;
	}
	/**
	 * Sets the hostname on the first ctmem:request_register element and serializes the document
	 * again; on a parse or serialization failure, or when no such element exists, the original
	 * string is returned untouched.
	 */
	private String insertHostname(String xml)
	{
		String ret = xml;
		Document dom = domParse(xml);
		if (dom == null) 
		{
			_invokerConfig.getLogger().error("error parding the request - no hostname inserted");
			return xml;
		}
		Element root = dom.getDocumentElement();	
		if (root == null)
		{
			_invokerConfig.getLogger().error("failed to get document root ");
			return xml;
		}
		// get the request: 

		NodeList list = root.getElementsByTagName("ctmem:request_register");
		if( list.getLength() > 0)
		{
			boolean foundHostname = false;
			Element request = (Element) list.item(0);
			NodeList requestParameters = request.getChildNodes();
			// Only direct children are checked, and every ctmem:hostname child is overwritten, not
			// just the first.
			for (int i = 0; i < requestParameters.getLength();i++ )
			{
				String nodeName= requestParameters.item(i).getNodeName();
				if (nodeName != null && nodeName.equals("ctmem:hostname"))
				{
					_invokerConfig.getLogger().warn("xml already had a hostname - overriting it");
					requestParameters.item(i).setTextContent(_invokerConfig.getHostname());
					foundHostname = true;
				}  
			}
			if (!foundHostname)
			{
				Element newHostnameElement = dom.createElement("ctmem:hostname");
				newHostnameElement.appendChild(dom.createTextNode(_invokerConfig.getHostname()));
				_invokerConfig.getLogger().warn("adding hostname to register request...");
				Node hostnameNode = request.appendChild(newHostnameElement);
				if (hostnameNode != null)
					_invokerConfig.getLogger().warn("successfully added hostname to register request");
				else
					_invokerConfig.getLogger().warn("failed to hostname to register request");
			}
			// The result is a reformatted copy of the request; a null result means serialization
			// failed, and the unmodified input is returned instead.
			ret = serializeDoc(root);
			if (ret != null)
				return ret;
		} 
		return xml;
	}

	/**
	 * Writes the element with the Xerces serializer into a string, indented, with original
	 * whitespace dropped and a line width of 500; returns null for a null element or an I/O error.
	 */
	public static String serializeDoc(Element doc)
    {
        
        org.apache.xml.serialize.OutputFormat    opfrmt;                    //output format rules
        java.io.StringWriter    stringOut;                // a stringwriter to recieve the xml
        org.apache.xml.serialize.XMLSerializer   serial;
        String xmlString;
       stringOut = new java.io.StringWriter();            // create string writer
        if( doc != null)
        {
            opfrmt = new  org.apache.xml.serialize.OutputFormat(doc.getOwnerDocument(),"UTF-8",true);            // when writing, the format determines what the output looks like.
            opfrmt.setIndenting(true);  // indent the output
            opfrmt.setPreserveSpace(false);  // do not keep the original whitespace
            opfrmt.setLineWidth(500);
           	serial = new org.apache.xml.serialize.XMLSerializer(stringOut,opfrmt);   // write into the string writer
            try 
            {
	          	serial.asDOMSerializer();    // serialize as a DOM
			 	serial.serialize(doc);        // Serialize the document.
			 	xmlString = stringOut.toString();
            } catch (java.io.IOException ioe){
					xmlString = null;
            }
         } 
         else 
         {
         	 xmlString = null;
         }
     	 return xmlString;
    }
	
	/**
	 * Lazily creates the shared default config when none exists; every static entry point calls
	 * this first so it never works on null.
	 */
	private static void makeDefaultInvokerConfig(){
    	if(__defaultInvokerConfig == null) {
    	 	__defaultInvokerConfig = new EMXMLInvokerConfig("");
    	}
	}

	/**
	 * Each init overload forwards to the matching init of the default config, creating it first;
	 * instances given their own config are not affected.
	 */
	public static void init()  {
    	makeDefaultInvokerConfig();
    	__defaultInvokerConfig.init();
     }
    
    public static void init( String args[] ) {
     	makeDefaultInvokerConfig();
    	__defaultInvokerConfig.init(args);
    }
    
    public static void init( String args[], Properties props ) {
     	makeDefaultInvokerConfig();
    	__defaultInvokerConfig.init(args, props);
    }
    
    /**
     * Creates fresh parser factories and turns off external general entities, external parameter
     * entities and external DTD loading; if one setFeature call throws, the remaining calls in
     * that block are skipped and only a warning is logged.
     */
    public void init_factories (){
		_spf = SAXParserFactory.newInstance();
		_dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs while parsing requests
		try {
			_spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			_spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			_invokerConfig.getLogger().warn("could not disable external entities for SAX parser: " + e.getMessage());
		}
		try {
			_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			_invokerConfig.getLogger().warn("could not disable external entities for DOM parser: " + e.getMessage());
		}
    }
    
    /**
     * Fetches the password policy over Thrift and, for policy values 0, 1 or 2, returns the
     * session's buildPassword result for the clear text; any other value raises
     * ERR_INVALID_PWD_POLICY_CODE. Failures follow the same retry and SSL-hint handling as invoke.
     */
    public String BuildPasswordString(String ClearTextPassword) throws InvokeException {
        int retries = _invokeRetries;
    	while (retries >= 0) {
       		  
        	try{
        		 _invokerConfig.getLogger().info("calling GetPwdPolicy ...");
            	GetPwdPolicyResponse response = _invokerConfig.getThriftSession().getInvoker().IDL_GetPwdPolicy();
            	int mode = response.getPolicy();
            	_invokerConfig.getLogger().info("Pwd Policy is " + mode);
        		if (mode != 0 && mode != 1 && mode != 2 ){
        			_invokerConfig.getLogger().error("Invalid password policy mode :" + mode);
        			throw new InvokeException("Server reported an invalid password policy.", EMErrorReporterDefs.ERR_INVALID_PWD_POLICY_CODE);
        		} else{
        			return _invokerConfig.getThriftSession().buildPassword(ClearTextPassword);
        		}
        	}

            catch (TException ex) {
            	
               if (retries == 0)  {
                  _invokerConfig.getLogger().error("GetPwdPolicy failed with TException (last try)", ex);
                  // Handshake is tested first because a cause such as
                  // javax.net.ssl.SSLHandshakeException contains both words, and the certificate
                  // hint is the more specific one.
                  if( ex.getCause()!=null && ex.getCause().toString().toLowerCase().contains("handshake")) {
                      throw new InvokeException(CERT_REFER_TO_SSL+ex.getMessage());
                  }
                  if( ex.getCause()!=null && ex.getCause().toString().toLowerCase().contains("ssl")) {
                      throw new InvokeException(GENERAL_REFER_TO_SSL+ex.getMessage());
                  }
                  throw new InvokeException(ex.getMessage());
               }
               _invokerConfig.getLogger().error("GetPwdPolicy failed with TException", ex);
               --retries;
            }
            catch (Exception ex) {
            	
                // Any other exception, runtime ones included, also uses up one attempt; on the
                // last try only its message is carried into the InvokeException.
                if( retries == 0 ) {
                    _invokerConfig.getLogger().error("BuildPasswordString failed with Exception (last try)", ex);
                    throw new InvokeException(ex.getMessage());
                }
                _invokerConfig.getLogger().error("BuildPasswordString failed with Exception", ex);
                --retries;
            }
        }
        // Should never get here
        throw new  InvokeException("Fatal error", EMErrorReporterDefs.ERR_FATAL_CODE);
    }
    /**
     * Returns the server's reply string for the request, and a null request fails at once with
     * ERR_NULL_REQUEST_CODE. The user token is added once before the loop, while the request type
     * is read again and the hostname hook applied again on every attempt. Only TException is
     * retried, so any other exception leaves immediately.
     */
    public String invoke( String xmlRequest ) throws InvokeException {
        if( xmlRequest==null ) {
            throw new InvokeException("Null XML document - nothing to do", EMErrorReporterDefs.ERR_NULL_REQUEST_CODE);
        }
    	
        int retries = _invokeRetries;
        if (autoAddUserTokenToXML && (userToken != null))
        	xmlRequest = addUserToken(xmlRequest);
        while (retries >= 0) {
        	// A null type means the XML could not be parsed; the request is still sent and logged
        	// with type null.
        	String req = getRequestType(xmlRequest);
        	if (req != null && !req.isEmpty() &&
        		(req.equals("ctmem:request_register") || 
        		 req.equals("register")))
        	{
        		// With hostname enforcement off, register requests are sent exactly as given.
        		if(_invokerConfig.getEnforceHostnames())
        			xmlRequest = preInvokerHook(xmlRequest);
        		_invokerConfig.getLogger().info("Register request ... ");
        	} else
        		_invokerConfig.getLogger().info("invoke request : " + req);
	    	try{
                return _invokerConfig.getThriftSession().getInvoker().IDL_Invoke(xmlRequest);
	    	}
	    	
		    catch (TException ex) {
		        if (retries == 0)	{
		            _invokerConfig.getLogger().error("invoke failed with TException (last try)", ex);
		            if( ex.getCause()!=null && ex.getCause().toString().toLowerCase().contains("handshake")) {
		            	throw new InvokeException(CERT_REFER_TO_SSL+ex.getMessage());
		            }
		            if( ex.getCause()!=null && ex.getCause().toString().toLowerCase().contains("ssl")) {
		            	throw new InvokeException(GENERAL_REFER_TO_SSL+ex.getMessage());
		            }
		            throw new InvokeException(ex.getMessage());
		        }
		        _invokerConfig.getLogger().error("invoke failed with TException", ex);
		        --retries;
		    }
        }
        // Should never get here
        throw new InvokeException("Fatal error", EMErrorReporterDefs.ERR_FATAL_CODE);
    }
    
    /**
     * Puts the registered token into the request by plain string search, without parsing. If both
     * user_token tags exist, the text from the opening tag through the closing tag (19 characters
     * long, hence last+19) is replaced, and replace swaps every identical copy of it. Otherwise
     * the token element is inserted straight after the first tag that starts with <ctmem:request.
     */
    protected String addUserToken(String xmlRequest) {
    	if (userToken == null) return xmlRequest;
    	int first = -1;
    	int last = -1;
    	if  ( (first=xmlRequest.indexOf("<ctmem:user_token>")) != -1 && (last=xmlRequest.indexOf("</ctmem:user_token>")) != -1) {
    		String toBeReplaced = xmlRequest.substring(first,last+19);
    		xmlRequest = xmlRequest.replace(toBeReplaced, "<ctmem:user_token>"+userToken+"</ctmem:user_token>");
    	} else {
    		first=xmlRequest.indexOf("<ctmem:request");
    		if (first>1) {
    			// When no '>' follows, indexOf gives -1, so last+1 is 0 and the test fails because
    			// first is above 1; with first at 50 and '>' at 80, the token goes in at index 81.
    			if ((last=xmlRequest.indexOf('>',first+1))+1 > first) {
    				xmlRequest = xmlRequest.substring(0, last+1)+"<ctmem:user_token>"+userToken+"</ctmem:user_token>"+xmlRequest.substring(last+1);
    			}
    		}
    	}
		return xmlRequest;
    }

    /**
     * Shuts down the shared default config and clears it so the next static call creates a new
     * one; instances built earlier keep their reference to the old object.
     */
    public static void done() {
        if( __defaultInvokerConfig != null ) __defaultInvokerConfig.done();
    	__defaultInvokerConfig = null;
    }
    
    /**
     * Both property accessors create the default config if needed and then forward to it.
     */
    public static void setProperties( Properties props  )
    {
    	makeDefaultInvokerConfig();
    	__defaultInvokerConfig.setProperties(props);
    }
    
    public static Properties getProperties() {
     	makeDefaultInvokerConfig();
    	return __defaultInvokerConfig.getProperties();
    }
    
    /**
     * Checked marker for tagValue failures; it carries no message, and the detail goes to the log
     * instead.
     */
    class TagNotFound extends Exception {
		private static final long serialVersionUID = 1L;  
    }

    /**
     * Returns the text between the first occurrence of tag plus '>' and the next "</" after it,
     * logging at fatal level and throwing TagNotFound if either is missing. For s = "<a>x</a>" and
     * tag "<a", iLeft is 0, iRight is 4 and the result is "x". A value that holds child elements
     * is cut at the first closing tag inside it.
     */
    String tagValue( String s, String tag ) throws TagNotFound {
        String strBeginTag = tag + ">";
        int iLeft = s.indexOf( strBeginTag );
        if( iLeft < 0 ) {
            _invokerConfig.getLogger().fatal( "tag " + strBeginTag + " not found in (" + s + ")" );
            throw new TagNotFound();
         }
        String strEndTag = "</";
        int iRight = s.indexOf( strEndTag, iLeft );
        if( iRight < 0 ) {
            _invokerConfig.getLogger().fatal( "tag " + strEndTag + " not found in (" + s + ")" );
            throw new TagNotFound();
        }
        return s.substring( iLeft+strBeginTag.length(), iRight );
    }

	public boolean isAutoAddUserTokenToXML() {
		return autoAddUserTokenToXML;
	}

	public void setAutoAddUserTokenToXML(boolean autoAddUserTokenToXML) {
		this.autoAddUserTokenToXML = autoAddUserTokenToXML;
	}
}
