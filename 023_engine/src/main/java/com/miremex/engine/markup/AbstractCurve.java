/*
 * Models a curve as an ordered chain of markup segments joined end to start, and maps a distance
 * along the whole curve to a point or position on one of those segments. addSegment calls
 * checkNotInitialized, then appends a segment. initialize then builds a running-length table.
 * getPositionAtOffset and pointAtOffset binary-search that table. Initialization checks and error
 * construction are left to subclasses.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.IPathData;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.IteratorAdapter;
import com.miremex.engine.internal.UiMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

@MireMexInternalAPI
public abstract class AbstractCurve<T extends AbstractMarkupSegment> implements IPathData, Iterable<T> {
    private static final long serialVersionUID = 6231419285507362446L;

    protected ArrayList<T> segments = new ArrayList<>();
    protected double totalLength;
    /**
     * Entry i holds the summed length of segments 0 through i; addSegment sets it to null until
     * initialize rebuilds it.
     */
    protected double[] cumulativeLengths;

    /**
     * For example, segment lengths 2, 3 and 5 give the table {2, 5, 10} and a totalLength of 10.
     */
    void initialize() {
        cumulativeLengths = new double[segments.size()];
        double sum = 0;
        for (int i = 0; i < cumulativeLengths.length; i++) {
            sum += segments.get(i).length();
            cumulativeLengths[i] = sum;
        }
        totalLength = sum;
        if (totalLength == 0) {
            error(UiMessages.ZERO_LENGTH_CURVE);
        }

        segments.trimToSize();
    }

    public void addSegment(T segment) {
        checkNotInitialized();
        segment.requireInitialized();
        if (!segments.isEmpty()) {
            AbstractMarkupSegment lastSegment = segments.get(segments.size() - 1);
            Point lastEnd = lastSegment.getEnd(null);
            Point segStart = segment.getStart(null);
            // Requiring each new start to equal the previous end keeps the curve continuous.
            if (!lastEnd.equals(segStart)) {
                error("The given segment has start point %s which doesn't match the end point of the last current segment: %s", segStart, lastEnd);
            }
        }

        segments.add(segment);

        // Cumulative lengths are no longer valid
        this.cumulativeLengths = null;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public T getSegment(int idx) {
        return segments.get(idx);
    }

    @Override
    public Iterator<T> iterator() {
        return new IteratorAdapter<>(segments.iterator());
    }

    public Point getStartPoint(Point reuse) {
        checkInitialized();
        return segments.get(0).getStart(reuse);
    }

    public Point getEndPoint(Point reuse) {
        checkInitialized();
        return segments.get(segments.size() - 1).getEnd(reuse);
    }

    public final double length() {
        checkInitialized();
        return totalLength;
    }

    public final Position getPositionAtOffset(double offset, Position reuse) {
        if (reuse == null) reuse = new Position();
        pointAtOffset(offset, reuse);
        return reuse;
    }

    void pointAtOffset(double offset, Point outputPoint) {
        checkInitialized();

        // Offsets beyond either end by less than 0.0001 are clamped to that end to absorb rounding
        // drift.
        if (offset > totalLength) {
            if (offset < totalLength + 0.0001) {
                offset = totalLength;
            } else {
                error("Offset (%s) is greater than length (%s)", offset, totalLength);
            }
        } else if (offset < 0) {
            if (offset > -0.0001) {
                offset = 0;
            } else {
                error("Offset (%s) is negative", offset);
            }
        }

        // An exact hit gives the matching index; a miss gives -(insertion point) - 1. With {2, 5,
        // 10}, offset 6 gives -3, so the index is 2. Offset 5 hits index 1.
        int searchIndex = Arrays.binarySearch(cumulativeLengths, offset);
        int index;
        if (searchIndex < 0) {
            index = -searchIndex - 1;
        } else {
            index = searchIndex;
        }

        // Subtracting the previous running total makes the offset local to the segment. Offset 6
        // becomes 1 on the third segment, and offset 5 becomes 3, the end of the second.
        if (index > 0) {
            offset -= cumulativeLengths[index - 1];
        }

        AbstractMarkupSegment seg = segments.get(index);
        // Position targets go through fillPositionAtOffset so they get position-specific filling
        // rather than only point coordinates.
        if (outputPoint instanceof Position) {
            seg.fillPositionAtOffset(offset, (Position) outputPoint);
        } else {
            seg.fillPointAtOffset(offset, outputPoint);
        }
    }

    Position startPosition(Position reuse) {
        checkInitialized();
        return segments.get(0).getStart(reuse);
    }

    Position endPosition(Position reuse) {
        checkInitialized();
        return segments.get(segments.size() - 1).getEnd(reuse);
    }

    abstract void checkInitialized();

    abstract void checkNotInitialized();

    abstract RuntimeException error(String msg);

    abstract RuntimeException error(String msgFmt, Object... args);
}
