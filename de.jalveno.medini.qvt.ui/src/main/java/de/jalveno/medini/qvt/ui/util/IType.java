/*
 * Gives access to a QVT processor and a raw list of ASTs.
 */
package de.jalveno.medini.qvt.ui.util;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;

import java.util.List;

public interface IType extends IMember {
    EMFQvtProcessorImpl getProcessor();

    List getASTs();
}
