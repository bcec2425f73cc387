package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.localization.StoredItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class for all chart data items. Implements generic logic concerned with interaction with engine.
 */
public class ChartItem extends StoredItem implements Serializable {

	private static final long serialVersionUID = -6143680076835645392L;
	
	/** 
	 * The version of this item. The version is guaranteed to change each time the item is modified. Can be used to quickly check if the item has been modified since last access.
	 */
	protected long version = 0;
	
	/**
	 * Updates the chart item. Is automatically invoked by the engine each time item should be set up from data model. 
	 */
	public void update() {
	}
	
	/**
	 * The version of this item. The version is guaranteed to change each time the item is modified. Can be used to quickly check if the item has been modified since last access.
	 * @return Version of the item.
	 */
	public long getVersion() {
		// DataItem bumps this only when a new value is accepted, so an equal version means an
		// unchanged value.
		return version;
	}
	
	/**
	 * This method allows access to raw data displayed in chart.
	 * First element corresponds to series data.
	 * All series must have the same size (number of records).
	 * Only position within series has the meaning, not values.
	 *
	 * @return List of data series
	 */
	@MireMexInternalAPI
	protected List<List<Object>> getPlainDataTable() {
		// The base item has no data and returns a new empty list on each call.
		return new ArrayList<List<Object>>();
	}
	
}
