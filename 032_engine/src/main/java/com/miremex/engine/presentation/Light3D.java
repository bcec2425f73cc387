/*
 * Base class for 3D lights holding diffuse, specular and ambient colors plus global and enabled
 * switches, and exporting them to the SVG engine as commands. Each setter ignores unchanged
 * values; otherwise it stores the value, marks the light dirty and ORs a flag bit into svgState.
 * updateSVGProperties collects the attributes of the raised flags, emits a create command on first
 * export or an update command later, and clears svgState. Subclasses add attributes by overriding
 * collectSVGProperties and raising their own flags, and the nested classes are preset lights with
 * default colors.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.localization.ElementNames;
import com.miremex.engine.internal.presentation.SVGAttributes;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * General 3d light properties.
 */
public abstract class Light3D extends Element3D implements SVGElement {

    /**
     * Substitutes defaultColor only when value is null.
     */
    private static Color colorOrDefault(Color value, Color defaultColor) {
        return value == null ? defaultColor : value;
    }

    private static final long serialVersionUID = -5059165224372700431L;

    /**
     * Zero means not yet exported; the first export replaces it with an id from the host's frame
     * producer.
     */
    protected transient long svgId;
    /**
     * Bit set of pending changes; -1 has every bit set, so the next export sends every attribute.
     */
    private transient int svgState;

    /** Diffuse color */
    Color diffuseColor;

    /** Specular color */
    Color specularColor;

    /** Ambient color */
    Color ambientColor;

    /** Make light global */
    boolean global;

    /**
     * Set to true by the constructor, independent of the colors.
     */
    boolean enabled;

    /**
     * Set by the setters alongside the flags; transient, so not restored by deserialization.
     */
    transient boolean dirty;
    transient boolean enabledDirty;


    Light3D(boolean lockPosition, Color diffuseColor, Color specularColor, Color ambientColor, boolean global) {
        super(lockPosition);
        // Sets svgId to 0 and svgState to -1 so the first export creates the element with all
        // attributes.
        resetState();
        enabled = true;
        this.diffuseColor = diffuseColor;
        this.specularColor = specularColor;
        this.ambientColor = ambientColor;
        this.global = global;
    }

    public Color getDiffuseColor() {
        return diffuseColor;
    }

