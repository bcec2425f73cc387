package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.markup.density_map.DensityMapBasisType;
import com.miremex.engine.markup.density_map.DensityMapType;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds the markups and other elements of one floor at a fixed height z. Elements are added first,
 * then initialize() is called; afterwards the markup list is frozen and obstacles are built lazily
 * on first request.
 */
public class Level extends AbstractDrawableMarkupAggregator {

	private static final long serialVersionUID = -746680166798004116L;

	List<LevelMarkup> markups = new ArrayList<>();
	/**
	 * Indexes density maps by type, then by calculation basis, so at most one map is registered
	 * per pair.
	 */
	private Map<DensityMapType, Map<DensityMapBasisType, DensityMap>> densityMaps = new HashMap<>();

	/**
	 * Holds every added element, markups included; markups is the subset that are LevelMarkup.
	 */
	final List<AggregatableAnimationElement> elements = new ArrayList<AggregatableAnimationElement>();

	/**
	 * Built once by getObstacles and cached as an unmodifiable list; nothing in this class resets
	 * it.
	 */
	List<Obstacle> obstacles = null;	// null means not built yet

	private LevelDataSource dataSource;
	private final double z;

	private List<EscalatorGroup> escalatorGroups = new ArrayList<>();
	private List<Elevator<?>> elevators = new ArrayList<>();

	/**
	 * Create a simple level with the agent as the container.
	 * Markups and elements can be added later.
	 */
	public Level(Agent owner, String name, ShapeDrawMode drawMode, double z) {
		super(owner, name, drawMode);
		this.z = z;
	}

	/**
	 * Create a level with the agent as the container.
	 * Markups and elements can be added later.
	 */
	public Level(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean isInputVisible, boolean isOutputVisible) {
		this(owner, name, drawMode, z);
		this.flag1 = isInputVisible;
		this.flag2 = isOutputVisible;
	}

	/**
	 * Create a level with the agent as the container,
	 * adds the given markups and initializes the level.
	 */
	public Level(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean isInputVisible, boolean isOutputVisible, LevelMarkup... markup) {
		// Markups must be added before initialize(), because add calls checkModifiable.
		this(owner, name, drawMode, z);
		this.flag1 = isInputVisible;
		this.flag2 = isOutputVisible;
		addAll(markup);
		initialize();
	}

	/**
	 * Should be called after all the level elements have been added to the level object.
	 */
	public void initialize() {
		initializeInternal();
	}


	/**
	 * Adds a list of elements to the level.
	 * Can be used for better readability.
	 */
	public void addAll(LevelElement... elements){
		for (LevelElement e: elements){
			add(e);
		}
	}

	/**
	 * Adds a single element to the level.
	 */
	public void add(LevelMarkup v){
		requireNotInitialized();
		v.setLevel(this);
		markups.add(v);
		elements.add(v);

		// A density map is also indexed here. A second map with the same type and basis is
		// reported through formatError and not indexed, although it has already been appended to
		// markups and elements.
		if (v instanceof DensityMap measurement) {
			if (!densityMaps.containsKey(measurement.getType())) {
				densityMaps.put(measurement.getType(), new HashMap<>());
			}
			var basisMap = densityMaps.get(measurement.getType());
			if (basisMap.containsKey(measurement.getCalculationBasis())) {
				formatError(Messages.duplicateDensityMap, super.getName(),
						measurement.getType() + ", " + measurement.getCalculationBasis());
				return;
			}
			basisMap.put(measurement.getCalculationBasis(), measurement);
		}
	}

	/**
	 * Markups go through the markup overload so density maps get indexed; a null element is
	 * silently ignored.
	 */
	public void add(LevelElement v){
		if (v instanceof LevelMarkup levelMarkup) {
			add(levelMarkup);
		} else if (v != null){
			requireNotInitialized();
			v.setLevel(this);
			elements.add(v);
		}
	}

	@Deprecated
	public void setDensityMap(DensityMap dm) {
		add(dm);
	}

	/**
	 * @return Specified floor vertical position of the level.
	 * Read only.
	 */
	public double getZ(){
		return z;
	}

	/**
	 * Tells the vertical position of the point on the floor, given the X and Y coordinates.
	 * Note the default implementation ignores the coordinates and returns the level's z.
	 * @param x position on x axis
	 * @param y position on y axis
	 * @return z
	 */
	public double getZ(double x, double y){
		return getZ();
	}

	/**
	 * @return Collection of level gates
	 * Read only.
	 */
	public List<LevelGate> getGates(){
		return findMarkups(LevelGate.class);
	}

