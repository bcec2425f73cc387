package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.PresentationUtils;

/**
 * Service interface to create new markup descriptor of MireMex Rack System Module.
 */
public interface IRackSystemDescriptorFactory
{
	/**
	 * The full class name of service factory 'Rack System Module' in library project.
	 */
	final String LIBRARY_FACTORY_CLASS = PresentationUtils.RACK_SYSTEM_PACKAGE + ".DescriptorFactory";

	/**
	 * {@link IRackSystemDescriptorFactory} instance. null if 'Rack System Module' is not on classpath.
	 */
	@SuppressWarnings("unchecked")
	public static final IRackSystemDescriptorFactory INSTANCE = createInstance();

	/**
	 * Create service factory if 'Rack System Module' is on classpath. Otherwise, return <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public static IRackSystemDescriptorFactory createInstance()
	{
		// Reflection keeps the engine free of a compile-time dependency on the module. The lookup
		// runs once, while INSTANCE is initialized.
		try
		{
			return (IRackSystemDescriptorFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
		{
			// A missing class, or one that cannot be instantiated, yields null, so create() checks
			// INSTANCE for null. A class not implementing this interface still fails with
			// ClassCastException.
			return null;
		}
	}

	<T extends Agent> IStorageDescriptor createStorageDescriptor();

	/**
	 * A helper method for child libraries to instantiate a pre-initialized library descriptor. All descriptor's Parameter values are initialized with default values.
	 *
	 * @param type the type of descriptor
	 * @return the new instance of the descriptor, initialized with default parameter values
	 */
	static <T extends IRackSystemDescriptor> T create(Class<T> type)
	{
		return create(type, false);
	}

	/**
	 * A helper method for child libraries to instantiate a pre-initialized library descriptor. All descriptor's Parameter values are initialized with default values. 'nullIfMissing' makes the method return <code>null</code> instead of failing when the module is missing.
	 *
	 * @param type the type of descriptor
	 * @return the new instance of the descriptor, initialized with default parameter values
	 */
	@SuppressWarnings("unchecked")
	static <T extends IRackSystemDescriptor> T create(Class<T> type, boolean nullIfMissing)
	{
		if (INSTANCE == null)
		{
			if (nullIfMissing)
			{
				return null;
			}
			throw new RuntimeException("'Rack System Module' is not loaded! Please contact with support!");
		}

		IStorageDescriptor newDescriptor = null;
		// Only IStorageDescriptor is matched, by exact class. Subtypes and other types fall
		// through to the exception below.
		if (type == IStorageDescriptor.class)
		{
			newDescriptor = INSTANCE.createStorageDescriptor();
		}
		
		if (newDescriptor == null)
		{
			throw new RuntimeException("Internal error: Unsupported library descriptor type");
		}

		((Agent) newDescriptor).setParametersToDefaultValues();
		// Parameters are already set to defaults. The unchecked cast to T holds because type
		// equals IStorageDescriptor.
		return (T) newDescriptor;
	}
}
