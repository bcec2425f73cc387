package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.PathCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a railway track in the Markup: a curve made of line and arc segments, connected to up to two
 * railway switches at its ends.
 */
public class RailwayTrack extends AbstractRailwayMarkup {
    private static final long serialVersionUID = -6723077960020974080L;
    /**
     * References to the switches that are on begin/end of this track.
     */
    @MireMexCustomSerialization
    private transient RailwaySwitch startSwitch, endSwitch;
    /**
     * Defines how the track is drawn in 2D.
     *
     * @see PathDrawingType
     */
    private PathDrawingType drawingType = PathDrawingType.PATH_RAILROAD;
    /**
     * The color of the markup line.
     */
    private Paint paint = UtilitiesColor.markupDefaultTrack;
    /**
     * The width of the markup line.
     */
    private float width = 4;

    /**
     * Source of the track data.
     */
    @MireMexCustomSerialization
    private transient TrackDataSource dataSource;

    /**
     * The curve reports its errors through this track's error methods. Its initialization checks
     * map onto the track's frozen state: the curve can be edited only while the track is not
     * frozen, and is treated as initialized once the track is frozen.
     */
    private final CircularCurve curve = new CircularCurve() {
        private static final long serialVersionUID = -4999615610273023212L;

        @Override
        RuntimeException error(String message) {
            return RailwayTrack.this.error(message);
        }

        @Override
        RuntimeException error(String message, Object... args) {
            return RailwayTrack.this.formatError(message, args);
        }

        @Override
        void checkNotInitialized() {
            checkNotFrozen();
        }

        @Override
        void checkInitialized() {
            checkFrozen();
        }
    };

    /**
     * Deserialization constructor
     *
     * @see java.io.Serializable
     */
    public RailwayTrack() {
    }

    /**
     * Segments are appended in argument order before initialize(), so the curve is complete by the
     * time initialization runs. The width is narrowed to float.
     */
    public RailwayTrack(Agent owner, ShapeDrawMode drawMode, boolean selectable,
                        PathDrawingType drawingType, Paint paint, double width,
                        MarkupSegment... path) {
        super(owner, drawMode, selectable);
        this.drawingType = drawingType;
        this.paint = paint;
        this.width = (float) width;

        for (MarkupSegment s : path) {
            curve.addSegment(s);
        }

        initialize();
    }

    /**
     * Reports an error visually by painting the track red. This goes through setColor, so it
     * replaces any texture paint.
     */
    @Override
    void prepareError() {
        setColor(UtilitiesColor.red);
    }

    /**
     * Returns the switch at the start of this track.
     *
     * @return starting switch
     */
    public RailwaySwitch getStartSwitch() {
        return startSwitch;
    }

    /**
     * Package-private so that only switch code in this package links tracks to switches. Nothing
     * here checks that the switch refers back to this track.
     */
    void setStartSwitch(RailwaySwitch startSwitch) {
        this.startSwitch = startSwitch;
    }

    /**
     * Returns the switch at the end of this track.
     *
     * @return ending switch
     */
    public RailwaySwitch getEndSwitch() {
        return endSwitch;
    }

    void setEndSwitch(RailwaySwitch endSwitch) {
        this.endSwitch = endSwitch;
    }

    /**
     * Returns the switch that isn't given as a parameter.
     *
     * @param sw switch to exclude
     * @return  another switch
     */
    public RailwaySwitch getOtherSwitch(RailwaySwitch sw) {
        // Returns endSwitch only when sw is the start switch; any other argument, including null
        // or an unrelated switch, yields startSwitch. If both ends hold the same switch, the
        // result is that same switch.
        return startSwitch == sw ? endSwitch : startSwitch;
    }

    /**
     * true selects the end switch, false the start switch.
     */
    public RailwaySwitch getSwitch(boolean egdeSwitch) {
        return egdeSwitch ? endSwitch : startSwitch;
    }

    /**
     * The owner check runs first; the curve is initialized only after it passes.
     */
    @Override
    void checkOwner() {
        super.checkOwner();
        curve.initialize();
    }

    /**
     * Sets the way to draw railway in 2D view.
     *
     * @param drawingType PathDrawingType
     */
    public void setDrawingType(PathDrawingType drawingType) {
        // The drawing type can change only before the track is frozen. Color and width have no
        // such check and can change at any time.
        checkNotFrozen();
        this.drawingType = drawingType;
    }

    /**
     * Returns the way to draw railway in 2D view.
     *
     * @return PathDrawingType
     */
    public PathDrawingType getDrawingType() {
        return drawingType;
    }

