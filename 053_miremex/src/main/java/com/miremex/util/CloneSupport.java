package com.miremex.util;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IFieldList;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Copies of model objects: a new object of the same class with the same field values; and the
 * fixes that make copies (clones) of model elements refer to each other instead of to their
 * originals when they are pasted.
 */
public final class CloneSupport {

    public static final CloneSupport DEFAULT = new CloneSupport();

    private CloneSupport() {
    }

    /** @return a copy of the field list, its field values copied too, to be written without changing it */
    public IFieldList cloneFieldList(IFieldList list) {
        return SerializationUtils.clone(list);
    }

    /**
     * @return a copy of the object made by its class's no-argument constructor, with the values of
     *         all its instance fields (the field values themselves are shared)
     * @throws IllegalStateException if the class can't be made
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return (T) copy;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Can't copy " + object.getClass().getName(), e); //$NON-NLS-1$
        }
    }

    /** How far a clone pasted next to its original is moved (right and down). */
    private static final double PASTE_OFFSET = 10;

    /**
     * @return the elements copied along with the given ones and not among them: the presentation
     *         of each embedded object, and each connection from one of them to another
     */
    public static List<Object> addChilds(List<Object> elements) {
        List<Object> result = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof EmbeddedObject) {
                addNew(((EmbeddedObject) element).getPresentation(), elements, result);
            }
            if (element instanceof AbstractModelElement) {
                for (IConnection connection : ((AbstractModelElement) element).getOutgoingConnections()) {
                    if (elements.contains(connection.getTarget())) {
                        addNew(connection, elements, result);
                    }
                }
            }
        }
        return result;
    }

    private static void addNew(Object element, List<Object> elements, List<Object> result) {
        if (element != null && !elements.contains(element) && !result.contains(element)) {
            result.add(element);
        }
    }

    /**
     * Makes the clones (and the elements inside them) refer to each other where their originals
     * did: a reference from a clone to an original that was cloned too now points at that clone.
     */
    public static void restoreClonesRelations(Map<? extends AbstractModelElement, ? extends AbstractModelElement> origToClone) {
        Map<Object, Object> all = new IdentityHashMap<>();
        origToClone.forEach((orig, clone) -> pair(orig, clone, all));
        for (Object clone : new ArrayList<>(all.values())) {
            replaceFieldValues(clone, value -> all.containsKey(value) ? all.get(value) : value);
        }
    }

    /** Maps the original to its clone, and each element inside the original to its copy. */
    private static void pair(Object orig, Object clone, Map<Object, Object> all) {
        all.put(orig, clone);
        if (orig instanceof IReadContainer && clone instanceof IReadContainer && orig != clone) {
            List<?> origChildren = new ArrayList<>(((IReadContainer<?>) orig).getChildren());
            List<?> cloneChildren = new ArrayList<>(((IReadContainer<?>) clone).getChildren());
            for (int i = 0; i < origChildren.size() && i < cloneChildren.size(); i++) {
                pair(origChildren.get(i), cloneChildren.get(i), all);
            }
        }
    }

    /**
     * Makes the clones that refer to a dimension of another model refer to the dimension of the
     * same name in their own model, if it has one.
     */
    public static void restoreDimensionRelations(Map<? extends AbstractModelElement, ? extends AbstractModelElement> origToClone) {
        for (AbstractModelElement clone : origToClone.values()) {
            Model model = clone.getModel();
            if (model == null) {
                continue;
            }
            List<Dimension> dimensions = ObjModelUtils.findElements(model, Dimension.class);
            replaceReferences(clone, value -> {
                if (value instanceof IReference && ((IReference<?>) value).getElement() instanceof Dimension
                        && ((Dimension) ((IReference<?>) value).getElement()).getModel() != model) {
                    String name = ((IReference<?>) value).getElementName();
                    for (Dimension d : dimensions) {
                        if (d.getName() != null && d.getName().equals(name)) {
                            return new DimensionReference(d);
                        }
                    }
                }
                return value;
            });
        }
    }

    /**
     * Joins the pasted elements to the model: each pasted connection is registered at the
     * elements it connects.
     */
    public static void fixElementsToPaste(Collection<? extends AbstractModelElement> clones) {
        for (AbstractModelElement clone : clones) {
            if (clone instanceof IConnection) {
                IConnection connection = (IConnection) clone;
                if (connection.getSource() instanceof AbstractModelElement) {
                    ((AbstractModelElement) connection.getSource()).addOutgoingConnection(connection);
                }
                if (connection.getTarget() instanceof AbstractModelElement) {
                    ((AbstractModelElement) connection.getTarget()).addIncomingConnection(connection);
                }
            }
        }
    }

    /**
     * Moves each graphical clone pasted into the container of its original a step right and down,
     * so it does not hide the original.
     */
    public static void fixCloneCoordinates(Map<? extends AbstractModelElement, ? extends AbstractModelElement> origToClone) {
        origToClone.forEach((orig, clone) -> {
            if (clone instanceof AbstractGraphicalElement && clone.getParent() != null && clone.getParent() == orig.getParent()) {
                AbstractGraphicalElement shape = (AbstractGraphicalElement) clone;
                shape.setX(shape.getX() + PASTE_OFFSET);
                shape.setY(shape.getY() + PASTE_OFFSET);
            }
        });
    }

    /**
     * Replaces the values the element and the elements inside it hold (in their own fields, and
     * in lists held there) by what the replacement gives for them.
     */
    public static void replaceReferences(AbstractModelElement element, UnaryOperator<Object> replacement) {
        replaceFieldValues(element, replacement);
        if (element instanceof IReadContainer) {
            for (Object child : ((IReadContainer<?>) element).getChildren()) {
                if (child instanceof AbstractModelElement) {
                    replaceReferences((AbstractModelElement) child, replacement);
                }
            }
        }
    }

    /**
     * The fields of the tree and identity kept by AbstractModelElement and
     * AbstractContainerElement (parent, children, listeners, ...) are left alone.
     */
    private static void replaceFieldValues(Object element, UnaryOperator<Object> replacement) {
        for (Class<?> c = element.getClass(); c != AbstractModelElement.class && c != AbstractContainerElement.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(element);
                    if (value instanceof List) {
                        List<Object> replaced = new ArrayList<>();
                        boolean changed = false;
                        for (Object item : (List<?>) value) {
                            Object r = replacement.apply(item);
                            changed |= r != item;
                            replaced.add(r);
                        }
                        if (changed) {
                            field.set(element, replaced);
                        }
                    } else if (value != null) {
                        Object r = replacement.apply(value);
                        if (r != value) {
                            field.set(element, r);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
