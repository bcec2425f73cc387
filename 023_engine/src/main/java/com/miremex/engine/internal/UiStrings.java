/*
 * Holds user-interface texts as public static String fields that other code reads directly. The
 * static initializer passes the bundle name and this class to MessagesBase.initializeMessages, and
 * the private constructor keeps the class from being instantiated.
 */
package com.miremex.engine.internal;

/**
 * Texts of the experiment window's tool bar and of the 3D window: each field is filled by its name
 * from the engine's message bundle when the class loads.
 */
public class UiStrings extends MessagesBase {

	/**
	 * Base name of the bundle the texts come from; the NON-NLS marker tells Eclipse's
	 * externalization check that this literal is not itself a text to translate.
	 */
	private static final String BUNDLE_NAME = "com.miremex.engine.internal.messages"; //$NON-NLS-1$

	/**
	 * Fields are not final because they are set after declaration, during class initialization;
	 * renaming a field changes the name it is looked up by, so the bundle entry must be renamed
	 * with it.
	 */
	public static String ADAPTIVE_FRAMES_TIP;
	public static String ANIMATION_SECTION_ITEM;
	public static String ANTI_ALIASING_TIP;
	public static String CUSTOMIZE_ITEM;
	public static String CUSTOMIZE_TIP;
	public static String DISABLE_SHADERS_TIP;
	public static String EMPTY_POPULATION_SUFFIX;
	public static String ENHANCED_ANIMATION_TIP;
	public static String EXECUTION_SECTION_ITEM;
	public static String EXPERIMENT_PREFIX;
	public static String FILE_SECTION_ITEM;
	public static String FRAMES_FREQUENT_TIP;
	public static String FRAMES_RARE_TIP;
	public static String FRAME_BALANCE_TIP;
	public static String FRAME_MANAGEMENT_TIP;
	public static String FRAME_RATE_FORMAT;
	public static String FRAME_RATE_SUFFIX;
	public static String FRAME_RATE_TIP;
	public static String FULL_SCREEN_TIP;
	public static String HOME_TIP;
	public static String LEVEL_ROOT_TIP;
	public static String LEVEL_TOP_TIP;
	public static String LEVEL_UP_TIP;
	public static String LOGO_TIP;
	public static String MESSAGES_TIP;
	public static String MESSAGES_TITLE;
	public static String NAVIGATION_SECTION_ITEM;
	public static String OPEN_RESULTS_TIP;
	public static String OPEN_SNAPSHOT_TIP;
	public static String PAUSE_OPTIONS_TIP;
	public static String PAUSE_TIP;
	public static String REAL_TIME_SCALE_X1_TIP;
	public static String REAL_TIME_SYNC_ITEM;
	public static String REFRESH_TIP;
	public static String REPLICA_INDEX_MAX_TIP_FORMAT;
	public static String REPLICA_INDEX_TIP_FORMAT;
	public static String RUN_FOR_TIP_FORMAT;
	public static String RUN_OPTIONS_TIP;
	public static String RUN_TIP;
	public static String SAVE_RESULTS_TIP;
	public static String SAVE_SNAPSHOT_TIP;
	public static String SHOW_AREA_TIP;
	public static String SLOW_DOWN_TIP;
	public static String SPEED_UP_TIP;
	public static String STEP_TIP;
	public static String STOP_TIP;
	public static String TIME_SCALE_SECTION_ITEM;
	public static String TIME_SCALE_TIP;
	public static String VIEW_SECTION_ITEM;
	public static String VIRTUAL_TIME_TIP;
	public static String ZOOM_IN_TIP;
	public static String ZOOM_OUT_TIP;
	public static String ZOOM_TIP;
	/**
	 * Lower-case names are filled the same way as the upper-case ones, so their spelling,
	 * including case, must match the bundle exactly.
	 */
	public static String cameraSelectorTitle;
	public static String cameras;
	public static String camerasDisabledTooltip;
	public static String copyCamera;
	public static String copyCameraTooltip;
	public static String fileNotFoundFormat;
	public static String textureLoadErrorFormat;

	static {
		// Java runs this block once, before the first read of any field, so callers never see the
		// fields in their uninitialized state.
		MessagesBase.initializeMessages(BUNDLE_NAME, UiStrings.class);
	}

	private UiStrings() {
	}
}
