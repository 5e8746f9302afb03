package de.jalveno.medini.util.eclipse.wizard;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;

/**
 * Wizard-level hooks checked by CustomWizardDialog before the current page's own checks.
 */
public interface IMediniWizard extends IWizard {
    
    
    /**
     * Method performNext
     * 
     * @return true if can be continued next.
     */
    boolean performNext();
    
    /**
     * Method performBack
     * 
     * @return true if can be continued back.
     */
    boolean performBack();
    
    /**
     * Method getDialogBoundsSettings
     * 
     * @return the settings interface for the wizards bounds.
     */
    IDialogSettings getDialogBoundsSettings();
}
