/*
 * Builds rack system descriptors through a factory class resolved by name when the interface
 * initializes. INSTANCE holds that factory, or null when the class cannot be found or
 * instantiated. The static create methods map the requested descriptor interface to a factory
 * call, apply parameter defaults to the resulting agent and return it.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ObjectDescriptions;

/** <p>Creates rack system descriptors through a factory implementation that is loaded
 * by its class name at runtime, so the module may be absent from the model.</p>
 **/
public interface IRackSystemDescriptorFactory
{
  static final String LIBRARY_FACTORY_CLASS = 
      ObjectDescriptions.RACK_SYSTEM_PACKAGE + ".DescriptorFactory";
  
  static IRackSystemDescriptorFactory INSTANCE = createInstance();
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T extends IRackSystemDescriptor> T create(Class<T> descriptorClass)
  {
    return create(descriptorClass, false);
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T extends IRackSystemDescriptor> T create(Class<T> descriptorClass, boolean mute)
  {
    // A null INSTANCE means the module class was not found or could not be instantiated. With mute
    // set, the error becomes a null return.
    if (INSTANCE == null)
    {
      if (mute)
      {
        return null;
      }
      else
      {
        throw new RuntimeException("'Rack System Module' is not loaded! Please contact with support!");
      }
    }
    
    Agent elem = null;
    
    // Only the exact IStorageDescriptor class is handled. Any other type, even a subtype, reaches
    // the unsupported-type exception.
    if (descriptorClass == IStorageDescriptor.class)
    {
      // The result is cast to Agent so its defaults can be set. A result that is not an Agent
      // fails here with ClassCastException.
      elem = (Agent) INSTANCE.createStorageDescriptor();
    }
    
    if (elem != null)
    {
      elem.setParametersToDefaultValues();
      return (T)elem;
    }
    else
    {
      throw new RuntimeException("Internal error: Unsupported library descriptor type");
    }
  }
  
  <T extends Agent> IStorageDescriptor createStorageDescriptor();
  
  public static IRackSystemDescriptorFactory createInstance()
  {
    try
    {
      Class<?> factoryClass = Class.forName(LIBRARY_FACTORY_CLASS);
      // Failures in loading or constructing the class become null, so initializing the interface
      // does not fail.
      return (IRackSystemDescriptorFactory)factoryClass.newInstance();
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
    {
      return null;
    }
  }
}
