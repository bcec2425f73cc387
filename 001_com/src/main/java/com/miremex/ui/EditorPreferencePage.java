package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * The graphical and code editor preferences: how flowchart blocks get connected, code completion
 * keys. The values are kept in the editor's preference store.
 */
public class EditorPreferencePage extends FieldEditorPreferencePage {

	public EditorPreferencePage() {
		super(GRID);
		setPreferenceStore(MireMexPreferences.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("MireMex.ConnectionFlowChartsBySingleClickOnPort", UiStrings.prefConnectBySingleClick, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock", UiStrings.prefConnectByMovingClose, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.DeleteHangingConnector", UiStrings.prefDeleteHangingConnector, getFieldEditorParent()));
		addField(new StringFieldEditor("MireMex.CodeCompletionKeySequence", UiStrings.prefCodeCompletionKeys, getFieldEditorParent()));
	}
}
