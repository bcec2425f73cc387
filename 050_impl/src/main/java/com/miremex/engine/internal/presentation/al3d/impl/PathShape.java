/*
 * Draws a path as two Shape3D parts, a surface and an edge, each fed by its own TriangleStripArray
 * and CurveMeshBuilder. buildPath picks the builder pair and colours from the drawing type and
 * computes the geometry. It then notifies both strip arrays. updateNodeBoundsChanges copies
 * vertices and strip counts, and updateNodeDataChanges copies normals, texture coordinates and
 * appearances, either at once or through the scene graph callback when the node is live.
 * renderPass and attachNodes refresh the appearances through the same callback path.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.CurveInfo;
import com.miremex.engine.internal.scene.ShapeState;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;

import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleStripArray;

final class PathShape extends MeshBase
{
	private Color surfaceColor;
	private Color edgeColor;

	private float[][] vertexSets;

	private AppearanceHolder surfaceAppearance;
	private AppearanceHolder edgeAppearance;

	private TriangleStripArray surfaceStrips = new TriangleStripArray();
	private TriangleStripArray edgeStrips = new TriangleStripArray();
	private CurveMeshBuilder surfaceBuilder;
	private CurveMeshBuilder edgeBuilder;

	private Shape3D surfaceShape;
	private Shape3D edgeShape;


	public PathShape()
	{
		// Only the surface receives the shared appearance here. The edge shape gets an appearance
		// later, in updateNodeDataChanges.
		surfaceShape = new Shape3D();
		if (appearance != null)
		{
			surfaceShape.setAppearance(appearance.getAppearance());
		}
		surfaceShape.setGeometry(surfaceStrips);
		group.addChild(surfaceShape);
		edgeShape = new Shape3D();
		edgeShape.setGeometry(edgeStrips);
		group.addChild(edgeShape);
	}


	final void buildPath(CurveInfo curveInfo, TextureCache textureCache)
	{
		// Road, railroad and conveyor paths use fixed colours and dedicated builders. The
		// conveyor's edge builder has an empty setCurve, so it adds nothing of its own. Any other
		// drawing type keeps null colours and gets a textured extrusion.
		if (curveInfo.drawingType == PathDrawingType.PATH_ROAD)
		{
			surfaceColor = UtilitiesColor.gray;
			edgeColor = UtilitiesColor.white;
			surfaceBuilder = new RoadSurfaceMesh();
			edgeBuilder = new RoadEdgeMesh();
		}
		else if (curveInfo.drawingType == PathDrawingType.PATH_RAILROAD)
		{
			surfaceColor = UtilitiesColor.gray;
			edgeColor = UtilitiesColor.sienna;
			surfaceBuilder = new RailroadSurfaceMesh();
			edgeBuilder = new RailroadEdgeMesh();
		}
		else if (curveInfo.drawingType == PathDrawingType.PATH_CONVEYOR)
		{
			surfaceColor = UtilitiesColor.gray;
			edgeColor = UtilitiesColor.white;
			surfaceBuilder = new CurvePathGeometry();
			edgeBuilder = new CurveMeshBuilder()
			{
				private PathShape owner;

				@Override
				public final void setCurve(CurveInfo curveInfo)
				{
				}
			};
		}
		else
		{
			surfaceBuilder = new CurveMeshBuilder();
			edgeBuilder = new CurveExtrusionMesh();
		}

		// The builders compute geometry into their own buffers. Nothing reaches the strip arrays
		// until the notifications below trigger the update callbacks.
		surfaceBuilder.setCurve(curveInfo);
		edgeBuilder.setCurve(curveInfo);

		// Textures are applied only when a colour is missing. The fixed-colour types get separate
		// appearance holders instead.
		if (surfaceColor == null || edgeColor == null)
		{
			buildGeometry(curveInfo, textureCache);
		}
		else
		{
			surfaceAppearance = new AppearanceHolder();
			edgeAppearance = new AppearanceHolder();
		}
		notifyGeometryBounds(surfaceStrips);
		notifyDataChanged((SceneGraphObject)surfaceStrips);
		notifyGeometryBounds(edgeStrips);
		notifyDataChanged((SceneGraphObject)edgeStrips);
	}

	@Override
	final void renderPass(ShapeState shapeState, TextureCache textureCache, AppearanceBase defaultAppearance)
	{
		// Only appearance updates are handled; every other update kind returns without changes.
		if (shapeState.updateKind != ShapeState.UpdateKind.APPEARANCE)
		{
			return;
		}

		// The shared appearance is created lazily, the first time a state needs one.
		if (this.appearance == null && shapeState.needsAppearance())
		{
			this.appearance = new AppearanceHolder();
			this.appearance.notifyChanged(appearanceState);
		}

		if (this.appearance != null)
		{
			this.appearance.applyState(shapeState, textureCache, defaultAppearance);
		}
		if (surfaceAppearance != null)
		{
			surfaceAppearance.applyPaint(surfaceColor, false, textureCache, defaultAppearance);
		}
		if (edgeAppearance != null)
		{
			edgeAppearance.applyPaint(edgeColor, false, textureCache, defaultAppearance);
		}
		// attachNodes sends data-change notices for both shapes, and those notices install the new
		// appearances in updateNodeDataChanges.
		attachNodes();
	}


	private void buildGeometry(CurveInfo curveInfo, TextureCache textureCache)
	{
		surfaceBuilder.updateTexture(curveInfo.texture, textureCache);
		edgeBuilder.updateTexture(curveInfo.texture, textureCache);
	}

	@Override
	final void applyAppearance()
	{
		if (appearance != null)
		{
			appearance.notifyChanged(appearanceState);
		}
		if (edgeAppearance != null)
		{
			edgeAppearance.notifyChanged(appearanceState);
		}
		if (surfaceAppearance != null)
		{
			surfaceAppearance.notifyChanged(appearanceState);
		}
	}


	@Override
	final void clearState()
	{
	}


	@Override
	final void attachNodes()
	{
		if (surfaceShape != null)
		{
			notifyDataChanged((SceneGraphObject)surfaceShape);
		}
		if (edgeShape != null)
		{
			notifyDataChanged((SceneGraphObject)edgeShape);
		}
	}


	@Override
	public final void updateNodeBoundsChanges(Object nodeCamera)
	{
		if (nodeCamera == null)
		{
			return;
		}

		// The Object passed in identifies which node the callback is for, so each strip array
		// copies only its own builder's buffers.
		if (nodeCamera == surfaceStrips)
		{
			surfaceStrips.setVertices(3, surfaceBuilder.vertexBuffer);
			surfaceStrips.setStripCount(surfaceBuilder.indexBuffer, surfaceBuilder.indexCount);
		}
		if (nodeCamera == edgeStrips)
		{
			edgeStrips.setVertices(3, edgeBuilder.vertexBuffer);
			edgeStrips.setStripCount(edgeBuilder.indexBuffer, edgeBuilder.indexCount);
		}

		super.updateNodeBoundsChanges(nodeCamera);

	}


	@Override
	public final void updateNodeDataChanges(Object nodeCamera)
	{
		if (nodeCamera == null)
		{
			return;
		}

		if (nodeCamera == surfaceStrips)
		{
			surfaceStrips.setNormals(surfaceBuilder.normalBuffer);
			// Texture coordinates are copied only when there is no surfaceAppearance, which is the
			// case for the textured drawing types.
			if (surfaceAppearance == null)
			{
				surfaceBuilder.applyTextureCoords(surfaceStrips);
			}
		}
		else if (nodeCamera == edgeStrips)
		{
			edgeStrips.setNormals(edgeBuilder.normalBuffer);
			if (surfaceAppearance == null)
			{
				edgeBuilder.applyTextureCoords(edgeStrips);
			}
		}
		else if (nodeCamera == surfaceShape)
		{
			// For each shape, its own fixed-colour appearance takes precedence over the shared
			// one.
			if (surfaceAppearance != null)
			{
				surfaceShape.setAppearance(surfaceAppearance.getAppearance());
			}
			else if (appearance != null)
			{
				surfaceShape.setAppearance(appearance.getAppearance());
			}
		}
		else if (nodeCamera == edgeShape)
		{
			if (edgeAppearance != null)
			{
				edgeShape.setAppearance(edgeAppearance.getAppearance());
			}
			else if (appearance != null)
			{
				edgeShape.setAppearance(appearance.getAppearance());
			}
		}

		super.updateNodeDataChanges(nodeCamera);

	}


}
