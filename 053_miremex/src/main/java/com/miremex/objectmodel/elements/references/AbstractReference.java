package com.miremex.objectmodel.elements.references;

import java.util.Objects;

/**
 * Common part of the references: the name at this level, the element once resolved, and the
 * reference one level up (module for a class, class for an item).
 */
abstract class AbstractReference<T extends IReferencable> implements IReference<T> {

    private final String elementName;
    private T element;

    AbstractReference(String elementName, T element) {
        this.elementName = element != null ? element.getName() : elementName;
        this.element = element;
    }

    @Override
    public T getElement() {
        return element;
    }

    /**
     * @return the name of the element: a resolved reference follows its element's renames (its
     *         equality stays that of the name it was made with)
     */
    @Override
    public String getElementName() {
        return element != null ? element.getName() : elementName;
    }

    void setElement(T element) {
        this.element = element;
    }

    @Override
    public boolean isResolved() {
        return element != null;
    }

    /**
     * @return the reference one level up, or null at module level
     */
    abstract AbstractReference<?> getOuter();

    /**
     * @return the element one level up of the given element, or null
     */
    abstract IReferencable outerOf(IReferencable element);

    /**
     * @return true if the element is of the kind this reference points at
     */
    abstract boolean accepts(IReferencable element);

    @Override
    public boolean referencesTo(IReferencable element) {
        if (element == null || !accepts(element) || !Objects.equals(getElementName(), element.getName())) {
            return false;
        }
        AbstractReference<?> outer = getOuter();
        if (outer == null || outer.getElementName() == null) {
            return true;
        }
        IReferencable outerElement = outerOf(element);
        return outerElement != null && outer.referencesTo(outerElement);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractReference<?> other = (AbstractReference<?>) o;
        return Objects.equals(elementName, other.elementName) && Objects.equals(getOuter(), other.getOuter());
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementName, getOuter());
    }

    @Override
    public String toString() {
        AbstractReference<?> outer = getOuter();
        return outer == null ? String.valueOf(getElementName()) : outer + "." + getElementName();
    }
}
