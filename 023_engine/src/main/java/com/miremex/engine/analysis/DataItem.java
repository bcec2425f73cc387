/*
 * Holds one finite double and counts its changes in the inherited version, so readers can tell
 * when it was set again. Export writes the value as a single CSV line, and import parses it back
 * through setValue.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.TextSource;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic element stored in {@link Chart}. It contains a double value.
 */
public class DataItem  extends ChartItem
{
	private static final long serialVersionUID = 3218494690348778002L;

	private double value = 0.;
	
	/**
	 * Sets the item value
	 */
	public void setValue(double newValue)
	{
		// Any comparison with NaN is false, so NaN is rejected along with both infinities; for
		// example, setValue(Double.NaN) throws.
		if (!(newValue > Double.NEGATIVE_INFINITY && newValue < Double.POSITIVE_INFINITY))
			throw new RuntimeException(String.format(UiMessages.invalidValueFormat, newValue));
		this.value = newValue;
		// Bumped on every successful call, even when the new value equals the old one.
		version++;
	}
	
	/**
	 * Returns the item value
	 */
	public final double getValue()
	{
		return value;
	}
	
	@Override
	public String toString(){
		return Utilities.format(value);
	}
	
	@Override
	public List<List<Object>> getPlainDataTable()
	{
		List<List<Object>> dataTable = new ArrayList<List<Object>>();
		List<Object> row = new ArrayList<Object>();
		dataTable.add(row);
		row.add(value);
		return dataTable;
	}
	
	@Override
	public void update()
	{
		
	}
	
	@Override
	protected final void exportFlag(ValueWriter writer, boolean fromCharts) {
		writer.writeStringLine(ChartDataCsv.formatDouble(value));
	}

	@Override
	protected final String exportValue(TextSource source) throws Exception
	{
		// Going through setValue applies the same finiteness check to imported text and bumps the
		// version.
		setValue(ChartDataCsv.parseDouble(source.read()));
		return null;
	}
}
