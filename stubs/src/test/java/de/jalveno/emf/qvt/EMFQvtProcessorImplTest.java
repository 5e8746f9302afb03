package de.jalveno.emf.qvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Test;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Environment;
import org.oslo.ocl20.semantics.model.expressions.OclExpression;
import org.oslo.ocl20.syntax.ast.qvt.TopLevelAS;

import de.jalveno.medini.qvt.QVTDirectedValidation;
import de.jalveno.medini.qvt.model.qvtbase.Transformation;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import uk.ac.kent.cs.kmf.util.OutputStreamLog;

/** The engine stand-in's parse, analysis, OCL check and clause order. */
public class EMFQvtProcessorImplTest {

	static final String QVT = "transformation Copy(source : Families; target : Persons) {\n"
			+ "  top relation MemberToPerson {\n"
			+ "    n : String;\n"
			+ "    checkonly domain source m : Member { firstName = n };\n"
			+ "    enforce domain target p : Person { name = n };\n"
			+ "    where { Other(p); full : String = n + '!'; Named(full); }\n"
			+ "  }\n"
			+ "  relation Other {\n"
			+ "    checkonly domain source x : Member {};\n"
			+ "  }\n"
			+ "}\n";

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final OutputStreamLog log = new OutputStreamLog(output);
	private final EMFQvtProcessorImpl processor = new EMFQvtProcessorImpl(log);

	@Test
	public void headersOfTransformations() {
		TopLevelAS top = processor.parseQvt(new StringReader(QVT));
		assertEquals(List.of("source", "target"), top.getTransformations().get(0).getModelDeclarations().stream().map(m -> m.getModelId()).collect(Collectors.toList()));
		assertNull(processor.parseQvt(new StringReader("-- nothing here\n")));
		assertTrue(log.hasErrors());
	}

	@Test
	public void qvtTextIsAnalysedWithPositions() {
		List<SemanticsVisitable> nodes = processor.analyse(QVT, processor.environment(), log);
		assertFalse(output.toString(), log.hasErrors());
		Transformation transformation = (Transformation) nodes.get(0);
		Relation relation = transformation.getRelations().get(0);
		assertTrue(relation.isIsTopLevel());
		assertFalse(transformation.getRelations().get(1).isIsTopLevel());
		assertSame(transformation, relation.getTransformation());
		assertEquals(2, relation.beginLine);
		assertEquals(3, relation.beginColumn);
		assertEquals(7, relation.endLine);
		assertEquals("target", relation.getDomain().get(1).getTypedModel().getName());
		assertTrue(relation.getDomain().get(0).isIsCheckable());
		assertEquals("p", relation.getDomain().get(1).getTemplate().getBindsTo().getName());
		assertSame(relation, QVTDirectedValidation.getRelationOf(relation.getDomain().get(1).getTemplate()));
		assertSame(relation.getDomain().get(1), relation.getDomain().get(1).getTemplate().eContainer().eContainer());

		processor.analyse("transformation T(a : A) {\n  top relation R {\n    domain a x : X {\n  }\n", processor.environment(), log);
		assertTrue(output.toString(), log.hasErrors() && output.toString().contains("(4:3) unexpected end of text"));
	}

	@Test
	public void oclNavigationsAreChecked() {
		EPackage metamodel = EcoreFactory.eINSTANCE.createEPackage();
		EClass person = EcoreFactory.eINSTANCE.createEClass();
		person.setName("Person");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		person.getEStructuralFeatures().add(name);
		metamodel.getEClassifiers().add(person);
		processor.addMetaModel(metamodel);
		Environment environment = processor.environment().addVariableDeclaration("self", processor.getBridgeFactory().buildClassifier(person), Boolean.TRUE);
		processor.setLineDelta(-1);
		List<SemanticsVisitable> nodes = processor.analyse("context Person inv:\nself.name <> ''", environment, log);
		assertFalse(output.toString(), log.hasErrors());
		OclExpression navigation = (OclExpression) nodes.get(0).eContents().get(0);
		assertEquals("self.name", navigation.getText());
		assertEquals("EString", navigation.getType().getName());
		assertEquals(1, navigation.beginLine);
		assertEquals(10, navigation.endColumn);

		processor.analyse("context Person inv:\nself.age > 0", environment, log);
		assertTrue(output.toString(), output.toString().contains("(1:6) unknown feature age of class Person"));
		OutputStreamLog brackets = new OutputStreamLog(new ByteArrayOutputStream());
		processor.analyse("context Person inv:\n(self.name = ''", environment, brackets);
		assertTrue(brackets.hasErrors());
	}

	@Test
	public void clausesComeAfterTheClausesWhoseVariablesTheyUse() {
		Transformation transformation = (Transformation) processor.analyse(QVT, processor.environment(), log).get(0);
		processor.computeDirectionAndOrderWhenAndWhereClauses(transformation, List.of(), "target", log);
		assertEquals("target", processor.getTargetTypedModel().getName());
		Relation relation = transformation.getRelations().get(0);
		List<String> where = processor.getWhereClausesFor(relation).stream().map(processor::getPseudoCodeForWhereClause).collect(Collectors.toList());
		assertEquals(List.of("Other(p)", "full : String = n + '!'", "Named(full)"), where);
		assertEquals("full", processor.getBoundVariablesByClause(processor.getWhereClausesFor(relation).get(1)).iterator().next().getName());
	}
}
