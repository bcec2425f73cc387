package peltevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.database.TableInput;

import java.util.LinkedList;
import java.util.List;

/**
 * The production model agent, embedded in Main; it owns the raw materials in process.
 */
public class Model extends Agent
{
	public class _rawMaterials_Population extends AgentArrayList< RawMaterial >
	{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 1L;

		_rawMaterials_Population( Agent owner )
		{
			super( owner );
		}

		@MireMexInternalCodegenAPI
		public RawMaterial instantiateAgent( int index )
		{
			return instantiate_rawMaterials_xjal(index);
		}

		@MireMexInternalCodegenAPI
		public void callSetupParameters( RawMaterial agent, int index, TableInput tableInput )
		{
			setupParameters_rawMaterials_xjal( agent, index, tableInput );
		}

		@MireMexInternalCodegenAPI
		public void callCreate( RawMaterial agent, int index, TableInput tableInput )
		{
			create_rawMaterials_xjal( agent, index, tableInput );
		}
	}

	public _rawMaterials_Population rawMaterials = new _rawMaterials_Population( this );

	/**
	 * Add and start a new raw material with the given parameters.
	 */
	public RawMaterial add_rawMaterials( RawMaterialType RawMaterialType, RawMaterialType destinedForFinalProduct, int RawMaterialInt )
	{
		final int index = rawMaterials.size();
		final RawMaterial _result_xjal = instantiate_rawMaterials_xjal(index);
		_result_xjal.markParametersAreSet();
		_result_xjal.RawMaterialType = RawMaterialType;
		_result_xjal.destinedForFinalProduct = destinedForFinalProduct;
		_result_xjal.RawMaterialInt = RawMaterialInt;
		rawMaterials.callCreate( _result_xjal, index );
		_result_xjal.start();
		return _result_xjal;
	}

	protected RawMaterial instantiate_rawMaterials_xjal( int index )
	{
		RawMaterial _result_xjal = new RawMaterial( getEngine(), this, rawMaterials );
		rawMaterials._add( _result_xjal );
		return _result_xjal;
	}

	private void setupParameters_rawMaterials_xjal( RawMaterial self, int index, TableInput tableInput )
	{
		self.RawMaterialType = self._RawMaterialType_DefaultValue_xjal();
		self.destinedForFinalProduct = self._destinedForFinalProduct_DefaultValue_xjal();
		self.RawMaterialInt = self._RawMaterialInt_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void create_rawMaterials_xjal( RawMaterial self, int index, TableInput tableInput )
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

	public Model( Engine engine, Agent owner, AgentList<? extends Model> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Model()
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
		rawMaterials.setEnvironment( this );
		setupInitialConditions_xjal( Model.class );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		for ( Agent embeddedObject : rawMaterials )
			embeddedObject.start();
	}

	public Main get_Main()
	{
		Agent owner = getOwner();
		if ( owner instanceof Main )
			return (Main) owner;
		return null;
	}

	public List< Object > getEmbeddedObjects()
	{
		List< Object > list = super.getEmbeddedObjects();
		if ( list == null )
		{
			list = new LinkedList<>();
		}
		list.add( rawMaterials );
		return list;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		for( Agent _item : rawMaterials )
		{
			_item.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Model> getPopulation()
	{
		return (AgentList<? extends Model>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
