package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.presentation.PresentationHelper;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.List;

/**
 * Density map markup runtime implementation
 */
// NO_API
public class DensityMap extends AbstractGroundMarkup
{
    private static final long serialVersionUID = -782882823662737796L;

    private double xPosition;

    private double yPosition;

    /**
     * These defaults apply only to the no-argument constructor.
     */
    private double width = 10;

    private double height = 200;

    private double transparency = 0.25;

    private double criticalDensity = 1.5;

    private boolean enableAttenuation = true;

    private DensityMapColorScheme colorScheme = DensityMapColorScheme.LOGARITHMIC;


    private DensityMapDataSource dataSource;

    public DensityMap()
    {
    }

    public DensityMap(Agent owner,
        ShapeDrawMode shapeDrawMode,
        boolean show,
        double x,
        double y,
        double width,
        double height,
        double maximumTransparency,
        double criticalDensity,
        boolean enableAttenuation,
        DensityMapColorScheme colorScheme)
    {
        // The map is always drawn in 2D, whatever draw mode is passed in.
        super(owner, ShapeDrawMode.SHAPE_DRAW_2D, show);
        this.xPosition = x;
        this.yPosition = y;
        this.width = width;
        this.height = height;
        // The constructor stores the maximum transparency without the [0, 1] check that
        // setTransparency applies.
        this.transparency = maximumTransparency;
        this.criticalDensity = criticalDensity;
        this.enableAttenuation = enableAttenuation;
        this.colorScheme = colorScheme;

        initialize();
    }

    //region ==========  Property getters and setters  ==========

    public double getX()
    {
        return xPosition;
    }

    public void setX(double x)
    {
        // An unchanged value returns early, so no change flag is set.
        if (x == this.xPosition)
            return;

        this.xPosition = x;
        markChanged(PresentationHelper.POSITION);
    }

    public double getY()
    {
        return yPosition;
    }

    public void setY(double y)
    {
        if (y == this.yPosition)
            return;

        this.yPosition = y;
        markChanged(PresentationHelper.POSITION);
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        if (width == this.width)
            return;

        this.width = width;
        markChanged(PresentationHelper.GEOMETRY);
    }

    public double getHeight()
    {
        return height;
    }

    public void setHeight(double height)
    {
        if (height == this.height)
            return;

        this.height = height;
        markChanged(PresentationHelper.GEOMETRY);
    }

    public double getTransparency()
    {
        return transparency;
    }

    public void setTransparency(double transparency)
    {
        // check that transparency is in [0, 1]
        if (transparency < 0 || transparency > 1)
        {
            error("Parameter 'transparency' should be in the range [0, 1]!");
        }

        // There is no equality check and no change flag, so the data source is notified on every
        // call.
        this.transparency = transparency;

        if (dataSource != null)
        {
            dataSource.onChange();
        }
    }

    public double getCriticalDensity()
    {
        return criticalDensity;
    }

    public void setCriticalDensity(double criticalDensity)
    {
        if (criticalDensity == this.criticalDensity)
            return;

        // Critical density is sent as a geometry attribute and also sets the colour sampling step,
        // so both flags are marked.
        this.criticalDensity = criticalDensity;
        markChanged(PresentationHelper.GEOMETRY);
        markChanged(PresentationHelper.COLORS);

        if (dataSource != null)
        {
            dataSource.onChange();
        }
    }

    public boolean isEnableAttenuation()
    {
        return enableAttenuation;
    }

    public void setEnableAttenuation(boolean enableAttenuation)
    {
        // This setter marks nothing and does not notify the data source.
        this.enableAttenuation = enableAttenuation;
    }

    public DensityMapColorScheme getColorScheme()
    {
        return colorScheme;
    }

    public void setColorScheme(DensityMapColorScheme colorScheme)
    {
        this.colorScheme = colorScheme;
        markChanged(PresentationHelper.COLORS);

        if (dataSource != null)
        {
            dataSource.onChange();
        }
    }

    /**
     * @x-internal-javadoc
     *
     * Translates value into color.
     *
     * This method should be overridden when the CUSTOM color scheme is used.
     *
     * @param value a value which should be translated into color.
     */
    @MireMexInternalCodegenAPI
    public Color customColor(double value)
    {
        // Always throws. A CUSTOM colour scheme requires a subclass to override this method.
        throw MarkupErrors.error("Error: customColorScheme() function should be overridden for CUSTOM color scheme");
    }

