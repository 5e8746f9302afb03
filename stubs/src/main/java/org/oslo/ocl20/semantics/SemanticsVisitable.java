/*
 * Stand-in for the OCL library's analysed-node type (not served by any registry): a node of analysed
 * text with its position (1-based lines and columns; the end column is the one after the last character)
 * and the nodes it contains.
 */
package org.oslo.ocl20.semantics;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class SemanticsVisitable extends MinimalEObjectImpl.Container {

	private final EList<EObject> children = new BasicEList<EObject>();

	public int beginLine, beginColumn, endLine, endColumn;

	/** contains the child and returns it */
	public <T extends SemanticsVisitable> T add(T child) {
		if (child != null) {
			children.add(child);
			child.eBasicSetContainer((InternalEObject) this, -1, null);
		}
		return child;
	}

	@Override
	public EList<EObject> eContents() {
		return ECollections.unmodifiableEList(children);
	}
}
