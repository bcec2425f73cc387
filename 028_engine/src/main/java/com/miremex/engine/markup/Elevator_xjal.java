/*
 * Marks up an elevator in a space. The class keeps the elevator's footprint, rotation, colors and
 * door layout itself and hands everything else to a library descriptor: capacity, served levels,
 * movement settings, run-time state, failure and arrival events, and statistics. Both constructors
 * link the descriptor back to this markup. doInitialize must run before contains, because it
 * caches the rotation's cosine and sine and passes the owner to the descriptor. Geometry setters
 * call beforeChange and then flag an attribute group with markChanged, and
 * collectChangedAttributes turns the flagged groups into presentation attributes.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.PresentationSupport;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor_xjal;
import com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A {@link Markup} object representing an elevator.
 */
@MireMexInternalAPI
public class Elevator_xjal<A extends Agent> extends AbstractLevelMarkup implements Markup, IElevatorDescriptor_xjal<A> {

    /**
     * View of one pending request, as returned by getCalls: the level it was made on, the
     * requested direction and the pedestrians waiting there.
     */
    public interface Call<T extends Agent> {

        Level getLevel();

        ElevatorDirection_xjal getDirection();

        List<T> getWaitingPeds();

        int getNumberInQueue();

    }

    private static final long serialVersionUID = 1L;
	
	/**
	 * Position uses the same units as the pixel sizes produced by toPixels, while width and depth
	 * are stored in meters and converted when they are tested or drawn.
	 */
	private double posX = 0.0;
    private double posY = 0.0;
    private double posZ = 0.0;
    private double width = 2.0D;
    private double depth = 2.0D;
    /**
     * In radians, as given to Math.cos and Math.sin in doInitialize.
     */
    private double rotation = 0.0;
    private Paint lineColor = UtilitiesColor.markupDefaultPedestrian;
    private Paint fillColor = null;
    private ElevatorDoorsCofiguration_xjal doorsConfiguration = ElevatorDoorsCofiguration_xjal.FRONT;

    /**
     * Receives every behavior and statistics call; the markup keeps only geometry, colors and
     * doors.
     */
    private IElevatorDescriptor_xjal<A> libraryDescriptor;
    
    // Cache values to speed up rotation operations
    double cosRotation;
    double sinRotation;

    /**
     * Obtains a descriptor from the factory and links it back to this markup, as the full
     * constructor also does.
     */
    public Elevator_xjal() {
        this.libraryDescriptor = IPedestrianLibraryDescriptorFactory.create(IElevatorDescriptor_xjal.class);
        libraryDescriptor.setMarkup(this);
    }

    /**
     * Used by generated model code; the given descriptor is linked back through setMarkup right
     * away, so it must be supplied.
     */
    @MireMexInternalCodegenAPI
    public Elevator_xjal(Agent owner, ShapeDrawMode drawMode, boolean update,
                         double x, double y, double z,
                         double width, double depth,
                         double rotation,
                         Paint lineColor, Paint fillColor,
                         ElevatorDoorsCofiguration_xjal doorsConfiguration,
                         IElevatorDescriptor_xjal<A> libraryDescriptor) {
        super(owner, drawMode, update);
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.width = width;
        this.depth = depth;
        this.rotation = rotation;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.libraryDescriptor = libraryDescriptor;
        this.doorsConfiguration = doorsConfiguration;
        libraryDescriptor.setMarkup(this);
    }

    public double getX() {
        return this.posX;
    }

    /**
     * Geometry setters bracket the change with beforeChange and markChanged, so the presentation
     * learns which attribute group to send again.
     */
    public void setX(double x) {
        beforeChange();
        this.posX = x;
        markChanged(PresentationSupport.POSITION);
    }

    public double getY() {
        return this.posY;
    }

    public void setY(double y) {
        beforeChange();
        this.posY = y;
        markChanged(PresentationSupport.POSITION);
    }

    public double getZ() {
        return posZ;
    }

    public void setZ(double posZ) {
        beforeChange();
        this.posZ = posZ;
        markChanged(PresentationSupport.Z);
    }

