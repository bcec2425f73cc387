/*
 * Lists the ways agents can be laid out, each carrying the text getText returns for display;
 * USER_DEF is the value EnvironmentProperties starts with.
 */
package com.miremex.objectmodel.elements.agents;

import com.miremex.util.ui.IHumanReadable;

/**
 * Values of the layout type setting of model elements.
 */
public enum LayoutTypeEnum implements IHumanReadable {
    USER_DEF("User-defined"),
    RANDOM("Random"),
    ARRANGED("Arranged"),
    RING("Ring"),
    SPRING_MASS("Spring mass");

    private final String text;

    LayoutTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
