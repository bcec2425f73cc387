/*
 * Models a stacker crane system as a positional markup that sits alongside a Storage and owns an
 * ordered list of StackerCrane objects. Its geometry (width, rail length, rail, trolley and base
 * sizes, crane height, rotation and level) is computed on demand from the attached storage, with
 * fixed fallbacks while none is set. Runtime behaviour such as speeds, states, failures,
 * statistics and input/output lookups is forwarded to a library descriptor, which is linked back
 * to this markup on construction. Cranes and the storage may only be attached before
 * initialization. SVG resets, updates and lookups are also passed to each crane, and
 * fillProperties exports crane dimensions and per-crane hook positions.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IStackerCraneSystemDescriptor;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneIOSystemLocation;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneIOSystemType;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneMastType;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneState;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * Each per-crane query of the descriptor interface is answered by passing the call to the held
 * descriptor, so this class is both the drawn markup and a front for that descriptor.
 */
public class StackerCraneSystem<T extends Agent> extends Crane<T> implements AbstractPositionalMarkup, HasBoundingRectangle, StorageRetrievalSystem, IMaterialFallible, IStackerCraneSystemDescriptor<T> {
    private static final long serialVersionUID = 6475948346913296591L;

    /**
     * Never null after either constructor, since a missing descriptor is replaced by a
     * factory-made default; the delegating methods rely on this.
     */
    private IStackerCraneSystemDescriptor<T> descriptor;
    /**
     * Order matters: the single-crane methods act on index 0, and fillProperties writes hook
     * positions in this order.
     */
    private List<StackerCrane<T>> cranes;

    /**
     * Created in meters with a 3 m default; the pixel getters convert it through this markup, and
     * getFullYHeight counts it twice.
     */
    private LengthProperty railOffset = new LengthProperty(3.0, LengthUnits.METER);
    private LengthProperty craneOffset = new LengthProperty(0, LengthUnits.METER);
    private LengthProperty baseLength = new LengthProperty(2, LengthUnits.METER);
    private LengthProperty initialLiftHeight = new LengthProperty(0, LengthUnits.METER);
    /**
     * Upper bound applied last in getRailWidth; shared by all instances.
     */
    private static final LengthProperty maxRailWidth = new LengthProperty(.5, LengthUnits.METER);
    /**
     * Multiplier on the rail width in getBaseWidth, where the trolley width caps the result.
     */
    private static final double baseWidthFactor = 1.5;
    /**
     * Fraction of the aisle width that becomes the rail width, e.g. 0.05 × 60 px aisle = 3 px.
     */
    private static final double railWidthRatio = .05;
    /**
     * Used only while no storage is attached; otherwise the storage cell width gives the trolley
     * length.
     */
    private static final LengthProperty defaultTrolleyLength = new LengthProperty(1.0, LengthUnits.METER);

    private double hookHeight;

    /**
     * Defaults kept by the no-argument constructor; the codegen constructor overwrites all four
     * with its arguments.
     */
    private StackerCraneMastType mastType = StackerCraneMastType.SINGLE;
    private StackerCraneIOSystemType inputOutputSystemType = StackerCraneIOSystemType.CONVEYOR;
    private StackerCraneIOSystemLocation inputSystemLocation = StackerCraneIOSystemLocation.FRONT_RIGHT;
    private StackerCraneIOSystemLocation outputSystemLocation = StackerCraneIOSystemLocation.FRONT_RIGHT;

    private Color frameColor = UtilitiesColor.goldenRod;

    private Color trolleyColor = UtilitiesColor.dimGray;

    private Color railColor = UtilitiesColor.dimGray;

    private boolean obstacle;

    /**
     * Drives nearly all geometry; until setStorage runs, width, crane height and rotation are 0
     * and the rail width is 1 pixel.
     */
    private Storage storage;

