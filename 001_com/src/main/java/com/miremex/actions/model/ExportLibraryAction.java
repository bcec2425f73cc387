/*
 * Exports a library's model as a JAR file. The action enables itself for a selection of one
 * library, or of one model with exactly one library. It then shows an options wizard and builds
 * the model. Next it writes a library.xml descriptor and fills the JAR with the descriptor, icons,
 * compiled classes and label property bundles, and copies class path entries to a "lib" folder
 * beside the JAR. After a finished export the model is saved and closed, and the JAR is reopened
 * as a library in the workspace. exportClassesToJar and createModelProperties are shared with
 * other export types, which filter experiment classes by type and may add a generated
 * model.properties.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.rl.ExportRLData;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.Activator;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.ModelPropertyName;
import com.miremex.internal.util.LocaleUtilities;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.LibraryDescriptorSerializerImpl;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LibraryExportWizardPage;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Export selected library to the specified path
 */
public class ExportLibraryAction extends Action implements ISelectionChangedListener {

    /**
     * Shared image lookup for the UI plugin bundle; supplies both the toolbar icon and the error
     * icon shown on the status line when an export fails.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Matches class files of the RunConfiguration class
     */
    protected static final Pattern RUN_CONFIGURATION_CLASS_PATTERN = StringUtilities.getClassFilePattern("RunConfiguration");

    /**
     * Written only by selectionChanged and null for non-structured selections; run reads it
     * without a check, so run must only be reached while the action is enabled, which
     * selectionChanged grants only for a non-null selection.
     */
    private IStructuredSelection selection = null;

    /**
     * Starts disabled so it cannot run before the first selection event sets the selection field.
     */
    public ExportLibraryAction() {
        setText(ActionStrings.EXPORT_LIBRARY);
        setId("com.miremex.views.modeltree.actions.ExportLibraryAction");
        setImageDescriptor(imageManager.findImage("icons/etool16/ExportLibrary_co.gif"));
        setEnabled(false);
    }

    @Override
    public void run() {

        // apply pending changes
        ActionUtilities.applyChanges();

        // Enablement guarantees a single element, and for a model exactly one library, so taking
        // the model's first library picks its only one.
        Object elem = selection.getFirstElement();
        Library library = null;
        if (elem instanceof Library) {
            library = (Library) elem;
        } else if (elem instanceof Model) {
            library = ((Model) elem).getLibraries().iterator().next();
        }

        export(library);
    }

    /**
     * Performs full export process for library, including option wizard
     */
    public static void export(Library library) {
        // A non-null path means the wizard finished and the JAR was written; on a null path
        // nothing else happens.
        String exportPath = runExportWizard(library);
        // The model must be saved before it is closed; if saving fails or is declined, the model
        // stays open and the exported JAR is not loaded.
        if (exportPath != null) {
            // save model before closing it
            if (SaveAction.saveDirtyModel(library.getModel())) {
                //close model
                CloseAction.closeModels(Collections.singletonList(library.getModel()));
                // open exported library
                Library newLibrary = OpenLibraryAction.loadLibrary(exportPath, false);
                // loadLibrary may yield null, in which case the model is closed but no library is
                // added to the workspace.
                if (newLibrary != null) {
                    MiremexWorkspace.getWorkspace().addModelElement(newLibrary);
                }
            }
        }
    }

