/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

import javax.vecmath.Matrix4f;

public class TransformGroup extends Group {
	private final Matrix4f transform = new Matrix4f();

	public TransformGroup() {
		transform.setIdentity();
	}

	public void setTransform(Matrix4f matrix) {
		transform.set(matrix);
	}
}
