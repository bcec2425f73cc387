package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A value given by the rows of the table of the context (the table an agent type is read from).
 */
public interface OMDatabaseContextTableCodeValue extends IAMECodeValue {

    OMClassReference getTableReference();
}
