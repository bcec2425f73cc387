package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A reference to a class-level element by module and class name.
 */
public interface OMClassReference<T extends IClassReferencable> extends IReference<T> {

    OMPackageReference<?> getPackageReference();

    /**
     * @return the Java package of the module of the referenced element (the module's name while it is not resolved)
     */
    default String getPackageName() {
        IModule module = getPackageReference().getElement();
        return module != null ? module.getJavaPackageName() : getPackageReference().getElementName();
    }

    /**
     * @return the Java name of the referenced class: the Java package of its module and its name
     *         (the module name stands for the package while the module is not resolved)
     */
    default String getFullName() {
        IModule module = getPackageReference().getElement();
        String pkg = module != null ? module.getJavaPackageName() : getPackageName();
        return pkg == null || pkg.isEmpty() ? getElementName() : pkg + "." + getElementName();
    }

    OMAbstractModelElement getPackageElement();
}
