/*
 * Draws a vertical density legend: a rectangle at originX/originY filled with a prerendered color
 * gradient and labeled with seven ticks running from the critical density at the top down to zero
 * at the bottom. The gradient image is rebuilt by resetFlags from the data source's colors when
 * width, height, critical density, color scheme or the data source changes. Density queries, show
 * and hide are forwarded to the data source and fall back to zero or to doing nothing when none is
 * set; changes to transparency, critical density and color scheme also call its onChange.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.markup.density_map.DensityMapType;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

/**
 * The class creating density map element.
 */
public class DensityMap extends AbstractGroundMarkup {

    private static final long serialVersionUID = -782882823662737796L;

    /**
     * Shared by all instances; formats legend labels with two decimals, such as 1.25.
     */
    private static final DecimalFormat valueFormat = new DecimalFormat("0.00");

    /**
     * Fixed at PEDESTRIAN here and only read through getType.
     */
    private DensityMapType type = DensityMapType.PEDESTRIAN;

    /**
     * Legend gradient of (int) width by (int) height pixels; null until resetFlags finishes with a
     * data source set, and not serialized.
     */
    private transient BufferedImage cachedImage;

    /** Position on the canvas along X-axe. */
    private double originX;

    /** Position on the canvas along Y-axe. */
    private double originY;

    /** Width. */
    private double width = 10;

    /** Height. */
    private double height = 200;

    /** Transparency factor . */
    private double transparency = 0.25;

    /** Critical density. */
    private double criticalDensity = 1.5;

    /** Enable people density attenuation. */
    private boolean enableAttenuation = true;

    /** Color scheme. */
    private DensityMapColorScheme colorScheme = DensityMapColorScheme.LOGARITHMIC;

    /**
     * Null until setDataSource; once set it can be replaced only by the same object, and onDestroy
     * clears it.
     */
    private DensityMapDataSource dataSource;

    /** Standard constructor. */
    public DensityMap() {
    }

    /** Main constructor. */
    public DensityMap(Agent owner,
                      ShapeDrawMode drawMode, boolean enabled,
                      double x, double y,
                      double width, double height,
                      double transparency, double criticalDensity,
                      boolean enableAttenuation, DensityMapColorScheme colorScheme) {
        // The drawMode argument is not passed on; the element is always created with 2D drawing.
        super(owner, ShapeDrawMode.SHAPE_DRAW_2D, enabled);
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.transparency = transparency;
        this.criticalDensity = criticalDensity;
        this.enableAttenuation = enableAttenuation;
        this.colorScheme = colorScheme;

        initialize();
    }

    /** Location x. */
    public double getX() {
        return originX;
    }

    /** Location x. */
    public void setX(double v) {
        // Position does not affect the gradient image, so no rebuild is done here, unlike the
        // width and height setters.
        originX = v;
    }

    /** Location y. */
    public double getY() {
        return originY;
    }

    /** Location y. */
    public void setY(double v) {
        originY = v;
    }

    /** Width. */
    public double getWidth() {
        return width;
    }

    /** Width. */
    public void setWidth(double v) {
        width = v;
        resetFlags();
    }

    /** Height. */
    public double getHeight() {
        return height;
    }

    /** Height. */
    public void setHeight(double v) {
        height = v;
        resetFlags();
    }

    /** Transparency factor in [0..1] range. */
    public double getTransparency() {
        return transparency;
    }

    /** Transparency factor in [0..1] range. */
    public void setTransparency(double v) {
        // A value outside [0, 1] is passed to error(); the data source then gets onChange so it
        // can pick up the new transparency.
        if(v < 0 || v > 1) {
            error("Parameter 'transparency' should be in the range [0, 1]!");
        }
        transparency = v;
        if (dataSource != null) {
            dataSource.onChange();
        }
    }

    /** Critical density. */
    public double getCriticalDensity() {
        return criticalDensity;
    }

    /** Critical density. */
    public void setCriticalDensity(double v) {
        // The legend gradient spans 0 to the critical density, so it is redrawn, and the data
        // source is told to update.
        criticalDensity = v;
        resetFlags();
        if (dataSource != null) {
            dataSource.onChange();
        }
    }

    /** Enable people density attenuation. */
    public boolean isEnableAttenuation() {
        return enableAttenuation;
    }

    /** Enable people density attenuation. */
    public void setEnableAttenuation(boolean v) {
        enableAttenuation = v;
    }

    /** Color scheme. */
    public DensityMapColorScheme getColorScheme() {
        return colorScheme;
    }

    /** Color scheme. */
    public void setColorScheme(DensityMapColorScheme v) {
        colorScheme = v;
        resetFlags();
        if (dataSource != null) {
            dataSource.onChange();
        }
    }

    /**
     * Returns the color for the given density in the CUSTOM color scheme, should be overridden.
     *
     * @param density people density in a cell
     * @return color of a cell
     */
    @MireMexInternalCodegenAPI
    public Color customColor(double density) {
        // Always throws the error built by the owner; CUSTOM color schemes need a subclass that
        // overrides this method.
        throw owner.error("Error: customColorScheme() function should be overridden for CUSTOM color scheme");
    }

    /** Shows density map. */
    public void show() {
        if (dataSource != null) {
            dataSource.show(true);
        }
    }

    /** Hides density map. */
    public void hide() {
        if (dataSource != null) {
            dataSource.show(false);
        }
    }

