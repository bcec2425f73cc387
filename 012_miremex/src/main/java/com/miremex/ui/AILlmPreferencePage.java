/*
 * Builds a preference page that lets the user pick either the cloud LLM, reached through a login
 * link, or their own model name, API key, endpoint and JSON args. createContents lays the controls
 * out in a two-column grid and then calls loadSettings. loadSettings fills the fields from the
 * shared preference store and calls updateControls, which sets the radio buttons and, through
 * setCloudMode, enables either the manual fields or the login link. performOk checks that the args
 * text parses as a JSON map before writing every value back. The login flow stores its key under a
 * separate preference, and isLoggedIn reads that key to decide whether the link is shown.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.LoginALCloudBrowserAction;
import com.miremex.internal.util.JsonUtils;
import com.miremex.internal.wizards.newmodel.AIStatusPanel;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.Logger;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.javatuples.Pair;
import org.javatuples.Triplet;

/**
 * Preference page that chooses between the cloud LLM, reached by logging in, and a user-supplied
 * model, key, endpoint and JSON args. Values go to the MireMex preference store.
 */
public class AILlmPreferencePage extends PreferencePage{

    private Text modelNameField;
    private Text apiKeyField;
    private Text apiEndpointField;
    private Text llmArgsField;
    private Button useLlmCheckbox;
    private Button useOwnKeyButton;
    private Link loginLink;
    private Button checkConnectorUpdateCheckbox;
    /**
     * Store read and written by every method here; isLoggedIn fetches the same store again through
     * MireMexPreferences.
     */
    private IPreferenceStore preferenceStore;

    private Label modelNameLabel;
    private Label apiKeyLabel;
    private Label apiEndpointLabel;
    private Label llmArgsLabel;

