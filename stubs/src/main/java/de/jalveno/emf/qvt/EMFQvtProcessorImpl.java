/*
 * Stand-in for the QVT relations engine (the engine is not served by any registry and would outgrow all
 * its callers): only the members the project calls, doing plain work computed from their input. It
 * parses and analyses QVT relations text and OCL invariants, orders when and where clauses, and runs a
 * transformation plainly: for each top relation, the objects of the source models whose class is a
 * source domain's template type are matched, and for an enforce domain of the target an object of its
 * template type is created in the target model with the same-named attribute values copied.
 */
package de.jalveno.emf.qvt;

import de.jalveno.emf.qvt.QvtParser.ParseError;
import de.jalveno.emf.qvt.Tokens.Token;
import de.jalveno.medini.qvt.model.qvtbase.Predicate;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;
import de.jalveno.medini.qvt.model.qvtbase.TypedModel;
import de.jalveno.medini.qvt.QVTDirectedValidation;
import de.jalveno.medini.qvt.execution.QvtSemanticAnalyserThreadPool;
import de.jalveno.medini.qvt.execution.debug.QVTDebugSession;
import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import de.jalveno.medini.qvt.model.qvtrelation.RelationDomain;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;
import org.oslo.ocl20.semantics.bridge.Environment;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;
import org.oslo.ocl20.syntax.ast.qvt.ModelDeclarationAS;
import org.oslo.ocl20.syntax.ast.qvt.TopLevelAS;
import org.oslo.ocl20.syntax.ast.qvt.TransformationAS;

import uk.ac.kent.cs.kmf.util.ILog;

public class EMFQvtProcessorImpl {

	/** builds the types of metamodel classes */
	public static class BridgeFactory {
		public Classifier buildClassifier(EClass eClass) {
			return new Classifier(eClass);
		}
	}

	/** reads the positions of analysed nodes */
	public static class Analyser {
		public int getBeginLine(SemanticsVisitable node) {
			return node.beginLine;
		}

		public int getBeginColumn(SemanticsVisitable node) {
			return node.beginColumn;
		}

		public int getEndLine(SemanticsVisitable node) {
			return node.endLine;
		}

		public int getEndColumn(SemanticsVisitable node) {
			return node.endColumn;
		}
	}

	protected final ILog log;

	protected final List<EPackage> metaModels = new ArrayList<EPackage>();

	protected final Map<String, String> properties = new HashMap<String, String>();

	private final Map<Relation, List<SemanticsVisitable>> whenOrder = new HashMap<Relation, List<SemanticsVisitable>>(),
			whereOrder = new HashMap<Relation, List<SemanticsVisitable>>();

	private int lineDelta;

	private List<?> models = new ArrayList<Object>();

	private TypedModel targetTypedModel;

	public EMFQvtProcessorImpl(ILog log) {
		this.log = log;
	}

	public void addMetaModel(EPackage metaModel) {
		metaModels.add(metaModel);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** shifts the line numbers of analysed nodes and messages */
	public void setLineDelta(int lineDelta) {
		this.lineDelta = lineDelta;
	}

	public Environment environment() {
		return new Environment();
	}

	public BridgeFactory getBridgeFactory() {
		return new BridgeFactory();
	}

	public Analyser getAnalyser() {
		return new Analyser();
	}

	/**
	 * @return the transformation headers of a QVT relations text; null, with an error in the log, when it has
	 *         none
	 */
	public TopLevelAS parseQvt(Reader reader) {
		String text = read(reader);
		if (text == null) {
			return null;
		}
		TopLevelAS result = new TopLevelAS();
		for (Transformation transformation : parse(text, log)) {
			TransformationAS header = new TransformationAS();
			for (TypedModel model : transformation.getModelParameter()) {
				header.getModelDeclarations().add(new ModelDeclarationAS(model.getName()));
			}
			result.getTransformations().add(header);
		}
		if (result.getTransformations().isEmpty()) {
			log.reportError(location(1, 1) + " no transformation found");
			return null;
		}
		return result;
	}

	/** @return the text of the reader, null with an error in the log when it cannot be read */
	private String read(Reader reader) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(reader)) {
			for (String line; (line = in.readLine()) != null;) {
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			log.reportError(e.getMessage());
			return null;
		}
		return text.toString();
	}

	/**
	 * @return the analysed nodes of a text: the transformations of QVT relations text, or the expression of an
	 *         OCL invariant "context Class inv: ..." whose navigations are checked against the environment's
	 *         variables and the metamodels; errors go to the log with their line and column
	 */
	public List<SemanticsVisitable> analyse(String text, Environment environment, ILog log) {
		List<Token> tokens = Tokens.split(text, lineDelta);
		if (!tokens.isEmpty() && tokens.get(0).is("context")) {
			return new OclChecker(this, tokens, environment, log).check();
		}
		return new ArrayList<SemanticsVisitable>(parse(text, log));
	}

