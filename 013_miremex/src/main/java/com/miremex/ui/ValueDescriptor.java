package com.miremex.ui;

/**
 * A named value of a model described to the outside (an input or an output).
 */
public abstract class ValueDescriptor {

    private final String name;

    protected ValueDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
