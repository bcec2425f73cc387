/*
 * Runs a headless export that turns models into applications, or instead writes the AI
 * custom-library descriptors JSON, driven by an Arguments object that maps model files to
 * experiment names. Both public entry points claim one static in-progress flag, call runExport,
 * and release the flag in a finally block, so only one export runs at a time. For each model,
 * runExport reuses an open model or opens it, loads unresolved dependencies by searching nearby
 * folders for model files whose JavaPackageName matches, builds them, selects experiments, opens
 * models that test experiments refer to, and exports each experiment through ExportModelAction.
 * Most failures are collected as messages rather than thrown, and an empty message list is what
 * makes the entry points return true.
 */
package com.miremex.application;

import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.util.Platforms;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.python.AIDescriptorsJsonGenerator;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.LicenseInfo;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;
import com.miremex.xml.XMLParserFactory;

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
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class MireMexSilentExport
{
	/**
	 * Guard shared by both entry points: beginExport sets it with compareAndSet and endExport
	 * clears it, so an export requested while another runs is refused rather than queued.
	 */
	private static AtomicBoolean exportInProgress = new AtomicBoolean();

	/**
	 * Created on first use by getXmlParser and reused for every model file read during the
	 * dependency search.
	 */
	private static SAXBuilder sharedParser;

	/**
	 * Returns false at once if another export holds the flag, otherwise true only when the job
	 * collected no error messages. Exceptions from the job are logged and rethrown, and the
	 * finally block still releases the flag.
	 */
	public static boolean exportJob(final Arguments arguments) throws InvocationTargetException, InterruptedException
	{

		if (!beginExport())
		{
			return false;
		}

		List<String> errorMessages;
		try
		{
			SilentExportJob job = new SilentExportJob(arguments);
			// With fork and cancelable both false, the job runs without a new thread and cannot be
			// cancelled, so the error list read below is the finished result.
			PlatformUI.getWorkbench().getProgressService().run(false, false, job);
			errorMessages = job.getErrorMessages();
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			throw e;
		}
		finally
		{
			endExport();
		}

		return errorMessages.isEmpty();

	}

	/**
	 * Runs the export with the given progress monitor.
	 *
	 * @return - true if the export finished without errors
	 */
	public static boolean export(Arguments arguments, IProgressMonitor progress)
	{
		// Unlike exportJob, this runs on the caller's thread with the caller's monitor, which may
		// be null because runExport substitutes one.
		if (!beginExport())
		{
			return false;
		}
		try
		{
			List<String> errors = runExport(arguments, progress);
			return errors.isEmpty();
		}
		finally
		{
			endExport();
		}
	}

	/**
	 * Matches by exact string equality on the model's file name, so callers pass a canonical path
	 * to find a model opened under another spelling of the same path.
	 */
	private static Optional<OMModel> findOpenModel(String pathToModel)
	{
		return MireMexWorkspace.getGlobalContext().getModels().stream()
			.filter(option -> option.getFileName().equals(pathToModel)).findFirst();
	}

	/**
	 * Gives the canonical form when the file exists, and the input unchanged when it does not
	 * exist or canonicalization fails, so the lookup never throws.
	 */
	private static String toCanonicalPath(String path)
	{
		try
		{
			File f = new File(path);
			return f.exists() ? f.getCanonicalPath() : path;
		}
		catch (IOException e)
		{
			return path;
		}
	}

	/**
	 * Returns the accumulated error messages, where an empty list means full success. The license
	 * and limitation checks throw instead of adding a message.
	 */
	private static List<String> runExport(Arguments arguments, IProgressMonitor progress)
	{
		// process AI descriptors export first
		if (arguments.getAiCustomDescriptorsExportPath().isPresent())
		{
			try
			{
				writeAiDescriptors(arguments.getAiCustomDescriptorsExportPath().get());
			}
			catch (Exception e)
			{
				ErrorHandlingUtils.log(e);
				String msg = "Error during descriptors generation: '%s'. See log for details."
					.formatted(e.getMessage());
				ErrorHandlingUtils.error(msg);
				return List.of(msg);
			}

			return Collections.emptyList();
		}

		if (!isExportAllowed())
			throw new LimitationException(DialogMessages.exportLimitation);


		if (!LicenseInfo.isActive())
			throw new RuntimeException(ActionLabels.licenseNotActive);

		// Monitor fallback order is the passed monitor, then the splash screen's monitor, then a
		// NullProgressMonitor, so the progress calls below never see null.
		progress = Optional.ofNullable(progress).orElse(Optional.ofNullable(MireMexSplashHandler.getProgressMonitor())
			.map((monitor)->(IProgressMonitor)monitor).orElse(new NullProgressMonitor()));

		List<String> errors = new ArrayList<>();
		for (Map.Entry<String, List<String>> modelWithExperiments : arguments.getExportData().entrySet())
		{
			// Holds every model this iteration opened: the top model first when it was opened
			// here, then dependencies and test-experiment models, so closeModels can close them
			// together.
			List<OMModel> modelsOpenedInConsole = new ArrayList<>();
			String modelFilePath = modelWithExperiments.getKey();
			Optional<OMModel> model = Optional.empty();

			boolean isOpenedHere = false;
			OMModel openedModel = null;

			// Reusing an already open model leaves isOpenedHere false, which makes closeModels
			// keep that model and every model loaded for it open.
			Optional<OMModel> opened = findOpenModel(toCanonicalPath(modelFilePath));
			if (opened.isEmpty())
			{
				isOpenedHere = true;

				model = openModel(modelFilePath, progress, errors);
			}
			else
			{
				model = opened;
			}

			if (model.isPresent())
			{
				openedModel = model.get();
				if (isOpenedHere)
				{
					modelsOpenedInConsole.add(openedModel);
				}

				modelsOpenedInConsole.addAll(loadDependencies(openedModel, progress, errors));
				// A model with neither regular nor test experiments is reported and skipped, after
				// what was opened for it is closed.
				if (openedModel.getExperiments().isEmpty() && openedModel.getTestExperiments().isEmpty())
				{
					String message = String.format("No experiments in model %s", modelFilePath);
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message);
					errors.add(message);
					closeModels(isOpenedHere, modelsOpenedInConsole);
					continue;
				}

				List<IExperiment> experimentsToExport = selectExperiments(openedModel, modelWithExperiments.getValue());
				// An empty name list means all experiments; otherwise a size mismatch means some
				// names were unknown or excluded from build. The error is recorded, but the
				// experiments that were found are still exported.
				if (!modelWithExperiments.getValue().isEmpty() && modelWithExperiments.getValue().size() != experimentsToExport.size())
				{
					String message = String.format("Specified experiment(s) not found (or ignored) in the model: %s", modelFilePath);
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message, message);
					errors.add(message);
				}

				// open referenced test experiments' models
				for (IExperiment experiment : experimentsToExport)
				{
					if (experiment instanceof OMTestExperiment)
					{
						// A null relative path means there is no separate model to load; otherwise
						// the path is resolved against the owning model's folder.
						String testExpModelPath = ((OMTestExperiment) experiment).getModelRelativePath();
						if (testExpModelPath == null)
						{
							continue;
						}
						Path absolutePath = Paths.get(openedModel.getModelFolder()).resolve(testExpModelPath);
						Optional<OMModel> testExpModel = openModel(absolutePath.toString(), progress, errors);
						if (testExpModel.isPresent())
						{
							modelsOpenedInConsole.add(testExpModel.get());
						}
					}
				}

				for (IExperiment experiment : experimentsToExport)
				{

					// Each experiment advances the monitor twice, once before and once after its
					// export attempt.
					progress.subTask(("Export model: " + openedModel.getName()) + " " + experiment);
					progress.worked(1);

					// Without a custom folder, output goes to the parent of the model folder,
					// beside the model's own directory.
					Path path = arguments.getCustomExportFolder().isPresent()
						? Paths.get(arguments.getCustomExportFolder().get())
						: Paths.get(openedModel.getModelFolder()).getParent();

					try
					{
						// For example, folder /out, model Foo and experiment Run give
						// /out/Foo_Run.
						String exportPath = (path.toString() + File.separatorChar + openedModel.getName()) + "_"
							+ experiment.getName();

						ExportModelAction.exportModel(openedModel, ExportType.APPLICATION, experiment, Platforms.Target.CURRENT, exportPath, Locale.getDefault(), false, null, false, false);
					}
					catch (Throwable e)
					{
						// Catching Throwable confines a failure to this experiment, so the
						// remaining experiments and models are still exported.
						String message = String.format("Error in export model: %s experiment: %s", openedModel.getName(), experiment.getName());
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message, e);
						errors.add(message);
					}

					progress.worked(1);
				}

				// Closing comes after the export loop because every experiment export above uses
				// openedModel and its loaded dependencies.
				closeModels(isOpenedHere, modelsOpenedInConsole);
			}
			else
			{
				String message = String.format("Can't open %s", modelFilePath);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message);
				errors.add(message);
			}
		}

		progress.subTask("Export finished");
		progress.worked(1);

		return errors;
	}

	/**
	 * Generates the descriptors JSON and logs each generator issue without failing. The file is
	 * written to a temporary copy first, so only a fully written file is moved to the destination,
	 * replacing any existing one.
	 */
	private static void writeAiDescriptors(String destinationPath) throws IOException
	{
		Logger.info("Exporting custom library descriptors for use with AI...");

		AIDescriptorsJsonGenerator gen = new AIDescriptorsJsonGenerator();
		String json = gen.getDescriptorsJsonText(true);
		gen.getIssues().forEach((issue) -> Logger.error(issue));

		// write to a temporary file first, then move it to the destination
		Path tempFile = Files.createTempFile("al_ai_custom_descriptor", ".json");
		try
		{
			Files.writeString(tempFile, json);

			Path dest = Path.of(destinationPath).toAbsolutePath();
			// Missing parent folders of the destination are created before the move.
			Files.createDirectories(dest.getParent());

			Files.move(tempFile, dest, StandardCopyOption.REPLACE_EXISTING);
			Logger.info("Successfully exported custom library descriptors to %s", dest.toAbsolutePath());
		}
		finally
		{
			// After a successful move the temp file is gone and this does nothing; after a failed
			// write or move it removes the leftover.
			Files.deleteIfExists(tempFile);
		}
	}

	/**
	 * Opens the models named by unresolved references, recurses into each one opened, and then
	 * builds every model collected at this level. It returns all models opened directly or
	 * transitively, so the caller can close them. A count mismatch means at least one reference
	 * could not be found or opened; it is recorded as an error, and the models that did open are
	 * still built.
	 */
	private static List<OMModel> loadDependencies(OMModel model, IProgressMonitor progress, List<String> errors)
	{
		List<OMModel> allModels = new ArrayList<>();

		List<String> dependencies = getUnresolvedDependencyNames(model);
		if (!dependencies.isEmpty())
		{
			List<OMModel> dependenciesOpened = findDependencies(model, model.getModelFolder(), dependencies, progress, errors);
			allModels.addAll(dependenciesOpened);
			if (dependencies.size() != dependenciesOpened.size())
			{
				String message = "For model " + model.getName() + " there are unresolved references. Export for this model was canceled";
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message);
				errors.add(message);
			}

			for (OMModel dependency : dependenciesOpened)
			{
				// Transitively loaded models join this list as well, so they are part of this
				// level's build pass as well as the inner call's.
				allModels.addAll(loadDependencies(dependency, progress, errors));
			}

			allModels.forEach(ExceptionUtil.rethrowConsumer(dependency -> BuildJob.build(dependency, progress)));

		}

		return allModels;
	}

	/**
	 * A reference counts as unresolved when it has no element, and its element name is what
	 * findDependencies searches for as a JavaPackageName.
	 */
	private static List<String> getUnresolvedDependencyNames(OMModel model)
	{
		return model.getDependencies().stream().filter(dependency -> dependency.getElement() == null)
			.map(IReference::getElementName).collect(Collectors.toList());
	}

	/**
	 * Models are closed only when the top model was opened by this run.
	 */
	private static void closeModels(boolean isOpenedHere, List<OMModel> opened)
	{
		if (isOpenedHere)
		{
			CloseAction.closeModelsWithoutDialog(opened, true);
		}
	}

	/**
	 * Looks up each unresolved name with findModelFile, starting at the dependent model's folder,
	 * and opens the match. A name with no match adds an error here, while an open failure adds its
	 * own error inside openModel, so the returned list can be shorter than the input.
	 */
	private static List<OMModel> findDependencies(OMModel model, String modelDir, List<String> unresolved, IProgressMonitor progress, List<String> errors)
	{
		List<OMModel> opened = new ArrayList<>();
		for (String package1 : unresolved)
		{
			progress.subTask("Search " + package1 + " as dependency for " + model.getName());
			progress.worked(1);
			Optional<java.nio.file.Path> findModelFile = findModelFile(modelDir, package1);
			if (findModelFile.isPresent())
			{
				ErrorHandlingUtils.log("Dependency " + package1 + " for model " + model.getName() + " found at " + findModelFile.get().toString());
				Optional<OMModel> openModel = openModel(findModelFile.get().toString(), progress, errors);
				if (openModel.isPresent())
				{
					opened.add(openModel.get());
				}
			}
			else
			{
				String message = "Can't find model " + package1 + " as dependency for " + model.getName();
				ErrorHandlingUtils.log(message);
				errors.add(message);
			}
		}

		return opened;
	}

	/**
	 * Searches the start folder, then its parent, then its grandparent, stopping at the first
	 * level with exactly one match. More than one match at a level counts as ambiguous and ends
	 * the search empty.
	 */
	private static Optional<Path> findModelFile(String dirPath, String packageName)
	{
		String errorSamePackages = "In %s dir founded %d models with same packages. Searching was skiped";

		// check already visited directories to avoid repeated traversal
		HashSet<Path> visitedDirs = new HashSet<>();

		// visitedDirs is shared across levels so a parent walk skips subtrees already searched:
		// from /a/b/m it walks /a/b/m, then /a/b without re-entering m, then /a without
		// re-entering b.
		Path startingDir = Paths.get(dirPath);
		for (int depth = 0; depth < 3; depth++) // deep of searching up to 3 levels
		{
			List<Path> files = findModelsByPackage(startingDir, packageName, visitedDirs);
			if (files.size() == 1)
			{
				return Optional.of(files.get(0));
			}
			if (files.size() > 1)
			{
				ErrorHandlingUtils.log(String.format(errorSamePackages, startingDir.toString(), files.size()));
				return Optional.empty();
			}
			// The search moves up only after a level found nothing, and a null or non-existent
			// parent ends it.
			startingDir = startingDir.getParent();

			if ((startingDir == null) || !startingDir.toFile().exists())
			{
				// no parent folder or it doesn't exist: stop search
				return Optional.empty();
			}
		}

		return Optional.empty();
	}

	/**
	 * Collects each model file under dirPath whose JavaPackageName equals packageName, skipping
	 * hidden entries and directories already in visitedDirs, and records each newly entered
	 * directory there. An IOException that stops the walk is logged, and the matches found so far
	 * are returned.
	 */
	private static List<Path> findModelsByPackage(Path dirPath, String packageName, Set<Path> visitedDirs)
	{
		final ArrayList<Path> result = new ArrayList<>();

		SimpleFileVisitor<Path> walker = new SimpleFileVisitor<>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
			{
				if (!Files.isDirectory(dir, LinkOption.NOFOLLOW_LINKS))
				{
					return FileVisitResult.CONTINUE;
				}

				// ignore hidden folders
				if (Files.isHidden(dir))
				{
					return FileVisitResult.SKIP_SUBTREE;
				}

				// Set.add returns false for a directory already in the set, which prunes its whole
				// subtree.
				if (!visitedDirs.add(dir))
				{
					// already visited: don't check a second time
					return FileVisitResult.SKIP_SUBTREE;
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
			{
				// ignore hidden files
				if (Files.isHidden(file))
				{
					return FileVisitResult.CONTINUE;
				}

				// Only files recognized as model files are parsed, and each such file is read in
				// full to compare its package name.
				if (ExternalAlpUtils.isModelAlpFile(file.toFile().getName()))
				{
					String existingPackageName = readJavaPackageName(file.toFile());
					if (existingPackageName.equals(packageName))
					{
						result.add(file);
					}
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException
			{
				// An access-denied entry skips the rest of its directory. Any other failure is
				// rethrown by the default handler, which aborts the walk and reaches the catch
				// below.
				if (exc instanceof AccessDeniedException)
				{
					// skip siblings (like if we just returned SKIP_SUBTREE)
					return FileVisitResult.SKIP_SIBLINGS;
				}
				return super.visitFileFailed(file, exc);
			}
		};

		try
		{
			ErrorHandlingUtils.log("Searching for package " + packageName + " in: " + dirPath.toString());
			Files.walkFileTree(dirPath, walker);
		}
		catch (IOException e)
		{
			ErrorHandlingUtils.log(e);
		}

		return result;
	}

	/**
	 * Canonicalizes the path, asks OpenModelAction to open it, and then finds the result among the
	 * open models by that canonical path. Each failure adds one message to errors and returns
	 * empty, and a successful open reports progress twice.
	 */
	private static Optional<OMModel> openModel(String file, IProgressMonitor progress, List<String> errors)
	{
		try
		{
			File f = new File(file);
			if (f.exists())
			{
				file = f.getCanonicalPath();
			}
		}
		catch (IOException e)
		{
			String message = "Opening model: can't convert model path to canonical path";
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),message,e);
			errors.add(message  + ": " + file);
			return Optional.empty();
		}

		progress.subTask("Load model: " + file);
		progress.worked(1);
		try
		{
			Set<String> filesToOpen = new HashSet<>();
			filesToOpen.add(file);
			// The status is compared by identity with Status.OK_STATUS, so only that exact object
			// counts as success.
			if (OpenModelAction.openProjects(filesToOpen, true, false, false, true) != Status.OK_STATUS)
			{
				String message = String.format("Can't open %s", file);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message);
				errors.add(message);
				return Optional.empty();
			}
		}
		catch (Exception e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			errors.add(e.getMessage());
			return Optional.empty();
		}

		progress.worked(1);

		// The lookup uses the canonical path, matching how runExport searches for models that are
		// already open.
		return findOpenModel(file);

	}

	/**
	 * Drops experiments excluded from build, then returns either all remaining ones or only the
	 * named ones, in the order of the names. Unknown or excluded names are dropped silently, and
	 * runExport detects this by comparing sizes. When names are given, two included experiments
	 * sharing a name make Collectors.toMap throw IllegalStateException.
	 */
	private static List<IExperiment> selectExperiments(OMModel openedModel, List<String> experimentNames)
	{
		List<IExperiment> experiments = openedModel.getAllExperiments().stream().filter(e->!((OMAbstractModelElement) e).isExcludeFromBuild()).collect(Collectors.toList());

		if (experimentNames.isEmpty())
		{
			return experiments;
		}

		Map<String, IExperiment> experimentByName = experiments.stream()
			.collect(Collectors.toMap(IExperiment::getName, e -> e));
		List<IExperiment> result = experimentNames.stream().map(experimentByName::get).filter(Objects::nonNull)
			.collect(Collectors.toList());
		return result;
	}

	/**
	 * Atomically claims the flag; false means another export is running and nothing should start.
	 */
	private static boolean beginExport()
	{
		boolean state = exportInProgress.compareAndSet(false, true);
		if (!state)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Just one export thread allowed");
		}
		return state;
	}

	/**
	 * Releases the flag, returning false and logging only when the flag was already clear.
	 */
	private static boolean endExport()
	{
		boolean state = exportInProgress.compareAndSet(true, false);
		if (!state)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Export wasn't started");
		}
		return state;
	}

	/**
	 * Both a bit in the license options and an exact edition value are required; any other
	 * combination makes runExport throw LimitationException.
	 */
	private static boolean isExportAllowed()
	{
		if ((LicenseInfo.getOptions() & 4L) == 4L)
		{
			if (LicenseInfo.getEdition() == 74)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the JavaPackageName text under the root's Model child. Any failure, including a
	 * missing Model element, is swallowed; like a missing name, it is logged and answered with an
	 * empty string, so the directory walk goes on with other files.
	 */
	@SuppressWarnings("unchecked")
	private static String readJavaPackageName(File file)
	{
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
		{
			Document jdomDocument = getXmlParser().build(in);
			Element root = jdomDocument.getRootElement();
			Element model = root.getChild("Model");

			String javaPackageName = model.getChildText("JavaPackageName");
			if (javaPackageName != null)
			{
				return javaPackageName;
			}
		}
		// can't open model - lets process other
		catch (Throwable ignore)
		{
		}

		String errorMessage = "Can't parse package name from ";
		ErrorHandlingUtils.log(errorMessage + file.toString());
		return "";
	}


	/**
	 * The first call creates the parser, and later calls return that same instance.
	 */
	private static SAXBuilder getXmlParser()
	{
		if (sharedParser == null)
		{
			sharedParser = XMLParserFactory.newParser();
		}
		return sharedParser;
	}

	/**
	 * Adapts runExport to the progress service, and exportJob reads getErrorMessages after run
	 * returns.
	 */
	public static class SilentExportJob implements IRunnableWithProgress
	{
		private Arguments arguments;
		private List<String> errorMessages;

		public SilentExportJob(Arguments arguments)
		{
			this.arguments = arguments;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException
		{
			// With a null monitor nothing runs and errorMessages stays null.
			if (monitor != null)
			{
				monitor.subTask("Console export are working");
				try
				{
					errorMessages = MireMexSilentExport.runExport(arguments, monitor);
				}
				// rethrow exception so it can be handled by calling (UI) thread
				catch (LimitationException e)
				{
					throw new InvocationTargetException(e);
				}
				monitor.done();
			}
		}

		public List<String> getErrorMessages()
		{
			return errorMessages;
		}
	}

}
