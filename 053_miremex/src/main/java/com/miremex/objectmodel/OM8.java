package com.miremex.objectmodel;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMItemReference;

/**
 * Joins the two generations of the object model: each {@code OMx} interface is implemented by the
 * class {@code x} of the same package. Creates elements and references from the interfaces.
 */
public class OM8 {

    private static final String PREFIX = "OM";

    /**
     * @return the class implementing the object-model interface
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> toImplementation(Class<T> omInterface) {
        if (!omInterface.isInterface()) {
            return omInterface;
        }
        String name = omInterface.getSimpleName();
        if (!name.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not an object-model interface: " + omInterface.getName());
        }
        String implName = omInterface.getPackageName() + "." + name.substring(PREFIX.length());
        try {
            return (Class<? extends T>) Class.forName(implName, true, omInterface.getClassLoader()).asSubclass(omInterface);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No implementation of " + omInterface.getName(), e);
        }
    }

    /**
     * @return the object-model interface the class implements ({@code OMx} for class {@code x}, or
     *         the first such interface of a superclass); the class itself if there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> toOMInterface(Class<? extends T> type) {
        if (type.isInterface()) {
            return type;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getSimpleName().equals(PREFIX + c.getSimpleName())) {
                    return (Class<? extends T>) i;
                }
            }
        }
        return type;
    }

    /**
     * @return a new element of the kind the interface names
     */
    public static <T extends OMAbstractModelElement> T newAME(Class<T> omInterface) {
        try {
            return toImplementation(omInterface).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + omInterface.getName(), e);
        }
    }

    /**
     * @return a new element of the kind the interface names, added to the parent
     */
    public static <T extends OMAbstractModelElement> T newAME(Class<T> omInterface, IContainer parent) {
        T element = newAME(omInterface);
        parent.addModelElement(element);
        return element;
    }

    /**
     * @return an unresolved reference to the class of that module; its element type is left to
     *         the caller
     */
    @SuppressWarnings("rawtypes")
    public static OMClassReference newClassReference(String packageName, String className) {
        return new ClassReference<>(packageName, className);
    }

    /**
     * @return a resolved reference to the class-level element; its element type is left to the
     *         caller
     */
    @SuppressWarnings("rawtypes")
    public static OMClassReference newClassReference(IClassReferencable element) {
        return new ClassReference<>(element);
    }

    @SuppressWarnings("rawtypes")
    public static OMItemReference newItemReference(IItemReferencable element) {
        return new ItemReference<>(element);
    }
}
