/*
 * Turns console text matched by a pattern into hyperlinks that open an editor at a line and
 * column. connect and disconnect set and clear the console that matchFound reads, so matchFound
 * must run between them. The inner text of each match, without its first and last character, is
 * split at colons into name, line and column. Activating the link goes to that position in each
 * open text editor whose name ends with that name.
 */
package de.jalveno.medini.qvt.ui.console;

import de.jalveno.medini.qvt.ui.editors.QVTEditor;
import de.jalveno.medini.util.eclipse.MediniUIUtil;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Console hyperlinks listener that turns matches of the form
 * name:line:column into links to the matching open editor.
 */
public class QVTPatternMatchListenerDelegate implements
		IPatternMatchListenerDelegate {

	private TextConsole fConsole;

	public QVTPatternMatchListenerDelegate() {
		super();
		this.fConsole = null;
	}

	@Override
	public void connect(TextConsole console) {
		this.fConsole = console;
	}

	@Override
	public void disconnect() {
		this.fConsole = null;
	}

	@Override
	public void matchFound(PatternMatchEvent event) {

		IDocument document = null;
		try {
			document = fConsole.getDocument();
			// A match of length 14 at offset 100 yields the 12 characters from offset 101, such as
			// Foo.qvt:12:5, which is split into Foo.qvt, 12 and 5. Line and column must parse as
			// integers.
			String nameOffset = document.get(event.getOffset() + 1, event.getLength() - 2);
			final String typeName = nameOffset.split(":")[0];
			final int lineNumber = Integer.parseInt(nameOffset.split(":")[1]);
			final int colNumber = Integer.parseInt(nameOffset.split(":")[2]);

			fConsole.addHyperlink(new IHyperlink() {
				public void linkActivated() {
					IWorkbenchWindow window = MediniUIUtil
							.getActiveWorkbenchWindow();
					IWorkbenchPage page = window.getActivePage();

					// open
					for (IEditorReference edit : page.getEditorReferences()) {
						if (edit.getName().endsWith(typeName)) {

							IEditorPart editor = edit
									.getEditor(true);
							if (editor instanceof ITextEditor) {
								ITextEditor textEditor = (ITextEditor) editor;
								page.activate(editor);

								try {
									IEditorInput input = edit.getEditorInput();
									IDocumentProvider provider = textEditor
											.getDocumentProvider();
									// The provider is connected to the input before getDocument.
									// The finally block disconnects it even when computing the
									// offset fails, so connect and disconnect stay paired.
									provider.connect(input);
									try {
										IDocument document = provider
												.getDocument(input);
										int offset = QVTEditor.getOffset(
												document, lineNumber,
												colNumber);
										textEditor
												.selectAndReveal(offset, 0);
									} finally {
										provider.disconnect(input);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}

				public void linkExited() {
				}

				public void linkEntered() {
				}
			}, event.getOffset() + 1, event.getLength() - 2);

		} catch (BadLocationException e) {
		}
	}

}
