/*
 * Lists the four kinds of database query; new query values start as SELECT_RECORDS.
 */
package com.miremex.objectmodel.elements.database;

public enum QueryType {
    SELECT_RECORDS, INSERT, UPDATE, DELETE;
}
