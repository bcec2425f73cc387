/*
 * Builds the cloud step of a wizard page. The user signs in with an email and password, or through
 * a browser flow when the service supports external authentication, then picks one of their cloud
 * models or a new one as the upload target. Controls sit in lists (login, account, model, model
 * name, preview) that are shown or hidden together as the sign-in state changes, and the layout
 * methods re-point their FormDatas attachments. Choices go into the wizard page's settings object,
 * which the page reads when it updates its status and buttons. A sign-in runs logIn, then
 * loadModels, selectModel and validateModelName, then showSignedIn and checkAuthorization; preview
 * images are generated to files, cached per element and cleaned up when the label provider is
 * disposed.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.actions.cloud.CloudEntrypoint;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.actions.cloud.LoginALCloudBrowserAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelDto;
import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.FormDatas;
import com.miremex.internal.util.PreviewImages;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.javatuples.Pair;

public class CloudLoginPanel extends Composite {
    private final CloudWizardPage wizardPage;

    /**
     * The signed-in user's cloud models, sorted by name ignoring case. The combo holds one extra
     * entry at index 0 for a new model, so combo index k maps to models.get(k - 1). The list is
     * empty until loadModels runs.
     */
    private List<ModelDto> models = new ArrayList<>();

    /**
     * Each list groups controls whose visibility is switched together by showSignedIn, signOut or
     * setModelSectionVisible.
     */
    private List<Control> loginControls = new ArrayList<>();
    private List<Control> modelControls = new ArrayList<>();
    /**
     * Holds the error label and its red border. showSignedIn makes them visible only while the
     * user is not signed in.
     */
    private List<Control> signedInControls = new ArrayList<>();
    private List<Control> accountControls = new ArrayList<>();
    private List<Control> modelNameControls = new ArrayList<>();
    private List<Control> previewControls = new ArrayList<>();

    private Label warningIcon;
    private Link warningLink;

    private Text emailText;
    private Text passwordText;
    private Text modelNameText;
    private Label nameStatusIcon;
    private CCombo modelCombo;

    private Label modelLabel;
    private Label errorLabel;
    private Button rememberCheck;
    private Button loginButton;
    private Label userLabel;

    private Label previewLabel;
    private TableViewer objectViewer;
    private Table objectTable;
    private Composite previewCanvas;
    private Image previewImage;
    /**
     * Path of the image now shown on the canvas, mirrored into the settings by setPreviewPath.
     * dispose keeps this file and deletes the other generated previews.
     */
    private String previewPath;
    /**
     * Preview of the run configuration's active object class. While this is null, updatePreview
     * returns at once and no preview is ever shown.
     */
    private String defaultImagePath;
    /**
     * Generated preview file per table element, so each element's preview is rendered at most
     * once.
     */
    private Map<OMAbstractContainerElement, String> imageFiles = new HashMap<>();

    private Button keepCheck;
    private Label publishHintLabel;

    private Button publishedCheck;
    private Label modelNameLabel;
    private Composite signInComposite;
    private Label statusLabel;
    private Label registerLabel;
    private Label publishedHintLabel;
    private Label publishedNoteLabel;

    /**
     * Fixed at construction. When true, the email, password, remember and login controls and
     * registerLabel are never created and stay null, which is why later code branches on this flag
     * or null-checks them.
     */
    private final boolean externalAuth;

    public CloudLoginPanel(CloudWizardPage wizardPage, Composite parent) {
        super(parent, SWT.NONE);
        this.wizardPage = wizardPage;

        // Read once: the form of the whole login section depends on whether the cloud reports
        // external authentication.
        externalAuth = ALCloudManager.INSTANCE.checkIsFeatureSupportedSafe(CloudEntrypoint.APIFeature.EXTERNAL_AUTH);

        FormDatas.applyLayout(this);
        buildControls();

        // Signs in automatically when an email is saved, the password is remembered and the
        // settings still say signed in. This must come after buildControls, because logIn reads
        // the text fields and updates the combo.
        if (wizardPage.getSettings().email.get() != null && !wizardPage.getSettings().email.get().isEmpty() &&
        		wizardPage.getSettings().rememberPassword.get() && wizardPage.getSettings().signedIn.get()) {
            logIn();
        }
    }

    /**
     * Creates every control, registers each in its visibility group, and attaches the FormDatas
     * layout. The sign-in rows differ by externalAuth, while the model, preview and upload-option
     * rows are shared. Most groups start hidden until showSignedIn reveals them.
     */
    private void buildControls() {
        if (!externalAuth) {
            registerLabel = new Label(this, SWT.NONE);
            registerLabel.setText(Messages.registerPrompt);
            Link registerLink = new Link(this, SWT.NONE);
            registerLink.setText(" <a>" + Messages.registerLink + "</a>.");
            registerLink.addListener(SWT.Selection, (e)->{
                BrowserUtils.openUrl(CloudRestHandler.getRegisterURL());
            });
            Label emailLabel = new Label(this, SWT.NONE);
            emailLabel.setText(Messages.emailLabel);
            emailText = new Text(this, SWT.BORDER);
            emailText.setText(wizardPage.getSettings().email.get());
            Label passwordLabel = new Label(this, SWT.NONE);
            passwordLabel.setText(LabelStrings.passwordLabel);
            passwordText = new Text(this, SWT.BORDER | SWT.PASSWORD);
            if (!emailText.getText().isEmpty()) {
                passwordText.setFocus();
            }
            // Enter or keypad Enter in the password field signs in, the same as pressing the login
            // button.
            passwordText.addListener(SWT.KeyDown, (e)->{
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    logIn();
                }
            });

            rememberCheck = new Button(this, SWT.CHECK);
            rememberCheck.setText(Messages.rememberPassword);
            rememberCheck.setSelection(wizardPage.getSettings().rememberPassword.get());
            loginButton = new Button(this,SWT.PUSH);
            loginButton.setText(Messages.logIn);
            loginButton.addListener(SWT.Selection, (e)-> logIn());
            // The saved password is restored only when the remember flag is set.
            if (wizardPage.getSettings().rememberPassword.get()) {
                passwordText.setText(wizardPage.getSettings().password.get());
                loginButton.setFocus();
            }
            loginControls.add(registerLabel);
            loginControls.add(registerLink);
            loginControls.add(emailLabel);
            loginControls.add(emailText);
            loginControls.add(passwordLabel);
            loginControls.add(passwordText);
            loginControls.add(loginButton);
            loginControls.add(rememberCheck);

            // Register prompt at top left. Email and password fields sit side by side, 200 pixels
            // wide each, with the remember check under the password field. The login button is
            // vertically centred beside the password field.
            FormDatas.attach(registerLabel).toLeft(10).toTop(10);
            FormDatas.attach(registerLink).atTopTo(registerLabel, 0, SWT.CENTER).atLeftTo(registerLabel);
            FormDatas.attach(emailLabel).toLeft(10).atTopTo(registerLabel, 10);
            FormDatas.attach(emailText).toLeft(10).atTopTo(emailLabel, 2).withWidth(200);
            FormDatas.attach(passwordLabel).atLeftTo(emailText, 10).atTopTo(emailLabel, 0, SWT.TOP);
            FormDatas.attach(passwordText).atLeftTo(emailText, 10).atTopTo(passwordLabel, 2).withWidth(200);
            FormDatas.attach(rememberCheck).atLeftTo(passwordText, 0, SWT.LEFT).atTopTo(passwordText,2);
            FormDatas.attach(loginButton).atTopTo(passwordText, 0, SWT.CENTER).atLeftTo(passwordText, 10);
        } else {
            // External authentication through the browser
            signInComposite = createSignInPanel(this);
            // The whole browser sign-in panel is one entry, so hiding loginControls hides the link
            // and the hint together.
            loginControls.add(signInComposite);
            createBrowserLink(signInComposite);
            Label hintLabel = new Label(signInComposite, SWT.NONE);
            hintLabel.setText(Messages.browserSignInHint);
        }

        userLabel = new Label(this, SWT.NONE);
        Link signOutLink = new Link(this, SWT.NONE);
        signOutLink.setText(Messages.signOut);
        signOutLink.addListener(SWT.Selection, (e)->signOut());
        accountControls.add(userLabel);
        accountControls.add(signOutLink);
        // Account controls stay hidden until a successful sign-in.
        accountControls.forEach(c->c.setVisible(false));

        errorLabel = new Label(this, SWT.WRAP);
        errorLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        errorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        Composite errorBorder = new Composite(this, SWT.NONE);
        errorBorder.addControlListener(new CompositeDropAreaPainter(3, Display.getCurrent().getSystemColor(SWT.COLOR_RED), null));
        signedInControls.add(errorBorder);
        signedInControls.add(errorLabel);
        signedInControls.forEach(c->c.setVisible(false));

        // Horizontal separator between the account rows and the model section. Its top anchor is
        // moved by layoutAccountSection when the sign-in state changes.
        statusLabel = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);

        Color whiteColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

        // Model section title and compatibility warning
        Label warningLabel = new Label(this, SWT.NONE);
        warningLabel.setText(Messages.modelSectionTitle);
        warningIcon = new Label(this, SWT.NONE);
        warningLink = new Link(this, SWT.NONE);
        // The warning icon and link start empty and hidden. checkAuthorization fills them in only
        // when the cloud check calls for it.
        hideWarning();

        // Select model
        modelLabel = new Label(this, SWT.NONE);
        modelLabel.setText(Messages.modelLabel);
        modelCombo = new CCombo(this, SWT.READ_ONLY | SWT.BORDER);
        modelCombo.setBackground(whiteColor);
        // Index 0 is the new-model entry, so it passes null. For example, with models [A, B] the
        // combo reads "new model, A, B", and index 2 selects models.get(1), which is B.
        modelCombo.addListener(SWT.Selection, (e)-> selectModel(modelCombo.getSelectionIndex() == 0 ? null : models.get(modelCombo.getSelectionIndex() - 1)));

        previewLabel = new Label(this, SWT.RIGHT);
        previewLabel.setText(Messages.runConfigurationLabel);

        // Select launch config
        objectTable = new Table(this, SWT.BORDER);
        objectViewer = new TableViewer(objectTable);
        objectViewer.setContentProvider(new ModelContentProvider());
        objectViewer.setLabelProvider(new ModelLabelProvider());
        // The table lists the run configuration's active object class first, then each non-ignored
        // experiment whose active object class equals it.
        OMModel model = wizardPage.getSettings().getModel();
        List<OMAbstractContainerElement> objectList = new ArrayList<>();
        OMActiveObjectClass activeObjectClass = model.getRunConfiguration().getActiveObjectClass();

        objectList.add(activeObjectClass);
        List<OMExperiment> experiments = model.getExperiments()
            .stream()
            .filter(ModelUtilities::notIgnored)
            .filter(e -> e.getActiveObjectClass().equals(activeObjectClass))
            .collect(Collectors.toList());
        objectList.addAll(experiments);

        // Reuses the cached preview for the selected element or renders one at the model frame's
        // size. A path is cached only when a file was produced, so a failed render is retried on
        // the next selection.
        objectViewer.addSelectionChangedListener((e)->{
            OMAbstractContainerElement object = (OMAbstractContainerElement) ((IStructuredSelection) e.getSelection()).getFirstElement();
            String imgPath = imageFiles.get(object);
            if (imgPath == null) {
                File file = PreviewImages.createPreview(object, object.getModel().getFrame().getWidth(), object.getModel().getFrame().getHeight());
                if (file != null) {
                    imgPath = file.toString();
                    imageFiles.put(object, imgPath);
                }
            }
            updatePreview(imgPath);
        });
        objectViewer.setInput(objectList);

        previewCanvas = new Composite(this, SWT.BORDER);
        // The whole image is scaled into 160 x 100 pixels, the canvas size set in
        // layoutModelSection, without keeping the aspect ratio. An 800 x 600 frame, for example,
        // is squeezed to 160 x 100.
        previewCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                if (previewImage == null || previewImage.isDisposed()) return;
                Rectangle b = previewImage.getBounds();
                e.gc.setAntialias(SWT.ON);
                e.gc.drawImage(
                        previewImage,
                        0, 0, b.width, b.height,
                        0, 0, 160, 100);
            }
        });

        previewControls.add(previewLabel);
        previewControls.add(objectTable);
        previewControls.add(previewCanvas);
        previewControls.forEach(c->c.setVisible(false));

        // Rendered up front and cached, so the selection below and layoutModelSection reuse this
        // file instead of rendering again. The canvas is created first because updatePreview
        // redraws it.
        File file = PreviewImages.createPreview(activeObjectClass, model.getFrame().getWidth(), model.getFrame().getHeight());
        if (file != null) {
            defaultImagePath = file.toString();
            imageFiles.put(activeObjectClass, defaultImagePath);
        }

        objectViewer.setSelection(new StructuredSelection(activeObjectClass));

        // Upload options
        keepCheck = new Button(this, SWT.CHECK);
        keepCheck.setText(Messages.keepOption);
        // Starts from the saved keep option. onKeepChanged writes the value back and refreshes the
        // wizard buttons.
        keepCheck.setSelection(wizardPage.getSettings().keepOption.get());
        keepCheck.addListener(SWT.Selection, (e)->onKeepChanged());

        publishHintLabel = new Label(this, SWT.WRAP);
        publishHintLabel.setText(Messages.keepOptionHint);

        publishedCheck = new Button(this, SWT.CHECK);
        publishedCheck.setText(Messages.publishedOption);
        publishedCheck.setSelection(wizardPage.getSettings().published.get());
        publishedCheck.addListener(SWT.Selection, (e)->onPublishedChanged());

        // These two labels belong to no visibility group. setPublishHint and signOut set their
        // visibility directly.
        publishedNoteLabel = new Label(this, SWT.WRAP);
        publishedNoteLabel.setText(Messages.publishedOption);
        publishedNoteLabel.setVisible(false);
        publishedHintLabel = new Label(this, SWT.WRAP);
        publishedHintLabel.setVisible(false);

        // Model-section controls are revealed only after a successful sign-in.
        modelControls.add(warningIcon);
        modelControls.add(warningLink);
        modelControls.add(warningLabel);
        modelControls.add(modelLabel);
        modelControls.add(modelCombo);
        modelControls.add(keepCheck);
        modelControls.add(publishHintLabel);
        modelControls.add(publishedCheck);
        modelControls.forEach(c -> c.setVisible(false));

        modelNameLabel = new Label(this, SWT.NONE);
        modelNameLabel.setText(Messages.modelNameLabel);
        modelNameText = new Text(this, SWT.BORDER);
        modelNameText.addModifyListener((e)-> validateModelName());
        nameStatusIcon = new Label(this, SWT.NONE);
        modelNameControls.add(modelNameLabel);
        modelNameControls.add(modelNameText);
        modelNameControls.add(nameStatusIcon);
        // The model name row is shown only when a new model is chosen, via setModelSectionVisible.
        modelNameControls.forEach(c -> c.setVisible(false));

        if (emailText != null && emailText.getText().isEmpty()) {
            emailText.setFocus();
        }

        if (externalAuth) {
            // The error label sits to the right of the sign-in area, at the browser panel or at
            // the login button.
            FormDatas.attach(errorLabel).atLeftTo(signInComposite, 20).atTopTo(signInComposite, 0, SWT.CENTER).toRight(10);
        } else {
            FormDatas.attach(errorLabel).atLeftTo(loginButton, 20).atTopTo(passwordText, 0, SWT.CENTER).toRight(10);
        }

        // The red frame is anchored with offsets from each of the error label's four edges, so it
        // follows the label's size.
        FormDatas.attach(errorBorder).atLeftTo(errorLabel, -10, SWT.LEFT).atTopTo(errorLabel, -10, SWT.TOP)
                .atBottomTo(errorLabel, -10, SWT.BOTTOM).atRightTo(errorLabel, -10, SWT.RIGHT);

        if (signInComposite != null) {
            FormDatas.attach(signInComposite).toLeft(5);
        }
        // Starting position on the password row. layoutAccountSection moves it to the top once
        // signed in.
        FormDatas.attach(userLabel).toLeft(10).atTopTo(passwordText, 0, SWT.TOP);
        FormDatas.attach(signOutLink).atLeftTo(userLabel, 10).atTopTo(userLabel, 0, SWT.CENTER);
        if (signInComposite != null) {
            FormDatas.attach(statusLabel).atTopTo(signInComposite, 20).atLeftTo(registerLabel, 0, SWT.LEFT).toRight(10);
        } else {
            FormDatas.attach(statusLabel).atTopTo(rememberCheck,20).atLeftTo(registerLabel, 0, SWT.LEFT).toRight(10);
        }

        FormDatas.attach(warningIcon).atTopTo(statusLabel, 20).toLeft(10);
        FormDatas.attach(warningLink).atTopTo(statusLabel, 20).atLeftTo(warningIcon, 10);

        FormDatas.attach(warningLabel).atTopTo(warningLink, 20).toLeft(10);

        FormDatas.attach(modelLabel).atTopTo(modelCombo, 0, SWT.CENTER).atLeftTo(registerLabel, 0, SWT.LEFT);
        // The combo is placed from modelNameLabel's right edge, so the combo and the name field
        // below start in the same column.
        FormDatas.attach(modelCombo).atTopTo(warningLabel, 10).atLeftTo(modelNameLabel, 10).withWidth(130);

        // Starts with the new-model arrangement. The name and preview rows are still hidden at
        // this point.
        layoutModelSection(true);

        FormDatas.attach(publishHintLabel).atTopTo(keepCheck, 5).atLeftTo(keepCheck, 17, SWT.LEFT).toRight(10);
        FormDatas.attach(publishedCheck).atTopTo(publishHintLabel, 15).atLeftTo(keepCheck, 0, SWT.LEFT);
        FormDatas.attach(publishedNoteLabel).atTopTo(publishedCheck, 0, SWT.CENTER).atLeftTo(publishedCheck, 17, SWT.LEFT);
        FormDatas.attach(publishedHintLabel).atTopTo(publishedCheck, 5).atLeftTo(publishedCheck, 17, SWT.LEFT).toRight(10);

        // Keyboard tab order includes the login fields only when they exist, followed by the model
        // controls.
        List<Control> tabList = new ArrayList<>();
        if (!externalAuth) {
            tabList.addAll(List.of(emailText, passwordText, rememberCheck, loginButton));
        }
        tabList.addAll(List.of(modelCombo, modelNameText, keepCheck, publishedCheck));
        Control[] array = tabList.toArray(i -> new Control[i]);
        setTabList(array);
    }

    /**
     * With newModel true, the name row, the preview row and then the keep option are stacked under
     * the combo. Otherwise the keep option moves up under the model label, so the hidden rows
     * leave no gap. layout(true, true) re-lays out all descendants so the new attachments take
     * effect.
     */
    private void layoutModelSection(boolean newModel) {
        if (newModel) {
            FormDatas.attach(modelNameLabel).toLeft(10).atTopTo(modelLabel, 15);
            FormDatas.attach(modelNameText).atTopTo(modelCombo, 10).atLeftTo(modelNameLabel, 10).withWidth(200);
            FormDatas.attach(nameStatusIcon).atTopTo(modelCombo, 10).atLeftTo(modelNameText, 10).withWidth(20).withHeight(20);
            FormDatas.attach(previewLabel).toLeft(10).atTopTo(modelNameLabel, 15);
            FormDatas.attach(objectTable).atTopTo(modelNameText, 10).atLeftTo(previewLabel, 57).withHeight(83);
            FormDatas.attach(previewCanvas).atTopTo(modelNameText, 10).atLeftTo(objectTable, 10).withWidth(160).withHeight(100);

            // Each time the new-model arrangement is applied, the canvas is reset to the active
            // object class's preview. The table selection is left as it is.
            updatePreview(defaultImagePath);

            FormDatas.attach(keepCheck).atTopTo(objectTable, 15).atLeftTo(previewLabel, 0, SWT.LEFT);
        } else {
            FormDatas.attach(keepCheck).atTopTo(modelLabel, 15).atLeftTo(modelLabel, 0, SWT.LEFT);
        }
        layout(true, true);
    }

    /**
     * Storing the path here keeps that file from being deleted on dispose, and the settings let
     * the wizard use the same image.
     */
    public void setPreviewPath(String p) {
        previewPath = p;
        wizardPage.getSettings().previewImagePath.set(p);
    }

    /**
     * The new image is loaded before the old one is disposed, so a failed load is only logged and
     * the current picture stays on screen. The replaced image is disposed because SWT images hold
     * native resources.
     */
    private void updatePreview(String path) {
        if (defaultImagePath == null) return;
        Image image = null;
        try {
            image = new Image(getDisplay(), path);
        } catch (Exception ex) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        }
        if (image != null && !image.isDisposed()) {
            if (previewImage != null && ! previewImage.isDisposed()) {
                previewImage.dispose();
            }
            previewImage = image;
            setPreviewPath(path);

            previewCanvas.redraw();
        }
    }

    /**
     * Signed in, the user label moves to the top with the separator below it. Signed out, it
     * returns to the password row and the separator goes below the browser panel or the remember
     * check.
     */
    private void layoutAccountSection(boolean signedIn) {
        if (signedIn) {
            FormDatas.attach(userLabel).toLeft(10).toTop(10);
            FormDatas.attach(statusLabel).atTopTo(userLabel, 20).atLeftTo(registerLabel, 0, SWT.LEFT).toRight(10);
        } else {
            FormDatas.attach(userLabel).toLeft(10).atTopTo(passwordText, 0, SWT.TOP);
            if (signInComposite != null) {
                FormDatas.attach(statusLabel).atTopTo(signInComposite,20).atLeftTo(registerLabel, 0, SWT.LEFT).toRight(10);
            } else {
                FormDatas.attach(statusLabel).atTopTo(rememberCheck,20).atLeftTo(registerLabel, 0, SWT.LEFT).toRight(10);
            }
        }
        layout(true, true);
    }

    /**
     * Reapplies the saved keep option to the check box and runs the same side effects as a user
     * click.
     */
    public void restoreKeepCheck() {
        keepCheck.setSelection(wizardPage.getSettings().keepOption.get());
        onKeepChanged();
    }

    private void onKeepChanged() {
    	wizardPage.getSettings().keepOption.set(keepCheck.getSelection());
        // The wizard buttons are refreshed after the setting is written, so their enablement
        // reflects the new value.
        wizardPage.getWizard().getContainer().updateButtons();
        updatePublishHint();
    }

    private void onPublishedChanged() {
    	wizardPage.getSettings().published.set(publishedCheck.getSelection());
        wizardPage.getWizard().getContainer().updateButtons();
    }

    /**
     * While signed out, the keep-option hint is hidden. Otherwise its visibility is left
     * unchanged.
     */
    private void updatePublishHint() {
        if (!wizardPage.getSettings().signedIn.get()) {
            publishHintLabel.setVisible(false);
            return;
        }
    }

    /**
     * Three outcomes. For an existing cloud model, the name is cleared and the status is OK. A
     * name rejected by UIUtils.isValidModelName is stored as null with an error status. Otherwise
     * the trimmed name is stored, with an error status if it clashes with a cloud model name
     * ignoring case. For example, " traffic " is stored as "traffic" and flagged when "Traffic"
     * exists.
     */
    private void validateModelName() {
        if (!wizardPage.getSettings().newModel.get()) {
            wizardPage.getSettings().modelName.set(null);
            wizardPage.getWizard().getContainer().updateButtons();
            wizardPage.getSettings().modelNameStatus.set(Status.OK_STATUS);
            wizardPage.updateStatus();

            nameStatusIcon.setImage(null);
            return;
        }
        String name = modelNameText.getText();
        // The validity check runs on the untrimmed text, and trimming happens only after it
        // passes.
        if (!UIUtils.isValidModelName(name)) {
            wizardPage.getSettings().modelName.set(null);
            wizardPage.getWizard().getContainer().updateButtons();
            wizardPage.getSettings().modelNameStatus.set(new Status(IStatus.ERROR, "com.miremex.core8", Messages.invalidModelName));
            wizardPage.updateStatus();

            nameStatusIcon.setImage(JFaceResources.getImage("dialog_message_error_image"));
            nameStatusIcon.setToolTipText(Messages.invalidModelName);
            return;
        }
        name = name.trim();
        if (hasModelName(name)) {
            String errorMessage = String.format(Messages.modelNameExists, name);
            wizardPage.getSettings().modelNameStatus.set(new Status(IStatus.ERROR, "com.miremex.core8", errorMessage));
            wizardPage.updateStatus();

            nameStatusIcon.setImage(JFaceResources.getImage("dialog_message_error_image"));
            nameStatusIcon.setToolTipText(errorMessage);
        } else {
            wizardPage.getSettings().modelNameStatus.set(Status.OK_STATUS);
            wizardPage.updateStatus();

            nameStatusIcon.setImage(null);
        }
        // A duplicate name is still stored; only its status is an error.
        wizardPage.getSettings().modelName.set(name);
        wizardPage.getWizard().getContainer().updateButtons();
    }

    /**
     * Appends " (1)", " (2)" and so on to the local model's name until no cloud model matches
     * ignoring case. For example, with "Traffic" and "Traffic (1)" taken, the result is "Traffic
     * (2)". The loop ends because models is finite.
     */
    private String generateUniqueName() {
        String baseName = wizardPage.getSettings().getModel().getName();
        String newName = baseName;
        int i = 1;
        while (hasModelName(newName)) {
            newName = baseName + " (" + i + ")";
            i++;
        }
        return newName;
    }

    /**
     * The match ignores case, and it is false whenever models is empty.
     */
    private boolean hasModelName(String name) {
        return models.stream().anyMatch(m -> m.name.equalsIgnoreCase(name));
    }

    /**
     * Setting the text fires the modify listener, which validates. The explicit call at the end
     * also covers hiding, which clears the model name and resets the name status. The layout runs
     * before validation so the visible rows are settled.
     */
    private void setModelSectionVisible(boolean visible) {
    	if (visible) modelNameText.setText(generateUniqueName());
        modelNameControls.forEach(c->c.setVisible(visible));
        previewControls.forEach(c->c.setVisible(visible));
        layoutModelSection(visible);
        validateModelName();
    }

    private void updateUserLabel() {
        String name = ALCloudManager.INSTANCE.getUserName();
        // Called on both sign-in and sign-out, so the label shows whatever user name the manager
        // now holds.
        userLabel.setText(String.format(Messages.signedInAs, name));
    }

    /**
     * Field values are copied into the settings first, because the manager reads credentials from
     * there. An empty password refreshes the stored authorization. Otherwise an email login runs
     * only when not already signed in, after clearing any earlier session. The outcome is judged
     * by the signedIn setting, not by the code. code stays -1 when no request was made.
     */
    private void logIn() {
        if (!externalAuth) {
	        wizardPage.getSettings().email.set(emailText.getText());
	        wizardPage.getSettings().password.set(passwordText.getText());
	        wizardPage.getSettings().rememberPassword.set(rememberCheck.getSelection());
        }
        try {
            int code = -1;
            if (wizardPage.getSettings().password.get().isEmpty()) {
                code = ALCloudManager.INSTANCE.refreshAuthorization(wizardPage.getSettings());
            } else {
            	if (!wizardPage.getSettings().signedIn.get()) {
            		try {
                        ALCloudManager.INSTANCE.signOut();
                    } catch (GeneralSecurityException e) {
                        ErrorHandlingUtils.log(e);
                    }
                    Pair<Integer, String> pair = ALCloudManager.INSTANCE.logInByEmail(wizardPage.getSettings());
                    code = pair.getValue0();
            	}
            }
            // Signed in: load the models before showing the model section, so the combo is filled
            // when it appears.
            if (wizardPage.getSettings().signedIn.get()) {
                loadModels();
                showSignedIn(true);
            } else if (code == 401 || code == 403) {
                if (wizardPage.getSettings().email.get().isEmpty()) {
                    passwordText.setText("");
                    emailText.selectAll();
                    emailText.setFocus();
                } else if (passwordText != null) {
                    passwordText.selectAll();
                    passwordText.setFocus();
                }
                if (!externalAuth) {
                    showStatus(Messages.wrongCredentials, null);
                }
            } else {
                // Any other result shows the raw code. For example, a 500 response reads as the
                // login-failed text followed by ": 500".
                showStatus(Messages.loginFailed + ": " + code, null);
            }
        } catch (CloudExpirationDateException e) {
            showError(Messages.cloudExpired, e);
        } catch (UnsupportedCloudAPIVersionException e) {
            showError(String.format(Messages.unsupportedApiVersion, CloudEntrypoint.getAPIVersion()), e);
        } catch (GeneralSecurityException | IOException e) {
            showError(Messages.connectionError, e);
        }
    }

    /**
     * Logs the exception, clears the cookies and marks the user signed out, so the next logIn goes
     * through a full email login. The exception's localized message becomes the error label's
     * tooltip.
     */
    private void showError(String message, Exception e) {
        ErrorHandlingUtils.log(e);
        wizardPage.getSettings().cookies.clear();
        wizardPage.getSettings().signedIn.set(false);
        if (passwordText != null) {
            passwordText.selectAll();
            passwordText.setFocus();
        }
        this.showStatus(message, e.getLocalizedMessage());
    }

    /**
     * The tooltip is replaced only when a long message is given, so an earlier tooltip can remain.
     * The label is resized to its preferred size before the layout, then the signed-out controls
     * are shown.
     */
    private void showStatus(String shortMessage, String longMessage) {
        errorLabel.setText(shortMessage);
        if (longMessage != null) {
            errorLabel.setToolTipText(longMessage);
        }
        errorLabel.setSize(errorLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        layout(true, true);
        showSignedIn(false);
    }

    /**
     * null selects a new model: published is unchecked and editable, the hint is hidden, and the
     * name row is shown with a unique name. An existing model forces the published state to the
     * model's flag and disables the box; the hint shows only for published models. refreshState
     * then writes the check box value into the settings.
     */
    private void selectModel(ModelDto m) {
        if (m == null) {
            wizardPage.getSettings().cloudModel.set(null);
            wizardPage.getSettings().newModel.set(true);
            modelCombo.setText(Messages.newModel);
            setPublishedState(false, true);
            setPublishHint(false, "");
            setModelSectionVisible(true);
        } else {
            modelCombo.setText(m.name);
            wizardPage.getSettings().cloudModel.set(m);
            wizardPage.getSettings().newModel.set(false);
            setModelSectionVisible(false);
            wizardPage.getSettings().published.set(m.published);
            setPublishedState(m.published, false);
            setPublishHint(m.published, Messages.publishedModelHint);
        }
        refreshState();
    }

    /**
     * The layout runs with changed=true because the check box's state may change its size.
     */
    private void setPublishedState(boolean newState, boolean enabled) {
        publishedCheck.setSelection(newState);
        publishedCheck.setEnabled(enabled);
        layout(true);
    }

    private void setPublishHint(boolean newState, String text) {
        publishedHintLabel.setText(text);
        publishedHintLabel.setVisible(newState);
    }

    /**
     * onPublishedChanged copies the check box into the settings, so the published setting matches
     * what selectModel displayed.
     */
    private void refreshState() {
        wizardPage.updateStatus();
        updatePublishHint();
        onPublishedChanged();
    }

    /**
     * Requests the "models" objects with the session cookies and sorts them case-insensitively by
     * name. Any IOException is passed to the caller.
     */
    private List<ModelDto> fetchModels(String userCookies) throws IOException {
        List<ModelDto> list = CloudRestHandler.getObjects("models", userCookies, ModelDto.class);
        list.sort(StringUtilities.comparingIgnoringCase((ModelDto m) -> m.name));
        return list;
    }

    /**
     * Replaces models and rebuilds the combo with the new-model entry first, so indices match the
     * selection listener. It preselects the cloud model linked to the local model. The combo gets
     * the wider of its own and the name field's preferred width plus 50, and the name field is 8
     * pixels narrower. For example, 180 and 150 give 230 and 222. The widths apply at the next
     * layout, which showSignedIn performs.
     */
    private void loadModels() throws IOException {
        models = fetchModels(wizardPage.getSettings().cookies.get());
        modelCombo.removeAll();
        wizardPage.getSettings().cloudModel.set(null);
        wizardPage.getSettings().newModel.set(false);
        modelCombo.add(Messages.newModel);
        wizardPage.getSettings().newModel.set(true);
        models.stream().forEach(m -> {
            modelCombo.add(m.name);
        });

        selectModel(findCloudModel(wizardPage.getSettings().getModel(), models));

        int width = Math.max(
                modelCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x,
                modelNameText.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x) + 50;
        FormData data = (FormData) modelCombo.getLayoutData();
        data.width = width;
        data = (FormData) modelNameText.getLayoutData();
        data.width = width - 8;
    }

    /**
     * Prefers the model whose uuid equals the local model's cloud uuid, then falls back to an
     * exact, case-sensitive name match. With no match it returns null, which selectModel treats as
     * a new model.
     */
    private ModelDto findCloudModel(OMModel model, List<ModelDto> models) {
        return models.stream().filter((m) -> m.uuid.equals(model.getCloudModelUuid())).findFirst()
                .orElse(models.stream().filter((m) -> m.name.equals(model.getName())).findFirst().orElse(null));
    }

    /**
     * true shows the model and account controls and hides the login and error controls, and false
     * does the reverse. Only the signed-in path checks the cloud's authorization and
     * compatibility. Buttons are refreshed only when a wizard container exists.
     */
    private void showSignedIn(boolean value) {
        updateUserLabel();
        modelControls.forEach(c -> c.setVisible(value));
        signedInControls.forEach(c -> c.setVisible(!value));
        loginControls.forEach(c -> c.setVisible(!value));
        accountControls.forEach(c -> c.setVisible(value));
        layoutAccountSection(value);
        if (value) {
        	modelCombo.setFocus();
            checkAuthorization();
        }
        if (wizardPage.getWizard().getContainer() != null) {
            wizardPage.getWizard().getContainer().updateButtons();
        }
        updatePublishHint();
    }

    /**
     * updateAuthorization returns a check result and a feature string. On OK the features are
     * stored and Java "17" support is checked; if it is supported, an old API only adds a warning
     * and the cloud status is OK. NOT_FOUND is reported as incompatible. Any other result or
     * exception gives a generic error status. The buttons are refreshed in every case.
     */
    private void checkAuthorization() {
        try {
            Pair<CloudEntrypoint.CheckResult, String> result = ALCloudManager.INSTANCE.updateAuthorization();
            CloudEntrypoint.CheckResult entrypointCheckResult = result.getValue0();
            // Clearing first removes any warning, and any link listener, left over from an earlier
            // check.
            hideWarning();
            switch (entrypointCheckResult) {
            case OK:
                CloudEntrypoint.setSupportedFeatures(result.getValue1());
                final String miremexJavaVersion = "17";
                if (!CloudEntrypoint.isJavaVersionSupported(miremexJavaVersion)) showIncompatible(incompatibleJavaStatus());
                else {
                    if (CloudEntrypoint.APIVersionIsOld()) showWarning();
                    wizardPage.getSettings().cloudStatus.set(Status.OK_STATUS);
                    wizardPage.updateStatus();
                }
                break;
            case NOT_FOUND:
                showIncompatible(incompatibleJavaStatus());
                break;
            default:
                setStatus(errorStatus());
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            setStatus(errorStatus());
        } finally {
            wizardPage.getWizard().getContainer().updateButtons();
        }
    }

    /**
     * Builds an error status from the cloud's version and the short form of the local version, and
     * logs the same message.
     */
    private static IStatus incompatibleJavaStatus() {
        String cloudVersion = CloudEntrypoint.getCloudVersion();
        String versionNumber = VersionInfo.parse(MireMexUIPlugin.getMireMexVersion()).getShortVersion();
		String shortMessage = String.format(Messages.incompatibleCloudVersion, cloudVersion, versionNumber);
        ErrorHandlingUtils.log(String.format("Incompatible Java version on Cloud. Java %s is required. Error message: %s", "17", shortMessage));
        return new Status(IStatus.ERROR, "com.miremex.ui", shortMessage);
    }

    private static IStatus errorStatus() {
        return new Status(IStatus.ERROR, "com.miremex.ui", Messages.cloudCheckFailed);
    }

    /**
     * A failed remote sign-out is only logged, and the local state is reset anyway. Hiding the
     * name row runs validateModelName on the existing-model branch, which clears the model name
     * and resets its status.
     */
    private void signOut() {
        try {
            ALCloudManager.INSTANCE.signOut();
        } catch (Exception e) {
            Logger.log(e);
        }
        wizardPage.getSettings().newModel.set(false);
        wizardPage.getSettings().cloudModel.set(null);
        wizardPage.getSettings().signedIn.set(false);
        updateUserLabel();
        modelControls.forEach(c->c.setVisible(false));
        signedInControls.forEach(c->c.setVisible(false));
        loginControls.forEach(c->c.setVisible(true));
        accountControls.forEach(c->c.setVisible(false));
        publishedNoteLabel.setVisible(false);
        publishedHintLabel.setVisible(false);
        layoutAccountSection(false);
        setModelSectionVisible(false);
        if (wizardPage.getWizard().getContainer() != null) {
            wizardPage.getWizard().getContainer().updateButtons();
        }
        updatePublishHint();
        refreshState();
    }

    /**
     * A one-column grid with a 10-pixel top margin and 15 pixels between rows, so the browser link
     * and the hint stack vertically.
     */
    private Composite createSignInPanel(Composite parent) {
        Composite co = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginTop = 10;
        gl.verticalSpacing = 15;
        gl.marginHeight = 0;
        co.setLayout(gl);
        return co;
    }

    /**
     * The action's callback runs after a browser sign-in. It marks the settings signed in and
     * loads the saved cookies, where a failure is only logged. It then loads the models, where an
     * IOException is rethrown unchecked so the action sees it, and shows the signed-in state.
     */
    private Link createBrowserLink(Composite parent) {
        LoginALCloudBrowserAction action = new LoginALCloudBrowserAction(() -> {
            wizardPage.getSettings().signedIn.set(true);
            try {
                wizardPage.getSettings().cookies.set(ALCloudPreferences.loadCookies());
            } catch (GeneralSecurityException e1) {
                ErrorHandlingUtils.log(e1);
            }
            try {
                loadModels();
            } catch (IOException e1) {
                ErrorHandlingUtils.log(e1);
                throw new RuntimeException(e1);
            }
            showSignedIn(true);
        });
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a>" + Messages.signInWithBrowser + "</a>");
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
        return link;
    }

    /**
     * Clears the icon image, the link text and every selection listener on the link, so listeners
     * added by showIncompatible do not pile up across checks. The parent is redrawn so the emptied
     * area repaints.
     */
    private void hideWarning() {
        warningIcon.setVisible(false);
        warningIcon.setEnabled(false);
        warningIcon.setImage(null);
        warningIcon.requestLayout();
        warningIcon.getParent().redraw();

        warningLink.setVisible(false);
        warningLink.setEnabled(false);
        warningLink.setText("");
        Arrays.stream(warningLink.getListeners(SWT.Selection)).forEach(l -> warningLink.removeListener(SWT.Selection, l));
        warningLink.requestLayout();
        warningLink.getParent().redraw();
    }

    /**
     * Shows the old-API warning. Selection listeners are removed here as well, so this link has no
     * click handler.
     */
    private void showWarning() {
        warningIcon.setVisible(true);
        warningIcon.setEnabled(true);
        warningIcon.setImage(JFaceResources.getImage("dialog_message_warning_image"));
        warningIcon.requestLayout();
        warningIcon.getParent().redraw();

        warningLink.setVisible(true);
        warningLink.setEnabled(true);
        warningLink.setText(Messages.oldApiVersionWarning);
        Arrays.stream(warningLink.getListeners(SWT.Selection)).forEach(l -> warningLink.removeListener(SWT.Selection, l));
        warningLink.requestLayout();
        warningLink.getParent().redraw();
    }

    private void setStatus(IStatus status) {
        wizardPage.getSettings().cloudStatus.set(status);
        wizardPage.updateStatus();
    }

    /**
     * Same look as the warning, but the link text is formatted with a release-notes address.
     * Clicking opens the event's text, which for an SWT Link is the clicked anchor's target.
     * hideWarning removes this listener on the next check.
     */
    private void showIncompatible(IStatus status) {
    	setStatus(status);

        warningIcon.setVisible(true);
        warningIcon.setEnabled(true);
        warningIcon.setImage(JFaceResources.getImage("dialog_message_warning_image"));
        warningIcon.requestLayout();
        warningIcon.getParent().redraw();

        warningLink.setVisible(true);
        warningLink.setEnabled(true);
        warningLink.setText(String.format(Messages.releaseNotesLink, "https://help.example/cloud/release-notes.html"));
        warningLink.addListener(SWT.Selection, (e) -> BrowserUtils.openUrl(e.text));
        warningLink.requestLayout();
        warningLink.getParent().redraw();

        wizardPage.getSettings().cloudStatus.set(status);
        wizardPage.updateStatus();
    }

    /**
     * Labels each row as "name: active object class name". An active object class shows its own
     * name twice, for example "Main: Main". A row that is not an active object class is cast to
     * OMExperiment, since the table holds only those two kinds.
     */
    class ModelLabelProvider extends LabelProvider {

        public final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
        private final ImageRegistry imageRegistry = new ImageRegistry();

        @Override
        public String getText(Object element) {
            StringBuilder sb = new StringBuilder();
            sb.append(((IModelElement) element).getName());

            OMActiveObjectClass type = element instanceof OMActiveObjectClass ?
                    ((OMActiveObjectClass) element) : ((OMExperiment) element).getActiveObjectClass();

            if (type != null) {
                sb.append(": ").append(type.getName());
            }
            return sb.toString();
        }

        /**
         * Images are cached per image name, with a separate key for the 3D-overlay variant because
         * its decoration differs. The result is null when no image name or descriptor is found.
         * The registry owns the created images and frees them in dispose.
         */
        @Override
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
            	ImageDescriptor descriptor = imageManager.findImage(imageName, ImageManager.ImageType.OBJECT);
            	if (descriptor == null) return null;
                descriptor = imageManager.decorateImage(element, descriptor);
                image = descriptor.createImage();
                imageRegistry.put(key, image);
            }
            return image;
        }

        /**
         * Runs when the viewer disposes its label provider. It frees the cached icons and deletes
         * each generated preview file except the one in use. An IOException from Files.delete is
         * passed on through ExceptionUtils.rethrowConsumer.
         */
        @Override
        public void dispose() {
            super.dispose();
            imageRegistry.dispose();
            // Delete the generated preview files except the one in use
            imageFiles.values().stream()
                    .filter(p -> !p.equals(previewPath))
                    .forEach(ExceptionUtils.rethrowConsumer(p -> Files.delete(Paths.get(p))));
        }
    }

	/**
	 * The viewer's input is the element list built in buildControls, returned as an array. Input
	 * changes and disposal need no handling here.
	 */
	private class ModelContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		@Override
		public Object[] getElements(Object inputElement) {
			return ((List<?>) inputElement).toArray();
		}
	}
}
