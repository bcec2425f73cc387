/*
 * Adds a point to a UI event. The coordinates given at construction stay fixed, while a second
 * pair starts out equal to them and can be replaced through setXY.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.util.EventObject;

/**
 * internal, do not use
 * 
 */
@MireMexInternalAPI
public class UIPointEventData<T extends EventObject> extends UIEventData<T> {
	private final double originalX;
	private final double originalY;
	/**
	 * These start as copies of the original coordinates and change only through setXY. Meanwhile,
	 * getOriginalX and getOriginalY keep returning the starting values.
	 */
	private double x, y;

	public UIPointEventData(UIEventType type, T originalData, double originalX, double originalY) {
		super(type, originalData);
		this.originalX = originalX;
		this.originalY = originalY;
		this.x = originalX;
		this.y = originalY;
	}

	public double getOriginalX() {
		return originalX;
	}

	public double getOriginalY() {
		return originalY;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