    public DensityMapType getType() {
        return type;
    }

    /** current density at global point (x, y). */
    public double currentDensity(double x, double y) {
        if (dataSource == null) {
            // Without a data source, both density queries report 0.
            return 0;
        }
        return dataSource.currentDensity(x, y);
    }

    /**
     * The maximum density at point with (x,y) global coordinates.
     */
    public double maximumDensity(double x, double y) {
        if (dataSource == null) {
            return 0;
        }
        return dataSource.maximumDensity(x, y);
    }

    /**
     * Sets the data source.
     *
     * @param dataSource data source for density
     */
    public void setDataSource(DensityMapDataSource dataSource) {
        if (dataSource == null) {
            formatError(UiMessages.nullParameter, "dataSource");
        }
        // Setting the same source again is a no-op; a different source while one is set is
        // reported through formatError.
        if (dataSource == this.dataSource) {
            // Nothing to do
            return;
        }
        if (this.dataSource != null) {
            formatError(UiMessages.alreadySet, dataSource);
        }
        this.dataSource = dataSource;
        // The gradient image needs the source's colors, so it is rebuilt once a source exists.
        resetFlags();
    }

    /**
     * For internal use only.
     */
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        dataSource = null;
    }

    @Override
    public boolean contains(double x, double y) {
        checkFrozen();

        // Translates the point into map-local coordinates, then tests it against the
        // width-by-height rectangle.
        return LineArrowGeometry.rectangleContains(x - originX, y - originY, width, height);
    }

    @Override
    public void draw(Panel panel, Graphics2D g2d, AffineTransform transform, boolean isHighlighted) {
        checkFrozen();

        if (!checkEnabled(isHighlighted)) {
            return;
        }

        LineArrowGeometry.applyTransform(g2d, transform, originX, originY, 0.0, 1.0, 1.0);
        if (cachedImage != null) {
            // Drawn at the local origin after the transform moves the drawing to originX/originY;
            // skipped while the image is being rebuilt or when no source was set.
            g2d.drawImage(cachedImage, 0, 0, (int) width, (int) height, null);
        }

        // Left and right border lines, each running down the full height.
        LineArrowGeometry.drawLine(panel, g2d, transform, originX, originY, 0.0, 1.0, 1.0,
                UtilitiesColor.black, 0, height, 1.0f, LineStyle.LINE_STYLE_SOLID);
        LineArrowGeometry.drawLine(panel, g2d, transform, originX + width, originY, 0.0, 1.0, 1.0,
                UtilitiesColor.black, 0, height, 1.0f, LineStyle.LINE_STYLE_SOLID);

        // Seven ticks split the height into six steps. With criticalDensity 1.5 and height 200,
        // labels read 1.50, 1.25, 1.00, 0.75, 0.50, 0.25 and 0.00 at y offsets 0, 33.3, 66.7 and
        // so on down to 200.
        double dDens = criticalDensity / 6;
        double density = criticalDensity;
        double dh = height / 6;

        double startY = originY;
        for (int i = 0; i < 7; i++) {
            // Each tick runs from the left edge to 5 pixels past the right edge; its label sits 10
            // pixels right of the map and 7 pixels above the tick.
            LineArrowGeometry.drawLine(panel, g2d, transform, originX, startY, 0.0, 1.0, 1.0,
                    UtilitiesColor.black, width + 5, 0, 1.0f, LineStyle.LINE_STYLE_SOLID);
            String text = valueFormat.format(density);
            LineArrowGeometry.drawText(panel, g2d, transform, originX + width + 10, startY - 7, 0, 1, 1,
                    UtilitiesColor.black, text, LineArrowGeometry.defaultFont(), TextAlignment.ALIGNMENT_LEFT);

            startY += dh;
            density -= dDens;
        }
    }

    private void resetFlags() {
        if (cachedImage == null || cachedImage.getWidth() != (int) width
                || cachedImage.getHeight() != (int) height) {
            // A new image is allocated only when none exists or its truncated size changed; a
            // width or height that truncates below 1, such as 0.5, makes the BufferedImage
            // constructor throw.
            cachedImage = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
            cachedImage.createGraphics();
        } else {
            cachedImage.flush();
        }
        final BufferedImage image = cachedImage;
        // Cleared while the image is redrawn so draw skips it meanwhile; without a data source it
        // stays null and no gradient is shown.
        cachedImage = null;

        if (dataSource == null) {
            return;
        }

        final Graphics2D g2d = (Graphics2D) image.getGraphics();
        {
            double xMin = 0;
            double yMin = 0;

            double xMax = xMin + width;
            double yMax = yMin + height;

            double density = criticalDensity;
            // One pixel row per step, with density falling linearly from the top. With height 200
            // and criticalDensity 1.5, row 0 uses 1.5, row 1 uses 1.4925 and row 199 uses 0.0075.
            double dDensdh = criticalDensity / (height);

            int dh = 1;

            for (double y = yMin; y < yMax; y += dh) {
                Color c = dataSource.getColor(density);
                // Alpha is forced to fully opaque or fully transparent, so the legend ignores the
                // partial transparency in the source's colors.
                int rgb = c.getAlpha() != 0 ? 255 : 0;
                g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), rgb));

                g2d.drawLine((int) xMin, (int) y, (int) xMax, (int) y);
                density -= dh * dDensdh;
            }
        }
        // The finished image is published only after every row is drawn.
        cachedImage = image;
    }
}
