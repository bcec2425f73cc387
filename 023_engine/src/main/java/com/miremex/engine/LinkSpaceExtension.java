/*
 * Gives an agent a space in which the agents it contains are drawn and the links between agents
 * are shown as lines, and it tracks moving agents so that each one arrives at its arrival time.
 * The constructor places an agent-shape group and two link-line groups into the agent's top-level
 * presentation group, positioned relative to embedded-object and GIS map shapes. addAgent and
 * removeAgent sort agents into drawn shapes or a linked-only set, and on each redraw both link
 * groups walk these agents and turn their links into lines. Pending movements wait in a priority
 * queue, and a single timeout is kept aimed at the head's arrival time.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentGroup_xjal;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Space extension registered for ExtSpace by the static block at the end, which also fills the
 * interface set this class reports.
 */
class LinkSpaceExtension extends AgentExtensionImpl implements ExtSpace {

  private static final long serialVersionUID = -3966326517375008408L;

  /**
   * Assigned once in the static initializer. supportsInterface_xjal answers by membership in this
   * set.
   */
  private static final Set<Class<?>> supportedInterfaces;

  @Override
  @MireMexInternalAPI
  public boolean supportsInterface_xjal(final Class<?> intf) {
    return supportedInterfaces.contains(intf);
  }

  /**
   * Line-only shape group: every public add and insert overload throws, so the only way its
   * children grow is addLine through super.add. As a result every child is a ShapeLine that this
   * class created itself. linksBack is built with visibleOnly true and linksFront with false.
   */
  final class LinkLinesGroup extends ShapeGroup implements LinkToAgentAnimator {

    public LinkLinesGroup(final Agent positionalSource, final boolean visibleOnly) {
      super(positionalSource);
      this.visibleOnly = visibleOnly;
    }

    private static final long serialVersionUID = -5782298455259353259L;

    private LinkSpaceExtension owner = LinkSpaceExtension.this;

    /**
     * When true, drawLink skips a link whose source hash code is lower than the target's.
     */
    private final boolean visibleOnly;

    /**
     * Count of lines used so far in the current redraw. It is reset to zero at the start of
     * updateDynamicProperties and advanced by addLine.
     */
    private int drawIndex;

    /**
     * Scratch position shared by every getAnimationPosition call in both drawLink methods, so its
     * values are overwritten per agent.
     */
    private final Position tmpPosition = new Position();

    @Override
    public final void add(final Light3D light3d) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void add(final Camera3D camera) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void add(final int shapeId) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void add(final Shape shape) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void add(final ReplicatedShape<?> rs) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void insert(final int i, final Shape shape) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void insert(final int i, final int shapeId) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void insert(final int i, final ReplicatedShape<?> rs) {
      throw new UnsupportedOperationException();
    }

    @Override
    @MireMexCustomProposalPriority(-2)
    public final void updateDynamicProperties(final boolean full) {
      // A non-interactive update leaves the previous lines as they are.
      if (!isInteractive(full)) {
        return;
      }

      drawIndex = 0;

      // Drawn agents are visited first, then linked-only agents, and each is handed this group as
      // the animator for its links.
      for (final Agent a : owner.agentShapes.getAgents_xjal()) {
        a.drawLinksToAgents(visibleOnly, this);
      }

      for (final Agent a : owner.linkedAgents) {
        a.drawLinksToAgents(visibleOnly, this);
      }

      while (drawIndex < size()) {
        ((ShapeLine)get(drawIndex)).setVisible(false);
        ++drawIndex;
      }

      // The superclass update runs only after every line has been placed or hidden.
      super.updateDynamicProperties(full);
    }

