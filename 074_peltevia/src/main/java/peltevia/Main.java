/*
 * Top-level agent that holds a Scenario and a list of ScheduleRecord rows and hands both to a
 * single embedded Model. doCreate sets up the presentation and space, then instantiates the model,
 * assigning the two references into it, and creates it. doStart starts the model after the agent
 * itself, and onDestroy destroys the model before the agent.
 */
package peltevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The top-level agent of the scheduling model: it embeds the production Model, which runs the
 * scenario and the fixed schedule given to Main.
 */
public class Main extends Agent
{
	public Scenario scenario;

	@MireMexInternalCodegenAPI
	public Scenario _scenario_DefaultValue_xjal()
	{
		return new Scenario();
	}

	public void set_scenario( Scenario value )
	{
		// Passing the current reference returns early, with no change hook and no onChange.
		if ( value == scenario ) return;
		Scenario oldValue = scenario;
		scenario = value;
		onChange_scenario_xjal( oldValue );
		onChange();
	}

	@MireMexInternalCodegenAPI
	protected void onChange_scenario_xjal( Scenario oldValue )
	{
	}

	public List< ScheduleRecord > schedule;

	@MireMexInternalCodegenAPI
	public List< ScheduleRecord > _schedule_DefaultValue_xjal()
	{
		// Each call returns a new empty list, so Main instances do not share a default schedule.
		return new ArrayList<>();
	}

	public void set_schedule( List< ScheduleRecord > value )
	{
		if ( value == schedule ) return;
		List< ScheduleRecord > oldValue = schedule;
		schedule = value;
		onChange_schedule_xjal( oldValue );
		onChange();
	}

	@MireMexInternalCodegenAPI
	protected void onChange_schedule_xjal( List< ScheduleRecord > oldValue )
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		scenario = _scenario_DefaultValue_xjal();
		schedule = _schedule_DefaultValue_xjal();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean setParameter( String parameterName, Object value, boolean callOnChange )
	{
		switch ( parameterName )
		{
			case "scenario" :
				// With callOnChange false the field is assigned directly, skipping both change
				// hooks.
				if ( callOnChange ) set_scenario( (Scenario) value ); else scenario = (Scenario) value;
				return true;
			case "schedule" :
				if ( callOnChange ) set_schedule( (List< ScheduleRecord >) value ); else schedule = (List< ScheduleRecord >) value;
				return true;
			default :
				return super.setParameter( parameterName, value, callOnChange );
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public < T > T getParameter( String parameterName )
	{
		switch ( parameterName )
		{
			case "scenario" :
				return (T) scenario;
			case "schedule" :
				return (T) schedule;
			default :
				return super.getParameter( parameterName );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Cached in a static field on the first call and shared by every Main.
		if ( _parameterNames_xjal == null )
		{
			List< String > names = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			names.add( "scenario" );
			names.add( "schedule" );
			_parameterNames_xjal = names.toArray( new String[names.size()] );
		}
		return _parameterNames_xjal;
	}

	public Model model;

	private Model instantiate_model_xjal()
	{
		// Created with a null population, so the model is a single embedded agent, not part of a
		// list.
		Model _result_xjal = new Model( getEngine(), this, null );
		setupParameters_model_xjal( _result_xjal );
		return _result_xjal;
	}

	@MireMexInternalCodegenAPI
	private void setupParameters_model_xjal( Model self )
	{
		// Only the references are assigned. The model sees later changes made inside the same
		// Scenario or list, but not a later set_scenario or set_schedule.
		self.scenario = scenario;
		self.schedule = schedule;
	}

	@MireMexInternalCodegenAPI
	private void create_model_xjal( Model self )
	{
		self.setEnvironment( this );
		self.create();
	}

	protected ShapeTopLevelPresentationGroup presentation;

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	public Main( Engine engine, Agent owner, AgentList<? extends Main> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Main()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		// --- Create presentation; the agent is the space its embedded agents live in
		presentation = new ShapeTopLevelPresentationGroup( this, true, 0.0, 0.0, 0.0, 0.0 );
		setupSpace( 500.0, 500.0, 0.0 );
		disableSteps();
		setNetworkUserDefined();
		setLayoutType( LAYOUT_USER_DEFINED );
		// The model is built after the space and layout are set, and before
		// setupInitialConditions_xjal runs.
		model = instantiate_model_xjal();
		create_model_xjal( model );
		setupInitialConditions_xjal( Main.class );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		model.start();
	}

	public List< Object > getEmbeddedObjects()
	{
		List< Object > list = super.getEmbeddedObjects();
		// The superclass may return null, so a new list is made before the model is appended.
		if ( list == null )
		{
			list = new LinkedList<>();
		}
		list.add( model );
		return list;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// The model is destroyed before the superclass tears down this agent.
		model.onDestroy();
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Main> getPopulation()
	{
		return (AgentList<? extends Main>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
