package com.miremex.preferences;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import com.miremex.util.ErrorHandlingUtils;

/**
 * The editor's preference store: the instance-scope preferences of {@link MireMexPreferencesPlugin}.
 * Outside a running platform (plain Java, tests) the store is kept in memory for the run.
 */
public final class MireMexPreferences {

	private static IPreferenceStore store;

	private MireMexPreferences() {
	}

	public static synchronized IPreferenceStore getPreferenceStore() {
		MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		if (plugin != null && plugin.getBundle() != null) {
			return plugin.getPreferenceStore();
		}
		if (store == null) {
			store = Platform.isRunning() ? new ScopedPreferenceStore(InstanceScope.INSTANCE, MireMexPreferencesPlugin.ID)
					: new PreferenceStore();
		}
		return store;
	}

	/** Writes changed preferences to disk (nothing to write for the in-memory store). */
	public static void save() {
		IPreferenceStore preferences = getPreferenceStore();
		if (preferences instanceof IPersistentPreferenceStore persistent && persistent.needsSaving()
				&& !(preferences instanceof PreferenceStore)) {
			try {
				persistent.save();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexPreferencesPlugin.getDefault(), e);
			}
		}
	}

	/**
	 * The preference files of versions older than the given one, each with the file of its license
	 * settings, newest first. This build knows of no older version's files, so the map is empty.
	 */
	public static Map<String, String> getOldPreferenceStorePaths(String currentVersion) {
		return Collections.emptyMap();
	}
}
