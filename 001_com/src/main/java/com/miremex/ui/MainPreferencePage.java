package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * The main preferences: where new models go, the start page, autosave, update notices. The values
 * are kept in the editor's preference store.
 */
public class MainPreferencePage extends FieldEditorPreferencePage {

	public MainPreferencePage() {
		super(GRID);
		setPreferenceStore(MireMexPreferences.getPreferenceStore());
		setTitle(UiStrings.mainPreferencesNode);
	}

	@Override
	protected void createFieldEditors() {
		addField(new DirectoryFieldEditor("MireMex.DefaultModelLocation", UiStrings.prefDefaultModelLocation, getFieldEditorParent()));
		addField(new BooleanFieldEditor("ShowIntro", UiStrings.prefShowIntro, getFieldEditorParent()));
		addField(new BooleanFieldEditor("Autosave", UiStrings.prefAutosave, getFieldEditorParent()));
		addField(new IntegerFieldEditor("AutosavePeriod", UiStrings.prefAutosavePeriod, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.NotifyAboutUpdates", UiStrings.prefNotifyAboutUpdates, getFieldEditorParent()));
		addField(new BooleanFieldEditor("ShowFeedbackInvitations", UiStrings.prefShowFeedbackInvitations, getFieldEditorParent()));
	}
}