    //endregion========  Property getters and setters  ==========

    //////////////////// Presentation object Part ////////////////////

    /**
     * Shows markup on UI
     */
    public void show()
    {
        if (dataSource != null)
            dataSource.show(true);
    }

    /**
     * Hides markup from UI
     */
    public void hide()
    {
        if (dataSource != null)
            dataSource.show(false);
    }

    //////////////////// Statistics Part ////////////////////

    /**
     * returns the current density at a point
     * @param x the x coordinate of point to display density value at
     * @param y the y coordinate of point to display density value at
     * @return the current density value at the specified point
     */
    public double currentDensity(double x, double y)
    {
        // Without a data source the density reads 0.
        if (dataSource == null)
            return 0.0;
        else
            return dataSource.currentDensity(x, y);
    }

    /**
     * returns maximum detected density at a point
     * @param x the x coordinate of point to display density value at
     * @param y the y coordinate of point to display density value at
     * @return the maximum detected density at the specified point
     */
    public double maximumDensity(double x, double y)
    {
        if (dataSource == null)
            return 0.0;
        else
            return dataSource.maximumDensity(x, y);
    }

    //////////////////// Data source part ////////////////////

    public void setDataSource(DensityMapDataSource proposedDataSource)
    {
        // check if data source exist
        if (proposedDataSource == null)
        {
            reportError(Messages.NULL_ARGUMENT, "dataSource");
        }

        // no need to reregister
        if (proposedDataSource == dataSource)
            return;

        // check if a data source is already registered
        if (dataSource != null)
        {
            reportError(Messages.DATA_SOURCE_ALREADY_REGISTERED, proposedDataSource);
        }

        // update data source
        this.dataSource = proposedDataSource;

        // mark colors as changed
        markChanged(PresentationHelper.COLORS);
    }


    //////////////////// Update Part ////////////////////

    /**
     * @undocumented
     */
    // NO_API
    @MireMexInternalCodegenAPI
    public void onDestroy()
    {
        // After this the density queries return 0 and a new data source may be registered.
        this.dataSource = null;
    }

    ///////////////// Initialization Part ////////////////

    @Override
    public boolean contains(double x, double y)
    {
        ensureInitialized();
        // Point coordinates are made relative to the map origin before testing against width by
        // height.
        return PresentationHelper.isInsideRect(x - xPosition,
            y - yPosition,
            width,
            height);
    }


    @Override
    protected String getMarkupTypeName()
    {
        return "MarkupDensityMap";
    }

    @Override
    protected void appendAttributes(List<String> names, List<String> values)
    {
        super.appendAttributes(names, values);
        if (isChanged(PresentationHelper.POSITION))
        {
            PresentationHelper.addPosition(names, values, getX(), getY());
        }
        if (isChanged(PresentationHelper.GEOMETRY))
        {
            PresentationHelper.addAttribute(names, values, "height", getHeight());
            PresentationHelper.addAttribute(names, values, "width", getWidth());
            PresentationHelper.addAttribute(names, values, "critical-density", getCriticalDensity());
        }
        // Colours are sent only when a data source exists, because the palette is sampled from it.
        if (isChanged(PresentationHelper.COLORS) && dataSource != null)
        {
            // Takes 36 samples from 0 up to just below the critical density. For example, with 1.5
            // the step is 1.5 / 36 ≈ 0.0417 and the last sample is 35 * 1.5 / 36 ≈ 1.458.
            final int steps = 36;
            double currentDensity = 0.0;
            double densityStep = (criticalDensity / steps);
            StringBuilder colorsString = new StringBuilder("");

            for (int i = 0; i < steps; i++)
            {
                Color immediateColor = dataSource.getColor(currentDensity);
                // alpha is reduced to either fully transparent or fully opaque
                int alpha = (immediateColor.getAlpha() == 0) ? 0 : 0xFF;
                Color translucentColor = new Color(immediateColor.getRed(), immediateColor.getGreen(), immediateColor.getBlue(), alpha);
                // Colours are separated by spaces, including a trailing one.
                colorsString.append(SharedUtils.svgColor(translucentColor) + " ");
                currentDensity += densityStep;
            }
            PresentationHelper.addAttribute(names, values, "colors", colorsString.toString());
        }
    }

}
