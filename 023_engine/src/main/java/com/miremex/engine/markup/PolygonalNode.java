/*
 * Models a polygonal area whose vertices are offsets from the node position (posX, posY). Vertices
 * come from two coordinate arrays in a constructor, or one at a time through addVertex. checkOwner
 * then checks the polygon and derives the outline path, local bounding box and area, which the
 * frozen-state queries read. Sampling, nearest-point, containment and arranged-position queries
 * work in local coordinates and turn results absolute through toAbsolute. Drawing fills and
 * strokes the same outline in 2D, and createFillPart turns the vertices into a polyline command
 * for 3D and layered rendering.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PolylineCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Random;

public class PolygonalNode extends AreaNode {
    private static final long serialVersionUID = -2294940773211731233L;
    /**
     * Vertex x offsets relative to posX. After checkOwner this array runs parallel to pointDys
     * with one entry per vertex. Before that, addVertex may use it as a packed buffer.
     */
    protected double[] pointDxs;
    /**
     * Vertex y offsets relative to posY. This stays null while vertices are added through
     * addVertex, and checkOwner uses that null to detect the packed form.
     */
    protected double[] pointDys;
    /**
     * Local bounding box of the vertices, set by checkOwner. It prefilters contains, bounds
     * rejection sampling and lays out the arranged-position grid.
     */
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    /**
     * Closed even-odd path through the vertices in local coordinates, shared by drawing,
     * containment and sampling.
     */
    private Path2D.Double outline;
    /**
     * Polygon area in squared local units, positive once checkOwner completes. The
     * arranged-position grid uses it to scale its spacing.
     */
    private double area;

    public PolygonalNode() {
    }

    public PolygonalNode(Agent owner, ShapeDrawMode drawMode, boolean disabled, double dx, double dy, double dz,
                         double[] pointDxs, double[] pointDys, Slope slope, Paint fillColor, Paint lineColor, double lineThickness,
                         LineStyle lineStyle, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        super(owner, drawMode, disabled, dx, dy, dz, slope, fillColor, lineColor, lineThickness, lineStyle, positionChoiceMode, attractors);
        // Rejects null, empty or unequal-length arrays before anything is stored. The three-vertex
        // minimum is enforced later, in checkOwner.
        if (pointDxs == null || pointDys == null || pointDxs.length == 0 || pointDxs.length != pointDys.length) {
            throw formatError(UiMessages.INVALID_PARAMETER_FORMAT, "dx/dy/dz", UiMessages.COORDINATE_ARRAYS_CONSTRAINT);
        }
        this.pointDxs = pointDxs;
        this.pointDys = pointDys;
        initialize();
    }

    public PolygonalNode(Agent owner, ShapeDrawMode drawMode, boolean disabled, double dx, double dy, double dz,
                         double[] pointDxs, double[] pointDys, Paint fillColor, Paint lineColor, double lineThickness,
                         LineStyle lineStyle, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        // Same as the other constructor except that AreaNode receives a null slope.
        super(owner, drawMode, disabled, dx, dy, dz, null, fillColor, lineColor, lineThickness, lineStyle, positionChoiceMode, attractors);
        if (pointDxs == null || pointDys == null || pointDxs.length == 0 || pointDxs.length != pointDys.length) {
            throw formatError(UiMessages.INVALID_PARAMETER_FORMAT, "dx/dy/dz", UiMessages.COORDINATE_ARRAYS_CONSTRAINT);
        }
        this.pointDxs = pointDxs;
        this.pointDys = pointDys;
        initialize();
    }

    /**
     * Appends a vertex before the node is frozen. When full, the buffer grows to 4n+1 entries:
     * with the initial 11 entries (count plus five pairs), the sixth vertex moves the data into a
     * 25-entry array.
     */
    public void addVertex(double dx, double dy) {
        checkNotFrozen();
        // until initialization, pointDxs[0] holds the vertex count followed by interleaved x, y pairs
        if (pointDxs == null) {
            pointDxs = new double[11];
            pointDxs[0] = 0;
        }
        // Pair n occupies indices 2n-1 and 2n, so i is the index just past it, and i > length
        // means the pair does not fit. Example: n = 5 gives i = 11, which fits an 11-entry array,
        // and the pair is written at 9 and 10.
        int n = (int) (++pointDxs[0]);
        int i = 1 + (n << 1);
        if (i > pointDxs.length) {
            double[] a = pointDxs;
            pointDxs = new double[(n << 2) + 1];
            // Copies only the count and the n-1 earlier pairs; the new pair is written below.
            System.arraycopy(a, 0, pointDxs, 0, 1 + ((n - 1) << 1));
        }
        // Steps back to the first slot of pair n.
        i -= 2;
        pointDxs[i++] = dx;
        pointDxs[i++] = dy;
    }

    /**
     * Finishes the geometry in one pass. It unpacks addVertex input, requires at least three
     * vertices and no crossing edges, then builds the outline, bounds and area.
     */
    @Override
    void checkOwner() {
        super.checkOwner();
        // A null pointDys marks the packed addVertex form, which is split into two parallel
        // arrays. For example, [3, 0,0, 4,0, 0,3] becomes x = [0,4,0] and y = [0,0,3].
        if (pointDys == null) {
            if (pointDxs == null || pointDxs[0] < 3) {
                throw error("Error: node polygon should have at least 3 vertices");
            }
            int n = (int) pointDxs[0];
            double[] a = pointDxs;
            pointDxs = new double[n];
            pointDys = new double[n];
            int j = 1;
            for (int i = 0; i < n; i++) {
                pointDxs[i] = a[j++];
                pointDys[i] = a[j++];
            }
        }
        // Applies the vertex minimum to constructor arrays, which were only required to be
        // non-empty and of equal length.
        int n = pointDxs.length;
        if (n < 3) {
            throw error("Error: node polygon should have at least 3 vertices");
        }
        if (selfIntersects(pointDxs, pointDys, n)) {
            throw error("Error: node polygon is self-intersecting: its outline intersects itself");
        }
        outline = new Path2D.Double(Path2D.WIND_EVEN_ODD, n);
        minX = maxX = pointDxs[0];
        minY = maxY = pointDys[0];
        outline.moveTo(pointDxs[0], pointDys[0]);
        // Shoelace formula. The sum starts with the closing edge from the last vertex to the
        // first, and the loop adds every other edge. For the unit square (0,0),(1,0),(1,1),(0,1)
        // the terms are 0, 0, 1, 1, so the sum 2 halves to area 1.
        area = pointDxs[n - 1] * pointDys[0] - pointDxs[0] * pointDys[n - 1];
        for (int i = 1; i < n; i++) {
            double x = pointDxs[i];
            double y = pointDys[i];
            outline.lineTo(x, y);
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
            area += pointDxs[i - 1] * pointDys[i] - pointDxs[i] * pointDys[i - 1];
        }
        // The sign of the sum depends on vertex order (negative for clockwise in a y-up frame), so
        // only the magnitude is kept.
        if (area < 0) {
            area = -area;
        }
        // Written as !(area > 0) so that a NaN sum is rejected too, as well as the zero sum from
        // collinear vertices.
        if (!(area > 0)) {
            throw error("Error: node polygon has zero area");
        }
        area /= 2;
        outline.closePath();
    }

    /**
     * Tests each edge against later edges that share no vertex with it. Adjacent edges meet at a
     * shared vertex, so testing them would always report an intersection. A triangle has no
     * non-adjacent pair, so n <= 3 returns false.
     */
    private static boolean selfIntersects(double[] pointDxs, double[] pointDys, int n) {
        if (n <= 3) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            double x1 = pointDxs[i];
            double y1 = pointDys[i];
            double x2 = pointDxs[(i + 1) % n];
            double y2 = pointDys[(i + 1) % n];
            // Edge i runs from vertex i to i+1, and j starts two edges later. For i = 0, the bound
            // n-1 skips the closing edge (n-1 to 0), which shares vertex 0. With n = 4, edge 0 is
            // tested only against edge 2, and edge 1 only against edge 3.
            for (int j = i + 2, k = (i == 0) ? n - 1 : n; j < k; j++) {
                if (Line2D.linesIntersect(x1, y1, x2, y2, pointDxs[j], pointDys[j], pointDxs[(j + 1) % n], pointDys[(j + 1) % n])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejection sampling: uniform points are drawn in the local bounding box until one falls
     * inside the outline. The expected number of draws is the box area divided by the polygon
     * area. A null r gets a new Point.
     */
    @Override
    public Point randomPointInside(Random rand, Point r) {
        checkFrozen();
        if (r == null) {
            r = new Point();
        }
        double x;
        double y;
        do {
            x = Utilities.uniform(minX, maxX, rand);
            y = Utilities.uniform(minY, maxY, rand);
        } while (!outline.contains(x, y));
        r.setLocation(x, y);
        toAbsolute(r);
        return r;
    }

    /**
     * z is computed from the local coordinates before x and y are shifted by the node position, so
     * these steps must stay in this order.
     */
    private void toAbsolute(Point r) {
        r.z = computeZ(r.x, r.y);
        r.x += posX;
        r.y += posY;
    }

    /**
     * Returns a squared distance: 0 when the point is inside, otherwise the smallest squared
     * distance to any edge, with r set to the absolute nearest point. r must be non-null, because
     * it is written directly.
     */
    @Override
    public double getNearestPoint(double dx, double dy, Point r) {
        checkFrozen();
        dx -= posX;
        dy -= posY;
        if (outline.contains(dx, dy)) {
            r.setLocation(dx, dy);
            toAbsolute(r);
            return 0;
        }
        int n = pointDxs.length;
        // Seeds the minimum with the closing edge from the last vertex to the first, so the loop
        // only covers edges i-1 to i.
        Utilities.getNearestPointOnSegment(r, pointDxs[n - 1], pointDys[n - 1], pointDxs[0], pointDys[0], dx, dy);
        double dist2 = Utilities.getDistanceSq(dx, dy, r.x, r.y);
        Point r2 = new Point();
        for (int i = 1; i < n; i++) {
            Utilities.getNearestPointOnSegment(r2, pointDxs[i - 1], pointDys[i - 1], pointDxs[i], pointDys[i], dx, dy);
            double dist2i = Utilities.getDistanceSq(dx, dy, r2.x, r2.y);
            if (dist2i < dist2) {
                r.setLocation(r2);
                dist2 = dist2i;
            }
        }
        toAbsolute(r);
        return dist2;
    }

    /**
     * Adds the squared height difference to the planar squared distance, so the result is a
     * squared 3D distance. The z of r comes from toAbsolute, not from dz.
     */
    @Override
    public double getNearestPoint(double dx, double dy, double dz, Point r) {
        return getNearestPoint(dx, dy, r) + Utilities.sqr(dz - posZ);
    }

    /**
     * Arranged positions in absolute coordinates, built on first need and rebuilt only when a
     * larger count is requested.
     */
    private Position[] cachedPositions2 = null;

    /**
     * Sizes outside 1 to MAX_POSITIONS fall back to MAX_POSITIONS. An existing cache at least as
     * large is returned unchanged, so the array can be longer than size.
     */
    private Position[] getCachedPositions(int size) {
        if (size <= 0 || size > MAX_POSITIONS) {
            size = MAX_POSITIONS;
        }
        Position[] positions = cachedPositions2;
        if (positions == null || positions.length < size) {
            positions = new Position[size];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = new Position();
            }
            // dx reduces to wy / grid, the same as dy, so the cells are square. The box then holds
            // about size * boxArea / area cells, and about area / boxArea of them fall inside,
            // which gives about size points. Example: a unit square with size 4 gives grid = 2,
            // spacing 0.5 and centres at 0.25 and 0.75, for exactly 4 points.
            double wx = maxX - minX;
            double wy = maxY - minY;
            double wd = wx / wy;
            double grid = Math.sqrt(size * (wx * wy / area) / wd);
            double dx = wx / (wd * grid);
            double dy = wy / grid;
            int k = 0;
            fillGrid:
            for (double y = minY + dy * 0.5; y < maxY; y += dy) {
                for (double x = minX + dx * 0.5; x < maxX; x += dx) {
                    if (outline.contains(x, y)) {
                        positions[k].setLocation(x, y);
                        k++;
                        if (k >= positions.length) {
                            break fillGrid;
                        }
                    }
                }
            }
            // If the centre grid falls short, points on a grid shifted by half a cell are added.
            // Any remainder is drawn by rejection sampling with the engine's default random
            // generator.
            if (k < positions.length) {
                fillShiftedGrid:
                for (double y = minY + dy; y < maxY; y += dy) {
                    for (double x = minX + dx; x < maxX; x += dx) {
                        if (outline.contains(x, y)) {
                            positions[k].setLocation(x, y);
                            k++;
                            if (k >= positions.length) {
                                break fillShiftedGrid;
                            }
                        }
                    }
                }
                while (k < positions.length) {
                    double x;
                    double y;
                    do {
                        x = Utilities.uniform(minX, maxX, getSpace().getEngine().getDefaultRandomGenerator());
                        y = Utilities.uniform(minY, maxY, getSpace().getEngine().getDefaultRandomGenerator());
                    } while (!outline.contains(x, y));
                    positions[k++].setLocation(x, y);
                }
            }
            // Positions are made absolute once, at build time, using the node position at that
            // moment.
            for (Position p : positions) {
                toAbsolute(p);
                p.verticalRotation = Double.NaN;
                p.rotation = Double.NaN;
            }
            cachedPositions2 = positions;
            return positions;
        }
        return positions;
    }

    // scatters the index pseudo-randomly over [0, n)
    static int hashIndex(int idx, int nPositions, int n) {
        final int P1 = 46337;
        final int P2 = 46327;
        // Products use long because idx * 46337 overflows int for idx above about 46,000. For
        // non-negative idx the remainder lies in [0, P1), and scaling by n / P1 maps it into [0,
        // n).
        idx = (int) ((long) idx * P1 / nPositions * P2 % P1);
        return (int) ((long) idx * n / P1);
    }

    /**
     * Negative indices count as 0. In arranged mode, n is clamped to at least 1, and idx wraps
     * modulo the cached array length, which can exceed n if a larger array was cached earlier.
     * Other modes use AreaNode's choice.
     */
    @Override
    public Position getPosition(int idx, int n, Position r) {
        if (idx < 0) {
            idx = 0;
        }
        switch (positionChoiceMode) {
        case POSITION_CHOICE_ARRANGED: {
            if (n < 1) {
                n = 1;
            }
            Position[] positions = getCachedPositions(n);
            return positions[idx % positions.length].clone(r);
        }
        default:
            return super.getPosition(idx, n, r);
        }
    }

    /**
     * Bounds are absolute: the local box shifted by the node position.
     */
    public double getXMin() {
        return posX + minX;
    }

    public double getXMax() {
        return posX + maxX;
    }

    public double getYMin() {
        return posY + minY;
    }

    public double getYMax() {
        return posY + maxY;
    }

    /**
     * This is the vertex count once checkOwner has unpacked the vertices. Before that, pointDxs
     * can still be the packed addVertex buffer.
     */
    public int getNPoints() {
        return pointDxs.length;
    }

    /**
     * Returns an offset relative to posX, not an absolute coordinate.
     */
    public double getPointDx(int i) {
        return pointDxs[i];
    }

    public double getPointDy(int i) {
        return pointDys[i];
    }

    /**
     * Takes absolute coordinates and shifts them into local space. The bounding-box test rejects
     * far points before the costlier outline test.
     */
    @Override
    public boolean contains(double x, double y) {
        checkFrozen();
        x -= posX;
        y -= posY;
        if (minX <= x && x <= maxX && minY <= y && y <= maxY && outline.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform g2World, boolean ignoreDrawMode) {
        checkFrozen();
        if (!checkEnabled(ignoreDrawMode)) {
            return;
        }
        // Leaves g untouched when nothing would be painted.
        if (fillPaint == null && (linePaint == null || lineWidth == 0f)) {
            return;
        }
        LineArrowGeometry.applyTransform(g, g2World);
        // After this translation, the outline, kept in local coordinates, lands at the node
        // position.
        g.translate(posX, posY);
        if (panel != null && panel.isAnimationParameterEnabled(12)) {
            Rectangle clip = LineArrowGeometry.getClipBounds(g);
            if (clip != null) {
                double delta = lineWidth + lineWidth;
                // Culls against the clip, with the box grown by lineWidth on every side so the
                // stroke is included.
                if (!clip.intersects(minX - lineWidth, minY - lineWidth, maxX - minX + delta, maxY - minY + delta)) {
                    return;
                }
            }
        }
        // The fill is painted before the stroke, so the outline stays on top of it.
        if (fillPaint != null) {
            LineArrowGeometry.setPaint(g, fillPaint);
            g.fill(outline);
        }
        if (linePaint != null && lineWidth > 0) {
            LineArrowGeometry.setPaint(g, linePaint);
            LineArrowGeometry.setStroke(g, lineWidth, lineStyle, true);
            g.draw(outline);
        }
    }

    /**
     * Registers the node for 3D rendering only when its draw mode includes 3D.
     */
    @Override
    @MireMexInternalAPI
    public void update3D(Panel panel, boolean ignoreDrawMode) {
        if (!this.getDrawMode().has3D()) {
            return;
        }
        registerIn3D(panel, ignoreDrawMode);
    }

    /**
     * Adds one element to AreaNode's count, for the fill polyline from createFillPart.
     */
    @Override
    int getElementCount() {
        return super.getElementCount() + 1;
    }

    @Override
    DrawCommand[] createElements() {
        // Fills the slot right after the parent's elements, the one added by getElementCount.
        DrawCommand[] res = super.createElements();
        res[super.getElementCount()] = createFillPart();
        return res;
    }

    /**
     * Builds a closed polyline command for 3D with y negated and z at depth 0. Consecutive
     * repeated vertices are skipped, and so is a last vertex equal to the first. A fill paint is
     * passed only for three or more vertices whose edges don't cross; otherwise the fill argument
     * is null.
     */
    private DrawCommand createFillPart() {
        int n = pointDxs.length;
        Paint paint = n >= 3 ? fillPaint : null;
        double depth = 0;
        double[] x = new double[n];
        double[] y = new double[n];
        double[] z = new double[n];
        double px = Double.NaN;
        double py = Double.NaN;
        int m = 0;
        for (int i = 0; i < n; i++) {
            // The NaN start values make the first vertex always count as new, because NaN compares
            // unequal to everything.
            if (pointDxs[i] != px || pointDys[i] != py) {
                px = pointDxs[i];
                py = pointDys[i];
                x[m] = pointDxs[i];
                y[m] = -pointDys[i];
                z[m] = depth;
                m++;
            }
        }
        if (m >= 2 && x[0] == x[m - 1] && y[0] == y[m - 1]) {
            m--;
        }
        Boolean simple = null;
        if (paint != null) {
            if (simple == null) {
                simple = true;
                // Same crossing test as selfIntersects, run on the converted coordinates.
                if (n > 3) {
                    for (int i = 0; i < n; i++) {
                        double x1 = x[i];
                        double y1 = y[i];
                        double x2 = x[(i + 1) % n];
                        double y2 = y[(i + 1) % n];
                        for (int j = i + 2, k = (i == 0) ? n - 1 : n; j < k; j++) {
                            if (Line2D.linesIntersect(x1, y1, x2, y2, x[j], y[j], x[(j + 1) % n], y[(j + 1) % n])) {
                                simple = false;
                                break;
                            }
                        }
                        if (!simple) {
                            break;
                        }
                    }
                }
            }
            if (!simple) {
                paint = null;
            }
        }
        return new PolylineCommand(this, n, x, y, z, true, lineWidth, 0, linePaint, paint);
    }

    /**
     * With FLAG_LAYER set, the fill polyline is also drawn through the visitor, after whatever
     * AreaNode adds.
     */
    @Override
    void addToWorld(RenderVisitor visitor) {
        super.addToWorld(visitor);
        if (isFlagSet(FLAG_LAYER)) {
            visitor.draw(createFillPart());
        }
    }

    /**
     * Upper bound on arranged positions, also used when a non-positive count is requested.
     */
    private static final int MAX_POSITIONS = 1000;
}
