/*
 * Moves each pedestrian from its current ground to another one: it walks to a target on the exit
 * line, waits there until the matching spot on the entry line is free of other pedestrians, is
 * placed on the new ground and leaves through out. Inside, an entry transfer builds and registers
 * a route for the pedestrian, a go-to block walks it to the exit target, a select-output tests
 * clearance, a wait block holds blocked pedestrians, and a processing transfer switches the ground
 * and drops the route. Cancelled walks pass a cancel transfer to ccl. The pedRoutes map is the
 * shared state every inner callback reads, so an entry must live from the entry transfer until the
 * processing or cancel transfer removes it. Waiting pedestrians are released only when the
 * listener that loadSettings registers is refreshed.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Block that allows a pedestrian to move between grounds at predefined locations.
 */
public class PedChangeGround<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock, Iterable<T> {

    /**
     * The maximum distance between the pedestrian and the destination within which is considered
     * the pedestrian has reached the destination.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double reachTolerance;

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6304888039327209073L;

    /**
     * The three outer ports hold no logic of their own; doCreate maps in onto enterBlock.in, out
     * onto processBlock.out and ccl onto cancelBlock.out, so their counters show what the inner
     * blocks pass.
     */
    public FlowchartMappedPort in;
    public FlowchartMappedPort out;
    public FlowchartMappedPort ccl;

    /**
     * Returns the line where the pedestrian leaves its current ground.
     */
    public TargetLine exitLine(T agent) {
        // User hook that createRoute calls for every entering pedestrian; as it stands it returns
        // null, which makes createRoute report that exitLine is not specified, so a model must
        // supply a line here.
        return null;
    }

    /**
     * Returns the line where the pedestrian enters the new ground.
     */
    public TargetLine entryLine(T agent) {
        // Same contract as exitLine: createRoute calls it once per entering pedestrian and reports
        // entryLine as unspecified when it gets null.
        return null;
    }

    @MireMexInternalCodegenAPI
    public double _reachTolerance_DefaultValue_xjal() {
        // The 0.25 default is in meters, the unit the field is always stored in;
        // setParametersToDefaultValues copies it into reachTolerance.
        return 0.25;
    }

    /**
     * Returns the maximum distance between the pedestrian and the destination within
     * which it is considered the destination is reached.
     * @param u the units to express result in
     * @return the maximum distance between the pedestrian and the destination within
     * which it is considered the destination is reached
     */
    public double reachTolerance(LengthUnits u){
        // The field is kept in meters, so reading it in another unit converts from METER to u, and
        // set_reachTolerance with units converts the other way before storing.
        return METER.convertTo(reachTolerance, u);
    }

    /** Sets the maximum distance between the pedestrian and the destination within which is
     * considered the pedestrian has reached the destination.
     * @param newValue The new value of the distance between the pedestrian and the destination
     * @param u the units of the provided value
     */
    public void set_reachTolerance(double newValue, LengthUnits u){
        // The value is normalised to meters first and then goes through the one-argument setter,
        // so validation and change callbacks run the same way for both overloads.
        set_reachTolerance(u.convertTo(newValue, METER));
    }

    /**
     * @exclude
     * Sets the maximum distance between the pedestrian and the destination within which is
     * considered the pedestrian has reached the destination.
     * @param newValue The new value of the distance between the pedestrian and the destination
     */
    public void set_reachTolerance(double newValue){
        // Writing the value the field already has returns early, so neither the range check nor
        // onChange runs; a negative value that is already stored is not re-reported.
        if (newValue == this.reachTolerance)
            return;
        // The previous value is kept so the validation hook can receive it; the field is written
        // before the hook runs, so the check sees the new value.
        double old = this.reachTolerance;
        this.reachTolerance = newValue;
        onChange_reachTolerance_xjal(old);
        onChange();
    }

    /**
     * Generated method for overriding in the model itself. Called every time when the value for reachTolerance
     * is changed.
     */
    protected void onChange_reachTolerance(){
        onChange_reachTolerance_xjal(this.reachTolerance);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_reachTolerance_xjal(double oldValue){
        // Only negative values are rejected; zero passes this check, which makes the reach test an
        // exact-position test.
        if (reachTolerance < 0d)
            error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("reachTolerance", "0"));
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_reachTolerance(){
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_reachTolerance(){
        return METER;
    }

    /**
     * Called from enterBlock's onAtEnter before createRoute, so at this point the pedestrian has
     * no route yet and exitLine and entryLine have not been asked.
     */
    public void onEnter(T pedestrian) {
    }

    /**
     * Called from changeGround with the ground the pedestrian is leaving, before its velocity or
     * position is touched and before the ground switch.
     */
    public void onExitGround(T pedestrian, Ground exitGround) {
    }

    /**
     * Called from changeGround after PedSettings.switchGround, so the pedestrian is already on the
     * new ground and, if it stood outside the entry target, has been moved to the entry target's
     * point.
     */
    public void onEnterGround(T pedestrian, Ground enterGround) {
    }

    /**
     * Generated method, must be implemented by the model itself.<br>
     * Called if the pedestrian is canceled, usually via remove(pedestrian) remove(pedestrian, dest) or cancel(pedestrian) function.
     * @param pedestrian the reference to the agent that moves through the block.
     */
    public void onCancel(T pedestrian) {
    }

    /**
     * Generated method, must be implemented by the model itself.<br>
     * Called if the pedestrian is removed, usually via  remove(pedestrian) or remove(pedestrian, dest) function
     * @param pedestrian the reference to the agent that moves through the block.
     */
    public void onRemove(T pedestrian) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.reachTolerance = _reachTolerance_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String paramName, Object value, boolean evaluate) {
        // Handles only reachTolerance here and hands every other name to the parent. A non-Number
        // value fails at the cast.
        switch (paramName){
            case "reachTolerance":
                // With evaluate true the value goes through set_reachTolerance and is validated
                // and reported; with evaluate false it is stored raw, so a negative value is
                // accepted silently.
                if (evaluate) { set_reachTolerance(((Number) value).doubleValue()); } else { this.reachTolerance = ((Number)value).doubleValue(); }
                return true;
        }
        return super.setParameter(paramName, value, evaluate);
    }

    @Override
    public <T> T getParameter(String paramName) {
        Object retValue;
        // The result is cast to whatever type the caller expects, so asking for reachTolerance as
        // anything other than a Double or one of its supertypes fails at the caller's assignment.
        switch (paramName) {
            case "reachTolerance":
                retValue = (reachTolerance);
                break;
            default:
                retValue = super.getParameter(paramName);
        }
        return (T)(retValue);
    }

    @Override
    public String[] getParameterNames() {
        // The name list is built once and cached in a static field shared by all instances: the
        // parent's names plus reachTolerance.
        String[] ret = parameterNamesCache;
        if (ret == null) {
            List<String> retList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            retList.add("reachTolerance");
            ret = parameterNamesCache = retList.toArray(new String[retList.size()]);
        }
        return ret;
    }

    @MireMexInternalCodegenAPI
    static private String[] parameterNamesCache;

    @MireMexInternalCodegenAPI
    static private Map<String, IElementDescriptor> elementDescriptors3 = null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built once per class from the parent's descriptors and this class and then shared
        // through the static field by every instance.
        if (elementDescriptors3 == null) {
            elementDescriptors3 = createElementDescriptors(super.getElementDesciptors(), PedChangeGround.class);
        }
        return elementDescriptors3;
    }

    @Override
    public String getNameOf(Agent child){
        /* embedded agents */
        if (child == isReadyBlock)
            return "isReadyBlock";
        // Each embedded block is named after the field that holds it, comparing by identity; if a
        // block field is renamed or added, this chain must follow, otherwise the parent decides
        // the name.
        if (child == pedWaitInternal)
            return "pedWaitInternal";
        if (child == enterBlock)
            return "enterBlock";
        if (child == pedGoToInternal)
            return "pedGoToInternal";
        if (child == processBlock)
            return "processBlock";
        if (child == cancelBlock)
            return "cancelBlock";

        return super.getNameOf(child);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent child){
        /* embedded agents */
        return super.getAnimationSettingsOf(child);
    }

