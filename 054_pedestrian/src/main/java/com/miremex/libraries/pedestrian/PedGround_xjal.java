/*
 * Ties a pedestrian ground markup to the simulation by owning four helper agents and five growable
 * populations of descriptor agents. The helper agents are a walking grid, a layout manager, a
 * navigation mesh and an animator; the populations hold flow statistics, areas, density maps,
 * services and escalator groups. The managers are created at construction (or in
 * instantiateBaseStructure_xjal), then set up and created in doCreate and started in doStart.
 * loadSettings then reads the ground's markup, builds one descriptor per markup element through
 * lazy maps, builds obstacles, grid and mesh, and registers this block as the ground's data
 * source. addPed and removePed keep pedSet, the grid and area membership in step, and pedsView
 * exposes that set read-only.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.ExceededQueuePolicy;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundDataSource;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements GroundDataSource so that loadSettings can hand this block to ground.setDataSource,
 * letting the markup query pedestrians through getPeds.
 */
public class PedGround_xjal extends PedBlock_xjal implements GroundDataSource {

	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967663831130135L;

	/**
	 * Lazily filled cache of parameter names; being static, it is built by the first
	 * getParameterNames call and then shared by every instance.
	 */
	@SuppressWarnings("unused") @MireMexInternalCodegenAPI private static String[] parameterNames;
	/**
	 * Markup ground read throughout loadSettings for its scale, z, areas, escalators, services,
	 * flow statistics, density map and space; it defaults to null, so it must be assigned before
	 * loadSettings or addPed run.
	 */
	public Ground ground;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI public Ground _ground_DefaultValue_xjal() { return null; }
	/**
	 * Returns without side effects when the same reference is passed again; otherwise it stores
	 * the value, runs the change hook with the previous value, then onChange.
	 */
	public void set_ground(Ground var) { 	if(var == ground) return;
		Ground old = ground;
		ground = var;
		onChange_ground_xjal(old);
		onChange();
	}
	/**
	 * Runs the hook with the current value in the old-value slot, so the hook sees no difference
	 * between old and new.
	 */
	protected void onChange_ground() {
		onChange_ground_xjal(ground);
	}

	/**
	 *  @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected void onChange_ground_xjal(Ground oldValue) {
	}

	/**
	 * Base elevation in model units, set by updateZLevel from the ground's z divided by the
	 * animation scale; addPed stamps it onto every entering pedestrian and getBaseElevation
	 * returns it, and it stays 0.0 until loadSettings runs.
	 */
	private double zLevel;

	/**
	 * Neighbour range for grid queries, default 2; setGridManagerParameters copies it into the
	 * grid manager at doCreate, and later changes reach the manager only through the change hook.
	 */
	public int gridNeighourOffset;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI public int _gridNeighourOffset_DefaultValue_xjal() { return 2; }
	/**
	 * Ignores an equal value; otherwise stores it and runs the hook (which pushes it to the grid
	 * manager) before onChange.
	 */
	public void set_gridNeighourOffset(int var) { 	if(var == gridNeighourOffset) return;
		int old = gridNeighourOffset;
		gridNeighourOffset = var;
		onChange_gridNeighourOffset_xjal(old);
		onChange();
	}
	protected void onChange_gridNeighourOffset() {
		onChange_gridNeighourOffset_xjal(gridNeighourOffset);
	}

	/**
	 *  @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected void onChange_gridNeighourOffset_xjal(int oldValue) {
		// Forwards the new offset to the live grid manager, so this hook needs gridManager_xjal to
		// exist, which the Engine constructor or instantiateBaseStructure_xjal ensures.
		gridManager_xjal.set_neighourOffset(gridNeighourOffset);
	}

	/**
	 * Decompression setting for the navigation mesh, default positive infinity; copied to the mesh
	 * in setNavigationMeshParameters and forwarded on later changes by the hook.
	 */
	public double navMeshDecompression;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI public double _navMeshDecompression_DefaultValue_xjal() { return Double.POSITIVE_INFINITY; }
	/**
	 * Uses == on doubles, so NaN never counts as unchanged and every NaN assignment runs the hook
	 * and onChange.
	 */
	public void set_navMeshDecompression(double var) { 	if(var == navMeshDecompression) return;
		double old = navMeshDecompression;
		navMeshDecompression = var;
		onChange_navMeshDecompression_xjal(old);
		onChange();
	}
	protected void onChange_navMeshDecompression() {
		onChange_navMeshDecompression_xjal(navMeshDecompression);
	}

