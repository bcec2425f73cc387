/*
 * Action that moves the selected elements to the back of their container's layer order.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionLabels;

public class SendToBackAction extends AbstractOrderAction {

	public SendToBackAction() {
		setId("com.miremex.actions.zorder.sendtoback");
		setText(ActionLabels.sendToBack);

		setImageDescriptor(OrderUtils.getImage(OrderType.SEND_TO_BACK));
	}

	@Override
	public void run() {
		// Executed on the workspace command stack; a null or empty elements collection makes
		// OrderCommand throw.
		OrderCommand cmd = new OrderCommand(elements, OrderType.SEND_TO_BACK);
		MireMexWorkspace.getCommandStack().execute(cmd);
	}
}
