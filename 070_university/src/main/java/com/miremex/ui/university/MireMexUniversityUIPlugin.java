package com.miremex.ui.university;

import com.miremex.ui.c;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The Activator class controls the plug-in life cycle
 */
public class MireMexUniversityUIPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miremex.ui.university";

	// The shared instance
	private static MireMexUniversityUIPlugin instance;

	/**
	 * The constructor
	 */
	public MireMexUniversityUIPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns; if it throws, getDefault keeps returning null.
		instance = this;
		// Pass this plug-in's numeric code to the UI core
		c.d(1232);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null as soon as shutdown begins.
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MireMexUniversityUIPlugin getDefault() {
		// Null before start completes and after stop begins.
		return instance;
	}

}