    public AILlmPreferencePage() {
        setTitle(DialogMessages.aiPreferencePageTitle);
        preferenceStore = MireMexPreferences.getPreferenceStore();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite parentComposite = new Composite(parent, SWT.NONE);
        parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = 0;
        parentComposite.setLayout(layout);
        parentComposite.setFont(parent.getFont());
        // One GridData instance is set on the model name, key and endpoint fields, so all three
        // share the 200-pixel width hint.
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 200;
        GridData leftGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // Spans both grid columns; used by the no-premium notice, the own-key radio and the update
        // checkbox.
        GridData groupLabelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        groupLabelData.horizontalSpan = 2;

        if (!AIAvailability.hasPremium())
        {
            Label noPremium = new Label(parentComposite, SWT.WRAP);
            noPremium.setLayoutData(groupLabelData);
            // The line separator plus a space leaves a blank line under the notice.
            noPremium.setText(com.miremex.ui.DialogMessages.aiNotAvailableMessage + System.lineSeparator() + " ");
        }

        useLlmCheckbox = new Button(parentComposite, SWT.RADIO);
        useLlmCheckbox.setText(DialogMessages.useCloudLlmLabel);
        useLlmCheckbox.setLayoutData(leftGridData);
        // SWT also sends a selection event to a radio button when it loses selection, so choosing
        // the own-key radio reaches this listener with false and re-enables the manual fields.
        useLlmCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setCloudMode( useLlmCheckbox.getSelection());
            }
        });
        loginLink = new Link(parentComposite, SWT.NONE);
        // The href is empty, so the whole label is one clickable link and only the selection
        // listener acts on it.
        loginLink.setText("<a href=\"\">" + DialogMessages.cloudLoginLinkText + "</a>");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        loginLink.setLayoutData(leftGridData);
        loginLink.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // First tries to get the key from an existing cloud session; any exception is
                // logged and falls through to a browser OAuth login.
                try {
                    String key = ALCloudManager.INSTANCE.getAIApiKey();

                    preferenceStore.setValue("MireMex.MireMexLLMApiKey", key);
                } catch (Exception ex) {
                    Logger.log(ex);
                    // The first callback recomputes link visibility; the second runs with a
                    // progress monitor, fetches cookies from the configured cloud host, and on
                    // success clears the private-cloud flag, logs in and stores the fetched key.
                    new LoginALCloudBrowserAction(() -> loginLink.setVisible(!isLoggedIn()), monitor -> {
                        final Triplet<Integer, String, String> cookies = ALCloudManager.getCookiesViaOAuth(preferenceStore.getString("MireMex.CloudHost"), monitor);
                        if (cookies.getValue2() != null) {
                            preferenceStore.setValue("MireMex.UsePrivateCloud", false);
                            ALCloudManager.INSTANCE.logInWithCookies(cookies.getValue2());
                            var key = ALCloudManager.INSTANCE.getAIApiKey(cookies.getValue2());
                            preferenceStore.setValue("MireMex.MireMexLLMApiKey", key);
                        }
                        // Only the first two triplet values go back to the action; the cookie
                        // string is used only inside this callback.
                        return new Pair<Integer, String>(cookies.getValue0(), cookies.getValue1());
                    }).run();
                }

            }
        });
        // The link is hidden once a stored key passes the account check in isLoggedIn.
        loginLink.setVisible(!isLoggedIn());
        boolean hasPremium = AIAvailability.hasPremium();
        useLlmCheckbox.setEnabled(hasPremium);
        loginLink.setEnabled(hasPremium);

        useOwnKeyButton = new Button(parentComposite, SWT.RADIO);
        useOwnKeyButton.setText(DialogMessages.useOwnLlmLabel);
        useOwnKeyButton.setLayoutData(groupLabelData);

        modelNameLabel = new Label(parentComposite, SWT.NONE);
        modelNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        modelNameLabel.setText(DialogMessages.aiModelNameLabel);
        modelNameField = new Text(parentComposite, SWT.BORDER);
        modelNameField.setLayoutData(gridData);

        apiKeyLabel = new Label(parentComposite, SWT.NONE);
        apiKeyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        apiKeyLabel.setText(DialogMessages.aiApiKeyLabel);
        apiKeyField = new Text(parentComposite, SWT.PASSWORD | SWT.BORDER);
        apiKeyField.setLayoutData(gridData);

        apiEndpointLabel = new Label(parentComposite, SWT.NONE);
        apiEndpointLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        apiEndpointLabel.setText(DialogMessages.aiApiEndpointLabel);
        apiEndpointField = new Text(parentComposite, SWT.BORDER);
        apiEndpointField.setLayoutData(gridData);

        llmArgsLabel = new Label(parentComposite, SWT.NONE);
        llmArgsLabel.setText(DialogMessages.aiLlmArgsLabel);
        llmArgsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        GridData gdataLlmArgs = new GridData(SWT.FILL, SWT.CENTER, true, false);
        llmArgsField = new Text(parentComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
        // Makes the args box three text lines high, using the line height of the field just
        // created.
        gdataLlmArgs.heightHint = 3 * llmArgsField.getLineHeight();
        llmArgsField.setLayoutData(gdataLlmArgs);

        Label horizontalLine = new Label(parentComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData dGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dGridData.horizontalSpan = 2;
        horizontalLine.setLayoutData(dGridData);


        checkConnectorUpdateCheckbox = new Button(parentComposite, SWT.CHECK);
        checkConnectorUpdateCheckbox.setLayoutData(groupLabelData);
        checkConnectorUpdateCheckbox.setText(DialogMessages.aiCheckConnectorUpdateLabel);

        // Must run last: loadSettings and updateControls touch every field and label created
        // above.
        loadSettings();
        return parentComposite;
    }

    @Override
    public boolean performOk()
    {
        // controls were never created
        if (modelNameField == null) {
            // The page was never opened, so nothing is validated or saved and closing proceeds.
            return true;
        }

        // validate that args is json
        String s = llmArgsField.getText();
        // Blank args skip the check. For example, {"temperature": 0.2} parses as a map, while
        // "abc" or a JSON array throws; the warning then shows the parser message and returning
        // false keeps the dialog open.
        if (s != null && !s.isBlank()) {
            try {
                JsonUtils.getObjectMapper().readValue(s, Map.class);
            } catch (Exception e) {
                MessageDialog.openWarning(getShell(), "SimStudio", String.format(com.miremex.ui.DialogMessages.aiLlmArgsInvalidJsonMessage, e.getMessage()));
                return false;
            }
        }

        // The cloud flag comes from the radio state; the login key in MireMex.MireMexLLMApiKey is
        // kept separate from the manual MireMex.AIApiKey.
        preferenceStore.setValue("MireMex.UseMireMexLLM", useLlmCheckbox.getSelection());
        preferenceStore.setValue("MireMex.AIModelName", modelNameField.getText());
        preferenceStore.setValue("MireMex.AIApiKey", apiKeyField.getText());
        preferenceStore.setValue("MireMex.AIApiEndpoint", apiEndpointField.getText());
        preferenceStore.setValue("MireMex.AIApiLLMArgs", llmArgsField.getText());
        preferenceStore.setValue("MireMex.AICheckConnectorUpdate", checkConnectorUpdateCheckbox.getSelection());
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        modelNameField.setText(preferenceStore.getDefaultString("MireMex.AIModelName"));
        apiKeyField.setText(preferenceStore.getDefaultString("MireMex.AIApiKey"));
        apiEndpointField.setText(preferenceStore.getDefaultString("MireMex.AIApiEndpoint"));
        llmArgsField.setText(preferenceStore.getDefaultString("MireMex.AIApiLLMArgs"));
        checkConnectorUpdateCheckbox.setSelection(preferenceStore.getDefaultBoolean("MireMex.AICheckConnectorUpdate"));
        updateControls();

    }

    /**
     * Needs createContents to have built the controls first, or the field calls fail on null.
     */
    public void loadSettings() {
        modelNameField.setText(preferenceStore.getString("MireMex.AIModelName"));
        apiKeyField.setText(preferenceStore.getString("MireMex.AIApiKey"));
        apiEndpointField.setText(preferenceStore.getString("MireMex.AIApiEndpoint"));
        llmArgsField.setText(preferenceStore.getString("MireMex.AIApiLLMArgs"));
        checkConnectorUpdateCheckbox.setSelection(preferenceStore.getBoolean("MireMex.AICheckConnectorUpdate"));
        updateControls();
    }

    private void updateControls () {
        // The cloud radio is selected only when cloud mode is on and premium is available; in
        // every other case the own-key radio is selected.
        boolean cloudMode = AIAvailability.isCloudModeOn();
        useLlmCheckbox.setSelection(cloudMode && AIAvailability.hasPremium());
        useOwnKeyButton.setSelection(!cloudMode || !AIAvailability.hasPremium());
        setCloudMode(cloudMode);
    }
    private void setCloudMode(boolean cloud_mode_is_on)
    {
        apiKeyField.setEnabled(!cloud_mode_is_on);
        modelNameField.setEnabled(!cloud_mode_is_on);
        apiEndpointField.setEnabled(!cloud_mode_is_on);
        llmArgsField.setEnabled(!cloud_mode_is_on);
        loginLink.setEnabled(cloud_mode_is_on);
        apiKeyLabel.setEnabled(!cloud_mode_is_on);
        llmArgsLabel.setEnabled(!cloud_mode_is_on);
        apiEndpointLabel.setEnabled(!cloud_mode_is_on);
        modelNameLabel.setEnabled(!cloud_mode_is_on);
    }

    private boolean isLoggedIn() {
        String key = MireMexPreferences.getPreferenceStore().getString("MireMex.MireMexLLMApiKey");
        // A blank stored key counts as logged out without contacting the account; otherwise the
        // account status decides, and any exception there also counts as logged out.
        if (key.isBlank()) {
            return false;
        } else {
            // check AI connection, handle the bad connection
            try {
                var status = AIStatusPanel.loadAccount();
                return status.isOk();
            } catch (Exception e) {
                return false;
            }
        }
    }

}
