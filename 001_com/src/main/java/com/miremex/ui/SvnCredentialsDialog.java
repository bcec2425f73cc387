/*
 * A dialog that asks for SVN credentials for a URL, with a checkbox to save the password, plus
 * static helpers that show it or show error and confirm dialogs on the UI thread through syncExec.
 * Listeners copy the text fields into plain fields, so the values can still be read after the
 * dialog closes and its widgets are disposed. The getters have side effects: getUserName stores
 * the user name in SvnPreferences under the URL, and getPassword stores the password only when
 * saving is selected. promptCredentials calls both after OK and returns the pair, or null
 * otherwise.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class SvnCredentialsDialog extends MessageDialog
{
    /**
     * Shown read-only in the dialog and used as the key under which names and passwords are
     * stored.
     */
    private String url;

    private Text userText;

    private String userName;

    private Text passwordText;

    private String password;

    private Button savePasswordButton;

    /**
     * Mirrors the checkbox, and each change is also written to preferences.
     */
    private boolean savePassword;

    public SvnCredentialsDialog(Shell parentShell, SVNURL url, String userName, String password)
    {
        // No message and no image, so only the custom area shows; OK has index 0 and is the
        // default, Cancel has index 1.
        super(parentShell, UiStrings.svnCredentialsTitle, null, null, MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        this.url = url.toString();
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected Control createCustomArea(Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns = 2;

        // With two columns, each label and its control form one row.
        Label label = new Label(parent, SWT.NONE);
        label.setText(UiStrings.urlLabel);

        Text text = new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData();
        data.widthHint = 300;
        text.setLayoutData(data);
        text.setText(url.toString());

        label = new Label(parent, SWT.NONE);
        label.setText(UiStrings.userNameLabel);

        userText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // userName is copied on focus loss and also on each edit (modify listener below).
        userText.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                userName = userText.getText();
            }
        });
        userText.setFocus();

        label = new Label(parent, SWT.NONE);
        label.setText(UiStrings.passwordLabel);

        passwordText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Password is copied on focus loss and also on each edit (modify listener below).
        passwordText.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                password = passwordText.getText();
            }
        });

        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 2;
        savePasswordButton = new Button(parent, SWT.CHECK);
        savePasswordButton.setText(UiStrings.savePasswordLabel);
        savePasswordButton.setLayoutData(buttonData);
        savePasswordButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                savePassword = savePasswordButton.getSelection();
                // The preference is written at once on each toggle, even if the dialog is then
                // cancelled.
                SvnPreferences.getInstance().setSavePassword(savePassword);
            }
        });

        // populate existing data
        userText.setText(userName == null ? "" : userName);
        // These fields are filled before the modify listeners are added, so these setText calls
        // don't fire them; the OK button's first state is set in constrainShellSize.
        passwordText.setText(password == null ? "" : password);
        // The checkbox starts from the stored preference, not from a constructor argument.
        savePassword = SvnPreferences.getInstance().isSavePassword();
        savePasswordButton.setSelection(savePassword);

        // Copies the user name; OK is enabled only while it has a non-blank value.
        userText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                userName = userText.getText();
                // Index 0 is OK; for example, a name of only spaces trims to length 0 and disables
                // it.
                Button okButton = getButton(0);
                okButton.setEnabled(userText.getText().trim().length() > 0);
            }
        });

        passwordText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                password = passwordText.getText();
            }
        });

        // Returns the parent itself, so the fields sit directly in the dialog's two-column grid.
        return parent;
    }

    public String getUserName()
    {
        // Each call stores the name, so callers should read it only after OK.
        SvnPreferences.getInstance().storeUserName(url, userName);
        return userName;
    }

    public String getPassword()
    {
        // Stored only if saving was selected when this runs.
        if (savePassword)
        {
            SvnPreferences.getInstance().storePassword(url, password);
        }
        return password;
    }

    @Override
    protected void constrainShellSize()
    {
        super.constrainShellSize();

        // Runs while the dialog opens, after the buttons exist, so OK starts enabled only if the
        // initial user name is not blank.
        Button okButton = getButton(0);
        okButton.setEnabled(userText.getText().trim().length() > 0);
    }

    @Override
    protected boolean customShouldTakeFocus()
    {
        return super.customShouldTakeFocus();
    }

    public static String[] promptCredentials(final Shell parent, final int kind, final SVNURL url, final String userName, final String password)
    {
        String[] result = null;
        SvnCredentialsDialog dlg = new SvnCredentialsDialog(parent, url, userName, password);
        // Only the SWT.SHEET bit of kind reaches the shell style; promptOnUiThread passes 0.
        dlg.setShellStyle(dlg.getShellStyle() | (kind & SWT.SHEET));
        int dlgResult = dlg.open();
        // Any return other than 0, the OK index, leaves result null.
        if (dlgResult == 0)
        {
            // Both getters run here, so they store the user name and, if saving is selected, the
            // password.
            result = new String[] { dlg.getUserName(), dlg.getPassword() };
        }
        return result;
    }

    public static String[] promptOnUiThread(final SVNURL svnurl, final String userName, final String password)
    {
        // A one-element array lets the runnable pass its result out; syncExec blocks until the UI
        // thread has run it.
        final String[][] results = new String[1][];
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                final Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                results[0] = SvnCredentialsDialog.promptCredentials(parent, 0, svnurl, userName, password);
            }
        });
        return results[0];
    }

    public static void showError(Shell parent, SVNException svne)
    {
        // Used as the title when the exception carries no error code.
        String title = SVNErrorCode.UNKNOWN.toString();
        String message = svne.getMessage();
        final SVNErrorMessage svnErrMessage = svne.getErrorMessage();
        if (svnErrMessage != null)
        {
            final SVNErrorCode svnErrCode = svnErrMessage.getErrorCode();
            if (svnErrCode != null)
            {
                title = svnErrCode.toString();
                String errorCodeStr = String.valueOf(svnErrCode.getCode());
                // The text up to and including the code and one following character is cut off;
                // for example, code 170001 in "E170001: Auth failed" gives i = 1 + 6 + 1 = 8 and
                // the message "Auth failed" after trim.
                int i = message.indexOf(errorCodeStr);
                if (i != -1)
                {
                    i += errorCodeStr.length() + 1; // plus space
                    // If the code ends the message, i is not less than the length and the full
                    // message is kept.
                    if (i < message.length())
                    {
                        message = message.substring(i).trim();
                    }
                }
            }
        }
        MessageDialog.openError(parent, title, message);
    }

    public static void showErrorOnUiThread(final SVNException se)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                SvnCredentialsDialog.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), se);
            }
        });
    }

    public static boolean confirm(final String title, final String message)
    {
        // The same one-element array pattern carries the confirm result out of syncExec.
        final boolean[] results = new boolean[1];
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                final Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                results[0] = MessageDialog.openConfirm(parent, title, message);
            }
        });
        return results[0];
    }

}
