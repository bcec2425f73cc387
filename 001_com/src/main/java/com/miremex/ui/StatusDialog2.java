/*
 * A dialog that a subclass fills through one of two empty hooks, both given the same form-laid
 * container, with a wrapping status label below it. After create, the status from getStatus, which
 * defaults to computeStatus and thus OK, is applied once. An error status disables OK, and any
 * status that is not OK shows its message. The title may be set before or after the shell exists.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog whose contents a subclass builds in a form-laid container, with a status line below
 * them: OK is disabled while the status is an error (the table import dialog computes it as
 * createPageContents/getStatus, the database properties dialog as
 * createDialogContents/computeStatus).
 */
public abstract class StatusDialog2 extends Dialog {

    private String title;
    private Label statusLine;

    protected StatusDialog2(Shell parent) {
        super(parent);
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the shell exists, configureShell applies the stored title instead.
        if (getShell() != null) {
            getShell().setText(title);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new FormLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Both hooks run in turn on the same container; a subclass overrides whichever one it
        // uses.
        createPageContents(container);
        createDialogContents(container);
        // Added after the container, so the status line sits below the contents.
        statusLine = new Label(area, SWT.WRAP);
        statusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return area;
    }

    @Override
    public void create() {
        // The buttons exist only after super.create, so the first status is applied here; later
        // changes take effect only when a subclass calls updateStatus itself.
        super.create();
        updateStatus(getStatus());
    }

    protected void updateStatus(IStatus status) {
        // getButton gives null until the button bar has been built.
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            // Only error severity disables OK; warnings and info leave it enabled.
            ok.setEnabled(!status.matches(IStatus.ERROR));
        }
        if (statusLine != null && !statusLine.isDisposed()) {
            // An OK status clears the line; warnings and errors show their message.
            statusLine.setText(status.isOK() ? "" : status.getMessage());
        }
    }

    void createPageContents(Composite container) {
    }

    void createDialogContents(Composite client) {
    }

    IStatus getStatus() {
        // A dialog that overrides neither getStatus nor computeStatus gets the OK status, so its
        // OK button stays enabled.
        return computeStatus();
    }

    IStatus computeStatus() {
        return Status.OK_STATUS;
    }
}
