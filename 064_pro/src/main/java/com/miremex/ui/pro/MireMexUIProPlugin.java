/*
 * Eclipse plug-in activator that stores the running instance in a static field when it starts and
 * clears it when it stops, so getDefault returns it only between those calls.
 */
package com.miremex.ui.pro;

import com.miremex.ui.g;
import com.miremex.ui.kbi;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUIProPlugin extends Plugin
{
   
  public static final String PLUGIN_ID = new kbi(new long[]{-5397194782833547218L, 8628385121709553932L,
      -4374496009050269199L, -7219368500028491084L}).toString();
	
  // The shared instance
  private static MireMexUIProPlugin instance;

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // This runs after super.start. If g.b throws, the next line never runs and instance stays
    // unset.
    g.b(74);
    instance = this;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Cleared before super.stop, so getDefault already returns null while the bundle shuts down.
    instance = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * @return the shared instance
   */
  public static MireMexUIProPlugin getDefault()
  {
    // Null before start has finished and after stop.
    return instance;
  }
}
