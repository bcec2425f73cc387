/*
 * Holds two colors and a float position, with no presentation attached, and hands itself to the
 * visitor's GradientCommand overload.
 */
package com.miremex.engine.internal.drawing;

import java.awt.Color;

public final class GradientCommand extends DrawCommand {
	
	public final Color startColor;
	public final Color endColor;
	public final float position;

	public GradientCommand(Color start, Color end, float position) {
		this.startColor = start;
		this.endColor = end;
		this.position = position;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}
}
