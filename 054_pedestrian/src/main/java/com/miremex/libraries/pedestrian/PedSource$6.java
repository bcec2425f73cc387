/*
 * Arc shape drawn for a PedSource; clicks go to the owner's onShapeClick with fixed first two
 * arguments.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

final class PedSource$6 extends com.miremex.engine.presentation.ShapeArc
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001687475518570L;

	private PedSource source;

	PedSource$6(PedSource source, com.miremex.engine.presentation.ShapeDrawMode _drawMode, boolean _enable, double _shiftx, double _shifty, double _angle, double _scale, java.awt.Paint _paint, java.awt.Paint _fillPaint, double _rx, double _ry, double _arcangle, double _startAngle, double _relX, double _relY, double _lineWidth, com.miremex.engine.presentation.LineStyle _lineStyle) {
		// Only _drawMode, _fillPaint and _lineStyle are forwarded; fixed literals take the places
		// of the other arguments, so values passed for them have no effect.
		super(_drawMode, true, 190.0, -300.0, 0.0, 0.0, null, _fillPaint, 11.5, 11.5, 10.0, 0.0, -1.6580627893946132, 5.061454830783556, 1.0, _lineStyle);
		this.source = source;
	}

	@MireMexInternalCodegenAPI public final boolean onClick(double mx, double my) {
		return source.onShapeClick(9, 0, mx, my);
	}

}
