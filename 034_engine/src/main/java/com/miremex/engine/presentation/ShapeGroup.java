/*
 * Implements a shape that holds an ordered list of children (shapes, replicated shapes and pure 3D
 * objects) and sets or clears each child's link back to the group on add, insert and remove. Hit
 * testing, dynamic property updates, SVG id lookup and SVG updates all walk this list, and hit
 * testing walks it from last to first. A group can take part in replication through
 * replicatedFrom. A root group, which has no source or is itself the source, emits its children
 * inside a "g" element. A replica emits a "use" element pointing at the source's SVG id, with
 * position, scale, z and rotation given relative to the source. Copying rebuilds the list with a
 * copy of each child bound to the target group, and the nested component computes bounds
 * visibility across the children.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.ShapeContainer;
import com.miremex.engine.internal.presentation.Bounds;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.internal.presentation.ShapeBounds;
import com.miremex.engine.internal.presentation.ShapeRenderState;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.markup.MarkupShape;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shape that has group of child shapes.
 * @see Shape
 * @see Pure3DObject
 */
public class ShapeGroup extends Shape3D implements ShapeContainer {
	private static final long serialVersionUID = -7823786006829427094L;

	/**
	 * Null for an ordinary group, this for a group that is itself a replication source, and
	 * another group for a replica; isRoot is true in the first two cases.
	 */
	ShapeGroup replicatedFrom = null;

	/**
	 * Tilt angles passed to Math.cos in getProjectedWidth and getProjectedHeight and emitted as
	 * "3d-rot"; only a changed value marks ROTATION.
	 */
	double rotationY = 0.0;
	double rotationX = 0.0;

	/**
	 * Transient, so it is lost on serialization; restoreOwner sets it again from a Presentable
	 * hint.
	 */
	transient Presentable presentable;
	List<Object> shapes;

	/**
	 * Created lazily by getSVGComponent and dropped by resetSVGComponent.
	 */
	protected transient SVGComponent svgComponent;

	public ShapeGroup(Presentable presentable) {
		this.presentable = presentable;
		// -1 means no size is expected, so createChildList builds an ArrayList with default
		// capacity.
		this.shapes = createChildList(-1);
	}

	@MireMexLegacyAPI
	public ShapeGroup(Presentable presentable, boolean isPublic, double x, double y, double rotation, Object... shapes) {
		this(presentable, defaultDrawMode, isPublic, x, y, 0.0, rotation, shapes);
	}

	public ShapeGroup(
		Presentable presentable,
		ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation,
		Object... shapes
	) {
		this.presentable = presentable;
		setDrawMode(drawMode);
		this.isPublic = isPublic;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
		this.shapes = createChildList(shapes.length);
		// Both flags are false, so nothing is cleared; the list was just created empty anyway.
		initialize_xjal(false, false, shapes);
	}

	@MireMexInternalCodegenAPI
	public void initialize_xjal(boolean always, boolean ifNotEmpty, Object... shapes) {
		// Clears when always is set, or when ifNotEmpty is set and shapes are given; for example
		// (false, true) with no shapes keeps the existing children.
		if (always || (ifNotEmpty && shapes.length != 0)) {
			clear();
		}
		if (shapes.length == 0) {
			return;
		}
		List<Object> list = getShapes();
		// The capacity hint is applied only to an ArrayList, since createChildList may be
		// overridden to return another list type.
		if (list instanceof ArrayList) {
			((ArrayList<Object>)list).ensureCapacity(list.size() + shapes.length);
		}
		for (Object shape : shapes) {
			addElement(shape);
		}
	}

