package de.jalveno.medini.util.emf.edit;

import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionChangeDescription;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionChangeRecorder;
import org.eclipse.emf.transaction.util.ConditionalRedoCommand;
import org.eclipse.emf.transaction.util.TransactionUtil;

/**
 * Command implementation that nests one {@link MediniGlobalRecordingCommand} per affected
 * transactional editing domain and prevents the creation of new transactions for performing
 * undo / redo.
 * <p>
 * The command enables the execution of multi-domain operations that can be undone and redone. In
 * order to achieve this, it starts a transaction in each affected domain that wraps the command
 * execution and associates each {@link MediniGlobalRecordingCommand} with its respective change
 * description. The command can therefore be undone by reversing the change descriptions in all
 * transactional editing domains that are affected.
 * </p>
 * <p>
 * Additionally the command offers the lifecycle hooks
 * {@link #preExecute()}/{@link #postExecute()}/{@link #preUndo()}/{@link #postUndo()}/{@link #preRedo()}/
 * {@link #postRedo()} which are called inside the started transaction.
 * </p>
 */
public class MediniGlobalRecordingCommand extends AbstractCommand implements ConditionalRedoCommand {

	/** The editing domain to whose command stack this command is added. */
	private TransactionalEditingDomain domain;
	/** The transaction in which this command was executed. */
	private Transaction transaction;
	/** The change description to apply in the owning transaction. */
	private TransactionChangeDescription change;

	/** Whether this command is nested inside a parent command. */
	private boolean isNestedCommand;
	/** The command relevant operations should be forwarded to. */
	private MediniGlobalRecordingCommand nestedCommand;
	/** The parent command that wraps this command. */
	private MediniGlobalRecordingCommand parentCommand;
	/** The runnable to execute. */
	private Runnable runnable;
	/**
	 * Marks whether the command was triggered by an undo / redo on a parent command in the
	 * hierarchy.
	 */
	private boolean isUndoingRedoing;

	/**
	 * Constructor
	 * 
	 * @param domain
	 *           the editing domain to whose command stack this command is added
	 * @param affectedDomains
	 *           the domains affected by the operation that this command will perform
	 * @param runnable
	 *           the runnable to execute
	 */
	public MediniGlobalRecordingCommand(TransactionalEditingDomain domain, Collection<TransactionalEditingDomain> affectedDomains, Runnable runnable) {
		init(domain, affectedDomains, runnable);
	}

	/**
	 * Constructor
	 * 
	 * @param domain
	 *           the editing domain to whose command stack this command is added
	 * @param affectedDomains
	 *           the domains affected by the operation that this command will perform
	 * @param runnable
	 *           the runnable to execute
	 * @param label
	 *           the command label (visible to users)
	 */
	public MediniGlobalRecordingCommand(TransactionalEditingDomain domain, Collection<TransactionalEditingDomain> affectedDomains, Runnable runnable, String label) {
		super(label);
		init(domain, affectedDomains, runnable);
	}

	/**
	 * Constructor
	 * 
	 * @param domain
	 *           the editing domain to whose command stack this command is added
	 * @param affectedDomains
	 *           the domains affected by the operation that this command will perform
	 * @param runnable
	 *           the runnable to execute
	 * @param label
	 *           the command label (visible to users)
	 * @param description
	 *           a user-friendly description of this command
	 */
	public MediniGlobalRecordingCommand(TransactionalEditingDomain domain, Collection<TransactionalEditingDomain> affectedDomains, Runnable runnable, String label, String description) {
		super(label, description);
		init(domain, affectedDomains, runnable);
	}

