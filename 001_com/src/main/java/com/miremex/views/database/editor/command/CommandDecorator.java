/*
 * Wraps another command so that a given callback runs after each execute, undo and redo, while the
 * command name is passed through unchanged.
 */
package com.miremex.views.database.editor.command;

import com.miremex.objectmodel.commands.IBasicCommand;

public class CommandDecorator implements IBasicCommand {
    private final IBasicCommand command;
    private Runnable afterAction;

    public CommandDecorator(IBasicCommand command, Runnable afterAction) {
        this.command = command;
        this.afterAction = afterAction;
    }

    @Override
    public void execute() {
        // If the wrapped call throws, the callback does not run.
        command.execute();
        afterAction.run();
    }

    @Override
    public void undo() {
        command.undo();
        afterAction.run();
    }

    @Override
    public void redo() {
        command.redo();
        afterAction.run();
    }

    @Override
    public String getCommandName() {
        return command.getCommandName();
    }

}
