package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAnimationParams;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.EnabledElement;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.drawing.SizeCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Shape that draws the presentation of an embedded agent inside the presentation of its owner.
 *
 * @see ShapeGroup
 * @see Shape3D
 */
public class ShapeEmbeddedObjectPresentation extends Shape3D {

	private static final long serialVersionUID = -406130619750328026L;

	@MireMexCustomSerialization
	private transient Presentable presentable;

	private Agent embeddedObject;

	final boolean zeroOriginAllowed;
	final boolean scaleWithOwner;
	
	private final Position position = new Position();
	private boolean agentVisible = true;

	/** Mark of the mark-and-sweep by which a population's group keeps one presentation per agent. */
	transient boolean marked;
	private final Position scratchPosition = new Position();

    /**
     * Creates the embedded object presentation shape.
     *
     * @param presentable the agent this shape presents
     * @param clickable if <code>true</code>, clicking on the shape will call the user's method defined for the object; if
     * <code>false</code>, clicking on the shape will not call the user's method
     * @param x the x coordinate of the origin point in local coordinates of the presentable space
     * @param y the y coordinates of the origin point in local coordinates of the presentable space
     * @param z the z coordinates of the origin point in local coordinates of the presentable space
     * @param rotation the rotation angle in degrees around presentable's z axis that corresponds to the object rotation in local coordinates of presentable object
     * @param is3D if <code>true</code>, the shape is visible in 2D and 3D mode; if <code>false</code>, shape is visible only in 2D
     * @param embeddedObject the embedded agent that this shape presents
	 *
	 * @deprecated use ShapeEmbeddedObjectPresentation(Agent, ShapeDrawMode, boolean, double, double, double,
	 * double, boolean, boolean, Agent) instead
     */
    @Deprecated
	public ShapeEmbeddedObjectPresentation(Agent presentable, boolean clickable, double x, double y, double z, double rotation,
										   boolean is3D, Agent embeddedObject) {
		// The deprecated form always allows zero-origin placement and never applies owner scaling.
		this(presentable, is3D ? draw2D3DMode : draw2DMode, clickable, x, y, z, rotation, false, false, embeddedObject);
	}

	/**
	 * Creates the embedded object presentation shape.
	 *
	 * @param presentable the agent this shape presents
	 * @param drawMode shows in which modes the shape will be presented
	 * @param clickable if <code>true</code>, clicking on the shape will call the user's method defined for the object; if
	 * <code>false</code>, clicking on the shape will not call the user's method
	 * @param x the x coordinate of the origin point in local coordinates of the presentable space
	 * @param y the y coordinates of the origin point in local coordinates of the presentable space
	 * @param z the z coordinates of the origin point in local coordinates of the presentable space
	 * @param rotation the rotation angle in degrees around presentable's z axis that corresponds to the object rotation in local coordinates of presentable object
	 * @param noZeroOrigin if <code>true</code>, the origin point of the embedded object's presentation coordinates will
	 * match the coordinates of the shape
	 * @param scaleWithOwner if <code>true</code>, owners 3D presentation scaling will be applied to the object presentation
	 * @param embeddedObject the underlying embedded agent of this shape
	 */
	public ShapeEmbeddedObjectPresentation(Agent presentable, ShapeDrawMode drawMode, boolean clickable, double x, double y, double z,
										   double rotation, boolean noZeroOrigin, boolean scaleWithOwner, Agent embeddedObject) {
		this.presentable = presentable;
		setDrawMode(drawMode);
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		// The field holds the inverse of noZeroOrigin, so passing false here allows zero-origin
		// placement.
		this.zeroOriginAllowed = !noZeroOrigin;
		this.scaleWithOwner = scaleWithOwner;
		setEmbeddedObject_xjal(embeddedObject);
		this.z = z;
	}

	@Override
	public Agent getPresentable() {
		return (Agent) presentable;
	}

	/**
	 * Returns the agent this shape represents.
	 *
	 * @return the agent this shape represents
	 */
	public Agent getEmbeddedObject() {
		return embeddedObject;
	}

