package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Base abstract implementation of 2D Chart elements which display data sets
 * <p> 
 */
public abstract class Chart2D extends com.miremex.engine.analysis.Chart
{	
	private static final long serialVersionUID = -7470567390314284417L;

	/**
	 * One data set per entry of titles, at the same index.
	 */
	protected List<DataSet> dataSets;
	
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
	 * @param gridXPos horizontal grid position
	 * @param gridYPos vertical grid position
	 * @param gridLineColor horizontal and vertical grid lines color
	 * @param gridTextColor horizontal and vertical grid font color
	 * @param dataSets the content of Chart2D
	 * @param names contains names of DataSets
	 */

	public Chart2D(Presentable owner, 
			boolean visible, 
			double x, double y, double width, double height,
			Color backColor, Color borderColor, 
			double borderIndentLeft, double borderIndentTop, double borderIndentRight, double borderIndentBottom,
			Color titleColor, Color lineAxisColor, Color gridColor,
			double fontSize,
			Direction direction,
			ScaleType scaleType,
			double yAxisMin, double yAxisMax,
			GridPosition gridXPos,
			GridPosition gridYPos, 
			Color gridLineColor, 
			Color gridTextColor,
			List<DataSet> dataSets, List<String> names)
	{	
		super(owner, visible, x, y, width, height, backColor, borderColor, borderIndentLeft, borderIndentTop,
				borderIndentRight, borderIndentBottom, titleColor, lineAxisColor, gridColor, fontSize, direction, names);	
		
		properties.scaleTypeY = scaleType;
		properties.minimumY = yAxisMin;
		properties.maximumY = yAxisMax;
		properties.gridPositionX = gridXPos;
		properties.gridPositionY = gridYPos;
		properties.gridLineColor = gridLineColor;
		properties.gridTextColor = gridTextColor;
		
		// A null list becomes an empty one. A given list is kept by reference, not copied.
		if (dataSets == null) 
			this.dataSets = new ArrayList<DataSet>();
		else 
			this.dataSets = dataSets;
		
		checkDataSets();
	}
	
	@MireMexInternalAPI
	public Chart2D(Presentable owner, int typeId, int id) {
		super(owner, typeId, id);
		dataSets = presentable.getShapeChartDataSets(typeId, id);
		checkDataSets();
	}
	
	protected void addDataSet(DataSet dataSet, String name) 
	{
		dataSets.add(dataSet);
		titles.add(name);
		addItemWithTitle(name);
	}
	
	/**
	 * Rejects null data sets and a name count that differs from the set count. It then shares the
	 * list with items and adds one legend entry per name.
	 */
	private void checkDataSets(){
		for (DataSet dataSet : dataSets)
			if (dataSet == null)
				throw EngineUtils.presentableError(presentable, UiMessages.nullDataSetError);
		if (titles.size() != dataSets.size())
			throw EngineUtils.presentableError(presentable, UiMessages.dataSetNamesCountError);
		// items and dataSets refer to the same list, so sets added later through addDataSet
		// appear in both.
		items = dataSets;
		for (int i = 0; i < dataSets.size(); i++)
			addItemWithTitle(titles.get(i));
	}

	/**
	 * Builds a tab-separated table: a header of set names, then one row per distinct x. The sets
	 * are walked in step by merging ascending x values. This assumes each set's x values do not
	 * decrease. Output stops after 1000 rows.
	 */
	protected String getTextTable()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('\t');
		for (String ds : titles) 
			sb.append(ds).append('\t');
		
		sb.append(EngineUtils.lineSeparator);
		
		// iterators[j] is the index of the last point of set j already placed in a row. -1 means
		// none yet.
		int[] iterators = new int[dataSets.size()];
		Arrays.fill(iterators, -1);
		//finding minimal x coordinate in the datasets
		double xCoord = Double.POSITIVE_INFINITY;
		int step = 0;
		for (; step < 1000; step++){
			boolean moveFurther = false;
			// The first candidate found always wins, so xCoord left over from the previous row is
			// ignored.
			Boolean noData = true;
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				if (dataSet.size() > 0 && iterators[j] + 1 < dataSet.size()){
					moveFurther = true;
					if (noData || dataSet.getX(iterators[j] + 1) < xCoord){
						xCoord = dataSet.getX(iterators[j] + 1);
						noData = false;
					}
				}
			}
			// All sets are exhausted.
			if (!moveFurther)
				break;
			
