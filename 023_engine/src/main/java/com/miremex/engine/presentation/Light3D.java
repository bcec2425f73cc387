package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.LightCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.VisibilityCommand;

import java.awt.Color;

/**
 * Light 3D object. You may set colors for the light parts: diffuse, ambient and specular.
 */
public abstract class Light3D extends AbstractElement3D {
    private static final long serialVersionUID = -5059165224372700431L;

    /**
     * Returns color when it is not null and def otherwise, so a preset passed null gets its
     * default color. The same result is also used to derive the scaled color.
     */
    private static Color colorOrDefault(Color color, Color def) {
        return color != null ? color : def;
    }

    /**
     * The fields are package-private so that the subclasses' createShapeElement() can pass them
     * straight into the light command. Null is accepted and stored as given.
     */
    Color diffuseColor, specularColor, ambientColor;
    boolean global;

    Light3D(boolean alwaysShown, Color diffuse, Color specular, Color ambient, boolean global) {
        super(alwaysShown);
        diffuseColor = diffuse;
        specularColor = specular;
        ambientColor = ambient;
        this.global = global;
    }

    public Color getDiffuseColor() {
        return diffuseColor;
    }

    public void setDiffuseColor(Color diffuseColor) {
        // An unchanged value returns early and leaves propertiesChanged alone, so the light is not
        // rebuilt in the next attach. A null value compares equal only to null.
        if(EngineUtils.equalsNullable(diffuseColor, this.diffuseColor))
            return;
        this.diffuseColor = diffuseColor;
        propertiesChanged = true;
    }

    public Color getSpecularColor() {
        return specularColor;
    }

    public void setSpecularColor(Color specularColor) {
        if(EngineUtils.equalsNullable(specularColor, this.specularColor))
            return;
        this.specularColor = specularColor;
        propertiesChanged = true;
    }

    public Color getAmbientColor() {
        return ambientColor;
    }

    public void setAmbientColor(Color ambientColor) {
        if(EngineUtils.equalsNullable(ambientColor, this.ambientColor))
            return;
        this.ambientColor = ambientColor;
        propertiesChanged = true;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        if(global==(this.global))
            return;
        this.global = global;
        propertiesChanged = true;
    }

