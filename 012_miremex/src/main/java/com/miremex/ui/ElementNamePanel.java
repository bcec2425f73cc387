/*
 * Lays out the name and description fields of the new-library wizard page and validates the name
 * on every keystroke. Each edit runs library name validation against the page's model and moves
 * the result into the page's message, error message and completion state.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the wizard page and its model from construction; both must be set before createControls,
 * because the modify listener reads them.
 */
class ElementNamePanel extends Composite {
    private NewLibraryWizardPage page;
    private OMModel model;

    private Label nameLabel = null;
    private Text descriptionText = null;
    private Text nameText = null;
    private Label descriptionLabel = null;

    public ElementNamePanel(Composite parent, int style, NewLibraryWizardPage page) {
        super(parent, style);
        this.page = page;
        model = page.getModel();
        createControls();
    }


    private void createControls() {
        // Cell for the name field: it fills the second column and grows with the panel's width.
        GridData gridData5 = new GridData();
        gridData5.horizontalAlignment = GridData.FILL;
        gridData5.grabExcessHorizontalSpace = true;
        gridData5.verticalAlignment = GridData.CENTER;
        // Cell for the description label, pinned to the top so it stays beside the first line of
        // the multi-line field.
        GridData gridData11 = new GridData();
        gridData11.horizontalAlignment = GridData.CENTER;
        gridData11.verticalAlignment = GridData.BEGINNING;
        // Cell for the name label, right-aligned against the field in the first column.
        GridData gridData1 = new GridData();
        gridData1.horizontalAlignment = GridData.END;
        gridData1.verticalAlignment = GridData.CENTER;
        // Cell for the description field, which takes all the remaining width and height of the
        // panel.
        GridData gridData4 = new GridData();
        gridData4.grabExcessHorizontalSpace = true;
        gridData4.verticalAlignment = GridData.FILL;
        gridData4.verticalSpan = 1;
        gridData4.grabExcessVerticalSpace = true;
        gridData4.horizontalAlignment = GridData.FILL;
        // Two columns: labels on the left, input fields on the right.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 8;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 18;
        gridLayout.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout);
        this.setSize(new org.eclipse.swt.graphics.Point(314, 227));
        nameLabel = new org.eclipse.swt.widgets.Label(this, SWT.RIGHT);
        nameLabel.setText(Messages.ElementNamePanel_NameLabel);
        nameLabel.setLayoutData(gridData1);
        nameText = new org.eclipse.swt.widgets.Text(this, SWT.BORDER | SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL);
        nameText.setLayoutData(gridData5);
        nameText.addModifyListener(new org.eclipse.swt.events.ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                IStatus status = ElementNameValidation.elementNameValidation(
                        com.miremex.objectmodel.elements.library.Library.class,
                        nameText.getText(), model);
                // A null or OK status falls through to clearing both messages and completing the
                // page.
                if (status != null && !status.isOK()) {
                    // A warning is shown as a plain message with any error cleared; any other
                    // non-OK severity becomes the error message with the plain message cleared.
                    if (status.getSeverity() == IStatus.WARNING){
                        page.setErrorMessage(null);
                        page.setMessage(status.getMessage(), IStatus.WARNING);
                    } else {
                        page.setMessage(null);
                        page.setErrorMessage(status.getMessage());
                    }

                    // Only a warning leaves the page completable, so the user can finish with a
                    // name that triggers a warning but not one that triggers an error.
                    page.setPageComplete(status.getSeverity() == IStatus.WARNING);
                    return;
                }
                // A valid name removes whatever message an earlier keystroke left behind.
                page.setMessage(null);
                page.setErrorMessage(null);
                page.setPageComplete(true);
            }
        });
        descriptionLabel = new org.eclipse.swt.widgets.Label(this, SWT.NONE);
        descriptionLabel.setText(Messages.ElementNamePanel_DescriptionLabel);
        descriptionLabel.setLayoutData(gridData11);
        descriptionText = new org.eclipse.swt.widgets.Text(this, SWT.BORDER | SWT.MULTI);
        descriptionText.setToolTipText("");
        descriptionText.setLayoutData(gridData4);

    }

    public Text getNameText() {
        return nameText;
    }

    public Text getDescriptionText() {
        return descriptionText;
    }

}
