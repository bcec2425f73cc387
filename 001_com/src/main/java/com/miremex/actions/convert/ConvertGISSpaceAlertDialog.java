/*
 * Shows a confirmation dialog on the active shell, with a title, one message line and OK and
 * Cancel buttons.
 */
package com.miremex.actions.convert;

import com.miremex.ui.ActionStrings;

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

public class ConvertGISSpaceAlertDialog extends Dialog {
    private Button okButton;
    private Button cancelButton;

    private int alertResult;

    public ConvertGISSpaceAlertDialog() {
        // The parent is the active shell of the current display, so the dialog must be built on
        // the UI thread, where Display.getCurrent is not null.
        super(Display.getCurrent().getActiveShell());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // add seperator label
        Label separator = new Label(parent, SWT.NONE);
        // An empty label that fills the row horizontally sits ahead of the buttons and pushes them
        // to the right edge of the bar.
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // increment the number of columns in the button bar
        GridLayout layout = (GridLayout) parent.getLayout();
        // createButton adds a column for each button it makes; this extra column makes room for
        // the separator label.
        ++layout.numColumns;
        layout.makeColumnsEqualWidth = false;
        // create OK and Cancel buttons
        okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, true);
        // Focus starts on the OK button.
        okButton.setFocus();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(ActionStrings.ALERT_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The message label goes into the standard dialog area created by the superclass.
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        Label alertMessage = new Label(dialogArea, SWT.NONE);
        alertMessage.setText(ActionStrings.ALERT_MESSAGE);
        return parent;
    }
}
