package com.zaldetra.ctmem.emapi;

/**
 * exception thrown whenever an error occurs
 */
public class InvokeException extends Throwable {
    private static final long serialVersionUID = 1L;
    
    /**
     * an exception
     * 
     * @param reason
     */
    public InvokeException(String reason) {
        super(reason);
    }
    
    /**
     * an exception
     * 
     * @param reason
     * @param minorCode
     */
    public InvokeException(String reason, int minorCode) {
        super(reason);
        this.minorCode = minorCode;
    }
    
    /**
     * an exception
     * 
     * @param reason
     * @param minorCode
     * @param majorCode
     */
    public InvokeException(String reason, int minorCode, int majorCode) {
        super(reason);
        this.minorCode = minorCode;
        this.majorCode = majorCode;
    }
    
    /**
     * an exception
     * 
     * @param reason
     * @param minorCode
     * @param majorCode
     * @param severity
     */
    public InvokeException(String reason, int minorCode, int majorCode, int severity) {
        super(reason);
        this.minorCode = minorCode;
        this.majorCode = majorCode;
        this.severity = severity;
    }
    
    /**
     * Example: default codes and message "x" give "Error (major: 500 minor: 0 severity: 2) -
     * com.zaldetra.ctmem.emapi.InvokeException: x".
     */
    @Override
    public String toString() {
        return "Error " + "(major: " + getMajorCode() + " minor: " + getMinorCode() + " severity: " + getSeverity() + ") - " + super.toString();
    }
    
    /**
     * Defaults apply when a constructor omits a code; severity 2 equals ERROR.
     */
    private int minorCode = 0;
    private int majorCode = 500;
    private int severity = 2;
    
    /**
     * Severity levels, where lower numbers are more severe.
     */
    public static final int FATAL = 1;
    public static final int ERROR = 2;
    public static final int WARN = 3;
    public static final int INFO = 4;

    public int getMinorCode() {
        return this.minorCode;
    }
    
    public int getMajorCode() {
        return this.majorCode;
    }
    
    public int getSeverity() {
        return this.severity;
    }
    
    public String getReason() {
        return getMessage();
    }
    
}
