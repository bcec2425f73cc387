/*
 * Declares what a UI event subscriber provides: the event types it wants, a hook for panel events,
 * a delivery method, and a confirmation flag with a getter and setter.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

/**
 * internal, do not use
 * 
 */
@MireMexInternalAPI
public interface UIEventListener {

	@MireMexInternalAPI
	public UIEventType[] getUIEventSubscriptions();

	/**
	 * The boolean result belongs to the implementer; this interface attaches no meaning to it.
	 */
	@MireMexInternalAPI
	public boolean transformPanelEvent(UIEventData<?> eventObject);	
	
	@MireMexInternalAPI
	public void uiEventOccurred(UIEventData<?> eventData);

	@MireMexInternalAPI
	public boolean isUIEventListenerConfirmed();

	@MireMexInternalAPI
	public void setUIEventListenerConfirmed(boolean confirmed);
}
