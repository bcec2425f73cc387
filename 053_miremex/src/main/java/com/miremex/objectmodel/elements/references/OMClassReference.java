package com.miremex.objectmodel.elements.references;

/**
 * A reference to a class-level element by module and class name.
 */
public interface OMClassReference<T extends IClassReferencable> extends IReference<T> {

    OMPackageReference<?> getPackageReference();

    /**
     * @return the name of the module of the referenced element
     */
    default String getPackageName() {
        return getPackageReference().getElementName();
    }
}
