/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtrelation;

import de.jalveno.medini.qvt.model.qvtbase.TypedModel;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** A "checkonly" or "enforce" domain over a model parameter; its template sits in a Pattern below it. */
public class RelationDomain extends SemanticsVisitable {

	private final String modelId;

	private final boolean checkable, enforceable;

	private ObjectTemplateExp template;

	/** @param modelId the id of the model parameter, null for a primitive domain */
	public RelationDomain(String modelId, boolean checkable, boolean enforceable) {
		this.modelId = modelId;
		this.checkable = checkable;
		this.enforceable = enforceable;
	}

	/** @return the model parameter of the domain's transformation, null if there is none of its id */
	public TypedModel getTypedModel() {
		Relation relation = (Relation) eContainer();
		return modelId == null || relation == null || relation.getTransformation() == null ? null
				: relation.getTransformation().getModelParameter(modelId);
	}

	public boolean isIsCheckable() {
		return checkable;
	}

	public boolean isIsEnforceable() {
		return enforceable;
	}

	public ObjectTemplateExp getTemplate() {
		return template;
	}

	public void setTemplate(ObjectTemplateExp template) {
		this.template = template;
	}

	@Override
	public String toString() {
		return (checkable ? "checkonly" : "enforce") + " domain " + modelId;
	}
}
