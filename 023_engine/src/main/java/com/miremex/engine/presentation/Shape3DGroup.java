package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;

/**
 * Deprecated group.
 */
@Deprecated
public class Shape3DGroup extends ShapeGroup {
	private static final long serialVersionUID = -1403451276075003315L;

	@Deprecated
	public Shape3DGroup(Presentable owner) {
		super(owner);
	}

	/**
	 * Creates a new group with the specified parameters in 2D/3D draw mode.
	 */
	@Deprecated
	public Shape3DGroup(Presentable owner, boolean animated, double x, double y, double z, double size, Object... attributes) {
		// Always uses the 2D/3D draw mode, whatever the owner.
		super(owner, draw2D3DMode, animated, x, y, z, size, attributes);
	}
}