    /**
     * Sets railway color.
     *
     * @param color Color
     */
    public void setColor(Color color) {
        setColor((Paint) color);
    }

    /**
     * Sets railway paint.
     *
     * @param paint Paint
     */
    public void setColor(Paint paint) {
        this.paint = paint;
    }

    /**
     * Returns the color of the markup line.
     *
     * @return the current color, or <code>null</code> if the paint is not a color.
     */
    public Color getColor() {
        // Returns null when the paint is a texture or any other non-Color paint, and also when no
        // paint is set.
        return paint instanceof Color ? (Color) paint : null;
    }

    /**
     * Returns the paint of the markup line if it is of texture type.
     *
     * @return the current texture, or <code>null</code> if the paint is not a texture.
     */
    public Texture getTexture() {
        return paint instanceof Texture ? (Texture) paint : null;
    }

    /**
     * Sets railway Width.
     *
     * @param width double
     */
    public void setWidth(double width) {
        // Stored as float, so getWidth() returns the float-rounded value.
        this.width = (float) width;
    }

    /**
     * Returns railway width.
     *
     * @return double
     */
    public double getWidth() {
        return width;
    }

    @Override
    public boolean contains(double x, double y) {
        // The tolerance is squared: 1e-8 allows points within 1e-4 pixels of the curve.
        return containsSq(x, y, 1e-8);
    }

    /**
     * Checks whether a given point lies on the RailwayTrack.
     * The third parameter specifies the maximum distance, because the RailwayTrack is assumed to be infinitely thin.
     *
     * @param x     the x coordinate of the specified point to be checked.
     * @param y     the y coordinate of the specified point to be checked.
     * @param delta maximum distance
     * @return boolean
     */
    public boolean contains(double x, double y, double delta) {
        // The tolerance is squared before the test: delta 2 accepts points within 2 pixels, passed
        // on as 4.
        return containsSq(x, y, Utilities.sqr(delta));
    }

    /**
     * Checks whether a given point lies on the RailwayTrack.
     * The third parameter specifies the squared maximum distance, because the RailwayTrack is assumed to be
     * infinitely thin.
     *
     * @param x          x coordinate of the specified point to be checked.
     * @param y          y coordinate of the specified point to be checked.
     * @param deltaSquare maximum distance squared
     * @return boolean
     */
    public boolean containsSq(double x, double y, double deltaSquare) {
        return curve.containsSq(x, y, deltaSquare);
    }

    /**
     * Sets the current point to (x,y,z).
     *
     * @param x x coordinate in pixel units
     * @param y y coordinate in pixel units
     * @param z z coordinate in pixel units
     */
    public void startDrawing(double x, double y, double z) {
        curve.startDrawing(x, y, z);
    }

    /**
     * Draws segment from current point to (x,y,z), and make current.
     *
     * @param x x coordinate in pixel units
     * @param y y coordinate in pixel units
     * @param z z coordinate in pixel units
     */
    public void lineTo(double x, double y, double z) {
        curve.lineTo(x, y, z);
    }

    /**
     * Draws arc from the current point to the point (xEnd,yEnd,zEnd) and makes that point the current one.
     *
     * @param xEnd       x coordinate of the arc end
     * @param yEnd       y coordinate of the arc end
     * @param zEnd       z coordinate of the arc end
     * @param radius     the radius of the arc
     * @param angleBegin angle between positive x direction and the radius vector of arc begin
     * @param angleEnd   angle between positive x direction and the radius vector of arc end
     */
    public void arcTo(double xEnd, double yEnd, double zEnd, double radius, double angleBegin, double angleEnd) {
        curve.arcTo(xEnd, yEnd, zEnd, radius, angleBegin, angleEnd);
    }

    /**
     * @return begin point of this markup
     */
    Point getStartPoint() {
        return curve.getStartPoint(null);
    }

    /**
     * @return end point of this markup
     */
    Point getEndPoint() {
        return curve.getEndPoint(null);
    }

    /**
     * Appends segment to the railway curve.
     *
     * @param segment a line or an arc to be appended to the end
     */
    public void addSegment(MarkupSegment segment) {
        curve.addSegment(segment);
    }

    /**
     * @return total number lines and arcs belonging to this markup.
     * @see #getSegment
     */
    public int getSegmentCount() {
        return curve.getSegmentCount();
    }

    /**
     * @param i index of the segment
     * @return selected segment of this curve
     */
    public MarkupSegment getSegment(int i) {
        return curve.getSegment(i);
    }

    /**
     * Returns an iterator over segments of this curve.
     */
    public Iterator<MarkupSegment> iterator() {
        return curve.iterator();
    }

