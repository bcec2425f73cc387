/*
 * Builds data sources for railway markup elements through a rail library factory. The factory is
 * looked up by class name when the interface initializes and kept in INSTANCE, which is null when
 * the library is unavailable. The static create methods dispatch on the element's runtime type and
 * return the factory's data source through an unchecked cast to whatever type the caller expects.
 * Because of erasure, a wrong target type surfaces as a ClassCastException at the call site, not
 * inside create.
 */
package com.miremex.engine.markup.rail;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;

/** <p>Creates rail library data sources through a factory implementation that is loaded
 * by its class name at runtime, so the library may be absent from the model.</p>
 **/
public interface IRailLibraryDataSourceFactory
{
  static final String LIBRARY_FACTORY_CLASS = ObjectDescriptions.RAIL_LIBRARY_PACKAGE + ".RailLibraryDataSourceFactory";
  
  static IRailLibraryDataSourceFactory INSTANCE = createInstance();
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T> T create(Object element)
  {
    return create(element, false);
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  static <T> T create(Object element, boolean mute)
  {
    if (INSTANCE == null)
    {
      // Without mute, throwRailLibNotLoadedError always throws, so the dispatch below never runs
      // with a null INSTANCE.
      if (!mute)
      {
        throwRailLibNotLoadedError();
      }
      else
      {
        return null;
      }
    }
    
    Object dataSourceElem = null;
    
    // A switch is tested before a track. An element that is neither, including null, leaves
    // dataSourceElem null and ends in the unsupported-type exception. A factory that returns null
    // ends the same way.
    if(element instanceof RailwaySwitch)
    {
      dataSourceElem = INSTANCE.createSwitchDataSource((RailwaySwitch)element);
    }
    else if (element instanceof RailwayTrack)
    {
      dataSourceElem = INSTANCE.createTrackDataSource((RailwayTrack)element);
    }
    
    if (dataSourceElem != null)
    {
      return (T)dataSourceElem;
    }
    else
    {
      throw new RuntimeException("Internal error: Unsupported library data source type");
    }
  }

  SwitchDataSource createSwitchDataSource(RailwaySwitch element);

  TrackDataSource createTrackDataSource(RailwayTrack element);

  @MireMexInternalAPI
  static void throwRailLibNotLoadedError()
  {
    throw new RuntimeException(Messages.RAIL_LIBRARY_NOT_LOADED);
  }
  
  public static IRailLibraryDataSourceFactory createInstance()
  {
    try
    {
      Class<?> factoryClass = Class.forName(LIBRARY_FACTORY_CLASS);
      // Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by the
      // constructor itself are not caught here.
      return (IRailLibraryDataSourceFactory)factoryClass.newInstance();
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
    {
      return null;
    }
  }

}
