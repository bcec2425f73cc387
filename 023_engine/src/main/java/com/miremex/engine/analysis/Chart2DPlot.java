package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PropertiesHolder;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Base abstract implementation of 2D Chart objects which show data sets as points and lines
 * <p> 
 */
public abstract class Chart2DPlot extends com.miremex.engine.analysis.Chart2D
{
	private static final long serialVersionUID = 3638272481138477394L;

	/**
	 * Triangle vertex offsets around the point centre. drawPoint shifts these arrays in place and
	 * shifts them back.
	 */
	private final int[] triangleX = new int[] {-3, 0, 3};
	private final int[] triangleY = new int[] {2, -3, 2};

	/**
	 * One appearance per data set, at the same index. checkAppearances requires equal counts.
	 */
	protected List<Appearance> appearances;
	
	/**
	 * The main constructor of chart element
	 * @param owner presentable element, witch containe chart element
	 * @param visible visibilyte property of chart element
	 * @param x x coordinate of chart element
	 * @param y y coordinate of chart element
	 * @param width width of chart element
	 * @param height height of chart element
	 * @param backColor background color of chart element
	 * @param borderColor border color of chart element
	 * @param borderIndentLeft left border indent inside chart element
	 * @param borderIndentTop top border indent inside chart element
	 * @param borderIndentRight right border indent inside chart element
	 * @param borderIndentBottom bottom border indent inside chart element
	 * @param titleColor title color of chart element
	 * @param lineAxisColor line color of axis
	 * @param gridColor grid color of axis  
	 * @param fontSize font size of chart element
	 * @param direction orientation of chart
	 * @param scaleType scale type of vertical axis
	 * @param yAxisMin vertical axis min value
	 * @param yAxisMax vertical axis max value
	 * @param gridLinePosX horizontal grid position
	 * @param gridLinePosY vertical grid position
	 * @param lineGridColor horizontal and vertical grid lines color
	 * @param fontGridColor horizontal and vertical grid font color
	 * @param dataSets the content of Chart2DPlot
	 * @param legendValues contains names of DataSets
	 * @param plotOptions contains appearances of DataSets
	 */
	
	public Chart2DPlot(Presentable owner, 
			boolean visible,
			double x, double y, double width, double height,
			Color backColor, Color borderColor, 
			double borderIndentLeft, double borderIndentTop, double borderIndentRight, double borderIndentBottom,
			Color titleColor, Color lineAxisColor, Color gridColor,
			double fontSize, 
			Direction direction,
			ScaleType scaleType,
			double yAxisMin, double yAxisMax,
			GridPosition gridLinePosX,
			GridPosition gridLinePosY, 
			Color lineGridColor, 
			Color fontGridColor,
			List<DataSet> dataSets, List<String> legendValues, List<Appearance> plotOptions)
	{	
		super(owner, visible, x, y, width, height, backColor, borderColor, borderIndentLeft, borderIndentTop, 
				borderIndentRight, borderIndentBottom, titleColor, lineAxisColor, gridColor, fontSize, direction, 
				scaleType, yAxisMin, yAxisMax, gridLinePosX, gridLinePosY, lineGridColor, fontGridColor, dataSets, legendValues);
		
		// A null list becomes an empty one. A given list is kept by reference, not copied.
		if (plotOptions == null)
			this.appearances = new ArrayList<Appearance>();
		else
			this.appearances = plotOptions;
		
		checkAppearances();
	}
	
	@MireMexInternalAPI
	public Chart2DPlot(Presentable owner, int typeId, int id) {
		super(owner, typeId, id);
		appearances = presentable.getShapeChartDataPlotOptions(typeId, id);
		checkAppearances();
	}
	
	public void addDataSet(DataSet dataSet, String name, Color color, boolean drawLine, InterpolationType interpolation, double strokeWidth, PointStyle pointStyle){
		addDataSet(dataSet, name, new Appearance(color, drawLine, interpolation, strokeWidth, pointStyle));
	}

	public void addDataSet(DataSet dataSet, String name, Color color, boolean drawLine, boolean fillAreaUnderLine, InterpolationType interpolation, double strokeWidth, PointStyle pointStyle){
		addDataSet(dataSet, name, new Appearance(color, drawLine, fillAreaUnderLine, interpolation, strokeWidth, pointStyle));
	}

	public void addDataSet(DataSet dataSet, String name, Appearance plotOption){
		// The appearance is added before the data set, so both lists are the same length again
		// before onItemsChanged runs.
		appearances.add(plotOption);
		super.addDataSet(dataSet, name);
		invalidateCache();
	}
	
	@Override
	public void addDataSet(DataSet dataSet, String name){
		// Defaults: royal blue, line drawn, linear interpolation, width 1, no point markers.
		addDataSet(dataSet, name, UtilitiesColor.royalBlue, true, INTERPOLATION_LINEAR, 1., POINT_NONE); 
	}
	
