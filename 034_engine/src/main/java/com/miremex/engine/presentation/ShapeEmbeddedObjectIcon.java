/*
 * Shows an embedded agent's model-elements group as an icon placed at this shape's x and y. The
 * agent is either fixed at construction or, when a population is given, picked again on every
 * structural update as the population's first element. Switching agents detaches the old agent's
 * group from this shape and makes this shape the owner of the new one. Hit testing, the SVG
 * translation, SVG update and reset, and element lookup all go through that group, shifted by the
 * group's icon offset. A small component decides render visibility and caches one result per
 * redraw stamp.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.Bounds;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.internal.presentation.RedrawStamp;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.List;
import java.util.function.Consumer;

/**
 * A shape that renders the icon of the embedded agent.
 */
@MireMexInternalAPI
public class ShapeEmbeddedObjectIcon extends Shape {
	private static final long serialVersionUID = -406130619750328026L;

	/**
	 * Transient, so it is not serialized; restoreOwner sets it again when it is given an Agent.
	 */
	private transient Presentable presentable;
	private Agent embeddedObject;
	/**
	 * When non-null, this is the source of the embedded agent: each structural update shows its
	 * first element, or nothing if it is empty.
	 */
	private final AgentList<?> population;

	/**
	 * Created lazily by getSVGComponent and dropped by resetSVGComponent; it is transient, so it
	 * is rebuilt after deserialization.
	 */
	private transient SVGComponent svgComponent;

	/**
	 * With this constructor embeddedObject stays null until the first structural update picks it
	 * from the population.
	 */
	public ShapeEmbeddedObjectIcon(Agent presentable, boolean ispublic, double x, double y, AgentList<?> population) {
		this.presentable = presentable;
		this.ispublic = ispublic;
		this.x = x;
		this.y = y;
		this.population = population;
	}

	public ShapeEmbeddedObjectIcon(Agent presentable, boolean ispublic, double x, double y, Agent embeddedObject) {
		// The cast picks the population overload, because a bare null would match both
		// constructors. A null population means the structural update never replaces the agent set
		// next.
		this(presentable, ispublic, x, y, (AgentList<?>) null);
		setEmbeddedObject(embeddedObject);
	}

	@Override
	public Agent getPresentable() {
		return (Agent) presentable;
	}

	public AgentList<?> getPopulation() {
		return population;
	}

	public Agent getEmbeddedObject() {
		return embeddedObject;
	}

	private void setEmbeddedObject(Agent embeddedObject) {
		// Setting the same reference again is a no-op. Otherwise the old group loses its owner
		// before the new group gains it, so at most one agent's group points here.
		if (this.embeddedObject == embeddedObject) return;
		if (this.embeddedObject != null) {
			linkShapeOwner(this.embeddedObject, null);
		}
		// Only the change from no agent to an agent marks the position dirty. While no agent is
		// set, appendPositionAttributes writes nothing, so the first agent needs a fresh
		// translation.
		if (this.embeddedObject == null && embeddedObject != null) {
			markDirty(GeometryUtil.POSITION);
		}
		this.embeddedObject = embeddedObject;
		if (this.embeddedObject != null) {
			linkShapeOwner(this.embeddedObject, this);
		}
	}

	@MireMexInternalAPI
	public void deactivate() {
		// This detaches and clears the agent. If a population is set, the next structural update
		// picks its first element again.
		setEmbeddedObject(null);
	}

	private static void linkShapeOwner(Agent agent, ShapeEmbeddedObjectIcon owner) {
		// Agents without a model-elements group are skipped; an owner of null clears the link.
		ShapeModelElementsGroup shape = agent.getModelElementsShape();
		if (shape != null) {
			shape.setOwner_xjal(owner);
		}
	}

	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		if (owner instanceof Agent) {
			this.presentable = (Agent) owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	@Override
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean checkOnly) {
		if (population != null) {
			// The population is read again on every call, checkOnly included, so the icon follows
			// whichever agent is currently first.
			setEmbeddedObject(population.isEmpty() ? null : population.get(0));
		}

		// If the base update fails, the embedded group is not updated in this pass.
		if (!super.updateDynamicPropertiesStructural(checkOnly)) {
			return false;
		}

		if (embeddedObject != null) {
			ShapeModelElementsGroup modelElements = embeddedObject.getModelElementsShape();
			if (modelElements != null) {
				// The nested group is always updated with checkOnly true, whatever this call
				// received.
				modelElements.updateDynamicPropertiesStructural(true);
			}
		}
		return true;
	}

	@Override
	public boolean contains(double x, double y) {
		if (embeddedObject == null || embeddedObject.getModelElementsShape() == null) {
			return false;
		}
		ShapeModelElementsGroup modelElements = embeddedObject.getModelElementsShape();
		// transform point relative to offset of model elements inside the icon
		double offsetX = GeometryUtil.toLocalX(x, y, this.x, this.y, rotation, scaleX) + modelElements.getIconOffsetX();
		double offsetY = GeometryUtil.toLocalY(x, y, this.x, this.y, rotation, scaleY) + modelElements.getIconOffsetY();

		// test model elements group
		return embeddedObject.iconContains(offsetX, offsetY);
	}

