package com.miremex.objectmodel.elements.database;

/**
 * Values of the database column type setting of model elements.
 */
public enum DatabaseColumnTypeEnum {
    SQL,
    OPTIONS_LIST,
    CODE
}
