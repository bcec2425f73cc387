package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.OwnerAware;
import com.miremex.engine.internal.VMethodsInfo;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.List;
import java.util.Random;

/**
 * Base for control shapes, such as button, select from options, etc.
 */
public abstract class ShapeControl extends Shape implements OwnerAware {

	private static final long serialVersionUID = -6664736475155082359L;

	/**
	 * The enumeration of supported value types
	 */
	public enum ValueType {
		/**
		 * Double value type
		 */
		TYPE_DOUBLE,

		/**
		 * Integer value type
		 */
		TYPE_INT,

		/**
		 * String value type
		 */
		TYPE_STRING
	}

	/**
	 * Double value type
	 */
	public static final ValueType TYPE_DOUBLE = ValueType.TYPE_DOUBLE;

	/**
	 * Integer value type
	 */
	public static final ValueType TYPE_INT = ValueType.TYPE_INT;

	/**
	 * String value type
	 */
	public static final ValueType TYPE_STRING = ValueType.TYPE_STRING;

	@MireMexCustomSerialization
	protected transient Presentable presentable;

	/**
	 * The width of the shape
	 */
	protected double width;

	/**
	 * The height of the shape
	 */
	protected double height;

	protected boolean enabled;

	/**
	 * The action performed by {@link #executeAction()}
	 */
	@MireMexInternalCodegenAPI
	public void action()
	{

	}

	/**
	 * Sets the value of this shape to the default value
	 */
	public void setValueToDefault() {

	}

	/**
	 * Enables or disables this shape
	 *
	 * @param enabled enabled or disabled?
	 */
	public void setEnabled(boolean enabled) {
		// Returns early on an unchanged value so ENABLED is not marked and postSVGAttributes does
		// not resend "enabled".
		if (enabled == this.enabled) {
			return;
		}
		this.enabled = enabled;
		markPropertyChanged(PresentationProperties.ENABLED);
	}

	/**
	 * Returns whether this shape is enabled
	 *
	 * @return enabled?
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Sets the width of the shape element
	 */
	public void setWidth(double width) {
		// Returns early on an unchanged width so SIZE is marked only on a real change. NaN never
		// equals itself, so setting NaN always marks a change.
		if (width == this.width) {
			return;
		}
		this.width = width;
		markPropertyChanged(PresentationProperties.SIZE);
	}

	/**
	 * Returns the width of the shape element
	 */
	public double getWidth() {
		return this.width;
	}

	/**
	 * Sets the height of the shape element
	 */
	public void setHeight(double height) {
		if (height == this.height) {
			return;
		}
		this.height = height;
		markPropertyChanged(PresentationProperties.SIZE);
	}

	/**
	 * Returns the height of the shape element
	 */
	public double getHeight() {
		return this.height;
	}

	@Override
	public Point randomPointInside(Random r) {
		// The random point is taken from the width-by-height rectangle of this control.
		return PresentationProperties.randomPointInRectangle(this, r, width, height);
	}

	protected ShapeControl(Presentable owner, boolean visible,
			double x, double y, double width, double height, boolean enabled) {
		this.presentable = owner;
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.enabled = enabled;
	}

	/**
	 * Runs the user action first and then notifies the owner. Only an Agent owner gets onChange;
	 * other Presentable owners get no notification.
	 */
	@MireMexInternalAPI
	public void executeAction() {
		action();
		Presentable presentable = getPresentable();
		if (presentable instanceof Agent) {
			((Agent)presentable).onChange();
		}
	}

	/**
	 * This needs presentable to be set. With no engine the check is skipped. An engine with zero
	 * registered v-methods counts as not started, and this throws.
	 */
	final void ensureEngineReady() {
		// check that engine was started properly
		Engine engine = this.presentable.getEngine();
		if (engine != null) {
			VMethodsInfo vmethods = ((VMethodsInfo)engine.getVMethods());
			if (vmethods.getCount() == 0) {
				throw ErrorLogger.wrapError(new RuntimeException(SharedUtils.formatSafe(Messages.CONTROL_ENGINE_NOT_READY, getClass().getSimpleName())));
			}
		}
	}

	@Override
	public boolean contains(double x, double y) {
		// The point is first moved into this shape's local frame, undoing position, rotation and
		// scale, and then tested against the width-by-height rectangle.
		return PresentationProperties.rectangleContains(
				PresentationProperties.toLocalX(x, y, this.x, this.y, this.rotation, this.scaleX),
				PresentationProperties.toLocalY(x, y, this.x, this.y, this.rotation, this.scaleY),
				this.width, this.height);
	}

	@Override
	public Presentable getPresentable() {
		return this.presentable;
	}
	@Deprecated
	@Override
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		// Only a Presentable owner is stored here. Any other owner goes to the superclass
		// handling.
		if (owner instanceof Presentable) {
			this.presentable = (Presentable)owner;
		} else {
			super.restoreOwner(owner);
		}
	}

	@Override
	protected Shape createShapeInGroup(ShapeGroup group) {
		// Controls cannot be copied into a ShapeGroup.
		throw new UnsupportedOperationException(Messages.SHAPE_GROUP_UNSUPPORTED);
	}

	@Override
	public Shape clone() {
		return super.clone();
	}

	@Override
	protected void postSVGAttributes(List<String> attributes, List<String> values, boolean drawAsInCreateIcon) {
		super.postSVGAttributes(attributes, values, drawAsInCreateIcon);
		// "enabled" is written only when it has been marked changed, so an unchanged state is not
		// sent again.
		if (isPropertyChanged(PresentationProperties.ENABLED)) {
			addEnabledAttribute(attributes, values);
		}
	}

	protected void addEnabledAttribute(List<String> attributes, List<String> values) {
		PresentationProperties.addAttribute(attributes, values, "enabled", enabled);
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean drawAsInCreateIcon) {
		super.postSVGShapeSpecificAttributes(attributes, values, drawAsInCreateIcon);
		PresentationProperties.addAttribute(attributes, values, "width", this.getWidth());
		PresentationProperties.addAttribute(attributes, values, "height", this.getHeight());
	}
}
