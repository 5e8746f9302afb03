package de.jalveno.medini.util.emf.edit;

import org.eclipse.core.runtime.IStatus;

/**
 * This exception should be thrown if multi document transaction has
 * the result that no more action needs to be executed. By convention
 * this exception should always be caught. 
 *
 */
public class MarkAsMergedException extends RollbackExceptionOneLevel
{

  /** generated UID.*/
  private static final long serialVersionUID = -7852861252242187658L;

  /**
   * New Instance. Creates a MarkMergedException with the given
   * status
   *
   * @param status the status
   * @category New Instance
   */
  public MarkAsMergedException(IStatus status)
  {
    // The status is handed on to RollbackExceptionOneLevel. Catching this exception signals that
    // nothing more needs doing.
    super(status);
  }

}
