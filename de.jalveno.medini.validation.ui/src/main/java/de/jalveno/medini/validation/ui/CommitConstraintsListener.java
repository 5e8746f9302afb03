package de.jalveno.medini.validation.ui;

/**
 * Listener for a pressed save button.
 */
public interface CommitConstraintsListener {

	/**
	 * The input shall be commited.
	 */
	void commit();

	/**
	 * The input should be reverted.
	 */
	void revert();
}
