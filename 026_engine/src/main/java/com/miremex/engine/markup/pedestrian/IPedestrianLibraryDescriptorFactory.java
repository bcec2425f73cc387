package com.miremex.engine.markup.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;

/**
 * Service interface to create new markup descriptor of MireMex Pedestrian library.
 */
public interface IPedestrianLibraryDescriptorFactory
{
	/**
	 * The full class name of service factory 'Pedestrian Library' in library project.
	 */
	final String LIBRARY_FACTORY_CLASS = PresentationUtils.PEDESTRIAN_LIBRARY_PACKAGE + ".PedestrianLibraryDescriptorFactory";

	/**
	 * {@link IPedestrianLibraryDescriptorFactory} instance. null if 'Pedestrian Library' is not on classpath.
	 */
	@SuppressWarnings("unchecked")
	public static final IPedestrianLibraryDescriptorFactory INSTANCE = createInstance();

	/**
	 * Create service factory if 'Pedestrian Library' is on classpath. Otherwise, return <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public static IPedestrianLibraryDescriptorFactory createInstance()
	{
		// Reflection keeps the engine free of a compile-time dependency on the library. This runs
		// once, while INSTANCE is initialized on first use of this interface.
		try
		{
			return (IPedestrianLibraryDescriptorFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
		{
			// A missing class, or one that cannot be instantiated, yields null, so callers test
			// INSTANCE instead of catching. A class that does not implement this interface still
			// fails with ClassCastException.
			return null;
		}
	}

	<A extends Agent> IElevatorDescriptor<A> createElevatorDescriptor();

	/**
	 * A helper method for child libraries to instantiate a pre-initialized library descriptor. All descriptor's Parameter values are initialized with default values.
	 *
	 * @param type the type of descriptor
	 * @return the new instance of the descriptor, initialized with default parameter values
	 */
	static <T extends IMarkupLibraryDescriptor> T create(Class<T> type)
	{
		return create(type, false);
	}

	/**
	 * A helper method for child libraries to instantiate a pre-initialized library descriptor. All descriptor's Parameter values are initialized with default values. 'nullIfMissing' makes the method return <code>null</code> instead of failing when the library is missing.
	 *
	 * @param type the type of descriptor
	 * @return the new instance of the descriptor, initialized with default parameter values
	 */
	@SuppressWarnings("unchecked")
	static <T extends IMarkupLibraryDescriptor> T create(Class<T> type, boolean nullIfMissing)
	{
		if (INSTANCE == null)
		{
			if (nullIfMissing)
			{
				return null;
			}
			throw new RuntimeException("'Pedestrian Librayry' is not loaded! Please include 'Pedestrian Library' to your model!");
		}

		IElevatorDescriptor<?> newDescriptor = null;
		// Only IElevatorDescriptor is matched, by exact class. Any other type, or a null result
		// from the factory, ends in the exception below.
		if (type == IElevatorDescriptor.class)
		{
			newDescriptor = INSTANCE.createElevatorDescriptor();
		}
		
		if (newDescriptor == null)
		{
			throw new RuntimeException("Internal error: Unsupported library descriptor type");
		}

		((Agent) newDescriptor).setParametersToDefaultValues();
		// The parameters were reset to defaults through the Agent cast. The unchecked cast to T
		// holds because type was matched exactly above.
		return (T) newDescriptor;
	}
}