	private List<Transformation> parse(String text, ILog log) {
		QvtParser parser = new QvtParser(Tokens.split(text, lineDelta), this);
		try {
			return parser.parse();
		} catch (ParseError e) {
			log.reportError(location(e.at.line, e.at.column) + " " + e.getMessage());
			return parser.parsed();
		}
	}

	/** "(file.qvt:3:7)", or "(3:7)" without a program file */
	String location(int line, int column) {
		String path = properties.get("transformationPath");
		String file = path == null ? "" : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1) + ":";
		return "(" + file + line + ":" + column + ")";
	}

	/** @return the class of that name in the metamodels, null if there is none */
	EClass findClass(String name) {
		return findClass(null, name);
	}

	/** @return the class of that name, first in the metamodel of that name, then in all; null if there is none */
	EClass findClass(String metamodel, String name) {
		if (metamodel != null) {
			EClass found = findClass(name, metaModels.stream().filter(m -> m.getName().equals(metamodel)).collect(Collectors.toList()));
			if (found != null) {
				return found;
			}
		}
		return findClass(name, metaModels);
	}

	private static EClass findClass(String name, List<EPackage> metaModels) {
		String simple = simpleName(name);
		for (EPackage metaModel : metaModels) {
			for (TreeIterator<EObject> contents = metaModel.eAllContents(); contents.hasNext();) {
				EObject content = contents.next();
				if (content instanceof EClass && ((EClass) content).getName().equals(simple)) {
					return (EClass) content;
				}
			}
		}
		return null;
	}

	Classifier classifier(String typeName) {
		return new Classifier(typeName, findClass(typeName));
	}

	/** takes the model parameter of that name as the target and orders the clauses of every relation */
	public void computeDirectionAndOrderWhenAndWhereClauses(Transformation transformation, List<?> unused, String direction, ILog log) {
		targetTypedModel = transformation.getModelParameter(direction);
		if (targetTypedModel == null) {
			log.reportError(location(transformation.beginLine, transformation.beginColumn) + " no model parameter " + direction);
			return;
		}
		for (Relation relation : transformation.getRelations()) {
			orderWhenAndWhereClauses(relation, targetTypedModel, log);
		}
	}

	public TypedModel getTargetTypedModel() {
		return targetTypedModel;
	}

	/** orders the clauses: one that uses a variable another clause declares comes after it, else text order */
	public void orderWhenAndWhereClauses(Relation relation, TypedModel target, ILog log) {
		whenOrder.put(relation, order(relation.getWhen()));
		whereOrder.put(relation, order(relation.getWhere()));
	}

	private List<SemanticsVisitable> order(List<Predicate> clauses) {
		List<SemanticsVisitable> ordered = new ArrayList<SemanticsVisitable>();
		List<Predicate> open = new ArrayList<Predicate>(clauses);
		while (!open.isEmpty()) {
			Predicate ready = open.get(0);
			for (Predicate clause : open) {
				if (!usesAnyOf(clause, open)) {
					ready = clause;
					break;
				}
			}
			open.remove(ready);
			ordered.add(ready);
		}
		return ordered;
	}

	/** whether the clause uses a variable that another of the clauses declares */
	private boolean usesAnyOf(Predicate clause, List<Predicate> others) {
		Set<String> used = Tokens.split(clause.getText(), 0).stream().map(t -> t.text).collect(Collectors.toSet());
		used.removeAll(getBoundVariablesByClause(clause).stream().map(VariableDeclaration::getName).collect(Collectors.toSet()));
		for (Predicate other : others) {
			for (VariableDeclaration bound : getBoundVariablesByClause(other)) {
				if (other != clause && used.contains(bound.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public List<SemanticsVisitable> getWhenClausesFor(Relation relation) {
		return whenOrder.computeIfAbsent(relation, r -> order(r.getWhen()));
	}

	public List<SemanticsVisitable> getWhereClausesFor(Relation relation) {
		return whereOrder.computeIfAbsent(relation, r -> order(r.getWhere()));
	}

	/** @return the variables the clause declares */
	public Collection<VariableDeclaration> getBoundVariablesByClause(SemanticsVisitable clause) {
		Set<VariableDeclaration> bound = new HashSet<VariableDeclaration>();
		for (EObject child : clause.eContents()) {
			if (child instanceof VariableDeclaration) {
				bound.add((VariableDeclaration) child);
			}
		}
		return bound;
	}

	public String getPseudoCodeForWhenClause(SemanticsVisitable clause) {
		return ((Predicate) clause).getText();
	}

	public String getPseudoCodeForWhereClause(SemanticsVisitable clause) {
		return ((Predicate) clause).getText();
	}

	/** where the engine writes its trace models; the stand-in writes none */
	public void setWorkingLocation(org.eclipse.emf.common.util.URI workingLocation) {
	}

	/** @param models for each model parameter in declaration order, the list of its resources */
	public void setModels(List<?> models) {
		this.models = models;
	}

	@SuppressWarnings("unchecked")
	private List<Resource> resourcesOf(Transformation transformation, TypedModel model) {
		int index = transformation.getModelParameter().indexOf(model);
		return index < 0 || index >= models.size() ? new ArrayList<Resource>() : (List<Resource>) models.get(index);
	}

	/**
	 * Runs the first transformation of the program towards the direction's model parameter; with a session, it
	 * suspends before each top relation.
	 *
	 * @return whether it ran without errors
	 */
	public boolean transform(Reader program, String direction, QVTDebugSession session) throws InterruptedException {
		String text = read(program);
		if (text == null) {
			return false;
		}
		boolean errors = log.hasErrors();
		List<Transformation> transformations = parse(text, log);
		if (transformations.isEmpty() || log.hasErrors() != errors) {
			log.reportError(location(1, 1) + " the program has no transformation to run");
			return false;
		}
		Transformation transformation = transformations.get(0);
		QvtSemanticAnalyserThreadPool.log("Analysed transformation " + transformation.getName() + ": " + transformation.getRelations().size() + " relations");
		TypedModel target = transformation.getModelParameter(direction);
		if (target == null) {
			log.reportError(location(transformation.beginLine, transformation.beginColumn) + " no model parameter " + direction);
			return false;
		}
		log.reportMessage("Transformation " + transformation.getName() + " towards " + direction);
		for (Relation relation : transformation.getRelations()) {
			if (relation.isIsTopLevel() && !run(transformation, relation, target, session)) {
				log.reportMessage("Terminated");
				return false;
			}
		}
		for (Resource resource : resourcesOf(transformation, target)) {
			try {
				resource.save(null);
			} catch (IOException e) {
				log.reportError(location(transformation.beginLine, transformation.beginColumn) + " cannot save " + resource.getURI() + ": " + e.getMessage());
			}
		}
		return log.hasErrors() == errors;
	}

	/** @return false when the debugger terminated the run */
	private boolean run(Transformation transformation, Relation relation, TypedModel target, QVTDebugSession session) throws InterruptedException {
		List<Map<String, EObject>> matches = new ArrayList<Map<String, EObject>>();
		matches.add(new java.util.LinkedHashMap<String, EObject>());
		for (RelationDomain domain : relation.getDomain()) {
			if (domain.getTypedModel() == null || domain.getTypedModel() == target || domain.getTemplate() == null) {
				continue;
			}
			ObjectTemplateExp template = domain.getTemplate();
			List<EObject> candidates = new ArrayList<EObject>();
			for (Resource resource : resourcesOf(transformation, domain.getTypedModel())) {
				for (TreeIterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
					EObject candidate = contents.next();
					if (candidate.eClass().getName().equals(simpleName(template.getBindsTo().getType().getName()))) {
						candidates.add(candidate);
					}
				}
			}
			List<Map<String, EObject>> extended = new ArrayList<Map<String, EObject>>();
			for (Map<String, EObject> match : matches) {
				for (EObject candidate : candidates) {
					Map<String, EObject> more = new java.util.LinkedHashMap<String, EObject>(match);
					more.put(template.getBindsTo().getName(), candidate);
					extended.add(more);
				}
			}
			matches = extended;
		}
		if (session != null) {
			Map<String, Object> variables = new java.util.LinkedHashMap<String, Object>();
			for (VariableDeclaration variable : QVTDirectedValidation.collectAllTemplateVariables(relation, null, this)) {
				variables.put(variable.getName(), matches.isEmpty() ? null : matches.get(0).get(variable.getName()));
			}
			if (!session.suspend(new QVTFrame(relation.getName(), relation.beginLine, variables))) {
				return false;
			}
		}
		int created = 0;
		for (RelationDomain domain : relation.getDomain()) {
			if (domain.getTypedModel() != target || !domain.isIsEnforceable() || domain.getTemplate() == null) {
				continue;
			}
			EClass type = findClass(target.getMetamodel(), domain.getTemplate().getBindsTo().getType().getName());
			List<Resource> targets = resourcesOf(transformation, target);
			if (type == null || targets.isEmpty()) {
				log.reportError(location(domain.beginLine, domain.beginColumn) + " cannot create " + domain.getTemplate().getBindsTo().getType().getName()
						+ (type == null ? ": unknown class" : ": no target model"));
				continue;
			}
			for (Map<String, EObject> match : matches) {
				EObject object = org.eclipse.emf.ecore.util.EcoreUtil.create(type);
				for (EObject source : match.values()) {
					for (EAttribute attribute : source.eClass().getEAllAttributes()) {
						EStructuralFeature same = type.getEStructuralFeature(attribute.getName());
						if (same instanceof EAttribute && same.isChangeable() && !same.isDerived() && source.eIsSet(attribute)) {
							object.eSet(same, source.eGet(attribute));
						}
					}
				}
				targets.get(0).getContents().add(object);
				created++;
			}
		}
		log.reportMessage("relation " + relation.getName() + ": " + (matches.size() == 1 && matches.get(0).isEmpty() ? 0 : matches.size()) + " matches, "
				+ created + " objects created");
		return true;
	}

	private static String simpleName(String typeName) {
		return typeName.substring(typeName.lastIndexOf(':') + 1);
	}
}
