/*
 * Describes a 3D model loaded from a folder and file name, with an optional flat image region used
 * for 2D drawing and hit-testing. The constructor fixes all of its geometry. The uniform scale is
 * copied into scaleX, scaleY and scaleZ. The image rectangle is kept only when both its width and
 * height are positive; otherwise every rectangle field is -1. onClickAt, contains and draw each
 * divide the current scaleX and scaleY by the construction scale, offset the image origin by that
 * relative scale, and then test or draw inside the rectangle. The axis order and mirroring flag go
 * to rendering as one extra draw command after the superclass's parts.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.AxisOrderElement;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A 3D object loaded from a file, with an optional 2D image and optional custom colors.
 */
public class Shape3DObject extends Shape3D implements OwnerRestorer {

    private static final long serialVersionUID = 8151170622059600694L;

    /**
     * Corresponds to axis order "X, Y, Z".
     *
     * @deprecated use {@link Object3DAxisOrder#OBJECT_3D_XYZ_AXIS_ORDER} instead
     */
    @Deprecated
    public static final Object3DAxisOrder XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;

    /**
     * Corresponds to axis order "Y, Z, X".
     *
     * @deprecated use {@link Object3DAxisOrder#OBJECT_3D_YZX_AXIS_ORDER} instead
     */
    @Deprecated
    public static final Object3DAxisOrder YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;

    /**
     * Corresponds to axis order "Z, X, Y".
     *
     * @deprecated use {@link Object3DAxisOrder#OBJECT_3D_ZXY_AXIS_ORDER} instead
     */
    @Deprecated
    public static final Object3DAxisOrder ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

    /**
     * Owner used to resolve file paths and draw the image; it is set by the constructor and by
     * restoreOwner, and setContextReference_xjal leaves it unchanged.
     */
    @MireMexCustomSerialization
    private transient Presentable presentable;

    /**
     * Resolved against the presentable only when getFilePath_xjal is called, so the path follows
     * the owner current at that moment.
     */
    private final String folder;
    private final String filename;
    /**
     * Null whenever the constructor found no image rectangle.
     */
    private final String imageFileName;
    /**
     * Null rather than an empty array when no colors were given, including the varargs call with
     * no colors.
     */
    private final Color[] customColors;
    private final Object3DAxisOrder axisOrder;
    private final boolean mirrored;
    /**
     * The four image rectangle fields hold -1 when no image exists; hasImage checks only
     * imageWidth, relying on the constructor setting all four together.
     */
    private final double imageX;
    private final double imageY;
    private final double imageWidth;
    private final double imageHeight;
    /**
     * Construction-time scale, kept as the divisor that turns later scaleX and scaleY values into
     * a relative factor for the image.
     */
    private final double scale;

    public Shape3DObject(
        Presentable presentable, boolean interactive,
        double x, double y, double z, double rotation,
        double scale,
        String folder, String filename,
        Object3DAxisOrder axisOrder, boolean mirrored,
        double imageX, double imageY, double imageWidth, double imageHeight
    ) {
        // Delegates with the default 2D/3D draw mode and a null key, and passes no colors, so
        // customColors ends up null.
        this(
            presentable, draw2D3DMode, interactive, x, y, z, rotation, scale, folder, filename, axisOrder, mirrored,
            imageX, imageY, imageWidth, imageHeight, null
        );
    }

    public Shape3DObject(
        Presentable presentable, ShapeDrawMode drawMode, boolean interactive,
        double x, double y, double z, double rotation,
        double scale,
        String folder, String filename,
        Object3DAxisOrder axisOrder, boolean mirrored,
        double imageX, double imageY, double imageWidth, double imageHeight,
        Long key, Color... customColors
    ) {
        this.presentable = presentable;
        setDrawMode(drawMode);
        this.clickable = interactive;
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotation = rotation;
        this.scale = scale;
        this.scaleX = scale;
        this.scaleY = scale;
        this.scaleZ = scale;
        this.folder = folder;
        this.filename = filename;
        // Checked before the image file name is built, because that name is derived from the axis
        // order.
        if (axisOrder == null) {
            throw new IllegalArgumentException(UiMessages.AXIS_ORDER_NULL);
        }
        this.axisOrder = axisOrder;
        this.mirrored = mirrored;
        // For example, width 100 with height 0 gives createImage false, so the four rectangle
        // fields become -1 and imageFileName becomes null.
        boolean createImage = imageWidth > 0.0 && imageHeight > 0.0;
        this.imageX = createImage ? imageX : -1.0;
        this.imageY = createImage ? imageY : -1.0;
        this.imageWidth = createImage ? imageWidth : -1.0;
        this.imageHeight = createImage ? imageHeight : -1.0;
        // The name combines the model file name, axis order, rectangle and key, so the same model
        // with a different rectangle or key gets its own name.
        this.imageFileName = createImage
            ? SharedUtils.get3DObjectImageFileName(
                filename, axisOrder, imageX, imageY, imageWidth, imageHeight, key
            )
            : null
        ;
        this.customColors = customColors != null && customColors.length > 0 ? customColors : null;
    }

