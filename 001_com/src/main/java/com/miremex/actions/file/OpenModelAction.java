/*
 * Opens simulation model files in the workbench, either from a multi-select file dialog (run) or
 * from a set of paths given by other code (openProjects). The dialog's .mdl selections go through
 * an MDL parse job and an ImportOperation. Other selections go to an OpenProjectsJob. openProjects
 * deserializes each file on the calling thread, handles autosave copies and conflicts, then
 * initializes models on the UI thread inside a workspace transaction. It keeps static state across
 * calls: stored MD5 hashes decide which reopened models go into the shared modelsForGeneration
 * set.
 */
package com.miremex.actions.file;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.ModelProviderAction;
import com.miremex.actions.model.AbstractRunAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.MDLParseJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexSplashHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.codegen.ISourceManagerFactory;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.alpv5.AlpV5Loader;
import com.miremex.serialization.splitalp.AlpSplitUtils;
import com.miremex.serialization.splitalp.JoinAlp;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LogEntry;
import com.miremex.ui.SvnAccess;
import com.miremex.ui.CoreMessages;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.Version;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.ImportOperation;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.NewModelWizard3;
import com.miremex.ui.ModelFileHashes;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Pair;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.dialogs.OpenAutosavedModelDialog;
import com.miremex.views.intro.MireMexIntroPart;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.wc.SVNInfo;

public class OpenModelAction extends ModelProviderAction {
	
	/**
	 * Names of models being reopened through revert; getModelOpenState treats any model whose name
	 * is listed as an unchanged file, so it is never queued for generation.
	 */
	public static List<String> revertModelsName;

	/**
	 * Maps a model file name to the MD5 hash stored in preferences for it; filled once by
	 * loadOpenModelHashes and read by getModelOpenState.
	 */
	private static Map<String, String> openModelHashes = new HashMap<String, String>(); 
	/**
	 * File names that the stored "OpenUnsavedVodels" preference lists; models with these names
	 * always end up in modelsForGeneration when reopened.
	 */
	private static List<String> unsavedModelFileNames = new ArrayList<String>();

	/**
	 * Models collected during opening whose file changed since it was last recorded or which were
	 * left unsaved; read and replaced through the static accessors at the end of the class.
	 */
	private static Set<Model> modelsForGeneration = new HashSet<Model>();
	
	private static final int MAX_FILE_NAME_LENGTH = 100;

	private FileDialog openFileDialog;
	/**
	 * Static, so the last directory picked in any instance's dialog becomes the starting folder
	 * for the next dialog.
	 */
	private static String lastOpenedDirectory = null;

	/**
	 * Formats the committed date of the SVN revision label built in updateModelSVNRevision.
	 */
	static public SimpleDateFormat SVN_LABEL_FORMAT = new SimpleDateFormat("M/d/yy h:mm a");
	
