/*
 * Models a rectangular area whose local corner (0,0) sits at (posX, posY) and which is rotated by
 * `rotation` about that corner, with width along local x and height along local y. checkOwner
 * caches the cosine and sine of the angle in ca and sa. Every geometric query then maps points
 * between world and local coordinates with them: containment, nearest point, random point, center
 * and arranged positions. Mutators require the markup not to be frozen and the queries require it
 * frozen, so shape edits happen before initialization and lookups after it. Drawing goes through
 * LineArrowGeometry in 2D and through a draw-command array extended by one node layer in 3D.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Area3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.drawing.ScaledStrokeCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * A rectangular node.
 */
public class RectangularNode extends AreaNode {
    private static final long serialVersionUID = -2294940773211731233L;

    /**
     * Defines width of the rectangle
     */
    protected double width = 80;
    /**
     * Defines height of the rectangle
     */
    protected double height = 60;
    /**
     * Cosine and sine of the {@link #rotation} angle.
     */
    private double ca, sa;
    /**
     * The rotation angle
     *
     * @see #setRotation(double)
     * @see #getRotation()
     */
    protected double rotation;

    /**
     * Serialization constructor.
     */
    public RectangularNode() {
    }

    /**
     * Both constructors store size and rotation after the superclass constructor and then call
     * initialize(). The second one passes a null slope, which makes updateSlopeCoefficients return
     * at once.
     */
    public RectangularNode(Agent owner, ShapeDrawMode drawMode, boolean selectable, double x, double y, double z,
                           double width, double height, double rotation,
                           Slope slope, Paint fillPaint, Paint linePaint, double lineWidth, LineStyle lineStyle,
                           PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        super(owner, drawMode, selectable, x, y, z, slope, fillPaint, linePaint, lineWidth, lineStyle, positionChoiceMode, attractors);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        initialize();
    }

