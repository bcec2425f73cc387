/*
 * Registers the process modeling library jar bundled inside this plugin with the workspace as a
 * standard library when the plugin starts, and keeps the running instance in a static field from
 * construction until stop.
 */
package com.miremex.process_modeling_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class StandardLibPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.miremex.process_modeling_library"; //$NON-NLS-1$

	private static StandardLibPlugin plugin;

	public StandardLibPlugin()
	{
		// start relies on this assignment, since it reaches the bundle through getDefault().
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		
		//Add library to workspace
		try
		{
			URL url = FileLocator.resolve(FileLocator.find(getDefault().getBundle(), new Path("lib/ProcessModelingLibrary.jar"), null)); //$NON-NLS-1$			
			MireMexWorkspace.getWorkspace().addStandardLibraryJar(url);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public void stop(BundleContext context) throws Exception
	{
		// After stop, getDefault returns null.
		plugin = null;

		super.stop(context);
	}

	public static StandardLibPlugin getDefault()
	{
		return plugin;
	}
}
