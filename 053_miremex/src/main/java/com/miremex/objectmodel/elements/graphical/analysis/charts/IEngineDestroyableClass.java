package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * An element whose engine object must be destroyed when its agent is: generated code calls the
 * named method of it.
 */
public interface IEngineDestroyableClass {

    /** @return the name of the engine object's method that destroys it */
    String getEngineDestroyMethodName();
}
