package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.ModelDatabaseManager;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;

/**
 * The new database table wizard's empty table: a table of the model's database, in the group the wizard was opened
 * on, with its key column al_id and one column to fill, created in the model's HSQLDB database (as a column the table
 * editor adds); undo takes it away from both again. Cells pasted as a new table fill it, its columns named by
 * default when their first row holds no names.
 */
class NewDatabaseTableModelTest {

	@Test
	void anEmptyTableIsCreatedInTheGroup(@TempDir Path folder) throws Exception {
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		Model model = new Model();
		model.setModelFolder(folder.toString());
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
		Connection connection = MiremexWorkspace.getWorkspace().getDatabaseManager().getConnection(model);
		assertTrue(exists(connection, table.getName()));
		// a column added as the table editor adds it
		com.miremex.objectmodel.elements.database.DatabaseColumn added = ElementFactory.create(com.miremex.objectmodel.elements.database.DatabaseColumn.class, table);
		com.miremex.objectmodel.commands.PropertyChangeCommandFactory.createCreateCommand(table, added).execute();
		try (ResultSet rs = connection.getMetaData().getColumns(null, "PUBLIC", table.getName().toUpperCase(), added.getName().toUpperCase())) {
			assertTrue(rs.next());
		}

		command.undo();
		assertTrue(model.getDatabase().getTables().isEmpty());
		assertFalse(exists(connection, table.getName()));
		MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
	}

	@Test
	void pastedCellsWithoutANamesRowMakeATableOfDefaultColumnNames(@TempDir Path folder) throws Exception {
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		Model model = new Model();
		model.setModelFolder(folder.toString());
		NewDatabaseTableModel newTable = new NewDatabaseTableModel(model, null, null);
		// the cells as the clipboard gives them (XML Spreadsheet): a number and a text a row
		String ss = "urn:schemas-microsoft-com:office:spreadsheet";
		String cells = "<Workbook xmlns=\"" + ss + "\" xmlns:ss=\"" + ss + "\"><Worksheet><Table>"
				+ "<Row><Cell><Data ss:Type=\"Number\">1</Data></Cell><Cell><Data ss:Type=\"String\">apple</Data></Cell></Row>"
				+ "<Row><Cell><Data ss:Type=\"Number\">2.5</Data></Cell><Cell><Data ss:Type=\"String\">pear</Data></Cell></Row>"
				+ "</Table></Worksheet></Workbook>";
		java.lang.reflect.Field clipboard = ExcelClipboardTableImporter.class.getDeclaredField("excelClipboardData");
		clipboard.setAccessible(true);
		clipboard.set(newTable.getClipboardHelper(), cells.getBytes());
		newTable.setMode(ImportMode.FROM_EXCEL_CLIPBOARD);

		newTable.buildCommand().execute();

		DatabaseTable table = newTable.getCreatedTable();
		assertEquals(java.util.List.of("al_id", "column", "column1"), table.getColumns().stream().map(OMDatabaseColumn::getName).toList());
		Connection connection = MiremexWorkspace.getWorkspace().getDatabaseManager().getConnection(model);
		try (ResultSet rs = connection.createStatement().executeQuery("SELECT column, column1 FROM " + ModelDatabaseManager.sqlName(table.getName()) + " ORDER BY al_id")) {
			assertTrue(rs.next());
			assertEquals(1.0, rs.getDouble(1));
			assertEquals("apple", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("pear", rs.getString(2));
			assertFalse(rs.next());
		}
		MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
	}

	private static boolean exists(Connection connection, String table) throws Exception {
		try (ResultSet rs = connection.getMetaData().getTables(null, "PUBLIC", table.toUpperCase(), null)) {
			return rs.next();
		}
	}
}
