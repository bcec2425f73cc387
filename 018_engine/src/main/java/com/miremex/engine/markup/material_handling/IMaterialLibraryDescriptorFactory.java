/*
 * Locates the Material Handling library when this interface is first initialized, and creates its
 * descriptors. INSTANCE is set once, by loading LIBRARY_FACTORY_CLASS through the system class
 * loader; it stays null if that class is absent or cannot be instantiated. Callers use the static
 * create methods. These check INSTANCE, route the requested descriptor interface to the matching
 * factory method, reset the new object's parameters to their defaults and return it typed as the
 * requested interface.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * Common factory interface created by Material
 */
public interface IMaterialLibraryDescriptorFactory {
  /**
   * The class is looked up through the system class loader, so it must be visible to that loader
   * and not only to a child loader.
   */
  public final static String LIBRARY_FACTORY_CLASS = "com.miremex.libraries.material_handling.MaterialLibraryDescriptorFactory";
  /**
   * Because the field is final, the lookup runs once during interface initialization and is never
   * recomputed; null means the library was not found or could not be instantiated.
   */
  public final static IMaterialLibraryDescriptorFactory INSTANCE = createInstance();

  static IMaterialLibraryDescriptorFactory createInstance() {
    try {
      ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
      Class<?> c = systemClassLoader.loadClass(LIBRARY_FACTORY_CLASS);
      // The loaded class needs an accessible no-argument constructor and must implement this
      // interface; a failed cast is not caught here.
      return (IMaterialLibraryDescriptorFactory) c.newInstance();
    } catch (ClassNotFoundException cnfe) {
      // silently returns 'null' if Material library is not added
    } catch (InstantiationException|IllegalAccessException ee) {
      // definitely something wrong has happened
    }
    // Reached from either catch block, so a missing library and a failed instantiation both leave
    // INSTANCE null.
    return null;
  }

  @SuppressWarnings("unchecked")
  public <A extends Agent> IPositionOnConveyorDescriptor<A> createPositonOnConveyorDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorSimpleStationDescriptor<A> createConveyorSimpleStationDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorTransferTableDescriptor<A> createConveyorTransferTableDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorTurnStationDescriptor<A> createConveyorTurnStationDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorTurntableDescriptor<A> createConveyorTurntableDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorPathDescriptor<A> createConveyorPathDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IPathDescriptor<A> createPathDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> INodeDescriptor<A> createNodeDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IConveyorCustomStationDescriptor<A> createConveyorCustomStationDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IJibCraneDescriptor<A> createJibCraneDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> IOverheadCraneDescriptor<A> createOverheadCraneDescriptor();
  @SuppressWarnings("unchecked")
  public <A extends Agent> ILiftDescriptor<A> createLiftDescriptor();

  @SuppressWarnings("unchecked")
  public static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> c) {
    // Shorthand that throws when the library is absent instead of returning null.
    return create(c, false);
  }

  @SuppressWarnings("unchecked")
  public static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> c, boolean dontThrowIfNull) {
    // Example: with no library on the classpath, create(IJibCraneDescriptor.class, true) returns
    // null, while create(IJibCraneDescriptor.class) throws.
    if (INSTANCE == null) {
      // Material library is not added
      if (dontThrowIfNull) {
        return null;
      }
      throw new RuntimeException("'Material Handling Librayry' is not loaded! Please include 'Material Handling Library' to your model!");
    }

    IMaterialMarkupLibraryDescriptor d = null;
    // Matching compares class identity, so only these exact interfaces are accepted; a
    // subinterface or an implementation class falls through with d still null.
    if (c == IPositionOnConveyorDescriptor.class)
      d = INSTANCE.createPositonOnConveyorDescriptor();
    else if (c == IConveyorSimpleStationDescriptor.class)
      d = INSTANCE.createConveyorSimpleStationDescriptor();
    else if (c == IConveyorTransferTableDescriptor.class)
      d = INSTANCE.createConveyorTransferTableDescriptor();
    else if (c == IConveyorTurnStationDescriptor.class)
      d = INSTANCE.createConveyorTurnStationDescriptor();
    else if (c == IConveyorTurntableDescriptor.class)
      d = INSTANCE.createConveyorTurntableDescriptor();
    else if (c == IConveyorPathDescriptor.class)
      d = INSTANCE.createConveyorPathDescriptor();
    else if (c == IPathDescriptor.class)
      d = INSTANCE.createPathDescriptor();
    else if (c == INodeDescriptor.class)
      d = INSTANCE.createNodeDescriptor();
    else if (c == IConveyorCustomStationDescriptor.class)
      d = INSTANCE.createConveyorCustomStationDescriptor();
    else if (c == IJibCraneDescriptor.class)
      d = INSTANCE.createJibCraneDescriptor();
    else if (c == IOverheadCraneDescriptor.class)
      d = INSTANCE.createOverheadCraneDescriptor();
    else if (c == ILiftDescriptor.class)
      d = INSTANCE.createLiftDescriptor();

    // Also reached when the chosen factory method itself returns null.
    if (d == null) {
      throw new RuntimeException("Internal error: Unsupported library descriptor type");
    }

    // restore parameters after object creation
    ((Agent) d).setParametersToDefaultValues();

    // The descriptor was cast to Agent just above to reset its parameters, so every factory
    // product must extend Agent; this unchecked cast relies on the if-chain having chosen the
    // method that matches c.
    return (T) d;
  }
}
