/*
 * Collects the markups of one pedestrian ground into per-type lists before initialization, and
 * gives each markup a back-reference to this ground. After initialization the getters expose the
 * lists, and the obstacle list is built lazily on first request from walls, escalators, linked
 * escalator groups and serpentine queues. Pedestrian lists and counts come from a single optional
 * data source.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Ground is a ground of a pedestrian space.
 */

public class Ground extends AbstractDrawableMarkupAggregator {
	

	private static final long serialVersionUID = -746680166798004116L;

	/**
	 * The network receives every AreaNode added to this ground.
	 */
	final Network network;

	List<AbstractWall> walls = new ArrayList<>();
	List<AreaNode> areas = new ArrayList<>();
	List<TargetLine> targetLines = new ArrayList<>();
	List<PedFlowStatistics> pedFlowStatistics = new ArrayList<>();
	List<Pathway> pathways = new ArrayList<>();
	List<ServiceBase<?, ?>> services = new ArrayList<>();
	List<EscalatorGroup> escalators = new ArrayList<>();
	/**
	 * Stays null until the first call to getObstacles() builds the list.
	 */
	List<Obstacle> obstacles = null;
	
	private DensityMap densityMap; 
	private GroundDataSource dataSource;
	private final double zLevel;
	/**
	 * Filled by escalator groups through the package-private add and remove methods. Only groups
	 * whose upper ground is this one become obstacles.
	 */
	private List<EscalatorGroup> linkedEscalatorGroups = new ArrayList<>();

	public Ground(Agent owner, String name, ShapeDrawMode drawMode, double zLevel) {
		super(owner, name, drawMode);
		this.zLevel = zLevel;
		this.network = new Network(this);
	}

	/**
	 * Creates a ground with the specified parameters.
	 * 
	 * @param owner      the owner
	 * @param name       the name
	 * @param drawMode   the draw mode
	 * @param zLevel     the zLevel
	 * @param active     whether active
	 * @param visible    whether visible
	 */
	public Ground(Agent owner, String name, ShapeDrawMode drawMode, double zLevel, boolean active, boolean visible) {
		// This constructor does not initialize the ground, so markups can still be added
		// afterwards.
		this(owner, name, drawMode, zLevel);
		this.active = active;
		this.visible = visible;
	}

	/**
	 * Creates a ground with the specified parameters.
	 * 
	 * @param owner      the owner
	 * @param name       the name
	 * @param drawMode   the draw mode
	 * @param zLevel     the zLevel
	 * @param active     whether active
	 * @param visible    whether visible
	 * @param markups    the set of markups
	 */
	public Ground(Agent owner, String name, ShapeDrawMode drawMode, double zLevel, boolean active, boolean visible, GroundMarkup... markups) {
		this(owner, name, drawMode, zLevel);
		this.active = active;
		this.visible = visible;
		addAll(markups);
		// The ground is initialized right after the markups are added, so no further add calls are
		// possible on a ground built this way.
		initialize();
	}

	/**
	 * Adds the specified markups.
	 */
	public void addAll(GroundMarkup... markups) {
		// The first matching type wins. A markup that matches none of the listed types is skipped
		// without an error.
		for (GroundMarkup mark : markups) {
			if (mark instanceof AbstractWall) {
				add((AbstractWall) mark);
			} else if (mark instanceof TargetLine) {
				add((TargetLine) mark);
			} else if (mark instanceof AreaNode) {
				add((AreaNode) mark);
			} else if (mark instanceof PedFlowStatistics) {
				add((PedFlowStatistics) mark);
			} else if (mark instanceof Pathway) {
				add((Pathway) mark);
			} else if (mark instanceof ServiceBase) {
				add((ServiceBase) mark);
			} else if (mark instanceof DensityMap) {
				setDensityMap((DensityMap) mark);
			} else if (mark instanceof EscalatorGroup) {
				add((EscalatorGroup) mark);
			}
		}
	}

	public void add(AreaNode node) {
		requireNotInitialized();
		// Unlike the other add methods, this one makes no setGround call. The node is registered
		// with the network as well as stored in the areas list.
		network.add(node);
		areas.add(node);
	}

	public void add(AbstractWall wall) {
		requireNotInitialized();
		wall.setGround(this);
		walls.add(wall);
	}
	
	public void add(TargetLine line) {
		requireNotInitialized();
		line.setGround(this);
		targetLines.add(line);
	}

	public void add(PedFlowStatistics measure) {
		requireNotInitialized();
		measure.setGround(this);
		pedFlowStatistics.add(measure);
	}

	public void add(Pathway pathway) {
		requireNotInitialized();
		pathway.setGround(this);
		pathways.add(pathway);
	}

	public void add(ServiceBase<?, ?> service) {
		requireNotInitialized();
		service.setGround(this);
		services.add(service);
	}

	public void add(EscalatorGroup group) {
		requireNotInitialized();
		group.setGround(this);
		escalators.add(group);
	}

