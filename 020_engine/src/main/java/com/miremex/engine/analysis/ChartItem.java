/*
 * Base for chart data holders: subclasses bump version on each change so callers can spot updates
 * via getVersion, while update and getPlainDataTable default to doing nothing.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartItem implements Serializable {
	
	private static final long serialVersionUID = -6143680076835645392L;
	
	protected long version = 0;
	
	public void update() {		
	}
	
	public long getVersion() {
		return version;
	}
	
	@MireMexInternalAPI
	protected List<List<Object>> getPlainDataTable() {
		return new ArrayList<>();
	}
	
}
