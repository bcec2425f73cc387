/*
 * Keeps the settings of a rectangular density overlay (position, size, color scheme, critical
 * density, attenuation and sliding window). Once prepareGridBasedMap has been called, it hands
 * density tracking to a grid data storage and drawing to a grid animator. Setters that affect the
 * drawn shape raise change flags, which collectChangedProperties later turns into presentation
 * properties; other setters refresh the animator directly. Density queries return 0 until the map
 * is prepared, and again after onDestroy. Type and displayed value are read only when the storage
 * is built, and their setters go through checkModifiable.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PointTransform;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.List;

/**
 * A map to indicate how crowded an area is by applying a color to the area based on some measure
 * of the crowdedness.
 *
 */
public class DensityMap extends AbstractLevelMarkup implements DensityMapSource {

    private static final long serialVersionUID = -782882823662737796L;

    // --- attributes
    private double x;
    private double y;
    private double width = 10;
    private double height = 200;
    /**
     * Owner's clock in seconds at the moment the owner was set; it is handed to the grid storage
     * as its start time.
     */
    private double ownerStartTime;

    private boolean enableAttenuation = true;
    private boolean hidden;

    /**
     * This anonymous subclass routes CUSTOM-scheme color lookups to customColor, so a subclass of
     * this map can supply those colors.
     */
    private final ColorSchemeBinding colorScheme = new ColorSchemeBinding(this) {
        @Override
        Color getCustomColor(double density) {
            return DensityMap.this.customColor(density);
        }
    };

    private DensityMapType type = DensityMapType.PEDESTRIAN;
    private DensityMapDisplayedValue displayedValue = DensityMapDisplayedValue.DENSITY_VALUE_MAX;
    private boolean slidingWindowEnabled;
    /**
     * Always held in seconds, and converted on every get and set.
     */
    private double slidingWindowLength;

    // --- internal objects
    private DensityMapDataStorage dataStorage;
    /**
     * Like dataStorage, this stays null until prepareGridBasedMap and is cleared again by
     * onDestroy.
     */
    private DensityMapAnimator animator;

    public DensityMap() {
    }

    @Override
    public void setOwner(Agent owner) {
        super.setOwner(owner);
        // Recording the owner's current time here means a storage built later measures from when
        // this map got its owner.
        this.ownerStartTime = owner.time(TimeUnits.SECOND);
    }

    @Deprecated
    public DensityMap(Agent owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double width, double height,
            double transparency, double criticalDensity, DensityMapDisplayedValue displayedValue,
            boolean slidingWindowEnabled, double slidingWindowLength, boolean enableAttenuation, DensityMapType type,
            DensityMapColorScheme scheme) {
        // the given draw mode is ignored
        super(owner, ShapeDrawMode.SHAPE_DRAW_2D, isPublic);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        colorScheme.setTransparency(transparency);
        colorScheme.setColorScheme(scheme);
        colorScheme.setCriticalDensity(criticalDensity);
        this.displayedValue = displayedValue;
        this.slidingWindowEnabled = slidingWindowEnabled;
        // The window length arrives in the engine's time unit and is stored in seconds; for
        // example, a value of 2 in a minute unit becomes 120.
        this.slidingWindowLength = owner.getEngine().getTimeUnit().convertTo(slidingWindowLength, TimeUnits.SECOND);
        this.enableAttenuation = enableAttenuation;
        this.type = type;
        this.ownerStartTime = owner.time(TimeUnits.SECOND);
    }

    /**
     * Clears collected density data if the map has been prepared; before that it does nothing.
     */
    public void reset() {
        if (dataStorage != null) {
            dataStorage.reset();
        }
    }

    public double getX() {
        return x;
    }

    public void setX(double value) {
        // Equal values return early, so no change flag is raised and nothing is resent to the
        // presentation.
        if (value == x) {
            return;
        }
        x = value;
        // POSITION makes the next collectChangedProperties call emit x and y.
        markChanged(PointTransform.POSITION);
    }

    public double getY() {
        return y;
    }

