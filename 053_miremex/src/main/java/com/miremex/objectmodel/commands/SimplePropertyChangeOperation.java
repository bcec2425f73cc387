package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.util.PropertyNameFormatter;

/**
 * A planned change of one property of an element (by a refactoring: rename, code format), shown
 * to the user before it is made; {@link CommandUtils} makes the commands that make it.
 */
public class SimplePropertyChangeOperation {

    private final AbstractModelElement element;
    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    /**
     * @param propertyName the property, named as in {@link PropertyChangeCommand}
     */
    public SimplePropertyChangeOperation(AbstractModelElement element, String propertyName, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        this.oldValue = element.getPropertyValue(propertyName);
        this.newValue = newValue;
    }

    public AbstractModelElement getElement() {
        return element;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getNewValue() {
        return newValue;
    }

    /** @return the property's name as the user reads it */
    public String getPropertyNameMessage() {
        return PropertyNameFormatter.format(propertyName);
    }

    /** @return the text (code) of the value before the change */
    public String getOldCode() {
        return code(oldValue);
    }

    /** @return the text (code) of the value after the change */
    public String getNewCode() {
        return code(newValue);
    }

    private static String code(Object value) {
        if (value instanceof ICodeValue) {
            return ((ICodeValue) value).getCode();
        }
        return value == null ? "" : String.valueOf(value); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return element + "." + propertyName + ": " + getOldCode() + " -> " + getNewCode(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
