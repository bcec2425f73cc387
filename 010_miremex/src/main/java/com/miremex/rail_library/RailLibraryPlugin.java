/*
 * Eclipse plugin activator that, on start, stores itself as the shared instance and registers a
 * jar resolved from inside its own bundle as a workspace standard library; stop clears that
 * instance.
 */
package com.miremex.rail_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ffg;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RailLibraryPlugin extends Plugin
{
  public static final String PLUGIN_ID = new ffg(new long[] { -1945048641191830433L, -6175375568018089717L, 5847000267681710615L, -702629927375773466L, 208361820630175309L }).toString();
  private static RailLibraryPlugin plugin;

  @Override
  public void start(BundleContext context)
    throws Exception
  {
    super.start(context);
    // Set before the try block, because the jar lookup reaches the bundle through getDefault().
    plugin = this;
    try
    {
      // Registers the library jar bundled with this plugin in the workspace
      URL url = FileLocator.resolve(FileLocator.find(getDefault().getBundle(), new Path(new ffg(new long[] { 5066062630223597728L, -5889917300001488069L, -5208183522733384499L, 7132957245178447035L }).toString()), null));
      MireMexWorkspace.getWorkspace().addStandardLibraryJar(url);
    }
    catch (Throwable e) {
      // Lookup or registration failures are only printed, so the plugin still starts.
      e.printStackTrace();
    }
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // After stop, getDefault() returns null.
    plugin = null;
    super.stop(context);
  }

  public static RailLibraryPlugin getDefault()
  {
    return plugin;
  }
}
