/*
 * Models one solution as an agent that holds its parameters, a population of product-family child
 * agents, per-year sales statistics and an on-screen control panel. Parameters come in through the
 * constructors, setParameter or the set_ methods. The population is filled through
 * add_productFamilies and is built, started and destroyed along with this agent in doCreate,
 * doStart and onDestroy. Shapes are made in two steps: each constructor creates the individual
 * controls, and doCreate later wraps them in a group and a top-level presentation. Clicks on the
 * buttons and the combo box run through executeShapeControlAction, which moves between view areas
 * and sets Main.controls, and that flag decides whether the panel group is shown.
 */
package talsavia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeButton;
import com.miremex.engine.presentation.ShapeComboBox;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The owner is expected to be a Main (see get_Main). The Previous and Next buttons step through
 * that Main's solutions list using this solution's id.
 */
public class Solution extends Agent
{

	/**
	 * The parameter fields from id to name are plain public fields, and writing them directly
	 * skips the change hooks that the matching set_ methods fire. The id also drives navigation,
	 * because Previous and Next read the solutions at list indices id - 2 and id.
	 */
	public int id;
	public int type;
	public int structureLevel;
	public int segment;
	public double customer;
	public int competitiveAdvantage;
	public int newness;
	public int fit;
	public java.lang.String name;
	/**
	 * Holds the list of parameter names for the whole class. It is filled on the first
	 * getParameterNames call and then shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	/**
	 * These totals are only drawn in the model-element view at fixed coordinates. The on-screen
	 * panel reads its per-year figures from totalStats instead.
	 */
	public double totalSold;
	public double totalRevenue;
	public double totalProfit;
	public double totalCost;
	/**
	 * Holds the year chosen in the combo box as a string. It starts as "2016" in
	 * setupPlainVariables_Solution_xjal and is passed to Integer.parseInt on every refresh of a
	 * statistics text, so it must stay a decimal integer.
	 */
	public String selectedYear;

	/**
	 * Supplies the default for id, which setParametersToDefaultValues reads back.
	 */
	@MireMexInternalCodegenAPI
	public int _id_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	/**
	 * Fires the change hooks only when the value really changes, so an equal value returns early
	 * and neither onChange_id_xjal nor onChange runs. Otherwise it keeps the old value, writes the
	 * field, passes the old value to the per-field hook and then calls the general onChange. Every
	 * parameter setter below follows this same pattern.
	 */
	public void set_id( int id )
	{
		if ( id == this.id )
			return;
		int _oldValue_xjal = this.id;
		this.id = id;
		onChange_id_xjal( _oldValue_xjal );
		onChange();
	}

	/**
	 * Runs the id hook on demand without writing the field, passing the current id where an old
	 * value would normally go.
	 */
	protected void onChange_id()
	{
		onChange_id_xjal( id );
	}

