/*
 * Stand-in for the Xj3D loader library (org.xj3d.loaders.ogl), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.xj3d.loaders.ogl;

import org.j3d.renderer.aviatrix3d.loader.AVRuntimeComponent;

/** Runs a model's time-driven behaviour, its clock running at a scale of real time. */
public class Xj3DClockRuntime implements AVRuntimeComponent {
	private float clockScaleFactor = 1;

	public void setClockScaleFactor(float factor) {
		clockScaleFactor = factor;
	}

	@Override
	public void executeModelBehavior() {
	}
}
