/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtrelation;

import de.jalveno.medini.qvt.model.qvtbase.Pattern;
import de.jalveno.medini.qvt.model.qvtbase.Predicate;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** A relation with its domains and its when and where clauses in text order. */
public class Relation extends SemanticsVisitable {

	private final String name;

	private final boolean topLevel;

	private final List<RelationDomain> domains = new ArrayList<RelationDomain>();

	private final List<Predicate> when = new ArrayList<Predicate>(), where = new ArrayList<Predicate>();

	public Relation(String name, boolean topLevel) {
		this.name = name;
		this.topLevel = topLevel;
	}

	public String getName() {
		return name;
	}

	public boolean isIsTopLevel() {
		return topLevel;
	}

	public Transformation getTransformation() {
		return (Transformation) eContainer();
	}

	public List<RelationDomain> getDomain() {
		return domains;
	}

	public List<Predicate> getWhen() {
		return when;
	}

	public List<Predicate> getWhere() {
		return where;
	}

	/** adds the clauses as a when or where pattern */
	public Pattern addClauses(String kind, List<Predicate> clauses) {
		(kind.equals("when") ? when : where).addAll(clauses);
		Pattern pattern = add(new Pattern(kind));
		for (Predicate clause : clauses) {
			pattern.add(clause);
		}
		return pattern;
	}

	@Override
	public String toString() {
		return (topLevel ? "top relation " : "relation ") + name;
	}
}
