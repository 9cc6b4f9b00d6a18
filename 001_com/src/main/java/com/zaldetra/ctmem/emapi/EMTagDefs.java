/*
 * Holds the element, attribute, value and namespace strings for EMAPI requests and responses
 * carried in SOAP envelopes. There is one namespace URI and one schema file name for each schema
 * version 630, 640, 700 and 800. EMParser writes these same URIs and file names as literals when
 * it builds its external schema location. A change here must be mirrored there.
 */
package com.zaldetra.ctmem.emapi;

/**
 * Common tag, attribute and namespace strings.
 *
 *
 */

public class EMTagDefs {

    //  general request and response tags

    public final static String cmRequestNameTag    = "request_";
    public final static String cmResponseTokenTag  = "response_token";
    public final static String cmResponseDataTag    = "response_data";
    public final static String cmUserTokenTag    = "user_token";
    public final static String cmMessagePackageTag    = "message_package";
    public final static String cmResponseTag = "response";
    public final static String cmVersionTag = "version";
    public final static String cmStatusTag = "status";


	
	// general attributes

	public final static String cmNameAttr = "name";
	public final static String cmMinorCodeAttr	= "minor";
	public final static String cmMajorCodeAttr = "major";

	// General Values
	public final static String cmNmsStr = "ctmem";
	public final static String cmVersionStr = "1.0";
	public final static String STATUS_OK = "OK";
	public final static String STATUS_EXEC = "EXEC";
	public final static String STATUS_ERROR = "ERROR";



	// namespace strings
	public final static String cmQualStr_prefix = "http://www.zaldetra.com/ctmem/schema";
	/**
	 * EMParser treats any namespace other than the 640, 700 and 800 ones as this one and validates
	 * against EMAPI_630.xsd.
	 */
	public final static String cmQualStr_630 = "http://www.zaldetra.com/ctmem/schema630";
	public final static String cmQualStr_640 = "http://www.zaldetra.com/ctmem/schema640";
	public final static String cmQualStr_700 = "http://www.zaldetra.com/ctmem/schema700";
	public final static String cmQualStr_800 = "http://www.zaldetra.com/ctmem/schema800";
	public final static String spQualStr  = "http://schemas.xmlsoap.org/soap/envelope/";

	// Schema file Strings
	public final static String cmSchemaFileName_630 = "EMAPI_630.xsd";
	public final static String cmSchemaFileName_640 = "EMAPI_640.xsd";
		public final static String cmSchemaFileName_700 = "EMAPI_700.xsd";
	public final static String cmSchemaFileName_800 = "EMAPI_800.xsd";
	public final static String spSchemaFileName = "SOAPEnv.xsd";

	// SOAP extension for basic support

	public final static String SOAP_STR_NAMESPACE_PREFIX = "SOAP-ENV";
	// SOAP ENVELOPE

	public final static String SOAP_TAG_MESSAGE_ENVELOPE = 			"Envelope";
	public final static String SOAP_TAG_BODY = 						"Body";
	public final static String SOAP_TAG_FAULT = 					"Fault";
	public final static String SOAP_TAG_FAULT_CODE = 				"Faultcode";
	public final static String SOAP_TAG_FAULT_STRING = 				"Faultstring";
	public final static String SOAP_TAG_DETAIL = 					"Detail";
}
