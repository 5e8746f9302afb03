/*
 * Converts command parameter values between strings and Booleans: "true" in any letter case gives
 * true, any other string or null gives false, and a null object gives an empty string.
 */
package de.jalveno.medini.util.eclipse.commands;

import org.eclipse.core.commands.AbstractParameterValueConverter;
import org.eclipse.core.commands.ParameterValueConversionException;

public class BooleanValueConverter extends AbstractParameterValueConverter {

	public Object convertToObject(String parameterValue) throws ParameterValueConversionException {
		return new Boolean(parameterValue);
	}

	public String convertToString(Object parameterValue) throws ParameterValueConversionException {
		if (parameterValue == null) {
			return "";
		}
		return parameterValue.toString();
	}

}
