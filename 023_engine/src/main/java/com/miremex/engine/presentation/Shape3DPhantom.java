/*
 * Wraps another Shape and positions it at x, y, z. It rotates the shape about Z through the
 * inherited rotation and tilts it by rotationX and rotationY. In 2D the tilts become
 * foreshortening: width is scaleX·cos(rotationY) and height is scaleY·cos(rotationX). The same
 * pair transforms the graphics before the inner shape is drawn and maps click points into the
 * inner shape's coordinates. The wrapper counts as active, interactive or clickable only when the
 * inner shape is non-null and agrees. For rendering, it adds a rotation command and, when the
 * inner shape is a PresentableElement, a clip command. Setters raise FLAG_INTERACTION or
 * FLAG_ORDER so that updateParts re-emits only the changed command.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Locatable3D;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.drawing.ClipCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.SizeCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.presentation.PresentableElement;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 *  Shape wrapper rotatable around X, Y and Z axes that draws a contained shape.
 */
public class Shape3DPhantom extends Shape3D implements Locatable3D, PresentableElement {

    private static final long serialVersionUID = 8618579946916385176L;

    /**
     * May be null; draw and updateDynamicProperties dereference it only after isActive or
     * isInteractive, which already require it to be non-null.
     */
    Shape shape;

    protected double rotationY = 0.0;

    protected double rotationX = 0.0;

    /** @exclude */
    @MireMexCustomSerialization
    private transient Presentable contextPresentable;

    /**
     * Leaves shape null, so the phantom stays inactive and unclickable until setShape is called.
     */
    public Shape3DPhantom() {

    }

    public Shape3DPhantom(boolean interactive, double x, double y, double z, double rotation, Shape shape) {
        // Takes the draw mode from the wrapped shape, falling back to the default 2D/3D mode when
        // shape is null.
        this(shape!=null?shape.getDrawMode():draw2D3DMode, interactive, x, y, z, rotation, shape);
    }

    public Shape3DPhantom(ShapeDrawMode drawMode,  boolean interactive, double x, double y, double z, double rotation, Shape shape) {
        this.setDrawMode(drawMode);
        this.clickable = interactive;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.z = z;
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape value) {
        // Reassigning the same instance skips the order flag.
        if (value == this.shape) {
            return;
        }
        // FLAG_ORDER is needed whenever the old or new shape is a PresentableElement, because that
        // decides whether the clip command exists and what it carries.
        if(this.shape instanceof PresentableElement || value instanceof PresentableElement) {
            setFlags(FLAG_ORDER);
        }
        this.shape = value;
    }

    @Override
    protected boolean isInteractive(boolean recording) {
        return super.isInteractive(recording) && shape!=null && shape.isInteractive(recording);
    }

    @Override
    protected boolean isActive(boolean recording) {
        return super.isActive(recording) && shape != null && shape.isActive(recording);
    }

    @Override
    boolean isSelectable(boolean design) {
        // In design mode the inner shape must also be clickable; outside design mode only the
        // superclass decides.
        return super.isSelectable(design) && (!design || shape == null || shape.clickable);
    }

    @MireMexCustomProposalPriority(-2)
    @Override
    public void updateDynamicProperties(boolean design) {
        if (!isInteractive(design)) {
            return;
        }
        shape.updateDynamicProperties(design);
    }

    @Override
    public void draw(Panel panel, Graphics2D graphics, AffineTransform at, boolean animated) {
        if (!isActive(animated)) {
            return;
        }
        // Applies position, Z rotation and the projected sizes to the graphics, then re-reads the
        // transform so the inner shape draws under the combined transform.
        LineArrowGeometry.applyTransform(graphics, at, x, y, rotation, getProjectedWidth(), getProjectedHeight());
        at = graphics.getTransform();
        shape.draw(panel, graphics, at, animated);
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel panel, boolean design) {
        if(!getDrawMode().has3D()) {
            return;
        }
        // Proceeds if the phantom has its own 3D element or the inner shape can contribute one.
        if(get3DElement_xjal() == null && !(shape instanceof PresentableElement)) {
            //A shape (such as an empty group) that doesn't produce any elements in a 3d scene.
            return;
        }
        if(isSelectable(design)){
            //Important! shape in Shape3DPhantom could relate to a different presentable than it's parent phantom
            if(shape instanceof PresentableElement && shape.getPresentable() == null && getPresentable() != null) {
                ((PresentableElement)shape).setContextReference_xjal(getPresentable());
            }
        }
        // The inner shape is updated before the phantom's own world placement.
        if(shape != null) {
            shape.update3D(panel, design);
        }
        updateWorld3D(panel, design);
    }

