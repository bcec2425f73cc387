/*
 * Exports a model into a folder. The model jar and the jars of dependent models are built in a
 * temporary folder. License, library, module, GIS cache, lib-pack, database, resource and runtime
 * collectors then produce source/target file pairs, and each pair is copied into the export
 * folder. export() hands an ExportJob to runWithProgress, the job calls performExport, and the
 * job's succeeded flag decides the result message and whether the folder is opened. The static
 * runnableContext decides how progress is shown for both export and build, and the static
 * exportFolderFile is set by performExport and read back by export.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.modelexport.IRunBatGenerator;
import com.miremex.codegen.modelexport.IRunBatGenerator.FileType;
import com.miremex.codegen.modelexport.RunBatGenerator;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.engine.gis.MireMexMapDB;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.internal.util.ExportConstants.ExportModeItem;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.resources.ResourceGroupType;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mapdb.DB;
import org.osgi.framework.Bundle;

public class ModelExporter {
	/**
	 * OSGi bundle whose "licenses" folder supplies the license files; findLicenseFiles throws
	 * IllegalStateException when it is not installed.
	 */
	private static final String ENGINE_BUNDLE_ID = "com.miremex.engine.sa";

	private Model model;
	/**
	 * When null, the model jar gets an empty main class name and the run scripts are generated
	 * with a null experiment.
	 */
	private @Nullable IExperiment experiment;
	private ExportType exportType;
	private ExportSpecificData exportData;
	/**
	 * Only the Windows run script uses this: WINDOWS_X64 and WINDOWS_X86 pass through, and any
	 * other value becomes WINDOWS.
	 */
	private final ExportModeItem targetPlatform;
	private String exportFolder;
	private Locale locale;
	private boolean openFolderAfterExport;
	/**
	 * Static, so it holds the folder of the most recent performExport call across all instances;
	 * export reads it to open the folder afterwards.
	 */
	private static File exportFolderFile; // output folder, in which the model is exported
	/**
	 * Static and shared by every exporter and by build; when set and output is shown,
	 * runWithProgress runs jobs through it.
	 */
	private static IRunnableContext runnableContext;

	public ModelExporter(
			Model model,
			ExportType exportType,
			ExportSpecificData exportData,
			@Nullable IExperiment experiment,
			ExportModeItem targetPlatform,
			String exportFolder,
			Locale locale,
			boolean openFolderAfterExport
	) {
		this.model = model;
		this.exportType = exportType;
		this.exportData = exportData;
		this.experiment = experiment;
		this.targetPlatform = targetPlatform;
		this.exportFolder = exportFolder;
		this.locale = locale;
		this.openFolderAfterExport = openFolderAfterExport;
	}

	@SneakyThrows
	public void export(boolean showOutput) {

		// The shell is taken before the job runs and is later used as the parent of the completion
		// dialog.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ExportJob job = new ExportJob(showOutput);

		try {
			// With showOutput false the job runs on the calling thread with a NullProgressMonitor,
			// so no progress UI and no cancel dialog appear.
			runWithProgress(job, showOutput);
		} catch (InterruptedException e) {
			// Cancellation propagates unchanged, so it produces no error dialog, result message or
			// folder opening.
			throw e;
		} catch (Throwable e) {
			// ExportJob wraps failures in InvocationTargetException, so the loop walks to the
			// innermost cause: for InvocationTargetException(ExportException(IOException)) the
			// IOException is shown or logged.
			Throwable t = e;
			while (t.getCause() != null) {
				t = t.getCause();
			}
			if (showOutput) {
				ErrorHandlingUtils.showErrorDialog(
						MireMexUIPlugin.getDefault(),
						ErrorMessages.exportErrorDialogMessage,
						t
				);
			} else {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			}
		}

		// After any non-cancel failure ExportJob has already set its flag to false, so this reads
		// false and the failure status is shown.
		boolean success = job.getResult();

		if (showOutput) {
			showExportResult(success, shell);
		}

		if (openFolderAfterExport && success) {
			try {
				PlatformInfo.openFolder(exportFolderFile.getCanonicalPath());
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}

	private void showExportResult(boolean success, Shell shell) {
		IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();

		// A failed export only sets an error icon and text on the status line, because the
		// detailed error was already shown or logged by export.
		if (!success) {
			statusLineManager.setErrorMessage(
					(ImageManager
							.getInstance(MireMexUIPlugin.getDefault().getBundle()))
							.findImage("icons/status16/Error_misc.gif").createImage(),
					ErrorMessages.exportFailedStatus
			);
		} else if (exportType.isPendingUpload()) {
			// don't show until uploaded
		} else {
			// Clears any error left on the status line by an earlier failed export before showing
			// success.
			statusLineManager.setErrorMessage(null);
			statusLineManager.setMessage(ErrorMessages.exportCompletedStatus);

			String dialogMessage = String.format(ErrorMessages.exportCompletedMessage,
					model.getName(), exportFolder);

			MessageDialog.openInformation(shell, ErrorMessages.exportCompletedTitle, dialogMessage);
		}
	}

	@SneakyThrows
	public static void build(Model model, ExportType exportType, boolean showOutput) {
		// The single model is wrapped in a list, and the BuildJob receives the display of the
		// calling thread.
		IRunnableWithProgress buildJob = new BuildJob(Arrays.asList(model), Display.getCurrent(), showOutput, false);
		runWithProgress(buildJob, showOutput);
	}

	/**
	 * Same build, with progress and messages shown.
	 */
	public static void build(Model model, ExportType exportType) {
		build(model, exportType, true);
	}

	/**
	 * Creates the folders, gathers every file pair, then copies them. Failures after the folders
	 * exist remove the export folder only if this call created it, and the temporary folder is
	 * always deleted.
	 */
	private void performExport(IProgressMonitor monitor) throws ExportException, IOException {
		File modelFolder = new File(model.getModelFolder());
		File exportFolder = new File(this.exportFolder);
		String modelLibFolder = appendLibFolder(this.exportFolder);
		File libExportFolder = new File(modelLibFolder);
		// Set before anything can fail, so export can open the folder once the job reports
		// success.
		exportFolderFile = exportFolder;
		// Recorded before mkdirs so that the cleanup below can tell a folder created by this
		// export from one the user already had.
		boolean exportFolderExisted = exportFolder.exists();

		try {
			// A mkdirs failure throws ExportException, which the catch below logs and wraps again,
			// so callers see an ExportException whose cause is the first one.
			if ((!exportFolder.exists() && !exportFolder.mkdirs())) {
				throw new ExportException(ErrorMessages.cannotCreateExportFolder);
			}

			if ((!libExportFolder.exists() && !libExportFolder.mkdirs())) {
				throw new ExportException(ErrorMessages.cannotCreateExportFolder);
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			throw new ExportException(ErrorMessages.cannotCreateExportFolder, e);
		}

		// Receives the generated jars and readme files; they must stay here until the copy loop
		// has run, which is why deletion waits for the finally block.
		File tempFolder = FileUtils.createTempDirectory();
		// Dependent model jars are built under this lib path in the temporary folder and then
		// copied by name into the export lib folder.
		String modelTempLibFolder = appendLibFolder(tempFolder.getCanonicalPath());

		// Work units on a 1000-unit task: 20 before collecting, 20 after, and 5 per copied pair.
		// For example, 100 pairs add 20+20+500 = 540 units before ExportJob adds its final 10.
		int progress = 20;

		int multiplier = 5;

		Set<Pair<File /* source */, File /* target */>> filesToCopy = new HashSet<>();

		// reportProgress also checks for cancellation, so a cancel request stops the export at the
		// next report.
		reportProgress(monitor, progress);

		try {

			// Listing files required for the model

			// License needed for application, bonsai and pathmind export types
			filesToCopy.addAll(collectLicenseFiles(exportFolder, modelLibFolder, libExportFolder));

			// Export model jar (and main class)
			filesToCopy.add(exportModelJar(exportFolder, tempFolder));

			// dependent models
			filesToCopy.addAll(collectDependentModelJars(model, modelTempLibFolder, libExportFolder));

			// referenced libraries
			filesToCopy.addAll(collectDependentLibraryFiles(model, libExportFolder));

			// modules
			filesToCopy.addAll(collectDependentModuleFiles(model, libExportFolder, exportFolder));

			// For CLOUD exports the GIS collector writes the map cache straight into the export
			// folder instead of returning pairs.
			filesToCopy.addAll(collectGisCacheFiles(modelFolder, exportFolder));
			filesToCopy.addAll(collectLibPackJars(exportFolder));
			filesToCopy.addAll(collectDatabaseFiles(modelFolder, exportFolder, tempFolder));
			filesToCopy.addAll(collectResourceFiles(modelFolder, exportFolder));
			// Runtime files are gathered last; run scripts are written directly into the export
			// folder while they are collected.
			filesToCopy.addAll(collectRuntimeFiles(exportFolder, tempFolder));

			// Ready to perform some copying!
			reportProgress(monitor, progress);

			// A missing source is only logged and skipped, while an IOException on copy shows a
			// dialog and aborts the whole export through the outer catch.
			for (Pair<File, File> pair : filesToCopy) {
				try {
					if (pair.getFirst().exists()) {
						// automatically create target folders if needed
						pair.getSecond().getParentFile().mkdirs();
						// REPLACE_EXISTING overwrites files from an earlier export into the same
						// folder; NOFOLLOW_LINKS copies a symbolic link as a link rather than the
						// file it points to.
						Files.copy(pair.getFirst().toPath(), pair.getSecond().toPath(), StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS);
					} else {
						ErrorHandlingUtils.log("File not found when exporting the model: %s", pair.getFirst());
					}
				} catch (IOException e) {
					ErrorHandlingUtils.showErrorDialog(
							MireMexUIPlugin.getDefault(),
							ErrorMessages.errorCopyingFile,
							e
					);
					throw e;
				}

				// Each pair adds 5 units and checks for cancellation, so a cancel mid-copy stops
				// with only some files copied.
				reportProgress(monitor, multiplier);

			}

		} catch (Exception e) {
			// Any failure while collecting or copying deletes the whole export folder, but only
			// when this export created it.
			if (!exportFolderExisted && exportFolder.exists()) {
				// invalid output. Delete the folder.
				FileUtils.deleteDirectory(exportFolder);
			}
			// Cancellation arrives here as OperationCanceledException, which is a
			// RuntimeException, so a cancelled export also removes a newly created folder before
			// ExportJob turns it into InterruptedException.
			throw e;
		} finally {
			// Runs on success too, after the copy loop, so the temporary jars and readme files
			// have already been copied out.
			FileUtils.deleteDirectory(tempFolder);
		}
	}

	@SneakyThrows
	private List<Pair<File, File>> collectRuntimeFiles(File targetFolder, File tempFolder) {
		List<Pair<File, File>> res = new ArrayList<>();
		if (exportType == ExportType.APPLICATION) {
			// The readme is written into the temporary folder and copied to the export root as
			// readme.txt.
			File toCopy = new File(writeReadme(tempFolder));
			res.add(Pair.of(toCopy, new File(targetFolder, toCopy.getName())));
		}

		// run scripts:
		if (exportType == ExportType.APPLICATION ||
				exportType == ExportType.RL_BONSAI ||
				exportType == ExportType.RL_PATHMIND) {
			// The scripts are already written into targetFolder, so each pair names the same file
			// twice; Files.copy completes without copying when source and target are the same
			// file.
			res.addAll(mapToTargets(createRunScripts(exportType, targetFolder, model, experiment)
					.stream().map(File::new).collect(Collectors.toList()), targetFolder.getCanonicalPath()));
		}

		// libraries folder:
		if (exportType == ExportType.APPLICATION) {
			// When a library folder is configured, every file under it is copied with its path
			// relative to the folder's parent, so the folder's own name appears in the export:
			// /x/jre/bin/a becomes <target>/jre/bin/a.
			Optional<String> libraryFolder = ExportConstants.getLibraryFolder();
			// rethrowConsumer lets checked exceptions from the file listing escape the lambda.
			libraryFolder.ifPresent(ExceptionUtil.rethrowConsumer(folder -> {
				res.addAll(mapRelativeTargets(
						FileUtils
								.getAllFilesInDirectory(folder)
								.stream()
								.map(Path::toFile)
								.collect(Collectors.toList()),
						new File(folder).getParentFile(),
						targetFolder
				));
			}));
		}

		return res;
	}


	/**
	 * The main jar is named model.jar. Its main class is the package plus the experiment name, so
	 * package "shop" and experiment "Sim" give "shop.Sim"; with no experiment it is an empty
	 * string.
	 */
	private Pair<File, File> exportModelJar(File exportFolder, File tempFolder) throws IOException {
		String jarName = createModelJar(model, tempFolder.getCanonicalPath(), "model", locale,
				(experiment != null) ? (model.getJavaPackageName() + "." + experiment.getName()) : "", exportType, exportData);
		File result = new File(jarName);

		return Pair.of(result, new File(exportFolder, result.getName()));
	}

	/**
	 * Returns an empty set unless the export type is APPLICATION, RL_BONSAI or RL_PATHMIND.
	 */
	private Set<Pair<File, File>> collectLicenseFiles(File exportFolder, String modelLibFolder, File libExportFolder) {
		if (exportType != ExportType.APPLICATION &&
				exportType != ExportType.RL_BONSAI &&
				exportType != ExportType.RL_PATHMIND) {
			return Collections.emptySet();
		}

		Set<Pair<File, File>> files = new HashSet<>();

		// The list comes from the engine bundle's licenses folder, not from the model.
		List<File> licenses = findLicenseFiles(modelLibFolder, model);
		// Every license goes into the lib folder under its own name, and the two agreement files
		// below get a second pair, so they end up both in lib and at the export root.
		files.addAll(mapToTargets(licenses, modelLibFolder));

		// license.txt copy and MireMex Model End User Agreement.pdf:
		files.addAll(licenses.stream()
				.filter(f -> f.getName().equals("MireMex Model End User Agreement.txt"))
				.map(f -> Pair.of(f, new File(exportFolder, "license.txt")))
				.collect(Collectors.toList()));

		files.addAll(licenses.stream()
				.filter(f -> f.getName().equals("MireMex Model End User Agreement.pdf"))
				.map(f -> Pair.of(f, new File(exportFolder, f.getName())))
				.collect(Collectors.toList()));

		return files;
	}

	/**
	 * The multiplier argument is the number of work units to add. Cancellation is checked after
	 * each increment and reported with an unchecked exception that unwinds through the collectors
	 * to ExportJob.
	 */
	private void reportProgress(IProgressMonitor monitor, int multiplier) {
		monitor.worked(multiplier);
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Runs only when the model has a GIS element and a "cache" folder. Non-cloud exports copy it
	 * with relative paths, so <model>/cache/x becomes <export>/cache/x.
	 */
	@SneakyThrows
	private List<Pair<File, File>> collectGisCacheFiles(File modelFolder, File exportFolder) {
		List<Pair<File, File>> files = new ArrayList<>();

		if (ModelUtilities.containsGISElement(model)) {
			File cacheFolder = new File(modelFolder, "cache");
			if (cacheFolder.exists()) {
				if (exportType == ExportType.CLOUD) {
					// Cloud exports merge cache entries into a map database in the export folder,
					// so this branch adds no pairs.
					copyMapCaches(cacheFolder);
				} else {
					files.addAll(mapRelativeTargets(FileUtils.getAllFilesInDirectory(cacheFolder.getCanonicalPath())
							.stream()
							.map(Path::toFile)
							.collect(Collectors.toList()), modelFolder, exportFolder));
				}
			}
		}

		return files;
	}

	@SneakyThrows
	private List<Pair<File, File>> collectDatabaseFiles(File modelFolder, File exportFolder, File tempFolder) {
		List<Pair<File, File>> files = new ArrayList<>();

		if (ModelUtilities.containsMireMexDatabase(model)) {
			File readmeFile = new File(tempFolder, "database_readme.txt");
			FileUtils.writeTextFile(readmeFile,
					String.format("How to open database in external tools:%n" +
									"%n" +
									"1. Close the model if it is running%n" +
									"2. Open one of software tools supporting connection to HSQLDB database, for example:%n" +
									"   - Execute Query: http://executequery.org%n" +
									"   - SQL Workbench/J: http://www.sql-workbench.net%n" +
									"3. Ensure the tool has hsqldb.jar driver installed (if no, use this one: %s)%n" +
									"4. Connect to the database using the following url:%n" +
									"%n" +
									"%s%n" +
									"%n" +
									"5. After finished, disconnect the tool and run the model if needed.%n",
							"lib/database/hsqldb.jar",
							MireMexDatabaseServer.getFileModeConnectionURL(exportFolder.getCanonicalPath()))
			);
			files.add(Pair.of(readmeFile, new File(exportFolder, "database_readme.txt")));

			// Every file under the model's "database" folder keeps its path relative to the model
			// folder in the export.
			files.addAll(mapRelativeTargets(
					FileUtils.getAllFilesInDirectory(new File(model.getModelFolder(), "database").getCanonicalPath())
							.stream()
							.map(Path::toFile)
							.collect(Collectors.toList()),
					modelFolder,
					exportFolder));
		}

		return files;
	}

	private List<Pair<File, File>> collectLibPackJars(File exportFolder) {
		// The registry supplies both the jars for this model and export type and each jar's path
		// relative to the export folder.
		return LibPackRegistry.getInstance().getJars(model, exportType, true)
				.stream()
				.map(f -> Pair.of(f.toFile(), new File(exportFolder, LibPackRegistry.getExportedJarPath(f))))
				.collect(Collectors.toList());
	}

	/**
	 * Keeps only the file name, so two sources with the same name in different folders map to one
	 * target and one copy overwrites the other.
	 */
	private static List<Pair<File, File>> mapToTargets(List<File> files, String targetFolder) {
		return files.stream()
				.map(f -> Pair.of(f, new File(targetFolder, f.getName())))
				.collect(Collectors.toList());
	}

	private List<Pair<File, File>> collectResourceFiles(File modelFolder, File exportFolder) {
		// Directories, resources with no file and unused resources are dropped. Images are kept
		// only if some element refers to them, and .dxf files are dropped regardless of case,
		// while the .jar check is case-sensitive.
		List<File> res = model.getResources()
				.stream()
				.filter(r -> !r.isDirectory()) // exclude directories
				.filter(Resource::isExists) // exclude resources with non-existing actual file
				.filter(r -> !r.isUnused()) //exclude unused resources
				.filter(resource -> {
					String fileName = resource.getName();
					if (ResourceGroupType.IMAGE.getPattern().matcher(fileName).find()) {
						return !resource.getRelations().isEmpty(); // exclude image resources that are not used by model elements.
					} else if (StringUtilities.endsWithIgnoreCase(fileName, ".dxf")) {
						return false; // exclude dxf files
					}
					else if (fileName.endsWith(".jar")){
						return false; // exclude jar files
					}

					return true;
				})
				.map(resource -> resource.getAbsolutePath().toFile())
				.collect(Collectors.toList());

		// add SVG from shape files
		res.addAll(res
				.stream()
				.filter(f -> StringUtilities.endsWithIgnoreCase(f.getName(), ".shp"))
				.map(f -> new File(modelFolder, SharedUtils.shapeFileNameToSVGFileName(FileUtils.getRelativePath(modelFolder, f))))
				.collect(Collectors.toList()));

		// SVG companions of .shp files are added without an existence check, so a missing one is
		// only logged by the copy loop.
		List<Pair<File, File>> filesToCopy = mapRelativeTargets(res, modelFolder, exportFolder);

		return filesToCopy;
	}

	/**
	 * Keeps each file's position under sourceFolder: with source /m and target /e, /m/images/a.png
	 * maps to /e/images/a.png.
	 */
	private List<Pair<File, File>> mapRelativeTargets(List<File> files, File sourceFolder, File targetFolder) {
		return files.stream()
				.map(f -> {
					String relativePath = FileUtils.getRelativePath(sourceFolder, f);
					return Pair.of(f, Paths.get(targetFolder.toString(), relativePath).toFile());
				})
				.collect(Collectors.toList());
	}

	/**
	 * Only keys matching the three route-cache prefixes and the search-cache key are copied, and
	 * other collections in the source database are ignored. The exported database is committed
	 * before it is closed so the copied entries are written out.
	 */
	private void copyMapCaches(File cacheFolder) {
		DB exportedDB = MireMexMapDB.createDB(new File(exportFolder, "cache"));
		DB sourceDB = MireMexMapDB.createDB(cacheFolder);

		sourceDB.getAll().keySet().stream().forEach(k -> {
			if (k.startsWith("MireMexRouteCache") || k.startsWith("YoursOSMCache") || k.startsWith("BRouteOSMCache")) {
				copyMapEntries(() -> MireMexMapDB.getRouteCache(sourceDB, k), () -> MireMexMapDB.getRouteCache(exportedDB, k));
			} else if (k.equals("NominatimSearchCache")) {
				copyMapEntries(() -> MireMexMapDB.getNominatimSearchCache(sourceDB), () -> MireMexMapDB.getNominatimSearchCache(exportedDB));
			}
		});

		sourceDB.close();
		exportedDB.commit();
		exportedDB.close();
	}

	/**
	 * The target supplier is called only when the source map has entries, so an empty source cache
	 * never touches the exported database.
	 */
	private <K, V> void copyMapEntries(Supplier<Map<K, V>> from, Supplier<Map<K, V>> to) {
		Map<K, V> fromMap = from.get();
		if (!fromMap.isEmpty()) {
			Map<K, V> toMap = to.get();
			fromMap.entrySet().stream().forEach(e -> toMap.put(e.getKey(), e.getValue()));
		}
	}

	/**
	 * Adds "lib" with exactly one separator: "out/" and "out" both give "out/lib" where the
	 * separator is "/".
	 */
	private static String appendLibFolder(String exportPath) {
		return exportPath.endsWith(File.separator) ?
				exportPath + "lib" :
				exportPath + File.separator + "lib";
	}

	@SneakyThrows
	private static List<File> findLicenseFiles(String libExportFolder, Model model) {
		Bundle engine = Platform.getBundle(ENGINE_BUNDLE_ID);
		if (engine == null) {
			throw new IllegalStateException("Plugin " + ENGINE_BUNDLE_ID + " is not found");
		}

		IPath bundlePath = new org.eclipse.core.runtime.Path("licenses");
		URL url = FileLocator.find(engine, bundlePath, null);
		url = FileLocator.resolve(url);
		File file = new File(url.getPath());

		return Stream.of(file.listFiles())
				.filter(File::isFile)
				.collect(Collectors.toList());
	}

	/**
	 * Always writes all three scripts (Windows, Linux, Mac), whatever the target platform, and
	 * returns their absolute paths for the copy list.
	 */
	private List<String> createRunScripts(ExportType exportType, File targetFolder, Model model, IExperiment experiment) {
		List<String> files = new ArrayList<>();

		FileType fileType;
		ExportModeItem targetPlatform;

		// Windows
		fileType = IRunBatGenerator.FileType.WINDOWS_BAT;
		// Only the Windows script respects a specific 64- or 32-bit choice; every other target
		// gives the generic Windows platform.
		targetPlatform = (this.targetPlatform == ExportModeItem.WINDOWS_X64 || this.targetPlatform == ExportModeItem.WINDOWS_X86) ? this.targetPlatform : ExportModeItem.WINDOWS;
		String windowsRunFile = buildScriptPath(targetFolder, model, fileType);
		writeRunScript(exportType, experiment, fileType, targetPlatform, windowsRunFile);
		files.add(windowsRunFile);

		// Linux
		fileType = IRunBatGenerator.FileType.LINUX_SH;
		targetPlatform = ExportModeItem.LINUX;
		String linuxRunFile = buildScriptPath(targetFolder, model, fileType);
		writeRunScript(exportType, experiment, fileType, targetPlatform, linuxRunFile);
		files.add(linuxRunFile);

		// Mac
		fileType = IRunBatGenerator.FileType.MAC_SH;
		targetPlatform = ExportModeItem.MAC;
		String macRunFile = buildScriptPath(targetFolder, model, fileType);
		writeRunScript(exportType, experiment, fileType, targetPlatform, macRunFile);
		files.add(macRunFile);

		return files;
	}

	private String buildScriptPath(File targetFolder, Model model, FileType fileType) {
		String scriptFileName;
		// The lowercased enum name is cut at the first underscore: WINDOWS_BAT with model "Shop"
		// gives <folder>/Shop_windows followed by the type's extension.
		scriptFileName = String.valueOf(fileType).toLowerCase();

		int index = scriptFileName.indexOf('_');
		if (index != -1) {
			scriptFileName = scriptFileName.substring(0, index);
		}
		return targetFolder.getAbsoluteFile()
				.getAbsolutePath() + File.separatorChar + model.getName() + "_" + scriptFileName + fileType.getDotExtension();
	}

	@SneakyThrows
	private void writeRunScript(ExportType exportType, IExperiment experiment, FileType fileType, ExportModeItem targetPlatform, String outputFile) {
		String windowsRunPrgm = (new RunBatGenerator()).generate(exportType,
				fileType, targetPlatform, experiment);

		File windowsRunFile = null;

		System.out.println("Writing to " + outputFile);
		try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream((windowsRunFile = new File(outputFile))), fileType.getCharset()))) {
			w.write(windowsRunPrgm);
		} catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog(
					MireMexUIPlugin.getDefault(),
					ErrorMessages.errorWritingRunScript,
					e
			);
			throw e;
		}

		// Linux and Mac scripts are marked executable; a failure is only logged, and the readme
		// tells users how to set the flag by hand.
		if (fileType == FileType.LINUX_SH || fileType == FileType.MAC_SH) {
			try {
				windowsRunFile.setExecutable(true);
			} catch (Throwable e) {
				ErrorHandlingUtils.log(
						e,
						"Error setting executable flag");
			}
		}
	}

	@SneakyThrows
	private static String writeReadme(File targetFolder) {
		String fileName = targetFolder.getAbsoluteFile()
				.getAbsolutePath() + File.separatorChar + "readme.txt";
		String text =
				"How to run the exported model.\r\n" + "\r\n" +
						"Please run the executable file (<modelname>_windows.bat for Windows or <modelname>_mac for Mac and <modelname>_linux.sh for Linux) located in the same folder.\r\n" + "\r\n" +
						"Mac and Linux users: if the model doesn't run (this may happen if the model was exported on a Windows machine), make the file executable by calling:\r\n" +
						"chmod +x <modelname>_linux.sh\r\n" +
						"chmod +x <modelname>_mac\r\n";

		try (OutputStreamWriter fileOut = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
			fileOut.write(text);
		} catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog(
					MireMexUIPlugin.getDefault(),
					ErrorMessages.errorWritingReadme,
					e
			);
			throw e;
		}

		return fileName;
	}

	@SneakyThrows
	private List<Pair<File, File>> collectDependentModuleFiles(Model model, File targetUnzippedLibFolderPath, File exportLibFolder) {
		List<Pair<File, File>> files = new ArrayList<>();
		for (IModule module : DependenciesUtils.getDependentModules(model, true)) {
			files.addAll(collectClassPathEntries(module, targetUnzippedLibFolderPath.getCanonicalPath(), exportLibFolder.getCanonicalPath(), true));
		}

		return files;
	}

	/**
	 * One folder receives both single files and folder trees; entries that are not imported are
	 * included only when unludeNotImported is true.
	 */
	public static void copyModuleClassPathEntries(IModule module, String targetUnzippedLibFolderPath, boolean unludeNotImported) {
		collectClassPathEntries(module, targetUnzippedLibFolderPath, targetUnzippedLibFolderPath, unludeNotImported)
				.forEach(ExceptionUtil.rethrowConsumer(p -> FileUtils.copyFile(p.getSecond(), p.getFirst())));
	}

	/**
	 * Relative entries are resolved against the module's class-path folder. File entries are
	 * flattened by name into targetUnzippedLibFolderPath, and folder entries are walked with each
	 * file placed under exportLibFolder at the path the traversal reports.
	 */
	private static List<Pair<File /* source */, File /* target */>> collectClassPathEntries(
			IModule module,
			String targetUnzippedLibFolderPath,
			String exportLibFolder,
			boolean includeALL
	) {
		List<Pair<File, File>> files = new ArrayList<>();

		for (ClassPathEntry entry : module.getClassPathEntries()) {
			if (entry.isImported() || includeALL) {
				File entryFile;
				if (entry.isRelative()) {
					entryFile = new File(module.getClassPathEntriesFolder(), entry.getFileName());
				} else {
					entryFile = new File(entry.getFileName());
				}

				if (!entry.isFolder()) {
					String fileName = entryFile.getName();
					files.add(Pair.of(entryFile, new File(targetUnzippedLibFolderPath, fileName)));
				} else {
					FileUtils.traverseFileTree(entryFile)
							.forEach(p -> files.add(Pair.of(p.file, new File(exportLibFolder, p.path))));
				}
			}
		}

		return files;
	}

	@SneakyThrows
	private List<Pair<File, File>> collectDependentModelJars(Model model, String tempFolder, File libExportFolder) {
		List<Model> dependentModels = DependenciesUtils.getDependentModels(model, false);
		List<File> files = new ArrayList<>();

		for (int i = 0; i < dependentModels.size(); i++) {
			String filePath = createModelJar(
					dependentModels.get(i),
					tempFolder,
					"model" + i,
					locale,
					null,
					exportType,
					exportData
			);
			files.add(new File(filePath));
		}

		return mapToTargets(files, libExportFolder.getCanonicalPath());
	}

	@SneakyThrows
	private List<Pair<File, File>> collectDependentLibraryFiles(Model model, File libExportFolder) {
		// Libraries without a file name are skipped; the rest are flattened by name into the lib
		// folder.
		return mapToTargets(
				DependenciesUtils.<Library>getDependentLibraries(model)
						.stream()
						.filter(l -> l.getLibraryFileName() != null)
						.map(Library::getLibraryFileName)
						.map(File::new)
						.collect(Collectors.toList()),
				libExportFolder.getCanonicalPath()
		);
	}

	/**
	 * Builds <tempFolder>/<name>.jar. The jar must be opened before classes are written and closed
	 * before the file is copied, and the returned path is the copy source.
	 */
	private static String createModelJar(Model model, String tempFolder, String name, Locale locale, String mainClass, ExportType exportType, ExportSpecificData exportSpecificData) throws IOException {
		String file = tempFolder + File.separatorChar + name + ".jar";
		JarCreator jarCreator = new JarCreator(file);

		jarCreator.open();
		ExportLibraryAction.exportClassesToJar(jarCreator, model, locale, mainClass, exportType, exportSpecificData);
		jarCreator.close();

		return file;
	}

	/**
	 * Applies to every later export and build, since the field is static.
	 */
	public static void setRunnableContext(IRunnableContext runnableContext) {
		ModelExporter.runnableContext = runnableContext;
	}

	/**
	 * Three modes: no output runs on the calling thread; with a context, the job runs forked and
	 * not cancelable through it; otherwise the workbench progress service runs it with a busy
	 * cursor.
	 */
	private static void runWithProgress(IRunnableWithProgress job, boolean showOutput) throws InvocationTargetException, InterruptedException {
		if (!showOutput) {
			job.run(new NullProgressMonitor());
		} else if (runnableContext != null) {
			runnableContext.run(true, false, job);
		} else {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		}
	}

	/**
	 * An inner class, so it calls performExport on the enclosing exporter and records the outcome
	 * for export.
	 */
	public class ExportJob implements IRunnableWithProgress {
		/**
		 * Read by export after run returns; it is false unless run finished without any exception.
		 */
		boolean succeeded;
		boolean showCancelMessage;

		public ExportJob(boolean showCancelMessage) {
			this.showCancelMessage = showCancelMessage;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				// 1000 units total. The export itself reports 20+20+5 per pair, and this method
				// adds 10 at the end.
				monitor.beginTask(ErrorMessages.exportingModelTask, 1000);
				performExport(monitor);
				// A cancel request that arrives after the last progress check still marks the
				// export as failed.
				if (monitor.isCanceled()) {
					succeeded = false;
					throw new InterruptedException();
				} else {
					monitor.worked(10);
					succeeded = true;
				}
			} catch (InterruptedException e) {
				succeeded = false;
				throw e;
			} catch (OperationCanceledException e) {
				// Cancellation from reportProgress is logged as a CANCEL status and, when output
				// is shown, reported in a dialog opened synchronously on the UI thread. It is then
				// turned into InterruptedException so export rethrows it.
				Status status = new Status(IStatus.CANCEL, "com.miremex.ui", "Operation was cancelled");
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), status);
				if (showCancelMessage) {
					Display.getDefault().syncExec(() -> {
						try {
							MessageDialog.openInformation(null, DialogsMessages.cancelledDialogTitle, status.getMessage());
						} catch (Exception e2) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error during opening message dialog", e2);
						}
					});
				}
				succeeded = false;
				throw new InterruptedException();
			} catch (Throwable t) {
				// Any other failure is wrapped, and export later unwraps it to the root cause.
				succeeded = false;
				throw new InvocationTargetException(t);
			} finally {
				// Runs on every path, so the progress monitor is always finished.
				monitor.done();
			}
		}

		public boolean getResult() {
			return succeeded;
		}
	}
}