	/**
	 * @return Collection of nodes
	 * Read only.
	 */
	public List<Node> getNodes(){
		return findMarkups(Node.class);
	}

	/**
	 * @return Collection of areas
	 * Read only.
	 */
	@Deprecated
	public List<AreaNode> getAreas(){
		return findMarkups(AreaNode.class);
	}

	/**
	 * @return Collection of level walls
	 * Read only.
	 */
	public List<AbstractWall> getWalls(){
		return findMarkups(AbstractWall.class);
	}

	/**
	 * @return Collection of target lines
	 * Read only.
	 */
	public List<TargetLine> getTargetLines(){
		return findMarkups(TargetLine.class);
	}

	/**
	 * @return Collection of pedestrian count lines
	 * Read only.
	 */
	public List<PedFlowStatistics> getPedFlowStatistics(){
		return findMarkups(PedFlowStatistics.class);
	}

	/**
	 * @return Pedestrian density map
	 * Read only.
	 */
	@Deprecated
	public DensityMap getDensityMap(){
		return getDensityMap(DensityMapType.PEDESTRIAN);
	}

	public List<DensityMap> getDensityMaps() {
		return findMarkups(DensityMap.class);
	}

	@Deprecated
	public DensityMap getDensityMap(DensityMapType mapType){
		return getDensityMap(mapType, DensityMapBasisType.SPACE);
	}

	/**
	 * True only when a map was registered for exactly this type and basis pair.
	 */
	public boolean hasDensityMap(DensityMapType mapType, DensityMapBasisType mapBasisType) {
		if (densityMaps.containsKey(mapType) && densityMaps.get(mapType).containsKey(mapBasisType)) {
			return true;
		}
		return false;
	}

	public boolean hasAnyDensityMap() {
		return !densityMaps.isEmpty();
	}

	/**
	 * Returns null when no map exists for the type, or none for the basis within that type.
	 */
	public DensityMap getDensityMap(DensityMapType measure, DensityMapBasisType basisType){
		requireInitialized();
		if (!densityMaps.containsKey(measure)) {
			return null;
		}
		return densityMaps.get(measure).get(basisType);
	}

	/**
	 * @return Collection of pathways
	 * Read only.
	 */
	public List<Pathway> getPathways() {
		return findMarkups(Pathway.class);
	}

	/**
	 * @return Collection of services
	 * Read only.
	 */
	public List<ServiceBase<?, ?>> getServices() {
		// The raw cast is needed because a class literal cannot carry the type arguments.
		return (List) findMarkups(ServiceBase.class);
	}

	/**
	 * @return Collection of escalator groups
	 * Read only.
	 */
	public List<EscalatorGroup> getEscalators() {
		return findMarkups(EscalatorGroup.class);
	}
	/**
	 * @return Collection of lifts
	 * Read only.
	 */
	public List<Lift<?>> getLifts() {
		return (List) findMarkups(Lift.class);
	}

	/**
	 * @return Collection of cranes
	 * Read only.
	 */
	public List<Crane<?>> getCranes() {
		return (List) findMarkups(Crane.class);
	}

	/**
	 * @return Collection of storages
	 * Read only.
	 */
	public List<Storage> getStorages() {
		return findMarkups(Storage.class);
	}

	/**
	 * @return Collection of bulk conveyor belts
	 * Read only.
	 */
	public List<BulkConveyorBelt> getBulkConveyorBelts() {
		return findMarkups(BulkConveyorBelt.class);
	}

	/**
	 * @return Collection of pipes
	 * Read only.
	 */
	public List<Pipe> getPipes() {
		return findMarkups(Pipe.class);
	}

	/**
	 * @return Collection of storage tanks
	 * Read only.
	 */
	public List<StorageTank> getStorageTanks() {
		return findMarkups(StorageTank.class);
	}

	/**
	 * @return Collection of networks
	 * Read only.
	 */
	public List<Network> getNetworks() {
		return findMarkups(Network.class);
	}

	/**
	 * @return Collection of conveyor networks
	 * Read only.
	 */
	public List<ConveyorNetwork> getConveyorNetworks() {
		return findMarkups(ConveyorNetwork.class);
	}

	/**
	 * @return Collection of railway networks
	 * Read only.
	 */
	public List<RailwayNetwork> getRailwayNetworks() {
		return findMarkups(RailwayNetwork.class);
	}

	/**
	 * @return Collection of road networks
	 * Read only.
	 */
	public List<RoadNetwork> getRoadNetworks() {
		return findMarkups(RoadNetwork.class);
	}

