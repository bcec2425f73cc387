/*
 * Eclipse plugin activator that keeps its running instance in a static field while the bundle is
 * active, so other code can reach it through getDefault.
 */
package com.miremex.ui.ple;

import com.miremex.ui.c;
import com.miremex.ui.fij;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexPersonalUIPlugin
  extends Plugin
{
  public static final String PLUGIN_ID = new fij(new long[] { 5101880765191390210L, 6923724600105959168L, 2966209249061346028L, 1431517852228616186L }).toString();
  
  public MireMexPersonalUIPlugin() {}
  
  public void start(BundleContext context)
    throws Exception
  {
    super.start(context);
    c.n(56);
    // Assigned only after super.start and the c.n call both return; if either throws, the instance
    // is never published.
    instance = this;
  }
  

  public void stop(BundleContext context)
    throws Exception
  {
    instance = null;
    super.stop(context);
  }
  
  /**
   * Returns null before start has completed and once stop has begun.
   */
  public static MireMexPersonalUIPlugin getDefault() { return instance; }
  

  private static MireMexPersonalUIPlugin instance;
}
