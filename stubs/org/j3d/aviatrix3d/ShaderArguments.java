/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

import java.util.HashMap;
import java.util.Map;

/** Values of a shader's uniform variables, by name. */
public class ShaderArguments extends SceneGraphObject {
	private final Map<String, Integer> samplers = new HashMap<String, Integer>();
	private final Map<String, float[]> uniforms = new HashMap<String, float[]>();

	public void setUniformSampler(String name, int textureUnit) {
		samplers.put(name, textureUnit);
	}

	/** Sets a float uniform of the given size (1 to 4 floats an item) and item count; the values are copied. */
	public void setUniform(String name, int size, float[] values, int count) {
		uniforms.put(name, java.util.Arrays.copyOf(values, size * count));
	}
}
