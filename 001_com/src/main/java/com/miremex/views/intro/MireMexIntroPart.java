package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.part.IntroPart;

/**
 * The start page: what changed in this version.
 */
public class MireMexIntroPart extends IntroPart {

	private MireMexIntroPage page;
	private Composite parent;

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		page = new ChangesHistoryPage(this);
		page.createControls(parent);
	}

	/**
	 * Shows the example models of a category of the examples in place of the start page.
	 *
	 * @param path the category and its subcategory, "category/subcategory"
	 */
	public void showSamplesPageFromControlMenu(String path) {
		for (Control child : parent.getChildren()) {
			child.dispose();
		}
		page = new SamplesPage(this, path);
		page.createControls(parent);
		parent.layout(true, true);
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
