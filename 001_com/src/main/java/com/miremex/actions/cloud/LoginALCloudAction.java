/*
 * Logs into the cloud with an email and password entered in a login dialog, which is pre-filled
 * with the last login stored in preferences. Each time the dialog validates its input, a
 * background thread starts the login and validation returns false, so the dialog never closes on
 * its own. The thread calls ALCloudManager.logIn and sends every dialog update to the UI thread
 * through asyncExec. Each update first checks that the dialog still has a shell, because the user
 * may close it during the request. Only an HTTP 200 result closes the dialog; every other outcome
 * shows an error and makes the fields editable again.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.CloudLoginDialog2;
import com.miremex.util.Pair;

import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LoginALCloudAction extends AbstractSimpleAction {
    
    public LoginALCloudAction() {
        setId(getClass().getName());

        setText(ActionStrings.loginCloudText);
        setToolTipText(ActionStrings.loginCloudTooltip);
        setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
    }

    @Override
    public void run() {
        // The preference read here only pre-fills the dialog.
        final String prevLogin = MireMexPreferences.getPreferenceStore().getString("MireMex.CloudLogin");
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        CloudLoginDialog2 dialog = new CloudLoginDialog2(shell, prevLogin) {
            @Override
            protected boolean isInputValid() {
                // The dialog is passed to the thread so it can read the credentials and send its
                // results back.
                new Thread(() -> performLogin(this)).start();
                //the login runs in the background: fields are disabled meanwhile, and when the attempt ends
                //(successful or not) they are enabled again or the dialog is closed
                return false;
            }
        };
        dialog.create();
        dialog.open();
    }

    /**
     * Performs the login request and reports its result in the dialog.
     */
    private void performLogin(CloudLoginDialog2 dialog) {
        // Because this is posted asynchronously, the progress message and disabled fields may
        // appear after logIn has already started.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (dialog.getShell() != null) {
                    dialog.setMessage(DialogsMessages.loginInProgress);
                    dialog.setFieldsEditable(false);
                }
            }
        });
        Pair<Integer, ?> loginResult;
        try {
            loginResult = ALCloudManager.INSTANCE.logIn(dialog.getEmail(), dialog.getPassword(), true);
        } catch (CloudExpirationDateException e) {
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.setMessage(DialogsMessages.cloudExpired, IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
            return;
        } catch (UnsupportedCloudAPIVersionException e) {
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.setMessage(String.format(DialogsMessages.unsupportedCloudApiVersion, CloudRestHandler.CLOUD_API_VERSION()), IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
            return;
        } catch (SocketTimeoutException e) {
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.setMessage(DialogsMessages.loginFailed + " " + DialogsMessages.connectionTimedOut, IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.setMessage(DialogsMessages.loginFailed + " " + t.getMessage(), IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
            return;
        }
        // getFirst returns an Integer, which is unboxed against the int constant, so the codes are
        // compared by value.
        if (loginResult.getFirst() == HttpStatus.SC_OK) {
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.close();
                }
            });
        } else if (loginResult.getFirst() == HttpStatus.SC_UNAUTHORIZED) {
            Display.getDefault().asyncExec(() -> {
                if (dialog.getShell() != null) {
                    dialog.setMessage(DialogsMessages.invalidCredentials, IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
        } else {
            //unexpected response code from server  
            Display.getDefault().asyncExec(() -> {
                // This branch also skips the update when the shell is already disposed.
                if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
                    dialog.setMessage(DialogsMessages.unexpectedServerResponse + ": " + HttpStatus.getStatusText(loginResult.getFirst()), IMessageProvider.ERROR);
                    dialog.setFieldsEditable(true);
                }
            });
        }
    }
}
