package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;

/**
 * Copies the selected cells to the clipboard, then sets them to NULL.
 */
public class NatTableCutAction extends NatTableCopyAction {

    public NatTableCutAction(ISQLTableEditor tableEditor) {
        super(tableEditor);
    }

    @Override
    public void runImpl() {
        super.runImpl();
        DatabaseTableEditorUtils.executeSetNullValuesCommand(getTableEditor(), getSelectionInfoHolder());
    }
}
