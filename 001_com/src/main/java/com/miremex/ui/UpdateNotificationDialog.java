/*
 * Dialog telling the user an update is available, with a checkbox for the
 * "MireMex.NotifyAboutUpdates" preference. createDialogArea loads the checkbox from the preference
 * store. okPressed writes the checkbox state back and saves the plugin preferences before closing,
 * while closing the dialog any other way saves nothing.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateNotificationDialog extends Dialog {

    private Button notifyCheckbox;

    private String message;

    public UpdateNotificationDialog(String message) {
        // The parent shell is the active shell of the current display, so the dialog must be built
        // on the UI thread.
        super(Display.getCurrent().getActiveShell());
        this.message = message;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // spacer that takes the free space left of the OK button
        GridLayout layout;
        // The spacer is added before the OK button so it takes the left column and, by filling
        // horizontally, pushes OK to the right.
        Label horizontalSpacer = new Label(parent, SWT.NONE);
        horizontalSpacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = (GridLayout)parent.getLayout();
        // The spacer needs a column of its own, because createButton adds a column only for the
        // button it makes. Unequal column widths let the spacer take up the free space.
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;

        Button button = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        button.setFocus();
    }

    protected void okPressed() {
        MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();

        // Stored before super.okPressed closes the dialog, while the checkbox still exists.
        MireMexPreferences.getPreferenceStore().setValue("MireMex.NotifyAboutUpdates", notifyCheckbox.getSelection());

        plugin.savePluginPreferences();

        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("MireMex");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);

        GridLayout layout = (GridLayout)dialogArea.getLayout();
        // Two columns: the icon fills the first and spans two rows, while the message and the
        // checkbox stack in the second.
        layout.numColumns = 2;

        GridData leftImageLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);

        Label imageLabel = new Label(dialogArea, SWT.NONE);
        Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
        Rectangle bounds = image.getBounds();
        // The icon column is twice the icon's width to leave room around it; for a 32-pixel icon
        // the hint is 64.
        leftImageLayoutData.widthHint = bounds.width * 2;

        leftImageLayoutData.verticalSpan = 2;
        imageLabel.setLayoutData(leftImageLayoutData);
        imageLabel.setAlignment(SWT.CENTER);
        imageLabel.setImage(image);


        GridData leftTextLayoutData = new GridData();

        Label textLabel = new Label(dialogArea, SWT.NONE);
        // The given message is inserted into the update text with String.format.
        textLabel.setText(String.format(UiStrings.updateAvailableMessage, message));
        textLabel.setLayoutData(leftTextLayoutData);

        GridData layoutData = new GridData();
        notifyCheckbox = new Button(dialogArea, SWT.CHECK);
        notifyCheckbox.setText(UiStrings.notifyAboutUpdates);
        notifyCheckbox.setLayoutData(layoutData);

        notifyCheckbox.setSelection(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.NotifyAboutUpdates"));

        return parent;
    }

}
