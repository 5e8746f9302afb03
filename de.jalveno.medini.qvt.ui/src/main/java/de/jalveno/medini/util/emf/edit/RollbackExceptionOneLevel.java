package de.jalveno.medini.util.emf.edit;

import org.eclipse.core.runtime.IStatus;

/**
 * Indicates that the active transaction was rolled back one level, but not the whole stack. So we
 * do not have to clean up recording and can continue working in the parent transaction as before
 */
public class RollbackExceptionOneLevel extends RuntimeException {

	/**
	 * Kept so a catching level can abort its transaction with the original status.
	 */
	private final IStatus status;
	private static final long serialVersionUID = -5655934600035060040L;

	/**
	 * @param status
	 *           the status of the transaction that was rolled back
	 */
	public RollbackExceptionOneLevel(IStatus status) {
		// status must not be null. Its message becomes the exception message.
		super(status.getMessage());
		this.status = status;
	}

	/**
	 * Gets the final transaction status.
	 * 
	 * @return the status of the transaction that was rolled back
	 */
	public final IStatus getStatus() {
		return status;
	}

}

//EOF
