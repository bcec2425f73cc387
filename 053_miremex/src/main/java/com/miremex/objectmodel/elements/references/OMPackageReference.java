package com.miremex.objectmodel.elements.references;

/**
 * A reference to a module (model or library), with the version wanted.
 */
public interface OMPackageReference<T extends IModule> extends IReference<T> {

    int getVersionMajor();

    int getVersionMinor();

    int getVersionBuild();
}