    /**
     * Reuses the line at drawIndex, creating lines only when the pool is too short, and then
     * advances drawIndex.
     */
    private void addLine(
        final double fromX,
        final double fromY,
        final double fromZ,
        final double toX,
        final double toY,
        final double toZ,
        final Color lineColor,
        final double lineWidth,
        final LineStyle lineStyle,
        final LineArrowStyle arrowStyle,
        final double arrowLocation,
        final boolean arrowBegin) {
      // After each call the pool holds at least drawIndex lines, so this loop adds at most one
      // line per call. super.add is used because this class's add throws.
      while (size() <= drawIndex) {
        final ShapeLine line = new ShapeLine();
        line.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        super.add(line);
      }
      final ShapeLine line = (ShapeLine)get(drawIndex);
      line.setPos(fromX, fromY, fromZ);
      // The line stores its start plus an offset. From (10,0,0) to (40,20,0) gives dx 30, dy 20,
      // dz 0.
      line.setDx(toX - fromX);
      line.setDy(toY - fromY);
      line.setDz(toZ - fromZ);
      line.setColor(lineColor);
      line.setLineWidth(lineWidth);
      line.setLineStyle(lineStyle);
      line.setEndArrowStyle(arrowStyle);
      line.setEndArrowOffset(arrowLocation);
      // With arrowBegin both ends use the same style, and the begin offset is set in either case.
      line.setBeginArrowStyle(arrowBegin ? arrowStyle : LineArrowStyle.ARROW_NONE);
      line.setBeginArrowOffset(arrowLocation);
      line.setVisible(true);
      ++drawIndex;
    }

    @Override
    @MireMexInternalCodegenAPI
    public final void drawLink(final Agent source, final LinkToAgent<? extends Agent, ? extends Agent> conn, final boolean arrowBegin, final boolean visibleOnly) {
      // Single-target link: nothing is drawn when the settings are hidden, when there is no
      // connected agent, or when the target lies in another space.
      final LinkToAgentAnimationSettings settings = conn.getLinkToAgentMyAnimationSettings();
      if (!settings.isVisible()) {
        return;
      }
      final Agent target = conn.getConnectedAgent();
      if (target == null) {
        return;
      }

      final Agent targetSpace = target.getSpace();
      if (targetSpace != source.getSpace()) {
        return;
      }

      // With visibleOnly, only the agent whose hash code is not lower draws the line. So when two
      // agents both report the same pair, at most one of the two calls yields a line, and equal
      // hash codes let both through.
      if (visibleOnly && source.hashCode() < target.hashCode()) {
        return;
      }
      Position fromPosition = source.getAnimationPosition(tmpPosition);
      final ShapeEmbeddedObjectPresentation sourceShape = source.getOwnerShape();
      // An agent shown inside an embedded-object shape that is not at zero origin has its position
      // shifted by that shape's x, y and z and rotated by its rotation, at scale 1.
      if (sourceShape != null && !sourceShape.isZeroOrigin_xjal()) {
        PresentationUtils.transformCoordinates(fromPosition,
                                               sourceShape.getX(), sourceShape.getY(), sourceShape.getZ(),
                                               sourceShape.getRotation(),
                                               1, 1, 1);
      }
      // These must be read before the target's getAnimationPosition call reuses tmpPosition.
      final double fromX = fromPosition.x;
      final double fromY = fromPosition.y;
      final double fromZ = fromPosition.z;

      // This call overwrites tmpPosition, which is why the source coordinates were copied first.
      Position toPosition = target.getAnimationPosition(tmpPosition);
      final ShapeEmbeddedObjectPresentation targetShape = target.getOwnerShape();
      if (targetShape != null && !targetShape.isZeroOrigin_xjal()) {
        PresentationUtils.transformCoordinates(toPosition,
                                               targetShape.getX(), targetShape.getY(), targetShape.getZ(),
                                               targetShape.getRotation(),
                                               1, 1, 1);
      }
      addLine(fromX, fromY, fromZ,
              toPosition.x, toPosition.y, toPosition.z,
              settings.getLineColor(), settings.getLineWidth(), settings.getLineStyle(),
              settings.getArrowStyle(), settings.getArrowLocation(), arrowBegin);
    }

