package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.localization.ValueCodec;
import com.miremex.engine.internal.localization.ValueReader;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.localization.ValueWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction that represents a single data item to be shown in a variety of presentables
 */
public class DataItem extends ChartItem {

	private static final long serialVersionUID = 3218494690348778002L;

	private double value = 0;

	/**
	 * Creates a new data item.
	 */
	public DataItem() {
	}

	/**
	 * Changes the value of the data item.
	 *
	 * @param value New value of the data item.
	 */
	public void setValue(double value) {
		// An equal value is a no-op, and the version does not change. Since -0.0 == 0.0, setting
		// -0.0 over 0.0 is ignored.
		if (value != this.value) {
			// only finite values are accepted
			if (value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY) { 
				this.value = value;
				// The version rises only when the stored value actually changes.
				version++;
			} else {
				throw new RuntimeException(String.format(Messages.NON_FINITE_VALUE, value));
			}
		}
	}

	/**
	 * Returns current value of the data item.
	 *
	 * @return Current value of the data item.
	 */
	public final double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Utilities.format(value);
	}
	
	@Override
	@MireMexInternalAPI
	public List<List<Object>> getPlainDataTable()
	{
		List<List<Object>> allItems = new ArrayList<List<Object>>();
		// One series holding a single record, the current value.
		List<Object> item = new ArrayList<>();
		allItems.add(item);
		item.add(value);
		return allItems;
	}

	@Override
	public void update() {
	}
	
	@Override
	protected final void writeValue(ValueWriter out, boolean simplified)
	{
		out.write(ValueCodec.formatNumber(value));
	}
	
	@Override
	protected final String readValue(ValueReader in) throws Exception
	{
		// Goes through setValue, so a stored value that is not finite throws here. Returning null
		// means no error.
		setValue(ValueCodec.parseDouble(in.read()));
		return null;//no error
	}
	

}
