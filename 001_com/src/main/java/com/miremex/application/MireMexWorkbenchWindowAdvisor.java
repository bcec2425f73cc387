/*
 * Sets up and tears down the main workbench window across its lifecycle hooks. preWindowOpen
 * registers Java, debug and editor defaults, adjusts the perspective bar and the workspace's local
 * history settings, and then restores libraries, open models, saved workspace settings and
 * markers, in that order. postWindowOpen may run a silent command-line export and exit, and
 * otherwise checks the license, hides platform action sets, schedules background update and survey
 * checks, and registers part, debug and perspective listeners before showing the intro. A
 * workspace property listener runs on the UI thread and closes or reopens editors when models,
 * elements or Java classes are removed or disposed. preWindowShellClose saves the workspace and
 * removes the listeners added at open.
 */
package com.miremex.application;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.model.IDebugSupport;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.actions.view.ShowConsoleAction;
import com.miremex.codegen.ModelGenerationManager;
import com.miremex.codegen.markup.GlobalMarkerStorage;
import com.miremex.components.ComponentUtils;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.help.HelpManager;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.BooleanPropertySerializer;
import com.miremex.preferences.WorkspaceSettingsSerializer;
import com.miremex.serialization.SerializationException;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.UIUtils;
import com.miremex.ui.UpdateChecker;
import com.miremex.ui.AIConnectorUpdateChecker;
import com.miremex.ui.ProxySettings;
import com.miremex.ui.LicenseMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.SurveyChecker;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.views.fulljava.JavaEditor;
import com.miremex.views.fulljava.JavaEditorInput;
import com.miremex.views.intro.MireMexIntroPart;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.lm.LicenseContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.CompilationUnitElementInfo;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.internal.PerspectiveExtensionReader;
import org.eclipse.ui.internal.PerspectiveTagger;
import org.eclipse.ui.internal.ViewIntroAdapterPart;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.ModeledPageLayout;
import org.eclipse.ui.internal.layout.LayoutUtil;
import org.eclipse.ui.internal.menus.MenuHelper;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.internal.registry.UIExtensionTracker;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.part.FileEditorInput;

