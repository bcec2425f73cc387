/*
 * Draws a stop line across a range of lanes on one side of a road, colored by its current signal
 * state. Lane bounds are checked against that side's lane count during initialization. setState
 * updates the state and notifies the single registered listener. The line's geometry is computed
 * on first draw and reused afterwards.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.EnumSet;

public class StopLine extends AbstractRoadSidePart implements ISignalable {

    private static final long serialVersionUID = -3723653727144668658L;

    public enum StopLineType {
        SPEED_LIMIT,
        YIELD,
        END_OF_LIMITS
    }

    /**
     * Each signal carries the color used to draw the line; NONE is the initial state.
     */
    public enum Signal {
        RED(UtilitiesColor.red),
        YELLOW(UtilitiesColor.yellow),
        GREEN(UtilitiesColor.green),
        NONE(UtilitiesColor.lightGrey),
        ;
        private final Color color;

        Signal(Color red) {
            color = red;
        }

        public Color getColor() {
            return color;
        }
    }

    private EnumSet<StopLineType> lineTypes = EnumSet.noneOf(StopLineType.class);

    private Signal currentState = Signal.NONE;

    @MireMexCustomSerialization
    private transient StopLineStateChangeListener listener;

    private int laneStart;

    private int laneEnd;

    private Path2D linePath;

    // Lane range must lie within the lanes of the chosen road side
    private void checkLanes() {
        int lanesNumber = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();
        if (laneStart < 0 || laneEnd < laneStart || laneEnd >= lanesNumber) {
            error("Not existing lanes specified");
        }
    }

    public StopLine() {
        super();
    }

    public StopLine(Road road, ShapeDrawMode drawMode, boolean isOnFloor, boolean onForwardSide,
                    double offset, int laneStart, int laneEnd) {
        // base
        super(road, drawMode, isOnFloor, onForwardSide, offset);
        // own
        this.laneStart = laneStart;
        this.laneEnd = laneEnd;
        // final
        initialize();
    }

    // overrides
    @Override
    void checkOwner() {
        super.checkOwner();
        // own
        checkLanes();
    }

    public int getLaneStart() {
        return laneStart;
    }

    public void setLaneStart(int owner) {
        requireNotInitialized();
        laneStart = owner;
    }

    public int getLaneEnd() {
        return laneEnd;
    }

    public void setLaneEnd(int name) {
        requireNotInitialized();
        laneEnd = name;
    }

    /**
     * Notifies the listener on every call, even when the state does not change.
     */
    public void setState(Signal nextState) {
        currentState = nextState;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    @MireMexInternalAPI
    public void registerListener(StopLineStateChangeListener stopLineStateChangeListener) {
        // Only one listener may be held; a second registration is reported as an error.
        if (listener != null) {
            error("Listener is already registered. There may be only one listener. Reset it to null before changing.");
        }
        listener = stopLineStateChangeListener;
    }

    public Signal getCurrentState() {
        return currentState;
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform i, boolean finalRun) {
        // Built once and cached; later draws reuse this path.
        if (linePath == null) {
            // A throwaway curve over the road's segments, whose error and initialization checks do
            // nothing, used only to find the position at this line's offset.
            CircularCurve c = new CircularCurve() {
                @Override
                RuntimeException error(String text) {
                    return null;
                }

                @Override
                RuntimeException error(String text, Object... args) {
                    return null;
                }

                @Override
                void checkInitialized() {

                }

                @Override
                void checkNotInitialized() {

                }
            };

            for (int i1 = 0; i1 < road.getSegmentCount(); i1++) {
                c.addSegment(road.getSegment(i1));
            }
            c.initialize();
            Position position = c.getPositionAtOffset(getOffset(), new Position());
            // Turns a quarter turn from the road direction, to the left for the forward side and
            // to the right for the backward side, so the line runs across the lanes.
            double angle = position.rotation + (onForwardSide ? Math.PI / 2 : -Math.PI / 2);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // 10 pixels is used when the road has no network to give a lane width.
            double laneWidth = 10;
            if (road.getRoadNetwork() != null) {
                laneWidth = road.getRoadNetwork().getLaneWidthInPixels();
            }
            int lanesNumber = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();
            double delimeterWidth = road.getDelimeterWidth()/2;
            // Distances from the road center: with 3 lanes, laneStart 0, laneEnd 1, lane width 10
            // and delimiter width 4, delLaneEnd = 2 + 10*1 = 12 and delLaneStart = 2 + 10*3 = 32.
            double delLaneEnd = delimeterWidth + laneWidth * (lanesNumber - getLaneEnd() - 1);
            double delLaneStart = delimeterWidth + laneWidth * (lanesNumber - getLaneStart());
            Point end = new Point(position.x + (delLaneEnd * cos), position.y + (delLaneEnd * sin));
            Point start = new Point(position.x + (delLaneStart * cos), position.y + (delLaneStart * sin));
            linePath = new Path2D.Float(Path2D.WIND_EVEN_ODD);
            linePath.moveTo(end.x, end.y);
            linePath.lineTo(start.x, start.y);
        }
        // Drawn 2 pixels wide in the color of the current signal.
        LineArrowGeometry.drawPath(g, linePath, PathDrawingType.PATH_LINE, 2f, currentState.getColor());
    }
}
