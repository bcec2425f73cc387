/*
 * Holds a markup descriptor made of several region descriptors, passing the identifying fields to
 * the parent and keeping the given list itself rather than a copy.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class GISMultiRegionDescriptor extends GISMarkupDescriptor {
	
	private static final long serialVersionUID = -8348684271588643607L;

	private final List<GISRegionDescriptor> regionHolders;
	
	public GISMultiRegionDescriptor(long id, String name, String address, String clazz, String type,
			List<GISRegionDescriptor> regionHolders) {
		super(id, name, address, clazz, type);
		this.regionHolders = regionHolders;
	}
	
	public List<GISRegionDescriptor> getRegionDescriptors() {
		// Returns the stored list itself, so changes made through it show up in this descriptor.
		return regionHolders;
	}
	
}
