package com.miremex.chartgen.constants;

/**
 * A store area for some constant values, used for work with chart templates.
 */
public final class ChartTemplatesConstants {

    // HARDCODE TEMPLATING CONSTANTS

    /**
     * A chart metric description pattern in format "Time in state %s"
     * <p>here {@code %s} is the state name
     */
    public static final String STATE_METRICS_DESC_PATTERN = "Time in state %s";

    /**
     * The default metric method name {@code count}
     */
    public static final String DEFAULT_COUNT_METHOD = "count";

    /**
     * The default metric description pattern {@code "Number of agents passed via port %s"}, where "%s" is for the port name
     */
    public static final String DESCRIPTION_PATTERN = "Number of agents passed via port %s";

    /**
     * The default metric naming pattern for port passes "%s passes", where "%s" is for the port name
     */
    public static final String PORT_METRICS_NAMING_PATTERN = "%s passes";


    // FILTER FILLERS

    /**
     * The description filler placeholder {@code "AUTO_FILLER"}
     */
    public static final String CHART_DESC_FILLER = "AUTO_FILLER";

    /**
     * The name for a miscellaneous charts chart template {@code "Miscellaneous"}
     */
    public static final String MISC_NAME = "Miscellaneous";

}
