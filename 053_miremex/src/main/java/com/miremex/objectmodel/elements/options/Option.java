package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * An option of an option list; the list is its parent.
 */
public class Option extends AbstractModelElement implements OMOption {

    public Option() {
    }

    public Option(String name) {
        setName(name);
    }

    @Override
    public IClassReferencable getClassReferencableParent() {
        return getParent() instanceof IClassReferencable ? (IClassReferencable) getParent() : null;
    }
}
