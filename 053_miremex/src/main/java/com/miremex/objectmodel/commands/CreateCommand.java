package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.Set;

/**
 * Adds an element to a container; undo removes it.
 */
public class CreateCommand implements ICommand {

    private final IContainer container;
    private final OMAbstractModelElement element;

    public CreateCommand(IContainer container, OMAbstractModelElement element) {
        this.container = container;
        this.element = element;
    }

    /**
     * @return the element the command creates
     */
    public AbstractModelElement getElementInstance() {
        return (AbstractModelElement) element;
    }

    @Override
    public void execute() {
        container.addModelElement(element);
    }

    @Override
    public void undo() {
        container.removeModelElement(element);
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public String getCommandName() {
        return "Create " + element.getName();
    }

    @Override
    public Set<OMModel> getModels() {
        OMModel model = container instanceof OMAbstractModelElement ? ((OMAbstractModelElement) container).getModel() : null;
        return model == null ? Set.of() : Set.of(model);
    }
}
