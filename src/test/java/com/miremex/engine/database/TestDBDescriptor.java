package com.miremex.engine.database;

import java.sql.Connection;
import java.sql.Statement;

/**
 * The database descriptor of the test model: on start-up it makes the table <code>items</code>
 * (emptied, as the database file outlives a run); on finish it exports nothing.
 */
public class TestDBDescriptor implements DBInfo, TableDataImporter, TableDataExporter {

	@Override
	public DatabaseCustomType[] getCustomTypes() {
		return new DatabaseCustomType[0];
	}

	@Override
	public void importTableDataOnStartup(Connection connection) throws Exception {
		try (Statement st = connection.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS items (id INTEGER PRIMARY KEY, name VARCHAR(20), amount DOUBLE)");
			st.execute("DELETE FROM items");
		}
	}

	@Override
	public void exportTableDataOnFinish(Connection connection) throws Exception {
	}
}
