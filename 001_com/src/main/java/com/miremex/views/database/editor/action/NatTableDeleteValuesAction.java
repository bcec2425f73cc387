package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;

/**
 * Sets the selected cells to NULL, as one command of the editor's command stack.
 */
public class NatTableDeleteValuesAction extends NatTableSelectionDependentAction {

    public NatTableDeleteValuesAction(ISQLTableEditor tableEditor) {
        super(tableEditor);
    }

    @Override
    public void runImpl() {
        DatabaseTableEditorUtils.executeSetNullValuesCommand(getTableEditor(), getSelectionInfoHolder());
    }
}
