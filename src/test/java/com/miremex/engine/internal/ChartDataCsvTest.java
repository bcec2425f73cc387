package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;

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
}
