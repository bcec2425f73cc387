package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Makes the commands that change a list property of an element: add, remove, move an item, or
 * replace the whole list. The property is named by a string: "INPUTS_REFERENCES" and
 * "OUTPUT_REFERENCES" are the inputs and outputs a run configuration holds as its children,
 * "Model Or Library Dependencies" the dependencies of a model. Each command replaces the list's
 * content, undo puts the old content back, and both tell the element's listeners under the
 * property's name.
 */
public class ALObservableListCommandFactory<T> {

    private final Object element;
    private final String propertyName;

    public ALObservableListCommandFactory(Object element, String propertyName) {
        this.element = element;
        this.propertyName = propertyName;
    }

    /** @return a command that appends the item to the list */
    public ICommand createAddCommand(T item) {
        return new ListCommand("Add", () -> {
            List<T> list = new ArrayList<>(read());
            list.add(item);
            return list;
        });
    }

    /** @return a command that removes the item from the list */
    public ICommand createRemoveCommand(T item) {
        return new ListCommand("Remove", () -> {
            List<T> list = new ArrayList<>(read());
            list.remove(item);
            return list;
        });
    }

    /** @return a command that moves the item at oldIndex to newIndex */
    public ICommand createMoveCommand(int oldIndex, int newIndex) {
        return new ListCommand("Move", () -> {
            List<T> list = new ArrayList<>(read());
            list.add(newIndex, list.remove(oldIndex));
            return list;
        });
    }

    /** @return a command that replaces the list's content with the supplied list */
    public ICommand createReplaceAllCommand(Supplier<List<T>> newContent) {
        return new ListCommand("Change", () -> new ArrayList<>(newContent.get()));
    }

    /** @return the kind of children the property lists, or null if it is a list of its own */
    private Class<?> childKind() {
        switch (propertyName) {
            case "INPUTS_REFERENCES":
                return RunConfigurationInput.class;
            case "OUTPUT_REFERENCES":
                return RunConfigurationOutput.class;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private List<T> read() {
        Class<?> kind = childKind();
        if (kind == null) {
            return (List<T>) ((OMModel) element).getDependencies();
        }
        List<T> list = new ArrayList<>();
        for (Object child : ((AbstractContainerElement) element).getChildren()) {
            if (kind.isInstance(child)) {
                list.add((T) child);
            }
        }
        return list;
    }

    private void write(List<T> from, List<T> to) {
        if (childKind() == null) {
            List<T> list = read();
            list.clear();
            list.addAll(to);
        } else {
            IContainer container = (IContainer) element;
            from.forEach(child -> container.removeModelElement((OMAbstractModelElement) child));
            to.forEach(child -> container.addModelElement((OMAbstractModelElement) child));
        }
        if (element instanceof AbstractModelElement) {
            ((AbstractModelElement) element).firePropertyChange(propertyName, from, to);
        }
    }

    private class ListCommand implements ICommand {
        private final String action;
        private final Supplier<List<T>> newContent;
        private List<T> oldList;
        private List<T> newList;

        ListCommand(String action, Supplier<List<T>> newContent) {
            this.action = action;
            this.newContent = newContent;
        }

        @Override
        public void execute() {
            oldList = new ArrayList<>(read());
            newList = newContent.get();
            write(oldList, newList);
        }

        @Override
        public void undo() {
            write(newList, oldList);
        }

        @Override
        public void redo() {
            write(oldList, newList);
        }

        @Override
        public String getCommandName() {
            return action + " " + propertyName;
        }

        @Override
        public Set<OMModel> getModels() {
            OMModel model = element instanceof OMAbstractModelElement ? ((OMAbstractModelElement) element).getModel() : null;
            return model == null ? Set.of() : Set.of(model);
        }
    }
}
