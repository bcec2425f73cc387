/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Geometry given as arrays of vertex coordinates, normals and texture coordinates. */
public class VertexGeometry extends Geometry {
	/** Vertex type: three floats (x, y, z) a vertex. */
	public static final int COORDINATE_3 = 3;

	private int vertexType = COORDINATE_3;
	private float[] vertices;
	private int vertexCount;
	private float[] normals;
	private int[] textureTypes;
	private float[][] textureCoordinates;

	public void setVertices(int type, float[] coords) {
		setVertices(type, coords, coords == null ? 0 : coords.length / type);
	}

	public void setVertices(int type, float[] coords, int numValid) {
		vertexType = type;
		vertices = coords;
		vertexCount = numValid;
	}

	public void setNormals(float[] normals) {
		this.normals = normals;
	}

	public void setTextureCoordinates(int[] types, float[][] coords) {
		textureTypes = types;
		textureCoordinates = coords;
	}

	/** Whether the geometry has per-vertex colours; this stand-in is never given any. */
	public boolean isColorSet_xjal() {
		return false;
	}
}
