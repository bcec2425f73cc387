package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.part.IntroPart;

/**
 * The start page: what changed in this version.
 */
public class MireMexIntroPart extends IntroPart {

	private ChangesHistoryPage page;

	@Override
	public void createPartControl(Composite parent) {
		page = new ChangesHistoryPage(this);
		page.createControls(parent);
	}

	@Override
	public void standbyStateChanged(boolean standby) {
	}

	@Override
	public void setFocus() {
	}

	public static void closeIntroIfActive() {
		IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		IIntroPart intro = introManager.getIntro();
		if (intro != null) {
			introManager.closeIntro(intro);
		}
	}

	/**
	 * @return the file of the start page's resources (intro/ in the plug-in), null if absent
	 */
	public static URL getResourceUrl(String name) {
		return MireMexUIPlugin.getDefault().getBundle().getEntry("intro/" + name);
	}

	public static Image loadImage(String name) {
		URL url = getResourceUrl(name);
		return url == null ? null : ImageDescriptor.createFromURL(url).createImage();
	}
}
