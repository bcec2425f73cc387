/*
 * Action that moves the selected elements one step back in their container's layer order.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionLabels;

public class SendBackwardAction extends AbstractOrderAction {

	public SendBackwardAction() {
		setId("com.miremex.actions.zorder.sendbackward");
		setText(ActionLabels.sendBackward);

		setImageDescriptor(OrderUtils.getImage(OrderType.SEND_BACKWARD));
	}

	@Override
	public void run() {
		// Executed on the workspace command stack; OrderCommand throws for a null or empty
		// elements collection.
		OrderCommand cmd = new OrderCommand(elements, OrderType.SEND_BACKWARD);
		MireMexWorkspace.getCommandStack().execute(cmd);
	}
}
