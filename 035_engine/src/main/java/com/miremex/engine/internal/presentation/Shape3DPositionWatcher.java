/*
 * Positions 3D object shapes from their shape matrix, using the helpers inherited from
 * ShapePositionWatcher. A hidden shape gets a default Position with 0.0, and no matrix is looked
 * up.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DObject;

import org.joml.Matrix4d;

public class Shape3DPositionWatcher extends ShapePositionWatcher {

	public Shape3DPositionWatcher(TransformCache transformCache) {
		super(transformCache, true);
	}
	
	public PositionAndScale getPosition3D(Shape3DObject shape) {
		if(!shape.isVisible()) {
			return new PositionAndScale(new Position(), 0.0);
		}
		Matrix4d matrix = getShapeMatrix(shape);
		return getPositionAndScaleForMatrix(matrix);
	}	
	
	/**
	 * The cast means only a Shape3DObject may be passed here.
	 */
	@Override
	public PositionAndScale getPosition(Shape shape) {
		return getPosition3D((Shape3DObject) shape); 
	}
}
