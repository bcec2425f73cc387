package peltevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.database.TableInput;
import com.miremex.libraries.processmodeling.Batch;
import com.miremex.libraries.processmodeling.Combine;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutput5;
import com.miremex.libraries.processmodeling.Service;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Unbatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * The production model agent, embedded in Main; it owns the raw materials in process. Each week
 * (Scenario.numberOfDays x minutesPerDay minutes) it releases the week's plan of P and Q, or, with
 * useFixedSchedule, the rows of the schedule one after another. Released materials go by their
 * number (RawMaterialInt) to their machines in process batches of processBatchQuantity (EXPLICIT),
 * which move from a machine to the next as they are (PROCESS_BATCH): material 1 at A then C, 2 at B
 * then C, 3 at A then B; at D components 1 and 2 become P, 2 and 3 become Q. A machine serves the
 * materials of the priority product first.
 */
public class Model extends Agent
{
	/** The run settings (times, plans, batches, priority) */
	public Scenario scenario;

	/** The rows of the fixed schedule, run one after another when scenario.useFixedSchedule */
	public List< ScheduleRecord > schedule;

	/** P and Q produced in each week that has ended */
	public List< Integer > weeklyProducedP = new ArrayList<>();
	public List< Integer > weeklyProducedQ = new ArrayList<>();

	/** P and Q produced in the current week */
	public int producedThisWeekP;
	public int producedThisWeekQ;


	/** Number of weeks started */
	private int weeksStarted;

	/** The product released second in the week without switching, until the first one's plan is produced */
	private RawMaterialType pendingProduct;

	/** The schedule row in progress (-1 before the first) and the quantity produced for it */
	private int scheduleRow = -1;
	private int producedInRow;

	public ResourcePool< Agent > machineA;
	public ResourcePool< Agent > machineB;
	public ResourcePool< Agent > machineC;
	public ResourcePool< Agent > machineD;
	public Enter< RawMaterial > release;
	public SelectOutput5< RawMaterial > selectMaterial;
	public Batch< RawMaterial, Agent > batch1;
	public Batch< RawMaterial, Agent > batch2;
	public Batch< RawMaterial, Agent > batch3;
	public Service< Agent > material1AtA;
	public Service< Agent > material1AtC;
	public Service< Agent > material2AtB;
	public Service< Agent > material2AtC;
	public Service< Agent > material3AtA;
	public Service< Agent > material3AtB;
	public Unbatch< Agent, RawMaterial > unbatch1;
	public Unbatch< Agent, RawMaterial > unbatch2;
	public Unbatch< Agent, RawMaterial > unbatch3;
	public SelectOutput< RawMaterial > selectProduct2;
	public Queue< RawMaterial > componentsP1;
	public Queue< RawMaterial > componentsP2;
	public Queue< RawMaterial > componentsQ2;
	public Queue< RawMaterial > componentsQ3;
	public Combine< RawMaterial, RawMaterial, RawMaterial > assembleP;
	public Combine< RawMaterial, RawMaterial, RawMaterial > assembleQ;
	public Service< Agent > productPAtD;
	public Service< Agent > productQAtD;
	public Sink< RawMaterial > sinkP;
	public Sink< RawMaterial > sinkQ;
	public Sink< RawMaterial > sinkMaterial4;

