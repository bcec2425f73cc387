package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Random;

import javax.swing.JComponent;

/**
 * The base class of particular control objects.
 */
public abstract class ShapeControl extends ShapeInputControl implements OwnerRestorer {
    private static final long serialVersionUID = -6664736475155082359L;
    @MireMexCustomSerialization
    protected transient Presentable presentable;
    private transient boolean attached;

    protected final int controlIndex;
    protected final int controlSubIndex;
    
    /**
     * Used as the bounds for clicks, contains and random points.
     */
    protected double width;
    protected double height;
    
    public enum ValueType{
    	TYPE_DOUBLE,
    	TYPE_INT,
    	TYPE_STRING
   }
    
    /**
     * Data type which can be taken by this value
     */ 
    public static final ValueType TYPE_DOUBLE = ValueType.TYPE_DOUBLE;
    public static final ValueType TYPE_INT = ValueType.TYPE_INT;
    public static final ValueType TYPE_STRING = ValueType.TYPE_STRING ;
	
	/**
	 * Indicates that control events should be applied immediately instead of being postponed.
	 */
	protected transient boolean immediate = false;
	
	/**
	 * Indicates that control events should not be fired.
	 */
	protected transient boolean silent = false;

    /**
	 * This function is called when the control value is changed. It must be overridden in a child class
	 */
	@MireMexInternalCodegenAPI
    public abstract void action();

    public abstract JComponent getJComponent();
    
    /**
    * Make the control selectable or not.
    */
    public void setEnabled(boolean value) {
        // The enabled state lives only in the Swing component.
        getJComponent().setEnabled(value);
    }
    
    /**
     * Get whether the control is selectable.
     */
    public boolean isEnabled() {
        return getJComponent().isEnabled();
    }
	
	/**
	 * Sets the value of the control to default.
	 */
	public void setValueToDefault() {				// nothing to reset by default
	}
	
	
	/**
     * Sets the width of the shape.
     */
    public void setWidth(double value) {
        width = value;
    }
    
    /**
     * Gets the width of the shape.
     */
    public double getWidth() {
        return width;
    }
    
    /**
     * Sets the height of the shape.
     */
    public void setHeight(double value) {
        height = value;
    }
    
    /**
     * Gets the height of the shape.
     */
    public double getHeight() {
        return height;
    }
    
    @Override
    public Point randomPointInside(Random random) {
        return UtilitiesDrawing.randomPointInShape(this, random, width, height);
    }

    
    
    /**
     * Constructor
     * @param presentable		Object on which the control is placed
     * @param clickable			Can react to mouse clicks
     * @param x			X-position
     * @param y			Y-position
     * @param width		Width
     * @param height	Height
     */
    protected ShapeControl(Presentable presentable, boolean clickable, double x, double y, double width, double height) {
        this.presentable = presentable;
        this.clickable = clickable;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Controls built this way use index -1 and subindex 0, and stay unattached.
        this.controlIndex = -1;
        this.controlSubIndex = 0;
    }

    /**
     * Internal constructor to create control from code
     * @param presentable            Object on which the control is placed
     * @param controlIndex           Control index
     * @param controlSubIndex        control subindex
     */
    protected ShapeControl(Presentable presentable, int controlIndex, int controlSubIndex) {
        this.presentable = presentable;
        this.controlIndex = controlIndex;
        this.controlSubIndex = controlSubIndex;
        // Code-created controls start attached. Position and size are left at their defaults for
        // the caller to set.
        attached = true;
    }
  

   
    
    /**
     * Indicates that control was activated, and schedules action() to be called
     */
    void notifyValueChanged() {		// the control has been activated
		if (silent) {
            return;
        }
		// Silent is checked first, so it overrides immediate. Immediate changes run action()
		// synchronously; others are handed to the control manager.
		if (immediate) {
            applyChange();
        } else {
			presentable.getShapeControlManager().executeControlAction(this);
        }
	}


