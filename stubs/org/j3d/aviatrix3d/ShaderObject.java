/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Source of one vertex or fragment shader. Nothing is drawn, so there is no OpenGL context to
 * compile on: shader support is known at once to be missing, and callers take their way without
 * shaders.
 */
public class ShaderObject extends SceneGraphObject {
	private final boolean vertexShader;
	private String[] sources = new String[0];
	private boolean compileRequested;
	private boolean deleted;

	public ShaderObject(boolean vertexShader) {
		this.vertexShader = vertexShader;
	}

	public static boolean isAvailabilityKnown_xjal() {
		return true;
	}

	public static boolean isAvailable_xjal() {
		return false;
	}

	public void setSourceStrings(String[] strings, int num) {
		sources = java.util.Arrays.copyOf(strings, num);
	}

	public void compile() {
		compileRequested = true;
	}

	public void markForDeletion() {
		deleted = true;
	}
}
