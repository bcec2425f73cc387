/*
 * Builds the 3D barrier of a service line: wall panels along the segments of each serpentine
 * queue, plus posts at the segment ends. The constructor creates one TriangleStripShape per
 * serpentine queue and a shared base shape for the posts, then attaches them all to the transform
 * group. applyChange converts metre sizes to pixels, sizes each shape's vertex buffer, writes wall
 * and post geometry into it, and attaches each shape to this node. The update callbacks pass each
 * non-null diff to every shape before the superclass handles it.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.ServiceWLine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

class ServiceLineNode extends TransformedNode
{
  /**
   * Sizes in metres, which updateSizes converts to pixels through the ground's owner.
   */
  private static final double SIZE_SMALL_M = 0.1;
  private static final double SIZE_LARGE_M = 1;
  private static final double SIZE_TINY_M = 0.04;
  private static final double SIZE_MICRO_M = 0.01;
  private static final double SIZE_MEDIUM_M = 0.15;

  private CircularSweepMesh sweep = new CircularSweepMesh();
  private SegmentMeshBuilder segmentBuilder = new SegmentMeshBuilder();

  private TriangleStripShape baseShape = new TriangleStripShape();
  /**
   * Keyed by queue object. applyChange looks shapes up by the keys of serpentineSegments, so those
   * keys must be the serpentine queues seen by the constructor.
   */
  private Map<QueueSerpentine, TriangleStripShape> serpentineShapes = new HashMap<>();
  private List<TriangleStripShape> shapes = new ArrayList<>();

  /**
   * Initial pixel sizes, which applyChange replaces from the metre constants.
   */
  float wallThickness = 2, wallHeight = 20;
  float postRadius = 0.7f, railWidth = 2, railHeight = 0.1f;

  ServiceLineNode(ServiceWLine<?> station)
  {
    for (QueuePath queue : station.getQueues())
    {
      if (queue instanceof QueueSerpentine)
      {
        QueueSerpentine snake = (QueueSerpentine) queue;
        serpentineShapes.put(snake, new TriangleStripShape());
      }
    }

    shapes.add(baseShape);
    shapes.addAll(serpentineShapes.values());
    // Every shape, including the still empty base shape, is placed under transformGroup before any
    // geometry exists.
    shapes.forEach(shape -> shape.attachTo(null, transformGroup));
  }

  public void applyChange(com.miremex.engine.internal.data.ServiceLineData service, TextureResolver resolver)
  {
    ServiceWLine<?> station = (ServiceWLine<?>) service.getShape();
    updateSizes(station.getGround().getOwner());

    sweep.setFlags(63);

    segmentBuilder.setFlags(15);

    int segTotal = 0;
    for (QueueSerpentine milestone : service.serpentineSegments.keySet())
    {
      List<MarkupSegment> serpentine = service.serpentineSegments.get(milestone);
      List<MarkupSegment> aside = service.asideSegments.get(milestone);

      // segTotal counts the segments plus two per queue, and later sizes the post buffer.
      segTotal += serpentine.size() + aside.size();
      segTotal += 2; // for posts

      // for segments of wall, including aside
      int segSwiss = serpentine.size() + aside.size();
      TriangleStripShape shape = serpentineShapes.get(milestone);
      // Reserves getFlags() per wall segment, because addSegmentShapes writes each serpentine and
      // aside segment once.
      shape.allocateVertices(segSwiss * segmentBuilder.getFlags());
      shape.setPaint(milestone.getBeltBarrierColor());

      addSegmentShapes(shape, serpentine);
      addSegmentShapes(shape, aside);
    }

    // for posts
    baseShape.allocateVertices(2 * segTotal * sweep.getFlags());
    baseShape.setPaint(Color.darkGray);
    addPosts(service.serpentineSegments);
    addPosts(service.asideSegments);

    shapes.forEach(this::attachShape);
  }

  private void updateSizes(Agent container)
  {
    wallThickness = (float) container.toPixels(SIZE_SMALL_M, LengthUnits.METER);
    wallHeight = (float) container.toPixels(SIZE_LARGE_M, LengthUnits.METER);
    postRadius = (float) container.toPixels(SIZE_TINY_M, LengthUnits.METER);
    railHeight = (float) container.toPixels(SIZE_MICRO_M, LengthUnits.METER);
    railWidth = (float) container.toPixels(SIZE_MEDIUM_M, LengthUnits.METER);
  }

  private void addSegmentShapes(TriangleStripShape into, List<MarkupSegment> segments)
  {
    // Walls are lifted below the top of the posts: with thickness 0.1 m and height 1 m the base is
    // 1 - 0.12 = 0.88 m, expressed in pixels.
    final float base = wallHeight - wallThickness * 1.2f;

    for (MarkupSegment segment : segments)
    {
      Point3f start = GeometryUtil.segmentStart(segment);
      Point3f end = GeometryUtil.segmentEnd(segment);
      start.z += base;
      end.z += base;
      // The wall depth is a twentieth of its thickness.
      final float width = wallThickness / 20;

      segmentBuilder.setStraightWall(start, end, wallThickness, width);
      segmentBuilder.writeTo(into);
    }
  }

  /**
   * Places one post at the start of each path and one at every segment end. Each list must be
   * non-empty, because its first segment is read with get(0).
   */
  private void addPosts(Map<QueueSerpentine, List<MarkupSegment>> pathMap)
  {
    for (List<MarkupSegment> serpentine : pathMap.values())
    {
      addPost(GeometryUtil.segmentStart(serpentine.get(0)));
      for (MarkupSegment segment : serpentine)
      {
        addPost(GeometryUtil.segmentEnd(segment));
      }
    }
  }

  /**
   * Each post is two sweeps into baseShape: a thin pole of wallHeight, and a short sweep of
   * railHeight with the wider railWidth at its foot.
   */
  private void addPost(Point3f base)
  {
    Point3f top = new Point3f(base);
    top.z += wallHeight;
    sweep.setEndpoints(base, top, postRadius);
    sweep.writeTo(baseShape);

    Point3f railTop = new Point3f(base);
    railTop.z += railHeight;
    sweep.setEndpoints(base, railTop, railWidth);
    sweep.writeTo(baseShape);
  }

  @Override
  public void updateNodeDataChanges(Object diff)
  {
    // A null diff is ignored entirely, and the superclass is skipped too.
    if (diff == null) return;
    shapes.forEach(shape -> shape.refresh(diff));
    super.updateNodeDataChanges(diff);
  }

  @Override
  public void updateNodeBoundsChanges(Object diff)
  {
    if (diff == null) return;
    shapes.forEach(shape -> shape.updateVertices(diff));
    super.updateNodeBoundsChanges(diff);
  }

  protected void attachShape(TriangleStripShape target)
  {
    target.addGeometryTo(this);
    target.addShapeTo(this);
  }
}
