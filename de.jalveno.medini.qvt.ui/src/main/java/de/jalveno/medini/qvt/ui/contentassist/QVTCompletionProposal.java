package de.jalveno.medini.qvt.ui.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Stores a QVT proposal as an object.
 * 
 */
public class QVTCompletionProposal implements ICompletionProposal,
		ICompletionProposalExtension2 {

	/** The string to be displayed in the completion proposal popup. */
	private String fDisplayString;
	/** The replacement string. */
	private String fReplacementString;
	/** The replacement offset. */
	private int fReplacementOffset;
	/** The replacement length. */
	private int fReplacementLength;
	/** The cursor position after this proposal has been applied. */
	private int fCursorPosition;
	/** The image to be displayed in the completion proposal popup. */
	private Image fImage;
	/** The additional info of this proposal. */
	private String fAdditionalProposalInfo;
	
	/**
	 * Document length at creation or at the last successful validate; the difference lets the
	 * replacement grow with the text typed since then.
	 */
	private int storedDocLength;
	
	/**
	 * When false, the typed text may occur anywhere in the display string.
	 */
	private boolean requirePrefixMatch;

	/**
	 * Creates a new completion proposal based on the provided information.
	 * 
	 * @param replacementString
	 *            the actual string to be inserted into the document
	 * @param replacementOffset
	 *            the offset of the text to be replaced
	 * @param replacementLength
	 *            the length of the text to be replaced
	 * @param cursorPosition
	 *            the position of the cursor following the insert relative to
	 *            replacementOffset
	 * @param image
	 *            the image to display for this proposal
	 * @param displayString
	 *            the string to be displayed for the completion proposal
	 * @param additionalProposalInfo
	 *            the additional information associated with this proposal
	 * @param doc
	 *            the document whose current length is remembered
	 * @param requirePrefixMatch
	 *            whether typed text must be a prefix of the display string
	 *            instead of just being contained in it
	 */
	public QVTCompletionProposal(String replacementString,
			int replacementOffset, int replacementLength, int cursorPosition,
			Image image, String displayString,
			String additionalProposalInfo, IDocument doc, boolean requirePrefixMatch) {
		fReplacementString = replacementString;
		fReplacementOffset = replacementOffset;
		fReplacementLength = replacementLength;
		fCursorPosition = cursorPosition;
		fImage = image;
		fDisplayString = displayString;
		fAdditionalProposalInfo = additionalProposalInfo;
		this.storedDocLength=doc.getLength();
		this.requirePrefixMatch = requirePrefixMatch;
	}

	/**
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask,
			int offset) {
		apply(viewer.getDocument());
	}

	/**
	 * @see ICompletionProposalExtension2#selected(ITextViewer, boolean)
	 */
	public void selected(ITextViewer textViewer, boolean smartToggle) {

	}

	/**
	 * @see ICompletionProposalExtension2#unselected(ITextViewer)
	 */
	public void unselected(ITextViewer textViewer) {

	}

	/**
	 * @see ICompletionProposalExtension2#validate(IDocument, int, DocumentEvent)
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		try {
			String content = document.get(fReplacementOffset, offset
					- fReplacementOffset);
			
			// Both sides are trimmed, lowercased and stripped of one leading "->" or ".", so typed
			// ".Na" matches "name". fDisplayString must not be null here, since the fallback in
			// getDisplayString is not used.
			boolean valid = requirePrefixMatch ? cutConnector(fDisplayString)
					.startsWith(cutConnector(content))
					: cutConnector(fDisplayString).contains(cutConnector(content));
			
					
			if (valid) {
				// Example: created at length 500 with replacement length 3; after two more typed
				// characters the length is 502 and the replacement grows to 5, so apply also
				// replaces the typed text. Deletions shrink it.
				fReplacementLength += document.getLength()-storedDocLength;
				this.storedDocLength =document.getLength();
			}
			return valid;
		} catch (BadLocationException e) {
			// An offset before the replacement offset lands here; the proposal no longer fits the
			// text.
			return false;
		}
	}
	
	
	/**
	 * Only one leading connector is removed, and "->" is tested before ".".
	 */
	private String cutConnector(String s) {
		s=s.trim().toLowerCase();
		if (s.startsWith("->")) {
			return s.substring(2);
		} else if (s.startsWith(".")){
			return s.substring(1);
		} else {
			return s;
		}
	}

	/**
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		try {
		
			
			document.replace(fReplacementOffset, fReplacementLength,
					fReplacementString);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		// returns the position offset the cursor should move to after the
		// insertion of the string of this completion proposal
			return new Point(fReplacementOffset + fCursorPosition, 0);
	}

	/**
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;
	}

	/**
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		if (fDisplayString != null)
			return fDisplayString;
		else
			return fReplacementString;
	}

	/**
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	/**
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return null;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getDisplayString();
	}

	/**
	 * Returns the replacement string.
	 * 
	 * @return Returns the replacement string of this proposal
	 */
	public String getReplacementString() {
		return fReplacementString;
	}
}
