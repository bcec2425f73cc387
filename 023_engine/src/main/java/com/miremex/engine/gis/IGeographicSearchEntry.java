package com.miremex.engine.gis;

/**
 * A map object that a geographic search can find and list by its title.
 */
public interface IGeographicSearchEntry {

	String getTitle();
}
