/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

import java.util.ArrayList;
import java.util.List;

/** The shader objects linked into one program. */
public class ShaderProgram extends SceneGraphObject {
	private final List<ShaderObject> objects = new ArrayList<ShaderObject>();
	private boolean linkRequested;

	public void addShaderObject(ShaderObject obj) {
		objects.add(obj);
	}

	public int getNumShaderObjects() {
		return objects.size();
	}

	/** Copies the shader objects into the given array, which holds at least getNumShaderObjects. */
	public void getShaderObjects(ShaderObject[] out) {
		objects.toArray(out);
	}

	public void link() {
		linkRequested = true;
	}
}
