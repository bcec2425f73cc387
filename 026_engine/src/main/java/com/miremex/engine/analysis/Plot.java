/*
 * Draws scatter plots and polylines from a list of DataSets, with separate auto, auto-from-zero or
 * fixed scaling on each axis. The constructor and the fixed-scale setters write the scale settings
 * into the descriptor and then call setupGrids, which checks fixed ranges and rebuilds the axis
 * grids. refresh recomputes the data bounds into the min/max fields and pushes them into any grid
 * that is not fixed. paint then picks an effective range per axis, maps each series linearly into
 * the drawing area with selected series drawn last, and finally draws the grids.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Class to manage two-dimensional plots (scatter-plots and polylines actually) of the simulation data.
 * A Plot can contain as many separate DataSets as required, with either
 * auto- or fixed axis scaling.
 */
public class Plot extends Chart2DPlot {

	private static final long serialVersionUID = -3081404804951469020L;
	// min and max variables
	private double minX;
	/**
	 * Written by refresh and read by paint for an axis that has no grid, so paint shows stale
	 * bounds until refresh runs after data changes.
	 */
	private double maxX;
	private double minY;
	private double maxY;
	// axis grids
	private AxisGrid horizontalGrid;
	/**
	 * Each grid stays null unless setupGrids runs while its grid position is not GRID_NONE.
	 */
	private AxisGrid verticalGrid;

	public Plot(Presentable owner, boolean visible, double width, double height, double left, double top, Color color,
			Color bgColor, double pl, double pt, double pr, double pb, Color textColor, Color dataGridColor, Color selectionColor,
			double selectionMargin, Direction orientation, ScaleType xScaleType, double minX, double maxX,
			ScaleType yScaleType, double minY, double maxY, GridPosition h, GridPosition v, Color labelColor,
			Color titleColor, List<DataSet> dataSets, List<String> names, List<Chart2DPlot.Appearance> appearances) {
		// The superclass receives only the Y scale settings, so the X settings are written
		// afterwards and must be in place before setupGrids reads them.
		super(owner,visible,width,height,left,top,color,bgColor,pl,pt,pr,pb,textColor,dataGridColor,
				selectionColor, selectionMargin, orientation, yScaleType, minY, maxY, h, v, labelColor, titleColor,
				dataSets, names, appearances);
		// horizontal scale
		descriptor.xScaleType = xScaleType;
		descriptor.xMin = minX;
		descriptor.xMax = maxX;
		setupGrids();
	}

	/**
	 * Changes horizontal (X) scale for this Plot to Fixed.
	 */
	public void setFixedHorizontalScale(double minX, double maxX) {
		descriptor.xScaleType = ScaleType.SCALE_FIXED;
		descriptor.xMin = minX;
		descriptor.xMax = maxX;
		// setupGrids rejects a pair where minX is not below maxX, such as (5, 5) or a NaN bound,
		// and by then the descriptor already holds the new values.
		markChanged( PresentationTransforms.SCALE_PROPERTY );
		setupGrids();
		redraw();
	}

	/**
	 * Changes Vertical (Y) scale for this Plot to Fixed.
	 */
	@Override
	public void setFixedVerticalScale(double minY, double maxY) {
		// The grids are rebuilt so that a vertical grid takes the new fixed Y range before
		// repainting.
		super.setFixedVerticalScale(minY, maxY);
		setupGrids();
		redraw();
	}

	/**
	 * Recalculates the data bounds and redraws chart appearance from the DataSets.
	 */
	@Override
	public void refresh() {
		// recalculate min and max
		if (descriptor.xScaleType != ScaleType.SCALE_AUTO_FROM_0)
		{
			// Starting at the infinities lets the first finite data bound replace the start value;
			// auto-from-zero starts at 0 instead, so data spanning 3..8 gives a range of 0..8.
			minX = Double.POSITIVE_INFINITY;
			maxX = Double.NEGATIVE_INFINITY;
		}
		else
		{
			minX = 0;
			maxX = 0;
		}
		if (descriptor.yScaleType != ScaleType.SCALE_AUTO_FROM_0)
		{
			minY = Double.POSITIVE_INFINITY;
			maxY = Double.NEGATIVE_INFINITY;
		}
		else
		{
			minY = 0;
			maxY = 0;
		}
		// Infinite bounds reported by a DataSet are skipped; with no items, or only infinite
		// bounds, the non-zero modes leave min at +infinity and max at -infinity.
		for ( int d = 0; d < items.size(); d++ ) {
			DataSet ds = items.get(d);
			if ( ds.getXMin() < minX && ds.getXMin() != Double.NEGATIVE_INFINITY ) {
				minX = ds.getXMin();
			}
			if ( ds.getXMax() > maxX && ds.getXMax() != Double.POSITIVE_INFINITY ) {
				maxX = ds.getXMax();
			}
			if ( ds.getYMin() < minY && ds.getYMin() != Double.NEGATIVE_INFINITY) {
				minY = ds.getYMin();
			}
			if ( ds.getYMax() > maxY && ds.getYMax() != Double.POSITIVE_INFINITY) {
				maxY = ds.getYMax();
			}
		}
		// update grids if any
		if ( horizontalGrid != null ) {
			// A fixed grid keeps the descriptor range that setupGrids gave it, and only auto grids
			// follow the data.
			if (descriptor.xScaleType != ScaleType.SCALE_FIXED) {
				horizontalGrid.setRange( minX, maxX );
			}
		}
		if ( verticalGrid != null ) {
			if (descriptor.yScaleType != ScaleType.SCALE_FIXED) {
				verticalGrid.setRange( minY, maxY );
			}
		}
		// Runs last so the superclass refresh sees bounds and grid ranges that are already
		// updated.
		super.refresh();
	}

