package com.miremex.engine.internal;

/**
 * Marker placed into the state stream by the writer.
 */
public enum StreamMarker {

    /** Marks the end of the custom children of one object in the state stream. */
    CUSTOM_CHILD_END,

    /** Marks the end of the custom children data in the state stream. */
    CUSTOM_CHILDREN_END_OF_ALL,

    /** Marks the end of the custom presentable data in the state stream. */
    CUSTOM_PRESENTABLE_END,

    /** Marks the end of the custom presentables data in the state stream. */
    CUSTOM_PRESENTABLES_END_OF_ALL,

    /** Marks the start of the specific child object data in the state stream. */
    SPECIFIC_DATA_START,

    /** Marks the end of the specific child objects data in the state stream. */
    SPECIFIC_DATA_END_OF_ALL,

}
