/*
 * Carries an origin point, a scale, a model time and a long timestamp for one presentation.
 * WindowCommand and CommandVisitor.onWindowEvent take it as their target.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class OriginCommand extends PresentationCommand {

	public final float originX;
	public final float originY;
	public final float originZ;
	public final double scale;
	public final double time;
	public final long timestamp;

	/**
	 * The parameters come time first and then scale, the reverse of the field order.
	 */
	public OriginCommand(Element3DHolder presentation, float originX, float originY, float originZ, double time, double scale, long timestamp) {
		super(presentation);
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.time = time;
		this.scale = scale;
		this.timestamp = timestamp;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
