/*
 * Preference page with a memory-monitor checkbox, a group holding two radio buttons and a
 * generate-sources checkbox. The radio pair stands for one boolean: only the run-recent radio is
 * stored and read back, and the open-empty radio is set to its opposite. createContents builds the
 * controls and then loads stored values; OK writes the three values to the store, while Defaults
 * fills the controls from the store's defaults without saving them.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * General preferences page. Three boolean keys are kept in the MireMex preference store.
 */
public class GeneralPreferencePage extends PreferencePage
{
	private org.eclipse.swt.widgets.Button showMemoryMonitorButton;
	private org.eclipse.swt.widgets.Button runRecentModelButton;
	private org.eclipse.swt.widgets.Button openEmptyButton;
	private org.eclipse.swt.widgets.Button generateSourcesButton;

	public GeneralPreferencePage()
	{
		this.setTitle(UiStrings.generalPageTitle);
	}
	
	@Override
	protected org.eclipse.swt.widgets.Control createContents(org.eclipse.swt.widgets.Composite parent)
	{
		org.eclipse.swt.widgets.Composite composite = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The vertical margin is given in dialog units and converted to pixels; there is no
		// horizontal margin.
		layout.marginHeight = this.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());
		
		showMemoryMonitorButton = new org.eclipse.swt.widgets.Button(composite, SWT.CHECK);
		showMemoryMonitorButton.setText(UiStrings.showMemoryMonitorButtonText);
		
		Group runOptionsGroup = new Group(composite, SWT.NONE);
		runOptionsGroup.setText(UiStrings.runOptionsGroupText);
		runOptionsGroup.setLayout(new GridLayout());
		
		runRecentModelButton = new org.eclipse.swt.widgets.Button(runOptionsGroup, SWT.RADIO);
		runRecentModelButton.setText(UiStrings.runRecentModelButtonText);
		runRecentModelButton.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Runs when the run-recent radio's selection changes and sets the open-empty radio
				// to the reverse.
				openEmptyButton.setSelection(!runRecentModelButton.getSelection());
			}
		});
		
		openEmptyButton = new org.eclipse.swt.widgets.Button(runOptionsGroup, SWT.RADIO);
		openEmptyButton.setText(UiStrings.openEmptyButtonText);
		
		generateSourcesButton = new org.eclipse.swt.widgets.Button(composite, SWT.CHECK);
		generateSourcesButton.setText(UiStrings.generateSourcesButtonText);
		generateSourcesButton.setToolTipText(UiStrings.generateSourcesButtonTooltip);
		// Must come after all four buttons exist, since loadPreferences sets each of them.
		loadPreferences();
		return composite;
	}
	
	@Override
	public boolean performOk()
	{
		// A page that was never shown has no controls; returning here leaves the stored values
		// untouched.
		if (showMemoryMonitorButton == null)
		{
			return super.performOk();
		}

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.ShowMemoryMonitor", showMemoryMonitorButton.getSelection());
		// The open-empty radio is not stored; its state follows from this value.
		store.setValue("MireMex.RunRecentlyAddedModel", runRecentModelButton.getSelection());
		store.setValue("MireMex.GenerateSourcesAutomatically", generateSourcesButton.getSelection());
	
		return super.performOk();
	}
	
	@Override
	protected void performDefaults()
	{
		// Reads only defaults and changes only the controls; the store changes when OK is pressed.
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		showMemoryMonitorButton.setSelection(store.getDefaultBoolean("MireMex.ShowMemoryMonitor"));
		boolean value = store.getDefaultBoolean("MireMex.RunRecentlyAddedModel");
		runRecentModelButton.setSelection(value);
		openEmptyButton.setSelection(!value);
		generateSourcesButton.setSelection(store.getDefaultBoolean("MireMex.GenerateSourcesAutomatically"));
	}
	
	public void loadPreferences()
	{
		// Call only after createContents, when every button is non-null.
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		showMemoryMonitorButton.setSelection(store.getBoolean("MireMex.ShowMemoryMonitor"));
		boolean runRecent = store.getBoolean("MireMex.RunRecentlyAddedModel");
		runRecentModelButton.setSelection(runRecent);
		openEmptyButton.setSelection(!runRecent);
		generateSourcesButton.setSelection(store.getBoolean("MireMex.GenerateSourcesAutomatically"));
	}
}
