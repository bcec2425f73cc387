package com.miremex.engine.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelFileTest {

	@TempDir
	Path dir;

	/** A workbook made with POI is read, changed and written back through the model's Excel file. */
	@Test
	void readsChangesAndWritesAWorkbook() throws Exception {
		Path path = dir.resolve("orders.xlsx");
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(path)) {
			Sheet sheet = wb.createSheet("Orders");
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("item");
			header.createCell(1).setCellValue("amount");
			Row row = sheet.createRow(1);
			row.createCell(0).setCellValue("bolts");
			row.createCell(1).setCellValue(12.5);
			wb.write(out);
		}

		ExcelFile file = new ExcelFile(null, "", path.toString(), true);
		int sheet = file.getSheetIndex("Orders");
		assertEquals(1, sheet);
		assertEquals("bolts", file.getCellStringValue(sheet, 2, 1));
		assertEquals(12.5, file.getCellNumericValue(sheet, 2, 2));
		assertFalse(file.cellExists(sheet, 3, 1));

		file.setCellValue("nuts", sheet, 3, 1);
		file.setCellValue(4, sheet, 3, 2);
		file.setCellValue(7, 2, 1, 1);
		file.writeFile();

		ExcelFile again = new ExcelFile(null, "", path.toString(), true);
		assertTrue(again.cellExists(1, 3, 1));
		assertEquals("nuts", again.getCellStringValue(1, 3, 1));
		assertEquals(4.0, again.getCellNumericValue(1, 3, 2));
		assertEquals("12.5", again.getCellStringValue(1, 2, 2));
		assertEquals(7.0, again.getCellNumericValue(2, 1, 1));
	}
}
