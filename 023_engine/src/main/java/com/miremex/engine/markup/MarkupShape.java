/*
 * Base for markup shapes that belong to an owner agent. It holds the draw mode, the clickability
 * and the 3D element handle shared by the drawing and click code. initialize checks only once that
 * an owner is set, so setOwner or the owning constructor must come first. Errors are built through
 * error, which prefixes the shape name and delegates to the owner when there is one.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.PresentableElement;
import com.miremex.engine.presentation.Element3D_xjal;
import com.miremex.engine.presentation.ElementOf3DScene;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Base class for markup shapes that belong to an owner agent and can be drawn in 2D and/or 3D.
 *
 * @see #getDrawMode()
 */
public abstract class MarkupShape extends AbstractMarkup implements PresentableElement, ElementOf3DScene {
	
	static final boolean logEnabled = false;
	static final boolean traceEnabled = false;
	
	private static final long serialVersionUID = 7870224610102917563L;

	/**
	 * Stays null until it is set or first read; getDrawMode then fixes the default.
	 */
	private ShapeDrawMode drawMode = null;
	protected boolean clickable = true;
	/* package */ @MireMexCustomSerialization transient Agent owner;
	
	protected boolean clickHandled;
	
	transient Element3D_xjal element3D;
	private transient boolean pendingRebuild;
	private transient boolean cached;
	private transient boolean dirtyBounds;
	private transient boolean needsRefresh3D;
	
    static final ShapeDrawMode DEFAULT_DRAW_MODE = ShapeDrawMode.SHAPE_DRAW_2D3D;

	public MarkupShape() {
	}
	
	public MarkupShape(Agent owner, ShapeDrawMode drawMode, boolean clickable) {
		this.owner = owner;
		this.drawMode = drawMode;
		this.clickable = clickable;
	}

	@Override
	public final void initialize() {
		if (!initialized) {
			checkOwner();
			initialized = true;
		}
	}
	
	void checkOwner() {
		if (owner == null) {
			// A shape cannot be initialized without an owner agent.
			throw error(UiMessages.OWNER_NOT_SET);
		}
	}

	public void setOwner(final Agent owner) {
		this.owner = owner;
	}

	//////////////////
	// Geometry API //
	//////////////////

	@MireMexInternalCodegenAPI
	public boolean onClickAt(final double x, final double y, final boolean alt) {
		// Default click handling does nothing and reports the click as not consumed.
		return false;
	}

	/** Returns true if a flag that given click was handled by onClickAt() - no further processing needed. */
	@MireMexInternalAPI
	public boolean isClickHandled() {
		return clickHandled;
	}
	
	@Override
	@MireMexInternalAPI
	public void update3D(final Panel panel, final boolean realTime) {
	}

	@MireMexInternalCodegenAPI
	public boolean onClick(final double x, final double y) {
		return false;
	}

	public abstract boolean contains(double x, double y);
	
	//////////////
	// Drawing  //
	//////////////
	
	public abstract void draw(Panel panel, Graphics2D g2d, AffineTransform at, boolean isSelected);

	@Override
	@MireMexInternalAPI
	public void refreshNonPublic3D() {
		// Only non-clickable shapes record a pending 3D refresh; clickable ones return at once.
		if (clickable) {
			return;
		}
		needsRefresh3D = true;
	}

	protected boolean checkEnabled(final boolean isOnClick) {
		// Non-click queries ignore clickable, while click queries need it. Either way the shape
		// must be visible, and its aggregator, if any, must show it for this kind of query.
		// Example: an invisible clickable shape returns false for both.
		if (!isOnClick || clickable) {
    		if (isVisible()) {
		    	AbstractMarkupAggregator aggregator = getAggregator();
		    	if (aggregator == null || aggregator.isVisibleFor(isOnClick)) {
		    		return true;
		    	}
    		}
		}
		return false;
	}

	public void setDrawMode(ShapeDrawMode drawMode) {
	    if (drawMode == null) {
	        throw new RuntimeException(String.format(UiMessages.NULL_PARAMETER, "drawMode"));
	    }
	    // The draw mode can be assigned only once: repeating the same mode is allowed, changing it
	    // throws. Because getDrawMode stores the default, a change after any read also throws.
	    if (drawMode == this.drawMode) {
	        return; // same mode can be set repeatedly
	    }
	    if (this.drawMode != null) {
	        throw new RuntimeException(String.format(UiMessages.DRAW_MODE_CHANGE, this.drawMode, drawMode, getName()));
	    }
	    this.drawMode = drawMode;
	}
	
	@MireMexCustomProposalPriority(-100)
	public ShapeDrawMode getDrawMode() {
		if (drawMode == null) {
			// Stores the default lazily so that later reads and setDrawMode agree.
			drawMode = DEFAULT_DRAW_MODE;
		}
		return drawMode;
	}

	/* package */ String getQualifiedName() {
		if (owner != null) {
			// Example: owner full name "root.a" and name "n" give "root.a.n".
			return owner.getFullName() + '.' + getName();
		} else {
			return getName();
		}
	}
	
	@Override
	@MireMexInternalAPI
	public Element3D_xjal get3DElement_xjal() {
		return element3D;
	}

	@Override
	@MireMexInternalAPI
	public void set3DElement_xjal(final Element3D_xjal element3d) {
		this.element3D = element3d;
	}
	
	@Override
	@MireMexInternalAPI
	public void setContextReference_xjal(final Presentable p) {
		// Do nothing.
	}
	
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
	public final RuntimeException error(final String msg) {
		// prepareError runs first as a hook for subclasses. The owner's error is used when an
		// owner is set, otherwise a plain runtime error.
		prepareError();
		String qualifiedMessage = getName() + " : " + msg;
		return owner != null ? owner.error(qualifiedMessage) : EngineUtils.runtimeError(qualifiedMessage);
	}

	final RuntimeException formatError(final String messageFormat, final Object... args) {
		return error(String.format(messageFormat, args));
	}
	
	void prepareError() {
	}
	
}
