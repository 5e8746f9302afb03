/*
 * Empty marker interface, extended by IType.
 */
package de.jalveno.medini.qvt.ui.util;

public interface IMember {

}
