/*
 * Tracks which agents live in a space agent and animates them. Each added agent goes into exactly
 * one of four collections: the embedded presentation group, the direct set, the stashed set or the
 * hidden set. The agents() view chains these in that order for iteration, size and indexed access.
 * doAfterCreate mounts the embedded group and, without a GIS map, the transit group and the two
 * link groups into the agent's layout. Moving agents wait in a priority queue whose head sets the
 * time of one timeout event; each firing pops the head, calls its arrive and rearms for the next
 * head. Link groups redraw their arrows each frame from a reusable pool of arrow lines.
 */
package com.miremex.engine;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.StableLinkedSet;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.internal.presentation.SVGComponent;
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
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

class ExtSpaceImpl extends AgentExtensionImpl implements ExtSpace
{
	/**
	 * Inserts space extension implementation creation method to AgentExtensionFactory.
	 */
	static {
		// Runs once when the class is loaded, so the factory can build an ExtSpaceImpl whenever
		// the ExtSpace extension is requested for an agent.
		AgentExtensionFactory.register(ExtSpace.class, new AgentExtensionFactory() {

			@Override
			public ExtSpace create(Agent agent) {
				return new ExtSpaceImpl(agent);
			}
			
		});
	}

	private static final long serialVersionUID = -3966326517375008408L;
	
	/**
	 * Computed once per class from ExtSpaceImpl's supported interfaces and shared by all
	 * instances; supportsInterface_xjal is a plain membership test on it.
	 */
	private static final Set<Class<?>> arrivalTimeout = getSupportedInterfaces_xjal(ExtSpaceImpl.class);

