/*
 * Builds the mesh for a circular curve as a row of short upright walls. Each slice's midpoint
 * position and rotation give a wall's start and end, and cornerPoints writes each wall into the
 * shared vertex, normal and index arrays at a running offset.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Position;
import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurve;

import javax.vecmath.Point3f;

/**
 * Builds one upright wall block for each full slice of length params.width along the curve.
 */
public class CircularCurveGeometry extends MarkupCurveMesh {

    @Override
    public void setGeometry(CurveParams params) {
        final CircularCurve curve = params.curve;
        // Sizes scale with width: a width of 20 gives radius 1, thickness 1 and a wall height of
        // 4.
        final float radius = params.width / 20f;
        final float sideThickness = radius;
        final float sideHeight = radius * 4;

        curve.getSegmentCount();
        final double length = curve.length();

        final Position pos = new Position();
        final float sliceLength = params.width;
        // The division is truncated, so a partial last slice gets no wall; a length of 55 with a
        // width of 20 gives 2 slices.
        final int sliceCount = (int) (length / sliceLength);

        // For example, 2 slices give 12 indices and 48 vertices.
        indexCount = sliceCount * 2 * 3;
        vertexCount = indexCount * 4;

        vertices = new float[vertexCount * 3];
        normals = new float[vertexCount * 3];
        indices = new int[indexCount];

        int offset = 0;

        final Point3f start = new Point3f();
        final Point3f end = new Point3f();

        for (int i = 0; i < sliceCount; i++) {
            curve.getPositionAtOffset(i * sliceLength + sliceLength / 2, pos);

            final float cos = (float) Math.cos(pos.getRotation());
            // The sine is negated to match the y flip applied to the position below.
            final float sin = -(float) Math.sin(pos.getRotation());
            scratchVectorI.set(cos, sin, 0);
            scratchVectorI.scale(sideHeight);
            start.set((float) pos.getX(), -(float) pos.getY(), (float) pos.getZ());
            end.set(start);
            end.add(scratchVectorI);

            cornerPoints.setStraightWall(start, end, sideThickness, params.width);
            final int idxCount = cornerPoints.buildGeometry(vertices, normals, indices, offset, 63);
            offset += idxCount;
        }
    }

}
