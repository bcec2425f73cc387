/*
 * Defines a polyline shape that belongs to a PedGroupAssemble and routes mouse clicks on it back
 * to that assemble.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;

import java.awt.Paint;

final class PedGroupAssemble$3 extends ShapePolyLine {
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 767903110274014684L;
	
	private PedGroupAssemble assemble;

	PedGroupAssemble$3(PedGroupAssemble assemble, ShapeDrawMode _drawMode, boolean _visible,
			double _displayX, double _displayY, double _displayZ, Paint _fillColor, Paint _lineColor,
			int _pointsCount, double[] _x, double[] _y, double[] _z, boolean _autoCenter,
			double _thickness, double _selectAroundSize, LineStyle _lineStyle) {
		// Several arguments are replaced by fixed values: visible, position 151, -264, 0, no fill,
		// 5 points, auto-centering, thickness 10 and select size 1. Only the draw mode, line
		// color, coordinate arrays and line style pass through.
		super(_drawMode, true, 151.0, -264.0, 0.0, null, _lineColor, 5, _x, _y, _z,
				true, 10.0, 1.0, _lineStyle);
		
		this.assemble = assemble;
	}
	@MireMexInternalCodegenAPI
	public final boolean onClick( double x, double y ) {
		// The click goes to the assemble with the fixed values 9 and 0 ahead of the coordinates.
		// Its boolean result is returned unchanged.
		return assemble.onShapeClick( 9, 0, x, y );
	}
}
