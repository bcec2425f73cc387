package com.miremex.ui.pro;

import com.miremex.ui.l;
import com.miremex.ui.lma;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MireMexUIProPlugin extends Plugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = new lma(new long[] { -5397194782833547218L, 8628385121709553932L, -4374496009050269199L, -7219368500028491084L }).toString(); // $NON-NLS-1$
	
	// The shared instance
	private static MireMexUIProPlugin plugin;

	/**
	 * The constructor
	 */
	public MireMexUIProPlugin()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		l.j(74);
		// The shared instance is set only after both preceding calls return, so getDefault() stays
		// null if either throws.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the superclass stop, so getDefault() already returns null while shutdown
		// runs.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static MireMexUIProPlugin getDefault()
	{
		// Null before start completes and after stop.
		return plugin;
	}
}
