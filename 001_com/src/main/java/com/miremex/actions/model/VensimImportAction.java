/*
 * Imports a model from an .mdl file that the user picks in a file dialog. run keeps the dialog
 * folder in lastFilterPath across invocations and strips the .mdl suffix to form the model name.
 * It then parses the file with MDLParseJob inside a progress dialog and hands the job's loader to
 * an ImportOperation, which is carried out through perform. Parse or import failures are logged
 * and shown in an error dialog.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.ModelProviderAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ImportOperation;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class VensimImportAction extends ModelProviderAction {

	public VensimImportAction() {
		setId("com.miremex.actions.model.VensimImportAction");
		setText(UiStrings.vensimImportText);		
		setToolTipText(UiStrings.vensimImportToolTip);
		setImageDescriptor(im	.findImage("icons/etool16/ImportVensim_wiz.gif"));	
		setEnabled(true);		
	}

	public static final String MDL = ".mdl";

	private static final String[] filterNames = new String[] {
			ActionStrings.mdlFilterName, ActionStrings.allFilesFilterName };

	private static final String[] filterExtensions = new String[] { "*" + MDL,
			"*.*" };

	// directory of the last opened file
	private static String lastFilterPath = null;	

protected static final ImageManager im = ImageManager
			.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	@Override
	public void run() {
		final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		final FileDialog fd = new FileDialog(shell,
				SWT.OPEN);
		fd.setFilterNames(filterNames);

		String p = lastFilterPath;
		// On first use, or when no folder has been stored yet, the dialog opens at
		// LayoutUtils.getDefaultPath().
		if (p == null)
			p = LayoutUtils.getDefaultPath();

		fd.setFilterPath(p);

		fd.setFilterExtensions(filterExtensions);
		String fileOpenDialogResponse = fd.open();
		// A cancelled dialog returns null and nothing happens.
		if (fileOpenDialogResponse != null) {
			lastFilterPath = fd.getFilterPath();
			String modelName = fd.getFileName();

			// remove extension
			if (modelName != null && StringUtilities.endsWithIgnoreCase(modelName, MDL)) {
				modelName = modelName.substring(0, StringUtilities
						.indexOfIgnoreCase(modelName, MDL));
			}

			// open progress dialog, parse file			
			MDLParseJob job = new MDLParseJob(
					fileOpenDialogResponse);

			ProgressMonitorDialog dlg = new ProgressMonitorDialog(
                    shell);
			try {
				// fork is true and cancelable is false, so the parse runs off the UI thread and
				// the user cannot cancel it.
				dlg.run(true, false, job);

				// perform import operation
				ImportOperation operation = new ImportOperation(job.getLoader(), workspace,
						fileOpenDialogResponse, modelName);

				perform(operation, false);

			} catch (InvocationTargetException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// The job's own exception arrives wrapped in InvocationTargetException; its
				// message is shown when present, otherwise the wrapper's message.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				String msg = cause.getMessage();
				MessageDialog.openError(shell,
						UiStrings.vensimImportErrorTitle, msg);
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				MessageDialog.openError(shell,
						UiStrings.vensimImportErrorTitle, e.getMessage());
			}
		}
	}
}
