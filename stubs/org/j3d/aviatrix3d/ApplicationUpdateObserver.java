/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Called by the render manager once a frame, before the frame would be drawn, and at its shutdown. */
public interface ApplicationUpdateObserver {
	void updateSceneGraph();

	void appShutdown();
}
