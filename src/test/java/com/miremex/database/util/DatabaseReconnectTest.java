package com.miremex.database.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.ModelDatabaseManager;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.IDatabaseManager;

/**
 * Reconnecting a model's database (the reconnect action's step): the old connection is closed, a new one is open,
 * and the model has the table made in the database by SQL behind its back.
 */
class DatabaseReconnectTest {

	@Test
	void reconnectReadsTheDatabaseAnew(@TempDir Path folder) throws Exception {
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		IDatabaseManager manager = MiremexWorkspace.getWorkspace().getDatabaseManager();
		Model model = new Model();
		model.setModelFolder(folder.toString());
		Connection before = manager.getConnection(model);
		try (Statement st = before.createStatement()) {
			st.execute("CREATE TABLE extra (al_id INT, qty INT)");
		}

		DatabaseUtils.reconnect(model);

		assertTrue(before.isClosed());
		assertFalse(manager.getConnection(model).isClosed());
		assertEquals(List.of("extra"), model.getDatabase().getTables().stream().map(DatabaseTable::getName).collect(Collectors.toList()));
		manager.shutdownIfExists(model);
	}
}
