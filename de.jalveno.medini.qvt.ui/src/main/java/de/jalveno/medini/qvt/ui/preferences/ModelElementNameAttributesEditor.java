/*
 * List field editor whose entries are metamodel URIs, stored as one preference string joined by
 * the "|" delimiter from QVTPreferenceInitializer. createList and parseString convert between the
 * list and that string. The Add action opens a resource-loading dialog that collects URIs into a
 * shared list instead of loading them. The parent composite is kept so the add step can reach the
 * list widget and insert extra URIs itself.
 */
package de.jalveno.medini.qvt.ui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.presentation.EcoreActionBarContributor.ExtendedLoadResourceAction.ExtendedLoadResourceDialog;
import org.eclipse.emf.ecore.presentation.EcoreActionBarContributor.ExtendedLoadResourceAction.RegisteredPackageDialog;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ModelElementNameAttributesEditor extends ListEditor {

	private Composite parent;  	
	
	/**
	 * Creates an empty model element name attributes list field editor.
	 */
	public ModelElementNameAttributesEditor() {  } 
	/**
	 * Creates a model element name attributes list field editor.
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
    public ModelElementNameAttributesEditor(String name, String labelText,Composite parent) {
		super(name, labelText, parent);
		// Kept for getListControl in getNewInputObject, and it stays null when the no-argument
		// constructor is used.
		this.parent 		= parent;
	}   
    

	/**
	 * Joins entries with the delimiter and leaves none at the end, e.g. ["a.ecore", "b.ecore"]
	 * becomes "a.ecore|b.ecore", and an empty array becomes "".
	 */
	protected String createList(String[] items) {
		StringBuffer listString = new StringBuffer();	
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				listString.append(QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER);
			listString.append(items[i]);
		}
		return listString.toString(); 
	}
	
	protected String getNewInputObject() {
		
		IInputValidator isValidURIInputValidator = new IInputValidator(){
			public String isValid(final String newText) {				
				if(newText.equals("")) return "";
				if ((newText.indexOf(QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER) != -1))
					return "Invalid Character In Attribute";					
				return null;
			}
		};
		
		List<URI> uris = new ArrayList();
		LoadMetamodelResourceDialog newItemDialog = 
			new LoadMetamodelResourceDialog(
					getShell(),
					uris				
			);	
		newItemDialog.setBlockOnOpen(true);
		
		// Blocks until the dialog closes; the dialog's result field is the same list passed in as
		// uris.
		int answer = newItemDialog.open();		
		
		if(answer == InputDialog.OK){ 
			// Returning null tells the list editor to add nothing, e.g. when the dialog is
			// confirmed with no URI.
			if(newItemDialog.result.size() < 1) return null;
			org.eclipse.swt.widgets.List list = getListControl(parent);
			String result = null;
			// Only the first URI is returned, for the inherited add action to insert. Each further
			// URI goes straight into the list widget right after the current selection, or at the
			// top when nothing is selected. With URIs A, B and C and index 2 selected, B goes to
			// index 3, then C goes to index 3 and pushes B to 4.
			for (URI uri : newItemDialog.result) {				
				if (result == null) result = uri.toString();
				else {
					int index = list.getSelectionIndex();
					if(index >=0)
						list.add(uri.toString(), index + 1);
					else 
						list.add(uri.toString(), 0);					
				}		
			}
			 
			return result;
		}else {
			return null;
		}
	}

	protected String[] parseString(String stringList) {
		// An empty preference is an empty list, not one empty entry.
		if (stringList.length() == 0) return new String[0];
		// Uses the escaped regex form because split takes a regular expression; trailing empty
		// pieces are dropped, so "a|b|" gives two entries.
		return stringList.split(QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER_REGEX);
	}
	
	/**
	 * Load-resource dialog that records the chosen URIs instead of loading them into a resource
	 * set.
	 */
	public static class LoadMetamodelResourceDialog 
		extends ExtendedLoadResourceDialog {
		
		List<URI> result; 
		
		public LoadMetamodelResourceDialog(
				Shell parent, 
				List<URI> result) {
			super(parent, null);
			this.result = result;			
		}
	
		/**
		 * Appends the URIs entered in the dialog to the shared result list rather than replacing
		 * its contents.
		 */
		protected boolean processResources() {
	      	 this.result.addAll(getURIs());
	      	 return true;
	       
		}
		   
		/**
		 * Replaces the browse behaviour: the nsURIs of the selected registered packages are
		 * appended to the URI field, separated by two blanks, after any text already there; trim
		 * removes the leading blanks when the field was empty.
		 */
		protected void prepareBrowseRegisteredPackagesButton(Button browseRegisteredPackagesButton) {
				browseRegisteredPackagesButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						RegisteredPackageDialog registeredPackageDialog = new RegisteredPackageDialog(getShell());
						registeredPackageDialog.open();

						Object [] result = registeredPackageDialog.getResult();
						if (result != null) {
							List<Object> nsURIs = Arrays.asList(result);

							ResourceSet resourceSet = new ResourceSetImpl();
							resourceSet.getURIConverter().getURIMap().putAll(EcorePlugin.computePlatformURIMap());

							// Collect the selected nsURIs, separated by blanks
							StringBuffer uris = new StringBuffer();
							Map ePackageNsURItoGenModelLocationMap = EcorePlugin.getEPackageNsURIToGenModelLocationMap();
							for (Object nsURI : result)
							{
								URI genModelURI = (URI)ePackageNsURItoGenModelLocationMap.get(nsURI);
								uris.append(nsURI);
								uris.append("  ");
							}
							uriField.setText((uriField.getText() + "  " + uris.toString()).trim());
						}
					}
				});
			
		}	
		
	}
}
