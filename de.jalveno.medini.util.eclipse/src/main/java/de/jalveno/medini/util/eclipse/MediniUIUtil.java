package de.jalveno.medini.util.eclipse;

import de.jalveno.medini.util.core.MediniNonPublicFieldAccessor;
import de.jalveno.medini.util.eclipse.core.MediniException;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;
import de.jalveno.medini.util.eclipse.core.MediniRuntimeExceptionUtil;
import de.jalveno.medini.util.eclipse.dialogs.MediniDialogUtil;
import de.jalveno.medini.util.eclipse.wizard.CustomWizardDialog;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * Utility class for UI tasks.
 */
public class MediniUIUtil {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private MediniUIUtil() {

    }

    /**
     * Returns the IViewPart for the given viewID. If there is no open view with
     * the given ID, a new ViewPart for the given viewID is used to create the
     * ViewPart.
     * 
     * @param viewID -
     *            the ID of the view
     * @param restoreViewPart -
     *            flag if the ViewPart should be restored
     * @return the IViewPart specified by the viewID, or null if no ViewPart
     *         exists for the viewID
     * @throws PartInitException -
     *             if the view could not be initialized
     * @see IWorkbenchPage#findView(java.lang.String)
     * @see IWorkbenchPage#showView(java.lang.String)
     */
    public static IViewPart findView(String viewID, boolean restoreViewPart) throws PartInitException {
        // A null secondary ID looks up the view without a secondary ID.
        return findView(viewID, null, restoreViewPart);
    }

    /**
     * Returns the IViewPart for the given viewID. If there is no open view with
     * the given ID, a new ViewPart for the given viewID is used to create the
     * ViewPart.
     * 
     * @param viewID -
     *            the ID of the view
     * @param secondaryViewID -
     *            the secondary ID of the view
     * @param restoreViewPart -
     *            flag if the ViewPart should be restored
     * @return the IViewPart specified by the viewID, or null if no ViewPart
     *         exists for the viewID
     * @throws PartInitException -
     *             if the view could not be initialized
     * @see IWorkbenchPage#findView(java.lang.String)
     * @see IWorkbenchPage#showView(java.lang.String)
     */
    public static IViewPart findView(String viewID, String secondaryViewID, boolean restoreViewPart)
            throws PartInitException {
        IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
        // Off the UI thread no active workbench window is returned, so the lookup is moved to the
        // display thread. syncExec blocks until it finishes.
        return ((workbenchWindow != null) ? findView(workbenchWindow, viewID, secondaryViewID, restoreViewPart)
                : findViewFromNonUIThread(viewID, secondaryViewID, restoreViewPart));
    }

    /**
     * Hides the given view.
     * 
     * @param view -
     *            the view to hide.
     */
    public static void hideView(IViewPart view) {
        // Without an active window, as on a non-UI thread, nothing is hidden and no error is
        // reported.
        IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
            workbenchWindow.getActivePage().hideView(view);
        }
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    private static IViewPart findViewFromNonUIThread(String viewID, boolean restoreViewPart) throws PartInitException {
        ViewFinder viewFinder = new ViewFinder(viewID, restoreViewPart);
        getPlatformUIDisplay().syncExec(viewFinder);
        return viewFinder.getView();
    }

    private static IViewPart findViewFromNonUIThread(String viewID, String secondaryViewID, boolean restoreViewPart)
        throws PartInitException {
        ViewFinder viewFinder = new ViewFinder(viewID, secondaryViewID, restoreViewPart);
        getPlatformUIDisplay().syncExec(viewFinder);
        return viewFinder.getView();
    }

    /**
     * @return the display of the platform UI
     */
    public static Display getPlatformUIDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * @return the active shell of the UI display
     */
    public static Shell getActiveUIDisplayShell() {
    	// PlatformUI.getWorkbench() throws IllegalStateException when no workbench exists. This
    	// guard returns null instead.
    	if (PlatformUI.isWorkbenchRunning()) {
    		return getPlatformUIDisplay().getActiveShell();
    	} else {
    		return null;
    	}
    }

