package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.OMClassReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a table of the model's database: the table and the conditions its rows must meet (a
 * population loaded from the database reads its agents' rows with it). The table is set as
 * "Database Query Code Value Table Reference" (OMDatabaseTableQueryBeanInfo).
 */
public class DatabaseTableQuery extends AbstractModelElement implements OMDatabaseTableQuery {

    private OMClassReference tableReference;
    private List<OMDatabaseQueryCondition> conditions = new ArrayList<>();

    @Override
    public OMClassReference getTableReference() {
        return tableReference;
    }

    public void setTableReference(OMClassReference tableReference) {
        this.tableReference = tableReference;
    }

    @Override
    public List<OMDatabaseQueryCondition> getConditions() {
        return conditions;
    }
}
