/*
 * Models one product configuration as an agent: it holds nine descriptive parameters, keeps yearly
 * sales figures in totalStats, owns a population of SalesItem agents and draws a small navigation
 * and statistics panel. Parameters arrive through the nine-argument constructor, through
 * setParameter or through the set_ methods. The set_ methods fire a per-parameter hook and then
 * onChange. The constructor builds the controls and resolves the productFamily, solution and main
 * references from the owner chain, and doCreate then wraps the controls in a group and creates
 * each sales item. Button presses go through executeShapeControlAction to another agent's
 * viewArea, the combobox writes selectedYear, and on each refresh the text shapes read that year's
 * TStats entry.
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
 * Agent owned by a ProductFamily. The Previous and Next buttons treat id as a one-based position
 * in that family's productConfigurations list, so ids must follow list order for those buttons to
 * land on neighbours.
 */
public class ProductConfiguration extends Agent
{

	// Parameters
	
	public int id;
	
	/**
	 * Like id, each parameter below has a default-value method, a set_ method with a change hook,
	 * and a name case in setParameter and getParameter. The defaults are 0 for the ints, 0.0 for
	 * customer and null for name.
	 */
	public int type;
	
	public int structureLevel;
	
	public int segment;
	
	/**
	 * The only fractional parameter: setParameter reads it with doubleValue, so 2.5 stays 2.5. The
	 * int parameters go through intValue instead, which truncates 2.5 to 2.
	 */
	public double customer;
	
	public int competitiveAdvantage;
	
	public int newness;
	
	public int fit;
	
	/**
	 * set_name compares this field by reference, not by equals.
	 */
	public String name;
	
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	
	@MireMexInternalCodegenAPI
	public int _id_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	/**
	 * Returns at once when the value is unchanged, so the hooks fire only on a real change.
	 * Otherwise it stores the new value, hands the old one to onChange_id_xjal and then calls the
	 * agent-wide onChange.
	 */
	public void set_id(int id) {
		if (id == this.id) return;
		int _oldValue_xjal = this.id;
		this.id = id;
		// The field already holds the new value here, so the hook can compare this.id with its
		// argument to see both sides of the change.
		onChange_id_xjal(_oldValue_xjal);
		onChange();
	}
	
