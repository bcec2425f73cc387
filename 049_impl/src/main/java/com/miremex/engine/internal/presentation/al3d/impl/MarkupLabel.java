package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.sync.IntersectionChange;

/**
 * The area of a road part (an intersection, a parking lot, a bus stop or a stop line) as a flat
 * polygon in its paint.
 */
class MarkupLabel extends RoundedPolygonMesh
{
  void layout(IntersectionChange change, TextureResolver resolver)
  {
    rebuild(change, resolver);
  }
}
