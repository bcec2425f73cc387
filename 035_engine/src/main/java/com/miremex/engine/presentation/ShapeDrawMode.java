package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.SphericalUtils;

/**
 * Returns the desired drawing mode for the shape - this allows to draw the shape
 *  either only in 2D, only in 3D or in both 2D and 3D simultaneously.
 */
public enum ShapeDrawMode {
	/**
	 * 2D3D allows both modes, so its intersection with any mode is that mode.
	 */
	SHAPE_DRAW_2D3D(true, true, "2D3D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			return other;
		}
	},
	
	/** Supported only by shape renderers in 2D mode or in 3D subscreen */
	SHAPE_DRAW_2D(true, false, "2D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			// 2D with 3D, or with null, has no common mode and yields null.
			if (other == SHAPE_DRAW_2D || other == SHAPE_DRAW_2D3D) {
				return this;
			}
			return null;
		}
	},
		
	/** Supported only by shape renderers in 3D mode or in 3D subscreen */
	SHAPE_DRAW_3D(false, true, "3D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			if (other == SHAPE_DRAW_3D || other == SHAPE_DRAW_2D3D) {
				return this;
			}
			return null;
		}
	};
	
	
	
	private final boolean draws2D;
	private final boolean draws3D;
	private final String svgString;
	
	private ShapeDrawMode(boolean draws2D, boolean draws3D, String svgString) {
		this.draws2D = draws2D;
		this.draws3D = draws3D;
		this.svgString = svgString;
	}
	
	public boolean has2D() {
		return draws2D;
	}
	
	public boolean has3D() {
		return draws3D;
	}
	
	/**
	 * Returns the desired drawing mode for the shape - in String 
	 * 
	 * @exclude
	 */
	@MireMexInternalAPI
	public String getSVGString() {
		return svgString;
	}
	
	/**
	 * Return the intersection between this drawing mode and other one.
	 * The result will have mode of more restrictive drawing mode.
	 * 
	 * @param other Another drawing mode to make intersection with
	 * @return intersection between two drawing modes or null
	 * 
	 * @exclude
	 */
	@MireMexInternalAPI
	public abstract ShapeDrawMode intersection(ShapeDrawMode other);
	
	/**
	 * Returns the intersection of this drawing mode and the given one
	 *
	 * throws an error if the modes have no intersection
	 * 
	 * @exclude
	 */
	@MireMexInternalAPI
	public ShapeDrawMode limitBy(ShapeDrawMode other) {
		// A null intersection means the two modes share no dimension. That case is reported as an
		// error instead of being returned.
		ShapeDrawMode intersection = intersection(other);
		if (intersection != null) {
			return intersection;
		}
		throw SphericalUtils.createException(ErrorMessages.INCOMPATIBLE_DRAW_MODES, new Object[]{this, other});
	}
	
	/**
	 * Checks whether this drawing mode has any intersection with the other one, 
	 * meaning that there exists at least one type (2D or 3D) of drawing, 
	 * for which both modes are true
	 * 
	 * @param another Another drawing mode to make intersection with
	 */
	@MireMexLegacyAPI
	public boolean intersects(ShapeDrawMode another) {
		// A null mode counts as having no intersection.
		if (another == null) return false;
		return draws2D && another.draws2D || 
				draws3D && another.draws3D;
	}
}
