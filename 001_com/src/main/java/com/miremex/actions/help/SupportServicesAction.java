package com.miremex.actions.help;

import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LDataException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tells the user of a licence problem (the licence data's exception) and where support services
 * are asked for.
 */
public class SupportServicesAction extends Action {

	private final IWorkbenchWindow window;

	private final LDataException exception;

	public SupportServicesAction(IWorkbenchWindow window, LDataException exception) {
		this.window = window;
		this.exception = exception;
	}

	@Override
	public void run() {
		String text = exception.getMessageText() != null ? exception.getMessageText() : exception.getMessage();
		MessageDialog.openInformation(window != null ? window.getShell() : null, "MireMex",
				text != null ? text : ErrorMessages.licenseUnavailable);
	}
}
