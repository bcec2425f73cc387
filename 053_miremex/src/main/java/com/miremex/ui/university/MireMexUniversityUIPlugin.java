/*
 * Eclipse plug-in activator that stores the running instance in a static field on start and clears
 * it on stop, so getDefault returns null before start and after stop.
 */
package com.miremex.ui.university;

import com.miremex.ui.l;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 *
 */
public class MireMexUniversityUIPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.miremex.ui.university";
    private static MireMexUniversityUIPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns; if super.start throws, the field keeps its earlier
        // value.
        plugin = this;

        l.m(1232);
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
