package com.miremex.objectmodel.commands;

/**
 * Sets a property of one element, named as in {@link PropertyChangeCommand}; undo gives it back
 * its old value.
 */
public class ElementPropertyChangeCommand extends PropertyChangeCommand {

    public ElementPropertyChangeCommand(Object element, String propertyName, Object newValue) {
        super(element, propertyName, newValue);
    }
}
