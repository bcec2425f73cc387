/*
 * A rectangle command with mutable position and size fields that takes its presentation last. It
 * is not a ShapeBase, so it has no stroke or fill.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class RectShape extends PresentationCommand {

	public double x;
	public double y;
	public double width;
	public double height;

	public RectShape(double x, double y, double width, double height, Element3DHolder presentation) {
		super(presentation);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
