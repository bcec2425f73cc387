package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Pair;
import com.miremex.engine.Statechart;
import com.miremex.engine.internal.SphericalUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Container class for table ids, assigned for agent types
 * and agent-bind elements (e.g. statecharts, events, etc.) defined
 * in those agent types.
 *
 */
@MireMexInternalAPI
public class DatabaseLogState implements Serializable {

    /**
     * Serial version number.
     */
    private static final long serialVersionUID = -4002893644036580916L;

    /**
     * Counters hand out zero-based consecutive ids; resetBeforeStart sets them back to 0, so every
     * run numbers its entries from 0 again.
     */
    private int agentTypeCount = 0;

    private int agentCount = 0;

    private int elementCount = 0;

    private int agentElementCount = 0;


    private final Map<Class<?>, Integer> agentTypeIds = new HashMap<>();

    /**
     * Keyed by (agent type id, element name), so one element name in two agent types gets two ids.
     * The ids come from the same counter as stateIds, so event, statechart and state ids never
     * coincide.
     */
    private final Map<Pair<Integer, String>, Integer> agentTypeElementIds = new HashMap<>();

    /**
     * Key is the long packed in getAgentTypeStateId from agent type id, statechart id and state
     * ordinal.
     */
    private final Map<Long, Integer> stateIds = new HashMap<>();

    private boolean logSchemaPending = true;

    /**
     * Statechart ids and state ordinals are stored in 16 bits of the packed key, so 65535 is the
     * largest value they may take.
     */
    private final static int MAX_ID_VALUE = 65535;

    /**
     * Default constructor.
     */
    public DatabaseLogState() {}


    /**
     * Initializes the state prior to simulation start.
     */
    @MireMexInternalAPI
    public void resetBeforeStart() {
        agentTypeCount = 0;
        agentCount = 0;
        elementCount = 0;
        agentElementCount = 0;

        agentTypeIds.clear();
        agentTypeElementIds.clear();
        stateIds.clear();

        logSchemaPending = true;
    }

    /**
     * Returns the table id for given agent's type.
     * @param agent agent to get table id for
     * @return the table id for given agent's type
     */
    @MireMexInternalAPI
    public int getAgentTypeId(Agent agent) {

        Class<?> agentClass = SphericalUtils.agentClass(agent);
        Integer typeId = agentTypeIds.get(agentClass);
        // Only the first lookup of a class assigns an id and writes the agent type log entry;
        // later calls return the cached id.
        if (typeId == null) {
            typeId = nextAgentTypeId();
            agentTypeIds.put(agentClass, typeId);

            int at_id = typeId.intValue();

            UtilitiesDatabase.logIfNeeded(
                    agent,
                    LoggingType.LOGGING,
                    true,
                    () -> LogEntryFactory.agentTypeLogEntry(at_id, agentClass.getName())
            );
        }
        return typeId;
    }

    /**
     * Generates the next consecutive id for an agent type.
     */
    @MireMexInternalAPI
    private final int nextAgentTypeId() {
        // Post-increment returns the current value, so the first id is 0.
        return agentTypeCount++;
    }

    /**
     * Generates the next consecutive id for an agent-bound element.
     */
    private int nextElementId() {
        return elementCount++;
    }

    /**
     * Generates the next consecutive id for agent-element data (e.g. plottable value) in the Data table.
     */
    @MireMexInternalAPI
    public int generateAgentElementId() {
        return agentElementCount++;
    }

    /**
     * Generates the next consecutive id for an agent.
     */
    @MireMexInternalAPI
    public int generateAgentId() {
        return agentCount++;
    }

    /*
     * Agent type element index does not depend on an agent, but only
     * on the agent type, event id, and statechart id. Account for that.
     */


    /**
     * Returns the events table id for the specified event originator.
     * @param originator the event originator
     */
    @MireMexInternalAPI
    public int getEventId(EventOriginator originator) {
        return getAgentTypeElementId(LoggingType.LOGGING_EVENTS, originator.getAgent(), originator.getName());
    }

