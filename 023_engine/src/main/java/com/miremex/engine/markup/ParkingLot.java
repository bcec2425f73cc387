package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parking lot with slots for cars
 */
public class ParkingLot extends AbstractRoadSidePart {

    /**
     * Changing this value makes previously serialized lots fail to deserialize.
     */
    private static final long serialVersionUID = -5501833494893390820L;

    private Type parkingType = Type.PARALLEL;

    private int spaceCount = 5;
    private double parkingSpaceLength = 5.0;
    private double parkingSpaceWidth = 2.5;

    /**
     * Filled by prepare and read only by createTemporaryVisualization; holds one closed outline
     * per space.
     */
    @Deprecated
    private List<List<MarkupSegment>> spaceSegments = new ArrayList<>();

    /**
     * Transient, so the data source is not written by default serialization.
     */
    @MireMexCustomSerialization
    private transient ParkingLotDataSource dataSource;

    private List<MarkupSegment> lotSegments;
    /**
     * Built from lotSegments on the first draw and reused on later draws.
     */
    private Path2D lotPath;

    public ParkingLot() {
    }

    public ParkingLot(Road road, ShapeDrawMode drawMode, boolean onForwardLanes, boolean useMarks,
                      double offsetInMeters, Type parkingType, int spaceCount,
                      double parkingSpaceWidth, double parkingSpaceLength) {
        super(road, drawMode, onForwardLanes, useMarks, offsetInMeters);
        this.parkingType = parkingType;
        this.spaceCount = spaceCount;
        this.parkingSpaceWidth = parkingSpaceWidth;
        this.parkingSpaceLength = parkingSpaceLength;
        initialize();
    }

    /**
     * Sets data source for the parking lot
     *
     * @param dataSource data source for the lot
     */
    @MireMexInternalAPI
    public void setDataSource(ParkingLotDataSource dataSource) {
        if (dataSource == null)
            formatError(UiMessages.nullParameter, "dataSource");

        // Setting the same source again is a no-op; a different source after one is set is
        // reported as an error, so a source is meant to be set once.
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            formatError(UiMessages.dataSourceAlreadySet, dataSource);
        }

