/*
 * Base type for every simulated agent. It records where the agent sits in the model tree (owner,
 * population, engine, numeric id) and runs its life cycle: creation, start, moving between
 * populations, deletion and destruction. Most spatial, environment, network, messaging and
 * flowchart features are not held here: they are forwarded to extensions that live in a
 * priority-ordered linked list and are created on first use through factories. The many empty or
 * constant-returning methods are defaults that generated subclasses can override for statecharts,
 * events, ports and system dynamics. Drawing helpers hand their work to LineArrowGeometry,
 * database logging goes through UtilitiesDatabase, and custom serialization writes the extension
 * chain after the fields.
 */
package com.miremex.engine;

import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.elements.MarkupSegmentArcDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.elements.MarkupSegmentLineDescriptor;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.FilteredSet;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Agent extends Utilities implements AgentConstants, EnvironmentConstants, OwnerRestorer {

	private static final long serialVersionUID = -156736128385721803L;

	/**
	 * A fresh Object whose only meaning is its identity, so it can never be equal to any message
	 * value a model sends.
	 */
	@MireMexInternalCodegenAPI
	public static final Object _ARRIVAL_message_xjal = new Object();

	/**
	 * Zero-length arrays are shared by the default getters below, so no array is allocated per
	 * call, and sharing is harmless because an empty array has no elements to change.
	 */
	private static final Ground[] emptyGrounds = new Ground[0];
	private static final Network[] emptyNetworks = new Network[0];
	private static final RailwayNetwork[] emptyRailwayNetworks = new RailwayNetwork[0];
	private static final RoadNetwork[] emptyRoadNetworks = new RoadNetwork[0];
	private static final String[] emptyParameterNames = new String[0];
	
	/**
	 * Class token handed to ext and tryExt by the movement, speed and distance methods, so they
	 * get whichever extension in the chain supports this interface, whatever the space type.
	 */
	private static final Class<ExtAgentWithSpatialMetrics> spatialMetricsClass; 

	/**
	 * Marker owner of agents created with the empty constructor whose parameters are not yet set.
	 */
	private static final Agent noOwner;

	static {
		//preload commonly used classes
		try {
			// Each preload goes through loadClassByName, which calls Class.forName and swallows
			// any Exception, so a class that cannot be found never stops Agent itself from
			// initializing.
			preloadClass(AgentInteractiveExtension.class);
			preloadClass(EnvironmentNetwork.class);
			preloadClass(AgentContinuousExtension.class);
			preloadClass(ContinuousSpaceExtension.class);
			preloadClass(DiscreteSpaceAgentExtension.class);
			preloadClass(DiscreteSpaceExtension.class);
			preloadClass(GISSpaceExtension.class);
			preloadClass(GISAgentExtension.class);
			preloadClass(PresentationSpaceExtension.class);
			preloadClass(RootModelAgentExtension.class);
			// Loaded by a name built from EngineUtils.engineLabel instead of a class literal, so
			// there is no compile-time reference, and a missing class is silently skipped.
			loadClassByName(EngineUtils.engineLabel + ".EntityExtension");
			preloadClass(AnimationParamsExtension.class);

			loadClassByName(EngineUtils.engineLabel + ".DEBlock");
		}
		catch(Exception ignore) {
			//just preloading the classes
		}
		// Assigned after the try block, so it is set even if a preload above fails.
		spatialMetricsClass = ExtAgentWithSpatialMetrics.class;
		// The marker is built with the empty constructor while noOwner is still null, so the
		// marker's own owner field stays null; NoOwner overrides validateClass because it lives in
		// the engine package, where validateClass would otherwise reject it.
		noOwner = new NoOwner();
	}

	/**
	 * Transient; after deserialization readObject takes it from StateInputStream.engineOf rather
	 * than from the stream data.
	 */
	private transient Engine engine;

	/**
	 * Contains {@link #noOwner} for agents created with the empty constructor
	 * until their parameters are marked as set.
	 * 
	 * @see #Agent()
	 * @see #markParametersAreSet()
	 */
	@MireMexCustomSerialization
	private transient Agent owner;

	// not initialized, to save memory for non-spatial agents
	private AgentSpacePosition spacePosition = null; 

	/**
	 * Kept consistent with the shape's embedded object by setOwnerShape_xjal; assign it only
	 * through that method.
	 */
	@MireMexCustomSerialization
	private transient ShapeEmbeddedObjectPresentation ownerShape;
	
	/**
	 * Non-null exactly when the agent is replicated: isReplicated, getIndex and getName all test
	 * this field, and goToPopulation and deleteSelf keep it in step with the list's contents.
	 */
	@MireMexCustomSerialization
	private transient AgentList<?> population;

	/**
	 * Created lazily on the first addDestroyListener; a LinkedHashSet drops duplicate listeners
	 * and keeps insertion order, so onDestroy notifies listeners in the order they were added.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashSet<AgentDestroyListener> destroyListeners;

	/**
	 * -1 means "not assigned yet"; getId replaces it with an id from the model database the first
	 * time it is asked while an engine is set.
	 */
	private int agentId = -1;

	// linked list of extensions ordered by priority
	private transient AgentExtension extensions; 

	/**
	 * newEngine must not be null because it is dereferenced at once; getId is called here so the
	 * id is drawn, and the agent log entry written, as soon as the agent is attached rather than
	 * on first lookup.
	 */
	public void setEngine(Engine newEngine) {
		engine = newEngine;
		newEngine.checkAgentVMethods(this);
		getId();	// precache agentId
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	/**
	 * The id is generated only once: later calls see agentId != -1 and return the cached value.
	 * While engine is null the method keeps returning -1 and writes no log entry.
	 */
	public int getId() {
		if(agentId == -1 && engine != null) {
			agentId = engine.getModelDatabase().generateAgentId();
			UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.agentLogEntry(this));
		}
		return agentId;
	}

	/**
	 * Overwrites the id directly with no database call; setting -1 makes the next getId with an
	 * engine draw a fresh id.
	 */
	@MireMexInternalAPI
	public void setId(int agentId) {
		this.agentId = agentId;
	}

	@MireMexInternalAPI
	public int getAgentTypeId() {
		// Needs a non-null engine; the type id comes from the model database, not from this
		// object.
		return engine.getModelDatabase().getAgentTypeId(this);
	}

	/**
	 * Logs a statechart transition to the model database.
	 */
	@MireMexInternalAPI
	public void logToDB(Statechart statechart, Transition transition, short eventId) {
		// The log entry is passed as a lambda, so building it is left to logIfNeeded; the
		// statechart, transition and event id are captured as they are at call time.
		UtilitiesDatabase.logIfNeeded(
			this,
			LoggingType.LOGGING_STATECHARTS,
			() -> LogEntryFactory.statechartTransitionLogEntry(this, statechart, transition, eventId));
	}

	/**
	 * Logs the statistics, data set or histogram of this agent under the given name to the model database.
	 */
	@MireMexInternalAPI
	public void logToDB(StatisticsContinuous stat, String name) {
		// The same pattern applies to each statistics overload: only the LoggingType differs, so
		// the database can filter continuous and discrete statistics together, and datasets and
		// histograms separately.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATISTICS, () -> LogEntryFactory.statisticsContinuousLogEntry(this, name, stat));
	}

	@MireMexInternalAPI
	public void logToDB(StatisticsDiscrete stat, String name) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATISTICS, () -> LogEntryFactory.statisticsDiscreteLogEntry(this, name, stat));
	}

	@MireMexInternalAPI
	public void logToDB(DataSet dataSet, String name) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_DATASETS, () -> LogEntryFactory.dataSetLogEntry(this, name, dataSet));
	}

	@MireMexInternalAPI
	public void logToDB(HistogramData histogram, String name) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_HISTOGRAMS, () -> LogEntryFactory.histogramDataLogEntry(this, name, histogram));
	}

	/**
	 * Logs a statechart state entry to the model database.
	 */
	@MireMexInternalAPI
	public void logToDBEnterState(Statechart statechart, short stateId) {
		// State entry and exit share LOGGING_STATECHARTS with transitions, so enabling that type
		// records all three kinds of statechart entry.
		UtilitiesDatabase.logIfNeeded(
			this,
			LoggingType.LOGGING_STATECHARTS,
			() -> LogEntryFactory.statechartEnterStateLogEntry(this, statechart, stateId));
	}

	/**
	 * Logs a statechart state exit to the model database.
	 */
	@MireMexInternalAPI
	public void logToDBExitState(Statechart statechart, short stateId) {
		UtilitiesDatabase.logIfNeeded(
			this,
			LoggingType.LOGGING_STATECHARTS,
			() -> LogEntryFactory.statechartExitStateLogEntry(this, statechart, stateId));
	}

	@Override
	public Presentation getPresentation() {
		// Dereferences getEngine(), so it fails on an agent that has not been attached to an
		// engine.
		return getEngine().getPresentation();
	}

	/**
	 * Gets short name of this agent for display.
	 * Generates a name for agents unknown to their owner, so that error messages
	 * contain more meaningful information.
	 */
	public String getName() {
		// Three cases in order: no owner gives the root name; a replicated agent gives the owner's
		// name for its population plus the index, for example "people" and index 3 give
		// "people[3]"; otherwise the owner's name for this agent is used.
		Agent ownerTmp = getOwner();
		if(ownerTmp == null)
			return UiMessages.rootName;
		if(isReplicated())
			return ownerTmp.getNameOf(population) + '[' + getIndex() + ']';

		String name = ownerTmp.getNameOf(this);
		if(name == null)
			return "?<" + EngineUtils.getOutermostClass(this).getSimpleName() + ">";
		return name;
	}

	/**
	 * Full name of the given agent, or "null".
	 */
	private static String getFullName(Agent agent) {
		// Null-safe wrapper used when building error text about an owner that may be missing.
		return agent == null ? "null" : agent.getFullName();
	}

	/**
	 * Recurses up the owner chain, joining names with dots; a root named "root" owning "people[3]"
	 * gives "root.people[3]". The recursion ends at the first agent whose getOwner() is null,
	 * which includes agents still holding the noOwner marker.
	 */
	public String getFullName() {
		Agent ownerTmp = getOwner();
		if(ownerTmp != null)
			return ownerTmp.getFullName() + '.' + getName();
		return getName();
	}

	/**
	 * Returns the agent full name, followed by its simple parameter values for agents with 1 to 4 parameters.
	 */
	@Override
	public String toString() {
		// Agents in a NonEnvironmentAgentSet that carry an entity extension print only the entity
		// id, skipping the full name and parameter list.
		if(population instanceof NonEnvironmentAgentSet) {
			ExtEntity e = tryExt(EXT_ENTITY);
			if(e != null)
				return String.valueOf(e.getId());
		}

		java.lang.String fullName = this.getFullName();
		java.lang.String[] parameterNames = this.getParameterNames();
		// Parameters are listed only when there are 1 to 4 of them, and only Number, Boolean and
		// String values; with a = 1, b = "x" and c a list, the trace is "( " + "a = 1, " + "b = x,
		// ", then the last two chars are cut and " )" is added, giving "root.p( a = 1, b = x )".
		if(0 < parameterNames.length && parameterNames.length < 5) {
			java.lang.StringBuilder res = new java.lang.StringBuilder(fullName);
			res.append("( ");
			boolean hadParams = false;
			for(int i = 0; i < parameterNames.length; i++) {
				java.lang.String parameterName = parameterNames[i];
				// Safe only because parameterNames is non-empty here: the default getParameter
				// throws for every name, so a subclass that lists names must also override
				// getParameter.
				java.lang.Object parameter = this.getParameter(parameterName);
				if(parameter instanceof Number || parameter instanceof Boolean ||
					parameter instanceof String) {
					res.append(parameterName).append(" = ").append(parameter).append(", ");
					hadParams = true;
				}
			}
			// If no parameter had a printable type, the partly built "( " text is dropped and the
			// plain full name is returned.
			if(hadParams) {
				res.setLength(res.length() - 2);
				res.append(" )");
				fullName = res.toString();
			}
		}

		return fullName;
	}

	@Override
	public RuntimeException error(Throwable cause, String msg) {
		// Without an engine the exception is thrown here; with one it is returned, prefixed with
		// the full name and a line break, so callers write "throw error(...)" to cover both paths.
		var engine = getEngine();
		if(engine == null)
			throw EngineUtils.runtimeError(cause, msg);
		else
			return engine.error(cause, getFullName() + ":" + EngineUtils.lineSeparator + msg);
	}
	@Override
	public RuntimeException errorInModel(Throwable cause, String msg) {
		// Same split as error, but routed to the engine's model-error channel, for faults in the
		// model rather than in the engine.
		var engine = getEngine();
		if(engine == null)
			throw EngineUtils.modelError(cause, msg);
		else
			return engine.errorInModel(cause, getFullName() + ":" + EngineUtils.lineSeparator + msg);
	}

	/**
	 * Hides the noOwner marker, so no caller outside this class ever sees it; a fresh agent and
	 * the root both report null.
	 */
	public Agent getOwner() {
		return owner != noOwner ? owner : null;
	}

	public Scale getScale() {
		// toLengthUnits and toPixels both go through getScale, so a subclass that overrides it
		// changes both conversions together.
		return Scale.DEFAULT_SCALE;
	}

	/**
	 * Converts the given length to model length units using {@link #getScale()}.
	 * @see #toPixels(double, LengthUnits)
	 */
	public double toLengthUnits(double value, LengthUnits unit) {
		return getScale().toLengthUnits(value, unit);
	}
	/**
	 * Converts the given length to pixels using {@link #getScale()}.
	 * @see #toLengthUnits(double, LengthUnits)
	 */
	public double toPixels(double value, LengthUnits unit) {
		return getScale().toPixels(value, unit);
	}

	/**
	 * @return {@link INetwork} instances of this agent.
	 */
	public INetwork[] getNetworks() {
		// Shared empty array; the agent has no networks unless a subclass override returns some.
		return emptyNetworks;
	}

	/**
	 * @return {@link Ground} instances of this agent.
	 */
	public Ground[] getGrounds() {
		return emptyGrounds;
	}
	/**
	 * @return {@link RailwayNetwork} instances of this agent.
	 */
	public RailwayNetwork[] getRailwayNetworks() {
		return emptyRailwayNetworks;
	}
	/**
	 * @return {@link RoadNetwork} instances of this agent.
	 */
	public RoadNetwork[] getRoadNetworks() {
		return emptyRoadNetworks;
	}
	
	public ShapeEmbeddedObjectPresentation getOwnerShape() {
		return ownerShape;
	}
	
	/**
	 * Returns early when the shape is unchanged, so repeated calls make no further changes.
	 */
	@MireMexInternalAPI
	public void setOwnerShape_xjal(ShapeEmbeddedObjectPresentation shape) {
		if(this.ownerShape == shape)
			return;
		
		ShapeEmbeddedObjectPresentation old = this.ownerShape;
		this.ownerShape = shape;
		// The old shape is detached only if it still embeds this agent, so a shape that has since
		// been given to another agent keeps its link.
		if(old != null && old.getEmbeddedObject() == this)
			old.setEmbeddedObject_xjal(null);
		
		// The top-level presentation group is re-pointed at the new shape so its owner always
		// matches ownerShape, including when the new shape is null.
		Object obj = getPersistentShape(PRESENTATION_SHAPE_INDEX);
		if(obj instanceof ShapeTopLevelPresentationGroup)
			((ShapeTopLevelPresentationGroup)obj).setOwner_xjal(this.ownerShape);
	}

	public java.util.List<Object> getEmbeddedObjects() {
		// Returns null rather than an empty list, so callers of the default must check for null.
		return null;
	}

	public boolean isReplicated() {
		if(population != null)
			return true;
		return false;
	}

	/**
	 * Returns >= 0 for replicated agents, -1 otherwise.
	 */
	public int getIndex() {
		// Relies on indexOf over the population list; -1 both for non-replicated agents and for
		// any agent indexOf cannot find.
		if(isReplicated())
			return population.indexOf(this);
		return -1;
	}

	/**
	 * @deprecated use {@link #getReplicatedList()}
	 */
	@Deprecated
	@MireMexLegacyAPI
	public AgentList<?> getReplicatedCollection() {
		// Same list as getReplicatedList and getPopulation; only the declared type differs.
		return population;
	}


	@MireMexLegacyAPI
	public AgentList<?> getReplicatedList() {
		return population;
	}

	/**
	 * @return the population this agent belongs to, or null.
	 */
	@SuppressWarnings("rawtypes")
	public AgentList getPopulation() {
		return population;
	}

	/**
	 * Moves this agent to the other population.
	 * If the new population is null, the default population of the root agent is used.
	 * An agent that has no owner and no engine yet is created and started in the new population.
	 */
	public void goToPopulation(AgentList newPopulation) {
		// A null target means the default population of the root agent; that population is created
		// on first use by ext(ExtRootModelAgent.class).
		if(newPopulation == null) {
			Agent root = getRootAgent();
			if(root == null)
				this.error(UiMessages.noRootForPopulation);
			newPopulation = root.ext(ExtRootModelAgent.class).getDefaultPopulation();
		}

		// The target's environment is captured now and applied at the end, after owner and engine
		// are in place, because setEnvironment needs the agent attached.
		Agent environment = newPopulation.getEnvironment();
		// newNonZombie marks an agent that has never been attached (no owner, no population, no
		// engine); parametersNotSet is additionally true when it still holds the noOwner marker,
		// meaning markParametersAreSet was never called.
		boolean newNonZombie = false;
		boolean parametersNotSet = false;

		// Case 1: the agent is already replicated, so a real owner is required and the old
		// population must give the agent up.
		if(population != null) {
			if(getOwner() != null) {
				// Moving into the population the agent is already in does nothing at all.
				if(population == newPopulation)
					return;
				
				// The old environment is cleared only when the new population has a different one.
				// If both populations share the same environment, the agent keeps it and nothing
				// is applied.
				Agent oldEnvironment = population.getEnvironment();
				if(oldEnvironment != null && environment != oldEnvironment)
					this.setEnvironment(null);
				else if(environment == oldEnvironment)
					environment = null;

				// _remove must report success; a false result means the list and the population
				// field disagree.
				if(!population._remove(this))
					this.error("Internal error: agent wasn't actually contained in the source population: %s", this.getFullName());
			}
			else {
				this.error("Incorrectly initialized agent: population is set but 'owner' is null.");
			}
		}
		else if(getOwner() == null) {
			if(engine == null) {
				newNonZombie = true;
				parametersNotSet = (owner == noOwner);
			}
			else if(this.getRootAgent() == this) {
				this.error(UiMessages.rootCannotChangePopulation);
			} else {
				this.error("Incorrectly initialized agent: engine is set but 'owner' is null. Please call createAndStart() function or add agent to some population.");
			}
		}
		else {
			// Case 3: an owner without a population is an embedded agent, which cannot change
			// population.
			this.errorInModel(UiMessages.ownerWithoutPopulation);
		}

		// The target must already belong to an attached owner, because that owner's engine is
		// given to a fresh agent below.
		Agent newOwner = newPopulation.getOwner();
		if(newOwner == null || newOwner.getEngine() == null)
			this.error("Please provide 'newPopulation' with a valid not null Engine and Owner");

		// Population and owner are assigned before _add and the callbacks, so setup, creation and
		// start all see the agent's new place in the model.
		this.population = newPopulation;
		this.owner = newOwner;
		
		// The size before the add is the index passed to callSetupParameters and callCreate; for
		// example, a population of 4 gives index 4.
		int index = newPopulation.size();
		newPopulation._add(this);

		// A fresh agent first gets the owner's engine (drawing its id) and then its base
		// structure; an agent that was already running gets onOwnerChanged_xjal instead.
		if(newNonZombie) {
			this.setEngine(newOwner.getEngine());
			instantiateBaseStructure_xjal();
		}
		else
			onOwnerChanged_xjal();

		// Parameters are set up through the population only for agents created with the empty
		// constructor that were never marked as set, for example after new Agent() with no call to
		// setParametersToDefaultValues.
		if(parametersNotSet) {
			newPopulation.callSetupParameters(this, index);
		}

		// Null here either because the target has no environment or because old and new
		// environments were the same, in which case the agent kept its registration.
		if(environment != null) {
			this.setEnvironment(environment);
		}

		// Only a fresh agent is created and started, in that order, after its environment is set.
		if(newNonZombie) {
			newPopulation.callCreate(this, index);
			this.start();
		}
	}

	/**
	 * Empty hook called by goToPopulation after an already attached agent changes owner.
	 */
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {}

	/**
	 * Empty hook called once by goToPopulation when a fresh agent is first attached, before its
	 * parameters are set up and before create.
	 */
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {}

	/**
	 * Removes this agent from its population and marks it as destroyed.
	 */
	public void deleteSelf() {
		// An agent inside a flowchart block cannot delete itself; the error names the block's full
		// name.
		if(currentBlock() != null)
			this.error(UiMessages.agentInFlowchartBlock, currentBlock().getFullName());
		
		// The agent leaves its environment before it leaves the population; it is marked destroyed
		// only when _remove confirms it was in the list.
		if(getOwner() != null && population != null) {
			if(population.getEnvironment() != null)
				this.setEnvironment(null);

			if(population._remove(this)) {
				removeFromFlowchart();
				setDestroyed();
				return;
			}
		}

		// Reached for agents with no owner or no population (root, embedded or fresh agents) and
		// when the population did not contain the agent.
		this.error(UiMessages.cannotDeleteAgent);
	}

	/**
	 * Removes agent from the flowchart block it currently resides in, if any.
	 */
	@MireMexInternalCodegenAPI
	public void removeFromFlowchart() {
		// Errors raised by the block while removing the agent are swallowed, so deleteSelf still
		// goes on to setDestroyed.
		if(currentBlock() != null) {
			try {
				currentBlock().remove(this);
			} catch(Exception ignore) {
			}
		}
	}

	/**
	 * Users may override this.
	 * <p>
	 * Executed at the beginning of {@link #create()}, before {@link #doCreate()}.
	 * 
	 * @see #doCreate()
	 * @see #onCreate()
	 */
	@MireMexInternalCodegenAPI
	public void onBeforeCreate() {
	}

	/**
	 * Users may override this.
	 * <p>
	 * Executed at the end of {@link #create()}, after {@link #doCreate()}.
	 * @see #doCreate()
	 * @see #onBeforeCreate()
	 */
	@MireMexInternalCodegenAPI
	public void onCreate() {
	}

	/**
	 * Users may override this.
	 * <p>
	 * Executed at the end of {@link #start()}, after {@link #doStart()}.
	 * @see #doStart()
	 */
	@MireMexInternalCodegenAPI
	public void onStartup() {
	}

	/**
	 * Users may override this. 
	 * <p>
	 * Executed after the agent has received a message.
	 */
	public void onChange() {
	}

	/**
	 * Tells the engine that there was no change to this agent.
	 */
	public void nothingChanged() {
		// Dereferences engine, so it must only be called on an attached agent.
		engine.markSkipChange();
	}

	/**
	 * Returns the dynamic events registered as destroy listeners of this agent.
	 */
	public Set<DynamicEvent> getDynamicEvents() {
		// Wraps the listener set in a FilteredSet limited to DynamicEvent, so other destroy
		// listeners are not visible; an agent with no listeners yet gets an immutable empty set.
		return destroyListeners != null? new DynamicEventSet(destroyListeners): Collections.emptySet();
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return true;
	}

	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedRootAgent) {
		return false;
	}

