/*
 * Builds a preference page for proxy settings, an optional license server host and port, and cloud
 * access (on or off, built-in versus private host, plus a connectivity test). createContents lays
 * the widgets out on a four-column grid and then calls loadSettings to fill them from the
 * preference store; performDefaults refills them from store defaults without saving, and performOk
 * writes them back. Enablement of dependent widgets is driven by checkbox and radio listeners at
 * runtime and recomputed by hand in loadSettings and performDefaults. Two shared listeners hide
 * the cloud test result when related input changes, so an old result does not stay next to edited
 * values.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Networking preferences for MireMex.
 */
public class NetworkPreferencePage extends PreferencePage {

	/**
	 * Matches strings with no whitespace characters at all, including the empty string; used to
	 * reject license server names such as "my host" after trimming.
	 */
	public static final String NON_WHITESPACE_PATTERN = "[^\\s]*";
	
	private Button useProxyCheckbox;

	private Label hostNameLabel;

	private Label portLabel;

	private Text hostNameField;

	private Text portField;

	private Label loginLabel;

	private Text loginField;

	private Label passwordLabel;

	private Text passwordField;
	
	private Text licenseServerField;
	
	private Text licenseServerPortField;

	private Button cloudEnableCheckbox;
	private Button mireMexCloudRadio;
	private Button privateCloudRadio;
	
	private Label privateHostLabel;
	private Text privateHostField;
	
	private Button testButton;
	private Label statusLabel;
	ControlDecoration statusDecoration;

	/**
	 * Fixed once in the constructor; when false the license server widgets are never created and
	 * their fields stay null, so every access to them is guarded by this flag.
	 */
	private boolean licenseServerVisible;

	private Label bypassLabel;

	private Text bypassField;

	private Label noteLabel;
	
