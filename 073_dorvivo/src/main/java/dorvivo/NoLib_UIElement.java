package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * Base of the UI library's elements (abstract parent class only): the presentation its subclasses
 * fill, and the checks and registrations every element makes on start-up.
 */
public class NoLib_UIElement extends Agent
{
	/** The layer this element's presentation is stacked on, once registered. */
	protected OL_StackingLayer v_RegisteredLayer;

	/** Whether this element may run in the library's demo. */
	protected boolean v_AllowedInDemo;

	/**
	 * The parameters of UI elements are read when the element is built: changing one during the run
	 * is an error.
	 */
	protected void f_ThrowParamError( String parameterName )
	{
		error( "Parameter " + parameterName + " of " + getName() + " cannot be changed during the run. Set it before the element is created." );
	}

	/** Registers the element's presentation on a stacking layer. */
	protected void f_RegisterShape( OL_StackingLayer layer )
	{
		v_RegisteredLayer = layer;
	}

	protected void f_RegisterForDemo( boolean allowedInDemo )
	{
		v_AllowedInDemo = allowedInDemo;
	}

	/** The settings given to the element, or the library's defaults when none are given. */
	protected Settings getSettings( Settings settings )
	{
		return settings != null ? settings : Settings.DEFAULT;
	}

	protected Level level;

	private Level[] _getLevels_xjal;

	public Level[] getLevels()
	{
		return _getLevels_xjal;
	}

	protected ShapeTopLevelPresentationGroup presentation;

	protected ShapeModelElementsGroup icon;

	private void instantiatePersistentElements_xjal()
	{
		level = new Level( this, "level", SHAPE_DRAW_2D3D, 0.0, true, true );
		_getLevels_xjal = new Level[] { level };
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

	public NoLib_UIElement( Engine engine, Agent owner, AgentList<? extends NoLib_UIElement> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
		instantiateBaseStructureThis_xjal();
	}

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
	}

	public NoLib_UIElement()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		setupPlainVariables_NoLib_UIElement_xjal();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup( this, true, 0.0, 0.0, 0.0, 0.0, level );
		icon = new ShapeModelElementsGroup( this, (ModelElementDescriptor[]) getElementProperty( "dorvivo.NoLib_UIElement.icon", "modelElementDescriptors" ) );
		icon.setIconOffsets( 0, 0 );
		setupInitialConditions_xjal( NoLib_UIElement.class );
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_NoLib_UIElement_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_NoLib_UIElement_xjal()
	{
		v_RegisteredLayer = null;
		v_AllowedInDemo = false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends NoLib_UIElement> getPopulation()
	{
		return (AgentList<? extends NoLib_UIElement>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
