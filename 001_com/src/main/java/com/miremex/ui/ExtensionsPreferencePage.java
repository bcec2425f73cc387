package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * The browser that shows running models and the port of the model server. The values are kept in
 * the editor's preference store.
 */
public class ExtensionsPreferencePage extends FieldEditorPreferencePage {

	public ExtensionsPreferencePage() {
		super(GRID);
		setPreferenceStore(MireMexPreferences.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new FileFieldEditor("MireMex.StandaloneBrowserPath", UiStrings.prefBrowserPath, getFieldEditorParent()));
		addField(new StringFieldEditor("MireMex.StandaloneBrowserCommandArguments", UiStrings.prefBrowserArguments, getFieldEditorParent()));
		addField(new IntegerFieldEditor("MireMex.StandaloneServerPort", UiStrings.prefServerPort, getFieldEditorParent()));
	}
}