// ********** Timeout Trigger **********

	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout timeout) {
		return null;
	}
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout timeout) {
		return EVENT_TIMEOUT_MODE_USER;
	}
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout timeout) {
		return 0;
	}
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout timeout) {
		return Double.POSITIVE_INFINITY;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout timeout) {
	}
	
// ********** Rate Trigger **********
	
	@MireMexInternalCodegenAPI
	public String getNameOf(EventRate rate) {
		// Rate event defaults: a rate of 0 and an empty action.
		return null;
	}
	@MireMexInternalCodegenAPI
	public double evaluateRateOf(EventRate rate) {
		return 0;
	}

	@MireMexInternalCodegenAPI
	public void executeActionOf(EventRate rate) {
	}

// ********** Condition Trigger **********
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition condition) {
		// Condition event defaults: the condition is always false and the action is empty.
		return null;
	}
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition condition) {
		return false;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition condition) {
	}

// ***** logging condition for agent db entries *****
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator event) {
		// By default every event originator of this agent may write to the database; generated
		// code can narrow this.
		return true;
	}
	/**
	 * Forwards logging filter requests to the owner.
	 */
	@Override
	public boolean isLoggingToDB(LoggingType loggingType) {
		// The request climbs the owner chain, so the filter of the root, which falls through to
		// the superclass, decides for the whole tree unless an agent in between overrides this
		// method.
		Agent owner = getOwner();
		if(owner != null) {
			return owner.isLoggingToDB(loggingType);
		}
		return super.isLoggingToDB(loggingType);
	}

// ********** region Transition **********

	public boolean inState(short stateID) {
		// Default for an agent without statecharts: it is in no state.
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOf(Statechart chart) {
		return null;
	}

	/**
	 * @return the number of the statechart among the statecharts of the agent's type (those of its
	 *         base types first); -1 for a statechart the agent doesn't declare
	 */
	@MireMexInternalCodegenAPI
	public int getIdOf(Statechart chart) {
		return -1;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(Statechart chart) {
	}

	public String getNameOfState(short stateID) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public boolean stateContainsState(short state, short statePPFunc) {
		return false;
	}
	
	/**
	 * @return -1 by default
	 */
	@MireMexInternalCodegenAPI
	public short getContainerStateOf(short stateID) {
		// -1 marks a state with no container; generated code returns the real parent.
		return -1;
	}
	
	@MireMexInternalCodegenAPI
	public void enterState(short stateID, boolean validatorExecuted) {
	}

	@MireMexInternalCodegenAPI
	public void exitState(short stateID, final Transition transition, boolean validatorExecuted, final Statechart chart) {
	}

	/**
	 * Exits the active simple state and its containers up to (not including) the given state.
	 */
	@MireMexInternalCodegenAPI
	public final void exitInnerStates(short state, Statechart chart) {
		// Exits from the innermost active state outwards until it reaches state. For active state
		// 5 inside 3 inside 1, passing 1 exits 5 and then 3. state must be the active state or one
		// of its containers, because the loop only stops on reaching it.
		for(short s = chart.getActiveStateHandle(); s != state; s = getContainerStateOf(s))
			this.exitState(s, null, false, chart);
	}

	/**
	 * TimeoutTransition API
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionTimeout timeoutTransition) {
		// Timeout transition defaults: no name, an infinite timeout, a guard that always passes,
		// an empty action and no statechart.
		return null;
	}
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(TransitionTimeout timeoutTransition) {
		return Double.POSITIVE_INFINITY;
	}
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionTimeout timeoutTransition) {
		return true;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionTimeout timeoutTransition) {
	}
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionTimeout timeoutTransition) {
		return null;
	}

	/**
	 * TransitionRate API
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionRate rateTransition) {
		return null;
	}
	@MireMexInternalCodegenAPI
	public double evaluateRateOf(TransitionRate rateTransition) {
		// Rate transition default rate is 0.
		return 0;
	}
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionRate rateTransition) {
		return true;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionRate rateTransition) {
	}
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionRate rateTransition) {
		return null;
	}

	/**
	 * ConditionTransition API
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionCondition conditionTransition) {
		return null;
	}
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(TransitionCondition conditionTransition) {
		// Condition transition defaults: the condition is false, while the guard still defaults to
		// true.
		return false;
	}
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionCondition conditionTransition) {
		return true;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionCondition conditionTransition) {
	}
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionCondition conditionTransition) {
		return null;
	}

	/**
	 * MessageTransition API
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionMessage messageTransition) {
		return null;
	}
	@MireMexInternalCodegenAPI
	public boolean testMessageOf(TransitionMessage messageTransition, Object message) {
		// A message transition matches no message by default.
		return false;
	}
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionMessage messageTransition) {
		return true;
	}
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage messageTransition, Object message) {
	}
	/**
	 * Overload taking an int arrival code in place of a message object; empty by default.
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage messageTransition, int __arrival) {}
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionMessage messageTransition) {
		return null;
	}


// ********** endregion **********


// ********** region Port **********
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Port defaults: no name, and both send and receive actions return true.
		return null;
	}
	
	/**
	 * @return true by default
	 */
	@MireMexInternalCodegenAPI
	public boolean executeOnSendActionOf(Port<?, ?> port, Object message) {
		return true;
	}
	/**
	 * @return true by default
	 */
	@MireMexInternalCodegenAPI
	public boolean executeOnReceiveActionOf(Port<?, ?> port, Object message) {
		return true;
	}

// ********** endregion **********

// ********** region Module **********

	@MireMexInternalCodegenAPI
	public String getNameOf(Agent agent) {
		// No name is known for embedded agents by default, which makes getName fall back to its
		// "?<Class>" form.
		return null;
	}
	@MireMexInternalCodegenAPI
	public String getNameOf(AgentList<?> collection) {
		// A NonEnvironmentAgentSet gets the shared population name, which getName uses as the
		// prefix for its replicated agents, e.g. that name followed by "[2]".
		if(collection instanceof NonEnvironmentAgentSet)
			return UiMessages.populationName;
		return null;
	}
// ********** endregion **********

// ********** region Animation API **********

	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		// No animation settings unless generated code supplies them.
		return null;
	}
	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public int getCameras3D(Map<String, Camera3D> cameras) {
		// Adds no cameras to the map and reports a count of 0.
		return 0;
	}

	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean selected, LinkToAgentAnimator animator) {

	}
	@MireMexInternalCodegenAPI
	public void drawLinkToAgent(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String label, boolean selected, LinkToAgent<?, ?> linkToAgent) {
		// The info text is briefInfoOn for the link; the last flag is true when the link is null
		// or not connected, and the single-link flag is true.
		LineArrowGeometry.drawLinkToAgent(panel, graphics, i, j, k, l, label, linkToAgent == null? null : briefInfoOn(linkToAgent), true, selected, linkToAgent == null || !linkToAgent.isConnected());
	}
	@MireMexInternalCodegenAPI
	public void drawLinkToAgent(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String label, boolean selected, LinkToAgentCollection<?, ?> linkToAgentCollection) {
		// For a collection, the info is its connection count, such as "[3]"; the last flag is true
		// when the collection is null or has no connections, and the single-link flag is false.
		LineArrowGeometry.drawLinkToAgent(panel, graphics, i, j, k, l, label, linkToAgentCollection == null? null : briefInfoOnLinks(linkToAgentCollection), false, selected, linkToAgentCollection == null || linkToAgentCollection.getConnectionsNumber() == 0);
	}

	@MireMexInternalCodegenAPI
	public void drawLinkToContainer(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String label, Agent container) {
		// The container's full name is shown only when a label is given and the container is
		// non-null.
		LineArrowGeometry.drawLinkToContainer(panel, graphics, i, j, k, l, label, label == null || container == null ? null : container.getFullName());
	}

