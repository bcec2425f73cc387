/*
 * Names a module and the version wanted, and resolves by looking that name up in the open
 * workspace. At the top of the reference chain it has no outer reference, maps no element to a
 * parent, and accepts only modules.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.MiremexWorkspace;

/**
 * A reference to a module (model or library) by name, with the version wanted.
 */
public class PackageReference extends AbstractReference<IModule> implements OMPackageReference<IModule> {

    private final int versionMajor;
    private final int versionMinor;
    private final int versionBuild;

    public PackageReference(String packageName, int versionMajor, int versionMinor, int versionBuild) {
        super(packageName, null);
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.versionBuild = versionBuild;
    }

    public PackageReference(String packageName) {
        // Without a version, all three parts are 0.
        this(packageName, 0, 0, 0);
    }

    public PackageReference(IModule module) {
        // Built from a module, the reference holds it directly, with no name given and version
        // 0.0.0.
        super(null, module);
        this.versionMajor = 0;
        this.versionMinor = 0;
        this.versionBuild = 0;
    }

    @Override
    public int getVersionMajor() {
        return versionMajor;
    }

    @Override
    public int getVersionMinor() {
        return versionMinor;
    }

    @Override
    public int getVersionBuild() {
        return versionBuild;
    }

    /**
     * Points the reference at the module of the open workspace whose Java package it names, if there is one.
     */
    public void doResolve() {
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // With no open workspace or no name, the current element is left as it was. Otherwise the
        // lookup's result replaces it.
        if (workspace != null && getElementName() != null) {
            setElement(workspace.findPackageElement(getElementName()));
        }
    }

    @Override
    AbstractReference<?> getOuter() {
        return null;
    }

    @Override
    IReferencable outerOf(IReferencable element) {
        return null;
    }

    @Override
    boolean accepts(IReferencable element) {
        return element instanceof IModule;
    }
}
