package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.Activator;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.internal.util.ExportConstants.ExportModeItem;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ForkedPlatform;
import com.miremex.ui.TestDisplay;

/** A model of the object model exported as a standalone program: built, then model.jar, run scripts and lib jars. */
class ModelExportTest {

	@Test
	void theBuiltModelIsExportedWithItsJarScriptsAndLibraries() throws Exception {
		ForkedPlatform.run(ModelExportTest.class, "export");
	}

	static void export() throws Exception {
		TestDisplay.get();
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Path dir = Files.createDirectories(Path.of(Platform.getInstanceLocation().getURL().getPath()).resolveSibling("export"));
		// the installed product's bundles the export reads from: the engine runtime (licences, lib/sa jars) and the
		// code generator (the exported jar's manifest template); not in the sources, so made here in their form
		Path sa = bundle(dir, "com.miremex.engine.sa");
		Files.createDirectories(sa.resolve("licenses"));
		Files.writeString(sa.resolve("licenses/MireMex Model End User Agreement.txt"), "agreement");
		Files.createDirectories(sa.resolve("lib/sa"));
		Files.writeString(sa.resolve("lib/sa/com.miremex.engine.sa.jar"), "runtime");
		Path codegen = bundle(dir, "com.miremex.codegen");
		Files.createDirectories(codegen.resolve("templates/model_export"));
		Files.writeString(codegen.resolve("templates/model_export/MANIFEST.MF"), "Manifest-Version: 1.0\n");
		Bundle runtime = Platform.getBundle("org.eclipse.core.runtime");
		runtime.getBundleContext().installBundle("reference:" + sa.toUri()).start();
		Bundle codegenBundle = runtime.getBundleContext().installBundle("reference:" + codegen.toUri());
		codegenBundle.start();
		new Activator().start(codegenBundle.getBundleContext());

		Model model = new Model();
		model.setName("Depot");
		model.setJavaPackageName("depot");
		model.changeLocation(dir.resolve("Depot").toString(), "Depot.alp");
		CustomExperiment sweep = new CustomExperiment();
		sweep.setName("Sweep");
		sweep.setCode("createEngine();");
		model.addModelElement(sweep);
		model.initialize(new SourceManagerFactory(0L));
		File out = dir.resolve("Depot_Sweep").toFile();

		// the silent export's call stops at its build: a BuildJob takes the workbench's active page (export() then
		// takes the active window's shell for its result dialog)
		IllegalStateException noWorkbench = assertThrows(IllegalStateException.class, () -> ExportModelAction
				.exportModel(model, ExportType.APPLICATION, new ExportSpecificData(), sweep, ExportModeItem.DEFAULT,
						out.getPath(), Locale.ENGLISH, false, null, false));
		assertEquals("Workbench has not been created yet.", noWorkbench.getMessage());
		// so built as the run action builds it, then exported as export(false) runs its job after taking that shell
		assertTrue(BuildJob.build(model, new NullProgressMonitor()));
		assertTrue(model.getEclipseProjectForBuild().getFile("classes/depot/Sweep.class").exists());
		ModelExporter exporter = new ModelExporter(model, ExportType.APPLICATION, new ExportSpecificData(), sweep,
				ExportModeItem.DEFAULT, out.getPath(), Locale.ENGLISH, false);
		ModelExporter.ExportJob job = exporter.new ExportJob(false);
		job.run(new NullProgressMonitor());
		assertTrue(job.getResult());

		try (JarFile jar = new JarFile(new File(out, "model.jar"))) {
			assertTrue(jar.getEntry("depot/Sweep.class") != null);
			assertEquals("depot.Sweep", readStandalone(jar));
		}
		for (String script : new String[] { "Depot_windows.bat", "Depot_linux.sh", "Depot_mac", "readme.txt",
				"license.txt", "lib/MireMex Model End User Agreement.txt", "lib/com.miremex.engine.sa.jar" }) {
			assertTrue(new File(out, script).isFile(), script);
		}
		assertTrue(Files.readString(out.toPath().resolve("Depot_linux.sh")).contains("lib/com.miremex.engine.sa.jar"));
	}

	private static String readStandalone(JarFile jar) throws Exception {
		java.util.Properties p = new java.util.Properties();
		p.load(jar.getInputStream(jar.getEntry("com/miremex/engine/model.properties")));
		return p.getProperty(com.miremex.engine.MireMexRuntimePreferences.STANDALONE_EXPERIMENT);
	}

	private static Path bundle(Path dir, String name) throws Exception {
		Path b = Files.createDirectories(dir.resolve(name).resolve("META-INF"));
		Files.writeString(b.resolve("MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: "
				+ name + "\nBundle-Version: 1.0.0\n");
		return b.getParent();
	}
}
