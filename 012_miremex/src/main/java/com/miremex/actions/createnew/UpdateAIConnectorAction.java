/*
 * Offers a pending AI connector update to the user, then downloads and installs it in two chained
 * background jobs. perform shows a confirmation dialog and downloads the archive into a temporary
 * file. When the download job finishes with the shared OK status, a second job counts the ZIP
 * entries and replaces the AI API directory with the downloaded file. It then deletes the
 * temporary file and clears the pending update. perform returns as soon as the download is
 * scheduled, so true means the update started, not that it was installed.
 */
package com.miremex.actions.createnew;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.AIConnectorUpdateChecker;
import com.miremex.ui.DownloadJob;
import com.miremex.util.AIConnectorUpdate;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UpdateAIConnectorAction
{
    /**
     * Returns false when the user does not choose Update or the temporary file cannot be created,
     * and true once the download job is scheduled.
     */
    public static boolean perform(final AIConnectorUpdate update)
    {
        final String sizeLabel = DialogMessages.downloadSizeLabel;
        String message = String.format("%s\n\n%s\n\n%s %s", DialogMessages.updateMessage, update.updateDescription, sizeLabel, DownloadJob.formatSize(update.size));
        final String[] buttons = new String[]{DialogMessages.updateButton, IDialogConstants.CANCEL_LABEL};
        // Update is button 0 and also the default. Any other result, such as Cancel at index 1 or
        // closing the dialog, counts as a refusal.
        MessageDialog dlg = new MessageDialog(null, DialogMessages.updateDialogTitle, null, message, MessageDialog.INFORMATION, buttons, 0);
        int res = dlg.open();
        if (res != 0)
        {
            return false;
        }

        final String tempFilePath;
        try
        {
            // createTempFile puts a random part between the prefix and the suffix, so repeated
            // updates never share a file.
            tempFilePath = Files.createTempFile("al", "ai-connector").toString();
        }
        catch (IOException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return false;
        }

        final Job job = new DownloadJob(DialogMessages.downloadJobName, update.url, tempFilePath);
        job.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event)
            {
                IStatus status = event.getResult();
                // This is an identity test against the shared OK_STATUS instance, so a different
                // OK-severity status object would not start the install.
                if (status == Status.OK_STATUS)
                {
                    Job installJob = new Job(DialogMessages.installJobName)
                    {
                        @Override
                        protected IStatus run(IProgressMonitor monitor)
                        {
                            try
                            {
                                // The archive is opened only to count its entries, which sizes the
                                // monitor's task. A download that is not a valid ZIP fails here
                                // and reaches the catch block.
                                int filesInZip;
                                try (ZipFile file = new ZipFile(tempFilePath))
                                {
                                    filesInZip = file.size();
                                }
                                monitor.beginTask("", filesInZip);
                                // getFile returns the URL's path part. For a path such as
                                // /dl/connector.zip, the installed file takes the name
                                // connector.zip.
                                URL url = new URL(update.url);
                                installAIConnector(tempFilePath, url.getFile());
                            }
                            catch (Exception e)
                            {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                                // Any failure, including exceptions hidden by SneakyThrows in
                                // installAIConnector, becomes an ERROR status tagged with the
                                // plugin's bundle symbolic name.
                                return new Status(IStatus.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), e.getMessage(), e);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    installJob.schedule();
                }
                super.done(event);
            }
        });
        // A user job is reported to the user as a foreground task. The Progress view opened below
        // shows it.
        job.setUser(true);
        job.schedule();

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        String progressView = "org.eclipse.ui.views.ProgressView";
        IWorkbenchPage page = window.getActivePage();
        try
        {
            // A failure to open the Progress view is only logged, and perform still returns true.
            page.showView(progressView, null, IWorkbenchPage.VIEW_ACTIVATE);
        }
        catch (PartInitException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        return true;
    }

    /**
     * SneakyThrows lets checked IOExceptions from the file calls escape without a throws clause.
     * The install job's catch block then turns them into an error status.
     */
    @SneakyThrows
    private static void installAIConnector(String fileWithNewAIConnector, String urlPath)
    {
        Path windowsPath = Path.of(urlPath);
        Path aiApiDir = PythonConnector.getAIApiPath();

        // The old directory is deleted completely before it is recreated, so no files from the
        // earlier connector remain.
        CommonFileUtils.deleteDirectoryIfExists(aiApiDir);
        Files.createDirectories(aiApiDir);
        // The path inside the AI API directory takes only the last element of the URL path, and it
        // is paired here with the downloaded temporary file.
        FileUtils.copyFile(
                aiApiDir.resolve(windowsPath.getName(windowsPath.getNameCount() - 1)).toFile(),
                new File(fileWithNewAIConnector)
        );
        Files.deleteIfExists(Path.of(fileWithNewAIConnector));

        // This step is reached only after every step above has succeeded, so a failed install
        // leaves the pending update in place.
        AIConnectorUpdateChecker.clearPendingUpdate();
    }
}