    /**
     * Returns null on cancel, when the user declines to export a model with errors, on any
     * failure, or when the wizard reports it is not finished; otherwise returns the chosen export
     * path.
     */
    private static String runExportWizard(Library library) {
        //configure wizard
        LibraryExportWizardPage wizard = new LibraryExportWizardPage(library);
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        WizardDialog dialog = new WizardDialog(shell, wizard);
        if (dialog.open() == Window.OK) {
            try {
                //build model with error handling
                Model model = library.getModel();
                // The model is built for a library export before errors are checked, so hasErrors
                // reflects this build; the user may still choose to export a model with errors.
                ModelExporter.build(model, ExportType.LIBRARY);
                if (!model.hasErrors(true) || MessageDialog.openQuestion(shell,
                                                                        ErrorMessages.MODEL_ERRORS_TITLE, String.format(ErrorMessages.MODEL_ERRORS_QUESTION, model.getName()))) {
                    final String exportPath = wizard.getExportPath();
                    // Wizard settings are stored as objects and are unboxed here; any failure in
                    // this block ends in the catch below.
                    final boolean hasJavaDoc = (Boolean) wizard.getSetting(LibraryExportWizardPage.OPTION_JAVADOC);
                    final boolean externalizeLabels = (Boolean) wizard.getSetting(LibraryExportWizardPage.OPTION_LABELS);
                    exportLibrary(library, exportPath, hasJavaDoc, externalizeLabels);
                    IStatusLineManager statusBar = MireMexApplication.getStatusLineManager();
                    // Clears an earlier failure message before the success message replaces it.
                    statusBar.setErrorMessage(null);
                    statusBar.setMessage(ErrorMessages.LIBRARY_EXPORTED_STATUS);
                    MessageDialog.openInformation(shell,
                                                 ErrorMessages.EXPORT_FINISHED_TITLE,
                                                 String.format(ErrorMessages.LIBRARY_EXPORTED_MESSAGE,
                                                                              library.getName(),
                                                                              exportPath));
                    // The success dialog is shown either way, but only a finished wizard hands the
                    // path back, so only then is the model closed and the JAR reopened.
                    return wizard.isFinished() ? exportPath : null;
                }
            } catch (Throwable e) {
                // Catches every Throwable, including checked exceptions thrown through the
                // SneakyThrows methods below, shows an error icon and message on the status line
                // plus an error dialog, and then falls through to return null.
                MireMexApplication.getStatusLineManager().setErrorMessage(
                        imageManager.findImage("icons/status16/Error_misc.gif").createImage(),
                        ErrorMessages.EXPORT_FAILED_STATUS);
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.EXPORT_ERROR_TITLE, e);
            }
        }
        return null;
    }

    /**
     * Exports given library to specified file.
     * Will not close initial library.
     */
    @SneakyThrows
    public static void exportLibrary(Library library,
                                     String exportFilePath,
                                     boolean includeJavadoc,
                                     boolean externalizeLabels) {
        // The parent folder is created only when the target file does not exist yet; getParentFile
        // is null for a bare file name, and then nothing is created.
        File exportFile = new File(exportFilePath);
        File folder = exportFile.getParentFile();
        if (!exportFile.exists() && folder != null) {
            folder.mkdirs();//create output folder
        }
        //create jar
        JarCreator jar = new JarCreator(exportFilePath);
        // The JAR must be opened before any add call; every entry below goes into this one open
        // archive until close at the end.
        jar.open();//open jar

        Model model = library.getModel();
        // The descriptor file is written first because its workspace location is what gets copied
        // into the JAR root under the name library.xml.
        IFile libraryDescriptor = writeLibraryDescriptor(library);

        //add library descriptor
        jar.add(libraryDescriptor.getLocation().toFile(), libraryDescriptor.getName());

        //add icons
        Set<File> srcIconFiles = new TreeSet<File>();
        String iconFilePath;
        // Icon paths are resolved against the model and collected in a TreeSet, so an icon used by
        // the library and by several entries, for example one 16 px icon shared by two entries, is
        // added only once, in path order.
        if (library.getIconFileName() != null) {
            iconFilePath = ActionUtilities.makeAbsolutePath(library.getIconFileName(), model);
            srcIconFiles.add(new File(iconFilePath));
        }
        for (AOCEntry ae : library.getAocEntries()) {
            if (ae.getIcon16FileName() != null) {
                iconFilePath = ActionUtilities.makeAbsolutePath(ae.getIcon16FileName(), model);
                srcIconFiles.add(new File(iconFilePath));
            }
            if (ae.getIcon32FileName() != null) {
                iconFilePath = ActionUtilities.makeAbsolutePath(ae.getIcon32FileName(), model);
                srcIconFiles.add(new File(iconFilePath));
            }
        }
        // add(File) gives no entry name here, so JarCreator chooses where each icon lands in the
        // archive.
        for (File iconFile : srcIconFiles) {
            jar.add(iconFile);
        }

        //add compiled model classes
        ExportType exportType = ExportType.LIBRARY;
        // With type LIBRARY, RunConfiguration classes are skipped and no model.properties is
        // added, so the null locale and experiment name are never used.
        exportClassesToJar(jar, model, null, null, exportType, new ExportSpecificData());

        // copy module class path entries into the "lib" folder next to the exported file
        File libFolderFile = new File(folder, "lib");
        // Removing an existing folder first ensures only entries copied by this export are left
        // beside the JAR.
        if (libFolderFile.exists()) {
            FileUtils.deleteDirectory(libFolderFile);
        }

        libFolderFile.mkdirs();
        ModelExporter.copyModuleClassPathEntries(model, libFolderFile.getCanonicalPath(), false);

        // list returns null when the path is not a readable directory; an empty or unreadable
        // result deletes the folder, so no empty "lib" is left behind.
        String[] dirList = libFolderFile.list();
        if (dirList == null || dirList.length == 0) {
            FileUtils.deleteDirectory(libFolderFile);
        }

        //additional processing

        //collect optional javadoc and label externalization utilities
        Collection<LibraryUtility> libUtilities = new ArrayList<LibraryUtility>();
        // The Javadoc utility is added before the label utility, so it runs first in
        // applyLibraryUtilities.
        if (includeJavadoc) {
            libUtilities.add(new JavadocUtility());
        }
        if (externalizeLabels) {
            ExternalizeLabelsUtility externalizeLabelsUtility = new ExternalizeLabelsUtility();
            libUtilities.add(externalizeLabelsUtility);
        }

        // getParent is null for a bare file name, and then applyLibraryUtilities returns at once
        // and neither option is applied.
        applyLibraryUtilities(library, libUtilities, new File(exportFilePath).getParent());

        // Runs after the utilities, so the scan sees the model folder as they left it.
        addLabelBundles(jar, library);

        // Closing completes and compresses the archive; an exception thrown earlier propagates to
        // the caller before this point is reached.
        jar.close(); //close and compress
    }

    /**
     * add bundles with externalized labels to the jar
     */
    private static void addLabelBundles(JarCreator jar, Library library) {
        // Scans the folder holding the model file; Pattern.quote makes the prefix literal, and
        // ".+" needs at least one character, so with prefix P the name "P_en.properties" matches
        // but "P.properties" does not.
        Model model=library.getModel();
        File path = new File(model.getFileName());
        String labelsBundlePrefix = ExternalizeLabelsUtility.createBundleName(library);

        for (File file : path.getParentFile().listFiles()) {
            if (file.getName().matches(Pattern.quote(labelsBundlePrefix)+".+\\.properties")) {
                try {
                    // A failure on one bundle is logged and the loop goes on, so the other bundles
                    // are still added.
                    jar.add(file);
                } catch (IOException e) {
                    ErrorHandlingUtils.log(e);
                }
            }
        }

    }

    /**
     * applies utilities from collection to input library
     */
    private static void applyLibraryUtilities(Library library, Collection<LibraryUtility> utilities, String targetFolder) {
        // A null target folder skips every utility rather than passing null to process.
        if (targetFolder == null) {
            return;
        }
        for (LibraryUtility libUtil : utilities) {
            libUtil.process(library, targetFolder);
        }
    }

    /**
     * Writes compiled classes of the given model into JAR file.
     *
     * @param jar - opened JAR to be filled with compiled files
     * @param model - model which classes should be added
     * @param locale - locale whose language id is written to model properties
     * @param experimentClassName - class name of experiment to export,
     * written to model properties if not null
     * @param exportType - type of export
     * @param exportSpecificData - additional data for export type
     */
    @SneakyThrows
    public static void exportClassesToJar(JarCreator jar,
                                          final Model model,
                                          final Locale locale,
                                          final String experimentClassName,
                                          final ExportType exportType,
                                          final ExportSpecificData exportSpecificData) {
        //get exported classes folder
        final IFolder classesFolder = model.getEclipseProjectForBuild().getFolder("classes")
                .getFolder(model.getJavaPackageName().replace('.', File.separatorChar));
        // Relative paths are measured from the package folder inside the build project's "classes"
        // folder and then prefixed with the package path; for package a.b, the file
        // classes/a/b/x/Y.class becomes entry "a/b/x/Y.class".
        final File classesDir = classesFolder.getLocation().toFile();
        final String packageName = model.getJavaPackageName().replace('.', '/');

        //add META-INF
        jar.add("META-INF/");

        // The manifest is a template inside the codegen bundle; FileLocator.resolve turns the
        // bundle URL into a local file URL so it can be added as a File.
        URL manifest = FileLocator.find(Activator.getDefault().getBundle(),
                                        new Path("templates/model_export/MANIFEST.MF"), null);
        jar.add(new File(FileLocator.resolve(manifest).getFile()), "META-INF/MANIFEST.MF");

        //add all classes
        Pattern skippedExperimentPattern;

        // Chooses which class files to leave out of the JAR, matched by file name only.
        switch(exportType) {
            case RL_BONSAI:
            case RL_PATHMIND:
                // For RL exports, names of all non-RL experiments plus RunConfiguration become
                // regex alternatives; with plain experiment Sim and RL experiment Train the group
                // is "(?:Sim|RunConfiguration)". Names are joined as they stand, without quoting.
                String rlExperiments = model.getAllExperiments().stream()
                        .filter(exp -> !(exp instanceof RLExperiment))
                        .map(IExperiment::getName)
                        .collect(Collectors.joining("|"));
                // When every experiment is an RL experiment the joined string is empty and the
                // pattern is null, so nothing is skipped, RunConfiguration included.
                skippedExperimentPattern = rlExperiments.isEmpty() ? null :
                    StringUtilities.getClassFilePattern("(?:" + rlExperiments + "|" + "RunConfiguration" + ")");
                break;
            case LIBRARY:
                // Library exports leave out only RunConfiguration classes.
                skippedExperimentPattern = RUN_CONFIGURATION_CLASS_PATTERN;
                break;
            case APPLICATION:
            case CLOUD:
            default:
                skippedExperimentPattern = null; // include all entries by default
        }

        classesFolder.accept(new IResourceVisitor() {
            @Override
            public boolean visit(IResource resource) throws CoreException {
                try {
                    // Folders fall through to return true so the visitor descends into them; only
                    // files are written.
                    if (resource instanceof IFile) {
                        IFile f = (IFile) resource;
                        File file = f.getLocation().toFile();
                        InputStream fileStream = null;

                        String relativePath = FileUtils.getRelativePath(classesDir, file);

                        // For application export types, model.properties is rewritten rather than
                        // copied; this branch comes before the skip test, so that file is never
                        // matched against the pattern.
                        if (exportType.isApplication() && f.getName().equals("model.properties")) {
                            Properties properties = new Properties();
                            try (InputStream resStream = f.getContents(true)) {
                                properties.load(resStream);
                            }

                            // switch database connection mode to file
                            properties.setProperty(ModelPropertyName.DATABASE_CONNECTION_MODE.toString(),
                                    "file");

                            // The changed properties are stored into an in-memory stream and added
                            // with the current time as the entry timestamp.
                            fileStream = FileUtils.getInputStream(os -> properties.store(os, ""));

                        } else if (skippedExperimentPattern != null && skippedExperimentPattern.matcher(f.getName()).matches()) {
                            // Returning true skips this file but keeps the traversal going.
                            return true;
                        }

                        // Backslashes from a Windows relative path are turned into the forward
                        // slashes that JAR entry names use.
                        String packagedPath = packageName + "/" + relativePath.replace("\\", "/");
                        if (fileStream != null) {
                            jar.add(fileStream, System.currentTimeMillis(), packagedPath);
                        } else {
                            jar.add(file, packagedPath);
                        }
                    }
                } catch (IOException ex) {
                    // An IOException is logged and wrapped in a CoreException, which stops accept
                    // and reaches the caller through SneakyThrows.
                    ErrorHandlingUtils.log(ex);
                    throw new CoreException(new Status(IStatus.ERROR,
                                                       "com.miremex.ui", -1, ex.getLocalizedMessage(), ex));
                }
                return true;
            }
        });

        // Every type except LIBRARY gets a runtime model.properties under com/miremex/engine.
        if (exportType != ExportType.LIBRARY) {
            //add model descriptor to model
            Properties modelProperties = createModelProperties(model, locale, experimentClassName, exportSpecificData);
            // 300 is only the starting buffer size; the stream grows as the properties are
            // written.
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream(300)) {
                modelProperties.store(outputStream, null);
                jar.add(new ByteArrayInputStream(outputStream.toByteArray()),
                        System.currentTimeMillis(), "com/miremex/engine/model.properties");
            }
        }
    }

    /**
     * Builds the runtime settings file: a language id when a locale is given, three preference
     * flags copied as "true" or "false", warnings always "false", the standalone experiment when a
     * class name is given, and RL platform settings when the RL data applies to the model.
     */
    protected static Properties createModelProperties(Model model, Locale locale, String className, ExportSpecificData exportSpecificData) {
        Properties modelProperties = new Properties();
        if (locale != null) {
            modelProperties.setProperty("languageId", LocaleUtilities.toLanguageId(locale));
        }

        //read and set other properties tags
        IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
        boolean flVal = prefStore.getBoolean("MireMex.FlowchartCountersVisible");
        modelProperties.setProperty("flowchartCountersVisible", String.valueOf(flVal));
        flVal = prefStore.getBoolean("MireMex.FlowchartPortStateAnimated");
        modelProperties.setProperty("flowchartPortStateAnimated", String.valueOf(flVal));
        boolean enableObject3DLod = prefStore.getBoolean("MireMex.EnableObject3DLod");
        modelProperties.setProperty("enableObject3DLod", String.valueOf(enableObject3DLod));
        modelProperties.setProperty("enableWarnings", String.valueOf(false));

        if (className != null) {
            modelProperties.setProperty(MireMexRuntimePreferences.STANDALONE_EXPERIMENT, className);
        }

        // rl-properties
        if (exportSpecificData instanceof ExportRLData && exportSpecificData.appliesTo(model)) {
            ExportRLData data = (ExportRLData) exportSpecificData;
            modelProperties.setProperty("ReinforcementLearningPlatform", data.target.getPlatformClass());

            // Platform arguments are written only when present; a Jackson serialization failure is
            // logged and just this property is left out.
            if (!data.platformArgs.isEmpty()) {
                try {
                    String argsAsJson = new ObjectMapper().writeValueAsString(data.platformArgs);
                    modelProperties.setProperty("ReinforcementLearningPlatformArgs", argsAsJson);
                } catch (JsonProcessingException e) {
                    ErrorHandlingUtils.log(e);
                }
            }
        }

        return modelProperties;
    }

    /**
     * write Library object to XML file
     */
    @SneakyThrows
    private static IFile writeLibraryDescriptor(Library library) {
        // The descriptor lives at the build project root and is overwritten each time, since the
        // stream opens with append set to false.
        Model model = library.getModel();
        IProject project = model.getEclipseProjectForBuild();
        IFile libraryFile = project.getFile("library.xml");

        String fileName = libraryFile.getLocation().toOSString();
        ErrorHandlingUtils.log("Writing descriptor to: " + fileName);
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName, false))) {
            new LibraryDescriptorSerializerImpl().write(library, out);
            // Depth 1 refreshes the file so the workspace sees the new content; a CoreException
            // from this is logged and the file is still returned.
            libraryFile.refreshLocal(1, null); //sync file with Eclipse
        } catch (CoreException exc) {
            ErrorHandlingUtils.log(exc);
        }
        return libraryFile;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent e) {
        selectionChanged(e.getSelection());
    }

    /**
     * Also called directly by the main-menu action, which forwards raw workbench selections; a
     * non-structured selection clears the field and disables the action.
     */
    public void selectionChanged(ISelection newSelection) {
        selection = newSelection instanceof IStructuredSelection ? (IStructuredSelection) newSelection : null;
        // enabled for a single library, or a single model with exactly one library
        setEnabled(selection != null && selection.size() == 1 &&
                (selection.getFirstElement() instanceof Library ||
                        (selection.getFirstElement() instanceof Model &&
                                ((Model) selection.getFirstElement()).getLibraries().size() == 1)));
    }
}
