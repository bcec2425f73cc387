/*
 * Modal dialog that shows a title, a message and a check box, with Confirm and Cancel buttons. A
 * selection listener copies the check box state into a field, so callers can still read it through
 * isChecked after the dialog has closed.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmationDialog extends Dialog
{
    private final String m_title;
    private final String m_message;
    private Button m_checkBox;
    // shared
    private boolean m_checked;

    public ConfirmationDialog(Shell shell, String title, String message) {
        super(shell);
        m_title = title;
        m_message = message;
        // Application-modal, with a title bar and close button only; without SWT.RESIZE the user
        // cannot resize the dialog.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite c = (Composite) super.createDialogArea( parent );
        Label l = new Label(c, SWT.NONE);
        l.setText(m_message);
        m_checkBox = new Button(c, SWT.CHECK);
        m_checkBox.setText(UiStrings.confirmationCheckBoxText);
        m_checkBox.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_checked = m_checkBox.getSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        return c;
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // OK is the default button, so pressing Enter confirms.
        createButton(parent, IDialogConstants.OK_ID, UiStrings.confirmButtonText, true);
        createButton(parent, IDialogConstants.CANCEL_ID, UiStrings.cancelButtonText, false);
    }

    @Override
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText(m_title);
    }

    public boolean isChecked()
    {
        return m_checked;
    }
}