    /**
     * Returns the statecharts table id for the specified statechart.
     * @param statechart statechart
     */
    @MireMexInternalAPI
    public int getStatechartId(Statechart<?> statechart) {
        return getAgentTypeElementId(LoggingType.LOGGING_STATECHARTS, statechart.getAgent(), statechart.getName());
    }

    /**
     * Returns the events and statecharts table id for the specified agent's type and element name.
     * The name should match the event or statechart variable name.
     * @param type logging type (events or statecharts)
     * @param agent agent
     * @param name element name
     */
    @MireMexInternalAPI
    public int getAgentTypeElementId(LoggingType type, Agent agent, String name) {
        // getAgentTypeId runs first and may log the agent type itself, so the type entry is
        // written before its element entry.
        Pair<Integer,String> key = new Pair<>(getAgentTypeId(agent), name);
        Integer eventId = agentTypeElementIds.get(key);

        if (eventId == null) {
            eventId = nextElementId();
            agentTypeElementIds.put(key, eventId);

            int event_id = eventId.intValue();

            UtilitiesDatabase.logIfNeeded(
                    agent,
                    type,
                    true,
                    () -> LogEntryFactory.agentTypeElementLogEntry(event_id, agent, name)
            );
        }

        return eventId;
    }

    /**
     * Returns the events and statecharts table id for the specified
     * agent's type and statechart state. Also makes sure this statechart-agent-state combination
     * is added to corresponding tables.
     * @param agent agent
     * @param statechart statechart
     * @param s state active in that statechart for that agent
     */
    @MireMexInternalAPI
    public <T extends Enum<T> & IStatechartState<?, T>> int getAgentTypeStateId(Agent agent, Statechart<T> statechart, T s) {
        int at_id = getAgentTypeId(agent);
        int statechartId = agent.getIdOf(statechart);
        int stateEnumId = s.ordinal();

        // Checked before packing, because the short casts below would keep only the low 16 bits
        // and different values could then share a key.
        if (statechartId > MAX_ID_VALUE || stateEnumId > MAX_ID_VALUE) {
            throw SphericalUtils.formattedError(
                    "Logging to database doesn't support more than %s statecharts or statechart states." +
                            " Occurred at agent %s.", MAX_ID_VALUE,
                    SphericalUtils.agentClass(agent).getSimpleName());
        }

        // Key packs agent type id, statechart id and state ordinal into one long
        ByteBuffer statechartBuffer = ByteBuffer.allocate(Long.BYTES);
        // ByteBuffer is big-endian by default, so the type id fills the high 4 bytes. Example:
        // type 2, statechart 3, ordinal 1 gives 0x0000000200030001.
        statechartBuffer.putInt(at_id);
        statechartBuffer.putShort((short)statechartId);
        statechartBuffer.putShort((short)stateEnumId);
        // Absolute read from index 0; the position moved by the puts does not matter.
        Long key = statechartBuffer.getLong(0);
        Integer id = stateIds.get(key);

        if (id == null) {
            id = nextElementId();
            stateIds.put(key, id);
            int newStateId = id;

            // Two entries in order: the state as an element named after the enum constant, then
            // its link to the statechart.
            UtilitiesDatabase.logIfNeeded(
                    agent,
                    LoggingType.LOGGING_STATECHARTS,
                    true,
                    () -> LogEntryFactory.agentTypeElementLogEntry(newStateId, agent, s.name())
            );

            UtilitiesDatabase.logIfNeeded(
                    agent,
                    LoggingType.LOGGING_STATECHARTS,
                    true,
                    () -> LogEntryFactory.statechartElementLogEntry(agent, statechart, newStateId)
            );
        }

        return id;
    }

    /**
     * Makes sure the logging tables and views schema exists in the given
     * connection.
     * @param con connection to use
     * @throws SQLException in case of any problem
     */
    @MireMexInternalAPI
    void ensureLogSchema(Connection con) throws SQLException {
        // The schema is created at most once per run; resetBeforeStart sets the flag again.
        if(logSchemaPending) {
            ModelDatabase.createLogSchema(con);

            logSchemaPending = false;
        }
    }
}
