/*
 * Copies a table from an in-memory HSQLDB database into a new xlsx file through the Excel database
 * connection, then opens the file with Apache POI to check the sheet. The source table has an
 * identity column AL_ID that the target's CREATE statement leaves out, so only NAME and PRICE
 * reach the sheet, in columns 0 and 1.
 */
package com.miremex.engine.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import com.miremex.engine.connectivity.DatabaseExcelStreamingMode;

/**
 * The export a generated model runs on finish: the table is created in a new workbook through the
 * Excel database type and its rows are copied from the model's database into the sheet.
 */
class ExcelExportTest {

	@Test
	void exportsTableToNewWorkbook() throws Exception {
		// A fresh temporary directory, so the workbook file does not exist before the export.
		File file = Files.createTempDirectory("export").resolve("out.xlsx").toFile();
		try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:excelexport", "SA", "")) {
			try (Statement st = db.createStatement()) {
				st.execute("CREATE TABLE ITEMS (AL_ID INTEGER IDENTITY, NAME VARCHAR(50), PRICE DECIMAL(10,2))");
				st.execute("INSERT INTO ITEMS (NAME, PRICE) VALUES ('valve', 2.5), ('pipe', 4)");
			}
			// The target connection is closed before POI opens the file, so the workbook is
			// complete when it is read.
			try (Connection target = DatabaseDescriptorFactory.createFileDescriptor(file.getPath(), null, null,
					DatabaseExcelStreamingMode.WRITE).createConnection()) {
				// The two lists go together: the statement creates the sheet's columns, and the
				// table name says whose rows are copied.
				UtilitiesDatabase.exportTables(null, db, target,
						List.of("CREATE TABLE \"ITEMS\" (\"NAME\" VARCHAR(50), \"PRICE\" DECIMAL(10,2))"), List.of("ITEMS"));
			}
		}
		try (Workbook workbook = WorkbookFactory.create(file)) {
			Sheet sheet = workbook.getSheet("ITEMS");
			assertEquals("PRICE", sheet.getRow(0).getCell(1).getStringCellValue());
			// Row 0 holds the header, so a last row index of 2 means exactly the two inserted rows
			// follow it.
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("pipe", sheet.getRow(2).getCell(0).getStringCellValue());
			// 2.5 + 4 = 6.5: both decimal prices arrive as numeric cells.
			assertEquals(6.5, sheet.getRow(1).getCell(1).getNumericCellValue() + sheet.getRow(2).getCell(1).getNumericCellValue());
		}
	}
}
