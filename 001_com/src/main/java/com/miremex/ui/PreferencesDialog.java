/*
 * Preferences dialog built on a fixed PreferenceManager of nine root pages, with only OK and
 * Cancel buttons. createPreferenceManager fills a new manager for each dialog, and the second
 * constructor can trim it to chosen node ids by removing the other root nodes. updateButtons lets
 * the pages enable or disable OK according to their validity.
 */
package com.miremex.ui;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PreferencesDialog extends PreferenceDialog {

    private Button okButton;

    public PreferencesDialog(Shell parentShell) {
        super(parentShell, createPreferenceManager());
    }

    /**
     * A dialog of the named pages only (their node ids), e.g. the AI assistant's page opened from
     * the AI status.
     */
    public PreferencesDialog(Shell parentShell, List<String> nodeIds) {
        // Only root nodes are filtered: a node whose id is not in nodeIds is removed, so an empty
        // list leaves no pages. getRootSubNodes returns an array, so removing nodes inside the
        // loop does not disturb the iteration.
        super(parentShell, createPreferenceManager());
        for (IPreferenceNode node : getPreferenceManager().getRootSubNodes()) {
            if (!nodeIds.contains(node.getId())) {
                getPreferenceManager().remove(node);
            }
        }
    }

    private static PreferenceManager createPreferenceManager() {
        // Creates a new manager and new page instances on each call, so two dialogs never share
        // page objects.
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode(UiStrings.mainPreferencesNode, new MainPreferencePage()));
        manager.addToRoot(new PreferenceNode(UiStrings.generalPreferences2Node, new GeneralPreferencePage2()));

        manager.addToRoot(new LabelledPreferenceNode(UiStrings.editorPreferencesNode, new EditorPreferencePage()));
        manager.addToRoot(new PreferenceNode(UiStrings.networkPreferencesNode, new NetworkPreferencePage()));
        manager.addToRoot(new PreferenceNode(DialogMessages.AI_ASSISTANT, new AILlmPreferencePage()));

        manager.addToRoot(new LabelledPreferenceNode(UiStrings.appearancePreferencesNode, new AppearancePreferencePage()));

        manager.addToRoot(new LabelledPreferenceNode(UiStrings.extensionsPreferencesNode, new ExtensionsPreferencePage()));
        manager.addToRoot(new LabelledPreferenceNode(UiStrings.advancedPreferencesNode, new AdvancedPreferencePage()));

        manager.addToRoot(new LabelledPreferenceNode(UiStrings.generalPreferencesNode, new GeneralPreferencePage()));
        return manager;
    }

    @Override
    protected Control createTreeAreaContents(Composite parent) {
        // Adds 5 pixels above the page tree and shifts it 10 pixels left, but only when the tree
        // area uses GridData.
        Control treeAreaContents = super.createTreeAreaContents(parent);
        Object layoutData = treeAreaContents.getLayoutData();
        if (layoutData instanceof GridData) {
            GridData gridData = (GridData)layoutData;
            gridData.verticalIndent = 5;
            gridData.horizontalIndent = -10;
        }
        return treeAreaContents;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is created first and made the shell's default button, so pressing Enter triggers it.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        getShell().setDefaultButton(okButton);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public void updateButtons() {
        // okButton is set only in createButtonsForButtonBar, so the button bar must exist first.
        // OK is enabled exactly when the current page is valid.
        okButton.setEnabled(isCurrentPageValid());
    }

}
