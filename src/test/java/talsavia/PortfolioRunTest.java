package talsavia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * The portfolio model run for two years behind the engine's licence gate, set up as its custom
 * experiment does, on a workbook whose sheet holds no portfolio rows: the workbook is read at
 * startup, and the monthly steps move the model's calendar through two years. (Each solution,
 * family, configuration and sales item carries a combo box, which the engine refuses without a
 * licence level, so rows of the portfolio cannot be loaded in a test.)
 */
class PortfolioRunTest {

	@Test
	void runsTwoYearsOnAWorkbook() throws Exception {
		Path file = Files.createTempDirectory("talsavia").resolve("portfolio.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
			workbook.createSheet("Portfolio").createRow(0).createCell(1).setCellValue("Name");
			workbook.write(out);
		}

		// PortfolioRun.run() sets the model up this way; its engine start stays refused by the
		// licence gate, so the test starts the root behind it.
		PortfolioRun run = new PortfolioRun(null);
		Engine engine = new Engine();
		run.setupEngine_xjal(engine);
		Main root = new Main(engine, null, null);
		root.parameter = file.toString();
		engine.setStopTime(root.toModelTime(24, TimeUnits.MONTH));
		BehindTheGate.run(engine, root);

		assertEquals(0, root.solutions.size());
		// steps at months 0, 1, ..., 24 (the first at time 0, the last at the stop time): January
		// 2016 to January 2018 are closed, so the clock reads February 2018
		assertEquals(2018, root.year);
		assertEquals(2, root.month);
		assertEquals(0, root.totalProfit, 0);
	}
}
