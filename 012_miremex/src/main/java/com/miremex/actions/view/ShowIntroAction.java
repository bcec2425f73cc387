/*
 * Action that shows the workbench intro in full, non-standby mode in the given window. It borrows
 * the icon of the workbench's standard intro action, and its part-listener callbacks are all
 * empty.
 */
package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;

import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;

public class ShowIntroAction extends AbstractSimpleAction implements IPartListener  {

	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private ActionFactory.IWorkbenchAction introAction;

	public ShowIntroAction(IWorkbenchWindow window) {
		super(window);
		// The standard intro action is created here only to reuse its image descriptor below, and
		// is built for the window that the superclass constructor stored.
		introAction = ActionFactory.INTRO.create(this.window);

		setId("com.miremex.actions.view.ShowIntroAction");
		setText(ActionLabels.intro);
		setToolTipText(ActionLabels.intro);

		setImageDescriptor(introAction.getImageDescriptor());

	}

	@Override
	public void runWithEvent(Event event) {
		// The second argument, false, requests the full intro rather than standby.
		window.getWorkbench().getIntroManager().showIntro(window, false);
		IntroPlugin.getIntro();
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
