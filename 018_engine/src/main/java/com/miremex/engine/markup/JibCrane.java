package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.markup.material_handling.IJibCraneDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

/**
 * Jib crane markup. Speeds, failures, statistics, movement mode and the live hook position are
 * delegated to the descriptor; geometry, colors and the 3D drawing type are kept here.
 */
public class JibCrane<T extends Agent> extends Crane<T> implements IJibCraneDescriptor<T> {
    private static final long serialVersionUID = -1729594491062860045L;

    private IJibCraneDescriptor<T> descriptor;

    /**
     * Both length parameters start at 2 meters and are converted to pixels through the crane's
     * space on each read.
     */
    private final LengthParameter jibLength = new LengthParameter(2, AgentConstants.METER);
    /**
     * Stored in radians exactly as given, without normalization; the getter wraps it into (-π, π].
     */
    private double initialJibAngle;
    private boolean blockedZoneEnabled = false;
    private Color color;
    private Color cabinColor;
    /**
     * Both blocked zone angles are stored in radians; doInitialize checks them only at
     * initialization, not in the setters.
     */
    private double blockedZoneStartAngle;
    private double blockedZoneAngle;
    private final LengthParameter craneHeight = new LengthParameter(2, AgentConstants.METER);
    private JibCraneDrawingType type;
    private boolean obstacle;

    /** @see #setObstacle(boolean) */
    public boolean isObstacle() {
        return obstacle;
    }

    /**
     * Sets whether the crane is an obstacle.
     * <p/>
     * Default is {@code false}.
     */
    public void setObstacle(boolean obstacle) {
        requireNotInitialized();
        this.obstacle = obstacle;
    }

    /**
     * The descriptor comes from the material library factory; the other constructors take it from
     * the caller.
     */
    public JibCrane() {
        descriptor = IMaterialLibraryDescriptorFactory.create(IJibCraneDescriptor.class);
    }

    @MireMexInternalCodegenAPI
    public JibCrane(Agent agent,
                    ShapeDrawMode mode,
                    boolean threeD,
                    boolean obstacle,
                    IJibCraneDescriptor<T> descriptor,
                    double x,
                    double y,
                    double z,
                    double jibLength,
                    double height,
                    double initialJibAngle,
                    boolean blockedZoneEnabled,
                    double blockedZoneStartAngle,
                    double blockedZoneAngle,
                    Color color,
                    Color cabinColor,
                    JibCraneDrawingType type) {
        super(agent, mode, threeD);
        super.setXYZ(new Point(x, y, z));
        this.descriptor = descriptor;
        this.jibLength.setValue(jibLength);
        this.blockedZoneEnabled = blockedZoneEnabled;
        this.blockedZoneStartAngle = blockedZoneStartAngle;
        this.blockedZoneAngle = blockedZoneAngle;
        this.initialJibAngle = initialJibAngle;
        this.color = color;
        this.cabinColor = cabinColor;
        this.craneHeight.setValue(height);
        this.type = type;
        this.obstacle = obstacle;
    }

