/*
 * Runs an overridable action on submitted items through a scheduled event instead of from inside
 * submit, in one of two modes chosen by useQueue. In queue mode, submit appends to a FIFO list and
 * one shared zero-delay timeout event takes a single item per firing, restarting itself while
 * items remain. In event mode, each item gets its own zero-delay ActionEvent, recorded in a map so
 * that cancel can find and reset it, and the event's callback drops the entry before running the
 * action. The rest of the class handles the useQueue parameter, draws a small oval-and-polyline
 * icon, and finds neighbouring blocks by walking up through the owner agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Executes the action for submitted items asynchronously: either through a queue served by
 * a timeout event, or through one dynamic event per item.
 */
public class AsynchronousExecutor_xjal<T> extends ProcessBlock {
    /**
     * Selects the mode for every later call: true means queue and event, false means
     * scheduledEvents. Items submitted before a switch stay in the old mode's structure, which
     * isPending and cancel then no longer read.
     */
    public boolean useQueue;

    /**
     * Pending items in submission order, used only in queue mode. The head is the next item that
     * executeActionOf passes to action.
     */
    private LinkedList<T> queue = new LinkedList<>();
    /**
     * Pending items mapped to their own scheduled events in event mode. Keys use item equality, so
     * submitting an equal item again replaces the stored event. Insertion order is kept.
     */
    private LinkedHashMap<T, AsynchronousExecutor_xjal.ActionEvent<T>> scheduledEvents = new LinkedHashMap<>();

    /**
     * Called once per item when its event fires. The empty body means the work comes from an
     * override.
     */
    public void action(T item) {
        //do nothing
    }

    /**
     * Shared event that drains the queue. getFirstOccurrenceTime and evaluateTimeoutOf give it a
     * zero-minute delay, and executeActionOf handles one item per firing.
     */
    public EventTimeout event = new EventTimeout(this);