    @Override
    @MireMexInternalCodegenAPI
    public final void drawLink(final Agent source, final LinkToAgentCollection<? extends Agent, ? extends Agent> conn, final boolean arrowBegin, final boolean visibleOnly) {
      // Collection link: the settings and the source coordinates are read once and reused for
      // every target in the loop.
      final LinkToAgentAnimationSettings settings = conn.getLinkToAgentMyAnimationSettings();
      if (!settings.isVisible()) {
        return;
      }

      final Color lineColor = settings.getLineColor();
      final double lineWidth = settings.getLineWidth();
      final LineStyle lineStyle = settings.getLineStyle();
      final LineArrowStyle arrowStyle = settings.getArrowStyle();
      final double arrowLocation = settings.getArrowLocation();

      final Agent space = source.getSpace();

      // The source hash code is cached because the visibleOnly test runs once per target.
      final int sourceHashCode = source.hashCode();
      Position fromPosition = source.getAnimationPosition(tmpPosition);
      final ShapeEmbeddedObjectPresentation sourceShape = source.getOwnerShape();
      if (sourceShape != null && !sourceShape.isZeroOrigin_xjal()) {
        PresentationUtils.transformCoordinates(fromPosition,
                                               sourceShape.getX(), sourceShape.getY(), sourceShape.getZ(),
                                               sourceShape.getRotation(),
                                               1, 1, 1);
      }
      // Copied out of tmpPosition because each target's getAnimationPosition call reuses it.
      final double fromX = fromPosition.x;
      final double fromY = fromPosition.y;
      final double fromZ = fromPosition.z;

      for (final Agent target : conn.getConnections()) {
        // The same hash-code rule as the single-target drawLink, applied separately to each
        // target.
        if (visibleOnly && sourceHashCode < target.hashCode()) {
          continue;
        }
        if (target.getSpace() != space) {
          continue;
        }

        Position toPosition = target.getAnimationPosition(tmpPosition);
        final ShapeEmbeddedObjectPresentation targetShape = target.getOwnerShape();
        if (targetShape != null && !targetShape.isZeroOrigin_xjal()) {
          PresentationUtils.transformCoordinates(toPosition,
                                                 targetShape.getX(), targetShape.getY(), targetShape.getZ(),
                                                 targetShape.getRotation(),
                                                 1, 1, 1);
        }
        addLine(fromX, fromY, fromZ,
                toPosition.x, toPosition.y, toPosition.z,
                lineColor, lineWidth, lineStyle, arrowStyle, arrowLocation, arrowBegin);
      }
    }

  }

  /**
   * Holds the shapes of agents that addAgent chose to draw.
   */
  private final ShapeAgentGroup_xjal agentShapes;

  private final LinkLinesGroup linksBack;

  private final LinkLinesGroup linksFront;

  /**
   * Agents that are not drawn but whose links are still turned into lines, kept in insertion
   * order.
   */
  private final Set<Agent> linkedAgents = new LinkedHashSet<>();

  /**
   * Single event serving every pending movement. It fires at the queue head's arrival time.
   */
  final class MovingAgentTimeout extends EventTimeout {

    MovingAgentTimeout() {
      super(LinkSpaceExtension.this.agent);
    }

    private static final long serialVersionUID = -3160661886590153426L;

    private LinkSpaceExtension owner = LinkSpaceExtension.this;

    @Override
    public final String getName() {
      return AnalysisMessages.MOVEMENT_EVENT_NAME;
    }

    @MireMexInternalAPI
    @Override
    public final void execute() {
      // The head is polled and arrives before the timer is aimed at the new head.
      super.execute();
      arrive(owner.movingAgents.poll());
      rescheduleNext();
    }

    /**
     * Restarts the timer to the current head's arrival time, or resets it when the queue is empty.
     * It is needed after any change that can alter the head.
     */
    final void rescheduleNext() {
      final AgentMovement next = owner.movingAgents.peek();
      if (next != null) {
        restartTo(next.getArrivalTime());
      } else {
        reset();
      }
    }

  }

  private final MovingAgentTimeout movementTimeout = new MovingAgentTimeout();

  /**
   * Ordered by AgentMovement's natural ordering. The head is the movement whose arrival time the
   * timeout waits for.
   */
  private final PriorityQueue<AgentMovement> movingAgents = new PriorityQueue<>();

  static void arrive(final AgentMovement movement) {
    movement.arrive();
  }

  /**
   * Fails with an error unless the agent's presentation shape is a top-level presentation group.
   */
  private ShapeTopLevelPresentationGroup getTopLevelGroup() {
    final Object shape = agent.getPersistentShape(Presentable.PRESENTATION_SHAPE_INDEX);
    if (shape instanceof ShapeTopLevelPresentationGroup) {
      return (ShapeTopLevelPresentationGroup)shape;
    } else {
      throw error(AnalysisMessages.TOP_LEVEL_GROUP_NOT_FOUND);
    }
  }

