package com.miremex.objectmodel.commands;

/**
 * A change of the object model that can be done, undone and redone.
 */
public interface ICommand extends IBasicCommand {
}
