package com.miremex.objectmodel.elements.graphical;

/**
 * How agents are created from database records.
 */
public enum InitializationDatabaseType {
    ONE_AGENT_PER_DATABASE_RECORD,
    MULTIPLE_AGENTS_PER_RECORD,
    CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN
}
