/*
 * Holds error codes paired with their message texts: each int code sits beside the String that
 * callers pass with it. The codes are grouped by range: 1 to 14 for setup and connection, 101 to
 * 103 for the polling invoker, 111 and 112 for server replies, 131 to 134 for request documents,
 * and 140 and 141 for the parser. All are compile-time constants, so Java copies their values into
 * the calling classes, and a changed value reaches those classes only after they are recompiled.
 * Some messages end in "tag: " or "after " because callers append detail to them.
 */
package com.zaldetra.ctmem.emapi;

/**--------------------------------------------------------------------------
 * Error messages and defintions for the EMAPI messages
 */
public class EMErrorReporterDefs
{
	//----------------------------------------------------------
    // Method: unknow problem
    //----------------------------------------------------------

    public final static int ERR_FATAL_CODE = 1;
    /**
     * The most general code; its message carries no detail about the cause.
     */
    public final static String ERR_FATAL =
    "Fatal error";


    //----------------------------------------------------------
    // Method: blank file
    //----------------------------------------------------------

    public final static int ERR_NULL_REQUEST_CODE = 2;
    /**
     * The message states that the XML document is null.
     */
    public final static String ERR_NULL_REQUEST =
    "Null XML document - nothing to do";

    //----------------------------------------------------------
    // Method: failed to establish connection
    //----------------------------------------------------------
    public final static int ERR_SERVER_CONNECTION_REGISTRATION_CODE = 3;
    /**
     * This code and the two after it separate connection failures by cause: nothing registered
     * under the host name, a name that does not resolve, and a host that is not a valid component
     * type.
     */
    public final static String ERR_SERVER_CONNECTION_REGISTRATION =
    "Failed to establish connection with server - no server registered under this hostname";

    //----------------------------------------------------------
    // Method: failed to resolve server name
    //----------------------------------------------------------
    public final static int ERR_SERVER_CONNECTION_RESOLVE_CODE = 4;
    public final static String ERR_SERVER_CONNECTION_RESOLVE =
    "Failed to resolve server name - please check your hostname";

    //----------------------------------------------------------
    // Method: failed to resolve component type
    //----------------------------------------------------------
    public final static int ERR_SERVER_CONNECTION_COMPONENT_TYPE_CODE = 5;
    public final static String ERR_SERVER_CONNECTION_COMPONENT_TYPE =
    "Failed to establish connection with server - not a valid component type, check your hostname";

    //----------------------------------------------------------
    // Method: XMLInvoker interface resolve
    //----------------------------------------------------------
    public final static int ERR_INTERFACE_RESOLVE_CODE = 6;
    /**
     * A failure to resolve the XMLInvoker interface; it is kept apart from the connection codes
     * above.
     */
    public final static String ERR_INTERFACE_RESOLVE =
    "Failed resolving XMLInvoker interface";
        
        //----------------------------------------------------------                                                                                    
            // Method: failed to connect through the locator                                                                                                
            //----------------------------------------------------------                                                                               
            public final static int ERR_SERVER_CONNECTION_LOCATOR_CODE = 7;                                                                             
            /**
             * The connection failure that happens when going through the locator rather than
             * directly to a host.
             */
            public final static String ERR_SERVER_CONNECTION_LOCATOR =                                                                                  
            "Failed to establish connection with server - check your connection with the locator";  

    //----------------------------------------------------------
    // Method: Properties file not found
    //----------------------------------------------------------
    public final static int ERR_PROPERTIES_FILE_NOT_FOUND_CODE = 9;
    /**
     * Kept separate from code 10, so that a properties file that does not exist can be told apart
     * from one that exists but cannot be read.
     */
    public final static String ERR_PROPERTIES_FILE_NOT_FOUND =
            "Properties file not found";

    //----------------------------------------------------------
    // Method:  failed to read properties file
    //----------------------------------------------------------
    public final static int ERR_PROPERTIES_FILE_READ_CODE = 10;
    public final static String ERR_PROPERTIES_FILE_READ =
            "Failed to read properties file";
     
    //----------------------------------------------------------
    // Method: invalid component type:
    //----------------------------------------------------------
    public final static int ERR_INVALID_COMPONENT_HOST_CODE = 11;
    /**
     * This code and code 12 tell apart a component that has no host name from one that has no
     * component name.
     */
    public final static String ERR_INVALID_COMPONENT_HOST =
            "Invalid component type - hostname was not assigned";

    //----------------------------------------------------------
    // Method: invalid component type:
    //----------------------------------------------------------
    public final static int ERR_INVALID_COMPONENT_NAME_CODE = 12;
    public final static String ERR_INVALID_COMPONENT_NAME =
            "Invalid component type - component name was not assigned";

