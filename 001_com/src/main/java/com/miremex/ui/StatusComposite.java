/*
 * Shows a status title and a wrapping message in one column; the title switches to a waiting text
 * while work is pending.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusComposite extends Composite {

    private Label titleLabel;

    private Label messageLabel;

    public StatusComposite(final Composite parent) {
        super(parent, SWT.NONE);
        createLayout();
    }

    private void createLayout() {
        setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        titleLabel = new Label(this, SWT.WRAP);
        titleLabel.setText(UiStrings.statusTitle);
        titleLabel.setLayoutData(gd);
        // Empty label used as a spacer row between the title and the message.
        new Label(this, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(gd);
    }

    public void setMessage(final String text) {
        messageLabel.setText(text);
        // Forces a layout of every descendant, because new text can change the height of a
        // wrapping label.
        layout(true, true);
    }

    public void setWaiting(final boolean value) {
        titleLabel.setText(value ? UiStrings.statusWaitingTitle : UiStrings.statusTitle);
        layout(true, true);
    }

}
