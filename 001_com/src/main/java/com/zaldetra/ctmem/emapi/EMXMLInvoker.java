package com.zaldetra.ctmem.emapi;

import DALDANEX.XMLInvoker;
import DALDANEX.XMLInvokerHelper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EMXMLInvoker 
{

	/**
	 * The name of the company that this EMXMLInvoker is associated with.
	 * <pre>
	 *    COMPANY_NAME_KEY	= "BMC Software"
	 * </pre>
	 */
	public static final String COMPANY_NAME_KEY ="BMC Software";


	/**
	 * The name of the project that this EMXMLInvoker is associated with.
	 * <pre>
	 *    PROJECT_NAME_KEY	= "ECS"
	 * </pre>
	 */
	public static final String PROJECT_NAME_KEY ="ECS";
	
	/**
	 * The name of the CORBA Invoker that Components use.
	 * <pre>
	 *    INVOKER_KEY	= "XMLInvoker"
	 * </pre>
	 */
	public static final String INVOKER_KEY = "XMLInvoker";

	/**
	 * The default logger category to use for logging messages.
	 * <pre>
	 *    LOGGING_CATEGORY		= "com.zaldetra.ctmem.emapi";
	 * </pre>
	 */
	public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi";

	/**
	 * The name of the digest algorithm used to encode the password.
	 * <pre>
	 *   ALGORITHM_NAME	= "MD5"
	 * </pre>
	 */
	public static final String ALGORITHM_NAME = "MD5";

	private static EMXMLInvokerConfig __defaultInvokerConfig = null;
	protected EMXMLInvokerConfig _invokerConfig;


	private String getRequestType(String xml) {
		String ret = null;

		try {
			SAXParser sp; 

			sp = _spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(xml)), _handler);

		} catch (RequestIdentifiedException rie) {
			ret = rie.getRequest();
		} catch (SAXException se) {
			_invokerConfig.getLogger().error(se.getStackTrace());
		} catch (ParserConfigurationException pce) {
			_invokerConfig.getLogger().error(pce.getStackTrace());
		} catch (IOException ie) {
			_invokerConfig.getLogger().error(ie.getStackTrace());
		} 

		return ret;
	}

	private String preInvokerHook(String xml)
	{

		_invokerConfig.getLogger().info("performing invoker pre-send hook");

		String req = getRequestType(xml);
		if (req == null) {
			_invokerConfig.getLogger().error("could not get parse request type");
			return xml;
		} else {
			_invokerConfig.getLogger().info("request type is: " + req);
			if (req.equals("ctmem:request_register") || req.equals("register")) {
				xml = insertHostname(xml);
			}
		}

		return xml;

	}

	private Document domParse(String xml) {
		Document dom = null;

		try {
			DocumentBuilder db = _dbf.newDocumentBuilder();
			InputSource bs = new InputSource(new StringReader(xml));
			dom = db.parse(bs);
		} catch (ParserConfigurationException pce) {
			_invokerConfig.getLogger().error(pce.getStackTrace());
		} catch (SAXException se) {
			_invokerConfig.getLogger().error(se.getStackTrace());
		} catch (IOException ioe) {
			_invokerConfig.getLogger().error(ioe.getStackTrace());
		}

		return dom;
	}

	private String insertHostname(String xml) {
		Document dom;
		Element root;

		dom = domParse(xml);
		if (dom == null) {
			_invokerConfig.getLogger().error("error parding the request - no hostname inserted");
			return xml;
		}

		root = dom.getDocumentElement();
		if (root == null) {
			_invokerConfig.getLogger().error("failed to get document root ");
			return xml;
		}

		NodeList list = root.getElementsByTagName("ctmem:request_register");
		if (list.getLength() > 0)  {
			boolean foundHostname = false;

			Element request = (Element) list.item(0);
			NodeList requestParameters = request.getChildNodes();
			
			for(int i=0;i<requestParameters.getLength();i++) {
				String nodeName= requestParameters.item(i).getNodeName();
				if (nodeName != null && nodeName.equals("ctmem:hostname")) {
					_invokerConfig.getLogger().warn("xml already had a hostname - overriting it");
					requestParameters.item(i).setTextContent(_invokerConfig.getHostname());
					foundHostname = true;
				} 
			}

			if (!foundHostname) {
				Element newHostnameElement = dom.createElement("ctmem:hostname");
				newHostnameElement .appendChild(dom.createTextNode(_invokerConfig.getHostname()));
				_invokerConfig.getLogger().warn("adding hostname to register request");
				request.appendChild(newHostnameElement);
			}
			String ret = serializeDoc(root);
			if (ret != null) {
				return ret;
			}
		} 

		return xml;
	}

	public static String serializeDoc(Element doc) {
		String xmlString;
		StringWriter stringOut = new StringWriter();  

		if (doc != null) {
			OutputFormat opfrmt = new OutputFormat(doc.getOwnerDocument(),"UTF-8",true);
			opfrmt.setIndenting(true);
			opfrmt.setPreserveSpace(false);
			opfrmt.setLineWidth(500);
			final XMLSerializer serial = new XMLSerializer(stringOut, opfrmt);
			try {
				serial.asDOMSerializer();
				serial.serialize(doc);
				xmlString = stringOut.toString();

			} catch (IOException ioe) {
				xmlString = null;
			}
		} else {
			xmlString = null;
		}

		return xmlString;
	}
	private static void  makeDefaultInvokerConfig() {
		if (__defaultInvokerConfig == null) {
			__defaultInvokerConfig = new EMXMLInvokerConfig("");
		}
	}

	public static void init() {
		makeDefaultInvokerConfig();
		__defaultInvokerConfig.init();
	}
	public static Properties getORBProperties(Properties props) {
		makeDefaultInvokerConfig();
		return __defaultInvokerConfig.getORBProperties(props);
	}


	public static void init(String [] args) {
		makeDefaultInvokerConfig();
		__defaultInvokerConfig.init(args);
	}

	public static void init(String [] args, Properties props) {
		makeDefaultInvokerConfig();
		__defaultInvokerConfig.init(args, props);
	}

	public void init_factories() {

		_spf = SAXParserFactory.newInstance();
		_dbf = DocumentBuilderFactory.newInstance();
	}

	public EMXMLInvoker(ComponentType componentType)
	{

		makeDefaultInvokerConfig();
		_invokerConfig = __defaultInvokerConfig;

		_invokerConfig.getLogger().debug("construct invoker with component type " + componentType.getClass().getName() + "(valid: " +  componentType.isValid() + ")");
		this._componentType = componentType;
		init_factories();
		_handler = new RequestHandler();
	}

	public EMXMLInvoker(ComponentType componentType, EMXMLInvokerConfig invokerConfig) {

		this._invokerConfig = invokerConfig;

		_invokerConfig.getLogger().debug("construct invoker with component type " + componentType.getClass().getName() + "(valid: " +  componentType.isValid() + ")");
		this._componentType = componentType;
		// parsers are needed by the hostname enforcement hook
		init_factories();
		_handler = new RequestHandler();
	}

	/**
	 * Build a password string complete with session id and encoded password.
	 * <p>
	 * The string consists of the following:<br>
	 *   SessionId:EncodedPassword<br>
	 *   SessionId   :=  A string that uniquely identifies the session.<br>
	 *   EncodedPassword := A hex representation of an MD5 based digest of the
	 *      encoded password followed by a challenge returned by the server.
	 * </p>
	 * @param	ClearTextPassword	the password to encode
	 * @return		A string of the form SessionId:EncodedPassword
	 * @throws	InvokeException		if the GetPwdPolicy call failed
	 */
	public String BuildPasswordString(String ClearTextPassword) throws InvokeException {
		String s;
		if (xmlinvoker == null)
			this.xmlinvoker = getXMLInvokerReference();


		int retries = _invokeRetries;
		while (retries >= 0) {
			try {
				_invokerConfig.getLogger().info("calling GetPwdPolicy ...");

				IntHolder mode = new IntHolder(888);
				org.omg.CORBA.StringHolder session_id = new org.omg.CORBA.StringHolder();
				org.omg.CORBA.StringHolder challange = new org.omg.CORBA.StringHolder();

				xmlinvoker.GetPwdPolicy(mode,session_id,challange);

				_invokerConfig.getLogger().info("Pwd Policy is "+Integer.toString(mode.value));

				switch (mode.value) {
				case 0: //cleartext
					return ClearTextPassword;

				case 1: //digest
				case 2:
					s = session_id.value + ":" + encodePassword(encodePassword(ClearTextPassword) + challange.value);
					break;

				default:
					_invokerConfig.getLogger().error("Invalid password policy mode :"+Integer.toString(mode.value));
					throw new InvokeException("Server reported an invalid password policy.", EMErrorReporterDefs.ERR_INVALID_PWD_POLICY_CODE);
				}//switch



				return s;
			} catch (SystemException ex)  {
				if (retries == 0) {
					_invokerConfig.getLogger().error("GetPwdPolicyfailed with SystemException (last try)", ex);
					throw new InvokeException(ex.toString(), ex.minor);
				} else {
					_invokerConfig.getLogger().error("GetPwdPolicy failed with exception", ex);
				}

				--retries;
				this.xmlinvoker = getXMLInvokerReference();
			}

		}

		// We never get here, so this is a fatal error...
		throw new InvokeException("Fatal error", EMErrorReporterDefs.ERR_FATAL_CODE);


	}

	/**
	 * Invoke the specified XML document.
	 *
	 * @param 		xmlRequest		the XML string requesting the operation
	 *
	 * @return		The XML string containing the response
	 *
	 * @throws 		InvokeException		if any errors occur
	 */
	public String invoke(String xmlRequest) throws InvokeException  {

		if (xmlRequest == null)
			throw new InvokeException("Null XML document - nothing to do", EMErrorReporterDefs.ERR_NULL_REQUEST_CODE);

		if (xmlinvoker == null)
			this.xmlinvoker = getXMLInvokerReference();

		int retries = _invokeRetries;
		while (retries >= 0) {
			try {

				if (_invokerConfig.getEnforceHostnames()) {
					xmlRequest = preInvokerHook(xmlRequest);
				}

				_invokerConfig.getLogger().info("invoke request : " + xmlRequest);

				return xmlinvoker.invoke(xmlRequest);
				

			} catch (SystemException ex)  {
				if (retries == 0) {
					_invokerConfig.getLogger().error("invoke failed with SystemException (last try)", ex);
					throw new InvokeException(ex.toString(), ex.minor);
				} else {
					_invokerConfig.getLogger().error("invoke failed with exception", ex);
				}
				--retries;
				this.xmlinvoker = getXMLInvokerReference();
			}


		}

		// We never get here, so this is a fatal error...
		throw new InvokeException("Fatal error", EMErrorReporterDefs.ERR_FATAL_CODE);
	}

	/**
	 * This static method is used to tell EMXMLInvoker that
	 * it is done and may clean up any outstanding stuff
	 * that you may have left around. BTW - you should call
	 * this before exiting.
	 */
	public static void done() {
		if (__defaultInvokerConfig != null) {
			__defaultInvokerConfig.done();
		}
		__defaultInvokerConfig = null;
	}

	/**
	 * Preset properties that are used instead of the emapi property file
	 * @param props
	 */
	public static void setProperties(Properties props) {
		makeDefaultInvokerConfig();
		__defaultInvokerConfig.setProperties(props);
	}

	public static Properties getProperties() {
		makeDefaultInvokerConfig();
		return __defaultInvokerConfig.getProperties();
	}


	/**
	 * Private method to encode a password using the algorithm specified by the ALGORITHM_NAME
	 * @param 	strPassword special string to encode
	 * @return  encoded password
	 */
	private String encodePassword(String strPassword)  {
		byte[]	baPassword = strPassword.getBytes();
		BigInteger biHashPass = BigInteger.ZERO ;

		try
		{
			MessageDigest md =     MessageDigest.getInstance(ALGORITHM_NAME);
			byte[]        baHashedPass;
			baHashedPass = md.digest(baPassword);

			BigInteger[] biArr =  { BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO} ;

			int nMaxArrScan = (baHashedPass.length) %17;
			long lTempNum;

			for (int i = 0; i < nMaxArrScan; i++) {
				lTempNum = baHashedPass[i];
				if (lTempNum < 0)
				{
					lTempNum = 256 + lTempNum;
				}

				BigInteger bNum = BigInteger.valueOf(lTempNum);

				int nArrPos = i/4 ;

				biArr[nArrPos] = biArr[nArrPos].shiftLeft(8).or(bNum);
			}

			biHashPass = biArr[0];

			for (int i = 1 ; i < biArr.length;i++)
			{
				biHashPass = biHashPass.xor(biArr[i]);

			}

		}catch(NoSuchAlgorithmException e){
			__defaultInvokerConfig.getLogger().fatal("password encoding faild to acuire MD5 algorithem : " + e);
		}
		String res = biHashPass.toString(16).toUpperCase();

		if(res.length()>=8)
		{
			return res;
		}
		else
		{
			return ZEROES.substring(res.length())+res;
		}

	}

	class TagNotFound extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Method to locate token in the given string.
	 *
	 * @param 	s		String to search
	 * @param 	tag		Tag to match
	 *
	 * @return  Specified Token
	 */
	String tagValue(String s, String tag) throws TagNotFound
	{
		String strBeginTag = tag + ">";
		int iLeft = s.indexOf(strBeginTag);
		if (iLeft < 0)
		{
			_invokerConfig.getLogger().fatal("tag " + strBeginTag + " not found in (" + s + ")");
			throw new TagNotFound(); 
		}

		String strEndTag= "</";
		int iRight = s.indexOf(strEndTag, iLeft);

		if (iRight < 0) 
		{
			_invokerConfig.getLogger().fatal("tag </ not found in (" + s + ")");
			throw new TagNotFound(); 
		}

		return s.substring(iLeft + strBeginTag.length(), iRight);
	}



	/**
	 * Private method to retrieve the NameService from the orb, retrieve the specified
	 * CORBA context from that service and narrow that context and return a reference
	 * to the Invoker interface.
	 */
	private XMLInvoker getXMLInvokerReference()
	throws InvokeException
	{
		_invokerConfig.getLogger().debug("retrieve XMLInvoker reference using root context");
		try
		{
			NamingContext rootContext = getNamingServiceReference();
			NameComponent [] name = _componentType.getNameComponent();
			org.omg.CORBA.Object obj	= rootContext.resolve(name);
			return XMLInvokerHelper.narrow(obj);
		} catch(NotFound ex) {
			_invokerConfig.getLogger().error("exception during resolve XMLInvoker (InvalidName) - Indicates the name does not identify a binding", ex);
			throw new InvokeException(
					"Failed to establish connection with server - no server registered under this hostname", EMErrorReporterDefs.ERR_SERVER_CONNECTION_REGISTRATION_CODE);
		} catch(CannotProceed ex) {
			_invokerConfig.getLogger().error("exception during resolve XMLInvoker (CannotProceed) - Indicates that the implementation has" +
					"given up for some reason. The client, however, may be able to continue the operation at the returned naming context.", ex);
			throw new InvokeException("Failed to resolve server name - please check your hostname", EMErrorReporterDefs.ERR_SERVER_CONNECTION_RESOLVE_CODE);
		} catch(org.omg.CosNaming.NamingContextPackage.InvalidName ex) {
			_invokerConfig.getLogger().error("exception during resolve XMLInvoker (InvalidName) - Indicates that the name is invalid.", ex);
			throw new InvokeException(
					"Failed to establish connection with server - not a valid component type, check your hostname", EMErrorReporterDefs.ERR_SERVER_CONNECTION_COMPONENT_TYPE_CODE);
		}catch (SystemException ex) {
			_invokerConfig.getLogger().error("exception during resolve XMLInvoker - system exception", ex);
			throw new InvokeException("Failed resolving XMLInvoker interface" + ex.toString(), ex.minor);
		}

	}//getXMLInvokerReference

	private NamingContext getNamingServiceReference() 
	throws InvokeException
	{
		_invokerConfig.getLogger().debug("retrieve NameService initial reference");
		NamingContext rootContext = null;
		Properties props = _invokerConfig.getProperties();
		org.omg.CORBA.ORB orb = getGlobalORB();


		org.omg.CORBA.Object obj = null;

		try {
			// check properties for an explicit naming service reference
			if (props != null) {
				String strNSRef = props.getProperty("com.zaldetra.ctmem.emapi.NSRef");
				if (strNSRef != null) {
					_invokerConfig.getLogger().debug("resolve NamingService using reference : " + strNSRef);
					obj = orb.string_to_object(strNSRef);
				}
			}

			if (obj != null) {
				rootContext = NamingContextHelper.narrow(obj);
			} else {
				obj = orb.resolve_initial_references ("NameService");
				rootContext = NamingContextHelper.narrow(obj);
			}

		} catch (SystemException ex) {
			_invokerConfig.getLogger().error("resolve naming service failed during initial reference: ", ex);

			throw new InvokeException(
					"Failed to establish connection with server - not a valid component type, check your hostname", EMErrorReporterDefs.ERR_SERVER_CONNECTION_COMPONENT_TYPE_CODE);
		} catch (org.omg.CORBA.ORBPackage.InvalidName ex) {
			_invokerConfig.getLogger().error("resolve invalid name during narrow initial reference", ex);
			throw new InvokeException(
					"Failed to establish connection with - check your corba configuration", EMErrorReporterDefs.ERR_SERVER_CONNECTION_CORBA_CONFIG_CODE);
		}
		return rootContext;
	}

	private org.omg.CORBA.ORB getGlobalORB() 
	{
		return _invokerConfig.getORB();
	}


	final int _invokeRetries=1;	

	/**
	 * The Component type identifies the component that the invoker will negotiate with.
	 */
	ComponentType _componentType = null;

	/**
	 * The XMLInvoker interface reference - this is set the first time an invocation occurs
	 * and kept around until we ever lose it.
	 */
	private XMLInvoker xmlinvoker = null;
	private static final String ZEROES = "00000000"	;


	SAXParserFactory _spf = null;
	DocumentBuilderFactory _dbf = null;
	RequestHandler _handler = null;

}
