/*
 * Action that opens the intro in full mode and, when the running intro is the MireMex intro part,
 * goes straight to a samples page chosen from preferences. The page path joins two stored
 * preference strings with a slash. Its five part-listener callbacks are empty, so registering it
 * as a part listener has no further effect.
 */
package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionLabels;
import com.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;

public class ShowExamplesAction extends AbstractSimpleAction implements IPartListener  {

	/**
	 * Shared by every instance and created once, when the class is first loaded, from the UI
	 * plugin's bundle.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	public ShowExamplesAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.view.ShowExamplesAction");
		setText(ActionLabels.examples);
		setToolTipText(ActionLabels.examples);

		setImageDescriptor(imageManager.findImage("icons/etool16/Open_co.gif"));

	}

	@Override
	public void runWithEvent(Event event) {
		window.getWorkbench().getIntroManager().showIntro(window, false);
		// showIntro runs first so an intro part can be looked up; any other intro implementation
		// stays on whatever page it shows.
		IIntroPart iintro = IntroPlugin.getIntro();
		if (iintro instanceof MireMexIntroPart) {
			IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
			String category = preferenceStore.getString("MireMex.ExamplesPageCategory");
			// For stored values such as category "Demo" and subcategory "Basic", the page
			// requested is "Demo/Basic".
			String subcategory = preferenceStore.getString("MireMex.ExamplesPageSubCategory");
			((MireMexIntroPart)iintro).showSamplesPageFromControlMenu(category + "/" + subcategory);
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

}
