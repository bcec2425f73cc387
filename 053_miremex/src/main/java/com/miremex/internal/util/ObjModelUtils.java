package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Searches in the tree of model elements.
 */
public final class ObjModelUtils {

    private ObjModelUtils() {
    }

    /**
     * @param descendInto the kinds of elements whose children are searched too
     * @return the elements of the kind among the container's children and, through the elements of
     *         the descended kinds, their descendants, in tree order
     */
    public static <T> List<T> findElements(IReadContainer<?> container, Class<T> kind, Class<?>... descendInto) {
        List<T> result = new ArrayList<>();
        collect(container, kind, descendInto, result);
        return result;
    }

    private static <T> void collect(IReadContainer<?> container, Class<T> kind, Class<?>[] descendInto, List<T> result) {
        for (Object child : container.getChildren()) {
            if (kind.isInstance(child)) {
                result.add(kind.cast(child));
            }
            if (child instanceof IReadContainer) {
                for (Class<?> c : descendInto) {
                    if (c.isInstance(child)) {
                        collect((IReadContainer<?>) child, kind, descendInto, result);
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return the nearest container the element is in, or null (as the container type the caller
     * reads: the OM interface or the plain class that implements it)
     */
    @SuppressWarnings("unchecked")
    public static <T extends OMAbstractContainerElement> T getParentContainer(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element.getParent(); e != null; e = e.getParent()) {
            if (e instanceof OMAbstractContainerElement) {
                return (T) e;
            }
        }
        return null;
    }

    /**
     * @return the agent type the given one extends, or null
     */
    public static OMActiveObjectClass getBaseClass(OMActiveObjectClass aoc) {
        return com.miremex.objectmodel.elements.util.ModelUtilities.getSuperClass(aoc);
    }

    /**
     * @return the GIS map of the container (the first one among its elements), or null
     */
    public static com.miremex.objectmodel.elements.graphical.shapes.GISMap findGisMap(OMAbstractContainerElement container) {
        return com.miremex.objectmodel.elements.util.ModelUtilities.getGISMap(container);
    }

    /**
     * @return the elements of the kind in the container and in the elements of the descended
     *         kinds inside it, as {@link #findElements}
     */
    public static List<?> collectElements(IReadContainer<?> container, Class<?> kind, Class<?>... descendInto) {
        return findElements(container, kind, descendInto);
    }

    /**
     * @return the elements of any of the kinds anywhere in the container's tree, in tree order
     */
    public static <T> List<T> collectElements(IReadContainer<?> container, Set<? extends Class<? extends T>> kinds) {
        List<T> result = new ArrayList<>();
        for (Object child : container.getChildren()) {
            for (Class<? extends T> kind : kinds) {
                if (kind.isInstance(child)) {
                    result.add(kind.cast(child));
                    break;
                }
            }
            if (child instanceof IReadContainer) {
                result.addAll(collectElements((IReadContainer<?>) child, kinds));
            }
        }
        return result;
    }

    /**
     * @return the container where an element dropped on the target goes: the target if it
     *         accepts the element, else the nearest container holding the target that does
     */
    public static com.miremex.objectmodel.elements.IContainer getTargetContainerFor(com.miremex.objectmodel.elements.IContainer target, OMAbstractModelElement element) {
        for (Object c = target; c instanceof com.miremex.objectmodel.elements.IContainer; c = ((OMAbstractModelElement) c).getParent()) {
            if (((com.miremex.objectmodel.elements.IContainer) c).acceptAsChild(element)) {
                return (com.miremex.objectmodel.elements.IContainer) c;
            }
            if (!(c instanceof OMAbstractModelElement)) {
                break;
            }
        }
        return target;
    }

    /**
     * Gives the presentation of a population the container of the agent type that takes it (the type itself, or the
     * container above it that accepts it).
     */
    public static void placePresentation(com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation presentation,
            com.miremex.objectmodel.elements.ActiveObjectClass aoc) {
        presentation.setParent((OMAbstractModelElement) getTargetContainerFor(aoc, presentation));
    }

    /**
     * Adds the element as the last child of the container.
     */
    public static void addToContainer(com.miremex.objectmodel.elements.IContainer container, OMAbstractModelElement element) {
        container.addModelElement(element);
    }

    /**
     * @return the element's owner directly under the model (its agent type, experiment, ...), the
     *         element itself if it stands there or has no parent
     */
    public static OMAbstractModelElement getTopLevelOwner(OMAbstractModelElement element) {
        OMAbstractModelElement owner = element;
        while (owner.getParent() != null && !(owner.getParent() instanceof com.miremex.objectmodel.elements.OMModel)) {
            owner = owner.getParent();
        }
        return owner;
    }
}
