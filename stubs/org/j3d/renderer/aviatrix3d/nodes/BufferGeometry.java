/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.renderer.aviatrix3d.nodes), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.renderer.aviatrix3d.nodes;

import org.j3d.aviatrix3d.Geometry;

/** Geometry held in NIO buffers. */
public class BufferGeometry extends Geometry {
	/** Whether the geometry has per-vertex colours; this stand-in is never given any. */
	public boolean isColorSet_xjal() {
		return false;
	}
}
