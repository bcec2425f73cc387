package com.miremex.ui;

/**
 * A parameter of a model described to the outside; an input is set from outside the model.
 */
public class ParameterDescriptor extends ValueDescriptor {

    private final boolean input;

    public ParameterDescriptor(String name, boolean input) {
        super(name);
        this.input = input;
    }

    public boolean isInput() {
        return input;
    }
}
