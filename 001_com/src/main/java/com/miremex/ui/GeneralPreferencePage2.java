/*
 * Builds a preference page of check boxes, spinners and two grouped sections. It loads their
 * values from the product preference store when created, writes them back on OK and resets them to
 * the store defaults on request. createContents creates every control and then calls
 * loadPreferences, so the controls must exist before loadPreferences or performDefaults runs. Each
 * control maps to one fixed key, and the cancel-launch choice lives in the debug UI plugin's store
 * rather than the product store. The same key strings are repeated in all three methods, so a
 * renamed key must change in each place.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class GeneralPreferencePage2 extends PreferencePage {
    /**
     * Range for the three precision spinners, applied by createRangeSpinner.
     */
    private static final int MIN_PRECISION = 0;
    private static final int MAX_PRECISION = 15;

    private Button refactorPreviewCheck;
    private Button codeFormatPreviewCheck;
    private Spinner lineWidthSpinner;
    private Button tooltipsCheck;
    private Button lineNumbersCheck;
    private Button developerModeCheck;
    private Button datasetsCheck;
    private Button hideProblemsCheck;
    private Button hideConsoleCheck;
    private Button cancelLaunchCheck;
    private Button promptCheck;
    private Spinner propertiesPrecisionSpinner;
    private Spinner coordinatesPrecisionSpinner;
    private Spinner anglePrecisionSpinner;

    public GeneralPreferencePage2() {
        super();
        this.setTitle(DialogsMessages.GENERAL_TITLE);
    }

    @Override
    protected Control createContents(final Composite parent) {
        Composite compositeTop = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        // The vertical margin is converted from dialog units so it scales with the font; there is
        // no horizontal margin.
        gl.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        gl.marginWidth = 0;
        gl.numColumns = 1;
        compositeTop.setLayout(gl);
        compositeTop.setFont(parent.getFont());

        refactorPreviewCheck = new Button(compositeTop, SWT.CHECK);
        refactorPreviewCheck.setText(DialogsMessages.REFACTOR_PREVIEW);

        codeFormatPreviewCheck = new Button(compositeTop, SWT.CHECK);
        codeFormatPreviewCheck.setText(DialogsMessages.CODE_FORMAT_PREVIEW);

        // The label and spinner share a nested two-column composite, so they sit on one row of the
        // single-column page.
        lineWidthSpinner = createLabeledSpinner(compositeTop, DialogsMessages.LINE_WIDTH);
        // Range 0 to 9999. SWT clamps a selection outside this range, so a stored width above 9999
        // shows as 9999.
        lineWidthSpinner.setMinimum(0);
        lineWidthSpinner.setMaximum(9999);

        tooltipsCheck = new Button(compositeTop, SWT.CHECK);
        tooltipsCheck.setText(DialogsMessages.TOOLTIPS);

        lineNumbersCheck = new Button(compositeTop, SWT.CHECK);
        lineNumbersCheck.setText(DialogsMessages.LINE_NUMBERS);

        developerModeCheck = new Button(compositeTop, SWT.CHECK);
        developerModeCheck.setText(DialogsMessages.DEVELOPER_MODE);

        datasetsCheck = new Button(compositeTop, SWT.CHECK);
        datasetsCheck.setText(ButtonTexts.DATASETS);
        // Indented 15 pixels relative to the other check boxes and stretched across the row.
        GridData gdaa = new GridData(GridData.FILL_HORIZONTAL);
        gdaa.horizontalIndent = 15;
        datasetsCheck.setLayoutData(gdaa);

        hideProblemsCheck = new Button(compositeTop, SWT.CHECK);
        hideProblemsCheck.setText(DialogsMessages.HIDE_PROBLEMS);

        hideConsoleCheck = new Button(compositeTop, SWT.CHECK);
        hideConsoleCheck.setText(DialogsMessages.HIDE_CONSOLE);

        Group groupLaunch = new Group(compositeTop, SWT.NONE);
        groupLaunch.setText(DialogsMessages.LAUNCH);
        // Two equal-width columns put the two radio buttons side by side; as radios in one group,
        // only one can be selected at a time.
        groupLaunch.setLayout(new GridLayout(2, true));
        GridData gdLaunch = new GridData(SWT.FILL, SWT.FILL, true, false);
        gdLaunch.verticalIndent = 10;
        groupLaunch.setLayoutData(gdLaunch);
        cancelLaunchCheck = new Button(groupLaunch, SWT.RADIO);
        cancelLaunchCheck.setText(DialogsMessages.CANCEL_LAUNCH);
        promptCheck = new Button(groupLaunch, SWT.RADIO);
        promptCheck.setText(DialogsMessages.PROMPT);

        Group groupPrecision = new Group(compositeTop, SWT.NONE);
        groupPrecision.setText(DialogsMessages.PRECISION);
        final GridLayout layout = new GridLayout(2, false);
        groupPrecision.setLayout(layout);
        GridData gdPrecision = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupPrecision.setLayoutData(gdPrecision);
        gdPrecision.exclude = true;
        // Labels and spinners alternate, so each label lands left of its spinner in the two-column
        // grid.
        new Label(groupPrecision, SWT.NONE).setText(DialogsMessages.PROPERTIES_PRECISION);
        propertiesPrecisionSpinner = createRangeSpinner(groupPrecision);
        new Label(groupPrecision, SWT.NONE).setText(DialogsMessages.COORDINATES_PRECISION);
        coordinatesPrecisionSpinner = createRangeSpinner(groupPrecision);
        new Label(groupPrecision, SWT.NONE).setText(DialogsMessages.ANGLE_PRECISION);
        anglePrecisionSpinner = createRangeSpinner(groupPrecision);

        // Must follow control creation, since it writes into every control field.
        loadPreferences();

        return compositeTop;
    }

    /**
     * Returns only the spinner, and the caller sets its range.
     */
    private Spinner createLabeledSpinner(final Composite parent, final String label) {
        final Composite compositeTop = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        compositeTop.setLayout(layout);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        compositeTop.setLayoutData(data);
        new Label(compositeTop, SWT.NONE).setText(label);
        return new Spinner(compositeTop, SWT.BORDER);
    }

    /**
     * Shared by the three precision spinners so they all use 0 to 15; values outside that range
     * are clamped when set.
     */
    private Spinner createRangeSpinner(final Group parent) {
        final Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(GeneralPreferencePage2.MIN_PRECISION);
        spinner.setMaximum(GeneralPreferencePage2.MAX_PRECISION);
        return spinner;
    }

    @Override
    public boolean performOk() {
        // If the page contents were never created the control fields are still null, so only the
        // superclass behaviour runs and nothing is written.
        if (refactorPreviewCheck == null)
            return super.performOk();
        final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        store.setValue("RefactorRenamePreviewChanges", refactorPreviewCheck.getSelection());
        store.setValue("CodeFormatPreviewChanges", codeFormatPreviewCheck.getSelection());
        store.setValue("MireMex.CodeFormatLineWidth", lineWidthSpinner.getSelection());
        store.setValue("MireMex.ToolTip.ShowPalettePropertiesTooltips", tooltipsCheck.getSelection());
        store.setValue("MireMex.ShowLineNumbers", lineNumbersCheck.getSelection());
        store.setValue("LibraryDeveloperMode", developerModeCheck.getSelection());
        // Stored under this exact key string, which performDefaults and loadPreferences repeat and
        // which must match in all three methods.
        store.setValue("MireMex.\ufffdreateDatasetsForDynamicVariables", datasetsCheck.getSelection());
        store.setValue("HideProblemView", hideProblemsCheck.getSelection());
        store.setValue("HideConsoleView", hideConsoleCheck.getSelection());
        // Everything above has already been written to the product store when this check runs. A
        // missing plugin then throws before the precision values are stored.
        final DebugUIPlugin debugUI = DebugUIPlugin.getDefault();
        if (debugUI == null)
            throw new IllegalStateException("Unable to get instance of debug plugin"); //$NON-NLS-1$
        // The two radios map to two dialog constants: a selected cancel radio gives ALWAYS, and
        // anything else gives PROMPT.
        debugUI.getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors",
                cancelLaunchCheck.getSelection() ? MessageDialogWithToggle.ALWAYS : MessageDialogWithToggle.PROMPT);
        store.setValue("MireMex.PropertiesNumericPrecision", propertiesPrecisionSpinner.getSelection());
        store.setValue("MireMex.GraphicalCoordinatesNumericPrecision", coordinatesPrecisionSpinner.getSelection());
        store.setValue("MireMex.GraphicalAnglePrecision", anglePrecisionSpinner.getSelection());
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        // Resets only the controls; nothing reaches a store until performOk runs.
        final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        refactorPreviewCheck.setSelection(store.getDefaultBoolean("RefactorRenamePreviewChanges"));
        codeFormatPreviewCheck.setSelection(store.getDefaultBoolean("CodeFormatPreviewChanges"));
        lineWidthSpinner.setSelection(store.getDefaultInt("MireMex.CodeFormatLineWidth"));
        tooltipsCheck.setSelection(store.getDefaultBoolean("MireMex.ToolTip.ShowPalettePropertiesTooltips"));
        lineNumbersCheck.setSelection(store.getDefaultBoolean("MireMex.ShowLineNumbers"));
        developerModeCheck.setSelection(store.getDefaultBoolean("LibraryDeveloperMode"));
        datasetsCheck.setSelection(store.getDefaultBoolean("MireMex.\ufffdreateDatasetsForDynamicVariables"));
        hideProblemsCheck.setSelection(store.getDefaultBoolean("HideProblemView"));
        hideConsoleCheck.setSelection(store.getDefaultBoolean("HideConsoleView"));
        // Reads the debug store's default value, not its current value.
        final String cancelLaunch = DebugUIPlugin.getDefault().getPreferenceStore()
                .getDefaultString("org.eclipse.debug.ui.cancel_launch_with_compile_errors");
        // A value equal to neither constant leaves both radios unselected.
        cancelLaunchCheck.setSelection(cancelLaunch.equals(MessageDialogWithToggle.ALWAYS));
        promptCheck.setSelection(cancelLaunch.equals(MessageDialogWithToggle.PROMPT));
        propertiesPrecisionSpinner.setSelection(store.getDefaultInt("MireMex.PropertiesNumericPrecision"));
        coordinatesPrecisionSpinner.setSelection(store.getDefaultInt("MireMex.GraphicalCoordinatesNumericPrecision"));
        anglePrecisionSpinner.setSelection(store.getDefaultInt("MireMex.GraphicalAnglePrecision"));
    }

    /**
     * Reads current values rather than defaults. createContents calls it once all controls exist.
     */
    public void loadPreferences() {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        this.refactorPreviewCheck.setSelection(store.getBoolean("RefactorRenamePreviewChanges"));
        this.codeFormatPreviewCheck.setSelection(store.getBoolean("CodeFormatPreviewChanges"));
        // Each integer is clamped to its spinner's range when set.
        this.lineWidthSpinner.setSelection(store.getInt("MireMex.CodeFormatLineWidth"));
        this.tooltipsCheck.setSelection(store.getBoolean("MireMex.ToolTip.ShowPalettePropertiesTooltips"));
        this.lineNumbersCheck.setSelection(store.getBoolean("MireMex.ShowLineNumbers"));
        this.developerModeCheck.setSelection(store.getBoolean("LibraryDeveloperMode"));
        this.datasetsCheck.setSelection(store.getBoolean("MireMex.\ufffdreateDatasetsForDynamicVariables"));
        this.hideProblemsCheck.setSelection(store.getBoolean("HideProblemView"));
        this.hideConsoleCheck.setSelection(store.getBoolean("HideConsoleView"));
        final String cancelLaunch = DebugUIPlugin.getDefault().getPreferenceStore()
                .getString("org.eclipse.debug.ui.cancel_launch_with_compile_errors");
        this.cancelLaunchCheck.setSelection(cancelLaunch.equals(MessageDialogWithToggle.ALWAYS));
        this.promptCheck.setSelection(cancelLaunch.equals(MessageDialogWithToggle.PROMPT));
        this.propertiesPrecisionSpinner.setSelection(store.getInt("MireMex.PropertiesNumericPrecision"));
        this.coordinatesPrecisionSpinner.setSelection(store.getInt("MireMex.GraphicalCoordinatesNumericPrecision"));
        this.anglePrecisionSpinner.setSelection(store.getInt("MireMex.GraphicalAnglePrecision"));
    }

}
