package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Presentable;
import com.miremex.engine.Scale;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.localization.FileResourceHolder;
import com.miremex.engine.internal.localization.EngineUtils;
import com.miremex.engine.internal.localization.Messages;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.List;

/*
 * Class implementing image shape inside a 3D geometry
 *
 */
public class Shape3DObject extends Shape3D implements FileResourceHolder {
    /**
     * Kept as aliases of the Object3DAxisOrder constants, so code that uses the old names gets the
     * same values.
     */
    @Deprecated
    public static final Object3DAxisOrder XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;
    @Deprecated
    public static final Object3DAxisOrder YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
    @Deprecated
    public static final Object3DAxisOrder ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

    /**
     * Transient, so it is null after deserialization until restoreOwner sets it again.
     */
    @MireMexCustomSerialization
    private transient Presentable presentable;
    private final String folder;
    private final String filename;
    private final String imageFileName;
    private Pair<String, Color>[] materialColors;
    private final Object3DAxisOrder axisOrder;
    /**
     * Indicates that the object is rotated 180 degrees.
     */
    private final boolean flipped;

    private final double pivotX;
    private final double pivotY;
    private final double width;
    private final double height;
    private final double baseScale;
    /**
     * Model scale relative to the default scale
     */
    private final double agentScalingFactor;


    private static final long serialVersionUID = 8151170622059600694L;

    /**
     * Creates a 3DImage shape.
     * @param presentable - Owner
     * @param visible - visibility in the view
     * @param validX initial x or x_ parameter in the 3D
     * @param validY initial y or y_ parameter in the 3D
     * @param validZ initial z
     * @param angle rotation angle in degrees
     * @param scale - scale factor
     * @param folder - object folder
     * @param filename - object filename
     * @param axisOrder axis order markup
     * @param flipped shall be rotated 180 degrees or not
     * @param pivotX x object pivot
     * @param pivotY y object pivot
     * @param width object width
     * @param height object height
     */
    @Deprecated
    public Shape3DObject(Presentable presentable, boolean visible, double validX, double validY, double validZ, double angle, double scale, String folder, String filename, Object3DAxisOrder axisOrder, boolean flipped, double pivotX, double pivotY, double width, double height) {
        this(presentable, DEFAULT_DRAW_MODE_3D, visible, validX, validY, validZ, angle, scale, false, folder, filename, axisOrder, flipped, pivotX, pivotY, width, height, null, null);
    }

    /**
     * Creates a 3DImage shape.
     * @param presentable - Owner
     * @param drawMode - show shape in this draw mode
     * @param visible - visibility in the view
     * @param validX initial x or x_ parameter in the 3D
     * @param validY initial y or y_ parameter in the 3D
     * @param validZ initial z
     * @param angle rotation angle in degrees
     * @param scale - scale factor
     * @param applyAgentScale indicates that scale factor for the shape should be calculated according to model scale
     * @param folder - object folder
     * @param filename - object filename
     * @param axisOrder axis order markup
     * @param flipped shall be rotated 180 degrees or not
     * @param pivotX x object pivot
     * @param pivotY y object pivot
     * @param width object width
     * @param height object height
     */
    public Shape3DObject(
        Presentable presentable, ShapeDrawMode drawMode, boolean visible, double validX, double validY, double validZ, double angle,
        double scale, boolean applyAgentScale, String folder, String filename, Object3DAxisOrder axisOrder, boolean flipped,
        double pivotX, double pivotY, double width, double height
    ) {
        this(presentable, drawMode, visible, validX, validY, validZ, angle, scale, applyAgentScale, folder, filename, axisOrder, flipped, pivotX, pivotY, width, height, null, null);
    }

