/*
 * Shows another agent's presentation at x, y as an SVG group, and draws nothing while no agent is
 * embedded. The embedded agent is either fixed by one constructor or, when a population is given,
 * re-chosen on each structural update as the list's first element. setEmbeddedObject keeps a
 * two-way link: the old agent's model-elements shape loses this icon as owner, and the new one
 * gains it. SVG updates, resets and element lookups are forwarded to the embedded model-elements
 * shape, whose icon offset shifts both the drawn position and hit tests. The nested filter caches
 * visibility for each NavigationState.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.BoundingBox;
import com.miremex.engine.internal.presentation.NavigationState;
import com.miremex.engine.internal.presentation.PointTransform;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.VisibilityFilter;

import java.util.List;
import java.util.function.Consumer;

/**
 * Icon shape that will draw an embedded object if it exists.
 * Is absolutely invisible if no object is embedded.
 */
@MireMexInternalAPI
public class ShapeEmbeddedObjectIcon extends Shape {
	private static final long serialVersionUID = -406130619750328026L;
	
	// Properties
		
	private transient Presentable owner;
	/**
	 * Null means nothing is embedded: contains returns false and no position is written.
	 */
	private Agent embeddedObject;
	/**
	 * When this is set, the embedded agent follows the list; when it is null, the embedded agent
	 * set at construction stays.
	 */
	private final AgentList<?> population; // not null -> dynamic	
	
	/// EMBED SHAPE ///
	
	public ShapeEmbeddedObjectIcon(Agent owner, boolean isPublic, double x, double y, AgentList<?> population) {
		this.owner = owner;
		this.isPublic = isPublic;
		this.x = x;
		this.y = y;
		// With a population, embeddedObject stays null until the first
		// updateDynamicPropertiesStructural call.
		this.population = population;
	}
	
	/**
	 * @exclude 
	 */	
	public ShapeEmbeddedObjectIcon(Agent owner, boolean isPublic, double x, double y, Agent embeddedObject) {
		// A null population makes the icon static; setEmbeddedObject then links the given agent.
		this(owner, isPublic, x, y, (AgentList<?>)null);
		setEmbeddedObject(embeddedObject);
	}
	
	@Override
	public Agent getPresentable() {
		return (Agent)owner;
	}
	
	public AgentList<?> getPopulation() {
		return population;
	}
	
	public Agent getEmbeddedObject() {
		return embeddedObject;
	}
	
	private void setEmbeddedObject(Agent object) {
		// Identity check, so the same agent is not unlinked and relinked.
		if (embeddedObject == object) return;
		if (embeddedObject != null) {
			// The old agent is unlinked first so its model group does not keep this icon as owner.
			linkIconToAgent(embeddedObject, null);
		}
		// ELEMENT_CHANGE is marked only when going from no agent to an agent; swapping agents or
		// clearing does not mark it.
		if (embeddedObject == null && object != null) {
			markChanged(PointTransform.ELEMENT_CHANGE);
		}
		embeddedObject = object;
		if (embeddedObject != null) {
			linkIconToAgent(embeddedObject, this);
		}
	}
	
	@MireMexInternalAPI
	public void deactivate() {
		setEmbeddedObject((Agent)null);
	}

