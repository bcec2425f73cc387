/*
 * Holds one mutable point of a table function, an argument with its value, that can be copied and
 * sorted. clone builds a new independent point from the two doubles. compareTo orders points by
 * argument alone, so a list of points sorts along the argument axis.
 */
package com.miremex.objectmodel.elements;

/**
 * One point of a table function: an argument and its value.
 */
public class TableFunctionValue implements OMTableFunctionValue, Comparable<TableFunctionValue> {
    private double argument;
    private double value;

    public TableFunctionValue(double argument, double value) {
        this.argument = argument;
        this.value = value;
    }

    @Override
    public double getArgument() {
        return argument;
    }

    @Override
    public void setArgument(double argument) {
        this.argument = argument;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public TableFunctionValue clone() {
        return new TableFunctionValue(argument, value);
    }

    @Override
    public String toString() {
        return "(" + argument + ", " + value + ")";
    }

    /** Orders points by their argument. */
    @Override
    public int compareTo(TableFunctionValue other) {
        // Double.compare puts NaN above every number and -0.0 below 0.0, and two points with equal
        // arguments compare as equal whatever their values.
        return Double.compare(argument, other.argument);
    }
}