    /**
     * Creates a 3DImage shape.
     * @param presentable - Owner
     * @param drawMode - show shape in this draw mode
     * @param visible - visibility in the view
     * @param validX initial x or x_ parameter in the 3D
     * @param validY initial y or y_ parameter in the 3D
     * @param validZ initial z
     * @param angle rotation angle in degrees
     * @param scale - scale factor
     * @param applyAgentScale indicates that scale factor for the shape should be calculated according to model scale
     * @param folder - object folder
     * @param filename - object filename
     * @param axisOrder axis order markup
     * @param flipped shall be rotated 180 degrees or not
     * @param pivotX x object pivot
     * @param pivotY y object pivot
     * @param width object width
     * @param height object height
     */
    @SafeVarargs
    public Shape3DObject(
        Presentable presentable, ShapeDrawMode drawMode, boolean visible, double validX, double validY, double validZ, double angle,
        double scale, boolean applyAgentScale, String folder, String filename, Object3DAxisOrder axisOrder, boolean flipped,
        double pivotX, double pivotY, double width, double height, Long imageModelId, Pair<String, Color>... materialColors
    ) {
        this.presentable = presentable;
        setDrawMode(drawMode);
        this.visible = visible;
        super.x = validX;
        super.y = validY;
        super.z = validZ;
        super.rotation = angle;
        // Ratio of the owner agent's pixels per meter to the default scale's pixels per meter. It
        // is 1 when applyAgentScale is false or the owner is not an Agent. For example, 20 px/m
        // against a default of 10 px/m gives 2.
        this.agentScalingFactor = (applyAgentScale && presentable instanceof Agent) ? ((Agent)presentable).getScale().pixelsPerUnit(LengthUnits.METER) / Scale.DEFAULT_SCALE.pixelsPerUnit(LengthUnits.METER) : 1;
        // Remembers the scale given at construction. contains() and the SVG output divide the
        // current scaleX/scaleY by it, so a shape built at scale 2 and later set to 3 is treated
        // as 1.5.
        this.baseScale = scale;
        this.scaleX = scale;
        this.scaleY = scale;
        this.scaleZ = scale;

        this.folder = folder;
        this.filename = filename;
        // axisOrder is required because it feeds the image file name and the "3d-axis-order"
        // attribute.
        if (axisOrder == null) {
            throw new IllegalArgumentException(Messages.AXIS_ORDER_IS_NULL);
        }
        this.axisOrder = axisOrder;
        this.flipped = flipped;

        // A size counts only when both width and height are positive. Otherwise pivot, width and
        // height are all -1 and no image file name is built, so the SVG falls back to the default
        // image at 40x30.
        boolean isSpecifiedSize = width > 0 && height > 0;
        this.pivotX = isSpecifiedSize ? pivotX : -1;
        this.pivotY = isSpecifiedSize ? pivotY : -1;
        this.width = isSpecifiedSize ? width : -1;
        this.height = isSpecifiedSize ? height : -1;

        this.imageFileName = (isSpecifiedSize) ? SharedUtils.get3DObjectImageFileName(filename, axisOrder, pivotX, pivotY, width, height, imageModelId) : null;
        // A null or empty array is stored as null, which makes every later setColor call fail. At
        // least one color must be given here.
        this.materialColors = (materialColors == null || materialColors.length <= 0) ? null : materialColors;
    }

    /** Returns file name of this object (without path to subfolder of current experiment ) */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the given paint to materials with the materialName in all objects of this shape.
     * @param materialName material name to replace the color for
     * @param color the paint to use for the given material component
     */
    public void setColor(String materialName, Color color) {
        if (materialColors == null) {
            throw EngineUtils.error(presentable, "Error setting color mapping for 3D object %s: at least one custom color should be defined in MireMex for this shape", new Object[] { getName() });
        } else {
            if (materialName != null) {
                // Works on a copy, so the replacement does not write into the array that was
                // passed to the constructor.
                materialColors = Arrays.copyOf(materialColors, materialColors.length);
                for (int i = 0; i < materialColors.length; i++) {
                    // Only the first entry with this name is replaced. The method returns right
                    // after marking the shape changed.
                    if (materialName.equals(materialColors[i].getFirst())) {
                        materialColors[i] = new Pair<>(materialName, color);
                        markPropertyChanged(PresentationUtils.PROPERTY_SHAPE);
                        return;
                    }
                }
            }
            // Reached when materialName is null or matches no entry.
            throw EngineUtils.error(presentable, "Error setting color mapping for 3D object %s: no material with name %s", new Object[] { getName(), materialName });
        }
    }

    @MireMexInternalAPI
    public String getFilePath_xjal() {
        return EngineUtils.getFilePath(presentable, folder, filename);
    }

    /** Returns scale factor representing model scale relative to the default scale */
    public double getAgentScalingFactor() {
        return agentScalingFactor;
    }

