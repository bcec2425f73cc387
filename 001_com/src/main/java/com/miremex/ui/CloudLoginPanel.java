/*
 * Builds a wizard panel that signs the user in to a cloud service, either with email and password
 * or through a social provider. Once signed in, the user picks one of their cloud models as the
 * upload target, or names a new one and chooses its preview image, and sets the upload and publish
 * options. Widgets are created once in fixed groups, and those groups are shown or hidden together
 * by showLoggedInState, switchToLoginForm and setModelNamePanelVisible. Every choice is written
 * into the validator reached through the ValidationPage, usually followed by a refresh of the
 * wizard buttons. A successful sign-in leads to reloadModels, which fills the combo and calls
 * selectModel; that call drives name validation, the publish and maintenance state, and
 * refreshStatus.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.actions.cloud.LoginALCloudSocialAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_3_0.api.project.Model;
import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.components.ImageConstants;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.FormDatas;
import com.miremex.internal.util.PreviewImageUtil;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Builds its widgets through Display.getCurrent(), so it must be created on the SWT UI thread.
 */
public class CloudLoginPanel extends Composite {

	/**
	 * Gives access to the shared validator, which holds the login, selection and status values,
	 * and to the wizard whose buttons are refreshed after changes.
	 */
	private final ValidationPage validation;
	/**
	 * Sorted by name in loadModels. Combo index i maps to models.get(i - 1), because combo index 0
	 * is the "no model selected" entry.
	 */
	private List<Model> models = new ArrayList<>();

	/**
	 * Each list below holds the controls that are shown or hidden as one group.
	 */
	private List<Control> loginFormControls = new ArrayList<>();
	private List<Control> loggedInControls = new ArrayList<>();
	private List<Control> statusControls = new ArrayList<>();
	private List<Control> dropAreaControls = new ArrayList<>();
	private List<Control> errorControls = new ArrayList<>();
	private List<Control> modelNameControls = new ArrayList<>();
	private List<Control> previewControls = new ArrayList<>();

	private Text emailText;
	private Text passwordText;
	private Text modelNameText;
	private Label modelNameErrorIcon;
	private CCombo modelCombo;
	private Label modelLabel;
	private Label messageLabel;
	private Button rememberCredentialsCheckBox;
	private Button signInButton;
	private Label signedInAsLabel;
	private Label avatarLabel;
	private Label previewLabel;
	private TableViewer objectsViewer;
	private Table objectTable;
	private Composite previewCanvas;
	/**
	 * Owned by this panel: showPreview disposes the previous image only after a replacement has
	 * loaded.
	 */
	private Image previewImage;
	/**
	 * The one generated preview file that the label provider's dispose leaves on disk, because the
	 * validator's selectedOption refers to it.
	 */
	private String selectedImagePath;
	private String defaultImagePath;
	/**
	 * Cache of generated preview files, one per table element, so each preview is rendered once.
	 */
	private Map<AbstractContainerElement, String> imagePaths = new HashMap<>();

	private Button autoStartCheckBox;
	private Label usageLabel;
	private Button licenseCheckBox;
	private Label modelNameLabel;
	private Composite socialButtonsPanel;
	private Label socialHintLabel;
	private Label introLabel;
	private Label errorLabel;
	private Link purchaseLink;
	private Link settingsLink;
	private Label expirationLabel;

	/**
	 * Large icons for the sign-in buttons. Together with socialActions and the small-icon list, it
	 * stays null when the private cloud preference is set.
	 */
	private SocialLoginList socialLoginProviders;
	/**
	 * Keyed by provider name. createSocialButton fills it, and signInWithSocial looks actions up
	 * in it.
	 */
	private Map<String, LoginALCloudSocialAction> socialActions;
	/**
	 * Small icons, used only for the avatar next to the signed-in name.
	 */
	private SocialLoginList cachedSocialLoginProviders;

	private ControlDecoration errorDecoration;
	private Label maintenanceLabel;
	private Label renewLabel;

	/**
	 * Read once from the preference store. It turns off social sign-in and lets publishing be
	 * enabled without a maintenance expiration date.
	 */
	private boolean usePrivateCloud;

	public CloudLoginPanel(ValidationPage validation, Composite composite) {
		super(composite, SWT.NONE);

		this.validation = validation;

		usePrivateCloud = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UsePrivateCloud");

		// Stays null unless the stored login type matches a provider name, which is what triggers
		// an automatic social sign-in below.
		SocialLoginInfo socialInfo = null;
		if (!usePrivateCloud) {
			socialLoginProviders = SocialLoginList.loadLarge();
			socialActions = new HashMap<>(socialLoginProviders.size());
			cachedSocialLoginProviders = SocialLoginList.loadSmall();

			socialInfo = socialLoginProviders.findByName(validation.getValidator().getLoginType());
		}

		// The provider lists are loaded before createControls because it reads them to decide
		// whether to build the social row. The automatic sign-in runs afterwards because it reads
		// the text fields.
		FormDatas.applyLayout(this);

		createControls();

		// Social sign-in takes precedence. Email sign-in runs only when a non-empty login is
		// stored, remember-me is set and the validator still reports being logged in. In that case
		// signInWithEmail skips the server call and just reloads the models.
		if (!usePrivateCloud && socialInfo != null) {
			signInWithSocial(socialInfo);
		} else if (validation.getValidator().login.getValue() != null
				&& !validation.getValidator().login.getValue().isEmpty() && validation.getValidator().rememberMe.getValue()
				&& validation.getValidator().loggedIn.getValue()) {
			signInWithEmail();
		}
	}

