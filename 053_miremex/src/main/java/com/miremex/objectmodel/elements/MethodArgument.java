package com.miremex.objectmodel.elements;

/**
 * An argument of a function or of a parameter generated as a method: a name and a type.
 */
public class MethodArgument implements OMMethodArgument {

    private final String name;
    private String type;

    public MethodArgument(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
