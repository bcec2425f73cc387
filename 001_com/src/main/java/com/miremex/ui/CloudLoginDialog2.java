/*
 * Login dialog that collects an e-mail address and a password and can also offer social sign-in
 * icons below the buttons. The constructor pre-fills the address and loads the social providers
 * only when the private-cloud preference is off. Every keystroke in either field runs
 * validateInput, which enables OK only for a pattern-matching address and a non-empty password.
 * The first validation runs in create(), after the button bar exists. okPressed copies the field
 * texts into plain fields so getEmail and getPassword still answer after the widgets are disposed.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.actions.cloud.LoginALCloudSocialAction;
import com.miremex.preferences.MireMexPreferences;

import java.io.ByteArrayInputStream;
import java.util.regex.Pattern;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CloudLoginDialog2 extends TitleAreaDialog {

    public static final Pattern emailPattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$" , Pattern.CASE_INSENSITIVE);

    private Text emailField;
    private Text passwordField;

    /**
     * Start empty rather than null so setText and isEmpty in the row builders never see null; a
     * null mail argument keeps this default.
     */
    private String email = "";
    private String password = "";

    /**
     * Stays null when the private cloud is used; createButtonBar checks for null before building
     * the social panel.
     */
    private SocialLoginList socialLogins;

    public CloudLoginDialog2(Shell parentShell, String mail) {
        super(parentShell);
        if (mail != null) {
            this.email = mail.trim();
        }
        if(!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UsePrivateCloud"))
            this.socialLogins = SocialLoginList.loadLarge();
    }

    public String getEmail() {
        return this.email;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public void create() {
        // super.create() builds the dialog area and then the button bar, so validateInput can only
        // run after it; earlier, getButton(OK_ID) would still return null.
        super.create();
        setTitle(Messages.loginTitle);
        validateInput();
    }

    @Override
    public boolean close() {
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.loginDialogTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 5;
        layout.marginBottom = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        container.setLayout(layout);

        addEmailRow(container);
        addPasswordRow(container);
        addLinks(container);

        return area;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // The social panel is added to the same parent after the standard buttons, so it sits
        // below them; it is skipped when no providers were loaded.
        Control ret = super.createButtonBar(parent);
        if(socialLogins != null && socialLogins.size() != 0)
            addSocialLogin(parent);
        return ret;
    }

    private void addEmailRow(Composite container) {
        GridData labelGrid = new GridData();
        labelGrid.horizontalAlignment = SWT.RIGHT;
        labelGrid.grabExcessVerticalSpace = false;
        Label labelEmail = new Label(container, SWT.NONE);
        labelEmail.setText(Messages.emailLabel);
        labelEmail.setLayoutData(labelGrid);

        GridData indentGrid = new GridData();
        indentGrid.horizontalIndent = 5;
        // Sets the same indent twice; the net indent is 5 pixels.
        indentGrid.horizontalIndent = 5;
        indentGrid.grabExcessHorizontalSpace = true;
        indentGrid.horizontalAlignment = SWT.FILL;

        emailField = new Text(container, SWT.BORDER);
        // The address is filled in before the modify listener is attached, so this setText does
        // not call validateInput while the OK button does not exist yet.
        emailField.setText(email);
        emailField.setLayoutData(indentGrid);
        emailField.addModifyListener(event -> validateInput());

        // Focus goes to the first empty field: the address when none was given, otherwise the
        // password field in addPasswordRow.
        if (email.isEmpty()) {
            emailField.setFocus();
        }
    }

    private void addPasswordRow(Composite container) {
        GridData labelGrid = new GridData();

        labelGrid.verticalIndent = 5;
        labelGrid.horizontalAlignment = SWT.RIGHT;
        labelGrid.grabExcessVerticalSpace = false;
        Label labelPsw= new Label(container, SWT.NONE);
        labelPsw.setText(Messages.passwordLabel);
        labelPsw.setLayoutData(labelGrid);

        GridData indentGrid= new GridData();
        indentGrid.horizontalIndent = 5;
        indentGrid.verticalIndent = 5;
        indentGrid.grabExcessHorizontalSpace = true;
        indentGrid.horizontalAlignment = SWT.FILL;

        passwordField = new Text(container, SWT.BORDER | SWT.PASSWORD);
        passwordField.setLayoutData(indentGrid);
        passwordField.addModifyListener(event -> validateInput());

        if (!email.isEmpty()) {
            passwordField.setFocus();
        }
    }

    private void addLinks(Composite container) {
        // Empty placeholder filling the label column of the two-column grid, so the links line up
        // under the input fields.
        new Label(container, SWT.NONE);
        Composite linkContainer = new Composite(container, SWT.NONE);
        linkContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        linkContainer.setLayout(new GridLayout(1, false));
        GridData gr = new GridData();
        gr.verticalIndent = 5;
        Link forgotPasswordLink = new Link(linkContainer, SWT.NONE);
        forgotPasswordLink.setText(" <a>" + Messages.forgotPasswordLink + "</a>");
        forgotPasswordLink.addListener(SWT.Selection, event -> LayoutUtils.openUrl(CloudRestHandler.getForgotPasswordURL()));
        forgotPasswordLink.setLayoutData(gr);

        gr = new GridData();
        gr.verticalIndent = 5;
        Link registerLink = new Link(linkContainer, SWT.NONE);
        registerLink.setText(" <a>" + Messages.registerLink + "</a>");
        registerLink.addListener(SWT.Selection, event -> LayoutUtils.openUrl(CloudRestHandler.getRegisterURL()));
        registerLink.setLayoutData(gr);
    }

    private void addSocialLogin(Composite parent) {
        Composite container = createSocialPanel(parent);
        addSeparator(container);
        addSocialHeader(container);
        addSocialButtons(container);
    }

    private Composite createSocialPanel(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, true));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return container;
    }

    private void addSeparator(Composite container) {
        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private void addSocialHeader(Composite container) {
        Label label = new Label (container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false));
        label.setText(Messages.socialLoginLabel + ":");
    }

    private void addSocialButtons(Composite container) {
        Composite socialLoginContainer = new Composite(container, SWT.NONE);
        socialLoginContainer.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
        // One grid column per provider puts all icons in a single row.
        socialLoginContainer.setLayout(new GridLayout(socialLogins.size(), false));

        socialLogins.forEachLogin(loginInfo -> addSocialIcon(socialLoginContainer, loginInfo));
    }

    private void addSocialIcon(Composite container, SocialLoginInfo loginInfo) {
        Label imgLabel = new Label(container, SWT.NONE);

        // The action gets this dialog's close method so it can dismiss the login dialog itself.
        LoginALCloudSocialAction action = new LoginALCloudSocialAction(loginInfo, this::close);

        // Icon bytes are decoded on the current display thread; the minimum size below is taken
        // from the decoded image so the label is never shrunk below the icon.
        final Image image = new Image(Display.getCurrent(), new ByteArrayInputStream(loginInfo.getImage()));

        GridData gridData = new GridData();
        gridData.minimumHeight = image.getImageData().height;
        gridData.minimumWidth = image.getImageData().width;
        imgLabel.setLayoutData(gridData);
        imgLabel.setImage(image);
        imgLabel.setToolTipText(loginInfo.getName());
        imgLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Triggered on button release; a double click also runs the action through
                // mouseDoubleClick.
                action.run();
            }

            @Override
            public void mouseDown(MouseEvent e) {

            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                action.run();
            }
        });
        imgLabel.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent e) {
            }

            @Override
            public void mouseExit(MouseEvent e) {
                imgLabel.setCursor(Cursors.ARROW);
            }

            @Override
            public void mouseEnter(MouseEvent e) {
                // Hand cursor while over the icon and arrow on exit, so the label behaves like a
                // clickable button.
                imgLabel.setCursor(Cursors.HAND);
            }
        });
    }

    private void validateInput() {
        // The address is checked first, so only one warning shows at a time: with both fields
        // empty the user sees the e-mail message, not the password one.
        if (!isEmailValid()) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            setMessage(Messages.invalidEmailMessage, IMessageProvider.WARNING);
            return;
        }
        if (!isPasswordPresent()) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            setMessage(Messages.passwordRequiredMessage, IMessageProvider.WARNING);
            return;
        }
        getButton(IDialogConstants.OK_ID).setEnabled(true);
        // Clears the warning once both checks pass.
        setMessage(null);
    }

    private boolean isEmailValid() {
        String em = emailField.getText();
        return emailPattern.matcher(em).matches();
    }

    private boolean isPasswordPresent() {
        String pw = passwordField.getText();
        return pw!= null && !pw.isEmpty();
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void okPressed() {
        // Values are saved before the hook is asked and before super.okPressed closes the dialog
        // and disposes the fields; the getters read these copies afterwards.
        saveInput();
        if(isInputValid())
            super.okPressed();
    }

    /**
     * Hook for subclasses; here it always returns true, so OK always closes the dialog.
     */
    protected boolean isInputValid() {
        return true;
    }

    private void saveInput() {
        email = emailField.getText();
        password = passwordField.getText();
    }

    /**
     * Needs the widgets, so it must be called after create(); it sets the OK button directly and
     * ignores what validateInput last decided.
     */
    public void setFieldsEditable(boolean editable) {
        emailField.setEditable(editable);
        passwordField.setEditable(editable);
        getButton(OK).setEnabled(editable);
    }

}
