package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A reference to a resource of a module.
 */
public interface OMResourceReference extends OMClassReference<OMResource> {

    /**
     * @return the file of the referenced resource: its path, relative to the model folder or
     *         absolute (the name the reference holds while the resource is not found)
     */
    String getFileName();
}