	/**
	 * Dispatches on the runtime type to the matching add overload; any other type throws
	 * UnsupportedOperationException naming the class.
	 */
	protected void addElement(Object o) {
		if (o instanceof Shape) {
			add((Shape) o);
		} else if (o instanceof ReplicatedShape) {
			add((ReplicatedShape<?>) o);
		} else if (o instanceof Pure3DObject) {
			addPure3DObject((Pure3DObject) o);
		} else {
			throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.describeClass(o));
		}
	}

	protected void insertElement(int index, Object o) {
		if (o instanceof Shape) {
			insert(index, (Shape) o);
		} else if (o instanceof ReplicatedShape) {
			insert(index, (ReplicatedShape<?>) o);
		} else if (o instanceof Pure3DObject) {
			insertPure3DObject(index, (Pure3DObject) o);
		} else {
			throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.describeClass(o));
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Only a replication source bypasses the superclass and just records the flag and marks
		// VISIBILITY; addSVGAttributes then emits it as a "visibility" attribute.
		if (replicatedFrom != this) {
			super.setVisible(visible);
		} else {
			if (visible == this.visible) {
				return;
			}
			this.visible = visible;
			markChanged(GeometryUtil.VISIBILITY);
		}
	}

	/**
	 * Returns the live list, so edits made through it skip the group links that add, insert and
	 * remove maintain.
	 */
	public List<Object> getShapes() {
		return shapes;
	}

	public int size() {
		return shapes.size();
	}

	public Object get(int index) {
		return shapes.get(index);
	}

	public int indexOf(Object o) {
		return shapes.indexOf(o);
	}

    public void add(Shape shape) {
        // The owner check runs before the list changes, so a rejected shape is neither added nor
        // linked to this group.
        ObjectDescriptions.checkShapeOwner(shape, this, this.presentable);
        shapes.add(shape);
        shape.setGroup(this);
    }

	public void add(ReplicatedShape<?> shape) {
		shapes.add(shape);
		shape.attachToGroup(this);
	}

	public void add(Light3D light) {
		addPure3DObject(light);
	}

	public void add(Camera3D camera) {
		addPure3DObject(camera);
	}

	/**
	 * Turns on 3D for the group before the object is added.
	 */
	private void addPure3DObject(Pure3DObject shape) {
		enable3D();
		shapes.add(shape);
		shape.setParentGroup(this);
	}

	private boolean removePure3DObject(Pure3DObject shape) {
		// The parent link is cleared only when the object was actually in the list.
		boolean removed = shapes.remove(shape);
		if (removed) {
			shape.setParentGroup(null);
		}
		return removed;
	}

    public void insert(int index, Shape shape) {
        ObjectDescriptions.checkShapeOwner(shape, this, this.presentable);
        // List.add throws IndexOutOfBoundsException for an index below 0 or above size, after the
        // owner check has already run.
        shapes.add(index, shape);
        shape.setGroup(this);
    }

	public void insert(int index, ReplicatedShape<?> shape) {
		shapes.add(index, shape);
		shape.attachToGroup(this);
	}

	public void insert(int index, Light3D light) {
		insertPure3DObject(index, light);
	}

	public void insert(int index, Camera3D camera) {
		insertPure3DObject(index, camera);
	}

	private void insertPure3DObject(int index, Pure3DObject shape) {
		enable3D();
		shapes.add(index, shape);
		shape.setParentGroup(this);
	}

    /**
     * Dispatches removal by runtime type; any other type throws UnsupportedOperationException.
     */
    protected boolean removeElement(Object o) {
        if (o instanceof Shape) {
            return remove((Shape)o);
        } else if (o instanceof ReplicatedShape) {
			return remove((ReplicatedShape<?>)o);
		} else if (o instanceof Pure3DObject) {
			return removePure3DObject((Pure3DObject)o);
		} else if (o instanceof Light3D) {
			return remove((Light3D)o);
		} else {
			throw new UnsupportedOperationException("Element Class is not supported by the group: " + ObjectDescriptions.describeClass(o));
		}
	}

    public boolean remove(Shape shape) {
        // Removes the first equal element; if none is found, the method returns false and the
        // shape's group is left unchanged.
        boolean removed = shapes.remove(shape);
        if (removed)
            shape.setGroup(null);
        return removed;
    }

	public boolean remove(ReplicatedShape<?> shape) {
		boolean removed = shapes.remove(shape);
		if (removed) {
			shape.attachToGroup(null);
		}
		return removed;
	}

	public boolean remove(Light3D light) {
		return removePure3DObject(light);
	}

	public boolean remove(Camera3D camera) {
		return removePure3DObject(camera);
	}

    public void clear() {
        // The children are copied to an array first, so they can be detached after the list is
        // empty. Only shapes and replicated shapes are detached; pure 3D objects leave the list
        // without a setParentGroup call.
        Object[] childArray = shapes.toArray();
        shapes.clear();

        for (Object o : childArray) {
            if (o instanceof Shape) {
                ((Shape) o).setGroup(null);
            } else if (o instanceof ReplicatedShape) {
                ((ReplicatedShape) o).attachToGroup(null);
            }
        }
    }

	@Override
	public boolean contains(double x, double y) {
		// Converts the point into the group's local frame, using its position, rotation and
		// projected size, before testing the children.
		return containsInChildren(
			GeometryUtil.toLocalX(x, y, this.x, this.y, rotation, getProjectedWidth()),
			GeometryUtil.toLocalY(x, y, this.x, this.y, rotation, getProjectedHeight())
		);
	}

	boolean containsInChildren(double localX, double localY) {
		// Walks from last to first, so the child added last is tested first, and stops at the
		// first hit; pure 3D objects and markup shapes never count as hits.
		for (int i = shapes.size() - 1; i >= 0; i--) {
			Object shape = shapes.get(i);
			if (shape instanceof Shape) {
				if (((Shape) shape).contains(localX, localY)) {
					return true;
                }
            } else if (shape instanceof ReplicatedShape) {
				if (((ReplicatedShape<?>) shape).contains(localX, localY)) {
					return true;
                }
            }
        }
        return false;
    }

	@Override
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean startPhase) {
		// When the superclass reports no update, the children and onDraw are skipped.
		if (!super.updateDynamicPropertiesStructural(startPhase)) {
			return false;
		}
		for (Object shape : shapes) {
			if (shape instanceof Shape) {
				((Shape) shape).updateDynamicPropertiesStructural(startPhase);
			}
			else if (shape instanceof ReplicatedShape) {
				// Replicated children are handed to PresentationUpdater.execute instead of being
				// updated inline like the other child types.
				PresentationUpdater.getInstance().execute(()
					-> ((ReplicatedShape<?>) shape).updateDynamicPropertiesStructural(startPhase));
			}
			else if (shape instanceof Pure3DObject) {
				((Pure3DObject) shape).updateDynamicPropertiesStructural(startPhase);
			} else if (shape instanceof MarkupShape) {
				((MarkupShape) shape).updateDynamicPropertiesStructural(startPhase);
			}
		}
		// Called after all children have been processed.
		onDraw();
		return true;
	}

	/**
	 * Empty hook, called at the end of each successful structural update.
	 */
	public void onDraw() { }

	@Override
    public Presentable getPresentable() {
        return presentable;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	@Override
	public void restoreOwner(Object ownerHint) {
		// A Presentable hint only restores the presentable field; any other hint is passed to the
		// superclass.
		if (ownerHint instanceof Presentable) {
			this.presentable = (Presentable) ownerHint;
            return;
        }
        super.restoreOwner(ownerHint);
	}

	@Override
	public ShapeGroup clone() {
		return (ShapeGroup) super.clone();
	}

	@Override
	protected Shape copyInto(ShapeGroup targetContainer) {
		targetContainer = (ShapeGroup) super.copyInto(targetContainer);
		// Replicate all the children in the new group
		targetContainer.shapes = createChildList(shapes.size());
		for (Object shape : shapes) {
			Object copy;
			if (shape instanceof Shape) {
				// Each copy is bound to targetContainer; an unsupported child type stops the copy
				// with an error.
				copy = ((Shape) shape).copyInto(targetContainer);
			} else if (shape instanceof ReplicatedShape) {
				copy = ((ReplicatedShape) shape).copyForGroup(targetContainer);
			} else if (shape instanceof Pure3DObject) {
                copy = ((Pure3DObject) shape).cloneForGroup(targetContainer);
            } else {
				throw ObjectDescriptions.createError(getPresentable(),
						"Unsupported shape type: " + ObjectDescriptions.describeClass(shape));
			}
			targetContainer.shapes.add(copy);
		}
		return targetContainer;
	}

	@MireMexInternalAPI
	protected List<Object> createChildList(int expectedSize) {
		return expectedSize >= 0 ? new ArrayList<>(expectedSize) : new ArrayList<>();
	}

	/**
	 * Sets the rotation of this shape on the plane XOY.
	 * @param rotationZ
	 * angle of the rotation in radians
	 */
	@Override
	public void setRotation(double rotationZ) {
		super.setRotation(rotationZ);
	}

	/**
	 * Sets the rotation of this shape on the plane XOY.
	 * @param rotationZ
	 * angle of the rotation in radians
	 */
	public void setRotationZ(double rotationZ) {
		super.setRotation(rotationZ);
	}

	public void setRotationY(double rotationY) {
		if (this.rotationY == rotationY) {
			return;
		}
		this.rotationY = rotationY;
		markChanged(GeometryUtil.ROTATION);
	}

	public void setRotationX(double rotationX) {
		if (this.rotationX == rotationX) {
			return;
		}
		this.rotationX = rotationX;
		markChanged(GeometryUtil.ROTATION);
	}

	/**
	 * Returns angle of the rotation of this shape on the plane XOY.
	 * @return
	 * angle of the rotation in radians
	 */
	@Override
	public double getRotation() {
		return super.getRotation();
	}

	/**
	 * Returns angle of the rotation of this shape on the plane XOY.
	 * @return
	 * angle of the rotation in radians
	 */
	public double getRotationZ() {
		return super.getRotation();
	}

	public double getRotationY() {
		return rotationY;
	}

	public double getRotationX() {
		return rotationX;
	}

	@Override
	protected boolean matchesDrawMode(ShapeDrawMode drawMode, boolean actual) {
		// For a replication source, the draw mode only has to intersect the target mode and, when
		// actual is set, the group must be public.
		if (replicatedFrom != this) {
			return super.matchesDrawMode(drawMode, actual);
		} else {
			if (!getDrawMode().intersects(drawMode) || (actual && !isPublic)) {
				return false;
			}
			return true;
		}
	}

	@Override
	protected String getSvgTag() {
		// A root group becomes a container element; a replica becomes a reference to its source.
		return isRoot() ? "g" : "use";
	}

	@Override
	protected boolean isTransformable() {
		return false;
	}

	@Override
	protected boolean updateSVGElement(List<SVGCommand> targetCommands, ShapeDrawMode targetDrawMode, boolean targetPublicOnly,
									   boolean additional) {
		return updateSVGChildren(targetCommands, targetDrawMode, targetPublicOnly, this, additional, false);
	}

	/**
	 * Root groups update every SVG child with the intersection of their own draw mode and the
	 * target mode. A child becomes the sibling passed to later children only if it reports this
	 * group as its container and is not 3D-only. Children are marked additional when the call is
	 * additional or the group takes part in replication. A replica has no children of its own to
	 * emit, so its result depends only on whether its source has an SVG id.
	 */
	protected boolean updateSVGChildren(List<SVGCommand> targetCommands, ShapeDrawMode targetDrawMode, boolean targetPublicOnly,
										SVGElement selfContainer, boolean additional, boolean anyStatic) {
		if (isRoot()) {
			ShapeDrawMode newDrawMode = getDrawMode().intersection(targetDrawMode);
			SVGElement lastSibling = null;
			SVGElement newSibling;
			for (Object shape : shapes) {
				if (shape instanceof SVGElement) {
					SVGElement child = (SVGElement) shape;
					newSibling = child.updateSVGProperties(targetCommands, newDrawMode, targetPublicOnly,
							selfContainer, lastSibling, additional || replicatedFrom != null);
					if (newSibling == selfContainer && !child.isOnly3D()) {
						lastSibling = child;
					}
					anyStatic |= newSibling != null;
				}
			}
		} else {
			anyStatic = replicatedFrom.svgId != 0;
		}
		return anyStatic;
	}

	@Override
	@MireMexInternalAPI
	public void resetSVGState(SVGElement container, boolean visible, Consumer<SVGCommand> registerId) {
		// Root groups reset their children before themselves; replicas leave the source's children
		// alone.
		if (isRoot()) {
			for (Object object : shapes) {
				if (object instanceof SVGElement) {
					((SVGElement) object).resetSVGState(container, visible, registerId);
				}
			}
		}
		super.resetSVGState(container, visible, registerId);
	}

	boolean isRoot() {
		return replicatedFrom == null || replicatedFrom == this;
	}

	@Override
	protected void addSVGAttributes(List<String> attributeNames, List<String> attributeValues,
									  boolean includeAbsoluteBounds) {
		super.addSVGAttributes(attributeNames, attributeValues, includeAbsoluteBounds);
		// Only a replication source emits visibility, matching the flag that setVisible records
		// for it.
		if (replicatedFrom == this) {
			if (isChanged(GeometryUtil.VISIBILITY)) {
				GeometryUtil.addAttribute(attributeNames, attributeValues, "visibility", isVisibleCurrently() ? "inherit" : "hidden");
			}
		}
	}

	@Override
	protected void addAttributes(List<String> attributeNames, List<String> attributeValues) {
		// Replicas emit values relative to the source. For example, a replica at z 5 over a source
		// at z 2 gives "3d-z" 3, and scale z 4 over a source scale of 2 gives 2; a source scale of
		// 0 gives 1 instead of dividing by zero.
		if (isChanged(GeometryUtil.Z)) {
			GeometryUtil.addNumericAttribute(attributeNames, attributeValues, "3d-z",
					isRoot() ? currentZ() : currentZ() - replicatedFrom.currentZ());
		}
		if (isChanged(GeometryUtil.SCALE_Z)) {
			GeometryUtil.addNumericAttribute(attributeNames, attributeValues, "3d-scale-z",
					isRoot() ? getScaleZ() : (replicatedFrom.getScaleZ() == 0.0 ? 1.0 :
							(getScaleZ() / replicatedFrom.getScaleZ())));
		}
		if (isChanged(GeometryUtil.ROTATION)) {
			String rotX = SVGUtils.svgNumberFormat(isRoot() ? getRotationX() :
					getRotationX() - replicatedFrom.getRotationX());
			String rotY = SVGUtils.svgNumberFormat(isRoot() ? getRotationY() :
					getRotationY() - replicatedFrom.getRotationY());
			GeometryUtil.addAttribute(attributeNames, attributeValues, "3d-rot", rotX + ":" + rotY);
		}
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> attributeNames, List<String> attributeValues,
											   boolean includeAbsoluteBounds) {
		super.postSVGShapeSpecificAttributes(attributeNames, attributeValues, includeAbsoluteBounds);
		if (!isRoot()) {
			// Points the "use" element at the source group's SVG id.
			GeometryUtil.addAttribute(attributeNames, attributeValues, "href", "#" + replicatedFrom.svgId);
		}
	}

	@Override
	protected void addPositionAttributes(List<String> attributeNames, List<String> attributeValues) {
		if (isRoot()) {
			super.addPositionAttributes(attributeNames, attributeValues);
			return;
		}
		// Subtracts the source's position, rotated by the rotation difference, from the replica's
		// position. For example, with the source at (10, 0) and the replica at (30, 5), a rotation
		// difference of 0 yields (20, 5), and a difference of pi/2 yields (30, -5).
		double offsetX = replicatedFrom.getX();
		double offsetY = replicatedFrom.getY();
		double offsetLength = Utilities.getLength(offsetX, offsetY);
		double offsetAngle = Math.atan2(offsetY, offsetX);
		double deltaAngle = getRotation() - replicatedFrom.getRotation();
		GeometryUtil.addPositionAttribute(attributeNames, attributeValues, getX() - offsetLength * Math.cos(offsetAngle + deltaAngle),
				getY() - offsetLength * Math.sin(offsetAngle + deltaAngle), deltaAngle);
	}

	@Override
	protected void addScaleAttributes(List<String> attributeNames, List<String> attributeValues) {
		if (isRoot()) {
			super.addScaleAttributes(attributeNames, attributeValues);
			return;
		}
		// Replica scale relative to the source, for example 3 over 1.5 gives 2; a source scale of
		// 0 on an axis emits 1 for that axis.
		double actualX = replicatedFrom.getScaleX();
		double actualY = replicatedFrom.getScaleY();
		GeometryUtil.addScaleAttribute(attributeNames, attributeValues,
				actualX == 0.0 ? 1.0 : getScaleX() / actualX,
				actualY == 0.0 ? 1.0 : getScaleY() / actualY);
	}

	@MireMexInternalAPI
	@Override
	public SVGElement findSVGElement(long id) {
		// Checks the group itself, then searches its children depth-first in list order; returns
		// null if nothing matches.
		SVGElement self = super.findSVGElement(id);
		if (self != null) {
			return self;
		}
		for (Object shape : shapes) {
			if (shape instanceof SVGElement) {
				SVGElement e = ((SVGElement) shape).findSVGElement(id);
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Shrinks the width by the Y tilt; for example, a rotationY of pi/3 halves it.
	 */
	double getProjectedWidth() {
		return width * Math.cos(rotationY);
	}

	double getProjectedHeight() {
		return height * Math.cos(rotationX);
	}

	@MireMexInternalAPI
	public void setReplicated(ShapeGroup replicated) {
		this.replicatedFrom = replicated;
	}

	@MireMexInternalAPI
	public boolean isReplicated() {
		return replicatedFrom != null;
	}

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent() {
		// Created on first use and kept until resetSVGComponent clears it.
		if (svgComponent == null) {
			svgComponent = new ShapeGroupComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent() {
		svgComponent = null;
	}

	private static class ShapeGroupComponent extends ShapeRenderState<ShapeGroup> {
		public ShapeGroupComponent(ShapeGroup shape) {
			super(shape);
		}

		@Override
		protected boolean computeBoundsVisibility(Bounds containerBounds) {
			// Transforms a copy of the container bounds by the group's position, scale and
			// rotation, leaving the caller's bounds untouched. Each renderable child is either
			// skipped, when canSkip allows it given the flags gathered so far, and just marked
			// visible, or has its visibility recomputed. Cached children are tracked only while
			// all of them stay visible: the first cached child that is not visible turns
			// allChildrenHaveCache false, and the flags stop changing after that. The result is
			// true if any recomputed child is visible; skipped children do not count.
			boolean vb = false;
			boolean allChildrenHaveCache = true;
			boolean childrenHaveCache = false;
			Bounds containerBoundsCopy = containerBounds.copy();
			ShapeBounds.transformBounds(containerBoundsCopy, shape.getX(), shape.getY(), shape.getScaleX(),
					shape.getScaleY(), shape.getRotation());
			for (Object child : ((ShapeGroup) shape).getShapes()) {
				if (!(child instanceof SVGElement && ((SVGElement) child).getSVGComponent().isRenderable())) {
					continue;
				}

				if (((SVGElement) child).getSVGComponent().canSkip(childrenHaveCache, allChildrenHaveCache)) {
					// skipped child is only marked, its bounds are not recomputed
					((SVGElement) child).getSVGComponent().setBoundsVisible(true, lastStamp);
					continue;
				}

				boolean newBV = ((SVGElement) child).getSVGComponent().updateBoundsVisibility(containerBoundsCopy, lastStamp);
				if (allChildrenHaveCache && ((SVGElement) child).getSVGComponent().hasCache()) {
					childrenHaveCache = true;
					allChildrenHaveCache &= newBV;
				}
				vb |= newBV;
			}
			return vb;
		}

		@Override
		protected boolean is3D() {
			return false;
		}
	}

}