	/**
	 * Creates every widget, hides every group except the login form, then sets the form
	 * attachments. Controls are attached relative to one another, so the attachment order follows
	 * the dependencies.
	 */
	@SuppressWarnings("unchecked")
	private void createControls() {

		introLabel = new Label(this, SWT.NONE);
		introLabel.setText(UiStrings.introText);

		Link registerLink = new Link(this, SWT.NONE);
		registerLink.setText(" <a>" + UiStrings.registerLinkText + "</a>.");
		registerLink.addListener(SWT.Selection, e -> LayoutUtils.openUrl(CloudRestHandler.getRegisterURL()));

		Label emailLabel = new Label(this, SWT.NONE);
		emailLabel.setText(UiStrings.emailLabelText);

		emailText = new Text(this, SWT.BORDER);
		// Prefilled from the stored login. The focus choice below and at the end of this method
		// depends on whether it is empty.
		emailText.setText(validation.getValidator().login.getValue());

		Label passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setText(ButtonStrings.passwordLabelText);

		passwordText = new Text(this, SWT.BORDER | SWT.PASSWORD);
		if (!emailText.getText().isEmpty()) {
			passwordText.setFocus();
		}
		passwordText.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				signInWithEmail();
			}
		});

		rememberCredentialsCheckBox = new Button(this, SWT.CHECK);
		rememberCredentialsCheckBox.setText(UiStrings.rememberCredentialsText);
		rememberCredentialsCheckBox.setSelection(validation.getValidator().rememberMe.getValue());

		signInButton = new Button(this, SWT.PUSH);
		signInButton.setText(UiStrings.signInText);
		signInButton.addListener(SWT.Selection, e -> signInWithEmail());

		// With remember-me set, the stored password is restored and focus moves to the sign-in
		// button so Enter submits directly.
		if (validation.getValidator().rememberMe.getValue()) {
			passwordText.setText(validation.getValidator().password.getValue());
			signInButton.setFocus();
		}

		loginFormControls.add(introLabel);
		loginFormControls.add(registerLink);
		loginFormControls.add(emailLabel);
		loginFormControls.add(emailText);
		loginFormControls.add(passwordLabel);
		loginFormControls.add(passwordText);
		loginFormControls.add(signInButton);
		loginFormControls.add(rememberCredentialsCheckBox);

		Label socialSeparator;
		if (socialLoginProviders != null && socialLoginProviders.size() > 0) {
			socialSeparator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
			loginFormControls.add(socialSeparator);

			// One column more than the provider count, so the caption label and every provider
			// icon fit on a single row.
			socialButtonsPanel = createGridPanel(this, socialLoginProviders.size() + 1);
			{
				Label socialLabel = new Label(socialButtonsPanel, SWT.NONE);
				socialLabel.setText(UiStrings.socialLabelText + ":");
				// The panel itself belongs to the login form group, so hiding the form also hides
				// the whole social row.
				loginFormControls.add(socialButtonsPanel);

				socialLoginProviders.stream().map(info -> createSocialButton(socialButtonsPanel, info))
						.forEach(loginFormControls::add);
			}
		} else {
			socialButtonsPanel = null;
			socialSeparator = null;
		}

		signedInAsLabel = new Label(this, SWT.NONE);

		avatarLabel = new Label(this, SWT.NONE);

		Link logOutLink = new Link(this, SWT.NONE);
		logOutLink.setText(UiStrings.switchToLoginText);
		logOutLink.addListener(SWT.Selection, e -> switchToLoginForm());

		statusControls.add(signedInAsLabel);
		statusControls.add(avatarLabel);
		statusControls.add(logOutLink);

		statusControls.forEach(w -> w.setVisible(false));

		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		messageLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

		// Frames messageLabel: its attachments further down use -10 offsets on all sides relative
		// to the label.
		Composite dropArea = new Composite(this, SWT.NONE);
		dropArea.addControlListener(
				new CompositeDropAreaPainter(3, Display.getCurrent().getSystemColor(SWT.COLOR_RED), null));

		dropAreaControls.add(dropArea);
		dropAreaControls.add(messageLabel);

		dropAreaControls.forEach(w -> w.setVisible(false));

		socialHintLabel = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);

		Color bg = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		Label modelSelectionLabel = new Label(this, SWT.NONE);
		modelSelectionLabel.setText(UiStrings.modelSelectionLabel);

		modelLabel = new Label(this, SWT.NONE);
		modelLabel.setText(UiStrings.modelLabelText);

		modelCombo = new CCombo(this, SWT.READ_ONLY | SWT.BORDER);
		modelCombo.setBackground(bg);
		// The placeholder at index 0 selects null, which switches the panel to creating a new
		// model.
		modelCombo.addListener(SWT.Selection,
				e -> selectModel(modelCombo.getSelectionIndex() == 0 ? null : models.get(modelCombo.getSelectionIndex() - 1)));

		previewLabel = new Label(this, SWT.RIGHT);
		previewLabel.setText(UiStrings.previewLabelText);

		objectTable = new Table(this, SWT.BORDER);
		objectsViewer = new TableViewer(objectTable);
		objectsViewer.setContentProvider(new ListContentProvider());
		objectsViewer.setLabelProvider(new ElementLabelProvider());
		// The preview table lists the run configuration's active object class first. After it come
		// the non-ignored experiments that use that same class.
		final com.miremex.objectmodel.elements.Model model = validation.getValidator().getModel();
		final List<AbstractContainerElement> elements = new ArrayList<>();
		ActiveObjectClass runConfigurationAOC = model.getRunConfiguration().getActiveObjectClass();
		elements.add(runConfigurationAOC);
		elements.addAll(model.getExperiments().stream().filter(ModelUtilities::notIgnored)
				.filter(e -> e.getActiveObjectClass().equals(runConfigurationAOC)).collect(Collectors.toList()));
		// Renders the preview file for an element the first time it is selected and caches its
		// path. Later selections reuse the cached file.
		objectsViewer.addSelectionChangedListener(e -> {
			AbstractContainerElement item = (AbstractContainerElement) (((IStructuredSelection) e.getSelection())
					.getFirstElement());
			String imagePath = imagePaths.get(item);
			if (imagePath == null) {
				imagePath = PreviewImageUtil.createPreviewImage(item, item.getModel().getFrame().getWidth(),
						item.getModel().getFrame().getHeight()).toString();
				imagePaths.put(item, imagePath);
			}
			showPreview(imagePath);

		});
		objectsViewer.setInput(elements);

		previewCanvas = new Composite(this, SWT.BORDER);
		previewCanvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (previewImage != null && !previewImage.isDisposed()) {
					Rectangle rect = previewImage.getBounds();
					e.gc.setAntialias(SWT.ON);
					// Scales the whole image into a fixed 160 by 100 area, which matches the
					// canvas size set in layoutControls.
					e.gc.drawImage(previewImage, 0, 0, rect.width, rect.height, 0, 0, 160, 100);
				}
			}
		});

		previewControls.add(previewLabel);
		previewControls.add(objectTable);
		previewControls.add(previewCanvas);

		previewControls.forEach(w -> w.setVisible(false));

		// The default preview is created and cached up front. The selection below then fires the
		// listener, which finds the path in the cache and shows it without rendering again.
		defaultImagePath = PreviewImageUtil.createPreviewImage(runConfigurationAOC, model.getFrame().getWidth(),
				model.getFrame().getHeight()).toString();
		imagePaths.put(runConfigurationAOC, defaultImagePath);
		objectsViewer.setSelection(new StructuredSelection(runConfigurationAOC));

		autoStartCheckBox = new Button(this, SWT.CHECK);
		autoStartCheckBox.setText(UiStrings.autoStartText);
		autoStartCheckBox.setSelection(validation.getValidator().uploadSources.getValue());
		autoStartCheckBox.addListener(SWT.Selection, e -> saveAutoStart());

		{
			usageLabel = new Label(this, SWT.WRAP);
			usageLabel.setText(UiStrings.usageLabelText);
		}

		{
			licenseCheckBox = new Button(this, SWT.CHECK);
			// Uses the same text as renewLabel. setPublishState moves that text between the
			// checkbox and the label depending on whether the box is enabled.
			licenseCheckBox.setText(UiStrings.renewText);
			licenseCheckBox.addListener(SWT.Selection, e -> saveLicenseChoice());

			renewLabel = new Label(this, SWT.WRAP);
			renewLabel.setText(UiStrings.renewText);
			renewLabel.setVisible(false);
		}

		{
			maintenanceLabel = new Label(this, SWT.WRAP);
			maintenanceLabel.setVisible(false);
		}

		{
			errorLabel = new Label(this, SWT.WRAP);
			errorLabel.setText(UiStrings.maintenanceExpiredText + "\n" + UiStrings.renewHintText);

			purchaseLink = new Link(this, SWT.WRAP);
			purchaseLink.setText(UiStrings.purchaseLinkText);
			purchaseLink
					.addListener(SWT.Selection, e -> LayoutUtils.openUrl("https://store.example/purchase/"));

			settingsLink = new Link(this, SWT.WRAP);
			// Reads the cloud model when the link is clicked. The link is visible only when
			// computeStatus reports an error, and that requires a non-null cloud model.
			settingsLink.addListener(SWT.Selection, e -> LayoutUtils.openUrl(
					CloudRestHandler.getExportedModelSettingsLink(validation.getValidator().cloudModel.getValue().uuid)));
			settingsLink.setText(UiStrings.settingsLinkText);

			expirationLabel = new Label(this, SWT.WRAP);
			expirationLabel.setText(UiStrings.expirationLabelText);

			// Shown or hidden by refreshStatus together with the error controls.
			errorDecoration = new ControlDecoration(errorLabel, SWT.TOP | SWT.LEFT);
			errorDecoration.setImage(ImageConstants.ERROR_DECORATOR);
			errorDecoration.hide();
		}

		loggedInControls.add(modelSelectionLabel);
		loggedInControls.add(modelLabel);
		loggedInControls.add(modelCombo);
		loggedInControls.add(autoStartCheckBox);
		loggedInControls.add(usageLabel);
		loggedInControls.add(licenseCheckBox);

		loggedInControls.forEach(w -> w.setVisible(false));

		errorControls.add(errorLabel);
		errorControls.add(purchaseLink);
		errorControls.add(settingsLink);
		errorControls.add(expirationLabel);

		errorControls.forEach(w -> w.setVisible(false));

		{
			modelNameLabel = new Label(this, SWT.NONE);
			modelNameLabel.setText(UiStrings.modelNameLabelText);

			modelNameText = new Text(this, SWT.BORDER);
			// Runs on every edit, including the generated name that setModelNamePanelVisible puts
			// in the field.
			modelNameText.addModifyListener(e -> validateModelName());

			modelNameErrorIcon = new Label(this, SWT.NONE);

			modelNameControls.add(modelNameLabel);
			modelNameControls.add(modelNameText);
			modelNameControls.add(modelNameErrorIcon);

			modelNameControls.forEach(w -> w.setVisible(false));
		}

		if (emailText.getText().isEmpty()) {
			emailText.setFocus();
		}

		setTabList(new Control[] { emailText, passwordText, rememberCredentialsCheckBox, signInButton, modelCombo,
				modelNameText, autoStartCheckBox, licenseCheckBox });

		FormDatas.attach(introLabel).toLeft(10).toTop(10);
		FormDatas.attach(registerLink).atTopTo(introLabel, 0, SWT.CENTER).atLeftTo(introLabel);

		FormDatas.attach(emailLabel).toLeft(10).atTopTo(introLabel, 10);

		FormDatas.attach(emailText).toLeft(10).atTopTo(emailLabel, 2).withWidth(200);
		FormDatas.attach(passwordLabel).atLeftTo(emailText, 10).atTopTo(emailLabel, 0, SWT.TOP);
		FormDatas.attach(passwordText).atLeftTo(emailText, 10).atTopTo(passwordLabel, 2).withWidth(200);

		FormDatas.attach(rememberCredentialsCheckBox).atLeftTo(passwordText, 0, SWT.LEFT).atTopTo(passwordText, 2);

		FormDatas.attach(signInButton).atTopTo(passwordText, 0, SWT.CENTER).atLeftTo(passwordText, 10);

		FormDatas.attach(messageLabel).atLeftTo(signInButton, 20).atTopTo(passwordText, 0, SWT.CENTER).toRight(10);
		FormDatas.attach(dropArea).atLeftTo(messageLabel, -10, SWT.LEFT).atTopTo(messageLabel, -10, SWT.TOP)
				.atBottomTo(messageLabel, -10, SWT.BOTTOM).atRightTo(messageLabel, -10, SWT.RIGHT);

		if (socialButtonsPanel != null) {
			FormDatas.attach(socialSeparator).atTopTo(rememberCredentialsCheckBox, 20).atLeftTo(emailText, 0, SWT.LEFT)
					.toRight(10);
			FormDatas.attach(socialButtonsPanel).toLeft(5).atTopTo(socialSeparator, 20);
		}

		FormDatas.attach(signedInAsLabel).toLeft(10).atTopTo(passwordText, 0, SWT.TOP);
		FormDatas.attach(avatarLabel).atLeftTo(signedInAsLabel, 10).atTopTo(signedInAsLabel, 0, SWT.CENTER);
		FormDatas.attach(logOutLink).atLeftTo(avatarLabel, 10).atTopTo(signedInAsLabel, 0, SWT.CENTER);

		if (socialButtonsPanel != null) {
			FormDatas.attach(socialHintLabel).atTopTo(socialButtonsPanel, 20).atLeftTo(introLabel, 0, SWT.LEFT)
					.toRight(10);
		} else {
			FormDatas.attach(socialHintLabel).atTopTo(rememberCredentialsCheckBox, 20).atLeftTo(introLabel, 0, SWT.LEFT)
					.toRight(10);
		}

		FormDatas.attach(modelSelectionLabel).atTopTo(socialHintLabel, 20).toLeft(10);

		FormDatas.attach(modelLabel).atTopTo(modelCombo, 0, SWT.CENTER).atLeftTo(introLabel, 0, SWT.LEFT);
		// Its left edge depends on modelNameLabel, whose attachment is set in layoutControls.
		FormDatas.attach(modelCombo).atTopTo(modelSelectionLabel, 10).atLeftTo(modelNameLabel, 10).withWidth(130);

		// Gives autoStartCheckBox its position, which the usage, license, maintenance and error
		// rows below are attached to.
		layoutControls(true);

		FormDatas.attach(usageLabel).atTopTo(autoStartCheckBox, 5).atLeftTo(autoStartCheckBox, 17, SWT.LEFT)
				.toRight(10);
		FormDatas.attach(licenseCheckBox).atTopTo(usageLabel, 15).atLeftTo(autoStartCheckBox, 0, SWT.LEFT);
		FormDatas.attach(renewLabel).atTopTo(licenseCheckBox, 0, SWT.CENTER).atLeftTo(licenseCheckBox, 17, SWT.LEFT);
		FormDatas.attach(maintenanceLabel).atTopTo(licenseCheckBox, 5).atLeftTo(licenseCheckBox, 17, SWT.LEFT)
				.toRight(10);
		FormDatas.attach(errorLabel).atTopTo(licenseCheckBox, 15).atLeftTo(licenseCheckBox, 0, SWT.LEFT).toRight(10);
		FormDatas.attach(purchaseLink).atTopTo(errorLabel, 2).atLeftTo(errorLabel, 0, SWT.LEFT).toRight(10);
		FormDatas.attach(settingsLink).atTopTo(purchaseLink, 2).atLeftTo(purchaseLink, 0, SWT.LEFT).toRight(10);
		FormDatas.attach(expirationLabel).atTopTo(settingsLink, 2).atLeftTo(settingsLink, 0, SWT.LEFT).toRight(10);
	}

	/**
	 * With true, places the model name row, then the preview table and canvas, then the auto-start
	 * checkbox under the table. With false, the checkbox sits directly under the model row. A full
	 * relayout follows either way.
	 */
	private void layoutControls(boolean loggedIn) {
		if (loggedIn) {
			FormDatas.attach(modelNameLabel).toLeft(10).atTopTo(modelLabel, 15);
			FormDatas.attach(modelNameText).atTopTo(modelCombo, 10).atLeftTo(modelNameLabel, 10).withWidth(200);
			FormDatas.attach(modelNameErrorIcon).atTopTo(modelCombo, 10).atLeftTo(modelNameText, 10).withWidth(20)
					.withHeight(20);

			FormDatas.attach(previewLabel).toLeft(10).atTopTo(modelNameLabel, 15);
			FormDatas.attach(objectTable).atTopTo(modelNameText, 10).atLeftTo(previewLabel, 57).withHeight(83);
			FormDatas.attach(previewCanvas).atTopTo(modelNameText, 10).atLeftTo(objectTable, 10).withWidth(160)
					.withHeight(100);
			// Each time the name panel opens, the canvas and the stored selected path return to
			// the run configuration preview.
			showPreview(defaultImagePath);

			FormDatas.attach(autoStartCheckBox).atTopTo(objectTable, 15).atLeftTo(previewLabel, 0, SWT.LEFT);
		} else {
			FormDatas.attach(autoStartCheckBox).atTopTo(modelLabel, 15).atLeftTo(modelLabel, 0, SWT.LEFT);
		}
		layout(true, true);
	}

	/**
	 * Records the path both locally, which keeps the file from being deleted on dispose, and in
	 * the validator's selectedOption.
	 */
	public void setImagePath(String imagePath) {
		selectedImagePath = imagePath;
		validation.getValidator().selectedOption.setValue(imagePath);
	}

	/**
	 * If the file cannot be loaded, the error is logged and the current preview stays unchanged.
	 * The old image is disposed only once the new one exists, so the canvas never paints a
	 * disposed image.
	 */
	private void showPreview(String imagePath) {
		Image image = null;
		try {
			image = new Image(getDisplay(), imagePath);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if (image != null && !image.isDisposed()) {
			if (previewImage != null && !previewImage.isDisposed()) {
				previewImage.dispose();
			}
			previewImage = image;
			setImagePath(imagePath);
			previewCanvas.redraw();
		}
	}

	/**
	 * When signed in, the status line moves to the top in place of the hidden form, and the
	 * separator follows it. When signed out, the separator sits under the social row if there is
	 * one, otherwise under the remember-me checkbox.
	 */
	private void layoutSignInState(boolean loggedIn) {
		if (loggedIn) {
			FormDatas.attach(signedInAsLabel).toLeft(10).toTop(10);
			FormDatas.attach(socialHintLabel).atTopTo(signedInAsLabel, 20).atLeftTo(introLabel, 0, SWT.LEFT).toRight(10);
		} else {
			FormDatas.attach(signedInAsLabel).toLeft(10).atTopTo(passwordText, 0, SWT.TOP);
			if (socialButtonsPanel != null) {
				FormDatas.attach(socialHintLabel).atTopTo(socialButtonsPanel, 20).atLeftTo(introLabel, 0, SWT.LEFT).toRight(10);
			} else {
				FormDatas.attach(socialHintLabel).atTopTo(rememberCredentialsCheckBox, 20).atLeftTo(introLabel, 0, SWT.LEFT).toRight(10);
			}
		}
		this.layout(true, true);
	}

	/**
	 * Re-reads the upload flag from the validator. saveAutoStart then writes it back and refreshes
	 * the buttons and the usage label.
	 */
	public void refresh() {
		autoStartCheckBox.setSelection(validation.getValidator().uploadSources.getValue());
		saveAutoStart();
	}

	private void saveAutoStart() {
		validation.getValidator().uploadSources.setValue(autoStartCheckBox.getSelection());
		validation.getWizard().getContainer().updateButtons();
		updateUsageLabel();
	}

	private void saveLicenseChoice() {
		validation.getValidator().publishModel.setValue(licenseCheckBox.getSelection());
		validation.getWizard().getContainer().updateButtons();
	}

	/**
	 * Only hides the label while signed out. When signed in, its visibility comes from the
	 * logged-in group.
	 */
	private void updateUsageLabel() {
		if (!validation.getValidator().loggedIn.getValue()) {
			usageLabel.setVisible(false);
			return;
		}
	}

	/**
	 * inProgress is true only while a new model is being named, as set by selectModel(null).
	 * Outside that mode, name errors are cleared and the icon removed. An empty name sets an error
	 * status and leaves loginError null. Any other trimmed name is stored in loginError, whether
	 * or not it is taken.
	 */
	private void validateModelName() {
		if (!validation.getValidator().inProgress.getValue()) {
			validation.getValidator().loginError.setValue(null);
			validation.getWizard().getContainer().updateButtons();
			validation.getValidator().loginStatus.setValue(Status.OK_STATUS);
			validation.updateMessage();

			modelNameErrorIcon.setImage(null);
			return;
		}

		String name = modelNameText.getText();
		if (name == null || name.trim().isEmpty()) {
			validation.getValidator().loginError.setValue(null);
			validation.getWizard().getContainer().updateButtons();
			validation.getValidator().loginStatus.setValue(new Status(IStatus.ERROR, "com.miremex.core", UiStrings.emptyModelNameError));
			validation.updateMessage();

			modelNameErrorIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			modelNameErrorIcon.setToolTipText(UiStrings.emptyModelNameError);
			return;
		}

		// Example: "  Foo " becomes "Foo". If a model named "foo" exists, isNameTaken matches it
		// because the comparison ignores case.
		name = name.trim();

		if (isNameTaken(name)) {
			String errorMessage = String.format(UiStrings.nameTakenFormat, name);
			validation.getValidator().loginStatus.setValue(new Status(IStatus.ERROR, "com.miremex.core", errorMessage));
			validation.updateMessage();

			modelNameErrorIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			modelNameErrorIcon.setToolTipText(errorMessage);
		} else {
			validation.getValidator().loginStatus.setValue(Status.OK_STATUS);
			validation.updateMessage();

			modelNameErrorIcon.setImage(null);
		}

		validation.getValidator().loginError.setValue(name);
		validation.getWizard().getContainer().updateButtons();
	}

	/**
	 * Appends " (n)" until the name is free. Example: if the model is "Traffic" and the cloud
	 * already holds "Traffic" and "traffic (1)", then "Traffic" and "Traffic (1)" are both taken
	 * and "Traffic (2)" is returned. The loop ends because the model list is finite.
	 */
	private String generateUniqueName() {
		String name = validation.getValidator().getModel().getName();
		String nameToTest = name;
		int idx = 1;
		while (isNameTaken(nameToTest)) {
			nameToTest = name + " (" + idx + ")";
			idx++;
		}

		return nameToTest;
	}

	/**
	 * Compares against the models loaded by the last reloadModels, ignoring case.
	 */
	private boolean isNameTaken(String name) {
		return models.stream().anyMatch(m -> m.name.equalsIgnoreCase(name));
	}

	/**
	 * Generates the name before showing the row. setText fires the modify listener, and
	 * validateModelName runs again after the relayout so the status matches the final mode.
	 */
	private void setModelNamePanelVisible(boolean modelNamePanelVisible) {
		if (modelNamePanelVisible) {
			modelNameText.setText(generateUniqueName());
		}
		modelNameControls.forEach(w -> w.setVisible(modelNamePanelVisible));
		previewControls.forEach(w -> w.setVisible(modelNamePanelVisible));

		layoutControls(modelNamePanelVisible);
		validateModelName();
	}

	/**
	 * The avatar appears only when the current login type matches a cached provider. In
	 * private-cloud mode that list is null, so no avatar is shown. Each call creates a new avatar
	 * image from the provider's bytes.
	 */
	private void updateSignedInLabel() {
		String name = ALCloudManager.INSTANCE.getUserName(false);

		SocialLoginInfo info = cachedSocialLoginProviders == null ? null
				: cachedSocialLoginProviders.findByName(validation.getValidator().getLoginType());

		signedInAsLabel.setText(String.format(UiStrings.signedInAsFormat, name));

		if (info != null) {
			avatarLabel.setImage(new Image(Display.getCurrent(), new ByteArrayInputStream(info.getImage())));
			avatarLabel.setVisible(true);
		} else {
			avatarLabel.setImage(null);
			avatarLabel.setVisible(false);
		}
	}

	/**
	 * Copies the form into the validator first, because logInByEmail receives the validator. The
	 * server is contacted only when the validator is not already logged in; otherwise status stays
	 * -1 and the models are simply reloaded.
	 */
	private void signInWithEmail() {
		validation.getValidator().login.setValue(emailText.getText());
		validation.getValidator().password.setValue(passwordText.getText());
		validation.getValidator().rememberMe.setValue(rememberCredentialsCheckBox.getSelection());
		validation.getValidator().setLoginType("email");

		int status = -1;
		try {
			if (!validation.getValidator().loggedIn.getValue()) {
				try {
					ALCloudManager.INSTANCE.signOut();
				} catch (Exception e) {
					ErrorHandlingUtils.log(e);
				}
				// The first element of the result is the HTTP status code that the branches below
				// inspect.
				status = ALCloudManager.INSTANCE.logInByEmail(validation.getValidator()).getFirst();
			}
			if (validation.getValidator().loggedIn.getValue()) {
				reloadModels();
				showLoggedInState(true);
			} else if (status == HttpStatus.SC_UNAUTHORIZED) {
				// If the submitted login is empty, the password is cleared and focus returns to
				// the email field. Otherwise the password is selected for retyping.
				if (validation.getValidator().login.getValue().isEmpty()) {
					passwordText.setText("");
					emailText.selectAll();
					emailText.setFocus();
				} else {
					passwordText.selectAll();
					passwordText.setFocus();
				}
				showMessage(UiStrings.loginFailedText, null);
			} else {
				// Used for any failure other than 401, and also for the -1 left when no login call
				// was made.
				showMessage(UiStrings.statusErrorPrefix + ": " + HttpStatus.getStatusText(status), null);
			}
		} catch (CloudExpirationDateException e) {
			showError(UiStrings.licenseExpiredText, e);
		} catch (UnsupportedCloudAPIVersionException e) {
			showError(String.format(UiStrings.apiVersionFormat, CloudRestHandler.CLOUD_API_VERSION()), e);
		} catch (IOException e) {
			showError(UiStrings.connectionErrorText, e);
		}
	}

	/**
	 * Clears the cookies, which reloadModels uses as the access token, and the logged-in flag.
	 * showMessage then switches the panel back to the login form.
	 */
	private void showError(String status, Exception e) {
		ErrorHandlingUtils.log(e);
		validation.getValidator().cookies.clear();
		validation.getValidator().loggedIn.setValue(false);
		passwordText.selectAll();
		passwordText.setFocus();
		showMessage(status, e.getLocalizedMessage());
	}

	/**
	 * The login type is set before the lookup and reset to empty on every failure path. If it were
	 * left set, the constructor would match it and try social sign-in again.
	 */
	private void signInWithSocial(SocialLoginInfo info) {
		validation.getValidator().setLoginType(info.getName());
		validation.getValidator().rememberMe.setValue(rememberCredentialsCheckBox.getSelection());

		LoginALCloudSocialAction action = socialActions.get(info.getName());

		if (action == null) {
			showMessage(UiStrings.loginFailedText, null);
			validation.getValidator().setLoginType("");
			return;
		}

		int status = -1;
		try {
			if (!validation.getValidator().loggedIn.getValue()) {
				try {
					ALCloudManager.INSTANCE.signOut();
				} catch (Exception e) {
					ErrorHandlingUtils.log(e);
				}

				// The provider action runs before logInBySocial reads the validator.
				action.run();

				status = ALCloudManager.INSTANCE.logInBySocial(validation.getValidator(), info).getFirst();

			}
			if (validation.getValidator().loggedIn.getValue()) {
				reloadModels();
				showLoggedInState(true);
			} else if (status == HttpStatus.SC_UNAUTHORIZED) {
				validation.getValidator().setLoginType("");
				if (validation.getValidator().login.getValue().isEmpty()) {
					emailText.selectAll();
					emailText.setFocus();
				}
				showMessage(UiStrings.loginFailedText, null);
			} else {
				validation.getValidator().setLoginType("");
				showMessage(UiStrings.statusErrorPrefix + ": " + HttpStatus.getStatusText(status), null);
			}
		} catch (CloudExpirationDateException e) {
			showSocialError(UiStrings.licenseExpiredText, e);
		} catch (IOException e) {
			showSocialError(UiStrings.connectionErrorText, e);
		}
	}

	/**
	 * Same as showError, but also resets the login type so the constructor's provider lookup finds
	 * no match for it.
	 */
	private void showSocialError(String status, Exception e) {
		ErrorHandlingUtils.log(e);
		validation.getValidator().cookies.clear();
		validation.getValidator().loggedIn.setValue(false);
		validation.getValidator().setLoginType("");
		passwordText.selectAll();
		passwordText.setFocus();
		showMessage(status, e.getLocalizedMessage());
	}

	/**
	 * The tooltip is replaced only when one is given. The label is sized to its text before the
	 * relayout so the drop-area frame fits it. showLoggedInState(false) then shows the message
	 * together with the login form.
	 */
	private void showMessage(String s, String tooltip) {
		messageLabel.setText(s);
		if (tooltip != null) {
			messageLabel.setToolTipText(tooltip);
		}

		messageLabel.setSize(messageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		layout(true, true);
		showLoggedInState(false);
	}

	/**
	 * null starts naming a new model: publishing is pre-checked, but the box is enabled only with
	 * a maintenance expiration date or a private cloud, and the maintenance message explains a
	 * disabled box. For an existing model, the box mirrors its published flag and is disabled, and
	 * the published text shows when computeStatus is OK.
	 */
	private void selectModel(Model model) {

		if (model == null) {
			validation.getValidator().cloudModel.setValue(null);
			validation.getValidator().inProgress.setValue(true);

			modelCombo.setText(UiStrings.noModelSelectedText);

			boolean publishEnabled = CloudRestHandler.getMaintenanceExpirationDate() != null || usePrivateCloud;
			setPublishState(true, publishEnabled);
			setMaintenanceMessage(!publishEnabled, UiStrings.maintenanceExpiredText);

			setModelNamePanelVisible(true);
		} else {
			modelCombo.setText(model.name);
			validation.getValidator().cloudModel.setValue(model);
			validation.getValidator().inProgress.setValue(false);

			setModelNamePanelVisible(false);

			validation.getValidator().publishModel.setValue(model.published);
			setPublishState(model.published, false);
			setMaintenanceMessage(computeStatus() == Status.OK_STATUS, UiStrings.publishedStatusText);
		}

		refreshStatus();
	}

	/**
	 * When the box is disabled, its own text is cleared and renewLabel, attached beside it, shows
	 * the same text instead.
	 */
	private void setPublishState(boolean checked, boolean enabled) {
		licenseCheckBox.setSelection(checked);
		licenseCheckBox.setEnabled(enabled);
		licenseCheckBox.setText(enabled ? UiStrings.renewText : "");
		renewLabel.setVisible(!enabled);
		layout(true);
	}

	private void setMaintenanceMessage(boolean visible, String text) {
		maintenanceLabel.setText(text);
		maintenanceLabel.setVisible(visible);
	}

	/**
	 * hasError compares by identity, which works because computeStatus returns the
	 * Status.OK_STATUS singleton itself. The last call copies the license checkbox into
	 * publishModel, so every status refresh also re-syncs that value.
	 */
	private void refreshStatus() {
		IStatus status = computeStatus();
		boolean hasError = status != Status.OK_STATUS;

		errorControls.forEach(w -> w.setVisible(hasError));

		if (hasError) {
			errorDecoration.show();
		} else {
			errorDecoration.hide();
		}

		errorDecoration.getControl().getParent().redraw();

		validation.getValidator().uploadStatus.setValue(status);

		validation.updateMessage();

		updateUsageLabel();
		saveLicenseChoice();
	}

	/**
	 * An error is reported only for an existing, unpublished model when the validator has no
	 * maintenance expiration date and the model's own date has passed.
	 */
	private IStatus computeStatus() {
		Model cloudModel = validation.getValidator().cloudModel.getValue();
		if (cloudModel != null && !cloudModel.published && validation.getValidator().getMaintenanceExpirationDate() == null) {
			if (isMaintenanceExpired(cloudModel)) {
				return new Status(IStatus.ERROR, "com.miremex.core", UiStrings.notPublishedText);
			}
		}
		return Status.OK_STATUS;
	}

	// A model without a maintenance expiration date counts as expired
	private boolean isMaintenanceExpired(Model m) {
		// The model's date is parsed as ISO date-time. A date at or after now gives compareTo <=
		// 0, so the model is not expired. A malformed date makes parse throw.
		if (m.maintenanceExpirationDate != null && LocalDateTime.now()
				.compareTo(LocalDateTime.parse(m.maintenanceExpirationDate, DateTimeFormatter.ISO_DATE_TIME)) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Fetches the "models" collection with the access token and sorts it by name, ignoring case,
	 * so the combo order matches the list indices.
	 */
	private List<Model> loadModels(String accessToken) throws IOException {
		List<Model> models = CloudRestHandler.getObjects("models", accessToken, Model.class);
		models.sort(StringUtilities.comparingIgnoringCase(m -> m.name));
		return models;
	}

	/**
	 * The combo is rebuilt with the placeholder first and then the names in list order, which
	 * keeps combo index i mapped to models.get(i - 1). Adding items fires no selection event, so
	 * selectModel is called explicitly and sets the final cloudModel and inProgress values.
	 */
	private void reloadModels() throws IOException {
		models = loadModels(validation.getValidator().cookies.getValue());

		modelCombo.removeAll();
		validation.getValidator().cloudModel.setValue(null);
		validation.getValidator().inProgress.setValue(false);
		modelCombo.add(UiStrings.noModelSelectedText);
		validation.getValidator().inProgress.setValue(true);
		models.stream().forEach(m -> modelCombo.add(m.name));

		selectModel(findCloudModel(validation.getValidator().getModel(), models));

		// Example: natural widths of 150 for the combo and 120 for the name field give w = 150 +
		// 50 = 200. The combo becomes 200 wide and the name field 192.
		int w = Math.max(modelCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x,
				modelNameText.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x);
		w += 50;
		((FormData) modelCombo.getLayoutData()).width = w;
		((FormData) modelNameText.getLayoutData()).width = w - 8;
	}

	/**
	 * Prefers a model with the same cloud UUID and falls back to an exact, case-sensitive name
	 * match. It returns null when neither exists. The fallback stream is evaluated even when the
	 * UUID matches.
	 */
	private Model findCloudModel(com.miremex.objectmodel.elements.Model model, List<Model> models) {
		return models.stream().filter(m -> m.uuid.equals(model.getCloudModelUuid())).findFirst()
				.orElse(models.stream().filter(m -> m.name.equals(model.getName())).findFirst().orElse(null));
	}

	/**
	 * showMessage calls this with false to bring back the login form and the message frame. The
	 * error controls are left as they are.
	 */
	private void showLoggedInState(boolean loggedIn) {
		updateSignedInLabel();

		loggedInControls.forEach(w -> w.setVisible(loggedIn));
		dropAreaControls.forEach(w -> w.setVisible(!loggedIn));
		loginFormControls.forEach(w -> w.setVisible(!loggedIn));
		statusControls.forEach(w -> w.setVisible(loggedIn));

		layoutSignInState(loggedIn);

		if (loggedIn) {
			modelCombo.setFocus();
		}

		if (validation.getWizard().getContainer() != null) {
			validation.getWizard().getContainer().updateButtons();
		}

		updateUsageLabel();
	}

	/**
	 * The validator is cleared before the widgets change, so that validateModelName (with
	 * inProgress false) clears name errors and refreshStatus (with no cloud model) hides the error
	 * controls.
	 */
	private void switchToLoginForm() {
		validation.getValidator().inProgress.setValue(false);
		validation.getValidator().cloudModel.setValue(null);
		validation.getValidator().loggedIn.setValue(false);
		validation.getValidator().setLoginType("");

		updateSignedInLabel();

		loggedInControls.forEach(w -> w.setVisible(false));
		errorControls.forEach(w -> w.setVisible(false));
		dropAreaControls.forEach(w -> w.setVisible(false));
		loginFormControls.forEach(w -> w.setVisible(true));
		statusControls.forEach(w -> w.setVisible(false));
		renewLabel.setVisible(false);
		maintenanceLabel.setVisible(false);

		layoutSignInState(false);

		setModelNamePanelVisible(false);

		if (validation.getWizard().getContainer() != null) {
			validation.getWizard().getContainer().updateButtons();
		}

		updateUsageLabel();
		refreshStatus();
	}

	/**
	 * A grid with tight vertical spacing and no vertical margin, one column per cell of the row.
	 */
	private Composite createGridPanel(Composite parent, int columns) {
		Composite buttonPanel = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(columns, false);
		gl.verticalSpacing = 2;
		gl.marginHeight = 0;
		buttonPanel.setLayout(gl);

		return buttonPanel;
	}

	/**
	 * Sizes the cell to the provider image and switches to a hand cursor on hover. Mouse-up and
	 * double-click both start sign-in. The action is registered under the provider name for
	 * signInWithSocial.
	 */
	private Label createSocialButton(Composite parent, SocialLoginInfo info) {
		Label label = new Label(parent, SWT.NONE);

		LoginALCloudSocialAction action = new LoginALCloudSocialAction(info);
		Image image = new Image(Display.getCurrent(), new ByteArrayInputStream(info.getImage()));
		GridData gridData = new GridData();
		gridData.minimumHeight = image.getImageData().height;
		gridData.minimumWidth = image.getImageData().width;
		label.setLayoutData(gridData);
		label.setImage(image);
		label.setToolTipText(info.getName());

		label.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				signInWithSocial(info);
			}

			@Override
			public void mouseDown(MouseEvent e) {}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				signInWithSocial(info);
			}
		});

		label.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				label.setCursor(Cursors.ARROW);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				label.setCursor(Cursors.HAND);
			}
		});

		socialActions.put(info.getName(), action);

		return label;
	}

	/**
	 * Labels table rows as "name: class name". For experiments the class is the experiment's
	 * active object class.
	 */
	class ElementLabelProvider extends LabelProvider {
		public final ImageManager imageManager = ImageManager
				.getInstance(MireMexUIPlugin.getDefault().getBundle());

		private final ImageRegistry imageRegistry = new ImageRegistry();

		@Override
		public String getText(Object element) {
			StringBuilder name = new StringBuilder().append(((IModelElement) element).getName());
			ActiveObjectClass aoc = element instanceof ActiveObjectClass
					? (ActiveObjectClass) element
					: ((Experiment) element).getActiveObjectClass();
			name = aoc != null ? name.append(": ").append(aoc.getName()) : name;
			return name.toString();
		}

		/**
		 * Images are cached per image name, with a separate key when a 3D overlay is needed. The
		 * registry owns them and disposes them in dispose.
		 */
		public Image getImage(Object element) {
			String imageName = imageManager.findImageName(element);
			if (imageName == null) {
				ErrorHandlingUtils.log("Image name not found for " + element);
				return null;
			}
			String key = imageName;
			if (ImageManager.requires3DDecoration(element)) {
				key = imageName + "_3D_Overlay";
			}

			Image image = imageRegistry.get(key);
			if (image == null) {
				ImageDescriptor baseImage = imageManager.findImage(imageName, ImageManager.ImageType.OBJECT);
				if (baseImage == null) {
					return null;
				}
				image = imageManager.decorateImage(element, baseImage).createImage();
				imageRegistry.put(key, image);
			}
			return image;
		}

		/**
		 * Besides the registry images, this deletes every cached preview file except
		 * selectedImagePath, which the validator still refers to.
		 */
		@Override
		public void dispose() {
			super.dispose();
			imageRegistry.dispose();
			imagePaths.values().stream().filter(s -> !s.equals(selectedImagePath))
					.forEach(ExceptionUtils.rethrowConsumer(s -> Files.delete(Paths.get(s))));
		}
	}

	/**
	 * The viewer's input is the element list built in createControls. getElements returns it as an
	 * array.
	 */
	private class ListContentProvider implements IStructuredContentProvider {

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return ((List<?>) inputElement).toArray();
		}
	}
}
