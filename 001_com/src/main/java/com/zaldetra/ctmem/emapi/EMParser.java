package com.zaldetra.ctmem.emapi;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Wrapper around the JAXP DocumentParser.
 *
 *
 */
public class EMParser implements ErrorHandler {
	/**
	 * This is an instance field starting at null, so the check in the constructor always builds a
	 * new builder. Reuse across requests happens only through one EMParser instance.
	 */
	DocumentBuilder _parser = null;


	/**
	 * Parser is a wrapper around the JAXP parser used to
     * parse and validate XML requests
	 */
	public EMParser(EMXMLInvokerConfig invokerConfig, String namespaceURI) throws InvokeException {
		DocumentBuilderFactory dbfactory;

		try	{
			 // cache the invoker config for the entity resolver
			_invokerConfig = invokerConfig;

			// only create a parser if one does not already exist
			if (_parser == null)	{
				dbfactory = DocumentBuilderFactory.newInstance();

				dbfactory.setNamespaceAware(true);
                dbfactory.setValidating(true);
                dbfactory.setIgnoringElementContentWhitespace(true);
				// limit entity expansion and do not resolve external entities
				dbfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbfactory.setExpandEntityReferences(false);
				// get schema location string
				String SchemaLocationStr;
				// namespaceURI must not be null. Any namespace not matched below, including
				// schema630, falls back to EMAPI_630.xsd.
				if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema800"))
					SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " + "http://www.zaldetra.com/ctmem/schema800" + " EMAPI_800.xsd";
				else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema700"))
					SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " + "http://www.zaldetra.com/ctmem/schema700" + " EMAPI_700.xsd";
				else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema640"))
					SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " + "http://www.zaldetra.com/ctmem/schema640" + " EMAPI_640.xsd";
				else
					SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " + "http://www.zaldetra.com/ctmem/schema630" + " EMAPI_630.xsd";

				// Together with setValidating(true), this makes validation run against XML Schema
				// rather than a DTD.
				dbfactory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
                // enable full schema constraint checking
				dbfactory.setAttribute("http://apache.org/xml/features/validation/schema-full-checking", Boolean.TRUE);

				// The value is space-separated pairs of namespace and schema file name.
				dbfactory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation", SchemaLocationStr);

				_parser = dbfactory.newDocumentBuilder();
			} // if
		} // try
		 catch (FactoryConfigurationError ace)	{
			// factory errors are ignored
		} // catch
		 catch (ParserConfigurationException pce)	{
			// configuration errors are ignored
		} // catch


		// multiple requests will share same parser
		// attach EMParser as error handler
		_parser.setErrorHandler(this);
		// attach resolver to handle DTD
		_parser.setEntityResolver(new EMEntityResolver(_invokerConfig));
	}

	/**
	 * This method validates and parses the input XML against an Schema
     */
	public Document parse(String XMLIn) throws InvokeException	{
		org.w3c.dom.Document doc;
		org.xml.sax.InputSource inputSource;


		inputSource = new org.xml.sax.InputSource(
				new StringReader(XMLIn));

		try {
			doc = _parser.parse(inputSource);
		} catch (SAXParseException ex) {
			String errorMessage = "[Error Parsing XML] " + 
					getLocationString(ex) + ": " +
					ex.getMessage() + "\r\n";
				cat.error(errorMessage);
				// The whole rejected input is logged at info level after the error.
				cat.info(XMLIn);
				throw new InvokeException(errorMessage, EMErrorReporterDefs.ERR_EMPARSER_PARSE_ERROR_CODE);
		} catch (Exception e) {
				cat.error(EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR);
				throw new InvokeException(EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR, EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR_CODE);
		}

		return doc;
	}

	/*
	 * Called when a XML warning is encountered
	 * rethrows the exception so parsing stops
	*/
	@Override
	public void warning(SAXParseException ex)
    throws SAXParseException	{
		throw ex;
    }

	/*
	 * Called when a XML error is encountered
	 * rethrows the exception so parsing stops
	*/
	@Override
	public void error(SAXParseException ex)
    throws SAXParseException	{
		throw ex;
    }

	/*
	 * Called when a XML fatal error is encountered
	 * rethrows the exception so parsing stops
	*/
	@Override
	public void fatalError(SAXParseException ex)
    throws SAXParseException	{
		throw ex;
    }

	public void handleException(String ErrorCode)	{
	}

	/**
	 * This builds "file:line:column". For example, system id "file:/d/req.xml" at line 3, column
	 * 14 gives "req.xml:3:14", and a null system id gives ":3:14".
	 */
	private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

	    String systemId = ex.getSystemId();
        if (systemId != null)	{
        	int index = systemId.lastIndexOf('/');
        	if (index != -1)
			systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());
        return str.toString();
    }

	public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMParser";
    static Category cat = Category.getInstance(LOGGING_CATEGORY);
	private EMXMLInvokerConfig _invokerConfig;
}
