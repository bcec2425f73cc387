/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.renderer.aviatrix3d.loader), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.renderer.aviatrix3d.loader;

/** A part of a loaded model that runs behaviour once a frame. */
public interface AVRuntimeComponent {
	void executeModelBehavior();
}
