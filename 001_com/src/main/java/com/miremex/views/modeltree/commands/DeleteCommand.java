/*
 * Wraps the delete command that PropertyChangeCommandFactory builds for one element and forwards
 * each ICommand call to it, so running, undoing, redoing, the name and the affected models all
 * come from that inner command.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Deletes one element of the model tree; undo puts it back where it was.
 */
public class DeleteCommand implements ICommand {

    /**
     * Built once in the constructor, so the element to delete is fixed when the command is made,
     * not when it runs.
     */
    private final ICommand delete;

    public DeleteCommand(AbstractModelElement element) {
        delete = PropertyChangeCommandFactory.createDeleteCommand(element);
    }

    @Override
    public void execute() {
        delete.execute();
    }

    @Override
    public void undo() {
        delete.undo();
    }

    @Override
    public void redo() {
        delete.redo();
    }

    @Override
    public String getCommandName() {
        return delete.getCommandName();
    }

    @Override
    public java.util.Set<? extends com.miremex.objectmodel.elements.OMModel> getModels() {
        return delete.getModels();
    }
}
