/*
 * Lists the kinds of network agents can be connected in, each carrying the display text getText
 * returns; EnvironmentProperties starts at USER_DEF and keeps the other kinds' settings as code.
 */
package com.miremex.objectmodel.elements.agents;

import com.miremex.util.ui.IHumanReadable;

/**
 * Values of the network type setting of model elements.
 */
public enum NetworkTypeEnum implements IHumanReadable {
    RANDOM("Random"),
    RING_LATTICE("Ring lattice"),
    SMALL_WORLD("Small world"),
    DISTANCE_BASED("Distance based"),
    SCALE_FREE("Scale free"),
    USER_DEF("User-defined");

    private final String text;

    NetworkTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
