package com.miremex.actions;

import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.osgi.framework.Bundle;

/**
 * Opens example models from the intro pages
 *
 */
public class OpenExampleAction extends Action implements IIntroAction {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IIntroSite site, Properties params) {
		String example = params.getProperty("example"); //$NON-NLS-1$
		openExample(params.getProperty("bundle"), "models", example); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Opens example model from the given bundle.
	 *
	 * @param bundleName Name of bundle
	 * @param subfolder Subfolder of bundle (e.g. models)
	 * @param name Name of the example folder and of its .alp file
	 */
	public static void openExample(String bundleName, String subfolder, String name) {
		openExampleFromBundle(bundleName, subfolder + File.separatorChar + name + File.separatorChar + name + ".alp"); //$NON-NLS-1$
	}
	
	/**
	 * Opens example model (from com.miremex.examples plug-in).
	 * 
	 * @param pathName Relative path to the example file inside the com.miremex.examples bundle
	 */
	public static void openExample(String pathName) {
		openExampleFromBundle("com.miremex.examples", pathName); //$NON-NLS-1$
	}
	
	private static void openExampleFromBundle(String bundleName, String pathName) {
		Bundle bundle = Platform.getBundle(bundleName); 	// Get bundle
		try {
			// Resolve URL
			IPath projectPath = new Path(pathName);
			URL modelURL = FileLocator.find(bundle, projectPath, null);
			URL fileURL = FileLocator.resolve(modelURL);
			// Create path
			final IPath path = new Path(fileURL.getFile()).makeAbsolute();
			String loc = path.toOSString();
			final IWorkbench workbench = PlatformUI.getWorkbench();
			IViewPart welcomePart = workbench.getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.internal.introview");
			workbench.getActiveWorkbenchWindow().getActivePage().hideView(welcomePart);
			OpenProjectsJob job = new OpenProjectsJob(new String[] {loc}, false, true);
			workbench.getProgressService().busyCursorWhile(job);					
		}
		// Catch exceptions
		catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} 
	}
}
