/*
 * Works out where an inspect window goes, choosing the way by the type of the inspected object.
 * Shapes, and agents that have an elements shape, go to an inner shape watcher; markups go to a
 * markup watcher; objects with a centre or a bounding rectangle go through computePositionAt with
 * the agent transform; anything else uses the inherited getPosition. Each result then has y and
 * z-rotation negated, and some kinds get a fixed 15, 10 offset. setTopLevelAgent forwards the
 * agent to both inner watchers and to the superclass.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.markup.BoundingRectangle;
import com.miremex.engine.markup.HasBoundingRectangle;
import com.miremex.engine.markup.HasCenterPoint;
import com.miremex.engine.omniverse_connector.PositionalMarkupCollectionUsdRepresentation;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectIcon;
import com.miremex.engine.presentation.ShapeInspect;

public class InspectPositionWatcher extends ShapePositionWatcher {

	/**
	 * Both inner watchers use the TransformCache passed to the constructor.
	 */
	private ShapePositionWatcher<Shape> shapeWatcher;
	private PositionalMarkupCollectionUsdRepresentation.PositionWatcher markupWatcher;

	public InspectPositionWatcher(TransformCache transformCache) {
		super(transformCache, true);
		shapeWatcher = new ShapePositionWatcher<>(transformCache, true);
		markupWatcher = new PositionalMarkupCollectionUsdRepresentation.PositionWatcher(transformCache);
	}
	
	/**
	 * Starts from x and y, applies the transform of the shape's presentable, which must be an
	 * Agent or the cast throws, and can negate y and z-rotation.
	 */
	public PositionAndScale computePositionAt(ShapeInspect shape, double x, double y, boolean inverseOffsetY) {
		PositionAndScale result = new PositionAndScale(x, y, 0.0, 0.0, 0.0, 0.0, 1.0);
		result = applyAgentTransform((Agent) shape.getPresentable(), result);
		if (inverseOffsetY) {
			result.y = -result.y;
			result.rotationZ = -result.rotationZ;
		}
		return result;
	}
	
	public PositionAndScale computeInspectPosition(ShapeInspect shape) {
		// fake inspected shape
		// calculation position relative fake inspected shape root
		PositionAndScale result;
		boolean factSimplePoint = false;
		// For a fake inspected shape its stored x and y are used directly; the icon offset applies
		// only when its original shape is a FlowchartBlock.
		if(shape.getInspectedShape() instanceof ShapeInspect.FakeInspectedShape 
			&& shape.getInspectedShape() instanceof ShapeInspect.FakeInspectedShape fakeShape) {
			factSimplePoint = fakeShape.originalShape() instanceof FlowchartBlock;
			result = computePositionAt(shape, fakeShape.x(), fakeShape.y(), false);
		} else if(shape.getInspectedShape() instanceof Agent agentInspected && agentInspected.getModelElementsShape() != null) {
			factSimplePoint = true;
			result = shapeWatcher.getPosition(((ShapeEmbeddedObjectIcon) agentInspected.getModelElementsShape().getOwner()));
		} else if(shape.getInspectedShape() instanceof Shape shapeInspected) {
			// For an ordinary shape, the offset applies only to embedded object icons.
			factSimplePoint = shapeInspected instanceof ShapeEmbeddedObjectIcon;
			result = shapeWatcher.getPosition(shapeInspected);
		} else if(shape.getInspectedShape() instanceof AbstractPositionalMarkup markup) {
			result = markupWatcher.getPosition(markup);
		} else if(shape.getInspectedShape() instanceof HasBoundingRectangle || shape.getInspectedShape() instanceof HasCenterPoint){
			Position centerPoint = new Position();
			// The centre point wins when the object implements both interfaces.
			if(shape.getInspectedShape() instanceof HasCenterPoint pointHolder) {
				centerPoint = pointHolder.getCenter(centerPoint);
			} else if(shape.getInspectedShape() instanceof HasBoundingRectangle boundedShape) {
				BoundingRectangle rectangle = boundedShape.getBoundingRectangle();
				// Midpoint of the rectangle, e.g. minX 10 and maxX 30 give x 20.
				centerPoint = new Position(
						rectangle.getMinX() + (rectangle.getMaxX() - rectangle.getMinX())/2.0,
						rectangle.getMinY() + (rectangle.getMaxY() - rectangle.getMinY())/2.0,
						0);
			}
			// computation center point to position at default point
			result = computePositionAt(shape, centerPoint.x, centerPoint.y, false);
		} else {
			result = super.getPosition(shape);
		}
		// This flip applies to every branch, so computePositionAt is called with false above to
		// avoid flipping twice.
		result.y = -result.y;
		result.rotationZ = -result.rotationZ;
		
		// The offset is added after the flip, so the +10 acts in the flipped y direction.
		if(factSimplePoint) {
			result.x += 15;
			result.y += 10;
		}
		return result;
	}

	@Override
	public void setTopLevelAgent(Agent agent) {
		shapeWatcher.setTopLevelAgent(agent);
		markupWatcher.setTopLevelAgent(agent);
		super.setTopLevelAgent(agent);
	}
	
	/**
	 * Only a ShapeInspect may be passed; any other shape makes the cast throw ClassCastException.
	 */
	@Override
	public PositionAndScale getPosition(Shape shape) {
		return computeInspectPosition((ShapeInspect) shape);
	}
}
