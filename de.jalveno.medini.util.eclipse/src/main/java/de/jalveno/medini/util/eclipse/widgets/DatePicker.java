package de.jalveno.medini.util.eclipse.widgets;

import de.jalveno.medini.util.eclipse.MediniDateUtil;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;
import de.jalveno.medini.util.eclipse.dialogs.DateSelectionDialog;
import de.jalveno.medini.util.eclipse.dialogs.IDateValidator;
import de.jalveno.medini.util.eclipse.dialogs.MediniDialogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Date chooser widget for SWT. Visually rendered as a text field to display the selected date and a button to open a date selection dialog.
 * Simply use the setDate() and getDate() methods to get or set the selected date. The pattern of the text field may be changed calling
 * setDatePattern() with a value according to java.text.SimpleDateFormat.
 */
public class DatePicker extends Composite {
    /**
     * Resolved once when the class is loaded; the constructors may override the titles and the
     * initial text per instance.
     */
    private static final String TITLE_DIALOG = MediniMessagesUtil.getString("DatePicker.default.dialog.title", DatePicker.class);

    private static final String INITIAL_TEXT = MediniMessagesUtil.getString("DatePicker.default.text", DatePicker.class);

    private Text dateText = null;
    private Button pickButton = null;

    public IDateValidator getDateValidator() {
        return dateValidator;
    }

    public Button getPickButton() {
        return pickButton;
    }

    // the date chosen by the user
    private Calendar date = null;

    // stores the listeners to inform if the user chooses a new date
    private final List<SelectionListener> pickerListeners = new LinkedList<SelectionListener>();

    /**
     * The default format is used until setDatePattern or setDateFormat replaces it; updateDateText
     * and setText both use the current format.
     */
    private DateFormat dateFormat = MediniDateUtil.DATEFORMAT_ISO8601;

    private String myInitialText = INITIAL_TEXT;
    private String dateSelectionDialogTitle = TITLE_DIALOG;
    private String dateSelectionDialogFormTitle = TITLE_DIALOG;
    private IDateValidator dateValidator = null;

    private boolean allowClearing = true;

    /**
     * Same as the style the shorter constructor passes in.
     */
    private int pickButtonStyle = SWT.ARROW | SWT.DOWN;

    public boolean isClearingAllowed() {
        return allowClearing;
    }

    /**
     * Creates a new DatePicker.
     * 
     * @param parent
     *            the parent of this composite
     * @param style
     *            SWT style for main composite
     * @param initialText
     *            initial text to be shown in text field
     * @param dialogTitle
     *            title of the date selection dialog's shell
     * @param dialogFormTitle
     *            title shown in the form of the date selection dialog
     * @param includeTime
     *            not evaluated
     * @param hourOfDay
     *            not evaluated
     */
    public DatePicker(final Composite parent, final int style, final String initialText, final String dialogTitle,
            final String dialogFormTitle, final boolean includeTime, final int hourOfDay) {
        // Delegates with a down-arrow pick button.
        this(parent, style, SWT.ARROW | SWT.DOWN, initialText, dialogTitle, dialogFormTitle, includeTime, hourOfDay);
    }

