/*
 * Base for interactive controls whose area is a width-by-height rectangle in the shape's local
 * frame, placed at x, y and subject to rotation and scale. The enabled, width and height setters
 * skip equal values and otherwise set a change flag through markChanged. addSvgAttributes reads
 * the enabled flag to decide whether to write the enabled attribute, while
 * postSVGShapeSpecificAttributes writes width and height each time it runs. executeAction runs the
 * subclass action and then notifies the owning agent. The owner field is transient, so
 * restoreOwner must supply it again after deserialization.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.presentation.BoundingBox;
import com.miremex.engine.internal.presentation.GeometryUtils;
import com.miremex.engine.internal.presentation.PointTransform;
import com.miremex.engine.internal.presentation.ShapeElement;
import com.miremex.engine.internal.presentation.VisibilityFilter;

import java.util.List;
import java.util.Random;

public abstract class ShapeControl extends Shape implements OwnerRestorable {
	private static final long serialVersionUID = -6664736475155082359L;	

	/**
	 * The three constants below alias the enum values, so code can write ShapeControl.TYPE_INT
	 * without naming ValueType.
	 */
	public static enum ValueType{TYPE_DOUBLE, TYPE_INT, TYPE_STRING};
	public static final ValueType TYPE_DOUBLE = ValueType.TYPE_DOUBLE;
	public static final ValueType TYPE_INT = ValueType.TYPE_INT;
	public static final ValueType TYPE_STRING = ValueType.TYPE_STRING;
			
	// properties
	protected transient Presentable owner;
	/**
	 * Local size in shape units; contains, getCenter, randomPointInside and the visibility filter
	 * all read these directly.
	 */
	protected double width;
	protected double height;		
	protected boolean enabled;
	
	
	/**
	 * Empty by default; executeAction calls it before notifying the owner.
	 */
	@MireMexInternalCodegenAPI public void action() {}
		

	// intentionally empty, but should be redefined in subclasses where value makes sense
	public void setValueToDefault() {}	
	
	public void setEnabled(boolean enabled) {
		// An equal value returns before markChanged, so repeating the same setting queues no SVG
		// update.
		if (enabled == this.enabled) return;
		this.enabled = enabled;
		markChanged(PointTransform.ENABLED_CHANGE);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setWidth(double width) {
		// A NaN width never compares equal, so each NaN assignment marks a size change again.
		if (width == this.width) return;
		this.width = width;
		markChanged(PointTransform.SIZE_CHANGE);
	}

	public double getWidth() {
		return width;
	}

	public void setHeight(double height) {
		if (height == this.height) return;
		this.height = height;
		markChanged(PointTransform.SIZE_CHANGE);
	}

	public double getHeight() {
		return height;
	}	
	
	@Override
	public Point randomPointInside(Random rnd) {
		return PointTransform.randomPointInside(this, rnd, width, height);
	}

	// constructor 
	protected ShapeControl(Presentable owner,
			boolean isPublic, 
			double x, 
			double y, 
			double w, 
			double h, 
			boolean isEnabled) {
		// Fields are assigned directly rather than through the setters, so construction sets no
		// change flags.
		this.owner = owner;		
		this.isPublic = isPublic; 
		this.x = x; 
		this.y = y; 
		this.width = w; 
		this.height = h; 
		this.enabled = isEnabled;		
	}

	@MireMexInternalAPI
	public void executeAction() {
		action();
		// Uses getPresentable rather than the field, so a subclass override decides who is
		// notified; only an Agent owner receives onChange.
		Presentable tmp = getPresentable();
		if (tmp instanceof Agent) {
			((Agent)tmp).onChange();
		}
	}

	/**
	 * Check if point is inside the shape's boundaries.	
	 * @param x position along moving x-axis
	 * @param y position along moving y-axis
	 * @return {@code true} if argument point is inside the shape
	 */
	@Override
	public boolean contains(double x, double y) {
		// Undoes the control's translation, rotation and scale to get local coordinates, then
		// tests them against the width-by-height rectangle.
		return PointTransform.insideRect(
				PointTransform.localX(x, y, this.x, this.y, rotation, scaleX), 
				PointTransform.localY(x, y, this.x, this.y, rotation, scaleY), 
				width, height);
	}	
	
	@Override
	public Presentable getPresentable() {
		return owner;
	}	
	
	@Override
	@MireMexInternalCodegenAPI
	@Deprecated
	public void restoreOwner(Object owner) {
		// Only a Presentable is kept as the owner; any other object goes to the superclass
		// handling.
		if (owner instanceof Presentable) {
			this.owner = (Presentable)owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	@Override
	protected Shape addToGroup(ShapeGroup g) {
		// Controls can never join a ShapeGroup, so this always throws.
		throw new UnsupportedOperationException(ErrorMessages.CONTROL_NOT_GROUPABLE);
	}

	@Override
	public Shape clone() {
		return super.clone();
	}
			
	
	
	@Override
	protected void addSvgAttributes(List<String> names, List<String> values, boolean allAttrs) {
		super.addSvgAttributes(names, values, allAttrs);		
		// enabled
		if (isChanged(PointTransform.ENABLED_CHANGE)) {
			addEnabledAttribute(names, values);
		}
	}
	
	protected void addEnabledAttribute(List<String> names, List<String> values) {		
		PointTransform.addAttribute(names, values, "enabled", this.enabled);
	}
	
	@Override
	public void postSVGShapeSpecificAttributes(List<String> names,
			List<String> values, boolean allAttrs) {
		super.postSVGShapeSpecificAttributes(names, values, allAttrs);
		PointTransform.addNumericAttribute(names, values, "width", this.getWidth());
		PointTransform.addNumericAttribute(names, values, "height", this.getHeight());
	}
	
	public Point getCenter() {
		// The centre is taken in local coordinates first. With width 100 and height 40 this is
		// (50, 20), which transformPoint then maps through position, rotation and scale.
		Point res = new Point(width / 2, height / 2);
		PointTransform.transformPoint(res, x, y, rotation, scaleX, scaleY);
		return res;
	}
	
	protected transient VisibilityFilter svgComponent;
	
	@MireMexInternalAPI
	@Override
	public VisibilityFilter getSVGComponent() {
		// The transient field is rebuilt lazily, including after deserialization.
		if (svgComponent == null) {
			svgComponent = new ControlSvgComponent(this);
		}
		return svgComponent;
	}
	
	private static class ControlSvgComponent extends ShapeElement<ShapeControl> {
		public ControlSvgComponent(ShapeControl owner) {
			super(owner);
		}
		
		@Override
		protected boolean isVisibleInBounds(BoundingBox bb) {
			// Tests the rotated and scaled control rectangle against the viewport box.
			return GeometryUtils.intersectsTransformedRect(bb, shape.x, shape.y, shape.width, shape.height, 
					shape.rotation, shape.getScaleX(), shape.getScaleY());
		}	
	}
}
