package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Class StackChart is a specialized component for displaying a set of data as a stacked bar.<p>
 * See {@link Chart} for common chart properties.
 */
public class StackChart extends Chart1DSum {

	private static final long serialVersionUID = -3894497970184958190L;

	/////////////// System section ///////////////

	/**
	 * @deprecated
	 * Use {@link #StackChart(Presentable owner, boolean dynamicPresentation,
	double x, double y, double w, double h,
	Color backColor, Color borderColor, double rx, double ry, double rd, double ra,
	Color depth3DColor, Color fontColor, Color statsColor, double statsPosition,
	Direction legendPosition, Direction stackDirection,
	ScaleType scaleTypeX, double maximumX, double barThickness,
	GridPosition gridPositionX, Color gridLineColor, Color gridTextColor,
	List<DataItem> dataItems, List<String> legendLabels, List<Color> dataColors)}
	 */
	@Deprecated

	public StackChart(Presentable owner, boolean dynamicPresentation, int x, int y, int width, int height, Color backColor, Color borderColor, int rx, int ry, int rd, int ra,
			Color depth3DColor, Color fontColor, Color statsColor, int statsPosition, Direction legendPosition, Direction stackDirection, ScaleType scaleType, double maximumValue,
			double barThickness, GridPosition gridPosition, Color gridLineColor, Color gridTextColor, List<DataItem> dataItems, List<String> legendLabels, List<Color> dataColors) {
		this(owner, dynamicPresentation, (double) x, (double) y, (double) width, (double) height, backColor, borderColor, rx, ry, rd, ra, depth3DColor, fontColor, statsColor,
				(double) statsPosition, legendPosition, stackDirection, scaleType, maximumValue, barThickness, gridPosition, gridLineColor, gridTextColor, dataItems, legendLabels, dataColors);
	}

	public StackChart(Presentable owner, boolean dynamicPresentation, double x, double y, double w, double h, Color backColor, Color borderColor, double rx, double ry, double rd, double ra,
			Color depth3DColor, Color fontColor, Color statsColor, double statsPosition, Direction legendPosition, Direction stackDirection, ScaleType scaleTypeX, double maximumX,
			double barThickness, GridPosition gridPositionX, Color gridLineColor, Color gridTextColor, List<DataItem> dataItems, List<String> legendLabels, List<Color> dataColors) {
		super(owner, dynamicPresentation, x, y, w, h, backColor, borderColor, rx, ry, rd, ra, depth3DColor, fontColor, statsColor, statsPosition, legendPosition, dataItems, legendLabels,
				dataColors);
		properties.barDirection = stackDirection;
		properties.scaleTypeX = scaleTypeX;
		properties.maximumX = maximumX;
		properties.relativeBarWidth = barThickness;
		properties.gridPositionX = gridPositionX;
		properties.gridLineColor = gridLineColor;
		properties.gridTextColor = gridTextColor;

		setupGrid();
	}

	/**
	 * This is a constructor for internal use in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public StackChart(Presentable owner, int apiUsage, int apiVersion) {
		super(owner, apiUsage, apiVersion);
		setupGrid();
	}
	/////////////// end of System section ///////////////

	private GridAxis gridX;

	private transient Rectangle2D.Double barRect = new Rectangle2D.Double();

	/**
	 * Initialize grid for stacked bar chart with the specified options
	 */
	private void setupGrid() {
		if (!(properties.maximumX >= 0)) {
			throw new RuntimeException(String.format(UiMessages.NEGATIVE_MAXIMUM_X, properties.maximumX));
		}

		if (properties.gridPositionX != GRID_NONE) {
			gridX = new GridAxis(properties.barDirection, properties.scaleTypeX != SCALE_AUTO, properties.scaleTypeX == SCALE_FIXED,
					properties.gridPositionX, LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			gridX.setSize(properties.picWidth, properties.picHeight);
			switch (properties.scaleTypeX) {
				case SCALE_AUTO:
					// minimum/maximum will be calculated at refresh time
					break;
				case SCALE_FIXED:
					gridX.setRange(0, properties.maximumX); // set static grid minimum/maximum
					break;
				case SCALE_100_PERCENT:
					gridX.setFormat("#'%'");
					gridX.setRange(0, 100);
					break;
				default:
					throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_STACK_SCALE_TYPE, properties.scaleTypeX));
			}
		}
	}

	/**
	 * Set the fixed value for maximum of the bar
	 *
	 * @param maximum value
	 */
	public void setFixedScale(double maximum) {
		properties.scaleTypeX = SCALE_FIXED;
		properties.maximumX = maximum;

		setupGrid();
		refreshIfNotRunning();
	}

	/**
	 * Rebuild shares for the bars and redraw chart
	 */
	@Override
	public void refresh() {
		updateShares();
		if (gridX != null && properties.scaleTypeX == SCALE_AUTO)
			gridX.setRange(0, total);
		super.refresh();
	}

	/**
	 * Draws the content of the stacked bar chart. This method is invoked automatically
	 * during animation of the model.</p>
	 *
	 * @param g   - graphic context
	 * @param w - chart width
	 * @param h - chart height
	 */
	@Override
	protected void paintBackground(Graphics2D g, int w, int h) {
		super.paintBackground(g, w, h);

		if (gridX != null) {
			gridX.setSize(w, h);
		}

		if (dataItems.size() > 0 && total > 0) {
			g.setClip(0, 0, w, h);

			double width;
			double wOffset;
			if (properties.barDirection == NORTH || properties.barDirection == SOUTH) {
				width = w * properties.relativeBarWidth;
				wOffset = (w - width) / 2;
			} else {
				width = h * properties.relativeBarWidth;
				wOffset = (h - width) / 2;
			}

			double offset = 0;

			for (int i = 0; i < dataItems.size(); i++) {
				double value = dataItems.get(i).getValue();

				double size = properties.barDirection == NORTH || properties.barDirection == SOUTH ? h : w;

				switch (properties.scaleTypeX) {
					case SCALE_AUTO:
						size *= value / (gridX == null ? total : gridX.getMaximum());
						break;
					case SCALE_FIXED:
						size *= value / properties.maximumX;
						break;
					case SCALE_100_PERCENT:
						size *= shares.get(i);
						break;
				}

				switch (properties.barDirection) {
					case NORTH:
						barRect.setRect(wOffset, h - offset - size, width, size);
						break;
					case SOUTH:
						barRect.setRect(wOffset, offset, width, size);
						break;
					case EAST:
						barRect.setRect(offset, wOffset, size, width);
						break;
					case WEST:
						barRect.setRect(w - offset - size, wOffset, size, width);
						break;
					default:
						throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_BAR_DIRECTION, properties.barDirection));
				}

				if (!isSelected(i) && hasSelection()) {
					g.setColor(gainsboroColor);
					g.fill(barRect);
					g.setColor(whiteSmokeColor);
					g.setStroke(LineArrowGeometry.outlineStroke());
					g.draw(barRect);
				} else {
					g.setColor(dataColors.get(i));
					g.fill(barRect);
				}

				offset += size;
			}
			g.setClip(null);
		}

		if (gridX != null) {
			gridX.paint(g);
		}
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// re-init tmp variables
		barRect = new Rectangle2D.Double();
	}
}
