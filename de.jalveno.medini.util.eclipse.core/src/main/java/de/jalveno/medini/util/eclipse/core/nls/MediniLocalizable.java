package de.jalveno.medini.util.eclipse.core.nls;

public abstract class MediniLocalizable {

	public String i18n(String key) {
		// The cast passes null as the whole varargs array rather than as one null argument.
		return i18n(key, (Object[]) null);
	}

	public String i18n(String key, Object... arguments) {
		return i18n(getEffectiveClass(), key, arguments);
	}

	public String i18n(final Class<? extends Object> clazz, String key, Object... arguments) {
		String shortClassName = clazz.getSimpleName();
		// The key is prefixed with the simple class name. For example, key "title" looked up for
		// class Foo becomes "Foo.title".
		return MediniMessagesUtil.getFormattedString(shortClassName + "." + key, arguments, clazz);
	}

	/**
	 * Returns the class to be used for looking up the resource bundle and to the
	 * resource file. Needs to be overwritten in e.g. {@link MediniLocalizableFactory}.
	 */
	protected Class<? extends Object> getEffectiveClass() {
		
		Class<? extends Object> effective = getClass();

		// Anonymous and member classes use their enclosing class, one level up, so they share its
		// bundle and key prefix.
		if (effective.isAnonymousClass()) {
			effective = effective.getEnclosingClass();
		} else if (effective.isMemberClass()) {
			effective = effective.getEnclosingClass();
		}

		return effective;
	}
}
