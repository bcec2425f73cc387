/*
 * Builds a one-column SWT panel with three stacked rows: a wrapping label, a hyperlink and a
 * checkbox that starts selected. Clicking the link calls applyChanges on the owner page given to
 * the constructor. Callers read or change the checkbox through isChecked and setChecked.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class AgreementPanel extends Composite {

    private String labelText;
    private String linkText;
    private Button checkbox;
    private PanelWizardPage owner;

    /**
     * Owner and texts are stored before configureLayout and buildControls run, because
     * buildControls reads labelText and linkText and the link listener calls owner.
     */
    public AgreementPanel(Composite parent, PanelWizardPage owner, String labelText, String linkText) {
        super(parent, SWT.NONE);
        this.owner = owner;
        this.labelText = labelText;
        this.linkText = linkText;
        configureLayout();
        buildControls();
    }

    private void configureLayout() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.horizontalSpacing = 10;
        this.setLayout(layout);
    }

    private void buildControls() {

        // 1st row
        GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The label grabs horizontal space, so SWT.WRAP can break long text at the panel's width.
        Label label = new Label(this, SWT.WRAP);
        label.setText(this.labelText);
        label.setLayoutData(gdLabel);

        // 2nd row
        GridData gdLink = new GridData(SWT.FILL, SWT.TOP, false, false);
        Link link = new Link(this, SWT.NONE);
        // The anchor tags make the whole link text the clickable part of the Link; without them it
        // would show as plain, unselectable text.
        link.setText("<a>" + this.linkText + "</a>");
        link.setLayoutData(gdLink);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                owner.applyChanges();
            }
        });

        // 3rd row
        GridData gdCheckbox = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
        // Its layout data grabs vertical space and aligns to the bottom, which pushes the checkbox
        // to the foot of the panel.
        checkbox = new Button(this, SWT.CHECK);
        checkbox.setText(UiStrings.agreeCheckboxText);
        checkbox.setLayoutData(gdCheckbox);
        // Starts selected, so isChecked returns true until the user or setChecked clears it.
        checkbox.setSelection(true);
    }

    public void setChecked(boolean checked) {
        this.checkbox.setSelection(checked);
    }

    public boolean isChecked() {
        return this.checkbox.getSelection();
    }

}
