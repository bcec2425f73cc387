package com.miremex.application;

/**
 * The headless exporter of test experiments; of it the other headless applications call only the
 * start of the listener on the editor's incoming-data port (MireMex.IncomingDataPort), the same
 * listener the editor starts.
 */
public final class TestExperimentExporterApplication {

	private TestExperimentExporterApplication() {
	}

	public static void startALIncomingThread() {
		new MireMexApplication().startArgumentListener();
	}
}
