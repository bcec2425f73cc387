package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.List;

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
}
