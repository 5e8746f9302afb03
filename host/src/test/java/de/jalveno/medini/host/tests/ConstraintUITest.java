/*
 * Drives ConstraintExpressionDialog the way a constraints editor opens it, with Person from a test
 * Persons.ecore as the only context class. open() registers an action for the dialog's shell
 * before opening the dialog. The action fills the widgets and presses a button, and open() then
 * returns the dialog's return code. The action finds widgets by type and position. Combo 0 is the
 * target and combo 1 the severity. Text 0, 1 and 2 hold the description, the id and the message,
 * and the first StyledText holds the OCL expression. message() joins the CLabel texts so that
 * validation output can be read. Afterwards the tests read back the Constraint object that the
 * dialog edited.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import OCLConstraints.Constraint;
import OCLConstraints.ConstraintMode;
import OCLConstraints.ConstraintSeverity;
import OCLConstraints.OclConstraintsPackage;
import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.validation.ui.ConstraintExpressionDialog;

/** The constraint expression dialog, opened as a constraints editor would. */
@RunWith(HostRunner.class)
public class ConstraintUITest {

	/**
	 * Set once per class in metamodel() and read by open() for the context classes and packages.
	 */
	static EPackage persons;

	@BeforeClass
	public static void metamodel() {
		// Loads the test bundle's metamodel through a platform:/plugin URI and takes its first
		// root object, the package.
		persons = (EPackage) new ResourceSetImpl().getResource(URI.createURI("platform:/plugin/de.jalveno.medini.host.tests/models/Persons.ecore"), true).getContents().get(0);
		// The global registry keeps the package under its namespace URI for the rest of the JVM.
		EPackage.Registry.INSTANCE.put(persons.getNsURI(), persons);
	}

	/**
	 * A bare constraint with only an id and an expression. Tests pass an empty id to start a new
	 * constraint.
	 */
	static Constraint constraint(String id, String expression) {
		Constraint constraint = OclConstraintsPackage.eINSTANCE.getOclConstraintsFactory().createConstraint();
		constraint.setMediniIdentifier(id);
		constraint.setConstraintExpression(expression);
		return constraint;
	}

