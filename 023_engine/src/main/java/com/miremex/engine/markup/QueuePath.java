/*
 * Keeps a queue as a flat path of markup segments attached to an owning service line, and hands
 * all geometry to an inner CircularCurve. Segments must lie at z = 0, so heights come from the
 * owner's ground only when a position at an offset is asked for. The curve's lifecycle hooks are
 * tied to the owner: a change reported before initialization calls owner.onQueuesChanged, and a
 * check after initialization needs an owner and calls owner.prepareQueues. Occupancy (size,
 * agents) is read from the owner, while capacity and the overflow policy are stored here.
 * drawQueue paints a dashed path plus one direction arrow per segment.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for shape-based queues
 */
public class QueuePath extends AbstractMarkupSubunit<ServiceWLine<?>> implements QueueUnit {
  private static final long serialVersionUID = -4558642124631698139L;

  /**
   * Integer.MAX_VALUE means unlimited; isCapacityLimited compares against this exact value.
   */
  private int capacity = Integer.MAX_VALUE;

  /**
   * Fixed at construction; there is no setter.
   */
  private final ExceededQueuePolicy exceededQueuePolicy;
  
  /**
   * Anonymous subclass that sends curve errors through EngineUtils and links the curve's
   * initialization hooks to the owning service.
   */
  protected final CircularCurve curve = new CircularCurve() {
    private static final long serialVersionUID = -4688116461592904035L;

    @Override
    RuntimeException error(final String messageFormat, final Object... args) {
      return EngineUtils.runtimeError(messageFormat,args);
    }
    
    @Override
    RuntimeException error(final String messageFormat) {
      return EngineUtils.runtimeError(messageFormat);
    }
    
    @Override
    void checkNotInitialized() {
      // The null check lets segments be added before an owner is attached, as the constructors do.
      if(owner != null) {
        owner.onQueuesChanged();
      }
    }
    
    @Override
    void checkInitialized() {
      // Queries after initialization need an owner, so a missing one is reported as a queue-owner
      // error rather than left to fail later.
      if(owner == null) {
        throw error(UiMessages.queueOwnerNotSet);
      } else {
        owner.prepareQueues();
      }
    }
  };

  /**
   * Changed only from package code; when set, drawQueue uses the owner's reverse colour.
   */
  private boolean reverse = false;
  
  
  
  /**
   * Uses the extend-to-free-space policy and unlimited capacity.
   */
  public QueuePath(MarkupSegment... segments) {
    this(ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE,segments);
  }
  
  public QueuePath(ExceededQueuePolicy exceededQueuePolicy, MarkupSegment... segments) {
    this(Integer.MAX_VALUE,exceededQueuePolicy,segments);
  }
  
  public QueuePath(final int capacity,final ExceededQueuePolicy exceededQueuePolicy, MarkupSegment... segments) {
    // Zero or negative capacity is rejected here; setCapacity does not repeat this check.
    if(capacity <= 0) {
      throw EngineUtils.runtimeError(UiMessages.invalidArgument,"capacity",capacity);
    }
    this.capacity = capacity;
    this.exceededQueuePolicy = exceededQueuePolicy;
    // addSegment is a virtual call, so a subclass override decides which checks run for these
    // segments.
    for(MarkupSegment segment : segments) {
      addSegment(segment);
    }
  }

  @Override
  public int size() {
    // Needs an owner; the count comes from the owner, not from this object.
    return owner.queueSize(this);
  }
  
  @Override
  public List<Agent> getPeds() {
    return owner.getPeds(this);
  }
  
  public void setCapacity(int capacity) {
    this.capacity = capacity;
    // The owner's data source is told only when both the owner and its data source exist.
    if(owner != null && owner.dataSource != null) {
      owner.dataSource.onQueueCapacityChanged(this);
    }
  }

  @Override
  public boolean isCapacityLimited() {
    return capacity < Integer.MAX_VALUE;
  }
  
  @Override
  public int capacity() {
    return capacity;
  }

  public ExceededQueuePolicy getExceededQueuePolicy() {
    return exceededQueuePolicy;
  }

  void initializeCurve() {
    curve.initialize();
  }

  /**
   * Called by the service once it is initialized on its ground. A queue path keeps nothing derived
   * from the ground: its heights are read from the ground when positions are asked for.
   */
  void prepareQueue() {
  }
    
  /**
   * Returns the reverse flag of the queue
   * @return <code>true</code> if direction of the queue is the opposite to its start-end direction, <code>false</code> otherwise.
   */
  public boolean isReverse() {
    return reverse;
  }
  
  /**
   * Sets the reverse flag for queue. <code>True</code> if direction of the queue is the opposite to its start-end direction, <code>false</code> otherwise.
   * @param reverse
   */
  void setReverse(boolean reverse) {
    this.reverse = reverse;
  }

