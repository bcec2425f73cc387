/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** The projection of a scene's view: field of view in degrees and the clip distances. */
public class ViewEnvironment {
	private double fieldOfView = 45;
	private double nearClipDistance = 0.1;
	private double farClipDistance = 1000;

	public void setFieldOfView(double angle) {
		fieldOfView = angle;
	}

	public void setNearClipDistance(double distance) {
		nearClipDistance = distance;
	}

	public void setFarClipDistance(double distance) {
		farClipDistance = distance;
	}
}
