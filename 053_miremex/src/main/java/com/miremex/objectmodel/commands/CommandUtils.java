package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Helpers making property change commands.
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * @return one command making all the operations, in their order, named {@code name}
     */
    public static CompoundCommand convertToNewPropertyChangeCommandsWithCompoundCommand(String name, List<SimplePropertyChangeOperation> operations) {
        CompoundCommand command = new CompoundCommand(name);
        for (SimplePropertyChangeOperation operation : operations) {
            command.addCommand(new PropertyChangeCommand(operation.getTarget(), operation.getTargetPropertyName(), operation.getNewValue()));
        }
        return command;
    }

    /**
     * Adds to {@code result} the command setting the element's property to the value, unless the
     * property has that value already.
     */
    public static void createCommandWithCheck(Collection<ICommand> result, Object element, String propertyName, Object value) {
        if (element instanceof AbstractModelElement && Objects.equals(((AbstractModelElement) element).getPropertyValue(propertyName), value)) {
            return;
        }
        result.add(new PropertyChangeCommand(element, propertyName, value));
    }
}
