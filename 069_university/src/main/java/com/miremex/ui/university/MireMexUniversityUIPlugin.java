/*
 * Eclipse plug-in activator that holds the running instance in a static field, set on start and
 * cleared on stop, so getDefault returns null outside that span.
 */
package com.miremex.ui.university;

import com.miremex.ui.d;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUniversityUIPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.miremex.ui.university";

	private static MireMexUniversityUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so a failed start leaves getDefault null.
		plugin = this;
		d.l(1232);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static MireMexUniversityUIPlugin getDefault() {
		return plugin;
	}
}
