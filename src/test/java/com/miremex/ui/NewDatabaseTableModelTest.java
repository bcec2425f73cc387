package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;

/**
 * The new database table wizard's empty table: a table of the model's database, in the group the wizard was opened
 * on, with its key column al_id and one column to fill; undo takes it away again.
 */
class NewDatabaseTableModelTest {

	@Test
	void anEmptyTableIsCreatedInTheGroup() throws Exception {
		Model model = new Model();
		DatabaseGroup group = new DatabaseGroup();
		model.getDatabase().addModelElement(group);
		NewDatabaseTableModel newTable = new NewDatabaseTableModel(model, null, group);
		newTable.setMode(ImportMode.EMPTY_TABLE);

		ICommand command = newTable.buildCommand();
		command.execute();

		DatabaseTable table = newTable.getCreatedTable();
		assertEquals(java.util.List.of(table), model.getDatabase().getTables());
		assertSame(group, table.getGroup());
		assertEquals(2, table.getColumns().size());
		OMDatabaseColumn key = table.getColumns().get(0);
		assertEquals("al_id", key.getName());
		assertTrue(key.isAutoIncrement());
		assertSame(table, ((com.miremex.objectmodel.elements.AbstractModelElement) table.getColumns().get(1)).getParent());

		command.undo();
		assertTrue(model.getDatabase().getTables().isEmpty());
	}
}
