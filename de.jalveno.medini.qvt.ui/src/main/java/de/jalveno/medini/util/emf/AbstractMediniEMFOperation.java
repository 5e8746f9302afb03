package de.jalveno.medini.util.emf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;

/**
 * This class is a convenience subclass of AbstractEMFOperation.
 * Subclasses should override doExecute(IProgressMonitor, IAdaptable) to provide
 * the actual implementation of the operation.
 * 
 * AbstractMediniEMFOperation extends AbstractEMFOperation by default.
 * 
 */
public abstract class AbstractMediniEMFOperation extends AbstractEMFOperation implements IParameterProvider,
        IPostExecuteElementProvider
{

    /**
     * Set by the EObject constructor, or replaced in doExecute when a parameterProvider is
     * present; otherwise it stays null.
     */
    protected EObject elementWithDomain;
    protected final IParameterProvider parameterProvider;

    /**
     * Return a EObject which is a member of the editing domain in which this
     * operations runs. May return <tt>null</tt>
     * 
     * @return a EObject which is a member of the editing domain in which this
     *         operations runs
     */
    public EObject getElementWithDomain()
    {
        return this.elementWithDomain;
    }

    /**
     * Create an instance of this class with the specified editing domain,
     * label and options. The label is used for display to the user in
     * undo/redo menu entries.
     * 
     * @param domain
     *            the editing domain in which this operation runs
     * @param label
     *            the label of this operations
     * @param options
     *            the options of this operation
     */
    protected AbstractMediniEMFOperation(TransactionalEditingDomain domain, String label, Map<?, ?> options)
    {
        super(domain, label, options);
        // With no provider, doExecute leaves elementWithDomain as it is.
        this.parameterProvider = null;
    }
    
    /**
     * Create an instance of this class with the specified label. The label is
     * used for display to the user in undo/redo menu entries. The editing
     * domain is extracted from the specified eObject.
     * 
     * @param eObject
     *            an EObject which is a member of the editing domain in which
     *            this operation runs
     * @param label
     *            the label of this operation
     */
    public AbstractMediniEMFOperation(EObject eObject, String label)
    {
        // The provider is null here, so doExecute keeps this eObject as elementWithDomain. If
        // eObject belongs to no editing domain, the domain is null, and shallExecuteDirectly then
        // returns false.
        this(TransactionUtil.getEditingDomain(eObject), null, label);
        this.elementWithDomain = eObject;
    }

    /**
     * Create an instance of this class.
     * 
     * @param editingDomain
     *            the editing domain in which this operation runs
     * @param parameterProvider
     *            an implementor of a service interface
     *            <tt>IParameterProvider</tt> which is used during
     *            execution to access objects and their parameters
     * @param label
     *            the label of this operation
     */
    public AbstractMediniEMFOperation(TransactionalEditingDomain editingDomain,
            final IParameterProvider parameterProvider, String label)
    {
        super(editingDomain, label);
        this.parameterProvider = parameterProvider;
    }


    /**
     * Executes the operation.
     * 
     * @param monitor
     * @param info
     * 
     * @see EMFCommandOperation#execute(IProgressMonitor, IAdaptable)
     */
    public void clientExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {

        IStatus status = null;

        // Inside a writable transaction that this thread already owns, doExecute runs directly and
        // its changes join that transaction. Otherwise the operation goes through the operation
        // history, which executes it and records it for undo/redo.
        boolean executeDirectly = shallExecuteDirectly();

        if (executeDirectly)
        {
            status = doExecute(monitor, info);

        }
        else
        {
            status = OperationHistoryFactory.getOperationHistory().execute(this, monitor, info);
        }

        // OK and INFO count as success. WARNING, ERROR and CANCEL are rethrown as an
        // ExecutionException with the status message and cause.
        if (status.getSeverity() == IStatus.OK || status.getSeverity() == IStatus.INFO)
        {
            return;
        }
        throw new ExecutionException(status.getMessage(), status.getException());

    }

    protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException
    {
        // The provider's element replaces any element set by a constructor. Subclasses that
        // override doExecute must call super to keep this.
        if (parameterProvider != null)
        {
            this.elementWithDomain = parameterProvider.getEObjectWithDomain();
        }
        return Status.OK_STATUS;
    }
    
    

    /**
     * Returns whether the operation can run directly inside the active,
     * writable transaction owned by the current thread.
     */
    protected boolean shallExecuteDirectly()
    {
        // The cast requires the domain to implement InternalTransactionalEditingDomain; any other
        // domain throws ClassCastException here.
        InternalTransactionalEditingDomain editingDomain = (InternalTransactionalEditingDomain) getEditingDomain();
        Transaction tx = editingDomain != null ? editingDomain.getActiveTransaction(): null;
        // All four conditions must hold. A transaction owned by another thread, or a read-only
        // one, sends the operation through the history instead.
        boolean executeDirectly =  tx != null && tx.isActive() && tx.getOwner() == Thread
                .currentThread() && !tx.isReadOnly();
        return executeDirectly;
    }

    public void clientExecute(IProgressMonitor monitor) throws ExecutionException
    {
        // Runs with no IAdaptable info.
        clientExecute(monitor, null);
    }

    /**
     * Convenience method for subclasses that don't need to use the
     * parameterProvider. See
     * {@link #doExecute(IProgressMonitor, IAdaptable)} to use the
     * parameterProvider.
     * 
     * @return null
     */
    public EObject getEObjectWithDomain()
    {
      // This class's own IParameterProvider answer. The provider passed to the constructor is read
      // in doExecute instead.
      return null;
    }

    /**
     * Convenience method for subclasses that don't need to use the
     * parameterProvider. See
     * {@link #doExecute(IProgressMonitor, IAdaptable)} to use the
     * parameterProvider.
     * 
     * @return null
     */
    public Map<String, Object> getParameters()
    {
      return null;
    }
    
    public List<EObject> objectsToReveal()
    {
      // Returns a new empty list on each call; subclasses override it to name the elements to
      // reveal.
      return new ArrayList<EObject>();
    }
    
}
