package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.OMClassReference;
import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A query of a table of the model's database.
 */
public interface OMDatabaseTableQuery extends OMAbstractModelElement {

    OMClassReference getTableReference();
    List<OMDatabaseQueryCondition> getConditions();
}
