package com.miremex.chartgen.constants;

/**
 * A store area for some constant values, used by the implementations of the tag executors.
 */
public final class ExecutorsConstants {

    /**
     * The {@link Exception} message in case if {@code DefaultUtilizationExecutor} has failed to reduce its utilization tags.
     */
    public static final String DEFAULT_UTILIZATION_EXECUTOR_EXC = "ChartGenerator TagExecutor::DefaultUtilizationExecutor tags reduce FAILED";

    /**
     * The {@link Exception} message in case if {@code DefaultExecutor} has failed to reduce its misc tags.
     */
    public static final String DEFAULT_EXECUTOR_EXC = "ChartGenerator TagExecutor::DefaultExecutor tags reduce FAILED";

    /**
     * The {@link Exception} message in case if {@code DefaultStatesExecutor} has failed to reduce its states tags.
     */
    public static final String DEFAULT_STATES_EXECUTOR_EXC = "ChartGenerator TagExecutor::DefaultStatesExecutor tags reduce FAILED";

    /**
     * The {@link Exception} message in case if {@code DefaultEntriesExecutor} has failed to reduce its entries tags.
     */
    public static final String DEFAULT_ENTRIES_EXECUTOR_EXC = "ChartGenerator TagExecutor::DefaultEntriesExecutor tags reduce FAILED";

    /**
     * The {@link Exception} message in case if {@code DefaultWIPExecutor} has failed to reduce its WIP tags.
     */
    public static final String DEFAULT_WIP_EXECUTOR_EXC = "ChartGenerator TagExecutor::DefaultWIPExecutor tags reduce FAILED";
}
