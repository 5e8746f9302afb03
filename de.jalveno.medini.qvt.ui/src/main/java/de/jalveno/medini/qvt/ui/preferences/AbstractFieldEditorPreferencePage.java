/*
 * Base for field-editor preference pages that read and write the QVT editor plugin's preference
 * store and mirror store changes into the plugin's core preferences. The three-argument
 * constructor attaches the page as a listener to that store, and dispose detaches it.
 * propertyChange sends validity events to the standard page handling and every other event to the
 * subclass hook.
 */
package de.jalveno.medini.qvt.ui.preferences;

import de.jalveno.medini.qvt.ui.MediniQvtEditorUiPlugin;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractFieldEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public AbstractFieldEditorPreferencePage() {
		this("",null,GRID);
	}
	
	public AbstractFieldEditorPreferencePage(int style) {  
		this("",null,style);
	}
	
	/**
	 * Calls the superclass directly, so a page built this way gets neither the plugin store nor
	 * the store listener.
	 */
	public AbstractFieldEditorPreferencePage(String title, int style) {
		super(title,null,style);
	}
	
	public AbstractFieldEditorPreferencePage(String title, ImageDescriptor image, int style) {
		super(title,image,style);
		setPreferenceStore(MediniQvtEditorUiPlugin.getDefault().getPreferenceStore());
		MediniQvtEditorUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	public void init(IWorkbench workbench) {		
	}

	public void dispose() {
		MediniQvtEditorUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		super.dispose();
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {		
		// Field editors report validity changes under IS_VALID, and the inherited handler uses
		// them to recompute the page's valid state.
		if(propertyChangeEvent.getProperty().equals(FieldEditor.IS_VALID)){ 
			super.propertyChange(propertyChangeEvent); 
		}else {			
			reactToPreferenceChange(propertyChangeEvent);
			// Field editor events have the editor as their source, so only changes written to the
			// store itself are copied onward.
			if (propertyChangeEvent.getSource() == MediniQvtEditorUiPlugin.getDefault().getPreferenceStore())
				updateCorePluginPreferences(propertyChangeEvent);
		}	
	}
	
	protected abstract void reactToPreferenceChange(PropertyChangeEvent propertyChangeEvent);
	
	protected void updateCorePluginPreferences(PropertyChangeEvent propertyChangeEvent) {
		MediniQvtEditorUiPlugin.getDefault().getPluginPreferences().setValue(propertyChangeEvent.getProperty(), propertyChangeEvent.getNewValue().toString());
	}
}