	/**
	 * Returns true if the given type is one of the interfaces supported by {@link ExtSpaceImpl}
	 */
	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> ifaceType) {
		return arrivalTimeout.contains(ifaceType);
	}


	/**
	 * One event is reused for every moving agent; it is kept armed for the arrival time at the
	 * head of movingAgents, or reset when the queue is empty.
	 */
	private final MovingAgentTimeout movingAgentTimeout = new MovingAgentTimeout();
	/**
	 * Ordered by MovingAgent's natural ordering; the head is the agent the timeout fires for next.
	 */
	private final PriorityQueue<MovingAgent<?, ?>> movingAgents = new PriorityQueue<>();
	
	/**
	 * The link groups are created only when the layout has no GIS map; otherwise they stay null.
	 */
	private LinkPresentationGroup publicLinks = null;
	private final ShapeAgentGroup_xjal embeddedAgentGroup;
	/**
	 * Agents without a public presentation; agents() counts them, but they are never drawn and
	 * their links are never visited.
	 */
	private final StableLinkedSet<Agent> hiddenAgents = new StableLinkedSet<>();
	private LinkPresentationGroup privateLinks = null;
	/**
	 * Agents whose presentation is handed back to its original owner instead of being held by
	 * embeddedAgentGroup; link drawing visits them along with the embedded group.
	 */
	private final Set<Agent> directAgents = new StableLinkedSet<>();
	/**
	 * Changed only through addTransitAgentAnimation and removeTransitAgentAnimation; its agents
	 * are not part of agents().
	 */
	private final ShapeAgentGroup_xjal transitAgentGroup;
	/**
	 * Agents taken out of view while in transit, or added with stash set; unstashFromTransit
	 * places them again.
	 */
	private final Set<Agent> stashedAgents = new StableLinkedSet<>();
	/**
	 * Set only by setupSpace; doAfterCreate finds its own GIS map in a local variable and leaves
	 * this field untouched.
	 */
	private ShapeGISMap gisMap = null;
	private final SpaceAgents agentsView = new SpaceAgents();
	
	public ExtSpaceImpl(Agent agent) {
		super(agent);
		embeddedAgentGroup = new ShapeAgentGroup_xjal(agent);
		transitAgentGroup = new ShapeAgentGroup_xjal(agent);
	}
	
	@Override
	public void doAfterCreate() {
		//see if the model layout has gis, setup embedded agent group there
		//otherwise, setup embedded agent group in layout
		
		ShapeTopLevelPresentationGroup layout = agent.getPresentationShape();
		// Searches every top-level layout shape depth-first and takes the first GIS map found.
		ShapeGISMap gisMap = layout.getShapes().stream()
		.map(s -> findGISMap(s))
		.filter(Objects::nonNull)
		.findFirst()
		.orElse(null);
		
		// With a GIS map, only the embedded group is mounted, inside the map, and no link groups
		// are created.
		if (gisMap != null) {
			
			embeddedAgentGroup.setOwner(gisMap);
			publicLinks = null;
			privateLinks = null;
			
			// The group is inserted at the first agent layer marker in the map, or at index 0 when
			// there is none; for a map [a, marker, b] it lands at index 1, ahead of the marker.
			int gisMapIndex = 0;
			for (int i = 0; i < gisMap.getShapes().size(); ++i) {
				Object shape = gisMap.getShapes().get(i);
				if (ObjectDescriptions.isAgentLayerMarker(shape)) {
					gisMapIndex = i;
					break;
				}
			}
			
			gisMap.insert(gisMapIndex, embeddedAgentGroup);
		}
		else {
			publicLinks = new LinkPresentationGroup(super.getAgent(), true);
			privateLinks = new LinkPresentationGroup(super.getAgent(), false);
			
			// Scans backwards so the four groups go right after the last agent layer marker, in
			// the order public links, embedded agents, transit agents, private links; a marker at
			// index 2 puts them at indexes 3 to 6.
			int layoutIndex = -1;
			for(int i = layout.size() - 1; i >= 0; --i) {
				if (ObjectDescriptions.isAgentLayerMarker(layout.get(i))) {
					layoutIndex = i + 1;
					layout.insert(layoutIndex, publicLinks);
					layout.insert(layoutIndex + 1, embeddedAgentGroup);
					layout.insert(layoutIndex + 2, transitAgentGroup);
					layout.insert(layoutIndex + 3, privateLinks);
					break;
				}
			}
			
			// With no marker, the same four groups are appended at the end of the layout in the
			// same order.
			if (layoutIndex == -1) {
				layout.add(publicLinks);
				layout.add(embeddedAgentGroup);
				layout.add(transitAgentGroup);
				layout.add(privateLinks);
			}
		}
	}
	
	// searches the shape and its nested groups for a GIS map
	private static ShapeGISMap findGISMap(Object shape) {
		{
			Object sh = shape;
			if( sh instanceof ShapeGISMap ) {
				ShapeGISMap gisMap = (ShapeGISMap) sh;
				return gisMap;
			}			
		}		
		{
			Object sh = shape;
			// A group that is not itself a map is searched recursively through its children; null
			// means neither the shape nor anything nested in it is a GIS map.
			if( sh instanceof ShapeGroup ) {
				ShapeGroup group = (ShapeGroup) sh;
				ShapeGISMap gisMap = group.getShapes().stream().map(s -> findGISMap(s)).filter(Objects::nonNull).findFirst().orElse(null);
				if(gisMap != null) {
					return gisMap;
				}
			}
		}
		return null;
	}

	@Override
	@MireMexInternalAPI
	public void addAgent(Agent agent) {
		addAgent(agent, false);
	}

	@Override
	@MireMexInternalAPI
	public void addAgent(Agent agent, boolean stash) {
		// An agent without a public presentation goes to hidden even when stash is true, because
		// that check comes first.
		if (!agent.isPublicPresentationDefined()) {
			hiddenAgents.add(agent);
		} else if (stash) {
			stashedAgents.add(agent);
		} else {
			placeAgent(agent);
		}
	}

	@MireMexInternalAPI
	private void placeAgent(Agent agent) {
		boolean isEmbedded =false ;
		AgentList<?> population = agent.getPopulation();
		// With a population, a disabled presentation gives direct; a population owned by this
		// space agent gives direct unless it is an EmbeddedAgentList; any other owner gives
		// embedded. For example, if the owner is this agent and the list is a plain AgentList,
		// !(true && true) is false, so the agent is direct.
		if (population != null) {
			if (population.isPresentationEnabled()) {
				isEmbedded = !(population.getOwner() == this.agent && !(population instanceof EmbeddedAgentList));
			} else {
				isEmbedded = false;
			}
		} else {
			// Without a population, the agent is embedded if its owner shape presents some other
			// agent, or if its owner is another agent that shows its embedded presentation.
			ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
			isEmbedded |= (ownerShape != null) && (ownerShape.getPresentable() != this.agent);
			isEmbedded |= (agent.getOwner() != this.agent) && agent.getOwner().isEmbeddedAgentPresentationVisible(agent);
		}
		if (isEmbedded) {
			// An embedded agent's owner shape is deactivated, leaving embeddedAgentGroup as its
			// holder in this space.
			ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
			if (ownerShape != null) {
				ownerShape.deactivate();
			}

			embeddedAgentGroup.add(agent);
		} else {
			directAgents.add(agent);
			// A direct agent's presentation shape is handed back to its original owner.
			ShapeTopLevelPresentationGroup presentationShape = agent.getPresentationShape();
			if (presentationShape != null) {
				presentationShape.setOwner_xjal(presentationShape.getOriginalOwner());
			}
		}
	}
	
	@MireMexInternalAPI
	private boolean detachAgent(Agent agent) {
		// Removes a placed agent from the embedded group or the direct set; returns false when it
		// was in neither, for example when it is stashed or hidden.
		if (embeddedAgentGroup.remove(agent)) {
			return true;
		}
		if (directAgents.remove(agent)) {
			// Leaving the direct set deactivates the owner shape; leaving the embedded group does
			// not.
			ShapeEmbeddedObjectPresentation ownerShape = agent.getOwnerShape();
			if (ownerShape != null) {
				ownerShape.deactivate();
			}
			return true;
		}
		return false;
	}


	@Override
	@MireMexInternalAPI
	public void removeAgent(Agent agent) {
		// Tries hidden, then the placed collections, then stashed; removing an agent found in none
		// of them has no effect.
		if (!agent.isPublicPresentationDefined()) {
			hiddenAgents.remove(agent);
		} else if (!detachAgent(agent)) {
			stashedAgents.remove(agent);
		}
	}

	@Override
	@MireMexInternalAPI
	public void stashToTransit(Agent agent) {
		// Only a placed agent is moved to stashed; a hidden or already stashed agent is left as it
		// is.
		if (agent.isPublicPresentationDefined() && detachAgent(agent)) {
			stashedAgents.add(agent);
		}
	}

	@Override
	@MireMexInternalAPI
	public void unstashFromTransit(Agent agent) {
		if (agent.isPublicPresentationDefined() && stashedAgents.remove(agent)) {
			// Calling placeAgent again recomputes embedded versus direct, so the agent may return
			// to a different collection than before.
			placeAgent(agent);
		}
	}

	@Override
	@MireMexInternalAPI
	public void addTransitAgentAnimation(Agent agent) {
		transitAgentGroup.add(agent);
	}

	@Override
	@MireMexInternalAPI
	public boolean removeTransitAgentAnimation(Agent agent) {
		return transitAgentGroup.remove(agent);
	}
	
	@Override
	@MireMexInternalAPI
	public void addMovingAgent(MovingAgent movingAgent) {
		// A NaN arrival time is reported through error.
		if ( Double.isNaN( movingAgent.arrivalTime() ) ) {
			error(Messages.INVALID_PARAMETER_VALUE, "arrival time", movingAgent.arrivalTime());
		}
		movingAgents.add(movingAgent);
		// Rearms only when the new agent became the head; a later arrival leaves the current
		// schedule valid.
		if (movingAgent == movingAgents.peek()) {
			movingAgentTimeout.rescheduleNext();
		}
	}
	
	@Override
	@MireMexInternalAPI
	public boolean removeMovingAgent(MovingAgent movingAgent) {
		// The head is read before removal, so the timeout is rearmed only when the removed agent
		// was the one it was armed for.
		MovingAgent<?, ?> first = movingAgents.peek();
		if (movingAgents.remove(movingAgent)) {
			if (movingAgent == first) {
				movingAgentTimeout.rescheduleNext();
			}
			return true;
		}
		return false;
	}
	
	void arriveMovingAgent(MovingAgent<?, ?> movingAgent) {
		movingAgent.arrive();
	}
	
	@Override
    @MireMexInternalAPI
	public void setupSpace(ShapeGISMap gisMap) {
		if( gisMap == null ) {
			throw error( Messages.NULL_PARAMETER, "gisMap" );
		}
		this.gisMap = gisMap;
	}
	
	@Override
    public ShapeGISMap getGISMap() {
    	return gisMap;
    }

    @MireMexInternalAPI
	@Override
	public void onDestroy() {
		// Stops the timeout, then empties both agent groups and unmounts them before the base
		// class teardown.
		movingAgentTimeout.onDestroy();
		embeddedAgentGroup.clear();
		transitAgentGroup.clear();
		agent.getPresentationShape().remove(embeddedAgentGroup);
		agent.getPresentationShape().remove(transitAgentGroup);
		super.onDestroy();
	}

	@Override
    @MireMexInternalAPI
	public int priority() {
		return 500;
	}

	@Override
	public ExtSpace.SpaceAgentIterable agents() {
		return agentsView;
	}

	/**
	 * A live view over the four collections that holds no copies, so each call reflects current
	 * membership in the order embedded, direct, stashed, hidden.
	 */
	@MireMexInternalAPI
	class SpaceAgents implements ExtSpace.SpaceAgentIterable {
		private static final long serialVersionUID = -3966323445548408L;

		@Override
		public Iterator<Agent> iterator() {
			return new Iterator<Agent>() {
				// Each source iterator is created once per iterator() call, and next drains them
				// strictly in order.
				Iterator<Agent> embeddedIterator = embeddedAgentGroup.getAgentsIterator_xjal();
				Iterator<Agent> directIterator = directAgents.iterator();
				Iterator<Agent> stashedIterator = stashedAgents.iterator();
				Iterator<Agent> hiddenIterator = hiddenAgents.iterator();

				@Override
				public boolean hasNext() {
					if (embeddedIterator.hasNext() || directIterator.hasNext() || stashedIterator.hasNext()
							|| hiddenIterator.hasNext()) {
						return true;
					}
					return false;
				}

				@Override
				public Agent next() {
					if (embeddedIterator.hasNext()) {
						return embeddedIterator.next();
					}
					if (directIterator.hasNext()) {
						return directIterator.next();
					}
					if (stashedIterator.hasNext()) {
						return stashedIterator.next();
					}
					if (hiddenIterator.hasNext()) {
						return hiddenIterator.next();
					}
					throw new NoSuchElementException();
				}
			};
		}

		@Override
		public boolean isEmpty() {
			if(embeddedAgentGroup.size() == 0 && directAgents.isEmpty() && stashedAgents.isEmpty() && hiddenAgents.isEmpty()) {
				return true;
			}
			return false;
		}

		@Override
		public int size() {
			return embeddedAgentGroup.size() + directAgents.size() + stashedAgents.size() + hiddenAgents.size();
		}

		@Override
		public Agent get(int index) {
			// Maps the index into the chained order by subtracting each collection's size in turn;
			// with 3 embedded and 2 direct agents, index 4 becomes 1 and returns the second direct
			// agent.
			if (index < embeddedAgentGroup.size()) {
				return embeddedAgentGroup.get(index);
			}
			index -= embeddedAgentGroup.size();
			if (index < directAgents.size()) {
				return getAt(directAgents, index);
			}
			index -= directAgents.size();
			if (index < stashedAgents.size()) {
				return getAt(stashedAgents, index);
			}
			index -= stashedAgents.size();
			return getAt(hiddenAgents, index);
		}

		// returns the element at the given position in iteration order
		private static <T> T getAt(Iterable<T> iterable, int index) {
			// A linear walk, so reaching the direct, stashed or hidden part costs time
			// proportional to the position; an index past the end throws
			// IndexOutOfBoundsException.
			int i = 0;
			for (T item : iterable) {
				if (index == i) {
					return item;
				}
				i++;
			}
			throw new IndexOutOfBoundsException();
		}

	}
	
	
	private class MovingAgentTimeout extends EventTimeout {
		private static final long serialVersionUID = -3160661886590153426L;

		MovingAgentTimeout() {
			super(ExtSpaceImpl.this.agent);
		}

		@Override
		public String getName() {
			return Messages.MOVING_AGENTS_EVENT_NAME;
		}

		@MireMexInternalAPI
		@Override
		public void execute() {
			// Polls the head, so one agent arrives per firing, and rescheduleNext then arms the
			// event for the next head.
			super.execute();
			arriveMovingAgent(movingAgents.poll());
			rescheduleNext();
		}

		@Override
		public boolean isLoggingToDB() {
			return false;
		}
		
		void rescheduleNext() {
			MovingAgent<?, ?> next = movingAgents.peek();
			if (next != null) {
				// Resets when nothing is queued; addMovingAgent rearms it once a new head appears.
				restartTo(next.arrivalTime());
			} else {
				reset();
			}
		}
	}
	
	// Class used to store links of the agents in space 
	private final class LinkPresentationGroup extends ShapeGroup implements LinkToAgentAnimator {
		/**
		 * True for the group mounted before the agent groups and false for the one after; it is
		 * passed to each agent's drawLinksToAgents to choose which links that agent draws.
		 */
		private final boolean publicLinksOnly;
		/**
		 * Number of pooled arrow lines used in the current redraw; drawArrow advances it, and
		 * lines at or past it are hidden.
		 */
		private int drawnCount;
        /**
         * Reused for every position computed during a redraw, so callers copy its coordinates
         * before the next transform overwrites them.
         */
        private final Position scratchPosition = new Position();

		private static final long serialVersionUID = -5782298455259353259L;

		public LinkPresentationGroup(Agent owner, boolean publicLinksOnly) {
			super(owner);
			this.publicLinksOnly = publicLinksOnly;
		}

		@Override
		public SVGComponent getSVGComponent() {
			return SVGComponent.LINK_GROUP;
		}

		/**
		 * All public add and insert overloads are rejected, so the group's only children are the
		 * arrow lines that drawArrow adds through super.add.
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
		public void add(Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(ReplicatedShape<?> replicator) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, Shape shape) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void insert(int index, ReplicatedShape<?> replicator) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void updateDynamicProperties() {
			drawnCount = 0;
			for (Agent agent : embeddedAgentGroup.getAgents_xjal()) {
				agent.drawLinksToAgents(publicLinksOnly, this);
			}
			for (Agent agent : directAgents) {
				agent.drawLinksToAgents(publicLinksOnly, this);
			}
			for (; drawnCount < size(); ++drawnCount) {
				((ShapeArrowLine) get(drawnCount)).setVisible(false);
			}
			super.updateDynamicProperties();
		}
		
		@Override
		public boolean isVisibleCurrently() {
			return isVisible();
		}

		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent drawingAgent, LinkToAgent<? extends Agent, ? extends Agent> link, boolean isOwnLink, boolean dedupe) {
			LinkToAgentAnimationSettings drawingAgentSettings = 
					link.getLinkToAgentMyAnimationSettings();
			if (!drawingAgentSettings.isVisible()) {
				return;
			}

			Agent receivingAgent = link.getConnectedAgent();
			if (receivingAgent == null) {
				return;
			}
			if (receivingAgent.getSpace() != drawingAgent.getSpace()) {
				return;
			}
			// With dedupe, only the agent whose id is not lower draws; for ids 3 and 7 only agent
			// 7 draws, so a link seen from both ends yields one arrow.
			if (dedupe && (drawingAgent.getId() < receivingAgent.getId())) {
				return;
			}

			ShapeEmbeddedObjectPresentation drawingAgentRep = drawingAgent.getEmbeddedPresentation();
			ShapeEmbeddedObjectPresentation receivingAgentRep = receivingAgent.getEmbeddedPresentation();
			if (drawingAgentRep == null || receivingAgentRep == null) {
				return;
			}

			Position drawingAgentPos = applyPresentationTransform(drawingAgent, drawingAgentRep, scratchPosition);
			double x0 = drawingAgentPos.x;
			double y0 = drawingAgentPos.y;
			double z0 = drawingAgentPos.z;

			// This call reuses scratchPosition and overwrites drawingAgentPos, which is why x0, y0
			// and z0 were copied first.
			Position receivingAgentPos = applyPresentationTransform(receivingAgent, receivingAgentRep, scratchPosition);
			double x1 = receivingAgentPos.x;
			double y1 = receivingAgentPos.y;
			double z1 = receivingAgentPos.z;

			// The arrow is public only when both presentations are public.
			drawArrow(x0, y0, z0, x1, y1, z1, drawingAgentSettings.getLineColor(),
					drawingAgentSettings.getLineWidth(), drawingAgentSettings.getLineStyle(),
					drawingAgentSettings.getArrowStyle(), drawingAgentSettings.getArrowLocation(), 
					isOwnLink, drawingAgentRep.isPublic_xjal() && receivingAgentRep.isPublic_xjal());
		}


		@Override
		@MireMexInternalCodegenAPI
		public void drawLink(Agent drawingAgent, LinkToAgentCollection<? extends Agent, ? extends Agent> links, boolean isOwnLink, boolean dedupe) {
           	// Settings are read once and shared by every arrow drawn for this collection.
           	LinkToAgentAnimationSettings settings = links.getLinkToAgentMyAnimationSettings();
           	if (!settings.isVisible()) {
        	   return;
           	}
			
			Color arrowColor = settings.getLineColor();
			double arrowWidth = settings.getLineWidth();
			LineStyle arrowLineStyle = settings.getLineStyle();
			LineArrowStyle arrowHeadType = settings.getArrowStyle();
			double arrowHeadOffset = settings.getArrowLocation();

			ShapeEmbeddedObjectPresentation drawingAgentRep = drawingAgent.getEmbeddedPresentation();
			if (drawingAgentRep == null) {
				return;
			}

            Agent space = drawingAgent.getSpace();
            int drawingAgentId = drawingAgent.getId();
            // The drawing agent's position is computed once and kept in x0, y0 and z0 across the
            // loop, because each receiving position reuses scratchPosition.
            Position drawingAgentPos = applyPresentationTransform(drawingAgent, drawingAgentRep, scratchPosition);
            double x0 = drawingAgentPos.x;
            double y0 = drawingAgentPos.y;
            double z0 = drawingAgentPos.z;
			
			for(Agent receivingAgent : links.getConnections()) {
			    // Parsed as (dedupe && lower id) || different space, so receivers in another space
			    // are skipped even without dedupe.
			    if (dedupe && (drawingAgentId < receivingAgent.getId()) || receivingAgent.getSpace() != space) {
			        continue;
                }
			    
				ShapeEmbeddedObjectPresentation receivingAgentRep = receivingAgent.getEmbeddedPresentation();
				if (receivingAgentRep == null) {
					continue;
				}
				
				Position receivingAgentPos = applyPresentationTransform(receivingAgent, receivingAgentRep, scratchPosition);
				double x1 = receivingAgentPos.x;
				double y1 = receivingAgentPos.y;
				double z1 = receivingAgentPos.z;
				
				drawArrow(x0, y0, z0, x1, y1, z1, arrowColor, arrowWidth, arrowLineStyle,
						arrowHeadType, arrowHeadOffset, isOwnLink, drawingAgentRep.isPublic_xjal() && receivingAgentRep.isPublic_xjal());
			}
		}

		/**
		 * Starts from the agent's animation position. Unless the presentation has a zero origin,
		 * it applies the presentation's offset and rotation at unit scale. It then applies each
		 * enclosing group's offset, rotation and scale, from innermost to outermost.
		 */
		private Position applyPresentationTransform(Agent a, ShapeEmbeddedObjectPresentation rep, Position p)
		{
			Position result = a.getAnimationPosition(p);
			if (!rep.isZeroOrigin_xjal()) {
				GeometryUtil.transform(result, rep.getX(), rep.getY(), rep.getZ(), rep.getRotation(),
						1,1,1);
			}
			ShapeGroup g = rep.getGroup();
			while(g != null) {
				GeometryUtil.transform(result, g.getX(), g.getY(), g.getZ(), g.getRotation(),
						g.getScaleX(), g.getScaleY(), g.getScaleZ());
				g= g.getGroup();
			}
			return result;
		}

		public void drawArrow(double x0, double y0, double z0,
				double x1, double y1, double z1,
				Color arrowColor, double arrowWidth, LineStyle arrowLineStyle,
				LineArrowStyle arrowHeadType, double arrowHeadOffset, 
				boolean isOwnLink, boolean isPublic) {
			// Adds one new 2D/3D arrow line when every pooled line is in use; existing lines are
			// reused in order.
			while (size() <= drawnCount) {
				ShapeArrowLine newLine = new ShapeArrowLine();
				newLine.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
				super.add(newLine);
			}
			ShapeArrowLine arrowLine = (ShapeArrowLine) get(drawnCount);

			arrowLine.setPublic_xjal(isPublic);
			
			// Geometry is stored as the start point plus the offset to the receiving agent.
			arrowLine.setPos(x0, y0, z0);
			arrowLine.setDx(x1 - x0);
			arrowLine.setDy(y1 - y0);
			arrowLine.setDz(z1 - z0);
			

			arrowLine.setColor(arrowColor);
			arrowLine.setLineWidth(arrowWidth);
			arrowLine.setLineStyle(arrowLineStyle);
			arrowLine.setEndArrowStyle(arrowHeadType);
			arrowLine.setEndArrowOffset(arrowHeadOffset);
			// An own link gets the arrow head at both ends; otherwise the head appears only at the
			// receiving end.
			arrowLine.setBeginArrowStyle(isOwnLink ? arrowHeadType : LineArrowStyle.ARROW_NONE);
			arrowLine.setBeginArrowOffset(arrowHeadOffset);
			
			arrowLine.setVisible(true);
			drawnCount++;
		}
	}
	
}
