/*
 * Keeps the running plug-in in a static field: the constructor sets it, getDefault returns it, and
 * stop clears it after the superclass has stopped.
 */
package com.miremex;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The editor's core plug-in (object model, code generation).
 */
public class MireMexCorePlugin extends Plugin {

	public static final String ID = "com.miremex.core"; //$NON-NLS-1$

	private static MireMexCorePlugin instance;

	public MireMexCorePlugin() {
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		instance = null;
	}

	public static MireMexCorePlugin getDefault() {
		return instance;
	}
}
