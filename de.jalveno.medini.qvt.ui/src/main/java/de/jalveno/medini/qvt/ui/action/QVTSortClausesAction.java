/*
 * Shows, for a selected or double-clicked relation, its when and where clauses as pseudo code in
 * an information dialog, in the order the QVT processor computes. Selection changes and
 * double-clicks store the selection in a static field shared by all instances and set the action's
 * enabled state. Both run and doubleClick then call doRun, which reads that field. doRun takes the
 * transformation's last model parameter as the target direction, has the processor order the
 * clauses, and builds the text from a quantifier header, the when conditions and the where
 * statements; getInclusionCondition formats each tuple of bound variables.
 */
package de.jalveno.medini.qvt.ui.action;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.QVTDirectedValidation;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;
import de.jalveno.medini.qvt.model.qvtbase.TypedModel;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import de.jalveno.medini.qvt.model.qvtrelation.RelationDomain;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;
import de.jalveno.medini.util.eclipse.dialogs.MediniDialogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

import uk.ac.kent.cs.kmf.util.OutputStreamLog;

public class QVTSortClausesAction implements IObjectActionDelegate, IDoubleClickListener {

	private IAction  uiAction;
	
	private IWorkbenchPart targetPart;

	/**
	 * Selection.
	 */
	private static IStructuredSelection selection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.uiAction = action;
		this.targetPart = targetPart;
	}

	public void run(IAction action) {
		doRun();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		this.uiAction = action;
		doSelectionChanged(selection);
	}
	
	/**
	 * Any structured selection enables the action, even one whose first element is no Relation,
	 * and doRun still casts it. Other selections clear the shared field and disable the action.
	 * The null checks cover a call that comes before any action was supplied.
	 */
	private void doSelectionChanged(ISelection selection) {
		if (selection instanceof StructuredSelection) {
			setSelection((IStructuredSelection) selection);
			if (uiAction != null)
				uiAction.setEnabled(true);
		} else {
			setSelection(null);
			if (uiAction != null)
				uiAction.setEnabled(false);
		}
	}

	public IStructuredSelection getSelection() {
  	return selection;
  }

  public void setSelection(IStructuredSelection selection) {
  	QVTSortClausesAction.selection = selection;
  }

	public void doubleClick(DoubleClickEvent event) {
		// The action is written for relations only; a double-click on anything else is ignored.
		if (!(((IStructuredSelection) event.getSelection()).getFirstElement() instanceof Relation)) {
			return;
		}
		// The event's selection goes into the shared static field first, because doRun reads the
		// relation from there and not from the event.
		doSelectionChanged(event.getSelection());
		doRun();
	}

	private void doRun() {

		if (targetPart != null) {
			targetPart.getSite().getWorkbenchWindow().getActivePage();
		} else {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}
    
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		OutputStreamLog outputStreamLog = new OutputStreamLog(output);
		EMFQvtProcessorImpl processor = new EMFQvtProcessorImpl(outputStreamLog);
			
		// Requires a non-null selection whose first element is a Relation, or the cast fails.
		Relation relation = (Relation) selection.getFirstElement();
				
		Transformation transformation = relation.getTransformation();
		// The last model parameter is the target direction; for parameters (uml, rdbms) the
		// clauses are ordered towards rdbms. With no model parameters the index is -1 and get
		// throws.
		TypedModel tModel = transformation.getModelParameter().get(transformation.getModelParameter().size()-1);
		
		// Runs before orderWhenAndWhereClauses, whose target argument is read from the processor
		// only after this call.
		processor.computeDirectionAndOrderWhenAndWhereClauses(transformation, new ArrayList(), tModel.getName(), outputStreamLog);
		processor.orderWhenAndWhereClauses(relation, processor.getTargetTypedModel(), outputStreamLog);
		
		boolean isTopLevel = relation.isIsTopLevel();
		
		List<SemanticsVisitable> orderedWhenClauses = processor.getWhenClausesFor(relation);
		List<SemanticsVisitable> orderedWhereClauses = processor.getWhereClausesFor(relation);

		List<ObjectTemplateExp> sourceTemplates = QVTDirectedValidation.collectAllObjectTemplatesOfRelationExcludingDirection(relation, processor.getTargetTypedModel(), null);
		QVTDirectedValidation.collectAllTemplateVariablesInDirection(relation, processor.getTargetTypedModel(), null);
		
		String classTypeQuanted = "";
		List<ObjectTemplateExp> parameterTemplates = null;
		// Non-top-level relations are quantified over their parameters. These are the domains
		// outside the target direction, plus those target domains whose RelationDomain is
		// checkable.
		if (!isTopLevel) {
			parameterTemplates = QVTDirectedValidation.collectAllDomainsExcludingDirection(relation, processor.getTargetTypedModel());
			List<ObjectTemplateExp> outParameterTemplates = QVTDirectedValidation.collectAllDomainsInDirection(relation, processor.getTargetTypedModel());
			
			for (ObjectTemplateExp ote : outParameterTemplates) {
				// The template's grandparent must be a checkable RelationDomain for the template
				// to count as a parameter.
				if (ote.eContainer().eContainer() instanceof RelationDomain &&
						((RelationDomain)ote.eContainer().eContainer()).isIsCheckable()) {
					parameterTemplates.add(ote);
				}
			}
			classTypeQuanted = "FOR PARAMETER " + getInclusionCondition(parameterTemplates) + " DO\n\n";
		} else {
			parameterTemplates = new ArrayList<ObjectTemplateExp>();
		}
		// Removing the parameters keeps them out of the FOR ALL tuple. Top-level with sources
		// a:Class and b:Attribute gives "FOR ALL (a, b) ∈ Class × Attribute DO IF". If parameters
		// cover all sources, only a bare IF follows the FOR PARAMETER line. Top-level with no
		// sources still takes the else branch and gives "FOR ALL () ∈  DO IF".
		sourceTemplates.removeAll(parameterTemplates);
		if (sourceTemplates.isEmpty() && !parameterTemplates.isEmpty()) {
			classTypeQuanted += "IF\n\n";
		} else {
			classTypeQuanted += "FOR ALL " + getInclusionCondition(sourceTemplates) + " DO IF\n\n"; 
		}
		
		String result = classTypeQuanted;
		
		boolean isFirst = true;
		// When clauses are joined by AND, each on its own line. With none, isFirst stays true and
		// the condition reads TRUE.
		for (SemanticsVisitable whenClause : orderedWhenClauses) {
			if(!isFirst) result += "AND\n";
			isFirst=false;
			result += processor.getPseudoCodeForWhenClause(whenClause);
			
			result += "\n";
		}
		if (isFirst) {
			result += "TRUE\n";
		}

		
		List<VariableDeclaration> inscopeVariables = new ArrayList<VariableDeclaration>();
		for (SemanticsVisitable whereClause : orderedWhereClauses) {
			inscopeVariables.addAll(processor.getBoundVariablesByClause(whereClause));
		}
		
		
		result +="\nTHEN\n\n";
		
		isFirst=true;
		// Each where clause becomes one statement ending in ';', in the processor's order.
		for (SemanticsVisitable whereClause : orderedWhereClauses) {
			result += processor.getPseudoCodeForWhereClause(whereClause);
			result += ";\n";
		}

		result += "\nEND IF";
		
		openInformation(null, "Ordered clauses of relation " + relation.getName(), result);
	}
	
	/**
	 * Gives the tuple of bound variable names, then ∈, then the product of their types. Templates
	 * binding a:Class and b:Table give "(a, b) ∈ Class × Table"; an empty list gives "() ∈ ".
	 */
	private String getInclusionCondition(List<ObjectTemplateExp> parameterTemplates) {
		String variables = "";
		String types = "";
		boolean first = true;
		for (ObjectTemplateExp outParamTemplate : parameterTemplates) {
			if(!first) {
				variables += ", ";
				types += " \u00d7 ";
			}
			first = false;
			VariableDeclaration vd = outParamTemplate.getBindsTo();
			variables += vd.getName();
			types += vd.getType().getName();
		}
		return "(" + variables + ") "+'\u2208'+" " + types;
	}

	/**
	 *  Opens standard info dialog.
	 * @param parent
	 * 		The parent shell for the dialog
	 * @param title
	 * 		The dialog's title
	 * @param message
	 * 		The dialog's message
	 */
  public static void openInformation(Shell parent, String title, String message) {
		MessageDialog dialog = new MediniDialogUtil(parent, title, null, message, MessageDialog.INFORMATION, new String[] {
		        IDialogConstants.OK_LABEL }, 0);
		dialog.open();
	}

	public IAction getUIAction() {
		return uiAction;
	}

	public IWorkbenchPart getTargetPart() {
		return targetPart;
	}

}
