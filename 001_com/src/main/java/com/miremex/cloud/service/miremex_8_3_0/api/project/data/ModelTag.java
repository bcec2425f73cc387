package com.miremex.cloud.service.miremex_8_3_0.api.project.data;

/**
 * A tag of a cloud model; its type is CATEGORY, AREA, METHOD or TAG.
 */
public class ModelTag {
	public String name;
	public String type;
}
