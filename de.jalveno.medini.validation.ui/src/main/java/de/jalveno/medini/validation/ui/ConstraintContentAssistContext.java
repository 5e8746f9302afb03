package de.jalveno.medini.validation.ui;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.QVTDirectedValidation;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import de.jalveno.medini.qvt.ui.contentassist.QVTContentAssistContext;
import de.jalveno.medini.qvt.ui.contentassist.QVTContentAssistContextUtils;
import de.jalveno.medini.validation.parser.MediniOCLModelConstraint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.text.IDocument;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;
import org.oslo.ocl20.semantics.bridge.Environment;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

import uk.ac.kent.cs.kmf.util.ILog;
import uk.ac.kent.cs.kmf.util.OutputStreamLog;

/**
 * Content-assist and syntax-check context for one OCL invariant typed into a dialog. The typed
 * text is parsed as the body of a generated "context <class> inv:" header against the metamodels
 * given at construction.
 */
public class ConstraintContentAssistContext implements QVTContentAssistContext{

	EMFQvtProcessorImpl processor;

	private List contextDecls;

	private IDocument doc;

	private Collection<EPackage> metaModels;

	private EClass context;

	private ByteArrayOutputStream byteArrayOutputStream;

	private OutputStreamLog logOcl;

	private String errorMessage;
	
	public ConstraintContentAssistContext(Collection<EPackage> metaModels, EClass context) {
		super();
		// These locals shadow the fields of the same name. The processor keeps this log, while the
		// fields are set only by startContextEvaluation.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ILog logOcl = new OutputStreamLog(byteArrayOutputStream);
		processor = new  EMFQvtProcessorImpl(logOcl);

		for (EPackage metaModel : metaModels) {
			processor.addMetaModel(metaModel);
		}
		this.metaModels = metaModels;
		this.context = context;
	}

	/**
	 * Returns the relation's template variables, then the variables bound by each when clause and
	 * then each where clause, in that order. Collection stops before the given clause, so that
	 * clause's own bindings are excluded. If the clause is in neither list, the bindings of all
	 * clauses are returned.
	 */
	public Set<VariableDeclaration> getBoundVariablesUntilClause(SemanticsVisitable clause) {
		Relation relation = QVTDirectedValidation.getRelationOf(clause);
		List orderedWhenClauses = processor.getWhenClausesFor(relation);
		List orderedWhereClauses = processor.getWhereClausesFor(relation);
		
		Set result = new HashSet();
		result.addAll(QVTDirectedValidation.collectAllTemplateVariables(relation, null, processor));
		for (SemanticsVisitable whenClause : (java.util.List<SemanticsVisitable>) orderedWhenClauses) {
			// Identity comparison: only the very same clause object ends the walk, not an equal
			// one.
			if (whenClause == clause) return result;
			result.addAll(processor.getBoundVariablesByClause(whenClause));
		}
		for (SemanticsVisitable whereClause : (java.util.List<SemanticsVisitable>) orderedWhereClauses) {
			if (whereClause == clause) return result;
			result.addAll(processor.getBoundVariablesByClause(whereClause));
		}
		return result;
	}

	
	public Collection getMetaModels() {
		return metaModels;
	}

	

	public boolean isPreferQualifiedName() {
		return false;
	}

	private SemanticsVisitable findContainingNode(int beginLine, int beginColumn, int endLine, int endColumn) {
		return QVTContentAssistContextUtils.findContainingNode(contextDecls, this, beginLine, beginColumn, endLine, endColumn);
	}

	/**
	 * <code>SemanticsVisitable</code> which occupies positions from <code>beginOffset</code> to <code>endOffset</code>
	 * chars of the current document's contents.
	 * 
	 * @param beginOffset offset where text begins
	 * @param endOffset offset where text ends
	 */
	public SemanticsVisitable findContainingNode(int beginOffset, int endOffset) {
		return QVTContentAssistContextUtils.findContainingNode(contextDecls, doc, this, beginOffset, endOffset);
	}

