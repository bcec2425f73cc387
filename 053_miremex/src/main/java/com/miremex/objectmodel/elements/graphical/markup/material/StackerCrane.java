/*
 * Keeps a stacker crane's links to its system and to its level as plain fields, each set and read
 * back unchanged.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

/**
 * A stacker crane of a stacker crane system, placed on a level.
 */
public class StackerCrane extends AbstractMarkup implements OMStackerCrane {

    /**
     * Set from outside: setting it does not add this crane to the system's crane list.
     */
    private OMStackerCraneSystem stackerCraneSystem;
    private OMLevel level;

    @Override
    public OMStackerCraneSystem getStackerCraneSystem() {
        return stackerCraneSystem;
    }

    @Override
    public void setStackerCraneSystem(OMStackerCraneSystem stackerCraneSystem) {
        this.stackerCraneSystem = stackerCraneSystem;
    }

    public OMLevel getLevel() {
        return level;
    }

    @Override
    public void setLevel(OMLevel level) {
        this.level = level;
    }
}
