/*
 * Holds an agent-owned aggregator's draw mode, which can be chosen only once: setDrawMode accepts
 * a non-null mode when none is set or when the same mode is passed again, and otherwise throws.
 * getDrawMode falls back to the shape default.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

public abstract class AbstractDrawableMarkupAggregator extends AbstractMarkupAggregator<Agent> {
	private static final long serialVersionUID = -8365368803465127740L;
	
	
	
	/**
	 * Null means no mode has been chosen yet, in either the constructor or setDrawMode.
	 */
	private ShapeDrawMode drawMode = null;
	
	protected AbstractDrawableMarkupAggregator(Agent space, String name, ShapeDrawMode drawMode) {
		super(space, name);
		this.drawMode = drawMode;
	}
	
	public void setDrawMode(ShapeDrawMode drawMode) {
		if(drawMode == null) {
			throw new RuntimeException(String.format(AnalysisMessages.ARGUMENT_IS_NULL, "drawMode"));
		}
		if(drawMode == this.drawMode) {
			return;
		}
		if(this.drawMode != null) {
			throw new RuntimeException(String.format(AnalysisMessages.DRAW_MODE_ALREADY_SET, this.drawMode, drawMode, getName()));
		}
		
		this.drawMode = drawMode;
	}
	
	public ShapeDrawMode getDrawMode() {
		if(drawMode == null) {
			// Storing the default fixes it, so a later setDrawMode with another mode throws.
			drawMode = MarkupShape.DEFAULT_DRAW_MODE;
		}
		return drawMode;
	}
}
