package de.jalveno.medini.qvt.ui.simpleviewer;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A source viewer for QVT and OCL text outside an editor, as in dialogs: Ctrl+Space asks for content assist.
 */
public class QVTSourceViewer extends SourceViewer {

	public QVTSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		super(parent, ruler, styles);
		appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				if (event.character == ' ' && (event.stateMask & SWT.MOD1) != 0 && canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
					event.doit = false;
					doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				}
			}
		});
	}
}
