/*
 * Runs a headless export of models, each given as a file path with an optional list of experiment
 * names. Both public entry points first take a static flag so that only one export runs at a time,
 * then call exportModels and release the flag in a finally block. exportJob goes through the
 * workbench progress service via SilentExportJob, while export calls exportModels directly. An
 * open workspace model with the same canonical file name is reused; otherwise the model is opened
 * here and closed afterwards, together with the dependency models loaded for it. Unresolved
 * dependencies are looked up on disk by reading the Java package name from .alp files. Problems
 * are collected as messages, and success means the message list is empty.
 */
package com.miremex.application;

import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.jdom.input.SAXBuilder;

/**
 * Helper class for the console export.
 */
public class MireMexSilentExport {
	/**
	 * Adapter that lets exportModels run as an IRunnableWithProgress. It keeps the arguments and,
	 * once run has finished, the error list for the caller to read.
	 */
	public static class SilentExportJob extends Object implements IRunnableWithProgress {
		private Arguments arguments;
		/**
		 * Stays null until run has completed with a non-null monitor; exportJob reads it
		 * afterwards.
		 */
		private List<String> errorMessages;

		public SilentExportJob(Arguments args) {
			super();
			arguments = args;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			// With a null monitor the job does nothing, so errorMessages stays null.
			if (monitor != null) {
				monitor.subTask("Console export are working");
				try {
					errorMessages = exportModels(arguments, monitor);
				} catch (LimitationException e) {
					// The license limitation is wrapped because run may only throw
					// InvocationTargetException; exportJob logs it and rethrows it.
					throw new InvocationTargetException(e);
				}
				monitor.done();
			}
		}

		public List<String> getErrorMessages() {
			return errorMessages;
		}
	}

	/**
	 * Shared by both entry points: true while an export is running, set by beginExport and cleared
	 * by endExport.
	 */
	private static AtomicBoolean exporing = new AtomicBoolean();

	/** Export models from console. 
	 * @param arguments Parameters for export
	 * @return Return true if export finish successfull, false otherwise
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	@SneakyThrows
	public static boolean exportJob(Arguments arguments) {
		// A second concurrent export is refused before the flag is touched, so no endExport is due
		// on this path.
		if(!beginExport()) {
			return false;
		}
		List<String> errorMessages = new ArrayList<>();
		try{
		SilentExportJob j = new SilentExportJob(arguments);
		// With fork and cancelable both false, the job runs in the calling thread and offers no
		// cancel button.
		PlatformUI.getWorkbench().getProgressService().run(false, false, j);
		errorMessages = j.getErrorMessages();
		} catch (InvocationTargetException | InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// @SneakyThrows lets this checked exception escape without a throws clause; the
			// finally block still releases the export flag.
			throw e;
		} finally {
			endExport();
		}
		// True only when no model, dependency or experiment step added a message.
		return errorMessages.isEmpty(); 
	}
	
	/**
	 * Export models
	 * @param arguments Argument parsed from command line. Optional custom export folder.
	 * 			Export data - contains file path of model and names of experiments to export. 
	 * 			Without experiment names all experiments not excluded from build are exported.  
	 * @param monitor Progress monitor for show progress. It can be null. 
	 * @return Return true if export finish successfull, false otherwise.
	 */
	@SuppressWarnings("nls")
	public static boolean export(Arguments arguments, IProgressMonitor monitor) {
		// Unlike exportJob, a LimitationException from the license check reaches the caller
		// unwrapped, and the flag is still released.
		if(!beginExport()) {
			return false;
		}
		List<String> errorMessages;
		try {
			errorMessages = exportModels(arguments, monitor);
		} finally {
			endExport();
		}
		return errorMessages.isEmpty();
	}
	
	/**
	 * Matches by exact string equality of the stored file name, so callers must pass the path in
	 * the same canonical form.
	 */
	private static Optional<Model> findModelByFileName(String fileName) {
		return MiremexWorkspace.getWorkspace().getModels().stream().filter(m->m.getFileName().equals(fileName)).findFirst();	
	}