	private static void linkIconToAgent(Agent agent, ShapeEmbeddedObjectIcon icon) {
		// Agents without a model-elements shape are skipped, leaving nothing to link.
		ShapeModelElementsGroup embeddedModel = agent.getModelElementsShape();
		if (embeddedModel != null) {
			embeddedModel.setOwner_xjal(icon);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	@Deprecated
	public void restoreOwner(Object owner) {
		if (owner instanceof Agent) {
			this.owner = (Agent)owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	@Override
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean refreshAll) {
		// The instance is constant, but the agent may change
		if (population != null) {
			// A list [a, b] embeds a, and an empty list clears the icon. This runs before the
			// superclass check, so the swap happens even when that check returns false.
			setEmbeddedObject(!population.isEmpty()? population.get(0) : null);
		}	
		// But dynamic properties should be updated
		if (!super.updateDynamicPropertiesStructural(refreshAll)) {
			return false;
		}
		
		if (embeddedObject != null) {
			ShapeModelElementsGroup embeddedModel = embeddedObject.getModelElementsShape();
			if (embeddedModel != null) {
				// The embedded model is refreshed with refreshAll true, whatever value was passed
				// in.
				embeddedModel.updateDynamicPropertiesStructural(true);
			}
		}
		return true;
	}

	@Override
	public boolean contains(double absX, double absY) {
		if (embeddedObject == null || embeddedObject.getModelElementsShape() == null) return false;
		ShapeModelElementsGroup embeddedModel = embeddedObject.getModelElementsShape();
		// Adding the offset here reverses the shift that addPositionAttributes subtracts, so the
		// hit test lines up with the drawn icon.
		double localX = PointTransform.localX(absX, absY, x, y, rotation, scaleX) + embeddedModel.getIconOffsetX();
		double localY = PointTransform.localY(absX, absY, x, y, rotation, scaleY) + embeddedModel.getIconOffsetY();
		return embeddedObject.iconContains(localX, localY);
	}
	
	@Override
	public final Shape clone() {
		return super.clone();
	}

	/**
	 * Embedded object icons cannot be added to a group
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	protected Shape addToGroup(ShapeGroup g) {
		// Always throws; embedded icons cannot be grouped.
		throw new UnsupportedOperationException(SharedUtils.formatSafe(
				ErrorMessages.UNSUPPORTED_IN_GROUP_FORMAT, ErrorMessages.EMBEDDED_OBJECT_ICON_NAME));
	}
	
	@Override
	protected String getSvgTagName() {
		// A group element lets the embedded model's SVG nest inside this icon.
		return "g";
	}
	
	@Override
	protected void addPositionAttributes(List<String> names, List<String> values) {
		if (embeddedObject == null || embeddedObject.getModelElementsShape() == null) return;
		ShapeModelElementsGroup embeddedModel = embeddedObject.getModelElementsShape();
		double offsetX = embeddedModel.getIconOffsetX();
		double offsetY = embeddedModel.getIconOffsetY();
		// An icon at x 100 with offset x 10 is placed at 90, so the embedded model's offset point
		// lands on the icon's position.
		PointTransform.addPosition(names, values, getX() - offsetX, getY() - offsetY);
	}
	
	@Override
	@MireMexInternalAPI
	public SVGElement updateSVGProperties(List<SVGCommand> log, ShapeDrawMode drawMode, 
			boolean updateStatic, SVGElement papa, SVGElement appendAfter, boolean success) {
		
		SVGElement mySvgElement = super.updateSVGProperties(log, drawMode, updateStatic, papa, appendAfter, success);
		// Null means this icon was not visualized, so its SVG is removed from the group and the
		// embedded model is skipped.
		if (mySvgElement == null) {
			// not visualizable. Must have had a chance to update
			removeSVGFromOwner(getGroup());
			return null; 
		}
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			// The embedded model is drawn under this element with static parts updated. It
			// receives the intersection of the icon's draw mode and the requested one, which is
			// null when they share neither 2D nor 3D.
			embeddedObject.getModelElementsShape().updateSVGProperties(log, getDrawMode().intersection(drawMode), 
					true, this, null, success);
		}
		return mySvgElement;
	}
	
	@Override
	@MireMexInternalAPI
	public void resetSVGState(SVGElement papa, boolean oldEnabledState, Consumer<SVGCommand> log) {
		// The embedded model is reset before the icon itself.
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			embeddedObject.getModelElementsShape().resetSVGState(papa, oldEnabledState, log);
		}	
		super.resetSVGState(papa, oldEnabledState, log);
	}
	
	@Override
	@MireMexInternalAPI
	public SVGElement findSVGElement(long id) {
		// Searches this icon's own element first, then the embedded model's tree.
		SVGElement res = super.findSVGElement(id);
		if (res != null) return res;
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			return embeddedObject.getModelElementsShape().findSVGElement(id);
		}
		return null;
	}
	

	private transient VisibilityFilter svgComponent;

	@Override
	@MireMexInternalAPI
	public VisibilityFilter getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new EmbeddedIconSvgComponent(this);
		}
		return svgComponent;
	}
	
	private static class EmbeddedIconSvgComponent implements VisibilityFilter {
		private final ShapeEmbeddedObjectIcon icon;
		/**
		 * Cached result for lastState; it starts visible, and lastState starts null.
		 */
		private boolean visible = true;
		private NavigationState lastState;
		
		public EmbeddedIconSvgComponent(ShapeEmbeddedObjectIcon shape) {
			this.icon = shape;
		}
		
		@Override
		public boolean canNavigate(INavigationPoint viewport, NavigationState state) {
			// Without a viewport, or with zoom and panning enabled, the answer is always true and
			// the cache is left untouched.
			if (viewport == null || viewport.isZoomAndPanningEnabled()) return true;
			if (lastState == state) return visible;
			// compute before caching the state, otherwise the cached value is returned
			visible = canTraverse(BoundingBox.fromNavigationPoint(viewport), state);
			lastState = state;
			return visible;
		}

		@Override
		public boolean canTraverse(BoundingBox bb, NavigationState state) {
			// For a new state, only the icon's anchor point x, y is checked against the box, not
			// the embedded model's extent.
			if (lastState == state) return visible;
			return bb.contains(icon.getX(), icon.getY());
		}
		
		@Override
		public boolean isPublic() {
			return icon.isPublic;
		}
		
		@Override
		public boolean isVisible2() {
			return true;
		}
		
		@Override
		public void onStateChanged(boolean visible2, NavigationState state) {
			// Stores the result supplied by the caller, so later queries for the same state return
			// it.
			visible = visible2;
			lastState = state;
		}
		
		@Override
		public boolean canProceed(NavigationState state) {
			// Blocks only when this exact state is already known to be invisible.
			if (state == lastState && !visible) {
				return false;
			}
			return true;
		}
	}
}
