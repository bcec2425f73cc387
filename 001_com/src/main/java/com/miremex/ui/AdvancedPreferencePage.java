/*
 * Preference page with six field editors bound to keys in the shared MireMex preference store.
 * GRID lays each label and its editor out in columns. The page loads the values from the store
 * when it opens and writes them back on OK.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * Runs and the model database: processors used, runtime warnings, database connection and dialogs.
 * The values are kept in the editor's preference store.
 */
public class AdvancedPreferencePage extends FieldEditorPreferencePage {

	public AdvancedPreferencePage() {
		super(GRID);
		// Set in the constructor so that the editors, created later, load from and store to this
		// store.
		setPreferenceStore(MireMexPreferences.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// IntegerFieldEditor accepts only whole numbers within its default range, zero and up.
		addField(new IntegerFieldEditor("MireMex.NumberOfProcessors", UiStrings.prefNumberOfProcessors, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.EnableRuntimeWarnings", UiStrings.prefRuntimeWarnings, getFieldEditorParent()));
		addField(new IntegerFieldEditor("MireMex.DatabaseConnectionTimeout", UiStrings.prefDatabaseConnectionTimeout, getFieldEditorParent()));
		addField(new IntegerFieldEditor("MireMex.CachedTableRowCountId", UiStrings.prefCachedTableRowCount, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.ShowDatabaseQuestions", UiStrings.prefShowDatabaseQuestions, getFieldEditorParent()));
		addField(new BooleanFieldEditor("MireMex.ShowDataLossDialogs", UiStrings.prefShowDataLossDialogs, getFieldEditorParent()));
	}
}