    /**
     * Creates a new DatePicker.
     * 
     * @param parent
     *            the parent of this composite
     * @param style
     *            SWT style for main composite
     * @param pickButtonStyle
     *            SWT style for the pick button
     * @param initialText
     *            initial text to be shown in text field
     * @param dialogTitle
     *            title of the date selection dialog's shell
     * @param dialogFormTitle
     *            title shown in the form of the date selection dialog
     * @param includeTime
     *            not evaluated
     * @param hourOfDay
     *            not evaluated
     */
    public DatePicker(final Composite parent, final int style, final int pickButtonStyle, final String initialText,
            final String dialogTitle, final String dialogFormTitle, final boolean includeTime, final int hourOfDay) {
        super(parent, style);
        this.pickButtonStyle = pickButtonStyle;
        if (dialogTitle != null) {
            dateSelectionDialogTitle = dialogTitle;
        }
        if (dialogFormTitle != null) {
            dateSelectionDialogFormTitle = dialogFormTitle;
        }
        if (initialText != null) {
            myInitialText = initialText;
        }
        // Only SWT.FLAT is passed from the composite style to the text and button; all other bits
        // apply to the composite alone.
        initialize((style & SWT.FLAT) != 0 ? SWT.FLAT : 0);
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDatePattern(final String pattern) {
        dateFormat = new SimpleDateFormat(pattern);
    }

    public void setDateFormat(final DateFormat myDateFormat) {
        dateFormat = myDateFormat;
    }

    private void initialize(final int style) {
        // Three columns but only two children, so the text and the button share the first row.
        final GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        setLayout(gridLayout);

        // This layout data is read only when the parent uses a TableWrapLayout; maxWidth caps the
        // picker at 340 pixels.
        TableWrapData twdNameField = new TableWrapData(256, 16);
        twdNameField.maxWidth = 340;
        twdNameField.grabHorizontal = true;
        setLayoutData(twdNameField);

        // create text field to display the chosen date
        dateText = new Text(this, style | SWT.READ_ONLY | SWT.SINGLE | SWT.LEFT);
        twdNameField = new TableWrapData(256, 32);
        twdNameField.maxWidth = 340;
        twdNameField.grabHorizontal = true;
        dateText.setLayoutData(twdNameField);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(dateText);
        dateText.setText(myInitialText);

        // create button that opens the date chooser, or a menu to choose or clear the date if clearing is allowed
        pickButton = new Button(this, style | pickButtonStyle | SWT.RIGHT);
        pickButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                // determine if dropdown is required
                if (isClearingAllowed()) {
                    // display menu for clearing or setting the date
                    final MenuManager menuManager = new MenuManager();
                    // The menu is emptied before each show and refilled by the listener, so its
                    // actions match the current clearing setting.
                    menuManager.setRemoveAllWhenShown(true);
                    menuManager.addMenuListener(new IMenuListener() {
                        public void menuAboutToShow(final IMenuManager manager) {
                            DatePicker.this.fillContextMenu(menuManager);
                        }
                    });

                    // A new menu is created on each click, attached to the button and shown at
                    // once. The menu of the previous click is disposed.
                    if (pickButton.getMenu() != null) {
                        pickButton.getMenu().dispose();
                    }
                    final Menu menu = menuManager.createContextMenu(pickButton);
                    pickButton.setMenu(menu);
                    menu.setVisible(true);
                } else {
                    // direct access to the date selection dialog without a dropdown menu
                    new SelectDateAction().run();
                }
            }
        });
        GridDataFactory buttonGridDataFactory = GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.FILL);
        buttonGridDataFactory.applyTo(pickButton);
    }

    /**
     * Populate the dropdown menu with the menu actions. This is to either set the current date or to clear the date.
     * 
     * @param menuManager
     */
    private void fillContextMenu(final MenuManager menuManager) {
        menuManager.add(new SelectDateAction());
        if (isClearingAllowed()) {
            menuManager.add(new ResetTextFieldAction());
        }
    }

    /**
     * Adds a new listener if the user chooses a new date using the date picker component.
     * 
     * @param listener
     *            the listener to add
     */
    public void addPickerSelectionListener(final SelectionListener listener) {
        // Listeners are called in the order added; adding the same listener twice calls it twice.
        pickerListeners.add(listener);
    }

    /**
     * Gets the currently set date
     * 
     * @return the currently selected date
     */
    public Calendar getDate() {
        return date;
    }

    @Override
    public void setBackground(final Color backgroundColor) {
        dateText.setBackground(backgroundColor);
        super.setBackground(backgroundColor);
    }

    @Override
    public void setForeground(final Color forgroundColor) {
        dateText.setForeground(forgroundColor);
        super.setForeground(forgroundColor);
    }

    /**
     * Sets the date and updates the text field.
     * 
     * @param newDate
     */
    public void setDate(final Calendar newDate) {
        // The Calendar is stored as given; later changes the caller makes to it show up in
        // getDate(). Listeners are not notified here.
        date = newDate;
        updateDateText();
    }

    /**
     * Sets the date in the text field. If the text can not be parsed into a valid date the date is reset to null and the initial text
     * is shown.
     * 
     * @param text
     */
    public void setText(final String text) {
        // The date is reset first so unparsable text leaves it null. updateDateText then rewrites
        // the field, so the given text is never kept as entered: "abc" shows the initial text, a
        // parsable text shows the date in the current format.
        date = null;
        dateText.setText(text);
        try {
            final Calendar calendar = Calendar.getInstance();
            // DateFormat.parse(String) reads from the start and may ignore trailing characters
            // that follow a valid date.
            final Date parsedDate = dateFormat.parse(dateText.getText());
            calendar.setTime(parsedDate);
            date = calendar;
        } catch (final ParseException e) {
            // unparsable text leaves the date unset
        }
        updateDateText();
    }

    /**
     * Called if the user selects another date.
     * 
     * @param canceled
     *            true if user canceled the dialog, false otherwise
     * @param selectedDate
     *            the date chosen by the user
     */
    private void dateSelected(final boolean canceled, final Calendar selectedDate) {
        if (!canceled) {
            // Only a non-canceled dialog changes the date; confirming without a date sets it to
            // null and still notifies the listeners.
            date = selectedDate;
            updateDateText();
            notifyPickerListeners();
        }
        // processing finished -> enable button again
        pickButton.setEnabled(true);
    }

    /**
     * Called when the chosen date changes to inform the registered listeners.
     */
    private void notifyPickerListeners() {
        for (final SelectionListener listener : pickerListeners) {
            // Listeners receive a null event and must not read from it.
            listener.widgetSelected(null);
        }
    }

    /**
     * Updates the text field to display the current date using the current date pattern.
     */
    private void updateDateText() {
        if (date != null) {
            final Date currentDate = new Date(date.getTimeInMillis());
            dateText.setText(dateFormat.format(currentDate));
        } else {
            dateText.setText(myInitialText);
        }
    }

    /**
     * Called when the date picker should be enabled/disabled.
     * 
     * @param enabled
     *            true, if the date picker component should be enabled, false, if it should be disabled.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // The button is disabled explicitly along with the composite.
        pickButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Action opens a calendar dialog to select one date from.
     */
    private class SelectDateAction extends Action {
        private SelectDateAction() {
            super(MediniMessagesUtil.getString("DatePicker.action.selectDate.title", DatePicker.class));
        }

        @Override
        public void run() {
            // Without a previous date the dialog starts at today, midnight; with one, setTime also
            // takes over that date's time of day.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.HOUR_OF_DAY, 0);
            newCalendar.set(Calendar.MINUTE, 0);
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
            // if there is a previously selected date the dialog is set initially at this date
            if (date != null) {
                newCalendar.setTime(date.getTime());
            }

            // get the shell (e.g. for the dialog)
            Shell shell = null;
            // Without an active workbench window the dialog gets a new shell on the workbench
            // display, which is disposed with the dialog.
            final boolean ownShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null;
            if (!ownShell) {
                shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            } else {
                shell = new Shell(PlatformUI.getWorkbench().getDisplay());
            }

            final DateSelectionDialog dialog = new DateSelectionDialog(shell, newCalendar, dateSelectionDialogTitle,
                    dateSelectionDialogFormTitle, false, 0, dateValidator);
            // The button stays disabled while the dialog is handled; dateSelected re-enables it,
            // also after cancel.
            pickButton.setEnabled(false);
            final int dialogResponse = MediniDialogUtil.openDialog(dialog);
            if (ownShell) {
                shell.dispose();
            }
            // The dialog's date is read regardless of the response; dateSelected ignores it on
            // cancel.
            dateSelected(dialogResponse == Dialog.CANCEL, dialog.getDate());
        }
    }

    /**
     * Action to remove the current date from the text field. The current date object is set to null.
     */
    private class ResetTextFieldAction extends Action {

        private ResetTextFieldAction() {
            super(MediniMessagesUtil.getString("DatePicker.action.clear.title", DatePicker.class));
        }

        @Override
        public void run() {
            // The user's choice is told to the picker listeners, as a chosen date is.
            clearDate();
            notifyPickerListeners();
        }
    }

    public void setDateValidator(final IDateValidator validator) {
        // Passed to the dialog the next time it is opened; null is passed on unchanged.
        dateValidator = validator;
    }

    /**
     * Determine if the date contained in the picker can be cleared. If allowed, the pick button opens a menu to select or clear the date.
     * 
     * @param allow
     */
    public void allowClearing(final boolean allow) {
        // Takes effect on the next button click, since the menu is built per click.
        allowClearing = allow;
    }

    /**
     * Sets the date to null, effectively clearing the date in the picker
     */
    public void clearDate() {
        setDate(null);
    }

}