    public void setY(double value) {
        if (value == y) {
            return;
        }
        y = value;
        markChanged(PointTransform.POSITION);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        if (value == width) {
            return;
        }
        width = value;
        // SIZE makes the next collection emit width, height and critical density together.
        markChanged(PointTransform.SIZE);
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double value) {
        if (value == height) {
            return;
        }
        height = value;
        markChanged(PointTransform.SIZE);
    }

    public double getTransparency() {
        return colorScheme.getTransparency();
    }

    public DensityMapType getType() {
        return type;
    }

    public void setType(DensityMapType value) {
        // The new type only takes effect in prepareGridBasedMap, which chooses the storage kind
        // from it.
        checkModifiable();
        type = value;
    }

    public void setTransparency(double value) {
        if (value < 0 || value > 1) {
            error("Parameter 'transparency' should be in the range [0, 1]!");
        }
        // Transparency raises no change flag; only the animator is refreshed, and the palette sent
        // by collectChangedProperties forces alpha to opaque anyway.
        colorScheme.setTransparency(value);
        if (animator != null) {
            animator.refresh();
        }
    }

    public double getCriticalDensity() {
        return colorScheme.getCriticalDensity();
    }

    public void setCriticalDensity(double value) {
        if (value == colorScheme.getCriticalDensity()) {
            return;
        }
        // Critical density raises both flags, because it is emitted with the SIZE properties and
        // also sets the step of the COLORS palette.
        colorScheme.setCriticalDensity(value);
        markChanged(PointTransform.SIZE);
        markChanged(PointTransform.COLORS);
        if (animator != null) {
            animator.refresh();
        }
    }

    public void setSlidingWindow(double value) {
        // This overload needs the owner in order to read the engine's time unit.
        if (owner == null) {
            error("Owner is null. Set owner or use setSlidingWindow(double, TimeUnits) instead.");
        }
        setSlidingWindow(value, owner.getEngine().getTimeUnit());
    }

    public void setSlidingWindow(double value, TimeUnits timeUnits) {
        // checkModifiable is consulted only when the window is being turned on; changing the
        // length of an already enabled window skips it.
        if (!slidingWindowEnabled) {
            checkModifiable();
        }
        slidingWindowLength = timeUnits.convertTo(value, TimeUnits.SECOND);
        slidingWindowEnabled = true;

        // A prepared storage is updated in place; the cast relies on the grid storage being the
        // only kind that prepareGridBasedMap creates.
        if (dataStorage != null) {
            ((DensityMapGridDataStorage) dataStorage).setSlidingWindow(slidingWindowLength);
        }
    }

    public double getSlidingWindow() {
        if (owner == null) {
            error("Owner is null. Set owner or use getSlidingWindow( TimeUnits) instead.");
        }
        return getSlidingWindow(owner.getEngine().getTimeUnit());
    }

    public double getSlidingWindow(TimeUnits units) {
        // Converts the stored seconds back into the requested unit.
        return (TimeUnits.SECOND).convertTo(slidingWindowLength, units);
    }

    public DensityMapDisplayedValue getDensityValue() {
        return displayedValue;
    }

    public void setDensityValue(DensityMapDisplayedValue value) {
        // The displayed value is passed to the storage only when it is built in
        // prepareGridBasedMap.
        checkModifiable();
        this.displayedValue = value;
    }

    public boolean isEnableAttenuation() {
        return enableAttenuation;
    }

    /**
     * A prepared storage without a sliding window is switched directly: true gives LINEAR and false gives NONE.
     */
    public void setEnableAttenuation(boolean value) {
        if (enableAttenuation == value) {
            return;
        }
        enableAttenuation = value;
        // With a sliding window the storage keeps its WINDOW attenuation, so only the flag
        // changes.
        if (dataStorage != null && !slidingWindowEnabled) {
            dataStorage.setAttenuationType(value ? DensityMapGridDataStorage.AttenuationType.LINEAR : DensityMapGridDataStorage.AttenuationType.NONE);
        }
    }

    public DensityMapColorScheme getColorScheme() {
        return colorScheme.getColorScheme();
    }

    public void setColorScheme(DensityMapColorScheme value) {
        colorScheme.setColorScheme(value);
        markChanged(PointTransform.COLORS);
        if (animator != null) {
            animator.refresh();
        }
    }