  public boolean contains(double x, double y) {
    // 1e-8 is passed as a squared tolerance, which is a distance of 1e-4.
    return containsSq(x,y,1e-8);
  }

  public boolean contains(double x, double y, double tolerance) {
    // The tolerance is squared before the check, so 0.5 becomes 0.25.
    return containsSq(x,y,Utilities.sqr(tolerance));
  }

  public boolean containsSq(double x, double y, double squaredTolerance) {
    return curve.containsSq(x,y,squaredTolerance);
  }

  public void startDrawing(final double x,final double y) {
    // Drawing always uses z = 0, which matches the flat-segment rule in addSegment.
    curve.startDrawing(x,y,0);
  }

  public void lineTo(final double x,final double y) {
    curve.lineTo(x,y,0);
  }

  public void arcTo(final double x,final double y,final double r,final double a1,final double a2) {
    curve.arcTo(x,y,0,r,a1,a2);
  }
  
  public void addSegment(MarkupSegment seg) {
    // Any non-zero start or end height is rejected, because heights are taken from the ground
    // later.
    if(seg.getStartZ() != 0 || seg.getEndZ()!= 0) {
      throw EngineUtils.runtimeError("Queue segments should have zero z-coordinates: start z: %s, end z: %s",
        seg.getStartZ(),seg.getEndZ());
    }
    curve.addSegment(seg);
  }

  public int getSegmentCount() {
    return curve.getSegmentCount();
  }

  public MarkupSegment getSegment(int n) {
    return curve.getSegment(n);
  }
  
  public Iterator<MarkupSegment> iterator() {
    return curve.iterator();
  }

  /**
   * @return new Point object with coordinates of the start point.
   */
  public Point getStartPoint() {
    // Passing null asks the curve for a new Point, as the doc comment says.
    return getStartPoint(null);
  }
  
  public Point getStartPoint(Point result) {
    return curve.getStartPoint(result);
  }
  
  /**
   * @return new Point object with coordinates of the endpoint.
   */
  public Point getEndPoint() {
    return getEndPoint(null);
  }
  
  public Point getEndPoint(Point result) {
    return curve.getEndPoint(result);
  }
  
  /**
   * @return new Position object with coordinates and direction vector of the start point.
   */
  public Position getStartPosition() {
    return getStartPosition(null);
  }
  
  public Position getStartPosition(Position position) {
    return curve.startPosition(position);
  }
  
  /**
   * @return new Position object with coordinates and direction vector of the endpoint.
   */
  public Position getEndPosition() {
    return getEndPosition(null);
  }

  public Position getEndPosition(Position position) {
    return curve.endPosition(position);
  }

  public final double length() {
    return curve.length();
  }
  
  public Rectangle2D getBounds() {
    return curve.getBounds();
  }

  public final Position getPositionAtOffset(double offsetFromStart, Position position) {
    Position result_ = curve.getPositionAtOffset(offsetFromStart,position);
    // The curve gives z = 0, so the ground height at (x, y) replaces it. This needs an owner with
    // a ground.
    applyGroundZ(result_);
    return result_;
  }

  public final Position getPositionAtOffsetFromEnd(double offsetFromEnd, Position position) {
    // Converts to an offset from the start: length 20 and offsetFromEnd 5 give 15.
    Position result_ = curve.getPositionAtOffset(curve.length()-offsetFromEnd,position);
    applyGroundZ(result_);
    return result_;
  }

  private void applyGroundZ(final Point p) {
    p.z = owner.getGround().getZ(p.x,p.y);
  }

  public double getNearestPoint(double x, double y, Point outputPoint) {
    return curve.getNearestPoint(x,y,outputPoint);
  }
  
  /**
   * Width 2 with a dash pattern of 2 units drawn and 3 units skipped.
   */
  private static final BasicStroke queueStroke = new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,4,new float[] { 2, 3},0);
  private static final BasicStroke spareQueueStroke = new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,4,new float[] { 2, 3},0);

  void drawQueue(Graphics2D g,AffineTransform transform) {
    LineArrowGeometry.setupGraphics(g,transform);
    // The colour depends on the reverse flag.
    g.setColor(isReverse() ? owner.getReverseQueueColor() : owner.getQueueColor());
    final Path2D path2D = curve.getPath2D();
    g.setStroke(queueStroke);
    g.draw(path2D);
    // The arrows are drawn with a solid 2-unit line instead of the dashed stroke.
    LineArrowGeometry.setLineStyle(g,2,Presentable.LINE_STYLE_SOLID,false);
    g.setColor(isReverse() ? owner.getReverseQueueColor() : owner.getQueueColor());
    // One arrow of size 3 for each segment, in segment order.
    for(int i=0; i<getSegmentCount(); ++i) {
      LineArrowGeometry.drawSegmentArrow(g,getSegment(i),3);
    }
  }

}
