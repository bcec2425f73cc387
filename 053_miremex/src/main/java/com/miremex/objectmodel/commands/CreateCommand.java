package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;

import java.util.List;
import java.util.Set;

/**
 * Adds an element to a container; undo removes it. The element may be made by a callback when the
 * command first runs (then null makes the command do nothing).
 */
public class CreateCommand implements ICommand {

    private final IContainer container;
    private OMAbstractModelElement element;
    private CommandCallback callback;

    public CreateCommand(IContainer container, OMAbstractModelElement element) {
        this.container = container;
        this.element = element;
    }

    public CreateCommand(IContainer container, CommandCallback callback) {
        this.container = container;
        this.callback = callback;
    }

    /**
     * @return the element the command creates
     */
    public AbstractModelElement getElementInstance() {
        return (AbstractModelElement) element;
    }

    @Override
    public void execute() {
        if (callback != null) {
            element = callback.create(container);
            callback = null;
        }
        if (element != null) {
            container.addModelElement(element);
            if (isDatabaseElement()) {
                MiremexWorkspace.getWorkspace().getDatabaseManager().createElements((Model) element.getModel(), List.of((IDatabaseElement) element));
            } else if (isTableColumn()) {
                MiremexWorkspace.getWorkspace().getDatabaseManager().createColumn((DatabaseTable) container, (DatabaseColumn) element);
            }
        }
    }

    @Override
    public void undo() {
        if (element != null) {
            if (isDatabaseElement()) {
                MiremexWorkspace.getWorkspace().getDatabaseManager().deleteElements(List.of((IDatabaseElement) element));
            } else if (isTableColumn()) {
                MiremexWorkspace.getWorkspace().getDatabaseManager().deleteColumn((DatabaseTable) container, (DatabaseColumn) element);
            }
            container.removeModelElement(element);
        }
    }

    /**
     * @return whether the element is a table, view or group of a model's database: the database
     *         manager creates it in the database too (as {@link
     *         com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand} deletes it)
     */
    private boolean isDatabaseElement() {
        return container instanceof OMMireMexDatabase && element instanceof IDatabaseElement;
    }

    /**
     * @return whether the element is a column of a table of a model's database (added in the table
     *         editor): the database manager adds it to the table in the database too
     */
    private boolean isTableColumn() {
        return container instanceof DatabaseTable && element instanceof DatabaseColumn;
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public String getCommandName() {
        return element == null ? "Create" : "Create " + element.getName();
    }

    @Override
    public Set<OMModel> getModels() {
        OMModel model = container instanceof OMAbstractModelElement ? ((OMAbstractModelElement) container).getModel() : null;
        return model == null ? Set.of() : Set.of(model);
    }
}
