/*
 * A fixed set of experiment inputs, each carrying the data name and value kind it is sent under;
 * createNewDataWithValue turns one into a ModelData holding a caller's text value, with optional
 * units.
 */
package com.miremex.cloud.service.miremex_8_3_0.api.utils;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelData;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelDataType;

/**
 * The inputs every cloud experiment has besides the model's own: how and when the run stops, and
 * its memory.
 */
public enum ModelSystemData {
	/**
	 * Each data name is the constant's name in braces, e.g. STOP_TIME is sent as {STOP_TIME}.
	 */
	STOP_MODE("{STOP_MODE}", ModelDataType.STRING),
	START_TIME("{START_TIME}", ModelDataType.DOUBLE),
	STOP_TIME("{STOP_TIME}", ModelDataType.DOUBLE),
	START_DATE("{START_DATE}", ModelDataType.DATE_TIME),
	STOP_DATE("{STOP_DATE}", ModelDataType.DATE_TIME),
	MAX_MEMORY_MB("{MAX_MEMORY_MB}", ModelDataType.INTEGER);

	/** The values of {@link #STOP_MODE}. */
	public enum StopMode {
		NEVER, TIME, DATE
	}

	/**
	 * Aliases of the StopMode constants: the same objects under other names.
	 */
	public static final StopMode STOP_MODE_NEVER = StopMode.NEVER;
	public static final StopMode STOP_MODE_AT_TIME = StopMode.TIME;
	public static final StopMode STOP_MODE_AT_DATE = StopMode.DATE;

	private final String dataName;
	private final ModelDataType type;

	ModelSystemData(String dataName, ModelDataType type) {
		this.dataName = dataName;
		this.type = type;
	}

	public ModelData createNewDataWithValue(String value) {
		// Units stay null, e.g. MAX_MEMORY_MB with "512" gives a ModelData named {MAX_MEMORY_MB}
		// of type INTEGER, value 512 and no units.
		return createNewDataWithValue(null, value);
	}

	public ModelData createNewDataWithValue(String units, String value) {
		ModelData data = new ModelData();
		data.name = dataName;
		data.type = type;
		data.units = units;
		data.value = value;
		return data;
	}
}
