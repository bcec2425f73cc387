package com.miremex.dxf;

import java.util.ArrayList;
import java.util.List;

/**
 * The figures of one layer of a CAD drawing, in groups.
 */
public class DrawLayer {
	private final List<DrawGroup> groups = new ArrayList<>();

	public void add(DrawGroup group) {
		groups.add(group);
	}

	public List<DrawGroup> getGroups() {
		return groups;
	}
}
