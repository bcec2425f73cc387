/*
 * Finds the material handling library when this interface is first used and turns a requested
 * descriptor interface into a new instance. INSTANCE is set once, while the interface is
 * initialised, by loading a factory class by name and instantiating it reflectively. If that class
 * is missing or cannot be created, INSTANCE stays null. create maps each supported descriptor
 * interface to the matching factory method, then resets the new object's parameters to their
 * defaults before returning it.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ad;

public interface IMaterialLibraryDescriptorFactory {

	/**
	 * The factory class name is built from ad.f plus a fixed simple name. Class.newInstance needs
	 * an accessible no-argument constructor on that class.
	 */
	public static final String LIBRARY_FACTORY_CLASS = ad.f + ".MaterialLibraryDescriptorFactory";

	public static final IMaterialLibraryDescriptorFactory INSTANCE = createInstance();

	static IMaterialLibraryDescriptorFactory createInstance() {
		try {
			// Loading goes through the system class loader, so the factory class must be visible
			// on the application class path.
			Class<?> libraryFactoryClass = ClassLoader.getSystemClassLoader().loadClass(LIBRARY_FACTORY_CLASS);
			return (IMaterialLibraryDescriptorFactory) libraryFactoryClass.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			// the library is not available: no factory
		}
		return null;
	}

	<A extends Agent> IPositionOnConveyorDescriptor<A> createPositonOnConveyorDescriptor();

	<A extends Agent> IConveyorSimpleStationDescriptor<A> createConveyorSimpleStationDescriptor();

	<A extends Agent> IConveyorTransferTableDescriptor<A> createConveyorTransferTableDescriptor();

	<A extends Agent> IConveyorTurnStationDescriptor<A> createConveyorTurnStationDescriptor();

	<A extends Agent> IConveyorTurntableDescriptor<A> createConveyorTurntableDescriptor();

	<A extends Agent> IConveyorPathDescriptor<A> createConveyorPathDescriptor();

	<A extends Agent> IPathDescriptor<A> createPathDescriptor();

	<A extends Agent> INodeDescriptor<A> createNodeDescriptor();

	<A extends Agent> IConveyorCustomStationDescriptor<A> createConveyorCustomStationDescriptor();

	<A extends Agent> IJibCraneDescriptor<A> createJibCraneDescriptor();

	<A extends Agent> IOverheadCraneDescriptor<A> createOverheadCraneDescriptor();

	<A extends Agent> ILiftDescriptor<A> createLiftDescriptor();

	/**
	 * Passes noException as false, so a missing library raises a RuntimeException instead of
	 * returning null.
	 */
	@SuppressWarnings("unchecked")
	static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> descriptorClass) {
		return create(descriptorClass, false);
	}

	@SuppressWarnings("unchecked")
	static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> descriptorClass, boolean noException) {
		// noException covers only the missing-library case; an unsupported descriptor type still
		// throws further down.
		if (INSTANCE == null) {
			if (noException) {
				return null;
			} else {
				throw new RuntimeException("'Material Handling Librayry' is not loaded! Please include 'Material Handling Library' to your model!");
			}
		}

		IMaterialMarkupLibraryDescriptor descriptor = null;
		// Classes are matched by identity against these interface literals, so only the exact
		// interfaces are accepted. An implementation class or a subinterface matches no branch and
		// reaches the null check. For example, create(ILiftDescriptor.class) calls
		// createLiftDescriptor.
		if (descriptorClass == IPositionOnConveyorDescriptor.class) {
			descriptor = INSTANCE.createPositonOnConveyorDescriptor();
		} else if (descriptorClass == IConveyorSimpleStationDescriptor.class) {
			descriptor = INSTANCE.createConveyorSimpleStationDescriptor();
		} else if (descriptorClass == IConveyorTransferTableDescriptor.class) {
			descriptor = INSTANCE.createConveyorTransferTableDescriptor();
		} else if (descriptorClass == IConveyorTurnStationDescriptor.class) {
			descriptor = INSTANCE.createConveyorTurnStationDescriptor();
		} else if (descriptorClass == IConveyorTurntableDescriptor.class) {
			descriptor = INSTANCE.createConveyorTurntableDescriptor();
		} else if (descriptorClass == IConveyorPathDescriptor.class) {
			descriptor = INSTANCE.createConveyorPathDescriptor();
		} else if (descriptorClass == IPathDescriptor.class) {
			descriptor = INSTANCE.createPathDescriptor();
		} else if (descriptorClass == INodeDescriptor.class) {
			descriptor = INSTANCE.createNodeDescriptor();
		} else if (descriptorClass == IConveyorCustomStationDescriptor.class) {
			descriptor = INSTANCE.createConveyorCustomStationDescriptor();
		} else if (descriptorClass == IJibCraneDescriptor.class) {
			descriptor = INSTANCE.createJibCraneDescriptor();
		} else if (descriptorClass == IOverheadCraneDescriptor.class) {
			descriptor = INSTANCE.createOverheadCraneDescriptor();
		} else if (descriptorClass == ILiftDescriptor.class) {
			descriptor = INSTANCE.createLiftDescriptor();
		}

		// A null descriptor means that no branch matched or that the factory method returned null;
		// both cases end in this exception. A non-null descriptor is then cast to Agent to reset
		// its parameters, so each factory product must be an Agent or the cast throws
		// ClassCastException.
		if (descriptor == null) {
			throw new RuntimeException("Internal error: Unsupported library descriptor type");
		}

		((Agent)descriptor).setParametersToDefaultValues();

		// The unchecked cast holds because each branch calls the factory method for the same
		// interface that descriptorClass named.
		return (T)descriptor;
	}

}