public class MireMexWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Holds silent-export arguments that arrived while no workbench page existed; exportSilently
	 * reads them once the window is open. It is static because the static
	 * processCommandLineArguments sets it.
	 */
	private static Arguments commandLineArgs;

    /**
     * Model elements waiting to be opened in an editor. The debug listener from
     * registerDebugListeners drains the JavaClass entries when a launch terminates. The queue type
     * allows that listener to iterate and remove entries on the thread that delivers debug events,
     * while only the editor opening is handed to the display thread.
     */
    private final ConcurrentLinkedQueue<AbstractModelElement> pendingEditorElements = new ConcurrentLinkedQueue<>();
    /**
     * Registered as both a selection listener and a part listener on the page in postWindowOpen,
     * and removed from both in preWindowShellClose.
     */
    private final HelpManager helpManager = new HelpManager();
    
    /**
     * Hides the console view after a launch terminates. It does nothing if the user opened the
     * console through ShowConsoleAction or if the HideConsoleView preference is off.
     */
    private final IDebugEventSetListener consoleHideListener = new IDebugEventSetListener() {

		@Override
		public void handleDebugEvents(DebugEvent[] events) {
			boolean console = ShowConsoleAction.openedByUser;
			// Both checks run on every batch of debug events, so a change to the preference or the
			// user flag takes effect on the next termination without re-registering.
			if (console || !MireMexPreferences.getPreferenceStore().getBoolean("HideConsoleView")) {
				return;
			}			
			for(DebugEvent event : events) {
				// One asynchronous hide is queued for each TERMINATE event in the batch. Events of
				// other kinds in the same batch are ignored.
				if (event.getKind() == DebugEvent.TERMINATE) {
					// View operations must run on the display thread, and debug events are not
					// delivered there, so the hide is posted with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							workbenchPage.hideView(workbenchPage.findView("org.eclipse.ui.console.ConsoleView"));						
						}
					});
				}
			}			
		}
	};

    
    
	/**
	 * Instance field initializers, including workspaceChangeListener declared at the end of the
	 * class, run after super(configurer) and before this body. The listener is therefore non-null
	 * when it is registered below.
	 */
	public MireMexWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		
		MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceChangeListener);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new MireMexActionBarAdvisor(configurer);
	}

	
	/**
	 * Called from preWindowOpen on every start. The setDefault calls change only the fallback
	 * values, so a value the user has stored still wins. The spelling switch uses setValue
	 * instead, which overwrites any user choice on each start.
	 */
	public void initializeDefaultPreferences()  {
		JavaPlugin plugin = JavaPlugin.getDefault();
		IPreferenceStore javaCorePreferenceStore = plugin.getPreferenceStore();
		javaCorePreferenceStore.setDefault("org.eclipse.jdt.core.compiler.taskTags", "TODO,FIXME,XXX");
		javaCorePreferenceStore.setDefault("org.eclipse.jdt.core.compiler.source", "1.8");
		plugin.savePluginPreferences();
		// Sets a static JDT internal threshold to the largest int, so the annotation count it is
		// compared against can never reach it. Because the field is static, this affects the whole
		// process.
		CompilationUnitElementInfo.ANNOTATION_THRESHOLD_FOR_DIET_PARSE = Integer.MAX_VALUE;


		DebugUIPlugin debugui = DebugUIPlugin.getDefault();
		debugui.getPreferenceStore().setDefault("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "prompt");
		debugui.savePluginPreferences();

		// The option table is edited locally and takes effect only when it is passed back to
		// JavaCore.setOptions below.
		Hashtable<String, String> opts = JavaCore.getOptions();
		opts.put("org.eclipse.jdt.core.compiler.problem.staticAccessReceiver", JavaCore.IGNORE); // Static method accessed via instance reference

		opts.put("org.eclipse.jdt.core.codeComplete.visibilityCheck", "enabled");
		opts.put(JavaCore.CORE_CIRCULAR_CLASSPATH, JavaCore.IGNORE);        
		JavaCore.setOptions(opts);

		IPreferenceStore editorsUIPreferenceStore = EditorsUI.getPreferenceStore();
		editorsUIPreferenceStore.setValue(
			"spellingEnabled", false);
		
	}

	/**
	 * Registers fallback values in the MireMex preference store. Values the user has already
	 * stored are not replaced. After the defaults are in place, it applies the proxy settings and
	 * sets the cache directory system property.
	 */
	public static void initializeMireMexPreferences() {
		final int platform = PlatformInfo.getPlatform();
		
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		
		
		store.setDefault("RefactorRenamePreviewChanges", true);
		store.setDefault("CodeFormatPreviewChanges", true);		
		store.setDefault("MireMex.CodeFormatLineWidth", 60);
		// The code-completion shortcut default depends on the platform: Alt+Space on Mac and
		// Ctrl+Space elsewhere.
		store.setDefault("MireMex.CodeCompletionKeySequence", platform == PlatformInfo.MAC ? "Alt+Space" : "Ctrl+Space");

		store.setDefault("ShowIntro", true);
		store.setDefault("MireMex.ShowLineNumbers", true);		
		
		store.setDefault("MireMex.ShowMemoryMonitor", false);
		store.setDefault("MireMex.NotifyAboutUpdates", true);
		store.setDefault("MireMex.ConnectionFlowChartsBySingleClickOnPort", false);
		store.setDefault("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock",	true);
		store.setDefault("MireMex.DeleteHangingConnector", true);

		store.setDefault("MireMex.ToolTip.ShowPalettePropertiesTooltips", true);
		store.setDefault("ShowFeedbackInvitations", true);
		store.setDefault("HideProblemView", true);
		store.setDefault("FilterProblemsByModel", true);
		store.setDefault("HideConsoleView", true);
		
		
		store.setDefault("Autosave", true);
		store.setDefault("AutosavePeriod", 1);	
		// These defaults are computed at call time. For example, a JVM whose default locale is
		// English gives the language default "en".
		store.setDefault("MireMex.DefaultModelLocation", LayoutUtils.getDefaultModelLocation());
		store.setDefault("MireMex.CurrentLanguage", Locale.getDefault().getLanguage());
		store.setDefault("LibraryDeveloperMode", false);
		store.setDefault("MireMex.ShowLibraryDeveloperBlocks", false);
		
		store.setDefault("MireMex.ProblemViewAutoOpen", true);
		store.setDefault("MireMex.FlowchartCountersVisible", true);
		store.setDefault("MireMex.FlowchartPortStateAnimated", true);
		store.setDefault("MireMex.EnableRuntimeWarnings", true);
		store.setDefault("MireMex.EnableObject3DLod", true);
		// The processor default comes from the running machine, so an eight-core machine gives 8.
		store.setDefault("MireMex.NumberOfProcessors", Runtime.getRuntime().availableProcessors());
		store.setDefault("MireMex.StandaloneBrowserPath", "");
		store.setDefault("MireMex.StandaloneBrowserCommandArguments", "$1");
		store.setDefault("MireMex.StandaloneServerPort", 0);
		store.setDefault("MireMex.SkipProxyBasicAuth", true);
		store.setDefault("LicenseServer", "");
    	store.setDefault("LicenseServerPort", 8443);
    	store.setDefault("RtmShowInfo", true);
    	
		store.setDefault("MireMex.PropertiesNumericPrecision", 2);
		store.setDefault("MireMex.GraphicalCoordinatesNumericPrecision", 3);
    	store.setDefault("MireMex.GraphicalAnglePrecision", 1);
    	
    	store.setDefault("MireMex.ShowWarningToManySubfolders", true);
    	store.setDefault("MireMex.RemoveDatabaseLogBeforeSVNCommit", "prompt");    	
    	store.setDefault("MireMex.ShowDatabaseQuestions", true);    	
    	store.setDefault("MireMex.ShowPotentialDataLossDialogs", true);
    	store.setDefault("MireMex.ShowDataLossDialogs", true);
    	store.setDefault("MireMex.ShowUniqueAutoIncrementColumnId", false);
    	store.setDefault("MireMex.CachedTableRowCountId", 50000);
    	store.setDefault("MireMex.DatabaseConnectionTimeout", 30);   	
    	store.setDefault("MireMex.ServerMaximumThreadMemory", 0);
    	store.setDefault("MireMex.SetAsDefaultDatabaseConnectionTimeout", true);
    	store.setDefault("MireMex.RunRecentlyAddedModel", true);		
    	
		store.setDefault("MireMex.ReportCategories", 2039);
		
		store.setDefault("MireMex.\ufffdreateDatasetsForDynamicVariables", true);		
		store.setDefault("MireMex.ChangeScaleAfterMarkupDroppedDialog", "prompt");
		store.setDefault("MireMex.AutoScaleObject3D", "prompt");
		
		store.setDefault("MireMex.CloudHost", "https://cloud.vendor.example/");
		store.setDefault("MireMex.EnableMireMexCloud", true);
		
		store.setDefault("MireMex.UseCadToMarkupConverter", true);
		store.setDefault("MireMex.AllowConvertCadToAll", false);
		store.setDefault("MireMex.AllowConvertCadToPath", false);
		store.setDefault("MireMex.AllowConvertCadToRail", false);
		store.setDefault("MireMex.AllowConvertCadToRoad", false);
		store.setDefault("MireMex.AllowConvertCadToConveyor", false);
		store.setDefault("MireMex.AllowConvertCadToPolygonalNode", false);
		store.setDefault("MireMex.AllowConvertCadToRectangularNode", false);
		
		store.setDefault("MireMex.UsePrivateCloud", false);
		store.setDefault("MireMex.PrivateCloudHost", "http://cloud.domain.local/");
		
		store.setDefault("MireMex.GenerateSourcesAutomatically", true);
		
		store.setDefault("ProgramDataFolder", LicenseManager.getProgramDataFolder());
		
		store.setDefault("MireMex.IncomingDataPort", 7880);

		
        // Runs after all defaults above are registered.
        ProxySettings.applyProxySettings();

        System.out.println("default");
    	// Builds the path from the user's home directory, the platform separator and the cache
    	// directory name, for example "/home/u" + "/" + name.
    	System.setProperty("CacheDirectory_xjal", System.getProperty("user.home") + File.separator + LicenseManager.getCacheDirectory());
	}

	/**
	 * The order of steps matters. Preferences and the window configuration are set before the
	 * window exists, the workspace description is written before models load, and the
	 * successful-termination flag is read by restoreMarkers before it is reset below.
	 */
	@Override
	public void preWindowOpen() {
		initializeDefaultPreferences();

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowStatusLine(true);		
		configurer.setShowProgressIndicator(true);

		// Gives a first-time window size of 1280 by 800.
		Point initialSize = new Point(1280, 800);
		configurer.setInitialSize(initialSize);

		PrefUtil.getAPIPreferenceStore().setValue("SHOW_TEXT_ON_PERSPECTIVE_BAR", false);
		
		// The perspective bar is shown only when LicenseManager reports that debugging is enabled;
		// postWindowOpen adds the debug perspective to that bar under the same condition.
		boolean showPerspectives = LicenseManager.isDebugEnabled();
		configurer.setShowPerspectiveBar(showPerspectives);

		// The platform store also receives the memory monitor flag from the MireMex store below,
		// so both values follow the MireMex preferences on each start.
		IPreferenceStore sysStore = PlatformUI.getPreferenceStore();
		// The MireMex store is the source of these two values. They are copied into the platform
		// store on every start, so edits made only to the platform store are overwritten.
		sysStore.setValue("showIntro", MireMexPreferences.getPreferenceStore().getBoolean("ShowIntro"));
		sysStore.setValue("SHOW_MEMORY_MONITOR", MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowMemoryMonitor"));
		WorkbenchPlugin.getDefault().getPreferenceStore().setDefault("RUN_IN_BACKGROUND", false);

		sysStore.setValue("DOCK_PERSPECTIVE_BAR", "topRight");
		
		// Runs before any perspective is opened, so platform perspectives never appear in the bar.
		removeEclipsePerspectives();
		
		
		// getDescription returns a copy. The changes below apply only once that copy is passed to
		// setDescription.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    IWorkspaceDescription workspaceDesc = workspace.getDescription();
	    // Do not autobuild resources
	    workspaceDesc.setAutoBuilding(false);
	    // Together with a state size and longevity of 0 and the largest snapshot interval, these
	    // settings govern local history, which clearHistory then empties for the whole workspace
	    // root.
	    workspaceDesc.setMaxFileStates(Integer.MAX_VALUE);
	    workspaceDesc.setMaxFileStateSize(0);
	    workspaceDesc.setFileStateLongevity(0);
	    workspaceDesc.setSnapshotInterval(Long.MAX_VALUE);
	    
	    try {
			workspace.setDescription(workspaceDesc);
			// A null progress monitor is passed, so the clearing reports no progress.
			workspace.getRoot().clearHistory(null);
		} catch (CoreException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// Libraries and models must load first, because the saved settings are applied to the
		// loaded workspace and the markers refer to its elements.
		restoreWorkspace();
		restoreWorkspaceSettings();
		restoreMarkers();
		// The flag is reset to false for this session. The next start restores markers only if the
		// flag is set back to true before then.
		MireMexPreferences.getPreferenceStore().setValue("MireMex.SuccessfulTermination", false);
			
	}

	/**
	 * Restores global markers only when the previous session recorded a successful termination. A
	 * failure is logged and does not stop startup.
	 */
	private void restoreMarkers() {
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.SuccessfulTermination")) {
			try {
				GlobalMarkerStorage.restoreMarkers();
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Starting SimStudio application: can't restore markers", e);
			}				
		}		
	}
	
	@Override
	public void createWindowContents(Shell shell) {
		// After the default controls exist, each top-level CBanner gets a fixed right width of 54
		// and is laid out again so the new width takes effect.
		super.createWindowContents(shell);

		//get the top CBanner composite
		for (Control control : shell.getChildren()) {
			if (control instanceof CBanner) {
				CBanner banner = (CBanner) control;
				banner.setRightWidth(54);
				LayoutUtil.resize(banner);
			}
		}

	}
	
	/**
	 * The order matters here. Invalid restored editors are closed first, and exportSilently may
	 * end the process before the license check and the listeners run.
	 */
	@Override
	public void postWindowOpen() {
		super.postWindowOpen();
		
		// In debug mode the switcher's context menu and its first two buttons are removed now, and
		// the debug perspective is appended later on the UI queue, after the window has finished
		// opening.
		if (LicenseManager.isDebugEnabled()) {
			removePerspectiveSwitcherPopup();
			Display.getCurrent().asyncExec(() -> addDebugPerspective());
		}
				
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage workbenchPage = window.getActivePage();
		
		closeInvalidEditors(workbenchPage);
		
		exportSilently();
		
		// Checks the license on every start that gets past a silent export.
		LicenseManager.checkLicense();
	    
	    removeUnusedActionSets(workbenchPage);
	    unregisterResourceContributors();
	    getWindowConfigurer().getWorkbenchConfigurer().getData("Workbench state version");
	    
	    restoreModelTreeState();
	    
	    scheduleUpdateCheck();
	    scheduleSurveyCheck();
	    // Checks for AI connector updates in a system job scheduled 30 seconds after startup.
	    Job.createSystem("Check for AI connector updates", monitor -> { AIConnectorUpdateChecker.checkForUpdate(); }).schedule(1000 * 30);
	    
	    enableAutosaveIfNeeded();
	    refreshViewToolbars();
	    
	    initRendererRegistry();
	    
		// Shows the expiry warning only when the license type equals 4.
		if (LicenseSettings.getLicenseType() == 4) {
			warnAboutExpiredLicense(LicenseManager.getLicenseContent());
		}
		MireMexWorkbenchWindowAdvisor.addIntroPartListener(workbenchPage);
		// The debug listeners and the time-units status line are set up only when the settings
		// version equals 74.
		if(LicenseManager.getSettingsVersion() == 74) {
			registerDebugListeners(workbenchPage);
			addStatusLineTimeUnitsListener(workbenchPage);
		}
		
		// Throwable is caught so that a failure while registering these listeners is logged and
		// the intro is still shown below.
		try {
			workbenchPage.addSelectionListener(helpManager);
			workbenchPage.addPartListener(helpManager);
			DebugPlugin.getDefault().addDebugEventListener(consoleHideListener);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// The preference is read now, but the intro is shown later on the UI queue. If an intro
		// exists or the preference is on, it is opened in standby and then closed if it is active;
		// if the preference is on, it is opened again in full. So with ShowIntro false and an
		// existing intro, only the standby open and close happen.
		final boolean showIntro = MireMexPreferences.getPreferenceStore().getBoolean("ShowIntro");
		final IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		Display.getCurrent().asyncExec(() -> {
			if (introManager.getIntro() != null || showIntro) {
				introManager.showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), true);
				MireMexIntroPart.closeIntroIfActive();
			}
			if (showIntro) {
				introManager.showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
			}			
		});
		
		
	}

	/**
	 * Runs only when processCommandLineArguments stored silent-export arguments before a page
	 * existed. The process always exits. The exit code is 1 when the export returns false or
	 * throws, and EXIT_OK otherwise.
	 */
	private void exportSilently() {
		if (commandLineArgs != null && commandLineArgs.isSilentExport()) {
			try {
				boolean status = MireMexSilentExport.export(commandLineArgs, new NullProgressMonitor());
				if (!status) {
					System.exit(1);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error in command line export", e);
				System.exit(1);
			}
			System.exit(IApplication.EXIT_OK);
		}		
	}

	/**
	 * Removes the object action contributions registered for resource mappings and files, so those
	 * context-menu entries do not appear.
	 */
	private void unregisterResourceContributors() {
		ObjectActionContributorManager.getManager().unregisterContributors("org.eclipse.core.resources.mapping.ResourceMapping");
	    ObjectActionContributorManager.getManager().unregisterContributors("org.eclipse.core.resources.IFile");
	}

	/**
	 * Checks each restored editor and closes it without saving if any of these hold: its input is
	 * a NullEditorInput, the restored part is an ErrorEditorPart, or it is a file input with no
	 * file or no location. An editor whose restore throws PartInitException is also closed.
	 */
	private void closeInvalidEditors(IWorkbenchPage workbenchPage) {
		IEditorReference[] references = workbenchPage.getEditorReferences();
		for(int n=references.length - 1; n > -1; n--) {
			IEditorReference reference = references[n];
			try {
				IEditorInput input = reference.getEditorInput();				
				// Passing true restores the part. Only a restored part can reveal that it failed
				// as an ErrorEditorPart.
				IWorkbenchPart part = reference.getPart(true);
				if (input instanceof NullEditorInput) {
					workbenchPage.closeEditor(reference.getEditor(true), false);
				}
				if (part instanceof ErrorEditorPart) {
					workbenchPage.closeEditor(reference.getEditor(true), false);
				}
				if (input instanceof FileEditorInput) {
					IFile file = ((FileEditorInput)input).getFile();
					if (file == null) {
						workbenchPage.closeEditor(reference.getEditor(true), false);	
					}
					if (file.getLocationURI() == null) {
						workbenchPage.closeEditor(reference.getEditor(true), false);	
					}
				}
			} catch (PartInitException e) {
				System.out.println("Error during restoring editor");
				workbenchPage.closeEditor(reference.getEditor(true), false);
			}
		}
	}

	/**
	 * When the intro adapter part is deactivated, makes the window's cool bar visible again if it
	 * is hidden; the other part events are ignored.
	 */
	private static void addIntroPartListener(IWorkbenchPage workbenchPage) {
		workbenchPage.addPartListener(new IPartListener() {
			@Override
			public void partOpened(IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
				IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
				if(part instanceof ViewIntroAdapterPart && window instanceof WorkbenchWindow) {
					WorkbenchWindow wWindow = (WorkbenchWindow) window;
					if(!wWindow.getCoolBarVisible()) {
						wWindow.setCoolBarVisible(true);
					}
				}
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partActivated(IWorkbenchPart part) {		
			}
		});		
	}

	/**
	 * Registers three things: a debug listener that opens queued Java classes when a launch
	 * terminates, a perspective listener that strips the debug toolbar in the debug perspective,
	 * and, if debug support exists, the breakpoint toggler.
	 */
	private void registerDebugListeners(IWorkbenchPage workbenchPage) {
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
		    public void handleDebugEvents(DebugEvent[] events) {	
		    	if (events.length == 0) return;
		        // Only the kind of the first event in a batch is checked. A TERMINATE that comes
		        // later in a mixed batch does not drain the queue.
		        switch (events[0].getKind()) {
		        case DebugEvent.TERMINATE:		        	
		        	// Only JavaClass entries are opened and removed; entries of any other type
		        	// stay in the queue. Removing through the iterator is supported by the
		        	// concurrent queue.
		        	for (Iterator<AbstractModelElement> it = pendingEditorElements.iterator(); it.hasNext();) {
		        		final AbstractModelElement element = it.next();
		        		if(element instanceof JavaClass) {
		        			// syncExec makes the editor open before the entry is removed from the
		        			// queue.
		        			Display.getDefault().syncExec(new Runnable() {
		        				@Override
		        				public void run() {
		        					ShowInJavaEditorAction.openJavaEditor(workbenchPage, (JavaClass)element);
		        				}
		        			});	        					
		        			it.remove();
		        		}
		        	} 
		            break;
		        }
		    }
		});
		
		final IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
		window.addPerspectiveListener(new IPerspectiveListener() {
			@Override
			public void perspectiveChanged(IWorkbenchPage changedPage, IPerspectiveDescriptor perspective, String changeId) {
				hideCoolBarDebugToolbar(changedPage, perspective, window);
			}
			
			@Override
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				hideCoolBarDebugToolbar(page, perspective, window);
			}
		});
		

		IDebugSupport debugSupport = DebugExperimentAction.getDebugSupport();
		if (debugSupport != null) {
			debugSupport.getBreakPointToggler().init();
		}		
	}

	/**
	 * Reaches the switcher's toolbar through reflection. It removes every MenuDetect listener, so
	 * no context menu appears, and disposes the items at positions 0 and 1.
	 */
	private void removePerspectiveSwitcherPopup() {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = PlatformUI.getWorkbench().getService(
				EModelService.class);
		MToolControl perspectivesSwitcher = (MToolControl) modelService.find("PerspectiveSwitcher",
				((WorkbenchWindow)workbenchWindow).getModel());
		Object object = perspectivesSwitcher.getObject();
		
		final int ITEMS_MORE = 0;
		final int ITEMS_RESTORE = 1;
		
    	Field toolbar = null;
    	try {
    		// the switcher toolbar is a non-public field, so it is reached by reflection
    		toolbar = object.getClass().getDeclaredField("perspSwitcherToolbar");
    		toolbar.setAccessible(true);
    		ToolBar toolBar = (ToolBar)toolbar.get(object);
    		Listener[] listeners = toolBar.getListeners(SWT.MenuDetect);
    		if(listeners != null) {
	    		for (Listener listener : listeners) {		
	    			toolBar.removeListener(SWT.MenuDetect, listener);			
	    		}
    		}
	    	// If the toolbar has fewer than two items, getItem throws. The catch below logs that,
	    	// and the finally block still restores the field's accessibility.
	    	for(ToolItem item : Arrays.asList(toolBar.getItem(ITEMS_MORE), toolBar.getItem(ITEMS_RESTORE))){
	    		item.dispose();
	    	}
    	} catch(Exception e) {
    		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error when trying to remove popup or button from perspective bar.", e);
    	} finally {
    		if (toolbar != null) {
    			toolbar.setAccessible(false);
    		}    		
    	}
	}

	/**
	 * Appends the debug perspective to the window's perspective stack. It returns without change
	 * if the descriptor is not registered, if the window has no perspective stack, or if the stack
	 * already holds a perspective with that id.
	 */
	private void addDebugPerspective() {
		IPerspectiveDescriptor debugPerspectiveDescriptor = null;
		for (IPerspectiveDescriptor descriptor : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
			if ("com.miremex.perspectives.DebugPerspective".equals(descriptor.getId())) {
				debugPerspectiveDescriptor = descriptor;
				break;
			}
		}
		if (debugPerspectiveDescriptor == null) {
			return;
		}
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);

		// Only the first perspective stack found in the window model is used.
		List<MPerspectiveStack> elements = modelService.findElements(((WorkbenchWindow)workbenchWindow).getModel(), null, MPerspectiveStack.class, null);		
		if (elements.size() == 0) {
			return;
		}
		boolean addDebugPerspective = true;
		for (MPerspective element : elements.get(0).getChildren()) {
			if ("com.miremex.perspectives.DebugPerspective".equals(element.getElementId())) {
				addDebugPerspective = false;
				break;
			}
		}
		if (addDebugPerspective) {
			MPerspective modelPerspective = modelService.createModelElement(MPerspective.class);
			modelPerspective.setElementId("com.miremex.perspectives.DebugPerspective");
			modelPerspective.setLabel(debugPerspectiveDescriptor.getLabel());
			final org.eclipse.jface.resource.ImageDescriptor imgDescr = debugPerspectiveDescriptor.getImageDescriptor();
			if (imgDescr != null) {
				modelPerspective.setIconURI(MenuHelper.getImageUrl(imgDescr));
			}
			// The descriptor's factory builds the initial layout into a modeled page layout.
			// Tagging and the perspective extensions are then applied to that layout before the
			// perspective is added to the stack.
			IPerspectiveFactory factory = ((PerspectiveDescriptor) debugPerspectiveDescriptor).createFactory();
			EPartService partService = PlatformUI.getWorkbench().getService(EPartService.class);
			ModeledPageLayout modLayout = new ModeledPageLayout(((WorkbenchWindow)workbenchWindow).getModel(), modelService, partService, modelPerspective, debugPerspectiveDescriptor, (WorkbenchPage)workbenchWindow.getActivePage(), true);
			factory.createInitialLayout(modLayout);
			PerspectiveTagger.tagPerspective(modelPerspective, modelService);
			PerspectiveExtensionReader reader = new PerspectiveExtensionReader();
			reader.extendLayout(new UIExtensionTracker(workbenchWindow.getWorkbench().getDisplay()), "com.miremex.perspectives.DebugPerspective", modLayout);
			try {
				elements.get(0).getChildren().add(modelPerspective);
			} catch(Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while adding debug to perspective bar.", e);
			}
		}
	}

	/**
	 * Keeps the model's time units on the status line for the active editor, and clears them once
	 * no editors are left.
	 */
	private void addStatusLineTimeUnitsListener(final IWorkbenchPage workbenchPage) {
		workbenchPage.addPartListener(new PartAdapter2() {
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				IWorkbenchPart part = partRef.getPart(false);
				if (part!=null) {
					String id = part.getSite().getId();
					// Only these four editor ids update the status line; other parts leave it as
					// it was.
					if("com.miremex.graphicaleditor.ActiveObjectClassEditor".equals(id)
							|| "com.miremex.graphicaleditor.ExperimentEditor".equals(id)
							|| "com.miremex.views.libraryeditor.LibraryEditor".equals(id)
							|| "com.miremex.views.fulljava.JavaEditor".equals(id)
							) {
						// The editor input is adapted to a model element. An input without one
						// returns early and leaves the status line unchanged.
						Object adaptable = ((IEditorPart)part).getEditorInput().getAdapter(AbstractModelElement.class);
						if (adaptable == null) {
							return;
						}
						Model model = ((AbstractModelElement)adaptable).getModel();
						UIUtils.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", model);							
					}
						
				}
			}
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// partClosed also fires for views, so the line is cleared only when the page has
				// no editor references left.
				if (workbenchPage.getEditorReferences().length == 0) {
					UIUtils.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", null);
				}					
			}
		});
	}

	/**
	 * The change is deferred with asyncExec. It acts only for the debug perspective while the cool
	 * bar is visible, and then removes and disposes the debug main toolbar contribution if
	 * present.
	 */
	private void hideCoolBarDebugToolbar(IWorkbenchPage changedPage, final IPerspectiveDescriptor perspective, final IWorkbenchWindow window) {
		WorkbenchEditorOpener.display().asyncExec(new Runnable() {
			@Override
			public void run() {
				if ("com.miremex.perspectives.DebugPerspective".equals(perspective.getId()) && window instanceof WorkbenchWindow) {
					WorkbenchWindow wWindow = (WorkbenchWindow) window;
					if(wWindow.getCoolBarVisible()) {
						ICoolBarManager coolBarMan = wWindow.getCoolBarManager2();
						IContributionItem findItem2 = coolBarMan.find("org.eclipse.debug.ui.main.toolbar");
						if(findItem2 != null) {
							coolBarMan.remove(findItem2);
							findItem2.dispose();
						}
					}
				}
			}
		});		
	}

	/**
	 * Warns on the status line only when more than a week has passed since the license end date.
	 * The week is 604,800,000 ms, which fits in an int. For example, an end date 10 days ago gives
	 * 864,000,000 ms, which is over the limit, so the warning is shown.
	 */
	private void warnAboutExpiredLicense(LicenseContent licenseContent) {
		long WEEK_IN_MILLISECONDS = 1000*60*60*24*7;
		Date notAfter = licenseContent.getNotAfter();
		if (notAfter != null) {
			Date today = new Date();
			if (today.getTime() - notAfter.getTime() > WEEK_IN_MILLISECONDS) {
				// license expired
				String message = makeExpirationDateWarningText(licenseContent);
				final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
				final ImageDescriptor imageDescriptor = imageManager.findImage("icons/status16/Warning_misc.gif");
				final Image image = imageDescriptor.createImage();
				getStatusLineManager().setMessage(image, message);
			}
		}
	}
	
	/**
	 * Formats the end date three times into the license pattern, using the locale named by the
	 * osgi.nl property, and wraps the result in the dialog format. With no end date, options stays
	 * null and String.format inserts the text "null".
	 */
	public String makeExpirationDateWarningText(LicenseContent licenseContent) {
        Date expiredDate = licenseContent.getNotAfter();
        String options = null;
        if (expiredDate != null) {
        	String language = System.getProperty("osgi.nl"); //$NON-NLS-1$
        	Locale locale = new Locale(language);
        	options = String.format(locale, LicenseMessages.expirationWarningPattern, expiredDate, expiredDate, expiredDate);
        }
        return String.format(DialogsMessages.expirationWarningFormat, options);
	}

	@Override
	public void openIntro() {
		
		
		// Toolbars are refreshed before the intro opens.
		refreshViewToolbars();

		
		super.openIntro();
	}
	
	/**
	 * Autosave starts only when the Autosave preference is on, using the AutosavePeriod value
	 * (default 1) as stored.
	 */
	private void enableAutosaveIfNeeded() {
		final IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		final boolean autosave = preferenceStore.getBoolean("Autosave");
		if (autosave) {
			final int time = preferenceStore.getInt("AutosavePeriod");
			AutosaveManager.enableAutosave(time);
		}
	}
	
	/**
	 * The survey check is scheduled only when feedback invitations are enabled.
	 */
	private void scheduleSurveyCheck() {
		if (MireMexPreferences.getPreferenceStore().getBoolean("ShowFeedbackInvitations")) {
			final Job job = new Job("Check for new survey") {
	    		@Override
	    		protected IStatus run(IProgressMonitor monitor) {
	    			new SurveyChecker().check();
	    			return Status.OK_STATUS;
	    		}
	    	};
	    	job.schedule(1000 * 120); // run after 2 minutes
			
		}
	}

	/**
	 * The update check is scheduled only when update notification is enabled. Throwable is caught
	 * inside the job, so it always returns OK_STATUS and failures appear only in the log.
	 */
	private void scheduleUpdateCheck() {
		if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.NotifyAboutUpdates")) {
			return;
		}
    	Job job = new Job("Check for updates") {
    		@Override
    		protected IStatus run(IProgressMonitor monitor) {
    			try {
    				new UpdateChecker(false).check();
    			} catch (Throwable e) {
    				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    			}
    			return Status.OK_STATUS;
    		}
    	};
    	job.setPriority(Job.LONG);
    	job.schedule(1000 * 30); // run after 30 seconds
	}

	/**
	 * Hides a fixed set of platform action sets on the given page. The MireMex drive launch
	 * actions are hidden too, unless debugging is enabled.
	 */
	public static void removeUnusedActionSets(IWorkbenchPage page) {
		page.hideActionSet("org.eclipse.ui.WorkingSetActionSet");
		page.hideActionSet("org.eclipse.ui.actions.showKeyAssistHandler");
		page.hideActionSet("org.eclipse.update.ui.softwareUpdates");
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation");
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation");

		page.hideActionSet("org.eclipse.jdt.ui.SearchActionSet");
		page.hideActionSet("org.eclipse.search.searchActionSet");
		page.hideActionSet("org.eclipse.debug.ui.debugActionSet");
		page.hideActionSet("org.eclipse.debug.ui.breakpointActionSet");
		page.hideActionSet("org.eclipse.ui.NavigateActionSet");
		page.hideActionSet("org.eclipse.jdt.debug.ui.JDTDebugActionSet");
		page.hideActionSet("org.eclipse.debug.ui.launchActionSet");
		page.hideActionSet("org.eclipse.debug.ui.profileActionSet");
		page.hideActionSet("org.eclipse.ui.externaltools.ExternalToolsSet");

		if (!LicenseManager.isDebugEnabled()) {
			page.hideActionSet("com.miremex.debug.LaunchDriveActions");
		}
	}

	/**
	 * Removes every registered perspective whose id contains "org.eclipse." anywhere in it;
	 * perspectives without an id are kept.
	 */
	private void removeEclipsePerspectives() {
		List<IPerspectiveDescriptor> descriptorsToRemove = new ArrayList<IPerspectiveDescriptor>();
		final PerspectiveRegistry perspectiveRegistry = (PerspectiveRegistry) PlatformUI.getWorkbench().getPerspectiveRegistry();
		final IPerspectiveDescriptor[] perspectives = perspectiveRegistry.getPerspectives();
		for (IPerspectiveDescriptor descriptor : perspectives) {
			if (descriptor.getId() != null && descriptor.getId().contains("org.eclipse.")) {
				descriptorsToRemove.add(descriptor);
			}			
		}
		perspectiveRegistry.removeExtension(null, descriptorsToRemove.toArray(new IPerspectiveDescriptor[descriptorsToRemove.size()]));
	}

	/**
	 * Event listening is switched off on every workspace manager while libraries and models load,
	 * and each manager is updated once before listening is switched back on. Unused projects are
	 * deleted only after the models are opened; otherwise the projects of models not yet open
	 * would count as unused.
	 */
	public static void restoreWorkspace() {
		for (WorkspaceManagerType managerType : WorkspaceManagerType.values()) {
			MiremexWorkspace.getWorkspace().getManager(managerType).setDisableEventListening(true);
		}

		restoreWorkspaceLibraries();
		openModelsOnStartup();
		deleteUnusedProjects();
		for (WorkspaceManagerType managerType : WorkspaceManagerType.values()) {
			MiremexWorkspace.getWorkspace().getManager(managerType).updateAll();
		}
		for (WorkspaceManagerType managerType : WorkspaceManagerType.values()) {
			MiremexWorkspace.getWorkspace().getManager(managerType).setDisableEventListening(false);
		}
		
		// Regenerates Java resources for the models OpenModelAction queued during loading, then
		// replaces the set with an empty one so the next call does not regenerate them again.
		for (Model model : OpenModelAction.getModelsForGeneration()) {
			ModelGenerationManager.recreateJavaResources(model);
		}
		OpenModelAction.setModelsForGeneration(new HashSet<Model>());
		
		// Loading marks models as changed, so every open model is marked clean to avoid prompts
		// about edits the user never made.
		for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
			model.setDirty(false);
		}
	}
	
	/**
	 * Loads the workspace settings XML saved in preferences. The "externalize" and "javadoc"
	 * boolean serializers are registered before loading. The loaded event is fired even when the
	 * string is empty or loading failed.
	 */
	private void restoreWorkspaceSettings() {
		String modelSettingsXML = MireMexPreferences.getPreferenceStore().getString("MireMex.WorkspaceSettings");
		if(modelSettingsXML != null && modelSettingsXML.length() > 0) {
			try {
				WorkspaceSettingsSerializer serializer = WorkspaceSettingsSerializer.getInstance();
				serializer.registerCustomPropertySerializer(new BooleanPropertySerializer("externalize"));
				serializer.registerCustomPropertySerializer(new BooleanPropertySerializer("javadoc"));
				serializer.load(MiremexWorkspace.getWorkspace(), modelSettingsXML);
			} catch (SerializationException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MireMexWorkbenchWindowAdvisor.restoreWorkspaceSettings(): an error occured", e);
			}
		}
		MiremexWorkspace.getWorkspace().firePropertyChange("Workspace Settings Loaded");
	
	}
	
	/**
	 * Restores the model tree's expanded elements from the '|'-separated ids in preferences.
	 * Entries that are not numbers are dropped, so "12|abc|7" restores ids 12 and 7. A missing
	 * tree view is only reported to stdout.
	 */
	private void restoreModelTreeState() {
		final ModelTreeView treeView = (ModelTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.miremex.views.modeltree.ModelTreeView");
		if(treeView != null) {
			Collection<Long> uniqueElementIds;
			String idString = MireMexPreferences.getPreferenceStore().getString("MireMex.ExpandedElementIDs");
			if(idString != null && idString.length() != 0) {
				String[] splitIds = idString.split("\\|");
				uniqueElementIds = new HashSet<Long>(splitIds.length);
				for(String str : splitIds) {
					try {
						uniqueElementIds.add(Long.valueOf(str));
					} catch(NumberFormatException E) {
						// entries that are not numeric ids are skipped
					}
				}
			} else {
				// An empty preference gives an empty collection, so the tree is set to nothing
				// expanded rather than left as it was.
				uniqueElementIds = Collections.emptyList();
			}
			treeView.setExpandedUniqueElements(uniqueElementIds);
		} else {
			System.out.println("MireMexWorkbenchWindowAdvisor.restoreModelTreeState(): treeView is closed, cannot load expanded information");
		}
	}

	/**
	 * Reopens the models saved in preferences unless the saved command line asks for a silent
	 * export, then handles those arguments. Any exception is logged, so startup continues.
	 */
	private static void openModelsOnStartup() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String names = store.getString("MireMex.OpenModels");
		String stringArgs = store.getString("OpenModelsCommandLineArg");
		
		try {
			Arguments arguments = new Arguments(stringArgs);
			if (!arguments.isSilentExport()) {
				openModelsList(names, true);
			}
			processCommandLineArguments(arguments);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}		
	}
	
	/**
	 * Compares canonical files, so "./models/m.alp" run from /work matches an open model saved as
	 * "/work/models/m.alp". Returns null when nothing matches or when resolving a path throws
	 * IOException.
	 */
	private static Model findOpenModel(String modelFileName) {
		try {
			final File file = new File(modelFileName).getCanonicalFile();
			for (Model openModel : MiremexWorkspace.getWorkspace().getModels()) {
				File file2 = new File(openModel.getFileName()).getCanonicalFile();
				if (file2.equals(file)) {
					return openModel;
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return null;
	}

	/**
	 * The model file of an example link ("alp:" and the model file's path, as the command line takes it), or null
	 * when there is no such file here.
	 */
	public static String getCloudExampleLocalPath(String url) {
		// Decodes everything after the first colon as UTF-8, so "alp:%2Fhome%2Fu%2Fm.alp" becomes
		// "/home/u/m.alp". Without a colon, indexOf gives -1 and the whole string is decoded.
		File file = new File(URLDecoder.decode(url.substring(url.indexOf(':') + 1), StandardCharsets.UTF_8));
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	/**
	 * Handles one of three cases in order of priority: a silent export, a list of model files to
	 * open and generate, or one model whose named experiment is then run.
	 */
	public static void processCommandLineArguments(Arguments arguments) {
		if (arguments.isSilentExport()) {
			try {
				IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With an active page, the export runs as a job now. Otherwise the arguments are
				// kept for exportSilently, which runs after the window opens. Either way, no
				// models are opened.
				IWorkbenchPage activePage = activeWindow != null ? activeWindow.getActivePage() : null;
				if (activePage != null) {
					MireMexSilentExport.exportJob(arguments);
				} else {
					commandLineArgs = arguments;	
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), e);
			}
			return;
		}
		
		if (!arguments.getFileNames().isEmpty()) {
			// These files are opened with canBeInWorkspace set to false, and then sources are
			// generated for each file's open model. rethrowConsumer lets the checked exceptions of
			// generation escape the lambda.
			openModelsList(arguments.toPreferenceString(), false);
			arguments.getFileNames().stream()
								   .map(MireMexWorkbenchWindowAdvisor::findOpenModel)
								   .forEach(ExceptionUtil.rethrowConsumer(openedModel -> 
								                          ModelGenerationManager.generateAllModelSources(openedModel)));
		} else if (arguments.getModelToRun() != null) {
			// If the model is not open yet, it is opened from its path and looked up again. If it
			// is still missing, nothing runs.
			Model modelToRun = findOpenModel(arguments.getModelToRun());
			if (modelToRun == null) {
				openModelsList(arguments.getModelToRun(), true);
				modelToRun = findOpenModel(arguments.getModelToRun());
			}
			if (modelToRun != null) {
				try {
					ModelGenerationManager.generateAllModelSources(modelToRun);
				} catch (Exception e) {
					ErrorHandlingUtils.log(e);
				}
				// Each experiment whose name equals the requested name is started later on the UI
				// queue. If none match, only source generation happens.
				for (final OMExperiment experiment : modelToRun.getExperiments()) {
					if (experiment.getName().equals(arguments.getExperimentToRun())) {							
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								RunExperimentAction.runExperiment(experiment);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Splits on '|' and logs the names before opening them. A null or empty string does nothing.
	 */
	public static void openModelsList(String names, boolean canBeInWorkspace) {
		if (names != null && names.length() > 0) {
			String[] models = names.split("\\|");
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Restore models: " + Arrays.toString(models));
			openModelsList(models, canBeInWorkspace);
		}
	}


	/**
	 * Runs the project-opening operation to completion on the display thread with a null monitor.
	 * Every error, including Throwable, is logged and none reaches the caller.
	 */
	public static void openModelsList(final String[] names, final boolean canBeInWorkspace) {
		WorkbenchEditorOpener.display().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					final IRunnableWithProgress op = new OpenProjectsJob(names, canBeInWorkspace, false, true);
					try {
						op.run(null);
					} catch(InvocationTargetException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					} catch(InterruptedException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				} catch (Throwable e1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
				}
			}
		});
	}


	public static void restoreWorkspaceLibraries() {
		// The ordered set keeps module jars first and standard jars second, and drops duplicates.
		// Preference entries are added after them, though their own order is lost in the unordered
		// set they pass through.
		Set<String> pathes = new LinkedHashSet<String>();
		pathes.addAll(MiremexWorkspace.getWorkspace().getModuleLibrariesJars());
		pathes.addAll(MiremexWorkspace.getWorkspace().getStandardLibrariesJars());

		String openLibraries = MireMexPreferences.getPreferenceStore().getString("MireMex.OpenLibraries");
		if (openLibraries != null && openLibraries.length() > 0) {
			Set<String> openLibrariesPathes = Arrays.stream(openLibraries.split("\\|"))
										   .map(FileUtils::toPortablePath)
										   .collect(Collectors.toSet());
			pathes.addAll(openLibrariesPathes);
		}
		// Libraries are loaded only when at least one path was collected.
		if (!pathes.isEmpty()) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Load libraries: %s", pathes);
			OpenLibraryAction.loadLibraries(pathes);
		}
		
	}
	
	/**
	 * Used by warnAboutExpiredLicense to place its warning on this window's status line.
	 */
	public IStatusLineManager getStatusLineManager() {
		return getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
	}
	
	/**
	 * Deletes, with force set to true, each Eclipse project that is neither the main project nor
	 * the build project of an open model. Deletion failures are logged, and the loop moves on to
	 * the next project.
	 */
	private static void deleteUnusedProjects() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] allProjects = root.getProjects();
		
		List<IProject> usedProjects = new ArrayList<IProject>(MiremexWorkspace.getWorkspace().getModels().size());
		for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
			usedProjects.add(model.getEclipseProject());
			usedProjects.add(model.getEclipseProjectForBuild());
		}

		for (IProject iProject : allProjects) {
			if (!usedProjects.contains(iProject)) {
				try {
					iProject.delete(true, null);
				} catch (CoreException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		}
	}

    /**
     * Forces a toolbar update for every view that is already created; getView(false) does not
     * restore views that are not. Any exception is ignored, so this never stops startup or the
     * intro.
     */
    private void refreshViewToolbars() {
		try {
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			for (IWorkbenchPage page : pages) {		
				for(IViewReference ref : page.getViewReferences()) {
					IViewPart view = ref.getView(false);
					if (view != null) {
						IViewSite viewSite = view.getViewSite();
						if (viewSite != null) {
							IActionBars actionBars = viewSite.getActionBars();
							if (actionBars != null && actionBars.getToolBarManager() != null) {
								actionBars.getToolBarManager().update(true);
							}								
						}
					}

				}				
			}
		} catch (Exception e) {
			// ignore
		}	
	}


	/**
	 * Called only for its side effect of creating the renderer registry during startup.
	 */
	private void initRendererRegistry() {
		RendererRegistry.getInstance();
	}

	/**
	 * Saves the workspace and switches the page to the model perspective, then removes the help
	 * and console listeners. Each path returns true, so closing the shell is never blocked;
	 * without an active window, the work after the save is skipped.
	 */
	@Override
	public boolean preWindowShellClose() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		    IWorkbenchPage workbenchPage;
		    try {
				// With no active window or page, the chained calls throw NullPointerException.
				// That is logged, and the close proceeds.
				workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			} catch (NullPointerException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				return true;
			}
			workbenchPage.setPerspective(workbenchPage.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.miremex.perspectives.ModelPerspective"));
		    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removeSelectionListener(helpManager);
		    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removePartListener(helpManager);
		    DebugPlugin.getDefault().removeDebugEventListener(consoleHideListener);
		} catch (CoreException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return true;
	}

	
	/**
	 * Reacts to workspace property events on the UI thread via syncExec and does nothing when no
	 * active page exists. It handles a removed child, a disposed model's Java resources, and a
	 * disposed Java class.
	 */
	private PropertyChangeListener workspaceChangeListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			ComponentUtils.getDisplay().syncExec(() -> {
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workbenchWindow == null || workbenchWindow.getActivePage() == null) {
					return;
				}
				// For a removed model, editors are closed when their name matches the model's
				// name; for a Java editor, its String adapter is compared instead of the input
				// name. For a removed element, an editor is closed when its adapted element has
				// both the same model name and the same element name.
				if (evt.getPropertyName().equals("Child removed")) {
					Object oldValue = evt.getOldValue();
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					
					IEditorReference[] references = workbenchPage.getEditorReferences();
					ArrayList<IEditorReference> toClose = new ArrayList<IEditorReference>();
					if (oldValue instanceof Model) {
						String oldModelName = ((Model)oldValue).getName();
						for(int n=0; n < references.length; n++) {
							IEditorReference reference = references[n];
							try {
								IEditorInput input = reference.getEditorInput();
								String elementName;
								if (input instanceof JavaEditorInput) {
									elementName = input.getAdapter(String.class);
								} else {
									elementName = input.getName();
								}
								if (oldModelName.equals(elementName)) {
									toClose.add(reference);
								}
							} catch (PartInitException e) {
								e.printStackTrace();
							}															
						}
					} else if (oldValue instanceof AbstractModelElement) {
						AbstractModelElement element = (AbstractModelElement) oldValue;
						Model model = element.getModel();
						if (model != null) {
							String oldModelName = model.getName();
							for(int n=0; n < references.length; n++) {
								IEditorReference reference = references[n];
								try {
									IEditorInput input = reference.getEditorInput();
									Object adapterObject = input.getAdapter(AbstractModelElement.class);
									AbstractModelElement elementFromInput = null;
									if (adapterObject instanceof AbstractModelElement) {
										elementFromInput = (AbstractModelElement) adapterObject;
									}
									if (elementFromInput == null) continue;
									boolean modelNameMatch = oldModelName.equals(elementFromInput.getModel().getName());
									boolean elementNameMatch = element.getName().equals(elementFromInput.getName());
									if (modelNameMatch && elementNameMatch) {
										toClose.add(reference);
									}
								} catch (PartInitException e) {
									e.printStackTrace();
								}															
							}
						}
					}
				
					// The matches are copied into an array and closed together without saving. An
					// empty list closes nothing.
					IEditorReference[] toCloseArray = new IEditorReference[toClose.size()]; 
					for(int n=0; n < toCloseArray.length; n++) {
						toCloseArray[n] = toClose.get(n);
					}
					workbenchPage.closeEditors(toCloseArray, false);
					
				}
				
				Object source = evt.getSource();
				// When a model still in the workspace disposes its Java resources, each Java
				// editor showing one of its classes is reopened later on the UI queue, so the
				// editor is bound to the new resources.
				if (evt.getPropertyName().equals("Java Resource Disposed") && source instanceof Model) {
					Model model = (Model)source;
					if (MiremexWorkspace.getWorkspace().getModels().contains(model)) {
						IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
						IEditorReference[] references = workbenchPage.getEditorReferences();
						List<JavaClass> toOpen = new LinkedList<>();
						for (int n = 0; n < references.length; n++) {
							IEditorReference reference = references[n];
							try {
								IEditorInput input = reference.getEditorInput();
								if (input instanceof JavaEditorInput) {
									AbstractModelElement element = ((JavaEditorInput)input).getAbstractModelElement();
									if (element instanceof JavaClass) {
										JavaClass jc = (JavaClass)element;
										if (jc.getModel().equals(model)) {
											toOpen.add(jc);
										}
									}
								}
							} catch (PartInitException e) {
								e.printStackTrace();
							}
						}

						for (final JavaClass j : toOpen) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									ShowInJavaEditorAction.openJavaEditor(workbenchPage, j);
								}
							});
						}
					}
				}
				
				// For a disposed Java class, its editor is closed and, if the class still belongs
				// to its model, reopened later on the UI queue. The editor active before the close
				// is captured first, and it is reactivated afterwards unless it was itself a Java
				// editor.
				if (evt.getPropertyName().equals("Java Resource Disposed") && source instanceof JavaClass) {
					JavaClass jc = (JavaClass)source;
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					IEditorReference[] references = workbenchPage.getEditorReferences();
					for(int n=0; n < references.length; n++) {
						IEditorReference reference = references[n];
						try {
							IEditorInput input = reference.getEditorInput();
							if (input instanceof JavaEditorInput) {
								AbstractModelElement element = ((JavaEditorInput)input).getAbstractModelElement();							
								if (element instanceof JavaClass && ((JavaClass)element).equals(jc)) {
									IEditorPart activeEditor = WorkbenchEditorOpener.activePage().getActiveEditor();
									workbenchPage.closeEditors(new IEditorReference[]{reference}, false);
									if(jc.getModel().getChildren().contains(jc)) {
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												ShowInJavaEditorAction.openJavaEditor(workbenchPage, jc);
												try {
													if(!(activeEditor instanceof JavaEditor)) {
														WorkbenchEditorOpener.activePage().openEditor(activeEditor.getEditorInput(), activeEditor.getSite().getId());
													}
												} catch (PartInitException e) {
													ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error when trying to restore previous active editor after Java Class was renamed from code.", e);
												}
											}
										});
									}
								}
							}
						} catch (PartInitException e) {
							e.printStackTrace();
						}							
					}
				}
			});
		}
	};

}