  /**
   * Builds the three groups and inserts them into the top-level group. The order of the groups
   * there depends on which embedded-object and GIS map shapes it already holds.
   */
  public LinkSpaceExtension(final Agent agent) {
    super(agent);

    linksBack = new LinkLinesGroup(agent, true);
    agentShapes = new ShapeAgentGroup_xjal(agent);
    linksFront = new LinkLinesGroup(agent, false);

    final ShapeTopLevelPresentationGroup tl = getTopLevelGroup();

    // Insert agent shapes and front links right after the last shape
    // that contains an embedded object or a GIS map

    int insertPos = -1;

    // Scans from the end for the last matching shape. For [map, embedded, text], index 1 matches,
    // so insertPos is 2 and the group becomes [map, embedded, agentShapes, linksFront, text].
    for (int i = tl.size() - 1; i >= 0; --i) {
      final Object shape = tl.get(i);
      if (containsEmbeddedObject(shape) || containsGisMap(shape)) {
        insertPos = i + 1;

        tl.insert(insertPos, agentShapes);
        tl.insert(insertPos + 1, linksFront);

        break;
      }
    }

    if (insertPos >= 0) {
      // Insert links-back right after the first GIS map if exists. Otherwise, insert before the first ES.
      int backLinkPos = -1;
      // The first embedded object sets the back position to just before it, while a GIS map sets
      // it to just after itself and ends the scan. For [map, embedded, ...] this gives 1, and for
      // [embedded, map, ...] it gives 2.
      for (int i = 0; i < insertPos; ++i) {
        final Object shape = tl.get(i);
        if (backLinkPos < 0 && containsEmbeddedObject(shape)) {
          backLinkPos = i;
        }
        if (containsGisMap(shape)) {
          backLinkPos = i + 1;
          break;
        }
      }
      if (backLinkPos >= 0) {
        tl.insert(backLinkPos, linksBack);
      }
    } else {
      // add at the end
      tl.add(linksBack);
      tl.add(agentShapes);
      tl.add(linksFront);
    }
  }

