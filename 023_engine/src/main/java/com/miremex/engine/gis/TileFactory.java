package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.bbn.openmap.layer.imageTile.MapTileFactory;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Lays out the 256-pixel web-map tiles (Web Mercator, zoom z has 2^z x 2^z tiles) that cover a
 * projection's view, at the zoom level whose tiles come closest to their own pixel size, with
 * images from a tile image provider.
 */
@MireMexInternalAPI
public class TileFactory implements MapTileFactory {

	private static final int TILE_SIZE = 256;
	private static final int MAX_ZOOM = 19;
	private static final double MAX_LAT = Math.toDegrees(Math.atan(Math.sinh(Math.PI)));

	private final TileImageProvider tileImageProvider;

	public TileFactory(TileImageProvider tileImageProvider) {
		this.tileImageProvider = tileImageProvider;
	}

	public TileImageProvider getTileImageProvider() {
		return tileImageProvider;
	}

	@Override
	public OMGraphicList getTiles(Projection proj) {
		OMGraphicList list = new OMGraphicList();
		int w = proj.getWidth(), h = proj.getHeight();
		Point2D nw = proj.inverse(0, 0), se = proj.inverse(w, h);
		double west = nw.getX(), east = se.getX();
		if (east <= west) {
			east += 360;
		}
		double north = Math.min(MAX_LAT, nw.getY()), south = Math.max(-MAX_LAT, se.getY());
		if (!(north > south) || !(east > west) || w <= 0) {
			return list;
		}
		// pixels per degree of longitude on screen; a tile of zoom z spans 360 / 2^z degrees
		double zoomExact = Math.log(w / (east - west) * 360.0 / TILE_SIZE) / Math.log(2);
		int zoom = (int) Math.max(0, Math.min(MAX_ZOOM, Math.round(zoomExact)));
		int n = 1 << zoom;
		int x0 = (int) Math.floor(tileX(west, n)), x1 = (int) Math.floor(tileX(east, n));
		int y0 = Math.max(0, (int) Math.floor(tileY(north, n))), y1 = Math.min(n - 1, (int) Math.floor(tileY(south, n)));
		for (int x = x0; x <= x1; x++) {
			int wrappedX = Math.floorMod(x, n);
			for (int y = y0; y <= y1; y++) {
				BufferedImage image = tileImageProvider.getImage(wrappedX, y, zoom);
				if (image != null) {
					list.add(new Tile(image, lat(y, n), lon(x, n), lat(y + 1, n), lon(x + 1, n)));
				}
			}
		}
		list.generate(proj);
		return list;
	}

	private static double tileX(double lon, int n) {
		return (lon + 180) / 360 * n;
	}

	private static double tileY(double lat, int n) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n;
	}

	private static double lon(int x, int n) {
		return (double) x / n * 360 - 180;
	}

	private static double lat(int y, int n) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
	}

	/**
	 * One tile image stretched over the screen rectangle of its corners.
	 */
	private static final class Tile extends OMGraphic {
		private final BufferedImage image;
		private final double north, west, south, east;
		private Rectangle2D rect;

		Tile(BufferedImage image, double north, double west, double south, double east) {
			this.image = image;
			this.north = north;
			this.west = west;
			this.south = south;
			this.east = east;
		}

		@Override
		public boolean generate(Projection proj) {
			Point2D a = proj.forward(north, west), b = proj.forward(south, east);
			if (!(b.getX() > a.getX()) || !(b.getY() > a.getY())) {
				// split by the date line opposite the view's center, or not shown by the projection
				rect = null;
				return false;
			}
			rect = new Rectangle2D.Double(a.getX(), a.getY(), b.getX() - a.getX(), b.getY() - a.getY());
			return true;
		}

		@Override
		public void render(Graphics g) {
			if (rect == null || !isVisible()) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(image, (int) Math.floor(rect.getX()), (int) Math.floor(rect.getY()),
					(int) Math.ceil(rect.getWidth()) + 1, (int) Math.ceil(rect.getHeight()) + 1, null);
		}
	}
}
