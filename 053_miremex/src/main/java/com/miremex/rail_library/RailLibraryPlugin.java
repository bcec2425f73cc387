/*
 * Eclipse plugin activator that stores itself as the shared instance when its bundle starts. It
 * then registers a jar found inside its own bundle as a standard library of the workspace.
 * Stopping clears the shared instance.
 */
package com.miremex.rail_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.bnd;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RailLibraryPlugin extends Plugin {

    /**
     * Built once, at class initialization, from the long array through bnd's toString.
     */
    public static final String PLUGIN_ID = new bnd(new long[]{
            -1945048641191830433L,
            -6175375568018089717L,
            5847000267681710615L,
            -702629927375773466L,
            208361820630175309L
    }).toString();

    private static RailLibraryPlugin defaultPlugin;

    @Override
    public void start(BundleContext context) throws Exception {

        super.start(context);
        // Must be set before the lookup below, because getDefault() supplies the bundle to search.
        defaultPlugin = this;

        // Register the jar bundled with this plugin as a standard library
        try {
            // The entry path is built the same way as PLUGIN_ID. It is located in the bundle, then
            // resolved to a URL that is passed to the workspace.
            URL url = FileLocator.resolve(
                    FileLocator.find(getDefault().getBundle(), new Path(new bnd(new long[]{
                            5066062630223597728L,
                            -5889917300001488069L,
                            -5208183522733384499L,
                            7132957245178447035L
                    }).toString()), null));

            MireMexWorkspace.getWorkspace()
                    .addStandardLibraryJar(url);
        } catch (Throwable e) {
            // Every Throwable is only printed, so the plugin still starts without the library
            // registered.
            e.printStackTrace();
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault() returns null once stopping begins.
        defaultPlugin = null;
        super.stop(context);
    }


    /**
     * Returns null before start and after stop.
     */
    public static RailLibraryPlugin getDefault() {
        return defaultPlugin;
    }

}
