/*
 * Draws data items as consecutive bars stacked along barDirection, sized under automatic,
 * fixed-maximum or 100-percent scaling. The constructor and setFixedScale store the settings in
 * the descriptor and then call initGrid, which checks fixedMax and builds the axis grid. refresh
 * runs initLayout and, for automatic scaling, sets the grid range to the current total. paint
 * sizes each item's bar and advances a running position, so each bar starts where the previous one
 * ended.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Class to manage bar chart, where the bars can be stacked.
 */
public class StackChart extends Chart1DSum {

	private static final long serialVersionUID = -3894497970184958190L;
	// reusable rectangle for drawing; not serialized
	private transient Rectangle2D.Double barRect = new Rectangle2D.Double();
	// axis grid
	private AxisGrid grid;

	public StackChart(Presentable owner, boolean visible, double width, double height, double left, double top,
			Color color, Color bgColor, double pl, double pt, double pr, double pb, Color textColor,
			Color dataGridColor, Color selectionColor, double selectionMargin, Direction orientation, Direction barDirection, ScaleType scaleType,
			double fixedMax, double barWidthRatio, GridPosition gridPosition, Color axisColor,
			Color axisTextColor, List<DataItem> items, List<String> names, List<Color> colors ) {
		super(owner,visible,width,height,left,top,color,bgColor,pl,pt,pr,pb,textColor,dataGridColor,selectionColor, selectionMargin,
				orientation, items, names, colors );
		// These settings must be stored before initGrid, which reads them to validate and build
		// the grid.
		this.descriptor.barDirection = barDirection;
		this.descriptor.scaleType = scaleType;
		this.descriptor.fixedMax = fixedMax;
		this.descriptor.barWidthRatio = barWidthRatio;
		this.descriptor.gridPosition = gridPosition;
		this.descriptor.axisColor = axisColor;
		this.descriptor.axisTextColor = axisTextColor;
		initGrid();
	}

	/**
	 * Sets the scale type for this StackChart to be Fixed.
	 */
	public void setFixedScale(double fixedMax) {
		descriptor.scaleType = ScaleType.SCALE_FIXED;
		descriptor.fixedMax = fixedMax;
		markChanged( PresentationTransforms.SCALE_PROPERTY );
		initGrid();
		redraw();
	}

	/**
	 * Recalculates the layout and redraws chart appearance from the data items.
	 */
	@Override
	public void refresh() {
		// initLayout runs first because the grid update just after it reads total; only automatic
		// scaling follows it, so a total of 40 gives a range of 0..40.
		initLayout();
		if ( grid != null && descriptor.scaleType == ScaleType.SCALE_AUTO)
			grid.setRange(0,total);
		super.refresh();
	}

	private void initGrid() {
		// The negated test rejects both negative values and NaN, while zero is accepted.
		if( !(descriptor.fixedMax >= 0.0) ){
			throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.INVALID_FIXED_SCALE, descriptor.fixedMax));
		}
		if (descriptor.gridPosition != GridPosition.GRID_NONE) {
			grid = new AxisGrid( descriptor.barDirection, descriptor.scaleType != ScaleType.SCALE_AUTO, descriptor.scaleType == ScaleType.SCALE_FIXED,
					descriptor.gridPosition, PresentationTransforms.defaultFont(),
					descriptor.axisColor, descriptor.axisTextColor, true );
			grid.setSize( descriptor.labelOffsetX, descriptor.labelOffsetY );
			switch (descriptor.scaleType) {
			case SCALE_AUTO:
				break;
			case SCALE_FIXED:
				grid.setRange( 0, descriptor.fixedMax );
				break;
			case SCALE_100_PERCENT:
				// The percent scale shows labels with a percent sign over a range of 0 to 100.
				grid.setFormat("#'%'");
				grid.setRange( 0.0, 100.0 );
				break;
			default:
				throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_SCALE_TYPE, descriptor.scaleType));
			}
		}
	}

	@Override
	protected void paint(Graphics2D g, int width, int height) {
		super.paint(g, width, height);
		if (grid != null) {
			grid.setSize( width, height );
		}
		// With no items or a total of zero or less, no bars are drawn, but the grid is still drawn
		// below.
		if (items.size() > 0 && total > 0.0) {
			// set clip to prevent drawing stack outside of the designated area
			g.setClip( 0, 0, width, height );
			// determine bar thickness
			double barThickness;
			double barMiddle;
			if (descriptor.barDirection == Direction.NORTH
					|| descriptor.barDirection == Direction.SOUTH) {
				// Bars are centred across the area, e.g. width 100 and ratio 0.6 give thickness 60
				// starting at 20.
				barThickness = width * descriptor.barWidthRatio;
				barMiddle = (width - barThickness) / 2.0;
			} else {
				barThickness = height * descriptor.barWidthRatio;
				barMiddle = (height - barThickness) / 2.0;
			}
			// draw stacks
			double position = 0.0;
			for (int i = 0; i < items.size(); i++) {
				double val = items.get(i).getValue();
				// determine appropriate bar size depending on the scale type
				double barLength;
				if (this.descriptor.barDirection == Direction.NORTH
						|| this.descriptor.barDirection == Direction.SOUTH) {
					barLength = height;
				} else {
					barLength = width;
				}
				switch (this.descriptor.scaleType) {
				case SCALE_AUTO:
					// With automatic scaling the grid maximum is used when a grid exists, and
					// total otherwise; e.g. height 200, value 10 and total 40 give a bar 50 long.
					barLength *= val / (grid == null ? total : grid.getMax());
					break;
				case SCALE_FIXED:
					barLength *= val / this.descriptor.fixedMax;
					break;
				case SCALE_100_PERCENT:
					// Uses the item's precomputed share of the total, so the full stack fills the
					// whole length.
					barLength *= fractions.get( i );
					break;
				}
				switch (this.descriptor.barDirection) {
				case SOUTH:
					barRect.setRect( barMiddle, position, barThickness, barLength );
					break;
				case WEST:
					// WEST and NORTH measure from the far edge, so their stacks grow leftward from
					// the right side and upward from the bottom.
					barRect.setRect( width - position - barLength, barMiddle, barLength, barThickness );
					break;
				case EAST:
					barRect.setRect( position, barMiddle, barLength, barThickness );
					break;
				case NORTH:
					barRect.setRect( barMiddle, height - position - barLength, barThickness, barLength );
					break;
				default:
					throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_DIRECTION, this.descriptor.barDirection));
				}
				// if another item is selected, draw this one dimmed with an outline
				if ( !isItemSelected( i ) && hasSelection() ) {
					g.setColor( defaultGridColor );
					g.fill( barRect );
					g.setColor( lightBackground );
					g.setStroke( PresentationTransforms.thinStroke() );
					g.draw( barRect );
				} else {
					g.setColor(appearances.get(i));
					g.fill(barRect);
				}
				position += barLength;
			}
			// restore clip
			g.setClip(null);
		}
		// draw grid
		if (grid != null) {
			grid.draw( g );
		}
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		barRect = new Rectangle2D.Double();
	}

	@Override
	protected String getChartType() {
		return "ChartStack";
	}

	@Override
	public void postSVGShapeSpecificAttributes( List<String> names, List<String> values, boolean forExport ) {
		super.postSVGShapeSpecificAttributes( names, values, forExport );
		// The scale attributes are added after the base shape attributes from the superclass.
		writeScaleAttributes( names, values );
	}

}
