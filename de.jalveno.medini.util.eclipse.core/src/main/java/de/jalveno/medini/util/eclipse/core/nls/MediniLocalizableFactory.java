/*
 * Builds localizers that resolve messages against a caller-given class rather than their own.
 */
package de.jalveno.medini.util.eclipse.core.nls;

public class MediniLocalizableFactory {
	
	public static MediniLocalizable create(final Class<? extends Object> clazz) {
		return new MediniLocalizable() {
			@Override
			protected final Class<? extends Object> getEffectiveClass() {
				return clazz;
			}
		};
	}

}