    /**
     * Returns the color for the given density value when the CUSTOM color scheme is used.
     * Must be overridden for that color scheme.
     *
     * @param density the value of density
     * @return the color to use in the density map for the given density value
     */
    @Override
    @MireMexInternalCodegenAPI
    public Color customColor(double density) {
        // Reaching this means the CUSTOM scheme is in use without an override; the owner builds
        // the exception that is thrown.
        throw owner.error("Error: customColor(density) function should be overridden for CUSTOM color scheme");
    }

    public void show() {
        display(true);
    }

    public void hide() {
        display(false);
    }

    public void display(boolean visible) {
        // Visibility is remembered even before preparation, because prepareGridBasedMap passes it
        // to the new animator.
        hidden = (!visible);
        if (animator == null) {
            return;
        }

        if (visible) {
            animator.show();
        } else {
            animator.hide();
        }
    }

    public double currentDensity(double x, double y) {
        // With no storage yet, or after onDestroy, density reads as 0.
        if (dataStorage == null) {
            return 0;
        }
        if (dataStorage instanceof DensityMapGridDataStorage) {
            // A point outside the grid only produces a warning that names the level; the storage
            // is still queried.
            if (((DensityMapGridDataStorage) dataStorage).isOutsideGrid(x, y)) {
                warning(ErrorMessages.densityMapPointOutOfBounds, x, y, getLevel().getName());
            }

            return ((DensityMapGridDataStorage) dataStorage).currentDensity(x, y);
        }

        throw new RuntimeException("Internal error: unsupported map type");
    }

    /**
     * Returns the maximum density value for the area, corresponding to the given point.
     * <p>
     * <b>NOTE</b> that the x,y-coordinate should be within the map grid
     * covered by the density map (with the area width and height defined with
     * {@link #setWidth(double) width} and {@link #setHeight(double) height} accordingly).
     *
     * @param x the x-coordinate of the given point, pixels
     * @param y the y-coordinate of the given point, pixels
     * @return maximum density value
     */
    public double maximumDensity(double x, double y) {
        return computeDensity(x, y, DensityMapDisplayedValue.DENSITY_VALUE_MAX);
    }

    /**
     * Returns the mean density value for the area, corresponding to the given point.
     * <p>
     * <b>NOTE</b> that the x,y-coordinate should be within the map grid
     * covered by the density map (with the area width and height defined with
     * {@link #setWidth(double) width} and {@link #setHeight(double) height} accordingly).
     *
     * @param x x-coordinate of the given point, pixels
     * @param y y-coordinate of the given point, pixels
     * @return mean density value
     */
    public double meanDensity(double x, double y) {
        return computeDensity(x, y, DensityMapDisplayedValue.DENSITY_VALUE_MEAN);
    }

    /**
     * Shared by maximumDensity and meanDensity; it uses the statistic passed in, not the
     * displayedValue field.
     */
    private double computeDensity(double x, double y, DensityMapDisplayedValue densityValue) {
        if (dataStorage == null) {
            return 0;
        }
        if (dataStorage instanceof DensityMapGridDataStorage) {
            if (((DensityMapGridDataStorage) dataStorage).isOutsideGrid(x, y)) {
                warning(ErrorMessages.densityMapPointOutOfBounds, x, y, getLevel().getName());
            }

            // With a sliding window enabled, the storage's window-based query is used; otherwise
            // its plain density query.
            if (slidingWindowEnabled) {
                return ((DensityMapGridDataStorage) dataStorage).slidingWindowDensity(x, y, densityValue);
            }
            return ((DensityMapGridDataStorage) dataStorage).density(x, y, densityValue);
        }

        throw new RuntimeException("Internal error: unsupported map type");
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Dropping both references makes density queries return 0 and lets prepareGridBasedMap run
        // again without tripping its internal-error checks.
        dataStorage = null;
        animator = null;
    }


