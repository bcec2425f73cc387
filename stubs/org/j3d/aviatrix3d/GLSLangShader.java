/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** An OpenGL shading-language shader: a linked program and the arguments handed to it. */
public class GLSLangShader extends Shader {
	private ShaderProgram program;
	private ShaderArguments arguments;

	public void setShaderProgram(ShaderProgram program) {
		this.program = program;
	}

	public ShaderProgram getShaderProgram() {
		return program;
	}

	public void setShaderArguments(ShaderArguments args) {
		arguments = args;
	}
}
