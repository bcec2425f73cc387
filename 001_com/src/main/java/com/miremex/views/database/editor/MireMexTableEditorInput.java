/*
 * Base editor input for model database tables. It stores the element through AbstractEditorInput
 * and finds the JDBC connection for it.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;

import editor.AbstractEditorInput;

import java.sql.Connection;

/**
 * Implement the specific methods for editors of MireMex tables.
 *
 * @param <T> model table
 */
public abstract class MireMexTableEditorInput<T extends AbstractDatabaseTable<?>> extends AbstractEditorInput<T>
         implements IDatabaseTableEditorInput<T> {

   public MireMexTableEditorInput(T table) {
      super(table);
   }

   @Override
   public Connection getConnection() {
      // Looked up on every call from the workspace database manager by the element's model, so
      // each table uses the connection of its own model.
      return MiremexWorkspace.getWorkspace().getDatabaseManager().getConnection(getElement().getModel());
   }
}
