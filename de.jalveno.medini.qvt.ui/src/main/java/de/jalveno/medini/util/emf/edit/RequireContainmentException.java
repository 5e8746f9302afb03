package de.jalveno.medini.util.emf.edit;

/**
 * Exception indicating that a containment is required.
 */
public class RequireContainmentException extends Throwable {

	/**
	 * Extends Throwable directly, so it is checked and not caught by catch (Exception).
	 */
	private static final long serialVersionUID = 8309339036669682650L;

}

//EOF