    /**
     * Builds a fully configured system: places it at (x, y, z), installs the descriptor or a
     * default one, copies the lengths into the meter-based properties, then attaches every passed
     * crane.
     */
    @MireMexInternalCodegenAPI
    public StackerCraneSystem(Agent root, ShapeDrawMode shapeDrawMode, boolean is3D,
                              boolean obstacle, IStackerCraneSystemDescriptor<T> descriptor,
                              double x, double y, double z, double hookHeight,
                              double railOffset, double craneOffset,
                              double baseLength, double initialLiftHeight,
                              Color frameColor,
                              Color trolleyColor,
                              Color railColor,
                              StackerCraneMastType mastType,
                              StackerCraneIOSystemType inputOutputSystemType,
                              StackerCraneIOSystemLocation inputSystemLocation,
                              StackerCraneIOSystemLocation outputSystemLocation,
                              StackerCrane<T>... cranes) {

        super(root, shapeDrawMode, is3D);

        setXYZ(new Point(x, y, z));
        this.hookHeight = hookHeight;

        // A null descriptor is replaced so that every delegating method below can call it without
        // checks.
        if (descriptor == null) {
            descriptor = IMaterialLibraryDescriptorFactory.create(IStackerCraneSystemDescriptor.class);
        }

        this.descriptor = descriptor;
        // Links the descriptor back to this markup before any crane is attached.
        this.descriptor.setMarkup(this);

        this.railOffset.setValue(railOffset);
        this.craneOffset.setValue(craneOffset);
        this.baseLength.setValue(baseLength);
        this.initialLiftHeight.setValue(initialLiftHeight);

        this.frameColor = frameColor;
        this.trolleyColor = trolleyColor;
        this.railColor = railColor;

        this.mastType = mastType;

        this.inputOutputSystemType = inputOutputSystemType;
        this.inputSystemLocation = inputSystemLocation;
        this.outputSystemLocation = outputSystemLocation;

        this.obstacle = obstacle;

        // Each passed crane is told its retrieval system here; cranes added later go through
        // addStackerCrane, which calls setStackerCraneSystem and requireNotInitialized instead.
        this.cranes = ObjectDescriptions.asList(cranes);
        this.cranes.stream().forEach(c -> c.setRetrievalSystem(this));
    }

    /**
     * Default system with a factory descriptor, the field defaults and one default crane, so the
     * index-0 methods have a crane to act on.
     */
    public StackerCraneSystem() {
        this.descriptor = IMaterialLibraryDescriptorFactory.create(IStackerCraneSystemDescriptor.class);
        descriptor.setMarkup(this);

        StackerCrane crane = new StackerCrane();

        this.cranes = new ArrayList<>();
        // addStackerCrane runs requireNotInitialized, which holds here because the object is still
        // new.
        addStackerCrane(crane);
    }

    @MireMexInternalLibraryAPI
    public IStackerCraneSystemDescriptor<T> getLibraryDescriptor() {
        return this.descriptor;
    }

    /**
     * Averages the descriptor's per-crane utilization: two cranes at 0.4 and 0.8 give (0.4 + 0.8)
     * / 2 = 0.6. With an empty crane list the sum falls back to 0 and is divided by 0, giving NaN.
     */
    @Override
    public double getUtilization() {
        return cranes.stream()
            .map(this::getUtilization)
            .reduce((u1, u2) -> u1 + u2)
            .orElse(0d)
            /
            cranes.size();
    }

    /**
     * Calls the descriptor's no-argument reset rather than resetStats(crane) for each crane.
     */
    @Override
    public void resetStats() {
        descriptor.resetStats();
    }

    /**
     * Converts the meter-based base length to pixels with this markup as the conversion context.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getBaseLength() {
        return baseLength.getPixels(this);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double getBaseLength(LengthUnits units) {
        return baseLength.getPixels(this, units);
    }

    public boolean isObstacle() {
        return obstacle;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getRailOffset() {
        return railOffset.getPixels(this);
    }

    /**
     * Same conversion as getRailOffset(), with the requested units passed through.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double getRailOffset(LengthUnits units) {
        return (railOffset.getPixels(this, units));
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getInitialLiftHeight() {
        return initialLiftHeight.getPixels(this);
    }

    public double getInitialLiftHeight(LengthUnits units) {
        return initialLiftHeight.getPixels(this, units);
    }

    /**
     * Speed values come entirely from the descriptor, which receives the agent and whether the
     * crane is loaded.
     */
    @Override
    @MireMexInternalLibraryAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getTravelSpeed(T agent, boolean loaded) {
        return descriptor.getTravelSpeed(agent, loaded);
    }

