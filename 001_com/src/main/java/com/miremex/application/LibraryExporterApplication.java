/*
 * Runs headless as an Equinox application that, for each pair of command-line arguments, reads a
 * model file, removes any workspace module with the same Java package, opens the model, builds it,
 * exports its library to a jar and checks that jar. start sets up workspace managers, plugins,
 * licensing, the display and the shared serializer, then handles the pairs one at a time in
 * argument order. buildAndExportLibrary relies on that serializer being set. Every failure path
 * (an exception, a build error indicator, an invalid jar, a shown dialog or the watchdog timeout)
 * ends in fail, which exits the JVM with status 1, so a return of 0 means every pair succeeded.
 */
package com.miremex.application;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.Product;
import com.miremex.serialization.SerializationException;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.StartupOptions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class LibraryExporterApplication implements IApplication
{
    /**
     * The watchdog sleeps 20 * 60 * 1000 = 1,200,000 ms, which fits in an int.
     */
    private static final int timeoutMinutes = 20;
    private NullProgressMonitor progressMonitor = new NullProgressMonitor();
    private ObjectModelSerializerImpl serializer;

    @Override
    public Object start(IApplicationContext context)
    {
        // Watchdog: dumps all thread stacks and terminates the application after the timeout
        new Thread(() -> {
            try
            {
                // The sleep runs for the full timeout no matter how far the exports have got. An
                // interrupted sleep also lands in the catch and exits through fail.
                Thread.sleep(timeoutMinutes * 60 * 1000);
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                {
                    String threadName = e.getKey().getName();
                    StackTraceElement[] stackTraceElements = e.getValue();
                    Exception exception = new Exception("ThreadDump for thread \"" + threadName + "\"");
                    exception.setStackTrace(stackTraceElements);
                    exception.printStackTrace(System.err);
                }
                // Thrown inside the try only so that the catch below passes it to fail, giving
                // exit status 1 after the thread dumps.
                throw new RuntimeException(String.format("Stopped by timeout after %s min",
                        timeoutMinutes));
            }
            catch (Exception e)
            {
                fail(e);
            }
        }).start();

        System.err.printf("LibraryExporterApplication.start(): %s\n", context.getArguments());
        // Arguments come in pairs: model path followed by the target jar path
        Map<String, String> arguments = new LinkedHashMap<>();
        Object applicationArgs = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        // If the arguments are not a String[], the map stays empty, nothing is exported and start
        // still returns 0.
        if (applicationArgs instanceof String[])
        {
            String[] args = (String[])applicationArgs;
            for (String arg : args)
                System.err.printf("LibraryExporterApplication.start(): %s\n", arg);
            // An odd trailing argument is dropped: with 5 arguments the pairs are (0,1) and (2,3),
            // and argument 4 is ignored. A repeated model path keeps its first position but takes
            // the last jar path.
            for (int i = 0; i < args.length / 2; i++)
                arguments.put(args[2 * i], args[2 * i + 1]);
        }
        // The database manager type is registered before any workspace access below.
        MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, FakeDatabaseManager.class);
        MireMexApplication.preloadPlugins();
        StartupOptions.apply(5);
        LicenseManager.initialize(56);
        ObjectModelSerializerImpl.setProduct(Product.Personal);
        Display display = PlatformUI.createDisplay();
        // Running headless: any dialog being shown aborts the application
        display.addFilter(SWT.Show, (event) -> {
            fail(new RuntimeException("Stopped by popped up UI dialog: " + event));
        });
        MireMexWorkbenchAdvisor.detectLicense();
        MireMexWorkbenchWindowAdvisor.restoreWorkspaceLibraries();
        // The serializer key is read only after license detection. The single serializer is then
        // shared by every export.
        long serializerKey = LicenseManager.getSerializerKey();
        serializer = new ObjectModelSerializerImpl(MireMexUIPlugin.getMireMexVersion(), serializerKey);
        // Pairs run one after another, and the first failure exits the process, so later pairs are
        // never processed.
        arguments.forEach(this::buildAndExportLibrary);
        return 0;
    }

    /**
     * Reads the model once only to learn its Java package, then opens it through the workspace,
     * builds it, stops on any error indicator, exports the first library to jarPath and validates
     * the written jar.
     */
    private void buildAndExportLibrary(String modelPath, String jarPath)
    {
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // Workspace libraries go to standard output, while all diagnostics go to standard error.
        workspace.getLibraries().forEach(System.out::println);
        String modelName = StringUtilities.createModelName(modelPath);
        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(modelPath)))
        {
            Model model = serializer.read(is, modelName, modelPath);
            // If a module for this package is already in the workspace as an AbstractModelElement,
            // it is removed before the model is opened again below.
            IModule element = workspace.findPackageElement(model.getJavaPackageName());
            if (element instanceof AbstractModelElement)
            {
                AbstractModelElement modelElement = (AbstractModelElement)element;
                System.err.printf("Removing existing library from workspace: %s\n", modelElement);
                workspace.removeModelElement(modelElement);
            }
        }
        catch (IOException | SerializationException e)
        {
            fail(e);
        }
        try
        {
            Set<String> allLoadedModels = new HashSet<>();
            allLoadedModels.add(modelPath);

            // Snapshotting the model list before and after opening is what identifies the newly
            // opened model. Zero or several new models count as a failure.
            List<Model> allOpenedModels = new ArrayList<>(workspace.getModels());
            OpenModelAction.openProjects(allLoadedModels, true, false, false, true);
            List<Model> openedModels = new ArrayList<>(workspace.getModels());
            openedModels.removeAll(allOpenedModels);
            if (openedModels.size() != 1)
                throw new RuntimeException("Failed to open model: " + modelPath);

            Model model = openedModels.get(0);
            System.err.printf("Opened model: %s\n", model);
            // Only the first library is exported. A model with no libraries throws
            // NoSuchElementException here, which the catch hands to fail.
            Library library = model.getLibraries().iterator().next();
            BuildJob.build(model, progressMonitor);
            // Indicators from the whole workspace are checked, not just this model's, so an error
            // anywhere stops the export.
            for (Indicator indicator : MiremexWorkspace.getWorkspace().getIndicators(true))
            {
                if (indicator.getType() == IndicatorTypeEnum.ERROR)
                    throw new RuntimeException(String.format("Library '%s' contains error: %s", model.getName(), indicator));
            }

            ExportLibraryAction.exportLibrary(library, jarPath, true, true);
            // Blocks until every job in this family has finished, so the jar is checked only after
            // those jobs are done.
            Job.getJobManager().join("JAVADOC_JOB_FAMILY", progressMonitor);
            if (!isValidJar(jarPath))
                throw new RuntimeException("Invalid jar: " + jarPath);
        }
        catch (Exception e)
        {
            fail(e);
        }
    }

    /**
     * True only if the file is non-empty, readable both sequentially and through its central
     * directory, and holds at least one entry matching "com/miremex.*class". For example,
     * "com/miremex/a/B.class" matches, while "org/B.class" does not.
     */
    private boolean isValidJar(String jarPath)
    {
        boolean isValid = false;
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        try
        {
            zipFile = new ZipFile(jarPath);
            zipInputStream = new ZipInputStream(new FileInputStream(jarPath));
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            // An archive with no entries returns false here; the finally block still closes both
            // readers.
            if (zipEntry == null)
                return isValid;

            boolean checkMiremexClass = false;
            while (zipEntry != null)
            {
                String entryName = zipEntry.getName();
                if (entryName.matches("com/miremex.*class"))
                    checkMiremexClass = true;

                // Opening each entry through the ZipFile makes an entry that the central directory
                // cannot serve throw, which turns the result into false.
                zipFile.getInputStream(zipEntry);
                zipEntry.getCrc();
                zipEntry.getCompressedSize();
                zipEntry.getName();
                zipEntry = zipInputStream.getNextEntry();
            }

            isValid = checkMiremexClass;
        }
        catch (ZipException ex)
        {
            isValid = false;
        }
        catch (IOException ex)
        {
            isValid = false;
        }
        finally
        {
            // A failure while closing either reader returns false, overriding a successful check.
            try
            {
                if (zipFile != null)
                    zipFile.close();
            }
            catch (IOException e)
            {
                return false;
            }
            try
            {
                if (zipInputStream != null)
                    zipInputStream.close();
            }
            catch (IOException e)
            {
                return false;
            }
        }
        return isValid;
    }

    /**
     * Never returns normally, because System.exit ends the JVM with status 1 after printing the
     * stack trace.
     */
    private void fail(Exception e)
    {
        e.printStackTrace();
        System.exit(1);
    }

    @Override
    public void stop()
    {

    }
}
