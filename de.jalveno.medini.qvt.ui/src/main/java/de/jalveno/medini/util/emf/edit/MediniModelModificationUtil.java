package de.jalveno.medini.util.emf.edit;

import de.jalveno.medini.kernel.MediniObject;
import de.jalveno.medini.util.eclipse.core.MediniException;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;
import de.jalveno.medini.util.emf.MediniEMFUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.EMFEditPlugin;
import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

/**
 * Utility class for manipulating model data so that transactional constraints
 * and undo / redo is not broken.
 */
public class MediniModelModificationUtil {
	/**
	 * Flag whether all undo/redo unspecified commands are checked for history stagnancy.
	 */
	public static boolean CHECK_HISTORY_STAGNANCY = false;

	/**
	 * Adds the specified {@link EObject} to the given {@link Resource} and
	 * enables undo/redo if applicable.
	 * 
	 * @param resource
	 *            the resource the EObject should be added to
	 * @param eObject
	 *            the eObject to be added
	 * 
	 * @throws MediniException
	 *             thrown when problems occurred during adding
	 */
	public static void addEObjectToResource(final Resource resource,
			final EObject eObject) throws MediniException {
		// Undoable by default.
		addEObjectToResource(resource, eObject, true);
	}

	/**
	 * Removes the specified {@link EObject} from the given {@link Resource}.
	 * Undo/Redo is enabled.
	 * 
	 * @param resource
	 *            resource containing the EObject
	 * @param eObject
	 *            the EObject to remove
	 * 
	 * @throws MediniException
	 *             when problems occur during removal
	 */
	public static void removeEObjectFromResource(final Resource resource,
			final EObject eObject) throws MediniException {
		removeEObjectFromResource(resource, eObject, true);
	}

	/**
	 * Removes the specified {@link EObject} from the given {@link Resource}.
	 * 
	 * @param resource
	 *            resource containing the EObject
	 * @param eObject
	 *            the EObject to remove
	 * @param allowUndoRedo
	 *            determines if the removal is undoable
	 * 
	 * @throws MediniException
	 *             when problems occur during removal
	 */
	public static void removeEObjectFromResource(final Resource resource,
			final EObject eObject, boolean allowUndoRedo)
			throws MediniException {
		// The domains of both the resource and the object take part.
		executeUsingMultipleEditingDomains(
				getAffectedDomains(resource, eObject), new Runnable() {
					public void run() {
						resource.getContents().remove(eObject);
					};
				}, allowUndoRedo);
	}

	/**
	 * Removes all {@link EObject}s from a given {@link Resource}.
	 * 
	 * @param resource
	 *            the resource that should be cleared
	 * @param allowUndoRedo
	 *            determines if the removal is undoable
	 * 
	 * @throws MediniException
	 *             when problems occur during clearing
	 */
	public static void clearResource(final Resource resource,
			boolean allowUndoRedo) throws MediniException {
		// Only the resource's domain is involved; the removed objects are not looked up
		// separately.
		executeUsingMultipleEditingDomains(getAffectedDomains(resource),
				new Runnable() {
					public void run() {
						resource.getContents().clear();
					}
				}, allowUndoRedo);
	}

	public static EditingDomain getEditingDomain(EObject eObject) {
		ResourceSet resourceSet = MediniEMFUtil.getResourceSet(eObject);
		// Null for an object outside any resource set.
		return resourceSet == null ? null : getEditingDomain(resourceSet);
	}

	public static EditingDomain getEditingDomain(ResourceSet resourceSet) {
		// Only resource sets that implement IEditingDomainProvider yield a domain; any other
		// resource set gives null.
		if (resourceSet instanceof IEditingDomainProvider) {
			return ((IEditingDomainProvider) resourceSet).getEditingDomain();
		}
		return null;
	}

	public static EditingDomain getEditingDomain(Resource resource) {
		if (resource == null)
			return null;
		ResourceSet resourceSet = resource.getResourceSet();
		return resourceSet == null ? null : getEditingDomain(resourceSet);
	}

	public static Collection<EditingDomain> getEditingDomains(
			Collection<ResourceSet> resourceSets) {
		Set<EditingDomain> editingDomains = new HashSet<EditingDomain>();
		for (ResourceSet resourceSet : resourceSets) {
			EditingDomain editingDomain = getEditingDomain(resourceSet);
			if (editingDomain != null) {
				editingDomains.add(editingDomain);
			}
		}
		return editingDomains;
	}

	public static Collection<ResourceSet> getResourceSets(
			Collection<EditingDomain> editingDomains) {
		Set<ResourceSet> resourceSets = new HashSet<ResourceSet>();
		for (EditingDomain editingDomain : editingDomains) {
			ResourceSet resourceSet = editingDomain.getResourceSet();
			if (resourceSet != null) {
				resourceSets.add(resourceSet);
			}
		}
		return resourceSets;
	}

