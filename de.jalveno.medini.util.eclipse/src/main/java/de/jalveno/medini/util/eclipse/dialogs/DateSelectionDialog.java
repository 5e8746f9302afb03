/*
 * Shows a resizable form dialog with a calendar widget and returns the picked day as a Calendar
 * through getDate. The date field starts as the given initial date, is copied into the widget when
 * the form is built, and is replaced on every click; a double-click also presses OK. Pressing OK
 * runs the optional validator on that date and either closes the dialog or shows the message as a
 * warning and keeps it open.
 */
package de.jalveno.medini.util.eclipse.dialogs;

import de.jalveno.medini.util.eclipse.MediniDateUtil;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import java.util.Calendar;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.FormDialog;
import org.eclipse.ui.forms.IManagedForm;

/**
 * This class is an utility class for a simple Date Selection Dialog.
 * 
 */
public class DateSelectionDialog extends FormDialog {

	/**
	 * Stays null when no initial date was given and the user has not clicked a day, so getDate and
	 * the validator can receive null.
	 */
	private Calendar date = null;
	private String myDialogTitle;

	private final String myFormTitle;

	private final IDateValidator validator;

	public DateSelectionDialog(final Shell parentShell, final Calendar initialDate, final String dialogTitle, final String formTitle, final boolean includeTime, final int hourOfDay, final IDateValidator dateValidator) {
		super(parentShell);
		myFormTitle = formTitle;
		validator = dateValidator;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		myDialogTitle = dialogTitle;
		if (initialDate != null) {
			date = initialDate;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.FormDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(myDialogTitle);
	}

	@Override
	protected void createFormContent(final IManagedForm mform) {
		super.createFormContent(mform);
		mform.getForm().setText(myFormTitle);

		final GridLayout formLayout = new GridLayout(1, true);
		mform.getForm().getBody().setLayout(formLayout);

		final DateTime dateWidget = new DateTime(mform.getForm().getBody(), SWT.CALENDAR);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(dateWidget);
		dateWidget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// The date is read before okPressed so validation sees the double-clicked day.
				setDate();
				okPressed();
			};

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent event) {
				setDate();
			};

			private void setDate() {
				// Replaces any earlier value with the day now shown in the widget.
				date = MediniDateUtil.getSelectedDate(dateWidget);
			}
		});
		if (date != null) {
			MediniDateUtil.setDate(dateWidget, date);
		}
	}

	public Calendar getDate() {
		return date;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.FormDialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		String errorMessage = null;
		// Without a validator errorMessage stays null and the dialog closes on OK.
		if (validator != null) {
			errorMessage = validator.isValidDate(getDate());
		}
		if (errorMessage != null && !"".equals(errorMessage)) {
			// A non-empty message keeps the dialog open so the user can pick another day.
			MediniDialogUtil.openWarning(getShell(), MediniMessagesUtil.getString("DateSelectionDialog.validationWarning.title", DateSelectionDialog.class), //$NON-NLS-1$
					errorMessage);
		} else if (errorMessage == null) {
			super.okPressed();
		}
	}

}
