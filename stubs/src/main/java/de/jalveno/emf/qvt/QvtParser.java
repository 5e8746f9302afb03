/*
 * Part of the stand-in for the QVT relations engine (the engine is not served by any registry and would
 * outgrow all its callers): a plain parser for QVT relations text. It knows transformations with their
 * model parameters, top and non-top relations, variable declarations, checkonly and enforce domains
 * with object templates "var : Type { feature = value, ... }", and when and where blocks whose
 * clauses are kept as text.
 */
package de.jalveno.emf.qvt;

import static de.jalveno.emf.qvt.Tokens.position;

import de.jalveno.emf.qvt.Tokens.Token;
import de.jalveno.medini.qvt.model.qvtbase.Pattern;
import de.jalveno.medini.qvt.model.qvtbase.Predicate;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;
import de.jalveno.medini.qvt.model.qvtbase.TypedModel;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import de.jalveno.medini.qvt.model.qvtrelation.RelationDomain;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;

import java.util.ArrayList;
import java.util.List;

import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

class QvtParser {

	static class ParseError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final Token at;

		ParseError(Token at, String message) {
			super(message);
			this.at = at;
		}
	}

	private final List<Token> tokens;

	private final EMFQvtProcessorImpl processor;

	private int next;

	QvtParser(List<Token> tokens, EMFQvtProcessorImpl processor) {
		this.tokens = tokens;
		this.processor = processor;
	}

	private final List<Transformation> result = new ArrayList<Transformation>();

	/** @return the transformations of the text; a syntax error ends the parse */
	List<Transformation> parse() {
		while (next < tokens.size()) {
			if (accept("import")) {
				skipTo(";");
				continue;
			}
			result.add(transformation());
		}
		return result;
	}

	/** @return what was read before a syntax error */
	List<Transformation> parsed() {
		return result;
	}

	private Transformation transformation() {
		Token first = expect("transformation");
		Transformation transformation = new Transformation(name());
		expect("(");
		while (!accept(")")) {
			Token id = peek();
			TypedModel model = transformation.add(new TypedModel(name(), typeAfterColon()));
			position(model, id, previous());
			transformation.getModelParameter().add(model);
			if (!accept(";")) {
				accept(",");
			}
		}
		expect("{");
		while (!accept("}")) {
			// Key declarations are skipped up to their semicolon and kept nowhere, so the parsed
			// transformation has no keys; in QVT Relations a key names the properties that
			// identify an object of a class, and enforcement uses it to find an existing object
			// instead of creating a new one.
			if (peek().is("key")) {
				skipTo(";");
				continue;
			}
			Relation relation = transformation.add(relation());
			transformation.getRelations().add(relation);
		}
		return position(transformation, first, previous());
	}

	private Relation relation() {
		Token first = peek();
		boolean top = accept("top");
		expect("relation");
		Relation relation = new Relation(name(), top);
		expect("{");
		while (!accept("}")) {
			Token start = peek();
			if (accept("when") || accept("where")) {
				List<Predicate> clauses = clauses();
				position(relation.addClauses(start.text, clauses), start, previous());
			} else if (peek().is("checkonly") || peek().is("enforce") || peek().is("domain") || peek().is("primitive")) {
				relation.getDomain().add(relation.add(domain()));
			} else {
				List<Token> names = new ArrayList<Token>();
				do {
					names.add(nameToken());
				} while (accept(","));
				String type = typeAfterColon();
				for (Token name : names) {
					position(relation.add(new VariableDeclaration(name.text, processor.classifier(type))), name, name);
				}
				expect(";");
			}
		}
		return position(relation, first, previous());
	}

	private RelationDomain domain() {
		Token first = peek();
		boolean checkonly = accept("checkonly");
		boolean enforce = !checkonly && accept("enforce");
		if (accept("primitive")) {
			expect("domain");
			Token name = nameToken();
			RelationDomain domain = new RelationDomain(null, checkonly, enforce);
			position(domain.add(new VariableDeclaration(name.text, processor.classifier(typeAfterColon()))), name, previous());
			expect(";");
			return position(domain, first, previous());
		}
		expect("domain");
		RelationDomain domain = new RelationDomain(name(), checkonly, enforce);
		Pattern pattern = domain.add(new Pattern("domain"));
		ObjectTemplateExp template = pattern.add(template());
		samePosition(pattern, template);
		domain.setTemplate(template);
		accept(";");
		return position(domain, first, previous());
	}

	private ObjectTemplateExp template() {
		Token name = nameToken();
		String type = typeAfterColon();
		VariableDeclaration variable = new VariableDeclaration(name.text, processor.classifier(type));
		position(variable, name, previous());
		ObjectTemplateExp template = new ObjectTemplateExp(variable);
		template.add(variable);
		expect("{");
		while (!accept("}")) {
			nameToken();
			expect("=");
			if (peek(1).is(":") && peek(2).isName() && isTemplateAhead()) {
				template.add(template());
			} else {
				// The value of each property template item is read past, counting brackets, and
				// then dropped; only a nested object template is kept. In QVT Relations each
				// property item constrains which objects match and sets that property when a
				// domain is enforced.
				int depth = 0;
				while (depth > 0 || !(peek().is(",") || peek().is("}"))) {
					Token token = take();
					depth += open(token) ? 1 : close(token) ? -1 : 0;
				}
			}
			accept(",");
		}
		return position(template, name, previous());
	}

	private boolean isTemplateAhead() {
		int i = next + 2;
		while (i < tokens.size() && (tokens.get(i).isName() || tokens.get(i).is("::"))) {
			i++;
		}
		return i < tokens.size() && tokens.get(i).is("{");
	}

	/** the clauses of a when or where block, each with the variables it declares ("v : T = ...") */
	private List<Predicate> clauses() {
		expect("{");
		List<Predicate> clauses = new ArrayList<Predicate>();
		while (!accept("}")) {
			Token first = peek();
			List<Token> clause = new ArrayList<Token>();
			int depth = 0;
			while (depth > 0 || !(peek().is(";") || peek().is("}"))) {
				Token token = take();
				depth += open(token) ? 1 : close(token) ? -1 : 0;
				clause.add(token);
			}
			StringBuilder text = new StringBuilder();
			for (Token token : clause) {
				text.append(text.length() > 0 && !token.is(".") && !token.is("(") && !token.is(")") && !token.is(",") && !text.toString().endsWith(".") && !text.toString().endsWith("(") ? " " : "").append(token.text);
			}
			Predicate predicate = position(new Predicate(text.toString()), first, clause.get(clause.size() - 1));
			if (clause.size() > 2 && clause.get(0).isName() && clause.get(1).is(":")) {
				int t = 2;
				StringBuilder type = new StringBuilder();
				while (t < clause.size() && (clause.get(t).isName() || clause.get(t).is("::"))) {
					type.append(clause.get(t++).text);
				}
				position(predicate.add(new VariableDeclaration(clause.get(0).text, processor.classifier(type.toString()))), clause.get(0), clause.get(t - 1));
			}
			clauses.add(predicate);
			accept(";");
		}
		return clauses;
	}

	private static boolean open(Token token) {
		return token.is("(") || token.is("{") || token.is("[");
	}

	private static boolean close(Token token) {
		return token.is(")") || token.is("}") || token.is("]");
	}

	private String typeAfterColon() {
		expect(":");
		StringBuilder type = new StringBuilder(name());
		while (accept("::")) {
			type.append("::").append(name());
		}
		return type.toString();
	}

	private <T extends SemanticsVisitable> T samePosition(T node, SemanticsVisitable like) {
		node.beginLine = like.beginLine;
		node.beginColumn = like.beginColumn;
		node.endLine = like.endLine;
		node.endColumn = like.endColumn;
		return node;
	}

	private Token peek() {
		return peek(0);
	}

	private Token peek(int ahead) {
		if (next + ahead >= tokens.size()) {
			Token last = tokens.isEmpty() ? new Token("", 1, 1, 1, 1) : tokens.get(tokens.size() - 1);
			throw new ParseError(last, "unexpected end of text");
		}
		return tokens.get(next + ahead);
	}

	private Token previous() {
		return tokens.get(next - 1);
	}

	private Token take() {
		Token token = peek();
		next++;
		return token;
	}

	private boolean accept(String text) {
		if (next < tokens.size() && tokens.get(next).is(text)) {
			next++;
			return true;
		}
		return false;
	}

	private Token expect(String text) {
		Token token = peek();
		if (!token.is(text)) {
			throw new ParseError(token, "'" + text + "' expected instead of '" + token.text + "'");
		}
		next++;
		return token;
	}

	private Token nameToken() {
		Token token = peek();
		if (!token.isName()) {
			throw new ParseError(token, "name expected instead of '" + token.text + "'");
		}
		next++;
		return token;
	}

	private String name() {
		return nameToken().text;
	}

	private void skipTo(String text) {
		while (!take().is(text)) {
		}
	}
}
