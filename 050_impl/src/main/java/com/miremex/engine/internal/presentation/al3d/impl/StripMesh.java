/*
 * Owns the buffers and scene-graph objects for one triangle-strip mesh. allocate sizes the vertex,
 * normal and strip-count arrays and resets cursor, which callers move forward with advance as they
 * fill the arrays. updateGeometry pushes the arrays into the strip array. attachTo wraps that
 * array in a new Shape3D under a group, and applyTexture derives texture coordinates from the
 * filled vertices.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.presentation.Texture;

import java.awt.Paint;

import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.TriangleStripArray;

public final class StripMesh
{
	Shape3D shape;
	TriangleStripArray stripArray;
	float[] vertices;
	float[] normals;
	int[] indices;
	private int stripCount;
	private int vertexCount;
	int cursor;
	float[][] textureCoords;

	public StripMesh()
	{
		this.stripArray = new TriangleStripArray();
		this.cursor = 0;
		this.textureCoords = null;
	}

	public final void applyTexture(Paint paint, TextureCache textureCache)
	{
		// Texture coordinates are cleared when the paint is not a Texture, or before allocate has
		// provided any vertices.
		if (!(paint instanceof Texture)
			|| this.vertices == null || this.vertexCount == 0)
		{
			this.textureCoords = null;
			return;
		}
		if (this.textureCoords == null || this.textureCoords[0].length != (this.vertexCount << 1))
		{
			// Allocated when missing or sized for another vertex count, with two floats and three
			// floats per vertex, and reused on later calls.
			this.textureCoords = new float[][] {new float[this.vertexCount << 1], new float[3 * this.vertexCount]};
		}

		TextureSet texSet = textureCache.getTexture((Texture)paint);
		// The generated coordinates depend on the texture's U and V scale and on the current
		// vertices and strip layout, so call this after the buffers are filled.
		TextureSet.buildStripCoords(
			this.textureCoords[0], this.textureCoords[1],
			texSet.scaleU, texSet.scaleV,
			this.vertices, this.indices, this.stripCount);
	}


	public final void attachTo(AppearanceHolder appearance, TransformGroup group)
	{
		this.shape = new Shape3D();
		if (appearance != null)
		{
			this.shape.setAppearance(appearance.getAppearance());
		}
		this.shape.setGeometry(this.stripArray);
		group.addChild(this.shape);
	}


	public final void updateGeometry()
	{
		// The arrays are passed as they are, so allocate must have run first or the calls receive
		// null arrays.
		this.stripArray.setVertices(3, this.vertices, this.vertexCount);
		this.stripArray.setStripCount(this.indices, this.stripCount);
		this.stripArray.setNormals(this.normals);
	}


	public final void allocate(int stripCount, int vertexCount)
	{
		// A new call replaces all three arrays and resets cursor to 0, so anything already written
		// is dropped. For example, 6 strips and 24 vertices give 72 position floats, 72 normal
		// floats and 6 strip counts.
		this.stripCount = stripCount;
		this.vertexCount = vertexCount;
		this.cursor = 0;
		this.vertices = new float[3 * this.vertexCount];
		this.normals = new float[3 * this.vertexCount];
		this.indices = new int[this.stripCount];
	}

	public final void advance(int count)
	{
		this.cursor += count;
	}


}
