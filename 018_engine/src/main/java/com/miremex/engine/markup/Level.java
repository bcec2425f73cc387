/*
 * Holds a level's markups and other elements, checks them once, then serves typed queries over
 * them. Elements are added only before initialization; a LevelMarkup goes into both the markups
 * list and the elements list, while any other element goes only into elements. Initialization
 * rejects duplicate density map types. After initialization, the GIS map is moved ahead of
 * embedded content, each markup is initialized, and the markup list is frozen. Most queries
 * require an initialized level. Obstacles are built lazily from markups and escalator groups, and
 * pedestrian data comes from a data source that can be set only once.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;
import com.miremex.engine.markup.density_map.DensityMapType;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A level in a map.
 * <p>
 * Levels serve as containers for layout elements. Drawing order of elements
 * can be arranged by the order of placement.
 * </p>
 */
public class Level extends AbstractDrawableMarkupAggregator {
	private static final long serialVersionUID = -746680166798004116L;

	/**
	 * Contains only LevelMarkup instances; the same objects also appear in elements, so elements
	 * alone keeps the overall placement order.
	 */
	List<LevelMarkup> markups = new ArrayList<>();
	final List<AggregatableAnimationElement> elements = new ArrayList<>();
	/**
	 * Stays null until the first getObstacles call, which then caches an unmodifiable list;
	 * nothing in this class rebuilds it later.
	 */
	List<Obstacle> obstacles = null;
    private LevelDataSource dataSource;
    private final double z;
	private boolean threeDimensional;
	private boolean obstaclesEnabled;
	/**
	 * Filled through the package-private add and remove methods; only groups whose upper level is
	 * this level contribute obstacles.
	 */
	private List<EscalatorGroup> escalatorGroups = new ArrayList<>();

	public Level(Agent agent, String name, ShapeDrawMode mode, double z) {
		super(agent, name, mode);
		this.z = z;
	}

	public Level(Agent agent, String name, ShapeDrawMode mode,  double z, boolean threeDimensional, boolean visible) {
		this(agent,name,mode,z);
		this.threeDimensional = threeDimensional;
		this.visible = visible;
	}

    /**
     * Calls initialize at the end, so a level built this way can no longer accept add calls.
     */
    public Level(Agent agent, String name, ShapeDrawMode mode,  double z, boolean threeDimensional, boolean visible, LevelMarkup... markups) {
        this(agent,name,mode,z);
        this.threeDimensional = threeDimensional;
        this.visible = visible;
        addAll(markups);
        initialize();
    }

	public void initialize() {
		super.initialize();
		// if there are two or more density maps, give an error that we have two different density maps of the same type
		List<DensityMapType> usedDensityTypes = new LinkedList<>();
		markups.stream().filter(m -> m instanceof DensityMap).map(d -> (DensityMap)d).forEach(dm -> {
			if (usedDensityTypes.contains(dm.getType())) {
				throw formatError(MessageTemplates.DUPLICATE_DENSITY_MAP_TYPE, super.getName(),dm.getType());
			} else {
				usedDensityTypes.add(dm.getType());
			}
		});
	}

    /**
     * Adds all given elements, see {@link #add(LevelElement)}.
     */
    public void addAll(LevelElement... elements) {
	    for (LevelElement lm : elements) {
            add(lm);
        }
    }

	/**
	 * Adds a markup to the level. Markups are also stored in a separate
	 * collection.
	 * 
	 * @param markup The markup that is being added.
	 */
	public void add(LevelMarkup markup) {
		// Adding after initialization fails here, before the markup is bound to this level or
		// stored in either list.
		requireNotInitialized();
		markup.setLevel(this);
		markups.add(markup);
		elements.add(markup);
	}

	/**
	 * General method for adding markups and shapes to the level.
	 * 
	 * @param element The shape or markup that is being added.
	 */
	public void add(LevelElement element) {
		// Routes markups through add(LevelMarkup), which is the only method that fills the markups
		// list.
		if (element instanceof LevelMarkup) {
			add((LevelMarkup) element);
		} else {
			requireNotInitialized();
			element.setLevel(this);
			elements.add(element);
		}
	}

	// setDensityMap waits for a DensityMap that is a LevelMarkup (the built 023 one is a ground markup)
	
	/**
	 * Returns the level height.
	 */
	public double getZ() {
		return z;
	}

