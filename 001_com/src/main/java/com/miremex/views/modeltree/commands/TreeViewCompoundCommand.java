package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.views.modeltree.ModelTreeView;

/**
 * A compound command on the model tree's elements: after it runs, is undone or redone, the model
 * tree (if open) shows the changed structure.
 */
public class TreeViewCompoundCommand extends CompoundCommand {

    public TreeViewCompoundCommand(String name) {
        super(name);
    }

    @Override
    public void execute() {
        super.execute();
        refreshTree();
    }

    @Override
    public void undo() {
        super.undo();
        refreshTree();
    }

    @Override
    public void redo() {
        super.redo();
        refreshTree();
    }

    private static void refreshTree() {
        ModelTreeView view = org.eclipse.ui.PlatformUI.isWorkbenchRunning() ? CommandUtil.getTreeView() : null;
        if (view != null && view.getViewer() != null) {
            view.getViewer().refresh();
        }
    }
}
