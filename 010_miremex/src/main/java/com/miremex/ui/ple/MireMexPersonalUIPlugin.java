/*
 * Eclipse plugin activator that keeps the running instance in a static field between start and
 * stop.
 */
package com.miremex.ui.ple;

import com.miremex.ui.ffg;
import com.miremex.ui.j;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexPersonalUIPlugin extends Plugin {

   public static final String PLUGIN_ID = new ffg(new long[] { 5101880765191390210L, 6923724600105959168L, 2966209249061346028L, 1431517852228616186L}).toString();

   private static MireMexPersonalUIPlugin plugin;  // The shared instance

   @Override
   public void start( BundleContext context ) throws Exception {
      super.start( context );
      j.m(56);
      // Assigned last, so getDefault stays null if an earlier step throws.
      plugin = this;
   }

   @Override
   public void stop( BundleContext context ) throws Exception {
      plugin = null;
      super.stop( context );
   }

   /**
    * Returns null before start completes and after stop.
    */
   public static MireMexPersonalUIPlugin getDefault() {
      return plugin;
   }
}