	public void addDataSet(DataSet dataSet){
		addDataSet(dataSet, UiMessages.defaultDataSetName, UtilitiesColor.royalBlue, true, INTERPOLATION_LINEAR, 1., POINT_NONE);
	}

	
	/**
	 * Scales the chart Y axis. By default the chart Y axis is scaled automatically based on minimal and maximal data points in the chart datasets
	 *
	 * @param min lower limit of the Y axis
	 * @param max upper limit of the Y axis
	 */
	public void setFixedVerticalScale(double min, double max){
		// min and max are stored as given, with no check that min is below max.
		properties.scaleTypeY = SCALE_FIXED;
		properties.minimumY = min;
		properties.maximumY = max;
	}
	
	@Override
	protected int detachItem(ChartItem item){
		int itemIndex = super.detachItem(item);
		// Removes the appearance at the index of the removed data set, keeping the lists aligned.
		// A negative index means not found.
		if (itemIndex >= 0)
			appearances.remove(itemIndex);
		return itemIndex;
	}
	
	public Appearance getAppearance(int i){
		return appearances.get(i);
	}
	
	/**
	 * Drawing style of one data set. BasicStroke is not Serializable, so both strokes are
	 * transient and rebuilt from the line width on deserialization.
	 */
	public static class Appearance extends PropertiesHolder implements Serializable
	{
		private static final String COLOR_KEY = "Color";
		private static final String DRAWING_LINE_KEY = "Drawing line";
		private static final String LINE_WIDTH_KEY = "Line width";
		private static final String INTERPOLATION_KEY = "Interpolation type";
		private static final String POINT_STYLE_KEY = "Point style";
		private static final String FILL_AREA_KEY = "Fill area under line";
		
		private static final String CIRCLE_VALUE = "Circle";
		private static final String SQUARE_VALUE = "Square";
		private static final String TRIANGLE_VALUE = "Triangle";
		private static final String NONE_VALUE = "None";
		
		private static final String LINEAR_VALUE = "Linear";
		private static final String STEP_VALUE = "Step";

		private static final long serialVersionUID = 7443426896864212118L;

		Color color; 
		boolean drawingLine; 
		/** Whether the area under the line is filled with the line's color. */
		boolean fillAreaUnderLine;
		InterpolationType interpolationType;
		transient java.awt.BasicStroke lineStroke; 
		transient java.awt.BasicStroke thickStroke; 
		PointStyle pointStyle;
		
		public Appearance(Color color, boolean drawingLine, InterpolationType interpolationType, double strokeWidth, PointStyle pointStyle) {
			this.color = color;
			this.drawingLine = drawingLine;
			this.interpolationType = interpolationType;
			this.lineStroke = new BasicStroke((float)strokeWidth);
			// The thick stroke is four times the line width. Example: width 1.5 gives 6.
			this.thickStroke = new BasicStroke((float)strokeWidth*4);
			this.pointStyle = pointStyle;
		}
		
		/** The appearance with the area under the line filled with its color, or not. */
		public Appearance(Color color, boolean drawingLine, boolean fillAreaUnderLine, InterpolationType interpolationType, double strokeWidth, PointStyle pointStyle) {
			this(color, drawingLine, interpolationType, strokeWidth, pointStyle);
			this.fillAreaUnderLine = fillAreaUnderLine;
		}
		
		@Override
		protected void readProperties(Map<String, String> properties) throws Exception
		{
			String colorValue = properties.get(COLOR_KEY);
			if (colorValue == null)
				throw propertyError(COLOR_KEY);
			color = ChartDataCsv.parseColor(colorValue);
			
			String drawingLineValue = properties.get(DRAWING_LINE_KEY);
			if (drawingLineValue == null)
				throw propertyError(DRAWING_LINE_KEY);
			drawingLine = "Enabled".equals(ChartDataCsv.unquote(drawingLineValue));
			
			// Optional, so data saved without it still loads with no fill.
			String fillAreaValue = properties.get(FILL_AREA_KEY);
			fillAreaUnderLine = fillAreaValue != null && "Enabled".equals(ChartDataCsv.unquote(fillAreaValue));
			
			String interpolationValue = ChartDataCsv.unquote(properties.get(INTERPOLATION_KEY));
			if (interpolationValue == null)
				throw propertyError(INTERPOLATION_KEY);
			else
				interpolationType = STEP_VALUE.equalsIgnoreCase(interpolationValue) ? INTERPOLATION_STEP : INTERPOLATION_LINEAR;
			
			String lineWidthValue = properties.get(LINE_WIDTH_KEY);
			if (lineWidthValue == null)
				throw propertyError(LINE_WIDTH_KEY);
			else
				lineStroke = new BasicStroke((float)ChartDataCsv.parseDouble(lineWidthValue));
			
			String pointStyleValue = ChartDataCsv.unquote(properties.get(POINT_STYLE_KEY));
			if (CIRCLE_VALUE.equalsIgnoreCase(pointStyleValue))
				pointStyle = POINT_CIRCLE;
			else if (SQUARE_VALUE.equalsIgnoreCase(pointStyleValue))
				pointStyle = POINT_SQUARE;
			else if (TRIANGLE_VALUE.equalsIgnoreCase(pointStyleValue))
				pointStyle = POINT_TRIANGLE;
			else if (NONE_VALUE.equalsIgnoreCase(pointStyleValue))
				pointStyle = POINT_NONE;
			else
				throw propertyError(POINT_STYLE_KEY);
			
			
		}

