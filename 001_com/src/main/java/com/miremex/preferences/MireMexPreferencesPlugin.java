/*
 * Keeps the running plug-in in a static field from construction until stop, so getDefault returns
 * null before the plug-in is created and after it stops.
 */
package com.miremex.preferences;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in that keeps the editor's preferences (its instance-scope preference node).
 */
public class MireMexPreferencesPlugin extends AbstractUIPlugin {

	public static final String ID = "com.miremex.preferences"; //$NON-NLS-1$

	private static MireMexPreferencesPlugin instance;

	public MireMexPreferencesPlugin() {
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Preferences are written while the bundle is still active.
		savePluginPreferences();
		super.stop(context);
		instance = null;
	}

	public static MireMexPreferencesPlugin getDefault() {
		return instance;
	}
}
