/*
 * Draws a conveyor belt along a curve of segments and colors it by batches read from a
 * BulkConveyorDataSource. Geometry queries go to an inner CircularCurve whose initialization and
 * error hooks call back into the belt's freeze checks and error builders. checkOwner initializes
 * the curve. createTrackPaint then maps each batch length onto a sub-path of the curve, and
 * updateDynamicProperties marks the belt dirty when batch lengths or the shift change.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.drawing.CircularCurveElement;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class BulkConveyorBelt
    extends AbstractFluidMarkup<BulkConveyorDataSource>
{
    private static final long serialVersionUID = 1L;
    private double lineWidth;
    /**
     * Curve that holds the segments. Both constructors build the same anonymous subclass, so its
     * checks follow this belt's frozen state.
     */
    private final CircularCurve curve;
    /**
     * Hash of the last seen batch lengths and unit shift, compared in updateDynamicProperties; it
     * starts at 0.
     */
    private int dataHash;
    
    public BulkConveyorBelt() {
        this.curve = new CircularCurve(){
            private static final long serialVersionUID = 5783980319575335873L;
            
            @Override
            void checkInitialized() {
                BulkConveyorBelt.this.checkFrozen();
            }
            
            @Override
            void checkNotInitialized() {
                BulkConveyorBelt.this.checkNotFrozen();
            }
            
            @Override
            RuntimeException error(final String s) {
                return BulkConveyorBelt.this.error(s);
            }
            
            @Override
            RuntimeException error(final String s, final Object... array) {
                return BulkConveyorBelt.this.formatError(s, array);
            }
        };
        this.dataHash = 0;
        this.paint = UtilitiesColor.markupDefaultBulkConveyorBelt;
    }
    
    /**
     * Adds the segments before initialize runs. In the no-argument constructor lineWidth stays 0,
     * so draw then paints nothing.
     */
    public BulkConveyorBelt(final Agent owner, final ShapeDrawMode shapeDrawMode, final boolean visible, final double lineWidth, final Paint paint, final MarkupSegment... segments) {
        super(owner, shapeDrawMode, visible, paint);
        this.curve = new CircularCurve(){
            private static final long serialVersionUID = 5783980319575335873L;
            
            @Override
            void checkInitialized() {
                BulkConveyorBelt.this.checkFrozen();
            }
            
            @Override
            void checkNotInitialized() {
                BulkConveyorBelt.this.checkNotFrozen();
            }
            
            @Override
            RuntimeException error(final String s) {
                return BulkConveyorBelt.this.error(s);
            }
            
            @Override
            RuntimeException error(final String s, final Object... array) {
                return BulkConveyorBelt.this.formatError(s, array);
            }
        };
        this.dataHash = 0;
        for (final MarkupSegment element : segments) {
            this.curve.addSegment(element);
        }
        this.lineWidth = lineWidth;
        this.initialize();
    }
    
    public void setLineWidth(final double lineWidth) {
        this.lineWidth = lineWidth;
        this.markDirty(BulkConveyorBelt.FLAG_LINE_WIDTH);
    }
    
    public double getLineWidth() {
        return this.lineWidth;
    }
    
    /**
     * Accepts only straight line segments, while the constructor accepts any MarkupSegment.
     */
    public void addSegment(final MarkupSegmentLine markupSegmentLine) {
        this.curve.addSegment(markupSegmentLine);
    }
    
    public int getSegmentCount() {
        return this.curve.getSegmentCount();
    }
    
    public MarkupSegment getSegment(final int index) {
        return this.curve.getSegment(index);
    }
    
    public Iterator<MarkupSegment> iterator() {
        return this.curve.iterator();
    }
    
    public Point getStartPoint(final Point point) {
        return this.curve.getStartPoint(point);
    }
    
    public Point getStartPoint() {
        return this.getStartPoint(null);
    }
    
    public Point getEndPoint(final Point point) {
        return this.curve.getEndPoint(point);
    }
    
    public Point getEndPoint() {
        return this.getEndPoint(null);
    }
    
    public Position getStartPosition(final Position position) {
        return this.curve.startPosition(position);
    }
    
    public Position getStartPosition() {
        return this.getStartPosition(null);
    }
    
    public Position getEndPosition(final Position position) {
        return this.curve.endPosition(position);
    }
    
    public Position getEndPosition() {
        return this.getEndPosition(null);
    }
    
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length() {
        return this.curve.length();
    }
    
    public final double length(final LengthUnits lengthUnits) {
        // Requires the belt to be frozen, then converts the pixel length into the requested units.
        this.checkFrozen();
        return this.getSpace().toLengthUnits(this.length(), lengthUnits);
    }
    
    public final Point getPointAtOffset(final double offset, final Point point) {
        return this.curve.getPointAtOffset(offset, point);
    }
    
    public final Point getPointAtOffset(final double offset, final LengthUnits lengthUnits, final Point point) {
        // Converts the offset to pixels before walking the curve.
        return this.getPointAtOffset(getSpace().toPixels(offset, lengthUnits), point);
    }
    
    public final Position getPositionAtOffset(final double offset, final Position position) {
        return this.curve.getPositionAtOffset(offset, position);
    }
    
    public final Position getPositionAtOffset(final double offset, final LengthUnits lengthUnits, final Position position) {
        return this.getPositionAtOffset(getSpace().toPixels(offset, lengthUnits), position);
    }
    
    @Override
    void checkOwner() {
        super.checkOwner();
        this.curve.initialize();
    }
    
    @Override
    public boolean contains(final double x, final double y) {
        // A squared tolerance of 1e-8 is a distance of 1e-4.
        return this.containsSq(x, y, 1.0E-8);
    }
    
    public boolean contains(final double x, final double y, final double distance) {
        return this.containsSq(x, y, Utilities.sqr(distance));
    }
    
    public boolean containsSq(final double x, final double y, final double distanceSq) {
        return this.curve.containsSq(x, y, distanceSq);
    }
    
    public void startDrawing(final double x, final double y, final double z) {
        this.curve.startDrawing(x, y, z);
    }
    
    @Override
    public void draw(final Panel panel, final Graphics2D graphics2D, final AffineTransform affineTransform, final boolean publicOnly) {
        // Nothing is drawn when the width is zero or negative.
        if (this.checkEnabled(publicOnly) && !(this.lineWidth <= 0.0)) {
            LineArrowGeometry.draw(panel, graphics2D, affineTransform, this, this.paint);
        }
    }
    
    @Override
    protected final int getElementCount() {
        // Three slots, filled by createElements in order: track paint, base color and the flag
        // reset.
        return super.getElementCount() + 3;
    }
    
    @Override
    protected final DrawCommand[] createElements() {
        final DrawCommand[] array = super.createElements();
        final int offset = super.getElementCount();
        array[offset] = this.createTrackPaint();
        array[offset + 1] = this.createBaseColor();
        array[offset + 2] = this.resetFlags();
        return array;
    }
    
    @Override
    RotationCommand createTransformElement() {
        // Curve points are absolute, so the transform stays at the origin with unit scale and no
        // rotation.
        return new RotationCommand(this, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 0.0);
    }
    
    @Override
    protected DrawCommand createTrackPaint() {
        // The three lists stay index-aligned. Every batch adds one entry to each list, with an
        // empty path when its color is null or its length is zero.
        final List batchPaths = new ArrayList();
        final List batchColors = new ArrayList();
        final List batchDensities = new ArrayList();
        double shift = 0.0;
        double densityShift = 0.0;
        final double markStep = this.lineWidth / 6.0;
        if (this.dataSource != null) {
            double position = 0.0;
            // Maps data-source length onto curve pixels. A 200-pixel curve with a source length of
            // 50 gives scale 4, so a batch of 10 covers 40 pixels.
            final double scale = this.curve.totalLength / this.dataSource.getLength();
            // Batches run from the last index to the first, so the highest index occupies the
            // start of the curve and position accumulates toward its end.
            for (int i = this.dataSource.numberOfBatches() - 1; i >= 0; --i) {
                final double batchLength = this.dataSource.getBatchLength(i) * scale;
                List path = Collections.emptyList();
                if (this.dataSource.getBatchColor(i) != null && !MarkupGeometry.isZero(batchLength)) {
                    path = MarkupGeometry.subPath(this.curve.segments, position, position + batchLength);
                }
                batchPaths.add(path);
                batchColors.add(this.dataSource.getBatchColor(i));
                batchDensities.add((float)this.dataSource.getBatchDensity(i));
                position += batchLength;
            }
            shift = this.getBatchShift(this.lineWidth);
            // The dot radius is 90% of half the mark step; with lineWidth 12 the step is 2 and the
            // radius 0.9. The density shift is the shift along the dot's circumference divided by
            // the radius, which gives an angle in radians.
            final double radius = 0.9 * markStep / 2.0;
            densityShift = this.getBatchShift(Math.TAU * radius) / radius;
        }
        // Without a data source the lists are empty and both shifts stay zero.
        return new CircularCurveElement(this, this.curve, batchPaths, batchColors, batchDensities, (float)this.lineWidth, markStep, this.paint, shift, densityShift);
    }
    
    /**
     * Passes the period's share of the curve length to the data source, scales the result back by
     * the length and reduces it modulo the period. For example, period 12 on a 200-pixel curve
     * passes 0.06 and returns the result times 200 modulo 12.
     */
    private double getBatchShift(final double period) {
        final float totalLength = (float)this.curve.length();
        return this.dataSource.calculateMarkupShift(period / totalLength / 1.0) * totalLength % period;
    }
    
    @Override
    @MireMexCustomProposalPriority(-2)
    public void updateDynamicProperties(final boolean force) {
        // Only the batch lengths and the unit shift enter the hash, so a change in color or
        // density alone does not mark the belt dirty. A changed hash marks FLAG_LINE_WIDTH.
        if (this.dataSource != null) {
            final int numberOfBatches = this.dataSource.numberOfBatches();
            final Object[] array = new Object[numberOfBatches + 1];
            for (int i = 0; i < numberOfBatches; ++i) {
                array[i] = this.dataSource.getBatchLength(i);
            }
            array[numberOfBatches] = this.dataSource.calculateMarkupShift(1.0);
            final int hash = Objects.hash(array);
            if (this.dataHash != hash) {
                this.dataHash = hash;
                this.markDirty(BulkConveyorBelt.FLAG_LINE_WIDTH);
            }
        }
    }
}
