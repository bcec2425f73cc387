package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.ShapeGroup;

/** A DrawCommand which holds a ShapeGroup; dispatching it does nothing. */
public final class ShapeGroupRef extends DrawCommand {

	public final ShapeGroup group;

	public ShapeGroupRef(final ShapeGroup group) {
		this.group = group;
	}

	@Override
	final void accept(RenderVisitor visitor) {
	}

	@Override
	public final void run(RenderVisitor visitor) {
	}

}
