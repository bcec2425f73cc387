package talsavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The portfolio model run by its custom experiment on a workbook of one solution down to one sales
 * item: the hierarchy is read and the item's sales make the solution's profit.
 */
class PortfolioRunTest {

	@Test
	void runsOnAWorkbook() throws Exception {
		Path dir = Files.createTempDirectory("talsavia");
		Path file = dir.resolve("portfolio.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
			Sheet sheet = workbook.createSheet("Portfolio");
			String[] ids = { "1", "1/1", "1/1/1", "1/1/1/1" };
			for (int level = 0; level < ids.length; level++) {
				// the model reads from row 6 (1-based), columns 2 to 20 (1-based)
				Row row = sheet.createRow(5 + level);
				row.createCell(1).setCellValue("item" + level);
				row.createCell(2).setCellValue(1);
				row.createCell(3).setCellValue(ids[level]);
				row.createCell(4).setCellValue(1);
				row.createCell(5).setCellValue(1);
				row.createCell(6).setCellValue(1);
				row.createCell(7).setCellValue(1);
				row.createCell(10).setCellValue("1/2016");
				row.createCell(11).setCellValue("6/2016");
				row.createCell(12).setCellValue("1/2017");
				row.createCell(13).setCellValue("6/2017");
				row.createCell(14).setCellValue(1);
				row.createCell(17).setCellValue(100);
				row.createCell(18).setCellValue(20);
				row.createCell(19).setCellValue(12);
			}
			workbook.write(out);
		}

		PortfolioRun.COMMAND_LINE_ARGUMENTS_xjal = new String[] { file.toString() };
		PortfolioRun run = new PortfolioRun(null);
		run.run();

		assertEquals(1, run.root.solutions.size());
		assertEquals(1, run.root.solutions.get(0).productFamilies.size());
		assertTrue(run.root.solutions.get(0).totalSold > 0);
	}
}
