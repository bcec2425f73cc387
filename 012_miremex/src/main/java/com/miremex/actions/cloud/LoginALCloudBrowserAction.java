package com.miremex.actions.cloud;

import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

/**
 * Signs in to the cloud in the user's browser: the login (which opens the browser and waits for
 * the sign-in there) runs under a cancellable progress dialog; on success the follow-up runs, a
 * refusal is shown.
 */
public class LoginALCloudBrowserAction extends Action {

    private final Runnable onLoginSuccess;
    private final Function<IProgressMonitor, Pair<Integer, String>> login;

    public LoginALCloudBrowserAction(Runnable onLoginSuccess, Function<IProgressMonitor, Pair<Integer, String>> login) {
        this.onLoginSuccess = onLoginSuccess;
        this.login = login;
    }

    @Override
    public void run() {
        AtomicReference<Pair<Integer, String>> result = new AtomicReference<>();
        try {
            new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(true, true,
                    monitor -> {
                        monitor.beginTask(DialogsMessages.loginInProgress, IProgressMonitor.UNKNOWN);
                        result.set(login.apply(monitor));
                        monitor.done();
                    });
        } catch (Exception e) {
            ErrorHandlingUtils.showErrorDialog(DialogsMessages.loginFailed + " " + e.getMessage()); //$NON-NLS-1$
            return;
        }
        Pair<Integer, String> answer = result.get();
        if (answer != null && answer.getValue0() == HttpURLConnection.HTTP_OK) {
            onLoginSuccess.run();
        } else if (answer != null && answer.getValue0() != -1) {
            ErrorHandlingUtils.showErrorDialog(DialogsMessages.loginFailed + " " + answer.getValue0() + " " + answer.getValue1()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
