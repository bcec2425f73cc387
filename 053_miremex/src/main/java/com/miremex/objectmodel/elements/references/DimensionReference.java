/*
 * Names a dimension through the class-level reference, built from module and dimension names or
 * from an existing dimension, and accepts only dimension elements.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimension;

/**
 * A reference to a dimension by module and dimension name.
 */
public class DimensionReference extends ClassReference<OMDimension> implements OMDimensionReference {

    public DimensionReference(String packageName, String dimensionName) {
        super(packageName, dimensionName);
    }

    public DimensionReference(OMDimension dimension) {
        super(dimension);
    }

    @Override
    boolean accepts(IReferencable element) {
        // Other class-level elements, such as resources, are rejected.
        return element instanceof OMDimension;
    }
}
