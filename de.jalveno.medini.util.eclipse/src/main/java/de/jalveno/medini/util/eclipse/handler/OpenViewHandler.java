/*
 * Opens the view named by the command's "viewID" parameter through MediniUIUtil.findView, passing
 * true as the second argument. On both failure paths, a view that cannot be opened or a missing
 * parameter, the error is first logged and shown to the user through MediniUIUtil and then raised
 * as an ExecutionException.
 */
package de.jalveno.medini.util.eclipse.handler;

import de.jalveno.medini.util.eclipse.MediniUIUtil;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;

/**
 * {@link IHandler} used to open a view.
 * @see IHandler
 */
public class OpenViewHandler extends AbstractHandler {
    /**
     * The command parameter ID for the command parameter defining the view to open.
     */
    protected static final String PARAMETER_ID_VIEW_ID = "viewID"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(final ExecutionEvent anExecutionEvent) throws ExecutionException {
        // ExecutionEvent.getParameter yields null when the event carries no such parameter, which
        // sends control to the missing-ID path below.
        final String viewID = anExecutionEvent.getParameter(PARAMETER_ID_VIEW_ID);
        if (viewID != null) {
            try {
                // Success returns null, the usual result of a handler with nothing to report.
                MediniUIUtil.findView(viewID, true);
                return null;
            } catch (final PartInitException exception) {
                // The PartInitException goes to the logged error as its cause, and the user sees
                // the dialog before the command fails.
                MediniUIUtil.logAndDisplayMediniCockpitException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.title", //$NON-NLS-1$
                        OpenViewHandler.class), MediniMessagesUtil.getString("OpenViewHandler.dialog.error.openView.message", //$NON-NLS-1$
                        OpenViewHandler.class), exception, "de.jalveno.medini.util.eclipse"); //$NON-NLS-1$
                throw new ExecutionException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.openView.message", //$NON-NLS-1$
                        OpenViewHandler.class));
            }
        }
        // Reached only when viewID is null; the NullPointerException is never thrown, it only
        // carries the no-view-ID message as a cause.
        MediniUIUtil.logAndDisplayMediniCockpitException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.title", //$NON-NLS-1$
                OpenViewHandler.class), MediniMessagesUtil.getString("OpenViewHandler.dialog.error.openView.message", //$NON-NLS-1$
                OpenViewHandler.class), new NullPointerException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.noViewID.message", //$NON-NLS-1$
                OpenViewHandler.class)), "de.jalveno.medini.util.eclipse"); //$NON-NLS-1$
        throw new ExecutionException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.openView.message", //$NON-NLS-1$
                OpenViewHandler.class), new NullPointerException(MediniMessagesUtil.getString("OpenViewHandler.dialog.error.noViewID.message", //$NON-NLS-1$
                OpenViewHandler.class)));
    }
}
