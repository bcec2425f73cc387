package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Sets a property of an element; undo gives the property back its old value. The property is
 * named as the user sees it ("Description", "Database Group") or as a constant
 * ("DATABASE_GROUP"): spaces, underscores and case don't matter.
 */
public class PropertyChangeCommand implements ICommand {

    private final Object element;
    private final String propertyName;
    private final PropertyDescriptor property;
    private final Object newValue;
    private Object oldValue;

    public PropertyChangeCommand(Object element, String propertyName, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        this.property = findProperty(element.getClass(), propertyName);
        if (property.getWriteMethod() == null) {
            throw new IllegalArgumentException("Property '" + propertyName + "' of " + element.getClass().getName() + " can't be set");
        }
        this.newValue = newValue;
    }

    /**
     * @return the property of the class with that name, spaces, underscores and case aside
     * @throws IllegalArgumentException if there is none
     */
    public static PropertyDescriptor findProperty(Class<?> type, String propertyName) {
        String key = normalize(propertyName);
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                if (normalize(pd.getName()).equals(key)) {
                    return pd;
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No property '" + propertyName + "' in " + type.getName());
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
        Method getter = property.getReadMethod();
        oldValue = getter != null ? invoke(getter) : null;
        set(oldValue, newValue);
    }

    @Override
    public void undo() {
        set(newValue, oldValue);
    }

    @Override
    public void redo() {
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
}