// ********** endregion **********

// ********** region Declaration Space API **********

	@MireMexInternalCodegenAPI
	public void drawParameter(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String label, Object obj, int options) {
		// Brief info is computed only when a label is drawn, so unlabeled parameters skip the
		// formatting.
		LineArrowGeometry.drawParameter(panel, graphics, i, j, k, l, label, label == null? null : briefInfoOn(obj), options);
	}

	/**
	 * Option flags added here: 0x40 - array value, 0x100 - zero value, 0x80 - negative value.
	 */
	@MireMexInternalCodegenAPI
	public void drawStock(Panel panel, Graphics2D graphics, int i, int j, int k, int l, int pixelWidth, int pixelHeight, String label, Object obj, Color color, int options) {
		// obj must be a HyperArray or a Double; anything else fails the cast on the else branch.
		double v;
		if(obj instanceof HyperArray) {
			options |= 0x40;
			HyperArray discreteArray = (HyperArray)obj;
			// only the first element is shown for arrays
			v = discreteArray.getData()[0];
			if(discreteArray.equal(0))
				options |= 0x100;
			else if(discreteArray.hasNegativeValues())
				options |= 0x80;
		}
		else {
			// For a scalar, -2.5 sets 0x80 and draws -2.5, while 0.0 sets 0x100; positive values
			// add no flag.
			v = (Double)obj;
			if(v == 0)
				options |= 0x100;
			else if(v < 0)
				options |= 0x80;
		}
		LineArrowGeometry.drawStock(panel, graphics, i, j, k, l, pixelWidth, pixelHeight, label, label == null ? null : briefInfoOn(obj), v, color, options);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void drawFlow(
		Panel panel, Graphics2D graphics, int xPoints[], int yPoints[],
		int k, int l, float lineWidth, int pixWidth, int pixHeight,
		String label, Object value, Color color, int options) {

		if(value instanceof HyperArray) {
			options |= 0x40;
			HyperArray discreteArray = (HyperArray)value;
			if(discreteArray.equal(0))
				options |= 0x100;
			else if(discreteArray.hasNegativeValues())
				options |= 0x80;
		}
		else {
			// Same flag rules as drawStock, but no value is passed on; only the flags and the info
			// text are.
			double v = (Double)value;
			if(v == 0)
				options |= 0x100;
			else if(v < 0)
				options |= 0x80;
		}
		// the flow is animated by model time only in slow real-time mode
		double animTime = getEngine().getRealTimeMode() && getEngine().getRealTimeScale() <= 5.0 ? time() : 0.0;

		// In real-time mode with scale 2 the current model time is passed; at scale 10, or outside
		// real-time mode, 0.0 is passed.
		LineArrowGeometry.drawFlow(panel, graphics, xPoints, yPoints, k, l, lineWidth, pixWidth, pixHeight
			, label, label == null? null : briefInfoOn(value), color, animTime, options);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void drawAuxiliaryVariable(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight, String label, Object value, Color color, int options) {
		// Only the array flag is set here; unlike drawStock and drawFlow, there are no zero or
		// negative flags.
		if(value instanceof HyperArray) {
			options |= 0x40;
		}
		LineArrowGeometry.drawAuxiliaryVariable(panel, graphics, k, l, pixWidth, pixHeight, label, label == null? null : briefInfoOn(value), color, options);
	}

	@MireMexInternalCodegenAPI
	public static void drawLink(Panel panel, Graphics2D graphics, Arc2D.Double positionOnScreen, Color linkColor, int loopsCount, String text, float lineWidth, int options) {
		// Static delegation: the arc variant of a link needs no agent state.
		LineArrowGeometry.drawArcLink(panel, graphics, positionOnScreen, linkColor, loopsCount, text, lineWidth, options);
	}

	@MireMexInternalCodegenAPI
	public static void drawLink(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight, Color linkColor, int loopsCount, String text, float lineWidth, int options) {
		LineArrowGeometry.drawLink(panel, graphics, k, l, pixWidth, pixHeight, linkColor, loopsCount, text, lineWidth, options);
	}

	@MireMexInternalCodegenAPI
	public static void drawCausalLoop(Panel panel, Graphics2D graphics, int k, int l, boolean flipX, Color color, String shortName, String description) {
		LineArrowGeometry.drawCausalLoop(panel, graphics, k, l, flipX, color, shortName, description);
	}

// ********** endregion **********

// ********** region Events API **********

	/**
	 * Scheduled events and the currently executed event are drawn differently from inactive ones.
	 */
	@MireMexInternalCodegenAPI
	public void drawEvent(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight, String text, Event event) {
		LineArrowGeometry.ActivityState paint = LineArrowGeometry.ActivityState.INACTIVE;
		// A finite remaining time counts as scheduled; positive infinity leaves the event drawn
		// inactive.
		if(event.getRest() < Double.POSITIVE_INFINITY)
			paint = LineArrowGeometry.ActivityState.SCHEDULED;
		// Checked last so that the event currently running overrides scheduled.
		if(engine.currentOriginator() == event)
			paint = LineArrowGeometry.ActivityState.CURRENT;
		LineArrowGeometry.drawEvent(panel, graphics, k, l, pixWidth, pixHeight, text
			, text == null?  null: briefInfoOn(event), paint);
	}

	@MireMexInternalCodegenAPI
	public void drawDynamicEvent(
		Panel panel, Graphics2D graphics, int k, int l
		, int pixWidth, int pixHeight, String name, Class<?> codedClass
	) {
		EventOriginator orig = engine.currentOriginator();
		// exact class comparison, subclasses do not match
		LineArrowGeometry.ActivityState paint;
		// A null originator is never a match, so nothing is drawn as current between events.
		if(orig != null && orig.getClass() == codedClass)
			paint = LineArrowGeometry.ActivityState.CURRENT;
		else
			paint = LineArrowGeometry.ActivityState.INACTIVE;
		LineArrowGeometry.drawDynamicEvent(panel, graphics, k, l, pixWidth, pixHeight, name
			, null, paint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawSchedule(
		Panel panel, Graphics2D graphics, int k, int l,
		int pixWidth, int pixHeight, String text
		, Schedule<?> schedule
	) {
		// Info is computed only when a text label is given.
		LineArrowGeometry.drawSchedule(
			panel, graphics, k, l, pixWidth, pixHeight, text
			, text == null ? null : briefInfoOn(schedule));
	}

// ********** endregion **********

// ********** region State API **********
	@MireMexInternalCodegenAPI
	public void drawState(
		Panel panel, Graphics2D graphics, int k, int l,
		int pixWidth, int pixHeight,
		int cornerRadius1, int cornerRadius2, String label, Color color,
		short mireMexToStateId, Statechart chart
	){
		// The active flag comes from the chart at draw time, so the state is redrawn active or
		// inactive as the statechart moves.
		LineArrowGeometry.drawState(panel, graphics, k, l, pixWidth, pixHeight,
			cornerRadius1, cornerRadius2, label, color, chart.isStateActive(mireMexToStateId)
		);
	}

	@MireMexInternalCodegenAPI
	public void drawHistoryState(
		Panel panel, Graphics2D graphics, int k, int l,
		int pixWidth, int pixHeight, String text, short mireMexToStateId
		, boolean shallow) {
		// History states are drawn without any activity state; only the shallow flag changes the
		// picture.
		LineArrowGeometry.drawHistoryState(panel, graphics, k, l, pixWidth,
			pixHeight, text, shallow);
	}

	@MireMexInternalCodegenAPI
	public void drawBranchState(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight, String text, short mireMexToStateId) {
		// Branch states are drawn without looking at the statechart.
		LineArrowGeometry.drawBranchState(panel, graphics, k, l, pixWidth, pixHeight, text);
	}

	@MireMexInternalCodegenAPI
	public void drawFinalState(
		Panel panel, Graphics2D graphics, int k, int l,
		int pixWidth, int pixHeight, String text,
		short mireMexToStateId, Statechart chart) {
		// A final state is drawn active when the chart reports it active.
		LineArrowGeometry.drawFinalState(
			panel, graphics, k, l, pixWidth, pixHeight, text
			, chart.isStateActive(mireMexToStateId));
	}

	/**
	 * Icon drawn on a transition; transitionIcon never returns ARRIVAL, so that value must be
	 * passed in directly.
	 */
	@MireMexInternalCodegenAPI
	public static enum TransitionIcon {
		NONE,
		TIMEOUT,
		RATE,
		MESSAGE,
		CONDITION,
		ARRIVAL
	}

	@MireMexInternalCodegenAPI
	public void drawTransition(Panel panel, Graphics2D graphics, int xPoints[], int yPoints[], int k, int l, String text, Transition transition,
		TransitionIcon icon, int borderWidth, int selfLinkRadius) {
		LineArrowGeometry.ActivityState paint = LineArrowGeometry.ActivityState.INACTIVE;
		// An active transition is drawn as scheduled, and the one currently firing overrides that
		// as current.
		if(transition.isActive())
			paint = LineArrowGeometry.ActivityState.SCHEDULED;
		if(engine.currentOriginator() == transition)
			paint = LineArrowGeometry.ActivityState.CURRENT;
		LineArrowGeometry.drawTransition(panel, graphics, xPoints, yPoints, k, l, text
			, text == null ? null : briefInfoOn(transition), paint, icon, borderWidth, selfLinkRadius);
	}

	/**
	 * Brief info on a collection link: the number of agents connected.
	 */
	private static String briefInfoOnLinks(LinkToAgentCollection<?, ?> links) {
		// For three connections the text is "[3]".
		return "[" + links.getConnectionsNumber() + "]";
	}

	/**
	 * Maps each transition class to its icon; any other Transition subclass gets NONE.
	 */
	private static TransitionIcon transitionIcon(Transition transition) {
		final TransitionIcon transitionIcon;
		if(transition instanceof TransitionTimeout)
			transitionIcon = TransitionIcon.TIMEOUT;
		else if(transition instanceof TransitionRate)
			transitionIcon = TransitionIcon.RATE;
		else if(transition instanceof TransitionMessage)
			transitionIcon = TransitionIcon.MESSAGE;
		else if(transition instanceof TransitionCondition)
			transitionIcon = TransitionIcon.CONDITION;
		else
			transitionIcon = TransitionIcon.NONE;
		return transitionIcon;
	}

	@MireMexInternalCodegenAPI
	public void drawBranchExit(Panel panel, Graphics2D graphics, int xPoints[], int yPoints[], int k, int l, String text) {
		// Branch exits have no transition object, so they are drawn inactive with no icon, no info
		// and zero border and self-link sizes.
		LineArrowGeometry.drawTransition(panel, graphics, xPoints, yPoints, k, l, text, null
			, LineArrowGeometry.ActivityState.INACTIVE, TransitionIcon.NONE, 0, 0);
	}

	@MireMexInternalCodegenAPI
	public void drawStatechartEntryPoint(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight, int distance, int halfWcontainer, String label, Statechart statechart) {
		// An entry point is drawn with its distance and container half-width; the initial state
		// pointer below passes zeros and a false flag instead.
		LineArrowGeometry.drawEntryPoint(panel, graphics, k, l, pixWidth, pixHeight, distance, halfWcontainer, label, (String)null, true);
	}

	@MireMexInternalCodegenAPI
	public void drawInitialStatePointer(Panel panel, Graphics2D graphics, int k, int l, int pixWidth, int pixHeight) {
		LineArrowGeometry.drawEntryPoint(panel, graphics, k, l, pixWidth, pixHeight, 0, 0, (String)null, (String)null, false);
	}

	@MireMexInternalCodegenAPI
	public void drawActionChart(Panel panel, Graphics2D graphics, int k, int l, int width, int height, int cornderR1, int cornderR2, String label, Color color) {
		LineArrowGeometry.drawActionChart(panel, graphics, k, l, width, height, cornderR1, cornderR2, label, color);
	}

// ********** endregion **********

// ********** region FlowchartBlock API **********
	@MireMexInternalCodegenAPI
	public void drawCodeBlock(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String text, boolean size, Color color) {
		// The flowchart block drawers pass their arguments straight on; the agent adds nothing to
		// them.
		LineArrowGeometry.drawCodeBlock(panel, graphics, i, j, k, l, text, size, color);
	}

	@MireMexInternalCodegenAPI
	public void drawLocalVariable(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String text, boolean size, Color color) {
		LineArrowGeometry.drawLocalVariable(panel, graphics, i, j, k, l, text, size, color);
	}

	@MireMexInternalCodegenAPI
	public void drawLoopBlock(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String text, boolean size, Color color) {
		LineArrowGeometry.drawLoopBlock(panel, graphics, i, j, k, l, text, size, color);
	}

	@MireMexInternalCodegenAPI
	public void drawLoopArea(Panel panel, Graphics2D graphics, int i, int j, int k, int l) {
		LineArrowGeometry.drawLoopArea(panel, graphics, i, j, k, l);
	}

	@MireMexInternalCodegenAPI
	public void drawDecisionBlock(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String text, boolean size, Color color, boolean killConnections, int parkStatisticsY, int statisticsHeight, boolean isParkingAllowed, int arrowX, int arrowY, int orientation, int linkThikness) {
		// Decision blocks take extra layout values (parking statistics, arrow position,
		// orientation, link thickness), which are passed on unchanged.
		LineArrowGeometry.drawDecisionBlock(panel, graphics, i, j, k, l, text, size, color, killConnections, parkStatisticsY, statisticsHeight, isParkingAllowed, arrowX, arrowY, orientation, linkThikness);
	}

	@MireMexInternalCodegenAPI
	public void drawReturnBlock(Panel panel, Graphics2D graphics, int i, int j, int k, int l, String text, boolean size, Color color) {
		LineArrowGeometry.drawReturnBlock(panel, graphics, i, j, k, l, text, size, color);
	}

	@MireMexInternalCodegenAPI
	public static void drawBreakBlock(Panel panel, Graphics2D graphics, int i0, int j0
		, int i, int j
		, boolean size
		, Color color) {
		LineArrowGeometry.drawBreakBlock(panel, graphics
			,i0, j0
			, i, j, size, color);
	}

	@MireMexInternalCodegenAPI
	public void drawActionChartLink(Panel panel, Graphics2D graphics, int actuallyWithoutZIndex_J, int width, int height) {
		LineArrowGeometry.drawActionChartLink(panel, graphics, actuallyWithoutZIndex_J, width, height);
	}
// ********** endregion **********

// ********** region Ports and connectors **********
	
	@MireMexInternalCodegenAPI
	public void drawPort(Panel panel, Graphics2D graphics, int x, int y, int distance, int halfHcontainer, String label, Port<?, ?> port) {
		LineArrowGeometry.drawPort(panel, graphics, x, y, distance, halfHcontainer, label);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void drawConnector(Panel panel, Graphics2D graphics, int xPoints[], int yPoints[], final boolean selected) {
		// A selected connector is drawn with option 8192, an unselected one with 0.
		LineArrowGeometry.drawConnector(panel, graphics, xPoints, yPoints, selected ? 8192 : 0);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void drawEnvironment(Panel panel, Graphics2D graphics, int i0, int j0, int i, int j, String n, Environment environment) {
		// The environment argument is not passed on; null goes in its place.
		LineArrowGeometry.drawEnvironment(panel, graphics, i0, j0, i, j, n, null);
	}
// ********** endregion **********

// ********** embedded object preview **********
	@MireMexInternalCodegenAPI
	public void drawEmbeddedObjectModel(Panel panel, Graphics2D graphics, int makeDifferentIfNotPrinted, int border, int width, int height, String fullName, Agent agent) {
		// Argument order differs from the call in the list overload: the agent comes before the
		// full name here.
		LineArrowGeometry.drawEmbeddedObjectModel(panel, graphics, makeDifferentIfNotPrinted, border, width, height, agent, fullName);
	}

	@MireMexInternalCodegenAPI
	public void drawEmbeddedObjectModel(Panel panel, Graphics2D graphics, int border, int makeDifferentIfNotPrinted, int width, int height, String fullName, AgentList<?> ags) {
		// The label gets the count, so "people" with 7 agents becomes "people [7]"; a non-empty
		// list is drawn using its first agent as the sample.
		int count = ags.size();
		String fn = fullName + " [" + count + "]";
		if(!ags.isEmpty())
			LineArrowGeometry.drawEmbeddedObjectModel(panel, graphics, border, makeDifferentIfNotPrinted, width, height, ags.first(), fn);
		else {
			// draw an empty container at the given position
			graphics.translate(border, makeDifferentIfNotPrinted);
			LineArrowGeometry.drawEmptyContainer(panel, graphics, width, height
				, fn, null, UtilitiesColor.GRAY, null);
			graphics.translate(-border, -makeDifferentIfNotPrinted);
		}
	}

	@MireMexInternalCodegenAPI
	public void drawEmbeddedObjectModelDefault(Panel panel, Graphics2D graphics, int border, int makeDifferentIfNotPrinted, int k, int l, String fullName, Agent agent) {
		LineArrowGeometry.drawEmbeddedObjectModelDefault(panel, graphics, border, makeDifferentIfNotPrinted, k, l
			, agent == null, fullName
			, fullName == null || agent == null ? null : agent.getClass().getSimpleName());
	}

	@MireMexInternalCodegenAPI
	public void drawEmbeddedObjectModelDefault(Panel panel, Graphics2D graphics, int border, int makeDifferentIfNotPrinted, int k, int l, String varElementName, AgentList<?> agents) {
		// Without a name the text stays null and size stays 1, so the empty flag is false; with a
		// name, 5 agents of class Person give "Person [5]", and an empty list gives the empty text
		// and the empty flag.
		String fn = null;
		int size = 1;
		if(varElementName != null) {
			if(!agents.isEmpty()) {
				size = agents.size();
				fn = agents.first().getClass().getSimpleName() + " [" + size + "]";
			} else {
				fn = UiMessages.emptyPopulation;
				size = 0;
			}
		}
		LineArrowGeometry.drawEmbeddedObjectModelDefault(panel, graphics, border, makeDifferentIfNotPrinted, k, l, size == 0, varElementName, fn);
	}
// ********** region element descriptor API **********
	/**
	 * The markup segments the element descriptors hold for a markup element (its "markupSegments"
	 * property); arcs given with their two parts get them, each part's sweep running from its start
	 * angle to its end angle.
	 */
	@MireMexInternalCodegenAPI
	protected static MarkupSegment[] convertMarkupSegmentDescriptors_xjal(MarkupSegmentDescriptor[] descriptors) {
		// Each descriptor that is not a line is cast to an arc descriptor, so any other descriptor
		// type throws ClassCastException.
		MarkupSegment[] segments = new MarkupSegment[descriptors.length];
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i] instanceof MarkupSegmentLineDescriptor l) {
				segments[i] = new MarkupSegmentLine(l.x0, l.y0, l.z0, l.x1, l.y1, l.z1);
			} else {
				MarkupSegmentArcDescriptor a = (MarkupSegmentArcDescriptor) descriptors[i];
				// Each half of a given arc passes a sweep rather than an end angle, e.g. start 0.5
				// and end 2.0 become start 0.5 with sweep 1.5.
				segments[i] = a.arcsGiven
						? new MarkupSegmentArc(a.startX, a.startY, a.startZ, a.endX, a.endY, a.endZ, a.startAngle, a.endAngle, a.ratio,
								a.arc1CenterX, a.arc1CenterY, a.arc1Radius, a.arc1StartAngle, a.arc1EndAngle - a.arc1StartAngle,
								a.arc2CenterX, a.arc2CenterY, a.arc2Radius, a.arc2StartAngle, a.arc2EndAngle - a.arc2StartAngle)
						: new MarkupSegmentArc(a.startX, a.startY, a.startZ, a.endX, a.endY, a.endZ, a.startAngle, a.endAngle, a.ratio);
			}
		}
		return segments;
	}

// ********** endregion **********

	public Agent(Engine engine, Agent owner, AgentList<?> collectionToPutThisAgentIn) {
		// Owner and population are assigned before setEngine, so they are already set when
		// setEngine runs the engine check and the id assignment; engine must be non-null.
		this.owner = owner;
		this.population = collectionToPutThisAgentIn;
		setEngine(engine);
		validateClass();
	}

	/**
	 * Checks that a subclass does not reside in the engine package.
	 */
	void validateClass() {
		// Any subclass declared in the same package as Engine is rejected; Agent itself passes,
		// and NoOwner overrides this method. The message is produced by StringLiteralCodec from
		// the long array and formatted with the class's canonical name.
		Class<?> klass = this.getClass();
		if(klass.getPackage().getName().equals(Engine.class.getPackage().getName()) && !klass.equals(Agent.class))
			throw EngineUtils.keepLastFrame(new RuntimeException(String.format(
				new StringLiteralCodec(new long[] {
					6370314848326493843L,
					6155585140794102918L,
					7205626232876837705L,
					-377035900361378979L,
					174790958935750592L,
					6118339528422259929L,
					-8636750989196673430L,
					-8300495128059540276L
					}).toString()
				, klass.getCanonicalName()
			)));
	}

	/**
	 * Joins the presentation shape ids of a base class with those of its subclass; the flags leave
	 * out the first or the second array.
	 */
	@MireMexInternalCodegenAPI
	protected static int[] joinArrays_xjal(boolean withoutFirst, boolean withoutSecond, int[] first, int[] second) {
		// The copyOf pads first with zeros up to the total length, and the arraycopy then fills
		// the tail; {1,2} and {3} give {1,2,3}, or {3} when withoutFirst is set.
		if (withoutFirst) first = new int[0];
		if (withoutSecond) second = new int[0];
		int[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Returns the engine of the given owner, throwing an error if the owner or its engine is null.
	 */
	@MireMexInternalCodegenAPI
	public static Engine _initGetEngine_xjal(Agent owner) {
		// Both failures throw at once with a trimmed stack trace, unlike error, which may only
		// return its exception.
		if(owner == null)
			throw EngineUtils.trimStackTrace(EngineUtils.runtimeError(UiMessages.invalidOwner, new Object[] {"'owner' == null"}));
		Engine engine = owner.getEngine();
		if(engine == null)
			throw EngineUtils.trimStackTrace(EngineUtils.runtimeError(UiMessages.invalidOwner, new Object[] {"'owner.getEngine()' == null"}));
		return engine;
	}

	/**
	 * Creates an agent without owner and population.
	 * It should be started using {@link #createAndStart(Agent)}.
	 *
	 * @see #createAndStart(Agent)
	 */
	public Agent() {
		// The agent starts with no engine and no population, and holds the noOwner marker until
		// markParametersAreSet or goToPopulation clears it.
		owner = noOwner;
		validateClass();
	}

	/**
	 * Creates and starts this agent in the default population of the root agent of {@code anyAgent}.
	 *
	 * @param anyAgent any agent of the model
	 */
	public void createAndStart(Agent anyAgent) {
		if(anyAgent == null) {
			error(UiMessages.nullArgument, "anyAgent");
		}
		// Agents that already have an owner or a population are refused; the detail lists the
		// owner's full name and, if replicated, the population size, e.g. "root / 12" followed by
		// the agents suffix.
		if(getOwner() != null || population != null) {
			anyAgent.error(UiMessages.agentAlreadyInModel, getFullName(getOwner()) + (population != null ? " / " + population.size() + UiMessages.agentsSuffix : ""));
		}
		Agent root = anyAgent.getRootAgent();
		if(root == null) {
			anyAgent.error(UiMessages.noRootAgent);
		}
		// The root of anyAgent, not of this agent, supplies the population, since a fresh agent
		// has no owner chain of its own.
		goToPopulation(root.ext(ExtRootModelAgent.class).getDefaultPopulation());
	}

	/**
	 * @return the top-level owner, or {@code null} if it belongs to a population.
	 */
	public Agent getRootAgent() {
		// Climbs getOwner until it reaches an agent without an owner; that top agent counts as
		// root only if it has no population. A fresh agent therefore counts as its own root.
		Agent agent = this;
		while(agent.getOwner() != null) {
			agent = agent.getOwner();
		}
		return agent.population == null ? agent : null;
	}
	/**
	 * Returns the default population of the root agent, or null if there is no root agent.
	 */
	public AgentList<Agent> getDefaultPopulation() {
		Agent root = getRootAgent();
		// Uses ext, so asking for the population creates the root extension if it is missing.
		return root != null ? root.ext(ExtRootModelAgent.class).getDefaultPopulation() : null;

	}

	/**
	 * All Agent parameters are set into their default values
	 */
	public void setParametersToDefaultValues() {
		// Marks the parameters as set and leaves their values as they are.
		markParametersAreSet();
	}

	public void markParametersAreSet() {
		// Only the marker is cleared; a real owner is never touched. Afterwards goToPopulation
		// will not call callSetupParameters for this agent.
		if(owner == noOwner) {
			owner = null;
		}
	}

	public boolean setParameter(String name, Object value, boolean ignoreError) {
		// The default knows no parameters, so it reports false for every name.
		return false;
	}

	public <T> T getParameter(String name) {
		throw error(UiMessages.unknownParameter, name);
	}

	/**
	 * @return the array of parameter names, empty by default
	 */
	public String[] getParameterNames() {
		return emptyParameterNames;
	}

	@MireMexInternalCodegenAPI
	public final void create() {
		// Name and parameters are logged before any user hook runs; the method is final, so the
		// order log, onBeforeCreate, doCreate, onCreate cannot be changed by subclasses.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.changeAgentNameLogEntry(getId(), getFullName()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_AGENT_PARAMETERS, () -> LogEntryFactory.agentParametersLogEntry(this));

		onBeforeCreate();

		doCreate();

		onCreate();
	}

	@MireMexInternalCodegenAPI
	public void doCreate() {
	}
	
	@MireMexInternalCodegenAPI
	public final void start() {
		// final, so onStartup always runs after doStart.
		doStart();

		onStartup();
	}

	@MireMexInternalCodegenAPI
	public void doStart() {
	}

	/**
	 * Creates this agent embedded in its owner; the owner's generated doCreate calls it once the
	 * agent's parameters are set.
	 */
	@MireMexInternalCodegenAPI
	public void createAsEmbedded() {
		// Delegates to create, so embedded agents run the same logging and hooks as replicated
		// ones.
		create();
	}

	/**
	 * Starts this embedded agent; the owner's generated doStart calls it after its own start.
	 */
	@MireMexInternalCodegenAPI
	public void startAsEmbedded() {
		start();
	}

	/**
	 * Called on the root agent when the run finishes; generated agents pass it on to the agents
	 * they embed.
	 */
	@MireMexInternalCodegenAPI
	public void doFinish() {
	}

	/**
	 * Removes this agent from the USD (Omniverse) collections its model keeps on the root agent.
	 */
	@MireMexInternalCodegenAPI
	public void removeUsdObjects() {
		Agent root = getRootAgent();
		// The "UsdCollections" custom object is read as a map of sets and the agent is removed
		// from every set; with no root, or no such object, nothing is done.
		Map<?, ? extends Set<?>> usd = root == null ? null : root.ext(ExtRootModelAgent.class).getCustomObject("UsdCollections");
		if (usd != null) {
			for (Set<?> objects : usd.values()) {
				objects.remove(this);
			}
		}
	}

	/**
	 * 
	 * @see com.miremex.engine.Engine#stop()
	 */
	public boolean stopSimulation() {
		// Each simulation control forwards to the engine and returns its boolean result; the agent
		// must have an engine.
		return getEngine().stop();
	}

	/**
	 * 
	 * @see com.miremex.engine.Engine#finish()
	 */
	public boolean finishSimulation() {
		return getEngine().finish();
	}

	/**
	 * 
	 * @see com.miremex.engine.Engine#pause()
	 */
	public boolean pauseSimulation() {
		return getEngine().pause();
	}

	/**
	 * 
	 * @see com.miremex.engine.Engine#run()
	 */
	public boolean runSimulation() {
		return getEngine().run();
	}

	@MireMexInternalCodegenAPI
	public void setDestroyed() {
		// Logs the death and queues the agent with the engine; the notifications themselves happen
		// in onDestroy.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.agentDied(this));

		engine.addAgentToDestroy(this);
	}

	/**
	 * Notifies destroy listeners, extensions and the presentation that this agent is destroyed.
	 */
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroy listeners are notified first, then the extensions in chain (priority) order,
		// then the presentation if there is one.
		if(destroyListeners != null) {
			for(AgentDestroyListener destroyListener : destroyListeners) {
				destroyListener.onDestroy(this);
			}
		}

		for(AgentExtension extension = extensions; extension != null; extension = extension.next_xjal())
			extension.onDestroy();
		
		Presentation presentation = engine.getPresentation(); 
		if(presentation != null)
			presentation.onAgentDestroyed_xjal(this);
	}

	@MireMexInternalAPI
	void addDestroyListener(DynamicEvent eventContext) {
		// The DynamicEvent must also be an AgentDestroyListener, or the cast throws
		// ClassCastException.
		addDestroyListener((AgentDestroyListener)eventContext);
	}

	@MireMexInternalAPI
	void removeDestroyListener(DynamicEvent eventContext) {
		removeDestroyListener((AgentDestroyListener)eventContext);
	}

	@MireMexInternalAPI
	void addDestroyListener(AgentDestroyListener eventContext) {
		// The set is created on first use; adding the same listener twice has no effect.
		if(destroyListeners == null)
			destroyListeners = new LinkedHashSet<AgentDestroyListener>();
		destroyListeners.add(eventContext);
	}

	@MireMexInternalAPI
	void removeDestroyListener(AgentDestroyListener eventContext) {
		if(destroyListeners != null) {
			// Removing when no listener was ever added is a no-op.
			destroyListeners.remove(eventContext);
		}
	}

// ********** system dynamics interface **********

	@MireMexInternalCodegenAPI
	public SDIntegrationManager getIntegrationManager_xjal() { return null; }
	@MireMexInternalCodegenAPI
	public int getDifferentialFlatEquationsCount_xjal() { return 0; }
	@MireMexInternalCodegenAPI
	public int getRuntimeAlgebraicFlatEquationsCount_xjal() { return 0; }
	@MireMexInternalCodegenAPI
	public int getRuntimeFormulaFlatEquationsCount_xjal() { return 0; }
	@MireMexInternalCodegenAPI
	public int getInitialAlgebraicFlatEquationsCount_xjal() { return 0; }
	@MireMexInternalCodegenAPI
	public int getInitialFormulaFlatEquationsCount_xjal() { return 0; }

	@MireMexInternalCodegenAPI
	public void getPhaseVector_xjal(double[] y0x000, int startFrom0x000, double[] dy0x000, int startFrom1x000) { }
	@MireMexInternalCodegenAPI
	public void putPhaseVector_xjal(double[] y0x000, int startFrom0x000, double[] dy0x000, int startFrom1x000) { }
	@MireMexInternalCodegenAPI
	public void getRightPart_xjal(double[] y0x000, int startFrom0x000, double[] dy0x000, int startFrom1x000) { }
	@MireMexInternalCodegenAPI
	public void formulasExecute_xjal() { }

	@MireMexInternalCodegenAPI
	public void getPhaseVectorForInitialConditions_xjal(double[] v0x000, int startFrom0x000) { }
	@MireMexInternalCodegenAPI
	public void putPhaseVectorForInitialConditions_xjal(double[] v0x000, int startFrom0x000) { }
	@MireMexInternalCodegenAPI
	public void getRightPartForInitialConditions_xjal(double v0x000[], int startFrom0x000) { }
	@MireMexInternalCodegenAPI
	public void assignInitialConditions_xjal() { }
	@MireMexInternalCodegenAPI
	public void setupInitialConditions_xjal(Class<?> klass) { }

// ********** serialization **********
	private void writeObject(ObjectOutputStream s) throws IOException {
		// nothing is written while the engine is in the initial state
		if(engine == null || engine.getVMethodsState().getMode() != 0) {
			// Fields are written first, then each extension in chain order, then a null that ends
			// the chain for readObject.
			s.defaultWriteObject();
			for(AgentExtension extension = extensions; extension != null; extension = extension.next_xjal()) {
				s.writeObject(extension);
			}
			s.writeObject(null);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// The extension chain is rebuilt in the order it was written, so the priority order set up
		// by addExt_xjal is kept without re-sorting.
		s.defaultReadObject();
		/*
		 * Read the null-terminated chain of extensions. 
		 */
		AgentExtension previous = null;
		Object value;
		// The loop stops at the null terminator, because null is not an instance of
		// AgentExtension.
		while((value = s.readObject()) instanceof AgentExtension) {
			AgentExtension current = (AgentExtension)value;
			if(previous == null) {
				extensions = current;
				previous = current;
			}
			else {
				// Each extension read is linked after the previous one, keeping written order.
				previous.setNext_xjal(current);
				previous = current;
			}
		}
		// engine is transient, so it is taken from the stream through StateInputStream.engineOf.
		engine = StateInputStream.engineOf(s);
	}


	@MireMexInternalAPI
	@Deprecated
	public final void restoreCollection_xjal(AgentList<?> collection) {
		// Sets the field only; the list itself is not changed.
		population = collection;
	}

	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		// Values that are not Agents are ignored, leaving the owner unchanged.
		if(owner instanceof Agent)
			this.owner = (Agent)owner;
	}

	/**
	 * Singleton type of the noOwner marker; the identity check in getOwner depends on there being
	 * one instance.
	 */
	private static final class NoOwner extends Agent {
		private static final long serialVersionUID = 1668971232131607998L;

		@Override
		void validateClass() {
		}

		/**
		 * A deserialized NoOwner resolves back to the shared marker, so comparisons with noOwner
		 * stay correct.
		 */
		protected Object readResolve() throws ObjectStreamException {
			return Agent.noOwner;
		}
	}

	/**
	 * View over the destroy listeners that shows only DynamicEvent elements.
	 */
	private static final class DynamicEventSet extends FilteredSet<DynamicEvent> {
		private static final long serialVersionUID = -676679939470076486L;

		public DynamicEventSet(Set<? super DynamicEvent> destroyListeners) {
			super(destroyListeners, DynamicEvent.class);
		}

	}
	
	//************************************ Extensions machinery *********************************************************

	private static void preloadClass(Class<? extends AgentExtension> class1) {
		// Loads by the class's name instead of using the literal directly.
		loadClassByName(class1.getName());
	}

	private static void loadClassByName(String name) {
		try {
			// Class.forName also initializes the class; only Exception subclasses are swallowed,
			// so Errors such as ExceptionInInitializerError still propagate.
			Class.forName(name);
		}
		catch(Exception ignore) {
		}
	}
	
	/**
	 * Returns reference to extension associated with the agent or {@code null}.
	 */
	public final <T extends AgentExtension> T tryExt(Class<T> klass) {
		// Never creates an extension; returns null when none in the chain supports the class.
		return findExt(klass, extensions);
	}
	
	private final <T extends AgentExtension> T findExt(Class<T> inter, AgentExtension current) {
		// The first match in priority order wins, so when several extensions support the interface
		// the highest-priority one is returned.
		for(; current != null; current = current.next_xjal()) {
			if(current.supportsInterface_xjal(inter))
				return (T)current;
		}
		return null;
	}
	
	/**
	 * Returns reference to extension associated with the agent. The extension will be created and assigned if it is not present.
	 */
	public final <T extends AgentExtension> T ext(Class<T> inter) {
		// Unlike tryExt, this creates and attaches the extension when it is missing, so calling it
		// changes the agent.
		return findOrCreateExt(inter, extensions);
	}

	final <T extends AgentExtension> T findOrCreateExt(Class<T> inter, AgentExtension current) {
		// The order is create, add to the chain, then setupExt_xjal, so during setup the new
		// extension can already be found through tryExt.
		T prev = findExt(inter, current);
		if(prev != null)
			return prev;
		
		T ext = createExt(inter);
		addExt_xjal(ext);
		setupExt_xjal(ext);
		return ext;
	}

	@SuppressWarnings("unchecked")
	private <T extends AgentExtension> T createExt(Class<T> inter) {
		// A missing factory is reported through error before create is called.
		AgentExtensionFactory factory = AgentExtensionFactory.get(inter);
		if(factory == null) {
			error(UiMessages.noExtensionFactory, inter.getName());
		}
		return (T)factory.create(this);
	}

	@MireMexInternalAPI
	public void addExt_xjal(AgentExtension newExt) {
		// The chain is kept in descending priority. With priorities [30, 20, 10], a new extension
		// of priority 20 goes after 30 and before the existing 20, giving [30, 20 new, 20, 10];
		// ties go ahead of existing equals.
		int priorityTmp = newExt.priority();
		if(extensions != null && priorityTmp < extensions.priority()) {
			// insert after all extensions with higher priority
			AgentExtension cur = extensions;
			while(cur.next_xjal() != null && priorityTmp < cur.next_xjal().priority()) {
				cur = cur.next_xjal();
			}
			newExt.setNext_xjal(cur.next_xjal());
			cur.setNext_xjal(newExt);
			return;
		}
		// An empty chain, or a priority at least as high as the head's, puts the new extension at
		// the front.
		newExt.setNext_xjal(extensions);
		extensions = newExt;
	}

	/**
	 * Called after a newly created extension is added to the agent.
	 * 
	 * @see #ext(Class)
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
	}

	/**
	 * Removes the extension from this agent and notifies the remaining extensions.
	 * @return true if the extension was removed
	 */
	@MireMexInternalAPI
	public boolean removeExt_xjal(AgentExtension ext) {
		// A null extension or an empty chain returns false straight away.
		if(ext == null || extensions == null)
			return false;
		
		boolean removed = false;
		if(extensions != ext) {
			AgentExtension prev = extensions, cur = extensions.next_xjal();
			while(cur != null) {
				if(cur == ext) {
					// The removed extension's own next link is cleared, so it no longer points
					// into this agent's chain.
					prev.setNext_xjal(cur.next_xjal());
					cur.setNext_xjal(null);
					
					removed = true;
					break;
				}
				prev = cur;
				cur = cur.next_xjal();
			}
		}
		else {
			extensions = ext.next_xjal();
			ext.setNext_xjal(null);
			
			removed = true;
		}
		
		// Remaining extensions are told about the removal only when something was actually
		// removed, and after the chain is already relinked.
		if(removed) {
			for(AgentExtension current = extensions; current != null; current = current.next_xjal())
				current.onExtensionRemoved(ext);
		}
		return removed;
	}

// ********** API accepting known optional Agent extensions **********
	
	/**
	 * Checks if this Agent is an agent in environment. Independent of space type.
	 */
	@MireMexLegacyAPI
	public boolean isAgent() {
		// Only checks for an interactive agent extension and never creates one.
		if(tryExt(EXT_AGENT_INTERACTIVE) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Checks if this Agent is an environment. Independent of space type.
	 */
	@MireMexLegacyAPI
	public boolean isEnvironment() {
		if(tryExt(EXT_ENVIRONMENT_INTERACTIVE) != null)
			return true;
		else
			return false;
	}

	@MireMexInternalCodegenAPI
	public void setAgentSpaceType(SpaceType spaceType) {
		// Creating the agent extension class of the space type is what sets the type; an existing
		// matching extension is reused.
		ext(spaceType.getAgentExtClass());
	}

	public SpaceType getAgentSpaceType() {
		ExtAgentInteractive ext = this.tryExt(EXT_AGENT_INTERACTIVE);
		// SPACE_UNDEFINED is returned when the agent has no interactive extension.
		return ext != null ? ext.getSpaceType() : SPACE_UNDEFINED;
	}

	public SpaceType getEnvironmentSpaceType() {
		ExtEnvironmentInteractive ext = this.tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getSpaceType() : SPACE_UNDEFINED;
	}
	
	@MireMexInternalCodegenAPI
	public void onBeforeStepEnvironment() {}
	
	@MireMexInternalCodegenAPI
	public void onAfterStepEnvironment() {}

	/**
	 * Called on an environment before its network is built anew.
	 */
	@MireMexInternalCodegenAPI
	public void onApplyNetwork() {}

	/**
	 * Called on an environment before its agents are placed by a random layout.
	 */
	@MireMexInternalCodegenAPI
	public void prepareLayout() {}
	
// ********** Environment **********
	
	public Collection<Agent> agents() { 
		// Agents that are not environments report an empty list rather than failing.
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.agents() : Collections.emptyList();
	}
	
	public Agent randomAgentInside() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.randomAgentInside() : null;
	}
	
	public void disableSteps() {
		// These commands use ext, so calling them on any agent creates the environment extension
		// and makes isEnvironment return true from then on.
		ext(EXT_ENVIRONMENT_INTERACTIVE).disableSteps();
	}
	
	/**
	 * @param period time between two subsequent steps
	 */
	public void enableSteps(double period) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).enableSteps(period);
	}
	
	public boolean areStepsEnabled() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.areStepsEnabled() : false;
	}
	
	/**
	 * Delivers the message to all agents in this environment.
	 */
	public void deliverToAllAgentsInside(Object message) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).deliverToAllAgentsInside(message);
	}
	
	/**
	 * Delivers the message to a random agent of this environment.
	 */
	public void deliverToRandomAgentInside(Object message) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).deliverToRandomAgentInside(message);
	}
	