	/**
	 * Returns the input unchanged when the file does not exist or canonicalisation fails, so the
	 * later lookup simply finds nothing.
	 */
	private static String toCanonicalPath(String path) {
		try {
			File f = new File(path);
			return f.exists() ? f.getCanonicalPath() : path;
		} catch (IOException e) {
			return path;
		}
	}

	/**
	 * Handles the export data entries in map iteration order, adding the errors of all entries to
	 * one shared list, which it returns.
	 */
	@SuppressWarnings("nls")
	private static List<String> exportModels(Arguments arguments, IProgressMonitor monitorParam) {
		IProgressMonitor monitor;
		if (!isExportAllowed())
			throw new LimitationException(DialogsMessages.exportLimitation);

		// Without a caller monitor, the splash screen's monitor is used if the splash has been
		// initialised; otherwise progress is discarded.
		if (monitorParam == null) {
			if (MireMexSplashHandler.getProgressMonitor() != null)
				monitor = MireMexSplashHandler.getProgressMonitor();
			else
				monitor = new NullProgressMonitor();
		} else {
			monitor = monitorParam;
		}

		List<String> errorMessages = new ArrayList<>();
		for (Map.Entry<String, List<String>> data : arguments.getExportData().entrySet()) {
			List<Model> loadedModels = new ArrayList<>();
			boolean createTempModel = false;
			Model model = null;
			String modelPathName = data.getKey();
			// A model that is already open is reused and left open. Otherwise it is opened here
			// and flagged, so that it is closed at the end of this entry.
			Optional<Model> existedModel = findModelByFileName(toCanonicalPath(modelPathName));
			if (!existedModel.isPresent()) {	//try open new model
				createTempModel = true;
				existedModel = openModelAt(modelPathName, monitor, errorMessages);
			} if (!existedModel.isPresent()) {
				String errorMessage = String.format("Can't open %s", modelPathName);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
				continue;
			} else {
				model = existedModel.get();
			}

			// Only a model opened here is tracked for closing. Dependencies are added in every
			// case, but they are closed only when the model itself is temporary.
			if (createTempModel) {
				loadedModels.add(model);
			}
			//trying to open dependencies for model load
			loadedModels.addAll( loadDependencies(model, monitor, errorMessages) );
			
			// With no experiments there is nothing to export, but temporary models are still
			// closed before moving on to the next entry.
			if (model.getExperiments().isEmpty()) {
				String errorMessage = String.format("No experiments in model %s", modelPathName);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
				closeModelsIfNeeded(createTempModel, loadedModels);
				continue;
			}

			List<String> experimentsNames = data.getValue();
			List<IExperiment> experiments = selectExperiments(model, experimentsNames); 
			// An empty name list means every experiment not excluded from build. If 3 names are
			// requested and only 2 are found, the mismatch is reported and the 2 found are still
			// exported.
			if (!experimentsNames.isEmpty() && experimentsNames.size() != experiments.size()) {
				String errorMessage = String.format("Specified experiment(s) not found (or ignored) in the model: %s", modelPathName);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage, errorMessage);
				errorMessages.add(errorMessage);
			}

			for (IExperiment experiment : experiments) {
				monitor.subTask(
						"Export model: "+ model.getName()+" " + experiment);
				// Progress is reported in single units, with no total set here.
				monitor.worked(1);
				Path exportRootFolder;
				if (arguments.getCustomExportFolder().isPresent()) {
					exportRootFolder = Paths.get(arguments.getCustomExportFolder().get());
				} else {
					// By default the export root is the parent of the model folder; for example,
					// model folder /work/shop gives /work.
					exportRootFolder = Paths.get(model.getModelFolder()).getParent();
				}
				try {
					// Each experiment gets its own folder under the root, named model name,
					// underscore, experiment name; for example, Shop and Main give Shop_Main.
					String path = exportRootFolder.toString() + File.separatorChar + model.getName() + "_" + experiment.getName();
					ExportModelAction.exportModel(model, 
							ExportType.APPLICATION, 
							new ExportSpecificData(), 
							experiment, 
							ExportConstants.ExportModeItem.DEFAULT, 
							path, 
							Locale.getDefault(), 
							false, null, false);
				} catch (Throwable e) {
					// Any Throwable from one experiment is recorded, and the loop goes on with the
					// next experiment.
					String errorMessage = String.format("Error in export model: %s experiment: %s",
							model.getName(), experiment.getName());
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage, e);
					errorMessages.add(errorMessage);
				}

				monitor.worked(1);
			}

