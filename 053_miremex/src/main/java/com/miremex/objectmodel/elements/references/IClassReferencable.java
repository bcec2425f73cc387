package com.miremex.objectmodel.elements.references;

/**
 * A class-level element (agent type, Java class, table, ...) that references point at by module
 * and class name.
 */
public interface IClassReferencable extends IReferencable {

    /**
     * @return the module (model or library) this element is in, or null
     */
    IModule getPackageReferencableParent();
}
