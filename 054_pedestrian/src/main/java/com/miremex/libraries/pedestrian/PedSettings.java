package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Block that holds the pedestrian simulation settings and owns the shape manager, group manager,
 * ground wrappers and the SFM algorithm process. Iterating it yields the registered pedestrians in
 * the order they were added. Its cyclic stepEvent drives each simulation step.
 */
public class PedSettings
    extends PedBlock_xjal
    implements Iterable<Agent> {

  /**
   * Stored in seconds; timeStep(TimeUnits) and set_timeStep(double, TimeUnits) convert from and to
   * other units.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.SECOND)
  public double timeStep;
  public boolean allowPedestrianSelectionByClick;
  /**
   * Cached names of all block parameters, declared in current and ancestor blocks.
   *
   * @see #getParameterNames()
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames = null;
  /**
   * Transient, so it is null after deserialization and no pedestrian is selected until selectPed
   * is called again.
   */
  @MireMexCustomSerialization
  private transient Agent selectedPed;
  private double lastStepTime;
  /**
   * Read-only view of pedSet. It is transient and rebuilt by initPlainVariables and
   * readCustomData; it stays null until one of them runs.
   */
  private transient Set<Agent> peds;
  private PedGroupListener groupListener;
  private PedRoute selectedPath;
  private boolean initialized;
  private int gridNeighourOffset;
  private double navMeshDecompression;
  /**
   * Authoritative membership set for pedestrians. A LinkedHashSet ignores duplicate adds and keeps
   * insertion order for iteration and counting.
   */
  private LinkedHashSet<Agent> pedSet = new LinkedHashSet<>();
  @MireMexCustomSerialization
  private transient LinkedHashMap<Ground, PedGround_xjal> groundsByGround = new LinkedHashMap<>();

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6905661779369217121L;

  /**
   * Returns parameter default value.
   *
   * @see #timeStep
   */
  @MireMexInternalCodegenAPI
  public double _timeStep_DefaultValue_xjal() {
    // 0.3 seconds; evaluateTimeoutOf converts it to model time for each stepEvent cycle.
    return 0.3;
  }

  /**
   * Returns {@link #timeStep} in specified time units.
   *
   * @see #timeStep
   * @see #set_timeStep(double, com.miremex.engine.TimeUnits)
   */
  public double timeStep(TimeUnits units) {
    return SECOND.convertTo(timeStep, units);
  }

  /**
   * Sets parameter {@link #timeStep}.
   *
   * @see #timeStep
   */
  public void set_timeStep(double newTimeStep, TimeUnits units) {
    set_timeStep(units.convertTo(newTimeStep, SECOND));
  }

  /**
   * Sets parameter {@link #timeStep}.
   *
   * @see #timeStep
   */
  public void set_timeStep(double newTimeStep) {
    // Setting the same value returns without side effects, so only a real change reaches
    // onChange_timeStep_xjal.
    if (newTimeStep == timeStep) {
      return;
    }
    // The new value is assigned before the change handler runs, so timeStep already holds it when
    // the error is reported.
    double oldValue = timeStep;
    timeStep = newTimeStep;
    onChange_timeStep_xjal(oldValue);
    onChange();
  }

  /**
   * Passes the current value as the "old" value; it still reaches the same error handler.
   */
  protected void onChange_timeStep() {
    onChange_timeStep_xjal(timeStep);
  }

  /**
   * Internal method called after parameter change.
   *
   * @see #timeStep
   */
  @MireMexInternalCodegenAPI
  protected void onChange_timeStep_xjal(double oldValue) {
    // Every runtime change made through set_timeStep ends here. timeStep can only be changed
    // without this error by defaults, the parameter constructor, or setParameter with
    // onChangeNeeded false.
    error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("timeStep"));
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeStep() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeStep() {
    return SECOND;
  }

  /**
   * Returns parameter default value.
   *
   * @see #allowPedestrianSelectionByClick
   */
  @MireMexInternalCodegenAPI
  public boolean _allowPedestrianSelectionByClick_DefaultValue_xjal() {
    return true;
  }

  /**
   * Sets parameter {@link #allowPedestrianSelectionByClick}.
   *
   * @see #allowPedestrianSelectionByClick
   */
  public void set_allowPedestrianSelectionByClick(boolean newAllowPedestrianSelectionByClick) {
    if (newAllowPedestrianSelectionByClick == allowPedestrianSelectionByClick) {
      return;
    }
    boolean oldValue = allowPedestrianSelectionByClick;
    allowPedestrianSelectionByClick = newAllowPedestrianSelectionByClick;
    onChange_allowPedestrianSelectionByClick_xjal(oldValue);
    onChange();
  }

  protected void onChange_allowPedestrianSelectionByClick() {
    onChange_allowPedestrianSelectionByClick_xjal(allowPedestrianSelectionByClick);
  }

  /**
   * Internal method called after parameter change.
   *
   * @see #allowPedestrianSelectionByClick
   */
  @MireMexInternalCodegenAPI
  protected void onChange_allowPedestrianSelectionByClick_xjal(boolean oldValue) {
  }

  public void onPedSelected(Agent ped) {
  }

  public void onPedDeselected(Agent ped) {
  }

  public void onGroupAssembled(PedGroup group) {
  }

  public void onGroupDisassembled(PedGroup group) {
  }

  public void onGroupLeaderChanged(PedGroup group, Agent oldLeader, Agent newLeader) {
  }

  public void onGroupFormationChanged(PedGroup group, PedConstants.GroupFormation oldFormation,
      PedConstants.GroupFormation newFormation) {
  }

  public void onGroupMemberAdded(PedGroup group, Agent ped) {
  }

  public void onGroupMemberRemoved(PedGroup group, Agent ped) {
  }

  /**
   * Sets default parameter values.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    timeStep = _timeStep_DefaultValue_xjal();
    allowPedestrianSelectionByClick = _allowPedestrianSelectionByClick_DefaultValue_xjal();
  }

  /**
   * Sets block parameter with specified name to specified value.
   *
   * @param parameterName  name of parameter to set.
   * @param value          value to set.
   * @param onChangeNeeded true if onChange_ method should be called to recalculate dependencies (for those parameters,
   *                       which support this).
   * @return true if parameter with given name was found in this or in ancestor block, false otherwise.
   */
  @Override
  public boolean setParameter(String parameterName, Object value, boolean onChangeNeeded) {
    // value must be a Number for timeStep and a non-null Boolean for the flag. Otherwise the cast
    // or unboxing throws.
    switch (parameterName) {
      case "timeStep":
        // With onChangeNeeded false the field is written directly and bypasses the change handler,
        // including the timeStep error.
        if (onChangeNeeded) {
          set_timeStep(((Number) value).doubleValue());
        } else {
          timeStep = ((Number) value).doubleValue();
        }
        return true;
      case "allowPedestrianSelectionByClick":
        if (onChangeNeeded) {
          set_allowPedestrianSelectionByClick((Boolean) value);
        } else {
          allowPedestrianSelectionByClick = (Boolean) value;
        }
        return true;
    }
    return super.setParameter(parameterName, value, onChangeNeeded);
  }

  /**
   * Returns a value of block parameter with specified name.
   *
   * @param parameterName the name of block parameter.
   * @return value of block parameter with specified name.
   */
  @Override
  @SuppressWarnings("unchecked") public <T> T getParameter(String parameterName) {
    switch (parameterName) {
      case "timeStep":
        return (T) (Double) (timeStep);
      case "allowPedestrianSelectionByClick":
        return (T) (Boolean) (allowPedestrianSelectionByClick);
    }
    return super.getParameter(parameterName);
  }

  /**
   * All block parameter names. Parameters are declared in current and ancestor blocks.
   */
  @Override
  public String[] getParameterNames() {
    // The name list is built once and cached in a static field shared by all instances. Later
    // calls return the same array object.
    String[] res = parameterNames;
    if (res == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("timeStep");
      names.add("allowPedestrianSelectionByClick");

      res = names.toArray(new String[names.size()]);
      parameterNames = res;
    }
    return res;
  }

  /**
   * Element descriptors of all blocks, agents and embedded objects.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors20 = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built once per class from the superclass descriptors and then reused by every instance.
    if (elementDescriptors20 == null) {
      elementDescriptors20 = createElementDescriptors(super.getElementDesciptors(), PedSettings.class);
    }
    return elementDescriptors20;
  }

  public EventTimeout stepEvent = new EventTimeout(this);

  /**
   * Id of the next statechart element.
   */
  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  public PedShapeManager_xjal shapeManager_xjal;
  public PedGroupManager_xjal groupManager_xjal;

  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedGround_xjal")
  public _pedGrounds_xjal_Population pedGrounds_xjal = new _pedGrounds_xjal_Population(this);
  public PedAlgorithmSFMProcess_xjal algorithmSFMProcess_xjal;

  /**
   * Returns name used in code for specified embedded object.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout eventTimeout) {
    // Identity comparison: only this instance's stepEvent matches.
    if (eventTimeout == stepEvent) {
      return "stepEvent";
    }
    return super.getNameOf(eventTimeout);
  }

  /**
   * Returns the mode for specified EventTimeout object.
   *
   * @return the mode for specified EventTimeout object.
   */
  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
    if (eventTimeout == stepEvent) {
      // Cyclic: after the first occurrence the event repeats every evaluateTimeoutOf interval.
      return EVENT_TIMEOUT_MODE_CYCLIC;
    }
    return super.getModeOf(eventTimeout);
  }

  /**
   * Returns the time, when the specified event should occur for the first time, in model time units.
   *
   * @param eventTimeout EventTimeout object whose first occurrence time is being queried.
   * @return time, when the specified event should occur for the first time, in model time units.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
    if (eventTimeout == stepEvent) {
      // The first step fires at model time zero.
      return toModelTime(0.0, MINUTE);
    }
    return super.getFirstOccurrenceTime(eventTimeout);
  }

  /**
   * Returns timeout of the specified event in model time units.
   *
   * @param eventTimeout EventTimeout object whose timeout is being queried.
   * @return timeout of the specified event in model time units.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout eventTimeout) {
    if (eventTimeout == stepEvent) {
      // For example, with the default 0.3 s and a model time unit of minutes, this returns 0.3 /
      // 60 = 0.005.
      return toModelTime(timeStep(TimeUnits.SECOND), SECOND);
    }
    return super.evaluateTimeoutOf(eventTimeout);
  }

  /**
   * Executes action associated with specified EventTimeout.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout eventTimeout) {
    // The executor step runs before the SFM algorithm step. An ExecException from either call is
    // rethrown in wrapped form.
    if (eventTimeout == stepEvent) {
      try {
        Exec.executor.step(getStartupConfiguration());
        stepAlgorithm();
      } catch (Exec.ExecException e) {
        throw Exec.wrap(e);
      }
      return;
    }
    super.executeActionOf(eventTimeout);
  }

  /**
   * Return name used in code for specified embedded object.
   *
   * @param e embedded object.
   * @return name of embedded object.
   */
  @Override
  public String getNameOf(Agent e) {
    if (e == shapeManager_xjal) {
      return "shapeManager_xjal";
    } else if (e == groupManager_xjal) {
      return "groupManager_xjal";
    } else if (e == algorithmSFMProcess_xjal) {
      return "algorithmSFMProcess_xjal";
    }
    return super.getNameOf(e);
  }

  /**
   * Returns animation settings of embedded object.
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent e) {
    return super.getAnimationSettingsOf(e);
  }

  /**
   * Returns the name used in code for specified population.
   *
   * @param list a population.
   * @return name of population.
   */
  @Override
  public String getNameOf(AgentList<?> list) {
    if (list == pedGrounds_xjal) {
      return "pedGrounds_xjal";
    }
    return super.getNameOf(list);
  }

  /**
   * Returns animation settings of population.
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  /**
   * Creates new agent and appends it to agent list.
   *
   * @return agent created
   */
  public PedGround_xjal add_pedGrounds_xjal() {
    // The index is taken before instantiation, because instantiate_pedGrounds_xjal_xjal already
    // appends the agent; the index therefore equals its position in the list.
    int index = pedGrounds_xjal.size();
    PedGround_xjal agent = instantiate_pedGrounds_xjal_xjal(index);
    pedGrounds_xjal.callSetupParameters(agent, index);
    pedGrounds_xjal.callCreate(agent, index);
    agent.start();
    return agent;
  }

  /**
   * Creates new agent and appends it to agent list.
   *
   * @return agent created
   */
  public PedGround_xjal add_pedGrounds_xjal(Ground newGround, int newGridNeighourOffset, double newNavMeshDecompression) {
    int index = pedGrounds_xjal.size();
    PedGround_xjal agent = instantiate_pedGrounds_xjal_xjal(index);
    // Parameters are marked as set and assigned directly, so the population's setup callback is
    // skipped in favour of the supplied values.
    agent.markParametersAreSet();
    agent.ground = newGround;
    agent.gridNeighourOffset = newGridNeighourOffset;
    agent.navMeshDecompression = newNavMeshDecompression;
    pedGrounds_xjal.callCreate(agent, index);
    agent.start();
    return agent;
  }

  /**
   * Removes an agent from the agent list and marks it as destroyed.
   *
   * @param agent agent to remove
   * @return true if agent was found in the list, and thus removed
   */
  public boolean remove_pedGrounds_xjal(PedGround_xjal agent) {
    // An agent not in the list is left untouched and is not destroyed.
    if (!pedGrounds_xjal._remove(agent)) {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    return true;
  }

  /**
   * Creates the embedded shape manager.
   */
  protected PedShapeManager_xjal instantiate_shapeManager_xjal_xjal() {
    // Anonymous subclass whose only change is to exclude the shape manager from database logging.
    return new PedShapeManager_xjal(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6905661779113625713L;

      @Override
      @MireMexInternalCodegenAPI public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
    };
  }

  /**
   * Sets up parameters of shapeManager_xjal.
   */
  private void setupShapeManager(PedShapeManager_xjal shapeManager_xjal) {
    bindShapeManager(shapeManager_xjal);
  }

  /**
   * Actual code of {@code create()} method in shapeManager_xjal.
   */
  @MireMexInternalCodegenAPI
  private void createShapeManager(PedShapeManager_xjal shapeManager_xjal) {
    createShapeManagerNow(shapeManager_xjal);
  }

  private void bindShapeManager(PedShapeManager_xjal shapeManager_xjal) {
    shapeManager_xjal.settings = this;
  }

  /**
   * Actual code of {@code create()} method in shapeManager_xjal.
   */
  @MireMexInternalCodegenAPI
  private static void createShapeManagerNow(PedShapeManager_xjal shapeManager_xjal) {
    shapeManager_xjal.create();
  }

  /**
   * Creates the embedded group manager.
   */
  protected PedGroupManager_xjal instantiate_groupManager_xjal_xjal() {
    return new PedGroupManager_xjal(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6905661766485297189L;

      @Override
      @MireMexInternalCodegenAPI public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
    };
  }

  /**
   * Sets up parameters of groupManager_xjal.
   */
  private void setupGroupManager(PedGroupManager_xjal groupManager_xjal) {
    bindGroupManager(groupManager_xjal);
  }

  /**
   * Actual code of {@code create()} method in groupManager_xjal.
   */
  @MireMexInternalCodegenAPI
  private void createGroupManager(PedGroupManager_xjal groupManager_xjal) {
    createGroupManagerNow(groupManager_xjal);
  }

  private static void bindGroupManager(PedGroupManager_xjal groupManager_xjal) {
    // The group manager receives its own default settings value, not this block.
    groupManager_xjal.settings = groupManager_xjal._settings_DefaultValue_xjal();
  }

  /**
   * Actual code of {@code create()} method in groupManager_xjal.
   */
  @MireMexInternalCodegenAPI
  private static void createGroupManagerNow(PedGroupManager_xjal groupManager_xjal) {
    groupManager_xjal.create();
  }

  /**
   * Creates a ground wrapper and adds it to pedGrounds_xjal.
   */
  protected PedGround_xjal instantiate_pedGrounds_xjal_xjal(int index) {
    PedGround_xjal agent = new PedGround_xjal(getEngine(), this, pedGrounds_xjal) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6905661765159161142L;

      @Override
      @MireMexInternalCodegenAPI public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
    };
    // The new wrapper is appended to pedGrounds_xjal here. Callers must not add it again.
    pedGrounds_xjal._add(agent);
    return agent;
  }

  /**
   * Sets up parameters of an agent of pedGrounds_xjal.
   */
  private void setupGround(PedGround_xjal agent, int index) {
    initGroundParameters(agent);
  }

  /**
   * Actual code of {@code create()} method in pedGrounds_xjal.
   */
  @MireMexInternalCodegenAPI
  private void createGround(PedGround_xjal agent, int index) {
    createGroundNow(agent);
  }

  /**
   * The offset and decompression are copied from this block's current fields. They therefore
   * reflect initPlainVariables defaults unless the setters ran before this call.
   */
  private void initGroundParameters(PedGround_xjal agent) {
    agent.ground = agent._ground_DefaultValue_xjal();
    agent.gridNeighourOffset = gridNeighourOffset;
    agent.navMeshDecompression = navMeshDecompression;
  }

  /**
   * Actual code of {@code create()} method in pedGrounds_xjal.
   */
  @MireMexInternalCodegenAPI
  private static void createGroundNow(PedGround_xjal agent) {
    agent.create();
  }

  /**
   * Creates the embedded SFM algorithm process.
   */
  protected PedAlgorithmSFMProcess_xjal instantiate_algorithmSFMProcess_xjal_xjal() {
    return new PedSettingsAlgorithmProcess(this, getEngine(), this, null);
  }

  /**
   * Sets up parameters of algorithmSFMProcess_xjal.
   */
  private void setupAlgorithm(PedAlgorithmSFMProcess_xjal algorithmSFMProcess_xjal) {
    bindAlgorithm(algorithmSFMProcess_xjal);
  }

  /**
   * Actual code of {@code create()} method in algorithmSFMProcess_xjal.
   */
  @MireMexInternalCodegenAPI
  private void createAlgorithm(PedAlgorithmSFMProcess_xjal algorithmSFMProcess_xjal) {
    createAlgorithmNow(algorithmSFMProcess_xjal);
  }

  private void bindAlgorithm(PedAlgorithmSFMProcess_xjal algorithmSFMProcess_xjal) {
    // The number of worker threads comes from the engine's parallel-workers setting.
    algorithmSFMProcess_xjal.maxThreads = Utilities.getPerformanceParallelWorkersCount_xjal();
    algorithmSFMProcess_xjal.settings = this;
  }

  /**
   * Actual code of {@code create()} method in algorithmSFMProcess_xjal.
   */
  @MireMexInternalCodegenAPI
  private static void createAlgorithmNow(PedAlgorithmSFMProcess_xjal algorithmSFMProcess_xjal) {
    algorithmSFMProcess_xjal.create();
  }

  /**
   * Refreshes the group manager and every registered ground. The algorithm process calls it before
   * each SFM step.
   */
  final void getTopBlock() {
    updateAll();
  }

  private void reset() {
  }

  final PedShapeManager_xjal getShapeManager() {
    return shapeManager_xjal;
  }

  private ShapeTopLevelPresentationGroup getOwnerGroup() {
    Agent ag = this.getOwner();
    // The owner's persistent shape 0 must be a ShapeTopLevelPresentationGroup, or the cast throws
    // ClassCastException.
    return (ShapeTopLevelPresentationGroup) ag.getPersistentShape(0);
  }

  private double toModelLength(Ground ground, double animationUnits) {
    return shapeManager_xjal.toModel(ground, animationUnits);
  }

  private double toAnimationLength(Ground ground, double modelUnits) {
    return shapeManager_xjal.toAnimation(ground, modelUnits);
  }

  private void stepAlgorithm() {
    algorithmSFMProcess_xjal.runStep();
    // Recorded in seconds after the algorithm step completes, so it marks the end of the latest
    // step.
    lastStepTime = time(SECOND);
  }

  public Set<Agent> getPeds() {
    return peds;
  }

  /**
   * The extension is linked to this block before the ped joins pedSet and the ground. Adding a ped
   * already in pedSet leaves the set unchanged, but the ped is still passed to ground.addPed.
   */
  final void addPedToGround(PedGround_xjal ground, Agent agent) {
    PedExtension extension = PedExtensionUtils.getExtension(agent);
    extension.setSettings(this);
    pedSet.add(agent);
    ground.addPed(agent);
  }

  private void addPedsToGround(PedGround_xjal ground, Collection<? extends Agent> elements) {
    for (Agent ped : elements) {
      addPedToGround(ground, ped);
    }
  }

  /**
   * Moves a ped between grounds without touching pedSet or its extension's settings. The ped must
   * already have a ground, or currGround.removePed throws NullPointerException.
   */
  static void switchGround(Agent ped, PedGround_xjal newGround) {
    PedGround_xjal currGround = PedExtensionUtils.getPedGround(ped);
    // Identity comparison: switching to the current ground does nothing.
    if (currGround == newGround) {
      return;
    }
    currGround.removePed(ped);
    newGround.addPed(ped);
  }

  /**
   * Clears the selection directly, without calling onPedDeselected. The ped leaves its group
   * first, then its ground, and only then is its extension detached and the ped dropped from
   * pedSet.
   */
  final void removePed(Agent ped) {
    if (ped == selectedPed) {
      selectedPed = null;
    }

    PedExtension extension = PedExtensionUtils.getExtension(ped);
    PedGroup group = extension.getGroup();
    if (group != null) {
      groupManager_xjal.removePed(group, ped);
    }
    extension.getGroundWrapper().removePed(ped);

    extension.setGroundWrapper(null);
    extension.setSettings(null);
    pedSet.remove(ped);
  }

  final PedGroupManager_xjal getGroupManager() {
    return groupManager_xjal;
  }

  private void updateAll() {
    groupManager_xjal.update();
    // Only wrappers registered in groundsByGround are refreshed, so grounds reached only through
    // pedGrounds_xjal are not visited here.
    for (PedGround_xjal ground : groundsByGround.values()) {
      ground.refresh();
    }
  }

  private static void clearStatics() {
  }

  private PedGround_xjal createGroundFor(Ground ground) {
    return add_pedGrounds_xjal(ground, gridNeighourOffset, navMeshDecompression);
  }

  /**
   * Creates at most one wrapper per Ground. The wrapper is stored before initialize(), so a lookup
   * of the same ground during initialization returns it instead of creating a second one.
   */
  final PedGround_xjal getOrCreateGround(Ground ground) {
    PedGround_xjal result = groundsByGround.get(ground);
    if (result == null) {
      result = createGroundFor(ground);
      groundsByGround.put(ground, result);
      result.loadSettings();
    }
    return result;
  }

  private void removeGround(Ground ground) {
    // An unknown ground makes remove return null, and the dispose call then throws
    // NullPointerException. The wrapper is disposed before it leaves the population.
    PedGround_xjal grd = groundsByGround.remove(ground);
    grd.dispose();
    remove_pedGrounds_xjal(grd);
  }

  private PedFlowStatisticsDescriptor_xjal getFlowStatisticsDescriptor(PedFlowStatistics stat) {
    PedGround_xjal grnd = getOrCreateGround(stat.getGround());
    return grnd.getFlowStatisticsDescriptor(stat);
  }

  final PedAreaDescriptor getAreaDescriptor(AreaNode locationArea) {
    PedGround_xjal grnd = getOrCreateGround(locationArea.getGround());
    return grnd.getAreaDescriptor(locationArea);
  }

  public void selectPed(Agent ped) {
    // Identity check: reselecting the same ped, or passing null when nothing is selected, fires no
    // callbacks.
    if (selectedPed == ped) {
      return;
    }
    // The previous ped's deselect callback runs before the field changes, so getSelectedPed still
    // returns the old ped inside onPedDeselected.
    if (selectedPed != null) {
      onPedDeselected(selectedPed);
    }
    selectedPed = ped;
    // Passing null only deselects.
    if (ped != null) {
      onPedSelected(ped);
    }
  }

  public Agent getSelectedPed() {
    return selectedPed;
  }

  @Override
  final void loadSettings() {
    // The algorithm is prepared before any block loads its settings.
    super.loadSettings();
    algorithmSFMProcess_xjal.prepare();
    List<PedBlock_xjal> blocks = getStartupConfiguration().getBlocks();
    // Iterates over an array copy, so blocks added to or removed from the configuration during
    // loading do not disturb this loop.
    for (PedBlock_xjal block : blocks.toArray(new PedBlock_xjal[blocks.size()])) {
      // Blocks nested inside another block are skipped here; only top-level blocks are loaded from
      // this loop.
      if (block.getOwner() instanceof PedBlock_xjal) {
        continue;
      }
      // Skips settings blocks, so this block's loadSettings never recurses into itself.
      if (block instanceof PedSettings) {
        continue;
      }
      // Descriptors, services and escalators without their markup element are skipped instead of
      // loaded.
      if (block instanceof PedAreaDescriptor) {
        PedAreaDescriptor descriptor = (PedAreaDescriptor) block;
        if (descriptor.locationArea == null) {
          continue;
        }
      }
      if (block instanceof PedService) {
        PedService service = (PedService) block;
        if (service.services == null) {
          continue;
        }
      }
      if (block instanceof PedEscalator) {
        PedEscalator escalator = (PedEscalator) block;
        if (escalator.escalators == null) {
          continue;
        }
      }
      block.loadSettings();
    }
    // The group listener is registered only after all blocks have loaded, and the initialized flag
    // is set last.
    groupManager_xjal.addListener(groupListener);
    initialized = true;
  }

  @MireMexInternalAPI
  public void showNavigationMesh_xjal(Ground ground, boolean b) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    wrapper.showNavigationMesh2(b);
  }

  @MireMexInternalAPI
  public void showNavigationMeshRelations_xjal(Ground ground, boolean b) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    wrapper.showNavigationMeshRelations2(b);
  }

  @MireMexInternalAPI
  public void showGrid_xjal(Ground ground, boolean b) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    wrapper.showGrid2(b);
  }

  @MireMexInternalAPI
  public void showObstacles_xjal(Ground ground, boolean b) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    wrapper.showObstacles2(b);
  }

  @MireMexInternalAPI
  public void showPath_xjal(Ground ground, double x1, double y1, double x2, double y2) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    // The previously shown path is hidden before a new one replaces it, so at most one path is
    // displayed.
    if (selectedPath != null) {
      wrapper.showNavigationPath(selectedPath, false);
    }
    // Inputs are in animation units and are converted to model lengths by the wrapper.
    PedPoint2D a = new PedPoint2D(wrapper.toModelLength(x1), wrapper.toModelLength(y1));
    PedPoint2D b = new PedPoint2D(wrapper.toModelLength(x2), wrapper.toModelLength(y2));
    PedPath path = wrapper.getNavigationChannel(a, b);
    // When no navigation channel links the points, a direct two-point path is used.
    if (path == null) {
      path = PedPath.create(a, b);
    }
    // The target is the end point with a 0.25 radius.
    PedTarget target = new PedTarget<>(new GroundPointLocation(wrapper, b), b, 0.25);
    selectedPath = new PedRoute(path, target);
    wrapper.showNavigationPath(selectedPath, true);
  }

  @MireMexInternalAPI
  public void showNavigationMeshGrid_xjal(Ground ground, boolean b) {
    PedGround_xjal wrapper = getOrCreateGround(ground);
    if (wrapper == null) {
      return;
    }
    wrapper.showNavigationMeshGrid2(b);
  }

  public void deselectPed() {
    selectPed(null);
  }

  public double pixelsToMeters(Ground ground, double pixels) {
    return toModelLength(ground, pixels);
  }

  public double metersToPixels(Ground ground, double meters) {
    return toAnimationLength(ground, meters);
  }

  final double getLastStepTime() {
    return lastStepTime;
  }

  /**
   * Registers the pedestrian extension factory and restores the read-only view of pedestrians.
   *
   * @param in stream
   */
  @MireMexInternalAPI
  public void readCustomData(ObjectInputStream in) {
    // Re-registers the extension factory and rebuilds the transient peds view over the
    // deserialized pedSet.
    PedExtensionFactory.register2();
    peds = Collections.unmodifiableSet(pedSet);
  }

  /**
   * Returns a brief description of this block.
   */
  @Override
  public String toString() {
    return Messages.BlockType.SETTINGS.format(getFullName(), getPeds().size(), getGroups().size(),
        timeStep(SECOND));
  }

  public Set<PedGroup> getGroups() {
    return groupManager_xjal.getGroups();
  }

  public int countPeds() {
    // Counts pedSet directly, so it still works while the peds view is null.
    return pedSet.size();
  }

  public int countGroups() {
    return groupManager_xjal.getGroups().size();
  }

  final boolean isInitialized() {
    return initialized;
  }

  @Override
  public Iterator<Agent> iterator() {
    // The iterator comes from an unmodifiable view, so Iterator.remove throws
    // UnsupportedOperationException.
    return peds.iterator();
  }

  final double pixelsPerMeter(Ground ground) {
    return PedShapeManager_xjal.pixelsPerMeter(ground);
  }

  final PedServices_xjal getServicesDescriptor(ServiceBase services) {
    PedGround_xjal grnd = getOrCreateGround(services.getGround());
    return grnd.getServicesDescriptor(services);
  }

  final PedEscalators_xjal getEscalatorsDescriptor(EscalatorGroup escalators) {
    PedGround_xjal grnd = getOrCreateGround(escalators.getGround());
    return grnd.getEscalatorsDescriptor(escalators);
  }

  @MireMexInternalAPI
  public void setGridNeighour_xjal(int value) {
    // Affects only ground wrappers created after this call; existing wrappers keep their values.
    this.gridNeighourOffset = value;
  }

  @MireMexInternalAPI
  public void setNavigationMeshDecompression_xjal(double value) {
    this.navMeshDecompression = value;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  /**
   * Checks if specified model item has visible presentation.
   *
   * @param child specified model item.
   * @return true if specified model item has visible presentation, false otherwise.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent child) {
    return super.isEmbeddedAgentPresentationVisible(child);
  }

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);

  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

  protected static final Color _iconOval_Fill_Color = new Color(-13714642, true);

  // Static shape ids
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;

  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;

  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 4;

  /**
   * Static shape ids. They must match the cases in the shape switch methods and the group content
   * arrays below.
   */
  protected static final int iconInfoSize = 5;

  protected static final int iconInfo = 6;

  protected static final int iconBackground = 7;

  protected static final int iconInfoButton = 8;

  protected static final int iconInfoButtonLine = 9;

  protected static final int iconPolyline = 10;

  protected static final int iconOval = 11;

  protected static final int polyline = 12;

  protected static final int polyline1 = 13;

  protected static final int iconMnemonic = 14;

  /**
   * Id of next static shape.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 15;

  /**
   * Content of the top-level presentation group
   *
   * @see #getShapeGroupContent
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content,
      new int[]{_ParametersLabel, _FunctionsLabel});

  /**
   * Content of group iconInfo
   *
   * @see #getShapeGroupContent
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _iconInfo_content = new int[]{iconInfoSize};

  /**
   * Content of group iconMnemonic
   *
   * @see #getShapeGroupContent
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _iconMnemonic_content = new int[]{iconPolyline, iconOval, polyline, polyline1};

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDX = _iconBackground_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDY = _iconBackground_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline_pointsDX = _iconPolyline_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline_pointsDY = _iconPolyline_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();

  protected ShapeText ParametersLabel;

  protected ShapeText FunctionsLabel;

  protected ShapePolyLine iconClickSensor;

  /**
   * Outline of the clickable icon area: six points, closed, drawn at (-14, -6).
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    double[] arr = new double[6];
    arr[0] = 0.0;
    arr[1] = 0.0;
    arr[2] = 19.0;
    arr[3] = 28.0;
    arr[4] = 28.0;
    arr[5] = 8.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    double[] arr = new double[6];
    arr[0] = 0.0;
    arr[1] = 20.0;
    arr[2] = 20.0;
    arr[3] = 11.0;
    arr[4] = -8.0;
    arr[5] = -8.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    double[] arr = new double[6];
    arr[0] = 0.0;
    arr[1] = 0.0;
    arr[2] = 0.0;
    arr[3] = 0.0;
    arr[4] = 0.0;
    arr[5] = 0.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDX_xjal() {
    double[] arr = new double[5];
    arr[0] = 0.0;
    arr[1] = -30.0;
    arr[2] = -30.0;
    arr[3] = -21.0;
    arr[4] = 0.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDY_xjal() {
    double[] arr = new double[5];
    arr[0] = 0.0;
    arr[1] = 0.0;
    arr[2] = -21.0;
    arr[3] = -30.0;
    arr[4] = -30.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    double[] arr = new double[3];
    arr[0] = 0.0;
    arr[1] = -10.0;
    arr[2] = 6.123233995736766e-16;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    double[] arr = new double[3];
    arr[0] = 0.0;
    arr[1] = 10.0;
    arr[2] = 10.0;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline_pointsDX_xjal() {
    double[] arr = new double[48];
    arr[0] = 0.0;
    arr[1] = 0.7967071450653044;
    arr[2] = -0.35055114382873653;
    arr[3] = -2.740672579024655;
    arr[4] = -3.664852867300412;
    arr[5] = -1.6252825759332246;
    arr[6] = -2.103306862972408;
    arr[7] = -4.620901441378779;
    arr[8] = -4.620901441378779;
    arr[9] = -2.1670434345776344;
    arr[10] = -1.689019147538451;
    arr[11] = -3.6011162956951863;
    arr[12] = -2.740672579024655;
    arr[13] = -0.44615600123657334;
    arr[14] = 0.7967071450653044;
    arr[15] = -0.06373657160522629;
    arr[16] = 1.4659411469201615;
    arr[17] = 3.1868285802612224;
    arr[18] = 4.8121111561944465;
    arr[19] = 5.226398871628407;
    arr[20] = 6.97915459077208;
    arr[21] = 7.4890471636138765;
    arr[22] = 9.018724882139262;
    arr[23] = 10.70774402967771;
    arr[24] = 12.301158319808327;
    arr[25] = 11.408846317335184;
    arr[26] = 12.556104606229225;
    arr[27] = 14.99402847012906;
    arr[28] = 15.8704063297009;
    arr[29] = 13.7989677525311;
    arr[30] = 14.276992039570285;
    arr[31] = 16.826454903779265;
    arr[32] = 16.826454903779265;
    arr[33] = 14.37259689697812;
    arr[34] = 13.862704324136324;
    arr[35] = 15.806669758095673;
    arr[36] = 14.978094327227753;
    arr[37] = 12.556104606229225;
    arr[38] = 11.313241459927346;
    arr[39] = 12.237421748203102;
    arr[40] = 10.70774402967771;
    arr[41] = 9.1143297395471;
    arr[42] = 7.3934423062060395;
    arr[43] = 6.97915459077208;
    arr[44] = 5.226398871628407;
    arr[45] = 4.8121111561944465;
    arr[46] = 3.1390261515573044;
    arr[47] = 1.434072861117551;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline_pointsDY_xjal() {
    double[] arr = new double[48];
    arr[0] = 0.0;
    arr[1] = 2.4219897209985306;
    arr[2] = 3.664852867300408;
    arr[3] = 2.7088042932220406;
    arr[4] = 4.270350297550041;
    arr[5] = 5.863764587680653;
    arr[6] = 7.520915449416489;
    arr[7] = 7.93520316485045;
    arr[8] = 9.719827169796734;
    arr[9] = 10.261588028441144;
    arr[10] = 11.791265746966534;
    arr[11] = 13.512153180307596;
    arr[12] = 14.946226041425147;
    arr[13] = 14.085782324754616;
    arr[14] = 15.328645471056493;
    arr[15] = 17.814371763660247;
    arr[16] = 18.674815480330775;
    arr[17] = 16.667113474766207;
    arr[18] = 17.14513776180539;
    arr[19] = 19.630864054409145;
    arr[20] = 19.630864054409145;
    arr[21] = 17.14513776180539;
    arr[22] = 16.667113474766207;
    arr[23] = 18.611078908725553;
    arr[24] = 17.6868986204498;
    arr[25] = 15.328645471056493;
    arr[26] = 14.085782324754616;
    arr[27] = 14.994028470129061;
    arr[28] = 13.480284894504981;
    arr[29] = 11.791265746966534;
    arr[30] = 10.165983171033307;
    arr[31] = 9.78356374140196;
    arr[32] = 7.967071450653061;
    arr[33] = 7.489047163613877;
    arr[34] = 5.895632873483265;
    arr[35] = 4.365955154957878;
    arr[36] = 2.7406725790246536;
    arr[37] = 3.664852867300408;
    arr[38] = 2.4219897209985306;
    arr[39] = 0.06373657160522359;
    arr[40] = -0.8604437166705304;
    arr[41] = 1.0357192885848976;
    arr[42] = 0.6692340018548573;
    arr[43] = -1.8483605765515112;
    arr[44] = -1.8802288623541235;
    arr[45] = 0.7011022876574692;
    arr[46] = 1.0835217172888159;
    arr[47] = -0.8923120024731439;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    double[] arr = new double[4];
    arr[0] = 0.0;
    arr[1] = -0.375;
    arr[2] = 2.125;
    arr[3] = 3.125;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    double[] arr = new double[4];
    arr[0] = 0.0;
    arr[1] = 2.0;
    arr[2] = 4.75;
    arr[3] = 8.25;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX_xjal() {
    double[] arr = new double[3];
    arr[0] = 0.0;
    arr[1] = -0.875;
    arr[2] = -2.625;
    return arr;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY_xjal() {
    double[] arr = new double[3];
    arr[0] = 0.0;
    arr[1] = 3.25;
    arr[2] = 5.875;
    return arr;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int shapeInstanceIndex, double x_pixels, double y_pixels) {
    // The sensor consumes the click. The info group hides the counters and resets the sensor to
    // red. The button toggles counter visibility and colours the sensor gold when counters are
    // shown and red when hidden.
    switch (shapeId) {
      case _iconClickSensor:
        return true;
      case iconInfo:
        setCountersVisible(false);
        iconClickSensor.setFillColor(UtilitiesColor.red);
        return false;
      case iconInfoButton:
        setCountersVisible(!isCountersVisible());
        iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
        return false;
      default:
        return super.onShapeClick(shapeId, shapeInstanceIndex, x_pixels, y_pixels);
    }
  }

  /**
   * Returns enclosing group and its content for static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @return array of group inclusions
   * @see #_presentation_content
   * @see #_iconInfo_content
   * @see #_iconMnemonic_content
   */
  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId) {
    // Id 0 stands for the top-level presentation group.
    switch (shapeId) {
      case 0:
        // top-level presentation
        return _presentation_content;
      case iconInfo:
        return _iconInfo_content;
      case iconMnemonic:
        return _iconMnemonic_content;
      default:
        return super.getShapeGroupContent(shapeId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
      case iconInfoSize:
        return "iconInfoSize";
      case iconInfo:
        return "iconInfo";
      case iconBackground:
        return "iconBackground";
      case iconInfoButton:
        return "iconInfoButton";
      case iconInfoButtonLine:
        return "iconInfoButtonLine";
      case iconPolyline:
        return "iconPolyline";
      case iconOval:
        return "iconOval";
      case polyline:
        return "polyline";
      case polyline1:
        return "polyline1";
      case iconMnemonic:
        return "iconMnemonic";
      default:
        return super.getNameOfShape(shapeId);
    }
  }

  /**
   * Returns type of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @return type of shape with given id
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case iconInfoSize:
        return SHAPE_TEXT;
      case iconInfo:
        return SHAPE_GROUP;
      case iconBackground:
        return SHAPE_POLYLINE;
      case iconInfoButton:
        return SHAPE_POLYLINE;
      case iconInfoButtonLine:
        return SHAPE_LINE;
      case iconPolyline:
        return SHAPE_POLYLINE;
      case iconOval:
        return SHAPE_OVAL;
      case polyline:
        return SHAPE_POLYLINE;
      case polyline1:
        return SHAPE_POLYLINE;
      case iconMnemonic:
        return SHAPE_GROUP;
      default:
        return super.getShapeType(shapeId);
    }
  }

  /**
   * Returns whether static shape with specified id should be shown.
   *
   * @param shapeId currently processed shape id
   * @return flag, equal to {@code true}, if shape should be shown.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shapeId) {
    switch (shapeId) {
      case iconInfo:
        // The info group is shown exactly when counters are visible, and the click handler toggles
        // that state.
        return isCountersVisible();
      default:
        return super.isShapeVisible(shapeId);
    }
  }

  /**
   * Returns horizontal coordinate of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return horizontal coordinate of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        return 2.0;
      case iconInfo:
        return -15.0;
      case iconBackground:
        return 15.0;
      case iconInfoButton:
        return 15.0;
      case iconInfoButtonLine:
        return 15.0;
      case iconPolyline:
        return -6.997136287856183;
      case iconOval:
        return -1.0;
      case polyline:
        return -1.375;
      case polyline1:
        return -1.75;
      case iconMnemonic:
        return 1.0;
      default:
        return super.getShapeX(shapeId, index);
    }
  }

  /**
   * Returns vertical coordinate of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return vertical coordinate of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        return -18.0;
      case iconInfo:
        return 0.0;
      case iconBackground:
        return 15.0;
      case iconInfoButton:
        return 5.0;
      case iconInfoButtonLine:
        return 5.0;
      case iconPolyline:
        return -9.80186700230753;
      case iconOval:
        return -1.0;
      case polyline:
        return -6.375;
      case polyline1:
        return -4.0;
      case iconMnemonic:
        return 1.0;
      default:
        return super.getShapeY(shapeId, index);
    }
  }

  /**
   * Returns line color of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return line color of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int index) {
    switch (shapeId) {
      case iconBackground:
        return null;
      case iconInfoButton:
        return null;
      case iconInfoButtonLine:
        return UtilitiesColor.white;
      case iconPolyline:
        return null;
      case iconOval:
        return null;
      case polyline:
        return UtilitiesColor.white;
      case polyline1:
        return UtilitiesColor.white;
      default:
        return super.getShapeLineColor(shapeId, index);
    }
  }

  /**
   * Returns fill color of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return fill color of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        return UtilitiesColor.blue;
      case iconBackground:
        return _iconBackground_Fill_Color;
      case iconInfoButton:
        return PedColors.infoButtonColor;
      case iconPolyline:
        return UtilitiesColor.white;
      case iconOval:
        return _iconOval_Fill_Color;
      default:
        return super.getShapeFillColor(shapeId, index);
    }
  }

  /**
   * Returns line style of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return line style of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int index) {
    switch (shapeId) {
      case iconBackground:
        return LINE_STYLE_SOLID;
      case iconInfoButton:
        return LINE_STYLE_SOLID;
      case iconInfoButtonLine:
        return LINE_STYLE_SOLID;
      case iconPolyline:
        return LINE_STYLE_SOLID;
      case iconOval:
        return LINE_STYLE_SOLID;
      case polyline:
        return LINE_STYLE_SOLID;
      case polyline1:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shapeId, index);
    }
  }

  /**
   * Returns line width of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return line width of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shapeId, int index) {
    switch (shapeId) {
      case iconPolyline:
        return 2.0;
      case polyline:
        return 2.0;
      case polyline1:
        return 2.0;
      default:
        return super.getShapeLineWidth(shapeId, index);
    }
  }

  /**
   * Returns dx component of second point of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return dx component of second point of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoButtonLine:
        return -10.0;
      default:
        return super.getShapeLineDx(shapeId, index);
    }
  }

  /**
   * Returns dy component of second point of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return dy component of second point of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoButtonLine:
        return 10.0;
      default:
        return super.getShapeLineDy(shapeId, index);
    }
  }

  /**
   * Returns width of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return width of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shapeId, int index) {
    switch (shapeId) {
      case iconOval:
        return 12.0;
      default:
        return super.getShapeWidth(shapeId, index);
    }
  }

  /**
   * Returns height of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return height of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shapeId, int index) {
    switch (shapeId) {
      case iconOval:
        return 80.0;
      default:
        return super.getShapeHeight(shapeId, index);
    }
  }

  /**
   * Returns horizontal radius of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return horizontal radius of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shapeId, int index) {
    switch (shapeId) {
      case iconOval:
        return 6.3;
      default:
        return super.getShapeRadiusX(shapeId, index);
    }
  }

  /**
   * Returns vertical radius of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return vertical radius of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shapeId, int index) {
    switch (shapeId) {
      case iconOval:
        // Same as radiusX, so the oval is drawn as a circle of radius 6.3.
        return getShapeRadiusX(shapeId, index);
      default:
        return super.getShapeRadiusY(shapeId, index);
    }
  }

  /**
   * Returns number of points in polyline static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return number of points in polyline shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int index) {
    switch (shapeId) {
      case iconBackground:
        return 5;
      case iconInfoButton:
        return 3;
      case iconPolyline:
        return 48;
      case polyline:
        return 4;
      case polyline1:
        return 3;
      default:
        return super.getShapeNPoints(shapeId, index);
    }
  }

  /**
   * Returns whether static shape with specified id is closed.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return flag, equal to {@code true}, if polyline shape with given id and index is closed
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoButton:
        return true;
      case iconPolyline:
        return true;
      default:
        return super.isShapeClosed(shapeId, index);
    }
  }

  /**
   * Returns dx components of all points of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return dx components of all points of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int index) {
    switch (shapeId) {
      case iconBackground:
        return _iconBackground_pointsDX;
      case iconInfoButton:
        return _iconInfoButton_pointsDX;
      case iconPolyline:
        return _iconPolyline_pointsDX;
      case polyline:
        return _polyline_pointsDX;
      case polyline1:
        return _polyline1_pointsDX;
      default:
        return super.getShapePointsDx(shapeId, index);
    }
  }

  /**
   * Returns dy components of all points of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return dy components of all points of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int index) {
    switch (shapeId) {
      case iconBackground:
        return _iconBackground_pointsDY;
      case iconInfoButton:
        return _iconInfoButton_pointsDY;
      case iconPolyline:
        return _iconPolyline_pointsDY;
      case polyline:
        return _polyline_pointsDY;
      case polyline1:
        return _polyline1_pointsDY;
      default:
        return super.getShapePointsDy(shapeId, index);
    }
  }

  /**
   * Returns text drawn by static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return text drawn by shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        // The info counter displays the current number of registered pedestrians.
        return pedSet.size();
      default:
        return super.getShapeText(shapeId, index);
    }
  }

  /**
   * Returns font of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return font of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        return _iconInfoSize_Font;
      default:
        return super.getShapeFont(shapeId, index);
    }
  }

  /**
   * Returns text alignment of static shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @param index   in array (zero for scalar shapes)
   * @return text alignment of shape with given id and index
   */
  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeId, int index) {
    switch (shapeId) {
      case iconInfoSize:
        return ALIGNMENT_RIGHT;
      default:
        return super.getShapeTextAlignment(shapeId, index);
    }
  }

  @MireMexInternalCodegenAPI
  private void initShapes() {
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D,
        /* public */ false,
        /* x */ 70.0,
        /* y */ 60.0,
        /* z */ 0.0,
        /* rotation */ 0.0,
        /* color */ UtilitiesColor.gray,
        /* text */ "Parameters",
        /* font */ _ParametersLabel_Font,
        /* alignment */ ALIGNMENT_LEFT);

    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,
        /* public */ false,
        /* x */ 370.0,
        /* y */ 60.0,
        /* z */ 0.0,
        /* rotation */ 0.0,
        /* color */ UtilitiesColor.gray,
        /* text */ "Functions",
        /* font */ _FunctionsLabel_Font,
        /* alignment */ ALIGNMENT_LEFT);

    // PedSettingsClickSensor fixes most of its geometry and style internally; the arguments here
    // match those fixed values.
    iconClickSensor = new PedSettingsClickSensor(this,
        /* drawMode */ SHAPE_DRAW_2D,
        /* public */ true,
        /* x */ -14.0,
        /* y */ -6.0,
        /* z */ 0.0,
        /* line color */ null,
        /* fill color */ UtilitiesColor.red,
        /* number of points */ 6,
        /* points_dx */ _iconClickSensor_pointsDX_xjal(),
        /* points_dy */ _iconClickSensor_pointsDY_xjal(),
        /* points_dz */ _iconClickSensor_pointsDZ_xjal(),
        /* close */ true,
        /* z height */ 10,
        /* line width */ 1.0,
        /* line style */ LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private static void clearShapeStatics() {
  }

  /**
   * Returns shape with specified id.
   *
   * @param shapeId currently processed shape id
   * @return shape with given id
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
      case _ParametersLabel:
        return ParametersLabel;
      case _FunctionsLabel:
        return FunctionsLabel;
      case _iconClickSensor:
        return iconClickSensor;
      default:
        return super.getPersistentShape(shapeId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    if (shape == null) {
      return null;
    }
    try {
      String n;
      n = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
      if (n != null) return n;
      n = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
      if (n != null) return n;
      n = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor");
      if (n != null) return n;
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D g, boolean forCollapse) {
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 100 /* y0 */, 10, 0, "timeStep", timeStep, /* flags */
          0);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 130 /* y0 */, 10, 0, "allowPedestrianSelectionByClick",
          allowPedestrianSelectionByClick, /* flags */ 0);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 160 /* y0 */, 10, 0, "onPedSelected",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 180 /* y0 */, 10, 0, "onPedDeselected",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 210 /* y0 */, 10, 0, "onGroupAssembled",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 230 /* y0 */, 10, 0, "onGroupDisassembled",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 250 /* y0 */, 10, 0, "onGroupLeaderChanged",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 270 /* y0 */, 10, 0, "onGroupFormationChanged",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 290 /* y0 */, 10, 0, "onGroupMemberAdded",
          null, /* flags */ 4096);
    }
    if (!forCollapse) {
      drawParameter(panel, g, 100 /* x0 */, 310 /* y0 */, 10, 0, "onGroupMemberRemoved",
          null, /* flags */ 4096);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D g, boolean forCollapse) {
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 150 /* y0 */, 10, 0, "getPeds");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 220 /* y0 */, 10, 0, "selectPed");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 200 /* y0 */, 10, 0, "getSelectedPed");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 240 /* y0 */, 10, 0, "deselectPed");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 100 /* y0 */, 10, 0, "pixelsToMeters");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 120 /* y0 */, 10, 0, "metersToPixels");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 170 /* y0 */, 10, 0, "getGroups");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 270 /* y0 */, 10, 0, "countPeds");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 290 /* y0 */, 10, 0, "countGroups");
    }
    if (!forCollapse) {
      drawFunction(panel, g, 400 /* x0 */, 320 /* y0 */, 10, 0, "iterator");
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean forCollapse, boolean forceVisibleInCollapsed) {
    // Passes forceVisibleInCollapsed as true regardless of the caller's value.
    super.drawModelElements(panel, g, forCollapse, /* forceVisibleInCollapsed */ true);
    drawParameters(panel, g, forCollapse);
    drawFunctions(panel, g, forCollapse);
  }

  @MireMexInternalCodegenAPI
  private boolean checkInspect(Panel panel, double xMouse, double yMouse, boolean forCollapse) {
    // The hit areas here must use the same coordinates as the matching drawParameter calls: (100,
    // 100) for timeStep and (100, 130) for the flag.
    if (
        (!forCollapse) && modelElementContains(xMouse, yMouse, 100, 100)
        ) {
      panel.addInspect(100, 100, this, "timeStep");
      return true;
    }
    if (
        (!forCollapse) && modelElementContains(xMouse, yMouse, 100, 130)
        ) {
      panel.addInspect(100, 130, this, "allowPedestrianSelectionByClick");
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double xMouse, double yMouse, int stackPos, boolean forCollapse,
      boolean outsideDiagram) {
    if (checkInspect(panel, xMouse, yMouse, forCollapse)) {
      return true;
    }
    // Passes outsideDiagram as true regardless of the caller's value.
    return super.onClickModelAt(panel, xMouse, yMouse, stackPos, forCollapse, /* outsideDiagram */ true);
  }

  /**
   * Constructs new block
   *
   * @param engine     MireMex simulation engine
   * @param owner      owner of this embedded block
   * @param population population of owner agent
   */
  public PedSettings(Engine engine, Agent owner, AgentList<? extends PedSettings> population) {
    super(engine, owner, population);
    // Shapes are built before the children, so iconClickSensor exists before any child is created.
    initShapes();
    instantiateChildren();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateChildren();
  }

  @MireMexInternalCodegenAPI
  private void instantiateChildren() {
    shapeManager_xjal = instantiate_shapeManager_xjal_xjal();
    groupManager_xjal = instantiate_groupManager_xjal_xjal();
    algorithmSFMProcess_xjal = instantiate_algorithmSFMProcess_xjal_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void clearStatics2() {
  }

  /**
   * Constructs new empty block for detached use. Block parameters remain unset.
   */
  public PedSettings() {
    // Detached constructor: no engine is supplied and no embedded managers, process or grounds are
    // created, so those fields stay null.
    initShapes();
  }

  /**
   * Constructs new detached block with parameters set.
   */
  public PedSettings(double p_timeStep, boolean p_allowPedestrianSelectionByClick) {
    initShapes();
    // Marks the parameters as set so later default-value setup does not overwrite the values
    // passed here.
    markParametersAreSet();
    timeStep = p_timeStep;
    allowPedestrianSelectionByClick = p_allowPedestrianSelectionByClick;
  }

  @MireMexInternalCodegenAPI
  private void createInitialGrounds() {
    for (int i = pedGrounds_xjal.size(); i < 0; ++i) {
      instantiate_pedGrounds_xjal_xjal(i);
    }
  }

  /**
   * Creates all embedded objects and population agents for current block.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Plain variables are initialized before any ground is set up, so initGroundParameters copies
    // the default offset and decompression. The managers and the algorithm process are set up and
    // created before the grounds, and initial conditions are applied last.
    super.doCreate();
    createInitialGrounds();
    initPlainVariables();
    // Registers the icon shapes with the icon presentation. The sensor must already exist, so
    // initShapes has to have run.
    icon.initialize_xjal(false, true, new Object[]{iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic});
    createInitialGrounds();
    setupShapeManager(shapeManager_xjal);
    createShapeManager(shapeManager_xjal);
    setupGroupManager(groupManager_xjal);
    createGroupManager(groupManager_xjal);
    setupAlgorithm(algorithmSFMProcess_xjal);
    createAlgorithm(algorithmSFMProcess_xjal);
    for (int i = 0; i < pedGrounds_xjal.size(); ++i) {
      setupGround(pedGrounds_xjal.get(i), i);
      createGround(pedGrounds_xjal.get(i), i);
    }
    setupInitialConditions_xjal(PedSettings.class);
  }

  /**
   * Sets up agent extensions: default speed of agents with spatial metrics.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Applies only to extensions that implement both interfaces. 1/60 m/s is 1 metre per minute.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60, MPS);
    }
  }

  /**
   * Starts all embedded objects and population agents of current block.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The step event is started before the grounds, managers and algorithm process; its first
    // occurrence is at time zero.
    stepEvent.start();
    for (Agent _agent : pedGrounds_xjal) {
      _agent.start();
    }
    shapeManager_xjal.start();
    groupManager_xjal.start();
    algorithmSFMProcess_xjal.start();
  }

  /**
   * Sets up all plain variables of current block.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // Defaults: the offset is 2, the decompression is positive infinity, and initialized stays
    // false until loadSettings finishes.
    peds = Collections.unmodifiableSet(pedSet);
    groupListener = new GroupListenerImpl();
    selectedPath = null;
    initialized = false;
    gridNeighourOffset = 2;
    navMeshDecompression = Double.POSITIVE_INFINITY;
  }

  /**
   * Returns all embedded objects and population agents of current block.
   *
   * @return list of embedded objects and population agents of current block.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    // Appends to the superclass list when one is returned, otherwise to a new list.
    List<Object> result = super.getEmbeddedObjects();
    if (result == null) {
      result = new LinkedList<>();
    }
    result.add(shapeManager_xjal);
    result.add(groupManager_xjal);
    result.add(pedGrounds_xjal);
    result.add(algorithmSFMProcess_xjal);
    return result;
  }

  /**
   * Returns population of agents of this type.
   */
  @Override
  @SuppressWarnings("unchecked") public AgentList<? extends PedSettings> getPopulation() {
    return (AgentList<? extends PedSettings>) super.getPopulation();
  }

  /**
   * Returns a list containing all objects of this type that are in agent's specified range.
   *
   * @param distance specified range
   * @return a list containing all objects of this type that are in agent's specified range.
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<? extends PedSettings> agentsInRange(double distance) {
    return (List<? extends PedSettings>) super.agentsInRange(distance);
  }

  /**
   * Returns whether entity with specified semantic type should be logged to animation database.
   *
   * @param eo entity with specified semantic type to test
   * @return true if and only if entity should be logged
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator eo) {
    // The cyclic step event is excluded from database logging.
    if (eo == stepEvent) {
      return false;
    }
    return super.isLoggingToDB(eo);
  }

  /**
   * Destroys all embedded objects of current block.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The step event is destroyed first so it cannot fire during teardown. The superclass is
    // destroyed last, after all children.
    stepEvent.onDestroy();
    shapeManager_xjal.onDestroy();
    groupManager_xjal.onDestroy();
    for (Agent _agent : pedGrounds_xjal) {
      _agent.onDestroy();
    }
    algorithmSFMProcess_xjal.onDestroy();
    super.onDestroy();
  }

  @Override
  public final void onStartup() {
    try {
      // Executor startup runs before loadSettings, so the configuration is prepared before blocks
      // read it. An ExecException is rethrown in wrapped form.
      Exec.executor.startup(getStartupConfiguration());
      loadSettings();
    } catch (Exec.ExecException e) {
      throw Exec.wrap(e);
    }
  }

  @Override
  public void onCreate() {
    StartupConfiguration cfg = getStartupConfiguration();
    // Only one settings block is allowed per startup configuration; finding one already registered
    // reports an error.
    if (cfg.getSettings() != null) {
      error(Messages.ParameterError.MORE_THAN_ONE_SETTINGS_ON_DIAGRAM.getMessage());
    }
    super.onCreate();
  }

  private void readObject(java.io.ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    // After default deserialization the transient map would be null, so it is replaced with an
    // empty map, and wrappers are recreated on demand.
    stream.defaultReadObject();
    groundsByGround = new LinkedHashMap<>();
  }

  /**
   * Forwards group events to this block's overridable on* hooks. It is Serializable because it is
   * held in the non-transient groupListener field.
   */
  final class GroupListenerImpl implements PedGroupListener, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public final void groupAdded(PedGroup group) {
      onGroupAssembled(group);
    }

    @Override
    public final void groupRemoved(PedGroup group) {
      onGroupDisassembled(group);
    }

    @Override
    public final void leaderChanged(PedGroup group, Agent prevLeader, Agent newLeader) {
      onGroupLeaderChanged(group, prevLeader, newLeader);
    }

    @Override
    public final void pedAdded(PedGroup group, Agent ped) {
      onGroupMemberAdded(group, ped);
    }

    @Override
    public final void pedRemoved(PedGroup group, Agent ped) {
      onGroupMemberRemoved(group, ped);
    }

    @Override
    public final void formationChanged(PedGroup group, FormationState prev, FormationState current) {
      // A null current formation is passed on as null. prev is dereferenced without a check and
      // must not be null.
      onGroupFormationChanged(group, prev.getFormation(), current != null ? current.getFormation() : null);
    }
  }

  /**
   * Population of ground wrappers. Setup and create delegate to the enclosing block, the table row
   * is ignored, and presentation is disabled.
   */
  public class _pedGrounds_xjal_Population extends AgentArrayList<PedGround_xjal> {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6905661765159161142L;

    _pedGrounds_xjal_Population(Agent owner) {
      super(owner);
    }

    @Override
    @MireMexInternalCodegenAPI public PedGround_xjal instantiateAgent(int index) {
      return instantiate_pedGrounds_xjal_xjal(index);
    }

    @Override
    @MireMexInternalCodegenAPI public void callSetupParameters(PedGround_xjal agent, int index, TableInput row) {
      initGroundParameters(agent);
    }

    @Override
    @MireMexInternalCodegenAPI public void callCreate(PedGround_xjal agent, int index, TableInput row) {
      createGroundNow(agent);
    }

    @MireMexInternalCodegenAPI public boolean isPresentationEnabled() {
      return false;
    }
  }
}
