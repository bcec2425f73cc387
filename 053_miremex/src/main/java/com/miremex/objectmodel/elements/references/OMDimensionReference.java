package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimension;

/**
 * A reference to a dimension by module and dimension name.
 */
public interface OMDimensionReference extends OMClassReference<OMDimension>, ISliceItemReference<OMDimension> {

    @Override
    default String getFullName() {
        return OMClassReference.super.getFullName();
    }
}
