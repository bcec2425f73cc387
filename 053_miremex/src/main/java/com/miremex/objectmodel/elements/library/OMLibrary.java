package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IModule;

/**
 * A library of agent types and classes that models use.
 */
public interface OMLibrary extends OMAbstractContainerElement, IModule {

    /**
     * @return the path of the library's icon file, or null when it has none
     */
    String getIconFileName();

    void setIconFileName(String iconFileName);

    /**
     * @return the path of the library's file (its jar), or null when it has none
     */
    String getLibraryFileName();

    /** @return who made the library */
    String getProvider();

    int getVersionMajor();

    int getVersionMinor();

    int getVersionBuild();
}