	/** opens the dialog for the constraint; the action drives it and presses a button */
	static int open(Constraint constraint, Constraint scope, boolean edit, Consumer<Shell> action) throws Exception {
		// Registered before the dialog opens, because Window.open blocks until the dialog closes.
		// The shell is recognized by its data, which JFace sets to the Window that owns the shell.
		CountDownLatch done = UI.whenShell(s -> s.getData() instanceof ConstraintExpressionDialog, action);
		// The dialog's parent is the shell of the first workbench window. The context classes are
		// just Person, and the package list and namespace URI list each hold one entry.
		int code = UI.sync(() -> new ConstraintExpressionDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), scope, null, constraint, edit, List.of((EClass) persons.getEClassifier("Person")),
				List.of(persons), List.of(persons.getNsURI())).open());
		UI.await(done);
		return code;
	}

	static Text text(Shell dialog, int index) {
		// The index counts Text widgets in the order found: 0 is the description, 1 the id, 2 the
		// message.
		return UI.find(dialog, Text.class).get(index);
	}

	static void type(Text text, String value) {
		// Text.setText sends a Modify event, so the dialog reacts as it would to typing.
		text.setText(value);
	}

	static void expression(Shell dialog, String value) {
		// The first StyledText is the expression editor. setText also sends Modify, so the
		// expression is checked again.
		UI.find(dialog, StyledText.class).get(0).setText(value);
	}

	static boolean okEnabled(Shell dialog) {
		// The OK button is found by its label rather than by position.
		return UI.button(dialog, IDialogConstants.OK_LABEL).isEnabled();
	}

	static String message(Shell dialog) {
		// All CLabel texts are joined, since the tests only check that a message is contained
		// somewhere.
		StringBuilder text = new StringBuilder();
		for (CLabel label : UI.find(dialog, CLabel.class)) {
			text.append(label.getText());
		}
		return text.toString();
	}

	@Test
	public void addAConstraint() throws Exception {
		Constraint constraint = constraint("", "");
		// Starts in batch mode, so selecting the live-mode button can be seen to switch it to
		// LIVE.
		constraint.setMode(ConstraintMode.BATCH);
		assertEquals(Window.OK, open(constraint, null, false, dialog -> {
			Combo target = UI.find(dialog, Combo.class).get(0);
			// Entry 0 is the empty target and entry 1 the first class. Combo.select sends no
			// event, so Modify is fired by hand for the dialog to notice the choice.
			target.select(1);
			target.notifyListeners(SWT.Modify, new Event());
			expression(dialog, "self.name <> ''");
			Combo severity = UI.find(dialog, Combo.class).get(1);
			// Severity entry 2 is stored as ERROR, as the assertion below shows.
			severity.select(2);
			type(text(dialog, 0), "checks names");
			type(text(dialog, 1), "namedPerson");
			type(text(dialog, 2), "A person needs a name");
			UI.select(UI.button(dialog, "Check on every change (live mode)"));
			UI.select(UI.button(dialog, IDialogConstants.OK_LABEL));
		}));
		assertEquals("self.name <> ''", constraint.getConstraintExpression());
		assertEquals(ConstraintSeverity.ERROR, constraint.getSeverity());
		assertEquals("checks names", constraint.getDescription());
		assertEquals("namedPerson", constraint.getMediniIdentifier());
		assertEquals("A person needs a name", constraint.getMessage());
		assertEquals(ConstraintMode.LIVE, constraint.getMode());
		// The target class is stored as a qualified name, package::class.
		assertEquals("persons::Person", constraint.getTarget().get(0).getClass_());

		// the empty target entry stores no target; cancel changes nothing
		assertEquals(Window.OK, open(constraint, null, true, dialog -> {
			Combo target = UI.find(dialog, Combo.class).get(0);
			target.select(0);
			target.notifyListeners(SWT.Modify, new Event());
			expression(dialog, "true");
			UI.select(UI.button(dialog, IDialogConstants.OK_LABEL));
		}));
		assertTrue(constraint.getTarget().isEmpty());
		// Cancel returns CANCEL, and the changed message text is not written back.
		assertEquals(Window.CANCEL, open(constraint, null, true, dialog -> {
			type(text(dialog, 2), "changed");
			UI.select(UI.button(dialog, IDialogConstants.CANCEL_LABEL));
		}));
		assertEquals("A person needs a name", constraint.getMessage());
	}

	@Test
	public void editShowsTheValuesAndKeepsItsOwnId() throws Exception {
		Constraint constraint = constraint("kept", "self.name <> ''");
		constraint.setMessage("shown");
		constraint.setSeverity(ConstraintSeverity.WARNING);
		// A target is added by hand, as a stored constraint would have it, so edit mode has a
		// class to show.
		constraint.getTarget().add(OclConstraintsPackage.eINSTANCE.getOclConstraintsFactory().createConstraintTarget());
		constraint.getTarget().get(0).setClass("persons::Person");
		Constraint scope = constraint("scope", "true");
		List<String> shown = new ArrayList<String>();
		// Arrays and lists carry values out of the lambda, which can only capture effectively
		// final locals.
		boolean[] ok = new boolean[1];
		open(constraint, scope, true, dialog -> {
			shown.add(UI.find(dialog, Combo.class).get(0).getText());
			shown.add(UI.find(dialog, Combo.class).get(1).getText());
			shown.add(text(dialog, 1).getText());
			shown.add(text(dialog, 2).getText());
			shown.add(UI.find(dialog, StyledText.class).get(0).getText());
			ok[0] = okEnabled(dialog);
			UI.select(UI.button(dialog, IDialogConstants.OK_LABEL));
		});
		// Shown in order: target class, severity label, id, message and expression. The id field
		// keeps the constraint's own id kept.
		assertEquals(List.of("persons::Person", "Warning", "kept", "shown", "self.name <> ''"), shown);
		assertTrue(ok[0]);
	}

	@Test
	public void okStaysDisabledForWrongInput() throws Exception {
		Constraint scope = constraint("scope", "true");
		Constraint other = constraint("taken", "true");
		// Putting scope and other into one resource gives the dialog a neighbouring constraint
		// with the id taken. The second check shows that this id counts as used.
		org.eclipse.emf.ecore.resource.Resource resource = new ResourceSetImpl().createResource(URI.createURI("memory:/constraints.xmi"));
		resource.getContents().add(scope);
		resource.getContents().add(other);
		List<String> messages = new ArrayList<String>();
		List<Boolean> enabled = new ArrayList<Boolean>();
		Constraint constraint = constraint("", "");
		open(constraint, scope, false, dialog -> {
			Combo target = UI.find(dialog, Combo.class).get(0);
			target.select(1);
			target.notifyListeners(SWT.Modify, new Event());
			// Each run records whether OK is enabled and the current message, so the lists line up
			// with the steps below.
			Runnable check = () -> {
				enabled.add(okEnabled(dialog));
				messages.add(message(dialog));
			};
			expression(dialog, "self.name <> ''");
			type(text(dialog, 2), "a message");
			check.run(); // empty id
			type(text(dialog, 1), "taken");
			check.run();
			type(text(dialog, 1), "fresh");
			check.run(); // all fine
			// A blank expression also disables OK; its message is not checked.
			expression(dialog, " ");
			check.run();
			expression(dialog, "self.name <> ''");
			type(text(dialog, 2), "");
			check.run();
			type(text(dialog, 2), "a message");
			// The message is valid again but the expression names a feature that Person lacks,
			// which gives the parse error checked last.
			expression(dialog, "self.age > 0");
			check.run();
			UI.select(UI.button(dialog, IDialogConstants.CANCEL_LABEL));
		});
		// Six checks: empty id, taken id, fresh id, blank expression, empty message, unknown
		// feature. Only the fresh id, with everything else valid, enables OK.
		assertEquals(List.of(false, false, true, false, false, false), enabled);
		assertTrue(messages.get(0), messages.get(0).contains("Please enter an id."));
		assertTrue(messages.get(1), messages.get(1).contains("Another constraint already has this id."));
		assertTrue(messages.get(4), messages.get(4).contains("Please enter the message shown for a violation."));
		assertTrue(messages.get(5), messages.get(5).contains("unknown feature age of class Person"));
	}

	@Test
	public void contentAssistProposesTheFeaturesOfTheContextClass() throws Exception {
		Constraint constraint = constraint("assist", "");
		String[] result = new String[2];
		open(constraint, null, false, dialog -> {
			Combo target = UI.find(dialog, Combo.class).get(0);
			target.select(1);
			target.notifyListeners(SWT.Modify, new Event());
			StyledText text = UI.find(dialog, StyledText.class).get(0);
			text.setText("self.na");
			// The caret goes to the end, so completion works on the prefix na.
			text.setCaretOffset(text.getCharCount());
			dialog.forceActive();
			text.forceFocus();
			// Registered before the key event is posted. The popup is any shell other than the
			// dialog that holds a Table.
			UI.whenShell(s -> s != dialog && !UI.find(s, Table.class).isEmpty(), popup -> {
				Table table = UI.find(popup, Table.class).get(0);
				result[0] = table.getItem(0).getText();
				table.setSelection(0);
				// DefaultSelection is the event for choosing an entry, as a double click or Enter
				// would. It applies the first proposal.
				table.notifyListeners(SWT.DefaultSelection, new Event());
				// Reads the text in a later runnable on the display thread, after the
				// DefaultSelection handling has returned, and then cancels the dialog.
				UI.display().asyncExec(() -> {
					result[1] = text.getText();
					UI.select(UI.button(dialog, IDialogConstants.CANCEL_LABEL));
				});
			});
			// Ctrl+Space
			Event key = new Event();
			key.character = ' ';
			key.keyCode = ' ';
			// MOD1 is Ctrl, or Command on macOS, so this key event is Ctrl+Space.
			key.stateMask = SWT.MOD1;
			// Posted rather than sent at once, so the key is handled only after this action has
			// returned.
			UI.display().asyncExec(() -> text.notifyListeners(SWT.KeyDown, key));
		});
		// Polls every 50 ms for at most 10000 ms until the popup handler has stored the final
		// text, because the cancel happens later on the display thread.
		for (long end = System.currentTimeMillis() + 10000; result[1] == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
		}
		assertEquals("name : EString", result[0]);
		assertEquals("self.name", result[1]);
		assertFalse(result[1].contains("na ."));
	}
}
