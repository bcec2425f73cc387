/*
 * Action that moves the selected elements to the front of their container's layer order.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionLabels;

public class BringToFrontAction extends AbstractOrderAction {

	public BringToFrontAction() {
		setId("com.miremex.actions.zorder.bringtofront");
		setText(ActionLabels.bringToFront);

		setImageDescriptor(OrderUtils.getImage(OrderType.BRING_TO_FRONT));
	}

	@Override
	public void run() {
		// Handed to the workspace command stack; a null or empty elements collection makes the
		// command constructor throw.
		OrderCommand cmd = new OrderCommand(elements, OrderType.BRING_TO_FRONT);
		MireMexWorkspace.getCommandStack().execute(cmd);
	}
}