    public Point getXYZ() {
        return new Point(this.posX, this.posY, this.posZ);
    }

    /**
     * Flags both POSITION and Z, because setX and setY flag only POSITION and setZ flags only Z.
     */
    public void setXYZ(double x, double y, double z) {
        beforeChange();
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        markChanged(PresentationSupport.POSITION);
        markChanged(PresentationSupport.Z);
    }

    public double getWidth(LengthUnits units) {
        // Converted from the stored meters into the requested unit.
        return LengthUnits.METER.convertTo(this.width, units);
    }

    public void setWidth(double width, LengthUnits units) {
        beforeChange();
        // Converted to meters before storing, the unit that every other accessor and the drawing
        // code assume.
        this.width = units.convertTo(width, LengthUnits.METER);
        markChanged(PresentationSupport.SIZE);
    }

    public double getDepth(LengthUnits units) {
        return LengthUnits.METER.convertTo(this.depth, units);
    }

    public void setDepth(double depth, LengthUnits units) {
        beforeChange();
        this.depth = units.convertTo(depth, LengthUnits.METER);
        markChanged(PresentationSupport.SIZE);
    }

    public double getRotation() {
        return this.rotation;
    }

    /**
     * Flags POSITION because rotation goes out as part of the same transform as x and y.
     */
    public void setRotation(double rotation) {
        beforeChange();
        this.rotation = rotation;
        markChanged(PresentationSupport.POSITION);
    }

    public void setLineColor(Paint lineColor) {
        // An equal paint returns early, so an unchanged color is never flagged.
        if (Objects.equals(lineColor, this.lineColor)) return;
        this.lineColor = lineColor;
        markChanged(PresentationSupport.LINE_COLOR);
    }

    public java.awt.Color getLineColor() {
        // A Paint that is not a plain Color, such as a gradient, comes back as null.
        return this.lineColor instanceof java.awt.Color ? (java.awt.Color) this.lineColor : null;
    }

    public void setFillColor(Paint fillColor) {
        if (Objects.equals(fillColor, this.fillColor)) return;
        this.fillColor = fillColor;
        markChanged(PresentationSupport.FILL_COLOR);
    }

    public java.awt.Color getFillColor() {
        return this.fillColor instanceof java.awt.Color ? (java.awt.Color) this.fillColor : null;
    }

    /**
     * This getter and the other descriptor-backed members forward unchanged; the descriptor owns
     * those values.
     */
    @Override
    public int getCapacity() {
        return libraryDescriptor.getCapacity();
    }

    @Override
    public Level[] getAccessibleLevels() {
        return libraryDescriptor.getAccessibleLevels();
    }

    public ElevatorDoorsCofiguration_xjal getDoorsCofiguration() {
        return doorsConfiguration;
    }

    @Override
    public void setAccessibleLevels(Level[] accessibleLevels) {
        beforeChange();
        libraryDescriptor.setAccessibleLevels(accessibleLevels);
    }

    @MireMexInternalAPI
    public IElevatorDescriptor_xjal<A> getLibraryDescriptor() {
        return libraryDescriptor;
    }

    @MireMexInternalAPI
    public void addObstaclesToLevels() {
        // Registers this elevator as an obstacle on every level of the space when it serves all
        // levels, otherwise only on its accessible levels.
        Stream.of(isAllLevels() ? getSpace().getLevels() : this.getAccessibleLevels())
                .forEach(s -> s.addObstacle(this));
    }

    @MireMexInternalAPI
    @Override
    public void setMarkup(Elevator_xjal<A> markup) {
        // Part of the descriptor interface that this class implements; on the markup the link runs
        // the other way, so both accessors throw.
        throw new UnsupportedOperationException("setMarkup");
    }

    @MireMexInternalAPI
    public Elevator_xjal<A> getMarkup() {
        throw new UnsupportedOperationException("getMarkup");
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // Cache
        if (this.rotation != 0.0) {
            this.cosRotation = Math.cos(this.rotation);
            this.sinRotation = Math.sin(this.rotation);
        } else {
            // "No rotation"
            this.cosRotation = 1.0;
            this.sinRotation = 0.0;
        }
        // The descriptor receives the owner only here, after the base initialization.
        libraryDescriptor.setOwner(owner);
    }

