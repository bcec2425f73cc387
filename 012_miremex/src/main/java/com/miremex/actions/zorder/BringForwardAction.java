/*
 * Action that moves the selected elements one step forward in their container's layer order.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionLabels;

public class BringForwardAction extends AbstractOrderAction {

	public BringForwardAction() {
		setId("com.miremex.actions.zorder.bringforward");
		setText(ActionLabels.bringForward);

		setImageDescriptor(OrderUtils.getImage(OrderType.BRING_FORWARD));
	}

	@Override
	public void run() {
		// Runs through the workspace command stack; a null or empty elements collection makes
		// OrderCommand throw.
		OrderCommand cmd = new OrderCommand(elements, OrderType.BRING_FORWARD);
		MireMexWorkspace.getCommandStack().execute(cmd);
	}
}
