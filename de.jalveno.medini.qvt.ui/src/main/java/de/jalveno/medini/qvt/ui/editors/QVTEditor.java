/*
 * Edits QVT text and keeps an outline tree of its analysis current. Every constructed editor joins
 * a shared static list until dispose takes it out. Setting an input moves a document listener onto
 * the new document and reloads the metamodels. From then on each document change, and each reload,
 * runs a fresh analysis of the whole text with those metamodels and hands the result to the
 * outline page, once getAdapter has created that page.
 */
package de.jalveno.medini.qvt.ui.editors;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.ui.QVTContentProvider;
import de.jalveno.medini.qvt.ui.action.QVTSortClausesAction;
import de.jalveno.medini.qvt.ui.util.MetamodelUtil;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import uk.ac.kent.cs.kmf.util.OutputStreamLog;

/**
 * The text editor for QVT relations files. Its outline shows the analysed transformations and their
 * relations; a double-click on a relation, or the object action on it, shows its ordered clauses.
 */
public class QVTEditor extends TextEditor {

	public static final String ID = "de.jalveno.medini.qvt.ui.editors.QVTEditor";

	/**
	 * Iterating a synchronized list needs its lock, so getEditors copies the list under that lock
	 * and callers get a snapshot.
	 */
	private static final List<QVTEditor> editors = Collections.synchronizedList(new ArrayList<QVTEditor>());

	/**
	 * Stays empty until a reload succeeds; if registering throws, the previous list is kept and
	 * analysis runs with it.
	 */
	private List<EPackage> metamodels = Collections.emptyList();

	private QVTOutlinePage outline;

	/**
	 * Each edit, such as each keystroke, re-analyses the whole text.
	 */
	private final IDocumentListener changes = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			updateOutline();
		}
	};

	public QVTEditor() {
		editors.add(this);
	}

	/** @return every open QVT editor */
	public static List<QVTEditor> getEditors() {
		synchronized (editors) {
			return new ArrayList<QVTEditor>(editors);
		}
	}

	/**
	 * @return the document offset of a 1-based line and column, as the engine reports positions
	 */
	public static int getOffset(IDocument document, int line, int column) throws BadLocationException {
		return document.getLineOffset(line - 1) + column - 1;
	}

	/** registers the metamodels again, then analyses the text with them */
	public void reloadMetamodels() {
		try {
			metamodels = MetamodelUtil.registerMetaModels(new ResourceSetImpl());
		} catch (IOException e) {
			MediniExceptionUtil.logError("Cannot register the metamodels", e, "de.jalveno.medini.qvt.ui");
		}
		updateOutline();
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// The old document must be taken before super.doSetInput replaces the input, or its
		// listener could not be removed and its edits would go on refreshing the outline.
		IDocument old = getDocument();
		if (old != null) {
			old.removeDocumentListener(changes);
		}
		super.doSetInput(input);
		getDocument().addDocumentListener(changes);
		reloadMetamodels();
	}

	/** @return the document of the editor's input, null while it has none */
	private IDocument getDocument() {
		return getDocumentProvider() == null || getEditorInput() == null ? null : getDocumentProvider().getDocument(getEditorInput());
	}

	/** @return the analysed nodes of the editor's text */
	public List<?> analyse() {
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		OutputStreamLog log = new OutputStreamLog(messages);
		// A new processor is built on each call, so the metamodels are added every time and no
		// state carries over between analyses.
		EMFQvtProcessorImpl processor = new EMFQvtProcessorImpl(log);
		for (EPackage metamodel : metamodels) {
			processor.addMetaModel(metamodel);
		}
		return processor.analyse(getDocument().get(), processor.environment(), log);
	}

	/**
	 * This does nothing until the outline page has been requested.
	 */
	private void updateOutline() {
		if (outline != null) {
			outline.update();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object getAdapter(Class adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outline == null) {
				// The page is created once and the same one is returned for each later request.
				outline = new QVTOutlinePage();
			}
			return outline;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		editors.remove(this);
		if (getDocument() != null) {
			getDocument().removeDocumentListener(changes);
		}
		super.dispose();
	}

	private class QVTOutlinePage extends ContentOutlinePage {
		@Override
		public void createControl(Composite parent) {
			super.createControl(parent);
			TreeViewer viewer = getTreeViewer();
			viewer.setContentProvider(new QVTContentProvider());
			viewer.setLabelProvider(new LabelProvider());
			viewer.addDoubleClickListener(new QVTSortClausesAction());
			MenuManager menu = new MenuManager();
			viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
			// The menu manager has no items of its own; registering it under the editor ID plus
			// ".outline" lets contributed actions fill it.
			getSite().registerContextMenu(ID + ".outline", menu, viewer);
			// Fills the tree at once, because edits made before the control existed found no
			// viewer to update.
			update();
		}

		void update() {
			TreeViewer viewer = getTreeViewer();
			// The viewer is null before createControl runs, and a disposed control cannot take
			// input.
			if (viewer != null && !viewer.getControl().isDisposed()) {
				viewer.setInput(analyse());
				// Level 2 shows the top-level nodes and their direct children.
				viewer.expandToLevel(2);
			}
		}
	}
}
