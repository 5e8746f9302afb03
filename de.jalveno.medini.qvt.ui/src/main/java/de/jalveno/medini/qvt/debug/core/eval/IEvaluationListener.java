package de.jalveno.medini.qvt.debug.core.eval;

import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReply;

/**
 * Interface for delivering the results of a program evaluation.
 */
public interface IEvaluationListener {

	/**
	 * Called when an evaluation completes. If evaluation was unsuccessful
	 * the '<code>reply</code>' argument is expected to be an instance of 
	 * '<code>QVTDebugReplyFailure</code>'
	 * @param reply the result of the evaluation or '<code>null</code>' if 
	 * evaluation failed in a way so that we don't even get a
	 * '<code>QVTDebugReplyFailure</code>'. 
	 */
	void evaluationComplete(QVTDebugReply reply);		
}