    public RectangularNode(Agent owner, ShapeDrawMode drawMode, boolean selectable, double x, double y, double z,
                           double width, double height, double rotation,
                           Paint fillPaint, Paint linePaint, double lineWidth, LineStyle lineStyle,
                           PositionChoiceMode positionChoiceMode, Attractor... attractors) {
        super(owner, drawMode, selectable, x, y, z, null, fillPaint, linePaint, lineWidth, lineStyle, positionChoiceMode, attractors);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        initialize();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Sets the size of this rectangular area markup.
     *
     * @param width  width
     * @param height height
     */
    public void setSize(double width, double height) {
        // Only allowed before freezing, so any cached geometry built at initialization never sees
        // a size change.
        checkNotFrozen();
        this.width = width;
        this.height = height;
    }

    /**
     * Sets rotation angle of this rectangular node.
     *
     * @param rotation rotation angle in radians
     */
    public void setRotation(double rotation) {
        // Stores the angle only; ca and sa follow it when checkOwner runs again.
        checkNotFrozen();
        this.rotation = rotation;
    }

    @Override
    void checkOwner() {
        // A zero angle gives ca exactly 1, which is the value the conversions test to skip
        // rotation arithmetic.
        if (rotation != 0.0) {
            ca = Math.cos(rotation);
            sa = Math.sin(rotation);
        } else {
            ca = 1;
            sa = 0;
        }
        // ca and sa are set before delegating, so code reached from super.checkOwner() can already
        // use the current angle.
        super.checkOwner();
    }

    @Override
    void updateSlopeCoefficients() {
        // With no slope there is nothing to rotate; with a zero angle the superclass coefficients
        // already hold.
        if (slope == null) {
            return;
        }
        super.updateSlopeCoefficients();
        if (rotation == 0) {
            return;
        }
        // Rotates the slope factor vector by the node angle. tx keeps the new X so that the next
        // line still reads the old slopeFactorX.
        double tx = slopeFactorX * ca - slopeFactorY * sa;
        slopeFactorY = slopeFactorX * sa + slopeFactorY * ca;
        slopeFactorX = tx;

        // The slope's reference point is rotated the same way, and slopeOffset becomes the dot
        // product of the rotated factors with that rotated point.
        double sox = slope.getX() * ca - slope.getY() * sa;
        double soy = slope.getX() * sa + slope.getY() * ca;
        slopeOffset = slopeFactorX * sox + slopeFactorY * soy;
    }

    public double getRotation() {
        return rotation;
    }

    @Override
    public Point randomPointInside(Random r, Point pt) {
        // A null pt makes a new Point, so callers can reuse an instance or let one be allocated.
        checkFrozen();
        if (pt == null) {
            pt = new Point();
        }
        // The point is sampled uniformly in local [0,width]×[0,height] and then mapped, so it
        // covers the rotated rectangle.
        pt.setLocation(Utilities.uniform(0, width, r), Utilities.uniform(0, height, r));
        toWorldCoordinates(pt);
        return pt;
    }

    /**
     * Takes point in local coordinate system (relative to the node position)
     * and converts it to the world coordinates (relative to the space)
     */
    private void toWorldCoordinates(Point pt) {
        // Rotates by +angle about the local origin. z is computed from the rotated offset before
        // translation, so computeZ receives coordinates relative to the node position.
        if (ca != 1) {
            double tx = pt.x * ca - pt.y * sa;
            pt.y = pt.x * sa + pt.y * ca;
            pt.x = tx;
        }
        pt.z = computeZ(pt.x, pt.y);
        pt.x = pt.x + posX;
        pt.y = pt.y + posY;
    }

    @Override
    public double getNearestPoint(double x, double y, Point pt) {
        checkFrozen();
        // Moves the query point into the local frame: translate, then rotate by −angle (the
        // transpose of the matrix in toWorldCoordinates).
        x = x - posX;
        y = y - posY;
        if (ca != 1) {
            // Rotate point
            double tx = x * ca + y * sa;
            y = -x * sa + y * ca;
            x = tx;
        }
        // Clamping gives the nearest rectangle point. For example, with an 80×60 node the local
        // point (100, 30) becomes (80, 30) with squared distance 400, and any inside point gives
        // 0.
        pt.x = Utilities.limit(0, x, width);
        pt.y = Utilities.limit(0, y, height);
        // Measured in the local frame; rotation preserves length, so it equals the world distance.
        // pt must not be null because it is written directly.
        double sqDist = Utilities.getDistanceSq(x, y, pt.x, pt.y);
        toWorldCoordinates(pt);
        return sqDist;
    }

    @Override
    public double getNearestPoint(double x1, double y1, double z1, Point pt) {
        // Adds the squared height difference to posZ. The slope-derived z is not used for the
        // distance.
        return getNearestPoint(x1, y1, pt) + Utilities.sqr(z1 - posZ);
    }

    @Override
    public boolean contains(double x1, double y1) {
        checkFrozen();
        x1 = x1 - posX;
        y1 = y1 - posY;
        if (ca != 1) {
            // Instead of rotating the shape, rotate the point in the opposite
            // direction around the node position.
            double xx = x1 * ca + y1 * sa;
            y1 = -x1 * sa + y1 * ca;
            x1 = xx;
        }
        // After the inverse rotation the point is tested against the unrotated width×height box.
        return LineArrowGeometry.containsPoint(x1, y1, width, height);
    }

    @Override
    public void draw(Panel instance, Graphics2D g2d, AffineTransform newTransform, boolean parentDrawMode) {
        checkFrozen();
        if (!checkEnabled(parentDrawMode)) {
            return;
        }
        // Receives the raw angle and unit scale factors rather than the cached ca and sa.
        LineArrowGeometry.drawRectangleShape(instance, g2d, newTransform, posX, posY, rotation, 1.0, 1.0, linePaint,
                fillPaint, width, height, lineWidth, lineStyle);
    }

    public Point getCenter() {
        return getCenter(null);
    }

    public Point getCenter(Point p) {
        if (p == null) {
            p = new Point();
        }
        // The center is taken in local coordinates and mapped, so it turns with the rectangle
        // around its corner.
        p.setLocation(width / 2.0, height / 2.0);
        toWorldCoordinates(p);
        return p;
    }

    /**
     * Hashes index i out of n into a fraction of the prime modulus.
     */
    static double unitHashX(int i, int n) {
        // Multiplies i by primeA, integer-divides by n, multiplies by primeB and reduces modulo
        // primeA. For i in [0,n] the result lies in [0,1), and n = 0 throws ArithmeticException.
        return ((double) (i * primeA / n * primeB % primeA)) / (double) primeA;
    }

    static double unitHashY(int i, int n) {
        return ((double) (i * primeC / n * primeD % primeC)) / (double) primeC;
    }

    /**
     * Each constant is below the square root of Long.MAX_VALUE, so the product of any two of them
     * fits in a long.
     */
    private static final long primeA = 3037000493L;

    private static final long primeB = 3037000453L;

    private static final long primeC = 3037000429L;

    private static final long primeD = 3037000427L;

    @Override
    public Position getPosition(int i, int n, Position p) {
        // Negative indices are treated as index 0.
        if (i < 0) {
            i = 0;
        }
        switch (positionChoiceMode) {
            case POSITION_CHOICE_ARRANGED:
                // Fewer than one requested position is treated as one, which keeps the grid at
                // least 1×1.
                if (n < 1) {
                    n = 1;
                }
                if (p == null) {
                    p = new Position();
                }
                // NaN rotations leave the orientation undetermined by this node.
                p.verticalRotation = p.rotation = Double.NaN;

                // Cells form an onLine×onLine grid, with onLine = ceil(sqrt(n)). For n = 5 and an
                // 80×60 node, onLine is 3 and i = 4 lands at column 1, row 1: local (40, 30), the
                // center.
                long onLine = (long) Math.ceil(Math.sqrt(n));
                long totalCount = onLine * onLine;
                long index = i;
                // Indices past the grid share the last cell instead of falling outside the
                // rectangle.
                if (index >= totalCount) {
                    index = totalCount - 1;
                }
                p.x = (index % onLine + 0.5) * (width / onLine);
                p.y = (index / onLine + 0.5) * (height / onLine);

                toWorldCoordinates(p);
                break;

            case POSITION_CHOICE_RANDOM:
            default:
                // Random mode and every other mode use the superclass placement.
                return super.getPosition(i, n, p);
        }

        return p;
    }

    private transient Area3D area3D = null;

    /**
     * Created lazily. The view reads the live fields on each call, and because it is transient it
     * is null after deserialization and rebuilt on first use.
     */
    public Area3D toArea3D() {
        if (area3D == null) {
            checkFrozen();
            area3D = new Area3D() {
                @Override
                public double getX() {
                    return posX;
                }

                @Override
                public double getY() {
                    return posY;
                }

                @Override
                public double getZ() {
                    return getNetworkZ() + posZ;
                }

                @Override
                public double getWidth() {
                    return width;
                }

                @Override
                public double getHeight() {
                    return height;
                }

                @Override
                public double getZHeight() {
                    return 0;
                }

                @Override
                public double getZOffset() {
                    return 0;
                }
            };
        }
        return area3D;
    }

    @Override
    @MireMexInternalAPI
    public void update3D(Panel engineController, boolean parentVisibility) {
        // Nodes without a 3D draw mode are never registered in the 3D view.
        if (!getDrawMode().has3D()) {
            return;
        }
        registerIn3D(engineController, parentVisibility);
    }

    /**
     * The fourth argument is 0 here, whereas RectangularWall passes its z height in the same slot.
     */
    private DrawCommand createNodeLayer() {
        return new ScaledStrokeCommand(this,
                width,
                height,
                lineWidth,
                0,
                this.linePaint,
                this.fillPaint);
    }

    @Override
    RotationCommand createTransformElement() {
        // Translates to the node corner at network z plus posZ, with unit scale and the node
        // angle.
        double z = getNetworkZ() + posZ;
        return new RotationCommand(this, posX, posY, z, 1, 1, 1, rotation);
    }

    @Override
    DrawCommand[] createElements() {
        DrawCommand[] result = super.createElements();
        // The slot after the superclass elements is the one counted by getElementCount's +1; the
        // two must change together.
        int curTypeCount = super.getElementCount();
        result[curTypeCount] = createNodeLayer();
        return result;
    }

    @Override
    int getElementCount() {
        return super.getElementCount() + 1;
    }

    @Override
    void addToWorld(RenderVisitor visitor) {
        super.addToWorld(visitor);
        // When FLAG_LAYER is set, a freshly built node layer is drawn, so it reflects the current
        // size and paints.
        if (isFlagSet(FLAG_LAYER)) {
            visitor.draw(createNodeLayer());
        }
    }
}
