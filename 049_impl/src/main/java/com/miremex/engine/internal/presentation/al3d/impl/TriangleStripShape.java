/*
 * Holds the vertex, normal and strip-count arrays for one triangle-strip geometry, plus the
 * aviatrix3d Shape3D that shows it. The arrays come from allocate, sized from a vertex count, or
 * from setData, which adopts them as given. attachTo or attachToScene then creates the shape and
 * adds it under a parent. refreshWith and updateVertices push changes only when passed this
 * instance's geometry or shape, and detach removes the shape from the parent recorded at attach
 * time.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.TriangleStripArray;

/**
 * helper class for fixed-strip shape elements
 * 
 */
public class TriangleStripShape
{
	Shape3D shape;
	TriangleStripArray geometry = new TriangleStripArray();
	AppearanceWrapper appearance;
	private TransformGroup parentGroup;
	// data maintained
	float[] vertices;
	float[] normals;
	int[] stripCounts;
	int stripCount;
	int vertexCount;

	int vertexOffset = 0;
	
	/**
	 * texture
	 * */
	float[][] textureCoords = null;
	
	public void setTexture(Paint p, TextureResolver textureResolver) {
		if (p instanceof Texture 
				&& vertices != null && vertexCount != 0){
			if (textureCoords == null || textureCoords[0].length != vertexCount * 2) {
				// The arrays are sized from vertexCount when missing or sized for another count,
				// and reused otherwise.
				textureCoords = new  float[][] {
						new float[vertexCount * 2], // u v
						new float[vertexCount * 3], // xyz
						};
			}
			// fill
			TextureInfo texInfo = textureResolver.getTextureEntry((Texture)p);
			// The coordinates are computed from the current vertices and strips, so they reflect
			// whatever geometry is loaded at the time of this call.
			GeometryUtil.fillStrokeGeometry(textureCoords[0], textureCoords[1], 
					texInfo.strength, texInfo.shine, vertices, stripCounts, stripCount);
		}
		else {
			// A non-texture paint, or having no vertices yet, clears the coordinates, and
			// refreshWith then sends empty texture data.
			textureCoords = null;
		}		
	}

	
	public void attachTo(AppearanceWrapper appearance, TransformGroup parent)
	{
		parentGroup = parent;
		shape = new Shape3D();
		if (appearance != null) shape.setAppearance(appearance.getAppearance());
		shape.setGeometry(geometry);
		parent.addChild(shape);
	}

	public void attachToScene(AppearanceWrapper appearance, TransformedNode scene)
	{
		parentGroup = scene.transformGroup;
		shape = new Shape3D();
		if (appearance != null) shape.setAppearance(appearance.getAppearance());
		shape.setGeometry(geometry);
		// attach to scene
		scene.addChildNode(shape);
	}

	public void updateGeometry()
	{
		geometry.setVertices(3, vertices, vertexCount);
		geometry.setStripCount(stripCounts, stripCount);
		geometry.setNormals(normals);
	}

	public void allocateVertices(int segmentCount)
	{
		// Four vertices per strip: 20 segments give 80 vertices, i.e. 240 floats each for vertices
		// and normals.
		allocate(segmentCount, 4 * segmentCount);
	}
	
	public void allocate(int segmentCount, int vertexCount) {
		stripCount = segmentCount;
		this.vertexCount = vertexCount;
		vertexOffset = 0;
		vertices = new float[3 * vertexCount];
		normals = new float[3 * vertexCount];
		stripCounts = new int[segmentCount];
	}	

	/**
	 * The arrays are kept by reference, not copied; the counts come from their lengths, and
	 * integer division drops any trailing partial vertex.
	 */
	public void setData(float[] vertices, float[] normals, int[] stripCounts) {
		this.stripCount = stripCounts.length;
		this.vertexCount = vertices.length / 3;
		this.vertices = vertices;
		this.normals = normals;
		this.stripCounts = stripCounts;		
	}	

	
	
	public void addOffset(int k)
	{
		vertexOffset += k;
	}

	public void refreshWith(Object elem, AppearanceWrapper app)
	{
		// elem is compared by identity, so only this instance's own geometry or shape triggers an
		// update.
		if (elem == geometry)
		{
			geometry.setNormals(normals);
			int[] texCoordIndices = textureCoords != null ? TransformedNode.texCoordIndices : TransformedNode.emptyIndices;
			float[][] texCoords = textureCoords != null ? textureCoords : TransformedNode.emptyTexCoords;
			geometry.setTextureCoordinates(texCoordIndices, texCoords);
		}
		else if (elem == shape)
		{
			if (app != null) shape.setAppearance(app.getAppearance());
		}
	}
	public void refresh(Object elem)
	{
		refreshWith(elem, this.appearance);
	}
	
	public void updateVertices(Object elem)
	{
		if (elem == null) return;
		if (elem == geometry)
		{
			geometry.setVertices(3, vertices);
			geometry.setStripCount(stripCounts, stripCount);
		}
	}
	public void addShapeTo(AbstractNodeElement n)
	{
		if (shape != null)
		{
			n.notifyNodeChanged(shape);
		}
	}
	public void addGeometryTo(AbstractNodeElement n)
	{
		n.notifyGeometryChanged(geometry);
		n.notifySceneChanged(this.geometry);
	}


	public void setPaint(Paint paint)
	{
		// Each call replaces the wrapper, and only a Color paint is applied to it; any other paint
		// leaves the new wrapper as constructed.
		appearance = new AppearanceWrapper();
		if (paint instanceof Color)
		{
			appearance.applyColor((Color) paint);
		}
	}
	public void detach()
	{
		// Must follow attachTo or attachToScene. A live parent is changed from inside the
		// bounds-change callback rather than directly.
		final TransformGroup parent = parentGroup;
		final Shape3D shape = this.shape;
		if (parent.isLive())
		{
			parent.boundsChanged(new NodeUpdateListener()
			{
				@Override
				public void updateNodeBoundsChanges(Object src)
				{
					parent.removeChild(shape);
				}

				@Override
				public void updateNodeDataChanges(Object src)
				{
				}
			});
		}
		else
		{
			parent.removeChild(shape);
		}
	}
	
}
