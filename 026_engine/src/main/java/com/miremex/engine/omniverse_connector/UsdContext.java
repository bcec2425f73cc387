package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.presentation.MatrixCache;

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

  private final MatrixCache cache = new MatrixCache();

  public MatrixCache getCache()
  {
    return cache;
  }
}