	/**
	 * This per-field hook is empty. Overriding it is how to react to id changes, since set_id
	 * calls it with the previous value before onChange runs.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_id_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _type_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_type( int type )
	{
		if ( type == this.type )
			return;
		int _oldValue_xjal = this.type;
		this.type = type;
		onChange_type_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_type()
	{
		onChange_type_xjal( type );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _structureLevel_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_structureLevel( int structureLevel )
	{
		if ( structureLevel == this.structureLevel )
			return;
		int _oldValue_xjal = this.structureLevel;
		this.structureLevel = structureLevel;
		onChange_structureLevel_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_structureLevel()
	{
		onChange_structureLevel_xjal( structureLevel );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_structureLevel_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _segment_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_segment( int segment )
	{
		if ( segment == this.segment )
			return;
		int _oldValue_xjal = this.segment;
		this.segment = segment;
		onChange_segment_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_segment()
	{
		onChange_segment_xjal( segment );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_segment_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public double _customer_DefaultValue_xjal()
	{
		Solution self = this;
		return 0.0;
	}

	/**
	 * Doubles are compared with ==, so setting NaN always counts as a change because NaN is never
	 * equal to itself. Switching between 0.0 and -0.0 counts as no change, because == treats them
	 * as equal.
	 */
	public void set_customer( double customer )
	{
		if ( customer == this.customer )
			return;
		double _oldValue_xjal = this.customer;
		this.customer = customer;
		onChange_customer_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_customer()
	{
		onChange_customer_xjal( customer );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customer_xjal( double oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _competitiveAdvantage_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_competitiveAdvantage( int competitiveAdvantage )
	{
		if ( competitiveAdvantage == this.competitiveAdvantage )
			return;
		int _oldValue_xjal = this.competitiveAdvantage;
		this.competitiveAdvantage = competitiveAdvantage;
		onChange_competitiveAdvantage_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_competitiveAdvantage()
	{
		onChange_competitiveAdvantage_xjal( competitiveAdvantage );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_competitiveAdvantage_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _newness_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_newness( int newness )
	{
		if ( newness == this.newness )
			return;
		int _oldValue_xjal = this.newness;
		this.newness = newness;
		onChange_newness_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_newness()
	{
		onChange_newness_xjal( newness );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_newness_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public int _fit_DefaultValue_xjal()
	{
		Solution self = this;
		return 0;
	}

	public void set_fit( int fit )
	{
		if ( fit == this.fit )
			return;
		int _oldValue_xjal = this.fit;
		this.fit = fit;
		onChange_fit_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_fit()
	{
		onChange_fit_xjal( fit );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fit_xjal( int oldValue )
	{
	}

	@MireMexInternalCodegenAPI
	public java.lang.String _name_DefaultValue_xjal()
	{
		Solution self = this;
		// The name default is null, not an empty string, so any code that concatenates or displays
		// the name must allow for that.
		return null;
	}

	public void set_name( java.lang.String name )
	{
		if ( name == this.name )
			return;
		java.lang.String _oldValue_xjal = this.name;
		this.name = name;
		onChange_name_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_name()
	{
		onChange_name_xjal( name );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_name_xjal( java.lang.String oldValue )
	{
	}

	/**
	 * Lets the base class reset its own parameters first, then resets all nine of these from their
	 * default methods. These are plain field writes, so no change hooks fire.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		id = _id_DefaultValue_xjal();
		type = _type_DefaultValue_xjal();
		structureLevel = _structureLevel_DefaultValue_xjal();
		segment = _segment_DefaultValue_xjal();
		customer = _customer_DefaultValue_xjal();
		competitiveAdvantage = _competitiveAdvantage_DefaultValue_xjal();
		newness = _newness_DefaultValue_xjal();
		fit = _fit_DefaultValue_xjal();
		name = _name_DefaultValue_xjal();
	}

	/**
	 * Assigns a parameter by name and narrows any Number with intValue or doubleValue. For
	 * example, a Double 3.7 given for "fit" stores 3, and a Long above Integer.MAX_VALUE wraps
	 * around. When _callOnChange_xjal is true the set_ method runs and fires hooks if the value
	 * changed; otherwise the field is written silently. A non-Number value for a numeric name
	 * throws ClassCastException, and a null one throws NullPointerException. Names it does not
	 * recognise go to the base class, whose result is returned.
	 */
	@Override
	public boolean setParameter( java.lang.String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch ( _name_xjal )
		{
			case "id":
				if ( _callOnChange_xjal )
					set_id( ((Number) _value_xjal).intValue() );
				else
					id = ((Number) _value_xjal).intValue();
				return true;
			case "type":
				if ( _callOnChange_xjal )
					set_type( ((Number) _value_xjal).intValue() );
				else
					type = ((Number) _value_xjal).intValue();
				return true;
			case "structureLevel":
				if ( _callOnChange_xjal )
					set_structureLevel( ((Number) _value_xjal).intValue() );
				else
					structureLevel = ((Number) _value_xjal).intValue();
				return true;
			case "segment":
				if ( _callOnChange_xjal )
					set_segment( ((Number) _value_xjal).intValue() );
				else
					segment = ((Number) _value_xjal).intValue();
				return true;
			case "customer":
				if ( _callOnChange_xjal )
					set_customer( ((Number) _value_xjal).doubleValue() );
				else
					customer = ((Number) _value_xjal).doubleValue();
				return true;
			case "competitiveAdvantage":
				if ( _callOnChange_xjal )
					set_competitiveAdvantage( ((Number) _value_xjal).intValue() );
				else
					competitiveAdvantage = ((Number) _value_xjal).intValue();
				return true;
			case "newness":
				if ( _callOnChange_xjal )
					set_newness( ((Number) _value_xjal).intValue() );
				else
					newness = ((Number) _value_xjal).intValue();
				return true;
			case "fit":
				if ( _callOnChange_xjal )
					set_fit( ((Number) _value_xjal).intValue() );
				else
					fit = ((Number) _value_xjal).intValue();
				return true;
			case "name":
				if ( _callOnChange_xjal )
					set_name( (java.lang.String) _value_xjal );
				else
					name = (java.lang.String) _value_xjal;
				return true;
		}
		return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
	}

	/**
	 * Boxes the int parameters to Integer and customer to Double. The unchecked cast to T means a
	 * caller who asks for the wrong type fails at its own assignment, not inside this method.
	 * Names it does not recognise fall through to the base class.
	 */
	@Override
	public <T> T getParameter( java.lang.String _name_xjal )
	{
		switch ( _name_xjal )
		{
			case "id":
				return (T) Integer.valueOf( id );
			case "type":
				return (T) Integer.valueOf( type );
			case "structureLevel":
				return (T) Integer.valueOf( structureLevel );
			case "segment":
				return (T) Integer.valueOf( segment );
			case "customer":
				return (T) Double.valueOf( customer );
			case "competitiveAdvantage":
				return (T) Integer.valueOf( competitiveAdvantage );
			case "newness":
				return (T) Integer.valueOf( newness );
			case "fit":
				return (T) Integer.valueOf( fit );
			case "name":
				return (T) name;
		}
		return super.getParameter( _name_xjal );
	}

	/**
	 * Returns the base-class names followed by this class's nine names in declaration order. The
	 * array is built once and stored in the static field, so later calls return the very same
	 * array and callers must not modify it.
	 */
	@Override
	public String[] getParameterNames()
	{
		String[] result = _parameterNames_xjal;
		if ( result == null )
		{
			List< String > list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "id" );
			list.add( "type" );
			list.add( "structureLevel" );
			list.add( "segment" );
			list.add( "customer" );
			list.add( "competitiveAdvantage" );
			list.add( "newness" );
			list.add( "fit" );
			list.add( "name" );
			result = list.toArray( new String[ list.size() ] );
			_parameterNames_xjal = result;
		}
		return result;
	}

	/**
	 * Population container for the ProductFamily children. Its callbacks forward instantiation,
	 * parameter setup and creation to the outer Solution's private helpers, so members built here
	 * and members added through add_productFamilies go through the same code.
	 */
	public class _productFamilies_Population extends AgentArrayList< ProductFamily >
	{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 612501268526800307L;

		_productFamilies_Population( Agent owner )
		{
			super( owner );
		}

		/**
		 * Creates the member at position index. The helper it calls adds the new member to this
		 * list straight away.
		 */
		@MireMexInternalCodegenAPI
		public ProductFamily instantiateAgent( int index )
		{
			return instantiate_productFamilies_xjal(index);
		}

		@MireMexInternalCodegenAPI
		public void callSetupParameters( ProductFamily agent, int index, TableInput tableInput )
		{
			setupParameters_productFamilies_xjal( agent, index, tableInput );
		}

		@MireMexInternalCodegenAPI
		public void callCreate( ProductFamily agent, int index, TableInput tableInput )
		{
			create_productFamilies_xjal( agent, index, tableInput );
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled()
		{
			return false;
		}
	}

	/**
	 * Holds per-year statistics keyed by year, and as a TreeMap it keeps the years in ascending
	 * order. The panel texts look up the key Integer.parseInt(selectedYear). If that year has no
	 * entry, get returns null and the text refresh throws NullPointerException, so the entry must
	 * exist before the panel updates.
	 */
	public TreeMap< Integer, TStats > totalStats = new TreeMap<>();

	//static element descriptors
	@MireMexInternalCodegenAPI
	private static Map< String, IElementDescriptor > elementDesciptors_xjal = null;

	/**
	 * Builds the element-descriptor map once from the base-class map and this class. Every later
	 * call returns that cached map.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map< String, IElementDescriptor > getElementDesciptors()
	{
		if ( elementDesciptors_xjal == null )
			elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), Solution.class );
		return elementDesciptors_xjal;
	}

	/**
	 * A single Scale instance shared by all solutions and returned by getScale.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale( 10 );

	// Static State machine state-ids
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	// -----------------------------------------------------------
	// Scale
	// -----------------------------------------------------------
	public Scale getScale()
	{
		return scale;
	}

	/**
	 *  -----------------------------------------------------------
	 * 	-------------- Persistent Collections for Agent Pools -----
	 *  -----------------------------------------------------------
	 */

	public String getNameOf( Agent ao )
	{
		return super.getNameOf( ao );
	}

	public AgentAnimationSettings getAnimationSettingsOf( Agent ao )
	{
		return super.getAnimationSettingsOf( ao );
	}

	/**
	 * Instances of the given agent class.
	 * <p>
	 * Elements can be obtained by index (using the {@link AgentArrayList#get(int)
	 * get} method or a for loop), or their number can be determined using the
	 * {@link AgentArrayList#size() size} method. Agents should be added and removed from
	 * collection using the {@link #add_productFamilies() add} and {@link #remove_productFamilies(ProductFamily)
	 * remove} methods.
	 */
	
	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ProductFamily")
	public _productFamilies_Population productFamilies = new _productFamilies_Population( this );

	/**
	 * Recognises the population by identity and names it "productFamilies". Any other list is
	 * resolved by the base class.
	 */
	public String getNameOf( AgentList<?> aolist )
	{
		if ( aolist == productFamilies ) return "productFamilies" ;
		return super.getNameOf( aolist );
	}

	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> aolist )
	{
		return super.getAnimationSettingsOf( aolist );
	}

	/**
	 * Add and start a new instance of productFamilies with parameters set using default values.
	 */
	public ProductFamily add_productFamilies()
	{
		// The index is read before instantiation because instantiate_productFamilies_xjal appends
		// the new agent to the list. So the first family added gets index 0 and the size then
		// becomes 1. After that the parameters are set to defaults, the agent is created with this
		// solution as its environment, and finally it is started.
		final int index = productFamilies.size();
		final ProductFamily _result_xjal = instantiate_productFamilies_xjal(index);

		productFamilies.callSetupParameters( _result_xjal, index );
		productFamilies.callCreate( _result_xjal, index );
		_result_xjal.start();
		return  _result_xjal;
	}

	/**
	 * Add and start a new productFamilies with specified parameters.
	 */
	public ProductFamily add_productFamilies(int id, int type, int structureLevel, int segment, int customer, int competitiveAdvantage, int newness, int fit, String name)
	{
		final int index = productFamilies.size();
		final ProductFamily _result_xjal = instantiate_productFamilies_xjal(index);

		// Marking the parameters as supplied stops defaults from replacing them. The fields are
		// then written directly, so no change hooks fire, and the setupParameters step is skipped.
		_result_xjal.markParametersAreSet();
		_result_xjal.id = id;
		_result_xjal.type = type;
		_result_xjal.structureLevel = structureLevel;
		_result_xjal.segment = segment;
		_result_xjal.customer = customer;
		_result_xjal.competitiveAdvantage = competitiveAdvantage;
		_result_xjal.newness = newness;
		_result_xjal.fit = fit;
		_result_xjal.name = name;
		productFamilies.callCreate( _result_xjal, index );
		_result_xjal.start();
		return  _result_xjal;
	}

	/**
	 * Remove a productFamilies from the agent collection and destroy.
	 * Returns whether or not the given element was found and removed.
	 */
	public boolean remove_productFamilies( ProductFamily object )
	{
		// If the family is not in this population, the method returns false and changes nothing.
		// Only a member it actually finds is taken out of the flowchart and marked destroyed.
		if( !productFamilies._remove( object ) ) return false;
		object.removeFromFlowchart();
		object.setDestroyed();
		return true;
	}

	protected ProductFamily instantiate_productFamilies_xjal( int index )
	{
		// The new family is owned by this solution and joins the population immediately, before
		// any setup or create step runs.
		ProductFamily _result_xjal = new ProductFamily(getEngine(), this, productFamilies );
		productFamilies._add( _result_xjal );
		return  _result_xjal;
	}

	/**
	 * These two-argument overloads pass a null TableInput. The three-argument versions never read
	 * the table.
	 */
	private void setupParameters_productFamilies_xjal( ProductFamily self, int index )
	{
		setupParameters_productFamilies_xjal( self, index, null );
	}

	@MireMexInternalCodegenAPI
	private void create_productFamilies_xjal( ProductFamily self, int index )
	{
		create_productFamilies_xjal( self, index, null );
	}

	/**
	 * Resets every parameter of the family to that family's own defaults, overwriting whatever
	 * values it held before.
	 */
	private void setupParameters_productFamilies_xjal( ProductFamily self, int index, TableInput tableInput )
	{
		self.id = self._id_DefaultValue_xjal();
		self.type = self._type_DefaultValue_xjal();
		self.structureLevel = self._structureLevel_DefaultValue_xjal();
		self.segment = self._segment_DefaultValue_xjal();
		self.customer = self._customer_DefaultValue_xjal();
		self.competitiveAdvantage = self._competitiveAdvantage_DefaultValue_xjal();
		self.newness = self._newness_DefaultValue_xjal();
		self.fit = self._fit_DefaultValue_xjal();
		self.name = self._name_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void create_productFamilies_xjal( ProductFamily self, int index, TableInput tableInput )
	{
		// The environment is set before create, so the family is created already inside this
		// solution's environment.
		self.setEnvironment( this );
		self.create();
	}

	/**
	 * Defines two view areas at the origin. The navigation buttons jump to viewArea, while
	 * _origin_VA uses the specified-zoom mode with zoom 1.
	 */
	public ViewArea viewArea = new ViewArea( this, null, 0, 0, ViewArea.TOP_LEFT, ViewArea.NONE, 1, 100, 100 );

	public ViewArea _origin_VA = new ViewArea( this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100, 100 );

	/**
	 * When _output is given, both areas are put into it; when it is null, the method only counts
	 * them. Either way it returns 2 plus the base-class count.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas( Map<String, ViewArea> _output )
	{
		if ( _output != null )
		{
			_output.put( "viewArea", viewArea );
			_output.put("_origin_VA", _origin_VA );
		}
		return 2 + super.getViewAreas( _output );
	}

	/**
	 * Shape ids 1 to 17 identify the controls, and executeShapeControlAction and
	 * getPersistentShape switch on them, so they must stay unique. _SHAPE_NEXT_ID_xjal, set to 18,
	 * is one past the highest. The numbering follows creation order, not the name suffixes, so
	 * button3 is 6 while button4 is 4. All the buttons and the combo box share the 11-point Dialog
	 * font.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _button_Font = new Font( "Dialog", Font.PLAIN, 11 );

	@MireMexInternalCodegenAPI
	protected static final int _button = 1;

	@MireMexInternalCodegenAPI
	protected static final Font _button1_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button1 = 2;

	@MireMexInternalCodegenAPI
	protected static final Font _button2_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button2 = 3;

	@MireMexInternalCodegenAPI
	protected static final Font _button4_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button4 = 4;

	@MireMexInternalCodegenAPI
	protected static final Font _button5_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button5 = 5;

	@MireMexInternalCodegenAPI
	protected static final Font _button3_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button3 = 6;

	@MireMexInternalCodegenAPI
	protected static final Font _button10_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button10 = 7;

	@MireMexInternalCodegenAPI
	protected static final Font _button11_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button11 = 8;

	@MireMexInternalCodegenAPI
	protected static final Font _button12_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _button12 = 9;

	@MireMexInternalCodegenAPI
	protected static final Font _combobox_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final int _combobox = 10;

	@MireMexInternalCodegenAPI
	protected static final int _rectangle1 = 11;

	/**
	 * The four statistics texts share one 14-point Arial font. The title text, text11, uses
	 * SansSerif at the same size.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text4_Font = new Font( "Arial", Font.PLAIN, 14 );

	@MireMexInternalCodegenAPI
	protected static final int _text4 = 12;

	@MireMexInternalCodegenAPI
	protected static final Font _text5_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final int _text5 = 13;

	@MireMexInternalCodegenAPI
	protected static final Font _text6_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final int _text6 = 14;

	@MireMexInternalCodegenAPI
	protected static final Font _text10_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final int _text10 = 15;

	@MireMexInternalCodegenAPI
	protected static final Font _text11_Font = new Font( "SansSerif", Font.PLAIN, 14 );

	@MireMexInternalCodegenAPI
	protected static final int _text11 = 16;

	@MireMexInternalCodegenAPI
	protected static final int _group = 17;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 18;

	/**
	 * The presentation and icon use ids 0 and -1, which lie outside the 1 to 17 range used by the
	 * individual shapes.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _presentation = 0;

	@MireMexInternalCodegenAPI
	protected static final int _icon = -1;

	/**
	 * The buttons by label: button is Previous, button1 Next, button2 Main, button4 Active items,
	 * button5 Sales figures, button3 Solutions, button10 Product families, button11 Product
	 * configurations and button12 Sales items.
	 */
	protected ShapeButton button;

	protected ShapeButton button1;

	protected ShapeButton button2;

	protected ShapeButton button4;

	protected ShapeButton button5;

	protected ShapeButton button3;

	protected ShapeButton button10;

	protected ShapeButton button11;

	protected ShapeButton button12;

	protected ShapeComboBox combobox;

	protected ShapeRectangle rectangle1;

	protected ShapeText text4;

	protected ShapeText text5;

	protected ShapeText text6;

	protected ShapeText text10;

	protected ShapeText text11;

	protected ShapeGroup group;

	protected ShapeTopLevelPresentationGroup presentation;

	protected ShapeGroup icon;

	/**
	 * Links to the owning Main and is set by setupReferences_xjal from get_Main, so it is null
	 * when the owner is not a Main. It is transient and serialized only as a reference. Every
	 * button action and the group's visibility read through it, so they fail while it is null.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Main main;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return true;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent _a )
	{
		return super.isEmbeddedAgentPresentationVisible( _a );
	}

	/**
	 * Dispatches button clicks by shape id. Previous and Next open the solutions at indices id - 2
	 * and id, which are the neighbours only when each solution's id equals its list index plus
	 * one; for example, with id 3 Previous opens index 1 and Next opens index 3. Main, Active
	 * items and Sales figures open a Main view area and clear Main.controls. Solutions and the
	 * three deeper buttons open the first element at each level and set controls to true. Any
	 * other id goes to the base class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction( int _shape, int index )
	{
		switch ( _shape )
		{
			case _button: /*presentation*/
			{
				final ShapeButton self = button;
				( (Solution) main.solutions.get( this.id - 2 ) ).viewArea.navigateTo();
			}
			break;
			case _button1: /*presentation*/
			{
				final ShapeButton self = button1;
				( (Solution) main.solutions.get( this.id ) ).viewArea.navigateTo();
			}
			break;
			case _button2: /*presentation*/
			{
				final ShapeButton self = button2;
				((Main) main).viewArea.navigateTo();
				((Main) main).controls = false;
			}
			break;
			case _button4: /*presentation*/
			{
				final ShapeButton self = button4;
				((Main) main).viewArea1.navigateTo();
				((Main) main).controls = false;
			}
			break;
			case _button5: /*presentation*/
			{
				final ShapeButton self = button5;
				((Main) main).viewArea2.navigateTo();
				((Main) main).controls = false;
			}
			break;
			case _button3: /*presentation*/
			{
				final ShapeButton self = button3;
				( (Solution) main.solutions.get( 0 ) ).viewArea.navigateTo();
				((Main) main).controls = true;
			}
			break;
			// Walks down to the first element at each level. An empty solutions or productFamilies
			// list throws IndexOutOfBoundsException here, and button11 and button12 likewise need
			// their deeper lists to be non-empty.
			case _button10: /*presentation*/
			{
				final ShapeButton self = button10;
				( (ProductFamily) ( (Solution) main.solutions.get( 0 ) ).productFamilies.get( 0 ) ).viewArea.navigateTo();
				((Main) main).controls = true;
			}
			break;
			case _button11: /*presentation*/
			{
				final ShapeButton self = button11;
				( (ProductConfiguration) ( (ProductFamily) ( (Solution) main.solutions.get( 0 ) ).productFamilies.get( 0 ) ).productConfigurations.get( 0 ) ).viewArea.navigateTo();
				((Main) main).controls = true;
			}
			break;
			case _button12: /*presentation*/
			{
				final ShapeButton self = button12;
				( (SalesItem) ( (ProductConfiguration) ( (ProductFamily) ( (Solution) main.solutions.get( 0 ) ).productFamilies.get( 0 ) ).productConfigurations.get( 0 ) ).salesItems.get( 0 ) ).viewArea.navigateTo();
				((Main) main).controls = true;
			}
			break;
			default:
				super.executeShapeControlAction( _shape, index );
		}
	}

	/**
	 * Handles the combo box, whose chosen string becomes selectedYear. The statistics texts pick
	 * up the new year on their next refresh.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int _shape, int index, String value)
	{
		switch ( _shape )
		{
			case _combobox: /*presentation*/
			{
				final ShapeComboBox self = combobox;
				selectedYear = self.getValue();
			}
			break;
			default:
				super.executeShapeControlAction( _shape, index, value );
		}
	}

	/**
	 * Previous is enabled only when id is above 1, which keeps index id - 2 at 0 or more; with id
	 * 1 that index would be -1.
	 */
	@MireMexInternalCodegenAPI
	private void _button_SetDynamicParams_xjal( ShapeButton shape )
	{
		shape.setEnabled( id > 1 );
	}

	/**
	 * Next is enabled while the solutions list has more than id entries, so index id is valid. For
	 * example, id 2 with 3 solutions enables it, and id 3 with 3 solutions disables it.
	 */
	@MireMexInternalCodegenAPI
	private void _button1_SetDynamicParams_xjal( ShapeButton shape )
	{
		shape.setEnabled( ( (Main) main ).solutions.size() > id );
	}

	/**
	 * Looks up the selected year in totalStats on every refresh; see totalStats for what happens
	 * when the year is missing. The four statistics texts differ only in which field of that
	 * year's entry they print.
	 */
	@MireMexInternalCodegenAPI
	private void _text4_SetDynamicParams_xjal( ShapeText shape )
	{
		shape.setText( "Total sold: " + totalStats.get( Integer.parseInt( selectedYear ) ).totalSold );
	}

	@MireMexInternalCodegenAPI
	private void _text5_SetDynamicParams_xjal( ShapeText shape )
	{
		shape.setText( "Total cost of goods sold: " + totalStats.get( Integer.parseInt( selectedYear ) ).totalCost );
	}

	@MireMexInternalCodegenAPI
	private void _text6_SetDynamicParams_xjal( ShapeText shape )
	{
		shape.setText( "Total profit: " + totalStats.get( Integer.parseInt( selectedYear ) ).totalProfit );
	}

	@MireMexInternalCodegenAPI
	private void _text10_SetDynamicParams_xjal( ShapeText shape )
	{
		shape.setText( "Total revenue: " + totalStats.get( Integer.parseInt( selectedYear ) ).totalRevenue );
	}

	@MireMexInternalCodegenAPI
	private void _text11_SetDynamicParams_xjal( ShapeText shape )
	{
		shape.setText( name );
	}

	/**
	 * The whole panel, every control included, is visible only while Main.controls is true. So the
	 * buttons that clear the flag also hide themselves until something sets it back to true.
	 */
	@MireMexInternalCodegenAPI
	private void _group_SetDynamicParams_xjal( ShapeGroup shape )
	{
		boolean _visible = ((Main) main).controls;
		shape.setVisible( _visible );
	}

	/**
	 * Creates the individual shapes and runs from every constructor, before doCreate. That order
	 * lets the group built later in _createPersistentElementsAP0_xjal refer to them.
	 */
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal()
	{
		button = new ShapeButton( this, true, -180.0, -230.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button_Font, "Previous" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361508322L;

			// The dynamic parameters are applied before the base refresh, so the enabled state
			// matches the current id and list size every time.
			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_button_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

			// Each click goes through executeShapeControlAction with this shape's id, which keeps
			// all the button logic in one switch.
			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button, 0 );
			}

		};
		button1 = new ShapeButton( this, true, -70.0, -230.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button1_Font, "Next" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361508322L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_button1_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button1, 0 );
			}

		};
		button2 = new ShapeButton( this, true, -180.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button2_Font, "Main" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030371L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button2, 0 );
			}

		};
		button4 = new ShapeButton( this, true, -70.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button4_Font, "Active items" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030371L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button4, 0 );
			}

		};
		button5 = new ShapeButton( this, true, 40.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button5_Font, "Sales figures" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030375L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button5, 0 );
			}

		};
		button3 = new ShapeButton( this, true, 150.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button3_Font, "Solutions" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030375L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button3, 0 );
			}

		};
		button10 = new ShapeButton( this, true, 260.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button10_Font, "Product families" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030387L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button10, 0 );
			}

		};
		button11 = new ShapeButton( this, true, 370.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button11_Font, "Product configurations" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030387L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button11, 0 );
			}

		};
		button12 = new ShapeButton( this, true, 480.0, -290.0, 100.0, 30.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _button12_Font, "Sales items" )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357030391L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _button12, 0 );
			}

		};
		// The combo box offers just one year, "2016", which matches selectedYear's initial value.
		// Any year added here also needs a matching totalStats entry.
		combobox = new ShapeComboBox( this, true, 20.0, -160.0, 100.0, 20.0, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, true, _combobox_Font, new String[] { "2016"}, false, ShapeControl.TYPE_STRING )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712713824422L;

			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction( _combobox, 0, value );
			}

		};
		// Draws the frame behind the statistics texts; it has no dynamic update.
		rectangle1 = new ShapeRectangle( SHAPE_DRAW_2D3D, true, -130.0, -140.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 250.0, 110.0, 10.0, 1.0, LINE_STYLE_SOLID );
		// Each statistics text starts with the placeholder "text" and gets its real content from
		// its SetDynamicParams method on every refresh.
		text4 = new ShapeText( SHAPE_DRAW_2D, true, -120.0, -130.0, 0.0, 0.0, UtilitiesColor.black, "text", _text4_Font, ALIGNMENT_LEFT )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361229811L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_text4_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
		text5 = new ShapeText( SHAPE_DRAW_2D, true, -120.0, -90.0, 0.0, 0.0, UtilitiesColor.black, "text", _text5_Font, ALIGNMENT_LEFT )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361229815L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_text5_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
		text6 = new ShapeText( SHAPE_DRAW_2D, true, -120.0, -70.0, 0.0, 0.0, UtilitiesColor.black, "text", _text6_Font, ALIGNMENT_LEFT )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361229815L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_text6_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
		text10 = new ShapeText( SHAPE_DRAW_2D, true, -120.0, -110.0, 0.0, 0.0, UtilitiesColor.black, "text", _text10_Font, ALIGNMENT_LEFT )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361229795L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_text10_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
		text11 = new ShapeText( SHAPE_DRAW_2D, true, -130.0, -160.0, 0.0, 0.0, UtilitiesColor.black, "text", _text11_Font, ALIGNMENT_LEFT )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712357046755L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_text11_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
	}

	/**
	 * Builds the group once the individual shapes exist and is called from doCreate. Its member
	 * array lists every control with the rectangle first, and its offset (230, 330) shifts them
	 * all together.
	 */
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal()
	{
		group = new ShapeGroup( this, SHAPE_DRAW_2D3D, true, 230.0, 330.0, 0.0, 0.0, new Object[] { rectangle1, text4, text5, text6, text10, text11, button, button1, button2, button4, button5, button3, button10, button11, button12, combobox, } )
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 612502712361508326L;

			@Override
			public void updateDynamicProperties( boolean publicOnly )
			{
				_group_SetDynamicParams_xjal( this );
				super.updateDynamicProperties( publicOnly );
			}

		};
	}

	/**
	 * Maps shape ids back to their fields, and ids not listed here fall to the base class. Before
	 * doCreate runs, group, presentation and icon are still null.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape( int _shape )
	{
		switch ( _shape )
		{
			case _presentation:
				return presentation;
			case _icon:
				return icon;
			case _button:
				return button;
			case _button1:
				return button1;
			case _button2:
				return button2;
			case _button4:
				return button4;
			case _button5:
				return button5;
			case _button3:
				return button3;
			case _button10:
				return button10;
			case _button11:
				return button11;
			case _button12:
				return button12;
			case _combobox:
				return combobox;
			case _rectangle1:
				return rectangle1;
			case _text4:
				return text4;
			case _text5:
				return text5;
			case _text6:
				return text6;
			case _text10:
				return text10;
			case _text11:
				return text11;
			case _group:
				return group;
		}
		return super.getPersistentShape( _shape );
	}

	/**
	 * Finds a shape's field name by checking presentation, then icon, then each control in turn,
	 * and the first match wins. A null shape returns null, and any exception thrown during the
	 * checks also yields null instead of propagating. The base class answers only when nothing
	 * matches.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal( Object _shape )
	{
		try{
		// Returning here for a null shape means the base class is never asked about null.
		if ( _shape == null ) return null;

		// check presentation
		String _name_xjal = checkNameOfShape_xjal( _shape, presentation, "presentation" );
		if(_name_xjal != null) { return _name_xjal; }

		// check icon
		_name_xjal = checkNameOfShape_xjal( _shape, icon, "icon" );
		if(_name_xjal != null) { return _name_xjal; }

		// check self
			// check button
			_name_xjal = checkNameOfShape_xjal( _shape, button, "button" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button1
			_name_xjal = checkNameOfShape_xjal( _shape, button1, "button1" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button2
			_name_xjal = checkNameOfShape_xjal( _shape, button2, "button2" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button4
			_name_xjal = checkNameOfShape_xjal( _shape, button4, "button4" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button5
			_name_xjal = checkNameOfShape_xjal( _shape, button5, "button5" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button3
			_name_xjal = checkNameOfShape_xjal( _shape, button3, "button3" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button10
			_name_xjal = checkNameOfShape_xjal( _shape, button10, "button10" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button11
			_name_xjal = checkNameOfShape_xjal( _shape, button11, "button11" );
			if(_name_xjal != null) { return _name_xjal; }

			// check button12
			_name_xjal = checkNameOfShape_xjal( _shape, button12, "button12" );
			if(_name_xjal != null) { return _name_xjal; }

			// check combobox
			_name_xjal = checkNameOfShape_xjal( _shape, combobox, "combobox" );
			if(_name_xjal != null) { return _name_xjal; }

			// check rectangle1
			_name_xjal = checkNameOfShape_xjal( _shape, rectangle1, "rectangle1" );
			if(_name_xjal != null) { return _name_xjal; }

			// check text4
			_name_xjal = checkNameOfShape_xjal( _shape, text4, "text4" );
			if(_name_xjal != null) { return _name_xjal; }

			// check text5
			_name_xjal = checkNameOfShape_xjal( _shape, text5, "text5" );
			if(_name_xjal != null) { return _name_xjal; }

			// check text6
			_name_xjal = checkNameOfShape_xjal( _shape, text6, "text6" );
			if(_name_xjal != null) { return _name_xjal; }

			// check text10
			_name_xjal = checkNameOfShape_xjal( _shape, text10, "text10" );
			if(_name_xjal != null) { return _name_xjal; }

			// check text11
			_name_xjal = checkNameOfShape_xjal( _shape, text11, "text11" );
			if(_name_xjal != null) { return _name_xjal; }

			// check group
			_name_xjal = checkNameOfShape_xjal( _shape, group, "group" );
			if(_name_xjal != null) { return _name_xjal; }

		} catch ( Exception e ) { return null; }
		return super.getNameOfShape_xjal( _shape );
	}

	/**
	 * Draws the parameters at x = -250, one row every 20 units from y = 100 (id) down to 240
	 * (fit), with name above them at 80. The parameter click handler uses the same coordinates, so
	 * any move here must be matched there.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 100, 10, 0, "id", id, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 120, 10, 0, "type", type, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 140, 10, 0, "structureLevel", structureLevel, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 160, 10, 0, "segment", segment, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 180, 10, 0, "customer", customer, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 200, 10, 0, "competitiveAdvantage", competitiveAdvantage, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 220, 10, 0, "newness", newness, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 240, 10, 0, "fit", fit, 0 );
		if ( !_publicOnly )
			drawParameter( _panel, _g, -250, 80, 10, 0, "name", name, 0 );
	}

	/**
	 * The plain variables continue below, from 280 to 370, with totalCost at 320 and totalProfit
	 * at 340. The click handler uses the same positions.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_PlainVariables_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly )
			drawPlainVariable( _panel, _g, -250, 280, 10, 0, "totalSold", totalSold, false );
		if ( !_publicOnly )
			drawPlainVariable( _panel, _g, -250, 300, 10, 0, "totalRevenue", totalRevenue, false );
		if ( !_publicOnly )
			drawPlainVariable( _panel, _g, -250, 340, 10, 0, "totalProfit", totalProfit, false );
		if ( !_publicOnly )
			drawPlainVariable( _panel, _g, -250, 320, 10, 0, "totalCost", totalCost, false );
		if ( !_publicOnly )
			drawPlainVariable( _panel, _g, -250, 370, 10, 0, "selectedYear", selectedYear, false );
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_CollectionVariables_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly )
			drawCollection( _panel, _g, -250, 390, 10, 0, "totalStats", totalStats );
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_EmbeddeObjects_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( ! _publicOnly )
			drawEmbeddedObjectModelDefault(_panel, _g, -250, 50, 10, 0, "productFamilies", productFamilies );
	}

	/**
	 * In public-only mode no links are drawn at all. Otherwise the main link is drawn at (50,
	 * -100) and connections at (50, -50).
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_AgentLinks_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( _publicOnly )
			return;
		drawLinkToContainer(_panel, _g, 50, -100, 10, 0, "main", main);
		drawLinkToAgent(_panel, _g, 50, -50, 15, 0, "connections", true, connections);
	}

	/**
	 * Draws the base-class elements first with _isSuperClass forced to true, then this class's
	 * groups in a fixed order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		super.drawModelElements( _panel, _g, _publicOnly, true );
		drawModelElements_Parameters_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_PlainVariables_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_CollectionVariables_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_EmbeddeObjects_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_AgentLinks_xjal( _panel, _g, _publicOnly, _isSuperClass );
	}

	/**
	 * Reacts only when the population is not empty. A double click opens the population for
	 * browsing, and any other click adds an inspection window.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_EmbeddedObjects_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( ! productFamilies.isEmpty() && modelElementContains(_x, _y, -250, 50))
		{
			if ( _clickCount == 2 )
				_panel.browseAgent_xjal( -250, 50, this, "productFamilies");
			else
				_panel.addInspect( -250, 50, this, "productFamilies");
			return true;
		}
		return false;
	}

	/**
	 * The main link is browsed or inspected just like the population. Connections always opens an
	 * inspection, with 2 passed as the last argument.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_AgentLinks_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( modelElementContains(_x, _y, 50, -100))
		{
			if ( _clickCount == 2 )
				_panel.browseAgent_xjal( 50, -100, this, "main" );
			else
				_panel.addInspect( 50, -100, this, "main" );
			return true;
		}
		if ( modelElementContains(_x, _y, 50, -50) )
		{
			_panel.addInspect_xjal( 50, -50, this, "connections", 2 );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 100) )
		{
			_panel.addInspect( -250, 100, this, "id" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 120) )
		{
			_panel.addInspect( -250, 120, this, "type" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 140) )
		{
			_panel.addInspect( -250, 140, this, "structureLevel" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 160) )
		{
			_panel.addInspect( -250, 160, this, "segment" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 180) )
		{
			_panel.addInspect( -250, 180, this, "customer" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 200) )
		{
			_panel.addInspect( -250, 200, this, "competitiveAdvantage" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 220) )
		{
			_panel.addInspect( -250, 220, this, "newness" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 240) )
		{
			_panel.addInspect( -250, 240, this, "fit" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 80) )
		{
			_panel.addInspect( -250, 80, this, "name" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_PlainVariables_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 280) )
		{
			_panel.addInspect( -250, 280, this, "totalSold" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 300) )
		{
			_panel.addInspect( -250, 300, this, "totalRevenue" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 340) )
		{
			_panel.addInspect( -250, 340, this, "totalProfit" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 320) )
		{
			_panel.addInspect( -250, 320, this, "totalCost" );
			return true;
		}
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 370) )
		{
			_panel.addInspect( -250, 370, this, "selectedYear" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_CollectionVariables_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( !_publicOnly && modelElementContains(_x, _y, -250, 390) )
		{
			_panel.addInspect( -250, 390, this, "totalStats" );
			return true;
		}
		return false;
	}

	/**
	 * Tries each element group in turn and stops at the first hit. Overlapping areas therefore go
	 * first to embedded objects, then links, parameters, plain variables and collections. When
	 * nothing is hit, the click passes to the base class with _isSuperClass set.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if ( onClickModelAt_EmbeddedObjects_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
		if ( onClickModelAt_AgentLinks_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
		if ( onClickModelAt_Parameters_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
		if ( onClickModelAt_PlainVariables_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
		if ( onClickModelAt_CollectionVariables_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
		return super.onClickModelAt( _panel, _x, _y, _clickCount, _publicOnly, true );
	}

	/**
	 * This constructor creates the control shapes and the connections collection, and resolves
	 * main from the owner, so an agent built this way has a usable main straight away.
	 */
	public Solution( Engine engine, Agent owner, AgentList<? extends Solution> ownerPopulation )
	{
		super( engine, owner, (AgentList) ownerPopulation );
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl( this, _connections_commonAnimationSettings_xjal );
		instantiateBaseStructureThis_xjal();
	}

	/**
	 * Resolves main again whenever the owner changes, keeping it in step with get_Main.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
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
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal()
	{
		this.main = this.get_Main();
	}

	/**
	 * The no-argument and parameter constructors build the shapes and connections but do not
	 * resolve main. It stays null until instantiateBaseStructure_xjal or onOwnerChanged_xjal runs.
	 */
	public Solution()
	{
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl( this, _connections_commonAnimationSettings_xjal );
	}

	public Solution(int id, int type, int structureLevel, int segment, double customer, int competitiveAdvantage, int newness, int fit, String name)
	{
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl( this, _connections_commonAnimationSettings_xjal );
		// Marking the parameters as set keeps the values assigned below from being replaced by
		// defaults. The fields are written directly, so no change hooks fire.
		markParametersAreSet();
		this.id = id;
		this.type = type;
		this.structureLevel = structureLevel;
		this.segment = segment;
		this.customer = customer;
		this.competitiveAdvantage = competitiveAdvantage;
		this.newness = newness;
		this.fit = fit;
		this.name = name;
	}

	@MireMexInternalCodegenAPI
	private void instantiatePopulations_xjal()
	{
	}

	/**
	 * Finishes building the agent after construction, and the order matters. selectedYear is set
	 * before the group is made, and the group before the presentation that wraps it. The space
	 * (500 by 500, depth 0) is set up before steps are disabled and the user-defined network and
	 * layout are chosen. Families already in the population then get their environment, default
	 * parameters and creation, and initial conditions run last.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_Solution_xjal();
		_createPersistentElementsAP0_xjal();
		// The top-level presentation contains only the panel group, and the icon is left empty.
		presentation = new ShapeTopLevelPresentationGroup( this, true, 0, 0, 0, 0, new Object[] { group, } );
		icon = new ShapeGroup( this, true, 0, 0, 0, new Object[] { } );
		instantiatePopulations_xjal();
		//Setup network
		{
			final double _x_xjal = 500.0;
			final double _y_xjal = 500.0;
			final double _z_xjal = 0.0;
			setupSpace( _x_xjal, _y_xjal, _z_xjal );
		}
		disableSteps();
		this.setNetworkUserDefined();
		this.setLayoutType( LAYOUT_USER_DEFINED );
		productFamilies.setEnvironment( this );
		for( int i = 0; i < productFamilies.size(); i++ )
		{
			// This replaces, with their defaults, any parameters that were set earlier on families
			// present at this point.
			setupParameters_productFamilies_xjal( productFamilies.get(i), i );
			create_productFamilies_xjal( productFamilies.get(i), i );
		}
		setupInitialConditions_xjal( Solution.class );
	}

	/**
	 * Only an extension that is both spatial-metrics and space-typed gets a speed, 10 in MPS;
	 * other extensions are left untouched.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension _ext )
	{
		if ( _ext instanceof ExtAgentWithSpatialMetrics )
			if ( _ext instanceof ExtWithSpaceType )
			{
				double _value = 10.0;
				((ExtAgentWithSpatialMetrics) _ext).setSpeed( _value, MPS );
			}
	}

	/**
	 * The families start after this agent's own start, in population order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		for ( Agent embeddedObject : productFamilies )
			embeddedObject.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_Solution_xjal();
	}

	/**
	 * The only plain-variable initializer, also reached through setupPlainVariables_xjal.
	 */
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Solution_xjal()
	{
		selectedYear = "2016";
	}

	/**
	 * Returns the owner only when it is a Main, and null otherwise. A solution under any other
	 * owner therefore has a null main, and its buttons and group visibility dereference that null.
	 */
	public Main get_Main()
	{
		Agent owner = getOwner();
		if ( owner instanceof Main )
			return (Main) owner;
		return null;
	}

	/**
	 * One settings object is shared by every solution's connections, so changing it affects all of
	 * them.
	 */
	@MireMexInternalCodegenAPI
	static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl( false, UtilitiesColor.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0 );

	public LinkToAgentCollection< Agent, Agent > connections;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 612502715663194530L;

	public LinkToAgentCollection< ? extends Agent, ? extends Agent > getLinkToAgentStandard_xjal()
	{
		return connections;
	}

	/**
	 * Connections are drawn only in the pass under agents. The other pass draws only what the base
	 * class draws.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents( boolean _underAgents_xjal, LinkToAgentAnimator _animator_xjal )
	{
		super.drawLinksToAgents( _underAgents_xjal, _animator_xjal );
		if ( _underAgents_xjal )
		{
			_animator_xjal.drawLink(this, connections, true, true);
		}
	}

	/**
	 * Starts from the base-class list, or a new LinkedList when that list is null, and appends the
	 * population.
	 */
	public List< Object > getEmbeddedObjects()
	{
		List< Object > list = super.getEmbeddedObjects();
		if ( list == null )
		{
			list = new LinkedList<>();
		}
		list.add( productFamilies );
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Solution> getPopulation()
	{
		return super.getPopulation();
	}

	/** Agents of the same class located within the given distance. */
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends Solution> agentsInRange( double distance )
	{
		// The cast is unchecked and holds only as long as the base class returns agents of this
		// class.
		return (List<? extends Solution>)super.agentsInRange( distance );
	}

	/**
	 * Each family's onDestroy runs before the base destroy, so the families are torn down while
	 * this solution is still intact.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		for( Agent _item : productFamilies )
		{
			_item.onDestroy();
		}
		super.onDestroy();
	}
}
