/*
 * Parses a DXF file, read as ISO-8859-1 lines, as pairs of group code and value, and keeps each
 * entity of the ENTITIES section as a Figure: a layer, a DrawType and points with y negated. The
 * constructor does all the reading; any IOException or runtime failure while parsing leaves no
 * figures and makes isValid false. An entity's groups are collected until the next code 0 and then
 * turned into a figure by addEntity, or, for old-style polylines, gathered across POLYLINE, VERTEX
 * and SEQEND entities. getShapeBounds, getElementNumber and render then read the figure list, as
 * ConverterRendererImpl does through getFigures.
 */
package com.miremex.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A DXF drawing (the ASCII form) read from its file: the figures of its ENTITIES section (lines,
 * polylines, circles, arcs, splines and points) with their layers. Coordinates are kept with the y
 * axis turned down, as the editor draws.
 */
public class RendererImpl implements Renderer {
	/** segments of a full circle when circles and arcs become lines */
	private static final int CIRCLE_SEGMENTS = 36;

	/** a figure of the drawing */
	static final class Figure {
		final String layer;
		final DrawType type;
		/** x, y pairs */
		final List<double[]> points;

		Figure(String layer, DrawType type, List<double[]> points) {
			this.layer = layer;
			this.type = type;
			this.points = points;
		}
	}

	private final List<Figure> figures = new ArrayList<>();
	private boolean valid;

	public RendererImpl(String fileName) {
		// A file that can't be read, a group code that isn't an integer, a value that isn't a
		// number where one is needed, or a file with no SECTION all end here, and the figures read
		// before the failure are dropped too.
		try {
			read(Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1));
			valid = true;
		} catch (IOException | RuntimeException e) {
			figures.clear();
			valid = false;
		}
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	List<Figure> getFigures() {
		return figures;
	}

	@Override
	public long getElementNumber(List<String> layers) {
		return figures.stream().filter(f -> layers.contains(f.layer)).count();
	}

	@Override
	public Rectangle2D getShapeBounds() {
		Rectangle2D bounds = null;
		for (Figure figure : figures) {
			for (double[] p : figure.points) {
				if (bounds == null) {
					bounds = new Rectangle2D.Double(p[0], p[1], 0, 0);
				} else {
					bounds.add(p[0], p[1]);
				}
			}
		}
		return bounds == null ? new Rectangle2D.Double() : bounds;
	}

