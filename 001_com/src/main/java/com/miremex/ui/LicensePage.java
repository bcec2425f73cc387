/*
 * Builds a wizard page of radio buttons for choosing how to license the product: evaluation,
 * permanent, optional dongle and network-server choices. createControl adds the groups top to
 * bottom. The dongle group appears only when LicenseManager reports support, and the network group
 * only for two specific product ids; failures while building either group are logged so the rest
 * of the page still appears. One shared selection listener shows the server host and port fields
 * only while a network option is selected. Callers read the result through getSelectedOption,
 * getLicenseServer and getLicenseServerPort.
 */
package com.miremex.ui;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class LicensePage extends BasePage {

	private Button requestEvaluationButton;
	private Button enterEvaluationButton;
	private Button requestPermanentButton;
	private Button enterPermanentButton;
	private Button useDongleButton;
	private Button updateDongleButton;
	private Button licenseServerButton;
	private Button leaseServerButton;
	private Button dropLeaseButton;
	
	/**
	 * SWT also fires widgetSelected on the radio button being deselected; the getSelection check
	 * makes the listener act only for the newly selected button.
	 */
	private SelectionListener selectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Button btn = (Button) event.widget;
			if (btn.getSelection()) {
				// These three are exactly the network options, so the host and port fields are
				// visible only while one of them is chosen; any other choice hides them.
				if (btn.equals(dropLeaseButton) || btn.equals(leaseServerButton) || btn.equals(licenseServerButton)) {
					setServerFieldsVisible(true);
				} else {
					setServerFieldsVisible(false);
				}
				
				// When an error is on screen, updatePageStatus runs first and the message is then
				// cleared, so switching options removes a stale error.
				if (getErrorMessage() != null) {
					updatePageStatus();
					setErrorMessage(null);
				}
			}
		}
	};



	/**
	 * There is one constant per radio button; getSelectedOption maps the selected button to its
	 * constant.
	 */
	public enum LicenseOption {
		REQUEST_EVALUATION, 
		ENTER_EVALUATION, 
		REQUEST_PERMANENT, 
		ENTER_PERMANENT, 
		USE_DONGLE, 
		UPDATE_DONGLE,
		LICENSE_SERVER,
		LEASE_LICENSE_SERVER,
		DROP_LEASED_LICENSE_SERVER;
	};

	protected LicensePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(UiStrings.licensePageDescription);
	}

	@Override
	public void createControl(Composite parent) {
		
		Composite container = LayoutUtils.createComposite(parent, 1, false);		
		LayoutUtils.createHeaderLabel(container, UiStrings.evaluationLicenseGroup);

		// Evaluation 		
		GridData gridData = new GridData();
		gridData.horizontalIndent = 10;
		requestEvaluationButton = LayoutUtils.createRadioButton(container, UiStrings.requestEvaluation, 1);
		requestEvaluationButton.setLayoutData(gridData);				

		// The request option is disabled once evaluation is used up, and the enter option is
		// preselected instead, so exactly one evaluation button starts selected.
		boolean evalAvailable = isEvaluationAvailable();
		requestEvaluationButton.setEnabled(evalAvailable);
		
		enterEvaluationButton = LayoutUtils.createRadioButton(container, UiStrings.enterEvaluation, 1);
		gridData = new GridData();
		gridData.horizontalIndent = 10;
		enterEvaluationButton.setLayoutData(gridData);				               
		
		if (evalAvailable) {
			requestEvaluationButton.setSelection(true);
		} else {
			enterEvaluationButton.setSelection(true);
		}
		
		requestEvaluationButton.addSelectionListener(selectionListener);
		enterEvaluationButton.addSelectionListener(selectionListener);

		// some space between evaluation and permanent license
		Label space = new Label(container, SWT.NONE);            
		GridData spaceData = new GridData(SWT.FILL, SWT.BEGINNING, true, false); 
		space.setLayoutData(spaceData);
		
		// Permanent
		LayoutUtils.createHeaderLabel(container, UiStrings.permanentLicenseGroup);
		gridData = new GridData();
		gridData.horizontalIndent = 10;
		requestPermanentButton = LayoutUtils.createRadioButton(container, UiStrings.requestPermanent, 1);
		requestPermanentButton.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalIndent = 10;
		enterPermanentButton = LayoutUtils.createRadioButton(container, UiStrings.enterPermanent, 1);
		enterPermanentButton.setLayoutData(gridData);
		
		requestPermanentButton.addSelectionListener(selectionListener);
		enterPermanentButton.addSelectionListener(selectionListener);
		
		// The dongle buttons are created only when supported, so both fields stay null otherwise;
		// later code null-checks them for this reason.
		try {
			if (LicenseManager.isDongleSupported()) {
				
				gridData = new GridData();
				gridData.horizontalIndent = 10;
				useDongleButton =  LayoutUtils.createRadioButton(container, UiStrings.useDongle, 1);
				useDongleButton.setLayoutData(gridData);
				
				gridData = new GridData();
				gridData.horizontalIndent = 10;
				updateDongleButton =  LayoutUtils.createRadioButton(container, UiStrings.updateDongle, 1);
				updateDongleButton.setLayoutData(gridData);
				
				useDongleButton.addSelectionListener(selectionListener);
				updateDongleButton.addSelectionListener(selectionListener);
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		
		try {
			// lssSupported leads to the lease button and lmSupported to the license-server button;
			// any other product id adds no network group at all.
			int prodId = LicenseManager.getProductId();
			boolean lssSupported = prodId == 74;
			boolean lmSupported = prodId == 1232;
		
			if (lssSupported || lmSupported) {
				// some space between permanent and network license
				space = new Label(container, SWT.NONE);            
				spaceData = new GridData(SWT.FILL, SWT.BEGINNING, true, false); 
				space.setLayoutData(spaceData);
				
				LayoutUtils.createHeaderLabel(container, UiStrings.networkLicenseGroup);
				gridData = new GridData();
				gridData.horizontalIndent = 10;
				// An existing lease applies only when the stored license type is 4 and
				// LicenseManager returns a lease. In that case the drop-lease option is
				// preselected and every other option is deselected or disabled, so it is the only
				// choice.
				boolean isLease = LicenseSettings.getLicenseType() == 4;
				isLease = isLease && LicenseManager.getLease() != null;
				if (isLease) {
					dropLeaseButton =  LayoutUtils.createRadioButton(container, UiStrings.dropLeasedLicense, 1);
					dropLeaseButton.setLayoutData(gridData);
					dropLeaseButton.setSelection(true);
					
					createServerFields(container);
					setServerFieldsVisible(true);
					
					dropLeaseButton.addSelectionListener(selectionListener);
					
					requestEvaluationButton.setSelection(false);
					enterEvaluationButton.setSelection(false);
					requestEvaluationButton.setEnabled(false);
					enterEvaluationButton.setEnabled(false);
					
					requestPermanentButton.setEnabled(false);
					enterPermanentButton.setEnabled(false);

					if (useDongleButton != null && !useDongleButton.isDisposed()) {
						useDongleButton.setEnabled(false);
					}
					
					if (updateDongleButton != null && !updateDongleButton.isDisposed()) {
						updateDongleButton.setEnabled(false);
					}
				} else {
					if (lssSupported) {
						leaseServerButton = LayoutUtils.createRadioButton(container, UiStrings.leaseLicenseServer, 1);
						leaseServerButton.setLayoutData(gridData);
						
						createServerFields(container);
						// A freshly created radio button is unselected, so the server fields start
						// hidden until the user picks this option.
						setServerFieldsVisible(leaseServerButton.getSelection());
						leaseServerButton.addSelectionListener(selectionListener);
					} else if (lmSupported) {
						licenseServerButton = LayoutUtils.createRadioButton(container, UiStrings.licenseServerOption, 1);
						licenseServerButton.setLayoutData(gridData);
						
						createServerFields(container);
						setServerFieldsVisible(licenseServerButton.getSelection());
						licenseServerButton.addSelectionListener(selectionListener);
					}
				}
			}
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		
		// a selected server option needs a valid host
		if (isWidgetUsable(dropLeaseButton) && dropLeaseButton.getSelection() ||
			isWidgetUsable(leaseServerButton) && leaseServerButton.getSelection() ||
			isWidgetUsable(licenseServerButton) && licenseServerButton.getSelection()) {
			
			setPageComplete(isValidHost(serverText.getText()));
		} else {
			setPageComplete(true);
		}
		
		setControl(container);
		updatePageStatus();
	}
	
	private Label serverLabel;
	private Text serverText;
	private Label portLabel;
	private Text portText;
	
	/**
	 * Builds a four-column row (host label, host text, port label, port text) in a borderless
	 * nested composite indented like the radio buttons. Both fields are prefilled from the shared
	 * preference keys "LicenseServer" and "LicenseServerPort".
	 */
	private void createServerFields(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);

		GridLayout gl = new GridLayout(4, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		container.setLayout(gl);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 10;

		container.setLayoutData(gridData);

		serverLabel = new Label(container, SWT.NONE);
		serverLabel.setText(UiStrings.licenseServerAddressLabel);		
		
		// the same preferences store is used for both Lease and License Server
		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		
		String host = prefs.getString("LicenseServer");		
		serverText = createValidatedText(
				container,
				SWT.BORDER | SWT.SINGLE,
				host,
				new TextValidator(UiStrings.invalidLicenseServerMessage) {					
					// The validator passes while the field is null, disposed or hidden, so hidden
					// server fields never block the page. serverText is assigned only after
					// createValidatedText returns, so a check during construction also passes.
					@Override
					public boolean isValid() {
						boolean res = true;
						if (serverText != null && !serverText.isDisposed() && serverText.isVisible()) {
							res = isValidHost(serverText.getText());
						}
						return res;
					}
				});
		
		// The host field is given a 150-pixel width hint; -1 leaves the height at the default.
		gridData = new GridData(150, -1);
		gridData.horizontalIndent = 5;
		serverText.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalIndent = 10;
		portLabel = new Label(container, SWT.NONE);
		portLabel.setText(UiStrings.licenseServerPortLabel);
		portLabel.setLayoutData(gridData);
		

		portText = createValidatedText(
				container, 
				SWT.BORDER | SWT.SINGLE,
				String.valueOf(prefs.getInt("LicenseServerPort")),
				new TextValidator(UiStrings.invalidPortMessage) {					
					@Override
					public boolean isValid() {
						boolean res = true;
						if (portText != null && !portText.isDisposed() && portText.isVisible()) {
							res = isValidPortText(portText.getText());
						}
						return res;
					}
				});
		
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.widthHint = 40;
		portText.setLayoutData(gridData);
	}			
	
	private boolean isValidHost(String host) {
		// Trims the input and then requires that no whitespace remains. For example, "  host  "
		// passes, "my host" fails, and an empty string passes.
		return host.trim().matches("[^\\s]*");
	}
	
	private void setServerFieldsVisible(boolean visible) {
		// Only serverLabel is checked because all four widgets are created together. Before
		// createServerFields runs, the call does nothing, which matters because the listener also
		// fires for evaluation and permanent buttons.
		if (serverLabel != null && !serverLabel.isDisposed()) {
			serverLabel.setVisible(visible);
			serverText.setVisible(visible);
			portLabel.setVisible(visible);
			portText.setVisible(visible);
		}
	}
	
	/**
	 * serverText exists only if createServerFields ran, so call this only when a network option
	 * was offered; leading and trailing blanks are removed.
	 */
	public String getLicenseServer() {
		return serverText.getText().trim();
	}
	
	public int getLicenseServerPort() {
		// Integer.parseInt throws NumberFormatException on non-numeric text; the port validator
		// built in createServerFields is what screens the field.
		return Integer.parseInt(portText.getText());
	}

	/**
	 * Each key is suffixed with the bundle version, so every version keeps its own counter and
	 * start date. Only license type 1 is restricted: a counter of 2 or more ends evaluation, and
	 * otherwise it ends six months after the stored start. For example, a start six months and one
	 * day ago makes compareTo positive and returns false. A missing start date reads as 0 (the
	 * epoch), whose six-month mark is long past.
	 */
	private boolean isEvaluationAvailable() {
		boolean res = true;
		String version = MireMexApplication.getBundleVersion();
		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		int licType = prefs.getInt("MireMex.LicenseType" + version);
		if (licType == 1) {
			int count = prefs.getInt("MireMex.EvaluationCounter" + version);
			
			if (count >= 2) {
				res = false;
			} else { 
				long beginDate = prefs.getLong("MireMex.EvaluationStartDate" + version);
				Calendar today = new GregorianCalendar();
				Calendar trialEndDate = Calendar.getInstance();
				trialEndDate.setTimeInMillis(beginDate);
				trialEndDate.add(GregorianCalendar.MONTH, 6);
	
				// The result should be positive if today is later than the end date.
				if (today.compareTo(trialEndDate) > 0) {
					res = false;
				} 
			}
		}
		return res;
	}

	/**
	 * Buttons are tested in a fixed order and the first selected one wins. If none is selected, a
	 * RuntimeException is thrown.
	 */
	public LicenseOption getSelectedOption() {
		if (requestEvaluationButton != null &&requestEvaluationButton.getSelection()) {
			return LicenseOption.REQUEST_EVALUATION;
		} else if (enterEvaluationButton != null && enterEvaluationButton.getSelection()) {
			return LicenseOption.ENTER_EVALUATION;
		} else if (requestPermanentButton.getSelection()) {
			return LicenseOption.REQUEST_PERMANENT;
		} else if (enterPermanentButton.getSelection()) {
			return LicenseOption.ENTER_PERMANENT;
		} else if (useDongleButton != null && !useDongleButton.isDisposed() && useDongleButton.getSelection()) {
			return LicenseOption.USE_DONGLE;
		} else if (updateDongleButton != null && !updateDongleButton.isDisposed() && updateDongleButton.getSelection()) {
			return LicenseOption.UPDATE_DONGLE;
		} else if (licenseServerButton != null && !licenseServerButton.isDisposed() && licenseServerButton.getSelection()) {
			return LicenseOption.LICENSE_SERVER;
		} else if (leaseServerButton != null && !leaseServerButton.isDisposed() && leaseServerButton.getSelection()) { 
			return LicenseOption.LEASE_LICENSE_SERVER;
		} else if (dropLeaseButton != null && !dropLeaseButton.isDisposed() && dropLeaseButton.getSelection()) {
			return LicenseOption.DROP_LEASED_LICENSE_SERVER;
		}

		throw new RuntimeException("Invalid selection");
	}

	private static boolean isWidgetUsable(Control widget) {
		return (widget != null && !widget.isDisposed());
	}

	/**
	 * Next is always allowed, whatever the completeness state.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}
	
	/**
	 * This is the package-level static entry used by the port validator; it simply delegates to
	 * isValidPort.
	 */
	static boolean isValidPortText(String text) {
		return isValidPort(text);		
	}
	
}
