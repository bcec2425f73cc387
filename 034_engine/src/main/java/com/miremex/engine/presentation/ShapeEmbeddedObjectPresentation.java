/*
 * Embeds another agent's top-level presentation group inside this shape and places it from the
 * agent's animation position, its GIS latitude and longitude, or its owner's scale. The agent can
 * be linked only once, and this shape then becomes the owner of the agent's presentation group.
 * Each structural update works out position, z, rotation, scale and agent visibility, and marks
 * dirty flags that the append*Attributes methods later turn into SVG attributes. SVG output is
 * skipped while the agent lives in another space or its group is owned elsewhere, unless its
 * animation is in transit. A render-state component judges visibility from the embedded group's
 * child shapes.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAnimationParams;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.Bounds;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeBounds;
import com.miremex.engine.internal.presentation.ShapeRenderState;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Level;

import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.function.Consumer;

/**
 * Represents all (including "top-level") shapes of embedded top-level presentable objects.
 */
public class ShapeEmbeddedObjectPresentation extends Shape3D {
	private static final long serialVersionUID = -406130619750328026L;

	/**
	 * These hold the GIS anchor in the form setGeoLocation receives it, with the rotation in
	 * degrees, and are written out as the "geo" attribute.
	 */
	private double lat, lon, geoRotation;

	private transient Presentable presentable;
	private Agent embeddedObject;
	/**
	 * Cleared by deactivate and set again by any structural update that finds the agent valid.
	 * While it is false, the visibility component reports the shape as not visible.
	 */
	private boolean active = true;
	final boolean zeroOrigin;
	final boolean scaleAutomatic;
	/**
	 * The last position applied from the agent, compared field by field to detect changes. The
	 * visibility component and the attribute writers read it.
	 */
	private final Position position = new Position();
	/**
	 * A combined flag from the animation flag, the GIS space and the level's visibility;
	 * isDrawable and isDrawableInMode both require it.
	 */
	private boolean agentVisible = true;
	boolean sceneFlag;

	/** Reused buffer for the animation position */
	private final Position animationPosition = new Position();

	private transient SVGComponent svgComponent;

	/**
	 * @param scaleAutomatic if true, embeddedObject's scale is automatically synchronized with this presentation's scale.
	 */
	public ShapeEmbeddedObjectPresentation(Agent presentable, ShapeDrawMode drawMode, boolean ispublic, double x, double y, double z, double rotation, boolean zeroOrigin, boolean scaleAutomatic, Agent embeddedObject) {
		this.presentable = presentable;
		setDrawMode(drawMode);
		this.ispublic = ispublic;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.zeroOrigin = !zeroOrigin;
		this.scaleAutomatic = scaleAutomatic;
		// A null agent leaves the slot open, so setEmbeddedObject_xjal can fill it once later.
		if (embeddedObject != null) {
			setEmbeddedObject_xjal(embeddedObject);
		}
		this.z = z;
	}

	@Override
	public Agent getPresentable() {
		return (Agent) presentable;
	}

	public Agent getEmbeddedObject() {
		return embeddedObject;
	}

	@MireMexInternalAPI
	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	@MireMexInternalAPI
	public boolean isScaleAutomatic() {
		return scaleAutomatic;
	}

	@MireMexInternalAPI
	public void deactivate() {
		// A second call is a no-op. The group is unlinked only if it still names this shape as
		// owner, so an agent adopted by another shape keeps that owner. Without an agent, active
		// stays true.
		if (!active) return;
		if (embeddedObject != null) {
			ShapeTopLevelPresentationGroup group = embeddedObject.getPresentationShape();
			if (group != null && group.getOwner() == this) {
				linkPresentationOwner(embeddedObject, null);
			}
			active = false;
		}
	}

