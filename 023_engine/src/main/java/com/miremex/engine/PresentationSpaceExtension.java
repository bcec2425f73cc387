/*
 * Keeps an agent's presentation in step with the agents placed in its space, and draws the links
 * between those agents as reusable lines. The constructor places three groups in the agent's
 * top-level presentation group: an inner link group, the agent shape group and an outer link
 * group, positioned around embedded objects and GIS maps. addAgent and removeAgent send each agent
 * either to the shape group or to a hidden set, and the link groups walk both every frame. Moving
 * agents wait in a priority queue, and one timeout is always restarted to the head's arrival time,
 * then polls it, calls arrive and reschedules.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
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

class PresentationSpaceExtension extends AgentExtensionImpl implements ExtSpace {

	private static final long serialVersionUID = -3966326517375008408L;

	/**
	 * One timeout serves the whole queue and is always aimed at the arrival time of the current
	 * head of movingAgents.
	 */
	private final MovingAgentTimeout movingAgentTimeout = new MovingAgentTimeout();
	private final PriorityQueue<AgentMovement> movingAgents = new PriorityQueue<AgentMovement>();

	private final LinkShapeGroup innerLinkGroup; // links that are drawn inside the topGroup before shapes with embedded objects
	private final ShapeAgentGroup_xjal agentShapes; // shapes of agents shown in the presentation of this space
	private final LinkShapeGroup outerLinkGroup; // links that are drawn after agentShapes

	/**
	 * Agents with a public presentation that are not drawn by agentShapes; they are still walked
	 * so their links get drawn, and the set keeps insertion order and ignores duplicates.
	 */
	private final Set<Agent> hiddenAgents = new LinkedHashSet<Agent>();

	/**
	 * Stays null until setupSpace is called.
	 */
	private AbstractShapeGISMap gisMap = null;

	static {
		// Runs when the class loads, so the factory registered for ExtSpace creates this extension
		// for an agent.
		AgentExtensionFactory.register(ExtSpace.class, new AgentExtensionFactory() {
			public ExtSpace createSpace(Agent agent) {
				return new PresentationSpaceExtension(agent);
			}

			@Override
			public com.miremex.engine.AgentExtension create(Agent agent) {
				return createSpace(agent);
			}
		});
	}
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(PresentationSpaceExtension.class);

	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> clazz) {
		return supportedInterfaces.contains(clazz);
	}

	public PresentationSpaceExtension(Agent agent) {
		super(agent);

		this.innerLinkGroup = new LinkShapeGroup(agent, true);
		this.agentShapes = new ShapeAgentGroup_xjal(agent);
		this.outerLinkGroup = new LinkShapeGroup(agent, false);

		// Throws if the agent's presentation slot does not hold a top-level group.
		ShapeTopLevelPresentationGroup topGroup = getTopLevelGroup();

		// new presentation groups are added after all existing embedded objects and maps:
		// we look for last embedded object or map in the topGroup
		int embObjInd = -1;
		// Scans backwards for the last entry that contains an embedded object or GIS map, and puts
		// agentShapes and outerLinkGroup right after it; e.g. [A, E, B] with E embedding an object
		// becomes [A, E, agentShapes, outerLinkGroup, B].
		for(int i = topGroup.size() - 1; i >= 0; i--) {
			Object shape = topGroup.get(i);
			if(containsEmbeddedObject(shape) || containsGISMap(shape)) {
				embObjInd = i + 1;
				topGroup.insert(embObjInd, this.agentShapes);
				topGroup.insert(embObjInd + 1, this.outerLinkGroup);
				break;
			}
		}

		// Places innerLinkGroup before the first embedded object, unless a GIS map appears within
		// the scanned range, in which case it goes right after the first map; e.g. [A, E, M] sets
		// 1 at E, then 3 at M, giving [A, E, M, innerLinkGroup, ...].
		if(embObjInd >= 0) {
			int lastEmbObjShapeInd = -1;
			for(int i = 0; i < embObjInd; i++) {
				Object shape = topGroup.get(i);
				if(lastEmbObjShapeInd < 0 && containsEmbeddedObject(shape)) {
					lastEmbObjShapeInd = i;
				}
				if(containsGISMap(shape)) {
					lastEmbObjShapeInd = i + 1;
					break;
				}
			}
			if(lastEmbObjShapeInd >= 0) {
				topGroup.insert(lastEmbObjShapeInd, this.innerLinkGroup);
			}
		} else {
			// With no embedded object or map, the three groups are appended in drawing order:
			// inner links, agents, outer links.
			topGroup.add(this.innerLinkGroup);
			topGroup.add(this.agentShapes);
			topGroup.add(this.outerLinkGroup);
		}
	}

	/**
	 * Recurses through ShapeGroup contents and through groups known only by integer id; an id with
	 * no persistent shape is checked again as an Integer so its shape type decides.
	 */
	private boolean containsGISMap(Object shape) {
		if(shape instanceof ShapeGISMap) {
			return true;
		}
		if(shape instanceof ShapeGroup) {
			for(Object s : ((ShapeGroup) shape).getShapes()) {
				if(containsGISMap(s)) {
					return true;
				}
			}
			return false;
		} else if(shape instanceof Integer && agent.getShapeType((Integer) shape) == ShapeType.SHAPE_GROUP)  {
			for(int shapeId : agent.getShapeGroupContent((Integer) shape)) {
				Object shapeObj = agent.getPersistentShape(shapeId);
				Object val = shapeObj != null ? shapeObj : (Integer) shapeId;
				if(containsGISMap(val)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * @param shape object with embedded object
	 * @return true shape = embedded object or group with at least one of the contained shapes = embedded object
	 */
	private boolean containsEmbeddedObject(Object shape) {
		// Besides direct instances, counts replicated shapes of the embedded-object class and
		// integer ids typed as embedded objects, then recurses into groups the same way as
		// containsGISMap.
		if(shape instanceof ShapeEmbeddedObjectPresentation) {
			return true;
		}
		if(shape instanceof ReplicatedShape
				&& ((ReplicatedShape<?>) shape).getShapeClass() == ShapeEmbeddedObjectPresentation.class) {
			return true;
		}
		if(shape instanceof Integer && agent.getShapeType((Integer) shape) == ShapeType.SHAPE_EMBEDDED_OBJECT) {
			return true;
		}

		if(shape instanceof ShapeGroup) {
			for(Object s : ((ShapeGroup) shape).getShapes()) {
				if(containsEmbeddedObject(s)) {
					return true;
				}
			}
			return false;
		} else if(shape instanceof Integer && agent.getShapeType((Integer) shape) == ShapeType.SHAPE_GROUP)  {
			for(int shapeId : agent.getShapeGroupContent((Integer) shape)) {
				Object shapeObj = agent.getPersistentShape(shapeId);
				Object val = shapeObj != null ? shapeObj : (Integer) shapeId;
				if(containsEmbeddedObject(val)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private ShapeTopLevelPresentationGroup getTopLevelGroup() {
		Object shape = agent.getPersistentShape(Presentable.PRESENTATION_SHAPE_INDEX);
		if(shape instanceof ShapeTopLevelPresentationGroup) {
			return (ShapeTopLevelPresentationGroup) shape;
		} else {
			throw error(UiMessages.NO_TOP_LEVEL_GROUP);
		}
	}

	@Override
	@MireMexInternalAPI
	public void addAgent(Agent newAgent) {
		// Agents without a public presentation go into neither set; removeAgent applies the same
		// check so the two stay symmetric.
		if(!newAgent.isPublicPresentationDefined()) {
			return;
		}
		boolean visible;
		AgentList pop = newAgent.getPopulation();
		// A population agent is visible only if its population shows presentation and is not owned
		// by this agent (default populations excepted); a loose agent is visible if an embedded
		// shape of another presentable shows it or its owner is another agent that shows it
		// embedded.
		if(pop != null) {
			if(pop.isPresentationEnabled()) {
				// agents of a population owned by this space are not added here, unless it is a default population
				visible = !(pop.getOwner() == this.agent && !(pop instanceof DefaultPopulationSet));
			} else {
				visible = false;
			}
		} else {
			visible = false;
			ShapeEmbeddedObjectPresentation ownerShape = newAgent.getOwnerShape();
			visible |= ownerShape != null && ownerShape.getPresentable() != this.agent;
			visible |= newAgent.getOwner() != this.agent && newAgent.getOwner().isEmbeddedAgentPresentationVisible(newAgent);
		}
		if(visible) {
			agentShapes.add(newAgent);
		} else {
			hiddenAgents.add(newAgent);
		}
	}

	@Override
	@MireMexInternalAPI
	public void removeAgent(Agent removedAgent) {
		if(!removedAgent.isPublicPresentationDefined()) {
			return;
		}
		// An agent is in at most one of the two sets, so the hidden set is only checked when
		// agentShapes did not hold it.
		if(!agentShapes.remove(removedAgent)) {
			hiddenAgents.remove(removedAgent);
		}
	}

	@Override
	@MireMexInternalAPI
	public void addMovingAgent(AgentMovement move) {
		if(Double.isNaN(move.getArrivalTime())) {
			error(UiMessages.INVALID_PARAMETER_VALUE, "arrival time", move.getArrivalTime());
		}
		// Only a new head changes the next due time, so the timeout is restarted just then.
		movingAgents.add(move);
		// if moving agent is the first then restart scheduling
		if(move == movingAgents.peek()) {
			movingAgentTimeout.scheduleNext();
		}
	}

	@Override
	@MireMexInternalAPI
	public boolean removeMovingAgent(AgentMovement move) {
		// The head is captured before removal so the code can tell whether removing changed it.
		AgentMovement currMove = movingAgents.peek();
		if(movingAgents.remove(move)) {
			// if removed moving agent is the first then restart scheduling of the timeout
			if(move == currMove) {
				movingAgentTimeout.scheduleNext();
			}
			return true;
		} else {
			return false;
		}
	}

	void completeMovingAgent(AgentMovement move) {
		move.arrive();
	}

	@Override
	@MireMexInternalAPI
	public void setupSpace(AbstractShapeGISMap gisMap) {
		if(gisMap == null) {
			throw error(UiMessages.NULL_PARAMETER, "gisMap");
		}
		this.gisMap = gisMap;
	}

	@Override
	public AbstractShapeGISMap getGISMap() {
		return gisMap;
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// The timeout is cancelled first so no queued arrival fires on a destroyed space.
		movingAgentTimeout.onDestroy();

		// remove all agent shapes for efficient GC
		agentShapes.clear();
		getTopLevelGroup().remove(agentShapes);

		super.onDestroy();
	}

	@Override
	@MireMexInternalAPI
	public int priority() {
		return 500;
	}

	private class MovingAgentTimeout extends EventTimeout {

		private static final long serialVersionUID = -3160661886590153426L;

		MovingAgentTimeout() {
			super(PresentationSpaceExtension.this.agent);
		}

		@Override
		public String getName() {
			return UiMessages.MOVING_AGENTS_EVENT_NAME;
		}

		@Override
		@MireMexInternalAPI
		public void execute() {
			super.execute();
			// The polled head is the movement the timeout was last restarted for; after its
			// arrival the timeout moves on to the next head.
			AgentMovement ag = movingAgents.poll();
			completeMovingAgent(ag);
			scheduleNext();
		}

		@Override
		public boolean isLoggingToDB() {
			return false;
		}

		void scheduleNext() {
			// An empty queue resets the timeout so it stays idle until addMovingAgent schedules it
			// again.
			AgentMovement ag = movingAgents.peek();
			if(ag != null) {
				restartTo(ag.getArrivalTime());
			} else {
				reset();
			}
		}
	}

	/**
	 * Holds a pool of ShapeLine objects reused frame after frame; incoming selects which links
	 * agents draw into this group, and lineIndex counts lines used in the current frame.
	 */
	private final class LinkShapeGroup extends ShapeGroup implements LinkToAgentAnimator {
		private static final long serialVersionUID = -5782298455259353259L;
		private final boolean incoming;
		private int lineIndex;
		/**
		 * From and to positions are written into this one buffer, so each is copied to locals
		 * before the next call overwrites it.
		 */
		private final Position positionBuffer = new Position(); //to prevent multiple allocations

		public LinkShapeGroup(Agent owner, boolean incoming) {
			super(owner);
			this.incoming = incoming;
		}

		/**
		 * Public add and insert are disabled so lines only enter the group through drawLine, which
		 * keeps lineIndex in step with the group's contents.
		 */
		@Override
		public void add(Light3D light) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(Camera3D camera) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(int shapeId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(ReplicatedShape<?> shapeRef) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, int shapeId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, ReplicatedShape<?> shapeRef) {
			throw new UnsupportedOperationException();
		}

		@Override
		@MireMexCustomProposalPriority(-2)
		public void updateDynamicProperties(boolean redrawFrame) {
			if(!isInteractive(redrawFrame)) {
				return;
			}
			lineIndex = 0;
			for(Agent agent : agentShapes.getAgents_xjal()) {
				agent.drawLinksToAgents(incoming, this);
			}
			for(Agent agent : hiddenAgents) {
				agent.drawLinksToAgents(incoming, this);
			}
			while(lineIndex < size()) {
				((ShapeLine) get(lineIndex)).setVisible(false);
				lineIndex++;
			}
			super.updateDynamicProperties(redrawFrame);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent agent, LinkToAgent<? extends Agent, ? extends Agent> link, boolean gl, boolean drawBothDirections) {
			final LinkToAgentAnimationSettings settings = link.getLinkToAgentMyAnimationSettings();
			// Links are skipped when hidden by settings, unconnected, or leading to an agent in
			// another space.
			if(!settings.isVisible()) {
				return;
			}
			Agent to = link.getConnectedAgent();
			if(to == null) {
				return;
			}
			if(to.getSpace() != agent.getSpace()) {
				return;
			}
			// When both ends draw, only the end whose hash is not smaller draws, so a mutual link
			// shows one line; equal hashes draw from both ends.
			if(drawBothDirections && agent.hashCode() < to.hashCode()) {
				return;
			}
			Position fromCoords = agent.getAnimationPosition(positionBuffer);
			ShapeEmbeddedObjectPresentation fromObj = agent.getOwnerShape();
			// Positions of agents inside an embedded object are moved into the outer frame by the
			// embedding shape's offset and rotation at unit scale.
			if(fromObj != null && !fromObj.isZeroOrigin_xjal()) {
				LineArrowGeometry.transform(fromCoords,
						fromObj.getX(), fromObj.getY(), fromObj.getZ(), fromObj.getRotation(),
						1, 1, 1);
			}
			double px1 = fromCoords.x;
			double py1 = fromCoords.y;
			double pz1 = fromCoords.z;

			Position toCoords = to.getAnimationPosition(positionBuffer); // toCoords is the same instance as fromCoords
			ShapeEmbeddedObjectPresentation toObj = to.getOwnerShape();
			if(toObj != null && !toObj.isZeroOrigin_xjal()) {
				LineArrowGeometry.transform(toCoords,
						toObj.getX(), toObj.getY(), toObj.getZ(), toObj.getRotation(),
						1, 1, 1);
			}
			double px2 = toCoords.x;
			double py2 = toCoords.y;
			double pz2 = toCoords.z;

			drawLine(px1, py1, pz1,
					px2, py2, pz2,
					settings.getLineColor(), settings.getLineWidth(), settings.getLineStyle(), settings.getArrowStyle(), settings.getArrowLocation(),
					gl);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent agent, LinkToAgentCollection<? extends Agent, ? extends Agent> link, boolean gl, boolean drawBothDirections) {
			final LinkToAgentAnimationSettings settings = link.getLinkToAgentMyAnimationSettings();
			if(!settings.isVisible()) {
				return;
			}
			Color color = settings.getLineColor();
			double width = settings.getLineWidth();
			LineStyle style = settings.getLineStyle();
			LineArrowStyle arrowStyle = settings.getArrowStyle();
			double arrowLocation = settings.getArrowLocation();

			// Style and the source position are read once, since they are shared by every
			// connection in the collection.
			Agent fromSpace = agent.getSpace();
			int fromHash = agent.hashCode();
			Position fromCoords = agent.getAnimationPosition(positionBuffer);
			ShapeEmbeddedObjectPresentation fromObj = agent.getOwnerShape();
			if(fromObj != null && !fromObj.isZeroOrigin_xjal()) {
				LineArrowGeometry.transform(fromCoords,
						fromObj.getX(), fromObj.getY(), fromObj.getZ(), fromObj.getRotation(),
						1, 1, 1);
			}
			double px1 = fromCoords.x;
			double py1 = fromCoords.y;
			double pz1 = fromCoords.z;

			for(Agent to : link.getConnections()) {
				// The same hash rule as the single-link case, checked for each connection.
				if(drawBothDirections && fromHash < to.hashCode()) { // drawn from the other end
					continue;
				}
				if(to.getSpace() != fromSpace) {
					continue;
				}

				Position toCoords = to.getAnimationPosition(positionBuffer); // toCoords is the same instance as fromCoords
				ShapeEmbeddedObjectPresentation toObj = to.getOwnerShape();
				if(toObj != null && !toObj.isZeroOrigin_xjal()) {
					LineArrowGeometry.transform(toCoords,
							toObj.getX(), toObj.getY(), toObj.getZ(), toObj.getRotation(),
							1, 1, 1);
				}
				double px2 = toCoords.x;
				double py2 = toCoords.y;
				double pz2 = toCoords.z;

				drawLine(px1, py1, pz1, px2, py2, pz2, color, width, style, arrowStyle, arrowLocation, gl);
			}
		}

		/**
		 * Grows the pool through super.add because this group's own add throws; each line is set
		 * by its start point and the delta to the end point.
		 */
		public void drawLine(double px1, double py1, double pz1, double px2, double py2, double pz2, Color c, double w, LineStyle s, LineArrowStyle arrowStyle, double arrowLocation, boolean drawBothArrows) {
			while(size() <= lineIndex) {
				ShapeLine sl = new ShapeLine();
				sl.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
				super.add(sl);
			}
			ShapeLine line = (ShapeLine) get(lineIndex);

			line.setPos(px1, py1, pz1);
			line.setDx(px2 - px1);
			line.setDy(py2 - py1);
			line.setDz(pz2 - pz1);
			line.setColor(c);
			line.setLineWidth(w);
			line.setLineStyle(s);
			line.setEndArrowStyle(arrowStyle);
			line.setEndArrowOffset(arrowLocation);
			// The begin arrow copies the end arrow style only when the last argument is true;
			// otherwise no arrow is drawn at the start.
			line.setBeginArrowStyle(drawBothArrows ? arrowStyle : LineArrowStyle.ARROW_NONE);
			line.setBeginArrowOffset(arrowLocation);
			line.setVisible(true);
			lineIndex++;
		}
	}
}