	private void setupGrids() {
		// The negated comparison also rejects NaN bounds, which a plain minX >= maxX test would
		// let through.
		if (descriptor.xScaleType == ScaleType.SCALE_FIXED && !(descriptor.xMin < descriptor.xMax) ) {
			throw PresentationUtils.createError( owner, EngineMessages.INVALID_HORIZONTAL_SCALE );
		}
		if (descriptor.yScaleType == ScaleType.SCALE_FIXED && !(descriptor.yMin < descriptor.yMax) ) {
			throw PresentationUtils.createError( owner, EngineMessages.INVALID_VERTICAL_SCALE );
		}
		if (descriptor.horizontalGridPosition != GridPosition.GRID_NONE) {
			horizontalGrid = new AxisGrid( Direction.EAST, descriptor.xScaleType == ScaleType.SCALE_FIXED, descriptor.xScaleType == ScaleType.SCALE_FIXED,
					descriptor.horizontalGridPosition, PresentationTransforms.defaultFont(), descriptor.axisColor,
					descriptor.axisTextColor, true );
			// The label offsets serve as an initial size, and paint replaces it with the real
			// drawing size.
			horizontalGrid.setSize( descriptor.labelOffsetX, descriptor.labelOffsetY );
			// Only a fixed scale gets its range here; the auto kinds get theirs from refresh once
			// data bounds are known.
			switch (descriptor.xScaleType) {
			case SCALE_AUTO:
			case SCALE_AUTO_FROM_0:
				break;
			case SCALE_FIXED:
				horizontalGrid.setRange( descriptor.xMin, descriptor.xMax );
				break;
			default:
				// Any scale type not listed above fails here while the grid is being built.
				throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_HORIZONTAL_SCALE_TYPE, descriptor.xScaleType));
			}
		}
		if (descriptor.verticalGridPosition != GridPosition.GRID_NONE) {
			verticalGrid = new AxisGrid( Direction.NORTH, descriptor.yScaleType == ScaleType.SCALE_FIXED, descriptor.yScaleType == ScaleType.SCALE_FIXED,
					descriptor.verticalGridPosition, PresentationTransforms.defaultFont(), descriptor.axisColor,
					descriptor.axisTextColor, true );
			verticalGrid.setSize( descriptor.labelOffsetX, descriptor.labelOffsetY );
			switch (descriptor.yScaleType)  {
			case SCALE_AUTO:
			case SCALE_AUTO_FROM_0:
				break;
			case SCALE_FIXED:
				verticalGrid.setRange( descriptor.yMin, descriptor.yMax );
				break;
			default:
				throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_VERTICAL_SCALE_TYPE, descriptor.yScaleType));
			}
		}
	}

	@Deprecated
	@Override
	protected void paint(Graphics2D g, int width, int height) {
		// The superclass paints first, so the series and grids appear on top of whatever it draws.
		super.paint(g, width, height);

		if (horizontalGrid != null) {
			// Grids are resized to the current area on each paint, so their layout follows the
			// component size.
			horizontalGrid.setSize( width, height );
		}
		if (verticalGrid != null) {
			verticalGrid.setSize( width, height );
		}

		if (items.size() > 0) {
			// set clip to prevent drawing plot outside of the designated area
			g.setClip( 0, 0, width, height );
			// determine appropriate scale values depending on the scale type
			double minX = 0;
			double maxX = 0;
			double minY = 0;
			double maxY = 0;
			switch (this.descriptor.xScaleType) {
			case SCALE_AUTO:
			case SCALE_AUTO_FROM_0:
				// The grid's current min and max take priority when a grid exists, and the fields
				// filled by refresh are used otherwise.
				minX = horizontalGrid == null ? this.minX : horizontalGrid.getMin();
				maxX = horizontalGrid == null ? this.maxX : horizontalGrid.getMax();
				if (this.descriptor.xScaleType == Chart.ScaleType.SCALE_AUTO_FROM_0) {
					// correct values in case of all data positive or negative
					if (minX > 0) {
						minX = 0;
					} else if (maxX < 0) {
						maxX = 0;
					}
				}
				break;
			case SCALE_FIXED:
				minX = this.descriptor.xMin;
				maxX = this.descriptor.xMax;
				break;
			}
			switch (this.descriptor.yScaleType) {
			case SCALE_AUTO:
			case SCALE_AUTO_FROM_0:
				minY = verticalGrid == null ? this.minY : verticalGrid.getMin();
				maxY = verticalGrid == null ? this.maxY : verticalGrid.getMax();
				if (this.descriptor.yScaleType == Chart.ScaleType.SCALE_AUTO_FROM_0) {
					// correct values in case of all data positive or negative
					if (minY > 0) {
						minY = 0;
					} else if (maxY < 0) {
						maxY = 0;
					}
				}
				break;
			case SCALE_FIXED:
				minY = this.descriptor.yMin;
				maxY = this.descriptor.yMax;
				break;
			}
			// The spans become the divisors in drawSeries, which maps a value v to (v - min) /
			// span times the pixel size.
			double scaleX = maxX - minX;
			double scaleY = maxY - minY;
			// draw DataSets
			// if some items are selected, draw unselected ones first
			if ( !hasSelection() ) {
				for (int d = 0; d < items.size(); d++) {
					drawSeries(g, d, false, minX, scaleX, minY, scaleY, width, height);
				}
			} else {
				for (int d = 0; d < items.size(); d++) {
					if ( !isItemSelected( d ) ) {
						drawSeries(g, d, true, minX, scaleX, minY, scaleY, width, height);
					}
				}
				for (int d = 0; d < items.size(); d++) {
					if ( isItemSelected( d ) ) {
						drawSeries(g, d, false, minX, scaleX, minY, scaleY, width, height);
					}
				}
			}
			// restore clip
			g.setClip(null);
		}
		// draw grids
		if (horizontalGrid != null) {
			horizontalGrid.draw( g );
		}
		if (verticalGrid != null) {
			verticalGrid.draw( g );
		}
	}

	private void drawSeries(Graphics2D g, int d, boolean selectionDraw, double minX, double scaleX, double minY,
			double scaleY, int width, int height) {
		DataSet s = items.get(d);
		// Appearances are indexed in parallel with items, so both lists need the same order and
		// length.
		Appearance app = appearances.get(d);
		int len = s.size();
		if ( len == 0 ) {
			return;
		}
		g.setColor( selectionDraw ? defaultGridColor :  app.color );
		g.setStroke( app.stroke );
		int lm = len - 1;
		int x = 0;
		// With minX 0, scaleX 10 and width 200, x = 2.5 maps to 50; Y is flipped, so with minY 0,
		// scaleY 4 and height 100, y = 1 maps to 100 - 25 = 75.
		int px = (int) ( (s.getX( x ) - minX) / scaleX * width );
		int py = (int) ( height - (s.getY( x ) - minY) / scaleY * height );
		if ( app.pointStyle != PointStyle.POINT_NONE && isInArea( px,py,width,height ) ) {
			drawPoint( g, px, py, app.pointStyle );
		}
		for (int i = 0; i < lm; i++) {
			x++;
			int cx = (int) ((s.getX( x ) - minX) / scaleX * width);
			int cy = (int) (height - (s.getY( x ) - minY) / scaleY * height);
			// draw appearance only if real point appeared but not just skipped
			if (cx == px && cy == py) {
				// pass the point
			} else {
				// lines
				if (app.linesVisible
						&& (isInArea( px, py, width, height ) || isInArea( cx, cy, width, height ) ) ) {
					// A line is drawn when either end is inside the area, and the clip set in
					// paint trims the part outside.
					if (app.interpolation == INTERPOLATION_LINEAR) {
						g.drawLine( px, py, cx, cy );
					} else {
						// Any other interpolation draws a step, going horizontally at the old Y
						// and then vertically to the new point.
						g.drawLine( px, py, cx, py );
						g.drawLine( cx, py, cx, cy );
					}
				}
				// points
				if ( app.pointStyle != PointStyle.POINT_NONE && isInArea( cx, cy, width, height ) ) {
					drawPoint( g, cx, cy, app.pointStyle );
				}
			}
			px = cx;
			py = cy;
		}
	}

	@Override
	protected String getChartType() {
		return "ChartPlot";
	}

	@Override
	void writeScaleAttributes(List<String> names, List<String> values) {
		// Min and max are written only for fixed axes; auto axes carry just their scale type.
		PresentationTransforms.addAttribute(names, values, "scale-type-x", descriptor.xScaleType);
		if ( descriptor.xScaleType == ScaleType.SCALE_FIXED ) {
			PresentationTransforms.addAttribute(names, values, "scale-min-x", descriptor.xMin);
			PresentationTransforms.addAttribute(names, values, "scale-max-x", descriptor.xMax);
		}
		PresentationTransforms.addAttribute(names, values, "scale-type-y", descriptor.yScaleType);
		if ( descriptor.yScaleType == ScaleType.SCALE_FIXED) {
			PresentationTransforms.addAttribute(names, values, "scale-min-y", descriptor.yMin);
			PresentationTransforms.addAttribute(names, values, "scale-max-y", descriptor.yMax);
		}
	}
}
