/*
 * Replaces a model's database files with the contents of a chosen .tar.gz archive. After a
 * confirmation and a file dialog opened in the model folder, run starts a progress task that shuts
 * down the model's database if one exists and deletes the model's "database" folder. The task then
 * extracts the archive into that folder with HSQLDB's DbBackupMain, refreshes the database manager
 * and notifies every table that its data changed. The target database comes from selectionChanged
 * or setDatabase and must be set before run, which dereferences it.
 */
package com.miremex.actions.database;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.ui.DialogTitles;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.lib.tar.DbBackupMain;
import org.hsqldb.lib.tar.TarMalformatException;

public class RestoreDatabaseAction extends Action implements ISelectionChangedListener {

	/**
	 * Database to restore; becomes null whenever the selection is not a database.
	 */
	MireMexDatabase database;

	public RestoreDatabaseAction() {
		super();
		setText(DialogTitles.RESTORE_DATABASE);
	}

	@Override
	public void run() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Cancelling either the confirmation or the file dialog ends the action before any file is
		// touched.
		if (!MessageDialog.openConfirm(
				shell,
				DialogTitles.CONFIRM_RESTORE_TITLE,
				DialogTitles.CONFIRM_RESTORE_MESSAGE)) {
			return;
		}
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setFilterNames(new String[] {
				"Database archive (*.tar.gz)"
		});
		dlg.setFilterExtensions(new String[] {
				"*.tar.gz"
		});
		dlg.setFilterPath(database.getModel().getModelFolder());
		String archivePath = dlg.open();
		if (archivePath == null) {
			return;
		}
		Model model = database.getModel();
		try {
			// Forked to a worker thread and not cancelable, so shutdown, delete and extract run to
			// the end once started.
			new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					try {
						IDatabaseManager databaseManager = MiremexWorkspace.getWorkspace().getDatabaseManager();
						// Shutting down first keeps an open database from holding the files that
						// are about to be deleted and replaced.
						databaseManager.shutdownIfExists(model);
						String databaseFolderString = model.getModelFolder() + File.separator + "database";
						FileUtils.deleteDirectory(new File(databaseFolderString));
						// Extracts the archive into the freshly emptied folder.
						DbBackupMain.main(new String[] {
								"--extract", archivePath, databaseFolderString
						});
						databaseManager.refresh(model);
						// Each table fires DATABASE_TABLE_DATA_CHANGED so listeners see the
						// restored data.
						for (DatabaseTable databaseTable : model.getDatabase().getTables()) {
							databaseTable.firePropertyChange("DATABASE_TABLE_DATA_CHANGED");
						}
					} catch (SQLException | IOException | TarMalformatException e) {
						ErrorHandlingUtils.showErrorDialog(DialogTitles.RESTORE_ERROR_TITLE, e);
					}
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// Failures of the progress dialog itself are only logged.
			ErrorHandlingUtils.log(e);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Only a MireMexDatabase as first element enables the action; anything else, an empty
		// selection included, clears the target.
		Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (selected instanceof MireMexDatabase) {
			database = (MireMexDatabase) selected;
			setEnabled(true);
		} else {
			database = null;
			setEnabled(false);
		}
	}

	public void setDatabase(MireMexDatabase database) {
		this.database = database;
	}
}