    @Override
    public double getTravelSpeed(T agent, boolean loaded, SpeedUnits units) {
        return descriptor.getTravelSpeed(agent, loaded, units);
    }

    @Override
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getLiftSpeed(T agent, boolean loaded) {
        return descriptor.getLiftSpeed(agent, loaded);
    }

    @Override
    public double getLiftSpeed(T agent, boolean loaded, SpeedUnits units) {
        return descriptor.getLiftSpeed(agent, loaded, units);
    }

    @Override
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getTransferSpeed(T agent) {
        return descriptor.getTransferSpeed(agent);
    }

    @Override
    public double getTransferSpeed(T agent, SpeedUnits units) {
        return descriptor.getTransferSpeed(agent, units);
    }

    public Color getFrameColor() {
        return frameColor;
    }

    public Color getTrolleyColor() {
        return trolleyColor;
    }

    public Color getRailColor() {
        return railColor;
    }

    /**
     * True as soon as one crane reports ready; an empty crane list gives false.
     */
    @Override
    @MireMexInternalAPI
    public boolean isReady() {
        return cranes.stream().anyMatch(StackerCrane::isReady);
    }

    public StackerCraneIOSystemLocation getInputSystemLocation() {
        return inputSystemLocation;
    }

    public StackerCraneIOSystemLocation getOutputSystemLocation() {
        return outputSystemLocation;
    }

    /**
     * Spans the storage's full width in x and the rail length in y, starting one rail offset
     * before getY(). Example: y = 100, rail offset 30 px and storage full height 200 px give
     * corners from y 70 to 70 + 260 = 330. Without storage the width is 0, so the rectangle
     * collapses to a vertical segment.
     */
    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        final Point[] vertices = new Point[4];

        double x = getX();
        double width = getWidth();
        double y = getY() - getRailOffset();
        double height = getFullYHeight();

        vertices[0] = new Point(x, y);
        vertices[1] = new Point(x + width, y);
        vertices[2] = new Point(x + width, y + height);
        vertices[3] = new Point(x, y + height);

        // rotate the corners around the system origin by the storage rotation
        ObjectDescriptions.rotatePoints(getX(), getY(), vertices, getRotation());

