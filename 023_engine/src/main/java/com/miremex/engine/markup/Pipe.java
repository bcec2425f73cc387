/*
 * Draws a pipe along a chain of segments held in an inner curve and fills it from the batches
 * reported by an optional data source. Geometry queries such as points, positions, length and
 * containment are passed to the curve, and the curve's own initialization checks and errors are
 * routed back through this pipe. Drawing adds three commands after the inherited ones: a gradient
 * built from batch colors, sizes, capacity and a markup shift, then a base color, then a
 * fill-color paint. updateDynamicProperties hashes the batch sizes and the shift, and marks the
 * layer dirty when that hash changes.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RadialGradientCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The markup element that draws a pipe along a chain of segments and shows the fluid batches supplied by its
 * data source.
 */
public class Pipe extends AbstractFluidMarkup<PipeDataSource> {
  private static final Color DEFAULT_COLOR = new Color(0x40FFFFFF, true);

  private static final long serialVersionUID = 1L;

  /**
   * The curve's initialized and not-initialized checks are mapped onto this pipe's frozen and
   * not-frozen checks, and its errors are built by the pipe, so curve failures are reported
   * against this element.
   */
  private final CircularCurve curve = new CircularCurve() {
    private static final long serialVersionUID = 5783980319575335873L;

    @Override
    void checkInitialized() {
      Pipe.this.checkFrozen();
    }

    @Override
    void checkNotInitialized() {
      Pipe.this.checkNotFrozen();
    }

    @Override
    RuntimeException error(String str) {
      return Pipe.this.error(str);
    }

    @Override
    RuntimeException error(String str, Object... args) {
      return Pipe.this.formatError(str, args);
    }
  };

  private double diameter;
  private Color fillColor = DEFAULT_COLOR;
  /**
   * A negative value means the arc length has not been computed yet; computeMarkupShift fills it
   * on first use and nothing shown here resets it.
   */
  private double cachedLength = -1;
  /**
   * Hash of the last batch sizes and shift seen by updateDynamicProperties; a change triggers a
   * redraw.
   */
  private int batchHash = 0;

  /**
   * Only the paint is set here, so the diameter stays 0 and draw skips the pipe until setDiameter
   * is called.
   */
  public Pipe() {
    paint = UtilitiesColor.markupDefaultPipe;
  }

  public Pipe(Agent owner, ShapeDrawMode drawMode, boolean trackingStickyCoordinates, double diameter, Paint paint,
      MarkupSegment... segments) {
    super(owner, drawMode, trackingStickyCoordinates, paint);
    setDiameter(diameter);

    // Segments are appended in array order before initialize() runs.
    for (MarkupSegment segment : segments) {
      curve.addSegment(segment);
    }
    initialize();
  }

  public void addSegment(MarkupSegmentLine segment) {
    curve.addSegment(segment);
  }

  public int getSegmentCount() {
    return curve.getSegmentCount();
  }

  public MarkupSegment getSegment(int index) {
    return curve.getSegment(index);
  }

  public Iterator<MarkupSegment> iterator() {
    return curve.iterator();
  }

  public Point getStartPoint(Point result) {
    return curve.getStartPoint(result);
  }

  public Point getStartPoint() {
    return getStartPoint(null);
  }

  public Point getEndPoint(Point result) {
    return curve.getEndPoint(result);
  }

  public Point getEndPoint() {
    return getEndPoint(null);
  }

  public Position getStartPosition(Position result) {
    return curve.startPosition(result);
  }

  public Position getStartPosition() {
    return getStartPosition(null);
  }

  public Position getEndPosition(Position result) {
    return curve.endPosition(result);
  }

