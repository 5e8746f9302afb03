package de.jalveno.medini.kernel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a string with support for multiple languages
 *
 *
 *
 */
public class MediniMultiLanguageString {

	/**
	 * Separates language ids and values in the serialized form.
	 */
	private static final String DELIMITER = "@@@mediniQ@@@";

	/**
	 * Translations by language id.
	 */
	private HashMap values = new HashMap();

	/**
	 * @param multiLanguageStrings
	 *            language ids and values, separated by the delimiter
	 */
	public MediniMultiLanguageString(String multiLanguageStrings) {
		// The delimiter has no regex metacharacters, so split matches it literally, and the limit
		// keeps empty parts. For example, "de@@@mediniQ@@@Hallo@@@mediniQ@@@" gives [de,
		// Hallo, ""], and an empty translation stays paired with its language. A null argument
		// throws.
		String[] keyAndValueArray = multiLanguageStrings.split(DELIMITER, -1);
		// An empty string also ends up here as the "en" value.
		if (keyAndValueArray.length == 1) {
			// no language tags: the whole string is stored as "en"
			values.put("en", keyAndValueArray[0]);
			return;
		}
		// Steps over pairs, so an unpaired last element is dropped. For a repeated language id,
		// the later value wins.
		for (int i = 0; i + 1 < keyAndValueArray.length; i++, i++) {
			String language = keyAndValueArray[i];
			String text = keyAndValueArray[i + 1];
			values.put(language, text);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "";
		Set entries = values.entrySet();
		// a single "en" value is written without tags
		if (entries.size() == 1) {
			// This keeps a plain string unchanged when it is parsed and written back.
			Iterator iterator = entries.iterator();
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((String) entry.getKey()).equals("en")) {
				result += (String) entry.getValue();
				return result;
			}
		}

		// Entries come out in HashMap order, each followed by the delimiter. An empty map yields
		// "".
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			result += (String) entry.getKey();
			result += DELIMITER;
			result += (String) entry.getValue();
			result += DELIMITER;
		}

		return result;
	}

	/*
	 * =========================================== Business getters and setters
	 * ===========================================
	 */

	/**
	 * Adds a translation to this string
	 *
	 * @param language
	 *            language id
	 * @param value
	 *            translation
	 */
	public void addTranslation(String language, String value) {
		// Replaces any earlier translation for the same language.
		values.put(language, value);
	}

	/**
	 * @param language
	 *            language id
	 * @return value
	 */
	public String getTranslation(String language) {
		// A missing language, or a stored null, returns "" instead of null.
		if (values.get(language) != null) {
			return (String) values.get(language);
		}
		return "";
	}

}
