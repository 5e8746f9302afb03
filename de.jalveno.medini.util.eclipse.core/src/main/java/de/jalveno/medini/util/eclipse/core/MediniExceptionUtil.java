package de.jalveno.medini.util.eclipse.core;

import de.jalveno.medini.util.eclipse.core.internal.MediniUtilEclipseCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Convenience helpers used to access the l10n and log functions
 */
public class MediniExceptionUtil {

	/**
	 * gets a MediniException to be thrown instead of logging
	 * 
	 * @param message exception message
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 * @return the exception
	 */
	public static MediniException getMediniException(String message, String pluginId) {
		IStatus status = getErrorStatus(message, pluginId, null);
		return new MediniException(message, status);
	}

	/**
	 * gets an error status as an IStatus object
	 * @param message
	 * @param pluginId
	 * @param cause the cause
	 * @return the error status object
	 */
	public static IStatus getErrorStatus(String message, String pluginId, Throwable cause) {
		return new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, cause);
	}

	/**
	 * gets an information status as an IStatus object
	 * @param message
	 * @param pluginId
	 * @param cause the cause
	 * @return the information status object
	 */
	public static IStatus getInfoStatus(String message, String pluginId, Throwable cause) {
		return new Status(IStatus.INFO, pluginId, IStatus.INFO, message, cause);
	}

	/**
	 * gets a warning status as an IStatus object
	 * @param message
	 * @param pluginId
	 * @param cause the cause
	 * @return the warning status object
	 */
	public static IStatus getWarningStatus(String message, String pluginId, Throwable cause) {
		return new Status(IStatus.WARNING, pluginId, IStatus.WARNING, message, cause);
	}

	/**
	 * wraps and returns an exception in a MediniException
	 * 
	 * @param message exception message
	 * @param cause
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 * @return the log error
	 */
	public static MediniException getMediniException(String message, Throwable cause, String pluginId) {
		// A null cause gives a plain error status without an attached exception.
		if(cause == null) {
			return getMediniException(message, pluginId);
		}
		IStatus status = null;
		if(cause instanceof MediniException) {
			// An existing status is reused as it is. The new message and pluginId then appear only
			// on the exception, not in the status.
			status = ((MediniException)cause).getStatus();
		} else if(cause instanceof CoreException) {
			status = ((CoreException)cause).getStatus();
		}
		else {
			// Only a foreign exception gets a fresh error status for the given plug-in.
			status = getErrorStatus(message, pluginId, cause);
		}
		return new MediniException(message, cause, status);
	}

	/**
	 * wraps and returns an exception in a MediniException
	 * 
	 * @param message exception message
	 * @param status the existing status to wrap with this exception
	 * @return the log error
	 */
	public static MediniException getMediniException(String message, IStatus status) {
		// The cause is taken from the status and may be null.
		return new MediniException(message, status.getException(), status);
	}

	/**
	 * replaces the status of a MediniException by an error status for the given plugin
	 * 
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 * @param exception the exception whose status is replaced
	 * @return the same exception
	 */
	public static MediniException getMediniException(String pluginId, MediniException exception) {
		// The new status has no exception attached, so the old status and its cause no longer
		// reach the log. The Java cause chain is kept.
		IStatus status = getErrorStatus(exception.getMessage(), pluginId, null);
		exception.setStatus(status);
		return exception;
	}

	/**
	 * logs an information
	 * 
	 * @param message error message
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 */
	public static void logInfo(String message, String pluginId) {
		IStatus status = getInfoStatus(message, pluginId, null);
		// There is no fallback here: unlike logWarning, logError and log, this requires the
		// plug-in to be active.
		MediniUtilEclipseCorePlugin.getDefault().getLog().log(status);
	}

	/**
	 * logs a MediniException object
	 * 
	 * @param exception exception to be logged
	 * @return the log error
	 */
	public static MediniException logMediniException(MediniException exception) {
		// This requires an active plug-in and a non-null status.
		MediniUtilEclipseCorePlugin.getDefault().getLog().log(exception.getStatus());
		return exception;
	}

	/**
	 * logs an exception by building a MediniException
	 * and sending it to the Eclipse log
	 * 
	 * @param message
	 *            exception message
	 * @param pluginId
	 *            the plugin id of the bundle where the exception occurred
	 * @return the log error
	 */
	public static MediniException logMediniException(String message, Throwable throwable, String pluginId) {
		// For a MediniException or CoreException cause, the logged status is the cause's own
		// status, not one built from this message.
		return logMediniException(getMediniException(message, throwable, pluginId));
	}

	/**
	 * logs an error by building a MediniException
	 * and sending it to the Eclipse log
	 * 
	 * @param message error message
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 * @return the log error
	 */
	public static MediniException logMediniException(String message, String pluginId) {
		return logMediniException(getMediniException(message, pluginId));
	}

	/**
	 * logs a warning (passing no exception)
	 * 
	 * @param message the warning message
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 */
	public static void logWarning(String message, String pluginId) {
		logWarning(message, null, pluginId);
	}

	/**
	 * logs a warning
	 * 
	 * @param message the warning message
	 * @param cause the thrown exception causing the warning
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 */
	public static void logWarning(String message, Throwable cause, String pluginId) {
		if(MediniUtilEclipseCorePlugin.getDefault() == null) {
			// Without an active plug-in, messages go to standard error only.
			System.err.println(message);
			if (cause != null) {
				cause.printStackTrace();
			}
		}
		else {
			IStatus status = getWarningStatus(message, pluginId, cause);
			MediniUtilEclipseCorePlugin.getDefault().getLog().log(status);
		}
	}

	/**
	 * logs an error (passing no exception)
	 * 
	 * @param message the error message
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 */
	public static void logError(String message, String pluginId) {
		if(MediniUtilEclipseCorePlugin.getDefault() == null) {
			System.err.println(message);
		}
		else {
			IStatus status = getErrorStatus(message, pluginId, null);
			MediniUtilEclipseCorePlugin.getDefault().getLog().log(status);
		}
	}

	/**
	 * logs an IStatus
	 * 
	 * @param status the IStatus object
	 */
	public static void log(IStatus status) {
		if (MediniUtilEclipseCorePlugin.getDefault() == null) {
			System.err.println(status.getMessage());
		} else {
			MediniUtilEclipseCorePlugin.getDefault().getLog().log(status);
		}
	}

	/**
	 * logs an error
	 * 
	 * @param message the error message
	 * @param cause the thrown exception causing the error
	 * @param pluginId the plugin id of the bundle where the exception occurred
	 */
	public static void logError(String message, Throwable cause, String pluginId) {
		if (MediniUtilEclipseCorePlugin.getDefault() == null) {
			// In this fallback the cause is not printed, unlike in logWarning.
			System.err.println(message);
		} else {
			IStatus status = getErrorStatus(message, pluginId, cause);
			MediniUtilEclipseCorePlugin.getDefault().getLog().log(status);
		}
	}
}
