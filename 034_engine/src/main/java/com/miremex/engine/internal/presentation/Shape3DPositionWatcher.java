/*
 * Resolves a 3D object shape's global position and scale from its global matrix, returning a
 * default position for hidden shapes. getPosition casts to Shape3DObject, so other shape types
 * throw ClassCastException.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DObject;

import org.joml.Matrix4d;

public class Shape3DPositionWatcher extends ShapePositionWatcher {

    public Shape3DPositionWatcher(MatrixCache matrixCache) {
        super(matrixCache, true);
    }

    public PositionAndScale getObjectPosition(Shape3DObject shape) {
        if (!shape.isVisible()) {
            return new PositionAndScale(new Position(), 0);
        }

        Matrix4d m = getGlobalMatrix(shape);
        return getPositionAndScaleForMatrix(m);
    }

    @Override
    public PositionAndScale getPosition(Shape presentable) {
        return getObjectPosition((Shape3DObject)presentable);
    }
}