	@Override
	public final Shape clone() {
		return super.clone();
	}

	@Override
	protected Shape cloneInGroup(ShapeGroup parent) {
		// Copying is unsupported; clone is final and only calls the base clone.
		throw new UnsupportedOperationException(SharedUtils.formatSafe(Messages.UNSUPPORTED_OPERATION_FORMAT, Messages.SHAPE_COPY_OPERATION));
	}

	@Override
	protected String getTypeCode() {
		return "g";
	}

	@Override
	protected void appendPositionAttributes(List<String> attributes, List<String> values) {
		if (embeddedObject == null || embeddedObject.getModelElementsShape() == null) {
			return;
		}
		ShapeModelElementsGroup modelElements = embeddedObject.getModelElementsShape();
		// transform point relative to offset of model elements inside the icon
		double offsetX = modelElements.getIconOffsetX();
		double offsetY = modelElements.getIconOffsetY();
		// The translation is the position minus the offset. With x=100 and an offset of 10, the
		// group is translated to 90, so its point at the offset lands on x.
		GeometryUtil.appendTranslation(attributes, values, getX() - offsetX, getY() - offsetY);
	}

	@Override
	@MireMexInternalAPI
	public SVGElement updateSVGProperties(List<SVGCommand> properties, ShapeDrawMode currentMode, boolean entered, SVGElement parent, SVGElement previous, boolean existsInSVG) {
		if (super.updateSVGProperties(properties, currentMode, entered, parent, previous, existsInSVG) == null) {
			// When the base update returns null the shape is not drawn, so its SVG leaves the
			// owner group and the nested group is not updated.
			removeSVGFromOwner(getGroup());
			return null;
		}
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			// The nested group gets this shape's draw mode intersected with the current one, with
			// this shape as parent and no previous sibling.
			embeddedObject.getModelElementsShape().updateSVGProperties(properties, getDrawMode().intersection(currentMode), true, this, null, existsInSVG);
		}
		return this;
	}

	@Override
	@MireMexInternalAPI
	public void resetSVGState(SVGElement parent, boolean dispose, Consumer<SVGCommand> consumer) {
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			// Nested elements are reset before this shape's own state.
			embeddedObject.getModelElementsShape().resetSVGState(parent, dispose, consumer);
		}
		super.resetSVGState(parent, dispose, consumer);
	}

	@Override
	@MireMexInternalAPI
	public SVGElement findSVGElement(long id) {
		SVGElement el = super.findSVGElement(id);
		if (el != null) return el;
		if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
			return embeddedObject.getModelElementsShape().findSVGElement(id);
		}
		return null;
	}

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new EmbeddedIconSvgComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent() {
		this.svgComponent = null;
	}

	/**
	 * Decides visibility only from whether the anchor point x,y lies in the given bounds. The
	 * result is cached against the last redraw stamp, compared by reference.
	 */
	private static class EmbeddedIconSvgComponent implements SVGComponent {
		private final ShapeEmbeddedObjectIcon owner;
		private boolean visible = true;
		private RedrawStamp stamp;

		public EmbeddedIconSvgComponent(ShapeEmbeddedObjectIcon shape) {
			owner = shape;
		}

		@Override
		public boolean isVisibleFrom(INavigationPoint cam, RedrawStamp stamp) {
			// The view of the navigation point is used only when zoom and panning are disabled.
			// Otherwise true is returned and the bounds-based check decides.
			if (cam != null && !cam.isZoomAndPanningEnabled()) {
				if (this.stamp != stamp) {
					this.visible = isVisibleIn(Bounds.fromNavigationPoint(cam), stamp);
					this.stamp = stamp;
				}
				return this.visible;
			}
			return true; // can't decide based on navigation point, should be chosen by bounds
		}

		@Override
		public boolean isVisibleIn(Bounds cam, RedrawStamp stamp) {
			// A stamp that was already recorded returns the cached value. A new stamp gets a point
			// test whose result is not stored here.
			if (this.stamp == stamp) return visible;
			return cam.containsPoint(owner.getX(), owner.getY());
		}

		@Override
		public boolean isPublic() {
			return owner.ispublic;
		}

		@Override
		public boolean isApplicable() {
			return true;
		}

		@Override
		public void setVisible(boolean isVisible, RedrawStamp stamp) {
			this.visible = isVisible;
			this.stamp = stamp;
		}

		@Override
		public boolean isPossiblyVisible(RedrawStamp stamp) {
			// For a stamp not seen yet, visibility is unknown, so the icon counts as possibly
			// visible.
			return stamp != this.stamp || visible;
		}

		@Override
		public RedrawStamp getStamp() {
			return stamp;
		}
	}
}
