package com.miremex.database;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.ui.ElementFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports the tables of an external database (an Excel or Access file, or a database server) into
 * a model's database: the settings list its tables as model tables with their columns, the import
 * command puts the chosen ones into the model (replacing a table of the same name if so set), and
 * the tables are then filled with the external rows.
 */
public class DatabaseImporter {

	private final Database database;
	private final MireMexDatabase miremexDatabase;

	public DatabaseImporter(Database database, MireMexDatabase miremexDatabase) {
		this.database = database;
		this.miremexDatabase = miremexDatabase;
	}

	/**
	 * @return the tables of the external database, each as the model table it would become
	 */
	public DatabaseImportSettings getSettings(IProgressMonitor monitor) throws SQLException {
		DatabaseImportSettings settings = new DatabaseImportSettings();
		try (Connection connection = connect()) {
			List<String> externalNames = new ArrayList<>();
			List<String> names = new ArrayList<>();
			try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) { //$NON-NLS-1$ //$NON-NLS-2$
				while (tables.next()) {
					String schema = tables.getString("TABLE_SCHEM"); //$NON-NLS-1$
					String name = tables.getString("TABLE_NAME"); //$NON-NLS-1$
					externalNames.add((schema == null ? "" : quote(schema) + ".") + quote(name)); //$NON-NLS-1$ //$NON-NLS-2$
					names.add(name);
				}
			}
			monitor.beginTask("Reading tables", names.size()); //$NON-NLS-1$
			for (int i = 0; i < names.size(); i++) {
				DatabaseTable table = new DatabaseTable();
				table.setName(DatabaseUtils.getValidColumnName(DatabaseUtils.getDBElementNameFromConnection(names.get(i))));
				List<OMDatabaseColumn> columns = new ArrayList<>();
				columns.add(ElementFactory.createIdColumn(table));
				try (Statement statement = connection.createStatement();
						ResultSet rows = statement.executeQuery("SELECT * FROM " + externalNames.get(i))) { //$NON-NLS-1$
					ResultSetMetaData metaData = rows.getMetaData();
					for (int c = 1; c <= metaData.getColumnCount(); c++) {
						DatabaseColumn column = new DatabaseColumn();
						column.setName(DatabaseUtils.getValidColumnName(DatabaseUtils.getDBElementNameFromConnection(metaData.getColumnName(c))));
						column.setType(new DatabaseColumnTypeSQL(DatabaseJDBCType.valueOf(metaData.getColumnType(c)).getDefaultSQLTypeDefinition()));
						column.setParent(table);
						columns.add(column);
					}
				}
				table.setColumns(columns);
				TableImportSettings tableSettings = new TableImportSettings(externalNames.get(i), false);
				miremexDatabase.getTables().stream().filter(t -> t.getName().equals(table.getName())).findFirst()
						.ifPresent(tableSettings::setConflictingTable);
				settings.getTableSettings().put(table, tableSettings);
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		return settings;
	}

	/**
	 * @return the command that puts the tables into the model (and so into its database);
	 *         a table with a final name is named so, a conflicting table is deleted first when it
	 *         is to be overwritten
	 */
	public ICommand createImportCommand(DatabaseImportSettings settings) {
		CompoundCommand command = new CompoundCommand("Import tables"); //$NON-NLS-1$
		for (Map.Entry<DatabaseTable, TableImportSettings> entry : settings.getTableSettings().entrySet()) {
			DatabaseTable table = entry.getKey();
			TableImportSettings tableSettings = entry.getValue();
			if (tableSettings.getFinalName() != null) {
				table.setName(tableSettings.getFinalName());
			}
			if (tableSettings.getConflictPolicy() == TableConflictPolicy.OVERWRITE_TABLE && tableSettings.getConflictingTable() != null) {
				command.addCommand(new DeleteManyDatabaseElementCommand(List.of(tableSettings.getConflictingTable())));
			}
			// the create command creates the table in the model's database too
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(miremexDatabase, table));
		}
		return command;
	}

	/**
	 * Copies the rows of each external table into its model table (the key al_id is left to the
	 * model's database).
	 */
	public void fillTables(IProgressMonitor monitor, DatabaseImportSettings settings) throws SQLException {
		Model model = miremexDatabase.getModel();
		Connection target = manager().getConnection(model);
		monitor.beginTask("Filling tables", settings.getTableSettings().size()); //$NON-NLS-1$
		try (Connection source = connect()) {
			for (Map.Entry<DatabaseTable, TableImportSettings> entry : settings.getTableSettings().entrySet()) {
				List<OMDatabaseColumn> columns = new ArrayList<>(entry.getKey().getColumns());
				columns.removeIf(OMDatabaseColumn::isAutoIncrement);
				StringBuilder names = new StringBuilder();
				StringBuilder values = new StringBuilder();
				for (OMDatabaseColumn column : columns) {
					names.append(names.length() == 0 ? "" : ", ").append(ModelDatabaseManager.sqlName(column.getName())); //$NON-NLS-1$ //$NON-NLS-2$
					values.append(values.length() == 0 ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				String insert = "INSERT INTO " + ModelDatabaseManager.sqlName(entry.getKey().getName()) + " (" + names + ") VALUES (" + values + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				try (Statement statement = source.createStatement();
						ResultSet rows = statement.executeQuery("SELECT * FROM " + entry.getValue().getExternalTableName()); //$NON-NLS-1$
						PreparedStatement insertRow = target.prepareStatement(insert)) {
					DatabaseUtils.executeInTransaction(target, connection -> {
						while (rows.next()) {
							for (int c = 0; c < columns.size(); c++) {
								DatabaseJDBCType type = DatabaseUtils.getJDBCType(columns.get(c).getType().getSQLType());
								DatabaseUtils.setValueInPreparedStatement(type, insertRow, c + 1, rows.getObject(c + 1));
							}
							insertRow.execute();
						}
					});
				}
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
	}

	private Connection connect() throws SQLException {
		String url;
		if (database.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS) {
			String file = database.getResource() != null ? database.getResource().getAbsolutePath().toString() : database.getFileName();
			String lower = String.valueOf(file).toLowerCase();
			url = lower.endsWith(".mdb") || lower.endsWith(".accdb") ? "jdbc:ucanaccess://" + file : "jdbc:xls:file:" + file; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			loadDriver(url.startsWith("jdbc:xls:") ? "com.googlecode.sqlsheet.Driver" : "net.ucanaccess.jdbc.UcanaccessDriver"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			url = database.getConnectionURL();
			loadDriver(database.getJdbcDriverClassName());
		}
		Properties properties = new Properties();
		if (database.getLogin() != null) {
			properties.setProperty("user", database.getLogin()); //$NON-NLS-1$
		}
		if (database.getPassword() != null) {
			properties.setProperty("password", database.getPassword()); //$NON-NLS-1$
		}
		return DriverManager.getConnection(url, properties);
	}

	private static void loadDriver(String className) {
		if (className != null && !className.isEmpty()) {
			try {
				Class.forName(className);
			} catch (ClassNotFoundException e) {
				// the connection then reports that no driver takes the URL
			}
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IDatabaseManager manager() {
		return MiremexWorkspace.getWorkspace().getDatabaseManager();
	}
}
