/*
 * Runs each agent that enters through a movement step to a destination, then lets it leave through
 * the out port. An embedded Delay in manual mode holds every agent currently inside. doCreate maps
 * this block's in and out ports onto that delay's ports, and the delay's enter callback runs the
 * onEnter hook and then moveAgent. moveAgent works out a destination node and position from
 * destinationType, may add offsets and set a speed, and then either starts a movement with a
 * shared arrival callback or jumps the agent at once and ends its delay. The two reused Position
 * objects and the savedSpeeds map are shared by all agents, so moveAgent handles one agent per
 * call.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ArrivalCallback;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Moves an agent to a certain location.
 */
public class MoveTo<T extends Agent>
    extends DEBlockResCompatible 
    implements EntityContainer<T>, ResourceCompatibleBlock, Iterable<T>
{
    
    /**
     * Arrival callback that moveAgent registers on an agent's transfer state before it starts a
     * speed or trip-time movement. Each handler first calls restoreSpeed, which puts back a speed
     * saved for a trip-time move. On arrival the agent's manual delay is then stopped, so the
     * delay releases it toward its out port, which is mapped to this block's out. On destroy or
     * cancel the agent is instead removed from the delay, so it is no longer counted in size() or
     * returned by the iterator.
     */
    @SuppressWarnings("unused")
    private final class MoveToArrivalCallback implements ArrivalCallback, Serializable {
        /**
         * Fixed serialization version for this serializable inner callback.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Agent destroyed mid-trip: drop any saved speed and take it out of the embedded delay
         * without sending it on.
         */
        public final void onDestroy(Agent agent) {
            outer.restoreSpeed(agent);
            outer.delay.remove(agent);
        } 
        
        /**
         * Movement cancelled: restore the saved speed and remove the agent from the delay rather
         * than releasing it through out.
         */
        public final void onCancel(Agent agent) {
            outer.restoreSpeed(agent);
            outer.delay.remove(agent);
        }
        
        /**
         * Normal arrival: stopDelay ends the manual delay for this agent, which is what lets it
         * continue to the next block.
         */
        public final void onArrival(Agent agent) {
            outer.restoreSpeed(agent);
            outer.delay.stopDelay(agent);
        }

        /**
         * Holds the enclosing block as a raw MoveTo, so the handlers reach restoreSpeed and delay
         * through it.
         */
        private MoveTo outer = MoveTo.this;
    }

    /**
     * Chooses the branch in moveAgent. MODE_MOVE_TO starts a movement, while MODE_PLACE_TO skips
     * the movement switch and jumps the agent straight to the destination.
     */
    public enum Mode {
        /**
         * Agent moves to the destination.
         */
        MODE_MOVE_TO,
        
        /**
         * Agent is placed at the destination at once.
         */
        MODE_PLACE_TO
    }

    /**
     * Each constant selects one case in moveAgent that fills the destination node and position.
     * DEST_XYZ, DEST_NODE_XYZ, DEST_LATLON and DEST_GEO_PLACE build a coordinate position that
     * never receives offsets.
     */
    public enum DestinationType {
        /**
         * Agent's destination is the network node returned by <code>destinationNode</code>.
         */
        DEST_NODE,
        
        /**
         * Agent's destination is the attractor returned by <code>destinationAttractor</code>.
         */
        DEST_ATTRACTOR,
        
        /**
         * Agent's destination is the unit it has seized from the resource pool returned by <code>destinationResource</code>.
         */
        DEST_RESOURCE,
        
        /**
         * Agent's destination is the home location of the unit it has seized from the resource pool returned by
         * <code>destinationResource</code>.
         */
        DEST_RESOURCE_HOME,
        
        /**
         * Agent's destination is the current position of the agent returned by <code>destinationAgent</code>.
         */
        DEST_AGENT,

        /**
         * Agent's destination is an (x, y, z) location given by <code>destinationX</code>,
         * <code>destinationY</code> and <code>destinationZ</code>.
         */
        DEST_XYZ,
        
        /**
         * Agent's destination is the network node returned by <code>destinationNode</code> together with
         * an (x, y, z) location given by <code>destinationX</code>, <code>destinationY</code> and <code>destinationZ</code>.
         */
        DEST_NODE_XYZ,

        /**
         * Agent's destination is the location of the entity possessing this resource unit.
         */
        DEST_POSSESSING_ENTITY,

        /**
         * Agent's destination is a unit of the resource pool returned by <code>destinationResource</code>
         * seized by the entity possessing this resource unit.
         */
        DEST_OTHER_RESOURCE,
        
        /**
         * Agent's destination is the home location of a unit of the resource pool returned by <code>destinationResource</code>
         * seized by the entity possessing this resource unit.
         */
        DEST_OTHER_RESOURCE_HOME,
        
        /**
         * Agent's destination is a GIS location given by <code>destinationLatitude</code>
         * and <code>destinationLongitude</code>.
         */
        DEST_LATLON,
        
        /**
         * Agent's destination is the place with the name returned by <code>destinationGeoPlaceName</code>,
         * searched for on the GIS map.
         */
        DEST_GEO_PLACE
    }

    /**
     * MOVE_SPEED moves with the agent's current speed, which may first be set from speed().
     * MOVE_TRIP_TIME moves so that the trip takes tripTime(agent), read in the model's time units.
     */
    public enum MovementType {
        MOVE_SPEED,
        MOVE_TRIP_TIME
    }

    /**
     * Builds the embedded delay at once, so delay is non-null before doCreate configures and
     * creates it.
     */
    public MoveTo(Engine engine, Agent owner, AgentList<? extends com.miremex.libraries.processmodeling.MoveTo> population) {
        super(engine, owner, population);
        _delay_builder_xjal();
    }

    /**
     * Creates instance of this block with parameters. 
     * 
     * @param _destinationInNetwork true, if an agent's destination coordinates are in a particular network. 
     * Otherwise false
     * @param _useOffsets true, if a destination location offset is being used. 
     * @param _straightMovement true, if an agent moves straight to its destination. 
     * @param _destinationUseRotation true, if an agent moves to its destination using a defined rotation angle. 
     * @param _restoreSpeedOnArrival true, if an agent's speed is restored on arrival after a trip time movement. 
     */
    public MoveTo(
        Mode _mode,  
        DestinationType _destinationType,  
        boolean _destinationInNetwork,  
        boolean _useOffsets,  
        boolean _straightMovement,  
        boolean _destinationUseRotation,  
        boolean _restoreSpeedOnArrival)  
        {
        // Fields are assigned directly here rather than through the set_ methods, so no
        // not-changeable error is raised and onChange is not called. This constructor does not
        // build the delay; instantiateBaseStructure_xjal does that.
        markParametersAreSet();
            this.mode = _mode; 
            this.destinationType = _destinationType; 
            this.destinationInNetwork = _destinationInNetwork; 
            this.useOffsets = _useOffsets; 
            this.straightMovement = _straightMovement; 
            this.destinationUseRotation = _destinationUseRotation; 
            this.restoreSpeedOnArrival = _restoreSpeedOnArrival; 
    }

    /**
     * Mode
     */
    public Mode mode;

    /**
     * Default read by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
    public Mode _mode_DefaultValue_xjal() {
        return MODE_MOVE_TO;
    }

    /**
     * Sets the value of the 'Mode' parameter of the block.
     */
    public void set_mode(Mode _new_mode) {
        // An equal value returns early with no error and no onChange. Any real change stores the
        // value, reports a not-changeable parameter error through reportModeError and then calls
        // onChange.
        if (_new_mode == this.mode) return;
        this.mode = _new_mode;
        reportModeError();
        onChange();
    }
    
    private void revalidateMode() {
        reportModeError();
    }
    
    @MireMexInternalCodegenAPI
    private void reportModeError() {
        // Reports the PARAMETER_NOT_CHANGEABLE message through the block's error method; set_mode
        // and revalidateMode both go through here.
        error(Messages.get(Messages.PARAMETER_NOT_CHANGEABLE, "destinationIsNode"));
    }

    /**
     * Destination type
     */
    public DestinationType destinationType;

    /**
     * Default read by setParametersToDefaultValues, so a block reset to defaults targets a network
     * node.
     */
    @MireMexInternalCodegenAPI
    public DestinationType _destinationType_DefaultValue_xjal() {
        return DEST_NODE;
    }

    /**
     * Sets the value of the 'Destination type' parameter of the block.
     */
    public void set_destinationType(DestinationType _new_destinationType) {
        // Same pattern as set_mode: only a different value is stored, and storing it reports the
        // not-changeable error before onChange.
        if (_new_destinationType == this.destinationType) return;
        this.destinationType = _new_destinationType;
        reportDestinationTypeError();
        onChange();
    }
    
    private void revalidateDestinationType() {
        reportDestinationTypeError();
    }
    
    @MireMexInternalCodegenAPI
    private void reportDestinationTypeError() {
        error(Messages.get(Messages.PARAMETER_NOT_CHANGEABLE, "destinationIsNode"));
    }

    /**
     * Destination node
     */
    public INode destinationNode(T agent) {
        // Read by DEST_NODE and DEST_NODE_XYZ. The default null makes moveAgent report
        // PARAMETER_NOT_SET for destinationNode, so a model using those types overrides this.
        return null;
    }

    /**
     * Destination attractor
     */
    public Attractor destinationAttractor(T agent) {
        // Read only by DEST_ATTRACTOR. moveAgent uses the attractor's owner, cast to INode, as the
        // destination node and the attractor's position as the destination position.
        return null;
    }

    /**
     * Destination resource pool
     */
    public ResourcePool destinationResource(T agent) {
        // Read by DEST_RESOURCE, DEST_RESOURCE_HOME, DEST_OTHER_RESOURCE and
        // DEST_OTHER_RESOURCE_HOME. The pool is passed to findSeizedUnit, which picks the first
        // seized unit that belongs to it.
        return null;
    }

    /**
     * Destination agent
     */
    public Agent destinationAgent(T agent) {
        // Read only by DEST_AGENT. The agent's network node, which may be null, and its current
        // position become the destination.
        return null;
    }

    /**
     * Destination x
     * Defines 'x' component of destination location, used when
     * {@link #destinationType} is set to {@link #DEST_XYZ} or {@link #DEST_NODE_XYZ}.
     */
    public double destinationX(T agent) {
        // Written into destPosition.x on each call for DEST_XYZ and DEST_NODE_XYZ; offsets are
        // never added to it.
        return 0;
    }

    /**
     * Destination y
     * Defines 'y' component of destination location, used when
     * {@link #destinationType} is set to {@link #DEST_XYZ} or {@link #DEST_NODE_XYZ}.
     */
    public double destinationY(T agent) {
        // Written into destPosition.y on each call; the default 0 places the agent on the y
        // origin.
        return 0;
    }

    /**
     * Destination z
     * Defines 'z' component of destination location, used when
     * {@link #destinationType} is set to {@link #DEST_XYZ} or {@link #DEST_NODE_XYZ}.
     */
    public double destinationZ(T agent) {
        // Written into destPosition.z; for DEST_LATLON and DEST_GEO_PLACE z is forced to 0
        // instead.
        return 0;
    }

    /**
     * Destination latitude
     */
    public double destinationLatitude(T agent) {
        // For DEST_LATLON this value is stored in destPosition.x and the longitude in
        // destPosition.y, with z set to 0.
        return 0;
    }

    /**
     * Destination longitude
     */
    public double destinationLongitude(T agent) {
        // Stored in destPosition.y for DEST_LATLON.
        return 0;
    }

    /**
     * Destination GIS place name
     */
    public String destinationGeoPlaceName(T agent) {
        // For DEST_GEO_PLACE a null name reports PARAMETER_NOT_SET. Otherwise the name is searched
        // on the agent's GIS map and the first match is used.
        return null;
    }

    /**
     * Destination is in a particular network.
     * Used in {@link #MODE_PLACE_TO} mode for coordinate destinations.
     */
    public boolean destinationInNetwork;

    /**
     * Default read by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
    public boolean _destinationInNetwork_DefaultValue_xjal() {
        return false;
    }

    /**
     * Sets the value of the 'Destination is in a particular network' parameter of the block.
     */
    public void set_destinationInNetwork(boolean _new_destinationInNetwork) {
        // Unlike set_mode, no error is reported here, so the value can change during a run;
        // moveAgent reads it again for each agent placed with MODE_PLACE_TO.
        if (_new_destinationInNetwork == this.destinationInNetwork) return;
        this.destinationInNetwork = _new_destinationInNetwork;
        onChange();
    }
    
    private void onDestinationInNetworkSet() {}
    
    @MireMexInternalCodegenAPI
    private static void onDestinationInNetworkStaticHook() {}

    /**
     * Specified network
     */
    public INetwork destinationNetwork(T agent) {
        // Used only in MODE_PLACE_TO, and only for DEST_XYZ, DEST_LATLON or DEST_GEO_PLACE with
        // destinationInNetwork true; the returned network is set on the transfer state before the
        // jump.
        return null;
    }

    /**
     * Use offsets
     * <br>
     * Not applied to coordinate destinations.
     */
    public boolean useOffsets;

    /**
     * Default read by setParametersToDefaultValues; offsets are off unless set.
     */
    @MireMexInternalCodegenAPI
    public boolean _useOffsets_DefaultValue_xjal() {
        return false;
    }

    /**
     * Sets the value of the 'Use offsets' parameter of the block.
     */
    public void set_useOffsets(boolean _new_useOffsets) {
        // Stores the new value and calls onChange, with no error; moveAgent reads it for each
        // agent.
        if (_new_useOffsets == this.useOffsets) return;
        this.useOffsets = _new_useOffsets;
        onChange();
    }
    
    private void onUseOffsetsSet() {}
    
    @MireMexInternalCodegenAPI
    private static void onUseOffsetsStaticHook() {}

    /**
     * Offset x
     */
    public double offsetX(T agent) {
        // Added to destPos.x only when useOffsets is true and the destination is not a coordinate
        // type. For example, a node position (10, 20, 0) with offsets (2, -3, 0) becomes (12, 17,
        // 0).
        return 0;
    }

    /**
     * Offset y
     */
    public double offsetY(T agent) {
        // Added to destPos.y under the same condition as offsetX.
        return 0;
    }

    /**
     * Offset z
     */
    public double offsetZ(T agent) {
        // Added to destPos.z under the same condition as offsetX.
        return 0;
    }

    /**
     * Straight movement
     */
    public boolean straightMovement;

    /**
     * Default read by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
    public boolean _straightMovement_DefaultValue_xjal() {
        return false;
    }

    /**
     * Sets the value of the 'Straight movement' parameter of the block.
     */
    public void set_straightMovement(boolean _new_straightMovement) {
        // When true, moveAgent calls moveToStraight or moveToStraightInTime with the position
        // only, and any destination node is not passed.
        if (_new_straightMovement == this.straightMovement) return;
        this.straightMovement = _new_straightMovement;
        onChange();
    }
    
    private void onStraightMovementSet() {}
    
    @MireMexInternalCodegenAPI
    private static void onStraightMovementStaticHook() {}

    /**
     * Destination use rotation
     */
    public boolean destinationUseRotation;

    /**
     * Default read by setParametersToDefaultValues; without rotation the destination rotations
     * stay NaN.
     */
    @MireMexInternalCodegenAPI
    public boolean _destinationUseRotation_DefaultValue_xjal() {
        return false;
    }

    /**
     * Sets the value of the 'Destination use rotation' parameter of the block.
     */
    public void set_destinationUseRotation(boolean _new_destinationUseRotation) {
        // Stores the new value and calls onChange; it is checked only by the coordinate
        // destination types in moveAgent.
        if (_new_destinationUseRotation == this.destinationUseRotation) return;
        this.destinationUseRotation = _new_destinationUseRotation;
        onChange();
    }
    
    private void onDestinationUseRotationSet() {}
    
    @MireMexInternalCodegenAPI
    private static void onDestinationUseRotationStaticHook() {}

    /**
     * Destination rotation
     */
    public double destinationRotation(T agent) {
        // Read only when destinationUseRotation is true, and only for DEST_XYZ, DEST_NODE_XYZ,
        // DEST_LATLON and DEST_GEO_PLACE; otherwise destPosition.rotation stays NaN.
        return 0;
    }

    /**
     * Destination vertical rotation
     */
    public double destinationVerticalRotation(T agent) {
        // Read only for DEST_XYZ and DEST_NODE_XYZ with destinationUseRotation; the lat/lon and
        // place types set the horizontal rotation only.
        return 0;
    }

    /**
     * Movement type
     */
    public MovementType movementType(T agent) {
        // Evaluated once per agent in moveAgent. restoreSpeed calls it again when the movement
        // ends and puts back a saved speed only if it returns MOVE_TRIP_TIME at that point.
        return MOVE_SPEED;
    }

    /**
     * Trip time, seconds
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double tripTime(T agent) {
        // Returned in seconds; the default draws a triangular sample between 0.5 and 1.5 with mode
        // 1, so each agent gets its own trip time.
        return triangular(0.5, 1, 1.5);
    }
    /**
     * Trip time, in the given time units
     */
    public final double tripTime(T agent, TimeUnits units) {
        // Converts the seconds value into the requested units. For example, 30 seconds requested
        // in minutes gives 0.5; moveAgent passes the model's time units.
        return SECOND.convertTo(tripTime(agent), units);
    }
    /**
     * Trip time units used in code, seconds
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_tripTime() {
        // Tells generated code that tripTime(agent) is written in seconds.
        return SECOND;
    }

    /**
     * Trip time units, seconds
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_tripTime() {
        // Reports seconds as the declared unit of tripTime.
        return SECOND;
    }

    /**
     * New speed defined
     */
    public boolean setSpeed(T agent) {
        // When it returns true, moveAgent assigns speed(agent) to the agent before moving. This is
        // honored in MODE_PLACE_TO or with MOVE_SPEED, and skipped for MODE_MOVE_TO with
        // MOVE_TRIP_TIME.
        return false;
    }

    /**
     * Speed, meters/sec
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double speed(T agent) {
        // Meters per second; moveAgent rejects any value that is not greater than zero, which
        // includes 0, negatives and NaN.
        return 10;
    }
    /**
     * Speed, in the given units
     */
    public final double speed(T agent, SpeedUnits units) {
        // Converts the meters-per-second value; for example, 10 m/s in kilometers per hour is 36.
        return MPS.convertTo(speed(agent), units);
    }
    /**
     * Speed units used in code, meters/sec
     */
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_speed() {
        // Tells generated code that speed(agent) is written in meters per second.
        return MPS;
    }

    /**
     * Speed units, meters/sec
     */
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_speed() {
        // Reports meters per second as the declared unit of speed.
        return MPS;
    }

    /**
     * Restore speed on arrival
     * <br>
     * Applies to trip time movements.
     */
    public boolean restoreSpeedOnArrival;

    /**
     * Default read by setParametersToDefaultValues; saved speeds are not recorded unless this is
     * set.
     */
    @MireMexInternalCodegenAPI
    public boolean _restoreSpeedOnArrival_DefaultValue_xjal() {
        return false;
    }

    /**
     * Sets the value of the 'Restore speed on arrival' parameter of the block.
     */
    public void set_restoreSpeedOnArrival(boolean _new_restoreSpeedOnArrival) {
        // Read both when a trip-time move starts, to save the speed, and in restoreSpeed, so
        // turning it on during a move finds nothing saved and changes no speed.
        if (_new_restoreSpeedOnArrival == this.restoreSpeedOnArrival) return;
        this.restoreSpeedOnArrival = _new_restoreSpeedOnArrival;
        onChange();
    }
    
    private void onRestoreSpeedSet() {}
    
    @MireMexInternalCodegenAPI
    private static void onRestoreSpeedStaticHook() {}
    
    /**
     * On enter
     */
    public void onEnter(T agent) {
    }
    
    /**
     * On exit
     */
    public void onExit(T agent) {
    }
    
    /**
     * On remove
     */
    @Override
    public void onRemove(T agent) {
    }

    /**
     * Resets the seven parameters from their default methods by direct field writes, so no
     * not-changeable error is reported and onChange is not called; the base-class parameters are
     * reset first.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        mode = _mode_DefaultValue_xjal();
        destinationType = _destinationType_DefaultValue_xjal();
            destinationInNetwork = _destinationInNetwork_DefaultValue_xjal();
            useOffsets = _useOffsets_DefaultValue_xjal();
            straightMovement = _straightMovement_DefaultValue_xjal();
            destinationUseRotation = _destinationUseRotation_DefaultValue_xjal();
            restoreSpeedOnArrival = _restoreSpeedOnArrival_DefaultValue_xjal();
    }

    /**
     * Writes a parameter by name. With _useSetters the set_ method runs, including its error and
     * onChange; without it the field is written raw. A null value for a boolean parameter fails
     * when unboxed, and unknown names go to the base class.
     */
    @Override
    public boolean setParameter(String _parameterName, Object _parameterValue, boolean _useSetters) {
        switch (_parameterName) {
            case "mode":
                if(_useSetters) {
                    set_mode((Mode)_parameterValue);
                } else {
                    mode = (Mode)_parameterValue;
                }
                return true;
            case "destinationType":
                if(_useSetters) {
                    set_destinationType((DestinationType)_parameterValue);
                } else {
                    destinationType = (DestinationType)_parameterValue;
                }
                return true;
            case "destinationInNetwork":
                if(_useSetters) {
                    set_destinationInNetwork((Boolean)_parameterValue);
                } else {
                    destinationInNetwork = (Boolean)_parameterValue;
                }
                return true;
            case "useOffsets":
                if(_useSetters) {
                    set_useOffsets((Boolean)_parameterValue);
                } else {
                    useOffsets = (Boolean)_parameterValue;
                }
                return true;
            case "straightMovement":
                if(_useSetters) {
                    set_straightMovement((Boolean)_parameterValue);
                } else {
                    straightMovement = (Boolean)_parameterValue;
                }
                return true;
            case "destinationUseRotation":
                if(_useSetters) {
                    set_destinationUseRotation((Boolean)_parameterValue);
                } else {
                    destinationUseRotation = (Boolean)_parameterValue;
                }
                return true;
            case "restoreSpeedOnArrival":
                if(_useSetters) {
                    set_restoreSpeedOnArrival((Boolean)_parameterValue);
                } else {
                    restoreSpeedOnArrival = (Boolean)_parameterValue;
                }
                return true;
        }
        return super.setParameter(_parameterName, _parameterValue, _useSetters);
    }

    /**
     * This method-level T shadows the block's agent type. Booleans are boxed before the unchecked
     * cast, so a caller expecting the wrong type gets a ClassCastException where the result is
     * used.
     */
    @Override
    public <T> T getParameter(String _parameterName) {
        switch (_parameterName) {
            case "mode":
                return (T) mode;
            case "destinationType":
                return (T) destinationType;
            case "destinationInNetwork":
                return (T) (Boolean)destinationInNetwork;
            case "useOffsets":
                return (T) (Boolean)useOffsets;
            case "straightMovement":
                return (T) (Boolean)straightMovement;
            case "destinationUseRotation":
                return (T) (Boolean)destinationUseRotation;
            case "restoreSpeedOnArrival":
                return (T) (Boolean)restoreSpeedOnArrival;
        }
        return super.getParameter(_parameterName);
    }

    /**
     * Builds the list once and caches it in a static field shared by all instances: the base-class
     * names followed by the seven names here, in that order.
     */
    @Override
    public String[] getParameterNames() {
        if (MoveTo.parameterNames != null) return MoveTo.parameterNames;
        List<String> parameterList = new ArrayList<String> (Arrays.asList(super.getParameterNames()));
        parameterList.add("mode");
        parameterList.add("destinationType");
        parameterList.add("destinationInNetwork");
        parameterList.add("useOffsets");
        parameterList.add("straightMovement");
        parameterList.add("destinationUseRotation");
        parameterList.add("restoreSpeedOnArrival");
        MoveTo.parameterNames = parameterList.toArray(new String[parameterList.size()]);
        return MoveTo.parameterNames;
    }

    /**
     * Creates the descriptors once from the base-class map and this class, then serves the static
     * cache on later calls.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (MoveTo.elementDescriptors != null) return MoveTo.elementDescriptors;
        MoveTo.elementDescriptors = createElementDescriptors(super.getElementDesciptors(), MoveTo.class);
        return MoveTo.elementDescriptors;
    }

    /**
     * Embedded delay that holds every agent currently inside this block; size, iterator, suspend,
     * resume and remove all delegate to it.
     */
    @MireMexInternalAPI
    public Delay<T> delay;

    /**
     * Creates the embedded Delay block whose callbacks are forwarded to this block.
     */
    private Delay<T> createDelay() {
        // Anonymous Delay subclass whose enter, exit and remove callbacks call back into this
        // block; it is built with no population.
        return new Delay<T>(getEngine(), this, null) {
            @Override
            public void onEnter(T agent, double delayTime) {
                // The delay time argument is ignored because the delay runs in manual mode;
                // entering the delay is what starts the movement.
                MoveTo.this.enterAgent(agent);
            }

            @Override
            public void onExit(T agent) {
                // Fires when the delay releases the agent, either through stopDelay after an
                // arrival or a jump.
                MoveTo.this.exitAgent(agent);
            }

            @Override
            public void onRemove(T agent) {
                // Forwards removal to the block's onRemove hook.
                MoveTo.this.removeAgent(agent);
            }
        };
    }

    /**
     * Applies the fixed delay settings; doCreate calls it before setupDelay creates the delay.
     */
    private void initDelay(Delay<T> delay) {
        configureDelay(delay);
    }

    @MireMexInternalCodegenAPI
    private void setupDelay(Delay<T> delay) {
        createDelayEntities(delay);
    }

    /**
     * MANUAL type keeps each agent inside until stopDelay is called for it, which happens only on
     * arrival or after a jump. The maximum-capacity and push-protocol flags are forced on, and the
     * remaining fields take the delay's own defaults.
     */
    private static void configureDelay(Delay delay) {
        {
            delay.type = Delay.MANUAL;
        }
        delay.capacity = delay._capacity_DefaultValue_xjal();
        delay.maximumCapacity = true;
        delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
        delay.pushProtocol = true;
        delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
        delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createDelayEntities(Delay delay) {
        delay.create();
    }

    /**
     * onEnter runs before the destination is resolved, so the hook can change anything the
     * destination functions read for this agent.
     */
    private void enterAgent(T agent) {
        onEnter(agent);
            moveAgent(agent);
    }

    private void exitAgent(T agent) {
        onExit(agent);
    }

    /**
     * Package-private, so other blocks in this package can fire onRemove without going through the
     * delay.
     */
    final void removeAgent(T agent) {
        onRemove(agent);
    }

    /**
     * Counts the agents inside the delay, which includes agents that are moving and agents that
     * are suspended.
     */
    @Override
    public int size() {
        return delay.size();
    }

    /**
     * Produces the full name followed by lines for the in port, the out port and the current size,
     * for example a name line, two port lines and a size line.
     */
    @Override
    public String toString()
    {
        String result = getFullName() + ": MoveTo\n";
        result += Messages.get(Messages.IN_PORT) + in + "\n";
        result += Messages.get(Messages.OUT_PORT) + out + "\n";
        result += Messages.get(Messages.SIZE) + format(size());
        return result;
    }

    /**
     * Resolves the destination and then either starts a movement, whose arrival callback later
     * ends the delay, or jumps the agent and ends the delay directly. It is called on entry and
     * again from resume.
     */
    private void moveAgent(T agent) {

        INode destNode = null;
        Position destPos = null;

        // Transfer state of the moving agent. It supplies the movement and jump calls, the list of
        // seized units, and the id passed to the node's getPosition.
        final TransferState s = (TransferState) agent.ext(TransferExt.ProcessModelKeys);

        // dp is the block's single destPosition object and is reused for every agent this block
        // moves.
        final Position dp = destPosition;

        // Rotations are cleared to NaN so that values set for a previous agent do not carry over
        // when destinationUseRotation is false.
        dp.verticalRotation = Double.NaN;
        dp.rotation = Double.NaN;

        // offsets are not applied to coordinate destinations
        boolean destPosNeedsOffset = true;
        {
            switch (destinationType) {
            case DEST_AGENT: {
                // The destination agent's node may be null, in which case only its position is
                // used and the move is made without a node.
                final Agent destAgent = destinationAgent(agent);

                destNode = destAgent.getNetworkNode();

                destPos = destAgent.getPosition(dp);

                break;
            }

            case DEST_ATTRACTOR: {
                final Attractor a = destinationAttractor(agent);

                if (a == null) {
                    error(Messages.get(Messages.PARAMETER_NOT_SET, "destinationAttractor"));
                }

                // The attractor's owner is taken as the destination node, so an attractor whose
                // owner is not an INode fails here with a ClassCastException.
                destNode = (INode) a.getOwner();

                // Fills scratchPosition rather than dp.
                destPos = a.getPosition(scratchPosition);

                break;
            }

            case DEST_NODE: {
                destNode = destinationNode(agent);

                if (destNode == null) {
                    error(Messages.get(Messages.PARAMETER_NOT_SET, "destinationNode"));
                }

                // Asks the node for a position for this agent, keyed on the transfer state's id,
                // and fills scratchPosition.
                destPos = destNode.getPosition(s.getId(), 100, scratchPosition);

                break;
            }

            // Has no break: after the node check it falls through into DEST_XYZ, so destNode is
            // kept and the position comes from destinationX, destinationY and destinationZ.
            case DEST_NODE_XYZ: {
                destNode = destinationNode(agent);

                if (destNode == null) {
                    error(Messages.get(Messages.PARAMETER_NOT_SET, "destinationNode"));
                }
            }

            case DEST_XYZ: {
                dp.x = destinationX(agent);
                dp.y = destinationY(agent);
                dp.z = destinationZ(agent);

                // The horizontal and vertical rotations are both read only when rotation is
                // enabled; otherwise they stay NaN.
                if (destinationUseRotation) {
                    dp.rotation               = destinationRotation(agent);
                    dp.verticalRotation       = destinationVerticalRotation(agent);
                }

                destPos = dp;

                // Coordinate destinations are used exactly as given, so useOffsets has no effect
                // on them.
                destPosNeedsOffset = false;

                break;
            }

            case DEST_POSSESSING_ENTITY: {

                // The moving agent must be a resource unit that is currently servicing an entity;
                // findSeizedUnit is not involved, and destNode stays null.
                final Agent takenUnit = findServicedEntity(agent);

                destPos = takenUnit.getPosition(dp);

                break;
            }

            case DEST_RESOURCE: {
                final ResourcePool<?> r = destinationResource(agent);

                // Takes the first unit of pool r in this agent's own seized units. No exclusion is
                // passed, so any matching unit qualifies.
                final Agent destAgent = findSeizedUnit(r, s, null);

                destNode = destAgent.getNetworkNode();

                destPos = destAgent.getPosition(dp);

                break;
            }

            case DEST_OTHER_RESOURCE: {
                final ResourcePool<?> r = destinationResource(agent);

                // Finds the entity this resource unit serves, then searches that entity's seized
                // units rather than the moving agent's own.
                final Agent takenUnit     = findServicedEntity(agent);
                final TransferState takenUnitState = (TransferState) takenUnit.ext(TransferExt.ProcessModelKeys);

                // The moving unit is excluded, so when it belongs to the same pool the next
                // matching unit is chosen instead of itself.
                final Agent destAgent = findSeizedUnit(r, takenUnitState, agent /* The agent itself is not considered as a destination*/);

                destNode = destAgent.getNetworkNode();

                destPos = destAgent.getPosition(dp);

                break;
            }

            case DEST_OTHER_RESOURCE_HOME: {

                final ResourcePool<?> r           = destinationResource(agent);
                final Agent takenUnit             = findServicedEntity(agent);
                final TransferState takenUnitState = (TransferState) takenUnit.ext(TransferExt.ProcessModelKeys);


                // Picks the unit as in DEST_OTHER_RESOURCE, excluding the moving agent, then uses
                // that unit's home spot as node and position.
                final HomeLocation home = findHomeLocation(r,
                                                           takenUnitState,
                                                           agent /* The agent itself is not considered as a destination*/);
                destNode = home.node;
                destPos  = home.clone(dp);


                break;
            }

            case DEST_RESOURCE_HOME: {
                final ResourcePool<?> r = destinationResource(agent);

                // Looks in the agent's own seized units with no exclusion and uses the chosen
                // unit's home spot.
                final HomeLocation home = findHomeLocation(r,
                                                           s,
                                                           null // In this case, the agent itself may act as a destination
                                                           );

                destNode = home.node;

                destPos = home.clone(dp);

                break;
            }

            case DEST_LATLON: {

                // Latitude goes into x and longitude into y; z is set to 0 and only the horizontal
                // rotation can be set.
                dp.x = destinationLatitude(agent);
                dp.y = destinationLongitude(agent);

                dp.z = 0;

                if(destinationUseRotation) {
                    dp.rotation = destinationRotation(agent);
                }

                destPos = dp;

                destPosNeedsOffset = false;

                break;
            }

            case DEST_GEO_PLACE: {
                final String geoPlaceName = destinationGeoPlaceName(agent);

                // A null name reports PARAMETER_NOT_SET before the map search.
                if(geoPlaceName == null) {
                    error(Messages.get(Messages.PARAMETER_NOT_SET, "geographicPlace"));
                }

                // in case no location is explicitly assigned to the moving agent
                if(agent.getSpace() == null) {
                    agent.setLatLon(0, 0);
                }

                // The agent's GIS extension supplies the map on which the place name is searched;
                // searchFirst returns one match or null.
                final ExtAgentGIS ext = agent.ext(EXT_AGENT_GIS);

                final GISPoint r = ext.getGISMap().searchFirst(geoPlaceName);

                if (r == null) {
                    // A name with no match raises GEO_PLACE_NOT_FOUND with the searched name.
                    throw error(Messages.get(Messages.GEO_PLACE_NOT_FOUND, geoPlaceName));
                }

                // The found point's location is written into dp, and z is then forced to 0.
                r.getLocation(dp);
                
                dp.z = 0;

                if(destinationUseRotation) {
                    dp.rotation = destinationRotation(agent);
                }

                destPos = dp;

                destPosNeedsOffset = false;
                break;
            }

            default:
                // Any destination type without a case reports INVALID_PARAMETER_VALUE.
                error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "destinationType", destinationType));
                break;
            }
        }

        if ((destNode == null) && (destPos == null)) {
            // A case that produced neither a node nor a position ends in a NO_DESTINATION error.
            error(Messages.get(Messages.NO_DESTINATION));
        }

        // Both operands are plain booleans, so the non-short-circuit AND gives the same result as
        // &&. DEST_NODE with useOffsets true yields true, while DEST_XYZ yields false whatever
        // useOffsets is.
        final boolean applyOffset = destPosNeedsOffset & useOffsets;

        if (applyOffset) {
            destPos.x += offsetX(agent);
            destPos.y += offsetY(agent);
            destPos.z += offsetZ(agent);
        }

        // Read once here and used for both the speed step and the movement switch.
        final MovementType movementType = movementType(agent);

        // The speed from speed(agent) is applied when placing or when moving by speed; for a
        // trip-time move it is skipped.
        if ((mode == MODE_PLACE_TO) || (movementType == MOVE_SPEED)) {
            if (setSpeed(agent)) {
                final double speed = speed(agent, MPS);

                // Written as a negated comparison so that NaN, 0 and negative speeds all report
                // INVALID_PARAMETER_VALUE.
                if (!(speed > 0.0)) {
                    error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "speed", speed));
                }
                agent.setSpeed(speed, MPS);
            }
        }

        switch (mode) {
        case MODE_MOVE_TO: {
            switch (movementType) {
            case MOVE_SPEED: {
                // Read back from the agent, so it reflects any speed just set above.
                final double speed = agent.getSpeed();

                // An infinite speed starts no movement; control breaks out to the jump below, so
                // the agent arrives instantly and leaves at once.
                if (speed != Double.POSITIVE_INFINITY) {
                    // Set before the movement starts, so arrival, cancel and destroy are reported
                    // to this block's callback.
                    s.setArrivalCallback(arrivalCallback);

                    if (straightMovement) {
                        s.moveToStraight(destPos);
                    } else {
                        if (destNode != null) {
                            s.moveTo(destNode, destPos);
                        } else {
                            s.moveTo(destPos);
                        }
                    }
                    // Returns without stopping the delay: the agent stays inside until the
                    // callback's onArrival calls stopDelay.
                    return;
                }

                break;
            }

            case MOVE_TRIP_TIME: {
                // Converted from seconds into the model's time units before use.
                final double tripTime = tripTime(agent, getTimeUnits());

                // Rejects negative, NaN and infinite trip times; 0 is allowed.
                if (!(tripTime >= 0.0 && tripTime < Double.POSITIVE_INFINITY)) {
                    error("Trip time should be a non-negative, finite number: %s", tripTime);
                }

                // A zero trip time starts no movement and falls through to the jump, like an
                // infinite speed.
                if (tripTime != 0.0) {
                    if (restoreSpeedOnArrival) {
                        // Stores the speed the agent has before the timed move, keyed by agent;
                        // restoreSpeed takes it out again when the movement ends.
                        savedSpeeds.put(agent, agent.getSpeed());
                    }

                    s.setArrivalCallback(arrivalCallback);

                    if (straightMovement) {
                        s.moveToStraightInTime(destPos, tripTime);
                    } else {
                        if (destNode != null) {
                            // With a node known, the timed move is made through that node;
                            // otherwise only the position is used.
                            s.moveToInTime(destNode, destPos, tripTime);
                        } else {
                            s.moveToInTime(destPos, tripTime);
                        }
                    }
                    return;
                }

                break;
            }

            default:
                // Any movement type without a case reports INVALID_PARAMETER_VALUE.
                error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "movementType", movementType));
                break;
            }

            break;
        }

        case MODE_PLACE_TO: {
            // Only the coordinate destination types with destinationInNetwork true are attached to
            // a network before the jump; the other types jump with their own node or none.
            if ((destinationType == DEST_XYZ ||
                        destinationType == DEST_LATLON ||
                        destinationType == DEST_GEO_PLACE) && destinationInNetwork) {
                s.setNetwork(destinationNetwork(agent));
            }

            break;
        }
        }

        // Reached for placement, infinite speed and zero trip time. The node, when known, is
        // passed together with the position.
        if (destNode != null) {
            s.jumpTo(destNode, destPos);
        } else if (destPos != null) {
            s.jumpTo(destPos);
        }

        // Ends the manual delay right away, since no arrival callback will fire for a jump.
        delay.stopDelay(agent);
    }

    /**
     * Removes with no cause block, going through remove(agent, cause) so a moving agent is also
     * stopped.
     */
    @Override
    public T remove(Agent agent) {
        return remove(agent, null);
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates the agents held by the delay, including agents that are still moving.
        return delay.iterator();
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port) {
        // Requests for this block's out port are redirected to the delay's out port before asking
        // the delay, because out is mapped onto delay.out.
        if (port == out) {
                port = delay.out;
        }

        return delay.getInPort(port);
    }

    @Override
    public T suspend(Agent agent) {
        // Suspends the agent inside the delay; its movement is stopped only when the suspend
        // succeeded and the agent is moving.
        Agent suspended = delay.suspend(agent);

        if (suspended != null && agent.isMoving()) {
            agent.stop();
        }

        return (T) suspended;
    }

    @Override
    public T resume(Agent agent) {
        // After a successful resume, moveAgent runs again, so the destination, speed and trip time
        // are worked out anew from the agent's current location; onEnter is not called again.
        Agent resumed = delay.resume(agent);

        if (resumed != null) {
            moveAgent((T) resumed);
        }

        return (T) resumed;
    }   
    
    /**
     * Requires the agent to carry a resource-unit extension with a pool; otherwise it throws,
     * naming the destination type. It also throws when the unit serves no entity.
     */
    private Agent findServicedEntity(Agent agent) {
        final ResourceUnitExtension ru = (ResourceUnitExtension) agent.tryExt(TransferExt.ResourceUnitKeys);
        if(ru == null || ru.resourcePool() == null) {
            throw error("Resource unit is required for %s destination type", destinationType);
        } else {
            final Agent takenUnit = ru.getServicedEntity();
            if(takenUnit == null) {
                throw error("Resource unit %s isn't possessed by any entity", agent);
            }
            return takenUnit;
        }
    }

    private Agent findSeizedUnit(ResourcePool<?> r,
                                 TransferState s,
                                 Agent agentToExclude) {
        // Scans the seized units in list order and returns the first unit contained in pool r that
        // is not the excluded agent. For example, with seized [a, b] both in r and a excluded, b
        // is returned.
        for (Agent unit : s.seizedUnits) {
            if (r.containsUnit(unit)) {
                if (unit == agentToExclude) {
                        // skip the excluded agent
                } else {
                    return unit;
                }
            }
        }

        // No matching unit in the list ends in this error, naming the pool and the agent whose
        // units were searched.
        throw error("Unit %s not found in the units seized by %s", r.getFullName(), s.getAgent());
    }

    private HomeLocation findHomeLocation(ResourcePool<?> r,
                                          TransferState s,
                                          Agent agentToExclude) {
        
        // Picks the unit with the same rules as findSeizedUnit, so an unseized pool fails there
        // before any home lookup.
        final Agent unit = findSeizedUnit(r, s, agentToExclude);

        // The home spot comes from the unit's resource-unit extension, and that extension is cast
        // without a check.
        HomeLocation loc = ((ResourceUnitExtension)unit.ext(TransferExt.ResourceUnitKeys)).homeSpot;

        // A missing home spot, or one without a node, is an error, so the home destination types
        // always return a node.
        if (loc == null || loc.node == null) {
            throw error("Unit %s has no home location", r.getFullName());
        }

        return loc;
    }

    private void restoreSpeed(Agent agent) {
        // Acts only when the flag is on and the agent's current movement type is MOVE_TRIP_TIME.
        // remove returns null when no speed was saved, for example after a zero trip time, and
        // then the speed is left as it is.
        if (restoreSpeedOnArrival) {
            if (movementType((T) agent) == MovementType.MOVE_TRIP_TIME) {

                final Double savedSpeed = savedSpeeds.remove(agent);

                if (savedSpeed != null) {
                    agent.setSpeed(savedSpeed.doubleValue());
                }
            }
        }
    }
    
    @Override
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
        // Flowchart activity reported for agents in this block.
        return FlowchartActivityType.MOVE;
    }

    public T remove(Agent agent, FlowchartBlock cause) {
        // Removes through the delay. Movement is stopped only when the agent was actually inside,
        // and a null result means it was not.
        final Agent result = delay.remove(agent, cause);

        if (result != null) {
            if (agent.isMoving()) {
                agent.stop();
            }
        }

        return (T) result;
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> _output) {
        // A null map only counts: the origin view area adds 1 to the base count, so a base of 2
        // gives 3.
        if (_output != null) {
            _output.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(_output);
    }

    /**
     * Returns the owner when this block is embedded in a Seize, otherwise null.
     */
    public Seize get_Seize() {
        final Agent owner = getOwner();
        if(owner instanceof Seize) {
            return (Seize) owner;
        }
        return null;
    }

    /**
     * Checks the owner first; failing that, a ResourceTaskEnd owner is asked for its Release.
     */
    public Release get_Release() {
        final Agent owner = getOwner();
        if(owner instanceof Release) {
            return (Release) owner;
        }
        final ResourceTaskEnd r = get_ResourceTaskEnd();
        if(r != null) {
            final Release r2 = r.get_Release();
            if(r2 != null) {
                return r2;
            }
        }
        return null;
    }

    /**
     * Returns the owner when it is a ResourceTaskEnd, otherwise null.
     */
    public ResourceTaskEnd get_ResourceTaskEnd() {
        final Agent owner = getOwner();
        if(owner instanceof ResourceTaskEnd) {
            return (ResourceTaskEnd) owner;
        }
        return null;
    }

    /**
     * Lookup order is the owner itself, then the Seize, Release and ResourceTaskEnd found above;
     * the first non-null answer wins.
     */
    public RackPick get_RackPick() {
        final Agent owner = getOwner();
        if(owner instanceof RackPick) {
            return (RackPick) owner;
        }
        final Seize seize = get_Seize();
        if(seize != null) {
            final RackPick rp = seize.get_RackPick();
            if(rp != null) {
                return rp;
            }
        }
        final Release release = get_Release();
        if(release != null) {
            final RackPick rp = release.get_RackPick();
            if(rp != null) {
                return rp;
            }
        }
        final ResourceTaskEnd taskEnd = get_ResourceTaskEnd();
        if(taskEnd != null) {
            final RackPick rp = taskEnd.get_RackPick();
            if(rp != null) {
                return rp;
            }
        }
        return null;
    }

    /**
     * Same lookup order as get_RackPick, returning the first RackStore found.
     */
    public RackStore get_RackStore() {
        final Agent owner = getOwner();
        if(owner instanceof RackStore) {
            return (RackStore) owner;
        }
        final Seize seize = get_Seize();
        if(seize != null) {
            final RackStore rp = seize.get_RackStore();
            if(rp != null) {
                return rp;
            }
        }
        final Release release = get_Release();
        if(release != null) {
            final RackStore rp = release.get_RackStore();
            if(rp != null) {
                return rp;
            }
        }
        final ResourceTaskEnd taskEnd = get_ResourceTaskEnd();
        if(taskEnd != null) {
            final RackStore rp = taskEnd.get_RackStore();
            if(rp != null) {
                return rp;
            }
        }
        return null;
    }
    
    /**
     * Only a direct ResourceSendTo owner is recognised.
     */
    public ResourceSendTo get_ResourceSendTo() {
        final Agent owner = getOwner();
        if(owner instanceof ResourceSendTo) {
            return (ResourceSendTo) owner;
        }
        return null;
    }

    /**
     * Never checks the owner directly; it asks the Seize, Release and ResourceTaskEnd in that
     * order.
     */
    public Service get_Service() {
        final Seize seize = get_Seize();
        if(seize != null) {
            final Service rp = seize.get_Service();
            if(rp != null) {
                return rp;
            }
        }
        final Release release = get_Release();
        if(release != null) {
            final Service rp = release.get_Service();
            if(rp != null) {
                return rp;
            }
        }
        final ResourceTaskEnd taskEnd = get_ResourceTaskEnd();
        if(taskEnd != null) {
            final Service rp = taskEnd.get_Service();
            if(rp != null) {
                return rp;
            }
        }
        return null;
    }

    /**
     * Same chain as get_Service, returning the first Assembler found.
     */
    public Assembler get_Assembler() {
        final Seize seize = get_Seize();
        if(seize != null) {
            final Assembler rp = seize.get_Assembler();
            if(rp != null) {
                return rp;
            }
        }
        final Release release = get_Release();
        if(release != null) {
            final Assembler rp = release.get_Assembler();
            if(rp != null) {
                return rp;
            }
        }
        final ResourceTaskEnd taskEnd = get_ResourceTaskEnd();
        if(taskEnd != null) {
            final Assembler rp = taskEnd.get_Assembler();
            if(rp != null) {
                return rp;
            }
        }
        return null;
    }

    /**
     * Asks only the Release and then the ResourceTaskEnd; a Seize owner is not consulted.
     */
    public PMLSettings get_PMLSettings() {
        final Release release = get_Release();
        if(release != null) {
            final PMLSettings pmlSettings = release.get_PMLSettings();
            if(pmlSettings != null) {
                return pmlSettings;
            }
        }
        final ResourceTaskEnd taskEnd = get_ResourceTaskEnd();
        if(taskEnd != null) {
            final PMLSettings pmlSettings = taskEnd.get_PMLSettings();
            if(pmlSettings != null) {
                return pmlSettings;
            }
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // A null list from the base class is replaced with a new one, so the delay is added in
        // either case.
        List<Object> list = super.getEmbeddedObjects();

        if (list == null) {
            list = new LinkedList<Object>();
        }

        list.add(delay);

        return list;
    }

    @Override
    public AgentList<? extends com.miremex.libraries.processmodeling.MoveTo> getPopulation() {
        // Narrows the base population to a list of MoveTo blocks; the cast is unchecked.
        return (AgentList<? extends com.miremex.libraries.processmodeling.MoveTo>)super.getPopulation();
    }

    @Override
    public List<? extends com.miremex.libraries.processmodeling.MoveTo> agentsInRange(double x) {
        // Delegates to the base class unchanged.
        return super.agentsInRange(x);
    }

    /**
     * Static aliases of the enum constants let model code and the drawn plain variables use
     * MOVE_SPEED and similar names without the enum prefix.
     */
    public final static MovementType MOVE_SPEED = MovementType.MOVE_SPEED;

    public final static MovementType MOVE_TRIP_TIME = MovementType.MOVE_TRIP_TIME;

    public final static DestinationType DEST_NODE = DestinationType.DEST_NODE;

    public final static DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;

    public final static DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

    /**
     * Shuts down the out port, the in port and the embedded delay before the base class.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        out.onDestroy();
        in.onDestroy();
        delay.onDestroy();
        super.onDestroy();
    }

    /**
     * Fixed serialization version for the block.
     */
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8637718007151695090L;

    /**
     * Created in initPlainVariables and overwritten by moveAgent for each agent; it holds the
     * destination for coordinate, agent and resource types.
     */
    private        Position destPosition;
    /**
     * One callback instance serves all agents; each handler receives the agent it concerns, so the
     * callback itself holds no per-agent state.
     */
    private final ArrivalCallback arrivalCallback = new MoveToArrivalCallback();

    /**
     * Created with NaN rotations; attractor and node destinations are written into it instead of
     * destPosition.
     */
    private Position scratchPosition;

/**
 * Deprecated alias that refers to MOVE_SPEED.
 */
@Deprecated
public static final MovementType MOVE_VELOCITY
= MovementType.MOVE_SPEED;

public static final DestinationType DEST_LATLON
= DestinationType.DEST_LATLON;

public static final DestinationType DEST_GEO_PLACE
= DestinationType.DEST_GEO_PLACE;

/**
 * Maps each agent on a trip-time move to the speed it had before the move, in insertion order;
 * entries are removed by restoreSpeed.
 */
private LinkedHashMap<Agent, Double> savedSpeeds = new LinkedHashMap<Agent, Double>();

    /**
     * Static cache filled on the first call to getElementDesciptors and shared by all instances.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @Override
    public String getNameOf(Agent agent) {
        // The embedded delay is reported under the name delay; any other agent is named by the
        // base class.
        if (agent == delay)        return "delay"; 
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }

    @MireMexInternalCodegenAPI
    private static short sequence = 0;

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // Only passes the owner change on to the base class.
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal()
    {
        // Builds the delay after the base structure; this is the path that creates it when the
        // no-argument constructors are used.
        super.instantiateBaseStructure_xjal();
        _delay_builder_xjal();
    }

    @MireMexInternalCodegenAPI
    private void _delay_builder_xjal() {
        delay = createDelay();
    }

    @SuppressWarnings("unchecked")
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        // Order matters: the Position objects exist before any movement, the delay is configured
        // before it is created, and the ports are mapped afterwards so that agents arriving at in
        // go into delay.in and agents leaving delay.out go to out.
        super.doCreate();
        initPlainVariables();
        initDelay(delay);
        setupDelay(delay);
        in.map((Port)delay.in);
        out.map((Port)delay.out);
        setupInitialConditions_xjal(MoveTo.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(final AgentExtension agentExt) {
        // Gives agent extensions that implement both spatial-metrics and space-type interfaces
        // this fixed speed in meters per second.
        if (agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType) {
                ((ExtAgentWithSpatialMetrics) agentExt).setSpeed(0.016666666666666666, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart()
    {
        // Starts the delay after the block itself has started.
        super.doStart();
        delay.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal()
    {
        // Re-creates the two Position objects used by moveAgent.
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
        // destPosition starts with default values; scratchPosition starts at the origin with NaN
        // rotations.
        destPosition  = new Position();
        scratchPosition = new Position(0, 0, 0, Double.NaN, Double.NaN);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNames = null;    

    public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;

    public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;

    public static final DestinationType DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;

    public static final Mode MODE_MOVE_TO = Mode.MODE_MOVE_TO;

    public static final Mode MODE_PLACE_TO = Mode.MODE_PLACE_TO;

    public static final DestinationType DEST_RESOURCE_HOME = DestinationType.DEST_RESOURCE_HOME;

    public static final DestinationType DEST_POSSESSING_ENTITY = DestinationType.DEST_POSSESSING_ENTITY;

    public static final DestinationType DEST_OTHER_RESOURCE = DestinationType.DEST_OTHER_RESOURCE;

    public static final DestinationType DEST_OTHER_RESOURCE_HOME = DestinationType.DEST_OTHER_RESOURCE_HOME;

    @MireMexInternalCodegenAPI
    private static void initStaticHook_xjal()
    {
    }

    public MoveTo() {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticHook()
    {
    }

    /**
     * View area named [Origin] anchored at the top-left of the block's own coordinates with a
     * specified zoom.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100, 100);

    /**
     * Out flow port.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * In flow port.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * One font object serves the size counter and both port counters.
     */
    @MireMexInternalCodegenAPI
    private static Font sizeFont     = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    private static Font outCountFont = sizeFont;

    @MireMexInternalCodegenAPI
    private static Font inCountFont  = sizeFont;

    /**
     * Outline colors kept with the block's icon constants.
     */
    private static Color outerLineColorA = new Color(0xff7aa1d9, true);
    private static Color outerLineColorB = new Color(0xff7aa1d9, true);

    /**
     * Fill colors of the four small mnemonic rectangles; getShapeFillColor returns them for shapes
     * 14 to 17.
     */
    private static Color rect4Color               = new Color(0xff356bba, true);
    private static Color rect2Color               = new Color(0xff356bba, true);
    private static Color rect5Color               = new Color(0xff356bba, true);
    private static Color rect3Color               = new Color(0xff356bba, true);

    /**
     * Shape indices used by the presentation methods below. The same numbers appear as literals in
     * the group arrays and in every switch, so a renumbering has to change all of them together.
     */
    private static int iconClickSensorId          = 1;

    private static int iconInfoSizeId             = 2;

    private static int iconInfoOutId              = 3;
    private static int iconInfoInId               = 4;
    private static int iconInfoId                 = 5;
    private static int iconBackgroundId           = 6;
    private static int iconBarActiveId            = 7;
    private static int iconInfoButtonId           = 8;

    private static int iconInfoButtonLineId       = 9;
    private static int iconLine1Id                = 10;

    private static int iconLine2Id                = 11;

    private static int iconLine3Id                = 12;

    private static int iconRect1Id                = 13;

    private static int iconRect4Id                = 14;

    private static int iconRect2Id                = 15;

    private static int iconRect5Id                = 16;

    private static int iconRect3Id                = 17;

    private static int iconMnemonicId             = 18;

    private static int decoratorInId              = 19;

    private static int decoratorOutId             = 20;

    private static int indicatorCouldNotExitId    = 21;

    private static int iconIndicatorsId           = 22;

    @MireMexInternalCodegenAPI
    private static int unusedShapeId              = 23;
    /**
     * Group content returned for shape index 0.
     */
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup          = new int[ 0 ];

    private static int noneIndex                  = 0;
    /**
     * Top-level shapes, returned for the root index -1; the others are reached through the
     * iconInfo, iconMnemonic and iconIndicators groups.
     */
    @MireMexInternalCodegenAPI
    private static int[] rootShapeGroup           = new int[] {
         1 /*iconClickSensor*/,
         5 /*iconInfo*/,
         6 /*iconBackground*/,
         7 /*iconBarActive*/,
         8 /*iconInfoButton*/,
         9 /*iconInfoButtonLine*/,
        18 /*iconMnemonic*/,
        22 /*iconIndicators*/,
    };

    private static int noIndex                    = -1;
    @MireMexInternalCodegenAPI
    private static int[] infoShapeGroup           = new int[] {
         2 /*iconInfoSize*/,
         3 /*iconInfoOut*/,
         4 /*iconInfoIn*/,
    };

    @MireMexInternalCodegenAPI
    private static int[] mnemonicShapeGroup       = new int[] {
        10 /*iconLine1*/,
        11 /*iconLine2*/,
        12 /*iconLine3*/,
        13 /*iconRect1*/,
        14 /*iconRect4*/,
        15 /*iconRect2*/,
        16 /*iconRect5*/,
        17 /*iconRect3*/,
    };

    @MireMexInternalCodegenAPI
    private static int[] indicatorShapeGroup      = new int[] {
        19 /*decoratorIn*/,
        20 /*decoratorOut*/,
        21 /*indicatorCouldNotExit*/,
    };

    /**
     * Point offset arrays are built once and shared by all instances; getShapePointsDx and
     * getShapePointsDy return these same arrays.
     */
    @MireMexInternalCodegenAPI
    private static double[] iconClickSensorDx = createClickSensorDx();

    @MireMexInternalCodegenAPI
    private static double[] iconClickSensorDy = createClickSensorDy();

    @MireMexInternalCodegenAPI
    private static double[] iconInfoButtonDx  = createInfoButtonDx();

    @MireMexInternalCodegenAPI
    private static double[] iconInfoButtonDy  = createInfoButtonDy();

    @MireMexInternalCodegenAPI
    private static double[] iconLine2Dx       = createIconLine2Dx();

    @MireMexInternalCodegenAPI
    private static double[] iconLine2Dy       = createIconLine2Dy();

    @MireMexInternalCodegenAPI
    private static double[] createClickSensorDx() {
        // Paired with the Dy array this gives the closed outline (0,0), (0,28), (38,28), (38,8),
        // (30,0); the corner between (38,8) and (30,0) is cut.
        return new double[] {0, 0, 38, 38, 30};
    }
    
    @MireMexInternalCodegenAPI
    private static double[] createClickSensorDy() {
        return new double[] {0, 28, 28, 8, 0};
    }
    
    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDx() {
        // With the Dy array the info button is the closed triangle (0,0), (10,10), (10,0).
        return new double[] {0, 10, 10};
    }
    
    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDy() {
        return new double[] {0, 10, 0};
    }
    
    @MireMexInternalCodegenAPI
    private static double[] createIconLine2Dx() {
        // With the Dy array iconLine2 is the open polyline (0,0), (4,4), (0,8), a chevron pointing
        // right.
        return new double[] { 0, 4, 0 };
    }
    
    @MireMexInternalCodegenAPI
    private static double[] createIconLine2Dy() {
        return new double[] { 0, 4, 8 };
    }
    
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        // Reports that no public presentation is defined for this block.
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeIndex, int clicks, final double x, final double y) {
        // A click on iconInfo hides the counters, and the info button toggles them; both return
        // false. A click on the sensor returns true, and other shapes go to the base class.
        switch (shapeIndex) {
            case 1: // iconClickSensor
                break;

            case 5: // iconInfo
                setCountersVisible(false);
                return false;

            case 8: // iconInfoButton
                if(!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                return false;


            default:
                return super.onShapeClick(shapeIndex, clicks, x, y);
        }

        return true;
    }

    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int shapeIndex) {
        // Returns the group arrays above for the group indices; other indices go to the base
        // class.
        switch (shapeIndex) {
            case 0:     return emptyShapeGroup;
            case -1:    return rootShapeGroup /*rootShapeGroup*/;
            case 5:     return infoShapeGroup /*iconInfo*/;
            case 18:    return mnemonicShapeGroup /*iconMnemonic*/;
            case 22:    return indicatorShapeGroup /*iconIndicators*/;
        }

        return super.getShapeGroupContent(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape(int shapeIndex) {
        // Maps each shape index to its name; these names match the comments in the group arrays.
        switch(shapeIndex) {
            case 1: return "iconClickSensor";
            case 2: return "iconInfoSize";
            case 3: return "iconInfoOut";
            case 4: return "iconInfoIn";
            case 5: return "iconInfo";
            case 6: return "iconBackground";
            case 7: return "iconBarActive";
            case 8: return "iconInfoButton";
            case 9: return "iconInfoButtonLine";
            case 10: return "iconLine1";
            case 11: return "iconLine2";
            case 12: return "iconLine3";
            case 13: return "iconRect1";
            case 14: return "iconRect4";
            case 15: return "iconRect2";
            case 16: return "iconRect5";
            case 17: return "iconRect3";
            case 18: return "iconMnemonic";
            case 19: return "decoratorIn";
            case 20: return "decoratorOut";
            case 21: return "indicatorCouldNotExit";
            case 22: return "iconIndicators";
        }

        return super.getNameOfShape(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeType getShapeType(int shapeIndex) {
        // Indices -1, 0, 5, 18 and 22 are groups; the remaining indices are drawn elements of the
        // listed kinds.
        switch (shapeIndex) {
            // Groups
            case -1:    return SHAPE_GROUP /*rootShapeGroup*/;

            case 0:     return SHAPE_GROUP;

            case 5:     return SHAPE_GROUP /*iconInfo*/;

            case 18:    return SHAPE_GROUP /*iconMnemonic*/;

            case 22:    return SHAPE_GROUP /*iconIndicators*/;

            // Elements
            case 1: return SHAPE_POLYLINE /*iconClickSensor*/;
            case 2: return SHAPE_TEXT /*iconInfoSize*/;
            case 3: return SHAPE_TEXT /*iconInfoOut*/;
            case 4: return SHAPE_TEXT /*iconInfoIn*/;
            case 6: return SHAPE_RECTANGLE /*iconBackground*/;
            case 7: return SHAPE_RECTANGLE /*iconBarActive*/;
            case 8: return SHAPE_POLYLINE /*iconInfoButton*/;
            case 9: return SHAPE_LINE /*iconInfoButtonLine*/;
            case 10: return SHAPE_LINE /*iconLine1*/;
            case 11: return SHAPE_POLYLINE /*iconLine2*/;
            case 12: return SHAPE_LINE /*iconLine3*/;
            case 13: return SHAPE_RECTANGLE /*iconRect1*/;
            case 14: return SHAPE_RECTANGLE /*iconRect4*/;
            case 15: return SHAPE_RECTANGLE /*iconRect2*/;
            case 16: return SHAPE_RECTANGLE /*iconRect5*/;
            case 17: return SHAPE_RECTANGLE /*iconRect3*/;
            case 19: return SHAPE_OVAL /*decoratorIn*/;
            case 20: return SHAPE_OVAL /*decoratorOut*/;
            case 21: return SHAPE_OVAL /*indicatorCouldNotExit*/;
        }

        return super.getShapeType(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeVisible(int shapeIndex) {
        // The info group follows the counters flag, and the three indicator ovals mirror the
        // visibility of the delay's own shapes 14, 15 and 16.
        switch (shapeIndex) {
            case 5: return isCountersVisible() /*iconInfo*/;
            case 19: return delay.isShapeVisible(14) /*decoratorIn*/;
            case 20: return delay.isShapeVisible(15) /*decoratorOut*/;
            case 21: return delay.isShapeVisible(16) /*indicatorCouldNotExit*/;
        }

        return super.isShapeVisible(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeX(int shapeIndex, int pointIndex) {
        // pointIndex is ignored; each shape has one fixed anchor x.
        switch (shapeIndex) {
            case 1: return 51 /*iconClickSensor*/;
            case 2: return 20 /*iconInfoSize*/;
            case 3: return 41 /*iconInfoOut*/;
            case 4: return -1 /*iconInfoIn*/;
            case 5: return 50 /*iconInfo*/;
            case 6: return 50 /*iconBackground*/;
            case 7: return 50 /*iconBarActive*/;
            case 8: return 80 /*iconInfoButton*/;
            case 9: return 80 /*iconInfoButtonLine*/;
            case 10: return -12 /*iconLine1*/;
            case 11: return -4 /*iconLine2*/;
            case 12: return 3 /*iconLine3*/;
            case 13: return 4 /*iconRect1*/;
            case 14: return 6 /*iconRect4*/;
            case 15: return 8 /*iconRect2*/;
            case 16: return 10 /*iconRect5*/;
            case 17: return 4 /*iconRect3*/;
            case 18: return 70 /*iconMnemonic*/;
            case 19: return 0 /*decoratorIn*/;
            case 20: return 40 /*decoratorOut*/;
            case 21: return 40 /*indicatorCouldNotExit*/;
            case 22: return 50 /*iconIndicators*/;
        }

        return super.getShapeX(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeY(int shapeIndex, int pointIndex) {
        // pointIndex is ignored; each shape has one fixed anchor y.
        switch (shapeIndex) {
            case 1: return 36 /*iconClickSensor*/;
            case 2: return -27 /*iconInfoSize*/;
            case 3: return 0 /*iconInfoOut*/;
            case 4: return 0 /*iconInfoIn*/;
            case 5: return 50 /*iconInfo*/;
            case 6: return 35 /*iconBackground*/;
            case 7: return 35 /*iconBarActive*/;
            case 8: return 35 /*iconInfoButton*/;
            case 9: return 35 /*iconInfoButtonLine*/;
            case 10: return 1 /*iconLine1*/;
            case 11: return -3 /*iconLine2*/;
            case 12: return 6 /*iconLine3*/;
            case 13: return -9 /*iconRect1*/;
            case 14: return -8 /*iconRect4*/;
            case 15: return -6 /*iconRect2*/;
            case 16: return -8 /*iconRect5*/;
            case 17: return -6 /*iconRect3*/;
            case 18: return 50 /*iconMnemonic*/;
            case 19: return 0 /*decoratorIn*/;
            case 20: return 0 /*decoratorOut*/;
            case 21: return 0 /*indicatorCouldNotExit*/;
            case 22: return 50 /*iconIndicators*/;
        }

        return super.getShapeY(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeLineColor(int shapeIndex, int pointIndex) {
        // Most shapes return null; the info button line and the three mnemonic lines are white.
        switch (shapeIndex) {
            case 1: return null /*iconClickSensor*/;
            case 6: return null /*iconBackground*/;
            case 7: return null /*iconBarActive*/;
            case 8: return null /*iconInfoButton*/;
            case 9: return UtilitiesColor.white /*iconInfoButtonLine*/;
            case 10: return UtilitiesColor.white /*iconLine1*/;
            case 11: return UtilitiesColor.white /*iconLine2*/;
            case 12: return UtilitiesColor.white /*iconLine3*/;
            case 13: return null /*iconRect1*/;
            case 14: return null /*iconRect4*/;
            case 15: return null /*iconRect2*/;
            case 16: return null /*iconRect5*/;
            case 17: return null /*iconRect3*/;
            case 19: return null /*decoratorIn*/;
            case 20: return null /*decoratorOut*/;
            case 21: return null /*indicatorCouldNotExit*/;
        }

        return super.getShapeLineColor(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeFillColor(int shapeIndex, int pointIndex) {
        // The background depends on whether any agent has passed the in port; the bar, button and
        // indicator fills come from the shared IndicatorColors values.
        switch (shapeIndex) {
            case 2: return UtilitiesColor.blue /*iconInfoSize*/;
            case 3: return UtilitiesColor.blue /*iconInfoOut*/;
            case 4: return UtilitiesColor.blue /*iconInfoIn*/;
            case 6: return IndicatorColors.backgroundColor(in.count() > 0) /*Dynamic fill color*/;
            case 7: return IndicatorColors.activeBarColor /*Dynamic fill color*/;
            case 8: return IndicatorColors.infoButtonColor /*Dynamic fill color*/;
            case 13: return UtilitiesColor.white /*iconRect1*/;
            case 14: return rect4Color /*iconRect4*/;
            case 15: return rect2Color /*iconRect2*/;
            case 16: return rect5Color /*iconRect5*/;
            case 17: return rect3Color /*iconRect3*/;
            case 19: return IndicatorColors.decoratorInColor /*Dynamic fill color*/;
            case 20: return IndicatorColors.decoratorOutColor /*Dynamic fill color*/;
            case 21: return IndicatorColors.couldNotExitColor /*Dynamic fill color*/;
        }

        return super.getShapeFillColor(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public LineStyle getShapeLineStyle(int shapeIndex, int pointIndex) {
        // Every listed shape uses a solid line style.
        switch (shapeIndex) {
            case 1: return LINE_STYLE_SOLID /*iconClickSensor*/;
            case 6: return LINE_STYLE_SOLID /*iconBackground*/;
            case 7: return LINE_STYLE_SOLID /*iconBarActive*/;
            case 8: return LINE_STYLE_SOLID /*iconInfoButton*/;
            case 9: return LINE_STYLE_SOLID /*iconInfoButtonLine*/;
            case 10: return LINE_STYLE_SOLID /*iconLine1*/;
            case 11: return LINE_STYLE_SOLID /*iconLine2*/;
            case 12: return LINE_STYLE_SOLID /*iconLine3*/;
            case 13: return LINE_STYLE_SOLID /*iconRect1*/;
            case 14: return LINE_STYLE_SOLID /*iconRect4*/;
            case 15: return LINE_STYLE_SOLID /*iconRect2*/;
            case 16: return LINE_STYLE_SOLID /*iconRect5*/;
            case 17: return LINE_STYLE_SOLID /*iconRect3*/;
            case 19: return LINE_STYLE_SOLID /*decoratorIn*/;
            case 20: return LINE_STYLE_SOLID /*decoratorOut*/;
            case 21: return LINE_STYLE_SOLID /*indicatorCouldNotExit*/;
        }

        return super.getShapeLineStyle(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineWidth(int shapeIndex, int pointIndex) {
        // The mnemonic lines are drawn 2 wide, and the three ovals have width 0.
        switch (shapeIndex) {
            case 10: return 2 /*iconLine1*/;
            case 11: return 2 /*iconLine2*/;
            case 12: return 2 /*iconLine3*/;
            case 19: return 0 /*decoratorIn*/;
            case 20: return 0 /*decoratorOut*/;
            case 21: return 0 /*indicatorCouldNotExit*/;
        }

        return super.getShapeLineWidth(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDx(int shapeIndex, int pointIndex) {
        // Gives the end point relative to the anchor. iconLine1 runs from (-12,1) to (-4,1),
        // iconLine3 from (3,6) to (3,-9) using the Dy below, and the info button line from (80,35)
        // to (90,45).
        switch (shapeIndex) {
            case 9: return 10 /*iconInfoButtonLine*/;
            case 10: return 8 /*iconLine1*/;
            case 12: return 0 /*iconLine3*/;

            default: return super.getShapeLineDx(shapeIndex, pointIndex);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDy(int shapeIndex, int pointIndex) {
        // End-point y offsets paired with getShapeLineDx.
        switch (shapeIndex) {
            case 9: return 10 /*iconInfoButtonLine*/;
            case 10: return 0 /*iconLine1*/;
            case 12: return -15 /*iconLine3*/;
        }

        return super.getShapeLineDy(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeWidth(int shapeIndex, int pointIndex) {
        // The active bar's width comes from IndicatorColors.activeBarWidth, given whether the
        // block holds agents and the full width 40 of the background.
        switch (shapeIndex) {
            case 6: return 40 /*iconBackground*/;
            case 7: return IndicatorColors.activeBarWidth(this, size() > 0, 40) /*iconBarActive*/;
            case 13: return 9 /*iconRect1*/;
            case 14: return 2 /*iconRect4*/;
            case 15: return 2 /*iconRect2*/;
            case 16: return 2 /*iconRect5*/;
            case 17: return 2 /*iconRect3*/;
            case 19: return 8 /*decoratorIn*/;
            case 20: return 8 /*decoratorOut*/;
            case 21: return 12 /*indicatorCouldNotExit*/;
        }

        return super.getShapeWidth(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeHeight(int shapeIndex, int pointIndex) {
        // Heights paired with getShapeWidth; the background and the bar are both 30 high.
        switch (shapeIndex) {
            case 6: return 30 /*iconBackground*/;
            case 7: return 30 /*iconBarActive*/;
            case 13: return 6 /*iconRect1*/;
            case 14: return 2 /*iconRect4*/;
            case 15: return 2 /*iconRect2*/;
            case 16: return 2 /*iconRect5*/;
            case 17: return 2 /*iconRect3*/;
            case 19: return 80 /*decoratorIn*/;
            case 20: return 80 /*decoratorOut*/;
            case 21: return 20 /*indicatorCouldNotExit*/;
        }

        return super.getShapeHeight(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusX(int shapeIndex, int pointIndex) {
        // Oval radii: 4 for the two decorators and 6 for the indicator.
        switch (shapeIndex) {
            case 19: return 4 /*decoratorIn*/;
            case 20: return 4 /*decoratorOut*/;
            case 21: return 6 /*indicatorCouldNotExit*/;
        }

        return super.getShapeRadiusX(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusY(int shapeIndex, int pointIndex) {
        switch (shapeIndex) {
            // The y radius reuses the x radius, so each of these ovals is round.
            case 19: return getShapeRadiusX(shapeIndex, pointIndex) /*decoratorIn*/;
            case 20: return getShapeRadiusX(shapeIndex, pointIndex) /*decoratorOut*/;
            case 21: return getShapeRadiusX(shapeIndex, pointIndex) /*indicatorCouldNotExit*/;
        }

        return super.getShapeRadiusY(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public int getShapeNPoints(int shapeIndex, int polyIndex) {
        // Point counts match the lengths of the shared arrays: 5 for the sensor and 3 each for the
        // button and iconLine2.
        switch (shapeIndex) {
            case 1: return 5 /*iconClickSensor*/;
            case 8: return 3 /*iconInfoButton*/;
            case 11: return 3 /*iconLine2*/;
        }

        return super.getShapeNPoints(shapeIndex, polyIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeClosed(int shapeIndex, int pointIndex) {
        // The sensor and the info button are closed polygons; iconLine2 stays open.
        switch (shapeIndex) {
            case 1: return true /*iconClickSensor*/;
            case 8: return true /*iconInfoButton*/;
        }

        return super.isShapeClosed(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDx(int shapeIndex, int pointIndex) {
        // Returns the shared static arrays, not copies.
        switch (shapeIndex) {
            case 1: return iconClickSensorDx /*iconClickSensor*/;
            case 8: return iconInfoButtonDx /*iconInfoButton*/;
            case 11: return iconLine2Dx /*iconLine2*/;
        }

        return super.getShapePointsDx(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDy(int shapeIndex, int pointIndex) {
        // Returns the shared static arrays paired with getShapePointsDx.
        switch (shapeIndex) {
            case 1: return iconClickSensorDy/*iconClickSensor*/;
            case 8: return iconInfoButtonDy /*iconInfoButton*/;
            case 11: return iconLine2Dy /*iconLine2*/;
        }

        return super.getShapePointsDy(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Object getShapeText(int shapeIndex, int pointIndex) {
        // Live counters: the agents currently inside, and the numbers counted at out and at in.
        switch (shapeIndex) {
            case 2: return size() /*iconInfoSize*/;
            case 3: return out.count() /*iconInfoOut*/;
            case 4: return in.count() /*iconInfoIn*/;
        }

        return super.getShapeText(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Font getShapeFont(int shapeIndex, int pointIndex) {
        // All three counters use the shared font object.
        switch (shapeIndex) {
            case 2: return sizeFont /*iconInfoSize*/;
            case 3: return outCountFont /*iconInfoOut*/;
            case 4: return inCountFont /*iconInfoIn*/;
        }

        return super.getShapeFont(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public TextAlignment getShapeTextAlignment(int shapeIndex, int pointIndex) {
        // The size counter is centred; the out count is left-aligned and the in count
        // right-aligned.
        switch (shapeIndex) {
            case 2: return ALIGNMENT_CENTER /*iconInfoSize*/;
            case 3: return ALIGNMENT_LEFT /*iconInfoOut*/;
            case 4: return ALIGNMENT_RIGHT /*iconInfoIn*/;
        }

        return super.getShapeTextAlignment(shapeIndex, pointIndex);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int shapeIndex) {
        // Index 0 has no persistent shape; other indices go to the base class.
        switch (shapeIndex) {
            case 0: return null;
        }

        return super.getPersistentShape(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean designTime, boolean drawArrows) {
        // Nothing is drawn at design time when arrows are requested. out is drawn at (90,50) and
        // in at (50,50), the same points inspectPorts tests.
        if (drawArrows && designTime) return;
        drawPort(panel, g, 50 + 40, 50, -10, -20, null, out);
        drawPort(panel, g, 50, 50, -10, -20, null, in);
    }
    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean designTime) {
        // Drawn only at run time. Field parameters pass their current value, while function
        // parameters pass null with a flag; each point matches the one inspectParameters tests for
        // that name.
        if (!designTime) drawParameter(panel, g, 200 + 50, 0 + 50, 10, 0, "mode",
                mode,
                0
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 80 + 50, 10, 0, "destinationType",
                destinationType,
                0
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 130 + 50, 10, 0, "destinationNode",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 170 + 50, 10, 0, "destinationAttractor",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 210 + 50, 10, 0, "destinationResource",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 290 + 50, 10, 0, "destinationAgent",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 330 + 50, 10, 0, "destinationX",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 350 + 50, 10, 0, "destinationY",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 370 + 50, 10, 0, "destinationZ",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 610 + 50, 10, 0, "destinationLatitude",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 630 + 50, 10, 0, "destinationLongitude",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 670 + 50, 10, 0, "destinationGeoPlaceName",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 450 + 50, 10, 0, "destinationInNetwork",
                destinationInNetwork,
                0
        );
        if (!designTime) drawParameter(panel, g, 240 + 50 + 30, 450 + 50 + 20, 10, 0, "destinationNetwork",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 850 + 50, 10, 0, "useOffsets",
                useOffsets,
                0
        );
        if (!designTime) drawParameter(panel, g, 200 + 50 + 30, 850 + 50 + 20, 10, 0, "offsetX",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50 + 30, 850 + 50 + 40, 10, 0, "offsetY",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50 + 30, 850 + 50 + 60, 10, 0, "offsetZ",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 490 + 50, 10, 0, "straightMovement",
                straightMovement,
                0
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 390 + 50, 10, 0, "destinationUseRotation",
                destinationUseRotation,
                0
        );
        if (!designTime) drawParameter(panel, g, 240 + 50 + 30, 390 + 50 + 20, 10, 0, "destinationRotation",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50 + 30, 390 + 50 + 40, 10, 0, "destinationVerticalRotation",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 700 + 50, 10, 0, "movementType",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 760 + 50, 10, 0, "tripTime",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 800 + 50, 10, 0, "setSpeed",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 220 + 50, 820 + 50, 10, 0, "speed",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 240 + 50, 780 + 50, 10, 0, "restoreSpeedOnArrival",
                restoreSpeedOnArrival,
                0
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 950 + 50, 10, 0, "onEnter",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 1000 + 50, 10, 0, "onExit",
                null,
                4096
        );
        if (!designTime) drawParameter(panel, g, 200 + 50, 1050 + 50, 10, 0, "onRemove",
                null,
                4096
        );
    }
    @MireMexInternalCodegenAPI
    private void drawPlainVariables(Panel panel, Graphics2D g, boolean designTime) {
        // Drawn only at run time; the constant aliases are shown at fixed points that
        // inspectPlainVariables tests.
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 720 + 50, 10, 0, "MOVE_SPEED", MovementType.MOVE_SPEED, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 740 + 50, 10, 0, "MOVE_TRIP_TIME", MovementType.MOVE_TRIP_TIME, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 110 + 50, 10, 0, "DEST_NODE", DestinationType.DEST_NODE, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 190 + 50, 10, 0, "DEST_RESOURCE", DestinationType.DEST_RESOURCE, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 310 + 50, 10, 0, "DEST_XYZ", DestinationType.DEST_XYZ, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 270 + 50, 10, 0, "DEST_AGENT", DestinationType.DEST_AGENT, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 150 + 50, 10, 0, "DEST_ATTRACTOR", DestinationType.DEST_ATTRACTOR, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 510 + 50, 10, 0, "DEST_NODE_XYZ", DestinationType.DEST_NODE_XYZ, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 20 + 50, 10, 0, "MODE_MOVE_TO", Mode.MODE_MOVE_TO, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 40 + 50, 10, 0, "MODE_PLACE_TO", Mode.MODE_PLACE_TO, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 230 + 50, 10, 0, "DEST_RESOURCE_HOME", DestinationType.DEST_RESOURCE_HOME, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 530 + 50, 10, 0, "DEST_POSSESSING_ENTITY", DestinationType.DEST_POSSESSING_ENTITY, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 550 + 50, 10, 0, "DEST_OTHER_RESOURCE", DestinationType.DEST_OTHER_RESOURCE, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 570 + 50, 10, 0, "DEST_OTHER_RESOURCE_HOME", DestinationType.DEST_OTHER_RESOURCE_HOME, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 590 + 50, 10, 0, "DEST_LATLON", DestinationType.DEST_LATLON, true);
        if (!designTime) drawPlainVariable(panel, g, 220 + 50, 650 + 50, 10, 0, "DEST_GEO_PLACE", DestinationType.DEST_GEO_PLACE, true);
    }
    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean designTime) {
        // remove is drawn twice, at two points, once for each overload.
        if (!designTime) drawFunction(panel, g, 450 + 50, 0 + 50, 10, 0, "size");
        if (!designTime) drawFunction(panel, g, 450 + 50, 110 + 50, 10, 0, "remove");
        if (!designTime) drawFunction(panel, g, 450 + 50, 70 + 50, 10, 0, "iterator");
        if (!designTime) drawFunction(panel, g, 450 + 50, 160 + 50, 10, 0, "suspend");
        if (!designTime) drawFunction(panel, g, 450 + 50, 190 + 50, 10, 0, "resume");
        if (!designTime) drawFunction(panel, g, 450 + 50, 130 + 50, 10, 0, "remove");
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean designTime, boolean drawArrows) {
        // The base class is always called with drawArrows true, whatever was passed; this block's
        // ports use the given flag.
        super.drawModelElements(panel, g, designTime, true);
        drawPorts(panel, g, designTime, drawArrows);
        drawParameters(panel, g, designTime);
        drawPlainVariables(panel, g, designTime);
        drawFunctions(panel, g, designTime);
    }
    @MireMexInternalCodegenAPI
    private boolean inspectParameters(Panel panel, double x, double y, boolean designTime) {
        // Only the seven field parameters can be inspected here; the checks run in order and the
        // first hit adds the inspect and returns true.
        if (!designTime && modelElementContains(x, y, 200 + 50, 0 + 50)) {
            panel.addInspect(200 + 50, 0 + 50, this, "mode");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 200 + 50, 80 + 50)) {
            panel.addInspect(200 + 50, 80 + 50, this, "destinationType");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 240 + 50, 450 + 50)) {
            panel.addInspect(240 + 50, 450 + 50, this, "destinationInNetwork");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 200 + 50, 850 + 50)) {
            panel.addInspect(200 + 50, 850 + 50, this, "useOffsets");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 240 + 50, 490 + 50)) {
            panel.addInspect(240 + 50, 490 + 50, this, "straightMovement");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 240 + 50, 390 + 50)) {
            panel.addInspect(240 + 50, 390 + 50, this, "destinationUseRotation");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 240 + 50, 780 + 50)) {
            panel.addInspect(240 + 50, 780 + 50, this, "restoreSpeedOnArrival");
            return true;
        }

        return false;
    }
    @MireMexInternalCodegenAPI
    private boolean inspectPlainVariables(Panel panel, double x, double y, boolean designTime) {
        // Each constant alias drawn by drawPlainVariables is inspectable at the same point; the
        // first match wins.
        if (!designTime && modelElementContains(x, y, 220 + 50, 720 + 50)) {
            panel.addInspect(220 + 50, 720 + 50, this, "MOVE_SPEED");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 740 + 50)) {
            panel.addInspect(220 + 50, 740 + 50, this, "MOVE_TRIP_TIME");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 110 + 50)) {
            panel.addInspect(220 + 50, 110 + 50, this, "DEST_NODE");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 190 + 50)) {
            panel.addInspect(220 + 50, 190 + 50, this, "DEST_RESOURCE");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 310 + 50)) {
            panel.addInspect(220 + 50, 310 + 50, this, "DEST_XYZ");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 270 + 50)) {
            panel.addInspect(220 + 50, 270 + 50, this, "DEST_AGENT");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 150 + 50)) {
            panel.addInspect(220 + 50, 150 + 50, this, "DEST_ATTRACTOR");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 510 + 50)) {
            panel.addInspect(220 + 50, 510 + 50, this, "DEST_NODE_XYZ");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 20 + 50)) {
            panel.addInspect(220 + 50, 20 + 50, this, "MODE_MOVE_TO");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 40 + 50)) {
            panel.addInspect(220 + 50, 40 + 50, this, "MODE_PLACE_TO");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 230 + 50)) {
            panel.addInspect(220 + 50, 230 + 50, this, "DEST_RESOURCE_HOME");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 530 + 50)) {
            panel.addInspect(220 + 50, 530 + 50, this, "DEST_POSSESSING_ENTITY");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 550 + 50)) {
            panel.addInspect(220 + 50, 550 + 50, this, "DEST_OTHER_RESOURCE");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 570 + 50)) {
            panel.addInspect(220 + 50, 570 + 50, this, "DEST_OTHER_RESOURCE_HOME");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 590 + 50)) {
            panel.addInspect(220 + 50, 590 + 50, this, "DEST_LATLON");
            return true;
        }
        if (!designTime && modelElementContains(x, y, 220 + 50, 650 + 50)) {
            panel.addInspect(220 + 50, 650 + 50, this, "DEST_GEO_PLACE");
            return true;
        }

        return false;
    }
    @MireMexInternalCodegenAPI
    private boolean inspectPorts(Panel panel, double x, double y, boolean designTime, boolean drawArrows) {
        // Unlike parameters, ports can also be inspected at design time unless arrows are being
        // drawn.
        if (drawArrows && designTime) return false;
        if (modelElementContains(x, y, 50 + 40, 50)) {
            panel.addInspect(50 + 40, 50, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            return true;
        }

        return false;
    }
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean designTime, boolean drawArrows) {
        // Parameters are tried first, then constants, then ports, and only then the base class,
        // which is always called with drawArrows true.
        if (inspectParameters(panel, x, y, designTime)) return true;
        if (inspectPlainVariables(panel, x, y, designTime)) return true;
        if (inspectPorts(panel, x, y, designTime, drawArrows)) return true;
        return super.onClickModelAt(panel, x, y, modifiers, designTime, true);
    }
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Names this block's two mapped ports; any other port is named by the base class.
        if (port == out) return "out";
        if (port == in) return "in";
        return super.getNameOf(port);
    }
}
