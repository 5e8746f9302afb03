package de.jalveno.medini.util.emf;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Interface for commands that need to return a list of object to reveal
 * in the UI (like after a copy&paste operation)
 */
public interface IPostExecuteElementProvider
{

  /**
   * Provides a list of objects to reveal in the UI
   * @return the list of objects to reveal in th UI
   */
  List<EObject> objectsToReveal();

}
