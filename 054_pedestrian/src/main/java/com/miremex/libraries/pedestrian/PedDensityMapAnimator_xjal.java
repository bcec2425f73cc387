/*
 * Draws a pedestrian density map as colored rectangles on the presentation of the ground that owns
 * the map, and exposes that map as the agent's one settable parameter. showDensityMap(true) builds
 * a ShapeGroup holding an anonymous Shape whose draw callback runs drawDensityMap. That method
 * walks the map's grid and paints each cell with nonzero maximum density, converting model lengths
 * to animation lengths through the ground. showDensityMap(false) detaches the group again. The
 * parameter name array and element descriptors are built lazily into static caches shared by all
 * instances, and the drawing helpers dereference densityMap, so it must be set before the map is
 * shown or drawn.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Presentable;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.UtilitiesDrawing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Class provides animation of the corresponding density map.
 * 
 */
public   class PedDensityMapAnimator_xjal extends com.miremex.engine.Agent  
{ 
// own parameters
	public	com.miremex.libraries.pedestrian.PedDensityMap_xjal	densityMap;
	/**
	 * Static cache shared by every instance; it stays null until the first getParameterNames call
	 * fills it.
	 */
	@MireMexInternalCodegenAPI
	private	static	String[]	parameterNames	= null;

	/**
	 * Non-null exactly while the density shape is attached to the owner's presentation;
	 * addDensityShape and removeDensityShape use it as their guard.
	 */
	private ShapeGroup densityMapShapeGroup;

// default parameter value initialization
	@MireMexInternalCodegenAPI
	public	com.miremex.libraries.pedestrian.PedDensityMap_xjal	_densityMap_DefaultValue_xjal()	{ return (com.miremex.libraries.pedestrian.PedDensityMap_xjal)null; }

// parameter update callbacks
/**
 * Density map.
 * 
 */
	public void set_densityMap(com.miremex.libraries.pedestrian.PedDensityMap_xjal p)	{ 
		// The comparison is by reference, so setting the same map again fires neither
		// onChange_densityMap_xjal nor onChange.
		if( p==densityMap ) return;
		// The previous map is kept so the change hook receives it, while the field already holds
		// the new value by the time the hook runs.
		com.miremex.libraries.pedestrian.PedDensityMap_xjal oldValue = densityMap;
		densityMap = p;
		onChange_densityMap_xjal(oldValue);
		onChange();
	}

	/**
	 * No previous value is known here, so the current map is passed in the oldValue slot.
	 */
	protected void onChange_densityMap()	{ 
		onChange_densityMap_xjal(densityMap);
	}

	/**
	 * Empty hook in this class; set_densityMap calls it after the field has been replaced.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_densityMap_xjal(com.miremex.libraries.pedestrian.PedDensityMap_xjal oldValue)	{  }

// set default parameter values
	@Override
	public	void 	setParametersToDefaultValues() 
	{
		// Base defaults are applied first, then densityMap is reset to its default of null.
		super.setParametersToDefaultValues();
		densityMap = _densityMap_DefaultValue_xjal();
	}

// get/set custom parameter
	@Override
	public boolean 	setParameter(String name, Object value, boolean notify) 
	{
		// The hashCode switch narrows the lookup and the equals check rules out hash collisions;
		// any other name goes to the base class. With notify true the value passes through
		// set_densityMap and its callbacks; with notify false it is assigned silently. A value of
		// the wrong type fails the cast with ClassCastException, while null is accepted.
		switch( name.hashCode() ) {
		case 195399508: // "densityMap"
			if( name.equals("densityMap") ) {
				if( notify ) set_densityMap((com.miremex.libraries.pedestrian.PedDensityMap_xjal)value);
				else densityMap = (com.miremex.libraries.pedestrian.PedDensityMap_xjal)value;
				return true;
			}
			break;
		}
		return super.setParameter(name,value,notify);
	}

	@Override
	@SuppressWarnings("unchecked") public	<T> T	getParameter(String name) 
	{
		// Same hash-then-equals lookup as setParameter; unknown names are resolved by the base
		// class.
		switch( name.hashCode() ) {
		case 195399508: // "densityMap"
			if( name.equals("densityMap") ) return (T)densityMap;
			break;
		}
		return (T)super.getParameter(name);
	}

// returning parameters names array
	@Override
	public	String[]	getParameterNames() 
	{
		// The base names are copied and "densityMap" is appended last, so base names ["a","b"]
		// give ["a","b","densityMap"]; later calls return the cached array.
		String[] names;
		if ((names = parameterNames) == null) {
			java.util.List<String> baseNames = new java.util.ArrayList<String>(java.util.Arrays.asList(super.getParameterNames()));
			baseNames.add("densityMap");
			parameterNames = names = baseNames.toArray(new String[baseNames.size()]);
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	private static	java.util.Map<String,IElementDescriptor>	elementDescriptors	= null;
	@Override
	@MireMexInternalCodegenAPI
	public	java.util.Map<String,IElementDescriptor>	getElementDesciptors()	{ 
		// Built once from the base descriptors for this class and then reused by every instance.
		if(elementDescriptors==null) elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedDensityMapAnimator_xjal.class);
		return elementDescriptors;
	}

	/**
	 * Settings of the ground the density map belongs to; throws NullPointerException while
	 * densityMap is null.
	 */
	private PedSettings getGroundSettings() {
		return densityMap.getGround().getSettings();
	}

