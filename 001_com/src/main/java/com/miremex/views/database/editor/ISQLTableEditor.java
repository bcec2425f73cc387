/*
 * Contract shared by SQL table editors, with T the table type, E the row type and S the structure
 * type. It exposes the editor input, the editor's own command stack, batched row data, the table
 * structure, the NatTable with its selection layer, and three refresh operations.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.data.IBatchedList;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public interface ISQLTableEditor<T extends IDatabaseTable, E, S> {

   IDatabaseTableEditorInput<T> getTableEditorInput();

   ICommandStack getCommandStack();

   IBatchedList<E> getData();

   void setData(IBatchedList<E> data);

   S getStructure();

   void setStructure(S structure);

   NatTable getNatTable();

   SelectionLayer getSelectionLayer();

   void update();

   void updateData();

   void refresh();
}
