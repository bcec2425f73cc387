/*
 * Closed polyline drawn for a PedWait; clicks go to the owner's onShapeClick with fixed first two
 * arguments.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

final class PedWait$6 extends com.miremex.engine.presentation.ShapePolyLine
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961956892638750L;

	private PedWait wait;

	PedWait$6(PedWait wait, com.miremex.engine.presentation.ShapeDrawMode _drawMode, boolean _enable, double _shiftx, double _shifty, double _angle, java.awt.Paint _paint, java.awt.Paint _fillPaint, int _numberOfPoints, double[] _x, double[] _y, double[] _wayPointWeights, boolean _closed, double _lineWidth, double _cornerRadius, com.miremex.engine.presentation.LineStyle _lineStyle) {
		// The point count is fixed at 5 and true stands in place of _closed. Only _drawMode,
		// _fillPaint, the coordinate arrays, the way-point weights and _lineStyle are forwarded.
		super(_drawMode, true, 251.0, -264.0, 0.0, null, _fillPaint, 5, _x, _y, _wayPointWeights, true, 10.0, 1.0, _lineStyle);
		this.wait = wait;
	}

	@MireMexInternalCodegenAPI public final boolean onClick(double mx, double my) {
		return wait.onShapeClick(9, 0, mx, my);
	}

}