    /**
     * Returns null when there is no active page, or when no reference exists and restoreView is
     * false. getView(true) restores a known but not yet created view. With restoreView set,
     * showView's result replaces the lookup, creating and activating the view if needed.
     */
    private static IViewPart findView(IWorkbenchWindow workbenchWindow, String viewID, String secondaryViewID,
            boolean restoreView) throws PartInitException {
        IWorkbenchPage activePage = workbenchWindow.getActivePage();
        if (activePage == null) {
            return null;
        }
        IViewReference ref = activePage.findViewReference(viewID, secondaryViewID);
        IViewPart view = null;
        if (ref != null) {
            view = ref.getView(true);
        }
        if (restoreView) {
            view = activePage.showView(viewID, secondaryViewID, IWorkbenchPage.VIEW_ACTIVATE);
        }
        return view;
    }

    /**
     * Carries the lookup to the UI thread and back. Runnable.run cannot throw a checked exception,
     * so a PartInitException is stored and rethrown by getView on the caller's thread. The fields
     * are read only after syncExec has returned.
     */
    private static final class ViewFinder implements Runnable {
        private IViewPart view;

        private String viewID;

        private String secondaryViewID;

        private boolean restoreView;

        PartInitException partInitException;

        public ViewFinder(String viewID, boolean restoreView) {
            this.viewID = viewID;
            this.restoreView = restoreView;
        }

        public ViewFinder(String viewID, String secondaryViewID, boolean restoreView) {
            this.viewID = viewID;
            this.secondaryViewID = secondaryViewID;
            this.restoreView = restoreView;
        }

        public void run() {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench == null) {
                return;
            }
            IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            if (workbenchWindow == null) {
                return;
            }
            try {
                view = findView(workbenchWindow, viewID, secondaryViewID, restoreView);
            } catch (PartInitException pie) {
                partInitException = pie;
            }
        }