// ********** Networks **********

	public void setNetworkUserDefined() {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkUserDefined();
	}
	
	public void setNetworkRandom(double linkToAgentsRatio) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkRandom(linkToAgentsRatio);
	}
	
	public void setNetworkRingLattice(int neighbours) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkRingLattice(neighbours);
	}
	
	public void setNetworkSmallWorld(int N_neighbors, double rewiringProbability) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkSmallWorld(N_neighbors, rewiringProbability);
	}

	public void setNetworkScaleFree(int M) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkScaleFree(M);
	}

	/**
	 * @return current network type settings
	 */
	public NetworkType getNetworkType() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		// Without an environment extension the getters report fixed defaults:
		// AgentNetworkExtension.defaultNetworkType, 2.0 connections per agent, 0.95 neighbor link
		// probability and M = 10.
		return ext != null ? ext.getNetworkType() : AgentNetworkExtension.defaultNetworkType;
	}

	public double getNetworkConnectionsPerAgent() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkConnectionsPerAgent() : 2.0;
	}

	public double getNetworkNeighborLinkProbability() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkNeighborLinkProbability() : 0.95;
	}

	public int getNetworkScaleFreeM() {
		ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkScaleFreeM() : 10;

	}

	public void applyNetwork() {
		ext(EXT_ENVIRONMENT_INTERACTIVE).applyNetwork();
	}
	
	public double spaceWidth() {
		// Continuous space is checked before discrete; an agent with neither gets spaceTypeError.
		ExtEnvironmentContinuous spaceContinuous = tryExt(EXT_ENVIRONMENT_CONTINUOUS);
		if(spaceContinuous != null)
			return spaceContinuous.spaceWidth();
		ExtEnvironmentDiscrete spaceDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if(spaceDiscrete != null)
			return spaceDiscrete.spaceWidth();
		throw spaceTypeError();
	}
	
	public double spaceHeight() {
		ExtEnvironmentContinuous spaceContinuous = tryExt(EXT_ENVIRONMENT_CONTINUOUS);
		if(spaceContinuous != null)
			return spaceContinuous.spaceHeight();
		ExtEnvironmentDiscrete spaceDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if(spaceDiscrete != null)
			return spaceDiscrete.spaceHeight();
		throw spaceTypeError();
	}

	public double spaceCellWidth() {
		ExtEnvironmentDiscrete spaceDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if(spaceDiscrete != null)
			return spaceDiscrete.spaceCellWidth();
		throw spaceTypeError();
	}
	
	public double spaceCellHeight() {
		ExtEnvironmentDiscrete spaceDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if(spaceDiscrete != null)
			return spaceDiscrete.spaceCellHeight();
		throw spaceTypeError();
	}

	/**
	 * Sets the 'All in range' network type with the specified range.
	 * Supported only by environments with metrics.
	 */
	public void setNetworkAllInRange(double range) {
		// Only environments with a metrics extension support range networks; others get
		// metricsSpaceError.
		ExtEnvironmentWithMetrics ext = tryExt(ExtEnvironmentWithMetrics.class);
		if(ext == null)
			throw metricsSpaceError();
		ext.setNetworkAllInRange(range);
	}

	public double getNetworkConnectionRange() {
		ExtEnvironmentWithMetrics ext = tryExt(ExtEnvironmentWithMetrics.class);
		if(ext == null)
			throw metricsSpaceError();
		return ext.getNetworkConnectionRange();
	}
	
	private java.lang.RuntimeException metricsSpaceError() {
		// The message names the current environment space type and lists continuous and GIS as the
		// supported ones.
		return error(UiMessages.unsupportedSpaceType, getEnvironmentSpaceType().formatName()
			,SPACE_CONTINUOUS.formatName() + ", " + SPACE_GIS.formatName()
		);
	}
	private java.lang.RuntimeException spaceTypeError() {
		// The message names the current environment space type and lists continuous and discrete
		// as the supported ones.
		throw error(UiMessages.unsupportedSpaceType, getEnvironmentSpaceType().formatName()
				, SPACE_CONTINUOUS.formatName() + ", " + SPACE_DISCRETE.formatName()
				);
	}

	public void setLayoutType(LayoutType layoutType) {
		// Layout needs a layout-capable environment extension; this is looked up and never
		// created.
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if(ext == null)
			throw spaceTypeError();
		ext.setLayoutType(layoutType);
	}

	public LayoutType getLayoutType() {
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if(ext == null)
			throw spaceTypeError();
		return ext.getLayoutType();
	}

	/**
	 * Applies the layout to the space.
	 */
	public void applyLayout() {
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if(ext == null)
			throw spaceTypeError();
		ext.applyLayout();
	}
	
