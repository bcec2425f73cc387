package com.miremex.engine.analysis;

import com.miremex.engine.internal.BaseExporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Base implementation of chart item 
 * <p> 
 */
public class ChartItem extends BaseExporter implements Serializable 
{
	private static final long serialVersionUID = -6143680076835645392L;

	/**
	 * Change counter. Readers compare it with an earlier value to see whether the item changed.
	 */
	protected long version = 0;
	
	/**
	 * Does nothing by default.
	 */
	public void update(){
		
	}
	
	/**
	 * Gets version of current chart item, it allow to check, is chart item was changed
	 */ 
	public long getVersion()
	{
		return version;
	}

	protected List<List<Object>> getPlainDataTable()
	{
		return new ArrayList<List<Object>>();
	}
}
