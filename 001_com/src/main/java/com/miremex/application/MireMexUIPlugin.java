/*
 * Plug-in activator that keeps the running instance in a static field and registers the UI and
 * database manager classes with the workspace when it is constructed. It also reads the product
 * version from the bundle's Bundle-Version header.
 */
package com.miremex.application;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.ui.UIManager;
import com.miremex.ui.VersionInfo;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class MireMexUIPlugin extends AbstractUIPlugin {

	public static final String ID = "com.miremex.ui"; //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null after the plug-in has
	 * stopped.
	 */
	private static MireMexUIPlugin instance;
	
	public MireMexUIPlugin() {
		instance = this;
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.UI, UIManager.class);
		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, com.miremex.database.ModelDatabaseManager.class);
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		instance = null;
	}
	
	public static MireMexUIPlugin getDefault() {
		return instance;
	}
	
	public static final String getMireMexVersion() {
		try {
			// If anything here throws, including a null getDefault, the error is logged and
			// MireMexApplication.getBundleVersion is used instead.
			return getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION).toString();
		} catch (Throwable ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), 
					"Can't get Bundle-Version of plugin", ex); //$NON-NLS-1$
		}
		
		return MireMexApplication.getBundleVersion();
	}

	/** The running editor's version (the plug-in's bundle version). */
	public static VersionInfo getVersion() {
		return VersionInfo.parse(getMireMexVersion());
	}
}