	/**
	 *  @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected void onChange_navMeshDecompression_xjal(double oldValue) {
		// Forwards the new decompression to the live navigation mesh manager; like the grid hook,
		// it requires the managers to have been created.
		navigationMeshManager_xjal.set_decompression(navMeshDecompression);
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		ground = _ground_DefaultValue_xjal();
		gridNeighourOffset = _gridNeighourOffset_DefaultValue_xjal();
		navMeshDecompression = _navMeshDecompression_DefaultValue_xjal();
	}

	/**
	* @return true if parameter name successfully set
	*/
	@Override
	@SuppressWarnings({ "unchecked", })
	public boolean setParameter(String name, Object value, boolean notify) {
		// With notify true a known name goes through its setter (hooks and onChange); with notify
		// false the field is written silently. Numeric values may be any Number subtype: a Double
		// 2.7 for gridNeighourOffset becomes 2 through intValue. Unknown names fall through to the
		// parent, and a value of the wrong type fails at the cast.
		switch(name) {
			case "ground":
				if( notify) set_ground((Ground)value);
				else ground = (Ground) value;
				return true;
			case "gridNeighourOffset":
				if( notify) set_gridNeighourOffset(((Number)value).intValue());
				else gridNeighourOffset = ((Number)value).intValue();
				return true;
			case "navMeshDecompression":
				if( notify) set_navMeshDecompression(((Number)value).doubleValue());
				else navMeshDecompression = ((Number)value).doubleValue();
				return true;
			default:
				return super.setParameter(name, value, notify);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public <T> T getParameter(String name) {
		// Primitives are boxed on the way out, so gridNeighourOffset comes back as an Integer and
		// navMeshDecompression as a Double; unknown names are answered by the parent.
		switch(name) {
			case "ground":
				return (T)ground;
			case "gridNeighourOffset":
				return (T)Integer.valueOf(gridNeighourOffset);
			case "navMeshDecompression":
				return (T)Double.valueOf(navMeshDecompression);
			default:
				return (T)super.getParameter(name);
		}
	}

	@Override
	public String[] getParameterNames() {
		// Built once from the parent's names with the three names of this class appended, then
		// cached in the static field so later calls return the same array.
		if(parameterNames == null) {
			ArrayList<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("ground");
			list.add("gridNeighourOffset");
			list.add("navMeshDecompression");
			PedGround_xjal.parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}

	/**
	 * @MireMexInternalCodegenAPI
	 * */
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = null;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@Override
	@MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() {
		// Descriptors are built on first call from the parent's map plus this class and cached in
		// a static field shared by all instances.
		if(elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(
				super.getElementDesciptors()
				, PedGround_xjal.class
				);
		}
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Matches by identity against the four manager fields and returns the field's name; any
		// other agent is named by the parent.
		if(agent == gridManager_xjal) return "gridManager_xjal";
		if(agent == layoutManager_xjal) return "layoutManager_xjal";
		if(agent == navigationMeshManager_xjal) return "navigationMeshManager_xjal";
		if(agent == animator_xjal) return "animator_xjal";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {

		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> population) {
		// Identity checks against the five population fields; any other list is named by the
		// parent.
		if(population == pedFlowStatistics_xjal) return "pedFlowStatistics_xjal";
		if(population == pedAreas_xjal) return "pedAreas_xjal";
		if(population == pedDensityMap_xjal) return "pedDensityMap_xjal";
		if(population == pedServices) return "pedServices";
		if(population == pedEscalators) return "pedEscalators";
		return super.getNameOf(population);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
		return super.getAnimationSettingsOf(population);
	}

	/**
	 * Insertion-ordered set of the pedestrians currently on this ground, filled by addPed and
	 * emptied by removePed; it is transient and readObject replaces it with a fresh empty set, so
	 * pedsView must be rebuilt after deserialization.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashSet<Agent> pedSet = new LinkedHashSet<>();
	/** Dynamic list of added flow statistics */
	@MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedFlowStatisticsDescriptor_xjal"
	)
	@SuppressWarnings("rawtypes")
	public _pedFlowStatistics_xjal_Population pedFlowStatistics_xjal = new _pedFlowStatistics_xjal_Population(this);

	/**
	 * Population of flow-statistics descriptors. The engine calls instantiateAgent,
	 * callSetupParameters and callCreate on it; instantiation goes through the owning block, which
	 * also appends the new agent to this list.
	 */
	@SuppressWarnings("rawtypes")
	public class _pedFlowStatistics_xjal_Population extends AgentArrayList<com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal> {
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967676397204738L;
		private PedGround_xjal pedGround;
		_pedFlowStatistics_xjal_Population(Agent owner) {
			super(owner);
			pedGround = PedGround_xjal.this;
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public PedFlowStatisticsDescriptor_xjal instantiateAgent(int index) {
			// Delegates to the block's factory, which both builds the agent and adds it to this
			// population, so the list grows here and not in a later step.
			return pedGround.instantiate_pedFlowStatistics_xjal_xjal(index);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedFlowStatisticsDescriptor_xjal agent, int index, TableInput table) {
			// Resets flowStatistics to the descriptor's default; the index and table arguments are
			// not used.
			setFlowStatisticsDefaults(agent);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedFlowStatisticsDescriptor_xjal agent, int index, TableInput table) {
			PedGround_xjal.doCreateFlowStatistics(agent);
		}


		/**
		* @MireMexInternalCodegenAPI
		*/
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			// Returns false, turning off presentation for members of this population.
			return false;
		}
	}

	/**
	 * The index is the population size before the factory appends the agent, so the first
	 * descriptor gets 0, the second 1, and so on. Defaults are applied, then create and start run
	 * in that order.
	 */
	public PedFlowStatisticsDescriptor_xjal add_pedFlowStatistics_xjal() {
		int index = pedFlowStatistics_xjal.size();
		PedFlowStatisticsDescriptor_xjal agent = instantiate_pedFlowStatistics_xjal_xjal(index);
		pedFlowStatistics_xjal.callSetupParameters(agent, index);
		pedFlowStatistics_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Marks the parameters as set and skips callSetupParameters, so the supplied markup is kept
	 * instead of being overwritten by the default before create and start.
	 */
	public PedFlowStatisticsDescriptor_xjal add_pedFlowStatistics_xjal(PedFlowStatistics flowStatistics) {
		int index = pedFlowStatistics_xjal.size();
		PedFlowStatisticsDescriptor_xjal agent = instantiate_pedFlowStatistics_xjal_xjal(index);
		agent.markParametersAreSet();
		agent.flowStatistics = flowStatistics;
		pedFlowStatistics_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Returns false and leaves the agent untouched when it is not in the population; otherwise it
	 * is detached from the flowchart and marked destroyed.
	 */
	public boolean remove_pedFlowStatistics_xjal(PedFlowStatisticsDescriptor_xjal agent) {
		if(!pedFlowStatistics_xjal._remove(agent)) return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedFlowStatisticsDescriptor_xjal instantiate_pedFlowStatistics_xjal_xjal(int index) {
		// Anonymous subclass whose only change is that database logging is switched off for every
		// logging type.
		com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal agent = new com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal(getEngine(), PedGround_xjal.this, pedFlowStatistics_xjal) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967676397204738L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
		// Appending here means the index the caller passed equals the agent's position in the
		// list, since it was read as the size just before this call.
		pedFlowStatistics_xjal._add(agent);
		return agent;
	}

	@SuppressWarnings({ "unused", })
	private void setUpFlowStatistics(PedFlowStatisticsDescriptor_xjal agent, int index) {
		// Applies defaults to an already created member; doCreate calls it for each member present
		// at creation time.
		PedGround_xjal.setFlowStatisticsDefaults(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createFlowStatistics(PedFlowStatisticsDescriptor_xjal agent, int index) {
		PedGround_xjal.doCreateFlowStatistics(agent);
	}

	private static void setFlowStatisticsDefaults(PedFlowStatisticsDescriptor_xjal agent) {
		// The only parameter of a flow-statistics descriptor is its markup, reset here to the
		// value the descriptor reports as default.
		agent.flowStatistics = agent._flowStatistics_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateFlowStatistics(PedFlowStatisticsDescriptor_xjal agent) {
		// Runs the descriptor's own creation logic; shared by the population hook and by doCreate.
		agent.create();
	}

	@SuppressWarnings("rawtypes")
	/** Dynamic list of added pedestrian areas */
	@MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedAreaDescriptor<Agent>"
	)
	public _pedAreas_xjal_Population pedAreas_xjal = new _pedAreas_xjal_Population(this);

	/**
	 * Population of area descriptors, with the same factory, setup and create hooks as the
	 * flow-statistics population but nine parameters to default.
	 */
	@SuppressWarnings("rawtypes")
	public class _pedAreas_xjal_Population extends AgentArrayList<com.miremex.libraries.pedestrian.PedAreaDescriptor<Agent>> {
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967676397204742L;
		private PedGround_xjal pedGround;
		_pedAreas_xjal_Population(Agent owner) {
			super(owner);
			pedGround = PedGround_xjal.this;
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public PedAreaDescriptor<Agent> instantiateAgent(int index) {
			return pedGround.instantiate_pedAreas_xjal_xjal(index);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedAreaDescriptor<Agent> agent, int index, TableInput table) {
			// Applies all nine area defaults; the table argument is not read.
			setAreaDescriptorDefaults(agent);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedAreaDescriptor<Agent> agent, int index, TableInput table) {
			PedGround_xjal.doCreateAreaDescriptor(agent);
		}


		/**
		* @MireMexInternalCodegenAPI
		*/
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}

	/**
	 * Creates an area descriptor with every parameter at its default, then creates and starts it;
	 * createAreaDescriptor sets the location area only after this returns.
	 */
	public PedAreaDescriptor<Agent> add_pedAreas_xjal() {
		int index = pedAreas_xjal.size();
		PedAreaDescriptor<Agent> agent = instantiate_pedAreas_xjal_xjal(index);
		pedAreas_xjal.callSetupParameters(agent, index);
		pedAreas_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Sets all nine parameters directly after marking them as set, so default setup is skipped and
	 * create sees exactly these values.
	 */
	public PedAreaDescriptor<Agent> add_pedAreas_xjal(AreaNode locationArea, boolean speedIsLimited,
			double maximumSpeed, boolean speedIsMultiplied, double speedFactor, boolean isMoving, double movingSpeed,
			boolean enableAccessControl, double throughput) {
		int index = pedAreas_xjal.size();
		PedAreaDescriptor<Agent> agent = instantiate_pedAreas_xjal_xjal(index);
		agent.markParametersAreSet();
		agent.locationArea = locationArea;
		agent.speedIsLimited = speedIsLimited;
		agent.maximumSpeed = maximumSpeed;
		agent.speedIsMultiplied = speedIsMultiplied;
		agent.speedFactor = speedFactor;
		agent.isMoving = isMoving;
		agent.movingSpeed = movingSpeed;
		agent.enableAccessControl = enableAccessControl;
		agent.throughput = throughput;
		pedAreas_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Returns false for an agent not in the population; otherwise detaches and destroys it.
	 */
	public boolean remove_pedAreas_xjal(PedAreaDescriptor<Agent> agent) {
		if(!pedAreas_xjal._remove(agent)) return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedAreaDescriptor<Agent> instantiate_pedAreas_xjal_xjal(int index) {
		// Creates an area descriptor owned by this block inside pedAreas_xjal, with database
		// logging turned off, and appends it to the list.
		com.miremex.libraries.pedestrian.PedAreaDescriptor<Agent> agent = new com.miremex.libraries.pedestrian.PedAreaDescriptor<Agent>(getEngine(), PedGround_xjal.this, pedAreas_xjal) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967676397204742L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
		pedAreas_xjal._add(agent);
		return agent;
	}

	@SuppressWarnings({ "unused", })
	private void setUpAreaDescriptor(PedAreaDescriptor<Agent> agent, int index) {
		PedGround_xjal.setAreaDescriptorDefaults(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createAreaDescriptorAgent(PedAreaDescriptor<Agent> agent, int index) {
		PedGround_xjal.doCreateAreaDescriptor(agent);
	}

	/**
	 * Copies each of the nine parameters from the descriptor's own default getter, so the defaults
	 * live in the descriptor class, not here.
	 */
	private static void setAreaDescriptorDefaults(PedAreaDescriptor<Agent> agent) {
		agent.locationArea = agent._locationArea_DefaultValue_xjal();
		agent.speedIsLimited = agent._speedIsLimited_DefaultValue_xjal();
		agent.maximumSpeed = agent._maximumSpeed_DefaultValue_xjal();
		agent.speedIsMultiplied = agent._speedIsMultiplied_DefaultValue_xjal();
		agent.speedFactor = agent._speedFactor_DefaultValue_xjal();
		agent.isMoving = agent._isMoving_DefaultValue_xjal();
		agent.movingSpeed = agent._movingSpeed_DefaultValue_xjal();
		agent.enableAccessControl = agent._enableAccessControl_DefaultValue_xjal();
		agent.throughput = agent._throughput_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateAreaDescriptor(PedAreaDescriptor<Agent> agent) {
		agent.create();
	}

	/** Pedestrian movement representation in animation */
	public PedGroundAnimator_xjal animator_xjal;

	/**
	* @MireMexInternalCodegenAPI
	*/
	protected PedGroundAnimator_xjal instantiate_animator_xjal_xjal() {
		// Creates the animator owned by this block with no population; database logging is turned
		// off.
		return new com.miremex.libraries.pedestrian.PedGroundAnimator_xjal(getEngine(), PedGround_xjal.this, null) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967866768089367L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
	}

	@SuppressWarnings({ "unused", })
	private void setUpAnimator(PedGroundAnimator_xjal agent) {
		setAnimatorParameters(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createAnimator(PedGroundAnimator_xjal agent) {
		PedGround_xjal.doCreateAnimator(agent);
	}

	private void setAnimatorParameters(PedGroundAnimator_xjal agent) {
		// The animator's only parameter is the back-reference to this ground block.
		agent.ground = PedGround_xjal.this;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateAnimator(PedGroundAnimator_xjal agent) {
		agent.create();
	}

	/** Dynamic list of added density maps */
	@MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedDensityMap_xjal"
	)
	@SuppressWarnings("rawtypes")
	public _pedDensityMap_xjal_Population pedDensityMap_xjal = new _pedDensityMap_xjal_Population(this);

	@SuppressWarnings("rawtypes")
	public class _pedDensityMap_xjal_Population extends AgentArrayList<com.miremex.libraries.pedestrian.PedDensityMap_xjal> {
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967869720027395L;
		private PedGround_xjal pedGround;
		_pedDensityMap_xjal_Population(Agent owner) {
			super(owner);
			pedGround = PedGround_xjal.this;
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public PedDensityMap_xjal instantiateAgent(int index) {
			return pedGround.instantiate_pedDensityMap_xjal_xjal(index);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedDensityMap_xjal agent, int index, TableInput table) {
			setDensityMapDefaults(agent);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedDensityMap_xjal agent, int index, TableInput table) {
			PedGround_xjal.doCreateDensityMap(agent);
		}


		/**
		* @MireMexInternalCodegenAPI
		*/
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}

	/**
	 * Creates a density map with default markup, then creates and starts it.
	 */
	public PedDensityMap_xjal add_pedDensityMap_xjal() {
		int index = pedDensityMap_xjal.size();
		PedDensityMap_xjal agent = instantiate_pedDensityMap_xjal_xjal(index);
		pedDensityMap_xjal.callSetupParameters(agent, index);
		pedDensityMap_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Keeps the given markup by marking parameters as set so defaults are not applied before
	 * create and start.
	 */
	public PedDensityMap_xjal add_pedDensityMap_xjal(DensityMap markup) {
		int index = pedDensityMap_xjal.size();
		PedDensityMap_xjal agent = instantiate_pedDensityMap_xjal_xjal(index);
		agent.markParametersAreSet();
		agent.markup = markup;
		pedDensityMap_xjal.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Returns false when the agent is not a member; otherwise detaches and destroys it.
	 */
	public boolean remove_pedDensityMap_xjal(PedDensityMap_xjal agent) {
		if(!pedDensityMap_xjal._remove(agent)) return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedDensityMap_xjal instantiate_pedDensityMap_xjal_xjal(int index) {
		// Appends the new agent to pedDensityMap_xjal, so its position equals the index passed in.
		com.miremex.libraries.pedestrian.PedDensityMap_xjal agent = new com.miremex.libraries.pedestrian.PedDensityMap_xjal(getEngine(), PedGround_xjal.this, pedDensityMap_xjal) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967869720027395L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
		pedDensityMap_xjal._add(agent);
		return agent;
	}

	@SuppressWarnings({ "unused", })
	private void setUpDensityMap(PedDensityMap_xjal agent, int index) {
		PedGround_xjal.setDensityMapDefaults(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createDensityMapAgent(PedDensityMap_xjal agent, int index) {
		PedGround_xjal.doCreateDensityMap(agent);
	}

	private static void setDensityMapDefaults(PedDensityMap_xjal agent) {
		// Resets the markup reference to the density map's default.
		agent.markup = agent._markup_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateDensityMap(PedDensityMap_xjal agent) {
		agent.create();
	}

	/** Dynamic list of added passengers services */
	@MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedServices_xjal<Agent>"
	)
	@SuppressWarnings("rawtypes")
	public _pedServices_Population pedServices = new _pedServices_Population(this);

	@SuppressWarnings("rawtypes")
	public class _pedServices_Population extends AgentArrayList<com.miremex.libraries.pedestrian.PedServices_xjal<Agent>> {
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967870806417491L;
		private PedGround_xjal pedGround;
		_pedServices_Population(Agent owner) {
			super(owner);
			pedGround = PedGround_xjal.this;
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public PedServices_xjal<Agent> instantiateAgent(int index) {
			return pedGround.instantiate_pedServices_xjal(index);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedServices_xjal<Agent> agent, int index, TableInput table) {
			setServicesDefaults(agent);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedServices_xjal<Agent> agent, int index, TableInput table) {
			PedGround_xjal.doCreateServices(agent);
		}


		/**
		* @MireMexInternalCodegenAPI
		*/
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}

	/**
	 * Creates a service descriptor with default markup, then creates and starts it.
	 */
	public PedServices_xjal<Agent> add_pedServices() {
		int index = pedServices.size();
		PedServices_xjal<Agent> agent = instantiate_pedServices_xjal(index);
		pedServices.callSetupParameters(agent, index);
		pedServices.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Uses the given service markup and skips the default setup before create and start.
	 */
	public PedServices_xjal<Agent> add_pedServices(ServiceBase markup) {
		int index = pedServices.size();
		PedServices_xjal<Agent> agent = instantiate_pedServices_xjal(index);
		agent.markParametersAreSet();
		agent.markup = markup;
		pedServices.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Returns false for a non-member; otherwise detaches and destroys the descriptor.
	 */
	public boolean remove_pedServices(PedServices_xjal<Agent> agent) {
		if(!pedServices._remove(agent)) return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedServices_xjal<Agent> instantiate_pedServices_xjal(int index) {
		// Appends the new service descriptor to pedServices before returning it.
		com.miremex.libraries.pedestrian.PedServices_xjal<Agent> agent = new com.miremex.libraries.pedestrian.PedServices_xjal<Agent>(getEngine(), PedGround_xjal.this, pedServices) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967870806417491L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
		pedServices._add(agent);
		return agent;
	}

	@SuppressWarnings({ "unused", })
	private void setUpServices(PedServices_xjal<Agent> agent, int index) {
		PedGround_xjal.setServicesDefaults(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createServicesAgent(PedServices_xjal<Agent> agent, int index) {
		PedGround_xjal.doCreateServices(agent);
	}

	private static void setServicesDefaults(PedServices_xjal<Agent> agent) {
		// Resets the service markup to the descriptor's default.
		agent.markup = agent._markup_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateServices(PedServices_xjal<Agent> agent) {
		agent.create();
	}

	/** Dynamic list of added escalator groups */
	@MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedEscalators_xjal<Agent>"
	)
	@SuppressWarnings("rawtypes")
	public _pedEscalators_Population pedEscalators = new _pedEscalators_Population(this);

	@SuppressWarnings("rawtypes")
	public class _pedEscalators_Population extends AgentArrayList<com.miremex.libraries.pedestrian.PedEscalators_xjal<Agent>> {
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967865441629442L;
		private PedGround_xjal pedGround;
		_pedEscalators_Population(Agent owner) {
			super(owner);
			pedGround = PedGround_xjal.this;
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public PedEscalators_xjal<Agent> instantiateAgent(int index) {
			return pedGround.instantiate_pedEscalators_xjal(index);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedEscalators_xjal<Agent> agent, int index, TableInput table) {
			setEscalatorsDefaults(agent);
		}

		/**
		* @MireMexInternalCodegenAPI
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedEscalators_xjal<Agent> agent, int index, TableInput table) {
			PedGround_xjal.doCreateEscalators(agent);
		}


		/**
		* @MireMexInternalCodegenAPI
		*/
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}

	/**
	 * Creates an escalator descriptor with default markup, then creates and starts it.
	 */
	public PedEscalators_xjal<Agent> add_pedEscalators() {
		int index = pedEscalators.size();
		PedEscalators_xjal<Agent> agent = instantiate_pedEscalators_xjal(index);
		pedEscalators.callSetupParameters(agent, index);
		pedEscalators.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Uses the given escalator group and skips default setup before create and start.
	 */
	public PedEscalators_xjal<Agent> add_pedEscalators(EscalatorGroup markup) {
		int index = pedEscalators.size();
		PedEscalators_xjal<Agent> agent = instantiate_pedEscalators_xjal(index);
		agent.markParametersAreSet();
		agent.markup = markup;
		pedEscalators.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Returns false for a non-member; otherwise detaches and destroys it.
	 */
	public boolean remove_pedEscalators(PedEscalators_xjal<Agent> agent) {
		if(!pedEscalators._remove(agent)) return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedEscalators_xjal<Agent> instantiate_pedEscalators_xjal(int index) {
		// Appends the new escalator descriptor to pedEscalators before returning it.
		com.miremex.libraries.pedestrian.PedEscalators_xjal<Agent> agent = new com.miremex.libraries.pedestrian.PedEscalators_xjal<Agent>(getEngine(), PedGround_xjal.this, pedEscalators) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967865441629442L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
		pedEscalators._add(agent);
		return agent;
	}

	@SuppressWarnings({ "unused", })
	private void setUpEscalators(PedEscalators_xjal<Agent> agent, int index) {
		PedGround_xjal.setEscalatorsDefaults(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createEscalatorsAgent(PedEscalators_xjal<Agent> agent, int index) {
		PedGround_xjal.doCreateEscalators(agent);
	}

	private static void setEscalatorsDefaults(PedEscalators_xjal<Agent> agent) {
		// Resets the escalator-group markup to the descriptor's default.
		agent.markup = agent._markup_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateEscalators(PedEscalators_xjal<Agent> agent) {
		agent.create();
	}

	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = _FunctionsLabel_Font;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _FunctionsLabel_Font;

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI public int[] getShapeGroupContent(int shapeIndex) {
		// Group 0 is this block's presentation, answered with the joined id list; other groups go
		// to the parent.
		switch(shapeIndex) {
		case 0:
			return PedGround_xjal._presentation_content;
		default:
			return super.getShapeGroupContent(shapeIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI protected final static int _ParametersLabel = 2;
	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI protected final static int _FunctionsLabel = 3;
	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI protected final static int _VariablesLabel = 4;
	/**
	 * Shape ids continue after the three label ids 2 to 4; the next free id is 8.
	 */
	protected final static int polyline2 = 5;
	protected final static int polyline = 6;
	protected final static int oval = 7;
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected final static int _SHAPE_NEXT_ID_xjal = 8;
	/**
	 * The parent's presentation ids followed by the three label ids, so the labels belong to the
	 * presentation group while the two polylines and the oval are used only by the icon.
	 */
	@MireMexInternalCodegenAPI protected final static int[] _presentation_content = joinArrays_xjal(false, false,
	PedBlock_xjal._presentation_content,
	new int[] {
		_ParametersLabel,
		_FunctionsLabel,
		_VariablesLabel
	});
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal() {
		// Six x offsets for polyline2; with the shape origin (-15, -10) from getShapeX/getShapeY
		// they give the closed outline x = -15, -20, -15, 15, 20, 15, which spans 40 units wide.
		return new double[] {
		0,
		-5,
		0,
		30,
		35,
		30,
		};
	}
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal() {
		// Paired with the x offsets: y = -10, 0, 10, 10, 0, -10 from origin -10, so the outline is
		// 20 units tall; the array lengths must stay equal to the 6 that getShapeNPoints reports.
		return new double[] {
		0,
		10,
		20,
		20,
		10,
		0,
		};
	}
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Four x offsets for polyline; from origin x -10 they give -10, -10, 10, 10.
		return new double[] {
		0,
		0,
		20,
		20,
		};
	}
	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		// With origin y 5 the points sit at y 5, -5, -5, 5, giving a closed 20 by 10 box; the
		// count must match the 4 in getShapeNPoints.
		return new double[] {
		0,
		-10,
		-10,
		0,
		};
	}
	/**
	 * Text labels created hidden in createLabels and returned through getPersistentShape by their
	 * ids.
	 */
	protected ShapeText FunctionsLabel;
	protected ShapeText ParametersLabel;
	protected ShapeText VariablesLabel;
	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int index) {
		// Maps a label id to its ShapeText instance; ids not handled here go to the parent.
		switch(index) {
		case _FunctionsLabel:
			return FunctionsLabel;
		case _ParametersLabel:
			return ParametersLabel;
		case _VariablesLabel:
			return VariablesLabel;
		default:
			return super.getPersistentShape(index);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		// A null shape has no name. An exception from any check returns null at once instead of
		// asking the parent.
		if(shape == null) return null;
		try {
			String name;
			if((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) return name;
			if((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) return name;
			if((name = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null) return name;
		} catch(Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeIndex) {
		// Names for the three icon shapes; every other id is named by the parent.
		switch(shapeIndex) {
			case polyline2:
				return "polyline2";
			case polyline:
				return "polyline";
			case oval:
				return "oval";
			default:
				return super.getNameOfShape(shapeIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", "rawtypes"})
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeIndex) {
		// Both polylines report the polyline type and the oval the oval type.
		switch(shapeIndex) {
			case polyline:
				return SHAPE_POLYLINE;
			case polyline2:
				return SHAPE_POLYLINE;
			case oval:
				return SHAPE_OVAL;
			default:
				return super.getShapeType(shapeIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeIndex, int pointIndex) {
		// Each icon shape has a single origin, so pointIndex is ignored; polyline starts at (-10,
		// 5), polyline2 at (-15, -10), and the oval is centred at 0.
		switch(shapeIndex) {
			case polyline:
				return -10.0;
			case polyline2:
				return -15.0;
			case oval:
				return 0.0;
			default:
				return super.getShapeX(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeIndex, int pointIndex) {
		switch(shapeIndex) {
			case polyline:
				return 5.0;
			case polyline2:
				return -10.0;
			case oval:
				return 0.0;
			default:
				return super.getShapeY(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeIndex, int pointIndex) {
		// The oval returns null for its line color, so only its fill is set; polyline2 has a dark
		// green outline and polyline a black one.
		switch(shapeIndex) {
			case polyline:
				return UtilitiesColor.black;
			case polyline2:
				return UtilitiesColor.darkOliveGreen;
			case oval:
				return null;
			default:
				return super.getShapeLineColor(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeIndex, int pointIndex) {
		// polyline has no case and takes the parent's fill; polyline2 is filled yellow-green and
		// the oval dark olive green.
		switch(shapeIndex) {
			case polyline2:
				return UtilitiesColor.yellowGreen;
			case oval:
				return UtilitiesColor.darkOliveGreen;
			default:
				return super.getShapeFillColor(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeIndex, int pointIndex) {
		// All three icon shapes are drawn with solid lines.
		switch(shapeIndex) {
			case polyline:
				return LINE_STYLE_SOLID;
			case polyline2:
				return LINE_STYLE_SOLID;
			case oval:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeIndex, int pointIndex) {
		// Oval width and height of 6 are twice the radius of 3 returned by getShapeRadiusX.
		switch(shapeIndex) {
			case oval:
				return 6.0;
			default:
				return super.getShapeWidth(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeIndex, int pointIndex) {
		switch(shapeIndex) {
			case oval:
				return 6.0;
			default:
				return super.getShapeHeight(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeIndex, int pointIndex) {
		switch(shapeIndex) {
			case oval:
				return 3.0;
			default:
				return super.getShapeRadiusX(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeIndex, int pointIndex) {
		switch(shapeIndex) {
			case oval:
				// The Y radius repeats the X radius, so the oval is a circle of radius 3.
				return getShapeRadiusX(shapeIndex, pointIndex);
			default:
				return super.getShapeRadiusY(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeIndex, int pointIndex) {
		// Point counts must match the lengths of the offset arrays: 4 for polyline and 6 for
		// polyline2.
		switch(shapeIndex) {
			case polyline:
				return 4;
			case polyline2:
				return 6;
			default:
				return super.getShapeNPoints(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeIndex, int pointIndex) {
		// Both polylines are closed, so the last point joins the first.
		switch(shapeIndex) {
			case polyline2:
				return true;
			case polyline:
				return true;
			default:
				return super.isShapeClosed(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeIndex, int pointIndex) {
		// Returns the shared static arrays without copying, so callers must not modify them.
		switch(shapeIndex) {
			case polyline:
				return _polyline_pointsDX;
			case polyline2:
				return _polyline2_pointsDX;
			default:
				return super.getShapePointsDx(shapeIndex, pointIndex);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings({ "unused", })
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeIndex, int pointIndex) {
		// Same sharing applies to the y offsets.
		switch(shapeIndex) {
			case polyline:
				return _polyline_pointsDY;
			case polyline2:
				return _polyline2_pointsDY;
			default:
				return super.getShapePointsDy(shapeIndex, pointIndex);
		}
	}

	@MireMexInternalCodegenAPI private void createLabels() {
		// Labels sit on one row at y 60, at x 70, 370 and 670, and each is hidden right after it
		// is built.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters",  _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, UtilitiesColor.gray, "Functions",  _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Variables",  _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void initStaticPresentation() {
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel _panel, Graphics2D _g, boolean _isPrint) {
		// Function entries are skipped when printing; they are drawn at x 700 and y 100, 120 and
		// 1060.
		final
		boolean drawFunction = !_isPrint;
		if(drawFunction) drawFunction(_panel, _g, 700, 100, 10, 0, "getPeds");
		if(drawFunction) drawFunction(_panel, _g, 700, 1060, 10, 0, "readCustomData");
		if(drawFunction) drawFunction(_panel, _g, 700, 120, 10, 0, "size");
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel _panel, Graphics2D _g, boolean _isPrint) {
		final
		boolean drawPlainVariable = !_isPrint;
		// The animationScale entry is drawn at (400, 160), the same point that
		// handleAnimationScaleClick tests, so changing one needs the other changed too.
		if(drawPlainVariable) drawPlainVariable(_panel, _g, 400, 160, 10, 0, "animationScale", animationScale, false);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _isIcon, boolean _isPrint) {
		// Draws the inherited elements first, then this block's parameter and function entries on
		// top.
		super.drawModelElements(_panel, _g, _isIcon, true);
		drawParameters(_panel, _g, _isIcon);
		drawFunctions(_panel, _g, _isIcon);
	}

	/**
	* Opens the inspect window of animationScale when its drawn variable is clicked
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private boolean handleAnimationScaleClick(Panel _panel, double _x, double _y, boolean _isPrint) {
		// A click inside the element drawn at (400, 160) opens an inspect window for
		// animationScale and reports the click as handled.
		if(!_isPrint && modelElementContains(_x, _y, 400.0, 160.0)) {
			_panel.addInspect(400.0, 160.0, this, "animationScale");
			return true;
		}
		return false;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _leftButton, boolean _isPrint) {
		// A handled click stops here; otherwise the parent processes it.
		if(handleAnimationScaleClick(_panel, _x, _y, _leftButton)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _leftButton, true);
	}

	/**
	* @param owner The agent that directly contains this agent in the topology/library
	* @param population If owner is a collection or this agent is in population, this is the collection/population. Otherwise it is null.
	*/
	public PedGround_xjal(Engine engine, Agent owner, AgentList<? extends PedGround_xjal> population) {
		// Managers are created in the constructor so that the change hooks, which call into the
		// grid manager and navigation mesh, have targets from the start.
		super(engine, owner, population);
		createLabels();

		createManagers();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Recreates the four managers as part of the base structure; the no-argument and parameter
		// constructors only build labels, so this is where such instances get their managers.
		super.instantiateBaseStructure_xjal();
		createManagers();
	}

	@MireMexInternalCodegenAPI
	private void createManagers() {
		// Each manager is created with this block as owner and no population, and is only
		// instantiated here; parameters, create and start come later in doCreate and doStart.
		gridManager_xjal = instantiate_gridManager_xjal_xjal();
		layoutManager_xjal = instantiate_layoutManager_xjal_xjal();
		navigationMeshManager_xjal = instantiate_navigationMeshManager_xjal_xjal();
		animator_xjal = instantiate_animator_xjal_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initStaticStructure() {
	}

	/** Walking grid, automatically created (needed for navigation) */
	public PedGroundGridManager_xjal gridManager_xjal;

	/**
	* @MireMexInternalCodegenAPI
	*/
	protected PedGroundGridManager_xjal instantiate_gridManager_xjal_xjal() {
		// Grid manager subclass with database logging turned off.
		return new com.miremex.libraries.pedestrian.PedGroundGridManager_xjal(getEngine(), PedGround_xjal.this, null) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967660626686978L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
	}

	@SuppressWarnings({ "unused", })
	private void setUpGridManager(PedGroundGridManager_xjal agent) {
		setGridManagerParameters(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createGridManager(PedGroundGridManager_xjal agent) {
		PedGround_xjal.doCreateGridManager(agent);
	}

	private void setGridManagerParameters(PedGroundGridManager_xjal agent) {
		// The grid manager receives the ground back-reference, its own default cell size and
		// offset, and this block's current neighbour offset.
		agent.ground = PedGround_xjal.this;
		agent.cellSize = agent._cellSize_DefaultValue_xjal();
		agent.neighourOffset = gridNeighourOffset;
		agent.offset = agent._offset_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateGridManager(PedGroundGridManager_xjal agent) {
		agent.create();
	}

	/** Ground layout manager, automatically created (needed for navigation) */
	public PedGroundLayoutManager_xjal layoutManager_xjal;

	/**
	* @MireMexInternalCodegenAPI
	*/
	protected PedGroundLayoutManager_xjal instantiate_layoutManager_xjal_xjal() {
		// Layout manager subclass with database logging turned off.
		return new com.miremex.libraries.pedestrian.PedGroundLayoutManager_xjal(getEngine(), PedGround_xjal.this, null) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967680675460163L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
	}

	@SuppressWarnings({ "unused", })
	private void setUpLayoutManager(PedGroundLayoutManager_xjal agent) {
		setLayoutManagerParameters(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createLayoutManager(PedGroundLayoutManager_xjal agent) {
		PedGround_xjal.doCreateLayoutManager(agent);
	}

	private void setLayoutManagerParameters(PedGroundLayoutManager_xjal agent) {
		// The layout manager takes only its own defaults apart from the ground back-reference.
		agent.ground = PedGround_xjal.this;
		agent.segmentSize = agent._segmentSize_DefaultValue_xjal();
		agent.snapDistance = agent._snapDistance_DefaultValue_xjal();
		agent.offset = agent._offset_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateLayoutManager(PedGroundLayoutManager_xjal agent) {
		agent.create();
	}

	/** Navigation mesh, automatically created (needed for navigation) */
	public PedGroundNavigationMesh_xjal navigationMeshManager_xjal;

	/**
	* @MireMexInternalCodegenAPI
	*/
	protected PedGroundNavigationMesh_xjal instantiate_navigationMeshManager_xjal_xjal() {
		// Navigation mesh subclass with database logging turned off.
		return new com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal(getEngine(), PedGround_xjal.this, null) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2967680686667015L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			private PedGround_xjal pedGround;
		};
	}

	@SuppressWarnings({ "unused", })
	private void setUpNavigationMesh(PedGroundNavigationMesh_xjal agent) {
		setNavigationMeshParameters(agent);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void createNavigationMesh(PedGroundNavigationMesh_xjal agent) {
		PedGround_xjal.doCreateNavigationMesh(agent);
	}

	private void setNavigationMeshParameters(PedGroundNavigationMesh_xjal agent) {
		// Only the decompression value comes from this block; the obstacle offsets and grid cell
		// size are the mesh's defaults.
		agent.ground = PedGround_xjal.this;
		agent.obstacleMinOffset = agent._obstacleMinOffset_DefaultValue_xjal();
		agent.obstacleDefaultOffset = agent._obstacleDefaultOffset_DefaultValue_xjal();
		agent.decompression = navMeshDecompression;
		agent.gridCellSize = agent._gridCellSize_DefaultValue_xjal();
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private static void doCreateNavigationMesh(PedGroundNavigationMesh_xjal agent) {
		agent.create();
	}

	/**
	 * The stream is not read. Because pedsView is transient, deserialization leaves it null and
	 * readObject replaces pedSet, so this rebuilds the view over the new set; without it getPeds
	 * returns null and size throws.
	 */
	public void readCustomData(ObjectInputStream _in)  {
		pedsView = Collections.unmodifiableSet(pedSet);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@MireMexInternalCodegenAPI
	private void instantiateInitialAgents() {
		for(int i = pedFlowStatistics_xjal.size(); i < 0; i++) {
			instantiate_pedFlowStatistics_xjal_xjal(i);
		}
		for(int i = pedAreas_xjal.size(); i < 0; i++) {
			instantiate_pedAreas_xjal_xjal(i);
		}
		for(int i = pedDensityMap_xjal.size(); i < 0; i++) {
			instantiate_pedDensityMap_xjal_xjal(i);
		}
		for(int i = pedServices.size(); i < 0; i++) {
			instantiate_pedServices_xjal(i);
		}
		for(int i = pedEscalators.size(); i < 0; i++) {
			instantiate_pedEscalators_xjal(i);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Order: parent creation, plain variables, icon, then set up and create the grid, layout,
		// mesh and animator in that order, then defaults and create for every member already in
		// the five populations.
		super.doCreate();

		instantiateInitialAgents();
		initializePlainVariables();

		// create model element illustration
		icon.initialize_xjal(false, true, new Object[] {
			polyline2,
			polyline,
			oval
		});

		instantiateInitialAgents();

		// Each manager gets its parameters before its create call, so the grid manager sees the
		// current gridNeighourOffset and the mesh the current navMeshDecompression.
		setUpGridManager(gridManager_xjal);
		createGridManager(gridManager_xjal);
		setUpLayoutManager(layoutManager_xjal);
		createLayoutManager(layoutManager_xjal);
		setUpNavigationMesh(navigationMeshManager_xjal);
		createNavigationMesh(navigationMeshManager_xjal);
		setUpAnimator(animator_xjal);
		createAnimator(animator_xjal);
		// Members present at this point have their parameters reset to defaults before creation,
		// so values assigned to them earlier are overwritten.
		for(int i = 0; i < pedFlowStatistics_xjal.size(); i++) {
			setUpFlowStatistics(pedFlowStatistics_xjal.get(i), i);
			createFlowStatistics(pedFlowStatistics_xjal.get(i), i);
		}
		for(int i = 0; i < pedAreas_xjal.size(); i++) {
			setUpAreaDescriptor(pedAreas_xjal.get(i), i);
			createAreaDescriptorAgent(pedAreas_xjal.get(i), i);
		}
		for(int i = 0; i < pedDensityMap_xjal.size(); i++) {
			setUpDensityMap(pedDensityMap_xjal.get(i), i);
			createDensityMapAgent(pedDensityMap_xjal.get(i), i);
		}
		for(int i = 0; i < pedServices.size(); i++) {
			setUpServices(pedServices.get(i), i);
			createServicesAgent(pedServices.get(i), i);
		}
		for(int i = 0; i < pedEscalators.size(); i++) {
			setUpEscalators(pedEscalators.get(i), i);
			createEscalatorsAgent(pedEscalators.get(i), i);
		}

		// Initial conditions run last, after every embedded agent has been created.
		this.setupInitialConditions_xjal(PedGround_xjal.class);

	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@SuppressWarnings("deprecation")
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Only an extension that is both spatial-metric and space-typed gets a speed, 1/60 metres
		// per second.
		if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0/60, MPS);
		}
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Starts the parent, then every member of the five populations, then the four managers in
		// creation order.
		super.doStart();

		for(Iterator<?> iter = pedFlowStatistics_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.start();
		}

		for(Iterator<?> iter = pedAreas_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.start();
		}

		for(Iterator<?> iter = pedDensityMap_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.start();
		}

		for(Iterator<?> iter = pedServices.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.start();
		}

		for(Iterator<?> iter = pedEscalators.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.start();
		}

		gridManager_xjal.start();
		layoutManager_xjal.start();
		navigationMeshManager_xjal.start();
		animator_xjal.start();

	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Reapplies this block's plain-variable initial values after the parent's.
		super.setupPlainVariables_xjal();
		initializePlainVariables();
	}

	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	private void initializePlainVariables() {
		// The unmodifiable view reads through to pedSet, so later addPed and removePed calls show
		// up in getPeds without rebuilding it.
		pedsView = Collections.unmodifiableSet(pedSet);

		// NaN marks the scale as unset until loadSettings reads it from the settings; any length
		// conversion before then yields NaN.
		animationScale = Double.NaN;
	}

	/**
	 * Returns the owner when it is a PedSettings, otherwise null.
	 */
	public PedSettings get_PedSettings() {
		Agent agent = getOwner();
		return agent instanceof PedSettings ? (PedSettings)agent : null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The parent may return null, in which case a fresh list holds the four managers and the
		// five populations.
		List<Object> list = super.getEmbeddedObjects();
		if( list == null)
		{
			list = new LinkedList<>();
		}
		list.add(gridManager_xjal);
		list.add(layoutManager_xjal);
		list.add(navigationMeshManager_xjal);
		list.add(pedFlowStatistics_xjal);
		list.add(pedAreas_xjal);
		list.add(animator_xjal);
		list.add(pedDensityMap_xjal);
		list.add(pedServices);
		list.add(pedEscalators);
		return list;
	}

	/**
	* {@inheritDoc}
	*
	* Returns the population containing this agent, or null if this agent does not belong to a population.
	*/
	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedGround_xjal> getPopulation() {
	  // Narrows the parent's result to lists of this type by an unchecked cast.
	  return (AgentList<? extends PedGround_xjal>) super.getPopulation();
	}


	/**
	* {@inheritDoc}
	*/
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends PedGround_xjal> agentsInRange(double radius) {
	  // Narrows the parent's result by an unchecked cast; elements are not checked.
	  return (List<? extends PedGround_xjal>) super.agentsInRange(radius);
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		// Database logging is off for this block in every mode.
		return false;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the grid, layout and mesh managers, each population member, and the animator in
		// the listed order, and only then the parent.
		gridManager_xjal.onDestroy();
		layoutManager_xjal.onDestroy();
		navigationMeshManager_xjal.onDestroy();
		for(Iterator<?> iter = pedFlowStatistics_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.onDestroy();
		}
		for(Iterator<?> iter = pedAreas_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.onDestroy();
		}
		animator_xjal.onDestroy();
		for(Iterator<?> iter = pedDensityMap_xjal.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.onDestroy();
		}
		for(Iterator<?> iter = pedServices.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.onDestroy();
		}
		for(Iterator<?> iter = pedEscalators.iterator(); iter.hasNext(); ) {
			Agent agent = (Agent) iter.next();
			agent.onDestroy();
		}

		super.onDestroy();
	}

	/**
	 * Builds only the labels; managers come from instantiateBaseStructure_xjal and fields keep
	 * Java defaults until setParametersToDefaultValues or setParameter.
	 */
	public PedGround_xjal() {
	    createLabels();
	}

	/**
	 * Fields are assigned directly, which is required here because the managers that the change
	 * hooks call into do not exist yet.
	 */
	public PedGround_xjal( Ground ground, int gridNeighourOffset, double navMeshDecompression) {
	    createLabels();
	    markParametersAreSet();
		this.ground = ground;
		this.gridNeighourOffset = gridNeighourOffset;
		this.navMeshDecompression = navMeshDecompression;
	}

	/**
	 * After the default fields are read, the five transient collections are replaced with empty
	 * ones, so pedestrians and the markup-to-descriptor maps are not carried across serialization.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		pedSet = new LinkedHashSet<>();
		flowStatisticsDescriptors = new LinkedHashMap<>();
		areaDescriptors = new LinkedHashMap<>();
		serviceDescriptors = new LinkedHashMap<>();
		escalatorDescriptors = new LinkedHashMap<>();
	}

	/**
	 * @MireMexInternalCodegenAPI
	 */
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		// Presentation is public exactly when the parent says so.
		return super.isPublicPresentationDefined() || false;
	}

	/**
	* @MireMexInternalCodegenAPI
	*/
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agentObject) {
		// Visibility is decided by the parent alone; this block adds no visible embedded agents.
		boolean isVisible = super.isEmbeddedAgentPresentationVisible(agentObject);
		if(isVisible) return true;

		return false;
	}

	private void updatePed(Agent agent) {
		// Moves one pedestrian's grid entry to its current position.
		gridManager_xjal.updatePed(agent);
	}

	protected void updateAllPeds() {
		// Refreshes every pedestrian in the grid; refresh calls this before updating area
		// membership.
		gridManager_xjal.updateAllPeds();
	}

	/*
	  Adds the pedestrian to this ground, its grid and the areas it is inside.
	 */
	final void addPed(Agent ped) {
		// The ground link, grid entry and set membership are set before the space and elevation;
		// ground must be non-null and loadSettings must have run so that zLevel and the area
		// descriptors are ready.
		PedExtensionUtils.setPedGround(ped, PedGround_xjal.this);
		gridManager_xjal.addPed(ped);
		pedSet.add(ped);
		ped.setSpace(ground.getSpace());
		PedExtensionUtils.setElevation(ped, zLevel);

		// Every known area descriptor decides by itself whether the pedestrian starts inside it.
		for(PedAreaDescriptor areaDescriptor : areaDescriptors.values()) {
			areaDescriptor.enterIfInside(ped);
		}
	}

	/*
	  Removes the pedestrian from this ground, its grid and the areas.
	 */
	final void removePed(Agent ped) {
		// Undoes addPed in the reverse direction: set, ground link, grid, then exitArea is called
		// on every area descriptor whether or not the pedestrian was inside it.
		pedSet.remove(ped);
		PedExtensionUtils.setPedGround(ped, (PedGround_xjal)null);
		gridManager_xjal.removePed(ped);
		for(PedAreaDescriptor areaDescriptor : areaDescriptors.values()) {
			areaDescriptor.exitArea(ped);
		}
	}

	/**
	 * Read-only window on pedSet, built in initializePlainVariables and readCustomData; null until
	 * one of them runs.
	 */
	private transient Set<Agent> pedsView;

	@Override
	public Set<Agent> getPeds() {
		// Returns the live view, not a copy, so iterating it while pedestrians are added or
		// removed can fail.
		return pedsView;
	}

	final PedPath getNavigationChannel(PedPoint2D from, PedPoint2D to) {
		// Routes and channels come from the navigation mesh, which loadSettings builds after the
		// grid.
		return navigationMeshManager_xjal.getChannel(from, to);
	}

	private Iterator<Agent> getNeighbourPedsOf(Agent agent) {
		// Neighbour queries all go to the grid manager, whose range follows gridNeighourOffset.
		return gridManager_xjal.getNeighourPeds(agent);
	}

	final Iterator<Agent> getNeighbourPeds(PedPoint2D pivot) {
		return gridManager_xjal.getNeighourPeds(pivot);
	}

	private Iterator<Agent> getNeighbourPeds(double x, double y) {
		return gridManager_xjal.getNeighourPeds(x, y);
	}

	private Iterator<PedObstacle> getNeighbourObstacles(PedPoint2D position) {
		return gridManager_xjal.getNeighourObstacles(position);
	}

	private Iterator<PedObstacle> getNeighbourObstacles(double x, double y) {
		return gridManager_xjal.getNeighourObstacles(x, y);
	}

	final double getDensity(PedPoint2D position) {
		// Density is read from the grid manager's cells.
		return gridManager_xjal.getDensity(position);
	}

	final double getDensity(double x, double y) {
		return gridManager_xjal.getDensity(x, y);
	}

	@Override
	final void loadSettings(){
		super.loadSettings();
		// The scale is pixels per metre of this ground. With 10, a ground z of 50 yields zLevel 5,
		// and toAnimationLength(5) gives back 50.
		animationScale = getSettings().pixelsPerMeter(ground);
		animator_xjal.addSettingsMarker();
		updateZLevel();
		createInitialAreas();
		createInitialEscalators();
		createInitialServices();
		layoutManager_xjal.updateObstacles();
		gridManager_xjal.buildGrid();
		navigationMeshManager_xjal.buildNavigationMesh();
		createInitialFlowStatistics();
		updateServiceQueues();

		// From here the ground answers its pedestrian queries through this block.
		ground.setDataSource(this);

		addGroundDensityMap();
	}

	final void animatePosition(PedPoint2D position) {
		// Hands the point to the animator to draw.
		animator_xjal.addPoint(position);
	}

	private void addAgentAnimation(Agent agent) {
		animator_xjal.removeAgentLink(agent);
	}

	private void removePositionAnimation(PedPoint2D position) {
		animator_xjal.removePoint(position);
	}

	final double toModelLength(double length) {
		// Divides by the scale: 25 pixels at 10 pixels per metre is 2.5 metres; a zero scale gives
		// infinity and an unset one NaN.
		return length / getAnimationScale();
	}

	final double toAnimationLength(double length) {
		// Multiplies by the scale: 2.5 metres at 10 pixels per metre is 25 pixels.
		return length * getAnimationScale();
	}

	final PedGroundGridManager_xjal getGridManager(){
		return gridManager_xjal;
	}

	public double animationScale;

	final double getAnimationScale() {
		return animationScale;
	}

	final void animateAgent(Agent agent, PedTarget target) {
		// Lets the animator link an agent to its target for drawing.
		animator_xjal.addAgentLink(agent, target);
	}

	private void updateZLevel() {
		// Converts the ground's z from animation units to model units, so it must run after
		// animationScale is set.
		zLevel = toModelLength(ground.getZ());
	}

	private void createInitialAreas() {
		// Goes through the lazy lookup, so an area that already has a descriptor is not given a
		// second one.
		for(AreaNode area : ground.getAreas()) {
			getAreaDescriptor(area);
		}
	}

	private void createInitialFlowStatistics() {
		// Creates or reuses one flow-statistics descriptor per markup element of the ground.
		for (PedFlowStatistics statistics : ground.getPedFlowStatistics()) {
			getFlowStatisticsDescriptor(statistics);
		}
	}

	private void createInitialServices() {
		// Creates or reuses one service descriptor per service markup of the ground.
		for(ServiceBase service : ground.getServices()) {
			getServicesDescriptor(service);
		}
	}

	final PedGroundNavigationMesh_xjal getNavigationMesh() {
		return navigationMeshManager_xjal;
	}

	final void showNavigationMesh2(boolean navigationMesh) {
		// Each of these toggles forwards to the animator of the manager that owns the data shown.
		navigationMeshManager_xjal.getAnimator().showNavigationMesh(navigationMesh);
	}

	final void showNavigationMeshRelations2(boolean navigationMeshRelations) {
		navigationMeshManager_xjal.getAnimator().showNavigationMeshRelations(navigationMeshRelations);
	}

	final void showNavigationMeshGrid2(boolean navigationMeshGrid) {
		navigationMeshManager_xjal.getAnimator().showNavigationMeshGrid(navigationMeshGrid);
	}

	final void showNavigationPath(PedRoute route, boolean navigationPath) {
		navigationMeshManager_xjal.getAnimator().showPath(route, navigationPath);
	}

	final void showObstacles2(boolean obstacles) {
		layoutManager_xjal.getAnimator().showObstacles(obstacles);
	}

	final void showGrid2(boolean grid) {
		gridManager_xjal.getAnimator().showGrid(grid);
	}

	final void showBounds2(boolean bounds) {
		gridManager_xjal.getAnimator().showBounds(bounds);
	}

	final PedGroundLayoutManager_xjal getLayout() {
		return layoutManager_xjal;
	}

	@MireMexCustomSerialization
	private transient LinkedHashMap<PedFlowStatistics, PedFlowStatisticsDescriptor_xjal> flowStatisticsDescriptors = new LinkedHashMap<>();

	/**
	 * On a miss, the descriptor is created, started, stored under the markup and then given its
	 * settings; later calls with the same markup return the stored instance.
	 */
	final PedFlowStatisticsDescriptor_xjal getFlowStatisticsDescriptor(PedFlowStatistics area) {
		PedFlowStatisticsDescriptor_xjal flowStatisticsDescriptor = flowStatisticsDescriptors.get(area);
		if(flowStatisticsDescriptor == null) {
			flowStatisticsDescriptor = createFlowStatisticsDescriptor(area);
			flowStatisticsDescriptors.put(area, flowStatisticsDescriptor);
			flowStatisticsDescriptor.loadSettings();
		}
		return flowStatisticsDescriptor;
	}

	private PedFlowStatisticsDescriptor_xjal createFlowStatisticsDescriptor(PedFlowStatistics area) {
		return add_pedFlowStatistics_xjal(area);
	}

	private void removeFlowStatisticsDescriptor(PedFlowStatistics area) {
		// The markup must have a descriptor, since the map's remove returns null otherwise; the
		// descriptor is disposed before it leaves the population.
		PedFlowStatisticsDescriptor_xjal flowStatisticsDescriptor = flowStatisticsDescriptors.remove(area);
		flowStatisticsDescriptor.dispose();
		remove_pedFlowStatistics_xjal(flowStatisticsDescriptor);
	}

	@MireMexCustomSerialization
	private transient LinkedHashMap<AreaNode, PedAreaDescriptor> areaDescriptors = new LinkedHashMap<>();

	/**
	 * A second call with the same area returns the descriptor already stored.
	 */
	final PedAreaDescriptor getAreaDescriptor(AreaNode area) {
		PedAreaDescriptor areaDescriptor = areaDescriptors.get(area);
		if(areaDescriptor == null) {
			areaDescriptor = createAreaDescriptor(area);
			// The descriptor is put into the map before loadSettings, so any lookup of the same area
			// made during loadSettings finds it instead of creating a second one.
			putAreaDescriptor(area, areaDescriptor);
			areaDescriptor.loadSettings();
		}
		return areaDescriptor;
	}

	private PedAreaDescriptor createAreaDescriptor(AreaNode area) {
		// The descriptor is created and started with the default location area, and the real area
		// is assigned afterwards, before its settings are loaded.
		PedAreaDescriptor areaDescriptor = add_pedAreas_xjal();
		areaDescriptor.locationArea = area;
		return areaDescriptor;
	}

	private void removeAreaDescriptor(AreaNode area) {
		// Disposes the descriptor, then drops it from the area population; the area must already
		// have an entry.
		PedAreaDescriptor areaDescriptor = areaDescriptors.remove(area);
		areaDescriptor.dispose();
		remove_pedAreas_xjal(areaDescriptor);
	}

	final void putAreaDescriptor(AreaNode area, PedAreaDescriptor areaDescriptor) {
		// Stores without checking, so a second put for the same area replaces the earlier
		// descriptor in the map but not in the population.
		areaDescriptors.put(area, areaDescriptor);
	}

	final void refresh() {
		// Grid cells are refreshed first, then each area descriptor updates its pedestrians.
		updateAllPeds();
		for (PedAreaDescriptor descriptor : areaDescriptors.values()) {
			descriptor.updatePeds();
		}
	}

	@MireMexCustomSerialization
	private transient LinkedHashMap<ServiceBase, PedServices_xjal> serviceDescriptors = new LinkedHashMap<>();

	/**
	 * Lazy like the other lookups: create through add_pedServices, store, then load settings.
	 */
	final PedServices_xjal getServicesDescriptor(ServiceBase service) {
		PedServices_xjal serviceDescriptor = serviceDescriptors.get(service);
		if(serviceDescriptor == null) {
			serviceDescriptor = createServicesDescriptor(service);
			serviceDescriptors.put(service, serviceDescriptor);
			serviceDescriptor.loadSettings();
		}
		return serviceDescriptor;
	}

	private PedServices_xjal createServicesDescriptor(ServiceBase service) {
		return add_pedServices(service);
	}

	private void removeServicesDescriptor(ServiceBase service) {
		// The service must have a descriptor; after disposal it leaves the pedServices population.
		PedServices_xjal serviceDescriptor = serviceDescriptors.remove(service);
		serviceDescriptor.dispose();
		remove_pedServices(serviceDescriptor);
	}

	private void putServicesDescriptor(ServiceBase service, PedServices_xjal serviceDescriptor) {
		// Replaces any earlier entry for the service without touching the population.
		serviceDescriptors.put(service, serviceDescriptor);
	}

	@MireMexCustomSerialization
	private transient LinkedHashMap<EscalatorGroup, PedEscalators_xjal> escalatorDescriptors = new LinkedHashMap<>();

	private void createInitialEscalators() {
		// Creates or reuses one descriptor per escalator group of the ground.
		for(EscalatorGroup escalator : ground.getEscalators()) {
			getEscalatorsDescriptor(escalator);
		}
	}

	/**
	 * Stores the new descriptor before its settings load, matching the other lookups.
	 */
	final PedEscalators_xjal getEscalatorsDescriptor(EscalatorGroup escalator) {
		PedEscalators_xjal escalatorDescriptor = escalatorDescriptors.get(escalator);
		if(escalatorDescriptor == null) {
			escalatorDescriptor = createEscalatorsDescriptor(escalator);
			escalatorDescriptors.put(escalator, escalatorDescriptor);
			escalatorDescriptor.loadSettings();
		}
		return escalatorDescriptor;
	}

	private PedEscalators_xjal createEscalatorsDescriptor(EscalatorGroup escalator) {
		return add_pedEscalators(escalator);
	}

	private void removeEscalatorsDescriptor(Escalator escalator) {
		PedEscalators_xjal escalatorDescriptor = escalatorDescriptors.remove(escalator);
		escalatorDescriptor.dispose();
		remove_pedEscalators(escalatorDescriptor);
	}

	private void putEscalatorsDescriptor(EscalatorGroup escalator, PedEscalators_xjal escalatorDescriptor) {
		// Overwrites any earlier descriptor for the group in the map only.
		escalatorDescriptors.put(escalator, escalatorDescriptor);
	}

	private void updateServiceQueues() {
		// Applies queue policies to each service's queues, and for line services also to the
		// reverse queues.
		for(ServiceBase service : ground.getServices()) {
			applyQueuePolicies(service.getQueues());
			if(service instanceof ServiceWLine) {
				applyQueuePolicies(((ServiceWLine) service).getReverseQueues());
			}
		}
	}

	private void applyQueuePolicies(List<QueueUnit> queues) {
		// Only QueuePath units whose policy is to extend into free space are changed, through
		// their extension update with this ground; other units and policies are left alone.
		for(QueueUnit queueUnit : queues) {
			if(queueUnit instanceof QueuePath) {
				QueuePath queuePath = (QueuePath) queueUnit;
				// The shape manager maps the markup path to its pedestrian counterpart.
				PedQueuePath pedQueuePath = getSettings().getShapeManager().getQueuePath(queuePath);
				if(queuePath.getExceededQueuePolicy() == ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE) {
					pedQueuePath.updateExtension(this);
				}
			}
		}
	}

	final double getBaseElevation() {
		// Same value that addPed gives each pedestrian as elevation.
		return zLevel;
	}

	/** The padded box of the ground's markup, as its layout was built */
	final CellBounds getBounds() {
		return layoutManager_xjal.getBoundingBox();
	}

	private void addGroundDensityMap() {
		// A ground without a density map adds nothing; otherwise one density-map agent is created
		// for it and its settings are loaded.
		DensityMap densityMap = ground.getDensityMap();
		if(densityMap != null) {
			PedDensityMap_xjal pedGroundDensityMap = add_pedDensityMap_xjal(densityMap);
			pedGroundDensityMap.loadSettings();
		}
	}

	final PedGroundLayoutManager_xjal getTopBlock() {
		// The layout manager serves as the top block.
		return layoutManager_xjal;
	}

	public int size() {
		// Counts the pedestrians currently on the ground through the view, so it throws while
		// pedsView is still null.
		return pedsView.size();
	}
}
