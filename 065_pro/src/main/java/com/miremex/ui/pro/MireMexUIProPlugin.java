/*
 * Eclipse bundle activator that keeps the running instance in a static field, set when the bundle
 * starts and cleared when it stops, so getDefault can return it.
 */
package com.miremex.ui.pro;

import com.miremex.ui.g;
import com.miremex.ui.imf;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUIProPlugin extends Plugin
{

	private static MireMexUIProPlugin plugin;
	public static final String PLUGIN_ID = new imf(new long[] { 
		            -5397194782833547218L, 8628385121709553932L, -4374496009050269199L, -7219368500028491084L }).toString();

	public void start(BundleContext context)
	    throws Exception
	{
		super.start(context);
		g.h(74);
		// Assigned last, so if super.start or g.h throws, getDefault keeps returning null.
		plugin = this;
	}

	public void stop(BundleContext context)
	    throws Exception
	{
		// Cleared before super.stop, so callers see null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	public static MireMexUIProPlugin getDefault()
	{
		return plugin;
	}
}
