package com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.Color;

/**
 * A colour condition of a time colour chart: a value compares (by the operator) with a constant
 * value or with an output (data).
 */
public class ColorMapping {
	public Double value;
	public String data;
	public String label;
	public Color color;
	public String operator;
}