// ********** Continuous space environment **********

	public void setupSpace(double width, double height, double depth) {
		// Continuous setup creates the continuous environment extension if missing, and so do the
		// other continuous getters below.
		ext(EXT_ENVIRONMENT_CONTINUOUS).setupSpace(width, height, depth);
	}

	public void setupSpace(double width, double height) {
		ext(EXT_ENVIRONMENT_CONTINUOUS).setupSpace(width, height);
	}

	public double spaceZHeight() {
		return ext(EXT_ENVIRONMENT_CONTINUOUS).spaceZHeight();
	}

	public Point randomPointOfSpace() {
		return ext(EXT_ENVIRONMENT_CONTINUOUS).randomPointOfSpace();
	}

// ********** Discrete space environment **********

	public void setupSpace(double cellWidth, double cellHeight, int rows, int columns, NeighborhoodType neighborhoodType) {
		// Discrete setup and queries likewise create the discrete environment extension on first
		// call.
		ext(EXT_ENVIRONMENT_DISCRETE).setupSpace(cellWidth, cellHeight, rows, columns, neighborhoodType);
	}

	public int spaceRows() {
		return ext(EXT_ENVIRONMENT_DISCRETE).spaceRows();
	}

	public int spaceColumns() {
		return ext(EXT_ENVIRONMENT_DISCRETE).spaceColumns();
	}

	public CellPosition randomEmptyCell() {
		return ext(EXT_ENVIRONMENT_DISCRETE).randomEmptyCell();
	}

	public Agent getAgentAtCell(int rowIndex, int columnIndex) {
		return ext(EXT_ENVIRONMENT_DISCRETE).getAgentAtCell(rowIndex, columnIndex);
	}


