package com.miremex.objectmodel.commands;

/**
 * The done commands, which can be undone in reverse order and redone.
 */
public interface ICommandStack<C extends IBasicCommand> {

    /**
     * Executes the command and puts it on the undo stack; the redo stack is cleared.
     */
    void execute(C command);

    void undo();

    void redo();

    boolean canUndo();

    boolean canRedo();

    /**
     * @return the command that {@link #undo()} would undo, or null
     */
    C getUndoCommand();

    /**
     * @return the command that {@link #redo()} would redo, or null
     */
    C getRedoCommand();

    void clearStack();

    /**
     * Removes the commands the filter accepts from the undo and redo stacks.
     */
    void clearStack(java.util.function.Predicate<? super C> filter);

    /**
     * Removes from the undo and redo stacks the commands that change the given (closed) models.
     */
    default void clearStack(java.util.Collection<?> models) {
        clearStack(command -> command instanceof ICommand && !java.util.Collections.disjoint(((ICommand) command).getModels(), models));
    }

    void addCommandStackListener(ICommandStackListener listener);

    void removeCommandStackListener(ICommandStackListener listener);

    /**
     * Tells the listeners that the stack changed.
     */
    void notifyStackChanged();
}
