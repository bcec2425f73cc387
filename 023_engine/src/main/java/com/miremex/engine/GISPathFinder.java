/*
 * Network mover for GIS agents whose only addition is its path data: each createPathData call
 * returns a new GISShortestPathData, and both constructors pass straight through to the base
 * mover.
 */
package com.miremex.engine;

import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISRoute;
import com.miremex.engine.markup.GISShortestPathData;
import com.miremex.engine.markup.ShortestPathData;

class GISPathFinder extends AbstractNetworkMover {

	private static final long serialVersionUID = 6226981800188199527L;

	GISPathFinder(AgentMovement movement) {
		super(movement);
	}

	GISPathFinder(AgentMovementExtension owner) {
		super(owner);
	}

	ShortestPathData<GISNode, GISRoute> resetLogState() {
		return new GISShortestPathData();
	}

	@Override
	IPathData createPathData() {
		return resetLogState();
	}
}