	public void setDensityMap(DensityMap densityMap) {
		requireNotInitialized();
		// Any earlier density map is replaced. A null argument fails with a NullPointerException
		// at setGround.
		densityMap.setGround(this);
		this.densityMap = densityMap;
	}

	@Override
	Stream<? extends AbstractMarkup> getMarkups() {
		// The density map is included only when one is set, by streaming it as a one-element list.
		return UtilitiesCollection.streamOfElements(walls, areas, targetLines, pedFlowStatistics, pathways, services, escalators,
			densityMap != null ? Collections.singletonList(densityMap): Collections.<DensityMap>emptyList());
	}

	public double getZ() {
		return zLevel;
	}

	public double getZ(double x, double y) {
		// The coordinates are ignored, so the ground is flat at zLevel everywhere.
		return getZ();
	}

	public List<AreaNode> getAreas() {
		requireInitialized();
		return areas;
	}

	public List<AbstractWall> getWalls() {
		requireInitialized();
		return walls;
	}

	public List<TargetLine> getTargetLines() {
		requireInitialized();
		return targetLines;
	}

	public List<PedFlowStatistics> getPedFlowStatistics() {
		requireInitialized();
		return pedFlowStatistics;
	}

	public DensityMap getDensityMap() {
		requireInitialized();
		return densityMap;
	}

	public List<Pathway> getPathways() {
		requireInitialized();
		return pathways;
	}

	public List<ServiceBase<?, ?>> getServices() {
		requireInitialized();
		return services;
	}

	public List<EscalatorGroup> getEscalators() {
		requireInitialized();
		return escalators;
	}

	public List<Obstacle> getObstacles() {
		requireInitialized();
		
		// Lazily create the Obstacles list
		if (obstacles == null) {
			// buildObstacles needs a mutable list, so a plain ArrayList is filled first and then
			// wrapped as read-only.
			obstacles = new ArrayList<>();
			buildObstacles();
			obstacles = Collections.unmodifiableList(obstacles);
		}
		return obstacles;
	}

	@Override
	void checkOwner() {
		super.checkOwner();
		// protect the element lists from modification
		walls = Collections.unmodifiableList(walls);
		areas = Collections.unmodifiableList(areas);
		targetLines = Collections.unmodifiableList(targetLines);
		pedFlowStatistics = Collections.unmodifiableList(pedFlowStatistics);
		pathways = Collections.unmodifiableList(pathways);
		services = Collections.unmodifiableList(services);
		escalators = Collections.unmodifiableList(escalators);
	}
	
	
	private void buildObstacles() {
		obstacles.clear();
		// One builder receives walls, escalators, linked escalator groups and then serpentine
		// queues, in that order.
		ObstacleBuilder builder = new ObstacleBuilder();

		obstacles.addAll(builder.addWalls(walls));
		obstacles.addAll(builder.addEscalators(escalators));
		// Add linked escalator groups whose upper ground is this one
		linkedEscalatorGroups.stream().filter(g -> g.getUpperGround() == this).forEach(g -> obstacles.addAll(builder.addEscalatorGroup(g)));
		services.forEach(serv -> {
			// Only queues of type QueueSerpentine add obstacles. A ServiceWLine also adds
			// obstacles for the serpentine queues among its reverse queues.
			serv.getQueues().stream().filter(q -> q instanceof QueueSerpentine).forEach(sq -> obstacles.addAll(builder.addSerpentine((QueueSerpentine) sq)));
			if (serv instanceof ServiceWLine) {
				((ServiceWLine)serv).getReverseQueues().stream().filter(q -> q instanceof QueueSerpentine).forEach(sq -> obstacles.addAll(builder.addSerpentine((QueueSerpentine) sq)));
			}
		});
	}
	
	public Agent getSpace() {
		return owner;
	}
	
	/**
	 * Sets the data source used for peds list generation. A ground can have
	 * only a single data source.
	 */
	public void setDataSource(GroundDataSource space) {
		// Setting the same source again does nothing. A null source, or a different source when
		// one is already set, is reported through runtimeError.
		if (space == null)
			EngineUtils.runtimeError(UiMessages.NULL_PARAMETER, new Object[]{"dataSource"});
		if (space == this.dataSource)
			return;
		if (this.dataSource != null)
			EngineUtils.runtimeError(UiMessages.DATA_SOURCE_ALREADY_SET, new Object[]{space});
		this.dataSource = space;
	}
	
	public Collection<Agent> getPeds() {
		// Without a data source the ground has no pedestrians, so an empty set is returned here
		// and size() returns 0.
		if (dataSource == null)
			return Collections.emptySet();
		return dataSource.getPeds();
	}

	public int size() {
		if (dataSource == null)
			return 0;
		return dataSource.size();
	}

	void addLinkedEscalatorGroup(EscalatorGroup e) {
		// The list allows duplicates, and removing a group takes out only its first occurrence.
		linkedEscalatorGroups.add(e);
	}

	void removeLinkedEscalatorGroup(EscalatorGroup e) {
		linkedEscalatorGroups.remove(e);
	}

}
