package de.jalveno.medini.qvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of analysed QVT text: a list of nodes as input, the contained nodes as children.
 */
public class QVTContentProvider implements ITreeContentProvider {

	/**
	 * @return the given nodes and every node under them, parents before their children
	 */
	public static List<Object> getAllChildren(List<?> nodes) {
		List<Object> result = new ArrayList<Object>();
		for (Object node : nodes) {
			result.add(node);
			if (node instanceof EObject) {
				result.addAll(getAllChildren(((EObject) node).eContents()));
			}
		}
		return result;
	}

	public Object[] getElements(Object input) {
		return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
	}

	public Object[] getChildren(Object parent) {
		return parent instanceof EObject ? ((EObject) parent).eContents().toArray() : new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof EObject ? ((EObject) element).eContainer() : null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
