package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.sync.PathChange;
import com.miremex.engine.markup.PathDrawingType;

/**
 * A path, wall or railway track along its curve, in its paint: a dashed line as a ribbon of
 * dashes, a railroad as its sleepers, anything else as a solid band of its width and height.
 */
class PathShape extends BufferedNode
{
  private final MarkupCurveMesh band = new MarkupCurveMesh();
  private final CurveRibbonMesh dashes = new CurveRibbonMesh();
  private final CircularCurveGeometry sleepers = new CircularCurveGeometry();

  PathShape()
  {
    ensureBufferCount(1);
  }

  void update(PathChange change, TextureResolver resolver)
  {
    final MarkupCurveMesh mesh = change.drawingType == PathDrawingType.PATH_DASHEDLINE ? dashes
        : change.drawingType == PathDrawingType.PATH_RAILROAD ? sleepers : band;
    mesh.setGeometry(change);
    CurveMeshes.show(this, extraBuffers.get(0), mesh, change.paint, resolver);
  }
}
