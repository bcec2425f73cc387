package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the survey address (preference MireMex.SurveyUrl, unset by default) for the link of the
 * current survey invitation: its reply's first line. A link not seen before is remembered
 * (MireMex.LastSurvey) and opened in the browser once.
 */
public class SurveyChecker {

	public void check() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String address = store.getString("MireMex.SurveyUrl");
		if (address == null || address.isEmpty()) {
			return;
		}
		String link;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
			link = reader.readLine();
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
			return;
		}
		if (link == null || link.isBlank() || link.trim().equals(store.getString("MireMex.LastSurvey"))) {
			return;
		}
		final String survey = link.trim();
		store.setValue("MireMex.LastSurvey", survey);
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(survey));
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
		});
	}
}
