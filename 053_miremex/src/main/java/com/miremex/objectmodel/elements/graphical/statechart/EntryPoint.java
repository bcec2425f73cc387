/*
 * An entry point that adds a logging flag to the initial-state pointer data.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * The entry point of a statechart.
 */
public class EntryPoint extends InitialStatePointer implements OMEntryPoint {

    /**
     * False unless setLogging is called.
     */
    private boolean logging;

    @Override
    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }
}