// ********** GIS environment **********

	public void setupSpace(AbstractShapeGISMap gisMap) {
		ext(EXT_ENVIRONMENT_GIS).setupSpace(gisMap);
	}

	public AbstractShapeGISMap getGISMap() {
		// The map is read from the EXT_SPACE extension, not from the GIS environment extension
		// that setupSpace(gisMap) uses.
		return ext(EXT_SPACE).getGISMap();
	}

// ****************************** Agent callbacks ******************************
	
	@MireMexInternalCodegenAPI
	public void onBeforeStep() {}
	
	@MireMexInternalCodegenAPI
	public void onStep() {}

	/**
	 * Called when the agent has received a message.
	 */
	@MireMexInternalCodegenAPI
	public void onReceive(java.lang.Object message, Agent sender) {}
	
	@MireMexInternalCodegenAPI
	public void onArrival() {}
	
// ****************************** AgentEnvironment API ******************************
	
	/**
	 * Moves the agent into the new environment.
	 *
	 * @param newEnvironment may be {@code null}
	 */
	public void setEnvironment(Agent newEnvironment) {
		// Passing the current environment again does nothing; null is handled because a non-null
		// old environment means an extension exists, which prepareInteractive keeps when the new
		// environment is null.
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		Agent oldEnvironment = extension != null ? extension.getEnvironment() : null;
		if(newEnvironment == oldEnvironment)
			return;
		
		// The agent is unregistered from the old environment before its extension may be replaced,
		// so the old environment drops it while it still has its old space type.
		if(oldEnvironment != null)
			oldEnvironment.ext(EXT_ENVIRONMENT_INTERACTIVE).unregister_xjal(this);

		extension = prepareInteractive(extension, newEnvironment);
		extension.setEnvironment_xjal(newEnvironment);

		// Registration happens last, once the extension matches the new environment's space type.
		if(newEnvironment != null)
			newEnvironment.ext(EXT_ENVIRONMENT_INTERACTIVE).register_xjal(this);
	}
	
	/**
	 * Makes the interactive extension of this agent match the space type of the new environment.
	 */
	private ExtAgentInteractive prepareInteractive(ExtAgentInteractive extension, Agent newEnvironment) {
		SpaceType environmentSpaceType;
		SpaceType agentsOldSpaceType = null;
		
		ExtAgentInteractive deprecatedExt = null;
		// Only an existing extension moving to a real environment is checked; otherwise extension
		// passes through, or is created below when null.
		if(extension != null && newEnvironment != null) {
			agentsOldSpaceType = extension.getSpaceType();
			environmentSpaceType = newEnvironment.getEnvironmentSpaceType();
			
			if(extension.getSpaceType() != environmentSpaceType || environmentSpaceType == SPACE_UNDEFINED) {
				// An environment without a space type is given the environment extension for the
				// agent's type, so the agent keeps its own extension.
				if(environmentSpaceType == SPACE_UNDEFINED)
					newEnvironment.ext(agentsOldSpaceType.getEnvironmentExtClass());
				else {
					// On a type mismatch the old extension is removed but kept aside, so its state
					// can be copied into the replacement.
					deprecatedExt = extension;
					removeExt_xjal(extension);
					extension = null;
				}
			}
		}
		
		if(extension == null) {
			// The new extension matches the environment's type; for example, a continuous agent
			// moving to a discrete environment gets the discrete agent extension, and the
			// continuous one copies into it and is destroyed.
			extension = ext(newEnvironment.getEnvironmentSpaceType().getAgentExtClass());
			if(deprecatedExt != null)
				deprecatedExt.copyToAndDestroyOnSpaceTypeChange_xjal(extension);
		}
		return extension;
	}

	/**
	 * Returns the environment of the agent, or null if the agent is not in any environment.
	 */
	public Agent getEnvironment() {
		// Null when the agent never joined an environment.
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		return extension != null ? extension.getEnvironment() : null;
	}
	
	/**
	 * Returns the agents this agent is connected to, or an empty list.
	 */
	public <T extends Agent> java.util.List<T> getConnections() {
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		// Unchecked cast; the element type T is not verified.
		return (java.util.List<T>)(extension != null ? extension.getConnections() : Collections.emptyList());
	}
	
	@MireMexInternalAPI
	@Deprecated
	public void restoreConnections_xjal(java.util.List<?> list) {
		ext(EXT_AGENT_INTERACTIVE).restoreConnections_xjal(list);
	}

	/**
	 * @return the number of connections, 0 for agents without environment.
	 */
	public int getConnectionsNumber() {
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		return extension != null ? extension.getConnectionsNumber() : 0;
	}

	public Agent getConnectedAgent(int number) {
		// Connection commands use ext, so calling them creates an interactive extension on agents
		// that have none.
		return ext(EXT_AGENT_INTERACTIVE).getConnectedAgent(number);
	}

	public Agent getRandomConnectedAgent() {
		return ext(EXT_AGENT_INTERACTIVE).getRandomConnectedAgent();
	}

	public boolean connectTo(Agent agent2) {
		return ext(EXT_AGENT_INTERACTIVE).connectTo(agent2);
	}

	public boolean isConnectedTo(Agent agent2) {
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		return extension != null ? extension.isConnectedTo(agent2) : false;
	}

	public boolean disconnectFrom(Agent agent2) {
		return ext(EXT_AGENT_INTERACTIVE).disconnectFrom(agent2);
	}

	/**
	 * Deletes all connections of this agent, does nothing for agents without environment.
	 */
	public void disconnectFromAll() {
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		if(extension != null)
			extension.disconnectFromAll();
	}

	public void send(Object message, Agent receiver) {
		ext(EXT_AGENT_INTERACTIVE).send(message, receiver);
	}

	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToAll(Object message) {
		// Each shortcut passes one of the special receiver constants to send; the extension
		// interprets them.
		send(message, Agent.ALL);
	}

	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToRandom(Object message) {
		send(message, Agent.RANDOM);
	}

	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToAllConnected(Object message) {
		send(message, Agent.ALL_CONNECTED);
	}

	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToRandomConnected(Object message) {
		send(message, Agent.RANDOM_CONNECTED);
	}
	
	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToAllNeighbors(Object message) {
		send(message, Agent.ALL_NEIGHBORS);
	}
	
	/**
	 * @see #send(Object, Agent) send
	 */
	public void sendToRandomNeighbor(Object message) {
		send(message, Agent.RANDOM_NEIGHBOR);
	}
	
	/**
	 * @see #send(Object, Agent) send
	 */
	public void send(Object message, MessageDeliveryType messageDeliveryType) {
		ext(EXT_AGENT_INTERACTIVE).send(message, messageDeliveryType);
	}

	public void deliver(Object message, Agent receiver) {
		ext(EXT_AGENT_INTERACTIVE).deliver(message, receiver);
	}
	
	/**
	 * @see #deliver(Object, Agent) deliver
	 */
	public void deliverToAllConnected(Object message) {
		deliver(message, Agent.ALL_CONNECTED);
	}
	
	/**
	 * @see #deliver(Object, Agent) deliver
	 */
	public void deliverToRandomConnected(Object message) {
		deliver(message, Agent.RANDOM_CONNECTED);
	}
	/**
	 * @see #deliver(Object, Agent) deliver
	 */
	public void deliverToAllNeighbors(Object message) {
		deliver(message, ALL_NEIGHBORS);
	}
	/**
	 * @see #deliver(Object, Agent) deliver
	 */
	public void deliverToRandomNeighbor(Object message) {
		deliver(message, RANDOM_NEIGHBOR);
	}
	/**
	 * @see #deliver(Object, Agent) deliver
	 */
	public void deliver(Object message, MessageDeliveryType messageDeliveryType) {
		ext(EXT_AGENT_INTERACTIVE).deliver(message, messageDeliveryType);
	}
	
	public void receive(Object message) {
		ext(EXT_AGENT_INTERACTIVE).receive(message);
	}
	
	final void receiveMessage(Object message, Agent sender) {
		// A message is logged only when there is no sender or the sender allows message logging;
		// logIfNeeded then checks the receiver's own filter.
		if(sender == null || sender.isLoggingToDB(LoggingType.LOGGING_AGENT_MESSAGES)) {
			UtilitiesDatabase.logIfNeeded(
				this, LoggingType.LOGGING_AGENT_MESSAGES, () -> LogEntryFactory.messageReceived(this, sender, message));
		}
		// onReceive runs before onChange, so the change hook sees the message already handled.
		onReceive(message, sender);
		onChange();
	}
	
	public String agentInfo() {
		ExtAgentInteractive extension = tryExt(EXT_AGENT_INTERACTIVE);
		return extension != null ? extension.agentInfo() : UiMessages.noAgentInfo;
	}

