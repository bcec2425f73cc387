/*
 * Binds render-state caching to Shape objects: visibility, the public flag and 3D mode are read
 * straight from the shape. The shape's draw mode decides 3D mode, which lets the update methods
 * skip culling.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.Shape;

public abstract class ShapeRenderState<T extends Shape> extends AbstractRenderState<T> {
    public ShapeRenderState(T shape) {
        super(shape);
    }

    @Override
    public boolean isVisible2() {
        return shape.isVisible();
    }

    @Override public boolean isPublic() {
        return ((Shape)shape).isPublic_xjal();
    }

    @Override
    protected boolean is3D() {
        return shape.getDrawMode().has3D();
    }
}
