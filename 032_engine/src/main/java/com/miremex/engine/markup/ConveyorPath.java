/*
 * Represents a conveyor's route as a markup element that links a source and a target node, stores
 * its geometry as a curve of segments and hands nearly all simulation behaviour (speed, agents,
 * failures, direction, priority) to a library descriptor. Routes, endpoints, type, initial speed
 * and gap are configured before `initialize()`, because their setters call
 * `requireNotInitialized`; `freeze()` then also initializes the curve. Positions and stations
 * lying on this conveyor are gathered from the network on first request and cached. For animation
 * it keeps a snapshot of the motion state, from which it extrapolates a travelled offset and turns
 * it into a dash pattern offset for presentation updates.
 */
package com.miremex.engine.markup;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.material_handling.IConveyorPathDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>This class implements the behavior defined by {@link IConveyorPathDescriptor}. </p>
 *
 * @param <T> a data type of agents that can reside on this path
 */
public class ConveyorPath<T extends Agent>
  extends ConveyorMarkupElement<T>
  implements IPath<ConveyorNode<?>> , IConveyorPathDescriptor<T>, Iterable<MarkupSegment>
{
  private static final long serialVersionUID = -3655310882140182380L;

  /**
   * Endpoints are serialized by custom handling rather than the default mechanism; `setSource` and
   * `setTarget` keep them in step with each node's connection list.
   */
  @MireMexCustomSerialization
  private transient ConveyorNode<?> sourceNode;
  @MireMexCustomSerialization
  private transient ConveyorNode<?> targetNode;

  /**
   * May hold a `Color` or a `Texture`; `getLineColor` and `getLineTexture` each return null when
   * the paint is of the other kind.
   */
  private Paint linePaint = UtilitiesColor.markupDefaultNetwork;

  /**
   * Starts at one meter; `getLineWidth` reports it in pixels, and `getWidth` converts it through
   * the space into the requested units.
   */
  private final LengthParameter lineWidth = new LengthParameter(1, AgentConstants.METER);

  /**
   * Null until first requested, then filled from the network. As a transient field it is rebuilt
   * lazily after deserialization.
   */
  private transient List<PositionOnConveyor<T>> positionsOnConveyor;
  private transient List<ConveyorStation<T>> stations;

	/**
	 * Target of most of the delegating methods below; constructors either create one from the
	 * factory or take it as an argument.
	 */
	private IConveyorPathDescriptor<T> libraryDescriptor;

	/**
	 * An inner subclass, so the curve's lifecycle checks and error reports use this path's own
	 * state and messages.
	 */
	private final CircularCurve curve = new ConveyorCurve();

	private boolean drawStands = true;
	private double standsLevel;

	/**
	 * Dash offset last written to the attributes; `updateDynamicProperties` compares against it to
	 * decide whether the offset changed.
	 */
	private double lastOffset = 0;

  //region Animation fields
  private double motionBaseOffset = 0;
  /**
   * Zero on both means the dash pattern has not been computed yet; `getDashPeriod` fills them
   * lazily.
   */
  private double dashOn = 0;
  private double dashOff = 0;
  /**
   * Snapshot taken by `saveMotionState`: model time in seconds, speed in m/s and acceleration in
   * m/s² at the last motion change, used to extrapolate the offset.
   */
  private double motionStartTime = 0;
  private double motionStartSpeed = 0;
  private double motionAcceleration = 0;

  //endregion

	public ConveyorPath(){
		libraryDescriptor = IMaterialLibraryDescriptorFactory.INSTANCE.createConveyorPathDescriptor();
	}

	@Deprecated
	public ConveyorPath(Agent space, ShapeDrawMode shapeDrawMode, boolean is3Dimentional) {
		super(space, shapeDrawMode, is3Dimentional);
		libraryDescriptor = IMaterialLibraryDescriptorFactory.INSTANCE.createConveyorPathDescriptor();
	}

	/**
	 * Delegates to
	 * {@link #ConveyorPath(Agent, ShapeDrawMode, boolean, double, Paint, boolean, double, IConveyorPathDescriptor, ConveyorNode, ConveyorNode, MarkupSegment...)}
	 * with stands drawn at level 0.
	 */
  @Deprecated
	public ConveyorPath(Agent space, ShapeDrawMode shapeDrawMode, boolean is3Dimentional, Paint linePaint,
	                    double lineWidth, IConveyorPathDescriptor<T> libraryDescriptor, ConveyorNode<?> source,
	                    ConveyorNode<?> target, MarkupSegment... segments) {

		// The target constructor takes the width before the paint, so the two arguments swap order
		// here.
		this(space, shapeDrawMode, is3Dimentional, lineWidth, linePaint, true, 0, libraryDescriptor, source, target, segments);
	}

  public ConveyorPath (Agent space, ShapeDrawMode shapeDrawMode, boolean is3Dimentional,
                       double lineWidth, Paint linePaint,
                       boolean drawStands, double standsLevel,
                       IConveyorPathDescriptor<T> libraryDescriptor,
                       ConveyorNode<?> source, ConveyorNode<?> target, MarkupSegment... segments) {


    super(space, shapeDrawMode, is3Dimentional);

    this.linePaint = linePaint;
    this.lineWidth.setValue(lineWidth);
    // Segments and both endpoints must be added before `initialize()` below, since `addSegment`,
    // `setSource` and `setTarget` all require a not-yet-initialized element.
    for (MarkupSegment s : segments) {
      curve.addSegment(s);
    }
    setSource(source);
    setTarget(target);
    this.libraryDescriptor = libraryDescriptor;

    this.drawStands = drawStands;
    this.standsLevel = standsLevel;

    // From here on, setters guarded by `requireNotInitialized` can no longer be used on this path.
    initialize();
  }

  /**
   * After the superclass freeze, the curve is initialized too, so its segment data is fixed
   * together with the element.
   */
  @Override
  void freeze() {
    super.freeze();
    curve.initialize();
  }

	/** {@inheritDoc}
	 * @return a conveyor path descriptor
	 */
	@MireMexInternalAPI
	public IConveyorPathDescriptor<T> getLibraryDescriptor() {
		return libraryDescriptor;
	}

	/**
	 * Takes the network's list of one part kind, keeps entries whose conveyor is this very object
	 * (identity), casts them unchecked, and sorts them ascending by pixel offset; the sort is
	 * stable, so equal offsets keep network order. For example, stations at 30 and 10 come back as
	 * 10, 30. Requires an initialized path.
	 */
	private <P extends ConveyorPathPart<T>> List<P> collectParts(Function<ConveyorNetwork, List<? extends ConveyorPathPart<?>>> output) {
		requireInitialized();
    return Collections.unmodifiableList(output.apply(network).stream().filter( it -> it.getConveyor() == this)
        .map(it -> (P)it).sorted(Comparator.comparingDouble(it -> it.offset)).collect(Collectors.toList()));
	}

	/**
	 * @return list of positions on both sides along this conveyor
	 */
  public List<PositionOnConveyor<T>> getPositionsOnConveyor() {
    // Built once and then cached, so parts added to the network after the first call do not appear
    // in the returned list.
    if( positionsOnConveyor == null ) {
      positionsOnConveyor = collectParts(ConveyorNetwork::getPositionsOnConveyors);
    }

    return positionsOnConveyor;
  }

  /**
   * @return list of stations on this conveyor
   */
  public List<ConveyorStation<T>> getStations() {
    if( stations == null ) {
      stations = collectParts(ConveyorNetwork::getStations);
    }

    return stations;
  }

	/**
	 * Source node
	 */
	@Override
	public ConveyorNode<?> getSource() {
		return sourceNode;
	}

	/**
	 * Setting source node
	 */
	@Override
	public void setSource(ConveyorNode<?> source) {
		requireNotInitialized();
		// Reassigning the current node is a no-op, so the connection is not removed and added
		// again.
		if( sourceNode == source) return; // no change
		// The old node forgets this path before the new one is recorded.
		if( sourceNode != null )
			sourceNode.removeConnection(this);
		sourceNode = source;
		if( sourceNode != null) {
			// Reports an error when both ends would be the same node, which is tested before the
			// connection is registered.
			if (sourceNode == targetNode) {
        errorFormatted("Error: source is the same as target for %s", getNameForMessages());
			}
			// Registers this path's start end with the node.
			sourceNode.addConnection( this, PathEndType.BEGIN);
		}
	}

	/**
	 * Target node
	 */
	@Override
	public ConveyorNode<?> getTarget() {
		return targetNode;
	}

	/**
	 * Setting target node
	 */
	@Override
	public void setTarget(ConveyorNode<?> target) {
		requireNotInitialized();
		// Same identity shortcut as in `setSource`.
		if( targetNode == target) return; // no change
		if( targetNode != null )
			targetNode.removeConnection(this);
		targetNode = target;
		if( targetNode != null) {
			if (targetNode == sourceNode) {
				errorFormatted("Error: source is the same as target for %s", getNameForMessages());
			}
			// Registers this path's finishing end with the node.
			targetNode.addConnection( this, PathEndType.END);
		}
	}

	@Override
	public ConveyorNode<?> getOtherNode(ConveyorNode<?> selected) {
		// Gives the target when passed the source; for any other argument, including a node not on
		// this path, it gives the source.
		return sourceNode == selected ? targetNode : sourceNode;
	}

	/**
	 * Sets whether the stands should be drawn.
	 *
	 * @param drawStands whether the stands should be drawn
	 */
	public void setDrawStands(boolean drawStands) {
		this.drawStands = drawStands;
	}

	/**
	 * @return whether the stands are drawn
	 */
	public boolean isDrawStands() {
		return drawStands;
	}

	/**
	 * Sets z coordinate for stands.
	 *
	 * @param standsLevel z level of stands
	 */
	public void setStandsLevel(double standsLevel) {
		this.standsLevel = standsLevel;
	}

	/**
	 * @return z coordinate for stands
	 */
	public double getStandsLevel() {
		return standsLevel;
	}

	/**
	 * @return whether conveyor agents can move in both directions
	 */
	@Override
	public boolean isBidirectional() {
		return false;
	}

	/**
	 * Not supported: a conveyor path is always unidirectional.
	 *
	 * @param bidirectional ignored
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public void setBidirectional(boolean bidirectional) {
		throw new UnsupportedOperationException();

	}

	/**
	 * @return line color in case linePaint is a color, null otherwise
	 */
	@Override
	public Color getLineColor() {
		return linePaint instanceof Color ? (Color)linePaint : null;
	}

	/**
	 * @return linePaint texture in case linePaint is a texture, null otherwise
	 */
	@Override
	public Texture getLineTexture() {
		return linePaint instanceof Texture ? (Texture)linePaint : null;
	}

	/**
	 * Set linePaint parameter
	 */
	@Override
	public void setLineColor(Paint linePaint) {
		// Null-safe equality check, so setting the same paint does not mark the stroke attribute
		// as changed.
		if( Objects.equals(linePaint, this.linePaint)) {
			return;
		}
		this.linePaint = linePaint;
		markChanged(PresentationAttributes.STROKE);
	}

	public double getWidth(LengthUnits units) {
		return lineWidth.get(getSpace(), units);
	}

	public void setWidth(double w, LengthUnits units) {
		this.lineWidth.set(w, units);
		markChanged(PresentationAttributes.STROKE_WIDTH);
	}

  @Override
  @MireMexInternalAPI
  public double getLineWidth() {
    return lineWidth.getInPixels(this);
  }

  @Override
  @MireMexInternalAPI
  public void setLineWidth(double lineWidth) {
    // Stores the raw value without any unit conversion, unlike `setWidth`, which converts from the
    // given units.
    this.lineWidth.setValue(lineWidth);
    markChanged(PresentationAttributes.STROKE_WIDTH);
  }

  /**
	 * Adds segment to the conveyor's route
	 */
	public void addSegment(MarkupSegment seg){
		requireNotInitialized();
		curve.addSegment(seg);
	}

	/**
	 * Get number of segments representing the conveyor's route
	 * @return number of segments
	 */
	@Override
	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	/**
	 * Get segment from the conveyor's route
	 * @return segment number i
	 */
	@Override
	public MarkupSegment getSegment(int i){
		return curve.getSegment(i);
	}

	/**
	 * Iterates over the segments of the conveyor's route
	 */
	@Override
	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	@Override
	public double length() {
		return curve.length();
	}

	@Override
	public double length(LengthUnits l) {
		// Unlike `length()`, the converting variant requires an initialized path.
		requireInitialized();
		return getSpace().toLengthUnits(length(), l);
	}

	@Override
	public Point getStartPoint() {
		return getStartPoint(null);
	}

	@Override
	public Point getStartPoint(Point dest) {
		// The curve works in its own coordinates; `toLocalPoint` converts the result in place. The
		// overload with no argument passes a null destination.
		Point res = curve.getStartPoint(dest);
		toLocalPoint(res);
		return res;
	}

	@Override
	public Point getEndPoint() {
		return getEndPoint(null);
	}

	@Override
	public Point getEndPoint(Point dest) {
		Point res = curve.getEndPoint(dest);
		toLocalPoint(res);
		return res;
	}

	public Position getStartPosition() {
		return getStartPosition(null);
	}

	@Override
	public Position getStartPosition(Position dest) {
		Position res = curve.startPosition(dest);
		toLocal(res);
		return res;
	}

	public Position getEndPosition() {
		return getEndPosition(null);
	}

	@Override
	public Position getEndPosition(Position dest) {
		Position res = curve.endPosition(dest);
		toLocal(res);
		return res;
	}

	@Override
	public boolean contains(double x, double y) {
		// A squared-distance tolerance of 1e-08 means a point counts as on the path within 1e-4
		// pixels.
		return containsSq(x, y, 1e-08);
	}


  /**
   * Returns true if the provided squared distance from (x,y) to the path is not greater
   * than provided <code>maxDistanceSq</code> value.
   */
  public boolean containsSq(double x, double y, double maxDistanceSq) {
    return curve.containsSq(x, y, maxDistanceSq);
  }

  @Override
	public double getNearestPoint(Point sample, Point nearest) {
		// The squared distance is measured before `nearest` is converted to local coordinates.
		double distSq = curve.getNearestPoint(sample, nearest);
		toLocalPoint(nearest);
		return distSq;
	}

	@Override
	public Point randomPointInside(Random random, Point resultPoint) {
		// Picks a uniform pixel offset along the full curve length, then allocates a point if none
		// was given.
		double offset = Utilities.uniform(0, length(), random);
		if (resultPoint == null) {
			resultPoint = new Point();
		}
		curve.pointAtOffset(offset, resultPoint);
		toLocalPoint(resultPoint);
		return resultPoint;
	}

	@Override
	public Position getPosition(double offset, double counts, Position result) {
		// Clamps offset into [0, counts]; NaN or negative values become 0 because `!(offset >= 0)`
		// catches them. Then it scales the result by length/counts. With length 200 and counts 4,
		// offset 1 gives 50 and offset 5 gives 200; counts of 0 or less always gives 0.
		offset = counts > 0 ? (!(offset >= 0) ? 0 : offset > counts ? counts : offset) * length() / counts : 0;
		return getPositionAtOffset(offset, result);
	}

	@Override
	public Position getPosition(int num, int counts, Position result) {
		// Spreads num over counts−1 gaps and measures from the end. With length 200 and counts 5,
		// num 1 gives val 50 and offset 150. An out-of-range num or counts ≤ 1 gives val 0, which
		// is the path's end point.
		double val = (num < 0 || counts <= 1 || num >= counts) ? 0 : (num * length() / (counts - 1));
		final double offsetFromStart = length() - val;
    return getPositionAtOffset(offsetFromStart, result);
	}

	@Override
	public Position getPositionAtOffset(double offsetPixels, Position position) {
		final Position res = curve.getPositionAtOffset(offsetPixels, position);
		toLocal(res);
		return res;
	}

	@Override
	public Position getPositionAtOffset(double offset, LengthUnits lengthUnits,
	                                    Position resultPosition) {
		// Converts the offset into pixels through the space before resolving the position.
		return getPositionAtOffset(space.toPixels(offset, lengthUnits), resultPosition);
	}


  @Override
  public String toString() {
    return getClass().getSimpleName()
      + "{name=" + getName() + "}";
  }


  @Override
  public ConveyorType getType() {
		return libraryDescriptor.getType();
	}

  @Override
  public void setType(ConveyorType type) {
		// The type can change only before initialization, as it also drives the dash pattern and
		// the 3D type attribute.
		requireNotInitialized();
		libraryDescriptor.setType(type);
  }

	/**
	 * @return whether the conveyor is accumulating
	 */
	public boolean isAccumulating() {
		return getType().isAccumulating();
	}

  @Override
  public boolean isStopped() {
		return libraryDescriptor.isStopped();
  }

  @Override
  public void stop() {
		libraryDescriptor.stop();
  }

  @Override
  public void run() {
		libraryDescriptor.run();
  }

  @Override
  public double getMaxSpeed(SpeedUnits unit) {
		return libraryDescriptor.getMaxSpeed(unit);
  }

  @Override
  public void setMaxSpeed(double maxSpeed, SpeedUnits unit) {
		libraryDescriptor.setMaxSpeed(maxSpeed, unit);
  }

  @Override
  public double getInitialSpeed(SpeedUnits unit) {
		return libraryDescriptor.getInitialSpeed(unit);
  }

  @Override
  public void setInitialSpeed(double initialSpeed, SpeedUnits unit) {
		// Initial speed is fixed after initialization, whereas max speed, acceleration and
		// deceleration stay settable.
		requireNotInitialized();
		libraryDescriptor.setInitialSpeed(initialSpeed, unit);
  }

	@Override
	public double getCurrentSpeed(final SpeedUnits unit) {
		return libraryDescriptor.getCurrentSpeed(unit);
	}

	@Override
	public double getCurrentAcceleration(final AccelerationUnits unit) {
		return libraryDescriptor.getCurrentAcceleration(unit);
	}

	@Override
	public double getAcceleration(final AccelerationUnits unit) {
		return libraryDescriptor.getAcceleration(unit);
	}

	@Override
	public void setAcceleration(final double acceleration, final AccelerationUnits unit) {
		libraryDescriptor.setAcceleration(acceleration, unit);
	}

	@Override
	public double getDeceleration(final AccelerationUnits unit) {
		return libraryDescriptor.getDeceleration(unit);
	}

	@Override
	public double getCellSize(LengthUnits unit) {
		return libraryDescriptor.getCellSize(unit);
	}

	@Override
	public void setCellSize(double cellSize, LengthUnits unit) {
		libraryDescriptor.setCellSize(cellSize, unit);
	}

	@Override
	public void setDeceleration(double deceleration, AccelerationUnits unit) {
		libraryDescriptor.setDeceleration(deceleration, unit);
	}

	@Override
	public double getGap(LengthUnits unit) {
		return libraryDescriptor.getGap(unit);
	}

	@Override
	public void setGap(double gap, LengthUnits unit) {
		// The gap is fixed after initialization; for cell conveyors it also sets the dash spacing.
		requireNotInitialized();
		libraryDescriptor.setGap(gap, unit);
	}


	@Override
	public int size() {
		return libraryDescriptor.size();
	}

	@Override
	public T getAgent(int i) {
		return libraryDescriptor.getAgent(i);
	}

  @Override
  public List<T> getAgents() {
    return libraryDescriptor.getAgents();
  }

  @Override
	public boolean removeAgent(Agent a) {
		return libraryDescriptor.removeAgent(a);
	}

	@Override
	public boolean contains(Agent a) {
		return libraryDescriptor.contains(a);
	}

	@Override
	public void onLeadingEdgeEnter(T a) {
		libraryDescriptor.onLeadingEdgeEnter(a);
	}

	@Override
	public void onTrailingEdgeEnter(T a) {
		libraryDescriptor.onTrailingEdgeEnter(a);
	}

	@Override
	public void onLeadingEdgeExit(T a) {
		libraryDescriptor.onLeadingEdgeExit(a);
	}

	@Override
	public void onTrailingEdgeExit(T a) {
		libraryDescriptor.onTrailingEdgeExit(a);
	}

	@Override
	public void onStarted() {
		libraryDescriptor.onStarted();
	}

	@Override
	public void onStopped() {
		libraryDescriptor.onStopped();
	}

  @Override
  public boolean isFailed() {
    return libraryDescriptor.isFailed();
  }

  @Override
  public void fail() {
    libraryDescriptor.fail();
  }

  @Override
  public void repair() {
    libraryDescriptor.repair();
  }

	@Override
  public void onFailed() {
    libraryDescriptor.onFailed();
  }

  @Override
  public void onRepaired() {
    libraryDescriptor.onRepaired();
  }

	@MireMexInternalAPI
	public void onMotionChanged() {
    // Re-bases the animation on the current offset so the dash motion carries on smoothly with the
    // new speed and acceleration.
    saveMotionState();
	}

	@Override
	public boolean isMainConveyor() {
		return libraryDescriptor.isMainConveyor();
	}

	@Override
	public void setMainConveyor(boolean mainConveyor) {
		libraryDescriptor.setMainConveyor(mainConveyor);
	}

	@Override
	public boolean isMaximumPriority() {
		return libraryDescriptor.isMaximumPriority();
	}

	@Override
	public void setMaximumPriority(boolean value) {
		libraryDescriptor.setMaximumPriority(value);
	}

	@Override
	public T getAgent(double position, LengthUnits units) {
		return libraryDescriptor.getAgent(position, units);
	}

	@Override
	public List<T> getAgents(double fromIncl, double toExcl, LengthUnits units) {
		return libraryDescriptor.getAgents(fromIncl, toExcl, units);
	}

	@Override
	public boolean isReversible() {
		return libraryDescriptor.isReversible();
	}

	@Override
	public void setReversible(boolean value) {
		libraryDescriptor.setReversible(value);
	}

	@Override
	public ConveyorDirection getDirection() {
		return libraryDescriptor.getDirection();
	}

	@Override
	public void setDirection(ConveyorDirection direction) {
		libraryDescriptor.setDirection(direction);
	}

	@Override
	public boolean isChangingDirection() {
		return libraryDescriptor.isChangingDirection();
	}

	@Override
	public void onDirectionChanged(List<T> loadingAgents) {
		libraryDescriptor.onDirectionChanged(loadingAgents);
	}

	@Override
	public double priority(T a) {
		return libraryDescriptor.priority(a);
	}

  @Override
  protected String getTypeName() {
    return "MarkupConveyorPath";
  }

	@Override
	protected void appendAttributes (List<String> names, List<String> values) {
		super.appendAttributes(names, values);

    // Geometry attributes are written only when geometry changed; the 3D height is an eighth of
    // the pixel line width, and stands appear only when enabled.
    if (isChanged(PresentationAttributes.GEOMETRY)) {
      PresentationAttributes.append(names, values, "d", curve.toSvgPath());
      PresentationAttributes.append(names, values, "bidirectional", false);
      PresentationAttributes.append(names, values, "3d-d", curve.toSvgPath3D());
      PresentationAttributes.append(names, values, "3d-z", getZ());
      PresentationAttributes.append(names, values, "3d-type", getType());
      PresentationAttributes.append(names, values, "3d-z-height", getLineWidth() / 8);

			if (drawStands) {
				PresentationAttributes.append(names, values, "3d-stands-z", standsLevel);
			}

    }

    if(isChanged(PresentationAttributes.STROKE_WIDTH)) {
      PresentationAttributes.append(names, values, "stroke-width", getLineWidth());
      // initializes dashOn and dashOff if they are not set yet
      getDashPeriod();
      PresentationAttributes.append(names, values, "stroke-dasharray", SharedUtils.svgNumberFormat(dashOff) + " " + SharedUtils.svgNumberFormat(dashOn));
    }

		if (isChanged(PresentationAttributes.STROKE)) {
			PresentationAttributes.append(names, values, "stroke",  linePaint);
		}

    if(isChanged(PresentationAttributes.OFFSET)) {
      // Both the dash-local offset and the full travelled offset are sent, and the dash offset is
      // remembered for change detection.
      double offset = getDashOffset();
      PresentationAttributes.append(names, values, "offset", offset);
      PresentationAttributes.append(names, values, "3d-offset", getCurrentOffset());
      lastOffset = offset;
    }


	}

	@Override
	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties(boolean forse) {
		// The flag parameter is not used; the offset attribute is marked changed only when the
		// dash offset moved since it was last written.
		double offset = getDashOffset();
		if( offset != lastOffset){
			markChanged(PresentationAttributes.OFFSET);
		}
	}

  private double getDashPeriod() {
    // A zero sum means not yet computed, so the values are recomputed on each call for as long as
    // the sum stays zero. Roller uses an eighth of the line width for each stroke, so a 16 px line
    // gives 2 on and 2 off (period 4). Belt and any type without a case keep 1/1, and cell uses
    // cell size and gap converted from meters to pixels.
    if (dashOn + dashOff == 0)
    {
      double lw = getLineWidth();

      //Default values for the dash on and dash off strokes.
      dashOn  = 1;
      dashOff = 1;

      switch (getType())
      {
        case CONVEYOR_TYPE_ROLLER:
          dashOn = lw / 8;
          dashOff = lw / 8;
          break;
        case CONVEYOR_TYPE_BELT:
          dashOn = 1;
          dashOff = 1;
          break;
        case CONVEYOR_TYPE_CELL:
          Scale scale = getSpace().getScale();

          this.dashOn = scale.toPixels(this.getCellSize(AgentConstants.METER), AgentConstants.METER);
          this.dashOff =  scale.toPixels(this.getGap(AgentConstants.METER), AgentConstants.METER);
          break;
      }
    }

    return dashOn + dashOff;
  }

  private double getDashOffset() {
    // Java's double `%` keeps the sign of the left operand. An offset of 10.5 with period 4 gives
    // 2.5, and −10.5 gives −2.5.
    return getCurrentOffset() % getDashPeriod();
  }

  /**
   * Returns the current motion offset in pixels, based on the saved speed and acceleration
   */
  private double getCurrentOffset() {
    // Constant-acceleration kinematics since the last snapshot, in meters and then converted to
    // pixels. For example, 2 m/s with no acceleration over 3 s adds 6 m to the base offset.
    double dt = getSpace().time(AgentConstants.SECOND) - motionStartTime;
    return motionBaseOffset + getSpace().getScale().toPixels(
      motionStartSpeed * dt + motionAcceleration * dt * dt / 2,
      AgentConstants.METER
    );
  }

  /**
   * Called when motion parameters have been changed
   */
  private void saveMotionState() {
    // The offset must be computed from the old snapshot before the start time, speed and
    // acceleration are replaced; otherwise the distance travelled since the last change would be
    // lost.
    motionBaseOffset = getCurrentOffset();
    motionStartTime = getSpace().time(AgentConstants.SECOND);
    motionStartSpeed = getCurrentSpeed(AgentConstants.MPS);
    motionAcceleration = getCurrentAcceleration(AgentConstants.MPS_SQ);
  }

  /**
   * Sends the curve's initialization checks and error creation to the enclosing path, so the curve
   * follows the path's lifecycle and error messages name the path.
   */
  private class ConveyorCurve extends CircularCurve {

    private static final long serialVersionUID = 5783980319575335873L;

    @Override
    void checkInitialized() {
      ConveyorPath.this.requireInitialized();
    }

    @Override
    void checkNotInitialized() {
      ConveyorPath.this.requireNotInitialized();
    }

    @Override
    RuntimeException error(String format) {
      return ConveyorPath.this.error(format);
    }

    @Override
    RuntimeException error(String pattern, Object... arguments) {
      return ConveyorPath.this.errorFormatted(pattern, arguments);
    }

  }
}
