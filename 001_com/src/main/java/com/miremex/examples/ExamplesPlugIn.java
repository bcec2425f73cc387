package com.miremex.examples;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the example models plug-in (com.miremex.examples), whose bundle holds the example
 * models under {@code models}. The example models are not in the sources, so no such bundle is
 * installed and {@link #getDefault()} stays null.
 */
public class ExamplesPlugIn extends Plugin {

	private static ExamplesPlugIn plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ExamplesPlugIn getDefault() {
		return plugin;
	}
}