    public void setDiffuseColor(Color diffuseColor) {
        if (Objects.equals(diffuseColor, this.diffuseColor)) {
            return;
        }
        this.diffuseColor = diffuseColor;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    public Color getSpecularColor() {
        return specularColor;
    }

    public void setSpecularColor(Color specularColor) {
        if (Objects.equals(specularColor, this.specularColor)) {
            return;
        }
        this.specularColor = specularColor;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    public Color getAmbientColor() {
        return ambientColor;
    }

    public void setAmbientColor(Color ambientColor) {
        if (Objects.equals(ambientColor, this.ambientColor)) {
            return;
        }
        this.ambientColor = ambientColor;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    public boolean isGlobal() {
        return global;
    }

    /** Make this light global */
    public void setGlobal(boolean value) {
        if (value == this.global) {
            return;
        }
        this.global = value;
        this.dirty = true;
        addFlags(SVGAttributes.FLAG_LIGHT_PROPERTIES);
    }

    public void setEnabled(boolean value) {
        // Raises only FLAG_ENABLED, so toggling sends just the enabled attribute without the
        // colors.
        if ( value == this.enabled) {
            return;
        }
        this.enabled = value;
        this.enabledDirty = true;
        addFlags(SVGAttributes.FLAG_ENABLED);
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
        return ElementNames.getName(this, getPresentable());
    }

    /** Override this method to update light parameters; does nothing by default */
    public void update() {   }

    public Light3D clone() {
        return (Light3D) createClone(null);
    }

    // region Exporting to SVG Engine

    @MireMexInternalAPI
    @Override
    public long getSVGId() {
        return svgId;
    }

    @MireMexInternalAPI
    @Override
    public boolean updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean forceUpdate, SVGElement parent, SVGElement root) {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        collectSVGProperties(names, values, forceUpdate);

        if (svgId == 0) {
            SVGAttributes.addElementDeclaration(names, values, "Light3D", parent, root, ShapeDrawMode.SHAPE_DRAW_3D, false);

            // The create path reads the group and casts its host to ExperimentHost, so the light
            // must be in a group whose presentable has such a host before its first export.
            ShapeGroup group = this.group;
            ExperimentHost experimentHost = (ExperimentHost) group.getPresentable().getExperimentHost();

            svgId = experimentHost.getFrameProducer().generateNewId();
            int size = names.size();
            commands.add(new SVGCommand("C", String.valueOf(svgId), names.toArray(new String[size]), values.toArray(new String[size])));
        } else {
            int size = names.size();
            if( size > 0 ) {
                commands.add(new SVGCommand("U", String.valueOf(this.svgId), names.toArray(new String[size]), values.toArray(new String[size])));
            }
        }

        this.svgState = 0;
        return true;
    }

    /**
     * The single light-properties flag sends all three colors and global together, plus the
     * concrete class name as 3d-type, for example "StreetLight".
     */
    protected void collectSVGProperties(List<String> names, List<String> values, boolean forceUpdate) {
        if (hasFlag(SVGAttributes.FLAG_ENABLED)) {
            SVGAttributes.addAttribute(names, values, "enabled", enabled);
        }

        if (hasFlag(SVGAttributes.FLAG_LIGHT_PROPERTIES)) {
            SVGAttributes.addAttribute(names, values, "3d-diffuse", getDiffuseColor());
            SVGAttributes.addAttribute(names, values, "3d-specular", getSpecularColor());
            SVGAttributes.addAttribute(names, values, "3d-ambient", getAmbientColor());
            SVGAttributes.addAttribute(names, values, "3d-global", isGlobal());

            // Type meta attribute
            SVGAttributes.addAttribute(names, values, "3d-type", getClass().getSimpleName());
        }
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState() {
        // Forgets the exported id and marks everything pending, so the next updateSVGProperties
        // issues a fresh create.
        this.svgId = 0;
        this.svgState = -1;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long svgId) {
        // Only the light itself can match.
        if (svgId == this.svgId) {
            return this;
        }
        return null;
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String actionName) {

    }

    /**
     * Flags accumulate until the next export clears them.
     */
    protected final void addFlags(int flags) {
        this.svgState |= flags;
    }

    protected final boolean hasFlag(int flag) {
        // True only when every bit of flag is set; with svgState -1 every check passes, with 0
        // none does.
        if ((svgState & flag) == flag) {
            return true;
        }
        return false;
    }

    // endregion

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Transient svgId and svgState would read back as 0, meaning no pending flags, so
        // resetState restores -1 to force a full re-creation.
        s.defaultReadObject();
        resetState();
    }

    private void resetState() {
        svgId = 0;
        svgState = -1;
    }

    // region Nested Types

    public static class StreetLight extends Light3DPoint {
        private static final long serialVersionUID = 8479379952565469441L;

        /**
         * Defaults to slate gray, shown in 2D and global.
         */
        public StreetLight(double x, double y, double height) {
            this(null, x, y, height, true, true);
        }

        /**
         * Point light at height z with attenuation 0, 3e-3 and 0; the specular color is derived
         * from the diffuse color with factor 0.8203125, and there is no ambient color.
         */
        public StreetLight(Color color, double x, double y, double height, boolean in2d, boolean global) {
            super(in2d, x, y, height, 0.0, 3e-3, 0.0,
                    colorOrDefault(color,UtilitiesColor.slateGray),
                    UtilitiesColor.deriveColor(colorOrDefault(color, UtilitiesColor.slateGray), 0.8203125),
                    null, global);
        }
    }

    public static class Daylight extends Light3DAmbient {
        private static final long serialVersionUID = 7125478111001473114L;

        public Daylight() {
            this(null, true, true);
        }

        /**
         * Passes the color (silver when null), a null second color, and that color derived with
         * factor 1/3.
         */
        public Daylight(Color color, boolean in2d, boolean global) {
            super(in2d, colorOrDefault(color, UtilitiesColor.silver), null,
                    UtilitiesColor.deriveColor(colorOrDefault(color, UtilitiesColor.silver), 1. / 3),
                    global);
        }
    }

    public static class Moonlight extends Light3DAmbient {
        private static final long serialVersionUID = 7125478111001473114L;

        public Moonlight() {
            this(null, true, true);
        }

        /**
         * Same layout as Daylight with gray as the default color.
         */
        public Moonlight(Color color, boolean in2d, boolean global) {
            super(in2d, colorOrDefault(color, UtilitiesColor.gray), null,
                    UtilitiesColor.deriveColor(colorOrDefault(color, UtilitiesColor.gray), 1. / 3),
                    global);
        }
    }

    public static class CarHeadlight extends Light3DSpot {
        private static final long serialVersionUID = -2116363952557299428L;

        public CarHeadlight(double x, double y, double height) {
            // Default aim is angleX pi/18 (10 degrees) and angleZ pi/2 (90 degrees), with olive
            // color, shown in 2D and global.
            this(null, x, y, height, Math.PI / 18, Math.PI / 2, true, true);
        }

        public CarHeadlight(Color color, double x, double y, double height, boolean in2d, boolean global) {
            this(color, x, y, height, Math.PI / 18, Math.PI / 2, in2d, global);
        }

        /** Angles given in radian */
        public CarHeadlight(Color color, double x, double y, double height, double angleXRad, double angleZRad, boolean in2d, boolean global) {
            // Other fixed arguments are pi/6 (30 degrees) and 0.0, 0.0, 0.01, 0.0; the second
            // color is derived from the first with factor 255/255, that is 1.0.
            super(in2d, x, y, height,
                    angleXRad, angleZRad,
                    Math.PI / 6,
                    0.0, 0.0, 0.01,
                    0.0,
                    colorOrDefault(color, UtilitiesColor.olive),
                    UtilitiesColor.deriveColor(colorOrDefault(color, UtilitiesColor.olive), 255.0 / 255),
                    null, global);
        }
    }

    // endregion
}
