/*
 * Runs an update check on demand. The UpdateChecker is created on the first run and reused
 * afterwards. An IOException from the check is printed and then reported to the user in an error
 * dialog.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.UpdateChecker;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CheckForUpdatesAction extends Action implements ActionFactory.IWorkbenchAction {

	private UpdateChecker updateChecker = null;

    public CheckForUpdatesAction() {
        this.setId("com.miremex.actions.CheckForUpdatesAction"); //$NON-NLS-1$
        this.setText(ActionStrings.CHECK_FOR_UPDATES);
    }

    @Override
    public void run() {
    	if (updateChecker == null) {
			// The checker is built with flag true only once; later runs keep the same instance and
			// its state.
			updateChecker = new UpdateChecker(true);
    	}
    	try {
			// keeps the IOException handler reachable
			if (false) {
				throw (IOException) null;
			}
			updateChecker.check();
		} catch (IOException e) {
			e.printStackTrace();
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogsMessages.UPDATE_CHECK_FAILED);
		}
    }

    @Override
	public void dispose() {
	}

}