    @Override
    public boolean contains(double x, double y) {
        // Without a known size (width is -1) no point is ever inside.
        if (!hasSize()) {
            return false;
        }

        // The pivot, and through the local point the size, is scaled by the current scale
        // relative to baseScale, not by the absolute scale.
        double scaleX = this.scaleX / baseScale;
        double scaleY = this.scaleY / baseScale;
        double centerX = this.x + (pivotX * scaleX);
        double centerY = this.y + (pivotY * scaleY);

        double localX = PresentationUtils.toLocalX(x, y, centerX, centerY, rotation, scaleX);
        double localY = PresentationUtils.toLocalY(x, y, centerX, centerY, rotation, scaleY);
        return PresentationUtils.rectangleContains(localX, localY, width, height);
    }

    private boolean hasSize() {
        // Checking width alone is enough, because the constructor sets width and height positive
        // together or both to -1.
        return (width > 0);
    }

    /** {@inheritDoc} */
    @Override
    public Presentable getPresentable() {
        return presentable;
    }

    @Override
    @Deprecated @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        // Restores the transient owner; any other kind of owner is handled by the superclass.
        if (owner instanceof Presentable) {
            presentable = (Presentable) owner;
        } else {
            super.restoreOwner(owner);
        }
    }

    @Override
    public final Shape3DObject clone() {
        return (Shape3DObject) super.clone();
    }

    @Override
    protected String getTypeName() {
        return "image";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attributeKeys, List<String> attributeValues, boolean forSaving) {
        super.postSVGShapeSpecificAttributes(attributeKeys, attributeValues, forSaving);

        if (imageFileName != null) {
            // folder must be non-null and start with a slash here. Dropping the slash makes the
            // path relative.
            String imageFilePath = folder.substring(1) + imageFileName; //remove first slash in folder name to make it relative
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "href-path", imageFilePath);
        } else {
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "href", "assets/svg/images/default3dobject.png");
        }

        // Matches the -1 markers the constructor sets when no size was given.
        if (width < 0 || height < 0) {
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "width", 40);
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "height", 30);
        } else {
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "width", width);
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "height", height);
        }

        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-axis-order", axisOrder);
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-file-name", filename);
        // The scaling factor is written even when it is 1, so the viewer always receives it.
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-scaling-factor", SharedUtils.svgNumberFormat(agentScalingFactor));

        if (materialColors != null) {
            StringBuilder colorsBuilder = new StringBuilder();
            colorsBuilder.append("{");
            for (Pair<String, Color> colorEntry : materialColors) {
                // Material names are JSON-escaped because they become object keys in the attribute
                // value.
                colorsBuilder.append("\"").append(SharedUtils.svgEscapeForJSON(colorEntry.getFirst())).append("\":");
                colorsBuilder.append("\"").append(SharedUtils.svgColor((Paint) colorEntry.getSecond())).append("\",");
            }
            // Drops the trailing comma. materialColors is never empty when non-null, so at least
            // one character is always a comma. Two entries give {"a":"c1","b":"c2"}.
            colorsBuilder.setLength(colorsBuilder.length() - 1);
            colorsBuilder.append("}");
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-custom-colors", colorsBuilder.toString());
        }
    }

    @Override
    protected void postSVGPosition(List<String> attributeKeys, List<String> attributeValues) {
        double scaleX = getScaleX() / baseScale;
        double scaleY = getScaleY() / baseScale;
        double centerX = getX() + (pivotX * scaleX);
        double centerY = getY() + (pivotY * scaleY);

        // Moves to the scaled pivot point, then rotates about the unscaled pivot offset. Only the
        // resulting translation and the plain rotation are written out.
        AffineTransform pivot = new AffineTransform();
        pivot.translate(centerX, centerY);
        pivot.rotate(getRotation(), -pivotX, -pivotY);

        PresentationUtils.addTransform(attributeKeys, attributeValues, pivot.getTranslateX(), pivot.getTranslateY(), getRotation());
        // Keeps the raw x and y, unaffected by pivot and rotation.
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-pos", SharedUtils.svgNumberFormat(getX()) + ":" + SharedUtils.svgNumberFormat(getY()));
    }

    @Override
    protected void postSVGScale(List<String> keys, List<String> values) {
        // Same relative scale as in contains().
        PresentationUtils.addScale(keys, values, getScaleX() / baseScale, getScaleY() / baseScale);
    }

    @MireMexInternalCodegenAPI
    public void dispose() {
        //nothing to do
    }
}