	private boolean isEmbeddedValid() {
		// Valid means an agent is present and either it has no space, its space is this shape's
		// presentable, or its animation is in transit.
		if (embeddedObject == null) {
			return false;
		}
		Agent space = embeddedObject.getSpace();
		if (space != null && space != getPresentable() && !isInTransit(embeddedObject)) {
			return false;
		}
		return true;
	}

	@MireMexInternalCodegenAPI
	public void setEmbeddedObject_xjal(Agent embeddedObject) {
		// The agent is set once: the same agent again is a no-op, and a different one raises the
		// agent's own error.
		if (this.embeddedObject == embeddedObject) return;
		if (this.embeddedObject != null) {
			throw this.embeddedObject.error("Can't change agent for ShapeEmbeddedObjectPresentation.");
		}
		this.embeddedObject = embeddedObject;
		linkPresentationOwner(this.embeddedObject, this);
	}

	private static void linkPresentationOwner(Agent agent, ShapeEmbeddedObjectPresentation owner) {
		ShapeTopLevelPresentationGroup presentationShape = agent.getPresentationShape();
		if (presentationShape != null) {
			presentationShape.setOwner_xjal(owner);
		}
	}

	private void updatePosition(Position pos) {
		// A vertical rotation change marks only VERTICAL_ROTATION. A change in x, y, z or
		// rotation, compared exactly, copies the whole position and marks both POSITION and Z.
		if (pos.verticalRotation != this.position.verticalRotation) {
			this.position.verticalRotation = pos.verticalRotation;
			markDirty(GeometryUtil.VERTICAL_ROTATION);
		}
		if (pos.x != this.position.x ||
				pos.y != this.position.y ||
				pos.z != this.position.z ||
				pos.rotation != this.position.rotation) {
			this.position.setLocation(pos);
			markDirty(GeometryUtil.POSITION);
			markDirty(GeometryUtil.Z);// dynamic z
		}
	}

	private void updateZ(double z) {
		// Used on the in-transit path, where only z and rotation follow the animation and x,y stay
		// as last set.
		if (z != this.position.z) {
			this.position.z = z;
			markDirty(GeometryUtil.Z);// dynamic z
		}
	}

	private void updateRotation(double rotation) {
		if (rotation != this.position.rotation) {
			this.position.rotation = rotation;
			markDirty(GeometryUtil.POSITION);
		}
	}

