/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.pipeline.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.pipeline.graphics;

/** Where a pipeline's frames would go: an AWT component. */
public interface GraphicsOutputDevice {
	/** The component standing for this device on screen. */
	Object getSurfaceObject();

	void dispose();
}
