/*
 * Eclipse plugin activator that keeps its running instance in a static field from start until
 * stop, so other code can reach it through getDefault.
 */
package com.miremex.ui.ple;

import com.miremex.ui.c;
import com.miremex.ui.fba;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexPersonalUIPlugin extends Plugin {
	public static final String PLUGIN_ID = new fba(new long[]{ 5101880765191390210L, 6923724600105959168L, 2966209249061346028L, 1431517852228616186L }).toString();

	private static MireMexPersonalUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		c.g(0x38);
		// Set only after both calls above return, so getDefault stays null if startup throws.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	public static MireMexPersonalUIPlugin getDefault() {
		return plugin;
	}
}
