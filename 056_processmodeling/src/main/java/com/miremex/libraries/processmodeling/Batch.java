/*
 * Collects entities into fixed-size groups and sends one batch agent out for each group. Entities
 * enter through port in, pass an embedded hold and wait in an embedded queue whose capacity is
 * batchSize. When the queue fills, blockIfFull blocks the hold and has the embedded source inject
 * one batch agent. The source's onEnter override then drains the queue into that agent, or
 * destroys the entities when permanent is set. finishExit runs onExit and unblocks the hold so the
 * next group can start. Setters push parameter values into the embedded blocks, doCreate wires the
 * ports, and the rest draws the icon and the inspection view.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Block that collects incoming entities until {@link #batchSize} of them are gathered
 * and then emits one batch agent for them.
 */
public class Batch<T extends Agent, TBatch extends Agent> extends DEBlock implements EntityContainer<T>, EntityLocationUpdater {

	/**
	 * The number of entities collected into one batch.
	 */
	public int batchSize;

	/**
	 * Default for batchSize, assigned by setParametersToDefaultValues without going through
	 * set_batchSize.
	 */
	@MireMexInternalCodegenAPI
	public int _batchSize_DefaultValue_xjal() {
		return 10;
	}
	/**
	 * Returns early when the value is unchanged, so neither applyBatchSize nor onChange runs. The
	 * previous value is handed to applyBatchSize so it can tell whether the queue was already full
	 * under the old size.
	 */
	public void set_batchSize(int newValue) {
		if(newValue == this.batchSize)
			return;
		int oldValue = this.batchSize;
		this.batchSize = newValue;
		applyBatchSize(oldValue);
		onChange();
	}
	/**
	 * Passes the current size as the old value. For example, with batchSize 5 and 3 waiting
	 * entities, 3 < 5 calls blockIfFull, but 3 >= 5 fails there, so a refresh only re-checks the
	 * sign and resets the queue capacity.
	 */
	private void refreshBatchSize() {
		applyBatchSize(batchSize);
	}
	@MireMexInternalCodegenAPI
	private void applyBatchSize(int oldValue) {
		if(this.batchSize <= 0){
			error(Messages.get(Messages.BATCH_SIZE_NOT_POSITIVE));
		}
		if(contents.size() < oldValue){
			blockIfFull();
		}
		int newValue = this.batchSize;
		contents.set_capacity(newValue);
	}

	/**
	 * If true, the collected entities are destroyed when the batch is formed;
	 * otherwise they are placed into the contents of the batch agent.
	 */
	public boolean permanent;

	@MireMexInternalCodegenAPI
	public boolean _permanent_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Nothing is forwarded to the embedded blocks, because permanent is read only in exitContents.
	 * A change therefore applies to the next batch that is drained.
	 */
	public void set_permanent(boolean newValue) {
		if(newValue == this.permanent)
			return;
		this.permanent = newValue;
		onChange();
	}
	/**
	 * Empty because permanent has no embedded block to update.
	 */
	private void refreshPermanentNoop() {
	}
	@MireMexInternalCodegenAPI
	private static void staticPermanentNoop() {
	}

	/**
	 * Creates the agent that represents a batch.
	 */
	public Agent newBatch() {
		return new Agent();
	}

