package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStack;

/**
 * The workspace of the editor: the open models and libraries, and the command stack through which
 * they are changed.
 */
public class MiremexWorkspace extends WorkspaceContext {

    private static final MiremexWorkspace WORKSPACE = new MiremexWorkspace();
    private static final ICommandStack<ICommand> COMMAND_STACK = new BasicCommandStack<>();

    protected MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return WORKSPACE;
    }

    public static ICommandStack<ICommand> getCommandStack() {
        return COMMAND_STACK;
    }
}
