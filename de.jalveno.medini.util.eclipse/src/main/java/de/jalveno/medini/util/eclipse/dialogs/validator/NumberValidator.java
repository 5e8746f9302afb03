package de.jalveno.medini.util.eclipse.dialogs.validator;

import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * IInputValidator that validates an input string to be a number. Numbers that are too small or too large are invalid, as are strings
 * that are not numbers.
 * (To select between integers and reals use an extra validator.)<br>
 * A {@link NumberValidator} can be used with {@link InputDialog} or {@link MediniUserInputDialog} to test the users input.
 * @see InputDialog
 * @see MediniUserInputDialog
 */
public class NumberValidator implements IInputValidator {
    private int myLowerBound = Integer.MIN_VALUE;
    /**
     * The default upper bound is Integer.MAX_VALUE - 1, so "2147483647" is rejected with the
     * upper-bound message unless an explicit bound is given.
     */
    private int myUpperBound = Integer.MAX_VALUE - 1;

    /**
     * Creates a {@link IInputValidator} to test numbers reaching from <code>lowerBound</code> to <code>Integer.MAX_VALUE - 1</code>.
     * @param lowerBound the smallest valid number
     */
    public NumberValidator(final int lowerBound) {
        this (lowerBound, Integer.MAX_VALUE - 1);
    }

    /**
     * Creates a {@link IInputValidator} to test numbers reaching from <code>lowerBound</code> to <code>upperBound</code>.
     * @param lowerBound the smallest valid number
     * @param upperBound the largest valid number
     */
    public NumberValidator(final int lowerBound, final int upperBound) {
        myLowerBound = lowerBound;
        myUpperBound = upperBound;
    }

    public String isValid(final String newText) {
        try {
            // parseInt throws NumberFormatException for null, empty, non-numeric and
            // out-of-int-range text such as "2147483648"; all of these get the not-a-number
            // message.
            final int value = Integer.parseInt(newText);
            if (value < myLowerBound) {
                // The error text is the localized message with the violated bound appended.
                return MediniMessagesUtil
                        .getString("NumberValidator.error.message.lowerBoundViolation", NumberValidator.class) + myLowerBound; //$NON-NLS-1$
            }
            if (value > myUpperBound) {
                return MediniMessagesUtil
                        .getString("NumberValidator.error.message.upperBoundViolation", NumberValidator.class) + myUpperBound; //$NON-NLS-1$
            }
        } catch (final NumberFormatException e) {
            return MediniMessagesUtil.getString("NumberValidator.error.message.notANumber", NumberValidator.class); //$NON-NLS-1$
        }
        // Null signals valid input to the IInputValidator caller.
        return null;
    }
}