    /**
     * A level is flat, so the height is the same at every x and y.
     */
    public double getZ(double x, double y) {
        return getZ();
    }

    public List<LevelGate> getGates() {
		return getMarkupsOf(LevelGate.class);
	}

	public List<Node> getNodes() {
		return getMarkupsOf(Node.class);
	}

	/**
	 * @deprecated Use the {@link #getNodes()} instead
	 */
	@Deprecated
	public List<AreaNode> getAreas() {
		return getMarkupsOf(AreaNode.class);
	}

	public List<AbstractWall> getWalls() {
		return getMarkupsOf(AbstractWall.class);
	}

	public List<TargetLine> getTargetLines() {
		return getMarkupsOf(TargetLine.class);
	}

	public List<PedFlowStatistics> getPedFlowStatistics() {
		return getMarkupsOf(PedFlowStatistics.class);
	}

	/**
	 * Returns the pedestrian density map.
	 * @deprecated use the {@link #getDensityMap(DensityMapType)} instead
	 */
	@Deprecated
	public DensityMap getDensityMap() {
		return getDensityMap(DensityMapType.PEDESTRIAN);
	}

	public List<DensityMap> getDensityMaps() {
		return getMarkupsOf(DensityMap.class);
	}

	public DensityMap getDensityMap(DensityMapType type) {
		// Because initialize allows at most one map per type, returning the first match returns
		// the only one; the result is null when no map has that type.
		requireInitialized();
		return markups.stream().filter(m -> m instanceof DensityMap).map(d -> (DensityMap) d).filter(d -> d.getType() == type).findFirst().orElse(null);
	}

	public List<Pathway> getPathways() {
		return getMarkupsOf(Pathway.class);
	}

	public List<ServiceBase<?, ?>> getServices() {
		return getMarkupsOf(ServiceBase.class);
	}

    public List<EscalatorGroup> getEscalators() {
	    return getMarkupsOf(EscalatorGroup.class);
    }

	public List<Lift<?>> getLifts() {
		return getMarkupsOf(Lift.class);
	}

	public List<Crane<?>> getCranes() {
		return getMarkupsOf(Crane.class);
	}

	public List<BulkConveyorBelt> getBulkConveyorBelts() {
		return getMarkupsOf(BulkConveyorBelt.class);
	}

	public List<Pipe> getPipes() {
		return getMarkupsOf(Pipe.class);
	}

	public List<StorageTank> getStorageTanks() {
		return getMarkupsOf(StorageTank.class);
	}

	public List<Network> getNetworks() {
		return getMarkupsOf(Network.class);
	}

	public List<ConveyorNetwork> getConveyorNetworks() {
		return getMarkupsOf(ConveyorNetwork.class);
	}

	public List<RailwayNetwork> getRailwayNetworks() {
		return getMarkupsOf(RailwayNetwork.class);
	}

