package com.miremex.objectmodel.commands;

/**
 * Told when a command stack runs a command and when its state changes.
 */
public interface ICommandStackListener {

    void startExecution();

    void endExecution();

    void stackChanged();
}
