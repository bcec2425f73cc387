package com.miremex.cloud.service.miremex_8_3_0.api.project.data;

/**
 * The kinds of value a cloud experiment's inputs and outputs hold.
 */
public enum ModelDataType {
	STRING, BOOLEAN, INTEGER, LONG, DOUBLE, DATE_TIME, INPUT_FILE, DATA_SET, HISTOGRAM_DATA, HISTOGRAM_2D_DATA,
	STATISTICS_DISCRETE, STATISTICS_CONTINUOUS
}
