/*
 * Evaluates a watch expression against a QVT stack frame without blocking the caller:
 * evaluateExpression finds the frame from the context, doEvaluation queues an EvaluationRunnable
 * on the frame's QVTThread, and that runnable later sends a get-value request and reports back
 * through the stored IWatchExpressionListener. The expression text and listener live in fields
 * shared with the runnable, which reads them when it runs rather than when it is queued. Any path
 * that cannot evaluate hands the listener a null result instead of a value.
 */
package de.jalveno.medini.qvt.debug.core.eval;

import de.jalveno.medini.qvt.debug.core.model.QVTDebugTarget;
import de.jalveno.medini.qvt.debug.core.model.QVTStackFrame;
import de.jalveno.medini.qvt.debug.core.model.QVTThread;
import de.jalveno.medini.qvt.debug.core.model.QVTValue;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReply;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReplyFailure;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReplyGetValue;
import de.jalveno.medini.qvt.execution.debug.requests.QVTDebugRequestGetValue;
import de.jalveno.medini.qvt.execution.debug.stackframe.QVTStackFrameExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * An asynchronous delegate to evaluate a watch expression
 */
public class WatchExpressionDelegate implements IWatchExpressionDelegate {

	/**
	 * Listener and expression text from the latest evaluateExpression call; EvaluationRunnable
	 * reads both at run time.
	 */
	private IWatchExpressionListener fListener;
	private String fExpressionText;

	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IWatchExpressionDelegate#evaluateExpression(java.lang.String, org.eclipse.debug.core.model.IDebugElement, org.eclipse.debug.core.model.IWatchExpressionListener)
	 */
	public void evaluateExpression(String expression, IDebugElement context, 
			final IWatchExpressionListener listener) {
		// Stored before anything else because every exit below, including the queued runnable,
		// reports through fListener and reads fExpressionText.
		fExpressionText= expression;
		fListener= listener;
		IStackFrame frame = null;
		if (context instanceof IStackFrame) {
			frame = (IStackFrame) context;
		} else if (context instanceof IThread) {
			// For a thread context the top frame is used; a DebugException is swallowed, so frame
			// stays null and the listener gets a null result.
			try {
				frame = ((IThread) context).getTopStackFrame();
			} catch (DebugException e) {
			}
		}
		if (frame == null) {
			fListener.watchEvaluationFinished(null);
		} else {
			// Frames that cannot adapt to QVTStackFrame yield null here and are answered with a
			// null result.
			QVTStackFrame stackFrame =
					((IAdaptable)frame).getAdapter(QVTStackFrame.class);
			if (stackFrame != null) {
				doEvaluation(stackFrame);
			} else {
				fListener.watchEvaluationFinished(null);
			}
		}
	}
	
	/**
	 * Queues the evaluation on the frame's thread instead of running it here, so the request is
	 * sent when that thread runs its queued runnables.
	 */
	protected void doEvaluation(final QVTStackFrame qvtStackFrame) {
		QVTThread thread = (QVTThread) qvtStackFrame.getThread();
		if (preEvaluationCheck(thread)) {
			thread.queueRunnable(new EvaluationRunnable(qvtStackFrame,thread));
		} else {
			fListener.watchEvaluationFinished(null);
		}
	}

	/**
	 * Runs one get-value request for the stored expression in the given frame and turns the reply
	 * into an IWatchExpressionResult.
	 */
	private final class EvaluationRunnable implements Runnable {
		private final QVTStackFrame fStackFrame;
		private QVTThread thread;

		private EvaluationRunnable(QVTStackFrame frame, QVTThread thread) {
			fStackFrame = frame;
			this.thread = thread;
		}
		
		public void run() {
			IEvaluationListener listener = new IEvaluationListener() {
				public void evaluationComplete(final QVTDebugReply result) {
					// The result reads the reply lazily: a QVTDebugReplyGetValue gives a QVTValue,
					// a QVTDebugReplyFailure gives one error message, and a null reply gives no
					// value and no errors.
					IWatchExpressionResult evalResult= new IWatchExpressionResult() {
						public IValue getValue() {
							if (result instanceof QVTDebugReplyGetValue) {
								return new QVTValue((QVTDebugTarget)fStackFrame.getDebugTarget(), 
			                            ((QVTDebugReplyGetValue)result).getValue(),
			                            fStackFrame.getFrame());
							}
							return null;
						}
						
						public boolean hasErrors() {
							return result instanceof QVTDebugReplyFailure;
						}
						
						public String[] getErrorMessages() {
							if (result instanceof QVTDebugReplyFailure) {
								return new String[] {
										((QVTDebugReplyFailure)result).getMessage()
								};
							}
							return new String[0];
						}
						
						public String getExpressionText() {
							return fExpressionText;
						}
						
						// Errors are reported only as messages, never as an exception object.
						public DebugException getException() {
							return null;
						}
						
					};

					fListener.watchEvaluationFinished(evalResult);					
				}
			};

			try {
				// sendRequest blocks until the reply arrives; if it throws DebugException, the
				// listener gets null instead of a result.
				QVTDebugReply eval = thread.sendRequest(new QVTDebugRequestGetValue(new QVTStackFrameExpression(fExpressionText, fStackFrame
								.getFrame())));
				listener.evaluationComplete(eval);
			} catch (DebugException e) {
				fListener.watchEvaluationFinished(null);
			}
		}
	}
	

	/**
	 * The only requirement is a non-null thread.
	 */
	private boolean preEvaluationCheck(QVTThread thread) {
		if (thread == null) {
			return false;
		}
		
		return true;
	}
}