  /**
   * Checks recursively through ShapeGroup children and through integer shape ids of group type.
   * For each member id it prefers the persistent shape object and falls back to the id itself.
   */
  private boolean containsGisMap(final Object shape) {
    if (shape instanceof ShapeGISMap) {
      return true;
    } else if (shape instanceof ShapeGroup) {
      // recursively check user's shape groups
      final ShapeGroup group = (ShapeGroup)shape;
      for (final Object subShape : group.getShapes()) {
        if (containsGisMap(subShape)) {
          return true;
        }
      }
      return false;
    } else if (shape instanceof Integer && agent.getShapeType((Integer)shape) == ShapeType.SHAPE_GROUP) {
      for (final int subShape : agent.getShapeGroupContent((Integer)shape)) {
        final Object shp = agent.getPersistentShape(subShape);
        if (containsGisMap(shp != null ? shp : Integer.valueOf(subShape))) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Matches embedded-object shapes directly, replicated shapes of that class, and ids of
   * embedded-object type. It recurses through groups the same way containsGisMap does.
   */
  private boolean containsEmbeddedObject(final Object shape) {
    if (shape instanceof ShapeEmbeddedObjectPresentation) {
      return true;
    } else if (shape instanceof ReplicatedShape && ((ReplicatedShape<?>)shape).getShapeClass() == ShapeEmbeddedObjectPresentation.class) {
      return true;
    } else if (shape instanceof Integer && agent.getShapeType((Integer)shape) == ShapeType.SHAPE_EMBEDDED_OBJECT) {
      return true;
    } else if (shape instanceof ShapeGroup) {
      // recursively check user's shape groups
      final ShapeGroup group = (ShapeGroup)shape;
      for (final Object subShape : group.getShapes()) {
        if (containsEmbeddedObject(subShape)) {
          return true;
        }
      }
      return false;
    } else if (shape instanceof Integer && agent.getShapeType((Integer)shape) == ShapeType.SHAPE_GROUP) {
      for (final int subShape : agent.getShapeGroupContent((Integer)shape)) {
        final Object shp = agent.getPersistentShape(subShape);
        if (containsEmbeddedObject(shp != null ? shp : Integer.valueOf(subShape))) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  @Override
  @MireMexInternalAPI
  public void addAgent(final Agent agent) {
    // Agents without a public presentation are neither drawn nor linked.
    if (!agent.isPublicPresentationDefined()) {
      return;
    }

    boolean shouldBeShown;
    final AgentList population = agent.getPopulation();
    // A population member is drawn when its population's presentation is enabled, and either the
    // population belongs to another agent or it is a FixedAgentSet.
    if (population != null) {
      shouldBeShown = population.isPresentationEnabled()
          && (population.getOwner() != this.agent || population instanceof FixedAgentSet);
    } else {
      // Without a population, the agent is drawn if its owner shape presents another agent, or if
      // its owner is another agent that reports its embedded presentation as visible.
      shouldBeShown = false;
      final ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
      shouldBeShown |= ownerShape != null && ownerShape.getPresentable() != this.agent;
      shouldBeShown |= agent.getOwner() != this.agent && agent.getOwner().isEmbeddedAgentPresentationVisible(agent);
    }

    if (shouldBeShown) {
      agentShapes.add(agent);
    } else {
      // Agents that are not drawn still take part in link drawing.
      linkedAgents.add(agent);
    }
  }

  @Override
  @MireMexInternalAPI
  public void removeAgent(final Agent agent) {
    if (!agent.isPublicPresentationDefined()) {
      return;
    }

    // An agent is kept in only one of the two collections, so the linked set is checked only when
    // the shape group did not hold it.
    final boolean removed = agentShapes.remove(agent);
    if (!removed) {
      linkedAgents.remove(agent);
    }
  }

  @Override
  @MireMexInternalAPI
  public void addMovingAgent(final AgentMovement movement) {
    if (Double.isNaN(movement.getArrivalTime())) {
      error(AnalysisMessages.INVALID_PARAMETER_VALUE, "arrival time", movement.getArrivalTime());
    }

    movingAgents.add(movement);
    // The timer is restarted only when the new movement became the head. For example, with a head
    // at time 10, a new arrival at 5 restarts it to 5, while one at 20 changes nothing.
    if (movement == movingAgents.peek()) {
      movementTimeout.rescheduleNext();
    }
  }

  @Override
  @MireMexInternalAPI
  public boolean removeMovingAgent(final AgentMovement movement) {
    // The head is read before removal so that removing the head can retarget the timer.
    final AgentMovement critical = movingAgents.peek();
    final boolean removed = movingAgents.remove(movement);
    if (removed && movement == critical) {
      movementTimeout.rescheduleNext();
    }
    return removed;
  }

  private AbstractShapeGISMap gisMap = null;

  @Override
  @MireMexInternalAPI
  public void setupSpace(final AbstractShapeGISMap gisMap) {
    // A null map is rejected with an error, so a stored map stays non-null once set.
    if (gisMap == null) {
      throw error(AnalysisMessages.NULL_PARAMETER, "gisMap");
    }
    this.gisMap = gisMap;
  }

  @Override
  public AbstractShapeGISMap getGISMap() {
    return gisMap;
  }

  @MireMexInternalAPI
  @Override
  public void onDestroy() {
    // Cancel the movement timeout
    movementTimeout.onDestroy();

    // Remove agent shapes
    agentShapes.clear();
    // getTopLevelGroup throws if the presentation shape is no longer a top-level group.
    final ShapeTopLevelPresentationGroup tl = getTopLevelGroup();
    tl.remove(agentShapes);

    super.onDestroy();
  }

  @MireMexInternalAPI
  @Override
  public int priority() {
    return 500;
  }

  static {
    // Registers the factory that creates this extension whenever an ExtSpace extension is
    // requested for an agent.
    AgentExtensionFactory.register(ExtSpace.class, new AgentExtensionFactory() {
      @Override
      public final AgentExtension create(final Agent agent) {
        return newExtension(agent);
      }

      private static ExtSpace newExtension(final Agent agent) {
        return new LinkSpaceExtension(agent);
      }
    });
    // Runs after registration, within the same class initialization.
    supportedInterfaces = getSupportedInterfaces_xjal(LinkSpaceExtension.class);
  }
}
