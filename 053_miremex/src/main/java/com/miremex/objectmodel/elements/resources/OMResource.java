package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

import java.nio.file.Path;

/**
 * A file resource of a model (an image, a 3D object, a data file, ...), at a path relative to the
 * model folder.
 */
public interface OMResource extends OMAbstractModelElement, IClassReferencable {

    /**
     * @return the path of the file relative to the model folder
     */
    String getPath();

    void setPath(String path);

    /**
     * @return the name of the file, without its folders
     */
    String getFileName();

    default void setPath(Path path) {
        setPath(path.toString());
    }
}