	/** 
	 * Initialize internal data structures according to contents of <code>doc</code>. Call to this method must be wrapped
	 * around after call two {@link #getErrorMessage(IDocument)} or other methods that perform similar actions.
	 * 
	 * @param doc {@link IDocument}
	 * @see {@link #stopContextEvaluation()}
	 */
	public void startContextEvaluation(IDocument doc) {
		// Cleared first so an error from an earlier parse is not reported for the new text.
		errorMessage = null;
		this.doc = doc;
		String expression = doc.get();
		// A fresh buffer per evaluation means errorMessage holds only this parse's log output.
		byteArrayOutputStream = new ByteArrayOutputStream();
		logOcl = new OutputStreamLog(byteArrayOutputStream);
		Environment env = processor.environment();
		// Without a context class no "self" variable is declared, so expressions using self fail
		// to parse.
		if (context != null) {
			Classifier type = processor.getBridgeFactory().buildClassifier(context);
			env = env.addVariableDeclaration("self", type, Boolean.TRUE);
		}
		// the prepended context line shifts all reported line numbers by one
		processor.setLineDelta(-1);

		try {
			contextDecls = processor.analyse(
					"context " + MediniOCLModelConstraint.getContextString(context) + " inv:\n" + expression, env, logOcl);
			if (logOcl.hasErrors())
				errorMessage = byteArrayOutputStream.toString();
		} catch (Throwable e) {
			// Any analyser failure, even an Error, becomes a status message instead of escaping
			// into the UI listener that called this. The previous parse's nodes do not belong to
			// this text.
			contextDecls = null;
			if (e.getMessage() == null)
				errorMessage = "Unexpected parsing error (maybe a type name is misspelled)";
			else
				errorMessage = e.getMessage();
		} finally {
			// Reset in finally so the shift never leaks into later analyses, even when analyse
			// throws.
			processor.setLineDelta(0);
		}
		// Callers of findContainingNode always get a list, never null.
		if (contextDecls == null)
			contextDecls = new ArrayList();
	}

	/**
	 * Return an error message for <code>doc</code>'s contents. Error message resembles a single output of ocl parser. My be
	 * <code>null</code> if no error has happened.
	 * 
	 * @param doc {@link IDocument}
	 * @return error message or <code>null</code>
	 */
	public String getErrorMessage(IDocument doc) {
		// Reparses the whole document on every call.
		startContextEvaluation(doc);
		try {
			return errorMessage;
		} finally {
			stopContextEvaluation();
		}
	}
	
	/** 
	 * Call this method inside <code>finally</code> block to ensure that resources occupied for parsing are released.
	 * @see #startContextEvaluation(IDocument)
	 */
	public void stopContextEvaluation() {
	}

	/**
	 * This is only a convenience method which permits to access OCL analyser's internal functionality. May be used to gain
	 * additional information about elements constructed by OCL analyser.
	 * 
	 * @param part
	 * @return
	 */
	public int getEndColumn(SemanticsVisitable part) {
		return processor.getAnalyser().getEndColumn(part);
	}

	/**
	 * This is only a convenience method which permits to access OCL analyser's internal functionality. May be used to gain
	 * additional information about elements constructed by OCL analyser.
	 * 
	 * @param part
	 * @return
	 */
	public int getEndLine(SemanticsVisitable part) {
		return processor.getAnalyser().getEndLine(part);
	}

	/**
	 * This is only a convenience method which permits to access OCL analyser's internal functionality. May be used to gain
	 * additional information about elements constructed by OCL analyser.
	 * 
	 * @param part
	 * @return
	 */
	public int getBeginColumn(SemanticsVisitable part) {
		return processor.getAnalyser().getBeginColumn(part);
	}

	/**
	 * This is only a convenience method which permits to access OCL analyser's internal functionality. May be used to gain
	 * additional information about elements constructed by OCL analyser.
	 * 
	 * @param part
	 * @return
	 */
	public int getBeginLine(SemanticsVisitable part) {
		return processor.getAnalyser().getBeginLine(part);
	}

	public Relation getRelationOf(SemanticsVisitable node) {
		return null;
	}

	public void setClassContext(EClass classContext) {
		this.context = classContext;
	}
}
