/*
 * Points at a class-level element by module name and class name, either unresolved from the two
 * names or resolved from the element itself. Its outer reference is the module's PackageReference,
 * which AbstractReference uses for equality, printing and the two-level match in referencesTo.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A reference to a class-level element (agent type, Java class, ...) by module and class name.
 */
public class ClassReference<T extends IClassReferencable> extends AbstractReference<T> implements OMClassReference<T> {

    /**
     * Equality and hashing go through this outer reference, so two references with the same class
     * name but different module names differ.
     */
    private final PackageReference packageReference;

    public ClassReference(String packageName, String className) {
        super(className, null);
        this.packageReference = new PackageReference(packageName);
    }

    public ClassReference(T element) {
        super(null, element);
        IModule module = element.getPackageReferencableParent();
        // An element with no module gets a module reference with a null name; referencesTo then
        // skips the module check and matches on class name alone.
        this.packageReference = module != null ? new PackageReference(module) : new PackageReference((String) null);
    }

    @Override
    public PackageReference getPackageReference() {
        return packageReference;
    }

    @Override
    AbstractReference<?> getOuter() {
        return packageReference;
    }

    @Override
    IReferencable outerOf(IReferencable element) {
        // referencesTo calls this only after accepts has returned true, so the cast holds there.
        return ((IClassReferencable) element).getPackageReferencableParent();
    }

    @Override
    boolean accepts(IReferencable element) {
        return element instanceof IClassReferencable;
    }

    /** The library or model the referenced element is in. */;
    /**
     * Unresolved references give null; otherwise the element's module if it is a model element,
     * else the element's model, else null.
     */
    @Override public OMAbstractModelElement getPackageElement() {
        if (!isResolved()) return null;
        IModule module = getElement().getPackageReferencableParent();
        if (module instanceof OMAbstractModelElement) return (OMAbstractModelElement) module;
        return getElement() instanceof OMAbstractModelElement ? ((OMAbstractModelElement) getElement()).getModel() : null;
    }
}
