/*
 * Exercises the QVT editor inside a running workbench, driving SWT widgets from the test thread
 * through the UI helper. Each test writes a QVT text into the workspace project "qvt" with file
 * and opens it with open, which shows the Content Outline first. Dialogs that a step opens are
 * answered by handlers that UI.whenShell registers before the step runs, and UI.await then waits
 * for them. Tests change the editor plugin's preference store and dialog state, so cleanUp closes
 * the active page's editors and restores both changed preferences after each test.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;
import de.jalveno.medini.qvt.ui.MediniQvtEditorUiPlugin;
import de.jalveno.medini.qvt.ui.editors.QVTEditor;
import de.jalveno.medini.qvt.ui.preferences.QVTPreferenceInitializer;
import de.jalveno.medini.qvt.ui.util.MetamodelUtil;
import de.jalveno.medini.util.eclipse.MediniUIUtil;
import de.jalveno.medini.util.eclipse.dialogs.MediniDialogUtil;
import de.jalveno.medini.util.eclipse.view.MediniConsoleViewUtil;

/** The QVT editor side, in the workbench. */
@RunWith(HostRunner.class)
public class QvtUITest {

	static final String QVT = "transformation Copy(source : families; target : persons) {\n"
			+ "  top relation MemberToPerson {\n"
			+ "    n : String;\n"
			+ "    checkonly domain source m : Member { firstName = n };\n"
			+ "    enforce domain target p : Person { name = n };\n"
			+ "    when { Known(m); }\n"
			+ "    where { Other(p); full : String = n; Named(full); }\n"
			+ "  }\n"
			+ "}\n";

	/**
	 * The editor plugin's store, which the preference tests write and cleanUp puts back to
	 * defaults.
	 */
	private final IPreferenceStore store = MediniQvtEditorUiPlugin.getDefault().getPreferenceStore();

	@After
	public void cleanUp() throws Exception {
		MediniDialogUtil.reset();
		// Closing without saving keeps a save prompt from opening a dialog that no handler would
		// answer.
		UI.run(() -> MediniUIUtil.getActivePage().closeAllEditors(false));
		// Both keys are changed by the preference tests; resetting them keeps the later tests on
		// the default metamodels and logging.
		store.setToDefault(QVTPreferenceInitializer.METAMODEL_URLS);
		store.setToDefault(QVTPreferenceInitializer.DETAILED_LOG);
	}

