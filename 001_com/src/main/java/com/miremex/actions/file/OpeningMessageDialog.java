/*
 * A confirmation dialog with OK and Cancel buttons and an extra "save changes" check box. The
 * check box writes its state into saveChecked as the user toggles it. After open returns, the
 * caller reads that state through saveChanges.
 */
package com.miremex.actions.file;

import com.miremex.ui.ActionStrings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class OpeningMessageDialog extends MessageDialog
{
	public static final String SAVE_CHANGES = ActionStrings.saveChanges;
	
	/**
	 * Starts checked, so a user who never touches the box is treated as wanting to save.
	 */
	private boolean saveChecked = true;
	
	public OpeningMessageDialog(Shell parentShell, String title, String message)
	{
		// The final 0 makes OK, the first button, the default.
		super(parentShell, title, null, message, QUESTION, new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
	}
	
	@Override
	protected Control createCustomArea(Composite parent)
	{
		Button checkButton = new Button(parent, SWT.CHECK);
		checkButton.setText(SAVE_CHANGES);
		checkButton.setSelection(saveChecked);
		checkButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				saveChecked = ((Button) e.widget).getSelection();
			}
		});
		return checkButton;
	}
	
	public boolean saveChanges()
	{
		return saveChecked;
	}

}
