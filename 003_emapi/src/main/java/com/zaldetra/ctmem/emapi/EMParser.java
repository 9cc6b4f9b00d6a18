/*
 * Parses XML strings into DOM documents with a validating, namespace-aware builder. The builder
 * checks each document against the SOAP envelope schema and the one CTMEM schema chosen by the
 * namespace given to the constructor. It asks EMEntityResolver for the named .xsd files and sends
 * its problems to this object, whose handlers rethrow them. parse turns those failures into an
 * InvokeException with code 140 for validation and syntax errors and 141 for anything else. An
 * EMParser stays bound to one namespace, so a document of another schema version needs a new
 * instance.
 */
package com.zaldetra.ctmem.emapi;

import java.io.StringReader;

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
 * Wrapper around a validating, namespace aware DocumentBuilder which parses XML documents
 * against the CTMEM schema matching the given namespace.
 */
public class EMParser implements ErrorHandler
{
    /**
     * The field initializer sets _parser to null before this body runs, so each new instance
     * builds its own DocumentBuilder.
     */
    public EMParser(EMXMLInvokerConfig invokerConfig, String namespaceURI) throws InvokeException
    {
        try {
            this._invokerConfig = invokerConfig;
            
            if (_parser == null) {
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                
                // Whitespace between elements is dropped only when validation is on;
                // EMAsyncResponseDoc depends on this when it walks the tree with getFirstChild.
                dbfactory.setNamespaceAware(true);
                dbfactory.setValidating(true);
                dbfactory.setIgnoringElementContentWhitespace(true);
                // These Apache attribute names switch validation to XML Schema instead of DTD,
                // with full schema checking.
                dbfactory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
                dbfactory.setAttribute("http://apache.org/xml/features/validation/schema-full-checking", Boolean.TRUE);
                    
                String SchemaLocationStr;
                
                // Each listed namespace picks its own schema file, e.g. ".../schema800" picks
                // EMAPI_800.xsd; any namespace not listed falls to the last branch and gets
                // EMAPI_630.xsd.
                if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema918"))
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema918 EMAPI_918.xsd";
                else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema900"))
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema900 EMAPI_900.xsd";
                else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema800"))
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema800 EMAPI_800.xsd";
                else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema700"))
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema700 EMAPI_700.xsd";
                else if (namespaceURI.equals("http://www.zaldetra.com/ctmem/schema640"))
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema640 EMAPI_640.xsd";
                else    //630
                    SchemaLocationStr = "http://schemas.xmlsoap.org/soap/envelope/ SOAPEnv.xsd " +
                                        "http://www.zaldetra.com/ctmem/schema630 EMAPI_630.xsd";
                    
                // Gives the namespace and location pairs to the builder, so documents need no
                // schemaLocation of their own; the bare file names are then resolved by
                // EMEntityResolver against the data path.
                dbfactory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",
                                       SchemaLocationStr);
                
                _parser = dbfactory.newDocumentBuilder();
            }
        }
        catch (FactoryConfigurationError e) {
        }
        catch (ParserConfigurationException e) {
        }
        
        // Making this object the error handler is what turns warnings and errors into failures
        // instead of letting them pass.
        _parser.setErrorHandler(this);
        _parser.setEntityResolver(new EMEntityResolver(_invokerConfig));
     }
     

    /**--------------------------------------------------------------
     * Parse the incoming request string by using XML parser
     */
     public Document parse(String XMLIn) throws InvokeException
     {
        // The string is read as characters, so the encoding named in its XML declaration does not
        // change how its text is decoded.
        InputSource ip = new InputSource(new StringReader(XMLIn));

        try {
	    	// Parse the XML document.
        	return _parser.parse(ip);
        }
    	catch (SAXParseException ex) {
            //the document failed its validation; log the location and the input and report it to the caller
            String errorMessage = "[Error Parsing XML] " + getLocationString( ex ) + ": " + ex.getMessage() + "\r\n";
            // Logs the location first and then the whole input at info level; the message has the
            // form "[Error Parsing XML] EMAPI_900.xsd:12:5: " followed by the parser's text.
            cat.error( errorMessage );
            cat.info( XMLIn );
            throw new InvokeException( errorMessage, EMErrorReporterDefs.ERR_EMPARSER_PARSE_ERROR_CODE );
        } 
        catch (Exception e) {
        	// Any other failure, such as an IOException from the resolver, prints its stack trace;
        	// only the fixed message and code 141 reach the caller.
        	e.printStackTrace();
            cat.error(EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR);
            throw new InvokeException(EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR,
                                      EMErrorReporterDefs.ERR_EMPARSER_UNDEF_ERROR_CODE);
        }
    }

    /**--------------------------------------------------------------
     * Handle the incoming SAX Parser exceptions
     * Re-Throw the SAXParseException which is in fact the valid syntax errors in the incoming request string
     * which let the user to fix it before REsending the corrected request string to the Enterprise Manager
     */
   public void warning(SAXParseException ex) throws SAXParseException
   {
	   // Warnings are rethrown as well, so a document that draws only a schema warning still fails
	   // with code 140.
	   throw ex;
   }
   
   public void error(SAXParseException ex) throws SAXParseException
   {
	   throw ex;
   }
   
   public void fatalError(SAXParseException ex) throws SAXParseException
   {
	   throw ex;
   }
   
    public void handleException (String ErrorCode)
    {
    }
    
    private String getLocationString(SAXParseException ex) {
        StringBuffer location = new StringBuffer();

        // System Id
        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            location.append(systemId);
        }

        location.append(':');
        location.append(ex.getLineNumber());
        location.append(':');
        location.append(ex.getColumnNumber());

        return location.toString();
    }    

    /**
     * One builder belongs to each EMParser; a DocumentBuilder need not be thread-safe, so one
     * instance should not parse on two threads at once.
     */
    DocumentBuilder _parser = null;

    private EMXMLInvokerConfig _invokerConfig;

    public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMParser";

    static Category cat =
        Category.getInstance(LOGGING_CATEGORY);
}
