/*
 * Exercises the kernel model and the EMF helper classes inside the headless host, using the Shop
 * test model: a dynamic shop class with a name, contained items, a favourite reference and a
 * featured containment. Most tests build their models through Shop and place them in in-memory
 * resources via resource(). For a transactional domain, resource() creates them inside a recorded
 * command and then flushes the stack, so later undo steps reach only the test's own changes. The
 * domain helpers give a resource set that reports its editing domain, either a plain command-stack
 * domain or a transactional one. The undo test runs the same steps over both kinds.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.provider.EcoreItemProviderAdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.DePackage;
import de.jalveno.IkvPackage;
import de.jalveno.medini.MediniPackage;
import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.MediniMultiLanguageString;
import de.jalveno.medini.kernel.MediniObject;
import de.jalveno.medini.kernel.common.MediniReflection;
import de.jalveno.medini.kernel.common.MediniReflectionContext;
import de.jalveno.medini.kernel.util.MediniKernelUtil;
import de.jalveno.medini.kernel.util.MediniObjectCopier;
import de.jalveno.medini.util.emf.AbstractMediniEMFOperation;
import de.jalveno.medini.util.emf.BasicProxyResolverImpl;
import de.jalveno.medini.util.emf.MediniEMFUtil;
import de.jalveno.medini.util.emf.edit.AdapterWithBacklink;
import de.jalveno.medini.util.emf.edit.MediniEditUtil;
import de.jalveno.medini.util.emf.edit.MediniGlobalRecordingCommand;
import de.jalveno.medini.util.emf.edit.MediniModelModificationUtil;
import de.jalveno.medini.util.emf.edit.RequireContainmentException;
import de.jalveno.medini.util.emf.edit.RollbackExceptionOneLevel;
import de.jalveno.medini.util.eclipse.core.MediniException;
import de.jalveno.medini.util.emf.metaclass.MetaClassAnnotation;
import de.jalveno.medini.util.emf.metaclass.MetaClassItem;
import de.jalveno.medini.util.emf.resource.MediniResourceFactoryImpl;
import de.jalveno.medini.util.emf.resource.MediniResourceImpl;
import de.jalveno.medini.util.emf.resource.MediniThreadSafeResourceSetImpl;
import de.jalveno.medini.util.emf.resource.ResourceMoveTracker;

/** The kernel model and the EMF utilities, inside the headless host. */
@RunWith(HostRunner.class)
public class KernelTest {

	/** a resource set that knows its editing domain, as the code looks domains up */
	static class DomainResourceSet extends ResourceSetImpl implements IEditingDomainProvider {
		/**
		 * Set once by plainDomain or transactionalDomain right after construction; it stays null
		 * for a set built directly.
		 */
		EditingDomain domain;

		public EditingDomain getEditingDomain() {
			return domain;
		}
	}

	/**
	 * Builds a domain around an empty composed adapter factory and a basic command stack, so
	 * commands run without transactions and undo goes through that stack.
	 */
	static DomainResourceSet plainDomain() {
		DomainResourceSet set = new DomainResourceSet();
		set.domain = new AdapterFactoryEditingDomain(new ComposedAdapterFactory(), new BasicCommandStack(), set);
		return set;
	}

	/**
	 * Creates a transactional domain for the set; changing its models then needs a write
	 * transaction, as the undo test shows when a direct eSet throws.
	 */
	static DomainResourceSet transactionalDomain() {
		DomainResourceSet set = new DomainResourceSet();
		set.domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(set);
		return set;
	}

	/**
	 * Creates an in-memory resource at memory:/<name>.xmi holding the given roots and returns it;
	 * for the name "a" the URI is memory:/a.xmi.
	 */
	static Resource resource(ResourceSet set, String name, EObject... roots) {
		// A one-element array lets the lambda hand the created resource back, since a lambda
		// cannot assign a local variable of the enclosing method.
		Resource[] resource = new Resource[1];
		Runnable create = () -> {
			resource[0] = set.createResource(URI.createURI("memory:/" + name + ".xmi"));
			resource[0].getContents().addAll(List.of(roots));
		};
		// TransactionUtil finds a domain only for a transactional set, so plain and domainless
		// sets take the direct path.
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(set);
		if (domain == null) {
			create.run();
		} else {
			// set up in a write transaction of its own, not kept for undo
			domain.getCommandStack().execute(new RecordingCommand(domain) {
				protected void doExecute() {
					create.run();
				}
			});
			// Flushing drops the setup command, so a later undo reverts the test's own last change
			// rather than the resource creation; in the undo test the final undo reverts the
			// rename and not this setup.
			domain.getCommandStack().flush();
		}
		return resource[0];
	}

