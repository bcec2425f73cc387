package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesZOrder;

/**
* Base class for shape-based markup elements which support "public"/"private" access modifiers.
*/
public abstract class MarkupShape extends AbstractMarkup implements HasLevel {
	static final boolean debugEnabled = false;
	static final boolean traceEnabled = false;

	private static final long serialVersionUID = 7870224610102917563L;
	
	/**
	 * Null until setDrawMode or getDrawMode fixes it. Once non-null it is never changed.
	 */
	private ShapeDrawMode drawMode = null;

	/**
	 * "public"/"private" access modifier for this markup element.
	 */
	protected boolean publicFlag = true;

	transient Agent owner;
	
	protected boolean clickHandled;


	static final ShapeDrawMode defaultDrawMode = ShapeDrawMode.SHAPE_DRAW_2D3D;

	public MarkupShape() {		
	}

	public MarkupShape(Agent agent) {
		this.owner = agent;
	}

	public MarkupShape(Agent agent, ShapeDrawMode drawMode, boolean publicFlag) {
		this.owner = agent;
		this.drawMode = drawMode;
		this.publicFlag = publicFlag;
	}

	@Override
	public boolean isPublic() {
		// A private element is never public, whatever the superclass reports.
		return super.isPublic() && publicFlag;
	}

	@Deprecated
	public final void initialize() {
	}

	@Override
	void doInitialize() {
		// The owner must be given by a constructor or setOwner before initialization.
		if(owner == null) {
			throw error(Messages.OWNER_NOT_SET);
		}
	}

	/**
	 * Sets the owner (containing agent) of this markup element.
	 * 
	 * @param owner the new owner
	 */
	public void setOwner(Agent owner) {
		this.owner = owner;
	}
	
	@MireMexInternalAPI
	public boolean isClickHandled() {
		return clickHandled;
	}
	
	/** Click handler. */
	@MireMexInternalCodegenAPI
	public boolean onClick(double x, double y) {
		return false;
	}
	
	/**
	 * Whether given x, y coordinates are "inside" this markup element, i.e. are close enough to it.
	 *
	 * @param x the x-coordinate to check.
	 * @param y the y-coordinate to check.
	 * @return whether the point with coordinates (x,y) is inside 
	 */
	public abstract boolean contains(double x, double y);

	/**
	 * Sets the draw mode of this shape.
	 * <p/>
	 * Draw mode can be set only once, and cannot be modified later.
	 *
	 * @param drawMode the new draw mode
	 */
	public void setDrawMode(ShapeDrawMode drawMode) {
		if(drawMode == null) {
			throw new RuntimeException(SharedUtils.formatSafe(Messages.NULL_ARGUMENT, "drawMode"));
		}
		// Setting the same mode again does nothing, but any different mode after the first one
		// throws.
		if(drawMode == this.drawMode) {
			return;
		}
		if(this.drawMode != null) {
			throw new RuntimeException(SharedUtils.formatSafe(Messages.DRAW_MODE_ALREADY_SET, this.drawMode, drawMode, getName()));
		}
		this.drawMode = drawMode;
	}

	/**
	 * Returns the drawMode set via {@link #setDrawMode}.
	 * If drawMode wasn't set then the default drawMode is set and returned.
	 *
	 * @return drawMode of this markup
	 */
	@Override
	@MireMexCustomProposalPriority(-100)
	public ShapeDrawMode getDrawMode() {
		if(drawMode == null) {
			// Reading the mode also stores the default. After that, setDrawMode with any other
			// mode throws.
			return drawMode = defaultDrawMode;
		} else {
			return drawMode;
		}
	}

	public String getFullName() {
		// Without an owner, only the element's own name is returned.
		if(owner != null) {
			return owner.getFullName() + '.' + getName();
		}
		return getName();
	}
	
	/**
	 * Returns agent that this markup is shown "on top of".
	 *
	 * @return presentable for this markup
	 */
	@Override
	@MireMexInternalAPI
	public Agent getPresentable() {
		return owner;
	}

	@Override
	public Agent getSpace() {
		return owner;
	}
	
	@Override
	public abstract Level getLevel();
	
	@MireMexInternalAPI
	public double getOutsideLevelZ() {
		// A shape outside any level is taken to be at z = 0.
		return getLevel() == null? 0: getLevel().getZ();
	}

	/**
	 * Removes this markup, so it will no longer be seen in presentation.
	 */
	@Override
	public boolean remove() {
		Shape parentShape = getParentShape();
		// Only an element held by a top-level presentation group can be removed. Otherwise nothing
		// changes and false is returned.
		if (parentShape instanceof ShapeTopLevelPresentationGroup) {
			return ((ShapeTopLevelPresentationGroup) parentShape).remove(this);
		} else {
			return false;
		}
	}
	
	@Override
	public final RuntimeException error(String message) {
		// Subclass hook that runs before the message is built.
		beforeError();
		message = 
			getName() + " (" + ObjectDescriptions.getOriginalClass(getClass()).getSimpleName() + ") : "
			+ message;
		
		if(owner != null) {
			return owner.error(message);
		} else {
			return ObjectDescriptions.createError(message);
		}
	}

	final RuntimeException formatError(String message, Object... args) {
		return error(SharedUtils.formatSafe(message, args));
	}

	void beforeError() {
		// does nothing by default
	}

	@Override
	public boolean isOnly3D() {
		return !getDrawMode().has2D();
	}

	@Override
	public void bringAnimationToFront() {
		Shape parentShape = getParentShape();
		// Z-order changes apply only inside a top-level presentation group; elsewhere these calls
		// do nothing.
		if (!(parentShape instanceof ShapeTopLevelPresentationGroup)) {
			return;
		}
		UtilitiesZOrder.moveMarkupToBorderInternal(this, (ShapeTopLevelPresentationGroup) parentShape, true);
	}

	@Override
	public void sendAnimationToBack() {
		Shape parentShape = getParentShape();
		if (!(parentShape instanceof ShapeTopLevelPresentationGroup)) {
			return;
		}
		UtilitiesZOrder.moveMarkupToBorderInternal(this, (ShapeTopLevelPresentationGroup) parentShape, false);
	}

	@Override
	public void bringAnimationForward(Object object) {
		Shape parentShape = getParentShape();
		if (!(parentShape instanceof ShapeTopLevelPresentationGroup)) {
			return;
		}
		UtilitiesZOrder.moveShapeInternal(this, object, (ShapeTopLevelPresentationGroup) parentShape, true);
	}

	@Override
	public void sendAnimationBackward(Object object) {
		Shape parentShape = getParentShape();
		if (!(parentShape instanceof ShapeTopLevelPresentationGroup)) {
			return;
		}
		UtilitiesZOrder.moveShapeInternal(this, object, (ShapeTopLevelPresentationGroup) parentShape, false);
	}
}