  public Position getEndPosition() {
    return getEndPosition(null);
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public final double length() {
    return curve.length();
  }

  /**
   * The pipe must be frozen; the pixel length from the curve is then converted into the requested
   * units.
   */
  public final double length(LengthUnits units) {
    checkFrozen();
    return getSpace().toLengthUnits(length(), units);
  }

  public final Point getPointAtOffset(double offset, Point result) {
    return curve.getPointAtOffset(offset, result);
  }

  public final Point getPointAtOffset(double offset, LengthUnits units, Point result) {
    return getPointAtOffset(getSpace().toPixels(offset, units), result);
  }

  public final Position getPositionAtOffset(double offset, Position result) {
    return curve.getPositionAtOffset(offset, result);
  }

  public final Position getPositionAtOffset(double offset, LengthUnits units, Position result) {
    return getPositionAtOffset(getSpace().toPixels(offset, units), result);
  }

  public double getDiameter() {
    return diameter;
  }

  public void setDiameter(double diameter) {
    this.diameter = diameter;
  }

  @Override
  void checkOwner() {
    super.checkOwner();
    // The curve is initialized as part of the owner check, so its segment data is ready once the
    // owner is validated.
    curve.initialize();
  }

  @Override
  public boolean contains(double x, double y) {
    // The squared tolerance 1e-8 corresponds to a distance of 1e-4.
    return containsSq(x, y, 1e-8);
  }

  public boolean contains(double x, double y, double maxDistance) {
    // The tolerance is squared before the comparison, for example a maxDistance of 2 becomes 4.
    return containsSq(x, y, Utilities.sqr(maxDistance));
  }

  public boolean containsSq(double x, double y, double maxDistanceSq) {
    return curve.containsSq(x, y, maxDistanceSq);
  }

  public void startDrawing(double x, double y, double z) {
    curve.startDrawing(x, y, z);
  }

  @Override
  public void draw(Panel panel, Graphics2D graphics2D, AffineTransform parentShapeAT, boolean forClick) {
    if (!checkEnabled(forClick)) {
      return;
    }
    // A zero or negative diameter draws nothing, which includes a default-constructed pipe.
    if (diameter <= 0) {
      return;
    }
    LineArrowGeometry.drawPipe(panel, graphics2D, parentShapeAT, this, paint);
  }

  @Override
  protected final int getElementCount() {
    // These three extra slots must match the three indexes filled in createElements.
    return super.getElementCount() + 3;
  }

  @Override
  protected final DrawCommand[] createElements() {
    DrawCommand[] elements = super.createElements();

    // The inherited elements fill the first slots, and the pipe-specific commands go in the three
    // slots right after them.
    int countWithCommonElements = super.getElementCount();

    elements[countWithCommonElements] = createTrackPaint();
    elements[countWithCommonElements + 1] = createBaseColor();
    elements[countWithCommonElements + 2] = resetFlags();
    return elements;
  }

  @Override
  RotationCommand createTransformElement() {
    return new RotationCommand(this, 0, 0, 0, 1, 1, 1, 0);
  }

  @Override
  protected DrawCommand resetFlags() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, fillColor);
  }

  @Override
  protected DrawCommand createTrackPaint() {
    List<Color> batchColors;
    List<Float> batchValues;
    int batchCount;
    double capacity = 0;
    double shift = 0;
    // Without a data source the gradient gets empty lists, zero capacity and zero shift.
    batchColors = Collections.emptyList();
    batchValues = Collections.emptyList();
    if (dataSource != null) {
      batchCount = dataSource.numberOfBatches();
      batchColors = new ArrayList<>(batchCount);
      batchValues = new ArrayList<>(batchCount);
      capacity = dataSource.getCapacity();
      for (int i = 0; i < batchCount; i++) {
        batchColors.add(dataSource.getBatchColor(i));
        // Batch sizes are narrowed to float for the gradient command.
        batchValues.add((float) dataSource.getBatchSize(i));
      }
      // The shift is computed only here because computeMarkupShift reads the data source.
      shift = computeMarkupShift();
    }
    return new RadialGradientCommand(this, 0, 1f, paint, fillColor, shift, batchColors, batchValues, capacity);
  }

  private static final double MARKUP_LENGTH = 12;

  /**
   * Turns the spacing into a fraction of the arc length divided by 3 and lets the data source
   * adjust it. It then scales back to a length and wraps it modulo 12. Example with length 120:
   * 12/120/3 ≈ 0.033; a returned 0.55 gives 66 % 12 = 6.
   */
  private double computeMarkupShift() {
    if (cachedLength < 0) {
      // cache one time
      cachedLength = computeArcLength();
    }
    double shift = MARKUP_LENGTH / cachedLength / 3;
    shift = dataSource.calculateMarkupShift(shift) * cachedLength % MARKUP_LENGTH;
    return shift;
  }

  // Length of the pipe along its segments, with the corners between segments rounded off.
  private double computeArcLength() {
    // Each corner removes 2*radius from the preceding segment and adds a rounded piece. Example:
    // two segments of length 10 at a right angle with diameter 1 give radius min(5, 5, 2) = 2, so
    // 10 − 4 + 2·tan(π/4)·π/2 ≈ 7.57, plus the last segment, about 17.57. With no segments the
    // loop never runs and the result is 0.
    double length, arcLength = 0.0;
    int count = curve.segments.size();
    if (count == 1) {
      return curve.totalLength;
    }
    double blend_distance = 2 * getDiameter();
    for (int i = 1; i < count; i++) {
      MarkupSegment segment0 = curve.getSegment(i - 1);
      MarkupSegment segment1 = curve.getSegment(i);
      length = segment0.length();
      double length1 = segment1.length();
      double radius = Math.min(length / 2, Math.min(length1 / 2, blend_distance));
      // The radius is 0 only when a segment has zero length, and then the preceding segment counts
      // unchanged.
      if (radius == 0.0) {
        arcLength += length;
      } else {
        Point tmp0 = segment0.getStart(null);
        Position tmp1 = segment0.getEnd(null);
        Point tmp2 = segment1.getEnd(null);
        tmp0.sub(tmp1);
        tmp2.sub(tmp1);
        // The angle at the shared corner comes from the dot product of the vectors pointing away
        // from it toward the far ends, in the range 0 to π.
        double angle = Math.acos((tmp0.x * tmp2.x + tmp0.y * tmp2.y + tmp0.z * tmp2.z) / length / length1);
        arcLength += length - 2 * radius + radius * Math.tan(angle / 2) * (Math.PI - angle);
      }
      // The last segment has no corner after it, so its full length is added once.
      if (i == count - 1) {
        arcLength += length1;
      }
    }
    return arcLength;
  }

  @MireMexCustomProposalPriority(-2)
  @Override
  public void updateDynamicProperties(boolean frozen) {
    if (dataSource != null) {
      int numberOfBatches = dataSource.numberOfBatches();
      // The extra last slot holds the markup shift, so a moving shift also forces a redraw; batch
      // colors and capacity are not part of the hash.
      Object[] array = new Object[numberOfBatches + 1];
      for (int i = 0; i < numberOfBatches; i++) {
        array[i] = dataSource.getBatchSize(i);
      }
      array[numberOfBatches] = computeMarkupShift();
      int batchHashNew = Objects.hash(array);
      if (batchHash != batchHashNew) {
        batchHash = batchHashNew;
        markDirty(FLAG_LAYER);
      }
    }
  }

}
