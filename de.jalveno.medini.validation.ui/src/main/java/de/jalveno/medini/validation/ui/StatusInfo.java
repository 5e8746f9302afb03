package de.jalveno.medini.validation.ui;

import org.eclipse.core.runtime.Status;

/**
 * The state of a dialog's input: OK until an error is set.
 */
public class StatusInfo extends Status {

	public StatusInfo() {
		super(OK, "de.jalveno.medini.validation.ui", "");
	}

	public void setError(String message) {
		setSeverity(ERROR);
		setMessage(message);
	}
}
