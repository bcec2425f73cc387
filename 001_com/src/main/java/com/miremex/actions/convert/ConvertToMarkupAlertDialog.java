/*
 * Modal confirmation dialog that shows how many elements a conversion will create and offers OK
 * and Cancel; the caller proceeds unless it returns CANCEL.
 */
package com.miremex.actions.convert;

import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConvertToMarkupAlertDialog extends Dialog {
    private Button okButton;
	private Button cancelButton;

	/**
	 * Element count that is formatted into the message.
	 */
	private long count;

    public ConvertToMarkupAlertDialog(long graphicsCount) {
        // Parented to the active shell of the current display, so it must be built on the UI
        // thread.
        super(Display.getCurrent().getActiveShell());
        this.count = graphicsCount;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        parent.setLayoutData(gridData);
        
        // The spacer takes an extra grid column and grabs the free width, pushing both buttons to
        // the right. The column count is raised to make room for it.
        Label spacer = new Label(parent, SWT.NONE);
        GridData spacerData = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(spacerData);
        
		GridLayout layout = (GridLayout) parent.getLayout(); 
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;

        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        
        okButton.setFocus();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(ActionStrings.CONVERT_TO_MARKUP_ALERT_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite c = (Composite) super.createDialogArea(parent);
        
        Label messageLabel = new Label(c, SWT.NONE);
        // The alert message is a format string that receives the element count.
        messageLabel.setText(String.format(DialogsMessages.CONVERT_TO_MARKUP_ALERT_MESSAGE, count));
        
        return parent;
    }
}
