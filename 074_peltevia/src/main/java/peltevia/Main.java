package peltevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * The top-level agent of the scheduling model: it embeds the production Model.
 */
public class Main extends Agent
{
	public Model model;

	private Model instantiate_model_xjal()
	{
		Model _result_xjal = new Model( getEngine(), this, null );
		return _result_xjal;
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
