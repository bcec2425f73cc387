package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * An agent type a library offers in its palette, with the palette's icons for it.
 */
public class AOCEntry {

    private final ActiveObjectClass activeObjectClass;
    private final String icon16FileName;
    private final String icon32FileName;

    /**
     * @param icon16FileName the small icon's path (relative to the model folder), or null
     * @param icon32FileName the large icon's path (relative to the model folder), or null
     */
    public AOCEntry(ActiveObjectClass activeObjectClass, String icon16FileName, String icon32FileName) {
        this.activeObjectClass = activeObjectClass;
        this.icon16FileName = icon16FileName;
        this.icon32FileName = icon32FileName;
    }

    public ActiveObjectClass getActiveObjectClass() {
        return activeObjectClass;
    }

    public String getIcon16FileName() {
        return icon16FileName;
    }

    public String getIcon32FileName() {
        return icon32FileName;
    }
}
