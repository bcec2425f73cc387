/*
 * Draws a queue path as a belt-barrier corridor of a given width around the centre path. The
 * parameterized constructors fix the overflow policy to crowding round at the end. The no-argument
 * constructor takes QueuePath's varargs default instead. On first draw, the two belt edges are
 * built by offsetting the segments by half the width each way. The barrier shapes are built from
 * the path's vertices rounded to integers. Both results are cached in fields and reused on later
 * draws. addSegment is overridden to pass segments straight to the curve, without the zero-height
 * check.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.List;

public class QueueSerpentine extends QueuePath {
  private static final long serialVersionUID = 8277364998181385320L;

  /**
   * The full corridor width; each edge sits at half of it from the centre path.
   */
  private double width = 25;
  private Color beltBarrierColor = UtilitiesColor.peru;
  
  /**
   * Built on the first drawQueue call and reused afterwards.
   */
  private Path2D beltPath;
  
  private Path2D barrierPath;
  
  /**
   * Calls QueuePath's varargs constructor with no segments, so the policy is extend-to-free-space
   * and the capacity is unlimited.
   */
  public QueueSerpentine() {}
  
  public QueueSerpentine(double width, Color beltBarrierColor, MarkupSegment... segments) {
    super(ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END, segments);
    this.width = width;
    this.beltBarrierColor = beltBarrierColor;
  }
  
  public QueueSerpentine(final int capacity, final double width, final Color beltBarrierColor, MarkupSegment... segments) {
    super(capacity,ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END,segments);
    this.width = width;
    this.beltBarrierColor = beltBarrierColor;
  }
  
  @Override
  void setOwner(ServiceWLine<?> owner) {
    super.setOwner(owner);
  }
  
  @Override
  void initializeCurve() {
    super.initializeCurve();
  }

  public double getWidth() {
    return width;
  }
  
  public void setWidth(double width) {
    this.width = width;
  }
  
  public Color getBeltBarrierColor() {
    return beltBarrierColor;
  }

  public void setBeltBarrierColor(Color beltBarrierColor) {
    this.beltBarrierColor = beltBarrierColor;
  }
  
  
  @Override
  void drawQueue(Graphics2D g, AffineTransform transform) {
    LineArrowGeometry.setupGraphics(g,transform);
    
    if(beltPath == null) {
      // Offsets by half the width on each side: width 25 gives +12.5 and -12.5.
      List<MarkupSegment> leftEdge = MarkupGeometry.offsetPath(curve.segments,width/2);
      List<MarkupSegment> rightEdge = MarkupGeometry.offsetPath(curve.segments,-width/2);

      // get(0) needs at least one segment, otherwise this throws.
      Point p = leftEdge.get(0).getStart(null);
      beltPath = new Path2D.Float(Path2D.WIND_EVEN_ODD);
      beltPath.moveTo(p.x,p.y);
      // Only the end point of each offset segment is added, so arcs are drawn as straight chords.
      for(MarkupSegment seg:leftEdge) {
        p = seg.getEnd(null);
        beltPath.lineTo(p.x,p.y);
      }
      // moveTo starts a separate subpath so the two edges are not joined by a line.
      p = rightEdge.get(0).getStart(null);
      beltPath.moveTo(p.x,p.y);
      for(MarkupSegment seg:rightEdge) {
        p = seg.getEnd(null);
        beltPath.lineTo(p.x,p.y);
      }
    }
    if(barrierPath == null) {
      // n segments give n+1 vertices: the first start point, then every end point.
      int n = getSegmentCount();
      final int[] xs = new int[n+1];
      final int[] ys = new int[n+1];
      // The cast to int truncates the coordinates: 12.7 becomes 12.
      xs[0] = (int)getSegment(0).getStartX();
      ys[0] = (int)getSegment(0).getStartY();
      for(int i=0; i<n; ++i) {
        xs[i+1] = (int)getSegment(i).getEndX();
        ys[i+1] = (int)getSegment(i).getEndY();
      }
      // The cast happens before the division, so width 25 gives 25/2 = 12 for both margins.
      List<Shape> shapes = LineArrowGeometry.buildSerpentineShapes(null,g,(int)width/2,(int)width/2,xs,ys);
      barrierPath = new Path2D.Float(Path2D.WIND_EVEN_ODD);
      for(Shape sh : shapes) {
        barrierPath.append(sh,true);
      }
    }
    // The belts are drawn solid, 2 wide, in the belt colour. The barriers are drawn dashed, 1
    // wide, in black.
    LineArrowGeometry.setLineStyle(g,2,Presentable.LINE_STYLE_SOLID,false);
    g.setColor(beltBarrierColor);
    g.draw(beltPath);
    LineArrowGeometry.setLineStyle(g,1,Presentable.LINE_STYLE_DASHED,false);
    g.setColor(Color.black);
    g.draw(barrierPath);
  }
  
  @Override
  public void addSegment(MarkupSegment seg) {
    curve.addSegment(seg);
  }
  
}
