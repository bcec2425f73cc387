package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

/**
 * Defines the drawing mode for shapes: 2D, 3D or both
 *
 * @see Shape#setDrawMode(ShapeDrawMode)
 */
public enum ShapeDrawMode {
	/**
	 * Shape is drawn in both 2D and 3D.
	 */
	SHAPE_DRAW_2D3D(true, true, "2D3D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			// 2D3D covers both modes, so the common part is other itself, and that includes null.
			return other;
		}
	},
	/**
	 * Shape is drawn in 2D only.
	 */
	SHAPE_DRAW_2D(true, false, "2D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			// Any other mode, including null, has nothing in common with 2D, so the result is
			// null.
			return (other == SHAPE_DRAW_2D || other == SHAPE_DRAW_2D3D) ? this : null;
		}
	},
	/**
	 * Shape is drawn in 3D only.
	 */
	SHAPE_DRAW_3D(false, true, "3D") {
		@Override
		public ShapeDrawMode intersection(ShapeDrawMode other) {
			return (other == SHAPE_DRAW_3D || other == SHAPE_DRAW_2D3D) ? this : null;
		}
	};

	ShapeDrawMode(boolean supports2D, boolean supports3D, String svgString) {
		this.supports2D = supports2D;
		this.supports3D = supports3D;
		this.svgString = svgString;
	}

	private final boolean supports2D;
	private final boolean supports3D;
	private final String svgString;

	/**
	 * Indicates whether this mode allows shapes to be drawn in 2D.
	 *
	 * @return true if the drawing mode includes 2D drawing, false otherwise
	 */
	public boolean has2D() {
		return supports2D;
	}

	/**
	 * Indicates whether this mode allows shapes to be drawn in 3D.
	 *
	 * @return true if the drawing mode includes 3D drawing, false otherwise
	 */
	public boolean has3D() {
		return supports3D;
	}

	/**
	 * Internal API, returns the SVG name of this mode
	 */
	@MireMexInternalAPI
	public String getSVGString() {
		return svgString;
	}

	/**
	 * Internal API, returns the common part of this and other mode, or null if they are disjoint
	 */
	@MireMexInternalAPI
	public abstract ShapeDrawMode intersection(ShapeDrawMode other);

	/**
	 * Internal API
	 *
	 * @throws RuntimeException when other and this draw mode are disjoint
	 */
	@MireMexInternalAPI
	public ShapeDrawMode limitBy(ShapeDrawMode other) {
		ShapeDrawMode result = intersection(other);
		// Unlike intersection, this throws instead of returning null when the two modes are
		// disjoint.
		if (result != null) return result;
		else {
			throw ErrorLogger.wrapInternalError(new RuntimeException(SharedUtils.formatSafe(Messages.DRAW_MODES_DISJOINT, this, other)));
		}
	}

	/**
	 * @return true if this and other draw mode both include 2D or both include 3D drawing
	 */
	@MireMexLegacyAPI
	public boolean intersects(ShapeDrawMode other) {
		// A null other gives false. 2D3D with 3D gives true, while 2D with 3D gives false.
		if (other != null && (supports2D && other.supports2D || (supports3D && other.supports3D))) return true;
		else return false;
	}
}
