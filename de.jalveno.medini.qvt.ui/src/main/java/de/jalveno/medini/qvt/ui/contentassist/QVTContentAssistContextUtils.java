package de.jalveno.medini.qvt.ui.contentassist;

import de.jalveno.medini.qvt.model.qvtbase.Pattern;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;
import de.jalveno.medini.qvt.ui.QVTContentProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

/**
 * Provides tools for dealing with content assist context data.
 * 
 */
public class QVTContentAssistContextUtils {
	
	/**
	 * Evaluates whether an element A ends after an element B.
	 * 
	 * @param context to compare coordinates of header expressions
	 * @param a expression
	 * @param b another expression
	 * @return true if the end of b lies strictly before the end of a.
	 */
	private static boolean isAfter(
			QVTContentAssistContext context
		,	SemanticsVisitable a
		,	SemanticsVisitable b) {
		// Compares end positions: true when b ends strictly before a ends.
		return isBefore(
				context.getEndLine(b)
			,	context.getEndColumn(b)
			,	context.getEndLine(a)
			,	context.getEndColumn(a));
	}

	/**
	 * Evaluates whether an element A ends at the same position as an element B,
	 * or after that.
	 * 
	 * @param context to compare coordinates of header expressions
	 * @param a expression
	 * @param b another expression
	 * @return true if a ends after or at the same position as b    
	 */
	private static boolean isAfterOrEq(
			QVTContentAssistContext context
		, 	SemanticsVisitable a
		,	SemanticsVisitable b) {
		// Equal end positions count as true.
		return !isAfter(context, b, a);
	}

	/**
	 * Evaluates whether the element a begins before an element b.
	 * 
	 * @param context to compare coordinates of header expressions
	 * @param a expression
	 * @param b another expression
	 * @return true if the begin of a lies strictly before the begin of b. 
	 */
	private static boolean isBefore(
			QVTContentAssistContext context
		,	SemanticsVisitable a
		,	SemanticsVisitable b) {
		return isBefore(
				context.getBeginLine(a)
			,	context.getBeginColumn(a)
			,	context.getBeginLine(b)
			,	context.getBeginColumn(b));
	}

	/**
	 * Evaluates whether the element a begins before an element b or they happen
	 * to begin at the same position.
	 * 
	 * @param context to compare coordinates of header expressions
	 * @param a expression
	 * @param b another expression
	 * @return true if b does not begin before a.
	 */
	private static boolean isBeforeOrEq(
			QVTContentAssistContext context
		,	SemanticsVisitable a
		,	SemanticsVisitable b) {
		// Equal begin positions count as true.
		return !isBefore(context, b, a);
	}

	/**
	 * Short helper method that compares two text positions, given as
	 * line and column coordinates. 
	 * 
	 * @param lineA coordinate
	 * @param colA coordinate
	 * @param lineB coordinate
	 * @param colB coordinate
	 * @return true if B starts after A in terms of a lexicographical ordering.
	 */
	private static boolean isBefore(int lineA, int colA, int lineB, int colB) {
		// A is before B if its line is smaller, or the line is equal and its column smaller.
		// Example: (3,7) is before (3,9) and (4,1), but not before itself.
		return !( lineA >= lineB && (lineA != lineB || colA >= colB) ) ;
	}

