/*
 * Builds a pedestrian navigation graph from the ground's constraint geometry and answers path
 * queries on it. buildNavigationMesh reads the constraints of the ground's top block and meshes
 * them, with offsets converted to animation length. It then converts every stored coordinate back
 * to model length, prepares portal bounds and a lookup grid, and creates the path finder.
 * findChannel asks that path finder for a channel and wraps its edges' portals into a PedPath. The
 * rest is agent plumbing: five parameters with change hooks and by-name access, and an embedded
 * animator that is created, linked, started and destroyed along with this agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.builders.MConstraintMeshBuilder;
import com.miremex.engine.internal.mesh.pathfinding.MChannel;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedGroundNavigationMesh_xjal extends Agent {
	public PedGround_xjal ground;
	/**
	 * Clearance values, like obstacleDefaultOffset and decompression, are in model length;
	 * buildNavigationMesh converts them with ground.toAnimationLength before they reach the mesh
	 * builder.
	 */
	public double obstacleMinOffset;
	public double obstacleDefaultOffset;
	public double decompression;
	public double gridCellSize;
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	/**
	 * Null until buildNavigationMesh runs; unlike pathFinder it is not transient, so it is kept
	 * when the agent is serialized.
	 */
	private NavigationGraph graph;
	/**
	 * Transient, so it is null after deserialization until readCustomData rebuilds it from graph;
	 * findChannel dereferences it, so one of those two calls must come first.
	 */
	private transient PedPathFinder pathFinder;
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/********************
	 * animator_xjal
	 *
	 ********************/
	public PedGroundNavigationMeshAnimator_xjal animator_xjal;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16);
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 1;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 2;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 3;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 4;
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = new int[] {_ParametersLabel, _FunctionsLabel, _VariablesLabel};
	protected static final int presentation = 0;
	protected static final int icon = -1;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6879209825665600102L;

	/**
	 * Default is null, but buildNavigationMesh dereferences ground, so a real ground has to be set
	 * before the mesh is built.
	 */
	@MireMexInternalCodegenAPI
	public PedGround_xjal _ground_DefaultValue_xjal()
{
		return null;
	}
	/**
	 * The reference check means that setting the same ground again fires no hooks; otherwise the
	 * old value goes to the hook and then onChange runs. None of these setters rebuilds the graph,
	 * so a new value only takes effect at a later buildNavigationMesh call.
	 */
	public void set_ground(PedGround_xjal _ground) {
		if ( this.ground == _ground )
			return;
		PedGround_xjal varOldValue_ = this.ground;
		this.ground = _ground;
		onChange_ground_xjal(varOldValue_);
		onChange();
	}
	/**
	 * Passes the current value in the old-value slot, so the hook sees old and new as equal here.
	 */
	protected void onChange_ground() { onChange_ground_xjal(this.ground); }
	@MireMexInternalCodegenAPI
	protected void onChange_ground_xjal(PedGround_xjal varOldValue_) { /* nothing here */; }
	/** End of parameter ground ************************/

	@MireMexInternalCodegenAPI
	public double _obstacleMinOffset_DefaultValue_xjal()
{
		return 0.5;
	}
	public void set_obstacleMinOffset(double _obstacleMinOffset) {
		// Doubles are compared with ==, so setting NaN never counts as unchanged and always fires
		// the hooks, since NaN is not equal to itself.
		if ( this.obstacleMinOffset == _obstacleMinOffset )
			return;
		double varOldValue_ = this.obstacleMinOffset;
		this.obstacleMinOffset = _obstacleMinOffset;
		onChange_obstacleMinOffset_xjal(varOldValue_);
		onChange();
	}
	protected void onChange_obstacleMinOffset() { onChange_obstacleMinOffset_xjal(this.obstacleMinOffset); }
	@MireMexInternalCodegenAPI
	protected void onChange_obstacleMinOffset_xjal(double varOldValue_) { /* nothing here */; }
	/** End of parameter obstacleMinOffset ************************/

	@MireMexInternalCodegenAPI
	public double _obstacleDefaultOffset_DefaultValue_xjal()
{
		return 1;
	}
	public void set_obstacleDefaultOffset(double _obstacleDefaultOffset) {
		if ( this.obstacleDefaultOffset == _obstacleDefaultOffset )
			return;
		double varOldValue_ = this.obstacleDefaultOffset;
		this.obstacleDefaultOffset = _obstacleDefaultOffset;
		onChange_obstacleDefaultOffset_xjal(varOldValue_);
		onChange();
	}
	protected void onChange_obstacleDefaultOffset() { onChange_obstacleDefaultOffset_xjal(this.obstacleDefaultOffset); }
	@MireMexInternalCodegenAPI
	protected void onChange_obstacleDefaultOffset_xjal(double varOldValue_) { /* nothing here */; }
	/** End of parameter obstacleDefaultOffset ************************/

	@MireMexInternalCodegenAPI
	public double _decompression_DefaultValue_xjal()
{
		// Infinity is the default, and it is passed through toAnimationLength like the other
		// offsets.
		return Double.POSITIVE_INFINITY;
	}
	public void set_decompression(double _decompression) {
		if ( this.decompression == _decompression )
			return;
		double varOldValue_ = this.decompression;
		this.decompression = _decompression;
		onChange_decompression_xjal(varOldValue_);
		onChange();
	}
	protected void onChange_decompression() { onChange_decompression_xjal(this.decompression); }
	@MireMexInternalCodegenAPI
	protected void onChange_decompression_xjal(double varOldValue_) { /* nothing here */; }
	/** End of parameter decompression ************************/

	@MireMexInternalCodegenAPI
	public double _gridCellSize_DefaultValue_xjal()
{
		// Used as the first argument of graph.generateGrid after coordinates are back in model
		// units, so the default of 4 is a model-length cell size.
		return 4;
	}
	public void set_gridCellSize(double _gridCellSize) {
		if ( this.gridCellSize == _gridCellSize )
			return;
		double varOldValue_ = this.gridCellSize;
		this.gridCellSize = _gridCellSize;
		onChange_gridCellSize_xjal(varOldValue_);
		onChange();
	}
	protected void onChange_gridCellSize() { onChange_gridCellSize_xjal(this.gridCellSize); }
	@MireMexInternalCodegenAPI
	protected void onChange_gridCellSize_xjal(double varOldValue_) { /* nothing here */; }
	/** End of parameter gridCellSize ************************/

	public void setParametersToDefaultValues() {
		// Assigns the fields directly rather than through the setters, so no change hooks or
		// onChange fire while defaults are applied.
		super.setParametersToDefaultValues();
		this.ground = _ground_DefaultValue_xjal();
		this.obstacleMinOffset = _obstacleMinOffset_DefaultValue_xjal();
		this.obstacleDefaultOffset = _obstacleDefaultOffset_DefaultValue_xjal();
		this.decompression = _decompression_DefaultValue_xjal();
		this.gridCellSize = _gridCellSize_DefaultValue_xjal();
	}
	/**
	 * requestForChange picks the setter path, with hooks and onChange, or a silent field write.
	 * Numeric parameters accept any Number, so Integer 3 is stored as 3.0. A value of the wrong
	 * type throws ClassCastException, and names not matched here go to the superclass.
	 */
	public boolean setParameter(String parameterName, Object value, boolean requestForChange) {
		switch(parameterName) {
		case "ground":
			if (requestForChange) {
				set_ground((PedGround_xjal) value);
			} else {
				this.ground = (PedGround_xjal) value;
			}
			return true;
		case "obstacleMinOffset":
			if (requestForChange) {
				set_obstacleMinOffset(((Number)value).doubleValue());
			} else {
				this.obstacleMinOffset = ((Number)value).doubleValue();
			}
			return true;
		case "obstacleDefaultOffset":
			if (requestForChange) {
				set_obstacleDefaultOffset(((Number)value).doubleValue());
			} else {
				this.obstacleDefaultOffset = ((Number)value).doubleValue();
			}
			return true;
		case "decompression":
			if (requestForChange) {
				set_decompression(((Number)value).doubleValue());
			} else {
				this.decompression = ((Number)value).doubleValue();
			}
			return true;
		case "gridCellSize":
			if (requestForChange) {
				set_gridCellSize(((Number)value).doubleValue());
			} else {
				this.gridCellSize = ((Number)value).doubleValue();
			}
			return true;
		}
		return super.setParameter(parameterName, value, requestForChange);
	}
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName) {
		switch(parameterName) {
		case "ground":
			return (T)this.ground;
		case "obstacleMinOffset":
			return (T)((Number) this.obstacleMinOffset);
		case "obstacleDefaultOffset":
			return (T)((Number) this.obstacleDefaultOffset);
		case "decompression":
			return (T)((Number) this.decompression);
		case "gridCellSize":
			return (T)((Number) this.gridCellSize);
		}
		return super.getParameter(parameterName);
	}
	public String[] getParameterNames() {
		// The static cache is filled on the first call with the superclass names followed by the
		// five names here, and all instances then share that array.
		if (parameterNames == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("ground");
			list.add("obstacleMinOffset");
			list.add("obstacleDefaultOffset");
			list.add("decompression");
			list.add("gridCellSize");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built lazily once and then shared by every instance, because the field is static.
		if (elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroundNavigationMesh_xjal.class);
		return elementDescriptors;
	}
	public String getNameOf(Agent anObject) {
		// The embedded animator is matched by reference; any other agent is named by the
		// superclass.
		if (anObject == animator_xjal)
			return "animator_xjal";
		return super.getNameOf(anObject);
	}
	public AgentAnimationSettings getAnimationSettingsOf(Agent anObject) {
		AgentAnimationSettings setup = super.getAnimationSettingsOf(anObject);
		if (setup == null) return null;
		return setup;
	}
	public String getNameOf(AgentList<?> anObject) {
		return super.getNameOf(anObject);
	}
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> anObject) {
		AgentAnimationSettings setup = super.getAnimationSettingsOf(anObject);
		if (setup == null) return null;
		return setup;
	}
	protected PedGroundNavigationMeshAnimator_xjal instantiate_animator_xjal_xjal() {
		// The animator is built with this agent as root and no population, and its anonymous
		// subclass switches off database logging for every event type.
		PedGroundNavigationMeshAnimator_xjal varValue_ = new PedGroundNavigationMeshAnimator_xjal (getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6879209826001919521L;
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType eventChecked) {
				return false;
			}
			private PedGroundNavigationMesh_xjal mesh;
		};
		return varValue_;
	}
	private void linkAnimator(PedGroundNavigationMeshAnimator_xjal varValue_) {
		// Called from doCreate before initAnimator, so the animator's back-reference to this mesh
		// is set before its create runs.
		bindAnimator(varValue_);
	}
	@MireMexInternalCodegenAPI
	private void initAnimator(final PedGroundNavigationMeshAnimator_xjal varValue_) {
		createAnimator(varValue_);
	}
	private void bindAnimator(final PedGroundNavigationMeshAnimator_xjal varValue_) {
		varValue_.navigationMesh = this;
	}
	@MireMexInternalCodegenAPI
	private static void createAnimator(final PedGroundNavigationMeshAnimator_xjal varValue_) {
		varValue_.create();
	}
	final void buildNavigationMesh() {
		// The constraint geometry of the ground's top block is what gets meshed; ground must be
		// set by now.
		var geo = ground.getTopBlock().getConstraints();
		// The factory serves twice: it creates the empty graph and it is handed to the constraint
		// builder to create the graph's elements.
		var builder = new PedMeshFactory(this);
		
		graph = builder.createGraph();
		var constraintMeshBuilder = new MConstraintMeshBuilder(geo);
		// Offsets are converted to animation length so they match the units the builder works in
		// here; the loops below convert every result back with toModelLength.
		constraintMeshBuilder.build(
			graph, builder, 
			ground.toAnimationLength(obstacleMinOffset),
			ground.toAnimationLength(obstacleDefaultOffset),
			ground.toAnimationLength(decompression));
		
		//scale back
		for (var p: graph.getPoints()) {
			p.setX(ground.toModelLength(p.getX()));
			p.setY(ground.toModelLength(p.getY()));
		}
		// Every stored coordinate is converted: points, vertex centroids, and edge centroids,
		// gates and portals. Any one left out would stay in animation units while the rest of the
		// graph is in model units.
		for (var v: graph.getVertices()) {
			var c = v.getCentroid();
			c.setX(ground.toModelLength(c.getX()));
			c.setY(ground.toModelLength(c.getY()));
			// Bounds are recomputed only after this vertex's centroid has been converted, so they
			// reflect model units.
			v.computeBounds();
		}
		for (var e: graph.getEdges()) {
			var c = e.getCentroid();
			c.setX(ground.toModelLength(c.getX()));
			c.setY(ground.toModelLength(c.getY()));
			
			var gl = e.getGateLeft();
			gl.setX(ground.toModelLength(gl.getX()));
			gl.setY(ground.toModelLength(gl.getY()));
			
			var gr = e.getGateRight();
			gr.setX(ground.toModelLength(gr.getX()));
			gr.setY(ground.toModelLength(gr.getY()));
			
			var cl = e.getPortalLeft();
			cl.setX(ground.toModelLength(cl.getX()));
			cl.setY(ground.toModelLength(cl.getY()));
			
			var cr = e.getPortalRight();
			cr.setX(ground.toModelLength(cr.getX()));
			cr.setY(ground.toModelLength(cr.getY()));
		}
		
		// Kept in a separate pass, so every edge's gates and portals are already converted before
		// any portal bounds are set up.
		for (var e: graph.getEdges()) {
			//init portal boundaries here
			e.initPortalBounds();
		}

		// The grid is generated after conversion, so gridCellSize is read in model units.
		graph.generateGrid(gridCellSize, 1);
		
		// The path finder is created last so it wraps the finished, converted graph.
		initPathFinder();
	}
	
	protected PedPath findChannel(PedPoint2D from, PedPoint2D to) {
		var start = new MPoint(from.x, from.y);
		var finish = new MPoint(to.x, to.y);
		// Returns null when the path finder finds no channel between the two points.
		MChannel channel = pathFinder.findChannel(from.x, from.y, to.x, to.y);
		if (channel == null) {
			return null;
		}
		// Edge order from the channel is kept. For example, a channel crossing three edges yields
		// three portals, and together with from and to they form the PedPath.
		List<ChannelPortal> portals = new ArrayList<>(channel.edgeSize());
		for (MeshEdge e: (List<MeshEdge>) channel.getEdges()) {
			// Each edge's portal is wrapped with no second argument and a value of 0.25, the same
			// for every portal.
			var portal = new ChannelPortal(e.getPortal(), null, 0.25);
			portals.add(portal);
		}
		return new PedPath(portals, from, to);	
	}
	protected PedPath getChannel(PedPoint2D from, PedPoint2D to) {
		// Delegates straight to findChannel, so it also returns null when no channel exists.
		return findChannel(from, to);
	}

	/**
	 * Returns null before buildNavigationMesh has run.
	 */
	final NavigationGraph getGraph() {
		return graph;
	}
	
	private void initPathFinder() {
		pathFinder = new PedPathFinder(graph);	 
	}

	/**
	 * The stream is not read; the only work after deserialization is to recreate the transient
	 * path finder from the restored graph.
	 */
	public void readCustomData(ObjectInputStream aStream) {
		initPathFinder();
	}
	final PedGroundNavigationMeshAnimator_xjal getAnimator() {
		return animator_xjal;
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {return false;}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent anAgent) {
		return super.isEmbeddedAgentPresentationVisible(anAgent);
	}
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int presentation) {
		// The presentation group with id 0 contains the three label ids 1, 2 and 3.
		switch(presentation) {
		case PedGroundNavigationMesh_xjal.presentation:
			return PedGroundNavigationMesh_xjal._presentation_content;
		}
		return super.getShapeGroupContent(presentation);
	}
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		switch(id) {
		// Both the icon with id -1 and the presentation with id 0 are shape groups.
		case icon:
			return ShapeType.SHAPE_GROUP;
		case presentation:
			return ShapeType.SHAPE_GROUP;
		}
		return super.getShapeType(id);
	}
	@MireMexInternalCodegenAPI
	private void initLabels() {
		// All three labels start hidden. They sit at y 60, with Parameters at x 70, Variables at
		// 370 and Functions at 670.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}
	@MireMexInternalCodegenAPI
	private static void initStaticDefaults() {
	}
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		switch(id) {
		// The presentation group has no persistent shape object, so null is returned for it.
		case presentation:
			return null;
		case _ParametersLabel:
			return ParametersLabel;
		case _FunctionsLabel:
			return FunctionsLabel;
		case _VariablesLabel:
			return VariablesLabel;
		}
		return super.getPersistentShape(id);
	}
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		if (shape == null) return null;
		// The labels are checked in a fixed order, and any exception during a check yields null
		// instead of falling back to the superclass.
		try {
			String res = null;
			res = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
			if (res != null) return res;
			res = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
			if (res != null) return res;
			res = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
			if (res != null) return res;
		} catch(Exception e) { return null; }
		return super.getNameOfShape_xjal(shape);
	}
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel _panel_, Graphics2D _gr_, boolean _hidden_) {
		// Rows are 20 apart from y 100 to 180 at x 100; inspectAt tests the same coordinates, so
		// the two methods must change together.
		if( !_hidden_ ) drawParameter(_panel_, _gr_, 100, 100, 10, 0, "ground", ground, 0);
		if( !_hidden_ ) drawParameter(_panel_, _gr_, 100, 120, 10, 0, "obstacleMinOffset", obstacleMinOffset, 0);
		if( !_hidden_ ) drawParameter(_panel_, _gr_, 100, 140, 10, 0, "obstacleDefaultOffset", obstacleDefaultOffset, 0);
		if( !_hidden_ ) drawParameter(_panel_, _gr_, 100, 160, 10, 0, "decompression", decompression, 0);
		if( !_hidden_ ) drawParameter(_panel_, _gr_, 100, 180, 10, 0, "gridCellSize", gridCellSize, 0);
	}
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel _panel_, Graphics2D _gr_, boolean _hidden_) {
		// Only readCustomData is listed as a function.
		if( !_hidden_ ) drawFunction(_panel_, _gr_, 700, 250, 10, 0, "readCustomData");
	}
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel_, Graphics2D _gr_, boolean _hidden_, boolean inheritedPresentation) {
		// The superclass draws first, then parameters and then functions on top.
		super.drawModelElements(_panel_, _gr_, _hidden_, true);
		drawParameters(_panel_, _gr_, _hidden_);
		drawFunctions(_panel_, _gr_, _hidden_);
	}
	@MireMexInternalCodegenAPI
	private boolean inspectAt(Panel _panel_, double _x_, double _y_, boolean _hidden_) {
		// The first matching row wins and the rest are skipped; a hidden presentation matches
		// nothing, so the result is false.
		if( !_hidden_ && modelElementContains(_x_, _y_, 100.0, 100.0) ) {
			_panel_.addInspect(100.0, 100.0, this, "ground");
			return true;
		}
		if( !_hidden_ && modelElementContains(_x_, _y_, 100.0, 120.0) ) {
			_panel_.addInspect(100.0, 120.0, this, "obstacleMinOffset");
			return true;
		}
		if( !_hidden_ && modelElementContains(_x_, _y_, 100.0, 140.0) ) {
			_panel_.addInspect(100.0, 140.0, this, "obstacleDefaultOffset");
			return true;
		}
		if( !_hidden_ && modelElementContains(_x_, _y_, 100.0, 160.0) ) {
			_panel_.addInspect(100.0, 160.0, this, "decompression");
			return true;
		}
		if( !_hidden_ && modelElementContains(_x_, _y_, 100.0, 180.0) ) {
			_panel_.addInspect(100.0, 180.0, this, "gridCellSize");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel_, double _x_, double _y_, int _clickCount_, boolean _hidden_, boolean inheritedPresentation) {
		// Clicks on a parameter row are handled here; other clicks go to the superclass.
		if( inspectAt(_panel_, _x_, _y_, _hidden_) )
			return true;
		return super.onClickModelAt(_panel_, _x_, _y_, _clickCount_, _hidden_, true);
	}
	/**
	 * This constructor creates the animator, but the other two do not; they rely on
	 * instantiateBaseStructure_xjal for it. doCreate, doStart and onDestroy dereference
	 * animator_xjal, so it must exist before they run.
	 */
	public PedGroundNavigationMesh_xjal(Engine engine, Agent root, AgentList<? extends PedGroundNavigationMesh_xjal> aPopulation) {
		super(engine, root, (AgentList) aPopulation);
		initLabels();
		instantiateAnimator();
	}
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateAnimator();
	}
	@MireMexInternalCodegenAPI
	private void instantiateAnimator() {
		animator_xjal = instantiate_animator_xjal_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void initStaticCaches() {
	}
	public PedGroundNavigationMesh_xjal() {
		initLabels();
	}
	/**
	 * markParametersAreSet is called and the fields are then assigned directly, so no change hooks
	 * fire for these initial values.
	 */
	public PedGroundNavigationMesh_xjal(PedGround_xjal p_ground_, double p_obstacleMinOffset_, double p_obstacleDefaultOffset_, double p_decompression_, double p_gridCellSize_) {
		initLabels();
		markParametersAreSet();
		this.ground = p_ground_;
		this.obstacleMinOffset = p_obstacleMinOffset_;
		this.obstacleDefaultOffset = p_obstacleDefaultOffset_;
		this.decompression = p_decompression_;
		this.gridCellSize = p_gridCellSize_;
	}
	@MireMexInternalCodegenAPI
	private static void initStaticLinks() {
	}
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		linkAnimator(animator_xjal);
		initAnimator(animator_xjal);
		setupInitialConditions_xjal(PedGroundNavigationMesh_xjal.class);
	}
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext_xjal) {
		// The speed of 1/60 m/s is applied only when the extension has both types.
		if(ext_xjal instanceof ExtAgentWithSpatialMetrics && ext_xjal instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)ext_xjal).setSpeed(1/60.0, MPS);
		}
	}
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The animator starts only after the superclass start has run.
		super.doStart();
		animator_xjal.start();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}
	@MireMexInternalCodegenAPI
	private static void initStaticTables() {
	}
	public PedGround_xjal get_PedGround_xjal() {
		// Returns the owner only when it is a PedGround_xjal, otherwise null; this owner is looked
		// up separately from the ground parameter, and the two are not checked to be the same.
		Agent root_ = getOwner();
		return (root_ instanceof PedGround_xjal) ? (PedGround_xjal)root_ : null;
	}
	
	public PedSettings get_PedSettings() {
		// Returns null when the owner is not a PedGround_xjal.
		PedGround_xjal xjalOwner = get_PedGround_xjal();
		return xjalOwner != null ? xjalOwner.get_PedSettings() : null;
	}
	@SuppressWarnings("unchecked")
	public List<Object> getEmbeddedObjects() {
		// The animator is appended to the superclass list, or to a new list when the superclass
		// returns null.
		List<Object> res = super.getEmbeddedObjects();
		if(res == null) {
			res = new LinkedList<Object>();
		}
		res.add(animator_xjal);
		return res;
	}
	public AgentList<? extends PedGroundNavigationMesh_xjal> getPopulation() {
		return super.getPopulation();
	}
	public List<? extends PedGroundNavigationMesh_xjal> agentsInRange(double radius) {
		return super.agentsInRange(radius);
	}
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType eventChecked) {
		return false;
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The animator is destroyed before the superclass teardown runs.
		animator_xjal.onDestroy();
		super.onDestroy();
	}
}
