package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.analysis.charts.IEngineDestroyableClass;

/**
 * A file chooser.
 */
public class FileChooser extends Control implements OMFileChooser, IEngineDestroyableClass {

    /** The engine's file chooser is destroyed with the agent: it stops watching its file. */
    @Override
    public String getEngineDestroyMethodName() {
        return "destroy";
    }
}
