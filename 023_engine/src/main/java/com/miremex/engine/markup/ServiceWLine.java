/*
 * Models a service point whose units are served from forward queues and, on a bidirectional linear
 * service, from reverse queues too. Settings are given through the constructors or the setters,
 * each setter requiring the object not yet initialized, and initialize() then runs checkOwner,
 * which validates the unit type against the queue setup, freezes both queue lists and binds every
 * queue to this service as forward or reverse. 2D drawing paints units, queues, reverse queues and
 * the group waiting area in that order. 3D rendering adds one extra element holding the offset
 * outlines of serpentine queues, rebuilt while FLAG_LAYER is set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.MarkupSegmentsElement;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceWLine<S extends ServiceUnit<QueuePath>> extends ServiceBase<S, QueuePath> {
    private static final long serialVersionUID = -1348134383310098474L;

    /**
     * Mutable until checkOwner wraps it unmodifiable; served in forward direction.
     */
    private List<QueuePath> queues;
    /**
     * Only allowed for linear services; checkOwner replaces an empty list with the shared empty
     * list.
     */
    private List<QueuePath> reverseQueues;
    private ServiceQueueChoicePolicy queueChoicePolicy =
        ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
    private boolean waitForExit;
    private ServiceGroupBehaviorMode groupBehaviorMode =
        ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
    private ServiceGroupBehavior groupBehavior =
        ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
    /**
     * Optional; when set it is added to the ground in setGround and drawn last in draw.
     */
    private AreaNode groupWaitingArea;

    private ServiceWLineType type = ServiceWLineType.SERVICE_TYPE_POINT;
    /**
     * Only matters for linear services, where it requires reverse queues and enables drawing them.
     */
    private boolean bidirectional;
    private Color queueColor = UtilitiesColor.markupDefaultPedestrian;
    private Color reverseQueueColor = UtilitiesColor.markupDefaultPedestrianReverse;

    public ServiceWLine() {
        queues = new ArrayList<>();
        reverseQueues = new ArrayList<>();
    }

    /**
     * Uses group mode SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP with individual serving and
     * no waiting area, unlike the field default SAME_FOR_ALL_GROUPS used by the no-arg
     * constructor.
     */
    public ServiceWLine(Agent owner, ShapeDrawMode drawMode, boolean isOnFloor, ServiceWLineType type,
                        boolean bidirectional, S[] units,
                        QueuePath[] queues, QueuePath[] reverseQueues, ServiceQueueChoicePolicy queueChoicePolicy,
                        boolean waitForExit, Color color, Color queuesColor, Color reverseQueuesColor) {
        this(owner, drawMode, isOnFloor, type, bidirectional, units, queues, reverseQueues, queueChoicePolicy,
            waitForExit, color, queuesColor, reverseQueuesColor,
            ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP,
            ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING, null);
    }

    /**
     * Stores every setting and then calls initialize(), so the object is fully checked and frozen
     * on return and no setter may be used afterwards.
     */
    public ServiceWLine(Agent owner, ShapeDrawMode drawMode, boolean isOnFloor, ServiceWLineType type,
                        boolean bidirectional, S[] units,
                        QueuePath[] queues, QueuePath[] reverseQueues, ServiceQueueChoicePolicy queueChoicePolicy,
                        boolean waitForExit, Color unitColor, Color queuesColor, Color reverseQueuesColor,
                        ServiceGroupBehaviorMode groupBehaviorMode, ServiceGroupBehavior groupBehavior,
                        AreaNode groupWaitingArea) {
        // base
        super(owner, drawMode, isOnFloor, units, unitColor);
        // own
        this.type = type;
        this.bidirectional = bidirectional;
        this.waitForExit = waitForExit;
        this.queueColor = queuesColor;
        this.reverseQueueColor = reverseQueuesColor;
        this.queues = EngineUtils.listOf(queues);
        this.reverseQueues = EngineUtils.listOf(reverseQueues);
        this.queueChoicePolicy = queueChoicePolicy;
        this.groupBehaviorMode = groupBehaviorMode;
        this.groupBehavior = groupBehavior;
        this.groupWaitingArea = groupWaitingArea;
        // final
        initialize();
    }

    /**
     * On error, queues of both directions are shown in red as well as what the base marks.
     */
    @Override
    void prepareError() {
        super.prepareError();
        setQueueColor(UtilitiesColor.red);
        setReverseQueueColor(UtilitiesColor.red);
    }

    public void setType(ServiceWLineType type) {
        requireNotInitialized();
        if (type == null) { formatError(UiMessages.nullParameter, "type"); }
        this.type = type;
    }

    public ServiceWLineType getType() {
        return type;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        requireNotInitialized();
        this.bidirectional = bidirectional;
    }

    public void setWaitForExit(boolean waitForExit) {
        requireNotInitialized();
        this.waitForExit = waitForExit;
    }

    public boolean isWaitForExit() {
        return waitForExit;
    }

    public void setQueueChoicePolicy(ServiceQueueChoicePolicy queueChoicePolicy) {
        requireNotInitialized();
        if (queueChoicePolicy == null) { formatError(UiMessages.nullParameter, "queueChoicePolicy"); }
        this.queueChoicePolicy = queueChoicePolicy;
    }

    public ServiceQueueChoicePolicy getQueueChoicePolicy() {
        return queueChoicePolicy;
    }

    public void setGroupBehaviorMode(ServiceGroupBehaviorMode groupBehaviorMode) {
        requireNotInitialized();
        if (groupBehaviorMode == null) { formatError(UiMessages.nullParameter, "groupBehaviorMode"); }
        this.groupBehaviorMode = groupBehaviorMode;
    }

    public ServiceGroupBehaviorMode getGroupBehaviorMode() {
        return groupBehaviorMode;
    }

    public void setGroupBehavior(ServiceGroupBehavior groupBehavior) {
        requireNotInitialized();
        if (groupBehavior == null) { formatError(UiMessages.nullParameter, "groupBehavior"); }
        this.groupBehavior = groupBehavior;
    }

    public ServiceGroupBehavior getGroupBehavior() {
        return groupBehavior;
    }

    public void setGroupWaitingArea(AreaNode groupWaitingArea) {
        requireNotInitialized();
        if (groupWaitingArea == null) { formatError(UiMessages.nullParameter, "groupWaitingArea"); }
        this.groupWaitingArea = groupWaitingArea;
    }

    public AreaNode getGroupWaitingArea() {
        return groupWaitingArea;
    }

    /**
     * Relies on at least one unit, since the first unit alone decides whether the service counts
     * as point or non-point.
     */
    @Override
    void checkOwner() {
        super.checkOwner();
        // Point units must go with SERVICE_TYPE_POINT, and non-point units with any other type;
        // either mismatch aborts initialization.
        if (units.get(0).isPoint() && type != ServiceWLineType.SERVICE_TYPE_POINT) {
            throw error(UiMessages.serviceTypeNotPointForPointUnits);
        }
        if (!units.get(0).isPoint() && type == ServiceWLineType.SERVICE_TYPE_POINT) {
            throw error(UiMessages.serviceTypePointForNonPointUnits);
        }
        // A bidirectional linear service without reverse queues is rejected; reverse queues on a
        // non-linear service are rejected too.
        if (reverseQueues.isEmpty() &&
                type == ServiceWLineType.SERVICE_TYPE_LINEAR &&
                bidirectional) {
            throw error(UiMessages.reverseQueuesMissing);
        }
        if (!reverseQueues.isEmpty() && type != ServiceWLineType.SERVICE_TYPE_LINEAR) {
            throw error(UiMessages.reverseQueuesNotAllowed);
        }
        // Freezing the list means later changes made through the returned list throw
        // UnsupportedOperationException.
        queues = Collections.unmodifiableList(queues);
        for (QueuePath queue : queues) {
            queue.setOwner(this);
            // The reverse flag is set before initializeCurve so each curve is built knowing its
            // direction.
            queue.setReverse(false);
            queue.initializeCurve();
        }
        reverseQueues = reverseQueues.isEmpty() ?
            Collections.emptyList() : Collections.unmodifiableList(reverseQueues);
        for (QueuePath queue : reverseQueues) {
            queue.setOwner(this);
            queue.setReverse(true);
            queue.initializeCurve();
        }
    }

    public void addQueue(QueuePath queue) {
        requireNotInitialized();
        queues.add(queue);
    }

    public void addReverseQueue(QueuePath queue) {
        requireNotInitialized();
        reverseQueues.add(queue);
    }

    /**
     * Only after initialization, so callers always see the frozen list owned by this service.
     */
    @Override
    public List<QueuePath> getQueues() {
        requireInitialized();
        return queues;
    }

    public List<QueuePath> getReverseQueues() {
        requireInitialized();
        return reverseQueues;
    }

    /**
     * Throws unless a subclass overrides it, so a policy that relies on custom selection needs
     * that override.
     */
    @MireMexInternalCodegenAPI
    public QueuePath customSelectQueue(S serviceunit) {
        throw error(UiMessages.customSelectQueueNotImplemented);
    }

    /**
     * Same pattern as customSelectQueue: the base body only throws.
     */
    @MireMexInternalCodegenAPI
    public int queuePriority(QueuePath queuespath) {
        throw error(UiMessages.queuePriorityNotImplemented);
    }

    @Override
    void setGround(Ground ground) {
        // The base runs first so getGround() returns the new ground before the waiting area is
        // added to it.
        super.setGround(ground);
        if (groupWaitingArea != null) {
            getGround().add(groupWaitingArea);
        }
    }

    /**
     * Called when the geometry of one of the queues changes: only before initialization, and the
     * queue outlines are built again.
     */
    void onQueuesChanged() {
        requireNotInitialized();
        // Setting FLAG_LAYER makes addToWorld rebuild the serpentine outlines on the next render.
        markDirty(FLAG_LAYER);
    }

    /**
     * Called before a queue's geometry is read: the queues are ready once this service is
     * initialized.
     */
    void prepareQueues() {
        requireInitialized();
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Forward queues are prepared before reverse ones, after the base preparation.
        UtilitiesCollection.streamOfElements(queues, reverseQueues).forEach(p -> p.prepareQueue());
    }

    public Color getQueueColor() {
        return queueColor;
    }

    public void setQueueColor(Color queueColor) {
        this.queueColor = queueColor;
    }

    public Color getReverseQueueColor() {
        return reverseQueueColor;
    }

    public void setReverseQueueColor(Color reverseQueueColor) {
        this.reverseQueueColor = reverseQueueColor;
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform i, boolean finalRun) {
        requireInitialized();
        // Returns without drawing when checkEnabled rejects this run; a null color skips that
        // group of shapes only.
        if (!checkEnabled(finalRun)) { return; }
        if (serviceColor != null) {
            g.setColor(serviceColor);
            for (ServiceUnit unit : units) {
                unit.drawOn(g, i);
            }
        }
        if (queueColor != null) {
            g.setColor(queueColor);
            for (QueuePath queue : queues) {
                queue.drawQueue(g, i);
            }
        }
        // Reverse queues appear only on a bidirectional linear service with a non-null reverse
        // color.
        if (type == ServiceWLineType.SERVICE_TYPE_LINEAR && bidirectional &&
                reverseQueueColor != null) {
            g.setColor(reverseQueueColor);
            for (QueuePath queue : reverseQueues) {
                queue.drawQueue(g, i);
            }
        }
        if (groupWaitingArea != null) {
            groupWaitingArea.draw(panel, g, i, finalRun);
        }
    }

    /**
     * Delegates to the base dataSource; reverse picks among reverse queues, with priorityAgent
     * passed through unchanged.
     */
    public QueuePath getShortestQueue(Agent priorityAgent, boolean reverse) {
        return dataSource.getShortestQueue(priorityAgent, reverse);
    }

    /*------------------------- 3D animation support ---------------------------*/

    @Override
    protected final int getElementCount() {
        // Reserves exactly one extra element after the base ones, filled in createElements.
        return super.getElementCount() + 1;
    }

    @Override
    protected final DrawCommand[] createElements() {
        // The slot at index super.getElementCount() is the one added by this class's count.
        DrawCommand[] elements = super.createElements();
        elements[super.getElementCount()] = resetFlags();
        return elements;
    }

    @Override
    RotationCommand createTransformElement() {
        // Altitude is the ground's Z or 0 with no ground; the remaining arguments are constant.
        double altitude = 0;
        Ground ground = getGround();
        if (ground != null) {
            altitude += ground.getZ();
        }
        return new RotationCommand(this, 0, 0, altitude, 1, 1, 1, 0);
    }

    // Builds the offset outlines of every serpentine queue on both sides of its center line
    DrawCommand resetFlags() {
        Map<QueueSerpentine, List<MarkupSegment>> paths = new HashMap<>();
        Map<QueueSerpentine, List<MarkupSegment>> reverse = new HashMap<>();
        for (QueuePath qp : getQueues()) {
            // Queues that are not serpentine get no outline entry.
            if (!(qp instanceof QueueSerpentine)) { continue; }
            QueueSerpentine qs = (QueueSerpentine)qp;
            List<MarkupSegment> segments = new ArrayList<>();
            for (int i = 0; i < qs.getSegmentCount(); i++) {
                segments.add(qs.getSegment(i));
            }
            // Half the width on each side, so a width of 20 gives offsets of +10 and -10 from the
            // center line.
            List<MarkupSegment> offsetPath = MarkupGeometry.offsetPath(segments, qs.getWidth() / 2);
            List<MarkupSegment> offsetReversePath = MarkupGeometry.offsetPath(segments, -qs.getWidth() / 2);
            paths.put(qs, offsetPath);
            reverse.put(qs, offsetReversePath);
        }
        return new MarkupSegmentsElement(this, paths, reverse);
    }

    @Override
    protected final void addToWorld(RenderVisitor visitor) {
        super.addToWorld(visitor);
        // Rebuilt only while FLAG_LAYER is set, avoiding recomputing outlines on every render.
        if (isFlagSet(FLAG_LAYER)) {
            visitor.draw(resetFlags());
        }
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel panel, boolean finalRun) {
        // Skipped entirely when the draw mode has no 3D part.
        if (!getDrawMode().has3D()) { return; }
        registerIn3D(panel, finalRun);
    }
}