    /**
     * Builds the source manager factory passed to Model.initialize, using license flags adjusted
     * by LimitationChecks; a failure is logged and then the fallback below runs.
     */
    private static final ISourceManagerFactory loadSourceManagerFactory() {
		ISourceManagerFactory factory = null;
        try {
	        long licenceId = LicenseManager.getLicenseId();
	        factory = new SourceManagerFactory(LimitationChecks.adjustFlags(licenceId));
        } catch (Exception e) {
        	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

        	// Resolves a class and a static method taking one int from encoded strings and invokes
        	// it with 0; if that call returns normally, the factory stays null and null is
        	// returned, otherwise the error is logged and wrapped in IllegalStateException.
        	try {
	        	Class<?> targetClass = Class.forName((new LongArrayString(new long[] {5659522442139855883L, 8382724367566734212L, -6037789192744827590L})).toString());
	        	Method method = targetClass.getMethod((new LongArrayString(new long[] {389958774570676494L, 8712034979648661212L})).toString(), new Class[] {int.class});
	        	method.invoke(null, 0);
        	} catch (Throwable error) {
        		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), error);
           		throw new IllegalStateException(error);        		
        	}
        }
	    return factory;
	}
    
    public OpenModelAction() {
		setId("com.miremex.actions.file.OpenAction");
		setText(ActionStrings.openActionText);
		setToolTipText(ActionStrings.openActionName);
		setImageDescriptor(im.findImage("icons/etool16/Open_co.gif"));
		setActionDefinitionId("com.miremex.commands.OpenCommand");
		setEnabled(true);
    }
	
	@Override
	public void run() {
		// Apply pending changes before opening the model
		ActionUtilities.applyChanges();

		// Returns canonical paths of the chosen files, or an empty array when the dialog was
		// cancelled.
		String[] f = selectModelFiles();
		boolean success = false;

		if (f != null && f.length > 0) {
			String originalFileName = this.openFileDialog.getFileName();
			// getFileName gives the first selected name, so an .mdl choice is imported on its own
			// and any further selected files are ignored.
			if (originalFileName != null && StringUtilities.endsWithIgnoreCase(originalFileName, ".mdl")) {			
				String filePath = f[0];
				// The case-insensitive search strips the extension, for example "Pump.MDL" gives
				// model name "Pump".
				String modelName = originalFileName.substring(0,
						StringUtilities.indexOfIgnoreCase(originalFileName, ".mdl"));
				MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MDLParseJob job = new MDLParseJob(filePath);
				try {
					// The parse runs forked and not cancelable; only after it completes does the
					// loader get handed to ImportOperation.
					new ProgressMonitorDialog(shell).run(true, false, job);
					ImportOperation op = new ImportOperation(job.getLoader(), workspace, filePath, modelName);
					success = ModelProviderAction.perform(op, false);
				} catch (InvocationTargetException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// The forked job's real exception arrives as the cause; its message is shown,
					// falling back to the wrapper when there is no cause.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					String cm = cause.getMessage();
					MessageDialog.openError(shell, DialogsMessages.errorTitle, cm);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					MessageDialog.openError(shell, DialogsMessages.errorTitle, e.getMessage());
				}
			} else {
				// Non-.mdl selections are opened together, with flags that differ from the silent
				// defaults used elsewhere.
				OpenProjectsJob job = new OpenProjectsJob(f, false, true, true, true);
				try {
					PlatformUI.getWorkbench().getProgressService().run(false, false, job);
					success = true;
				} catch (InvocationTargetException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
			
			// The intro page is closed only after a successful open, so a failed or cancelled
			// import leaves it in place.
			if (success) {
				MireMexIntroPart.closeIntroIfActive();
			}
		}
	}
	
	/**
	 * Convenience overload that never resolves conflicts automatically.
	 */
	public static IStatus openProjects(Set<String> paths, boolean silent, boolean revealOpenedModels, boolean checkAutosaveFiles) {
		return openProjects(paths, silent, revealOpenedModels, checkAutosaveFiles, false);
	}

	/**
	 * Returns OK_STATUS once processing finishes; failures for single files are logged or shown in
	 * dialogs (unless silent) and do not stop the other files.
	 */
	public static IStatus openProjects(Set<String> paths,
			boolean silent, boolean revealOpenedModels, boolean checkAutosaveFiles, boolean resolveConflictsAutomatically) {
		List<Runnable> asynchronousQueue = new ArrayList<Runnable>();
		// An empty set is rejected before any work, while blank entries are skipped inside the
		// loop.
		if (paths.size() < 1) {
			throw new IllegalArgumentException("Number of file names must be not 0");
		}
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		long licenceId = LicenseManager.getLicenseId();
		
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(
				MireMexUIPlugin.getMireMexVersion(), licenceId);
		
		AlpV5Loader alpV5Loader = null;
		final List<Model> models = new ArrayList<Model>(paths.size());
		final List<Model> oldModels = new ArrayList<Model>();
		final List<LogEntry> log = new ArrayList<LogEntry>();
		for (String path : paths) {
			try {
				if (path.trim().length() == 0) {
					continue;
				}
				File file = new File(path);
				// Directories and missing paths raise an exception that the catch at the end of
				// the loop turns into an error report for this path only.
				if (!file.isFile() || !file.exists()) {
					throw new Exception("File is invalid: " + path);
				}
				boolean oldLoaded = false;
				String name = StringUtilities.createModelName(path);
				int buttonID = 0;
				int action = 0;
				boolean autosaveFileExists = false;
				boolean keepOriginal = false;
				File autosaveFile = null;
				String autosaveFileName = null;
				// The autosave copy is looked for only when requested; its name comes from
				// SaveAction.
				if (checkAutosaveFiles) {
					autosaveFileName = SaveAction.getAutosaveFileName(path);
					autosaveFile = new File(autosaveFileName);
					autosaveFileExists = autosaveFile.isFile() && autosaveFile.exists();
				}
				if (autosaveFileExists) {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    OpenAutosavedModelDialog dialog = new OpenAutosavedModelDialog(shell, name, file.lastModified(), autosaveFile.lastModified());
					buttonID = dialog.open();
					action = dialog.getAction();
					keepOriginal = dialog.isKeepOriginal();
					// Any result other than OK skips this file completely, so the model is not
					// opened at all.
					if (buttonID != Window.OK) {
						continue;
					}
					switch (action) {
					case 0:
						path = autosaveFileName;
						break;
					default:
					}
				}
				
				Path tmp = null;
				// A split model is first joined into a temporary "<name>.tmp.alp" next to the
				// original and read from there; the temporary file is deleted after conflict
				// resolution.
				if (AlpSplitUtils.isAlpSplit(file)) {
					tmp = Paths.get(file.getParent(), name + ".tmp.alp");
					path = tmp.toString();
					JoinAlp.join(file.getAbsolutePath(), path);
				}
				Model model;
				try {
					model = serializer.read(new BufferedInputStream(
							new FileInputStream(path)), name, path);
					// Edition and version warnings are only queued here and shown with asyncExec
					// after all models are loaded, so they never interrupt the batch.
					if (!silent && !serializer.isLastReadConsistentWithEdition()) {
                        final String licenseInfo = LicenseManager.getLicenseInfo();
                        Runnable r = new Runnable() {
                        	@Override
                        	public void run() {
                        		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                        		MessageDialog.openInformation(shell, "MireMex", String.format(ErrorMessages.editionMismatch, licenseInfo));
                        	}
						};
						asynchronousQueue.add(r); 
					}
				} catch (SerializationException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Only a type-1 failure with no recognized ALP version falls back to the
					// older-format loader; every other failure is rethrown to the per-file catch.
					if (e.getType() != 1 || e.getAlpVersion() != null) {
						throw e;
					}
					// The legacy loader is created lazily and shared by all files in this call.
					if (alpV5Loader == null) {
						alpV5Loader = AlpV5Loader.newInstance();
					}
					model = alpV5Loader.read(path);
					if (model != null) {
						oldLoaded = true;
					}
				}
				// Final copy of model so the version-warning runnable below can capture it.
				final Model _m = model;
				// Conflicts are checked against the models already accepted in this batch as well;
				// a false result drops this file without adding it.
				if (!resolveConflicts(model, models, silent, file, resolveConflictsAutomatically)) {
					continue;
				}
				if (tmp != null) {
					model.setAlpSplit(true);
					Files.deleteIfExists(tmp);
				}
				// Reaching this point means the autosave dialog was confirmed, since any other
				// button already skipped the file.
				if (autosaveFileExists && (buttonID == Window.OK)) {
					switch (action) {
					case 0: 
						String originalFileName = file.getAbsolutePath();
						String backupFileName  = originalFileName + ".bak";
						// Example: for "/m/Model.alp" the text before the last "alp" gives the
						// kept copy "/m/Model.original.alp".
						String backupOriginalFileName = originalFileName.substring(0, originalFileName.lastIndexOf("alp")) + "original.alp";
						// Swap order matters: the original is moved to ".bak" first, then the
						// autosave copy takes the original's name; if the second rename fails the
						// backup is moved back so the original is not lost.
						boolean backedUp = file.renameTo(new File(backupFileName));
						boolean fileRenamed = backedUp && new File(path).renameTo(new File(originalFileName));
						if (backedUp && !fileRenamed) {
							new File(backupFileName).renameTo(file);
						}
						if (fileRenamed) {
							// With keepOriginal the backup replaces any earlier ".original.alp";
							// otherwise the backup is deleted.
							if (keepOriginal) {
                                File originalFile = new File(backupOriginalFileName);
                                if (originalFile.exists()) {
                                    originalFile.delete();
                                }
                                new File(backupFileName).renameTo(originalFile);
							} else {
								new File(backupFileName).delete();
							}
						}
						break;
					case 1:
                        autosaveFile.delete();
						break;
					default:
						// do nothing
					}
				}
				// Models read by the older-format loader skip the steps below and are imported
				// later through NewModelWizard3.
				if (oldLoaded) {
					oldModels.add(model);
					continue;
				}
				Version m = serializer.getAlpMireMexVersion();
				Version state = Version.parse("6.0.8.0");
				if (!silent && m.compareTo(state) < 0) {
					Runnable r = new Runnable() {
						@Override
						public void run() {					
							Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		                    MessageDialog.openWarning(shell, "MireMex", String.format(ErrorMessages.oldModelVersion, _m.getName()));						}
					};
					asynchronousQueue.add(r);
				}
				// The canonical path stored here is what later lookups compare against: hashes,
				// the unsaved list and the paths set.
				model.setFileName(file.getCanonicalPath());
				model.setModelFolder(file.getParent());
				updateModelSVNRevision(model);
				models.add(model);
				// Conversion log entries from every file are gathered and shown once after the
				// loop.
				log.addAll(serializer.getLog());
			} catch (Throwable e) {
				//avoiding java warnings/errors
				final String[] ph = new String[1];
				// path is reassigned in the loop, so it cannot be captured directly by the
				// runnable; the one-element array carries its current value.
				ph[0] = path;
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				if (!silent) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {					
							Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							String message = String.format(ErrorMessages.cannotOpenModel, formatFileNameForMessage(ph[0])) + e.getMessage();
							MessageDialog.openError(shell, ActionStrings.openActionName, message);
						}
					});					
				}				
			}
		}
		if (!log.isEmpty()) {
			ConversionLogView.showConversionResults(log);
		}
		// The splash screen's monitor is used when present so loading shows on the splash;
		// otherwise progress is discarded.
		IProgressMonitor monitor = MireMexSplashHandler.getProgressMonitor();
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		final IProgressMonitor m = monitor;        
		// Opening continues even if the transaction is busy; it is only ended in the finally block
		// when this call acquired it.
		boolean transaction = workspace.acquireTransaction();
		if (!transaction) {
			System.err.println("Open Model Action: Transaction is in use");
		}
		Shell shell = MireMexSplashHandler.getShell();
		LinkedList<Model> jobsToPerform = new LinkedList<Model>(); 
		try {
			// Hashes are loaded only when something was read, and before the UI loop because
			// getModelOpenState depends on them.
			if (!models.isEmpty()) {
				loadOpenModelHashes(models);
			}
			// All model initialization happens synchronously on the UI thread, one model at a
			// time.
			Display.getDefault().syncExec(new Runnable() {
					public void run() {
						for (Model model : models) {
							m.subTask("Loading model: " + model.getName());	
							try {
								// Pumps one pending UI event per model so the splash shell stays
								// responsive during a long load.
								if (shell != null && !shell.isDisposed()) {
									if (!shell.getDisplay().readAndDispatch()) {
										shell.getDisplay().sleep();
									}									
								}
								Pair<Boolean, Boolean> modelOpenState = getModelOpenState(model);
								boolean successfulSameFileSaved = modelOpenState.getFirst();
								boolean modelOpenedBefore = modelOpenState.getSecond();
								// The loading flag is true only while initializing a model whose
								// file is unchanged since it was recorded, and it is reset right
								// after initialize.
								ElementFactory.loadingModel = successfulSameFileSaved;
								model.initialize(loadSourceManagerFactory());
								// Models opened before whose file changed or whose last session
								// did not end normally, and models listed as unsaved, are queued
								// for code generation.
								if ((!successfulSameFileSaved && modelOpenedBefore) || unsavedModelFileNames.contains(model.getFileName())) {
									modelsForGeneration.add(model);
								}
								ElementFactory.loadingModel = false;
								// Only files named in the request are added to the workspace; the
								// canonical name set above has to match the given path exactly.
								if (paths.contains(model.getFileName())) {
									workspace.addModelElement(model);
									boolean runRecentlyAddedModel =  MireMexPreferences.getPreferenceStore().getBoolean("MireMex.RunRecentlyAddedModel");
									// When exactly one file was requested and the preference is
									// set, its experiment is remembered as the last launched one.
									if (runRecentlyAddedModel && paths.size() == 1) {
										IExperiment experiment = AbstractRunAction.getExperimentToRun(model);
										if (experiment != null) {
											AbstractRunAction.addLastLaunchedExperiment(experiment);
										}
									}
								}
								model.getJavaResource(1);
							} catch (Throwable e) {
								// A clash with an already opened library is recognized by
								// comparing the exception message with the formatted library
								// message.
								String error = String.format(CoreMessages.libraryWithSuchPackageOpened, model);
								String message = String.format(ErrorMessages.cannotOpenModel, formatFileNameForMessage(model.getFileName()));
								if (error.equals(e.getMessage())) {
									// On Yes the existing element with the same Java package is
									// removed and this model takes its place; on No the model
									// stays out of the workspace.
									if (OpenModelAction.libraryWithSuchPackageOpenedErrorDialog(message, e)) {
										String packageName = model.getJavaPackageName();
										workspace.removeModelElement((AbstractModelElement) workspace.findPackageElement(packageName));
										workspace.addModelElement(model);
									}
								} else {
									if (silent) {
										ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message, e);
									} else {
										ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), message, e);
									}
								}
							}
							// Validation runs even when initialization failed, and its errors are
							// only logged.
							try {
								MiremexWorkspace.getWorkspace().getIndicatorManager().validateWholeModelOnOpen(model);
							} catch (Throwable e) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
							}
							// The new hash is stored for every model, so the next open can tell
							// whether the file changed.
							ModelFileHashes.storeModelMd5(model);
							m.worked(1);
						}
					}
				});

			for (final Model model : oldModels) {
				m.subTask("Importing model: " + model.getName());
				Display.getDefault().syncExec(new Runnable() {
					@SuppressWarnings("synthetic-access")
					public void run() {
						try {
							// The imported model gets a name not yet used in the workspace.
							model.setName(workspace.getFreeElementName(model.getName()));
							NewModelWizard3 action = new NewModelWizard3(workspace, model);
							if (ModelProviderAction.perform(action, false)) {
								MiremexWorkspace.getWorkspace().getIndicatorManager().validateWholeModelOnOpen(model);
							} else {
								// If the wizard is declined, children are copied first so they can
								// be removed without changing the list being iterated, then the
								// model is disposed.
								ArrayList<AbstractModelElement> children = new ArrayList<>(model.getChildren());
								children.forEach(model::removeModelElement);
								model.dispose();
							}
						} catch (Throwable e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
					}
				});
				m.worked(1);
			}
		} finally {
			if (transaction) {
				workspace.endTransaction();
			}
		}

		// Builds are posted with asyncExec, so they run after the current UI work and after this
		// method returns.
		buildModels(m, jobsToPerform);

		if (revealOpenedModels) {
			revealModels(models, oldModels);
		}
		
		// Queued warnings are posted only now, after the workspace holds the opened models.
		for (Runnable runnable : asynchronousQueue) {
			Display.getDefault().asyncExec(runnable);
		}
		
		// The open-models list is saved at the end, so it includes whatever this call added.
		MireMexWorkbenchAdvisor.saveOpenModelsList();
		return Status.OK_STATUS;
	}

	/**
	 * Both normally loaded and imported models are selected together in the model tree.
	 */
	private static void revealModels(List<Model> models, final List<Model> oldModels) {
		final List<Model> allModels = new ArrayList<Model>(models.size() + oldModels.size());
		allModels.addAll(models);
		allModels.addAll(oldModels);
		
		showModelTreeView();
		
		// The tree is refreshed only when something was opened; the selection is still set,
		// possibly empty.
		if (!allModels.isEmpty()) {
			CommandUtil.getTreeView().getViewer().refresh();
		}
		CommandUtil.getTreeView().setSelection(new StructuredSelection(allModels));
		for (Model model : allModels) {
			CommandUtil.getTreeView().getViewer().expandToLevel(model, 1);
		}
		// The graphical editor opens only when exactly one model was opened and a root class
		// candidate exists.
		if (allModels.size() == 1) {
			ActiveObjectClass aoc = getRootAOC(allModels.get(0));
			if (aoc != null) {
				ShowInGEAction.openGraphicalEditor(new StructuredSelection(aoc));
			}
		}
	}

	/**
	 * Builds each listed model in order on the UI thread; a failure is printed and the loop goes
	 * on to the next model.
	 */
	private static void buildModels(IProgressMonitor m,
			LinkedList<Model> jobsToPerform) {
		m.subTask("Building models");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (Model model : jobsToPerform) {					
					try {
						BuildJob.build(model, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns null for models that have libraries, so such models never open the graphical editor
	 * automatically.
	 */
	private static ActiveObjectClass getRootAOC(final Model model) {
		return model.getLibraries().isEmpty() ? ModelUtilities.getRootAOCCandidate(model) : null;
	}

	/**
	 * Errors while opening the tree view are printed and ignored, so revealModels carries on.
	 */
	private static void showModelTreeView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.miremex.views.modeltree.ModelTreeView");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns (file unchanged since last recorded and last session ended normally, a hash was
	 * recorded for this file).
	 */
	private static Pair<Boolean, Boolean> getModelOpenState(Model model) {
		//if model opened from revert menu item
		String modelName = model.getName();
		// Models in the revert list are reported as unchanged and not opened before, so they are
		// never queued for generation.
		if (revertModelsName != null && revertModelsName.contains(modelName)) {
			return new Pair<Boolean, Boolean>(true, false);
		}
		boolean successfulSameFileSaved = false; 
		String fileName = model.getFileName();
		String modelHash = openModelHashes.get(fileName);
		if (modelHash != null) {
			String currentModelHash = ModelFileHashes.computeMd5(fileName);
			// A matching hash alone is not enough; the stored successful-termination flag must
			// also be true.
			boolean finishedSuccessful = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.SuccessfulTermination");
			successfulSameFileSaved = (modelHash.equals(currentModelHash)) && finishedSuccessful;
		}
		return new Pair<Boolean, Boolean>(successfulSameFileSaved, (modelHash == null ? false : true));
	}

	/**
	 * Fills the hash map from preferences only while it is empty; if none of the given models has
	 * a stored hash it stays empty and the next call tries again.
	 */
	private static void loadOpenModelHashes(List<Model> models) {
		if (openModelHashes.isEmpty()) {
			IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
			// The unsaved list is stored as one string with "-endOfExpression-" between file
			// names.
			List<String> unsavedModels = Arrays.asList(prefStore.getString("OpenUnsavedVodels").split("-endOfExpression-"));
			for (Model model : models) {
				String fileName = model.getFileName();
				String md5Value = prefStore.getString("OpenModelsMD5Hash" + fileName);
				// Files with no stored hash are skipped, so getModelOpenState treats them as never
				// opened before.
				if ("".equals(md5Value)) {
					continue;
				}
				// A file listed as unsaved goes into the unsaved list instead of the hash map.
				if (unsavedModels.contains(fileName)) {
					unsavedModelFileNames.add(fileName);
					continue;
				}
				openModelHashes.put(fileName, md5Value);
			}
		}
	}

	/**
	 * Sets a label "revision date author" from the SVN info of the model folder, or clears it when
	 * the folder has no SVN info.
	 */
	public static void updateModelSVNRevision(final Model model) {
		SvnAccess access = SvnAccess.getInstance();
		File modelFolder = new File(model.getModelFolder());
		SVNInfo info = access.getInfo(modelFolder);
		if (info != null) {
			String revision = String.format("%s %s %s", info.getCommittedRevision(), SVN_LABEL_FORMAT.format(info.getCommittedDate()), info.getAuthor());
			model.setSvnFileRevision(revision);
		} else {
			model.setSvnFileRevision(null);
		}
	}

	/**
	 * Runs the conflict check synchronously on the UI thread, because it may show dialogs, and
	 * reports whether this file may be opened.
	 */
	private static boolean resolveConflicts(Model model, List<Model> models, boolean silent, File file,
			boolean resolveConflictsAutomatically) {		
		ResolveConflicts open = new ResolveConflicts(model, models, silent, file, resolveConflictsAutomatically);
		Display.getDefault().syncExec(open);
		return open.canProceed();
	}

	/**
	 * fileName must not be null; names up to 100 characters are returned unchanged.
	 */
	public static String formatFileNameForMessage(final String fileName) {
		if (fileName.length() <= OpenModelAction.MAX_FILE_NAME_LENGTH) {
			return fileName;
		} else {
			// With a limit of 100, (100 - 3) / 2 = 48, so a 150-character name becomes its first
			// 48 characters, "...", and its last 48 characters, 99 characters in all.
			return fileName.substring(0, (OpenModelAction.MAX_FILE_NAME_LENGTH - 3) / 2)
					+ "..."
					+ fileName.substring(fileName.length()
							- (OpenModelAction.MAX_FILE_NAME_LENGTH - 3) / 2, fileName.length());
		}
	}
	
	/**
	 * Runs a 'Open' file dialog
	 * @return array of selected file names, if no file was chosen
	 * method returns array of length 0
	 */
	private String[] selectModelFiles() {		
		// The dialog is created once per action and reused, so later opens keep its filters.
		if (null == this.openFileDialog) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			this.openFileDialog = new FileDialog(shell, SWT.MULTI);
			this.openFileDialog.setFilterNames(new String[] {
					ActionStrings.filterAlpFiles, ActionStrings.filterMdlFiles, ActionStrings.filterAllFiles});
			this.openFileDialog.setFilterExtensions(new String[] { "*.alp", "*.mdl", "*.*"});	
		}
		
		String startDir = lastOpenedDirectory;
		if (startDir == null) {
			startDir = LayoutUtils.getDefaultDirectory();
		}

		// A start folder that does not exist is replaced by the "models" folder of the examples
		// bundle; if that lookup fails, the missing folder is still passed.
		if (!new File(startDir).exists()) {
			//default open directory isn't valid, will try to open models folder of the examples plugin
			try {
                ExamplesPlugIn plugIn = ExamplesPlugIn.getDefault();
                File examplesFolder = FileLocator.getBundleFile(plugIn.getBundle());
                startDir = new File(examplesFolder, "models").getAbsolutePath();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		this.openFileDialog.setFilterPath(startDir);
		
		this.openFileDialog.open();
		String[] fileNames = this.openFileDialog.getFileNames();
		// A cancelled dialog gives no names, so the remembered directory is not updated.
		if (fileNames.length == 0) {
			return fileNames;
		}
		// The filter path after closing is the folder the user browsed to; it becomes the start
		// folder next time and the base for the names.
		startDir = this.openFileDialog.getFilterPath();
		lastOpenedDirectory  = startDir;
		ArrayList<String> files = new ArrayList<String>(fileNames.length);
		for (String f : fileNames) {
			File file = new File(startDir, f);
			try {
				// Names that cannot be made canonical are logged and left out of the result.
				files.add(file.getCanonicalPath());
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return files.toArray(new String[files.size()]);
	}

	/**
	 * Shows a Yes/No dialog on the UI thread and returns true only for Yes.
	 */
	public static boolean libraryWithSuchPackageOpenedErrorDialog(String message, Throwable e) {
		final int[] result = new int[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {					
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                MessageDialog d = new MessageDialog(shell, "MireMex", null,
 						message + e.getMessage(), SWT.NONE, 
 						new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, SWT.NONE) {
                 	@Override
                 	protected Control createButtonBar(Composite parent) {
                 		Composite ret = (Composite) super.createButtonBar(parent);
 						((GridLayout) ret.getLayout()).makeColumnsEqualWidth = false;
                 		return ret;
                 	}
                };
                d.open();
                result[0] = d.getReturnCode();
			}
		});
		// MessageDialog returns the index of the pressed button, and SWT.NONE is 0, so this
		// matches Yes, the first button.
		if (result[0] == SWT.NONE) {
			return true;
		}			
		return false;
	}


	/**
	 * Returns the shared set itself, so callers see and can change the entries that openProjects
	 * adds.
	 */
	public static Set<Model> getModelsForGeneration() {
		return modelsForGeneration;
	}

	/**
	 * Replaces the shared set; later opens add to whatever set is stored here.
	 */
	public static void setModelsForGeneration(Set<Model> modelsForGeneration) {
		OpenModelAction.modelsForGeneration = modelsForGeneration;
	}
}
