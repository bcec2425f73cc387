package com.miremex.objectmodel.elements.references;

/**
 * A module: a model or a library. References name it by its name.
 */
public interface IModule extends IReferencable {

    /**
     * @return the Java package of the module's generated classes
     */
    String getJavaPackageName();
}
