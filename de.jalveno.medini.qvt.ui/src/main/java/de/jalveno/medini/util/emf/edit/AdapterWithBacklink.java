package de.jalveno.medini.util.emf.edit;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * The AdapterWithBacklink holds all targets at which it was added via the
 * {@link #setTarget(org.eclipse.emf.common.notify.Notifier)} method. These
 * information can be used to invoke {@link #release()} which will remove the
 * adapter from its targets, thus eliminating a circular reference from the
 * EAdapter to the adapted Notifier.
 * <p>
 * This feature is useful if an adapter is not part of an adapter factory, but
 * rather uses the destroy mechanism of the {@link Adapter} or
 * {@link AdapterFactoryImpl}.
 * <p>
 * In order of not being forced to hold an own adapter factory, which might
 * hinder the garbage collector to collect, the
 * {@link AdapterWithBacklink} can be used.
 */
@Deprecated
public class AdapterWithBacklink extends AdapterImpl
{
  
  
  /**
   * The targets to which this adapter instance is added.
   */
  private Set<Notifier> myTargets = new HashSet<Notifier>();
  
  
  
  /**
   * Every target is recorded, not just the latest. AdapterImpl keeps only one target, so this set
   * is what release() walks.
   */
  @Override
  public void setTarget(Notifier target)
  {
    // EMF sets a null target when the adapter is removed from the last notifier.
    if (target != null)
    {
      myTargets.add(target);
    }
    super.setTarget(target);
  }
  
  
  
  @Override
  public void unsetTarget(Notifier target)
  {
    // Called when the adapter is removed from a notifier's eAdapters, which keeps the set in step.
    myTargets.remove(target);
    super.unsetTarget(target);
  }
  
  
  
  /**
   * Removes this adapter from all targets to which it was added. After invoking
   * this method, this adapter instance is no longer usable.
   */
  public void release()
  {
    // we have to create a copy of the set
    // otherwise we would get concurrent modification exceptions
    for (Notifier notifier : new HashSet<Notifier>(myTargets))
    {
      // the removal of the adapter instance from the notifiers'
      // adapter list, will call the unsetTarget method, thus
      // removing itself from the target list
      notifier.eAdapters().remove(this);
    }
  }
  
  
  
  /**
   * Adds the {@link Adapter} to the given target and assoziates it.
   * 
   * @param anAdaptedObject
   *          the target to adapt
   */
  public void register(Notifier anAdaptedObject)
  {
    // Adding to eAdapters normally calls setTarget, which already records the target. The HashSet
    // ignores the duplicate.
    anAdaptedObject.eAdapters().add(this);
    myTargets.add(anAdaptedObject);
  }
  
  
}