	/**
	 * Nested command constructor that does not have a direct runnable, but that is associated with
	 * another affected domain
	 * 
	 * @param domain
	 *           the editing domain this nested command works on
	 */
	private MediniGlobalRecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
		isNestedCommand = true;
	}

	/**
	 * Nested command constructor that has a direct runnable and requires no further command
	 * instances
	 * 
	 * @param domain
	 *           the editing domain this nested command works on
	 * @param runnable
	 *           the runnable to execute
	 */
	private MediniGlobalRecordingCommand(TransactionalEditingDomain domain, Runnable runnable) {
		this.domain = domain;
		this.runnable = runnable;
		isNestedCommand = true;
	}

	/**
	 * Common initialization code
	 * 
	 * @param editingDomain
	 *           the editing domain to whose command stack this command is added
	 * @param affectedDomains
	 *           the domains affected by the operation that this command will perform
	 * @param runnableToExecute
	 *           the runnable to execute
	 */
	private void init(TransactionalEditingDomain editingDomain, Collection<TransactionalEditingDomain> affectedDomains, Runnable runnableToExecute) {
		domain = editingDomain;
		// A null or empty collection, or one holding only the command's own domain, creates no
		// nested commands. The runnable then runs on this command.
		if ((affectedDomains != null) && (!affectedDomains.isEmpty())) {
			MediniGlobalRecordingCommand nestingCommand = this;
			// Builds a chain with one nested command per other domain, in iteration order. A
			// domain listed twice gets two levels. Example: own domain A with affected [A, B, C]
			// gives A -> B -> C, and C carries the runnable.
			for (Iterator<TransactionalEditingDomain> it = affectedDomains.iterator(); it.hasNext();) {
				TransactionalEditingDomain affectedDomain = it.next();
				// The own domain is already covered by this command's transaction.
				if (affectedDomain != editingDomain) {
					if (it.hasNext()) {
						nestingCommand.setNestedCommand(new MediniGlobalRecordingCommand(affectedDomain));
					}
					else {
						// Only the element that comes last in iteration gets the runnable here.
						nestingCommand.setNestedCommand(new MediniGlobalRecordingCommand(affectedDomain, runnableToExecute));
					}
					// Steps down so the next domain nests under the command just created.
					nestingCommand = nestingCommand.nestedCommand;
				}
			}

			// add runnable to execute if no command object is nested, otherwise to the innermost one
			if (nestedCommand == null) {
				runnable = runnableToExecute;
			}
			else if (nestingCommand != null && nestingCommand.runnable == null) {
				nestingCommand.runnable = runnableToExecute;
			}
		}
		else {
			runnable = runnableToExecute;
		}
	}

	/**
	 * Sets a nested command
	 * 
	 * @param mediniGlobalRecordingCommand
	 *           the nested command to add
	 */
	private void setNestedCommand(MediniGlobalRecordingCommand mediniGlobalRecordingCommand) {
		nestedCommand = mediniGlobalRecordingCommand;
		// The back link lets the innermost command reach every outer change description during
		// undo and redo.
		nestedCommand.parentCommand = this;
	}

	@Override
	protected boolean prepare() {
		// no special prepare required
		return true;
	}

	/**
	 * Get the editing domain this command was created for
	 * 
	 * @return the editing domain
	 */
	public TransactionalEditingDomain getEditingDomain() {
		return domain;
	}

	/**
	 * Executes the nested runnable in a transaction of this command's domain, forwarding to the
	 * nested command if there is one.
	 */
	@Override
	public final void execute() {
		// Each level starts a transaction in its own domain before delegating inward. The runnable
		// therefore runs with transactions open in all affected domains, and the innermost
		// transaction commits first.
		InternalTransactionalEditingDomain internalDomain = (InternalTransactionalEditingDomain) domain;

		Transaction nested = null;
		try {
			// start the transaction
			nested = internalDomain.startTransaction(false, null);
		}
		catch (InterruptedException e) {
			throw interruptedStart(e);
		}

		try {
			// do the pre-execute
			preExecute();

			// run the nested command or runnable, depending on the structure
			if (runnable != null) {
				runnable.run();
			}
			else {
				nestedCommand.execute();
			}

			// do the post-execute
			postExecute();

			// Reached only if the runnable, the nested commands and the hooks did not throw. If
			// this stays null, the finally block rolls back instead of committing. The captured
			// transaction also supplies the change description used later for undo and redo.
			transaction = internalDomain.getActiveTransaction();
		}
		finally {
			if (nested != null) {
				if (transaction == null) {
					nested.rollback();
				}
				else {
					try {

						nested.commit();
					}
					catch (RollbackException e) {
						// a one-level rollback aborts only this transaction and keeps the parent
						// transaction recording
						if (e.getStatus() != null && e.getStatus().getException() instanceof RollbackExceptionOneLevel) {
							RollbackExceptionOneLevel exception = (RollbackExceptionOneLevel) e.getStatus().getException();
							InternalTransaction tx = (InternalTransaction) transaction;
							InternalTransaction p = (InternalTransaction) tx.getParent();
							// The parent link is cut only for the abort, so the abort stays at
							// this level. The link is restored right afterwards.
							tx.setParent(null);
							tx.abort(exception.getStatus());
							tx.setParent(p);
							if (p != null) {
								// The abort may leave the domain's change recorder stopped or
								// paused while the parent transaction still records. Recording is
								// therefore restarted or resumed.
								TransactionChangeRecorder recorder = internalDomain.getChangeRecorder();
								if (recorder != null) {
									if (!recorder.isRecording()) {
										// Restart Recording
										recorder.beginRecording();
									}
									else {
										if (recorder.isPaused()) {
											recorder.resume();
										}
									}
								}
							}
							// throw exception to the parent handling
							throw exception;
						}
						else {
							// Any exception in the commit will now stop the execution
							((InternalTransaction) transaction).abort(e.getStatus());
							// execute cannot declare checked exceptions, so a commit failure
							// surfaces as a RuntimeException.
							if (e.getStatus().getException() instanceof RuntimeException) {
								throw (RuntimeException) e.getStatus().getException();
							}
							else {
								// throw the exception in any other case
								throw new RuntimeException(e.getMessage(), e.getStatus().getException());
							}
						}
					}
					catch (RollbackExceptionOneLevel e) {
						// abort only this transaction and keep the parent transaction recording
						InternalTransaction tx = (InternalTransaction) transaction;
						InternalTransaction p = (InternalTransaction) tx.getParent();
						tx.setParent(null);
						tx.abort(e.getStatus());
						tx.setParent(p);
						if (p != null) {
							TransactionChangeRecorder recorder = internalDomain.getChangeRecorder();
							if (recorder != null) {
								if (!recorder.isRecording()) {
									// Restart Recording
									recorder.beginRecording();
								}
								else {
									if (recorder.isPaused()) {
										recorder.resume();
									}
								}
							}
						}
						// Nested levels pass the exception up so each outer level handles it too.
						// The outermost level swallows it, so its caller sees execute return
						// normally.
						if (isNestedCommand) {
							throw e;
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether all commands are still undoable.
	 */
	@Override
	public boolean canUndo() {
		// Nested commands answer false unless their parent is currently undoing or redoing them.
		// Only the outermost command can be undone on its own.
		if (canApplyChange() && (!isNestedCommand || isUndoingRedoing) && isUndoable()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether all commands are still redoable.
	 */
	@Override
	public boolean canRedo() {
		if (canApplyChange() && (!isNestedCommand || isUndoingRedoing) && isRedoable()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the change description can still be applied.
	 * 
	 * @return <code>true</code> if the change can still be applied, <code>false</code> if its
	 *         change description is already obsolete
	 */
	private boolean canApplyChange() {
		// The change description is read lazily from the transaction captured in execute. Before
		// execute it stays null, which counts as applicable.
		if (change == null && transaction != null) {
			change = transaction.getChangeDescription();
		}

		if (change != null && !change.canApply()) {
			// if the change description is obsolete, we cannot apply the change
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Undoes the operation by reversing the change descriptions inside a transaction.
	 */
	@Override
	public final void undo() {
		InternalTransactionalEditingDomain internalDomain = (InternalTransactionalEditingDomain) domain;

		Transaction nested = null;
		boolean successful = false;
		try {
			// start the transaction
			nested = internalDomain.startTransaction(false, internalDomain.getUndoRedoOptions());
		}
		catch (InterruptedException e) {
			throw interruptedStart(e);
		}

		try {
			// do the pre-undo
			preUndo();

			// run the nested command or apply the change reverse, depending on the structure
			if (nestedCommand == null) {
				// Only the innermost command applies changes, once every domain has its
				// transaction open. For undo the outermost goes first: chain A -> B -> C applies
				// A, B, C.
				for (MediniGlobalRecordingCommand command : getAllCommands(false)) {
					if (command.change != null) {
						command.change.applyAndReverse();
					}
				}
			}
			else {
				// execute the forwarded command
				nestedCommand.isUndoingRedoing = true;
				// Checks the whole remaining chain. A failure throws, which rolls back this
				// level's transaction.
				if (nestedCommand.isUndoable()) {
					nestedCommand.undo();
				}
				else {
					throw new IllegalStateException();
				}
			}

			// do the post-undo
			postUndo();

			successful = true;
		}
		finally {
			// Cleared in finally so the nested command is not left answering canUndo or canRedo
			// with true after an exception.
			if (nestedCommand != null) {
				nestedCommand.isUndoingRedoing = false;
			}
			if (nested != null) {
				if (!successful) {
					nested.rollback();
				}
				else {
					try {
						nested.commit();
					}
					catch (RollbackException e) {
						// The failed commit has rolled the change back; the caller has to learn
						// that it did not happen.
						((InternalTransaction) nested).abort(e.getStatus());
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Redoes the operation by applying the change descriptions inside a transaction.
	 */
	@Override
	public final void redo() {
		InternalTransactionalEditingDomain internalDomain = (InternalTransactionalEditingDomain) domain;

		Transaction nested = null;
		boolean successful = false;
		try {
			// start the transaction
			nested = internalDomain.startTransaction(false, internalDomain.getUndoRedoOptions());
		}
		catch (InterruptedException e) {
			throw interruptedStart(e);
		}

		try {
			// do the pre-redo
			preRedo();

			// run the nested command or apply the change, depending on the structure
			if (nestedCommand == null) {
				// Redo applies in the reverse order of undo: chain A -> B -> C applies C, B, A.
				for (MediniGlobalRecordingCommand command : getAllCommands(true)) {
					if (command.change != null) {
						command.change.applyAndReverse();
					}
				}
			}
			else {
				// execute the forwarded command
				nestedCommand.isUndoingRedoing = true;
				if (nestedCommand.isRedoable()) {
					nestedCommand.redo();
				}
				else {
					throw new IllegalStateException();
				}
			}

			// do the post-redo
			postRedo();

			successful = true;
		}
		finally {
			if (nestedCommand != null) {
				nestedCommand.isUndoingRedoing = false;
			}
			if (nested != null) {
				if (!successful) {
					nested.rollback();
				}
				else {
					try {
						nested.commit();
					}
					catch (RollbackException e) {
						// The failed commit has rolled the change back; the caller has to learn
						// that it did not happen.
						((InternalTransaction) nested).abort(e.getStatus());
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Returns whether the change associated with this command can be undone
	 * 
	 * @return <code>true</code> if the command can still be undone, <code>false</code> otherwise
	 */
	private boolean isUndoable() {
		// True only if every command from here to the innermost can still apply its change.
		if (canApplyChange() && (nestedCommand == null || nestedCommand.isUndoable())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the change associated with this command can be redone
	 * 
	 * @return <code>true</code> if the command can still be redone, <code>false</code> otherwise
	 */
	private boolean isRedoable() {
		if (canApplyChange() && (nestedCommand == null || nestedCommand.isRedoable())) {
			return true;
		}
		return false;
	}

	@Override
	public Command chain(Command command) {
		// A conditional-redo compound keeps the conditional redo behaviour for the chained result.
		return new ConditionalRedoCommand.Compound().chain(this).chain(command);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Disposal runs down the whole nested chain and releases each recorded change description.
		if (nestedCommand != null) {
			nestedCommand.dispose();
		}
		if (change != null) {
			TransactionUtil.dispose(change);
		}
	}

	/**
	 * Execute runnable on domain. If allowUndoRedo the command will be added to the command stack
	 * otherwise executed and not added to the stack.
	 * <p>
	 * If currently in a transaction owned by the current thread execute the command. Otherwise add
	 * to the command stack, and let it handle executing, committing and rollback.
	 * </p>
	 * 
	 * @param domain
	 *           which domain execute and undo/redo this command on
	 * @param affectedDomains
	 *           all domains affected by this command; only the {@link TransactionalEditingDomain}s
	 *           among these are used
	 * @param runnable
	 *           code that is executed by this command
	 * @param allowUndoRedo
	 *           should the command be allowed to undo / redo
	 * @param label
	 *           the command label (visible to users)
	 * @return the created MediniGlobalRecordingCommand to allow for further adaption
	 */
	public static MediniGlobalRecordingCommand execute(TransactionalEditingDomain domain, Collection<EditingDomain> affectedDomains, Runnable runnable, final boolean allowUndoRedo,
	      String label) {
		// Adjust affected domains to hold TransactionalEditingDomain objects only
		Set<TransactionalEditingDomain> transactionalEditingDomains = new HashSet<TransactionalEditingDomain>();
		// affectedDomains must not be null. The set drops non-transactional domains and
		// duplicates. Its iteration order, not the caller's, fixes the nesting order.
		for (EditingDomain affectedDomain : affectedDomains) {
			if (affectedDomain instanceof TransactionalEditingDomain) {
				transactionalEditingDomains.add((TransactionalEditingDomain) affectedDomain);
			}
		}

		// Create final recording command
		MediniGlobalRecordingCommand recordingCommand = new MediniGlobalRecordingCommand(domain, transactionalEditingDomains, runnable, label) {
			@Override
			public boolean canRedo() {
				// With allowUndoRedo false the command never offers undo or redo, whatever changes
				// were recorded.
				if (allowUndoRedo && super.canRedo()) {
					return true;
				}
				return false;
			}

			@Override
			public boolean canUndo() {
				if (allowUndoRedo && super.canUndo()) {
					return true;
				}
				return false;
			}
		};

		// Execute either directly or add to command stack
		boolean executeDirectly = false;
		// A command that cannot be undone is never put on the command stack.
		if (!allowUndoRedo) {
			executeDirectly = true;
		}
		else {
			Transaction tx = ((InternalTransactionalEditingDomain) domain).getActiveTransaction();
			// The command runs inside the current transaction only if that transaction is live and
			// owned by the calling thread. Otherwise the command stack starts and ends the
			// transactions.
			executeDirectly = tx != null && tx.isActive() && tx.getOwner() == Thread.currentThread();
		}

		if (executeDirectly) {
			recordingCommand.execute();
		}
		else {
			domain.getCommandStack().execute(recordingCommand);
		}
		return recordingCommand;
	}

	/**
	 * @see MediniGlobalRecordingCommand#execute(TransactionalEditingDomain, Collection, Runnable,
	 *      boolean, String)
	 */
	public static MediniGlobalRecordingCommand execute(TransactionalEditingDomain domain, Collection<EditingDomain> affectedDomains, Runnable runnable, final boolean allowUndoRedo) {
		return execute(domain, affectedDomains, runnable, allowUndoRedo, null);
	}

	/**
	 * No transaction was started, so nothing may run: the interrupt is kept, and the caller ends
	 * by throwing the returned exception.
	 */
	private static RuntimeException interruptedStart(InterruptedException e) {
		Thread.currentThread().interrupt();
		return new RuntimeException(MediniMessagesUtil.getString("MediniGlobalRecordingCommand.message.error", MediniGlobalRecordingCommand.class), e); //$NON-NLS-1$
	}

	/**
	 * Gets this command and all of its parent commands.
	 * 
	 * @param parentsAtTheFront
	 *           <code>true</code> to start the list with this command followed by its parents,
	 *           <code>false</code> to start it with the outermost parent and end with this command
	 * @return the list ordered child - parent or parent - child
	 */
	private List<MediniGlobalRecordingCommand> getAllCommands(boolean parentsAtTheFront) {
		// Example for chain A -> B -> C, called on C: true gives [C, B, A], false gives [A, B, C].
		List<MediniGlobalRecordingCommand> result = new ArrayList<MediniGlobalRecordingCommand>();
		MediniGlobalRecordingCommand currentCommand = this;
		while (currentCommand != null) {
			if (parentsAtTheFront) {
				result.add(currentCommand);
			}
			else {
				result.add(0, currentCommand);
			}
			currentCommand = currentCommand.parentCommand;
		}
		return result;
	}

	/**
	 * This lifecycle method can be called to pre-execute some code. Before the nested command or
	 * runnable is run, but after a transaction was started.
	 */
	protected void preExecute() {
		// empty
	}

	/**
	 * This lifecycle method can be called to post-execute some code. After the nested command or
	 * runnable was run and before the transaction is committed.
	 */
	protected void postExecute() {
		// empty
	}

	/**
	 * This lifecycle method can be called to pre-undo some code. Before the nestedCommand is undone,
	 * but after a Transaction was started
	 */
	protected void preUndo() {
		// empty

	}

	/**
	 * This lifecycle method can be called to post-undo some code. After the nestedCommand is undone
	 * but before the transaction is committed.
	 */
	protected void postUndo() {
		// empty

	}

	/**
	 * This lifecycle method can be called to pre-redo some code. Before the nestedCommand is redone,
	 * but after a Transaction was started
	 */
	protected void preRedo() {
		// empty

	}

	/**
	 * This lifecycle method can be called to post-redo some code. After the nestedCommand is redone
	 * but before the transaction is committed.
	 */
	protected void postRedo() {
		// empty
	}
}

//EOF