        /**
         * Must be called only after run has completed. If the workbench or window was missing,
         * this returns null without an error.
         */
        public IViewPart getView() throws PartInitException {
            if (partInitException != null) {
                throw partInitException;
            }
            return view;
        }
    }

    /**
     * Logs and displays an exception originated from within the ProCo plugin or
     * one of its functionality plugins.
     * 
     * @param dialogTitle -
     *            the title of the dialog displaying the exception
     * @param dialogMessage -
     *            the message dialog attribute string
     * @param cause -
     *            the exception to log
     * @param pluginId -
     *            the ID of the plugin where the exception originated
     *            from. This parameter should get the ID of the plugin
     *            from where the method is called. It might be an ID of
     *            a functionality or the base plugin.
     * @return return the instance of {@link MediniException} created
     *         from the passed parameter <i>cause</i> and/or
     *         <i>dialogMessage</i>.
     */
    public static MediniException logAndDisplayMediniCockpitException(final String dialogTitle,
    																	   final String dialogMessage,
                                                                          final Throwable cause,
                                                                          final String pluginId) {
        MediniException mediniException = null;
        // With no cause the dialog message is empty.
        String displayMessage = cause != null ? dialogMessage : ""; 
        Display currentDisplay = MediniUIUtil.getPlatformUIDisplay();
        if (cause instanceof MediniException) {
        	mediniException = (MediniException)cause;
        }
        else {
        	mediniException = MediniExceptionUtil.getMediniException(dialogMessage, cause, pluginId);
	        // Clears the message when it equals the status message, so the dialog does not show
	        // the same text twice. A MediniException passed in as cause keeps its message.
	        if (displayMessage != null && 
	            mediniException.getStatus() != null && 
	            displayMessage.equals(mediniException.getStatus().getMessage()))
	        	displayMessage = null;
        }
        final String fdisplayMessage = displayMessage;
        // Logging happens before and independently of the dialog. It also happens when no display
        // is available or the dialog is suppressed.
        MediniExceptionUtil.logMediniException(mediniException);
        if (currentDisplay != null) {
            final MediniException exceptionToShow = mediniException;
            // asyncExec lets this be called from any thread without blocking; the dialog opens
            // later on the UI thread. Display.getCurrent() inside the runnable is therefore
            // non-null.
            currentDisplay.asyncExec(new Runnable() {
                public void run() {
                    // Under testing only the dialog is skipped; the exception is still logged and
                    // returned.
                    if (!MediniDialogUtil.underTesting) {
                        ErrorDialog.openError(Display.getCurrent().getActiveShell(), dialogTitle, fdisplayMessage,
                                exceptionToShow.getStatus());
                    }
                }
            });
        }
        return mediniException;
    }

    /**
     * Displays an information message.
     * 
     * @param dialogTitle -
     *            the dialog title
     * @param dialogMessage -
     *            the information message
     */
    public static void displayMessage(final String dialogTitle, final String dialogMessage) {
        displayMessage(dialogTitle, dialogMessage, true);
    }

    /**
     * Displays an information message.
     * 
     * @param dialogTitle -
     *            the dialog title
     * @param dialogMessage -
     *            the information message
     * @param async -
     *            flag synchronous or asynchronous executing
     */
    public static void displayMessage(final String dialogTitle, final String dialogMessage, boolean async) {
        Display currentDisplay = MediniUIUtil.getPlatformUIDisplay();
        Runnable runnable = new Runnable() {
            public void run() {
                MediniDialogUtil.openInformation(Display.getCurrent().getActiveShell(), dialogTitle, dialogMessage);
            }
        };
        // Async is the default of the two-argument overload. syncExec waits until the runnable has
        // returned.
        if (async) {
            currentDisplay.asyncExec(runnable);
        } else {
            currentDisplay.syncExec(runnable);
        }
    }

    /**
     * Displays an error message.
     *  
     * @param dialogTitle -
     *            the dialog title
     * @param dialogMessage -
     *            the information message
     */
    public static void displayError(final String dialogTitle, final String dialogMessage) {
        displayError(dialogTitle, dialogMessage, true);
    }

    /**
     * Displays an error message.
     * 
     * @param dialogTitle -
     *            the dialog title
     * @param dialogMessage -
     *            the information message
     * @param async -
     *            flag synchronous or asynchronous executing
     */
    public static void displayError(final String dialogTitle, final String dialogMessage, boolean async) {
        Display currentDisplay = MediniUIUtil.getPlatformUIDisplay();
        Runnable runnable = new Runnable() {
            public void run() {
                MediniDialogUtil.openError(Display.getCurrent().getActiveShell(), dialogTitle, dialogMessage);
            }
        };
        if (async) {
            currentDisplay.asyncExec(runnable);
        } else {
            currentDisplay.syncExec(runnable);
        }
    }

    /**
     * Opens the given wizard within a Wizard Dialog.
     * 
     * @param wizard -
     *            the wizard to open
     * @return the return code
     * @throws MediniException -
     *             if the wizard cannot be opened
     * @see de.jalveno.medini.util.eclipse.wizard.CustomWizardDialog.open()
     * @see org.eclipse.jface.wizard.WizardDialog#open()
     */
    public static int openWizard(Wizard wizard) throws MediniException {
        return openWizard(wizard, null, null);
    }

    /**
     * Opens the given wizard within a Wizard Dialog with the default size of
     * the wizard page and the minimum size of the wizard page.
     * 
     * @param wizard -
     *            the wizard to open
     * @param defaultSize -
     *            the pixel values for the width and the height of the wizard
     *            page
     * @param minimumSize -
     *            the pixel values for the minimum width and the minimum height
     *            of the wizard page
     * @return the return code
     * @throws MediniException -
     *             if the wizard cannot be opened
     * @see de.jalveno.medini.util.eclipse.wizard.CustomWizardDialog.open()
     * @see org.eclipse.jface.wizard.WizardDialog#open()
     */
    public static int openWizard(Wizard wizard, Point defaultSize, Point minimumSize) throws MediniException {
        // A missing window, which also happens when called off the UI thread, is reported as a
        // MediniException.
        IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
        if (workbenchWindow == null) {
            throw MediniExceptionUtil.getMediniException("Cannot open wizard. No active workbench window found.",
            		"de.jalveno.medini.util.eclipse");
        }
        CustomWizardDialog dialog = new CustomWizardDialog(workbenchWindow.getShell(), wizard, defaultSize, minimumSize);
        return dialog.open();
    }

    /**
     * Opens the given wizard within a Wizard Dialog based on the given shell
     * with the default size of the wizard page and the minimum size of the
     * wizard page.
     * 
     * @param wizard -
     *            the wizard to open
     * @param defaultSize -
     *            the pixel values for the width and the height of the wizard
     *            page
     * @param minimumSize -
     *            the pixel values for the minimum width and the minimum height
     *            of the wizard page
     * @return the return code
     * @see de.jalveno.medini.util.eclipse.wizard.CustomWizardDialog.open()
     * @see org.eclipse.jface.wizard.WizardDialog#open()
     */
    public static int openWizard(Wizard wizard, Shell shell, Point defaultSize, Point minimumSize) {
        // No window check here; the given shell is passed as is to the dialog.
        CustomWizardDialog dialog = new CustomWizardDialog(shell, wizard, defaultSize, minimumSize);
        return dialog.open();
    }

    /**
     * Opens an editor on the given input object and returns the corresponding
     * editor part.
     * 
     * @param editorInput -
     *            the editor input, e.g. a file
     * @param editorID -
     *            the id of the editor that should be opened
     * @return the instance of the editor part for the given input
     * @throws MediniException -
     *             if an editor part for the given input could not be created
     */
    public static IEditorPart openEditor(IEditorInput editorInput, String editorID) throws MediniException {
        // By default an open editor is reused only if both the input and the editor ID match.
        return openEditor(editorInput, editorID, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
    }

    /**
     * Opens an editor on the given input object and returns the corresponding
     * editor part. Use the flags specified by <code>matchFlags</code> when searching for 
     * an existing editor.
     * 
     * @param editorInput -
     *            the editor input, e.g. a file
     * @param editorID -
     *            the id of the editor that should be opened
     * @param matchFlags -
     *            flags to use when searching for an existing editor match
     * @return the instance of the editor part for the given input
     * @throws MediniException -
     *             if an editor part for the given input could not be created
     */
    public static IEditorPart openEditor(IEditorInput editorInput, String editorID, int matchFlags) throws MediniException {
        IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
        if (workbenchWindow == null) {
            throw MediniExceptionUtil.getMediniException("Cannot open editor. No active workbench window found.", 
            		"de.jalveno.medini.util.eclipse");
        }
        IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
        if (workbenchPage == null) {
            throw MediniExceptionUtil.getMediniException("Cannot open editor. No active workbench page found.", 
            		"de.jalveno.medini.util.eclipse");
        }
        try {
            // true activates the editor. PartInitException is wrapped so callers handle only
            // MediniException.
            return workbenchPage.openEditor(editorInput, editorID, true, matchFlags);
        } catch (PartInitException e) {
        	throw MediniExceptionUtil.getMediniException("Cannot open editor.", e , "de.jalveno.medini.util.eclipse");
        }
    }

    /**
     * Flushes the event queue.
     */
    public static void flushEventQueue() {
        // readAndDispatch returns false once no event is pending, which ends the loop; it also
        // stops if the display is disposed. Off the UI thread the method re-enters itself on the
        // default display's thread.
        try {
            Display display = Display.getCurrent();
            if (display != null) {
                while (!display.isDisposed() && display.readAndDispatch());
            } else {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        flushEventQueue();
                    }
                });
            }
        } catch (SWTException e) {
            // ignore
        }
    }

    /**
     * Flushes the asynchronous request queue.
     */
    public static void flushAsyncRequestQueue() {
        // Flushes by calling the non-public SWT method runAsyncMessages(true) until it returns
        // false, so this depends on SWT internals. Off the UI thread it re-enters itself through
        // syncExec on the default display. There Display.getCurrent() is non-null, so the
        // recursion goes only one level deep.
        try {
            Display display = Display.getCurrent();
            if (display != null) {
                try {
                    // Non-public SWT method, invoked reflectively
                    Method runAsyncMessages = MediniNonPublicFieldAccessor.getNonPublicMethod(display.getClass(),
                            "runAsyncMessages", new Class<?>[] {boolean.class});
                    boolean again = true;
                    while (!display.isDisposed() && again) {
                        again = ((Boolean)runAsyncMessages.invoke(display, new Object[] {Boolean.TRUE}))
                                .booleanValue();
                    }
                } catch (NoSuchMethodException exception) {
                    NoSuchMethodError nsme = new NoSuchMethodError(exception.getMessage());
                    nsme.initCause(exception);
                    throw nsme;
                } catch (Exception exception) {
                	throw MediniRuntimeExceptionUtil.logMediniException("Failed to flush asynchronous requests",
                                                         exception,
                                                         "de.jalveno.medini.util.eclipse");
                }
            } else {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        flushAsyncRequestQueue();
                    }
                });
            }
        } catch (SWTException e) {
            // ignore;
        }
    }

    /**
     * Sets the cursor of the shell to wait mode.
     */
    public static void enterMouseWaitMode() {
    	// The wait cursor goes on whichever shell is active now. leaveMouseWaitMode resets the
    	// shell active at its own call, so the two should be called while the same shell is
    	// active.
    	Shell shell = getActiveUIDisplayShell();
    	if (shell != null) {
	        // The display's shared wait cursor, which is not disposed by its users.
	        Cursor waitCursor = shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
	        shell.setCursor(waitCursor);
    	}
    }

    /**
     * Resets the shell to the default cursor. The wait mode is left.
     */
    public static void leaveMouseWaitMode() {
    	Shell shell = getActiveUIDisplayShell();
    	if (shell != null) {
	        shell.setCursor(null);
    	}
    }

    /**
     * Returns null when there is no active window, for example off the UI thread, or when the
     * window has no active page.
     */
    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow activeWorkbenchWindow = getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return null;
        }
        return activeWorkbenchWindow.getActivePage();
    }
    
    /**
     * Logs a message to the status line of the active workbench part.
     * 
     * @param message the message to log
     */
    public static void logMessageToStatusLine(String message) {
        // Each missing link in the workbench, window, page and part chain ends the call silently.
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return;
        }
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }
        IWorkbenchPart activePart = page.getActivePart();
        if (activePart == null) {
            return;
        }

        logMessageToStatusLine(message, activePart);
    }

    /**
     * Logs a message into the status line of the specified workbench part.  
     * 
     * @param message the message to log
     * @param part the WorkbenchPart into which the message is to be logged
     */
    public static void logMessageToStatusLine(final String message, 
                                              final IWorkbenchPart part) {
        if (part == null || message == null) {
            return;
        }

        // The display is taken from the part's own window. asyncExec allows calls from any thread.
        Display display = part.getSite().getWorkbenchWindow().getShell().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPartSite site = part.getSite();
                IActionBars actionBars = null;

                // Only view and editor sites have action bars; for other sites the message is
                // dropped.
                if (site instanceof IViewSite) {
                    IViewSite vSite = (IViewSite) site;
                    actionBars = vSite.getActionBars();
                } else if (site instanceof IEditorSite) {
                    IEditorSite eSite = (IEditorSite) site;
                    actionBars = eSite.getActionBars();
                }
                if (actionBars == null) {
                    return;
                }

                IStatusLineManager statusLineManager = actionBars
                        .getStatusLineManager();
                if (statusLineManager == null) {
                    return;
                }

                statusLineManager.setMessage(message);
            }
        });
    }
    
    /**
     * Flushes the Undo/Redo history of the specified undoContext. The method
     * removes the specified undo context from existing undoable operations if
     * it is not the only context which it matches. Then it removes the undo
     * operations from the history, and disposes all undo and redo operations.
     * 
     * @param undoContext
     *          the undo to flush
     */
    public static void flushUndoRedoHistory(IUndoContext undoContext) {
        IOperationHistory history = OperationHistoryFactory
                .getOperationHistory();
        // The global context is skipped because stripping contexts against it would alter
        // operations that belong to every context. Only dispose runs for it.
        if (undoContext != IOperationHistory.GLOBAL_UNDO_CONTEXT) {
            // First we must remove any operations that match the undo context
            // that we would like to remove, and have other contexts, from the
            // operation history.
            for (IUndoableOperation undoOperation : history
                    .getUndoHistory(undoContext)) {
                // Check if there are other contexts in this undoable operation
                for (IUndoContext aContext : undoOperation.getContexts()) {
                    // Matches is checked in both directions, so any context related to undoContext
                    // either way is kept. Removing the others also drops these operations from the
                    // histories of those other contexts.
                    if (!aContext.matches(undoContext)
                            && !undoContext.matches(aContext)) {
                        // We must remove the contexts from the operation
                        // This allows the operation to be disposed properly
                        undoOperation.removeContext(aContext);
                    }
                }
            }

            for (IUndoableOperation redoOperation : history
                    .getRedoHistory(undoContext)) {
                // Check if there are other contexts in this redoable operation
                for (IUndoContext aContext : redoOperation.getContexts()) {
                    if (!aContext.matches(undoContext)
                            && !undoContext.matches(aContext)) {
                        // We must remove the contexts from the operation
                        // This allows the operation to be disposed properly
                        redoOperation.removeContext(aContext);
                    }
                }
            }
        }

        // Now we can safely remove the operations from the operation history
        // (as they no longer have multiple contexts)
        history.dispose(undoContext, true, true, false);
    }

    /**
     * Flushes the Redo history of the specified undoContext. The method
     * removes the specified undo context from existing redoable operations if
     * it is not the only context which it matches. Then it removes the redo
     * operations from the history, and disposes all redo operations.
     * 
     * @param undoContext
     *          the undo context to flush
     */
    public static void flushRedoHistory(IUndoContext undoContext) {
        IOperationHistory history = OperationHistoryFactory
                .getOperationHistory();
        if (undoContext != IOperationHistory.GLOBAL_UNDO_CONTEXT) {
            // Only redo operations are stripped here. Undo operations keep all their contexts and
            // stay in the history.
            for (IUndoableOperation redoOperation : history
                    .getRedoHistory(undoContext)) {
                // Check if there are other contexts in this redoable operation
                for (IUndoContext aContext : redoOperation.getContexts()) {
                    if (!aContext.matches(undoContext)
                            && !undoContext.matches(aContext)) {
                        // We must remove the contexts from the operation
                        // This allows the operation to be disposed properly
                        redoOperation.removeContext(aContext);
                    }
                }
            }
        }

        // Now we can safely remove the operations from the operation history
        // (as they no longer have multiple contexts)
        history.dispose(undoContext, false, true, false);
    }
    
    /**
     * Enables/disables the activity with the given id and resets the active
     * perspective, if resetPerspective is true.
     * @param id
     * 			the id of the activity
     * @param onOff
     * 			onOff if true the activity will be enabled, otherwise disabled
     * @param resetPerspective
     * 			resetPerspective if true the active perspective will be reset
     */
    public static void toggleActivity(String id, boolean onOff, boolean resetPerspective) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchActivitySupport activitySupport = workbench.getActivitySupport();
        IActivityManager activityManager = activitySupport.getActivityManager();
        // A copy is made, so the set passed back is a new, mutable one.
        Set<String> enabledActivities = new HashSet<String>( activityManager.getEnabledActivityIds() );
        // An undefined activity ID leaves the set unchanged, but the enabled IDs are still written
        // back.
        if (onOff && activityManager.getActivity(id).isDefined()) {
        	enabledActivities.add(id);
        }
        else if (!onOff && activityManager.getActivity(id).isDefined()){
        	enabledActivities.remove(id);
        }
        activitySupport.setEnabledActivityIds(enabledActivities);
        if (resetPerspective) {
        	// The perspective is reset only if there is an active window, so a call off the UI
        	// thread skips the reset.
        	IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        	if (activeWorkbenchWindow != null)
        		activeWorkbenchWindow.getActivePage().resetPerspective();
        }
    }

    /**
     * Executes the runnable instance within the current SWT thread or, if the
     * current thread is not able to execute SWT commands, within the default
     * SWT thread.
     * 
     * @param runnable -
     *      the runnable instance to run
     */
    public static void execute(final Runnable runnable) {
        // On any thread that owns a display the runnable runs inline. Otherwise it runs on the
        // default display, and the caller waits.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display.getDefault().syncExec(runnable);
        }
    }
    
    /**
     * Executes the runnable instance within the current SWT thread or, if the
     * current thread is not able to execute SWT commands, within the default
     * SWT thread. The call is non-blocking
     * @param runnable -
     *      the runnable instance to run
     */
    public static void executeNonBlocking(final Runnable runnable) {
        // On a UI thread the runnable still runs inline and blocks the caller. Only calls from
        // other threads are queued.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display.getDefault().asyncExec(runnable);
        }
    }
}
