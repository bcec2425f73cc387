package com.miremex.graphicaleditor;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in of the graphical editor; its figures log their errors through it.
 */
public class MireMexGraphicalEditorPlugin extends AbstractUIPlugin {

	private static MireMexGraphicalEditorPlugin instance;

	public MireMexGraphicalEditorPlugin() {
		instance = this;
	}

	public static MireMexGraphicalEditorPlugin getDefault() {
		return instance;
	}
}
