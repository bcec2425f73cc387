/*
 * A closed six-point polyline that hands every click on it to its PedSettings block as a click on
 * shape id 4, so the block's onShapeClick decides the result.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;

import java.awt.Paint;

final class PedSettingsClickSensor
    extends ShapePolyLine {
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6905661554974198885L;
  private PedSettings settings;

  PedSettingsClickSensor(PedSettings p_settings, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z,
      Paint lineColor, Paint fillColor, int numOfPoints, double[] pointsDx, double[] pointsDy, double[] pointsDz,
      boolean toBeClosed, double zHeight, double lineWidth, LineStyle lineStyle) {
    // Only drawMode, fillColor, the three point arrays and lineStyle come from the arguments;
    // position, visibility, point count, closure, line color, height and width are fixed here.
    super(drawMode, /* public */ true, -14.0, -6.0, 0.0, /* line color */ null, fillColor, /* numOfPoints */ 6,
        pointsDx, pointsDy, pointsDz, /* closed */ true, /* zHeight */ 10.0, /* lineWidth */ 1.0, lineStyle);
    this.settings = p_settings;
  }

  @MireMexInternalCodegenAPI public final boolean onClick(double x, double y) {
    // For id 4 onShapeClick returns true.
    return settings.onShapeClick(4, 0, x, y);
  }
}
