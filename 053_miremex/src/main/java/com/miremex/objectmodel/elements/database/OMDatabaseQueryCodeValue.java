package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.references.OMClassReference;

import java.util.List;

/**
 * A value given by a query of a database table: the kind of query, the table and the conditions
 * its rows must meet.
 */
public interface OMDatabaseQueryCodeValue extends IAMECodeValue {

    QueryType getType();

    OMClassReference getTableReference();

    List<OMDatabaseQueryCondition> getConditions();
}