	/** The week: at each start the week just ended is recorded and the new week's materials are released */
	@MireMexInternalCodegenAPI
	public EventTimeout weekStart = new EventTimeout( this );

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( EventTimeout e )
	{
		if ( e == weekStart ) return "weekStart";
		return super.getNameOf( e );
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf( EventTimeout e )
	{
		if ( e == weekStart ) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf( e );
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime( EventTimeout e )
	{
		if ( e == weekStart ) return 0;
		return super.getFirstOccurrenceTime( e );
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf( EventTimeout e )
	{
		if ( e == weekStart ) return toModelTime( scenario.numberOfDays * scenario.minutesPerDay, TimeUnits.MINUTE );
		return super.evaluateTimeoutOf( e );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf( EventTimeout e )
	{
		if ( e == weekStart )
		{
			if ( weeksStarted > 0 )
			{
				weeklyProducedP.add( producedThisWeekP );
				weeklyProducedQ.add( producedThisWeekQ );
				producedThisWeekP = 0;
				producedThisWeekQ = 0;
			}
			weeksStarted++;
			if ( !scenario.useFixedSchedule )
				releaseWeekPlan();
			else if ( scheduleRow < 0 )
				startScheduleRow( 0 );
			return;
		}
		super.executeActionOf( e );
	}

	/**
	 * Releases the week's plan: the priority product's first; the other one with it when switching
	 * between production types is allowed, else once the priority product's plan is produced.
	 */
	private void releaseWeekPlan()
	{
		RawMaterialType first = scenario.productionPriority == RawMaterialType.P ? RawMaterialType.P : RawMaterialType.Q;
		RawMaterialType second = first == RawMaterialType.P ? RawMaterialType.Q : RawMaterialType.P;
		if ( pendingProduct != null )
			releasePendingProduct();
		releasePlan( first );
		pendingProduct = second;
		if ( scenario.allowSwitching || planPerWeek( first ) == 0 )
			releasePendingProduct();
	}

	private void releasePendingProduct()
	{
		releasePlan( pendingProduct );
		pendingProduct = null;
	}

	private int planPerWeek( RawMaterialType product )
	{
		return product == RawMaterialType.P ? scenario.var_P_Plan_perWeek : scenario.var_Q_Plan_perWeek;
	}

	/** Releases the materials of the week's plan of a product: 1 and 2 for each P, 2 and 3 for each Q */
	private void releasePlan( RawMaterialType product )
	{
		for ( int i = 0; i < planPerWeek( product ); i++ )
		{
			if ( product == RawMaterialType.P )
			{
				releaseMaterial( 1, product );
				releaseMaterial( 2, product );
			}
			else
			{
				releaseMaterial( 2, product );
				releaseMaterial( 3, product );
			}
		}
	}

	/**
	 * Starts the schedule rows from the given one: a row releases its quantities of materials 1-4
	 * for its final product, and the next row starts once its quantity of its material is produced.
	 */
	private void startScheduleRow( int row )
	{
		for ( scheduleRow = row; scheduleRow < schedule.size(); scheduleRow++ )
		{
			ScheduleRecord record = schedule.get( scheduleRow );
			producedInRow = 0;
			int[] quantities = { record.getQuantityMaterial1(), record.getQuantityMaterial2(), record.getQuantityMaterial3(), record.getQuantityMaterial4() };
			for ( int number = 1; number <= 4; number++ )
				for ( int i = 0; i < quantities[number - 1]; i++ )
					releaseMaterial( number, record.getFinalProduct() );
			if ( record.getQuantityToProduce() > 0 )
				return;
		}
	}

	private static final RawMaterialType[] MATERIALS = { RawMaterialType.Type1, RawMaterialType.Type2, RawMaterialType.Type3, RawMaterialType.Type4 };

	/** A new raw material of the given number (1-4) for the product enters the process */
	private void releaseMaterial( int number, RawMaterialType product )
	{
		RawMaterial material = add_rawMaterials( MATERIALS[number - 1], product, number );
		material.priority = priorityOf( product );
		release.take( material );
	}

	/** Materials and products of the priority product are served first at the machines */
	private int priorityOf( RawMaterialType product )
	{
		return product == scenario.productionPriority ? 1 : 0;
	}

	/** A material has been produced: a component leaving its machines, a product leaving D, or material 4 */
	private void produced( RawMaterial material )
	{
		RawMaterialType type = material.RawMaterialType;
		if ( type == RawMaterialType.P || type == RawMaterialType.Q )
		{
			int producedThisWeek = type == RawMaterialType.P ? ++producedThisWeekP : ++producedThisWeekQ;
			if ( pendingProduct != null && type != pendingProduct && producedThisWeek >= planPerWeek( type ) )
				releasePendingProduct();
		}
		if ( scenario.useFixedSchedule && scheduleRow >= 0 && scheduleRow < schedule.size() )
		{
			ScheduleRecord record = schedule.get( scheduleRow );
			if ( record.getMaterialToProduce() == type && record.getFinalProduct() == material.destinedForFinalProduct
					&& ++producedInRow >= record.getQuantityToProduce() )
				startScheduleRow( scheduleRow + 1 );
		}
	}

	/** The demand for P or Q that the production of a week (0 the first) left unmet */
	public int unmetDemand( RawMaterialType product, int week )
	{
		return product == RawMaterialType.P ? Math.max( 0, scenario.var_P_Demand_perWeek - weeklyProducedP.get( week ) )
				: Math.max( 0, scenario.var_Q_Demand_perWeek - weeklyProducedQ.get( week ) );
	}

	/** Materials and products in process */
	public int workInProgress()
	{
		return rawMaterials.size();
	}

	/** The raw material a process batch (or a product) stands for: its first */
	private static RawMaterial materialOf( Agent agent )
	{
		return agent instanceof RawMaterial ? (RawMaterial) agent : (RawMaterial) agent.contents().get( 0 );
	}

	/**
	 * A processing step at a machine: the machine's unit processes a process batch (or a product)
	 * for the minutes per item times its items, the priority product's first.
	 */
	private Service< Agent > instantiateStep_xjal( ResourcePool< Agent > machine, IntSupplier minutesPerItem )
	{
		return new Service< Agent >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool resourcePool( Agent agent )
			{
				return machine;
			}

			@Override
			public double delayTime( Agent agent )
			{
				return TimeUnits.MINUTE.convertTo( minutesPerItem.getAsInt() * Math.max( 1, agent.contents().size() ), TimeUnits.SECOND );
			}

			@Override
			public double priority( Agent agent )
			{
				return materialOf( agent ).priority;
			}
		};
	}

	/** A process batch of released materials of one number */
	private Batch< RawMaterial, Agent > instantiateBatch_xjal()
	{
		return new Batch< RawMaterial, Agent >( getEngine(), this, null );
	}

	/** Takes a process batch apart after its machines; each component is produced */
	private Unbatch< Agent, RawMaterial > instantiateUnbatch_xjal()
	{
		return new Unbatch< Agent, RawMaterial >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit( Agent batch, RawMaterial component )
			{
				produced( component );
			}
		};
	}

	/** Assembly at D of a component pair into a new final product */
	private Combine< RawMaterial, RawMaterial, RawMaterial > instantiateAssembly_xjal( RawMaterialType product )
	{
		return new Combine< RawMaterial, RawMaterial, RawMaterial >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public Agent newEntity( RawMaterial component1, RawMaterial component2 )
			{
				RawMaterial result = new RawMaterial( product, product, 0 );
				result.priority = priorityOf( product );
				return result;
			}

			@Override
			public AgentList population( RawMaterial result, RawMaterial component1, RawMaterial component2 )
			{
				return rawMaterials;
			}
		};
	}

	private Sink< RawMaterial > instantiateSink_xjal()
	{
		return new Sink< RawMaterial >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter( RawMaterial material )
			{
				produced( material );
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void instantiateBlocks_xjal()
	{
		machineA = new ResourcePool< Agent >( getEngine(), this, null );
		machineB = new ResourcePool< Agent >( getEngine(), this, null );
		machineC = new ResourcePool< Agent >( getEngine(), this, null );
		machineD = new ResourcePool< Agent >( getEngine(), this, null );
		release = new Enter< RawMaterial >( getEngine(), this, null );
		selectMaterial = new SelectOutput5< RawMaterial >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public int exitNumber( RawMaterial material )
			{
				return material.RawMaterialInt;
			}
		};
		batch1 = instantiateBatch_xjal();
		batch2 = instantiateBatch_xjal();
		batch3 = instantiateBatch_xjal();
		material1AtA = instantiateStep_xjal( machineA, () -> scenario.var_RawMaterial_1_ServiceA_time );
		material1AtC = instantiateStep_xjal( machineC, () -> scenario.var_RawMaterial_1_ServiceC_time );
		material2AtB = instantiateStep_xjal( machineB, () -> scenario.var_RawMaterial_2_ServiceB_time );
		material2AtC = instantiateStep_xjal( machineC, () -> scenario.var_RawMaterial_2_ServiceC_time );
		material3AtA = instantiateStep_xjal( machineA, () -> scenario.var_RawMaterial_3_ServiceA_time );
		material3AtB = instantiateStep_xjal( machineB, () -> scenario.var_RawMaterial_3_ServiceB_time );
		unbatch1 = instantiateUnbatch_xjal();
		unbatch2 = instantiateUnbatch_xjal();
		unbatch3 = instantiateUnbatch_xjal();
		selectProduct2 = new SelectOutput< RawMaterial >( getEngine(), this, null )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 1L;

			@Override
			public boolean condition( RawMaterial component )
			{
				return component.destinedForFinalProduct == RawMaterialType.P;
			}
		};
		componentsP1 = new Queue< RawMaterial >( getEngine(), this, null );
		componentsP2 = new Queue< RawMaterial >( getEngine(), this, null );
		componentsQ2 = new Queue< RawMaterial >( getEngine(), this, null );
		componentsQ3 = new Queue< RawMaterial >( getEngine(), this, null );
		assembleP = instantiateAssembly_xjal( RawMaterialType.P );
		assembleQ = instantiateAssembly_xjal( RawMaterialType.Q );
		productPAtD = instantiateStep_xjal( machineD, () -> scenario.var_RawMaterial_1and2_ServiceD_time );
		productQAtD = instantiateStep_xjal( machineD, () -> scenario.var_RawMaterial_2and3_ServiceD_time );
		sinkP = instantiateSink_xjal();
		sinkQ = instantiateSink_xjal();
		sinkMaterial4 = instantiateSink_xjal();
	}

	/** The blocks in creation order: the machines before the steps that seize them */
	@MireMexInternalCodegenAPI
	private List< Agent > blocks_xjal()
	{
		return Arrays.asList( machineA, machineB, machineC, machineD, release, selectMaterial, batch1, batch2, batch3,
				material1AtA, material1AtC, material2AtB, material2AtC, material3AtA, material3AtB, unbatch1, unbatch2, unbatch3,
				selectProduct2, componentsP1, componentsP2, componentsQ2, componentsQ3, assembleP, assembleQ, productPAtD, productQAtD,
				sinkP, sinkQ, sinkMaterial4 );
	}

	/** Block parameters (after their defaults) and creation; then the flowchart's connections */
	@MireMexInternalCodegenAPI
	private void createBlocks_xjal()
	{
		for ( Agent block : blocks_xjal() )
			block.setParametersToDefaultValues();
		selectMaterial.type = SelectOutput5.TYPE_EXIT_NUMBER;
		selectProduct2.conditionIsProbabilistic = false;
		for ( Batch< RawMaterial, Agent > batch : Arrays.asList( batch1, batch2, batch3 ) )
			batch.batchSize = scenario.processBatchQuantity;
		for ( Service< Agent > step : Arrays.asList( material1AtA, material1AtC, material2AtB, material2AtC, material3AtA, material3AtB, productPAtD, productQAtD ) )
		{
			step.seizeFromOnePool = true;
			step.maximumCapacity = true;
		}
		for ( Queue< RawMaterial > queue : Arrays.asList( componentsP1, componentsP2, componentsQ2, componentsQ3 ) )
			queue.maximumCapacity = true;
		assembleP.addToCustomPopulation = true;
		assembleQ.addToCustomPopulation = true;
		for ( Agent block : blocks_xjal() )
			block.create();
		release.out.connect( selectMaterial.in );
		selectMaterial.out1.connect( batch1.in );
		selectMaterial.out2.connect( batch2.in );
		selectMaterial.out3.connect( batch3.in );
		selectMaterial.out4.connect( sinkMaterial4.in );
		batch1.out.connect( material1AtA.in );
		material1AtA.out.connect( material1AtC.in );
		material1AtC.out.connect( unbatch1.in );
		unbatch1.out.connect( componentsP1.in );
		batch2.out.connect( material2AtB.in );
		material2AtB.out.connect( material2AtC.in );
		material2AtC.out.connect( unbatch2.in );
		unbatch2.out.connect( selectProduct2.in );
		selectProduct2.outT.connect( componentsP2.in );
		selectProduct2.outF.connect( componentsQ2.in );
		batch3.out.connect( material3AtA.in );
		material3AtA.out.connect( material3AtB.in );
		material3AtB.out.connect( unbatch3.in );
		unbatch3.out.connect( componentsQ3.in );
		componentsP1.out.connect( assembleP.in1 );
		componentsP2.out.connect( assembleP.in2 );
		componentsQ2.out.connect( assembleQ.in1 );
		componentsQ3.out.connect( assembleQ.in2 );
		assembleP.out.connect( productPAtD.in );
		assembleQ.out.connect( productQAtD.in );
		productPAtD.out.connect( sinkP.in );
		productQAtD.out.connect( sinkQ.in );
	}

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
		instantiateBlocks_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		instantiateBlocks_xjal();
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
		createBlocks_xjal();
		setupInitialConditions_xjal( Model.class );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		for ( Agent embeddedObject : rawMaterials )
			embeddedObject.start();
		for ( Agent block : blocks_xjal() )
			block.start();
		weekStart.start();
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
		list.addAll( blocks_xjal() );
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
		for( Agent _item : blocks_xjal() )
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