    public String getFilename() {
        return filename;
    }

    /** @exclude */
    @MireMexInternalAPI
    public String getFilePath_xjal() {
        return EngineUtils.resolvePath(presentable, folder, filename);
    }

    /** @exclude */
    @MireMexInternalAPI
    public Color[] getCustomColors_xjal() {
        return customColors;
    }

    /** The order in which the model's axes map to the scene's. */
    public Object3DAxisOrder getAxisOrder() {
        return axisOrder;
    }

    @MireMexInternalCodegenAPI
    public void dispose() {}

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickAt(double x, double y, boolean clickMode) {
        // Clears dirty on refusal so a hit flag from an earlier click does not linger.
        if (!canHandleClick(clickMode) || !hasImage()) {
            dirty = false;
            return false;
        }
        // Relative scale: with scale 2 and a later scaleX of 4, aScaleX is 2, so an imageX of 10
        // puts the image origin 20 units right of x.
        double aScaleX = this.scaleX / this.scale;
        double aScaleY = this.scaleY / this.scale;
        double xi = this.x + imageX * aScaleX;
        double yi = this.y + imageY * aScaleY;
        // Maps the click into the image's own coordinates by undoing the rotation and the relative
        // scale around the image origin xi, yi.
        double localX = LineArrowGeometry.toLocalX(x, y, xi, yi, rotation, aScaleX);
        double localY = LineArrowGeometry.toLocalY(x, y, xi, yi, rotation, aScaleY);
        // dirty records a hit even when onClick does not handle it; onClick receives image-local
        // coordinates.
        dirty = LineArrowGeometry.isInRect(localX, localY, imageWidth, imageHeight);
        if (dirty) {
            return onClick(localX, localY);
        }
        return false;
    }

    @Override
    public boolean contains(double x, double y) {
        if (!hasImage()) {
            return false;
        }
        // Uses the same transform as onClickAt but skips the click-mode check and leaves dirty
        // untouched.
        double aScaleX = this.scaleX / this.scale;
        double aScaleY = this.scaleY / this.scale;
        double xi = this.x + imageX * aScaleX;
        double yi = this.y + imageY * aScaleY;
        double localX = LineArrowGeometry.toLocalX(x, y, xi, yi, rotation, aScaleX);
        double localY = LineArrowGeometry.toLocalY(x, y, xi, yi, rotation, aScaleY);
        return LineArrowGeometry.isInRect(localX, localY, imageWidth, imageHeight);
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform at, boolean recording) {
        if (!isActive(recording) || !hasImage()) {
            return;
        }
        // Passes the relative scales rather than scaleX and scaleY, matching the geometry that
        // contains uses for hit-testing.
        LineArrowGeometry.drawObjectImage(
            panel, g, at,
            x, y, rotation, this.scaleX / this.scale, this.scaleY / this.scale,
            imageX, imageY, imageWidth, imageHeight,
            presentable, folder, imageFileName
        );
    }

    private boolean hasImage() {
        return imageWidth > 0.0;
    }

    /** @exclude */
    @Override
    @MireMexInternalAPI
    public void setContextReference_xjal(Presentable presentable) {
        // intentionally no-op
    }

    @Override
    public Presentable getPresentable() {
        return presentable;
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object presentable) {
        // Only a Presentable replaces the owner; any other object is passed to the superclass to
        // handle.
        if (presentable instanceof Presentable) {
            this.presentable = (Presentable) presentable;
        } else {
            super.restoreOwner(presentable);
        }
    }

    @Override
    public final Shape3DObject clone() {
        // Overridden only to narrow the return type.
        return (Shape3DObject) super.clone();
    }

    @Override
    protected int partCount() {
        // Reserves one slot beyond the superclass's parts for the axis-order command.
        return super.partCount() + 1;
    }

    @Override
    protected DrawCommand[] collectParts() {
        DrawCommand[] parts = super.collectParts();
        // Writes into the slot reserved by partCount, so the superclass array must be sized with
        // this class's partCount.
        parts[super.partCount()] = new AxisOrderElement(axisOrder, mirrored);
        return parts;
    }

}
