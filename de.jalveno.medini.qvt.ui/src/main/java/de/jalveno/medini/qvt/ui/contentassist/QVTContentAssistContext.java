package de.jalveno.medini.qvt.ui.contentassist;

import de.jalveno.medini.qvt.model.qvtrelation.Relation;

import java.util.Collection;

import org.eclipse.jface.text.IDocument;
import org.oslo.ocl20.semantics.SemanticsVisitable;

/**
 * Provides the context for content assistance.
 *
 */
public interface QVTContentAssistContext {

	/**
	 * Prepares an intermediate transformation and parsing to collect the 
	 * required context data.
	 * 
	 * @param source the text as written in the editor
	 */
	public abstract void startContextEvaluation(IDocument source);

	/**
	 * Clears all auxiliary data that was required to provide the context of 
	 * the QVT working file.
	 * 
	 * @see #startContextEvaluation(IDocument)
	 */
	public abstract void stopContextEvaluation();

	/**
	 * Returns the minimal (in terms of the total order) AST node that
	 * encloses the position in the text, given by the two coordinates.
	 * 
	 * @param beginPos position of the first character (inclusive)
	 * @param endPos position of the last character (exclusive)
	 * @return minimal AST node
	 */
	public abstract SemanticsVisitable findContainingNode(int beginPos, int endPos);

	/**
	 * Returns all meta models provided on the context.
	 * @see #startContextEvaluation(IDocument)
	 * @see #stopContextEvaluation()
	 * @return all registered MetaModel objects
	 */
	public abstract Collection getMetaModels();

	/**
	 * May be used to change the way the content assistant behaves when
	 * presenting context results.
	 * 
	 * @return true if qualified names should be used as far as possible
	 */
	public abstract boolean isPreferQualifiedName();

    /**
     * Returns the number of the line where the node ends in the text source.
     * 
     * @param node
     * 		a node of the AST
     * @return the end line
     */
	public abstract int getEndLine(SemanticsVisitable node);

    /**
     * Returns the index of the text source column where the node ends.
     * 
     * @param node
     * 		a node of the current AST
     * @return end column index
     */
	public abstract int getEndColumn(SemanticsVisitable node);

    /**
     * Returns the index of the column in the source text where the node
     * starts.
     * 
     * @param node
     * 		a node of the AST
     * @return the beginning column
     */
	public abstract int getBeginColumn(SemanticsVisitable node);

    /**
     * Returns the number of the line where the given node starts.
     * 
     * @param node
     * 		a node of the AST
     * @return the beginning line
     */
	public abstract int getBeginLine(SemanticsVisitable node);

	/**
	 * Returns the context of the given node.
	 * 
	 * @param visitable
	 * 		an AST node
	 * @return the context relation
	 */
	public abstract Relation getRelationOf(SemanticsVisitable visitable);
}
