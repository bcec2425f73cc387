/*
 * Models a service whose units are fed by queue paths, with an optional second set of
 * reverse-direction queues and an optional group waiting area. Setters call checkModifiable before
 * writing, and queues are collected through addQueue and addReverseQueue into mutable lists.
 * doInitialize checks that the unit kind matches the service type, binds every path to this
 * service with its direction flag, and wraps both lists as unmodifiable. postInitialize then runs
 * a second pass over all paths. appendProperties emits the queue colors and the geometry only when
 * the matching change flag is set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ServiceWLine<S extends ServiceUnit<QueuePath>> extends ServiceBase<S, QueuePath>
                                                            implements HasBoundingRectangle {

  private static final long serialVersionUID = -1348134383310098474L;

  /**
   * Forward queue paths; these stay mutable through addQueue until doInitialize replaces the list
   * with an unmodifiable view.
   */
  private List<QueuePath> queues;
  
  /**
   * Reverse queue paths; doInitialize accepts a non-empty list only for the linear type, and
   * requires one when a linear service is bidirectional.
   */
  private List<QueuePath> reverseQueues;

  private ServiceQueueChoicePolicy queueChoicePolicy = ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
  
  private boolean waitForExit;
  
  private ServiceGroupBehaviorMode groupBehaviorMode = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
  
  private ServiceGroupBehavior groupBehavior = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;

  /**
   * Optional; when non-null it is attached to this service's space and level during initialization
   * and is included in the bounds and the geometry output.
   */
  private AreaNode groupWaitingArea;
  
  private ServiceWLineType type = ServiceWLineType.SERVICE_TYPE_POINT;

  private boolean bidirectional;

  /**
   * Forward and reverse queue colors; beforeError sets both to red.
   */
  private Color queueColor = UtilitiesColor.markupDefaultPedestrian;
  private Color reverseQueueColor = UtilitiesColor.markupDefaultPedestrianReverse;

  public ServiceWLine() {
    queues = new ArrayList<>();
    reverseQueues = new ArrayList<>();
  }

  /** @exclude */
  @Deprecated
  public ServiceWLine(Agent owner,
                      ShapeDrawMode drawMode,
                      boolean enabled,
                      ServiceWLineType type,
                      boolean bidirectional,
                      S[] units,
                      QueuePath[] queues,
                      QueuePath[] reverseQueues,
                      ServiceQueueChoicePolicy policy,
                      boolean waitForExit,
                      Color unitsColor,
                      Color queuesColor,
                      Color reverseQueuesColor)
  {
    // Fills the group settings with DEPENDS_ON_INCOMING_GROUP, individual serving and no waiting
    // area; this mode differs from the field default SAME_FOR_ALL_GROUPS that the no-argument
    // constructor keeps.
    this(owner, drawMode, enabled, type, bidirectional, units, queues, reverseQueues,
        policy, waitForExit,
        unitsColor, queuesColor, reverseQueuesColor,
        ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP,
        ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING, null);
  }

  /** @exclude */
  @Deprecated
  public ServiceWLine(Agent owner,
                      ShapeDrawMode drawMode,
                      boolean enabled,
                      ServiceWLineType type,
                      boolean bidirectional,
                      S[] units,
                      QueuePath[] queues,
                      QueuePath[] reverseQueues,
                      ServiceQueueChoicePolicy policy,
                      boolean waitForExit,
                      Color unitsColor,
                      Color queuesColor,
                      Color reverseQueuesColor,
                      ServiceGroupBehaviorMode groupBehaviorMode,
                      ServiceGroupBehavior groupBehavior,
                      AreaNode groupWaitingArea)
  {
    super(owner, drawMode, enabled, units, unitsColor);

    this.type = type;
    this.bidirectional = bidirectional;
    this.waitForExit = waitForExit;
    this.queueColor = queuesColor;
    this.reverseQueueColor = reverseQueuesColor;

    // The arrays are turned into lists with ObjectDescriptions.toList; unlike the setters, this
    // constructor applies no null checks to the policy or the behavior values.
    this.queues = ObjectDescriptions.toList(queues);
    this.reverseQueues = ObjectDescriptions.toList(reverseQueues);
    this.queueChoicePolicy = policy;
    this.groupBehaviorMode = groupBehaviorMode;
    this.groupBehavior = groupBehavior;
    this.groupWaitingArea = groupWaitingArea;
  }

  /** @exclude */
  @Override
  void beforeError() {
    // Both colors go through the setters, so a color change is marked only if a color was not
    // already red.
    super.beforeError();
    setQueueColor(UtilitiesColor.red);
    setReverseQueueColor(UtilitiesColor.red);
  }

  public void setType(ServiceWLineType type) {
    // Each setter checks modifiability before its null check, so a call on a non-modifiable
    // service is rejected before its argument is looked at.
    checkModifiable();
    if (type == null) {
      raiseError(Messages.PROPERTY_NULL, "type");
    }

    this.type = type;
  }

  public ServiceWLineType getType() {
    return type;
  }

  public boolean isBidirectional() {
    return bidirectional;
  }

  public void setBidirectional(boolean bidirectional) {
    checkModifiable();
    this.bidirectional = bidirectional;
  }

  public void setWaitForExit(boolean waitForExit) {
    checkModifiable();
    this.waitForExit = waitForExit;
  }

  public boolean isWaitForExit() {
    return waitForExit;
  }

  public void setQueueChoicePolicy(ServiceQueueChoicePolicy queueChoicePolicy) {
    checkModifiable();
    if (queueChoicePolicy == null) {
      raiseError(Messages.PROPERTY_NULL, "queueChoicePolicy");
    }

    this.queueChoicePolicy = queueChoicePolicy;
  }

  public ServiceQueueChoicePolicy getQueueChoicePolicy() {
    return queueChoicePolicy;
  }

  public void setGroupBehaviorMode(ServiceGroupBehaviorMode groupBehaviorMode) {
    checkModifiable();
    if (groupBehaviorMode == null) {
      raiseError(Messages.PROPERTY_NULL, "groupBehaviorMode");
    }

    this.groupBehaviorMode = groupBehaviorMode;
  }

  public ServiceGroupBehaviorMode getGroupBehaviorMode() {
    return groupBehaviorMode;
  }

  public void setGroupBehavior(ServiceGroupBehavior groupBehavior) {
    checkModifiable();
    if (groupBehavior == null) {
      raiseError(Messages.PROPERTY_NULL, "groupBehavior");
    }

    this.groupBehavior = groupBehavior;
  }

  public ServiceGroupBehavior getGroupBehavior() {
    return groupBehavior;
  }

  public void setGroupWaitingArea(AreaNode waitingArea) {
    checkModifiable();
    if (waitingArea == null) {
      raiseError(Messages.PROPERTY_NULL, "groupWaitingArea");
    }
    this.groupWaitingArea = waitingArea;
  }

  public AreaNode getGroupWaitingArea() {
    return groupWaitingArea;
  }

  /** @exclude */
  @Override
  void doInitialize() {
    super.doInitialize();

    // Only the first unit is inspected, and the pairing is checked both ways: point units with a
    // non-point type fail here, and non-point units with the point type fail at the next check.
    if (units.get(0).isPoint() && type != ServiceWLineType.SERVICE_TYPE_POINT) {
      throw error(Messages.POINT_UNITS_REQUIRE_POINT_TYPE);
    }

    if (!units.get(0).isPoint() && type == ServiceWLineType.SERVICE_TYPE_POINT) {
      throw error(Messages.POINT_TYPE_REQUIRES_POINT_UNITS);
    }

    // A bidirectional linear service needs at least one reverse queue; the following check rejects
    // reverse queues for any non-linear type.
    if (reverseQueues.isEmpty() && type == ServiceWLineType.SERVICE_TYPE_LINEAR && bidirectional) {
      throw error(Messages.BIDIRECTIONAL_LINEAR_REQUIRES_REVERSE_QUEUES);
    }

    if(!reverseQueues.isEmpty() && type != ServiceWLineType.SERVICE_TYPE_LINEAR) {
      throw error(Messages.REVERSE_QUEUES_REQUIRE_LINEAR_TYPE);
    }

    if(groupWaitingArea != null) {
      // Owner and level are set before initializeInternal runs, so the area is initialized in this
      // service's space and level.
      groupWaitingArea.setOwner(getSpace());
      groupWaitingArea.setLevel(getLevel());
      groupWaitingArea.initializeInternal();
    }

    // The list is wrapped before the loop; each path is bound to this service and marked forward
    // before initializePath is called on it.
    queues = Collections.unmodifiableList(queues);
    for(QueuePath path : queues) {
      path.setService(this);
      path.setReverse(false);
      path.initializePath();
    }

    // An empty reverse list is replaced by the shared empty list; otherwise it is wrapped, and
    // each path is marked reverse before initializePath.
    reverseQueues = reverseQueues.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(reverseQueues);
    for(QueuePath path : reverseQueues) {
      path.setService(this);
      path.setReverse(true);
      path.initializePath();
    }
  }

  public void addQueue(QueuePath queue) {
    // After doInitialize the list is an unmodifiable view, so adding works only before
    // initialization.
    checkModifiable();
    this.queues.add(queue);
  }

  public void addReverseQueue(QueuePath queue) {
    checkModifiable();
    this.reverseQueues.add(queue);
  }

  @Override
  public List<QueuePath> getQueues() {
    // Refuses access before initialization, so callers only ever receive the unmodifiable view.
    checkInitialized();
    return this.queues;
  }

  public List<QueuePath> getReverseQueues() {
    checkInitialized();
    return this.reverseQueues;
  }

  /** @exclude */
  @MireMexInternalCodegenAPI
  public QueuePath customSelectQueue(S unit) {
    // This base version always throws an error built through the owner, so it yields a queue only
    // when overridden.
    throw owner.error(Messages.CUSTOM_QUEUE_SELECTION_NOT_DEFINED);
  }

  /** @exclude */
  @MireMexInternalCodegenAPI
  public int queuePriority(QueuePath path) {
    throw owner.error(Messages.QUEUE_PRIORITY_NOT_DEFINED);
  }

  /** @exclude */
  @Override
  @MireMexInternalAPI
  public void postInitialize() {
    super.postInitialize();

    // Runs the second initialization pass over the paths of both lists, after the base class has
    // done its own.
    UtilitiesCollection.streamOfElements(queues, reverseQueues)
            .forEach(path -> path.postInitializePath());
  }

  public Color getQueueColor() {
    return queueColor;
  }

  public void setQueueColor(Color queueColor) {
    // Objects.equals also handles null, so setting an equal color does nothing and the
    // color-changed flag is raised only on a real change.
    if (Objects.equals(queueColor, this.queueColor)) return;

    this.queueColor = queueColor;
    markChanged(GeometryUtil.CHANGED_COLOR);
  }

  public Color getReverseQueueColor() {
    return reverseQueueColor;
  }

  public void setReverseQueueColor(Color reverseQueueColor) {
    if (Objects.equals(reverseQueueColor, this.reverseQueueColor)) return;

    this.reverseQueueColor = reverseQueueColor;
    markChanged(GeometryUtil.CHANGED_COLOR);
  }

  /** @exclude */
  @Override
  @MireMexInternalAPI
  public BoundingRectangle getBoundingRectangle() {
    // Starts empty and takes the union of the bounds of non-null forward paths, reverse paths and
    // units, plus the waiting area when it has bounds.
    BoundingRectangle boundingRectangle = new BoundingRectangle();

    queues.stream().filter( p -> p != null).forEach( p-> boundingRectangle.add(p.getBoundingRectangle()));
    reverseQueues.stream().filter( p -> p != null).forEach( p-> boundingRectangle.add(p.getBoundingRectangle()));
    units.stream().filter( p -> p != null).forEach( s -> boundingRectangle.add(s.getBoundingRectangle()));

    if(groupWaitingArea != null && groupWaitingArea instanceof HasBoundingRectangle){
      boundingRectangle.add(((HasBoundingRectangle)groupWaitingArea).getBoundingRectangle());
    }

    return boundingRectangle;
  }

  public QueuePath getShortestQueue(Agent agent, boolean isOneToAll) {
    // Delegates to the inherited queueSelector.
    return queueSelector.getShortestQueue(agent, isOneToAll);
  }

  /** @exclude */
  @Override
  protected String getMarkupTypeName() {
    return "MarkupServiceWithLines";
  }

  /** @exclude */
  @Override
  protected void appendProperties(List<String> keys, List<String> values) {
    super.appendProperties(keys, values);
    
    // Once the color flag is set, both colors are written, even if only one of them changed.
    if (isChanged(GeometryUtil.CHANGED_COLOR)) {
      GeometryUtil.appendProperty(keys, values, "queue-color", queueColor);
      GeometryUtil.appendProperty(keys, values, "reverse-queue-color", reverseQueueColor);
    }

    if (isChanged(GeometryUtil.CHANGED_GEOMETRY)) {
      // The clear entry comes first and is followed by every forward and reverse path, so each
      // geometry change resends the full set of queues.
      GeometryUtil.appendProperty(keys, values, "clear-all-queues");
      for (QueuePath queue : queues) {
        GeometryUtil.appendProperty(keys, values, "queue", queue.getPathData());
        GeometryUtil.appendProperty(keys, values, "3d-queue", queue.getPath3DData());
      }
      for (QueuePath queue : reverseQueues) {
        GeometryUtil.appendProperty(keys, values, "reverse-queue", queue.getPathData());
        GeometryUtil.appendProperty(keys, values, "3d-reverse-queue", queue.getPath3DData());
      }

      // Adds the pixels-per-meter scale and the outside level z so the 3D path data can be placed.
      GeometryUtil.appendProperty(keys, values, "3d-to-pixels", SVGUtils.svgNumberFormat(owner.toPixels(1.0, LengthUnits.METER)));
      GeometryUtil.appendProperty(keys, values, "3d-z", getOutsideLevelZ());

      if (groupWaitingArea != null) {
        groupWaitingArea.appendProperties(keys, values);
      }
    }
  }
}
