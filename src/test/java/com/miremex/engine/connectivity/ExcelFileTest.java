package com.miremex.engine.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

		ExcelFile file = new ExcelFile(null, "", path.toString(), false);
		file.readFile();
		int sheet = file.getSheetIndex("Orders");
		assertEquals(1, sheet);
		assertEquals("bolts", file.getCellStringValue(sheet, 2, 1));
		assertEquals(12.5, file.getCellNumericValue(sheet, 2, 2));
		assertFalse(file.cellExists(sheet, 3, 1));

		file.setCellValue("nuts", sheet, 3, 1);
		file.setCellValue(4, sheet, 3, 2);
		file.setCellValue(7, 2, 1, 1);
		file.writeFile();

		ExcelFile again = new ExcelFile(null, "", path.toString(), false);
		again.readFile();
		assertTrue(again.cellExists(1, 3, 1));
		assertEquals("nuts", again.getCellStringValue(1, 3, 1));
		assertEquals(4.0, again.getCellNumericValue(1, 3, 2));
		assertEquals("12.5", again.getCellStringValue(1, 2, 2));
		assertEquals(7.0, again.getCellNumericValue(2, 1, 1));
	}

	/**
	 * As the generator writes it, the fourth argument saves the file's data in a model snapshot: the
	 * file is not read by the constructor (the model reads it at start-up when asked), and a restored
	 * copy holds the data read and changed, or none when the file is not saved in snapshots.
	 */
	@Test
	void savesItsDataInSnapshotsWhenAsked() throws Exception {
		Path path = dir.resolve("levels.xlsx");
		ExcelFile saved = new ExcelFile(null, "", path.toString(), true);
		ExcelFile notSaved = new ExcelFile(null, "", path.toString(), false);
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(path)) {
			wb.createSheet("Levels").createRow(0).createCell(0).setCellValue(3);
			wb.write(out);
		}
		saved.readFile();
		notSaved.readFile();
		saved.setCellValue(5, 1, 1, 1);
		Files.delete(path);

		ExcelFile restored = restore(saved);
		assertEquals(5.0, restored.getCellNumericValue(1, 1, 1));
		assertThrows(IllegalStateException.class, () -> restore(notSaved).cellExists(1, 1, 1));
	}

	private static ExcelFile restore(ExcelFile file) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(file);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (ExcelFile) in.readObject();
		}
	}
}
