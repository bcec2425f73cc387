/*
 * Exposes the engine's runtime texts, such as labels, format strings and error texts, as public
 * static strings that code reads directly. No instance is ever made. The static block runs once,
 * on first use of the class, and passes the bundle name and this class to initializeMessages
 * before any other code can read a field.
 */
package com.miremex.engine.internal;

/**
 * Holds the engine runtime texts. The public fields are filled by name from the resource bundle when the
 * class loads (see {@link MessagesBase#initializeMessages(String, Class)}).
 */
public class EngineMessages extends MessagesBase {
  /**
   * Base name handed to initializeMessages; it is a compile-time constant, so it is available when
   * the static block runs.
   */
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.engine_messages"; //$NON-NLS-1$

  /**
   * Non-final so the initializer can assign them after declaration; a field that the initializer
   * does not assign stays null, and code that shows or formats it then gets null.
   */
  public static String AGENT_COUNT_FORMAT;
  public static String ALREADY_DESTROYED;
  public static String ARRIVAL_EVENT_NAME;
  public static String CHART_LEGEND_TOO_HIGH;
  public static String CHART_LEGEND_TOO_WIDE;
  public static String CHART_NEGATIVE_PLOT_AREA;
  public static String CHART_NEGATIVE_SIZE;
  public static String CHART_PLOT_AREA_DOES_NOT_FIT;
  public static String CHART_PLOT_AREA_OUT_OF_BOUNDS;
  public static String DESTROYED_OBJECT_ERROR;
  public static String DESTROYED_RESOURCE;
  public static String ENVIRONMENT_NOT_EMPTY;
  public static String ENVIRONMENT_TITLE;
  public static String GIS_SPACE_NAME;
  public static String HEADING_LABEL;
  public static String INPUT_NOT_OVERRIDDEN;
  public static String INVALID_DELAY_TIME;
  public static String INVALID_FIXED_SCALE;
  public static String INVALID_HORIZONTAL_SCALE;
  public static String INVALID_NUMBER_VALUE;
  public static String INVALID_VERTICAL_SCALE;
  public static String LATITUDE_LABEL;
  public static String LAYOUT_LABEL;
  public static String LONGITUDE_LABEL;
  public static String NEGATIVE_CONNECTIONS_PER_AGENT;
  public static String NEGATIVE_LINK_PROBABILITY;
  public static String NEGATIVE_RANGE;
  public static String NEGATIVE_SCALE_FREE_M;
  public static String NETWORK_ALL_IN_RANGE_FORMAT;
  public static String NETWORK_FALLBACK_TEXT;
  public static String NETWORK_LABEL;
  public static String NETWORK_RANDOM_FORMAT;
  public static String NETWORK_RING_LATTICE_FORMAT;
  public static String NETWORK_SCALE_FREE_FORMAT;
  public static String NETWORK_SMALL_WORLD_FORMAT;
  public static String NETWORK_USER_DEFINED_TEXT;
  public static String NO_ENVIRONMENT;
  public static String NO_TARGET;
  public static String NULL_AGENT;
  public static String NULL_ARGUMENT;
  public static String NULL_DELAY_TYPE;
  public static String NULL_GIS_MAP;
  public static String NULL_IDLE_POLICY;
  public static String POSITION_OUTSIDE_NODE;
  public static String RAIL_LIBRARY_NOT_LOADED;
  public static String RANGE_SUFFIX;
  public static String ROTATION_LABEL;
  public static String RUN_WORKER_THREAD_NAME;
  public static String SCALE_MUST_INCLUDE_ZERO;
  public static String SHAPE_NOT_SUPPORTED;
  public static String SPACE_LABEL;
  public static String SPACE_TYPE_CONFLICT;
  public static String SPEED_LABEL;
  public static String SPEED_UNIT;
  public static String STEP_EVENT_NAME;
  public static String STEP_MODE_CONTINUOUS;
  public static String STEP_MODE_DISCRETE;
  public static String STEP_MODE_LABEL;
  public static String TARGET_LABEL;
  public static String TARGET_POSITION_FORMAT;
  public static String TASK_FAILED_IN_THREAD;
  public static String UNKNOWN_DIRECTION;
  public static String UNKNOWN_HORIZONTAL_SCALE_TYPE;
  public static String UNKNOWN_SCALE_TYPE;
  public static String UNKNOWN_VERTICAL_SCALE_TYPE;
  public static String UNSUPPORTED_DIRECTION;
  public static String UNSUPPORTED_NETWORK_TYPE;
  public static String UNSUPPORTED_SCALE_TYPE;
  public static String errorTitle;
  public static String kilometersUnit;
  public static String metersUnit;
  public static String selectTitle;

  /**
   * Private because the class only carries static fields and nothing creates an instance.
   */
  private EngineMessages() {
  }

  static {
    // Runs during class initialization, so the first read of any field triggers it; if it throws,
    // the class fails to initialize and later uses get NoClassDefFoundError.
    MessagesBase.initializeMessages(BUNDLE_NAME, EngineMessages.class);
  }
}
