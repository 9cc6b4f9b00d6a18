/*
 * Holds the shared string constants used to build and read request and reply XML: element and
 * attribute names, the namespace prefix and version, status values, namespace URIs and schema file
 * names for each schema version, and SOAP envelope tag names. Every field is a public static final
 * String set from a literal, so each is a compile-time constant that is inlined into the classes
 * using it, and changing a value means rebuilding those classes too.
 */
package com.zaldetra.ctmem.emapi;

// Keep all tags and properties name constants in one file
public class EMTagDefs {
    // Tag names definitions
    public static final String cmRequestNameTag = "request_";
    public static final String cmResponseTokenTag = "response_token";
    public static final String cmResponseDataTag = "response_data";
    public static final String cmUserTokenTag = "user_token";
    public static final String cmMessagePackageTag = "message_package";
	public static final String cmResponseTag = "response";
	
	// Common attributes
	public static final String cmVersionTag = "version";
	public static final String cmStatusTag = "status";
	
	// Main nodes atributes
	public static final String cmNameAttr = "name";

	// Keep status codes for reply messages
	public static final String cmMinorCodeAttr = "minor";  // for error codes
	public static final String cmMajorCodeAttr = "major";
	
	// Namespace names
	public static final String cmNmsStr = "ctmem";
	public static final String cmVersionStr = "1.0";
	
	// Values of status attribute
	public static final String STATUS_OK = "OK";
	public static final String STATUS_EXEC = "EXEC";
	public static final String STATUS_ERROR = "ERROR";
	
	// Namespace identifiers (in URIs format)
	public static final String cmQualStr_prefix = "http://www.vendor.example/ctmem/schema";
	public static final String cmQualStr_630 = "http://www.vendor.example/ctmem/schema630";
	public static final String cmQualStr_640 = "http://www.vendor.example/ctmem/schema640";
	public static final String cmQualStr_700 = "http://www.vendor.example/ctmem/schema700";
	public static final String cmQualStr_800 = "http://www.vendor.example/ctmem/schema800";
	public static final String cmQualStr_900 = "http://www.vendor.example/ctmem/schema900";
	public static final String cmQualStr_918 = "http://www.vendor.example/ctmem/schema918";

	
	// SOAP Tags and ids definitions
	public static final String spQualStr = "http://schemas.xmlsoap.org/soap/envelope/";
	
	// EMAPI Schema Names
	public static final String cmSchemaFileName_630 = "EMAPI_630.xsd";
	public static final String cmSchemaFileName_640 = "EMAPI_640.xsd";
	public static final String cmSchemaFileName_700 = "EMAPI_700.xsd";
	public static final String cmSchemaFileName_800 = "EMAPI_800.xsd";
	public static final String cmSchemaFileName_900 = "EMAPI_900.xsd";
	public static final String cmSchemaFileName_918 = "EMAPI_918.xsd";
	
	// SOAP Schema Name
	public static final String spSchemaFileName = "SOAPEnv.xsd";
	
	
	/**
	 * Joined with a colon, the prefix and each local name below form qualified SOAP element names
	 * such as SOAP-ENV:Body.
	 */
	public static final String SOAP_STR_NAMESPACE_PREFIX = "SOAP-ENV";
	public static final String SOAP_TAG_MESSAGE_ENVELOPE = "Envelope";
	public static final String SOAP_TAG_BODY = "Body";
	public static final String SOAP_TAG_FAULT = "Fault";
	public static final String SOAP_TAG_FAULT_CODE = "Faultcode";
	public static final String SOAP_TAG_FAULT_STRING = "Faultstring";
	public static final String SOAP_TAG_DETAIL = "Detail";
}
