package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * Asks the update address (preference MireMex.UpdateUrl, unset by default) for the newest version:
 * its reply's first line. A newer version than the running one is shown in the update
 * notification dialog; a check the user asked for also says when there is none.
 */
public class UpdateChecker {

	private final boolean interactive;

	public UpdateChecker(boolean interactive) {
		this.interactive = interactive;
	}

	public void check() throws IOException {
		String address = MireMexPreferences.getPreferenceStore().getString("MireMex.UpdateUrl");
		if (address == null || address.isEmpty()) {
			throw new IOException("No update address");
		}
		String newest;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
			newest = reader.readLine();
		}
		if (newest == null || newest.isBlank()) {
			throw new IOException("Empty reply from " + address);
		}
		final String newestVersion = newest.trim();
		final boolean newer;
		try {
			newer = Version.parseVersion(newestVersion).compareTo(Version.parseVersion(MireMexUIPlugin.getMireMexVersion())) > 0;
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		if (newer) {
			Display.getDefault().asyncExec(() -> new UpdateNotificationDialog(newestVersion).open());
		} else if (interactive) {
			Display.getDefault().asyncExec(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(), "MireMex", ActionStrings.CHECK_FOR_UPDATES + ": " + MireMexUIPlugin.getMireMexVersion()));
		}
	}
}
