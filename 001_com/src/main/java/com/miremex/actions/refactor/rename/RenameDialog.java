/*
 * Collects a new name for one model element and reports its validity through the StatusDialog
 * status area. createDialogArea builds a prefilled, fully selected name field and a preview
 * checkbox; for SIMPLE_RENAME elements it also adds an explanatory label. Every edit calls
 * validateDialogState, which sets the status. okPressed stores the checkbox choice in the
 * preference that RenameAction.performRename reads, then captures the text that getNewName
 * returns. A Shadow is shown and validated by its parent's name.
 */
package com.miremex.actions.refactor.rename;

import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.UiStrings;

import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Rename dialog
 */
public class RenameDialog extends StatusDialog {

    /**
     * ERROR severity with an empty message. StatusDialog disables OK under an error status, so an
     * unchanged name cannot be confirmed, yet no error text appears.
     */
    private static final Status UNCHANGED_STATUS
            = new Status(Status.ERROR, "com.miremex.ui", 0, "", null);

    private final AbstractModelElement element;
    private Text nameField;
    private Button previewCheckBox;
    /**
     * Null until okPressed, so it stays null after Cancel.
     */
    private String newName = null;

    public RenameDialog(Shell parentShell, AbstractModelElement element) {
        super(parentShell);
        this.element = element;
        setShellStyle(getShellStyle() | SWT.RESIZE);
        setTitle(RenameCommand.formatCommandName(element));
        setHelpAvailable(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // create composite
        Composite composite = (Composite) super.createDialogArea(parent);
        // Widens the inherited GridLayout to two columns so the label and the field share a row;
        // the checkbox and the reason label span both columns.
        GridLayout gl = (GridLayout) composite.getLayout();
        gl.numColumns = 2;
        composite.setLayout(gl);

        // create message
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText(UiStrings.NAME_LABEL);
        nameLabel.setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, false, false));

        nameField = new Text(composite, SWT.BORDER);
        // set the initial values based on the element
        String initialValue = element.getName();
        // A Shadow starts with its parent's name, because validateDialogState and performRename
        // both work on the parent.
        if (element instanceof Shadow) {
            initialValue = element.getParent().getName();
        }
        nameField.setText(initialValue);
        nameField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateDialogState();
            }
        });
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // About 50 average-width characters of the dialog font.
        gd.widthHint = convertWidthInCharsToPixels(50);
        nameField.setLayoutData(gd);
        // The whole initial name is selected so that typing replaces it.
        nameField.setSelection(0, nameField.getText().length());

        applyDialogFont(composite);

        // refactor preview selection button
        previewCheckBox = new Button(composite, SWT.CHECK);
        GridData previewGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        previewGridData.horizontalSpan = 2;
        previewCheckBox.setLayoutData(previewGridData);
        previewCheckBox.setText(UiStrings.PREVIEW_CHANGES_LABEL);

        // SIMPLE_RENAME elements get no preview: the checkbox is forced off and disabled. A label
        // explains why, showing the specific warning when there is one and the general reason
        // otherwise.
        if (RenameAbility.get(element).equals(RenameAbility.SIMPLE_RENAME)) {
            previewCheckBox.setSelection(false);
            previewCheckBox.setEnabled(false);
            CLabel reasonLabel = new CLabel(composite, SWT.LEFT | SWT.H_SCROLL);
            GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd1.horizontalSpan = 2;
            reasonLabel.setLayoutData(gd1);
            String simpleRenameWarning = RenameAbility.getElementRenameWarning(element);
            if(simpleRenameWarning != null) {
                reasonLabel.setImage(JFaceResources.getImage("dialog_messasge_warning_image"));
                reasonLabel.setText(simpleRenameWarning);
            } else {
                reasonLabel.setImage(JFaceResources.getImage("dialog_messasge_info_image"));
                reasonLabel.setText(RenameAbility.getSimpleRenameReason(element));
            }
            reasonLabel.setToolTipText(UiStrings.SIMPLE_RENAME_TOOLTIP);

        } else {
            // Other elements start from the stored preference that performRename checks.
            previewCheckBox.setSelection(MireMexPreferences.getPreferenceStore().getBoolean("RefactorRenamePreviewChanges"));
        }

        // Sets the initial status; for the prefilled, unchanged name this is UNCHANGED_STATUS.
        validateDialogState();
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        // Relabels the OK button made by the superclass and reapplies its layout data so the
        // button width fits the new text.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setText(UiStrings.OK_BUTTON_TEXT);
            setButtonLayoutData(okButton);
        } else {
            System.err.println("RenameDialog.createButtonsForButtonBar(): okButton == null");
        }
    }

    /**
     * Runs on every edit. An unchanged name gets UNCHANGED_STATUS. Any other name is validated
     * against the parent of the renamed element (the Shadow's parent for a Shadow), which must be
     * an IContainer.
     */
    protected final void validateDialogState() {
        @NonNull String nameFieldText = nameField.getText();
        AbstractModelElement target = element;
        if (element instanceof Shadow) {
            target = (AbstractModelElement) element.getParent();
        }
        if (target.getName().equals(nameFieldText)) {
            updateStatus(UNCHANGED_STATUS);
        } else {
            updateStatus(ElementNameValidation.elementNameValidation(
                    nameFieldText, target, (IContainer) target.getParent()));
        }
    }

    @Override
    protected void okPressed() {
        // Only an enabled checkbox writes the preference, so a SIMPLE_RENAME dialog never
        // overwrites the stored choice with its forced false.
        if(previewCheckBox.getEnabled()) {
            MireMexPreferences.getPreferenceStore().setValue("RefactorRenamePreviewChanges", previewCheckBox.getSelection());
        }
        // Read before super.okPressed closes the dialog and disposes the Text widget.
        newName = nameField.getText();
        super.okPressed();
    }

    public String getNewName() {
        return newName;
    }
}
