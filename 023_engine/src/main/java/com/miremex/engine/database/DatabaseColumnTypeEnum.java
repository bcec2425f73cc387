package com.miremex.engine.database;

/**
 * Kind of a database column: plain SQL type, a value of an option list, or a code field.
 */
public enum DatabaseColumnTypeEnum {
    SQL,
    OPTIONS_LIST,
    CODE
}
