package de.jalveno.medini.util.eclipse.core;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * a MediniException wraps an IStatus which can be reported to the user. All nested exceptions are kept in
 * the IStatus.
 */
public class MediniException extends Exception {

    private static final long serialVersionUID = 7291296818605617644L;

    /**
     * the exception-status to thrown
     */
    protected IStatus status;

    /**
     * creates a new Exception with specific status
     * @param message
     * @param exceptionStatus the status to be wrapped
     */
    public MediniException(String message, IStatus exceptionStatus) {
        // The status is stored as given and may be null, but getStatusMessagesAndStackTrace
        // dereferences it.
        super(message);
        this.status = exceptionStatus;
    }
    
    /**
     * creates a new Exception with specific status
     * @param message
     * @param cause the cause
     * @param exceptionStatus the status to be wrapped
     */
    public MediniException(String message, Throwable cause, IStatus exceptionStatus) {
        super(message, cause);
        this.status = exceptionStatus;
    }
    
    /**
     * creates a new Exception with an error status for the given plugin
     * @param message 
     * @param pluginId the id of the plugin the status belongs to
     */
	public MediniException(String message, String pluginId) {
		super(message);
		// The status code is set to IStatus.ERROR as well.
		status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, null);
	}
	
    /**
     * creates a new Exception with an error status for the given plugin
     * @param message 
     * @param pluginId the id of the plugin the status belongs to
     * @param cause wrapped exception
     */
    public MediniException(String message, String pluginId, Throwable cause) {
        super(message, cause);
        // The cause goes both into the exception chain and into the status.
        status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, cause);
    }

    /**
     * @return the IStatus that wraps this exception
     */
    public IStatus getStatus() {
        return status;
    }
    
    /**
     * sets the exception status - can be used to modify a number of exceptions and then log them with the new new status
     * @param exceptionStatus
     */
    public void setStatus(IStatus exceptionStatus) {
        // Only the status is replaced. The message and cause of the exception stay as they are.
        status = exceptionStatus;
    }

    /**
     * gets this exception as a string with all messages and stack traces
     */
    public String getStatusMessagesAndStackTrace() {
        // Output order: toString, then the status tree depth-first, then this exception's stack
        // trace. A cause held by both the status and the exception therefore appears twice.
        String result = this.toString();
        IStatus exceptionStatus = getStatus();
        result += getStatusMessages(exceptionStatus);
        result += getStackTraceAsString(this);
        return result;
    }

    /**
     * gets status messages and exception stack traces associated with an IStatus
     * @param exceptionStatus
     * @return status messages as a String
     */
    private String getStatusMessages(IStatus exceptionStatus) {
        // Each status level starts on a new line, using the platform line separator.
        String result = System.getProperty("line.separator") + exceptionStatus.getMessage();
        Throwable cause = exceptionStatus.getException();
        if(cause != null) {
            result += System.getProperty("line.separator") + getStackTraceAsString(cause);
        }
        IStatus[] children = exceptionStatus.getChildren();
        for (IStatus element : children) {
            // Recursion covers nested MultiStatus children at any depth.
            result += getStatusMessages(element);
        }
        return result;
    }

    /**
     * gets an exception stack trace as a String
     * @param throwable
     * @return stack trace
     */
    private String getStackTraceAsString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        throwable.printStackTrace(writer);
        return stringWriter.getBuffer().toString();
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public void finalize() throws Throwable {
        super.finalize();
    }
}
