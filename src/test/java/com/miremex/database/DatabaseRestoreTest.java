package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.hsqldb.lib.tar.DbBackupMain;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.ElementFactory;
import com.miremex.util.FileUtils;

/**
 * A database backup restored as the restore action does it (the running database shut down, its folder replaced by
 * the archive's contents, the manager refreshed): the model gets back the tables of the backup with their columns,
 * and loses the table made after it.
 */
class DatabaseRestoreTest {

	@TempDir
	Path folder;

	@Test
	void theModelHasTheTablesOfTheRestoredBackup() throws Exception {
		Model model = new Model();
		model.setName("Depot");
		model.setModelFolder(folder.resolve("model").toString());
		ModelDatabaseManager manager = new ModelDatabaseManager();
		DatabaseTable orders = table("orders");
		model.getDatabase().addModelElement(orders);
		manager.createTable(model, orders);
		String archive = folder.resolve("backup.tar.gz").toString();
		try (Statement st = manager.getConnection(model).createStatement()) {
			st.execute("INSERT INTO orders (item) VALUES ('crate')");
			st.execute("BACKUP DATABASE TO '" + archive + "' BLOCKING");
		}
		DatabaseTable later = table("later");
		model.getDatabase().addModelElement(later);
		manager.createTable(model, later);

		manager.shutdownIfExists(model);
		String databaseFolder = model.getModelFolder() + File.separator + "database";
		FileUtils.deleteDirectory(new File(databaseFolder));
		DbBackupMain.main(new String[] { "--extract", archive, databaseFolder });
		manager.refresh(model);

		assertEquals(List.of("orders"), model.getDatabase().getTables().stream().map(DatabaseTable::getName).collect(Collectors.toList()));
		DatabaseTable restored = model.getDatabase().getTables().get(0);
		assertEquals(List.of("al_id", "item"), restored.getColumns().stream().map(OMDatabaseColumn::getName).collect(Collectors.toList()));
		assertTrue(restored.getColumns().get(0).isAutoIncrement());
		try (Statement st = manager.getConnection(model).createStatement();
				ResultSet rs = st.executeQuery("SELECT item FROM orders")) {
			assertTrue(rs.next());
			assertEquals("crate", rs.getString(1));
		}
		manager.shutdownIfExists(model);
	}

	private static DatabaseTable table(String name) {
		DatabaseTable table = new DatabaseTable();
		table.setName(name);
		DatabaseColumn item = new DatabaseColumn();
		item.setName("item");
		item.setType(new DatabaseColumnTypeSQL("VARCHAR(40)"));
		table.setColumns(List.of(ElementFactory.createIdColumn(table), item));
		return table;
	}
}
