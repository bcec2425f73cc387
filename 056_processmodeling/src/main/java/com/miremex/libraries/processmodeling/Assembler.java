package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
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
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Assembles a specified number of entities waiting in connected queues
 *
 * @param <T>  type of an arrived entity
 * @param <T1> type of arrived entity to the first queue
 * @param <T2> type of arrived entity to the second queue
 * @param <T3> type of arrived entity to the third queue
 * @param <T4> type of arrived entity to the fourth queue
 * @param <T5> type of arrived entity to the fifth queue
 */
public class Assembler<T extends Agent, T1 extends Agent, T2 extends Agent, T3 extends Agent, T4 extends Agent, T5 extends Agent> extends DEBlock implements EntityLocationUpdater {

	/**
	 * Each input port leads into a hold, and each hold feeds the queue with the same number. A
	 * hold blocks itself once it has let its quantity through. When every queue holds exactly its
	 * quantity, the manual source injects one new entity into the service. When that entity enters
	 * the delay, the parts waiting in the queues are destroyed and the holds are unblocked, so the
	 * next batch can form.
	 */
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2353697882077392849L;

	// input/output ports
	/**
	 * Input port.
	 * Entity that arrives into this port is sent to 'hold1'.
	 */
	public FlowchartMappedPort in1 = new FlowchartMappedPort(this);

	/**
	 * Input port.
	 * Entity that arrives into this port is sent to 'hold2'.
	 */
	public FlowchartMappedPort in2 = new FlowchartMappedPort(this);

	/**
	 * Input port.
	 * Entity that arrives into this port is sent to 'hold3'.
	 */
	public FlowchartMappedPort in3 = new FlowchartMappedPort(this);

	/**
	 * Input port.
	 * Entity that arrives into this port is sent to 'hold4'.
	 */
	public FlowchartMappedPort in4 = new FlowchartMappedPort(this);

	/**
	 * Input port.
	 * Entity that arrives into this port is sent to 'hold5'.
	 */
	public FlowchartMappedPort in5 = new FlowchartMappedPort(this);

	/**
	 * Output port
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);


	/**
	 * Declared in the parameter section. Number of entities of type T1 to assemble
	 */
	public int quantity1;

	/**
	 * Quantities 1 and 2 default to 1, and quantities 3 to 5 default to 0. By default only the
	 * first two inputs take part, because an input with quantity 0 is satisfied by its empty
	 * queue.
	 */
	@MireMexInternalCodegenAPI
	public int _quantity1_DefaultValue_xjal() {
		return 1;
	}

	/**
	 * Sets the value of property {@link #quantity1}.
	 * Number of entities of type T1 to assemble
	 *
	 * @param quantity1 number of entities of type T1 to assemble
	 */
	public void set_quantity1(int quantity1) {
		// Returning here on an unchanged value means hold1 is not touched and onChange is not
		// called. Repeated sets with the same value therefore have no side effects.
		if (quantity1 == this.quantity1) {
			return;
		}
		// The field must be written before updateHold1Quantity runs, because that method reads
		// quantity1 rather than the argument.
		this.quantity1 = quantity1;
		// Only hold1 learns the new count; parts already in queue1 stay where they are. If queue1
		// already holds more parts than the new quantity, the equality test in
		// injectIfAllQueuesReady cannot pass until those parts leave.
		updateHold1Quantity();
		onChange();
	}


	/**
	 * This pushes the current quantity1 to hold1 again without changing it and without calling
	 * onChange.
	 */
	private void refreshHold1Quantity() {
		updateHold1Quantity();
	}

	@MireMexInternalCodegenAPI
	private void updateHold1Quantity() {
				int _quantity1 = quantity1;

		// Passes the new quantity to hold1
		hold1.set_nEntitiesForSelfBlock(_quantity1);
	}

	/**
	 * Declared in the parameter section. Number of entities of type T2 to assemble
	 */
	public int quantity2;

	@MireMexInternalCodegenAPI
	public int _quantity2_DefaultValue_xjal() {
		return 1;
	}

	/**
	 * Sets the value of property {@link #quantity2}.
	 * Number of entities of type T2 to assemble
	 *
	 * @param quantity2 number of entities of type T2 to assemble
	 */
	public void set_quantity2(int quantity2) {
		// This follows the same rule as set_quantity1: an unchanged value causes no update of
		// hold2 and no onChange call.
		if (quantity2 == this.quantity2) {
			return;
		}
		this.quantity2 = quantity2;
		updateHold2Quantity();
		onChange();
	}


	private void refreshHold2Quantity() {
		updateHold2Quantity();
	}

	@MireMexInternalCodegenAPI
	private void updateHold2Quantity() {
				int _quantity2 = quantity2;

		// Passes the new quantity to hold2
		hold2.set_nEntitiesForSelfBlock(_quantity2);
	}

	/**
	 * Declared in the parameter section. Number of entities of type T3 to assemble
	 */
	public int quantity3;

	@MireMexInternalCodegenAPI
	public int _quantity3_DefaultValue_xjal() {
		// With a default of 0, input 3 is not needed for an assembly unless the model sets a
		// positive quantity.
		return 0;
	}

	/**
	 * Sets the value of property {@link #quantity3}.
	 * Number of entities of type T3 to assemble
	 *
	 * @param quantity3 number of entities of type T3 to assemble
	 */
	public void set_quantity3(int quantity3) {
		if (quantity3 == this.quantity3) {
			return;
		}
		this.quantity3 = quantity3;
		updateHold3Quantity();
		onChange();
	}


	private void refreshHold3Quantity() {
		updateHold3Quantity();
	}

	@MireMexInternalCodegenAPI
	private void updateHold3Quantity() {
				int _quantity3 = quantity3;

		// Passes the new quantity to hold3
		hold3.set_nEntitiesForSelfBlock(_quantity3);
	}

	/**
	 * Declared in the parameter section. Number of entities of type T4 to assemble
	 */
	public int quantity4;

	@MireMexInternalCodegenAPI
	public int _quantity4_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * Sets the value of property {@link #quantity4}.
	 * Number of entities of type T4 to assemble
	 *
	 * @param quantity4 number of entities of type T4 to assemble
	 */
	public void set_quantity4(int quantity4) {
		if (quantity4 == this.quantity4) {
			return;
		}
		this.quantity4 = quantity4;
		updateHold4Quantity();
		onChange();
	}


	private void refreshHold4Quantity() {
		updateHold4Quantity();
	}

	@MireMexInternalCodegenAPI
	private void updateHold4Quantity() {
				int _quantity4 = quantity4;

		// Passes the new quantity to hold4
		hold4.set_nEntitiesForSelfBlock(_quantity4);
	}

	/**
	 * Declared in the parameter section. Number of entities of type T5 to assemble
	 */
	public int quantity5;

	@MireMexInternalCodegenAPI
	public int _quantity5_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * Sets the value of property {@link #quantity5}.
	 * Number of entities of type T5 to assemble
	 *
	 * @param quantity5 number of entities of type T5 to assemble
	 */
	public void set_quantity5(int quantity5) {
		if (quantity5 == this.quantity5) {
			return;
		}
		this.quantity5 = quantity5;
		updateHold5Quantity();
		onChange();
	}


	private void refreshHold5Quantity() {
		updateHold5Quantity();
	}

	@MireMexInternalCodegenAPI
	private void updateHold5Quantity() {
				int _quantity5 = quantity5;

		// Passes the new quantity to hold5
		hold5.set_nEntitiesForSelfBlock(_quantity5);
	}

	/**
	 * Must return a new entity, inheriting some of the parameters
	 * of the arrived entities T1 ... T5.
	 *
	 * @param queue1_ the first queue
	 * @param queue2_ the second queue
	 * @param queue3_ the third queue
	 * @param queue4_ the fourth queue
	 * @param queue5_ the fifth queue
	 * @return a new entity
	 */
	public Agent newEntity(Queue<T1> queue1_, Queue<T2> queue2_, Queue<T3> queue3_, Queue<T4> queue4_, Queue<T5> queue5_) {
		return new Agent();
	}


	/**
	 * Declared in the parameter section. Seize resources of a service from one pool
	 */
	public boolean seizeFromOnePool;

	@MireMexInternalCodegenAPI
	public boolean _seizeFromOnePool_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets the value of property {@link #seizeFromOnePool}.
	 * Seize resources of a service from one pool
	 *
	 * @param seizeFromOnePool seize resources of a service from one pool
	 */
	public void set_seizeFromOnePool(boolean seizeFromOnePool) {
		// Nothing changes when the value is unchanged. Otherwise the flag goes to the service
		// before onChange runs.
		if (seizeFromOnePool == this.seizeFromOnePool) {
			return;
		}
		this.seizeFromOnePool = seizeFromOnePool;
		updateServiceSeizeMode();
		onChange();
	}


	private void refreshServiceSeizeMode() {
		updateServiceSeizeMode();
	}

	@MireMexInternalCodegenAPI
	private void updateServiceSeizeMode() {
				boolean _seizeFromOnePool = seizeFromOnePool;

		// Passes the new value to the service
		service.set_seizeFromOnePool(_seizeFromOnePool);
	}

	/**
	 * Specifies one or multiple resource requirements for the job. For every set, it specifies one resource pool
	 * to seize, and how many resource units of that pool should be seized.
	 *
	 * @param entity the arrived entity
	 * @return the set of the resource requirements
	 */
	public ResourcePool[][] resourceSets(T entity) {
		// The default is one requirement set that names no pools: an outer array of length 1
		// holding an empty inner array.
		return new ResourcePool[][]{new ResourcePool[]{}};
	}


	/**
	 * Specifies the resource pool to be seized.
	 * Returns null by default.
	 *
	 * @param entity the arrived entity
	 * @return the resource pool
	 */
	public ResourcePool resourcePool(T entity) {
		return null;
	}


	/**
	 * Specifies how many resource units to seize from the specified resource pool
	 *
	 * @param entity the arrived entity
	 * @return the number of resource units
	 */
	public int resourceQuantity(T entity) {
		return 1;
	}

	/**
	 * Specifies how long the entity will stay in the delay.
	 *
	 * @param entity the arrived entity
	 * @return the time value
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTime(T entity) {
		// The default delay is triangular, with minimum 0.5, mode 1 and maximum 1.5, in seconds.
		// Its mean is (0.5 + 1 + 1.5) / 3 = 1 second.
		return triangular(0.5, 1, 1.5);
	}

	// === Units for method delayTime()
	public final double delayTime(T entity, TimeUnits units) {
		// The value returned by delayTime(entity) is taken as seconds and converted into the
		// requested units. For example, 90 seconds converts to 1.5 when the requested unit is
		// minutes.
		return SECOND.convertTo(delayTime(entity), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return SECOND;
	}

	/**
	 * Return current units of method delayTime()
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_delayTime() {
		return SECOND;
	}


	/**
	 * Declared in the parameter section. Type of location of new entities
	 */
	public InitialLocationType locationType;

	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal() {
		// With this default, the service does not restore the entity location on exit (see
		// updateLocationType).
		return LOCATION_NOT_SPECIFIED;
	}

	/**
	 * Sets the value of property {@link #locationType}.
	 * Type of location of new entities
	 *
	 * @param locationType type of location of new entities
	 */
	public void set_locationType(InitialLocationType locationType) {
		// Enum constants are compared by identity, so only a different constant triggers an update
		// of the service and the source.
		if (locationType == this.locationType) {
			return;
		}
		this.locationType = locationType;
		updateLocationType();
		onChange();
	}


	private void refreshLocationType() {
		updateLocationType();
	}

	@MireMexInternalCodegenAPI
	private void updateLocationType() {
				InitialLocationType _locationType = locationType;
				// The restore flag is true for every location type except LOCATION_NOT_SPECIFIED.
				// setupServiceBlock applies the same rule when the block is first configured, so
				// the two places must change together.
				boolean restorePos_ = _locationType != LOCATION_NOT_SPECIFIED;

		// The service restores the entity location on exit only if a location type is specified
		service.set_restoreEntityLocationOnExit(restorePos_);
		// The service is updated before the source, and both read the same local copy of the
		// field.
		source.set_locationType(_locationType);
	}

	/**
	 * Specifies the entity location as a {@code double} X-coordinate. Allowed only when {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ}
	 * location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return the {@code double} X-coordinate of the entity on the animation
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ
	 */
	public double locationX(T agent) {
		// These location callbacks are read by the embedded source only through the query methods
		// below. Their defaults of 0 place a new entity at the origin when LOCATION_XYZ is chosen
		// and nothing is overridden.
		return 0;
	}

	/**
	 * Specifies the entity location as a {@code double} Y-coordinate. Allowed only when {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ}
	 * location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return the Y-coordinate of the entity on the animation
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ
	 */
	public double locationY(T agent) {
		return 0;
	}

	/**
	 * Specifies the entity location as a {@code double} Z-coordinate. Allowed only when {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ}
	 * location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return the {@code double} Z-coordinate of the entity on the animation
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_XYZ
	 */
	public double locationZ(T agent) {
		return 0;
	}

	/**
	 * Specifies latitude of entity location. Allowed only when {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_LATLON}
	 * location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return latitude of entity location
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_LATLON
	 */
	public double locationLatitude(T agent) {
		return 0;
	}

	/**
	 * Specifies longitude of entity location. Allowed only when {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_LATLON}
	 * location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return longitude of entity location
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_LATLON
	 */
	public double locationLongitude(T agent) {
		return 0;
	}

	/**
	 * Specifies geographical place of entity location. Allowed only when
	 * {@link com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_GEO_PLACE} location type is selected.
	 *
	 * @param agent the arrived entity
	 * @return the specified geographical place of entity location
	 * @see #locationType
	 * @see com.miremex.libraries.processmodeling.InitialLocationType#LOCATION_GEO_PLACE
	 */
	public String locationGeoPlaceName(T agent) {
		// A null default means no place name is given. It applies only with LOCATION_GEO_PLACE.
		return null;
	}

	/**
	 * Declared in the parameter section. Place entities in a network?
	 */
	public boolean locationXYZInNetwork;

	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets the value of property {@link #locationXYZInNetwork}.
	 * Place entities in a network?
	 *
	 * @param locationXYZInNetwork place entities in a network?
	 */
	public void set_locationXYZInNetwork(boolean locationXYZInNetwork) {
		if (locationXYZInNetwork == this.locationXYZInNetwork) {
			return;
		}
		// The source alone receives this flag; the service and queues do not use it.
		this.locationXYZInNetwork = locationXYZInNetwork;
		updateSourceLocationInNetwork();
		onChange();
	}


	private void refreshSourceLocationInNetwork() {
		updateSourceLocationInNetwork();
	}

	@MireMexInternalCodegenAPI
	private void updateSourceLocationInNetwork() {
				boolean _locationXYZInNetwork = locationXYZInNetwork;

		// Passes the new value to the source
		source.set_locationXYZInNetwork(_locationXYZInNetwork);
	}

	/**
	 * Specifies the network where the entity is located.
	 *
	 * @param agent the arrived entity
	 * @return the network of the entity location
	 * @see #locationType
	 */
	public INetwork locationNetwork(T agent) {
		return null;
	}


	/**
	 * Specifies the network node where the entity should be placed
	 * (only if {@link #locationType} is set to LOCATION_NODE)
	 *
	 * @param agent the arrived entity
	 * @return the network node where the entity should be placed
	 */
	public INode locationNode(T agent) {
		return null;
	}


	/**
	 * Specifies the attractor where the entity should be placed
	 * (only if {@link #locationType} is set to LOCATION_ATTRACTOR)
	 *
	 * @param agent the arrived entity
	 * @return the attractor where the entity should be placed
	 */
	public Attractor locationAttractor(T agent) {
		return null;
	}

	/**
	 * Specifies the speed of the new entity.
	 *
	 * @param entity the arrived entity
	 * @return the entity speed in meters per second
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed(T entity) {
		// The default speed is 10 meters per second. speed(entity, units) converts from that unit;
		// for example, 10 m/s is 36 km/h.
		return 10;
	}

	// === Units for method speed()
	public final double speed(T entity, SpeedUnits units) {
		// The value of speed(entity) is always interpreted as meters per second before conversion.
		return MPS.convertTo(speed(entity), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}

	/**
	 * Return current units of method speed()
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}


	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located during the delay
	 */
	public AnimationStaticLocationProvider entityLocationDelay;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationDelay_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationDelay}.
	 * Location that specifies where in the graphics the entities will be located during the delay
	 *
	 * @param entityLocationDelay location that specifies where in the graphics the entities will be located during the delay
	 */
	public void set_entityLocationDelay(AnimationStaticLocationProvider entityLocationDelay) {
		// References are compared by identity. A distinct location object is therefore still
		// pushed to the service even if it describes the same place.
		if (entityLocationDelay == this.entityLocationDelay) {
			return;
		}
		this.entityLocationDelay = entityLocationDelay;
		updateServiceDelayLocation();
		onChange();
	}


	private void refreshServiceDelayLocation() {
		updateServiceDelayLocation();
	}

	@MireMexInternalCodegenAPI
	private void updateServiceDelayLocation() {
				AnimationStaticLocationProvider _entityLocationDelay = entityLocationDelay;

		// Passes the new location to the service
		service.set_entityLocationDelay(_entityLocationDelay);
	}

	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located in queue1
	 */
	public AnimationStaticLocationProvider entityLocationQueue1;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationQueue1_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationQueue1}.
	 * Location that specifies where in the graphics the entities will be located in queue1
	 *
	 * @param entityLocationQueue1 location that specifies where in the graphics the entities will be located in queue1
	 */
	public void set_entityLocationQueue1(AnimationStaticLocationProvider entityLocationQueue1) {
		// Only queue1 uses this location. The other queues keep their own settings.
		if (entityLocationQueue1 == this.entityLocationQueue1) {
			return;
		}
		this.entityLocationQueue1 = entityLocationQueue1;
		updateQueue1Location();
		onChange();
	}


	private void refreshQueue1Location() {
		updateQueue1Location();
	}

	@MireMexInternalCodegenAPI
	private void updateQueue1Location() {
				AnimationStaticLocationProvider _entityLocationQueue1 = entityLocationQueue1;

		// Passes the new location to queue1
		queue1.set_entityLocation(_entityLocationQueue1);
	}

	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located in queue2
	 */
	public AnimationStaticLocationProvider entityLocationQueue2;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationQueue2_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationQueue2}.
	 * Location that specifies where in the graphics the entities will be located in queue2
	 *
	 * @param entityLocationQueue2 location that specifies where in the graphics the entities will be located in queue2
	 */
	public void set_entityLocationQueue2(AnimationStaticLocationProvider entityLocationQueue2) {
		if (entityLocationQueue2 == this.entityLocationQueue2) {
			return;
		}
		this.entityLocationQueue2 = entityLocationQueue2;
		updateQueue2Location();
		onChange();
	}


	private void refreshQueue2Location() {
		updateQueue2Location();
	}

	@MireMexInternalCodegenAPI
	private void updateQueue2Location() {
				AnimationStaticLocationProvider _entityLocationQueue2 = entityLocationQueue2;

		// Passes the new location to queue2
		queue2.set_entityLocation(_entityLocationQueue2);
	}

	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located in queue3
	 */
	public AnimationStaticLocationProvider entityLocationQueue3;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationQueue3_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationQueue3}.
	 * Location that specifies where in the graphics the entities will be located in queue3
	 *
	 * @param entityLocationQueue3 location that specifies where in the graphics the entities will be located in queue3
	 */
	public void set_entityLocationQueue3(AnimationStaticLocationProvider entityLocationQueue3) {
		if (entityLocationQueue3 == this.entityLocationQueue3) {
			return;
		}
		this.entityLocationQueue3 = entityLocationQueue3;
		updateQueue3Location();
		onChange();
	}


