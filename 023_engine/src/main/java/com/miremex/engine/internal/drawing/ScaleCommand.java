/*
 * Carries one float size, with no presentation, to the visitor's ScaleCommand overload.
 */
package com.miremex.engine.internal.drawing;

public final class ScaleCommand extends DrawCommand {

	public final float size;

	public ScaleCommand(float size) {
		this.size = size;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
