package com.miremex.engine.presentation;

import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Locatable2D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.omniverse_connector.UsdContext;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base of all presentation shapes. Position, rotation and scale are relative to the owning group,
 * and a shape with no group has no presentable.
 */
public abstract class Shape implements Locatable2D, OwnerRestorer, ElementOf3DScene, Serializable, Cloneable, SVGElement, UsdElement, LevelElement {
	private static final long serialVersionUID = -4238647246355254248L;
	private Level level;

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	@MireMexInternalAPI
	public void setLevel(Level level) {
		this.level = level;
	}
	protected boolean visible;
	protected boolean clickable;
	protected double x, y, rotation, scaleX, scaleY;
	@MireMexCustomSerialization
	private transient ShapeGroup group;
	protected boolean dirty;
	@MireMexCustomProposalPriority(-1)
	public static final String UNKNOWN_NAME = UiMessages.UNKNOWN_NAME_TEXT;

	public Shape() {
		this.visible = true;
		this.clickable = true;
		this.x = 0;
		this.y = 0;
		this.rotation = 0;
		this.scaleX = 1;
		this.scaleY = 1;
	}

	@MireMexCustomProposalPriority(-100)
	public ShapeDrawMode getDrawMode() {
		return ShapeDrawMode.SHAPE_DRAW_2D;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Set the x position of the shape relative to its parent.
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * @return the x position of the shape relative to its parent.
	 */
	@Override
	public double getX() {
		return x;
	}

	/**
	 * Set the y position of the shape relative to its parent.
	 */
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * @return the y position of the shape relative to its parent.
	 */
	@Override
	public double getY() {
		return y;
	}

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setPos(Point point) {
		setPos(point.x, point.y);
	}

	/**
	 * Throws when no group chain leads to a presentable. Otherwise it samples with the engine's
	 * default random generator.
	 */
	public Point randomPointInside() {
		Presentable presentable = getPresentable();
		if (presentable == null) {
			throw new RuntimeException(UiMessages.NO_PRESENTABLE_MESSAGE);
		}
		return randomPointInside(presentable.getEngine().getDefaultRandomGenerator());
	}

	/**
	 * Shapes that can sample a point override this; the base shape always throws.
	 */
	public Point randomPointInside(Random random) {
		throw new UnsupportedOperationException();
	}

	Point randomPointInsideDefault() {
		Presentable presentable = getPresentable();
		if (presentable == null) {
			throw new RuntimeException(UiMessages.NO_PRESENTABLE_MESSAGE);
		}
		return randomPointInside(presentable.getEngine().getDefaultRandomGenerator());
	}

	Point computeRandomPointInside(Random random) {
		throw new UnsupportedOperationException();
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/**
	 * @return the rotation angle of the shape.
	 */
	public double getRotation() {
		return rotation;
	}

	/**
	 * Set the x-scale factor of the shape relative to its parent.
	 */
	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	/**
	 * @return the x-scale factor of the shape.
	 */
	public double getScaleX() {
		return scaleX;
	}

	/**
	 * Set the y-scale factor of the shape relative to its parent.
	 */
	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * @return the y-scale factor of the shape.
	 */
	public double getScaleY() {
		return scaleY;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale(double scale) {
		setScale(scale, scale);
	}

	void setGroup(ShapeGroup group) {
		this.group = group;
	}

	public ShapeGroup getGroup() {
		return group;
	}


	public String getName() {
		return EngineUtils.describeShape(this);
	}

	public Presentable getPresentable() {
		if (group == null) {
			return null;
		}
		return group.getPresentable();
	}

	@MireMexLegacyAPI
	@MireMexCustomProposalPriority(-2)
	public boolean canHandleClick(boolean forGui) {
		if (forGui && !clickable) return false;
		if (!visible) return false;
		return true;
	}

	/**
	 * Decides if the given point presses the shape.
	 * @param x the clicked point's X coordinate
	 * @param y the clicked point's Y coordinate
	 * @param doubleClickEvent whether the mouse event is a double-click event
	 * @return true if the shape is pressed, false otherwise.
	 */
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double x, double y, boolean doubleClickEvent) {
		return false;
	}

	/**
	 * Decides if the given point presses the shape.
	 *
	 * @param x - the clicked point's X coordinate
	 * @param y - the clicked point's Y coordinate
	 * @return {@code true} if the shape is pressed, {@code false} otherwise.
	 */
	@MireMexInternalCodegenAPI
	public boolean onClick(double x, double y) {
		return false;
	}

	public abstract boolean contains(double x, double y);

	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties(boolean engineStarted) {
		updateDynamicProperties();
	}

	/**
	 * The dynamic properties in the newer generated form, which overrides this one; called on
	 * each update.
	 */
	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties() {
	}

	/**
	 * Draws the shape on the Java2D panel. Shapes shown only in the browser (inspects, model
	 * primitives) draw nothing here.
	 */
	@MireMexCustomProposalPriority(-2)
	public void draw(Panel panel, Graphics2D g2, AffineTransform transform, boolean hoverMode) {
	}

	@MireMexInternalAPI
	@Override
	public void update3D(Panel panel, boolean hoverMode) {
		// doing nothing by default
	}

	@MireMexInternalAPI
	@Override
	public void refreshNonPublic3D() {
		// doing nothing by default
	}

	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		if (owner instanceof ShapeGroup) {
			group = (ShapeGroup) owner;
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares every referenced object with this
	 * shape. Only the group and the browser and scene state are replaced: the group becomes the
	 * given group, which may be null, and the clone is sent as a new element.
	 */
	protected Shape cloneInGroup(ShapeGroup group) {
		Shape clone;
		try {
			clone = (Shape) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(String.format(UiMessages.CLONE_FAILED_MESSAGE, getClass().getName()), e);
		}
		clone.group = group;
		clone.svgId = 0;
		clone.svgChanges = -1;
		clone.svgSent = null;
		clone.usdId = 0;
		return clone;
	}

	@MireMexCustomProposalPriority(-1)
	@Override
	public Shape clone() {
		return cloneInGroup((ShapeGroup) null);
	}

	protected boolean isInteractive(boolean forGui) {
		return isActive(forGui);
	}

	protected boolean isActive(boolean forGui) {
		if (forGui && !clickable) return false;
		if (!visible) return false;
		// A zero scale on either axis collapses the shape to nothing, so it counts as inactive.
		if (scaleX == 0 || scaleY == 0) return false;
		return true;
	}
	
	/**
	 * Applies the inverse transformation from the top level to this shape to the event's point.
	 * @param event the event to transform
	 * @return false if no path to the top level was found, true otherwise
	 */
	@MireMexInternalAPI
	public boolean transformPanelEvent(UIEventData<?> event) {
		// Non-point events carry no coordinates, so there is nothing to transform and this counts
		// as success.
		if (!(event instanceof UIPointEventData)) return true;
		// find out top level presentable
		Presentable element = getPresentable();
		if (element == null) {
			System.err.println("Internal error: wrong usage of UIEventListener API, no presentable");
			return false;
		}
		Presentation model = element.getPresentation();
		if (model == null) {
			System.err.println("Internal error: wrong usage of UIEventListener API, no presentation");
			return false;
		}
		Presentable panelModel = model.getPanel().getPresentable();
		boolean found = false;
		AffineTransform transform = new AffineTransform();
		try {
			// The walk starts at the owning group, not at this shape, because this shape's own
			// transform must stay applied.
			Shape currentOwner = group;
			while(currentOwner != null) {
				// For embedded presentations the order is: undo the scale, then the offset
				// rotation and offset, then the owner's rotation and position. The last two are
				// skipped when the origin is zero.
				if (currentOwner instanceof ShapeEmbeddedObjectPresentation) {
					ShapeEmbeddedObjectPresentation embed = (ShapeEmbeddedObjectPresentation) currentOwner;
					double sx = currentOwner.getScaleX();
					double sy = currentOwner.getScaleY();
					double rotation = currentOwner.getRotation();
					if (sx != 1 || sy != 1) {
						transform.scale(1/sx, 1/sy);
					}
					Position flags = embed.getOffsetPosition();
					if (flags.rotation != 0) {
						transform.rotate(-flags.rotation);
					}
					transform.translate(-flags.x, -flags.y);	
					if (!embed.isZeroOrigin_xjal()) {
						if (rotation != 0) {
							transform.rotate(-rotation);
						}
						transform.translate(-currentOwner.getX(), -currentOwner.getY());
					}
				} else {
					applyInverseTransform(currentOwner, transform);	
				}
				// A top-level group links to its embedding presentation through getOwner, not
				// getGroup. The walk stops at the group that belongs to the panel's presentable.
				if (currentOwner instanceof ShapeTopLevelPresentationGroup) {
					ShapeTopLevelPresentationGroup topLevelGroup = (ShapeTopLevelPresentationGroup) currentOwner;
					if (topLevelGroup.getPresentable() == panelModel) {
						found = true;
						break;
					}
					currentOwner = topLevelGroup.getOwner();
				} else {
					currentOwner = currentOwner.getGroup();
				}
			}
		} catch(Exception ex) {
		}
		// found stays false if the chain ran out at null or an exception ended the walk early.
		if (!found) {
			new Exception().printStackTrace();
			System.err.println("Internal error: wrong usage of UIEventListener API, no path to top level");
			return false;
		}
		UIPointEventData pointData = (UIPointEventData) event;
		// The original coordinates are read, not the current ones, so transforming the same event
		// for another shape starts from panel coordinates again instead of compounding.
		Point2D spt = new Point2D.Double(pointData.getOriginalX(), pointData.getOriginalY());
		Point2D dpt = new Point2D.Double();
		transform.transform(spt, dpt);
		pointData.setXY(dpt.getX(), dpt.getY());
		return true;
	}

	/**
	 * Appends the inverse of one owner: scale, then rotation, then translation. Example: an owner
	 * at (10,5) with scale 2 maps point (30,25) to (20,20), then to (10,10).
	 */
	private void applyInverseTransform(Shape currentOwner, AffineTransform transform) {
		double sx = currentOwner.getScaleX();
		double sy = currentOwner.getScaleY();
		double rotation = currentOwner.getRotation();
		if (sx != 1 || sy != 1) {
			transform.scale(1/sx, 1/sy);
		}
		if (rotation != 0) {
			transform.rotate(-rotation);
		}
		transform.translate(-currentOwner.getX(), -currentOwner.getY());
	}

	// region Browser animation (SVG): the shape as the frame producer sends it

	/** The ids of the shapes' browser elements, unique in the program; the first is 1. */
	private static final java.util.concurrent.atomic.AtomicLong SVG_IDS = new java.util.concurrent.atomic.AtomicLong();

	/** 0 while the browser doesn't know the shape; it gets an id when it is first sent. */
	private transient long svgId;
	/** Properties marked changed since the last frame (all, after a reset). */
	private transient int svgChanges = -1;
	/** The attribute values the browser last got, so that updates carry only what changed. */
	private transient Map<String, String> svgSent;

	@MireMexInternalAPI
	@Override
	public long getSVGId() {
		return svgId;
	}

	/**
	 * The element type the browser creates for this shape: the engine's shape class, also for the
	 * subclasses of models and libraries (a clickable shape is an anonymous subclass).
	 */
	protected String getTypeName() {
		Class<?> c = getClass();
		while (c.isAnonymousClass() || !c.getName().startsWith("com.miremex.engine.")) {
			c = c.getSuperclass();
		}
		return c.getSimpleName();
	}

	@MireMexInternalAPI
	public void markPropertyChanged(int properties) {
		svgChanges |= properties;
	}

	@MireMexInternalAPI
	public boolean isPropertyChanged(int properties) {
		return (svgChanges & properties) != 0;
	}

	/** Attributes sent once, when the browser creates the element. */
	@MireMexInternalAPI
	public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean publicOnly) {
	}

	/** Attributes sent on creation and afterwards whenever their value changes. */
	protected void addSVGAttributes(List<String> names, List<String> values, boolean publicOnly) {
		addSVGAttribute(names, values, "visible", visible);
		addPositionAttributes(names, values);
		addSVGAttribute(names, values, "rotation", getRotation());
		addSVGAttribute(names, values, "scale-x", scaleX);
		addSVGAttribute(names, values, "scale-y", scaleY);
	}

	/** The position part of the attributes. */
	protected void addPositionAttributes(List<String> names, List<String> values) {
		addSVGAttribute(names, values, "x", x);
		addSVGAttribute(names, values, "y", y);
	}

	/**
	 * Updates the dynamic properties (see {@link #updateDynamicProperties(boolean)}); returns whether
	 * the shape is visible, i.e. whether what it holds needs updating too.
	 */
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean isStatic) {
		updateDynamicProperties(isStatic);
		return visible;
	}

	/** Adds the attribute unless the browser already has this value. */
	protected final void addSVGAttribute(List<String> names, List<String> values, String name, Object value) {
		if (svgSent == null) {
			svgSent = new HashMap<>();
		}
		String text = value instanceof Double ? com.miremex.engine.internal.presentation.SharedUtils.svgNumberFormat((Double) value)
				: value instanceof java.awt.Color ? com.miremex.engine.internal.presentation.SharedUtils.svgColor((java.awt.Color) value)
				: value == null ? null : value.toString();
		if (svgSent.containsKey(name) && java.util.Objects.equals(svgSent.get(name), text)) {
			return;
		}
		svgSent.put(name, text);
		com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, name, text);
	}

