/*
 * Headless application that builds each given model and exports its library to a jar. start arms
 * the timeout, pairs the program arguments, swaps in the no-op database manager, prepares the app,
 * then hands each pair to processModel in argument order. processModel opens the model, builds it,
 * checks for error indicators, exports, waits for javadoc jobs and validates the jar; any failure
 * there goes to fail and ends the JVM.
 */
package com.miremex.application;

import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.ui.g;
import com.miremex.ui.heh;
import com.miremex.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class LibraryExporterApplication extends ExporterApplication {

	/**
	 * 60 minutes, a 3,600,000 ms sleep in the timeout thread.
	 */
	private static final int TIMEOUT_MINUTES = 60;

	/**
	 * One monitor shared by the build and the job join.
	 */
	private NullProgressMonitor progressMonitor = new NullProgressMonitor();

	@SuppressWarnings("unchecked")
	@Override
	public Object start(IApplicationContext context) {
		try {
			startTimeoutThread(TIMEOUT_MINUTES);

			System.err.printf("LibraryExporterApplication.start(): %s\n", context.getArguments());

			// arguments come in pairs: model path, jar path
			Map<String, String> jarNameModelNameMap = new LinkedHashMap<>();
			// If application.args is missing or not a String[], the map stays empty and the run
			// exports nothing yet returns EXIT_OK.
			if (context.getArguments().get("application.args") instanceof String[]) {
				String[] args = ((String[]) context.getArguments().get("application.args"));

				for (String arg : (String[]) context.getArguments().get("application.args")) {
					System.err.printf("LibraryExporterApplication.start(): %s\n", arg);
				}

				// Keys are model paths and values jar paths. For a.xml x.jar b.xml y.jar this
				// gives two pairs; with five arguments 5 / 2 = 2 pairs and the last one is
				// dropped. A repeated model path keeps its first position but takes the later jar.
				for (int i = 0; i < args.length / 2; i++) {
					jarNameModelNameMap.put(args[i * 2 + 0], args[i * 2 + 1]);
				}
			}

			// use a no-op database manager during library export
			WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, FakeDatabaseManager::new);

			MireMexApplication.preloadPlugins(false);

			heh.h(heh.f);
			g.h(56);

			prepareApp();

			// LinkedHashMap keeps argument order, so models are exported in the order given.
			jarNameModelNameMap.forEach(this::processModel);

			return IApplication.EXIT_OK;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e);
			throw e;
		}
	}

	private void processModel(String modelPath, String jarPath) {
		OMModel model = prepareModel(modelPath);

		try {
			// Takes the first library; a model with none throws NoSuchElementException, which goes
			// to fail.
			OMLibrary library = model.getLibraries().iterator().next();

			BuildJob.build(model, progressMonitor);

			// Checked after the build and before export, so an ERROR indicator anywhere in the
			// workspace stops this model before a jar is written.
			checkIndicators(model);

			ExportLibraryAction.exportLibrary(library, jarPath, true, true);

			// wait for generating java docs
			Job.getJobManager().join("JAVADOC_JOB_FAMILY", progressMonitor);

			if (!isValidJar(jarPath)) {
				throw new RuntimeException("Invalid jar: " + jarPath);
			}

		} catch (Exception e) {
			fail(e);
		}
	}

	/**
	 * Valid only if the file opens as a zip, has at least one entry, and some entry name starts
	 * with "com/miremex" and ends with "class". Any zip or I/O error, including on close, gives
	 * false.
	 */
	private boolean isValidJar(String jarPath) {
		ZipFile zf = null;
		ZipInputStream zis = null;

		boolean result;

		try {
			zf = new ZipFile(jarPath);
			zis = new ZipInputStream(new FileInputStream(jarPath));
			ZipEntry ze = zis.getNextEntry();

			boolean mireMexFilesFound = false;

			if (ze == null) {
				result = false;
			} else {
				while (ze != null) {
					// The whole name must match: com/miremex/app/Main.class passes,
					// META-INF/MANIFEST.MF does not.
					if (ze.getName().matches("com/miremex.*class")) {
						mireMexFilesFound = true;
					}

					// Each entry is also opened through ZipFile, so an entry it cannot read raises
					// an exception and the result becomes false.
					InputStream is = zf.getInputStream(ze);
					long crc = ze.getCrc();
					long size = ze.getCompressedSize();
					String name = ze.getName();
					ze = zis.getNextEntry();

				}

				result = mireMexFilesFound;
			}
		} catch (ZipException zipEx) {
			result = false;
		} catch (IOException ioEx) {
			result = false;
		} finally {
			try {
				if (zf != null) {
					zf.close();
				}
				zf = null;
			} catch (IOException ioEx2) {
				result = false;
			}

			try {
				if (zis != null) {
					zis.close();
				}
				zis = null;
			} catch (IOException ioEx2) {
				result = false;
			}
		}

		return result;
	}
}
