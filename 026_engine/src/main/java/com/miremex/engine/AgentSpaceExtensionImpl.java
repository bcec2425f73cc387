/*
 * Keeps the agents that live in a space owner, split across three collections: agents drawn
 * through the shared agent-shape group, agents that keep their own presentation, and agents with
 * no public presentation. The constructor inserts the agent-shape group and two link-arrow groups
 * into the owner's top-level presentation. The link groups are left out when a GIS map appears
 * anywhere in that presentation. Moving agents wait in a priority queue, and one ArrivalTimeout is
 * kept pointed at the queue head's arrival time; when it fires, it arrives the head and
 * reschedules for the next one. agents() exposes all three collections as one read-only view,
 * without copying them.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.StableLinkedSet;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentGroup_xjal;
import com.miremex.engine.presentation.ShapeArrowLine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Agent extension that keeps the agents of a space, their presentation
 * and the arrivals of moving agents.
 */
class AgentSpaceExtensionImpl extends AgentExtensionImpl implements ExtSpace {
	private static final long serialVersionUID = -3966326517375008408L;
	static {
		// Runs once when the class is initialized, so that ExtSpace extensions requested from
		// AgentExtensionFactory are built as this class.
		AgentExtensionFactory.register(ExtSpace.class, new AgentExtensionFactory() {
			
			@Override
			public ExtSpace create(Agent agent) {
				return new AgentSpaceExtensionImpl(agent);
			}
		});
	}
	
	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> iface) {
		return supportedInterfaces.contains(iface);
	}

	/**
	 * Computed once for the class; supportsInterface_xjal only looks it up.
	 */
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(AgentSpaceExtensionImpl.class);
	
	/**
	 * One timeout serves every moving agent; addMovingAgent and removeMovingAgent must restart it
	 * whenever the queue head changes.
	 */
	private final ArrivalTimeout arrivalTimeout = new ArrivalTimeout();
	/**
	 * Ordering comes from MovingAgent's own comparison, and the head is the agent the timeout
	 * waits for.
	 */
	private final PriorityQueue<MovingAgent<?, ?>> arrivalQueue = new PriorityQueue<MovingAgent<?, ?>>();
	/**
	 * Null when the owner's presentation holds a GIS map, as is linksAbove.
	 */
	private final LinkArrowGroup linksBelow;
	private final ShapeAgentGroup_xjal agentShapes;
	/**
	 * Agents with no public presentation; they are counted and iterated but never drawn or linked.
	 */
	private final StableLinkedSet<Agent> unpresentedAgents;
	private final LinkArrowGroup linksAbove;
	/**
	 * Agents that are drawn by their own presentation rather than through agentShapes; links are
	 * still drawn for them.
	 */
	private final Set<Agent> presentedAgents = new StableLinkedSet<Agent>();
	/**
	 * Null until setupSpace is called.
	 */
	private AbstractShapeGISMap gisMap = null;
	private final SpaceAgentIterableImpl agentIterable = new SpaceAgentIterableImpl();

	public AgentSpaceExtensionImpl(Agent owner) {
		super(owner);
		ShapeTopLevelPresentationGroup presentation = owner.getPresentationShape();
		// The check recurses into nested groups, so a map inside a group also suppresses both link
		// groups.
		boolean containsGISMap = presentation.getShapes().stream().anyMatch(s -> containsGISMap(s));
		this.linksBelow = containsGISMap ? null : new LinkArrowGroup(owner, true);
		this.agentShapes = new ShapeAgentGroup_xjal(owner);
		this.linksAbove = containsGISMap ? null : new LinkArrowGroup(owner, false);
		this.unpresentedAgents = new StableLinkedSet<Agent>();

		// agent shapes (and the upper links) go right after the last presentable shape or GIS map
		int i = presentation.size() - 1;
		int indexAt = -1;
		for(; i >= 0; i--) {
			Object o = presentation.get(i);
			if (PresentationUtils.isPresentable(o) || containsGISMap(o)) {
				indexAt = i + 1;
				presentation.insert(indexAt, this.agentShapes);
				if (this.linksAbove != null) {
					presentation.insert(indexAt + 1, this.linksAbove);
				}
				break;
			}
		}
		if (indexAt >= 0) {
			// the lower links go before the first presentable shape or right after a GIS map
			int indexBelow = -1;
			// Looks only at items before the agent shapes, so the lower links always end up
			// beneath them; a GIS map overrides the first presentable index and stops the scan.
			for(i = 0; i < indexAt; i++) {
				Object o = presentation.get(i);
				if (indexBelow < 0 && PresentationUtils.isPresentable(o)) {
					indexBelow = i;
				}
				if (containsGISMap(o)) {
					indexBelow = i + 1;
					break;
				}
			}
			if (indexBelow >= 0) {
				if (this.linksBelow != null) {
					// Inserting here shifts the agent shapes and upper links one place further,
					// which keeps their relative order.
					presentation.insert(indexBelow, this.linksBelow);
				}
			}
		}
		else {
			// With nothing presentable, the three groups are appended at the end in the order
			// lower links, agents, upper links.
			if (this.linksBelow != null) {
				presentation.add(this.linksBelow);
			}
			presentation.add(this.agentShapes);
			if (this.linksAbove != null) {
				presentation.add(this.linksAbove);
			}
		}
	}

	/**
	 * Recursion covers groups nested to any depth.
	 */
	private static boolean containsGISMap(Object o) {
		if (o instanceof ShapeGISMap) {
			return true;
		}
		if (o instanceof ShapeGroup) {
			ShapeGroup g = (ShapeGroup)o;
			return g.getShapes().stream().anyMatch(s -> containsGISMap(s));
		}
		return false;
	}

	@Override
	@MireMexInternalAPI
	public void addAgent(Agent agent) {
		if (!agent.isPublicPresentationDefined()) {
			this.unpresentedAgents.add(agent);
		}
		else {
			boolean putInAgentShapes = false;
			final AgentList population = agent.getPopulation();
			if (population != null)	{
				if (population.isPresentationEnabled()) {
					// Agents of a population owned by this same owner are not drawn in agentShapes
					// unless the population is a PresentationPopulation. A population with
					// presentation disabled leaves the flag false.
					putInAgentShapes = !(population.getOwner() == owner && !(population instanceof PresentationPopulation));
				}
			}
			else {
				// For agents without a population, they are drawn here if their owner shape is
				// presented by some other object, or if a different owner shows them as embedded
				// agents.
				final ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
				putInAgentShapes |= ownerShape != null && ownerShape.getPresentable() != owner;
				if (agent.getOwner() != owner && agent.getOwner().isEmbeddedAgentPresentationVisible(agent)) {
					putInAgentShapes = true;
				}
			}
			if (putInAgentShapes) {
				// The old embedded shape is deactivated first, so the agent is drawn only by
				// agentShapes.
				final ShapeEmbeddedObjectPresentation prev = agent.getOwnerShape();
				if (prev != null) {
					prev.deactivate();
				} 
				this.agentShapes.add(agent);
			}
			else {
				this.presentedAgents.add(agent);
				final ShapeTopLevelPresentationGroup presentation = agent.getPresentationShape();
				if (presentation != null) {
					// The agent keeps drawing itself, and its presentation is handed back to its
					// original owner.
					presentation.setOwner_xjal(presentation.getOriginalOwner());
				}
			}
		}
	}

	@Override
	@MireMexInternalAPI
	public void removeAgent(Agent agent) {
		if (!agent.isPublicPresentationDefined()) {
			this.unpresentedAgents.remove(agent);
		}
		else if (!this.agentShapes.remove(agent)) {
			this.presentedAgents.remove(agent);
			final ShapeEmbeddedObjectPresentation prev = agent.getOwnerShape();
			if (prev != null) {
				prev.deactivate();
			} 
		}
	}
	
	@Override
	@MireMexInternalAPI
	public void addMovingAgent(MovingAgent movingAgent) {
		// A NaN arrival time is reported through error before the agent is queued.
		if (Double.isNaN(movingAgent.getArrivalTime())) {
			error(EngineMessages.INVALID_NUMBER_VALUE, "arrival time", movingAgent.getArrivalTime());
		}
		arrivalQueue.add(movingAgent);
		MovingAgent nextArrived = arrivalQueue.peek();
		// The timeout only moves when the new agent became the head. For example, with a head
		// arriving at 10, adding an arrival at 5 restarts the timeout to 5, while adding one at 20
		// leaves it alone.
		if (movingAgent == nextArrived) {
			arrivalTimeout.scheduleNext(); // also restarts it
		}
	}

	@Override
	@MireMexInternalAPI
	public boolean removeMovingAgent(MovingAgent movingAgent) {
		// The head is read before removal, because removal alone does not show whether the head
		// changed.
		MovingAgent nextArrived = arrivalQueue.peek();
		boolean removed = arrivalQueue.remove(movingAgent);
		// Removing the head moves the timeout to the new head, or resets it when the queue becomes
		// empty.
		if (removed && movingAgent == nextArrived) {
			arrivalTimeout.scheduleNext(); // also restarts it
		}
		return removed;
	}
	
	void arriveAgent(MovingAgent movingAgent) {
		movingAgent.arrive();
	}
	
	@Override
	@MireMexInternalAPI
	public void setupSpace(AbstractShapeGISMap gisMap) {
		// A null map is rejected, and a later call replaces the stored map.
		if (gisMap != null) {
			this.gisMap = gisMap;
		} else {
			throw error(EngineMessages.NULL_ARGUMENT, "gisMap");
		}
	}
	
	@Override
	public AbstractShapeGISMap getGISMap() {
		return this.gisMap;
	}
	
	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// Stops the arrival timeout first, then empties the agent-shape group and detaches it from
		// the owner's presentation before the base cleanup.
		arrivalTimeout.onDestroy();
		this.agentShapes.clear();
		this.owner.getPresentationShape().remove(agentShapes);
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalAPI
	public int priority() {
		return 500;
	}
	
	@Override
	public SpaceAgentIterable agents() {
		return agentIterable;
	}

	@MireMexInternalAPI
	class SpaceAgentIterableImpl implements SpaceAgentIterable  {
		private static final long serialVersionUID = -3966323445548408L;
		@Override
		public boolean isEmpty() {
			if (AgentSpaceExtensionImpl.this.agentShapes.size() == 0 && AgentSpaceExtensionImpl.this.presentedAgents.isEmpty() && AgentSpaceExtensionImpl.this.unpresentedAgents.isEmpty()) {
				return true;
			}
			else {
				return false;
			}
		}
		
		@Override
		public int size() {
			return AgentSpaceExtensionImpl.this.agentShapes.size() + AgentSpaceExtensionImpl.this.presentedAgents.size() + AgentSpaceExtensionImpl.this.unpresentedAgents.size();
		}

		@Override
		public Agent get(int index) {
			// Only the first part is reached by index; the other two are walked one by one. For
			// example, with 3 shape agents, 2 presented and 4 unpresented, index 6 gives i = 3,
			// which is not below 2, so it becomes 1 and returns the second unpresented agent.
			if (index < AgentSpaceExtensionImpl.this.agentShapes.size()) {
				return AgentSpaceExtensionImpl.this.agentShapes.get(index);
			}
			else {
				int i = index - AgentSpaceExtensionImpl.this.agentShapes.size();
				if (i < AgentSpaceExtensionImpl.this.presentedAgents.size()) {
					int j = 0;
					for(Agent a: AgentSpaceExtensionImpl.this.presentedAgents) {
						if (i == j) {
							return a;
						}
						j++;
					}
				}
				else {
					i = i - AgentSpaceExtensionImpl.this.presentedAgents.size();
					int j = 0;
					for(Agent a: AgentSpaceExtensionImpl.this.unpresentedAgents) {
						if (i == j) {
							return a;
						}
						j++;
					}
				}
			}
			// Reached when the index is past the combined size.
			throw new IndexOutOfBoundsException();
		}

		@Override
		public Iterator<Agent> iterator() {
			// Chains the three live iterators in the same order as get. remove is not overridden,
			// so the default Iterator.remove throws UnsupportedOperationException.
			return new Iterator() {
				Iterator<Agent> shapeAgents = AgentSpaceExtensionImpl.this.agentShapes.getAgentsIterator_xjal();
				Iterator<Agent> presentedIterator = AgentSpaceExtensionImpl.this.presentedAgents.iterator(); 
				Iterator<Agent> unpresentedIterator = AgentSpaceExtensionImpl.this.unpresentedAgents.iterator();
				
				@Override
				public boolean hasNext() {
					if (!shapeAgents.hasNext() && !presentedIterator.hasNext() && !unpresentedIterator.hasNext()) {
						return false;
					} else {
						return true;
					}
				}

				public Agent nextAgent() {
					if (shapeAgents.hasNext()) {
						return shapeAgents.next();
					}
					else if (presentedIterator.hasNext()) {
						return presentedIterator.next();
					}
					else if (unpresentedIterator.hasNext()) {
						return unpresentedIterator.next();
					}
					else {
						throw new NoSuchElementException();
					}
				}

				@Override
				public Object next() {
					return nextAgent();
				}
			};
		}
	}
	
	/**
	 * The fired event for the head of arrivalQueue; the execute and scheduleNext pair keeps it
	 * pointing at whichever agent arrives next.
	 */
	private class ArrivalTimeout extends EventTimeout {
		private static final long serialVersionUID = -3160661886590153426L;

		ArrivalTimeout() {
			super(AgentSpaceExtensionImpl.this.owner);
		}

		@Override
		public String getName() {
			return EngineMessages.ARRIVAL_EVENT_NAME;
		}

		@MireMexInternalAPI
		@Override
		public void execute() {
			super.execute();
			// Polls before arriving, so the agent has already left the queue. scheduleNext then
			// reads the head again, which picks up any changes made during arrive.
			arriveAgent(arrivalQueue.poll());
			scheduleNext();
		}

		@Override
		public boolean isLoggingToDB() {
			return false;
		}

		/**
		 * Restarts to the head's arrival time, or resets when no agent is moving.
		 */
		void scheduleNext() {
			MovingAgent nextAgent = arrivalQueue.peek();
			if (nextAgent != null) {
				this.restartTo(nextAgent.getArrivalTime());
			} else {
				this.reset();
			}
		}

	}
	

	/**
	 * A pool of ShapeArrowLine children that is rebuilt on each update; the public add and insert
	 * methods throw, so only addArrowLine adds children.
	 */
	private final class LinkArrowGroup extends ShapeGroup implements LinkToAgentAnimator {
		private static final long serialVersionUID = -5782298455259353259L;
		/**
		 * Passed to drawLinksToAgents to choose which links this group draws, below or above the
		 * agents.
		 */
		private final boolean below;
		/**
		 * The next pool slot to fill during the current update.
		 */
		private int lineIndex;
		/**
		 * Shared by both computePosition calls, so callers copy the first result before the second
		 * call overwrites it.
		 */
		private final Position scratchPosition = new Position();

		public LinkArrowGroup(Agent owner, boolean below) {
			super(owner);
			this.below = below;
		}

		@Override
		public void add(Light3D light) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(Camera3D camera) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(ReplicatedShape<?> shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, ReplicatedShape<?> shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void updateDynamicProperties() {
			// Each drawn link takes the next slot. For example, if the last update drew 5 lines
			// and this one draws 3, slots 3 and 4 are hidden rather than removed, so the pool can
			// be reused.
			this.lineIndex = 0;
			for(Agent a : AgentSpaceExtensionImpl.this.agentShapes.getAgents_xjal()) {
				a.drawLinksToAgents(this.below, this);
			}
			for(Agent a : AgentSpaceExtensionImpl.this.presentedAgents) {
				a.drawLinksToAgents(this.below, this);
			}
			// hide the lines left over from the previous update
			while(this.lineIndex < this.size()) {
				((ShapeArrowLine)this.get(this.lineIndex)).setVisible(false);
				this.lineIndex++;
			}
			super.updateDynamicProperties();
		}

		@Override
		public boolean isVisibleCurrently() {
			return this.isVisible();
		}

		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent owner, LinkToAgent<? extends Agent, ? extends Agent> link, boolean isIncoming, boolean preventDuplicates) {
			final LinkToAgentAnimationSettings anim = link.getLinkToAgentMyAnimationSettings();
			if (!anim.isVisible()) {
				return;
			}
			final Agent from = owner;
			final Agent to = link.getConnectedAgent();
			// Links are drawn only between agents of the same space.
			if (to != null && to.getSpace() == from.getSpace()) {
				// For links seen from both ends, only the end whose id is not smaller draws it.
				// For example, with ids 4 and 7, the line is drawn when the owner is 7.
				if (preventDuplicates && from.getId() < to.getId()) {
					return;
				}
				final ShapeEmbeddedObjectPresentation a = from.getEmbeddedPresentation();
				final ShapeEmbeddedObjectPresentation b = to.getEmbeddedPresentation();
				if (a != null && b != null) {
					Position p = this.computePosition(from, a, this.scratchPosition);
					// Copied out because the next computePosition reuses the same scratch object.
					final double xa = p.x;
					final double ya = p.y;
					final double za = p.z;
					p = this.computePosition(to, b, this.scratchPosition);
					// The line is public only when both endpoint shapes are public.
					this.addArrowLine(xa, ya, za, p.x, p.y, p.z, anim.getLineColor(), anim.getLineWidth(), 
							anim.getLineStyle(), anim.getArrowStyle(), anim.getArrowLocation(), isIncoming, 
							a.isPublic_xjal() && b.isPublic_xjal());
				}
			}
		}

		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent owner, LinkToAgentCollection<? extends Agent, ? extends Agent> link, boolean isIncoming, boolean preventDuplicates) {
			final LinkToAgentAnimationSettings anim = link.getLinkToAgentMyAnimationSettings();
			if (!anim.isVisible()) {
				return;
			}
			// The settings are read once for the whole collection, not once per connection.
			final Color color = anim.getLineColor();
			final double lineWidth = anim.getLineWidth();
			final LineStyle lineStyle = anim.getLineStyle();
			final LineArrowStyle arrowStyle = anim.getArrowStyle();
			final double arrowLocation = anim.getArrowLocation();

			final ShapeEmbeddedObjectPresentation a = owner.getEmbeddedPresentation();
			if (a == null) return; 
			// Holds the owner's space, which each target's space must match.
			final Agent from = owner.getSpace();
			final int idFrom = owner.getId();
			Position p = this.computePosition(owner, a, this.scratchPosition);
			final double xa = p.x;
			final double ya = p.y;
			final double za = p.z;
			for(Agent to: link.getConnections()) {
				if (preventDuplicates && idFrom < to.getId()) {
					continue;
				}
				else if (to.getSpace() != from) {
					continue;
				}
				else {
					final ShapeEmbeddedObjectPresentation b = to.getEmbeddedPresentation();
					if (b == null) continue; 
					
					p = this.computePosition(to, b, this.scratchPosition);
					this.addArrowLine(xa, ya, za, p.x, p.y, p.z, color, lineWidth, lineStyle, 
							arrowStyle, arrowLocation, isIncoming, a.isPublic_xjal() && b.isPublic_xjal());
				}
			}
		}

		private Position computePosition(Agent agent, ShapeEmbeddedObjectPresentation presentation, Position scratch) {
			Position position = agent.getPresentationPosition(scratch);
			// Applies the shape's own offset and rotation at unit scale, unless its origin is
			// zero, then each enclosing group's full transform including scale, from the innermost
			// group outwards.
			if (!presentation.isZeroOrigin_xjal()) {
				PresentationTransforms.applyTransform(position, presentation.getX(), presentation.getY(),
						presentation.getZ(), presentation.getRotation(), 1, 1, 1);
			}
			for (ShapeGroup parent = presentation.getGroup(); parent != null; parent = parent.getGroup()) {
				PresentationTransforms.applyTransform(position, parent.getX(), parent.getY(), parent.getZ(),
						parent.getRotation(), parent.getScaleX(), parent.getScaleY(), parent.getScaleZ());
			}
			return position;
		}

		public void addArrowLine(double xa, double ya, double za, double xb, double yb, double zb, 
				Color lineColor, double lineWidth, 
				LineStyle lineStyle, LineArrowStyle arrowStyle, 
				double arrowOffset, boolean directed, boolean isPublic) {
			// Grows the pool on demand, using super.add because this class's add throws.
			while(this.size() <= this.lineIndex) {
				ShapeArrowLine line = new ShapeArrowLine();
				line.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
				super.add(line);
			}
			final ShapeArrowLine line = (ShapeArrowLine)this.get(this.lineIndex);
			line.setPublic_xjal(isPublic);
			line.setPos(xa, ya, za);
			// The end point is stored as an offset from the start point.
			line.setDx(xb - xa);
			line.setDy(yb - ya);
			line.setDz(zb - za);
			line.setColor(lineColor);
			line.setLineWidth(lineWidth);
			line.setLineStyle(lineStyle);
			line.setEndArrowStyle(arrowStyle);
			line.setEndArrowOffset(arrowOffset);
			// The end arrow always uses arrowStyle, and the begin arrow does too only when the
			// link is directed (isIncoming in the callers); otherwise it has no begin arrow.
			line.setBeginArrowStyle(directed ? arrowStyle : LineArrowStyle.ARROW_NONE);
			line.setBeginArrowOffset(arrowOffset);
			line.setVisible(true);
			this.lineIndex++;
		}
	}
}
