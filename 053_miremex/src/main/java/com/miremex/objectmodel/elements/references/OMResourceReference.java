package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A reference to a resource of a module.
 */
public interface OMResourceReference extends OMClassReference<OMResource> {
}
