/*
 * Toolbar action for the cloud account whose label shows the signed-in user name, or the login
 * action's text when signed out, and whose drop-down holds the sign-out action only while signed
 * in. It registers itself with ALCloudManager.INSTANCE in the constructor. Each authorization
 * change relabels it and discards the cached menu so the next request rebuilds it with the current
 * contents.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class AccountALCloudAction extends Action implements ALCloudManager.AccountALCloudManagerListener, IMenuCreator {
	
	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private final LoginALCloudAction loginAction;
	private final SignOutALCloudAction signOutAction;
	
	private Menu menu;

	public AccountALCloudAction() {
		loginAction = new LoginALCloudAction();
		signOutAction = new SignOutALCloudAction();
		
		setId(getClass().getName());
		setMenuCreator(this);
		setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
		
		ALCloudManager.INSTANCE.addListener(this);
		
		updateText();
	}
	
	@Override
	public void run() {
		// Clicking while signed in does nothing, so sign-out is reachable only through the
		// drop-down menu.
		if (!ALCloudManager.INSTANCE.isAuthorized()) {
			loginAction.run();
		}
	}
	
	@Override
	public Menu getMenu(Control parent) {
		// Both getMenu overloads share one cached menu, so whichever parent asks first owns it
		// until dispose or an authorization change clears it.
		if (menu != null) {
			return menu;
		}
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}
	
	@Override
	public Menu getMenu(Menu parent) {
		if (menu != null) {
			return menu;
		}
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}
	
	public void fillMenu(Menu menu) {
		if (ALCloudManager.INSTANCE.isAuthorized()) {
			addActionToMenu(menu, signOutAction);
		}
	}
	
	private void addActionToMenu(Menu menu, IAction action) {
		ActionContributionItem item= new ActionContributionItem(action);
		// An index of -1 appends the item at the end of the menu.
		item.fill(menu, -1);
	}
	
	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}

	@Override
	public void authorizedChanged(boolean isAuthorized) {
		updateText();
	}
	
	private void updateText() {
		// syncExec runs this on the UI thread and blocks the caller until it finishes, so the
		// label and menu are changed on the UI thread whichever thread calls the constructor or
		// authorizedChanged.
		Display.getDefault().syncExec(() -> {
			String text;
			if (ALCloudManager.INSTANCE.isAuthorized()) {
				text = ALCloudManager.INSTANCE.getUserName(true);
			} else {
				text = loginAction.getText();
			}
			setText(CloudRestHandler.escapeSpecialCharactersForSWTAction(text));
			if (menu != null) {
				// If it was changed, let's recreate it on the next run
				menu.dispose();
				menu = null;
			}
		});
	}

}
