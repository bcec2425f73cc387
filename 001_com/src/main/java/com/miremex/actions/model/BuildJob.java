/*
 * Builds a set of models as a progress runnable. For each model it generates sources, compiles the
 * model's Eclipse project incrementally and then updates the model's error indicators on the UI
 * thread; dependencies that are not yet built are built first. A build is refused while a live
 * debug process exists. In interactive mode it clears the status line and afterwards fills it with
 * the result and elapsed time, refreshes error ticks of open Java editors and may open the problem
 * view on failure. Dialogs and status updates go through syncExec or asyncExec, while per-model
 * generation and compiling run on the calling thread.
 */
package com.miremex.actions.model;

import com.miremex.ActiveViewerContainer;
import com.miremex.ImageManager;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.ModelGenerationManager;
import com.miremex.internal.util.MappedProgressMonitor;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditorErrorTickUpdater;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class BuildJob implements IRunnableWithProgress {

    private Collection<Model> models;
    private Display display;

    /**
     * interactive gates every dialog, status-line update, editor refresh and problem-view opening;
     * showDebugWarning only adds the warning dialog shown when a build is refused during
     * debugging, and only if interactive is also true.
     */
    private final boolean showDebugWarning;
    private final boolean interactive;
    /**
     * Read once in the constructor and used later by refreshEditorErrorTicks, so error ticks are
     * refreshed on the page that was active when the job was created.
     */
    private IWorkbenchPage activePage;

    /**
     * Matches a parenthesised tag at the very start that contains at least one digit, plus
     * trailing whitespace; for example "(2 of 7) Shop_BUILD_x" loses "(2 of 7) ", while "(abc)
     * Shop" has no digit and is not matched.
     */
    private static final Pattern leadingTagPattern = Pattern.compile("^\\(.*?\\d.*?\\)\\s*");

    /**
     * Creating the job already reads the active page and sets the keep-offset flag on
     * ActiveViewerContainer, before anything is built.
     */
    public BuildJob(Collection<Model> models, Display display, boolean interactive, boolean showDebugWarning) {
        this.models = models;
        this.display = display;
        activePage = getActivePage();
        this.interactive = interactive;
        this.showDebugWarning = showDebugWarning;
        ActiveViewerContainer.setKeepOffsetFlag(true);
    }

    /**
     * Shorthand for an interactive job.
     */
    public BuildJob(Collection<Model> models, Display display, boolean showDebugWarning) {
        this(models, display, true, showDebugWarning);
    }

    private IWorkbenchPage getActivePage() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @Override
    public void run(IProgressMonitor monitor) {

        // The build is refused only when a debug context exists and the current process exists and
        // has not terminated; then nothing is generated or compiled and the monitor is never
        // started.
        IProcess process = DebugUITools.getCurrentProcess();
        if (DebugUITools.getDebugContext() != null && process != null && !process.isTerminated()) {
            // show warning message box that model cannot be compiled while debugging
            if (showDebugWarning && interactive) {
                // asyncExec lets run return without waiting for the user to close the warning.
                display.asyncExec(new Runnable() {

                    public void run() {
                        MessageDialog
                                .openWarning(display.getActiveShell(), "Miremex",
                                        ErrorMessages.BUILD_WHILE_DEBUGGING);
                    }
                });
            }

            // Logged in non-interactive mode as well, so a refused build always leaves a log
            // entry.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    "BuildJob: Attempt to build the model while debugging."); //$NON-NLS-1$

            return;
        }

        try {
            // -1 is IProgressMonitor.UNKNOWN, so progress is indeterminate; the finally block
            // closes the monitor even when a build step throws.
            monitor.beginTask(ErrorMessages.BUILDING, -1);

            generateSources();
            buildAll(models, monitor);
        } finally {
            monitor.done();
        }
    }

    private void generateSources() {
        // Runs only when the preference is false. syncExec makes the calling thread wait until
        // every model has been generated on the UI thread; a failure for one model is logged and
        // the next model is still generated.
        if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.GenerateSourcesAutomatically")) {
            Display.getDefault().syncExec(() -> models.forEach(model -> {
                try {
                    ModelGenerationManager.generateAllModelSources(model);
                } catch (Exception e) {
                    ErrorHandlingUtils.log(e);
                }
            }));
        }
    }

    /**
     * Builds each dependent model not yet marked built, ignoring their results, then the model
     * itself; only the model's own result is returned, so a dependency that reached setBuilt
     * earlier in the job is not built again.
     */
    public static boolean build(Model model, IProgressMonitor monitor) {
        // The double cast turns the untyped list from getDependentModels into a List<Model>.
        for (Model m : (List<Model>) (List) DependenciesUtils.getDependentModels(model, false)) {
            if (!m.isBuilt()) {
                buildModel(m, monitor);
            }
        }
        return buildModel(model, monitor);
    }

    /**
     * Works in three steps, generate, compile and update indicators, with a cancellation check
     * between them; it returns the indicator result, because compile failures are only logged.
     */
    private static boolean buildModel(Model model, IProgressMonitor monitor) {
        // Generation mode 1 is held only while sources are generated; the finally block restores 0
        // even when generation throws, in which case setGenerated is skipped and the exception
        // reaches the caller.
        model.setGenerationMode(1);
        try {
            // The project must exist, be open and be a Java project before any source is written
            // into it.
            prepareBuildProject(model.getSourceManagerForBuild().getEclipseProject());
            System.out.println(String.format("Generate \"%s\"", model.getName()));
            model.getSourceManagerForBuild().generateAllSources(null);
        } finally {
            model.setGenerationMode(0);
        }
        model.setGenerated(true);

        // Cancellation is checked only between steps, so a cancel during generation still lets
        // generation finish and marks the model generated.
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        // compile model
        IProject eclipseProject = model.getSourceManagerForBuild().getEclipseProject();

        System.out.println(String.format("Compile \"%s\"", model.getName()));
        try {
            // Compiler warning settings are adjusted globally before every compile.
            configureCompilerOptions();
            // task names shown by the monitor lose the leading "(...)" tag and everything from "_BUILD" on
            eclipseProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                    MappedProgressMonitor.wrap(monitor, path -> {
                        // For the task name "(1/3) Shop_BUILD_main" the tag is removed to give
                        // "Shop_BUILD_main", then everything from "_BUILD" is cut, leaving "Shop";
                        // names without "_BUILD" keep their whole text after the tag.
                        String withoutPrefix = leadingTagPattern.matcher(path).replaceFirst("");
                        int index = withoutPrefix.indexOf("_BUILD");
                        if (index >= 0) {
                            withoutPrefix = withoutPrefix.substring(0, index);
                        }
                        return withoutPrefix;
                    }));
        } catch (CoreException e) {
            // A failed build call is logged and not rethrown, so the job goes on to the indicator
            // update and the result depends on what that reports.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        // A cancel during compiling stops here, before indicators and the built flag are touched.
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        System.out.println(String.format("Update indicators for \"%s\"", model.getName()));

        // indicate build errors in the model
        IndicatorUpdater updater = new IndicatorUpdater(model);
        // syncExec blocks until the updater has run on the UI thread, so getResult below already
        // holds the indicator result.
        Display.getDefault().syncExec(updater);

        // The model is marked built even when indicators report errors, so a later build of a
        // dependent model skips it.
        model.setBuilt(true);
        model.firePropertyChange("Model builded", null, model);

        return updater.getResult();
    }

    /**
     * Creates and opens the build project as a Java project the first time: sources in
     * "src.generated" compiled into "classes", against the class path the application set up (the
     * engine bundle's entries are added to it at start) and the JRE.
     */
    private static void prepareBuildProject(IProject project) {
        // Only the first call on a project sets it up; once the Java nature is present, later
        // calls just create or open the project as needed and return.
        try {
            if (!project.exists()) {
                project.create(null);
            }
            if (!project.isOpen()) {
                project.open(null);
            }
            if (project.hasNature(JavaCore.NATURE_ID)) {
                return;
            }
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] { JavaCore.NATURE_ID });
            project.setDescription(description, null);
            // create(true, true, null) forces creation and marks the folder as local.
            project.getFolder("src.generated").create(true, true, null);
            List<IClasspathEntry> entries = new ArrayList<>();
            entries.add(JavaCore.newSourceEntry(project.getFolder("src.generated").getFullPath()));
            entries.add(JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER)));
            // Each non-empty entry of the running JVM's class path becomes an absolute library
            // entry, so generated code compiles against the jars the application runs with; empty
            // pieces, as from a doubled separator, are skipped.
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    entries.add(JavaCore.newLibraryEntry(new Path(new File(entry).getAbsolutePath()), null, null));
                }
            }
            // setRawClasspath replaces any existing class path with exactly these entries and sets
            // "classes" as the output folder.
            JavaCore.create(project).setRawClasspath(entries.toArray(new IClasspathEntry[0]),
                    project.getFolder("classes").getFullPath(), null);
        } catch (CoreException e) {
            // Failures are logged, not thrown, so buildModel goes on generating into whatever
            // state the project is in.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    /**
     * The unused-import option acts as the marker: when it is already IGNORE, none of the five
     * options is written, so setOptions runs only while that option is not IGNORE.
     */
    private static void configureCompilerOptions() {
        Hashtable options = JavaCore.getOptions();
        Object value = options.get(JavaCore.COMPILER_PB_UNUSED_IMPORT);
        if (!value.equals(JavaCore.IGNORE)) {
            options.put(JavaCore.COMPILER_PB_UNUSED_IMPORT, JavaCore.IGNORE); // 'The import XXX is never used' compilation warnings
            options.put(JavaCore.COMPILER_PB_UNCHECKED_TYPE_OPERATION, JavaCore.IGNORE); // 'Type safety: Unchecked cast from X to Y' compilation warnings
            options.put(JavaCore.COMPILER_PB_MISSING_SERIAL_VERSION, JavaCore.IGNORE); // serialVersionUID warnings
            options.put(JavaCore.COMPILER_PB_RAW_TYPE_REFERENCE, JavaCore.IGNORE); // raw type warnings
            options.put(JavaCore.COMPILER_PB_UNUSED_LOCAL, JavaCore.IGNORE); // unused local variable warnings
            JavaCore.setOptions(options);
        }
    }

    /**
     * Builds all models of the collection and reports the result.
     */
    private void buildAll(Collection<Model> models, IProgressMonitor monitor) {

        // Cleared synchronously, so the status line is empty before the first model starts.
        if (interactive) {
            clearStatusLine();
        }

        // main compilation job variables
        long start = System.currentTimeMillis();
        // compiled starts true and can only drop to false; cancelled only records a cancel raised
        // while a model was being built.
        boolean compiled = true;
        boolean cancelled = false;

        // compile all models
        for (Model model : models) {
            // A cancel seen here ends the loop without setting cancelled, so the result for the
            // models built so far is still shown; after a caught cancel this check stops the loop
            // on the next pass.
            if (monitor.isCanceled()) {
                break;
            }

            monitor.setTaskName(ErrorMessages.BUILDING + model.getName());
            try {
                // &= does not short-circuit, so later models are still built after an earlier one
                // fails.
                compiled &= build(model, monitor);
                // A cancel noticed after build returns takes the same path as one thrown inside
                // it.
                if (monitor != null && monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                if (interactive) {
                    refreshEditorErrorTicks();
                }

            } catch (OperationCanceledException e) {
                // interrupt after this action
                cancelled = true;
            } catch (Throwable t) {
                // Any other failure is logged, shown as a dialog in interactive mode and counts as
                // a failed build; the loop then continues with the next model.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);

                if (interactive) {
                    // syncExec holds the loop until the error dialog is closed.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                    "MireMex",
                                    String.format(ErrorMessages.UNEXPECTED_ERROR_FORMAT, model.getName(),
                                            t.getClass().getName(), t.getMessage()));
                        }
                    });
                }
                compiled = false;
            }
        }

        // After a cancel nothing is reported; the problem view is considered only when the build
        // failed.
        if (!cancelled) {
            if (interactive) {
                showBuildResult(compiled, start, System.currentTimeMillis());
                if (!compiled) {
                    openProblemView();
                }
            }
        }
    }

    private void openProblemView() {
        // The problem view opens only when the auto-open preference is on; syncExec runs the
        // workbench calls on the UI thread and waits for them.
        if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ProblemViewAutoOpen")) {
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    IViewPart part = WorkbenchEditorOpener
                            .openView("com.miremex.views.problem.ProblemView", IWorkbenchPage.VIEW_VISIBLE);
                    // A null part means the view could not be opened, so there is nothing to bring
                    // to the top.
                    if (part == null) {
                        return;
                    }
                    IWorkbenchPage page = WorkbenchEditorOpener.activePage();
                    if (page != null) {
                        page.bringToTop(part);
                    }
                }
            });
        }
    }

    /**
     * Clear status line
     */
    private void clearStatusLine() {
        display.syncExec(new Runnable() {

            public void run() {
                IStatusLineManager statusLine = MireMexApplication.getStatusLineManager();
                statusLine.setErrorMessage(null);
                statusLine.setMessage(null);
            }
        });
    }

    /**
     * Shows build result on status bar
     *
     * @param compiled   is compilation is successful
     * @param startTime  compilation start time
     * @param finishTime compilation finish time
     */
    private void showBuildResult(final boolean compiled, long startTime, long finishTime) {
        // Elapsed time is given in seconds: 2500 ms becomes 2.5 before it is put into
        // BUILD_TIME_FORMAT.
        final String time = String.format(ErrorMessages.BUILD_TIME_FORMAT,
                ((float) (finishTime - startTime)) / 1000);
        final IStatusLineManager statusLine = MireMexApplication.getStatusLineManager();
        // asyncExec means the status line may change after buildAll has returned.
        this.display.asyncExec(new Runnable() {

            public void run() {
                // Failure uses the error slot with an icon; success clears any error and shows the
                // time as a normal message.
                if (!compiled) {
                    ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
                    statusLine
                            .setErrorMessage(imageManager.findImage("icons/status16/Error_misc.gif").createImage(), //$NON-NLS-1$
                                    ErrorMessages.BUILD_FAILED + time); //$NON-NLS-1$
                } else {
                    statusLine.setErrorMessage(null);
                    statusLine.setMessage(ErrorMessages.BUILD_SUCCEEDED + time); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * Refresh error ticks for all editors in the workbench.
     */
    private void refreshEditorErrorTicks() {
        // Only editors already instantiated are checked, since getEditor(false) does not restore
        // them; each JavaEditor gets its title image recomputed from its Java element.
        for (IEditorReference er : activePage.getEditorReferences()) {
            if (er.getEditor(false) instanceof JavaEditor) {
                JavaEditor je = (JavaEditor) er.getEditor(false);
                new JavaEditorErrorTickUpdater(je).updateEditorImage(EditorUtility.getEditorInputJavaElement(je, false));
            }
        }
    }

    /**
     * The special runnable to call IndicatorManager.updateJavaIndicators(model)
     * method.
     */
    static class IndicatorUpdater implements Runnable {

        /**
         * Written by run and read by getResult after syncExec has returned; it stays false until
         * run has executed.
         */
        private boolean success;
        private Model model;

        public IndicatorUpdater(Model model) {
            this.model = model;
        }

        public boolean getResult() {
            return success;
        }

        @Override
        public void run() {
            success = IndicatorManager.updateJavaIndicators(model);
        }
    }

}