	public static boolean isTransactional(Object eObject) {
		return TransactionUtil.getEditingDomain(eObject) != null;
	}

	public static boolean isTransactional(EditingDomain editingDomain) {
		return editingDomain instanceof TransactionalEditingDomain;
	}

	public static void setValueOfFeature(EObject element,
			EStructuralFeature feature, Object value, boolean allowUndo)
			throws MediniException {
		// This delegates to add, so for many-valued features the value is appended, not
		// substituted.
		addValueOfFeature(element, feature, value, allowUndo);
	}

	public static void setValueOfFeature(EObject element,
			EStructuralFeature feature, Object value) throws MediniException {
		setValueOfFeature(element, feature, value, true);
	}

	public static void addValueOfFeature(EObject element,
			EStructuralFeature feature, Object value) throws MediniException {
		addValueOfFeature(element, feature, value, true);
	}

	@SuppressWarnings("unchecked")
	public static void addValueOfFeature(final EObject element,
			final EStructuralFeature feature, final Object value,
			boolean allowUndo) throws MediniException {
		// For a reference, only the first element of a collection value is checked for being an
		// EObject. An empty collection passes.
		if (value instanceof Collection<?>) {
			if (!((Collection<?>) value).isEmpty()) {
				if (feature instanceof EReference
						&& !(((Collection<?>) value).iterator().next() instanceof EObject)) {
					throw MediniExceptionUtil.getMediniException(
							"Feature " + feature.getName()
									+ " cannot be assigned value "
									+ ((Collection<?>) value).iterator().next(),
							"de.jalveno.medini.util.emf.plugin");
				}
			}
		} else {
			// A null value passes, so a single-valued reference can be cleared through this
			// method.
			if (value != null && feature instanceof EReference
					&& !(value instanceof EObject)) {
				throw MediniExceptionUtil.getMediniException(
						"Feature " + feature.getName()
								+ " cannot be assigned value " + value,
						"de.jalveno.medini.util.emf.plugin");
			}
		}
		Object oldValue = element.eGet(feature);
		// Many-valued features never return early. The value is appended, so setValueOfFeature on
		// a list adds rather than replaces.
		if (feature.isMany()) {
			// nothing to do here
		} else {
			// if feature is single valued
			if (oldValue == value)
				return;
			// Primitive and enum values are compared with equals, EObjects only by identity.
			// Setting an equal value therefore creates no command.
			if (!(oldValue instanceof EObject)) { // enums and primitive values
				// override equal
				if (oldValue != null && oldValue.equals(value)) {
					return;
				}
			}
		}
		// For a many-valued feature eGet returns a list, so this containment check fires only for
		// a single-valued containment that already holds an object. Overwriting it would leave the
		// old child without a container.
		if (oldValue instanceof EObject) { // if feature is a reference
			if (feature instanceof EReference
					&& ((EReference) feature).isContainment())
				throw MediniExceptionUtil
						.getMediniException(
								"Contained element is not allowed to be removed from its "
										+ "container without assigning it a new container / resource",
								new RequireContainmentException(),
								"de.jalveno.medini.util.emf.plugin");
		} else {
			// Non-EObject old values are dropped so they take no part in the domain lookup.
			oldValue = null;
		}
		// The replaced object is included so that its domain also takes part in the change.
		executeUsingMultipleEditingDomains(
				getAffectedDomains(element, value, oldValue),
				getSetValueOfFeatureRunnable(element, feature, value),
				allowUndo);
	}

