package de.jalveno.medini.util.eclipse.dialogs;

import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;

import java.awt.Desktop;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Message dialog with static testing hooks. While underTesting is set, every open path returns a
 * preset code instead of showing UI. The constructors also compare the message and image type with
 * expected values.
 */
public class MediniDialogUtil extends MessageDialog {

	private boolean helpAvailable = false;

	/**
	 * Path returned by openFileDialog while underTesting, in place of a user's choice.
	 */
	public static String returnPathFromFileDialogInTesting = null;
	/**
	 * If set then the dialog is not opened, but the return code is set by
	 * <code>returnCodeForTesting</code>
	 */
	public static boolean underTesting = false;
	/**
	 * Code returned by open(), openDialog and openDialogWithDontShowAgainToggle while
	 * underTesting. The default 0 equals Window.OK.
	 */
	public static int returnCodeForTesting = 0;
	/**
	 * null disables the message check.
	 */
	public static String messageToCheckInTesting = null;
	/**
	 * Returned by openOptionsDialog under testing, but only when returnCodeForTesting is
	 * Window.OK; otherwise that method returns null.
	 */
	public static Object objectToReturnInTesting = null;
	/**
	 * Integer.MIN_VALUE is the sentinel for "no type check", so a real type of that value cannot
	 * be checked.
	 */
	public static int typeToCheckInTesting = Integer.MIN_VALUE;
	/**
	 * Counts calls of openDialog, openFileDialog and openDialogWithDontShowAgainToggle under
	 * testing. reset() never clears it, so tests set it back themselves.
	 */
	public static int openCalled = 0;

	private final String dialogTitle;

	public MediniDialogUtil(Shell parentShell, String title,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, title, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.dialogTitle = title;

		// The checks run after super() so the inherited message field is already set. A mismatch
		// throws a RuntimeException out of the constructor and no dialog is built.
		if (underTesting) {
			checkMessage(message);
			checkType(dialogImageType);
		}
	}

	public MediniDialogUtil(Shell parentShell, String title,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex, String helpContextId) {
		super(parentShell, title, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);

		this.dialogTitle = title;

		if (underTesting) {
			checkMessage(message);
			checkType(dialogImageType);
		}

		// Help is bound to the parent shell, where helpPressed finds it by walking up from the
		// focused control. The flag makes createButtonBar add the help control.
		if (helpContextId != null) {
			helpAvailable = true;
			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(parentShell, helpContextId);
		}
	}

	@Override
	public int open() {
		// Unlike the static helpers, this path does not count openCalled.
		if (underTesting)
			return returnCodeForTesting;
		return super.open();
	}

	private static void checkMessage(String message) {
		if (messageToCheckInTesting != null
				&& !messageToCheckInTesting.equals(message))
			throw new RuntimeException(
					"Dialog does not show expected message. expected:<"
							+ messageToCheckInTesting + "> but was:<" + message
							+ ">");
	}

	private static void checkType(int dialogImageType) {
		if (typeToCheckInTesting != Integer.MIN_VALUE
				&& typeToCheckInTesting != dialogImageType)
			throw new RuntimeException(
					"Dialog does not show expected type. expected:<"
							+ typeToCheckInTesting + "> but was:<"
							+ dialogImageType + ">");
	}

	public static void openDialog(Shell parent, String title, IStatus status) {
		// OK and CANCEL show nothing, and so does any severity not listed here.
		switch (status.getSeverity()) {
		case IStatus.OK:
		case IStatus.CANCEL:
			// Do nothing
			break;
		case IStatus.INFO:
			openInformation(parent, title, status.getMessage());
			break;
		case IStatus.WARNING:
			openWarning(parent, title, status.getMessage());
			break;
		case IStatus.ERROR:
			// With an exception, its localized text goes on a second line, e.g. "Save failed\nDisk
			// full".
			String message = (status.getException() != null) ? status
					.getMessage()
					+ "\n" + status.getException().getLocalizedMessage()
					: status.getMessage();
			openError(parent, title, message);
			break;
		}
	}

