/*
 * Gives a presentation a 2D point with no z coordinate, stores both values as given, and
 * dispatches to the visitor's PointCommand overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class PointCommand extends PresentationCommand {
    public final double x;
    public final double y;

    public PointCommand(Element3DHolder presentation, double x, double y) {
    	super(presentation);
        this.x = x;
        this.y = y;
    }

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}
}
