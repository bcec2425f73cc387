package com.miremex.objectmodel.elements.references;

import java.util.List;

/**
 * A module: a model or a library. References name it by its name.
 */
public interface IModule extends IReferencable {

    /**
     * @return the Java package of the module's generated classes
     */
    String getJavaPackageName();

    /**
     * @return the references to the modules (libraries, other models) this module uses
     */
    List<OMPackageReference<?>> getDependencies();
}
