package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.ClassPathEntry;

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

    /**
     * @return the jars and folders on the module's class path
     */
    List<ClassPathEntry> getClassPathEntries();

    /**
     * @return the folder that relative class path entries are under
     */
    String getClassPathEntriesFolder();
}
