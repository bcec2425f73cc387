/*
 * Runs a flowchart block that hands pedestrians to an escalator manager and keeps track of which
 * of them are inside it. An agent arriving at the in port passes through the inner enterBlock,
 * where admitPed registers it with the manager and onPedEntered adds it to pedsSet. enterBlock's
 * output feeds the manager, whose exit and cancel outputs return through two SelectOutputOut
 * adapters into exitBlock and cancelBlock; these unregister the agent, drop it from the set, and
 * send it out through out or ccl. The wiring exists only after escalators has been set once and
 * loadSettings has run. The rest of the class supplies parameters, serialization hooks, and the
 * block's icon, counters and design-time panel.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a block that moves agents along an inclined path of the group of escalators.
 */
public class PedEscalator<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater, Iterable<T> {

  /**
   * Insertion-ordered set of the agents that have completed entry and have not yet exited or been
   * cancelled. Only addPed and removePed change it. It is transient, and readObject replaces it
   * with an empty set.
   */
  @MireMexCustomSerialization
  private transient LinkedHashSet<T> pedsSet = new LinkedHashSet<T>();
  /**
   * Read-only view over pedsSet, returned by getPeds and used by contains and iterator. It wraps
   * one particular set instance, so setupPeds or readCustomData must rebuild it each time pedsSet
   * is replaced.
   */
  private Set<T> peds;

  /**
   * Escalator group this block drives. It may go from null to a value once through set_escalators;
   * a second change, or a null value, is reported as an error. While it is null, cancel and
   * cancelAll do nothing.
   */
  public EscalatorGroup escalators;


  public static final PedConstants.EscalatorChoicePolicy CHOICE_CLOSEST = PedConstants.EscalatorChoicePolicy.CLOSEST;
  public static final PedConstants.EscalatorChoicePolicy CHOICE_CUSTOM = PedConstants.EscalatorChoicePolicy.CUSTOM;
  /**
   * Strategy for picking an escalator; it defaults to CHOICE_CLOSEST. Its change handler is empty,
   * so changing it does not rewire anything. toString calls getMessage on it.
   */
  public PedConstants.EscalatorChoicePolicy escalatorChoicePolicy;


  public static final EscalatorMovementDirection MOVEMENT_DIRECTION_UP = EscalatorMovementDirection.UP;
  public static final EscalatorMovementDirection MOVEMENT_DIRECTION_DOWN = EscalatorMovementDirection.DOWN;

  /**
   * Default for every agent is UP; the manager reaches this through directionOf, and subclasses
   * can override it per agent.
   */
  public EscalatorMovementDirection direction(T agent) {
    return EscalatorMovementDirection.UP;
  }


  /**
   * Default returns null for every agent; the manager reaches it through choiceOf.
   */
  public Escalator choiceEscalator(T agent) {
    return null;
  }

  /**
   * Called on entering the block.
   */
  public void onEnter(T agent) {

  }

  /**
   * Called on exiting the block.
   */
  public void onExit(T agent) {

  }

  /**
   * Called on cancelling movement by the agent.
   */
  public void onCancel(T agent) {

  }

  /**
   * Adapter created in clearSettings that carries agents from the manager's exitBlock into this
   * block's exitBlock.in.
   */
  @MireMexCustomSerialization
  protected transient SelectOutputOut exitSOO;
  /**
   * Same as exitSOO, but for the manager's cancelBlock, feeding this block's cancelBlock.in.
   */
  @MireMexCustomSerialization
  protected transient SelectOutputOut cancelSOO;
  /**
   * Descriptor fetched from the settings for the escalators group in loadSettings; it stays null
   * until then. admitPed checks it for null; the other delegating methods do not.
   */
  @MireMexCustomSerialization
  private transient PedEscalators_xjal escalatorsManager;

  /**
   * The three inner transfers are built by instantiateEmbeddedBlocks, created in doCreate and
   * started in doStart; their callbacks drive the whole agent life cycle.
   */
  public PlainTransfer<T> enterBlock;
  public PlainTransfer<T> exitBlock;
  public PlainTransfer<T> cancelBlock;
  /**
   * Outer ports; doCreate maps in to enterBlock.in, out to exitBlock.out and ccl to
   * cancelBlock.out.
   */
  public FlowchartMappedPort in;
  public FlowchartMappedPort out;
  public FlowchartMappedPort ccl;

  /**
   * Called after agent entering the block.
   */
  private void onPedEntered(T agent) {
    // The agent is added before the user hook runs, so inside onEnter, contains(agent) is already
    // true and size() already counts it.
    addPed(agent);
    onEnter(agent);
  }

  /**
   * Removal and unregistration happen before onExit, so the hook sees the agent neither in getPeds
   * nor registered with the manager.
   */
  private void onPedExited(T agent) {
    removePed(agent);
    escalatorsManager.unregisterAgent(agent);
    onExit(agent);
  }

  /**
   * Same order as onPedExited, but ends in the onCancel hook; this is reached only through
   * cancelBlock.
   */
  private void onPedCancelled(T agent) {
    removePed(agent);
    escalatorsManager.unregisterAgent(agent);
    onCancel(agent);
  }