    /**
     * Returns length of railway in pixels.
     *
     * @return double
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length() {
        return curve.length();
    }

    /**
     * Returns length of railway in the provided units.
     *
     * @param units length units to return results in
     * @return length of railway in the given units.
     */
    public final double length(LengthUnits units) {
        // The length is computed in pixels and converted through the owner's space.
        return getSpace().toLengthUnits(length(), units);
    }

    public Position getPositionAtOffset(double offset, Position pos) {
        return curve.getPositionAtOffset(offset, pos);
    }

    /**
     * Returns a square of the distance from point (x,y) to the nearest point on the RailwayTrack and sets pos to the
     * correspoding position.
     *
     * @param x   the x coordinate of the specified point.
     * @param y   the y coordinate of the specified point.
     * @param pos if not null the position of the nearest point on the RailwayTrack will be assigned to it.
     * @return the squared distance from the point to the nearest point on the RailwayTrack.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getNearestPoint(double x, double y, Point pos) {
        return curve.getNearestPoint(x, y, pos);
    }

    /**
     * Returns a square of the distance from the specified point to the nearest point of the RailwayTrack and sets pos
     * to the correspoding position.
     *
     * @param x     the x coordinate of the specified point.
     * @param y     the y coordinate of the specified point.
     * @param units units of the result returned
     * @param pos   if not null the position of the nearest point of the RailwayTrack will be assigned to it.
     * @return the squared distance from the point to the nearest point of the RailwayTrack.
     */
    public double getNearestPoint(double x, double y, LengthUnits units, Point pos) {
        return getSpace().toLengthUnits(getNearestPoint(x, y, pos), units);
    }

    /**
     * Returns a square of the distance from the specified point to the nearest point of the RailwayTrack and sets pos
     * to the correspoding position.
     *
     * @param x   the x coordinate of the specified point.
     * @param y   the y coordinate of the specified point.
     * @param z   the z coordinate of the specified point.
     * @param pos if not null the position of the nearest point on the RailwayTrack will be assigned to it.
     * @return the squared distance from the point to the nearest point of the RailwayTrack.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getNearestPoint(double x, double y, double z, Point pos) {
        return curve.getNearestPoint(x, y, z, pos);
    }

    /**
     * Returns a square of the distance from the specified point to the nearest point of the RailwayTrack and sets pos
     * to the correspoding position.
     *
     * @param x     the x coordinate of the specified point.
     * @param y     the y coordinate of the specified point.
     * @param z     the z coordinate of the specified point.
     * @param units units of the result returned
     * @param pos   if not null the position of the nearest point of the RailwayTrack will be assigned to it.
     * @return the squared distance from the point to the nearest point of the RailwayTrack.
     */
    public double getNearestPoint(double x, double y, double z, LengthUnits units, Point pos) {
        return getSpace().toLengthUnits(getNearestPoint(x, y, z, pos), units);
    }

    /**
     * Finds the point of the RailwayTrack nearest to the ray determined by point (x,y) and direction (Dx, Dy).
     *
     * @param x   Point from which ray begin
     * @param y   Point from which ray begin
     * @param Dx  Ray direction
     * @param Dy  Ray direction
     * @param pos if not null the position of the nearest point will be assigned to it.
     * @return double
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getNearestPointOnRay(double x, double y, double Dx, double Dy, Point pos) {
        return curve.getNearestPointOnRay(x, y, Dx, Dy, pos);
    }

    /**
     * Finds the point of the RailwayTrack nearest to the ray determined by point (x,y) and direction (Dx, Dy).
     *
     * @param x     Point from which ray begin
     * @param y     Point from which ray begin
     * @param Dx    Ray direction
     * @param Dy    Ray direction
     * @param units units of the result returned
     * @param pos   if not null the position of the nearest point will be assigned to it.
     * @return double
     */
    public double getNearestPointOnRay(double x, double y, double Dx, double Dy, LengthUnits units, Point pos) {
        return getSpace().toLengthUnits(getNearestPointOnRay(x, y, Dx, Dy, pos), units);
    }

    public Path3D toPath3D() {
        return curve.toPath3D();
    }

