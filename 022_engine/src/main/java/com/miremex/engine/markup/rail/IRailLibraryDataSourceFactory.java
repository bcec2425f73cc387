/*
 * Loads an optional rail-library factory by class name from the system class loader once, keeps it
 * in INSTANCE, and turns railway switches and tracks into matching data sources through it. The
 * static create methods first check that the factory was found. They then dispatch on the runtime
 * type of the source and reject anything else.
 */
package com.miremex.engine.markup.rail;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ad;
import com.miremex.engine.internal.jf;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;

public interface IRailLibraryDataSourceFactory {

    public static final String LIBRARY_FACTORY_CLASS =
            ad.k + ".RailLibraryDataSourceFactory";

    /**
     * Null when loading failed; create then returns null or throws, depending on nullIfNotLoaded.
     */
    public static final IRailLibraryDataSourceFactory INSTANCE = createInstance();

    static IRailLibraryDataSourceFactory createInstance() {

        try {

            Class<?> factoryClass =
                    ClassLoader.getSystemClassLoader().loadClass(LIBRARY_FACTORY_CLASS);

            return (IRailLibraryDataSourceFactory) factoryClass.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    SwitchDataSource createSwitchDataSource(RailwaySwitch source);

    TrackDataSource createTrackDataSource(RailwayTrack source);

    static <T> T create(Object source) {
        return create(source, false);
    }

    /**
     * T is inferred at the call site. A caller expecting the wrong data source type gets a
     * ClassCastException where it uses the result.
     */
    static <T> T create(Object source, boolean nullIfNotLoaded) {

        if (INSTANCE == null) {

            if (nullIfNotLoaded) {
                return null;
            } else {
                // This call always throws, so the dispatch below never runs with a null INSTANCE.
                throwRailLibNotLoadedError();
            }
        }

        Object dataSource = null;

        // A null source or any other type matches neither branch and ends in the error below. A
        // factory method that returns null ends there too.
        if (source instanceof RailwaySwitch) {
            dataSource = INSTANCE.createSwitchDataSource((RailwaySwitch) source);
        } else if (source instanceof RailwayTrack) {
            dataSource = INSTANCE.createTrackDataSource((RailwayTrack) source);
        }

        if (dataSource == null) {
            throw new RuntimeException("Internal error: Unsupported library data source type");
        } else {
            return (T) dataSource;
        }
    }

    @MireMexInternalAPI
    static void throwRailLibNotLoadedError() {
        throw new RuntimeException(jf.abm);
    }
}