	@MireMexInternalAPI
	Position getPosition() {
		// Returns the live field, not a copy.
		return position;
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
		// When the agent is invalid, position, scale and agentVisible keep their last values.
		if (isEmbeddedValid()) {
			active = true;
			boolean agentVisible = true;
			ExtAgentGIS gisAgent = embeddedObject.tryExt(ExtAgentGIS.class);
			if (gisAgent != null && isSVGPresentation()) {
				if (embeddedObject.getSpace() != null) {
					// The agent rotation is converted from radians to degrees, so π/2 becomes 90.
					// A GIS agent with no space is hidden instead.
					setGeoLocation(gisAgent.getLat(), gisAgent.getLon(), embeddedObject.getRotation() / (2 * Math.PI) * 360.0d);
				} else {
					agentVisible = false;
				}
			} else {

				ExtAnimationParams animated = embeddedObject.tryExt(ExtAnimationParams.class);
				if (animated != null) {
					agentVisible = animated.isAnimationVisible_xjal();
					if (agentVisible) {
						animated.getAnimationPosition(animationPosition);
						if (gisAgent != null) {
							ShapeGISMap map = gisAgent.getGISMap();
							// For GIS agents outside SVG presentation, the animation x,y are
							// projected onto the map in place before being applied.
							map.getLegacyProj().convertForward(animationPosition.x, animationPosition.y, animationPosition);
							GeometryUtil.adjustToMap(map, animationPosition);
						}
						if (!animated.isInTransit_xjal()) {
							// Not in transit: the full position is applied, and with
							// scaleAutomatic the scale comes from the animation or from the map
							// projection.
							updatePosition(animationPosition);
							if (scaleAutomatic) {
								double scale;
								if (gisAgent == null) {
									scale = animated.getPresentationScaleOnOwnerSpace();
								} else {
									scale = gisAgent.getGISMap().getLegacyProj().getPresentationScaleOnOwnerSpace(embeddedObject);
								}
								setScale(scale);
							}
						} else {
							// In transit, the scale is the ratio of pixels per meter, presentable
							// over agent: 10 over 5 gives 2. z becomes the animation z times 2
							// minus the presentable's z, and the rotation is taken relative to the
							// presentable.
							final double referenceScale = getPresentable().getScale().pixelsPerUnit(LengthUnits.METER) / getEmbeddedObject().getScale().pixelsPerUnit(LengthUnits.METER);

							updateZ(animationPosition.z * referenceScale - getPresentable().getZ());
							updateRotation(animationPosition.rotation - getPresentable().getRotation());
							setScale(referenceScale);
						}
					}
				} else if (scaleAutomatic) {
					// Agents without animation parameters get their scale relative to their owner,
					// and only when they have one.
					Agent owner = embeddedObject.getOwner();
					if (owner != null) {
						double scale = ObjectDescriptions.getPresentationScale(embeddedObject, owner);
						setScale(scale);
					}
				}

				Level objLevel = embeddedObject.getLevel();
				// The agent's own level wins; this shape's level is the fallback. A hidden level
				// hides the agent.
				if (objLevel == null) {
					objLevel = getLevel();
				}

				if (objLevel != null) {
					agentVisible &= objLevel.isVisible();
				}
			}
			setAgentVisible(agentVisible);
		}

		if (!super.updateDynamicPropertiesStructural(checkOnly)) {
			return false;
		}

		// Validity is checked again after the base update before the agent's shapes are updated
		// with checkOnly true.
		if (isEmbeddedValid()) {
			embeddedObject.updateShapeDynamicProperties(true);
		}
		return true;
	}

