package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneState;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A stacker crane belonging to a {@link StackerCraneSystem}. Its state, statistics and positions
 * are provided by the system it belongs to.
 */
public class StackerCrane<T extends Agent> extends Crane<T> implements
        AbstractPositionalMarkup, StorageResourceManagementUnit<StackerCraneState>, IMaterialFallible {

  /**
   * Almost every query is delegated to the owning system. Until one is attached, they return 0,
   * false, null or an empty list, and commands do nothing.
   */
  private static final long serialVersionUID = -5249078088946705499L;

  /**
   * @exclude
   */
  private StackerCraneSystem<T> stackerCraneSystem;

  /**
   * Index of this stacker crane.
   * @exclude
   */
  private Integer index = null;

  /**
   * @exclude
   */
  private RailLocation railLocation = new RailLocation( 0.0, LengthUnits.METER);

  public StackerCrane() {
  }

  @MireMexInternalCodegenAPI
  public StackerCrane(double position) {
    // Sets the initial rail location, replacing the default of 0.
    this.railLocation.setValue(position);
  }

  /**
   * Returns the current state of the StackerCrane
   */
  @Override
  public StackerCraneState getState() {
    // Null when the crane is not attached to a system.
    return stackerCraneSystem != null ? stackerCraneSystem.getState(this) : null;
  }


  /**
   * Returns time spent in specified state at this moment in time
   * @param state state of crane
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double timeInState(StackerCraneState state) {
    return stackerCraneSystem != null ? stackerCraneSystem.timeInState(this, state) : 0;
  }

  /**
   * Returns time spent in specified state at this moment in time
   * @param state state of crane
   * @param timeUnits time units
   */
  public double timeInState(StackerCraneState state, TimeUnits timeUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.timeInState(this, state, timeUnits) : 0;
  }

  /**
   * Returns average time spent by the stacker crane on storage operation
   */
  public double averageStorageTime() {
    return stackerCraneSystem != null ? stackerCraneSystem.averageStorageTime(this) : 0;
  }

  /**
   * Returns average time spent by the stacker crane on storage operation
   * @param timeUnits time units
   */
  public double averageStorageTime(TimeUnits timeUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.averageStorageTime(this, timeUnits) : 0;
  }

  /**
   * Returns average time spent by the stacker crane on picking operation
   */
  public double averagePickingTime() {
    return stackerCraneSystem != null ? stackerCraneSystem.averagePickingTime(this) : 0;
  }
  /**
   * Returns average time spent by the stacker crane on picking operation
   * @param timeUnits time units
   */
  public double averagePickingTime(TimeUnits timeUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.averagePickingTime(this, timeUnits) : 0;
  }

  /**
   * Returns the stacker crane utilization
   */
  @Override
  public double getUtilization() {
    return stackerCraneSystem != null ? stackerCraneSystem.getUtilization(this) : 0;
  }

  /**
   * Returns the number of agents handled by the crane
   */
  public int numberOfAgentsHandled() {
    return stackerCraneSystem != null ? stackerCraneSystem.numberOfAgentsHandled(this) : 0;
  }

  /**
   * Reset statistics of crane
   */
  @Override
  public void resetStats() {
    if (stackerCraneSystem != null) {
      stackerCraneSystem.resetStats(this);
    }
  }

  /** @exclude */
  @Override
  @MireMexInternalAPI
  public Point getInitialHookPoint() {
    // Uses the space's scale to get pixels, so the crane must have a space.
    return getInitialHookPoint(x -> getSpace().toPixels(x, AgentConstants.METER));
  }

  /** @exclude */
  @Override
  @MireMexInternalAPI
  public Point getInitialHookPoint(LengthUnits lengthUnits) {
    // The hook starts at the initial lift point.
    return getInitialLiftPoint(lengthUnits);
  }

  /** @exclude
   * @param toPixels*/
  @MireMexInternalLibraryAPI
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public Point getInitialHookPoint(Function<Double, Double> toPixels) {
    // Computed in meters, then each coordinate is scaled: at 10 pixels per meter, (2, 1.5, 0)
    // becomes (20, 15, 0).
    Point result = getInitialHookPoint(AgentConstants.METER);
    result.x = toPixels.apply(result.x);
    result.y = toPixels.apply(result.y);
    result.z = toPixels.apply(result.z);
    return result;
  }

  /**
   * Make crane fail
   */
  @Override
  public void fail() {
    if (stackerCraneSystem != null) {
      stackerCraneSystem.fail(this);
    }
  }

  /**
   * Repair a failed stacker crane.
   */
  @Override
  public void repair() {
    if (stackerCraneSystem != null) {
      stackerCraneSystem.repair(this);
    }
  }

  /**
   * @return {@code true} if the crane is failed, e.g. broken, otherwise returns {@code false}.
   */
  @Override
  public boolean isFailed() {
    return stackerCraneSystem != null ? stackerCraneSystem.isFailed(this) : false;
  }

  /**
   * @return {@code true} if the crane is ready, otherwise returns {@code false}.
   */
  @Override
  public boolean isReady() {
    return stackerCraneSystem != null ? stackerCraneSystem.isReady(this) : false;
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalLibraryAPI
  public void onLoading(T agent) {}

  /**
   * @exclude
   */
  @Override
  @MireMexInternalLibraryAPI
  public void onUnloading(T agent) {}

  /**
   * @exclude
   */
  @MireMexInternalLibraryAPI
  public boolean isLoaded() {
    return stackerCraneSystem != null ? stackerCraneSystem.isLoaded(this) : false;
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public Position getAbsoluteHookPosition() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getAbsoluteHookPosition(this)
            : null;
  }

  /**
   * Returns the height of the stacker crane
   */
  @Override
  @MireMexInternalLibraryAPI
  public double getCraneHeight() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getCraneHeight()
            : 0;
  }

  /**
   * Returns the height of the stacker crane
   * @param lengthUnits length units
   */
  @Override
  @MireMexInternalLibraryAPI
  public double getCraneHeight(LengthUnits lengthUnits) {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getCraneHeight(lengthUnits)
            : 0;
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public double getStatisticsStartTime() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getStatisticsStartTime()
            : 0;
  }

  /** @exclude */
  @Override
  public boolean contains(double v, double v1) {
    // Never reports a point as inside the crane.
    return false;
  }

  @Override
  public double getRotation() {
    return stackerCraneSystem != null ? stackerCraneSystem.getRotation() : 0;
  }

  /**
   * @exclude
   */
  public Agent getServicedAgent() {
    return stackerCraneSystem != null ? stackerCraneSystem.getServicedAgent(this) : null;
  }

  /**
   * @exclude
   */
  @MireMexInternalLibraryAPI
  public void setStackerCraneSystem(StackerCraneSystem<T> stackerCraneSystem) {
    // The system must not be null, since its owner is read right away. The index is this crane's
    // position in the system's crane list, or -1 if it is not in the list yet, so the crane should
    // be listed before this call.
    requireNotInitialized();
    this.stackerCraneSystem = stackerCraneSystem;
    this.setOwner(this.stackerCraneSystem.owner);
    this.index = this.getStackerCraneSystem().getStackerCranes().indexOf(this);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public Level getLevel() {
    // Once attached, the crane always reports the system's level.
    if (stackerCraneSystem != null) {
      return stackerCraneSystem.getLevel();
    }
    return super.getLevel();
  }

  /**
   * @exclude
   */
  @MireMexInternalLibraryAPI
  public StackerCraneSystem getStackerCraneSystem() {
    return stackerCraneSystem;
  }

  /** @exclude */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getBaseLength() {
    return stackerCraneSystem != null ? stackerCraneSystem.getBaseLength() : 0;
  }

  /**
   * @exclude
   */
  public double getBaseLength(LengthUnits lengthUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.getBaseLength(lengthUnits) : 0;
  }

  /**
   * Returns the initial point for the elevator of the {@code StackerCrane}.
   * @exclude
   */
  @MireMexInternalLibraryAPI
  public Point getInitialLiftPoint() {
    double x = getRailLocation();
    // The lift is centered across the base: an offset of 1 and a base length of 2 give y = 2.
    double y = getLiftBaseOffset() + getBaseLength() / 2;
    double z = getInitialLiftElevation();

    return new Point(x, y, z);
  }

  @MireMexInternalLibraryAPI
  public Point getInitialLiftPoint(LengthUnits lengthUnits) {
    double x = getRailLocation(lengthUnits);
    double y = getLiftBaseOffset(lengthUnits) + getBaseLength(lengthUnits) / 2;
    double z = getInitialLiftElevation(lengthUnits);

    return new Point(x, y, z);
  }

  private double getLiftBaseOffset() {
    return stackerCraneSystem != null ? stackerCraneSystem.getCraneOffset() : 0;
  }

  private double getLiftBaseOffset(LengthUnits lengthUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.getCraneOffset(lengthUnits) : 0;
  }
  private double getInitialLiftElevation() {
    return stackerCraneSystem != null ? stackerCraneSystem.getInitialLiftHeight() : 0;
  }

  private double getInitialLiftElevation(LengthUnits lengthUnits) {
    return stackerCraneSystem != null ? stackerCraneSystem.getInitialLiftHeight(lengthUnits) : 0;
  }

  /**
   * @exclude
   */
  public List<Agent> getAgents() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getAgents(this)
            : Collections.emptyList();
  }

  /**
   * @exclude
   */
  public List<Agent> getAgentsInQueue() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getAgentsInQueue(this)
            : Collections.emptyList();
  }

  /**
   * @return the position of the crane trolley in 3D space.
   */
  public Position getTrolleyPosition() {
    return stackerCraneSystem != null ? stackerCraneSystem.getTrolleyPosition(this) : null;
  }

  /**
   * @return the position of the crane frame in 3D space.
   */
  public Position getFramePosition() {
    return stackerCraneSystem != null ? stackerCraneSystem.getFramePosition(this) : null;
  }

  /**
   * @return the position of the crane mast in 3D space.
   */
  public Position getMastPosition() {
    return stackerCraneSystem != null ? stackerCraneSystem.getMastPosition(this) : null;
  }

  /**
   * Moves the {@code StackerCrane} to its input station.
   * @exclude
   */
  public void moveToInputStation() {
    if (stackerCraneSystem != null) {
      stackerCraneSystem.moveToInputStation(this);
    }
  }

  @Override
  @MireMexInternalLibraryAPI
  public void setRetrievalSystem(StorageRetrievalSystem retrievalSystem) {
    // Only a StackerCraneSystem is accepted. Any other system type throws.
    if (retrievalSystem instanceof StackerCraneSystem) {
      setStackerCraneSystem((StackerCraneSystem<T>) retrievalSystem);
    }
    else {
      throw new RuntimeException("Unrecognized type of storage retrieval system");
    }
  }

  @Override
  @MireMexInternalLibraryAPI
  public StorageRetrievalSystem getRetrievalSystem() {
    return getStackerCraneSystem();
  }

  /**
   * @exclude
   */
  @MireMexInternalLibraryAPI
  public int getIndex() {
    // The index is null until a system is attached, so calling this earlier fails when it is
    // unboxed.
    return index;
  }

  /** @exclude */
  @Override
  @MireMexInternalAPI
  public UnitType getType() {
    return UnitType.STACKER_CRANE;
  }

  @Override
  @MireMexInternalLibraryAPI
  public void setState(StackerCraneState state) {
    if(stackerCraneSystem != null) {
      stackerCraneSystem.setState(this, state);
    }
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getRailLocation() {
    // The rail location is resolved in the context of this crane.
    return railLocation.getValue(this);
  }

  public double getRailLocation(LengthUnits lengthUnits) {
    return railLocation.getValue(this, lengthUnits);
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public PointNode getInputNode() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getInputNode(this)
            : null;
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public PointNode getOutputNode() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getOutputNode(this)
            : null;
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public ConveyorPath getInputConveyor() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getInputConveyor(this)
            : null;
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public ConveyorPath getOutputConveyor() {
    return stackerCraneSystem != null
            ? stackerCraneSystem.getOutputConveyor(this)
            : null;
  }

}
