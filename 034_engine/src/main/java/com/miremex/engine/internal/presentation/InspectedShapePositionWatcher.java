/*
 * Computes where an inspect overlay should appear in global coordinates for whatever object it
 * inspects. computeInspectPosition dispatches on the inspected object's type. Fake shapes and
 * objects with centres or bounding rectangles go through toGlobalPosition, agents with model
 * element shapes and plain shapes through a nested shape watcher, positional markup through the
 * USD watcher, and anything else through the inherited lookup. Every result then has y and Z
 * rotation negated, and flowchart-related inspects get a fixed offset. setTopLevelAgent forwards
 * to all three watchers so they resolve against the same agent.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.markup.BoundingRectangle;
import com.miremex.engine.markup.HasBoundingRectangle;
import com.miremex.engine.markup.HasCenterPoint;
import com.miremex.engine.omniverse_connector.PositionalMarkupCollectionUsdRepresentation;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3D;
import com.miremex.engine.presentation.ShapeEmbeddedObjectIcon;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;

public class InspectedShapePositionWatcher extends ShapePositionWatcher {
    public InspectedShapePositionWatcher(MatrixCache matrixCache) {
        super(matrixCache, true);
        this.shapeWatcher = new ShapePositionWatcher<>(matrixCache, true);
        this.usdWatcher = new PositionalMarkupCollectionUsdRepresentation.PositionWatcher(matrixCache);
    }

    private ShapePositionWatcher<Shape> shapeWatcher;
    private PositionalMarkupCollectionUsdRepresentation.PositionWatcher usdWatcher;

    public PositionAndScale getPositionAt(ShapeInspect inspect, double x, double y, boolean centered) {
        PositionAndScale result = new PositionAndScale(x, y, 0, 0, 0, 0, 1);
        result = toGlobalPosition(inspect.getPresentable(), result);
        // computeInspectPosition passes false here and applies this same flip once to every result
        // at its end, so passing true there would flip twice.
        if (centered) {
            result.y = -result.y;
            result.rotationZ = -result.rotationZ;
        }
        return result;
    }

    public PositionAndScale computeInspectPosition(ShapeInspect inspect) {
        PositionAndScale result;
        boolean flowchartInspect = false;
        Object inspectedShape = inspect.getInspectedShape();
        // Branches are tested in this order and the first match wins, so an object fitting several
        // types, such as a shape that also has a center point, takes the earlier branch.
        if (inspectedShape instanceof ShapeInspect.FakeInspectedShape f) {
            flowchartInspect = f.originalShape() instanceof FlowchartBlock;
            result = getPositionAt(inspect, f.x(), f.y(), false);
        } else if(inspectedShape instanceof Agent a && a.getModelElementsShape() != null) {
            flowchartInspect = true;
            ShapeEmbeddedObjectIcon emb = a.getModelElementsShape().getOwner();
            result = shapeWatcher.getPosition(emb);
        } else if (inspectedShape instanceof HasBoundingRectangle || inspectedShape instanceof HasCenterPoint) {
            Position point = new Position();
            // A center point takes precedence over a bounding rectangle when the object offers
            // both.
            if (inspectedShape instanceof HasCenterPoint hcp) {
                point = hcp.getCenter(point);
            } else if (inspectedShape instanceof HasBoundingRectangle hbr) {
                BoundingRectangle boundingRectangle = hbr.getBoundingRectangle();
                // Midpoint of the rectangle: minX 10 and maxX 30 give x = 10 + 20/2 = 20.
                point = new Position(boundingRectangle.getMinX() + (boundingRectangle.getMaxX()-boundingRectangle.getMinX())/2.0,
                        boundingRectangle.getMinY() + (boundingRectangle.getMaxY()-boundingRectangle.getMinY())/2.0,
                        0);
            }
            if (inspectedShape instanceof ShapeRectangle || inspectedShape instanceof ShapeImage) { // rectangles and images are positioned relative to their own x, y
                Shape3D shape3D = (Shape3D) inspectedShape;
                // Example: a rectangle at (100, 50) with center (130, 70) gives the local offset
                // (30, 20), which is converted with the shape itself rather than the inspect.
                result = toGlobalPosition(shape3D, new PositionAndScale(point.x - shape3D.getX(), point.y - shape3D.getY(), 0, 0, 0, 0, 1, 1, 1));
            } else {
                result = getPositionAt(inspect, point.x, point.y, false);
            }
        } else if (inspectedShape instanceof ShapePolyLine sl) {
            Point point = sl.getCenter();
            // Polylines use the same origin-relative conversion as rectangles and images.
            result = toGlobalPosition(sl, new PositionAndScale(point.x - sl.getX(), point.y - sl.getY(), 0, 0, 0, 0, 1.0, 1.0, 1.0));
        } else if (inspectedShape instanceof Shape s) {
            flowchartInspect = s instanceof ShapeEmbeddedObjectIcon;
            result = shapeWatcher.getPosition(s);
        } else if (inspectedShape instanceof AbstractPositionalMarkup apm) {
            result = usdWatcher.getPosition(apm);
        } else {
            result = super.getPosition(inspect);
        }

        // Mirrors every branch's result in y and Z rotation, the same flip getPositionAt applies
        // when centered.
        result.y = -result.y;
        result.rotationZ = -result.rotationZ;

        if (flowchartInspect) {
            // Flowchart inspects (fake shapes from flowchart blocks, agents with model element
            // shapes, embedded object icons) are shifted by 15 in x and 10 in y after the flip.
            result.x += 15;
            result.y += 10;
        }

        return result;
    }

    @Override public void setTopLevelAgent(Agent topLevelAgent) {
        shapeWatcher.setTopLevelAgent(topLevelAgent);
        usdWatcher.setTopLevelAgent(topLevelAgent);
        super.setTopLevelAgent(topLevelAgent);
    }

    @Override public PositionAndScale getPosition(Shape presentable) {
        // Any shape passed here must be a ShapeInspect, or the cast throws ClassCastException.
        return computeInspectPosition((ShapeInspect)presentable);
    }
}
