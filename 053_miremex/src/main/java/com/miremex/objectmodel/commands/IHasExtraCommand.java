package com.miremex.objectmodel.commands;

/**
 * Collects commands that go with a change (run after it, undone before it).
 */
public interface IHasExtraCommand {

    void addExtraCommand(ICommand command);
}
