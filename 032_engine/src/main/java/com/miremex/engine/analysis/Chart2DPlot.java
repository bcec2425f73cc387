package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationProtocol;
import com.miremex.engine.internal.localization.ErrorUtils;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.localization.ParameterHolder;
import com.miremex.engine.internal.localization.ValueCodec;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstraction that encapsulates the functionality of plot 
 * (dataset comprising sequence of two dimensional points) 
 * presentable within {@link com.miremex.engine.analysis.Chart2D} presentable
 */
public abstract class Chart2DPlot extends Chart2D {

	private static final long serialVersionUID = 3638272481138477394L;

	/**
	 * The appearance of dataset - a color, a set of flags that specify whether the points and a line between them will be drawn, 
	 * the interpolation type between the points and the information on typical point style.
	 */
	public static class Appearance extends ParameterHolder implements Serializable {
		
		private static final long serialVersionUID = 7443426896864212118L;

		/** Chart dataset appearance property key to specify color of line*/
		private static final String KEY_COLOR = "Color";
		/** Chart dataset appearance property key to specify whether the line is drawn*/
		private static final String KEY_DRAWING_LINE = "Drawing line";
		/** Chart dataset appearance property key to specify whether the area under the line should be drawn*/
		private static final String KEY_FILL_AREA_UNDER_LINE = "Fill area under line";
		/** Chart dataset appearance property key to specify interpolation type between chart data points*/
		private static final String KEY_INTERPOLATION_TYPE = "Interpolation type";
		/** Chart dataset appearance property key to specify width of line representing dataset*/
		private static final String KEY_LINE_WIDTH = "Line width";
		/** Chart dataset appearance property key to specify shape of the point on the chart*/
		private static final String KEY_POINT_STYLE = "Point style";
		/**
		 * Key used for printing value of {@code #interpolationType}
		 */
		private static final String INTERPOLATION_LINEAR = "Linear";
		/**
		 * Key used for printing value of {@code #interpolationType}
		 */
		private static final String INTERPOLATION_STEP = "Step";
		/**
		 * Key used for printing the values of {@code #pointStyle}
		 */
		private static final String POINT_STYLE_CIRCLE = "Circle";
		/**
		 * Key used for printing the values of {@code #pointStyle}
		 */
		private static final String POINT_STYLE_SQUARE = "Square";
		/**
		 * Key used for printing the values of {@code #pointStyle}
		 */
		private static final String POINT_STYLE_TRIANGLE = "Triangle";
		/**
		 * Key used for printing the values of {@code #pointStyle}
		 */
		private static final String POINT_STYLE_NONE = "None";
		/** Line color, color used to display plot line and points*/
		Color color;
		/** Flag, if {@code true} lines connecting points will be displayed*/
		boolean drawingLine;
		/** Flag, if {@code true} the area under the line will be filled with the same color as the plot line*/
		boolean fillAreaUnderLine;
		/** Specifies a method for drawing lines between data points*/
		Chart.InterpolationType interpolationType;
		/** The cached line stroke, created according to {@code lineWidth} */
		transient BasicStroke lineStroke;
		/** The cached wide stroke, four times as wide as the line*/
		transient BasicStroke wideStroke;
		/** Chart display point style*/
		Chart.PointStyle pointStyle;
		
		/**
		 * A shortcut for {@code #Appearance(Color, boolean, boolean, com.miremex.engine.analysis.Chart.InterpolationType, double, com.miremex.engine.analysis.Chart.PointStyle)} 
		 * with {@code fillAreaUnderLine} flag set to {@code false}
		 * 
		 * @param color the color used for line and points
		 * @param drawingLine flag whether the lines between the points should be drawn
		 * @param interpolationType specifies how to interpolate between points
		 * @param lineWidth the width of the line in pixels
		 * @param pointStyle display style of the points 
		 */
		public Appearance(Color color, boolean drawingLine, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
			// Same as the full constructor with fillAreaUnderLine always false.
			this(color, drawingLine, false, interpolationType, lineWidth, pointStyle);
		}
		
