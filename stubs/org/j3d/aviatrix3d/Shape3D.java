/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

public class Shape3D extends Node {
	private Geometry geometry;
	private Appearance appearance;

	public void setGeometry(Geometry geom) {
		geometry = geom;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setAppearance(Appearance app) {
		appearance = app;
	}

	public Appearance getAppearance() {
		return appearance;
	}
}
