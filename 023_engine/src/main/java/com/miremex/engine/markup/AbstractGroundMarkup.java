/*
 * A 3D markup shape that lives on a ground, which also serves as its aggregator. Its effective
 * draw mode is its own mode narrowed by the ground's mode. setGround links the element once it is
 * initialized and copies the ground's owner. The ground is transient and marked for custom
 * serialization.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

public abstract class AbstractGroundMarkup extends MarkupShape3D implements GroundMarkup {
	private static final long serialVersionUID = -5910188374672335371L;
	
	@MireMexCustomSerialization private transient Ground ground;
	
	public AbstractGroundMarkup() {}
	
	public AbstractGroundMarkup(Agent space, ShapeDrawMode drawMode, boolean createShape) {
		super(space, drawMode, createShape);
	}

	@Override
	public Ground getGround() {
		return ground;
	}
	
	@Override
	protected final AbstractMarkupAggregator<?> getAggregator() {
		// Null until the element is placed, so isEffectivelyVisible then depends only on the
		// element's own visibility flag.
		return ground;
	}
	
	@Override
	public ShapeDrawMode getDrawMode() {
		// make sure draw mode is intersection of ground's draw mode and own draw mode
		ShapeDrawMode drawMode = super.getDrawMode();
		if (ground != null) {
			// Unplaced elements keep their own mode; placed ones never draw beyond what the ground
			// allows.
			drawMode = ground.getDrawMode().intersection(drawMode);
		}
		return drawMode;
	}
	
	
	/*package*/ void setGround(Ground ground) {
		requireInitialized();
		if (ground == null) {
			formatError(AnalysisMessages.ARGUMENT_IS_NULL, "ground");
		}
		if (this.ground != null) {
			formatError("This space markup element is already contained in some ground: %s", ground.getName());
		}
		this.ground = ground;
		// The element takes the ground's owner, so both report the same owning agent.
		setOwner(ground.getOwner());
	}
	
	
	@Override
	@MireMexInternalAPI
	public void onGroundInitialized() {
		/* by default, do nothing; subclasses may override */
	};
}