	/**
	 * Short helper method that compares two text positions, given as
	 * line and column coordinates.
	 * 
	 * @param lineA coordinate
	 * @param colA coordinate
	 * @param lineB coordinate
	 * @param colB coordinate
	 * @return true if B does not start before A in terms of a lexicographical order
	 */
	private static boolean isBeforeOrEq(int lineA, int colA, int lineB, int colB) {
		// Equal positions give true.
		return !isBefore(lineB, colB, lineA, colA);
	}
		
	
	/**
	 * Determines which of the given AST elements is a suitable superset of a certain
	 * text range.
	 * 
	 * @param ASTs a set of AST elements we want to check
	 * @param context current editing context
	 * @param beginLine lower (line) index of the range
	 * @param beginColumn lower (column) index of the range
	 * @param endLine upper (line) index of the range
	 * @param endColumn upper (column) index of the range
	 * @return the innermost matching node, or null if none matches
	 */
	public static SemanticsVisitable findContainingNode(List ASTs, QVTContentAssistContext context, int beginLine, int beginColumn, int endLine, int endColumn) {
		SemanticsVisitable best=null;
		
		for(Iterator iter = QVTContentProvider.getAllChildren(ASTs).iterator(); iter.hasNext();)
		{

			SemanticsVisitable child = (SemanticsVisitable)iter.next();
			// A node with end line 0 carries no position and is skipped. Only the range's begin
			// position is tested: the node must begin at or before it and end at or after it.
			boolean leftFit = context.getEndLine(child)!=0 && isBeforeOrEq(context.getBeginLine(child), context.getBeginColumn(child), beginLine, beginColumn);
			boolean rightFit = leftFit && isBeforeOrEq(beginLine, beginColumn, context.getEndLine(child), context.getEndColumn(child));
			
			// special hack: ignore Pattern Elements
			if (rightFit && !(child instanceof Pattern)) {
				// A fitting node replaces the current best only if it does not begin earlier and
				// lies inside it, by containment or by a strictly narrower range, or if it is an
				// object template replacing a variable declaration.
				if (best==null || (isBeforeOrEq(context, best, child)  && 	
					(isContainerOf(best, child) ||
						strictContainsRange(context, best, child) ||
						(best instanceof VariableDeclaration && child instanceof ObjectTemplateExp)
					))) {
						best = child;
				}
			}
		}
		
		return best;
	}
	

	/**
	 * Checks whether the outer node lexicographically strictly contains the inner node.
	 * 
	 * @param context current editing context
	 * @param outer element
	 * @param inner inner element
	 * @return whether inner node lies within the outer node
	 */
	private static boolean strictContainsRange(QVTContentAssistContext context, SemanticsVisitable outer, SemanticsVisitable inner) {
		// Inner must lie between outer's begin and end and differ from it in at least one of them,
		// so identical ranges are not strictly contained.
		if (isBeforeOrEq(context, outer, inner) && isAfterOrEq(context, outer, inner)
				&& 
				(isBefore(context, outer, inner) || isAfter(context, outer, inner)))
			return true;
		else
			return false;
	}
	
	/**
	 * Determines whether the parent node directly or transitively contains the child node.
	 * 
	 * @param parent node to test
	 * @param child node to test
	 * @return whether the child eventually originates from the parent node
	 */
	private static boolean isContainerOf(EObject parent, EObject child) {
		// Walks up the eContainer chain recursively; a node is never its own container.
		if(child.eContainer()!=null && (child.eContainer()==parent || isContainerOf(parent,child.eContainer())))
			return true;
		else
			return false;
	}

	/**
	 * Converts the given document offsets into line and column coordinates
	 * and finds the AST node containing them.
	 * 
	 * @param ASTs set of elements from the abstract syntax tree
	 * @param doc current document's content in the editor
	 * @param context current editing context
	 * @param beginOffset one bound of the range
	 * @param endOffset another bound of the range
	 * @return the containing node, or null if there is none or the offsets are invalid
	 */
	public static SemanticsVisitable findContainingNode(List ASTs, IDocument doc, QVTContentAssistContext context, int beginOffset, int endOffset) {
		try {
			if(doc!=null) {
				// IDocument lines and columns are 0-based, while the context's positions are
				// 1-based. Example: offset 25 on the third line, which starts at offset 20,
				// becomes line 3, column 6.
				int beginLine = doc.getLineOfOffset(beginOffset);
				int beginCol = beginOffset - doc.getLineOffset(beginLine);
				int endLine = doc.getLineOfOffset(endOffset);
				int endCol = endOffset - doc.getLineOffset(endLine);
				SemanticsVisitable node = findContainingNode(ASTs, context, beginLine+1, beginCol+1, endLine+1, endCol+1);
				if(node!=null)
					return node;
				else
					return null;
			} else {
				return null;
			}
		} catch (BadLocationException e) {
			return null;
		}
	}
}
