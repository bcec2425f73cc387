/*
 * Lists the mouse events the UI layer handles. Each constant carries the matching
 * java.awt.event.MouseEvent id, which getAwtId returns.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.event.MouseEvent;

/**
 * internal, do not use
 * 
 */
@MireMexInternalAPI
public enum UIEventType {
	MOUSE_CLICKED(MouseEvent.MOUSE_CLICKED),
	MOUSE_PRESSED(MouseEvent.MOUSE_PRESSED),
	MOUSE_RELEASED(MouseEvent.MOUSE_RELEASED),
	MOUSE_MOVED(MouseEvent.MOUSE_MOVED),
	MOUSE_ENTERED(MouseEvent.MOUSE_ENTERED),
	MOUSE_EXITED(MouseEvent.MOUSE_EXITED),
	MOUSE_DRAGGED(MouseEvent.MOUSE_DRAGGED),
	MOUSE_WHEEL(MouseEvent.MOUSE_WHEEL);

	/**
	 * Holds the raw AWT id, so an event type can be matched against an AWT event's id number.
	 */
	private final int awtId;

	private UIEventType(int awtId) {
		this.awtId = awtId;
	}

	@MireMexInternalAPI
	public int getAwtId() {
		return awtId;
	}
}
