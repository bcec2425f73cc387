/*
 * Keeps a second set of engine texts as public static strings: unit names, agent population and
 * network descriptions, and environment and locking messages. MessagesBase.initializeMessages sets
 * them when the class is first initialized. Callers read fields such as KILOGRAM_NAME directly,
 * and the first read runs the static block, so the values are in place before any is returned.
 */
package com.miremex.engine.internal.x;

import com.miremex.engine.internal.MessagesBase;

/**
 * Texts of the engine's units, agent populations and environments. The public fields are filled by
 * name from the resource bundle when the class loads.
 */
public class Messages extends MessagesBase {
  /**
   * This name differs from the bundle name of MessageTemplates in the same package, so the two
   * classes read separate bundles.
   */
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.x.messages"; //$NON-NLS-1$

  public static String AGENT_COUNT_FORMAT;
  public static String CUBIC_METER_NAME;
  public static String DEGREE_NAME;
  public static String DEGREE_SHORT_NAME;
  public static String EMPTY_LIST;
  public static String ENVIRONMENT_ALREADY_SET;
  public static String ENVIRONMENT_HEADER;
  public static String ENVIRONMENT_NOT_EMPTY;
  public static String INDEX_OF_UNSUPPORTED;
  public static String KILOGRAM_NAME;
  public static String LAYOUT_LABEL;
  public static String LITER_NAME;
  public static String NEGATIVE_CONNECTIONS_PER_AGENT;
  public static String NEGATIVE_NEIGHBOR_LINK_PROBABILITY;
  public static String NEGATIVE_SCALE_FREE_M;
  public static String NETWORK_LABEL;
  public static String NETWORK_NOT_AVAILABLE;
  public static String NETWORK_RANDOM_FORMAT;
  public static String NETWORK_RING_LATTICE_FORMAT;
  public static String NETWORK_SCALE_FREE_FORMAT;
  public static String NETWORK_SMALL_WORLD_FORMAT;
  public static String NETWORK_USER_DEFINED;
  /**
   * This shares its name with MessageTemplates.NULL_ARGUMENT, but it is filled from this class's
   * bundle, so the two texts stay independent.
   */
  public static String NULL_ARGUMENT;
  public static String OIL_BARREL_NAME;
  public static String PIXEL_LABEL;
  public static String POPULATION_LABEL;
  public static String RADIAN_NAME;
  public static String RADIAN_SHORT_NAME;
  public static String REMOVE_NOT_SUPPORTED;
  public static String REPLICATED_AGENT_ENVIRONMENT_MISMATCH;
  public static String SPACE_LABEL;
  public static String SQ_CENTIMETER_NAME;
  public static String SQ_FOOT_NAME;
  public static String SQ_INCH_NAME;
  public static String SQ_KILOMETER_NAME;
  public static String SQ_METER_NAME;
  public static String SQ_MILE_NAME;
  public static String SQ_MILLIMETER_NAME;
  public static String SQ_NAUTICAL_MILE_NAME;
  public static String SQ_YARD_NAME;
  public static String STEP_EVENT_NAME;
  public static String STEP_MODE_CONTINUOUS;
  public static String STEP_MODE_DISCRETE;
  public static String STEP_MODE_LABEL;
  public static String TON_NAME;
  public static String TURN_NAME;
  public static String UNSUPPORTED_NETWORK_TYPE;
  /**
   * These three fields are in lower camel case, unlike the rest. Because fields are filled by
   * name, their bundle entries must use the same spelling.
   */
  public static String afterSaveMessage;
  public static String loadingNotAllowed;
  public static String operationWhileLocked;

  private Messages() {
  }

  static {
    // This runs once, at class initialization, after all the field declarations above.
    MessagesBase.initializeMessages(BUNDLE_NAME, Messages.class);
  }
}
