package com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.Color;

/**
 * A series of a dashboard chart: the output it shows, its label and colour.
 */
public class ChartItem {
	public String data;
	public String label;
	public Color color;
}
