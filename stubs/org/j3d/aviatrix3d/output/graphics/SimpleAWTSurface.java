/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.output.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.output.graphics;

import javax.media.opengl.GLCapabilities;

/** A surface for the given OpenGL capabilities, sharing its resources with another surface if one is given. */
public class SimpleAWTSurface extends BaseSurface {
	private final GLCapabilities capabilities;
	private final BaseSurface sharedWith;

	public SimpleAWTSurface(GLCapabilities caps, BaseSurface sharedWith, boolean lightweight) {
		super(lightweight);
		capabilities = caps;
		this.sharedWith = sharedWith;
	}
}
