/*
 * Deletes a batch of database elements in two steps: the workspace's database manager deletes
 * them, then one delete command per element, gathered in a compound command, takes each out of its
 * parent. Undo runs in reverse order, putting the elements back before the manager recreates them
 * in the model saved at execute. Redo repeats execute's order.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.IDatabaseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Deletes database tables, views and groups of one model at once: from the model and from the
 * model's database (through the workspace's database manager); undo creates them again.
 */
public class DeleteManyDatabaseElementCommand implements ICommand {

    private final List<IDatabaseElement> elements;
    private final CompoundCommand removal = new CompoundCommand();
    private Model model;

    public DeleteManyDatabaseElementCommand(Collection<? extends IDatabaseElement> elements) {
        this.elements = new ArrayList<>(elements);
        for (IDatabaseElement element : elements) {
            // Every element must be an AbstractModelElement, or this cast fails when the command
            // is built.
            removal.addCommand(PropertyChangeCommandFactory.createDeleteCommand((AbstractModelElement) element));
        }
    }

    @Override
    public void execute() {
        // The first element's model stands for all of them; an empty list leaves it null.
        model = elements.isEmpty() ? null : ((AbstractModelElement) elements.get(0)).getModel();
        // the database is changed first, while the elements still know their model
        database().deleteElements(elements);
        removal.execute();
    }

    @Override
    public void undo() {
        removal.undo();
        // Uses the saved model, because a removed element may no longer know it.
        database().createElements(model, elements);
    }

    @Override
    public void redo() {
        database().deleteElements(elements);
        removal.redo();
    }

    private static IDatabaseManager database() {
        return MiremexWorkspace.getWorkspace().getDatabaseManager();
    }

    @Override
    public String getCommandName() {
        return "Delete database elements";
    }

    @Override
    public java.util.Set<com.miremex.objectmodel.elements.OMModel> getModels() {
        return removal.getModels();
    }
}