			// now we found minimum x coordinate, and steps that are to advance for indexes
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				// Every set whose next point lies at the minimum x advances, so equal x values
				// from different sets share one row.
				if (iterators[j] + 1 < dataSet.size() && dataSet.getX(iterators[j] + 1) == xCoord)
					iterators[j]++;
			}
			sb.append(Utilities.format(xCoord)).append('\t');
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				int curLinePos = iterators[j];
				
				// The cell stays empty if the set has no point at or before xCoord, or if its last
				// point lies before xCoord.
				if (curLinePos < 0)
					sb.append('\t');
				
				else if (dataSet.getX(curLinePos) == xCoord) 
					sb.append(Utilities.format(dataSet.getY(curLinePos))).append('\t');
				else if (curLinePos < dataSet.size() - 1)
				{
					// Linear interpolation between the points around xCoord. Example: points (0,
					// 10) and (4, 30) at xCoord 1 give 10 + 1 * 20 / 4 = 15.
					double dx = dataSet.getX(curLinePos + 1) - dataSet.getX(curLinePos);
					double dy = dataSet.getY(curLinePos + 1) - dataSet.getY(curLinePos);
					sb.append(Utilities.format(dataSet.getY(curLinePos) + (xCoord - dataSet.getX(curLinePos)) * dy / dx)).append('\t');
				}
				else
					sb.append('\t');	
			}
			sb.append(EngineUtils.lineSeparator);
		}
		// Reaching 1000 means points remained, so a truncation line is added.
		if (step >= 1000)
			sb.append(UiMessages.tableTruncatedMessage).append(EngineUtils.lineSeparator);
		return sb.toString();
	}
	
	/**
	 * Same merge as getTextTable, but returns cells as objects. The header row starts with ""
	 * followed by the set names. x and y are stored as Double, and empty cells as "".
	 */
	protected List<List<Object>> getDataSetsTable(){
		StringBuilder sb = new StringBuilder();
		List<List<Object>> dataTable = new ArrayList<List<Object>>();
		List<Object> row = new ArrayList<Object>();
		dataTable.add(row);
		row.add("");
		for (String ds : titles)
			row.add(ds);
		
		int[] iterators = new int[dataSets.size()];
		Arrays.fill(iterators, -1);
		//finding minimal x coordinate in the datasets
		double xCoord = Double.POSITIVE_INFINITY;
		int step = 0;
		for (; step < 1000; step++){
			row = new ArrayList<Object>();
			dataTable.add(row);
			boolean moveFurther = false;
			Boolean noData = true;
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				if (dataSet.size() > 0 && iterators[j] + 1 < dataSet.size()){
					moveFurther = true;
					if (noData || dataSet.getX(iterators[j] + 1) < xCoord){
						xCoord = dataSet.getX(iterators[j] + 1);
						noData = false;
					}
				}
			}
			if (!moveFurther)
				break;
			
			// now we found minimum x coordinate, and steps that are to advance for indexes
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				if (iterators[j] + 1 < dataSet.size() && dataSet.getX(iterators[j] + 1) == xCoord)
					iterators[j]++;
			}
			row.add(xCoord);
			for (int j = 0; j < dataSets.size(); j++){
				DataSet dataSet = dataSets.get(j);
				int curLinePos = iterators[j];
				
				if (curLinePos < 0)
					row.add("");
				
				else if (dataSet.getX(curLinePos) == xCoord) 
					row.add(dataSet.getY(curLinePos));
				else if (curLinePos < dataSet.size() - 1)
				{
					double dx = dataSet.getX(curLinePos + 1) - dataSet.getX(curLinePos);
					double dy = dataSet.getY(curLinePos + 1) - dataSet.getY(curLinePos);
					row.add(dataSet.getY(curLinePos) + (xCoord - dataSet.getX(curLinePos)) * dy / dx);
				}
				else
					row.add("");
			}
		}
		// The loop hit its 1000-row limit, so a final row holds the truncation message.
		if (step >= 1000) {
			row = new ArrayList<Object>();
			dataTable.add(row);
			row.add(UiMessages.tableTruncatedMessage);
		}
		return dataTable;
	}

}
