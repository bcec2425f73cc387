package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * What the USD representations of a model share while a frame is made: the cache of the world
 * matrices of shapes and agents, and the version of the shapes' changes (a shape changed in this or
 * the previous version is sent again).
 */
@MireMexInternalCodegenAPI
public class UsdContext
{
  /** The current version of the shapes' changes. */
  public static volatile long currentVersion;

  private final UsdObjectCache cache = new UsdObjectCache();

  public UsdObjectCache getCache()
  {
    return cache;
  }
}
