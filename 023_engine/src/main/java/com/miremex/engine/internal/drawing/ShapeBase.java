/*
 * Shared stroke and fill data for shape commands. Widths are clamped at zero, and hasStroke and
 * hasFill ask EngineUtils.isPaintSet whether a paint is set.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public abstract class ShapeBase extends PresentationCommand {

	public final double strokeWidth;
	public final float halfStrokeWidth;
	public final Paint strokePaint;
	public final Paint fillPaint;

	ShapeBase(final Element3DHolder presentation, double strokeWidth, float halfStrokeWidth, Paint strokePaint, Paint fillPaint) {
		super(presentation);
		this.strokeWidth = Math.max(0, strokeWidth);
		// The incoming value is halved again, so passing 3 stores 1.5; negative inputs become 0.
		this.halfStrokeWidth = Math.max(0, halfStrokeWidth / 2);
		this.strokePaint = strokePaint;
		this.fillPaint = fillPaint;
	}

	public final boolean hasStroke() {
		return EngineUtils.isPaintSet(strokePaint);
	}
	
	public final boolean hasFill() {
		return EngineUtils.isPaintSet(fillPaint);
	}

}
