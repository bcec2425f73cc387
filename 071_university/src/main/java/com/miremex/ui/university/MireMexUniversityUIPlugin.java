/*
 * Eclipse plug-in activator: start stores the running instance in a static field and stop clears
 * it, so getDefault returns null before start and after stop.
 */
package com.miremex.ui.university;

import com.miremex.ui.k;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUniversityUIPlugin extends Plugin {
    public static final String PLUGIN_ID = "com.miremex.ui.university";

    private static MireMexUniversityUIPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        k.i(0x4d0);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault no longer returns the instance while the base
        // plugin shuts down.
        plugin = null;
        super.stop(context);
    }

    public static MireMexUniversityUIPlugin getDefault() {
        return plugin;
    }
}
