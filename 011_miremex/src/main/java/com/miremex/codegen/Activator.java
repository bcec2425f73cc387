package com.miremex.codegen;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** The activator class that controls the plug-in life cycle. */
public class Activator extends Plugin {
	/** This plugin's ID. */
	public static final String PLUGIN_ID = "com.miremex.codegen";
	/** The shared instance of the plug-in class. */
	private static Activator instance;

	/** Creates this plugin and stores it as the shared instance. */
	public Activator() {
		// Set at construction, so getDefault() already works before start() runs; stop() clears it
		// again.
		instance = this;
	}

	/** {@inheritDoc} */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

	}

	/** {@inheritDoc} */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null from then on.
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns an instance of the plugin.
	 * 
	 * @return an instance of the plugin.
	 */
	public static Activator getDefault() {
		return instance;
	}
}