	@SuppressWarnings("unchecked")
	public static Runnable getSetValueOfFeatureRunnable(final EObject element,
			final EStructuralFeature feature, final Object value) {
		return new Runnable() {
			public void run() {
				if (feature.isMany()) {
					if (value instanceof Collection) {
						((Collection) element.eGet(feature))
								.addAll((Collection) value);
					} else {
						((Collection) element.eGet(feature)).add(value);
					}
				} else {
					// if feature is single valued
					element.eSet(feature, value);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static void addValueOfFeature(final EObject element,
			final EStructuralFeature feature, final Object value,
			final int position) throws MediniException {
		if (!feature.isMany()) {
			throw MediniExceptionUtil
					.getMediniException(
							"Add element with position is only allowed for multi valued features",
							new RequireContainmentException(),
							"de.jalveno.medini.util.emf.plugin");
		} else {
			EList elements = (EList) element.eGet(feature);
			// A unique list that already holds the value at this position needs no change.
			if (feature.isUnique() && position == elements.indexOf(value)) {
				return;
			}
		}
		// This change is always undoable.
		executeUsingMultipleEditingDomains(getAffectedDomains(element, value),
				new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						if (value instanceof Collection) {
							((EList) element.eGet(feature)).addAll(position,
									(Collection) value);
						} else {
							((EList) element.eGet(feature)).add(position, value);
						}
					}
				}, true);
	}

	@SuppressWarnings("unchecked")
	public static void setValueOfFeatureAtIndex(final EObject element,
			final EStructuralFeature feature, final Object value,
			final int index) throws MediniException {
		executeUsingMultipleEditingDomains(getAffectedDomains(element, value),
				new Runnable() {
					public void run() {
						if (feature.isMany()) {
							// A collection value is inserted at the index and shifts later
							// elements. A single value replaces the element at that index. The
							// index range is left to the list.
							if (value instanceof Collection) {
								((List) element.eGet(feature)).addAll(index,
										(Collection) value);
							} else {
								((List) element.eGet(feature)).set(index, value);
							}
						} else {
							// if feature is single valued
							element.eSet(feature, value);
						}
					}
				}, true);
	}

	/**
	 * @deprecated Please use
	 *             {@link #addValueOfFeature(EObject, EStructuralFeature, Object, int)}
	 *             instead
	 */
	@Deprecated
	public static void addValueOfFeatureAtIndex(EObject element,
			EStructuralFeature feature, Object value, int index)
			throws MediniException {
		addValueOfFeature(element, feature, value, index);
	}

	@SuppressWarnings("unchecked")
	public static void moveValueOfFeature(final EObject element,
			final EStructuralFeature feature, final Object value,
			final int position) throws MediniException {
		if (!feature.isMany()) {
			throw MediniExceptionUtil
					.getMediniException(
							"Add element with position is only allowed for multi valued features",
							new RequireContainmentException(),
							"de.jalveno.medini.util.emf.plugin");
		} else {
			EList elements = (EList) element.eGet(feature);
			// The target position must be below the list size.
			if (position >= elements.size()) {
				throw MediniExceptionUtil.getMediniException(
						"Index out of bounds", new RequireContainmentException(),
						"de.jalveno.medini.util.emf.plugin");
			} else {
				if (position == elements.indexOf(value)) {
					return;
				}
			}
		}
		executeUsingMultipleEditingDomains(getAffectedDomains(element, value),
				new Runnable() {
					public void run() {
						((EList) element.eGet(feature)).move(position, value);
					}
				}, true);
	}

	@SuppressWarnings("unchecked")
	public static void moveValueOfFeature(final EObject element,
			final EStructuralFeature feature, final int fromPosition,
			final int toPosition) throws MediniException {
		if (!feature.isMany()) {
			throw MediniExceptionUtil
					.getMediniException(
							"Add element with position is only allowed for multi valued features",
							new RequireContainmentException(),
							"de.jalveno.medini.util.emf.plugin");
		}
		// The list is fetched once and the runnable moves within that same live list. EList.move
		// takes the new position first, then the old one.
		final EList elements = (EList) element.eGet(feature);
		// Only toPosition is checked against the list size. Equal positions mean no change.
		if (toPosition >= elements.size()) {
			throw MediniExceptionUtil.getMediniException(
					"Index out of bounds", new RequireContainmentException(),
					"de.jalveno.medini.util.emf.plugin");
		} else {
			if (toPosition == fromPosition) {
				return;
			}
		}
		executeUsingMultipleEditingDomains(getAffectedDomains(element),
				new Runnable() {
					public void run() {
						elements.move(toPosition, fromPosition);
					}
				}, true);
	}

	@SuppressWarnings("unchecked")
	public static void removeValueOfFeature(final EObject element,
			final EStructuralFeature feature, final Object value,
			boolean allowUndoRedo) throws MediniException {
		// A many-valued feature proceeds even when empty, and the removal then does nothing. An
		// unset single-valued feature returns without a command.
		if (feature.isMany()) {
			// Allow removal from empty list
		} else {
			if (!element.eIsSet(feature)) {
				return;
			}
		}
		// Containment features are refused in every case. Contained objects are removed with
		// deleteValueOfFeature or deleteValuesOfFeature.
		if (feature instanceof EReference
				&& ((EReference) feature).isContainment()) {
			throw MediniExceptionUtil
					.getMediniException(
							"Contained element is not allowed to be removed from its "
									+ "container without assigning it a new container / resource",
							new RequireContainmentException(),
							"de.jalveno.medini.util.emf.plugin");
		}
		executeUsingMultipleEditingDomains(getAffectedDomains(element, value),
				new Runnable() {
					public void run() {
						if (feature.isMany()) {
							if (value instanceof Collection) {
								((Collection) element.eGet(feature))
										.removeAll((Collection) value);
							} else {
								((Collection) element.eGet(feature))
										.remove(value);
							}
						} else {
							// if feature is single valued
							element.eUnset(feature);
						}
					}
				}, allowUndoRedo);
	}

	/**
	 * Delete the object and remove it from the specified feature.
	 *
	 * @param element
	 * @param feature
	 * @param value
	 * @param allowUndoRedo
	 * @throws MediniException
	 */
	@SuppressWarnings("unchecked")
	public static void deleteValueOfFeature(final EObject element, final EStructuralFeature feature,
			final EObject value, boolean allowUndoRedo) throws MediniException {
		// An unset single-valued feature makes no command.
		if (feature.isMany() || element.eIsSet(feature)) {
			executeUsingMultipleEditingDomains(getAffectedDomains(element, value),
					new Runnable() {
						public void run() {
							// The object is deleted first, with no extra resource sets to search,
							// and only then taken out of the feature. When EcoreUtil.delete
							// removes a contained value, the value is already gone from the list
							// and the remove does nothing.
							MediniModelModificationUtil.getDeleteRunnable(value, new ArrayList<ResourceSet>()).run();
							if (feature.isMany()) {
								((Collection) element.eGet(feature)).remove(value);
							} else {
								element.eUnset(feature);
							}
						}
					}, allowUndoRedo);
		}
	}

	/**
	 * Remove the objects from the specified feature and delete each element
	 * contained by the feature. This code executes inside one transaction.
	 *
	 * @param element
	 * @param feature
	 * @param values
	 * @throws MediniException
	 */
	public static void deleteValuesOfFeature(final EObject element,
			final EStructuralFeature feature, final List<EObject> values)
			throws MediniException {
		deleteValuesOfFeature(element, feature, values, true);
	}

	@SuppressWarnings("unchecked")
	public static void deleteValuesOfFeature(final EObject element,
			final EStructuralFeature feature, final List<EObject> values,
			boolean allowUndoRedo) throws MediniException {
		// An empty many-valued feature counts as unset. In that case nothing happens, just as with
		// an empty values list.
		if (element.eIsSet(feature) && !values.isEmpty()) {
			executeUsingMultipleEditingDomains(getAffectedDomains(element, values),
					new Runnable() {
						public void run() {
							for (EObject eObject : values) {
								MediniModelModificationUtil.getDeleteRunnable(
										eObject, new ArrayList<ResourceSet>()).run();
							}
							if (feature.isMany()) {
								((Collection) element.eGet(feature))
										.removeAll(values);
							} else {
								element.eUnset(feature);
							}
						}
					}, allowUndoRedo);
		}
	}

	public static void removeValueOfFeature(EObject element,
			EStructuralFeature feature, Object value) throws MediniException {
		removeValueOfFeature(element, feature, value, true);
	}

	public static void deleteValueOfFeature(EObject element,
			EStructuralFeature feature, EObject value) throws MediniException {
		deleteValueOfFeature(element, feature, value, true);
	}

	@SuppressWarnings("unchecked")
	public static void removeValueOfFeatureAtIndex(final EObject element,
			final EStructuralFeature feature, final int index)
			throws MediniException {
		executeUsingMultipleEditingDomains(getAffectedDomains(element),
				new Runnable() {
					public void run() {
						if (feature.isMany()) {
							((List) element.eGet(feature)).remove(index);
						} else {
							// if feature is single valued
							element.eUnset(feature);
						}
					}
				}, true);
	}

	public static void clearValueOfFeature(EObject element,
			EStructuralFeature feature) throws MediniException {
		clearValueOfFeature(element, feature, true);
	}

	/**
	 * Remove the objects from the specified feature and delete each element
	 * contained by the feature. NOTE: All operations that performed by this
	 * methods will be executed inside the same Transaction
	 * 
	 * @param element
	 *            The parent of all elements that should be removed
	 * @param feature
	 */
	public static void deleteValuesOfFeature(final EObject element,
			final EStructuralFeature feature) throws MediniException {
		deleteValuesOfFeature(element, feature, true);
	}

	/**
	 * Clear the value of a given feature. If the feature is a containment,
	 * a warning is printed since its values should be deleted instead.
	 * <p>
	 * <b>Please use deleteValuesOfFeature() to delete containment values!</b>
	 * 
	 * @param element
	 * @param feature
	 * @param undoable
	 * @throws MediniException
	 */
	public static void clearValueOfFeature(final EObject element,
			final EStructuralFeature feature, boolean undoable)
			throws MediniException {
		// An unset feature makes no command.
		if (!element.eIsSet(feature))
			return;

		if (feature instanceof EReference) {
			EReference ref = ((EReference) feature);
			if (ref.isContainment()) {
				final String message = "Contained elements (by \""
						+ ref.getName()
						+ "\") are not allowed to be removed from its container "
						+ "without assigning it a new container / resource. "
						+ "Maybe deleteValuesOfFeature() should be used instead.";
				// A containment feature only gets a warning on stderr; its values are unset
				// anyway.
				System.err.println(message);
			}
		}
		executeUsingMultipleEditingDomains(getAffectedDomains(element),
				new Runnable() {
					public void run() {
						element.eUnset(feature);
					}
				}, undoable);
	}

	/**
	 * Clear the value of the given feature. Delete the containment values
	 * first!
	 *
	 * @param element
	 * @param feature
	 * @param undoable
	 * @throws MediniException
	 */
	public static void deleteValuesOfFeature(final EObject element,
			final EStructuralFeature feature, boolean undoable)
			throws MediniException {
		if (!element.eIsSet(feature))
			return;

		// The values are copied first because deleting a contained object removes it from this
		// very list. Deleting while looping over the live EList would disturb the loop.
		List<EObject> referencedEObjects = new ArrayList<EObject>();
		Object value = element.eGet(feature);
		if (value instanceof EList<?>) {
			EList<?> eList = (EList<?>) value;
			for (Object object : eList) {
				if (object instanceof EObject) {
					referencedEObjects.add((EObject) object);
				}
			}

		} else if (value instanceof EObject) {
			referencedEObjects.add((EObject) value);
		}
		executeUsingMultipleEditingDomains(getAffectedDomains(element,
				referencedEObjects), new Runnable() {
			public void run() {
				for (EObject eObject : referencedEObjects) {
					MediniModelModificationUtil.getDeleteRunnable(eObject,
							new ArrayList<ResourceSet>()).run();
				}
				// This unsets whatever remains, such as non-EObject values.
				element.eUnset(feature);
			}
		}, undoable);
	}

	/**
	 * Returns the next undoable command that can be undone on the given resource. This command can be used for to undo
	 * commands up to this command, see undoCommandsUntil.
	 *
	 * @param resource
	 *            The resource for which the next undoable command should be returned.
	 * @return The next undoable command that can be undone on the given resource or null.
	 */
	public static Command getUndoableCommand(Resource resource) {
		// Null when the resource has no editing domain. Otherwise this is the top of the undo
		// stack, which may itself be null.
		EditingDomain editingDomain = MediniModelModificationUtil.getEditingDomain(resource);
		return editingDomain == null
			? null
			: editingDomain.getCommandStack().getUndoCommand();
	}

	/**
	 * Undoes all commands in the command stack for the given resource until the given command.
	 *
	 * @param resource
	 *            The resource for which commands should be undone.
	 * @param lastUndoableCommand
	 *            The last command that should be undone.
	 * @throws MediniException
	 *             If something went wrong in undoing.
	 * @return <code>true</code> if at least one command was undone, or <code>false</code> if not.
	 */
	public static boolean undoCommandsUntil(Resource resource, Command lastUndoableCommand) throws MediniException {
		EditingDomain editingDomain = MediniModelModificationUtil.getEditingDomain(resource);
		if (editingDomain == null)
			return false;
		boolean result = false;
		CommandStack commandStack = editingDomain.getCommandStack();

		// The loop stops as soon as the given command is on top of the undo stack, so that command
		// itself stays done. Pass what getUndoableCommand returned before the changes to roll back
		// to that point. Passing null undoes everything.
		while (commandStack.getUndoCommand() != lastUndoableCommand) {
			Command commandToBeUndone = commandStack.getUndoCommand();
			commandStack.undo();
			// If undo left the same command on top, nothing was undone, and throwing here ends
			// what would be an endless loop. This also happens when the given command is not on
			// the stack: once the stack is empty, the top stays null.
			if (commandToBeUndone == commandStack.getUndoCommand()) {
				throw MediniExceptionUtil.getMediniException("Command cannot be undone:" + commandToBeUndone, "de.jalveno.medini.util.emf.plugin");
			}
			result = true;
		}
		return result;
	}

	/**
	 * Perform deletion of the specified object.
	 *
	 * @param eObject
	 * @throws MediniException
	 */
	public static void delete(EObject eObject) throws MediniException {
		MediniModelModificationUtil.deleteUsingMultipleEditingDomains(eObject);
	}

	/**
	 * Perform deletion of the specified object, optionally undoable.
	 *
	 * @param eObject
	 * @param allowUndoRedo
	 * @throws MediniException
	 */
	public static void delete(EObject eObject, boolean allowUndoRedo) throws MediniException {
		MediniModelModificationUtil.deleteUsingMultipleEditingDomains(eObject, allowUndoRedo);
	}

	/**
	 * Runs the runnable exactly once. The first TransactionalEditingDomain in iteration order
	 * executes it through MediniGlobalRecordingCommand, and the other domains are handed along. If
	 * there is no transactional domain, a ChangeCommand over the resource sets of all domains runs
	 * it instead. Every failure surfaces as a MediniException.
	 */
	public static Command executeUsingMultipleEditingDomains(
			Collection<EditingDomain> domains, final Runnable runnable,
			final boolean allowUndoRedo, String label) throws MediniException {
		try {
			for (EditingDomain editingDomain : domains) {
				// Non-transactional domains are skipped here. The loop returns after the first
				// transactional one, so a later transactional domain never drives execution.
				if (!(editingDomain instanceof TransactionalEditingDomain)) {
					continue;
				}
				// The set handed over holds only the remaining domains, not the one that executes.
				Collection<EditingDomain> affectedDomains = new HashSet<EditingDomain>(
						domains);
				affectedDomains.remove(editingDomain);
				// execute using a recording command
				Object oldHistoryState = null;
				// This check runs only when the flag is set and the change must not be undoable.
				// The length of the global undo history is sampled before and after, and any
				// growth means an entry was created anyway.
				if (MediniModelModificationUtil.CHECK_HISTORY_STAGNANCY && !allowUndoRedo) {
					oldHistoryState = getOperationHistoryState();
				}

				Command result = MediniGlobalRecordingCommand.execute(
						(TransactionalEditingDomain) editingDomain,
						affectedDomains, runnable, allowUndoRedo, label);

				if (MediniModelModificationUtil.CHECK_HISTORY_STAGNANCY && !allowUndoRedo) {
					Object newHistoryState = getOperationHistoryState();
					if (!newHistoryState.equals(oldHistoryState)) {
						// This RuntimeException is caught below and rethrown wrapped in a
						// MediniException.
						throw new RuntimeException("History grew! Old history state="
								+ oldHistoryState + " - new history state=" + newHistoryState);
					}
				}
				return result;
			}
			// no TransactionalEditingDomain found

			// Not yet executed in any editing domain:
			// => Resources are not in EditingDomain - basic command is sufficient
			final Collection<ResourceSet> resourceSets = getResourceSets(domains);
			Command command = new ChangeCommand(
					new ArrayList<Notifier>(resourceSets)) {
				@Override
				protected void doExecute() {
					runnable.run();
				}

				@Override
				public boolean canUndo() {
					// A non-undoable command reports canUndo false, so no stack tries to undo it.
					if (!allowUndoRedo) {
						return false;
					}
					return super.canUndo();
				}
			};

			if (allowUndoRedo) {
				// Execute on the command history:
				for (EditingDomain editingDomain : domains) {
					editingDomain.getCommandStack().execute(command);
					// A stack that refuses or fails the command does not make it the most recent
					// one, so this confirms the command really ran.
					if (editingDomain.getCommandStack()
							.getMostRecentCommand() != command) {
						throw MediniExceptionUtil.getMediniException(
								"Command was not executed: " + command,
								"de.jalveno.medini.util.emf.plugin");
					}
					return command;
				}
			}
			// This is reached when undo is not allowed or there is no domain. The command then
			// runs outside every command stack.
			command.execute();

			return command;
		} catch (Exception e) {
			// MediniExceptions pass through unchanged. Anything else is wrapped, including the
			// history check above.
			if (e instanceof MediniException) {
				throw (MediniException) e;
			}
			throw MediniExceptionUtil.getMediniException(
					"Error while executing runnable", e,
					"de.jalveno.medini.util.emf.plugin");
		}
	}
	
	public static Command executeUsingMultipleEditingDomains(
			Collection<EditingDomain> domains, final Runnable runnable,
			final boolean allowUndoRedo) throws MediniException {
		return executeUsingMultipleEditingDomains(domains, runnable, allowUndoRedo, null);
	}
	/**
	 * Deletes an {@link EObject} using the
	 * {@link org.eclipse.emf.common.command.CommandStack CommandStack}
	 * 
	 * @param eObject
	 *            to be deleted
	 * @throws MediniException
	 *             in case the deletion was not possible
	 */
	public static void deleteUsingMultipleEditingDomains(EObject eObject)
			throws MediniException {
		deleteUsingMultipleEditingDomains(eObject, new ArrayList<ResourceSet>(), true);
	}

	/**
	 * Deletes an {@link EObject} using the
	 * {@link org.eclipse.emf.common.command.CommandStack CommandStack}
	 * 
	 * @param eObject
	 *            to be deleted
	 * @throws MediniException
	 *             in case the deletion was not possible
	 */
	public static void deleteUsingMultipleEditingDomains(EObject eObject, boolean allowUndoRedo)
			throws MediniException {
		deleteUsingMultipleEditingDomains(eObject, new ArrayList<ResourceSet>(), allowUndoRedo);
	}

	/**
	 * Deletes an {@link EObject} and removes references to it from the given
	 * {@link ResourceSet}s using the
	 * {@link org.eclipse.emf.common.command.CommandStack CommandStack}
	 * 
	 * @param eObject
	 *            to be deleted
	 * @param referencedBy
	 *            (optional) list of {@link ResourceSet}s that contain
	 *            references to {@code eObject}
	 * @throws MediniException
	 *             in case the deletion was not possible
	 */
	public static void deleteUsingMultipleEditingDomains(final EObject eObject,
			final Collection<ResourceSet> referencedBy)
			throws MediniException {
		deleteUsingMultipleEditingDomains(eObject, referencedBy, true);
	}

	public static void deleteUsingMultipleEditingDomains(final EObject eObject,
			final Collection<ResourceSet> referencedBy, boolean allowUndoRedo)
			throws MediniException {
		// The domains of the object and of every resource set in referencedBy all take part.
		// References from other sets are therefore removed in the same command.
		Collection<EditingDomain> affectedDomains = MediniModelModificationUtil
				.getAffectedDomains(eObject);
		affectedDomains.addAll(MediniModelModificationUtil
				.getAffectedDomains(referencedBy));
		executeUsingMultipleEditingDomains(affectedDomains, getDeleteRunnable(
				eObject, referencedBy), allowUndoRedo,
				EMFEditPlugin.INSTANCE.getString("_UI_DeleteCommand_label"));
	}

	public static Runnable getDeleteRunnable(final EObject eObject,
			final Collection<ResourceSet> referencedBy) {
		return new Runnable() {
			public void run() {
				Collection<EStructuralFeature.Setting> usages = new ArrayList<EStructuralFeature.Setting>();
				// find all inverse references from the eObject
				for (ResourceSet resourceSet : referencedBy) {
					// check that it is a different ResourceSet since we already
					// removed all edges in our own set
					if (resourceSet != eObject.eResource().getResourceSet()) {
						// All usages are collected before any is removed, so removing does not
						// change the search.
						usages
								.addAll(EcoreUtil.UsageCrossReferencer.find(eObject,
										resourceSet));
					}
				}

				// manually remove all references from other ResourceSets
				for (EStructuralFeature.Setting usage : usages) {
					// Settings of non-changeable features are left as they are.
					if (usage.getEStructuralFeature().isChangeable()) {
						EcoreUtil.remove(usage, eObject);
					}
				}

				// MediniObjects use their own delete instead of EcoreUtil.delete.
				if (eObject instanceof MediniObject) {
					((MediniObject) eObject).mediniDelete();
				} else {
					EcoreUtil.delete(eObject);
				}
			}
		};
	}

	/**
	 * Performs the same functionality as EObject.eSet and runs using multiple
	 * domains.
	 *
	 * @param element
	 *            element whose structural feature should be set
	 * @param reference
	 *            the reference that has to be set
	 * @param value
	 *            the reference value
	 * @throws MediniException
	 *             in case the operation is not possible
	 * @deprecated use
	 *             {@link #addValueOfFeature(EObject, EStructuralFeature, Object)}
	 *             instead!
	 */
	@Deprecated
	public static void setReferenceUsingMultipleEditingDomains(EObject element,
			EReference reference, EObject value) throws MediniException {
		addValueOfFeature(element, reference, value);
	}

	/**
	 * Performs the same functionality as EObject.eUnset and runs using multiple
	 * domains.
	 *
	 * @param element
	 *            element whose structural feature should be set
	 * @param reference
	 *            the reference that has to be removed
	 * @param value
	 *            the reference value
	 * @throws MediniException
	 *             in case the operation is not possible
	 * 
	 * @deprecated use
	 *             {@link #removeValueOfFeature(EObject, EStructuralFeature, Object)}
	 *             instead!
	 */
	@Deprecated
	public static void removeReferenceUsingMultipleEditingDomains(
			EObject element, EReference reference, EObject value)
			throws MediniException {
		removeValueOfFeature(element, reference, value);
	}

	/**
	 * The LinkedHashSet drops duplicates but keeps first-seen order. That order matters because
	 * the executor picks the first transactional domain and the first domain's command stack.
	 * Nested collections are flattened. Nulls, objects of other types and objects outside any
	 * resource set add nothing.
	 */
	public static Collection<EditingDomain> getAffectedDomains(Object... objects) {
		Collection<EditingDomain> result = new LinkedHashSet<EditingDomain>();
		for (Object element : objects) {
			if (element instanceof EObject) {
				EObject eObject = (EObject) element;
				EditingDomain editingDomain = getEditingDomain(eObject);
				if (editingDomain != null) {
					result.add(editingDomain);
				}
			}
			if (element instanceof Resource) {
				Resource resource = (Resource) element;
				EditingDomain editingDomain = getEditingDomain(resource);
				if (editingDomain != null) {
					result.add(editingDomain);
				}
			}
			if (element instanceof ResourceSet) {
				ResourceSet resourceSet = (ResourceSet) element;
				EditingDomain editingDomain = getEditingDomain(resourceSet);
				if (editingDomain != null) {
					result.add(editingDomain);
				}
			}
			if (element instanceof Collection) {
				Collection<?> collection = (Collection<?>) element;
				// The static type Collection<?> selects the Collection overload, which turns the
				// collection back into an array for this method.
				result.addAll(getAffectedDomains(collection));
			}
		}
		return result;
	}

	/**
	 * @see #getAffectedDomains(Object...)
	 * @param objects
	 * @return
	 */
	public static Collection<EditingDomain> getAffectedDomains(
			Collection<?> objects) {
		return getAffectedDomains(objects.toArray());
	}

	/**
	 * Returns the first transactional affected domain, otherwise the first
	 * affected domain, or null if there is none.
	 * 
	 * @param objects
	 * @return
	 */
	public static EditingDomain getCommandStackRelevantDomain(Object... objects) {
		// Get any editing domain: The first transactional
		// editing domain is preferred as the command
		// stack
		Collection<EditingDomain> domains = getAffectedDomains(objects);
		// A transactional domain is preferred. Otherwise the first domain in first-seen order is
		// returned.
		for (EditingDomain editingDomain : domains) {
			if (editingDomain instanceof TransactionalEditingDomain) {
				return editingDomain;
			}
		}
		for (EditingDomain editingDomain : domains) {
			return editingDomain;
		}
		return null;
	}

	public static void addEObjectToResource(final Resource resource,
			final EObject eObject, boolean allowUndoRedo)
			throws MediniException {
		executeUsingMultipleEditingDomains(
				getAffectedDomains(resource, eObject), new Runnable() {
					public void run() {
						resource.getContents().add(eObject);
					};
				}, allowUndoRedo);
	}

	public static void addEObjectsToResource(final Resource resource,
			final Collection<? extends EObject> eObjects, boolean allowUndoRedo)
			throws MediniException {
		executeUsingMultipleEditingDomains(getAffectedDomains(resource,
				eObjects), new Runnable() {
			public void run() {
				resource.getContents().addAll(eObjects);
			};
		}, allowUndoRedo);
	}

	/**
	 * Returns the entry count of the global undo context. Only the equality of two samples is
	 * used.
	 */
	public static Object getOperationHistoryState() {
		return OperationHistoryFactory.getOperationHistory().getUndoHistory(
				IOperationHistory.GLOBAL_UNDO_CONTEXT).length;
	}

	/**
	 * Copies all objects including their contents. ALL {Medini}Identifiers
	 * within the copied objects are newly generated.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> copyAllWithNewMediniIDs(Collection<? extends T> eObjects) {
		Collection<T> result = (Collection<T>) EcoreUtil.copyAll(eObjects);

		// The tree iterator covers the copied roots and everything they contain, so nested objects
		// get fresh identifiers as well.
		TreeIterator<EObject> iter = EcoreUtil.getAllContents(result);
		for (EObject eObject : iterateOnce(iter)) {
			if (eObject instanceof MediniObject) {
				((MediniObject) eObject).setMediniIdentifier(EcoreUtil.generateUUID());
			}
		}

		return result;
	}

	/**
	 * The returned Iterable hands out the same iterator every time, so it can be looped over only
	 * once.
	 */
	public static Iterable<EObject> iterateOnce(final Iterator<EObject> iterator) {
		return new Iterable<EObject>() {
			public Iterator<EObject> iterator() {
				return iterator;
			}
		};
	}

	/**
	 * The child must have a container. In a list the new child takes the old child's index; a
	 * single-valued feature is overwritten. This changes the model directly, without a command.
	 */
	public static void replaceChild(EObject child, EObject newChild) {
		EObject container = child.eContainer();
		EStructuralFeature feature = child.eContainingFeature();
		Object oldValue = container.eGet(feature);
		if (oldValue instanceof EList) {
			@SuppressWarnings("unchecked")
			EList<EObject> values = (EList<EObject>) oldValue;
			final int index = values.indexOf(child);
			values.set(index, newChild);
		} else {
			container.eSet(feature, newChild);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<EObject> getTargets(EObject source, EReference reference) {
		Object value = source.eGet(reference);
		// A many-valued reference returns the live list, so changes through it change the model. A
		// single target gives a fixed-size list, and null gives an empty immutable one.
		if (value instanceof List<?>) {
			return (List<EObject>) value;
		} else if (value != null) {
			return Arrays.asList((EObject) value);
		} else {
			return Collections.emptyList();
		}
	}
}
