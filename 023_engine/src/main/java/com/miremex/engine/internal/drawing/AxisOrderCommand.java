/*
 * Carries an Object3DAxisOrder and a flipped flag for code that reads the fields directly.
 * Overriding run as well as accept keeps the visitor from being reached at all.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Object3DAxisOrder;

/** Holds an axis order; dispatching it does nothing. */
public final class AxisOrderCommand extends DrawCommand {

	public final Object3DAxisOrder axisOrder;
	public final boolean flipped;

	public AxisOrderCommand(final Object3DAxisOrder axisOrder, boolean flipped) {
		this.axisOrder = axisOrder;
		this.flipped = flipped;
	}

	@Override
	final void accept(RenderVisitor visitor) {
	}

	@Override
	public final void run(RenderVisitor visitor) {
	}

}
