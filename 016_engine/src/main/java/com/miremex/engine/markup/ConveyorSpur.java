package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Spurs are markup elements of the conveyor serving for merging flows of items, or splitting one flow into several
 * flows. A spur is placed on a conveyor (the <em>main</em> conveyor). The port of a conveyor being merged onto the spur,
 * or split from it, is referred to as <em>paired port</em>.
 * <p>The path that items follow between the conveyor of the paired port and the point of the main conveyor at offset
 * {@link #getItemEnterOffset() itemEnterOffset} is referred to as spur's <em>transition</em>.</p>
 *
 * @param <T> the target agent type
 */
public class ConveyorSpur<T extends Agent> extends ConveyorPathPart<T> implements NetworkPort {
    private static final long serialVersionUID = -7932555762950855024L;
    /**
     * These are the bounds for the connection angle magnitude used when computing the entry
     * offset.
     */
    private final double quarterPi = Math.PI * 0.25;
    private final double threeQuarterPi = Math.PI * 0.75;

    private boolean onRightSide;
    private Paint lineColor = UtilitiesColor.markupDefaultConveyorSpurLineColor;
    private Paint fillColor = UtilitiesColor.markupDefaultConveyorSpurFillColor;
    private double itemEnterOffset;
    private ConveyorSpur<T>.ReadOnlyPathView transition = null;

    @MireMexCustomSerialization
    private transient MarkupPort pairedPort;

    /** Outline of the spur shape, built lazily for drawing */
    private List<MarkupSegment> shapeSegments;

    ConveyorSpur(ConveyorPath<? extends T> path) {
        super(path);
    }

    /**
     * Creates a spur with specified location and orientation.
     *
     * @param path              the path on which the spur is to be created
     * @param offset            offset along the path, in <em>pixels</em>
     * @param onRightSide       if {@code true}, the spur will be located on the right of the path (as seen by the items), and vice versa
     */
    ConveyorSpur(ConveyorPath<? extends T> path, double offset, boolean onRightSide) {
        this(path, null, true, offset, onRightSide, UtilitiesColor.markupDefaultConveyorSpurLineColor, UtilitiesColor.markupDefaultConveyorSpurFillColor);
    }

    /**
     * Creates a spur with specified colors, location, and orientation.
     *
     * @param path              the path on which the spur is to be created
     * @param drawMode          the draw mode to use
     * @param enabled           if this path will initially be enabled
     * @param offset            offset along the path, in <em>pixels</em>
     * @param onRightSide       if {@code true}, the spur will be located on the right of the path (as seen by the items), and vice versa
     * @param lineColor         the line color to use
     * @param fillColor         the fill color to use
     */
    public ConveyorSpur(ConveyorPath<? extends T> path, ShapeDrawMode drawMode, boolean enabled, double offset, boolean onRightSide, Paint lineColor, Paint fillColor) {
        super(path, drawMode, enabled, offset);
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.onRightSide = onRightSide;
    }

    /**
     * Creates and initializes transition, which is basically a read-only view of the path that is merging
     * into this spur or splitting from it. Use {@link #getTransition() getTransition} to acquire the transition.
     */
    private void createTransition() {
        // Leaves transition null when the spur is neither a merge nor a split; getTransition then
        // retries on each call.
        ConveyorPath<?> path = getMergeOrSplitPath();
        if (path == null) return;
        double speed = conveyor.getMaxSpeed(SpeedUnits.MPS);
        Position posA = new Position();
        Position posB = new Position();
        // For a merge the line runs from the end of the incoming path to the entry point on the
        // main conveyor. For a split it runs from the entry point to the start of the outgoing
        // path.
        computeEndpoints(itemEnterOffset, posA, posB);
        updateState();

        MarkupSegmentLine line = new MarkupSegmentLine(posA.x, posA.y, posA.z, posB.x, posB.y, posB.z);

        // The view takes width, gap and line width from the paired path. Its speed is the main
        // conveyor's maximum speed, and its single straight segment spans the computed endpoints.
        transition = new ReadOnlyPathView(path);
        transition.setOwner(getSpace());
        transition.setDrawMode(getDrawMode());
        transition.editable = false;
        transition.setMaxSpeed(speed, SpeedUnits.MPS);
        transition.setInitialSpeed(speed, SpeedUnits.MPS);
        transition.addSegment(line);
        transition.setType(ConveyorType.CONVEYOR_TYPE_ROLLER);
        transition.setNetwork(getNetwork());
        transition.initializeInternal();
    }

    private ConveyorPath<?> getMergeOrSplitPath() {
        if (isMerge()) {
            return getIncomingPath();
        } else if (isSplit()) {
            return getOutgoingPath();
        } else {
            return null;
        }
    }

    private void computeEndpoints(double itemEnterOffset, Position posA, Position posB) {
        // Requires pairedPort to be a ConveyorPortImpl. Only the first incoming or outgoing path
        // is used, and incoming paths win when both exist.
        ConveyorPortImpl thisPort = (ConveyorPortImpl) this.pairedPort;

        List<? extends ConveyorPath<?>> inPaths = thisPort.getIncomingPaths();
        List<? extends ConveyorPath<?>> outPaths = thisPort.getOutgoingPaths();

        if (inPaths.size() != 0) {
            ConveyorPath<?> otherConveyor = inPaths.get(0);
            otherConveyor.getEndPosition(posA);
            conveyor.getPositionAtOffset(itemEnterOffset, posB);
            // The other path's endpoint takes the main conveyor's height, so the transition line
            // is level with the main conveyor.
            posA.z = posB.z;
        } else if (outPaths.size() != 0) {
            ConveyorPath<?> otherConveyor = outPaths.get(0);
            conveyor.getPositionAtOffset(itemEnterOffset, posA);
            otherConveyor.getStartPosition(posB);
            // As for a merge, the segment is kept level with the main conveyor.
            posB.z = posA.z;
        } else {
            return; // spur is not used either as merge or split
        }
    }

    /**
     * Returns direction of spur as seen by items (left or right side of main conveyor path)
     * @return {@code true}, if spur is on the right side, and vice versa
     */
    public boolean isOnRightSide() {
        return onRightSide;
    }

    /**
     * Changes side of conveyor that this spur occupies.
     *
     * @param onRightSide     if {@code true}, spur will be positioned on the right side as seen by items, and vice versa.
     */
    public void setOnRightSide(boolean onRightSide) {
        this.onRightSide = onRightSide;
    }

    /**
     * Returns offset along the conveyor to the point at which the items exit the spur
     * and enter the main conveyor
     * @return offset in pixels
     */
    @MireMexInternalLibraryAPI
    public double getItemEnterOffset() {
        return itemEnterOffset;
    }

    /**
     * Returns offset along the conveyor to the point at which the items exit the spur
     * and enter the main conveyor
     * @param lengthUnits   to determine the length (in meters or pixels) in what units the returned value is to be expressed
     * @return offset in specified units
     */
    @MireMexInternalLibraryAPI
    public double getItemEnterOffset(LengthUnits lengthUnits) {
        return scale.toLengthUnits(itemEnterOffset, lengthUnits);
    }

    /** Returns length of the transition in pixels */
    @MireMexInternalLibraryAPI
    public double getMergeLength() {
        return getTransition().length();
    }

    /** Returns length of the transition in specified units */
    @MireMexInternalLibraryAPI
    public double getMergeLength(LengthUnits lengthUnits) {
        return scale.toLengthUnits(getMergeLength(), lengthUnits);
    }

    /**
     * Returns angle between main conveyor and spur. Angle is measured in radians in positive direction
     * between main path and the spur's transition.
     * @return the angle in radians
     */
    @MireMexInternalLibraryAPI
    public double getConnectionAngle() {
        if (getTransition() == null) return 0;
        // Uses the same direction convention as the entry offset: pi flips a split transition so
        // that both kinds are measured toward the main conveyor. Returns 0 when there is no
        // transition.
        double transitionDirection = isMerge() ? transition.getStartPosition().rotation : Math.PI + transition.getStartPosition().rotation;
        double mainPathDirection = conveyor.getPositionAtOffset(getOffset(), null).rotation;
        return normalizeAngle(transitionDirection - mainPathDirection);
    }

    private ConveyorPath<?> getIncomingPath() {
        if (!isMerge()) return null;
        return ((ConveyorPortImpl) pairedPort).getIncomingPaths().get(0);
    }

    private ConveyorPath<?> getOutgoingPath() {
        if (!isSplit()) return null;
        return ((ConveyorPortImpl) pairedPort).getOutgoingPaths().get(0);
    }

    /** Link this spur to the specified paired port*/
    @Override
    public void setPairedPort(MarkupPort portToLink) {
        if (pairedPort == portToLink) return;

        if (pairedPort != null && portToLink != null) {
            error(Messages.PAIRED_PORT_ALREADY_SET, getFullName(), pairedPort.getFullName());
        }

        // Relinking throws once the network is initialized.
        if (network != null && network.isInitialized()) {
            throw error(Messages.NETWORK_ALREADY_INITIALIZED, getFullName());
        }

        if (pairedPort != null) {
            MarkupPort temp = pairedPort;
            // The field is cleared before the old port is unlinked. If that port calls back here
            // with null, the equality check at the top then returns at once instead of recursing.
            pairedPort = null;
            temp.setPairedPort(null);
        }

        // The new port is likewise stored before it is told to link back, so a reciprocal call
        // with this spur returns early.
        this.pairedPort = portToLink;
        if (pairedPort != null) {
            pairedPort.setPairedPort(this);
        }

        // The entry offset depends on the paired path's direction and width, so it is recomputed
        // after every change of link.
        updateItemEnterOffset();
        return;
    }

    /**
     * Returns the angle of movement from this spur, measured in radians.
     * @return movement angle
     */
    @MireMexInternalLibraryAPI
    public double getMovementAngle() {
        return getTransition().getStartPosition().rotation;
    }

    /** Returns <em>transition</em> of the spur. */
    @MireMexInternalLibraryAPI
    public ConveyorPath<T> getTransition() {
        if (transition == null) createTransition();
        return transition;
    }

    /*
    Computes item enter offset - the offset along main conveyor to the point at which
    the items exit the spur onto main conveyor's path.
     */
    private void updateItemEnterOffset() {
        if (!isMerge() && !isSplit()) {
            itemEnterOffset = getOffset();
            return;
        }

        double maxAngle = 0.0;
        ConveyorPath<?> otherPath = getMergeOrSplitPath();

        // For a split the other path leaves the main conveyor, so pi is added to turn its start
        // direction back toward the main conveyor. Both cases then match the sense of a merge
        // path's end direction.
        double transitionDirection = isMerge() ?
                otherPath.getEndPosition().rotation :
                Math.PI + otherPath.getStartPosition().rotation;

        double mainPathDirection = conveyor.getPositionAtOffset(getOffset(), null).rotation;

        double connectionAngle = normalizeAngle(transitionDirection - mainPathDirection);

        int direction = onRightSide ?
            -1 :
            1;

        // The angle magnitude is kept within [pi/4, 3pi/4] so that sin never drops below about
        // 0.707 and the division below stays bounded. A clamped value takes its sign from the side
        // (negative on the right), not from the measured angle.
        if (Math.abs(connectionAngle) < quarterPi)
            connectionAngle = direction * quarterPi;

        if (Math.abs(connectionAngle) > threeQuarterPi)
            connectionAngle = direction * threeQuarterPi;

        double sumWidths = 0.5 * (conveyor.getWidth(LengthUnits.METER) + otherPath.getWidth(LengthUnits.METER));
        // Distance in meters along the main conveyor from the spur offset to the entry point: half
        // the summed widths divided by |sin|, then projected by cos. With both widths 1 m and the
        // angle clamped to pi/4, sumWidths is 1.0 and the result is 1.0 m. At pi/2 it is 0. Past
        // pi/2 it turns negative, so items enter before the spur offset.
        double itemWidthOnSplinter = Math.abs(sumWidths / Math.sin(connectionAngle)) *
            Math.cos(connectionAngle); // project on spur's axis

        // The meter distance is converted to pixels before it is added, since offsets along the
        // path are in pixels.
        double offset = pathOffset + scale.toPixels(itemWidthOnSplinter, LengthUnits.METER);
        if (offset > conveyor.length() || offset < 0) {
            Position mainPathPosition = offset < 0 ? conveyor.getStartPosition() : conveyor.getEndPosition();
            Position otherPathPosition = isSplit() ? otherPath.getStartPosition() : otherPath.getEndPosition();
            double angleToOtherPathPosition = normalizeAngle(Math.atan2(mainPathPosition.y - otherPathPosition.y, mainPathPosition.x - otherPathPosition.x) - mainPathDirection);
            double widthToOtherPath = Math.abs(sumWidths / Math.sin(angleToOtherPathPosition)) * Math.cos(angleToOtherPathPosition);

            // The result is pinned to the nearest end of the main conveyor, so itemEnterOffset
            // always lies within [0, conveyor length].
            offset = offset < 0 ? 0 : conveyor.length();
        }
        itemEnterOffset = offset;
    }

    /**
     * Changes angle from values (-2pi...2pi) to values (-pi...pi)
     * @param angle     to normalize
     * @return converted angle
     */
    private double normalizeAngle(double angle) {
        // Only one 2pi shift is applied in each direction, so inputs must lie in [-3pi, 3pi). The
        // result falls in [-pi, pi). For example, 3pi/2 becomes -pi/2, and exactly pi becomes -pi.
        angle += angle >= Math.PI ? -2 * Math.PI : 0;
        angle += angle < -Math.PI ? 2 * Math.PI : 0;
        return angle;
    }

    @Override
    public void setOffset(double offset, LengthUnits lengthUnits) {
        super.setOffset(offset, lengthUnits);
        updateItemEnterOffset();
    }

    @Override
    public MarkupPort getPairedPort() {
        return pairedPort;
    }

    @Override
    public Point getXYZ() {
        // On the right side the point lies at rotation + pi/2, half the conveyor line width off
        // the centerline. With a line width of 10 pixels, the port sits 5 pixels from the center.
        int direction = onRightSide ? 1 : -1;
        Position conveyorPosition = getConveyor().getPositionAtOffset(getOffset(), null);
        double angle = conveyorPosition.getRotation() + direction * Math.PI / 2;
        double deltaX = 0.5 * conveyor.getLineWidth() * Math.cos(angle);
        double deltaY = 0.5 * conveyor.getLineWidth() * Math.sin(angle);
        return new Point(conveyorPosition.x + deltaX, conveyorPosition.y + deltaY);
    }

    @Override
    public double getNearestPoint(Point from, Point nearestPoint) {
        // Fills the caller's point when one is given and creates one otherwise. Distance is
        // measured in 2D only.
        if (nearestPoint != null) {
            nearestPoint.setLocation(getXYZ());
        } else {
            nearestPoint = getXYZ();
        }
        return nearestPoint.distance2D(from);
    }

    @Override
    public Point randomPointInside(Random generator, Point result) {
        // Every returned point is the port location; the generator is not used.
        if (result != null) {
            result.setLocation(getXYZ());
        } else {
            result = getXYZ();
        }
        return result;
    }

    @Override
    public boolean contains(double x, double y) {
        // The spur occupies a single point, so only an exact match with the port location counts.
        Point p = getXYZ();
        if (p.x == x && p.y == y) {
            return true;
        } else {
            return false;
        }
    }

    /** Assigns a line color for this spur. */
    public void setLineColor(Paint newLineColor) {
        // An equal paint leaves STROKE unmarked. Objects.equals covers null.
        if (Objects.equals(newLineColor, lineColor)) return;
        lineColor = newLineColor;
        setChanged(PresentationProperties.STROKE);
        return;
    }

    /** Assigns a fill color for this spur. */
    public void setFillColor(Paint newFillColor) {
        if (Objects.equals(newFillColor, fillColor)) return;
        fillColor = newFillColor;
        setChanged(PresentationProperties.FILL);
    }

    /**
     * Returns the line color of the spur in case the color is an instance of {@link Color}.
     *
     * @return the line color of the spur.
     */
    public Color getLineColor() {
        // Returns null when the paint is a Texture or any other non-Color paint.
        return lineColor instanceof Color ? (Color) lineColor : null;
    }

    /**
     * Returns the line color of the spur in case the color is an instance of {@link Texture}.
     *
     * @return the line color of the spur.
     */
    public Texture getLineTexture() {
        return lineColor instanceof Texture ? (Texture) lineColor : null;
    }

    /**
     * Returns the fill color of the spur in case the color is an instance of {@link Color}.
     *
     * @return the fill color of the spur.
     */
    public Color getFillColor() {
        return fillColor instanceof Color ? (Color) fillColor : null;
    }

    /**
     * Returns the fill color of the spur in case the color is an instance of {@link Texture}.
     *
     * @return the fill color of the spur.
     */
    public Texture getFillTexture() {
        return fillColor instanceof Texture ? (Texture) fillColor : null;
    }

    @MireMexInternalAPI
    public boolean isSplit() {
        if (pairedPort == null && !(pairedPort instanceof ConveyorPortImpl)) return false;
        return !((ConveyorPortImpl) pairedPort).getOutgoingPaths().isEmpty();
    }

    @MireMexInternalAPI
    public boolean isMerge() {
        if (pairedPort == null && !(pairedPort instanceof ConveyorPortImpl)) return false;
        return !((ConveyorPortImpl) pairedPort).getIncomingPaths().isEmpty();
    }

    @Override
    protected String getTypeName() {
        return "MarkupConveyorSplitMerge";
    }

    @Override
    protected void addDrawProperties(List<String> propertyNames, List<String> propertyValues) {
        super.addDrawProperties(propertyNames, propertyValues);

        if (isChanged(PresentationProperties.SHAPE)) {
            // The outline is rebuilt on every SHAPE change.
            buildShapeSegments();
            PresentationProperties.add(propertyNames, propertyValues, "d", SegmentUtils.toPathString(shapeSegments));
            PresentationProperties.add(propertyNames, propertyValues, "3d-d", SegmentUtils.to3dPathString(shapeSegments));
            PresentationProperties.add(propertyNames, propertyValues, "3d-area", SegmentUtils.to3dPathString(shapeSegments));
            PresentationProperties.add(propertyNames, propertyValues, "3d-line-width", 1);
            // The 3D body height is one eighth of the line width, for example 1.25 for a width of
            // 10.
            PresentationProperties.add(propertyNames, propertyValues, "3d-z-height", conveyor.getLineWidth() * 0.125);
            PresentationProperties.add(propertyNames, propertyValues, "3d-z", getBaseZ());
        }

        if (isChanged(PresentationProperties.FILL)) {
            PresentationProperties.add(propertyNames, propertyValues, "fill", fillColor);
        }
        if (isChanged(PresentationProperties.STROKE)) {
            PresentationProperties.add(propertyNames, propertyValues, "stroke", lineColor);
        }
    }

    /**
     * Builds the closed outline of the spur shape used for drawing.
     */
    private void buildShapeSegments() {
        // A direction of +1 puts the shape on the right of the main conveyor.
        int direction = onRightSide ? 1 : -1;

        double offsetBeforeSpur = 0;
        double offsetAfterSpur = 0;
        List<MarkupSegment> otherOutlineSegments = null;
        if (pairedPort != null) {
            ConveyorPortImpl thisPort = (ConveyorPortImpl) pairedPort;
            boolean isSplit = thisPort.getOutgoingPaths().size() > 0;
            ConveyorPath otherPath = isSplit ? thisPort.getOutgoingPaths().get(0) : thisPort.getIncomingPaths().get(0);

            Position spurPosition = isSplit ? otherPath.getStartPosition() : otherPath.getEndPosition();
            // Height is made relative to the spur's base, which is sent separately as 3d-z.
            spurPosition.z -= getBaseZ();
            double spurDirection = spurPosition.rotation;
            // Both angles are perpendicular to the other path at its connecting end. A split path
            // points away from the main conveyor, so the sign swap keeps point 1 and point 2 on
            // the same sides as for a merge.
            double angle1 = spurDirection - (isSplit ? -1 : 1) * direction * Math.PI / 2;
            double angle2 = spurDirection + (isSplit ? -1 : 1) * direction * Math.PI / 2;
            double offsetX1 = 0.5 * otherPath.getLineWidth() * Math.cos(angle1);
            double offsetY1 = 0.5 * otherPath.getLineWidth() * Math.sin(angle1);
            double offsetX2 = 0.5 * otherPath.getLineWidth() * Math.cos(angle2);
            double offsetY2 = 0.5 * otherPath.getLineWidth() * Math.sin(angle2);
            double outlinePoint1X = spurPosition.x + offsetX1;
            double outlinePoint1Y = spurPosition.y + offsetY1;
            double outlinePoint2X = spurPosition.x + offsetX2;
            double outlinePoint2Y = spurPosition.y + offsetY2;

            otherOutlineSegments = new ArrayList<>();
            // With a paired port, the far edge of the shape is a single line across the other
            // path's width at its connecting end.
            otherOutlineSegments.add(new MarkupSegmentLine(outlinePoint1X, outlinePoint1Y, spurPosition.z, outlinePoint2X, outlinePoint2Y, spurPosition.z));

            // Sets the footprint along the main conveyor. Each side starts at the other path's
            // width and shrinks by width times |cos| on the side the transition leans to. With
            // width 10 and a connection angle of pi/3, c is -0.5, so 5 pixels are kept before the
            // spur offset and 10 after.
            double cosOfConnectAngle = -Math.cos(getConnectionAngle());
            offsetBeforeSpur = otherPath.getLineWidth() * (cosOfConnectAngle < 0 ? -cosOfConnectAngle : 0);
            offsetAfterSpur = otherPath.getLineWidth() * (cosOfConnectAngle > 0 ? cosOfConnectAngle : 0);
            offsetBeforeSpur = otherPath.getLineWidth() - offsetBeforeSpur;
            offsetAfterSpur = otherPath.getLineWidth() - offsetAfterSpur;
        } else {
            // When unpaired, the shape spans one line width on each side of the spur offset.
            offsetBeforeSpur = conveyor.getLineWidth();
            offsetAfterSpur = conveyor.getLineWidth();
        }

        double size = direction * conveyor.getLineWidth();
        double offsetStart = getOffset() - offsetBeforeSpur;
        double offsetEnd = getOffset() + offsetAfterSpur;

        List<MarkupSegment> segmentList = new ArrayList<>();
        for (int i = 0; i < conveyor.getSegmentCount(); i++) {
            segmentList.add(conveyor.getSegment(i));
        }

        // The near edge runs along the main conveyor's own edge, half a line width from the
        // centerline on the spur side.
        List<MarkupSegment> outlineSegments = SegmentUtils.offsetSegments(segmentList, 0.5 * size);
        CircularCurveImpl curve = new CircularCurveImpl(segmentList);

        // Centerline offsets are mapped onto the shifted outline, whose length differs from the
        // centerline's on bends.
        double outlineStart = SegmentUtils.toSegmentOffset(offsetStart, curve, outlineSegments);
        double outlineEnd = SegmentUtils.toSegmentOffset(offsetEnd, curve, outlineSegments);

        outlineSegments = SegmentUtils.subSegments(outlineSegments, outlineStart, outlineEnd);

        if (pairedPort == null) {
            // When unpaired, the far edge is a second parallel curve 1.5 line widths out, giving a
            // strip one line width wide beside the conveyor.
            otherOutlineSegments = SegmentUtils.offsetSegments(segmentList, 1.5 * size);

            double otherStart = SegmentUtils.toSegmentOffset(offsetStart, curve, otherOutlineSegments);
            double otherEnd = SegmentUtils.toSegmentOffset(offsetEnd, curve, otherOutlineSegments);

            otherOutlineSegments = SegmentUtils.subSegments(otherOutlineSegments, otherStart, otherEnd);
        }

        // These lines join the two edges at both ends. Both edge lists must be non-empty.
        MarkupSegmentLine segmentToCloseTop = SegmentUtils.createLine(otherOutlineSegments.get(0).getStart(null), outlineSegments.get(0).getStart(null));
        MarkupSegmentLine segmentToCloseBottom = SegmentUtils.createLine(outlineSegments.get(outlineSegments.size() - 1).getEnd(null), otherOutlineSegments.get(otherOutlineSegments.size() - 1).getEnd(null));
        List<MarkupSegment> otherBottomOutlineSegments = SegmentUtils.reverse(otherOutlineSegments);
        // Near edge forward, bottom line, far edge reversed, then top line form one closed loop.
        shapeSegments = new ArrayList<>();
        shapeSegments.addAll(outlineSegments);
        SegmentUtils.addSegment(shapeSegments, segmentToCloseBottom);
        shapeSegments.addAll(otherBottomOutlineSegments);
        SegmentUtils.addSegment(shapeSegments, segmentToCloseTop);
    }

    /** Used for representing the transition, disables editing */
    private class ReadOnlyPathView extends ConveyorPath<T> {
        private static final long serialVersionUID = 462199665696474355L;

        /**
         * Getters delegate to the paired path so the transition shows its width, gap and line
         * width; the matching setters throw UnsupportedOperationException.
         */
        private final ConveyorPath<?> basePath;

        @MireMexInternalAPI
        ReadOnlyPathView(ConveyorPath<?> basePath) {
            this.basePath = basePath;
        }

        @Override
        public double getGap(LengthUnits lengthUnits) {
            return basePath.getGap(lengthUnits);
        }

        @Override
        public void setGap(double gap, LengthUnits lengthUnits) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getWidth(LengthUnits lengthUnits) {
            return basePath.getWidth(lengthUnits);
        }

        @Override
        public void setWidth(double width, LengthUnits lengthUnits) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getLineWidth() {
            return basePath.getLineWidth();
        }

        @Override
        public void setLineWidth(double width) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getName() {
            // The name has the form spur{path}, for example "spur1{conveyor2}". String.valueOf
            // turns a null spur name into "null".
            return new StringBuilder(String.valueOf(ConveyorSpur.this.getName())).append("{").append(basePath.getName()).append("}").toString();
        }

        @Override
        public String getFullName() {
            return new StringBuilder(String.valueOf(ConveyorSpur.this.getFullName())).append("{").append(basePath.getName()).append("}").toString();
        }
    }

}
