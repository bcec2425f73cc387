/*
 * Toolbar contribution item that lets the toolbar take keyboard focus when its own button is
 * clicked. After the normal fill, it adds a mouse-down listener to the whole toolbar. The listener
 * calls setFocus only when the click lands inside this item's rectangle.
 */
package com.miremex.actions.edit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FocusGainableContributionItem extends ActionContributionItem {

	public FocusGainableContributionItem(IAction action) {
		super(action);
	}

	@Override
	public void fill(final ToolBar toolBar, int index) {
		super.fill(toolBar, index);

		ToolItem widget=(ToolItem)getWidget();
		// When no live widget exists, no listener is added.
		if(widget==null || widget.isDisposed()) return;
		// The bounds are read once, at fill time, so the hit test uses the item's position at that
		// moment.
		final Rectangle bounds=widget.getBounds();

		toolBar.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				/* the listener is attached to the whole tool bar,
				 * so only react to clicks inside this item */
				if(bounds.contains(event.x,event.y)) toolBar.setFocus();
			}
		});
	}
}
