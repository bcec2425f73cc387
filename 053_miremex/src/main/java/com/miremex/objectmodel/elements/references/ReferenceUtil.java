package com.miremex.objectmodel.elements.references;

/**
 * Creates references to elements.
 */
public class ReferenceUtil {

    /**
     * @return true if the reference is given and resolved
     */
    public static boolean isOK(IReference<?> reference) {
        return reference != null && reference.isResolved();
    }

    /**
     * @return a resolved reference to the element: a package reference for a module, a class
     *         reference for a class-level element, an item reference for an item
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends IReferencable> IReference<T> createReference(T element) {
        if (element instanceof IModule) {
            return (IReference<T>) new PackageReference((IModule) element);
        } else if (element instanceof IClassReferencable) {
            return new ClassReference((IClassReferencable) element);
        } else if (element instanceof IItemReferencable) {
            return new ItemReference((IItemReferencable) element);
        }
        throw new IllegalArgumentException("Can't reference " + element);
    }

    /**
     * @return the name the reference is written with in generated code: the name of the element
     *         it refers to
     */
    public static String getReferenceStringCodeValue(IReference<?> reference) {
        return reference.getElementName();
    }
}
