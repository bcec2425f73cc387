/*
 * Turns each entity that arrives at the in port into the original plus a user-chosen number of new
 * copy agents. An embedded PlainTransfer carries the original from in to out, and its onEnter hook
 * runs onAtEnter and then injectCopies. injectCopies asks numberOfCopies and pushes that many
 * agents, one inject(1) at a time, through an embedded Source set to manual arrivals, whose out
 * port is mapped to outCopy. The Source builds each copy through newEntity and gets location,
 * speed and population from anonymous overrides that forward to the two-argument hooks here,
 * adding the shared incomingEntity and copyIndex fields, which hold batch values only while
 * injectCopies loops. Each copy is kept in infos with its original and index until the Source's
 * onEnter hook hands it back, and the rest of the class draws the block icon, counters, parameters
 * and click-to-inspect regions.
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
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Split<T extends Agent, TCopy extends Agent> extends DEBlock
{

	/**
	 * Pairs the original entity a copy was made from with the copy's position in its batch;
	 * newCopyEntity creates one per copy and handleCopyExit removes it, so the values survive
	 * after injectCopies has cleared its shared fields.
	 */
	private static final class CopyInfo<T> implements Serializable
	{
		final T entity;
		final int copyIndex;

		private CopyInfo(T entity, int copyIndex)
		{
			this.entity = entity;
			this.copyIndex = copyIndex;
		}

		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2308274035659476818L;
	}

	/**
	 * Re-export the InitialLocationType values so model code and the drawn variable list can name
	 * them on the block itself.
	 */
	public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
	public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
	public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
	public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
	public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
	public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;

	/**
	 * Hook for the batch size: injectCopies calls it once per arriving entity and loops that many
	 * times, so the default 1 makes one copy, and 0 or a negative value makes none because the
	 * loop test copyIndex < copiesCount fails at once.
	 */
	public int numberOfCopies(T entity)
	{
		return 1;
	}

	/**
	 * Hook that builds one copy. newCopyEntity calls it with the entity being split and an index
	 * from 0 up to numberOfCopies minus 1, and reports an error if it returns the incoming entity
	 * itself. The default makes a plain Agent.
	 */
	public Agent newEntity(T entity, int copyIndex)
	{
		return new Agent();
	}
	
	/**
	 * Kept here and mirrored into copySource.locationType: applyDefaultsToSource copies it before
	 * the Source is created, and set_locationType pushes later changes.
	 */
	public InitialLocationType locationType;
	/**
	 * Default applied by setParametersToDefaultValues.
	 */
	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal()
	{
		return LOCATION_NOT_SPECIFIED;
	}
	/**
	 * Runtime setter: returns early when the value is the same reference, so onChange fires only
	 * on a real change; otherwise it stores the value and updates copySource before onChange runs,
	 * so listeners see the Source already changed.
	 */
	public void set_locationType(InitialLocationType locationType)
	{
		if (locationType == this.locationType) return;
		this.locationType = locationType;
		propagateLocationType();
		onChange();
	}
	
	/**
	 * Re-sends the current value to copySource without the equality check and without calling
	 * onChange.
	 */
	private void refreshLocationType()
	{
		propagateLocationType();
	}
	
	/**
	 * Needs copySource to exist, which holds once createChildren has run in the engine-taking
	 * constructor or in instantiateBaseStructure_xjal.
	 */
	@MireMexInternalCodegenAPI
	private void propagateLocationType()
	{
		InitialLocationType __value = locationType;
		copySource.set_locationType(__value);
	}
	
	/**
	 * Copy-location hooks, called through getLocationX and the sibling getters with the copyIndex
	 * of the copy being built. The defaults are 0 for coordinates and null for the place name.
	 */
	public double locationX(TCopy customer, int copyIndex)
	{
		return 0;
	}
	
	public double locationY(TCopy customer, int copyIndex)
	{
		return 0;
	}
	
	public double locationZ(TCopy customer, int copyIndex)
	{
		return 0;
	}
	
	public double locationLatitude(TCopy customer, int copyIndex)
	{
		return 0;
	}
	
	public double locationLongitude(TCopy customer, int copyIndex)
	{
		return 0;
	}
	
	public String locationGeoPlaceName(TCopy customer, int copyIndex)
	{
		return null;
	}
	
	/**
	 * Mirrored into copySource.locationXYZInNetwork in the same way as locationType.
	 */
	public boolean locationXYZInNetwork;
	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal()
	{
		return false;
	}
	/**
	 * Same pattern as set_locationType: no-op on an equal value, otherwise store, update
	 * copySource, then onChange.
	 */
	public void set_locationXYZInNetwork(boolean locationXYZInNetwork)
	{
		if (locationXYZInNetwork == this.locationXYZInNetwork) return;
		this.locationXYZInNetwork = locationXYZInNetwork;
		propagateLocationXYZInNetwork();
		onChange();
	}
	
	private void refreshLocationXYZInNetwork()
	{
		propagateLocationXYZInNetwork();
	}
	
	@MireMexInternalCodegenAPI
	private void propagateLocationXYZInNetwork()
	{
		boolean __value = locationXYZInNetwork;
		copySource.set_locationXYZInNetwork(__value);
	}
	
	/**
	 * Network, node and attractor hooks default to null and receive the current copyIndex like the
	 * coordinate hooks.
	 */
	public INetwork locationNetwork(TCopy customer, int copyIndex)
	{
		return null;
	}
	
	public INode locationNode(TCopy customer, int copyIndex)
	{
		return null;
	}
	
	public Attractor locationAttractor(TCopy customer, int copyIndex)
	{
		return null;
	}
	
	/**
	 * Copy speed in metres per second, as the MPS label and the unit getters state; the default is
	 * 10.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed(TCopy customer, int copyIndex)
	{
		return 10;
	}

	/**
	 * Converts the hook's value from MPS to the given units. getSpeed passes MPS, so the value
	 * comes back unchanged, 10 for the default.
	 */
	public final double speed(TCopy customer, int copyIndex, SpeedUnits units)
	{
		return MPS.convertTo(speed(customer, copyIndex), units);
	}
	
	/**
	 * Both unit queries report MPS, matching the label on speed.
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed()
	{
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed()
	{
		return MPS;
	}
	
	/**
	 * Mirrored into copySource.addToCustomPopulation in the same way as locationType.
	 */
	public boolean addToCustomPopulation;
	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal()
	{
		return false;
	}
	/**
	 * Same pattern as set_locationType: no-op on an equal value, otherwise store, update
	 * copySource, then onChange.
	 */
	public void set_addToCustomPopulation(boolean addToCustomPopulation)
	{
		if (addToCustomPopulation == this.addToCustomPopulation) return;
		this.addToCustomPopulation = addToCustomPopulation;
		propagateAddToCustomPopulation();
		onChange();
	}
	
	private void refreshAddToCustomPopulation()
	{
		propagateAddToCustomPopulation();
	}
	
	@MireMexInternalCodegenAPI
	private void propagateAddToCustomPopulation()
	{
		boolean __value = addToCustomPopulation;
		copySource.set_addToCustomPopulation(__value);
	}
	
	/**
	 * Gives the population a copy joins; read through getCopyPopulation with the current copyIndex
	 * and the entity being split. The default is null.
	 */
	public AgentList population(TCopy customer, int copyIndex, T incomingEntity)
	{
		return null;
	}
	
	/**
	 * Runs for each arriving original from the transfer's onEnter, before injectCopies starts the
	 * copy loop.
	 */
	public void onAtEnter(T entity)
	{
	}
	
	/**
	 * Called from handleCopyExit with the index and original stored in CopyInfo when the copy was
	 * made, so the values stay right even though injectCopies has already reset copyIndex and
	 * incomingEntity.
	 */
	public void onExitCopy(TCopy copy, int copyIndex, T incomingCustomer)
	{
	}
	
	/**
	 * Called first in injectCopies, so it runs after onAtEnter and before numberOfCopies is asked
	 * and before any copy exists.
	 */
	public void onExit(T entity)
	{
	}

	/**
	 * Resets the three block parameters from their default hooks after the base class resets its
	 * own. It writes the fields directly, so nothing is pushed to copySource and onChange is not
	 * called.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
	}
	
	/**
	 * With callback true the set_ method runs, which also updates copySource and calls onChange;
	 * with false only the field is written. The Boolean casts unbox, so a null value for either
	 * flag throws NullPointerException. Unknown names go to the base class.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callback)
	{
		switch (parameterName)
		{
			case "locationType":
				if (callback) set_locationType((InitialLocationType) value);
				else locationType = (InitialLocationType) value;
				return true;
			case "locationXYZInNetwork":
				if (callback) set_locationXYZInNetwork((Boolean) value);
				else locationXYZInNetwork = (Boolean) value;
				return true;
			case "addToCustomPopulation":
				if (callback) set_addToCustomPopulation((Boolean) value);
				else addToCustomPopulation = (Boolean) value;
				return true;
			default:
				return super.setParameter(parameterName, value, callback);
		}
	}
	
	/**
	 * The two booleans are boxed before the unchecked cast to the caller's type, so a wrong target
	 * type fails only where the caller uses the result.
	 */
	@Override
	public <T> T getParameter(String parameterName)
	{
		switch(parameterName)
		{
			case "locationType":
				return (T) locationType;
			case "locationXYZInNetwork":
				return (T) (Boolean) locationXYZInNetwork;
			case "addToCustomPopulation":
				return (T) (Boolean) addToCustomPopulation;
			default:
				return super.getParameter(parameterName);
		}
	}

	/**
	 * Builds the list once from the base class names followed by locationType,
	 * locationXYZInNetwork and addToCustomPopulation, then returns the same cached array on every
	 * later call.
	 */
	@Override
	public String[] getParameterNames()
	{
		if (parameterNamesCache == null)
		{
			ArrayList<String> parametersList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			parametersList.add("locationType");
			parametersList.add("locationXYZInNetwork");
			parametersList.add("addToCustomPopulation");
			parameterNamesCache = parametersList.toArray(new String[parametersList.size()]);
		}
		return parameterNamesCache;
	}
	/**
	 * Static, so one array is shared by every Split instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	/**
	 * Filled on first use from the base class's descriptors and Split.class, then shared by all
	 * instances.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		if (elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Split.class);
		return elementDescriptors;
	}
	
	// Embedded objects
	@Override
	public String getNameOf(final Agent embeddedObject)
	{
		// Matches by identity, so only the two children created by createChildren get these names;
		// anything else goes to the base class.
		if( embeddedObject == copySource )
			return "copySource";
		if( embeddedObject == transfer )
			return "transfer";
		return super.getNameOf(embeddedObject);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject)
	{
		return super.getAnimationSettingsOf(embeddedObject);
	}
	
	
	
	
	// Embedded object collections
	@Override
	public String getNameOf(AgentList<?> embeddedObjectCollection)
	{
		return super.getNameOf(embeddedObjectCollection);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedObjectCollection)
	{
		return super.getAnimationSettingsOf(embeddedObjectCollection);
	}
	
	
	// Source - Start
	private Source<TCopy> createCopySource()
	{
		// The Source's per-agent hooks take only the copy, so each one forwards to a getter on the
		// enclosing block that adds the current copyIndex, and for population also the entity
		// being split.
		return new Source<TCopy>( getEngine(), this, null)
		{
			// Runs for each inject(1) in injectCopies; newCopyEntity also records the copy in
			// infos before returning it.
			public Agent newEntity()
			{
				return Split.this.createCopyEntity();
			}
			public double locationX(TCopy customer)
			{
				return Split.this.getLocationX(customer);
			}
			
			public double locationY(TCopy customer)
			{
				return Split.this.getLocationY(customer);
			}
			
			public double locationZ(TCopy customer)
			{
				return Split.this.getLocationZ(customer);
			}
			
			public double locationLatitude(TCopy customer)
			{
				return Split.this.getLocationLatitude(customer);
			}
			
			public double locationLongitude(TCopy customer)
			{
				return Split.this.getLocationLongitude(customer);
			}
			
			public String locationGeoPlaceName(TCopy customer)
			{
				return Split.this.getLocationGeoPlaceName(customer);
			}
			
			public INetwork locationNetwork(TCopy customer)
			{
				return Split.this.getLocationNetwork(customer);
			}
			public INode locationNode(TCopy customer)
			{
				return Split.this.getLocationNode(customer);
			}
			public Attractor locationAttractor(TCopy customer)
			{
				return Split.this.getLocationAttractor(customer);
			}
			@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
			public double speed(TCopy customer)
			{
				return Split.this.getSpeed(customer);
			}
			public AgentList<Agent> population(TCopy customer)
			{
				return Split.this.getCopyPopulation(customer);
			}
			// The Source's onEnter hook: handleCopyExit takes the copy's record out of infos and
			// fires onExitCopy.
			public void onEnter(Agent agent)
			{
				Split.this.handleCopyExit((TCopy) agent);
			}
		};
	}
	/**
	 * Runs in doCreate before initCopySource, so every field is set before the Source is created.
	 */
	private void configureCopySource(Source<TCopy> copySource)
	{
		applyDefaultsToSource(copySource);
	}
	@MireMexInternalCodegenAPI
	private void initCopySource(Source<TCopy> copySource)
	{
		createSource(copySource);
	}
	/**
	 * Sets every Source field before create(). Arrival type is MANUAL, matching the inject calls
	 * in injectCopies. The three values from this block are copied directly. The Source's own
	 * defaults are used for rate, schedules, database settings, arrival limits, start time, push
	 * protocol and hanging entities.
	 */
	private void applyDefaultsToSource(Source<TCopy> copySource)
	{
		copySource.arrivalType =  Source.MANUAL;
		copySource.rate = copySource._rate_DefaultValue_xjal();
		copySource.rateSchedule =  copySource._rateSchedule_DefaultValue_xjal();
		copySource.modifyRate =  copySource._modifyRate_DefaultValue_xjal();
		copySource.arrivalSchedule =  copySource._arrivalSchedule_DefaultValue_xjal();
		copySource.setAgentParametersFromDB =  copySource._setAgentParametersFromDB_DefaultValue_xjal();
		copySource.databaseTable =  copySource._databaseTable_DefaultValue_xjal();
		copySource.multipleEntitiesPerArrival =  copySource._multipleEntitiesPerArrival_DefaultValue_xjal();
		copySource.limitArrivals =  copySource._limitArrivals_DefaultValue_xjal();
		copySource.maxArrivals =  copySource._maxArrivals_DefaultValue_xjal();
		copySource.locationType =  locationType;
		copySource.locationXYZInNetwork =  locationXYZInNetwork;
		copySource.enableCustomStartTime =  copySource._enableCustomStartTime_DefaultValue_xjal();
		copySource.startTime =  copySource._startTime_DefaultValue_xjal();
		copySource.addToCustomPopulation =  addToCustomPopulation;
		copySource.pushProtocol =  copySource._pushProtocol_DefaultValue_xjal();
		copySource.discardHangingEntities = copySource._discardHangingEntities_DefaultValue_xjal();
	}
	/**
	 * Raw parameter type, so any Source can be passed regardless of its type argument.
	 */
	@MireMexInternalCodegenAPI
	private static void createSource( Source source )
	{ source.create();
	}
	// Source - End
	
	// PlainTransfer - Start
	private PlainTransfer<T> createPlainTransfer()
	{
		// Anonymous transfer whose onEnter runs for each original; doCreate maps its in and out to
		// this block's in and out.
		return new PlainTransfer<T>( getEngine(), this, null)
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onEnter(T entity)
			{
				// Order matters: the entry hook sees the original before onExit and before any
				// copy is made in injectCopies.
				Split.this.handleEnter(entity);
				Split.this.injectCopies(entity);
			}
		};
	}
	
	private void configureTransfer(PlainTransfer<T> transfer)
	{
	}

	/**
	 * Called from doCreate after the copy Source has been created.
	 */
	@MireMexInternalCodegenAPI
	private void initTransfer( PlainTransfer<T> transfer )
	{
		createTransfer(transfer);
	}
	
	private static void noOpAfterTransfer() {}

	
	@MireMexInternalCodegenAPI
	private static void createTransfer( PlainTransfer transfer )
	{ transfer.create();
	}
	// PlainTransfer - End
	
	
	
	final Agent createCopyEntity()
	{
		return newCopyEntity();
	}
	
	/**
	 * Each getter below pairs the Source's question about one copy with the copyIndex field. That
	 * field holds the loop value only while injectCopies runs; afterwards it is NO_COPY_INDEX, and
	 * before the first batch it is 0, the int default.
	 */
	private double getLocationX(TCopy customer)
	{
		return locationX(customer, copyIndex);
	}
	
	private double getLocationY(TCopy customer)
	{
		return locationY(customer, copyIndex);
	}
	
	final double getLocationZ(TCopy customer)
	{
		return locationZ(customer, copyIndex);
	}
	
	final double getLocationLatitude(TCopy customer)
	{
		return locationLatitude(customer, copyIndex);
	}
	
	final double getLocationLongitude(TCopy customer)
	{
		return locationLongitude(customer, copyIndex);
	}
	
	final String getLocationGeoPlaceName(TCopy customer)
	{
		return locationGeoPlaceName(customer, copyIndex);
	}
	
	final INetwork getLocationNetwork(TCopy customer)
	{
		return locationNetwork(customer, copyIndex);
	}

	final INode getLocationNode(TCopy customer)
	{
		return locationNode(customer, copyIndex);
	}

	final Attractor getLocationAttractor(TCopy customer)
	{
		return locationAttractor(customer, copyIndex);
	}

	/**
	 * Passes MPS, so the value reaches the Source in the units its MPS-labelled speed hook uses.
	 */
	final double getSpeed(TCopy customer)
	{
		return speed(customer, copyIndex, MPS);
	}

	/**
	 * Also passes incomingEntity, which is null outside injectCopies.
	 */
	final AgentList getCopyPopulation(TCopy customer)
	{
		return population(customer, copyIndex, incomingEntity);
	}
	
	/**
	 * The copy must be a key in infos, put there by newCopyEntity. The record is removed before
	 * onExitCopy runs, so infos holds only copies that have been made and not yet handed back.
	 */
	final void handleCopyExit(TCopy copy)
	{
		CopyInfo<T> info = infos.remove(copy);
		onExitCopy(copy, info.copyIndex, info.entity);
	}

	final void handleEnter(T entity)
	{
		onAtEnter(entity);
	}
	
	/**
	 * For example, if numberOfCopies returns 3, the loop runs with copyIndex 0, 1 and 2 and makes
	 * three inject(1) calls. infos then gains three records that all point to the same original,
	 * with indexes 0 to 2, and copyIndex ends at -1.
	 */
	final void injectCopies(T entity)
	{
		onExit(entity);
		// onExit runs before the count is asked, so it can influence what numberOfCopies returns.
		int copiesCount = numberOfCopies(entity);
		// Must be set before the loop, since newCopyEntity and the Source's hooks read this field
		// and copyIndex during each inject call.
		incomingEntity = entity;
		for (copyIndex = 0; copyIndex < copiesCount; copyIndex++)
		{
			copySource.inject(1);
		}
		// Cleared after the loop, so from then on a copy is linked to its original only through
		// its infos record.
		incomingEntity = null;
		copyIndex = NO_COPY_INDEX;
	}

	/**
	 * Maps each copy made and not yet handed to onExitCopy to its CopyInfo, in creation order. It
	 * is public and drawn in the editor as the infos collection.
	 */
	public LinkedHashMap<Object,CopyInfo<T>> infos = new LinkedHashMap<>();
	
	/**
	 * Entity being split; non-null only inside injectCopies.
	 */
	private T incomingEntity;
	/**
	 * Index of the copy being built; meaningful only inside the injectCopies loop.
	 */
	private int copyIndex;

	
	/**
	 * One line with the block name, then the in, out and outCopy ports, each after its localized
	 * label.
	 */
	@Override
	public String toString()
	{
		String s = getFullName() + ": Split\n";
		s += Messages.get(Messages.PORT_IN) + in + "\n";
		s += Messages.get(Messages.PORT_OUT) + out + "\n";
		s += Messages.get(Messages.PORT_OUT_COPY) + outCopy;
		return s;
	}

	/**
	 * Calls the user hook with the current batch values and reports a copy that is the incoming
	 * entity itself through error. It then stores a new CopyInfo keyed by the copy and casts to
	 * TCopy. That cast is unchecked, so a result of the wrong class fails only where it is used as
	 * TCopy.
	 */
	private TCopy newCopyEntity()
	{
		Agent copy = newEntity(incomingEntity, copyIndex);
		if (copy == incomingEntity)
			error("Copy can't be the same as the incoming entity");
		infos.put(copy, new CopyInfo<>(incomingEntity, copyIndex));
		return (TCopy) copy;
	}

	/**
	 * Agents inside this block are shown as waiting.
	 */
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType()
	{
		return FlowchartActivityType.WAIT;
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	/**
	 * Shape ids of the block icon. The switches below also treat -1 as the root group and 0 as an
	 * empty group, neither of which is in this list.
	 */
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INFO_IN = 1;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INFO_OUT = 2;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INFO_OUT_COPY = 3;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INFO = 4;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_BACKGROUND = 5;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_ICON_LINE = 6;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_LINE_1 = 7;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_MNEMONIC = 8;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_DECORATOR_OUT_COPY = 9;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INDICATOR_NOT_EXIT = 10;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INDICATOR_NOT_EXIT_COPY = 11;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_INDICATORS = 12;
	@MireMexInternalCodegenAPI
	private static final int SHAPE_COUNT = 13;
	/**
	 * Returned for group index 0.
	 */
	@MireMexInternalCodegenAPI
	private static final int[] EMPTY_GROUP = new int[0];
	@MireMexInternalCodegenAPI
	private static final int INITIAL_INDEX = 0;
	/**
	 * Root group, index -1: counters, background, mnemonic and indicators. Three of these are
	 * groups themselves, listed in INFO_GROUP, MNEMONIC_GROUP and INDICATOR_GROUP.
	 */
	@MireMexInternalCodegenAPI
	private static final int[] ROOT_GROUP_CONTENT = 
		{
			SHAPE_INFO,
			SHAPE_BACKGROUND,
			SHAPE_MNEMONIC,
			SHAPE_INDICATORS,
		};
	/**
	 * Value copyIndex holds between batches.
	 */
	@MireMexInternalCodegenAPI
	private static final int NO_COPY_INDEX = -1;
	@MireMexInternalCodegenAPI
	private static final int[] INFO_GROUP = 
		{
			SHAPE_INFO_IN,
			SHAPE_INFO_OUT,
			SHAPE_INFO_OUT_COPY,
		};
	@MireMexInternalCodegenAPI
	private static final int[] MNEMONIC_GROUP = 
		{
			SHAPE_ICON_LINE,
			SHAPE_LINE_1,
		};
	@MireMexInternalCodegenAPI
	private static final int[] INDICATOR_GROUP = 
		{
			SHAPE_DECORATOR_OUT_COPY,
			SHAPE_INDICATOR_NOT_EXIT,
			SHAPE_INDICATOR_NOT_EXIT_COPY,
		};
	
	/**
	 * Point offsets of the background polyline, paired by index with iconPointsDy: six points,
	 * matching getShapeNPoints, and closed, as isShapeClosed reports.
	 */
	@MireMexInternalCodegenAPI
	private static final double[] iconPointsDx = createIconPointsDx();
	@MireMexInternalCodegenAPI
	private static final double[] iconPointsDy = createIconPointsDy();
	@MireMexInternalCodegenAPI
	private static double[] createIconPointsDx()
	{
		return new double[] {0.0, 20.0, 22.0, 22.0, 19.0, -2.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] createIconPointsDy()
	{
		return new double[] {0.0, 0.0, 1.0, 21.0, 22.0, 2.0};
	}
	
	
	/**
	 * Clicking the background toggles counter visibility and clicking the counters hides them;
	 * both cases return false after handling. Every other shape goes to the base class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int itemNumber, double x, double y)
	{
		switch ( shapeId )
		{
			case SHAPE_BACKGROUND:
			{
				setCountersVisible(!isCountersVisible());
				break;
			}
			case SHAPE_INFO:
			{
				setCountersVisible(false);
				break;
			}
			default:
			{
				return super.onShapeClick(shapeId, itemNumber, x, y);
			}
		}
		return false;
	}
	/**
	 * Maps a group index to its member shape ids: -1 is the root, 0 is empty, and the three group
	 * shapes return their member arrays.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int index)
	{
		switch (index)
		{
			case -1: return ROOT_GROUP_CONTENT;
			case SHAPE_INFO: return INFO_GROUP;
			case SHAPE_MNEMONIC: return MNEMONIC_GROUP;
			case SHAPE_INDICATORS: return INDICATOR_GROUP;
			case 0: return EMPTY_GROUP;
		}
		return super.getShapeGroupContent(index);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return "iconInfoIn";
			case SHAPE_INFO_OUT: return "iconInfoOut";
			case SHAPE_INFO_OUT_COPY: return "iconInfoOutCopy";
			case SHAPE_INFO: return "iconInfo";
			case SHAPE_BACKGROUND: return "iconBackground";
			case SHAPE_ICON_LINE: return "iconLine";
			case SHAPE_LINE_1: return "iconLine1";
			case SHAPE_MNEMONIC: return "iconMnemonic";
			case SHAPE_DECORATOR_OUT_COPY: return "decoratorOutCopy";
			case SHAPE_INDICATOR_NOT_EXIT: return "indicatorCouldNotExit";
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return "indicatorCouldNotExitCopy";
			case SHAPE_INDICATORS: return "iconIndicators";
		}
		return super.getNameOfShape(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId)
	{
		switch (shapeId)
		{
			case -1: return SHAPE_GROUP;
			case SHAPE_INFO_IN: return SHAPE_TEXT;
			case SHAPE_INFO_OUT: return SHAPE_TEXT;
			case SHAPE_INFO_OUT_COPY: return SHAPE_TEXT;
			case SHAPE_INFO: return SHAPE_GROUP;
			case SHAPE_BACKGROUND: return SHAPE_POLYLINE;
			case SHAPE_ICON_LINE: return SHAPE_LINE;
			case SHAPE_LINE_1: return SHAPE_LINE;
			case SHAPE_MNEMONIC: return SHAPE_GROUP;
			case SHAPE_DECORATOR_OUT_COPY: return SHAPE_OVAL;
			case SHAPE_INDICATOR_NOT_EXIT: return SHAPE_OVAL;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return SHAPE_OVAL;
			case SHAPE_INDICATORS: return SHAPE_GROUP;
			case 0: return SHAPE_GROUP;
		}
		return super.getShapeType(shapeId);
	}
	/**
	 * The counter group follows the counters switch, and the out-port indicator is shown while out
	 * reports an error.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible( int shapeId)
	{
		switch (shapeId)
		{
			case SHAPE_INFO: return isCountersVisible();
			// shape ids 11 and 12 belong to the embedded copy source
			case SHAPE_DECORATOR_OUT_COPY: return copySource.isShapeVisible(11);
			case SHAPE_INDICATOR_NOT_EXIT: return out.isError();
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return copySource.isShapeVisible(12);
		}
		return super.isShapeVisible(shapeId);
	}
	/**
	 * Fixed layout offsets per shape; ids not listed, including -1 and 0, fall back to the base
	 * class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return 0.0;
			case SHAPE_INFO_OUT: return 24.0;
			case SHAPE_INFO_OUT_COPY: return 24.0;
			case SHAPE_INFO: return 50.0;
			case SHAPE_BACKGROUND: return 50.0;
			case SHAPE_ICON_LINE: return -1.0;
			case SHAPE_LINE_1: return -4.0;
			case SHAPE_MNEMONIC: return 68.0;
			case SHAPE_DECORATOR_OUT_COPY: return 20.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 20.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 20.0;
			case SHAPE_INDICATORS: return 50.0;
		}
		return super.getShapeX(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return 0.0;
			case SHAPE_INFO_OUT: return 0.0;
			case SHAPE_INFO_OUT_COPY: return 20.0;
			case SHAPE_INFO: return 50.0;
			case SHAPE_BACKGROUND: return 49.0;
			case SHAPE_ICON_LINE: return 2.0;
			case SHAPE_LINE_1: return -1.0;
			case SHAPE_MNEMONIC: return 63.0;
			case SHAPE_DECORATOR_OUT_COPY: return 20.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 0.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 20.0;
			case SHAPE_INDICATORS: return 50.0;
		}
		return super.getShapeY(shapeId, itemNumber);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return null;
			case SHAPE_ICON_LINE: return UtilitiesColor.white;
			case SHAPE_LINE_1: return UtilitiesColor.white;
			case SHAPE_DECORATOR_OUT_COPY: return null;
			case SHAPE_INDICATOR_NOT_EXIT: return null;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return null;
		}
		return super.getShapeLineColor(shapeId, itemNumber);
	}
	/**
	 * The background colour depends on whether any entity has entered, via in.count() > 0.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return UtilitiesColor.blue;
			case SHAPE_INFO_OUT: return UtilitiesColor.blue;
			case SHAPE_INFO_OUT_COPY: return UtilitiesColor.blue;
			case SHAPE_BACKGROUND: return IndicatorColors.backgroundColor(in.count() > 0);
			case SHAPE_DECORATOR_OUT_COPY: return IndicatorColors.decoratorColor;
			case SHAPE_INDICATOR_NOT_EXIT: return IndicatorColors.errorColor;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return IndicatorColors.errorColor;
		}
		return super.getShapeFillColor(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return LINE_STYLE_SOLID;
			case SHAPE_ICON_LINE: return LINE_STYLE_SOLID;
			case SHAPE_LINE_1: return LINE_STYLE_SOLID;
			case SHAPE_DECORATOR_OUT_COPY: return LINE_STYLE_SOLID;
			case SHAPE_INDICATOR_NOT_EXIT: return LINE_STYLE_SOLID;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_ICON_LINE: return 2.0;
			case SHAPE_LINE_1: return 2.0;
			case SHAPE_DECORATOR_OUT_COPY: return 0.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 3.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 3.0;
		}
		return super.getShapeLineWidth(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_ICON_LINE: return 0.0;
			case SHAPE_LINE_1: return 6.0;
		}
		return super.getShapeLineDx(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_ICON_LINE: return -6.0;
			case SHAPE_LINE_1: return 0.0;
		}
		return super.getShapeLineDy(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_DECORATOR_OUT_COPY: return 8.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 12.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 12.0;
		}
		return super.getShapeWidth(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_DECORATOR_OUT_COPY: return 80.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 20.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 20.0;
		}
		return super.getShapeHeight(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_DECORATOR_OUT_COPY: return 4.0;
			case SHAPE_INDICATOR_NOT_EXIT: return 6.0;
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return 6.0;
		}
		return super.getShapeRadiusX(shapeId, itemNumber);
	}
	/**
	 * Each listed shape uses its radius X as radius Y, for example 4 for the copy decorator and 6
	 * for both indicators.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_DECORATOR_OUT_COPY: return getShapeRadiusX(shapeId, itemNumber);
			case SHAPE_INDICATOR_NOT_EXIT: return getShapeRadiusX(shapeId, itemNumber);
			case SHAPE_INDICATOR_NOT_EXIT_COPY: return getShapeRadiusX(shapeId, itemNumber);
		}
		return super.getShapeRadiusY(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return 6;
		}
		return super.getShapeNPoints(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return true;
		}
		return super.isShapeClosed(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return iconPointsDx;
		}
		return super.getShapePointsDx(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_BACKGROUND: return iconPointsDy;
		}
		return super.getShapePointsDy(shapeId, itemNumber);
	}
	/**
	 * The in and out counters read the ports' counts; the copy counter is taken from the embedded
	 * Source's own counter text.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return in.count();
			case SHAPE_INFO_OUT: return out.count();
			// shape id 2 of the embedded copy source is its output counter
			case SHAPE_INFO_OUT_COPY: return copySource.getShapeText(2);
		}
		return super.getShapeText(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return labelFont;
			case SHAPE_INFO_OUT: return inFont;
			case SHAPE_INFO_OUT_COPY: return copyFont;
		}
		return super.getShapeFont(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment( int shapeId, int itemNumber)
	{
		switch (shapeId)
		{
			case SHAPE_INFO_IN: return ALIGNMENT_RIGHT;
			case SHAPE_INFO_OUT: return ALIGNMENT_LEFT;
			case SHAPE_INFO_OUT_COPY: return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(shapeId, itemNumber);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape( int shapeId)
	{
		switch (shapeId)
		{
			case 0 : return null;
		}
		return super.getPersistentShape(shapeId);
	}

	@MireMexInternalCodegenAPI
	private static Font inFont;
	@MireMexInternalCodegenAPI
	private static Font copyFont;
	@MireMexInternalCodegenAPI
	private static Font labelFont;
	/**
	 * All three font fields refer to the same Font instance: SansSerif, plain, size 10.
	 */
	static
	{
		labelFont = inFont = new Font("SansSerif", Font.PLAIN, 10);
		copyFont = labelFont;
	}
	/**
	 * Ports are skipped only when the call comes from animation and hideCondition is set. The
	 * three positions match the hit regions in inspectPortAt.
	 */
	@MireMexInternalCodegenAPI
	private void drawPorts(final Panel panel, final Graphics2D g, boolean hideCondition, boolean callFromAnimation )
	{
		if (callFromAnimation && hideCondition) return;
		drawPort(panel, g, 50, 50, -20, -20, null, in); 
		drawPort(panel, g, 70, 50, 0, -20, null, out); 
		drawPort(panel, g, 70, 70, 0, 20, null, outCopy); 
	}
	
	/**
	 * Each parameter is drawn at a fixed spot; the three value parameters use the same coordinates
	 * that inspectParameterAt tests for clicks.
	 */
	@MireMexInternalCodegenAPI
	private void drawParameters(final Panel panel, final Graphics2D g, boolean hideCondition)
	{
		if (!hideCondition)
			drawParameter(panel, g, 350, 100, 10, 0, "numberOfCopies", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 150, 10, 0, "newEntity", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 400, 10, 0, "locationType", locationType, 0);
		if (!hideCondition)
			drawParameter(panel, g, 400, 460, 10, 0, "locationX", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 480, 10, 0, "locationY", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 500, 10, 0, "locationZ", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 580, 10, 0, "locationLatitude", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 600, 10, 0, "locationLongitude", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 640, 10, 0, "locationGeoPlaceName", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 520, 10, 0, "locationXYZInNetwork", locationXYZInNetwork, 0);
		if (!hideCondition)
			drawParameter(panel, g, 430, 540, 10, 0, "locationNetwork", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 680, 10, 0, "locationNode", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 400, 720, 10, 0, "locationAttractor", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 750, 10, 0, "speed", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 300, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
		if (!hideCondition)
			drawParameter(panel, g, 370, 350, 10, 0, "population", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 50, 10, 0, "onAtEnter", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 200, 10, 0, "onExitCopy", null, 4096);
		if (!hideCondition)
			drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
	}

	/**
	 * Coordinates match the hit regions in inspectPlainVariableAt.
	 */
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(final Panel panel, final Graphics2D g, boolean hideCondition)
	{
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 440, 10, 0, "LOCATION_XYZ", LOCATION_XYZ, true);
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 420, 10, 0, "LOCATION_NOT_SPECIFIED", LOCATION_NOT_SPECIFIED, true);
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 660, 10, 0, "LOCATION_NODE", LOCATION_NODE, true);
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 700, 10, 0, "LOCATION_ATTRACTOR", LOCATION_ATTRACTOR, true);
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 560, 10, 0, "LOCATION_LATLON", LOCATION_LATLON, true);
		if (!hideCondition)
			drawPlainVariable(panel, g, 370, 620, 10, 0, "LOCATION_GEO_PLACE", LOCATION_GEO_PLACE, true);
	}

	@MireMexInternalCodegenAPI
	private void drawCollections(final Panel panel, final Graphics2D g, boolean hideCondition)
	{
		if (!hideCondition)
			drawCollection(panel, g, 50, 300, 10, 0, "infos", infos);
	}

	/**
	 * Always passes true as callFromAnimation to the base class, then draws ports, parameters,
	 * variables and the infos collection on top.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel panel, final Graphics2D g, boolean hideCondition, boolean callFromAnimation)
	{
		super.drawModelElements(panel, g, hideCondition, true);
		drawPorts(panel, g, hideCondition, callFromAnimation);
		drawParameters(panel, g, hideCondition);
		drawPlainVariables(panel, g, hideCondition);
		drawCollections(panel, g, hideCondition);
	}
	
	/**
	 * Tests the three value parameters in order, and the first hit opens an inspector at that
	 * parameter's drawn position.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(final Panel panel, double x, double y, boolean hideCondition)
	{
		if (!hideCondition && modelElementContains(x, y, 350, 400))
		{
			panel.addInspect(350, 400, this, "locationType");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 400, 520))
		{
			panel.addInspect(400, 520, this, "locationXYZInNetwork");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 350, 300))
		{
			panel.addInspect(350, 300, this, "addToCustomPopulation");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariableAt(final Panel panel, double x, double y, boolean hideCondition)
	{
		if (!hideCondition && modelElementContains(x, y, 370, 440))
		{
			panel.addInspect(370, 440, this, "LOCATION_XYZ");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 370, 420))
		{
			panel.addInspect(370, 420, this, "LOCATION_NOT_SPECIFIED");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 370, 660))
		{
			panel.addInspect(370, 660, this, "LOCATION_NODE");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 370, 700))
		{
			panel.addInspect(370, 700, this, "LOCATION_ATTRACTOR");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 370, 560))
		{
			panel.addInspect(370, 560, this, "LOCATION_LATLON");
			return true;
		}
		if (!hideCondition && modelElementContains(x, y, 370, 620))
		{
			panel.addInspect(370, 620, this, "LOCATION_GEO_PLACE");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectCollectionAt(final Panel panel, double x, double y, boolean hideCondition)
	{
		if (!hideCondition && modelElementContains(x, y, 50, 300))
		{
			panel.addInspect(50, 300, this, "infos");
			return true;
		}
		return false;
	}

	/**
	 * Unlike the other inspect methods, hideCondition matters here only when callFromAnimation is
	 * set as well.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(final Panel panel, double x, double y, boolean hideCondition, boolean callFromAnimation)
	{
		if (callFromAnimation && hideCondition) return false;
		if (modelElementContains(x, y, 50, 50))
		{
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 70, 50))
		{
			panel.addInspect(70, 50, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 70, 70))
		{
			panel.addInspect(70, 70, this, "outCopy");
			return true;
		}
		return false;
	}
	
	/**
	 * Tries parameters, plain variables, the collection and ports in that order, and the first hit
	 * ends the search; otherwise the base class handles the click with callFromAnimation true.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel panel, double x, double y, int mouseButton,  boolean hideCondition, boolean callFromAnimation)
	{
		if(inspectParameterAt(panel, x, y, hideCondition))
			return true;
		if(inspectPlainVariableAt(panel, x, y, hideCondition))
			return true;
		if(inspectCollectionAt(panel, x, y, hideCondition))
			return true;
		if(inspectPortAt(panel, x, y, hideCondition, callFromAnimation))
			return true;
		return super.onClickModelAt(panel, x, y, mouseButton, hideCondition, true);
	}

	/**
	 * Matches by identity against the three port fields; other ports go to the base class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port)
	{
		if (port == in)
			return "in";
		if (port == out)
			return "out";
		if (port == outCopy)
			return "outCopy";
		return super.getNameOf(port);
	}

	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2308274034640260871L;
	
	
	/**
	 * Creates both children at once, so copySource and transfer exist before any setter or
	 * doCreate runs.
	 */
	public Split(Engine engine, Agent owner, AgentList<? extends Split> ownerPopulation)
	{
		super(engine, owner, ownerPopulation);
		createChildren();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}
	
	
	/**
	 * Also creates the children, for instances that were built without the engine-taking
	 * constructor.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		createChildren();
	}
	
	/**
	 * Each call replaces both child references with new instances.
	 */
	@MireMexInternalCodegenAPI
	private void createChildren()
	{
			copySource = createCopySource();
			transfer = createPlainTransfer();
	}
	
	@MireMexInternalCodegenAPI
	private static void noOpAfterChildren() {}
	
	//Constructors
	public Split()
	{
		 
	}
	/**
	 * Writes the fields directly and creates no children, so no propagation happens here; the
	 * values reach copySource later through applyDefaultsToSource in doCreate.
	 */
	public Split(InitialLocationType locationType, boolean locationXYZInNetwork, boolean addToCustomPopulation)
	{
		markParametersAreSet();
		this.locationType = locationType;
		this.locationXYZInNetwork = locationXYZInNetwork;
		this.addToCustomPopulation = addToCustomPopulation;
	}
	
	@MireMexInternalCodegenAPI
	private static void noOpAfterConstructors() {}

	
	/**
	 * The Source is configured and created first, then the transfer. After that the ports are
	 * mapped, and initial conditions are set last, once the structure is complete.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		configureCopySource(copySource);
		initCopySource(copySource);
		initTransfer( transfer );
		
		// The raw Port cast lets outCopy map to the Source's output regardless of its generic
		// type.
		outCopy.map((Port)( copySource.out ));
		
		
		in.map( transfer.in );
		out.map( transfer.out );
		
		setupInitialConditions_xjal(Split.class);
	}

	/**
	 * Only an extension that is both ExtAgentWithSpatialMetrics and ExtWithSpaceType gets its
	 * speed set, in MPS; any other extension is left unchanged.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext)
	{
		if (ext instanceof ExtAgentWithSpatialMetrics)
		if (ext instanceof ExtWithSpaceType)
		{
			ExtAgentWithSpatialMetrics metrics = (ExtAgentWithSpatialMetrics) ext;
			metrics.setSpeed(10d / 600d ,MPS);
		}
	}

	
	/**
	 * Starts the copy Source before the transfer.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		
		copySource.start();
		transfer.start();
	}
	
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
	}

	@MireMexInternalCodegenAPI
	private static void noOpAfterPlainVariables() {}
	
	/**
	 * Uses a new LinkedList when the base class returns null, then appends copySource and transfer
	 * in that order.
	 */
	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> list = super.getEmbeddedObjects();
		if (list == null) list = new LinkedList<Object>();
		list.add(copySource);
		list.add(transfer);
		return list;
	}
	
	@Override
	public AgentList<? extends Split> getPopulation()
	{
		return super.getPopulation();
	}
	
	@Override
	public List<? extends Split> agentsInRange(double radius)
	{
		return super.agentsInRange(radius);
	}
	
	
	// ports of this block
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Mapped in doCreate to transfer.out, so originals leave the block here.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	/**
	 * Mapped in doCreate to copySource.out, so copies leave the block here.
	 */
	public FlowchartMappedPort outCopy = new FlowchartMappedPort(this);
	

	// children of this block
	@MireMexInternalAPI
	public Source<TCopy> copySource;
	/**
	 * Created by createChildren; its in and out stand behind this block's in and out.
	 */
	@MireMexInternalAPI
	public PlainTransfer<T> transfer;
	



		
	
	/// Notify model elements that they are going to be destroyed
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Ports are notified first, then both children, and the base class last.
		in.onDestroy();
		out.onDestroy();
		outCopy.onDestroy();
		copySource.onDestroy();
		transfer.onDestroy();
		
		super.onDestroy();
	}
 

}
