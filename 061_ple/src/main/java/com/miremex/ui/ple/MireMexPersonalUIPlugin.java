/*
 * Eclipse plugin activator keeping the started instance in a static field for getDefault.
 */
package com.miremex.ui.ple;

import com.miremex.ui.bgc;
import com.miremex.ui.e;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexPersonalUIPlugin extends Plugin {

	public static final String PLUGIN_ID = new bgc(new long[]{5101880765191390210L, 6923724600105959168L, 2966209249061346028L, 1431517852228616186L}).toString();

	private static MireMexPersonalUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		e.d(56);
		// Set only after the calls above succeed; if either throws, getDefault stays null.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before shutdown, so getDefault returns null during and after stop.
		plugin = null;
		super.stop(context);
	}

	public static MireMexPersonalUIPlugin getDefault() {
		return plugin;
	}
}
