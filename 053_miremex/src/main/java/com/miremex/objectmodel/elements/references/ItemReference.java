/*
 * Refers to an element inside a class by pairing its own item name with a nested class reference
 * for the owning class. The outer hooks expose that nested reference and map an element to its
 * class parent, so the item and class levels stay linked.
 */
package com.miremex.objectmodel.elements.references;

/**
 * A reference to an element inside a class (parameter, embedded object, ...) by module, class and
 * item name.
 */
public class ItemReference<T extends IItemReferencable> extends AbstractReference<T> implements OMItemReference<T> {

    private final ClassReference<?> classReference;

    public ItemReference(String packageName, String className, String itemName) {
        super(itemName, null);
        this.classReference = new ClassReference<>(packageName, className);
    }

    public ItemReference(T element) {
        super(null, element);
        IClassReferencable owner = element.getClassReferencableParent();
        // An item with no class parent still gets a class reference, with null module and class
        // names, so the class reference is never null.
        this.classReference = owner != null ? new ClassReference<>(owner) : new ClassReference<>(null, null);
    }

    @Override
    public ClassReference<?> getClassReference() {
        return classReference;
    }

    @Override
    AbstractReference<?> getOuter() {
        return classReference;
    }

    @Override
    IReferencable outerOf(IReferencable element) {
        // The cast throws ClassCastException for an element that is not item-referencable.
        return ((IItemReferencable) element).getClassReferencableParent();
    }

    @Override
    boolean accepts(IReferencable element) {
        return element instanceof IItemReferencable;
    }
}