	/**
	 * Attached to the proxy text fields and the private host field; leaving any of them clears the
	 * test status.
	 */
	private FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {}
		public void focusLost(FocusEvent e) {
			clearCloudStatus();
		}
	};
	
	/**
	 * Added to the proxy checkbox, the cloud checkbox and the private radio next to their own
	 * listeners, and to the built-in radio on its own, so a change to any of them clears the test
	 * status.
	 */
	private SelectionAdapter selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			clearCloudStatus();
		}
	};

	public NetworkPreferencePage() {
		setTitle(UiStrings.networkPageTitle);
		// license server settings are shown only for license types 3 and 4
		licenseServerVisible = LicenseSettings.getLicenseType() == 3 
							|| LicenseSettings.getLicenseType() == 4;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = 0;
		// Four columns hold two label/field pairs per row, host and port, then login and password;
		// full-width items use horizontalSpan 4.
		layout.numColumns = 4;
		result.setLayout(layout);
		result.setFont(parent.getFont());

		useProxyCheckbox = new Button(result, SWT.CHECK);
		useProxyCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 4, 1));
		useProxyCheckbox.setText(UiStrings.useProxyText);
		// Toggles the proxy widgets on each click; selectionListener, added just below, also fires
		// and clears the cloud status.
		useProxyCheckbox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setProxyFieldsEnabled(useProxyCheckbox.getSelection());
			}
		});
		useProxyCheckbox.addSelectionListener(selectionListener);

		hostNameLabel = new Label(result, SWT.NONE);
		hostNameLabel.setText(UiStrings.hostNameText);
		hostNameField = new Text(result, SWT.BORDER);
		hostNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		hostNameField.addFocusListener(focusListener);

		GridData indentedGridData = new GridData();
		indentedGridData.horizontalIndent = 15;
		
		portLabel = new Label(result, SWT.NONE);
		portLabel.setText(UiStrings.portText);
		portLabel.setLayoutData(indentedGridData);
		portField = createPortField(result);
		portField.addFocusListener(focusListener);

		loginLabel = new Label(result, SWT.NONE);
		loginLabel.setText(UiStrings.loginText);
		loginField = new Text(result, SWT.BORDER);
		loginField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		loginField.addFocusListener(focusListener);

		// A new GridData is made instead of reusing indentedGridData, because SWT layout data
		// objects must not be shared between controls.
		GridData indentedGriddData2 = new GridData();
		indentedGriddData2.horizontalIndent = 15;
		
		passwordLabel = new Label(result, SWT.NONE);
		passwordLabel.setText(UiStrings.passwordText);
		passwordLabel.setLayoutData(indentedGriddData2);
		passwordField = new Text(result, SWT.PASSWORD | SWT.BORDER);
		passwordField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		passwordField.addFocusListener(focusListener);
		
		GridData bypassLabelLayoutData = new GridData();
		bypassLabelLayoutData.horizontalSpan = 4;
		bypassLabelLayoutData.verticalIndent = 5;
		bypassLabel = new Label(result, SWT.NONE);
		bypassLabel.setLayoutData(bypassLabelLayoutData);
		bypassLabel.setText(UiStrings.bypassText);
		bypassLabel.addFocusListener(focusListener);
		
		GridData bypassFieldLayoutDatya = new GridData();
		// Spans the whole row and asks for 55 pixels of height, more than a single-line field
		// needs.
		bypassFieldLayoutDatya.heightHint = 55;
		bypassFieldLayoutDatya.horizontalSpan = 4;
		bypassFieldLayoutDatya.horizontalAlignment = GridData.FILL;
		bypassField = new Text(result, SWT.BORDER);
		bypassField.setLayoutData(bypassFieldLayoutDatya);
		
		GridData noteLabelLayoutData = new GridData();
		noteLabelLayoutData.horizontalSpan = 4;
		noteLabel = new Label(result, SWT.WRAP);
		noteLabel.setText(UiStrings.noteText);
		noteLabel.setLayoutData(noteLabelLayoutData);
		
		// The group sits between the note and the cloud section only for the license types checked
		// in the constructor.
		if (licenseServerVisible) {
			addLicenseServerGroup(result);
		}
		
		cloudEnableCheckbox = new Button(result, SWT.CHECK);
		GridData cloudEnableCheckboxLayoutData = new GridData();
		cloudEnableCheckboxLayoutData.horizontalSpan = 4;
		cloudEnableCheckboxLayoutData.verticalIndent = 15;
		cloudEnableCheckbox.setText(UiStrings.enableCloudText);
		cloudEnableCheckbox.setLayoutData(cloudEnableCheckboxLayoutData);

		// Both radios follow the checkbox directly, while the host field, its label and the test
		// button need the checkbox and the private radio together; checking the box with the
		// built-in radio selected enables the radios but leaves the host field disabled.
		cloudEnableCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Button cloudEnableButton = (Button) e.getSource();
				mireMexCloudRadio.setEnabled(cloudEnableButton.getSelection());
				privateCloudRadio.setEnabled(cloudEnableButton.getSelection());
				boolean fieldsEnabled = cloudEnableButton.getSelection() && privateCloudRadio.getSelection();
				privateHostField.setEnabled(fieldsEnabled);
				privateHostLabel.setEnabled(fieldsEnabled);
				testButton.setEnabled(fieldsEnabled);
			}
		});
		
		cloudEnableCheckbox.addSelectionListener(selectionListener);

		GridData cloudGroupLayoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		cloudGroupLayoutData.horizontalSpan = 4;
		Group cloudGroup = new Group(result, SWT.NONE);
		cloudGroup.setLayoutData(cloudGroupLayoutData);
		// Two columns: each radio spans both, the host label and field share one row, and the test
		// button and status label share the next.
		cloudGroup.setLayout(new GridLayout(2, false));

		// AL Cloud radio buttons
		
		GridData mireMexCloudRadioLayoutData = new GridData();
		mireMexCloudRadioLayoutData.horizontalSpan = 2;
		
		mireMexCloudRadio = new Button(cloudGroup, SWT.RADIO);
		mireMexCloudRadio.setText("MireMex Cloud (cloud.miremex.com)");
		mireMexCloudRadio.setLayoutData(mireMexCloudRadioLayoutData);
		mireMexCloudRadio.addSelectionListener(selectionListener);

		GridData privateCloudRadioLayoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		privateCloudRadioLayoutData.horizontalSpan = 2;
		privateCloudRadio = new Button(cloudGroup, SWT.RADIO);
		privateCloudRadio.setText(UiStrings.privateCloudText);
		privateCloudRadio.setLayoutData(privateCloudRadioLayoutData);
		// SWT sends selection events to the radio being deselected as well, so choosing the
		// built-in option also reaches here with getSelection() false and disables the host
		// widgets. The cloud checkbox need not be checked because both radios are disabled while
		// it is off.
		privateCloudRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Button privateCloudRadio = (Button) e.getSource();
				privateHostField.setEnabled(privateCloudRadio.getSelection());
				privateHostLabel.setEnabled(privateCloudRadio.getSelection());
				testButton.setEnabled(privateCloudRadio.getSelection());
			}
		});
		
		privateCloudRadio.addSelectionListener(selectionListener);

		// AL Private cloud settings
		
		GridData privateHostLabelLayoutData = new GridData();
		privateHostLabelLayoutData.horizontalIndent = 15;
		
		privateHostLabel = new Label(cloudGroup, SWT.NONE);
		privateHostLabel.setText(UiStrings.privateHostText);
		privateHostLabel.setLayoutData(privateHostLabelLayoutData);

		GridData privateCloudFieldLayoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		privateHostField = new Text(cloudGroup, SWT.BORDER);
		privateHostField.setLayoutData(privateCloudFieldLayoutData);
		privateHostField.addFocusListener(focusListener);
		
		// Test button
		
		GridData testButtonLayouyData = new GridData();
		testButtonLayouyData.horizontalIndent = 15;
		testButton = new Button(cloudGroup, SWT.NONE);
		testButton.setLayoutData(testButtonLayouyData);
		testButton.setText(UiStrings.testButtonText);
		// The connection check runs only on demand, and the button is enabled only while cloud
		// access and the private radio are both on.
		testButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				validateCloudUrl();
			}
		});

		// Status label
		GridData statusLabelLayoutData = new GridData();
		statusLabelLayoutData.horizontalIndent = 15;
		statusLabel = new Label(cloudGroup, SWT.NONE);
		statusLabel.setLayoutData(statusLabelLayoutData);
		// Drawn at the label's top-left; validateCloudUrl sets it from the test result and
		// clearCloudStatus hides it.
		statusDecoration = new ControlDecoration(statusLabel, SWT.LEFT | SWT.TOP);

		// Runs last because it writes into every widget created above, including the optional
		// license server fields.
		loadSettings();

		return result;
	}

	/**
	 * Adds the license server group to the specified parent composite.
	 * 
	 * @param result the parent composite
	 */
	private void addLicenseServerGroup(Composite result) {
		// Spans all four columns of the page grid and lays out its own row as label, server field,
		// port label and port field.
		final Group group = new Group(result, SWT.NONE);
		GridData fileNameGroupLayoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		fileNameGroupLayoutData.horizontalSpan = 4;
		fileNameGroupLayoutData.verticalIndent = 15;
		group.setLayoutData(fileNameGroupLayoutData);
		group.setText(UiStrings.licenseServerGroupTitle);
		group.setLayout(new GridLayout(4, false));
		
		Label licenseServerLabel = new Label(group, SWT.NONE);
		licenseServerLabel.setText(ButtonStrings.licenseServerLabel);
		licenseServerField = new Text(group, SWT.BORDER);
		licenseServerField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// On focus loss the server name is trimmed; if it still contains whitespace, the text
		// captured at focus gain is put back. For example " srv1 " becomes "srv1", while "srv 1"
		// reverts.
		licenseServerField.addFocusListener(new FocusListener() {
			private String previousValue = "";
			
			public void focusLost(FocusEvent e) {
				String fileName = licenseServerField.getText().trim();
				if (!fileName.matches(NON_WHITESPACE_PATTERN)) {
					licenseServerField.setText(previousValue);
				} else {
					licenseServerField.setText(fileName);
				}
			}
			
			public void focusGained(FocusEvent e) {
				previousValue = licenseServerField.getText().trim();
			}
		});
		
		Label label = new Label(group, SWT.NONE);
		label.setText(UiStrings.portText);
		GridData indentedGridData = new GridData();
		indentedGridData.horizontalIndent = 15;
		label.setLayoutData(indentedGridData);
		// Same 0 to 65535 check as the proxy port field.
		licenseServerPortField = createPortField(group);
	}

	/**
	 * Setting selections in code does not fire SWT selection listeners, so enablement is
	 * recomputed here from the stored values. Example: cloud on with the built-in option leaves
	 * the radios enabled and the host field, its label and the test button disabled.
	 */
	private void loadSettings() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		useProxyCheckbox.setSelection(store.getBoolean("MireMex.UseProxy"));
		setProxyFieldsEnabled(useProxyCheckbox.getSelection());
		hostNameField.setText(store.getString("MireMex.HostName"));
		portField.setText(store.getString("MireMex.PortNumber"));
		loginField.setText(store.getString("MireMex.Login"));
		passwordField.setText(store.getString("MireMex.Password"));
		bypassField.setText(store.getString("MireMex.ProxyBypassAdresses"));
		if (licenseServerVisible) {
			licenseServerField.setText(store.getString("LicenseServer"));
			// Stored as an int and shown as its decimal text, so a port typed as "08080" reloads
			// as "8080".
			licenseServerPortField.setText(String.valueOf(store.getInt("LicenseServerPort")));
		}

		boolean cloudEnabled = store.getBoolean("MireMex.EnableMireMexCloud");
		cloudEnableCheckbox.setSelection(cloudEnabled);
		boolean usePrivateCloud = store.getBoolean("MireMex.UsePrivateCloud");
		privateCloudRadio.setSelection(usePrivateCloud);
		mireMexCloudRadio.setSelection(!usePrivateCloud);
		testButton.setEnabled(cloudEnabled && usePrivateCloud);
		privateHostField.setText(store.getString("MireMex.PrivateCloudHost"));

		privateCloudRadio.setEnabled(cloudEnabled);
		mireMexCloudRadio.setEnabled(cloudEnabled);
		boolean privateHostEnabled = cloudEnabled && usePrivateCloud;
		privateHostField.setEnabled(privateHostEnabled);
		privateHostLabel.setEnabled(privateHostEnabled);
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		useProxyCheckbox.setSelection(store.getDefaultBoolean("MireMex.UseProxy"));
		setProxyFieldsEnabled(useProxyCheckbox.getSelection());
		hostNameField.setText(store.getDefaultString("MireMex.HostName"));
		portField.setText(store.getDefaultString("MireMex.PortNumber"));
		loginField.setText(store.getDefaultString("MireMex.Login"));
		passwordField.setText(store.getDefaultString("MireMex.Password"));
		bypassField.setText(store.getDefaultString("MireMex.ProxyBypassAdresses"));
		if (licenseServerVisible) {
			licenseServerField.setText(store.getDefaultString("LicenseServer"));
			licenseServerPortField.setText(store.getDefaultString("LicenseServerPort"));
		}

		boolean cloudEnabled = store.getDefaultBoolean("MireMex.EnableMireMexCloud");
		cloudEnableCheckbox.setSelection(cloudEnabled);
		boolean usePrivateCloud = store.getDefaultBoolean("MireMex.UsePrivateCloud");
		privateCloudRadio.setSelection(usePrivateCloud);
		mireMexCloudRadio.setSelection(!usePrivateCloud);
		privateHostField.setText(store.getDefaultString("MireMex.PrivateCloudHost"));

		privateCloudRadio.setEnabled(cloudEnabled);
		mireMexCloudRadio.setEnabled(cloudEnabled);
		boolean privateHostEnabled = cloudEnabled && usePrivateCloud;
		privateHostField.setEnabled(privateHostEnabled);
		privateHostLabel.setEnabled(privateHostEnabled);
		testButton.setEnabled(privateHostEnabled);
		
		statusLabel.setVisible(false);
		statusLabel.setEnabled(false);
		statusLabel.setText("");
		statusDecoration.hideHover();
		statusDecoration.hide();
	}

	@Override
	public boolean performOk() {
		// Widgets are created only by createContents; if the page was never opened they are null
		// and none of this page's keys are written.
		if (useProxyCheckbox == null) return super.performOk();
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.UseProxy", useProxyCheckbox.getSelection());
		store.setValue("MireMex.HostName", hostNameField.getText());
		store.setValue("MireMex.PortNumber", portField.getText());
		store.setValue("MireMex.Login", loginField.getText());
		store.setValue("MireMex.Password", passwordField.getText());
		store.setValue("MireMex.ProxyBypassAdresses", bypassField.getText());
		if (licenseServerVisible) {
			store.setValue("LicenseServer", licenseServerField.getText());
			store.setValue("LicenseServerPort", licenseServerPortField.getText());
		}

		ProxySettings.applyProxySettings();
		// Both checks compare the widgets with values still held in the store, so they must run
		// before the cloud keys are written below; writing first would hide the changes.
		boolean needsProjectsRefresh = hasCloudEnabledChanged(store) || hasPrivateCloudChanged(store); 
		if (needsProjectsRefresh) {
			LayoutUtils.refresh();
		}
		// Signs out when cloud stays on but the private radio or host changed, or when cloud was
		// just turned off. Example: on to on with a new host signs out, off to on does not.
		boolean needsLogOut = cloudEnableCheckbox.getSelection() && hasPrivateCloudChanged(store) && !hasCloudEnabledChanged(store)
				|| !cloudEnableCheckbox.getSelection() && hasCloudEnabledChanged(store);
		if (needsLogOut) {
			//Rest url was changed or rest was turned off, need to log out
			try {
				ALCloudManager.INSTANCE.signOut();
			} catch (Exception e) {
				// A failed sign-out is only logged, so the remaining preferences are still saved.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		store.setValue("MireMex.EnableMireMexCloud", cloudEnableCheckbox.getSelection());
		store.setValue("MireMex.UsePrivateCloud", privateCloudRadio.getSelection());
		String privateCloudHost = getPrivateCloudUrl();
		// An empty host field stores the default host instead of an empty string.
		if (StringUtilities.isEmpty(privateCloudHost)) {
			privateCloudHost = store.getDefaultString("MireMex.PrivateCloudHost"); 
		}
		store.setValue("MireMex.PrivateCloudHost", privateCloudHost);

		return super.performOk();
	}

	private boolean hasPrivateCloudChanged(IPreferenceStore store) {
		if (privateCloudRadio.getSelection() != store.getBoolean("MireMex.UsePrivateCloud")){
			return true;
		}
		String prevHost = store.getString("MireMex.PrivateCloudHost");
		if (!privateHostField.getText().equals(prevHost)){
			return true;
		}
		return false;
	}

	private boolean hasCloudEnabledChanged(IPreferenceStore store) {
		if (cloudEnableCheckbox.getSelection() != store.getBoolean("MireMex.EnableMireMexCloud")){
			return true;
		}
		return false;
	}

	/**
	 * Labels are disabled along with their fields so the whole proxy block greys out together.
	 */
	private void setProxyFieldsEnabled(boolean enabled) {
		hostNameLabel.setEnabled(enabled);
		hostNameField.setEnabled(enabled);
		portLabel.setEnabled(enabled);
		portField.setEnabled(enabled);
		loginLabel.setEnabled(enabled);
		loginField.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		bypassLabel.setEnabled(enabled);
		bypassField.setEnabled(enabled);
		noteLabel.setEnabled(enabled);
	}

	/**
	 * Creates text widget for port field.
	 * 
	 * @param parent the parent widget
	 * @return the Text widget for port field
	 */
	private Text createPortField(final Composite parent) {
		final Text field = new Text(parent, SWT.BORDER | SWT.SINGLE);
		// Five characters are enough for the largest port, 65535.
		field.setTextLimit(5);
		field.addFocusListener(new FocusListener() {
			String previousValue = "";
						
			// Puts back the text from focus gain unless the value parses as an integer from 0 to
			// 65535. For example "70000", "-1" and "" revert, while "8080" stays.
			public void focusLost(FocusEvent e) {
				String value = field.getText();
				try {
					int number = Integer.parseInt(value);
					if (number < 0 || number > 65535) throw new NumberFormatException();
				} catch (NumberFormatException ex) {
					field.setText(previousValue);					
				}
			}
			
			public void focusGained(FocusEvent e) {
				previousValue = field.getText();
			}
		});
		field.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		return field;
	}
	
	private void validateCloudUrl() {
		String cloudUrl = getPrivateCloudUrl();
		IStatus status = CloudRestHandler.checkCloudCompatibility(cloudUrl);
		statusLabel.setVisible(true);
		statusLabel.setEnabled(true);
		statusLabel.setText(status.getMessage());
		ComponentUtils.decoratorHandler(statusDecoration, status);
		statusLabel.requestLayout();
	}
	
	/**
	 * Reverses what validateCloudUrl shows: empty text, hidden label and hidden decoration.
	 */
	private void clearCloudStatus() {
		statusLabel.setText("");
		statusLabel.setVisible(false);
		statusLabel.setEnabled(false);
		statusDecoration.hide();
		statusLabel.requestLayout();
	}
	
	private String getPrivateCloudUrl() {
		String value = privateHostField.getText().trim();
		if (StringUtilities.isEmpty(value)) {
			//if empty used default private url
			return value;
		}
		if (!StringUtilities.startsWithIgnoreCase(value, "http://")
				&& !StringUtilities.startsWithIgnoreCase(value, "https://")) {
			value = "http://" + value;
		}
		if (!StringUtilities.endsWithIgnoreCase(value, "/")) {
			value += "/";
		}
		return value;
	}
}