    /**
     * Enabling or disabling raises only enabledChanged, so attach() sends a small
     * VisibilityCommand instead of rebuilding the whole light.
     */
    public void setEnabled(boolean enabled) {
        if(enabled==(this.enabled))
            return;
        this.enabled = enabled;
        enabledChanged = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ShapeGroup getGroup() {
        return group;
    }

    @Override
    public Presentable getPresentable() {
        return super.getPresentable();
    }

    public String getName() {
        // The name is the field name under which this light is found in its presentable, as
        // resolved by findFieldName.
        Presentable p = getPresentable();
        return EngineUtils.findFieldName(this, p);

    }

    // true if the light is enabled
    boolean enabled = true;

    // if light changed
    transient boolean propertiesChanged, enabledChanged;

    @Override
    int getElementCount() {
        // One extra element is counted for the light command itself.
        return super.getElementCount() + 1;
    }

    @Override
    DrawCommand[] createElements() {
        DrawCommand[] result = super.createElements();
        // The light command is written into the extra slot counted by getElementCount(), at index
        // super.getElementCount(). The two methods must stay in step.
        result[super.getElementCount()] = createShapeElement();
        return result;
    }

    abstract LightCommand createShapeElement();

    private VisibilityCommand createEnabledUpdate() {
        return new VisibilityCommand(this, enabled);
    }

    /**
     * Does nothing: light changes reach the renderer only through attach().
     */
    @Override
    public void update() {
    }

    @Override
    void attach(RenderVisitor visitor) {
        super.attach(visitor);
        // A full rebuild already carries the enabled flag, because every subclass passes enabled
        // into its command. That is why enabledChanged is cleared here too and no separate
        // VisibilityCommand follows. Keep this check before the enabledChanged check.
        if(propertiesChanged) {
            visitor.visit(createShapeElement());
            propertiesChanged = false;
            enabledChanged = false;
        }
        if(enabledChanged) {
            visitor.visit(createEnabledUpdate());
            enabledChanged = false;
        }
    }

    /**
     * Marks the light to be attached again unless it is always shown.
     */
    @Override
    @MireMexInternalAPI
    public void refreshNonPublic3D() {
        // The OR keeps any attach request that is already pending. An always-shown light is never
        // marked.
        pendingAttach |= !alwaysShown;
    }

    /**
     * Clone light.
     * @return Clone.
     */
    @Override
    public Light3D clone() {
        // The copy belongs to no group.
        return (Light3D) cloneForGroup(null);
    }

    /**
     * Spot light shaped like a car headlight.
     * You should set X, Y and Z at the headlamp position.
     * Angle X is the vertical orientation angle of the light, angle Z is the horizontal orientation angle.
     */
    public static class CarHeadlight extends Light3DSpot {
        /**
         * Headlight presets use a cut-off of 0.5236 rad (30 degrees), no drop-off, linear
         * attenuation 1/100 = 0.01, and no constant or quadratic term. A null color becomes olive
         * for the diffuse color and for the scaled specular color. The ambient color is null.
         */
        private static final long serialVersionUID = -2116363952557299428L;

        /**
         * Create olive spot light with angle X of 10 degrees and angle Z of 90 degrees
         * @param xDock X offset of the center of the ShapeGroup that contains light
         * @param yDock Y offset of the center of the ShapeGroup that contains light
         * @param zDock Z offset of the center of the ShapeGroup that contains light
         */
        public CarHeadlight(double xDock, double yDock, double zDock) {
            // 10 and 90 degrees in radians
            this(null, xDock, yDock, zDock, 0.17453292519943295, 1.5707963267948966,
                    true, true);
        }
        /**
         * Create spot light with angle X of 10 degrees and angle Z of 90 degrees
         * @param xDock X offset of the center of the ShapeGroup that contains light
         * @param yDock Y offset of the center of the ShapeGroup that contains light
         * @param zDock Z offset of the center of the ShapeGroup that contains light
         * @param color Light color. If null — olive.
         * @param alwaysShown If light should be applied always
         * @param global If light should be applied to the whole model
         */
        public CarHeadlight(Color color, double xDock, double yDock, double zDock, boolean alwaysShown, boolean global) {
            // 10 and 90 degrees in radians
            this(color, xDock, yDock, zDock, 0.17453292519943295, 1.5707963267948966,
                    alwaysShown, global);
        }
        /**
         * @param xDock X offset of the center of the ShapeGroup that contains light
         * @param yDock Y offset of the center of the ShapeGroup that contains light
         * @param zDock Z offset of the center of the ShapeGroup that contains light
         * @param angleX Vertical orientation angle of the light
         * @param angleZ Horizontal orientation angle of the light
         * @param color Light color. If null — olive.
         * @param alwaysShown If light should be applied always
         * @param global If light should be applied to the whole model
         */
        public CarHeadlight(Color color, double xDock, double yDock, double zDock, double angleX, double angleZ,
                            boolean alwaysShown, boolean global) {
            // cut-off angle of 30 degrees in radians
            super(alwaysShown, xDock, yDock, zDock, angleX, angleZ, 0.5235987755982988, 0.0, 0.0, 1.0 / 100.0, 0.0,
                    colorOrDefault(color, UtilitiesColor.olive), UtilitiesColor.scaleColor(colorOrDefault(color, UtilitiesColor.olive), 255. / 255),
                    null, global);
        }
    }

    /**
     * Ambient light source like daylight.
     * Daylight is silver by default.
     */
    public static class Daylight extends Light3DAmbient {
        private static final long serialVersionUID = 7125478111001473114L;

        /**
         * Silver light.
         */
        public Daylight() {
            // Null selects silver. The light is always shown and global.
            this(null, true, true); }

        /**
         * Daylight with the given color.
         * @param color Light color. If null — silver.
         * @param alwaysShown If light should be applied always
         * @param global If light should be applied to the whole model
         */
        public Daylight(Color color, boolean alwaysShown, boolean global) {
            // The ambient part is the diffuse color scaled by 1/3. The specular color is null.
            super(alwaysShown, colorOrDefault(color, UtilitiesColor.silver), null,
                    UtilitiesColor.scaleColor(colorOrDefault(color, UtilitiesColor.silver), 1. / 3), global);
        }
    }
    /**
     * Ambient light source like moon light.
     * Moon light is grey by default.
     */
    public static class Moonlight extends Light3DAmbient {
        private static final long serialVersionUID = 7125478111001473114L;

        /**
         * Grey light.
         */
        public Moonlight() {
            // Null selects grey. The light is always shown and global.
            this(null, true, true); }

        /**
         * Moon light with the given color.
         * @param color Light color. If null — grey.
         * @param alwaysShown If light should be applied always
         * @param global If light should be applied to the whole model
         */
        public Moonlight(Color color, boolean alwaysShown, boolean global) {
            // Same split as Daylight: the ambient part is the color scaled by 1/3, with no
            // specular color.
            super(alwaysShown, colorOrDefault(color, UtilitiesColor.gray), null,
                    UtilitiesColor.scaleColor(colorOrDefault(color, UtilitiesColor.gray), 1. / 3), global);
        }
    }

    /**
     * Point light like a street light.
     * You should set X,Y and Z.
     */
    public static class StreetLight extends Light3DPoint {
        private static final long serialVersionUID = 8479379952565469441L;

        /**
         * Create point light which is slate grey colored
         * @param xDock X offset of the center of the ShapeGroup that contains light
         * @param yDock Y offset of the center of the ShapeGroup that contains light
         * @param zDock Z offset of the center of the ShapeGroup that contains light
         */
        public StreetLight(double xDock, double yDock, double zDock) {
            // Null selects slate grey. The light is always shown and global.
            this(null, xDock, yDock, zDock, true, true);
        }
        /**
         * Create point light with the given color
         * @param xDock X offset of the center of the ShapeGroup that contains light
         * @param yDock Y offset of the center of the ShapeGroup that contains light
         * @param zDock Z offset of the center of the ShapeGroup that contains light
         * @param color Light color. If null — slate grey.
         * @param alwaysShown If light should be applied always
         * @param global If light should be applied to the whole model
         */
        public StreetLight(Color color, double xDock, double yDock, double zDock, boolean alwaysShown, boolean global) {
            // Attenuation is constant 0, linear 0.003 and quadratic 0. The specular color is the
            // diffuse color scaled by 0.8203125, and the ambient color is null.
            super(alwaysShown, xDock, yDock, zDock, 0.0, 0.003, 0.0,
                    colorOrDefault(color, UtilitiesColor.slateGray),
                    UtilitiesColor.scaleColor(colorOrDefault(color, UtilitiesColor.slateGray), 0.8203125), null, global);
        }
    }
}