        this.dataSource = dataSource;
    }

    /**
     * Returns the number of free space slots
     *
     * @return the number of free space slots
     */
    public int nFree() {
        // With no data source there are no cars, so every space counts as free.
        return dataSource == null ? nSpaces() : dataSource.nFree();
    }

    /**
     * Returns the index of random free slot
     *
     * @return the index of random free slot
     */
    public int randomFreeSpaceIndex() {
        // With no data source the index is drawn at random by the owner rather than from actual
        // occupancy.
        return dataSource == null ? owner.uniform_discr(nSpaces() - 1) : dataSource.randomFreeSpaceIndex();
    }

    /**
     * Returns the car on the specified parking slot
     *
     * @param parkingSpaceIndex index of the space to check
     * @return the car on the specified parking slot or null if there is no car on this slot
     */
    public Agent getCarOnSpace(int parkingSpaceIndex) {
        // With no data source the lot reports no cars: null here, 0 in nCars and an empty list in
        // getCars.
        return dataSource == null ? null : dataSource.getCarOnSpace(parkingSpaceIndex);
    }

    /**
     * Returns the number of cars on this lot
     *
     * @return the number of cars on this lot
     */
    public int nCars() {
        return dataSource == null ? 0 : dataSource.nCars();
    }

    /**
     * Returns all the cars on this lot
     *
     * @return all the cars on this lot
     */
    public List<Agent> getCars() {
        return dataSource == null ? Collections.<Agent>emptyList() : dataSource.getCars();
    }

    /**
     * Returns an array of free space indexes
     * ({@link ParkingLot#getCarOnSpace(int)} returns
     * null for a  space with such index)
     *
     * @return an array of free space indexes
     */
    public int[] getFreeSpaceIndexes() {
        if (dataSource == null) {
            // With no data source every index is free; for example, 3 spaces give {0, 1, 2}.
            int[] a= new int[nSpaces()];
            for(int i=0; i<a.length; i++) a[i] = i;
            return a;
        } else {
            return dataSource.getFreeSpaceIndexes();
        }
    }

    /**
     * Validates the parameters of the object
     */
    private void validateParameters() {
        // Written as !(x > 0) so that NaN is rejected too, which x <= 0 would let through.
        if (!(parkingSpaceWidth > 0)) formatError(UiMessages.invalidParameterValue, "parkingSpaceWidthInMeters", parkingSpaceWidth);
        if (!(parkingSpaceLength > 0)) formatError(UiMessages.invalidParameterValue, "parkingSpaceLengthInMeters", parkingSpaceLength);
        // Zero spaces is rejected as well as negative counts.
        if (spaceCount <= 0) formatError(UiMessages.invalidParameterValue, "nSpaces", spaceCount);
        if (parkingType == null) formatError(UiMessages.nullParameter, "parkingType");
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        // Parameters are checked with the owner, so invalid sizes are reported before prepare
        // turns them into geometry.
        validateParameters();
    }

    @Override
    protected void prepare() {
        super.prepare();

        double lotWidth, lotHeight;
        // The first value is the extent across the road and the second the extent along it;
        // PERPENDICULAR swaps the two space dimensions.
        switch (parkingType) {
            case PARALLEL:
                lotWidth = parkingSpaceWidth;
                lotHeight = parkingSpaceLength;
                break;
            case PERPENDICULAR:
                lotWidth = parkingSpaceLength;
                lotHeight = parkingSpaceWidth;
                break;
            default:
                throw formatError(UiMessages.invalidParameterValue, "parkingType", parkingType);
        }

        double spaceWidth = owner.toPixels(lotWidth, LengthUnits.METER);
        double spaceLength = owner.toPixels(lotHeight, LengthUnits.METER);
        // +1 for right-hand traffic and -1 otherwise; every sideways offset below is multiplied by
        // it so the lot lands on the kerb side.
        double lotDirection = roadNetwork.getDrivingDirection() == RoadConstants.DrivingDirection.RIGHT_HAND ? 1 : -1;

        double length = 0;
        final List<MarkupSegment> axis = getLaneMarkupSegments();
        for (MarkupSegment segment : axis) {
            length += segment.length();
        }
        // Lane path from the lot offset to its end, shifted half a lane width sideways onto the
        // lane edge.
        final List<MarkupSegment> offsetPath = MarkupGeometry.offsetPath(MarkupGeometry.subPath(axis, offset,
                length), lotDirection * roadNetwork.getLaneWidthInPixels() / 2.0);
        double offsetPathLength = 0;
        for (MarkupSegment segment : offsetPath) {
            offsetPathLength += segment.length();
        }

        final List<MarkupSegment> sourcePath = MarkupGeometry.subPath(offsetPath, 0, offsetPathLength);
        // Outer edge, one space width further out; each space is the area between the two edges.
        final List<MarkupSegment> offsetSourcePath = MarkupGeometry.offsetPath(sourcePath, lotDirection * spaceWidth);

        double startPosition = 0;
        double oppositeStartPosition = 0;

        for (int i = 0; i < spaceCount; i++) {

            List<MarkupSegment> spaceSegments = new ArrayList<>();
            List<MarkupSegment> segments = MarkupGeometry.subPath(sourcePath, startPosition, startPosition + spaceLength);
            List<MarkupSegment> reverseSegments = MarkupGeometry.reversePath(MarkupGeometry.subPath(offsetSourcePath,
                    oppositeStartPosition, oppositeStartPosition + spaceLength));

            // The start line joins the end of the inner edge to the start of the reversed outer
            // edge, and the end line closes back to the inner start, so the outline runs in one
            // direction.
            MarkupSegmentLine startLine = MarkupGeometry.lineBetween(segments.get(segments.size() - 1).getEnd(new Point()),
                    reverseSegments.get(0).getStart(new Point()));
            MarkupSegmentLine endLine = MarkupGeometry.lineBetween(reverseSegments.get(reverseSegments.size() - 1).getEnd(new Point()),
                    segments.get(0).getStart(new Point()));

            spaceSegments.addAll(segments);
            spaceSegments.add(startLine);
            spaceSegments.addAll(reverseSegments);
            spaceSegments.add(endLine);

            this.spaceSegments.add(spaceSegments);
        }

        double offsetMultiplier = onForwardSide ? 1 : -1;
        int lanesCount = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();
        double v = lotDirection * offsetMultiplier * roadNetwork.getLaneWidthInPixels();
        // Lateral offset to the middle of the lot strip, just past all lanes on that side; for
        // example, 2 lanes of 50 px and a 25 px space width give 112.5 px, negated on the backward
        // side or for left-hand traffic.
        double parkingOffset = (v * (lanesCount) + lotDirection * offsetMultiplier * spaceWidth / 2.0);
        // Middle of the outermost lane; for example, 2 lanes of 50 px give 75 px.
        double stripesOffset = (v * (lanesCount - 0.5));

        double length1 = spaceCount * spaceLength;
        // On the backward side the lot extends back from offset; for example, offset 100 with 4
        // spaces of 20 px covers 20..100.
        double start = onForwardSide ? offset : offset - length1;
        double end = start + length1;
        final List<MarkupSegment> axis2 = road.getAxisMarkupSegments();
        final List<MarkupSegment> stripes = MarkupGeometry.subPath(MarkupGeometry.offsetPath(axis2, stripesOffset), start, end);


        final List<MarkupSegment> axis3 = road.getAxisMarkupSegments();
        final List<MarkupSegment> lot = MarkupGeometry.offsetPath(axis3, parkingOffset);

        this.lotSegments = lot;
        // Trims the offset axis to the lot's own stretch.
        this.lotSegments = MarkupGeometry.subPath(lotSegments, start, end);


    }

    /**
     * Returns type of this parking lot
     *
     * @return type of this parking lot
     */
    public Type getParkingType() {
        return parkingType;
    }

    /**
     * Sets parking lot type
     *
     * @param parkingType parking lot type
     */
    public void setParkingType(Type parkingType) {
        // Setters work only before freezing and do not validate; values are checked in checkOwner.
        checkNotFrozen();

        this.parkingType = parkingType;
    }

    /**
     * Returns the number of parking spaces
     *
     * @return the number of parking spaces
     */
    public int nSpaces() {
        return spaceCount;
    }

    /**
     * Sets the number of parking spaces
     *
     * @param spaceCount number of parking spaces
     */
    public void setNSpaces(int spaceCount) {
        checkNotFrozen();

        this.spaceCount = spaceCount;
    }

    /**
     * Returns the length (along lot's direction) of a single parking space in pixel
     *
     * @return the length (along lot's direction) of a single parking space in pixel
     */
    public double getParkingSpaceLengthInPixels() {
        return owner.toPixels(parkingSpaceLength, LengthUnits.METER);
    }

    /**
     * Returns the length (along lot's direction) of a single parking space in the default units
     *
     * @return the length (along lot's direction) of a single parking space in the default units
     */
    public double getParkingSpaceLength() {
        return parkingSpaceLength;
    }

    /**
     * Returns the length (along lot's direction) of a single parking space in the given units
     *
     * @param units the units for parking space length
     * @return length (along lot's direction) of a single parking space in the given units
     */
    public double getParkingSpaceLength(LengthUnits units) {
        // Stored in meters and converted on each read.
        return LengthUnits.METER.convertTo(getParkingSpaceLength(), units);
    }

    /**
     * Sets the length (along lot's direction) of a single parking space in the default units
     *
     * @param parkingSpaceLength length (along lot's direction) of a single parking space in the default units
     */
    public void setParkingSpaceLength(double parkingSpaceLength) {
        checkNotFrozen();
        this.parkingSpaceLength = parkingSpaceLength;
    }

    /**
     * Sets the length (along lot's direction) of a single parking space in the given units
     *
     * @param parkingSpaceLength length (along lot's direction) of a single parking space in the given units
     */
    public void setParkingSpaceLength(double parkingSpaceLength, LengthUnits units) {
        // Converted to meters before storing, since all stored sizes are in meters.
        setParkingSpaceLength(units.convertTo(parkingSpaceLength, LengthUnits.METER));
    }

    /**
     * Returns the width of a single parking space in pixels
     *
     * @return the width of a single parking space in pixels
     */
    public double getParkingSpaceWidthInPixels() {
        return owner.toPixels(parkingSpaceWidth, LengthUnits.METER);
    }

    /**
     * Returns the width of a single parking space in the default units
     *
     * @return the width of a single parking space in the default units
     */
    public double getParkingSpaceWidth() {
        return parkingSpaceWidth;
    }

    /**
     * Returns the width of a single parking space in the given units
     *
     * @param units the units for parking space width
     * @return the width of a single parking space in the given units
     */
    public double getParkingSpaceWidth(LengthUnits units) {
        return LengthUnits.METER.convertTo(getParkingSpaceWidth(), units);
    }

    /**
     * Sets the width of a single parking space in the default units
     *
     * @param parkingSpaceWidth the width of a single parking space in the default units
     */
    public void setParkingSpaceWidth(double parkingSpaceWidth) {
        checkNotFrozen();
        this.parkingSpaceWidth = parkingSpaceWidth;
    }

    /**
     * Sets the width of a single parking space in the given units
     *
     * @param parkingSpaceWidth the width of a single parking space in the given units
     */
    public void setParkingSpaceWidth(double parkingSpaceWidth, LengthUnits units) {
        setParkingSpaceWidth(units.convertTo(parkingSpaceWidth, LengthUnits.METER));
    }

    @Override
    public void draw(Panel c, Graphics2D gr, AffineTransform matrix, boolean shadow) {

        if (lotPath == null) {
            lotPath = LineArrowGeometry.buildPath(lotSegments);
        }

        // Same type-dependent choice of dimensions as in prepare.
        double spaceWidth, spaceLength;
        switch (parkingType) {
            case PARALLEL:
                spaceWidth = parkingSpaceWidth;
                spaceLength = parkingSpaceLength;
                break;
            case PERPENDICULAR:
                spaceWidth = parkingSpaceLength;
                spaceLength = parkingSpaceWidth;
                break;
            default:
                throw formatError(UiMessages.invalidParameterValue, "parkingType", parkingType);
        }

        double width = owner.toPixels(spaceWidth, LengthUnits.METER);
        double length = owner.toPixels(spaceLength, LengthUnits.METER);

        LineArrowGeometry.drawPath(gr, lotPath, PathDrawingType.PATH_LINE, (float) width, roadNetwork.getRoadBackgroundColor());
    }

    @Deprecated
    public void createTemporaryVisualization() {
        // Cleared first so that repeated calls do not pile up shapes; this method adds nothing to
        // the guideline list.
        parkingLotBordersShapePolylines.clear();
        guidelineShapePolylines.clear();


        for (List<MarkupSegment> spaceSegment : spaceSegments) {
            parkingLotBordersShapePolylines.add(MarkupGeometry.toPolyLine(spaceSegment, 0.5, UtilitiesColor.white, roadNetwork.getRoadBackgroundColor()));
        }
    }

    @Deprecated
    public List<ShapePolyLine> guidelineShapePolylines = new ArrayList<>();
    @Deprecated
    public List<ShapePolyLine> parkingLotBordersShapePolylines = new ArrayList<>();

    @Deprecated
    private void drawVisualization(Panel c, Graphics2D gr, AffineTransform matrix, boolean shadow) {
        createTemporaryVisualization();

        // The shapes are rebuilt on every call, even when debug info is hidden.
        if (!debugInfoVisible) {
            return;
        }

        for (ShapePolyLine shape : parkingLotBordersShapePolylines) {
            shape.draw(c, gr, matrix, true);
        }

        for (ShapePolyLine shape : guidelineShapePolylines) {
            shape.draw(c, gr, matrix, true);
        }
    }

    /**
     * Available parking lot types
     */
    public enum Type {
        PARALLEL, PERPENDICULAR
    }
}
