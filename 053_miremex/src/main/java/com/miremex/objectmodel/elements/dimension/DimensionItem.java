/*
 * A named model element carrying an integer value, 0 until set, that can report its parent when
 * that parent is IClassReferencable.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * An item of an enumeration dimension; the dimension is its parent.
 */
public class DimensionItem extends AbstractModelElement implements OMDimensionItem {

    public DimensionItem() {
    }

    public DimensionItem(String name) {
        setName(name);
    }

    @Override
    public IClassReferencable getClassReferencableParent() {
        // A missing parent yields null, as does one that is not IClassReferencable, since
        // instanceof is false for null.
        return getParent() instanceof IClassReferencable ? (IClassReferencable) getParent() : null;
    }

    private int value;
    @Override public int getValue() { return value; }
    @Override public void setValue(int value) { this.value = value; }
}
