/*
 * Base for operations that run themselves through the shared Eclipse operation history and report
 * failure as an exception rather than a status.
 */
package de.jalveno.medini.util.eclipse.core.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class MediniAbstractOperation extends AbstractOperation {

	public MediniAbstractOperation(String label) {
		super(label);
	}

	public void clientExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Executing through the history rather than calling execute directly lets the history run
		// the operation and record it for undo.
		IStatus status = OperationHistoryFactory.getOperationHistory().execute(this, monitor, info);	

		// Any severity other than OK, including INFO, WARNING and CANCEL, is turned into an
		// ExecutionException carrying the status message and cause.
		if (status.getSeverity() != IStatus.OK) {
			throw new ExecutionException(status.getMessage(), status.getException());		
		}
	}
}
