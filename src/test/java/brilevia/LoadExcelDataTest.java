/*
 * Writes a small workbook with Apache POI and loads it through LoadExcelData into in-memory HSQLDB
 * tables. One test checks the success callback, the report of the missing optional sheet and the
 * table contents. The other checks that the error callback runs when the file is absent. The two
 * tests use separate database names.
 */
package brilevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.miremex.engine.Pair;

/**
 * Loading a workbook into the model's database: the sheet found is copied into its table, the
 * optional sheet that is missing is reported and the load still succeeds.
 */
class LoadExcelDataTest {

	@Test
	void loadsSheetsIntoTables() throws Exception {
		// A fresh temp directory on each run lets the file name stay fixed.
		Path file = Files.createTempDirectory("brilevia").resolve("input.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
			Sheet sheet = workbook.createSheet("Items");
			// Row 0 holds the column names, which match the ITEMS table's columns.
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("NAME");
			header.createCell(1).setCellValue("QTY");
			String[] names = { "valve", "pipe" };
			for (int i = 0; i < names.length; i++) {
				Row row = sheet.createRow(i + 1);
				row.createCell(0).setCellValue(names[i]);
				// Quantities are i + 2: valve gets 2 and pipe gets 3, which sum to 5.
				row.createCell(1).setCellValue(i + 2);
			}
			workbook.write(out);
		}
		try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:brilevia", "SA", "")) {
			try (Statement st = db.createStatement()) {
				st.execute("CREATE TABLE ITEMS (NAME VARCHAR(50), QTY INTEGER)");
				st.execute("CREATE TABLE EXTRA (NAME VARCHAR(50))");
				// The old row (QTY 9) must be gone after the load; a count of 2 and a sum of 5
				// show the table was replaced, not appended to.
				st.execute("INSERT INTO ITEMS VALUES ('old', 9)");
			}
			// The one-element array lets the lambda set a flag, since captured locals must be
			// effectively final.
			boolean[] succeeded = new boolean[1];
			Pair<String, String> extra = new Pair<>("Extra", "EXTRA");
			// Each Pair maps a sheet name to a table name. The set marks Extra as optional, so its
			// missing sheet is reported without failing the load.
			LoadExcelData load = new LoadExcelData(file.toString(), db,
					List.of(new Pair<>("Items", "ITEMS"), extra), new HashSet<>(List.of(extra)),
					() -> succeeded[0] = true, null, null);
			load.run();

			assertTrue(succeeded[0]);
			assertEquals(new HashSet<>(List.of(extra)), load.getSourceTargetsNotUpdated());
			try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT SUM(QTY), COUNT(*) FROM ITEMS")) {
				rs.next();
				assertEquals(5, rs.getInt(1));
				assertEquals(2, rs.getInt(2));
			}
		}
	}

	@Test
	void missingFileRunsTheErrorAction() throws Exception {
		// The path is resolved but the file is never created, so the load cannot open it.
		Path file = Files.createTempDirectory("brilevia").resolve("missing.xlsx");
		try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:brilevia-missing", "SA", "")) {
			boolean[] failed = new boolean[1];
			// No optional set and no success action are given, only the error Runnable.
			new LoadExcelData(file.toString(), db, List.of(new Pair<>("Items", "ITEMS")), null,
					null, () -> failed[0] = true, null).run();

			assertTrue(failed[0]);
		}
	}
}
