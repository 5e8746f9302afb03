/*
 * Extends the standard JFace wizard dialog with an optional fixed page size, an optional minimum
 * shell size and veto hooks for navigation. When the wizard or its pages implement the medini
 * interfaces, they can block Next and Back and supply the settings used to persist the dialog
 * bounds. Finish is disabled while it runs.
 */
package de.jalveno.medini.util.eclipse.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class CustomWizardDialog extends WizardDialog {

    /**
     * Null means no minimum is enforced; it is set once in the constructor and applied to the
     * shell in initializeBounds.
     */
    private Point minimumSize;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param newWizard
     */
    public CustomWizardDialog(final Shell parentShell, final IWizard newWizard) {
        this(parentShell, newWizard, null, null);
    }

    /**
     * Constructor
     * 
     * @param parentShell
     * @param newWizard
     * @param pageSize
     * @param minimumDialogSize
     */
    public CustomWizardDialog(final Shell parentShell, final IWizard newWizard, Point pageSize, Point minimumDialogSize) {
        super(parentShell, newWizard);
        this.minimumSize = minimumDialogSize;
        // A null page size leaves the superclass sizing untouched.
        if (pageSize != null) {
            super.setPageSize(pageSize);
        }
    }

    /**
     * 
     * @see org.eclipse.jface.window.Window#initializeBounds()
     */
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Set after the superclass has computed the initial bounds, so the minimum limits later
        // resizing by the user.
        if (this.minimumSize != null) {
            getShell().setMinimumSize(this.minimumSize);
        }
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.WizardDialog#finishPressed()
     */
    @Override
    protected void finishPressed() {
        Button finishButton = getButton(IDialogConstants.FINISH_ID);
        // Disabled during finishing so a second press cannot start it again; it is re-enabled
        // whenever the dialog stays open.
        finishButton.setEnabled(false);
        super.finishPressed();
        // A successful finish closes the dialog, and the shell is then null, so the button is only
        // re-enabled when finishing did not close the dialog.
        if (getShell() != null) {
            finishButton.setEnabled(true);
        }
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.WizardDialog#nextPressed()
     */
    @Override
    protected void nextPressed() {
        // Checks run in order: the wizard, then the current page, then the page about to be shown.
        // The first false return keeps the dialog on the current page and skips the superclass
        // step.
        IWizard wizard = getWizard();
        if (wizard instanceof IMediniWizard) {
            IMediniWizard mediniWizard = (IMediniWizard) wizard;
            if (!mediniWizard.performNext()) {
                return;
            }
        }
        IWizardPage page = super.getCurrentPage();
        if (page instanceof IMediniWizardPage) {
            IMediniWizardPage mediniPage = (IMediniWizardPage) page;
            if (!mediniPage.performNext()) {
                return;
            }
            // The next page is looked up before the superclass advances, so performFromNext can
            // veto entering it.
            page = page.getNextPage();
            if (page instanceof IMediniWizardPage) {
                mediniPage = (IMediniWizardPage) page;
                if (!mediniPage.performFromNext()) {
                    return;
                }
            }
        }
        super.nextPressed();
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.WizardDialog#backPressed()
     */
    @Override
    protected void backPressed() {
        // Back has the same wizard-then-page veto chain as Next, but the previous page gets no
        // check of its own.
        IWizard wizard = getWizard();
        if (wizard instanceof IMediniWizard) {
            IMediniWizard mediniWizard = (IMediniWizard) wizard;
            if (!mediniWizard.performBack()) {
                return;
            }
        }
        IWizardPage page = super.getCurrentPage();
        if (page instanceof IMediniWizardPage) {
            IMediniWizardPage mediniPage = (IMediniWizardPage) page;
            if (!mediniPage.performBack()) {
                return;
            }
        }
        super.backPressed();
    }

    /**
     * 
     * @see org.eclipse.jface.dialogs.Dialog#getDialogBoundsSettings()
     */
    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        // A medini wizard always supplies these settings, in place of the superclass default.
        if (getWizard() instanceof IMediniWizard) {
            return ((IMediniWizard) getWizard()).getDialogBoundsSettings();
        }
        return super.getDialogBoundsSettings();
    }

    /**
     * We need to make this method public
     * 
     * @see org.eclipse.jface.dialogs.Dialog#getButton(int)
     */
    @Override
    public Button getButton(int id) {
        // Widened to public so code outside the dialog can reach buttons such as Finish by their
        // id.
        return super.getButton(id);
    }
}