    //----------------------------------------------------------
    //Method: failed to write log file:
    //----------------------------------------------------------
    public final static int ERR_WRITE_LOG_FILE_CODE = 13;
    public final static String ERR_WRITE_LOG_FILE =
            "Failed to write log file";
     
    //----------------------------------------------------------
    //Method:  failed password policy
    //----------------------------------------------------------
    public final static int ERR_INVALID_PWD_POLICY_CODE = 14;
    /**
     * The message puts the cause on the server's reply about the password policy.
     */
    public final static String ERR_INVALID_PWD_POLICY =
            "Server reported an invalid password policy.";
     
     
    //----------------------------------------------------------
    // Method: Timeout
    //----------------------------------------------------------
    public final static int ERR_BASIC_EMINVOKER_TIMEOUT_CODE = 101;
    /**
     * EMBasicXMLInvoker appends the timeout in whole seconds and " sec": a timeout of 30000 ms
     * gives "Invoke timeout - no response after 30 sec". The division is an integer division, so
     * 1500 ms shows as "1 sec".
     */
    public final static String ERR_BASIC_EMINVOKER_TIMEOUT =
            "Invoke timeout - no response after ";

    //----------------------------------------------------------
    // Method: Interrupted Exception
    //----------------------------------------------------------
    public final static int ERR_BASIC_EMINVOKER_INTERR_CODE = 102;
    /**
     * EMBasicXMLInvoker logs this text with the exception when a wait between polls is
     * interrupted; there it is logged, not thrown.
     */
    public final static String ERR_BASIC_EMINVOKER_INTERR =
            "Invoke request exited because a InterruptedException occurred";

    //----------------------------------------------------------
    // Method: Parser Feature
    //----------------------------------------------------------
    public final static int ERR_BASIC_EMINVOKER_PARSER_FEAT_CODE = 103;
    public final static String ERR_BASIC_EMINVOKER_PARSER_FEAT =
            "Error in setting up parser feature";
    
    //----------------------------------------------------------
    // Method: Invalid reply format
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_RESPONSE_FORMAT_INVALID_CODE = 111;
    /**
     * EMAsyncResponseDoc uses this message when a reply has no root element, or when the root has
     * no first child.
     */
    public final static String ERR_DOCUMENT_RESPONSE_FORMAT_INVALID =
            "Response format is not valid.";
                             
    //----------------------------------------------------------
    // Method: Missing node in reply
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_RESPONSE_TAG_MISSING_CODE = 112;
    /**
     * Ends in "tag: " so that the name of the missing tag follows it; EMAsyncResponseDoc appends
     * "response", giving "Response format is not valid. Cannot find tag: response".
     */
    public final static String ERR_DOCUMENT_RESPONSE_TAG_MISSING =
            "Response format is not valid. Cannot find tag: ";

    //----------------------------------------------------------
    // Method: Invalid request envelope format
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_REQ_ENV_FORMAT_INVALID_CODE = 131;
    /**
     * This code and the three after it cover the request side: the envelope, the request body, the
     * user token and a missing tag.
     */
    public final static String ERR_DOCUMENT_REQ_ENV_FORMAT_INVALID =
            "XML format is not valid.";
            
    //----------------------------------------------------------
    // Method: Invalid request format
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_REQ_FORMAT_INVALID_CODE = 132;
    public final static String ERR_DOCUMENT_REQ_FORMAT_INVALID =
            "Request format is not valid.";
                       
    //----------------------------------------------------------
    // Method: User token not found
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_REQ_NO_USER_TOKEN_CODE = 133;
    public final static String ERR_DOCUMENT_REQ_NO_USER_TOKEN =
            "Can't find user token.";

    //----------------------------------------------------------
    // Method: Missing note in request
    //----------------------------------------------------------
    public final static int ERR_DOCUMENT_REQ_TAG_MISSING_BASIC_CODE = 134;
    /**
     * Also ends in "tag: ", so the caller appends the name of the tag it could not find.
     */
    public final static String ERR_DOCUMENT_REQ_TAG_MISSING_BASIC =
            "Request format is not valid. Verify XML for correctness and invalid characters. Cannot find tag: ";
	
	/**
	 * Has no paired message; EMParser builds the text for this code from the error location and
	 * the parser's own message.
	 */
	public final static int ERR_EMPARSER_PARSE_ERROR_CODE = 140;
	
	/**
	 * EMParser uses this pair for any parse failure other than a SAXParseException.
	 */
	public final static int ERR_EMPARSER_UNDEF_ERROR_CODE = 141;
	public final static String ERR_EMPARSER_UNDEF_ERROR =
            "Undefined Exception on Parser";
}
