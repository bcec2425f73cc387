/*
 * Keeps one shared settings agent per root model for process blocks. It holds three parameters, a
 * population of rack descriptors looked up by PalletRack, two Release blocks for canceled units,
 * and an asynchronous executor that later delivers container removal callbacks. getSettings_xjal
 * finds the instance stored on the root's ExtRootModelAgent or creates one on demand; an
 * explicitly declared instance replaces an on-demand one by taking over its state through
 * copyStateFrom. The lifecycle runs in order: construction builds the embedded blocks, doCreate
 * resets plain variables and creates the blocks, doStart starts them, and onStartup hooks root
 * destruction to onDestroy. The rest describes the icon shapes and the click-to-inspect display of
 * parameters and variables.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentDestroyListener;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PMLSettings extends DEBlock {

  /**
   * Rack descriptors are added one at a time through add_rackDescriptors, usually by
   * getPalletRackDescriptor_xjal for a rack that has no descriptor yet.
   */
  @MireMexCustomProposalType( value = MireMexCustomProposalType.Label.POPULATION, customText = "RackDescriptor_xjal<Agent>" )
  public _rackDescriptors_Population rackDescriptors = new _rackDescriptors_Population( this );

  /**
   * The largest port count seen by importMaxImmediatePathLength; it is reset to 0 by
   * initializePlainVariables and only grows after that.
   */
  public int maxImmediatePathLength;

  /**
   * Index used by getPalletRackDescriptor_xjal; it gains entries only through
   * registerRackDescriptor, and copyStateFrom moves it from the replaced settings and leaves null
   * there.
   */
  private LinkedHashMap<PalletRack, RackDescriptor_xjal> descriptorsByRack = new LinkedHashMap<PalletRack, RackDescriptor_xjal>();

  /**
   * Replaced with a fresh instance on every create, and handed over (then nulled in the source) by
   * copyStateFrom.
   */
  PmlSettingsState internalState;

  public double offsetForAttachedUnits;

  /** Positions of resource units' homes taken in the nodes of the model */
  final PositionAllocator homeLocations = new PositionAllocator();

  @MireMexInternalCodegenAPI
  public double _offsetForAttachedUnits_DefaultValue_xjal() {
    // Used by setParametersToDefaultValues; this is the value an on-demand instance starts with.
    return 10;
  }

  private void hookOffsetForAttachedUnits() {
  }

  /**
   * Equal values return early, so onChange fires only on a real change; because NaN never equals
   * itself, setting NaN always triggers it.
   */
  public void set_offsetForAttachedUnits( double value ) {
    if ( value == offsetForAttachedUnits ) {
      return;
    }

    offsetForAttachedUnits = value;

    hookOffsetForAttachedUnits();

    onChange();
  }

  public int animationLocationInitialCapacity;

  @MireMexInternalCodegenAPI
  public int _animationLocationInitialCapacity_DefaultValue_xjal() {
    return 100;
  }

  private void hookAnimationLocationInitialCapacity() {
  }

  /**
   * Same no-op-on-equal rule as set_offsetForAttachedUnits, followed by the hook and then
   * onChange.
   */
  public void set_animationLocationInitialCapacity( int value ) {
    if ( value == animationLocationInitialCapacity ) {
      return;
    }

    animationLocationInitialCapacity = value;

    hookAnimationLocationInitialCapacity();

    onChange();
  }

  public boolean enableStatsByDefault;

  @MireMexInternalCodegenAPI
  public boolean _enableStatsByDefault_DefaultValue_xjal() {
    return true;
  }

  private void hookEnableStatsByDefault() {
  }

  /**
   * A boolean only changes by being flipped, so every call that gets past the guard notifies
   * through onChange.
   */
  public void set_enableStatsByDefault( boolean value ) {
    if ( value == enableStatsByDefault ) {
      return;
    }

    enableStatsByDefault = value;

    hookEnableStatsByDefault();

    onChange();
  }

  /**
   * Registered on the root's ExtRootModelAgent in onStartup and removed again in onDestroy, so
   * destroying the root tears this agent down with it.
   */
  public final AgentDestroyListener rootDestroyListener = new AgentDestroyListener() {

    private static final long serialVersionUID = 1L;

    @Override
    public final void onDestroy( com.miremex.engine.Agent agent ) {
      // Calls the outer onDestroy, which destroys the embedded blocks and unregisters this same
      // listener.
      PMLSettings.this.onDestroy();
    }
  };

  // true for settings created on demand by getSettings_xjal(); such settings may be replaced by an explicit PMLSettings agent
  private boolean explicitlyCreated;

  /**
   * Built by initializeEmbeddedObjects, created in doCreate and started in doStart; it has no
   * population, so getNameOf supplies its name.
   */
  @MireMexInternalAPI
  public Release<Agent> releaseForCanceledUnitsReturningHome;

  /**
   * Same lifecycle as the returning-home release, but built by newStayingRelease, whose override
   * keeps units in place.
   */
  @MireMexInternalAPI
  public Release<Agent> releaseForCanceledUnitsStayingWhereTheyAre;

  /**
   * Runs notifyRemoved for each pair submitted by scheduleRemovalCallback, so container onRemove
   * calls happen after the submitting code returns rather than inside it.
   */
  @MireMexInternalAPI
  public AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> onRemoveCallAsync;

  /**
   * View area anchored at the origin with zoom 1 and a 100 by 100 extent; getViewAreas publishes
   * it under "_origin_VA".
   */
  public ViewArea _origin_VA = new ViewArea( this, "[Origin]", 0.0D, 0.0D, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0D, 100.0D, 100.0D );

  @Override
  public void setParametersToDefaultValues() {
    // The superclass defaults go first so that the three assignments below win for these names.
    super.setParametersToDefaultValues();

    // Initialize parameters to their default values.

    offsetForAttachedUnits = _offsetForAttachedUnits_DefaultValue_xjal();

    animationLocationInitialCapacity = _animationLocationInitialCapacity_DefaultValue_xjal();

    enableStatsByDefault = _enableStatsByDefault_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter( String paramName, Object value, boolean callSetter ) {
    // Returns true when the name is handled here, and otherwise lets the superclass decide.
    // Numeric values go through Number, so an Integer given for the double parameter is widened; a
    // null or non-numeric value throws when cast or unboxed.
    switch ( paramName ) {
      case "offsetForAttachedUnits": {
        // With callSetter the change passes through the equality guard and onChange; without it
        // the field is written silently.
        if ( callSetter ) {
          set_offsetForAttachedUnits( ( ( Number ) value ).doubleValue() );
        }
        else {
          offsetForAttachedUnits = ( ( Number ) value ).doubleValue();
        }
        return true;
      }
      case "animationLocationInitialCapacity": {
        if ( callSetter ) {
          set_animationLocationInitialCapacity( ( ( Number ) value ).intValue() );
        }
        else {
          animationLocationInitialCapacity = ( ( Number ) value ).intValue();
        }
        return true;
      }
      case "enableStatsByDefault": {
        if ( callSetter ) {
          // The value must be a Boolean; another type throws ClassCastException and null throws on
          // unboxing.
          set_enableStatsByDefault( ( Boolean ) value );
        }
        else {
          enableStatsByDefault = ( Boolean ) value;
        }
        return true;
      }
      default:
        return super.setParameter( paramName, value, callSetter );
    }
  }

  @Override
  @SuppressWarnings( "unchecked" )
  public <T> T getParameter( String name ) {
    // Primitives are boxed before the unchecked cast, so a caller that asks for the wrong T gets a
    // ClassCastException at its own assignment, not here.
    switch ( name ) {
      case "offsetForAttachedUnits":
        return ( T ) ( Double ) offsetForAttachedUnits;
      case "animationLocationInitialCapacity":
        return ( T ) ( Integer ) animationLocationInitialCapacity;
      case "enableStatsByDefault":
        return ( T ) ( Boolean ) enableStatsByDefault;
      default:
        return super.getParameter( name );
    }
  }

  /**
   * Static, so it is filled once and shared by every instance in the JVM.
   */
  @MireMexInternalCodegenAPI
  private static String[] cachedParameterNames;

  @Override
  public String[] getParameterNames() {
    // Read into a local so the null test and the return use the same reference.
    String[] paramNames = cachedParameterNames;

    if ( paramNames == null ) {
      // The superclass names come first and the three names here are appended in order, e.g. [...,
      // "offsetForAttachedUnits", "animationLocationInitialCapacity", "enableStatsByDefault"].
      List<String> names = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
      names.add( "offsetForAttachedUnits" );
      names.add( "animationLocationInitialCapacity" );
      names.add( "enableStatsByDefault" );
      paramNames = names.toArray( new String[names.size()] );
      cachedParameterNames = paramNames;
    }

    return paramNames;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptorCache;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built lazily on the first call from the superclass map plus this class, then reused by all
    // instances.
    if ( elementDescriptorCache == null ) {
      elementDescriptorCache = createElementDescriptors( super.getElementDesciptors(), PMLSettings.class );
    }
    return elementDescriptorCache;
  }

  @Override
  public String getNameOf( com.miremex.engine.Agent agent ) {
    // Checks are by identity against the embedded fields; any other agent falls back to the
    // superclass.
    if ( agent == releaseForCanceledUnitsReturningHome ) {
      return "releaseForCanceledUnitsReturningHome";
    }

    if ( agent == releaseForCanceledUnitsStayingWhereTheyAre ) {
      return "releaseForCanceledUnitsStayingWhereTheyAre";
    }

    if ( agent == onRemoveCallAsync ) {
      return "onRemoveCallAsync";
    }
    return super.getNameOf( agent );
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf( com.miremex.engine.Agent agent ) {
    return super.getAnimationSettingsOf( agent );
  }

  @Override
  public String getNameOf( AgentList<?> agentList ) {
    // Only the rackDescriptors list is named here; every other list is left to the superclass.
    if ( agentList == rackDescriptors ) {
      return "rackDescriptors";
    }
    return super.getNameOf( agentList );
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> agentList ) {
    return super.getAnimationSettingsOf( agentList );
  }

  /**
   * The hint is read before newRackDescriptor runs because that call already appends the agent.
   * With 3 existing descriptors the hint is 3, which is exactly the new agent's index. Parameters
   * are set up, then the agent is created, then started.
   */
  public RackDescriptor_xjal<Agent> add_rackDescriptors() {
    int indexHint = rackDescriptors.size();
    RackDescriptor_xjal<Agent> agent = newRackDescriptor();
    rackDescriptors.callSetupParameters( agent, indexHint );
    rackDescriptors.callCreate( agent, indexHint );
    agent.start();
    return agent;
  }

  /**
   * Parameters are marked as set before palletRack is assigned so that the given rack is not
   * overwritten by the default. This path skips callSetupParameters and goes straight to create
   * and start.
   */
  public RackDescriptor_xjal<Agent> add_rackDescriptors( final PalletRack r ) {
    int indexHint = rackDescriptors.size();
    RackDescriptor_xjal<Agent> agent = newRackDescriptor();
    agent.markParametersAreSet();
    // overridden parameters
    agent.palletRack = r;
    rackDescriptors.callCreate( agent, indexHint );
    agent.start();
    return agent;
  }

  /**
   * Returns false without side effects when the agent is not in the population; otherwise it
   * detaches the agent from the flowchart and marks it destroyed.
   */
  public boolean remove_rackDescriptors( RackDescriptor_xjal<Agent> agent ) {
    if ( !rackDescriptors._remove( agent ) ) {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    return true;
  }

  /**
   * Each descriptor is an anonymous subclass that reports no database logging for every logging
   * type. It is added to the population before it is returned, so callers must not add it again.
   */
  protected final RackDescriptor_xjal<Agent> newRackDescriptor() {
    RackDescriptor_xjal<Agent> agent = new RackDescriptor_xjal<Agent>( getEngine(), this, rackDescriptors ) {

      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 622204191226489104L;

      @Override
      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB( LoggingType loggingType ) {
        return false;
      }

    };
    rackDescriptors._add( agent );
    return agent;
  }

  /**
   * Called from doCreate for each descriptor, just before createRackDescriptorAt. The index hint
   * is not used.
   */
  private void applyRackDescriptorDefaults( RackDescriptor_xjal<Agent> agent, int indexHint ) {
    setDefaultPalletRack( agent );
  }

  @MireMexInternalCodegenAPI
  private void createRackDescriptorAt( RackDescriptor_xjal<Agent> agent, int indexHint ) {
    createRackDescriptorObject( agent );
  }

  /**
   * Shared by doCreate and the population's callSetupParameters, so both paths give a descriptor
   * the same default rack.
   */
  private static void setDefaultPalletRack( RackDescriptor_xjal<Agent> agent ) {
    agent.palletRack = agent._palletRack_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createRackDescriptorObject( RackDescriptor_xjal<Agent> agent ) {
    agent.create();
  }

  private Release<Agent> newReturningHomeRelease() {
    // Built with a null population, so the block is reachable only through its field and the
    // embedded-object list.
    return new Release<Agent>( getEngine(), this, null );
  }

  private void applyReturningHomeDefaults( Release<Agent> agent ) {
    setReturningHomeDefaults( agent );
  }

  @MireMexInternalCodegenAPI
  private void createReturningHomeRelease( Release<Agent> agent ) {
    createReturningHomeReleaseObject( agent );
  }

  private static void setReturningHomeDefaults( Release<Agent> agent ) {
    // Both Release blocks take their defaults the same way; they differ only in movingGoHome.
    agent.releaseMode = agent._releaseMode_DefaultValue_xjal();
    agent.seizeBlocks = agent._seizeBlocks_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createReturningHomeReleaseObject( Release<Agent> agent ) {
    agent.create();
  }

  private Release<Agent> newStayingRelease() {
    // Anonymous Release that overrides movingGoHome; apart from that it behaves like the
    // returning-home release.
    return new Release<Agent>( getEngine(), this, null ) {

      // released units stay where they are instead of returning home
      @Override
      public boolean movingGoHome( Agent agent, Agent unit ) {
        return false;
      }

    };
  }

  private void applyStayingDefaults( Release<Agent> agent ) {
    setStayingDefaults( agent );
  }

  @MireMexInternalCodegenAPI
  private void createStayingRelease( Release<Agent> agent ) {
    createStayingReleaseObject( agent );
  }

  private static void setStayingDefaults( Release<Agent> agent ) {
    agent.releaseMode = agent._releaseMode_DefaultValue_xjal();
    agent.seizeBlocks = agent._seizeBlocks_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createStayingReleaseObject( Release<Agent> agent ) {
    agent.create();
  }

  private AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> newExecutor() {
    // The executor's action passes each submitted pair to notifyRemoved.
    return new AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>>( getEngine(), this, null ) {

      @Override
      public void action( AgentContainerPair<Agent, EntityContainer> pair ) {
        notifyRemoved( pair );
      }
    };
  }

  private void applyExecutorDefaults( AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> agent ) {
    setExecutorDefaults( agent );
  }

  @MireMexInternalCodegenAPI
  private void createExecutor( AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> agent ) {
    createExecutorObject( agent );
  }

  private static void setExecutorDefaults( AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> agent ) {
    // Only useQueue is defaulted here, from the executor's own default method.
    agent.useQueue = agent._useQueue_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createExecutorObject( AsynchronousExecutor_xjal<AgentContainerPair<Agent, EntityContainer>> agent ) {
    agent.create();
  }

  private static boolean isLegacyQueueEnabled() {
    return false;
  }

  private static void notifyRemoved( AgentContainerPair<Agent, EntityContainer> pair ) {
    // Calls onRemove on the container that was paired with the agent when the pair was submitted.
    pair.container.onRemove( pair.agent );
  }

  public void onCreate() {
    // Runs the settings lookup as soon as the agent is created.
    getSettings();
  }

  /**
   * Takes over an on-demand instance. Two parameters are copied; the internal state and the rack
   * index are moved and nulled in the source; the source's descriptors are moved into this
   * population; then the source is destroyed. Because the source loses its references, it must not
   * be used after this call.
   */
  private void copyStateFrom( PMLSettings otherModel ) {
    offsetForAttachedUnits = otherModel.offsetForAttachedUnits;

    animationLocationInitialCapacity = otherModel.animationLocationInitialCapacity;

    internalState = otherModel.internalState;
    otherModel.internalState = null;

    descriptorsByRack = otherModel.descriptorsByRack;
    otherModel.descriptorsByRack = null;

    // Each descriptor changes population, so the rack-to-descriptor map moved above still points
    // to descriptors that now live here.
    for ( final Iterator<RackDescriptor_xjal<Agent>> it = otherModel.rackDescriptors.iterator(); it.hasNext(); ) {
      final RackDescriptor_xjal agent = it.next();
      agent.goToPopulation( rackDescriptors );
    }

    // Destroying the source also removes its root destroy listener, so only this instance reacts
    // when the root is destroyed.
    otherModel.onDestroy();
  }

  @MireMexInternalAPI
  public RackDescriptor_xjal getPalletRackDescriptor_xjal( PalletRack palletRack ) {
    // A miss adds and starts a new descriptor for the rack. The map entry itself is written only
    // by registerRackDescriptor, which nothing in this class calls.
    RackDescriptor_xjal descriptor = descriptorsByRack.get( palletRack );

    if ( descriptor == null ) {
      descriptor = add_rackDescriptors( palletRack );
    }

    return descriptor;
  }

  final void registerRackDescriptor( RackDescriptor_xjal descriptor ) {
    // A later descriptor for the same rack overwrites the earlier entry.
    descriptorsByRack.put( descriptor.palletRack, descriptor );
  }

  /**
   * Searches, instantiates if required and returns an PMLSettings agent,
   * associated with the {@link Agent}.
   *
   * @param agent owner agent
   */
  @MireMexInternalAPI
  public static PMLSettings getSettings_xjal( Agent agent ) {
    // Settings are stored on the root agent, so every agent under the same root resolves to the
    // same instance.
    Agent root = agent.getRootAgent();

    ExtRootModelAgent rootExt = root.ext( ExtRootModelAgent.class );
    PMLSettings settings = ( PMLSettings ) rootExt.getCustomObject( ProcessModelKeys.CustomObjectKeys.PM_SETTINGS );

    // A PMLSettings agent that passes itself claims the slot. An existing on-demand instance (flag
    // true) hands its state over; any other existing instance is treated as a duplicate and raises
    // an error that names both agents.
    if ( agent instanceof PMLSettings ) {
      final PMLSettings newSettings = ( PMLSettings ) agent;

      if ( settings != null ) {
        if ( settings.explicitlyCreated ) {
          newSettings.copyStateFrom( settings );
        }
        else {
          throw agent.error( String.format( "Error: duplicated PML Settings: %s, %s",
                                            settings.getFullName(),
                                            agent.getFullName() ) );
        }
      }

      settings = newSettings;
      rootExt.setCustomObject( ProcessModelKeys.CustomObjectKeys.PM_SETTINGS, settings );
    }

    // No instance exists and the caller is not one, so one is built on the root. The flag is set
    // after create because doCreate runs initializePlainVariables, which would reset it to false;
    // this instance is not written to the custom-object slot here.
    if ( settings == null ) {
      settings = new PMLSettings( root.getEngine(), root, null );
      settings.setParametersToDefaultValues();
      settings.create();
      settings.explicitlyCreated = true;
      settings.start();
    }

    return settings;
  }

  final void scheduleRemovalCallback( Agent agent,
                                      EntityContainer<?> container ) {
    // The callback is queued on the executor and does not run inside this call; it relies on
    // onRemoveCallAsync having been created and started.
    onRemoveCallAsync.submit( new AgentContainerPair<>( agent, container ) );
  }

  final void exportMaxImmediatePathLength( TransferState agent ) {
    // Pushes the shared maximum into the given agent; e.g. after imports with port counts 2, 5 and
    // 3 it passes 5.
    agent.ensurePortCapacity( maxImmediatePathLength );
  }

  final void importMaxImmediatePathLength( TransferState agent ) {
    // Keeps the running maximum, so a smaller port count never lowers it.
    maxImmediatePathLength = Math.max( maxImmediatePathLength,
                                       agent.portCount );
  }

  public PMLSettings( Engine engine, Agent owner, AgentList<? extends PMLSettings> population ) {

    super( engine, owner, population );

    // The embedded blocks must exist before doCreate, which applies their defaults and creates
    // them.
    initializeEmbeddedObjects();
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

    // Rebuilds the embedded blocks on this path too; the no-argument constructor does not build
    // them.
    initializeEmbeddedObjects();
  }

  @MireMexInternalCodegenAPI
  private void initializeEmbeddedObjects() {
    // Each call creates new instances and replaces the old references.
    releaseForCanceledUnitsReturningHome = newReturningHomeRelease();

    releaseForCanceledUnitsStayingWhereTheyAre = newStayingRelease();

    onRemoveCallAsync = newExecutor();
  }

  public PMLSettings() {
  }

  public PMLSettings( final double offsetForAttachedUnits,
                      final int animationLocationInitialCapacity,
                      final boolean enableStatsByDefault ) {
    // The blocks are built later, in instantiateBaseStructure_xjal, not here.
    this();

    // Marking parameters as set keeps the values given here from being replaced by the defaults.
    markParametersAreSet();

    this.offsetForAttachedUnits = offsetForAttachedUnits;
    this.animationLocationInitialCapacity = animationLocationInitialCapacity;
    this.enableStatsByDefault = enableStatsByDefault;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();

    // Plain variables are reset first, so internalState, the flag and maxImmediatePathLength are
    // fresh before the blocks are created.
    initializePlainVariables();

    // Each block gets its defaults before its create call, in this fixed order: returning-home
    // release, staying release, then executor.
    applyReturningHomeDefaults( releaseForCanceledUnitsReturningHome );

    createReturningHomeRelease( releaseForCanceledUnitsReturningHome );

    applyStayingDefaults( releaseForCanceledUnitsStayingWhereTheyAre );

    createStayingRelease( releaseForCanceledUnitsStayingWhereTheyAre );

    applyExecutorDefaults( onRemoveCallAsync );

    createExecutor( onRemoveCallAsync );

    // Descriptors already in the population are defaulted and created in index order.
    for ( int i = 0; i < rackDescriptors.size(); i++ ) {
      applyRackDescriptorDefaults( rackDescriptors.get( i ), i );
      createRackDescriptorAt( rackDescriptors.get( i ), i );
    }

    setupInitialConditions_xjal( PMLSettings.class );
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal( AgentExtension ext ) {

    // Applies only when the extension is both spatial and space-typed; the speed is then 1/60 m/s,
    // about 0.0167 m/s.
    if ( ext instanceof ExtAgentWithSpatialMetrics && ( Object ) ext instanceof ExtWithSpaceType ) {
      ( ( ExtAgentWithSpatialMetrics ) ext ).setSpeed( 1.0 / 60 /* m/s */, MPS );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();

    // Descriptors start first, then both releases, then the executor; callbacks submitted before
    // this point depend on that executor being started.
    for ( Iterator<RackDescriptor_xjal<Agent>> it = rackDescriptors.iterator(); it.hasNext(); ) {
      RackDescriptor_xjal agent = it.next();
      agent.start();
    }

    releaseForCanceledUnitsReturningHome.start();
    releaseForCanceledUnitsStayingWhereTheyAre.start();
    onRemoveCallAsync.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();

    // The listener is added at startup rather than at create, so it is only on the root once this
    // agent runs.
    ExtRootModelAgent rootExt = getRootAgent().ext( ExtRootModelAgent.class );
    rootExt.addDestroyListener( rootDestroyListener );
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initializePlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initializePlainVariables() {
    // A new state object on every call, which also drops any state taken over earlier.
    internalState = new PmlSettingsState();

    // Cleared on every create; getSettings_xjal sets it to true only after create, and only for
    // instances it builds on demand.
    explicitlyCreated = false;

    maxImmediatePathLength = 0;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // The superclass may return null, in which case a new list is started; the four embedded items
    // are appended in a fixed order.
    List<Object> r = super.getEmbeddedObjects();
    if ( r == null ) {
      r = new LinkedList<Object>();
    }

    r.add( rackDescriptors );
    r.add( releaseForCanceledUnitsReturningHome );
    r.add( releaseForCanceledUnitsStayingWhereTheyAre );
    r.add( onRemoveCallAsync );
    return r;
  }

  @Override
  public AgentList<? extends PMLSettings> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends PMLSettings> agentsInRange( double range ) {
    return super.agentsInRange( range );
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Children are destroyed before the listener is removed and before the superclass destroy.
    for ( Iterator<RackDescriptor_xjal<Agent>> it = rackDescriptors.iterator(); it.hasNext(); ) {
      RackDescriptor_xjal agent = it.next();
      agent.onDestroy();
    }

    releaseForCanceledUnitsReturningHome.onDestroy();
    releaseForCanceledUnitsStayingWhereTheyAre.onDestroy();
    onRemoveCallAsync.onDestroy();

    ExtRootModelAgent rootExt = getRootAgent().ext( ExtRootModelAgent.class );
    rootExt.removeDestroyListener( rootDestroyListener );

    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas( Map<String, ViewArea> viewAreasMap ) {
    // A null map is allowed; the count still includes this view area.
    if ( viewAreasMap != null ) {
      viewAreasMap.put( "_origin_VA", _origin_VA );
    }
    // Reports one more view area than the superclass, for _origin_VA.
    return super.getViewAreas( viewAreasMap ) + 1;
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible( com.miremex.engine.Agent agent ) {
    return super.isEmbeddedAgentPresentationVisible( agent );
  }

  /**
   * Population of rack descriptors whose instantiate, setup and create hooks use the same helpers
   * as the outer class.
   */
  public class _rackDescriptors_Population extends AgentArrayList<RackDescriptor_xjal<Agent>> {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 622204191226489104L;

    _rackDescriptors_Population( Agent __owner ) {
      super( __owner );
    }

    @Override
    @MireMexInternalCodegenAPI
    public RackDescriptor_xjal<Agent> instantiateAgent( int indexHint ) {
      // newRackDescriptor already appends the agent to this population.
      return newRackDescriptor();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters( RackDescriptor_xjal<Agent> agent, int n, TableInput table ) {
      // The table input and the index are not used; every descriptor gets the default rack.
      setDefaultPalletRack( agent );
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate( RackDescriptor_xjal<Agent> agent, int indexHint, TableInput table ) {
      createRackDescriptorObject( agent );
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }
  }

  /**
   * Both colors are built from the same packed ARGB value, with alpha taken from it.
   */
  private static Color iconBackgroundColor = new Color( -8740391, true );

  private static Color ovalFillColor = new Color( -8740391, true );

  private static final int backgroundShapeId = 1;

  private static final int polylineShapeId = 2;

  private static final int ovalShapeId = 3;

  private static final int mnemonicShapeId = 4;

  @MireMexInternalCodegenAPI
  private static final int extraShapeId = 5;

  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = {
  };

  private static final int defaultIndex = 0;

  /**
   * The top-level group (rootGroupId) contains the background and the mnemonic group.
   */
  @MireMexInternalCodegenAPI
  private static int[] allShapeIds = {
      backgroundShapeId,
      mnemonicShapeId
  };

  /**
   * The top-level group uses -1, so it cannot clash with shape ids 0 to 5.
   */
  private static final int rootGroupId = -1;

  /**
   * Members of the mnemonic group: the white polyline and the oval.
   */
  @MireMexInternalCodegenAPI
  private static int[] iconShapeIds = {
      polylineShapeId,
      ovalShapeId
  };

  @MireMexInternalCodegenAPI
  private static double[] backgroundPointsDx = createBackgroundPointsDx();

  @MireMexInternalCodegenAPI
  private static double[] backgroundPointsDy = createBackgroundPointsDy();

  @MireMexInternalCodegenAPI
  private static double[] polylinePointsDx = createPolylinePointsDx();

  @MireMexInternalCodegenAPI
  private static double[] polylinePointsDy = createPolylinePointsDy();

  @MireMexInternalCodegenAPI
  private static double[] createBackgroundPointsDx() {
    // The five points run (0,0), (-30,0), (-30,-21), (-21,-30), (0,-30); drawn from (15,15) they
    // cover -15 to 15 on both axes, with one corner cut off.
    return new double[]{
        0.0d, -30.0d, -30.0d, -21.0d, 0.0d
    };
  }

  @MireMexInternalCodegenAPI
  private static double[] createBackgroundPointsDy() {
    return new double[]{
        0.0d, 0.0d, -21.0d, -30.0d, -30.0d
    };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolylinePointsDx() {
    // Holds 48 offsets, matching the count returned by getShapeNPoints for polylineShapeId; the Dy
    // array has the same length.
    return new double[]{
        0.0d, 0.7967071450653044d, -0.35055114382873653d, -2.740672579024655d, -3.664852867300412d, -1.6252825759332246d, -2.103306862972408d, -4.620901441378779d, -4.620901441378779d, -2.1670434345776344d, -1.689019147538451d, -3.6011162956951863d, -2.740672579024655d, -0.44615600123657334d, 0.7967071450653044d, -0.06373657160522629d, 1.4659411469201615d, 3.1868285802612224d, 4.8121111561944465d, 5.226398871628407d, 6.97915459077208d, 7.4890471636138765d, 9.018724882139262d, 10.70774402967771d, 12.301158319808327d, 11.408846317335184d, 12.556104606229225d, 14.99402847012906d, 15.8704063297009d, 13.7989677525311d, 14.276992039570285d, 16.826454903779265d, 16.826454903779265d, 14.37259689697812d, 13.862704324136324d, 15.806669758095673d, 14.978094327227753d, 12.556104606229225d, 11.313241459927346d, 12.237421748203102d, 10.70774402967771d, 9.1143297395471d, 7.3934423062060395d, 6.97915459077208d, 5.226398871628407d, 4.8121111561944465d, 3.1390261515573044d, 1.434072861117551d
    };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolylinePointsDy() {
    return new double[]{
        0.0d, 2.4219897209985306d, 3.664852867300408d, 2.7088042932220406d, 4.270350297550041d, 5.863764587680653d, 7.520915449416489d, 7.93520316485045d, 9.719827169796734d, 10.261588028441144d, 11.791265746966534d, 13.512153180307596d, 14.946226041425147d, 14.085782324754616d, 15.328645471056493d, 17.814371763660247d, 18.674815480330775d, 16.667113474766207d, 17.14513776180539d, 19.630864054409145d, 19.630864054409145d, 17.14513776180539d, 16.667113474766207d, 18.611078908725553d, 17.6868986204498d, 15.328645471056493d, 14.085782324754616d, 14.994028470129061d, 13.480284894504981d, 11.791265746966534d, 10.165983171033307d, 9.78356374140196d, 7.967071450653061d, 7.489047163613877d, 5.895632873483265d, 4.365955154957878d, 2.7406725790246536d, 3.664852867300408d, 2.4219897209985306d, 0.06373657160522359d, -0.8604437166705304d, 1.0357192885848976d, 0.6692340018548573d, -1.8483605765515112d, -1.8802288623541235d, 0.7011022876574692d, 1.0835217172888159d, -0.8923120024731439d
    };
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent( int groupId ) {
    // Group ids map to member lists; the mnemonic id is a group, and other ids fall back to the
    // superclass.
    switch ( groupId ) {
      // list all top level groups
      case rootGroupId:
        return allShapeIds;
      // list empty group
      case defaultIndex:
        return emptyShapeGroup;
      case mnemonicShapeId:
        return iconShapeIds;
      default:
        return super.getShapeGroupContent( groupId );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape( int shape ) {
    switch ( shape ) {
      case backgroundShapeId:
        return "iconBackground";
      case polylineShapeId:
        return "iconPolyline";
      case ovalShapeId:
        return "iconOval";
      case mnemonicShapeId:
        return "iconMnemonic";
      default:
        return super.getNameOfShape( shape );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType( int shape ) {
    // Ids -1, 0 and 4 are groups, 1 and 2 polylines, and 3 an oval; this must agree with
    // getShapeGroupContent.
    switch ( shape ) {
      case rootGroupId:
        return SHAPE_GROUP;
      case defaultIndex:
        return SHAPE_GROUP;
      case mnemonicShapeId:
        return SHAPE_GROUP;
      case backgroundShapeId:
        return SHAPE_POLYLINE;
      case polylineShapeId:
        return SHAPE_POLYLINE;
      case ovalShapeId:
        return SHAPE_OVAL;
      default:
        return super.getShapeType( shape );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX( int shape, int index ) {
    // Anchor positions that the point offsets are added to; the index is ignored for the shapes
    // handled here.
    switch ( shape ) {
      case backgroundShapeId:
        return 15.0D;
      case polylineShapeId:
        return -6.997136287856183D;
      case ovalShapeId:
        return -1.0D;
      case mnemonicShapeId:
        return 1.0D;
      default:
        return super.getShapeX( shape, index );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY( int shape, int index ) {
    switch ( shape ) {
      case backgroundShapeId:
        return 15.0D;
      case polylineShapeId:
        return -9.80186700230753D;
      case ovalShapeId:
        return -1.0D;
      case mnemonicShapeId:
        return 1.0D;
      default:
        return super.getShapeY( shape, index );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor( int shape, int points ) {
    // None of the three shapes has a line color here, so they are drawn by their fill.
    switch ( shape ) {
      case backgroundShapeId:
        return null;
      case polylineShapeId:
        return null;
      case ovalShapeId:
        return null;
      default:
        return super.getShapeLineColor( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor( int shape, int points ) {
    // The polyline is filled white on top of the background color.
    switch ( shape ) {
      case backgroundShapeId:
        return iconBackgroundColor;
      case polylineShapeId:
        return UtilitiesColor.white;
      case ovalShapeId:
        return ovalFillColor;
      default:
        return super.getShapeFillColor( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle( int shape, int points ) {
    switch ( shape ) {
      case backgroundShapeId:
        return LINE_STYLE_SOLID;
      case polylineShapeId:
        return LINE_STYLE_SOLID;
      case ovalShapeId:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth( int shape, int points ) {
    switch ( shape ) {
      case polylineShapeId:
        return 2.0D;
      default:
        return super.getShapeLineWidth( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth( int shape, int points ) {
    switch ( shape ) {
      case ovalShapeId:
        return 12.0D;
      default:
        return super.getShapeWidth( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight( int shape, int points ) {
    switch ( shape ) {
      case ovalShapeId:
        return 80.0D;
      default:
        return super.getShapeHeight( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX( int shape, int points ) {
    // Oval radius 6.3 on both axes, because getShapeRadiusY delegates to this method.
    switch ( shape ) {
      case ovalShapeId:
        return 6.3D;
      default:
        return super.getShapeRadiusX( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY( int shape, int points ) {
    switch ( shape ) {
      case ovalShapeId:
        // Reusing the X radius keeps the oval a circle.
        return getShapeRadiusX( shape, points );
      default:
        return super.getShapeRadiusY( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints( int shape, int points ) {
    // The counts 5 and 48 must match the lengths of the point arrays returned for the same ids.
    switch ( shape ) {
      case backgroundShapeId:
        return 5;
      case polylineShapeId:
        return 48;
      default:
        return super.getShapeNPoints( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed( int shape, int points ) {
    switch ( shape ) {
      // Only the polyline is closed here; the background keeps the superclass setting.
      case polylineShapeId:
        return true;
      default:
        return super.isShapeClosed( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx( int shape, int points ) {
    // Returns the shared static arrays themselves, so a caller that changes them affects every
    // instance.
    switch ( shape ) {
      case backgroundShapeId:
        return backgroundPointsDx;
      case polylineShapeId:
        return polylinePointsDx;
      default:
        return super.getShapePointsDx( shape, points );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy( int shape, int points ) {
    switch ( shape ) {
      case backgroundShapeId:
        return backgroundPointsDy;
      case polylineShapeId:
        return polylinePointsDy;
      default:
        return super.getShapePointsDy( shape, points );
    }
  }


  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape( int shape ) {
    switch ( shape ) {
      // Shape 0 has no persistent shape; other ids go to the superclass.
      case defaultIndex:
        return null;
      default:
        return super.getPersistentShape( shape );
    }
  }

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 622203989429087300L;

  @MireMexInternalCodegenAPI
  private void drawParameters( Panel p,
                               Graphics2D gr,
                               boolean obscured ) {
    // Positions here must match those tested in inspectParameters: (50,100), (50,150) and
    // (50,250).
    if ( !obscured ) {
      drawParameter( p, gr, 50, 100, 10, 0, "offsetForAttachedUnits", offsetForAttachedUnits, 0 );
    }
    if ( !obscured ) {
      drawParameter( p, gr, 50, 150, 10, 0, "animationLocationInitialCapacity", animationLocationInitialCapacity, 0 );
    }
    if ( !obscured ) {
      drawParameter( p, gr, 50, 250, 10, 0, "enableStatsByDefault", enableStatsByDefault, 0 );
    }
  }

  @MireMexInternalCodegenAPI
  private void drawVariables( Panel p,
                              Graphics2D gr,
                              boolean obscured ) {
    // Positions (450,50) and (70,320) match those tested in inspectVariables.
    if ( !obscured ) {
      drawPlainVariable( p, gr, 450, 50, 10, 0, "rootDestroyListener", rootDestroyListener, true );
    }
    if ( !obscured ) {
      drawPlainVariable( p, gr, 70, 320, 10, 0, "maxImmediatePathLength", maxImmediatePathLength, false );
    }
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions( Panel p,
                              Graphics2D gr,
                              boolean obscured ) {
    if ( !obscured ) {
      drawFunction( p, gr, 50, 50, 10, 0, "onCreate" );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements( Panel p, Graphics2D gr, boolean r, boolean obscured ) {
    // The superclass is always called with obscured set to true, while the three local helpers
    // receive r in their obscured argument and draw only when r is false.
    super.drawModelElements( p, gr, r, true );
    drawParameters( p, gr, r );
    drawVariables( p, gr, r );
    drawFunctions( p, gr, r );
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameters( Panel p, double x, double y, boolean obscured ) {
    // Each test returns at the first element that contains the click point, so only one inspection
    // opens per click.
    if ( !obscured && modelElementContains( x, y, 50.0D, 100.0D ) ) {
      p.addInspect( 50.0D, 100.0D, this, "offsetForAttachedUnits" );
      return true;
    }
    if ( !obscured && modelElementContains( x, y, 50.0D, 150.0D ) ) {
      p.addInspect( 50.0D, 150.0D, this, "animationLocationInitialCapacity" );
      return true;
    }
    if ( !obscured && modelElementContains( x, y, 50.0D, 250.0D ) ) {
      p.addInspect( 50.0D, 250.0D, this, "enableStatsByDefault" );
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectVariables( Panel p, double x, double y, boolean obscured ) {
    if ( !obscured && modelElementContains( x, y, 450.0D, 50.0D ) ) {
      p.addInspect( 450.0D, 50.0D, this, "rootDestroyListener" );
      return true;
    }
    if ( !obscured && modelElementContains( x, y, 70.0D, 320.0D ) ) {
      p.addInspect( 70.0D, 320.0D, this, "maxImmediatePathLength" );
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt( Panel p, double x, double y, int clickCount, boolean r, boolean enabled ) {
    // Short-circuit order: parameters, then variables, then the superclass, which always gets
    // enabled as true.
    return this.inspectParameters( p, x, y, r ) || this.inspectVariables( p, x, y, r ) || super.onClickModelAt( p, x, y, clickCount, r, true );
  }

}
