/*
 * Pairs numeric error codes with message texts, one int constant and, for most conditions, one
 * String constant. The codes are grouped by range: 1 to 14 for connection, configuration,
 * properties-file and log-file failures, 101 to 103 for the basic invoker, 111 and 112 for
 * responses, 131 to 134 for requests, and 140 and 141 for the parser. EMParser passes codes from
 * the parser range to InvokeException along with a message. Every member is a public static final
 * int or String constant, so Java copies its value into each class that reads it at compile time.
 * A changed code or text reaches callers only after they are recompiled.
 */
package com.zaldetra.ctmem.emapi;

public class EMErrorReporterDefs {
	// list of error codes to report
	public static final int 	ERR_FATAL_CODE = 								1;
	public static final String ERR_FATAL = "Fatal error";

	public static final int ERR_NULL_REQUEST_CODE = 						2;
	public static final String ERR_NULL_REQUEST = "Null XML document - nothing to do";

	public static final int ERR_SERVER_CONNECTION_REGISTRATION_CODE = 	3;
	public static final String ERR_SERVER_CONNECTION_REGISTRATION = "Failed to establish connection with server - no server registered under this hostname";

	public static final int ERR_SERVER_CONNECTION_RESOLVE_CODE = 			4;
	public static final String ERR_SERVER_CONNECTION_RESOLVE = "Failed to resolve server name - please check your hostname";

	public static final int ERR_SERVER_CONNECTION_COMPONENT_TYPE_CODE = 5;
	public static final String ERR_SERVER_CONNECTION_COMPONENT_TYPE = "Failed to establish connection with server - not a valid component type, check your hostname";

	public static final int ERR_INTERFACE_RESOLVE_CODE = 					6;
	public static final String ERR_INTERFACE_RESOLVE = "Failed resolving XMLInvoker interface";

	public static final int ERR_SERVER_CONNECTION_LOCATOR_CODE = 			7;
	public static final String ERR_SERVER_CONNECTION_LOCATOR = "Failed to establish connection with server - check your connection with the locator";

	public static final int ERR_SERVER_CONNECTION_CORBA_CONFIG_CODE = 	8;
	public static final String ERR_SERVER_CONNECTION_CORBA_CONFIG = "Failed to establish connection with - check your corba configuration";

	public static final int ERR_PROPERTIES_FILE_NOT_FOUND_CODE	= 	9;
	public static final String ERR_PROPERTIES_FILE_NOT_FOUND = "Properties file not found";

	public static final int ERR_PROPERTIES_FILE_READ_CODE = 				10;
	public static final String ERR_PROPERTIES_FILE_READ = "Failed to read properties file";

	public static final int ERR_INVALID_COMPONENT_HOST_CODE = 				11;
	public static final String ERR_INVALID_COMPONENT_HOST = "Invalid component type - hostname was not assigned";

	public static final int ERR_INVALID_COMPONENT_NAME_CODE = 				12;
	public static final String ERR_INVALID_COMPONENT_NAME = "Invalid component type - component name was not assigned";

	public static final int ERR_WRITE_LOG_FILE_CODE = 						13;
	public static final String ERR_WRITE_LOG_FILE = "Failed to write log file";

	public static final int ERR_INVALID_PWD_POLICY_CODE = 14;
	public static final String ERR_INVALID_PWD_POLICY = "Server reported an invalid password policy.";

	// basic EMInvoker errors
	public static final int ERR_BASIC_EMINVOKER_TIMEOUT_CODE = 			101;
	public static final String ERR_BASIC_EMINVOKER_TIMEOUT = "Invoke timeout - no response after ";						// add NUM SECONDS

	public static final int ERR_BASIC_EMINVOKER_INTERR_CODE = 			102;
	public static final String ERR_BASIC_EMINVOKER_INTERR = "Invoke request exited because a InterruptedException occurred";

	public static final int ERR_BASIC_EMINVOKER_PARSER_FEAT_CODE = 		103;
	public static final String ERR_BASIC_EMINVOKER_PARSER_FEAT = "Error in setting up parser feature";


	// errors for EMXMLDocument
	public static final int ERR_DOCUMENT_RESPONSE_FORMAT_INVALID_CODE = 111;
	public static final String ERR_DOCUMENT_RESPONSE_FORMAT_INVALID = "Response format is not valid.";

	public static final int ERR_DOCUMENT_RESPONSE_TAG_MISSING_CODE = 	112;
	/**
	 * The text ends with "tag: " so a tag name can be appended. For example, adding
	 * EMTagDefs.cmResponseTokenTag gives "Response format is not valid. Cannot find tag:
	 * response_token".
	 */
	public static final String ERR_DOCUMENT_RESPONSE_TAG_MISSING = "Response format is not valid. Cannot find tag: ";

	// errors for EMXMLRequest
	public static final int ERR_DOCUMENT_REQ_ENV_FORMAT_INVALID_CODE = 	131;
	public static final String ERR_DOCUMENT_REQ_ENV_FORMAT_INVALID = "XML format is not valid.";

	public static final int ERR_DOCUMENT_REQ_FORMAT_INVALID_CODE = 		132;
	public static final String ERR_DOCUMENT_REQ_FORMAT_INVALID = "Request format is not valid.";

	public static final int ERR_DOCUMENT_REQ_NO_USER_TOKEN_CODE = 		133;
	public static final String ERR_DOCUMENT_REQ_NO_USER_TOKEN = "Can't find user token.";

	public static final int ERR_DOCUMENT_REQ_TAG_MISSING_BASIC_CODE = 	134;	// add the tag value
	/**
	 * This text also ends with "tag: ", so the name of the missing request tag can be appended in
	 * the same way as for code 112.
	 */
	public static final String ERR_DOCUMENT_REQ_TAG_MISSING_BASIC = "Request format is not valid. Verify XML for correctness and invalid characters. Cannot find tag: ";

	// parser errors
	public static final int ERR_EMPARSER_PARSE_ERROR_CODE =				140;
	/**
	 * EMParser.parse throws code 141 with the fixed text below for any exception other than
	 * SAXParseException. Code 140 has no String constant here because the parser builds its
	 * message from the file name, line and column plus the parser's own text, ending with CR LF.
	 */
	public static final int ERR_EMPARSER_UNDEF_ERROR_CODE =				141;
	public static final String ERR_EMPARSER_UNDEF_ERROR = "Undefined Exception on Parser";

	}
