package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Makes the commands that change the object model: set a property, create an element in a
 * container, delete an element.
 */
public class PropertyChangeCommandFactory {

    /**
     * @param target        an element, or a selection of elements (each is changed)
     * @param propertyName  the property, as named in {@link PropertyChangeCommand}
     * @param value         the new value
     */
    public static ICommand createCommand(Object target, String propertyName, Object value) {
        if (target instanceof IStructuredSelection) {
            CompoundCommand command = new CompoundCommand("Change " + propertyName);
            for (Object element : ((IStructuredSelection) target).toList()) {
                command.addCommand(new PropertyChangeCommand(element, propertyName, value));
            }
            return command;
        }
        return new PropertyChangeCommand(target, propertyName, value);
    }

    /**
     * @return a command that adds the element to the container; undo removes it
     */
    public static ICommand createCreateCommand(IContainer container, OMAbstractModelElement element) {
        return new CreateCommand(container, element);
    }

    /**
     * @return a command that adds the element the callback makes when the command first runs
     */
    public static ICommand createCreateCommand(IContainer container, CommandCallback callback) {
        return new CreateCommand(container, callback);
    }

    /**
     * @return a command that removes the element from its parent; undo puts it back where it was
     */
    public static ICommand createDeleteCommand(OMAbstractModelElement element) {
        return new ICommand() {
            private IContainer parent;
            private OMAbstractModelElement next;

            @Override
            public void execute() {
                parent = (IContainer) element.getParent();
                next = parent instanceof IOrderableContainer ? ((IOrderableContainer) parent).getFollowingElement(element) : null;
                parent.removeModelElement(element);
            }

            @Override
            public void undo() {
                if (parent instanceof IOrderableContainer) {
                    ((IOrderableContainer) parent).insertBefore(element, next);
                } else {
                    parent.addModelElement(element);
                }
            }

            @Override
            public void redo() {
                parent.removeModelElement(element);
            }

            @Override
            public String getCommandName() {
                return "Delete " + element.getName();
            }

            @Override
            public java.util.Set<com.miremex.objectmodel.elements.OMModel> getModels() {
                return modelsOf(parent != null ? parent : element);
            }
        };
    }

    /** @return the model of the element or container, if it is in one */
    private static java.util.Set<com.miremex.objectmodel.elements.OMModel> modelsOf(Object element) {
        com.miremex.objectmodel.elements.OMModel model = element instanceof OMAbstractModelElement ? ((OMAbstractModelElement) element).getModel() : null;
        return model == null ? java.util.Set.of() : java.util.Set.of(model);
    }
}