			// Runs after every experiment has been tried, so the models opened for this entry stay
			// open for the whole experiment loop.
			closeModelsIfNeeded(createTempModel, loadedModels);
		}
		monitor.subTask("Export finished");		
		monitor.worked(1);
		return errorMessages;
	}

	/**
	 * Recursively opens and builds models for dependencies that have no resolved element. It
	 * returns every model opened along the way, so the caller can close them.
	 */
	private static List<Model> loadDependencies(Model parentModel, IProgressMonitor monitor, List<String> errorMessages) {
		List<Model> resultList = new ArrayList<>();
		List<String> dependenciesNames = getUnresolvedDependencyNames(parentModel);
		if (!dependenciesNames.isEmpty()) {
			List<Model> dependencies = resolveDependencies(parentModel, dependenciesNames, monitor, errorMessages);
			resultList.addAll(dependencies);
			// A name that could not be found or opened leaves the counts unequal. The shortfall is
			// reported, and the models that were found are still returned and built.
			if (dependenciesNames.size() != dependencies.size()) {
				String errorMessage = "For model " + parentModel.getName()  
				+ " there are unresolved references. Export for this model was canceled";
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
			}
			for (Model dependency : dependencies) {
				// Each opened dependency may have unresolved dependencies of its own, which are
				// searched for starting from that dependency's own folder.
				resultList.addAll( loadDependencies(dependency, monitor, errorMessages) );
			}
			// Builds the collected models in list order: direct dependencies first, then those
			// found through them. rethrowConsumer lets a checked exception from BuildJob.build
			// escape the lambda.
			resultList.forEach(ExceptionUtil.rethrowConsumer(model -> BuildJob.build(model, monitor)));
			return resultList;
		} else {
			return resultList;
		}
	}

	/**
	 * A dependency whose getElement is null counts as unresolved. Its element name is then used as
	 * the package name to search for.
	 */
	private static List<String> getUnresolvedDependencyNames(Model model) {
		return model.getDependencies()
				.stream()
				.filter( dependency -> dependency.getElement() == null)
				.map( unresolvedDependency -> unresolvedDependency.getElementName() )
				.collect(Collectors.toList());
	}

	private static void closeModelsIfNeeded(boolean create, List<Model> createdModels) {
		if (create) {
			CloseAction.closeModelsWithoutDialog(createdModels);
		}
	}

	/**
	 * Names with no matching file are reported here, while files that fail to open are reported by
	 * openModelAt. The returned list can therefore be shorter than the input.
	 */
	private static List<Model> resolveDependencies(Model parentModel, List<String> unresolvedDependencies, IProgressMonitor monitor, List<String> errorMessages) {
		List<Model> deps = new ArrayList<>();
		for (String libraryName : unresolvedDependencies) {
			monitor.subTask("Search " + libraryName + " as dependency for " + parentModel.getName());
			monitor.worked(1);
			Optional<Path> dependencyLibraryFile = findModelFileByPackage(parentModel.getModelFolder(), libraryName);
			if (dependencyLibraryFile.isPresent()) {
				ErrorHandlingUtils.log("Dependency " + libraryName + " for model " + parentModel.getName() + " found at " + dependencyLibraryFile.get().toString());
				Optional<Model> library = openModelAt(dependencyLibraryFile.get().toString(), monitor, errorMessages);
				if (library.isPresent()) {
					deps.add(library.get());
				}
			} else {
				String errorMessage = "Can't find model " + libraryName + " as dependency for " + parentModel.getName();
				ErrorHandlingUtils.log(errorMessage);
				errorMessages.add(errorMessage);
			}
		}
		return deps;
	}

	/**
	 * Searches the model folder, then its parent, then the grandparent, and stops at the first
	 * level that gives exactly one match. More than one match at a level ends the search at once
	 * with no result.
	 */
	@SuppressWarnings("nls")
	private static Optional<Path> findModelFileByPackage(String modelFolder, String dependencyPackage) {
		final String MESSAGE = "In %s dir founded %d models with same packages. Searching was skiped"; 
		// Shared across levels, so directories walked at a lower level are skipped when the search
		// moves up to a parent.
		Set<Path> visitedDir = new HashSet<>();
		Path tempPath = Paths.get(modelFolder);
		int tryCount = 0;
		while (true) {
			List<Path> libraries = findModelFilesByPackage(tempPath, dependencyPackage, visitedDir);
			if (libraries.size() == 1) {
				return Optional.of(libraries.get(0));
			} else if (libraries.size() > 1) {
				ErrorHandlingUtils.log( String.format(MESSAGE, tempPath.toString(), libraries.size()) );
				return Optional.empty();
			}

			tryCount += 1;
			if (tryCount >= 3)
				return Optional.empty();
			//go to upper folder
			tempPath = tempPath.getParent();
			// Stops at the filesystem root, or at a parent that does not exist.
			if (tempPath == null ||  !tempPath.toFile().exists()) {
				return Optional.empty();
			}
		}
	}

	/**
	 * Walks the tree under path and reads every non-hidden .alp file, collecting those whose
	 * package name equals packageName. Hidden directories and directories already in visitedPaths
	 * are skipped, and the set grows as directories are entered.
	 */
	private static List<Path> findModelFilesByPackage(Path path, String packageName,  Set<Path> visitedPaths) {
		final ArrayList<Path> foundedModels = new ArrayList<>();
		final SimpleFileVisitor<Path> modelPaths = new SimpleFileVisitor<Path>() {

			public FileVisitResult collectMatchingAlp(Path file, BasicFileAttributes attrs) throws IOException {
				if (Files.isHidden(file))
					return FileVisitResult.CONTINUE;
				if (StringUtilities.endsWithIgnoreCase(file.toFile().getName(), ".alp")) {
					String modelPackage = readJavaPackageName(file.toFile());
					if (modelPackage.equals(packageName)) {
						foundedModels.add(file);
					}
				}
				return FileVisitResult.CONTINUE;
			}

			// An access-denied entry skips the remaining siblings in that directory instead of
			// ending the walk. Other failures take the default behaviour, which rethrows the
			// exception.
			public FileVisitResult handleVisitFailure(Path file, IOException exc) throws IOException {
				if (exc instanceof AccessDeniedException)
					return FileVisitResult.SKIP_SIBLINGS;

				return super.visitFileFailed(file, exc);
			}

			public FileVisitResult checkDirectoryVisit(Path file, BasicFileAttributes attrs) throws IOException {
				if (!Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS))
					return FileVisitResult.CONTINUE;

				if (Files.isHidden(file))
					return FileVisitResult.SKIP_SUBTREE;

				// Set.add returns false for a directory already walked, such as the child folder
				// searched at the previous level after the search moves up.
				if (!visitedPaths.add(file))
					return FileVisitResult.SKIP_SUBTREE;

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
				return checkDirectoryVisit(dir, attrs);
			}

			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
				return collectMatchingAlp(file, attrs);
			}

			@Override
			public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
				return handleVisitFailure(file, exc);
			}
		};
		try {
			ErrorHandlingUtils.log("Searching for package " + packageName + " in: " + path.toString());
			// An IOException from the walk is logged, and the matches found so far are still
			// returned.
			Files.walkFileTree(path, modelPaths);
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
		}
		return foundedModels;
	}

	/**
	 * Opens a model file through OpenModelAction and then looks it up in the workspace by its
	 * canonical path. A failure to canonicalise or open the file adds a message and gives an empty
	 * result.
	 */
	@SuppressWarnings("nls")
	private static Optional<Model> openModelAt(String modelPathName, IProgressMonitor monitor, List<String> errorMessages) {
		try {
			File f = new File(modelPathName);
			if (f.exists()) {
				modelPathName = f.getCanonicalPath();
			}
		} catch (IOException e) {
			String text = "Opening model: can't convert model path to canonical path";
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), text, e);
			errorMessages.add(text + ": " + modelPathName);
			return Optional.empty();
		}
		monitor.subTask(
				"Load model: "+ modelPathName);
		monitor.worked(1);
		try {
			Set<String> pathSet = new HashSet<>();
			pathSet.add(modelPathName);		
			IStatus state = OpenModelAction.openProjects(pathSet, true, false, false, true);
			// The status is compared by identity with Status.OK_STATUS, so only that exact
			// instance counts as success.
			if (state != Status.OK_STATUS) {
				String errorMessage = String.format("Can't open %s", modelPathName);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
				return Optional.empty();
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			errorMessages.add(e.getMessage());
			return Optional.empty();
		}
		monitor.worked(1);
		// Copied to a final local because the lambda below needs an effectively final variable.
		final String absoluteModelPathName = modelPathName;
		return MiremexWorkspace.getWorkspace().getModels().stream().filter(m->m.getFileName().equals(absoluteModelPathName)).findFirst();
	}

	/**
	 * Experiments excluded from build are never returned. With names given, the result follows the
	 * order of the names and drops unknown ones; for example, names B, X, A with B and A present
	 * give B, A. If two exportable experiments share a name, toMap throws IllegalStateException.
	 */
	private static List<IExperiment> selectExperiments(Model model, List<String> experimentNames) {
		Stream<IExperiment> exportExperiments = model.getAllExperiments().stream()
				.filter(e -> !((AbstractModelElement)e).isExcludeFromBuild() );
		List<IExperiment> experiments = exportExperiments.collect(Collectors.toList());
		if (experimentNames.isEmpty()) {
			return experiments;
		}
		Map<String, IExperiment> allExperiments = experiments.stream().collect(Collectors.toMap(e->e.getName(), e->e));
		return experimentNames.stream()
				.map(name->allExperiments.get(name))
				.filter(e->e!=null).collect(Collectors.toList());
	}

	private static boolean beginExport() {
		// compareAndSet checks and sets the flag in one atomic step, so two threads cannot both
		// start an export.
		boolean result = exporing.compareAndSet(false, true);
		if (!result) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Just one export thread allowed");
		}
		return result;
	}

	private static boolean endExport() {
		// Returns false and logs a message when no export was marked as running.
		boolean result = exporing.compareAndSet(true, false);
		if (!result) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Export wasn't started");
		}
		return result;
	}
	/**
	 * Allows export only when the license flags contain the DEBUG or DEV bit, the watermark equals
	 * 74, and the OUTPUT_EXE bit is clear. For example, flags 12 with watermark 74 pass, while
	 * flags 13 fail because bit 1 is set.
	 */
	@SuppressWarnings("nls")
	private static boolean isExportAllowed() {
		final long DEBUG = 4L, DEV = 8L, OUTPUT_EXE = 1L;
		final int WATERMARK = 74;
		long license = LicenseManager.getLicenseFlags();
		if ( ((license & DEBUG) == DEBUG || (license & DEV) == DEV)
				&& LicenseManager.getWatermark() == WATERMARK
				&& (license & OUTPUT_EXE) != OUTPUT_EXE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created on first use by getXmlBuilder and reused for every .alp file read afterwards.
	 */
	private static SAXBuilder saxBuilder;

	/**
	 * Returns the text of JavaPackageName under the Model child of the root element. When parsing
	 * fails or an element on that path is missing, it logs a message and returns an empty string.
	 */
	@SuppressWarnings("nls")
	private static String readJavaPackageName(File file) {
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
			String packageName = getXmlBuilder().build(in)
					.getRootElement()
					.getChild("Model")
					.getChildText("JavaPackageName");
			if (packageName != null) {
				return packageName;
			}
		} catch (Throwable e) {
		}
		ErrorHandlingUtils.log("Can't parse package name from " + file.toString());
		return "";
	}

	@SuppressWarnings("nls")
	private static SAXBuilder getXmlBuilder() {
		// Besides the entity settings below, the builder uses the patched JDOM factory, skips
		// validation and drops whitespace in element content.
		if (saxBuilder == null) {
			saxBuilder = new SAXBuilder();
			saxBuilder.setFactory(new PatchedJDOMFactory());
			saxBuilder.setValidation(false);
			saxBuilder.setIgnoringElementContentWhitespace(true);
			// model files are read from disk; do not resolve external entities or DTDs
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		return saxBuilder;
	}
}
