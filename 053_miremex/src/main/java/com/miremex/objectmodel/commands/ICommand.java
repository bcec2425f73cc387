package com.miremex.objectmodel.commands;

/**
 * A change of the object model that can be done, undone and redone.
 */
public interface ICommand extends IBasicCommand {

    /**
     * @return the models the command changes (whose undo history it belongs to)
     */
    default java.util.Set<? extends com.miremex.objectmodel.elements.OMModel> getModels() {
        return java.util.Set.of();
    }
}
