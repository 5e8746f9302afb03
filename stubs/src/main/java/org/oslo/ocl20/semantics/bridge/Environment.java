/*
 * Stand-in for the OCL library (not served by any registry): the variables visible to an expression.
 */
package org.oslo.ocl20.semantics.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class Environment {

	private final Map<String, Classifier> variables;

	public Environment() {
		this(new LinkedHashMap<String, Classifier>());
	}

	private Environment(Map<String, Classifier> variables) {
		this.variables = variables;
	}

	/** @return a new environment with the variable added; this one stays as it is */
	public Environment addVariableDeclaration(String name, Classifier type, Boolean implicit) {
		Map<String, Classifier> extended = new LinkedHashMap<String, Classifier>(variables);
		extended.put(name, type);
		return new Environment(extended);
	}

	/** @return the type of the variable, null if there is none of that name */
	public Classifier lookup(String name) {
		return variables.get(name);
	}
}