    @Override
    public String getNameOf(AgentList<?> list){
        /* agent lists */
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list){
        /* agent lists */
        return super.getAnimationSettingsOf(list);
    }

    /**
     * Checks whether the pedestrian can change ground right away
     */
    public SelectOutput<T> isReadyBlock;
    /*
     * Creates the embedded block.
     */
    protected SelectOutput<T> instantiate_isReadyBlock_xjal(){
        // The anonymous subclass routes the block's condition to canProceed, so a pedestrian goes
        // to outT when the crossing is clear and to outF otherwise; database logging is switched
        // off for this internal block.
        SelectOutput<T> ret =  new SelectOutput<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304888042552362801L;

            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }
            public final boolean condition(Agent agent){
                return canProceed((T)agent);
            }

        };
        return ret;
    }
    /*
     * Sets the block parameters.
     */
    private void configureIsReadyBlock(SelectOutput<T> element){
        // The condition is used as a yes/no test rather than a probability, which is what lets
        // canProceed's boolean pick the exit.
        element.conditionIsProbabilistic = false;
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupIsReadyBlock(SelectOutput<T> element){
        element.create();
    }

    /*
     * Holds pedestrians until the place on the new ground is free.
     */
    public PedWait_xjal<T> pedWaitInternal;
    /*
     * Creates the embedded block.
     */
    protected PedWait_xjal<T> instantiate_pedWaitInternal_xjal(){
        // The wait block's target is the exit-line target from the pedestrian's route, the same
        // target pedGoToInternal walked to, so the pedestrian stays where it arrived.
        PedWait_xjal<T> ret =  new PedWait_xjal<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304888026105725798L;

            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public final PedTarget target(Agent agent){
                return getTargetArea((T)agent);
            }

            @Override
            public final void onEnter(Agent agent){
                setWaitActivityType((T)agent);
            }

        };
        return ret;
    }

    /*
     * Sets the block parameters.
     */
    private void configurePedWait(PedWait_xjal<T> element){
        // Manual delay means the wait block never releases pedestrians on its own; only
        // clearSettings calling free lets them go on to processBlock.
        element.delayType = PedWait_xjal.DELAY_MANUAL;
        element.maximumCapacity = element._maximumCapacity_DefaultValue_xjal();
        element.capacity = element._capacity_DefaultValue_xjal();
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupPedWait(PedWait_xjal<T> element){
        element.create();
    }

    /*
     * Creates the route and registers the pedestrian
     */
    public PlainTransfer<T> enterBlock;
    /*
     * Creates the embedded block.
     */
    protected PlainTransfer<T> instantiate_enterBlock_xjal(){
        // Entering pedestrians first pass onAtEnter, which runs the user's onEnter and builds the
        // route, then onEnter, which registers the route as the pedestrian's current action;
        // registerPed reads the entry createRoute stored, so it relies on enterGround having run
        // first for the same pedestrian.
        PlainTransfer<T> ret =  new PlainTransfer<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304888025322378789L;

            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }
            public final void onAtEnter(Agent agent){
                enterGround((T)agent);
            }
            public final void onEnter(Agent agent){
                registerPed((T)agent);
            }

        };
        return ret;
    }
    /*
     * Sets the block parameters.
     */
    private void configureEnterBlock(PlainTransfer<T> element){
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupEnterBlock(PlainTransfer<T> element){
        element.create();
    }

    private static void emptyStaticEnterHook(){}

    /*
     * Moves pedestrian to the exit line
     */
    public PedGoTo_xjal<T> pedGoToInternal;
    /*
     * Creates the embedded block.
     */
    protected PedGoTo_xjal<T> instantiate_pedGoToInternal_xjal(){
        // The go-to block walks the pedestrian to the exit-line target from its route and marks
        // the activity as movement; pedestrians cancelled here leave through its ccl towards
        // cancelBlock.
        PedGoTo_xjal<T> ret =  new PedGoTo_xjal<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304888025119806322L;

            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public final PedTarget target(Agent agent){
                return getMoveTarget((T)agent);
            }

            @Override
            public final void onEnter(Agent agent){
                setMoveActivityType((T)agent);
            }

        };
        return ret;
    }

    /*
     * Sets the block parameters.
     */
    private void configureGoTo(PedGoTo_xjal<T> element){
        // Path choice, obstacle handling and group paths are left at the go-to block's own
        // defaults; only the target and the activity tagging are specific to this block.
        element.pathChoice = element._pathChoice_DefaultValue_xjal();
        element.ignoreObstacles = element._ignoreObstacles_DefaultValue_xjal();
        element.disableGroupPaths = element._disableGroupPaths_DefaultValue_xjal();
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupGoTo(PedGoTo_xjal<T> element){
        element.create();
    }

    /*
     * Unregister and callback user code about ground change
     */
    public PlainTransfer<T> processBlock;
    /*
     * Creates the embedded block.
     */
    protected PlainTransfer<T> instantiate_processBlock_xjal(){
        // handleGroundChange reads the route to learn the two grounds, and unregisterPed then
        // removes that route, so this block relies on the ground change running before the route
        // is dropped for the same pedestrian.
        PlainTransfer<T> ret =  new PlainTransfer<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304888026375144226L;

            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }
            public final void onAtEnter(Agent agent){
                handleGroundChange((T)agent);
            }
            public final void onEnter(Agent agent){
                unregisterPed((T)agent);
            }

        };
        return ret;
    }
    /*
     * Sets the block parameters.
     */
    private void configureProcessBlock(PlainTransfer<T> element){
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupProcessBlock(PlainTransfer<T> element){
        element.create();
    }

    private static void emptyHook(){}

    /*
     * Unregisters the pedestrian from block and fires onCancel callback
     */
    public PlainTransfer<T> cancelBlock;
    /*
     * Creates the embedded block.
     */
    protected PlainTransfer<T> instantiate_cancelBlock_xjal(){
        // Cancelled pedestrians first trigger the user's onCancel, then lose their route; after
        // that they are no longer counted by size or listed by getPeds.
        PlainTransfer<T> ret =  new PlainTransfer<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304887836338296353L;

            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }
            public final void onAtEnter(Agent agent){
                onPedCancel((T)agent);
            }
            public final void onEnter(Agent agent){
                removePed((T)agent);
            }

        };
        return ret;
    }
    /*
     * Sets the block parameters.
     */
    private void configureCancelBlock(PlainTransfer<T> element){
    }

    /*
     * Completes the block creation.
     */
    @MireMexInternalCodegenAPI
    private void setupCancelBlock(PlainTransfer<T> element){
        element.create();
    }

    private static void emptyStaticHook(){}

    private boolean canProceed(T pedestrian) {
        // The only rule for crossing at once is isPathClear; a false result sends the pedestrian
        // into pedWaitInternal.
        return isPathClear(pedestrian);
    }

    private PedTarget getTargetArea(T pedestrian) {
        // Assumes the pedestrian has a route; a pedestrian without an entry in pedRoutes makes
        // settings null and fails here.
        final PedChangeGroundAction settings = pedRoutes.get(pedestrian);
        return settings.getFrom();
    }

    private void setWaitActivityType(T pedestrian) {
        // Marks the pedestrian's flowchart activity as waiting and attributes it to this outer
        // block rather than the inner wait block.
        final PedExtension extension = PedExtensionUtils.getExtension(pedestrian);
        extension.setFlowchartActivityType(FlowchartActivityType.WAIT, PedChangeGround.this);
    }

    private void enterGround(T pedestrian) {
        // The user's onEnter runs before the route exists, then createRoute stores the route that
        // every later step reads.
        onEnter(pedestrian);
        createRoute(pedestrian);
    }

    private void registerPed(T pedestrian) {
        final PedChangeGroundAction settings = pedRoutes.get(pedestrian);
        // Starts the route as the pedestrian's current action; removeRoute finishes the same
        // object when the pedestrian leaves, is cancelled or removed.
        PedExtensionUtils.startAction(pedestrian, settings);
    }

    private PedTarget getMoveTarget(T pedestrian) {
        // Returns the exit-line target, not the entry one: the walk ends on the current ground and
        // the crossing itself is done by changeGround.
        final PedChangeGroundAction settings = pedRoutes.get(pedestrian);
        return settings.getFrom();
    }

    private void setMoveActivityType(T pedestrian) {
        final PedExtension extension = PedExtensionUtils.getExtension(pedestrian);
        extension.setFlowchartActivityType(FlowchartActivityType.MOVE, PedChangeGround.this);
    }

    private void handleGroundChange(T pedestrian) {
        // Wraps changeGround so the processing transfer's callback stays a one-line delegation.
        changeGround(pedestrian);
    }

    private void unregisterPed(T pedestrian) {
        removeRoute(pedestrian);
    }

    final void onPedCancel(T pedestrian) {
        // Package-private and final so cancelBlock's anonymous subclass can call it; it only
        // forwards to the user's onCancel.
        onCancel(pedestrian);
    }

    final void removePed(T pedestrian) {
        // The cancel path drops the route exactly as a normal exit does.
        removeRoute(pedestrian);
    }

    private void changeGround(T pedestrian) {
        // Both targets come from the pedestrian's route, and each target's feature yields the
        // ground it lies on: from is the exit line's ground, to the entry line's ground.
        final PedChangeGroundAction settings = pedRoutes.get(pedestrian);
        final PedGround_xjal from = settings.getFrom().getFeature().getGround();
        final PedGround_xjal to = settings.getTo().getFeature().getGround();
        onExitGround(pedestrian, from.ground);
        PedExtension pedestrianExtension = PedExtensionUtils.getExtension(pedestrian);
        final PedTarget destinationTarget = settings.getTo();
        // The velocity is cleared before the switch so the pedestrian does not carry its walking
        // velocity onto the new ground.
        pedestrianExtension.getVelocityVector().set(0, 0);
        // A pedestrian already within the entry target keeps its position; only one outside it is
        // moved to the entry target's point. Because createRoute places that point directly across
        // from the exit point when it can, this usually keeps the same x and y.
        if (!destinationTarget.containsPoint(pedestrianExtension.getPositionVector()))
            pedestrianExtension.setPositionVector(destinationTarget.getPoint());
        getSettings();
        // The pedestrian changes ground only here; onExitGround before this line still sees it on
        // the old ground, onEnterGround after it on the new one.
        PedSettings.switchGround(pedestrian, to);
        onEnterGround(pedestrian, to.ground);
    }

    private boolean isPathClear(T pedestrian) {
        // Returns false while the pedestrian is not yet inside the exit target, so a pedestrian
        // that has not reached the line is never cleared.
        final PedChangeGroundAction settings = pedRoutes.get(pedestrian);
        final PedExtension extension = PedExtensionUtils.getExtension(pedestrian);
        final Vector3D position = extension.getPositionVector();
        final double radius = extension.getRadius();
        final PedTarget startDestination = settings.getFrom();
        // For example, with reachTolerance 0.25 a pedestrian 0.4 from the exit point is still
        // outside the target and is kept back.
        if(!startDestination.containsPoint(position)) {
            return false;
        }
        final PedTarget targetDestination = settings.getTo();
        // Clearance is measured around the entry target's point, or around the pedestrian's own
        // position if it already stands inside the entry target, which is where changeGround will
        // leave it.
        PedPoint2D queryPoint = targetDestination.getPoint();
        if (targetDestination.containsPoint(position)) {
            queryPoint = position;
        }
        // Only pedestrians the destination ground reports as neighbours of the query point are
        // tested; if it reports none, the loop does not run and the crossing is clear.
        Iterator<Agent> pedestrianCandidates = targetDestination.getFeature()
                .getGround().getNeighbourPeds(queryPoint);
        double minDistance = 0.0;
        while (pedestrianCandidates.hasNext()) {
            Agent candidate = pedestrianCandidates.next();
            final PedExtension candidateExtension = PedExtensionUtils.getExtension(candidate);
            final Vector3D candidatePosition = candidateExtension.getPositionVector();
            final double candidateRadius = candidateExtension.getRadius();
            // The clearance is recomputed for each candidate as the own radius plus the
            // candidate's radius. For example, with radii 0.25 and 0.3 the clearance is 0.25 +
            // 0.3 = 0.55: a candidate 0.5 away blocks the crossing and one 0.6 away does not.
            minDistance = radius + candidateRadius;
            final double distance = GeometryHelper.distance(queryPoint, candidatePosition);
            // The comparison is strict, so a candidate at exactly the sum of the two radii does
            // not block.
            if (distance < minDistance)
                return false;
        }
        return true;
    }

    /**
     * One route per pedestrian, keyed by the pedestrian; its key set also backs peds, so size,
     * contains and iteration reflect exactly the pedestrians that currently have a route.
     */
    private HashMap<T, PedChangeGroundAction> pedRoutes = new HashMap<T, PedChangeGroundAction>();

    private void createRoute(T pedestrian) {
        // Both lines are asked every time a pedestrian enters, so the hooks may return different
        // lines per pedestrian.
        TargetLine exitLine = exitLine(pedestrian);
        if(exitLine == null) {
            this.error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("exitLine"));
        }
        TargetLine entryLine = entryLine(pedestrian);
        if(entryLine == null) {
            this.error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("entryLine"));
        }
        // The exit line is turned into a path feature on its ground, and that feature's point
        // becomes the spot the pedestrian walks to and waits at.
        final PathFeature beginPath = getSettings().getShapeManager().getLocation(exitLine);
        final PedPoint2D beginPosition = beginPath.getPoint(getSettings());
        final PedTarget targetBegin = new PedTarget(beginPath, beginPosition, reachTolerance(METER));
        final PathFeature endPath = getSettings().getShapeManager().getLocation(entryLine);
        // The entry destination starts as a copy of the exit point, so a pedestrian can step
        // straight across when the two lines lie over each other.
        PedPoint2D endDestination = new PedPoint2D(beginPosition);
        if (!endPath.contains(endDestination, 0.25))
            endDestination = endPath.getPoint(getSettings());
        // Both targets use the same reach tolerance in meters, so the exit and entry tests are
        // equally strict.
        final PedTarget targetEnd = new PedTarget(endPath, endDestination, reachTolerance(METER));
        final PedChangeGroundAction settings = new PedChangeGroundAction(targetBegin, targetEnd);
        // Putting a route for a pedestrian that already has one replaces the old route without
        // finishing it.
        pedRoutes.put(pedestrian, settings);
    }

    private void removeRoute(T pedestrian) {
        // The entry is removed before the action is finished, so the pedestrian leaves getPeds at
        // once; a pedestrian without an entry passes null on to finishAction.
        final PedChangeGroundAction settings = pedRoutes.remove(pedestrian);
        PedExtensionUtils.finishAction(pedestrian, settings);
    }

    private void clearSettings() {
        // The keys are copied to an array first because freeing a pedestrian may pass it on to
        // processBlock, whose onEnter removes its entry from pedRoutes; iterating over the copy
        // keeps that removal from disturbing the loop.
        Object[] agents = pedRoutes.keySet().toArray();
        for (Object agent : agents) {
            // Every routed pedestrian is tested, including ones still walking; a pedestrian
            // outside its exit target fails isPathClear and is left alone.
            if (isPathClear((T)agent)) {
                pedWaitInternal.free((T) agent);
            }
        }
    }

    /**
     * Kept in a final field so dispose can remove the same listener object that loadSettings
     * added.
     */
    private final AlgorithmListener algorithmListener = new AlgorithmListener();

    @Override
    final void loadSettings() {
        // The parent loads first; the listener is then added to the settings' algorithm, and the
        // inner go-to and wait blocks load their own settings too.
        super.loadSettings();
        PedSettings settings = getSettings();
        settings.algorithmSFMProcess_xjal.addListener(algorithmListener);
        pedGoToInternal.loadSettings();
        pedWaitInternal.loadSettings();
    }

    /**
     * Returns a current number of pedestrians in the block
     */
    public int size() {
        // Counts pedestrians with a route, from the entry transfer until the processing or cancel
        // transfer removes them or remove takes them out.
        return getPeds().size();
    }

    /**
     *  Returns the number of pedestrians that have left the block through <b>out</b>
     */
    public long countPeds() {
        // Only pedestrians that completed the ground change are counted; cancelled ones leave
        // through cancelBlock and are not included.
        return processBlock.out.count();
    }


    /**
     *  Returns unmodifiable set of pedestrians that are in the block
     */
    public Set<T> getPeds() {
        // peds is an unmodifiable view over the route keys, so the returned set changes as
        // pedestrians enter and leave, and callers cannot add or remove through it.
        return peds;
    }


    /**
     *  Returns true if pedestrian is in this block
     */
    public boolean contains(Agent agent) {
        return peds.contains(agent);
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalAPI
    public void readCustomData(ObjectInputStream inputStream){
        // peds is transient and so is not written with the block; after reading, the view is
        // rebuilt over the restored route map so size, contains and iteration work again.
        peds = Collections.unmodifiableSet(pedRoutes.keySet());
    }

    private transient Set<T> peds;

    @Override
    public String toString() {
        // Shows the block's full name, how many pedestrians entered, how many left through the
        // processing transfer, and how many are inside now.
        return Messages.BlockType.CHANGE_GROUND.format(this.getFullName(), enterBlock.in.count(), processBlock.out.count(), size());
    }

    /**
     * Cancels the pedestrian.
     */
    public void cancel(T pedestrian) {
        // Cancellation is handed to the go-to block; a pedestrian cancelled there leaves through
        // its ccl to cancelBlock, which calls onCancel and drops the route.
        pedGoToInternal.cancel(pedestrian);
    }

    /**
     * Cancels all pedestrians.
     */
    public void cancelAll() {
        // Hands cancellation of all pedestrians to the go-to block, so the same ccl path through
        // cancelBlock applies to each one it cancels.
        pedGoToInternal.cancelAll();
    }


    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port){
        // Answers for the outer out and ccl ports and for any port the processing or cancel
        // transfer recognises, returning enterBlock's in-port lookup for its own out port; for any
        // other port it returns null.
        if ((port == out) || (port == ccl) ||
                (processBlock.getInPort(port) != null) || (cancelBlock.getInPort(port) != null)) {
            return enterBlock.getInPort((Port) enterBlock.out);
        }

        return null;
    }

    @Override
    public Iterator<T> iterator() {
        // Iteration goes over the live view of route keys, so the order is the map's order and not
        // the order of arrival.
        return peds.iterator();
    }

    public Agent remove(Agent pedestrian) {
        Agent removed;
        // The go-to block is asked first and the wait block second; whichever hands the pedestrian
        // back triggers removeRoute and then onRemove. If neither holds it, nothing changes and
        // null is returned.
        if ((removed = pedGoToInternal.remove(pedestrian, this)) != null) {
            removeRoute((T)removed);
            onRemove((T) removed);
            return removed;
        } else if ((removed = pedWaitInternal.remove(pedestrian, this)) != null) {
            removeRoute((T)removed);
            onRemove((T) removed);
            return removed;
        } else {
            return null;
        }
    }

    /**
     * Same two-step lookup as remove(Agent), but the pedestrian is handed to the given destination
     * block instead of this block; the route is dropped and onRemove runs in both cases.
     */
    public Agent remove(Agent agent, FlowchartBlock destination) {
        Agent removed;
        if ((removed = pedGoToInternal.remove(agent, destination)) != null) {
            removeRoute((T)removed);
            onRemove((T) removed);
            return removed;
        } else if ((removed = pedWaitInternal.remove(agent, destination)) != null) {
            removeRoute((T)removed);
            onRemove((T) removed);
            return removed;
        } else {
            return null;
        }
    }

    @Override
    void dispose() {
        // Removes the listener added in loadSettings before the parent disposes, so a disposed
        // block is no longer refreshed.
        PedSettings settings = getSettings();
        settings.algorithmSFMProcess_xjal.removeListener(algorithmListener);
        super.dispose();
    }

    /**
 * Whether presentation will be shown to model user. Returns true at the moment. May be overriden in subclasses to prevent model user access for dynamically created elements.
     */
    @Override
    @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    /**
 * Whether developer is allowed to customize agent's icon and presentation. Returns true by default. May be overriden in subclasses to conditionally allow presentation customization.
     */
    @Override
    @MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal(){return new double[]{0D, 0D, 38D, 38D, 30D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal(){return new double[]{0D, 28D, 28D, 8D, 0D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal(){return new double[]{0D, 0D, 0D, 0D, 0D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal(){return new double[]{0D, 10D, 10D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal(){return new double[]{0D, 10D, 0D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal(){return new double[]{0D, 0.75D, 2.625D, 3D, 7D, 8D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal(){return new double[]{0D, -3.25D, -6.25D, 0D, 1D, 4D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX_xjal(){return new double[]{0D, 0D, -1D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY_xjal(){return new double[]{0D, 3.75D, 6.875D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal(){return new double[]{0D, 2.5D, 5.125D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal(){return new double[]{0D, 2.375D, 2.5D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal(){return new double[]{0D, 5D, 0D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal(){return new double[]{0D, 3D, 6D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX_xjal(){return new double[]{0D, 2.75D, 10D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY_xjal(){return new double[]{0D, -12.625D, -13D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal(){return new double[]{0D, 4.625D, 1.625D};}
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal(){return new double[]{0D, 0.625D, -3.125D};}

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int elementIndex, double unscaledPixelX, double unscaledPixelY) {
        switch(shapeId){
            // A click on the sensor is consumed here and reaches no parent handler.
            case _iconClickSensor: {
                return true;
            }
            case iconInfo: {
                // Clicking the counter panel hides it and turns the sensor red; the info button
                // toggles the panel and shows gold while the counters are visible and red while
                // they are hidden. Both cases then fall through to return false.
                setCountersVisible(false);
                iconClickSensor.setFillColor(UtilitiesColor.red);
                break;
            }
            case iconInfoButton: {
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
                break;
            }
            default: {
                return super.onShapeClick(shapeId, elementIndex, unscaledPixelX, unscaledPixelY);
            }
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId){
        switch(shapeId){
            // Shape id 0 is the whole presentation; the other group ids return the member ids
            // listed in the static content arrays further down.
            case 0: {
                return _presentation_content;
            }
            case iconInfo: {
                return _iconInfo_content;
            }
            case iconMnemonic: {
                return _iconMnemonic_content;
            }
            case iconIndicators: {
                return _iconIndicators_content;
            }
            default: {
                return super.getShapeGroupContent(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId){
        switch(shapeId){
            // Names match the constant fields that carry each id; ids this class does not define
            // fall through to the parent.
            case iconInfoOut: {
                return "iconInfoOut";
            }
            case iconInfoIn: {
                return "iconInfoIn";
            }
            case iconInfoOutCancel: {
                return "iconInfoOutCancel";
            }
            case iconInfoSize: {
                return "iconInfoSize";
            }
            case iconInfo: {
                return "iconInfo";
            }
            case iconBackground: {
                return "iconBackground";
            }
            case iconBarActive: {
                return "iconBarActive";
            }
            case iconInfoButton: {
                return "iconInfoButton";
            }
            case iconInfoButtonLine: {
                return "iconInfoButtonLine";
            }
            case iconLine1: {
                return "iconLine1";
            }
            case oval: {
                return "oval";
            }
            case polyline: {
                return "polyline";
            }
            case polyline1: {
                return "polyline1";
            }
            case polyline2: {
                return "polyline2";
            }
            case polyline3: {
                return "polyline3";
            }
            case iconLine3: {
                return "iconLine3";
            }
            case iconLine2: {
                return "iconLine2";
            }
            case curve: {
                return "curve";
            }
            case polyline4: {
                return "polyline4";
            }
            case iconMnemonic: {
                return "iconMnemonic";
            }
            case indicatorCouldNotExit: {
                return "indicatorCouldNotExit";
            }
            case indicatorCouldNotExitCancel: {
                return "indicatorCouldNotExitCancel";
            }
            case iconIndicators: {
                return "iconIndicators";
            }
            default: {
                return super.getNameOfShape(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId){
        switch(shapeId){
            // The four counter texts, the three groups and the remaining icon shapes each get a
            // fixed type; the two error indicators are ovals.
            case iconInfoOut: {
                return SHAPE_TEXT;
            }
            case iconInfoIn: {
                return SHAPE_TEXT;
            }
            case iconInfoOutCancel: {
                return SHAPE_TEXT;
            }
            case iconInfoSize: {
                return SHAPE_TEXT;
            }
            case iconInfo: {
                return SHAPE_GROUP;
            }
            case iconBackground: {
                return SHAPE_RECTANGLE;
            }
            case iconBarActive: {
                return SHAPE_RECTANGLE;
            }
            case iconInfoButton: {
                return SHAPE_POLYLINE;
            }
            case iconInfoButtonLine: {
                return SHAPE_LINE;
            }
            case iconLine1: {
                return SHAPE_LINE;
            }
            case oval: {
                return SHAPE_OVAL;
            }
            case polyline: {
                return SHAPE_POLYLINE;
            }
            case polyline1: {
                return SHAPE_POLYLINE;
            }
            case polyline2: {
                return SHAPE_POLYLINE;
            }
            case polyline3: {
                return SHAPE_POLYLINE;
            }
            case iconLine3: {
                return SHAPE_LINE;
            }
            case iconLine2: {
                return SHAPE_LINE;
            }
            case curve: {
                return SHAPE_CURVE;
            }
            case polyline4: {
                return SHAPE_POLYLINE;
            }
            case iconMnemonic: {
                return SHAPE_GROUP;
            }
            case indicatorCouldNotExit: {
                return SHAPE_OVAL;
            }
            case indicatorCouldNotExitCancel: {
                return SHAPE_OVAL;
            }
            case iconIndicators: {
                return SHAPE_GROUP;
            }
            default: {
                return super.getShapeType(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId){
        switch(shapeId){
            case iconInfo: {
                // The counter panel follows the counters-visible flag toggled in onShapeClick;
                // each error indicator shows only while the matching inner exit port reports an
                // error.
                return isCountersVisible();
            }
            case indicatorCouldNotExit: {
                return processBlock.out.isError();
            }
            case indicatorCouldNotExitCancel: {
                return cancelBlock.out.isError();
            }
            default: {
                return super.isShapeVisible(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int elementIndex){
        switch(shapeId){
            // Positions are fixed offsets; most icon parts sit around 300 by -300, the same spot
            // where drawPorts puts the in port.
            case iconInfoOut: {
                return 41D;
            }
            case iconInfoIn: {
                return -1D;
            }
            case iconInfoOutCancel: {
                return 29D;
            }
            case iconInfoSize: {
                return 20D;
            }
            case iconInfo: {
                return 300D;
            }
            case iconBackground: {
                return 300D;
            }
            case iconBarActive: {
                return 300D;
            }
            case iconInfoButton: {
                return 330D;
            }
            case iconInfoButtonLine: {
                return 330D;
            }
            case iconLine1: {
                return -9D;
            }
            case oval: {
                return -11D;
            }
            case polyline: {
                return -14D;
            }
            case polyline1: {
                return -11D;
            }
            case polyline2: {
                return -11.125D;
            }
            case polyline3: {
                return 1D;
            }
            case iconLine3: {
                return -3D;
            }
            case iconLine2: {
                return 6D;
            }
            case curve: {
                return -3D;
            }
            case polyline4: {
                return 3.625D;
            }
            case iconMnemonic: {
                return 321D;
            }
            case indicatorCouldNotExit: {
                return 40D;
            }
            case indicatorCouldNotExitCancel: {
                return 30D;
            }
            case iconIndicators: {
                return 300D;
            }
            default: {
                return super.getShapeX(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoOut: {
                return 0D;
            }
            case iconInfoIn: {
                return 0D;
            }
            case iconInfoOutCancel: {
                return 14D;
            }
            case iconInfoSize: {
                return -27D;
            }
            case iconInfo: {
                return -300D;
            }
            case iconBackground: {
                return -315D;
            }
            case iconBarActive: {
                return -315D;
            }
            case iconInfoButton: {
                return -315D;
            }
            case iconInfoButtonLine: {
                return -315D;
            }
            case iconLine1: {
                return 4D;
            }
            case oval: {
                return -11.5D;
            }
            case polyline: {
                return -2D;
            }
            case polyline1: {
                return -1.875D;
            }
            case polyline2: {
                return -7.5D;
            }
            case polyline3: {
                return 4D;
            }
            case iconLine3: {
                return 7D;
            }
            case iconLine2: {
                return -9D;
            }
            case curve: {
                return 1D;
            }
            case polyline4: {
                return -11.75D;
            }
            case iconMnemonic: {
                return -297D;
            }
            case indicatorCouldNotExit: {
                return 0D;
            }
            case indicatorCouldNotExitCancel: {
                return 10D;
            }
            case iconIndicators: {
                return -300D;
            }
            default: {
                return super.getShapeY(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeLineColor(int shapeId, int elementIndex){
        switch(shapeId){
            case iconBackground: {
                // Returning null leaves these shapes without an outline; the icon strokes that are
                // drawn are white, except the gold line.
                return null;
            }
            case iconBarActive: {
                return null;
            }
            case iconInfoButton: {
                return null;
            }
            case iconInfoButtonLine: {
                return UtilitiesColor.white;
            }
            case iconLine1: {
                return UtilitiesColor.white;
            }
            case oval: {
                return null;
            }
            case polyline: {
                return UtilitiesColor.white;
            }
            case polyline1: {
                return UtilitiesColor.white;
            }
            case polyline2: {
                return UtilitiesColor.white;
            }
            case polyline3: {
                return null;
            }
            case iconLine3: {
                return UtilitiesColor.gold;
            }
            case iconLine2: {
                return UtilitiesColor.white;
            }
            case curve: {
                return UtilitiesColor.white;
            }
            case polyline4: {
                return null;
            }
            case indicatorCouldNotExit: {
                return null;
            }
            case indicatorCouldNotExitCancel: {
                return null;
            }
            default: {
                return super.getShapeLineColor(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeFillColor(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoOut: {
                return UtilitiesColor.blue;
            }
            case iconInfoIn: {
                return UtilitiesColor.blue;
            }
            case iconInfoOutCancel: {
                return UtilitiesColor.blue;
            }
            case iconInfoSize: {
                return UtilitiesColor.blue;
            }
            case iconBackground: {
                // The background color depends on whether any pedestrian has ever entered, read
                // from enterBlock's in-port count.
                return PedColors.backgroundColor((enterBlock.in.count() > 0));
            }
            case iconBarActive: {
                return PedColors.barActiveColor;
            }
            case iconInfoButton: {
                return PedColors.infoButtonColor;
            }
            case oval: {
                return UtilitiesColor.white;
            }
            case polyline3: {
                return UtilitiesColor.gold;
            }
            case polyline4: {
                return UtilitiesColor.white;
            }
            case indicatorCouldNotExit: {
                return PedColors.errorIndicatorColor;
            }
            case indicatorCouldNotExitCancel: {
                return PedColors.errorIndicatorColor;
            }
            default: {
                return super.getShapeFillColor(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int elementIndex){
        switch(shapeId){
            // Every icon shape with an outline uses a solid line.
            case iconBackground: {
                return LINE_STYLE_SOLID;
            }
            case iconBarActive: {
                return LINE_STYLE_SOLID;
            }
            case iconInfoButton: {
                return LINE_STYLE_SOLID;
            }
            case iconInfoButtonLine: {
                return LINE_STYLE_SOLID;
            }
            case iconLine1: {
                return LINE_STYLE_SOLID;
            }
            case oval: {
                return LINE_STYLE_SOLID;
            }
            case polyline: {
                return LINE_STYLE_SOLID;
            }
            case polyline1: {
                return LINE_STYLE_SOLID;
            }
            case polyline2: {
                return LINE_STYLE_SOLID;
            }
            case polyline3: {
                return LINE_STYLE_SOLID;
            }
            case iconLine3: {
                return LINE_STYLE_SOLID;
            }
            case iconLine2: {
                return LINE_STYLE_SOLID;
            }
            case curve: {
                return LINE_STYLE_SOLID;
            }
            case polyline4: {
                return LINE_STYLE_SOLID;
            }
            case indicatorCouldNotExit: {
                return LINE_STYLE_SOLID;
            }
            case indicatorCouldNotExitCancel: {
                return LINE_STYLE_SOLID;
            }
            default: {
                return super.getShapeLineStyle(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int elementIndex){
        switch(shapeId){
            case iconLine1: {
                return 2D;
            }
            case polyline: {
                return 2D;
            }
            case polyline1: {
                return 2D;
            }
            case polyline2: {
                return 2D;
            }
            case iconLine3: {
                return 1.5D;
            }
            case iconLine2: {
                return 2D;
            }
            case polyline4: {
                return 2D;
            }
            case indicatorCouldNotExit: {
                return 0D;
            }
            case indicatorCouldNotExitCancel: {
                return 0D;
            }
            default: {
                return super.getShapeLineWidth(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int elementIndex){
        switch(shapeId){
            // Line shapes are drawn from their position by these offsets; for example the info
            // button line runs 10 right and 10 down.
            case iconInfoButtonLine: {
                return 10D;
            }
            case iconLine1: {
                return 9D;
            }
            case iconLine3: {
                return 7D;
            }
            case iconLine2: {
                return 7D;
            }
            default: {
                return super.getShapeLineDx(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoButtonLine: {
                return 10D;
            }
            case iconLine1: {
                return 0D;
            }
            case iconLine3: {
                return 0D;
            }
            case iconLine2: {
                return 0D;
            }
            default: {
                return super.getShapeLineDy(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int elementIndex){
        switch(shapeId){
            case iconBackground: {
                return 40D;
            }
            case iconBarActive: {
                // The active bar's width is worked out by PedColors from this block, whether it
                // holds anyone, and the full icon width of 40.
                return PedColors.barWidth(this, (size() > 0), 40D);
            }
            case oval: {
                return 5D;
            }
            case indicatorCouldNotExit: {
                return 12D;
            }
            case indicatorCouldNotExitCancel: {
                return 12D;
            }
            default: {
                return super.getShapeWidth(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int elementIndex){
        switch(shapeId){
            case iconBackground: {
                return 30D;
            }
            case iconBarActive: {
                return 30D;
            }
            case oval: {
                // The oval's 80 height has no effect on its drawn radii: radius X is 2.5 and
                // radius Y returns the same value, so it draws as a circle of radius 2.5.
                return 80D;
            }
            case indicatorCouldNotExit: {
                return 20D;
            }
            case indicatorCouldNotExitCancel: {
                return 20D;
            }
            default: {
                return super.getShapeHeight(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int elementIndex){
        switch(shapeId){
            case oval: {
                return 2.5D;
            }
            case indicatorCouldNotExit: {
                return 6D;
            }
            case indicatorCouldNotExitCancel: {
                return 6D;
            }
            default: {
                return super.getShapeRadiusX(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int elementIndex){
        switch(shapeId){
            case oval: {
                // Y radius is taken from the X radius for each oval here, so changing the X radius
                // keeps these shapes round.
                return getShapeRadiusX(shapeId, elementIndex);
            }
            case indicatorCouldNotExit: {
                return getShapeRadiusX(shapeId, elementIndex);
            }
            case indicatorCouldNotExitCancel: {
                return getShapeRadiusX(shapeId, elementIndex);
            }
            default: {
                return super.getShapeRadiusY(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int elementIndex){
        switch(shapeId){
            // Point counts must match the lengths of the arrays returned below; for example
            // polyline has 6 points and both of its arrays hold 6 values.
            case iconInfoButton: {
                return 3;
            }
            case polyline: {
                return 6;
            }
            case polyline1: {
                return 3;
            }
            case polyline2: {
                return 3;
            }
            case polyline3: {
                return 3;
            }
            case curve: {
                return 3;
            }
            case polyline4: {
                return 3;
            }
            default: {
                return super.getShapeNPoints(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int elementIndex){
        switch(shapeId){
            // Only the info button polyline is closed, forming a triangle from its three points.
            case iconInfoButton: {
                return true;
            }
            default: {
                return super.isShapeClosed(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoButton: {
                // The shared static arrays are returned directly, so a caller that writes into
                // them changes the shape for every instance.
                return _iconInfoButton_pointsDX;
            }
            case polyline: {
                return _polyline_pointsDX;
            }
            case polyline1: {
                return _polyline1_pointsDX;
            }
            case polyline2: {
                return _polyline2_pointsDX;
            }
            case polyline3: {
                return _polyline3_pointsDX;
            }
            case curve: {
                return _curve_pointsDX;
            }
            case polyline4: {
                return _polyline4_pointsDX;
            }
            default: {
                return super.getShapePointsDx(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoButton: {
                return _iconInfoButton_pointsDY;
            }
            case polyline: {
                return _polyline_pointsDY;
            }
            case polyline1: {
                return _polyline1_pointsDY;
            }
            case polyline2: {
                return _polyline2_pointsDY;
            }
            case polyline3: {
                return _polyline3_pointsDY;
            }
            case curve: {
                return _curve_pointsDY;
            }
            case polyline4: {
                return _polyline4_pointsDY;
            }
            default: {
                return super.getShapePointsDy(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.lang.Object getShapeText(int shapeId, int elementIndex){
        switch(shapeId){
            case iconInfoOut: {
                // The counters show the outer port counts for in, out and ccl plus the current
                // number of pedestrians with a route.
                return out.count();
            }
            case iconInfoIn: {
                return in.count();
            }
            case iconInfoOutCancel: {
                return ccl.count();
            }
            case iconInfoSize: {
                return size();
            }
            default: {
                return super.getShapeText(shapeId, elementIndex);
            }
        }
    }

    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoOut_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
    /**
     * The four counter texts share one font object.
     */
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoIn_Font = _iconInfoOut_Font;
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoSize_Font = _iconInfoOut_Font;

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Font getShapeFont(int shapeId, int elementIndex){
        switch(shapeId){
            // Each counter text returns its own font field, and all four fields refer to the same
            // plain 10-point font.
            case iconInfoOut: {
                return _iconInfoOut_Font;
            }
            case iconInfoIn: {
                return _iconInfoIn_Font;
            }
            case iconInfoOutCancel: {
                return _iconInfoOutCancel_Font;
            }
            case iconInfoSize: {
                return _iconInfoSize_Font;
            }
            default: {
                return super.getShapeFont(shapeId, elementIndex);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int elementIndex){
        switch(shapeId){
            // The in counter is right-aligned, the out counter left-aligned and the size counter
            // centered.
            case iconInfoOut: {
                return ALIGNMENT_LEFT;
            }
            case iconInfoIn: {
                return ALIGNMENT_RIGHT;
            }
            case iconInfoOutCancel: {
                return ALIGNMENT_RIGHT;
            }
            case iconInfoSize: {
                return ALIGNMENT_CENTER;
            }
            default: {
                return super.getShapeTextAlignment(shapeId, elementIndex);
            }
        }
    }

    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _ParametersLabel_Font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _text_Font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14);
    @MireMexInternalCodegenAPI
    private void getTopBlock(){
        // Builds the edit-time labels and the flowchart frame; the frame rectangles and title
        // start hidden, and createGroup later puts them into group2, so this must run before
        // createGroup.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70D, 60D, 0D, 0D, com.miremex.engine.presentation.UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370D, 60D, 0D, 0D, com.miremex.engine.presentation.UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        roundRectangle1 = new ShapeRoundedRectangle(true, -350D, -190D, 0D, null, com.miremex.engine.presentation.UtilitiesColor.oliveDrab, 550D, 30D, 10D, 1D, LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true, -350D, -190D, 0D, com.miremex.engine.presentation.UtilitiesColor.black, _roundRectangle_Fill_Color, 550D, 330D, 10D, 1D, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text = new ShapeText(SHAPE_DRAW_2D, true, -340D, -184D, 0D, 0D, com.miremex.engine.presentation.UtilitiesColor.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
        text.setVisible(false);
        // The sensor is a closed five-point polygon whose click is forwarded as shape id 8, the
        // value of _iconClickSensor, so onShapeClick treats it as the sensor.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 301D, -314D, 0D, null, com.miremex.engine.presentation.UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10D, 1D, LINE_STYLE_SOLID){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = -6304887814918313505L;

            @Override
            @MireMexInternalCodegenAPI
            public final boolean onClick(double x, double y){
                return onShapeClick(8, 0, x, y);
            }
        };
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal(){
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    private void createGroup(){
        // Relies on getTopBlock having created the three shapes; the group itself starts hidden.
        group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400D, -190D, 0D, 0D, new Object[]{roundRectangle1, roundRectangle, text});
        group2.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 0x2;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 0x3;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 0x4;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 0x5;
    @MireMexInternalCodegenAPI
    protected static final int _text = 0x6;
    @MireMexInternalCodegenAPI
    protected static final int _group2 = 0x7;
    /**
     * Ids run from 0x2 upward without gaps through 0x1f, and _SHAPE_NEXT_ID_xjal is 0x20, one past
     * the last, so a new shape takes that id and the next-id value moves up.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 0x8;

    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    /**
     * Fill color of the hidden flowchart frame, built from a packed ARGB integer with alpha taken
     * into account.
     */
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text;
    protected ShapeGroup group2;
    protected ShapePolyLine iconClickSensor;

    protected static final int iconInfoOut = 0x9;
    protected static final int iconInfoIn = 0xa;
    protected static final int iconInfoOutCancel = 0xb;
    protected static final int iconInfoSize = 0xc;
    protected static final int iconInfo = 0xd;
    protected static final int iconBackground = 0xe;
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
    protected static final int iconBarActive = 0xf;
    protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);
    protected static final int iconInfoButton = 0x10;

    protected static final int iconInfoButtonLine = 0x11;
    protected static final int iconLine1 = 0x12;
    protected static final int oval = 0x13;
    protected static final int polyline = 0x14;
    protected static final int polyline1 = 0x15;
    protected static final int polyline2 = 0x16;
    protected static final int polyline3 = 0x17;
    protected static final int iconLine3 = 0x18;
    protected static final int iconLine2 = 0x19;
    protected static final int curve = 0x1a;
    protected static final int polyline4 = 0x1b;
    protected static final int iconMnemonic = 0x1c;
    protected static final int indicatorCouldNotExit = 0x1d;
    protected static final int indicatorCouldNotExitCancel = 0x1e;
    protected static final int iconIndicators = 0x1f;
    /**
     * The presentation content is the parent's content joined with the two labels and the frame
     * group.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{_ParametersLabel, _FunctionsLabel, _group2});
    @MireMexInternalCodegenAPI
    protected static final int[] _iconInfo_content = new int[]{iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize};
    @MireMexInternalCodegenAPI
    protected static final int[] _iconMnemonic_content = new int[]{iconLine1, oval, polyline, polyline1, polyline2, polyline3, iconLine3, iconLine2, curve, polyline4};
    @MireMexInternalCodegenAPI
    protected static final int[] _iconIndicators_content = new int[]{indicatorCouldNotExit, indicatorCouldNotExitCancel};
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX = _curve_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY = _curve_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX = _polyline4_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY = _polyline4_pointsDY_xjal();
    /**
     * One past the highest shape id used in this class.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 0x20;
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape){
        // Shapes are compared against each named field in turn; a null shape has no name, and an
        // exception during the lookup also yields null instead of reaching the parent.
        if (shape == null){
            return null;
        }
        try {
            String name = null;
            if ((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, text, "text")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, group2, "group2")) != null){
                return name;
            }
            if ((name = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null){
                return name;
            }
        } catch (Exception e){
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, java.awt.Graphics2D g, boolean hideModelElements, boolean isSecondPass){
        // On the second pass with model elements hidden, ports are not drawn; otherwise they
        // always are, even if hideModelElements alone is set.
        if (isSecondPass && hideModelElements){
            return;
        }
        // These port positions must match the ones in inspectPorts, or clicks would no longer find
        // the ports they point at.
        drawPort(panel, g, 300, -300, -10, 20, null, (Port) in);
        drawPort(panel, g, 340, -300, 10, 0, null, (Port) out);
        drawPort(panel, g, 330, -290, 10, 0, null, (Port) ccl);
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, java.awt.Graphics2D g, boolean hideModelElements){
        // Rows are spaced 20 apart at x 100, with a wider gap before the callbacks; reachTolerance
        // sits at 140, the spot inspectReachTolerance tests.
        if (!hideModelElements)drawParameter(panel, g, 100, 100, 10, 0, "exitLine", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 120, 10, 0, "entryLine", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 140, 10, 0, "reachTolerance", reachTolerance, 0);
        if (!hideModelElements)drawParameter(panel, g, 100, 170, 10, 0, "onEnter", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 190, 10, 0, "onExitGround", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 210, 10, 0, "onEnterGround", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 230, 10, 0, "onCancel", null, 4096);
        if (!hideModelElements)drawParameter(panel, g, 100, 250, 10, 0, "onRemove", null, 4096);
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, java.awt.Graphics2D g, boolean hideModelElements){
        // The two remove overloads are drawn in consecutive rows under the same name.
        if (!hideModelElements)drawFunction(panel, g, 400, 100, 10, 0, "size");
        if (!hideModelElements)drawFunction(panel, g, 400, 120, 10, 0, "countPeds");
        if (!hideModelElements)drawFunction(panel, g, 400, 150, 10, 0, "getPeds");
        if (!hideModelElements)drawFunction(panel, g, 400, 170, 10, 0, "contains");
        if (!hideModelElements)drawFunction(panel, g, 400, 200, 10, 0, "cancel");
        if (!hideModelElements)drawFunction(panel, g, 400, 220, 10, 0, "cancelAll");
        if (!hideModelElements)drawFunction(panel, g, 400, 250, 10, 0, "iterator");
        if (!hideModelElements)drawFunction(panel, g, 400, 280, 10, 0, "remove");
        if (!hideModelElements)drawFunction(panel, g, 400, 300, 10, 0, "remove");
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, java.awt.Graphics2D g, boolean hideModelElements, boolean isSecondPass){
        // The parent is always called as a second pass whatever the caller passed, and this block
        // then draws its own ports, parameters and functions.
        super.drawModelElements(panel, g, hideModelElements, true);
        drawPorts(panel, g, hideModelElements, isSecondPass);
        drawParameters(panel, g, hideModelElements);
        drawFunctions(panel, g, hideModelElements);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectReachTolerance(Panel panel, double x, double y, boolean hideModelElements){
        // Hits only the reachTolerance row at 100 by 140; the other parameters have no inspector
        // here.
        if (!hideModelElements && modelElementContains(x, y, 100D, 140D)){
            panel.addInspect(100D, 140D, this, "reachTolerance");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPorts(Panel panel, double x, double y, boolean hideModelElements, boolean isSecondPass){
        // Skipped in the same case drawPorts skips drawing, so hidden ports cannot be clicked.
        if (isSecondPass && hideModelElements){
            return false;
        }
        if (modelElementContains(x, y, 300, -300)){
            panel.addInspect(300, -300, this, "in");
            return true;
        }
        if (modelElementContains(x, y, 340, -300)){
            panel.addInspect(340, -300, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 330, -290)){
            panel.addInspect(330, -290, this, "ccl");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean hideModelElements, boolean isSecondPass){
        // The parameter is tested before the ports, and only if neither is hit does the click go
        // to the parent, again as a second pass.
        if (inspectReachTolerance(panel, x, y, hideModelElements)){
            return true;
        }
        if (inspectPorts(panel, x, y, hideModelElements, isSecondPass)){
            return true;
        }
        return super.onClickModelAt(panel, x, y, clicks, hideModelElements, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port){
        /* ports */
        if (port == in)return "in";
        // Ports are named by identity against the three fields; any other port gets the parent's
        // name.
        if (port == out)return "out";
        if (port == ccl)return "ccl";
        return super.getNameOf(port);
    }

    public PedChangeGround(Engine engine, Agent owner, AgentList<? extends PedChangeGround> ownerList) {
        // This constructor builds everything: shapes, the three outer ports and all six inner
        // blocks. Wiring and configuration wait until doCreate.
        super(engine, owner, ownerList);
        getTopBlock();
        in = new FlowchartMappedPort(this);
        out = new FlowchartMappedPort(this);
        ccl = new FlowchartMappedPort(this);
        instantiateBlocks();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal(){
        // Inner blocks are created here as well, which covers instances made with the no-argument
        // constructors, since those do not create them.
        super.instantiateBaseStructure_xjal();
        instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBlocks(){
        // The six blocks are created in flow order; each field must be set before doCreate
        // configures, starts and connects it.
        isReadyBlock = instantiate_isReadyBlock_xjal();
        pedWaitInternal = instantiate_pedWaitInternal_xjal();
        enterBlock = instantiate_enterBlock_xjal();
        pedGoToInternal = instantiate_pedGoToInternal_xjal();
        processBlock = instantiate_processBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();
    }

    @MireMexInternalCodegenAPI
    static private void initStatics(){
    }

    /**
     *
     * Creates new instance of block to be used as class field.
     */
    public PedChangeGround() {
        // Creates shapes and outer ports but no inner blocks; instantiateBaseStructure_xjal
        // supplies those.
        super();
        getTopBlock();
        in = new FlowchartMappedPort(this);
        out = new FlowchartMappedPort(this);
        ccl = new FlowchartMappedPort(this);
    }

    /**
     *
     * Constructs new instance of block to be used as class field. Sets specified parameters
     * to their values.
     * @param reachTolerance The maximum distance between the pedestrian and the destination within which is considered the pedestrian has reached the destination.
     */
    public PedChangeGround(double reachTolerance) {
        super();
        getTopBlock();
        in = new FlowchartMappedPort(this);
        out = new FlowchartMappedPort(this);
        ccl = new FlowchartMappedPort(this);
        // The parameters are marked as set and reachTolerance is written to the field directly, so
        // the value given here is not range-checked.
        this.markParametersAreSet();
        this.reachTolerance = reachTolerance;
    }

    @MireMexInternalCodegenAPI
    static private void initPresentationStatics(){
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate(){
        super.doCreate();
        // The peds view must exist before anything calls size or getPeds, including the icon's bar
        // width.
        updatePedSet();
        createGroup();
        // Registers the eight top-level icon shapes, groups included, with the block's icon.
        icon.initialize_xjal(true, true, new Object[]{iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});
        // Each block is configured before its create call, so its parameters are in place when it
        // is built; the three transfers have no parameters to set.
        configureIsReadyBlock(isReadyBlock);
        setupIsReadyBlock(isReadyBlock);
        configurePedWait(pedWaitInternal);
        setupPedWait(pedWaitInternal);
        setupEnterBlock(enterBlock);
        configureGoTo(pedGoToInternal);
        setupGoTo(pedGoToInternal);
        setupProcessBlock(processBlock);
        setupCancelBlock(cancelBlock);
        /* inner connections */
        out.map((Port) processBlock.out);
        in.map((Port) enterBlock.in);
        enterBlock.out.connect(pedGoToInternal.in);
        isReadyBlock.outT.connect((Port) processBlock.in);
        isReadyBlock.outF.connect(pedWaitInternal.in);
        pedWaitInternal.out.connect((Port) processBlock.in);
        pedWaitInternal.ccl.connect((Port) isReadyBlock.in);
        pedGoToInternal.out.connect((Port) isReadyBlock.in);
        pedGoToInternal.ccl.connect((Port) cancelBlock.in);
        ccl.map((Port) cancelBlock.out);
        setupInitialConditions_xjal(PedChangeGround.class);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext){
        // The speed is set only when the extension supports both spatial metrics and a space type.
        if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType){
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart(){
        // Inner blocks start after the parent, in the same order they were created.
        super.doStart();
        isReadyBlock.start();
        pedWaitInternal.start();
        enterBlock.start();
        pedGoToInternal.start();
        processBlock.start();
        cancelBlock.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal(){
        super.setupPlainVariables_xjal();
        // Rebuilds the peds view whenever plain variables are set up, keeping it tied to the
        // current route map.
        updatePedSet();
    }

    @MireMexInternalCodegenAPI
    private void updatePedSet(){
        // The view reads through to pedRoutes.keySet, so it never needs updating when routes are
        // added or removed, only when the map object itself is replaced.
        peds = Collections.unmodifiableSet(pedRoutes.keySet());
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The parent's list is extended, or a new one made if it returns null, and the six inner
        // blocks are appended in creation order.
        List<Object> result = super.getEmbeddedObjects();
        if(result == null){
            result = new LinkedList<>();
        }
        /* embedded agents */
        result.add(isReadyBlock);
        result.add(pedWaitInternal);
        result.add(enterBlock);
        result.add(pedGoToInternal);
        result.add(processBlock);
        result.add(cancelBlock);
        return result;
    }

    /**
     * Returns the population (AgentList) where this agent resides
     */
    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends PedChangeGround> getPopulation(){
        // Only narrows the parent's result type; the cast is unchecked.
        return (AgentList<? extends PedChangeGround>)super.getPopulation();
    }

    /**
     * Returns a collection of agents within the specified radius from this agent
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<? extends PedChangeGround> agentsInRange(double radius){
        // Same unchecked narrowing of the parent's result.
        return (List<? extends PedChangeGround>)super.agentsInRange(radius);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy(){
        // Outer ports are destroyed before the inner blocks, and the parent last.
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        isReadyBlock.onDestroy();
        pedWaitInternal.onDestroy();
        enterBlock.onDestroy();
        pedGoToInternal.onDestroy();
        processBlock.onDestroy();
        cancelBlock.onDestroy();
        super.onDestroy();
    }

    /**
     * Called on each algorithm step to let waiting pedestrians change ground once their place is free.
     */
    final class AlgorithmListener implements Refreshable, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the outer block so refresh can reach its private clearSettings.
         */
        private PedChangeGround ground = PedChangeGround.this;

        @Override
        public final void refresh() {
            // Each refresh retests every routed pedestrian and frees from the wait block those
            // whose crossing is now clear.
            ground.clearSettings();
        }
    }

}
