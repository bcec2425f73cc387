package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Area3D;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.RotationUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Rectangular area node.
 * <p>
 * The object can be rotated.
 *
 * @see AreaNode
 */
public class RectangularNode<T extends Agent> extends AreaNode<T> implements RotatableShape {

    /**
     * Changing this value makes previously serialized nodes fail to deserialize.
     */
    private static final long serialVersionUID = -2294940773211731233L;

    /**
     * Width of this area node (in local frame of reference).
     */
    protected double width = 80;
    /**
     * Height of this area node (in local frame of reference).
     */
    protected double height = 60;

    /**
     * Cosine and sine of rotation, cached by doInitialize for toWorld, contains and
     * getNearestPoint. getPoints reads rotation directly.
     */
    private double cosRotation;
    private double sinRotation;

    /**
     * Angle of rotation, in radians.
     */
    protected double rotation;

    /**
     * Creates a rectangular area node. By default, coordinates relative to upper-level {@code x,y} coordinate system.
     * Upper-level {@code x,y} coordinate system can be agent coordinate system
     * or markup element coordinate system (if this area is located within some Markup element).
     *
     * @param mode                 Type of this area object, for presentation purposes
     * @param showName             Whether the name would be displayed in Pedestrians` model
     * @param descriptor           Descriptor of the node
     * @param x                    X coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param y                    Y coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param z                    Z coordinate of area object relative to the elevation of the
     *                             markup element (in pixels)
     * @param width                Width of area object in markup element plane
     * (in the local canvas coordinates)
     * @param height               Height of area object in markup element plane
     * (in the local canvas coordinates)
     * @param rotation             Rotation of area object, in radians
     * @param slope                Slope of area object. Can be either slope along X axis, or along Y axis,
     *                             or a combination of both
     * @param color                The color in which areas of this type will be drawn
     */
    @MireMexInternalCodegenAPI
    public RectangularNode(Agent owner, ShapeDrawMode mode, boolean showName, IAreaNodeDescriptor<T> descriptor,
                           double x, double y, double z, double width, double height,
                           double rotation, Slope slope, Paint color, Paint strokeColor,
                           double lineWidth, LineStyle lineStyle,
                           PositionChoiceMode positionChoiceMode, PathEnd<Path>[] exits, Attractor... attractors) {
        // Field assignments below run after the superclass constructor returns, so any code it
        // calls sees width, height and rotation as 0, not the 80/60 defaults.
        super(owner, mode, showName, descriptor, x, y, z, slope, color, strokeColor, lineWidth,
                lineStyle, positionChoiceMode, exits, attractors);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Creates a rectangular area node. By default, coordinates relative to upper-level {@code x,y} coordinate system.
     * Upper-level {@code x,y} coordinate system can be agent coordinate system
     * or markup element coordinate system (if this area is located within some Markup element).
     *
     * @param mode                      Type of this area object, for presentation purposes
     * @param showName                  Whether the name would be displayed in Pedestrian's model
     * @param x                         X coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param y                         Y coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param z                         Z coordinate of area object relative to the elevation of the
     *                                  markup element (in pixels)
     * @param width                     Width of area object in markup element plane
     * (in the local canvas coordinates)
     * @param height                    Height of area object in markup element plane
     * (in the local canvas coordinates)
     * @param rotation                  Rotation of area object, in radians
     * @param slope                     Slope of area object. Can be either slope along X axis, or along Y axis,
     *                                  or a combination of both
     * @param color                     The color in which areas of this type will be drawn
     * @param useCustomExitSelectionLogic This flag determines whether the standard or custom logic should be used for node exit selection
     * @param nodeExitSelectionTimeout    Maximum time that an agent tries to go to one of the exits
     */
    @Deprecated
    public RectangularNode(
            Agent owner,
            ShapeDrawMode mode,
            boolean showName,
            double x,
            double y,
            double z,
            double width,
            double height,
            double rotation,
            Slope slope,
            Paint color,
            Paint strokeColor,
            double lineWidth,
            LineStyle lineStyle,
            PositionChoiceMode positionChoiceMode,
            boolean useCustomExitSelectionLogic,
            double nodeExitSelectionTimeout,
            PathEnd<Path>[] exits,
            Attractor... attractors
    ) {
        // Slope and explicit exit-selection settings go to the superclass; only the size and
        // rotation are kept here.
        super(
                owner,
                mode,
                showName,
                x,
                y,
                z,
                slope,
                color,
                strokeColor,
                lineWidth,
                lineStyle,
                positionChoiceMode,
                useCustomExitSelectionLogic,
                nodeExitSelectionTimeout,
                exits,
                attractors
        );
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Codegen variant without slope: passes null for the slope to the superclass.
     */
    @MireMexInternalCodegenAPI
    public RectangularNode(
            Agent owner,
            ShapeDrawMode mode,
            boolean showName,
            IAreaNodeDescriptor<T> descriptor,
            double x,
            double y,
            double z,
            double width,
            double height,
            double rotation,
            Paint color,
            Paint strokeColor,
            double lineWidth,
            LineStyle lineStyle,
            PositionChoiceMode positionChoiceMode,
            PathEnd<Path>[] exits,
            Attractor... attractors
    ) {
        super(
                owner,
                mode,
                showName,
                descriptor,
                x,
                y,
                z,
                null,
                color,
                strokeColor,
                lineWidth,
                lineStyle,
                positionChoiceMode,
                exits,
                attractors
        );
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Creates a rectangular area node. By default, coordinates relative to upper-level {@code x,y} coordinate system.
     * Upper-level {@code x,y} coordinate system can be agent coordinate system
     * or markup element coordinate system (if this area is located within some Markup element).
     *
     * @param mode                      Type of this area object, for presentation purposes
     * @param showName                  Whether the name would be displayed in Pedestrians` model
     * @param x                         X coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param y                         Y coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param z                         Z coordinate of area object relative to the elevation of the
     *                                  markup element (in pixels)
     * @param width                     Width of area object in markup element plane
     * (in the local canvas coordinates)
     * @param height                    Height of area object in markup element plane
     * (in the local canvas coordinates)
     * @param rotation                  Rotation of area object, in radians
     * @param color                     The color in which areas of this type will be drawn
     * @param useCustomExitSelectionLogic This flag determines whether the standard or custom logic should be used for node exit selection
     * @param nodeExitSelectionTimeout    Maximum time that an agent tries to go to one of the exits
     */
    @Deprecated
    public RectangularNode(
            Agent owner,
            ShapeDrawMode mode,
            boolean showName,
            double x,
            double y,
            double z,
            double width,
            double height,
            double rotation,
            Paint color,
            Paint strokeColor,
            double lineWidth,
            LineStyle lineStyle,
            PositionChoiceMode positionChoiceMode,
            boolean useCustomExitSelectionLogic,
            double nodeExitSelectionTimeout,
            PathEnd<Path>[] exits,
            Attractor... attractors
    ) {
        // Slope-free deprecated form: forwards null as the slope.
        this(
                owner,
                mode,
                showName,
                x,
                y,
                z,
                width,
                height,
                rotation,
                null,
                color,
                strokeColor,
                lineWidth,
                lineStyle,
                positionChoiceMode,
                useCustomExitSelectionLogic,
                nodeExitSelectionTimeout,
                exits,
                attractors
        );
    }

    /**
     * Creates a rectangular area node. By default, coordinates relative to upper-level {@code x,y} coordinate system.
     * Upper-level {@code x,y} coordinate system can be agent coordinate system
     * or markup element coordinate system (if this area is located within some Markup element).
     *
     * @param mode                 Type of this area object, for presentation purposes
     * @param showName             Whether the name would be displayed in Pedestrians` model
     * @param x                    X coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param y                    Y coordinate of area object in markup element plane
     * (in the local canvas coordinates)
     * @param z                    Z coordinate of area object relative to the elevation of the
     *                             markup element (in pixels)
     * @param width                Width of area object in markup element plane
     * (in the local canvas coordinates)
     * @param height               Height of area object in markup element plane
     * (in the local canvas coordinates)
     * @param rotation             Rotation of area object, in radians
     * @param slope                Slope of area object. Can be either slope along X axis, or along Y axis,
     *                             or a combination of both
     * @param color                The color in which areas of this type will be drawn
     */
    @Deprecated
    public RectangularNode(
            Agent owner,
            ShapeDrawMode mode,
            boolean showName,
            double x,
            double y,
            double z,
            double width,
            double height,
            double rotation,
            Slope slope,
            Paint color,
            Paint strokeColor,
            double lineWidth,
            LineStyle lineStyle,
            PositionChoiceMode positionChoiceMode,
            Attractor... attractors
    ) {
        // No exits supplied, so DEFAULT_EXITS is used.
        this(
                owner,
                mode,
                showName,
                x,
                y,
                z,
                width,
                height,
                rotation,
                slope,
                color,
                strokeColor,
                lineWidth,
                lineStyle,
                positionChoiceMode,
                DEFAULT_EXITS,
                attractors
        );
    }

    /**
     * Creates a rectangular area node with default exit selection settings.
     */
    @Deprecated
    public RectangularNode(Agent owner, ShapeDrawMode mode, boolean showName, double x, double y, double z,
                           double width, double height, double rotation, Slope slope, Paint color,
                           Paint strokeColor, double lineWidth, LineStyle lineStyle,
                           PositionChoiceMode positionChoiceMode, PathEnd<Path>[] exits, Attractor... attractors) {
        // Default exit selection is standard logic (false) with a 10.0 timeout.
        this(owner, mode, showName, x, y, z, width, height, rotation, slope, color, strokeColor, lineWidth,
                lineStyle, positionChoiceMode, false, 10.0, exits, attractors);
    }

    /**
     * Creates a rectangular area node without slope.
     */
    @Deprecated
    public RectangularNode(Agent owner, ShapeDrawMode mode, boolean showName, double x, double y, double z,
                           double width, double height, double rotation, Paint color, Paint strokeColor,
                           double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
                           PathEnd<Path>[] exits, Attractor... attractors) {
        this(owner, mode, showName, x, y, z, width, height, rotation, null, color, strokeColor, lineWidth,
                lineStyle, positionChoiceMode, exits, attractors);
    }

    /**
     * Creates a rectangular area node without slope and with default exits.
     */
    @Deprecated
    public RectangularNode(Agent owner, ShapeDrawMode mode, boolean showName, double x, double y, double z,
                           double width, double height, double rotation, Paint color, Paint strokeColor,
                           double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
                           Attractor... attractors) {
        this(owner, mode, showName, x, y, z, width, height, rotation, null, color, strokeColor, lineWidth,
                lineStyle, positionChoiceMode, attractors);
    }

    /**
     * Leaves the 80x60 size and zero rotation from the field initializers.
     */
    public RectangularNode() {
    }

    public RectangularNode(Agent owner) {
        super(owner);
    }

    /**
     * Returns width of this area node (in local frame of reference).
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns height of this area node (in local frame of reference).
     */
    public double getHeight() {
        return height;
    }

    /**
     * Sets size of this area node
     *
     * @param w width
     * @param h height
     */
    public void setSize(double w, double h) {
        // Exact comparison, so equal values skip the change notification. NaN never equals itself,
        // so passing NaN notifies every time.
        if (w != width || h != height) {
            // beforeChange must run before the fields are overwritten and notifyChanged after, so
            // observers see the old and new states in order.
            beforeChange();
            width = w;
            height = h;
            notifyChanged(PresentationUtils.CHANGED_SIZE);
        }
    }

    public void setRotation(double rotation) {
        // Same rule as setSize: only a different angle triggers the before/after notifications.
        if (rotation != this.rotation) {
            beforeChange();
            this.rotation = rotation;
            notifyChanged(PresentationUtils.CHANGED_ROTATION);
        }
    }

    @Override
    void doInitialize() {
        // An angle of exactly 0 stores exactly 1 and 0, which lets the "cosRotation != 1"
        // shortcuts below skip the rotation arithmetic.
        if (rotation != 0) {
            cosRotation = Math.cos(rotation);
            sinRotation = Math.sin(rotation);
        } else {
            cosRotation = 1;
            sinRotation = 0;
        }
        // The cache is filled before the superclass initializes, so anything it triggers already
        // sees current cosine and sine.
        super.doInitialize();
    }

    @Override
    void computeLocalFrame() {
        // Without a local point there is no frame to rotate, so the superclass step is skipped
        // too.
        if (localPoint == null) {
            return;
        }
        super.computeLocalFrame();
        // Zero rotation leaves the superclass frame unchanged.
        if (rotation == 0) {
            return;
        }
        // Rotates (localX, localY) by the node angle. tmp keeps the new x so the y formula still
        // reads the old x. Example: at pi/2, (1, 0) becomes (0, 1).
        double tmp = localX * cosRotation - localY * sinRotation;
        localY = localX * sinRotation + localY * cosRotation;
        localX = tmp;

        double p2x = localPoint.getX() * cosRotation - localPoint.getY() * sinRotation;
        double p2y = localPoint.getX() * sinRotation + localPoint.getY() * cosRotation;

        // localZ is the dot product of the rotated (localX, localY) vector with the rotated local
        // point.
        localZ = localX * p2x + localY * p2y;
    }

    /**
     * Returns rotation of node
     *
     * @return angle of rotation, in radians.
     */
    @Override
    public double getRotation() {
        return rotation;
    }

    @Override
    public Point randomPointInside(Random rng, Point dest) {
        // Refresh first so the elevation used by toWorld is current.
        refreshTransform();
        if (dest == null) {
            dest = new Point();
        }
        // Uniform sample over the unrotated local rectangle [0, width] x [0, height]; toWorld then
        // rotates and offsets it.
        dest.setLocation(Utilities.uniform(0, width, rng), Utilities.uniform(0, height, rng));
        toWorld(dest);
        return dest;
    }

    /**
     * Maps a point from the node's local frame, with origin at corner (x, y), to world
     * coordinates, in place. Rotation is about that corner, not the center.
     */
    private void toWorld(Point local) {
        if (cosRotation != 1) {
            double tmp = local.x * cosRotation - local.y * sinRotation;
            local.y = local.x * sinRotation + local.y * cosRotation;
            local.x = tmp;
        }
        // Elevation is sampled after rotation but before translation, so elevationAt receives the
        // offset from (x, y), not absolute coordinates.
        local.z = elevationAt(local.x, local.y);

        // Translation must come last; adding x, y before rotating would swing the point around the
        // world origin.
        local.x += x;
        local.y += y;
    }

    @Override
    public double getNearestPoint(double xc, double yc, Point dest) {
        refreshTransform();
        // Moves the query point into the local frame: subtract the corner, then rotate by minus
        // the angle (transposed matrix).
        double lx = xc - x;
        double ly = yc - y;
        if (cosRotation != 1) {
            double tmp = lx * cosRotation + ly * sinRotation;
            ly = ly * cosRotation - lx * sinRotation;
            lx = tmp;
        }
        // Clamping in the local frame gives the closest rectangle point. A query point inside
        // returns itself and distance 0.
        dest.x = Utilities.limit(0, lx, width);
        dest.y = Utilities.limit(0, ly, height);
        // Squared distance, measured in the local frame. Rotation preserves length, so it equals
        // the world XY distance. Example: width 80, height 60, local (100, -20) clamps to (80, 0),
        // giving 400 + 400 = 800.
        double res = Utilities.getDistanceSq(lx, ly, dest.x, dest.y);
        // dest is dereferenced here and above, so it must not be null.
        toWorld(dest);
        return res;
    }

    @Override
    public double getNearestPoint(double xc, double yc, double zc, Point point) {
        // Still a squared distance. The vertical term uses the node's own elevation, not the
        // elevation at the nearest point.
        return getNearestPoint(xc, yc, point) + Utilities.sqr(zc - getElevation());
    }


    /**
     * Returns area of this object in the given units
     *
     * @param units units of measurement of the result
     * @return the area of this shape in the given units
     */
    @Override
    @MireMexInternalAPI
    public double area(AreaUnits units) {
        // Area in space units; width and height are in the local frame, so rotation does not
        // change it.
        double a = height * width;
        // The product is passed as square meters, so k is one space length unit expressed in
        // meters, and it is squared because area has two dimensions. Example: k = 0.1 turns 80 x
        // 60 = 4800 into 48 square meters.
        double k = getSpace().toLengthUnits(1, AgentConstants.METER);
        return AreaUnits.SQ_METER.convertTo(a * k * k, units);
    }

    @Override
    public boolean contains(double xc, double yc) {
        refreshTransform();
        // Same inverse transform as getNearestPoint, so both methods agree on what lies inside.
        double lx = xc - x;
        double ly = yc - y;
        if (cosRotation != 1) {
            double tmp = lx * cosRotation + ly * sinRotation;
            ly = ly * cosRotation - lx * sinRotation;
            lx = tmp;
        }
        return PresentationUtils.rectangleContains(lx, ly, width, height);
    }

    /**
     * Returns center of this {@code RectangularNode}, calculated in absolute coordinates
     *
     * @return the point containing coordinates of center of this shape
     */
    public Point getCenter() {
        return getCenter(null);
    }

    /**
     * Sets given {@code Point} to the absolute coordinates of center of this {@code RectangularNode}
     *
     * @param dest {@code Point} describing a location to store the center coordinates. The object itself will be returned, if it is not null
     * @return the point containing coordinates of center of this shape
     */
    public Point getCenter(Point dest) {
        if (dest == null) {
            dest = new Point();
        }
        // Center of the local rectangle. The rotation is about the corner, so the world center
        // moves with the angle.
        dest.setLocation(width / 2, height / 2);
        toWorld(dest);
        return dest;
    }

    /**
     * All four moduli are below 3037000499, the integer square root of Long.MAX_VALUE.
     */
    private static final long modulusA = 3037000493L;
    private static final long modulusB = 3037000453L;
    private static final long modulusC = 3037000429L;
    private static final long modulusD = 3037000427L;

    // Pseudo-random fractions in [0, 1) derived from a pair of cell indices using large primes
    static double hashFractionA(int xCell, int zCell) {
        // Evaluated left to right: multiply, divide, multiply, remainder. A zCell of 0 throws
        // ArithmeticException. A negative operand gives a negative Java remainder, and then a
        // negative fraction.
        long hash = (long) xCell * modulusA / (long) zCell * modulusB % modulusA;
        return hash / (double) modulusA;
    }

    /**
     * Same scheme as hashFractionA with the other pair of moduli, so the two fractions differ for
     * the same cells.
     */
    static double hashFractionB(int xCell, int zCell) {
        long hash = (long) xCell * modulusC / (long) zCell * modulusD % modulusC;
        return hash / (double) modulusC;
    }

    @Override
    public com.miremex.engine.Position getPosition(int index, int capacity, com.miremex.engine.Position dest) {
        // Negative indexes share slot 0. Other modes also receive the clamped index.
        if (index < 0) {
            index = 0;
        }
        switch (positionChoiceMode) {
            case POSITION_CHOICE_ARRANGED:
                // Capacity below 1 is treated as a single slot, which keeps the grid size at least
                // 1 and avoids division by zero.
                if (capacity < 1) capacity = 1;
                if (dest == null) dest = new com.miremex.engine.Position();
                // Arranged slots carry NaN rotations instead of an orientation.
                dest.verticalRotation = Double.NaN;
                dest.rotation = Double.NaN;
                // Square grid large enough for capacity. Example: capacity 5 gives 3 per side and
                // 9 cells.
                long placesPerDim = (long) Math.ceil(Math.sqrt(capacity));
                long placesTotal = placesPerDim * placesPerDim;
                long i = index;
                // Indexes past the grid all share the last cell, so agents stack rather than fall
                // outside the rectangle.
                if (i >= placesTotal) {
                    i = placesTotal - 1;
                }
                // Cell centers in row-major order. Example: 80 x 60, 3 per side, index 4 gives
                // column 1, row 1, which is local (40, 30).
                dest.x = ((i % placesPerDim) + 0.5) * (width / placesPerDim);
                dest.y = ((i / placesPerDim) + 0.5) * (height / placesPerDim);
                // Local slot coordinates are converted to world ones, including elevation.
                toWorld(dest);
                break;
            default:
                return super.getPosition(index, capacity, dest);
        }
        return dest;
    }

    /**
     * Returns an axis-aligned bounding rectangle of this shape.
     *
     * <br><br><b>This is a technical API method, primarily intended for code generation purposes.
     * It is recommended to refrain from using it directly, at least until a more stable version becomes available.</b>
     *
     * @return an axis-aligned bounding rectangle of this shape.
     */
    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        // Bounds of the four rotated corners, so a rotated node gets a larger box than width x
        // height.
        return new BoundingRectangle(getPoints());
    }

    /**
     * Returns corner points of this shape in the world coordinate system.
     *
     * <br><br><b>This is a technical API method, primarily intended for code generation purposes.
     * It is recommended to refrain from using it directly, at least until a more stable version becomes available.</b>
     *
     * @return the coordinates of the corners of this shape in the world coordinate system.
     */
    @MireMexInternalAPI
    public Point[] getPoints() {
        // Corners in order around the rectangle, starting at the origin corner (x, y).
        Point[] result = new Point[4];
        result[0] = new Point(x, y);
        result[1] = new Point(x + width, y);
        result[2] = new Point(x + width, y + height);
        result[3] = new Point(x, y + height);

        // Rotated about (x, y) using the rotation field itself, not the cached cosine and sine.
        RotationUtils.rotatePoints(x, y, result, rotation);
        return result;
    }

    @Override
    protected String getElementTypeName() {
        return "MarkupRectangularNode";
    }

    @Override
    protected void appendAttributes(List<String> a, List<String> v) {
        super.appendAttributes(a, v);
        // Attributes are written only for aspects flagged as changed. Rotation is sent together
        // with x and y as one position.
        if (hasFlag(PresentationUtils.CHANGED_ROTATION)) {
            PresentationUtils.appendPosition(a, v, getX(), getY(), getRotation());
        }
        if (hasFlag(PresentationUtils.CHANGED_SIZE)) {
            PresentationUtils.appendAttribute(a, v, "width", getWidth());
            PresentationUtils.appendAttribute(a, v, "height", getHeight());
        }
    }

    /**
     * Transient: not serialized, and rebuilt lazily after deserialization.
     */
    private transient Area3D area3D = null;

    /**
     *  Returns a {@link Area3D} representation of this shape.
     * @return a {@link Area3D} representation of this shape.
     * */
    public Area3D toArea3D() {
        // Creates a new wrapper, delegating methods to the original shape.
        if (area3D == null) {
            refreshTransform();
            // Created only once. Every getter reads the live node fields, so later size or
            // position changes show through without rebuilding.
            area3D = new Area3D() {
                @Override
                public double getX() {
                    return RectangularNode.this.x;
                }

                @Override
                public double getY() {
                    return RectangularNode.this.y;
                }

                @Override
                public double getZ() {
                    return RectangularNode.this.getElevation();
                }

                @Override
                public double getWidth() {
                    return RectangularNode.this.width;
                }

                @Override
                public double getHeight() {
                    return RectangularNode.this.height;
                }

                @Override
                public double getZHeight() {
                    // The wrapper is a flat area with no vertical extent or offset.
                    return 0.0;
                }

                @Override
                public double getZOffset() {
                    return 0.0;
                }
            };
        }
        return area3D;
    }
}
