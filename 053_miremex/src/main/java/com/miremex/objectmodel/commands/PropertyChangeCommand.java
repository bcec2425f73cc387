package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sets a property of an element; undo gives the property back its old value. The property is
 * named as the user sees it ("Description", "Database Group") or as a constant
 * ("DATABASE_GROUP"): spaces, underscores and case don't matter. Given a selection (any Iterable
 * that is not itself a model element), it sets the property on every selected element.
 */
public class PropertyChangeCommand implements ICommand {

    private final Object element;
    private final String propertyName;
    private final PropertyDescriptor property;
    private final Object newValue;
    private Object oldValue;
    /** For a selection: one command for each selected element, else null. */
    private final List<PropertyChangeCommand> parts;

    public PropertyChangeCommand(Object element, String propertyName, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        this.newValue = newValue;
        if (element instanceof Iterable && !(element instanceof AbstractModelElement)) {
            parts = new ArrayList<>();
            for (Object selected : (Iterable<?>) element) {
                parts.add(new PropertyChangeCommand(selected, propertyName, newValue));
            }
            property = null;
            return;
        }
        parts = null;
        this.property = findProperty(element.getClass(), propertyName);
        if (property.getWriteMethod() == null) {
            throw new IllegalArgumentException("Property '" + propertyName + "' of " + element.getClass().getName() + " can't be set");
        }
    }

    /**
     * @return the property of the class with that name or display name, spaces, underscores and case
     *     aside
     * @throws IllegalArgumentException if there is none
     */
    public static PropertyDescriptor findProperty(Class<?> type, String propertyName) {
        String key = normalize(propertyName);
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                if (normalize(pd.getName()).equals(key)) {
                    return withWideSetter(type, pd);
                }
            }
            // a display name given by an interface's BeanInfo
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                PropertyDescriptor named = findDisplayNamed(c, key);
                if (named != null) {
                    return findProperty(type, named.getName());
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No property '" + propertyName + "' in " + type.getName());
    }

    /**
     * @return the property, given the setter that takes a wider type than its getter returns (the
     *     plain class's getter, the OM interface's setter) if the beans introspector found none
     */
    private static PropertyDescriptor withWideSetter(Class<?> type, PropertyDescriptor pd) throws IntrospectionException {
        Method getter = pd.getReadMethod();
        if (pd.getWriteMethod() != null || getter == null) {
            return pd;
        }
        String setterName = "set" + Character.toUpperCase(pd.getName().charAt(0)) + pd.getName().substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(setterName) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
                return new PropertyDescriptor(pd.getName(), getter, m);
            }
        }
        return pd;
    }

    /**
     * @return the property that an interface of the type, or an interface they extend, shows
     *     under the display name key, or null
     */
    private static PropertyDescriptor findDisplayNamed(Class<?> type, String key) throws IntrospectionException {
        for (Class<?> i : type.getInterfaces()) {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(i).getPropertyDescriptors()) {
                if (!pd.getName().equals(pd.getDisplayName()) && normalize(pd.getDisplayName()).equals(key)) {
                    return pd;
                }
            }
            PropertyDescriptor inherited = findDisplayNamed(i, key);
            if (inherited != null) {
                return inherited;
            }
        }
        return null;
    }

    private static String normalize(String name) {
        return name.replaceAll("[\\s_]", "").toLowerCase(Locale.ROOT);
    }

    public Object getElement() {
        return element;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public void execute() {
        if (parts != null) {
            parts.forEach(PropertyChangeCommand::execute);
            return;
        }
        Method getter = property.getReadMethod();
        oldValue = getter != null ? invoke(getter) : null;
        set(oldValue, newValue);
    }

    @Override
    public void undo() {
        if (parts != null) {
            for (int i = parts.size() - 1; i >= 0; i--) {
                parts.get(i).undo();
            }
            return;
        }
        set(newValue, oldValue);
    }

    @Override
    public void redo() {
        if (parts != null) {
            parts.forEach(PropertyChangeCommand::redo);
            return;
        }
        set(oldValue, newValue);
    }

    /**
     * Sets the property and tells the element's listeners.
     */
    private void set(Object from, Object to) {
        invoke(property.getWriteMethod(), to);
        if (element instanceof AbstractModelElement) {
            ((AbstractModelElement) element).firePropertyChange(propertyName, from, to);
        }
    }

    @Override
    public String getCommandName() {
        return "Change " + propertyName;
    }

    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(element, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    /**
     * @return the models of the changed element (of each selected element)
     */
    @Override
    public java.util.Set<com.miremex.objectmodel.elements.OMModel> getModels() {
        java.util.Set<com.miremex.objectmodel.elements.OMModel> models = new java.util.LinkedHashSet<>();
        if (parts != null) {
            parts.forEach(part -> models.addAll(part.getModels()));
        } else if (element instanceof com.miremex.objectmodel.elements.OMAbstractModelElement) {
            com.miremex.objectmodel.elements.OMModel model = ((com.miremex.objectmodel.elements.OMAbstractModelElement) element).getModel();
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }
}
