/*
 * Holds one finite double, starting at 0, that bumps version only when it changes; its table form
 * is one row with one cell.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.b;

import java.util.ArrayList;
import java.util.List;

public class DataItem extends ChartItem {
	
	private static final long serialVersionUID = 3218494690348778002L;
	
	private double value = 0;

	public DataItem() {
	}

	public void setValue(double value) {
		// Equal values return early, so setting 0 on a new item leaves version at 0; NaN fails
		// both the equality and range tests and throws, as do infinities.
		if (value == this.value) return; 
		if (value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY) {
			this.value = value;
			version++;
		} else {
			throw new RuntimeException(UtilitiesError.formatSafe(b.f, value));
		} 
	}
	
	public final double getValue() {
		return value;
	}

	@Override
	public void update() {		
	}

	@Override
	public String toString() {
		return UtilitiesString.format(value);
	}

	@Override
	@MireMexInternalAPI
	public List<List<Object>> getPlainDataTable() {
		List<Object> uplist=new ArrayList<>();
		List<List<Object>> uplist2=new ArrayList<>();
		uplist2.add(uplist);
		uplist.add(value);
		return uplist2;
	}
}
