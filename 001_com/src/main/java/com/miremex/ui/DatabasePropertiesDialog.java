/*
 * Dialog that embeds a DatabaseExportComposite for one database and turns the user's edits into a
 * command. The panel pushes its own status through the updateStatus callback, while computeStatus
 * always reports OK; callers read getCommand once the dialog contents exist.
 */
package com.miremex.ui;

import com.miremex.components.util.FormDatas;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.database.MireMexDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Database properties dialog.
 */
public class DatabasePropertiesDialog extends StatusDialog2 {
	private MireMexDatabase database;
	private DatabaseExportComposite panel;
	
	public DatabasePropertiesDialog(MireMexDatabase database, Shell shell) {
		super(shell);
		setTitle(ButtonStrings.databasePropertiesTitle);
		this.database = database;
	}

	@Override
	void createDialogContents(Composite client) {
		panel = new DatabaseExportComposite(this.database, status -> updateStatus(status), client, SWT.NONE);
		panel.setLayoutData(new FormData());
		// Attached to all four sides, so the panel fills the whole client area.
		FormDatas.attach(panel).toTop().toBottom().toLeft().toRight();
	}

	@Override
	IStatus computeStatus() {
		return Status.OK_STATUS;
	}
	
	/**
	 * panel is null until createDialogContents runs, so calling this earlier throws a
	 * NullPointerException.
	 */
	public ICommand getCommand() {
		return panel.createCommand();
	}
}
