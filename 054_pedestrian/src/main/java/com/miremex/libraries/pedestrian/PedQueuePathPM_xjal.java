/*
 * Models a pedestrian queue along a serpentine path by driving two flowcharts that share no ports.
 * Pedestrians come in through port in, get a move command on the path, and wait in pedWait_xjal.
 * An arrival creates a queue-group agent when none is pending. The group passes through enter and
 * a zero-time buffer, where it pulls up to three waiting pedestrians, then rides a conveyor laid
 * on the path. When a group reaches the conveyor end, its pedestrians are released from the manual
 * delay toward port out, and an emptied group unblocks the hold that leads to the sink.
 * pedPositions, pedGroups, queuedPeds and currentGroup carry the shared state, and queuePath must
 * be set before doCreate runs.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.AgentSpeedDelegate;
import com.miremex.libraries.processmodeling.Conveyor;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pedestrian queue along a path. Arriving pedestrians wait in a PedWait block and are
 * taken into groups that a conveyor moves along the queue path.
 */

public class PedQueuePathPM_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6157922881861585468L;

    /**
     * Serpentine path the queue occupies. Entry and exit targets, the conveyor's location and each
     * new group's width are all read from it, so most flowchart callbacks dereference it and it
     * must be non-null before creation.
     */
    public PedSerpentinePath queuePath;

    @MireMexInternalCodegenAPI
    public PedSerpentinePath _queuePath_DefaultValue_xjal() {
        // The default is null, so a queue set up through setParametersToDefaultValues needs a path
        // assigned before doCreate reads it in the conveyor setup.
        return (null);
    }

    /**
     * Sets the <b><i>queuePath</i></b> parameter to the specified value (assigns the new value to the variable). See the parameter's description in PLE.
     *
     * @param queuePath the new value to be assigned.
     */
    public void set_queuePath(PedSerpentinePath queuePath) {
        // Compares by reference, so passing the same path object returns before any callback,
        // while a distinct but equal path still triggers the rebuild.
        if (queuePath == this.queuePath) return;
        PedSerpentinePath oldQueuePath = this.queuePath;
        this.queuePath = queuePath;
        // The path-dependent lines and the conveyor location are rebuilt before the generic
        // onChange notification, so anything reacting to onChange already sees the new geometry.
        onChange_queuePath_xjal(oldQueuePath);
        onChange();
    }

    /**
     * Post-Change callback for the <b><i>queuePath</i></b> parameter.
     * <p>
     */
    protected void onChange_queuePath() {
        // Re-runs the change handling with the current path as argument; the handler never reads
        // its argument and works from the queuePath field.
        onChange_queuePath_xjal(queuePath);
    }

    /**
     * Post-Change callback for the <b><i>queuePath</i></b> parameter.
     * <p>
     */
    @MireMexInternalCodegenAPI
    protected void onChange_queuePath_xjal(PedSerpentinePath oldQueuePath) {
        // Rebuilds entryLine and exitLine first, then passes the new path geometry to the conveyor
        // so groups travel along it; pedestrians already holding targets keep the ones built when
        // they entered.
        updatePathLines();
        Path path = queuePath.getPath();
        conveyor.set_entityLocation(path);
    }

    /**
     * Clearance added to each side of a pedestrian's diameter in pedFootprint; with the fixed 0.25
     * a diameter of 0.5 gives 0.5 + 0.25 * 2 = 1.0.
     */
    public double spaceForOnePed(T ped) {
        return 0.25;
    }

    /**
     * Distance for the ped to consider the queue location reached.
     *
     */
    public double targetReachTolerance;

    /**
     * Returns the default value for the <b><i>targetReachTolerance</i></b> parameter. See the parameter's description in PLE.
     *
     * Distance for the ped to consider the queue location reached.
     *
     * @return default value for the <b><i>targetReachTolerance</i></b> parameter.
     */
    @MireMexInternalCodegenAPI
    public double _targetReachTolerance_DefaultValue_xjal() {
        // The default tolerance 0.25 is copied into every entry and exit PedTarget that
        // addPedToPath builds.
        return (0.25);
    }

    /**
     * Sets the <b><i>targetReachTolerance</i></b> parameter to the specified value (assigns the new value to the variable). See the parameter's description in PLE.
     *
     * @param targetReachTolerance the new value to be assigned.
     */
    public void set_targetReachTolerance(double targetReachTolerance) {
        // Plain double equality, so a NaN argument never matches the stored value and always runs
        // the callbacks; a new tolerance only reaches pedestrians who enter afterwards, because
        // existing targets were built with the old number.
        if (targetReachTolerance == this.targetReachTolerance) return;
        double oldTargetReachTolerance = this.targetReachTolerance;
        this.targetReachTolerance = targetReachTolerance;
        onChange_targetReachTolerance_xjal(oldTargetReachTolerance);
        onChange();
    }

    /**
     * Post-Change callback for the <b><i>targetReachTolerance</i></b> parameter.
     * <p>
     */
    protected void onChange_targetReachTolerance() {
        onChange_targetReachTolerance_xjal(targetReachTolerance);
    }

    /**
     * Post-Change callback for the <b><i>targetReachTolerance</i></b> parameter.
     * <p>
     */
    @MireMexInternalCodegenAPI
    protected void onChange_targetReachTolerance_xjal(double oldValue) {
    }

    /**
     * Set unlimited capacity of the queue.
     */
   
    public boolean maximumCapacity;

    /**
     * Returns the default value for the <b><i>maximumCapacity</i></b> parameter. See the parameter's description in PLE.
     *
     * Set unlimited capacity of the queue.
     *
     * @return default value for the <b><i>maximumCapacity</i></b> parameter.
     */
    @MireMexInternalCodegenAPI
    public boolean _maximumCapacity_DefaultValue_xjal() {
        return (true);
    }

    /**
     * Sets the <b><i>maximumCapacity</i></b> parameter to the specified value (assigns the new value to the variable). See the parameter's description in PLE.
     *
     * @param maximumCapacity the new value to be assigned.
     */
    public void set_maximumCapacity(boolean maximumCapacity) {
        if (maximumCapacity == this.maximumCapacity) return;
        boolean oldMaximumCapacity = this.maximumCapacity;
        this.maximumCapacity = maximumCapacity;
        onChange_maximumCapacity_xjal(oldMaximumCapacity);
        onChange();
    }

    /**
     * Post-Change callback for the <b><i>maximumCapacity</i></b> parameter.
     * <p>
     */
    protected void onChange_maximumCapacity() {
        onChange_maximumCapacity_xjal(maximumCapacity);
    }

    /**
     * Post-Change callback for the <b><i>maximumCapacity</i></b> parameter.
     * <p>
     */
    @MireMexInternalCodegenAPI
    protected void onChange_maximumCapacity_xjal(boolean oldValue) {
    }

    public int capacity;

    /**
     * Returns the default value for the <b><i>capacity</i></b> parameter. See the parameter's description in PLE.
     *
     * @return default value for the <b><i>capacity</i></b> parameter.
     */
    @MireMexInternalCodegenAPI
    public int _capacity_DefaultValue_xjal() {
        return (100);
    }

    /**
     * Sets the <b><i>capacity</i></b> parameter to the specified value (assigns the new value to the variable). See the parameter's description in PLE.
     *
     * @param capacity the new value to be assigned.
     */
    public void set_capacity(int capacity) {
        // Same pattern as the other setters: an unchanged value returns early, otherwise the field
        // is stored before the specific callback and then the generic onChange runs.
        if (capacity == this.capacity) return;
        int oldCapacity = this.capacity;
        this.capacity = capacity;
        onChange_capacity_xjal(oldCapacity);
        onChange();
    }

    /**
     * Post-Change callback for the <b><i>capacity</i></b> parameter.
     * <p>
     */
    protected void onChange_capacity() {
        onChange_capacity_xjal(capacity);
    }

    /**
     * Post-Change callback for the <b><i>capacity</i></b> parameter.
     * <p>
     */
    @MireMexInternalCodegenAPI
    protected void onChange_capacity_xjal(int oldValue) {
    }

    /**
     * Hook run by enterPed after the pedestrian's move command is registered on the path; empty
     * here so subclasses can override it.
     */
    public void onEnter(T ped) {
    }

    /**
     * Hook run by exitPed once the pedestrian has been taken off the path and its heading and
     * elevation reset.
     */
    public void onExit(T ped) {
    }

    /**
     * Hook reached from the pedestrian delay's onAtExit callback, before releasePed takes the
     * pedestrian out of its group.
     */
    public void onAtExit(T ped) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // Fields are assigned directly, so no onChange callback runs while defaults are applied.
        queuePath = _queuePath_DefaultValue_xjal();
        targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
        maximumCapacity = _maximumCapacity_DefaultValue_xjal();
        capacity = _capacity_DefaultValue_xjal();
    }

    /**
     * Routes a named value to a field. useSetter picks between the set_ method, which fires change
     * callbacks, and a bare assignment that skips them. Returns true for the four names of this
     * class and defers any other name to the parent.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean useSetter)  {
        switch(name)  {
            case "queuePath" :
                if (useSetter) {
                    this.set_queuePath((PedSerpentinePath)value);
                } else {
                    this.queuePath = (PedSerpentinePath)value;
                }
                return true;
            case "targetReachTolerance" :
                if (useSetter) {
                    // Any Number is accepted, so an Integer 1 becomes 1.0; a value that is not a
                    // Number throws ClassCastException.
                    this.set_targetReachTolerance(((Number)value).doubleValue());
                } else {
                    this.targetReachTolerance = ((Number)value).doubleValue();
                }
                return true;
            case "maximumCapacity" :
                if (useSetter) {
                    // The Boolean is unboxed, so a null value throws NullPointerException.
                    this.set_maximumCapacity((Boolean)value);
                } else {
                    this.maximumCapacity = (Boolean)value;
                }
                return true;
            case "capacity" :
                if (useSetter) {
                    // intValue truncates toward zero, so a Double 2.9 becomes capacity 2.
                    this.set_capacity(((Number)value).intValue());
                } else {
                    this.capacity = ((Number)value).intValue();
                }
                return true;
        }
        return super.setParameter(name, value, useSetter);
    }

    /**
     * Boxes the primitive fields so the generic return type can carry them; the type argument is
     * unchecked, so asking for the wrong type fails only where the caller uses the result.
     */
    @Override
    public <T> T getParameter(String name)  {
        switch(name)  {
            case "queuePath" :
                return (T)queuePath;
            case "targetReachTolerance" :
                return (T)(Double)targetReachTolerance;
            case "maximumCapacity" :
                return (T)(Boolean)maximumCapacity;
            case "capacity" :
                return (T)(Integer)capacity;
        }
        return super.getParameter(name);
    }

    /**
     * Shared by all instances; built on the first getParameterNames call and reused after that.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNameCache;

    @Override
    public String[] getParameterNames()  {
        String[] names = parameterNameCache;
        if (names == null) {
        // The parent's names come first, then the four parameters of this class in declaration
        // order.
        List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        list.add("queuePath"); list.add("targetReachTolerance"); list.add("maximumCapacity"); list.add("capacity");
        names = list.toArray(new String[list.size()]);
        parameterNameCache = names;
        }
        return names;
    }

    /**
     * Gets the map with element descriptors for this agent, created on first use.
     *
     * @return a map of element descriptors for the elements of this class.
     */
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built lazily once into a static field, so every instance shares one descriptor map that
        // extends the parent's.
        if (elementDescriptors13 == null) {
            elementDescriptors13 = createElementDescriptors(super.getElementDesciptors(), PedQueuePathPM_xjal.class);
        }
        return elementDescriptors13;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors13 = null;

    @Override
    public String getNameOf(Agent element) {
        // Maps an embedded block to its field name by reference identity; any element not owned
        // here falls through to the parent.
        if (element == this.enterBlock) {
            return "enterBlock";
        }
        if (element == this.exitBlock) {
            return "exitBlock";
        }
        if (element == this.enter) {
            return "enter";
        }
        if (element == this.buffer) {
            return "buffer";
        }
        if (element == this.conveyor) {
            return "conveyor";
        }
        if (element == this.hold) {
            return "hold";
        }
        if (element == this.sink) {
            return "sink";
        }
        if (element == this.pedWait_xjal) {
            return "pedWait_xjal";
        }
        if (element == this.delay) {
            return "delay";
        }
        return super.getNameOf(element);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
        return super.getAnimationSettingsOf(element);
    }

    @Override
    public String getNameOf(AgentList<?> element) {
        // The group population is recognised by identity; other lists go to the parent.
        if (element == this.pedQueueGroup_xjal) {
            return "pedQueueGroup_xjal";
        }
        return super.getNameOf(element);
    }

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    /**
     * One settings instance, created once per class, is returned for the group population.
     */
    @MireMexInternalCodegenAPI
    private static final AgentAnimationSettings groupAnimationSettings = new AgentAnimationSettings(1000L, 1000000000L);

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> element) {
        if (element == this.pedQueueGroup_xjal) {
            return groupAnimationSettings;
        }
        return super.getAnimationSettingsOf(element);
    }

    /**
     * The index is read before instantiation because instantiate_pedQueueGroup_xjal_xjal appends
     * the new agent itself; with two groups present the new one gets index 2, which is also its
     * position in the population.
     */
    public PedQueueGroup_xjal<Agent> add_pedQueueGroup_xjal() {
        int index = pedQueueGroup_xjal.size();
        PedQueueGroup_xjal<Agent> group = instantiate_pedQueueGroup_xjal_xjal(index);
        // Setup, create and start run in that order, the same order doCreate and doStart apply to
        // groups that exist at creation.
        pedQueueGroup_xjal.callSetupParameters(group, index);
        pedQueueGroup_xjal.callCreate(group, index);
        group.start();
        return group;
    }

    public boolean remove_pedQueueGroup_xjal(PedQueueGroup_xjal<Agent> group) {
        // Returns false with no side effects when the group is not in this population; otherwise
        // the group is detached from its flowchart block before being marked destroyed.
        if (!pedQueueGroup_xjal._remove(group)) {
            return false;
        }
        group.removeFromFlowchart();
        group.setDestroyed();
        return true;
    }

    /**
     * Population holding the queue groups. The enter block routes every group it takes into this
     * list through population(), and the replicated presentation counts its size.
     */
    public class _pedQueueGroup_xjal_Population extends AgentArrayList<PedQueueGroup_xjal<Agent>> {
        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = -6157922864613313152L;

        _pedQueueGroup_xjal_Population(Agent owner) {
            super(owner);
        }

        @Override
        @MireMexInternalCodegenAPI
        public PedQueueGroup_xjal<Agent> instantiateAgent(int i_xjal) {
            return instantiate_pedQueueGroup_xjal_xjal(i_xjal);
        }

        @Override
        @MireMexInternalCodegenAPI
        public void callSetupParameters(PedQueueGroup_xjal<Agent> agent, int i_xjal,
                                        TableInput table) {
        }

        @Override
        @MireMexInternalCodegenAPI
        public void callCreate(PedQueueGroup_xjal<Agent> agent, int i_xjal, TableInput table) {
            // Groups have no parameters to set up, so creating them is the only preparation.
            doCreatePedQueueGroup(agent);
        }

        @MireMexInternalCodegenAPI
        public boolean isPresentationEnabled() {
            return true;
        }
    }

    @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedQueueGroup_xjal<Agent>")
    public _pedQueueGroup_xjal_Population pedQueueGroup_xjal = new _pedQueueGroup_xjal_Population(this);

    protected PlainTransfer<T> instantiate_enterBlock_xjal() {
        // Transfer fed by port in. Its onEnter registers the pedestrian's path command before the
        // pedestrian moves on to pedWait_xjal, whose target() reads that command.
        PlainTransfer<T> agent = new PlainTransfer<T>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922882854603568L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                // Database logging is switched off for this block, as for every block this class
                // builds.
                return false;
            }
    
            @Override
            public final void onEnter(T agent) {
                enterPed(agent);
            }
        };

        return agent;
    }

    private void setupEnterBlockParameters(PlainTransfer<T> element) {
    }

    @MireMexInternalCodegenAPI
    private void createEnterBlock(PlainTransfer<T> element) {
        doCreateEnterBlock(element);
    }

    private static void initEnterBlockStatics() {
    }

    @MireMexInternalCodegenAPI
    private static void doCreateEnterBlock(PlainTransfer element) {
        element.create();
    }

    protected PlainTransfer<T> instantiate_exitBlock_xjal() {
        // Transfer in front of port out. Its onEnter takes a released pedestrian off the queue
        // path and resets its pose before the pedestrian leaves.
        PlainTransfer<T> agent = new PlainTransfer<T>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922882854604608L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @Override
            public final void onEnter(T agent) {
                exitPed(agent);
            }
        };

        return agent;
    }

    private void setupExitBlockParameters(PlainTransfer<T> element) {
    }

    @MireMexInternalCodegenAPI
    private void createExitBlock(PlainTransfer<T> element) {
        doCreateExitBlock(element);
    }

    private static void initExitBlockStatics() {
    }

    @MireMexInternalCodegenAPI
    private static void doCreateExitBlock(PlainTransfer element) {
        element.create();
    }

    protected Enter<PedQueueGroup_xjal> instantiate_enter_xjal() {
        // Entry point of the group flowchart. It receives the groups that ensureCurrentGroup and
        // fillGroup construct and pass to take.
        Enter<PedQueueGroup_xjal> agent = new Enter<PedQueueGroup_xjal>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886424812352L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @Override
            public final AgentList<PedQueueGroup_xjal> population(PedQueueGroup_xjal agent) {
                // Sends taken groups into pedQueueGroup_xjal; this only has effect because
                // applyEnterParameters turns addToCustomPopulation on.
                return getPedQueueGroups();
            }
        };

        return agent;
    }

    private void setupEnterParameters(Enter<PedQueueGroup_xjal> element) {
        applyEnterParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createEnter(Enter<PedQueueGroup_xjal> element) {
        doCreateEnter(element);
    }

    private static void applyEnterParameters(Enter<PedQueueGroup_xjal> element) {
        element.locationType = element._locationType_DefaultValue_xjal();
        element.locationXYZInNetwork = element._locationXYZInNetwork_DefaultValue_xjal();
        // Every setting uses the library default except this flag, which is forced on so
        // population() above is consulted.
        element.addToCustomPopulation = true;
        element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void doCreateEnter(Enter<PedQueueGroup_xjal> element) {
        element.create();
    }

    protected Delay<PedQueueGroup_xjal> instantiate_buffer_xjal() {
        // Zero-time buffer. Its onExit fills the group with waiting pedestrians as the group
        // leaves for the conveyor.
        Delay<PedQueueGroup_xjal> agent = new Delay<PedQueueGroup_xjal>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886424795948L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @MireMexInternalCodegenAPI
            @Override
            public final TimeUnits getUnitsForCodeOf_delayTime() {
                // Values returned by delayTime are read in seconds.
                return SECOND;
            }
    
            @Override
            public final double delayTime(PedQueueGroup_xjal agent) {
                return getGroupDelay();
            }
    
            @Override
            public final void onExit(PedQueueGroup_xjal agent) {
                onBufferExit(agent);
            }
        };

        return agent;
    }

    private void setupBufferParameters(Delay<PedQueueGroup_xjal> element) {
        applyBufferParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createBuffer(Delay<PedQueueGroup_xjal> element) {
        doCreateBuffer(element);
    }

    private static void applyBufferParameters(Delay<PedQueueGroup_xjal> element) {
        element.type = element._type_DefaultValue_xjal();
        element.capacity = element._capacity_DefaultValue_xjal();
        element.maximumCapacity = element._maximumCapacity_DefaultValue_xjal();
        element.entityLocation = element._entityLocation_DefaultValue_xjal();
        element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
        // Groups keep their current location when they leave the buffer instead of being moved
        // back.
        element.restoreEntityLocationOnExit = false;
        element.forceStatisticsCollection = element._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void doCreateBuffer(Delay<PedQueueGroup_xjal> element) {
        element.create();
    }

    protected Conveyor<PedQueueGroup_xjal> instantiate_conveyor_xjal() {
        // Conveyor laid along queuePath that carries the groups. Each group's length on it comes
        // from groupLength, and onAtExit releases the group's pedestrians.
        Conveyor<PedQueueGroup_xjal> agent = new Conveyor<PedQueueGroup_xjal>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886424813371L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @MireMexInternalCodegenAPI
            @Override
            public final SpeedUnits getUnitsForCodeOf_speed() {
                // Speed values in code are read as metres per second.
                return MPS;
            }
    
            @MireMexInternalCodegenAPI
            @Override
            public final LengthUnits getUnitsForCodeOf_entityLength() {
                // Entity lengths from groupLength are read in metres.
                return METER;
            }
    
            @Override
            public final double entityLength(PedQueueGroup_xjal agent) {
                return groupLength(agent);
            }
    
            @Override
            public final void onAtExit(PedQueueGroup_xjal agent) {
                onConveyorAtExit(agent);
            }
        };

        return agent;
    }

    private void setupConveyorParameters(Conveyor<PedQueueGroup_xjal> element) {
        applyConveyorParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createConveyor(Conveyor<PedQueueGroup_xjal> element) {
        doCreateConveyor(element);
    }

    private void applyConveyorParameters(Conveyor<PedQueueGroup_xjal> element) {
        // Length comes from the path itself. Speed 0.0 is only the field value; loadSettings
        // installs a speed delegate that returns 0.5.
        element.lengthDefinedByPath = true;
        element.length = element._length_DefaultValue_xjal();
        element.speed = 0.0;
        element.accumulating = element._accumulating_DefaultValue_xjal();
        // Dereferences queuePath, so the path must be set before doCreate runs this setup.
        element.entityLocation = queuePath.getPath();
        element.grabBehaviour = element._grabBehaviour_DefaultValue_xjal();
        element.changeLengthOfEntity = true;
        element.restoreEntityLocationOnExit = element._restoreEntityLocationOnExit_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void doCreateConveyor(Conveyor<PedQueueGroup_xjal> element) {
        element.create();
    }

    protected Hold<PedQueueGroup_xjal> instantiate_hold_xjal() {
        // Gate between conveyor and sink. leaveQueue unblocks it once a group's last pedestrian
        // has left.
        Hold<PedQueueGroup_xjal> agent = new Hold<PedQueueGroup_xjal>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886424808319L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
        };

        return agent;
    }

    private void setupHoldParameters(Hold<PedQueueGroup_xjal> element) {
        applyHoldParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createHold(Hold<PedQueueGroup_xjal> element) {
        doCreateHold(element);
    }

    private static void applyHoldParameters(Hold<PedQueueGroup_xjal> element) {
        // Uses the block-after-N mode with the library's default N and starts blocked, so no group
        // reaches the sink before leaveQueue has unblocked the hold.
        element.mode = Hold.BLOCK_AFTER_N_ENTITIES;
        element.nEntitiesForSelfBlock = element._nEntitiesForSelfBlock_DefaultValue_xjal();
        element.initiallyBlocked = true;
    }

    @MireMexInternalCodegenAPI
    private static void doCreateHold(Hold<PedQueueGroup_xjal> element) {
        element.create();
    }

    protected Sink<PedQueueGroup_xjal> instantiate_sink_xjal() {
        // Disposes of the groups that the hold lets pass.
        Sink<PedQueueGroup_xjal> agent = new Sink<PedQueueGroup_xjal>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886424796027L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
        };

        return agent;
    }

    private void setupSinkParameters(Sink<PedQueueGroup_xjal> element) {
    }

    @MireMexInternalCodegenAPI
    private void createSink(Sink<PedQueueGroup_xjal> element) {
        doCreateSink(element);
    }

    private static void initSinkStatics() {
    }

    @MireMexInternalCodegenAPI
    private static void doCreateSink(Sink<PedQueueGroup_xjal> element) {
        element.create();
    }

    protected PedWait_xjal<T> instantiate_pedWait_xjal_xjal() {
        // Holding area for arriving pedestrians. target() sends each one to the entry point stored
        // in its move command, and onEnter makes sure a group is pending to collect it.
        PedWait_xjal<T> agent = new PedWait_xjal<T>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886423960443L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @Override
            public final PedTarget target(T agent) {
                return getPedTarget(agent);
            }
    
            @Override
            public final void onEnter(T agent) {
                onPedArrivalQueued(agent);
            }
        };

        return agent;
    }

    private void setupPedWaitParameters(PedWait_xjal<T> element) {
        applyPedWaitParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createPedWait(PedWait_xjal<T> element) {
        doCreatePedWait(element);
    }

    private static void applyPedWaitParameters(PedWait_xjal element) {
        // Manual delay type: pedestrians stay until fillGroup calls free on them.
        element.delayType = PedWait_xjal.DELAY_MANUAL;
        element.maximumCapacity = element._maximumCapacity_DefaultValue_xjal();
        element.capacity = element._capacity_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void doCreatePedWait(PedWait_xjal element) {
        element.create();
    }

    protected Delay<T> instantiate_delay_xjal() {
        // Manual delay that holds pedestrians while their group rides the conveyor. It sets the
        // blocked flag on entry and clears it on exit or removal.
        Delay<T> agent = new Delay<T>(getEngine(), PedQueuePathPM_xjal.this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922886423943724L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
            @Override
            public final void onEnter(T agent, double timeoutDelay) {
                markPedQueued(agent);
            }
    
            @Override
            public final void onAtExit(T agent) {
                notifyAtExit(agent);
            }
    
            @Override
            public final void onExit(T agent) {
                releasePed(agent);
            }
    
            @Override
            public final void onRemove(T agent) {
                unmarkPed(agent);
            }
        };

        return agent;
    }

    private void setupDelayParameters(Delay<T> element) {
        applyDelayParameters(element);
    }

    @MireMexInternalCodegenAPI
    private void createDelay(Delay<T> element) {
        doCreateDelay(element);
    }

    private static void applyDelayParameters(Delay element) {
        // With the MANUAL type a pedestrian leaves only when stopDelay is called for it, which
        // releaseGroup does when the pedestrian's group reaches the conveyor end.
        element.type = Delay.MANUAL;
        element.capacity = element._capacity_DefaultValue_xjal();
        // Capacity is unlimited, so freeing pedestrians from pedWait_xjal is not held back by a
        // count here.
        element.maximumCapacity = true;
        element.entityLocation = element._entityLocation_DefaultValue_xjal();
        element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
        element.restoreEntityLocationOnExit = false;
        element.forceStatisticsCollection = element._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void doCreateDelay(Delay element) {
        element.create();
    }

    /**
     * Creates a queue group agent and adds it to the pedQueueGroup_xjal population.
     */
    protected PedQueueGroup_xjal<Agent> instantiate_pedQueueGroup_xjal_xjal(int i_xjal) {
        // Builds the group with the full constructor and appends it to the population itself, so
        // callers must not add it a second time.
        PedQueueGroup_xjal<Agent> agent = new PedQueueGroup_xjal<Agent>(getEngine(), PedQueuePathPM_xjal.this, pedQueueGroup_xjal) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922864613313152L;
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType what_xjal) {
                return false;
            }
    
        };

        pedQueueGroup_xjal._add(agent);
        return agent;
    }

    private void setupPedQueueGroupParameters(PedQueueGroup_xjal<Agent> element, int i_xjal) {
    }

    @MireMexInternalCodegenAPI
    private void createPedQueueGroup(PedQueueGroup_xjal<Agent> element, int i_xjal) {
        doCreatePedQueueGroup(element);
    }

    private static void initPedQueueGroupStatics() {
    }

    @MireMexInternalCodegenAPI
    private static void doCreatePedQueueGroup(PedQueueGroup_xjal<Agent> element) {
        element.create();
    }

    /**
     * Move command of each pedestrian from enterPed until removePedFromPath, in arrival order. Its
     * key set backs pedsView and contains.
     */
    private LinkedHashMap<T, QueueMoveCommand> pedPositions = new LinkedHashMap<T, QueueMoveCommand>();

    /**
     * Group that fillGroup placed each pedestrian in. leaveQueue reads it, and removePedFromPath
     * removes the entry.
     */
    private LinkedHashMap<T, PedQueueGroup_xjal<T>> pedGroups = new LinkedHashMap<T, PedQueueGroup_xjal<T>>();

    /**
     * Pedestrians currently held in the manual delay: added in markPedQueued, dropped in
     * removePedFromPath, and exposed read-only through pedsInsideQueue.
     */
    private LinkedHashSet<T> queuedPeds = new LinkedHashSet<T>();

    /*
    fixed speed for pedQueueGroup
    */
    final class FixedSpeedDelegate implements AgentSpeedDelegate, Serializable {
    
        @Override
        public double getSpeed(Agent agent, SpeedUnits speedUnits) {
            // Returns 0.5 for every agent, whatever units are passed; loadSettings installs it on
            // the conveyor.
            return 0.5;
        }
    
    }

    final AgentList getPedQueueGroups() {
        return pedQueueGroup_xjal;
    }

    private void enterPed(T agent) {
        // The command is stored before the hook runs and before the pedestrian moves on to
        // pedWait_xjal, whose target() looks it up.
        addPedToPath(agent);
        onEnter(agent);
    }

    private void exitPed(T agent) {
        // Takes the command off the path and places the pedestrian at its slot near the path end.
        // The heading set there is then replaced with NaN and the elevation with the ground's base
        // elevation, before the user hook runs.
        removePedFromPath(agent);
        PedExtension ext = agent.ext(PedExtension.class);
        ext.setHeading(Double.NaN);
        ext.setPositionZ(queuePath.getGround().getBaseElevation());
        onExit(agent);
    }

    /**
     * Returns time for a group to pass through the buffer delay.
     */
    private static double getGroupDelay() {
        // Zero seconds, so a group passes the buffer without waiting and fillGroup runs as it
        // leaves.
        return 0;
    }

    private static double groupLength(PedQueueGroup_xjal group) {
        // Length a group occupies on the conveyor, in metres as entityLength declares, taken from
        // the group's own computeMaxLength.
        return group.computeMaxLength();
    }

    private void onBufferExit(PedQueueGroup_xjal group) {
        fillGroup(group);
    }

    private void onConveyorAtExit(PedQueueGroup_xjal group) {
        releaseGroup(group);
    }

    private PedTarget getPedTarget(T ped) {
        // Requires the pedestrian to have gone through enterPed, since the command is looked up in
        // pedPositions; for an unknown pedestrian get returns null and getEntry throws.
        return pedPositions.get(ped).getEntry();
    }

    private void onPedArrivalQueued(T ped) {
        // A group is created only when none is pending, so a burst of arrivals shares one group
        // until fillGroup runs.
        ensureCurrentGroup();
    }

    /**
     * Records the pedestrian as inside the queue and sets its extension's blocked flag for as long
     * as the delay holds it.
     */
    private void markPedQueued(T ped) {
        queuedPeds.add(ped);
        (ped.<PedExtension>ext(PedExtension.class)).setBlocked(true);
    }

    private void notifyAtExit(T ped) {
        onAtExit(ped);
    }

    private void releasePed(T ped) {
        // Group bookkeeping runs first so the hold can unblock as soon as the last member leaves;
        // then the blocked flag set in markPedQueued is cleared.
        leaveQueue(ped);
        PedExtension ext = ped.ext(PedExtension.class);
        ext.setBlocked(false);
    }

    /**
     * Clears the blocked flag when the delay drops a pedestrian through removal rather than a
     * normal exit.
     */
    private static void unmarkPed(Agent agent) {
        PedExtension ext = agent.ext(PedExtension.class);
        ext.setBlocked(false);
    }

    @Override
    final void loadSettings() {
        super.loadSettings();
        
        // Parent settings load first; then the conveyor gets the constant speed delegate, and the
        // entry and exit lines are rebuilt from queuePath.
        conveyor.setAgentSpeedDelegate_xjal(new FixedSpeedDelegate());
        updatePathLines();
    }

    private double pedFootprint(T ped) {
        PedExtension ext = PedExtensionUtils.getExtension(ped);
        // Diameter plus spaceForOnePed on both sides; for a diameter of 0.4 and the fixed 0.25
        // this gives 0.4 + 0.5 = 0.9.
        return ext.getDiameter() + spaceForOnePed(ped) * 2;
    }

    private void addPedToPath(T ped) {
        PedExtension ext = PedExtensionUtils.getExtension(ped);
        // The entry target uses the path's start gate and entryLine's point, the exit target the
        // end gate and exitLine's point. Both take the current tolerance, and both lines must
        // already exist, which loadSettings or set_queuePath ensures through updatePathLines.
        PedTarget entry = new PedTarget(queuePath.getStartGate(), entryLine.getPoint(), targetReachTolerance);
        PedTarget exit = new PedTarget(queuePath.getEndGate(), exitLine.getPoint(), targetReachTolerance);
        QueueMoveCommand cmd = new QueueMoveCommand(queuePath, entry, exit);
        // The same command object goes into the path follower and into pedPositions, which lets
        // removePedFromPath later remove exactly that object from the follower.
        ext.getPathFollower().add(cmd);
        pedPositions.put(ped, cmd);
    }

    private void removePedFromPath(T ped) {
        PedExtension ext = PedExtensionUtils.getExtension(ped);
        // The command is taken out of pedPositions, and that same object is then removed from the
        // follower.
        QueueMoveCommand cmd = pedPositions.remove(ped);
        ext.getPathFollower().remove(cmd);
        pedPositions.remove(ped);
        queuedPeds.remove(ped);
        ext.setTargetDistance(ext.getComfortableSpeed());
        PedQueueGroup_xjal<T> group = pedGroups.remove(ped);
        // Relies on fillGroup having recorded a group for this pedestrian; the group computes the
        // final pose relative to the path's end position.
        Position position = group.computePosition(ped, queuePath.getPath().getEndPosition());
        // Each coordinate goes through the ground wrapper's toModelLength before it is applied to
        // the pedestrian.
        ext.setPositionVector(ext.getGroundWrapper().toModelLength(position.getX()), ext.getGroundWrapper().toModelLength(position.getY()), ext.getGroundWrapper().toModelLength(position.getZ()));
        ext.setHeading(position.rotation);
    }

    /**
     * Updates the conveyor coordinates, then the positions of all groups on the conveyor
     * when checkPulse is false, or only of the given group otherwise.
     */
    public boolean updateCoordinates(Agent entity, boolean checkPulse) {
        // The conveyor's own result is returned unchanged. Group layout runs afterwards so
        // pedestrians are placed from the group's updated location.
        boolean res = conveyor.updateCoordinates(entity, checkPulse);
        if (!checkPulse) {
            for (PedQueueGroup_xjal group : conveyor) {
                group.updatePositions();
            }
        } else {
            // The cast throws ClassCastException if the conveyor passes an entity that is not a
            // queue group.
            PedQueueGroup_xjal<T> trueEntity = (PedQueueGroup_xjal<T>)entity;
            trueEntity.updatePositions();
        }
        return res;
    }

    final PedPoint2D getTailPoint() {
        return queuePath.getStartPoint();
    }

    private void updatePathLines() {
        // With no path both lines are cleared instead of keeping the points of a previous path.
        if (queuePath == null) {
            entryLine = null;
            exitLine = null;
            return;
        }
        // Both lines are tied to the path's ground, one at its start point and one at its end
        // point.
        entryLine = new GroundPointLocation(queuePath.getGround(), queuePath.getStartPoint());
        exitLine = new GroundPointLocation(queuePath.getGround(), queuePath.getEndPoint());
    }

    private GroundPointLocation entryLine;

    private GroundPointLocation exitLine;

    final PedPoint2D emptyHook() {
        return queuePath.getEndPoint();
    }

    public boolean contains(Agent ped) {
        // True from enterPed until removePedFromPath, because membership is tested on
        // pedPositions.
        return pedPositions.containsKey(ped);
    }

    public double variable;

    /**
     * Read-only live view over pedPositions' keys. It is transient, so it is rebuilt in
     * readCustomData after deserialization and in resetPedSets.
     */
    private transient Set<T> pedsView;

    public Set<T> getPeds_2() {
        return pedsView;
    }

    public void readCustomData(ObjectInputStream ois_xjal) {
        // Rebuilds the transient view over the restored pedPositions after the object is read
        // back.
        pedsView = Collections.unmodifiableSet(pedPositions.keySet());
    }

    /**
     * Group created for waiting pedestrians but not yet filled. Null means the next arrival, or
     * fillGroup, may create one.
     */
    private PedQueueGroup_xjal<T> currentGroup;

    private void ensureCurrentGroup() {
        if (currentGroup == null) {
            // The new group's width is the path width in metres; taking it into enter starts it
            // along enter, buffer and conveyor.
            currentGroup = new PedQueueGroup_xjal(queuePath.getWidth(METER));
            enter.take(currentGroup);
        }
    }

    private void releaseGroup(PedQueueGroup_xjal<T> group) {
        for (Object obj : group.getAgents()) {
            // Ends the manual delay for each member, sending the members on toward exitBlock; the
            // group's list is typed loosely, hence the cast.
            delay.stopDelay((T)obj);
        }
    }

    private void leaveQueue(T ped) {
        PedQueueGroup_xjal<T> group = pedGroups.get(ped);
        group.removeAgent(ped);
        // Only removing the last member empties the group, and only then is the hold unblocked so
        // groups can go on to the sink.
        if (group.getAgents().isEmpty()) {
            hold.unblock();
        }
    }

    private void fillGroup(PedQueueGroup_xjal<T> group) {
        // At most three pedestrians are taken per group, in pedWait_xjal's iteration order. Anyone
        // without room is skipped and later ones are still tried, so with A, B, C, D waiting and B
        // not fitting, A, C and D join.
        int count = 3;
        Iterator it = ((PedWait_xjal)pedWait_xjal).getPeds_2().iterator();
        while (it.hasNext() && count > 0) {
            T ped = (T)it.next();
            if (group.hasRoomFor(ped)) {
                ((PedWait_xjal)pedWait_xjal).free(ped);
                group.addAgent(ped);
                // Recording the group lets leaveQueue and removePedFromPath find it later.
                pedGroups.put(ped, group);
                --count;
            }
        }
        // The filled group stops being pending. A fresh group is started only if pedWait_xjal
        // still lists more pedestrians than this group holds, for example 5 listed against 3 held.
        currentGroup = null;
        if (((PedWait_xjal)pedWait_xjal).getPeds_2().size() > group.getAgents().size()) {
            currentGroup = new PedQueueGroup_xjal(queuePath.getWidth(METER));
            enter.take(currentGroup);
        }
    }

    /**
     * Read-only live view over queuedPeds, rebuilt in resetPedSets.
     */
    private transient Set<T> pedsInsideQueue;

    public Set<T> getPedsInsideQueue() {
        return pedsInsideQueue;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        // The parent's result is ignored; this block always reports a public presentation.
        super.isPublicPresentationDefined();
        return true;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    protected ShapeText ParametersLabel;

    protected ShapeText FunctionsLabel;

    @MireMexInternalCodegenAPI
    protected ShapeEmbeddedObjectPresentation _pedQueueGroup_xjal_presentation_createShapeWithStaticProperties_xjal(int i_xjal) {
        // Each shape embeds the group found at the same index of the population.
        ShapeEmbeddedObjectPresentation shape = new ShapeEmbeddedObjectPresentation(this, SHAPE_DRAW_2D3D, true, 0, 0, 0, 0, false, true, pedQueueGroup_xjal.get(i_xjal));
        return shape;
    }

    @MireMexInternalCodegenAPI
    private void setGroupPresentationDynamicProperties(ShapeEmbeddedObjectPresentation shape, int i) {
        // Re-binds the shape to whichever group is now at index i, so shapes follow the population
        // when indices shift.
        shape.setEmbeddedObject_xjal(pedQueueGroup_xjal.get(i));
    }

    protected ReplicatedShape<ShapeEmbeddedObjectPresentation> pedQueueGroup_xjal_presentation;

    @MireMexInternalCodegenAPI
    private void createGroupPresentation() {
        pedQueueGroup_xjal_presentation = new ReplicatedShape<ShapeEmbeddedObjectPresentation>() {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6157922864613314347L;
        
            public Class<ShapeEmbeddedObjectPresentation> getShapeClass() {
                return ShapeEmbeddedObjectPresentation.class;
            }
        
            public int getReplication() {
                // One shape per group in the population.
                return getPedGroupCount();
            }
        
            public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal(int i) {
                return _pedQueueGroup_xjal_presentation_createShapeWithStaticProperties_xjal(i);
            }
        
            public void setShapeDynamicProperties_xjal(ShapeEmbeddedObjectPresentation shape, int i) {
                setGroupPresentationDynamicProperties(shape, i);
            }
        };
    }

    @MireMexInternalCodegenAPI
    private int getPedGroupCount() {
        return pedQueueGroup_xjal.size();
    }

    @MireMexInternalCodegenAPI
    private void createLabels() {
        // Both labels are created and then hidden.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        ParametersLabel.setVisible(false);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT)
        ;
        FunctionsLabel.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

    /**
     * The same Font object serves both labels.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

    /**
     * Shape identifiers resolved by getPersistentShape; _SHAPE_NEXT_ID_xjal is the first free
     * value after them.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;

    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;

    @MireMexInternalCodegenAPI
    protected static final int _pedQueueGroup_xjal_presentation = 4;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 5;

    /**
     * The parent's presentation content followed by this class's three shapes;
     * getShapeGroupContent returns it for group 0.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false,
        PedBlock_xjal._presentation_content,
        new int[] { _ParametersLabel, _FunctionsLabel, _pedQueueGroup_xjal_presentation });

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int i_xjal) {
        switch (i_xjal) {
            case 0:
                return _presentation_content;
            default:
                return super.getShapeGroupContent(i_xjal);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int shapeId_xjal) {
        switch (shapeId_xjal) {
            case _ParametersLabel:
                return ParametersLabel;
            case _FunctionsLabel:
                return FunctionsLabel;
            case _pedQueueGroup_xjal_presentation:
                return pedQueueGroup_xjal_presentation;
        }
        return super.getPersistentShape(shapeId_xjal);
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape_xjal(Object shape) {
        if (shape == null) return null;
        // Each owned shape is checked in turn. Any exception during the lookup yields null instead
        // of falling back to the parent.
        try {
            String shapeName = null;
            shapeName = PedQueuePathPM_xjal.this.checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel"); if (shapeName != null) return shapeName;
            shapeName = PedQueuePathPM_xjal.this.checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel"); if (shapeName != null) return shapeName;
            shapeName = PedQueuePathPM_xjal.this.checkNameOfShape_xjal(shape, pedQueueGroup_xjal_presentation, "pedQueueGroup_xjal_presentation"); if (shapeName != null) return shapeName;
        } catch (Exception ex) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel_xjal, Graphics2D graphics_xjal, boolean icon_xjal) {
        // Entries are drawn only outside icon mode, at fixed panel coordinates that
        // inspectParameterAt reuses for hit testing.
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 100, 10, 0, "queuePath", queuePath, 0); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 130, 10, 0, "spaceForOnePed", null, 4096); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 160, 10, 0, "targetReachTolerance", targetReachTolerance, 0); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 190, 10, 0, "maximumCapacity", maximumCapacity, 0); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 210, 10, 0, "capacity", capacity, 0); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 240, 10, 0, "onEnter", null, 4096); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 260, 10, 0, "onExit", null, 4096); }
        if (!icon_xjal) { drawParameter(panel_xjal, graphics_xjal, 100, 280, 10, 0, "onAtExit", null, 4096); }
    }

    @MireMexInternalCodegenAPI
    private void drawVariables(Panel panel_xjal, Graphics2D graphics_xjal, boolean icon_xjal) {
        if (!icon_xjal) { drawPlainVariable(panel_xjal, graphics_xjal, -800, 300, 10, 0, "variable", variable, false); }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel_xjal, Graphics2D graphics_xjal, boolean icon_xjal) {
        // Function entries follow the same rule: nothing is drawn in icon mode.
        if (!icon_xjal) { drawFunction(panel_xjal, graphics_xjal, -500, 330, 10, 0, "updateCoordinates"); }
        if (!icon_xjal) { drawFunction(panel_xjal, graphics_xjal, 400, 100, 10, 0, "contains"); }
        if (!icon_xjal) { drawFunction(panel_xjal, graphics_xjal, 400, 120, 10, 0, "getPeds"); }
        if (!icon_xjal) { drawFunction(panel_xjal, graphics_xjal, -500, 360, 10, 0, "readCustomData"); }
        if (!icon_xjal) { drawFunction(panel_xjal, graphics_xjal, 400, 140, 10, 0, "getPedsInsideQueue"); }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel_xjal, Graphics2D graphics_xjal, boolean icon_xjal,
                                  boolean internal_xjal) {
        // Parent elements are drawn with internal forced to true, whatever flag was passed in.
        super.drawModelElements(panel_xjal, graphics_xjal, icon_xjal, true);
        drawParameters(panel_xjal, graphics_xjal, icon_xjal);
        drawVariables(panel_xjal, graphics_xjal, icon_xjal);
        drawFunctions(panel_xjal, graphics_xjal, icon_xjal);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameterAt(Panel panel_xjal, double mouseX_xjal, double mouseY_xjal,
                                       boolean icon_xjal) {
        // The first matching position wins; spaceForOnePed and the hook entries are drawn but have
        // no inspection target here.
        if (!icon_xjal && modelElementContains(mouseX_xjal, mouseY_xjal, 100, 100)) { panel_xjal.addInspect(100, 100, this, "queuePath"); return true; }
        if (!icon_xjal && modelElementContains(mouseX_xjal, mouseY_xjal, 100, 160)) { panel_xjal.addInspect(100, 160, this, "targetReachTolerance"); return true; }
        if (!icon_xjal && modelElementContains(mouseX_xjal, mouseY_xjal, 100, 190)) { panel_xjal.addInspect(100, 190, this, "maximumCapacity"); return true; }
        if (!icon_xjal && modelElementContains(mouseX_xjal, mouseY_xjal, 100, 210)) { panel_xjal.addInspect(100, 210, this, "capacity"); return true; }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectVariableAt(Panel panel_xjal, double mouseX_xjal, double mouseY_xjal,
                                      boolean icon_xjal) {
        if (!icon_xjal && modelElementContains(mouseX_xjal, mouseY_xjal, -800, 300)) { panel_xjal.addInspect(-800, 300, this, "variable"); return true; }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel_xjal, double mouseX_xjal, double mouseY_xjal, int button_xjal,
                                  boolean icon_xjal, boolean internal_xjal) {
        // Parameters are tested before variables and both before the parent, so a click over
        // overlapping positions opens the parameter.
        if (inspectParameterAt(panel_xjal, mouseX_xjal, mouseY_xjal, icon_xjal)) return true;
        if (inspectVariableAt(panel_xjal, mouseX_xjal, mouseY_xjal, icon_xjal)) return true;
        return super.onClickModelAt(panel_xjal, mouseX_xjal, mouseY_xjal, button_xjal, icon_xjal, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Ports are matched by identity; any other port goes to the parent.
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        return super.getNameOf(port);
    }

    public PlainTransfer<T> enterBlock;

    public PlainTransfer<T> exitBlock;

    public Enter<PedQueueGroup_xjal> enter;

    public Delay<PedQueueGroup_xjal> buffer;

    public Conveyor<PedQueueGroup_xjal> conveyor;

    public Hold<PedQueueGroup_xjal> hold;

    public Sink<PedQueueGroup_xjal> sink;

    public PedWait_xjal<T> pedWait_xjal;

    public Delay<T> delay;

    /**
     * Port in.
     */
    public Port<Object, Object> in;

    /**
     * Port out.
     */
    public Port<Object, Object> out;

    /**
     * Creates an instance in the given engine, owned by the given agent and added to the given population.
     */
    public PedQueuePathPM_xjal(Engine engine_xjal, Agent owner_xjal,
                               AgentList<? extends PedQueuePathPM_xjal> population_xjal) {
        // This constructor builds the blocks immediately; the other constructors leave that to
        // instantiateBaseStructure_xjal.
        super(engine_xjal, owner_xjal, population_xjal);
        createLabels();
        in = new Port<Object, Object>(this);
        out = new Port<Object, Object>(this);
        instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Builds the blocks for instances made through the constructors that skip
        // instantiateBlocks.
        instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBlocks() {
        // Only instantiation happens here; parameters, creation and port wiring follow later in
        // doCreate.
        enterBlock = instantiate_enterBlock_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        enter = instantiate_enter_xjal();
        buffer = instantiate_buffer_xjal();
        conveyor = instantiate_conveyor_xjal();
        hold = instantiate_hold_xjal();
        sink = instantiate_sink_xjal();
        pedWait_xjal = instantiate_pedWait_xjal_xjal();
        delay = instantiate_delay_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void initBlockStatics() {
    }

    public PedQueuePathPM_xjal() {
        createLabels();
        in = new Port<Object, Object>(this);
        out = new Port<Object, Object>(this);
    }

    /**
     * Creates an instance with the given parameter values.
     *
     * @param queuePath path of the queue
     * @param targetReachTolerance Distance for the ped to consider the queue location reached.
     * @param maximumCapacity Set unlimited capacity of the queue.
     * @param capacity capacity of the queue
     */
    public PedQueuePathPM_xjal(PedSerpentinePath queuePath, double targetReachTolerance, boolean maximumCapacity, int capacity) {
        createLabels();
        in = new Port<Object, Object>(this);
        out = new Port<Object, Object>(this);
        // Parameters are flagged as set before the four fields are assigned directly, without any
        // change callback.
        markParametersAreSet();
        this.queuePath = queuePath;
        this.targetReachTolerance = targetReachTolerance;
        this.maximumCapacity = maximumCapacity;
        this.capacity = capacity;
    }

    @MireMexInternalCodegenAPI
    private static void initStatics() {
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        // View sets are rebuilt and currentGroup cleared before any block is created.
        resetPedSets();

        createGroupPresentation();
        icon.initialize_xjal(true, true);

        // Shapes are created for the groups already in the population.
        pedQueueGroup_xjal_presentation.createShapes();
        createEnterBlock(enterBlock);
        createExitBlock(exitBlock);
        // Each block receives its settings before create is called on it.
        setupEnterParameters(enter);
        createEnter(enter);
        setupBufferParameters(buffer);
        createBuffer(buffer);
        // Conveyor setup reads queuePath.getPath(), so the path must be assigned by this point.
        setupConveyorParameters(conveyor);
        createConveyor(conveyor);
        setupHoldParameters(hold);
        createHold(hold);
        createSink(sink);
        setupPedWaitParameters(pedWait_xjal);
        createPedWait(pedWait_xjal);
        setupDelayParameters(delay);
        createDelay(delay);

        // Pedestrian chain: port in, enterBlock, pedWait_xjal, delay, exitBlock, port out. Group
        // chain: enter, buffer, conveyor, hold, sink. The chains share no ports and are coupled
        // only through the callbacks defined above.
        out.map(exitBlock.out);
        enter.out.connect(buffer.in);
        buffer.out.connect(conveyor.in);
        conveyor.out.connect(hold.in);
        hold.out.connect(sink.in);
        delay.out.connect(exitBlock.in);

        in.map(enterBlock.in);
        enterBlock.out.connect(pedWait_xjal.in);
        pedWait_xjal.out.connect(delay.in);

        // Groups already present in the population are created in index order.
        for (int i_xjal = 0; i_xjal < pedQueueGroup_xjal.size(); i_xjal++) {
            pedQueueGroup_xjal.get(i_xjal);
            createPedQueueGroup(pedQueueGroup_xjal.get(i_xjal), i_xjal);
        }
        setupInitialConditions_xjal(PedQueuePathPM_xjal.class);
        
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension agentExtension) {
        // Only an extension that is both spatial and space-typed gets a speed of 10 metres per
        // second; others are left untouched.
        if (agentExtension instanceof ExtAgentWithSpatialMetrics
            && agentExtension instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)agentExtension).setSpeed(10, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // Groups start before the flowchart blocks do.
        for (Agent groupAgent_xjal : pedQueueGroup_xjal) {
            groupAgent_xjal.start();
        }
        enterBlock.start();
        exitBlock.start();
        enter.start();
        buffer.start();
        conveyor.start();
        hold.start();
        sink.start();
        pedWait_xjal.start();
        delay.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Views and currentGroup are reset again whenever plain variables are set up.
        resetPedSets();
    }

    @MireMexInternalCodegenAPI
    private void resetPedSets() {
        // The views wrap the current collections, so they must be rebuilt whenever those fields
        // are replaced.
        pedsView = Collections.unmodifiableSet(pedPositions.keySet());
        currentGroup = null;
        pedsInsideQueue = Collections.unmodifiableSet(queuedPeds);
    }

    /**
     * Returns the owner of this block if it is a PedQueue_xjal object, otherwise null.
     *
     * @return the PedQueue_xjal object
     */
    public PedQueue_xjal get_PedQueue_xjal() {
        Agent owner = getOwner();
        if (owner instanceof PedQueue_xjal) {
            return (PedQueue_xjal)owner;
        }
        return null;
    }

    /**
     * Returns the PedService_queue_xjal object reached through the owning PedQueue_xjal, or null.
     *
     * @return the PedService_queue_xjal object
     */
    public PedService_queue_xjal get_PedService_queue_xjal() {
        PedQueue_xjal root = get_PedQueue_xjal();
        if (root != null) {
            // Both the inner null check and the outer fallthrough end in null, so callers of these
            // accessors must handle null.
            PedService_queue_xjal result = root.get_PedService_queue_xjal();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the PedServices_xjal object reached through the owning PedQueue_xjal, or null.
     *
     * @return the PedServices_xjal object
     */
    public PedServices_xjal get_PedServices_xjal() {
        PedQueue_xjal root = get_PedQueue_xjal();
        if (root != null) {
            PedServices_xjal result = root.get_PedServices_xjal();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the PedGround_xjal object reached through the owning PedQueue_xjal, or null.
     *
     * @return the PedGround_xjal object
     */
    public PedGround_xjal get_PedGround_xjal() {
        PedQueue_xjal root = get_PedQueue_xjal();
        if (root != null) {
            PedGround_xjal result = root.get_PedGround_xjal();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the PedSettings object reached through the owning PedQueue_xjal, or null.
     *
     * @return the PedSettings object
     */
    public PedSettings get_PedSettings() {
        PedQueue_xjal root = get_PedQueue_xjal();
        if (root != null) {
            PedSettings result = root.get_PedSettings();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> result = super.getEmbeddedObjects();
        // A null list from the parent is replaced, so the blocks and the group population are
        // always added.
        if (result == null) result = new LinkedList<Object>();
        result.add(enterBlock);
        result.add(exitBlock);
        result.add(enter);
        result.add(buffer);
        result.add(conveyor);
        result.add(hold);
        result.add(sink);
        result.add(pedWait_xjal);
        result.add(delay);
        // The group population is reported as one embedded object after the nine blocks.
        result.add(pedQueueGroup_xjal);
        return result;
    }

    /**
     * Returns the population to which this agent belongs.
     */
    @Override
    public AgentList<? extends PedQueuePathPM_xjal> getPopulation() {
        return (AgentList<? extends PedQueuePathPM_xjal>)super.getPopulation();
    }

    /**
     * Returns list of agents within the given distance using the agent's space if available.
     */
    @Override
    public List<? extends PedQueuePathPM_xjal> agentsInRange(double distance) {
        return (List<? extends PedQueuePathPM_xjal>)super.agentsInRange(distance);
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(LoggingType what_xjal) {
        // Database logging is off for the block itself, as for its embedded blocks.
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Ports go first, then the nine blocks, then each group, and the parent last.
        in.onDestroy();
        out.onDestroy();
        enterBlock.onDestroy();
        exitBlock.onDestroy();
        enter.onDestroy();
        buffer.onDestroy();
        conveyor.onDestroy();
        hold.onDestroy();
        sink.onDestroy();
        pedWait_xjal.onDestroy();
        delay.onDestroy();
        for (Agent groupAgent_xjal : pedQueueGroup_xjal) {
            groupAgent_xjal.onDestroy();
        }
        super.onDestroy();
    }

}
