package com.miremex.objectmodel.elements;

/**
 * One point of a table function: an argument and its value.
 */
public interface OMTableFunctionValue {
    double getArgument();

    void setArgument(double argument);

    double getValue();

    void setValue(double value);
}
