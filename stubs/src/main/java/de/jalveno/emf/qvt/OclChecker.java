/*
 * Part of the stand-in for the QVT relations engine (the engine is not served by any registry and would
 * outgrow all its callers): checks an OCL invariant "context Class inv: expression". The context class
 * must be in the metamodels, brackets must balance, and each navigation "variable.feature.feature" must
 * start at a variable of the environment and name features its classes have.
 */
package de.jalveno.emf.qvt;

import static de.jalveno.emf.qvt.Tokens.position;

import de.jalveno.emf.qvt.Tokens.Token;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;
import org.oslo.ocl20.semantics.bridge.Environment;
import org.oslo.ocl20.semantics.model.expressions.OclExpression;

import uk.ac.kent.cs.kmf.util.ILog;

class OclChecker {

	private final EMFQvtProcessorImpl processor;

	private final List<Token> tokens;

	private final Environment environment;

	private final ILog log;

	OclChecker(EMFQvtProcessorImpl processor, List<Token> tokens, Environment environment, ILog log) {
		this.processor = processor;
		this.tokens = tokens;
		this.environment = environment;
		this.log = log;
	}

	/** @return the expression as one node, with a node for every navigation in it */
	List<SemanticsVisitable> check() {
		List<SemanticsVisitable> result = new ArrayList<SemanticsVisitable>();
		int i = 1;
		StringBuilder context = new StringBuilder();
		while (i < tokens.size() && !tokens.get(i).is("inv")) {
			context.append(tokens.get(i++).text);
		}
		if (i >= tokens.size()) {
			error(tokens.get(tokens.size() - 1), "'inv' expected");
			return result;
		}
		if (context.length() > 0 && processor.findClass(context.toString()) == null) {
			error(tokens.get(1), "unknown class " + context);
		}
		while (i < tokens.size() && !tokens.get(i).is(":")) {
			i++;
		}
		i++;
		if (i >= tokens.size()) {
			return result;
		}
		OclExpression expression = new OclExpression("inv", null);
		position(expression, tokens.get(i), tokens.get(tokens.size() - 1));
		result.add(expression);

		Deque<Token> brackets = new ArrayDeque<Token>();
		for (int t = i; t < tokens.size(); t++) {
			Token token = tokens.get(t);
			if (token.is("(") || token.is("[") || token.is("{")) {
				brackets.push(token);
			} else if (token.is(")") || token.is("]") || token.is("}")) {
				Token opening = brackets.poll();
				if (opening == null || "([{".indexOf(opening.text) != ")]}".indexOf(token.text)) {
					error(token, "unbalanced brackets at '" + token.text + "'");
					return result;
				}
			} else if (token.isName() && (t == i || !tokens.get(t - 1).is(".") && !tokens.get(t - 1).is("->"))
					&& environment.lookup(token.text) != null) {
				t = navigation(expression, t) - 1;
			}
		}
		if (!brackets.isEmpty()) {
			error(brackets.peek(), "unbalanced brackets at '" + brackets.peek().text + "'");
		}
		return result;
	}

	/**
	 * checks the navigation that starts at the variable; each step is a node that contains the node of its
	 * source, and a dangling "." makes a node typed like its source
	 *
	 * @return the index after the navigation
	 */
	private int navigation(SemanticsVisitable parent, int t) {
		Token first = tokens.get(t);
		Classifier type = environment.lookup(first.text);
		OclExpression step = position(new OclExpression(first.text, type), first, first);
		StringBuilder text = new StringBuilder(first.text);
		t++;
		while (t < tokens.size() && tokens.get(t).is(".")) {
			Token dot = tokens.get(t++);
			text.append('.');
			OclExpression source = step;
			if (t >= tokens.size() || !tokens.get(t).isName()) {
				step = position(new OclExpression(text.toString(), source.getType()), first, dot);
				step.add(source);
				break;
			}
			Token feature = tokens.get(t++);
			text.append(feature.text);
			Classifier featureType = null;
			EClass eClass = source.getType() == null ? null : source.getType().getEClass();
			boolean call = t < tokens.size() && tokens.get(t).is("(");
			if (eClass != null && !call) {
				EStructuralFeature eFeature = eClass.getEStructuralFeature(feature.text);
				if (eFeature == null) {
					error(feature, "unknown feature " + feature.text + " of class " + eClass.getName());
				} else {
					featureType = new Classifier(eFeature.getEType().getName(),
							eFeature.getEType() instanceof EClass ? (EClass) eFeature.getEType() : null);
				}
			}
			step = position(new OclExpression(text.toString(), featureType), first, feature);
			step.add(source);
			if (featureType == null) {
				break;
			}
		}
		parent.add(step);
		return t;
	}

	private void error(Token at, String message) {
		log.reportError(processor.location(at.line, at.column) + " " + message);
	}
}
