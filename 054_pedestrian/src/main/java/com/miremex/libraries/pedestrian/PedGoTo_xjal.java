/*
 * Moves pedestrian agents that enter through port in toward a target, holding each one in a manual
 * Delay (processBlock) until the step logic decides it has arrived, then passing it through
 * exitBlock to out. On entry, startAgent computes a route and records it in agentPaths as a
 * GoToCommand attached to the agent's path follower. The route is either an automatic navigation
 * channel or a custom path, and it may be reused by every member of a group. Each refresh of the
 * settings' SFM process runs step, which advances waypoints, reroutes queueing agents and ends the
 * delay for agents that have arrived. cancel and free pull agents out of processBlock into
 * cancelBlock or freeBlock. Exit, cancel, free and both remove methods all call removeAgentPath,
 * so agentPaths tracks exactly the agents this block is moving. The remaining members supply
 * parameter access, icon shapes, ports, click inspection and owner lookups for the model editor
 * and animation.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedGoTo_xjal<T extends Agent> extends PedBlock_xjal {

  /**
   * Destination hook for an agent. This class returns null, and computeTargetPath and
   * computeChannelPath dereference the result, so a subclass overriding it has to return a real
   * target.
   */
  public PedTarget target(T agent) {
    return null;
  }

  /**
   * Selects the route source in computePath: AUTO goes through computeTargetPath (a navigation
   * channel to target), CUSTOM goes through computeChannelPath (the channel hook or a straight
   * line).
   */
  public PedConstants.PathChoice pathChoice;

  /**
   * Default used by setParametersToDefaultValues, so a freshly reset block routes automatically.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.PathChoice _pathChoice_DefaultValue_xjal() { return PATH_CHOICE_AUTO; }

  /**
   * The early return on an equal value means change hooks and onChange fire only on a real change.
   * The per-field hook runs first with the previous value, then the generic onChange.
   */
  public void set_pathChoice(PedConstants.PathChoice value) {
    if (value == pathChoice) return;
    PedConstants.PathChoice oldValue = this.pathChoice;
    this.pathChoice = value;
    onChange_pathChoice_xjal(oldValue);
    onChange();
  }

  /**
   * Re-runs the per-field change hook without altering the stored value.
   */
  protected void onChange_pathChoice() {
    onChange_pathChoice_xjal(this.pathChoice);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_pathChoice_xjal(PedConstants.PathChoice oldValue) {
  }

  /**
   * Custom path hook used only when pathChoice is CUSTOM. Returning null makes computeChannelPath
   * build a straight PedPath from the agent's location to the target point.
   */
  public PedPath channel(T agent) {
    return null;
  }

  /**
   * When true: buildPath draws straight lines, setAgentPath marks the agent collision-free until
   * removeAgentPath clears it, and step skips queue updates and rerouting.
   */
  public boolean ignoreObstacles;

  @MireMexInternalCodegenAPI
  public boolean _ignoreObstacles_DefaultValue_xjal() { return false; }

  /**
   * Same change pattern as set_pathChoice: nothing fires unless the flag actually flips.
   */
  public void set_ignoreObstacles(boolean value) {
    if (value == ignoreObstacles) return;
    boolean oldValue = this.ignoreObstacles;
    this.ignoreObstacles = value;
    onChange_ignoreObstacles_xjal(oldValue);
    onChange();
  }

  protected void onChange_ignoreObstacles() {
    onChange_ignoreObstacles_xjal(this.ignoreObstacles);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_ignoreObstacles_xjal(boolean oldValue) {
  }

  /**
   * When false, computePath caches the first computed route of each group in groupPaths, and later
   * members re-base that route at their own location instead of computing a new one.
   */
  public boolean disableGroupPaths;

  @MireMexInternalCodegenAPI
  public boolean _disableGroupPaths_DefaultValue_xjal() { return false; }

  /**
   * Same change pattern as the other setters. Flipping it does not clear routes already cached in
   * groupPaths.
   */
  public void set_disableGroupPaths(boolean value) {
    if (value == disableGroupPaths) return;
    boolean oldValue = this.disableGroupPaths;
    this.disableGroupPaths = value;
    onChange_disableGroupPaths_xjal(oldValue);
    onChange();
  }

  protected void onChange_disableGroupPaths() {
    onChange_disableGroupPaths_xjal(this.disableGroupPaths);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_disableGroupPaths_xjal(boolean oldValue) {
  }

  public static final PedConstants.PathChoice PATH_CHOICE_AUTO = PedConstants.PathChoice.AUTO;

  public static final PedConstants.PathChoice PATH_CHOICE_CUSTOM = PedConstants.PathChoice.CUSTOM;

  /**
   * Read-only live view over agentPaths' keys, exposed through getPeds_2. It is transient, so
   * initPedsView and readCustomData rebuild it after creation, variable setup or deserialization.
   */
  private transient Set<T> pedsView;

  /**
   * Registered with the group manager in loadSettings and removed in dispose. It is only used to
   * evict cached group routes.
   */
  private final PedGoTo_xjal<T>.GroupListener groupListener = new GroupListener();

  /**
   * Registered with the SFM process in loadSettings. Each refresh drives one call to step.
   */
  private final PedGoTo_xjal<T>.StepListener stepListener = new StepListener();

  /**
   * One GoToCommand per agent currently held in processBlock. The insertion order of LinkedHashMap
   * makes step, cancelAll and freeAll visit agents in the order they entered.
   */
  private LinkedHashMap<T, GoToCommand> agentPaths = new LinkedHashMap<T, GoToCommand>();

  /**
   * Route shared by the members of each group. A stored value may be null when the first member
   * got no path, and then the next member recomputes its own.
   */
  private HashMap<PedGroup, PedRoute> groupPaths = new HashMap<PedGroup, PedRoute>();

  /**
   * User hook called first in startAgent, before the route is computed.
   */
  public void onEnter(T agent) {
  }

  /**
   * User hook called after the path has been removed, both for normal exit and for exit through
   * freeBlock.
   */
  public void onExit(T agent) {
  }

  /**
   * User hook called from cancelAgentPath after the path has been removed.
   */
  public void onCancel(T agent) {
  }

  /**
   * Applies the superclass defaults first, then overwrites the three fields declared here from
   * their default methods.
   */
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    pathChoice = _pathChoice_DefaultValue_xjal();
    ignoreObstacles = _ignoreObstacles_DefaultValue_xjal();
    disableGroupPaths = _disableGroupPaths_DefaultValue_xjal();
  }

  /**
   * With doFire the value goes through the setter, so change hooks and onChange run only if the
   * value differs. Without it the field is assigned silently. Returns true for the three names
   * handled here and defers any other name to the superclass.
   */
  public boolean setParameter(String parameterName, Object value, boolean doFire) {
    switch(parameterName) {
    case "pathChoice":
      if(doFire) {
        set_pathChoice((com.miremex.libraries.pedestrian.PedConstants.PathChoice)value);
        return true;
      }

      this.pathChoice = (com.miremex.libraries.pedestrian.PedConstants.PathChoice)value;
      return true;

    case "ignoreObstacles":
      if(doFire) {
        set_ignoreObstacles((Boolean)value);
        return true;
      }

      this.ignoreObstacles = (boolean)value;
      return true;

    case "disableGroupPaths":
      if(doFire) {
        set_disableGroupPaths((Boolean)value);
        return true;
      }

      this.disableGroupPaths = (boolean)value;
      return true;
    }

    return super.setParameter(parameterName, value, doFire);
  }

  /**
   * The method-level T hides the class's agent type parameter, so the cast targets whatever the
   * caller expects. Booleans are boxed with Boolean.valueOf.
   */
  public <T> T getParameter(String parameterName) {
    switch(parameterName) {
    case "pathChoice":
      return (T)this.pathChoice;

    case "ignoreObstacles":
      return (T)Boolean.valueOf(this.ignoreObstacles);

    case "disableGroupPaths":
      return (T)Boolean.valueOf(this.disableGroupPaths);
    }

    return (T)super.getParameter(parameterName);
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Built once and cached in a static field shared by all instances: the superclass names followed
   * by the three names declared here. For example, a super list [a, b] yields [a, b, pathChoice,
   * ignoreObstacles, disableGroupPaths].
   */
  public String[] getParameterNames() {
    if(parameterNames == null) {
      List list;
      (list = new ArrayList(Arrays.asList(super.getParameterNames()))).add("pathChoice");
      list.add("ignoreObstacles");
      list.add("disableGroupPaths");
      parameterNames = (String[])list.toArray(new String[list.size()]);
    }

    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors4 = null;

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Lazily built once per class from the superclass descriptors plus this class's members, then
    // shared statically.
    if(elementDescriptors4 == null) {
      elementDescriptors4 = createElementDescriptors(super.getElementDesciptors(), PedGoTo_xjal.class);
    }

    return elementDescriptors4;
  }

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  /**
   * Holds agents while they walk. Its out is connected to exitBlock.in in doCreate.
   */
  public Delay<T> processBlock;

  /**
   * Receives agents removed by cancel or cancelGroupAgents. Its entry callback clears the path and
   * calls onCancel.
   */
  public Enter<T> cancelBlock;

  /**
   * Receives agents when processBlock releases them. Its entry callback clears the path and calls
   * onExit.
   */
  public PlainTransfer<T> exitBlock;

  /**
   * Receives agents removed by free or freeGroupAgents. Its entry callback clears the path and
   * calls onExit.
   */
  public Enter<T> freeBlock;

  /**
   * Matches by identity against the four inner blocks and falls back to the superclass for
   * anything else.
   */
  public String getNameOf(Agent element) {
    if(element == processBlock) return "processBlock";
    if(element == cancelBlock) return "cancelBlock";
    if(element == exitBlock) return "exitBlock";
    if(element == freeBlock) return "freeBlock";
    return super.getNameOf(element);
  }

  public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
    return super.getAnimationSettingsOf(element);
  }

  public String getNameOf(AgentList<?> population) {
    return super.getNameOf(population);
  }

  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
    return super.getAnimationSettingsOf(population);
  }

  /**
   * A Delay whose entry callback starts navigation. The timeInterval argument is ignored because
   * the delay is ended explicitly by step through stopDelay. Database logging is switched off.
   */
  protected Delay<T> instantiate_processBlock_xjal() {
    return new Delay(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6734956100088414721L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType _loggingType) { return false; }

      @Override
      public final void onEnter(Agent agent, double timeInterval) {
        onProcessEnter((T)agent);
      }
    };
  }

  /**
   * Kept separate from createProcessBlock so that parameters are set before create is called, as
   * doCreate orders them.
   */
  private void configureProcessBlock(Delay<T> block) {
    applyProcessBlockParameters(block);
  }

  @MireMexInternalCodegenAPI
  private void createProcessBlock(Delay<T> block) {
    doCreateProcessBlock(block);
  }

  /**
   * Manual type: agents leave only when step calls stopDelay for them. maximumCapacity is set so
   * the Delay does not limit how many pedestrians walk at once. Every other field takes the
   * Delay's own default.
   */
  private static void applyProcessBlockParameters(Delay block) {
    block.type = Delay.MANUAL;
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.entityLocation = block._entityLocation_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void doCreateProcessBlock(Delay block) {
    block.create();
  }

  /**
   * An Enter block whose entry callback cleans up a cancelled agent before it leaves through ccl.
   */
  protected Enter<T> instantiate_cancelBlock_xjal() {
    return new Enter(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6734956100426826325L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType _loggingType) { return false; }

      @Override
      public final void onEnter(Agent agent) {
        cancelAgentPath((T)agent);
      }
    };
  }

  private void configureCancelBlock(Enter<T> block) {
    applyCancelBlockParameters(block);
  }

  @MireMexInternalCodegenAPI
  private void createCancelBlock(Enter<T> block) {
    doCreateCancelBlock(block);
  }

  /**
   * pushProtocol is turned off, and the location and population options stay at the Enter
   * defaults.
   */
  private static void applyCancelBlockParameters(Enter block) {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
    block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
    block.pushProtocol = false;
  }

  @MireMexInternalCodegenAPI
  private static void doCreateCancelBlock(Enter block) {
    block.create();
  }

  /**
   * A PlainTransfer whose entry callback cleans up an agent that finished normally before it
   * continues to out.
   */
  protected PlainTransfer<T> instantiate_exitBlock_xjal() {
    return new PlainTransfer(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6734956100359804421L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType _loggingType) { return false; }

      public final void onEnter(Agent agent) {
        exitAgent((T)agent);
      }
    };
  }

  private void configureExitBlock(PlainTransfer<T> block) {
  }

  @MireMexInternalCodegenAPI
  private void createExitBlock(PlainTransfer<T> block) {
    doCreateExitBlock(block);
  }

  private static void noOp() {
  }

  @MireMexInternalCodegenAPI
  private static void doCreateExitBlock(PlainTransfer block) {
    block.create();
  }

  /**
   * An Enter block whose entry callback cleans up a freed agent before it leaves through fre.
   */
  protected Enter<T> instantiate_freeBlock_xjal() {
    return new Enter(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6734955910359061250L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType _loggingType) { return false; }

      @Override
      public final void onEnter(Agent agent) {
        exitAgentFromFree((T)agent);
      }
    };
  }

  private void configureFreeBlock(Enter<T> block) {
    applyFreeBlockParameters(block);
  }

  @MireMexInternalCodegenAPI
  private void createFreeBlock(Enter<T> block) {
    doCreateFreeBlock(block);
  }

  /**
   * Same settings as the cancel block: defaults plus pushProtocol off.
   */
  private static void applyFreeBlockParameters(Enter block) {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
    block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
    block.pushProtocol = false;
  }

  @MireMexInternalCodegenAPI
  private static void doCreateFreeBlock(Enter block) {
    block.create();
  }

  /**
   * Single entry point from processBlock into the navigation logic.
   */
  private void onProcessEnter(T agent) {
    startAgent(agent);
  }

  /**
   * The path is removed before onCancel, so inside the hook the agent is no longer in agentPaths
   * or the peds view.
   */
  private void cancelAgentPath(T agent) {
    removeAgentPath(agent);
    onCancel(agent);
  }

  private void exitAgent(T agent) {
    removeAgentPath(agent);
    onExit(agent);
  }

  private void exitAgentFromFree(T agent) {
    removeAgentPath(agent);
    onExit(agent);
  }

  /**
   * With a solid-cancelling group, every member of the group tracked here is cancelled together.
   * Otherwise only this agent is cancelled, and only if tracked, and it is first taken out of its
   * group. processBlock.remove returns null when the agent is not inside it, and then nothing is
   * moved. When it succeeds, cancelBlock.take triggers cancelAgentPath.
   */
  protected void cancel(T agent) {
    PedGroup group = PedExtensionUtils.getGroup(agent);
    if (group != null && group.isSolidCancelling()) {
      cancelGroupAgents(group);
    } else {
      if (!hasAgentPath(agent)) {
        return;
      }

      if (group != null && !group.isSolidCancelling()) {
        group.remove(agent);
      }

      Agent removedAgent = processBlock.remove(agent);
      if (removedAgent != null) {
        cancelBlock.take(agent);
      }
    }
  }

  /**
   * Registers the command both here and in the agent's path follower, so step and the movement
   * model see the same route. The start time is recorded last, once the route is attached.
   */
  private void setAgentPath(T agent, PedRoute route) {
    GoToCommand state = new GoToCommand(route);
    this.agentPaths.put(agent, state);
    PedExtension ext = PedExtensionUtils.getExtension(agent);
    ext.getPathFollower().add(state);
    if(this.ignoreObstacles) {
      ext.setCollisionFree(true);
    }

    state.recordStartTime(agent);
  }

  /**
   * Undoes setAgentPath: the movement for the finished leg is logged before the command is
   * detached, and the collision-free flag is cleared under the same ignoreObstacles condition that
   * set it.
   */
  private void removeAgentPath(T agent) {
    GoToCommand state = this.agentPaths.remove(agent);
    state.logMovement(agent);
    PedExtension ext = PedExtensionUtils.getExtension(agent);
    ext.getPathFollower().remove(state);
    if(this.ignoreObstacles) {
      ext.setCollisionFree(false);
    }

  }

  /**
   * Example with groups enabled: member A of group G enters, no G entry exists, so A computes its
   * route and stores a copy re-based at A's location. Member B then finds that entry and gets new
   * PedRoute(cached, B's location) without any navigation query.
   */
  private PedRoute computePath(T agent) {
    PedRoute path = null;
    PedGroup group = PedExtensionUtils.getGroup(agent);
    if (!this.disableGroupPaths && group != null) {
      path = this.groupPaths.get(group);
      if (path != null) {
        return new PedRoute(path, new PedPoint2D(PedExtensionUtils.getLocation(agent)));
      }
    }

    // No default branch: a pathChoice other than AUTO or CUSTOM leaves path null.
    switch(this.pathChoice) {
    case AUTO:
      path = this.computeTargetPath(agent);
      break;
    case CUSTOM:
      path = this.computeChannelPath(agent);
    }

    // Members of the same group reuse the path of the first member
    if (!this.disableGroupPaths && group != null) {
      // The cached value is re-based at the first member's location. A null path stores null, so
      // the next member recomputes.
      PedRoute newRoute = null;
      if (path != null) {
        newRoute = new PedRoute(path, new PedPoint2D(PedExtensionUtils.getLocation(agent)));
      }

      this.groupPaths.put(group, newRoute);
    }

    return path;
  }

  /**
   * Builds an automatic route through buildPath, which respects ignoreObstacles.
   */
  private PedRoute computeTargetPath(T agent) {
    PedTarget target = target(agent);
    return buildPath(agent, target);
  }

  /**
   * The target is used both as the fallback end point and as the route's target, even when the
   * channel hook supplies the path.
   */
  private PedRoute computeChannelPath(T agent) {
    PedTarget target = target(agent);
    PedPath path = channel(agent);
    if (path == null) {
      PedPoint2D loc = new PedPoint2D(PedExtensionUtils.getLocation(agent));
      PedPoint2D targetPoint = target.getPoint();
      path = PedPath.create(loc, targetPoint);
    }

    return new PedRoute(path, target);
  }

  private GoToCommand getAgentState(T agent) {
    return this.agentPaths.get(agent);
  }

  /**
   * Runs once per SFM refresh. Agents that arrive are only collected during the forEach and
   * released afterwards, because stopDelay sends them on to exitBlock, whose callback removes them
   * from agentPaths. Changing the map inside its own forEach would throw
   * ConcurrentModificationException.
   */
  protected void step() {
    List<T> toRemove = new LinkedList();
    double stepInSec = this.time(SECOND);
    this.agentPaths.forEach((agent, command) -> {
      PedExtension ext = PedExtensionUtils.getExtension(agent);
      Vector3D pos = ext.getPositionVector();
      Vector3D vel = ext.getVelocityVector();
      // End of the segment tested this step: the current position plus one velocity vector.
      Vector3D position = new Vector3D(pos.x + vel.x, pos.y + vel.y, pos.z + vel.z);
      boolean remove = false;

      // Skip every waypoint already reached during this step
      boolean shouldLoop;
      // Repeats while waypoints keep being hit, so several closely spaced points can be passed in
      // one step. When the point hit is the command's start point, the agent is marked done and
      // the loop stops.
      do {
        shouldLoop = false;
        PedTarget curPoint = command.currentPoint();
        if (curPoint.containsPoint(pos) || curPoint.intersects(pos, position)) {
          if (curPoint == command.getStartPoint()) {
            remove = true;
          } else {
            command.updateCurrentPoint();
            command.startQueue(ext, stepInSec);
            shouldLoop = true;
          }
        }
      } while(shouldLoop);

      // Arrived agents get zero velocity so they do not drift past the end. For the others, when
      // obstacles count, the queue state is refreshed, and an agent that is queueing gets a new
      // route.
      if (remove) {
        toRemove.add(agent);
        ext.getSpeedometer().setVelocity((double)0.0F, (double)0.0F);
      } else {
        if (!this.ignoreObstacles) {
          command.updateQueue(ext, stepInSec);
          if (command.getQueueState().queueing) {
            this.rerouteAgent(agent);
          }
        }

      }
    });
    // Ends the delay of each arrived agent, which moves it into exitBlock.
    Iterator iterator = toRemove.iterator();

    while(iterator.hasNext()) {
      Agent agent = (Agent)iterator.next();
      this.processBlock.stopDelay(agent);
    }

  }

  /**
   * Iterates over a copy of the keys, because each cancel removes entries from agentPaths.
   */
  protected void cancelAll() {
    ArrayList<T> allAgents = new ArrayList<T>(this.agentPaths.keySet());
    Iterator iterator = allAgents.iterator();

    while(iterator.hasNext()) {
      Agent agent = (Agent)iterator.next();
      this.cancel((T)agent);
    }

  }

  /**
   * Order matters: onEnter runs before the route is computed, and the route must be registered
   * before the initial velocity can read its first point. A pending target distance (anything but
   * NaN) sets a one-time start velocity toward the first point. For example, start (0,0), point
   * (3,4) and comfortable speed 1.2 give length 5, unit vector (0.6,0.8) and velocity (0.72,0.96).
   * NaN is then stored again so this runs once.
   */
  private void startAgent(T agent) {
    this.onEnter(agent);
    PedRoute route = this.computePath(agent);
    this.setAgentPath(agent, route);
    PedExtension ext = agent.ext(PedExtension.class);
    if (!Double.isNaN(ext.getTargetDistance())) {
      GoToCommand command = this.agentPaths.get(agent);
      PedTarget target = command.currentPoint();
      PedPoint2D start = ext.getPositionVector();
      PedPoint2D endPoint = target.getPoint();
      double vx = endPoint.x - start.x;
      double vy = endPoint.y - start.y;
      double length = Utilities.getLength(vx, vy);
      vx /= length;
      vy /= length;
      double comfortableSpeed = ext.getComfortableSpeed();
      vx *= comfortableSpeed;
      vy *= comfortableSpeed;
      ext.getSpeedometer().setVelocity(vx, vy);
      ext.setTargetDistance(Double.NaN);
    }
  }

  /**
   * Returns the live unmodifiable view, which reflects later entries and exits.
   */
  protected Set<T> getPeds_2() {
    return this.pedsView;
  }

  /**
   * True exactly while the agent is being moved by this block.
   */
  final boolean hasAgentPath(Agent agent) {
    return this.agentPaths.containsKey(agent);
  }

  /**
   * Copies the member list before iterating. Members not tracked here are skipped, and unlike the
   * single-agent branch of cancel, members stay in the group.
   */
  private void cancelGroupAgents(PedGroup group) {
    ArrayList<T> toCancel = new ArrayList(group.getPeds());
    Iterator iterator = toCancel.iterator();

    while(iterator.hasNext()) {
      Agent agent = (Agent)iterator.next();
      if (this.hasAgentPath(agent)) {
        Agent removedAgent = this.processBlock.remove(agent);
        if (removedAgent != null) {
          this.cancelBlock.take((T) agent);
        }
      }
    }

  }

  /**
   * Like the non-group branch of cancel, but routes the agent to freeBlock and does not touch
   * group membership. Untracked agents are ignored.
   */
  protected void free(T agent) {
    if (!this.hasAgentPath(agent)) {
      return;
    }

    Agent removedAgent = this.processBlock.remove(agent);
    if (removedAgent != null) {
      this.freeBlock.take(agent);
    }

  }

  /**
   * Copies the keys first, because each free shrinks agentPaths.
   */
  protected void freeAll() {
    ArrayList<T> allAgents = new ArrayList(this.agentPaths.keySet());
    Iterator iterator = allAgents.iterator();

    while(iterator.hasNext()) {
      Agent agent = (Agent)iterator.next();
      this.free((T)agent);
    }

  }

  /**
   * Group counterpart of free, with the same copy-and-filter pattern as cancelGroupAgents.
   */
  private void freeGroupAgents(PedGroup group) {
    ArrayList<T> toFree = new ArrayList(group.getPeds());
    Iterator iterator = toFree.iterator();

    while(iterator.hasNext()) {
      Agent agent = (Agent)iterator.next();
      if (this.hasAgentPath(agent)) {
        Agent removedAgent = this.processBlock.remove(agent);
        if (removedAgent != null) {
          this.freeBlock.take((T) agent);
        }
      }
    }

  }

  /**
   * Listener registration comes after super.loadSettings, which makes the settings available
   * through getSettings.
   */
  @Override
  final void loadSettings() {
    super.loadSettings();
    this.getSettings().getGroupManager().addListener(this.groupListener);
    this.getSettings().algorithmSFMProcess_xjal.addListener(this.stepListener);
  }

  /**
   * Drops the cached shared route so that a later group does not reuse it.
   */
  private void removeGroupPath(PedGroup group) {
    this.groupPaths.remove(group);
  }

  /**
   * Counts agents inside processBlock, which are the same agents tracked in agentPaths.
   */
  protected int size() {
    return this.processBlock.size();
  }

  /**
   * Recreates the transient view over the restored map. The stream itself is not read.
   */
  public void readCustomData(ObjectInputStream inputStream) {
    this.pedsView = Collections.unmodifiableSet(this.agentPaths.keySet());
  }

  /**
   * Redirects a tracked agent mid-walk: the old leg is logged, a route is built from the current
   * position to the new target, and queue and timing restart. Untracked agents are ignored.
   */
  final void changeTarget(T agent, PedTarget target) {
    GoToCommand state = this.agentPaths.get(agent);
    if (state != null) {
      state.logMovement(agent);
      PedRoute pathRoute = this.buildPath(agent, target);
      state.setRoute(pathRoute);
      state.startQueue(PedExtensionUtils.getExtension(agent), this.time(SECOND));
      state.recordStartTime(agent);
    }
  }

  /**
   * With ignoreObstacles the route is a straight line to the target point. Otherwise the ground's
   * navigation channel is queried, and when it returns null the agent is animated at the target
   * and an error is raised with the target coordinates, the ground name, the agent id and its
   * position.
   */
  private PedRoute buildPath(T agent, PedTarget target) {
    PedExtension ext = PedExtensionUtils.getExtension(agent);
    PedPoint2D loc = new PedPoint2D(ext.getPositionVector());
    if (this.ignoreObstacles) {
      PedPath path = PedPath.create(loc, target.getPoint());
      return new PedRoute(path, target);
    } else {
      PedPath channel = ext.getGroundWrapper().getNavigationChannel(loc, target.getPoint());
      if (channel == null) {
        ext.getGroundWrapper().animateAgent(agent, target);
        error(Messages.ParameterError.UNREACHABLE_TARGET.format(target.getPoint().x, target.getPoint().y, ext.getGround().getName(), ext.getId(), ext.getX(), ext.getY()));
      }

      return new PedRoute(channel, target);
    }
  }

  /**
   * Called from step when an agent is queueing: it rebuilds the route to the command's start point
   * from the current position, logging the old leg and restarting queue and timing like
   * changeTarget.
   */
  private void rerouteAgent(T agent) {
    GoToCommand state = this.agentPaths.get(agent);
    if (state != null) {
      state.logMovement(agent);
      PedRoute route = this.buildPath(agent, state.getStartPoint());
      state.setRoute(route);
      state.startQueue(PedExtensionUtils.getExtension(agent), this.time(SECOND));
      state.recordStartTime(agent);
    }
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType _loggingType) { return false; }

  /**
   * Removes the agent from processBlock with this block as source. On success it drops the path
   * and unregisters the pedestrian from the settings. Otherwise it returns null and leaves state
   * unchanged.
   */
  public Agent remove(Agent agent) {
    Agent removed = this.processBlock.remove(agent, this);
    if (removed != null) {
      this.removeAgentPath((T)removed);
      this.getSettings().removePed(agent);
      return removed;
    } else {
      return null;
    }
  }

  /**
   * Same as remove(Agent), but passes the caller's source block to processBlock.remove.
   */
  public Agent remove(Agent agent, FlowchartBlock source) {
    Agent removedAgent = this.processBlock.remove(agent, source);
    if (removedAgent != null) {
      this.removeAgentPath((T)removedAgent);
      this.getSettings().removePed(agent);
      return removedAgent;
    } else {
      return null;
    }
  }

  /**
   * Unregisters both listeners before the superclass disposes, so no refresh or group event
   * reaches this block afterwards.
   */
  void dispose() {
    this.getSettings().getGroupManager().removeListener(this.groupListener);
    this.getSettings().algorithmSFMProcess_xjal.removeListener(this.stepListener);
    super.dispose();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() { return super.isPublicPresentationDefined(); }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) { return super.isEmbeddedAgentPresentationVisible(agent); }

  /**
   * Shape ids of the block icon, passed to icon.initialize_xjal in doCreate and resolved by the
   * shape lookups below.
   */
  protected static final int polyline2 = 2;

  protected static final int polyline3 = 3;

  protected static final int line = 4;

  protected static final int line1 = 5;

  protected static final int line2 = 6;

  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content;
  static {
     // Extends the parent's group 0 content with the ids of the four labels (7 to 10) and group2
     // (14). group2 in turn holds shapes 11 to 13.
     _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {7, 8, 9, 10, 14});
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() {
    // Six point offsets relative to the shape origin given by getShapeX/Y. isShapeClosed closes
    // the polygon.
    return new double[] {
         0, -5,  0, 14, 19, 14
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() {
    return new double[] {
         0,  8, 16, 16, 8, 0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDX_xjal() {
    // Three offsets forming a closed, black-filled triangle with no outline color.
    return new double[] {
         0,  0,  6
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDY_xjal() {
    return new double[] {
         0,  8,  4
    };
  }

  /**
   * Only group 0 is defined here. Other groups come from the superclass.
   */
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int group) {
    switch(group) {
    case 0: return _presentation_content;
    default: return super.getShapeGroupContent(group);
    }
  }

  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch(shapeId) {
    case polyline2: return "polyline2";
    case polyline3: return "polyline3";
    case line: return "line";
    case line1: return "line1";
    case line2: return "line2";
    }

    return super.getNameOfShape(shapeId);
  }

  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch(shapeId) {
    case polyline2: return SHAPE_POLYLINE;
    case polyline3: return SHAPE_POLYLINE;
    case line: return SHAPE_LINE;
    case line1: return SHAPE_LINE;
    case line2: return SHAPE_LINE;
    }

    return super.getShapeType(shapeId);
  }

  /**
   * Icon coordinates. Ids not declared here fall through to the superclass, as in the other
   * lookups.
   */
  @MireMexInternalCodegenAPI
  public double getShapeX(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return 168;
    case polyline3: return 174;
    case line: return 169;
    case line1: return 150;
    case line2: return 189;
    }

    return super.getShapeX(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public double getShapeY(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return -308;
    case polyline3: return -304;
    case line: return -300;
    case line1: return -300;
    case line2: return -300;
    }

    return super.getShapeY(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return UtilitiesColor.darkOliveGreen;
    case polyline3: return null;
    case line: return UtilitiesColor.black;
    case line1: return UtilitiesColor.black;
    case line2: return UtilitiesColor.black;
    }

    return super.getShapeLineColor(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return UtilitiesColor.yellowGreen;
    case polyline3: return UtilitiesColor.black;
    }

    return super.getShapeFillColor(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return LINE_STYLE_SOLID;
    case polyline3: return LINE_STYLE_SOLID;
    case line: return LINE_STYLE_SOLID;
    case line1: return LINE_STYLE_SOLID;
    case line2: return LINE_STYLE_SOLID;
    }

    return super.getShapeLineStyle(shapeId, instanceId);
  }

  /**
   * Lines run horizontally: dy is 0 for all three, and dx gives their lengths.
   */
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shapeId, int instanceId) {
    switch(shapeId) {
    case line: return 8;
    case line1: return 11;
    case line2: return 11;
    }

    return super.getShapeLineDx(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shapeId, int instanceId) {
    switch(shapeId) {
    case line: return 0;
    case line1: return 0;
    case line2: return 0;
    }

    return super.getShapeLineDy(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return 6;
    case polyline3: return 3;
    }

    return super.getShapeNPoints(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return true;
    case polyline3: return true;
    }

    return super.isShapeClosed(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return _polyline2_pointsDX;
    case polyline3: return _polyline3_pointsDX;
    }

    return super.getShapePointsDx(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int instanceId) {
    switch(shapeId) {
    case polyline2: return _polyline2_pointsDY;
    case polyline3: return _polyline3_pointsDY;
    }

    return super.getShapePointsDy(shapeId, instanceId);
  }

  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 7;

  protected ShapeText ParametersLabel;

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif",1,16);

  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 8;

  protected ShapeText FunctionsLabel;

  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final int _VariablesLabel = 9;

  protected ShapeText VariablesLabel;

  @MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final int _EventsLabel = 10;

  protected ShapeText EventsLabel;

  @MireMexInternalCodegenAPI
  protected static final Font _EventsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle1 = 11;

  protected ShapeRoundedRectangle roundRectangle1;

  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle = 12;

  protected ShapeRoundedRectangle roundRectangle;

  /**
   * Packed ARGB color. The true flag makes Color read the alpha from the top byte.
   */
  protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

  @MireMexInternalCodegenAPI
  protected static final int _text = 13;

  protected ShapeText text;

  @MireMexInternalCodegenAPI
  protected static final Font _text_Font = new Font("SansSerif", 1, 14);

  @MireMexInternalCodegenAPI
  protected static final int _group2 = 14;

  protected com.miremex.engine.presentation.ShapeGroup group2;

  /**
   * One past the highest shape id used in this class.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 15;

  /**
   * Mapped to exitBlock.out in doCreate.
   */
  public Port<Object, Object> out;

  /**
   * Mapped to cancelBlock.out in doCreate.
   */
  public Port<Object, Object> ccl;

  /**
   * Mapped to processBlock.in in doCreate, so entering agents go straight into the walking Delay.
   */
  public Port<Object, Object> in;

  /**
   * Mapped to freeBlock.out in doCreate.
   */
  public Port<Object, Object> fre;

  /**
   * Creates the hidden editor labels and the flowchart frame shapes. They must exist before
   * emptyStaticHook groups three of them.
   */
  @MireMexInternalCodegenAPI
  private void emptyHook() {
    this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0,60.0,0.0,0.0,UtilitiesColor.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
    this.ParametersLabel.setVisible(false);
    this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0,60.0,0.0,0.0,UtilitiesColor.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
    this.FunctionsLabel.setVisible(false);
    this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0,60.0,0.0,0.0,UtilitiesColor.gray,"Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
    this.VariablesLabel.setVisible(false);
    this.EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980.0,60.0,0.0,0.0,UtilitiesColor.gray,"Events",_EventsLabel_Font,ALIGNMENT_LEFT);
    this.EventsLabel.setVisible(false);
    this.roundRectangle1 = new ShapeRoundedRectangle(true, -350.0,-190.0,0.0,null,UtilitiesColor.oliveDrab,300.0,30.0,10.0,1.0,LINE_STYLE_SOLID);
    this.roundRectangle1.setVisible(false);
    this.roundRectangle = new ShapeRoundedRectangle(true, -350.0,-190.0,0.0,UtilitiesColor.black,_roundRectangle_Fill_Color,300.0,330.0,10.0,1.0,LINE_STYLE_SOLID);
    this.roundRectangle.setVisible(false);
    this.text = new ShapeText(SHAPE_DRAW_2D, true, -340.0,-184.0,0.0,0.0,UtilitiesColor.white,"Flowchart",_text_Font,ALIGNMENT_LEFT);
    this.text.setVisible(false);
  }

  /**
   * Runs from doCreate, after emptyHook has created the member shapes that group2 wraps.
   */
  @MireMexInternalCodegenAPI
  private void emptyStaticHook() {
    this.group2 = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0,-190.0,0.0,0.0,new Object[]{this.roundRectangle1, this.roundRectangle, this.text});
    this.group2.setVisible(false);
  }

  /**
   * Maps the persistent shape ids declared above to their objects and defers other ids to the
   * superclass.
   */
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch(shapeId) {
    case _ParametersLabel: return this.ParametersLabel;
    case _FunctionsLabel: return this.FunctionsLabel;
    case _VariablesLabel: return this.VariablesLabel;
    case _EventsLabel: return this.EventsLabel;
    case _roundRectangle1: return this.roundRectangle1;
    case _roundRectangle: return this.roundRectangle;
    case _text: return this.text;
    case _group2: return this.group2;
    }

    return super.getPersistentShape(shapeId);
  }

  /**
   * Checks the shapes in declaration order and returns the first name match. Any exception during
   * matching yields null instead of reaching the superclass.
   */
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    if (shape == null) return null;
    try {
      {
        String name = checkNameOfShape_xjal(shape, this.ParametersLabel, "ParametersLabel");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.FunctionsLabel, "FunctionsLabel");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.VariablesLabel, "VariablesLabel");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.EventsLabel, "EventsLabel");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.roundRectangle1, "roundRectangle1");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.roundRectangle, "roundRectangle");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.text, "text");
        if(name != null) return name;
      }
      {
        String name = checkNameOfShape_xjal(shape, this.group2, "group2");
        if(name != null) return name;
      }
    } catch(Exception e) { return null; }
    return super.getNameOfShape_xjal(shape);
  }

  /**
   * Skipped entirely when both group and ports are set. Otherwise all four ports are drawn at
   * their icon positions.
   */
  @MireMexInternalCodegenAPI
  private void drawPorts(com.miremex.engine.presentation.Panel panel, Graphics2D graphics, boolean group, boolean ports) {
    if(ports && group) return;
    drawPort(panel,graphics,200,-300,-10,-20,null,this.out);
    drawPort(panel,graphics,190,-290,-10,15,null,this.ccl);
    drawPort(panel,graphics,150,-300,-10,-20,null,this.in);
    drawPort(panel,graphics,190,-280,-10,15,null,this.fre);
  }

  /**
   * Function-like parameters (target, channel and the hooks) are drawn with a null value. Value
   * parameters show their current field.
   */
  @MireMexInternalCodegenAPI
  private void drawParameters(com.miremex.engine.presentation.Panel panel, Graphics2D graphics, boolean group) {
    if(!group) drawParameter(panel, graphics, 100, 100, 10, 0, "target", null, 4096);
    if(!group) drawParameter(panel, graphics, 100, 130, 10, 0, "pathChoice", this.pathChoice, 0);
    if(!group) drawParameter(panel, graphics, 100, 150, 10, 0, "channel", null, 4096);
    if(!group) drawParameter(panel, graphics, 100, 180, 10, 0, "ignoreObstacles", this.ignoreObstacles, 0);
    if(!group) drawParameter(panel, graphics, 100, 200, 10, 0, "disableGroupPaths", this.disableGroupPaths, 0);
    if(!group) drawParameter(panel, graphics, 100, 230, 10, 0, "onEnter", null, 4096);
    if(!group) drawParameter(panel, graphics, 100, 250, 10, 0, "onExit", null, 4096);
    if(!group) drawParameter(panel, graphics, 100, 270, 10, 0, "onCancel", null, 4096);
  }

  @MireMexInternalCodegenAPI
  private void drawVariables(com.miremex.engine.presentation.Panel panel, Graphics2D graphics, boolean group) {
    if(!group) drawPlainVariable(panel, graphics, 400, 100, 10, 0, "PATH_CHOICE_AUTO", PATH_CHOICE_AUTO, true);
    if(!group) drawPlainVariable(panel, graphics, 400, 120, 10, 0, "PATH_CHOICE_CUSTOM", PATH_CHOICE_CUSTOM, true);
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(com.miremex.engine.presentation.Panel panel, Graphics2D graphics, boolean group) {
    if(!group) drawFunction(panel, graphics, -500, 220, 10, 0, "readCustomData");
    if(!group) drawFunction(panel, graphics, 700, 720, 10, 0, "remove");
    if(!group) drawFunction(panel, graphics, 700, 740, 10, 0, "remove");
  }

  /**
   * The superclass is drawn with ports forced on, then this class's ports, parameters, variables
   * and functions are drawn over it.
   */
  @MireMexInternalCodegenAPI
  public void drawModelElements(com.miremex.engine.presentation.Panel panel, Graphics2D graphics, boolean group, boolean ports) {
    super.drawModelElements(panel, graphics, group, true);
    drawPorts(panel, graphics, group, ports);
    drawParameters(panel, graphics, group);
    drawVariables(panel, graphics, group);
    drawFunctions(panel, graphics, group);
  }

  /**
   * Only the three value parameters are clickable, and nothing is inspectable in group mode.
   */
  @MireMexInternalCodegenAPI
  private boolean inspectParameters(com.miremex.engine.presentation.Panel panel, double xAgent, double yAgent, boolean group) {
    if(!group && modelElementContains(xAgent, yAgent, 100.0, 130.0)) {
      panel.addInspect(100.0, 130.0, this, "pathChoice");
      return true;
    }

    if(!group && modelElementContains(xAgent, yAgent, 100.0, 180.0)) {
      panel.addInspect(100.0, 180.0, this, "ignoreObstacles");
      return true;
    }

    if(!group && modelElementContains(xAgent, yAgent, 100.0, 200.0)) {
      panel.addInspect(100.0, 200.0, this, "disableGroupPaths");
      return true;
    }

    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectVariables(com.miremex.engine.presentation.Panel panel, double xAgent, double yAgent, boolean group) {
    if(!group && modelElementContains(xAgent, yAgent, 400.0, 100.0)) {
      panel.addInspect(400.0, 100.0, this, "PATH_CHOICE_AUTO");
      return true;
    }

    if(!group && modelElementContains(xAgent, yAgent, 400.0, 120.0)) {
      panel.addInspect(400.0, 120.0, this, "PATH_CHOICE_CUSTOM");
      return true;
    }

    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPorts(com.miremex.engine.presentation.Panel panel, double xAgent, double yAgent, boolean group, boolean ports) {
    if(ports && group) return false;
    if(modelElementContains(xAgent, yAgent, 200.0, -300.0)) {
      panel.addInspect(200.0, -300.0, this, "out");
      return true;
    }

    if(modelElementContains(xAgent, yAgent, 190.0, -290.0)) {
      panel.addInspect(190.0, -290.0, this, "ccl");
      return true;
    }

    if(modelElementContains(xAgent, yAgent, 150.0, -300.0)) {
      panel.addInspect(150.0, -300.0, this, "in");
      return true;
    }

    if(modelElementContains(xAgent, yAgent, 190.0, -280.0)) {
      panel.addInspect(190.0, -280.0, this, "fre");
      return true;
    }

    return false;
  }

  /**
   * The first hit wins, in the order parameters, variables, ports, then the superclass with ports
   * forced on.
   */
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double xAgent, double yAgent, int button, boolean group, boolean ports) {
    if(inspectParameters(panel, xAgent, yAgent, group)) {
      return true;
    }

    if(inspectVariables(panel, xAgent, yAgent, group)) {
      return true;
    }

    if(inspectPorts(panel, xAgent, yAgent, group, ports)) {
      return true;
    }

    return super.onClickModelAt(panel, xAgent, yAgent, button, group, true);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if(port == this.out) return "out";
    if(port == this.ccl) return "ccl";
    if(port == this.in) return "in";
    if(port == this.fre) return "fre";
    return super.getNameOf(port);
  }

  /**
   * Ports are created before clearSettings instantiates the four blocks. doCreate later maps ports
   * to those blocks.
   */
  public PedGoTo_xjal(Engine _engine, Agent _owner, AgentList<? extends PedGoTo_xjal> _population) {
    super(_engine, _owner, _population);
    this.emptyHook();
    this.out = new Port(this);
    this.ccl = new Port(this);
    this.in = new Port(this);
    this.fre = new Port(this);
    this.clearSettings();
  }

  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.clearSettings();
  }

  /**
   * Creates the four inner blocks unconfigured. doCreate later configures, creates and wires them.
   */
  @MireMexInternalCodegenAPI
  private void clearSettings() {
    this.processBlock = this.instantiate_processBlock_xjal();
    this.cancelBlock = this.instantiate_cancelBlock_xjal();
    this.exitBlock = this.instantiate_exitBlock_xjal();
    this.freeBlock = this.instantiate_freeBlock_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void getTopBlock() {
  }

  /**
   * Does not create the inner blocks. instantiateBaseStructure_xjal does that through
   * clearSettings.
   */
  public PedGoTo_xjal() {
    this.emptyHook();
    this.out = new Port(this);
    this.ccl = new Port(this);
    this.in = new Port(this);
    this.fre = new Port(this);
  }

  /**
   * Marks parameters as set and assigns the fields directly, so no change hooks run.
   */
  public PedGoTo_xjal(PedConstants.PathChoice pathChoice, boolean ignoreObstacles, boolean disableGroupPaths) {
    this.emptyHook();
    this.out = new Port(this);
    this.ccl = new Port(this);
    this.in = new Port(this);
    this.fre = new Port(this);
    this.markParametersAreSet();
    this.pathChoice = pathChoice;
    this.ignoreObstacles = ignoreObstacles;
    this.disableGroupPaths = disableGroupPaths;
  }

  @MireMexInternalCodegenAPI
  private static void resetStatics() {
  }

  /**
   * Builds the structure in dependency order: the peds view, group2 and the icon, then each block
   * is configured before its create, and finally ports are mapped and processBlock.out is
   * connected to exitBlock.in.
   */
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    this.initPedsView();
    this.emptyStaticHook();
    this.icon.initialize_xjal(true, true, new Object[] {polyline2, polyline3, line, line1, line2});
    this.configureProcessBlock(this.processBlock);
    this.createProcessBlock(this.processBlock);
    this.configureCancelBlock(this.cancelBlock);
    this.createCancelBlock(this.cancelBlock);
    this.createExitBlock(this.exitBlock);
    this.configureFreeBlock(this.freeBlock);
    this.createFreeBlock(this.freeBlock);
    this.in.map(this.processBlock.in);
    this.out.map(this.exitBlock.out);
    this.ccl.map(this.cancelBlock.out);
    this.processBlock.out.connect(this.exitBlock.in);
    this.fre.map(this.freeBlock.out);
    this.setupInitialConditions_xjal(PedGoTo_xjal.class);
  }

  /**
   * Applies a fixed speed only to extensions that carry both spatial metrics and a space type.
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ExtAgentWithSpatialMetrics metrics = (ExtAgentWithSpatialMetrics)ext;
      metrics.setSpeed(0.016666666666666666, MPS);
    }
  }

  /**
   * Starts the four inner blocks after the superclass start.
   */
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    this.processBlock.start();
    this.cancelBlock.start();
    this.exitBlock.start();
    this.freeBlock.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    this.initPedsView();
  }

  @MireMexInternalCodegenAPI
  private void initPedsView() {
    this.pedsView = Collections.unmodifiableSet(this.agentPaths.keySet());
  }

  /**
   * Returns the owner cast to PedGoTo, or null when the owner is another type.
   */
  public PedGoTo get_PedGoTo() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedGoTo) {
      return (PedGoTo)agent;
    }

    return null;
  }

  public PedWait get_PedWait() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedWait) {
      return (PedWait)agent;
    }

    return null;
  }

  public PedChangeGround get_PedChangeGround() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedChangeGround) {
      return (PedChangeGround)agent;
    }

    return null;
  }

  public PedEscalator_xjal get_PedEscalator_xjal() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedEscalator_xjal) {
      return (PedEscalator_xjal)agent;
    }

    return null;
  }

  /**
   * Tries the direct owner first, then asks a PedWait, PedQueue_xjal or PedServicePoint_xjal owner
   * in that order. The first non-null answer wins, and null means none matched.
   */
  public PedServices_xjal get_PedServices_xjal() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedServices_xjal) {
      return (PedServices_xjal)agent;
    }

    {
      PedWait ped = this.get_PedWait();
      if(ped != null) {
        PedServices_xjal ped1 = ped.get_PedServices_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedQueue_xjal ped = this.get_PedQueue_xjal();
      if(ped != null) {
        PedServices_xjal ped1 = ped.get_PedServices_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedServicePoint_xjal ped = this.get_PedServicePoint_xjal();
      if(ped != null) {
        PedServices_xjal ped1 = ped.get_PedServices_xjal();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  public PedQueue_xjal get_PedQueue_xjal() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedQueue_xjal) {
      return (PedQueue_xjal)agent;
    }

    return null;
  }

  public PedServicePoint_xjal get_PedServicePoint_xjal() {
    com.miremex.engine.Agent agent = this.getOwner();
    if(agent instanceof PedServicePoint_xjal) {
      return (PedServicePoint_xjal)agent;
    }

    return null;
  }

  /**
   * Reachable only through a PedWait owner.
   */
  public PedGroupAssemble get_PedGroupAssemble() {
    {
      PedWait ped = this.get_PedWait();
      if(ped != null) {
        PedGroupAssemble ped1 = ped.get_PedGroupAssemble();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  /**
   * Asks each possible owner type in turn: PedWait, escalator, services, queue, service point. The
   * first non-null ground wins.
   */
  public PedGround_xjal get_PedGround_xjal() {
    {
      PedWait ped = this.get_PedWait();
      if(ped != null) {
        PedGround_xjal ped1 = ped.get_PedGround_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedEscalator_xjal ped = this.get_PedEscalator_xjal();
      if(ped != null) {
        PedGround_xjal ped1 = ped.get_PedGround_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedServices_xjal ped = this.get_PedServices_xjal();
      if(ped != null) {
        PedGround_xjal ped1 = ped.get_PedGround_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedQueue_xjal ped = this.get_PedQueue_xjal();
      if(ped != null) {
        PedGround_xjal ped1 = ped.get_PedGround_xjal();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedServicePoint_xjal ped = this.get_PedServicePoint_xjal();
      if(ped != null) {
        PedGround_xjal ped1 = ped.get_PedGround_xjal();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  /**
   * Same lookup order as get_PedGround_xjal, but for the settings object.
   */
  public PedSettings get_PedSettings() {
    {
      PedWait ped = this.get_PedWait();
      if(ped != null) {
        PedSettings ped1 = ped.get_PedSettings();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedEscalator_xjal ped = this.get_PedEscalator_xjal();
      if(ped != null) {
        PedSettings ped1 = ped.get_PedSettings();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedServices_xjal ped = this.get_PedServices_xjal();
      if(ped != null) {
        PedSettings ped1 = ped.get_PedSettings();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedQueue_xjal ped = this.get_PedQueue_xjal();
      if(ped != null) {
        PedSettings ped1 = ped.get_PedSettings();
        if(ped1 != null) return ped1;
      }
    }

    {
      PedServicePoint_xjal ped = this.get_PedServicePoint_xjal();
      if(ped != null) {
        PedSettings ped1 = ped.get_PedSettings();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  public PedEscalators_xjal get_PedEscalators_xjal() {
    {
      PedEscalator_xjal ped = this.get_PedEscalator_xjal();
      if(ped != null) {
        PedEscalators_xjal ped1 = ped.get_PedEscalators_xjal();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  public PedService_queue_xjal get_PedService_queue_xjal() {
    {
      PedQueue_xjal ped = this.get_PedQueue_xjal();
      if(ped != null) {
        PedService_queue_xjal ped1 = ped.get_PedService_queue_xjal();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  public PedService_service_xjal get_PedService_service_xjal() {
    {
      PedServicePoint_xjal ped = this.get_PedServicePoint_xjal();
      if(ped != null) {
        PedService_service_xjal ped1 = ped.get_PedService_service_xjal();
        if(ped1 != null) return ped1;
      }
    }

    return null;
  }

  /**
   * Appends the four inner blocks to the superclass list, creating an empty list if the superclass
   * returns null.
   */
  public List<Object> getEmbeddedObjects() {
    List<Object> list = super.getEmbeddedObjects();
    if(list == null) list = new LinkedList<Object>();
    list.add(this.processBlock);
    list.add(this.cancelBlock);
    list.add(this.exitBlock);
    list.add(this.freeBlock);
    return list;
  }

  public AgentList<? extends PedGoTo_xjal> getPopulation() {
    return (AgentList<? extends PedGoTo_xjal>)super.getPopulation();
  }

  public List<? extends PedGoTo_xjal> agentsInRange(double radius) {
    return (List<? extends PedGoTo_xjal>)super.agentsInRange(radius);
  }

  /**
   * Destroys the ports first, then the inner blocks, then the superclass.
   */
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.out.onDestroy();
    this.ccl.onDestroy();
    this.in.onDestroy();
    this.fre.onDestroy();
    this.processBlock.onDestroy();
    this.cancelBlock.onDestroy();
    this.exitBlock.onDestroy();
    this.freeBlock.onDestroy();
    super.onDestroy();
  }

  /**
   * Serialization id for this class. The inner listeners are also Serializable, so they can be
   * saved together with the block that holds them.
   */
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6734956099080802833L;

  /**
   * Bridges SFM process refreshes to step on the enclosing block.
   */
  final class StepListener implements Refreshable, Serializable {
    @Override
    public final void refresh() {
      PedGoTo_xjal.this.step();
    }
  }

  /**
   * Only groupRemoved acts: it evicts that group's cached route so it is not reused. The other
   * group events are ignored.
   */
  final class GroupListener implements PedGroupListener, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public final void pedAdded(PedGroup group, Agent agent) {
    }

    @Override
    public final void pedRemoved(PedGroup group, Agent agent) {
    }

    @Override
    public final void leaderChanged(PedGroup group, Agent remainer, Agent assembleTo) {
    }

    @Override
    public final void formationChanged(PedGroup group, FormationState pair, FormationState similarPair) {
    }

    @Override
    public final void groupAdded(PedGroup group) {
    }

    @Override
    public final void groupRemoved(PedGroup group) {
      PedGoTo_xjal.this.removeGroupPath(group);
    }
  }
}