    public AsynchronousExecutor_xjal(Engine e,
                                     Agent owner,
                                     AgentList<? extends AsynchronousExecutor_xjal> ownerPopulation) {
        // Engine-wiring constructor. It only hands engine, owner and population to ProcessBlock.
        super(e, owner, ownerPopulation);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initHook() {
    }

    @MireMexInternalCodegenAPI
    private static void staticHook() {
    }

    public AsynchronousExecutor_xjal() {
        //default constructor
    }

    /**
     * Marks parameters as already set, then stores the mode given by the caller.
     */
    public AsynchronousExecutor_xjal(boolean useQueue) {
        markParametersAreSet();
        this.useQueue = useQueue;
    }

    /**
     * Reports whether the item is still waiting, checking only the structure of the current mode.
     * In queue mode this is a linear scan of the list.
     */
    private boolean isPending(Object entity) {
        if (useQueue) {
            return queue.contains(entity);
        } else {
            return scheduledEvents.containsKey(entity);
        }
    }

    /**
     * Withdraws a pending item before its action runs and returns whether anything was withdrawn.
     * Example in queue mode: queue [a], cancel(a) removes a, finds the queue empty, resets the
     * event and returns true; a later cancel(b) returns false and changes nothing. Only the first
     * equal occurrence leaves the queue.
     */
    final boolean cancel(Object entity) {
        if (useQueue) {
            boolean result = queue.remove(entity);
            if (result && queue.isEmpty()) {
                // Stops the shared event once nothing is queued. Otherwise the next firing would
                // call removeFirst on an empty LinkedList and throw NoSuchElementException.
                event.reset();
            }
            return result;
        } else {
            // remove both looks up and drops the entry, so a second cancel of the same item
            // returns false.
            ActionEvent actionEvent = scheduledEvents.remove(entity);
            if (actionEvent == null) {
                return false;
            } else {
                // Resetting the item's event keeps it from firing, so on_ActionEvent_xjal and
                // action never run for this item.
                actionEvent.reset();
                return true;
            }
        }
    }

    /**
     * Entry point for new work. The action never runs inside this call; it runs later when the
     * event fires.
     */
    final void submit(T newEntry) {
        // Items submitted while the block is inactive are dropped, neither queued nor scheduled.
        if (isInactive()) return;

        if (useQueue) {
            queue.addLast(newEntry);
            // Restarts only an idle event. While it is active, the queued item is reached through
            // the restart in executeActionOf after each firing.
            if (!event.isActive()) {
                event.restart();
            }
        } else {
            // A timeout of 0 schedules the item's action at the current model time. The event is
            // stored under the item so cancel can reset it.
            ActionEvent<T> timeout = create_ActionEvent(0., newEntry);
            scheduledEvents.put(newEntry, timeout);
        }
    }

    /**
     * Builds an event relative to now, with the timeout in model time units and the given item
     * attached.
     */
    public ActionEvent create_ActionEvent(double timeout, T entity) {
        return new ActionEvent<>(this, timeout, entity);
    }

    /**
     * Same as the two-argument form, but the timeout is read in the given time units.
     */
    public ActionEvent create_ActionEvent(double timeout, TimeUnits units, T entity) {
        return new ActionEvent<>(this, timeout, units, entity);
    }

    /**
     * Treats the first argument as an absolute model time rather than a delay, by passing true for
     * isAbsoluteTime.
     */
    @MireMexInternalAPI
    public ActionEvent create_ActionEvent_absoluteTime_xjal(double time, T entity) {
        return new ActionEvent<>(this, time, true, entity);
    }

    /**
     * One-shot dynamic event carrying a single item. When it fires, it calls back into the
     * executor that owns it.
     */
    public static class ActionEvent<T> extends DynamicEvent {
        public T item;

        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = -6338768729609298738L;

        public ActionEvent(AsynchronousExecutor_xjal owner, double timeout, T item) {
            // Relative-time constructors pass isAbsoluteTime = false and delegate to the full
            // constructors below.
            this(owner, timeout, false, item);
        }

        public ActionEvent(AsynchronousExecutor_xjal owner, double timeout, TimeUnits units, T item) {
            this(owner, timeout, units, false, item);
        }

        @SuppressWarnings("unchecked")
        public ActionEvent(AsynchronousExecutor_xjal owner, double timeout, boolean isAbsoluteTime, T item) {
            // The superclass schedules the event; the item is stored only so execute can hand it
            // back.
            super(owner, timeout, isAbsoluteTime);
            this.item = item;
        }

        @SuppressWarnings("unchecked")
        public ActionEvent(AsynchronousExecutor_xjal owner, double timeout, TimeUnits units, boolean isAbsoluteTime, T item) {
            super(owner, timeout, units, isAbsoluteTime);
            this.item = item;
        }

        @Override
        @MireMexInternalCodegenAPI
        @SuppressWarnings("unchecked")
        public void execute() {
            // Runs the superclass bookkeeping first, then casts the owning agent back to the
            // executor and passes it the item.
            super.execute();
            ((AsynchronousExecutor_xjal<T>) getAgent()).on_ActionEvent_xjal(item);
        }
    }

    /**
     * Callback for an event-mode firing. It removes the map entry before calling action, so the
     * item no longer counts as pending and action may submit or cancel it again.
     */
    @MireMexInternalCodegenAPI
    public void on_ActionEvent_xjal(T item) {
        scheduledEvents.remove(item);
        action(item);
    }

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6338768728539674418L;

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    /**
     * Builds the descriptor map once in a static field on first call and reuses it for every
     * instance.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), AsynchronousExecutor_xjal.class);
        }
        return elementDescriptors;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout eventTimeout) {
        // Each event hook below answers only for the shared event and delegates anything else to
        // the superclass.
        if (eventTimeout == event) {
            return "event";
        }
        return super.getNameOf(eventTimeout);
    }

    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
        if (eventTimeout == event) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(eventTimeout);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
        if (eventTimeout == event) {
            // A zero-minute first occurrence makes the first firing happen at the start time.
            return toModelTime(0.0, MINUTE);
        }
        return super.getFirstOccurrenceTime(eventTimeout);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout eventTimeout) {
        if (eventTimeout == event) {
            // A zero delay on every restart, so each queued item is handled at the current model
            // time.
            return toModelTime(0.0, MINUTE);
        }
        return super.evaluateTimeoutOf(eventTimeout);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout eventTimeout) {
        // Queue mode trace: queue [a, b] fires, a is removed and passed to action, b remains so
        // the event restarts; the next firing handles b, the queue empties and no restart happens.
        if (eventTimeout == event) {
            EventTimeout event = eventTimeout;

            // Removing before action means action sees the item as no longer pending and may
            // submit it again.
            T item = queue.removeFirst();
            action(item);

            // Restarts only while items remain, which keeps the event from firing on an empty
            // queue.
            if (!queue.isEmpty()) {
                event.restart();
            }
            return;
        }

        // Other timeout events belong to the superclass.
        super.executeActionOf(eventTimeout);
    }

    /**
     * Always returns the same value.
     *
     * @return <code>false</code>
     */
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * The default view area of the agent.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM,
            1.0, 100.0, 100.0);

