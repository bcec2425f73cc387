/*
 * Eclipse plugin activator that keeps the running instance from start to stop, so getDefault
 * returns it then and null before start or after stop.
 */
package com.miremex.ui.pro;

import com.miremex.ui.e;
import com.miremex.ui.kba;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUIProPlugin extends Plugin {
	public static final String PLUGIN_ID = new kba(
			new long[] { -5397194782833547218L, 8628385121709553932L, -4374496009050269199L, -7219368500028491084L })
					.toString();;
	private static MireMexUIProPlugin instance;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		e.e(74);
		// Set only after super.start and e.e(74) return, so if either throws, getDefault still
		// returns null.
		instance = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Cleared before super.stop runs.
		instance = null;
		super.stop(bundleContext);
	}

	public static MireMexUIProPlugin getDefault() {
		return instance;
	}
}
