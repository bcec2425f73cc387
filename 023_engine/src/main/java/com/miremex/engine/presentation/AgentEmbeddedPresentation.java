package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * Presentation for embedded agents.
 */
@MireMexInternalAPI
class AgentEmbeddedPresentation extends ShapeEmbeddedObjectPresentation {
	
	private static final long serialVersionUID = 965621428382350945L;

	/**
	 * Constructs new shape presentation for an object.
	 * @param obj object
	 * @param agent owner agent
	 */
	AgentEmbeddedPresentation(Agent obj, Agent agent) {
		super(obj, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0, false, true, agent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation#canEmbed(com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation)
	 */
	@Override
	@MireMexInternalAPI
	boolean canEmbed(ShapeEmbeddedObjectPresentation obj) {
		// Always true: this presentation accepts every candidate passed in.
		return true;
	}
}
