package de.jalveno.medini.util.emf.edit;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

public class MediniEditUtil
{
  /**
   * Returns label which is the result of {@link ItemProviderAdapter#getText(Object)} and
   * removes the first occuranc of the type of <em>object</em> form it.
   * The type is determined by 
   * {@link #getTypeDisplayName(AdapterFactory, EObject)}. 
   * 
   * @param object the object to retrieve the label for.
   * @param adapterFactory the used adapter factory
   * @return string which is the result of {@link ItemProviderAdapter#getText(Object)} and
   * removes the first occuranc of the type of <em>object</em> form it.
   * Returns <code>null</code> if no item provider adapter is found for <code>object</code>.
   * @see ItemProviderAdapter#getText(Object)
   */
  public static String getTypeOmmitingLabel(EObject object, AdapterFactory adapterFactory) {
    // With no item provider for the object, this returns null instead of a label.
    ItemProviderAdapter itemProviderAdapter = (ItemProviderAdapter)adapterFactory.adapt(object, IItemLabelProvider.class);
    if(itemProviderAdapter == null){
      return null;
    }
    String defaultLabel = itemProviderAdapter.getText(object);
    defaultLabel=removeTypeFromLabel(defaultLabel, object, itemProviderAdapter);
    return defaultLabel;
  }
  
  /**
   * Returns label which is the result of {@link ItemProviderAdapter#getText(Object)} and
   * removes the first occuranc of the type of <em>object</em> form it.
   * The type is determined by 
   * {@link #getTypeDisplayName(AdapterFactory, EObject)}. 
   * 
   * @param object the object to retrieve the label for.
   * @param itemProviderAdapter the item provider adapter to use
   * @return string which is the result of {@link ItemProviderAdapter#getText(Object)} and
   * removes the first occuranc of the type of <em>object</em> form it.
   * @see ItemProviderAdapter#getText(Object)
   */
  public static String getTypeOmmitingLabel(EObject object, ItemProviderAdapter itemProviderAdapter) {
    // The adapter must be non-null; there is no null check here.
    String defaultLabel = itemProviderAdapter.getText(object);
    defaultLabel=removeTypeFromLabel(defaultLabel, object, itemProviderAdapter);
    return defaultLabel;
  }

  /**
   * Removes the type display name of the specified object, retrieved via the
   * adapter factory of itemProviderAdapter, from the initial label.
   * 
   * @param initialLabel label where the type should be removed
   * @param object object whose type is the type to remove
   * @param itemProviderAdapter item provider whose adapter factory is used
   * to determine the type display name
   * @return the label omitting the type
   */
  public static String removeTypeFromLabel(String initialLabel, EObject object,
      ItemProviderAdapter itemProviderAdapter)
  {
    String typeText="";
    // Any failure while looking up the type name, such as no item provider or a missing resource
    // key, returns the label unchanged.
    try {
      typeText = getTypeDisplayName(itemProviderAdapter.getAdapterFactory(), object);
    }
    catch (Exception e) {
      return initialLabel;
    }
    String defaultLabel = initialLabel ;
    // The type is stripped only when it is non-empty, is a prefix, and leaves text after it.
    if(defaultLabel.startsWith(typeText) && 
        defaultLabel.length() > typeText.length() && typeText.length()>0 )
    {
      // Drops the type plus the one character after it, whatever that character is, e.g. "Class
      // Foo" with type "Class" gives "Foo".
      return defaultLabel.substring(typeText.length()+1);
    }
    return defaultLabel;
  }

  /**
   * Returns the type display name of the object. Uses resource bundle
   * <quote>_UI_[ClassName]_type</quote> to retrieve the displayname.   
   * @param adapterFactory adapterfactory that provides the item provider
   * used to look up the display name.
   * @param object object to retrieve the display name for, must not be null
   * @return the type display name of the object.
   */
  public static String getTypeDisplayName(AdapterFactory adapterFactory,
      EObject object) {
    // A null adapter throws NullPointerException at getString. The key is built from the EClass
    // name, e.g. "_UI_Class_type".
    ItemProviderAdapter itemProviderAdapter = (ItemProviderAdapter)adapterFactory.adapt(object, IItemLabelProvider.class);
    String className = object.eClass().getName();
    return itemProviderAdapter.getString("_UI_"+className+"_type");
  }

  /**
   * Removes the type display name of the specified object from the initial label.
   * 
   * @param initialLabel label where the type should be removed
   * @param object object whose type is the type to remove
   * @param factory factory that provides the item provider adapter for <code>object</code>
   * @return the label omitting the type
   */
  public static String removeTypeFromLabel(String initialLabel, EObject object,
      AdapterFactory factory)
  {
    // With no item provider, the label is returned unchanged.
    ItemProviderAdapter itemProviderAdapter = (ItemProviderAdapter)factory.adapt(object, IItemLabelProvider.class);
    if(itemProviderAdapter == null){
      return initialLabel;
    }
    return removeTypeFromLabel(initialLabel, object, itemProviderAdapter);
  }
}
