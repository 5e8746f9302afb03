package de.jalveno.medini.util.eclipse.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Page hooks called by CustomWizardDialog; a false return keeps the current page shown.
 */
public interface IMediniWizardPage extends IWizardPage {
    
    /**
     * Method performNext
     * 
     * @return true if can be continued next.
     */
    boolean performNext();
    
    /**
     * Method performFromNext
     * 
     * @return true if can be continued as the next page from the previous.
     */
    boolean performFromNext();
    
    /**
     * Method performBack
     * 
     * @return true if can be continued back.
     */
    boolean performBack();

}
