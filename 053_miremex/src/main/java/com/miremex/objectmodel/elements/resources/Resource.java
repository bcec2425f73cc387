package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.IModule;

import java.io.File;

/**
 * A file resource of a model, at a path relative to the model folder.
 */
public class Resource extends AbstractModelElement implements OMResource {

    private String path;

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the path relative to the model folder
     */
    public String getRelativePath() {
        return path;
    }

    /**
     * @return the path of the file: in the model folder, or the path itself if it is absolute or
     *         the resource is in no model with a folder
     */
    public String getAbsolutePath() {
        File file = new File(path);
        Model model = getModel();
        if (file.isAbsolute() || model == null || model.getModelFolder() == null) {
            return file.getAbsolutePath();
        }
        return new File(model.getModelFolder(), path).getAbsolutePath();
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public boolean isExists() {
        return new File(getAbsolutePath()).exists();
    }

    /**
     * @return true if no element of the model refers to the resource
     */
    public boolean isUnused() {
        return ResourceManager.isUnused(this);
    }

    public boolean isDirectory() {
        return new File(getAbsolutePath()).isDirectory();
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
