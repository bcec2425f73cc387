package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

/** 3D Transformation parameters */
public final class TransformCommand extends PresentationCommand {
    /** Offset <code>x</code> translation. */
    public final float offsetX;
    /** Offset <code>y</code> translation. */
    public final float offsetY;
    /** Offset <code>z</code> translation. */
    public final float offsetZ;
    /** Scale value along <code>x</code> axis. */
    public final double scaleX;
    /** Scale value along <code>y</code> axis. */
    public final double scaleY;
    /** Scale value along <code>z</code> axis. */
    public final double scaleZ;
    /** Rotation angle. */
    public final double angle;

    /**
     * Offsets are narrowed to float, while scales and angle keep double precision.
     */
    public TransformCommand(Element3DHolder presentation, double offsetX, double offsetY, double offsetZ, double scaleX, double scaleY, double scaleZ, double angle) {
    	super(presentation);
        // Narrowing loses precision on large values: 16777217.0 becomes 16777216.0f.
        this.offsetX = (float)offsetX;
        this.offsetY = (float)offsetY;
        this.offsetZ = (float)offsetZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.angle = angle;
    }

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}
}
