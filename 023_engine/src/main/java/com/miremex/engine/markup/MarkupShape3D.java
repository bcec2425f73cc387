/*
 * Adds 3D change tracking to markup shapes. Setters set bits in dirtyFlags. registerIn3D sends the
 * elements to the panel's 3D world the first time, and afterwards only flushes changes through
 * flush3D, which clears all bits. A new shape starts with only FLAG_CREATED set. The first
 * registration clears it before sending the composite of the shape group, enabled state and
 * transform commands. Shapes not enabled for 3D are sent a reset command instead.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.CompositeCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.EnabledElement;
import com.miremex.engine.internal.drawing.GroupCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.ResetCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/** Abstract base class for markup shapes
 * which can be drawn in 3D space and handle click interactions.
 */
public abstract class MarkupShape3D extends MarkupShape {

	private static final long serialVersionUID = 5405632004795591955L;
	
    static final int
        FLAG_CREATED,
        FLAG_VISIBILITY,
        FLAG_GEOMETRY,
        FLAG_SHAPE,
        FLAG_COLOR,
        FLAG_TRANSFORM,
        FLAG_LINE_STYLE,
        FLAG_ORDER,
        FLAG_TEXTURE,
        FLAG_OPACITY,
        FLAG_LAYER,
        FLAG_LOCATION,
        FLAG_SCALE,
        FLAG_FILL,
        FLAG_LINE_COLOR,
        FLAG_LINE_WIDTH;
    
    static {
        // Each flag takes the next bit: FLAG_CREATED is 1, FLAG_VISIBILITY is 2 and FLAG_GEOMETRY
        // is 4, up to FLAG_LINE_WIDTH at 1 << 15.
        int bit = 0;
        FLAG_CREATED = 1 << bit++;
        FLAG_VISIBILITY = 1 << bit++;
        FLAG_GEOMETRY = 1 << bit++;
        FLAG_SHAPE = 1 << bit++;
        FLAG_COLOR = 1 << bit++;
        FLAG_TRANSFORM = 1 << bit++;
        FLAG_LINE_STYLE = 1 << bit++;
        FLAG_ORDER = 1 << bit++;
        FLAG_TEXTURE = 1 << bit++;
        FLAG_OPACITY = 1 << bit++;
        FLAG_LAYER = 1 << bit++;
        FLAG_LOCATION = 1 << bit++;
        FLAG_SCALE = 1 << bit++;
        FLAG_FILL = 1 << bit++;
        FLAG_LINE_COLOR = 1 << bit++;
        FLAG_LINE_WIDTH = 1 << bit++;
        // Guards the int mask, since more than 32 flags would not fit in it.
        if (bit > 32) {
        	throw new RuntimeException("bit: " + bit);
        }
    }

    int dirtyFlags;

    static final double ZERO_OFFSET = 0.0;
	
	public MarkupShape3D() {
	    this.resetFlags();
	}

    final void markDirty(int flag) {
        this.dirtyFlags |= flag; 
    }
    final boolean isFlagSet(int flag) {
        // True only when every bit of the given mask is set, so a combined mask needs all of its
        // flags.
        return (this.dirtyFlags & flag) == flag; 
    }
    final boolean isFlagClear(int flag) {
        return (this.dirtyFlags & flag) == 0; 
    }
    private void resetFlags() {
        this.dirtyFlags = FLAG_CREATED; // all flags clear except "CREATED" flag.
    }
	
	public MarkupShape3D(Agent owner, ShapeDrawMode drawingType, boolean clickable) {
		super(owner, drawingType, clickable);
		resetFlags();
	}

	//////////////////
	// Geometry API //
	//////////////////

	@Override
    public void setVisible(final boolean vis) {
	    // An unchanged value leaves the flags clean, so no 3D update is sent.
	    if (vis == this.visible) return;
		this.visible = vis;
		this.markDirty(FLAG_VISIBILITY);
	}
	
	@Override
	protected void onVisibilityChanged() {
	    // Only becoming visible marks the flag; hidden elements are reset at registration.
	    if (this.visible) {
	        markDirty(FLAG_VISIBILITY);
	    }
	    // invisible elements are handled when trying to register element.
	    // no operations with dirty flag required.
	}

	final boolean registerIn3D(final Panel presentation, boolean isOnClick) {

		RenderVisitor visitor = presentation.getWorld3D();
		// Without a 3D world, or when the shape is disabled, the element is reset through the
		// visitor if there is a world, else just dropped locally.
		if (visitor != null && isEnabled3D(isOnClick)) {
			if (this.element3D == null) {
                // FLAG_CREATED is cleared once the elements are built here, so it does not count
                // as a pending change later.
                this.dirtyFlags &= ~FLAG_CREATED;
                visitor.visit(new CompositeCommand(this, createElements()));
			} else {
			    this.flush3D(visitor); // element does not care about "visitor" value if its not dirty.
			}
			return true;			
		} else {
			if (visitor != null) {
                visitor.visit(new ResetCommand(this));
			} else {
                this.element3D = null;
			}
			return false;
		}
	}

    DrawCommand[] createElements() {
        // The array size comes from getElementCount, but exactly three entries are filled here, so
        // overriding one needs a matching override of the other.
        DrawCommand[] result = new DrawCommand[getElementCount()];
        int idx = 0;
        result[idx++] = createShapeElement();
        result[idx++] = createMainElement();
        result[idx++] = createTransformElement();
        return result;
    }

    void flush3D(RenderVisitor visitor) {
        // Nothing is sent while no flag is set.
        if (this.dirtyFlags == 0) {
            return;
        }
        this.addToWorld(visitor);
        this.dirtyFlags = 0;
    }
    
    void addToWorld(RenderVisitor visitor) {
        /* only visibility is handled here;
         * after invocation of setVisible() the visibility flag is marked as dirty.
         */
        if (isFlagSet(FLAG_VISIBILITY)) {
            // The enabled element carries the current effective visibility, so one command covers
            // both showing and hiding.
            visitor.visit(createMainElement());
        }
    }

    EnabledElement createMainElement() {
        return new EnabledElement(this, this.isEffectivelyVisible());
    }

    GroupCommand createShapeElement() {
        if (getPresentable() != null) {
            ShapeTopLevelPresentationGroup presentation = 
                    (ShapeTopLevelPresentationGroup) getPresentable().getPersistentShape(0);
            return new GroupCommand(this, presentation);
        } else {
            throw new RuntimeException(String.format(UiMessages.NO_PRESENTABLE, this, this.getPresentable()));
        }
    }

    RotationCommand createTransformElement() {
        return new RotationCommand(this, 0, 0, 0, 1, 1, 1, 0);
    }
    
    int getElementCount() {
        return 3;
    }

    @Override
	protected boolean checkEnabled(final boolean isOnClick) {
		// Shapes whose draw mode lacks 2D are never enabled for 2D drawing or clicks.
		if (this.getDrawMode().has2D()) {
			return super.checkEnabled(isOnClick);
		}
		return false;
	}

	boolean isEnabled3D(final boolean isOnClick) {
		// Unlike checkEnabled, visibility is not checked here; it travels in the enabled element
		// instead, and the aggregator is asked isAllowedFor.
		if (!isOnClick || clickable) {
			AbstractMarkupAggregator aggregator = this.getAggregator();
			if (aggregator == null || aggregator.isAllowedFor(isOnClick)) {
				return true;
			}
		}
		return false;
	}

}
