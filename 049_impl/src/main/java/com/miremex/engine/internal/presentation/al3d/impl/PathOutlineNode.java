/*
 * Builds a path outline node from three triangle-strip layers: an outline of all stroked paths, a
 * fill path and an edge path. buildGeometry attaches and paints the edge layer, builds all meshes
 * with buildOutline, applies textures, then pushes vertices. buildOutline reuses one PolylineMesh:
 * it runs two identical passes over the stroked paths, first summing vertex counts to allocate the
 * outline layer, then appending the vertices. Fill and edge are raised above the base by a z
 * delta, which grows when any arc in the paths changes height.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.OutlineParams;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;

import java.util.ArrayList;
import java.util.List;

public class PathOutlineNode extends DeferredShapeNode {

  /**
   * The outline and fill layers are attached to their holders in the constructor and refreshed
   * through them; only the edge layer sits in layers.
   */
  protected TriangleStripShape outlineLayer = new TriangleStripShape();
  protected TriangleStripShape fillLayer = new TriangleStripShape();
  protected TriangleStripShape edgeLayer = new TriangleStripShape();

  protected List<TriangleStripShape> layers = new ArrayList<>();

  // helper mesh for outline construction
  private PolylineMesh strokeBuilder = new PolylineMesh();

  public PathOutlineNode() {
    outlineLayer.attachTo(shapeNode, transformGroup);
    fillLayer.attachTo(appearanceHolder, transformGroup);
    layers.add(edgeLayer);
  }

  private void buildOutline(OutlineParams outline) {
    // gathering segments to build outline
    int flags = 63;
    // The shared builder keeps its flags and join between configure calls, so they are set before
    // each group of paths.
    strokeBuilder.setFlags(flags);
    strokeBuilder.setLineJoin(PolylineMesh.LineJoin.miter);

    // Path widths are full widths and are halved into the builder's half width.
    int totalVerticesCount = 0;
    for (List<MarkupSegment> path : outline.pathWidths.keySet()) {
      double lineWidth = outline.pathWidths.get(path) / 2; // half width
      strokeBuilder.configure(path, lineWidth, outline.baseZ, 0, true, false);
      totalVerticesCount += strokeBuilder.vertexCount();
    }

    // arcs with a height difference need a larger z offset for fill and edge
    boolean hasSlopes = false;
    // The labelled break stops both loops at the first arc whose ends differ in z by more than
    // 0.01.
    alpha:
    for (List<MarkupSegment> path : outline.pathWidths.keySet()) {
      for (MarkupSegment markupSegment : path) {
        if (markupSegment instanceof MarkupSegmentArc) {
          if (Math.abs(markupSegment.getStartZ() - markupSegment.getEndZ()) > 0.01) {
            hasSlopes = true;
            break alpha;
          }
        }
      }
    }

    // The second pass repeats the same configure calls, so the appended vertices fill exactly the
    // allocated count.
    outlineLayer.allocateVertices(totalVerticesCount);
    for (List<MarkupSegment> path : outline.pathWidths.keySet()) {
      double lineWidth = outline.pathWidths.get(path) / 2; // half width
      strokeBuilder.configure(path, lineWidth, outline.baseZ, 0, true, false);
      strokeBuilder.appendTo(outlineLayer);
    }

    // Example: an edge width of 3 with no sloped arcs gives a z delta of 0.01, a z level of baseZ
    // + 0.01 and a shift of -0.005.
    double zDelta = (hasSlopes ? 0.5 : 1E-2) * Math.min(outline.edgeWidth, 1);
    double zLevel = outline.baseZ + zDelta;
    double zShift = -zDelta / 2;

    // Fill and edge are built with flags 1 and written into their own layers instead of appended.
    strokeBuilder.setFlags(1);
    if (outline.fillStyle != null) {
      strokeBuilder.configure(outline.fillPath, outline.fillWidth / 2, zLevel, zShift, false, false);
      strokeBuilder.writeTo(fillLayer);
    }
    if (outline.edgePaint != null) {
      strokeBuilder.configure(outline.edgePath, outline.edgeWidth / 2, zLevel, zShift, false, false);
      strokeBuilder.writeTo(edgeLayer);
    }
  }

  /**
   * Builds the outline, fill and edge layers from the given outline parameters.
   */
  void buildGeometry(OutlineParams outline, TextureResolver resolver) {
    // The edge layer is attached and painted before any geometry is built, then textures are set
    // and vertices pushed last.
    edgeLayer.attachToScene(null, this);
    edgeLayer.setPaint(outline.edgePaint);
    edgeLayer.appearance.setVisible(this.visible);

    buildOutline(outline);
    updateLayers(outline, resolver);
    refreshLayers();
  }

  @Override
  protected void initShape() {
    fillLayer.refresh(this);
  }

  @Override
  void rebuildMesh() {
    outlineLayer.refresh(this);
  }

  @Override
  public void updateNodeDataChanges(Object obj) {
    if (obj == null)
      return;

    // Outline and fill layers refresh through their own holders, while list layers refresh
    // directly with the data object.
    outlineLayer.refreshWith(obj, shapeNode);
    fillLayer.refreshWith(obj, appearanceHolder);
    layers.forEach(it -> it.refresh(obj));

    super.updateNodeDataChanges(obj);
  }

  @Override
  public void updateNodeBoundsChanges(Object obj) {
    if (obj == null)
      return;

    outlineLayer.updateVertices(obj);
    fillLayer.updateVertices(obj);
    layers.forEach(it -> it.updateVertices(obj));

    super.updateNodeBoundsChanges(obj);
  }

  protected void updateLayers(OutlineParams outline, TextureResolver resolver) {
    outlineLayer.setTexture(outline.outlinePaint, resolver);
    fillLayer.setTexture(outline.fillPaint, resolver);
    edgeLayer.setTexture(outline.edgePaint, resolver);
  }

  protected void refreshLayers() {
    // Vertices are updated for every layer before the list layers are refreshed.
    outlineLayer.updateVertices(this);
    fillLayer.updateVertices(this);

    layers.forEach(it -> it.updateVertices(this));
    layers.forEach(it -> it.refresh(this));
  }

  @Override
  void refresh() {
    super.refresh();
    // Only layers with an appearance take the node's visibility.
    layers.forEach(it -> {
      if (it.appearance != null) {
        it.appearance.setVisible(this.visible);
      }
    });
  }
}
