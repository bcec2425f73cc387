/*
 * Runs a pedestrian service block that moves each arriving agent through a fixed network of
 * select, hold, go-to and wait sub-blocks into one of several queue agents and then to a service
 * agent, and routes group members apart from their leader. loadSettings reads the markup, either
 * an area-based ServiceWArea or a line-based ServiceWLine, and creates one queue agent per queue
 * unit and one service agent per service unit, recording each in queueServices or serviceServices.
 * doCreate then configures, creates and wires every sub-block. The many routing callbacks read the
 * per-pedestrian AgentState and per-group GroupState maps, which registerAgent fills and
 * removeAgentFromGroup or unregisterAgent empties, to pick queues, exits, formation targets and
 * service times. ServiceQueueDataSource is handed to the markup and answers its queries from the
 * same maps.
 */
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
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceDataSource;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Services block for pedestrian agents.
 * <p>
 * Allows moving pedestrians to queues and then to services.
 */
public class PedServices_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
    /**
     * Maps each queue unit of the markup to the queue agent created for it in configureAreaQueue
     * or configureLineQueues. It is transient, so readObject replaces it with an empty map after
     * deserialization, and lookups through getQueueService, getCustomQueue, getQueueSize or the
     * data source then find nothing.
     */
    @MireMexCustomSerialization
    private transient LinkedHashMap<QueueUnit, PedService_queue_xjal> queueServices = new LinkedHashMap<>();
    /**
     * Maps each service unit of the markup to the service agent created for it in
     * configureAreaServices or configureLineServices. ServiceQueueDataSource and getServiceOf read
     * it. Like queueServices, readObject restores it as an empty map.
     */
    @MireMexCustomSerialization
    private transient LinkedHashMap<ServiceUnit, PedService_service_xjal> serviceServices = new LinkedHashMap<>();

    /**
     * Space markup that describes the queues and services. loadSettings acts only when it is a
     * ServiceWArea or a ServiceWLine; any other value, null included, creates no queue or service
     * agents.
     */
    public ServiceBase markup;

    /**
     * Override this method to set custom default value.
     */
    @MireMexInternalCodegenAPI
    public ServiceBase _markup_DefaultValue_xjal() {
        return null;
    }

    /**
     * @param value the value to set
     */
    public void set_markup(ServiceBase value) {
        if (value == this.markup) {
            return;
        }
        ServiceBase oldValue = markup;
        this.markup = value;
        onChange_markup_xjal(oldValue);
        onChange();
    }

    /**
     * Passes the current markup as the old value, so an override of onChange_markup_xjal sees the
     * old and new values as the same object.
     */
    protected void onChange_markup() {
        onChange_markup_xjal(markup);
    }

    /**
     * The method is called when the value of the corresponding model element parameter is changed.
     * @param oldValue the old value of the parameter
     */
    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(ServiceBase oldValue) {
    }

    /**
     * Resets the inherited parameters first, then markup to the value from
     * _markup_DefaultValue_xjal.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        markup = _markup_DefaultValue_xjal();
    }

    /**
     * Handles only "markup". With dOnChange it goes through set_markup and its callbacks; without
     * it the field is written directly and no callback runs. Every other name goes to the parent.
     * A value that is not a ServiceBase fails the cast with ClassCastException.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean dOnChange) {
        switch(name) {
            case "markup":
                if(dOnChange) {
                    set_markup((ServiceBase)value);
                } else {
                    markup = (ServiceBase)value;
                }
                return true;
            default:break;
        }
        return super.setParameter(name, value, dOnChange);
    }

    /**
     * Returns markup for "markup" and delegates every other name. The cast to T is unchecked, so a
     * wrong target type fails only where the caller uses the result.
     */
    @Override
    public <T> T getParameter(String name) {
        switch(name) {
            case "markup":
                return (T)(markup);
            default:break;
        }
        return (T)super.getParameter(name);
    }

    /**
     * Static cache shared by all instances; getParameterNames fills it on first use.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Builds the name list on the first call from the parent's names plus "markup" and stores it
     * in the static cache; later calls return the cached array. For example, parent names [a, b]
     * give [a, b, markup].
     */
    @Override
    public String[] getParameterNames() {
        String[] ret = parameterNames;
        if(ret==null) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("markup");
            parameterNames = ret = names.toArray(new String[names.size()]);
        }
        return ret;
    }

    /**
     * Created in loadSettings for either markup kind and handed to the markup through
     * setDataSource, so queries the markup makes are answered from this block's maps.
     */
    private ServiceQueueDataSource<QueueUnit> serviceDataSource;
    /**
     * Area that waitInArea uses as its location. loadSettings sets it only for line markup, so it
     * stays null for area markup.
     */
    private AreaNode groupWaitingArea;
    /**
     * Together with groupBehaviorMode, decides in registerAgent which behavior type a newly seen
     * group gets. Area markup fixes both to same-for-all individual serving.
     */
    private ServiceGroupBehavior groupBehavior;
    private ServiceGroupBehaviorMode groupBehaviorMode;
    /**
     * Set in loadSettings when the first queue of a line markup is a QueueSerpentine;
     * registerAgent then gives every new group INDIVIDUAL_SERVING. resetPlainVariables sets it
     * back to false.
     */
    private boolean serpentineQueues;
    /**
     * Per-pedestrian routing state keyed by agent, added in registerAgent and removed in
     * removeAgentFromGroup or unregisterAgent. Most callbacks dereference the result of get
     * without a null check, so a pedestrian has to be registered before it reaches any sub-block;
     * otherwise a NullPointerException follows.
     */
    private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<T, AgentState>();
    /**
     * One GroupState per PedGroup, shared by all its members. The first registered member creates
     * it, and removeAgentFromGroup drops it once servedCount reaches the group size.
     */
    private LinkedHashMap<PedGroup, GroupState> groupStates = new LinkedHashMap<PedGroup, GroupState>();

    /**
     * Static descriptor cache shared by all instances, built once by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors19;

    /**
     * Builds the descriptors on the first call from the parent's map and this class, then returns
     * the cached map on every later call.
     */
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if(elementDescriptors19==null) {
            elementDescriptors19 = createElementDescriptors(super.getElementDesciptors(), PedServices_xjal.class);
        }
        return elementDescriptors19;
    }

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    /**
     * Receives pedestrians from queueHold and sends each to the enterBlock output of the queue
     * chosen by selectQueueFor.
     */
    public SelectOutputIn<T> selectQueueBlock;

    /**
     * Fed by the out port of every queue agent; sends each pedestrian to the enterBlock of the
     * service stored in its AgentState.serviceAssignment.
     */
    public SelectOutputIn<T> selectServiceBlock;

    /**
     * Sits between queueGB and selectQueueBlock. updateQueueEntry blocks it only when every queue
     * is full; cancel, exit and capacity changes unblock it once a queue has room.
     */
    public Hold<T> queueHold;

    /**
     * Collects finished pedestrians from services, waitInArea, waitInService and the false
     * branches of selectOutput and selectOutput1, and sends each to its PedService's exitSOO.
     * Entering it removes the pedestrian's state.
     */
    public SelectOutputIn<T> exitBlock;

    /**
     * Collects cancelled pedestrians from every queue, service and wait or go-to block and sends
     * each to its PedService's cancelSOO, removing its state on entry.
     */
    public SelectOutputIn<T> cancelBlock;

    /**
     * First group split; doCreate maps the block's in port to it. resolveQueueOutput picks
     * queueGB, waitInQueueGB or waitInAreaGB1 for each arriving pedestrian.
     */
    public SelectOutputIn<T> selectGBBlock1;

    /**
     * Branch of selectGBBlock1 whose out port leads to queueHold, taken by individuals, leaders
     * and members of finished or individually served groups.
     */
    public SelectOutputOut<Agent> queueGB;

    /**
     * Second group split, fed by every service agent's out port. resolveExitOutput sends the
     * pedestrian on to exitGB2 or back into waitInArea through waitInAreaGB2.
     */
    public SelectOutputIn<T> selectGBBlock2;

    /**
     * Branch of selectGBBlock2 leading to exitBlock.
     */
    public SelectOutputOut<Agent> exitGB2;

    /**
     * Branch of selectGBBlock1 leading to waitInArea, taken by non-leaders of wait-in-area groups.
     */
    public SelectOutputOut<Agent> waitInAreaGB1;

    /**
     * Branch of selectGBBlock1 leading to goToQueueHold, taken by non-leaders of wait-in-queue
     * groups.
     */
    public SelectOutputOut<Agent> waitInQueueGB;

    /**
     * Branch linked to selectGBBlock1 whose out port leads to exitBlock.
     */
    public SelectOutputOut<Agent> exitGB1;

    /**
     * Holds non-leader members of wait-in-area groups in groupWaitingArea with a manual delay, so
     * they stay until removeAgentFromGroup frees them when the leader leaves.
     */
    public PedWait<T> waitInArea;

    /**
     * Walks non-leader members of wait-in-queue groups toward the group's formation target, which
     * moves as the leader advances.
     */
    public PedGoTo_xjal<T> goToQueue;

    /**
     * Keeps wait-in-queue members at the formation target with a manual delay until
     * markGroupServiced or removeAgentFromGroup frees them.
     */
    public PedWait_xjal<T> waitInQueue;

    /**
     * Follows goToQueue: while the group is unfinished it sends members on to selectOutput2,
     * otherwise to exitBlock.
     */
    public SelectOutput<T> selectOutput;

    /**
     * Branch of selectGBBlock2 leading back into waitInArea.
     */
    public SelectOutputOut<Agent> waitInAreaGB2;

    /**
     * Conditional hold in front of selectOutput3 that evaluates lacksGroupTarget; updateQueueEntry
     * calls recalculateConditions once a formation target exists.
     */
    public Hold<T> goToQueueHold;

    /**
     * Follows waitInQueue: while the group is unfinished members go to waitInService, otherwise to
     * exitBlock.
     */
    public SelectOutput<T> selectOutput1;

    /**
     * Holds group members at the point of the leader's service, read from groupTarget, until
     * freed.
     */
    public PedWait<T> waitInService;

    /**
     * Fed by selectOutput's true branch: without a groupTarget the member goes to waitInQueue,
     * otherwise straight to waitInService.
     */
    public SelectOutput<T> selectOutput2;

    /**
     * Follows goToQueueHold: without a groupTarget the member goes to goToQueue, otherwise to
     * waitInService.
     */
    public SelectOutput<T> selectOutput3;


    /**
     * Queue agents, one per queue unit. instantiate_queues_xjal appends each new agent to this
     * list itself, so the add_queues methods do not add it again.
     */
    @MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedService_queue_xjal<T>")
    public _queues_Population queues = new _queues_Population(this);

    /**
     * @hidden
     */
    public class _queues_Population extends AgentArrayList<PedService_queue_xjal<T>> {
        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = 722837951868403524L;

        /**
         * Constructor for the population.
         */
        _queues_Population(Agent owner) {
            super(owner);
        }

        @MireMexInternalCodegenAPI
        @Override
        public PedService_queue_xjal<T> instantiateAgent(int index) {
            return instantiate_queues_xjal(index);
        }

        /**
         * @hidden
         */
        @MireMexInternalCodegenAPI
        @Override
        public void callSetupParameters(PedService_queue_xjal<T> agent, int index, TableInput node) {
            // Writes container and the default queueUnit and reverse values; the no-argument
            // add_queues calls this.
            configureQueueDefaults(agent);
        }

        /**
         * @hidden
         */
        @MireMexInternalCodegenAPI
        @Override
        public void callCreate(PedService_queue_xjal<T> agent, int index, TableInput tableInput) {
            // Creates the agent and connects its out and ccl ports to selectServiceBlock and
            // cancelBlock.
            createQueueInstance(agent);
        }

        @MireMexInternalCodegenAPI
        public boolean isPresentationEnabled() {
            return false;
        }
    }

    /**
     * Service agents, one per service unit; instantiate_services_xjal appends each new agent to
     * this list.
     */
    @MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedService_service_xjal<T>")
    public _services_Population services = new _services_Population(this);

    /**
     * @hidden
     */
    public class _services_Population extends AgentArrayList<PedService_service_xjal<T>> {
        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = 722837951868402513L;

        /**
         * Constructor for the population.
         */
        _services_Population(Agent owner) {
            super(owner);
        }

        @MireMexInternalCodegenAPI
        @Override
        public PedService_service_xjal<T> instantiateAgent(int index) {
            return instantiate_services_xjal(index);
        }

        /**
         * @hidden
         */
        @MireMexInternalCodegenAPI
        @Override
        public void callSetupParameters(PedService_service_xjal<T> agent, int index, TableInput node) {
            // Writes container and the default serviceUnit, targetReachTolerance and
            // waitForPedToExit values.
            configureServiceDefaults(agent);
        }

        /**
         * @hidden
         */
        @MireMexInternalCodegenAPI
        @Override
        public void callCreate(PedService_service_xjal<T> agent, int index, TableInput tableInput) {
            // Creates the agent and connects its out port to selectGBBlock2 and its ccl port to
            // cancelBlock.
            createServiceInstance(agent);
        }

        @MireMexInternalCodegenAPI
        public boolean isPresentationEnabled() {
            return false;
        }
    }

    /**
     * Matches by reference against each sub-block field and falls back to the parent for anything
     * else.
     */
    @Override
    public String getNameOf(Agent object) {
        if(object==selectQueueBlock) { return "selectQueueBlock"; }
        if(object==selectServiceBlock) { return "selectServiceBlock"; }
        if(object==queueHold) { return "queueHold"; }
        if(object==exitBlock) { return "exitBlock"; }
        if(object==cancelBlock) { return "cancelBlock"; }
        if(object==selectGBBlock1) { return "selectGBBlock1"; }
        if(object==queueGB) { return "queueGB"; }
        if(object==selectGBBlock2) { return "selectGBBlock2"; }
        if(object==exitGB2) { return "exitGB2"; }
        if(object==waitInAreaGB1) { return "waitInAreaGB1"; }
        if(object==waitInQueueGB) { return "waitInQueueGB"; }
        if(object==exitGB1) { return "exitGB1"; }
        if(object==waitInArea) { return "waitInArea"; }
        if(object==goToQueue) { return "goToQueue"; }
        if(object==waitInQueue) { return "waitInQueue"; }
        if(object==selectOutput) { return "selectOutput"; }
        if(object==waitInAreaGB2) { return "waitInAreaGB2"; }
        if(object==goToQueueHold) { return "goToQueueHold"; }
        if(object==selectOutput1) { return "selectOutput1"; }
        if(object==waitInService) { return "waitInService"; }
        if(object==selectOutput2) { return "selectOutput2"; }
        if(object==selectOutput3) { return "selectOutput3"; }
        return super.getNameOf(object);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent object) {
        return super.getAnimationSettingsOf(object);
    }

    /**
     * Names the two populations by reference; any other list goes to the parent.
     */
    @Override
    public String getNameOf(AgentList<?> object) {
        if(object==queues) { return "queues"; }
        if(object==services) { return "services"; }
        return super.getNameOf(object);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> object) {
        return super.getAnimationSettingsOf(object);
    }

    /**
     * Takes the current size as the index before instantiate_queues_xjal appends the agent, then
     * runs default setup, create and start on it. For example, with two queues the new agent gets
     * index 2.
     */
    public PedService_queue_xjal<T> add_queues() {
        int index = queues.size();
        PedService_queue_xjal<T> _xjal_agent = instantiate_queues_xjal(index);
        queues.callSetupParameters(_xjal_agent, index);
        queues.callCreate(_xjal_agent, index);
        _xjal_agent.start();
        return _xjal_agent;
    }

    /**
     * Marks parameters as set so no default setup runs, writes the three parameters directly, then
     * creates the agent, which wires it into selectServiceBlock and cancelBlock, and starts it.
     */
    public PedService_queue_xjal<T> add_queues(PedServices_xjal<T> _p_container, QueueUnit _p_queueUnit, boolean _p_reverse) {
        int index = queues.size();
        PedService_queue_xjal<T> _xjal_agent = instantiate_queues_xjal(index);
        _xjal_agent.markParametersAreSet();
        _xjal_agent.container = _p_container;
        _xjal_agent.queueUnit = _p_queueUnit;
        _xjal_agent.reverse = _p_reverse;
        queues.callCreate(_xjal_agent, index);
        _xjal_agent.start();
        return _xjal_agent;
    }

    /**
     * Returns false with no other effect when the agent is not in the population; otherwise
     * detaches it from the flowchart and marks it destroyed.
     */
    public boolean remove_queues(PedService_queue_xjal<T> _xjal_agent) {
        if(!queues._remove(_xjal_agent)) {
            return false;
        }
        _xjal_agent.removeFromFlowchart();
        _xjal_agent.setDestroyed();
        return true;
    }

    /**
     * Same sequence as the no-argument add_queues, with service defaults.
     */
    public PedService_service_xjal<T> add_services() {
        int index = services.size();
        PedService_service_xjal<T> _xjal_agent = instantiate_services_xjal(index);
        services.callSetupParameters(_xjal_agent, index);
        services.callCreate(_xjal_agent, index);
        _xjal_agent.start();
        return _xjal_agent;
    }

    /**
     * Marks parameters as set, writes the four parameters directly, then creates the agent, wiring
     * it into selectGBBlock2 and cancelBlock, and starts it.
     */
    public PedService_service_xjal<T> add_services(PedServices_xjal<T> _p_container, ServiceUnit _p_serviceUnit, double _p_targetReachTolerance, boolean _p_waitForPedToExit) {
        int index = services.size();
        PedService_service_xjal<T> _xjal_agent = instantiate_services_xjal(index);
        _xjal_agent.markParametersAreSet();
        _xjal_agent.container = _p_container;
        _xjal_agent.serviceUnit = _p_serviceUnit;
        _xjal_agent.targetReachTolerance = _p_targetReachTolerance;
        _xjal_agent.waitForPedToExit = _p_waitForPedToExit;
        services.callCreate(_xjal_agent, index);
        _xjal_agent.start();
        return _xjal_agent;
    }

    /**
     * Returns false when the agent is not in the population; otherwise detaches and destroys it.
     */
    public boolean remove_services(PedService_service_xjal<T> _xjal_agent) {
        if(!services._remove(_xjal_agent)) {
            return false;
        }
        _xjal_agent.removeFromFlowchart();
        _xjal_agent.setDestroyed();
        return true;
    }

    protected SelectOutputIn<T> instantiate_selectQueueBlock_xjal() {
        // Logging to the database is turned off, and the choice comes from selectQueueFor, which
        // throws when no queue fits.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final SelectOutputOut choice(T ped) { return getQueueEnterBlock(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectQueueBlock(SelectOutputIn<T> _xjal_agent) {
        // The choice override picks the output, so the probabilistic condition flag is cleared
        // before create; every select block in this class does the same.
        disableConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectQueueBlock(SelectOutputIn<T> _xjal_agent) {
        createSelectBlock(_xjal_agent);
    }

    /**
     * Static helpers shared in shape by all select blocks: clear the probability flag, then call
     * create.
     */
    private static void disableConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectBlock(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputIn<T> instantiate_selectServiceBlock_xjal() {
        // Sends each pedestrian to the service already assigned to it by selectQueueForService.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final SelectOutputOut choice(T ped) { return getServiceEnterBlock(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectServiceBlock(SelectOutputIn<T> _xjal_agent) {
        disableServiceConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectServiceBlock(SelectOutputIn<T> _xjal_agent) {
        createServiceSelectBlock(_xjal_agent);
    }

    private static void disableServiceConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createServiceSelectBlock(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected PedService_queue_xjal<T> instantiate_queues_xjal(int index) {
        // Binds queue events to this block: spaceForOnePed uses computeHoldDistance, onEnter runs
        // updateQueueEntry, onQueueUp runs onQueueEntryLeft, onAtExit runs serveQueueEntry, onExit
        // runs cancelQueueEntry and onCancel runs exitQueueEntry. The agent is appended to queues
        // before it is returned.
        PedService_queue_xjal<T> agent = new PedService_queue_xjal<T>(getEngine(), this, queues) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final double spaceForOnePed(T ped) { return getHoldDistance(ped); }
            @Override
            public final void onEnter(T ped) { onQueueEntered(this, ped); }
            @Override
            public final void onQueueUp(T ped) { onQueueLeft(this, ped); }
            @Override
            public final void onAtExit(T ped) { onQueueServed(this, ped); }
            @Override
            public final void onExit(T ped) { onQueueCancelled(this, ped); }
            @Override
            public final void onCancel(T ped) { onQueueExited(this, ped); }
        };
        queues._add(agent);
        return agent;
    }

    /**
     * @hidden
     */
    private void configureQueueAt(PedService_queue_xjal<T> _xjal_agent, int index) {
        configureQueueDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createQueueAt(PedService_queue_xjal<T> _xjal_agent, int index) {
        createQueueInstance(_xjal_agent);
    }

    /**
     * @hidden
     */
    private void configureQueueDefaults(PedService_queue_xjal<T> _xjal_agent) {
        // Points the queue back at this block so its callbacks reach this block's maps.
        _xjal_agent.container = this;
        _xjal_agent.queueUnit = _xjal_agent._queueUnit_DefaultValue_xjal();
        _xjal_agent.reverse = _xjal_agent._reverse_DefaultValue_xjal();
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createQueueInstance(PedService_queue_xjal<T> _xjal_agent) {
        // Every queue's out port feeds the single selectServiceBlock and its ccl port the shared
        // cancelBlock, so all queues converge on those two blocks.
        _xjal_agent.create();
        selectServiceBlock.in.connect(_xjal_agent.out);
        cancelBlock.in.connect(_xjal_agent.ccl);
    }

    protected PedService_service_xjal<T> instantiate_services_xjal(int index) {
        // Binds service events to this block: delay and recoveryDelay ask the pedestrian's own
        // PedService, straightDirection is true for pedestrians not sent to reverse queues,
        // onEnter runs markGroupServiced, onCancel re-enables formation, begin and end of service
        // notify the PedService, and becoming idle runs selectQueueForService.
        PedService_service_xjal<T> agent = new PedService_service_xjal<T>(getEngine(), this, services) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final double delay(T ped) { return getServiceTime(this, ped); }
            @Override
            public final double recoveryDelay(T ped) { return getServiceDistanceTime(this, ped); }
            @Override
            public final boolean straightDirection(T ped) { return isNotSuspended(ped); }
            @Override
            public final void onEnter(T ped) { onServiceEntered(this, ped); }
            @Override
            public final void onCancel(T ped) { onServiceLeft(this, ped); }
            @Override
            public final void onBeginService(T ped) { onServiceServed(this, ped); }
            @Override
            public final void onEndService(T ped) { onServiceEnded(this, ped); }
            @Override
            public final void onBecomeIdle() { onServiceAssigned(this); }
        };
        services._add(agent);
        return agent;
    }

    /**
     * @hidden
     */
    private void configureServiceAt(PedService_service_xjal<T> _xjal_agent, int index) {
        configureServiceDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createServiceAt(PedService_service_xjal<T> _xjal_agent, int index) {
        createServiceInstance(_xjal_agent);
    }

    /**
     * @hidden
     */
    private void configureServiceDefaults(PedService_service_xjal<T> _xjal_agent) {
        // Points the service back at this block and fills its other three parameters with their
        // defaults.
        _xjal_agent.container = this;
        _xjal_agent.serviceUnit = _xjal_agent._serviceUnit_DefaultValue_xjal();
        _xjal_agent.targetReachTolerance = _xjal_agent._targetReachTolerance_DefaultValue_xjal();
        _xjal_agent.waitForPedToExit = _xjal_agent._waitForPedToExit_DefaultValue_xjal();
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createServiceInstance(PedService_service_xjal<T> _xjal_agent) {
        // Every service's out port feeds selectGBBlock2 and its ccl port the shared cancelBlock.
        _xjal_agent.create();
        selectGBBlock2.in.connect(_xjal_agent.out);
        cancelBlock.in.connect(_xjal_agent.ccl);
    }

    protected Hold<T> instantiate_queueHold_xjal() {
        // Plain hold with logging off; updateQueueEntry and the cancel and capacity callbacks
        // drive it through setBlocked and unblock.
        return new Hold<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837951868333828L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureQueueHold(Hold<T> _xjal_agent) {
        resetHoldDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createQueueHold(Hold<T> _xjal_agent) {
        createHoldStatic(_xjal_agent);
    }

    /**
     * Gives mode, self-block count and initial block state their default values.
     */
    private static void resetHoldDefaults(Hold<?> _xjal_agent) {
        _xjal_agent.mode = _xjal_agent._mode_DefaultValue_xjal();
        _xjal_agent.nEntitiesForSelfBlock = _xjal_agent._nEntitiesForSelfBlock_DefaultValue_xjal();
        _xjal_agent.initiallyBlocked = _xjal_agent._initiallyBlocked_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createHoldStatic(Hold<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputIn<T> instantiate_exitBlock_xjal() {
        // Logging is left to SelectOutputIn's own default. The chosen output is the exitSOO of the
        // PedService recorded for the pedestrian, and entering removes its state through
        // removeAgentFromGroup.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public final SelectOutputOut choice(T ped) { return getExitOutput(ped); }
            @Override
            public final void onEnter(T ped) { onExitAgent(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureExitBlock(SelectOutputIn<T> _xjal_agent) {
        disableExitConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createExitBlock(SelectOutputIn<T> _xjal_agent) {
        createExitSelectBlock(_xjal_agent);
    }

    private static void disableExitConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createExitSelectBlock(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputIn<T> instantiate_cancelBlock_xjal() {
        // Sends each cancelled pedestrian to its PedService's cancelSOO and removes its state on
        // entry, the same way exitBlock does.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public final SelectOutputOut choice(T ped) { return getCancelOutput(ped); }
            @Override
            public final void onEnter(T ped) { onCancelAgent(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureCancelBlock(SelectOutputIn<T> _xjal_agent) {
        disableCancelConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createCancelBlock(SelectOutputIn<T> _xjal_agent) {
        createCancelSelectBlock(_xjal_agent);
    }

    private static void disableCancelConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createCancelSelectBlock(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputIn<T> instantiate_selectGBBlock1_xjal() {
        // Chooses the branch from resolveQueueOutput; onEnter does nothing.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final SelectOutputOut choice(T ped) { return getQueueEnterOutput(ped); }
            @Override
            public final void onEnter(T ped) { noopAgent(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectGroupBlock1(SelectOutputIn<T> _xjal_agent) {
        disableGroupBlock1ConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectGroupBlock1(SelectOutputIn<T> _xjal_agent) {
        createGroupBlock1Select(_xjal_agent);
    }

    private static void disableGroupBlock1ConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createGroupBlock1Select(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_queueGB_xjal() {
        // Output with logging off; selectGBBlock1 returns it for pedestrians that should join a
        // queue.
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952674933249L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        linkQueueGroupOutput(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        createGroupOutputStatic(_xjal_agent);
    }

    /**
     * Ties this output to selectGBBlock1, the select block whose choice returns it.
     */
    private void linkQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock1;
    }

    @MireMexInternalCodegenAPI
    private static void createGroupOutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputIn<T> instantiate_selectGBBlock2_xjal() {
        // Chooses the branch from resolveExitOutput, checked after service.
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final SelectOutputOut choice(T ped) { return getWaitOutput(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectGroupBlock2(SelectOutputIn<T> _xjal_agent) {
        disableGroupBlock2ConditionProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectGroupBlock2(SelectOutputIn<T> _xjal_agent) {
        createGroupBlock2Select(_xjal_agent);
    }

    private static void disableGroupBlock2ConditionProbability(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createGroupBlock2Select(SelectOutputIn<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_exitGB2_xjal() {
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952674688516L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureExitGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        linkExitGroup2Output(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createExitGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        createExitGroup2OutputStatic(_xjal_agent);
    }

    /**
     * Ties this output to selectGBBlock2, the select block whose choice returns it.
     */
    private void linkExitGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock2;
    }

    @MireMexInternalCodegenAPI
    private static void createExitGroup2OutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_waitInAreaGB1_xjal() {
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952674938432L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInAreaGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        linkWaitInAreaGroup1Output(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInAreaGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        createWaitInAreaGroup1OutputStatic(_xjal_agent);
    }

    /**
     * Ties this output to selectGBBlock1.
     */
    private void linkWaitInAreaGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock1;
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInAreaGroup1OutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_waitInQueueGB_xjal() {
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952675020293L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        linkWaitInQueueGroupOutput(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        createWaitInQueueGroupOutputStatic(_xjal_agent);
    }

    /**
     * Ties this output to selectGBBlock1.
     */
    private void linkWaitInQueueGroupOutput(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock1;
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInQueueGroupOutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_exitGB1_xjal() {
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952669691653L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureExitGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        linkExitGroup1Output(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createExitGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        createExitGroup1OutputStatic(_xjal_agent);
    }

    /**
     * Ties this output to selectGBBlock1.
     */
    private void linkExitGroup1Output(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock1;
    }

    @MireMexInternalCodegenAPI
    private static void createExitGroup1OutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected PedWait<T> instantiate_waitInArea_xjal() {
        // Places pedestrians in groupWaitingArea. onBeginWait frees the pedestrian at once if it
        // is its group's leader, so only non-leaders stay waiting.
        return new PedWait<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final AreaNode locationArea(T ped) { return getGroupWaitingArea(); }
            @Override
            public final void onBeginWait(T ped) { releaseAgentFromWaitArea(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInArea(PedWait<T> _xjal_agent) {
        resetWaitInAreaDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInArea(PedWait<T> _xjal_agent) {
        createWaitInAreaStatic(_xjal_agent);
    }

    /**
     * Manual delay keeps pedestrians until free is called; the target tolerance is 1.5 and the
     * other settings take their defaults.
     */
    private static void resetWaitInAreaDefaults(PedWait<?> _xjal_agent) {
        _xjal_agent.locationType = _xjal_agent._locationType_DefaultValue_xjal();
        _xjal_agent.attractorChoice = _xjal_agent._attractorChoice_DefaultValue_xjal();
        _xjal_agent.delayType = PedWait.DELAY_MANUAL;
        _xjal_agent.delayStartsWhen = _xjal_agent._delayStartsWhen_DefaultValue_xjal();
        _xjal_agent.maximumCapacity = _xjal_agent._maximumCapacity_DefaultValue_xjal();
        _xjal_agent.capacity = _xjal_agent._capacity_DefaultValue_xjal();
        _xjal_agent.targetReachTolerance = 1.5;
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInAreaStatic(PedWait<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected PedGoTo_xjal<T> instantiate_goToQueue_xjal() {
        // Targets the group's formation and marks the pedestrian's activity as MOVE on entry.
        return new PedGoTo_xjal<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final PedTarget target(T ped) { return getGoToGroupTarget(ped); }
            @Override
            public final void onEnter(T ped) { markAgentMoving(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureGoToQueue(PedGoTo_xjal<T> _xjal_agent) {
        resetGoToQueueDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createGoToQueue(PedGoTo_xjal<T> _xjal_agent) {
        createGoToQueueStatic(_xjal_agent);
    }

    /**
     * Path choice, obstacle handling and group-path settings take their default values.
     */
    private static void resetGoToQueueDefaults(PedGoTo_xjal<?> _xjal_agent) {
        _xjal_agent.pathChoice = _xjal_agent._pathChoice_DefaultValue_xjal();
        _xjal_agent.ignoreObstacles = _xjal_agent._ignoreObstacles_DefaultValue_xjal();
        _xjal_agent.disableGroupPaths = _xjal_agent._disableGroupPaths_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createGoToQueueStatic(PedGoTo_xjal<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected PedWait_xjal<T> instantiate_waitInQueue_xjal() {
        // Targets the group's formation and marks the pedestrian's activity as WAIT on entry.
        return new PedWait_xjal<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final PedTarget target(T ped) { return getWaitGroupTarget(ped); }
            @Override
            public final void onEnter(T ped) { markAgentWaiting(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInQueue(PedWait_xjal<T> _xjal_agent) {
        resetWaitInQueueDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInQueue(PedWait_xjal<T> _xjal_agent) {
        createWaitInQueueStatic(_xjal_agent);
    }

    private static void resetWaitInQueueDefaults(PedWait_xjal<?> _xjal_agent) {
        // Manual delay: members stay until free is called from markGroupServiced or
        // removeAgentFromGroup.
        _xjal_agent.delayType = PedWait_xjal.DELAY_MANUAL;
        _xjal_agent.maximumCapacity = _xjal_agent._maximumCapacity_DefaultValue_xjal();
        _xjal_agent.capacity = _xjal_agent._capacity_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInQueueStatic(PedWait_xjal<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutput<T> instantiate_selectOutput_xjal() {
        // Condition is true while the pedestrian's group is unfinished; it dereferences
        // groupState, so only group members may reach it.
        return new SelectOutput<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final boolean condition(T ped) { return isGroupUnfinished(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectOutput(SelectOutput<T> _xjal_agent) {
        disableSelectOutputProbability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectOutput(SelectOutput<T> _xjal_agent) {
        createSelectOutputStatic(_xjal_agent);
    }

    private static void disableSelectOutputProbability(SelectOutput<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutputStatic(SelectOutput<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutputOut<Agent> instantiate_waitInAreaGB2_xjal() {
        // Output with logging off that selectGBBlock2 returns to send a served pedestrian back
        // into waitInArea.
        return new SelectOutputOut<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 722837952876001860L;
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInAreaGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        linkWaitInAreaGroup2Output(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInAreaGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        createWaitInAreaGroup2OutputStatic(_xjal_agent);
    }

    private void linkWaitInAreaGroup2Output(SelectOutputOut<Agent> _xjal_agent) {
        _xjal_agent.selectOutputIn = selectGBBlock2;
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInAreaGroup2OutputStatic(SelectOutputOut<? extends Agent> _xjal_agent) {
        _xjal_agent.create();
    }

    protected Hold<T> instantiate_goToQueueHold_xjal() {
        // No logging override; its condition is lacksGroupTarget, the negation of hasGroupTarget.
        return new Hold<T>(getEngine(), this, null) {
            @Override
            public final boolean condition(T ped) { return lacksGroupTarget(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureGoToQueueHold(Hold<T> _xjal_agent) {
        setGoToQueueHoldDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createGoToQueueHold(Hold<T> _xjal_agent) {
        createGoToQueueHoldStatic(_xjal_agent);
    }

    private static void setGoToQueueHoldDefaults(Hold<?> _xjal_agent) {
        // Conditional mode makes passage depend on the condition override, which
        // recalculateConditions re-evaluates.
        _xjal_agent.mode = Hold.CONDITIONAL;
        _xjal_agent.nEntitiesForSelfBlock = _xjal_agent._nEntitiesForSelfBlock_DefaultValue_xjal();
        _xjal_agent.initiallyBlocked = _xjal_agent._initiallyBlocked_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createGoToQueueHoldStatic(Hold<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutput<T> instantiate_selectOutput1_xjal() {
        // Same condition as selectOutput, reached after waitInQueue.
        return new SelectOutput<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final boolean condition(T ped) { return isGroupUnfinishedAlt(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectOutput1(SelectOutput<T> _xjal_agent) {
        disableSelectOutput1Probability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectOutput1(SelectOutput<T> _xjal_agent) {
        createSelectOutput1Static(_xjal_agent);
    }

    private static void disableSelectOutput1Probability(SelectOutput<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutput1Static(SelectOutput<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected PedWait<T> instantiate_waitInService_xjal() {
        // Reads the point from groupTarget, which markGroupServiced has already converted to
        // animation length.
        return new PedWait<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final double locationX(T ped) { return getGroupPointX(ped); }
            @Override
            public final double locationY(T ped) { return getGroupPointY(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureWaitInService(PedWait<T> _xjal_agent) {
        setWaitInServiceDefaults(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createWaitInService(PedWait<T> _xjal_agent) {
        createWaitInServiceStatic(_xjal_agent);
    }

    private static void setWaitInServiceDefaults(PedWait<?> _xjal_agent) {
        // Point location with a target tolerance of 1.0 and manual delay; the remaining settings
        // take defaults.
        _xjal_agent.locationType = PedWait.LOCATION_POINT;
        _xjal_agent.attractorChoice = _xjal_agent._attractorChoice_DefaultValue_xjal();
        _xjal_agent.delayType = PedWait.DELAY_MANUAL;
        _xjal_agent.delayStartsWhen = _xjal_agent._delayStartsWhen_DefaultValue_xjal();
        _xjal_agent.maximumCapacity = _xjal_agent._maximumCapacity_DefaultValue_xjal();
        _xjal_agent.capacity = _xjal_agent._capacity_DefaultValue_xjal();
        _xjal_agent.targetReachTolerance = 1.0;
    }

    @MireMexInternalCodegenAPI
    private static void createWaitInServiceStatic(PedWait<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutput<T> instantiate_selectOutput2_xjal() {
        // True while the group has no groupTarget, so members go on to waitInQueue rather than to
        // the service point.
        return new SelectOutput<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final boolean condition(T ped) { return hasNoGroupPoint(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectOutput2(SelectOutput<T> _xjal_agent) {
        disableSelectOutput2Probability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectOutput2(SelectOutput<T> _xjal_agent) {
        createSelectOutput2Static(_xjal_agent);
    }

    private static void disableSelectOutput2Probability(SelectOutput<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutput2Static(SelectOutput<?> _xjal_agent) {
        _xjal_agent.create();
    }

    protected SelectOutput<T> instantiate_selectOutput3_xjal() {
        // True while the group has no groupTarget, sending the member to goToQueue; once a target
        // exists it goes to waitInService.
        return new SelectOutput<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType evtType) {
                return false;
            }
            @Override
            public final boolean condition(T ped) { return isNoAgentState(ped); }
        };
    }

    /**
     * @hidden
     */
    private void configureSelectOutput3(SelectOutput<T> _xjal_agent) {
        disableSelectOutput3Probability(_xjal_agent);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private void createSelectOutput3(SelectOutput<T> _xjal_agent) {
        createSelectOutput3Static(_xjal_agent);
    }

    private static void disableSelectOutput3Probability(SelectOutput<?> _xjal_agent) {
        _xjal_agent.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutput3Static(SelectOutput<?> _xjal_agent) {
        _xjal_agent.create();
    }

    /**
     * External entry port; doCreate maps it onto selectGBBlock1's in port.
     */
    public Port<Object, Object> in;



    private SelectOutputOut getQueueEnterBlock(T agent) {
        // Dereferences the chosen queue's enterBlock; selectQueueFor throws rather than return
        // null.
        return selectQueueFor(agent).enterBlock;
    }

    private SelectOutputOut getServiceEnterBlock(T agent) {
        // Reads the serviceAssignment set by selectQueueForService when a service became idle;
        // without one, the dereference throws NullPointerException.
        return getServiceAssignment(agent).enterBlock;
    }

    private double getHoldDistance(T agent) {
        // Spacing for one pedestrian in a queue, grown for wait-in-queue groups by
        // computeHoldDistance.
        return computeHoldDistance(agent);
    }

    private void onQueueEntered(PedService_queue_xjal<T> agent, T agent2) {
        updateQueueEntry(agent, agent2);
    }

    private void onQueueLeft(PedService_queue_xjal<T> agent, T agent2) {
        onQueueEntryLeft(agent, agent2);
    }

    private void onQueueServed(PedService_queue_xjal<T> agent, T agent2) {
        serveQueueEntry(agent, agent2);
    }

    private void onQueueCancelled(PedService_queue_xjal<T> agent, T agent2) {
        cancelQueueEntry(agent, agent2);
    }

    private void onQueueExited(PedService_queue_xjal<T> agent, T agent2) {
        exitQueueEntry(agent, agent2);
    }

    private double getServiceTime(PedService_service_xjal<T> agent, T agent2) {
        // The pedestrian's own PedService decides the duration, given the service unit, so
        // different services in one model can time pedestrians differently.
        return agentStates.get(agent2).getServiceDuration(agent, agent2);
    }

    private double getServiceDistanceTime(PedService_service_xjal<T> agent, T agent2) {
        // Recovery delay also comes from the pedestrian's PedService, keyed by the service unit.
        return agentStates.get(agent2).getServiceDistance(agent, agent2);
    }

    private boolean isNotSuspended(T agent2) {
        // Pedestrians sent to reverse queues have suspended set, so straightDirection is false for
        // them.
        return !agentStates.get(agent2).suspended;
    }

    private void onServiceEntered(PedService_service_xjal<T> agent, T agent2) {
        markGroupServiced(agent, agent2);
    }

    private void onServiceLeft(PedService_service_xjal<T> agent, T agent2) {
        // Called on service cancel; re-enables formation for this pedestrian only.
        enableGroupFormation(agent2);
    }

    private void onServiceServed(PedService_service_xjal<T> agent, T agent2) {
        notifyServiceBegin(agent, agent2);
    }

    private void onServiceEnded(PedService_service_xjal<T> agent, T agent2) {
        notifyServiceEnd(agent, agent2);
    }

    private void onServiceAssigned(PedService_service_xjal<T> agent) {
        // Runs when a service reports itself idle, assigning it the first pedestrian of a queue
        // chosen by the service's own policy.
        selectQueueForService(agent);
    }

    private SelectOutputOut getExitOutput(T agent2) {
        // Exit and cancel outputs belong to the PedService recorded at registration, not to this
        // block.
        return agentStates.get(agent2).service.exitSOO;
    }

    private void onExitAgent(T agent2) {
        removeAgentFromGroup(agent2);
    }

    private SelectOutputOut getCancelOutput(T agent2) {
        return agentStates.get(agent2).service.cancelSOO;
    }

    private void onCancelAgent(T agent2) {
        removeAgentFromGroup(agent2);
    }

    private SelectOutputOut getQueueEnterOutput(T agent2) {
        // Delegates to resolveQueueOutput, which decides by group role and behavior.
        return resolveQueueOutput(agent2);
    }

    private void noopAgent(T agent2) {
        // no op
    }

    private SelectOutputOut getWaitOutput(T agent2) {
        // Delegates to resolveExitOutput.
        return resolveExitOutput(agent2);
    }

    /**
     * Package-private so waitInArea's locationArea override can read it; it returns null for area
     * markup.
     */
    final AreaNode getGroupWaitingArea() {
        return groupWaitingArea;
    }

    private void releaseAgentFromWaitArea(T agent2) {
        freeWaitAreaLeader(agent2);
    }

    private PedTarget getGoToGroupTarget(T agent2) {
        // Returns the shared formation target, which is null until updateQueueEntry creates it.
        return agentStates.get(agent2).groupState.formation;
    }

    private void markAgentMoving(T agent2) {
        // Tags the pedestrian's extension as moving on behalf of this block.
        PedExtensionUtils.getExtension(agent2).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
    }

    private PedTarget getWaitGroupTarget(T agent2) {
        return agentStates.get(agent2).groupState.formation;
    }

    private void markAgentWaiting(T agent2) {
        // Tags the pedestrian's extension as waiting on behalf of this block.
        PedExtensionUtils.getExtension(agent2).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
    }

    private boolean isGroupUnfinished(T agent2) {
        // Dereferences groupState, so only group members may reach selectOutput; finished flips
        // when the leader leaves.
        return !agentStates.get(agent2).groupState.finished;
    }

    private boolean lacksGroupTarget(T agent2) {
        // True while the group's formation is still null.
        return !hasGroupTarget(agent2);
    }

    private boolean isGroupUnfinishedAlt(T agent2) {
        return !agentStates.get(agent2).groupState.finished;
    }

    private double getGroupPointX(T agent2) {
        // Returns the coordinate stored by markGroupServiced, already in animation length.
        return agentStates.get(agent2).groupState.groupTarget.x;
    }

    private double getGroupPointY(T agent2) {
        return agentStates.get(agent2).groupState.groupTarget.y;
    }

    private boolean hasNoGroupPoint(T agent2) {
        // True until markGroupServiced sets the service point for the group.
        return agentStates.get(agent2).groupState.groupTarget == null;
    }

    final boolean isNoAgentState(T agent2) {
        return agentStates.get(agent2).groupState.groupTarget == null;
    }

    private PedService_queue_xjal selectQueueFor(T agent2) {
        // Picks a queue by the PedService's policy. The shortest and closest policies consider
        // only queues whose reverse flag equals the pedestrian's suspended flag and that are not
        // full; custom asks the PedService. For example, with suspended false and queues A
        // (forward, full), B (forward, not full) and C (reverse), both built-in policies can only
        // return B.
        AgentState state = agentStates.get(agent2);
        PedService_queue_xjal queue = null;
        switch (state.service.queueChoicePolicy) {
            case SHORTEST_QUEUE:
                queue = findShortestQueue(agent2, state.suspended);
                break;
            case CLOSEST_QUEUE:
                queue = findClosestQueue(agent2, state.suspended);
                break;
            case CUSTOM:
                queue = getCustomQueue(agent2);
                break;
            default:
                break;
        }
        // A bare RuntimeException is thrown when no queue is found, including any policy value not
        // listed above.
        if (queue == null) throw new RuntimeException();
        return queue;
    }

    private PedService_service_xjal getServiceAssignment(Agent agent2) {
        // Reads the service assigned in selectQueueForService; null when none is assigned.
        return agentStates.get(agent2).serviceAssignment;
    }

    /**
     * Must run before the pedestrian enters this block's flowchart, since almost every callback
     * reads the state created here. Registering the same agent again replaces its AgentState but
     * reuses an existing GroupState.
     */
    final void registerAgent(T agent2, PedService service) {
        AgentState state = new AgentState(service);
        // The PedService decides per pedestrian whether it uses reverse queues; this flag then
        // filters queues and picks the service point.
        state.suspended = state.service.reverseQueueFor(agent2);
        agentStates.put(agent2, state);
        PedGroup group = PedExtensionUtils.getGroup(agent2);
        if (group != null) {
            GroupState groupState = groupStates.get(group);
            // The first member of a group fixes the behavior type; later members reuse that
            // GroupState even if the settings change in between.
            if (groupState == null) {
                PedConstants.ServiceGroupBehaviorType behaviorType;
                // Serpentine queues force individual serving; otherwise same-for-all mode maps the
                // block's groupBehavior, and any other mode uses the group's own behavior.
                if (serpentineQueues)
                    behaviorType = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
                else if (groupBehaviorMode == ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS) {
                    behaviorType = PedConstants.ServiceGroupBehaviorType.fromBehavior(groupBehavior);
                } else {
                    behaviorType = group.getServiceGroupBehavior();
                }
                groupState = new GroupState(group, behaviorType);
                groupStates.put(group, groupState);
            }
            state.groupState = groupState;
        }
    }

    /**
     * Removes only the AgentState; the group's servedCount is not advanced, so the GroupState
     * stays in groupStates.
     */
    final void unregisterAgent(T agent2) {
        agentStates.remove(agent2);
    }

    private static void emptyHook() {
    }

    /**
     * Called on entry to exitBlock or cancelBlock. Formation is re-enabled while the state still
     * exists, because setAgentGroupFormation reads it; the state is then removed. An unregistered
     * agent makes remove return null and the next line throw.
     */
    private void removeAgentFromGroup(Agent agent2) {
        setAgentGroupFormation(agent2, true, false);
        AgentState remove = agentStates.remove(agent2);
        GroupState groupState = remove.groupState;
        if (groupState != null) {
            // Only the leader leaving ends the group: finished makes selectOutput and
            // selectOutput1 take their false branch and the resolve methods return their default
            // outputs.
            if (groupState.group.getLeader() == agent2) {
                groupState.finished = true;
                switch (groupState.behaviorType) {
                    default:
                        break;
                    // Iterates over the whole group, leader included, freeing every member from
                    // waitInArea.
                    case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
                        for (Agent agent : groupState.group) {
                            ((PedWait) waitInArea).free(agent);
                        }
                        // fall through: members are also released from the queue and service blocks
                    case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE:
                        // Freed members move on: out of goToQueue into selectOutput and out of
                        // waitInQueue into selectOutput1, both of which send them to exitBlock now
                        // that the group is finished, while waitInService releases straight to
                        // exitBlock.
                        for (Agent agent : groupState.group) {
                            ((PedGoTo_xjal) goToQueue).free(agent);
                            ((PedWait_xjal) waitInQueue).free(agent);
                            ((PedWait) waitInService).free(agent);
                        }
                        break;
                }
            }
            // Counts every member that leaves, leader or not. For example, in a group of 3 the
            // third removal makes servedCount 3, equal to the size, and the GroupState is dropped.
            groupState.servedCount++;
            if (groupState.servedCount == groupState.group.size())
                groupStates.remove(groupState.group);
        }
    }

    /**
     * Cancels the pedestrian in every queue and service agent first, then in the four wait and
     * go-to blocks, so it is removed wherever it currently is.
     */
    final void cancelAgentQueues(T agent2) {
        for (PedService_queue_xjal queue : queues) {
            queue.cancel(agent2);
        }
        for (PedService_service_xjal service : services) {
            service.cancel(agent2);
        }
        waitInService.cancel(agent2);
        waitInQueue.cancel(agent2);
        goToQueue.cancel(agent2);
        waitInArea.cancel(agent2);
    }

    /**
     * Same order as cancelAgentQueues, but cancelling every pedestrian in each block.
     */
    private void cancelAllAgents() {
        for (PedService_queue_xjal queue : queues) {
            queue.cancelAll();
        }
        for (PedService_service_xjal service : services) {
            service.cancelAll();
        }
        waitInService.cancelAll();
        waitInQueue.cancelAll();
        goToQueue.cancelAll();
        waitInArea.cancelAll();
    }

    @Override
    final void loadSettings() {
        // Parent settings load first; then the markup type decides which queues and services are
        // created and which group settings apply.
        super.loadSettings();
        // Area markup yields one queue and forces same-for-all individual serving, so no group
        // behavior other than individual serving arises unless serpentineQueues is set.
        if (markup instanceof ServiceWArea) {
            serviceDataSource = new ServiceQueueDataSource<>();
            markup.setDataSource(serviceDataSource);
            ServiceWArea area = (ServiceWArea) markup;

            this.configureAreaQueue(area);
            this.configureAreaServices(area);
            this.groupBehaviorMode = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
            this.groupBehavior = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
        } else if (markup instanceof ServiceWLine) {
            serviceDataSource = new ServiceQueueDataSource<>();
            markup.setDataSource(serviceDataSource);
            ServiceWLine wLine = (ServiceWLine) markup;
            this.configureLineQueues(wLine);
            this.configureLineServices(wLine);
            this.groupWaitingArea = wLine.getGroupWaitingArea();
            this.groupBehaviorMode = wLine.getGroupBehaviorMode();
            this.groupBehavior = wLine.getGroupBehavior();
            // Forward queues come before reverse ones, so the first element checked is the first
            // forward queue, or the first reverse queue when there is no forward one.
            List<QueueUnit> paths = new LinkedList<QueueUnit>();
            paths.addAll(wLine.getQueues());
            paths.addAll(wLine.getReverseQueues());
            // group behavior is not applied to serpentine queues
            if (!paths.isEmpty() && paths.iterator().next() instanceof QueueSerpentine)
                serpentineQueues = true;
        }
        // The four wait and go-to sub-blocks load their settings whatever the markup type.
        waitInService.loadSettings();
        waitInArea.loadSettings();
        goToQueue.loadSettings();
        waitInQueue.loadSettings();
    }

    private void configureAreaQueue(ServiceWArea area) {
        // The single queue area is a forward queue (reverse false) and is keyed by its unit in
        // queueServices.
        PedService_queue_xjal<T> qPed = add_queues(this, area.getQueueArea(), false);
        qPed.loadSettings();
        queueServices.put(area.getQueueArea(), qPed);
    }

    private void configureLineQueues(ServiceWLine<? extends ServiceUnit<QueuePath>> line) {
        // Reports an error naming the markup when it has neither forward nor reverse queues.
        if (line.getQueues().isEmpty() && line.getReverseQueues().isEmpty()) {
            error(Messages.ParameterError.QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES.format(line.getName()));
        }
        // Raw casts let the generic queue lists be iterated as QueueUnit. Forward queues get
        // reverse false and reverse queues reverse true; the same unit listed twice would leave
        // two agents in queues but only the last one in the map.
        for (QueueUnit queue : (List<QueueUnit>) (List) line.getQueues()) {
            PedService_queue_xjal<T> qPed = add_queues(this, queue, false);
            qPed.loadSettings();
            this.queueServices.put(queue, qPed);
        }
        for (QueueUnit queue : (List<QueueUnit>) (List) line.getReverseQueues()) {
            PedService_queue_xjal<T> qPed = add_queues(this, queue, true);
            qPed.loadSettings();
            this.queueServices.put(queue, qPed);
        }
    }

    private void configureAreaServices(ServiceWArea area) {
        // Area services use a target tolerance of 0.25 and never wait for the pedestrian to exit.
        for (ServicePoint servicePoint : (List<ServicePoint>) (List) area.getServices()) {
            PedService_service_xjal<T> sPed = add_services(this, (ServiceUnit) servicePoint, 0.25, false);
            sPed.loadSettings();
            this.serviceServices.put(servicePoint, sPed);
        }
    }

    private void configureLineServices(ServiceWLine<? extends ServiceUnit<QueuePath>> line) {
        // Line services use a target tolerance of 0.25 and take waitForPedToExit from the markup.
        for (ServiceUnit serviceUnit : (List<ServiceUnit>) (List) line.getServices()) {
            PedService_service_xjal<T> sPed = add_services(this, serviceUnit, 0.25, line.isWaitForExit());
            sPed.loadSettings();
            this.serviceServices.put(serviceUnit, sPed);
        }
    }

    private void updateQueueEntry(PedService_queue_xjal<T> qPed, T ped) {
        // When the queue just entered is full, queueHold is blocked only if every queue is full;
        // when it still has room, queueHold is unblocked. For example, with two queues of which
        // only this one is full, setBlocked(false) keeps arrivals flowing.
        if (qPed.isFull()) {
            boolean allfull = true;
            for (PedService_queue_xjal<T> tmpQ : queues) {
                if (!tmpQ.isFull()) {
                    allfull = false;
                    break;
                }
            }
            queueHold.setBlocked(allfull);
        } else {
            queueHold.unblock();
        }
        AgentState agentState = agentStates.get(ped);
        // For wait-in-queue groups each call creates a fresh formation target at the queue's entry
        // point with tolerance 0.25, then re-evaluates goToQueueHold so members waiting for a
        // target can move on.
        if (agentState.groupState != null && agentState.groupState.behaviorType == PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
            PedPoint2D point = new PedPoint2D(qPed.getEntryPoint());
            GroundPointLocation location = new GroundPointLocation(PedExtensionUtils.getPedGround(ped), point);
            agentState.groupState.formation = new PedTarget<>(location, point, 0.25);
            goToQueueHold.recalculateConditions();
        }
    }

    private void cancelQueueEntry(PedService_queue_xjal<T> qPed, T ped) {
        // Bound to the queue's onExit event: frees queueHold when the top block holds fewer
        // pedestrians than the queue capacity, re-aims the groups in the queue and tells the
        // PedService the pedestrian left the queue.
        if (qPed.getTopBlock().size() < qPed.getQueueCapacity()) queueHold.unblock();
        refreshQueueMembers(qPed);
        agentStates.get(ped).service.onExitQueueFor(qPed.queueUnit, ped);
    }

    private void exitQueueEntry(PedService_queue_xjal qPed, T ped) {
        // Bound to the queue's onCancel event: re-enables formation for this pedestrian only and
        // frees queueHold when capacity allows.
        setAgentGroupFormation(ped, true, false);
        if (qPed.getTopBlock().size() < qPed.getQueueCapacity()) queueHold.unblock();
    }

    private void serveQueueEntry(PedService_queue_xjal qPed, T ped) {
        // Every service checks its idle state first, which can run selectQueueForService and
        // assign a waiting pedestrian, before the PedService is notified.
        checkAllServicesIdle();
        agentStates.get(ped).service.onAtExitQueueFor(qPed.queueUnit, ped);
    }

    private void checkAllServicesIdle() {
        for (PedService_service_xjal sPed : services) {
            sPed.checkIdleState();
        }
    }

    private void selectQueueForService(PedService_service_xjal sPed) {
        PedService_queue_xjal queue = null;
        // Each policy is answered by the service agent itself. For longest, strict closest and
        // custom, a queue with no pedestrians inside counts as none; the other policies are not
        // filtered here.
        switch (sPed.getQueueChoicePolicy()) {
            case SERVICE_QUEUE_LONGEST:
                queue = sPed.getTopBlock();
                if (queue != null && queue.getPedsInside().isEmpty()) queue = null;
                break;
            case SERVICE_QUEUE_CLOSEST_STRICT:
                queue = sPed.emptyStaticHook();
                if (queue != null && queue.getPedsInside().isEmpty()) queue = null;
                break;
            case SERVICE_QUEUE_CLOSEST_NON_EMPTY:
                queue = sPed.clearSettings();
                break;
            case SERVICE_QUEUE_NEXT_ROUND_ROBIN:
                queue = sPed.getNextRoundRobinQueue();
                break;
            case SERVICE_QUEUE_PRIORITY:
                queue = sPed.selectPriorityQueue();
                break;
            case SERVICE_QUEUE_CUSTOM:
                queue = sPed.selectCustomQueue();
                if (queue != null && queue.getPedsInside().isEmpty()) queue = null;
                break;
            default:
                break;
        }
        // Only the first pedestrian inside the chosen queue gets this service as its assignment;
        // selectServiceBlock reads it when that pedestrian leaves the queue.
        if (queue != null) {
            Agent firstAgent = queue.getFirstPedInside();
            agentStates.get(firstAgent).serviceAssignment = sPed;
            queue.clearSettings();
        }
    }

    private void notifyServiceBegin(PedService_service_xjal service, T ped) {
        // Forwards service begin to the pedestrian's PedService with the service unit.
        agentStates.get(ped).service.onBeginServiceFor(service.serviceUnit, ped);
    }

    private void notifyServiceEnd(PedService_service_xjal service, T ped) {
        // Forwards service end to the pedestrian's PedService with the service unit.
        agentStates.get(ped).service.onEndServiceFor(service.serviceUnit, ped);
    }

    final int getQueueSize(QueueUnit queueUnit) {
        // Counts pedestrians inside the queue for the unit; an unmapped unit makes the lookup
        // return null and the call throw.
        return queueServices.get(queueUnit).getPedsInside().size();
    }

    private List<PedService_queue_xjal> sortQueuesByPoint(PedPoint2D point) {
        // Copies the population into a new list before sorting, so the population order stays
        // untouched. Collections.sort is stable, so queues at equal distance keep their population
        // order.
        List<PedService_queue_xjal> sortedQueues = new ArrayList<PedService_queue_xjal>(queues.size());
        for (PedService_queue_xjal queue : queues) {
            sortedQueues.add(queue);
        }
        Collections.sort(sortedQueues, new DistanceComparator(point));
        return sortedQueues;
    }

    /**
     * Returns the first queue, by entry-point distance, whose direction matches and that is not
     * full; null when none qualifies.
     */
    private PedService_queue_xjal findClosestQueue(Agent agent2, boolean suspended) {
        List<PedService_queue_xjal> sortedQueues = sortQueuesByPoint(PedExtensionUtils.getLocation(agent2));
        for (PedService_queue_xjal queue : sortedQueues) {
            if (queue.reverse == suspended && !queue.isFull()) {
                return queue;
            }
        }
        return null;
    }

    /**
     * Scans queues in distance order and keeps a queue only when its size is strictly smaller than
     * the best so far, so the nearest wins among equal sizes. For example, sizes 3, 1, 1 in
     * distance order select the second queue; null is returned when every matching queue is full.
     */
    private PedService_queue_xjal findShortestQueue(Agent agent2, boolean suspended) {
        PedService_queue_xjal selectedQueue = null;
        List<PedService_queue_xjal> sortedQueues = sortQueuesByPoint(PedExtensionUtils.getLocation(agent2));
        int minSize = Integer.MAX_VALUE;
        for (PedService_queue_xjal queue : sortedQueues) {
            if (queue.reverse != suspended || queue.isFull()) continue;
            int size = queue.getTopBlock().size();
            if (minSize > size) {
                selectedQueue = queue;
                minSize = size;
            }
        }
        return selectedQueue;
    }

    private PedService_queue_xjal getCustomQueue(T agent2) {
        PedService service = agentStates.get(agent2).service;
        QueueUnit queueUnit = service.queueFor(agent2);
        // A null unit reports an error through the PedService; looking null up in the
        // LinkedHashMap then returns null, and selectQueueFor throws.
        if (queueUnit == null)
            service.error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("chooseQueue"));
        return queueServices.get(queueUnit);
    }

    private SelectOutputOut resolveQueueOutput(T agent2) {
        GroupState groupState = agentStates.get(agent2).groupState;
        // Individuals and members of finished groups always join a queue, as does the leader;
        // other members branch by behavior type, and an unknown type throws.
        if (groupState == null || groupState.finished) return queueGB;
        if (groupState.group.getLeader() == agent2) {
            return queueGB;
        } else {
            switch (groupState.behaviorType) {
                case INDIVIDUAL_SERVING:
                    return queueGB;
                case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE:
                    return waitInQueueGB;
                case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
                    return waitInAreaGB1;
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * Dereferences the group without a null check; only group members are routed into waitInArea.
     * Freeing the leader at once keeps it from waiting with its members.
     */
    private void freeWaitAreaLeader(T agent2) {
        PedGroup group = PedExtensionUtils.getGroup(agent2);
        if (group.getLeader() == agent2) {
            waitInArea.free(agent2);
        }
    }

    /**
     * For wait-in-area groups, a served pedestrian goes back to waitInArea while any member is
     * still held there, and there onBeginWait frees it at once and it reaches exitBlock, whose
     * removal frees the members. Otherwise it exits through exitGB2.
     */
    private SelectOutputOut resolveExitOutput(T agent2) {
        GroupState groupState = agentStates.get(agent2).groupState;
        if (groupState == null || groupState.finished) return exitGB2;
        switch (groupState.behaviorType) {
            default:
                return exitGB2;
            case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
                for (Agent member : groupState.group) {
                    if (((PedWait) waitInArea).contains(member)) {
                        return waitInAreaGB2;
                    }
                }
                return exitGB2;
        }
    }

    private boolean hasGroupTarget(T agent2) {
        // Dereferences groupState, so only group members may reach goToQueueHold.
        if (agentStates.get(agent2).groupState.formation != null) return true;
        return false;
    }

    /**
     * Bound to the queue's onQueueUp event. For wait-in-queue groups the formation moves to the
     * pedestrian's current path target; formation is then turned off for every member, the groups
     * in the queue are re-aimed and the PedService is told the pedestrian entered the queue.
     */
    private void onQueueEntryLeft(PedService_queue_xjal<T> qPed, T ped) {
        AgentState state = agentStates.get(ped);
        if (state.groupState != null && state.groupState.behaviorType == PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
            PedExtension extension = PedExtensionUtils.getExtension(ped);
            PedPoint2D point = extension.getPathTarget().getPoint();
            state.groupState.formation.setPoint(new PedPoint2D(point));
        }
        setAgentGroupFormation(ped, false, true);
        refreshQueueMembers(qPed);
        state.service.onEnterQueueFor(qPed.queueUnit, ped);
    }

    private double computeHoldDistance(T ped) {
        // Spacing grows with group size only for wait-in-queue groups. For example, a group of 4
        // gives 0.25 + 0.1 * 4 = 0.65; every other pedestrian gets 0.25.
        AgentState state = agentStates.get(ped);
        if (state.groupState != null && state.groupState.behaviorType == PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
            return 0.25 + 0.1 * state.groupState.group.size();
        } else {
            return 0.25;
        }
    }

    /**
     * Re-aims members of a wait-in-queue group: those already in waitInQueue get their path target
     * point moved to the formation point, and those still walking in goToQueue with a path get the
     * formation as their new target.
     */
    private void refreshGroupTargets(T ped) {
        GroupState groupState = agentStates.get(ped).groupState;
        if (groupState == null || groupState.behaviorType != PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE)
            return;
        for (Agent agent : groupState.group) {
            if (waitInQueue.contains(agent)) {
                PedTarget target = PedExtensionUtils.getExtension(agent).getPathTarget();
                target.setPoint(groupState.formation.getPoint());
            } else {
                if (goToQueue.hasAgentPath(agent)) ((PedGoTo_xjal) goToQueue).changeTarget(agent, groupState.formation);
            }
        }
    }

    private void refreshQueueMembers(PedService_queue_xjal<T> queue) {
        // For each pedestrian in the queue's top block that belongs to a wait-in-queue group, the
        // formation follows its path target when it is inside the queue, or sits at the queue's
        // entry point otherwise, and the group's members are re-aimed.
        for (Agent agent : queue.getTopBlock()) {
            AgentState state = agentStates.get(agent);
            if (state.groupState != null && state.groupState.behaviorType == PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
                PedExtension extension = PedExtensionUtils.getExtension(agent);
                if (queue.getPedsInside().contains(agent)) {
                    PedPoint2D point = extension.getPathTarget().getPoint();
                    state.groupState.formation.setPoint(new PedPoint2D(point));
                } else {
                    PedPoint2D point = new PedPoint2D(queue.getEntryPoint());
                    state.groupState.formation.setPoint(new PedPoint2D(point));
                }
                refreshGroupTargets((T) agent);
            }
        }
    }

    /**
     * The formation argument is the value to set; the group argument chooses whether it applies to
     * every member or only to this pedestrian. Pedestrians without a group are left alone. For
     * example, (ped, false, true) turns formation off for the whole group.
     */
    private void setAgentGroupFormation(Agent agent2, boolean formation, boolean group) {
        AgentState state = agentStates.get(agent2);
        if (state.groupState == null) return;
        if (group) {
            for (Agent agent : state.groupState.group) {
                PedExtensionUtils.getExtension(agent).setGroupFormationEnabled_xjal(formation);
            }
        } else {
            PedExtensionUtils.getExtension(agent2).setGroupFormationEnabled_xjal(formation);
        }
    }

    private void enableGroupFormation(T ped) {
        // Turns formation back on for this pedestrian only.
        setAgentGroupFormation(ped, true, false);
    }

    /**
     * Returns null for a unit that has no queue agent in this block.
     */
    final PedService_queue_xjal getQueueService(QueueUnit q) {
        return queueServices.get(q);
    }

    private PedService_service_xjal getServiceOf(ServiceUnit queueUnit) {
        return serviceServices.get(queueUnit);
    }

    /**
     * On entering a service, the group's target becomes the service point chosen for the
     * pedestrian's direction, converted to animation length, and every member is freed from
     * goToQueue and waitInQueue. Through selectOutput2 or selectOutput1 they then reach
     * waitInService at that point while the group is unfinished.
     */
    private void markGroupServiced(PedService_service_xjal sPed, T ped) {
        AgentState state = agentStates.get(ped);
        GroupState groupState = state.groupState;
        if (groupState != null) {
            PedGround_xjal ground = PedExtensionUtils.getPedGround(ped);
            PedPoint2D point = sPed.getServiceAvailability(state.suspended);
            groupState.groupTarget = new Point(ground.toAnimationLength(point.x), ground.toAnimationLength(point.y));
            for (Agent agent : groupState.group) {
                ((PedGoTo_xjal) goToQueue).free(agent);
                ((PedWait_xjal) waitInQueue).free(agent);
            }
        }
    }

    /**
     * Forwards the update to every queue agent and returns true whatever the queues do.
     */
    public boolean updateCoordinates(Agent agent, boolean enable) {
        for (PedService_queue_xjal queue : queues) {
            queue.updateCoordinates(agent, enable);
        }
        return true;
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
        // Registered pedestrians report their own PedService as their block; any other agent
        // reports this block.
        AgentState state = agentStates.get(agent);
        PedBlock_xjal block = state == null ? this : state.service;
        return block;
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int id) {
        // Group 0 lists this block's shape ids, including the two labels; other ids go to the
        // parent.
        switch(id) {
            case 0: return _presentation_content;
            default: return super.getShapeGroupContent(id);
        }
    }

    protected ShapeText ParametersLabel;

    protected ShapeText FunctionsLabel;

    @MireMexInternalCodegenAPI
    private void initShapes() {
        // Two gray, bold 16-point labels placed at fixed 2D positions.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);

        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    private static void emptyStaticInit() {
        // No op
    }

    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int idx) {
        // Indexes 2 and 3 match the _ParametersLabel and _FunctionsLabel constants.
        switch(idx) {
            case 2: return ParametersLabel;
            case 3: return FunctionsLabel;
        }
        return super.getPersistentShape(idx);
    }


    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font;
    static {
        // Both label font fields refer to the same Font object.
        _FunctionsLabel_Font = _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    }

    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;

    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;

    /**
     * Next free shape id after the two labels.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 4;

    /**
     * Appends the two label ids to the parent's presentation content.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content,
            new int[]{
        _ParametersLabel,
        _FunctionsLabel});

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape_xjal(Object shape) {
        // Checks both labels and returns null on any exception from the checks rather than
        // propagating it.
        if(shape==null) return null;
        String name;
        try {
            if((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel"))!=null) { return name; }
            if((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel"))!=null) { return name; }
        } catch(Exception ex) { return null; }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawMarkupParameter(Panel panel, Graphics2D g, boolean drawAll) {
        // Draws the markup parameter only when drawAll is false.
        if(drawAll) { return; }

        drawParameter(panel, g, 100, 100, 10, 0, "markup", markup, 0);
    }

    @MireMexInternalCodegenAPI
    private void drawUpdateFunction(Panel panel, Graphics2D g, boolean drawAll) {
        // Draws the updateCoordinates function marker only when drawAll is false.
        if(drawAll) { return; }

        drawFunction(panel, g, -500, 970, 10, 0, "updateCoordinates");
    }

    @MireMexInternalCodegenAPI
    @Override
    public void drawModelElements(Panel panel, Graphics2D g, boolean drawAll, boolean debug) {
        // Passes true as debug to the parent whatever the caller's debug flag.
        super.drawModelElements(panel, g, drawAll, true);
        drawMarkupParameter(panel, g, drawAll);
        drawUpdateFunction(panel, g, drawAll);
    }

    @MireMexInternalCodegenAPI
    private boolean addParameterInspect(Panel panel, double x, double y, boolean drawAll) {
        // The hit test uses the same (100, 100) position that drawMarkupParameter draws at, so a
        // click there opens an inspect of markup.
        if (drawAll) return false;
        if(modelElementContains(x, y, 100, 100)) {
            panel.addInspect(100, 100, this,  "markup");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt(Panel panel, double x, double y, int buttons, boolean drawAll, boolean debug) {
        // The markup inspect takes precedence; otherwise the parent handles the click with debug
        // forced to true.
        if(addParameterInspect(panel, x, y, drawAll)) return true;
        return super.onClickModelAt(panel, x, y, buttons, drawAll, true);
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(Port<?, ?> port) {
        // Names the in port by reference; other ports go to the parent.
        if(port==in) { return "in"; }
        return super.getNameOf(port);
    }

    // =================== Constructors ===================

    public PedServices_xjal(Engine engine, Agent owner, AgentList<? extends PedServices_xjal> ownerPopulation) {
        // Creates every sub-block object here; doCreate later configures, creates and wires them.
        super(engine, owner, ownerPopulation);
        initShapes();
        in = new Port(this);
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
        // Also fills every sub-block field through instantiateBlocks.
        super.instantiateBaseStructure_xjal();

        instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBlocks() {
        selectQueueBlock = instantiate_selectQueueBlock_xjal();
        selectServiceBlock = instantiate_selectServiceBlock_xjal();
        queueHold = instantiate_queueHold_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();
        selectGBBlock1 = instantiate_selectGBBlock1_xjal();
        queueGB = instantiate_queueGB_xjal();
        selectGBBlock2 = instantiate_selectGBBlock2_xjal();
        exitGB2 = instantiate_exitGB2_xjal();
        waitInAreaGB1 = instantiate_waitInAreaGB1_xjal();
        waitInQueueGB = instantiate_waitInQueueGB_xjal();
        exitGB1 = instantiate_exitGB1_xjal();
        waitInArea = instantiate_waitInArea_xjal();
        goToQueue = instantiate_goToQueue_xjal();
        waitInQueue = instantiate_waitInQueue_xjal();
        selectOutput = instantiate_selectOutput_xjal();
        waitInAreaGB2 = instantiate_waitInAreaGB2_xjal();
        goToQueueHold = instantiate_goToQueueHold_xjal();
        selectOutput1 = instantiate_selectOutput1_xjal();
        waitInService = instantiate_waitInService_xjal();
        selectOutput2 = instantiate_selectOutput2_xjal();
        selectOutput3 = instantiate_selectOutput3_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void noopStaticInit() { }

    public PedServices_xjal() {
        // Sets up shapes and the in port but no sub-blocks; those come from
        // instantiateBaseStructure_xjal.
        super();
        initShapes();
        in = new Port(this);
    }

    public PedServices_xjal(ServiceBase markup) {
        super();
        initShapes();
        in = new Port(this);
        // Marking parameters as set keeps default setup from overwriting the markup passed in.
        markParametersAreSet();
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    private void instantiateAgentsMissing() {
        for(int i = queues.size(); i < 0; i++) {
            instantiate_queues_xjal(i);
        }
        for(int i = services.size(); i < 0; i++) {
            instantiate_services_xjal(i);
        }
    }

    /**
     * @hidden
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();

        instantiateAgentsMissing();

        // Clears serpentineQueues before the sub-blocks are set up.
        resetPlainVariables();
        icon.initialize_xjal(false, true);

        instantiateAgentsMissing();
        // Each pair configures a sub-block and then creates it; all of them exist before any port
        // below is connected.
        configureSelectQueueBlock(selectQueueBlock);
        createSelectQueueBlock(selectQueueBlock);
        configureSelectServiceBlock(selectServiceBlock);
        createSelectServiceBlock(selectServiceBlock);
        configureQueueHold(queueHold);
        createQueueHold(queueHold);
        configureExitBlock(exitBlock);
        createExitBlock(exitBlock);
        configureCancelBlock(cancelBlock);
        createCancelBlock(cancelBlock);
        configureSelectGroupBlock1(selectGBBlock1);
        createSelectGroupBlock1(selectGBBlock1);
        configureQueueGroupOutput(queueGB);
        createQueueGroupOutput(queueGB);
        configureSelectGroupBlock2(selectGBBlock2);
        createSelectGroupBlock2(selectGBBlock2);
        configureExitGroup2Output(exitGB2);
        createExitGroup2Output(exitGB2);
        configureWaitInAreaGroup1Output(waitInAreaGB1);
        createWaitInAreaGroup1Output(waitInAreaGB1);
        configureWaitInQueueGroupOutput(waitInQueueGB);
        createWaitInQueueGroupOutput(waitInQueueGB);
        configureExitGroup1Output(exitGB1);
        createExitGroup1Output(exitGB1);
        configureWaitInArea(waitInArea);
        createWaitInArea(waitInArea);
        configureGoToQueue(goToQueue);
        createGoToQueue(goToQueue);
        configureWaitInQueue(waitInQueue);
        createWaitInQueue(waitInQueue);
        configureSelectOutput(selectOutput);
        createSelectOutput(selectOutput);
        configureWaitInAreaGroup2Output(waitInAreaGB2);
        createWaitInAreaGroup2Output(waitInAreaGB2);
        configureGoToQueueHold(goToQueueHold);
        createGoToQueueHold(goToQueueHold);
        configureSelectOutput1(selectOutput1);
        createSelectOutput1(selectOutput1);
        configureWaitInService(waitInService);
        createWaitInService(waitInService);
        configureSelectOutput2(selectOutput2);
        createSelectOutput2(selectOutput2);
        configureSelectOutput3(selectOutput3);
        createSelectOutput3(selectOutput3);
        // Wiring: in to selectGBBlock1; queueGB to queueHold to selectQueueBlock; the chosen queue
        // feeds selectServiceBlock, then a service, then selectGBBlock2; exitGB2 to exitBlock and
        // waitInAreaGB2 to waitInArea; waitInQueueGB to goToQueueHold to selectOutput3, then
        // goToQueue or waitInService; goToQueue to selectOutput to selectOutput2, then waitInQueue
        // or waitInService; waitInQueue to selectOutput1; every ccl port to cancelBlock.
        queueHold.out.connect((Port) selectQueueBlock.in);
        in.map((Port) selectGBBlock1.in);
        queueGB.out.connect((Port) queueHold.in);
        exitGB2.out.connect((Port) exitBlock.in);
        exitGB1.out.connect((Port) exitBlock.in);
        waitInAreaGB1.out.connect((Port) waitInArea.in);
        waitInArea.out.connect((Port) exitBlock.in);
        waitInArea.ccl.connect((Port) cancelBlock.in);
        waitInQueueGB.out.connect((Port) goToQueueHold.in);
        goToQueue.out.connect((Port) selectOutput.in);
        waitInQueue.ccl.connect((Port) cancelBlock.in);
        goToQueue.ccl.connect((Port) cancelBlock.in);
        selectOutput.outT.connect((Port) selectOutput2.in);
        selectOutput.outF.connect((Port) exitBlock.in);
        waitInAreaGB2.out.connect((Port) waitInArea.in);
        goToQueueHold.out.connect((Port) selectOutput3.in);
        goToQueue.fre.connect((Port) selectOutput.in);
        waitInService.out.connect((Port) exitBlock.in);
        waitInService.in.connect((Port) selectOutput1.outT);
        waitInQueue.out.connect((Port) selectOutput1.in);
        selectOutput1.outF.connect((Port) exitBlock.in);
        selectOutput2.outT.connect(waitInQueue.in);
        waitInService.ccl.connect((Port) cancelBlock.in);
        selectOutput3.outT.connect(goToQueue.in);
        selectOutput3.outF.connect((Port) waitInService.in);
        selectOutput2.outF.connect((Port) waitInService.in);
        // Queue and service agents already in the populations are configured with defaults and
        // created here, which also wires their ports.
        for(int i=0; i < queues.size(); i++) {
            PedService_queue_xjal<T> agent = queues.get(i);
            configureQueueAt(agent, i);
            createQueueAt(agent, i);
        }
        for(int i=0; i < services.size(); i++) {
            PedService_service_xjal<T> agent = services.get(i);
            configureServiceAt(agent, i);
            createServiceAt(agent, i);
        }
        // Applies initial conditions for this class after every block is wired.
        setupInitialConditions_xjal( PedServices_xjal.class);
    }

    /**
     * @hidden
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        // Extensions with both spatial metrics and a space type get a speed of 10 meters per
        // second.
        if(extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(10.0, MPS);
        }
    }

    /**
     * @hidden
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Child queue and service agents start before the sub-blocks, in the fixed order below.
        super.doStart();
        for(Agent child: queues) child.start();
        for(Agent child: services) child.start();
        selectQueueBlock.start();
        selectServiceBlock.start();
        queueHold.start();
        exitBlock.start();
        cancelBlock.start();
        selectGBBlock1.start();
        queueGB.start();
        selectGBBlock2.start();
        exitGB2.start();
        waitInAreaGB1.start();
        waitInQueueGB.start();
        exitGB1.start();
        waitInArea.start();
        goToQueue.start();
        waitInQueue.start();
        selectOutput.start();
        waitInAreaGB2.start();
        goToQueueHold.start();
        selectOutput1.start();
        waitInService.start();
        selectOutput2.start();
        selectOutput3.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Runs the parent setup, then resets serpentineQueues.
        super.setupPlainVariables_xjal();
        resetPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
        // Resets the only plain variable kept here.
        serpentineQueues = false;
    }

    public PedGround_xjal get_PedGround_xjal() {
        // Returns null when the owner is not a pedestrian ground.
        Agent owner = getOwner();
        return owner instanceof PedGround_xjal ? (PedGround_xjal) owner : null;
    }

    public PedSettings get_PedSettings() {
        // Returns null when there is no ground owner or the ground has no settings.
        PedGround_xjal pedAgent = get_PedGround_xjal();
        PedSettings settings = (pedAgent != null ? pedAgent.get_PedSettings() : null);
        if (settings != null) return settings;
        return null;
    }

    /**
     * @hidden
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        // Starts from a new list when the parent returns null, then adds every sub-block and both
        // populations.
        List<Object> result = super.getEmbeddedObjects();
        if(result==null) result = new LinkedList<>();
        result.add(selectQueueBlock);
        result.add(selectServiceBlock);
        result.add(queues);
        result.add(services);
        result.add(queueHold);
        result.add(exitBlock);
        result.add(cancelBlock);
        result.add(selectGBBlock1);
        result.add(queueGB);
        result.add(selectGBBlock2);
        result.add(exitGB2);
        result.add(waitInAreaGB1);
        result.add(waitInQueueGB);
        result.add(exitGB1);
        result.add(waitInArea);
        result.add(goToQueue);
        result.add(waitInQueue);
        result.add(selectOutput);
        result.add(waitInAreaGB2);
        result.add(goToQueueHold);
        result.add(selectOutput1);
        result.add(waitInService);
        result.add(selectOutput2);
        result.add(selectOutput3);
        return result;
    }

    /**
     * Provides access to the agent's population.
     *
     * @see Agent#getPopulation()
     */
    @Override
    public AgentList<? extends PedServices_xjal> getPopulation() {
        @SuppressWarnings("unchecked")
        AgentList<PedServices_xjal> ret = (AgentList<PedServices_xjal>)super.getPopulation();
        return ret;
    }

    /**
     * Returns the list of agents found in the specified range.
     *
     * @see Agent#agentsInRange(double)
     */
    @Override
    public List<? extends PedServices_xjal> agentsInRange(double range) {
        @SuppressWarnings("unchecked")
        List<PedServices_xjal> ret = (List<PedServices_xjal>)super.agentsInRange(range);
        return ret;
    }

    /**
     * @hidden
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType evtType) {
        // Database logging is turned off for this block.
        return false;
    }

    /**
     * @hidden
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Destroys the in port first, then sub-blocks and children, and the parent last.
        in.onDestroy();
        selectQueueBlock.onDestroy();
        selectServiceBlock.onDestroy();
        for(Agent child: queues) child.onDestroy();
        for(Agent child: services) child.onDestroy();
        queueHold.onDestroy();
        exitBlock.onDestroy();
        cancelBlock.onDestroy();
        selectGBBlock1.onDestroy();
        queueGB.onDestroy();
        selectGBBlock2.onDestroy();
        exitGB2.onDestroy();
        waitInAreaGB1.onDestroy();
        waitInQueueGB.onDestroy();
        exitGB1.onDestroy();
        waitInArea.onDestroy();
        goToQueue.onDestroy();
        waitInQueue.onDestroy();
        selectOutput.onDestroy();
        waitInAreaGB2.onDestroy();
        goToQueueHold.onDestroy();
        selectOutput1.onDestroy();
        waitInService.onDestroy();
        selectOutput2.onDestroy();
        selectOutput3.onDestroy();
        super.onDestroy();
    }

    /**
     * @hidden
     */
    public boolean isInsideFlowchartBlock() {
        // Reports this block as not being inside a flowchart block.
        return false;
    }

    private void readObject(ObjectInputStream stream)
                 throws IOException, ClassNotFoundException {
        // The transient maps are not written, so they are recreated empty after default reading.
        stream.defaultReadObject();
        this.queueServices = new LinkedHashMap<QueueUnit, PedService_queue_xjal>();
        this.serviceServices = new LinkedHashMap<ServiceUnit,PedService_service_xjal>();
    }

    /**
     * Raw Comparator that orders queue agents by the distance from their entry point to the given
     * point, nearest first; any object that is not a queue agent fails the cast.
     */
    final class DistanceComparator
            implements Comparator {

        private final PedPoint2D target;

        DistanceComparator(PedPoint2D point) {
            target = point;
        }

        private int compareDistance(PedService_queue_xjal<T> q1, PedService_queue_xjal<T> q2) {
            double distance1 = GeometryHelper.distance(q1.getEntryPoint(), target);
            double distance2 = GeometryHelper.distance(q2.getEntryPoint(), target);
            return Double.compare(distance1, distance2);
        }

        @Override
        public final int compare(Object obj1, Object obj2) {
            return compareDistance((PedService_queue_xjal<T>) obj1, (PedService_queue_xjal<T>) obj2);
        }

    }

    /**
     * Answers the markup's queries over this block's maps. Each method first reports an error for
     * a null argument or a unit that has no agent in this block, naming the markup.
     */
    final class ServiceQueueDataSource<Q extends QueueUnit> implements ServiceDataSource<Q>, Serializable {

        /**
         * Returns the unit of the queue that the service agent's emptyStaticHook returns, or null
         * when it returns none.
         */
        @SuppressWarnings("unchecked")
        public final Q getClosestQueue(ServiceUnit<Q> serviceUnit) {
            if (serviceUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("serviceUnit"));
            }
            PedService_service_xjal sPed = PedServices_xjal.this.serviceServices.get(serviceUnit);
            if (sPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(serviceUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            PedService_queue_xjal qPed = sPed.emptyStaticHook();
            if (qPed == null) {
                return null;
            }
            return (Q)qPed.queueUnit;
        }

        /**
         * Returns the unit of the queue that the service agent's clearSettings returns, or null.
         */
        @SuppressWarnings("unchecked")
        public final Q getClosestQueueNotEmpty(ServiceUnit<Q> serviceUnit) {
            if (serviceUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("serviceUnit"));
            }
            PedService_service_xjal sPed = PedServices_xjal.this.serviceServices.get(serviceUnit);
            if (sPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(serviceUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            PedService_queue_xjal qPed = sPed.clearSettings();
            if (qPed == null) {
                return null;
            }
            return (Q)qPed.queueUnit;
        }

        /**
         * Returns the unit of the queue from the service agent's getTopBlock, or null.
         */
        @SuppressWarnings("unchecked")
        public final Q getLongestQueue(ServiceUnit<Q> serviceUnit) {
            if (serviceUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("serviceUnit"));
            }
            PedService_service_xjal sPed = PedServices_xjal.this.serviceServices.get(serviceUnit);
            if (sPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(serviceUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            PedService_queue_xjal qPed = sPed.getTopBlock();
            if (qPed == null) {
                return null;
            }
            return (Q)qPed.queueUnit;
        }

        /**
         * Runs findShortestQueue for the given direction and returns its unit, or null when every
         * queue in that direction is full.
         */
        @SuppressWarnings("unchecked")
        public final Q getShortestQueue(Agent agent, boolean reverse) {
            PedService_queue_xjal qPed = PedServices_xjal.this.findShortestQueue(agent, reverse);
            if (qPed == null) {
                return null;
            }
            return (Q)qPed.queueUnit;
        }

        /**
         * Counts the pedestrians inside the queue agent for the unit.
         */
        public final int queueSize(Q queueUnit) {
            if (queueUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("queueUnit"));
            }
            PedService_queue_xjal qPed = PedServices_xjal.this.queueServices.get(queueUnit);
            if (qPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(queueUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            return qPed.getPedsInside().size();
        }

        /**
         * Copies the pedestrians into a new list and wraps it read-only, so later queue changes do
         * not appear in the returned list.
         */
        public final List<Agent> getPeds(Q queueUnit) {
            if (queueUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("queueUnit"));
            }
            PedService_queue_xjal qPed = PedServices_xjal.this.queueServices.get(queueUnit);
            if (qPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(queueUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            return Collections.unmodifiableList(new ArrayList<Agent>(qPed.getPedsInside()));
        }

        /**
         * Returns the service agent's emptyHook result.
         */
        public final boolean isServiceSuspended(ServiceUnit<Q> serviceUnit) {
            if (serviceUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("serviceUnit"));
            }
            PedService_service_xjal sPed = PedServices_xjal.this.serviceServices.get(serviceUnit);
            if (sPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(serviceUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            return sPed.emptyHook();
        }

        /**
         * Passes the suspended flag to the service agent.
         */
        public final void setServiceSuspended(ServiceUnit<Q> serviceUnit, boolean suspended) {
            if (serviceUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("serviceUnit"));
            }
            PedService_service_xjal sPed = PedServices_xjal.this.serviceServices.get(serviceUnit);
            if (sPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(serviceUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            sPed.setSuspended(suspended);
        }

        /**
         * Pushes the unit's current capacity to its queue agent and unblocks queueHold if that
         * queue now has room, so pedestrians held while every queue was full can move on.
         */
        public final void onQueueCapacityChanged(Q queueUnit) {
            if (queueUnit == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ARGUMENT_IS_NULL.format("queueUnit"));
            }
            PedService_queue_xjal qPed = PedServices_xjal.this.queueServices.get(queueUnit);
            if (qPed == null) {
                PedServices_xjal.this.error(Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(queueUnit.getName(), PedServices_xjal.this.markup.getName()));
            }
            qPed.setQueueCapacity(queueUnit.capacity());
            if (!qPed.isFull()) queueHold.unblock();
        }

    }

    /**
     * Routing state of one pedestrian; only suspended is written by default serialization, as the
     * other fields are transient.
     */
    final class AgentState implements Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        final transient PedService service;

        @MireMexCustomSerialization
        transient GroupState groupState;

        // whether the pedestrian is sent to reverse queues
        boolean suspended;

        @MireMexCustomSerialization
        private transient PedService_queue_xjal queueAssignment;

        /**
         * Set by selectQueueForService when the pedestrian is first in a chosen queue;
         * selectServiceBlock reads it.
         */
        @MireMexCustomSerialization
        transient PedService_service_xjal serviceAssignment;

        AgentState(PedService service) {
            this.service = service;
        }

        /**
         * Asks the pedestrian's PedService for the service duration at this service's unit.
         */
        final double getServiceDuration(PedService_service_xjal sPed, Agent agent) {
            return service.delayFor(sPed.serviceUnit, agent);
        }

        /**
         * Asks the pedestrian's PedService for the recovery delay at this service's unit.
         */
        final double getServiceDistance(PedService_service_xjal sPed, Agent agent) {
            return service.recoveryDelayFor(sPed.serviceUnit, agent);
        }

    }

    /**
     * State shared by all members of one group while it is in this block.
     */
    final class GroupState implements Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        final transient PedGroup group;

        /**
         * Fixed when the group is first registered; it decides every group branch in the routing
         * methods.
         */
        final PedConstants.ServiceGroupBehaviorType behaviorType;

        /**
         * Target the members follow; created by updateQueueEntry, then moved by onQueueEntryLeft
         * and refreshQueueMembers.
         */
        PedTarget formation;

        /**
         * Service point in animation length, set by markGroupServiced; null until then, which
         * sends members toward the queue instead.
         */
        Point groupTarget;

        /**
         * Members that have left through exit or cancel; the GroupState is dropped when this
         * equals the group size.
         */
        int servedCount = 0;

        /**
         * Set when the leader leaves, after which remaining members are routed to exitBlock.
         */
        boolean finished;

        GroupState(PedGroup group, PedConstants.ServiceGroupBehaviorType behaviorType) {
            this.group = group;
            this.behaviorType = behaviorType;
        }

    }

}
