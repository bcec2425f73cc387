/*
 * Computes shape positions for USD: hidden shapes are sent at the origin with scale 0, and visible
 * ones through shapePosition, with the 3D flag passed to the base watcher.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Shape;

public class ShapePositionWatcher<C extends Shape> extends AbstractPositionWatcher<C> {

    public ShapePositionWatcher(UsdContext ctx, boolean is3D) {
        super(ctx, is3D);
    }

    @Override
    PositionAndScale getPosition(C c) {
        if (!c.isVisible()) { return new PositionAndScale(new Position(), 0.0); }
        return this.shapePosition(c);
    }
}
