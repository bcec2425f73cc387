/*
 * Pairs a UI event category with the AWT event it came from, as a base for more detailed event
 * records. Both values are fixed at construction.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.util.EventObject;

/**
 * internal, do not use
 * 
 */
@MireMexInternalAPI
public abstract class UIEventData<T extends EventObject> {
	private final T originalData;
	private final UIEventType type;

	public UIEventData(UIEventType type, T originalData) {
		this.type = type;
		this.originalData = originalData;
	}
	
	@MireMexInternalAPI
	public UIEventType getType() {
		return type;
	}
	
	@MireMexInternalAPI
	public T getOriginalData() {
		return originalData;
	}
}
