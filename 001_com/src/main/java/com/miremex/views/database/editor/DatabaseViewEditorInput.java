/*
 * Editor input that wraps a model DatabaseView for DatabaseViewEditor. It reports a fixed tooltip
 * and a factory id equal to that editor's class name, and inherits the connection lookup from its
 * base input.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.DatabaseView;

/**
 * The class implements connection to database columns for {@link DatabaseViewEditor}.
 */
public class DatabaseViewEditorInput extends MireMexTableEditorInput<DatabaseView> {

   public DatabaseViewEditorInput(DatabaseView tableView) {
      super(tableView);
   }

   @Override
   public String getToolTipText() {
      return "Database query";
   }

   @Override
   public String getFactoryId() {
      return "com.miremex.views.database.editor.DatabaseViewEditor";
   }

}