	/**
	 * Passes the current value as the "old" argument, so a hook triggered this way receives equal
	 * old and new values.
	 */
	protected void onChange_id() {
		onChange_id_xjal(id);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_id_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _type_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	/**
	 * Follows the set_id pattern: equality guard, store, type hook with the previous value, then
	 * onChange.
	 */
	public void set_type(int type) {
		if (type == this.type) return;
		int _oldValue_xjal = this.type;
		this.type = type;
		onChange_type_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_type() {
		onChange_type_xjal(type);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _structureLevel_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	public void set_structureLevel(int structureLevel) {
		if (structureLevel == this.structureLevel) return;
		int _oldValue_xjal = this.structureLevel;
		this.structureLevel = structureLevel;
		onChange_structureLevel_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_structureLevel() {
		onChange_structureLevel_xjal(structureLevel);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_structureLevel_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _segment_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	public void set_segment(int segment) {
		if (segment == this.segment) return;
		int _oldValue_xjal = this.segment;
		this.segment = segment;
		onChange_segment_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_segment() {
		onChange_segment_xjal(segment);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_segment_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public double _customer_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0.0;
	}
	
	/**
	 * Because the guard uses ==, assigning NaN never matches the stored value, so each NaN
	 * assignment fires both hooks again; 0.0 and -0.0 compare equal and count as no change.
	 */
	public void set_customer(double customer) {
		if (customer == this.customer) return;
		double _oldValue_xjal = this.customer;
		this.customer = customer;
		onChange_customer_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_customer() {
		onChange_customer_xjal(customer);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_customer_xjal(double oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _competitiveAdvantage_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	public void set_competitiveAdvantage(int competitiveAdvantage) {
		if (competitiveAdvantage == this.competitiveAdvantage) return;
		int _oldValue_xjal = this.competitiveAdvantage;
		this.competitiveAdvantage = competitiveAdvantage;
		onChange_competitiveAdvantage_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_competitiveAdvantage() {
		onChange_competitiveAdvantage_xjal(competitiveAdvantage);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_competitiveAdvantage_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _newness_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	public void set_newness(int newness) {
		if (newness == this.newness) return;
		int _oldValue_xjal = this.newness;
		this.newness = newness;
		onChange_newness_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_newness() {
		onChange_newness_xjal(newness);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_newness_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public int _fit_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return 0;
	}
	
	public void set_fit(int fit) {
		if (fit == this.fit) return;
		int _oldValue_xjal = this.fit;
		this.fit = fit;
		onChange_fit_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_fit() {
		onChange_fit_xjal(fit);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_fit_xjal(int oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public String _name_DefaultValue_xjal() {
		ProductConfiguration self = this;
		return null;
	}
	
	/**
	 * The guard compares references, so an equal string held in a different object still counts as
	 * a change and fires the hooks, while passing the same object twice is a no-op.
	 */
	public void set_name(String name) {
		if (name == this.name) return;
		String _oldValue_xjal = this.name;
		this.name = name;
		onChange_name_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_name() {
		onChange_name_xjal(name);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_name_xjal(String oldValue) {
	}
	
	@Override
	public void setParametersToDefaultValues() {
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
	
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch (_name_xjal) {
			case "id":
				// Any Number is accepted and narrowed, so an Integer 7, a Long 7 or a Double 7.9
				// all store 7. A non-Number value fails the cast with ClassCastException, and null
				// fails with NullPointerException when it is unboxed.
				if (_callOnChange_xjal) set_id(((Number) _value_xjal).intValue());
				else id = ((Number) _value_xjal).intValue();
				return true;
			case "type":
				if (_callOnChange_xjal) set_type(((Number) _value_xjal).intValue());
				else type = ((Number) _value_xjal).intValue();
				return true;
			case "structureLevel":
				if (_callOnChange_xjal) set_structureLevel(((Number) _value_xjal).intValue());
				else structureLevel = ((Number) _value_xjal).intValue();
				return true;
			case "segment":
				if (_callOnChange_xjal) set_segment(((Number) _value_xjal).intValue());
				else segment = ((Number) _value_xjal).intValue();
				return true;
			case "customer":
				if (_callOnChange_xjal) set_customer(((Number) _value_xjal).doubleValue());
				else customer = ((Number) _value_xjal).doubleValue();
				return true;
			case "competitiveAdvantage":
				if (_callOnChange_xjal) set_competitiveAdvantage(((Number) _value_xjal).intValue());
				else competitiveAdvantage = ((Number) _value_xjal).intValue();
				return true;
			case "newness":
				if (_callOnChange_xjal) set_newness(((Number) _value_xjal).intValue());
				else newness = ((Number) _value_xjal).intValue();
				return true;
			case "fit":
				if (_callOnChange_xjal) set_fit(((Number) _value_xjal).intValue());
				else fit = ((Number) _value_xjal).intValue();
				return true;
			case "name":
				// A plain cast, so a null value is stored as null and any non-String value fails
				// with ClassCastException.
				if (_callOnChange_xjal) set_name((String) _value_xjal);
				else name = (String) _value_xjal;
				return true;
			default:
				break;
		}
		// Reached only for names not handled above, so a parameter declared in the base class
		// keeps its own handling.
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String _name_xjal) {
		Object _result_xjal;
		switch (_name_xjal) {
			case "id": _result_xjal = id; break;
			case "type": _result_xjal = type; break;
			case "structureLevel": _result_xjal = structureLevel; break;
			case "segment": _result_xjal = segment; break;
			case "customer": _result_xjal = customer; break;
			case "competitiveAdvantage": _result_xjal = competitiveAdvantage; break;
			case "newness": _result_xjal = newness; break;
			case "fit": _result_xjal = fit; break;
			case "name": _result_xjal = name; break;
			default: _result_xjal = super.getParameter(_name_xjal); break;
		}
		return (T) _result_xjal;
	}
	
	@Override
	public String[] getParameterNames() {
		String[] result = _parameterNames_xjal;
		if (result == null) {
			// Copied into an ArrayList because the list from Arrays.asList is fixed-size and add
			// on it would throw UnsupportedOperationException.
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("id");
			list.add("type");
			list.add("structureLevel");
			list.add("segment");
			list.add("customer");
			list.add("competitiveAdvantage");
			list.add("newness");
			list.add("fit");
			list.add("name");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}
	
	
	// Plain Variables
	
	public double totalSold;
	/**
	 * These running totals appear only in the model-element view drawn by
	 * drawModelElements_PlainVariables_xjal. The statistics texts show per-year figures from
	 * totalStats instead.
	 */
	public double totalRevenue;
	public double totalProfit;
	public double totalCost;
	
	
	/**
	 * Year held as text. doCreate sets it to "2016" and the combobox replaces it. The four
	 * statistics texts pass it to Integer.parseInt, so it must be a decimal integer that is also a
	 * key of totalStats.
	 */
	public String selectedYear;
	
	/**
	 * Sorted by year. Each TStats value carries the totalSold, totalCost, totalProfit and
	 * totalRevenue figures that text4, text5, text6 and text10 show for the selected year.
	 */
	public TreeMap < Integer, TStats > totalStats = new TreeMap < Integer, TStats >();
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The descriptor map is built on first request from the base class's map plus this class,
		// then kept in the static field for all instances.
		if (elementDesciptors_xjal == null) {
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), ProductConfiguration.class);
		}
		return elementDesciptors_xjal;
	}
	
	
	// Embedded Objects
		
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);
	
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	/**
	 * Returns the static Scale shared by every instance, constructed with 10.
	 */
	public Scale getScale() {
		return scale;
	}
	
	@Override
	public String getNameOf(Agent ao) {
		return super.getNameOf(ao);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent ao) {
		return super.getAnimationSettingsOf(ao);
	}
	
	/**
	 * Inner class, so each population is tied to its enclosing ProductConfiguration.
	 * Instantiation, parameter setup and creation all call back into this agent's private helpers,
	 * so the population and add_salesItems build items the same way.
	 */
	public class _salesItems_Population extends AgentArrayList<SalesItem> {
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -9076430518619186146L;

		_salesItems_Population(Agent owner) {
			super(owner);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public SalesItem instantiateAgent(int index) {
			return instantiate_salesItems_xjal(index);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(SalesItem agent, int index, TableInput tableInput) {
			setupParameters_salesItems_xjal(agent, index, tableInput);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(SalesItem agent, int index, TableInput tableInput) {
			create_salesItems_xjal( agent, index, tableInput );
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}
	
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="SalesItem")
	public _salesItems_Population salesItems = new _salesItems_Population(this);
	
	@Override
	public String getNameOf(AgentList<?> aolist) {
		// Matches by identity, so only this agent's own salesItems list gets the name
		// "salesItems".
		if (aolist == salesItems) return "salesItems";
		return super.getNameOf(aolist);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist) {
		return super.getAnimationSettingsOf(aolist);
	}
	
	/**
	 * The index is the size read before instantiation, because instantiate_salesItems_xjal appends
	 * the new agent. With 3 items, the new one gets index 3 and the list grows to 4. Defaults are
	 * applied, then create and start run in that order.
	 */
	public SalesItem add_salesItems() {
		int index = salesItems.size();
		SalesItem result = instantiate_salesItems_xjal(index);
		salesItems.callSetupParameters(result, index);
		salesItems.callCreate(result, index);
		result.start();
		return result;
	}
	
	/**
	 * Marks parameters as set and then writes every value straight into the new SalesItem's
	 * fields, so no default setup and no setter hook runs. The four lists are assigned as
	 * references, so later changes the caller makes to them are visible to the item.
	 */
	public SalesItem add_salesItems(int id, int type, int structureLevel, int segment, double customer, int competitiveAdvantage, int newness, int fit, String name, int price, int cost, int volume, ArrayList < Integer > npdStart, ArrayList < Integer > maintainStart, ArrayList < Integer > warrantyStart, ArrayList < Integer > archiveStart, double x, double y) {
		int index = salesItems.size();
		SalesItem result = instantiate_salesItems_xjal(index);
		result.markParametersAreSet();
		result.id = id;
		result.type = type;
		result.structureLevel = structureLevel;
		result.segment = segment;
		result.customer = customer;
		result.competitiveAdvantage = competitiveAdvantage;
		result.newness = newness;
		result.fit = fit;
		result.name = name;
		result.price = price;
		result.cost = cost;
		result.volume = volume;
		result.npdStart = npdStart;
		result.maintainStart = maintainStart;
		result.warrantyStart = warrantyStart;
		result.archiveStart = archiveStart;
		result.x = x;
		result.y = y;
		// create must run after all fields are assigned, and start after create, so the item
		// starts with its final parameters.
		salesItems.callCreate(result, index);
		result.start();
		return result;
	}
	
	/**
	 * Detaches the object from flowcharts and marks it destroyed only when the population actually
	 * held it; otherwise it returns false and leaves the object alone.
	 */
	public boolean remove_salesItems(SalesItem object) {
		if (salesItems._remove(object)) {
			object.removeFromFlowchart();
			object.setDestroyed();
			return true;
		}
		return false;
	}	
	/**
	 * Constructs the item with this agent as owner and salesItems as its population, then appends
	 * it at once. The list size therefore already includes the item when setup and create run.
	 */
	protected SalesItem instantiate_salesItems_xjal(int index) {
		SalesItem result;
		result = new SalesItem(getEngine(), this, salesItems);
		salesItems._add(result);
		return result;
	}	
	
	/**
	 * Overload used by doCreate's loop; it passes a null table to the three-argument form.
	 */
	private void setupParameters_salesItems_xjal(SalesItem self, int index) {
		setupParameters_salesItems_xjal( self, index, null );
	}
	
	@MireMexInternalCodegenAPI
	private void create_salesItems_xjal(SalesItem self, int index) {
		create_salesItems_xjal( self, index, null );
	}

	/**
	 * Assigns every SalesItem parameter from that item's own default-value method, directly and
	 * without setters, so no change hooks run during setup.
	 */
	private void setupParameters_salesItems_xjal(SalesItem self, int index, TableInput table) {
		self.id = self._id_DefaultValue_xjal();
		self.type = self._type_DefaultValue_xjal();
		self.structureLevel = self._structureLevel_DefaultValue_xjal();
		self.segment = self._segment_DefaultValue_xjal();
		self.customer = self._customer_DefaultValue_xjal();
		self.competitiveAdvantage = self._competitiveAdvantage_DefaultValue_xjal();
		self.newness = self._newness_DefaultValue_xjal();
		self.fit = self._fit_DefaultValue_xjal();
		self.name = self._name_DefaultValue_xjal();
		self.price = self._price_DefaultValue_xjal();
		self.cost = self._cost_DefaultValue_xjal();
		self.volume = self._volume_DefaultValue_xjal();
		self.npdStart = self._npdStart_DefaultValue_xjal();
		self.maintainStart = self._maintainStart_DefaultValue_xjal();
		self.warrantyStart = self._warrantyStart_DefaultValue_xjal();
		self.archiveStart = self._archiveStart_DefaultValue_xjal();
		self.x = self._x_DefaultValue_xjal();
		self.y = self._y_DefaultValue_xjal();
	}		

	@MireMexInternalCodegenAPI
	private void create_salesItems_xjal(SalesItem self, int index, TableInput table) {
		// The environment is set before create() so that it is already in place while the item
		// builds its structure.
		self.setEnvironment(this);
		self.create();
	}	

	
	// View Areas
	
	public ViewArea viewArea = new ViewArea(this, null, 0, 0, ViewArea.TOP_LEFT, ViewArea.NONE, 1, 100.000000, 100.000000);
	/**
	 * A second area registered under its own key alongside viewArea. The navigation buttons target
	 * only viewArea, here and on other agents.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100.000000, 100.000000);
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> output) {
		if (output != null) {
			output.put("viewArea", viewArea);		
			output.put("_origin_VA", _origin_VA);		
		}
		return 2 + super.getViewAreas(output); 
	}
			
	
	// Presentation
	
	@MireMexInternalCodegenAPI
	protected static final Font _button_Font = new Font("Dialog", Font.PLAIN, 11);

	/**
	 * Every button and the combobox share one 11-point plain Dialog font object.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _button1_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button2_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button4_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button5_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button3_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button10_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button11_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _button12_Font = _button_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _combobox_Font = _button_Font;

	/**
	 * text4, text5, text6 and text10 share this 14-point Arial font, while text11, which shows the
	 * name, uses SansSerif.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text4_Font = new Font("Arial", Font.PLAIN, 14);

	@MireMexInternalCodegenAPI
	protected static final Font _text5_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _text6_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _text10_Font = _text4_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _text11_Font = new Font("SansSerif", Font.PLAIN, 14);

	/**
	 * Ids 1 to 17 identify each control for executeShapeControlAction, getPersistentShape and the
	 * action callbacks. 0 marks the presentation group, -1 the icon, and 18 is the next free id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _button = 1;

	@MireMexInternalCodegenAPI
	protected static final int _button1 = 2;

	@MireMexInternalCodegenAPI
	protected static final int _button2 = 3;

	@MireMexInternalCodegenAPI
	protected static final int _button4 = 4;

	@MireMexInternalCodegenAPI
	protected static final int _button5 = 5;

	@MireMexInternalCodegenAPI
	protected static final int _button3 = 6;

	@MireMexInternalCodegenAPI
	protected static final int _button10 = 7;

	@MireMexInternalCodegenAPI
	protected static final int _button11 = 8;

	@MireMexInternalCodegenAPI
	protected static final int _button12 = 9;

	@MireMexInternalCodegenAPI
	protected static final int _combobox = 10;

	@MireMexInternalCodegenAPI
	protected static final int _rectangle1 = 11;

	@MireMexInternalCodegenAPI
	protected static final int _text4 = 12;

	@MireMexInternalCodegenAPI
	protected static final int _text5 = 13;

	@MireMexInternalCodegenAPI
	protected static final int _text6 = 14;

	@MireMexInternalCodegenAPI
	protected static final int _text10 = 15;

	@MireMexInternalCodegenAPI
	protected static final int _text11 = 16;

	@MireMexInternalCodegenAPI
	protected static final int _group = 17;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 18;

	@MireMexInternalCodegenAPI
	protected static final int _presentation = 0;

	@MireMexInternalCodegenAPI
	protected static final int _icon = -1;

	/**
	 * The controls and texts are built in every constructor by _createPersistentElementsBP0_xjal.
	 * group, presentation and icon stay null until doCreate.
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

	/**
	 * Holds every control and text, so hiding it hides the whole panel at once.
	 */
	protected ShapeGroup group;

	protected ShapeTopLevelPresentationGroup presentation;

	protected ShapeGroup icon;

	
	// Public Accessors
	
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public ProductFamily productFamily;
	/**
	 * These references are transient and resolved by setupReferences_xjal. main and solution are
	 * reached through the ProductFamily owner, so all three are null when the owner is not a
	 * ProductFamily.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public Main main;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public Solution solution;
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return true;
	}	

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int shape, int index) {
		switch (shape) {
			// get(id-2) treats id as one-based: for id 3 it opens index 1, the configuration whose
			// id is 2. The button is enabled only while id>1, which keeps the index at 0 or above.
			case _button: {
				ShapeButton self = button;
				((ProductConfiguration)productFamily.productConfigurations.get(id-2)).viewArea.navigateTo();
			}
			break;
			// Under one-based ids, get(id) is the next configuration: id 3 opens index 3, the one
			// whose id is 4. It is enabled only while the list size exceeds id.
			case _button1: {
				ShapeButton self = button1;
				((ProductConfiguration)productFamily.productConfigurations.get(id)).viewArea.navigateTo();
			}
			break;
			case _button2: {
				ShapeButton self = button2;
				main.viewArea.navigateTo();
				main.controls=false;
			}
			break;
			case _button4: {
				ShapeButton self = button4;
				main.viewArea1.navigateTo();
				main.controls=false;
			}
			break;
			case _button5: {
				ShapeButton self = button5;
				main.viewArea2.navigateTo();
				main.controls=false;
			}
			break;
			// Always opens the first entry of main.solutions, whatever this agent's own solution
			// reference holds.
			case _button3: {
				ShapeButton self = button3;
				((Solution)main.solutions.get(0)).viewArea.navigateTo();
				main.controls=true;
			}
			break;
			// Walks first-element links from main.solutions down to productFamilies, so both lists
			// must be non-empty.
			case _button10: {
				ShapeButton self = button10;
				((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).viewArea.navigateTo();
				main.controls=true;
			}
			break;
			// Opens the first configuration of the first family of the first solution, which is
			// not necessarily this agent.
			case _button11: {
				ShapeButton self = button11;
				((ProductConfiguration)((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).productConfigurations.get(0)).viewArea.navigateTo();
				main.controls=true;
			}
			break;
			// Needs a non-empty list at every step of the chain, down to the first SalesItem of
			// that first configuration.
			case _button12: {
				ShapeButton self = button12;
				((SalesItem)((ProductConfiguration)((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).productConfigurations.get(0)).salesItems.get(0)).viewArea.navigateTo();
				main.controls=true;
			}
			break;
			default: 
				// Ids not handled here go to the base class.
				super.executeShapeControlAction(shape, index);
				break;
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int shape, int index, String value) {
		switch (shape) {
			case _combobox: {
				ShapeComboBox self = combobox;
				selectedYear=self.getValue();
			}
			break;
			default: 
				super.executeShapeControlAction(shape, index, value );
				break;
		}
	}	


	@MireMexInternalCodegenAPI
	private void _button_SetDynamicParams_xjal(ShapeButton shape) {
		// Disabled for id 1 and below, since get(id-2) would then use a negative index.
		shape.setEnabled(id>1);
	}

	@MireMexInternalCodegenAPI
	private void _button1_SetDynamicParams_xjal(ShapeButton shape) {
		// With 4 configurations, id 3 is enabled and opens index 3, while id 4 is disabled because
		// index 4 does not exist.
		shape.setEnabled(productFamily.productConfigurations.size()>id);
	}

	@MireMexInternalCodegenAPI
	private void _text4_SetDynamicParams_xjal(ShapeText shape) {
		// Parses selectedYear ("2016" gives 2016), fetches that year's TStats and shows its
		// totalSold. The year must parse and be present in totalStats.
		shape.setText("Total sold: "+this.totalStats.get(Integer.parseInt(selectedYear)).totalSold);
	}

	@MireMexInternalCodegenAPI
	private void _text5_SetDynamicParams_xjal(ShapeText shape) {
		// Same lookup as text4, showing the year's cost of goods sold.
		shape.setText("Total cost of goods sold: "+this.totalStats.get(Integer.parseInt(selectedYear)).totalCost);
	}

	@MireMexInternalCodegenAPI
	private void _text6_SetDynamicParams_xjal(ShapeText shape) {
		// Same lookup, showing the year's totalProfit.
		shape.setText("Total profit: "+this.totalStats.get(Integer.parseInt(selectedYear)).totalProfit);
	}

	@MireMexInternalCodegenAPI
	private void _text10_SetDynamicParams_xjal(ShapeText shape) {
		// Same lookup, showing the year's totalRevenue.
		shape.setText("Total revenue: "+this.totalStats.get(Integer.parseInt(selectedYear)).totalRevenue);
	}

	@MireMexInternalCodegenAPI
	private void _text11_SetDynamicParams_xjal(ShapeText shape) {
		// Shows the name parameter on each refresh, so a change made through set_name appears on
		// the next update.
		shape.setText(this.name);
	}

	@MireMexInternalCodegenAPI
	private void _group_SetDynamicParams_xjal(ShapeGroup shape) {
		// The panel is visible only while main.controls is true, which needs main to be resolved
		// through a ProductFamily owner.
		boolean visible = main.controls;
		shape.setVisible(visible);
	}
	

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal() {
		button = new ShapeButton(this,
				true,
				-180.000000,
				-230.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button_Font,
				"Previous") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656930L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				// Recomputes the enabled state on every refresh, ahead of the base class's own
				// update.
				_button_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
			@MireMexInternalCodegenAPI
			public void action() {
				// Index 0 is passed because each id names a single control.
				executeShapeControlAction(_button, 0);
			}
		};
		button1 = new ShapeButton(this,
				true,
				-70.000000,
				-230.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button1_Font,
				"Next") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656950L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_button1_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button1, 0);
			}
		};
		button2 = new ShapeButton(this,
				true,
				-180.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button2_Font,
				"Main") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047846L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button2, 0);
			}
		};
		button4 = new ShapeButton(this,
				true,
				-70.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button4_Font,
				"Active items") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047842L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button4, 0);
			}
		};
		button5 = new ShapeButton(this,
				true,
				40.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button5_Font,
				"Sales figures") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047842L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button5, 0);
			}
		};
		button3 = new ShapeButton(this,
				true,
				150.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button3_Font,
				"Solutions") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047846L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button3, 0);
			}
		};
		button10 = new ShapeButton(this,
				true,
				260.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button10_Font,
				"Product families") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047846L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button10, 0);
			}
		};
		button11 = new ShapeButton(this,
				true,
				370.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button11_Font,
				"Product configurations") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047842L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button11, 0);
			}
		};
		button12 = new ShapeButton(this,
				true,
				480.000000,
				-290.000000,
				100.000000,
				30.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_button12_Font,
				"Sales items") {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595047842L;
			@MireMexInternalCodegenAPI
			public void action() {
				executeShapeControlAction(_button12, 0);
			}
		};
		// Offers one choice, "2016", which matches the initial selectedYear. Adding a year here
		// also needs a matching totalStats key, or the texts cannot find an entry.
		combobox = new ShapeComboBox(this,
				true,
				20.000000,
				-160.000000,
				100.000000,
				20.000000,
				UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,
				true,
				_combobox_Font,
				new String[] {
					"2016"},
				false,
				ShapeControl.TYPE_STRING) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075238265510L;
			@MireMexInternalCodegenAPI
			public void action() {
				// Forwards the control's current value string, which becomes selectedYear.
				executeShapeControlAction(_combobox, 0, value);
			}
		};
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D3D,
				true,
				-130.000000,
				-140.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black, UtilitiesColor.white,
				250.000000,
				110.000000,
				10.000000,
				1.000000,
				LINE_STYLE_SOLID);
		// The placeholder "text" is replaced by the total sold on each refresh.
		text4 = new ShapeText(SHAPE_DRAW_2D,
				true,
				-120.000000,
				-130.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black,
				"text", 
				_text4_Font,
				ALIGNMENT_LEFT) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656946L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_text4_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
		text5 = new ShapeText(SHAPE_DRAW_2D,
				true,
				-120.000000,
				-90.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black,
				"text", 
				_text5_Font,
				ALIGNMENT_LEFT) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656934L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_text5_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
		text6 = new ShapeText(SHAPE_DRAW_2D,
				true,
				-120.000000,
				-70.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black,
				"text", 
				_text6_Font,
				ALIGNMENT_LEFT) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656934L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_text6_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
		// The four statistics lines sit 20 units apart from top to bottom: sold at -130, revenue
		// at -110, cost at -90 and profit at -70.
		text10 = new ShapeText(SHAPE_DRAW_2D,
				true,
				-120.000000,
				-110.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black,
				"text", 
				_text10_Font,
				ALIGNMENT_LEFT) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656934L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_text10_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
		// The name heading sits at -160, above the statistics lines and level with the year
		// combobox.
		text11 = new ShapeText(SHAPE_DRAW_2D,
				true,
				-130.000000,
				-160.000000,
				0.000000,
				0.000000,
				UtilitiesColor.black,
				"text", 
				_text11_Font,
				ALIGNMENT_LEFT) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075595126513L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_text11_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
		
	}

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal() {
		// Places the whole panel at (230, 330). Members keep their own offsets, so moving the
		// panel means changing only these two numbers.
		group = new ShapeGroup(this,
				SHAPE_DRAW_2D3D,
				true,
				230.000000,
				330.000000,
				0.000000,
				0.000000,
				new Object[] {
						rectangle1,
						text4,
						text5,
						text6,
						text10,
						text11,
						button,
						button1,
						button2,
						button4,
						button5,
						button3,
						button10,
						button11,
						button12,
						combobox
					}) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9076429075590656950L;
			@Override
			public void updateDynamicProperties(boolean publicOnly) {
				_group_SetDynamicParams_xjal(this);
				super.updateDynamicProperties(publicOnly);
			}
		};
	}	
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch(shape) {
			case _icon:
				return icon;
			case _presentation:
				return presentation;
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
		return super.getPersistentShape(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		try {
			if(shape == null) return null;
			String shapeName;
			shapeName = checkNameOfShape_xjal( shape, presentation, "presentation" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, icon, "icon" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button, "button" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button1, "button1" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button2, "button2" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button4, "button4" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button5, "button5" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button3, "button3" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button10, "button10" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button11, "button11" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, button12, "button12" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, combobox, "combobox" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, rectangle1, "rectangle1" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, text4, "text4" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, text5, "text5" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, text6, "text6" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, text10, "text10" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, text11, "text11" );
			if( shapeName != null ) return shapeName;
			shapeName = checkNameOfShape_xjal( shape, group, "group" );
			if( shapeName != null ) return shapeName;
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}


	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if (!publicOnly) drawParameter(panel, g, -250, 100, 10, 0, "id", id, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 120, 10, 0, "type", type, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 140, 10, 0, "structureLevel", structureLevel, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 160, 10, 0, "segment", segment, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 180, 10, 0, "customer", customer, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 200, 10, 0, "competitiveAdvantage", competitiveAdvantage, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 220, 10, 0, "newness", newness, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 240, 10, 0, "fit", fit, 0);
		if (!publicOnly) drawParameter(panel, g, -250, 80, 10, 0, "name", name, 0);
	}			

	@MireMexInternalCodegenAPI
	private void drawModelElements_PlainVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// totalProfit is drawn at 340, below totalCost at 320, matching the positions
		// onClickModelAt_PlainVariables_xjal tests.
		if (!publicOnly) drawPlainVariable(panel, g, -250, 280, 10, 0, "totalSold", totalSold, false);
		if (!publicOnly) drawPlainVariable(panel, g, -250, 300, 10, 0, "totalRevenue", totalRevenue, false);
		if (!publicOnly) drawPlainVariable(panel, g, -250, 340, 10, 0, "totalProfit", totalProfit, false);
		if (!publicOnly) drawPlainVariable(panel, g, -250, 320, 10, 0, "totalCost", totalCost, false);
		if (!publicOnly) drawPlainVariable(panel, g, -250, 370, 10, 0, "selectedYear", selectedYear, false);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_CollectionVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// totalStats sits at y 390, below selectedYear at 370.
		if (!publicOnly) drawCollection(panel, g, -250, 390, 10, 0, "totalStats", totalStats);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_EmbeddeObjects_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// The salesItems population is drawn at (-250, 50), the point
		// onClickModelAt_EmbeddedObjects_xjal tests.
		if (!publicOnly) drawEmbeddedObjectModelDefault(panel, g, -250, 50, 10, 0, "salesItems", salesItems);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_AgentLinks_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// Links are drawn only in the full view. The three owner links lie along y -100 and
		// connections sits at (50, -50).
		if (publicOnly) return;
		drawLinkToContainer(panel, g, 150, -100, 10, 0, "productFamily", productFamily);
		drawLinkToContainer(panel, g, 50, -100, 10, 0, "main", main);
		drawLinkToContainer(panel, g, 250, -100, 10, 0, "solution", solution);
		drawLinkToAgent(panel, g, 50, -50, 15, 0, "connections", true, connections);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		super.drawModelElements(panel, g, publicOnly, true);
		drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_PlainVariables_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_CollectionVariables_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_EmbeddeObjects_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_AgentLinks_xjal(panel, g, publicOnly, isSuperClass);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_EmbeddedObjects_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		// Reacts only when the population is non-empty: a double-click browses the population,
		// while any other click count adds an inspect window.
		if (!salesItems.isEmpty() && modelElementContains(x, y, -250, 50)) { if (clickCount == 2) panel.browseAgent_xjal(-250, 50, this, "salesItems"); else panel.addInspect(-250, 50, this, "salesItems"); return true; }
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_AgentLinks_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if (modelElementContains(x, y, 150, -100)) { if (clickCount == 2) panel.browseAgent_xjal(150, -100, this, "productFamily"); else panel.addInspect(150, -100, this, "productFamily"); return true; }
		if (modelElementContains(x, y, 50, -100)) { if (clickCount == 2) panel.browseAgent_xjal(50, -100, this, "main"); else panel.addInspect(50, -100, this, "main"); return true; }
		if (modelElementContains(x, y, 250, -100)) { if (clickCount == 2) panel.browseAgent_xjal(250, -100, this, "solution"); else panel.addInspect(250, -100, this, "solution"); return true; }
		// The connections link always opens an inspect window, whatever the click count.
		if (modelElementContains(x, y, 50, -50)) { panel.addInspect_xjal(50, -50, this, "connections", 2); return true; }
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		// Each test point must equal the position used in drawModelElements_Parameters_xjal, or a
		// click would open the wrong element.
		if (!publicOnly && modelElementContains(x, y, -250, 100)) { panel.addInspect(-250, 100, this, "id"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 120)) { panel.addInspect(-250, 120, this, "type"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 140)) { panel.addInspect(-250, 140, this, "structureLevel"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 160)) { panel.addInspect(-250, 160, this, "segment"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 180)) { panel.addInspect(-250, 180, this, "customer"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 200)) { panel.addInspect(-250, 200, this, "competitiveAdvantage"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 220)) { panel.addInspect(-250, 220, this, "newness"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 240)) { panel.addInspect(-250, 240, this, "fit"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 80)) { panel.addInspect(-250, 80, this, "name"); return true; }
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_PlainVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if (!publicOnly && modelElementContains(x, y, -250, 280)) { panel.addInspect(-250, 280, this, "totalSold"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 300)) { panel.addInspect(-250, 300, this, "totalRevenue"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 340)) { panel.addInspect(-250, 340, this, "totalProfit"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 320)) { panel.addInspect(-250, 320, this, "totalCost"); return true; }
		if (!publicOnly && modelElementContains(x, y, -250, 370)) { panel.addInspect(-250, 370, this, "selectedYear"); return true; }
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_CollectionVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if (!publicOnly && modelElementContains(x, y, -250, 390)) { panel.addInspect(-250, 390, this, "totalStats"); return true; }
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if (onClickModelAt_EmbeddedObjects_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if (onClickModelAt_AgentLinks_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if (onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if (onClickModelAt_PlainVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if (onClickModelAt_CollectionVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}

	
	// Constructor
	
	public ProductConfiguration( Engine engine, Agent owner, AgentList<? extends ProductConfiguration> ownerPopulation )
	{
		// The base setup runs first. The controls are built next, then connections, and finally
		// the family, solution and main references are resolved from the owner.
		super( engine, owner, ownerPopulation );
		_createPersistentElementsBP0_xjal();
		connections = new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
		instantiateBaseStructureThis_xjal();
	}


	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// Handles the owner change in the base class first, then re-resolves the references so
		// that an agent which has moved points at its new family.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// After the base class rebuilds its structure, only the references need refreshing here.
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
		// The family is read first; get_Main and get_Solution each call get_ProductFamily again
		// and depend on it being non-null.
		productFamily = get_ProductFamily();
		main = get_Main();
		solution = get_Solution();
	}
	
	public ProductConfiguration()
	{
		// Leaves the references null until onOwnerChanged_xjal or instantiateBaseStructure_xjal
		// resolves them.
		_createPersistentElementsBP0_xjal();
		connections = new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
	}

	public ProductConfiguration(int id, int type, int structureLevel, int segment, double customer, int competitiveAdvantage, int newness, int fit, String name)
	{
		_createPersistentElementsBP0_xjal();
		connections = new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
		// Marks parameters as set and then assigns the fields directly, so no set_ hook or
		// onChange runs for these initial values.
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
	private void instantiatePopulations_xjal() {
	}	
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// The order matters: selectedYear gets its default before the texts first refresh, the
		// group is built from controls the constructor already made, and the presentation wraps
		// only that group. Next come a 500 by 500 by 0 space, disabled steps and user-defined
		// network and layout. After that each existing sales item is given its defaults and
		// created, and the initial conditions are applied last.
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_ProductConfiguration_xjal();
		_createPersistentElementsAP0_xjal();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.000000, 0.000000, 0.000000, 0.000000, new Object[] {group});
		icon = new ShapeGroup(this, true, 0.000000, 0.000000, 0.000000, new Object[] {
			});
		instantiatePopulations_xjal();
		double x = 500.000000;
		double y = 500.000000;
		double z = 0.000000;
		setupSpace(x, y, z);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		salesItems.setEnvironment(this);
		// Covers only items already in salesItems at this point; add_salesItems sets up, creates
		// and starts any item added later.
		for (int  i = 0 ; i < salesItems.size(); i++ ) {
			setupParameters_salesItems_xjal( salesItems.get(i), i );
			create_salesItems_xjal( salesItems.get(i), i );
		}
		setupInitialConditions_xjal(ProductConfiguration.class);
	}
	
	
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			// Speed 10 in MPS is applied only when the extension implements both the
			// spatial-metrics and space-type interfaces.
			double speed = 10.000000;
			((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS );
		}
	}	
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The base class starts first, then every sales item in list order.
		super.doStart();
		for (Agent  embeddedObject : salesItems) {
			embeddedObject.start();
		}
	}	
	

	
	// Plain Variables
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() { 
		setupPlainVariables_ProductConfiguration_xjal(); 
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_ProductConfiguration_xjal() {
		// Starts on "2016", the combobox's only choice, so the texts have a year to look up from
		// the first refresh.
		selectedYear = "2016";
	}	
	

	// Public Accessors
	
	public ProductFamily get_ProductFamily() {
		// Returns null whenever the owner is absent or of another type.
		Agent owner = getOwner();
		if (owner instanceof ProductFamily) return (ProductFamily) owner;
		return null; 
	}

	public Solution get_Solution() {
		// Delegates to the family's get_Solution, and is null when there is no family or the
		// family has no solution.
		ProductFamily ownerAccessor = get_ProductFamily();
		if (ownerAccessor!= null) {
			Solution owner= ownerAccessor.get_Solution();
			if (owner != null) return owner;
		}
		return null; 
	}
	
	public Main get_Main() {
		// Resolved the same way as get_Solution, through the owning ProductFamily.
		ProductFamily ownerAccessor = get_ProductFamily();
		if (ownerAccessor!= null) {
			Main owner= ownerAccessor.get_Main();
			if (owner != null) return owner;
		}
		return null; 
	}
	
	/**
	 * One settings object shared by every instance's connections link.
	 */
	@MireMexInternalCodegenAPI
	static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = 
		new LinkToAgentAnimationSettingsImpl(
			false, 
			UtilitiesColor.black, 1, 
			LINE_STYLE_SOLID, ARROW_NONE, 0
		);
	
	/**
	 * Created in every constructor with the shared settings, before any link can be drawn.
	 */
	public LinkToAgentCollection<Agent, Agent> connections;
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9076429071030662902L;
	
	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
		return connections;
	}	
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean underAgents, LinkToAgentAnimator animator) {
		super.drawLinksToAgents(underAgents, animator);
		// Draws connections only in the under-agents pass, after the base class's links.
		if (underAgents) animator.drawLink(this, connections, true, true);
	}	
	
	@Override
	public List<Object> getEmbeddedObjects()
	{
		// Reuses the base class's list or, when it is null, starts a new LinkedList, then appends
		// salesItems.
		List<Object> list = super.getEmbeddedObjects();
		if (list == null) list = new LinkedList<>();
		list.add( salesItems );
		return list;
	}

	@Override
	public AgentList<? extends ProductConfiguration> getPopulation() {
		// The base population is cast so callers see it typed as holding ProductConfiguration
		// agents.
		return (AgentList) super.getPopulation();
	}

	@Override
	public List<? extends ProductConfiguration> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Each sales item's onDestroy runs before this agent's own base teardown.
		for( SalesItem item : salesItems ) item.onDestroy();
		super.onDestroy();
	}


	
}
