/*
 * An agent that carries three parameters: a material type, the final-product type it is meant for,
 * and an int. Setters skip unchanged values, then run a per-field hook and onChange; setParameter
 * and getParameter reach the same fields by name. The engine constructor builds the level and
 * caches the main and model owner references at once, so both exist before doCreate. doCreate then
 * initializes the level, wraps it in the presentation group, builds the icon and places the agent
 * at (500, 500, 0).
 */
package peltevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RawMaterial extends Agent
{
	/**
	 * Assigning this field directly skips the change hooks; use set_RawMaterialType when listeners
	 * must be told.
	 */
	public RawMaterialType RawMaterialType;
	
	/**
	 * setParametersToDefaultValues reads this, so an agent reset to defaults has a null type.
	 */
	@MireMexInternalCodegenAPI
	public RawMaterialType _RawMaterialType_DefaultValue_xjal()
	{
		RawMaterial self = this;
		return null;
	}
	
	/**
	 * Enum constants are compared by identity, so setting the same constant returns before any
	 * hook runs. The field already holds the new value when the hook receives the old one, and
	 * onChange runs last.
	 */
	public void set_RawMaterialType(final RawMaterialType value) {
		if (value == RawMaterialType) return;
		final RawMaterialType oldValue = RawMaterialType;
		RawMaterialType = value;
		onChange_RawMaterialType_xjal(oldValue);
		onChange();
	}
	
	/**
	 * Passes the current value as the old value, so a hook that compares old with new sees no
	 * difference.
	 */
	protected void onChange_RawMaterialType() {
		onChange_RawMaterialType_xjal(RawMaterialType);
	}
	/**
	 * Empty here, so a subclass can override it; it runs after the field is updated and before
	 * onChange.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_RawMaterialType_xjal(final RawMaterialType oldValue) {
	}
	
	public RawMaterialType destinedForFinalProduct;
	
	@MireMexInternalCodegenAPI
	public RawMaterialType _destinedForFinalProduct_DefaultValue_xjal()
	{
		RawMaterial self = this;
		return null;
	}
	
	/**
	 * Same pattern as set_RawMaterialType: no hooks run when the value is unchanged, and null is
	 * allowed.
	 */
	public void set_destinedForFinalProduct(final RawMaterialType value) {
		if (value == destinedForFinalProduct) return;
		final RawMaterialType oldValue = destinedForFinalProduct;
		destinedForFinalProduct = value;
		onChange_destinedForFinalProduct_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_destinedForFinalProduct() {
		onChange_destinedForFinalProduct_xjal(destinedForFinalProduct);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_destinedForFinalProduct_xjal(final RawMaterialType oldValue) {
	}
	
	public int RawMaterialInt;
	
	@MireMexInternalCodegenAPI
	public int _RawMaterialInt_DefaultValue_xjal()
	{
		RawMaterial self = this;
		return 0;
	}
	
	/**
	 * Primitive comparison: setting 3 when the field is already 3 returns at once without
	 * notifying.
	 */
	public void set_RawMaterialInt(final int value) {
		if (value == RawMaterialInt) return;
		final int oldValue = RawMaterialInt;
		RawMaterialInt = value;
		onChange_RawMaterialInt_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_RawMaterialInt() {
		onChange_RawMaterialInt_xjal(RawMaterialInt);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_RawMaterialInt_xjal(final int oldValue) {
	}
	
	/**
	 * super runs first, so base parameters are reset before these three. These are plain
	 * assignments, so no change hooks fire.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		RawMaterialType = _RawMaterialType_DefaultValue_xjal();
		destinedForFinalProduct = _destinedForFinalProduct_DefaultValue_xjal();
		RawMaterialInt = _RawMaterialInt_DefaultValue_xjal();
	}
	
	/**
	 * Returns true only for the three names handled here; other names go to super. notifyOnChange
	 * chooses the setter (change check plus hooks) or a raw assignment. The int case accepts any
	 * Number and truncates it, so 2.9 gives 2; a null there throws NullPointerException, and a
	 * value of the wrong type throws ClassCastException.
	 */
	@Override
	public boolean setParameter( final String parameterName, final Object value, final boolean notifyOnChange )
	{
		switch( parameterName )
		{
			case "RawMaterialType" :
				if ( notifyOnChange ) set_RawMaterialType((peltevia.RawMaterialType) value); else RawMaterialType = (peltevia.RawMaterialType) value;
				return true;
			case "destinedForFinalProduct" :
				if ( notifyOnChange ) set_destinedForFinalProduct((peltevia.RawMaterialType) value); else destinedForFinalProduct = (peltevia.RawMaterialType) value;
				return true;
			case "RawMaterialInt" :
				if ( notifyOnChange ) set_RawMaterialInt(((Number) value).intValue()); else RawMaterialInt = ((Number) value).intValue();
				return true;
			default :
				return super.setParameter( parameterName, value, notifyOnChange );
		}
	}
	
	/**
	 * The cast to the caller's T is unchecked, and RawMaterialInt comes back boxed as an Integer,
	 * so asking for another type fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Object> T getParameter( final String parameter )
	{
		switch( parameter )
		{
			case "RawMaterialType" :
				return (T) RawMaterialType;
			case "destinedForFinalProduct" :
				return (T) destinedForFinalProduct;
			case "RawMaterialInt" :
				return (T) Integer.valueOf(RawMaterialInt);
			default :
				return super.getParameter( parameter );
		}
	}
	
	/**
	 * Static, so it is shared by every RawMaterial and built once, on the first getParameterNames
	 * call.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	
	/**
	 * Gives super's names followed by the three names here, in that order. The same cached array
	 * is returned every time, so changing its contents changes it for all callers.
	 */
	@Override
	public String[] getParameterNames()
	{
		if ( _parameterNames_xjal == null )
		{
			List< String > parNames = new ArrayList<> (Arrays.asList(super.getParameterNames()));
			parNames.add("RawMaterialType");
			parNames.add("destinedForFinalProduct");
			parNames.add("RawMaterialInt");
			_parameterNames_xjal = parNames.toArray(new String[parNames.size()]);
		}
		return _parameterNames_xjal;
	}
	
	/**
	 * A plain field that is not a parameter, so setParameter and getParameter cannot reach it.
	 */
	public int priority;
	
	/**
	 * setupPlainVariables_RawMaterial_xjal sets it back to false during doCreate.
	 */
	public boolean createdFromThinAir;
	
	/**
	 * Built once when the class loads and shared by all instances through getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static java.util.Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors(RawMaterial.class);
	@MireMexInternalCodegenAPI
	public java.util.Map<String, IElementDescriptor> getElementDesciptors() { return elementDesciptors_xjal; }
	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);
	
	public Scale getScale()
	{
		return scale;
	}
	
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	private double _datasetUpdateTime_xjal()
	{
		return time();
	}
	
	/**
	 * A 1920 by 1080 area at the origin; getViewAreas reports it under the key _origin_VA.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1920.0, 1080.0);
	
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;
	
	protected Level level;
	
	/**
	 * output may be null when only the count is wanted; the result is this class's one area plus
	 * super's count.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(final Map< String, ViewArea > output)
	{
		if( output != null ) { output.put("_origin_VA", _origin_VA); }
		return 1 + super.getViewAreas(output);
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(final Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	/**
	 * Stays null until instantiatePersistentElements_xjal runs, so getLevels returns null before
	 * then.
	 */
	private Level[] _getLevels_xjal;
	
	@MireMexInternalCodegenAPI
	private void _initialize_level_xjal()
	{
		level.addAll(
		);
	}
	
	@MireMexInternalCodegenAPI
	public Level[] getLevels()
	{
		return _getLevels_xjal;
	}
	
	protected ShapeTopLevelPresentationGroup presentation;
	
	protected ShapeModelElementsGroup icon;
	
	/**
	 * Transient, so it is not written out with the agent; setupReferences_xjal fills it again from
	 * the owner chain.
	 */
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE )
	public transient Main main;
	
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE )
	public transient Model model;
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal()
	{
	}
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal()
	{
	}
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBS0_xjal()
	{
	}
	
	/**
	 * Must run before doCreate, which calls level.initialize and puts level into the presentation
	 * group.
	 */
	private void instantiatePersistentElements_xjal()
	{
		level = new Level( this, "level", SHAPE_DRAW_2D3D, 0, true, true);{ _getLevels_xjal = new Level[] { level }; }
		_createPersistentElementsBP0_xjal();
	}
	
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}
	
	/**
	 * Builds the structure at once, so level, main and model are set before the engine calls
	 * doCreate.
	 */
	public RawMaterial(final Engine engine, final Agent owner, final AgentList<? extends RawMaterial> ownerPopulation)
	{
		super(engine, owner, ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}
	
	/*
	 * Re-connect to a new owner and refresh the cached owner references
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		// Runs after super, so the cached references are looked up from the new owner.
		setupReferences_xjal();
	}
	
	/*
	 * Create inner structure for pre-existing agent
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal()
	{
		instantiatePersistentElements_xjal();
		setupReferences_xjal();
	}
	
	/**
	 * Both end up null when the owner is not a Model.
	 */
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal()
	{
		main = get_Main();
		model = get_Model();
	}
	
	/**
	 * Builds nothing, so level, main and model stay null until instantiateBaseStructure_xjal runs.
	 */
	public RawMaterial() {
	}
	
	/**
	 * Fields are assigned directly, so no change hooks run, and no level or owner references are
	 * built here.
	 */
	public RawMaterial(
		final peltevia.RawMaterialType RawMaterialType,
		final peltevia.RawMaterialType destinedForFinalProduct,
		final int RawMaterialInt
	) {
		markParametersAreSet();
		this.RawMaterialType = RawMaterialType;
		this.destinedForFinalProduct = destinedForFinalProduct;
		this.RawMaterialInt = RawMaterialInt;
	}
	
	
	/**
	 * The order matters: plain variables first, then level.initialize, which needs the level built
	 * earlier, then the presentation that wraps the level, the icon, the placement, and last the
	 * initial conditions.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		setupPlainVariables_RawMaterial_xjal();
		final Map< Object, Set< ? > > usdMapping = ((ExtRootModelAgent)getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", LinkedHashMap::new);
		_createPersistentElementsAP0_xjal();
		// --- Initialize level
		_initialize_level_xjal();
		level.initialize( );
		// --- Create presentation
		presentation = new ShapeTopLevelPresentationGroup(
			this,
			true,
			0.0,
			0.0,
			0.0,
			0.0,
			new Object[] {
				level
			}
		);
		// --- Create icon
		icon = new ShapeModelElementsGroup(
			this,
			(ModelElementDescriptor[])getElementProperty("peltevia.RawMaterial.icon" , "modelElementDescriptors"),
			new Object[] {
			}
		);
		icon.setIconOffsets(
			0.0,
			0.0
		);
		// Every instance starts at the same point, (500, 500, 0), before setupSpace moves it
		// there.
		double x = 500;
		double y = 500;
		double z = 0;
		// --- Move the agent along the space on agent creation
		setupSpace(x, y, z);
		disableSteps();
		setNetworkUserDefined();
		// --- Mark this active object for space layout (repositioning)
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal( RawMaterial.class );
		_createPersistentElementsBS0_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_RawMaterial_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_RawMaterial_xjal()
	{
		createdFromThinAir = false;
	}
	
	/**
	 * instanceof is false for a null owner, so an agent with no owner also gets null.
	 */
	public Model get_Model()
	{
		final Agent ownerAccessor = getOwner();
		if ( ownerAccessor instanceof Model ) return ( (Model)ownerAccessor );
		return null;
	}
	
	/**
	 * Returns null when there is no Model owner or when that Model gives no Main.
	 */
	public Main get_Main()
	{
		final Model ownerAccessor = get_Model();
		if ( ownerAccessor != null )
		{
			final Main ownerAccessor1 = (Main)ownerAccessor.get_Main();
			if ( ownerAccessor1 != null ) return ownerAccessor1;
		}
		return null;
	}
	
	/*
	 * Links to agents and their animation settings
	 */
	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0,RawMaterial.LINE_STYLE_SOLID,RawMaterial.ARROW_NONE, 0.);
	/**
	 * Each collection shares the one static settings object, so changing those settings changes
	 * how links are drawn for every RawMaterial.
	 */
	public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection<Agent, Agent>) new LinkToAgentStandardImpl(this, RawMaterial._connections_commonAnimationSettings_xjal);
	
	public LinkToAgentCollection< ? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal()
	{
		return connections;
	}
	
	/**
	 * Links are drawn only on the pass where under is true, and only after super has drawn its own
	 * links.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean under, final LinkToAgentAnimator animator)
	{
		super.drawLinksToAgents( under, animator);
		if (under)
		{
			animator.drawLink(this, connections, true, true);
		}
	}
	
	/**
	 * The cast is unchecked; it narrows super's population to RawMaterial elements.
	 */
	@Override
	public AgentList<? extends RawMaterial> getPopulation()
	{
		return (AgentList<? extends RawMaterial>) super.getPopulation();
	}
	
	@Override
	public List< ? extends RawMaterial> agentsInRange(double radius)
	{
		return super.agentsInRange(radius);
	}
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2450700520583273581L;
}
