/*
 * Base for actions that work on the table selection. run builds a fresh
 * NatTableSelectionInfoHolder from the editor and then calls runImpl, so subclasses see the
 * selection as it is when the action runs.
 */
package com.miremex.views.database.editor.action;

import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

public abstract class NatTableSelectionDependentAction implements Runnable {
    private final ISQLTableEditor editor;
    /**
     * Null until run is first called, so getSelectionInfoHolder returns null before then.
     */
    private NatTableSelectionInfoHolder selectionInfoHolder = null;

    public NatTableSelectionDependentAction(ISQLTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        selectionInfoHolder = new NatTableSelectionInfoHolder(editor);
        runImpl();
    }

    public abstract void runImpl();

    public ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> getTableEditor() {
        return editor;
    }

    public NatTableSelectionInfoHolder getSelectionInfoHolder() {
        return selectionInfoHolder;
    }
}
