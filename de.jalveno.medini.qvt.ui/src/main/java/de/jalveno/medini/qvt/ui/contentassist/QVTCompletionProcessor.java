/*
 * Computes content assist for the QVT editor. computeCompletionProposals finds the identifier
 * prefix before the cursor and decides between member and class proposals by the character before
 * it. It reads types and metamodels from the shared context only between startContextEvaluation
 * and stopContextEvaluation. add keeps only names that start with the prefix, ignoring case, and
 * the result is sorted. Typing '.' opens assist by itself, which leads to the member case.
 */
package de.jalveno.medini.qvt.ui.contentassist;

import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;
import org.oslo.ocl20.semantics.model.expressions.OclExpression;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

/**
 * Proposes what fits the text before the cursor: after "source." the features of the source's class,
 * elsewhere the classes of the context's metamodels.
 */
public class QVTCompletionProcessor implements IContentAssistProcessor {

	private final QVTContentAssistContext context;

	public QVTCompletionProcessor(QVTContentAssistContext context) {
		this.context = context;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		List<QVTCompletionProposal> proposals = new ArrayList<QVTCompletionProposal>();
		try {
			int start = offset;
			// Walks back over identifier characters; with "x.na" and the cursor after "na", start
			// points at 'n' and the prefix is "na".
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			String prefix = document.get(start, offset - start);
			context.startContextEvaluation(document);
			// The finally keeps the stop paired with the start even when reading the document
			// throws.
			try {
				if (start > 0 && document.getChar(start - 1) == '.') {
					// The node that contains the dot's offset is the source expression; when its
					// type is unknown no member is proposed.
					EClass source = typeOf(context.findContainingNode(start - 1, start - 1));
					if (source != null) {
						for (EStructuralFeature feature : source.getEAllStructuralFeatures()) {
							add(proposals, feature.getName(), feature.getName() + " : " + feature.getEType().getName(), prefix, start, document);
						}
					}
				} else {
					for (Object metamodel : context.getMetaModels()) {
						// eAllContents also walks nested packages, so their classes are proposed
						// as well, each showing its top package's name.
						for (TreeIterator<EObject> contents = ((EPackage) metamodel).eAllContents(); contents.hasNext();) {
							EObject content = contents.next();
							if (content instanceof EClass) {
								String name = ((EClass) content).getName();
								add(proposals, name, name + " - " + ((EPackage) metamodel).getName(), prefix, start, document);
							}
						}
					}
				}
			} finally {
				context.stopContextEvaluation();
			}
		} catch (BadLocationException e) {
			// A bad offset gives no proposals, even ones already collected.
			return new ICompletionProposal[0];
		}
		Collections.sort(proposals, new QVTProposalComparator());
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	private static void add(List<QVTCompletionProposal> proposals, String name, String display, String prefix, int start, IDocument document) {
		// An empty prefix matches every name.
		if (name.toLowerCase().startsWith(prefix.toLowerCase())) {
			// The prefix from start on is replaced by the whole name, and the cursor is placed
			// after it.
			proposals.add(new QVTCompletionProposal(name, start, prefix.length(), name.length(), null, display, null, document, true));
		}
	}

	/** @return the class of the node's value, null if it has none */
	private static EClass typeOf(SemanticsVisitable node) {
		Classifier type = null;
		if (node instanceof OclExpression) {
			type = ((OclExpression) node).getType();
		} else if (node instanceof VariableDeclaration) {
			type = ((VariableDeclaration) node).getType();
		} else if (node instanceof ObjectTemplateExp) {
			// An object template's type is the type of the variable it binds.
			type = ((ObjectTemplateExp) node).getBindsTo().getType();
		}
		return type == null ? null : type.getEClass();
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] {'.'};
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
