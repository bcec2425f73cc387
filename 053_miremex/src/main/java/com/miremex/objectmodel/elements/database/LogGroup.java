/*
 * Shows the database's log tables as the children of a tree folder, computing them from the
 * database on each call rather than keeping its own list.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

/**
 * The model-tree folder of the database's log tables.
 */
public class LogGroup extends AbstractGroup {

    private final MireMexDatabase database;

    public LogGroup(MireMexDatabase database, String name) {
        super(database, name);
        this.database = database;
    }

    public MireMexDatabase getDatabase() {
        return database;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        // Log tables that are not tree nodes are dropped, and views never appear, since
        // getAllTables returns tables only.
        return database.getAllTables().stream()
                .filter(OMAbstractDatabaseTable::isLog)
                .filter(ITreeNode.class::isInstance).map(ITreeNode.class::cast)
                .toArray(ITreeNode[]::new);
    }
}