	/**
	 * Converts a model length to an animation length through the map's ground; drawDensityMap and
	 * contains use it for both positions and sizes.
	 */
	private double toScreenCoordinate(double coordinate) {
		return densityMap.getGround().toAnimationLength(coordinate);
	}

	/**
	 * Fetches the owner's persistent shape registered under this class's presentation id (0) and
	 * casts it to the top-level group the density shapes are added to.
	 */
	private ShapeTopLevelPresentationGroup getTopLevelPresentationGroup() {
		return (ShapeTopLevelPresentationGroup) getPresentableOwner().getPersistentShape(presentation);
	}

	/**
	 * The owner is reached through the ground of the map's markup and cast to Presentable, which
	 * fails if that owner is not presentable.
	 */
	private Presentable getPresentableOwner() {
		return (Presentable) densityMap.markup.getGround().getOwner();
	}

	/**
	 * Called on every redraw of the attached shape. An empty grid returns at once, and
	 * zero-density cells are skipped so nothing covers them. Each other cell becomes a rectangle
	 * with matching fill and line color at its minimum corner; if the ground scaled lengths by 10,
	 * a cell with minX 2 and width 1 would start at 20 and be 10 wide.
	 */
	final void drawDensityMap(Panel panel, Graphics2D gr, AffineTransform t) {
		int xCount = densityMap.getXCount();
		int yCount = densityMap.getYCount();

		if(xCount == 0 || yCount == 0) {
			return;
		}
		for(int i = 0; i < xCount; i++) {
			for(int j = 0; j < yCount; j++) {
				double density = densityMap.getMaximumDensity(i, j);
				if(density == 0.0) {
					continue;
				}
				CellBounds bounds = densityMap.getDensityGrid().getCell(i, j).getParams();
				Color color = densityMap.getColor(density);
				UtilitiesDrawing.drawRectangle(
					panel,
					gr,
					t,
					toScreenCoordinate(bounds.getMinX()),
					toScreenCoordinate(bounds.getMinY()),
					0.0,
					1.0,
					1.0,
					color,
					color,
					toScreenCoordinate(bounds.getWidth()),
					toScreenCoordinate(bounds.getHeight()),
					0.0,
					LINE_STYLE_SOLID
				);
			}
		}
	}

	/**
	 * true attaches the density shape and false detaches it; because of the guards, repeated calls
	 * with the same flag change nothing.
	 */
	protected void showDensityMap(boolean b) {
		if(b) {
			addDensityShape();
		} else {
			removeDensityShape();
		}
	}