	public static boolean openConfirm(Shell parent, String title, String message) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.QUESTION, new String[] {
						IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0);
		// Cancel, closing the window, or any non-OK test code yields false.
		return (openDialog(dialog) == Window.OK);
	}

	public static void openError(Shell parent, String title, String message) {
		openError(parent, title, message, null);
	}

	public static void openError(Shell parent, String title, String message,
			String helpContextId, String link, SelectionAdapter linkAdapter) {
		// The link is shown only when both link and linkAdapter are non-null; see
		// createMessageArea.
		MediniDialogUtil dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0, helpContextId);
		dialog.linkText = link;
		dialog.linkSelectionAdapter = linkAdapter;
		openDialog(dialog);
	}

	public static void openError(Shell parent, String title, String message,
			String helpContextId) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0, helpContextId);
		openDialog(dialog);
	}

	public static void openInformation(Shell parent, String title,
			String message) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.INFORMATION,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		openDialog(dialog);
	}

	public static boolean openQuestion(Shell parent, String title,
			String message) {
		// MessageDialog returns the pressed button's index. Yes is index 0, which equals
		// Window.OK, so Yes maps to true.
		return (openDialog(getOpenQuestion(parent, title, message)) == Window.OK);
	}

	public static MessageDialog getOpenQuestion(Shell parent, String title,
			String message) {
		return new MediniDialogUtil(parent, title, null,
				message, MessageDialog.QUESTION, new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
				0);
	}

	public static void openWarning(Shell parent, String title, String message) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.WARNING,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		openDialog(dialog);
	}

	public static boolean openWarningWithCancel(Shell parent, String title,
			String message) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.WARNING, new String[] {
						IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0);
		return (openDialog(dialog) == Window.OK);
	}

	public static boolean openWarningWithCancelAndCustomButton(Shell parent,
			String title, String message, String userLabel) {
		// userLabel is button 0, so choosing it counts as Window.OK.
		MessageDialog dialog = new MediniDialogUtil(parent, title, null,
				message, MessageDialog.WARNING, new String[] { userLabel,
						IDialogConstants.CANCEL_LABEL }, 0);
		return (openDialog(dialog) == Window.OK);
	}

	/**
	 * Allows to choose a option from a list of options that are presented as
	 * described by <code>useCombo</code>.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param title
	 *            the title of the dialog to display
	 * @param message
	 *            the message for the dialog
	 * @param type
	 *            the type of the dialog
	 * @param options
	 *            a map of options which keys are displayed in the dialog
	 * @param useCombo
	 *            if <code>true</code> all options a presented as a combo
	 *            otherwise radiobuttons are used to display the options
	 * @return the selected value from the map<br>
	 *         or <code>null</code> if the dialog was cancelled
	 */
	public static Object openOptionsDialog(Shell parent, String title,
			String message, int type, Map<String, Object> options,
			boolean useCombo) {

		// A null or empty map fails here with an AssertionFailedException, before any dialog is
		// built.
		Assert.isTrue(options != null && !options.isEmpty(),
				"OptionsDialog without options called.");

		OptionsDialog optionsDialog = new OptionsDialog(parent, title, message,
				type, options, useCombo);
		int openDialog = openDialog(optionsDialog);
		if (openDialog != Window.OK) {
			return null;
		}

		if (underTesting)
			return objectToReturnInTesting;
		return optionsDialog.getSelectedValue();
	}

	/**
	 * Dialog that allows to select a single value from a list.
	 * 
	 */
	static class OptionsDialog extends MessageDialog {
		/**
		 * The map's key order sets the display order and which entry is preselected. A
		 * LinkedHashMap keeps insertion order.
		 */
		final Map<String, Object> options;
		private final boolean useCombo;

		protected OptionsDialog(Shell parentShell, String dialogTitle,
				String dialogMessage, int type, Map<String, Object> options,
				boolean useCombo) {
			super(parentShell, dialogTitle, null, dialogMessage, type,
					new String[] { IDialogConstants.OK_LABEL,
							IDialogConstants.CANCEL_LABEL }, 0);
			this.options = options;
			this.useCombo = useCombo;
		}

		Object selectedValue = null;

		@Override
		protected Control createDialogArea(Composite parent) {
			final Control control = super.createDialogArea(parent);
			// Keys are copied to an array so index 0 names the first option. Its value is selected
			// before any widget exists, so pressing OK without touching a control returns it.
			String[] optionsArray = options.keySet()
					.toArray(new String[] {});
			// set first
			selectedValue = options.get(optionsArray[0]);

			if (!useCombo) {
				boolean firstButton = true;
				for (final String string : optionsArray) {
					// Each radio button writes its own key's value when selected.
					Button button = new Button((Composite) control, SWT.RADIO);
					if (firstButton) {
						firstButton = false;
						button.setSelection(true);
						selectedValue = options.get(string);
					}

					button.setText(string);
					button.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							selectedValue = options.get(string);
						}
					});
				}
				return control;
			}
			// Read-only, so only listed keys can be chosen.
			Combo combo = new Combo((Composite) control, SWT.READ_ONLY);
			combo.setItems(optionsArray);
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectedValue = options.get(combo.getText());
				}
			});
			// select(0) fires no selection event; it only shows the item matching the value preset
			// above.
			combo.select(0);
			return control;
		}

		public Object getSelectedValue() {
			return selectedValue;
		}
	}

	/**
	 * Opens a message dialog with "Do Not Show Again" toggle button.
	 * 
	 * @param kind
	 *            The kind of dialog to open, one of
	 *            {@link MessageDialog#ERROR}, {@link MessageDialog#INFORMATION}
	 *            , {@link MessageDialog#QUESTION}, or
	 *            {@link MessageDialog#WARNING}.
	 * @param parent
	 *            Parent shell of the dialog, or null if none
	 * @param title
	 *            the dialog's title, or null if none
	 * @param message
	 *            the message
	 * @param toggleMessageText
	 *            the title and message text displayed on the toggle button
	 * @param store
	 *            an {@link IPreferenceStore} that keeps the
	 *            'Don't show again'-status between sessions
	 * @param key
	 *            the key that identifies this toggle inside the store
	 *            <code>store</code>.
	 * @param style
	 *            style mask indicating which buttons to appear on dialog,
	 *            defined in {@link IDialogConstants}
	 * @return the return code of the dialog, or {@link Dialog#OK} if the
	 *         dialog is not shown because the toggle was set before
	 */
	public static int openDialogWithDontShowAgainToggle(int kind, Shell parent,
			String title, String message, String toggleMessageText,
			IPreferenceStore store, String key, int style) {

		if (underTesting) {
			openCalled++;
			return returnCodeForTesting;
		}

		// A stored true means the toggle was ticked before: the dialog is skipped and Dialog.OK
		// returned. The toggle state is written back whatever button closes the dialog.
		if (!store.getBoolean(key)) {
			MessageDialogWithToggle messageDialog = MessageDialogWithToggle
					.open(kind, parent, title, message, toggleMessageText,
							false, null, null, style);
			store.setValue(key, messageDialog.getToggleState());
			return messageDialog.getReturnCode();
		}
		return Dialog.OK;
	}

	public static String TRAC_BASE_URL = "https://tracker.example/";

	/**
	 * The OK button stays disabled until the link is clicked, so confirming requires following the
	 * link first. OK is enabled before the browser starts, so a browser failure is only logged and
	 * still allows confirming.
	 */
	public static void openTracConfirmation(Shell shell, final int ticketNumber) {
		final String url = TRAC_BASE_URL + ticketNumber;
		Dialog dialog = new Dialog(shell) {
			Button okButton;

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				okButton = createButton(parent, IDialogConstants.OK_ID,
						IDialogConstants.OK_LABEL, true);
				okButton.setEnabled(false);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Control control = super.createDialogArea(parent);
				Link link = new Link((Composite) control, SWT.NONE);
				link.setText("<A HREF=\"" + url
						+ "\">Please verify TRAC ticket " + ticketNumber
						+ "</A>");
				link.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// okButton is set by then, because the button bar is built with the dialog
						// before any click can happen.
						okButton.setEnabled(true);
						try {
							Desktop.getDesktop().browse(new URI(url));
						} catch (Exception exception) {
							MediniExceptionUtil.logMediniException(
									"Can not start browser", exception,
									"NONE");
						}
					}
				});
				return control;
			}
		};
		openDialog(dialog);
	}

	/**
	 * All static helpers open through here. Under testing the call is counted and
	 * returnCodeForTesting returned without showing the dialog.
	 */
	public static int openDialog(Dialog dialog) {
		if (underTesting) {
			openCalled++;
			return returnCodeForTesting;
		}
		return dialog.open();
	}

	/**
	 * FileDialog.open returns the chosen path, or null on cancel.
	 */
	public static String openFileDialog(FileDialog dialog) {
		if (underTesting) {
			openCalled++;
			return returnPathFromFileDialogInTesting;
		}
		return dialog.open();
	}

	public String getTitle() {
		return dialogTitle;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Creates a label control and a text widget inside the given composite. The
	 * text widget fills the remaining width of the container horizontally.
	 * The returned text widget has a border.
	 * 
	 * @param parent
	 * @param labelName
	 * @return the newly created text widget
	 */
	public static Text createTextWidgetWithLabel(Composite parent,
			String labelName) {
		return createTextWidgetWithLabel(parent, labelName, SWT.BORDER);
	}

	/**
	 * 
	 * Creates a label control and a text widget inside the given composite. The
	 * text widget fills the remaining width of the container horizontally.
	 * The returned text widget uses the given style.
	 * 
	 * @param parent
	 * @param labelName
	 * @param style
	 * @return the newly created text widget
	 */
	public static Text createTextWidgetWithLabel(Composite parent,
			String labelName, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Two columns: the label, then the text widget.
		gridLayout.numColumns = 2;

		container.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gridData);

		Label label = new Label(container, SWT.WRAP);

		GridData labelGridData = new GridData(GridData.BEGINNING);
		label.setLayoutData(labelGridData);
		label.setText(labelName);

		Text text = new Text(container, style);

		// The text widget takes the width left over by the label.
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(textGridData);

		return text;
	}

	public static Group createGroup(Composite parent, String name,
			int numberOfColumns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(name);
		GridData groupGridData = new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		group.setLayoutData(groupGridData);
		group.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = numberOfColumns;
		group.setLayout(layout);
		return group;
	}

	/**
	 * Creates and returns a push button fit for a {@link Dialog}.
	 * 
	 * @param composite a container
	 * @param id the button's id, see {@link IDialogConstants}
	 * @param label the label to be set on the button
	 * @param listener a listener for selection of the button
	 * @return the newly created button
	 */
	public static Button createButton(Composite composite, int id,
			String label, SelectionListener listener) {
		Button button = new Button(composite, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		// The id is stored as widget data so listeners can read it back from the button.
		button.setData(new Integer(id));
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);

		return button;
	}

	/**
	 * Returns whether a context help button should be shown in this dialog's
	 * button bar.
	 *
	 * @return <code>true</code> if show. <code>false</code> if no help should
	 *         be shown.
	 */
	public boolean isHelpAvailable() {
		return helpAvailable;
	}

	/**
	 * Creates the help control and the button bar for this dialog.
	 *
	 * @param parent
	 *            the parent composite
	 * @return the button bar control
	 */
	protected Control createButtonBar(Composite parent) {
		if (!isHelpAvailable()) {
			return super.createButtonBar(parent);
		}

		// This composite starts with one column. The help control adds one, leaving the second
		// column for the button composite.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spans both columns of the parent layout, so the bar runs the full width.
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		Control helpControl = createHelpControl(composite);
		((GridData) helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);

		Composite buttonComposite = new Composite(composite, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 0; // will be incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		buttonComposite.setLayout(layout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = true;
		buttonComposite.setLayoutData(data);
		buttonComposite.setFont(parent.getFont());

		// The same buttons as the default bar, placed to the right of the help control.
		createButtonsForButtonBar(buttonComposite);
		return composite;
	}

	/**
	 * Creates a button for the given parent composite.
	 *
	 * @param parent
	 *            the parent button composite
	 * @return the control
	 */
	protected Control createHelpControl(Composite parent) {
		// Falls back to a text link when no help image is registered.
		Image helpImage = JFaceResources.getImage(Dialog.DLG_IMG_HELP);
		if (helpImage != null) {
			return createHelpImageButton(parent, helpImage);
		}
		return createHelpLink(parent);
	}

	/**
	 * Creates a help image button.
	 *
	 * @param parent
	 *            the parent composite
	 * @param image
	 *            the image for the button
	 * @return the button
	 */
	private ToolBar createHelpImageButton(Composite parent, Image image) {
		// Create a tool bar
		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT
				| SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// The cursor is disposed together with the toolbar, so it lives exactly as long as the
		// toolbar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HELP);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});
		ToolItem item = new ToolItem(toolBar, SWT.NONE);
		item.setImage(image);
		item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helpPressed();
			}
		});
		return toolBar;
	}

	/**
	 * Creates a help link.
	 *
	 * @param parent
	 *            the parent composite
	 * @return the link
	 */
	private Link createHelpLink(Composite parent) {
		final Link link = new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		link.setText("<a>" + IDialogConstants.HELP_LABEL + "</a>");
		link.setToolTipText(IDialogConstants.HELP_LABEL);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helpPressed();
			}
		});
		return link;
	}

	/**
	 * Reacts when the Help button is pressed.
	 */
	private void helpPressed() {
		// Walks from the focused control up through its parents, and a shell's parent shell, and
		// sends SWT.Help only to the first control listening for it.
		if (getShell() != null) {
			Control c = getShell().getDisplay().getFocusControl();
			while (c != null) {
				if (c.isListening(SWT.Help)) {
					c.notifyListeners(SWT.Help, new Event());
					break;
				}
				c = c.getParent();
			}
		}
	}

	/**
	 * Clears only the flag and the two expected values. returnCodeForTesting,
	 * objectToReturnInTesting, returnPathFromFileDialogInTesting and openCalled keep their values.
	 */
	public static void reset() {
		underTesting = false;
		typeToCheckInTesting = Integer.MIN_VALUE;
		messageToCheckInTesting = null;
	}
	
	String linkText;
	SelectionAdapter linkSelectionAdapter;

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public void setLinkSelectionAdapter(SelectionAdapter linkSelectionAdapter) {
		this.linkSelectionAdapter = linkSelectionAdapter;
	}

	
	@Override
	protected Control createMessageArea(Composite composite) {
		Control createMessageArea = super.createMessageArea(composite);
		if(linkText != null && linkSelectionAdapter != null){
			// The empty label fills the image column, so the link lines up under the message text.
			new Label(composite, SWT.NONE);
			final Link link = new Link(composite, SWT.NONE);
			GridDataFactory.fillDefaults().applyTo(link);
			link.setText(linkText);
			link.addSelectionListener(linkSelectionAdapter);
		}
		return createMessageArea;
	}
}
