/*
 * Moves one pedestrian per call by a social-force rule, and holds the tunable coefficients that
 * rule reads. updateMovement drives each step in a fixed order: beginStep resets scratch state,
 * and bindAgent copies the agent's extension data into fields and fills the neighbour and obstacle
 * iterators from the ground grid. The force methods then add into totalForce, updateVelocity turns
 * that force into a capped displacement, and updateStopReason classifies why the pedestrian is
 * slow. All force methods share the same scratch vectors and the bound-agent fields, so they are
 * only valid between bindAgent and the end of the same updateMovement call. The parameters use
 * change-notifying setters plus name-based get and set used by the engine.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;

import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves any agent passed to updateMovement, because per-agent data is re-read on
 * every call rather than kept between calls.
 */
public class PedAlgorithmSFM_xjal extends Agent 
{



	@Override
	public AgentList<? extends PedAlgorithmSFM_xjal> getPopulation(){
		return (com.miremex.engine.AgentList<? extends PedAlgorithmSFM_xjal>)super.getPopulation();
	}


	@Override
	public List<? extends PedAlgorithmSFM_xjal> agentsInRange(double range){
		return super.agentsInRange(range);
	}


	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType)
	{
		return false;
	}





	public double A;


	@MireMexInternalCodegenAPI
	public double _A_DefaultValue_xjal(){
		return 2000;
	}

	/**
	 * Returns early when the value is unchanged, so the hooks fire only on a real change; a NaN
	 * never compares equal, so setting NaN always notifies. The same pattern repeats for every
	 * parameter below.
	 */
	public void set_A(double v){
		if(v == this.A)
			return;
		double oldValue__ = A;
		A = v;
		onChange_A_xjal(oldValue__);
		onChange();
	}

	/**
	 * Passes the current value as the "old" value, so a hook triggered this way sees no difference
	 * between old and new.
	 */
	protected void onChange_A(){
		onChange_A_xjal(A);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_A_xjal(double oldValue){
	}



	public double B;


	@MireMexInternalCodegenAPI
	public double _B_DefaultValue_xjal(){
		return 0.08;
	}

	public void set_B(double v){
		if(v == this.B)
			return;
		double oldValue__ = B;
		B = v;
		onChange_B_xjal(oldValue__);
		onChange();
	}

	protected void onChange_B(){
		onChange_B_xjal(B);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_B_xjal(double oldValue){
	}



	public PedSettings settings;


	@MireMexInternalCodegenAPI
	public PedSettings _settings_DefaultValue_xjal(){
		return null;
	}

	public void set_settings(PedSettings v){
		if(v == this.settings)
			return;
		PedSettings oldValue__ = settings;
		settings = v;
		onChange_settings_xjal(oldValue__);
		onChange();
	}

	protected void onChange_settings(){
		onChange_settings_xjal(settings);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_settings_xjal(PedSettings oldValue){
	}



	public double k;


	@MireMexInternalCodegenAPI
	public double _k_DefaultValue_xjal(){
		return 1.2e5;
	}

	public void set_k(double v){
		if(v == this.k)
			return;
		double oldValue__ = k;
		k = v;
		onChange_k_xjal(oldValue__);
		onChange();
	}

	protected void onChange_k(){
		onChange_k_xjal(k);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_k_xjal(double oldValue){
	}



	public double K;


	@MireMexInternalCodegenAPI
	public double _K_DefaultValue_xjal(){
		return 2.4e5;
	}

	public void set_K(double v){
		if(v == this.K)
			return;
		double oldValue__ = K;
		K = v;
		onChange_K_xjal(oldValue__);
		onChange();
	}

	protected void onChange_K(){
		onChange_K_xjal(K);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_K_xjal(double oldValue){
	}



	public double UFF;


	@MireMexInternalCodegenAPI
	public double _UFF_DefaultValue_xjal(){
		return .2;
	}

	public void set_UFF(double v){
		if(v == this.UFF)
			return;
		double oldValue__ = UFF;
		UFF = v;
		onChange_UFF_xjal(oldValue__);
		onChange();
	}

	protected void onChange_UFF(){
		onChange_UFF_xjal(UFF);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_UFF_xjal(double oldValue){
	}



	public double VmaxModifier;


	@MireMexInternalCodegenAPI
	public double _VmaxModifier_DefaultValue_xjal(){
		return 1.3;
	}

	public void set_VmaxModifier(double v){
		if(v == this.VmaxModifier)
			return;
		double oldValue__ = VmaxModifier;
		VmaxModifier = v;
		onChange_VmaxModifier_xjal(oldValue__);
		onChange();
	}

	protected void onChange_VmaxModifier(){
		onChange_VmaxModifier_xjal(VmaxModifier);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_VmaxModifier_xjal(double oldValue){
	}




	/**
	 * Writes the fields directly rather than through the setters, so no change hooks run while
	 * defaults are applied.
	 */
	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		A = _A_DefaultValue_xjal();
		B = _B_DefaultValue_xjal();
		settings = _settings_DefaultValue_xjal();
		k = _k_DefaultValue_xjal();
		K = _K_DefaultValue_xjal();
		UFF = _UFF_DefaultValue_xjal();
		VmaxModifier = _VmaxModifier_DefaultValue_xjal();
	}

	/**
	 * With callOnChange the value goes through the setter and its hooks; otherwise the field is
	 * overwritten silently. Numeric parameters accept any Number and throw ClassCastException for
	 * other types; unknown names fall through to the superclass.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange)
	{
		switch(parameterName)
		{
		case "A":
			if(callOnChange)
				this.set_A(((Number)value).doubleValue());
			else
				this.A = ((Number)value).doubleValue();
			return true;
		case "B":
			if(callOnChange)
				this.set_B(((Number)value).doubleValue());
			else
				this.B = ((Number)value).doubleValue();
			return true;
		case "settings":
			if(callOnChange)
				this.set_settings((PedSettings)value);
			else
				this.settings = (PedSettings)value;
			return true;
		case "k":
			if(callOnChange)
				this.set_k(((Number)value).doubleValue());
			else
				this.k = ((Number)value).doubleValue();
			return true;
		case "K":
			if(callOnChange)
				this.set_K(((Number)value).doubleValue());
			else
				this.K = ((Number)value).doubleValue();
			return true;
		case "UFF":
			if(callOnChange)
				this.set_UFF(((Number)value).doubleValue());
			else
				this.UFF = ((Number)value).doubleValue();
			return true;
		case "VmaxModifier":
			if(callOnChange)
				this.set_VmaxModifier(((Number)value).doubleValue());
			else
				this.VmaxModifier = ((Number)value).doubleValue();
			return true;
		default:
			return super.setParameter(parameterName, value, callOnChange);
		}
	}

	/**
	 * Doubles are boxed before the unchecked cast, so the caller must expect a Double for every
	 * numeric name.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name){
		switch(name){
		case "A":
			return (T)(Double)this.A;
		case "B":
			return (T)(Double)this.B;
		case "settings":
			return (T)this.settings;
		case "k":
			return (T)(Double)this.k;
		case "K":
			return (T)(Double)this.K;
		case "UFF":
			return (T)(Double)this.UFF;
		case "VmaxModifier":
			return (T)(Double)this.VmaxModifier;
		default:
			return super.getParameter(name);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@Override
	public String[] getParameterNames(){
		// The cache is static and shared by all instances: it is built once from the superclass
		// names followed by the seven names declared here, and later calls return the same array.
		if(parameterNamesCache == null){
			ArrayList<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			names.add("A");
			names.add("B");
			names.add("settings");
			names.add("k");
			names.add("K");
			names.add("UFF");
			names.add("VmaxModifier");
			parameterNamesCache = names.toArray(new String[names.size()]);
		}
		return parameterNamesCache;
	}

	public PedAlgorithmSFM_xjal(){
		super();
	}

	/**
	 * Assigns the fields directly, so none of the change hooks run during construction.
	 */
	public PedAlgorithmSFM_xjal(double a, double b, PedSettings settings, double k, double K, double UFF, double VmaxModifier){
		super();
		markParametersAreSet();
		this.A = a;
		this.B = b;
		this.settings = settings;
		this.k = k;
		this.K = K;
		this.UFF = UFF;
		this.VmaxModifier = VmaxModifier;
	}

	private Vector2D drivingVector;
	private double neighbourDistance;
	private double obstacleDistance;
	private Vector2D acceleration;
	private double radius;
	private double neighbourRadius;
	private double wallDistance;
	private double mass;
	private double relaxationTime;
	private double desiredSpeed;
	private double contactDistance;
	private double maxSpeed;
	private double approachSpeed;
	private double repulsionMagnitude;
	private double spareValue;
	private double timeStep;
	private double accelerationLimit;
	private double localDensity;
	private Vector2D relativePosition;
	private Vector2D targetDirection;
	private Vector2D force;
	private Vector2D totalForce;
	private Vector2D scaledForce;
	private Vector2D displacement;
	private PedExtension pedExtension;
	private PedExtension neighbourExtension;
	private PedPoint2D position;
	private PedPoint2D neighbourPosition;
	private Vector2D velocity;
	private PedTarget target;
	private transient PedGroundGridManager_xjal.AgentIterator neighbourPedIterator;
	private RepulsionTable repulsionTable;
	private static final double lookaheadMargin = 0.25;
	private PedGroup group;
	private PedGroup neighbourGroup;
	private boolean blockedByObstacle;
	private PedPoint2D obstacleTangent;
	private transient PedGroundGridManager_xjal.ObstacleIterator neighbourObstacleIterator;
	private List<PedObstacle> intersectingObstacles;
	private Vector2D neighbourNormal;
	private Vector2D obstacleNormal;
	private double cosThreshold;
	private Agent pedAgent;
	private Agent neighbourAgent;
	private Vector2D obstacleDirection;
	private Vector2D velocityDirection;
	private PedMotionState desiredVelocity;
	private List<PedObstacle> nearbyObstacles;
	private PedTarget neighbourTarget;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once and shared by all instances through the static field.
		if(elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedAlgorithmSFM_xjal.class);
		return elementDescriptors;
	}

	public PedAlgorithmSFM_xjal(com.miremex.engine.Engine engine_xjal, com.miremex.engine.Agent owner_xjal, com.miremex.engine.AgentList<? extends PedAlgorithmSFM_xjal> pop_xjal){
		super(engine_xjal, owner_xjal, pop_xjal);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void onInit() {
	}

	@MireMexInternalCodegenAPI
	private static void noop() {
	}
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;        
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {};

	protected static final int presentation = 0;

	protected static final int icon = -1;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id){
		switch(id){
		case presentation:
			return _presentation_content;
		default:
			return super.getShapeGroupContent(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id){
		switch(id){
		case presentation:
			return SHAPE_GROUP;
		case icon:
			return SHAPE_GROUP;
		default:
			return super.getShapeType(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id){
		switch(id){
		// Case 0 is the presentation group, which has no persistent shape.
		case 0:
			return null;
		default:
			return super.getPersistentShape(id);
		}
	}

	/**
	 * Parameters are drawn only outside runtime, at the same coordinates that inspectAt tests, so
	 * a click on a drawn parameter finds it.
	 */
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel_xjal, Graphics2D g_xjal, boolean runtime_xjal){
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,130,10,0,"A",(Object)A,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,150,10,0,"B",(Object)B,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,100,10,0,"settings",(Object)settings,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,180,10,0,"k",(Object)k,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,200,10,0,"K",(Object)K,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,220,10,0,"UFF",(Object)UFF,0);
		if(!runtime_xjal) drawParameter(panel_xjal,g_xjal,100,250,10,0,"VmaxModifier",(Object)VmaxModifier,0);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel_xjal, Graphics2D g_xjal, boolean runtime_xjal){
		if(!runtime_xjal) drawFunction(panel_xjal,g_xjal,700,360,10,0,"readCustomData");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel_xjal, Graphics2D g_xjal, boolean runtime_xjal, boolean restoring_xjal){
		super.drawModelElements(panel_xjal, g_xjal, runtime_xjal, true);
		drawParameters(panel_xjal, g_xjal, runtime_xjal);
		drawFunctions(panel_xjal, g_xjal, runtime_xjal);
	}

	/**
	 * The checks run in a fixed order and the first matching position wins.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectAt(Panel panel_xjal, double x_xjal, double y_xjal, boolean runtime_xjal){
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,130))
		{
			panel_xjal.addInspect(100,130, this, "A");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,150))
		{
			panel_xjal.addInspect(100,150, this, "B");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,100))
		{
			panel_xjal.addInspect(100,100, this, "settings");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,180))
		{
			panel_xjal.addInspect(100,180, this, "k");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,200))
		{
			panel_xjal.addInspect(100,200, this, "K");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,220))
		{
			panel_xjal.addInspect(100,220, this, "UFF");
			return true;
		}
		if(!runtime_xjal && modelElementContains(x_xjal,y_xjal,100,250))
		{
			panel_xjal.addInspect(100,250, this, "VmaxModifier");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel_xjal, double x_xjal, double y_xjal, int button_xjal, boolean runtime_xjal, boolean children){
		if(inspectAt(panel_xjal, x_xjal, y_xjal, runtime_xjal)) return true;
		return super.onClickModelAt(panel_xjal, x_xjal, y_xjal, button_xjal, runtime_xjal, true);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9175341795649061857L;

	/**
	 * The two iterators are transient, so they are not restored from the stream; without
	 * recreating them here, bindAgent would hand null iterators to the grid manager after
	 * deserialization.
	 */
	public void readCustomData(ObjectInputStream ois) {
		neighbourPedIterator = new PedGroundGridManager_xjal.AgentIterator();
		neighbourObstacleIterator = new PedGroundGridManager_xjal.ObstacleIterator();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate(){
		super.doCreate();
		// Fields are initialised before the initial conditions are applied, so scratch vectors and
		// iterators exist when setup code runs.
		initFields();
		setupInitialConditions_xjal(PedAlgorithmSFM_xjal.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext_xjal){
		// Only an extension that implements both interfaces gets the initial speed of 1/60 metres
		// per second.
		if (ext_xjal instanceof ExtAgentWithSpatialMetrics && ext_xjal instanceof ExtWithSpaceType){
			((ExtAgentWithSpatialMetrics) ext_xjal).setSpeed(1/60d, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart(){
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		initFields();
	}

	/**
	 * The scratch vectors are created once and mutated in place on every step, which keeps
	 * allocation out of updateMovement; the agent-bound references start null until bindAgent sets
	 * them.
	 */
	@MireMexInternalCodegenAPI
	private void initFields() {
		relativePosition = new Vector2D();
		targetDirection = new Vector2D();
		force = new Vector2D();
		totalForce = new Vector2D();
		scaledForce = new Vector2D();
		displacement = new Vector2D();
		pedExtension = null;
		neighbourExtension = null;
		position = null;
		neighbourPosition = null;
		velocity = null;
		target = null;
		neighbourPedIterator = new PedGroundGridManager_xjal.AgentIterator();
		repulsionTable = null;
		group = null;
		neighbourGroup = null;
		blockedByObstacle = false;
		obstacleTangent = new PedPoint2D();
		neighbourObstacleIterator = new PedGroundGridManager_xjal.ObstacleIterator();
		intersectingObstacles = new LinkedList<PedObstacle>();
		neighbourNormal = new Vector2D();
		obstacleNormal = new Vector2D();
		// cos(2π/3) is -0.5; the force methods use it to damp a force that lies within 60 degrees
		// of the walking direction.
		cosThreshold = Math.cos(2 * Math.PI / 3);
		pedAgent = null;
		neighbourAgent = null;
		obstacleDirection = new Vector2D();
		velocityDirection = new Vector2D();
		desiredVelocity = null;
		nearbyObstacles = new LinkedList<PedObstacle>();
		neighbourTarget = null;
	}

	final void updateMovement(Agent agent, double timeStep) {

		PedExtension pedExt = agent.ext(PedExtension.class);
		// A blocked pedestrian keeps all its state untouched for this step, including its stop
		// reason.
		if( pedExt.isBlocked() ) {
			return;
		}

		beginStep(timeStep);

		bindAgent(agent);

		// updateVelocity stores the step displacement (velocity times time step) in the velocity
		// vector, so this line applies the previous step's displacement to the position before any
		// new forces are computed.
		pedExtension.setPositionVector(position.x + pedExtension.getVelocityVector().x, position.y + pedExtension.getVelocityVector().y);

		// Steps must keep this order: the target force may zero the velocity that the later forces
		// and updateVelocity read.
		applyTargetForce(target, relaxationTime);

		applyFormationForce();

		// A pedestrian with obstacle avoidance set ignores other pedestrians; a collision-free one
		// ignores walls. Skipping walls also leaves nearbyObstacles empty, so updateVelocity then
		// never cancels a step.
		if( !pedExtension.isObstacleAvoidance() ) {
			accumulateNeighbourForces();
		}

		if( !pedExtension.isCollisionFree() ) {
			accumulateObstacleForces();
		}

		updateVelocity();

		updateStopReason();

	}

	private void beginStep(double timeStep) {

		if( repulsionTable == null ) {
			// The table is built on first use from the A and B values current at that moment;
			// later changes to A or B do not rebuild it.
			repulsionTable = new RepulsionTable(10, 0.005, A, B);
		}

		this.timeStep = timeStep;

		// The force total, obstacle flag and both obstacle lists must be reset here, since they
		// only accumulate within a step.
		totalForce.setXY(0, 0);

		blockedByObstacle = false;

		intersectingObstacles.clear();

		nearbyObstacles.clear();
	}

	/**
	 * Copies the agent's extension data into fields that every force method reads, and must run
	 * before any of them.
	 */
	private void bindAgent(Agent agent) {

		this.pedAgent = agent;

		this.pedExtension = PedExtensionUtils.getExtension(agent);

		PedGround_xjal ground = pedExtension.getGroundWrapper();
		desiredVelocity = pedExtension.getBehavior();

		position = pedExtension.getPositionVector();
		localDensity = ground.getDensity(position);

		velocity = pedExtension.getSpeedometer();
		acceleration = pedExtension.getAccelerationTracker();

		target = pedExtension.getPathTarget();
		group = pedExtension.getGroup();

		radius = pedExtension.getRadius();
		mass = pedExtension.getMass();
		relaxationTime = pedExtension.getRelaxationTime();
		// Example: a comfortable speed of 1.2 and a behaviour scale of 1 give a desired speed of
		// 1.2; with no valid behaviour and VmaxModifier 1.3, maxSpeed becomes 1.56.
		desiredSpeed = pedExtension.getComfortableSpeed() * desiredVelocity.getScale();
		maxSpeed = desiredVelocity.isValid() ? desiredVelocity.getDistance(): VmaxModifier * desiredSpeed;
		// The acceleration cap is reset to 0.88 on each bind, then halved to 0.44 when the local
		// density exceeds 0.8.
		accelerationLimit = 8.8e-1;

		velocityDirection.set(velocity);
		velocityDirection.normalize();

		// crowded areas halve the acceleration limit
		if( localDensity > 8e-1 ) {
			accelerationLimit *= 5e-1;
		}

		// The iterators are filled here and drained by the neighbour and obstacle methods, so each
		// can be consumed only once per step.
		ground.getGridManager().getNeighourPeds(agent, neighbourPedIterator);
		ground.getGridManager().getNeighourObstacles(position, neighbourObstacleIterator);
	}

	private void bindNeighbour(Agent neighbour) {

		this.neighbourAgent = neighbour;

		this.neighbourExtension = PedExtensionUtils.getExtension(neighbourAgent);
		neighbourPosition   = neighbourExtension.getPositionVector();
		neighbourExtension.getSpeedometer();
		neighbourGroup = neighbourExtension.getGroup();
		neighbourRadius = neighbourExtension.getRadius();
		neighbourTarget = neighbourExtension.getPathTarget();
	}

	private void accumulateNeighbourForces() {

		boolean blockedByPedestrians = false;
		{
			// The pedestrian counts as queued behind others only when its previous stop reason was
			// PEDS and the tail of its path is a GoToCommand whose queue state has positions[1]
			// above 1; this later lets neighbours heading the other way be ignored.
			if( pedExtension.getParameters().getStopReason() == PedConstants.StopReason.PEDS ) {
				PedBehavior action = pedExtension.getPathFollower().getTail();
				if( action instanceof GoToCommand ) {
					GoToCommand command = (GoToCommand)action;
					if( command.getQueueState()  != null ) {
						blockedByPedestrians = command.getQueueState().positions[1] > 1 ? true : false;
					}
				}
			}
		}

		while( neighbourPedIterator.hasNext() ) {
			Agent neighbourAgent = neighbourPedIterator.nextAgent();
			// The grid can return the agent itself, which must be skipped, or its zero distance
			// would trigger a random push.
			if( neighbourAgent == this.pedAgent ) {
				continue;
			}

			bindNeighbour(neighbourAgent);

			// Blocked neighbours exert no force.
			if( neighbourExtension.isBlocked() ) {
				continue;
			}

			relativePosition.setFromTo(neighbourPosition, position);
			// relativePosition points from the neighbour to this pedestrian, so the normal built
			// from it pushes away from the neighbour. A zero distance is replaced by a random
			// 0.1-long offset so that the division by the distance is defined.
			neighbourDistance = relativePosition.length();

			// coinciding positions: push apart in a random direction
			if( neighbourDistance == 0 ) {
				double angle = uniform(Math.PI * 2);
				relativePosition.setX(Math.sin(angle)*0.1);
				relativePosition.setY(Math.cos(angle)*0.1);
				neighbourDistance = relativePosition.length();
			}

			neighbourNormal.set(relativePosition);
			neighbourNormal.divide(neighbourDistance);

			contactDistance = radius + neighbourRadius;

			// The argument is the overlap, positive when the bodies intersect. Example with A=2000
			// and B=0.08: radii 0.25 each give a contact distance of 0.5; at a distance of 0.6 the
			// overlap is -0.1, the index is about -20 steps from the centre, and the value is
			// about 2000·e^(-1.25) ≈ 573.
			repulsionMagnitude = repulsionTable.lookup(contactDistance - neighbourDistance);

			if( neighbourDistance < contactDistance) {
				// Once the bodies overlap, a linear term of k times the overlap is added to the
				// exponential repulsion.
				repulsionMagnitude += k * (contactDistance - neighbourDistance);
			}

			approachSpeed = -neighbourNormal.x * velocityDirection.x - neighbourNormal.y * velocityDirection.y;
			// approachSpeed is 1 when walking straight at the neighbour, 0 sideways and -1 away,
			// so the factor runs from 1 down to UFF. With UFF=0.2, a neighbour directly ahead gets
			// full force, one to the side 0.6, and one behind 0.2.
			repulsionMagnitude *= UFF + (1 - UFF) * (1 + approachSpeed) / 2;

			force.set(neighbourNormal);
			force.scale(repulsionMagnitude);

			// Within a group the leader ignores its members, members are pushed three times as
			// hard by the leader, and other pairs get 0.7.
			force.scale(interactionWeight(pedAgent,neighbourAgent));

			double dot = -velocityDirection.x * force.x - velocityDirection.y * force.y;
			// The test holds when the force lies within 60 degrees of the walking direction, i.e.
			// the neighbour is behind; such pushes are cut to 40 percent.
			if( dot < force.length() * cosThreshold ){
				force.scale(4e-1);
			}

			if( blockedByPedestrians && target != null && neighbourTarget != null ) {
				double a1x = target.getPoint().x - position.x;
				double a1y = target.getPoint().y - position.y;
				double a2x = neighbourTarget.getPoint().x - neighbourPosition.x;
				double a2y = neighbourTarget.getPoint().y - neighbourPosition.y;

				// neighbour heading the opposite way does not push
				double t = (a1x*a2x + a1y*a2y) / ( sqr(a2x*a2x + a2y*a2y) );
				// Only when queued: the numerator is the dot product of the two pedestrians'
				// vectors to their targets, and a negative t zeroes this neighbour's force.
				if( t < 0 ) {
					force.scale(0);
				}
			}

			// A neighbour that is itself avoiding obstacles pushes with a tenth of the force, and
			// with only 0.005 of it once the bodies overlap.
			if( neighbourExtension.isObstacleAvoidance() ) {
				force.scale(1e-1);
				if( neighbourDistance < contactDistance ) {
					force.scale(5e-2);
				}
			}

			totalForce.add(force);
		}

	}

	private void accumulateObstacleForces() {
		// Obstacles closer than the distance reachable in one step plus a 0.25 margin are
		// remembered for the step-crossing test in updateVelocity. Example: maxSpeed 1.5 and time
		// step 0.1 give 0.4.
		double s = maxSpeed * timeStep + lookaheadMargin;

		while( neighbourObstacleIterator.hasNext() ) {
			PedObstacle obstacle = neighbourObstacleIterator.nextObstacle();

			wallDistance =  obstacle.getInfluence(pedAgent);
			// Walls with no influence on this agent, or of zero size, are skipped entirely, so
			// they can neither block nor repel.
			if( wallDistance <= 0 || obstacle.getSize() == 0) {
				continue;
			}

			obstacleDirection.set(obstacle.getKinematics());
			double positionX = position.x;
			double positionY = position.y;
			double xa = obstacle.getVertex(0).x;
			double ya = obstacle.getVertex(0).y;
			double xb = obstacle.getVertex(1).x;
			double yb = obstacle.getVertex(1).y;
			// projection of the position onto the wall segment, clamped to its ends
			double t = (positionX - xa)*obstacleDirection.x + (positionY - ya)*obstacleDirection.y;
			// The clamp against getSize treats t as a distance along the wall from vertex 0: below
			// 0 the nearest point is vertex 0, past the length it is vertex 1, and otherwise it is
			// the projected point.
			if(t <= 0) {
				obstacleTangent.x = xa;
				obstacleTangent.y = ya;
			}
			else if(t >= obstacle.getSize()) {
				obstacleTangent.x = xb;
				obstacleTangent.y = yb;
			}
			else {
				obstacleTangent.x = xa + t*obstacleDirection.x;
				obstacleTangent.y = ya + t*obstacleDirection.y;
			}

			relativePosition.setFromTo(obstacleTangent, position);
			obstacleDistance = relativePosition.length();

			if( obstacleDistance == 0 ) {
				double angle = uniform(Math.PI * 2);
				relativePosition.setX(Math.sin(angle)*0.1);
				relativePosition.setY(Math.cos(angle)*0.1);
				obstacleDistance = relativePosition.length();
			}

			// A wall within four radii that crosses the straight line to the target marks the
			// pedestrian as blocked by obstacles, which updateStopReason reports.
			if( obstacleDistance < radius*4 && target != null) {
				if( Utilities.isLineIntersectingLine(
						xa, ya, xb, yb,
						position.x, position.y, target.getPoint().x, target.getPoint().y) ) {
					blockedByObstacle = true;
					intersectingObstacles.add(obstacle);
				}
			}

			if( obstacleDistance < s ) {
				nearbyObstacles.add(obstacle);
			}

			obstacleNormal.set(relativePosition);
			obstacleNormal.divide(obstacleDistance);

			// Unlike the neighbour case, the overlap uses only this pedestrian's radius, since a
			// wall has no thickness.
			repulsionMagnitude = repulsionTable.lookup(radius - obstacleDistance);

			if( obstacleDistance < radius) {
				repulsionMagnitude += k * (radius - obstacleDistance);
			}

			approachSpeed = -obstacleNormal.x * velocityDirection.x - obstacleNormal.y * velocityDirection.y;
			repulsionMagnitude *= UFF + (1 - UFF) * (1 + approachSpeed) / 2;

			force.set(obstacleNormal);
			force.scale(repulsionMagnitude);

			// The repulsion is scaled by the wall's influence on this agent, so a weaker influence
			// gives a proportionally weaker push.
			force.scale(wallDistance);

			double dot = -velocityDirection.x * force.x - velocityDirection.y * force.y;
			if( dot < force.length() * cosThreshold ){
				force.scale(4e-1);
			}

			totalForce.add(force);
		}
	}


	private void applyFormationForce() {

		// Only non-leader members of a group with a formation, and with formation enabled, are
		// pulled toward their formation slot.
		if( group == null || group.getLeader() == pedAgent ) {
			return;
		}
		if( group.getFormation() == null ) {
			return;
		}
		if( !pedExtension.isGroupFormationEnabled_xjal() ) {
			return;
		}

		PedTarget targetPoint = group.getPedFormation().getTarget(pedAgent);

		double distSq = GeometryHelper.distanceSq(position, targetPoint.getPoint());
		// Slots more than 10 metres away (squared distance above 100) are ignored.
		if( distSq > 10*10 ) {
			return;
		}

		boolean obstacles = pedExtension.getGroundWrapper().getGridManager().isPathClear(
				position.x,
				position.y,
				targetPoint.getPoint().x,
				targetPoint.getPoint().y);
		// isPathClear returns true when the way is free, so the force is skipped when something
		// lies between the pedestrian and its slot.
		if( !obstacles ) {
			return;
		}

		targetDirection.setFromTo(position, targetPoint.getPoint());
		targetDirection.normalize();

		force.set(targetDirection);
		force.scale(desiredSpeed);
		force.subtract(velocity);
		force.scale(mass);
		// Same driving-force form as the target force, but with a fixed relaxation time of 0.7
		// instead of the pedestrian's own.
		force.divide(7e-1);

		totalForce.add(force);
	}

	private void applyTargetForce(PedTarget target, double relaxationTime) {

		// Without a target, or after arriving at it under an action other than GO_TO, the velocity
		// is zeroed and no target force is added; the zeroed velocity is what updateVelocity then
		// integrates from.
		if( target == null ||
				( pedExtension.getPathFollower().getType() != PedConstants.PedAction.GO_TO && target.containsPoint(position) )
				) {
			velocity.setXY(0, 0);
			targetDirection.setXY(0, 0);
			return;
		}

		targetDirection.setFromTo(position, target.getPoint());
		targetDirection.normalize();

		// driving force: mass * (desired velocity - current velocity) / relaxation time
		force.set(targetDirection);
		// targetDirection is a unit vector, so desiredSpeed times it is the desired velocity.
		force.scale(desiredSpeed);
		force.subtract(velocity);
		force.scale(mass);
		force.divide(relaxationTime);

		// The stop reason read here is the one written by updateStopReason in the previous step; a
		// pedestrian stopped by others in a density below 2 gets ten times the driving force to
		// break free.
		if( pedExtension.getParameters().getStopReason() == PedConstants.StopReason.PEDS && localDensity < 2 ) {
			force.scale(10);
		}

		totalForce.add(force);
	}

	/**
	 * Reads neighbourGroup from the last bindNeighbour call, so it must be called right after
	 * binding that neighbour.
	 */
	private double interactionWeight(Agent agent, Agent neighbour) {
		if( group != null && group == this.neighbourGroup ) {

			if( group.getLeader() == agent ) {
				return 0;
			}

			if( group.getLeader() == neighbour ) {
				return 3.0;
			}

			return 0.7;
		}

		// An ungrouped pedestrian or a leader is pushed at 0.7 by members of another group who are
		// not their leader; every other pair gets the full weight 1.
		if( ( group == null || group.getLeader() == agent ) && this.neighbourGroup != null && this.neighbourGroup.getLeader() != neighbour ) {
			return 0.7;
		}

		return 1;
	}



	/**
	 * Integrates force to velocity and displacement with both acceleration and speed capped, then
	 * writes the displacement that the next updateMovement call applies to the position.
	 */
	private void updateVelocity() {

		acceleration.set(totalForce);
		acceleration.divide(mass);

		// Example: a force of 200 on a mass of 80 gives an acceleration of 2.5; c = 0.88/2.5 =
		// 0.352, so the acceleration is scaled down to 0.88. Below the cap c is at least 1 and
		// nothing changes.
		double c = acceleration.length();
		if( c > 0 ) {
			c = accelerationLimit / c;
			if( c < 1.0) {
				acceleration.scale(c);
			}
		}

		scaledForce.set(acceleration);
		scaledForce.scale(timeStep);

		velocity.add(scaledForce);

		// The speed cap works the same way with maxSpeed.
		c = velocity.length();
		if( c > 0 ) {
			c = maxSpeed / c;
			if( c < 1.0) {
				velocity.scale(c);
			}
		}

		// The behaviour state adjusts the velocity after the caps, so the final velocity can
		// exceed maxSpeed.
		velocity.add(desiredVelocity.getFrom());
		velocity.divide(desiredVelocity.getTo());

		displacement.set(velocity);
		displacement.scale(timeStep);

		double newPositionX = position.x + displacement.x;
		double newPositionY = position.y + displacement.y;
		boolean free = true;

		// the step is cancelled if it would cross a nearby wall
		for(PedObstacle nearbyObstacle: nearbyObstacles) {
			// The proposed move is tested against each wall segment collected as nearby in
			// accumulateObstacleForces; the first crossing cancels the move.
			PedObstacle obstacle = nearbyObstacle;
			if( Utilities.isLineIntersectingLine(
					obstacle.getShape().getPoint(0).x,
					obstacle.getShape().getPoint(0).y,
					obstacle.getShape().getPoint(1).x,
					obstacle.getShape().getPoint(1).y,
					position.x,
					position.y,
					newPositionX,
					newPositionY) ) {
				free = false;
				break;
			}
		}


		// A cancelled move zeroes acceleration, velocity and the stored displacement, so the
		// pedestrian stays put and restarts from rest next step.
		if(free) {
			pedExtension.getVelocityVector().set(displacement.x, displacement.y);
		}
		else {
			acceleration.setXY(0, 0);
			velocity.setXY(0, 0);
			pedExtension.getVelocityVector().set(0, 0);
		}
	}

	/**
	 * Must run after updateVelocity, since it reads the final velocity, and after the obstacle
	 * pass, since it reads blockedByObstacle.
	 */
	private void updateStopReason() {

		if( target == null || target.containsPoint(position) || pedExtension.getComfortableSpeed() == 0  ) {
			pedExtension.getParameters().setStopReason(PedConstants.StopReason.NONE);
			return;
		}

		// Example: with a comfortable speed of 1.2, any speed above 0.3 counts as moving, and no
		// stop reason is set.
		if( velocity.length() > pedExtension.getComfortableSpeed() * 0.25  ) {
			pedExtension.getParameters().setStopReason(PedConstants.StopReason.NONE);
			return;
		}

		if( blockedByObstacle ) {
			pedExtension.getParameters().setStopReason(PedConstants.StopReason.OBSTACLES);
			return;
		}

		// A slow pedestrian not blocked by a wall is attributed to crowding only when the local
		// density exceeds 1.
		int densityThreshold = 1;
		pedExtension.getParameters().setStopReason( localDensity > densityThreshold ? PedConstants.StopReason.PEDS : PedConstants.StopReason.NONE );
	}

	// precomputed exponential repulsion values, indexed by signed distance
	final class RepulsionTable implements Serializable {
		/**
		 * Maps a signed distance to baseForce·e^(h/decayLength), so lookups replace an exp call
		 * per neighbour and per wall.
		 */
		private static final long serialVersionUID = 1L;
		private double [] table;
		private int halfSize;
		private double maxDistance = 10;
		private double step = 5e-3;
		private double baseForce;
		private double decayLength;
		private int lastIndex;
		private PedAlgorithmSFM_xjal owner;

		/**
		 * The table is built with the field defaults of 10 and 0.005 for range and step.
		 */
		protected RepulsionTable(double maxDistance, double step, double baseForce, double decayLength) {
			this.baseForce = baseForce;
			this.decayLength = decayLength;
			buildTable();
		}

		private void buildTable() {
			// With range 10 and step 0.005, halfSize is 2000+4 = 2004 and the table holds 4008
			// entries centred on index 2004.
			halfSize = (int) Math.ceil(maxDistance / step) + 4;
			table = new double[halfSize << 1];
			// Index halfSize holds baseForce (written twice when i is 0); entries below it decay
			// and entries above it grow. Index 0 is never written and stays 0.0.
			for(int i = 0; i < halfSize; i++) {
				double h = i * step;
				table[halfSize - i] = baseForce * Math.exp(-h / decayLength);
				table[halfSize + i] = baseForce * Math.exp( h / decayLength);
			}
		}

		public final double lookup(double r) {
			// The cast truncates toward zero; indices past either end are clamped, so a far
			// negative distance yields 0 and a far positive one yields the largest value.
			lastIndex = halfSize + (int)(r / step);
			if( lastIndex >= table.length) {
				return table[table.length-1];
			}

			if( lastIndex < 0 ) {
				return table[0];
			}

			return table[lastIndex];
		}

	}



}
