package com.miremex.ui.pro;

import com.miremex.ui.k;
import com.miremex.ui.mlb;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/*
 * The activator class controls the plug-in life cycle
 */
public class MireMexUIProPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = new mlb(new long[]{-5397194782833547218L, 8628385121709553932L,
			-4374496009050269199L, -7219368500028491084L}).toString();

	// The shared instance
	private static MireMexUIProPlugin instance;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.
	 * BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs before the instance is published, so if this call throws, getDefault() keeps
		// returning null.
		k.l(74);
		instance = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.
	 * BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so callers see null while the bundle shuts down.
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static MireMexUIProPlugin getDefault() {
		// Null before start completes and after stop.
		return instance;
	}
}
