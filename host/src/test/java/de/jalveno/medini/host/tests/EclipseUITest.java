/*
 * Exercises the workbench utility bundle's message, option and wizard dialogs, date and form
 * widgets, view, editor and command helpers, undo-history flushing and named consoles inside a
 * running workbench. Tests that open a dialog pass UI.whenShell a title or predicate and a
 * callback that presses its buttons or sets its widgets. They do this before the call that opens
 * the dialog, then UI.await the returned latch before asserting on what the callback recorded.
 * Tests needing a parent get one from shell(), which keeps it in the shell field for cleanUp to
 * dispose. cleanUp also resets the static MediniDialogUtil test hooks that several tests set.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.util.eclipse.FeatureEditorGUIComponentsFactory;
import de.jalveno.medini.util.eclipse.FeatureEditorPane;
import de.jalveno.medini.util.eclipse.MediniDateUtil;
import de.jalveno.medini.util.eclipse.MediniUIUtil;
import de.jalveno.medini.util.eclipse.core.MediniException;
import de.jalveno.medini.util.eclipse.dialogs.DateSelectionDialog;
import de.jalveno.medini.util.eclipse.dialogs.ListContentProvider;
import de.jalveno.medini.util.eclipse.dialogs.MediniDialogUtil;
import de.jalveno.medini.util.eclipse.dialogs.ProjectSelectionDialog;
import de.jalveno.medini.util.eclipse.dialogs.validator.NumberValidator;
import de.jalveno.medini.util.eclipse.jface.preference.ErrorHighlightingStringFieldEditor;
import de.jalveno.medini.util.eclipse.jface.resource.OverlayImageList;
import de.jalveno.medini.util.eclipse.view.MediniConsoleViewUtil;
import de.jalveno.medini.util.eclipse.widgets.DatePicker;
import de.jalveno.medini.util.eclipse.wizard.CustomWizardDialog;
import de.jalveno.medini.util.eclipse.wizard.IMediniWizard;
import de.jalveno.medini.util.eclipse.wizard.IMediniWizardPage;

/** The jobs of the workbench utilities bundle, on the workbench's display. */
@RunWith(HostRunner.class)
public class EclipseUITest {

	/**
	 * JUnit makes a new instance for each test, so this holds only the latest shell made through
	 * shell() in the current test; tests that never call shell() leave it null.
	 */
	private Shell shell;

	/**
	 * Runs after every test, passed or failed, so hook values a test set on MediniDialogUtil do
	 * not carry over into the next one.
	 */
	@After
	public void cleanUp() throws Exception {
		MediniDialogUtil.reset();
		// Zeroed explicitly after reset(), so the next test starts with this hook at 0 whatever
		// reset() leaves it at.
		MediniDialogUtil.returnCodeForTesting = 0;
		UI.run(() -> {
			// Null when the test never called shell().
			if (shell != null) {
				shell.dispose();
			}
		});
	}

	/**
	 * The lambda assigns the field and yields the new shell, so the caller gets the same object
	 * cleanUp will later dispose.
	 */
	private Shell shell() throws Exception {
		return UI.sync(() -> shell = new Shell(UI.display()));
	}

