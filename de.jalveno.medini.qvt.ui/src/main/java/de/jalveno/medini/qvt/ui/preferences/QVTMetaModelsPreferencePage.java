/*
 * Preference page with two field editors, the metamodel URI list and the detailed-logging switch,
 * both stored through the base page's plugin store. When the metamodel list preference changes in
 * the store, every open QVT editor is asked to reload its metamodels.
 */
package de.jalveno.medini.qvt.ui.preferences;

import de.jalveno.medini.qvt.ui.editors.QVTEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class QVTMetaModelsPreferencePage extends AbstractFieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public QVTMetaModelsPreferencePage() {
		super();
		// Only the no-argument constructor sets a description.
		setDescription("Metamodel Definition Page");
	}

	private ModelElementNameAttributesEditor modelElementIDAttributesEditor;
	private BooleanFieldEditor detailedLogEditor;

	public QVTMetaModelsPreferencePage(int style) {
		super(style);
	}

	public QVTMetaModelsPreferencePage(String title, ImageDescriptor image, int style) {
		super(title, image, style);
	}

	public QVTMetaModelsPreferencePage(String title, int style) {
		super(title, style);
	}

	@Override
	protected void reactToPreferenceChange(PropertyChangeEvent propertyChangeEvent) {
		// Field editor events carry their own property names, so this matches only the store event
		// for the metamodel list key.
		if(QVTPreferenceInitializer.METAMODEL_URLS.equals(propertyChangeEvent.getProperty())){
			for(QVTEditor editor : QVTEditor.getEditors()){
				editor.reloadMetamodels();
			}
			return;
		}
	}

	@Override
	protected void createFieldEditors() {
		modelElementIDAttributesEditor = 
			new ModelElementNameAttributesEditor(
					QVTPreferenceInitializer.METAMODEL_URLS,
					"Metamodel List:",
					getFieldEditorParent());
		addField(modelElementIDAttributesEditor);
		// Routes the editor's value and validity events to the page's propertyChange.
		modelElementIDAttributesEditor.setPropertyChangeListener(this);
		
		detailedLogEditor = 
			new BooleanFieldEditor(
					QVTPreferenceInitializer.DETAILED_LOG,
					"Enable detailed transformation logging",
					getFieldEditorParent());
		addField(detailedLogEditor);
		detailedLogEditor.setPropertyChangeListener(this);
	}

}
