/*
 * Supplies a viewer's elements from an array, a Collection or any other single object, caching the
 * resulting array until the input changes or the provider is disposed.
 */
package de.jalveno.medini.util.eclipse.dialogs;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ListContentProvider implements IStructuredContentProvider {

	private Object[] cachedElements;

	@Override
	public Object[] getElements(Object inputElement) {
		if (cachedElements != null) {
			return cachedElements;
		}

		// An array input is returned as it is; any other non-collection input, null included,
		// becomes a one-element array.
		if (inputElement instanceof Object[]) {
			cachedElements = (Object[]) inputElement;
			return cachedElements;
		}

		if (inputElement instanceof Collection<?>) {
			cachedElements = ((Collection<?>) inputElement).toArray();
			return cachedElements;
		}

		cachedElements = new Object[] { inputElement };

		return cachedElements;
	}

	@Override
	public void dispose() {
		cachedElements = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		cachedElements = null;
	}
}
