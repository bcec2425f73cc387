/*
 * Models one product family as a simulation agent. It has nine parameters, per-year sales
 * statistics, a population of ProductConfiguration agents and an on-screen control panel.
 * Parameter writes go through setters, which fire a per-parameter hook and then onChange;
 * setParameter and getParameter map parameter names to fields. Both constructors build the panel
 * shapes. doCreate then sets selectedYear, wraps the shapes in a group and the top-level
 * presentation, and creates any existing child configurations. doStart starts the children, and
 * onDestroy destroys them before the agent. The text shapes read totalStats under the integer
 * parsed from selectedYear, so that year must be numeric and present in the map whenever the panel
 * refreshes.
 */
package talsavia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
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
	 * Agent class for one product family. It is owned by a Solution, from which it reaches Main,
	 * and it owns a ProductConfiguration population.
	 */
	public class ProductFamily extends com.miremex.engine.Agent
	{
		/**
		 * Model parameters. Each has a default method (0, or null for name), a setter that fires a
		 * change hook, and a case in setParameter and getParameter. A new parameter needs entries
		 * in all of these and in getParameterNames.
		 */
		public int id;
		public int type;
		public int structureLevel;
		public int segment;
		public int customer;
		public int competitiveAdvantage;
		public int newness;
		public int fit;
		public String name;
		/**
		 * Static cache of parameter names. getParameterNames fills it on its first call, and every
		 * instance then shares the same array.
		 */
		@MireMexInternalCodegenAPI
		private static String[] parameterNames;

		/**
		 * Default for id, read by setParametersToDefaultValues and by owners that set up default
		 * parameters.
		 */
		@MireMexInternalCodegenAPI
		public int _id_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Returns early when the value is unchanged, so the hook and onChange run only on a real
		 * change. The field is written before the hook runs. For example, when id is 3, set_id(3)
		 * does nothing, while set_id(4) stores 4 and then passes 3 to the hook.
		 */
		public void set_id(int id)
		{
			if(id==this.id)return;
			
			final int oldValue=this.id;
			this.id=id;
			onChange_id_xjal(oldValue);
			onChange();
		}

		/**
		 * Runs the id hook with the current value as its argument, so the hook sees the same value
		 * as both old and new.
		 */
		protected void onChange_id()
		{
			onChange_id_xjal(id);
		}

		/**
		 * Empty hook that receives the previous id after each real change. It is the place to add
		 * a reaction to id changes.
		 */
		@MireMexInternalCodegenAPI
		protected void onChange_id_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _type_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Same early-return, store, hook, onChange sequence as set_id, applied to type.
		 */
		public void set_type(int type)
		{
			if(type==this.type)return;
			
			final int oldValue=this.type;
			this.type=type;
			onChange_type_xjal(oldValue);
			onChange();
		}

		protected void onChange_type()
		{
			onChange_type_xjal(type);
		}

		/**
		 * Empty hook called with the previous type.
		 */
		@MireMexInternalCodegenAPI
		protected void onChange_type_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _structureLevel_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores structureLevel and then notifies; an unchanged value is ignored.
		 */
		public void set_structureLevel(int structureLevel)
		{
			if(structureLevel==this.structureLevel)return;
			
			final int oldValue=this.structureLevel;
			this.structureLevel=structureLevel;
			onChange_structureLevel_xjal(oldValue);
			onChange();
		}

		protected void onChange_structureLevel()
		{
			onChange_structureLevel_xjal(structureLevel);
		}

		/**
		 * Empty hook called with the previous structureLevel.
		 */
		@MireMexInternalCodegenAPI
		protected void onChange_structureLevel_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _segment_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores segment and then notifies; an unchanged value is ignored.
		 */
		public void set_segment(int segment)
		{
			if(segment==this.segment)return;
			
			final int oldValue=this.segment;
			this.segment=segment;
			onChange_segment_xjal(oldValue);
			onChange();
		}

		protected void onChange_segment()
		{
			onChange_segment_xjal(segment);
		}

		@MireMexInternalCodegenAPI
		protected void onChange_segment_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _customer_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores customer and then notifies; an unchanged value is ignored.
		 */
		public void set_customer(int customer)
		{
			if(customer==this.customer)return;
			
			final int oldValue=this.customer;
			this.customer=customer;
			onChange_customer_xjal(oldValue);
			onChange();
		}

		protected void onChange_customer()
		{
			onChange_customer_xjal(customer);
		}

		@MireMexInternalCodegenAPI
		protected void onChange_customer_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _competitiveAdvantage_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores competitiveAdvantage and then notifies; an unchanged value is ignored.
		 */
		public void set_competitiveAdvantage(int competitiveAdvantage)
		{
			if(competitiveAdvantage==this.competitiveAdvantage)return;
			
			final int oldValue=this.competitiveAdvantage;
			this.competitiveAdvantage=competitiveAdvantage;
			onChange_competitiveAdvantage_xjal(oldValue);
			onChange();
		}

		protected void onChange_competitiveAdvantage()
		{
			onChange_competitiveAdvantage_xjal(competitiveAdvantage);
		}

		@MireMexInternalCodegenAPI
		protected void onChange_competitiveAdvantage_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _newness_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores newness and then notifies; an unchanged value is ignored.
		 */
		public void set_newness(int newness)
		{
			if(newness==this.newness)return;
			
			final int oldValue=this.newness;
			this.newness=newness;
			onChange_newness_xjal(oldValue);
			onChange();
		}

		protected void onChange_newness()
		{
			onChange_newness_xjal(newness);
		}

		@MireMexInternalCodegenAPI
		protected void onChange_newness_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public int _fit_DefaultValue_xjal() {
			ProductFamily self=this;
			return 0;
		}

		/**
		 * Stores fit and then notifies; an unchanged value is ignored.
		 */
		public void set_fit(int fit)
		{
			if(fit==this.fit)return;
			
			final int oldValue=this.fit;
			this.fit=fit;
			onChange_fit_xjal(oldValue);
			onChange();
		}

		protected void onChange_fit()
		{
			onChange_fit_xjal(fit);
		}

		@MireMexInternalCodegenAPI
		protected void onChange_fit_xjal(int oldValue) {
		}
		@MireMexInternalCodegenAPI
		public String _name_DefaultValue_xjal() {
			ProductFamily self=this;
			return null;
		}

		/**
		 * Compares String references with ==. Two distinct String objects with equal text
		 * therefore count as a change and fire the hook and onChange. Passing the same reference,
		 * or null when name is already null, returns early.
		 */
		public void set_name(String name)
		{
			if(name==this.name)return;
			
			final String oldValue=this.name;
			this.name=name;
			onChange_name_xjal(oldValue);
			onChange();
		}

		protected void onChange_name()
		{
			onChange_name_xjal(name);
		}

		/**
		 * Empty hook called with the previous name after a change.
		 */
		@MireMexInternalCodegenAPI
		protected void onChange_name_xjal(String oldValue) {
		}
		/**
		 * Resets the superclass parameters first, then assigns each field directly from its
		 * default method. Because the setters are bypassed, no hooks and no onChange fire during a
		 * reset.
		 */
		@Override
		public void setParametersToDefaultValues()
		{
			super.setParametersToDefaultValues();
			id=_id_DefaultValue_xjal();
			type=_type_DefaultValue_xjal();
			structureLevel=_structureLevel_DefaultValue_xjal();
			segment=_segment_DefaultValue_xjal();
			customer=_customer_DefaultValue_xjal();
			competitiveAdvantage=_competitiveAdvantage_DefaultValue_xjal();
			newness=_newness_DefaultValue_xjal();
			fit=_fit_DefaultValue_xjal();
			name=_name_DefaultValue_xjal();
		}
		/**
		 * Dispatches on the parameter name and returns true for every name this class owns. When
		 * callOnChange is true the value goes through the setter, so hooks fire; otherwise the
		 * field is written directly. Numeric values are converted through Number.intValue, so a
		 * Long or a Double is accepted and truncated, for example 2.9 becomes 2. A non-Number
		 * value for these cases throws ClassCastException. Unknown names fall through to the
		 * superclass.
		 */
		@Override
		public boolean setParameter(final String parameterName, final Object value, final boolean callOnChange)
		{
			switch(parameterName)
			{
				case "id":
				if(callOnChange)
				set_id(((Number)value).intValue());
				else
				id=((Number)value).intValue();
				return true;
				
				case "type":
				if(callOnChange)
				set_type(((Number)value).intValue());
				else
				type=((Number)value).intValue();
				return true;
				
				case "structureLevel":
				if(callOnChange)
				set_structureLevel(((Number)value).intValue());
				else
				structureLevel=((Number)value).intValue();
				return true;
				
				case "segment":
				if(callOnChange)
				set_segment(((Number)value).intValue());
				else
				segment=((Number)value).intValue();
				return true;
				
				case "customer":
				if(callOnChange)
				set_customer(((Number)value).intValue());
				else
				customer=((Number)value).intValue();
				return true;
				
				case "competitiveAdvantage":
				if(callOnChange)
				set_competitiveAdvantage(((Number)value).intValue());
				else
				competitiveAdvantage=((Number)value).intValue();
				return true;
				
				case "newness":
				if(callOnChange)
				set_newness(((Number)value).intValue());
				else
				newness=((Number)value).intValue();
				return true;
				
				case "fit":
				if(callOnChange)
				set_fit(((Number)value).intValue());
				else
				fit=((Number)value).intValue();
				return true;
				
				case "name":
				if(callOnChange)
				set_name((String)value);
				else
				name=(String)value;
				return true;
				
			}
			return super.setParameter(parameterName, value, callOnChange);
		}
		/**
		 * Boxes each int field as an Integer and casts it unchecked to T. A caller that asks for a
		 * different type fails where it uses the result, not here. Names not matched are resolved
		 * by the superclass.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public <T> T getParameter(String parameterName)
		{
			switch(parameterName)
			{
				case "id":
				return (T)(Integer)id;
				case "type":
				return (T)(Integer)type;
				case "structureLevel":
				return (T)(Integer)structureLevel;
				case "segment":
				return (T)(Integer)segment;
				case "customer":
				return (T)(Integer)customer;
				case "competitiveAdvantage":
				return (T)(Integer)competitiveAdvantage;
				case "newness":
				return (T)(Integer)newness;
				case "fit":
				return (T)(Integer)fit;
				case "name":
				return (T)(name);
				}
			return super.<T>getParameter(parameterName);
		}
		/**
		 * The first call builds the list from the superclass names followed by the nine parameters
		 * of this class, in declaration order, and stores the array in the static cache. Later
		 * calls return that same array.
		 */
		@Override
		public String[] getParameterNames()
		{
			String[] result=parameterNames;
			if(result==null)
			{
				List<String> list=new ArrayList<String>(Arrays.asList(super.getParameterNames()));
				list.add("id");
				list.add("type");
				list.add("structureLevel");
				list.add("segment");
				list.add("customer");
				list.add("competitiveAdvantage");
				list.add("newness");
				list.add("fit");
				list.add("name");
				result=list.toArray(new String[list.size()]);
				parameterNames=result;
			}
			return result;
		}
		/**
		 * Per-year statistics, sorted by year. The text shapes look up the entry for the integer
		 * value of selectedYear and display its totals.
		 */
		public TreeMap<Integer, TStats> totalStats = new TreeMap();

		/**
		 * Running totals shown in the developer view. The on-screen texts read the TStats entry
		 * for the selected year, not these fields.
		 */
		public double totalSold;

		public double totalRevenue;

		public double totalProfit;

		public double totalCost;

		/**
		 * Year chosen in the combo box, held as text. setupPlainVariables_ProductFamily_xjal
		 * initialises it to "2016", and each text refresh parses it with Integer.parseInt.
		 */
		public String selectedYear;

		/**
		 * Descriptor map shared by all instances, built on the first call to getElementDesciptors
		 * from the superclass descriptors plus this class.
		 */
		@MireMexInternalCodegenAPI
		private static java.util.Map<String,IElementDescriptor> elementDescriptors;
		@Override
		@MireMexInternalCodegenAPI
		public java.util.Map<String,IElementDescriptor> getElementDesciptors()
		{
			if(elementDescriptors==null)
			{
				elementDescriptors=createElementDescriptors(super.getElementDesciptors(),ProductFamily.class);
			}
			return elementDescriptors;
		}

		/**
		 * Shared scale used by every ProductFamily through getScale.
		 */
		@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
		public static final com.miremex.engine.Scale scale = new Scale(10);

		public com.miremex.engine.Scale getScale(){ return scale; }
		@Override
		public String getNameOf(com.miremex.engine.Agent ao)
		{
			return super.getNameOf(ao);
		}
		@MireMexInternalCodegenAPI
		protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal=0;
		@Override
		public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent ao)
		{
			return super.getAnimationSettingsOf(ao);
		}
		
		/**
		 * Population of ProductConfiguration agents. Instantiation, parameter setup and creation
		 * are delegated back to the owning family's methods, so all three steps use the same logic
		 * as add_productConfigurations. Presentation of the population is turned off.
		 */
		public class _productConfigurations_Population extends AgentArrayList<ProductConfiguration>{

			@MireMexInternalCodegenAPI
			private static final long serialVersionUID=11868163615675812L;
			
			_productConfigurations_Population(Agent owner){super(owner);}

			@Override
			@MireMexInternalCodegenAPI
			public ProductConfiguration instantiateAgent(int index){ return instantiate_productConfigurations_xjal(index);}

			@Override
			@MireMexInternalCodegenAPI
			public void callSetupParameters(ProductConfiguration agent, int index, TableInput tableInput){setupParameters_productConfigurations_xjal(agent,index,tableInput);}

			@Override
			@MireMexInternalCodegenAPI
			public void callCreate(ProductConfiguration agent, int index, TableInput tableInput){create_productConfigurations_xjal(agent,index,tableInput);}
			
			@MireMexInternalCodegenAPI
			public boolean isPresentationEnabled(){return false;}

		}
		/**
		 * The configurations owned by this family. doStart starts them and onDestroy destroys
		 * them.
		 */
		@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ProductConfiguration")
		
