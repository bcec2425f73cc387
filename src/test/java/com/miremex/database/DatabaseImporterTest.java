package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.ui.NewDatabaseTableModel;

/**
 * A sheet of an Excel file (or a table of a database server) becomes a table of the model's database: a model table
 * with its columns (after the key al_id), created in the model's HSQLDB database and filled with its rows; a model
 * table of that name is overwritten, or kept beside it.
 */
class DatabaseImporterTest {

	@TempDir
	Path folder;
	private Model model;

	@Test
	void aSheetIsImportedAsATableWithItsRows() throws Exception {
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		Path file = folder.resolve("orders.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Orders");
			Object[][] rows = { { "Item", "Qty" }, { "crate", 3.0 }, { "pallet", 12.0 } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < 2; c++) {
					if (rows[r][c] instanceof String) {
						row.createCell(c).setCellValue((String) rows[r][c]);
					} else {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					}
				}
			}
			workbook.write(out);
		}
		model = new Model();
		model.setName("Depot");
		model.setModelFolder(folder.toString());
		DatabaseTable old = new DatabaseTable();
		old.setName("orders");
		model.getDatabase().addModelElement(old);

		// the wizard's connection element, set to the file
		Database source = new NewDatabaseTableModel(model, null, null).getImportHelper().getDatabase();
		source.setFileName(file.toString());
		DatabaseImporter importer = DatabaseImporterFactory.createImporter(source, model.getDatabase());
		DatabaseImportSettings settings = importer.getSettings(new NullProgressMonitor());
		assertEquals(1, settings.getTableSettings().size());
		DatabaseTable imported = settings.getTableSettings().keySet().iterator().next();
		assertSame(old, settings.getTableSettings().get(imported).getConflictingTable());

		importer.createImportCommand(settings).execute();
		importer.fillTables(new NullProgressMonitor(), settings);

		assertEquals(List.of(imported), model.getDatabase().getTables());
		assertEquals(List.of("al_id", "item", "qty"), imported.getColumns().stream().map(OMDatabaseColumn::getName).collect(Collectors.toList()));
		assertEquals("DOUBLE", imported.getColumns().get(2).getType().getSQLType());
		try (Statement st = MiremexWorkspace.getWorkspace().getDatabaseManager().getConnection(model).createStatement();
				ResultSet rs = st.executeQuery("SELECT item, qty FROM orders ORDER BY al_id")) {
			assertTrue(rs.next());
			assertEquals("crate", rs.getString(1));
			assertEquals(3.0, rs.getDouble(2));
			assertTrue(rs.next());
			assertEquals("pallet", rs.getString(1));
			assertFalse(rs.next());
		}
	}

	/**
	 * A table of a database server, kept beside the model's table of its name under the name given in the wizard.
	 */
	@Test
	void aServerTableIsImportedUnderAnotherName() throws Exception {
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
		try (java.sql.Connection server = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:importSource", "SA", "");
				Statement st = server.createStatement()) {
			st.execute("CREATE TABLE trucks (plate VARCHAR(10), load DOUBLE)");
			st.execute("INSERT INTO trucks VALUES ('AB-1', 2.5)");
			model = new Model();
			model.setModelFolder(folder.toString());
			DatabaseTable old = new DatabaseTable();
			old.setName("trucks");
			model.getDatabase().addModelElement(old);
			Database source = new Database();
			source.setDatabaseType(com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum.OTHER);
			source.setConnectionURL("jdbc:hsqldb:mem:importSource");
			source.setLogin("SA");
			DatabaseImporter importer = DatabaseImporterFactory.createImporter(source, model.getDatabase());
			DatabaseImportSettings settings = importer.getSettings(new NullProgressMonitor());
			TableImportSettings trucks = settings.getTableSettings().values().iterator().next();
			assertEquals("\"PUBLIC\".\"TRUCKS\"", trucks.getExternalTableName());
			trucks.setConflictPolicy(TableConflictPolicy.KEEP_TABLE);
			trucks.setFinalName("trucks2");

			importer.createImportCommand(settings).execute();
			importer.fillTables(new NullProgressMonitor(), settings);

			assertEquals(List.of("trucks", "trucks2"), model.getDatabase().getTables().stream().map(DatabaseTable::getName).collect(Collectors.toList()));
			try (Statement target = MiremexWorkspace.getWorkspace().getDatabaseManager().getConnection(model).createStatement();
					ResultSet rs = target.executeQuery("SELECT plate, load FROM trucks2")) {
				assertTrue(rs.next());
				assertEquals("AB-1", rs.getString(1));
				assertEquals(2.5, rs.getDouble(2));
			}
		}
	}

	@AfterEach
	void shutDown() throws Exception {
		if (model != null) {
			MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
		}
	}
}
