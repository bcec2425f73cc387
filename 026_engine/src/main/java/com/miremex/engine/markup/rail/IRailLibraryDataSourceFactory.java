package com.miremex.engine.markup.rail;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.SwitchDataSource;
import com.miremex.engine.markup.TrackDataSource;

/**
 * Service interface to create data sources of MireMex Rail library.
 */
public interface IRailLibraryDataSourceFactory
{
	/**
	 * The full class name of service factory 'Rail Library' in library project.
	 */
	final String LIBRARY_FACTORY_CLASS = PresentationUtils.RAIL_LIBRARY_PACKAGE + ".RailLibraryDataSourceFactory";

	/**
	 * {@link IRailLibraryDataSourceFactory} instance. null if 'Rail Library' is not on classpath.
	 */
	@SuppressWarnings("unchecked")
	public static final IRailLibraryDataSourceFactory INSTANCE = createInstance();

	/**
	 * Create service factory if 'Rail Library' is on classpath. Otherwise, return <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public static IRailLibraryDataSourceFactory createInstance()
	{
		// Reflection keeps the engine free of a compile-time dependency on the library. The lookup
		// runs once, while INSTANCE is initialized.
		try
		{
			return (IRailLibraryDataSourceFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
		{
			// A missing or non-instantiable class yields null, so create() checks INSTANCE. A
			// class not implementing this interface still fails with ClassCastException.
			return null;
		}
	}

	SwitchDataSource createSwitchDataSource(RailwaySwitch sw);

	TrackDataSource createTrackDataSource(RailwayTrack track);

	/**
	 * A helper method to instantiate a library data source for the given engine object.
	 *
	 * @param source engine object for which DataSource shall be created
	 * 
	 * @return the new instance of the data source
	 */
	static <T> T create(Object source)
	{
		return create(source, false);
	}

	/**
	 * A helper method to instantiate a library data source for the given engine object. 'nullIfMissing' makes the method return <code>null</code> instead of failing when the library is missing.
	 *
	 * @param source engine object for which DataSource shall be created
	 * 
	 * @return the new instance of the data source
	 */
	@SuppressWarnings("unchecked")
	static <T> T create(Object source, boolean nullIfMissing)
	{
		if (INSTANCE == null)
		{
			if (nullIfMissing)
			{
				return null;
			}
			// This call always throws, so the code below only runs with a non-null INSTANCE.
			throwRailLibNotLoadedError();
		}

		Object newDataSource = null;
		// Dispatch is by the runtime class of source. A null source, or any other type, leaves
		// newDataSource null and ends in the exception below.
		if (source instanceof RailwaySwitch)
		{
			newDataSource = INSTANCE.createSwitchDataSource((RailwaySwitch) source);
		}
		else if (source instanceof RailwayTrack)
		{
			newDataSource = INSTANCE.createTrackDataSource((RailwayTrack) source);
		}
		
		if (newDataSource == null)
		{
			throw new RuntimeException("Internal error: Unsupported library data source type");
		}

		// T is inferred at the call site and not checked here. A mismatch surfaces as
		// ClassCastException in the caller.
		return (T) newDataSource;
	}

	@MireMexInternalAPI
	public static void throwRailLibNotLoadedError()
	{
		throw new RuntimeException(EngineMessages.RAIL_LIBRARY_NOT_LOADED);
	}
}