	/**
	 * Sends the shape: "C" (create, with a new id, its type, container and previous sibling) the
	 * first time, then "U" with the attributes that changed. Returns the shape, the previous sibling
	 * of the next one.
	 */
	@MireMexInternalAPI
	@Override
	public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean publicOnly,
			SVGElement container, SVGElement previous) {
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		boolean create = svgId == 0;
		if (create) {
			svgId = SVG_IDS.incrementAndGet();
			com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "type", getTypeName());
			if (container != null) {
				com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "parent", (Object) container.getSVGId());
			}
			if (previous != null) {
				com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "after", (Object) previous.getSVGId());
			}
			postSVGShapeSpecificAttributes(names, values, publicOnly);
		}
		addSVGAttributes(names, values, publicOnly);
		int n = names.size();
		if (create || n > 0) {
			commands.add(new SVGCommand(create ? "C" : "U", String.valueOf(svgId), names.toArray(new String[n]), values.toArray(new String[n])));
		}
		svgChanges = 0;
		return this;
	}

	/** The shape's prim id in the omniverse (USD) stage, 0 until asked for. */
	private transient long usdId;

	@MireMexInternalAPI
	@Override
	public long getOrGenerateUSDId() {
		if (usdId == 0) {
			usdId = SVG_IDS.incrementAndGet();
		}
		return usdId;
	}

	/** The version of the omniverse frames ({@code UsdContext.currentVersion}) in which the shape last changed. */
	private transient long usdVersion;

	/** Marks the shape changed in the current version of the omniverse frames. */
	@MireMexInternalAPI
	public void setChangedUsdVersion() {
		usdVersion = UsdContext.currentVersion;
	}

	@MireMexInternalAPI
	public long getUsdVersion() {
		return usdVersion;
	}

	/** Forgets what the browser has: the next update creates the element anew with all attributes. */
	@MireMexInternalAPI
	@Override
	public void resetSVGState() {
		svgId = 0;
		svgChanges = -1;
		svgSent = null;
	}

	@MireMexInternalAPI
	@Override
	public SVGElement findSVGElement(long svgId) {
		return svgId != 0 && svgId == this.svgId ? this : null;
	}

	/** A click or other action of the browser on this element; shapes without actions ignore it. */
	@MireMexInternalAPI
	@Override
	public void executeUserAction(String actionId) {
	}

	/** The shape left the given owner: the browser's element goes with it, so it is sent anew. */
	@MireMexInternalAPI
	@Override
	public void removeSVGFromOwner(Shape shape) {
		resetSVGState();
	}

	/** Adds the command that deletes the browser's element ("D") and forgets it. */
	@MireMexInternalAPI
	public void removeSVGImage(List<SVGCommand> commands) {
		if (svgId != 0) {
			commands.add(new SVGCommand("D", String.valueOf(svgId), new String[0], new String[0]));
		}
		resetSVGState();
	}

	// endregion
}