    /**
     * Geometry keeps its field defaults here: the angles are 0 and the colors and drawing type are
     * null.
     */
    public JibCrane(IJibCraneDescriptor<T> descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    void doInitialize() {
        super.doInitialize();

        // Written as a negated range so that NaN also fails, because every comparison with NaN is
        // false. The accepted range is [0, +∞).
        if (!(0 <= blockedZoneAngle && blockedZoneAngle < Double.POSITIVE_INFINITY)) {
            error("Blocked zone angle is invalid:" + blockedZoneAngle);
        }

        if (!jibLength.isValid()) {
            error("Jib length is invalid:" + jibLength);
        }

        if (!craneHeight.isValid()) {
            error("Crane height is invalid:" + craneHeight);
        }

        // isFinite rejects NaN and both infinities; a negative start angle is allowed.
        if (!Double.isFinite(blockedZoneStartAngle)) {
            error("Blocked zone start angle is invalid:" + blockedZoneStartAngle);
        }

        if (!Double.isFinite(initialJibAngle)) { 
            error("Initial jib angle is invalid:" + initialJibAngle);
        }
    }

    /**
     * Internal codegen api. <b>Do not use!</b>
     */
    @MireMexInternalCodegenAPI
    @Override
    public void updateDynamicProperties(boolean updateComputedProperties) {
        // Called only for its side effect: getCurrentHookPosition calls notifyDirtyState. The
        // returned position is discarded.
        getCurrentHookPosition(); //mark this object as presentation-dirty
    }

    public boolean isBlockedZoneEnabled() {
        return blockedZoneEnabled;
    }

    /**
     * @see IFailable#isFailed()
     */
    @Override
    public boolean isFailed() {
        return descriptor.isFailed();
    }

    /**
     * @see IFailable#fail()
     */
    @Override
    public void fail() {
        descriptor.fail();
    }

    /**
     * @see IFailable#repair()
     */
    @Override
    public void repair() {
        descriptor.repair();
    }

    /**
     * @see IFailable#onFailed()
     */
    @Override
    public void onFailed() {
        descriptor.onFailed();
    }

    /**
     * @see IFailable#onRepaired()
     */
    @Override
    public void onRepaired() {
        descriptor.onRepaired();
    }

    /**
     * @see IJibCraneDescriptor#getTrolleySpeed(SpeedUnits)
     */
    @Override
    public double getTrolleySpeed(SpeedUnits units) {
        return descriptor.getTrolleySpeed(units);
    }

    /**
     * @see IJibCraneDescriptor#getLiftingSpeed(SpeedUnits) 
     */
    @Override
    public double getLiftingSpeed(SpeedUnits units) {
        return descriptor.getLiftingSpeed(units);
    }

    /**
     * @see IJibCraneDescriptor#getRotationSpeed(com.miremex.engine.RotationSpeedUnits)
     */
    @Override
    public double getRotationSpeed(RotationSpeedUnits units) {
        return descriptor.getRotationSpeed(units);
    }

    /**
     * Returns the crane height, expressed in units.
     */
    public double getCraneHeight(LengthUnits units) {
        return craneHeight.get(getSpace(), units);
    }

    /**
     * Returns crane height in {@link com.miremex.engine.AgentConstants#PIXEL}.
     */
    public double getCraneHeight() {
        return craneHeight.getInPixels(this);
    }

    /**
     * Returns the jib length, expressed in {@link com.miremex.engine.AgentConstants#PIXEL}.
     */
    public double getJibLength() {
        return jibLength.getInPixels(this);
    }

    /**
     * Returns the jib length, expressed in units.
     */
    public double getJibLength(LengthUnits units) {
        return jibLength.get(getSpace(), units);
    }

    /**
     * Returns the angle of the sector that cannot be served
     */
    public double getBlockedZoneAngle(AngleUnits units) {
        return AngleUnits.RADIAN.convertTo(blockedZoneAngle, units);
    }

    /**
     * Returns the angle of start of blocked zone
     */
    public double getBlockedZoneStartAngle(AngleUnits units) {
        return AngleUnits.RADIAN.convertTo(blockedZoneStartAngle, units);
    }

    /**
     * @see IJibCraneDescriptor#setTrolleySpeed(double, SpeedUnits)
     */
    @Override
    public void setTrolleySpeed(double value, SpeedUnits units) {
        descriptor.setTrolleySpeed(value, units);
    }

    /**
     * @see IJibCraneDescriptor#setLiftingSpeed(double, SpeedUnits)
     */
    @Override
    public void setLiftingSpeed(double value, SpeedUnits units) {
        descriptor.setLiftingSpeed(value, units);
    }

    /**
     * @see IJibCraneDescriptor#setRotationSpeed(double, com.miremex.engine.RotationSpeedUnits)
     */
    @Override
    public void setRotationSpeed(double value, RotationSpeedUnits units) {
        descriptor.setRotationSpeed(value, units);
    }

    /**
     * Sets the crane height.
     */
    public void setCraneHeight(double height, LengthUnits units) {
        craneHeight.set(height, units);
        markDirty(RepaintFlags.APPEARANCE);
    }

    /**
     * Sets the jib length.
     */
    public void setJibLength(double length, LengthUnits units) {
        jibLength.set(length, units);
        markDirty(RepaintFlags.APPEARANCE);
    }

    /**
     * Sets the angle of the sector that cannot be served.
     * @param blockedZoneAngle angle of the blocked sector expressed in {@code units}
     * @param units angle units to be used
     */
    public void setBlockedZoneAngle(double blockedZoneAngle, AngleUnits units) {
        this.blockedZoneAngle = units.convertTo(blockedZoneAngle, AngleUnits.RADIAN);
    }

    /**
     * Sets the angle of the start of the blocked zone
     * @param blockedZoneStartAngle angle of the start of blocked zone
     * @param units units of angle
     */
    public void setBlockedZoneStartAngle(double blockedZoneStartAngle, AngleUnits units) {
        this.blockedZoneStartAngle = units.convertTo(blockedZoneStartAngle, AngleUnits.RADIAN);
    }

    /**
     * Enables or disables jib crane blocked zone. Blocked zone is the sector of serviceable zone that cannot be served by this crane
     */
    public void setBlockedZoneEnabled(boolean blockedZoneEnabled) {
        this.blockedZoneEnabled = blockedZoneEnabled;
    }

    /**
     * @see IJibCraneDescriptor#getUtilization()
     */
    @Override
    public double getUtilization() {
        return descriptor.getUtilization();
    }

    /**
     * @see IJibCraneDescriptor#resetStats()
     */
    @Override
    public void resetStats() {
        descriptor.resetStats();
    }

    /**
     * Internal API, do not use!
     */
    @Override
    public double getStatisticsStartTime() {
        return descriptor.getStatisticsStartTime();
    }

    @MireMexInternalAPI
    public IJibCraneDescriptor<T> getLibraryDescriptor() {
        return descriptor;
    }

    @Override
    public boolean contains(double x, double y) {
        // Containment is a disc around the crane position with the jib length as radius, in
        // pixels. A point exactly at the jib length counts as inside, and the blocked zone is
        // ignored.
        if (Utilities.getDistance(getX(), getY(), x, y) <= getJibLength()) return true;
        return false;
    }

    /**
     * Sets blocked zone
     *
     * @param blockedZoneStartAngle start angle of blocked zone
     * @param blockedZoneAngle      size of blocked area
     */
    public void setBlockedZone(double blockedZoneStartAngle, double blockedZoneAngle, AngleUnits units) {
        // One units value applies to both angles. The zone is enabled even when its angle is 0.
        setBlockedZoneEnabled(true);
        setBlockedZoneAngle(blockedZoneAngle, units);
        setBlockedZoneStartAngle(blockedZoneStartAngle, units);
    }

    /**
     * @see IJibCraneDescriptor#getCurrentHookPosition()
     */
    @Override
    public Position getCurrentHookPosition() {
        // The position is resolved before the dirty notification, so callers get the same value
        // the presentation will read.
        Position position =  currentHookPositionOrDefault();
        notifyDirtyState();
        return position;
    }

    /**
     * Returns the hook position from the descriptor or, if there is none, the initial hook position.
     */
    /**
     * The hook's position moved from the crane base to where the crane stands, over the z of the
     * crane's level.
     */
    @Override
    @MireMexInternalAPI
    public Position getAbsoluteHookPosition() {
        Position result = currentHookPositionOrDefault().clone();
        result.x += getX();
        result.y += getY();
        result.z += getZ() + getOutsideLevelZ();
        return result;
    }

    private Position currentHookPositionOrDefault() {
        Position hookPosition = descriptor.getCurrentHookPosition();
        if (hookPosition == null) {
            // With no descriptor position yet, the hook rests at the initial hook point (pixels)
            // with rotation equal to the normalized initial jib angle.
            hookPosition = new Position(getInitialHookPoint(), getInitialJibAngle(AngleUnits.RADIAN), 0);
        }
        return hookPosition;
    }


    /**
     * Returns jib initial angle, expressed in {@code units}
     *
     * @param units - angle units to be used
     */
    public double getInitialJibAngle(AngleUnits units) {
        // atan2(sin, cos) maps any angle into (-π, π]. For example, 3π/2 becomes -π/2, and 4 rad
        // becomes about -2.283 rad.
        double normalizedInitialAngle = Math.atan2(Math.sin(initialJibAngle), Math.cos(initialJibAngle));
        return AngleUnits.RADIAN.convertTo(normalizedInitialAngle, units);
    }

    /**
     * Internal method. <b>Do not use!</b>
     */
    @MireMexInternalAPI
    public Point getInitialHookPoint(LengthUnits units) {
        double angle = getInitialJibAngle(AngleUnits.RADIAN);
        // Hook point relative to the crane base, at the jib tip, 0.5 m below the crane height. For
        // example, jib 10 m, angle 0 and height 8 m give (10, 0, 7.5).
        return new Point(getJibLength(units) * Math.cos(angle),
                getJibLength(units) * Math.sin(angle),
                getCraneHeight(units) - AgentConstants.METER.convertTo(0.5, units));
    }

    /**
     * Internal method. <b>Do not use!</b>
     */
    @MireMexInternalAPI
    public Point getInitialHookPoint() {
        // Computed in meters first, then each coordinate is converted to pixels through the
        // crane's space.
        Point pt = getInitialHookPoint(AgentConstants.METER);
        double x = getSpace().toPixels(pt.x, AgentConstants.METER);
        double y = getSpace().toPixels(pt.y, AgentConstants.METER);
        double z = getSpace().toPixels(pt.z, AgentConstants.METER);
        return new Point(x,y,z);
    }

    /**
     * @see IJibCraneDescriptor#isReady()
     */
    @Override
    public boolean isReady() {
        return descriptor.isReady();
    }

    /**
     * @see IJibCraneDescriptor#onLoading
     */
    @Override
    public void onLoading(T agent) {
        descriptor.onLoading(agent);
    }

    /**
     * @see IJibCraneDescriptor#onUnloading
     */
    @Override
    public void onUnloading(T agent) {
        descriptor.onUnloading(agent);
    }

    @Override
    public void setMovementMode(JibCraneMovementMode mode) {
        descriptor.setMovementMode(mode);
    }

    @Override
    public JibCraneMovementMode getMovementMode() {
        return descriptor.getMovementMode();
    }

    /**
     * Returns the color.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color. Will be set to the underlying presentation and presentation will be repainted.
     */
    public void setColor(Color color) {
        // Objects.equals accepts null on either side; an unchanged color does not trigger a
        // repaint.
        if (Objects.equals(color, this.color)) {
            return;
        }
        this.color = color;
        markDirty(RepaintFlags.APPEARANCE);
    }

    /**
     * Returns the cabin color.
     */
    public Color getCabinColor() {
        return cabinColor;
    }

    /**
     * Sets the cabin color. Will be set to the underlying presentation and presentation will be repainted.
     */
    public void setCabinColor(Color cabinColor) {
        if (Objects.equals(cabinColor, this.cabinColor)) {
            return;
        }
        this.cabinColor = cabinColor;
        markDirty(RepaintFlags.APPEARANCE);
    }

    /**
     * Sets jib initial angle in {@code units}
     * @param initialJibAngle new jib angle
     * @param units - angle units to be used
     */
    public void setInitialJibAngle(double initialJibAngle, AngleUnits units) {
        this.initialJibAngle = units.convertTo(initialJibAngle, AngleUnits.RADIAN);
    }

    /**
     * Returns type of trolley drawing used for 3D.
     */
    public JibCraneDrawingType getType() {
        return type;
    }

    /**
     * Sets modification of 3D trolley drawing.
     */
    public void setType(JibCraneDrawingType type) {
        // Enum values are compared by identity, so setting the same type again does not repaint.
        if (this.type == type) {
            return;
        }
        this.type = type;
        markDirty(RepaintFlags.APPEARANCE);
    }


    /**
     * Returns boundaries coordinates
     */
    @Override
    public BoundingRectangle getBoundingRectangle() {
        // Built from the crane position and the jib length in pixels, matching the reach used by
        // contains.
        return new BoundingRectangle(getXYZ().x, getXYZ().y, getJibLength());
    }

    /**
     * @see IJibCraneDescriptor#isLoaded()
     */
    @Override
    public boolean isLoaded() {
        return descriptor.isLoaded();
    }

    @Override
    protected String getMarkupType() {
        return "MarkupTowerCrane";
    }

    @Override
    protected void collectPresentationProperties(List<String> list, List<String> buffers) {
        super.collectPresentationProperties(list, buffers);

        // Appearance properties are sent only when an APPEARANCE repaint was requested, for
        // example by the length, height, color and type setters.
        if (isDirty(RepaintFlags.APPEARANCE)) {
            double jibLength = getJibLength();
            RepaintFlags.addProperty(list, buffers, "jib-length", jibLength);
            
            RepaintFlags.addProperty(list, buffers, "crane-height", owner.toPixels(getCraneHeight(AgentConstants.METER), AgentConstants.METER));
            
            // The cabin width is a fixed 1 meter, converted to the owner's pixels.
            RepaintFlags.addProperty(list, buffers, "cabin-width", owner.toPixels(1, AgentConstants.METER));

            // The crane width scales with the jib, for example 150 px of jib gives 10 px.
            RepaintFlags.addProperty(list, buffers, "crane-width", jibLength / 15);

            RepaintFlags.addProperty(list, buffers, "crane-color", color);
            RepaintFlags.addProperty(list, buffers, "cabin-color", cabinColor);
            
            RepaintFlags.addProperty(list, buffers, "3d-to-pixels", owner.toPixels(1, LengthUnits.METER));
            RepaintFlags.addProperty(list, buffers, "3d-type", type);
        }

        if (isDirty(RepaintFlags.POSITION)) {
            // Uses the private lookup instead of getCurrentHookPosition, so collecting properties
            // does not call notifyDirtyState again.
            Position currentHookPosition = currentHookPositionOrDefault();
            RepaintFlags.addProperty(list, buffers, "jib-angle", currentHookPosition.rotation);
            RepaintFlags.addProperty(list, buffers, "caret-distance",
                    Math.hypot(currentHookPosition.x, currentHookPosition.y));
            RepaintFlags.addProperty(list, buffers, "hook-z", currentHookPosition.z);
        }
    }
}