	/**
	 * Builds a new list on every call, in insertion order. Subclasses match too, so getWalls
	 * returns every AbstractWall subtype.
	 */
	@SuppressWarnings("unchecked")
	private <T extends LevelMarkup> List<T> findMarkups(Class<T> type) {
		requireInitialized();
		return markups.stream()
				.filter(type::isInstance)
				.map(type::cast)
				.collect(Collectors.toList());
	}

	public List<Object> getShapes() {
		requireInitialized();
		return elements.stream().filter(e -> !(e instanceof LevelMarkup)).collect(Collectors.toList());
	}

	/**
	 * For internal use. Do not use this function.
	 */
	@MireMexInternalAPI
	public List<Obstacle> getObstacles(){
		requireInitialized();
		// Escalator groups and elevators registered after the first call are not reflected,
		// because the cached list is returned from then on.
		if (obstacles == null){
			obstacles = new ArrayList<>();
			buildObstacles();
			obstacles = Collections.unmodifiableList(obstacles);
		}
		return obstacles;
	}

	@Override
	void initializeInternal2() {
		super.initializeInternal2();
		markups.forEach(m -> m.initializeInternal());
		// Freezing waits until every child has initialized. After this, any add or remove on
		// markups throws UnsupportedOperationException.
		markups = Collections.unmodifiableList(markups); // defer after initialization of children
	}

	@Override
	@MireMexInternalAPI
	public Stream<? extends AggregatableAnimationElement> elementsInternal() {
		return elements.stream();
	}

	private void buildObstacles(){
		obstacles.clear();
		ObstacleBuilder builder = new ObstacleBuilder().addMarkups(markups);
		// A group contributes obstacles to this level only when this is its upper level.
		escalatorGroups.stream().filter(e -> e.getUpperLevel() == this).forEach(e -> builder.addEscalatorGroup(e));
		elevators.stream().forEach(elevator -> builder.addElevator(elevator));
		obstacles.addAll(builder.build());
	}

	public Agent getSpace() {
		return space;
	}

	@MireMexInternalAPI
	public void setDataSource(LevelDataSource dataSource) {
		// A null source and a second, different source are both reported. Passing the current
		// source again does nothing.
		if (dataSource == null) {
			ObjectDescriptions.report(Messages.nullParameter, "dataSource");
		}
		if (dataSource == this.dataSource) {
			return;
		}
		if (this.dataSource != null) {
			ObjectDescriptions.report(Messages.dataSourceAlreadySet, dataSource);
		}
		this.dataSource = dataSource;
	}

	public Collection<Agent> getPeds() {
		// Without a data source the level reports no pedestrians: an empty set here and zero in
		// the counts.
		if (dataSource == null) {
			return Collections.emptySet();
		}
		return dataSource.getPeds();
	}

	/**
	 * @return retrieves amount of pedestrian on the level
	 */
	@Deprecated
	public int size() {
		if (dataSource == null) {
			return 0;
		}
		return dataSource.size();
	}

	/**
	 * @return number of pedestrians on this level
	 */
	public int pedestriansCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	/**
	 * @param group the new group
	 */
	void addEscalatorGroup(EscalatorGroup group) {
		escalatorGroups.add(group);
	}

	void removeEscalatorGroup(EscalatorGroup group) {
		escalatorGroups.remove(group);
	}

	@MireMexInternalAPI
	public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
		return ExtAgentContinuous.class;
	}

	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		BoundingRectangle result = new BoundingRectangle();
		for (LevelMarkup child : markups) {
			if (child instanceof HasBoundingRectangle has) {
				result.add(has.getBoundingRectangle());
			}
		}
		// This builds the obstacle cache if it has not been built yet.
		if (includeObstacles) {
			getObstacles().forEach(o -> {
				result.add(o.getP1().x, o.getP1().y);
				result.add(o.getP2().x, o.getP2().y);
			});
		}
		return result;
	}
	@MireMexInternalAPI
	public List<LevelMarkup> getMarkups() {
		return Collections.unmodifiableList(markups);
	}

	/**
	 * For internal use.
	 */
	void addElevatorShaft(ElevatorShaft shaft) {
		// The shaft is stored only in elements, so the markup getters never return it. Its
		// elevator affects obstacles only if it is added before the first getObstacles call.
		elements.add(shaft);
		elevators.add(shaft.getElevator());
	}

	/**
	 * For internal use.
	 */
	public void remove(SVGElement e) {
		elements.remove(e);
		// Only AbstractMarkup instances are also held in markups.
		if (e instanceof AbstractMarkup) {
			markups.remove(e);
		}
	}

	@Override
	public String toString() {
		return "Level{" +
				"name=" + getName() +
				"}";
	}

}
