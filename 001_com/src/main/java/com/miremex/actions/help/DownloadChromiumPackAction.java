/*
 * Downloads a zipped Chromium pack and unpacks it into the data directory. download queries the
 * content length, stops with an error when it is unknown, and otherwise asks the user to confirm
 * with the size shown. On confirmation a FileDownloadJob writes to a temp file. Its listener
 * tracks the in-progress flag and, after an OK result, schedules a second job that waits until
 * ExecutionManager is inactive, replaces the target folder with the archive's contents and hides
 * the progress view. The static flags are shared by every instance and by direct calls to
 * download.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.internal.util.HttpUtils;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.FileDownloadJob;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DownloadChromiumPackAction extends Action {

	public static final String CHROMIUM_PACK_URL = "https://downloads.vendor.example/files/chromium-pack.zip"; //$NON-NLS-1$
	
	/**
	 * Set when the download job starts running and cleared when it finishes; while it is set,
	 * download returns at once.
	 */
	private static boolean downloadInProgress = false;
	
	/**
	 * Set once a download ends with OK status; nothing in this class resets it.
	 */
	private static boolean chromiumPackDownloaded = false;
	
	public DownloadChromiumPackAction() {
		setId("com.miremex.actions.DownloadChromiumPackAction"); //$NON-NLS-1$
		setText(ActionStrings.DOWNLOAD_CHROMIUM_PACK);
	}
	
	@Override
	public void run() {
		download();	
	}
	
	public static void download() {
		
		if (downloadInProgress) {
			return;
		}
		
		// -1 remains when the URL is malformed, and any negative length is treated as unavailable.
		int size = -1;
		String url = CHROMIUM_PACK_URL;
		
		try {
			size = HttpUtils.contentLength(new URL(url));
		} catch (MalformedURLException e) {
			ErrorHandlingUtils.log(e);
		}
				
		if (size < 0) {
			MessageDialog.openError(null, DialogsMessages.ERROR_TITLE, DialogsMessages.CHROMIUM_PACK_UNAVAILABLE);
			return;
		}
		
		String[] buttonLabels = new String[] {DialogsMessages.DOWNLOAD_LABEL, IDialogConstants.CANCEL_LABEL};
		String message = String.format("%s\n\n%s %s", DialogsMessages.DOWNLOAD_PROMPT, DialogsMessages.SIZE_LABEL, FileDownloadJob.formatSize(size)); //$NON-NLS-1$
		MessageDialog dialog = new MessageDialog(null, DialogsMessages.ERROR_TITLE, null, 
				message, MessageDialog.INFORMATION, buttonLabels, 0);
		// Index 0 is the Download button.
		if (dialog.open() == 0) {
			// The calling thread's Display is captured so the background jobs can syncExec back
			// onto it.
			Display display = Display.getCurrent();
			File chromiumPackFolder = new File(ExportConstants.getDataDirectory(), SharedUtils.getChromiumPackFolderName());
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String progressViewId = "org.eclipse.ui.views.ProgressView"; //$NON-NLS-1$
			IWorkbenchPage page = window.getActivePage();
			try {
				// The progress view is shown so the jobs are visible; a failure to open it is only
				// logged.
				page.showView(progressViewId, null, IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
			Path tempDownloadFile = null;
			try {
				tempDownloadFile = Files.createTempFile("chromiunm-pack", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			File targetFile = tempDownloadFile.toFile();
			// The temp archive is removed when the JVM exits.
			targetFile.deleteOnExit();
			FileDownloadJob downloadJob = new FileDownloadJob(DialogsMessages.DOWNLOAD_JOB_NAME, url, tempDownloadFile.toString());
			downloadJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void aboutToRun(IJobChangeEvent event) {
					downloadInProgress = true;
					super.aboutToRun(event);
				}
				@Override
				public void done(IJobChangeEvent event) {
					downloadInProgress = false;
					// Success means identity with the shared OK_STATUS instance, not just an OK
					// severity.
					if (event.getResult() == Status.OK_STATUS) {
						chromiumPackDownloaded = true;
						Job extractJob = new Job(DialogsMessages.EXTRACT_JOB_NAME) {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								IStatus status = Status.OK_STATUS;
								try {
									// ask to retry while the execution manager is still active
									int[] result = new int[] { SWT.NONE };
									while (ExecutionManager.getInstance().isActive() && result[0] == SWT.NONE) {
										display.syncExec(() -> {
											result[0] = MessageDialog.open(MessageDialog.WARNING, null, DialogsMessages.ERROR_TITLE, 
													DialogsMessages.RETRY_PROMPT, SWT.NONE, IDialogConstants.RETRY_LABEL, IDialogConstants.ABORT_LABEL);
										});
									}

									if (result[0] != SWT.NONE) {
										return Status.CANCEL_STATUS;
									}

									// The archive is opened only to count its entries, which sets
									// the monitor's total work.
									ZipFile zipFile = new ZipFile(targetFile);
									int zipEntriesCount = zipFile.size();
									zipFile.close();
									monitor.beginTask("", zipEntriesCount); //$NON-NLS-1$
									// An existing folder is deleted first so no files from an
									// older pack remain.
									if (chromiumPackFolder.exists()) {
										FileUtils.deleteDirectory(chromiumPackFolder);
									}
									chromiumPackFolder.mkdirs();
									ZipUtils.extractToFolder(targetFile, chromiumPackFolder, monitor);
								} catch (IOException e) {
									ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
									status = new Status(IStatus.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), e.getMessage(), e);
								}
								// The progress view is hidden after success and after an I/O
								// error; the cancel return above leaves it open.
								display.syncExec(() -> {
									page.hideView(page.findView(progressViewId));
								});
								return status;
							}
						};
						extractJob.schedule();
					}
				}
			});
			downloadJob.schedule();
		}		
	}

}
