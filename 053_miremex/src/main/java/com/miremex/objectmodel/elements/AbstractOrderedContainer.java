package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A model element holding an ordered list of children; it is the parent of each of them.
 */
public abstract class AbstractOrderedContainer extends AbstractModelElement implements IOrderableContainer {

    /** Every object-model element is an AbstractModelElement: the plain classes implement the OM interfaces. */
    private final List<AbstractModelElement> children = new ArrayList<>();

    @Override
    public List<AbstractModelElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * @return the children of the given kind, in their order
     */
    protected <T> List<T> getChildren(Class<T> kind) {
        return children.stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }

    /**
     * @return a copy of the container holding copies of its children
     */
    @Override
    public AbstractOrderedContainer clone() {
        AbstractOrderedContainer copy = (AbstractOrderedContainer) super.clone();
        copy.children.clear();
        for (AbstractModelElement child : children) {
            copy.insertBefore(child.clone(), null);
        }
        return copy;
    }

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        return element != null && element != this;
    }

    @Override
    public void addModelElement(OMAbstractModelElement element) {
        insertBefore(element, null);
    }

    @Override
    public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement next) {
        if (!acceptAsChild(element)) {
            throw new IllegalArgumentException(element + " can't be a child of " + this);
        }
        OMAbstractModelElement oldParent = element.getParent();
        if (oldParent instanceof IContainer && oldParent != this) {
            ((IContainer) oldParent).removeModelElement(element);
        }
        children.remove(element);
        int index = next == null ? -1 : children.indexOf(next);
        if (index < 0) {
            children.add((AbstractModelElement) element);
        } else {
            children.add(index, (AbstractModelElement) element);
        }
        element.setParent(this);
    }

    @Override
    public boolean removeModelElement(OMAbstractModelElement element) {
        boolean removed = children.remove(element);
        if (removed && element.getParent() == this) {
            element.setParent(null);
        }
        return removed;
    }

    @Override
    public AbstractModelElement getFollowingElement(OMAbstractModelElement element) {
        int index = children.indexOf(element);
        return index < 0 || index + 1 >= children.size() ? null : children.get(index + 1);
    }

    /**
     * Moves the element before {@code next} among the children of this container.
     */
    @Override
    public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement next) {
        insertBefore(element, next);
    }

    /**
     * @return the lock that reorderings of the children are made under: the container itself
     */
    public Object getWriteMutex() {
        return this;
    }

    @Override
    public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return getChildren(OMAbstractAnimationLayerElement.class);
    }

    @Override
    public String getFreeElementName(String baseName) {
        if (findChild(baseName) == null) {
            return baseName;
        }
        String stem = baseName.replaceAll("\\d+$", "");
        for (int i = 1; ; i++) {
            String name = stem + i;
            if (findChild(name) == null) {
                return name;
            }
        }
    }

    private OMAbstractModelElement findChild(String name) {
        for (OMAbstractModelElement child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }
}
