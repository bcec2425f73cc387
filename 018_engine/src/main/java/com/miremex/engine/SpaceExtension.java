/*
 * Attaches space behaviour to an agent. The constructor splices a group of agent shapes into the
 * agent's top-level presentation, and, when no GIS map is present, two link-arrow groups as well.
 * addAgent and removeAgent route each agent either into that shape group or into a set of
 * top-level agents. The link-arrow groups redraw their lines on every dynamic-property update by
 * walking both collections and reusing pooled arrow lines by index. Moving agents wait in a
 * priority queue that shares state with one timeout: whenever the queue head changes, the timeout
 * is restarted to the head's arrival time, or reset if the queue is empty.
 */
package com.miremex.engine;

import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.messages.MessageTemplates;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentGroup_xjal;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeArrowLine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * <p>
 * Space extension of an agent.
 * </p>
 * <ul>
 * <li>inserts the group of agent shapes and the link arrow groups into the
 * agent's presentation;
 * <li>keeps track of agents shown in the space;
 * <li>schedules arrivals of agents moving within the space.
 * </ul>
 */
class SpaceExtension extends AgentExtensionImpl implements ExtSpace {

	private static final long serialVersionUID = -3966326517375008408L;
	static {
		// Registers a factory under ExtSpace so that each agent asking for this extension gets a
		// new SpaceExtension built for it.
		AgentExtensionFactory.register(ExtSpace.class, new AgentExtensionFactory() {
			@Override
			public ExtSpace create(Agent agent) {
				return new SpaceExtension(agent);
			}
		});
	}

