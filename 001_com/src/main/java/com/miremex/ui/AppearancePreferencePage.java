package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * How models look while they run: flowchart counters and port states, 3D level of detail. The
 * values are kept in the editor's preference store.
 */
public class AppearancePreferencePage extends FieldEditorPreferencePage {

	public AppearancePreferencePage() {
		super(GRID);
		setPreferenceStore(MireMexPreferences.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("MireMex.FlowchartCountersVisible", UiStrings.prefFlowchartCounters, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.FlowchartPortStateAnimated", UiStrings.prefFlowchartPortState, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.EnableObject3DLod", UiStrings.prefObject3DLod, getFieldEditorParent()));
	}
}
