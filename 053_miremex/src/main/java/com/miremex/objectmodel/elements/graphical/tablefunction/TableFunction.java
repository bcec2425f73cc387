/*
 * Holds the settings of a table function element: its access and static flag, its list of points,
 * the interpolation method, the out-of-range behaviour with a custom value, the approximation
 * order and an optional database query for the points. Every property is a plain field with a
 * getter and setter, and no call order is enforced. setValues copies the given points into a new
 * list. getValues returns the stored list itself, so changes a caller makes to it change this
 * element's points.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.TableFunctionValue;
import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;

/**
 * A table function.
 */
public class TableFunction extends AbstractGraphicalElement implements OMTableFunction {

    private AccessTypeEnum access;
    private boolean staticFunction;

    @Override
    public AccessTypeEnum getAccess() {
        return access;
    }

    @Override
    public void setAccess(AccessTypeEnum access) {
        this.access = access;
    }

    @Override
    public boolean isStaticFunction() {
        return staticFunction;
    }

    @Override
    public void setStaticFunction(boolean staticFunction) {
        this.staticFunction = staticFunction;
    }

    /**
     * Starts empty, so getValues returns a non-null list even before setValues is first called.
     */
    private List<TableFunctionValue> values = new ArrayList<>();
    private InterpolationMethodEnum interpolationMethod;
    private OutOfRangeBehaviourEnum outOfRangeBehaviour;

    @Override public List<TableFunctionValue> getValues() { return values; }
    /** Keeps the points (each one a {@link TableFunctionValue}) in a list of its own. */
    @Override public void setValues(List<OMTableFunctionValue> values) {
        // The new list is assigned before the loop, so later changes to the argument list do not
        // reach this element, and a null argument throws NullPointerException inside the loop.
        this.values = new ArrayList<>();
        for (OMTableFunctionValue value : values) {
            // A point that is not a TableFunctionValue throws ClassCastException here, and the
            // points copied before it stay in the new list.
            this.values.add((TableFunctionValue) value);
        }
    }
    @Override public InterpolationMethodEnum getInterpolationMethod() { return interpolationMethod; }
    @Override public void setInterpolationMethod(InterpolationMethodEnum interpolationMethod) { this.interpolationMethod = interpolationMethod; }
    @Override public OutOfRangeBehaviourEnum getOutOfRangeBehaviour() { return outOfRangeBehaviour; }
    @Override public void setOutOfRangeBehaviour(OutOfRangeBehaviourEnum outOfRangeBehaviour) { this.outOfRangeBehaviour = outOfRangeBehaviour; }

    private int approximationOrder;
    private double outOfRangeCustomValue;

    /** @return the order of the polynomial an approximating table function fits */
    public int getApproximationOrder() { return approximationOrder; }
    public void setApproximationOrder(int approximationOrder) { this.approximationOrder = approximationOrder; }
    /** @return the value out of the range of arguments when it is custom */
    public double getOutOfRangeCustomValue() { return outOfRangeCustomValue; }
    public void setOutOfRangeCustomValue(double outOfRangeCustomValue) { this.outOfRangeCustomValue = outOfRangeCustomValue; }
    /**
     * The flag and the query are stored apart from the points list, and nothing in this class
     * fills the points from the query.
     */
    private boolean loadFromDatabase;
    private OMDatabaseTableQuery valuesQuery;
    public boolean isLoadFromDatabase() { return loadFromDatabase; }
    public void setLoadFromDatabase(boolean loadFromDatabase) { this.loadFromDatabase = loadFromDatabase; }
    /** @return the query of the model database the points are loaded with */
    public OMDatabaseTableQuery getValuesQuery() { return valuesQuery; }
    public void setValuesQuery(OMDatabaseTableQuery valuesQuery) { this.valuesQuery = valuesQuery; }
}
