/*
 * Draws a view area as a small marker at its origin plus a two-colour outline of its width and
 * height. update() hides the figure inside embedded-object figures and sets the bounds to the area
 * grown by half a unit per side. zoomChanged stores the factor and reruns update(). Hits register
 * only on a 20-by-20 square at the origin, measured after scaling by zoom, not on the whole
 * rectangle.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ViewAreaFigure extends AbstractFigure implements ZoomListener {

  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "Width", "Height"});
  protected OMViewArea area;
  private double zoom = 1.0;

  public ViewAreaFigure(OMViewArea area) {
    this.area = area;
  }


  @Override
  public void paint(Graphics graphics) {
    // Sets alpha before delegating, since paintFigure sets it again only after restoreState.
    graphics.setAlpha(getAlpha());
    paintFigure(graphics);
  }

  @Override
  public void paintFigure(Graphics graphics) {
    graphics.translate((float) area.getX(), (float) area.getY());
    graphics.scale(1 / zoom);
    graphics.setAntialias(SWT.ON);
    graphics.setLineWidth(1);
    graphics.setLineStyle(SWT.LINE_SOLID);

    Path viewAreaPath = FigureConstants.VIEWAREA_PATH;
    Rectangle ovalRectangle = FigureConstants.VIEWAREA_OVAL_RECTANGLE;
    String ws = Platform.getWS();
    // On the Carbon windowing system, pre-angled path and oval shapes are used. Elsewhere the
    // default shapes are translated by 2 and rotated by 135 degrees.
    if ("carbon".equals(ws)) {
      viewAreaPath = FigureConstants.VIEWAREA_ANGLED_PATH;
      ovalRectangle = FigureConstants.VIEWAREA_OVAL_RECTANGLE_A;
    } else {
      graphics.translate(2, 2);
      graphics.rotate(135);
    }

    graphics.setBackgroundPattern(FigurePatterns.VIEWAREA.getPattern(getAlpha()));
    graphics.fillPath(viewAreaPath);
    graphics.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
    graphics.setBackgroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
    graphics.drawPath(viewAreaPath);
    graphics.fillOval(ovalRectangle);
    graphics.drawOval(ovalRectangle);
    // Drops the marker's transform, so the outline below sets up its translation and scale again
    // from scratch.
    graphics.restoreState();
    //Drawing presentation
    graphics.setAlpha(getAlpha());
    graphics.translate((float) area.getX(), (float) area.getY());
    graphics.scale(1 / zoom);
    // With a 1-pixel line, the half-pixel offset puts the stroke on pixel centres.
    graphics.translate(0.5f, 0.5f);
    graphics.setLineWidth(1);
    // Multiplying by zoom cancels the 1/zoom scale: width 100 at zoom 2 is drawn as 200 under a
    // 0.5 scale, which is 100 again.
    float width = (float) (area.getWidth() * zoom);
    float height = (float) (area.getHeight() * zoom);
    Path atPath = new Path(Display.getCurrent());
    atPath.addRectangle(0, 0, width, height);
    graphics.setLineStyle(SWT.LINE_SOLID);
    graphics.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
    // The same path is stroked twice, solid in the first colour and then dashed in the second, so
    // the gaps of the dashes show the first colour.
    graphics.drawPath(atPath);
    graphics.setLineStyle(SWT.LINE_DASH);
    graphics.setForegroundColor(FigureColors.VIEAREA_COLOR2.getColor(isIgnored()));
    graphics.drawPath(atPath);
    // A Path holds a native SWT resource, so each one built per paint is disposed here.
    atPath.dispose();
    Utilities.dropLineStyle(graphics);
  }

  @Override
  public void update() {
    setVisible(!(getParent() instanceof EmbeddedObjectFigure) && !(getParent() instanceof EmbeddedObjectPresentationFigure));

    final double dx = 0.5;
    final double dy = 0.5;
    final double x1 = area.getX() - dx;
    final double y1 = area.getY() - dy;
    final double x2 = area.getX() + dx;
    final double y2 = area.getY() + dy;
    final double width = area.getWidth();
    final double height = area.getHeight();
    // The corners of the area grown by 0.5 on each side, clockwise from top-left.
    double[] points = {x1, y1, x2 + width, y1, x2 + width, y2 + height, x1, y2 + height};
    Utilities.findBoundsOfPoints(bounds, points);
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  public boolean containsPoint(int x, int y) {
    return containsPoint(x, y, 0);
  }

  @Override
  public boolean containsPoint(double xd, double yd, int tolerance) {
    // Maps the point into the marker's scaled frame: an area at (10, 10) at zoom 2 maps (15, 12)
    // to (10, 4), which lies inside the 20-unit square.
    xd = Utilities.doubleToInteger((xd - area.getX()) * zoom);
    yd = Utilities.doubleToInteger((yd - area.getY()) * zoom);
    if (xd >= -tolerance && xd < 20 + tolerance && yd >= -tolerance && yd < 20 + tolerance) {
      return true;
    }
    return false;
  }

  @Override
  public void zoomChanged(double newZoom) {
    this.zoom = newZoom;
    // The bounds are recomputed right away after the zoom changes.
    update();
  }

  @Override
  public boolean isIgnored() {
    return ModelUtilities.isIgnored(area);
  }
}
