package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A model element holding an ordered list of children; it is the parent of each of them. The
 * containers of the model (agent types, experiments) and the shapes that hold others (groups, GIS
 * maps, levels) keep their children this way.
 */
public interface IChildrenContainer extends IOrderableContainer {

    /**
     * @return the list the children are kept in, for the container's own use
     */
    List<AbstractModelElement> getChildList();

    @Override
    default List<AbstractModelElement> getChildren() {
        return Collections.unmodifiableList(getChildList());
    }

    /**
     * @return the children of the given kind, in their order
     */
    default <T> List<T> getChildren(Class<T> kind) {
        return getChildList().stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }

    @Override
    default boolean acceptAsChild(OMAbstractModelElement element) {
        return element != null && element != this;
    }

    @Override
    default void addModelElement(OMAbstractModelElement element) {
        insertBefore(element, null);
    }

    @Override
    default void insertBefore(OMAbstractModelElement element, OMAbstractModelElement next) {
        if (!acceptAsChild(element)) {
            throw new IllegalArgumentException(element + " can't be a child of " + this);
        }
        OMAbstractModelElement oldParent = element.getParent();
        if (oldParent instanceof IContainer && oldParent != this) {
            ((IContainer) oldParent).removeModelElement(element);
        }
        List<AbstractModelElement> children = getChildList();
        children.remove(element);
        int index = next == null ? -1 : children.indexOf(next);
        if (index < 0) {
            children.add((AbstractModelElement) element);
        } else {
            children.add(index, (AbstractModelElement) element);
        }
        element.setParent((OMAbstractModelElement) this);
    }

    @Override
    default boolean removeModelElement(OMAbstractModelElement element) {
        boolean removed = getChildList().remove(element);
        if (removed && element.getParent() == this) {
            element.setParent(null);
        }
        return removed;
    }

    @Override
    default AbstractModelElement getFollowingElement(OMAbstractModelElement element) {
        List<AbstractModelElement> children = getChildList();
        int index = children.indexOf(element);
        return index < 0 || index + 1 >= children.size() ? null : children.get(index + 1);
    }

    /**
     * Moves the element before {@code next} among the children of this container.
     */
    @Override
    default void moveBefore(OMAbstractModelElement element, OMAbstractModelElement next) {
        insertBefore(element, next);
    }

    @Override
    default List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return getChildren(OMAbstractAnimationLayerElement.class);
    }

    @Override
    default String getFreeElementName(String baseName) {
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
        for (OMAbstractModelElement child : getChildList()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Puts copies of the children of {@code original} into this container, a fresh copy of it.
     */
    default void copyChildrenOf(IChildrenContainer original) {
        getChildList().clear();
        for (AbstractModelElement child : original.getChildList()) {
            insertBefore(child.clone(), null);
        }
    }
}