	/**
	 * A file written with only the kernel namespace is read through a plain resource set, and the
	 * loaded root carries the identifier taken from the XML attribute.
	 */
	@Test
	public void modelFilesLoadByTheirNamespaceIntoNestedPackages() throws Exception {
		File file = File.createTempFile("kernel", ".xmi");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kernel:MediniObject xmlns:kernel=\"http:///de/jalveno/medini/kernel.ecore\" mediniIdentifier=\"abc\"/>\n");
		// This set has no local factory registrations, so the MediniResourceImpl it yields comes
		// from the platform-wide registrations.
		Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(file.getPath()), true);
		assertTrue(resource instanceof MediniResourceImpl);
		MediniObject root = (MediniObject) resource.getContents().get(0);
		assertEquals("abc", root.getMediniIdentifier());
		// The identifier doubles as the resource's object id, so getEObject finds the root under
		// "abc".
		assertSame(root, resource.getEObject("abc"));

		// The generated packages nest kernel inside medini inside jalveno inside de, and de sits
		// at the top with no super package.
		assertSame(MediniPackage.eINSTANCE, KernelPackage.eINSTANCE.getESuperPackage());
		assertSame(IkvPackage.eINSTANCE, MediniPackage.eINSTANCE.getESuperPackage());
		assertSame(DePackage.eINSTANCE, IkvPackage.eINSTANCE.getESuperPackage());
		assertNull(DePackage.eINSTANCE.getESuperPackage());
		assertSame(KernelPackage.Literals.MEDINI_OBJECT, root.eClass());
		assertEquals(KernelPackage.MEDINI_OBJECT_FEATURE_COUNT, root.eClass().getFeatureCount());
	}

	/**
	 * Copies, compares and deletes kernel objects built by Shop, where a shop with two items has
	 * its favourite set to the second item.
	 */
	@Test
	public void kernelObjectsCopyDeleteAndCompare() {
		MediniObject shop = Shop.shop("corner", "apple", "pear");
		// mediniCopy gives the copy and its contained items new identifiers, and it points the
		// favourite at the copy's own second item instead of the original one.
		MediniObject copy = shop.mediniCopy();
		assertNotEquals(shop.getMediniIdentifier(), copy.getMediniIdentifier());
		assertNotEquals(Shop.items(shop).get(0).getMediniIdentifier(), Shop.items(copy).get(0).getMediniIdentifier());
		assertSame(Shop.items(copy).get(1), copy.eGet(Shop.FAVOURITE));
		// Equivalence ignores the differing identifiers and compares values, so renaming one
		// copied item to plum is enough to break it.
		assertTrue(shop.mediniIsEquivalent(copy));
		Shop.items(copy).get(0).eSet(Shop.ITEM_NAME, "plum");
		assertFalse(shop.mediniIsEquivalent(copy));
		// contains tests by equivalence, not identity. A fresh copy of the shop is found in a list
		// holding the shop, but not in one holding only the altered copy and an unrelated shop.
		assertTrue(MediniKernelUtil.contains(List.of(Shop.shop("x"), copy), shop.mediniCopy()) == false);
		assertTrue(MediniKernelUtil.contains(List.of(Shop.shop("x"), shop), shop.mediniCopy()));

		// The copier and copyAllWithNewMediniIDs also hand out new identifiers, including to the
		// items inside the copied shop.
		EObject copied = new MediniObjectCopier().copy(Shop.items(shop).get(0));
		assertNotEquals(Shop.items(shop).get(0).getMediniIdentifier(), ((MediniObject) copied).getMediniIdentifier());
		Collection<MediniObject> renewed = MediniModelModificationUtil.copyAllWithNewMediniIDs(List.of(shop));
		assertNotEquals(Shop.items(shop).get(1).getMediniIdentifier(), Shop.items(renewed.iterator().next()).get(1).getMediniIdentifier());

		MediniObject pear = Shop.items(shop).get(1);
		assertSame(shop, pear.mediniGetContainer());
		assertTrue(pear.mediniHaveSameType(Shop.items(shop).get(0)));
		// A proxy made from the pear's own identifier is comparable with the pear, while the shop
		// is not.
		assertTrue(pear.mediniIsCompareable(pear.mediniGetProxyObject(pear.getMediniIdentifier())));
		assertFalse(pear.mediniIsCompareable(shop));
		// A value copy keeps attribute values such as the name but gets an identifier of its own.
		MediniObject values = pear.mediniValueCopy();
		assertEquals("pear", values.eGet(Shop.ITEM_NAME));
		assertNotEquals(pear.getMediniIdentifier(), values.getMediniIdentifier());

		// The shop goes into a resource before the deletion. Deleting pear then detaches it,
		// clears the favourite that pointed at it and shrinks the items from two to one.
		new ResourceSetImpl().createResource(URI.createURI("memory:/shop.xmi")).getContents().add(shop);
		pear.mediniDelete();
		assertNull(pear.eContainer());
		assertNull(shop.eGet(Shop.FAVOURITE));
		assertEquals(1, Shop.items(shop).size());
		// Copying contents into an object of another type, here from an item into a shop, is
		// rejected with IllegalArgumentException.
		try {
			pear.mediniCopyContents(shop);
			fail("contents of another type");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Runs lookups over two resources in one set and deletes a referenced item across them, then
	 * saves a modified file resource to a temporary directory.
	 */
	@Test
	public void queriesAndMaintenanceOnModels() throws Exception {
		ResourceSet set = new ResourceSetImpl();
		MediniObject shop = Shop.shop("corner", "apple", "pear");
		MediniObject other = Shop.shop("other");
		resource(set, "a", shop);
		resource(set, "b", other);
		// A cross-resource reference from the other shop to apple. Since the corner shop's
		// favourite is pear, this is apple's only usage, hence the count of 1 below.
		other.eSet(Shop.FAVOURITE, Shop.items(shop).get(0));
		// eAllContents of the corner shop yields its two items, apple and pear, both of the item
		// class.
		assertEquals(2, MediniKernelUtil.getObjectsByType(MediniObject.class, shop.eAllContents(), Shop.ITEM, false).size());
		assertSame(Shop.items(shop).get(1), MediniKernelUtil.getObjectsById(set, Shop.items(shop).get(1).getMediniIdentifier()));
		assertNull(MediniKernelUtil.getObjectsById(set, "none"));
		assertSame(set, MediniKernelUtil.getResourceSet(shop));
		MediniObject apple = Shop.items(shop).get(0);
		assertEquals(1, MediniKernelUtil.findUsages(apple, set).size());
		// Deleting apple also clears the reference held in the other resource, not only the
		// containment in its own shop.
		MediniKernelUtil.delete(apple);
		assertNull(other.eGet(Shop.FAVOURITE));
		assertEquals(1, Shop.items(shop).size());

		// The memory resources are dropped first, which leaves only the file resource; it is
		// marked modified, and saveResources must write it to disk.
		set.getResources().clear();
		File dir = Files.createTempDirectory("save").toFile();
		Resource file = set.createResource(URI.createFileURI(new File(dir, "saved.xmi").getPath()));
		file.getContents().add(Shop.shop("saved"));
		file.setModified(true);
		MediniKernelUtil.saveResources(set);
		assertTrue(new File(dir, "saved.xmi").isFile());
	}

	/**
	 * Walks a one-item shop with a reflection subclass that skips the identifier attribute and
	 * records what the callbacks receive.
	 */
	@Test
	public void reflectionWalksTheFeaturesAndMultiLanguageStrings() {
		MediniObject shop = Shop.shop("corner", "apple");
		List<String> seen = new ArrayList<String>();
		MediniReflection walker = new MediniReflection() {
			{
				// Set in the anonymous subclass's instance initializer, so it is in place before
				// any walk starts.
				setPerformReferenceContainment(false);
			}

			void walk(EObject object) {
				// A fresh context for each walk carries the object into walkMeta, which calls back
				// the handlers below.
				MediniReflectionContext context = new MediniReflectionContext();
				context.objectToWalkOn = object;
				walkMeta(context);
			}

			// Only the identifier attribute is blacklisted, so of the attributes just the name
			// reaches onSingleDataTypeAttribute.
			protected boolean isAttributeBlackListed(EAttribute attribute, MediniReflectionContext context) {
				return attribute == KernelPackage.Literals.MEDINI_OBJECT__MEDINI_IDENTIFIER;
			}

			protected boolean isReferenceBlackListed(EReference reference, MediniReflectionContext context) {
				return false;
			}

			protected void onSingleDataTypeAttribute(EAttribute attribute, Object value, MediniReflectionContext context) {
				seen.add(attribute.getName() + "=" + value);
			}

			protected void onSingleObjectAttribute(EAttribute attribute, EObject value, MediniReflectionContext context) {
			}

			protected void onMultiDataTypeAttribute(EAttribute attribute, List<Object> values, MediniReflectionContext context) {
			}

			protected void onMultiObjectAttribute(EAttribute attribute, List<Object> values, MediniReflectionContext context) {
			}

			// Reads the item name of the referenced object, so a favourite pointing at apple
			// records "favourite->apple".
			protected void onSingleReference(EReference reference, EObject value, MediniReflectionContext context) {
				seen.add(reference.getName() + "->" + value.eGet(Shop.ITEM_NAME));
			}

			protected void onMultiReference(EReference reference, List<Object> values, MediniReflectionContext context) {
				seen.add(reference.getName() + "*" + values.size());
			}
		};
		try {
			// walk is declared only on the anonymous class and cannot be called through the
			// variable's MediniReflection type, so it is invoked reflectively; any reflective
			// failure becomes a test failure.
			walker.getClass().getDeclaredMethod("walk", EObject.class).invoke(walker, shop);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Exactly two entries in this order: the name attribute, then the favourite reference.
		// onMultiReference adds nothing for this shop.
		assertEquals(List.of("name=corner", "favourite->apple"), seen);

		// A string of language and text pairs joined by the marker yields the text for each
		// language; a language that is not present gives the empty string, not null.
		MediniMultiLanguageString text = new MediniMultiLanguageString("de@@@mediniQ@@@Hallo@@@mediniQ@@@en@@@mediniQ@@@Hello@@@mediniQ@@@");
		assertEquals("Hallo", text.getTranslation("de"));
		assertEquals("", text.getTranslation("fr"));
		// After French is added, toString produces a string that parses back to the French text.
		text.addTranslation("fr", "Salut");
		assertEquals("Salut", new MediniMultiLanguageString(text.toString()).getTranslation("fr"));
		// A string without markers comes back unchanged from toString.
		assertEquals("plain", new MediniMultiLanguageString("plain").toString());
	}

	/**
	 * Checks the default options, the XML 1.1 header, identifiers written as xmi:id, and id
	 * handling for objects moved between resources or lacking an identifier.
	 */
	@Test
	public void resourcesSaveAsXml11WithIdentifiersAndOptionsFromExtensions() throws Exception {
		assertEquals(Boolean.TRUE, MediniResourceFactoryImpl.getDefaultSaveOptions().get(XMLResource.OPTION_KEEP_DEFAULT_CONTENT));
		assertEquals(Boolean.TRUE, MediniResourceFactoryImpl.getDefaultLoadOptions().get(XMLResource.OPTION_DEFER_IDREF_RESOLUTION));

		// The thread-safe set maps the shop extension to the Medini factory, so memory: URIs
		// ending in .shop create MediniResourceImpl instances.
		ResourceSet set = new MediniThreadSafeResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("shop", new MediniResourceFactoryImpl());
		MediniResourceImpl first = (MediniResourceImpl) set.createResource(URI.createURI("memory:/first.shop"));
		ResourceMoveTracker tracker = new ResourceMoveTracker();
		first.setResourceMoveTracker(tracker);
		MediniObject shop = Shop.shop("Grüne Ecke", "apple");
		first.getContents().add(shop);
		// A plain Ecore annotation has no Medini identifier, yet the resource assigns it an id
		// once it is added.
		EObject plainEObject = EcoreFactory.eINSTANCE.createEAnnotation();
		first.getContents().add(plainEObject);
		String plainId = first.getID(plainEObject);
		assertNotNull(plainId);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		first.save(out, null);
		String xml = out.toString(StandardCharsets.UTF_8);
		// The saved text declares XML 1.1 in UTF-8, the shop's identifier appears as its xmi:id,
		// and the umlaut in the name is written as is.
		assertTrue(xml, xml.startsWith("<?xml version=\"1.1\" encoding=\"UTF-8\"?>"));
		assertTrue(xml, xml.contains("xmi:id=\"" + shop.getMediniIdentifier() + "\"") && xml.contains("Grüne Ecke"));

		// Loading the bytes into another resource of the same set restores the identifier and
		// registers it for getEObject lookups.
		Resource loaded = set.createResource(URI.createURI("memory:/loaded.shop"));
		loaded.load(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(shop.getMediniIdentifier(), ((MediniObject) loaded.getContents().get(0)).getMediniIdentifier());
		assertSame(loaded.getContents().get(0), loaded.getEObject(shop.getMediniIdentifier()));

		// an object moved out and back keeps its id
		MediniResourceImpl second = (MediniResourceImpl) set.createResource(URI.createURI("memory:/second.shop"));
		// second shares the tracker set on first before the annotation moves over; the check
		// compares against the id noted while the annotation was in first.
		second.setResourceMoveTracker(tracker);
		second.getContents().add(plainEObject);
		assertEquals(plainId, second.getID(plainEObject));

		// an object without identifier is registered under a generated one
		MediniObject unnamed = Shop.shop("unnamed");
		// With the identifier cleared, the id map still gains an entry whose value is the object.
		unnamed.setMediniIdentifier(null);
		second.getContents().add(unnamed);
		assertTrue(second.getIDToEObjectMap().containsValue(unnamed));
	}

	/**
	 * Undo through the modification utilities. The same steps run over a plain and a transactional
	 * domain, followed by value and resource operations, changes spanning two domains, hooks,
	 * rollback and containment rules.
	 */
	@Test
	public void undoableChangesOverPlainAndTransactionalDomains() throws Exception {
		for (DomainResourceSet set : List.of(plainDomain(), transactionalDomain())) {
			MediniObject shop = Shop.shop("corner", "apple");
			Resource resource = resource(set, "undo", shop);
			// The change goes onto the domain's command stack rather than being set directly,
			// which is what lets the undo steps below revert it.
			MediniModelModificationUtil.setValueOfFeature(shop, Shop.NAME, "renamed");
			assertEquals("renamed", shop.eGet(Shop.NAME));
			// The command now on top of the stack, the rename, serves as the checkpoint for
			// undoCommandsUntil.
			Command checkpoint = MediniModelModificationUtil.getUndoableCommand(resource);
			MediniObject pear = (MediniObject) EcoreUtil.create(Shop.ITEM);
			MediniModelModificationUtil.addValueOfFeature(shop, Shop.ITEMS, pear);
			MediniModelModificationUtil.setValueOfFeature(shop, Shop.FAVOURITE, pear);
			MediniModelModificationUtil.delete(Shop.items(shop).get(0));
			assertEquals(List.of(pear), Shop.items(shop));
			// Undoing back to the checkpoint reverts the delete, the favourite and the added pear
			// but leaves the rename, so the items are apple alone and the name stays renamed.
			assertTrue(MediniModelModificationUtil.undoCommandsUntil(resource, checkpoint));
			assertEquals(1, Shop.items(shop).size());
			assertEquals("apple", Shop.items(shop).get(0).eGet(Shop.ITEM_NAME));
			assertEquals("renamed", shop.eGet(Shop.NAME));
			// One further undo reverts the checkpoint itself; because the setup command was
			// flushed, this is the oldest change on the stack.
			set.getEditingDomain().getCommandStack().undo();
			assertEquals("corner", shop.eGet(Shop.NAME));
		}

		// move, remove, clear values; add, remove and clear resource contents
		DomainResourceSet values = transactionalDomain();
		MediniObject shop = Shop.shop("values", "first", "second");
		Resource resource = resource(values, "values", shop);
		MediniObject first = Shop.items(shop).get(0);
		// Moves the item at index 0 to index 1, so first ends up second.
		MediniModelModificationUtil.moveValueOfFeature(shop, Shop.ITEMS, 1, 0);
		assertEquals(1, Shop.items(shop).indexOf(first));
		MediniModelModificationUtil.clearValueOfFeature(shop, Shop.FAVOURITE);
		assertNull(shop.eGet(Shop.FAVOURITE));
		try {
			MediniModelModificationUtil.removeValueOfFeature(shop, Shop.ITEMS, first);
			fail("a contained object may not be removed without a new container");
		} catch (MediniException expected) {
		}
		MediniObject extra = Shop.shop("extra");
		MediniModelModificationUtil.addEObjectToResource(resource, extra);
		MediniModelModificationUtil.removeEObjectFromResource(resource, extra);
		assertEquals(List.of(shop), resource.getContents());
		// Clearing is recorded as one command, so a single undo brings the shop back.
		MediniModelModificationUtil.clearResource(resource, true);
		assertTrue(resource.getContents().isEmpty());
		values.getEditingDomain().getCommandStack().undo();
		assertEquals(List.of(shop), resource.getContents());

		// one change over two domains, undone as one
		DomainResourceSet left = transactionalDomain(), right = transactionalDomain();
		MediniObject a = Shop.shop("a", "x"), b = Shop.shop("b");
		resource(left, "left", a);
		resource(right, "right", b);
		// getAffectedDomains yields the domains of both objects. The runnable then changes models
		// in both within one call, including a reference from b to an item of a.
		MediniModelModificationUtil.executeUsingMultipleEditingDomains(MediniModelModificationUtil.getAffectedDomains(a, b), () -> {
			a.eSet(Shop.NAME, "a2");
			b.eSet(Shop.FAVOURITE, Shop.items(a).get(0));
		}, true);
		assertEquals("a2", a.eGet(Shop.NAME));
		// a reference from the other resource set goes with the deleted object
		MediniObject x = Shop.items(a).get(0);
		// Deleting x with the right set passed along also clears b's favourite, which lives in the
		// other resource set.
		MediniModelModificationUtil.deleteUsingMultipleEditingDomains(x, List.of(right));
		assertNull(b.eGet(Shop.FAVOURITE));
		assertTrue(Shop.items(a).isEmpty());
		// An undo on the left stack alone restores both the item and b's reference in the right
		// set.
		left.getEditingDomain().getCommandStack().undo();
		assertEquals(List.of(x), Shop.items(a));
		assertSame(x, b.eGet(Shop.FAVOURITE));

		// outside of a write transaction a transactional model cannot be changed directly
		try {
			a.eSet(Shop.NAME, "bad");
			fail("not in a transaction");
		} catch (IllegalStateException expected) {
		}

		// the hooks run around the change; a failing change rolls back
		List<String> hooks = new ArrayList<String>();
		TransactionalEditingDomain domain = (TransactionalEditingDomain) left.getEditingDomain();
		// preExecute runs before the runnable and postExecute after it, when the new name is
		// already visible.
		MediniGlobalRecordingCommand command = new MediniGlobalRecordingCommand(domain, List.of(domain), () -> a.eSet(Shop.NAME, "hooked")) {
			protected void preExecute() {
				hooks.add("pre");
			}

			protected void postExecute() {
				hooks.add("post:" + a.eGet(Shop.NAME));
			}
		};
		domain.getCommandStack().execute(command);
		assertEquals(List.of("pre", "post:hooked"), hooks);
		try {
			// The runnable changes the name and then throws, so the whole change is rolled back
			// and the name stays hooked instead of half; the exception is swallowed here.
			MediniModelModificationUtil.executeUsingMultipleEditingDomains(List.of(domain), () -> {
				a.eSet(Shop.NAME, "half");
				throw new IllegalStateException("broken");
			}, true);
		} catch (Exception expected) {
		}
		assertEquals("hooked", a.eGet(Shop.NAME));

		// a nested change can roll back alone
		MediniModelModificationUtil.executeUsingMultipleEditingDomains(List.of(domain), () -> {
			a.eSet(Shop.NAME, "outer");
			try {
				// RollbackExceptionOneLevel undoes only the inner change to inner. The inner call
				// still throws, while the outer transaction carries on and commits outer.
				MediniModelModificationUtil.executeUsingMultipleEditingDomains(List.of(domain), () -> {
					a.eSet(Shop.NAME, "inner");
					throw new RollbackExceptionOneLevel(Status.error("not this one"));
				}, true);
				fail("the nested change is refused");
			} catch (Exception expected) {
			}
		}, true);
		assertEquals("outer", a.eGet(Shop.NAME));

		// a contained object may not be left without a container
		MediniModelModificationUtil.setValueOfFeature(a, Shop.FEATURED, EcoreUtil.create(Shop.ITEM));
		try {
			MediniModelModificationUtil.setValueOfFeature(a, Shop.FEATURED, EcoreUtil.create(Shop.ITEM));
			fail("the featured item would lose its container");
		} catch (MediniException expected) {
			// The reason may arrive as the direct cause or inside the status, so either place is
			// accepted.
			assertTrue(expected.getCause() instanceof RequireContainmentException || expected.getStatus().getException() instanceof RequireContainmentException);
		}
	}

	/**
	 * Runs an AbstractMediniEMFOperation through the operation history and undoes it there, then
	 * runs one inside an open write transaction.
	 */
	@Test
	public void operationsOnTheTransactionalDomain() throws Exception {
		DomainResourceSet set = transactionalDomain();
		MediniObject shop = Shop.shop("corner");
		resource(set, "op", shop);
		TransactionalEditingDomain domain = (TransactionalEditingDomain) set.getEditingDomain();
		// A local operation bound to the shop; after the base class's doExecute it renames the
		// shop through getElementWithDomain.
		class Rename extends AbstractMediniEMFOperation {
			final String name;

			Rename(String name) {
				super(shop, "rename");
				this.name = name;
			}

			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws org.eclipse.core.commands.ExecutionException {
				super.doExecute(monitor, info);
				getElementWithDomain().eSet(Shop.NAME, name);
				return Status.OK_STATUS;
			}
		}
		Rename rename = new Rename("first");
		// The undo context gives the history a handle to ask canUndo and undo for this operation.
		rename.addContext(new org.eclipse.core.commands.operations.ObjectUndoContext(this));
		// After clientExecute the history can undo the operation through that context, which
		// restores corner.
		rename.clientExecute(null);
		assertEquals("first", shop.eGet(Shop.NAME));
		assertTrue(OperationHistoryFactory.getOperationHistory().canUndo(rename.getContexts()[0]));
		OperationHistoryFactory.getOperationHistory().undo(rename.getContexts()[0], null, null);
		assertEquals("corner", shop.eGet(Shop.NAME));

		// inside the thread's own write transaction it runs directly and joins it
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				try {
					// Checked exceptions from clientExecute are wrapped, because doExecute cannot
					// throw them.
					new Rename("inside").clientExecute(null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("inside", shop.eGet(Shop.NAME));
		// Undoing the enclosing command also reverts the nested rename, which became part of that
		// transaction.
		domain.getCommandStack().undo();
		assertEquals("corner", shop.eGet(Shop.NAME));
	}

	/**
	 * Covers change recording and proxy resolution through a stream resolver, then a set of EMF
	 * helpers, ending with a workspace file check.
	 */
	@Test
	public void recordedChangesProxiesAndHelpers() throws Exception {
		MediniObject shop = Shop.shop("corner", "apple");
		ResourceSet set = new ResourceSetImpl();
		resource(set, "helpers", shop);
		ChangeRecorder recorder = new ChangeRecorder(shop);
		shop.eSet(Shop.NAME, "changed");
		ChangeDescription change = recorder.endRecording();
		assertTrue(MediniEMFUtil.hasEMFChanges(change));
		assertTrue(MediniEMFUtil.canApplyChanges(change, true));
		// applyAndReverse rolls the model back to corner, and a recorder that sees no change
		// reports no EMF changes.
		change.applyAndReverse();
		assertEquals("corner", shop.eGet(Shop.NAME));
		assertFalse(MediniEMFUtil.hasEMFChanges(new ChangeRecorder(shop).endRecording()));
		// going back would take the item out again and leave the favourite pointing at it
		MediniObject loose = (MediniObject) EcoreUtil.create(Shop.ITEM);
		shop.eSet(Shop.FAVOURITE, loose);
		recorder = new ChangeRecorder(shop);
		Shop.items(shop).add(loose);
		shop.eSet(Shop.FAVOURITE, Shop.items(shop).get(0));
		assertFalse(MediniEMFUtil.canApplyChanges(recorder.endRecording(), false));
		// The loose item is taken out again, so later steps see only apple among the items.
		Shop.items(shop).remove(loose);

		// a proxy to an object of another resource, resolved from a stream
		MediniObject remote = Shop.shop("remote", "far");
		Resource remoteResource = new MediniResourceFactoryImpl().createResource(URI.createURI("memory:/remote.shop"));
		remoteResource.getContents().add(remote);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		remoteResource.save(bytes, null);
		// A proxy to the far item, built from its own identifier; the remote resource was saved to
		// bytes above and belongs to no resource set.
		MediniObject proxy = Shop.items(remote).get(0).mediniGetProxyObject(Shop.items(remote).get(0).getMediniIdentifier());
		assertTrue(proxy.eIsProxy());
		boolean[] closed = {false};
		// The resolver gets streams from this function: the saved bytes for memory:/remote.shop
		// and null for any other URI. close is overridden to record that the stream was closed.
		BasicProxyResolverImpl resolver = new BasicProxyResolverImpl(uri -> uri.toString().equals("memory:/remote.shop") ? new ByteArrayInputStream(bytes.toByteArray()) {
			public void close() {
				closed[0] = true;
			}
		} : null);
		// Resolving reads the stream and yields the real far item.
		EObject resolved = resolver.resolve(shop, proxy);
		assertFalse(resolved.eIsProxy());
		// another resolver finds the resource loaded already and still closes the stream
		closed[0] = false;
		new BasicProxyResolverImpl(resolver.getResourceResolver()).resolve(shop, proxy);
		assertTrue("the contents stream is closed", closed[0]);
		assertEquals("far", resolved.eGet(Shop.ITEM_NAME));
		EObject missing = EcoreUtil.create(Shop.ITEM);
		((InternalEObject) missing).eSetProxyURI(URI.createURI("memory:/nowhere.shop#x"));
		// A proxy whose resource has no stream stays unresolved and comes back as the same object.
		assertSame(missing, resolver.resolve(shop, missing));

		shop.eSet(Shop.FAVOURITE, proxy);
		// Resolves the proxy now set as the shop's favourite; no result is checked here.
		MediniEMFUtil.resolveProxies(shop, set);

		// Only the shop class gets the note annotation, so filtering by note keeps SHOP and drops
		// ITEM.
		assertNotNull(MediniEMFUtil.annotateElement(Shop.SHOP, "note"));
		List<EClass> annotated = new ArrayList<EClass>(List.of(Shop.SHOP, Shop.ITEM));
		MediniEMFUtil.filterObjects(annotated, "note");
		assertEquals(List.of(Shop.SHOP), annotated);
		List<String> told = new ArrayList<String>();
		AdapterImpl first = new AdapterImpl() {
			public void notifyChanged(org.eclipse.emf.common.notify.Notification n) {
				told.add("first");
			}
		}, second = new AdapterImpl() {
			public void notifyChanged(org.eclipse.emf.common.notify.Notification n) {
				told.add("second");
			}
		};
		shop.eAdapters().add(first);
		shop.eAdapters().add(second);
		// The notification reaches only the adapters the predicate accepts; first is excluded, so
		// only second is told.
		MediniEMFUtil.notifyFiltered(shop, new org.eclipse.emf.ecore.impl.ENotificationImpl((InternalEObject) shop, Notification.SET, Shop.NAME, "a", "b"), adapter -> adapter != first);
		assertEquals(List.of("second"), told);
		// The Medini identifier is the value of the shop's ID attribute.
		assertEquals(shop.getMediniIdentifier(), MediniEMFUtil.getIDAttributeValue(shop));
		MediniObject target = (MediniObject) EcoreUtil.create(Shop.SHOP);
		// Attribute values such as the name are copied. moveContents then moves the single
		// remaining item, apple, into target.
		MediniEMFUtil.copyAttributes(shop, target);
		assertEquals("corner", target.eGet(Shop.NAME));
		MediniEMFUtil.moveContents(shop, target);
		assertEquals(1, Shop.items(target).size());
		// a dynamic class has no instance class: only its supertypes can match
		assertFalse(MediniEMFUtil.hasInstanceType(Shop.SHOP, MediniObject.class.getName(), false));
		assertTrue(MediniEMFUtil.hasInstanceType(Shop.SHOP, MediniObject.class.getName()));
		// The platform URI is built with encoding, so the space is encoded; the helper returns the
		// path below project p with the space decoded.
		assertEquals("models/a b.xmi", MediniEMFUtil.getProjectRelativePath(URI.createPlatformResourceURI("/p/models/a b.xmi", true)));

		// The models project is created and opened if needed and any old m.xmi deleted, so the
		// file is missing before the save.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("models");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("m.xmi");
		if (file.exists()) {
			file.delete(true, null);
		}
		Resource workspaceResource = set.createResource(URI.createPlatformResourceURI("/models/m.xmi", true));
		assertFalse(MediniEMFUtil.existsResourceFile(workspaceResource));
		workspaceResource.getContents().add(Shop.shop("ws"));
		workspaceResource.save(null);
		// refreshLocal with depth zero brings the workspace's view of just this file in line with
		// the disk before existsResourceFile is checked.
		file.refreshLocal(0, null);
		assertTrue(MediniEMFUtil.existsResourceFile(workspaceResource));
	}

	/**
	 * Tests the label helpers with the Ecore item providers, the metaclass holder types, and the
	 * release of an adapter registered on two objects.
	 */
	@Test
	public void labelsMetaclassesAndBacklinkedAdapters() {
		ComposedAdapterFactory factory = new ComposedAdapterFactory(new EcoreItemProviderAdapterFactory());
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName("Order");
		// For an EClass named Order, the type-omitting label is Order and the type display name is
		// EClass; removing the type from "EClass Order" leaves Order.
		assertEquals("Order", MediniEditUtil.getTypeOmmitingLabel(eClass, factory));
		assertEquals("EClass", MediniEditUtil.getTypeDisplayName(factory, eClass));
		assertEquals("Order", MediniEditUtil.removeTypeFromLabel("EClass Order", eClass, factory));

		MetaClassItem item = new MetaClassItem(Shop.SHOP);
		assertSame(Shop.SHOP, item.getMetaClass());
		MetaClassAnnotation annotation = new MetaClassAnnotation(Shop.NAME, "x");
		assertSame(Shop.NAME, annotation.getAnnotationFeature());

		// register attaches the adapter to each object. After two drops it by hand, release still
		// detaches it from one.
		AdapterWithBacklink adapter = new AdapterWithBacklink();
		MediniObject one = Shop.shop("one"), two = Shop.shop("two");
		adapter.register(one);
		adapter.register(two);
		two.eAdapters().remove(adapter);
		adapter.release();
		assertFalse(one.eAdapters().contains(adapter));
	}
}
