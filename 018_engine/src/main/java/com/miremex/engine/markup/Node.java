/*
 * Node is the abstract base of network nodes. It holds the paths attached to the node, a fill
 * paint, a speed limit stored in meters per second, and a material-handling descriptor that is
 * created only in doInitialize. addConnection records each path once and makes this node the
 * path's source or target. Transfer distance and transfer position then choose the touching path
 * end by checking whether the path's source is this node. Until the descriptor exists, the
 * transporter methods report no transporters.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Base node for all nodes types.
 */
public abstract class Node extends NetworkMarkupElement implements INode<Node, Path>, LevelMarkup,
  INodeDescriptor<Agent> {


  private static final long serialVersionUID = 9183594137897016975L;
  /**
   * @exclude
   */
  static final PathEnd<Path>[] EMPTY_ENDS = new PathEnd[0];

  /**
   * @exclude
   */
  ArrayList<Path> paths = new ArrayList<>();

  /**
   * This holds either a Color or a Texture. getFillColor and getFillTexture each return it only
   * when it is of their type.
   */
  Paint fillPaint = null;

  NodeRegistry<Node> nodes = new NodeRegistry<>();

  /**
   * @exclude
   */
  private INodeDescriptor<Agent> materialDescriptor;
  /**
   * maxSpeed is kept in meters per second and converted only in the getter and setter. The
   * defaults are no limit and 10.
   */
  private boolean limitSpeed = false;
  private double maxSpeed = 10;

  public Node() {

  }


  
  public Node(final Agent owner) {
    super(owner);
  }

  /**
   * @exclude
   */
  @SafeVarargs
  @Deprecated
  public Node(final Agent owner, ShapeDrawMode shapeDrawingMode, final boolean shapeVisible, final Paint fillPaint, final PathEnd<Path> ... connections) {
    // This delegates with the speed limit off and 10 m/s, the same as the field defaults.
    this(owner, shapeDrawingMode, shapeVisible, fillPaint, false, 10d, connections);
  }

  /**
   * @exclude
   */
  @SafeVarargs
  @Deprecated
  public Node(final Agent owner, ShapeDrawMode shapeDrawingMode, final boolean shapeVisible,final Paint fillPaint, boolean limitSpeed, double maxSpeed, final PathEnd<Path> ... connections) {
    super(owner, shapeDrawingMode, shapeVisible);
    this.fillPaint = fillPaint;
    // The paths list already exists here, because field initializers run once super(...) returns.
    // Each end goes through addConnection, which subclasses may override, and this happens before
    // the speed fields are assigned.
    paths.ensureCapacity(connections.length);
    for(PathEnd<Path> p : connections) {
      addConnection(p.getPath(), p.getType());
    }
    this.limitSpeed = limitSpeed;
    this.maxSpeed = maxSpeed;
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public INodeDescriptor<Agent> getMaterialLibraryDescriptor() {
    return materialDescriptor;
  }

  /**
   * @exclude
   */
  @Override
  void initFillColor() {
    // The default fill goes through setFillColor, so changing it also requests a FILL repaint.
    setFillColor(UtilitiesColor.red);
  }


  /**
   * @exclude
   */
  @Override
  public void addConnection(Path connection, PathEndType endType) {
    // A duplicate returns before the path's source or target is touched. Re-adding a path with the
    // other end type therefore leaves the path's ends as they are.
    if(paths.contains(connection)){
      return;
    }
    paths.add(connection);

    // set self as source/target for connection path.
    // May be added by path as well
    if(endType == PathEndType.BEGIN){
      connection.setSource(this);
    } else {
      connection.setTarget(this);
    }

  }

  /**
   * @exclude
   */
  boolean removePath(Path path) {
    // This only drops the path from the list; the path's source or target is not reset here.
    return paths.remove(path);
  }

  public boolean isLimitSpeed() {
    return limitSpeed;
  }

  /**
   * @category Parameters
   * @exclude
   */
  public void setLimitSpeed(boolean limitSpeed) {
    ensureEditable();
    this.limitSpeed = limitSpeed;
  }

  /**
   * @category Parameters
   * @exclude
   */
  public double getMaxSpeed(SpeedUnits speedUnits) {
    // The stored meters-per-second value is converted into the caller's units on each read.
    return AgentConstants.MPS.convertTo(maxSpeed, speedUnits);
  }

  /**
   * @category Parameters
   * @exclude
   */
  public void setMaxSpeed(double maxSpeed, SpeedUnits speedUnits) {
    ensureEditable();
    // The value is converted into meters per second before it is stored, so the getter can return
    // it in any units.
    this.maxSpeed = speedUnits.convertTo(maxSpeed, AgentConstants.MPS);
  }
  /**
   * @exclude
   */
  @Override
  void doInitialize() {
    super.doInitialize();
    // The descriptor exists only from here on. Before that, the transporter methods return an
    // empty list, return 0, or throw.
    materialDescriptor = IMaterialLibraryDescriptorFactory.create(INodeDescriptor.class, true);
    // this should be finalized by now.
    paths.trimToSize();
  }

  public abstract double getZ();

  /**
   * @exclude
   */
  @Override
  public final int getConnectionsCount() {
    return paths.size();
  }

  /**
   * @exclude
   */
  @Override
  public final Path getConnection(int i) {
    // This throws IndexOutOfBoundsException for any i outside 0 to getConnectionsCount()-1.
    return paths.get(i);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public final double getTransferDistance(Path p1, Path p2) {
    // No reusable points are passed to computeTransferDistance.
    return computeTransferDistance(p1, p2, null, null);
  }

  /**
   * @exclude
   */
  double computeTransferDistance(Path p1, Path p2, Point p1TmpPoint, Point p2TmpPoint) {
    // For each path, the end touching this node is its start point if this node is the source, and
    // its end point otherwise. distance2D ignores z: an end at (0,0) and a start at (3,4) give 5.
    Point point1 =
            p1.getSource() == this ? p1.getStartPoint(p1TmpPoint) : p1.getEndPoint(p1TmpPoint);
    Point point2 =
            p2.getSource() == this ? p2.getStartPoint(p2TmpPoint) : p2.getEndPoint(p2TmpPoint);

    return point1.distance2D(point2);
  }

  Path getOtherPath(Path current) {
    // Only the first two paths are checked. The result is the first path unless that is current,
    // then the second, or null for a one-path node. A node with no paths throws.
    Path p = paths.get(0);
    if(current != p) {
      return p;
    } else {
      return paths.size() == 1 ? null : paths.get(1);
    }
  }

  /**
   * Sets the outline color.
   *
   * @category Appearance
   */
  public abstract void setLineColor(Color color);

  /**
   * Sets the outline paint.
   *
   * @category Appearance
   */
  @Override
  public abstract void setLineColor(Paint paint);

  /**
   * Gets the outline color. <code>null</code> if outline color was changed using
   * {@link #setLineColor(Paint)}
   *
   * @category Appearance
   */
  @Override
  public abstract Color getLineColor();
  /**
   * Returns line array texture. May be null.
   */
  @Override
  public abstract Texture getLineTexture();
  /**
   * Sets the fill color.
   *
   * @category Appearance
   */
  public void setFillColor(Color fillColor) {
    // The cast routes the call to the Paint overload, so both setters share its equality check and
    // repaint.
    setFillColor((Paint)fillColor);
  }

  /**
   * Sets the fill paint.
   *
   * @category Appearance
   */
  @Override
  public void setFillColor(Paint paint) {
    // Objects.equals treats two nulls as equal, so an unchanged paint, null included, triggers no
    // repaint.
    if (Objects.equals(paint, fillPaint)) {
      return;
    }
    fillPaint = paint;
    requestRepaint(RepaintFlags.FILL);
  }

  /**
   * Gets the fill color. <code>null</code> if fill color is not present or was changed using
   * {@link #setFillColor(Paint)}
   *
   * @category Appearance
   */
  @Override
  public Color getFillColor() {
    return fillPaint instanceof Color ? (Color) fillPaint : null;
  }

  /**
   * Gets the fill paint. <code>null</code> if fill texture is not present.
   *
   * @category Appearance
   */
  @Override
  public Texture getFillTexture() {
    return fillPaint instanceof Texture ? (Texture) fillPaint : null;
  }

  /**
   * Get transfer position as linear interpolation between two point in positive direction.
   *
   * @category Space
   */
  @Override
  @MireMexInternalAPI
  public Position getTransferPositionByPercent(Path from, Path to, double percent, Position positionToReuse) {
    // One Position is used as scratch space. The from end is written first and its x and y are
    // saved in sx and sy, then the to end overwrites it. Without saving first, the from
    // coordinates would be lost.
    Position pos = positionToReuse != null ? positionToReuse : new Position();
    // compute point
    if (from.getSource() == this) {
      from.getStartPoint(pos);
    } else {
      from.getEndPoint(pos);
    }
    double sx = pos.x;
    double sy = pos.y;

    if (to.getSource() == this) {
      to.getStartPoint(pos);
    } else {
      to.getEndPoint(pos);
    }
    double dx = pos.x - sx;
    double dy = pos.y - sy;

    // percent 0 gives the from end and 1 gives the to end. Going from (0,0) to (10,0) with percent
    // 0.25 gives (2.5,0) with rotation 0.
    pos.x = sx + dx * percent;
    pos.y = sy + dy * percent;
    pos.z = getZ();

    // angle is direction from x,y
    pos.rotation = Math.atan2(dy, dx);
    pos.verticalRotation = 0;

    computeLocation(pos);

    return pos;
  }

  /**
   * @exclude
   */
  NodeRegistry<Node> getNodes() {
    return nodes;
  }

  @Override
  protected void addProperties(List<String> props, List<String> vals) {
    super.addProperties(props, vals);
    // The fill is reported only when the FILL flag is set on this element.
    if (hasFlag(RepaintFlags.FILL)) {
      RepaintFlags.addProperty(props, vals, "fill", fillPaint);
    }
  }


  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
    return ExtAgentContinuous.class;
  }

  @Override
  public List<Agent> getTransporters() {
    return materialDescriptor == null ? Collections.emptyList() : materialDescriptor.getTransporters();  }

  @Override
  public int getNumberOfTransporters() {
    return materialDescriptor == null ? 0 : materialDescriptor.getNumberOfTransporters();
  }

  @Override
  public Agent getTransporter(int index) {
    if (materialDescriptor == null) {
      // Before initialization there are no transporters, so every index is out of range.
      throw new IndexOutOfBoundsException();
    }
    return materialDescriptor.getTransporter(index);
  }
}