	/**
	 * Returning early when a group already exists keeps the map from being added, and drawn,
	 * twice.
	 */
	private void addDensityShape() {
		if(densityMapShapeGroup != null) {
			return;
		}
		// The group is created for the presentable owner of the ground rather than for this agent.
		densityMapShapeGroup = new ShapeGroup(getPresentableOwner());
		Shape densityMapShape = new Shape() {

			@Override
			public final void draw(Panel panel, Graphics2D gr, AffineTransform t, boolean markOutdated) {
				drawDensityMap(panel, gr, t);
			}

			// Hit test over the whole grid in animation coordinates with inclusive edges, so
			// points over empty or zero-density cells still count as inside.
			@Override
			public final boolean contains(double x, double y) {
				CellBounds bounds = densityMap.getDensityGrid().getParams();
				return !(x < toScreenCoordinate(bounds.getMinX())
					|| x > toScreenCoordinate(bounds.getMaxX())
					|| y < toScreenCoordinate(bounds.getMinY())
					|| y > toScreenCoordinate(bounds.getMaxY())
				);
			}
		};
		densityMapShapeGroup.add(densityMapShape);
		// Attaching to the owner's top-level group makes the map draw together with the ground's
		// presentation.
		getTopLevelPresentationGroup().add(densityMapShapeGroup);
	}

	private void removeDensityShape() {
		if(densityMapShapeGroup == null) {
			return;
		}
		// The field is cleared after removal so a later addDensityShape builds a fresh group.
		getTopLevelPresentationGroup().remove(densityMapShapeGroup);
		densityMapShapeGroup = null;
	}