    @MireMexInternalLibraryAPI
    public void prepareGridBasedMap(double x, double y, int rows, int cols, double cellSize) {
        // Only one storage may exist at a time, so a second call without onDestroy in between
        // throws.
        if (dataStorage != null) {
            throw new RuntimeException("Internal error: dataSource not null already!");
        }
        if (animator != null) {
            throw new RuntimeException("Internal error: animator not null already!");
        }

        if (type == DensityMapType.PEDESTRIAN || type == DensityMapType.TRANSPORTER) {
            DensityMapGridDataStorage.AttenuationType atType;
            // Attenuation priority: the sliding window wins, then the enableAttenuation flag
            // decides. For example, window on with attenuation on gives WINDOW, and window off
            // with attenuation off gives NONE.
            if (slidingWindowEnabled) {
                atType = DensityMapGridDataStorage.AttenuationType.WINDOW;
            } else if (enableAttenuation) {
                atType = DensityMapGridDataStorage.AttenuationType.LINEAR;
            } else {
                atType = DensityMapGridDataStorage.AttenuationType.NONE;
            }

            // Type, displayed value, window length and start time are read at this point; later
            // changes to type or displayed value do not reach this storage.
            dataStorage = new DensityMapGridDataStorage(owner, rows, cols, x, y, cellSize, displayedValue, atType, slidingWindowLength, ownerStartTime);

            animator = new GridDensityMapAnimator(this, x, y, cellSize, hidden);
        } else {
            throw new RuntimeException("Internal error: unsupported map type");
        }
    }

    @MireMexInternalLibraryAPI
    public DensityMapDataStorage getDataStorage() {
        // Callers must wait until prepareGridBasedMap has run; before that, and after onDestroy,
        // this throws.
        if (dataStorage == null) {
            throw new RuntimeException("Internal error: map not prepared");
        }
        return dataStorage;
    }

    @Override
    public boolean contains(double x, double y) {
        validateState();
        // The point is made relative to the map's corner before the rectangle test; for example,
        // x=15 with this.x=10 and width 10 tests offset 5 against 10.
        return PointTransform.rectangleContains(x - this.x, y - this.y, width, height);
    }

    public Color getColor(double density) {
        return colorScheme.getColor(density);
    }

    /**
     * Returns the color for the given density value; the flag is ignored.
     *
     * @param density        density value
     * @param interpolateNow ignored
     * @return color for density value
     */
    @MireMexInternalAPI
    @Deprecated
    public Color getColor(double density, boolean interpolateNow) {
        return colorScheme.getColor(density);
    }

    @Override
    protected String getPresentationTypeName() {
        return "MarkupDensityMap";
    }

    /**
     * Collects all modified properties into the given lists of property names and values.
     */
    @Override
    protected void collectChangedProperties(List<String> propertyNames, List<String> propertyValues) {
        // Superclass properties are collected first, then this map's flagged groups are appended
        // after them.
        super.collectChangedProperties(propertyNames, propertyValues);

        if (isChanged(PointTransform.POSITION)) {
            PointTransform.addPosition(propertyNames, propertyValues, getX(), getY());
        }

        if (isChanged(PointTransform.SIZE)) {
            PointTransform.addProperty(propertyNames, propertyValues, "height", getHeight());
            PointTransform.addProperty(propertyNames, propertyValues, "width", getWidth());
            PointTransform.addProperty(propertyNames, propertyValues, "critical-density", getCriticalDensity());
        }

        if (isChanged(PointTransform.COLORS)) {
            final int num = 36;
            // The palette has 36 entries spaced by criticalDensity/36, starting at 0. For example,
            // a critical density of 3.6 samples 0, 0.1, up to 3.5, while 0 gives 36 samples all at
            // density 0.
            double step = colorScheme.getCriticalDensity() / num;

            var sb = new StringBuilder("");

            double dens = 0;
            for (int i = 0; i < num; i++) {
                Color color = getColor(dens);
                // Any non-zero alpha becomes 255, so the palette carries no partial transparency,
                // only whether a color is fully transparent.
                int alpha = (color.getAlpha() != 0) ? 255 : 0;
                color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
                sb.append(SharedUtils.svgColor(color) + " ");
                dens += step;
            }
            // All 36 colors are sent as one space-separated string under the colors property.
            PointTransform.addProperty(propertyNames, propertyValues, "colors", sb.toString());
        }
    }

}
