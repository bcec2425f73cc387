/*
 * Keeps the message and label texts for experiments, distributions, table functions, snapshots and
 * discrete spaces as public static strings, filled once by MessagesBase.initializeMessages in the
 * static block at the end. Callers read the fields directly. No field is a compile-time constant,
 * so the first read of any of them initializes the class and runs that block before the value
 * comes back. Within this class the fields are set only by that one call.
 */
package com.miremex.engine.internal.x;

import com.miremex.engine.internal.MessagesBase;

/**
 * Texts of the experiments, distributions, table functions and snapshots.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class MessageTemplates extends MessagesBase {
  /**
   * The bundle name is a literal, separate from this class's package path, so moving or renaming
   * the class does not change the bundle it reads. As a constant string it is ready before the
   * static block uses it, whatever the declaration order.
   */
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.x.message_templates"; //$NON-NLS-1$

  /**
   * Field names serve as the keys the texts are filled by, so renaming a field changes the bundle
   * entry it draws from. The fields must stay static and non-final, because a final field could
   * not be filled this way.
   */
  public static String APPROXIMATION_NAME;
  public static String APPROXIMATION_ORDER_OUT_OF_RANGE;
  public static String ARGUMENT_OUT_OF_RANGE;
  public static String ARRAY_LENGTH_MISMATCH;
  public static String CLEANUP_AGENTS_TO_DESTROY;
  public static String CLEANUP_AGENTS_WITH_EQUATIONS;
  public static String CLEANUP_CONDITIONS;
  public static String CLEANUP_DELAYS;
  public static String CLEANUP_EVENTS;
  public static String CLEANUP_PROBLEMS;
  public static String CLEANUP_TITLE;
  public static String COMPARE_RUNS_KIND_NAME;
  public static String CUSTOM_EXPERIMENT_RESTRICTED;
  public static String DATA_SOURCE_ALREADY_SET;
  public static String DEFAULT_ERROR_TITLE;
  public static String DEFAULT_VALUE_FORMAT;
  public static String DUPLICATE_ARGUMENT;
  public static String DUPLICATE_DENSITY_MAP_TYPE;
  public static String ENGINE_CHECK_FAILED;
  public static String ERROR_DESTROYING_AGENTS;
  public static String ERROR_IN_CONDITIONS;
  public static String ERROR_IN_EVENT;
  public static String ERROR_IN_FORMULAS;
  public static String ERROR_IN_INTEGRATION;
  public static String ERROR_NAME;
  public static String ERROR_ON_START;
  public static String ERROR_ON_STOP;
  public static String EXPERIMENT_NOT_SUPPORTED;
  public static String EXTRAPOLATE_NAME;
  public static String INTERPOLATION_LABEL;
  public static String INVALID_EXPERIMENT_ARGUMENT;
  public static String LENGTH_MISMATCH;
  public static String LICENSE_CHECK_FAILED;
  public static String LINEAR_INTERPOLATION_DESCRIPTION;
  public static String LINEAR_NAME;
  public static String LOAD_WITH_ROOT;
  public static String MODEL_EXECUTION_QUEUE_NAME;
  public static String MODEL_PROBLEM_TITLE;
  public static String MUTEX_ACTION_QUEUE_NAME;
  public static String NEAREST_NAME;
  public static String NEGATIVE_WEIGHT;
  public static String NONE_NAME;
  public static String NON_POSITIVE_TOTAL_WEIGHT;
  public static String NO_ARGUMENTS;
  public static String NO_INTERPOLATION_DESCRIPTION;
  public static String NO_RANDOM_GENERATOR;
  /**
   * This has the same name as Messages.NULL_ARGUMENT in this package, but each class reads its own
   * bundle. The two texts can therefore differ, and editing one leaves the other as it is.
   */
  public static String NULL_ARGUMENT;
  public static String NULL_BACKGROUND_COLOR;
  public static String NULL_DAE_SOLVER;
  public static String NULL_INTERPOLATION_TYPE;
  public static String NULL_NAE_SOLVER;
  public static String NULL_ODE_SOLVER;
  public static String NULL_OUT_OF_RANGE_ACTION;
  public static String OUT_OF_RANGE_LABEL;
  public static String POINTS_LABEL;
  public static String POI_MISSING;
  public static String RANDOM_GENERATOR_ABSENT;
  public static String RANDOM_GENERATOR_LABEL;
  public static String RANDOM_GENERATOR_PRESENT;
  public static String REPEAT_NAME;
  public static String RUNTIME_EXCEPTION_PREFIX;
  public static String SAVE_FROM_ENGINE_THREAD;
  public static String SAVE_WHILE_RUNNING;
  public static String SAVE_WITHOUT_ROOT;
  public static String SNAPSHOTS_NOT_SUPPORTED;
  public static String SNAPSHOT_NOT_SUPPORTED;
  public static String SNAPSHOT_TOO_LARGE;
  public static String SPLINE_NAME;
  public static String STEP_FROM_ENGINE_THREAD;
  public static String STEP_INTERPOLATION_DESCRIPTION;
  public static String STEP_NAME;
  public static String THREAD_NAME;
  public static String TOO_FEW_ARGUMENTS;
  public static String TO_STRING_HEADER;
  public static String UNKNOWN_COMMAND;
  public static String UNKNOWN_INTERPOLATION_TYPE;
  public static String UNSUPPORTED_ARGUMENT;
  public static String UNSUPPORTED_FORMAT;
  public static String UNSUPPORTED_INTERPOLATION_TYPE;
  public static String UNSUPPORTED_SELECTION_MODE;
  public static String UNSUPPORTED_TABLE_FUNCTION_INTERPOLATION;
  public static String UNWEIGHTED_DESCRIPTION;
  public static String UNWEIGHTED_DISCRETE_DESCRIPTION;
  public static String UNWEIGHTED_STEP_DESCRIPTION;
  public static String VALUES_HEADER;
  public static String VALUE_NOT_FOUND;
  public static String WEIGHTED_DESCRIPTION;
  public static String WEIGHTED_VALUES_HEADER;
  public static String ZERO_SCALE_OUTSIDE_TRUNCATION;
  /**
   * The fields from here on form a second alphabetical run, holding grid and discrete-space texts.
   * The order only helps reading, since filling goes by name.
   */
  public static String CELL_OCCUPIED;
  public static String CELL_OUT_OF_RANGE;
  public static String COLUMNS_LABEL;
  public static String DISCRETE_SPACE_HEADER;
  public static String EUCLIDEAN_NAME;
  public static String HEIGHT_LABEL;
  public static String NEGATIVE_GRID_SIZE;
  public static String NEGATIVE_SPACE_SIZE;
  public static String NEIGHBORHOOD_LABEL;
  public static String NON_EUCLIDEAN_NAME;
  public static String NO_EMPTY_CELL;
  public static String ROWS_LABEL;
  public static String SPACE_TYPE_CONFLICT;
  public static String UNSUPPORTED_LAYOUT_TYPE;
  public static String WIDTH_LABEL;

  /**
   * The constructor is private, so the class is never instantiated and every text is reached
   * through the class itself.
   */
  private MessageTemplates() {
  }

  static {
    // Static initializers run in textual order, so this call comes after every field declaration.
    // If a field above were given its own initializer, it would get that value first and then
    // whatever this call assigns.
    MessagesBase.initializeMessages(BUNDLE_NAME, MessageTemplates.class);
  }
}
