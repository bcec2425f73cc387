/*
 * Editor input contract for database table editors: gives the model element being edited and a
 * JDBC connection for its data.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.IDatabaseTable;

import java.sql.Connection;

import org.eclipse.ui.IEditorInput;

public interface IDatabaseTableEditorInput<T extends IDatabaseTable> extends IEditorInput {

   Connection getConnection();

   T getElement();
}
