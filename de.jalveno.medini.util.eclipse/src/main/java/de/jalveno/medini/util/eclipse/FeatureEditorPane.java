package de.jalveno.medini.util.eclipse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Customized <code>Composite</code> class. Sets standard layout data.
 * 
 * 
 */
public class FeatureEditorPane extends Composite {

    /**
     * Each feature row is meant to fill four grid columns; setComponentsLayoutData pads shorter
     * rows.
     */
    private static final int NUM_COLUMNS = 4;

    private final static int STANDARD_FIELD_WIDTH = 300;

    private final static int STANDARD_FIELD_HEIGHT = 150;

    private final static int LIST_WIDTH = 306;

    private final static int TEXT_FIELD_WIDTH = 318;

    private final static int COMBO_BOX_WIDTH = 302;

    private final static int BUTTONS_COLUMN_WIDTH = 100;

    /**
     * New instance of <code>FeatureEditorPane</code>
     * 
     * @param parent
     * @param style
     */
    public FeatureEditorPane(final Composite parent, final int style) {
        super(parent, style);
    }

    /**
     * New instance of <code>FeatureEditorPane</code> and sets the number of columns in
     * the grid layout.
     * 
     * @param parent
     */
    public FeatureEditorPane(final Composite parent) {
        // Only this constructor installs a GridLayout. With the two-argument constructor, the
        // GridData set below has no effect unless the caller adds a GridLayout.
        this(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = NUM_COLUMNS;
        this.setLayout(layout);
    }

    /**
     * Sets the layout data of the feature panel components.
     * 
     * @param featureComponents
     *            Elements of a feature panel
     */
    public void setComponentsLayoutData(final Control[] featureComponents) {
        // Order matters: in SWT, Combo is a subclass of Composite, so the combo test must come
        // before the Composite branch. Null elements and Text controls with neither SINGLE nor
        // MULTI get no layout data. Any other Composite gets the button-panel width.
        for (Control element : featureComponents) {
            if (isLabel(element)) {
                this.setLabelLayoutData((Label) element);
            } else if (isList(element)) {
                this.setListLayoutData((List) element);
            } else if (isTextArea(element)) {
                this.setTextAreaLayoutData((Text) element);
            } else if (isTextField(element)) {
                this.setTextFieldLayoutData((Text) element);
            } else if (isComboBox(element)) {
                this.setComboboxLayoutData((Combo) element);
            } else if (element instanceof Composite) {
                this.setButtonPanelLayoutData((Composite) element);
            }
        }

        // The count includes null entries. For example, two components get a filler spanning two
        // columns, and zero components get one spanning all four.
        if (featureComponents.length < NUM_COLUMNS) {
            this.addDummyLabel(featureComponents.length);
        }
    }

    private void setButtonPanelLayoutData(final Composite buttonPanel) {
        GridData buttonPaneGridData = new GridData();
        buttonPaneGridData.widthHint = BUTTONS_COLUMN_WIDTH;
        buttonPanel.setLayoutData(buttonPaneGridData);
    }

    private void setComboboxLayoutData(final Combo combo) {
        GridData valueComponentGridData = new GridData();
        valueComponentGridData.widthHint = COMBO_BOX_WIDTH;
        combo.setLayoutData(valueComponentGridData);
    }

    private void setTextFieldLayoutData(final Text text) {
        GridData valueComponentGridData = new GridData();
        valueComponentGridData.widthHint = TEXT_FIELD_WIDTH;
        text.setLayoutData(valueComponentGridData);
    }

    private void setTextAreaLayoutData(final Text text) {
        GridData valueComponentGridData = new GridData();
        valueComponentGridData.widthHint = STANDARD_FIELD_WIDTH;
        valueComponentGridData.heightHint = STANDARD_FIELD_HEIGHT;
        text.setLayoutData(valueComponentGridData);
    }

    private void setListLayoutData(final List list) {
        GridData valueComponentGridData = new GridData();
        valueComponentGridData.widthHint = LIST_WIDTH;
        valueComponentGridData.heightHint = STANDARD_FIELD_HEIGHT;
        list.setLayoutData(valueComponentGridData);
    }

    private void setLabelLayoutData(final Label label) {
        GridData labelGriddata = new GridData();
        // BEGINNING keeps the label at the top of a row that holds a tall list or text area.
        labelGriddata.verticalAlignment = GridData.BEGINNING;
        label.setLayoutData(labelGriddata);
    }

    private void addDummyLabel(final int noOfFeatureComponents) {
        // The filler is created in this pane, so it only lines up if the components are children
        // of this pane too.
        Label dummyLabel = new Label(this, SWT.NONE);
        GridData dummyLabelGridData = new GridData();
        // The filler takes up the extra width, so the other columns keep their width hints.
        dummyLabelGridData.grabExcessHorizontalSpace = true;
        // One column is the GridData default, so the span is only set for gaps wider than one.
        if (NUM_COLUMNS - noOfFeatureComponents > 1) {
            dummyLabelGridData.horizontalSpan = NUM_COLUMNS - noOfFeatureComponents;
        }
        dummyLabel.setLayoutData(dummyLabelGridData);
    }

    /**
     * @param control
     * @return true, if the given arg is a label
     */
    private boolean isLabel(final Control control) {
        if (control == null || !(control instanceof Label)) {
            return false;
        }
        return true;
    }

    /**
     * @param control
     * @return true, if the given arg is a list
     */
    private static boolean isList(final Control control) {
        if (control == null || !(control instanceof List)) {
            return false;
        }
        return true;
    }

    /**
     * @param control
     * @return true, if the given arg is a text field Composite (only singleline instead of multiline)
     */
    private static boolean isTextField(final Control control) {
        if (control == null || !(control instanceof Text) || (control.getStyle() & SWT.SINGLE) == 0) {
            return false;
        }
        return true;
    }

    /**
     * @param control
     * @return true, if the given arg is a text area (multiline)
     */
    private static boolean isTextArea(final Control control) {
        if (control == null || !(control instanceof Text) || (control.getStyle() & SWT.MULTI) == 0) {
            return false;
        }
        return true;
    }

    /**
     * @param control
     * @return true, if the given arg is of type combo
     */
    private static boolean isComboBox(final Control control) {
        if (control == null || !(control instanceof Combo)) {
            return false;
        }
        return true;
    }
}
