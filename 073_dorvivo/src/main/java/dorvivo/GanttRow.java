/*
 * Shows one row of a Gantt chart: it keeps a list of entries, each with a start time, duration and
 * color, and draws one bar per entry plus an optional name label. onStartup validates the fixed
 * settings, sets the label font from p_Settings and p_RowFontSize, and copies p_DataInitial into
 * col_Data. addData and clearData change the list at run time. The replicated rectangle shape
 * takes its bar count from col_Data.size(). For each index it gets its pixel position from
 * getXposition and its width from getDisplayWidth, both using f_getScale, which is p_BarLength /
 * p_TotalDuration * p_Zoom.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only p_Settings, p_Name, p_DataInitial, p_ColorFrame and p_RowFontSize are stored in fields and
 * can be changed by name through setParameter. The other p_ methods return fixed constants and are
 * not listed in getParameterNames.
 */
public class GanttRow extends NoLib_UIElement
{
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		// The result of the super call is ignored, so this always reports a public presentation.
		super.isPublicPresentationDefined();
		return true;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible( _a );
	}

	@MireMexInternalAPI
	public Settings p_Settings;
	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal() {GanttRow self = this; return null;}
	/**
	 * The early return compares references, so a different but equal object still counts as a
	 * change. A real change calls the per-parameter hook with the old value first, then
	 * onChange().
	 */
	public void set_p_Settings( Settings value ) {
		if ( value == p_Settings ) return; // ignore repetitive call
		Settings oldValue = p_Settings;
		p_Settings = value;
		onChange_p_Settings_xjal( oldValue );
		onChange();
	}
	/**
	 * Passes the current value where the hook expects the old one, so the hook is run without a
	 * setter call.
	 */
	protected void onChange_p_Settings() {onChange_p_Settings_xjal(p_Settings);}
	@MireMexInternalCodegenAPI
	protected void onChange_p_Settings_xjal( Settings oldValue ) {f_ThrowParamError("p_Settings");}


	/**
	 * Name of the Gantt-row. The displayed text.
	 */
	@MireMexInternalAPI
	public String p_Name;
	@MireMexInternalCodegenAPI
	public String _p_Name_DefaultValue_xjal() {GanttRow self = this; return "My data";}
	/**
	 * Strings are compared with ==, so a new String with the same text still runs the change hook
	 * and onChange().
	 */
	public void set_p_Name( String value ) {
		if ( value == p_Name ) return; // ignore repetitive call
		String oldValue = p_Name;
		p_Name = value;
		onChange_p_Name_xjal( oldValue );
		onChange();
	}
	protected void onChange_p_Name() {onChange_p_Name_xjal(p_Name);}
	@MireMexInternalCodegenAPI
	protected void onChange_p_Name_xjal( String oldValue ) {f_ThrowParamError("p_Name");}


	/*
	* Gantt-entries to display by default
	*/
	@MireMexInternalAPI
	public ArrayList<GanttEntry> p_DataInitial;
	@MireMexInternalCodegenAPI
	public ArrayList<GanttEntry> _p_DataInitial_DefaultValue_xjal() {GanttRow self = this; return new ArrayList<GanttEntry>();}
	/**
	 * p_DataInitial is read only in onStartup, where its entries are copied into col_Data.
	 * Replacing it later does not change the bars already shown.
	 */
	public void set_p_DataInitial( ArrayList<GanttEntry> value ) {
		if ( value == p_DataInitial ) return; // ignore repetitive call
		ArrayList<GanttEntry> oldValue = p_DataInitial;
		p_DataInitial = value;
		onChange_p_DataInitial_xjal( oldValue );
		onChange();
	}
	protected void onChange_p_DataInitial() {onChange_p_DataInitial_xjal(p_DataInitial);}
	@MireMexInternalCodegenAPI
	protected void onChange_p_DataInitial_xjal( ArrayList<GanttEntry> oldValue ) {f_ThrowParamError("p_DataInitial");}


	/**
	* Maximum length in pixels the Gantt-chart can display horizontally. Must be 50 or larger.
	*/
	@MireMexInternalAPI
	public double p_BarLength() {GanttRow self = this; return 200.0;}


	/**
	* Height in pixels of the displayed Gantt-row bars.
	*/
	@MireMexInternalAPI
	public double p_BarHeight() {GanttRow self = this; return 25.0;}


	/**
	* Total time that the Gantt chart should display. Must be above zero.
	*/
	@MireMexInternalAPI
	public double p_TotalDuration() {GanttRow self = this; return 0.0;}


	/**
	* Zoom factor for Gantt chart. Values above one increase the displayed size.
	*/
	@MireMexInternalAPI
	public double p_Zoom() {GanttRow self = this; return 1.0;}


	/**
	* Starting point representing time zero
	*/
	@MireMexInternalAPI
	public double p_Offset() {GanttRow self = this; return 0.0;}


	/**
	* Decide when Gantt row should be visible and when not.
	*/
	@MireMexInternalAPI
	public boolean p_Visible() {GanttRow self = this; return true;}


	/**
	* Decide when the name should be displayed at Gantt-row.
	*/
	@MireMexInternalAPI
	public boolean p_ShowName() {GanttRow self = this; return true;}


	/**
	* Color that frames each entry of GanttRow.
	*/
	@MireMexInternalAPI
	public Color p_ColorFrame;
	/**
	 * The transparent default is not null, so it passes the frame-color check in
	 * f_SanityCheckSetup while drawing no visible frame.
	 */
	@MireMexInternalCodegenAPI
	public Color _p_ColorFrame_DefaultValue_xjal() {GanttRow self = this; return ColorConstants.transparent;}
	public void set_p_ColorFrame( Color value ) {
		if ( value == p_ColorFrame ) return; // ignore repetitive call
		Color oldValue = p_ColorFrame;
		p_ColorFrame = value;
		onChange_p_ColorFrame_xjal( oldValue );
		onChange();
	}
	protected void onChange_p_ColorFrame() {onChange_p_ColorFrame_xjal(p_ColorFrame);}
	@MireMexInternalCodegenAPI
	protected void onChange_p_ColorFrame_xjal( Color oldValue ) {f_ThrowParamError("p_ColorFrame");}


	/*
	* X-position of Gantt-Row displayed in pixels.
	*/
	@MireMexInternalAPI
	public double p_PosX() {GanttRow self = this; return 0.0;}


	/*
	* Y-position of Gantt-Row displayed in pixels.
	*/
	@MireMexInternalAPI
	public double p_PosY() {GanttRow self = this; return 0.0;}


	/*
	* Font size of the displayed Gantt-Row name
	*/
	public int p_RowFontSize;
	/**
	 * The default of 20 matches the size of _text_Name_Font. onStartup replaces that font with one
	 * built from this value.
	 */
	@MireMexInternalCodegenAPI
	public int _p_RowFontSize_DefaultValue_xjal() {GanttRow self = this; return 20;}
	public void set_p_RowFontSize( int value ) {
		if ( value == p_RowFontSize ) return; // ignore repetitive call
		int oldValue = p_RowFontSize;
		p_RowFontSize = value;
		onChange_p_RowFontSize_xjal( oldValue );
		onChange();
	}
	protected void onChange_p_RowFontSize() {onChange_p_RowFontSize_xjal(p_RowFontSize);}
	@MireMexInternalCodegenAPI
	protected void onChange_p_RowFontSize_xjal( int oldValue ) {f_ThrowParamError("p_RowFontSize");}


	/**
	 * Resets only the five field-backed parameters, after the superclass has reset its own.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();

		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Name = _p_Name_DefaultValue_xjal();
		p_DataInitial = _p_DataInitial_DefaultValue_xjal();
		p_ColorFrame = _p_ColorFrame_DefaultValue_xjal();
		p_RowFontSize = _p_RowFontSize_DefaultValue_xjal();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange)
	{
// The switch uses hashCode for speed. The equals test in each case guards against another name
// with the same hash, and such a name breaks out to the superclass. When callOnChange is true the
// value goes through the setter, which skips an identical reference and otherwise runs the change
// hooks. When it is false the field is assigned directly with no hooks.
checkName:
		switch( name.hashCode() ) {
		case -1283405109://p_DataInitial
			if ( ! name.equals("p_DataInitial") ) break checkName;
			if( callOnChange ) {
				set_p_DataInitial( (ArrayList<GanttEntry>)value );
			} else {
				p_DataInitial = (ArrayList<GanttEntry>)value;
			}
			return true;

		case -998347494://p_Name
			if ( ! name.equals("p_Name") ) break checkName;
			if( callOnChange ) {
				set_p_Name( (String)value );
			} else {
				p_Name = (String)value;
			}
			return true;

		case -691199109://p_RowFontSize
			if ( ! name.equals("p_RowFontSize") ) break checkName;
			if( callOnChange ) {
				// Casting to Number accepts any boxed numeric type and truncates it, so 12.7
				// becomes 12. A null value fails at intValue().
				set_p_RowFontSize( ((Number)value).intValue() );
			} else {
				p_RowFontSize = ((Number)value).intValue();
			}
			return true;

		case 1055117106://p_Settings
			if ( ! name.equals("p_Settings") ) break checkName;
			if( callOnChange ) {
				set_p_Settings( (Settings)value );
			} else {
				p_Settings = (Settings)value;
			}
			return true;

		case 1625701145://p_ColorFrame
			if ( ! name.equals("p_ColorFrame") ) break checkName;
			if( callOnChange ) {
				set_p_ColorFrame( (Color)value );
			} else {
				p_ColorFrame = (Color)value;
			}
			return true;

		}
		return super.setParameter(name, value, callOnChange);
	}

	/**
	 * Looks up a name the same way as setParameter. Names not handled here go to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name)
	{
checkName:
		switch( name.hashCode() ) {
		case -1283405109://p_DataInitial
			if ( ! name.equals("p_DataInitial") ) break checkName;
			return (T)(p_DataInitial);

		case -998347494://p_Name
			if ( ! name.equals("p_Name") ) break checkName;
			return (T)(p_Name);

		case -691199109://p_RowFontSize
			if ( ! name.equals("p_RowFontSize") ) break checkName;
			// The int is boxed to Integer before the unchecked cast to T.
			return (T)(Integer)(p_RowFontSize);

		case 1055117106://p_Settings
			if ( ! name.equals("p_Settings") ) break checkName;
			return (T)(p_Settings);

		case 1625701145://p_ColorFrame
			if ( ! name.equals("p_ColorFrame") ) break checkName;
			return (T)(p_ColorFrame);

		}
		return super.getParameter( name );
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	/**
	 * The list is built once and cached in a static field shared by all rows: the superclass names
	 * first, then the five names here in a fixed order.
	 */
	@Override
	public String[] getParameterNames() {
		String[] result = _parameterNames_xjal;
		if ( result == null ) {
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Name" );
			list.add( "p_DataInitial" );
			list.add( "p_ColorFrame" );
			list.add( "p_RowFontSize" );
			result = list.toArray( new String[list.size()] );
			_parameterNames_xjal = result;
		}
		return result;
	}

	/**
	 * Returns null when the owner is missing or is not a GanttChart.
	 */
	public GanttChart get_GanttChart()
	{
		Agent owner = getOwner();
		return	owner instanceof GanttChart ? (GanttChart)owner : null;
	}

	/**
	 * Refreshed by setupReferences_xjal at construction and whenever the owner changes. It is null
	 * while the row is not owned by a GanttChart.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient  GanttChart ganttChart ;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2317701745885303518L;

	/**
	 * Passed to f_RegisterShape during onStartup.
	 */
	static private final OL_StackingLayer v_StackingLayer = OL_StackingLayer.AddOnPage_1;
	/**
	 * Passed to f_RegisterForDemo during onStartup.
	 */
	public static final boolean v_IsAllowedInDemo = false;


	// private collections
	@MireMexInternalAPI
	private ArrayList<GanttEntry> col_Data = new ArrayList<GanttEntry>();

	// elements descriptors
	@MireMexInternalCodegenAPI
	static private Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors(GanttRow.class);
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {return elementDesciptors_xjal;}

	@MireMexCustomProposalPriority(type= MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);
	@Override
	public Scale getScale()
	{
		return scale;
	}

	// pixels per time unit
	private double f_getScale(){return p_BarLength()/p_TotalDuration()*p_Zoom();}


	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Reports each bad fixed setting through error(), naming this agent. onStartup runs it before
	 * registering the shape or loading data. Note that p_TotalDuration returns 0.0 here, which the
	 * third check catches.
	 */
	private void f_SanityCheckSetup()
	{
		if ( p_BarLength() <= 50) error("You specified a Gantt-row width below 50 in "+getName()+". Value must be 50 or larger.");
		if ( p_Zoom() <= 0.0 ) error("You specified a Gantt-row zoom factor at or below zero in "+getName()+". Value must be larger than zero.");
		if ( p_TotalDuration() <= 0.0 ) error("You specified a Gantt-row total duration at or below zero in "+getName()+". Value must be larger than zero.");
		if ( p_Name == null || p_Name.equals("")  ) error("Unexpected name given to  Gantt-row "+getName()+". Provide a proper String.");
		if ( p_ColorFrame == null  ) error("Unexpected frame color given to  Gantt-row "+getName()+". Provide a proper color or set it to transparent.");
	}

	/**
	 * Arguments are passed to GanttEntry in the order color, start, duration. The entry is
	 * appended without checks, so getLastDataEntry returns it until another is added.
	 */
	public void addData( double startTime, double duration, Color color ){
		GanttEntry ge = new GanttEntry(color,startTime, duration);
		col_Data.add(ge);
	}

	public String getNameOfGanttRow(){return p_Name;}

	public ArrayList<GanttEntry> getData(){return col_Data;}

	/**
	 * Sums the durations of all entries, so overlapping entries are counted in full each time. An
	 * empty list gives 0.0.
	 */
	public double getDurationTotal(){
		double durationTotal=0.0;
		for (GanttEntry currEntry : getData()) {
			durationTotal+=currEntry.getDuration();
		}
		return durationTotal;
	}

	/**
	 * Returns the largest end time across entries. Because it starts from 0.0, an empty list or a
	 * list where every end time is negative returns 0.0.
	 */
	public double getMaxTime(){
		double timeValueMax = 0.0;
			     for (GanttEntry currEntry : getData()) {
			       if(currEntry.getEndTime()>timeValueMax){
			        timeValueMax = currEntry.getEndTime();
			       }
			     }
		return timeValueMax;
	}

	/**
	 * Empties the list in place. The bar count read by _rectangle_Replication drops to zero.
	 */
	public void clearData(){
		col_Data.clear();
	}

	@Override public String toString()
	{
		 // Prints the name and the list's own string form on two lines.
		 return "p_Name = " + p_Name + "\n" +  "col_Data = " + col_Data;
	}

	/**
	 * Returns the most recently appended entry, not the one with the latest time, or null when
	 * there are none.
	 */
	public GanttEntry getLastDataEntry(){
		if(col_Data.size()==0){
			return null;
		}
		else{
			return col_Data.get(col_Data.size()-1);
		}
	}

	/**
	 * Start time relative to p_Offset, clamped at zero and scaled to pixels. Example: p_BarLength
	 * 200, p_TotalDuration 100, p_Zoom 1 gives 2 px per time unit. Start 30, offset 10, p_PosX 0
	 * gives 0 + 20 * 2 = 40. A start before the offset is clamped, so its bar begins at p_PosX.
	 */
	private double getXposition(int index){
		return p_PosX() + Math.max(col_Data.get(index).getStartTime() - p_Offset(),0)*f_getScale();

	}

	/**
	 * Scales the duration, then cuts off any part whose right edge passes p_BarLength. Example:
	 * with 2 px per unit and x = 40, duration 90 is 180 px, overlap is 40 + 180 - 200 = 20, so the
	 * width is 160. The part of a bar before the offset is not removed.
	 */
	private double getDisplayWidth(int index){
		double duration = col_Data.get(index).getDuration()*f_getScale();
		double overlappPastGantt = getXposition(index)+ duration - p_BarLength();
		return duration-Math.max( 0.0, overlappPastGantt  );
	}

	/**
	 * Supplies the current model time() for dataset updates.
	 */
	private double _datasetUpdateTime_xjal(){ return time(); }

	/*********************************************
	 GraphicalElements.
	 *********************************************/
	@MireMexInternalCodegenAPI
	protected static final Font _text_Title_Functions_Font = new Font("SansSerif",Font.BOLD,16);
	@MireMexInternalCodegenAPI
	protected static final Font _text_FrameHeading_Font = new Font("SansSerif",Font.BOLD,24);
	@MireMexInternalCodegenAPI
	protected static final Font _text_Description_Font = new Font("SansSerif",Font.ITALIC,14);
	/**
	 * The three title fonts below share one Font instance with the functions title.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text_Title_Variables_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text_Title_Parameters_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text_Title_Agents_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text_Name_Font = new Font("Arial",Font.PLAIN,20);

	/**
	 * Shape ids run from 15 to 29 in declaration order. _SHAPE_NEXT_ID_xjal holds the next free
	 * id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 15;
	@MireMexInternalCodegenAPI
	protected static final int _rec_FrameMain = 16;
	@MireMexInternalCodegenAPI
	protected static final int _rec_FrameFunctions = 17;
	@MireMexInternalCodegenAPI
	protected static final int _text_Title_Functions = 18;
	@MireMexInternalCodegenAPI
	protected static final int _text_FrameHeading = 19;
	@MireMexInternalCodegenAPI
	protected static final int _text_Description = 20;
	@MireMexInternalCodegenAPI
	protected static final int _rec_FrameVariables = 21;
	@MireMexInternalCodegenAPI
	protected static final int _text_Title_Variables = 22;
	@MireMexInternalCodegenAPI
	protected static final int _rec_FrameParameters = 23;
	@MireMexInternalCodegenAPI
	protected static final int _text_Title_Parameters = 24;
	@MireMexInternalCodegenAPI
	protected static final int _rec_FrameAgents = 25;
	@MireMexInternalCodegenAPI
	protected static final int _text_Title_Agents = 26;
	@MireMexInternalCodegenAPI
	protected static final int _gr_SetupElements = 27;
	@MireMexInternalCodegenAPI
	protected static final int _icon_Gantt = 28;
	@MireMexInternalCodegenAPI
	protected static final int _text_Name = 29;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 30;

	// presentation
	protected  ReplicatedShape<ShapeRectangle> rectangle;
	/**
	 * These frame and title shapes form the design-time description panel. They are all created
	 * hidden and grouped in gr_SetupElements.
	 */
	protected  ShapeRoundedRectangle rec_FrameMain;
	protected  ShapeRoundedRectangle rec_FrameFunctions;
	protected  ShapeText text_Title_Functions;
	protected  ShapeText text_FrameHeading;
	protected  ShapeText text_Description;
	protected  ShapeRoundedRectangle rec_FrameVariables;
	protected  ShapeText text_Title_Variables;
	protected  ShapeRoundedRectangle rec_FrameParameters;
	protected  ShapeText text_Title_Parameters;
	protected  ShapeRoundedRectangle rec_FrameAgents;
	protected  ShapeText text_Title_Agents;
	protected  ShapeGroup gr_SetupElements;

	protected  ShapeRectangle icon_Gantt;
	protected  ShapeText text_Name;

	//level
	protected Level level;
	/**
	 * Filled in instantiatePersistentElements_xjal with the superclass levels followed by this
	 * level. It stays null until then.
	 */
	private Level[] _getLevels_xjal;

	@Override
	public Level[] getLevels()
	{
		return _getLevels_xjal;
	}

	/**
	 * Must run after _createPersistentElementsAP0_xjal, which creates gr_SetupElements; doCreate
	 * calls them in that order.
	 */
	@MireMexInternalCodegenAPI
	private void _initialize_level_xjal(){
		level.addAll( new LevelElement[]{ rectangle,
		gr_SetupElements,
		text_Name});
	} 

	@MireMexInternalCodegenAPI
	private void _rectangle_SetDynamicParams_xjal( ShapeRectangle shape, int index )
	{
		// A bar is drawn only when the row is visible and the bar starts left of p_BarLength.
		// Example: with x = 40 and length 200 it shows; with x = 210 it is hidden and its other
		// properties are left as they were.
		boolean _visible = p_Visible() && getXposition(index) < p_BarLength();
		shape.setVisible( _visible );
		if ( _visible ) {
			shape.setX( getXposition(index) );
			shape.setY( p_PosY() );
			shape.setWidth( getDisplayWidth(index) );
			shape.setHeight( p_BarHeight()  );
			shape.setLineColor( p_ColorFrame );
			shape.setFillColor( col_Data.get(index).getColor() );
		}
	}

	@MireMexInternalCodegenAPI
	protected ShapeRectangle _rectangle_createShapeWithStaticProperties_xjal( int _index )
	{
		// Static defaults are a green-filled 200 by 25 bar. Position, size and colors are
		// overwritten per index in _rectangle_SetDynamicParams_xjal.
		ShapeRectangle shape = new ShapeRectangle(SHAPE_DRAW_2D, true,
		/* position */ 0.0, 0.0, 0.0,
		/* rotation */ 0.0,
		/* color */ null,ColorConstants.green,
		/* dimensions */ 200.0, 25.0, 10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		return shape;
	}


	// one bar per data entry
	@MireMexInternalCodegenAPI
	private int _rectangle_Replication(){return col_Data.size();}

	@MireMexInternalCodegenAPI
	private void _text_Name_SetDynamicParams_xjal( ShapeText shape )
	{
		// The label needs both p_Visible and p_ShowName. It sits 5 px left of p_PosX and
		// right-aligned, so the text ends just before the bars, at half the bar height.
		boolean _visible = p_Visible() && p_ShowName();
		shape.setVisible( _visible );
		if ( _visible ) {
			shape.setX( p_PosX()-5 );
			shape.setY( p_PosY()+p_BarHeight()/2 );
			shape.setText( p_Name );
		}
	}

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal(){

		// The anonymous replicated shape passes the count, creation and per-index updates to this
		// class's helpers. Index i always maps to col_Data.get(i).
		rectangle = new ReplicatedShape<ShapeRectangle>(){
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2317701746154985114L;
			@Override
			public Class<ShapeRectangle>  getShapeClass()	{ return ShapeRectangle.class;	}
			@Override
			public int getReplication(){ return _rectangle_Replication(); }
			
			@Override
			public ShapeRectangle createShapeWithStaticProperties_xjal( int index ) {
				ShapeRectangle shape = _rectangle_createShapeWithStaticProperties_xjal( index );
				return shape;
			}
			
			@Override
			public void setShapeDynamicProperties_xjal( ShapeRectangle shape, int index )
			{
				_rectangle_SetDynamicParams_xjal( shape, index );
			}

		};
		
		// Position and size are fixed pixel values. The frame is hidden right away and shown only
		// through the group.
		rec_FrameMain = new ShapeRoundedRectangle(false,
		/* position */ -590.0, -180.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* fill color */ ColorConstants.silver,
		/* dimensions */ 1210.0, 480.0, /* roundness */10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		rec_FrameMain.setVisible( false  );

		rec_FrameFunctions = new ShapeRoundedRectangle(false,
		/* position */ -580.0, -79.86,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* fill color */ ColorConstants.lightSkyBlue,
		/* dimensions */ 290.0, 307.582, /* roundness */10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		rec_FrameFunctions.setVisible( false  );

		text_Title_Functions = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ -440.0, -70.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "Functions",
		/* font */ _text_Title_Functions_Font,
		/* align */ ALIGNMENT_CENTER );
		text_Title_Functions.setVisible( false  );

		text_FrameHeading = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ 20.0, -170.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "GanttRow",
		/* font */ _text_FrameHeading_Font,
		/* align */ ALIGNMENT_CENTER );
		text_FrameHeading.setVisible( false  );

		text_Description = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ -570.0, -130.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "A Gantt-row is used to display a single Gantt-chart row of data.",
		/* font */ _text_Description_Font,
		/* align */ ALIGNMENT_LEFT );
		text_Description.setVisible( false  );

		rec_FrameVariables = new ShapeRoundedRectangle(false,
		/* position */ -280.0, -79.86,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* fill color */ ColorConstants.lemonChiffon,
		/* dimensions */ 290.0, 307.582, /* roundness */10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		rec_FrameVariables.setVisible( false  );

		text_Title_Variables = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ -140.0, -70.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "Variables & constants",
		/* font */ _text_Title_Variables_Font,
		/* align */ ALIGNMENT_CENTER );
		text_Title_Variables.setVisible( false  );

		rec_FrameParameters = new ShapeRoundedRectangle(false,
		/* position */ 20.0, -79.86,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* fill color */ ColorConstants.lightSteelBlue,
		/* dimensions */ 290.0, 369.86, /* roundness */10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		rec_FrameParameters.setVisible( false  );

		text_Title_Parameters = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ 160.0, -70.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "Parameters",
		/* font */ _text_Title_Parameters_Font,
		/* align */ ALIGNMENT_CENTER );
		text_Title_Parameters.setVisible( false  );

		rec_FrameAgents = new ShapeRoundedRectangle(false,
		/* position */ 320.0, -79.86,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* fill color */ ColorConstants.darkSalmon,
		/* dimensions */ 290.0, 307.582, /* roundness */10.0, /* lineWidth */1.0, /* lineStyle */LINE_STYLE_SOLID );
		rec_FrameAgents.setVisible( false  );

		text_Title_Agents = new ShapeText(SHAPE_DRAW_2D, false,
		/* position */ 460.0, -70.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "Agents & agent links",
		/* font */ _text_Title_Agents_Font,
		/* align */ ALIGNMENT_CENTER );
		text_Title_Agents.setVisible( false  );

		// The dashed rectangle is the only shape passed to icon.initialize_xjal in doCreate.
		icon_Gantt = new ShapeRectangle(SHAPE_DRAW_2D, true,
		/* position */ -13.0, -4.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,ColorConstants.white,
		/* dimensions */ 26.0, 8.0, 10.0, /* lineWidth */ 1.5, /* lineStyle */LINE_STYLE_DASHED );

		text_Name = new ShapeText(SHAPE_DRAW_2D, true,
		/* position */ -5.0, 0.0, 0.0,
		/* rotation */ 0.0,
		/* color */ ColorConstants.black,
		/* text */ "name",
		/* font */ _text_Name_Font,
		/* align */ ALIGNMENT_RIGHT ){
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 2317701746237560734L;
			// Sets text, position and visibility from the current parameters before the superclass
			// update runs.
			@Override
			public void updateDynamicProperties() {
				_text_Name_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		}; 
	}


	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal(){

			// Groups the description panel at (640, 240) and hides the whole group, so none of it
			// appears at run time.
			gr_SetupElements = new ShapeGroup(this, SHAPE_DRAW_2D, false, 640, 240, 0, 0, new Object[]
			{
			rec_FrameMain,
			rec_FrameFunctions,
			text_Title_Functions,
			text_FrameHeading,
			text_Description,
			rec_FrameVariables,
			text_Title_Variables,
			rec_FrameParameters,
			text_Title_Parameters,
			rec_FrameAgents,
			text_Title_Agents});
		 gr_SetupElements.setVisible( false );
	}

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBS0_xjal(){

	}

	/**
	 * The level must exist before the shapes are built and before getLevels can return a non-null
	 * array.
	 */
	private void instantiatePersistentElements_xjal(){
		//persistent shapes
		level = new Level( this, "level", SHAPE_DRAW_2D3D, 0.0, true , true);
		_getLevels_xjal = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[]{level});

		_createPersistentElementsBP0_xjal();

	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape(){return presentation;}

	@MireMexInternalCodegenAPI @Override public ShapeModelElementsGroup getModelElementsShape(){return icon;}

	/*********************************************
	 constructors
	 *********************************************/
	public GanttRow(Engine engine, Agent owner, AgentList<? extends GanttRow> ownerPopulation)
	{
		// Builds the level and shapes and sets ganttChart during construction.
		super( engine, owner, ownerPopulation );
		instantiateBaseStructureThis_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		// Keeps ganttChart in step with the new owner.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}


	@Override
	@MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() {
		// Builds the superclass structure first, then this row's level, shapes and references.
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal(){

		instantiatePersistentElements_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupReferences_xjal(){
		ganttChart = get_GanttChart(); 
	}

	/**
	 * Builds no shapes and leaves ganttChart unset. instantiateBaseStructure_xjal does both when
	 * it is called.
	 */
	public GanttRow()
	{
		super();
	}

	public GanttRow( Settings p_Settings, String p_Name, ArrayList<GanttEntry> p_DataInitial, Color p_ColorFrame, int p_RowFontSize )
	{
		super();
		// The list passed as p_DataInitial is kept by reference. Its entries are copied into
		// col_Data at startup, not the list itself.
		markParametersAreSet();
		this.p_Settings = p_Settings;
		this.p_Name = p_Name;
		this.p_DataInitial = p_DataInitial;
		this.p_ColorFrame = p_ColorFrame;
		this.p_RowFontSize = p_RowFontSize;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		// Order matters: the description group is created, the level filled and initialized, and
		// then the presentation, replicated bars and icon are set up with initial conditions last.
		super.doCreate();
		setupPlainVariables_GanttRow_xjal();

		// Fetches, or creates as an empty LinkedHashMap, the root agent's object stored under
		// "UsdCollections".
		@SuppressWarnings("unchecked")
		Map<String, Set<?>> usdMapping = (Map<String, Set<?>>)	((ExtRootModelAgent)getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> { return new LinkedHashMap<String, Set<?>>();});

		//persistent shapes
		_createPersistentElementsAP0_xjal();
		_initialize_level_xjal();
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level});

		rectangle.createShapes();
		// The icon uses the descriptors stored for this element and the dashed icon rectangle,
		// shifted 10 px left.
		icon.initialize_xjal( (ModelElementDescriptor[])getElementProperty( "dorvivo.GanttRow.icon", "modelElementDescriptors" ), false, true, new Object[]{icon_Gantt});
		icon.setIconOffsets(-10, 0);

		setupInitialConditions_xjal(GanttRow.class);

		_createPersistentElementsBS0_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	@Override
	public  void onStartup(){
		super.onStartup();

		// The validation comes first, so a bad setting is reported before the row registers itself
		// or loads data.
		f_SanityCheckSetup();

		f_RegisterShape( v_StackingLayer);
		f_RegisterForDemo(v_IsAllowedInDemo);
		// Builds the label font from the settings with p_RowFontSize as its size, replacing the
		// static Arial 20.
		Font fontToUse = getSettings(p_Settings).getFont_Body1(false, p_RowFontSize);
		text_Name.setFont( fontToUse );
		// A null p_DataInitial is allowed and simply adds nothing. Entries are appended, so any
		// already added through addData stay in front of them.
		if(p_DataInitial!=null){
		 	for (GanttEntry currEntry : p_DataInitial ) {
		 		col_Data.add(currEntry);
			}
		}

	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal()
	{
		// Superclass variables first, then this class's, which currently set nothing.
		super.setupPlainVariables_xjal();
		setupPlainVariables_GanttRow_xjal();

	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_GanttRow_xjal(){}

	/**
	 * Introspection
	 */
	@Override
	@SuppressWarnings("unchecked") 
	public AgentList<? extends GanttRow> getPopulation()
	{
		// Safe to narrow because the constructor accepts only populations of GanttRow.
		return (AgentList<? extends GanttRow>) super.getPopulation();
	}

	/**
	 * Introspection
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends GanttRow> agentsInRange(double distance)
	{
		// Narrows the superclass result to GanttRow for callers.
		return (List<? extends GanttRow>) super.agentsInRange(distance);
	}

}
