package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.engine.presentation.ProgressConsumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChartDataCsvTest {

	static class Simulation extends ExperimentSimulation<Agent> {
		private static final long serialVersionUID = 1L;

		@Override
		public Agent createRoot(Engine engine) {
			return new Agent(engine, null, null);
		}
	}

	@TempDir
	Path dir;

	/** Saving and loading the chart data is an edition feature: without a licence both are refused and no file is written. */
	@Test
	void chartDataFileNeedsALicensedEdition() {
		Simulation experiment = new Simulation();
		File file = dir.resolve("charts.csv").toFile();
		RuntimeException saved = assertThrows(RuntimeException.class, () -> ChartDataCsv.saveCharts(experiment, file, null));
		assertEquals(UiMessages.accessDenied, saved.getMessage());
		assertFalse(file.exists());
		assertThrows(RuntimeException.class, () -> ChartDataCsv.loadCharts(experiment, file, null));
	}

	/**
	 * Behind the check, a time plot's data sets become the file's table (the writer the save calls
	 * for each time plot): a row per x of any set, a value between two points interpolated, none
	 * before a set starts or after it ends, and a second block with the exact values only.
	 */
	@Test
	void aTimePlotsDataSetsBecomeATableOverTheirXs() throws Exception {
		DataSet a = new DataSet(10);
		a.add(0, 10);
		a.add(4, 30);
		DataSet b = new DataSet(10);
		b.add(1, 5);
		Chart2DPlot.Appearance look = new Chart2DPlot.Appearance(Color.RED, true, false, Chart.INTERPOLATION_LINEAR, 1, Chart.POINT_NONE);
		TimePlot plot = new TimePlot(null, true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, null, null, Color.BLACK, 0,
				Chart.SOUTH, 10, Chart.WINDOW_MOVES_WITH_DATA, null, Chart.SCALE_AUTO, 0, 10, Chart.GRID_NONE, Chart.GRID_NONE,
				Color.GRAY, Color.BLACK, new ArrayList<>(List.of(a, b)), new ArrayList<>(List.of("a", "b")), new ArrayList<>(List.of(look, look)));
		Method writer = ChartDataCsv.class.getDeclaredMethod("proceedTimePlot", PrintWriter.class, ProgressConsumer.class, Chart.class, Map.class, Set.class);
		writer.setAccessible(true);
		StringWriter out = new StringWriter();
		writer.invoke(null, new PrintWriter(out, true), null, plot, new HashMap<>(), new HashSet<>());
		assertEquals(List.of(";\"a\";\"b\";\"a\";\"b\"", "0;10;;10;", "1;15;5;;5", "4;30;;30;", ""), out.toString().lines().toList());
	}
}
