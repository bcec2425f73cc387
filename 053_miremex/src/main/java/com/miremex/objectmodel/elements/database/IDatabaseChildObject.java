package com.miremex.objectmodel.elements.database;

/**
 * This subinterface adds a distinction of Database child objects, those that are nested directly under database.
 */
public interface IDatabaseChildObject extends IDatabaseElement {
}
