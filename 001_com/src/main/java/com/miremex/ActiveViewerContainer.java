package com.miremex;

/**
 * Holds the state the active graphical viewer keeps across a model change.
 */
public class ActiveViewerContainer {

	/** Set when the viewer should keep its scroll offset as it shows the changed model */
	private static volatile boolean keepOffset;

	public static void setKeepOffsetFlag(boolean keep) {
		keepOffset = keep;
	}
}
