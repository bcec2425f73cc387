/*
 * Draws background grid lines and axes, mapping between model and screen units with the current
 * zoom. zoomChanged stores the zoom and chooses a spacing. paintGrid converts the clip to model
 * units, steps through it one spacing at a time and draws every fifth line in the darker color,
 * then draws the axes.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.util.ColorTools;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * A grid layer which renders background grid lines and axes.
 */
public class GridLayer extends FreeformLayer implements ZoomListener {
	/**
	 * The two arrays are paired by index: the first threshold the zoom reaches selects the spacing
	 * at the same position.
	 */
	private static final int[] SPACINGS = { 1, 5, 10, 20, 40 };
	private static final double[] ZOOM_THRESHOLDS = {5D, 2D, 1D, 0.5D, 0.25D};	
	private static final Color MAJOR_LINE_COLOR = ColorTools.createColor(new RGB(224, 224, 224));
	private static final Color MINOR_LINE_COLOR = ColorTools.createColor(new RGB(240, 240, 240));
	private static final Color ORIGIN_COLOR = ColorTools.createColor(new RGB(174, 174, 174));
	private static final Color AXES_COLOR = ColorTools.createColor(new RGB(64, 64, 64));
	private static final int LINE_WIDTH = 1;
	/**
	 * The spacing property.
	 */
	protected int spacing = DEFAULT_SPACING;

	private double zoom = 1D;
	
	private boolean gridVisible = true;
	
	private boolean axesVisible = true;
	
	private static final int[] EMPTY_INTS = {};
		/**
	 * The default amount of spacing.
	 */
	public static final int DEFAULT_SPACING = 10;
	
	/**
	 * An empty preferred size keeps the grid from enlarging the freeform extent.
	 */
	public Dimension getPreferredSize(int w, int h) {
		return new Dimension();
	}

	protected void paintFigure(Graphics graphics) {
		//Don't call super.
		paintGrid(graphics);
	}

	protected void paintGrid(Graphics graphics) {
		// r is the shared Rectangle.SINGLETON filled with the clip, so its values hold only until
		// other code reuses that rectangle.
		Rectangle r = graphics.getClip(Rectangle.SINGLETON);
		if (isGridVisible()) {
			graphics.setAntialias(SWT.OFF);
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setLineWidth(LINE_WIDTH);
			double inverseZoom = 1D/ zoom;
			int MARGIN = spacing;
			// Starts one spacing before the first line in the clip and ends two spacings past its
			// width; with a scaled clip x of 47 and spacing 10, startX is 30.
			int startX = (Utilities.getScaled(r.x, inverseZoom) / spacing - 1) * spacing;
			int endX = startX + Utilities.getScaled(r.width, inverseZoom) + 2 * MARGIN + 1;
			// After the first line, majorX stays congruent to xoffset / spacing modulo 5, so it is
			// zero at multiples of five spacings, which get the major color.
			int majorX = startX / spacing;
			for (int xoffset = startX; xoffset < endX; xoffset = xoffset + spacing) {
				// The zero line is skipped so the origin is drawn only by the axis or origin
				// lines.
				if (xoffset != 0) {
					int x =  Utilities.getScaled(xoffset, zoom);
					graphics.setForegroundColor(majorX == 0 ? MAJOR_LINE_COLOR :MINOR_LINE_COLOR);
					graphics.drawLine(x, r.y, x, r.y + r.height);
				}
				majorX = (majorX + 1) % 5;
			}
			int startY = (Utilities.getScaled(r.y, inverseZoom) / spacing - 1) * spacing;
			int endY = startY + Utilities.getScaled(r.height, inverseZoom) + 2 * MARGIN + 1;
			int majorY = startY / spacing;
			for (int yoffset = startY; yoffset < endY; yoffset = yoffset + spacing) {
				if (yoffset != 0) { // Not to draw on zero
					int y =  Utilities.getScaled(yoffset, zoom);
					graphics.setForegroundColor(majorY == 0 ? MAJOR_LINE_COLOR : MINOR_LINE_COLOR);
					graphics.drawLine(r.x, y, r.x + r.width, y);
				}
				majorY = (majorY + 1) % 5;
			}
			// With axes hidden, the origin lines are still drawn, in a lighter color, as part of
			// the grid.
			if (!isAxesVisible()){
				graphics.setForegroundColor(ORIGIN_COLOR);
				graphics.drawLine(0, r.y, 0, r.y + r.height);
				graphics.drawLine(r.x, 0, r.x + r.width, 0);
			}
		}
		// Axes are drawn last, over the grid, even when the grid is hidden.
		if (isAxesVisible()){
			graphics.setForegroundColor(AXES_COLOR);
			graphics.drawLine(0, r.y, 0, r.y + r.height);
			graphics.drawLine(r.x, 0, r.x + r.width, 0);
		}
	}

	/**
	 * Sets the spacing. Values <= 0 are ignored.
	 * 
	 * @param spacing
	 *            The spacing to set
	 */
	public void setSpacing(int spacing) {
		if (!(spacing <= 0 || spacing == this.spacing)) {
			this.spacing = spacing;
			repaint();
		}
	}

	/**
	 * @return Returns the spacing
	 */
	public int getSpacing() {
		return spacing;
	}

	/**
	 * A zoom of 3 fails 5 and meets 2, so spacing becomes 5; below 0.25 the spacing is left
	 * unchanged. Unlike setSpacing, this does not repaint.
	 */
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		for (int j = 0; j < SPACINGS.length; j++){
			if (zoom >= ZOOM_THRESHOLDS[j]) {
				spacing = SPACINGS[j];
				break;
			}
		}
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean gridVisible) {
		this.gridVisible = gridVisible;
	}

	public boolean isAxesVisible() {
		return axesVisible;
	}

	public void setAxesVisible(boolean axesVisible) {
		this.axesVisible = axesVisible;
	}

}