	public List<RoadNetwork> getRoadNetworks() {
		return getMarkupsOf(RoadNetwork.class);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> getMarkupsOf(Class<? super T> clazz) {
		requireInitialized();
		return markups.stream().filter(m -> clazz.isInstance(m)).map(m -> (T) m).collect(Collectors.toList());
	}

	public List<Object> getShapes() {
		requireInitialized();
		// Returns every non-markup element in the order it was added.
		return elements.stream().filter(e -> !(e instanceof LevelMarkup)).collect(Collectors.toList());
	}

	@MireMexInternalAPI
	public List<Obstacle> getObstacles() {
		requireInitialized();
		// The first call collects obstacles and wraps them, and later calls return that same
		// unmodifiable list.
		if(obstacles == null){
			obstacles = new ArrayList<>();
			collectObstacles();
			obstacles = Collections.unmodifiableList(obstacles);
		}
		return obstacles;
	}

    @Override
    void afterInitialize() {
        super.afterInitialize();
	    // The GIS map is reordered before the markups are initialized and frozen; only the
	    // elements list is touched by this step.
	    moveGisMapBeforeEmbedded();

        markups.forEach(LevelMarkup::initializeInternal);
		// Once wrapped, the markups list rejects changes, and add is already blocked by
		// requireNotInitialized.
		markups = Collections.unmodifiableList(markups);
    }

	/**
	 * Moves the GIS map in front of the first embedded object presentation or
	 * agent population group
	 */
	private void moveGisMapBeforeEmbedded() {
		// Only the first element that is a GIS map, or a group holding one, is considered.
		int gisMapIndex = UtilitiesCollection.indexOfFirst(elements, e -> anyShapeMatches(e, s -> s instanceof ShapeGISMap));
		if (gisMapIndex < 0) {
			return;
		}

		int embeddedIndex = UtilitiesCollection.indexOfFirst(elements, e -> anyShapeMatches(e,
				s -> s instanceof ShapeEmbeddedObjectPresentation || s instanceof ShapeAgentPopulationGroup));
		if (embeddedIndex < 0) {
			return;
		}

		// For example, with elements [embedded, text, gisMap], index 2 is removed and reinserted
		// at 0, which gives [gisMap, embedded, text]; if the GIS map is already earlier, nothing
		// changes.
		if (gisMapIndex > embeddedIndex) {
			AggregatableAnimationElement gisMap = elements.remove(gisMapIndex);
			elements.add(embeddedIndex, gisMap);
		}
	}

	// Checks the object itself and, for groups, all nested shapes recursively
	private boolean anyShapeMatches(Object e, Predicate<Object> predicate) {
		// The element itself is tested first; only ShapeGroup contents are searched further, at
		// any nesting depth.
		if (predicate.apply(e)) {
			return true;
		}

		if (e instanceof ShapeGroup) {
			return ((ShapeGroup) e).getShapes().stream().anyMatch(gs -> anyShapeMatches(gs, predicate));
		}

		return false;
	}

    @MireMexInternalAPI
    public Stream<? extends AggregatableAnimationElement> elementsInternal() {
        return elements.stream();
    }

    private void collectObstacles() {
        obstacles.clear();
        // The collector gets every markup, then the matching escalator groups, and the combined
        // result is copied into the list that getObstacles later wraps.
        ObstacleCollector collector = new ObstacleCollector().addMarkups(markups);

	    escalatorGroups.stream()
			    .filter(eg -> eg.getUpperLevel() == this)
			    .forEach(eg -> collector.addEscalatorGroup(eg));

        obstacles.addAll(collector.getObstacles());
    }

    public Agent getSpace() {
        return owner;
    }

	@MireMexInternalAPI
    public void setDataSource(LevelDataSource dataSource) {
        // A null argument is rejected; passing the same instance again is a no-op, but a different
        // source after one is set throws.
        if (dataSource == null) {
            throw RuntimeErrors.formattedError(MessageTemplates.NULL_ARGUMENT, new Object[]{"dataSource"});
        }
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            throw RuntimeErrors.formattedError(MessageTemplates.DATA_SOURCE_ALREADY_SET, new Object[]{dataSource});
        }

        this.dataSource = dataSource;
    }

	public Collection<Agent> getPeds() {
		// Without a data source, the level reports no pedestrians rather than failing.
		if(dataSource == null) {
			return Collections.emptySet();
		}
		return dataSource.getPeds();
	}

	/**
	 * @deprecated Use {@link #pedestriansCount()} instead.
	 */
	@Deprecated
	public int size() {
		if(dataSource == null) {
			return 0;
		}
		return dataSource.size();
	}

	public int pedestriansCount() {
		// Gives the same result as the deprecated size.
		return dataSource == null ? 0 : dataSource.size();
	}

    void addEscalatorGroup(EscalatorGroup escalatorGroup) {
	    escalatorGroups.add(escalatorGroup);
    }

    void removeEscalatorGroup(EscalatorGroup escalatorGroup) {
	    escalatorGroups.remove(escalatorGroup);
    }

	@MireMexInternalAPI
	public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
		// Every level returns the continuous extension class, regardless of its content.
		return ExtAgentContinuous.class;
	}

	/**
	 * Returns the rectangle spanning all markups and, if enabled, all obstacles
	 */
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		BoundingRectangle result = new BoundingRectangle();
		// Starts from an empty rectangle and grows it with each markup's rectangle.
		markups.forEach(m -> result.add(m.getBoundingRectangle()));

		// When obstacles are included, getObstacles requires an initialized level, and both
		// endpoints of each obstacle are added to the rectangle.
		if (obstaclesEnabled) {
			getObstacles().forEach(o -> {
				result.add(o.getX1(), o.getY1());
				result.add(o.getX2(), o.getY2());
			});
		}
		return result;
	}
}
