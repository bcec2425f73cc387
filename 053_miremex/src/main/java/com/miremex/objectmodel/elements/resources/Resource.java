package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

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
    public Path getRelativePath() {
        return Path.of(path);
    }

    /**
     * @return the path of the file: in the model folder, or the path itself if it is absolute or
     *         the resource is in no model with a folder
     */
    public Path getAbsolutePath() {
        File file = new File(path);
        Model model = getModel();
        if (file.isAbsolute() || model == null || model.getModelFolder() == null) {
            return file.getAbsoluteFile().toPath();
        }
        return new File(model.getModelFolder(), path).getAbsoluteFile().toPath();
    }

    /**
     * @return true if the path is absolute rather than relative to the model folder
     */
    public boolean isAbsolute() {
        return new File(path).isAbsolute();
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public boolean isExists() {
        return getAbsolutePath().toFile().exists();
    }

    /**
     * @return true if no element of the model refers to the resource
     */
    public boolean isUnused() {
        return ResourceManager.isUnused(this);
    }

    /**
     * @return the references of the model's elements to the resource
     */
    public List<OMResourceReference> getRelations() {
        Model model = getModel();
        return model == null ? List.of() : ResourceManager.collectResourceReferences(model).stream()
                .filter(r -> r.referencesTo(this))
                .collect(Collectors.toList());
    }

    public boolean isDirectory() {
        return getAbsolutePath().toFile().isDirectory();
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
