package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A reference to a resource (a file) of a module by module and resource name.
 */
public class ResourceReference extends ClassReference<OMResource> implements OMResourceReference {

    public ResourceReference(String packageName, String resourceName) {
        super(packageName, resourceName);
    }

    public ResourceReference(OMResource resource) {
        super(resource);
    }

    @Override
    boolean accepts(IReferencable element) {
        return element instanceof OMResource;
    }

    @Override
    public String getFileName() {
        return isResolved() ? getElement().getPath() : getElementName();
    }
}
