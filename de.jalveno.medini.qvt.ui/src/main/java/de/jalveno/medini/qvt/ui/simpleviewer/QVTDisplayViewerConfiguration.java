package de.jalveno.medini.qvt.ui.simpleviewer;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Configures a QVTSourceViewer: its content assistant takes the processor from
 * {@link #getContentAssistantProcessor()}, which callers override.
 */
public class QVTDisplayViewerConfiguration extends SourceViewerConfiguration {

	/** @return the processor of the content assistant; none here */
	public IContentAssistProcessor getContentAssistantProcessor() {
		return null;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		IContentAssistProcessor processor = getContentAssistantProcessor();
		if (processor == null) {
			return null;
		}
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(300);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}
}
