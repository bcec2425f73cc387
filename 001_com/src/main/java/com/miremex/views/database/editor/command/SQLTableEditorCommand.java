/*
 * Holds the table editor shared by the database table commands. Subclasses reach its structure,
 * input and connection through getTableEditor, which returns the stored raw-typed editor under its
 * parameterized type.
 */
package com.miremex.views.database.editor.command;

import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

public abstract class SQLTableEditorCommand implements IBasicCommand {

  private final ISQLTableEditor editor;

  public SQLTableEditorCommand(ISQLTableEditor editor) {
    this.editor = editor;
  }

  public ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> getTableEditor() {
    return editor;
  }
}
