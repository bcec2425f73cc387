/*
 * Railway markup element that can join one rail network. Once joined, the network narrows its draw
 * mode, serves as its aggregator and supplies its owner; standalone elements keep their own mode
 * and have no aggregator.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

public abstract class AbstractRailwayMarkup extends MarkupShape3D implements RailMarkup {

	private static final long serialVersionUID = 7767208399228329384L;

	/**
	 * Containing rail yard or <code>null</code> for standalone markup elements
	 */
	@MireMexCustomSerialization
	private transient RailwayNetwork railYard;

	public AbstractRailwayMarkup() {
		super();
	}

	public AbstractRailwayMarkup(Agent owner, ShapeDrawMode drawMode,
	        boolean displayAs3D) {
		super(owner, drawMode, displayAs3D);
	}

	@Override
	public ShapeDrawMode getDrawMode() {
		ShapeDrawMode drawMode = super.getDrawMode();
		// Only the modes both this element and its rail yard allow are kept.
		if (railYard != null) {
			return railYard.getDrawMode().intersection(drawMode);
		} else {
			return drawMode;
		}
	}

	@Override
	public RailwayNetwork getRailYard() {
		return railYard;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return railYard;
	}

	@Override
	@MireMexInternalAPI
	public void onRailYardInitialized() {
		// template method
	}

	final void setRailYard(RailwayNetwork railYard) {

		requireInitialized();

		if (railYard == null) {
			formatError(AnalysisMessages.eK, "railYard");
		}
		// An element joins at most one rail yard, so a second assignment is reported as an error.
		if (this.railYard != null) {
			formatError("This space markup element is already contained in some rail yard: %s", this.railYard.getName());
		}

		this.railYard = railYard;
		// The element's owner follows the rail yard's owner.
		setOwner(railYard.getOwner());
	}

}