		@Override
		public void writeProperties(Map<String, String> properties)
		{
			properties.put(COLOR_KEY, ChartDataCsv.formatColor(color));
			// Drawing line, interpolation and point style are written quoted. Color and width are
			// written by ChartDataCsv.
			properties.put(DRAWING_LINE_KEY, quote(drawingLine ? "Enabled" : "Disabled"));
			properties.put(FILL_AREA_KEY, quote(fillAreaUnderLine ? "Enabled" : "Disabled"));
			properties.put(INTERPOLATION_KEY, quote(interpolationType == INTERPOLATION_STEP ? STEP_VALUE : LINEAR_VALUE));
			properties.put(LINE_WIDTH_KEY, ChartDataCsv.formatDouble(lineStroke.getLineWidth()));
			String pointStyleValue;
			switch (pointStyle){
			case POINT_SQUARE:
				pointStyleValue = SQUARE_VALUE;
				break;
			case POINT_CIRCLE:
				pointStyleValue = CIRCLE_VALUE;
				break;
			case POINT_TRIANGLE:
				pointStyleValue = TRIANGLE_VALUE;
				break;
			// Any other point style is written as None.
			default:
				pointStyleValue = NONE_VALUE;
				break;
			}
			properties.put(POINT_STYLE_KEY, quote(pointStyleValue));
		}

		/**
		 * The width is written after the default fields. readObject must read it back in the same
		 * order.
		 */
		private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
	        stream.defaultWriteObject();
	        stream.writeFloat(lineStroke.getLineWidth());
	    }
		
		private void readObject(java.io.ObjectInputStream stream)
		        throws IOException, ClassNotFoundException {
			stream.defaultReadObject();
			// Both strokes are rebuilt from the single saved width.
			float lineWidth = stream.readFloat();
			this.lineStroke = new BasicStroke(lineWidth);
			this.thickStroke = new BasicStroke(lineWidth*4);
		}
	}
	
	private void checkAppearances(){
		if (appearances.size() != dataSets.size())
			throw EngineUtils.presentableError(presentable, UiMessages.appearancesCountError);
	}

	
	/**
	 * Square and circle are 4 pixels wide, starting 2 pixels left of and above (x, y).
	 */
	protected void drawPoint(Graphics2D g2, int x, int y, PointStyle pointStyle){
		switch (pointStyle){
		case POINT_NONE:
			return;
		case POINT_SQUARE:
			g2.fillRect(x - 2, y - 2, 4, 4);
			return;
		case POINT_CIRCLE:
			g2.fillOval(x - 2, y - 2, 4, 4);
			return;
		case POINT_TRIANGLE:
			// Shifts the shared offsets to the point, fills, then shifts them back. The lock keeps
			// other calls from seeing shifted offsets. Example: (10, 20) gives x 7, 10, 13 and y
			// 22, 17, 22.
			synchronized (triangleX)
			{
				for (int k = 0; k < 3; k++){
					triangleX[k] += x;
					triangleY[k] += y;
				}
				g2.fillPolygon(triangleX, triangleY, 3);
				for (int k = 0; k < 3; k++){
					triangleX[k] -= x;
					triangleY[k] -= y;
				}
			}
		}
	}
	
	/**
	 * Both edges count as inside, so x equal to width passes.
	 */
	protected static boolean isInside(int x, int y, int width, int height){
		if (x < 0 || x > width)
			return false;
		if (y < 0 || y > height)
			return false;
		return true;
	}
	
	@Override
	protected void paintChart(Graphics2D g2, int legendItemIndex)
	{
		Appearance ap = appearances.get(legendItemIndex);
		g2.setColor(ap.color);
		// Line runs from 5 to 17 at height 10, with markers at 7 and 14.
		int y = 10;
		if (ap.drawingLine)
		{
			g2.setStroke(ap.lineStroke);
			g2.drawLine(5, y, 17, y);
		}
		if (ap.pointStyle != POINT_NONE)
		{
			drawPoint(g2, 7, y, ap.pointStyle);
			drawPoint(g2, 14, y, ap.pointStyle);
		}
	}
}
