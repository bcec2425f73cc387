package com.miremex.cloud.service.miremex_8_3_0.api.project.data;

/**
 * A named input or output of a cloud experiment with its type, units and value (as text).
 */
public class ModelData {
	public String name;
	public ModelDataType type;
	public String units;
	public String value;
}