	/**
	 * Joins the texts of the labels UI.find returns with no separator. For example, labels "" and
	 * "all is well" give "all is well", so callers' equality checks hold only while the message is
	 * the one non-empty label text.
	 */
	private static String messageOf(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : UI.find(shell, Label.class)) {
			text.append(label.getText());
		}
		return text.toString();
	}

	@Test
	public void messageDialogsAnswerTheTestHooksAndOpenFromAnyThread() throws Exception {
		// With underTesting on, the test expects the open calls below to answer from
		// returnCodeForTesting without anyone pressing a button: CANCEL makes confirm and question
		// false, and OK makes both warning variants true.
		MediniDialogUtil.underTesting = true;
		MediniDialogUtil.returnCodeForTesting = Window.CANCEL;
		// Set to the dialog type each following group of calls is expected to use: QUESTION here,
		// then WARNING, then ERROR.
		MediniDialogUtil.typeToCheckInTesting = MessageDialog.QUESTION;
		assertFalse(UI.sync(() -> MediniDialogUtil.openConfirm(null, "t", "sure?")));
		assertFalse(UI.sync(() -> MediniDialogUtil.openQuestion(null, "t", "really?")));
		MediniDialogUtil.typeToCheckInTesting = MessageDialog.WARNING;
		MediniDialogUtil.returnCodeForTesting = Window.OK;
		assertTrue(UI.sync(() -> MediniDialogUtil.openWarningWithCancelAndCustomButton(null, "t", "go on?", "Go")));
		assertTrue(UI.sync(() -> MediniDialogUtil.openWarningWithCancel(null, "t", "go on?")));
		MediniDialogUtil.typeToCheckInTesting = MessageDialog.ERROR;
		// The expected text is the status message, a newline, then the wrapped exception's
		// message, matching the ERROR status built on the next line.
		MediniDialogUtil.messageToCheckInTesting = "Save failed\nDisk full";
		UI.run(() -> MediniDialogUtil.openDialog(null, "t", new Status(IStatus.ERROR, "p", "Save failed", new RuntimeException("Disk full"))));
		// Read after the ERROR status so the OK_STATUS call can be shown to leave the counter
		// unchanged.
		int opened = MediniDialogUtil.openCalled;
		// OK and CANCEL statuses show nothing
		UI.run(() -> MediniDialogUtil.openDialog(null, "t", Status.OK_STATUS));
		assertEquals(opened, MediniDialogUtil.openCalled);
		// The text differs from messageToCheckInTesting, so the test expects the hook to reject it
		// and a RuntimeException to come out of UI.run.
		try {
			UI.run(() -> MediniDialogUtil.openError(null, "t", "another text"));
			fail("the hook checks the message");
		} catch (RuntimeException expected) {
		}
		// Clears the hook values above before the dialogs that the callbacks below press and
		// close.
		MediniDialogUtil.reset();

		// real dialogs, asked for from this (non-UI) thread
		String[] seen = new String[2];
		// Registered before displayMessage is called; the callback records the label text and
		// presses OK.
		CountDownLatch info = UI.whenShell("Note", s -> {
			seen[0] = messageOf(s);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		MediniUIUtil.displayMessage("Note", "all is well");
		UI.await(info);
		CountDownLatch error = UI.whenShell("Trouble", s -> {
			seen[1] = messageOf(s);
			// Closed through its shell rather than a button, so this part depends on no button
			// label.
			s.close();
		});
		MediniUIUtil.displayError("Trouble", "it failed");
		UI.await(error);
		assertEquals("all is well", seen[0]);
		assertEquals("it failed", seen[1]);
	}

	/**
	 * Expects the helper to write exactly one status to the platform log, the same status object
	 * the returned exception carries. It must also open a dialog titled with its first argument.
	 */
	@Test
	public void exceptionsAreLoggedAndShown() throws Exception {
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects every status logged while registered; it is removed in finally so a failed call
		// does not leave it attached for later tests.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		CountDownLatch shown = UI.whenShell("Broken", s -> s.close());
		MediniException exception;
		try {
			exception = MediniUIUtil.logAndDisplayMediniCockpitException("Broken", "could not save", new IllegalStateException("disk"), "my.plugin");
			UI.await(shown);
		} finally {
			Platform.removeLogListener(listener);
		}
		// Counts every entry logged between add and remove, so this expects the helper to log once
		// and nothing else to log meanwhile.
		assertEquals(1, logged.size());
		assertSame(exception.getStatus(), logged.get(0));
		assertEquals("my.plugin", logged.get(0).getPlugin());
		assertEquals("disk", logged.get(0).getException().getMessage());
	}

	@Test
	public void optionsDialogReturnsTheChosenValue() throws Exception {
		// LinkedHashMap keeps insertion order, so index 1 in the combo is "second" and the value
		// chosen is 2.
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("first", 1);
		options.put("second", 2);
		CountDownLatch chosen = UI.whenShell("Pick", s -> {
			// SWT's Combo.select sends no selection event, so UI.select is applied to the combo
			// after it.
			Combo combo = UI.find(s, Combo.class).get(0);
			combo.select(1);
			UI.select(combo);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		// true asks for a combo. With false, used below, the test expects buttons labelled with
		// the map keys, so it presses the one labelled "second".
		assertEquals(2, UI.sync(() -> MediniDialogUtil.openOptionsDialog(null, "Pick", "Which one?", MessageDialog.QUESTION, options, true)));
		UI.await(chosen);
		CountDownLatch radio = UI.whenShell("Pick", s -> {
			UI.select(UI.button(s, "second"));
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		assertEquals(2, UI.sync(() -> MediniDialogUtil.openOptionsDialog(null, "Pick", "Which one?", MessageDialog.QUESTION, options, false)));
		UI.await(radio);
		CountDownLatch cancelled = UI.whenShell("Pick", s -> UI.select(UI.button(s, IDialogConstants.CANCEL_LABEL)));
		// Cancel is expected to give null rather than any option's value.
		assertNull(UI.sync(() -> MediniDialogUtil.openOptionsDialog(null, "Pick", "Which one?", MessageDialog.QUESTION, options, true)));
		UI.await(cancelled);
	}

	@Test
	public void dontShowAgainToggleAndTicketConfirmation() throws Exception {
		PreferenceStore store = new PreferenceStore();
		CountDownLatch toggled = UI.whenShell("Hint", s -> {
			for (Button button : UI.find(s, Button.class)) {
				// Selects every check-style button, which here is expected to be only the "Don't
				// show again" toggle.
				if ((button.getStyle() & SWT.CHECK) != 0) {
					UI.select(button);
				}
			}
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		// The toggle's state goes to the store under "hint". After OK with it ticked,
		// getBoolean("hint") is true and the next call returns OK without a shell.
		int code = UI.sync(() -> MediniDialogUtil.openDialogWithDontShowAgainToggle(MessageDialog.INFORMATION, null, "Hint", "A hint", "Don't show again", store, "hint", SWT.NONE));
		UI.await(toggled);
		assertEquals(IDialogConstants.OK_ID, code);
		assertTrue(store.getBoolean("hint"));
		// now it is not shown at all
		assertEquals(Dialog.OK, (int) UI.sync(() -> MediniDialogUtil.openDialogWithDontShowAgainToggle(MessageDialog.INFORMATION, null, "Hint", "A hint", "Don't show again", store, "hint", SWT.NONE)));

		System.setProperty("java.awt.headless", "true");
		// The link text is expected to contain this base followed by the number passed to
		// openTracConfirmation, here 42, and also the words "ticket 42".
		MediniDialogUtil.TRAC_BASE_URL = "file:///nonexistent/ticket-";
		boolean[] okEnabled = new boolean[2];
		String[] link = new String[1];
		// Matched by holding a Link instead of by title.
		CountDownLatch ticket = UI.whenShell(s -> !UI.find(s, Link.class).isEmpty(), s -> {
			Button ok = UI.button(s, IDialogConstants.OK_LABEL);
			// OK is read before and after the link is selected. It is expected to be disabled at
			// first and enabled once the link was followed.
			okEnabled[0] = ok.isEnabled();
			Link l = UI.find(s, Link.class).get(0);
			link[0] = l.getText();
			UI.select(l);
			okEnabled[1] = ok.isEnabled();
			UI.select(ok);
		});
		UI.run(() -> MediniDialogUtil.openTracConfirmation(null, 42));
		UI.await(ticket);
		assertFalse(okEnabled[0]);
		assertTrue(okEnabled[1]);
		assertTrue(link[0], link[0].contains("file:///nonexistent/ticket-42") && link[0].contains("ticket 42"));
	}

	@Test
	public void formBuilders() throws Exception {
		Shell shell = shell();
		UI.run(() -> {
			// 2 is passed as the group's column count, leaving room for a label and field side by
			// side.
			Group group = MediniDialogUtil.createGroup(shell, "Settings", 2);
			Text text = MediniDialogUtil.createTextWidgetWithLabel(group, "Name:");
			boolean[] pressed = {false};
			Button button = MediniDialogUtil.createButton(group, 7, "Apply", new org.eclipse.swt.events.SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					pressed[0] = true;
				}
			});
			assertEquals("Settings", group.getText());
			// The test expects the label to be the first child of the text field's parent, ahead
			// of the field.
			assertEquals("Name:", ((Label) text.getParent().getChildren()[0]).getText());
			assertTrue((text.getStyle() & SWT.BORDER) != 0);
			// The second argument of createButton, 7, is expected back as the button's data.
			assertEquals(7, button.getData());
			UI.select(button);
			assertTrue(pressed[0]);
		});
	}

	@Test
	public void pickDates() throws Exception {
		Shell shell = shell();
		// "When?" is also the title of the dialog the pick button opens, which the later whenShell
		// callback waits for.
		DatePicker picker = UI.sync(() -> new DatePicker(shell, SWT.NONE, null, "When?", "Choose", false, 0));
		UI.run(() -> {
			// Before any date is set the text child reads "<no date>"; if the first child is not a
			// Text the check compares against null and fails.
			assertEquals("<no date>", picker.getChildren()[0] instanceof Text ? ((Text) picker.getChildren()[0]).getText() : null);
			// With pattern dd.MM.yyyy, "24.12.2007" is expected to parse as 24 December 2007 and
			// to print back unchanged.
			picker.setDatePattern("dd.MM.yyyy");
			picker.setText("24.12.2007");
			assertEquals(2007, picker.getDate().get(Calendar.YEAR));
			assertEquals("24.12.2007", ((Text) picker.getChildren()[0]).getText());
			picker.clearDate();
			assertNull(picker.getDate());
		});
		// the pick button opens the date dialog; the validator refuses a date before 2000
		List<String> warnings = new ArrayList<String>();
		boolean[] notified = {false};
		UI.run(() -> {
			// Starts on 31 March 1999, a date the validator set below refuses.
			picker.setDate(MediniDateUtil.toCalender("1999-03-31"));
			picker.allowClearing(false);
			// A validator returns a message to refuse and null to accept: year 1999 gives "too
			// early", year 2008 gives null.
			picker.setDateValidator(date -> date.get(Calendar.YEAR) < 2000 ? "too early" : null);
			picker.addPickerSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					notified[0] = true;
				}
			});
		});
		// Both latches exist before the pick button is pressed, because the warning opens while
		// the date dialog's callback is still running after its first OK.
		CountDownLatch refused = UI.whenShell("Invalid Date", s -> {
			warnings.add(messageOf(s));
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		Calendar later = MediniDateUtil.toCalender("2008-03-31");
		CountDownLatch picked = UI.whenShell("When?", s -> {
			DateTime dateTime = UI.find(s, DateTime.class).get(0);
			// This first OK, still on the 1999 date, is expected to raise the Invalid Date warning
			// and leave the date dialog open.
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
			// still open after the warning: choose a later date
			MediniDateUtil.setDate(dateTime, later);
			// Setting the DateTime in code fires no selection event, so the widget is selected
			// explicitly before the second OK.
			UI.select(dateTime);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		UI.run(() -> UI.select(picker.getPickButton()));
		UI.await(picked);
		UI.await(refused);
		// One warning only: the second OK carries 2008, which the validator accepts.
		assertEquals(List.of("too early"), warnings);
		assertTrue(notified[0]);
		// The text still follows the dd.MM.yyyy pattern set earlier, so 31 March 2008 reads
		// "31.03.2008".
		assertEquals("31.03.2008", UI.sync(() -> ((Text) picker.getChildren()[0]).getText()));

		// clearing from the button's menu is told to the listeners too
		notified[0] = false;
		UI.run(() -> {
			// With clearing allowed the pick button carries a menu. Its Show listeners are
			// notified by hand before its items are read, and the item at index 1 is expected to
			// clear the date.
			picker.allowClearing(true);
			UI.select(picker.getPickButton());
			Menu menu = picker.getPickButton().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			UI.select(menu.getItems()[1]);
			menu.setVisible(false);
		});
		assertNull(picker.getDate());
		assertTrue(notified[0]);
	}

	@Test
	public void dateTimeTakesAnyDayWhateverMonthItShows() throws Exception {
		Shell shell = shell();
		UI.run(() -> {
			DateTime dateTime = new DateTime(shell, SWT.CALENDAR);
			// February is shown first, and it has no 31st; the test expects 31 March to be taken
			// anyway, not clipped to a day that month allows.
			MediniDateUtil.setDate(dateTime, MediniDateUtil.toCalender("2007-02-10"));
			MediniDateUtil.setDate(dateTime, MediniDateUtil.toCalender("2007-03-31"));
			assertEquals("2007-03-31", MediniDateUtil.toString(MediniDateUtil.getSelectedDate(dateTime)));
		});
	}

	@Test
	public void pickAProjectWithoutTheExcludedOnes() throws Exception {
		List<IProject> projects = new ArrayList<IProject>();
		for (String name : new String[] {"alpha", "beta", "gamma"}) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			// IProject.create fails on an existing project, so each is created only when missing
			// and opened either way, letting the test run against a workspace that already has
			// them.
			if (!project.exists()) {
				project.create(null);
			}
			project.open(null);
			projects.add(project);
		}
		String[][] items = new String[1][];
		// JFace windows store themselves as their shell's data, which is how this shell is told
		// apart from others.
		CountDownLatch chosen = UI.whenShell(s -> s.getData() instanceof ProjectSelectionDialog, s -> {
			Combo combo = UI.find(s, Combo.class).get(0);
			items[0] = combo.getItems();
			combo.select(Arrays.asList(combo.getItems()).indexOf("gamma"));
			UI.select(combo);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		// beta, passed to the constructor, is expected to be left out of the combo while alpha and
		// gamma stay.
		ProjectSelectionDialog dialog = UI.sync(() -> new ProjectSelectionDialog(null, projects.get(1)));
		assertEquals(Window.OK, (int) UI.sync(dialog::open));
		UI.await(chosen);
		assertFalse(Arrays.asList(items[0]).contains("beta"));
		assertTrue(Arrays.asList(items[0]).contains("alpha"));
		// The selection is expected to be the IProject object itself, matched by the chosen name.
		assertSame(projects.get(2), dialog.getSelectedElement());
	}

	@Test
	public void viewsEditorsAndTheOpenViewCommand() throws Exception {
		String console = "org.eclipse.ui.console.ConsoleView";
		UI.run(() -> {
			try {
				// true shows the view if needed, while false only looks it up; so after hideView
				// the lookup gives null.
				IViewPart view = MediniUIUtil.findView(console, true);
				assertNotNull(view);
				assertSame(view, MediniUIUtil.findView(console, false));
				MediniUIUtil.hideView(view);
				assertNull(MediniUIUtil.findView(console, false));

				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("editors");
				if (!project.exists()) {
					project.create(null);
				}
				project.open(null);
				IFile file = project.getFile("notes.txt");
				if (!file.exists()) {
					file.create(new java.io.ByteArrayInputStream("text".getBytes()), true, null);
				}
				assertNotNull(MediniUIUtil.openEditor(new FileEditorInput(file), "org.eclipse.ui.DefaultTextEditor"));
				MediniUIUtil.getActivePage().closeAllEditors(false);

				// The wait cursor goes on the active shell. Leaving restores a null cursor, and
				// entering again reuses the first cursor object.
				MediniUIUtil.enterMouseWaitMode();
				Cursor wait = MediniUIUtil.getActiveUIDisplayShell().getCursor();
				assertNotNull(wait);
				MediniUIUtil.leaveMouseWaitMode();
				assertNull(MediniUIUtil.getActiveUIDisplayShell().getCursor());
				// entering again makes no new cursor
				MediniUIUtil.enterMouseWaitMode();
				assertSame(wait, MediniUIUtil.getActiveUIDisplayShell().getCursor());
				MediniUIUtil.leaveMouseWaitMode();
				// An unknown activity id is expected not to throw.
				MediniUIUtil.toggleActivity("no.such.activity", true, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// status line of the active part
		IWorkbenchPart part = UI.sync(() -> MediniUIUtil.getActivePage().showView("org.eclipse.ui.views.ProblemView"));
		UI.run(() -> MediniUIUtil.getActivePage().activate(part));
		// Called from the test thread, so the text may appear later. The loop polls the part's
		// shell every 50 ms for up to 5000 ms for a CLabel with exactly this text.
		MediniUIUtil.logMessageToStatusLine("hello status", part);
		boolean shown = false;
		for (long end = System.currentTimeMillis() + 5000; !shown && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shown = UI.sync(() -> UI.find(part.getSite().getShell(), org.eclipse.swt.custom.CLabel.class).stream().anyMatch(l -> "hello status".equals(l.getText())));
		}
		assertTrue("the message is in the status line", shown);
		boolean[] ran = {false};
		// ran[0] is read right after the call, so the test expects execute to run the runnable on
		// the display thread and to finish before returning.
		MediniUIUtil.execute(() -> ran[0] = UI.display().getThread() == Thread.currentThread());
		assertTrue(ran[0]);

		// the command, through the handler service
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// The command takes a viewID parameter. An unknown id and a missing parameter are both
		// expected to fail with the same ExecutionException message.
		Command command = commands.getCommand("de.jalveno.medini.util.eclipse.openView");
		UI.run(() -> {
			try {
				handlers.executeCommand(ParameterizedCommand.generateCommand(command, Map.of("viewID", console)), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNotNull(UI.sync(() -> MediniUIUtil.findView(console, false)));
		// Set before the failing calls so the error dialogs they request are answered by the test
		// hook and do not wait for a user.
		MediniDialogUtil.underTesting = true;
		for (Map<String, String> parameters : List.of(Map.of("viewID", "no.such.view"), Map.<String, String> of())) {
			try {
				UI.run(() -> {
					try {
						handlers.executeCommand(ParameterizedCommand.generateCommand(command, parameters), null);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				fail("no view opens for " + parameters);
			} catch (RuntimeException expected) {
				// The lambda wraps the checked exception in a RuntimeException, so the handler's
				// ExecutionException is the cause.
				assertTrue(expected.getCause() instanceof ExecutionException);
				assertEquals("The view could not be opened.", expected.getCause().getMessage());
			}
		}
		// the error dialogs were asked for asynchronously: let them see the test hook
		MediniUIUtil.flushAsyncRequestQueue();
	}

	/**
	 * The next and back flags are the answers performNext and performBack give, so a test can veto
	 * leaving a page forward or backward at any step; performFromNext always allows.
	 */
	static class Page extends WizardPage implements IMediniWizardPage {
		boolean next = true, back = true;

		Page(String name) {
			super(name);
			setTitle(name);
		}

		/**
		 * An empty composite is enough control for the dialog to show the page.
		 */
		public void createControl(Composite parent) {
			setControl(new Composite(parent, SWT.NONE));
		}

		public boolean performNext() {
			return next;
		}

		public boolean performFromNext() {
			return true;
		}

		public boolean performBack() {
			return back;
		}
	}

	/**
	 * Holds the two pages in order. finish is what performFinish answers, so a Finish press can be
	 * refused first and accepted later; the wizard-level next and back always allow.
	 */
	static class TwoPages extends Wizard implements IMediniWizard {
		Page first = new Page("first"), second = new Page("second");
		boolean finish;

		TwoPages() {
			setWindowTitle("Two pages");
		}

		public void addPages() {
			addPage(first);
			addPage(second);
		}

		public boolean performFinish() {
			return finish;
		}

		public boolean performNext() {
			return true;
		}

		public boolean performBack() {
			return true;
		}

		public IDialogSettings getDialogBoundsSettings() {
			return null;
		}
	}

	@Test
	public void wizardPagesCanVetoNextAndBack() throws Exception {
		TwoPages wizard = new TwoPages();
		List<String> pages = new ArrayList<String>();
		boolean[] finishEnabled = new boolean[1];
		Point[] size = new Point[1];
		// Expected walk: next starts vetoed, so Next stays on "first". Once allowed, Next reaches
		// "second", and Back, vetoed by second.back, stays there; the three names recorded are
		// first, second, second.
		CountDownLatch walked = UI.whenShell("Two pages", s -> {
			CustomWizardDialog dialog = (CustomWizardDialog) s.getData();
			// Read while the dialog is open; the test expects it to equal the last openWizard
			// argument, 300 by 250.
			size[0] = s.getMinimumSize();
			Button next = dialog.getButton(IDialogConstants.NEXT_ID), back = dialog.getButton(IDialogConstants.BACK_ID);
			wizard.first.next = false;
			UI.select(next);
			pages.add(dialog.getCurrentPage().getName());
			wizard.first.next = true;
			UI.select(next);
			pages.add(dialog.getCurrentPage().getName());
			wizard.second.back = false;
			UI.select(back);
			pages.add(dialog.getCurrentPage().getName());
			Button finish = dialog.getButton(IDialogConstants.FINISH_ID);
			// performFinish refuses this first press, and Finish must still be enabled afterwards
			// so the second press, with finish set, can close the dialog with OK.
			UI.select(finish);
			finishEnabled[0] = finish.isEnabled();
			wizard.finish = true;
			UI.select(finish);
		});
		// Of the two points only the second, 300 by 250, is checked, as the shell's minimum size.
		int code = UI.sync(() -> MediniUIUtil.openWizard(wizard, null, new Point(500, 400), new Point(300, 250)));
		UI.await(walked);
		assertEquals(List.of("first", "second", "second"), pages);
		assertTrue("Finish is pressed again after a refused finish", finishEnabled[0]);
		assertEquals(Window.OK, code);
		assertEquals(new Point(300, 250), size[0]);
	}

	@Test
	public void flushUndoAndRedoHistory() throws Exception {
		IOperationHistory history = OperationHistoryFactory.getOperationHistory();
		IUndoContext mine = new ObjectUndoContext("mine"), other = new ObjectUndoContext("other");
		// Two operations, each registered in both contexts. Undoing one in mine leaves one
		// operation to undo and one to redo.
		for (int i = 0; i < 2; i++) {
			org.eclipse.core.commands.operations.AbstractOperation operation = new org.eclipse.core.commands.operations.AbstractOperation("op") {
				public IStatus execute(org.eclipse.core.runtime.IProgressMonitor m, org.eclipse.core.runtime.IAdaptable a) {
					return Status.OK_STATUS;
				}

				public IStatus redo(org.eclipse.core.runtime.IProgressMonitor m, org.eclipse.core.runtime.IAdaptable a) {
					return Status.OK_STATUS;
				}

				public IStatus undo(org.eclipse.core.runtime.IProgressMonitor m, org.eclipse.core.runtime.IAdaptable a) {
					return Status.OK_STATUS;
				}
			};
			operation.addContext(mine);
			operation.addContext(other);
			history.execute(operation, null, null);
		}
		history.undo(mine, null, null);
		assertTrue(history.canRedo(mine) && history.canUndo(mine));
		// Only the redo side of mine is flushed, so the remaining undo entry stays.
		MediniUIUtil.flushRedoHistory(mine);
		assertFalse(history.canRedo(mine));
		assertTrue(history.canUndo(mine));
		// Given only mine, yet the test expects other to have nothing left to undo either.
		MediniUIUtil.flushUndoRedoHistory(mine);
		assertFalse(history.canUndo(mine));
		assertFalse(history.canUndo(other));
	}

	@Test
	public void namedConsolesAreReusedAndCleared() throws Exception {
		MessageConsole first = MediniConsoleViewUtil.getConsoleView("Transformations", true, false);
		// Writes a line so the empty document of the cleared console shows the old content was not
		// carried over.
		first.newMessageStream().println("line");
		assertSame(first, MediniConsoleViewUtil.getConsoleView("Transformations", true, false));
		// the reuse flag is not evaluated
		assertSame(first, MediniConsoleViewUtil.getConsoleView("Transformations", false, false));
		// clearing puts a new, empty console of that name in place of the old one
		MessageConsole cleared = MediniConsoleViewUtil.getConsoleView("Transformations", true, true);
		assertNotSame(first, cleared);
		assertEquals("", cleared.getDocument().get());
		// The console manager is expected to list the new console and no longer the old one.
		List<?> consoles = Arrays.asList(org.eclipse.ui.console.ConsolePlugin.getDefault().getConsoleManager().getConsoles());
		assertTrue(consoles.contains(cleared) && !consoles.contains(first));
	}

	@Test
	public void smallWidgetsAndHelpers() throws Exception {
		Shell shell = shell();
		UI.run(() -> {
			FeatureEditorPane pane = new FeatureEditorPane(shell);
			Label label = FeatureEditorGUIComponentsFactory.createLabel(pane, "Name");
			Text field = FeatureEditorGUIComponentsFactory.createTextField(pane, "value");
			ComboViewer combo = FeatureEditorGUIComponentsFactory.createComboBox(pane, List.of("a", "b"), new ListContentProvider(), new org.eclipse.jface.viewers.LabelProvider());
			ListViewer list = FeatureEditorGUIComponentsFactory.createList(pane, List.of("x", "y"), new ListContentProvider(), new org.eclipse.jface.viewers.LabelProvider());
			Button[] buttons = new Button[2];
			Composite buttonPane = FeatureEditorGUIComponentsFactory.createButtonPane(pane, buttons, new String[] {"Add", "Remove"});
			// Every created control, including the viewers' controls and the button pane, is
			// passed so the pane sets layout data on each.
			pane.setComponentsLayoutData(new Control[] {label, field, combo.getControl(), list.getControl(), buttonPane});
			assertEquals("value", field.getText());
			assertEquals(2, combo.getCombo().getItemCount());
			assertEquals(2, list.getList().getItemCount());
			assertEquals("Remove", buttons[1].getText());

			Image base = new Image(UI.display(), 16, 16), deco = new Image(UI.display(), 8, 8);
			OverlayImageList overlays = new OverlayImageList();
			// The overlay image keeps the 16-pixel width of the base, not the 8 of the decoration.
			Image overlay = overlays.getOverlayImage(base, deco);
			assertEquals(16, overlay.getBounds().width);
			overlays.dispose();
			base.dispose();
			deco.dispose();

			PreferenceStore store = new PreferenceStore();
			// Values with a space are invalid. A KeyUp is sent after each setText, since the test
			// expects the check to run on key release and not on the text change itself.
			ErrorHighlightingStringFieldEditor editor = new ErrorHighlightingStringFieldEditor("name", "Name:", shell) {
				protected boolean reValidate() {
					return !getStringValue().contains(" ");
				}
			};
			editor.setPreferenceStore(store);
			editor.load();
			editor.getTextControl(shell).setText("has space");
			editor.getTextControl(shell).notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
			assertFalse(editor.isValid());
			// An invalid value is expected to tint the field with RGB 255, 165, 165.
			assertEquals(new org.eclipse.swt.graphics.RGB(255, 165, 165), editor.getTextControl(shell).getBackground().getRGB());
			editor.getTextControl(shell).setText("nospace");
			editor.getTextControl(shell).notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
			assertTrue(editor.isValid());
		});

		// 5 gives null. 0 and 11 each get the message for the bound they cross, and text that is
		// no whole number gets a separate message.
		NumberValidator validator = new NumberValidator(1, 10);
		assertNull(validator.isValid("5"));
		assertEquals("The number must not be less than 1", validator.isValid("0"));
		assertEquals("The number must not be greater than 10", validator.isValid("11"));
		assertEquals("Please enter a whole number.", validator.isValid("five"));

		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// "TRUE" gives Boolean.TRUE, but "yes" gives FALSE rather than an error. TRUE prints as
		// lower-case "true", and null prints as the empty string.
		var converter = commands.getParameterType("de.jalveno.medini.util.eclipse.boolean").getValueConverter();
		assertEquals(Boolean.TRUE, converter.convertToObject("TRUE"));
		assertEquals(Boolean.FALSE, converter.convertToObject("yes"));
		assertEquals("true", converter.convertToString(Boolean.TRUE));
		assertEquals("", converter.convertToString(null));
	}

	@Test
	public void dateSelectionDialogGivesTheChosenDate() throws Exception {
		CountDownLatch chosen = UI.whenShell("Date", s -> {
			DateTime dateTime = UI.find(s, DateTime.class).get(0);
			assertEquals(2007, dateTime.getYear());
			// DateTime months count from zero, so (2009, 5, 6) is 6 June 2009, which is why the
			// expected string is 2009-06-06.
			dateTime.setDate(2009, 5, 6);
			UI.select(dateTime);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		// Starts on 15 January 2007, which the callback checks through the year alone before
		// choosing the new date.
		DateSelectionDialog dialog = UI.sync(() -> new DateSelectionDialog(null, MediniDateUtil.toCalender("2007-01-15"), "Date", "Form", false, 0, null));
		assertEquals(Window.OK, (int) UI.sync(dialog::open));
		UI.await(chosen);
		assertEquals("2009-06-06", MediniDateUtil.toString(dialog.getDate()));
	}
}
