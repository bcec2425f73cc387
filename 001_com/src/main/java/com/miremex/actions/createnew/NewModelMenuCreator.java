/*
 * Builds the SWT drop-down and cascading menus for a NewModelAction from the owner's sub-actions.
 * Each menu is filled once when it is created, then rebuilt from scratch every time it is shown,
 * with fresh contribution items and a separator after the first entry. Filling also makes sure the
 * owner's sub-actions are listening to the model tree.
 */
package com.miremex.actions.createnew;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu creator for New submenu (NewModelAction).
 */
class NewModelMenuCreator implements IMenuCreator {

	/**
	 * Created lazily by getMenu(Control) and reused afterwards; dispose releases it along with the
	 * cached submenu.
	 */
	private Menu controlMenu;

	private Menu subMenu;
	final NewModelAction owner;

	private ActionContributionItem[] itemContributions;

	NewModelMenuCreator(NewModelAction nma) {
		owner = nma;
		controlMenu = null;
		subMenu = null;
	}

	@Override
	public void dispose() {
		if (controlMenu != null) {
			controlMenu.dispose();
		}
		if (subMenu != null) {
			subMenu.dispose();
		}
	}

	private void attachMenuListener(final Menu menu) {
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				NewModelAction.confirmDiscardChanges();
				Menu m = (Menu) e.widget;
				// Existing items are disposed before refilling, so repeated showings do not stack
				// duplicate entries.
				MenuItem[] items = m.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose();
				}
				fillMenu(menu);
			}
		});
	}

	final void fillMenu(Menu menu) {
		int i;
		if (!owner.listening) {
			owner.setListening();
		}
		if (itemContributions == null) {
			// The array is sized from the owner's sub-actions, which must already be loaded when a
			// menu is first filled.
			itemContributions = new ActionContributionItem[owner.subActions.length];
			for (i = 0; i < owner.subActions.length; i++) {
				itemContributions[i] = new ActionContributionItem(owner.subActions[i]);
			}
		} else {
			// Dispose old item contributions
			for (i = 0; i < owner.subActions.length; i++) {
				// Each old contribution is disposed and replaced one for one, so the array keeps
				// its length.
				itemContributions[i].dispose();
				itemContributions[i] = new ActionContributionItem(owner.subActions[i]);
			}
		}
		for (i = 0; i < itemContributions.length; i++) {
			itemContributions[i].fill(menu, i);
		}
		// The separator is inserted at index 1, after the first contribution, which separates New
		// Model from the other entries.
		new Separator().fill(menu, 1);
	}

	@Override
	public Menu getMenu(Control parent) {
		if (controlMenu == null) {
			controlMenu = new Menu(parent);
			attachMenuListener(controlMenu);
			fillMenu(controlMenu);
		}
		return controlMenu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		if (subMenu == null) {
			subMenu = new Menu(parent);
			attachMenuListener(subMenu);
			fillMenu(subMenu);
			return subMenu;
		}
		// A submenu cached for a different parent is left in place. A new menu is built for this
		// parent and is not cached, so every request from that parent builds another one.
		if (subMenu.getParentMenu() == parent) {
			return subMenu;
		} else {
			Menu newSubMenu = new Menu(parent);
			attachMenuListener(newSubMenu);
			fillMenu(newSubMenu);
			return newSubMenu;
		}
	}

}
