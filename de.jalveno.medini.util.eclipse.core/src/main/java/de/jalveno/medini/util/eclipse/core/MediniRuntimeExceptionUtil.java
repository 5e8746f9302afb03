package de.jalveno.medini.util.eclipse.core;

/**
 * Logs like {@link MediniExceptionUtil} where the caller cannot throw a checked MediniException.
 */
public class MediniRuntimeExceptionUtil {

	private MediniRuntimeExceptionUtil() {
	}

	/**
	 * logs the exception as {@link MediniExceptionUtil#logMediniException(String, Throwable, String)} does
	 * 
	 * @return an unchecked exception wrapping the logged MediniException, for the caller to throw
	 */
	public static RuntimeException logMediniException(String message, Throwable throwable, String pluginId) {
		return new RuntimeException(message, MediniExceptionUtil.logMediniException(message, throwable, pluginId));
	}
}
