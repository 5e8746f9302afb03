/*
 * Builds a two-class Ecore package in code when the class is initialized and registers it globally
 * under its namespace URI. Shop has a name, a many-valued containment "items", a single
 * non-containment "favourite" and a single containment "featured", all typed Item, which has a
 * name. Both classes extend MEDINI_OBJECT, and the package factory creates Node objects, so
 * objects made through the factory are MediniObjectImpl instances; shop and item build content
 * through that factory.
 */
package de.jalveno.medini.host.tests;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.MediniObject;
import de.jalveno.medini.kernel.impl.MediniObjectImpl;

/** A small metamodel for the tests: a Shop contains Items and refers to a favourite one; both are MediniObjects. */
final class Shop {

	static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();
	static final EClass SHOP = EcoreFactory.eINSTANCE.createEClass(), ITEM = EcoreFactory.eINSTANCE.createEClass();
	static final EAttribute NAME = attribute(SHOP, "name"), ITEM_NAME = attribute(ITEM, "name");
	/**
	 * Must follow ITEM's initializer, because reference types every reference with ITEM; an upper
	 * bound of -1 means unbounded.
	 */
	static final EReference ITEMS = reference(SHOP, "items", true, -1), FAVOURITE = reference(SHOP, "favourite", false, 1),
			FEATURED = reference(SHOP, "featured", true, 1);

	static {
		PACKAGE.setName("shop");
		PACKAGE.setNsPrefix("shop");
		PACKAGE.setNsURI("http://test/shop");
		SHOP.setName("Shop");
		ITEM.setName("Item");
		for (EClass eClass : new EClass[] {SHOP, ITEM}) {
			eClass.getESuperTypes().add(KernelPackage.Literals.MEDINI_OBJECT);
			PACKAGE.getEClassifiers().add(eClass);
		}
		// Replaces the package's default factory so that create returns a Node of the requested
		// class.
		PACKAGE.setEFactoryInstance(new EFactoryImpl() {
			public EObject create(EClass eClass) {
				return new Node(eClass);
			}
		});
		EPackage.Registry.INSTANCE.put(PACKAGE.getNsURI(), PACKAGE);
	}

	static class Node extends MediniObjectImpl {
		Node(EClass eClass) {
			eSetClass(eClass);
		}
	}

	private Shop() {
	}

	private static EAttribute attribute(EClass owner, String name) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	private static EReference reference(EClass owner, String name, boolean containment, int upper) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(ITEM);
		reference.setContainment(containment);
		reference.setUpperBound(upper);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}

	/**
	 * Each item is added to "items" and then set as "favourite", so with names "a", "b" the
	 * favourite is "b"; with no names it stays unset.
	 */
	static MediniObject shop(String name, String... items) {
		MediniObject shop = (MediniObject) PACKAGE.getEFactoryInstance().create(SHOP);
		shop.eSet(NAME, name);
		for (String itemName : items) {
			shop.eSet(FAVOURITE, item(shop, itemName));
		}
		return shop;
	}

	@SuppressWarnings("unchecked")
	static MediniObject item(MediniObject shop, String name) {
		MediniObject item = (MediniObject) PACKAGE.getEFactoryInstance().create(ITEM);
		item.eSet(ITEM_NAME, name);
		((java.util.List<EObject>) shop.eGet(ITEMS)).add(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	static java.util.List<MediniObject> items(EObject shop) {
		return (java.util.List<MediniObject>) shop.eGet(ITEMS);
	}
}