	@Override
	protected boolean isDrawable(boolean currentMode) {
		if (agentVisible && isEmbeddedValid() && super.isDrawable(currentMode)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVisibleCurrently() {
		return isVisible();
	}

	public void setAgentVisible(boolean visible) {
		// Hiding removes the SVG from the owner group at once; showing only sets the flag and
		// leaves the redraw to the next SVG update.
		if (visible == agentVisible) return;
		agentVisible = visible;
		if (!agentVisible) {
			removeSVGFromOwner(this.getGroup());
		}
	}

	@MireMexInternalAPI
	public boolean isZeroOrigin_xjal() {
		// The parent origin is used whenever the flag is false, there is no agent, or the agent
		// has no space.
		if (!zeroOrigin || embeddedObject == null || embeddedObject.getSpace() == null) {
			return false;// use parent origin
		}
		return true;
	}

	@Override
	public boolean contains(double x, double y) {
		if (!isEmbeddedValid()) {
			return false;
		}
		if (!isZeroOrigin_xjal()) {
			// Without zero origin, this shape's offset and rotation are undone first, at unit
			// scale. Then the agent position and this shape's scale are undone before the agent
			// tests the point.
			double tmpx = GeometryUtil.toLocalX(x, y, this.x, this.y, rotation, 1.0);
			double tmpy = GeometryUtil.toLocalY(x, y, this.x, this.y, rotation, 1.0);
			x = tmpx;
			y = tmpy;
		}
		double embLocalX = GeometryUtil.toLocalX(x, y, position.x, position.y, position.rotation, scaleX);
		double embLocalY = GeometryUtil.toLocalY(x, y, position.x, position.y, position.rotation, scaleY);

		return embeddedObject.presentationContains(embLocalX, embLocalY);
	}

	@Override
	public final Shape clone() {
		return super.clone();
	}

	@Override
	protected Shape cloneInGroup(ShapeGroup parent) {
		throw new UnsupportedOperationException(SharedUtils.formatSafe(Messages.UNSUPPORTED_OPERATION_FORMAT, Messages.SHAPE_COPY_OPERATION));
	}

	@Override
	protected String getTypeCode() {
		return "g";
	}

	@Override
	protected boolean isSelfDrawn() {
		return false;
	}

	@Override
	protected boolean isDrawableInMode(ShapeDrawMode currentMode, boolean textMode) {
		if (agentVisible && super.isDrawableInMode(currentMode, textMode)) {
			return true;
		}
		return false;
	}

	private ShapeGISMap getGISMap() {
		// Null when there is no agent or the agent has no GIS extension; several attribute writers
		// treat null as "not on a map".
		if (embeddedObject == null) {
			return null;
		}
		ExtAgentGIS gis = embeddedObject.tryExt(ExtAgentGIS.class);
		return gis != null ? gis.getGISMap() : null;
	}

	@MireMexInternalAPI
	@Override
	public SVGElement updateSVGProperties(List<SVGCommand> properties, ShapeDrawMode currentMode, boolean entered, SVGElement parent, SVGElement previous, boolean existsInSVG) {
		boolean isReallyDrawnElsewhere = false;
		// An agent counts as drawn elsewhere when it is present, either invalid or not owned here,
		// and not in transit; nothing is emitted then.
		if (embeddedObject != null && (!isEmbeddedValid() || !isOwnedHere()) && !isInTransit(embeddedObject)) {
			isReallyDrawnElsewhere = true;
		}
		if (isReallyDrawnElsewhere) {
			return null;
		}
		return super.updateSVGProperties(properties, currentMode, entered, parent, previous, existsInSVG);
	}

	@Override
	protected boolean appendSVGElements(List<SVGCommand> properties, ShapeDrawMode currentMode, boolean entered, boolean existsInSVG) {
		if (isEmbeddedValid()) {
			ShapeTopLevelPresentationGroup shape = embeddedObject.getPresentationShape();
			// The nested group's svgOrder is set to -1 before its elements are appended under this
			// shape with the intersected draw mode.
			shape.svgOrder = -1;
			return shape.appendGroupSVGElements(properties, getDrawMode().intersection(currentMode), true, this, existsInSVG, false);
		} else {
			return false;
		}
	}

	private boolean isOwnedHere() {
		// An agent with no space belongs here if its presentation group names this shape as owner;
		// an agent with a space belongs here if that space is the presentable. The caller must
		// ensure the agent is non-null.
		return embeddedObject.getSpace() == null ?
				embeddedObject.getPresentationShape().getOwner() == this :
				embeddedObject.getSpace() == getPresentable();
	}

	@MireMexInternalAPI
	@Override
	public void resetSVGState(SVGElement parent, boolean dispose, Consumer<SVGCommand> consumer) {
		// The nested group is reset only when this shape owns it or the agent is in transit.
		if (embeddedObject != null && (isOwnedHere() || isInTransit(embeddedObject))) {
			embeddedObject.getPresentationShape().resetSVGState(parent, dispose, consumer);

		}
		super.resetSVGState(parent, dispose, consumer);
	}

	/**
	 * @return {@code true} if the agent's animation is in transit.
	 */
	private static boolean isInTransit(Agent embeddedObject) {
		ExtAnimationParams params = embeddedObject.tryExt(ExtAnimationParams.class);
		if (params != null && params.isInTransit_xjal()) {
			return true;
		}
		return false;
	}

	@Override
	protected void appendSVGAttributes(List<String> attributes, List<String> values, boolean forceAnimate) {
		super.appendSVGAttributes(attributes, values, forceAnimate);
		if (getGISMap() != null) {

			if (isDirty(GeometryUtil.ANIMATION_SCALE)) {
				AgentAnimationSettings animation = null;
				// Animation settings come from the population owner, or for a single agent from
				// its own owner, which also adds agent="single". Both zoom levels are derived from
				// the reciprocal of the configured scale values.
				final AgentList<?> parentPopulation = embeddedObject.getPopulation();
				if (parentPopulation != null) {
					animation = parentPopulation.getOwner().getAnimationSettingsOf(parentPopulation);
				} else {
					animation = embeddedObject.getOwner().getAnimationSettingsOf(embeddedObject);
					GeometryUtil.appendAttribute(attributes, values, "agent", "single");
				}
				if (animation != null) {
					GeometryUtil.appendAttribute(attributes, values, "pixels-per-meter", SVGUtils.svgNumberFormat(embeddedObject.getScale().pixelsPerUnit(LengthUnits.METER)));
					final double fixedScaleZoom = ShapeGISMap.scaleToZoom(1.0 / animation.getFixedSizeScaleValue());
					final double realSizeZoom = ShapeGISMap.scaleToZoom(1.0 / animation.getRealSizeScaleValue());
					GeometryUtil.appendAttribute(attributes, values, "real-scale-zoom", Double.toString(realSizeZoom));
					GeometryUtil.appendAttribute(attributes, values, "fixed-scale-zoom", Double.toString(fixedScaleZoom));
				}
			}
			if (isDirty(GeometryUtil.GEO)) {
				// Longitude comes first in the "geo" value, then latitude, then the rotation in
				// degrees.
				GeometryUtil.appendAttribute(attributes, values, "geo", lon + "|" + lat + "|" + SVGUtils.svgNumberFormat(geoRotation));
			}
		}
		if (isDirty(GeometryUtil.VERTICAL_ROTATION)) {
			String rot = SVGUtils.svgNumberFormat(position.verticalRotation);
			// Only the second component of "3d-rot" carries the vertical rotation; the first is
			// always 0.
			GeometryUtil.appendAttribute(attributes, values, "3d-rot", "0:" + rot);
		}
	}

	@Override
	protected void appendPositionAttributes(List<String> attributes, List<String> values) {
		// On a GIS map no transform is written; the placement travels in the "geo" attribute
		// instead.
		if (getGISMap() != null) {
			return;
		}
		double x, y;
		double rot;
		x = position.x;
		y = position.y;
		rot = position.rotation;
		// This composes translate(this.x,this.y), rotate(rotation) and translate(position). With
		// the shape at (100,0), rotation π/2 and position (10,0), the result is (100,10), and π/2
		// is added to the rotation.
		if (!isZeroOrigin_xjal()) {
			AffineTransform transform = new AffineTransform();
			transform.translate(this.x, this.y);
			if (rotation != 0) {
				transform.rotate(rotation);
				rot += rotation;
			}
			transform.translate(x, y);
			x = transform.getTranslateX();
			y = transform.getTranslateY();
		}
		GeometryUtil.appendTransform(attributes, values, x, y, rot);
	}

	@Override
	protected void appendScaleAttributes(List<String> attributes, List<String> values) {
		// On a GIS map no scale attribute is written.
		if (getGISMap() != null) {
			return;
		}
		GeometryUtil.appendScale(attributes, values, scaleX, scaleY);
	}

	@Override
	protected void appendZAttributes(List<String> attributes, List<String> values) {
		// Without zero origin, the shape's own z is added. With zero origin inside a population
		// group, the level z is subtracted, so a position z of 5 on a level at 3 gives 2.
		double z = position.z;
		if (!isZeroOrigin_xjal()) {
			z += getShapeZ();
		} else if (getLevel() != null && this.getGroup() instanceof ShapeAgentPopulationGroup) {
			z -= getLevel().getZ();
		}
		GeometryUtil.appendNumberAttribute(attributes, values, "3d-z", z);
	}

	@MireMexInternalAPI
	@Override
	public SVGElement findSVGElement(long id) {
		SVGElement el = super.findSVGElement(id);
		if (el != null) return el;
		if (isEmbeddedValid()) {
			return embeddedObject.getPresentationShape().findSVGElement(id);
		}
		return null;
	}

	private void setGeoLocation(double lat, double lon, double rot) {
		// The geo values are compared exactly; GEO is marked dirty only when one of the three
		// changes.
		if (lat == this.lat && lon == this.lon && rot == this.geoRotation) return;
		this.lat = lat;
		this.lon = lon;
		this.geoRotation = rot;
		markDirty(GeometryUtil.GEO);
	}

	@MireMexInternalAPI
	@Override
	public SVGComponent getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new EmbeddedPresentationSvgComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent() {
		svgComponent = null;
	}

	/**
	 * A visibility component that depends on contained shapes, but not only on agent position (which is also used by geo-shapes)
	 */
	private static class EmbeddedPresentationSvgComponent extends ShapeRenderState<ShapeEmbeddedObjectPresentation> {

		/**
		 * Computed once at construction, so the embedded agent must already be set when
		 * getSVGComponent first runs.
		 */
		private boolean isEntity;

		public EmbeddedPresentationSvgComponent(ShapeEmbeddedObjectPresentation presentation) {
			super(presentation);
			isEntity = presentation.getEmbeddedObject().tryExt(ExtEntity.class) != null;
		}

		@Override
		protected boolean computeVisibility(Bounds bounds) {
			// Inactive or invalid shapes are never visible.
			if (!shape.active || !shape.isEmbeddedValid()) {
				return false;
			}
			// The map is consulted only for agents with a space; if the map itself cannot be
			// visible for the last stamp, neither can this agent.
			ShapeGISMap map = shape.getEmbeddedObject() != null && shape.getEmbeddedObject().getSpace() != null ?
					shape.getGISMap() : null;
			if (map != null && !map.getSVGComponent().isPossiblyVisible(lastStamp)) {
				return false;
			}
			// For entities, the anchor point inside the bounds is enough to count as visible.
			if (isEntity && bounds.containsPoint(shape.position.x, shape.position.y)) {
				return true;
			}

			// Works on a copy, so the caller's bounds are not altered by the steps below.
			bounds = bounds.copy();
			double x = shape.position.x;
			double y = shape.position.y;
			double r = shape.position.rotation;
			if (map != null) {
				// On a map the anchor is projected from lat/lon, and the bounds are rebuilt from
				// the map size. An 800 by 600 map gives -400, -300, 1600, 1200.
				Point pt = shape.getGISMap().getLegacyProj().convertForward(shape.lat, shape.lon);
				x = pt.x;
				y = pt.y;
				bounds = new Bounds(-map.getWidth() / 2, -map.getHeight() / 2, map.getWidth() * 2, map.getHeight() * 2);
			} else if (!shape.isZeroOrigin_xjal()) {
				AffineTransform transform = new AffineTransform();
				transform.translate(shape.x, shape.y);
				if (shape.rotation != 0) {
					transform.rotate(shape.rotation);
					r += shape.rotation;
				}
				transform.translate(x, y);
				x = transform.getTranslateX();
				y = transform.getTranslateY();
			}
			// The bounds are moved by the anchor, scale and rotation into the frame the embedded
			// child shapes are tested in.
			ShapeBounds.transformBounds(bounds, x, y, shape.getScaleX(), shape.getScaleY(), r);

			boolean visible = false;
			List<?> shapes = shape.getEmbeddedObject().getPresentationShape().getShapes();
			// Visible if any applicable public child is visible. The call comes before "||
			// visible", so every child's isVisibleIn still runs and stores its stamp.
			for (int i = 0; i < shapes.size(); i++) {
				Object shape = shapes.get(i);
				if (shape instanceof SVGElement el && ((SVGElement) shape).getSVGComponent().isApplicable() && el.getSVGComponent().isPublic()) {
					visible = el.getSVGComponent().isVisibleIn(bounds, lastStamp) || visible;
				}
			}
			return visible;
		}

		@Override
		protected boolean is3D() {
			// Returns false, so the base render state treats this shape as 2D.
			return false;
		}

	}

}