	@MireMexInternalAPI
	public void setEmbeddedObject_xjal(Agent embeddedObject) {
		// Re-setting the same agent returns early and leaves the owner-shape links untouched.
		if(this.embeddedObject == embeddedObject) {
			return;
		}
		// canEmbed here always returns false, so this class itself never nulls the argument.
		if(embeddedObject != null && embeddedObject.getOwnerShape() != null && embeddedObject.getOwnerShape().canEmbed(this)) {
			embeddedObject = null;
		}

		Agent differentObject = this.embeddedObject;
		this.embeddedObject = embeddedObject;

		// The previous agent is detached only if it still names this shape as its owner, so a link
		// it has since made to another shape is kept.
		if(differentObject != null && differentObject.getOwnerShape() == this) {
			differentObject.setOwnerShape_xjal(null);
		}
		if(this.embeddedObject != null) {
			this.embeddedObject.setOwnerShape_xjal(this);
		}
	}

	/**
	 * Updates location of this shape. Mark this part as changed if some properties are, in fact, changed.
	 */
	private void updateLocation(Position newPosition) {
		// A change in vertical rotation raises FLAG_INTERACTION, which updateParts uses to send a
		// new vertical-rotation part. Location or rotation changes raise FLAG_TRANSFORM. Unchanged
		// values raise no flag.
		if(newPosition.verticalRotation != position.verticalRotation) {
			position.verticalRotation = newPosition.verticalRotation;
			setFlags(FLAG_INTERACTION);
		}
		if(newPosition.x != position.x || newPosition.y != position.y ||
				newPosition.z != position.z || newPosition.rotation != position.rotation) {
			// setLocation copies into position, so the caller's scratchPosition can be reused
			// later, for example by createTransformPart.
			position.setLocation(newPosition);
			setFlags(FLAG_TRANSFORM);
		}
	}

	@MireMexInternalAPI
	Position resetFlags() {
		return position;
	}

