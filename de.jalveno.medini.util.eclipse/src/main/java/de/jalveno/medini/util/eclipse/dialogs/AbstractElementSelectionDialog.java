/*
 * Provides a resizable title-area dialog in which the user picks one element from a combo box,
 * with subclasses supplying the texts and the elements. The elements are fetched once from
 * getElementsToSelect and cached, whether first needed by hasAnyThingToSelect or by building the
 * combo. A label and the combo share a two-column row, the first element is selected by default,
 * and a listener keeps selectedElement in step before calling the comboBoxSelectionChanged hook.
 */
package de.jalveno.medini.util.eclipse.dialogs;

import java.util.Collection;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractElementSelectionDialog extends TitleAreaDialog {

	protected ComboViewer comboViewer;
	/**
	 * Null until set from outside or until the combo reports a selection.
	 */
	protected Object selectedElement;
	protected Collection<? extends Object> elementsToSelect;

	public AbstractElementSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	public Object getSelectedElement() {
		return selectedElement;
	}

	public void setSelectedElement(Object selectedElement) {
		this.selectedElement = selectedElement;
	}

	/**
	 * Can be called before the dialog opens, for example to decide whether to show it at all; it
	 * triggers the one-time fetch, so getElementsToSelect must not return null.
	 */
	public boolean hasAnyThingToSelect() {
		if (elementsToSelect == null) {
			elementsToSelect = getElementsToSelect();
		}
		return !elementsToSelect.isEmpty();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Title and message are set only after super.createContents, because the title area they
		// write into is built there.
		Control contents = super.createContents(parent);
		setTitle(getTitle());
		setMessage(getMessageForTitleArea());
		return contents;
	}

	protected abstract String getTitle();
	
	protected abstract String getMessageForTitleArea();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite dialogAreaComposite = new Composite(composite, SWT.NONE);
		GridLayout comboParentLayout = new GridLayout();
		// Two columns so the label from createComboBoxWithLabel and the combo sit in one row.
		comboParentLayout.numColumns = 2;
		dialogAreaComposite.setLayout(comboParentLayout);
		GridData ld = new GridData(SWT.FILL, SWT.TOP, true, false);
		dialogAreaComposite.setLayoutData(ld);

		fillDialogArea(dialogAreaComposite);
		return composite;
	}

	protected void fillDialogArea(Composite dialogAreaComposite) {
		createComboBoxWithLabel(dialogAreaComposite);
	}
	
	protected void createComboBoxWithLabel(Composite comboParent) {
		Label label = new Label(comboParent, SWT.NONE);
		label.setText(getComboLabelText());
		initializeComboBox(comboParent);
	}

	protected void initializeComboBox(Composite parent) {
		if (elementsToSelect == null) {
			elementsToSelect = getElementsToSelect();
		}

		comboViewer = createComboBox(parent, elementsToSelect, getComboViewerContentProvider(), getComboViewerLabelProvider());
		// Registered before the default selection below, so that initial selection also passes
		// through here and fills selectedElement.
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setSelectedElement(((IStructuredSelection) event.getSelection()).getFirstElement());
				comboBoxSelectionChanged(event);
			}
		});

		if (hasAnyThingToSelect()) {
			comboViewer.setSelection(new StructuredSelection(defaultSelectedElement()));
		}
	}

	protected void comboBoxSelectionChanged(SelectionChangedEvent event) {
		// Default nothing happens if combobox selection changes
	}

	/**
	 * Only called when the collection is non-empty; returns the first element in the collection's
	 * iteration order.
	 */
	protected Object defaultSelectedElement() {
		return elementsToSelect.iterator().next();
	}

	protected IBaseLabelProvider getComboViewerLabelProvider() {
		return new LabelProvider();
	}

	protected IStructuredContentProvider getComboViewerContentProvider() {
		return new ListContentProvider();
	}

	protected abstract String getComboLabelText();

	protected abstract Collection<? extends Object> getElementsToSelect();

	/**
	 * Providers are set before setInput, since the viewer asks its content provider for the
	 * elements when the input is set.
	 */
	protected static ComboViewer createComboBox(Composite parent, Collection<? extends Object> items, IContentProvider comboViewerContentProvider,
			IBaseLabelProvider comboViewerLabelProvider) {
		ComboViewer comboViewer = new ComboViewer(parent);
		comboViewer.setContentProvider(comboViewerContentProvider);
		comboViewer.setLabelProvider(comboViewerLabelProvider);
		comboViewer.setInput(items);
		GridData ld = new GridData(SWT.FILL, SWT.TOP, true, false);
		comboViewer.getControl().setLayoutData(ld);
		return comboViewer;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
