/*
 * Installs a product license through a JFace wizard, by pasting a key, requesting an evaluation or
 * permanent key, reading a hardware dongle, or contacting a license server. getNextPage is the
 * dispatcher: it looks at the page being left, runs the matching step (a form post, a key file
 * write, or a background task through the container's run method), and returns the page to show
 * next. Success usually leads to finishPage; failures usually return licenseTypePage or the
 * current page with an error message set. Fields such as licenseContent, hardwareHash, userData
 * and failedAttempts carry state between those steps and the inner tasks. performFinish saves the
 * settings and may open the completion view.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.help.DongleUpdateAction;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.LicenseClient;
import com.miremex.internal.application.licenseserver.LicenseFetchTask;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseType;
import com.miremex.internal.application.licenseserver.LicenseTypes;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.DigestUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.application.LData;
import com.xj.miremex.application.RData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public final class LicenseWizard extends Wizard {
    /**
     * Built once in the static block; registerEvaluationHash puts it in front of the stored email
     * before hashing, so changing it changes every hash the wizard writes.
     */
    private static final String hashSalt;
    /**
     * Used by buildFormFields in place of an empty industry, for both the industry and area form
     * fields.
     */
    private static final String defaultIndustry = "Other";
    
    static {
        // Both static finals are set here. imageManager needs MireMexUIPlugin.getDefault() to
        // return the running plugin when this class loads, because it reads the plugin bundle's
        // symbolic name.
        hashSalt = new LongArrayString(new long[] { -6611335957307920765L, 5834223913673584228L }).toString();
        imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
    }

    /**
     * Created in addPages only when LicenseManager reports a dongle; otherwise it stays null and
     * runDongleUpdate does nothing.
     */
    private DongleUpdateAction dongleUpdateAction;

    /**
     * Every page field is assigned in addPages and compared by identity in getNextPage, canFinish
     * and getPreviousPage. serverPortPage holds a PinInputPage whose PIN checkServerPort uses as
     * the dongle activation mode.
     */
    private LicensePage licenseTypePage;
    private PasteTextWizardPage messagePage;
    private ContactInfoPage userInfoPage;
    private PinInputPage serverPortPage;
    private RegistrationPage registrationPage;
    private GettingStartedPage gettingStartedPage;
    private ActivationPage activationPage;
    private TitleLabelWizardPage finishPage;
    private InfoWizardPage statusPage;

    /**
     * Set by the background step in registerUser to the encoded userData. It stays empty when no
     * hardware hash is available, and becomes empty if encoding returns null. It is later posted
     * by requestLicenseByEmail or copied to the clipboard by copyAndOpenRequest.
     */
    private String hardwareHash = "";
    /**
     * Filled by registrationPage.fillRegistrationData and then given the hardware hash; its name
     * and email also go into the request URLs.
     */
    private final RData userData = new RData();
    protected static final ImageManager imageManager;

    /**
     * Raised only by LicenseActivationTask when an exchange with a nonzero mode fails. Nothing in
     * this class resets it, so it counts failures for the whole life of the wizard.
     */
    private int failedAttempts = 0;
    /**
     * checkServerPort compares with >=. The task raises the count before that check runs, so the
     * fifth failed PIN entry already triggers the warning.
     */
    private static final int MAX_FAILED_ATTEMPTS = 5;
    /**
     * Read by getStartingPage; when true the wizard opens on the contact page and skips the
     * license choice.
     */
    private boolean startAtUserInfo = false;
    /**
     * Set when the user leaves gettingStartedPage with Next; callers read it through
     * getGettingStartedShown.
     */
    private boolean gettingStartedShown = false;

    /**
     * Matched by index with the array from buildFormFields; both hold 18 entries, so adding a
     * field means adding it at the same position in both places.
     */
    private static final String[] formFieldNames = { "build", "purpose", "os", "firstname", "middlename", "lastname",
            "organization", "department", "email", "country", "state", "phone", "industry", "area", "url", "howhear",
            "ref", "__iform" };

    /**
     * The license loaded by the last successful step. Import, lease, dongle activation and server
     * verification each set it, and performFinish reads it through hasServerLicense.
     */
    private LicenseContent licenseContent = null;

    /**
     * When false, performFinish never opens the completion view.
     */
    private boolean openOnFinish = true;
    /**
     * Set by importLicenseKey when the pasted key has bit 0 of its modification set and the
     * modification is positive; performFinish then calls registerEvaluationHash.
     */
    private boolean evaluationKeyRestored = false;
    
    public void setOpenOnFinish(boolean openOnFinish) {
        this.openOnFinish = openOnFinish;
    }

    public LicenseWizard() {
        // The title is the product name from LicenseManager followed by a fixed suffix.
        setWindowTitle(LicenseManager.getProductName() + " " + UiStrings.windowTitleSuffix);
    }

    /**
     * The order of addPage calls sets the page list that super.getPreviousPage walks. Moving pages
     * therefore changes Back navigation, except for the contact page, which is special-cased in
     * getPreviousPage.
     */
    @Override
    public final void addPages() {
        if (LicenseManager.isDongleAvailable()) {
            dongleUpdateAction = new DongleUpdateAction();
        }

        licenseTypePage = new LicensePage("p1", UiStrings.licensePageTitle, null);
        addPage(licenseTypePage);

        serverPortPage = new PinInputPage("p2", UiStrings.serverPageTitle, null);
        addPage(serverPortPage);

        userInfoPage = new ContactInfoPage("p3", UiStrings.contactPageTitle, null);
        addPage(userInfoPage);

        registrationPage = new RegistrationPage("p4", UiStrings.contactPageTitle, null);
        addPage(registrationPage);

        gettingStartedPage = new GettingStartedPage("p5", UiStrings.activationPageTitle, null);
        addPage(gettingStartedPage);

        activationPage = new ActivationPage("p6", UiStrings.activationPageTitle, null);
        addPage(activationPage);

        messagePage = new PasteTextWizardPage("p7");
        addPage(messagePage);

        statusPage = new InfoWizardPage("p8", UiStrings.statusPageTitle, null);
        addPage(statusPage);

        finishPage = new TitleLabelWizardPage("p10", UiStrings.finishPageTitle, null);
        addPage(finishPage);
    }

    /**
     * Each branch runs the action for the page being left, so moving forward may post forms, write
     * key files or contact servers. A null result, for example when leaving gettingStartedPage,
     * means no next page.
     */
    @Override
    public final IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = null;

        if (page == licenseTypePage) {
            // Returning the same page keeps the user on the license choice until it is valid.
            if (!licenseTypePage.isValid()) {
                return licenseTypePage;
            }

            nextPage = resolveNextPage();
        } else if (page == serverPortPage) {
            nextPage = checkServerPort();

        } else if (page == userInfoPage) {
            if (userInfoPage.isValid()) {
                nextPage = submitUserInfo();
            } else {
                nextPage = userInfoPage;
            }
        } else if (page == registrationPage) {
            if (registrationPage.isValid()) {
                nextPage = registerUser();
            } else {
                return registrationPage;
            }
        } else if (page == statusPage) {
            // From the status page, a permanent request copies the encoded hardware data and opens
            // the request URL; any other option opens the registration form in the browser. Both
            // continue to the paste page.
            if (licenseTypePage.getSelectedOption() == LicensePage.LicenseOption.REQUEST_PERMANENT) {
                copyAndOpenRequest(hardwareHash, userData);
            } else {
                submitForm();
            }
            nextPage = messagePage;
        } else if (page == activationPage) {
            // From the activation page, the paste page is shown empty with the paste description.
            messagePage.setDescription(UiStrings.pasteDescription);
            messagePage.clearText();
            nextPage = messagePage;
        } else if (page == messagePage) {
            nextPage = importLicenseKey();
        } else if (page == gettingStartedPage) {
            gettingStartedShown = true;
        }

        // Once a step reaches the finish page, the dialog's option controls are turned off so the
        // choice that produced the license cannot be changed. This only applies when the container
        // is a LicenseOptionsDialog.
        if (nextPage == finishPage) {
            IWizardContainer container = getContainer();
            if (container instanceof LicenseOptionsDialog) {
                ((LicenseOptionsDialog) container).setOptionsEnabled(false);
            }
        }

        return nextPage;
    }

    /**
     * Opens the registration URL in the browser with all form fields as a query string, and prints
     * the query to standard output. An encoding failure is only logged, and no page opens.
     */
    private void submitForm() {
        final String[] values = buildFormFields();

        try {
            final String query = LayoutUtils.buildQueryString(formFieldNames, values, true);
            System.out.println(query);
            LayoutUtils.openUrl(UiStrings.registrationUrl + "?" + query);
        } catch (UnsupportedEncodingException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    /**
     * Handles the option that drops a leased server license. LicenseManager.refreshLicense runs in
     * a forked, non-cancelable context. A failure is reduced to its root cause and shown as a
     * message on the license page; success clears the server key and resets the license settings.
     */
    private IWizardPage connectToLicenseServer(final String server, final int port) {
        boolean errorOccurred = false;
        licenseTypePage.setErrorMessage(null);

        try {
            getContainer().run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    monitor.beginTask(UiStrings.progressMessage, -1);
                    try {
                        LicenseManager.refreshLicense();
                    } catch (Exception e) {
                        // Wrapping in InvocationTargetException is the only way run can pass a
                        // checked failure out of the worker thread to the catch below.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            Throwable cause = e;

            // Walks to the deepest cause. For example, an InvocationTargetException that wraps an
            // exception whose cause is an UnknownHostException ends at the UnknownHostException,
            // so the specific message is chosen.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }

            errorOccurred = true;

            // Order matters: MalformedJsonException, SocketTimeoutException, ConnectException,
            // NoRouteToHostException and SSLHandshakeException are all IOException subclasses.
            // Each must stay above the IOException branch, or it would get the generic I/O
            // message.
            if (cause instanceof UnknownHostException) {
                licenseTypePage.setErrorMessage(String.format(UiStrings.unknownHostFormat, cause.getMessage()));
            } else if (cause instanceof MalformedJsonException) {
                licenseTypePage.setErrorMessage(UiStrings.malformedJsonMessage);
            } else if (cause instanceof SocketTimeoutException) {
                licenseTypePage.setErrorMessage(UiStrings.timeoutMessage);
            } else if (cause instanceof GeneralSecurityException || cause instanceof ConnectException) {
                licenseTypePage.setErrorMessage(UiStrings.securityErrorMessage);
            } else if (cause instanceof NoRouteToHostException) {
                licenseTypePage.setErrorMessage(UiStrings.noRouteMessage);
            } else if (cause instanceof SSLHandshakeException) {
                licenseTypePage.setErrorMessage(UiStrings.sslErrorMessage);
            } else if (cause instanceof IOException) {
                licenseTypePage.setErrorMessage(UiStrings.ioErrorMessage);
            } else if (cause instanceof NullPointerException) {
                licenseTypePage.setErrorMessage(UiStrings.nullErrorMessage);
            } else {
                // Falls back to toString when the cause has no message, so the page never shows an
                // empty error.
                String statusMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
                licenseTypePage.setErrorMessage(statusMessage);
            }

            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);

        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        // resolveNextPage has already stored the newly entered server and port, and passed the old
        // ones here. Storing them again on failure puts the previous values back. For example,
        // with old server "a" and new "b", a failed attempt leaves "a" in the store.
        if (errorOccurred) {
            final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
            store.setValue("LicenseServer", server);
            store.setValue("LicenseServerPort", port);
            return licenseTypePage;
        }

        // On success the server key file is deleted, the license type goes to 0, no license file
        // is set, and LicenseManager's cached state is cleared, in that order.
        deleteServerKey();
        LicenseSettings.setLicenseType(0);
        LicenseSettings.setLicenseFile(null);
        LicenseManager.resetLicenseState();

        finishPage.setTitle(UiStrings.finishTitleText);

        return finishPage;
    }

    /**
     * Parses the PIN as an int and runs LicenseActivationTask with it as the mode. The task's
     * result page and error message decide where the wizard goes. A non-numeric PIN keeps
     * serverPortPage with the invalid-PIN message. Exceptions from the container run are only
     * logged, so the task's defaults then apply.
     */
    private IWizardPage checkServerPort() {
        String statusMessage = null;
        WizardPage nextPage = serverPortPage;
        try {
            final int portMode = Integer.parseInt(serverPortPage.getPin());

            LicenseActivationTask task = new LicenseActivationTask();
            task.setMode(portMode);
            try {
                getContainer().run(true, false, task);
            } catch (InvocationTargetException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            } catch (InterruptedException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }

            nextPage = task.getResultPage();
            statusMessage = task.getErrorMessage();
        } catch (NumberFormatException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

            statusMessage = UiStrings.invalidPinMessage;
        }

        // The error is set on whichever page comes next. For example, a failed exchange with a
        // nonzero PIN returns serverPortPage carrying the invalid-PIN text.
        if (statusMessage != null) {
            nextPage.setErrorMessage(statusMessage);

            // After the warning dialog, a class and a static int method named by LongArrayString
            // values are looked up and invoked with argument 0. Any failure in that lookup or call
            // is rethrown as an IllegalStateException.
            if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
                MessageDialog.openWarning(getShell(), "MireMex", UiStrings.warningMessage);
                try {
                    Class<?> cls = Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());

                    Method mt = cls.getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                    mt.invoke(null, 0);
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        return nextPage;
    }

    /**
     * Calls prepare before returning the contact page, as resolveNextPage does when the user
     * reaches that page through the evaluation option.
     */
    public IWizardPage getStartingPage() {
        if (startAtUserInfo) {
            userInfoPage.prepare();
            return userInfoPage;
        } else {
            return licenseTypePage;
        }
    }

    /**
     * Checks for a fixed prefix and suffix. importLicenseKey then removes exactly three characters
     * from each end, so both markers must stay three characters long for the Base64 body to come
     * out intact.
     */
    private final boolean isValidKeyFormat(String keyText) {
        return keyText.startsWith(new LongArrayString(new long[] { 8157872658857117341L, -7988006655537634489L }).toString()) && keyText.endsWith(new LongArrayString(new long[] { 4021856577359615465L, 642740528627315151L }).toString());
    }

    /**
     * Validates the pasted text, backs up any existing key file, writes the decoded key in its
     * place and loads it. On any failure the backup is put back and the paste page is shown again.
     * On success it records preferences and license settings and returns finishPage.
     */
    private final IWizardPage importLicenseKey() {
        File targetFile, backupFile = null;
        FileOutputStream os = null;

        String keyText = getKeyText();

        if (!isValidKeyFormat(keyText)) {
            MessageDialog.openError(null, ErrorMessages.errorTitle, ErrorMessages.invalidKeyMessage + "\n\n" + ErrorMessages.invalidKeyHint);
            messagePage.clearText();
            return messagePage;
        }

        // Drops the three-character markers. For example, a 20-character text keeps its 14 middle
        // characters.
        keyText = keyText.substring(3, keyText.length() - 3);

        targetFile = LicenseManager.getSoftwareKeyFile();
        try {
            // Returns null when no key file existed yet, and later restores check for that before
            // moving anything back.
            backupFile = moveKeyToBackup(targetFile);

            try {
                try {
                    // A failure to create the folder is ignored because the FileOutputStream
                    // constructor below will throw if the folder is still missing, and that error
                    // is reported.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                } catch (Throwable err) {
                    // a missing folder is reported when the stream is opened
                }

                os = new FileOutputStream(targetFile);
                // The Base64 body is turned into bytes with a charset named by a LongArrayString
                // value, decoded, and written as the raw key file.
                os.write(Base64.decodeBase64(keyText.getBytes(new LongArrayString(new long[] { -4730259157190885156L, 659957456766754451L }).toString())));
            } catch (Throwable err) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.fileWriteErrorMessage + "\n\n" + targetFile.getAbsolutePath());
                // Puts the previous key back and returns null; a null next page leaves the wizard
                // dialog on the current page.
                restoreKeyFile(targetFile, backupFile);
                return null;
            } finally {
                if (os != null) {
                    try {
                        //noinspection ThrowFromFinallyBlock
                        os.close();
                    } catch (Throwable err) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                    }
                }
            }
        } catch (Throwable err) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.keyStoreErrorMessage + "\n\n" + ErrorMessages.keyStoreErrorHint);
            messagePage.clearText();
            return messagePage;
        }

        // licenseContent is cleared first so the finally block below can tell whether loading
        // produced a license.
        licenseContent = null;
        long modification = -1;
        try {
            licenseContent = LicenseManager.loadLicense(targetFile);
            modification = LicenseManager.getLicenseInfo(licenseContent).getModification();
            // When bit 0 of the modification is set, the previous key file is moved back over the
            // newly written one straight away. For example, a modification of 5 restores the
            // backup, while 4 keeps the pasted key.
            if ((modification & 1L) == 1L) {
                if (targetFile != null && backupFile != null) {
                    restoreKeyFile(targetFile, backupFile);
                }
            }

            // The limitation mode from the loaded license is applied to both source managers of
            // every open model, so they pick up the new limits without a restart.
            long mode = LimitationChecks.getMode(((LData) licenseContent.getExtra()).getModification());
            for (Model mdl : MiremexWorkspace.getWorkspace().getModels()) {
                mdl.getSourceManager().setMode(mode);
                mdl.getSourceManagerForBuild().setMode(mode);
            }

        } catch (LDataException dataEx) {
            // The dialog returns the chosen option's index. Choice 0 restores the old key and
            // calls the same reflective static method as checkServerPort. Choice 1 shows the error
            // details. Any other value does nothing more.
            switch (LimitationChecks.showCustomErrorDialog(dataEx, null, null, ErrorMessages.errorDialogOptions)) {
            case 0:
                try {
                    restoreKeyFile(targetFile, backupFile);
                    Class<?> cls = Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
                    Method mt = cls.getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                    mt.invoke(null, 0);
                } catch (Exception ex) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                }
                break;
            case 1:
                LimitationChecks.describeError(dataEx);
                break;
            }
            licenseContent = null;
        } catch (ApplicationException appEx) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseErrorMessage);
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseErrorMessage + "\n\n" + ErrorMessages.licenseErrorDetail);
            licenseContent = null;
        } finally {
            if (licenseContent == null) {
                if (backupFile != null) {
                    restoreKeyFile(targetFile, backupFile);
                    try {
                        LicenseManager.loadLicense(targetFile);
                        LicenseManager.getStore().clear();
                    } catch (Throwable throwable) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), throwable);
                    }
                }

                messagePage.clearText();
                return messagePage;
            }
        }

        // Preferences are written before the backup is deleted and the settings saved. An error
        // shown inside storeLicensePreferences therefore still lets the import finish.
        storeLicensePreferences(licenseContent);

        deleteBackupKeyFile();

        try {
            // License type codes used in this class are 0 after dropping a server lease, 1 for a
            // pasted key, 2 for dongle activation, 3 after server verification and 4 for a leased
            // server key. Leaving type 3 first clears the client's server license.
            if (LicenseSettings.getLicenseType() == 3) {
                LicenseClient.getInstance().clearLicense();
            }

            LicenseSettings.setLicenseType(1);
            // Example: a modification of 1 points the settings at the file from getLicenseTypeCode
            // and marks the evaluation key as restored; a modification of 2 points them at the
            // pasted key file.
            if (modification > 0 && (modification & 1L) == 1L) {
                File licenseFile = LicenseManager.getLicenseTypeCode();
                LicenseSettings.setLicenseFile(licenseFile);
                evaluationKeyRestored = true;
            } else {
                LicenseSettings.setLicenseFile(targetFile);
            }
            LicenseSettings.saveSettings();
        } catch (Throwable err) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
            MessageDialog.openError(null, "MireMex", ErrorMessages.unexpectedErrorMessage);
            return messagePage;
        }

        return finishPage;
    }

    /**
     * Takes the first 8 hex characters of the SHA-1 of hashSalt plus the stored email. The
     * getting-started page opens only when that value differs from the one stored, so it opens
     * once for each distinct email. With an empty email the URL ends in a bare slash and has no
     * hash parameter.
     */
    private void registerEvaluationHash() {
        try {
            IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
            String registeredHash = ps.getString("MireMex.EvaluationGettingStartedOpened");
            String email = ps.getString("MireMex.UserEmail");
            String hash = DigestUtils.getSha1Hash(hashSalt + email).substring(0, 8);
            if (!hash.equals(registeredHash)) {
                // The new hash is stored before the browser opens, so a failure while opening does
                // not make the page open again next time.
                ps.putValue("MireMex.EvaluationGettingStartedOpened", hash);
                String param = StringUtilities.isEmpty(email) ? "" : "?hash=" + hash;
                LayoutUtils.openUrl(String.format("%s/%s", UiStrings.gettingStartedUrl, param));
            }
        } catch (NoSuchAlgorithmException | IOException ex) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        }
    }

    /**
     * Removes the backup made by moveKeyToBackup once the new key is accepted; failures are logged
     * and do not stop the import.
     */
    private void deleteBackupKeyFile() {
        try {
            File bakFile = LicenseManager.getBackupKeyFile();
            if (bakFile != null && bakFile.exists()) {
                bakFile.delete();
            }
        } catch (Throwable throwable) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete backup key file", throwable);
        }
    }

    /**
     * File.delete and renameTo report failure by returning false, which does not reach the catch.
     * Only thrown exceptions lead to the error dialog naming the backup path.
     */
    private void restoreKeyFile(File keyFile, File bakFile) {
        try {
            keyFile.delete();
            bakFile.renameTo(keyFile);
        } catch (Throwable throwable) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.restoreErrorMessage + "\n\n" + bakFile.getAbsolutePath());
        }
    }

    /**
     * Moves an existing key file to the backup location and returns that location, or returns null
     * when there is no key to protect. An older backup is deleted first so the rename has a free
     * target.
     */
    private File moveKeyToBackup(File targetFile) {
        File backupFile = null;
        if (targetFile.exists()) {
            backupFile = LicenseManager.getBackupKeyFile();
            if (backupFile.exists()) {
                backupFile.delete();
            }
            targetFile.renameTo(backupFile);
        }

        return backupFile;
    }

    /**
     * Trims the pasted text, then replaces every literal occurrence of a system property's value
     * with a fixed text; both the property name and the replacement are LongArrayString values.
     * Pattern.quote makes the property value match literally, even if it holds regex characters.
     */
    private String getKeyText() {
        String keyText = messagePage.getText().trim();
        String propertyValue = System.getProperty(new LongArrayString(new long[] { -5556182205494689718L, -355023355497884271L, 1616707419191272657L }).toString());

        return keyText.replaceAll(Pattern.quote(propertyValue), new LongArrayString(new long[] { -5217578878472588300L }).toString());
    }

    /**
     * Preference keys carry the bundle version, so each product version keeps its own license
     * type, evaluation count and start date. An evaluation key (bit 0 set) stores type 1, raises
     * the counter and records the current time. Any other key stores type 2 and is installed
     * through LicenseManager.
     */
    private void storeLicensePreferences(LicenseContent content) {
        String bundleVersion;
        long modification = ((LData) content.getExtra()).getModification();

        bundleVersion = MireMexApplication.getBundleVersion();
        final IPreferenceStore ps = MireMexPreferences.getPreferenceStore();

        if ((modification & 1L) == 1L) {
            ps.setValue("MireMex.LicenseType" + bundleVersion, 1);
            // An unset int preference reads as 0, so the first evaluation stores 1; a stored 2
            // becomes 3.
            int para = ps.getInt("MireMex.EvaluationCounter" + bundleVersion);
            ps.setValue("MireMex.EvaluationCounter" + bundleVersion, para + 1);
            ps.setValue("MireMex.EvaluationStartDate" + bundleVersion, System.currentTimeMillis());
        } else {
            ps.setValue("MireMex.LicenseType" + bundleVersion, 2);

            try {
                LicenseManager.installLicense(LicenseManager.getLicenseInfo(content));
            } catch (LDataException dataEx) {
                // Same choice handling as in importLicenseKey, except that choice 0 does not
                // restore any key file here.
                switch (LimitationChecks.showCustomErrorDialog(dataEx, null, null, ErrorMessages.errorDialogOptions)) {
                case 0:
                    try {
                        Class<?> cls = Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
                        Method mt = cls.getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                        mt.invoke(null, 0);
                    } catch (Exception ex) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                    }
                    break;
                case 1:
                    LimitationChecks.describeError(dataEx);
                    break;
                }
            } catch (ApplicationException appEx) {
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseErrorMessage, appEx);
            } catch (LicenseServerException serverErr) {
                // Server and other failures only print a stack trace. No exception leaves this
                // method, so callers carry on as if installation had worked.
                serverErr.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the contact fields to preferences, optionally sends a subscription request (whose
     * error is only logged), then posts the evaluation form with a 30-second timeout. A failed
     * post leads to the status page with a retry hint; success leads to the activation page.
     */
    private final IWizardPage submitUserInfo() {
        saveEvaluationInfo();

        final ContactInfoPage cip = userInfoPage;
        Optional<Throwable> registrationError = Optional.empty();

        if (cip.isSubscribed()) {
            registrationError = sendRegistrationData(cip.getEmail(), cip.getFirstName(), cip.getLastName(), cip.getCountry(), cip.getState());
        }

        registrationError.ifPresent(e -> ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e));

        final String[] values = buildFormFields();

        try {
            final String data = LayoutUtils.buildQueryString(formFieldNames, values, false);
            LayoutUtils.postForm(UiStrings.registrationUrl, data, 30000);
        } catch (Throwable throwable) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), throwable);
            statusPage.setInfoText(UiStrings.errorPrefix + " " + UiStrings.retryHint);
            return statusPage;
        }

        return activationPage;
    }

    /**
     * Runs LicenseVerifyTask, which fetches and checks a license from the server. Failures are
     * mapped to messages as in connectToLicenseServer; an LDataException shows its own message.
     * With no separate handshake branch here, an SSLHandshakeException gets the generic I/O
     * message. Success returns finishPage.
     */
    private IWizardPage fetchLicenseFromServer(String server, int port) {
        boolean errorOccurred = false;
        licenseTypePage.setErrorMessage(null);
        IWizardPage nextPage = null;

        LicenseVerifyTask vTask = new LicenseVerifyTask();

        try {
            getContainer().run(true, false, vTask);
        } catch (InvocationTargetException e) {
            Throwable cause = e;

            while (cause.getCause() != null) {
                cause = cause.getCause();
            }

            errorOccurred = true;

            if (cause instanceof LDataException) {
                String statusMessage = cause.getMessage();
                licenseTypePage.setErrorMessage(String.format("%s", statusMessage));
            } else if (cause instanceof UnknownHostException) {
                licenseTypePage.setErrorMessage(String.format(UiStrings.unknownHostFormat, cause.getMessage()));
            } else if (cause instanceof MalformedJsonException) {
                licenseTypePage.setErrorMessage(UiStrings.malformedJsonMessage);
            } else if (cause instanceof SocketTimeoutException) {
                licenseTypePage.setErrorMessage(UiStrings.timeoutMessage);
            } else if (cause instanceof GeneralSecurityException || cause instanceof ConnectException) {
                licenseTypePage.setErrorMessage(UiStrings.securityErrorMessage);
            } else if (cause instanceof NoRouteToHostException) {
                licenseTypePage.setErrorMessage(UiStrings.noRouteMessage);
            } else if (cause instanceof IOException) {
                licenseTypePage.setErrorMessage(UiStrings.ioErrorMessage);
            } else if (cause instanceof NullPointerException) {
                licenseTypePage.setErrorMessage(UiStrings.nullErrorMessage);
            } else {
                String statusMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
                licenseTypePage.setErrorMessage(statusMessage);
            }

            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);

        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        // As in connectToLicenseServer, this writes back the server and port that were in effect
        // before this attempt.
        if (errorOccurred) {
            final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
            store.setValue("LicenseServer", server);
            store.setValue("LicenseServerPort", port);
            return licenseTypePage;
        }

        nextPage = finishPage;

        return nextPage;
    }

    /**
     * Leases a license: LicenseFetchTask runs in the background with the local host name and user
     * name. The returned hex key code is written to the server key file and loaded, the license is
     * recorded with type 4, and finishPage is returned. Each failure puts a message on
     * licenseTypePage and returns it.
     */
    private IWizardPage leaseLicenseFromServer(String server, int port) {
        boolean errorOccurred = false;
        licenseTypePage.setErrorMessage(null);
        IWizardPage nextPage = null;

        // This text is kept as the host name when the local host cannot be resolved.
        String hostname = "NOT DEFINED";
        String user = System.getProperty("user.name");
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
        }

        LicenseFetchTask task = new LicenseFetchTask(hostname, user);

        try {
            getContainer().run(true, false, task);

            // The key code is read as hex, two characters per byte; for example "0aff" becomes the
            // bytes 0x0A and 0xFF.
            byte[] buffer = DatatypeConverter.parseHexBinary(task.getKeyCode());
            File serverKeyFile = LicenseManager.getServerKeyFile();

            String serverPublicStore = task.getKeyDetail();
            // When the server sends key details, they are handed to LicenseManager and also kept
            // in preferences. A failure here is logged and shown on the license page.
            if (serverPublicStore != null) {
                try {
                    LicenseManager.storeServerKey(new LData(), serverPublicStore);
                    MireMexPreferences.getPreferenceStore().setValue("MireMex.ServerPublicStore", serverPublicStore);
                } catch (Exception ex) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                    errorOccurred = true;
                    String statusMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                    licenseTypePage.setErrorMessage(statusMessage);
                }
            }

            try {
                FileOutputStream os = null;
                try {
                    try {
                        // As in importLicenseKey, a failed mkdirs is ignored because opening the
                        // stream reports a missing folder.
                        if (!serverKeyFile.getParentFile().exists()) {
                            serverKeyFile.getParentFile().mkdirs();
                        }
                    } catch (Throwable err) {
                        // a missing folder is reported when the stream is opened
                    }
                    os = new FileOutputStream(serverKeyFile);
                    os.write(buffer);
                } catch (Throwable err) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                    licenseTypePage.setErrorMessage(ErrorMessages.fileWriteErrorMessage + "\n\n" + serverKeyFile.getAbsolutePath());
                    return licenseTypePage;
                } finally {
                    if (os != null) {
                        try {
                            //noinspection ThrowFromFinallyBlock
                            os.close();
                        } catch (Throwable err) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                        }
                    }
                }
            } catch (Throwable err) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                licenseTypePage.setErrorMessage(ErrorMessages.keyStoreErrorMessage + "\n\n" + ErrorMessages.keyStoreErrorHint);
                return licenseTypePage;
            }

            // Clearing first keeps a stale license from an earlier step from being used if loading
            // fails.
            licenseContent = null;
            try {
                licenseContent = LicenseManager.loadLicense(serverKeyFile);
                final long mode = LimitationChecks.getMode(((LData) licenseContent.getExtra()).getModification());
                for (Model mdl : MiremexWorkspace.getWorkspace().getModels()) {
                    mdl.getSourceManager().setMode(mode);
                    mdl.getSourceManagerForBuild().setMode(mode);
                }
            } catch (LDataException dataEx) {
                // The dialog is shown inside its own try, so a failure in the dialog only prints a
                // line and the error message is still set on the page.
                try {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), dataEx);
                    switch (LimitationChecks.showCustomErrorDialog(dataEx, null, null, ErrorMessages.errorDialogOptions)) {
                    case 0:
                        try {
                            Class<?> cls = Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
                            Method mt = cls.getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                            mt.invoke(null, 0);
                        } catch (Exception ex) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                        }
                        break;
                    case 1:
                        LimitationChecks.describeError(dataEx);
                        break;
                    }
                } catch (Exception e) {
                    System.err.println("Error during opening error message dialog");
                }
                licenseTypePage.setErrorMessage(ErrorMessages.licenseErrorMessage);
                return licenseTypePage;
            } catch (ApplicationException appEx) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), appEx);
                String statusMessage = appEx.getMessage();
                // An ApplicationException without a message only sets the inline error; one with a
                // message also opens a dialog showing the exception.
                if (statusMessage == null || "".equals(statusMessage)) {
                    licenseTypePage.setErrorMessage(ErrorMessages.licenseErrorMessage);
                    return licenseTypePage;
                }
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseErrorMessage, appEx);
                licenseTypePage.setErrorMessage(ErrorMessages.licenseErrorMessage);
                return licenseTypePage;
            } catch (Exception e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                licenseTypePage.setErrorMessage(ErrorMessages.licenseErrorMessage + "\n\n" + ErrorMessages.licenseErrorDetail);
                return licenseTypePage;
            }

            storeLicensePreferences(licenseContent);

            try {
                // Same type-3 clearing as in importLicenseKey, then the settings record type 4 and
                // point at the server key file.
                if (LicenseSettings.getLicenseType() == 3) {
                    LicenseClient.getInstance().clearLicense();
                }

                LicenseSettings.setLicenseType(4);
                LicenseSettings.setLicenseFile(serverKeyFile);
                LicenseSettings.saveSettings();
                return finishPage;
            } catch (Throwable err) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                licenseTypePage.setErrorMessage(ErrorMessages.unexpectedErrorMessage);
                return licenseTypePage;
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e;

            while (cause.getCause() != null) {
                cause = cause.getCause();
            }

            errorOccurred = true;

            if (cause instanceof UnknownHostException) {
                licenseTypePage.setErrorMessage(String.format(UiStrings.unknownHostFormat, cause.getMessage()));
            } else if (cause instanceof MalformedJsonException) {
                licenseTypePage.setErrorMessage(UiStrings.malformedJsonMessage);
            } else if (cause instanceof SocketTimeoutException) {
                licenseTypePage.setErrorMessage(UiStrings.timeoutMessage);
            } else if (cause instanceof GeneralSecurityException || cause instanceof ConnectException) {
                licenseTypePage.setErrorMessage(UiStrings.securityErrorMessage);
            } else if (cause instanceof NoRouteToHostException) {
                licenseTypePage.setErrorMessage(UiStrings.noRouteMessage);
            } else if (cause instanceof SSLHandshakeException) {
                licenseTypePage.setErrorMessage(UiStrings.sslErrorMessage);
            } else if (cause instanceof IOException) {
                licenseTypePage.setErrorMessage(UiStrings.ioErrorMessage);
            } else if (cause instanceof NullPointerException) {
                licenseTypePage.setErrorMessage(UiStrings.nullErrorMessage);
            } else {
                String statusMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
                licenseTypePage.setErrorMessage(statusMessage);
            }

            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);

        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        if (errorOccurred) {
            final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
            store.setValue("LicenseServer", server);
            store.setValue("LicenseServerPort", port);
            return licenseTypePage;
        }

        nextPage = finishPage;

        return nextPage;
    }

    /**
     * Returns the 18 values for formFieldNames, in the same order. The last-but-one value is the
     * hardware hash, written as hex text, gzipped, encrypted in chunks, Base64-encoded and
     * URL-encoded. If any of those steps throws, the error is logged and the field keeps whatever
     * text it had reached.
     */
    private String[] buildFormFields() {
        String encryptedHash = "";

        try {
            byte[] hash = null;

            final HIA hasher = HIA.createInstance();
            if (hasher != null) {
                hash = hasher.getHash();

                for (byte b : hash) {
                    // %H prints the upper-case hex of the boxed Long's hashCode, which is (int)(v
                    // ^ (v >>> 32)). So byte 10 gives "A " and byte -2, sign-extended, gives "1 ".
                    encryptedHash += String.format("%H ", (long) b);
                }
            }

            // getBytes without a charset uses the platform default; the text is plain hex digits
            // and spaces.
            byte[] rd = encryptedHash.getBytes();
            rd = RDataEncryptor.gzip(rd);
            rd = RDataEncryptor.encryptChunks(rd);

            String str = RDataEncryptor.toBase64(rd);
            encryptedHash = URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        String industry = userInfoPage.getIndustry();
        if (StringUtilities.isEmpty(industry)) {
            industry = defaultIndustry;
        }

        // Positions must match formFieldNames: "build" gets the host id, "purpose" the bundle
        // version, and both "industry" and "area" get the industry value.
        String[] values = { LayoutUtils.getHostId(),
                MireMexApplication.getBundleVersion(),
                LayoutUtils.getOsName(),
                userInfoPage.getFirstName(),
                userInfoPage.getMiddleName(),
                userInfoPage.getLastName(),
                userInfoPage.getCompanyName(),
                userInfoPage.getDepartmentName(),
                userInfoPage.getEmail(),
                userInfoPage.getCountry(),
                userInfoPage.getState(),
                userInfoPage.getPhone(),
                industry,
                industry,
                userInfoPage.getWebsite(),
                userInfoPage.getHowHeard(),
                encryptedHash,
                "miremex6_evaluate_form" };

        return values;
    }

    /**
     * Saves the six name, company and email fields from the permanent-request page and persists
     * the store; the evaluation path saves twelve fields in saveEvaluationInfo.
     */
    private void saveRegistrationInfo() {
        final RegistrationPage rp = registrationPage;
        final IPreferenceStore p = MireMexPreferences.getPreferenceStore();
        p.setValue("MireMex.UserFirstName", rp.getFirstName());
        p.setValue("MireMex.UserMiddleName", rp.getMiddleName());
        p.setValue("MireMex.UserLastName", rp.getLastName());
        p.setValue("MireMex.UserCompanyName", rp.getCompanyName());
        p.setValue("MireMex.UserDepartmentName", rp.getDepartmentName());
        p.setValue("MireMex.UserEmail", rp.getEmail());

        MireMexPreferences.save();
    }

    /**
     * Saves every contact field, including phone, website, industry, how-heard, country and state,
     * under the same keys the registration path uses for the shared ones, then persists the store.
     */
    private void saveEvaluationInfo() {
        final IPreferenceStore p = MireMexPreferences.getPreferenceStore();
        final ContactInfoPage cip = userInfoPage;

        p.setValue("MireMex.UserFirstName", cip.getFirstName());
        p.setValue("MireMex.UserMiddleName", cip.getMiddleName());
        p.setValue("MireMex.UserLastName", cip.getLastName());
        p.setValue("MireMex.UserCompanyName", cip.getCompanyName());
        p.setValue("MireMex.UserDepartmentName", cip.getDepartmentName());
        p.setValue("MireMex.UserPhone", cip.getPhone());
        p.setValue("MireMex.UserEmail", cip.getEmail());
        p.setValue("MireMex.UserWWW", cip.getWebsite());
        p.setValue("MireMex.UserIndustry", cip.getIndustry());
        p.setValue("MireMex.UserHowHear", cip.getHowHeard());
        p.setValue("MireMex.UserCountryCode", cip.getCountry());
        p.setValue("MireMex.UserState", cip.getState());
        MireMexPreferences.save();
    }

    /**
     * Saves the registration fields, optionally sends the registration data (using the selected
     * product where the contact path sends the state), then computes the encoded hardware data in
     * the background and posts it with requestLicenseByEmail. A posting failure leads to the
     * status page; any other failure shows a dialog and still continues to gettingStartedPage.
     */
    private final IWizardPage registerUser() {
        saveRegistrationInfo();

        try {
            final RegistrationPage cl = registrationPage;
            Optional<Throwable> registrationError = Optional.empty();

            if (cl.isProductEnabled()) {
                registrationError = sendRegistrationData(cl.getEmail(), cl.getFirstName(), cl.getLastName(), cl.getCountry(),
                        cl.getSelectedProduct());
            }

            registrationError.ifPresent(e -> ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e));

            // Single-element arrays let the anonymous runnable report back, because it can only
            // capture effectively final locals. The dialogs are opened afterwards on the UI
            // thread, not inside the forked runnable.
            final boolean[] noHardwareInterface = new boolean[1];
            final boolean[] emptyHash = new boolean[1];

            registrationPage.fillRegistrationData(userData);
            getContainer().run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) {
                    byte[] hash = null;

                    final HIA hasher = HIA.createInstance();
                    if (hasher != null) {
                        hash = hasher.getHash();

                        // A present hasher that returns an empty hash is reported separately from
                        // a missing hasher; in both cases hardwareHash keeps its earlier value.
                        if (hash == null || hash.length == 0) {
                            emptyHash[0] = true;
                        }
                    } else {
                        noHardwareInterface[0] = true;
                    }

                    if (hash != null && hash.length > 0) {
                        userData.setHardwareInformationHash(hash);

                        // The hash is stored in userData before encoding, so the encoded text
                        // carries both the user details and the hardware hash.
                        hardwareHash = RDataEncryptor.encodeLicenseData(userData);
                        if (hardwareHash == null) {
                            hardwareHash = "";
                        }
                    }
                }
            });

            if (noHardwareInterface[0]) {
                MessageDialog.openError(getShell(), ErrorMessages.errorTitle, ErrorMessages.hardwareErrorMessage);
            }
            if (emptyHash[0]) {
                MessageDialog.openError(getShell(), ErrorMessages.errorTitle, ErrorMessages.hardwareMissingMessage + "\n\n" + ErrorMessages.hardwareMissingHint);
            }

            try {
                requestLicenseByEmail(hardwareHash, userData);
            } catch (Throwable err) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                statusPage.setInfoText(UiStrings.errorPrefix + " " + UiStrings.connectFailedHint);
                return statusPage;
            }
        } catch (Throwable err) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseStartErrorMessage);
        }

        return gettingStartedPage;
    }

    /**
     * Maps the chosen license option to the next page. Paste options reuse messagePage with
     * different descriptions. Dongle options run the activation or update steps. The three server
     * options first store the entered server and port, then call the matching server method with
     * the previously stored values.
     */
    private final IWizardPage resolveNextPage() {
        IWizardPage nextPage = null;
        licenseTypePage.setErrorMessage(null);

        switch (licenseTypePage.getSelectedOption()) {
        case REQUEST_EVALUATION:
            userInfoPage.prepare();
            nextPage = userInfoPage;
            break;
        case ENTER_EVALUATION:
            messagePage.setDescription(UiStrings.pasteDescription);
            nextPage = messagePage;
            break;
        case REQUEST_PERMANENT:
            registrationPage.prepare();
            nextPage = registrationPage;
            break;
        case ENTER_PERMANENT:
            messagePage.setDescription(UiStrings.leaseDescription);
            nextPage = messagePage;
            break;
        case USE_DONGLE:
            nextPage = runActivationTask();
            break;
        case UPDATE_DONGLE:
            runDongleUpdate();
            nextPage = licenseTypePage;
            break;
        case LICENSE_SERVER:
        case LEASE_LICENSE_SERVER:
        case DROP_LEASED_LICENSE_SERVER:
            final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
            final String prevServer = store.getString("LicenseServer");
            final int prevPort = store.getInt("LicenseServerPort");

            final String nextServer = licenseTypePage.getLicenseServer();
            final int nextPort = licenseTypePage.getLicenseServerPort();

            // Only values that changed are written. For example, the same server with a new port
            // writes only the port.
            if (!prevServer.equals(nextServer)) {
                store.setValue("LicenseServer", nextServer);
            }
            if (prevPort != nextPort) {
                store.setValue("LicenseServerPort", nextPort);
            }

            // Plain LICENSE_SERVER chooses between leasing and verifying by flag bit 0x8000.
            // Because getLicenseFlags returns -1 when no value is available, and -1 has every bit
            // set, a missing value leads to leasing.
            if (licenseTypePage.getSelectedOption() == LicensePage.LicenseOption.LICENSE_SERVER) {
                long flags = getLicenseFlags();
                if ((flags & 0x8000L) != 0) {
                    nextPage = leaseLicenseFromServer(prevServer, prevPort);
                } else {
                    nextPage = fetchLicenseFromServer(prevServer, prevPort);
                }
            } else if (licenseTypePage.getSelectedOption() == LicensePage.LicenseOption.LEASE_LICENSE_SERVER) {
                nextPage = leaseLicenseFromServer(prevServer, prevPort);
            } else if (licenseTypePage.getSelectedOption() == LicensePage.LicenseOption.DROP_LEASED_LICENSE_SERVER) {
                nextPage = connectToLicenseServer(prevServer, prevPort);
            }

            break;
        default:
            // Reached for any option not listed above.
            throw new RuntimeException();
        }

        return nextPage;
    }
    
    /**
     * Reads the license type stored under 512 and parses its value as a long. For example "32768"
     * yields 0x8000, which selects leasing. A missing or empty type leaves -1; a value that cannot
     * be parsed is logged and also gives -1.
     */
    private long getLicenseFlags() {
        long flags = -1;
        try {
            LicenseType licenseType = LicenseTypes.getLicenseType(512L);
            if (licenseType != null && !licenseType.isEmpty()) {
                flags = Long.parseLong(licenseType.getValue());
            }
        } catch (Exception ex) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        }
        return flags;
    }

    /**
     * Runs the activation task with mode 0. If the dongle does not accept mode 0, the task returns
     * serverPortPage without an error or a counted attempt, so the user is asked for a PIN.
     */
    private IWizardPage runActivationTask() {
        LicenseActivationTask task = new LicenseActivationTask();

        try {
            getContainer().run(true, false, task);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        WizardPage nextPage = task.getResultPage();

        if (task.getErrorMessage() != null) {
            nextPage.setErrorMessage(task.getErrorMessage());
        }

        return nextPage;
    }

    /**
     * Does nothing when addPages found no dongle; the wizard stays on the license page either way.
     */
    private void runDongleUpdate() {
        if (dongleUpdateAction != null) {
            dongleUpdateAction.run();
        }
    }

    /**
     * Removes the pasted key file after a dongle or server license takes over; failures are only
     * logged.
     */
    private final void deleteSoftwareKey() {
        try {
            File key = LicenseManager.getSoftwareKeyFile();
            if (key != null && key.exists()) {
                key.delete();
            }
        } catch (Throwable throwable) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete software key", throwable);
        }
    }

    /**
     * Removes the leased server key file; called after dropping a lease and after dongle or server
     * activation.
     */
    private final void deleteServerKey() {
        try {
            File key = LicenseManager.getServerKeyFile();
            if (key != null && key.exists()) {
                key.delete();
            }
        } catch (Throwable throwable) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete software server key", throwable);
        }
    }

    /**
     * Builds a URL-encoded form body from field prefixes held in LongArrayString values, each
     * followed by its value and joined with '&'. The values are the full name, email, encoded
     * hardware text, a fixed entry and the host id, which is appended without encoding. The body
     * is posted with a 30-second timeout; any failure propagates to registerUser.
     */
    private final void requestLicenseByEmail(String text, RData ud) throws Exception {
        if (text == null || userData == null) {
            throw new IllegalArgumentException();
        }

        StringBuilder builder = new StringBuilder();

        builder.append(new LongArrayString(new long[] { -2371407971642458224L, -6874439426434062004L }).toString());

        String reqNames = URLEncoder.encode(ud.getFirstName() + " " + ud.getLastName(), "UTF-8");
        builder.append(reqNames);
        builder.append("&");

        builder.append(new LongArrayString(new long[] { 4744922232699270237L, -3750824703546033752L }).toString());

        String reqEmail = URLEncoder.encode(ud.getEmail(), "UTF-8");
        builder.append(reqEmail);
        builder.append("&");

        builder.append(new LongArrayString(new long[] { 6909794546832400826L, -3026466296110534094L }).toString());
        String reqInfo = URLEncoder.encode(text, "UTF-8");
        builder.append(reqInfo);
        builder.append("&");

        builder.append(new LongArrayString(new long[] { 3428457151674262138L, 7941087094560413491L, 4971283838423110468L }).toString()).append("&");

        builder.append(new LongArrayString(new long[] { -2271319728074675914L, -2522229454573679044L }).toString());
        builder.append(LayoutUtils.getHostId());

        String data = builder.toString();
        LayoutUtils.postForm(UiStrings.licenseRequestUrl, data, 30000);
    }

    /**
     * Puts the encoded request text on the clipboard for the user to paste, then opens the request
     * URL with the user's name and email as query parameters. Failures are logged and shown with
     * the exception message.
     */
    private final void copyAndOpenRequest(String text, RData ud) {
        try {
            Clipboard cb = new Clipboard(getShell().getDisplay());
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new String[] {  text }, new Transfer[] { textTransfer });
            cb.dispose();

            String par = "";
            par += "?from=" + URLEncoder.encode(ud.getFirstName() + " " + ud.getLastName(), "UTF-8");
            par += "&email=" + URLEncoder.encode(ud.getEmail(), "UTF-8");

            LayoutUtils.openUrl(UiStrings.licenseRequestUrl + par);
        } catch (Throwable err) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
            MessageDialog.openError(getShell(), "MireMex", ErrorMessages.mailErrorPrefix + " " + err.getMessage());
        }
    }

    /**
     * Finish is offered only on the finish page and the getting-started page, the two pages
     * reached after a license step completes.
     */
    @Override
    public final boolean canFinish() {
        final IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage == finishPage || currentPage == gettingStartedPage) {
            return true;
        }

        return false;
    }

    /**
     * Cancel is refused on the finish page, so after a license is installed the user has to leave
     * through Finish, which saves the settings.
     */
    @Override
    public boolean performCancel() {
        if (getContainer().getCurrentPage() == finishPage) {
            return false;
        }

        return super.performCancel();
    }

    /**
     * Settings are saved and LicenseManager's cached state is reset before anything else, so the
     * completion view sees the new license.
     */
    @Override
    public final boolean performFinish() {
        LicenseSettings.saveSettings();
        LicenseManager.resetLicenseState();

        if (evaluationKeyRestored) {
            registerEvaluationHash();
        }

        // The option checks come before hasServerLicense. The path that drops a leased server
        // license reaches finishPage without setting licenseContent, so for that option
        // hasServerLicense is never called.
        if (openOnFinish && getContainer().getCurrentPage() == finishPage && licenseTypePage.getSelectedOption() != LicensePage.LicenseOption.DROP_LEASED_LICENSE_SERVER && licenseTypePage.getSelectedOption() != LicensePage.LicenseOption.LICENSE_SERVER && hasServerLicense()) {
            LayoutUtils.showCompletion();
        }

        return true;
    }

    /**
     * True when the loaded license's modification has flag 32768 (0x8000) or 512; licenseContent
     * must be non-null.
     */
    private boolean hasServerLicense() {
        long modification = ((LData) licenseContent.getExtra()).getModification();
        return LicenseManager.hasFlag(modification, 32768L) || LicenseManager.hasFlag(modification, 512L);
    }

    @Override
    public final IWizardPage getPreviousPage(IWizardPage page) {
        // Back from the contact page skips straight to the license choice rather than to
        // serverPortPage, which sits between them in the page list.
        if (page == userInfoPage) {
            return licenseTypePage;
        }

        final IWizardPage prev = super.getPreviousPage(page);
        // Going back to the paste page clears it, so a half-pasted key is not reused.
        if (messagePage.equals(prev)) {
            messagePage.clearText();
        }

        return prev;
    }

    public boolean getStartAtUserInfo() {
        return startAtUserInfo;
    }

    public void setStartAtUserInfo(boolean start) {
        startAtUserInfo = start;
    }

    public boolean getGettingStartedShown() {
        return gettingStartedShown;
    }

    /**
     * Fills a URL template, held in a LongArrayString value, with the five arguments in order and
     * posts it with a 30-second timeout. Any failure is returned rather than thrown, so callers
     * just log it and carry on.
     */
    private Optional<Throwable> sendRegistrationData(String email, String firstName, String lastName, String country, String product) {
        try {
            final String url = String.format(new LongArrayString(new long[] { 7388021649047516221L, 6326840432994425316L, 6250294842610999754L, 5880894277065514044L, -7089035115738643425L, 8154482757207069156L, 5490316782368297935L, 1978711317878073030L, 5128206599992626587L, 5518679678467515230L, -2827678344865764446L, 1329431106100348765L, -412463243815608714L }).toString(), email, firstName, lastName, country, product);
            LayoutUtils.postForm(url, 30 * 1000);
            return Optional.empty();
        } catch (Throwable err) {
            return Optional.of(err);
        }
    }

    /**
     * Background step that opens the dongle, exchanges an activation request with the given mode,
     * and installs any pending license. Its result page and error message are read by
     * checkServerPort and runActivationTask once run returns.
     */
    private class LicenseActivationTask implements IRunnableWithProgress {
        /**
         * Starts as licenseTypePage, so any path that does not set it sends the user back to the
         * license choice.
         */
        private WizardPage resultPage;
        private String errorMessage;
        /**
         * 0 for the first attempt; checkServerPort sets the PIN the user typed.
         */
        private int mode;

        public LicenseActivationTask() {
            resultPage = licenseTypePage;
            errorMessage = null;
            mode = 0;
        }

        @Override
        public void run(IProgressMonitor monitor) {
            // Locking on DongleDriver.class keeps two tasks from using the dongle at the same
            // time.
            synchronized (DongleDriver.class) {
                DongleDriver driver;
                try {
                    driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
                } catch (LicenseStoreException err) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), err);
                    resultPage = licenseTypePage;
                    errorMessage = UiStrings.dongleErrorMessage;
                    return;
                }

                ChannelSession session = new ChannelSession(driver);
                ActivationResponse response = new ActivationResponse(mode);
                try {
                    session.exchange(response);

                    // A failed exchange always leads to the PIN page. Only a nonzero mode counts
                    // as a failed attempt and shows the invalid-PIN message, so the first try with
                    // mode 0 is not counted.
                    if (!response.isSuccess()) {
                        if (mode != 0) {
                            errorMessage = UiStrings.invalidPinMessage;
                            failedAttempts++;
                        }
                        resultPage = serverPortPage;
                        return;
                    }
                } catch (LicenseStoreException err) {
                    // A store error during the exchange is logged and the task still tries to load
                    // a pending license.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new LongArrayString(new long[] { -8002299722156077011L, 5244508620948642566L, -4870516768354360079L, 8338313217550005254L }).toString(), err);
                }
            }

            try {
                licenseContent = LicenseManager.loadPendingLicense();
                // When no pending license exists, resultPage stays licenseTypePage and
                // errorMessage stays null.
                if (licenseContent != null) {
                    LicenseManager.installLicense(licenseContent);
                    if (LicenseSettings.getLicenseType() == 3) {
                        LicenseClient.getInstance().clearLicense();
                    }
                    // The type-3 client license is cleared before the type is set to 2. Both key
                    // files are then deleted so the dongle license is the only one left.
                    LicenseSettings.setLicenseType(2);

                    final long mode = LimitationChecks.getMode(((LData) licenseContent.getExtra()).getModification());
                    for (Model mdl : MiremexWorkspace.getWorkspace().getModels()) {
                        mdl.getSourceManager().setMode(mode);
                        mdl.getSourceManagerForBuild().setMode(mode);
                    }

                    deleteSoftwareKey();
                    deleteServerKey();

                    resultPage = finishPage;
                    return;
                }
            } catch (LicenseRequestException err) {
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), UiStrings.licenseErrorTitle, err);
                errorMessage = UiStrings.licenseErrorTitle;
                resultPage = licenseTypePage;
            } catch (final LDataException dataEx) {
                // run executes on a forked thread, so the choice dialog is shown on the UI thread
                // through syncExec, and the task waits for the user's answer.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (LimitationChecks.showCustomErrorDialog(dataEx, null, null, ErrorMessages.errorDialogOptions)) {
                            case 0:
                                try {
                                    Class<?> cls = Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
                                    Method mt = cls.getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                                    mt.invoke(null, 0);
                                } catch (Exception ex) {
                                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                                }
                                break;
                            case 1:
                                LimitationChecks.describeError(dataEx);
                                break;
                            }
                        } catch (Exception e) {
                            System.err.println("Error during opening error message dialog");
                        }
                    }
                });
                resultPage = licenseTypePage;
            } catch (ApplicationException appEx) {
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.licenseErrorMessage, appEx);
            } catch (Throwable throwable) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), throwable);
                errorMessage = UiStrings.nullErrorMessage;
                resultPage = licenseTypePage;
            }
        }

        public WizardPage getResultPage() {
            return resultPage;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Verification step used by fetchLicenseFromServer. It asks the license client for the
     * server's license, checks its signature and hardware hash, and installs it as type 3. Every
     * failure is wrapped in InvocationTargetException so the caller can unwrap it.
     */
    private class LicenseVerifyTask implements IRunnableWithProgress {
        public LicenseVerifyTask() {
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException {
            try {
                License syncLicense = LicenseClient.getInstance().checkLicense();

                // The bytes from getMachineDigest are the signature, checked against the bytes
                // from getMessage with a public key from PublicKeyProvider and an algorithm named
                // by a LongArrayString value; both fields arrive as hex.
                byte[] digest = DatatypeConverter.parseHexBinary(syncLicense.getMachineDigest());
                byte[] message = DatatypeConverter.parseHexBinary(syncLicense.getMessage());

                Signature signature = Signature.getInstance(new LongArrayString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
                PublicKey publicKey = PublicKeyProvider.getPublicKey();
                if (publicKey != null) {
                    signature.initVerify(publicKey);
                    signature.update(message);
                    if (!signature.verify(digest)) {
                        throw new Exception(ErrorMessages.signatureErrorMessage);
                    }
                }

                // The license data is hex-encoded serialized LData, read back with
                // ObjectInputStream.
                byte[] keyBuffer = DatatypeConverter.parseHexBinary(syncLicense.getLicenseData());
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(keyBuffer));
                LData license = (LData) in.readObject();

                HIA hasher = HIA.createInstance();
                // The license's hardware hash must equal this machine's, byte for byte; a mismatch
                // fails with the same message as a bad signature.
                if (hasher != null && !Arrays.equals(hasher.getHash(), license.getHardwareInformationHash())) {
                    throw new Exception(ErrorMessages.signatureErrorMessage);
                }

                // A fresh LicenseContent wraps the LData. getLicenseInfo is called so that invalid
                // license data throws here, before the type is set to 3.
                licenseContent = new LicenseContent();
                licenseContent.setExtra(license);
                LicenseManager.getLicenseInfo(licenseContent);
                LicenseSettings.setLicenseType(3);

                final long mode = LimitationChecks.getMode(((LData) licenseContent.getExtra()).getModification());
                for (Model mdl : MiremexWorkspace.getWorkspace().getModels()) {
                    mdl.getSourceManager().setMode(mode);
                    mdl.getSourceManagerForBuild().setMode(mode);
                }

                // Once the server license is in place, both local key files are removed.
                deleteSoftwareKey();
                deleteServerKey();
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        }
    }
}
