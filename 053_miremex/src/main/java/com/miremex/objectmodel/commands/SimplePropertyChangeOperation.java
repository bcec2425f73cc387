package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.PropertyNameFormatter;

/**
 * A planned change of one property of an element (by a refactoring: rename, code format), shown
 * to the user before it is made; {@link CommandUtils} makes the commands that make it.
 */
public class SimplePropertyChangeOperation {

    private final AbstractModelElement element;
    private final String propertyName;
    /** What the change sets: the element's property, or the "Value" of its indexed parameter value */
    private final AbstractModelElement target;
    private final String targetPropertyName;
    private final Object oldValue;
    private final Object newValue;

    /**
     * @param propertyName the property, named as in {@link PropertyChangeCommand}, or a parameter
     *        value by its index, as code visitors name it ("Parameter Value 0")
     */
    public SimplePropertyChangeOperation(AbstractModelElement element, String propertyName, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        OMParamValue paramValue = element instanceof IParameterized ? ModelUtilities.findPrefixedProperty((IParameterized) element,
                IParameterized::getParamValues, propertyName, "Parameter Value ") : null; //$NON-NLS-1$
        this.target = paramValue instanceof AbstractModelElement ? (AbstractModelElement) paramValue : element;
        this.targetPropertyName = target != element ? "Value" : propertyName; //$NON-NLS-1$
        this.oldValue = target.getPropertyValue(targetPropertyName);
        this.newValue = newValue;
    }

    /** The element (an indexed parameter value's, its own) whose property the change sets */
    AbstractModelElement getTarget() {
        return target;
    }

    String getTargetPropertyName() {
        return targetPropertyName;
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
