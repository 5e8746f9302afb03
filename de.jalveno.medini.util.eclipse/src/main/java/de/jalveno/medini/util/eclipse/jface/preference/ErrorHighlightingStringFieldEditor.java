package de.jalveno.medini.util.eclipse.jface.preference;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link FieldEditor} which provides feedback about the edited or entered value. Default is a color change for invalid values.
 * Clients may overwrite the method {@link #reValidate()} to implement case specific value validation. A flag can be set in order to prevent
 * periodical check of the value.
 */
public class ErrorHighlightingStringFieldEditor extends StringFieldEditor {

	private static final String ERROR_HIGHLIGHTING_COLOR = "ERROR_HIGHLIGHTING_COLOR"; //$NON-NLS-1$

	private static final String VALID_COLOR = "VALID_COLOR"; //$NON-NLS-1$

	/**
	 * Starts true so the very first check always calls reValidate().
	 */
	private boolean reValidate = true;

	private boolean onlyReValidateIfNecessary = false;

	/**
	 * @param name
	 * @param labelText
	 * @param width
	 * @param strategy
	 * @param parent
	 */
	public ErrorHighlightingStringFieldEditor(final String name, final String labelText, final int width, final int strategy,
			final Composite parent) {
		super(name, labelText, width, strategy, parent);
		// Every constructor puts the same two colors into the shared JFace registry under fixed
		// keys, so all instances use identical error and valid backgrounds.
		JFaceResources.getColorRegistry().put(ERROR_HIGHLIGHTING_COLOR, new RGB(255, 165, 165));//#FFA5A5
		JFaceResources.getColorRegistry().put(VALID_COLOR, new RGB(255, 255, 255));//#FFFFFF
	}

	/**
	 * @param name
	 * @param labelText
	 * @param width
	 * @param parent
	 */
	public ErrorHighlightingStringFieldEditor(final String name, final String labelText, final int width, final Composite parent) {
		super(name, labelText, width, parent);
		JFaceResources.getColorRegistry().put(ERROR_HIGHLIGHTING_COLOR, new RGB(255, 165, 165));//#FFA5A5
		JFaceResources.getColorRegistry().put(VALID_COLOR, new RGB(255, 255, 255));//#FFFFFF
	}

	/**
	 * @param name
	 * @param labelText
	 * @param parent
	 */
	public ErrorHighlightingStringFieldEditor(final String name, final String labelText, final Composite parent) {
		super(name, labelText, parent);
		JFaceResources.getColorRegistry().put(ERROR_HIGHLIGHTING_COLOR, new RGB(255, 165, 165));//#FFA5A5
		JFaceResources.getColorRegistry().put(VALID_COLOR, new RGB(255, 255, 255));//#FFFFFF
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.preference.StringFieldEditor#checkState()
	 */
	@Override
	protected boolean checkState() {
		// The background follows super.checkState(), which includes doCheckState() and therefore
		// reValidate().
		final boolean isValid = super.checkState();
		if (isValid) {
			getTextControl().setBackground(JFaceResources.getColorRegistry().get(VALID_COLOR));
		} else {
			getTextControl().setBackground(JFaceResources.getColorRegistry().get(ERROR_HIGHLIGHTING_COLOR));
		}
		return isValid;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @see org.eclipse.jface.preference.StringFieldEditor#doCheckState()
	 */
	@Override
	protected final boolean doCheckState() {
		// If onlyReValidateIfNecessary is false, every check calls reValidate(). If true, only the
		// first check after a value change does; other checks return isValid(), the result stored
		// by the last check.
		if (!isOnlyReValidateIfNecessary() || reValidate) {
			reValidate = false;
			return reValidate();
		}
		return isValid();
	}

	/**
	 * Revalidating of current text.
	 */
	protected boolean reValidate() {
		// Accepts any text; subclasses override this for their own validation.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see StringFieldEditor#valueChanged()
	 */
	@Override
	protected void valueChanged() {
		// The flag is set before super.valueChanged(), because that call refreshes the valid state
		// and so runs doCheckState(), which must see the change.
		reValidate = true;
		super.valueChanged();
	}

	/**
	 * @return true if a revalidation only takes place after the value was changed.
	 */
	public boolean isOnlyReValidateIfNecessary() {
		return onlyReValidateIfNecessary;
	}

	/**
	 * Sets little or no revalidation of current value.
	 * 
	 * @param newValue Set true to only revalidate after the value was changed.
	 */
	public void setOnlyReValidateIfNecessary(final boolean newValue) {
		// Takes effect on the next check; a pending change still forces one revalidation.
		onlyReValidateIfNecessary = newValue;
	}
}