	@MireMexInternalCodegenAPI
	public	boolean	isPublicPresentationDefined()
	{
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean	isEmbeddedAgentPresentationVisible(Agent child) {
		return super.isEmbeddedAgentPresentationVisible(child);
	}

// presentation code
	@MireMexInternalCodegenAPI protected static final short 	_STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/**internal usage for draw*/
	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	/**internal usage for draw*/
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	/**internal usage for draw*/
	@MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	/**
	 * Ids 1 to 3 name the three labels, and 4 is the next free shape id.
	 */
	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 1;
	@MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 2;
	@MireMexInternalCodegenAPI protected static final int _VariablesLabel = 3;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;
	@MireMexInternalCodegenAPI static protected final int[] _presentation_content = {_ParametersLabel, _FunctionsLabel, _VariablesLabel};
	/**
	 * presentation (0) and icon (-1) are the group ids that getShapeType reports as shape groups.
	 */
	protected static final int presentation = 0;
	protected static final int icon = -1;
	/**internal usage for draw*/
	protected ShapeText ParametersLabel;
	/**internal usage for draw*/
	protected ShapeText FunctionsLabel;
	/**internal usage for draw*/
	protected ShapeText VariablesLabel;
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int group)
	{
		switch( group ) {
		// The presentation group contains only the three hidden labels.
		case presentation: return _presentation_content;
		default: return super.getShapeGroupContent(group);
		}
	}
	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int element)
	{
		switch( element ) {
		case presentation: return SHAPE_GROUP;
		case icon: return SHAPE_GROUP;
		default: return super.getShapeType(element);
		}
	}
	/**
	 * internal usage of drawing
	 */
	@MireMexInternalCodegenAPI
	private void createLabels()
	{
		// All three labels are placed at fixed positions on one row and hidden at once.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	private static void initStaticPlaceholder() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public	Object	getPersistentShape(int element)
	{
		switch( element ) {
		// No persistent shape is held for the presentation id itself; only the label ids map to
		// objects.
		case presentation: return (null);
		case _ParametersLabel: return ParametersLabel;
		case _FunctionsLabel: return FunctionsLabel;
		case _VariablesLabel: return VariablesLabel;
		default: return super.getPersistentShape(element);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		// The shape is compared with each label in turn; any exception during the comparison
		// yields null instead of the base lookup.
		if (shape == null) return null;
		try
		{
			String name;
			if ((name=checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) return name;
			if ((name=checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) return name;
			if ((name=checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null) return name;
		}
		catch (Exception exc)
		{
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private void drawDensityMapParameter(Panel panel, Graphics2D gr, boolean markOutdated) {
		// The densityMap parameter is drawn at (100, 100) only when markOutdated is false.
		if(!markOutdated) {
			drawParameter(panel, gr, 100, 100, 10, 0, "densityMap", densityMap, 0);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public	void	drawModelElements(Panel panel, Graphics2D gr, boolean markOutdated, boolean drawDynamics) 
	{
		// The base call always receives true for drawDynamics, whatever the caller passed.
		super.drawModelElements(panel, gr, markOutdated, true);
		drawDensityMapParameter(panel, gr, markOutdated);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectDensityMapAt(Panel panel, double x, double y, boolean markOutdated) {
		// A click over the parameter element at (100, 100) opens an inspection of densityMap and
		// consumes the click.
		if(!markOutdated && modelElementContains(x, y, 100, 100)) {
			panel.addInspect(100, 100, this, "densityMap");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public	boolean	onClickModelAt(Panel panel, double x, double y, int clickCount, boolean markOutdated, boolean drawDynamics) 
	{
		boolean pressed = inspectDensityMapAt(panel, x, y, markOutdated);
		if(pressed) {
			return true;
		}
		// Other clicks go to the base class, again with drawDynamics forced to true.
		return super.onClickModelAt(panel, x, y, clickCount, markOutdated, true);
	}

//constructors
/**
* 
 * Constructs Density map animator agent.
 * 
 * @param _a_engine underlying engine
 * @param _a_lifetimeOwner owner agent
 * @param _a_population population owning the agent
 * 
*/
	public PedDensityMapAnimator_xjal(Engine _a_engine, com.miremex.engine.Agent _a_lifetimeOwner, com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal> _a_population)
	{
		// The population is passed through a raw AgentList cast to match the base constructor.
		super(_a_engine,_a_lifetimeOwner,(AgentList)_a_population);
		createLabels();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public	void 	instantiateBaseStructure_xjal() 
	{
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void onInitPlaceholder() {
	}

	@MireMexInternalCodegenAPI private static void initStaticHook() {
	}

	public PedDensityMapAnimator_xjal()
	{
		createLabels();
	}

	public PedDensityMapAnimator_xjal(com.miremex.libraries.pedestrian.PedDensityMap_xjal _densityMap)
	{
		// The labels are built before the parameter is assigned; densityMap is set directly, so no
		// change callbacks fire.
		createLabels();
		markParametersAreSet();
		densityMap = _densityMap;
	}

	static private final long serialVersionUID = 38856430277818741L; 


	@Override
	@MireMexInternalCodegenAPI
	public	void 	doCreate() 
	{
		super.doCreate();
		// Initial conditions are applied only after the base creation step has run.
		setupInitialConditions_xjal(PedDensityMapAnimator_xjal.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// The speed is set only when the extension implements both interfaces.
		if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
			ExtAgentWithSpatialMetrics extAgentWithSpatialMetrics = (ExtAgentWithSpatialMetrics) ext;
			// 1 meter per minute
			extAgentWithSpatialMetrics.setSpeed(0.016666666666666666, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public	void 	doStart() 
	{
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI private static void initStaticHookAlt() {
	}

	public PedDensityMap_xjal get_PedDensityMap_xjal()	{ 
		// Returns the owner only when it is a density map, otherwise null.
		Agent a = getOwner();
		return a instanceof com.miremex.libraries.pedestrian.PedDensityMap_xjal  ? (PedDensityMap_xjal) a : null; 
	}

	public PedGround_xjal get_PedGround_xjal()	{ 
		PedDensityMap_xjal p;
		PedGround_xjal g;
		// Each link of the chain may be null, and any null link yields null.
		return (p = get_PedDensityMap_xjal()) != null && (g = p.get_PedGround_xjal()) != null ? g : null; 
	}

	public PedSettings get_PedSettings()	{ 
		PedDensityMap_xjal p;
		PedSettings s;
		// Same null-tolerant chain through the owning density map, ending at its settings.
		return (p = get_PedDensityMap_xjal()) != null && (s = p.get_PedSettings()) != null ? s : null; 
	}

	@MireMexInternalCodegenAPI 
	public boolean isLoggingToDB(LoggingType type) {
		// Returns false for every logging type, so no database logging is requested.
		return false;
	}

	@Override
	public AgentList<? extends PedDensityMapAnimator_xjal>	getPopulation() 
	{
		// Unchecked cast that narrows the base population type to this class.
		return (AgentList<? extends PedDensityMapAnimator_xjal>) super.getPopulation();
	}
	@Override
	public List<? extends PedDensityMapAnimator_xjal>	agentsInRange(double radius) 
	{
		return (List<? extends PedDensityMapAnimator_xjal>) super.agentsInRange(radius);
	}
}