    @Override
    public boolean contains(double x, double y) {
        // Moves the point into the elevator's own frame: subtract the position, then rotate by the
        // negative rotation with the cached cosine and sine, and test against the unrotated
        // rectangle sized in pixels. requireInitialized guards the cache that doInitialize fills.
        requireInitialized();

        x -= this.posX;
        y -= this.posY;
        if (cosRotation != 1.0) {
            double rotatedX = x * this.cosRotation + y * this.sinRotation;
            double rotatedY = y * this.cosRotation - x * this.sinRotation;
            x = rotatedX;
            y = rotatedY;
        }

        return PresentationSupport.isInsideRectangle(x, y, owner.toPixels(this.width, AgentConstants.METER), owner.toPixels(this.depth, AgentConstants.METER));
    }

    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle() {
        // Builds the four corners of the footprint, centered on the position and half the pixel
        // width and depth away on each side, then rotates them about the position so the result
        // encloses the rotated shape. If toPixels gives 20 px for 2 m, each corner starts 10 px
        // from the center along each axis.
        Point[] points = new Point[4];
        double dx = owner.toPixels(this.width, AgentConstants.METER) * 0.5D;
        double dy = owner.toPixels(this.depth, AgentConstants.METER) * 0.5D;
        double minY = this.posY - dy;
        double minX = this.posX - dx;
        double maxX = this.posX + dx;
        double maxY = this.posY + dy;
        points[0] = new Point(minX, minY);
        points[1] = new Point(maxX, minY);
        points[2] = new Point(maxX, maxY);
        points[3] = new Point(minX, maxY);
        EngineUtils.rotatePoints(this.posX, this.posY, points, this.rotation);
        return new BoundingRectangle(points);
    }

    @Override
    protected String getStyleClass() {
        return null;
    }

    @Override
    protected void collectChangedAttributes(List<String> keys, List<String> values) {
        // Emits only the groups flagged since the last collection: position and rotation as one
        // transform, width and depth as the width and height attributes in pixels, and the two
        // paints as stroke and fill.
        super.collectChangedAttributes(keys, values);

        if (isChanged(PresentationSupport.POSITION)) {
            PresentationSupport.addTransform(keys, values, getX(), getY(), getRotation());
        }
        if (isChanged(PresentationSupport.SIZE)) {
        	PresentationSupport.addAttribute(keys, values, "width", owner.toPixels(getWidth(AgentConstants.METER), AgentConstants.METER));
        	PresentationSupport.addAttribute(keys, values, "height", owner.toPixels(getDepth(AgentConstants.METER), AgentConstants.METER));
        }
        if (isChanged(PresentationSupport.LINE_COLOR)) {
        	PresentationSupport.addAttribute(keys, values, "stroke", lineColor);
        }
        if (isChanged(PresentationSupport.FILL_COLOR)) {
        	PresentationSupport.addAttribute(keys, values, "fill", fillColor);
        }
    }

    @Override
    public ElevatorMovementMode_xjal getMovementMode() {
        return libraryDescriptor.getMovementMode();
    }

    @Override
    public double getSpeed() {
        return libraryDescriptor.getSpeed();
    }

    @Override
    public double getTimePerFloor() {
        return libraryDescriptor.getTimePerFloor();
    }

