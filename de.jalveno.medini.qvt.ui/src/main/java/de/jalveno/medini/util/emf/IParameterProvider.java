package de.jalveno.medini.util.emf;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Service interface that must be implemented in order to provide essential
 * information for the execution of an operation.
 * 
 */
public interface IParameterProvider
{

	/**
	 * Retuns the {@link EObject EObject} which is a member of the editing domain
	 * in which the command that uses this provider runs.
	 * 
	 * @return an {@link EObject EObject} which is a member of the editing domain
	 *         in which the command that uses this provider runs
	 */
	
	public EObject getEObjectWithDomain();
	
	
	/**
	 * Returns a {@link Map Map} containing the parameters which are essential
	 * to the command that uses this provider.
	 * <p>
	 * The {@link Map Map}'s keys are the parameter-ids and their values
	 * represent the parameter-values that can be obtained by using the
	 * parameter-id.
	 * 
	 * @return a {@link Map Map} containing the parameters which are essential to
	 *         the command that uses this provider
	 */
	public Map<String,Object> getParameters();
}
