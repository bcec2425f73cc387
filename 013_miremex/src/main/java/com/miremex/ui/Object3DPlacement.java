/*
 * Immutable record of where a 3D object sits: the object plus x, y and z offsets and an angle, all
 * fixed at construction and exposed only through getters.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;

/**
 * Defines 3D object's location and rotation.
 */
public class Object3DPlacement {
	
	private final OMObject3D  object;
	private final double      offsetX;
	private final double      offsetY;
	private final double      offsetZ;
	private final double      angle;

	/**
	 * The x, y and z arguments become offsetX, offsetY and offsetZ.
	 */
	public Object3DPlacement(OMObject3D object, double x, double y, double z, double angle) {
		super();
		this.object  = object;
		this.offsetX = x;
		this.offsetY = y;
		this.offsetZ = z;
		this.angle   = angle;
	}

	public OMObject3D getObject() {
		return object;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public double getOffsetZ() {
		return offsetZ;
	}

	public double getAngle() {
		return angle;
	}
	
}