	/**
	 * Reuses the project and the file when they exist, so tests that share a name such as copy.qvt
	 * still start from the given text, written as UTF-8 and forced over the workspace state.
	 */
	static IFile file(String name, String content) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("qvt");
		if (!project.exists()) {
			project.create(null);
		}
		// A newly created project is closed, and files cannot be created in a closed project.
		project.open(null);
		IFile file = project.getFile(name);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return file;
	}

	/**
	 * Runs on the UI thread; the outline view is shown first so that the editor's outline page,
	 * which outline reads, has its control.
	 */
	private QVTEditor open(IFile file) throws Exception {
		return UI.sync(() -> {
			IWorkbenchPage page = MediniUIUtil.getActivePage();
			page.showView("org.eclipse.ui.views.ContentOutline");
			return (QVTEditor) IDE.openEditor(page, file);
		});
	}

	/**
	 * Reads SWT widgets, so callers must be on the UI thread.
	 */
	private static Tree outline(QVTEditor editor) {
		return (Tree) ((IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl();
	}

	@Test
	public void theOutlineShowsTransformationAndRelations() throws Exception {
		QVTEditor editor = open(file("copy.qvt", QVT));
		// Flattens two levels: each transformation item followed by its children, such as model
		// parameters and relations; containsAll lets the outline hold further items.
		List<String> items = UI.sync(() -> {
			List<String> texts = new ArrayList<String>();
			for (TreeItem transformation : outline(editor).getItems()) {
				texts.add(transformation.getText());
				for (TreeItem child : transformation.getItems()) {
					texts.add(child.getText());
				}
			}
			return texts;
		});
		assertTrue(items.toString(), items.containsAll(List.of("transformation Copy", "source : families", "target : persons", "top relation MemberToPerson")));
		assertTrue(QVTEditor.getEditors().contains(editor));
	}

	@Test
	public void doubleClickOnARelationShowsItsOrderedClausesAndOtherItemsAreLeftAlone() throws Exception {
		QVTEditor editor = open(file("copy.qvt", QVT));
		String[] message = new String[1];
		// Registered first: the dialog is modal, so the double-click in UI.run only returns after
		// this handler, polling from the dialog's event loop, has read the labels and pressed OK.
		CountDownLatch shown = UI.whenShell("Ordered clauses of relation MemberToPerson", s -> {
			message[0] = UI.find(s, Label.class).stream().map(Label::getText).reduce("", String::concat);
			UI.select(UI.button(s, IDialogConstants.OK_LABEL));
		});
		List<String> logged = new ArrayList<String>();
		// Everything logged while the transformation and model parameter items are double-clicked
		// must stay empty, as the assertion after the loop checks.
		org.eclipse.core.runtime.ILogListener listener = (status, plugin) -> logged.add(status.toString());
		Platform.addLogListener(listener);
		try {
			UI.run(() -> {
				Tree tree = outline(editor);
				// The first item's children include the model parameters and the relation.
				List<TreeItem> items = new ArrayList<TreeItem>(List.of(tree.getItems()));
				items.addAll(List.of(tree.getItems()[0].getItems()));
				// the transformation and its model parameters first, the relation last
				for (TreeItem item : items) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					// DefaultSelection is the event SWT sends for a double-click on a tree item.
					tree.notifyListeners(SWT.DefaultSelection, event);
				}
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(), logged);
		UI.await(shown);
		// Named(full) uses the variable that "full : String = n" declares, so it must come after
		// that clause in the shown where part.
		assertTrue(message[0], message[0].contains("FOR ALL (m) \u2208 Member DO IF\n\nKnown(m)\n\nTHEN\n\nOther(p);\nfull : String = n;\nNamed(full);\n\nEND IF"));
	}

	@Test
	public void consolePositionsLinkToTheEditor() throws Exception {
		QVTEditor editor = open(file("linked.qvt", QVT));
		MessageConsole console = MediniConsoleViewUtil.getConsoleView("QVT", true, true);
		console.newMessageStream().println("Error (linked.qvt:4:22) something went wrong");
		IHyperlink link = null;
		// Console links are added asynchronously, so this polls every 100 ms for up to 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; link == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			IHyperlink[] links = console.getHyperlinks();
			link = links.length > 0 ? links[0] : null;
		}
		assertNotNull("the position became a link", link);
		IHyperlink found = link;
		UI.run(found::linkActivated);
		int offset = UI.sync(() -> ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());
		assertEquals(QVT.indexOf("source m"), offset);
	}

	@Test
	public void preferencePageStoresTheMetamodelsAndReloadsTheEditors() throws Exception {
		QVTEditor editor = open(file("humans.qvt", QVT.replace("p : Person", "p : Human")));
		// a workspace model that nothing else registers, as "Browse Workspace..." names it
		try (java.io.InputStream persons = Platform.getBundle("de.jalveno.medini.host.tests").getEntry("/models/Persons.ecore").openStream()) {
			// The renamed copy declares Human, which the opened text's target template uses and
			// which only this workspace file defines.
			file("Humans.ecore", new String(persons.readAllBytes(), StandardCharsets.UTF_8).replace("name=\"Person\"", "name=\"Human\""));
		}
		String fileUri = "platform:/resource/qvt/Humans.ecore";
		// The nested handler is registered before "New..." is pressed, because that button opens
		// the load dialog modally and the press does not return until the dialog closes.
		CountDownLatch edited = UI.whenShell(s -> s.getData() instanceof PreferenceDialog, s -> {
			UI.whenShell(d -> d.getData() instanceof org.eclipse.emf.ecore.presentation.EcoreActionBarContributor.ExtendedLoadResourceAction.ExtendedLoadResourceDialog, d -> {
				UI.find(d, Text.class).get(0).setText(fileUri);
				UI.select(UI.button(d, IDialogConstants.OK_LABEL));
			});
			UI.select(UI.button(s, "New..."));
			for (Button button : UI.find(s, Button.class)) {
				if ("Enable detailed transformation logging".equals(button.getText())) {
					// UI.select flips a checkbox before notifying, so this toggles detailed
					// logging; the assertion below expects it off afterwards.
					UI.select(button);
				}
			}
			UI.select(UI.button(s, "Apply and Close"));
		});
		// Opens modally, so this returns only after the handler has pressed "Apply and Close".
		UI.run(() -> PreferencesUtil.createPreferenceDialogOn(null, "de.jalveno.medini.qvt.ui.preferences.QVTMetaModelsPreferencePage", null, null).open());
		UI.await(edited);
		assertEquals(fileUri, store.getString(QVTPreferenceInitializer.METAMODEL_URLS));
		assertFalse(MetamodelUtil.detailedLogEnabled());
		// the editor analysed its text again with the metamodels: the template's class is known
		Transformation transformation = (Transformation) UI.sync(() -> outline(editor).getItems()[0].getData());
		assertEquals("Human", transformation.getRelations().get(0).getDomain().get(1).getTemplate().getBindsTo().getType().getEClass().getName());
	}

	@Test
	public void metamodelsFromTheExtensionPointAndThePreference() throws Exception {
		String persons = org.eclipse.core.runtime.FileLocator.toFileURL(Platform.getBundle("de.jalveno.medini.host.tests").getEntry("/models/Persons.ecore")).getFile();
		MediniDialogUtil.underTesting = true;
		// Three entries: a path that does not exist, a file path to Persons.ecore and Ecore's
		// namespace URI.
		store.setValue(QVTPreferenceInitializer.METAMODEL_URLS, "/no/such/model.ecore" + QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER + persons
				+ QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER + org.eclipse.emf.ecore.EcorePackage.eNS_URI);
		List<String> names = new ArrayList<String>(), logged = new ArrayList<String>();
		org.eclipse.core.runtime.ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		try {
			for (EPackage metamodel : MetamodelUtil.registerMetaModels(new ResourceSetImpl())) {
				names.add(metamodel.getName());
			}
		} finally {
			Platform.removeLogListener(listener);
		}
		// The missing model is reported in the platform log instead of stopping registration.
		assertTrue(logged.toString(), logged.stream().anyMatch(message -> message.contains("/no/such/model.ecore")));
		// "families" comes from neither preference entry, so it is registered from the extension
		// point.
		assertTrue(names.toString(), names.contains("families") && names.contains("persons") && names.contains("ecore"));
		MetamodelUtil.setDetailedLogEnabled(false);
		assertFalse(MetamodelUtil.detailedLogEnabled());
		MetamodelUtil.setDetailedLogEnabled(true);
		assertTrue(MetamodelUtil.detailedLogEnabled());
	}
}
