package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.resources.Resource;

/**
 * An entry of a model's or library's class path: a jar or a folder, under the module's class path
 * folder when relative.
 */
public class ClassPathEntry extends AbstractModelElement implements OMClassPathEntry {

    private final String fileName;
    private final boolean relative;
    private final boolean folder;
    private final boolean imported;

    /**
     * @param imported whether the entry is part of the module (copied with it when it is exported
     *                 as a library), not only used while it is developed
     */
    public ClassPathEntry(String fileName, boolean relative, boolean folder, boolean imported) {
        this.fileName = fileName;
        this.relative = relative;
        this.folder = folder;
        this.imported = imported;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isImported() {
        return imported;
    }

    /**
     * @return the resource of the entry's model with the entry's path, or null when the entry is
     *         in no model or the model has no such resource
     */
    public Resource getResource() {
        Model model = getModel();
        return model != null ? model.getResourceManager().find(fileName) : null;
    }
}
