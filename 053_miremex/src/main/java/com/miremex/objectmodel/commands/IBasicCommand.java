package com.miremex.objectmodel.commands;

/**
 * A change that can be done, undone and redone.
 */
public interface IBasicCommand {

    void execute();

    void undo();

    void redo();

    /**
     * @return the name shown to the user (e.g. in the Undo menu item)
     */
    String getCommandName();
}
