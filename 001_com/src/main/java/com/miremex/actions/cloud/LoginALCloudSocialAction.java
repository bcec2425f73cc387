/*
 * Logs into the cloud with a social account. The constructor takes the menu text and tooltip from
 * the account's name and builds the icon from the account's image bytes. If building the icon
 * throws, it uses the default icon. run opens a CloudLoginDialog for the account. Only when
 * runLogin returns true does it pass the dialog's session cookies to ALCloudManager.logIn, on the
 * same thread as run, and report any failure in the dialog. A 200 response runs the success
 * callback.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.ui.SocialLoginInfo;
import com.miremex.ui.CloudLoginDialog;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.Pair;

import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Performs login to MireMex cloud with the selected social account
 */
public class LoginALCloudSocialAction extends AbstractSimpleAction {

    /**
     * Shared no-op callback for the one-argument constructor, so onLoginSuccess is never null.
     */
    private static final Runnable emptyRunnable = () -> {};

    private final SocialLoginInfo socialAccount;
    private final Runnable onLoginSuccess;

    public LoginALCloudSocialAction(SocialLoginInfo socialAccount) {
        this(socialAccount, emptyRunnable);
    }

    /**
     * Specify Runnable action to run in case of successful login
     */
    public LoginALCloudSocialAction(SocialLoginInfo socialAccount, Runnable onLoginSuccess) {
        setId(getClass().getName());

        setText(socialAccount.getName());
        setToolTipText(ActionStrings.loginWithTooltipPrefix + " " + socialAccount.getName());
        // Any exception while converting the image bytes falls back to the default icon instead of
        // failing construction.
        try {
            setImageDescriptor(im.fromBytes(socialAccount.getImage()));
        } catch (Exception e) {
            e.printStackTrace();
            setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
        }

        this.socialAccount = socialAccount;
        this.onLoginSuccess = onLoginSuccess;
    }

    @Override
    public void run() {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
        CloudLoginDialog loginDialog = new CloudLoginDialog(shell, socialAccount);
        if (loginDialog.runLogin()) {
            performLogin(loginDialog);
        }
    }

    /**
     * Performs the login with the session obtained by the dialog.
     * 
     * @param loginDialog Dialog used to query social authentication.
     */
    private void performLogin(CloudLoginDialog loginDialog) {
        
        // The progress message and disabled OK button are set only when the dialog still has a
        // shell.
        if (loginDialog.getShell() != null) {
            loginDialog.setMessage(DialogsMessages.loginInProgress);
            loginDialog.setOkEnabled(false);
        }
        Pair<Integer, ?> loginResult;
        try {
            // Runs synchronously on run's thread, unlike the email login, which uses a background
            // thread.
            loginResult = ALCloudManager.INSTANCE.logIn(socialAccount.getName(), loginDialog.getSessionCookies());
        } catch (CloudExpirationDateException e) {
            loginDialog.showErrorMessage(DialogsMessages.cloudExpired);
            return;
        } catch (SocketTimeoutException e) {
            loginDialog.showErrorMessage(
                    DialogsMessages.loginFailed + " " + DialogsMessages.connectionTimedOut);
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            loginDialog.showErrorMessage(DialogsMessages.loginFailed + " " + t.getMessage());
            return;
        }
        // The Integer code is unboxed for the comparison. On success only the callback runs; the
        // dialog is not touched here.
        if (loginResult.getFirst() == HttpStatus.SC_OK) {
            onLoginSuccess.run();
        } else if (loginResult.getFirst() == HttpStatus.SC_UNAUTHORIZED) {
            loginDialog.showErrorMessage(DialogsMessages.invalidCredentials);
        } else {
            //unexpected response code from server
            loginDialog.showErrorMessage(DialogsMessages.unexpectedServerResponse + ": "
                    + HttpStatus.getStatusText(loginResult.getFirst()));
        }
    }
}
