package com.miremex.engine.internal.swing;

import javax.swing.JPopupMenu;

/**
 * Swing settings of the engine's windows.
 */
public final class SwingOptions {

	/**
	 * Whether popup menus are drawn as lightweight components (Swing's default); heavyweight
	 * popups stay above heavyweight components such as 3D canvases.
	 */
	public static boolean lightweightPopups = JPopupMenu.getDefaultLightWeightPopupEnabled();

	private SwingOptions() {
	}
}
