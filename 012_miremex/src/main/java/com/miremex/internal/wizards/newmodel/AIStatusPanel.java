/*
 * Shows, in a bordered panel, whether the AI assistant is usable and reports that state to a
 * Boolean listener. In MireMex service mode, refresh hands off to refreshAsync. That method
 * fetches account info on a pool thread through loadAccount and buildStatusText, then updates the
 * status link on the display thread. In the other mode, refresh reads the model name, endpoint and
 * key from the preference store synchronously. notifyStatusChanged passes isConfigured to the
 * listener, and in service mode that result depends on the lowCredit flag written during the async
 * load. Callers can use the static ensureAiConsent and loadAccount without a panel.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.createnew.UpdateAIConnectorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.PseudoLinkControl;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.AIAccountClient;
import com.miremex.ui.AIAccountClient.AccountInfo;
import com.miremex.ui.AIConnectorUpdateChecker;
import com.miremex.ui.AIServiceMode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.ConnectionSetup;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.MathUtils;
import com.miremex.ui.PreferencesDialog;
import com.miremex.util.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class AIStatusPanel {

    private final Composite container;
    private final Consumer<Boolean> statusListener;
    /**
     * Holds the load that is running so refreshAsync never starts a second one. The task itself
     * resets it to null, and it is volatile because a pool thread writes it while the UI thread
     * reads it.
     */
    private volatile CompletableFuture pendingTask;
    private Link statusLink;
    /**
     * Used only in MireMex service mode, where isConfigured() returns its negation. It is set
     * true while an account load runs, so listeners see "not configured" until a result arrives.
     */
    private boolean lowCredit;
    private StyledText upsellText;
    /**
     * The URL opened by the status link. buildStatusText sets it from the account info, and a
     * preference-mode refresh clears it to empty.
     */
    private String linkUrl;

    public AIStatusPanel(Composite container, Consumer<Boolean> statusListener) {
        this.container = container;
        this.statusListener = statusListener;

        final Composite panel = new Composite(container, SWT.NONE);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        panel.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                e.gc.setForeground(ColorConstants.gray);
                Rectangle size = panel.getClientArea();
                // Subtracting 1 keeps the right and bottom edges inside the area; for example, a
                // 300x80 client area gets an outline from 0,0 to 299,79.
                e.gc.drawRoundRectangle(0, 0, size.width - 1, size.height - 1, 6, 6);
            }
        });
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 5;
        layout.marginBottom = 5;
        panel.setLayout(layout);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        GridData leftComposite = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        leftComposite.horizontalSpan = 1;
        leftComposite.verticalIndent = 2;

        StyledText openSettingsLink = new StyledText(panel, SWT.READ_ONLY);
        openSettingsLink.setText(DialogMessages.AI_SETTINGS_LINK);
        // Opens preferences on the AI assistant page. Once the modal dialog returns, the status is
        // refreshed and the listener is told again, so page completion follows the new settings.
        PseudoLinkControl.build(openSettingsLink, () -> {
            List list = new ArrayList();
            list.add(DialogMessages.AI_ASSISTANT);
            PreferencesDialog preferenceDialog =
                    new PreferencesDialog(container.getShell(), list);
            preferenceDialog.setSelectedNode(DialogMessages.AI_ASSISTANT);
            preferenceDialog.open();
            refresh();
            notifyStatusChanged();
        }, true).setLayoutData(leftComposite);


        upsellText = new StyledText(panel, SWT.WRAP | SWT.READ_ONLY);
        upsellText.setText(DialogMessages.UPDATE_AI_CONNECTOR_LINK);
        StyledText upsellLink = PseudoLinkControl.build(upsellText, () -> {
            // The link hides itself only when the update action reports success; otherwise it
            // stays visible so the user can try again.
            if (UpdateAIConnectorAction.perform(AIConnectorUpdateChecker.getPendingUpdate())) {
                //update done. no need to update again
                upsellText.setVisible(false);
            }
        }, true);
        // The link is visible only while the update checker reports a pending connector update.
        upsellText.setVisible(AIConnectorUpdateChecker.hasPendingUpdate());
        upsellLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        separatorData.horizontalSpan = 2;
        Label separator = new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(separatorData);

        statusLink = new Link(panel, 4);
        GridData linkData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        linkData.horizontalSpan = 2;
        linkData.verticalIndent = 2;
        statusLink.setLayoutData(linkData);
        statusLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens whatever linkUrl holds at the moment of the click, so the result depends
                // on the last refresh.
                LayoutUtils.openUrl(linkUrl);
            }
        });
        refresh();
    }

    public void refresh() {
        // Refreshes can be triggered after the host is gone, for example from the preferences
        // callback, so nothing is touched once the container is disposed.
        if (container.isDisposed()) {
            return;
        }

        if (AIServiceMode.isMireMexService()) {
            refreshAsync();
            return;
        }

        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        String statusText = "";
        linkUrl = "";
        // Both status texts are built without any network access. A blank endpoint gives the
        // AI_MODEL_STATUS format with only the model; otherwise the endpoint is added.
        if (!isConfigured()) {
            if (AIServiceMode.isMireMexService()) {
                statusText = DialogMessages.AI_KEY_INVALID;
            } else {
                statusText = DialogMessages.AI_NOT_CONFIGURED;
            }
        } else {

            String model = store.getString("MireMex.AIModelName");
            String endpoint = store.getString("MireMex.AIApiEndpoint");
            if (endpoint.isBlank()) {
                statusText = String.format(DialogMessages.AI_MODEL_STATUS, model);
            } else {
                statusText = String.format(DialogMessages.AI_MODEL_ENDPOINT_STATUS, model, endpoint);
            }
        }
        statusLink.setText(statusText);
        statusLink.requestLayout();
        // Laying the container out again lets the grid resize the link after its text length
        // changed.
        container.layout(true);
    }

    /**
     * Outside service mode, both a model name and an API key must be non-blank. The endpoint is
     * optional.
     */
    public boolean isConfigured() {
        if (AIServiceMode.isMireMexService()) {
            return !lowCredit;
        }
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        String model = store.getString("MireMex.AIModelName");
        String apiKey = store.getString("MireMex.AIApiKey");
        if (model == null || model.isBlank() || apiKey == null || apiKey.isBlank()) {
            return false;
        }
        return true;
    }

    private void refreshAsync() {
        // While a load is running, a new request is dropped rather than queued, so the status
        // shown comes from the earlier run.
        if (pendingTask != null && !pendingTask.isDone()) {
            return;
        }
        statusLink.setText(DialogMessages.AI_STATUS_LOADING);
        // Setting lowCredit makes isConfigured false during the load, so the listener sees "not
        // configured" until a result arrives.
        lowCredit = true;
        notifyStatusChanged();

        // runAsync uses the common pool, which keeps the account request off the UI thread.
        pendingTask = CompletableFuture.runAsync(() -> {
            try {
                if (container.isDisposed()) {
                    return;
                }
                String text = buildStatusText();
                // Widgets may only be changed on the display thread, and syncExec makes this
                // worker wait until that is done.
                PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                    // If the mode was switched while the load ran, the result is dropped so it
                    // does not overwrite the other mode's status.
                    if (!AIServiceMode.isMireMexService()) {
                        return;
                    }
                    if (container.isDisposed()) {
                        return;
                    }
                    statusLink.setText(text);
                    statusLink.requestLayout();
                    container.layout(true);
                    // The notification comes after buildStatusText, so the listener sees the
                    // lowCredit value that call left behind.
                    notifyStatusChanged();
                });
            } catch (Exception e) {
                Logger.log(e);
            }
            // Reached after both success and a caught exception, so the next refresh can start a
            // new load.
            pendingTask = null;
        });

    }

    /**
     * Checks in order that the account is reachable, the service enabled and the key valid; the
     * first check that fails picks the message, and any exception gives the generic error.
     * lowCredit is recomputed only on the full-success path, so every other return leaves it true
     * as refreshAsync set it, and isConfigured stays false.
     */
    private String buildStatusText() {
        try {
            AccountInfo info = loadAccount();
            if (!info.isAvailable()) {
                return DialogMessages.AI_STATUS_ERROR;
            }
            if (!info.isServiceEnabled()) {
                return DialogMessages.AI_SERVICE_DISABLED;
            }
            if (!info.isKeyValid()) {
                String invalidKeyText = DialogMessages.AI_KEY_INVALID;
                // invalid key, remove from prefs
                MireMexPreferences.getPreferenceStore().setValue("MireMex.MireMexLLMApiKey", "");
                return invalidKeyText;
            }

            // The usage shown is 100 times getUsage() with at most two decimals; for example,
            // 0.1234 shows as 12.34 and 0.5 as 50.
            lowCredit = MathUtils.isGreaterOrEqual(info.getUsage(), 100.0);
            this.linkUrl = info.getLinkUrl();
            DecimalFormat df = new DecimalFormat("#.##");
            // Builds the message, a line break and the usage text. The expiration date follows,
            // shifted to the current offset and in the locale's MEDIUM date style, or is left out
            // when it is null.
            return new StringBuilder().append(info.getMessage()).append(System.lineSeparator())
                    .append(String.format(DialogMessages.AI_USAGE, df.format(100 * info.getUsage())))
                    .append(info.getExpirationDate() == null ? "" : " " + String.format(DialogMessages.AI_EXPIRATION_DATE,
                            info.getExpirationDate().toInstant().atOffset(ZonedDateTime.now().getOffset())
                                    .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))))
                    .toString();
        } catch (Exception e) {
            Logger.log(e);
        }
        return DialogMessages.AI_STATUS_ERROR;
    }

    public void updateVisibility() {
        // Lets the owner bring the update link back in line with the update checker without a full
        // status refresh.
        upsellText.setVisible(AIConnectorUpdateChecker.hasPendingUpdate());
    }

    /**
     * Outside service mode, no consent is needed. Otherwise the dialog appears when no consent
     * date is stored, when the stored date cannot be parsed, or when it comes before the account's
     * terms date. Accepting stores the terms date, and declining returns false.
     */
    public static boolean ensureAiConsent() {
        if (!AIServiceMode.isMireMexService()) {
            return true;
        }
        AccountInfo info = AIStatusPanel.loadAccount();
        IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
        String slaConsentDate = prefs.getString("MireMex.AISlaConsentDate");
        if (slaConsentDate == null || slaConsentDate.isBlank() || isConsentBefore(slaConsentDate, info.getTermsDate())) {


            // A question dialog with Accept at index 0 as the default. Its message area is rebuilt
            // so the account message is shown as a Link whose anchors open the account's link URL.
            MessageDialog warnDialog =
                    new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "MireMex", null,
                            info.getMessage(), MessageDialog.QUESTION, new String[] {ActionLabels.ACCEPT, ActionLabels.DECLINE}, 0) {
                        @Override
                        protected Control createMessageArea(Composite composite) {

                            // create image
                            Image image = getImage();
                            if (image != null) {
                                imageLabel = new Label(composite, SWT.NONE);
                                image.setBackground(imageLabel.getBackground());
                                imageLabel.setImage(image);
                                imageLabel.setToolTipText(JFaceResources.getString("question"));//$NON-NLS-1$
                                GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
                            }

                            // create message
                            if (message != null) {
                                messageLabel = new Label(composite, SWT.NONE);
                                // messageLabel gets a hidden Label, and the visible text goes to
                                // the Link created next.
                                messageLabel.setVisible(false);
                                Link link = new Link(composite, getMessageLabelStyle());
                                link.setText(message);
                                link.addSelectionListener(new SelectionAdapter() {
                                    @Override
                                    public void widgetSelected(SelectionEvent e) {
                                        LayoutUtils.openUrl(info.getLinkUrl());
                                    }
                                });
                                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                                        .hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH),
                                                SWT.DEFAULT)
                                        .applyTo(link);
                            }
                            return composite;
                        }
                    };
            // Any result other than index 0, including closing the dialog, counts as a refusal and
            // stores nothing.
            if (warnDialog.open() != 0) {
                return false;
            }
            // Stored with Date.toString(), whose text isConsentBefore reads back with new
            // Date(String) or the matching "EEE MMM dd" pattern.
            prefs.setValue("MireMex.AISlaConsentDate", info.getTermsDate().toString());
        }
        return true;
    }

    /**
     * Fetches account info with the stored base URL, the stored key and the plugin version. If the
     * service is enabled but the key is rejected, it takes the cloud account's key, trims it with
     * tryRemoveSuffix and tryRemovePrefix using a double quote, stores it and fetches once more.
     * If the cloud lookup throws, the first result is returned unchanged.
     */
    public static AccountInfo loadAccount() {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        String llmUrl = store.getString("MireMex.MireMexLLMBaseUrl");
        String proxyKey = store.getString("MireMex.MireMexLLMApiKey");
        ConnectionSetup.initialize();
        AccountInfo info = AIAccountClient.fetchAccountInfo(llmUrl, proxyKey, MireMexUIPlugin.getVersion().getVersion());
        if (info.isServiceEnabled() && !info.isKeyValid()) {
            //try to get the key from the cloud account
            try {
                proxyKey = StringUtilities.tryRemovePrefix(
                        StringUtilities.tryRemoveSuffix(ALCloudManager.INSTANCE.getAIApiKey(), "\"", false), "\"", false);
                store.setValue("MireMex.MireMexLLMApiKey", proxyKey);
            } catch (Exception ignore) {
                return info;
            }
            //retry once
            info = AIAccountClient.fetchAccountInfo(llmUrl, proxyKey, MireMexUIPlugin.getVersion().getVersion());
        }
        return info;
    }

    private void notifyStatusChanged() {
        statusListener.accept(isConfigured());
    }

    /**
     * Tries the Date(String) parser first and then the US-locale pattern that Date.toString()
     * produces. A value neither can parse counts as earlier than the terms date, so consent is
     * asked for again.
     */
    private static boolean isConsentBefore(String value, Date termsDate) {
        Date consent;
        try {
            consent = new Date(value);
        } catch (IllegalArgumentException e) {
            try {
                consent = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value);
            } catch (ParseException pe) {
                return true;
            }
        }
        return consent.before(termsDate);
    }
}
