package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Base abstract implementation of 1D chart elements whose data items are summed up:
 * the total of all item values and the share of each item in this total are kept.
 * <p> 
 */
public abstract class Chart1DSum  extends Chart1D
{ 
	private static final long serialVersionUID = 779053203586275851L;

	/**
	 * Sum of all item values, recomputed by updateShares. It stays 0 when there are no items.
	 */
	protected double total;
	
	/**
	 * Share of each item in total, kept at the same index as dataItems. addDataItem and removeItem
	 * keep both lists the same length.
	 */
	protected List<Double> shares = new ArrayList<Double>();
	
	
	@Override
	protected List<List<Object>> getDataTable(){
		List<List<Object>> dataTable = new ArrayList<List<Object>>();	
		for (int i = 0; i < dataItems.size(); i++) {
			List<Object> row = new ArrayList<Object>();
			row.add(titles.get(i));
			row.add(dataItems.get(i).getValue());
			// Relies on shares being as long as dataItems. A shorter list makes get(i) throw.
			row.add(shares.get(i));
			dataTable.add(row);
		}
		return dataTable;
	}
	
	/**
	 * The main constructor of chart element
	 * @param owner presentable element, which contains 1D SUM chart object
	 * @param visible visibility property of chart element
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
	 * @param gridColor grid color of category axis  
	 * @param fontSize font size of chart element
	 * @param direction orientation of chart
	 * @param dataList the data items of the chart
	 * @param categories contains names of categories
	 * @param categoriesColors contains colors of categories
	 */
	public Chart1DSum(Presentable owner, boolean visible,
			double x, double y, double width, double height,
			Color backColor, Color borderColor, 
			double borderIndentLeft, double borderIndentTop, double borderIndentRight, double borderIndentBottom,
			Color titleColor, Color lineAxisColor, Color gridColor,
			double fontSize,
			Direction direction,
			List<DataItem> dataList, List<String> categories, List<Color> categoriesColors)
	{
		super(owner, visible, x, y, width, height, backColor, borderColor,
				borderIndentLeft, borderIndentTop, borderIndentRight, borderIndentBottom, 
				titleColor, lineAxisColor, gridColor, fontSize, direction, dataList, categories, 
				categoriesColors);
		validateData();
	}
	
	@MireMexInternalAPI
	public Chart1DSum(Presentable owner, int typeId, int id) {
		super(owner, typeId, id);
		validateData();
	}
	
	@Override
	public void addDataItem(DataItem dataItem, String category, Color categoryColor){
		super.addDataItem(dataItem, category, categoryColor);
		// The share slot must exist before onItemsChanged, because updateShares only calls set(i)
		// and never grows the list.
		shares.add(0.0);
		refreshIfNotRunning();
	}
	
	@Override
	protected int detachItem(ChartItem item){
		int itemIndex = super.detachItem(item);
		// A negative index means the item was not found, so nothing is removed.
		if (itemIndex >= 0)
			shares.remove(itemIndex);
		return itemIndex;
	}

	/**
	 * Appends one zero share per item. When a legend is shown, each legend entry gets a fixed
	 * "(100.0%)" suffix.
	 */
	private void validateData() 
	{
		for (int i = 0; i < this.dataItems.size(); i++) 
			shares.add(0.0);
		if(properties.legendPos != NONE) {
			for (int i = 0; i < dataItems.size(); i++) 
				setItemTitle(i, getItemTitle(i) + " " + "(" + 100.0 + "%)");
		}
	}
	
	protected void updateShares() 
	{
		// The legend text is rebuilt from name and value first, so the share suffix added below is
		// not appended twice.
		total = 0;
		for (int i = 0; i < dataItems.size(); i++) 
		{
			double value = dataItems.get(i).getValue();
			if(properties.legendPos != NONE)
				setItemTitle(i, titles.get(i) + ": " + Utilities.format(value));
			total += value;
		}
		for (int i = 0; i < dataItems.size(); i++) 
		{
			// The guard avoids division by zero. With a total of zero or below, every share is 0
			// and no percentage is shown. Example: values 1 and 3 give total 4, shares 0.25 and
			// 0.75, and percentages 25 and 75.
			if(total > 0) 
			{
				shares.set(i, dataItems.get(i).getValue()/total);
				if(properties.legendPos != NONE)
					setItemTitle(i, getItemTitle(i) + " " + "(" + decimalFormat.format(100*shares.get(i)) + "%)");
			}
			else
				shares.set(i, 0.0);
		}
	}
}
