/*
 * Describes a query value by its kind, its table reference, its conditions and the element it
 * belongs to, and turns these into Java code through CodeValueGenerator. The setters and
 * addCondition only store state. getCode reads whatever is set at the moment it is called.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMClassReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A value given by a query of a database table.
 */
public class DatabaseQueryCodeValue implements OMDatabaseQueryCodeValue {

    /**
     * A new query value is a record selection until setType changes it.
     */
    private QueryType type = QueryType.SELECT_RECORDS;
    private OMClassReference tableReference;
    /**
     * The list is never replaced, so the list getConditions returns is the same one addCondition
     * appends to, in call order.
     */
    private final List<OMDatabaseQueryCondition> conditions = new ArrayList<>();
    private OMAbstractModelElement parent;

    @Override
    public QueryType getType() {
        return type;
    }

    public void setType(QueryType type) {
        this.type = type;
    }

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

    public void addCondition(OMDatabaseQueryCondition condition) {
        conditions.add(condition);
    }

    @Override
    public OMAbstractModelElement getParent() {
        return parent;
    }

    public void setParent(OMAbstractModelElement parent) {
        this.parent = parent;
    }

    /**
     * @return the Java code of the query
     */
    @Override
    public String getCode() {
        return CodeValueGenerator.getCode(this);
    }
}
