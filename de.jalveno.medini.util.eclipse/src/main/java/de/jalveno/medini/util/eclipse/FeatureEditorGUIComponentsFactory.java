package de.jalveno.medini.util.eclipse;

import java.util.Collection;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Component factory to create different available GUI controls.
 * 
 */
public class FeatureEditorGUIComponentsFactory {

    /**
     * Creates label control.
     * 
     * @param parent
     * @param text
     *            Text of the label.
     * @return Returns the created label.
     */
    public static Label createLabel(final Composite parent, final String text) {
        // Style NONE gives a plain label; FeatureEditorPane later gives it top-aligned layout
        // data.
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    /**
     * Creates a text area, that is a multi line text control.
     * 
     * @param parent
     *            Parent composite
     * @param text
     *            Text of the text field.
     * @return Returns the instance of the created text area.
     */
    public static Text createTextArea(final Composite parent, final String text) {
        // The MULTI bit makes FeatureEditorPane treat this control as a text area and give it a
        // fixed width and height.
        Text textArea = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        textArea.setText(text);
        return textArea;
    }

    /**
     * Creates and returns combo box control.
     * 
     * @param parentComposite
     * @param items use array instead of collection
     * @param comboViewerContentProvider
     * @param comboViewerLabelProvider
     * @return a combo selection for the given elements
     */
    public static ComboViewer createComboBox(final Composite parentComposite, final Collection items,
            final IContentProvider comboViewerContentProvider, final IBaseLabelProvider comboViewerLabelProvider) {
        // The viewer gets a new array from toArray(), so later changes to the collection are not
        // shown. A null collection throws NullPointerException here.
        return createComboBox(parentComposite, items.toArray(), comboViewerContentProvider, comboViewerLabelProvider);
    }

    /**
     * creates and gives back a widget to select something from a list of
     * elements.
     * 
     * @param parentComposite
     * @param items
     * @param comboViewerContentProvider
     * @param comboViewerLabelProvider
     * @return a combo selection for an array of elements 
     */
    public static ComboViewer createComboBox(final Composite parentComposite, final Object[] items,
            final IContentProvider comboViewerContentProvider, final IBaseLabelProvider comboViewerLabelProvider) {
        ComboViewer comboViewer = new ComboViewer(parentComposite);
        // The content provider must be set before setInput, because JFace viewers require one when
        // the input is set. The provider must accept an Object[] input.
        comboViewer.setContentProvider(comboViewerContentProvider);
        comboViewer.setLabelProvider(comboViewerLabelProvider);
        comboViewer.setInput(items);
        return comboViewer;
    }

    /**
     * Creates and returns list control.
     * 
     * @param listParentComposite
     * @param items use array instead of collection
     * @param listViewerContentProvider
     * @param listViewerLabelProvider
     * @return control instance
     */
    public static ListViewer createList(final Composite listParentComposite, final Collection items,
            final IContentProvider listViewerContentProvider, final IBaseLabelProvider listViewerLabelProvider) {
        return createList(listParentComposite, items.toArray(), listViewerContentProvider, listViewerLabelProvider);
    }

    /**
     * Creates and returns list control.
     * 
     * @param listParentComposite
     * @param items
     * @param listViewerContentProvider
     * @param listViewerLabelProvider
     * @return control instance
     */
    public static ListViewer createList(final Composite listParentComposite, final Object[] items,
            final IContentProvider listViewerContentProvider, final IBaseLabelProvider listViewerLabelProvider) {
        // Same order as the combo variant: the content provider first, then the label provider,
        // then the input.
        ListViewer listViewer = new ListViewer(listParentComposite);
        listViewer.setContentProvider(listViewerContentProvider);
        listViewer.setLabelProvider(listViewerLabelProvider);
        listViewer.setInput(items);
        return listViewer;
    }

    /**
     * Creates a text field.
     * 
     * @param parent
     *            Parent composite
     * @param text
     *            Text of the text field.
     * @return Returns the instance of the created text field.
     */
    public static Text createTextField(final Composite parent, final String text) {
        // This has SINGLE without MULTI, so FeatureEditorPane gives it the text-field width and no
        // height hint.
        Text textField = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        textField.setText(text);
        return textField;
    }

    /**
     * Create the <code>Button</code> panel.
     * 
     * @param parent
     *            Parent composite
     * @param result
     *            Array that receives the created buttons
     * @param buttonLabels
     *            Labels of the buttons
     * @return Returns the button composite.
     */
    public static Composite createButtonPane(final Composite parent, final Button[] result, final String[] buttonLabels) {
        // GridLayout defaults to one column, so the buttons stack vertically.
        Composite buttonPane = new Composite(parent, SWT.NONE);
        GridLayout buttonPaneLayout = new GridLayout();
        buttonPaneLayout.makeColumnsEqualWidth = true;
        buttonPane.setLayout(buttonPaneLayout);
        // result must be at least as long as buttonLabels, or this throws
        // ArrayIndexOutOfBoundsException. Extra slots are left untouched, and empty labels give an
        // empty pane.
        for (int i = 0; i < buttonLabels.length; i++) {
            result[i] = new Button(buttonPane, SWT.PUSH | SWT.CENTER);
            result[i].setText(buttonLabels[i]);
            GridData buttonLayoutData = new GridData();
            // FILL stretches every button to the column width, so all buttons match the widest
            // one.
            buttonLayoutData.horizontalAlignment = GridData.FILL;
            result[i].setLayoutData(buttonLayoutData);
        }
        return buttonPane;
    }
}