  /**
   * Reached from onChange_escalators_xjal after escalators has been assigned. It reports an error
   * for a null group, looks up the manager for the group, and then wires the ports in
   * clearSettings; clearSettings dereferences the manager, so the lookup must come first.
   */
  @Override
  final void loadSettings() {
    super.loadSettings();
    if (escalators == null) {
      error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("escalators"));
    }
    escalatorsManager = getSettings().getEscalatorsDescriptor(escalators);
    clearSettings();
  }

  /**
   * Imitates canceling the agent's movement.
   */
  public void cancel(T agent) {
    // This is a silent no-op when no group is set. The contains check keeps agents that are not
    // inside this block from being passed to the manager; the cancellation itself is done by the
    // manager.
    if (escalators == null) {
      return;
    }
    if (contains(agent)) {
      escalatorsManager.cancelAgent(agent);
    }
  }


  /**
   * This is a no-op without a group; otherwise each agent in the live view of pedsSet is handed to
   * the manager's cancelAgent.
   */
  public void cancelAll() {
    if (escalators == null) {
      return;
    }
    Set<T> agents = this.getPeds();
    for (T agent : agents) {
      escalatorsManager.cancelAgent(agent);
    }
  }


  /**
   * Current occupancy, meaning agents past onPedEntered and not yet exited or cancelled. For
   * example, 5 entered, 2 exited and 1 cancelled gives 2. Agents still in enterBlock's onAtEnter
   * stage are not counted.
   */
  public int size() {
    return getPeds().size();
  }


  /**
   * Total number of agents that have left through either exit, not the current occupancy. For
   * example, 7 through exitBlock and 3 through cancelBlock gives 10.
   */
  public long countPeds() {
    return exitBlock.out.count() + cancelBlock.out.count();
  }

  public Set<T> getPeds() {
    return peds;
  }

  /**
   * Takes a plain Agent, so callers may test any agent; agents of another type simply return
   * false.
   */
  public boolean contains(Agent agent) {
    return peds.contains(agent);
  }

  @Override
  public Iterator<T> iterator() {
    return peds.iterator();
  }

  private void addPed(T ped) {
    pedsSet.add(ped);
  }

  private void removePed(T ped) {
    pedsSet.remove(ped);
  }

  /**
   * Connects enterBlock to the manager's input, then builds one SelectOutputOut per manager
   * output. Each adapter's selectOutputIn is set before create and start, and only after that are
   * the adapters' outputs connected to exitBlock and cancelBlock.
   */
  private void clearSettings() {
    enterBlock.out.connect(escalatorsManager.in);

    exitSOO = new SelectOutputOut(getEngine(), this, null);
    exitSOO.selectOutputIn = escalatorsManager.exitBlock;
    exitSOO.create();
    exitSOO.start();

    cancelSOO = new SelectOutputOut(getEngine(), this, null);
    cancelSOO.selectOutputIn = escalatorsManager.cancelBlock;
    cancelSOO.create();
    cancelSOO.start();

    exitBlock.in.connect(exitSOO.out);
    cancelBlock.in.connect(cancelSOO.out);
  }

  /**
   * Bridge for the manager, which sees untyped agents. The unchecked cast assumes the agent
   * entered through this block, which admitPed guarantees for agents it registers.
   */
  final EscalatorMovementDirection directionOf(Agent agent) {
    return direction((T) agent);
  }

  /**
   * Unchecked-cast bridge to the overridable choiceEscalator, under the same assumption as
   * directionOf.
   */
  final Escalator choiceOf(Agent agent) {
    return choiceEscalator((T) agent);
  }

  /**
   * Called from enterBlock's onAtEnter, before onEnter, so the manager knows the agent before it
   * is added to pedsSet. It reports an error if either the group or the manager is missing.
   */
  private void admitPed(T ped) {
    if (PedEscalator.this.escalators == null || escalatorsManager==null) {
      error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("escalators"));
    }
    escalatorsManager.registerAgent(ped, PedEscalator.this);
  }

  /**
   * Called from enterBlock's onCancelEnter to undo admitPed; the agent never reached pedsSet, so
   * only the manager registration is removed.
   */
  private void releasePed(T ped) {
    escalatorsManager.unregisterAgent(ped);
  }

  /**
   * Reports the counts of agents entered, exited and cancelled, plus the current size; a missing
   * group is shown as the text "null".
   */
  @Override
  public String toString() {
    return Messages.BlockType.ESCALATOR.format(getFullName(),
        enterBlock.in.count(),
        exitBlock.out.count(),
        cancelBlock.out.count(),
        size(),
        escalators == null ? "null" : escalators.getName(),
        escalatorChoicePolicy.getMessage());
  }

  /**
   * Recreates the read-only view over the fresh pedsSet that readObject installed, so peds and
   * pedsSet refer to the same set again.
   */
  @MireMexInternalAPI
  public void readCustomData(ObjectInputStream in) {
    peds = Collections.unmodifiableSet(pedsSet);
  }

  /**
   * Forwards the coordinate update for the agent to the manager and always returns true, whatever
   * the manager does.
   */
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent agent, boolean b) {
    escalatorsManager.updateCoordinates(agent, b);
    return true;
  }

  /**
   * Static cache shared by all instances, filled on the first getParameterNames call.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  /**
   * Builds only the persistent shapes and the three ports; the inner transfer blocks are created
   * later by instantiateBaseStructure_xjal.
   */
  public PedEscalator() {
    getTopBlock();
    in = new FlowchartMappedPort(this);
    out = new FlowchartMappedPort(this);
    ccl = new FlowchartMappedPort(this);
  }

  /**
   * Assigns both parameters directly rather than through their setters, so no change handler runs
   * and loadSettings is not triggered here.
   */
  public PedEscalator(EscalatorGroup escalators, 
                      PedConstants.EscalatorChoicePolicy escalatorChoicePolicy) {
    getTopBlock();
    in = new FlowchartMappedPort(this);
    out = new FlowchartMappedPort(this);
    ccl = new FlowchartMappedPort(this);
    markParametersAreSet();
    this.escalators = escalators;
    this.escalatorChoicePolicy = escalatorChoicePolicy;
  }

  /**
   * A null default means an unconfigured block reports the missing parameter as soon as it admits
   * an agent.
   */
  @MireMexInternalCodegenAPI
  public EscalatorGroup _escalators_DefaultValue_xjal() {
    return null;
  }

  /**
   * Reassigning the same reference returns early. Otherwise the handler gets the previous value:
   * going from null to group A passes and wires the block, while going from A to B reports the
   * cannot-change-dynamically error.
   */
  public void set_escalators(EscalatorGroup escalators) {
    if (escalators == this.escalators) {
      return;
    }
    EscalatorGroup oldValue = this.escalators;
    this.escalators = escalators;
    onChange_escalators_xjal(oldValue);
    this.onChange();
  }

  protected void onChange_escalators() {
    onChange_escalators_xjal(escalators);
  }

  /**
   * Order matters: the null check comes first, then the one-time-assignment check, and only then
   * does loadSettings build the manager and the wiring.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_escalators_xjal(EscalatorGroup oldValue) {
    if (escalators == null) {
      error(Messages.ParameterError.ARGUMENT_IS_NULL.format("escalators"));
    }
    if (oldValue != null) {
      error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("escalators"));
    }
    loadSettings();
  }

  /**
   * New blocks pick the closest escalator unless another policy is configured.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.EscalatorChoicePolicy _escalatorChoicePolicy_DefaultValue_xjal() {
    return CHOICE_CLOSEST;
  }

  /**
   * Same early return on an identical value as set_escalators; the handler is empty, so only
   * onChange follows.
   */
  public void set_escalatorChoicePolicy(PedConstants.EscalatorChoicePolicy escalatorChoicePolicy) {
    if (escalatorChoicePolicy == this.escalatorChoicePolicy) {
      return;
    }
    PedConstants.EscalatorChoicePolicy oldValue = this.escalatorChoicePolicy;
    this.escalatorChoicePolicy = escalatorChoicePolicy;
    onChange_escalatorChoicePolicy_xjal(oldValue);
    this.onChange();
  }

  protected void onChange_escalatorChoicePolicy() {
    onChange_escalatorChoicePolicy_xjal(escalatorChoicePolicy);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_escalatorChoicePolicy_xjal(PedConstants.EscalatorChoicePolicy oldValue) {
  }

  /**
   * Defaults are assigned directly, bypassing the setters and their handlers, so loadSettings does
   * not run here.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    escalators = _escalators_DefaultValue_xjal();
    escalatorChoicePolicy = _escalatorChoicePolicy_DefaultValue_xjal();
  }

  /**
   * With isDefault set, the value goes through the setter with its checks and rewiring; without
   * it, the value is stored raw and no handler runs. Both known names return true, and unknown
   * names are passed to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean isDefault) {
    switch (name) {
      case "escalators":
        if (isDefault) {
          set_escalators((EscalatorGroup) value);
        }
        else {
          escalators = (EscalatorGroup) value;
        }
        return true;
      case "escalatorChoicePolicy":
        if (isDefault) {
          set_escalatorChoicePolicy((PedConstants.EscalatorChoicePolicy) value);
        }
        else {
          escalatorChoicePolicy = (PedConstants.EscalatorChoicePolicy) value;
        }
        return true;
    }
    return super.setParameter(name, value, isDefault);
  }

  /**
   * The method's own type variable T shadows the class's T; the value is cast, unchecked, to
   * whatever type the caller expects.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "escalators":
        return (T) escalators;
      case "escalatorChoicePolicy":
        return (T) escalatorChoicePolicy;
    }
    return (T) super.getParameter(name);
  }

  /**
   * On the first call, the superclass names are copied and this block's two names are appended;
   * for example, [a, b] becomes [a, b, escalators, escalatorChoicePolicy]. Later calls return the
   * same shared array.
   */
  @Override
  public String[] getParameterNames() {
    if (parameterNamesCache == null) {
      List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      parameterNames.add("escalators");
      parameterNames.add("escalatorChoicePolicy");
      parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
    }
    return parameterNamesCache;
  }

  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors7 = null;

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Lazily built once per class and then shared by every instance.
    if (elementDescriptors7 == null) {
      elementDescriptors7 = createElementDescriptors(super.getElementDesciptors(), PedEscalator.class);
    }
    return elementDescriptors7;
  }

  @MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  /**
   * Matches by reference against the three inner transfers; anything else is left to the
   * superclass.
   */
  @Override
  public String getNameOf(Agent value) {
    if (value == this.enterBlock) {
      return "enterBlock";
    }
    if (value == this.exitBlock) {
      return "exitBlock";
    }
    if (value == this.cancelBlock) {
      return "cancelBlock";
    }
    return super.getNameOf(value);
  }

  @Override 
  public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
    return super.getAnimationSettingsOf(element);
  }

  @Override
  public String getNameOf(AgentList<?> elementList) {
    return super.getNameOf(elementList);
  }

  @Override 
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }

  /**
   * The enterBlock callbacks split entry into stages: onAtEnter registers with the manager,
   * onCancelEnter undoes that registration, and onEnter records the agent and calls the user hook.
   * Database logging is switched off for this inner block.
   */
  protected PlainTransfer<T> instantiate_enterBlock_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 9749831008117756L;

      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      @Override
      public void onAtEnter(T agent) {
        admitPed(agent);
      }

      @Override
      public void onCancelEnter(T agent) {
        releasePed(agent);
      }

      @Override
      public void onEnter(T agent) {
        onPedEntered(agent);
      }
    };
  }

  private void onEnterBlockCreated(PlainTransfer<T> enterBlock) {
  }

  @MireMexInternalCodegenAPI
  private void createEnterBlock(PlainTransfer<T> enterBlockNewValue) {
    createEnterBlockInstance(enterBlockNewValue);
  }

  private static void initEnterBlockClass() {
  }

  @MireMexInternalCodegenAPI
  private static void createEnterBlockInstance(PlainTransfer<?> transfer) {
    transfer.create();
  }

  /**
   * Every agent entering exitBlock has come back from the manager's exit path; onEnter runs the
   * exit bookkeeping before the agent reaches the out port.
   */
  protected PlainTransfer<T> instantiate_exitBlock_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 9749831008117437L;

      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      @Override
      public void onEnter(T agent) {
        onPedExited(agent);
      }
    };
  }

  private void onExitBlockCreated(PlainTransfer<T> exitBlock) {
  }

  @MireMexInternalCodegenAPI
  private void createExitBlock(PlainTransfer<T> exitBlockNewValue) {
    createExitBlockInstance(exitBlockNewValue);
  }

  private static void initExitBlockClass() {
  }

  @MireMexInternalCodegenAPI
  private static void createExitBlockInstance(PlainTransfer<?> transfer) {
    transfer.create();
  }

  /**
   * Agents arrive here from the manager's cancel path; onEnter runs the cancel bookkeeping before
   * the agent reaches the ccl port.
   */
  protected PlainTransfer<T> instantiate_cancelBlock_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 9749831008117432L;

      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      @Override
      public void onEnter(T agent) {
        onPedCancelled(agent);
      }
    };
  }

  private void onCancelBlockCreated(PlainTransfer<T> cancelBlock) {
  }

  @MireMexInternalCodegenAPI
  private void createCancelBlock(PlainTransfer<T> cancelBlockNewValue) {
    createCancelBlockInstance(cancelBlockNewValue);
  }

  private static void initCancelBlockClass() {
  }

  @MireMexInternalCodegenAPI
  private static void createCancelBlockInstance(PlainTransfer<?> transfer) {
    transfer.create();
  }

  /**
   * Unlike the no-argument constructor, this one creates the inner transfers right away, so
   * enterBlock, exitBlock and cancelBlock are non-null before doCreate uses them.
   */
  public PedEscalator(Engine _xjal_engine, Agent _xjal_owner, AgentList<? extends PedEscalator> _xjal_ownerPopulation) {
    super(_xjal_engine, _xjal_owner, _xjal_ownerPopulation);
    getTopBlock();
    in = new com.miremex.engine.FlowchartMappedPort(this) ;
    out = new com.miremex.engine.FlowchartMappedPort(this) ;
    ccl = new com.miremex.engine.FlowchartMappedPort(this) ;
    instantiateEmbeddedBlocks();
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
    instantiateEmbeddedBlocks();
  }

  @MireMexInternalCodegenAPI
  private void instantiateEmbeddedBlocks() {
    enterBlock = instantiate_enterBlock_xjal();
    exitBlock = instantiate_exitBlock_xjal();
    cancelBlock = instantiate_cancelBlock_xjal();
  }

  @MireMexInternalCodegenAPI private static void resetStructure() {
  }


  @MireMexInternalCodegenAPI
  private static void resetState() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    setupPeds();
    initIcon();
    icon.initialize_xjal(true, true, new Object[] { iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconIndicators, iconMnemonic });
    createEnterBlock(enterBlock);
    createExitBlock(exitBlock);
    createCancelBlock(cancelBlock);
    in.map(enterBlock.in);
    out.map(exitBlock.out);
    ccl.map(cancelBlock.out);
    setupInitialConditions_xjal(PedEscalator.class);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    setupPeds();
  }

  @MireMexInternalCodegenAPI
  private void setupPeds() {
    peds = Collections.unmodifiableSet(pedsSet);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void setupExt_xjal(AgentExtension ext) {
    // Only an extension that has both spatial metrics and a space type gets a fixed speed of 10 in
    // MPS units.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics) ext).setSpeed(10, MPS);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    enterBlock.start();
    exitBlock.start();
    cancelBlock.start();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null) {
      embeddedObjects = new LinkedList<Object>();
    }
    embeddedObjects.add(this.enterBlock);
    embeddedObjects.add(this.exitBlock);
    embeddedObjects.add(this.cancelBlock);
    return embeddedObjects;
  }
  /**
   * Narrows the population type with an unchecked cast; no conversion happens.
   */
  @Override
  public AgentList<? extends PedEscalator> getPopulation() {
    return (AgentList<PedEscalator>) super.getPopulation();
  }
  @Override
  public List<? extends PedEscalator> agentsInRange(double distance) {
    return (List<PedEscalator>) super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    enterBlock.onDestroy();
    exitBlock.onDestroy();
    cancelBlock.onDestroy();
    super.onDestroy();
  }

  /**
   * After default deserialization the transient set is null, so an empty one is installed;
   * readCustomData then points peds at it.
   */
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    pedsSet = new LinkedHashSet<T>();
  }

  /**
   * A single plain 10-point font object is shared by all four counter texts, and a bold 16-point
   * one by the three panel labels.
   */
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
  @MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
  @MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
  // elements
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
  protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);
  // shape ids
  @MireMexInternalCodegenAPI protected static final int _iconClickSensor = 2;
  /**
   * Shape ids for the switch-based presentation methods below; each id must be unique within the
   * class, including the ones declared with a leading underscore.
   */
  protected static final int iconInfoOut = 3; 
  protected static final int iconInfoIn = 4; 
  protected static final int iconInfoOutCancel = 5; 
  protected static final int iconInfoSize = 6; 
  protected static final int iconInfo = 7; 
  protected static final int iconBackground = 8; 
  protected static final int iconBarActive = 9; 
  protected static final int iconInfoButton = 10; 
  protected static final int iconInfoButtonLine = 11; 
  protected static final int indicatorCouldNotExit = 12; 
  protected static final int indicatorCouldNotExitCancel = 13; 
  protected static final int iconIndicators = 14; 
  @MireMexInternalCodegenAPI protected static final int _ParametersLabel = 15;
  @MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 16;
  @MireMexInternalCodegenAPI protected static final int _polyline = 17;
  @MireMexInternalCodegenAPI protected static final int _iconMnemonic = 18;
  @MireMexInternalCodegenAPI protected static final int _VariablesLabel = 19;
  /**
   * One past the highest id in use, which is 19.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 20;
  /**
   * Content of root shape 0: the superclass content plus ids 15, 16 and 19, the Parameters,
   * Functions and Variables labels.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] { 15, 16, 19 });
  /**
   * The iconInfo group holds the four counter texts, so hiding iconInfo hides all of them at once.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _iconInfo_content = new int[] { iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize };
  /**
   * The iconIndicators group holds the two error ovals for the out and ccl ports.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _iconIndicators_content = new int[] { indicatorCouldNotExit, indicatorCouldNotExitCancel };
  /**
   * Built once and returned by getShapePointsDx and getShapePointsDy, so every call shares the
   * same arrays.
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
  /**
   * Five-point outline: (0,0), (0,28), (38,28), (38,8), (30,0), a 38 by 28 box with one corner
   * cut.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return new double[] { 0, 0, 38, 38, 30 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[] { 0, 28, 28, 8, 0 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[] { 0, 0, 0, 0, 0 };
  }
  /**
   * Three points, (0,0), (10,10) and (10,0), giving the closed triangle of the info button.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[] { 0, 10, 10 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] { 0, 10, 0 };
  }
  /**
   * Eight-point outline for the mnemonic polyline; its z offsets are all zero, so it stays flat.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    return new double[] { 0, 5, 25, 30, 30, 25, 5, 0 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    return new double[] { 0, 0, -15, -15, -10, -10, 5, 5 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal() {
    return new double[] { 0, 0, 0, 0, 0, 0, 0, 0 };
  }
  /**
   * A click on the sensor is consumed by returning true. The info group hides the counters and
   * turns the sensor red; the info button toggles the counters and colours the sensor gold when
   * they are shown, red otherwise. Both of those cases return false.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int shapePart, double x, double y) {
    switch (shapeId) {
    case _iconClickSensor: return true; 
    case iconInfo: 
      {
        setCountersVisible(false);
        iconClickSensor.setFillColor(UtilitiesColor.red);
      } 
      break;
    case iconInfoButton: 
      {
        setCountersVisible(!isCountersVisible());
        iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
      } 
      break;
    default: return super.onShapeClick(shapeId, shapePart, x, y);
    }
    return false; 
  } 
  /**
   * Id 0 is the root presentation; iconInfo and iconIndicators return their member id arrays.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public int[] getShapeGroupContent(int shapeId) {
    switch (shapeId) {
    case 0: return _presentation_content; 
    case iconInfo: return _iconInfo_content; 
    case iconIndicators: return _iconIndicators_content; 
    default: return super.getShapeGroupContent(shapeId);
    }
  } 
  /**
   * Names are given for the switch-based shapes only; persistent shapes are named by
   * getNameOfShape_xjal.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
    case iconInfoOut: return "iconInfoOut";
    case iconInfoIn: return "iconInfoIn";
    case iconInfoOutCancel: return "iconInfoOutCancel";
    case iconInfoSize: return "iconInfoSize";
    case iconInfo: return "iconInfo";
    case iconBackground: return "iconBackground";
    case iconBarActive: return "iconBarActive";
    case iconInfoButton: return "iconInfoButton";
    case iconInfoButtonLine: return "iconInfoButtonLine";
    case indicatorCouldNotExit: return "indicatorCouldNotExit";
    case indicatorCouldNotExitCancel: return "indicatorCouldNotExitCancel";
    case iconIndicators: return "iconIndicators";
    default: return super.getNameOfShape(shapeId);
    }
  } 
  /**
   * Types must match what the other getters supply: texts take a font and alignment, ovals take
   * radii, the polyline takes points, and the line takes dx and dy.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
    case iconInfoOut: return SHAPE_TEXT;
    case iconInfoIn: return SHAPE_TEXT;
    case iconInfoOutCancel: return SHAPE_TEXT;
    case iconInfoSize: return SHAPE_TEXT;
    case iconInfo: return SHAPE_GROUP;
    case iconBackground: return SHAPE_RECTANGLE;
    case iconBarActive: return SHAPE_RECTANGLE;
    case iconInfoButton: return SHAPE_POLYLINE;
    case iconInfoButtonLine: return SHAPE_LINE;
    case indicatorCouldNotExit: return SHAPE_OVAL;
    case indicatorCouldNotExitCancel: return SHAPE_OVAL;
    case iconIndicators: return SHAPE_GROUP;
    default: return super.getShapeType(shapeId);
    }
  } 
  /**
   * The counters follow the counters-visible flag; each indicator appears only while its port is
   * in an error state.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public boolean isShapeVisible(int shapeId) {
    switch (shapeId) {
    case iconInfo: return isCountersVisible();
    case indicatorCouldNotExit: return exitBlock.out.isError();
    case indicatorCouldNotExitCancel: return cancelBlock.out.isError();
    default: return super.isShapeVisible(shapeId);
    }
  } 
  /**
   * Block-level shapes sit around x 230 to 260 at y -265 or -250, matching the port positions in
   * drawPorts; the counters and indicators use small coordinates inside their groups.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeX(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return 41;
    case iconInfoIn: return -1;
    case iconInfoOutCancel: return 29;
    case iconInfoSize: return 20;
    case iconInfo: return 230;
    case iconBackground: return 230;
    case iconBarActive: return 230;
    case iconInfoButton: return 260;
    case iconInfoButtonLine: return 260;
    case indicatorCouldNotExit: return 40;
    case indicatorCouldNotExitCancel: return 30;
    case iconIndicators: return 230;
    default: return super.getShapeX(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeY(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return 0;
    case iconInfoIn: return 0;
    case iconInfoOutCancel: return 14;
    case iconInfoSize: return -27;
    case iconInfo: return -250;
    case iconBackground: return -265;
    case iconBarActive: return -265;
    case iconInfoButton: return -265;
    case iconInfoButtonLine: return -265;
    case indicatorCouldNotExit: return 0;
    case indicatorCouldNotExitCancel: return 10;
    case iconIndicators: return -250;
    default: return super.getShapeY(shapeId, shapePart);
    }
  } 
  /**
   * The rectangles, the triangle and the ovals return null, so only the info button line gets an
   * explicit white colour.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public Color getShapeLineColor(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconBackground: return null;
    case iconBarActive: return null;
    case iconInfoButton: return null;
    case iconInfoButtonLine: return UtilitiesColor.white;
    case indicatorCouldNotExit: return null;
    case indicatorCouldNotExitCancel: return null;
    default: return super.getShapeLineColor(shapeId, shapePart);
    }
  } 
  /**
   * The background colour depends on whether enterBlock.in.count() is above zero; the other fills
   * come from the shared PedColors values.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public Color getShapeFillColor(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return UtilitiesColor.blue;
    case iconInfoIn: return UtilitiesColor.blue;
    case iconInfoOutCancel: return UtilitiesColor.blue;
    case iconInfoSize: return UtilitiesColor.blue;
    case iconBackground: return PedColors.backgroundColor(enterBlock.in.count() > 0);
    case iconBarActive: return PedColors.barActiveColor;
    case iconInfoButton: return PedColors.infoButtonColor;
    case indicatorCouldNotExit: return PedColors.indicatorColor;
    case indicatorCouldNotExitCancel: return PedColors.indicatorColor;
    default: return super.getShapeFillColor(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public LineStyle getShapeLineStyle(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconBackground: return LINE_STYLE_SOLID;
    case iconBarActive: return LINE_STYLE_SOLID;
    case iconInfoButton: return LINE_STYLE_SOLID;
    case iconInfoButtonLine: return LINE_STYLE_SOLID;
    case indicatorCouldNotExit: return LINE_STYLE_SOLID;
    case indicatorCouldNotExitCancel: return LINE_STYLE_SOLID;
    default: return super.getShapeLineStyle(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeLineWidth(int shapeId, int shapePart) {
    switch (shapeId) {
    case indicatorCouldNotExit: return 0;
    case indicatorCouldNotExitCancel: return 0;
    default: return super.getShapeLineWidth(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeLineDx(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButtonLine: return 10;
    default: return super.getShapeLineDx(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeLineDy(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButtonLine: return 10;
    default: return super.getShapeLineDy(shapeId, shapePart);
    }
  } 
  /**
   * The active bar's width comes from PedColors.barWidth, with a full width of 40 and a flag for
   * whether any agent is inside.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeWidth(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconBackground: return 40;
    case iconBarActive: return PedColors.barWidth(this, size() > 0, 40);
    case indicatorCouldNotExit: return 12;
    case indicatorCouldNotExitCancel: return 12;
    default: return super.getShapeWidth(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeHeight(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconBackground: return 30;
    case iconBarActive: return 30;
    case indicatorCouldNotExit: return 20;
    case indicatorCouldNotExitCancel: return 20;
    default: return super.getShapeHeight(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeRadiusX(int shapeId, int shapePart) {
    switch (shapeId) {
    case indicatorCouldNotExit: return 6;
    case indicatorCouldNotExitCancel: return 6;
    default: return super.getShapeRadiusX(shapeId, shapePart);
    }
  } 
  /**
   * Both indicators reuse their x radius, so each gets radius 6 on both axes.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public double getShapeRadiusY(int shapeId, int shapePart) {
    switch (shapeId) {
    case indicatorCouldNotExit: return getShapeRadiusX(shapeId, shapePart);
    case indicatorCouldNotExitCancel: return getShapeRadiusX(shapeId, shapePart);
    default: return super.getShapeRadiusY(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public int getShapeNPoints(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButton: return 3;
    default: return super.getShapeNPoints(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public boolean isShapeClosed(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButton: return true;
    default: return super.isShapeClosed(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double[] getShapePointsDx(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButton: return _iconInfoButton_pointsDX;
    default: return super.getShapePointsDx(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public double[] getShapePointsDy(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoButton: return _iconInfoButton_pointsDY;
    default: return super.getShapePointsDy(shapeId, shapePart);
    }
  } 
  /**
   * The counters show the outer ports' counts and the current occupancy; for example, in 10, out
   * 6, ccl 1 and a size of 3.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public Object getShapeText(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return out.count();
    case iconInfoIn: return in.count();
    case iconInfoOutCancel: return ccl.count();
    case iconInfoSize: return size();
    default: return super.getShapeText(shapeId, shapePart);
    }
  } 
  @Override 
  @MireMexInternalCodegenAPI 
  public Font getShapeFont(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return _iconInfoOut_Font;
    case iconInfoIn: return _iconInfoIn_Font;
    case iconInfoOutCancel: return _iconInfoOutCancel_Font;
    case iconInfoSize: return _iconInfoSize_Font;
    default: return super.getShapeFont(shapeId, shapePart);
    }
  } 
  /**
   * Input on the right, output on the left, cancel on the right and size centred.
   */
  @Override 
  @MireMexInternalCodegenAPI 
  public TextAlignment getShapeTextAlignment(int shapeId, int shapePart) {
    switch (shapeId) {
    case iconInfoOut: return ALIGNMENT_LEFT;
    case iconInfoIn: return ALIGNMENT_RIGHT;
    case iconInfoOutCancel: return ALIGNMENT_RIGHT;
    case iconInfoSize: return ALIGNMENT_CENTER;
    default: return super.getShapeTextAlignment(shapeId, shapePart);
    }
  } 
  /**
   * Persistent shapes built in getTopBlock and initIcon and looked up by id in getPersistentShape.
   */
  protected ShapePolyLine iconClickSensor;
  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapePolyLine polyline;
  protected ShapeGroup iconMnemonic;
  protected ShapeText VariablesLabel;
  /**
   * Called by every constructor, so the shapes exist before doCreate builds the icon from the
   * polyline.
   */
  @MireMexInternalCodegenAPI 
  private void getTopBlock() {
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 231, -264, 0.0, null, UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 9749831008117692L;

      // Routes the sensor's clicks through onShapeClick, where the sensor's id returns true.
      @MireMexInternalCodegenAPI public final boolean onClick(double x, double y) {
        return onShapeClick(_iconClickSensor, 0, x, y);
      }
    };
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15, 5, 0.0, UtilitiesColor.white, UtilitiesColor.white, 8, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10, 2, LINE_STYLE_SOLID);
    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
  }
  /**
   * Groups the polyline at (250, -250); it runs in doCreate, after getTopBlock has built the
   * polyline.
   */
  @MireMexInternalCodegenAPI 
  private void initIcon() {
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 250, -250, 0.0, 0.0, new Object[] { polyline });
  }
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
    case _iconClickSensor: return iconClickSensor;
    case _ParametersLabel: return ParametersLabel;
    case _FunctionsLabel: return FunctionsLabel;
    case _polyline: return polyline;
    case _iconMnemonic: return iconMnemonic;
    case _VariablesLabel: return VariablesLabel;
    default: return super.getPersistentShape(shapeId);
    }
  }
  /**
   * Checks each persistent shape in turn and returns the first name that matches. An exception
   * during the checks yields null rather than a fall-back to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    if (shape == null) { return null; }
    try {
      String ret;
      if ((ret = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null) { return ret; }
      if ((ret = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) { return ret; }
      if ((ret = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) { return ret; }
      if ((ret = checkNameOfShape_xjal(shape, polyline, "polyline")) != null) { return ret; }
      if ((ret = checkNameOfShape_xjal(shape, iconMnemonic, "iconMnemonic")) != null) { return ret; }
      if ((ret = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null) { return ret; }
    } catch (Exception ex) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }
  /**
   * The ports are not drawn while the view is locked at run time; their coordinates match those
   * tested in addPortInspects.
   */
  @MireMexInternalCodegenAPI 
  private void drawPorts(Panel panel, Graphics2D g, boolean isAtRunTime, boolean locked) {
    if (locked && isAtRunTime) {
      return;
    }
    drawPort(panel, g, 230, -250, 10, 0, null, in);
    drawPort(panel, g, 270, -250, 10, 0, null, out);
    drawPort(panel, g, 260, -240, 10, 0, null, ccl);
  }
  /**
   * All parameter entries appear only at design time; the y positions step by 20, with an extra
   * gap before the hooks.
   */
  @MireMexInternalCodegenAPI 
  private void drawParameters(Panel panel, Graphics2D g, boolean isAtRunTime) {
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 100, 10, 0, "escalators", escalators, 0);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 120, 10, 0, "direction", null, 4096);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 140, 10, 0, "escalatorChoicePolicy", escalatorChoicePolicy, 0);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 160, 10, 0, "choiceEscalator", null, 4096);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 190, 10, 0, "onEnter", null, 4096);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 210, 10, 0, "onExit", null, 4096);
    }
    if (!isAtRunTime) {
      drawParameter(panel, g, 100, 230, 10, 0, "onCancel", null, 4096);
    }
  }
  /**
   * Design-time-only entries for the four constants, at the same positions that
   * addVariableInspects tests.
   */
  @MireMexInternalCodegenAPI 
  private void drawPlainVariables(Panel panel, Graphics2D g, boolean isAtRunTime) {
    if (!isAtRunTime) {
      drawPlainVariable(panel, g, 400, 100, 10, 0, "CHOICE_CLOSEST", CHOICE_CLOSEST, true);
    }
    if (!isAtRunTime) {
      drawPlainVariable(panel, g, 400, 120, 10, 0, "CHOICE_CUSTOM", CHOICE_CUSTOM, true);
    }
    if (!isAtRunTime) {
      drawPlainVariable(panel, g, 400, 150, 10, 0, "MOVEMENT_DIRECTION_UP", MOVEMENT_DIRECTION_UP, true);
    }
    if (!isAtRunTime) {
      drawPlainVariable(panel, g, 400, 170, 10, 0, "MOVEMENT_DIRECTION_DOWN", MOVEMENT_DIRECTION_DOWN, true);
    }
  }
  /**
   * Design-time-only entries for the public functions, in the column at x 700.
   */
  @MireMexInternalCodegenAPI 
  private void drawFunctions(Panel panel, Graphics2D g, boolean isAtRunTime) {
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 150, 10, 0, "cancel");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 170, 10, 0, "cancelAll");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 100, 10, 0, "size");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 120, 10, 0, "countPeds");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 200, 10, 0, "getPeds");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 220, 10, 0, "contains");
    }
    if (!isAtRunTime) {
      drawFunction(panel, g, 700, 250, 10, 0, "iterator");
    }
  }
  /**
   * The superclass is always drawn as locked; this block's own ports then follow the caller's
   * locked flag.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean isAtRunTime, boolean locked) {
    super.drawModelElements(panel, g, isAtRunTime, true);
    drawPorts(panel, g, isAtRunTime, locked);
    drawParameters(panel, g, isAtRunTime);
    drawPlainVariables(panel, g, isAtRunTime);
    drawFunctions(panel, g, isAtRunTime);
  }
  /**
   * Only the two data parameters, at (100,100) and (100,140), can be inspected, and only at design
   * time.
   */
  @MireMexInternalCodegenAPI 
  private boolean addParameterInspects(Panel panel, double x, double y, boolean isAtRunTime) {
    if (!isAtRunTime && modelElementContains(x, y, 100, 100)) {
      panel.addInspect(100, 100, this, "escalators");
      return true;
    }
    if (!isAtRunTime && modelElementContains(x, y, 100, 140)) {
      panel.addInspect(100, 140, this, "escalatorChoicePolicy");
      return true;
    }
    return false;
  }
  /**
   * Design-time inspectors for the four constants; the first position containing the click wins.
   */
  @MireMexInternalCodegenAPI 
  private boolean addVariableInspects(Panel panel, double x, double y, boolean isAtRunTime) {
    if (!isAtRunTime && modelElementContains(x, y, 400, 100)) {
      panel.addInspect(400, 100, this, "CHOICE_CLOSEST");
      return true;
    }
    if (!isAtRunTime && modelElementContains(x, y, 400, 120)) {
      panel.addInspect(400, 120, this, "CHOICE_CUSTOM");
      return true;
    }
    if (!isAtRunTime && modelElementContains(x, y, 400, 150)) {
      panel.addInspect(400, 150, this, "MOVEMENT_DIRECTION_UP");
      return true;
    }
    if (!isAtRunTime && modelElementContains(x, y, 400, 170)) {
      panel.addInspect(400, 170, this, "MOVEMENT_DIRECTION_DOWN");
      return true;
    }
    return false;
  }
  /**
   * Mirrors drawPorts: nothing is inspectable while locked at run time, and otherwise the first
   * port whose position contains the click gets an inspector.
   */
  @MireMexInternalCodegenAPI 
  private boolean addPortInspects(Panel panel, double x, double y, boolean isAtRunTime, boolean locked) {
    if (locked && isAtRunTime) {
      return false;
    }
    if (modelElementContains(x, y, 230, -250)) {
      panel.addInspect(230, -250, this, "in");
      return true;
    }
    if (modelElementContains(x, y, 270, -250)) {
      panel.addInspect(270, -250, this, "out");
      return true;
    }
    if (modelElementContains(x, y, 260, -240)) {
      panel.addInspect(260, -240, this, "ccl");
      return true;
    }
    return false;
  }
  /**
   * Parameters are tried first, then variables, then ports; if none matches, the click goes to the
   * superclass as locked.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean isAtRunTime, boolean locked) {
    if (addParameterInspects(panel, x, y, isAtRunTime)) {
      return true;
    }
    if (addVariableInspects(panel, x, y, isAtRunTime)) {
      return true;
    }
    if (addPortInspects(panel, x, y, isAtRunTime, locked)) {
      return true;
    }
    return super.onClickModelAt(panel, x, y, modifiers, isAtRunTime, true);
  }
  /**
   * Identifies the three outer ports by reference; any other port is named by the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> portValue) {
    if (portValue == this.in) {
      return "in";
    }
    if (portValue == this.out) {
      return "out";
    }
    if (portValue == this.ccl) {
      return "ccl";
    }
    return super.getNameOf(portValue);
  }
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 9749826629253037L;
  
}