		/**
		 * Creates new dataset appearance
		 * 
		 * @param color the color used for line and points
		 * @param drawingLine flag whether the lines between the points should be drawn
		 * @param fillAreaUnderLine flag whether the area under the line should be filled with {@code color} (will be painted under the line)
		 * @param interpolationType specifies how to interpolate between points
		 * @param lineWidth the width of the line in pixels
		 * @param pointStyle display style of the points
		 */
		public Appearance(Color color, boolean drawingLine, boolean fillAreaUnderLine, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
			super();
			this.color = color;
			this.drawingLine = drawingLine;
			this.fillAreaUnderLine = fillAreaUnderLine;
			this.interpolationType = interpolationType;
			// The width arrives as a double and is narrowed to float here. Both cached strokes are
			// built from it.
			setLineWidth((float)lineWidth);
			this.pointStyle = pointStyle;
		}
		
		/**
		 * Rebuilds both cached strokes from one width, so they stay in step. The wide stroke is
		 * four times the width with butt caps and miter joins: width 1.5 gives a 6.0 wide stroke.
		 */
		private void setLineWidth(float width) {
			lineStroke = new BasicStroke(width);
			wideStroke = new BasicStroke(width * 4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		}

		/**
		 * Each key except the point style is checked for null before use, and a missing one
		 * throws. Only lineStroke is set from the width here.
		 */
		@Override
		protected void readParameters(Map<String, String> parameters) throws Exception {
			String color = parameters.get(KEY_COLOR);
			if (color == null)
			{
				throw missingParameter(KEY_COLOR);
			}
			this.color = ValueCodec.parseColor(color);
			String drawingLine = parameters.get(KEY_DRAWING_LINE);
			if (drawingLine == null)
			{
				throw missingParameter(KEY_DRAWING_LINE);
			}
			// Only the exact, case-sensitive text "Enabled" gives true; any other value, "enabled"
			// included, gives false.
			this.drawingLine = "Enabled".equals(ValueCodec.decodeValue(drawingLine));
			String fillAreaUnderLine = parameters.get(KEY_FILL_AREA_UNDER_LINE);
			if (fillAreaUnderLine == null)
			{
				throw missingParameter(KEY_FILL_AREA_UNDER_LINE);
			}
			this.fillAreaUnderLine = "Enabled".equals(ValueCodec.decodeValue(fillAreaUnderLine));
			String interpolationType = ValueCodec.decodeValue(parameters.get(KEY_INTERPOLATION_TYPE));
			if (interpolationType == null)
			{
				throw missingParameter(KEY_INTERPOLATION_TYPE);
			}
			// Only "Step" (any case) selects step interpolation. Any other text silently falls
			// back to linear.
			this.interpolationType =
					INTERPOLATION_STEP.equalsIgnoreCase(interpolationType) ? Chart.INTERPOLATION_STEP : Chart.INTERPOLATION_LINEAR;
			String lineWidth = parameters.get(KEY_LINE_WIDTH);
			if (lineWidth == null)
			{
				throw missingParameter(KEY_LINE_WIDTH);
			}
			this.lineStroke = new BasicStroke((float) ValueCodec.parseDouble(lineWidth));
			// A missing key gives null, and equalsIgnoreCase(null) is false, so it falls through
			// to the throw. An unknown style name is reported the same way as a missing one.
			String pointStyle = ValueCodec.decodeValue(parameters.get(KEY_POINT_STYLE));
			if (POINT_STYLE_CIRCLE.equalsIgnoreCase(pointStyle)) {
				this.pointStyle = Chart.POINT_CIRCLE;
			} else if (POINT_STYLE_SQUARE.equalsIgnoreCase(pointStyle)) {
				this.pointStyle = Chart.POINT_SQUARE;
			} else if (POINT_STYLE_TRIANGLE.equalsIgnoreCase(pointStyle)) {
				this.pointStyle = Chart.POINT_TRIANGLE;
			} else if (POINT_STYLE_NONE.equalsIgnoreCase(pointStyle)) {
				this.pointStyle = Chart.POINT_NONE;
			} else {
				throw missingParameter(KEY_POINT_STYLE);
			}
		}

		/**
		 * Writes the same keys and spellings that readParameters accepts, so written parameters
		 * can be read back.
		 */
		@Override
		protected void writeParameters(Map<String, String> parameters) {
			parameters.put(KEY_COLOR, ValueCodec.formatColor(color));
			parameters.put(KEY_DRAWING_LINE, encodeValue(drawingLine ? "Enabled" : "Disabled"));
			parameters.put(KEY_FILL_AREA_UNDER_LINE, encodeValue(fillAreaUnderLine ? "Enabled" : "Disabled"));
			parameters.put(
					KEY_INTERPOLATION_TYPE,
					encodeValue(interpolationType == Chart.INTERPOLATION_STEP ? INTERPOLATION_STEP : INTERPOLATION_LINEAR));
			// The width is taken from lineStroke, because Appearance keeps no separate width
			// field.
			parameters.put(KEY_LINE_WIDTH, ValueCodec.formatNumber(lineStroke.getLineWidth()));
			String pointStyle;
			switch (this.pointStyle)
			{
				case POINT_SQUARE:
					pointStyle = POINT_STYLE_SQUARE;
					break;
				case POINT_CIRCLE:
					pointStyle = POINT_STYLE_CIRCLE;
					break;
				case POINT_TRIANGLE:
					pointStyle = POINT_STYLE_TRIANGLE;
					break;
				// Any point style not listed above is written as "None".
				default:
					pointStyle = POINT_STYLE_NONE;
			}
			parameters.put(KEY_POINT_STYLE, encodeValue(pointStyle));
		}
		
		/**
		 * BasicStroke is not Serializable, so both strokes are transient. Only the width travels,
		 * written after the default fields.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeFloat(lineStroke.getLineWidth());
		}
		
		/**
		 * Reads the width in the same position writeObject wrote it, then rebuilds both strokes.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			setLineWidth(in.readFloat());
		}
	}
	
	/**
	 * The appearance of each dataset: a color, a set of flags that specify whether the points and a line between them will be drawn, 
	 * the interpolation type between the points and the information on typical point style.
	 */
	protected List<Appearance> appearances;
	
	/** 
	 * Array used in {@link Chart2DPlot#drawPoint(Graphics2D, int, int, Chart.PointStyle)}
	 */
	private final int[] polygonXs = new int[]{-3, 0, 3};
	
	/** 
	 * Array used in {@link Chart2DPlot#drawPoint(Graphics2D, int, int, Chart.PointStyle)}
	 */
	private final int[] polygonYs = new int[]{2, -3, 2};

	/**
	 * Creates new plot appearing in {@link Chart2D} presentable
	 * 
	 * @param owner presentable to which the created new chart will belong to
	 * @param useBorder controls whether the chart should be outlined by a thin border
	 * @param x0 the minimum x that should be visible on a chart  
	 * @param x1 the maximum x that should be visible on a chart
	 * @param y0 the minimum y that should be visible on a chart
	 * @param y1 the maximum y that should be visible on a chart
	 * @param backColor the color used for chart background
	 * @param borderColor the color used with chart border
	 * @param topInset specifies the inset from the top edge of a chart to the top edge of a plot area
	 * @param leftInset specifies the inset from the left edge of a chart to the left edge of a plot area
	 * @param rightInset specifies the inset from the right edge of a chart to the right edge of a plot area
	 * @param bottomInset specifies the inset from the bottom edge of a chart to the bottom edge of a plot area
	 * @param gridColor the color used with grid lines
	 * @param axisColor the color used with axes (ticks and tick numbers)
	 * @param textColor color used with labels and legend items
	 * @param tickLength specifies the length of tick in pixels
	 * @param tickDirection specifies start point and length of ticks 
	 * @param scaleType defines the way the vertical axis of a chart would act during simulation (fixed, auto-scrolling or fitting)
	 * @param gridXSpacing specifies the logical distance between two vertical grid lines
	 * @param gridYSpacing specifies the logical distance between two horizontal grid lines
	 * @param gridLabelXPosition defines the position of the vertical grid line labels (below, above, both or nowhere)
	 * @param gridLabelYPosition defines the position of the horizontal grid line labels (left, right, both or nowhere)
	 * @param plotBackColor the color used with in the rectangle encompassing plot area
	 * @param plotBorderColor the color used to draw plot area border rectangle
	 * @param dataSets initial data sets associated with the created presentable. Can be an emtpy list if no data sets are initially defined
	 * @param legends initial names of the data sets associated with the created presentable
	 * @param appearances initial appearances of the data sets associated with the created presentable
	 */	
	public Chart2DPlot(
		    Presentable owner, boolean useBorder, double x0, double x1, double y0, double y1, Color backColor, Color borderColor, double topInset,
		    double leftInset, double rightInset,
		    double bottomInset, Color gridColor, Color axisColor, Color textColor, double tickLength, Chart.Direction tickDirection,		    
		    Chart.ScaleType scaleType, double gridXSpacing, double gridYSpacing,
		    Chart.GridPosition gridLabelXPosition,
		    Chart.GridPosition gridLabelYPosition,
		    Color plotBackColor, Color plotBorderColor, List<DataSet> dataSets, List<String> legends, List<Appearance> appearances) {
		super(owner, useBorder, x0, x1, y0, y1, backColor, borderColor, topInset, leftInset, rightInset, bottomInset, gridColor, axisColor, textColor, tickLength, tickDirection,
		        scaleType, gridXSpacing, gridYSpacing,
		        gridLabelXPosition, gridLabelYPosition, plotBackColor, plotBorderColor, dataSets, legends);
		// A null list becomes an empty one. A non-null list is stored as given, not copied. Entry
		// i styles dataset i, so the count must match the datasets passed to the super
		// constructor.
		if (appearances == null) {
			this.appearances = new ArrayList<Appearance>();
		} else {
			this.appearances = appearances;
		}
		// Throws when the counts differ, for example two data sets with one appearance.
		checkAppearanceCount();
	}
	
	/**
	 * Adds new dataset to this chart plot. The dataset appearance is defined by specified parameters.
	 * 
	 * @param dataSet the plot data
	 * @param label legend label of the dataset
	 * @param lineColor color to draw dataset with
	 * @param drawLine flag whether to draw lines between points
	 * @param interpolationType specifies how to interpolate between points
	 * @param lineWidth the width of the line in pixels
	 * @param pointStyle display style of the points
	 */
	public void addDataSet(DataSet dataSet, String label, Color lineColor, boolean drawLine, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
		addDataSet(dataSet, label, new Appearance(lineColor, drawLine, interpolationType, lineWidth, pointStyle));
	}
	
	/**
	 * Adds new dataset to this chart plot. The dataset appearance is defined by specified parameters.
	 * 
	 * @param dataSet the plot data
	 * @param label legend label of the dataset
	 * @param lineColor color to draw dataset with
	 * @param drawLine flag whether to draw lines between points
	 * @param fillAreaUnderLine flag whether the area under the line should be filled with {@code color} (will be painted under the line)
	 * @param interpolationType specifies how to interpolate between points
	 * @param lineWidth the width of the line in pixels
	 * @param pointStyle display style of the points
	 */
	public void addDataSet(DataSet dataSet, String label, Color lineColor, boolean drawLine, boolean fillAreaUnderLine, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
		addDataSet(dataSet, label, new Appearance(lineColor, drawLine, fillAreaUnderLine, interpolationType, lineWidth, pointStyle));
	}
	
	/**
	 * Adds new dataset to this chart plot. The dataset appearance is defined by specified {@code Appearance} parameter.
	 * 
	 * @param dataSet the plot data
	 * @param label legend label of the dataset
	 * @param appearance appearance of the plot
	 */
	public void addDataSet(DataSet dataSet, String label, Appearance appearance) {
		// The appearance is appended before the dataset, so both lists grow together and keep
		// matching indices.
		appearances.add(appearance);
		// Must call super explicitly. Calling this.addDataSet(dataSet, label) would reach the
		// default-appearance overload, which ends up back here and recurses without end.
		super.addDataSet(dataSet, label);
		onDataSetsChanged();
	}

	/**
	 * Shortcut for {@code #addDataSet(DataSet, String, Color, boolean, Chart.InterpolationType, double, Chart.PointStyle)} with predefined default 
	 * values: color <i>UtilitiesColor.royalBlue</i>, flag <i>drawLine</i> ={@code true}, 
	 * {@code interpolationType = Chart.INTERPOLATION_LINEAR}, line width <i>lineWidth</i>=1 and 
	 * style of the points: <i>pointStyle</i>={@code Chart.POINT_NONE}  
	 * 
	 * @param dataSet the plot data
	 * @param label legend label of the dataset
	 */
	@Override
	public void addDataSet(DataSet dataSet, String label) {
		addDataSet(dataSet, label, UtilitiesColor.royalBlue, true, INTERPOLATION_LINEAR, 1, POINT_NONE);
	}
	
	/**
	 * Add new dataset to this chart plot with the default dataset label.
	 * Shortcut for {@code #addDataSet(DataSet, String, Color, boolean, Chart.InterpolationType, double, Chart.PointStyle)} with predefined default 
	 * values: color <i>UtilitiesColor.royalBlue</i>, flag <i>drawLine</i> ={@code true}, 
	 * {@code interpolationType = Chart.INTERPOLATION_LINEAR}, line width <i>lineWidth</i>=1 and 
	 * style of the points: <i>pointStyle</i>={@code Chart.POINT_NONE}  
	 * 
	 * @param dataSet the plot data
	 */
	public void addDataSet(DataSet dataSet) {
		addDataSet(dataSet, Messages.DEFAULT_DATA_SET_LABEL, UtilitiesColor.royalBlue, true, INTERPOLATION_LINEAR, 1, POINT_NONE);
	}
	
	/**
	 * Makes the vertical scale fixed over the given range. 
	 * @param min specifies the vertical scale from this number
	 * @param max specifies the vertical scale up to this number
	 */
	public void setFixedVerticalScale(double min, double max) {
		// Forces the fixed scale type whatever it was before. The range is stored as given, with
		// no check that min is below max.
		scaleSettings.scaleTypeY = SCALE_FIXED;
		scaleSettings.minimumY = min;
		scaleSettings.maximumY = max;
		// Flags the scale change so writeSettings reports it.
		markChanged(PresentationProtocol.SCALE_CHANGED);
	}
	
	@Override
	protected int removeChartItem(ChartItem item) {
		// A negative index means the item was not found, and the appearances are left untouched.
		// Otherwise the appearance at the same index is dropped, so the two lists stay aligned.
		int index = super.removeChartItem(item);
		if (index >= 0)
			appearances.remove(index);
		return index;
	}

	/**
	 * Returns information about the dataset appearance under specified index
	 * 
	 * @param index the index of the dataset to get the appearance of
	 * @return the appearance of the dataset under the specified index
	 */
	public Appearance getAppearance(int index) {
		// Throws IndexOutOfBoundsException for an index outside the appearance list.
		return appearances.get(index);
	}

	private void checkAppearanceCount() {
		if (appearances.size() != items.size()) {
			throw ErrorUtils.createError(owner, Messages.APPEARANCE_COUNT_MISMATCH);
		}
	}
	
	/**
	 * Draws a point of the given style, using the currently set color of Graphics2D.
	 * @param g Graphics2D to draw the point on
	 * @param x x coordinate of the point
	 * @param y y coordinate of the point
	 * @param style a style of the point. One of: {@code Chart.POINT_NONE}, {@code Chart.POINT_SQUARE}, 
	 * {@code Chart.POINT_CIRCLE}, {@code Chart.POINT_TRIANGLE}.
	 */
	protected void drawPoint(Graphics2D g, int x, int y, Chart.PointStyle style) {
		// The style must not be null, because switching on a null enum throws
		// NullPointerException.
		switch (style) {
		case POINT_NONE:
			return;
		case POINT_SQUARE:
			// A 4x4 square whose top-left corner is two pixels up and left of (x, y).
			g.fillRect(x - 2, y - 2, 4, 4);
			break;
		case POINT_CIRCLE:
			g.fillOval(x - 2, y - 2, 4, 4);
			break;
		case POINT_TRIANGLE:
			// let's avoid excess allocations by using a constant array and synchronization
			synchronized (polygonXs) {
				for (int i = 0; i < 3; i++) {
					// Shifts the triangle offsets to the point. For x=10, y=20 the vertices become
					// (7,22), (10,17) and (13,22), apex up in screen coordinates.
					polygonXs[i] += x;
					polygonYs[i] += y;
				}
				g.fillPolygon(polygonXs, polygonYs, 3);
				// Undoes the shift so the arrays hold the plain offsets again for the next call.
				for (int i = 0; i < 3; i++) {
					polygonXs[i] -= x;
					polygonYs[i] -= y;
				}
			}
			break;
		}
	}

	/**
	 * Returns whether a point pointed to by two given integers is into the rectangle starting at (0,0) and of size (u,v). 
	 * @param x x coordinate of the point
	 * @param y y coordinate of the point
	 * @param u rectangle's width
	 * @param v rectangle's height
	 * @return true if point is inside the rectangle, false otherwise
	 */
	protected static boolean isInBounds(int x, int y, int u, int v) {
		// Both edges are inclusive: with u=100, x=0 and x=100 are inside, but x=101 is not.
		return x >= 0 && x <= u && y >= 0 && y <= v;
	}

	@Override
	protected void drawLegendEntry(Graphics2D g, int i) {
		// Legend entry i uses appearance i, so both lists must be at least i+1 long.
		Appearance appearance = appearances.get(i);
		g.setColor(appearance.color);
		int y = 10;
		// The line spans x 5 to 17 at y 10 in the stroke width. The two point markers sit on it at
		// x 7 and x 14.
		if (appearance.drawingLine) {
			g.setStroke(appearance.lineStroke);
			g.drawLine(5, y, 17, y);
		}
		if (appearance.pointStyle != POINT_NONE) {
			drawPoint(g, 7, y, appearance.pointStyle);
			drawPoint(g, 14, y, appearance.pointStyle);
		}
	}

	@Override
	protected void writeSettings(List<String> keys, List<String> values, boolean skipDataSelector)
	{
		super.writeSettings(keys, values, skipDataSelector);
        // On a full change, the whole item list is resent: "clear-items", then one "item" per
        // title, then "items-completed".
        if (isChanged(PresentationProtocol.ALL_CHANGED)) {
			PresentationProtocol.addEntry(keys, values, "clear-items");
			// Loops over titles but reads appearances, so appearances must hold at least
			// titles.size() entries.
			for (int i = 0; i < titles.size(); i++) {
				Appearance appearance = appearances.get(i);
				// Seven newline-terminated fields in a fixed order: color, title, line flag,
				// width, interpolation, point style, fill flag. The order is the format of the
				// entry.
				String description = "";
				description += SharedUtils.svgColor(appearance.color) + "\n";
				description += titles.get(i) + "\n";
				// A zero width reports the line as not drawn, whatever drawingLine says.
				description += (appearance.lineStroke.getLineWidth() == 0 ? "false" : appearance.drawingLine) + "\n";
				description += SharedUtils.svgNumberFormat(appearance.lineStroke.getLineWidth())  + "\n";
				description += appearance.interpolationType + "\n";
				description += appearance.pointStyle + "\n";
				description += appearance.fillAreaUnderLine + "\n";

				PresentationProtocol.addEntry(keys, values, "item", description);
			}
			PresentationProtocol.addEntry(keys, values, "items-completed");
		}

        // A full change sends the data with false. A change to data only sends it with true.
        if (isChanged(PresentationProtocol.ALL_CHANGED)) {
			writeDataSettings(keys, values, false);
		} else if (isChanged(PresentationProtocol.DATA_CHANGED)) {
			writeDataSettings(keys, values, true);
		}
	}

}
