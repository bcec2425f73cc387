/*
 * Each constant describes one database view: a view name, a SELECT template with positional
 * placeholders, and the tables and functions it reads. The constructor fills the placeholders with
 * the names of those sources and builds the CREATE VIEW statement once. The view's logging types
 * are the union of its sources' logging types, computed on first request and then kept.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Views of the model log: the raw log tables joined with the agent tables, agent names and type
 * names shown through the log functions.
 */
@MireMexInternalAPI
public enum DatabaseLogViews implements DatabaseLoggingObjectDescriptor {
    /**
     * The agents table fills %1$s, agent types %2$s, the two name functions %3$s and %4$s, and
     * destroyed agents %5$s. The left outer join keeps agents that have no destruction row, with
     * DESTRUCTION_DATE null.
     */
    AGENTS("agents_log",
            "SELECT %3$s(t.NAME) AS AGENT_TYPE, %4$s(a.NAME, a.ID) AS AGENT, a.DATE AS CREATION_DATE, d.DATE AS DESTRUCTION_DATE "
                    + "FROM %1$s a JOIN %2$s t ON a.AGENT_TYPE_ID = t.ID LEFT OUTER JOIN %5$s d ON d.AGENT_ID = a.ID",
            DatabaseLogTableType.AGENTS, DatabaseLogTableType.AGENT_TYPES, DatabaseLogFunctions.FORMAT_AGENT_TYPE_NAME,
            DatabaseLogFunctions.FORMAT_AGENT_NAME, DatabaseLogTableType.DESTROYED_AGENTS),
    AGENT_PARAMETERS("agent_parameters_log",
            "SELECT %3$s(a.NAME, a.ID) AS AGENT, p.PARAMETER_NAME AS PARAMETER, p.PARAMETER_VALUE AS VALUE "
                    + "FROM %1$s p JOIN %2$s a ON p.AGENT_ID = a.ID",
            DatabaseLogTableType.AGENT_PARAMETERS, DatabaseLogTableType.AGENTS, DatabaseLogFunctions.FORMAT_AGENT_NAME),
    /**
     * The left outer join keeps trace messages whose AGENT_ID matches no agent; the agent column
     * then goes through the name function with null arguments.
     */
    TRACE("trace_log",
            "SELECT %3$s(a.NAME, a.ID) AS AGENT, l.DATE AS MODEL_DATE, l.MESSAGE_TEXT AS MESSAGE "
                    + "FROM %1$s l LEFT OUTER JOIN %2$s a ON l.AGENT_ID = a.ID ORDER BY l.COUNTER",
            DatabaseLogTableType.TRACE_LOG, DatabaseLogTableType.AGENTS, DatabaseLogFunctions.FORMAT_AGENT_NAME),
    STATISTICS("statistics_log",
            "SELECT %3$s(a.NAME, a.ID) AS AGENT, s.NAME AS NAME, s.MEAN, s.DEVIATION, s.MINIMUM, s.MAXIMUM, s.MEAN_CONFIDENCE, s.NUMBER "
                    + "FROM %1$s s JOIN %2$s a ON s.AGENT_ID = a.ID",
            DatabaseLogTableType.STATISTICS, DatabaseLogTableType.AGENTS, DatabaseLogFunctions.FORMAT_AGENT_NAME),
    /**
     * The three tables take %1$s to %3$s in the order they are passed, so the agent name function
     * comes fourth, as %4$s.
     */
    DATASETS("datasets_log",
            "SELECT %4$s(a.NAME, a.ID) AS AGENT, e.NAME AS DATASET, d.INDEX, d.X, d.Y "
                    + "FROM %1$s d JOIN %2$s e ON d.ELEMENT_ID = e.ID JOIN %3$s a ON e.AGENT_ID = a.ID",
            DatabaseLogTableType.DATASETS, DatabaseLogTableType.AGENT_ELEMENTS, DatabaseLogTableType.AGENTS,
            DatabaseLogFunctions.FORMAT_AGENT_NAME),
    HISTOGRAMS("histograms_log",
            "SELECT %4$s(a.NAME, a.ID) AS AGENT, e.NAME AS HISTOGRAM, h.START, h.END, h.PDF, h.CDF "
                    + "FROM %1$s h JOIN %2$s e ON h.ELEMENT_ID = e.ID JOIN %3$s a ON e.AGENT_ID = a.ID",
            DatabaseLogTableType.HISTOGRAMS, DatabaseLogTableType.AGENT_ELEMENTS, DatabaseLogTableType.AGENTS,
            DatabaseLogFunctions.FORMAT_AGENT_NAME);

    private final String name;
    private final String createSQL;
    private final DatabaseLoggingObjectDescriptor[] sources;
    /**
     * Null until the first getLoggingTypes call fills it.
     */
    private Set<LoggingType> cachedLoggingTypes;

    /**
     * The names of the sources fill the template's %1$s, %2$s, ... in the order given.
     */
    DatabaseLogViews(String name, String selectTemplate, DatabaseLoggingObjectDescriptor... sources) {
        this.name = name;
        this.sources = sources;
        // Object[] so that String.format takes the names as its varargs; source i fills
        // placeholder %(i+1)$s.
        Object[] names = new Object[sources.length];
        for (int i = 0; i < sources.length; i++) {
            names[i] = sources[i].getName();
        }
        // For example, AGENT_PARAMETERS becomes "CREATE VIEW agent_parameters_log AS SELECT "
        // followed by the name of FORMAT_AGENT_NAME in place of %3$s. getName of every source is
        // called here, while the enum class initialises.
        this.createSQL = "CREATE VIEW " + name + " AS " + String.format(selectTemplate, names);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A view is wanted by the logging types of the tables it reads.
     */
    @Override
    public Set<LoggingType> getLoggingTypes() {
        // For DATASETS this unites the types of three tables and one function; a type shared by
        // several sources appears once in the EnumSet.
        if (cachedLoggingTypes == null) {
            Set<LoggingType> temp = EnumSet.noneOf(LoggingType.class);
            for (DatabaseLoggingObjectDescriptor source : sources) {
                temp.addAll(source.getLoggingTypes());
            }
            // Wrapped unmodifiable because the same set is handed to every caller.
            cachedLoggingTypes = Collections.unmodifiableSet(temp);
        }
        return cachedLoggingTypes;
    }

    @Override
    public String getType() {
        return ModelDatabase.SQL_VIEW;
    }

    @Override
    public String getCreateSQL() {
        return createSQL;
    }
}