	/**
	 * Computed once per class; supportsInterface_xjal answers by plain set membership.
	 */
	private final static Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(SpaceExtension.class);

	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> ifc) {
		return supportedInterfaces.contains(ifc);
	}

	/**
	 * One timeout object serves all moving agents; it is restarted or reset rather than recreated.
	 */
	private final ArrivalTimeout arrivalTimeout = new ArrivalTimeout();

	/**
	 * Ordered by the MovingAgent natural ordering; the head is always the entry the timeout is
	 * scheduled for.
	 */
	private final PriorityQueue<MovingAgent<?, ?>> movingAgents = new PriorityQueue<MovingAgent<?, ?>>();

	/**
	 * Null when any shape contains a GIS map; otherwise it holds the incoming links and sits below
	 * the agent shapes.
	 */
	private final LinkArrowGroup backLinkGroup;

	private final ShapeAgentGroup_xjal agentShapeGroup;

	private final LinkArrowGroup frontLinkGroup;

	/**
	 * Agents drawn in their own presentation rather than in agentShapeGroup; they are kept here
	 * only so their links get drawn. Insertion order fixes the drawing order, and duplicates are
	 * ignored.
	 */
	private final Set<Agent> topLevelAgents = new java.util.LinkedHashSet<Agent>();

	private AbstractShapeGISMap gisMap = null;

	public SpaceExtension(Agent owner) {
		super(owner);

		final ShapeTopLevelPresentationGroup shapeGroup = agent.getPresentationShape();

		// True only if no shape, at any nesting depth, is a GIS map.
		final boolean is2d = !shapeGroup.getShapes().stream().anyMatch(SpaceExtension::containsGISMap);
		backLinkGroup = is2d ? new LinkArrowGroup(owner, true) : null;
		agentShapeGroup = new ShapeAgentGroup_xjal(owner);
		frontLinkGroup = is2d ? new LinkArrowGroup(owner, false) : null;

		// Scans backward for the topmost shape holding an embedded presentation or a GIS map;
		// agent shapes go right after it, and front links go after them. Example: [A, E1, B, E2]
		// puts E2 at 3, so the agent group is inserted at 4 and the front links at 5.
		int shapeIndex = -1;
		for (int i=shapeGroup.size()-1; i>=0; i--) {
			Object thisShape = shapeGroup.get(i);
			if (containsEmbeddedShape(thisShape) || containsGISMap(thisShape)) {
				shapeIndex = i+1;
				shapeGroup.insert(shapeIndex, agentShapeGroup);
				if (frontLinkGroup!=null) {
					shapeGroup.insert(shapeIndex+1, frontLinkGroup);
				}
				break;
			}
		}

		// Back links go before the first embedded shape below shapeIndex, or just after a GIS map,
		// which ends the scan. Continuing the example, E1 at 1 gives [A, back, E1, B, E2, agents,
		// front].
		if (shapeIndex>=0) {
			int groupIndex = -1;
			for (int i=0;i<shapeIndex;i++) {
				Object thisShape = shapeGroup.get(i);
				if (groupIndex<0 && containsEmbeddedShape(thisShape)) {
					groupIndex = i;
				}
				if (containsGISMap(thisShape)) {
					groupIndex = i + 1;
					break;
				}
			}
			if (groupIndex>=0 && backLinkGroup!=null) {
				shapeGroup.insert(groupIndex, backLinkGroup);
			}
		} else {
			if (backLinkGroup!=null) {
				shapeGroup.add(backLinkGroup);
			}
			shapeGroup.add(agentShapeGroup);
			if (frontLinkGroup!=null) {
				shapeGroup.add(frontLinkGroup);
			}
		}

	}

	/**
	 * Recurses through nested ShapeGroups, so a map at any depth counts.
	 */
	private static boolean containsGISMap(Object thisShape) {
		if (thisShape instanceof ShapeGISMap) {
			return true;
		} else if (thisShape instanceof ShapeGroup) {
			return ((ShapeGroup)thisShape).getShapes().stream().anyMatch(SpaceExtension::containsGISMap);
		}
		return false;
	}

	/**
	 * Matches embedded presentations, population groups and replicated embedded presentations,
	 * recursing into nested groups.
	 */
	private static boolean containsEmbeddedShape(Object thisShape) {
		if (thisShape instanceof ShapeEmbeddedObjectPresentation ||
			thisShape instanceof ShapeAgentPopulationGroup ||
			(thisShape instanceof ReplicatedShape && ((ReplicatedShape<?>)thisShape).getShapeClass()==ShapeEmbeddedObjectPresentation.class)) {
			return true;
		} else if (thisShape instanceof ShapeGroup) {
			return ((ShapeGroup)thisShape).getShapes().stream()
				.anyMatch(SpaceExtension::containsEmbeddedShape);
		}
		return false;
	}

	@Override
	@MireMexInternalAPI
	public void addAgent(Agent a) {
		if (!a.isPublicPresentationDefined()) {
			return;
		}

		// Decides whether the agent is drawn inside this space's agentShapeGroup. With a
		// population, this happens only when presentation is enabled and the list is either owned
		// by another agent or is a SpaceAgentList. Without one, it happens when the owner shape
		// presents another object, or when another owner shows the agent embedded.
		boolean hasInSpace = false;
		AgentList<?> agentList = a.getPopulation();
		if (agentList != null) {
			if (agentList.isPresentationEnabled()) {
				Agent owner = agentList.getOwner();
				hasInSpace = owner != agent || agentList instanceof SpaceAgentList;
			}
		} else {
			ShapeEmbeddedObjectPresentation shape = a.getOwnerShape();
			hasInSpace =
					hasInSpace | (shape != null && shape.getPresentable() != agent);
			hasInSpace =
					hasInSpace |
					(a.getOwner() != agent && a.getOwner().isEmbeddedAgentPresentationVisible(a));
		}

		if (hasInSpace) {
			// The agent's own embedded presentation is deactivated, and the agent is drawn through
			// agentShapeGroup instead.
			final ShapeEmbeddedObjectPresentation shape = a.getOwnerShape();

			if (shape != null) {
				shape.deactivate();
			}

			agentShapeGroup.add(a);
		} else {
			// The agent keeps its own presentation, whose shape owner is reset to its original
			// owner; membership here is used only for drawing links.
			topLevelAgents.add(a);

			ShapeTopLevelPresentationGroup agentPresentationShape = a.getPresentationShape();
			if(agentPresentationShape != null) {
				agentPresentationShape.setOwner_xjal(agentPresentationShape.getOriginalOwner());
			}
		}
	}

	/**
	 * Pool of ShapeArrowLine shapes refilled each frame; lineIndex counts the lines used so far,
	 * and incoming selects which link direction drawLinksToAgents reports.
	 */
	private final class LinkArrowGroup extends ShapeGroup implements LinkToAgentAnimator {
		private final boolean incoming;
		private int lineIndex;

		private final Position tmpPosition = new Position();
		private static final long serialVersionUID = -5782298455259353259L;

		public LinkArrowGroup(Agent owner, boolean incoming) {
			super(owner);
			this.incoming = incoming;
		}

		// shapes can't be added via this group
		@Override
		public void add(Light3D l) {
			throw new UnsupportedOperationException();
		}

		// shapes can't be added via this group
		@Override
		public void add(Camera3D c) {
			throw new UnsupportedOperationException();
		}

		// shapes can't be added via this group
		@Override
		public void add(Shape shape) {
			throw new UnsupportedOperationException();
		}

		// shapes can't be added via this group
		@Override
		public void add(ReplicatedShape<?> shape) {
			throw new UnsupportedOperationException();
		}

		// shapes can't be inserted via this group
		@Override
		public void insert(int index, Shape shape) {
			throw new UnsupportedOperationException();
		}

		// shapes can't be inserted via this group
		@Override
		public void insert(int index, ReplicatedShape<?> shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void updateDynamicProperties() {
			lineIndex = 0;

			for (Agent moving : agentShapeGroup.getAgents_xjal()) {
				moving.drawLinksToAgents(incoming, this);
			}

			for (Agent moving : topLevelAgents) {
				moving.drawLinksToAgents(incoming, this);
			}

			while (lineIndex<size()) {
				((ShapeArrowLine)get(lineIndex)).setVisible(false);
				lineIndex++;
			}

			// Runs after all lines are positioned so the base group updates them with their final
			// values.
			super.updateDynamicProperties();
		}

		@Override
		protected boolean shouldDraw() {
			return isVisible();
		}

		@MireMexInternalCodegenAPI
		@Override
		public void drawLink(Agent moving, LinkToAgent<? extends Agent, ? extends Agent> link, boolean arrow, boolean allowBothAgents) {
			LinkToAgentAnimationSettings linkAnimation = link.getLinkToAgentMyAnimationSettings();
			if (!linkAnimation.isVisible())  {
				return;
			}

			Agent otherAgent = link.getConnectedAgent();
			if (otherAgent==null) {
				return;
			}

			Agent ownSpace = moving.getSpace();
			Agent otherSpace = otherAgent.getSpace();

			if (otherSpace != ownSpace) {
				return;
			}

			if (allowBothAgents && moving.hashCode() < otherAgent.hashCode()) {
				return;
			}

			// tmpPosition is shared, so the first coordinates are copied out before the second
			// getAnimationPosition call overwrites them.
			Position target = moving.getAnimationPosition(tmpPosition);

			ShapeEmbeddedObjectPresentation shape = moving.getSpacePresentation();
			// Shifts and rotates the position by the presentation's placement, at unit scale,
			// unless that presentation sits at the origin.
			if (shape != null && !shape.isZeroOrigin_xjal()) {
				RepaintFlags.transformPosition(target, shape.getX(), shape.getY(),  shape.getZ(),  shape.getRotation(), 1, 1, 1);
			}

			double x1 = target.x;
			double y1 = target.y;
			double z1 = target.z;

			target = otherAgent.getAnimationPosition(tmpPosition);

			shape = otherAgent.getSpacePresentation();
			if (shape != null && !shape.isZeroOrigin_xjal()) {
				RepaintFlags.transformPosition(target, shape.getX(), shape.getY(),  shape.getZ(),  shape.getRotation(), 1, 1, 1);
			}

			double x2 = target.x;
			double y2 = target.y;
			double z2 = target.z;

			drawArrowLine(x1,y1,z1,
					x2,y2,z2,
					linkAnimation.getLineColor(),
					linkAnimation.getLineWidth(),
					linkAnimation.getLineStyle(),
					linkAnimation.getArrowStyle(),
					linkAnimation.getArrowLocation(),
					arrow);
		}

		@MireMexInternalCodegenAPI 
		@Override
		public void drawLink(Agent agent, LinkToAgentCollection<? extends Agent, ? extends Agent> collection, boolean arrow, boolean allowBothAgents) {
			// Settings and the source position are read once and reused for every connection.
			LinkToAgentAnimationSettings linkAnimation = collection.getLinkToAgentMyAnimationSettings();
			if (!linkAnimation.isVisible())  {
				return;
			}

			Color lineColor = linkAnimation.getLineColor();
			double lineWidth = linkAnimation.getLineWidth();
			LineStyle lineStyle = linkAnimation.getLineStyle();
			LineArrowStyle arrowStyle = linkAnimation.getArrowStyle();
			double arrowLocation = linkAnimation.getArrowLocation();

			Agent space = agent.getSpace();
			int hashcode = agent.hashCode();

			Position target = agent.getAnimationPosition(tmpPosition);
			ShapeEmbeddedObjectPresentation shape = agent.getSpacePresentation();
			if (shape != null && ! shape.isZeroOrigin_xjal()) {
				RepaintFlags.transformPosition(target, shape.getX(), shape.getY(),  shape.getZ(),  shape.getRotation(), 1, 1, 1);
			}
			double x1 = target.x;
			double y1 = target.y;
			double z1 = target.z;

			for (Agent a : collection.getConnections()) {
				// Uses the same hash and space filters as the single-link variant, applied to each
				// connection in turn.
				if ((allowBothAgents && (hashcode < a.hashCode()))
						|| !(a.getSpace() == space)) {
					continue;
				}
				
				target = a.getAnimationPosition(tmpPosition);
				shape = a.getSpacePresentation();
				if (shape != null && ! shape.isZeroOrigin_xjal()) {
					RepaintFlags.transformPosition(target, shape.getX(), shape.getY(),  shape.getZ(),  shape.getRotation(), 1, 1, 1);
				}
				final double x2 = target.x;
				final double y2 = target.y;
				final double z2 = target.z;

				drawArrowLine(x1, y1, z1, 
						x2, y2, z2, 
						lineColor, lineWidth, lineStyle, arrowStyle, arrowLocation, 
						arrow);
			}
		}

		public void drawArrowLine(double x1, double y1, double z1, double x2, double y2, double z2, 
				Color lineColor,
				double lineWidth,
				LineStyle lineStyle,
				LineArrowStyle arrowStyle,
				double arrowLocation,
				boolean drawArrow) {

			// Grows the pool through super.add, because this class's own add methods throw.
			while (size() <= lineIndex) {
				ShapeArrowLine shape = new ShapeArrowLine();
				shape.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
				super.add(shape);
			}

			ShapeArrowLine shape = (ShapeArrowLine)get(lineIndex);

			// The line starts at point 1 and extends by the deltas; from (0,0,0) to (3,4,0) this
			// gives dx 3, dy 4, dz 0.
			shape.setPos(x1, y1, z1);
			shape.setDx(x2-x1);
			shape.setDy(y2-y1);
			shape.setDz(z2-z1);
			shape.setColor(lineColor);
			shape.setLineWidth(lineWidth);
			shape.setLineStyle(lineStyle);
			shape.setEndArrowStyle(arrowStyle);
			shape.setEndArrowOffset(arrowLocation);
			// The end arrow always uses arrowStyle, while the begin arrow appears only when
			// drawArrow is true; both use the same offset.
			shape.setBeginArrowStyle(drawArrow ? arrowStyle : LineArrowStyle.ARROW_NONE);
			shape.setBeginArrowOffset(arrowLocation);
			shape.setVisible(true);

			lineIndex++;
		}
	}

	@Override
	@MireMexInternalAPI
	public void removeAgent(Agent a) {
		if (!a.isPublicPresentationDefined()) {
			return;
		}
		// An agent missing from agentShapeGroup is treated as top-level, and its owner shape is
		// then deactivated.
		if (!agentShapeGroup.remove(a)) {
			topLevelAgents.remove(a);

			ShapeEmbeddedObjectPresentation shape = a.getOwnerShape();
			if (shape != null) {
				shape.deactivate();
			}
		}
	}

	@Override
	@MireMexInternalAPI
	public void addMovingAgent(MovingAgent ma) {
		// A NaN arrival time is reported through error before the agent is queued.
		if (Double.isNaN(ma.getArrivalTime())) {
			error(MessageTemplates.INVALID_VALUE, "arrival time", ma.getArrivalTime());
		}

		movingAgents.add(ma);

		// handle first arrival
		if (ma == movingAgents.peek()) {
			arrivalTimeout.rescheduleToNextArrival();
		}
	}

	@Override
	@MireMexInternalAPI 
	public boolean removeMovingAgent(MovingAgent ma) {
		// The head is captured before removal, because afterwards peek returns the new head.
		MovingAgent first = movingAgents.peek();
		if (movingAgents.remove(ma)) {
			if (ma == first) {
				// reschedule to the next arrival
				arrivalTimeout.rescheduleToNextArrival();
			}
			return true;
		}
		return false;
	}

	private class ArrivalTimeout extends EventTimeout {
		private static final long serialVersionUID = -3160661886590153426L;

		ArrivalTimeout() {
			super(SpaceExtension.this.agent);
		}

		@Override
		public String getName() {
			return MessageTemplates.ARRIVAL_EVENT_NAME;
		}

		@MireMexInternalAPI
		@Override
		public void execute() {
			super.execute();

			// arrival proper
			processArrival(movingAgents.poll());

			rescheduleToNextArrival();
		}

		@Override
		public boolean isLoggingToDB() {
			// Arrival events are excluded from database logging.
			return false;
		}

		void rescheduleToNextArrival() {
			// The timeout is reset when the queue empties, so execute only fires while an agent is
			// queued.
			MovingAgent ma = movingAgents.peek();
			if (null != ma) {
				restartTo(ma.getArrivalTime());
			} else {
				reset();
			}

		}
	}// end class ArrivalTimeout

	/**
	 * Processes the arrival of a moving agent.
	 */
	/* package */ void processArrival(MovingAgent a) {
		a.arrive();
	}

	@MireMexInternalAPI
	@Override
	public void setupSpace(AbstractShapeGISMap mapObject) {
		// A null map is rejected with a thrown error; until this call succeeds, getGISMap returns
		// null.
		if(mapObject == null) { throw error(MessageTemplates.NULL_PARAMETER, "gisMap"); }
		this.gisMap = mapObject;
	}


	@Override
	public AbstractShapeGISMap getGISMap() {
		return gisMap;
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// Stops pending arrivals first, then empties the agent shapes and detaches their group
		// from the presentation before the base cleanup runs.
		arrivalTimeout.onDestroy();
		agentShapeGroup.clear();
		agent.getPresentationShape().remove(agentShapeGroup);
		super.onDestroy();
	}

	@MireMexInternalAPI @Override
	public int priority() {
		// Constant priority reported to the extension machinery.
		return 500;
	}
}// end class SpaceExtension