    /**
     * Draws this markup object using the specified graphics context, transformation and enable state.
     *
     * @param instance       instance where this element is presented
     * @param g2d            graphics context used for drawing this markup object.
     * @param newTransform   the transformation which will be applied to the supplied Graphics2D before drawing
     * @param parentDrawMode parent shape drawing mode
     */
    @Override
    public void draw(Panel instance, Graphics2D g2d, AffineTransform newTransform, boolean parentDrawMode) {
        // Drawing requires a frozen track. Nothing is drawn when the paint is null or the width is
        // zero.
        checkFrozen();

        if (!checkEnabled(parentDrawMode)) {
            return;
        }
        if (paint == null || width == 0) {
            return;
        }

        Path2D path = curve.getPath2D();

        LineArrowGeometry.applyTransform(g2d, newTransform);

        // Clip culling is skipped unless the panel enables this animation parameter. In that case
        // the whole curve is drawn and left to the clip.
        if (instance != null
                && instance.isAnimationParameterEnabled(12)) {
            Rectangle clipRect = LineArrowGeometry.getClip(g2d);
            if (clipRect != null) { // If clipping is not applied, no check required.
                // The curve bounds are grown by the full line width on every side. For example,
                // width 4 and bounds (10,20,100,50) give the test rectangle (6,16,108,58).
                double wb = width * 2;
                Rectangle2D bounds = curve.getBounds();
                double diff = width;

                if (!clipRect.intersects(bounds.getX() - diff, bounds.getY() - diff, bounds.getWidth() + wb,
                        bounds.getHeight() + wb)) {
                    return; // Shape outside of the clip.
                }
            }
        }

        LineArrowGeometry.drawPath(g2d, path, drawingType, width, paint);
    }

    @MireMexInternalAPI
    public void setDataSource(TrackDataSource dataSource) {
        // An identical source returns early, so repeating the call is a no-op. The field holds at
        // most one source.
        if (dataSource == null) {
            formatError(UiMessages.NULL_DATA_SOURCE, "dataSource");
        }
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            formatError(UiMessages.DATA_SOURCE_REPLACED, dataSource);
        }
        this.dataSource = dataSource;
    }

    /**
     * @return <code>true</code> if no vehicles and false otherwise
     */
    public boolean isEmpty() {
        // Without a data source the track reports as empty. The car queries below likewise return
        // 0, null, an empty list or infinite free space.
        return dataSource == null || dataSource.isEmpty();
    }

    /**
     * @return number of vehicles in the track
     */
    public int nCars() {
        return dataSource == null ? 0 : dataSource.getNCars();
    }

    /** @deprecated use {@link #nCars()} */
    @Deprecated
    public int getNCars() {
        return nCars();
    }

    /**
     * Returns the first car on the track.
     *
     * @return Agent, or <code>null</code> if there is no data source
     */
    public Agent getFirstCar() {
        return dataSource == null ? null : dataSource.getFirstCar();
    }

    /**
     * Returns the last car on the track.
     *
     * @return Agent, or <code>null</code> if there is no data source
     */
    public Agent getLastCar() {
        return dataSource == null ? null : dataSource.getLastCar();
    }

    /**
     * Returns the car at the specified index.
     *
     * @param index index in the range of [0; getNCars() - 1]
     * @return Agent, or <code>null</code> if there is no data source
     */
    public Agent getCar(int index) {
        return dataSource == null ? null : dataSource.getCar(index);
    }

    /**
     * Returns the list of vehicles on current track.
     *
     * @return list of Agent's
     * @see #getFirstCar()
     * @see #getLastCar()
     */
    public List<Agent> getCars() {
        return dataSource == null ? Collections.<Agent>emptyList() : dataSource.getCars();
    }

    /**
     * @return free space remaining on this track, or positive infinity if there is no data source
     */
    public double getFreeSpace(boolean end1) {
        // end1 is passed through to the data source to choose which end the free space is measured
        // from.
        return dataSource == null ? Double.POSITIVE_INFINITY : dataSource.getFreeSpace(end1);
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel engineController, boolean parentVisibility) {
        // Nothing is registered in 3D unless the draw mode includes 3D.
        if (!getDrawMode().has3D()) {
            return;
        }
        registerIn3D(engineController, parentVisibility);
    }

    @Override
    int getElementCount() {
        // Reserves two slots after the parent's: the curve layer and the color layer. This count
        // must stay equal to the number of slots createElements fills.
        return super.getElementCount() + 2;
    }

    @Override
    DrawCommand[] createElements() {
        DrawCommand[] result = super.createElements();

        // The parent fills indexes below super.getElementCount(); this class writes the next two.
        int curTypeCount = super.getElementCount();
        result[curTypeCount] = createCurveLayer();
        result[curTypeCount + 1] = createColorLayer();

        return result;
    }

    private DrawCommand createColorLayer() {
        return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, this.paint);
    }

    /**
     * Passes the width as float, as the field stores it, with the same drawing type and paint used
     * in 2D.
     */
    private DrawCommand createCurveLayer() {
        return new PathCommand(this, curve,
                drawingType,
                false,
                0,
                (float) getWidth(),
                paint,
                null);
    }
}