	/**
	 * The location of the entities waiting in the block.
	 */
	public AnimationStaticLocationProvider entityLocation;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}
	/**
	 * The check compares references, so a different provider object with the same content still
	 * triggers an update.
	 */
	public void set_entityLocation(AnimationStaticLocationProvider newValue) {
		if(newValue == this.entityLocation)
			return;
		this.entityLocation = newValue;
		applyEntityLocation();
		onChange();
	}
	private void refreshEntityLocation() {
		applyEntityLocation();
	}
	@MireMexInternalCodegenAPI
	private void applyEntityLocation() {
		AnimationStaticLocationProvider newValue = this.entityLocation;
		contents.set_entityLocation(newValue);
	}

	/**
	 * How the initial location of a created batch agent is chosen.
	 */
	public InitialLocationType locationType;
	/**
	 * Static, so it is shared by every instance and filled on the first call to getParameterNames.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;
	private double reservedValue;
	/**
	 * The constants repeat the InitialLocationType values so model code can name them through the
	 * block.
	 */
	public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
	public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
	public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
	public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
	public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
	public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;

	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal() {
		return LOCATION_NOT_SPECIFIED;
	}
	/**
	 * The location type is used by the source that creates batch agents, so the value is forwarded
	 * to output.
	 */
	public void set_locationType(InitialLocationType newValue) {
		if(newValue == this.locationType)
			return;
		this.locationType = newValue;
		applyLocationType();
		onChange();
	}
	private void refreshLocationType() {
		applyLocationType();
	}
	@MireMexInternalCodegenAPI
	private void applyLocationType() {
		InitialLocationType newValue = this.locationType;
		output.set_locationType(newValue);
	}
	/**
	 * X coordinate of a created batch agent.
	 * @param agent the batch agent
	 */
	public double locationX(TBatch agent) {
		return 0.0;
	}
	/**
	 * Y coordinate of a created batch agent.
	 * @param agent the batch agent
	 */
	public double locationY(TBatch agent) {
		return 0.0;
	}
	/**
	 * Z coordinate of a created batch agent.
	 * @param agent the batch agent
	 */
	public double locationZ(TBatch agent) {
		return 0.0;
	}
	/**
	 * Latitude of a created agent.
	 * @param agent the agent
	 */
	public double locationLatitude(TBatch agent) {
		return 0.0;
	}
	/**
	 * Longitude of a created agent.
	 * @param agent the agent
	 */
	public double locationLongitude(TBatch agent) {
		return 0.0;
	}
	/**
	 * Name of the place where a created agent is located.
	 * @param agent the agent
	 */
	public String locationGeoPlaceName(TBatch agent) {
		return null;
	}
	/**
	 * Whether the (x,y,z) initial location is taken within a network.
	 */
	public boolean locationXYZInNetwork;
	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Forwarded to output, which places the created agents.
	 */
	public void set_locationXYZInNetwork(boolean newValue) {
		if(newValue == this.locationXYZInNetwork)
			return;
		this.locationXYZInNetwork = newValue;
		applyLocationXYZInNetwork();
		onChange();
	}
	private void refreshLocationXYZInNetwork() {
		applyLocationXYZInNetwork();
	}
	@MireMexInternalCodegenAPI
	private void applyLocationXYZInNetwork() {
		boolean newValue = this.locationXYZInNetwork;
		output.set_locationXYZInNetwork(newValue);
	}
	/**
	 * Network in which a created batch agent is placed.
	 * @param agent the batch agent
	 */
	public INetwork locationNetwork(TBatch agent) {
		return null;
	}
	/**
	 * Node at which a created batch agent is placed.
	 * @param agent the batch agent
	 */
	public INode locationNode(TBatch agent) {
		return null;
	}
	/**
	 * Attractor at which a created batch agent is placed.
	 * @param agent the batch agent
	 */
	public Attractor locationAttractor(TBatch agent) {
		return null;
	}
	/**
	 * Speed of a created batch agent, converted to the given units.
	 */
	public final double speed(TBatch agent, SpeedUnits units) {
		return MPS.convertTo(speed(agent), units);
	}
	/**
	 * Speed of a created batch agent in meters per second.
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.MPS)
	public double speed(TBatch agent) {
		// Default of 10 in meters per second, the unit given by getUnitsOf_speed.
		return 10.0;
	}
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}
	/**
	 * If true, each created batch agent is added to the population returned by {@link #population}.
	 */
	public boolean addToCustomPopulation;
	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Forwarded to output, which adds each created batch agent to the population returned by
	 * population.
	 */
	public void set_addToCustomPopulation(boolean newValue) {
		if(newValue == this.addToCustomPopulation)
			return;
		this.addToCustomPopulation = newValue;
		applyAddToCustomPopulation();
		onChange();
	}
	private void refreshAddToCustomPopulation() {
		applyAddToCustomPopulation();
	}
	@MireMexInternalCodegenAPI
	private void applyAddToCustomPopulation() {
		boolean newValue = this.addToCustomPopulation;
		output.set_addToCustomPopulation(newValue);
	}
	/**
	 * Population a created batch agent is added to.
	 * @param agent the batch agent
	 */
	public AgentList population(TBatch agent) {
		return null;
	}
	/**
	 * Whether batch agents leave the block by the "push" protocol.
	 */
	public boolean pushProtocol;
	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Forwarded to output, which sends the batch agents downstream.
	 */
	public void set_pushProtocol(boolean newValue) {
		if(newValue == this.pushProtocol)
			return;
		this.pushProtocol = newValue;
		applyPushProtocol();
		onChange();
	}
	private void refreshPushProtocol() {
		applyPushProtocol();
	}
	@MireMexInternalCodegenAPI
	private void applyPushProtocol() {
		boolean newValue = this.pushProtocol;
		output.set_pushProtocol(newValue);
	}
	/**
	 * Whether entities get their previous location back when they leave the contents queue.
	 */
	public boolean restoreEntityLocationOnExit;
	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}
	/**
	 * Forwarded to contents, the queue that the entities leave.
	 */
	public void set_restoreEntityLocationOnExit(boolean newValue) {
		if(newValue == this.restoreEntityLocationOnExit)
			return;
		this.restoreEntityLocationOnExit = newValue;
		applyRestoreEntityLocationOnExit();
		onChange();
	}
	private void refreshRestoreEntityLocationOnExit() {
		applyRestoreEntityLocationOnExit();
	}
	@MireMexInternalCodegenAPI
	private void applyRestoreEntityLocationOnExit() {
		boolean newValue = this.restoreEntityLocationOnExit;
		contents.set_restoreEntityLocationOnExit(newValue);
	}
	/**
	 * Determines whether statistics collection for this block is forced.
	 */
	public boolean forceStatisticsCollection;
	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Only stored, followed by onChange. applyQueueParameters sets the queue's own flag to the
	 * queue's default, not to this value.
	 */
	public void set_forceStatisticsCollection(boolean newValue) {
		if(newValue == this.forceStatisticsCollection)
			return;
		this.forceStatisticsCollection = newValue;
		onChange();
	}
	private void refreshForceStatisticsNoop() {
	}
	@MireMexInternalCodegenAPI
	private static void staticForceStatisticsNoop() {
	}
	/**
	 * Executed when an agent enters the block.
	 * @param agent the entering agent
	 */
	public void onEnter(T agent) {
	}
	/**
	 * Executed when an agent is added to the batch.
	 * @param agent the agent added to the batch
	 * @param batch the batch agent
	 */
	public void onAdd(T agent, TBatch batch) {
	}
	/**
	 * Executed when a batch exits the block.
	 * @param batch the exiting batch agent
	 */
	public void onExit(TBatch batch) {
	}
	/**
	 * Executed when an agent is removed from the block.
	 * @param agent the removed agent
	 */
	@Override
	public void onRemove(T agent) {
	}

	/**
	 * Sets main parameters of the block to their default values.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		batchSize = _batchSize_DefaultValue_xjal();
		permanent = _permanent_DefaultValue_xjal();
		entityLocation = _entityLocation_DefaultValue_xjal();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}
	@Override
	public boolean setParameter(String parameterName, Object value, boolean useSetter) {
		switch (parameterName) {
			case "batchSize":
				if(useSetter){
					set_batchSize(((Number)value).intValue());
				} else {
					this.batchSize = ((Number)value).intValue();
				}
				return true;
			case "locationType":
				if(useSetter){
					set_locationType(((InitialLocationType)value));
				} else {
					this.locationType = ((InitialLocationType)value);
				}
				return true;
			case "locationXYZInNetwork":
				if(useSetter){
					set_locationXYZInNetwork(((boolean)value));
				} else {
					this.locationXYZInNetwork = ((boolean)value);
				}
				return true;
			case "permanent":
				if(useSetter){
					set_permanent(((boolean)value));
				} else {
					this.permanent = ((boolean)value);
				}
				return true;
			case "entityLocation":
				if(useSetter){
					set_entityLocation(((AnimationStaticLocationProvider)value));
				} else {
					this.entityLocation = ((AnimationStaticLocationProvider)value);
				}
				return true;
			case "addToCustomPopulation":
				if(useSetter){
					set_addToCustomPopulation(((boolean)value));
				} else {
					this.addToCustomPopulation = ((boolean)value);
				}
				return true;
			case "pushProtocol":
				if(useSetter){
					set_pushProtocol(((boolean)value));
				} else {
					this.pushProtocol = ((boolean)value);
				}
				return true;
			case "restoreEntityLocationOnExit":
				if(useSetter){
					set_restoreEntityLocationOnExit(((boolean)value));
				} else {
					this.restoreEntityLocationOnExit = ((boolean)value);
				}
				return true;
			case "forceStatisticsCollection":
				if(useSetter){
					set_forceStatisticsCollection(((boolean)value));
				} else {
					this.forceStatisticsCollection = ((boolean)value);
				}
				return true;
		}
		return super.setParameter(parameterName, value, useSetter);
	}
	@Override
	@SuppressWarnings("unchecked")
	public <T>T getParameter(String parameterName) {
		switch (parameterName) {
			case "batchSize":
				return ((T)(Integer.valueOf(this.batchSize)));
			case "locationType":
				return ((T)((this.locationType)));
			case "locationXYZInNetwork":
				return ((T)(Boolean.valueOf(this.locationXYZInNetwork)));
			case "permanent":
				return ((T)(Boolean.valueOf(this.permanent)));
			case "entityLocation":
				return ((T)((this.entityLocation)));
			case "addToCustomPopulation":
				return ((T)(Boolean.valueOf(this.addToCustomPopulation)));
			case "pushProtocol":
				return ((T)(Boolean.valueOf(this.pushProtocol)));
			case "restoreEntityLocationOnExit":
				return ((T)(Boolean.valueOf(this.restoreEntityLocationOnExit)));
			case "forceStatisticsCollection":
				return ((T)(Boolean.valueOf(this.forceStatisticsCollection)));
		}
		return (T) super.getParameter(parameterName);
	}
	@Override
	public String[] getParameterNames() {
		String[] names;
		if((names = parameterNamesCache)==null){
			List<String> list;
			list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("batchSize");
			list.add("permanent");
			list.add("entityLocation");
			list.add("locationType");
			list.add("locationXYZInNetwork");
			list.add("addToCustomPopulation");
			list.add("pushProtocol");
			list.add("restoreEntityLocationOnExit");
			list.add("forceStatisticsCollection");
			names = list.toArray(new String[list.size()]);
			parameterNamesCache = names;
		}
		return names;
	}
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@MireMexInternalCodegenAPI
	private static short codeVersion = 0;
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built on first use from super's descriptors and Batch.class, then reused.
		if(elementDescriptors == null){
			elementDescriptors = createElementDescriptors(
				super.getElementDesciptors(),
				Batch.class);
		}
		return elementDescriptors;
	}
	/**
	 * Source that creates the batch agents.
	 */
	@MireMexInternalAPI
	public Source<TBatch>output;
	/**
	 * Hold that stops incoming entities while a full batch is being sent out.
	 */
	public Hold<T>hold;
	/**
	 * Queue that stores the entities collected for the current batch;
	 * its capacity is {@link #batchSize}.
	 */
	@MireMexInternalAPI
	public Queue<T>contents;
	/**
	 * Statistics of the number of entities in the block.
	 */
	public StatisticsContinuous statsSize = new StatisticsContinuous();
	@Override
	public String getNameOf(Agent agent) {
		if(agent == output)
			return "output";
		if(agent == hold)
			return "hold";
		if(agent == contents)
			return "contents";
		return super.getNameOf(agent);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}
	/**
	 * Builds the source as an anonymous subclass whose location, speed and population callbacks
	 * call this block's methods. Overriding those methods on a Batch subclass therefore changes
	 * every batch agent created.
	 */
	private Source<TBatch> createOutputSource() {
		Source<TBatch> root;
		root = new Source<TBatch>(getEngine(), this, null) {
			public Agent newEntity() {
				return createBatchAgent();
			}
			public double locationX(TBatch agent) {
				return getLocationX(agent);
			}
			public double locationY(TBatch agent) {
				return getLocationY(agent);
			}
			public double locationZ(TBatch agent) {
				return getLocationZ(agent);
			}
			public INetwork locationNetwork(TBatch agent) {
				return getLocationNetwork(agent);
			}
			public INode locationNode(TBatch agent) {
				return getLocationNode(agent);
			}
			public Attractor locationAttractor(TBatch agent) {
				return getLocationAttractor(agent);
			}
			public double locationLatitude(TBatch agent) {
				return Batch.this.locationLatitude(agent);
			}
			public double locationLongitude(TBatch agent) {
				return Batch.this.locationLongitude(agent);
			}
			public String locationGeoPlaceName(TBatch agent) {
				return Batch.this.locationGeoPlaceName(agent);
			}
			public double speed(TBatch agent) {
				return Batch.this.getSpeed(agent);
			}
			public AgentList population(TBatch agent) {
				return getPopulationOf(agent);
			}
			// exitContents runs before the source's own onEnter, so the waiting entities are
			// already inside the batch agent, or destroyed, when the source handles it.
			@MireMexInternalAPI
			public void onEnter(final TBatch agent) {
				exitContents(agent);
				super.onEnter(agent);
			}
			// The block's onExit and hold unblock run first, then the source completes the exit.
			@MireMexInternalAPI
			public void finishExit(TBatch agent) {
				Batch.this.finishExit(agent);
				super.finishExit(agent);
			}
		};
		return root;
	}
	/**
	 * Copies parameters only. doCreate calls instantiateSource after this, because create needs
	 * the parameters set.
	 */
	private void configureSource(Source<TBatch> root) {
		applySourceParameters(root);
	}
	@MireMexInternalCodegenAPI
	private void instantiateSource(Source<TBatch> root) {
		createSourceInstance(root);
	}
	/**
	 * Arrival type MANUAL makes inject the only way batches are created. The location, population
	 * and push settings come from this block. The remaining fields take the source's own defaults.
	 */
	private void applySourceParameters(Source<TBatch> root) {
		root.arrivalType = Source.MANUAL;
		root.rate = root._rate_DefaultValue_xjal();
		root.rateSchedule = root._rateSchedule_DefaultValue_xjal();
		root.modifyRate = root._modifyRate_DefaultValue_xjal();
		root.arrivalSchedule = root._arrivalSchedule_DefaultValue_xjal();
		root.setAgentParametersFromDB = root._setAgentParametersFromDB_DefaultValue_xjal();
		root.databaseTable = root._databaseTable_DefaultValue_xjal();
		root.multipleEntitiesPerArrival = root._multipleEntitiesPerArrival_DefaultValue_xjal();
		root.limitArrivals = root._limitArrivals_DefaultValue_xjal();
		root.maxArrivals = root._maxArrivals_DefaultValue_xjal();
		root.locationType = locationType;
		root.locationXYZInNetwork = locationXYZInNetwork;
		root.enableCustomStartTime = root._enableCustomStartTime_DefaultValue_xjal();
		root.startTime = root._startTime_DefaultValue_xjal();
		root.addToCustomPopulation = addToCustomPopulation;
		root.pushProtocol = pushProtocol;
		root.discardHangingEntities = false;
	}
	@MireMexInternalCodegenAPI
	private static void createSourceInstance(Source root) {
		root.create();
	}
	/**
	 * Builds the hold as an anonymous subclass that answers false to isLoggingToDB for every
	 * logging type.
	 */
	private Hold<T> createHoldBlock() {
		Hold<T> root;
		root = new Hold<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 192014222284851592L;
			private Batch batch;
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}
		};
		return root;
	}
	private void configureHold(Hold<T> root) {
		applyHoldParameters(root);
	}
	@MireMexInternalCodegenAPI
	private void instantiateHold(Hold<T> root) {
		createHoldInstance(root);
	}
	/**
	 * Every hold parameter takes the hold's own default.
	 */
	private static void applyHoldParameters(Hold root) {
		root.mode = root._mode_DefaultValue_xjal();
		root.nEntitiesForSelfBlock = root._nEntitiesForSelfBlock_DefaultValue_xjal();
		root.initiallyBlocked = root._initiallyBlocked_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void createHoldInstance(Hold root) {
		root.create();
	}
	/**
	 * The queue's onEnter is replaced by enterBatch and does not call the queue's own hook, so
	 * each arrival runs this block's hooks and the fullness check.
	 */
	private Queue<T> createContentsQueue() {
		Queue<T> root;
		root = new Queue<T>(getEngine(), this, null) {
			public void onEnter(T agent) {
				enterBatch(agent);
			}
		};
		return root;
	}
	private void configureQueue(Queue<T> root) {
		applyQueueParameters(root);
	}
	@MireMexInternalCodegenAPI
	private void instantiateQueue(Queue<T> root) {
		createQueueInstance(root);
	}
	/**
	 * The capacity equals batchSize, so the queue holds exactly one group. Location and restore
	 * settings come from this block. The other settings take the queue's defaults.
	 */
	private void applyQueueParameters(Queue<T> root) {
		root.capacity = batchSize;
		root.maximumCapacity = root._maximumCapacity_DefaultValue_xjal();
		root.entityLocation = entityLocation;
		root.queuing = root._queuing_DefaultValue_xjal();
		root.enableTimeout = root._enableTimeout_DefaultValue_xjal();
		root.enablePreemption = root._enablePreemption_DefaultValue_xjal();
		root.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		root.forceStatisticsCollection = root._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void createQueueInstance(Queue root) {
		root.create();
	}
	/**
	 * Called from the source's newEntity, so newBatch decides the type of every batch agent.
	 */
	final Agent createBatchAgent() {
		Agent res;
		res = newBatch();
		return res;
	}
	private double getLocationX(TBatch agent) {
		double res;
		res = locationX(agent);
		return res;
	}
	private double getLocationY(TBatch agent) {
		double res;
		res = locationY(agent);
		return res;
	}
	final double getLocationZ(TBatch agent) {
		double res;
		res = locationZ(agent);
		return res;
	}
	final INetwork getLocationNetwork(TBatch agent) {
		INetwork res;
		res = locationNetwork(agent);
		return res;
	}
	final INode getLocationNode(TBatch agent) {
		INode res;
		res = locationNode(agent);
		return res;
	}
	final Attractor getLocationAttractor(TBatch agent) {
		Attractor res;
		res = locationAttractor(agent);
		return res;
	}
	/**
	 * Requests meters per second because the source's speed callback is given the value in that
	 * unit.
	 */
	final double getSpeed(TBatch agent) {
		double res;
		res = speed(agent, MPS);
		return res;
	}
	final AgentList getPopulationOf(TBatch agent) {
		AgentList res;
		res = population(agent);
		return res;
	}
	/**
	 * Moves the collected entities into the contents of the new batch agent,
	 * or destroys them if the batch is permanent.
	 * @param input the new batch agent
	 */
	final void exitContents(final TBatch input) {
		// Coordinates are updated before any entity is removed from the queue.
		updateCoordinates(null,false);
		EntityExtension inputExt = (EntityExtension) input.ext(ExtensionKeys.ENTITY);
		while (contents.size()>0){
			Agent agent = contents.removeFirst();
			if (agent!=input){
				onAdd((T) agent,input);
				if (!permanent){
					EntityExtension agentExt = (EntityExtension)agent.ext(ExtensionKeys.ENTITY);
					agentExt.savePlacement(true);
					agent.setSpace(null);
					agentExt.enterFlowchartBlock((FlowchartBlock)null);
					resetForAgent(agent);
					inputExt.addAgentToContents(agent);
				} else {
					Sink.destroyEntity(agent,this);
				}
			}
		}
		// Records the emptied size, normally 0, in statsSize.
		reset();
	}
	/**
	 * After onExit, unblocking the hold lets waiting entities flow into the now empty queue and
	 * start the next group.
	 */
	final void finishExit(TBatch batch) {
		onExit(batch);
		hold.unblock();
	}
	/**
	 * Called for each arrival in contents. onEnter runs, then an entity holding seized resource
	 * units is reported as an error. After that the new size is recorded, and a full queue
	 * triggers the batch. With batchSize 3, the third arrival makes the size 3, which blocks the
	 * hold and injects one batch agent.
	 */
	final void enterBatch(T enter) {
		onEnter(enter);
		EntityExtension ext = (EntityExtension)enter.ext(ExtensionKeys.ENTITY);
		if(ext.hasSeizedUnits()){
			error("Can't add to batch entities with resource units: %s (possesses %s)", enter, ext.resourceUnits());
		}

		reset();
		blockIfFull();
	}
	/**
	 * Index 0 is the oldest waiting entity.
	 */
	private T getContent(int i) {
		return contents.get(i);
	}
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock exitFrom) {
		Agent agent2;
		T res=null;
		if ((agent2 = contents.remove(agent)) !=null){
			EntityExtension ext2 = (EntityExtension)agent2.ext(ExtensionKeys.ENTITY);
			ext2.enterFlowchartBlock(exitFrom);
			resetForAgent(agent2);
			res = (T)agent2;
			getSettings().scheduleRemovalCallback(agent2, this);
		}
		return res;
	}
	@Override
	public int size() {
		return contents.size();
	}
	/**
	 * Returns a string that describes the block (useful for debugging).
	 */
	@Override
	public String toString() {
		// Lists at most 100 waiting entities and adds an ellipsis line when more are waiting. The
		// batched-entity note is added only while output holds an agent.
		String s = getFullName() + ": Batch\n";
		s += Messages.get(Messages.BATCH_SIZE_LABEL) + format(batchSize) +"\n";
		s+= Messages.get(Messages.PERMANENT_LABEL)+(permanent? Messages.get(Messages.TRUE_VALUE):Messages.get(Messages.FALSE_VALUE))+"\n";
		s+= Messages.get(Messages.IN_PORT_LABEL)+in+"\n";
		s+= Messages.get(Messages.OUT_PORT_LABEL)+out+"\n";
		if (output.size()!=0)
			s+="Contains 1 batched entity";
		s+= Messages.get(Messages.CONTENTS_SIZE_LABEL)+format(contents.size())+"\n";
		int c=0;
		for (Agent a:contents) {
			s+="  "+a+"\n";
			if (++c >= 100){
				break;
			}
		}
		if (contents.size()>100) {
			s+="  ...";
		}

		return s;
	}
	/**
	 * Iterates contents directly, oldest entity first.
	 */
	public Iterator<T> iterator() {
		return contents.iterator();
	}
	/**
	 * Does nothing when statsSize was dropped at startup.
	 */
	public void resetStats(){
		if(statsSize!=null){
			statsSize.reset();
		}
	}
	@Override
	final void reset() {
		if(statsSize!=null){
			int size = size();
			statsSize.add(size, time());
		}
	}
	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent agent, boolean a) {
		return contents.updateCoordinates(agent,a);
	}
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.WAIT;
	}
	@Override
	public T remove(Agent agent) {
		return remove(agent,null);
	}
	/**
	 * Once the batch is full, blocks the hold and lets the output create one batch agent.
	 */
	private void blockIfFull() {
		if(contents.size() >= batchSize){
			hold.block();
			this.output.inject(1);
		}
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Static. The chained assignment in defaultLabelFont's initializer sets it, and labelFontCopy
	 * then receives the same Font instance.
	 */
	@MireMexInternalCodegenAPI
	private static Font labelFont;
	@MireMexInternalCodegenAPI
	private static Font defaultLabelFont=labelFont= new Font("SansSerif", Font.PLAIN ,10);
	@MireMexInternalCodegenAPI
	private static Font labelFontCopy=labelFont;
	private static Color strokeColor;
	private static Color fillColor;
	/**
	 * Integer ids that the shape callbacks below switch on. The group arrays list which ids each
	 * group contains.
	 */
	private static final int clickSensorShapeId = 1;
	private static final int infoInShapeId = 2;
	@MireMexInternalCodegenAPI
	private static final int infoOutShapeId = 3;
	@MireMexInternalCodegenAPI
	private static final int infoSizeShapeId = 4;
	private static final int infoShapeId = 5;
	private static final int backgroundShapeId = 6;
	private static final int barUtilizationShapeId = 7;
	private static final int infoButtonShapeId = 8;
	private static final int infoButtonLineShapeId = 9;
	private static final int polyline4ShapeId = 10;
	private static final int polyline5ShapeId = 11;
	private static final int polyline6ShapeId = 12;
	private static final int ovalShapeId = 13;
	private static final int oval1ShapeId = 14;
	private static final int mnemonicShapeId = 15;
	private static final int decoratorInShapeId = 16;
	private static final int decoratorOutShapeId = 17;
	private static final int couldNotExitIndicatorShapeId = 18;
	private static final int indicatorsShapeId = 19;
	@MireMexInternalCodegenAPI
	private static final int extraShapeId = 20;
	@MireMexInternalCodegenAPI
	private static final int[] emptyShapeGroup={};
	private static final int noShapeId = 0;
	/**
	 * Members of the root group, reached with rootShapeGroupId.
	 */
	@MireMexInternalCodegenAPI
	private static final int[] iconShapeGroup={clickSensorShapeId, infoShapeId, backgroundShapeId, barUtilizationShapeId, infoButtonShapeId, infoButtonLineShapeId, mnemonicShapeId, indicatorsShapeId};
	private static final int rootShapeGroupId = -1;
	@MireMexInternalCodegenAPI
	private static final int[] infoShapeGroup={infoInShapeId, infoOutShapeId, infoSizeShapeId};
	@MireMexInternalCodegenAPI
	private static final int[] mnemonicShapeGroup={polyline4ShapeId, polyline5ShapeId, polyline6ShapeId, ovalShapeId, oval1ShapeId};
	@MireMexInternalCodegenAPI
	private static final int[] indicatorsShapeGroup={decoratorInShapeId, decoratorOutShapeId, couldNotExitIndicatorShapeId};
	/**
	 * Point offset arrays filled once in the static block and shared by all instances.
	 */
	@MireMexInternalCodegenAPI
	private static double[] clickSensorPointsDx;
	@MireMexInternalCodegenAPI
	private static double[] clickSensorPointsDy;
	@MireMexInternalCodegenAPI
	private static double[] infoButtonPointsDx;
	@MireMexInternalCodegenAPI
	private static double[] infoButtonPointsDy;
	@MireMexInternalCodegenAPI
	private static double[] polyline4PointsDx;
	@MireMexInternalCodegenAPI
	private static double[] polyline4PointsDy;
	@MireMexInternalCodegenAPI
	private static double[] polyline5PointsDx;
	@MireMexInternalCodegenAPI
	private static double[] polyline5PointsDy;
	@MireMexInternalCodegenAPI
	private static double[] polyline6PointsDx;
	@MireMexInternalCodegenAPI
	private static double[] polyline6PointsDy;
	/**
	 * Persistent text shapes for the out count and the queue size, built by createTextShapes and
	 * returned by getPersistentShape.
	 */
	private ShapeText infoOutText;
	private ShapeText infoSizeText;
	/**
	 * Block-level ports. doCreate maps in to the hold's input and out to the source's output.
	 */
	public FlowchartMappedPort in;
	public FlowchartMappedPort out;
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 192013968549121496L;

	static {
		// the created colors are not stored anywhere
		new Color(-8740391, true);
		new Color(-8740391, true);
		// The point arrays are built once for the class and returned by reference from
		// getShapePointsDx and getShapePointsDy.
		clickSensorPointsDx = createClickSensorPointsDx();
		clickSensorPointsDy = createClickSensorPointsDy();
		infoButtonPointsDx = createInfoButtonPointsDx();
		infoButtonPointsDy = createInfoButtonPointsDy();
		polyline4PointsDx = createPolyline4PointsDx();
		polyline4PointsDy = createPolyline4PointsDy();
		polyline5PointsDx = createPolyline5PointsDx();
		polyline5PointsDy = createPolyline5PointsDy();
		polyline6PointsDx = createPolyline6PointsDx();
		polyline6PointsDy = createPolyline6PointsDy();
	}

	@MireMexInternalCodegenAPI
	private static double[] createClickSensorPointsDx() {
		// Five points, matching getShapeNPoints for the click sensor, which isShapeClosed closes.
		return new double[]{0,0,40,40,30};
	}
	@MireMexInternalCodegenAPI
	private static double[] createClickSensorPointsDy() {
		return new double[]{0,30,30,10,0};
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int typeId,int id,double mx,double my) {
		switch (typeId){
			case infoButtonShapeId:
			{
				if (!isCountersVisible()){
					this.setCountersVisible(true);
				} else{
					this.setCountersVisible(false);
				}
				break;
			}
			case infoShapeId:
			{
				this.setCountersVisible(false);
				break;
			}
			case clickSensorShapeId:{
				return true;
			}
			default:
				return super.onShapeClick(typeId,id,mx,my);
		}
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		switch (shapeId){
			case rootShapeGroupId:{ 	return iconShapeGroup; }
			case noShapeId:{ 	return emptyShapeGroup; }
			case infoShapeId:{ 	return infoShapeGroup; }
			case mnemonicShapeId:{ 	return mnemonicShapeGroup; }
			case indicatorsShapeId:{ 	return indicatorsShapeGroup; }
		}
		return super.getShapeGroupContent(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			case clickSensorShapeId: return "iconClickSensor";
			case backgroundShapeId: return "iconBackground";
			case barUtilizationShapeId: return "iconBarUtilization";
			case infoButtonShapeId: return "iconInfoButton";
			case infoButtonLineShapeId: return "iconInfoButtonLine";
			case polyline4ShapeId: return "polyline4";
			case polyline5ShapeId: return "polyline5";
			case polyline6ShapeId: return "polyline6";
			case ovalShapeId: return "oval";
			case oval1ShapeId: return "oval1";
			case mnemonicShapeId: return "iconMnemonic";
			case decoratorInShapeId: return "decoratorIn";
			case decoratorOutShapeId: return "decoratorOut";
			case indicatorsShapeId: return "iconIndicators";
			case couldNotExitIndicatorShapeId: return "indicatorCouldNotExit";
			case infoShapeId: return "iconInfo";
			case infoInShapeId: return "iconInfoIn";
		}
		return super.getNameOfShape(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch (shapeId) {
			case noShapeId: return SHAPE_GROUP;
			case rootShapeGroupId: return SHAPE_GROUP;
			case clickSensorShapeId: return SHAPE_POLYLINE;
			case backgroundShapeId: return SHAPE_RECTANGLE;
			case barUtilizationShapeId: return SHAPE_RECTANGLE;
			case infoButtonShapeId: return SHAPE_POLYLINE;
			case infoButtonLineShapeId: return SHAPE_LINE;
			case polyline4ShapeId: return SHAPE_POLYLINE;
			case polyline5ShapeId: return SHAPE_POLYLINE;
			case polyline6ShapeId: return SHAPE_POLYLINE;
			case ovalShapeId: return SHAPE_OVAL;
			case oval1ShapeId: return SHAPE_OVAL;
			case mnemonicShapeId: return SHAPE_GROUP;
			case decoratorInShapeId: return SHAPE_OVAL;
			case decoratorOutShapeId: return SHAPE_OVAL;
			case indicatorsShapeId: return SHAPE_GROUP;
			case couldNotExitIndicatorShapeId: return SHAPE_OVAL;
			case infoShapeId: return SHAPE_GROUP;
			case infoInShapeId: return SHAPE_TEXT;
		}
		return super.getShapeType(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch (shapeId) {
			case decoratorInShapeId: return hold.isShapeVisible(10);
			case decoratorOutShapeId: return output.isShapeVisible(11);
			case couldNotExitIndicatorShapeId: return out.isError();
			case infoShapeId: return isCountersVisible();
		}
		return super.isShapeVisible(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int transform) {
		switch (shapeId) {
			case clickSensorShapeId: return 50;
			case backgroundShapeId: return 50;
			case barUtilizationShapeId: return 90;
			case infoButtonShapeId: return 80;
			case infoButtonLineShapeId: return 80;
			case polyline4ShapeId: return 5;
			case polyline5ShapeId: return 9;
			case polyline6ShapeId: return -1;
			case ovalShapeId: return -13;
			case oval1ShapeId: return -6;
			case mnemonicShapeId: return 70;
			case decoratorInShapeId: return 0;
			case decoratorOutShapeId: return 40;
			case couldNotExitIndicatorShapeId: return 40;
			case indicatorsShapeId: return 50;
			case infoShapeId: return 50;
			case infoInShapeId: return -1;
		}
		return super.getShapeX(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int transform) {
		switch (shapeId) {
			case clickSensorShapeId: return 35;
			case backgroundShapeId: return 35;
			case barUtilizationShapeId: return 65;
			case infoButtonShapeId: return 35;
			case infoButtonLineShapeId: return 35;
			case polyline4ShapeId: return -7;
			case polyline5ShapeId: return -7;
			case polyline6ShapeId: return -2;
			case ovalShapeId: return -12;
			case oval1ShapeId: return -12;
			case mnemonicShapeId: return 55;
			case decoratorInShapeId: return 0;
			case decoratorOutShapeId: return 0;
			case couldNotExitIndicatorShapeId: return 0;
			case indicatorsShapeId: return 50;
			case infoShapeId: return 50;
			case infoInShapeId: return 0;
		}
		return super.getShapeY(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int shapeId, int transform) {
		switch (shapeId) {
			case barUtilizationShapeId: return Math.PI;
			default:
				break;
		}
		return super.getShapeRotation(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int transform) {
		switch (shapeId) {
			case clickSensorShapeId: return null;
			case backgroundShapeId: return null;
			case barUtilizationShapeId: return null;
			case infoButtonShapeId: return null;
			case infoButtonLineShapeId: return UtilitiesColor.white;
			case polyline4ShapeId: return UtilitiesColor.white;
			case polyline5ShapeId: return UtilitiesColor.white;
			case polyline6ShapeId: return UtilitiesColor.white;
			case ovalShapeId: return null;
			case oval1ShapeId: return null;
			case decoratorInShapeId: return null;
			case decoratorOutShapeId: return null;
			case couldNotExitIndicatorShapeId: return null;
		}
		return super.getShapeLineColor(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int transform) {
		switch (shapeId) {
			case backgroundShapeId: return ShapeStyles.backgroundColor(this.in.count()>0);
			case barUtilizationShapeId: return ShapeStyles.barColor;
			case infoButtonShapeId: return ShapeStyles.infoButtonColor;
			case ovalShapeId: return UtilitiesColor.white;
			case oval1ShapeId: return UtilitiesColor.white;
			case decoratorInShapeId: return ShapeStyles.decoratorInColor;
			case decoratorOutShapeId: return ShapeStyles.decoratorOutColor;
			case couldNotExitIndicatorShapeId: return ShapeStyles.errorIndicatorColor;
			case infoInShapeId: return UtilitiesColor.blue;
		}
		return super.getShapeFillColor(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int transform) {
		switch (shapeId) {
			case clickSensorShapeId: return LINE_STYLE_SOLID;
			case backgroundShapeId: return LINE_STYLE_SOLID;
			case barUtilizationShapeId: return LINE_STYLE_SOLID;
			case infoButtonShapeId: return LINE_STYLE_SOLID;
			case infoButtonLineShapeId: return LINE_STYLE_SOLID;
			case polyline4ShapeId: return LINE_STYLE_SOLID;
			case polyline5ShapeId: return LINE_STYLE_SOLID;
			case polyline6ShapeId: return LINE_STYLE_SOLID;
			case ovalShapeId: return LINE_STYLE_SOLID;
			case oval1ShapeId: return LINE_STYLE_SOLID;
			case decoratorInShapeId: return LINE_STYLE_SOLID;
			case decoratorOutShapeId: return LINE_STYLE_SOLID;
			case couldNotExitIndicatorShapeId: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int transform) {
		switch (shapeId) {
			case polyline4ShapeId: return 2;
			case polyline5ShapeId: return 2;
			case polyline6ShapeId: return 2;
			case decoratorInShapeId: return 0;
			case decoratorOutShapeId: return 0;
			case couldNotExitIndicatorShapeId: return 0;
		}
		return super.getShapeLineWidth(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int transform) {
		// The info button line runs 10 by 10 from its anchor.
		switch (shapeId) {
			case infoButtonLineShapeId: return 10;
		}
		return super.getShapeLineDx(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int transform) {
		switch (shapeId) {
			case infoButtonLineShapeId: return 10;
		}
		return super.getShapeLineDy(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int transform) {
		switch (shapeId) {
			case backgroundShapeId:{
				return 40;
			}
			case barUtilizationShapeId:{
				return ShapeStyles.barWidth(size(), batchSize, false, 40);
			}
			case ovalShapeId:{
				return 5;
			}
			case oval1ShapeId:{
				return 5;
			}
			case decoratorInShapeId:{
				return 8;
			}
			case decoratorOutShapeId:{
				return 8;
			}
			case couldNotExitIndicatorShapeId:{
				return 12;
			}
		}
		return super.getShapeWidth(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int transform) {
		switch (shapeId) {
			case backgroundShapeId:{
				return 30;
			}
			case barUtilizationShapeId:{
				return 30;
			}
			case ovalShapeId:{
				return 80;
			}
			case oval1ShapeId:{
				return 80;
			}
			case decoratorInShapeId:{
				return 80;
			}
			case decoratorOutShapeId:{
				return 80;
			}
			case couldNotExitIndicatorShapeId:{
				return 20;
			}
		}
		return super.getShapeHeight(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int transform) {
		switch (shapeId) {
			case ovalShapeId:{
				return 2.5;
			}
			case oval1ShapeId:{
				return 2.5;
			}
			case decoratorInShapeId:{
				return 4;
			}
			case decoratorOutShapeId:{
				return 4;
			}
			case couldNotExitIndicatorShapeId:{
				return 6;
			}
		}
		return super.getShapeRadiusX(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int transform) {
		// Returns the X radius, so each of these ovals is drawn as a circle.
		switch (shapeId) {
			case ovalShapeId:{
				return getShapeRadiusX(shapeId, transform);
			}
			case oval1ShapeId:{
				return getShapeRadiusX(shapeId, transform);
			}
			case decoratorInShapeId:{
				return getShapeRadiusX(shapeId, transform);
			}
			case decoratorOutShapeId:{
				return getShapeRadiusX(shapeId, transform);
			}
			case couldNotExitIndicatorShapeId:{
				return getShapeRadiusX(shapeId, transform);
			}
		}
		return super.getShapeRadiusY(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int transform) {
		// Each count must equal the length of the shape's point arrays: 5, 3, 3, 3 and 4.
		switch (shapeId) {
			case clickSensorShapeId: return 5;
			case infoButtonShapeId: return 3;
			case polyline4ShapeId: return 3;
			case polyline5ShapeId: return 3;
			case polyline6ShapeId: return 4;
		}
		return super.getShapeNPoints(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int transform) {
		// Only the click sensor and the info button are closed polygons.
		switch (shapeId) {
			case clickSensorShapeId: return true;
			case infoButtonShapeId: return true;
		}
		return super.isShapeClosed(shapeId,transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int transform) {
		// Returns the shared static arrays. A caller that changes them changes the drawing for
		// every instance.
		switch (shapeId) {
			case clickSensorShapeId: {
				return clickSensorPointsDx;
			}
			case infoButtonShapeId: {
				return infoButtonPointsDx;
			}
			case polyline4ShapeId: {
				return polyline4PointsDx;
			}
			case polyline5ShapeId: {
				return polyline5PointsDx;
			}
			case polyline6ShapeId: {
				return polyline6PointsDx;
			}
		}
		return super.getShapePointsDx(shapeId, transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int transform) {
		// Returns the shared static y arrays, paired with the x arrays above.
		switch (shapeId) {
			case clickSensorShapeId: {
				return clickSensorPointsDy;
			}
			case infoButtonShapeId: {
				return infoButtonPointsDy;
			}
			case polyline4ShapeId: {
				return polyline4PointsDy;
			}
			case polyline5ShapeId: {
				return polyline5PointsDy;
			}
			case polyline6ShapeId: {
				return polyline6PointsDy;
			}
		}
		return super.getShapePointsDy(shapeId, transform);
	}
	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonPointsDx() {
		// Three points, matching the info button's point count.
		return new double[]{0,10,10};
	}
	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonPointsDy() {
		return new double[]{0,10,0};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline4PointsDx() {
		return new double[]{0.0, -6.123233995736766e-16, -5.000000000000001};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline4PointsDy() {
		return new double[]{0.0, -5.0, -4.999999999999999};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline5PointsDx() {
		return new double[]{0.0, -3.9999999999999982, -8.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline5PointsDy() {
		return new double[]{0.0, 4.000000000000001, 2.4492935982947065e-15};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline6PointsDx() {
		// Four points, matching polyline6's point count.
		return new double[]{0,0,12,12};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline6PointsDy() {
		return new double[]{0,8,8,0};
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int transform) {
		switch (shapeId) {
			case infoInShapeId: {
				return in.count();
			}
		}
		return super.getShapeText(shapeId, transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int transform) {
		switch (shapeId) {
			case infoInShapeId: {
				return labelFont;
			}
		}
		return super.getShapeFont(shapeId, transform);
	}
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int transform) {
		switch (shapeId) {
			case infoInShapeId: {
				return ALIGNMENT_RIGHT;
			}
		}
		return super.getShapeTextAlignment(shapeId, transform);
	}
	@MireMexInternalCodegenAPI
	private void updateInfoOutText(ShapeText root) {
		root.setX(41);
		root.setY(0);
		root.setText(out.count());
	}
	@MireMexInternalCodegenAPI
	private void updateInfoSizeText(ShapeText root) {
		root.setX(20);
		root.setY(-27);
		root.setText(contents.getShapeText(4));
	}
	@MireMexInternalCodegenAPI
	private void createTextShapes() {
		{ // text
			infoOutText = new ShapeText(SHAPE_DRAW_2D, true, 33, 3, 0, 0, UtilitiesColor.blue, "0", defaultLabelFont, ALIGNMENT_LEFT) {
				@Override
				public void updateDynamicProperties(boolean engineStarted) {
					updateInfoOutText(this);
					super.updateDynamicProperties(engineStarted);
				}
			};
		}
		{ // text
			infoSizeText = new ShapeText(SHAPE_DRAW_2D, true, 20, -15, 0, 0, UtilitiesColor.blue, "0", labelFontCopy, ALIGNMENT_CENTER) {
				@Override
				public void updateDynamicProperties(boolean engineStarted) {
					updateInfoSizeText(this);
					super.updateDynamicProperties(engineStarted);
				}
			};
		}
	}
	@MireMexInternalCodegenAPI
	private static void staticShapesNoop() {
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int code) {
		switch (code) {
			case noShapeId: return null;
			case infoOutShapeId: return infoOutText;
			case infoSizeShapeId: return infoSizeText;
		}
		return super.getPersistentShape(code);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		if(shape == null) return null;
		try{
			String name;
			if((name = checkNameOfShape_xjal(shape, infoOutText, "iconInfoOut"))!=null)
				return name;
			if((name = checkNameOfShape_xjal(shape, infoSizeText, "iconInfoSize"))!=null)
				return name;
		} catch (Exception e){
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuccessor) {
		if(isSuccessor && publicOnly)
			return;
		drawPort(panel, g, 50, 50, -10, -20, null, (Port) in);
		drawPort(panel, g, 90, 50, -10, -20, null, (Port) out);
	}
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean publicOnly) {
		if(!publicOnly)
			drawParameter(panel, g, 350, 50, 10, 0, "batchSize", batchSize, 0);
		if(!publicOnly)
			drawParameter(panel, g, 350, 100, 10, 0, "permanent", permanent, 0);
		if(!publicOnly)
			drawParameter(panel, g, 350, 200, 10, 0, "newBatch", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 950, 10, 0, "entityLocation", entityLocation, 0);
		if(!publicOnly)
			drawParameter(panel, g, 350, 250, 10, 0, "locationType", locationType, 0);
		if(!publicOnly)
			drawParameter(panel, g, 400, 310, 10, 0, "locationX", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 330, 10, 0, "locationY", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 350, 10, 0, "locationZ", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 430, 10, 0, "locationLatitude", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 450, 10, 0, "locationLongitude", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 490, 10, 0, "locationGeoPlaceName", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 370, 10, 0, "locationXYZInNetwork", locationXYZInNetwork, 0);
		if(!publicOnly)
			drawParameter(panel, g, 430, 390, 10, 0, "locationNetwork", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 530, 10, 0, "locationNode", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 400, 570, 10, 0, "locationAttractor", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 600, 10, 0, "speed", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 800, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
		if(!publicOnly)
			drawParameter(panel, g, 370, 850, 10, 0, "population", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 900, 10, 0, "pushProtocol", pushProtocol, 0);
		if(!publicOnly)
			drawParameter(panel, g, 370, 970, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit, 0);
		if(!publicOnly)
			drawParameter(panel, g, 350, 1000, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
		if(!publicOnly)
			drawParameter(panel, g, 350, 150, 10, 0, "onEnter", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 650, 10, 0, "onAdd", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 700, 10, 0, "onExit", null, 4096);
		if(!publicOnly)
			drawParameter(panel, g, 350, 750, 10, 0, "onRemove", null, 4096);
	}
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean publicOnly) {
		// Each position must match the one tested in onClickPlainVariables.
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 290, 10, 0, "LOCATION_XYZ", LOCATION_XYZ, true);
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 270, 10, 0, "LOCATION_NOT_SPECIFIED", LOCATION_NOT_SPECIFIED, true);
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 510, 10, 0, "LOCATION_NODE", LOCATION_NODE, true);
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 550, 10, 0, "LOCATION_ATTRACTOR", LOCATION_ATTRACTOR, true);
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 410, 10, 0, "LOCATION_LATLON", LOCATION_LATLON, true);
		if(!publicOnly)
			drawPlainVariable(panel, g, 370, 470, 10, 0, "LOCATION_GEO_PLACE", LOCATION_GEO_PLACE, true);
	}
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean publicOnly) {
		// Functions are drawn but have no click handlers in onClickModelAt.
		if(!publicOnly)
			drawFunction(panel, g, 600, 50, 10, 0, "size");
		if(!publicOnly)
			drawFunction(panel, g, 600, 150, 10, 0, "iterator");
		if(!publicOnly)
			drawFunction(panel, g, 600, 350, 10, 0, "resetStats");
		if(!publicOnly)
			drawFunction(panel, g, 600, 200, 10, 0, "remove");
	}
	@MireMexInternalCodegenAPI
	private void drawStatisticsElements(Panel panel, Graphics2D g, boolean publicOnly) {
		if(!publicOnly)
			drawStatistics(panel, g, 600, 300, 15, 0, "statsSize", statsSize);
	}
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuccessor) {
		// Super is always called with isSuccessor true. The caller's flag is used only for this
		// block's ports.
		super.drawModelElements(panel, g, publicOnly, true);
		drawPorts(panel, g, publicOnly, isSuccessor);
		drawParameters(panel, g, publicOnly);
		drawPlainVariables(panel, g, publicOnly);
		drawFunctions(panel, g, publicOnly);
		drawStatisticsElements(panel, g, publicOnly);
	}
	@MireMexInternalCodegenAPI
	private boolean onClickParameters(Panel panel, double x, double y, boolean publicOnly) {
		// Only value parameters can be inspected. A click is matched against each drawn position
		// in turn, and the first match opens the inspector.
		if(!publicOnly && modelElementContains(x, y, 350, 50)){
			panel.addInspect(350, 50, this, "batchSize");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 100)){
			panel.addInspect(350, 100, this, "permanent");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 950)){
			panel.addInspect(350, 950, this, "entityLocation");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 250)){
			panel.addInspect(350, 250, this, "locationType");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 400, 370)){
			panel.addInspect(400, 370, this, "locationXYZInNetwork");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 800)){
			panel.addInspect(350, 800, this, "addToCustomPopulation");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 900)){
			panel.addInspect(350, 900, this, "pushProtocol");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 970)){
			panel.addInspect(370, 970, this, "restoreEntityLocationOnExit");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 350, 1000)){
			panel.addInspect(350, 1000, this, "forceStatisticsCollection");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickPlainVariables(Panel panel, double x, double y, boolean publicOnly) {
		if(!publicOnly && modelElementContains(x, y, 370, 290)){
			panel.addInspect(370, 290, this, "LOCATION_XYZ");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 270)){
			panel.addInspect(370, 270, this, "LOCATION_NOT_SPECIFIED");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 510)){
			panel.addInspect(370, 510, this, "LOCATION_NODE");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 550)){
			panel.addInspect(370, 550, this, "LOCATION_ATTRACTOR");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 410)){
			panel.addInspect(370, 410, this, "LOCATION_LATLON");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 370, 470)){
			panel.addInspect(370, 470, this, "LOCATION_GEO_PLACE");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickPorts(Panel panel, double x, double y, boolean publicOnly, boolean isSuccessor) {
		if(isSuccessor && publicOnly)
			return false;
		if(modelElementContains(x, y, 50, 50)){
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if(modelElementContains(x, y, 90, 50)){
			panel.addInspect(90, 50, this, "out");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickStatistics(Panel panel, double x, double y, boolean publicOnly) {
		if(!publicOnly && modelElementContains(x, y, 600, 300)){
			panel.addInspect(600, 300, this, "statsSize");
			return true;
		}
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuccessor) {
		if(onClickParameters(panel, x, y, publicOnly))
			return true;
		if(onClickPlainVariables(panel, x, y, publicOnly))
			return true;
		if(onClickPorts(panel, x, y, publicOnly, isSuccessor))
			return true;
		if(onClickStatistics(panel, x, y, publicOnly))
			return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if(port == in)
			return "in";
		if(port == out)
			return "out";
		return super.getNameOf(port);
	}
	/**
	 * Creates the text shapes and ports and then the embedded blocks. Their parameters are copied
	 * later, in doCreate.
	 */
	public Batch(Engine engine, Agent owner, AgentList<? extends Batch> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		createTextShapes();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		createEmbeddedBlocks();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Creates the embedded blocks for instances built with the constructors that skip
		// createEmbeddedBlocks.
		super.instantiateBaseStructure_xjal();
		createEmbeddedBlocks();
	}
	@MireMexInternalCodegenAPI
	private void createEmbeddedBlocks() {
		// Only constructs the blocks. doCreate configures, creates and connects them.
		output = createOutputSource();
		hold = createHoldBlock();
		contents = createContentsQueue();
	}
	@MireMexInternalCodegenAPI
	private static void staticStructureNoop() {
	}
	/**
	 * Builds ports and text shapes only. The embedded blocks come from
	 * instantiateBaseStructure_xjal.
	 */
	public Batch() {
		createTextShapes();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
	}
	public Batch(int batchSize, boolean permanent, AnimationStaticLocationProvider entityLocation,
			InitialLocationType locationType, boolean locationXYZInNetwork, boolean addToCustomPopulation,
			boolean pushProtocol, boolean restoreEntityLocationOnExit, boolean forceStatisticsCollection) {
		createTextShapes();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		// The parameters are marked as set and the fields are assigned directly, so no setter or
		// apply method runs. The values reach the embedded blocks in doCreate, and batchSize is
		// checked in onStartup.
		markParametersAreSet();
		this.batchSize = batchSize;
		this.permanent = permanent;
		this.entityLocation = entityLocation;
		this.locationType = locationType;
		this.locationXYZInNetwork = locationXYZInNetwork;
		this.addToCustomPopulation = addToCustomPopulation;
		this.pushProtocol = pushProtocol;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		this.forceStatisticsCollection = forceStatisticsCollection;
	}
	@MireMexInternalCodegenAPI
	private static void staticConstructorsNoop() {
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		configureSource(output);
		instantiateSource(output);
		configureHold(hold);
		instantiateHold(hold);
		configureQueue(contents);
		instantiateQueue(contents);
		out.map((Port) output.out);
		contents.in.connect((Port) hold.out);
		in.map((Port) hold.in);
		setupInitialConditions_xjal(Batch.class);
	}
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension) {
		// Sets a fixed speed, in meters per second, only on an extension that is both
		// spatial-metrics and space-type.
		if(extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType){
			((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The embedded blocks start after super, in creation order.
		super.doStart();
		output.start();
		hold.start();
		contents.start();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Needed because the direct field writes in the constructor and in setParameter skip
		// applyBatchSize's check.
		if(batchSize <= 0){
			error(Messages.get(Messages.BATCH_SIZE_NOT_POSITIVE));
		}
		// Dropping statsSize here is why reset, resetStats and onDestroy test it for null.
		if(!isStatisticsCollected()){
			statsSize = null;
		}
		// Records the starting size as the first statistics sample.
		reset();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}
	@MireMexInternalCodegenAPI
	private void plainVariablesNoop() {
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects;
		// Uses super's list when it has one, or a new LinkedList, and appends the three embedded
		// blocks.
		if((embeddedObjects = super.getEmbeddedObjects()) == null){
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(output);
		embeddedObjects.add(hold);
		embeddedObjects.add(contents);
		return embeddedObjects;
	}
	@Override
	public AgentList<? extends Batch> getPopulation() {
		return super.getPopulation();
	}
	@Override
	public List<? extends Batch> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The ports and the embedded blocks are destroyed before the statistics updater is
		// released and statsSize is logged.
		in.onDestroy();
		out.onDestroy();
		output.onDestroy();
		hold.onDestroy();
		contents.onDestroy();
		// statsSize is null when statistics are not collected
		if(statsSize != null){
			statsSize.destroyUpdater_xjal();
		}
		logToDB(statsSize, "statsSize");
		super.onDestroy();
	}
}
