package com.miremex.ui;

/**
 * The kind of markup a CAD layer or GIS shape is converted into.
 */
public enum DataSourceInfo {
	PATH("Path"),
	ROAD("Road"),
	CONVEYOR("Conveyor"),
	RAIL("Rail"),
	WALL("Wall"),
	POLYGONAL_NODE("Polygonal node"),
	RECTANGULAR_WALL("Rectangular wall");

	private final String name;

	DataSourceInfo(String name) {
		this.name = name;
	}

	/**
	 * @return the name shown to the user
	 */
	public String getName() {
		return name;
	}
}
