/*
 * Resolves localized strings from per-package resource bundles or from an OSGi bundle's l10n
 * properties. Lookups that throw MissingResourceException are logged and replaced with a visible
 * placeholder instead of propagating, so callers always receive a string from the getString and
 * getFormattedString variants.
 */
package de.jalveno.medini.util.eclipse.core.nls;

import de.jalveno.medini.util.core.nls.MediniCoreMessagesUtil;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * <p>
 * Utility for dealing with property files containing localized resources.
 * The resource bundle of a class is the file messages.properties in the
 * package of that class (cf. {@link MediniCoreMessagesUtil}).
 * </p>
 *
 */
public class MediniMessagesUtil {
	
	private final static String BUNDLE_RESOURCE_NAME_SUFFIX = "messages";

	private MediniMessagesUtil() {
	}

	/**
	 * Uses the JVM default locale; the bundle is loaded with the consumer class's own class
	 * loader, so the properties file must be visible to it.
	 */
	public static String getString(String key, Class<?> resourceBundleConsumerClass) {
		try {
			ResourceBundle resourceBundle = getResourceBundle(resourceBundleConsumerClass);
			return MediniCoreMessagesUtil.getString(key, resourceBundle);
		} catch (MissingResourceException e) {
			return handleMissingResourceException(key, e);
		}
		
	}
	
	public static String getString(String key, Class<?> resourceBundleConsumerClass, String language) {
		try {
			// The language string becomes a language-only locale, so "de" selects messages_de
			// before the usual ResourceBundle fallbacks.
			Locale locale = new Locale(language);
			ResourceBundle resourceBundle = getResourceBundle(resourceBundleConsumerClass, locale);
			return MediniCoreMessagesUtil.getString(key, resourceBundle);
		} catch (MissingResourceException e) {
			return handleMissingResourceException(key, e);
		}
		
	}

	/**
	 * The single-argument form and the array form below differ only in how arguments are handed to
	 * the core formatter; both share the same fallback.
	 */
	public static String getFormattedString(String key, Object argument, Class<?> resourceBundleConsumerClass) {
		try {
			ResourceBundle resourceBundle = getResourceBundle(resourceBundleConsumerClass);
			return MediniCoreMessagesUtil.getFormattedString(key, argument, resourceBundle);
		} catch (MissingResourceException e) {
			return handleMissingResourceException(key, e);
		}
	}

	public static String getFormattedString(String key, Object[] arguments, Class<?> resourceBundleConsumerClass) {
		try {
			ResourceBundle resourceBundle = getResourceBundle(resourceBundleConsumerClass);
			return MediniCoreMessagesUtil.getFormattedString(key, arguments, resourceBundle);
		} catch (MissingResourceException e) {
			return handleMissingResourceException(key, e);
		}
	}
	
	/**
	 * Access for localized strings of a plug-in's bundle properties, defaulting to null.
	 * @return string under key for specified language in specified plug in; return null if none can be computed
	 */
	public static String getBundleString(String key, String bundleID, String language) {		
		
		// Returns null for an unknown bundle ID instead of failing, matching the null default
		// promised above.
		Bundle bundle = Platform.getBundle(bundleID);
		
		if (bundle == null) {
			return null;
		}
		
		// A null language reads the base file, so null gives /OSGI-INF/l10n/bundle.properties and
		// "fr" gives bundle_fr.properties.
		String suffix = language != null ? "_" + language : "";
		
		URL entry = bundle.getEntry("/OSGI-INF/l10n/bundle" + suffix + ".properties");
		
		if (entry == null) {
			return null;
		}
		
		return findValueForKey(key, entry);	
	}

	private static String findValueForKey(String key, URL fileUrl) {
		if (fileUrl != null) {

			// If opening or loading fails, the warning is logged and the lookup still runs on
			// whatever was loaded, normally nothing, which yields null.
			Properties properties = new Properties();
			InputStream stream = null;
			
			try {
				stream = fileUrl.openStream();
				properties.load(stream);
			} catch (IOException e) {
				MediniExceptionUtil.logWarning("Failed to open stzream for resource file " + fileUrl, e,
						"de.jalveno.medini.util.eclipse.core");
			} finally {
				// The stream is closed in finally so it is released whether or not loading
				// succeeded; a close failure is only logged.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						MediniExceptionUtil.logWarning("Failed to close stream for resource file " + fileUrl, e,
								"de.jalveno.medini.util.eclipse.core");
					}
				}
			}

			// Only String values are returned; an absent key gives null.
			Object value = properties.get(key);

			if (value instanceof String) {
				return (String) value;
			} 
		}
		
		return null;
	}
	
	private static String handleMissingResourceException(String key, MissingResourceException e) {
		MediniExceptionUtil.logWarning("Cannot get localized message", e, "de.jalveno.medini.util.eclipse.core");
		// Wraps the key in exclamation marks, so "Foo.title" shows as "!Foo.title!", making
		// missing translations visible in the UI.
		return '!' + key + '!';
	}

	private static String getResourceBundleIdentifier(Class<?> resourceBundleConsumerClass) {
		Package resourceBundleConsumerPackage = resourceBundleConsumerClass.getPackage();
		// A class in package a.b yields the base name "a.b.messages", so every class in one
		// package shares one bundle.
		return resourceBundleConsumerPackage.getName() + "." + BUNDLE_RESOURCE_NAME_SUFFIX;
	}

	private static ResourceBundle getResourceBundle(Class<?> resourceBundleConsumerClass) {
		String resourceBundleName = getResourceBundleIdentifier(resourceBundleConsumerClass);
		return ResourceBundle.getBundle(resourceBundleName, Locale.getDefault(), resourceBundleConsumerClass.getClassLoader());
	}

	private static ResourceBundle getResourceBundle(Class<?> resourceBundleConsumerClass, Locale locale) {
		String resourceBundleName = getResourceBundleIdentifier(resourceBundleConsumerClass);
		return ResourceBundle.getBundle(resourceBundleName, locale, resourceBundleConsumerClass.getClassLoader());
	}

}