public _productConfigurations_Population productConfigurations=new _productConfigurations_Population(this);
		/**
		 * Reports "productConfigurations" for that list by identity and defers any other list to
		 * the superclass.
		 */
		@Override
		public String getNameOf(com.miremex.engine.AgentList<?> aolist)
		{
			if(aolist==productConfigurations) return "productConfigurations";
			else return super.getNameOf(aolist);
		}
		@Override
		public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> aolist)
		{
			return super.getAnimationSettingsOf(aolist);
		}
		/**
		 * index is the size before the new agent is added, so the agent with 3 existing siblings
		 * gets index 3. Instantiation adds it to the list. Default parameters are then set, it is
		 * created, and it is started.
		 */
		public ProductConfiguration add_productConfigurations()
		{
			int index=productConfigurations.size();
			ProductConfiguration result=instantiate_productConfigurations_xjal(index);
			productConfigurations.callSetupParameters(result,index);
			productConfigurations.callCreate(result, index);
			result.start();
			return result;
		}
		/**
		 * markParametersAreSet marks the parameters as supplied, and this method does not call the
		 * default-value setup. The arguments are written directly to the fields, so no change
		 * hooks fire. Here customer is taken as a double. Creation and start follow as in the
		 * no-argument variant.
		 */
		public ProductConfiguration add_productConfigurations(int id,int type,int structureLevel,int segment,double customer,int competitiveAdvantage,int newness,int fit,String name)
		{
			int index=productConfigurations.size();
			ProductConfiguration result=instantiate_productConfigurations_xjal(index);
			result.markParametersAreSet();
			result.id=id;
			result.type=type;
			result.structureLevel=structureLevel;
			result.segment=segment;
			result.customer=customer;
			result.competitiveAdvantage=competitiveAdvantage;
			result.newness=newness;
			result.fit=fit;
			result.name=name;
			productConfigurations.callCreate(result, index);
			result.start();
			return result;
		}
		/**
		 * Returns false without side effects when the object is not in this population. Otherwise
		 * it removes the object from any flowchart and marks it destroyed.
		 */
		public boolean remove_productConfigurations(ProductConfiguration object)
		{
			if(!productConfigurations._remove(object)) return false;
			object.removeFromFlowchart();
			object.setDestroyed();
			return true;
		}
		/**
		 * Constructs the child with this family as owner and the population as its owner list, and
		 * adds it to the list at once. The list size therefore grows before parameters are set or
		 * create runs.
		 */
		protected ProductConfiguration instantiate_productConfigurations_xjal(int index)
		{
			ProductConfiguration result=new ProductConfiguration(getEngine(),this,productConfigurations);
			productConfigurations._add(result);
			return result;
		}
		/**
		 * Delegates with a null table.
		 */
		private void setupParameters_productConfigurations_xjal(ProductConfiguration self, int index)
		{
			setupParameters_productConfigurations_xjal(self,index,null);
		}
		/**
		 * Delegates with a null table.
		 */
		@MireMexInternalCodegenAPI
		private void create_productConfigurations_xjal(ProductConfiguration self, int index)
		{
			create_productConfigurations_xjal(self,index,null);
		}
		/**
		 * Gives every parameter of the child the value from the child's own default method.
		 */
		private void setupParameters_productConfigurations_xjal(ProductConfiguration self, int index, TableInput table)
		{
			self.id=self._id_DefaultValue_xjal();
			self.type=self._type_DefaultValue_xjal();
			self.structureLevel=self._structureLevel_DefaultValue_xjal();
			self.segment=self._segment_DefaultValue_xjal();
			self.customer=self._customer_DefaultValue_xjal();
			self.competitiveAdvantage=self._competitiveAdvantage_DefaultValue_xjal();
			self.newness=self._newness_DefaultValue_xjal();
			self.fit=self._fit_DefaultValue_xjal();
			self.name=self._name_DefaultValue_xjal();
		}
		/**
		 * Sets this family as the child's environment before calling create, so the child is
		 * created inside this family's space.
		 */
		@MireMexInternalCodegenAPI
		private void create_productConfigurations_xjal(ProductConfiguration self, int index, TableInput table)
		{
			self.setEnvironment(this);
			self.create();
		}

		/**
		 * View area at the origin. The Previous and Next buttons of neighbouring families navigate
		 * to it.
		 */
		public ViewArea viewArea=new ViewArea(this,null,0,0,ViewArea.TOP_LEFT,ViewArea.NONE,1.0,100,100);
		public ViewArea _origin_VA=new ViewArea(this,"[Origin]",0,0,ViewArea.TOP_LEFT,ViewArea.SPECIFIED_ZOOM,1.0,100,100);
		/**
		 * Adds both view areas when output is not null. It always counts them, so the result is 2
		 * plus the superclass count even when output is null.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public int getViewAreas(Map<String,ViewArea> output) {
			if(output!=null) {
				output.put("viewArea",viewArea);
				output.put("_origin_VA",_origin_VA);
			}
			return 2+super.getViewAreas(output);
		}
		/**
		 * Every button and the combo box share one 11-point Dialog font. The totals texts share a
		 * 14-point Arial font, and the name text uses 14-point SansSerif.
		 */
		@MireMexInternalCodegenAPI
		protected static final Font _button_Font=new Font("Dialog",0,11);
		@MireMexInternalCodegenAPI
		protected static final Font _button1_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button2_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button4_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button5_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button3_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button10_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button11_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _button12_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _combobox_Font=_button_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _text4_Font=new Font("Arial",0,14);
		@MireMexInternalCodegenAPI
		protected static final Font _text5_Font=_text4_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _text6_Font=_text4_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _text10_Font=_text4_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _text11_Font=new Font("SansSerif",0,14);
		/**
		 * Shape ids used as switch keys in executeShapeControlAction and getPersistentShape. They
		 * run from 1 to 17, with 18 as the next free id, 0 for the presentation and -1 for the
		 * icon, so each must stay unique.
		 */
		@MireMexInternalCodegenAPI
		protected static final int _button=1;
		@MireMexInternalCodegenAPI
		protected static final int _button1=2;
		@MireMexInternalCodegenAPI
		protected static final int _button2=3;
		@MireMexInternalCodegenAPI
		protected static final int _button4=4;
		@MireMexInternalCodegenAPI
		protected static final int _button5=5;
		@MireMexInternalCodegenAPI
		protected static final int _button3=6;
		@MireMexInternalCodegenAPI
		protected static final int _button10=7;
		@MireMexInternalCodegenAPI
		protected static final int _button11=8;
		@MireMexInternalCodegenAPI
		protected static final int _button12=9;
		@MireMexInternalCodegenAPI
		protected static final int _combobox=10;
		@MireMexInternalCodegenAPI
		protected static final int _rectangle1=11;
		@MireMexInternalCodegenAPI
		protected static final int _text4=12;
		@MireMexInternalCodegenAPI
		protected static final int _text5=13;
		@MireMexInternalCodegenAPI
		protected static final int _text6=14;
		@MireMexInternalCodegenAPI
		protected static final int _text10=15;
		@MireMexInternalCodegenAPI
		protected static final int _text11=16;
		@MireMexInternalCodegenAPI
		protected static final int _group=17;
		@MireMexInternalCodegenAPI
		protected static final int _SHAPE_NEXT_ID_xjal=18;
		@MireMexInternalCodegenAPI
		protected static final int _presentation=0;
		@MireMexInternalCodegenAPI
		protected static final int _icon=-1;
		/**
		 * Panel shapes. The constructors create them, except group, presentation and icon, which
		 * doCreate creates.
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
		protected com.miremex.engine.presentation.ShapeTopLevelPresentationGroup presentation;
		protected com.miremex.engine.presentation.ShapeGroup icon;
		@MireMexInternalCodegenAPI
		public boolean isPublicPresentationDefined(){ return true; }
		@Override
		@MireMexInternalCodegenAPI
		public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent)
		{
				return super.isEmbeddedAgentPresentationVisible(agent);
		}
		/**
		 * Handles button clicks by shape id. Previous and Next treat id as a 1-based position in
		 * the owning solution's productFamilies: for id 3, Previous opens index 1 (the second
		 * family) and Next opens index 3 (the fourth). Main, Active items and Sales figures open
		 * view areas of main and clear main.controls, which hides the control group. Solutions,
		 * Product families, Product configurations and Sales items open the first item at each
		 * level and set main.controls, so each list on that path must be non-empty.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void executeShapeControlAction(int shape, int index)
		{
			switch(shape)
			{
				case _button:{
					ShapeButton self=button;
					((ProductFamily)solution.productFamilies.get(id-2)).viewArea.navigateTo();
				}; 
				break;
				case _button1:{
					ShapeButton self=button1;
					((ProductFamily)solution.productFamilies.get(id)).viewArea.navigateTo();
				}; 
				break;
				case _button2:{
					ShapeButton self=button2;
					main.viewArea.navigateTo();
					main.controls=false;
				}; 
				break;
				case _button4:{
					ShapeButton self=button4;
					main.viewArea1.navigateTo();
					main.controls=false;
				}; 
				break;
				case _button5:{
					ShapeButton self=button5;
					main.viewArea2.navigateTo();
					main.controls=false;
				}; 
				break;
				case _button3:{
					ShapeButton self=button3;
					((Solution)main.solutions.get(0)).viewArea.navigateTo();
					main.controls=true;
				}; 
				break;
				case _button10:{
					ShapeButton self=button10;
					((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).viewArea.navigateTo();
					main.controls=true;
				}; 
				break;
				case _button11:{
					ShapeButton self=button11;
					((ProductConfiguration)((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).productConfigurations.get(0)).viewArea.navigateTo();
					main.controls=true;
				}; 
				break;
				case _button12:{
					ShapeButton self=button12;
					((SalesItem) ((ProductConfiguration)((ProductFamily)((Solution)main.solutions.get(0)).productFamilies.get(0)).productConfigurations.get(0)).salesItems.get(0)).viewArea.navigateTo();
					main.controls=true;
				}; 
				break;
				default:super.executeShapeControlAction(shape,index);
			}
		}
		/**
		 * Stores the combo box selection in selectedYear. The totals texts pick it up on their
		 * next refresh.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void executeShapeControlAction(int shape, int index, String value)
		{
			switch(shape)
			{
				case _combobox:{
					ShapeComboBox self=combobox;
					selectedYear=self.getValue();
				}; 
				break;
				default:super.executeShapeControlAction(shape,index,value);
			}
		}
		/**
		 * Previous is enabled only for id 2 and above, which keeps the index id-2 at zero or
		 * above.
		 */
		@MireMexInternalCodegenAPI
		private void _button_SetDynamicParams_xjal(ShapeButton shape)
		{
			shape.setEnabled(id>1);
		}
		/**
		 * Next is enabled only while the solution holds more than id families. For example, with 4
		 * families and id 3, index 3 exists and the button is active.
		 */
		@MireMexInternalCodegenAPI
		private void _button1_SetDynamicParams_xjal(ShapeButton shape)
		{
			shape.setEnabled(solution.productFamilies.size()>id);
		}
		/**
		 * Parses selectedYear and reads totalSold from that year's TStats. For example, "2016"
		 * gives key 2016. A non-numeric year throws NumberFormatException, and a year missing from
		 * the map yields a null entry.
		 */
		@MireMexInternalCodegenAPI
		private void _text4_SetDynamicParams_xjal(ShapeText shape)
		{
			shape.setText("Total sold: "+totalStats.get(Integer.parseInt(selectedYear)).totalSold);
		}
		/**
		 * Shows the selected year's totalCost, with the same lookup as the total sold text.
		 */
		@MireMexInternalCodegenAPI
		private void _text5_SetDynamicParams_xjal(ShapeText shape)
		{
			shape.setText("Total cost of goods sold: "+totalStats.get(Integer.parseInt(selectedYear)).totalCost);
		}
		/**
		 * Shows the selected year's totalProfit, with the same lookup as the total sold text.
		 */
		@MireMexInternalCodegenAPI
		private void _text6_SetDynamicParams_xjal(ShapeText shape)
		{
			shape.setText("Total profit: "+totalStats.get(Integer.parseInt(selectedYear)).totalProfit);
		}
		/**
		 * Shows the selected year's totalRevenue, with the same lookup as the total sold text.
		 */
		@MireMexInternalCodegenAPI
		private void _text10_SetDynamicParams_xjal(ShapeText shape)
		{
			shape.setText("Total revenue: "+totalStats.get(Integer.parseInt(selectedYear)).totalRevenue);
		}
		/**
		 * Shows the family's name parameter as the panel heading.
		 */
		@MireMexInternalCodegenAPI
		private void _text11_SetDynamicParams_xjal(ShapeText shape)
		{
			shape.setText(name);
		}
		/**
		 * Shows or hides the whole panel group according to main.controls on every refresh. The
		 * navigation buttons set that flag.
		 */
		@MireMexInternalCodegenAPI
		private void _group_SetDynamicParams_xjal(ShapeGroup shape)
		{
			final boolean visible=this.main.controls;
			shape.setVisible(visible);
		}
		/**
		 * Creates the panel shapes that the group later contains. Each subclass with dynamic
		 * behaviour runs its SetDynamicParams method before the superclass update, so enabled
		 * state and text are current when drawn. Each action forwards to executeShapeControlAction
		 * with the shape's id. Both constructors call this method, so the fields exist before
		 * doCreate builds the group.
		 */
		@MireMexInternalCodegenAPI
		private void _createPersistentElementsBP0_xjal()
		{
			// Previous button, whose enabled state is recalculated on each refresh from id.
			button=new ShapeButton(this,true,(double)-180.0,(double)-230.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button_Font,"Previous"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730533856L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_button_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}

				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button,0);
				}
			}
			;
			// Next button, enabled while a following family exists.
			button1=new ShapeButton(this,true,(double)-70.0,(double)-230.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button1_Font,"Next"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730533856L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_button1_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}

				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button1,0);
				}
			}
			;
			// Main navigation button. It has no dynamic properties, only an action.
			button2=new ShapeButton(this,true,(double)-180.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button2_Font,"Main"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125233L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button2,0);
				}
			}
			;
			button4=new ShapeButton(this,true,(double)-70.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button4_Font,"Active items"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125233L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button4,0);
				}
			}
			;
			button5=new ShapeButton(this,true,(double)40.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button5_Font,"Sales figures"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125237L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button5,0);
				}
			}
			;
			button3=new ShapeButton(this,true,(double)150.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button3_Font,"Solutions"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125237L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button3,0);
				}
			}
			;
			button10=new ShapeButton(this,true,(double)260.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button10_Font,"Product families"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125233L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button10,0);
				}
			}
			;
			button11=new ShapeButton(this,true,(double)370.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button11_Font,"Product configurations"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125233L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button11,0);
				}
			}
			;
			button12=new ShapeButton(this,true,(double)480.0,(double)-290.0,(double)100.0,(double)30.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_button12_Font,"Sales items"){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726125237L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_button12,0);
				}
			}
			;
			// Year selector with the single option "2016" and string values. Its action passes the
			// chosen value to the three-argument handler.
			combobox=new ShapeComboBox(this,true,(double)20.0,(double)-160.0,(double)100.0,(double)20.0,UtilitiesColor.controlDefault, UtilitiesColor.controlDefault,true,_combobox_Font,new String[]{"2016"},false,ShapeControl.TYPE_STRING){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869608082919668L;
				@MireMexInternalCodegenAPI
				public void action()
				{
					executeShapeControlAction(_combobox,0,value);
				}
			}
			;
			// Background frame, 250 by 110, behind the totals texts.
			rectangle1=new ShapeRectangle(SHAPE_DRAW_2D3D,true,-130.0,-140.0, 0,0, UtilitiesColor.black,UtilitiesColor.white,(double)250.0,(double)110.0,10.0,1.0, LINE_STYLE_SOLID);
			// The placeholder "text" is replaced on every refresh by the total sold line.
			text4=new ShapeText(SHAPE_DRAW_2D,true,-120.,-130.,0,0,UtilitiesColor.black,"text",_text4_Font,ALIGNMENT_LEFT){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730331812L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_text4_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
			text5=new ShapeText(SHAPE_DRAW_2D,true,-120.,-90.,0,0,UtilitiesColor.black,"text",_text5_Font,ALIGNMENT_LEFT){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730331808L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_text5_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
			text6=new ShapeText(SHAPE_DRAW_2D,true,-120.,-70.,0,0,UtilitiesColor.black,"text",_text6_Font,ALIGNMENT_LEFT){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730331808L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_text6_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
			text10=new ShapeText(SHAPE_DRAW_2D,true,-120.,-110.,0,0,UtilitiesColor.black,"text",_text10_Font,ALIGNMENT_LEFT){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730331812L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_text10_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
			// Heading text showing the family name, placed above the totals.
			text11=new ShapeText(SHAPE_DRAW_2D,true,-130.,-160.,0,0,UtilitiesColor.black,"text",_text11_Font,ALIGNMENT_LEFT){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607726055649L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_text11_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
		}
		/**
		 * Builds the group from sixteen shapes that the constructor already created, so it must
		 * run after _createPersistentElementsBP0_xjal. The group is placed at 230,330, and its
		 * visibility follows main.controls.
		 */
		@MireMexInternalCodegenAPI
		private void _createPersistentElementsAP0_xjal()
		{
			group=new ShapeGroup(this,SHAPE_DRAW_2D3D,true,230.0,330.0, 0,0,new Object[]{rectangle1,text4,text5,text6,text10,text11,button, button1, button2, button4, button5, button3, button10, button11, button12, combobox}){

				@MireMexInternalCodegenAPI
				private static final long serialVersionUID=11869607730533796L;

				public void updateDynamicProperties(boolean publicOnly)
				{
					_group_SetDynamicParams_xjal(this);
					super.updateDynamicProperties(publicOnly);
				}
			}
			;
		}
		/**
		 * Maps each shape id constant to its field. Unknown ids go to the superclass.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public Object getPersistentShape(int id)
		{
			switch(id)
			{
				case _icon:return icon;
				case _presentation:return presentation;
				case _button:return button;
				case _button1:return button1;
				case _button2:return button2;
				case _button4:return button4;
				case _button5:return button5;
				case _button3:return button3;
				case _button10:return button10;
				case _button11:return button11;
				case _button12:return button12;
				case _combobox:return combobox;
				case _rectangle1:return rectangle1;
				case _text4:return text4;
				case _text5:return text5;
				case _text6:return text6;
				case _text10:return text10;
				case _text11:return text11;
				case _group:return group;
				default: return super.getPersistentShape(id);
			}
		}
		/**
		 * Compares the shape by identity against each field in turn and returns the first matching
		 * name. Any exception during the checks yields null. If nothing matches, the superclass
		 * resolves the name.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public String getNameOfShape_xjal(Object shape)
		{
			try{
				if(shape==null)return null;
				String shapeName;
				shapeName=checkNameOfShape_xjal(shape,presentation,"presentation");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,icon,"icon");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button,"button");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button1,"button1");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button2,"button2");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button4,"button4");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button5,"button5");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button3,"button3");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button10,"button10");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button11,"button11");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,button12,"button12");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,combobox,"combobox");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,rectangle1,"rectangle1");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,text4,"text4");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,text5,"text5");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,text6,"text6");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,text10,"text10");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,text11,"text11");
				if (shapeName!=null) return shapeName;
				shapeName=checkNameOfShape_xjal(shape,group,"group");
				if (shapeName!=null) return shapeName;
			} catch(Exception e){return null;}
			return super.getNameOfShape_xjal(shape);
		}
		/**
		 * Draws each parameter in a column at x = -250, with name at y = 80 above id at y = 100,
		 * and only when publicOnly is false. These coordinates must match
		 * onClickModelAt_Parameters_xjal.
		 */
		@MireMexInternalCodegenAPI
		private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly)drawParameter(panel, g,-250,100, 10,0,"id",(Object)id,0);
			if(!publicOnly)drawParameter(panel, g,-250,120, 10,0,"type",(Object)type,0);
			if(!publicOnly)drawParameter(panel, g,-250,140, 10,0,"structureLevel",(Object)structureLevel,0);
			if(!publicOnly)drawParameter(panel, g,-250,160, 10,0,"segment",(Object)segment,0);
			if(!publicOnly)drawParameter(panel, g,-250,180, 10,0,"customer",(Object)customer,0);
			if(!publicOnly)drawParameter(panel, g,-250,200, 10,0,"competitiveAdvantage",(Object)competitiveAdvantage,0);
			if(!publicOnly)drawParameter(panel, g,-250,220, 10,0,"newness",(Object)newness,0);
			if(!publicOnly)drawParameter(panel, g,-250,240, 10,0,"fit",(Object)fit,0);
			if(!publicOnly)drawParameter(panel, g,-250,80, 10,0,"name",(Object)name,0);
		}
		/**
		 * totalProfit is drawn at y = 340, below totalCost at 320. The click handler uses the same
		 * coordinates, so the two must be changed together.
		 */
		@MireMexInternalCodegenAPI
		private void drawModelElements_PlainVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly)drawPlainVariable(panel, g,-250,280,10,0,"totalSold",(Object)totalSold,false);
			if(!publicOnly)drawPlainVariable(panel, g,-250,300,10,0,"totalRevenue",(Object)totalRevenue,false);
			if(!publicOnly)drawPlainVariable(panel, g,-250,340,10,0,"totalProfit",(Object)totalProfit,false);
			if(!publicOnly)drawPlainVariable(panel, g,-250,320,10,0,"totalCost",(Object)totalCost,false);
			if(!publicOnly)drawPlainVariable(panel, g,-250,370,10,0,"selectedYear",(Object)selectedYear,false);

		}
		/**
		 * Draws totalStats as a collection at y = 390, which is also its click target.
		 */
		@MireMexInternalCodegenAPI
		private void drawModelElements_CollectionVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly)drawCollection(panel, g,-250,390,10,0,"totalStats",totalStats);

		}
		/**
		 * Draws the configuration population at -250,50, where the embedded-object click handler
		 * looks for it.
		 */
		@MireMexInternalCodegenAPI
		private void drawModelElements_EmbeddeObjects_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly)drawEmbeddedObjectModelDefault(panel, g,-250,50,10,0,"productConfigurations",(com.miremex.engine.AgentList)productConfigurations);

		}
		/**
		 * Draws links to main and solution, and the connections link, only in the full view.
		 */
		@MireMexInternalCodegenAPI
		private void drawModelElements_AgentLinks_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			if(publicOnly)return;
			drawLinkToContainer(panel, g,50,-100,10,0,"main",(Agent)main);
			drawLinkToContainer(panel, g,150,-100,10,0,"solution",(Agent)solution);
			drawLinkToAgent(panel,g,50,-50,15,0,"connections",true,connections);

		}
		/**
		 * Calls the superclass with isSuperClass set to true, then draws parameters, plain
		 * variables, collections, the embedded population and agent links, in that order.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
		{
			super.drawModelElements(panel,g,publicOnly,true);
			drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
			drawModelElements_PlainVariables_xjal(panel, g, publicOnly, isSuperClass);
			drawModelElements_CollectionVariables_xjal(panel, g, publicOnly, isSuperClass);
			drawModelElements_EmbeddeObjects_xjal(panel, g, publicOnly, isSuperClass);
			drawModelElements_AgentLinks_xjal(panel, g, publicOnly, isSuperClass);

		}
		/**
		 * Responds only when the population is non-empty. A double click browses the population;
		 * any other click count opens an inspect window.
		 */
		@MireMexInternalCodegenAPI
		private boolean onClickModelAt_EmbeddedObjects_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(!productConfigurations.isEmpty()&&modelElementContains(x,y, -250,50))
			{
				if(clickCount==2)panel.browseAgent_xjal(-250,50,this,"productConfigurations");
				else panel.addInspect(-250,50,this,"productConfigurations");
				return true;
			}
			return false;
		}
		/**
		 * main and solution follow the same double-click rule. connections always opens an inspect
		 * window in mode 2, whatever the click count.
		 */
		@MireMexInternalCodegenAPI
		private boolean onClickModelAt_AgentLinks_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(modelElementContains(x,y, 50,-100))
			{
				if(clickCount==2)panel.browseAgent_xjal(50,-100,this,"main");
				else panel.addInspect(50,-100,this,"main");
				return true;
			}
			if(modelElementContains(x,y, 150,-100))
			{
				if(clickCount==2)panel.browseAgent_xjal(150,-100,this,"solution");
				else panel.addInspect(150,-100,this,"solution");
				return true;
			}
			if(modelElementContains(x,y, 50,-50))
			{
				panel.addInspect_xjal(50,-50,this,"connections",2);
				return true;
			}
			return false;
		}
		/**
		 * Each parameter position opens an inspect window only when publicOnly is false.
		 */
		@MireMexInternalCodegenAPI
		private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly&&modelElementContains(x,y, -250,100))
			{
				panel.addInspect(-250,100,this,"id");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,120))
			{
				panel.addInspect(-250,120,this,"type");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,140))
			{
				panel.addInspect(-250,140,this,"structureLevel");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,160))
			{
				panel.addInspect(-250,160,this,"segment");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,180))
			{
				panel.addInspect(-250,180,this,"customer");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,200))
			{
				panel.addInspect(-250,200,this,"competitiveAdvantage");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,220))
			{
				panel.addInspect(-250,220,this,"newness");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,240))
			{
				panel.addInspect(-250,240,this,"fit");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,80))
			{
				panel.addInspect(-250,80,this,"name");
				return true;
			}
			return false;
		}
		/**
		 * The same coordinates as the plain-variable drawing, including the swapped places of
		 * totalProfit and totalCost.
		 */
		@MireMexInternalCodegenAPI
		private boolean onClickModelAt_PlainVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly&&modelElementContains(x,y, -250,280))
			{
				panel.addInspect(-250,280,this,"totalSold");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,300))
			{
				panel.addInspect(-250,300,this,"totalRevenue");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,340))
			{
				panel.addInspect(-250,340,this,"totalProfit");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,320))
			{
				panel.addInspect(-250,320,this,"totalCost");
				return true;
			}
			if(!publicOnly&&modelElementContains(x,y, -250,370))
			{
				panel.addInspect(-250,370,this,"selectedYear");
				return true;
			}
			return false;
		}
		@MireMexInternalCodegenAPI
		private boolean onClickModelAt_CollectionVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(!publicOnly&&modelElementContains(x,y, -250,390))
			{
				panel.addInspect(-250,390,this,"totalStats");
				return true;
			}
			return false;
		}
		/**
		 * Tries each section in order and stops at the first hit. Overlapping positions therefore
		 * resolve in favour of the population, then links, parameters, plain variables and
		 * collections, before the superclass is asked.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
		{
			if(onClickModelAt_EmbeddedObjects_xjal(panel,x,y,clickCount,publicOnly,isSuperClass))return true;
			if(onClickModelAt_AgentLinks_xjal(panel,x,y,clickCount,publicOnly,isSuperClass))return true;
			if(onClickModelAt_Parameters_xjal(panel,x,y,clickCount,publicOnly,isSuperClass))return true;
			if(onClickModelAt_PlainVariables_xjal(panel,x,y,clickCount,publicOnly,isSuperClass))return true;
			if(onClickModelAt_CollectionVariables_xjal(panel,x,y,clickCount,publicOnly,isSuperClass))return true;
			return super.onClickModelAt(panel,x,y,clickCount,publicOnly,true);
		}

		/**
		 * Builds the panel shapes, creates the connections collection with the shared link
		 * settings, and resolves main and solution from the owner.
		 */
		public ProductFamily(Engine engine, Agent owner, AgentList<? extends ProductFamily> ownerPopulation)
		{
			super(engine,owner,(AgentList)ownerPopulation);
			_createPersistentElementsBP0_xjal();
			connections=(LinkToAgentCollection)new LinkToAgentStandardImpl(this,_connections_commonAnimationSettings_xjal);
			instantiateBaseStructureThis_xjal();
		}
		/**
		 * Re-resolves main and solution after the owner changes, so they follow the new owning
		 * Solution.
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
		/**
		 * solution is the owner cast to Solution, and main is reached through it. If the owner is
		 * not a Solution, both become null.
		 */
		@MireMexInternalCodegenAPI
		private void setupReferences_xjal()
		{
			main=get_Main();
			solution=get_Solution();
		}
		/**
		 * Serialized as references rather than copies. Both fields are reset by
		 * setupReferences_xjal.
		 */
		@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
		public transient Solution solution;
		@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
		public transient Main main;
		/**
		 * Builds the shapes and connections but does not resolve main or solution. Those are set
		 * later, when the owner is assigned.
		 */
		public ProductFamily()
		{
			_createPersistentElementsBP0_xjal();
			connections=(LinkToAgentCollection)new LinkToAgentStandardImpl(this,_connections_commonAnimationSettings_xjal);
		}

		/**
		 * Marks the parameters as supplied and writes the fields directly, so no change hooks fire
		 * and the default methods are not used.
		 */
		public ProductFamily(int id,int type,int structureLevel,int segment,int customer,int competitiveAdvantage,int newness,int fit,String name)
		{
			_createPersistentElementsBP0_xjal();
			connections=(LinkToAgentCollection)new LinkToAgentStandardImpl(this,_connections_commonAnimationSettings_xjal);
			markParametersAreSet();
			this.id=id;
			this.type=type;
			this.structureLevel=structureLevel;
			this.segment=segment;
			this.customer=customer;
			this.competitiveAdvantage=competitiveAdvantage;
			this.newness=newness;
			this.fit=fit;
			this.name=name;
		}

		@MireMexInternalCodegenAPI
		private void instantiatePopulations_xjal()
		{
		}

		/**
		 * Order matters. selectedYear is set before the group exists, so the first text refresh
		 * has a year to parse. The group is built from shapes created in the constructor, and the
		 * presentation then wraps it. The space is set to 500 by 500 by 0 with user-defined
		 * network and layout. Each configuration already in the list gets default parameters and
		 * is created with this family as its environment before the initial conditions are
		 * applied.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void doCreate()
		{
			super.doCreate();
			instantiatePopulations_xjal();
			setupPlainVariables_ProductFamily_xjal();
			_createPersistentElementsAP0_xjal();
			presentation = new ShapeTopLevelPresentationGroup(this,true,0,0,0,0,new Object[]{group});
			icon = new ShapeGroup(this,true,0,0,0,new Object[]{});
			instantiatePopulations_xjal();
			double x=500;
			double y=500;
			double z=0;
			setupSpace(x,y,z);
			disableSteps();
			setNetworkUserDefined();
			setLayoutType(LAYOUT_USER_DEFINED);
			{
				productConfigurations.setEnvironment(this);
				for(int i=0;i<productConfigurations.size();i++)
				{
					setupParameters_productConfigurations_xjal(productConfigurations.get(i),i);
					create_productConfigurations_xjal(productConfigurations.get(i),i);
				}
			}
			setupInitialConditions_xjal(ProductFamily.class);

			}
		/**
		 * Sets a speed of 10 in MPS units only for extensions that provide both spatial metrics
		 * and a space type; any other extension is left unchanged.
		 */
		@MireMexInternalCodegenAPI
		public void setupExt_xjal(com.miremex.engine.AgentExtension ext)
		{
			if(ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && (Object)ext instanceof com.miremex.engine.ExtWithSpaceType){
				double speed=10;
				((com.miremex.engine.ExtAgentWithSpatialMetrics)ext).setSpeed(speed,MPS);
			}
		}
		/**
		 * Starts the superclass first, then each configuration in list order.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void doStart()
		{
			super.doStart();
			for(Agent embeddedObject:productConfigurations){
				embeddedObject.start();
			}

			}
		/**
		 * "2016" is the only option in the year combo box.
		 */
		@MireMexInternalCodegenAPI
		private void setupPlainVariables_ProductFamily_xjal()
		{
			selectedYear="2016";

		}
		/**
		 * Lets the engine reset plain variables, which currently only sets selectedYear.
		 */
		@MireMexInternalCodegenAPI
		public void setupPlainVariables_xjal()
		{
			setupPlainVariables_ProductFamily_xjal();
		}

		/**
		 * Returns the owner only when it is a Solution; otherwise null.
		 */
		public Solution get_Solution()
		{
			Agent owner=getOwner();
			if(owner instanceof Solution)return (Solution)owner;
			return null;
		}

		/**
		 * Delegates to the owning Solution. It returns null when there is no Solution owner or
		 * that Solution has no Main.
		 */
		public Main get_Main()
		{
			Solution ownerAccessor=get_Solution();
			if(ownerAccessor!=null){
				Main owner=ownerAccessor.get_Main();
				if(owner!=null)return owner;
			}
			return null;
		}
		/**
		 * Link drawing settings shared by every family's connections: black solid lines of width 1
		 * with no arrows.
		 */
		@MireMexInternalCodegenAPI
		static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal=new LinkToAgentAnimationSettingsImpl(
		false,
		com.miremex.engine.presentation.UtilitiesColor.black,
		1.0,
		LINE_STYLE_SOLID,
		ARROW_NONE,
		0);
		/**
		 * Links to other agents, drawn in the under-agents pass of drawLinksToAgents.
		 */
		public LinkToAgentCollection<Agent,Agent> connections;
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID=11869611036692960L;
		public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal()
		{
			return connections;
		}
		/**
		 * After the superclass links, connections are drawn only when underAgents is true, so they
		 * appear beneath the agents.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void drawLinksToAgents(boolean underAgents,LinkToAgentAnimator animator)
		{
			super.drawLinksToAgents(underAgents,animator);
			if(underAgents){
				animator.drawLink(this,connections,true,true);
			}

		}
		/**
		 * Starts from the superclass list, or a new LinkedList when that is null, and appends the
		 * configuration population.
		 */
		public List<Object> getEmbeddedObjects(){
			List<Object> _retValue = super.getEmbeddedObjects();
			if(_retValue==null)
			{
				_retValue = new LinkedList<Object>();
			}
			_retValue.add(productConfigurations);
			return _retValue;
			}
		/**
		 * Narrows the superclass population to ProductFamily elements with an unchecked cast.
		 */
		public AgentList<? extends ProductFamily> getPopulation(){return (AgentList<? extends ProductFamily>)super.getPopulation();}
		public List<? extends ProductFamily> agentsInRange(double distance){return (List<? extends ProductFamily>)super.agentsInRange(distance);}
		/**
		 * Destroys each configuration before the superclass destroys this family.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void onDestroy()
		{
			for(Agent item:productConfigurations){
			item.onDestroy();
			}
			super.onDestroy();
		}

	}
