package com.miremex.objectmodel.elements.agents;

import com.miremex.util.ui.IHumanReadable;

/**
 * Values of the neigborhood type setting of model elements.
 */
public enum NeigborhoodTypeEnum implements IHumanReadable {
    MOORE("Moore"),
    EUCLIDIAN("Euclidean");

    private final String text;

    NeigborhoodTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