// ****************************** AgentSpace API ******************************
	
	final double getAnimationX() {
		// Without animation parameters all coordinates read as 0, and getAnimationPosition resets
		// the buffer.
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		return ext != null ? ext.getAnimationX() : 0;
	}
	
	final double getAnimationY() {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		return ext != null ? ext.getAnimationY() : 0;
	}
	
	final double getAnimationZ() {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		return ext != null ? ext.getAnimationZ() : 0;
	}
	
	final Position getAnimationPosition(Position buf) {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		return ext != null ? ext.getAnimationPosition(buf) : EngineUtils.resetPosition(buf);
	}

	/**
	 * Sets the space of this agent.
	 */
	public void setSpace(Agent newSpace) {
		// An unchanged space returns early, before any extension is created.
		if(newSpace == getSpace())
			return;
		
		// The interactive extension is made to match the new space before the space is recorded in
		// the animation parameters.
		prepareInteractive(tryExt(ExtAgentInteractive.class), newSpace);
		ExtAnimationParams ext = ext(ExtAnimationParams.class);
		ext.setSpace(newSpace);
	}

	/**
	 * @return the space this agent belongs to, or null.
	 */
	public Agent getSpace() {
		ExtAnimationParams extAnimation = tryExt(ExtAnimationParams.class);
		return extAnimation != null ? extAnimation.getSpace() : null;
	}

	@MireMexInternalCodegenAPI
	public double getPresentationScaleOnOwnerSpace() {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		// Scale defaults to 1.0 when there are no animation parameters.
		return ext != null ? ext.getPresentationScaleOnOwnerSpace() : 1.0;
	}

	public void setSpeed(double icPerSec) {
		// Speed, arrival and movement calls use ext, so the first call creates the spatial metrics
		// extension if missing.
		ext(spatialMetricsClass).setSpeed(icPerSec);
	}

	public void setSpeed(double i, SpeedUnits units) {
		ext(spatialMetricsClass).setSpeed(i, units);
	}

	public double getSpeed(SpeedUnits units) {
		return ext(spatialMetricsClass).getSpeed(units);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double getSpeed() {
		return ext(spatialMetricsClass).getSpeed();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public final double timeToArrival() {
		return ext(spatialMetricsClass).timeToArrival();
	}

	/**
	 * @param returnUnits time units to convert into
	 */
	public final double timeToArrival(TimeUnits returnUnits) {
		return ext(spatialMetricsClass).timeToArrival(returnUnits);
	}

	public INetwork getNetwork() {
		ExtAgentWithSpatialMetrics ext = tryExt(EXT_AGENT_NETWORK);
		// Lookup only; an agent without that network extension reports null.
		return ext != null ? ext.getNetwork() : null;
	}

	public void setNetwork(INetwork network) {
		// networkMetrics adapts the extension to the network's space first; the network is set
		// only if a metrics extension is then found.
		ExtAgentWithSpatialMetrics ext = networkMetrics(network);
		if(ext != null)
			ext.setNetwork(network);
	} 

	public INode getNetworkNode() {
		ExtAgentWithSpatialMetrics ext = tryExt(EXT_AGENT_NETWORK);
		return ext != null ? ext.getNetworkNode() : null;
	}

	@Deprecated
	@MireMexInternalAPI
	public void setNetworkNode(INode node, Point position) {
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		if(ext != null) 
			ext.setNetworkNode(node, position);
	}
	
	@MireMexLegacyAPI
	public void setNetworkNode(INode node) {
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		if(ext != null)
			ext.setNetworkNode(node);
	}
	
	@MireMexLegacyAPI
	public void setNetworkNode(Attractor node) {
		ext(EXT_AGENT_CONTINUOUS).setNetworkNode(node);
	}

	public double getZ() {
		// Agents without a stored position report 0; otherwise the position is synced to the
		// current time before it is read.
		if(spacePosition == null)
			return 0;
		syncPosition();
		return spacePosition.z;
	}
	
	public double getTargetZ() {
		return ext(EXT_AGENT_CONTINUOUS).getTargetZ();
	}
	
	public void setVerticalRotation(double verticalRotation) {
		// The range test also rejects NaN, which fails both comparisons, so only finite angles are
		// stored.
		if(!(java.lang.Double.NEGATIVE_INFINITY < verticalRotation && verticalRotation < java.lang.Double.POSITIVE_INFINITY))
			return;
		// A null target type stores a position without forcing a space-type extension.
		initSpacePosition((SpaceType)null);
		spacePosition.verticalRotation = verticalRotation;
	}
	
	public double getVerticalRotation() {
		if(spacePosition == null)
			return 0;
		syncPosition();
		return spacePosition.verticalRotation;
	}
	
	public void setAutomaticVerticalRotation(boolean enable) {
		ext(EXT_AGENT_CONTINUOUS).setAutomaticVerticalRotation(enable);
	}
	
	public boolean isAutomaticVerticalRotation() {
		return ext(EXT_AGENT_CONTINUOUS).isAutomaticVerticalRotation();
	}

// ************************************* Space Position API *************************************
	
	/**
	 * Lets the spatial extension update the cached position once per model time.
	 */
	private void syncPosition() {
		// The spatial extension recalculates the position at most once per distinct model time;
		// reading getX and then getY at time 5.0 runs one update. spacePosition must be non-null,
		// which every caller checks.
		double now = time();
		if(now != spacePosition.timestamp) {
			spacePosition.timestamp = now;
			ExtAgentWithSpatialMetrics ext = tryExt(ExtAgentWithSpatialMetrics.class);
			if(ext != null)
				ext.updatePosition();
		}
	}
	
	/**
	 * @return X position, 0 if the position is not set
	 */
	public double getX() {
		if(spacePosition == null)
			return 0;
		syncPosition();
		return spacePosition.x;
	}

	/**
	 * @return Y position, 0 if the position is not set
	 */
	public double getY() {
		if(spacePosition == null)
			return 0;
		syncPosition();
		return spacePosition.y;
	}

	/**
	 * Returns a newly created point containing the position of the agent.
	 * @see #getXYZ(Point)
	 */
	public Point getXYZ() {
		// Passing null lets resetPoint or getXYZ supply the new point.
		return getXYZ(null);
	}

	public Point getXYZ(Point buf) {
		if(spacePosition == null)
			return EngineUtils.resetPoint(buf);
		syncPosition();
		return spacePosition.getXYZ(buf);
	}
	
	public Position getPosition() {
		return getPosition(null);
	}
	
	public Position getPosition(Position buf) {
		if(spacePosition == null)
			return EngineUtils.resetPosition(buf);
		syncPosition();
		return spacePosition.getPosition(buf);
	}

	/**
	 * Tells whether any position was ever stored, without syncing.
	 */
	@MireMexInternalAPI
	@Deprecated
	public boolean isSpacePositionSet_xjal() {
		return spacePosition != null;
	}

	/**
	 * All work happens only on the first call; later calls leave extensions and space alone, even
	 * when given another target type.
	 */
	private void initSpacePosition(SpaceType targetEnvironmentType) {
		if(this.spacePosition == null) {
			spacePosition = new AgentSpacePosition();
			
			// Discrete agents get a position object but no extra extension and no default space.
			if(tryExt(EXT_AGENT_DISCRETE) != null)
				return;
			// A target type adds its agent extension only when no spatial metrics extension exists
			// yet.
			if(targetEnvironmentType != null && tryExt(spatialMetricsClass) == null)
				ext(targetEnvironmentType.getAgentExtClass());
			// An agent without a space is placed in its owner's space, which goes through setSpace
			// and prepareInteractive.
			if(getSpace() == null)
				setSpace(getOwner());
		}
	}
	
	public double getTargetX() {
		// Looks the extension up without creating it.
		return tryExt(spatialMetricsClass).getTargetX();
	}

	public double getTargetY() {
		return tryExt(spatialMetricsClass).getTargetY();
	}

	public void setXY(double x, double y) {
		initSpacePosition((SpaceType)null);

		this.spacePosition.x = x;
		this.spacePosition.y = y;
	}

	public void setLatLon(double latitude, double longitude) {
		initSpacePosition(SpaceType.SPACE_GIS);

		// Latitude goes into x and longitude into y, which is why getLatitude and getLongitude
		// read getX and getY; setLatLon(52.5, 13.4) stores x = 52.5, y = 13.4.
		this.spacePosition.x = latitude;
		this.spacePosition.y = longitude;
	}

	public double distanceTo(Agent agent) {
		return ext(spatialMetricsClass).distanceTo(agent);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude"})
	public double distanceTo(double targetLat, double targetLon) {
		return ext(spatialMetricsClass).distanceTo(targetLat, targetLon);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude", "units"})
	public double distanceTo(double targetLat, double targetLon, LengthUnits returnUnits) {
		return ext(spatialMetricsClass).distanceTo(targetLat, targetLon, returnUnits);
	}

	/**
	 * @param returnUnits units to convert into
	 * @return the distance from this agent to {@code anotherAgent}, expressed in {@code returnUnits}.
	 */
	public double distanceTo(Agent anotherAgent, LengthUnits returnUnits) {
		return ext(spatialMetricsClass).distanceTo(anotherAgent, returnUnits);
	}

	public double distanceByRoute(final Agent anotherAgent) {
		return ext(EXT_AGENT_GIS).distanceByRoute(anotherAgent);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude"})
	public void jumpTo(double targetLat, double targetLon) {
		ext(spatialMetricsClass).jumpTo(targetLat, targetLon);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude"})
	public void moveToStraight(double targetLat, double targetLon) {
		// The latitude and longitude are packed into a Point as x and y.
		ext(spatialMetricsClass).moveToStraight(new Point(targetLat, targetLon));
	}

	public void moveToStraight(Point screenTargetPoint) {
		ext(spatialMetricsClass).moveToStraight(screenTargetPoint);
	}

	public void moveToStraight(Agent targetAgent) {
		// The target's position is read once with getXYZ(), so later moves of the target do not
		// redirect this move.
		ext(spatialMetricsClass).moveToStraight(targetAgent.getXYZ());
	}

	public void moveToStraightInTime(Point screenTargetPoint, double timeLimit) {
		ext(spatialMetricsClass).moveToStraightInTime(screenTargetPoint, timeLimit);
	}

	public void moveToStraightInTime(Point screenTargetPoint, double timeLimit, TimeUnits timeUnits) {
		ext(spatialMetricsClass).moveToStraightInTime(screenTargetPoint, timeLimit, timeUnits);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude"})
	public void moveTo(double targetLat, double targetLon) {
		ext(spatialMetricsClass).moveTo(targetLat, targetLon);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude", "tripTime"})
	public void moveToInTime(double targetLat, double targetLon, double timeLimit) {
		ext(spatialMetricsClass).moveToInTime(targetLat, targetLon, timeLimit);
	}

	@MireMexCustomAliasProposal(params = {"latitude", "longitude", "tripTime", "units"})
	public void moveToInTime(double targetLat, double targetLon, double targetTime, TimeUnits targetTimeUnit) {
		ext(spatialMetricsClass).moveToInTime(targetLat, targetLon, targetTime, targetTimeUnit);
	}

	public boolean isMoving() {
		ExtAgentWithSpatialMetrics ext = tryExt(spatialMetricsClass);
		return ext != null ? ext.isMoving() : false;
	}

	public void stop() {
		ext(spatialMetricsClass).stop();
	}

	/**
	 * @deprecated use {@link #setSpeed(double)}
	 */
	@Deprecated
	@MireMexLegacyAPI
	public void setVelocity(double speed) {
		ext(spatialMetricsClass).setVelocity(speed);
	}

	/**
	 * @deprecated use {@link #getSpeed()}
	 */
	@Deprecated
	@MireMexLegacyAPI
	public double getVelocity() {
		return ext(spatialMetricsClass).getVelocity();
	}

	public void jumpTo(INode node) {
		jumpTo(node, null);
	}

	/**
	 * Jumps to the given position in a given node.
	 */
	public void jumpTo(INode node, Point portCoords) {
		// nodeMetrics adapts the agent to the node's space before the jump.
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		ext.jumpTo(node, portCoords);
	}

	public void jumpTo(double targetX, double targetY, double targetZ) {
		ext(EXT_AGENT_CONTINUOUS).jumpTo(targetX, targetY, targetZ);
	}

	public void jumpTo(String targetInstancePrefix) {
		ext(EXT_AGENT_GIS).jumpTo(targetInstancePrefix);
	}

	public void moveTo(Point position) {
		ext(spatialMetricsClass).moveTo(position);
	}

	public void moveTo(Agent targetAgent) {
		ext(spatialMetricsClass).moveTo(targetAgent.getXYZ());
	}

	public void moveToInTime(Agent targetAgent, double targetTime) {
		ext(spatialMetricsClass).moveToInTime(targetAgent.getXYZ(), targetTime);
	}

	public void moveToInTime(Agent targetAgent, double targetTime, TimeUnits targetTimeUnits) {
		ext(spatialMetricsClass).moveToInTime(targetAgent.getXYZ(), targetTime, targetTimeUnits);
	}

	public void moveTo(String targetInstancePrefix) {
		ext(EXT_AGENT_GIS).moveTo(targetInstancePrefix);
	}

	public void moveToInTime(Point screenTargetPoint, double timeLimit) {
		ext(spatialMetricsClass).moveToInTime(screenTargetPoint, timeLimit);
	}

	public void moveToInTime(Point screenTargetPoint, double timeLimit, TimeUnits targetTimeUnits) {
		ext(spatialMetricsClass).moveToInTime(screenTargetPoint, timeLimit, targetTimeUnits);
	}

	public void moveTo(INode node) {
		moveTo(node, null);
	}

	public void moveToInTime(INode targetNode, double targetTime) {
		moveToInTime(targetNode, null, targetTime);
	}

	public void moveToInTime(INode targetNode, double targetTime, TimeUnits targetTimeUnits) {
		moveToInTime(targetNode, null, targetTime, targetTimeUnits);
	}

	/**
	 * Moves to the given position in a given node.
	 */
	public void moveTo(INode node, Point portCoords) {
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		ext.moveTo(node, portCoords);
	}

	public void moveToInTime(INode node, Point portCoords, double targetTime) {
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		ext.moveToInTime(node, portCoords, targetTime);
	}

	public void moveToInTime(INode node, Point portCoords, double time, TimeUnits targetTimeUnits) {
		ExtAgentWithSpatialMetrics ext = nodeMetrics(node);
		ext.moveToInTime(node, portCoords, time, targetTimeUnits);
	}

	public void moveTo(Attractor attractor) {
		ext(EXT_AGENT_CONTINUOUS).moveTo(attractor);
	}

	public void moveToInTime(Attractor attractor, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(attractor, targetTime);
	}

	public void moveToInTime(Attractor attractor, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(attractor, targetTime, targetTimeUnits);
	}

	public void moveToStraight(double targetX, double targetY, double targetZ) {
		ext(EXT_AGENT_CONTINUOUS).moveToStraight(targetX, targetY, targetZ);
	}

	public void moveToStraightInTime(double targetX, double targetY, double targetZ, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToStraightInTime(targetX, targetY, targetZ, targetTime);
	}

	public void moveToStraightInTime(double targetX, double targetY, double targetZ, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToStraightInTime(targetX, targetY, targetZ, targetTime, targetTimeUnits);
	}

	public void moveTo(double targetX, double targetY, double targetZ) {
		ext(EXT_AGENT_CONTINUOUS).moveTo(targetX, targetY, targetZ);
	}

	public void moveToInTime(double targetX, double targetY, double targetZ, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, targetZ, targetTime);
	}

	public void moveToInTime(double targetX, double targetY, double targetZ, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, targetZ, targetTime, targetTimeUnits);
	}

	@MireMexLegacyAPI
	public void moveTo(double targetX, double targetY, Path2D path) {
		ext(EXT_AGENT_CONTINUOUS).moveTo(targetX, targetY, path);
	}

	@MireMexLegacyAPI
	public void moveToInTime(double targetX, double targetY, Path2D path, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, path, targetTime);
	}

	@MireMexLegacyAPI
	public void moveToInTime(double targetX, double targetY, Path2D path, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, path, targetTime, targetTimeUnits);
	}

	@MireMexLegacyAPI
	public void moveTo(Point position, Path3D path) {
		ext(EXT_AGENT_CONTINUOUS).moveTo(position, path);
	}

	@MireMexLegacyAPI
	public void moveToInTime(Point position, Path3D path, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(position, path, targetTime);
	}

	@MireMexLegacyAPI
	public void moveToInTime(Point position, Path3D path, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(position, path, targetTime, targetTimeUnits);
	}

	@MireMexLegacyAPI
	public void moveTo(double targetX, double targetY, double targetZ, Path3D path) {
		ext(EXT_AGENT_CONTINUOUS).moveTo(targetX, targetY, targetZ, path);
	}

	@MireMexLegacyAPI
	public void moveToInTime(double targetX, double targetY, double targetZ, Path3D path, double targetTime) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, targetZ, path, targetTime);
	}

	@MireMexLegacyAPI
	public void moveToInTime(double targetX, double targetY, double targetZ, Path3D path, double targetTime, TimeUnits targetTimeUnits) {
		ext(EXT_AGENT_CONTINUOUS).moveToInTime(targetX, targetY, targetZ, path, targetTime, targetTimeUnits);
	}

	public IRouteProvider getRouteProvider() {
		return ext(spatialMetricsClass).getRouteProvider();
	}

	public void setRouteProvider(IRouteProvider routeProvider) {
		ext(spatialMetricsClass).setRouteProvider(routeProvider);
	}

	public double distanceTo(double targetX, double targetY, double targetZ) {
		return ext(EXT_AGENT_CONTINUOUS).distanceTo(targetX, targetY, targetZ);
	}

	public double distanceTo(double targetX, double targetY, double targetZ, LengthUnits returnUnits) {
		return ext(EXT_AGENT_CONTINUOUS).distanceTo(targetX, targetY, targetZ, returnUnits);
	}

	public double distanceTo(Point point) {
		return ext(spatialMetricsClass).distanceTo(point);
	}

	public double distanceTo(Point point, LengthUnits returnUnits) {
		return ext(spatialMetricsClass).distanceTo(point, returnUnits);
	}

	/**
	 * Prepares the spatial extension compatible with the node's space.
	 */
	private ExtAgentWithSpatialMetrics nodeMetrics(INode node) {
		// A null node falls back to the generic spatial metrics extension; otherwise the agent is
		// adapted to the node's space, by prepareInteractive when it is interactive or by the
		// node's compatible extension class when it is not.
		if(node == null)
			return ext(ExtAgentWithSpatialMetrics.class);
		ExtAgentInteractive interactive = tryExt(ExtAgentInteractive.class);
		if(interactive != null)
			prepareInteractive(interactive, node.getSpace());
		else
			ext(node.getCompatibleAgentExtensionClass());
		// The result is looked up again because prepareInteractive may have replaced the
		// extension.
		return tryExt(ExtAgentWithSpatialMetrics.class);
	}

	/**
	 * Prepares the spatial extension compatible with the network's space.
	 */
	private ExtAgentWithSpatialMetrics networkMetrics(INetwork<?, ?> network) {
		// Same steps as nodeMetrics, using the network's space and compatible extension class.
		if(network == null)
			return ext(ExtAgentWithSpatialMetrics.class);
		ExtAgentInteractive interactive = tryExt(ExtAgentInteractive.class);
		if(interactive != null)
			prepareInteractive(interactive, network.getSpace());
		else
			ext(network.getCompatibleAgentExtensionClass());
		return tryExt(ExtAgentWithSpatialMetrics.class);
	}

	public void setLocation(Attractor attractor) {
		// Placing an agent at an attractor goes through the continuous setNetworkNode overload.
		setNetworkNode(attractor);
	}

	public void setXYZ(Point position) {
		setXYZ(position.x, position.y, position.z);
	}

	/**
	 * Sets the agent's position.
	 * Rotation values that are not finite are ignored.
	 */
	public void setPosition(Position position) {
		initSpacePosition((SpaceType)null);
		// Coordinates are always copied, but each rotation is kept unless the new value is finite.
		spacePosition.x = position.x;
		spacePosition.y = position.y;
		spacePosition.z = position.z;

		if(isFinite(position.rotation)) 
			spacePosition.rotation = position.rotation;
		if(isFinite(position.verticalRotation)) 
			spacePosition.verticalRotation = position.verticalRotation;
	}

	public void setLocation(Point point) {
		initSpacePosition((SpaceType)null);
		// Sets coordinates only; rotations are left unchanged.
		spacePosition.x = point.x;
		spacePosition.y = point.y;
		spacePosition.z = point.z;
	}

	public void setLocation(INode node) {
		setNetworkNode(node);
	}

	public void jumpTo(Point position) {
		ext(spatialMetricsClass).jumpTo(position);
	}

	public void setXYZ(double x, double y, double z) {
		// On first use this creates the continuous agent extension when no spatial metrics
		// extension exists, unlike setXY, which passes no type.
		initSpacePosition(SpaceType.SPACE_CONTINUOUS);
		this.spacePosition.x = x;
		this.spacePosition.y = y;
		this.spacePosition.z = z;
	}

	/**
	 * Places this agent into the space and position of the given agent.
	 */
	public void setLocation(Agent nullSafeContainer) {
		// The space is copied before the position, so the coordinates are interpreted in the
		// container's space.
		setSpace(nullSafeContainer.getSpace());
		setPosition(nullSafeContainer.getPosition());
	}

	public void moveToNearestAgent(Iterable<? extends Agent> targetAgents) {
		ext(spatialMetricsClass).moveToNearestAgent(targetAgents);
	}

	public void moveToNearestAgent(Iterable<? extends Agent> targetAgents, double timeLimit) {
		ext(spatialMetricsClass).moveToNearestAgent(targetAgents, timeLimit);
	}

	public final <T extends Agent> T getNearestAgent(Iterable<T> agents) {
		return (T) ext(spatialMetricsClass).getNearestAgent(agents);
	}

	public final <T extends Agent> T getNearestAgentByRoute(Iterable<T> agents) {
		return ext(EXT_AGENT_GIS).getNearestAgentByRoute(agents);
	}

	public final <T extends Agent> java.util.List<T> agentsInRange(Iterable<T> agents, final double range, LengthUnits rangeUnits) {
		return ext(spatialMetricsClass).agentsInRange(agents, range, rangeUnits);
	}

	public final <T extends Agent> java.util.List<T> agentsInRange(Iterable<T> agents, double range) {
		return ext(spatialMetricsClass).agentsInRange(agents, range);
	}

	/**
	 * Returns the agents of this agent's population within the given range.
	 */
	@SuppressWarnings("rawtypes")
	public List agentsInRange(double range) {
		// Uses the agent's own population as the candidate set; an agent outside any population
		// gets an error instead.
		final AgentList collection = getPopulation();
		if(collection == null) {
			throw error(UiMessages.noPopulation);
		}
		return this.agentsInRange(collection, range);
	}

	/**
	 * Returns the agents of this agent's population within the given range.
	 */
	@SuppressWarnings("rawtypes")
	public List agentsInRange(double range, LengthUnits rangeUnits) {
		final AgentList collection = getPopulation();
		if(collection == null) {
			throw error(UiMessages.noPopulation);
		}
		return this.agentsInRange(collection, range, rangeUnits);
	}

// ********** GIS shortcuts **********

	public double getLatitude() {
		// Latitude is stored in x, as setLatLon does.
		return getX();
	}

	public double getLongitude() {
		return getY();
	}

	public double getTargetLon() {
		// GIS targets use ext, so calling them creates the GIS agent extension if missing.
		return ext(EXT_AGENT_GIS).getTargetLon();
	}

	/**
	 * @deprecated use {@link #getLatitude()}
	 */
	@Deprecated
	public double getLat() {
		return getX();
	}

	/**
	 * @deprecated use {@link #getLongitude()}
	 */
	@Deprecated
	public double getLon() {
		return getY();
	}

	public double getTargetLat() {
		return ext(EXT_AGENT_GIS).getTargetLat();
	}

	public double getGISHeading() {
		return ext(EXT_AGENT_GIS).getGISHeading();
	}

	/**
	 * Sets the rotation; values that are not finite are ignored.
	 */
	public void setRotation(double rotation) {
		// NaN and infinite rotations are ignored silently, as in setVerticalRotation.
		if(!(java.lang.Double.NEGATIVE_INFINITY < rotation && rotation < java.lang.Double.POSITIVE_INFINITY))
			return;
		initSpacePosition((SpaceType)null);
		this.spacePosition.rotation = rotation;
	}

	public double getRotation() {
		// 0 when no position was stored; otherwise synced to the current time first.
		if(spacePosition == null)
			return 0;
		syncPosition();
		return this.spacePosition.rotation;
	}

	public void setAutomaticHorizontalRotation(boolean rotationOn) {
		ext(spatialMetricsClass).setAutomaticHorizontalRotation(rotationOn);
	}

	public boolean isAutomaticHorizontalRotation() {
		return ext(spatialMetricsClass).isAutomaticHorizontalRotation();
	}

	public int getR() {
		// Discrete cell methods use ext, so calling them creates the discrete agent extension if
		// missing.
		return ext(EXT_AGENT_DISCRETE).getR();
	}

	public int getC() {
		return ext(EXT_AGENT_DISCRETE).getC();
	}

	public void setCell(int rowIndex, int columnIndex) {
		ext(EXT_AGENT_DISCRETE).setCell(rowIndex, columnIndex);
	}

	public void jumpToCell(int rowIndex, int columnIndex) {
		ext(EXT_AGENT_DISCRETE).jumpToCell(rowIndex, columnIndex);
	}

	public boolean jumpToRandomEmptyCell() {
		return ext(EXT_AGENT_DISCRETE).jumpToRandomEmptyCell();
	}
	
	public void moveToNextCell(final CellDirection direction) {
		ext(EXT_AGENT_DISCRETE).moveToNextCell(direction);
	}
	
	public boolean isNextCellInsideSpace(final CellDirection direction) {
		return ext(EXT_AGENT_DISCRETE).isNextCellInsideSpace(direction);
	}
	
	public void swapWithCell(int rowIndex, int columnIndex) {
		ext(EXT_AGENT_DISCRETE).swapWithCell(rowIndex, columnIndex);
	}
	
	public void swapWithNextCell(final CellDirection direction) {
		ext(EXT_AGENT_DISCRETE).swapWithNextCell(direction);
	}
	
	public void swapWithAgent(Agent agent) {
		ext(EXT_AGENT_DISCRETE).swapWithAgent(agent);
	}
	
	public Agent getAgentNextToMe(final CellDirection direction) {
		return ext(EXT_AGENT_DISCRETE).getAgentNextToMe(direction);
	}
	
	public Agent[] getNeighbors() {
		return ext(EXT_AGENT_DISCRETE).getNeighbors();
	}

// ****************************** Flowchart callbacks ******************************

	@MireMexInternalCodegenAPI
	public void onEnterFlowchartBlock(Agent block, Agent agent) {
	}
	
	@MireMexInternalCodegenAPI
	public void onExitFlowchartBlock(Agent entry) {
	}

	@MireMexInternalCodegenAPI
	public void onSeizeResource(Agent entry) {
	}
	
	@MireMexInternalCodegenAPI
	public void onReleaseResource(Agent entry) {
	}
	
// ****************************** Flowchart API ******************************

	public void highlight(boolean on) {
		// Highlighting creates the entity extension if missing.
		ext(EXT_ENTITY).highlight(on);
	}

	/**
	 * @return the time the agent entered the flowchart, or NaN.
	 * @see #getBlockEnterTime()
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getFlowchartEntryTime() {
		ExtEntity ext = tryExt(EXT_ENTITY);
		// NaN marks an agent that has no entity extension.
		return ext != null ? ext.getFlowchartEntryTime() : Double.NaN;
	}

	public void addAgentToContents(Agent anchor) {
		// Uses ext, so the entity extension is created if missing.
		ext(EXT_ENTITY).addAgentToContents(anchor);
	}

	/**
	 * @deprecated use {@link #addAgentToContents(Agent)}
	 */
	@Deprecated
	public void addEntityToContents(Agent anchor) {
		addAgentToContents(anchor);
	}

	/**
	 * @see #addAgentToContents(Agent)
	 * @return whether the agent was removed from the contents
	 */
	public boolean removeAgentFromContents(Agent anchor) {
		ExtEntity ext = tryExt(EXT_ENTITY);
		// An agent without the entity extension has no contents, so removal reports false.
		return ext != null ? ext.removeAgentFromContents(anchor) : false;
	}

	/**
	 * @deprecated use {@link #removeAgentFromContents(Agent)}
	 */
	@Deprecated
	public boolean removeEntityFromContents(Agent anchor) {
		return removeAgentFromContents(anchor);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double getLength() {
		// Looks the entity extension up without creating it.
		return tryExt(EXT_ENTITY).getLength();
	}

	public double getLength(LengthUnits returnUnits) {
		return tryExt(EXT_ENTITY).getLength(returnUnits);
	}

	public void setLength(double value) {
		// Setting a length creates the entity extension when missing.
		ext(EXT_ENTITY).setLength(value);
	}

	public void setLength(double entityLength, LengthUnits unit) {
		ext(EXT_ENTITY).setLength(entityLength, unit);
	}

	public <T extends Agent> java.util.List<T> contents() {
		ExtEntity ext = tryExt(EXT_ENTITY);
		// The double cast through a raw List changes the element type without checking it; agents
		// without the extension get an empty list.
		return ext != null ? (java.util.List<T>)(java.util.List)ext.contents() : Collections.emptyList();
	}

	public <T extends Agent> java.util.List<T> resourceUnits() {
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (java.util.List<T>)(java.util.List)ext.resourceUnits() : Collections.emptyList();
	}

	public <T extends Agent> java.util.List<T> resourceUnitsOfSeize(Agent from) {
		ExtEntity ext = tryExt(EXT_ENTITY);
		// Each resource query returns an empty list when there is no entity extension.
		return ext != null ? (java.util.List<T>)(java.util.List)ext.resourceUnitsOfSeize(from) : Collections.emptyList();
	}

	public <T extends Agent> java.util.List<T> resourceUnitsOfPool(Agent from) {
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (java.util.List<T>)(java.util.List)ext.resourceUnitsOfPool(from) : Collections.emptyList();
	}

	public Agent resourceUnitOfPool(Agent pool) {
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.resourceUnitOfPool(pool) : null;
	}

	/**
	 * @return the block where the agent currently resides, or {@code null} if none.
	 */
	public FlowchartBlock currentBlock() {
		ExtEntity ext = tryExt(EXT_ENTITY);
		// Null both when the agent has no entity extension and when it is in no block.
		return ext != null ? ext.currentBlock() : null;
	}

	/**
	 * @return the time the agent entered the {@linkplain #currentBlock() current block}, or NaN.
	 * @see #getFlowchartEntryTime()
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getBlockEnterTime() {
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.getBlockEnterTime() : Double.NaN;
	}

// ********** animation indication properties **********
	
	public void setColor(final Color color) {
		// Color calls use ext, so even getColor creates the entity extension.
		ext(EXT_ENTITY).setColor(color);
	}

	public Color getColor() {
		return ext(EXT_ENTITY).getColor();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int index) {
		// Index 0 is served from a default animation provider when one is attached; any other
		// index, or no provider, goes to the superclass.
		if(index == 0) {
			ExtDefaultAnimationProvider animationProvider = tryExt(ExtDefaultAnimationProvider.class);
			if(animationProvider != null)
				return animationProvider.getDefaultAnimation();
		}
		return super.getPersistentShape(index);
	}
	
	@MireMexInternalAPI
	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() { return null; }

}
