package de.jalveno.medini.util.eclipse.dialogs;

import java.util.Calendar;

/**
 * A validator to be used to validate picked dates.
 * 
 */
public interface IDateValidator {
	/**
	 * Validates the picked date
	 * 
	 * @param date
	 *            the date to be validated.
	 * @return <code>null</code> if the date is valid, else a description of the kind of invalidity of the given <code>date</code>
	 */
	public String isValidDate(final Calendar date);
}
