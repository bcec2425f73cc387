/*
 * Static helpers for the z-order actions: four action id constants and a lookup of each order
 * type's toolbar icon from the UI plugin's bundle.
 */
package com.miremex.actions.zorder;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public class OrderUtils {
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * These ids equal the strings the matching actions pass to setId.
	 */
	public static final String BRING_TO_FRONT_ACTION_ID = "com.miremex.actions.zorder.bringtofront";
	public static final String BRING_FORWARD_ACTION_ID = "com.miremex.actions.zorder.bringforward";
	public static final String SEND_BACKWARD_ACTION_ID = "com.miremex.actions.zorder.sendbackward";
	public static final String SEND_TO_BACK_ACTION_ID = "com.miremex.actions.zorder.sendtoback";

	private OrderUtils() {
		// prevent to instantiate
	}

	public static ImageDescriptor getImage(OrderType type) {
		// Each of the four order types maps to its own icon path; the default branch is reached by
		// no current constant.
		switch (type) {
			case BRING_FORWARD:
				return imageManager.findImage("icons/etool16/BringForward_co.gif");
			case BRING_TO_FRONT:
				return imageManager.findImage("icons/etool16/BringToFront_co.gif");
			case SEND_TO_BACK:
				return imageManager.findImage("icons/etool16/SendToBack_co.gif");
			case SEND_BACKWARD:
				return imageManager.findImage("icons/etool16/SendBackward_co.gif");
			default:
				throw new RuntimeException( String.format( "OrderType \"%s\" is not supported.", type ));
		}
	}
}
