/*
 * Checks whether a newer AI connector jar is published for the running product version and, if so,
 * records it and tells the explain view. checkForUpdate fetches a JSON map from the preference
 * URL, keyed by short product version. It compares the entry's hash with the SHA-256 of the
 * installed connector jar. On a mismatch it stores the entry in the static pendingUpdate field,
 * which the other static methods read and clear. The view is updated on the UI thread; the field
 * is set on the calling thread.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.AIConnectorUpdate;
import com.miremex.util.DigestUtils;
import com.miremex.util.Logger;
import com.miremex.views.ModelExplainView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class AIConnectorUpdateChecker {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static AIConnectorUpdate pendingUpdate = null;

    public static AIConnectorUpdate getPendingUpdate() {
        return pendingUpdate;
    }

    public static boolean hasPendingUpdate() {
        return pendingUpdate != null;
    }

    public static void clearPendingUpdate() {
        pendingUpdate = null;
    }

    public static void checkForUpdate() {
        String alVersion = MireMexUIPlugin.getMireMexVersion();
        if (alVersion == null) return;

        if (!FeatureChecks.isAIEnabled()) {
            return;
        }

        if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.AICheckConnectorUpdate")) {
            return;
        }

        // Cleared before the fetch, so a failed fetch, an unknown version or a matching hash all
        // leave no pending update.
        pendingUpdate = null;

        String response;
        try {
            response = NetworkUtils.readText(getUpdateUrl(), "UTF-8");
        } catch (IOException e) {
            Logger.log(e);
            return;
        }

        if (response == null || response.isBlank()) {
            return;
        }

        Map<String, AIConnectorUpdate> updateVersions;
        try {
            updateVersions = mapper.readerForMapOf(AIConnectorUpdate.class).readValue(response);
        } catch (JsonProcessingException e) {
            Logger.log(e);
            return;
        }

        VersionInfo version = VersionInfo.parse(alVersion);
        // The map key is the short form of the product version; a version with no entry ends the
        // check.
        AIConnectorUpdate update = updateVersions.get(version.getShortVersion());
        if (update == null) return;

        String connectorHash = DigestUtils.getHashSHA256(Path.of(PythonConnector.getAIConnectorJarPath()));

        // Equal hashes mean the installed jar already matches the published one, so there is
        // nothing to offer.
        if (update.hash.equals(connectorHash)) return;

        // Widget access must run on the display thread, so the link is shown asynchronously; a
        // closed view or no active page skips it.
        PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            if (page == null) return;
            IViewPart view = page.findView("com.miremex.views.ModelExplainView");
            if (view instanceof ModelExplainView explainView) explainView.showUpdateLink();
        });

        // Stored even when no view was open, so code that runs later can still find the update
        // through hasPendingUpdate.
        pendingUpdate = update;
    }

    private static String getUpdateUrl() {
        return MireMexPreferences.getPreferenceStore().getString("MireMex.AIUpdateUrl");
    }
}
