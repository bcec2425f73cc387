/*
 * Editor input that wraps a model DatabaseTable for DatabaseTableEditor. It reports a fixed
 * tooltip and a factory id equal to the editor's class name, and inherits the connection lookup.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.DatabaseTable;

/**
 * The class implements connection to database columns for {@link DatabaseTableEditor}.
 */
public class DatabaseTableEditorInput extends MireMexTableEditorInput<DatabaseTable> {

   public DatabaseTableEditorInput(DatabaseTable table) {
      super(table);
   }

   @Override
   public String getToolTipText() {
      return "Database table";
   }

   @Override
   public String getFactoryId() {
      return "com.miremex.views.database.editor.DatabaseTableEditor";
   }
}