	@Override
	public void render(Graphics2D g, int width, int height, List<String> layers, boolean invertDefaultColors, List<Integer> layerColors) {
		Rectangle2D bounds = getShapeBounds();
		// Fits the drawing by its tighter side: bounds of 200 x 100 in an area of 400 x 400 give
		// min(2, 4) = 2. A zero width or height, as with one point or no figures, is taken as 1e-9
		// so that the division stays finite.
		double scale = Math.min(width / Math.max(bounds.getWidth(), 1e-9), height / Math.max(bounds.getHeight(), 1e-9));
		// The translation is applied to points before the scale, so the top left corner of the
		// bounds lands at (0, 0).
		AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
		transform.translate(-bounds.getX(), -bounds.getY());
		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < layers.size(); i++) {
			// Layers past the end of layerColors are drawn black. With invertDefaultColors, pure
			// black and pure white (judged by RGB, whatever the alpha) swap places.
			Integer argb = i < layerColors.size() ? layerColors.get(i) : null;
			Color color = argb == null ? Color.BLACK : new Color(argb, true);
			if (invertDefaultColors && (color.getRGB() & 0xFFFFFF) == 0) {
				color = Color.WHITE;
			} else if (invertDefaultColors && (color.getRGB() & 0xFFFFFF) == 0xFFFFFF) {
				color = Color.BLACK;
			}
			g.setColor(color);
			// Each layer is a separate pass over all figures, so figures of a later layer in the
			// list are drawn over those of earlier ones.
			for (Figure figure : figures) {
				if (!figure.layer.equals(layers.get(i))) {
					continue;
				}
				Path2D.Double path = new Path2D.Double();
				for (double[] p : figure.points) {
					if (path.getCurrentPoint() == null) {
						path.moveTo(p[0], p[1]);
					} else {
						path.lineTo(p[0], p[1]);
					}
				}
				// A point figure is filled as one pixel at its transformed position, because its
				// path holds only a move.
				if (figure.type == DrawType.POINT) {
					double[] p = figure.points.get(0);
					double[] s = new double[2];
					transform.transform(p, 0, s, 0, 1);
					g.fillRect((int) s[0], (int) s[1], 1, 1);
				} else {
					g.draw(transform.createTransformedShape(path));
				}
			}
		}
	}

	/**
	 * Reads the pairs of lines (group code, value) of the ENTITIES section.
	 */
	private void read(List<String> lines) {
		boolean inEntities = false;
		boolean sectionFound = false;
		String type = null;
		List<String[]> groups = new ArrayList<>();
		String polylineLayer = null;
		int polylineFlags = 0;
		List<double[]> vertices = null;
		// Lines are read in pairs, code then value, and a trailing odd line is ignored. A code
		// that isn't an integer throws NumberFormatException, which the constructor catches.
		for (int i = 0; i + 1 < lines.size(); i += 2) {
			int code = Integer.parseInt(lines.get(i).trim());
			String value = lines.get(i + 1).trim();
			// A code other than 0 belongs to the open entity. Outside any entity, only a code 2
			// whose value is ENTITIES matters, as the name that follows a SECTION.
			if (code != 0) {
				if (type != null) {
					groups.add(new String[] { Integer.toString(code), value });
				} else if (code == 2 && "ENTITIES".equals(value)) {
					inEntities = true;
				}
				continue;
			}
			// an entity ends where the next one starts
			if (type != null) {
				// POLYLINE opens a vertex list that the following VERTEX entities fill, and SEQEND
				// turns that list into a figure; bit 1 of code 70 marks it as closed. A VERTEX or
				// SEQEND with no open list falls through to addEntity, which ignores it.
				if ("POLYLINE".equals(type)) {
					polylineLayer = layer(groups);
					polylineFlags = (int) number(groups, 70, 0);
					vertices = new ArrayList<>();
				} else if ("VERTEX".equals(type) && vertices != null) {
					vertices.add(point(groups, 10, 20));
				} else if ("SEQEND".equals(type) && vertices != null) {
					addPolyline(polylineLayer, vertices, (polylineFlags & 1) != 0);
					vertices = null;
				} else {
					addEntity(type, groups);
				}
			}
			// The value on the code 0 line decides what follows: SECTION only marks the file as
			// DXF, ENDSEC closes the entities section, and inside that section any other value
			// names the next entity. The code 0 of ENDSEC is also what flushes the section's last
			// entity.
			type = null;
			groups.clear();
			if ("SECTION".equals(value)) {
				sectionFound = true;
			} else if ("ENDSEC".equals(value)) {
				inEntities = false;
			} else if (inEntities) {
				type = value;
			}
		}
		if (!sectionFound) {
			throw new IllegalArgumentException("Not a DXF file");
		}
	}

	private void addEntity(String type, List<String[]> groups) {
		String layer = layer(groups);
		switch (type) {
		case "LINE":
			add(layer, DrawType.LINE, List.of(point(groups, 10, 20), point(groups, 11, 21)));
			break;
		// Each code 10 x waits for the code 20 y after it, and the pair makes one point, so an x
		// with no y adds nothing.
		case "LWPOLYLINE": {
			List<double[]> points = new ArrayList<>();
			double x = 0;
			for (String[] group : groups) {
				if (group[0].equals("10")) {
					x = Double.parseDouble(group[1]);
				} else if (group[0].equals("20")) {
					points.add(new double[] { x, -Double.parseDouble(group[1]) });
				}
			}
			addPolyline(layer, points, ((int) number(groups, 70, 0) & 1) != 0);
			break;
		}
		case "CIRCLE":
			add(layer, DrawType.POLYGON, arc(groups, 0, 360));
			break;
		case "ARC": {
			// An end at or below the start continues past 360: start 350 and end 10 become 350 to
			// 370, an arc of 20 degrees.
			double start = number(groups, 50, 0);
			double end = number(groups, 51, 360);
			add(layer, DrawType.CURVE, arc(groups, start, end <= start ? end + 360 : end));
			break;
		}
		case "SPLINE": {
			// Uses the fit points (11/21) when there are at least two, and the control points
			// (10/20) as they are otherwise.
			List<double[]> fit = points(groups, 11, 21);
			add(layer, DrawType.CURVE, fit.size() > 1 ? fit : points(groups, 10, 20));
			break;
		}
		case "POINT":
			add(layer, DrawType.POINT, List.of(point(groups, 10, 20)));
			break;
		default:
			// other entities (texts, hatches, block references, ...) are not figures here
		}
	}

	private void addPolyline(String layer, List<double[]> points, boolean closed) {
		// Fewer than two points make no figure.
		if (points.size() < 2) {
			return;
		}
		// A closed polyline gets its first point again at the end; the copy leaves the caller's
		// list unchanged.
		if (closed) {
			List<double[]> polygon = new ArrayList<>(points);
			polygon.add(points.get(0));
			add(layer, DrawType.POLYGON, polygon);
		} else {
			add(layer, DrawType.LINE, points);
		}
	}

	private void add(String layer, DrawType type, List<double[]> points) {
		// Drops figures with no points, such as a SPLINE with neither fit nor control points.
		if (!points.isEmpty()) {
			figures.add(new Figure(layer, type, points));
		}
	}

	/**
	 * @return points of the arc (center 10/20, radius 40) from angle start to end, in degrees
	 *         counterclockwise as DXF gives them
	 */
	private static List<double[]> arc(List<String[]> groups, double start, double end) {
		double[] center = point(groups, 10, 20);
		double radius = number(groups, 40, 0);
		// Uses about 36 segments per full turn and at least two. A circle gets 36 segments and 37
		// points, its last equal to its first, and a 90 degree arc gets 9 segments.
		int segments = Math.max(2, (int) Math.ceil((end - start) / 360 * CIRCLE_SEGMENTS));
		List<double[]> points = new ArrayList<>();
		for (int i = 0; i <= segments; i++) {
			double angle = Math.toRadians(start + (end - start) * i / segments);
			// y is down: counterclockwise in the drawing is clockwise here
			points.add(new double[] { center[0] + radius * Math.cos(angle), center[1] - radius * Math.sin(angle) });
		}
		return points;
	}

	private static String layer(List<String[]> groups) {
		for (String[] group : groups) {
			// Code 8 holds the layer name; an entity without one is on layer "0".
			if (group[0].equals("8")) {
				return group[1];
			}
		}
		return "0";
	}

	/**
	 * Takes the first group with the code; a value that isn't a number throws
	 * NumberFormatException.
	 */
	private static double number(List<String[]> groups, int code, double defaultValue) {
		String c = Integer.toString(code);
		for (String[] group : groups) {
			if (group[0].equals(c)) {
				return Double.parseDouble(group[1]);
			}
		}
		return defaultValue;
	}

	private static double[] point(List<String[]> groups, int xCode, int yCode) {
		// Negates y, so the drawing's upward y axis points down.
		return new double[] { number(groups, xCode, 0), -number(groups, yCode, 0) };
	}

	private static List<double[]> points(List<String[]> groups, int xCode, int yCode) {
		String xc = Integer.toString(xCode);
		String yc = Integer.toString(yCode);
		List<double[]> points = new ArrayList<>();
		double x = 0;
		for (String[] group : groups) {
			if (group[0].equals(xc)) {
				x = Double.parseDouble(group[1]);
			} else if (group[0].equals(yc)) {
				points.add(new double[] { x, -Double.parseDouble(group[1]) });
			}
		}
		return points;
	}
}
