/*
 * Builds pedestrian library descriptors without a compile-time dependency on the library. When the
 * interface initializes, createInstance loads the named factory class by reflection and keeps the
 * instance in INSTANCE, or null if the class is missing or cannot be instantiated. The static
 * create methods map the requested descriptor interface to a factory method, reset the new agent's
 * parameters to their defaults, and return it cast to the requested type.
 */
package com.miremex.engine.markup.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;

/** <p>Creates library descriptors through a factory implementation that is loaded
 * by its class name at runtime, so the library may be absent from the model.</p>
 **/
public interface IPedestrianLibraryDescriptorFactory
{
  static final String LIBRARY_FACTORY_CLASS = ObjectDescriptions.PEDESTRIAN_LIBRARY_PACKAGE + ".PedestrianLibraryDescriptorFactory";
  
  /**
   * Evaluated once when the interface is initialized. A null value means the library is
   * unavailable, and create checks for this before each use.
   */
  static IPedestrianLibraryDescriptorFactory INSTANCE = createInstance();
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T extends IMarkupLibraryDescriptor> T create(Class<T> descriptorClass)
  {
    return create(descriptorClass, false);
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T extends IMarkupLibraryDescriptor> T create(Class<T> descriptorClass, boolean mute)
  {
    if (INSTANCE == null)
    {
      // With mute set, a missing library yields null instead of an exception, so callers can test
      // for optional support.
      if (mute)
      {
        return null;
      }
      else
      {
        throw new RuntimeException("'Pedestrian Librayry' is not loaded! Please include 'Pedestrian Library' to your model!");
      }
    }
    
    Agent elem = null;
    
    // The match is on the exact class, so a subinterface or an implementation class falls through
    // to the unsupported-type exception.
    if(descriptorClass == IElevatorDescriptor.class)
    {
      elem = (Agent) INSTANCE.createElevatorDescriptor();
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
  
  <A extends Agent> IElevatorDescriptor<A> createElevatorDescriptor();
  
  public static IPedestrianLibraryDescriptorFactory createInstance()
  {
    try
    {
      Class<?> factoryClass = Class.forName(LIBRARY_FACTORY_CLASS);
      // Uses the public no-argument constructor. An exception thrown by the constructor itself is
      // not in the catch list and propagates.
      return (IPedestrianLibraryDescriptorFactory)factoryClass.newInstance();
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
    {
      return null;
    }
  }
}
