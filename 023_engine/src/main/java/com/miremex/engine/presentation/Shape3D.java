/*
 * Adds a z coordinate, a z scale, a draw mode and a bitmask of dirty flags to the 2D shape, and
 * keeps the shape's element in the 3D world in step with them. Each setter returns early on an
 * unchanged value; otherwise it sets the flag of the part it touches. When updateWorld3D is
 * called, a shape with no element yet sends one composite command with every part, and a shape
 * with an element sends only the flagged parts and then clears the flags. A shape that leaves its
 * group or the panel gets a reset command, and its structure flag is set so that the group part
 * reattaches it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Locatable3D;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.CompositeCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.EnabledElement;
import com.miremex.engine.internal.drawing.GroupCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.ResetCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.presentation.PresentableElement;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class Shape3D extends Shape implements Locatable3D, PresentableElement, ElementOf3DScene {
	private static final long serialVersionUID = 4493125264601150858L;
	static final ShapeDrawMode draw2DMode = ShapeDrawMode.SHAPE_DRAW_2D;
	static final ShapeDrawMode draw2D3DMode = ShapeDrawMode.SHAPE_DRAW_2D3D;
	/**
	 * Used by getDrawMode when no mode was set. That call stores it, so reading the mode first and
	 * then calling setDrawMode(SHAPE_DRAW_3D) throws.
	 */
	static final ShapeDrawMode defaultDrawMode = draw2D3DMode;
	static final double zOffset = 0;
	static final double originX = 0;
	static final double originY = 0;
	private ShapeDrawMode drawMode = null;
	protected double z = 0, scaleZ = 1;
	/**
	 * Null until set3DElement_xjal stores an element. updateWorld3D reads null as "not created
	 * yet" and sends all parts.
	 */
	transient Element3D_xjal element3D;

	/**
	 * The static block assigns consecutive bits: FLAG_INITIAL is 1, FLAG_VISIBILITY is 2,
	 * FLAG_STRUCTURE is 4, FLAG_TRANSFORM is 8, and so on up to FLAG_ORDER at 1 << 12. It throws
	 * if more than 32 bits would be needed for an int.
	 */
	protected static final int
			FLAG_INITIAL,
			FLAG_VISIBILITY,
			FLAG_STRUCTURE,
			FLAG_TRANSFORM,
			FLAG_INTERACTION,
			FLAG_CHILDREN,
			FLAG_PAINT,
			FLAG_CLIP,
			FLAG_DRAW_MODE,
			FLAG_ELEMENT,
			FLAG_MATERIAL,
			FLAG_LIGHTING,
			FLAG_ORDER;

	// each flag takes the next bit
	static {
		int bit = 0;
		FLAG_INITIAL = 1 << bit++;
		FLAG_VISIBILITY = 1 << bit++;
		FLAG_STRUCTURE = 1 << bit++;
		FLAG_TRANSFORM = 1 << bit++;
		FLAG_INTERACTION = 1 << bit++;
		FLAG_CHILDREN = 1 << bit++;
		FLAG_PAINT = 1 << bit++;
		FLAG_CLIP = 1 << bit++;
		FLAG_DRAW_MODE = 1 << bit++;
		FLAG_ELEMENT = 1 << bit++;
		FLAG_MATERIAL = 1 << bit++;
		FLAG_LIGHTING = 1 << bit++;
		FLAG_ORDER = 1 << bit++;
		if (bit > 32) throw new RuntimeException("bit: " + bit);
	}

	/**
	 * Flags build up through setFlags and are cleared by flushParts. The constructor, cloneInGroup
	 * and readObject set them back to FLAG_INITIAL alone.
	 */
	int dirtyFlags;

	@MireMexCustomProposalPriority(-1)
	public static final String UNKNOWN_NAME = UiMessages.UNKNOWN_NAME_TEXT;

	public Shape3D() {
		resetFlags();
	}

	/**
	 * The draw mode can be fixed only once. Passing the same mode again is a no-op, and passing
	 * any other mode after one is stored throws.
	 */
	public void setDrawMode(ShapeDrawMode drawMode) {
		if (drawMode == null) {
			throw new RuntimeException(String.format(UiMessages.NULL_ARGUMENT_MESSAGE, "drawMode"));
		}
		if (drawMode == this.drawMode) return;
		if (this.drawMode != null) {
			throw new RuntimeException(String.format(UiMessages.DRAW_MODE_CHANGED_MESSAGE, this.drawMode, drawMode, getName()));
		}
		this.drawMode = drawMode;
	}

	@MireMexCustomProposalPriority(-100)
	@Override
	public ShapeDrawMode getDrawMode() {
		if (drawMode == null) {
			drawMode = defaultDrawMode;
		}
		return drawMode;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible == this.visible) return;
		this.visible = visible;
		setFlags(FLAG_VISIBILITY);
	}

	@Override
	public void setX(double x) {
		// An equal value returns before setFlags, so no transform part is sent for it.
		if (this.x == x) return;
		this.x = x;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public void setY(double y) {
		if (this.y == y) return;
		this.y = y;
		setFlags(FLAG_TRANSFORM);
	}

	public void setZ(double z) {
		if (this.z == z) return;
		this.z = z;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public double getZOffset() {
		return zOffset;
	}

	@Override
	public void setPos(double x, double y) {
		if (this.x == x && this.y == y) return;
		this.x = x;
		this.y = y;
		setFlags(FLAG_TRANSFORM);
	}

	public void setPos(double x, double y, double z) {
		if (this.x == x && this.y == y && this.z == z) return;
		this.x = x;
		this.y = y;
		this.z = z;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public void setPos(Point point) {
		// Unlike the 2D overload, this one also takes the point's z.
		setPos(point.x, point.y, point.z);
	}

	@Override
	public void setRotation(double rotation) {
		if (rotation == this.rotation) return;
		this.rotation = rotation;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public void setScaleX(double scaleX) {
		if (this.scaleX == scaleX) return;
		// A scale that reaches zero or leaves zero also flags visibility, because
		// createVisibilityPart hides the shape when any scale is 0. For example, 1→0 and 0→2 both
		// set FLAG_VISIBILITY as well as FLAG_TRANSFORM.
		if (scaleX == 0 || this.scaleX == 0) setFlags(FLAG_VISIBILITY);
		this.scaleX = scaleX;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public void setScaleY(double scaleY) {
		if (this.scaleY == scaleY) return;
		if (scaleY == 0 || this.scaleY == 0) setFlags(FLAG_VISIBILITY);
		this.scaleY = scaleY;
		setFlags(FLAG_TRANSFORM);
	}

	public void setScaleZ(double scaleZ) {
		if (this.scaleZ == scaleZ) return;
		if (scaleZ == 0 || this.scaleZ == 0) setFlags(FLAG_VISIBILITY);
		this.scaleZ = scaleZ;
		setFlags(FLAG_TRANSFORM);
	}

	public double getScaleZ() {
		return scaleZ;
	}

	@Override
	public void setScale(double scaleX, double scaleY) {
		if (this.scaleX == scaleX && this.scaleY == scaleY) return;
		if (scaleX == 0 || this.scaleX == 0 || scaleY == 0 || this.scaleY == 0) setFlags(FLAG_VISIBILITY);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		setFlags(FLAG_TRANSFORM);
	}

	public void setScale(double scaleX, double scaleY, double scaleZ) {
		if (this.scaleX == scaleX && this.scaleY == scaleY && this.scaleZ == scaleZ) return;
		if (scaleX == 0 || this.scaleX == 0 || scaleY == 0 || this.scaleY == 0 || scaleZ == 0 || this.scaleZ == 0) setFlags(FLAG_VISIBILITY);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
		setFlags(FLAG_TRANSFORM);
	}

	@Override
	public void setScale(double scale) {
		setScale(scale, scale, scale);
	}

	@Override
	void setGroup(ShapeGroup group) {
		// Runs before the group field changes, so onGroupChanged can still read the old group's
		// presentable.
		onGroupChanged(super.getGroup(), group);
		super.setGroup(group);
	}

	@Override
	protected boolean isInteractive(boolean forGui) {
		// Uses Shape's isActive, so the draw-mode and scaleZ checks of this class's isActive don't
		// apply here.
		return super.isActive(forGui);
	}

	@Override
	protected boolean isActive(boolean forGui) {
		if (!getDrawMode().has2D() || !super.isActive(forGui) || scaleZ == 0) return false;
		return true;
	}

	@MireMexLegacyAPI
	@MireMexCustomProposalPriority(-2)
	@Override
	public boolean canHandleClick(boolean forGui) {
		if (!getDrawMode().has2D() || !super.canHandleClick(forGui)) return false;
		return true;
	}

	boolean isSelectable(boolean forGui) {
		if (!clickable && forGui) return false;
		return true;
	}

	@MireMexInternalAPI
	@Override
	public void update3D(Panel panel, boolean forGui) {
		if (!getDrawMode().has3D()) return;
		updateWorld3D(panel, forGui);
	}

	@MireMexInternalAPI
	@Override
	public void refreshNonPublic3D() {
		// Only a non-clickable shape whose mode isn't 2D-only gets its structure flag set.
		if (getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D || clickable) {
			return;
		}
		markRefresh();
	}

	static final double[] allocateLike(double[] arrayInUse, double[] otherArrayInUse) {
		return new double[arrayInUse.length];
	}

	@Override
	protected Shape cloneInGroup(ShapeGroup group) {
		Shape3D clone = (Shape3D) super.cloneInGroup(group);
		// The clone starts with FLAG_INITIAL only and no element, so it is sent as a shape of its
		// own.
		clone.resetFlags();
		clone.element3D = null;
		return clone;
	}

	/**
	 * Returns false only when neither paint is a 3D texture and both are set, or both are unset.
	 * Any 3D texture makes the result true.
	 */
	static boolean samePaint(Paint paint1, Paint paint2) {
		if (!EngineUtils.isTexture3D(paint1) && !EngineUtils.isTexture3D(paint2)
				&& EngineUtils.isPaintSet(paint1) == EngineUtils.isPaintSet(paint2)) return false;
		return true;
	}

	RotationCommand createTransformPart() {
		return new RotationCommand(this, this.x, this.y, this.z, this.scaleX, this.scaleY, this.scaleZ, this.rotation);
	}

	EnabledElement createVisibilityPart() {
		return new EnabledElement(this, this.visible && this.scaleX != 0 && this.scaleY != 0 && this.scaleZ != 0);
	}

	/**
	 * Must equal the number of parts collectParts fills. A subclass that adds parts has to raise
	 * this count, or the array is too short.
	 */
	protected int partCount() {
		return 3;
	}

	protected DrawCommand[] collectParts() {
		DrawCommand[] parts = new DrawCommand[partCount()];
		int p = 0;
		parts[p++] = createGroupPart();
		parts[p++] = createVisibilityPart();
		parts[p++] = createTransformPart();
		return parts;
	}

	/**
	 * Visits only the flagged parts, in the same order collectParts uses: group, visibility,
	 * transform.
	 */
	protected void updateParts(RenderVisitor look) {
		if (hasFlags(FLAG_STRUCTURE)) {
			look.visit(createGroupPart());
		}
		if (hasFlags(FLAG_VISIBILITY)) {
			look.visit(createVisibilityPart());
		}
		if (hasFlags(FLAG_TRANSFORM)) {
			look.visit(createTransformPart());
		}
	}

	/**
	 * A shape in a group attaches to that group. A top-level shape with a presentable but no group
	 * attaches with a null group. A shape with neither throws.
	 */
	GroupCommand createGroupPart() {
		if (getGroup() instanceof ShapeGroup) {
			return new GroupCommand(this, getGroup());
		}
		if (getPresentable() != null) {
			return new GroupCommand((Element3DHolder) this, (ShapeGroup) null);
		}
		throw new RuntimeException(String.format(UiMessages.NO_PARENT_MESSAGE, this, getPresentable()));
	}

	/**
	 * Returns true when the shape is selectable and on the panel. On first creation only
	 * FLAG_INITIAL is cleared, so any other flags stay set for the next flush. A shape that isn't
	 * shown goes through registerElement and returns false.
	 */
	final boolean updateWorld3D(Panel panel, boolean anim3D) {
		RenderVisitor look = panel.getWorld3D();
		if (look == null) return false;
		if (isSelectable(anim3D) && isOnPanel(this, panel)) {
			if (element3D == null) {
				dirtyFlags &= ~FLAG_INITIAL;
				look.visit(new CompositeCommand(this, collectParts()));
			} else {
				flushParts(look);
			}
			return true;
		}
		registerElement(look);
		return false;
	}

	/**
	 * Clears every flag after sending, including flags that updateParts has no part for.
	 */
	void flushParts(RenderVisitor look) {
		if (dirtyFlags == 0) return;
		updateParts(look);
		dirtyFlags = 0;
	}

	/**
	 * Follows embedding owners upward until it reaches the panel's presentable. A missing owner,
	 * or an owner in 2D-only mode, ends the search with false.
	 */
	static boolean isOnPanel(PresentableElement e, Panel panel) {
		Presentable presentable = e.getPresentable();
		if (presentable == panel.getPresentable()) return true;
		if (presentable == null) return false;
		Object persistentShape = presentable.getPersistentShape(0);
		if (!(persistentShape instanceof ShapeTopLevelPresentationGroup)) return false;
		ShapeEmbeddedObjectPresentation owner = ((ShapeTopLevelPresentationGroup) persistentShape).getOwner();
		if (owner == null) return false;
		if (owner.getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D) return false;
		return isOnPanel(owner, panel);
	}

	/**
	 * A null new group means the shape was removed. Since the groups differ here, oldGroup is then
	 * non-null and its presentable's world receives the reset.
	 */
	final void onGroupChanged(Shape oldGroup, Shape newGroup) {
		if (newGroup == oldGroup) return;
		if (newGroup != null) {
			setFlags(FLAG_STRUCTURE);
			return;
		}
		registerElement(ComponentStyles.getWorld3D2(oldGroup.getPresentable()));
	}

	void markRefresh() {
		setFlags(FLAG_STRUCTURE);
	}

	/**
	 * With no world, or with FLAG_INITIAL still set because the element was never sent, the
	 * element is dropped. Otherwise a reset command detaches it.
	 */
	void registerElement(RenderVisitor look) {
		if (look == null || !lacksFlags(FLAG_INITIAL)) {
			element3D = null;
			return;
		}
		look.visit(new ResetCommand(this));
		// The element is kept, detached: the group part sent on return attaches it again.
		setFlags(FLAG_STRUCTURE);
	}

	@MireMexInternalAPI
	@Override
	public Element3D_xjal get3DElement_xjal() {
		return element3D;
	}

	@MireMexInternalAPI
	@Override
	public void set3DElement_xjal(Element3D_xjal element) {
		element3D = element;
	}

	@MireMexCustomProposalPriority(-2)
	@Override
	public void draw(Panel panel, Graphics2D g2, AffineTransform transform, boolean hoverMode) {
	}

	protected final void setFlags(int newFlags) {
		dirtyFlags |= newFlags;
	}

	/**
	 * True only if every requested bit is set. With dirtyFlags 8, hasFlags(8 | 2) is false.
	 */
	protected final boolean hasFlags(int desiredFlags) {
		if ((dirtyFlags & desiredFlags) != desiredFlags) return false;
		return true;
	}

	/**
	 * True only if none of the given bits is set. With dirtyFlags 8, lacksFlags(8 | 2) is false.
	 */
	protected final boolean lacksFlags(int illegalFlags) {
		if ((dirtyFlags & illegalFlags) != 0) return false;
		return true;
	}

	/**
	 * element3D is transient and comes back null, so the flags are reset to FLAG_INITIAL and the
	 * shape is sent anew.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		resetFlags();
	}

	private void resetFlags() {
		dirtyFlags = FLAG_INITIAL;
	}

	/**
	 * Throws for a shape in 2D-only mode. Calling it fixes the default mode if none was set.
	 */
	void assertHas3D() {
		if (getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D) {
			throw EngineUtils.trimStackTrace(new RuntimeException(String.format(UiMessages.UNSUPPORTED_2D_MESSAGE, getName())));
		}
	}

	void assertHas2D() {
		if (getDrawMode() == ShapeDrawMode.SHAPE_DRAW_3D) {
			throw EngineUtils.trimStackTrace(new RuntimeException(String.format(UiMessages.UNSUPPORTED_3D_MESSAGE, getName())));
		}
	}
}
