/*
 * Base for ground markup areas that have a reference point, an optional slope plane and a line
 * style, and that hand out positions inside themselves. Positions come either from a lazily built
 * cache of random interior points or from owned Attractor offsets, and getPosition picks between
 * them by positionChoiceMode. checkOwner wraps the attractor list and precomputes the slope
 * coefficients that computeZ reads, and Attractor.getZ reads them through computeZ. Because those
 * coefficients come from the last updateSlopeCoefficients run, setSlope alone does not change
 * heights. createElements and getElementCount append the same slots after the superclass ones,
 * with one extra slot when a slope exists.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RectCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@MireMexInternalAPI
public abstract class AreaNode
    extends Node
    implements GroundMarkup
{
    private static final long serialVersionUID = -8458342050468070490L;
    protected double posX;
    protected double posY;
    protected double posZ;
    /**
     * Offsets owned by this node. Each added attractor gets this node as its owner, and checkOwner
     * replaces the list with an unmodifiable view or the shared empty list.
     */
    protected List<Attractor> attractors;
    protected Paint linePaint;
    protected float lineWidth;
    protected LineStyle lineStyle;
    protected Slope slope;
    protected PositionChoiceMode positionChoiceMode;
    /**
     * Plane coefficients filled by updateSlopeCoefficients. Height changes by slopeFactorX per
     * unit of x measured from posX, likewise for y, plus slopeOffset.
     */
    protected double slopeFactorX;
    protected double slopeFactorY;
    protected double slopeOffset;
    /**
     * Random interior positions built on demand by getCachedPositions and reused while the array
     * is long enough. It never holds more than MAX_CACHED_POSITIONS entries.
     */
    private Position[] cachedPositions;
    private static final int MAX_CACHED_POSITIONS = 1000;
    
    public AreaNode() {
        this.linePaint = UtilitiesColor.markupDefaultNetwork;
        this.lineWidth = 2.0f;
        this.lineStyle = LineStyle.LINE_STYLE_DASHED;
        this.positionChoiceMode = PositionChoiceMode.POSITION_CHOICE_RANDOM;
        this.cachedPositions = null;
        this.attractors = new ArrayList<Attractor>();
    }
    
    /**
     * Any attractor passed in switches the mode to POSITION_CHOICE_BY_ATTRACTORS through
     * addAttractor, which overrides the positionChoiceMode argument assigned just before.
     */
    public AreaNode(final Agent owner, final ShapeDrawMode shapeDrawMode, final boolean visible, final double x, final double y, final double z, final Slope slope, final Paint fillPaint, final Paint linePaint, final double lineWidth, final LineStyle lineStyle, final PositionChoiceMode positionChoiceMode, final Attractor... attractors) {
        super(owner, shapeDrawMode, visible, fillPaint);
        this.linePaint = UtilitiesColor.markupDefaultNetwork;
        this.lineWidth = 2.0f;
        this.lineStyle = LineStyle.LINE_STYLE_DASHED;
        this.positionChoiceMode = PositionChoiceMode.POSITION_CHOICE_RANDOM;
        this.cachedPositions = null;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.slope = slope;
        this.linePaint = linePaint;
        this.lineWidth = (float)lineWidth;
        this.lineStyle = lineStyle;
        this.positionChoiceMode = positionChoiceMode;
        this.attractors = new ArrayList<Attractor>(attractors.length);
        final Attractor[] array = attractors;
        // Goes through addAttractor so each attractor gets its owner set and the not-frozen check
        // runs.
        for (int length = attractors.length, i = 0; i < length; ++i) {
            this.addAttractor(array[i]);
        }
    }
    
    /**
     * Adding any attractor forces attractor-based position choice. It also binds the attractor to
     * this node, so its world coordinates follow posX, posY and the slope plane.
     */
    public void addAttractor(final Attractor attractor) {
        this.checkNotFrozen();
        this.setPositionChoiceMode(PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS);
        this.attractors.add(attractor);
        attractor.setOwner(this);
    }
    
    @Override
    void checkOwner() {
        super.checkOwner();
        // From here on the list rejects additions, whether they come through getAttractors or
        // addAttractor.
        this.attractors = (this.attractors.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(this.attractors));
        if (this.positionChoiceMode == PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS && this.attractors.isEmpty()) {
            this.formatError(UiMessages.noAttractorsForPositionChoiceMode, this.positionChoiceMode);
        }
        // Runs after the superclass check so computeZ has coefficients for the current slope.
        this.updateSlopeCoefficients();
    }
    
    // Precomputes the plane coefficients used by computeZ from the slope definition
    void updateSlopeCoefficients() {
        if (this.slope == null) {
            return;
        }
        final double dx = this.slope.getDx();
        final double dy = this.slope.getDy();
        final double dz = this.slope.getDz();
        double dirX;
        double dirY;
        double dirZ;
        // A line slope is given as a vector and scaled to unit length; a zero vector gives NaN
        // components.
        if (this.slope.getType() == SlopeType.SLOPE_TYPE_LINE) {
            final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dirX = dx / length;
            dirY = dy / length;
            dirZ = dz / length;
        }
        else {
            // For angle slopes the resulting factors are tan(verticalAngle) times the cosine or
            // sine of horizontalAngle; for example, 45 degrees up along x gives slopeFactorX 1.
            final double horizontalAngle = this.slope.getHorizontalAngle();
            final double verticalAngle = this.slope.getVerticalAngle();
            if (verticalAngle == 0.0) {
                dirX = Math.cos(horizontalAngle);
                dirY = Math.sin(horizontalAngle);
                dirZ = 0.0;
            }
            else {
                dirX = Math.cos(horizontalAngle) * Math.cos(verticalAngle);
                dirY = Math.sin(horizontalAngle) * Math.cos(verticalAngle);
                dirZ = Math.sin(verticalAngle);
            }
        }
        // Makes dirZ non-negative and flips the horizontal part when dirZ was positive. The net
        // factor is the signed dirZ times the horizontal component, divided by horizontalLength
        // squared.
        if (dirZ > 0.0) {
            dirX = -dirX;
            dirY = -dirY;
        }
        else {
            dirZ = -dirZ;
        }
        // Example: the line slope (1, 0, 1) becomes (0.707, 0, 0.707), then flips to dirX -0.707.
        // That gives gradientX -1 and slopeFactorX 1, so the height rises one unit per unit of x.
        // A direction with no horizontal part makes horizontalLength zero and the factors
        // non-finite.
        final double horizontalLength = Utilities.getLength(dirX, dirY);
        final double scaledX = dirZ * dirX / horizontalLength;
        final double scaledY = dirZ * dirY / horizontalLength;
        final double divisor = horizontalLength;
        final double gradientX = scaledX / divisor;
        final double gradientY = scaledY / divisor;
        this.slopeFactorX = -gradientX;
        this.slopeFactorY = -gradientY;
        // Places the plane's base height at the slope anchor (slope.getX(), slope.getY()), which
        // uses the same relative coordinates as computeZ's arguments: z = base + factorX * (relX -
        // anchorX) + factorY * (relY - anchorY).
        this.slopeOffset = gradientX * this.slope.getX() + gradientY * this.slope.getY();
    }
    
    public double getX() {
        return this.posX;
    }
    
    public double getY() {
        return this.posY;
    }
    
    @Override
    public double getZ() {
        return this.posZ;
    }
    
    /**
     * Converts world coordinates to offsets from posX and posY before evaluating the plane.
     */
    public double getZ(final double x, final double y) {
        return this.computeZ(x - this.posX, y - this.posY);
    }
    
    public Slope getSlope() {
        return this.slope;
    }
    
    public void setSlope(final Slope slope) {
        this.checkNotFrozen();
        this.slope = slope;
    }
    
    /**
     * Takes offsets from the node's reference point; without a slope the area is flat at the base
     * height.
     */
    double computeZ(final double relativeX, final double relativeY) {
        if (this.slope != null) {
            return this.getBaseZ() + this.slopeOffset + this.slopeFactorX * relativeX + this.slopeFactorY * relativeY;
        }
        return this.getBaseZ();
    }
    
    /**
     * Network height plus the node's own z, where getNetworkZ prefers the ground's z.
     */
    double getBaseZ() {
        return this.getNetworkZ() + this.posZ;
    }
    
    public void setPos(final double posX, final double posY, final double posZ) {
        this.checkNotFrozen();
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }
    
    @Override
    public void setLineColor(final Color color) {
        this.setLineColor((Paint)color);
    }
    
    @Override
    public void setLineColor(final Paint linePaint) {
        this.linePaint = linePaint;
        this.markDirty(AreaNode.FLAG_LINE_COLOR);
    }
    
    /**
     * Returns null when the line is painted with a texture or any other non-Color Paint.
     */
    @Override
    public Color getLineColor() {
        return (this.linePaint instanceof Color) ? ((Color)this.linePaint) : null;
    }
    
    @Override
    public Texture getLineTexture() {
        return (this.linePaint instanceof Texture) ? ((Texture)this.linePaint) : null;
    }
    
    @Override
    public Color getFillColor() {
        return (this.fillPaint instanceof Color) ? ((Color)this.fillPaint) : null;
    }
    
    @Override
    public Texture getFillTexture() {
        return (this.fillPaint instanceof Texture) ? ((Texture)this.fillPaint) : null;
    }
    
    public void setLineWidth(final double width) {
        // Zero is accepted, while a negative width throws before any state changes.
        if (width < 0.0) {
            throw new IllegalArgumentException(String.format(UiMessages.negativeLineWidth, width));
        }
        this.lineWidth = (float)width;
        this.markDirty(AreaNode.FLAG_LINE_WIDTH);
    }
    
    public double getLineWidth() {
        return this.lineWidth;
    }
    
    public void setLineStyle(final LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }
    
    public LineStyle getLineStyle() {
        return this.lineStyle;
    }
    
    @Override
    public Ground getGround() {
        return (this.network != null) ? this.network.getGround() : null;
    }
    
    /**
     * A count of zero or less, or above 1000, builds a 1000-entry cache. A longer existing array
     * is reused and a shorter one is discarded and fully regenerated: count 5 then 20 builds 20
     * new points, and a later count 5 reuses those 20. Each point gets a random interior location
     * from the subclass, a uniform rotation in [0, TAU) and a NaN vertical rotation.
     */
    private Position[] getCachedPositions(final int count) {
        int size = count;
        if (size <= 0 || size > MAX_CACHED_POSITIONS) {
            size = MAX_CACHED_POSITIONS;
        }
        Position[] cachedPositions = this.cachedPositions;
        if (cachedPositions == null || cachedPositions.length < size) {
            cachedPositions = new Position[size];
            for (int i = 0; i < cachedPositions.length; ++i) {
                final Position position = new Position();
                this.randomPointInside(position);
                position.rotation = getSpace().uniform(Math.TAU);
                position.verticalRotation = Double.NaN;
                cachedPositions[i] = position;
            }
            this.cachedPositions = cachedPositions;
        }
        return cachedPositions;
    }
    
    /**
     * The index is wrapped by count, then by the cache length, and the entry is copied into the
     * caller's position. For example, count 1500 with index 3100 wraps to 100, while index 1200
     * stays below count but maps to entry 200 of the 1000-entry cache. A count of zero with a
     * non-negative index divides by zero.
     */
    Position getCachedPosition(int index, final int count, final Position position) {
        if (index >= count) {
            index %= count;
        }
        final Position[] cachedPositions = this.getCachedPositions(count);
        return cachedPositions[index % cachedPositions.length].clone(position);
    }
    
    /**
     * Cycles through the attractors: with three attractors, index 4 uses the second one. Throws
     * when the list is empty.
     */
    Position getAttractorPosition(int index, final Position position) {
        if (this.attractors.isEmpty()) {
            throw this.error(UiMessages.noAttractors);
        }
        if (index >= this.attractors.size()) {
            index %= this.attractors.size();
        }
        return this.attractors.get(index).getPosition(position);
    }
    
    @Override
    public Position getPosition(final int index, final int count, final Position position) {
        // Dispatches on the stored field rather than on the value getPositionChoiceMode reports.
        switch (this.positionChoiceMode) {
            case POSITION_CHOICE_RANDOM: {
                return this.getCachedPosition(index, count, position);
            }
            case POSITION_CHOICE_BY_ATTRACTORS: {
                return this.getAttractorPosition(index, position);
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }
    
    public List<Attractor> getAttractors() {
        return this.attractors;
    }
    
    public PositionChoiceMode getPositionChoiceMode() {
        // Any attractor makes this report attractor mode regardless of the stored field.
        return this.attractors.isEmpty() ? this.positionChoiceMode : PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;
    }
    
    public void setPositionChoiceMode(final PositionChoiceMode positionChoiceMode) {
        this.checkNotFrozen();
        this.positionChoiceMode = positionChoiceMode;
    }
    
    /**
     * Each marker draws relative to the current transform, so the graphics must already be in this
     * node's local coordinates.
     */
    void drawAttractors(final Graphics2D graphics2D) {
        graphics2D.setColor(Color.BLACK);
        graphics2D.setStroke(LineArrowGeometry.markerStroke());
        for (final Attractor attractor : this.attractors) {
            attractor.drawMarker(graphics2D);
        }
    }
    
    DrawCommand createLineColorObject() {
        return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, this.linePaint);
    }
    
    @Override
    RotationCommand createTransformElement() {
        // Same height as getBaseZ. The node is placed at its reference point with unit scale and
        // no rotation.
        final double z = this.getNetworkZ() + this.posZ;
        return new RotationCommand(this, this.posX, this.posY, z, 1.0, 1.0, 1.0, 0.0);
    }
    
    DrawCommand createSlopeIndicator() {
        if (this.slope != null) {
            double horizontalAngle = 0.0;
            double verticalAngle = 0.0;
            // Angle slopes pass their angles through unchanged.
            if (this.slope.getType() == SlopeType.SLOPE_TYPE_ANGLE) {
                horizontalAngle = this.slope.getHorizontalAngle();
                verticalAngle = this.slope.getVerticalAngle();
            }
            else {
                // Line slopes keep only the dominant horizontal axis: (3, 1, 2) becomes horizontal
                // angle 0 and vertical angle atan2(2, 3). When the magnitudes are equal, dy is
                // kept.
                double dx = this.slope.getDx();
                double dy = this.slope.getDy();
                double mainComponent;
                if (Math.abs(dx) > Math.abs(dy)) {
                    dy = 0.0;
                    mainComponent = dx;
                }
                else {
                    dx = 0.0;
                    mainComponent = dy;
                }
                horizontalAngle = Math.atan2(dy, dx);
                verticalAngle = Math.atan2(this.slope.getDz(), mainComponent);
            }
            return new RectCommand(this.slope.getX(), this.slope.getY(), horizontalAngle, verticalAngle, this);
        }
        // Reached only without a slope; createElements does not call this method in that case.
        return null;
    }
    
    @Override
    DrawCommand[] createElements() {
        final DrawCommand[] array = super.createElements();
        // The slots after the superclass count hold the line color and the fill color change, plus
        // the slope indicator when a slope is set. getElementCount must grow by the same amount.
        final int offset = super.getElementCount();
        array[offset] = this.createLineColorObject();
        array[offset + 1] = this.createFillColorChange();
        if (this.slope != null) {
            array[offset + 2] = this.createSlopeIndicator();
        }
        return array;
    }
    
    @Override
    int getElementCount() {
        return super.getElementCount() + 2 + ((this.slope != null) ? 1 : 0);
    }
    
    @Override
    void addToWorld(final RenderVisitor renderVisitor) {
        super.addToWorld(renderVisitor);
        // The line color is emitted again only when setLineColor has marked it dirty.
        if (this.isFlagSet(AreaNode.FLAG_LINE_COLOR)) {
            renderVisitor.draw(this.createLineColorObject());
        }
    }
    
    @Override
    protected double getNetworkZ() {
        // When the network has a ground, the ground's height replaces the inherited network
        // height.
        final Ground ground = this.getGround();
        if (ground != null) {
            return ground.getZ();
        }
        return super.getNetworkZ();
    }
}
