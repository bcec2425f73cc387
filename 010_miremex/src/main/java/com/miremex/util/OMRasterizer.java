/*
 * Renders the GIS maps among a set of model elements into an SWT image. AWT Graphics2D draws each
 * map's pointable children as projected polylines and its points as dots, and the pixels are then
 * copied one by one into SWT image data. Elements of any other type in the collection are skipped,
 * and the collection is read afresh on each call.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Draws object-model elements into an image, in the coordinates of the container that holds them:
 * a GIS map as its area with its points, routes and regions at their projected places.
 */
public class OMRasterizer {

	private final Collection<? extends AbstractModelElement> elements;

	/**
	 * Package-private, so instances come from OMRasterizerFactory.
	 */
	OMRasterizer(Collection<? extends AbstractModelElement> elements) {
		this.elements = elements;
	}

	/**
	 * @return an image of the area (x, y, width, height) of the container
	 */
	public Image createSWTImageCropped(double x, double y, double width, double height) {
		// Rounds the requested size and keeps each side at least one pixel, since BufferedImage
		// rejects zero sizes; e.g. width 0.4 rounds to 0 and becomes 1.
		int w = Math.max(1, (int) Math.round(width));
		int h = Math.max(1, (int) Math.round(height));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		// Shifts the origin so container point (x, y) lands on pixel (0, 0); e.g. with x = 100,
		// container x = 150 is drawn at column 50.
		g.translate(-x, -y);
		for (AbstractModelElement element : elements) {
			if (element instanceof GISMap) {
				draw(g, (GISMap) element);
			}
		}
		g.dispose();
		// The direct palette masks match the low three bytes of getRGB, and the 0xFFFFFF mask
		// below drops its alpha byte.
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				data.setPixel(col, row, image.getRGB(col, row) & 0xFFFFFF);
			}
		}
		// The caller owns the returned Image and the OS resources it holds.
		return new Image(Display.getDefault(), data);
	}

	private static void draw(Graphics2D g, GISMap map) {
		Projection projection = GISUtils.createProjection(map);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1));
		// A single scratch point, refilled by points.get for each index.
		GPrecisionPoint p = new GPrecisionPoint();
		for (OMAbstractModelElement child : map.getChildren()) {
			if (child instanceof AbstractPointableGIS) {
				OMPointList<?> points = ((AbstractPointableGIS) child).getPointList();
				Path2D path = new Path2D.Double();
				for (int i = 0; i < points.size(); i++) {
					points.get(p, i);
					Point2D q = projection.forward(p.preciseX(), p.preciseY());
					if (i == 0) {
						// Projected coordinates are relative to the map, so the map's own position
						// is added; the first point starts the path so each later lineTo has a
						// current point.
						path.moveTo(map.getX() + q.getX(), map.getY() + q.getY());
					} else {
						path.lineTo(map.getX() + q.getX(), map.getY() + q.getY());
					}
				}
				// A region's outline is closed back to its first point; other pointables stay open
				// lines.
				if (child instanceof GISRegion) {
					path.closePath();
				}
				g.draw(path);
			} else if (child instanceof GISPoint) {
				Point2D q = projection.forward(((GISPoint) child).getLatitude(), ((GISPoint) child).getLongitude());
				// A 5 by 5 dot spanning q-2 to q+2 after truncation, so it is centred on the
				// projected point.
				g.fillOval((int) (map.getX() + q.getX()) - 2, (int) (map.getY() + q.getY()) - 2, 5, 5);
			}
		}
	}
}