    /**
     * Puts the local view areas into the given map (if it is not null) and returns the number
     * of view areas including those of the super class.
     *
     * @param result
     */
    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> result) {
        // A null map still yields the count. This class adds one view area on top of whatever the
        // superclass reports.
        if (result != null) {
            result.put("_origin_VA", _origin_VA);
        }
        int n = 1;
        n += super.getViewAreas(result);
        return n;
    }

    @MireMexInternalCodegenAPI
    private static final short flags = 0;

    private static final int ovalShape = 1;
    private static final int polylineShape = 2;

    @MireMexInternalCodegenAPI
    private static final int groupShape = 3;

    @MireMexInternalCodegenAPI
    private static final int[] emptyGroupContent = new int[0];

    /* private shape IDs */
    private static final int defaultShapeId = 0;
    /**
     * Id -1 is the icon's group. It holds the oval and the polyline, while the default id 0 maps
     * to an empty group.
     */
    private static final int shapeGroupId = -1;

    /**
     * Order of ids in this array is the order the group lists its members.
     */
    @MireMexInternalCodegenAPI
    private static final int[] shapeGroupContent = {ovalShape,
            polylineShape,};

    /**
     * X offsets of the polyline's seven vertices, paired by index with polylineDy. For example,
     * vertex 1 is (-5, 12) from the polyline's position.
     */
    @MireMexInternalCodegenAPI
    private static double[] makePolylineDx() {
        double[] polylineDx = new double[7];
        polylineDx[0] = 0;
        polylineDx[1] = -5;
        polylineDx[2] = 0;
        polylineDx[3] = -4;
        polylineDx[4] = 6;
        polylineDx[5] = 0;
        polylineDx[6] = 5;
        return polylineDx;
    }

    @MireMexInternalCodegenAPI
    private static final double[] polylineDx = makePolylineDx();

    /**
     * Y offsets matching polylineDx index for index. Both arrays must keep length 7 to agree with
     * getShapeNPoints.
     */
    @MireMexInternalCodegenAPI
    private static double[] makePolylineDy() {
        double[] polylineDy = new double[7];
        polylineDy[0] = 0;
        polylineDy[1] = 12;
        polylineDy[2] = 12;
        polylineDy[3] = 20;
        polylineDy[4] = 9;
        polylineDy[5] = 9;
        polylineDy[6] = 0;
        return polylineDy;
    }

    @MireMexInternalCodegenAPI
    private static final double[] polylineDy = makePolylineDy();

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shape) {
        // Ids not handled here, or in the shape methods below, fall through to the superclass so
        // inherited shapes still resolve.
        switch (shape) {
            case shapeGroupId:
                return shapeGroupContent;
            case defaultShapeId:
                return emptyGroupContent;
        }
        return super.getShapeGroupContent(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shape) {
        switch (shape) {
            case shapeGroupId:
                // Both the group id and the default id report a group; only the two leaf shapes
                // have concrete types.
                return SHAPE_GROUP;
            case defaultShapeId:
                return SHAPE_GROUP;
            case ovalShape:
                return SHAPE_OVAL;
            case polylineShape:
                return SHAPE_POLYLINE;
        }
        return super.getShapeType(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shape) {
        switch (shape) {
            case ovalShape:
                return "oval";
            case polylineShape:
                return "polyline";
        }
        return super.getNameOfShape(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shape, int subindex) {
        // Both shapes sit near the group origin: the oval at (-1, -1) and the polyline at (-1,
        // -11), per getShapeY.
        switch (shape) {
            case ovalShape:
                return -1;

            case polylineShape:
                return -1;
        }
        return super.getShapeX(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                return -1;

            case polylineShape:
                return -11;
        }
        return super.getShapeY(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                // The oval gets no line color, so only its magenta fill shows.
                return null;

            case polylineShape:
                return UtilitiesColor.peru;
        }
        return super.getShapeLineColor(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                return UtilitiesColor.magenta;

            case polylineShape:
                return UtilitiesColor.gold;
        }
        return super.getShapeFillColor(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                return LINE_STYLE_SOLID;

            case polylineShape:
                return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shape, int subindex) {
        switch (shape) {
            // Oval width 16 and height 80, while its radii come from getShapeRadiusX and
            // getShapeRadiusY.
            case ovalShape:
                return 16;
        }
        return super.getShapeWidth(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                return 80;
        }
        return super.getShapeHeight(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                return 8;
        }
        return super.getShapeRadiusX(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shape, int subindex) {
        switch (shape) {
            case ovalShape:
                // Y radius reuses the X radius, so both are 8.
                return getShapeRadiusX(shape, subindex);
        }
        return super.getShapeRadiusY(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shape, int subindex) {
        switch (shape) {
            // Seven points, matching the lengths of polylineDx and polylineDy.
            case polylineShape:
                return 7;
        }
        return super.getShapeNPoints(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shape, int subindex) {
        switch (shape) {
            // Closed, so the last vertex (5, 0) joins back to the first (0, 0).
            case polylineShape:
                return true;
        }
        return super.isShapeClosed(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shape, int subindex) {
        switch (shape) {
            case polylineShape:
                return polylineDx;
        }
        return super.getShapePointsDx(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shape, int subindex) {
        switch (shape) {
            case polylineShape:
                return polylineDy;
        }
        return super.getShapePointsDy(shape, subindex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shape) {
        switch (shape) {
            // The default shape has no persistent object; other ids go to the superclass.
            case defaultShapeId:
                return null;
        }
        return super.getPersistentShape(shape);
    }

    @MireMexInternalCodegenAPI
    public boolean _useQueue_DefaultValue_xjal() {
        return false;
    }

    @MireMexInternalCodegenAPI
    private static String[] cachedParameterNames;

    /**
     * Setting the same value returns quietly. A different value is stored first, then reported as
     * an error because useQueue cannot change at runtime, then onChange runs.
     */
    public void set_useQueue(boolean _value) {
        if (_value == useQueue) {
            return;
        }
        useQueue = _value;
        // the parameter is not supposed to be changed at runtime
        reportParameterError();
        onChange();
    }

    private void rejectUseQueueChange() {
        reportParameterError();
    }

    @MireMexInternalCodegenAPI
    private void reportParameterError() {
        error(Messages.format(Messages.PARAMETER_CANNOT_BE_CHANGED, "useQueue"));
    }

    /**
     * Set parameters values equal to their default values
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        useQueue = _useQueue_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameter, Object newValue, boolean fire) {
        switch (parameter) {
            case "useQueue":
                if (fire) {
                    // Unboxing cast: a null value throws NullPointerException and a non-Boolean
                    // throws ClassCastException.
                    set_useQueue((boolean) newValue);
                } else {
                    useQueue = ((boolean) newValue);
                }
                return true;
        }


        return super.setParameter(parameter, newValue, fire);
    }

    @Override
    public <T> T getParameter(String parameter) {
        @SuppressWarnings("unchecked")
        T result = null;
        switch (parameter) {
            case "useQueue":
                result = (T) (Boolean) useQueue;
                break;
            default:
                result = super.getParameter(parameter);
                break;
        }
        return result;
    }

    /**
     * @return array with parameters names
     */
    @Override
    public String[] getParameterNames() {
        // Built once and kept in a static field shared by all instances. It holds the superclass
        // names followed by useQueue.
        String[] result = cachedParameterNames;
        if (result == null) {
            List<String> superResult = new ArrayList<>();
            superResult.addAll(Arrays.asList(super.getParameterNames()));
            superResult.add("useQueue");
            result = superResult.toArray(new String[superResult.size()]);
            cachedParameterNames = result;
        }
        return result;
    }


    @MireMexInternalCodegenAPI
    private void drawParameters(Panel _panel, Graphics2D _gr, boolean presentation) {
        if (!presentation) {
            drawParameter(_panel, _gr, 50, 50, 10, 0, "action", null, 4096);
        }
        if (!presentation) {
            drawParameter(_panel, _gr, 50, 100, 10, 0, "useQueue", useQueue, 0);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel _panel, Graphics2D _gr, boolean presentation, boolean checkPrivacy) {
        // Passes true for checkPrivacy whatever the caller gave, then overlays this class's
        // parameters.
        super.drawModelElements(_panel, _gr, presentation, true);
        drawParameters(_panel, _gr, presentation);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectAt(Panel panel, double xmouse, double ymouse, boolean presentation) {
        if (!presentation) {
            if (modelElementContains(xmouse, ymouse, 50.000000, 100.000000)) {
                panel.addInspect(50.000000, 100.000000, this, "useQueue");
                return true;
            }
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean presentation, boolean checkPrivacy) {
        // A click on the parameter label wins; otherwise the superclass handles the click, again
        // with checkPrivacy forced to true.
        if (inspectAt(panel, x, y, presentation)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, button, presentation, true);
    }

    @MireMexInternalCodegenAPI
    private static void staticInitHook() {
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        // Applies initial conditions declared for this exact class after the superclass creation
        // steps.
        setupInitialConditions_xjal(AsynchronousExecutor_xjal.class);
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Sets a speed only on extensions that provide both spatial metrics and a space type. 1.0
        // / 60 metres per second is one metre per minute.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            // default speed: 1 meter per minute
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Starts the shared event after the superclass start, so queue handling is live from the
        // model start time.
        super.doStart();
        event.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Tears down the shared event before the superclass destroys the agent.
        event.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        // No logging type is written to the database for this block.
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator originator) {
        // Both the shared event and any ActionEvent are excluded from logging; other originators
        // follow the superclass.
        if (originator == event) {
            return false;
        }
        if (originator instanceof ActionEvent) {
            return false;
        }
        return super.isLoggingToDB(originator);
    }

    public ResourcePool get_ResourcePool() {
        // Only the direct owner is checked; there is no fallback through an OutputBlock.
        Agent a = getOwner();
        if (a instanceof ResourcePool) {
            return (ResourcePool) a;
        }

        return null;
    }

    /**
     * The owner if it is a Seize, otherwise whatever the owning OutputBlock reports, otherwise
     * null.
     */
    public Seize get_Seize() {
        Agent a = getOwner();
        if (a instanceof Seize) {
            return (Seize) a;
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            Seize result = outputBlock.get_Seize();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Same two-step lookup as get_Seize: the direct owner first, then the OutputBlock's answer.
     */
    public PMLSettings get_PMLSettings() {
        Agent a = getOwner();
        if (a instanceof PMLSettings) {
            return (PMLSettings) a;
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            PMLSettings result = outputBlock.get_PMLSettings();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Base of most lookups below: returns the owner only when it is an OutputBlock, otherwise
     * null.
     */
    public OutputBlock get_OutputBlock() {
        Agent a = getOwner();
        if (a instanceof OutputBlock) {
            return (OutputBlock) a;
        }

        return null;
    }

    /**
     * Asks the enclosing Seize first and falls back to the OutputBlock, so a Seize answer wins
     * when both exist.
     */
    public Service get_Service() {
        Service result;

        Seize seizeBlock = get_Seize();
        if (seizeBlock != null) {
            result = seizeBlock.get_Service();
            if (result != null) {
                return result;
            }
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Service();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Assembler get_Assembler() {
        Assembler result;

        // Same Seize-then-OutputBlock order as get_Service.
        Seize seizeBlock = get_Seize();
        if (seizeBlock != null) {
            result = seizeBlock.get_Assembler();
            if (result != null) {
                return result;
            }
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Assembler();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public RackPick get_RackPick() {
        RackPick result;

        // Same Seize-then-OutputBlock order; null when neither yields a RackPick.
        Seize seizeBlock = get_Seize();
        if (seizeBlock != null) {
            result = seizeBlock.get_RackPick();
            if (result != null) {
                return result;
            }
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_RackPick();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public RackStore get_RackStore() {
        RackStore result;

        // Same Seize-then-OutputBlock order; null when neither yields a RackStore.
        Seize seizeBlock = get_Seize();
        if (seizeBlock != null) {
            result = seizeBlock.get_RackStore();
            if (result != null) {
                return result;
            }
        }

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_RackStore();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public SelectOutput get_SelectOutput() {
        SelectOutput result;
        // This and every lookup below consult only the owning OutputBlock and return null when the
        // owner is not one.
        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_SelectOutput();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public Release get_Release() {
        Release result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Release();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public ResourceTaskEnd get_ResourceTaskEnd() {
        ResourceTaskEnd result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_ResourceTaskEnd();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Queue get_Queue() {
        Queue result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Queue();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Batch get_Batch() {
        Batch result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Batch();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Match get_Match() {
        Match result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Match();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Hold get_Hold() {
        Hold result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Hold();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public RestrictedAreaStart get_RestrictedAreaStart() {
        RestrictedAreaStart result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_RestrictedAreaStart();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Conveyor get_Conveyor() {
        Conveyor result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Conveyor();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Dropoff get_Dropoff() {
        Dropoff result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Dropoff();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public SelectOutput5 get_SelectOutput5() {
        SelectOutput5 result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_SelectOutput5();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public OutputBuffer get_OutputBuffer() {
        OutputBuffer result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_OutputBuffer();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Delay get_Delay() {
        Delay result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Delay();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Pickup get_Pickup() {
        Pickup result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Pickup();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public MoveTo get_MoveTo() {
        MoveTo result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_MoveTo();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public ResourceSendTo get_ResourceSendTo() {
        ResourceSendTo result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_ResourceSendTo();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Enter get_Enter() {
        Enter result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Enter();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Source get_Source() {
        Source result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Source();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Split get_Split() {
        Split result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Split();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Combine get_Combine() {
        Combine result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Combine();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public ResourceTaskStart get_ResourceTaskStart() {
        ResourceTaskStart result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_ResourceTaskStart();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Unbatch get_Unbatch() {
        Unbatch result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Unbatch();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public Wait get_Wait() {
        Wait result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_Wait();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    public SelectOutputOut get_SelectOutputOut() {
        SelectOutputOut result;

        OutputBlock outputBlock = get_OutputBlock();
        if (outputBlock != null) {
            result = outputBlock.get_SelectOutputOut();
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public AgentList<? extends com.miremex.libraries.processmodeling.AsynchronousExecutor_xjal> getPopulation() {
        // Override that only narrows the element type of the population for callers.
        return super.getPopulation();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<? extends com.miremex.libraries.processmodeling.AsynchronousExecutor_xjal> agentsInRange(double range) {
        // Same narrowing as getPopulation for agents within the given range.
        return super.agentsInRange(range);
    }
}
