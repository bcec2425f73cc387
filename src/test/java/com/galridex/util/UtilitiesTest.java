/*
 * Checks the helpers in Utilities. They cover saving a solved model's variable values to CSV and
 * reading them back, splitting a date off a variable name, and the April fiscal year. They also
 * cover date and time arithmetic and formatting on dd/MM/yyyy strings. The CSV test solves with
 * OR-Tools and removes ./outputs afterwards if it did not exist before.
 */
package com.galridex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.ObjectiveFunction;
import com.galridex.opt.modeling.core.OptResultStatus;
import com.galridex.opt.modeling.core.SolverType;
import com.galridex.opt.modeling.core.Variable;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

	@Test
	void solutionCsvRoundTrip(@TempDir Path dir) {
		boolean outputsExisted = new File("outputs").exists();
		ModelSolver solver = ModelSolver.create(SolverType.OR_TOOLS, "csv");
		// The name ends in a date joined by underscores, which getVariableName and getDateStr
		// split into flow and 01/04/2023.
		Variable flow = solver.addNumVariable(0, 12.25, "flow_01_04_2023");
		Variable units = solver.addIntVariable(0, 3, "units");
		ObjectiveFunction objective = solver.objective();
		objective.setCoefficient(flow, 1);
		objective.setCoefficient(units, 1);
		// Maximising puts both variables at their upper bounds, 12.25 and 3, the values the CSV
		// must give back.
		objective.setMaximization();
		assertEquals(OptResultStatus.OPTIMAL, solver.solve());

		String file = dir.resolve("solution.csv").toString();
		Utilities.saveSolutionToFile(file, solver);
		assertTrue(Utilities.fileExists(file));
		Map<Variable, Double> loaded = Utilities.loadSolutionFromFile(file, solver);
		// The loaded map is keyed by the solver's own Variable objects, matched from the names in
		// the CSV.
		assertEquals(Map.of(flow, 12.25, units, 3.0), loaded);
		// the variable's name carries its date
		assertEquals("flow", Utilities.getVariableName(flow));
		assertEquals("01/04/2023", Utilities.getDateStr(flow));
		solver.dispose();
		if (!outputsExisted) {
			FileUtils.deleteQuietly(new File("outputs"));
		}
	}

	@Test
	void theFiscalYearStartsInApril() {
		assertEquals(2023, Utilities.getFiscalYear(Utilities.parseDateStr("01/04/2023")));
		// 31/03/2024 still belongs to fiscal year 2023, which runs from April 2023 to March 2024.
		assertEquals(2023, Utilities.getFiscalYear(Utilities.parseDateStr("31/03/2024")));
	}

	@Test
	void dateHelpers() {
		// 2024 is a leap year: 31 days of January and 29 of February
		assertEquals(60, Utilities.daysBetweenDates("01/01/2024", "01/03/2024", false));
		// With swapped dates the string overload gives −60, while the Date overload on the next
		// line gives 60 in either order.
		assertEquals(-60, Utilities.daysBetweenDates("01/03/2024", "01/01/2024", false));
		assertEquals(60, Utilities.daysBetweenDates(Utilities.parseDateStr("01/03/2024"), Utilities.parseDateStr("01/01/2024")));
		// May falls in Q2, counting quarters from January rather than from the April fiscal start.
		assertEquals("Q2/2024", Utilities.formatQuarterYear(Utilities.parseDateStr("15/05/2024")));
		assertEquals("05/2024", Utilities.formatDateMonthYear(Utilities.getDate("15/05/2024")));

		// both ends of a range count, whatever the time of day
		assertTrue(Utilities.isWithinDateRange(Utilities.parseDateStr("01/01/2024"), Utilities.parseDateStr("31/01/2024"),
				new java.util.Date(Utilities.getTimestamp("31/01/2024").getTime() + 3_600_000)));
		// 31/01 plus one hour still counts as inside the range, but 01/02 at its start does not.
		assertFalse(Utilities.isWithinDateRange(Utilities.parseDateStr("01/01/2024"), Utilities.parseDateStr("31/01/2024"),
				Utilities.parseDateStr("01/02/2024")));

		// 3 725 000 ms is 3725 s, which is 1 h 2 min 5 s; the MM:ss form folds the hour into 62
		// minutes.
		assertEquals("01:02:05", Utilities.formatTimeToHHMMss(3_725_000));
		assertEquals("62:05", Utilities.formatTimeToMMss(3_725_000));
	}
}