	private void refreshQueue3Location() {
		updateQueue3Location();
	}

	@MireMexInternalCodegenAPI
	private void updateQueue3Location() {
				AnimationStaticLocationProvider _entityLocationQueue3 = entityLocationQueue3;

		// Passes the new location to queue3
		queue3.set_entityLocation(_entityLocationQueue3);
	}

	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located in queue4
	 */
	public AnimationStaticLocationProvider entityLocationQueue4;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationQueue4_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationQueue4}.
	 * Location that specifies where in the graphics the entities will be located in queue4
	 *
	 * @param entityLocationQueue4 location that specifies where in the graphics the entities will be located in queue4
	 */
	public void set_entityLocationQueue4(AnimationStaticLocationProvider entityLocationQueue4) {
		if (entityLocationQueue4 == this.entityLocationQueue4) {
			return;
		}
		this.entityLocationQueue4 = entityLocationQueue4;
		updateQueue4Location();
		onChange();
	}


	private void refreshQueue4Location() {
		updateQueue4Location();
	}

	@MireMexInternalCodegenAPI
	private void updateQueue4Location() {
				AnimationStaticLocationProvider _entityLocationQueue4 = entityLocationQueue4;

		// Passes the new location to queue4
		queue4.set_entityLocation(_entityLocationQueue4);
	}

	/**
	 * Declared in the parameter section. Location that specifies where in the graphics the entities will be located in queue5
	 */
	public AnimationStaticLocationProvider entityLocationQueue5;

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocationQueue5_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets the value of property {@link #entityLocationQueue5}.
	 * Location that specifies where in the graphics the entities will be located in queue5
	 *
	 * @param entityLocationQueue5 location that specifies where in the graphics the entities will be located in queue5
	 */
	public void set_entityLocationQueue5(AnimationStaticLocationProvider entityLocationQueue5) {
		if (entityLocationQueue5 == this.entityLocationQueue5) {
			return;
		}
		this.entityLocationQueue5 = entityLocationQueue5;
		updateQueue5Location();
		onChange();
	}


	private void refreshQueue5Location() {
		updateQueue5Location();
	}

	@MireMexInternalCodegenAPI
	private void updateQueue5Location() {
				AnimationStaticLocationProvider _entityLocationQueue5 = entityLocationQueue5;

		// Passes the new location to queue5
		queue5.set_entityLocation(_entityLocationQueue5);
	}

	/**
	 * Priority of the task of the entity when seizing service resources
	 *
	 * @param agent the arrived entity
	 * @return priority value
	 */
	public double priority(T agent) {
		// The default priority is 0 for every assembled entity. The service reads it through
		// queryPriority.
		return 0;
	}

	/**
	 * Specifies whether the task of the entity may preempt other tasks
	 *
	 * @param agent the arrived entity
	 * @return true if the entity is allowed to preempt, otherwise false
	 */
	public boolean taskMayPreemptOtherTasks(T agent) {
		// With the defaults, a task may preempt others, but the policy PP_NO_PREEMPTION applies to
		// this entity's own task.
		return true;
	}

	/**
	 * Defines entity behavior after its interruption.
	 *
	 * @param agent the arrived entity
	 * @return the preemption policy for the entity
	 * @see com.miremex.libraries.processmodeling.TaskPreemptionPolicy
	 */
	public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
		return PP_NO_PREEMPTION;
	}

	// === Task preemption policies
	public static final TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
	/**
	 * These aliases let model code inside the block use the short names. drawPlainVariables and
	 * inspectPlainVariableAt list the same names and must stay in step with them.
	 */
	public static final TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING;
	public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
	public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;
	public static final TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;

	// === Location types
	public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
	/**
	 * LOCATION_NOT_SPECIFIED is the one value that turns off restoring the entity location in the
	 * service.
	 */
	public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
	public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
	public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
	public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
	public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;

	/**
	 * Specifies the Enter which receives entities whose tasks were terminated
	 *
	 * @param entity            actor of termination
	 * @param entityToTerminate the entity to be terminated
	 * @return returns the Enter
	 */
	public Enter terminatedTasksEnter(T entity, Agent entityToTerminate) {
		// A null default means no Enter is given for entities whose tasks are terminated.
		return null;
	}


	/**
	 * Declared in the parameter section. Suspend and resume entities?
	 */
	public boolean suspendResumeEntities;

	@MireMexInternalCodegenAPI
	public boolean _suspendResumeEntities_DefaultValue_xjal() {
		// Unlike the other boolean parameters, this one defaults to true.
		return true;
	}

	/**
	 * Sets the value of property {@link #suspendResumeEntities}.
	 * Suspend and resume entities?
	 *
	 * @param suspendResumeEntities suspend and resume entities?
	 */
	public void set_suspendResumeEntities(boolean suspendResumeEntities) {
		if (suspendResumeEntities == this.suspendResumeEntities) {
			return;
		}
		this.suspendResumeEntities = suspendResumeEntities;
		updateServiceSuspendResume();
		onChange();
	}


	private void refreshServiceSuspendResume() {
		updateServiceSuspendResume();
	}

	@MireMexInternalCodegenAPI
	private void updateServiceSuspendResume() {
				boolean _suspendResumeEntities = suspendResumeEntities;

		// Passes the new value to the service
		service.set_suspendResumeEntities(_suspendResumeEntities);
	}

	/**
	 * Declared in the parameter section. Allow selecting resource to seize?
	 */
	public boolean customizeResourceChoice;

	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		// When this is false, the service does not apply resourceChoiceCondition when choosing
		// units; the condition below only matters once it is switched on.
		return false;
	}

	/**
	 * Sets the value of property {@link #customizeResourceChoice}.
	 * Allow selecting resource to seize?
	 *
	 * @param customizeResourceChoice allow selecting resource to seize?
	 */
	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		if (customizeResourceChoice == this.customizeResourceChoice) {
			return;
		}
		this.customizeResourceChoice = customizeResourceChoice;
		updateServiceCustomizeResourceChoice();
		onChange();
	}


	private void refreshServiceCustomizeResourceChoice() {
		updateServiceCustomizeResourceChoice();
	}

	@MireMexInternalCodegenAPI
	private void updateServiceCustomizeResourceChoice() {
				boolean _customizeResourceChoice = customizeResourceChoice;

		// Passes the new value to the service
		service.set_customizeResourceChoice(_customizeResourceChoice);
	}

	/**
	 * Specifies whether a particular resource unit should be considered
	 * as available.
	 *
	 * @param entity the arrived entity
	 * @param agent  the agent that represents a resource unit
	 * @param pool   the resource pool
	 * @return true if the resource unit should be used
	 */
	public boolean resourceChoiceCondition(T entity, Agent agent, ResourcePool pool) {
		return true;
	}

	/**
	 * Declared in the parameter section. Add entities into a custom population?
	 */
	public boolean addToCustomPopulation;

	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		// The population callback only matters when this flag is on; with the default false, the
		// source does not use it.
		return false;
	}

	/**
	 * Sets the value of property {@link #addToCustomPopulation}.
	 * Add entities into a custom population?
	 *
	 * @param addToCustomPopulation add entities into a custom population?
	 */
	public void set_addToCustomPopulation(boolean addToCustomPopulation) {
		if (addToCustomPopulation == this.addToCustomPopulation) {
			return;
		}
		this.addToCustomPopulation = addToCustomPopulation;
		updateSourceCustomPopulation();
		onChange();
	}


	private void refreshSourceCustomPopulation() {
		updateSourceCustomPopulation();
	}

	@MireMexInternalCodegenAPI
	private void updateSourceCustomPopulation() {
				boolean _addToCustomPopulation = addToCustomPopulation;

		// Passes the new value to the source
		source.set_addToCustomPopulation(_addToCustomPopulation);
	}

	/**
	 * Returns the custom population the new entity is added to.
	 *
	 * @param agent the entity to be added into the population
	 * @return the custom population
	 */
	public AgentList population(T agent) {
		// A null default means no custom population is given.
		return null;
	}

	/**
	 * Declared in the parameter section. Force statistics collection in connected queues and the service
	 */
	public boolean forceStatisticsCollection;

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets the value of property {@link #forceStatisticsCollection}.
	 * Force statistics collection in connected queues and the service
	 *
	 * @param forceStatisticsCollection force statistics collection in connected queues and the service
	 */
	public void set_forceStatisticsCollection(boolean forceStatisticsCollection) {
		if (forceStatisticsCollection == this.forceStatisticsCollection) {
			return;
		}
		this.forceStatisticsCollection = forceStatisticsCollection;
		updateStatisticsCollection();
		onChange();
	}


	private void refreshStatisticsCollection() {
		updateStatisticsCollection();
	}

	@MireMexInternalCodegenAPI
	private void updateStatisticsCollection() {
				// All five queues receive the flag, including those whose quantity is 0, together
				// with the service.
				boolean _forceStatisticsCollection = forceStatisticsCollection;

		// Passes the new value to all queues and the service
		queue1.set_forceStatisticsCollection(_forceStatisticsCollection);
		queue2.set_forceStatisticsCollection(_forceStatisticsCollection);
		queue3.set_forceStatisticsCollection(_forceStatisticsCollection);
		queue4.set_forceStatisticsCollection(_forceStatisticsCollection);
		queue5.set_forceStatisticsCollection(_forceStatisticsCollection);
		service.set_forceStatisticsCollection(_forceStatisticsCollection);
	}

	/**
	 * This method is called when an entity of the type T1 enters 'hold1'.
	 *
	 * @param entity the entity
	 */
	public void onEnter1(T1 entity) {
	}

	/**
	 * This method is called when an entity of the type T2 enters 'hold2'.
	 *
	 * @param entity the entity
	 */
	public void onEnter2(T2 entity) {
	}

	/**
	 * This method is called when an entity of the type T3 enters 'hold3'.
	 *
	 * @param entity the entity
	 */
	public void onEnter3(T3 entity) {
	}

	/**
	 * This method is called when an entity of the type T4 enters 'hold4'.
	 *
	 * @param entity the entity
	 */
	public void onEnter4(T4 entity) {
	}

	/**
	 * This method is called when an entity of the type T5 enters 'hold5'.
	 *
	 * @param entity the entity
	 */
	public void onEnter5(T5 entity) {
	}

	/**
	 * This method is called when the assembled entity enters the delay
	 *
	 * @param entity the entity that entered the delay
	 */
	public void onEnterDelay(T entity) {
	}

	/**
	 * This method is called when the assembled entity is about to exit the delay
	 *
	 * @param entity the entity
	 */
	public void onAtExit(T entity) {
	}

	/**
	 * This method is called when an entity exits the element via port 'out'
	 *
	 * @param entity the entity that exited the element via port 'out'
	 */
	public void onExit(T entity) {
	}

	/**
	 * Fired when a task of an entity is terminated
	 *
	 * @param entity2          terminated entity
	 * @param productiveEntity the other agent involved
	 */
	public void onTaskTerminated(T entity2, Agent productiveEntity) {
	}

	/**
	 * Fired when a task of an entity is suspended
	 *
	 * @param entity           the entity that is suspended
	 * @param productiveEntity the other agent involved
	 */
	public void onTaskSuspended(T entity, Agent productiveEntity) {
	}

	/**
	 * Fired when a task of an entity is resumed
	 *
	 * @param entity1          the entity resumed
	 * @param productiveEntity the other agent involved
	 */
	public void onTaskResumed(T entity1, Agent productiveEntity) {
	}

	// --- embedded blocks
	public Queue<T1> queue1;
	/**
	 * These block fields are null after the no-argument constructor until
	 * instantiateBaseStructure_xjal calls createEmbeddedBlocks. The engine constructor fills them
	 * immediately.
	 */
	@MireMexInternalAPI
	public Hold<T1> hold1;
	@MireMexInternalAPI
	public Hold<T2> hold2;
	public Queue<T2> queue2;
	public Queue<T3> queue3;
	@MireMexInternalAPI
	public Hold<T3> hold3;
	@MireMexInternalAPI
	public Hold<T4> hold4;
	public Queue<T4> queue4;
	public Queue<T5> queue5;
	@MireMexInternalAPI
	public Hold<T5> hold5;
	/**
	 * The service holds the assembled entity through resource seizing and the delay. The source
	 * creates that entity.
	 */
	public Service<T> service;
	@MireMexInternalAPI
	public Source<T> source;

	@Override
	public void setParametersToDefaultValues() {
		// The superclass defaults are applied first. Writing the fields directly does not reach
		// the embedded blocks, which read the fields when doCreate configures them.
		super.setParametersToDefaultValues();
		quantity1 = _quantity1_DefaultValue_xjal();
		quantity2 = _quantity2_DefaultValue_xjal();
		quantity3 = _quantity3_DefaultValue_xjal();
		quantity4 = _quantity4_DefaultValue_xjal();
		quantity5 = _quantity5_DefaultValue_xjal();
		seizeFromOnePool = _seizeFromOnePool_DefaultValue_xjal();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		entityLocationDelay = _entityLocationDelay_DefaultValue_xjal();
		entityLocationQueue1 = _entityLocationQueue1_DefaultValue_xjal();
		entityLocationQueue2 = _entityLocationQueue2_DefaultValue_xjal();
		entityLocationQueue3 = _entityLocationQueue3_DefaultValue_xjal();
		entityLocationQueue4 = _entityLocationQueue4_DefaultValue_xjal();
		entityLocationQueue5 = _entityLocationQueue5_DefaultValue_xjal();
		suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
		customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// Every name handled here must also appear in getParameterNames and getParameter. Unknown
		// names fall through to the superclass.
		switch (name) {
			case "quantity1":
				// With callOnChange, the setter pushes the value into the embedded block and calls
				// onChange, unless the value is unchanged. Without it, only the field changes, and
				// the embedded block keeps its old value until the matching update runs.
				if (callOnChange) {
					// Any Number is accepted. intValue truncates, so 2.9 becomes 2, and a long
					// outside the int range wraps.
					set_quantity1(((Number) value).intValue());
				} else {
					quantity1 = ((Number) value).intValue();
				}
				return true;
			case "quantity2":
				if (callOnChange) {
					set_quantity2(((Number) value).intValue());
				} else {
					quantity2 = ((Number) value).intValue();
				}
				return true;
			case "quantity3":
				if (callOnChange) {
					set_quantity3(((Number) value).intValue());
				} else {
					quantity3 = ((Number) value).intValue();
				}
				return true;
			case "quantity4":
				if (callOnChange) {
					set_quantity4(((Number) value).intValue());
				} else {
					quantity4 = ((Number) value).intValue();
				}
				return true;
			case "quantity5":
				if (callOnChange) {
					set_quantity5(((Number) value).intValue());
				} else {
					quantity5 = ((Number) value).intValue();
				}
				return true;
			case "suspendResumeEntities":
				if (callOnChange) {
					// The Boolean cast unboxes the value. A null value throws
					// NullPointerException, and a value that is not a Boolean throws
					// ClassCastException.
					set_suspendResumeEntities((Boolean) value);
				} else {
					suspendResumeEntities = (Boolean) value;
				}
				return true;
			case "entityLocationDelay":
				if (callOnChange) {
					// Location parameters accept null, which matches their defaults.
					set_entityLocationDelay((AnimationStaticLocationProvider) value);
				} else {
					entityLocationDelay = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "locationXYZInNetwork":
				if (callOnChange) {
					set_locationXYZInNetwork((Boolean) value);
				} else {
					locationXYZInNetwork = (Boolean) value;
				}
				return true;
			case "locationType":
				if (callOnChange) {
					// The value must be an InitialLocationType; null is accepted by the cast and
					// then compared against LOCATION_NOT_SPECIFIED in updateLocationType.
					set_locationType((InitialLocationType) value);
				} else {
					locationType = (InitialLocationType) value;
				}
				return true;
			case "seizeFromOnePool":
				if (callOnChange) {
					set_seizeFromOnePool((Boolean) value);
				} else {
					seizeFromOnePool = (Boolean) value;
				}
				return true;
			case "forceStatisticsCollection":
				if (callOnChange) {
					set_forceStatisticsCollection((Boolean) value);
				} else {
					forceStatisticsCollection = (Boolean) value;
				}
				return true;
			case "entityLocationQueue1":
				if (callOnChange) {
					set_entityLocationQueue1((AnimationStaticLocationProvider) value);
				} else {
					entityLocationQueue1 = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "entityLocationQueue2":
				if (callOnChange) {
					set_entityLocationQueue2((AnimationStaticLocationProvider) value);
				} else {
					entityLocationQueue2 = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "entityLocationQueue3":
				if (callOnChange) {
					set_entityLocationQueue3((AnimationStaticLocationProvider) value);
				} else {
					entityLocationQueue3 = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "entityLocationQueue4":
				if (callOnChange) {
					set_entityLocationQueue4((AnimationStaticLocationProvider) value);
				} else {
					entityLocationQueue4 = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "entityLocationQueue5":
				if (callOnChange) {
					set_entityLocationQueue5((AnimationStaticLocationProvider) value);
				} else {
					entityLocationQueue5 = (AnimationStaticLocationProvider) value;
				}
				return true;
			case "customizeResourceChoice":
				if (callOnChange) {
					set_customizeResourceChoice((Boolean) value);
				} else {
					customizeResourceChoice = (Boolean) value;
				}
				return true;
			case "addToCustomPopulation":
				if (callOnChange) {
					set_addToCustomPopulation((Boolean) value);
				} else {
					addToCustomPopulation = (Boolean) value;
				}
				return true;
			default:
				break;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		// The method's own type parameter T hides the class parameter T, and the caller chooses
		// the result type. A wrong choice fails with ClassCastException at the caller, not here.
		switch (name) {
			case "quantity1":
				// Primitive parameters are returned boxed, as Integer or Boolean.
				return (T) Integer.valueOf(quantity1);
			case "quantity2":
				return (T) Integer.valueOf(quantity2);
			case "quantity3":
				return (T) Integer.valueOf(quantity3);
			case "quantity4":
				return (T) Integer.valueOf(quantity4);
			case "quantity5":
				return (T) Integer.valueOf(quantity5);
			case "suspendResumeEntities":
				return (T) Boolean.valueOf(suspendResumeEntities);
			case "entityLocationDelay":
				return (T) entityLocationDelay;
			case "locationXYZInNetwork":
				return (T) Boolean.valueOf(locationXYZInNetwork);
			case "locationType":
				return (T) locationType;
			case "seizeFromOnePool":
				return (T) Boolean.valueOf(seizeFromOnePool);
			case "forceStatisticsCollection":
				return (T) Boolean.valueOf(forceStatisticsCollection);
			case "entityLocationQueue1":
				return (T) entityLocationQueue1;
			case "entityLocationQueue2":
				return (T) entityLocationQueue2;
			case "entityLocationQueue3":
				return (T) entityLocationQueue3;
			case "entityLocationQueue4":
				return (T) entityLocationQueue4;
			case "entityLocationQueue5":
				return (T) entityLocationQueue5;
			case "customizeResourceChoice":
				return (T) Boolean.valueOf(customizeResourceChoice);
			case "addToCustomPopulation":
				return (T) Boolean.valueOf(addToCustomPopulation);
			default:
				break;
		}
		return (T) super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// The names are cached in a static field, so they are built once and shared by every
		// Assembler instance. The superclass names come first, followed by these in declaration
		// order.
		String[] names = parameterNames;
		if (names == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("quantity1");
			list.add("quantity2");
			list.add("quantity3");
			list.add("quantity4");
			list.add("quantity5");
			list.add("seizeFromOnePool");
			list.add("locationType");
			list.add("locationXYZInNetwork");
			list.add("entityLocationDelay");
			list.add("entityLocationQueue1");
			list.add("entityLocationQueue2");
			list.add("entityLocationQueue3");
			list.add("entityLocationQueue4");
			list.add("entityLocationQueue5");
			list.add("suspendResumeEntities");
			list.add("customizeResourceChoice");
			list.add("addToCustomPopulation");
			list.add("forceStatisticsCollection");
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// This static cache is built on the first call from the superclass descriptors plus those
		// of Assembler.class, and is then shared by all instances.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Assembler.class);
		}
		return elementDescriptors;
	}

	private void notifyEnter1(T1 entity) {
		onEnter1(entity);
	}

	private void notifyEnter2(T2 entity) {
		onEnter2(entity);
	}

	private void notifyEnter3(T3 entity) {
		onEnter3(entity);
	}

	private void notifyEnter4(T4 entity) {
		onEnter4(entity);
	}

	private void notifyEnter5(T5 entity) {
		onEnter5(entity);
	}

	private ResourcePool[][] queryResourceSets(T entity) {
		return resourceSets(entity);
	}

	private ResourcePool queryResourcePool(T entity) {
		return resourcePool(entity);
	}

	private int queryResourceQuantity(T entity) {
		return resourceQuantity(entity);
	}

	private double queryDelayTime(T entity) {
		// The service always receives the delay in seconds, whatever unit the model uses
		// elsewhere.
		return delayTime(entity, SECOND);
	}

	private double queryPriority(T entity) {
		return priority(entity);
	}

	private boolean queryTaskMayPreemptOtherTasks(T entity) {
		return taskMayPreemptOtherTasks(entity);
	}

	private TaskPreemptionPolicy queryTaskPreemptionPolicy(T entity) {
		return taskPreemptionPolicy(entity);
	}

	private Enter queryTerminatedTasksEnter(T entity, Agent entityToTerminate) {
		return terminatedTasksEnter(entity, entityToTerminate);
	}

	private boolean queryResourceChoiceCondition(T entity, Agent agent, ResourcePool pool) {
		return resourceChoiceCondition(entity, agent, pool);
	}

	private void notifyEnterDelay(T entity) {
		// The assembled entity must carry a TransferState extension. Its activity type changes
		// from the default WAIT to WORK for its time in the delay.
		TransferState state = (TransferState) entity.ext(ProcessModelKeys.TRANSFER_STATE);
		state.setFlowchartActivityType(FlowchartActivityType.WORK, this);
		// The parts are consumed by the assembled entity
		destroyQueuedEntities();
		// The parts are destroyed before the holds reopen, so the queues are empty when the next
		// batch arrives. If the order were reversed, new parts could join the old ones and push
		// the queue sizes past their quantities, and the equality test would not fire.
		hold1.unblock();
		hold2.unblock();
		hold3.unblock();
		hold4.unblock();
		hold5.unblock();
		// The user callback runs last, after the parts are gone and the holds are open. Any
		// entities it reads from queue1 to queue5 already belong to the next batch.
		onEnterDelay(entity);
	}

	private void notifyAtExit(T entity) {
		onAtExit(entity);
	}

	private void notifyExit(T entity) {
		onExit(entity);
	}

	final void notifyTaskTerminated(T entity, Agent productiveEntity) {
		onTaskTerminated(entity, productiveEntity);
	}

	final void notifyTaskSuspended(T entity, Agent productiveEntity) {
		onTaskSuspended(entity, productiveEntity);
	}

	final void notifyTaskResumed(T product, Agent entity) {
		onTaskResumed(product, entity);
	}

	final Agent createEntity() {
		// The queues are passed while they still hold the complete batch, because the parts are
		// destroyed only once the assembled entity enters the delay. newEntity can therefore read
		// their parameters.
		return newEntity(queue1, queue2, queue3, queue4, queue5);
	}

	private double queryLocationX(T entity) {
		return locationX(entity);
	}

	private double queryLocationY(T entity) {
		return locationY(entity);
	}

	private double queryLocationZ(T entity) {
		return locationZ(entity);
	}

	final double queryLocationLatitude(T entity) {
		return locationLatitude(entity);
	}

	final double queryLocationLongitude(T entity) {
		return locationLongitude(entity);
	}

	final String queryLocationGeoPlaceName(T entity) {
		return locationGeoPlaceName(entity);
	}

	final INetwork queryLocationNetwork(T entity) {
		return locationNetwork(entity);
	}

	final INode queryLocationNode(T entity) {
		return locationNode(entity);
	}

	final Attractor queryLocationAttractor(T entity) {
		return locationAttractor(entity);
	}

	final double querySpeed(T entity) {
		// The speed is always handed to the source in meters per second.
		return speed(entity, MPS);
	}

	final AgentList queryPopulation(T entity) {
		return population(entity);
	}

	/**
	 * Injects an entity if all the preceding queues contain enough entities
	 */
	private void injectIfAllQueuesReady() {
		// The test uses equality, not "at least". A quantity of 0 is met by an empty queue, while
		// a negative quantity can never be met, so nothing is assembled. For example, with
		// quantities 2, 1, 0, 0, 0 the test passes once queue1 holds 2 parts and queue2 holds 1.
		if (queue1.size() == quantity1 &&
				queue2.size() == quantity2 &&
				queue3.size() == quantity3 &&
				queue4.size() == quantity4 &&
				queue5.size() == quantity5) {
			// Each complete batch yields exactly one new entity. This is the only place in this
			// class that calls inject, and the source is set to MANUAL arrivals.
			source.inject(1);
		}
	}


	/**
	 * Returns a text description of the element
	 *
	 * @return text description
	 */
	@Override
	public String toString() {
		String t = getFullName() + ": Assembler\n";
		t += Messages.get(Messages.ASSEMBLER_QUANTITY1) + format(quantity1) + "\n";
		t += Messages.get(Messages.ASSEMBLER_QUANTITY2) + format(quantity2) + "\n";
		t += Messages.get(Messages.ASSEMBLER_QUANTITY3) + format(quantity3) + "\n";
		t += Messages.get(Messages.ASSEMBLER_QUANTITY4) + format(quantity4) + "\n";
		t += Messages.get(Messages.ASSEMBLER_QUANTITY5) + format(quantity5) + "\n";
		t += Messages.get(Messages.ASSEMBLER_IN1) + in1 + "\n";
		t += Messages.get(Messages.ASSEMBLER_IN2) + in2 + "\n";
		t += Messages.get(Messages.ASSEMBLER_IN3) + in3 + "\n";
		t += Messages.get(Messages.ASSEMBLER_IN4) + in4 + "\n";
		t += Messages.get(Messages.ASSEMBLER_IN5) + in5 + "\n";
		t += Messages.get(Messages.PORT_OUT) + out + "\n";
		t += Messages.get(Messages.ASSEMBLER_QUEUE1) + format(queue1.size()) + "\n";
		// Each queue section lists at most 100 members. For example, a queue of 150 prints 100
		// entries and then "  ..." with no line break, so the next heading continues on the same
		// line.
		int i = 0;
		for (Agent obj : queue1) {
			t += "  " + obj + "\n";
			i++;
			if (i >= 100) {
				break;
			}
		}
		if (queue1.size() > 100) {
			t += "  ...";
		}
		t += Messages.get(Messages.ASSEMBLER_QUEUE2) + format(queue2.size()) + "\n";
		i = 0;
		for (Agent obj : queue2) {
			t += "  " + obj + "\n";
			i++;
			if (i >= 100) {
				break;
			}
		}
		if (queue2.size() > 100) {
			t += "  ...";
		}
		t += Messages.get(Messages.ASSEMBLER_QUEUE3) + format(queue3.size()) + "\n";
		i = 0;
		for (Agent obj : queue3) {
			t += "  " + obj + "\n";
			i++;
			if (i >= 100) {
				break;
			}
		}
		if (queue3.size() > 100) {
			t += "  ...";
		}
		t += Messages.get(Messages.ASSEMBLER_QUEUE4) + format(queue4.size()) + "\n";
		i = 0;
		for (Agent obj : queue4) {
			t += "  " + obj + "\n";
			i++;
			if (i >= 100) {
				break;
			}
		}
		if (queue4.size() > 100) {
			t += "  ...";
		}
		t += Messages.get(Messages.ASSEMBLER_QUEUE5) + format(queue5.size()) + "\n";
		i = 0;
		for (Agent obj : queue5) {
			t += "  " + obj + "\n";
			i++;
			if (i >= 100) {
				break;
			}
		}
		if (queue5.size() > 100) {
			t += "  ...";
		}
		t += Messages.get(Messages.ASSEMBLER_DELAY) + format(service.delay.size()) + "\n";
		// The delay section uses the same limit of 100, counted by index instead of by iteration.
		for (i = 0; i < service.delay.size(); i++) {
			if (i >= 100) {
				break;
			}
			t += "  " + service.delay.get(i) + "\n";
		}
		if (service.delay.size() > 100) {
			t += "  ...";
		}

		return t;
	}

	/**
	 * Returns the size of the queue specified by the given index
	 *
	 * @param idx index of the requested queue: 1, 2, ..., 5
	 * @return the queue size
	 */
	public int queueSize(int idx) {
		// Queue indices are 1 to 5. Any other index reaches error, and the return of 0 below is
		// reached only if error returns.
		switch (idx) {
			case 1:
				return queue1.size();
			case 2:
				return queue2.size();
			case 3:
				return queue3.size();
			case 4:
				return queue4.size();
			case 5:
				return queue5.size();
		}
		error(Messages.get(Messages.ASSEMBLER_INVALID_QUEUE_INDEX, "queueSize", idx));
		return 0;
	}

	/**
	 * Returns a queue member specified by the given queue index and index in the queue
	 *
	 * @param idx queue index: 1, 2, ..., 5
	 * @param n   zero-based in-queue index
	 * @return a queue member
	 */
	public Agent queueGet(int idx, int n) {
		// idx selects the queue as in queueSize. n is passed unchanged to the chosen queue's get.
		switch (idx) {
			case 1:
				return queue1.get(n);
			case 2:
				return queue2.get(n);
			case 3:
				return queue3.get(n);
			case 4:
				return queue4.get(n);
			case 5:
				return queue5.get(n);
		}
		// The null result is reached only if error returns for an index outside 1 to 5.
		error(Messages.get(Messages.ASSEMBLER_INVALID_QUEUE_INDEX, "queueGet", idx));
		return null;
	}

	// ===== Access to the delay internals

	/**
	 * Returns the number of entities currently present in the delay
	 *
	 * @return the number of entities currently present in the delay of the assembler
	 */
	public int delaySize() {
		// Only the service's delay is counted. Parts in the queues and entities in the service's
		// internal queue are not included.
		return service.delaySize();
	}

	/**
	 * Returns the entity from the delay specified by the index n
	 *
	 * @param n zero-based index of entity within the delay
	 * @return the entity with the specified index
	 */
	public T delayGet(int n) {
		return service.delayGet(n);
	}

	/**
	 * Destroys all entities in the queues of this assembler
	 */
	private void destroyQueuedEntities() {
		// Each part is taken from the front and handed to Sink.destroyEntity, with this block
		// named as the destroying block. Each loop runs until its queue is empty, so no part
		// survives into the next batch. This method is called only from notifyEnterDelay.
		while (queue1.size() > 0) {
			Agent e = queue1.removeFirst();
			Sink.destroyEntity(e, this);

		}
		while (queue2.size() > 0) {
			Agent e = queue2.removeFirst();
			Sink.destroyEntity(e, this);

		}
		while (queue3.size() > 0) {
			Agent e = queue3.removeFirst();
			Sink.destroyEntity(e, this);

		}
		while (queue4.size() > 0) {
			Agent e = queue4.removeFirst();
			Sink.destroyEntity(e, this);

		}
		while (queue5.size() > 0) {
			Agent e = queue5.removeFirst();
			Sink.destroyEntity(e, this);

		}
	}

	/**
	 * Updates the coordinates of the given entity in all queues and the service.
	 *
	 * @param agent   the entity
	 * @param force3d passed to the queues and the service
	 * @return always true
	 */
	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent agent, boolean force3d) {
		// Every queue and the service receive the call. Their results are ignored, and this method
		// always reports true.
		queue1.updateCoordinates(agent, force3d);
		queue2.updateCoordinates(agent, force3d);
		queue3.updateCoordinates(agent, force3d);
		queue4.updateCoordinates(agent, force3d);
		queue5.updateCoordinates(agent, force3d);
		service.updateCoordinates(agent, force3d);
		return true;
	}

	/**
	 * Removes the entity from the service
	 *
	 * @param entityToRemove the entity to be removed
	 * @return the removed entity
	 */
	@MireMexInternalAPI
	public T remove(Agent entityToRemove, FlowchartBlock requestingBlock) {
		// Only the service is searched. Parts waiting in the holds or queues are not removed
		// through this method.
		return service.remove(entityToRemove, requestingBlock);
	}

	@Override
	public T suspend(Agent entity) {
		// Suspending and resuming apply to the service only, that is, to assembled entities, never
		// to parts.
		return service.suspend(entity);
	}

	@Override
	public T resume(Agent entityToResume) {
		return service.resume(entityToResume);
	}

	public double utilization() {
		// Utilization comes from the service alone; the queues do not contribute.
		return service.utilization();
	}

	public void resetStats() {
		// Only the service statistics are reset. Queue statistics are left as they are.
		service.resetStats();
	}

	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		// Entities in this block count as waiting until notifyEnterDelay switches them to WORK.
		return FlowchartActivityType.WAIT;
	}

	@Override
	public T remove(Agent entityToRemove) {
		// A null requesting block is passed when the caller does not name one.
		return remove(entityToRemove, null);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedEntity) {
		return super.isEmbeddedAgentPresentationVisible(embeddedEntity);
	}

	// ============= Static storage =============

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@MireMexInternalCodegenAPI
	private static short codegenState = 0;

	@MireMexInternalCodegenAPI
	private static Font baseFont;
	/**
	 * This chained assignment sets baseFont while initializing fontInfoOut: SansSerif, plain,
	 * 10 points. The font fields below copy baseFont, so they must stay after this line;
	 * if moved above it, they would read null.
	 */
	@MireMexInternalCodegenAPI
	private static Font fontInfoOut = baseFont = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	private static Font fontInfoSizeDelay = baseFont;
	@MireMexInternalCodegenAPI
	private static Font fontInfoIn2 = baseFont;
	@MireMexInternalCodegenAPI
	private static Font fontInfoIn3 = baseFont;
	@MireMexInternalCodegenAPI
	private static Font fontInfoIn4 = baseFont;
	@MireMexInternalCodegenAPI
	private static Font fontInfoIn5 = baseFont;

	private static Color indicatorColorA;
	private static Color indicatorColorB;
	private static Color indicatorColorC;
	private static Color indicatorColorD;
	private static Color indicatorColorE;
	private static Color indicatorColorF;
	private static Color indicatorColorG;

	// Shape ids
	private static int shapeIconClickSensor = 1;
	/**
	 * These ids must match the case labels in the getShape and isShape methods, getNameOfShape,
	 * and the group arrays built in the static block.
	 */
	private static int shapeIconInfoIn1 = 2;
	private static int shapeIconInfoOut = 3;
	private static int shapeIconInfoSizeDelay = 4;
	private static int shapeIconInfoIn2 = 5;
	private static int shapeIconInfoIn3 = 6;
	private static int shapeIconInfoIn4 = 7;
	private static int shapeIconInfoIn5 = 8;
	private static int shapeIconInfo = 9;
	private static int shapeIconBackground = 10;
	private static int shapeIconBarUtilization5 = 11;
	private static int shapeIconBarUtilization4 = 12;
	private static int shapeIconBarUtilization3 = 13;
	private static int shapeIconBarUtilization2 = 14;
	private static int shapeIconBarUtilization1 = 15;
	private static int shapeIconOvalActivityDelay = 16;
	private static int shapeIconInfoButton = 17;
	private static int shapeIconInfoButtonLine = 18;
	private static int shapeLine = 19;
	private static int shapeLine1 = 20;
	private static int shapeLine2 = 21;
	private static int shapeLine3 = 22;
	private static int shapeOval1 = 23;
	private static int shapeLine4 = 24;
	private static int shapeLine5 = 25;
	private static int shapeLine6 = 26;
	private static int shapeLine7 = 27;
	private static int shapeLine8 = 28;
	private static int shapeLine9 = 29;
	private static int shapeLine10 = 30;
	private static int shapeLine11 = 31;
	private static int shapeLine12 = 32;
	private static int shapeLine13 = 33;
	private static int shapeLine14 = 34;
	private static int shapeLine15 = 35;
	private static int shapeLine16 = 36;
	private static int shapeLine17 = 37;
	private static int shapeLine18 = 38;
	private static int shapeLine19 = 39;
	private static int shapeLine20 = 40;
	private static int shapeLine21 = 41;
	private static int shapeLine22 = 42;
	private static int shapeLine23 = 43;
	private static int shapeLine24 = 44;
	private static int shapeLine25 = 45;
	private static int shapePolyline9 = 46;
	private static int shapeLine26 = 47;
	private static int shapeLine27 = 48;
	private static int shapeIconMnemonic = 49;
	private static int shapeDecoratorIn1 = 50;
	private static int shapeDecoratorOut = 51;
	private static int shapeIndicatorCouldNotExit = 52;
	private static int shapeDecoratorIn2 = 53;
	private static int shapeDecoratorIn3 = 54;
	private static int shapeDecoratorIn4 = 55;
	private static int shapeDecoratorIn5 = 56;
	private static int shapeIconIndicators = 57;
	@MireMexInternalCodegenAPI
	private static int shapeSpare = 58;

	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup;
	/**
	 * Id 0 names the empty group, and getShapeGroupContent returns emptyShapeGroup for it.
	 */
	private static int zeroShapeId = 0;
	@MireMexInternalCodegenAPI
	private static int[] rootShapeGroup;
	/**
	 * Id -1 names the root group, and getShapeGroupContent returns rootShapeGroup for it.
	 */
	private static int noShapeId = -1;
	@MireMexInternalCodegenAPI
	private static int[] infoShapeGroup;
	@MireMexInternalCodegenAPI
	private static int[] mnemonicShapeGroup;
	@MireMexInternalCodegenAPI
	private static int[] indicatorShapeGroup;
	@MireMexInternalCodegenAPI
	private static double[] clickSensorPointsDx;
	@MireMexInternalCodegenAPI
	private static double[] clickSensorPointsDy;
	@MireMexInternalCodegenAPI
	private static double[] infoButtonPointsDx;
	@MireMexInternalCodegenAPI
	private static double[] infoButtonPointsDy;
	@MireMexInternalCodegenAPI
	private static double[] polylinePointsDx;
	@MireMexInternalCodegenAPI
	private static double[] polylinePointsDy;

	static {
		new Color(-13276230, true);
		new Color(-13276230, true);
		new Color(-13276230, true);
		new Color(-13276230, true);
		new Color(-13276230, true);
		new Color(-13276230, true);
		new Color(-13276230, true);
		emptyShapeGroup = new int[0];
		// The root group lists the top-level shapes, including groups 9, 49 and 57, whose members
		// come from infoShapeGroup, mnemonicShapeGroup and indicatorShapeGroup. Texts 2 to 8 sit
		// only in group 9, so they are shown and hidden together with the counters.
		rootShapeGroup = new int[] {1, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 49, 57};
		infoShapeGroup = new int[] {2, 3, 4, 5, 6, 7, 8};
		mnemonicShapeGroup = new int[] {19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48};
		indicatorShapeGroup = new int[] {50, 51, 52, 53, 54, 55, 56};
		// The point arrays are built once and returned by reference from getShapePointsDx and
		// getShapePointsDy. Callers must not modify them, because every instance shares them.
		clickSensorPointsDx = createClickSensorPointsDx();
		clickSensorPointsDy = createClickSensorPointsDy();
		infoButtonPointsDx = createInfoButtonPointsDx();
		infoButtonPointsDy = createInfoButtonPointsDy();
		polylinePointsDx = createPolylinePointsDx();
		polylinePointsDy = createPolylinePointsDy();
	}

	// --- Constructors

	public Assembler(Engine engine, Agent owner, AgentList<? extends Assembler> ownerPopulation) {
		// The blocks are only constructed here. doCreate later copies this block's parameter
		// fields into them and creates them.
		super(engine, owner, ownerPopulation);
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
		// This path creates the embedded blocks for an instance made with the no-argument
		// constructor.
		super.instantiateBaseStructure_xjal();
		createEmbeddedBlocks();
	}

	@MireMexInternalCodegenAPI
	private void createEmbeddedBlocks() {
		// The order here is the same one used in doCreate, doStart, getEmbeddedObjects and
		// onDestroy. Keeping the order equal keeps those lists in step.
		queue1 = createQueue1Block();
		hold1 = createHold1Block();
		hold2 = createHold2Block();
		queue2 = createQueue2Block();
		queue3 = createQueue3Block();
		hold3 = createHold3Block();
		hold4 = createHold4Block();
		queue4 = createQueue4Block();
		queue5 = createQueue5Block();
		hold5 = createHold5Block();
		service = createServiceBlock();
		source = createSourceBlock();
	}

	@MireMexInternalCodegenAPI
	private static void noopInitShapes() {
	}

	/**
	 * No embedded blocks are created here. They come later from instantiateBaseStructure_xjal.
	 */
	public Assembler() {
	}

	// --- Parameters constructor

	public Assembler(int quantity1, int quantity2, int quantity3, int quantity4, int quantity5, boolean seizeFromOnePool, InitialLocationType locationType, boolean locationXYZInNetwork, AnimationStaticLocationProvider entityLocationDelay, AnimationStaticLocationProvider entityLocationQueue1, AnimationStaticLocationProvider entityLocationQueue2, AnimationStaticLocationProvider entityLocationQueue3, AnimationStaticLocationProvider entityLocationQueue4, AnimationStaticLocationProvider entityLocationQueue5, boolean suspendResumeEntities, boolean customizeResourceChoice, boolean addToCustomPopulation, boolean forceStatisticsCollection) {
		// The fields are assigned directly rather than through the setters. This constructor
		// creates no embedded blocks, so a setter would dereference a null hold1 or service.
		// doCreate later copies these values into the blocks.
		markParametersAreSet();
		this.quantity1 = quantity1;
		this.quantity2 = quantity2;
		this.quantity3 = quantity3;
		this.quantity4 = quantity4;
		this.quantity5 = quantity5;
		this.seizeFromOnePool = seizeFromOnePool;
		this.locationType = locationType;
		this.locationXYZInNetwork = locationXYZInNetwork;
		this.entityLocationDelay = entityLocationDelay;
		this.entityLocationQueue1 = entityLocationQueue1;
		this.entityLocationQueue2 = entityLocationQueue2;
		this.entityLocationQueue3 = entityLocationQueue3;
		this.entityLocationQueue4 = entityLocationQueue4;
		this.entityLocationQueue5 = entityLocationQueue5;
		this.suspendResumeEntities = suspendResumeEntities;
		this.customizeResourceChoice = customizeResourceChoice;
		this.addToCustomPopulation = addToCustomPopulation;
		this.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void noopInitPlain() {
	}

	// --- Blocks setup

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Each block is configured from this block's current fields before its create call. A
		// parameter changed after doCreate therefore reaches a block only through the matching
		// setter or update method.
		configureQueue1Block(queue1);
		instantiateQueue1Block(queue1);
		configureHold1Block(hold1);
		instantiateHold1Block(hold1);
		configureHold2Block(hold2);
		instantiateHold2Block(hold2);
		configureQueue2Block(queue2);
		instantiateQueue2Block(queue2);
		configureQueue3Block(queue3);
		instantiateQueue3Block(queue3);
		configureHold3Block(hold3);
		instantiateHold3Block(hold3);
		configureHold4Block(hold4);
		instantiateHold4Block(hold4);
		configureQueue4Block(queue4);
		instantiateQueue4Block(queue4);
		configureQueue5Block(queue5);
		instantiateQueue5Block(queue5);
		configureHold5Block(hold5);
		instantiateHold5Block(hold5);
		configureServiceBlock(service);
		instantiateServiceBlock(service);
		configureSourceBlock(source);
		instantiateSourceBlock(source);

		// --- Connections
		hold1.out.connect((Port) queue1.in);
		// Each hold feeds only the queue with the same number, so the parts of input N are counted
		// only in queueN.
		hold2.out.connect((Port) queue2.in);
		hold3.out.connect((Port) queue3.in);
		hold4.out.connect((Port) queue4.in);
		hold5.out.connect((Port) queue5.in);
		// Every injected entity goes straight into the service, whose queueCapacity of 1 lets it
		// hold one assembled entity while resources are seized.
		source.out.connect((Port) service.in);
		// The outer ports are mapped onto the inner ports, so entities pass from in1 to in5
		// straight into the holds, and out is the service output.
		in1.map((Port) hold1.in);
		in2.map((Port) hold2.in);
		in3.map((Port) hold3.in);
		in5.map((Port) hold5.in);
		in4.map((Port) hold4.in);
		out.map((Port) service.out);

		// Initial conditions are set up only after every block is created and connected.
		setupInitialConditions_xjal(Assembler.class);
	}

	// --- Extension setup
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// The speed of 1/60 m/s, which is 1 meter per 60 seconds, is set only when the extension
		// implements both ExtAgentWithSpatialMetrics and ExtWithSpaceType.
		if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Blocks start in creation order, with the source last.
		queue1.start();
		hold1.start();
		hold2.start();
		queue2.start();
		queue3.start();
		hold3.start();
		hold4.start();
		queue4.start();
		queue5.start();
		hold5.start();
		service.start();
		source.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI
	private static void noopInitPresentation() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null, in which case a new list is used. The block fields are
		// appended in creation order.
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(queue1);
		embeddedObjects.add(hold1);
		embeddedObjects.add(hold2);
		embeddedObjects.add(queue2);
		embeddedObjects.add(queue3);
		embeddedObjects.add(hold3);
		embeddedObjects.add(hold4);
		embeddedObjects.add(queue4);
		embeddedObjects.add(queue5);
		embeddedObjects.add(hold5);
		embeddedObjects.add(service);
		embeddedObjects.add(source);
		return embeddedObjects;
	}

	@Override
	public AgentList<? extends Assembler> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Assembler> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are released first, then the embedded blocks, and the superclass last.
		in1.onDestroy();
		in2.onDestroy();
		in3.onDestroy();
		in4.onDestroy();
		in5.onDestroy();
		out.onDestroy();
		queue1.onDestroy();
		hold1.onDestroy();
		hold2.onDestroy();
		queue2.onDestroy();
		queue3.onDestroy();
		hold3.onDestroy();
		hold4.onDestroy();
		queue4.onDestroy();
		queue5.onDestroy();
		hold5.onDestroy();
		service.onDestroy();
		source.onDestroy();
		super.onDestroy();
	}

	// --- Blocks construction

	private Queue<T1> createQueue1Block() {
		return new Queue<T1>(getEngine(), this, null) {
			@Override
			public void onEnter(T1 agent) {
				// A queue entry only runs the fill check; there is no user callback for entering a
				// queue.
				Assembler.this.checkQueue1Full();
			}
		};
	}

	private void configureQueue1Block(Queue<T1> queue1Local) {
		setupQueue1Block(queue1Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateQueue1Block(Queue<T1> queue1Local) {
		createQueue1Instance(queue1Local);
	}

	private void setupQueue1Block(Queue<T1> queue1Local) {
		// Because maximumCapacity is set, the queue's own capacity does not limit it. The hold in
		// front of it is what caps the number of parts.
		queue1Local.capacity = queue1Local._capacity_DefaultValue_xjal();
		queue1Local.maximumCapacity = true;
		// The location is read once here. Later changes arrive through set_entityLocationQueue1.
		queue1Local.entityLocation = entityLocationQueue1;
		queue1Local.queuing = queue1Local._queuing_DefaultValue_xjal();
		queue1Local.enableTimeout = queue1Local._enableTimeout_DefaultValue_xjal();
		queue1Local.enablePreemption = queue1Local._enablePreemption_DefaultValue_xjal();
		queue1Local.restoreEntityLocationOnExit = queue1Local._restoreEntityLocationOnExit_DefaultValue_xjal();
		// The initial flag comes from this block; later changes arrive through
		// set_forceStatisticsCollection.
		queue1Local.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createQueue1Instance(Queue queue1Local) {
		queue1Local.create();
	}

	private Hold<T1> createHold1Block() {
		return new Hold<T1>(getEngine(), this, null) {
			@Override
			public void onEnter(T1 agent) {
				// Entering hold1 runs the user callback onEnter1. Queue entry is handled
				// separately by the queue itself.
				Assembler.this.notifyEnter1(agent);
			}
		};
	}

	private void configureHold1Block(Hold<T1> hold1Local) {
		setupHold1Block(hold1Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold1Block(Hold<T1> hold1Local) {
		createHold1Instance(hold1Local);
	}

	private void setupHold1Block(Hold<T1> hold1Local) {
		// The hold blocks itself after quantity1 entities have passed, so queue1 never receives
		// more than one batch. notifyEnterDelay unblocks it for the next batch.
		hold1Local.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		// The starting count comes from quantity1. Later changes go through updateHold1Quantity.
		hold1Local.nEntitiesForSelfBlock = quantity1;
		hold1Local.initiallyBlocked = hold1Local._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createHold1Instance(Hold hold1Local) {
		hold1Local.create();
	}

	private Hold<T2> createHold2Block() {
		return new Hold<T2>(getEngine(), this, null) {
			@Override
			public void onEnter(T2 agent) {
				Assembler.this.notifyEnter2(agent);
			}
		};
	}

	private void configureHold2Block(Hold<T2> hold2Local) {
		setupHold2Block(hold2Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold2Block(Hold<T2> hold2Local) {
		createHold2Instance(hold2Local);
	}

	private void setupHold2Block(Hold<T2> hold2Local) {
		hold2Local.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		// hold2 follows the same rule as hold1, using quantity2.
		hold2Local.nEntitiesForSelfBlock = quantity2;
		hold2Local.initiallyBlocked = hold2Local._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createHold2Instance(Hold hold2Local) {
		hold2Local.create();
	}

	private Queue<T2> createQueue2Block() {
		return new Queue<T2>(getEngine(), this, null) {
			@Override
			public void onEnter(T2 agent) {
				Assembler.this.checkQueue2Full();
			}
		};
	}

	private void configureQueue2Block(Queue<T2> queue2Local) {
		setupQueue2Block(queue2Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateQueue2Block(Queue<T2> queue2Local) {
		createQueue2Instance(queue2Local);
	}

	private void setupQueue2Block(Queue<T2> queue2Local) {
		queue2Local.capacity = queue2Local._capacity_DefaultValue_xjal();
		queue2Local.maximumCapacity = true;
		queue2Local.entityLocation = entityLocationQueue2;
		queue2Local.queuing = queue2Local._queuing_DefaultValue_xjal();
		queue2Local.enableTimeout = queue2Local._enableTimeout_DefaultValue_xjal();
		queue2Local.enablePreemption = queue2Local._enablePreemption_DefaultValue_xjal();
		queue2Local.restoreEntityLocationOnExit = queue2Local._restoreEntityLocationOnExit_DefaultValue_xjal();
		queue2Local.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createQueue2Instance(Queue queue2Local) {
		queue2Local.create();
	}

	private Queue<T3> createQueue3Block() {
		return new Queue<T3>(getEngine(), this, null) {
			@Override
			public void onEnter(T3 agent) {
				Assembler.this.checkQueue3Full();
			}
		};
	}

	private void configureQueue3Block(Queue<T3> queue3Local) {
		setupQueue3Block(queue3Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateQueue3Block(Queue<T3> queue3Local) {
		createQueue3Instance(queue3Local);
	}

	private void setupQueue3Block(Queue<T3> queue3Local) {
		queue3Local.capacity = queue3Local._capacity_DefaultValue_xjal();
		queue3Local.maximumCapacity = true;
		queue3Local.entityLocation = entityLocationQueue3;
		queue3Local.queuing = queue3Local._queuing_DefaultValue_xjal();
		queue3Local.enableTimeout = queue3Local._enableTimeout_DefaultValue_xjal();
		queue3Local.enablePreemption = queue3Local._enablePreemption_DefaultValue_xjal();
		queue3Local.restoreEntityLocationOnExit = queue3Local._restoreEntityLocationOnExit_DefaultValue_xjal();
		queue3Local.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createQueue3Instance(Queue queue3Local) {
		queue3Local.create();
	}

	private Hold<T3> createHold3Block() {
		return new Hold<T3>(getEngine(), this, null) {
			@Override
			public void onEnter(T3 agent) {
				Assembler.this.notifyEnter3(agent);
			}
		};
	}

	private void configureHold3Block(Hold<T3> hold3Local) {
		setupHold3Block(hold3Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold3Block(Hold<T3> hold3Local) {
		createHold3Instance(hold3Local);
	}

	private void setupHold3Block(Hold<T3> hold3Local) {
		hold3Local.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		// With the default quantity3 of 0, hold3 is set to block after 0 entities.
		hold3Local.nEntitiesForSelfBlock = quantity3;
		hold3Local.initiallyBlocked = hold3Local._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createHold3Instance(Hold hold3Local) {
		hold3Local.create();
	}

	private Hold<T4> createHold4Block() {
		return new Hold<T4>(getEngine(), this, null) {
			@Override
			public void onEnter(T4 agent) {
				Assembler.this.notifyEnter4(agent);
			}
		};
	}

	private void configureHold4Block(Hold<T4> hold4Local) {
		setupHold4Block(hold4Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold4Block(Hold<T4> hold4Local) {
		createHold4Instance(hold4Local);
	}

	private void setupHold4Block(Hold<T4> hold4Local) {
		hold4Local.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		hold4Local.nEntitiesForSelfBlock = quantity4;
		hold4Local.initiallyBlocked = hold4Local._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createHold4Instance(Hold hold4Local) {
		hold4Local.create();
	}

	private Queue<T4> createQueue4Block() {
		return new Queue<T4>(getEngine(), this, null) {
			@Override
			public void onEnter(T4 agent) {
				Assembler.this.checkQueue4Full();
			}
		};
	}

	private void configureQueue4Block(Queue<T4> queue4Local) {
		setupQueue4Block(queue4Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateQueue4Block(Queue<T4> queue4Local) {
		createQueue4Instance(queue4Local);
	}

	private void setupQueue4Block(Queue<T4> queue4Local) {
		queue4Local.capacity = queue4Local._capacity_DefaultValue_xjal();
		queue4Local.maximumCapacity = true;
		queue4Local.entityLocation = entityLocationQueue4;
		queue4Local.queuing = queue4Local._queuing_DefaultValue_xjal();
		queue4Local.enableTimeout = queue4Local._enableTimeout_DefaultValue_xjal();
		queue4Local.enablePreemption = queue4Local._enablePreemption_DefaultValue_xjal();
		queue4Local.restoreEntityLocationOnExit = queue4Local._restoreEntityLocationOnExit_DefaultValue_xjal();
		queue4Local.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createQueue4Instance(Queue queue4Local) {
		queue4Local.create();
	}

	private Queue<T5> createQueue5Block() {
		return new Queue<T5>(getEngine(), this, null) {
			@Override
			public void onEnter(T5 agent) {
				Assembler.this.checkQueue5Full();
			}
		};
	}

	private void configureQueue5Block(Queue<T5> queue5Local) {
		setupQueue5Block(queue5Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateQueue5Block(Queue<T5> queue5Local) {
		createQueue5Instance(queue5Local);
	}

	private void setupQueue5Block(Queue<T5> queue5Local) {
		queue5Local.capacity = queue5Local._capacity_DefaultValue_xjal();
		queue5Local.maximumCapacity = true;
		queue5Local.entityLocation = entityLocationQueue5;
		queue5Local.queuing = queue5Local._queuing_DefaultValue_xjal();
		queue5Local.enableTimeout = queue5Local._enableTimeout_DefaultValue_xjal();
		queue5Local.enablePreemption = queue5Local._enablePreemption_DefaultValue_xjal();
		queue5Local.restoreEntityLocationOnExit = queue5Local._restoreEntityLocationOnExit_DefaultValue_xjal();
		queue5Local.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createQueue5Instance(Queue queue5Local) {
		queue5Local.create();
	}

	private Hold<T5> createHold5Block() {
		return new Hold<T5>(getEngine(), this, null) {
			@Override
			public void onEnter(T5 agent) {
				Assembler.this.notifyEnter5(agent);
			}
		};
	}

	private void configureHold5Block(Hold<T5> hold5Local) {
		setupHold5Block(hold5Local);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold5Block(Hold<T5> hold5Local) {
		createHold5Instance(hold5Local);
	}

	private void setupHold5Block(Hold<T5> hold5Local) {
		hold5Local.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		hold5Local.nEntitiesForSelfBlock = quantity5;
		hold5Local.initiallyBlocked = hold5Local._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createHold5Instance(Hold hold5Local) {
		hold5Local.create();
	}

	private Service<T> createServiceBlock() {
		// Every callback of the service is forwarded to the matching query or notify method of
		// this block, so the user overrides of Assembler decide the service's behavior.
		return new Service<T>(getEngine(), this, null) {
			@Override
			public ResourcePool[][] resourceSets(T agent) {
				return Assembler.this.queryResourceSets(agent);
			}

			@Override
			public ResourcePool resourcePool(T agent) {
				return Assembler.this.queryResourcePool(agent);
			}

			@Override
			public int resourceQuantity(T agent) {
				return Assembler.this.queryResourceQuantity(agent);
			}

			@Override
			public double delayTime(T agent) {
				return Assembler.this.queryDelayTime(agent);
			}

			@Override
			public double priority(T agent) {
				return Assembler.this.queryPriority(agent);
			}

			@Override
			public boolean taskMayPreemptOtherTasks(T agent) {
				return Assembler.this.queryTaskMayPreemptOtherTasks(agent);
			}

			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
				return Assembler.this.queryTaskPreemptionPolicy(agent);
			}

			@Override
			public Enter terminatedTasksEnter(T agent, Agent unit) {
				return Assembler.this.queryTerminatedTasksEnter(agent, unit);
			}

			@Override
			public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool pool) {
				return Assembler.this.queryResourceChoiceCondition(agent, unit, pool);
			}

			@Override
			public void onEnterDelay(T agent, double delayTime) {
				// The delay time passed by the service is not forwarded; onEnterDelay receives
				// only the entity.
				Assembler.this.notifyEnterDelay(agent);
			}

			@Override
			public void onAtExit(T agent) {
				Assembler.this.notifyAtExit(agent);
			}

			@Override
			public void onExit(T agent) {
				Assembler.this.notifyExit(agent);
			}

			@Override
			public void onTaskTerminated(T agent, Agent unit) {
				Assembler.this.notifyTaskTerminated(agent, unit);
			}

			@Override
			public void onTaskSuspended(T agent, Agent unit) {
				Assembler.this.notifyTaskSuspended(agent, unit);
			}

			@Override
			public void onTaskResumed(T agent, Agent unit) {
				Assembler.this.notifyTaskResumed(agent, unit);
			}
		};
	}

	private void configureServiceBlock(Service<T> serviceLocal) {
		setupServiceBlock(serviceLocal);
	}

	@MireMexInternalCodegenAPI
	private void instantiateServiceBlock(Service<T> serviceLocal) {
		createServiceInstance(serviceLocal);
	}

	private void setupServiceBlock(Service<T> serviceLocal) {
		serviceLocal.seizeFromOnePool = seizeFromOnePool;
		// The service's internal queue holds at most one assembled entity while it waits for
		// resources.
		serviceLocal.queueCapacity = 1;
		serviceLocal.maximumCapacity = serviceLocal._maximumCapacity_DefaultValue_xjal();
		serviceLocal.destinationType = serviceLocal._destinationType_DefaultValue_xjal();
		serviceLocal.entityLocationQueue = serviceLocal._entityLocationQueue_DefaultValue_xjal();
		serviceLocal.entityLocationDelay = entityLocationDelay;
		serviceLocal.suspendResumeEntities = suspendResumeEntities;
		serviceLocal.customizeResourceChoice = customizeResourceChoice;
		serviceLocal.enableTimeout = serviceLocal._enableTimeout_DefaultValue_xjal();
		serviceLocal.enablePreemption = serviceLocal._enablePreemption_DefaultValue_xjal();
		// This must agree with the rule in updateLocationType: location is restored on exit for
		// every type except LOCATION_NOT_SPECIFIED.
		serviceLocal.restoreEntityLocationOnExit = locationType!=LOCATION_NOT_SPECIFIED;
		serviceLocal.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void createServiceInstance(Service serviceLocal) {
		serviceLocal.create();
	}

	private Source<T> createSourceBlock() {
		return new Source<T>(getEngine(), this, null) {
			@Override
			@SuppressWarnings("unchecked")
			public T newEntity() {
				// newEntity must return an instance of T. The cast is unchecked, so a different
				// type is not detected here and fails only where the entity is used as T.
				return (T) Assembler.this.createEntity();
			}

			@Override
			public double locationX(T agent) {
				return Assembler.this.queryLocationX(agent);
			}

			@Override
			public double locationY(T agent) {
				return Assembler.this.queryLocationY(agent);
			}

			@Override
			public double locationZ(T agent) {
				return Assembler.this.queryLocationZ(agent);
			}

			@Override
			public double locationLatitude(T agent) {
				return Assembler.this.queryLocationLatitude(agent);
			}

			@Override
			public double locationLongitude(T agent) {
				return Assembler.this.queryLocationLongitude(agent);
			}

			@Override
			public String locationGeoPlaceName(T agent) {
				return Assembler.this.queryLocationGeoPlaceName(agent);
			}

			@Override
			public INetwork locationNetwork(T agent) {
				return Assembler.this.queryLocationNetwork(agent);
			}

			@Override
			public INode locationNode(T agent) {
				return Assembler.this.queryLocationNode(agent);
			}

			@Override
			public Attractor locationAttractor(T agent) {
				return Assembler.this.queryLocationAttractor(agent);
			}

			@Override
			public double speed(T agent) {
				return Assembler.this.querySpeed(agent);
			}

			@Override
			public AgentList population(T agent) {
				return Assembler.this.queryPopulation(agent);
			}
		};
	}

	private void configureSourceBlock(Source<T> sourceLocal) {
		setupSourceBlock(sourceLocal);
	}

	@MireMexInternalCodegenAPI
	private void instantiateSourceBlock(Source<T> sourceLocal) {
		createSourceInstance(sourceLocal);
	}

	private void setupSourceBlock(Source<T> sourceLocal) {
		// With MANUAL arrivals, the source creates entities only when inject is called.
		sourceLocal.arrivalType = Source.MANUAL;
		sourceLocal.rate = sourceLocal._rate_DefaultValue_xjal();
		sourceLocal.rateSchedule = sourceLocal._rateSchedule_DefaultValue_xjal();
		sourceLocal.modifyRate = sourceLocal._modifyRate_DefaultValue_xjal();
		sourceLocal.arrivalSchedule = sourceLocal._arrivalSchedule_DefaultValue_xjal();
		sourceLocal.setAgentParametersFromDB = sourceLocal._setAgentParametersFromDB_DefaultValue_xjal();
		sourceLocal.databaseTable = sourceLocal._databaseTable_DefaultValue_xjal();
		sourceLocal.multipleEntitiesPerArrival = sourceLocal._multipleEntitiesPerArrival_DefaultValue_xjal();
		sourceLocal.limitArrivals = sourceLocal._limitArrivals_DefaultValue_xjal();
		sourceLocal.maxArrivals = sourceLocal._maxArrivals_DefaultValue_xjal();
		// Location settings are copied from this block. Later changes arrive through
		// updateLocationType and updateSourceLocationInNetwork.
		sourceLocal.locationType = locationType;
		sourceLocal.locationXYZInNetwork = locationXYZInNetwork;
		sourceLocal.enableCustomStartTime = sourceLocal._enableCustomStartTime_DefaultValue_xjal();
		sourceLocal.startTime = sourceLocal._startTime_DefaultValue_xjal();
		sourceLocal.addToCustomPopulation = addToCustomPopulation;
		sourceLocal.pushProtocol = true;
		sourceLocal.discardHangingEntities = sourceLocal._discardHangingEntities_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createSourceInstance(Source sourceLocal) {
		sourceLocal.create();
	}


	// === Queue fill checks

	/**
	 * Tries to assemble when queue1 has collected its quantity
	 */
	final void checkQueue1Full() {
		// The check runs only when queue1 has just reached its quantity, so the queue that
		// completes last triggers the assembly. For example, if queue2 is already full, queue1
		// reaching quantity1 runs the full test. If a queue passes its quantity, no check fires.
		if (queue1.size() == quantity1) {
			injectIfAllQueuesReady();
		}
	}

	final void checkQueue2Full() {
		if (queue2.size() == quantity2) {
			injectIfAllQueuesReady();
		}
	}

	final void checkQueue3Full() {
		if (queue3.size() == quantity3) {
			injectIfAllQueuesReady();
		}
	}

	final void checkQueue4Full() {
		if (queue4.size() == quantity4) {
			injectIfAllQueuesReady();
		}
	}

	final void checkQueue5Full() {
		if (queue5.size() == quantity5) {
			injectIfAllQueuesReady();
		}
	}


	// === Presentation

	@MireMexInternalCodegenAPI
	private static double[] createClickSensorPointsDx() {
		// These points are offsets from the click sensor position (51, 36): a 48 by 68 outline
		// whose top right corner is cut by 9 in each direction, between (39, 0) and (48, 9).
		return new double[] { 0, 0, 48, 48, 39 };
	}

	@MireMexInternalCodegenAPI
	private static double[] createClickSensorPointsDy() {
		return new double[] { 0, 68, 68, 9, 0 };
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonPointsDx() {
		// The info button is a closed triangle, 10 by 10, placed at (90, 35).
		return new double[] { 0, 10, 10 };
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonPointsDy() {
		return new double[] { 0, 10, 0 };
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylinePointsDx() {
		return new double[] { 0, 4, 8 };
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylinePointsDy() {
		return new double[] { 0, -5, 0 };
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int index, double x, double y) {
		// Id 1 consumes the click. Ids 9 and 17 change counter visibility and then return false.
		// Every other id goes to the superclass.
		switch (id) {
			case 1: {
				return true;
			}
			case 9: {
				setCountersVisible(false);
				break;
			}
			case 17: {
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				break;
			}
			default: {
				return super.onShapeClick(id, index, x, y);
			}
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		switch (id) {
			// Id -1 is the root group and id 0 the empty group. Groups 9, 49 and 57 return the
			// arrays built in the static block.
			case -1:
			return rootShapeGroup;
			case 0:
			return emptyShapeGroup;
			case 9:
			return infoShapeGroup;
			case 49:
			return mnemonicShapeGroup;
			case 57:
			return indicatorShapeGroup;
		}
		return super.getShapeGroupContent(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
		switch (id) {
			case 1:
			return "iconClickSensor";
			case 2:
			return "iconInfoIn1";
			case 3:
			return "iconInfoOut";
			case 4:
			return "iconInfoSizeDelay";
			case 5:
			return "iconInfoIn2";
			case 6:
			return "iconInfoIn3";
			case 7:
			return "iconInfoIn4";
			case 8:
			return "iconInfoIn5";
			case 9:
			return "iconInfo";
			case 10:
			return "iconBackground";
			case 11:
			return "iconBarUtilization5";
			case 12:
			return "iconBarUtilization4";
			case 13:
			return "iconBarUtilization3";
			case 14:
			return "iconBarUtilization2";
			case 15:
			return "iconBarUtilization1";
			case 16:
			return "iconOvalActivityDelay";
			case 17:
			return "iconInfoButton";
			case 18:
			return "iconInfoButtonLine";
			case 19:
			return "line";
			case 20:
			return "line1";
			case 21:
			return "line2";
			case 22:
			return "line3";
			case 23:
			return "oval1";
			case 24:
			return "line4";
			case 25:
			return "line5";
			case 26:
			return "line6";
			case 27:
			return "line7";
			case 28:
			return "line8";
			case 29:
			return "line9";
			case 30:
			return "line10";
			case 31:
			return "line11";
			case 32:
			return "line12";
			case 33:
			return "line13";
			case 34:
			return "line14";
			case 35:
			return "line15";
			case 36:
			return "line16";
			case 37:
			return "line17";
			case 38:
			return "line18";
			case 39:
			return "line19";
			case 40:
			return "line20";
			case 41:
			return "line21";
			case 42:
			return "line22";
			case 43:
			return "line23";
			case 44:
			return "line24";
			case 45:
			return "line25";
			case 46:
			return "polyline9";
			case 47:
			return "line26";
			case 48:
			return "line27";
			case 49:
			return "iconMnemonic";
			case 50:
			return "decoratorIn1";
			case 51:
			return "decoratorOut";
			case 52:
			return "indicatorCouldNotExit";
			case 53:
			return "decoratorIn2";
			case 54:
			return "decoratorIn3";
			case 55:
			return "decoratorIn4";
			case 56:
			return "decoratorIn5";
			case 57:
			return "iconIndicators";
		}
		return super.getNameOfShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		switch (id) {
			case -1:
			return SHAPE_GROUP;
			case 0:
			return SHAPE_GROUP;
			case 1:
			return SHAPE_POLYLINE;
			case 2:
			return SHAPE_TEXT;
			case 3:
			return SHAPE_TEXT;
			case 4:
			return SHAPE_TEXT;
			case 5:
			return SHAPE_TEXT;
			case 6:
			return SHAPE_TEXT;
			case 7:
			return SHAPE_TEXT;
			case 8:
			return SHAPE_TEXT;
			case 9:
			return SHAPE_GROUP;
			case 10:
			return SHAPE_RECTANGLE;
			case 11:
			return SHAPE_RECTANGLE;
			case 12:
			return SHAPE_RECTANGLE;
			case 13:
			return SHAPE_RECTANGLE;
			case 14:
			return SHAPE_RECTANGLE;
			case 15:
			return SHAPE_RECTANGLE;
			case 16:
			return SHAPE_OVAL;
			case 17:
			return SHAPE_POLYLINE;
			case 18:
			return SHAPE_LINE;
			case 19:
			return SHAPE_LINE;
			case 20:
			return SHAPE_LINE;
			case 21:
			return SHAPE_LINE;
			case 22:
			return SHAPE_LINE;
			case 23:
			return SHAPE_OVAL;
			case 24:
			return SHAPE_LINE;
			case 25:
			return SHAPE_LINE;
			case 26:
			return SHAPE_LINE;
			case 27:
			return SHAPE_LINE;
			case 28:
			return SHAPE_LINE;
			case 29:
			return SHAPE_LINE;
			case 30:
			return SHAPE_LINE;
			case 31:
			return SHAPE_LINE;
			case 32:
			return SHAPE_LINE;
			case 33:
			return SHAPE_LINE;
			case 34:
			return SHAPE_LINE;
			case 35:
			return SHAPE_LINE;
			case 36:
			return SHAPE_LINE;
			case 37:
			return SHAPE_LINE;
			case 38:
			return SHAPE_LINE;
			case 39:
			return SHAPE_LINE;
			case 40:
			return SHAPE_LINE;
			case 41:
			return SHAPE_LINE;
			case 42:
			return SHAPE_LINE;
			case 43:
			return SHAPE_LINE;
			case 44:
			return SHAPE_LINE;
			case 45:
			return SHAPE_LINE;
			case 46:
			return SHAPE_POLYLINE;
			case 47:
			return SHAPE_LINE;
			case 48:
			return SHAPE_LINE;
			case 49:
			return SHAPE_GROUP;
			case 50:
			return SHAPE_OVAL;
			case 51:
			return SHAPE_OVAL;
			case 52:
			return SHAPE_OVAL;
			case 53:
			return SHAPE_OVAL;
			case 54:
			return SHAPE_OVAL;
			case 55:
			return SHAPE_OVAL;
			case 56:
			return SHAPE_OVAL;
			case 57:
			return SHAPE_GROUP;
		}
		return super.getShapeType(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id) {
		switch (id) {
			case 9:
			return isCountersVisible();
			case 50:
			// An input decorator appears only for inputs with a positive quantity, and then only
			// when the hold's own shape 10 is visible.
			return quantity1 > 0 && hold1.isShapeVisible(10);
			case 51:
			// The output decorators follow the service's shapes 24 and 29.
			return service.isShapeVisible(24);
			case 52:
			return service.isShapeVisible(29);
			case 53:
			return quantity2 > 0 && hold2.isShapeVisible(10);
			case 54:
			return quantity3 > 0 && hold3.isShapeVisible(10);
			case 55:
			return quantity4 > 0 && hold4.isShapeVisible(10);
			case 56:
			return quantity5 > 0 && hold5.isShapeVisible(10);
		}
		return super.isShapeVisible(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index) {
		switch (id) {
			case 1:
			return 51;
			case 2:
			return -1;
			case 3:
			return 51;
			case 4:
			return 35;
			case 5:
			return -1;
			case 6:
			return -1;
			case 7:
			return -1;
			case 8:
			return -1;
			case 9:
			return 50;
			case 10:
			return 50;
			case 11:
			// The bars are placed at x = 100 and rotated by PI, so they grow leftward from the
			// right edge of the background, which spans x = 50 to 100.
			return 100;
			case 12:
			return 100;
			case 13:
			return 100;
			case 14:
			return 100;
			case 15:
			return 100;
			case 16:
			return 85;
			case 17:
			return 90;
			case 18:
			return 90;
			case 19:
			return -14;
			case 20:
			return -9;
			case 21:
			return -9;
			case 22:
			return -9;
			case 23:
			return 10;
			case 24:
			return -9;
			case 25:
			return -9;
			case 26:
			return -14;
			case 27:
			return -9;
			case 28:
			return -9;
			case 29:
			return -9;
			case 30:
			return -9;
			case 31:
			return -9;
			case 32:
			return -9;
			case 33:
			return -14;
			case 34:
			return -9;
			case 35:
			return -14;
			case 36:
			return -14;
			case 37:
			return -9;
			case 38:
			return -9;
			case 39:
			return -9;
			case 40:
			return -3;
			case 41:
			return 2;
			case 42:
			return -3;
			case 43:
			return -3;
			case 44:
			return -3;
			case 45:
			return -3;
			case 46:
			return 7;
			case 47:
			return 10;
			case 48:
			return 15;
			case 49:
			return 75;
			case 50:
			return 0;
			case 51:
			return 50;
			case 52:
			return 50;
			case 53:
			return 0;
			case 54:
			return 0;
			case 55:
			return 0;
			case 56:
			return 0;
			case 57:
			return 50;
		}
		return super.getShapeX(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index) {
		switch (id) {
			case 1:
			return 36;
			case 2:
			return -1;
			case 3:
			return 0;
			case 4:
			return -27;
			case 5:
			return 9;
			case 6:
			return 19;
			case 7:
			return 29;
			case 8:
			return 39;
			case 9:
			return 50;
			case 10:
			return 35;
			case 11:
			// The bars are 9 high and spaced 11 apart, from y = 53 for queue1 (id 15) down to y =
			// 97 for queue5 (id 11).
			return 97;
			case 12:
			return 86;
			case 13:
			return 75;
			case 14:
			return 64;
			case 15:
			return 53;
			case 16:
			return 50;
			case 17:
			return 35;
			case 18:
			return 35;
			case 19:
			return -7;
			case 20:
			return -6;
			case 21:
			return -7;
			case 22:
			return -13;
			case 23:
			return -20;
			case 24:
			return -17;
			case 25:
			return -16;
			case 26:
			return -17;
			case 27:
			return -23;
			case 28:
			return 3;
			case 29:
			return -3;
			case 30:
			return 4;
			case 31:
			return 13;
			case 32:
			return 14;
			case 33:
			return 13;
			case 34:
			return 7;
			case 35:
			return 3;
			case 36:
			return 23;
			case 37:
			return 17;
			case 38:
			return 24;
			case 39:
			return 23;
			case 40:
			return 21;
			case 41:
			return -20;
			case 42:
			return -10;
			case 43:
			return 0;
			case 44:
			return 10;
			case 45:
			return 20;
			case 46:
			return -5;
			case 47:
			return -18;
			case 48:
			return -17;
			case 49:
			return 70;
			case 50:
			return 0;
			case 51:
			return 0;
			case 52:
			return 0;
			case 53:
			return 10;
			case 54:
			return 20;
			case 55:
			return 30;
			case 56:
			return 40;
			case 57:
			return 50;
		}
		return super.getShapeY(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int id, int index) {
		switch (id) {
			case 11:
			return Math.PI;
			case 12:
			return Math.PI;
			case 13:
			return Math.PI;
			case 14:
			return Math.PI;
			case 15:
			return Math.PI;
		}
		return super.getShapeRotation(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int index) {
		switch (id) {
			case 1:
			return null;
			case 10:
			return null;
			case 11:
			return null;
			case 12:
			return null;
			case 13:
			return null;
			case 14:
			return null;
			case 15:
			return null;
			case 16:
			return null;
			case 17:
			return null;
			case 18:
			return UtilitiesColor.white;
			case 19:
			return UtilitiesColor.white;
			case 20:
			return UtilitiesColor.white;
			case 21:
			return UtilitiesColor.white;
			case 22:
			return UtilitiesColor.white;
			case 23:
			return UtilitiesColor.white;
			case 24:
			return UtilitiesColor.white;
			case 25:
			return UtilitiesColor.white;
			case 26:
			return UtilitiesColor.white;
			case 27:
			return UtilitiesColor.white;
			case 28:
			return UtilitiesColor.white;
			case 29:
			return UtilitiesColor.white;
			case 30:
			return UtilitiesColor.white;
			case 31:
			return UtilitiesColor.white;
			case 32:
			return UtilitiesColor.white;
			case 33:
			return UtilitiesColor.white;
			case 34:
			return UtilitiesColor.white;
			case 35:
			return UtilitiesColor.white;
			case 36:
			return UtilitiesColor.white;
			case 37:
			return UtilitiesColor.white;
			case 38:
			return UtilitiesColor.white;
			case 39:
			return UtilitiesColor.white;
			case 40:
			return UtilitiesColor.white;
			case 41:
			return UtilitiesColor.white;
			case 42:
			return UtilitiesColor.white;
			case 43:
			return UtilitiesColor.white;
			case 44:
			return UtilitiesColor.white;
			case 45:
			return UtilitiesColor.white;
			case 46:
			return null;
			case 47:
			return UtilitiesColor.white;
			case 48:
			return UtilitiesColor.white;
			case 50:
			return null;
			case 51:
			return null;
			case 52:
			return null;
			case 53:
			return null;
			case 54:
			return null;
			case 55:
			return null;
			case 56:
			return null;
		}
		return super.getShapeLineColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int index) {
		switch (id) {
			case 2:
			return UtilitiesColor.blue;
			case 3:
			return UtilitiesColor.blue;
			case 4:
			return UtilitiesColor.blue;
			case 5:
			return UtilitiesColor.blue;
			case 6:
			return UtilitiesColor.blue;
			case 7:
			return UtilitiesColor.blue;
			case 8:
			return UtilitiesColor.blue;
			case 10:
			// The background uses the active color when any of in1 to in5 reports a count above 0.
			return ShapeStyles.activeColor(in1.count() > 0 || in2.count() > 0 || in3.count() > 0 || in4.count() > 0 || in5.count() > 0);
			case 11:
			return ShapeStyles.busyColor;
			case 12:
			return ShapeStyles.busyColor;
			case 13:
			return ShapeStyles.busyColor;
			case 14:
			return ShapeStyles.busyColor;
			case 15:
			return ShapeStyles.busyColor;
			case 16: {
				// The delay oval shows busy while at least one entity is in the service's delay,
				// and idle otherwise.
				if (service.delay.size() > 0) {
					return ShapeStyles.busyColor;
				}
				return ShapeStyles.idleColor;
			}
			case 17:
			return ShapeStyles.infoButtonColor;
			case 46:
			return UtilitiesColor.white;
			case 50:
			return ShapeStyles.decoratorColor;
			case 51:
			return ShapeStyles.decoratorOutColor;
			case 52:
			return ShapeStyles.indicatorColor;
			case 53:
			return ShapeStyles.decoratorColor;
			case 54:
			return ShapeStyles.decoratorColor;
			case 55:
			return ShapeStyles.decoratorColor;
			case 56:
			return ShapeStyles.decoratorColor;
		}
		return super.getShapeFillColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index) {
		switch (id) {
			case 1:
			return LINE_STYLE_SOLID;
			case 10:
			return LINE_STYLE_SOLID;
			case 11:
			return LINE_STYLE_SOLID;
			case 12:
			return LINE_STYLE_SOLID;
			case 13:
			return LINE_STYLE_SOLID;
			case 14:
			return LINE_STYLE_SOLID;
			case 15:
			return LINE_STYLE_SOLID;
			case 16:
			return LINE_STYLE_SOLID;
			case 17:
			return LINE_STYLE_SOLID;
			case 18:
			return LINE_STYLE_SOLID;
			case 19:
			return LINE_STYLE_SOLID;
			case 20:
			return LINE_STYLE_SOLID;
			case 21:
			return LINE_STYLE_SOLID;
			case 22:
			return LINE_STYLE_SOLID;
			case 23:
			return LINE_STYLE_SOLID;
			case 24:
			return LINE_STYLE_SOLID;
			case 25:
			return LINE_STYLE_SOLID;
			case 26:
			return LINE_STYLE_SOLID;
			case 27:
			return LINE_STYLE_SOLID;
			case 28:
			return LINE_STYLE_SOLID;
			case 29:
			return LINE_STYLE_SOLID;
			case 30:
			return LINE_STYLE_SOLID;
			case 31:
			return LINE_STYLE_SOLID;
			case 32:
			return LINE_STYLE_SOLID;
			case 33:
			return LINE_STYLE_SOLID;
			case 34:
			return LINE_STYLE_SOLID;
			case 35:
			return LINE_STYLE_SOLID;
			case 36:
			return LINE_STYLE_SOLID;
			case 37:
			return LINE_STYLE_SOLID;
			case 38:
			return LINE_STYLE_SOLID;
			case 39:
			return LINE_STYLE_SOLID;
			case 40:
			return LINE_STYLE_SOLID;
			case 41:
			return LINE_STYLE_SOLID;
			case 42:
			return LINE_STYLE_SOLID;
			case 43:
			return LINE_STYLE_SOLID;
			case 44:
			return LINE_STYLE_SOLID;
			case 45:
			return LINE_STYLE_SOLID;
			case 46:
			return LINE_STYLE_SOLID;
			case 47:
			return LINE_STYLE_SOLID;
			case 48:
			return LINE_STYLE_SOLID;
			case 50:
			return LINE_STYLE_SOLID;
			case 51:
			return LINE_STYLE_SOLID;
			case 52:
			return LINE_STYLE_SOLID;
			case 53:
			return LINE_STYLE_SOLID;
			case 54:
			return LINE_STYLE_SOLID;
			case 55:
			return LINE_STYLE_SOLID;
			case 56:
			return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int index) {
		switch (id) {
			case 16:
			return 2.0;
			case 19:
			return 2.0;
			case 20:
			return 2.0;
			case 21:
			return 2.0;
			case 22:
			return 2.0;
			case 23:
			return 2.0;
			case 24:
			return 2.0;
			case 25:
			return 2.0;
			case 26:
			return 2.0;
			case 27:
			return 2.0;
			case 28:
			return 2.0;
			case 29:
			return 2.0;
			case 30:
			return 2.0;
			case 31:
			return 2.0;
			case 32:
			return 2.0;
			case 33:
			return 2.0;
			case 34:
			return 2.0;
			case 35:
			return 2.0;
			case 36:
			return 2.0;
			case 37:
			return 2.0;
			case 38:
			return 2.0;
			case 39:
			return 2.0;
			case 40:
			return 2.0;
			case 41:
			return 2.0;
			case 42:
			return 2.0;
			case 43:
			return 2.0;
			case 44:
			return 2.0;
			case 45:
			return 2.0;
			case 46:
			return 2.0;
			case 47:
			return 2.0;
			case 48:
			return 2.0;
			case 50:
			return 0.0;
			case 51:
			return 0.0;
			case 52:
			return 0.0;
			case 53:
			return 0.0;
			case 54:
			return 0.0;
			case 55:
			return 0.0;
			case 56:
			return 0.0;
		}
		return super.getShapeLineWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int index) {
		switch (id) {
			case 18:
			return 10;
			case 19:
			return 0;
			case 20:
			return 0;
			case 21:
			return -9;
			case 22:
			return -9;
			case 24:
			return -9;
			case 25:
			return 0;
			case 26:
			return 0;
			case 27:
			return -9;
			case 28:
			return -9;
			case 29:
			return -9;
			case 30:
			return 0;
			case 31:
			return -9;
			case 32:
			return 0;
			case 33:
			return 0;
			case 34:
			return -9;
			case 35:
			return 0;
			case 36:
			return 0;
			case 37:
			return -9;
			case 38:
			return 0;
			case 39:
			return -9;
			case 40:
			return 0;
			case 41:
			return -11;
			case 42:
			return -6;
			case 43:
			return -6;
			case 44:
			return -6;
			case 45:
			return -6;
			case 47:
			return 0;
			case 48:
			return -7;
		}
		return super.getShapeLineDx(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int index) {
		switch (id) {
			case 18:
			return 10;
			case 19:
			return -6;
			case 20:
			return -8;
			case 21:
			return 0;
			case 22:
			return 0;
			case 24:
			return 0;
			case 25:
			return -8;
			case 26:
			return -6;
			case 27:
			return 0;
			case 28:
			return 0;
			case 29:
			return 0;
			case 30:
			return -8;
			case 31:
			return 0;
			case 32:
			return -8;
			case 33:
			return -6;
			case 34:
			return 0;
			case 35:
			return -6;
			case 36:
			return -6;
			case 37:
			return 0;
			case 38:
			return -8;
			case 39:
			return 0;
			case 40:
			return -42;
			case 41:
			return 0;
			case 42:
			return 0;
			case 43:
			return 0;
			case 44:
			return 0;
			case 45:
			return 0;
			case 47:
			return -7;
			case 48:
			return -4;
		}
		return super.getShapeLineDy(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int index) {
		switch (id) {
			case 10:
			return 50;
			case 11:
			// Ids 11 to 15 map to queue5 down to queue1. Each bar compares the queue size with its
			// quantity, with 50 as the largest width, equal to the background width.
			return ShapeStyles.barWidth(queue5.size(), quantity5, false, 50);
			case 12:
			return ShapeStyles.barWidth(queue4.size(), quantity4, false, 50);
			case 13:
			return ShapeStyles.barWidth(queue3.size(), quantity3, false, 50);
			case 14:
			return ShapeStyles.barWidth(queue2.size(), quantity2, false, 50);
			case 15:
			return ShapeStyles.barWidth(queue1.size(), quantity1, false, 50);
			case 16:
			return 14;
			case 23:
			return 14;
			case 50:
			return 8;
			case 51:
			return 8;
			case 52:
			return 12;
			case 53:
			return 8;
			case 54:
			return 8;
			case 55:
			return 8;
			case 56:
			return 8;
		}
		return super.getShapeWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int index) {
		switch (id) {
			case 10:
			return 70;
			case 11:
			return 9;
			case 12:
			return 9;
			case 13:
			return 9;
			case 14:
			return 9;
			case 15:
			return 9;
			case 16:
			return 80;
			case 23:
			return 80;
			case 50:
			return 80;
			case 51:
			return 80;
			case 52:
			return 20;
			case 53:
			return 80;
			case 54:
			return 80;
			case 55:
			return 80;
			case 56:
			return 80;
		}
		return super.getShapeHeight(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int index) {
		switch (id) {
			case 16:
			return 7;
			case 23:
			return 7;
			case 50:
			return 4;
			case 51:
			return 4;
			case 52:
			return 6;
			case 53:
			return 4;
			case 54:
			return 4;
			case 55:
			return 4;
			case 56:
			return 4;
		}
		return super.getShapeRadiusX(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int index) {
		switch (id) {
			case 16:
			// The Y radius always equals the X radius, so these ovals are drawn as circles, for
			// example radius 4 for the input decorators.
			return getShapeRadiusX(id, index);
			case 23:
			return getShapeRadiusX(id, index);
			case 50:
			return getShapeRadiusX(id, index);
			case 51:
			return getShapeRadiusX(id, index);
			case 52:
			return getShapeRadiusX(id, index);
			case 53:
			return getShapeRadiusX(id, index);
			case 54:
			return getShapeRadiusX(id, index);
			case 55:
			return getShapeRadiusX(id, index);
			case 56:
			return getShapeRadiusX(id, index);
		}
		return super.getShapeRadiusY(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int index) {
		switch (id) {
			case 1:
			// These counts must equal the lengths of the point arrays: 5 for the click sensor, and
			// 3 each for the info button and the polyline.
			return 5;
			case 17:
			return 3;
			case 46:
			return 3;
		}
		return super.getShapeNPoints(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int index) {
		switch (id) {
			case 1:
			return true;
			case 17:
			return true;
		}
		return super.isShapeClosed(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index) {
		switch (id) {
			case 1:
			return clickSensorPointsDx;
			case 17:
			return infoButtonPointsDx;
			case 46:
			return polylinePointsDx;
		}
		return super.getShapePointsDx(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index) {
		switch (id) {
			case 1:
			return clickSensorPointsDy;
			case 17:
			return infoButtonPointsDy;
			case 46:
			return polylinePointsDy;
		}
		return super.getShapePointsDy(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index) {
		switch (id) {
			case 2:
			// The info texts are taken from the holds' text 2 and from the service's texts 3 and
			// 6.
			return hold1.getShapeText(2);
			case 3:
			return service.getShapeText(3);
			case 4:
			return service.getShapeText(6);
			case 5:
			return hold2.getShapeText(2);
			case 6:
			return hold3.getShapeText(2);
			case 7:
			return hold4.getShapeText(2);
			case 8:
			return hold5.getShapeText(2);
		}
		return super.getShapeText(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int index) {
		switch (id) {
			case 2:
			return baseFont;
			case 3:
			return fontInfoOut;
			case 4:
			return fontInfoSizeDelay;
			case 5:
			return fontInfoIn2;
			case 6:
			return fontInfoIn3;
			case 7:
			return fontInfoIn4;
			case 8:
			return fontInfoIn5;
		}
		return super.getShapeFont(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int index) {
		switch (id) {
			case 2:
			return ALIGNMENT_RIGHT;
			case 3:
			return ALIGNMENT_LEFT;
			case 4:
			return ALIGNMENT_CENTER;
			case 5:
			return ALIGNMENT_RIGHT;
			case 6:
			return ALIGNMENT_RIGHT;
			case 7:
			return ALIGNMENT_RIGHT;
			case 8:
			return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		switch (id) {
			case 0:
			return null;
		}
		return super.getPersistentShape(id);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D gr, boolean isDynamic, boolean forExport) {
		// Ports are not drawn when exporting a dynamic view. inspectPortAt skips the same case, so
		// drawing and clicking agree.
		if (forExport && isDynamic) {
			return;
		}
		// The inputs sit at x = 50, from y = 50 to 90 in steps of 10, and out sits at (100, 50).
		// inspectPortAt uses the same coordinates.
		drawPort(panel, gr, 50, 50, -30, 0, null, in1);
		drawPort(panel, gr, 50, 60, -30, 0, null, in2);
		drawPort(panel, gr, 50, 70, -30, 0, null, in3);
		drawPort(panel, gr, 50, 80, -30, 0, null, in4);
		drawPort(panel, gr, 50, 90, -30, 0, null, in5);
		drawPort(panel, gr, 100, 50, 10, 0, null, out);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D gr, boolean isDynamic) {
		// Parameters are drawn only in the static view. The positions of the clickable ones must
		// match those in inspectParameterAt.
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 50, 10, 0, "quantity1", quantity1, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 100, 10, 0, "quantity2", quantity2, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 150, 10, 0, "quantity3", quantity3, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 200, 10, 0, "quantity4", quantity4, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 250, 10, 0, "quantity5", quantity5, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 300, 10, 0, "newEntity", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 300, 10, 0, "seizeFromOnePool", seizeFromOnePool, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 670, 320, 10, 0, "resourceSets", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 670, 340, 10, 0, "resourcePool", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 670, 360, 10, 0, "resourceQuantity", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 950, 10, 0, "delayTime", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1250, 10, 0, "locationType", locationType, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1310, 10, 0, "locationX", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1330, 10, 0, "locationY", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1350, 10, 0, "locationZ", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1430, 10, 0, "locationLatitude", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1450, 10, 0, "locationLongitude", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1490, 10, 0, "locationGeoPlaceName", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1370, 10, 0, "locationXYZInNetwork", locationXYZInNetwork, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 730, 1390, 10, 0, "locationNetwork", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1530, 10, 0, "locationNode", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 700, 1570, 10, 0, "locationAttractor", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1600, 10, 0, "speed", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1150, 10, 0, "entityLocationDelay", entityLocationDelay, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 50, 10, 0, "entityLocationQueue1", entityLocationQueue1, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 100, 10, 0, "entityLocationQueue2", entityLocationQueue2, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 150, 10, 0, "entityLocationQueue3", entityLocationQueue3, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 200, 10, 0, "entityLocationQueue4", entityLocationQueue4, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 250, 10, 0, "entityLocationQueue5", entityLocationQueue5, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 510, 10, 0, "priority", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 540, 10, 0, "taskMayPreemptOtherTasks", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 570, 10, 0, "taskPreemptionPolicy", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 690, 650, 10, 0, "terminatedTasksEnter", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 800, 10, 0, "suspendResumeEntities", suspendResumeEntities, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 470, 10, 0, "customizeResourceChoice", customizeResourceChoice, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 680, 490, 10, 0, "resourceChoiceCondition", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 450, 350, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 470, 400, 10, 0, "population", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1200, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 550, 50, 10, 0, "onEnter1", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 550, 100, 10, 0, "onEnter2", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 550, 150, 10, 0, "onEnter3", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 550, 200, 10, 0, "onEnter4", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 550, 250, 10, 0, "onEnter5", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1000, 10, 0, "onEnterDelay", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1050, 10, 0, "onAtExit", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 1100, 10, 0, "onExit", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 750, 10, 0, "onTaskTerminated", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 850, 10, 0, "onTaskSuspended", null, 4096);
		}
		if (!isDynamic) {
			drawParameter(panel, gr, 650, 900, 10, 0, "onTaskResumed", null, 4096);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D gr, boolean isDynamic) {
		// Plain variables are drawn only in the static view, at the same positions that
		// inspectPlainVariableAt tests.
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 590, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 630, 10, 0, "PP_TERMINATE_SERVING", PP_TERMINATE_SERVING, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 670, 10, 0, "PP_SEIZE_ANY_RESOURCE", PP_SEIZE_ANY_RESOURCE, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 690, 10, 0, "PP_WAIT_FOR_ORIGINAL_RESOURCE", PP_WAIT_FOR_ORIGINAL_RESOURCE, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 610, 10, 0, "PP_CONTINUE_WITHOUT_RESOURCE", PP_CONTINUE_WITHOUT_RESOURCE, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1290, 10, 0, "LOCATION_XYZ", LOCATION_XYZ, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1270, 10, 0, "LOCATION_NOT_SPECIFIED", LOCATION_NOT_SPECIFIED, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1510, 10, 0, "LOCATION_NODE", LOCATION_NODE, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1550, 10, 0, "LOCATION_ATTRACTOR", LOCATION_ATTRACTOR, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1410, 10, 0, "LOCATION_LATLON", LOCATION_LATLON, true);
		}
		if (!isDynamic) {
			drawPlainVariable(panel, gr, 670, 1470, 10, 0, "LOCATION_GEO_PLACE", LOCATION_GEO_PLACE, true);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D gr, boolean isDynamic) {
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 50, 10, 0, "queueSize");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 100, 10, 0, "queueGet");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 150, 10, 0, "delaySize");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 200, 10, 0, "delayGet");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 270, 10, 0, "suspend");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 290, 10, 0, "resume");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 320, 10, 0, "utilization");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 910, 340, 10, 0, "resetStats");
		}
		if (!isDynamic) {
			drawFunction(panel, gr, 900, 250, 10, 0, "remove");
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D gr, boolean isDynamic, boolean forExport) {
		super.drawModelElements(panel, gr, isDynamic, true);
		drawPorts(panel, gr, isDynamic, forExport);
		drawParameters(panel, gr, isDynamic);
		drawPlainVariables(panel, gr, isDynamic);
		drawFunctions(panel, gr, isDynamic);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean isDynamic) {
		// The first area that contains the point wins, so if two areas overlap, the order of these
		// tests decides which one is inspected.
		if (!isDynamic && modelElementContains(x, y, 450, 50)) {
			panel.addInspect(450, 50, this, "quantity1");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 450, 100)) {
			panel.addInspect(450, 100, this, "quantity2");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 450, 150)) {
			panel.addInspect(450, 150, this, "quantity3");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 450, 200)) {
			panel.addInspect(450, 200, this, "quantity4");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 450, 250)) {
			panel.addInspect(450, 250, this, "quantity5");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 300)) {
			panel.addInspect(650, 300, this, "seizeFromOnePool");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 1250)) {
			panel.addInspect(650, 1250, this, "locationType");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 700, 1370)) {
			panel.addInspect(700, 1370, this, "locationXYZInNetwork");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 1150)) {
			panel.addInspect(650, 1150, this, "entityLocationDelay");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 50)) {
			panel.addInspect(650, 50, this, "entityLocationQueue1");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 100)) {
			panel.addInspect(650, 100, this, "entityLocationQueue2");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 150)) {
			panel.addInspect(650, 150, this, "entityLocationQueue3");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 200)) {
			panel.addInspect(650, 200, this, "entityLocationQueue4");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 250)) {
			panel.addInspect(650, 250, this, "entityLocationQueue5");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 800)) {
			panel.addInspect(650, 800, this, "suspendResumeEntities");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 470)) {
			panel.addInspect(650, 470, this, "customizeResourceChoice");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 450, 350)) {
			panel.addInspect(450, 350, this, "addToCustomPopulation");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 650, 1200)) {
			panel.addInspect(650, 1200, this, "forceStatisticsCollection");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariableAt(Panel panel, double x, double y, boolean isDynamic) {
		// These positions must match those used in drawPlainVariables.
		if (!isDynamic && modelElementContains(x, y, 670, 590)) {
			panel.addInspect(670, 590, this, "PP_NO_PREEMPTION");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 630)) {
			panel.addInspect(670, 630, this, "PP_TERMINATE_SERVING");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 670)) {
			panel.addInspect(670, 670, this, "PP_SEIZE_ANY_RESOURCE");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 690)) {
			panel.addInspect(670, 690, this, "PP_WAIT_FOR_ORIGINAL_RESOURCE");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 610)) {
			panel.addInspect(670, 610, this, "PP_CONTINUE_WITHOUT_RESOURCE");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1290)) {
			panel.addInspect(670, 1290, this, "LOCATION_XYZ");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1270)) {
			panel.addInspect(670, 1270, this, "LOCATION_NOT_SPECIFIED");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1510)) {
			panel.addInspect(670, 1510, this, "LOCATION_NODE");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1550)) {
			panel.addInspect(670, 1550, this, "LOCATION_ATTRACTOR");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1410)) {
			panel.addInspect(670, 1410, this, "LOCATION_LATLON");
			return true;
		}
		if (!isDynamic && modelElementContains(x, y, 670, 1470)) {
			panel.addInspect(670, 1470, this, "LOCATION_GEO_PLACE");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean isDynamic, boolean forExport) {
		if (forExport && isDynamic) {
			return false;
		}
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in1");
			return true;
		}
		if (modelElementContains(x, y, 50, 60)) {
			panel.addInspect(50, 60, this, "in2");
			return true;
		}
		if (modelElementContains(x, y, 50, 70)) {
			panel.addInspect(50, 70, this, "in3");
			return true;
		}
		if (modelElementContains(x, y, 50, 80)) {
			panel.addInspect(50, 80, this, "in4");
			return true;
		}
		if (modelElementContains(x, y, 50, 90)) {
			panel.addInspect(50, 90, this, "in5");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean isDynamic, boolean forExport) {
		// Parameters are tested first, then plain variables, then ports, and the first hit ends
		// the search.
		if (inspectParameterAt(panel, x, y, isDynamic)) {
			return true;
		}
		if (inspectPlainVariableAt(panel, x, y, isDynamic)) {
			return true;
		}
		if (inspectPortAt(panel, x, y, isDynamic, forExport)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, clicks, isDynamic, true);
	}

	/**
	 * Returns the name of the specified port
	 *
	 * @param port the port
	 * @return the name if found, otherwise the result of the superclass
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Ports are matched by identity, not by equality.
		if (port == in1) {
			return "in1";
		}
		if (port == in2) {
			return "in2";
		}
		if (port == in3) {
			return "in3";
		}
		if (port == in4) {
			return "in4";
		}
		if (port == in5) {
			return "in5";
		}
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * Returns the name of the specified embedded object
	 *
	 * @param embeddedObject the embedded object
	 * @return the name if found, otherwise the result of the superclass
	 */
	@Override
	public String getNameOf(Agent embeddedObject) {
		// Embedded blocks are matched by identity and return the same names as their fields.
		if (embeddedObject == queue1) {
			return "queue1";
		}
		if (embeddedObject == hold1) {
			return "hold1";
		}
		if (embeddedObject == hold2) {
			return "hold2";
		}
		if (embeddedObject == queue2) {
			return "queue2";
		}
		if (embeddedObject == queue3) {
			return "queue3";
		}
		if (embeddedObject == hold3) {
			return "hold3";
		}
		if (embeddedObject == hold4) {
			return "hold4";
		}
		if (embeddedObject == queue4) {
			return "queue4";
		}
		if (embeddedObject == queue5) {
			return "queue5";
		}
		if (embeddedObject == hold5) {
			return "hold5";
		}
		if (embeddedObject == service) {
			return "service";
		}
		if (embeddedObject == source) {
			return "source";
		}
		return super.getNameOf(embeddedObject);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject) {
		return super.getAnimationSettingsOf(embeddedObject);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

}