	/**
	 * The accessors without a unit read and write the stored value directly, treating it as
	 * meters.
	 */
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		beforeChange();
		this.width = width;
		markChanged(PresentationSupport.SIZE);
	}

	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		beforeChange();
		this.depth = depth;
		markChanged(PresentationSupport.SIZE);
	}

	/**
	 * Calls beforeChange but flags no attribute, since doors are not among the emitted attributes.
	 */
	public void setDoorsCofiguration(ElevatorDoorsCofiguration_xjal doorsCofiguration) {
		beforeChange();
	    this.doorsConfiguration = doorsCofiguration;
	}

	@Override
	public double minStayTime() {
		return libraryDescriptor.minStayTime();
	}

	@Override
	public boolean isAllLevels() {
		return libraryDescriptor.isAllLevels();
	}

	@Override
	public java.awt.Color platformColor(ElevatorState_xjal state) {
		return libraryDescriptor.platformColor(state);
	}

    @Override
    public double getCabinHeight() {
        return libraryDescriptor.getCabinHeight();
    }

    @Override
    public double getWallWidth() {
        return libraryDescriptor.getWallWidth();
    }

    @Override
    public java.awt.Color getWallColor() {
        return libraryDescriptor.getWallColor();
    }

    /**
     * Setters for descriptor-held settings call beforeChange before forwarding.
     */
    @Override
    public void setCapacity(int capacity) {
        beforeChange();
        libraryDescriptor.setCapacity(capacity);
    }

    @Override
    public void setMovementMode(ElevatorMovementMode_xjal movementMode) {
        beforeChange();
        libraryDescriptor.setMovementMode(movementMode);
    }

    @Override
    public void setSpeed(double speed) {
        beforeChange();
        libraryDescriptor.setSpeed(speed);
    }

    @Override
    public void setTimePerFloor(double timePerFloor) {
        beforeChange();
        libraryDescriptor.setTimePerFloor(timePerFloor);
    }

    @Override
    public void setAllLevels(boolean allLevels) {
        beforeChange();
        libraryDescriptor.setAllLevels(allLevels);
    }

    @Override
    public void setCabinHeight(double cabinHeight) {
        libraryDescriptor.setCabinHeight(cabinHeight);
    }

    @Override
    public void setWallWidth(double wallWidth) {
        libraryDescriptor.setWallWidth(wallWidth);
    }

    @Override
    public void setWallColor(java.awt.Color wallColor) {
        libraryDescriptor.setWallColor(wallColor);
    }

    @Override
    public ElevatorState_xjal getState() {
        return libraryDescriptor.getState();
    }

    @Override
    public Set<A> getPeds() {
        return libraryDescriptor.getPeds();
    }

    @Override
    public ElevatorDirection_xjal getCurrentDirection() {
        return libraryDescriptor.getCurrentDirection();
    }

    @Override
    public List<? extends Call<A>> getCalls() {
        return libraryDescriptor.getCalls();
    }

    /**
     * Failure, repair and level events pass straight to the descriptor, which tracks the run-time
     * state and the statistics read back below.
     */
    @Override
    public void fail() {
        libraryDescriptor.fail();
    }

    @Override
    public void repair() {
        libraryDescriptor.repair();
    }

    @Override
    public boolean isFailed() {
        return libraryDescriptor.isFailed();
    }

    @Override
    public void onLevelArrival(Level level, List<A> dropOffPeds) {
        libraryDescriptor.onLevelArrival(level, dropOffPeds);
    }

    @Override
    public void onLevelDeparture(Level departedFrom) {
        libraryDescriptor.onLevelDeparture(departedFrom);
    }

    @Override
    public void onFailed() {
        libraryDescriptor.onFailed();
    }

    @Override
    public void onRepaired() {
        libraryDescriptor.onRepaired();
    }

    @Override
    public void resetStats() {
        libraryDescriptor.resetStats();
    }

    @Override
    public double timeInState(ElevatorState_xjal state, TimeUnits units) {
        return libraryDescriptor.timeInState(state, units);
    }

    @Override
    public double utilization() {
        return libraryDescriptor.utilization();
    }

    @Override
    public double totalTravelTime(TimeUnits units) {
        return libraryDescriptor.totalTravelTime(units);
    }

    @Override
    public double meanWaitingTime(TimeUnits units) {
        return libraryDescriptor.meanWaitingTime(units);
    }

    @Override
    public double meanWaitingTime(Level level, TimeUnits units) {
        return libraryDescriptor.meanWaitingTime(level, units);
    }

    @Override
    public int nPickedUpPeds(Level level) {
        return libraryDescriptor.nPickedUpPeds(level);
    }

    @Override
    public int nDroppedOffPeds(Level level) {
        return libraryDescriptor.nDroppedOffPeds(level);
    }

    @Override
    public int nTransportedPeds() {
        return libraryDescriptor.nTransportedPeds();
    }
}
