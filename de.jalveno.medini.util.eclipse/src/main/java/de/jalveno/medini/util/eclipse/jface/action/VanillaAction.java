package de.jalveno.medini.util.eclipse.jface.action;

import org.eclipse.jface.action.Action;

/**
 * An instantiable {@link Action}, which does nothing more than having the same behavior as the super class.
 */
public class VanillaAction extends Action {
    /**
     * Creates a new {@link VanillaAction}, which is identical to its super class.
     */
    public VanillaAction() {
        // Action is abstract, so this subclass is what makes a plain, behaviour-free action
        // instantiable.
        super();
    }

    /**
     * Creates a new {@link VanillaAction}, which is identical to its super class.
     * @param text Superclass parameter.
     */
    public VanillaAction(final String text) {
        super(text);
    }
}