    void applyChange() {
        // The control action runs before the owning agent's onChange.
        action();
        // the owning agent is notified about the change
        Presentable presentable = getPresentable();
        if (presentable instanceof Agent) {
            ((Agent) presentable).onChange();
        }
    }

    void setAttached(boolean attached) {
        this.attached = attached;
    }

    boolean isAttached() {
        return attached;
    }

    void updatePanelMembership(boolean inPanel) {
        // Returns early when membership already matches, so the component is never added or
        // removed twice.
        if (inPanel == isInPanel()) return;
        if (inPanel) {
            presentable.getPresentation().getPanel().add(getJComponent());
        } else {
            presentable.getPresentation().getPanel().remove(getJComponent());
        }
    }

    boolean isInPanel() {
        // The parent is compared by identity with the presentation panel.
        if (getJComponent().getParent() == presentable.getPresentation().getPanel()) {
            return true;
        }
        return false;
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickAt(double x, double y, boolean externalAreaClick) {
		if (!canHandleClick(externalAreaClick)) {
			// A click the control cannot handle clears dirty.
			dirty = false;
			return false;
		}
		// Undoes position and rotation so bounds can be tested in local coordinates.
		double pX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, scaleX);
        double pY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		// dirty records whether the click landed inside the control bounds.
		dirty = LineArrowGeometry.isInsideBounds(pX, pY, width, height);
        if (dirty) {
            return onClick(pX, pY);
        }
        return false;
	}

    @Override
    public boolean contains(double x, double y) {
        double localX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, scaleX);
        double localY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, scaleY);
        return LineArrowGeometry.isInsideBounds(localX, localY, width, height);
    }
    
    boolean matches(Presentable p, int controlIndex, int controlSubIndex) {
        if (p == presentable && controlIndex == this.controlIndex && controlSubIndex == this.controlSubIndex) {
            return true;
        }
        return false;
    }

    @Override
    public Presentable getPresentable() {
        return presentable;
    }
    
    /**
     * Restores the owner when deserializing object.
     * @param component Owner object
     */
    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object component) {
        // Owners that are not Presentable are left to the superclass.
        if (component instanceof Presentable) {
            this.presentable = (Presentable)component;
        } else {
            super.restoreOwner(component);
        }
    }
    
    @MireMexInternalAPI
    public void update() {	}
    
    
    @Override
    public void draw(Panel currentPanel, Graphics2D graphics, AffineTransform additionalTransform, boolean forScreen) {
        if (!isActive(forScreen)) {
            return;
        }
        LineArrowGeometry.drawControl(currentPanel, graphics, additionalTransform, this);
    }

    static void applyBackground(JComponent comp, Color background) {
        // Compared by identity, so another Color with equal components is still applied.
        if (background == UtilitiesColor.CONTROL_DEFAULT) {
            return;
        }
        if (background != null) {
            // A fully transparent color makes the component non-opaque instead of setting a
            // background; null leaves the background unchanged.
            if (background.getAlpha() == 0) {
                comp.setOpaque(false);
            } else {
                comp.setBackground(background);
            }
        }
    }

    static void applyForeground(JComponent comp, Color foreground) {
        if (foreground == UtilitiesColor.CONTROL_DEFAULT) {
            return;
        }
        // A null foreground is passed on, which Swing treats as inheriting the parent's color.
        comp.setForeground(foreground);
    }

    @Override
    protected Shape cloneInGroup(ShapeGroup group) {
        // Controls cannot be cloned into a group.
        throw new UnsupportedOperationException(UiMessages.OPERATION_NOT_SUPPORTED);
    }

    @Override
    public Shape clone() {
        return super.clone();
    }

    @Override
    protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
        super.addSVGAttributes(names, values, publicOnly);
        addSVGAttribute(names, values, "width", width);
        addSVGAttribute(names, values, "height", height);
        addSVGAttribute(names, values, "enabled", isEnabled());
    }
}
