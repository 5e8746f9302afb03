package de.jalveno.medini.util.core.nls;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Looks up and formats the strings of a resource bundle. A missing key is not caught here:
 * the MissingResourceException reaches the caller.
 */
public class MediniCoreMessagesUtil {

	private MediniCoreMessagesUtil() {
	}

	public static String getString(String key, ResourceBundle resourceBundle) {
		return resourceBundle.getString(key);
	}

	public static String getFormattedString(String key, Object argument, ResourceBundle resourceBundle) {
		return getFormattedString(key, new Object[] {argument}, resourceBundle);
	}

	public static String getFormattedString(String key, Object[] arguments, ResourceBundle resourceBundle) {
		// null arguments format the pattern without any values
		return MessageFormat.format(getString(key, resourceBundle), arguments == null ? new Object[0] : arguments);
	}
}