    @MireMexLegacyAPI
    @Override
    public boolean canHandleClick(boolean isAnimation) {
        // A null shape makes the phantom unclickable, which lets onClickAt dereference shape after
        // this check.
        return super.canHandleClick(isAnimation) && shape != null;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickAt(double x, double y, boolean clickMode) {
        if (!canHandleClick(clickMode)) {
            dirty = false;
            return false;
        }
        // Maps the click into the inner shape's frame, using the projected width and height as
        // scale factors.
        double localX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, getProjectedWidth());
        double localY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, getProjectedHeight());
        boolean onClickApplied = shape.onClickAt(localX, localY, clickMode);
        // The hit state comes from the inner shape, not from any test on the phantom itself.
        dirty = shape.dirty;
        if (onClickApplied) {
            return true;
        }
        if (dirty) {
            // When the inner shape was hit but did not handle the click, the phantom's own onClick
            // gets the original, untransformed coordinates.
            return onClick(x, y);
        }
        return false;
    }

    @Override
    public boolean contains(double x, double y) {
        if (shape == null) {
            return false;
        }
        double localX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, getProjectedWidth());
        double localY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, getProjectedHeight());
        return shape.contains(localX, localY);
    }

    @Override
    public final Shape3DPhantom clone() {
        return (Shape3DPhantom) super.clone();
    }

    @Override
    public void setRotation(double value) {
        super.setRotation(value);
    }

    public void setRotationZ(double value) {
        // Z rotation and the inherited rotation are the same value; setRotation and setRotationZ
        // are interchangeable.
        super.setRotation(value);
    }

    public void setRotationY(double value) {
        // An unchanged value skips the flag, so updateParts does not resend the rotation command.
        if (this.rotationY == value) {
            return;
        }
        this.rotationY = value;
        setFlags(FLAG_INTERACTION);
    }

    public void setRotationX(double value) {
        if (this.rotationX == value) {
            return;
        }
        this.rotationX = value;
        setFlags(FLAG_INTERACTION);
    }

    @Override
    public double getRotation() {
        return super.getRotation();
    }

    public double getRotationZ() {
        return super.getRotation();
    }

    public double getRotationY() {
        return rotationY;
    }

    public double getRotationX() {
        return rotationX;
    }

    double getProjectedWidth() {
        // For example, scaleX 2 with rotationY 0 gives 2, and rotationY π/3 gives 1; past π/2 the
        // cosine turns negative and the projection mirrors.
        return this.scaleX * Math.cos(rotationY);
    }

    double getProjectedHeight() {
        return this.scaleY * Math.cos(rotationX);
    }

    private SizeCommand createRotationElement() {
        // Carries rotationY and rotationX, which have no 2D transform, to the 3D side.
        return new SizeCommand(this, rotationY, rotationX);
    }

    @Override
    protected int partCount() {
        // One slot always goes to the rotation command; a second exists only while the inner shape
        // is a PresentableElement.
        return super.partCount()
            + 1
            + (shape instanceof PresentableElement ? 1 : 0)
        ;
    }

    @Override
    protected DrawCommand[] collectParts() {
        DrawCommand[] parts = super.collectParts();
        int t = super.partCount();
        // Writes at the first index after the superclass's parts, matching the order counted in
        // partCount.
        parts[t] = createRotationElement();
        if (shape instanceof PresentableElement) {
            parts[t + 1] = createPresentableElement();
        }
        return parts;
    }

    private ClipCommand createPresentableElement() {
        // Carries null when the shape is not a PresentableElement, so a FLAG_ORDER update after
        // swapping in a plain shape still emits a command, with no element.
        return new ClipCommand(this, shape instanceof PresentableElement ? (PresentableElement) shape : null);
    }

    @Override
    protected void updateParts(RenderVisitor visitor) {
        super.updateParts(visitor);
        // Each flag re-emits only its own command, on top of the superclass's incremental updates.
        if (hasFlags(FLAG_INTERACTION)) {
            visitor.visit(createRotationElement());
        }
        if (hasFlags(FLAG_ORDER)) {
            visitor.visit(createPresentableElement());
        }
    }

    @Override
    public Presentable getPresentable() {
        Presentable presentable = super.getPresentable();
        // Falls back to the context presentable, which a parent phantom sets in update3D when the
        // wrapped shape has no presentable of its own.
        return presentable != null ? presentable : contextPresentable;
    }

    /** @exclude */
    @MireMexInternalAPI
    @Override
    public void setContextReference_xjal(Presentable presentable) {
        this.contextPresentable = presentable;
    }
}
