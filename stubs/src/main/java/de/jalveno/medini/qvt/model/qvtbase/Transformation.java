/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtbase;

import de.jalveno.medini.qvt.model.qvtrelation.Relation;

import java.util.ArrayList;
import java.util.List;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** A transformation: its model parameters and relations. */
public class Transformation extends SemanticsVisitable {

	private final String name;

	private final List<TypedModel> modelParameter = new ArrayList<TypedModel>();

	private final List<Relation> relations = new ArrayList<Relation>();

	public Transformation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<TypedModel> getModelParameter() {
		return modelParameter;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	/** @return the model parameter of that name, null if there is none */
	public TypedModel getModelParameter(String name) {
		for (TypedModel typedModel : modelParameter) {
			if (typedModel.getName().equals(name)) {
				return typedModel;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "transformation " + name;
	}
}