        return new BoundingRectangle(vertices);
    }

    /**
     * Uses the first crane; getStackerCrane(0) returns null on an empty list, so at least one
     * crane must be present.
     */
    @Override
    @MireMexInternalAPI
    public Point getInitialHookPoint() {
        return getStackerCrane(0).getInitialHookPoint();
    }

    @Override
    @MireMexInternalAPI
    public Point getInitialHookPoint(LengthUnits units) {
        return getStackerCrane(0).getInitialHookPoint(units);
    }

    /**
     * Unlike getStackerCrane, rejects both negative and too-large indices with
     * IndexOutOfBoundsException.
     */
    public @MireMexInternalAPI Point getInitialHookPoint(int i) {
        if (i < 0 || i >= cranes.size()) {
            throw new IndexOutOfBoundsException(i);
        }

        return cranes.get(i).getInitialHookPoint();
    }

    public @MireMexInternalAPI Point getInitialHookPoint(int i, LengthUnits units) {
        if (i < 0 || i >= cranes.size()) {
            throw new IndexOutOfBoundsException(i);
        }

        return cranes.get(i).getInitialHookPoint(units);
    }

    /**
     * Prefers the descriptor's current hook position and falls back to the crane's initial hook
     * point when the descriptor returns null; the descriptor is queried twice, so both calls must
     * return the same answer.
     */
    @Override
    @MireMexInternalAPI
    public Point getCurrentHookPosition(StackerCrane<T> crane) {
        return descriptor.getCurrentHookPosition(crane) != null ?
            (descriptor.getCurrentHookPosition(crane)) :
            crane.getInitialHookPoint();
    }

    /**
     * Acts on cranes.get(0); with more than one crane it calls error(...) first, and an empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    @MireMexInternalAPI
    public void fail() {
        if (cranes.size() > 1) {
            error("This function is only available for single-crane systems." +
                " Use the stacker crane function with the same name.");
        }
        fail(cranes.get(0));
    }

    /**
     * Same single-crane rule as fail(), applied to repair.
     */
    @Override
    @MireMexInternalAPI
    public void repair() {
        if (cranes.size() > 1) {
            error("This function is only available for single-crane systems." +
                " Use the stacker crane function with the same name.");
        }
        repair(cranes.get(0));
    }

    /**
     * Same single-crane rule as fail(), applied to the failure query.
     */
    @Override
    @MireMexInternalAPI
    public boolean isFailed() {
        if (cranes.size() > 1) {
            error("This function is only available for single-crane systems." +
                " Use the stacker crane function with the same name.");
        }
        return isFailed(cranes.get(0));
    }

    @Override
    @MireMexInternalLibraryAPI
    public void onLoading(T unit) {

    }

    @Override
    @MireMexInternalLibraryAPI
    public void onUnloading(T unit) {

    }

    @Override
    @MireMexInternalAPI
    public Position getAbsoluteHookPosition() {
        return null;
    }

    /**
     * Converts the meter height from getCraneHeight(units) into pixels through owner, which
     * setStorage assigns from the storage.
     */
    @Override
    @MireMexInternalAPI
    public double getCraneHeight() {
        return owner.toPixels(getCraneHeight(LengthUnits.METER), LengthUnits.METER);
    }

    /**
     * Height is the shelf height times the number of shelves, e.g. 1.5 m × 4 shelves = 6 m; 0 when
     * no storage is attached.
     */
    @Override
    @MireMexInternalAPI
    public double getCraneHeight(LengthUnits units) {
        if (storage != null) {
            return storage.getShelfHeight(units) * storage.getNumberOfShelves();
        }

        return 0;
    }

    @Override
    @MireMexInternalAPI
    public double getStatisticsStartTime() {
        return descriptor.getStatisticsStartTime();
    }

    @Override
    @MireMexInternalAPI
    public boolean contains(double x, double y) {
        return false;
    }

    /**
     * Follows the storage's rotation so the crane system turns with it; getBoundingRectangle
     * rotates its corners by this value.
     */
    @Override
    public double getRotation() {
        if (storage != null) {
            return storage.getRotation();
        }
        return 0;
    }

    @Override
    @MireMexInternalLibraryAPI
    public Storage getStorage() {
        return storage;
    }

    /**
     * Allowed only before initialization; it also adopts the storage's owner, so s must not be
     * null, and later pixel conversions through owner depend on this call.
     */
    @Override
    @MireMexInternalLibraryAPI
    public void setStorage(Storage s) {
        requireNotInitialized();
        this.storage = s;

        setOwner(s.owner);
    }

    /**
     * The storage's level takes precedence over any level set on this markup itself.
     */
    @Override
    @MireMexInternalAPI
    public Level getLevel() {
        if (storage != null) {
            return storage.getLevel();
        }

        return super.getLevel();
    }

    public StackerCraneMastType getCraneType() {
        return mastType;
    }

    /**
     * Only before initialization; the crane is appended, so its index equals the previous crane
     * count, and it is linked back through setStackerCraneSystem.
     */
    @MireMexInternalLibraryAPI
    public void addStackerCrane(StackerCrane<T> stackerCrane) {
        requireNotInitialized();
        cranes.add(stackerCrane);

        stackerCrane.setStackerCraneSystem(this);
    }

    /**
     * Read-only view over the live list, so later additions show through it.
     */
    @MireMexInternalLibraryAPI
    public List<StackerCrane<T>> getStackerCranes() {
        return Collections.unmodifiableList(cranes);
    }

    /**
     * Returns null for an index past the end; a negative index reaches List.get, which throws.
     */
    public StackerCrane<T> getStackerCrane(int index) {
        return index >= cranes.size() ? null : cranes.get(index);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getCraneOffset() {
        return craneOffset.getPixels(this);
    }

    public double getCraneOffset(LengthUnits units) {
        return craneOffset.getPixels(this, units);
    }

    /**
     * Storage unit events go straight to the descriptor without touching the crane list.
     */
    @Override
    @MireMexInternalAPI
    public void onNewSRMUnit(StorageResourceManagementUnit srmUnit) {
        descriptor.onNewSRMUnit(srmUnit);
    }

    @Override
    @MireMexInternalAPI
    public void onUnitStateChanged(StorageResourceManagementUnit srmUnit, StorageResourceManagementUnitState newState) {
        descriptor.onUnitStateChanged(srmUnit, newState);
    }

    /**
     * Time spent per state is kept by the descriptor; this overload passes the requested time
     * units through.
     */
    @Override
    @MireMexInternalAPI
    public double timeInState(StackerCrane<T> crane, StackerCraneState state, TimeUnits units) {
        return descriptor.timeInState(crane, state, units);
    }

    @Override
    @MireMexInternalAPI
    public double timeInState(StackerCrane<T> crane, StackerCraneState state) {
        return descriptor.timeInState(crane, state);
    }

    @Override
    public StackerCraneMovementMode getMovementMode() {
        return descriptor.getMovementMode();
    }

    @Override
    @MireMexInternalAPI
    public boolean isReady(StackerCrane<T> crane) {
        return descriptor.isReady(crane);
    }

    @Override
    @MireMexInternalAPI
    public boolean isFailed(StackerCrane<T> crane) {
        return descriptor.isFailed(crane);
    }

    @Override
    @MireMexInternalAPI
    public void fail(StackerCrane<T> crane) {
        descriptor.fail(crane);
    }

    @Override
    @MireMexInternalAPI
    public void repair(StackerCrane<T> crane) {
        descriptor.repair(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public PointNode getInputNode(StackerCrane<T> crane) {
        return descriptor.getInputNode(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public PointNode getOutputNode(StackerCrane<T> crane) {
        return descriptor.getOutputNode(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public ConveyorPath getInputConveyor(StackerCrane<T> crane) {
        return descriptor.getInputConveyor(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public ConveyorPath getOutputConveyor(StackerCrane<T> crane) {
        return descriptor.getOutputConveyor(crane);
    }

    /**
     * Collects each crane's input node in crane order and drops nulls, so the list can be shorter
     * than the crane count; Stream.toList returns an unmodifiable list.
     */
    public @MireMexInternalAPI List<PointNode> getInputNodes() {
        return cranes.stream().map(StackerCrane::getInputNode).filter(f -> f != null).toList();
    }

    public @MireMexInternalAPI List<PointNode> getOutputNodes() {
        return cranes.stream().map(StackerCrane::getOutputNode).filter(f -> f != null).toList();
    }

    /**
     * Same null-dropping, crane-ordered collection, here for input conveyors.
     */
    public @MireMexInternalAPI List<ConveyorPath> getInputConveyors() {
        return cranes.stream().map(StackerCrane::getInputConveyor).filter(f -> f != null).toList();
    }

    public @MireMexInternalAPI List<ConveyorPath> getOutputConveyors() {
        return cranes.stream().map(StackerCrane::getOutputConveyor).filter(f -> f != null).toList();
    }

    @Override
    @MireMexInternalAPI
    public PointNode getNearestInputNode(StorageCell cell) {
        return descriptor.getNearestInputNode(cell);
    }

    @Override
    @MireMexInternalAPI
    public PointNode getNearestOutputNode(StorageCell cell) {
        return descriptor.getNearestOutputNode(cell);
    }

    /**
     * Resolves the storage cell (i, 0, 0, 0) and asks the descriptor for its nearest input node;
     * returns null while no storage is attached.
     */
    public @MireMexInternalAPI PointNode getNearestInputNode(int i) {
        if (storage == null) {
            return null;
        }

        return descriptor.getNearestInputNode(storage.getCell(i, 0, 0, 0));
    }

    /**
     * Same cell lookup as getNearestInputNode(int), asking for the nearest output node.
     */
    public @MireMexInternalAPI PointNode getNearestOutputNode(int i) {
        if (storage == null) {
            return null;
        }

        return descriptor.getNearestOutputNode(storage.getCell(i, 0, 0, 0));
    }

    @Override
    @MireMexInternalAPI
    public ConveyorPath getNearestInputConveyor(StorageCell cell) {
        return descriptor.getNearestInputConveyor(cell);
    }

    @Override
    @MireMexInternalAPI
    public ConveyorPath getNearestOutputConveyor(StorageCell cell) {
        return descriptor.getNearestOutputConveyor(cell);
    }

    /**
     * Same cell lookup, asking the descriptor for the nearest input conveyor.
     */
    public @MireMexInternalAPI ConveyorPath getNearestInputConveyor(int i) {
        if (storage == null) {
            return null;
        }

        return descriptor.getNearestInputConveyor(storage.getCell(i, 0, 0, 0));
    }

    /**
     * Same cell lookup, asking the descriptor for the nearest output conveyor.
     */
    public @MireMexInternalAPI ConveyorPath getNearestOutputConveyor(int i) {
        if (storage == null) {
            return null;
        }

        return descriptor.getNearestOutputConveyor(storage.getCell(i, 0, 0, 0));
    }

    /**
     * Rail length is the rail offset taken twice plus the storage's full height: offset 30 px and
     * height 200 px give 260 px, and without storage only 60 px remain. It matches the y extent of
     * getBoundingRectangle.
     */
    @MireMexInternalLibraryAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getFullYHeight() {
        double res = getRailOffset() * 2;

        if (storage != null) {
            res += storage.getFullHeight();
        }
        return res;
    }

    /**
     * Same sum as getFullYHeight(), with both terms in the requested units.
     */
    @MireMexInternalLibraryAPI
    public double getFullYHeight(LengthUnits units) {
        double res = getRailOffset(units) * 2;

        if (storage != null) {
            res += storage.getFullHeight(units);
        }
        return res;
    }

    /**
     * Width comes from the storage's full width, or 0 before a storage is set.
     */
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getWidth() {
        return storage != null ? storage.getFullWidth() : 0.0;
    }

    @MireMexInternalAPI
    public double getWidth(LengthUnits units) {
        return storage != null ? storage.getFullWidth(units) : 0.0;
    }

    @Override
    @MireMexInternalLibraryAPI
    public StackerCraneState getState(StackerCrane<T> crane) {
        return descriptor.getState(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public void setState(StackerCrane<T> crane, StackerCraneState state) {
        descriptor.setState(crane, state);
    }

    @Override
    @MireMexInternalLibraryAPI
    public double averageStorageTime(StackerCrane<T> crane) {
        return descriptor.averageStorageTime(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public double averageStorageTime(StackerCrane<T> crane, TimeUnits units) {
        return descriptor.averageStorageTime(crane, units);
    }

    @Override
    @MireMexInternalLibraryAPI
    public double averagePickingTime(StackerCrane<T> crane) {
        return descriptor.averagePickingTime(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public double averagePickingTime(StackerCrane<T> crane, TimeUnits units) {
        return descriptor.averagePickingTime(crane, units);
    }

    @Override
    @MireMexInternalLibraryAPI
    public double getUtilization(StackerCrane<T> crane) {
        return descriptor.getUtilization(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public int numberOfAgentsHandled(StackerCrane<T> crane) {
        return descriptor.numberOfAgentsHandled(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public void resetStats(StackerCrane<T> crane) {
        descriptor.resetStats(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public Agent getServicedAgent(StackerCrane<T> crane) {
        return descriptor.getServicedAgent(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public List<Agent> getAgents(StackerCrane<T> crane) {
        return descriptor.getAgents(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public List<Agent> getAgentsInQueue(StackerCrane<T> crane) {
        return descriptor.getAgentsInQueue(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public Position getTrolleyPosition(StackerCrane<T> crane) {
        return descriptor.getTrolleyPosition(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public Position getFramePosition(StackerCrane<T> crane) {
        return descriptor.getFramePosition(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public Position getMastPosition(StackerCrane<T> crane) {
        return descriptor.getMastPosition(crane);
    }

    @Override
    @MireMexInternalLibraryAPI
    public void moveToInputStation(StackerCrane<T> crane) {
        descriptor.moveToInputStation(crane);
    }

    @Override
    @MireMexInternalAPI
    public boolean isLoaded(StackerCrane<T> crane) {
        return descriptor.isLoaded(crane);
    }

    /**
     * Refreshes every crane before notifyDirtyState, so the dirty notification follows the updated
     * crane values.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void updateDynamicProperties() {
        cranes.forEach(StackerCrane::updateDynamicProperties);

        notifyDirtyState();
    }

    /**
     * Takes 5% of the aisle width, raises it to at least 1 pixel, then caps it at 0.5 m in pixels;
     * the cap is applied last, so it wins even below 1 pixel. Example: aisle 60 px gives 3 px;
     * aisle 10 px gives 0.5, raised to 1 px; with 0.5 m equal to 5 px, an aisle of 200 px gives
     * 10, capped to 5 px. Without storage the width is 1 pixel.
     */
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getRailWidth() {
        if (storage != null) {
            return Math.min(
                Math.max(storage.getAisleWidth() * railWidthRatio, 1d),
                maxRailWidth.getPixels(this));
        }
        return 1;
    }

    /**
     * Converts the clamped pixel width through the space, so the unit result keeps the same
     * bounds.
     */
    @MireMexInternalLibraryAPI
    public double getRailWidth(LengthUnits units) {
        return getSpace().toLengthUnits(getRailWidth(), units);
    }

    /**
     * The rail profile is treated as square: its height equals its width.
     */
    @MireMexInternalLibraryAPI
    public double getRailHeight(LengthUnits units) {
        return getRailWidth(units);
    }

    /**
     * Without storage the trolley is as wide as the rail. With aisles it is the aisle width minus
     * half the storage margin, e.g. aisle 40 px and margin 4 px give 38 px.
     */
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getTrolleyWidth() {
        if (storage == null) {
            return getRailWidth();
        }

        double margin = storage.getMargin() / 2.0;
        if (storage.getNumberOfAisles() > 0) {
            return storage.getAisleWidth() - margin;
        }

        // without aisles the trolley spans the access zone minus the slot depth
        return storage.getAccessZone() - storage.getSlotDepth() - margin;
    }

    /**
     * Trolley length is one storage cell width, or 1 m in pixels when no storage is attached.
     */
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getTrolleyLength() {
        if (storage == null) {
            return defaultTrolleyLength.getPixels(this);
        }

        return storage.getCellWidth();
    }

    /**
     * The base is 1.5 times the rail width but never wider than the trolley: a 3 px rail gives 4.5
     * px unless the trolley is narrower.
     */
    @MireMexInternalAPI
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getBaseWidth() {
        return Math.min(baseWidthFactor * getRailWidth(),
            getTrolleyWidth());
    }

    /**
     * Level changes are pushed to every crane so they stay on the system's level.
     */
    @Override
    @MireMexInternalAPI
    public void setLevel(Level level) {
        super.setLevel(level);
        cranes.forEach(crane -> crane.setLevel(level));
    }

    @Override
    @MireMexInternalAPI
    public Position getAbsoluteHookPosition(StackerCrane<T> crane) {
        return descriptor.getAbsoluteHookPosition(crane);
    }

    public StackerCraneIOSystemType getInputOutputSystemType() {
        return inputOutputSystemType;
    }

    @Override
    @MireMexInternalAPI
    protected String getTypeName() {
        return "MarkupStackerCraneSystem";
    }

    /**
     * Resets each crane's inspect shape first, skipping cranes without one, then the system's own
     * SVG state.
     */
    @Override
    @MireMexInternalAPI
    public void resetSVGState(SVGElement parent, boolean visibility, Consumer<SVGCommand> appendChild) {
        for (StackerCrane c : cranes) {
            ShapeInspect i = c.getInspect();
            if (i == null) continue;

            i.resetSVGState(parent, visibility, appendChild);
        }

        super.resetSVGState(parent, visibility, appendChild);
    }

    /**
     * Updates the system's own element first, then each crane's inspect with the same parent and
     * instance; only the system's element is returned.
     */
    @Override
    @MireMexInternalAPI
    public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean refresh, SVGElement parent, SVGElement instId, boolean visible) {
        SVGElement res = super.updateSVGProperties(commands, drawMode, refresh, parent, instId, visible);
        for (StackerCrane c : cranes) {
            ShapeInspect i = c.getInspect();
            if (i == null) continue;

            i.updateSVGProperties(commands, drawMode, refresh, parent, instId, visible);
        }

        return res;
    }

    /**
     * Searches the system's own elements first, then the cranes in list order; the first match
     * wins, and null means none matched.
     */
    @Override
    @MireMexInternalAPI
    public SVGElement findSVGElement(long idn) {
        SVGElement res = super.findSVGElement(idn);

        if (res != null) return res;

        for (StackerCrane c : cranes) {
            res = c.findSVGElement(idn);

            if (res != null) return res;
        }

        return null;
    }

    /**
     * Crane dimensions and rail colour are written only when their flags are set; lengths are in
     * pixels, and rail-length is the getFullYHeight value.
     */
    @Override
    @MireMexInternalAPI
    protected void fillProperties(List<String> names, List<String> values) {
        super.fillProperties(names, values);

        if (hasFlag(GeometryUtil.CRANE_DIMENSIONS)) {
            GeometryUtil.addProperty(names, values, "trolley-color", trolleyColor);
            GeometryUtil.addProperty(names, values, "frame-color", frameColor);
            GeometryUtil.addProperty(names, values, "base-length", getBaseLength());
            GeometryUtil.addProperty(names, values, "mast-type", mastType);
            GeometryUtil.addProperty(names, values, "rail-offset", getRailOffset());
            GeometryUtil.addProperty(names, values, "base-width", getBaseWidth());
            GeometryUtil.addProperty(names, values, "rail-length", getFullYHeight());
            GeometryUtil.addProperty(names, values, "trolley-width", getTrolleyWidth());
            GeometryUtil.addProperty(names, values, "trolley-length", getTrolleyLength());
            GeometryUtil.addProperty(names, values, "rail-width", getRailWidth());
            GeometryUtil.addProperty(names, values, "height", getCraneHeight());
        }
        if (hasFlag(GeometryUtil.RAIL_COLOR)) {
            GeometryUtil.addProperty(names, values, "rail-color", railColor);
        }
        if (hasFlag(GeometryUtil.HOOK_POSITIONS)) {
            // one space-separated value per crane
            StringJoiner rx = new StringJoiner(" ");
            StringJoiner fx = new StringJoiner(" ");
            StringJoiner ty = new StringJoiner(" ");
            StringJoiner liz = new StringJoiner(" ");
            // All four joiners get one entry per crane in the same order, so the n-th value of
            // each belongs to one crane. fork-x is the hook x measured from the crane's rail
            // location: rail at 120 and hook at 150 give rail-x 120 and fork-x 30.
            for (StackerCrane c : cranes) {
                Point pos = getCurrentHookPosition(c);
                fx.add(SharedUtils.svgNumberFormat(pos.x - c.getRailLocation()));
                rx.add(SharedUtils.svgNumberFormat(c.getRailLocation()));
                ty.add(SharedUtils.svgNumberFormat(pos.y));
                liz.add(SharedUtils.svgNumberFormat(pos.z));
            }
            GeometryUtil.addProperty(names, values, "rail-x", rx);
            GeometryUtil.addProperty(names, values, "fork-x", fx);
            GeometryUtil.addProperty(names, values, "trolley-y", ty);
            GeometryUtil.addProperty(names, values, "lift-z", liz);
        }
    }
}