	@MireMexInternalAPI
	@SuppressWarnings("UnusedParameters")
	boolean canEmbed(ShapeEmbeddedObjectPresentation other) {
		return false; // can not embed further
	}

	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		if (owner instanceof Agent) {
			presentable = (Agent) owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	@Override
	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties(boolean interactive) {
		if(embeddedObject != null) {
			boolean newAgentVisible = true;
			ExtAnimationParams params = embeddedObject.tryExt(ExtAnimationParams.class);
			if(params != null) {
				newAgentVisible = params.isAnimationVisible_xjal();
				// While the agent is hidden, location and scale stay at their last values.
				if(newAgentVisible) {
					updateLocation(params.getAnimationPosition(scratchPosition));
					if(scaleWithOwner) {
						setScale(params.getPresentationScaleOnOwnerSpace());
					}
				}
			} else if(scaleWithOwner) {
				// Without animation params, visibility stays true and the scale is the
				// agent-to-owner ratio. With no owner, the scale is not changed.
				Agent eoOwner = embeddedObject.getOwner();
				if(eoOwner != null) {
					setScale(EngineUtils.scaleRatio(embeddedObject, eoOwner));
				}
			}
			setAgentVisible(newAgentVisible);
		}

		// Visibility, location and scale are refreshed even in non-interactive passes. The
		// embedded agent's own shapes are refreshed only in interactive ones.
		if(!isInteractive(interactive)) {
			return;
		}

		if(embeddedObject != null) {
			embeddedObject.updatePresentationDynamicProperties(true);
		}
	}

	@Override
	protected boolean isActive(boolean interactive) {
		return agentVisible && super.isActive(interactive);
	}

	/**
	 * Sets visibility of the encompassed agent. If <code>false</code>, this agent will not be drawn and become
	 * unselectable, but visibility of this shape property will be unaffected.
	 *
	 * @param visible if <code>false</code>, nothing is drawn
	 */
	public void setAgentVisible(boolean visible) {
		if(visible == agentVisible) {
			return;
		}
		// The flag is raised only when the combined visibility flips. Hiding the agent while the
		// shape is already invisible, or scaled to zero, raises nothing.
		boolean wasPresented = isPresentationVisible();
		this.agentVisible = visible;
		if(isPresentationVisible() != wasPresented) {
			setFlags(FLAG_VISIBILITY);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if(visible == this.visible) {
			return;
		}
		boolean wasPresented = isPresentationVisible();
		this.visible = visible;
		if(isPresentationVisible() != wasPresented) {
			setFlags(FLAG_VISIBILITY);
		}
	}

	@Override
	EnabledElement createVisibilityPart() {
		return new EnabledElement(this, isPresentationVisible());
	}

	private boolean isPresentationVisible() {
		// A zero scale on any axis counts as not visible, as does hiding either the shape or the
		// agent.
		return visible && agentVisible && scaleX != 0 && scaleY != 0 && scaleZ != 0;
	}

	@Override
	public void draw(Panel panel, Graphics2D graphics, AffineTransform affineTransform, boolean selection) {
		if(embeddedObject == null || !isActive(selection)) {
			return;
		}

		double presX = position.x;
		double presY = position.y;
		double presR = position.rotation;

		// In zero-origin mode the shape's own x, y and rotation are ignored and only the agent's
		// position is applied. Otherwise both are applied in turn.
		if(isZeroOrigin_xjal()) {
			LineArrowGeometry.applyTransform(graphics, affineTransform, presX, presY, presR, scaleX, scaleY);
		} else {
			LineArrowGeometry.applyNestedTransform(graphics, affineTransform, x, y, rotation, presX, presY, presR, scaleX, scaleY);
		}

		embeddedObject.drawPresentation(panel, graphics, true);
	}

	@MireMexInternalAPI
	@Override
	public void update3D(Panel panel, boolean selected3D) {
		if(!getDrawMode().has3D()) {
			return;
		}
		super.update3D(panel, selected3D);
		if(embeddedObject != null && isSelectable(selected3D)) {
			ComponentStyles.update3DPersistentShape(embeddedObject, panel, true);
		}
	}

	@MireMexInternalAPI
	public boolean isZeroOrigin_xjal() {
		// Zero-origin placement needs three things: it must be allowed, an agent must be set, and
		// that agent must be in a space.
		return zeroOriginAllowed && embeddedObject != null && embeddedObject.getSpace() != null;
	}

	/**
	 * The embedded agent's position within this shape, applied after the shape's own placement.
	 */
	Position getOffsetPosition() {
		return position;
	}

	@Override
	public boolean contains(double xOnPlane, double yOnPlane) {
		if(embeddedObject == null) {
			return false;
		}

		// This mirrors draw. First the shape offset and rotation are removed at scale 1, then the
		// agent position and the shape scale.
		if(!isZeroOrigin_xjal()) {
			double x1 = xOnPlane;
			double y1 = yOnPlane;
			xOnPlane = LineArrowGeometry.toLocalX(x1, y1, x, y, rotation, 1);
			yOnPlane = LineArrowGeometry.toLocalY(x1, y1, x, y, rotation, 1);
		}

		double pX = LineArrowGeometry.toLocalX(xOnPlane, yOnPlane, position.x, position.y, position.rotation, scaleX);
		double pY = LineArrowGeometry.toLocalY(xOnPlane, yOnPlane, position.x, position.y, position.rotation, scaleY);
		return embeddedObject.presentationContains(pX, pY);
	}

	/**
	 * Passes the click to the presentation of the embedded object.
	 *
	 * @param xOnPlane the x coordinate of point on the plane related to the presentable space
	 * @param yOnPlane the y coordinate of point on the plane related to the presentable space
	 * @return <code>true</code> if shape has been clicked or <code>false</code> otherwise
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickAt(double xOnPlane, double yOnPlane, boolean modelThread) {
		if(embeddedObject == null || !canHandleClick(modelThread)) {
			// dirty is cleared whenever the click is not passed on.
			dirty = false;
			return false;
		}

		if(!isZeroOrigin_xjal()) {
			// Step 1: Remove shape offset and rotation
			double x1 = xOnPlane;
			double y1 = yOnPlane;
			xOnPlane = LineArrowGeometry.toLocalX(x1, y1, x, y, rotation, 1);
			yOnPlane = LineArrowGeometry.toLocalY(x1, y1, x, y, rotation, 1);
		}

		// Step 2: From local presentation coords to embedded object's presentation
		double pX = LineArrowGeometry.toLocalX(xOnPlane, yOnPlane, position.x, position.y, position.rotation, scaleX);
		double pY = LineArrowGeometry.toLocalY(xOnPlane, yOnPlane, position.x, position.y, position.rotation, scaleY);
		boolean result = embeddedObject.onClickPresentationAt(pX, pY, true);

		Object eoShape = embeddedObject.getPersistentShape(0);
		// dirty copies the flag of the agent's persistent shape 0 only when that shape is a
		// ShapeGroup, and is false otherwise.
		dirty = eoShape instanceof ShapeGroup && ((ShapeGroup) eoShape).dirty;
		return result;
	}

	@Override
	public final Shape clone() {
		return super.clone();
	}

	@Override
	protected Shape cloneInGroup(ShapeGroup group) {
		// This shape cannot be cloned into a group. Use clone() instead.
		throw new UnsupportedOperationException(String.format(UiMessages.UNSUPPORTED_OPERATION_FORMAT, UiMessages.CLONE_IN_GROUP_OPERATION));
	}

	/**
	 * The context reference is ignored. presentable is set only by the constructor or
	 * restoreOwner.
	 */
	@MireMexInternalAPI
	@Override
	public void setContextReference_xjal(Presentable presentable) {
		// do nothing
	}

	// region Drawing
	@Override
	protected int partCount() {
		// The one extra part is the vertical-rotation command, stored last by collectParts.
		return super.partCount() + 1;
	}

	@Override
	protected DrawCommand[] collectParts() {
		DrawCommand[] parts = super.collectParts();
		// This relies on the array from super.collectParts having partCount() slots, which leaves
		// index super.partCount() free.
		parts[super.partCount()] = createVerticalRotation();
		return parts;
	}

	@Override
	protected void updateParts(RenderVisitor renderVisitor) {
		super.updateParts(renderVisitor);
		if(hasFlags(FLAG_INTERACTION)) {
			renderVisitor.visit(createVerticalRotation());
		}
	}

	@Override
	RotationCommand createTransformPart() {
		Position pos = position;
		if(!isZeroOrigin_xjal()) {
			// The offset is applied to a copy in scratchPosition so that position keeps the
			// agent's own coordinates.
			pos = pos.clone(scratchPosition);
			LineArrowGeometry.transformPosition(pos, x, y, z, rotation, 1, 1, 1);
		}
		return new RotationCommand(this, pos.x, pos.y, pos.z, scaleX, scaleY, scaleZ, pos.rotation);
	}

	private SizeCommand createVerticalRotation() {
		return new SizeCommand(this, position.verticalRotation, 0.0);
	}
	// endregion

	// Browser animation (SVG), as the 018 copy of this class sends it: the agent's presentation
	// inside this element, which stands at the agent's position after the shape's own offset and
	// rotation.

	@MireMexInternalAPI
	@Override
	public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean publicOnly,
			SVGElement container, SVGElement previous) {
		if (super.updateSVGProperties(commands, drawMode, publicOnly, container, previous) == null) {
			return null;
		}
		ShapeTopLevelPresentationGroup presentation = embeddedObject == null ? null : embeddedObject.getPresentationShape();
		if (presentation != null) {
			// The agent's group is written as a child of this element, with its draw mode narrowed
			// by this shape's mode.
			presentation.updateSVGProperties(commands, getDrawMode().intersection(drawMode), true, this, null);
		}
		return this;
	}

	@Override
	protected void addSVGAttributes(List<String> names, List<String> values, boolean publicOnly) {
		double ax = position.x, ay = position.y, rot = position.rotation;
		// The shape's offset and rotation are applied before the agent's position. For example,
		// offset (100, 0), rotation PI/2 and agent position (10, 0) give (100, 10), and the shape
		// rotation is added to the agent rotation.
		if (!isZeroOrigin_xjal()) {
			AffineTransform transform = new AffineTransform();
			transform.translate(this.x, this.y);
			if (this.rotation != 0.0) {
				transform.rotate(this.rotation);
				rot += this.rotation;
			}
			transform.translate(ax, ay);
			ax = transform.getTranslateX();
			ay = transform.getTranslateY();
		}
		addSVGAttribute(names, values, "visible", visible && agentVisible);
		addSVGAttribute(names, values, "x", ax);
		addSVGAttribute(names, values, "y", ay);
		addSVGAttribute(names, values, "rotation", rot);
		addSVGAttribute(names, values, "scale-x", scaleX);
		addSVGAttribute(names, values, "scale-y", scaleY);
	}

	@MireMexInternalAPI
	@Override
	public void resetSVGState() {
		super.resetSVGState();
		// Only a group owned by this shape is reset.
		if (embeddedObject != null && embeddedObject.getPresentationShape() != null
				&& embeddedObject.getPresentationShape().getOwner() == this) {
			embeddedObject.getPresentationShape().resetSVGState();
		}
	}

	@MireMexInternalAPI
	@Override
	public SVGElement findSVGElement(long svgId) {
		// Elements of this shape are searched before those of the embedded agent.
		SVGElement result = super.findSVGElement(svgId);
		if (result == null && embeddedObject != null && embeddedObject.getPresentationShape() != null) {
			result = embeddedObject.getPresentationShape().findSVGElement(svgId);
		}
		return result;
	}
}
