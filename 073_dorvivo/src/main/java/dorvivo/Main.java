/*
 * Sets up an agent that hosts a set of interface component agents (pages, sections, dialog,
 * snackbars, sheet, exhibition, sliders, table, value formatters) and a population of Agent_Test
 * agents, and drives them from on-screen buttons. The constructor builds the component objects and
 * the button, image, slot, oval and text shapes. doCreate then builds the embedded presentation
 * shapes, fills the level, sets each component's parameters, creates it, creates population
 * members and binds presentations to components. Every button routes through
 * executeShapeControlAction by integer shape id. Slider callbacks and dynamic texts read shared
 * fields such as isEnabled, valueFormatter and the sample numbers each time they are evaluated.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeButton;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Main extends Agent {

	/**
	 * Built once when the class loads and shared by every Main instance. getElementDesciptors
	 * hands out this same static map, so all instances see one descriptor table rather than each
	 * building its own.
	 */
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDesciptors_xjal =
		createElementDescriptors( dorvivo.Main.class );

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDesciptors_xjal;
	}

	/**
	 * The display scale of the model.
	 */
	@MireMexCustomProposalPriority ( type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT )
	public static final Scale scale;

	/**
	 * Returns the scale of the model
	 */
	public Scale getScale() {
		// Returns the class-wide scale, so every instance reports the same 10.0 scale object.
		return scale;
	}

	/**
	 * Number of state charts in this agent.
	 */
	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	static {
		// Assigned here rather than at the declaration. Because scale is static final, it must be
		// set exactly once in a static initializer, before any instance exists.
		scale = new Scale(10.0);
	}

	/**
	 * One settings object per embedded component or population, each built with the same two
	 * arguments. getAnimationSettingsOf returns them by reference match, so changing the arguments
	 * on one of these lines affects only that component.
	 */
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _uIStructure_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _page_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _dialog_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _floatingActionButton_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _snackbar_Sliding_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _snackbar_Static_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _sheet_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _snackbar_OnSheet_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _pop_AgentsTest_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _exhibition_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _slider_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _slider1_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _page1_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );
	@MireMexInternalCodegenAPI private static final AgentAnimationSettings _table_animationSettings_xjal =
		new AgentAnimationSettings( 1000L,  1000000000L );

	/**
	 * Component agents owned by this agent. The constructor creates each object, doCreate sets its
	 * parameters and creates it, doStart starts it, and onDestroy and doFinish tear it down, each
	 * in this field order. A new component therefore needs an entry in every one of those methods,
	 * and in getEmbeddedObjects and getNameOf.
	 */
	public UIStructure uIStructure;
	public Page page;
	public Dialog dialog;
	public FloatingActionButton floatingActionButton;
	public Snackbar snackbar_Sliding;
	public Snackbar snackbar_Static;
	public Sheet sheet;
	public Snackbar snackbar_OnSheet;
	public Exhibition exhibition;
	public ValueFormatter valueFormatter;
	public Slider slider;
	public Slider slider1;
	public Section section;
	public Page page1;
	public Section section1;
	public Table table;
	public ValueFormatter valueFormatterAuto;

	/**
	 * Compares by reference, not equals, so only the exact instances held in these fields get
	 * their field name back. Any other agent, including each member of pop_AgentsTest, falls
	 * through to the superclass.
	 */
	@Override public String getNameOf( Agent ao ) {
		if( ao == uIStructure ) return "uIStructure";
		if( ao == page ) return "page";
		if( ao == dialog ) return "dialog";
		if( ao == floatingActionButton ) return "floatingActionButton";
		if( ao == snackbar_Sliding ) return "snackbar_Sliding";
		if( ao == snackbar_Static ) return "snackbar_Static";
		if( ao == sheet ) return "sheet";
		if( ao == snackbar_OnSheet ) return "snackbar_OnSheet";
		if( ao == exhibition ) return "exhibition";
		if( ao == valueFormatter ) return "valueFormatter";
		if( ao == slider ) return "slider";
		if( ao == slider1 ) return "slider1";
		if( ao == section ) return "section";
		if( ao == page1 ) return "page1";
		if( ao == section1 ) return "section1";
		if( ao == table ) return "table";
		if( ao == valueFormatterAuto ) return "valueFormatterAuto";
		return super.getNameOf( ao );
	}

	/**
	 * Only the thirteen components that also have an embedded presentation shape get settings
	 * here. valueFormatter, valueFormatterAuto, section and section1 fall through to the
	 * superclass, which matches the list in isEmbeddedAgentPresentationVisible.
	 */
	@Override public AgentAnimationSettings getAnimationSettingsOf( Agent ao ) {
		if( ao == uIStructure ) return _uIStructure_animationSettings_xjal;
		if( ao == page ) return _page_animationSettings_xjal;
		if( ao == dialog ) return _dialog_animationSettings_xjal;
		if( ao == floatingActionButton ) return _floatingActionButton_animationSettings_xjal;
		if( ao == snackbar_Sliding ) return _snackbar_Sliding_animationSettings_xjal;
		if( ao == snackbar_Static ) return _snackbar_Static_animationSettings_xjal;
		if( ao == sheet ) return _sheet_animationSettings_xjal;
		if( ao == snackbar_OnSheet ) return _snackbar_OnSheet_animationSettings_xjal;
		if( ao == exhibition ) return _exhibition_animationSettings_xjal;
		if( ao == slider ) return _slider_animationSettings_xjal;
		if( ao == slider1 ) return _slider1_animationSettings_xjal;
		if( ao == page1 ) return _page1_animationSettings_xjal;
		if( ao == table ) return _table_animationSettings_xjal;
		return super.getAnimationSettingsOf( ao );
	}

	/**
	 * Population list for Agent_Test agents whose factory hooks call back into the enclosing Main.
	 * Creating a member through the list therefore goes through the same instantiate, parameter
	 * and pre-create steps that doCreate and add_pop_AgentsTest use.
	 */
	public class _pop_AgentsTest_Population extends AgentArrayList<Agent_Test> {

		/**
		 * Fixed serialization id for this list type.
		 */
		@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292760190897429L;

		_pop_AgentsTest_Population( Agent owner ) {
			super( owner );
		}

		@MireMexInternalCodegenAPI
		@Override
		public Agent_Test instantiateAgent( int index ) {
			// Main's instantiate method already appends the new agent to pop_AgentsTest, so the
			// list grows by one as part of this call.
			return Main.this.instantiate_pop_AgentsTest_xjal( index );
		}

		@MireMexInternalCodegenAPI
		@Override
		public void callSetupParameters( Agent_Test agent, int index, TableInput tableInput ) {
			// Forwards to Main's parameter setup for members, which assigns nothing, so table
			// input has no effect on members.
			Main.this.setupParameters_pop_AgentsTest_xjal( agent, index, tableInput );
		}

		@MireMexInternalCodegenAPI
		@Override
		public void callCreate( Agent_Test agent, int index, TableInput tableInput ) {
			// Environment and position are set before create() runs, so the agent is created
			// inside this Main's space at the origin.
			Main.this.doBeforeCreate_pop_AgentsTest_xjal( agent, index, tableInput );
			agent.create();
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			// Reports true for every member, enabling presentation for the whole population.
			return true;
		}
	}

	/**
	 * Created as a field initializer, which runs before the constructor body, so the list already
	 * exists when instantiateBaseStructureThis_xjal and later doCreate and the buttons add members
	 * to it.
	 */
	@MireMexCustomProposalType( value = MireMexCustomProposalType.Label.POPULATION, customText = "Agent_Test" )
	public _pop_AgentsTest_Population pop_AgentsTest = new _pop_AgentsTest_Population( this );

	/**
	 * Reference check against the one population. Any other list is named by the superclass.
	 */
	@Override public String getNameOf( AgentList<?> aolist ) {
		if( aolist == pop_AgentsTest ) return "pop_AgentsTest";
		return super.getNameOf( aolist );
	}

	@Override public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> aolist ) {
		// Returns the population's own settings object, kept separate from the per-component ones
		// above.
		if( aolist == pop_AgentsTest ) return _pop_AgentsTest_animationSettings_xjal;
		return super.getAnimationSettingsOf( aolist );
	}

	public Agent_Test pop_AgentsTest( int index ) {
		// Returns the population member stored at the given index.
		return pop_AgentsTest.get( index );
	}

	public Agent_Test add_pop_AgentsTest() {
		// The new agent's index is the size before it is added. With three members the new one
		// gets index 3, and because instantiate_pop_AgentsTest_xjal appends it, the size is
		// already 4 before its parameters are set.
		int index = pop_AgentsTest.size();
		Agent_Test result = instantiate_pop_AgentsTest_xjal( index );
		pop_AgentsTest.callSetupParameters( result, index );
		pop_AgentsTest.callCreate( result, index );
		// Started at once, unlike the initial members, which wait for doStart. Callers such as the
		// exhibition button therefore get back a running agent.
		result.start();
		return result;
	}

	public boolean remove_pop_AgentsTest( Agent_Test object ) {
		// Returns false and leaves the agent untouched when it is not a member. Otherwise the
		// agent has already left the list, and is then detached from flowcharts, marked destroyed
		// and stripped of its usd objects, in that order.
		if( !pop_AgentsTest._remove( object ) ) return false;
		object.removeFromFlowchart();
		object.setDestroyed();
		object.removeUsdObjects();
		return true;
	}

	protected UIStructure instantiate_uIStructure_xjal() {
		// Passes null as the owning population because this component is a single embedded agent,
		// not a list member. The same holds for every instantiate method here except the
		// population one.
		UIStructure result = new UIStructure( getEngine(), this, null );
		return result;
	}

	private void setupParameters_uIStructure_xjal( UIStructure self, TableInput tableInput ) {
		// Every parameter takes the component's own default except p_InitialPage, which points at
		// the page field. page is instantiated in the constructor, so the reference is non-null
		// when doCreate calls this, even though page is created only after uIStructure.
		self.p_ModelName = self._p_ModelName_DefaultValue_xjal();
		self.p_ModelLogo = self._p_ModelLogo_DefaultValue_xjal();
		self.p_ShowProgressRibbon = self._p_ShowProgressRibbon_DefaultValue_xjal();
		self.p_NumSteps = self._p_NumSteps_DefaultValue_xjal();
		self.p_Title_Step1 = self._p_Title_Step1_DefaultValue_xjal();
		self.p_Subtitle_Step1 = self._p_Subtitle_Step1_DefaultValue_xjal();
		self.p_Title_Step2 = self._p_Title_Step2_DefaultValue_xjal();
		self.p_Subtitle_Step2 = self._p_Subtitle_Step2_DefaultValue_xjal();
		self.p_Title_Step3 = self._p_Title_Step3_DefaultValue_xjal();
		self.p_Subtitle_Step3 = self._p_Subtitle_Step3_DefaultValue_xjal();
		self.p_Title_Step4 = self._p_Title_Step4_DefaultValue_xjal();
		self.p_Subtitle_Step4 = self._p_Subtitle_Step4_DefaultValue_xjal();
		self.p_Title_Step5 = self._p_Title_Step5_DefaultValue_xjal();
		self.p_Subtitle_Step5 = self._p_Subtitle_Step5_DefaultValue_xjal();
		self.p_IgnoreInitialPage = self._p_IgnoreInitialPage_DefaultValue_xjal();
		self.p_InitialPage = page;
		self.p_LogLevel = self._p_LogLevel_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_uIStructure_xjal( UIStructure self, TableInput tableInput ) {
	}

	protected Page instantiate_page_xjal() {
		Page result = new Page( getEngine(), this, null );
		return result;
	}

	private void setupParameters_page_xjal( Page self, TableInput tableInput ) {
		// Uses defaults except for p_MySection, which is tied to the section component, and a
		// bottom-bar offset of -100. page1 below overrides more of these same parameters.
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_Type = self._p_Type_DefaultValue_xjal();
		self.p_MySection = section;
		self.p_PositionTab = self._p_PositionTab_DefaultValue_xjal();
		self.p_OffsetBottomBar = -100.0;
		self.p_NavDrawerGroup = self._p_NavDrawerGroup_DefaultValue_xjal();
		self.p_PositionNavDrawer = self._p_PositionNavDrawer_DefaultValue_xjal();
		self.p_Title = self._p_Title_DefaultValue_xjal();
		self.p_ShowMenuButton = self._p_ShowMenuButton_DefaultValue_xjal();
		self.p_ShowProgressRibbon = self._p_ShowProgressRibbon_DefaultValue_xjal();
		self.p_StepProgressRibbon = self._p_StepProgressRibbon_DefaultValue_xjal();
		self.p_Banner_AutoWrapText = self._p_Banner_AutoWrapText_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_page_xjal( Page self, TableInput tableInput ) {
	}

	protected Dialog instantiate_dialog_xjal() {
		Dialog result = new Dialog( getEngine(), this, null );
		return result;
	}

	private void setupParameters_dialog_xjal( Dialog self, TableInput tableInput ) {
		// The title is a long fixed string, and a custom size of 700 by 455 is switched on. The
		// remaining text, shape and warning parameters keep their defaults.
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_Title = "My great long title that needs tons of space";
		self.p_Subtitle = self._p_Subtitle_DefaultValue_xjal();
		self.p_Shapes = self._p_Shapes_DefaultValue_xjal();
		// image is created by _createPersistentElementsBP0_xjal during construction, so it exists
		// before doCreate reaches this setup.
		self.p_Image = image;
		self.p_AutoWrapText = self._p_AutoWrapText_DefaultValue_xjal();
		self.p_WarningMessage = self._p_WarningMessage_DefaultValue_xjal();
		self.p_SetCustomSize = true;
		self.p_CustomWidth = 700.0;
		self.p_CustomHeight = 455.0;
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_dialog_xjal( Dialog self, TableInput tableInput ) {
	}

	protected FloatingActionButton instantiate_floatingActionButton_xjal() {
		FloatingActionButton result = new FloatingActionButton( getEngine(), this, null );
		return result;
	}

	private void setupParameters_floatingActionButton_xjal( FloatingActionButton self, TableInput tableInput ) {
		// Uses the same image shape as the dialog for its symbol and switches on the extended form
		// with a text label. Type and width stay at their defaults.
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_Symbol = image;
		self.p_ExtendedWithText = true;
		self.p_Text = "CREATE my great floating ascvtion";
		self.p_Type = self._p_Type_DefaultValue_xjal();
		self.p_FixWidth = self._p_FixWidth_DefaultValue_xjal();
		self.p_Width = self._p_Width_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_floatingActionButton_xjal( FloatingActionButton self, TableInput tableInput ) {
	}

	protected Snackbar instantiate_snackbar_Sliding_xjal() {
		Snackbar result = new Snackbar( getEngine(), this, null );
		return result;
	}

	private void setupParameters_snackbar_Sliding_xjal( Snackbar self, TableInput tableInput ) {
		// All defaults, so this snackbar keeps its default visible duration and show animation.
		// The two other snackbars differ only in the values they override.
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_DurationVisible = self._p_DurationVisible_DefaultValue_xjal();
		self.p_ShowAnimation = self._p_ShowAnimation_DefaultValue_xjal();
		self.p_HasButton = self._p_HasButton_DefaultValue_xjal();
		self.p_Button_Text = self._p_Button_Text_DefaultValue_xjal();
		self.p_Button_Type = self._p_Button_Type_DefaultValue_xjal();
		self.p_Button_CornerStyle = self._p_Button_CornerStyle_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_snackbar_Sliding_xjal( Snackbar self, TableInput tableInput ) {
	}

	protected Snackbar instantiate_snackbar_Static_xjal() {
		Snackbar result = new Snackbar( getEngine(), this, null );
		return result;
	}

	private void setupParameters_snackbar_Static_xjal( Snackbar self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		// A fixed visible duration of 4000 with the show animation off, unlike snackbar_Sliding,
		// which keeps the defaults.
		self.p_DurationVisible = 4000L;
		self.p_ShowAnimation = false;
		self.p_HasButton = self._p_HasButton_DefaultValue_xjal();
		self.p_Button_Text = self._p_Button_Text_DefaultValue_xjal();
		self.p_Button_Type = self._p_Button_Type_DefaultValue_xjal();
		self.p_Button_CornerStyle = self._p_Button_CornerStyle_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_snackbar_Static_xjal( Snackbar self, TableInput tableInput ) {
	}

	protected Sheet instantiate_sheet_xjal() {
		Sheet result = new Sheet( getEngine(), this, null );
		return result;
	}

	private void setupParameters_sheet_xjal( Sheet self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		// Holds snackbar_OnSheet_presentation, which exists only after
		// _createPersistentElementsAP0_xjal, and button8 from construction. doCreate runs AP0
		// before this setup; moving that call after this point would place null into the array.
		self.p_Shapes = new Shape[] {snackbar_OnSheet_presentation, button8};
		self.p_IsColorDefault = self._p_IsColorDefault_DefaultValue_xjal();
		self.p_CustomColor = self._p_CustomColor_DefaultValue_xjal();
		self.p_HideOnClick = self._p_HideOnClick_DefaultValue_xjal();
		self.p_PositionHideIcon = self._p_PositionHideIcon_DefaultValue_xjal();
		self.p_IconForHide = self._p_IconForHide_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_sheet_xjal( Sheet self, TableInput tableInput ) {
		// Unlike most components, the sheet receives this agent as its environment and the
		// position y = 2460, which lies below the 1920 by 1080 origin view area.
		self.setEnvironment( this );
		double x = 0.0;
		double y = 2460.0;
		double z = 0.0;
		self.setXYZ( x, y, z );
	}

	protected Snackbar instantiate_snackbar_OnSheet_xjal() {
		Snackbar result = new Snackbar( getEngine(), this, null );
		return result;
	}

	private void setupParameters_snackbar_OnSheet_xjal( Snackbar self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_DurationVisible = 4000L;
		self.p_ShowAnimation = false;
		// Same as snackbar_Static except that the button is turned off explicitly.
		self.p_HasButton = false;
		self.p_Button_Text = self._p_Button_Text_DefaultValue_xjal();
		self.p_Button_Type = self._p_Button_Type_DefaultValue_xjal();
		self.p_Button_CornerStyle = self._p_Button_CornerStyle_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_snackbar_OnSheet_xjal( Snackbar self, TableInput tableInput ) {
	}

	protected Agent_Test instantiate_pop_AgentsTest_xjal( int index ) {
		// Passes pop_AgentsTest as the owner population and appends the agent right away. Both the
		// initial fill loop and add_pop_AgentsTest rely on size() growing by exactly one per call.
		Agent_Test result = new Agent_Test( getEngine(), this, pop_AgentsTest );
		pop_AgentsTest._add( result );
		return result;
	}

	/**
	 * Empty, so members take no parameters from this agent or from table input.
	 */
	private void setupParameters_pop_AgentsTest_xjal( Agent_Test self, int index, TableInput tableInput ) {
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_pop_AgentsTest_xjal( Agent_Test self, int index, TableInput tableInput ) {
		self.setEnvironment( this );
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		self.setXYZ( x, y, z );
	}

	protected Exhibition instantiate_exhibition_xjal() {
		// An anonymous subclass, so the two arrow-position parameters are computed on each call by
		// delegating back to Main rather than being stored once.
		Exhibition result = new Exhibition( getEngine(), this, null ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292760190884165L;

			@Override public Point p_PositionArrowLeft() {
				return Main.this._exhibition_p_PositionArrowLeft_xjal( this );
			}
			@Override public Point p_PositionArrowRight() {
				return Main.this._exhibition_p_PositionArrowRight_xjal( this );
			}
		};
		return result;
	}

	private void setupParameters_exhibition_xjal( Exhibition self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		// Four slot rectangles from construction, in increasing first-coordinate order (500, 620,
		// 730, 830). Arrow height and width are fixed at 160 and 35.
		self.p_Positions = new ShapeRectangle[] {rec_Slot1, rec_Slot2, rec_Slot3, rec_Slot4};
		self.p_InitialShapesToShow = self._p_InitialShapesToShow_DefaultValue_xjal();
		self.p_Height_ScrollArrows = 160.0;
		self.p_Width_ScrollArrows = 35.0;
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_exhibition_xjal( Exhibition self, TableInput tableInput ) {
	}

	protected ValueFormatter instantiate_valueFormatter_xjal() {
		ValueFormatter result = new ValueFormatter( getEngine(), this, null );
		return result;
	}

	private void setupParameters_valueFormatter_xjal( ValueFormatter self, TableInput tableInput ) {
		// Defaults everywhere except p_Symbol, which is set to 1. Both sliders read this
		// formatter, and buttons 10 and 11 change its currency symbol at run time.
		self.p_SeparatorSystem = self._p_SeparatorSystem_DefaultValue_xjal();
		self.p_Symbol = 1;
		self.p_Symbol_Currency = self._p_Symbol_Currency_DefaultValue_xjal();
		self.p_ShortenValue_Currency = self._p_ShortenValue_Currency_DefaultValue_xjal();
		self.p_RoundValue_Currency_DecimalPlaces = self._p_RoundValue_Currency_DecimalPlaces_DefaultValue_xjal();
		self.p_ShortenValue_Normal = self._p_ShortenValue_Normal_DefaultValue_xjal();
		self.p_RoundDecimals_Normal_DecimalPlaces = self._p_RoundDecimals_Normal_DecimalPlaces_DefaultValue_xjal();
		self.p_RoundDecimals_Percentage_DecimalPlaces = self._p_RoundDecimals_Percentage_DecimalPlaces_DefaultValue_xjal();
		self.p_Symbol_Time = self._p_Symbol_Time_DefaultValue_xjal();
		self.p_ShortenValue_Time = self._p_ShortenValue_Time_DefaultValue_xjal();
		self.p_RoundValue_Time_DecimalPlaces = self._p_RoundValue_Time_DecimalPlaces_DefaultValue_xjal();
		self.p_DateFormat = self._p_DateFormat_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_valueFormatter_xjal( ValueFormatter self, TableInput tableInput ) {
	}

	protected Slider instantiate_slider_xjal() {
		// Anonymous subclass that routes the header text, formatter, state and disabled-click
		// handler to Main methods. Each read therefore reflects the current valueFormatter and
		// isEnabled values.
		Slider result = new Slider( getEngine(), this, null ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292760529571158L;

			@Override public String p_TextHeader() {
				return Main.this._slider_p_TextHeader_xjal( this );
			}
			@Override public ValueFormatter p_ValueFormatter() {
				return Main.this._slider_p_ValueFormatter_xjal( this );
			}
			@Override public OL_Element_State p_State() {
				return Main.this._slider_p_State_xjal( this );
			}
			@Override public void p_OnClick_Disabled() {
				Main.this._slider_p_OnClick_Disabled_xjal( this );
			}
		};
		return result;
	}

	private void setupParameters_slider_xjal( Slider self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		// The only difference from slider1 is that the edit box is switched on here.
		self.p_UseEditbox = true;
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_slider_xjal( Slider self, TableInput tableInput ) {
	}

	protected Slider instantiate_slider1_xjal() {
		// Same callbacks as slider, routed to the slider1 variants, which compute identical
		// values.
		Slider result = new Slider( getEngine(), this, null ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292760526441553L;

			@Override public String p_TextHeader() {
				return Main.this._slider1_p_TextHeader_xjal( this );
			}
			@Override public ValueFormatter p_ValueFormatter() {
				return Main.this._slider1_p_ValueFormatter_xjal( this );
			}
			@Override public OL_Element_State p_State() {
				return Main.this._slider1_p_State_xjal( this );
			}
			@Override public void p_OnClick_Disabled() {
				Main.this._slider1_p_OnClick_Disabled_xjal( this );
			}
		};
		return result;
	}

	private void setupParameters_slider1_xjal( Slider self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_UseEditbox = self._p_UseEditbox_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_slider1_xjal( Slider self, TableInput tableInput ) {
	}

	protected Section instantiate_section_xjal() {
		Section result = new Section( getEngine(), this, null );
		return result;
	}

	private void setupParameters_section_xjal( Section self, TableInput tableInput ) {
		// A named section with the default position. page links to it through p_MySection.
		self.p_Name = "My section";
		self.p_Position = self._p_Position_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_section_xjal( Section self, TableInput tableInput ) {
	}

	protected Page instantiate_page1_xjal() {
		Page result = new Page( getEngine(), this, null );
		return result;
	}

	private void setupParameters_page1_xjal( Page self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		self.p_Type = self._p_Type_DefaultValue_xjal();
		// Tied to section1 and placed at tab position 2, with a bottom-bar offset of 150 and its
		// own title. Other parameters keep their defaults.
		self.p_MySection = section1;
		self.p_PositionTab = 2;
		self.p_OffsetBottomBar = 150.0;
		self.p_NavDrawerGroup = self._p_NavDrawerGroup_DefaultValue_xjal();
		self.p_PositionNavDrawer = self._p_PositionNavDrawer_DefaultValue_xjal();
		self.p_Title = "2nd page";
		self.p_ShowMenuButton = self._p_ShowMenuButton_DefaultValue_xjal();
		self.p_ShowProgressRibbon = self._p_ShowProgressRibbon_DefaultValue_xjal();
		self.p_StepProgressRibbon = self._p_StepProgressRibbon_DefaultValue_xjal();
		self.p_Banner_AutoWrapText = self._p_Banner_AutoWrapText_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_page1_xjal( Page self, TableInput tableInput ) {
	}

	protected Section instantiate_section1_xjal() {
		Section result = new Section( getEngine(), this, null );
		return result;
	}

	private void setupParameters_section1_xjal( Section self, TableInput tableInput ) {
		// Position 2, the same number page1 uses for its tab.
		self.p_Name = "My 2nd section";
		self.p_Position = 2;
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_section1_xjal( Section self, TableInput tableInput ) {
	}

	protected Table instantiate_table_xjal() {
		// Anonymous subclass that routes row clicks and edit clicks to Main, passing the row
		// values and their index.
		Table result = new Table( getEngine(), this, null ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293120967351634L;

			@Override public void p_onRowClick( Object[] row, int rowIndex ) {
				Main.this._table_p_onRowClick_xjal( this, row, rowIndex );
			}
			@Override public void p_onClickEditRow( Object[] row, int rowIndex ) {
				Main.this._table_p_onClickEditRow_xjal( this, row, rowIndex );
			}
		};
		return result;
	}

	private void setupParameters_table_xjal( Table self, TableInput tableInput ) {
		self.p_Settings = self._p_Settings_DefaultValue_xjal();
		// Four headers and four-entry alignment arrays, while p_NumberOfColumns is 11 and
		// p_NumberOfRows is 999. Header colour and height, row colour, column width 150, column
		// lines, sorting and custom alignment are overridden; everything else stays at the
		// default.
		self.p_headers = List.of( "Hey", "you", "there", "last" );
		self.p_InputDataColumns = self._p_InputDataColumns_DefaultValue_xjal();
		self.p_ColumnData = self._p_ColumnData_DefaultValue_xjal();
		self.p_RowData = self._p_RowData_DefaultValue_xjal();
		self.p_RowHeightHeader = 33.0;
		self.p_ColorHeader = ColorConstants.lime;
		self.p_NumberOfRows = 999;
		self.p_RowHeight = self._p_RowHeight_DefaultValue_xjal();
		self.p_RowPadding = self._p_RowPadding_DefaultValue_xjal();
		self.p_ColorRows = ColorConstants.mediumOrchid;
		self.p_ColorRows_Selected = self._p_ColorRows_Selected_DefaultValue_xjal();
		self.p_ShowRowLines = self._p_ShowRowLines_DefaultValue_xjal();
		self.p_RowLinesColor = self._p_RowLinesColor_DefaultValue_xjal();
		self.p_ShowRowControls = self._p_ShowRowControls_DefaultValue_xjal();
		self.p_NumberOfColumns = 11;
		self.p_FixedColumnWidth = self._p_FixedColumnWidth_DefaultValue_xjal();
		self.p_ColumnWidth = 150.0;
		self.p_DynamicColumnWidth = self._p_DynamicColumnWidth_DefaultValue_xjal();
		self.p_ColumnWidthArray = self._p_ColumnWidthArray_DefaultValue_xjal();
		self.p_ColumnPadding = self._p_ColumnPadding_DefaultValue_xjal();
		self.p_Formatters = self._p_Formatters_DefaultValue_xjal();
		self.p_ShowColumnsLines = true;
		self.p_ColorColumnLines = self._p_ColorColumnLines_DefaultValue_xjal();
		self.p_showDataSorting = true;
		self.p_ShowScroll = self._p_ShowScroll_DefaultValue_xjal();
		self.p_ShowSmallScroll = self._p_ShowSmallScroll_DefaultValue_xjal();
		self.p_customTextAlignment = true;
		// Data and header alignments use the same left, center, right, right sequence.
		self.p_DataAlignment = new TextAlignment[] {TextAlignment.ALIGNMENT_LEFT, TextAlignment.ALIGNMENT_CENTER, TextAlignment.ALIGNMENT_RIGHT, TextAlignment.ALIGNMENT_RIGHT};
		self.p_HeaderAlignment = new TextAlignment[] {TextAlignment.ALIGNMENT_LEFT, TextAlignment.ALIGNMENT_CENTER, TextAlignment.ALIGNMENT_RIGHT, TextAlignment.ALIGNMENT_RIGHT};
		self.p_fontSize = self._p_fontSize_DefaultValue_xjal();
		self.p_BoldColumns = self._p_BoldColumns_DefaultValue_xjal();
		self.p_BoldRows = self._p_BoldRows_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_table_xjal( Table self, TableInput tableInput ) {
	}

	protected ValueFormatter instantiate_valueFormatterAuto_xjal() {
		ValueFormatter result = new ValueFormatter( getEngine(), this, null );
		return result;
	}

	private void setupParameters_valueFormatterAuto_xjal( ValueFormatter self, TableInput tableInput ) {
		// Same parameters as valueFormatter, except that p_Symbol stays at its default and
		// normal-number rounding is set to 5 decimal places. All eleven dynamic text shapes format
		// through this instance, not through valueFormatter.
		self.p_SeparatorSystem = self._p_SeparatorSystem_DefaultValue_xjal();
		self.p_Symbol = self._p_Symbol_DefaultValue_xjal();
		self.p_Symbol_Currency = self._p_Symbol_Currency_DefaultValue_xjal();
		self.p_ShortenValue_Currency = self._p_ShortenValue_Currency_DefaultValue_xjal();
		self.p_RoundValue_Currency_DecimalPlaces = self._p_RoundValue_Currency_DecimalPlaces_DefaultValue_xjal();
		self.p_ShortenValue_Normal = self._p_ShortenValue_Normal_DefaultValue_xjal();
		self.p_RoundDecimals_Normal_DecimalPlaces = 5;
		self.p_RoundDecimals_Percentage_DecimalPlaces = self._p_RoundDecimals_Percentage_DecimalPlaces_DefaultValue_xjal();
		self.p_Symbol_Time = self._p_Symbol_Time_DefaultValue_xjal();
		self.p_ShortenValue_Time = self._p_ShortenValue_Time_DefaultValue_xjal();
		self.p_RoundValue_Time_DecimalPlaces = self._p_RoundValue_Time_DecimalPlaces_DefaultValue_xjal();
		self.p_DateFormat = self._p_DateFormat_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private void doBeforeCreate_valueFormatterAuto_xjal( ValueFormatter self, TableInput tableInput ) {
	}

	private Point _exhibition_p_PositionArrowLeft_xjal( Exhibition self ) {
		Point value;
		// Reads oval_Left's current position on every call, so moving the oval moves the left
		// arrow anchor.
		value = new Point(oval_Left.getX(),oval_Left.getY());
		return value;
	}

	private Point _exhibition_p_PositionArrowRight_xjal( Exhibition self ) {
		Point value;
		// Reads oval_Right's current position on every call, mirroring the left arrow.
		value = new Point(oval_Right.getX(),oval_Right.getY());
		return value;
	}

	private String _slider_p_TextHeader_xjal( Slider self ) {
		String value;
		// Built on each call from the formatter's current currency symbol. After button10 or
		// button11 changes the symbol, the header text follows.
		value = "Currency = " + valueFormatter.getCurrencySymbol();
		return value;
	}

	private ValueFormatter _slider_p_ValueFormatter_xjal( Slider self ) {
		ValueFormatter value;
		value = valueFormatter;
		return value;
	}

	private OL_Element_State _slider_p_State_xjal( Slider self ) {
		OL_Element_State value;
		// Maps the shared isEnabled flag, toggled by button12 and button13, to the slider state.
		// Both sliders read the same flag, so they enable and disable together.
		value = isEnabled ? OL_Element_State.ENABLED : OL_Element_State.DISABLED;
		return value;
	}

	private void _slider_p_OnClick_Disabled_xjal( Slider self ) {
		// Runs when the slider is clicked while in its disabled state, and only writes a fixed
		// trace line.
		traceln("safdsw");
	}

	private String _slider1_p_TextHeader_xjal( Slider self ) {
		String value;
		value = "Currency = " + valueFormatter.getCurrencySymbol();
		return value;
	}

	private ValueFormatter _slider1_p_ValueFormatter_xjal( Slider self ) {
		ValueFormatter value;
		value = valueFormatter;
		return value;
	}

	private OL_Element_State _slider1_p_State_xjal( Slider self ) {
		OL_Element_State value;
		value = isEnabled ? OL_Element_State.ENABLED : OL_Element_State.DISABLED;
		return value;
	}

	private void _slider1_p_OnClick_Disabled_xjal( Slider self ) {
		traceln("safdsw");
	}

	private void _table_p_onRowClick_xjal( Table self, Object[] row, int rowIndex ) {
		// Prints only the first cell of the clicked row, through toString, together with the row
		// index.
		traceln("selected row " + rowIndex + " with data " + row[0].toString());
	}

	private void _table_p_onClickEditRow_xjal( Table self, Object[] row, int rowIndex ) {
		// Writes the index of the row whose edit control was clicked. The row values are not used.
		traceln("clicked edit on row " + rowIndex);
	}

	/**
	 * Shared enable flag, set true by setupPlainVariables_Main_xjal and read by both slider state
	 * callbacks.
	 */
	public boolean isEnabled;

	/**
	 * Sample numbers shown by text through text10, formatted by valueFormatterAuto. Their initial
	 * values span magnitudes from 0.123456 up to 123456789123.123, so the displayed strings cover
	 * each size range.
	 */
	public double normallarge;

	public double kValueLarge;

	public double mValueLarge;

	public double normalMedium;

	public double normalSmall;

	public double normalTiny;

	public double bValue;

	public double kValueMedium;

	public double kValueSmall;

	public double mValueMedium;

	public double mValueSmall;

	private double _datasetUpdateTime_xjal() {
		// Returns the current model time.
		return time();
	}

	/**
	 * A single named view area at the origin, 1920 wide and 1080 high.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1920.0, 1080.0);
	
	@MireMexInternalCodegenAPI
	@Override
	public int getViewAreas(Map<String,ViewArea> output) {
		// A null map only counts. The method still returns 1 plus the superclass count without
		// storing anything.
		if(output != null) {
			output.put("_origin_VA", _origin_VA);
		}
		return 1+super.getViewAreas(output);
	}

	/**
	 * Every button font field refers to this one Font instance, and every text font field to
	 * _text_Font. They stay identical unless one of these lines is changed on its own.
	 */
	@MireMexInternalCodegenAPI protected static final Font _button2_Font = new Font( "Dialog", Font.PLAIN, 11 );
	@MireMexInternalCodegenAPI protected static final Font _button3_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button4_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button5_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button6_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button7_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button8_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button1_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button9_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button10_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button11_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button12_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button13_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button14_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button15_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button16_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button17_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button18_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _button19_Font = Main._button2_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Font = new Font( "SansSerif", Font.PLAIN, 10 );
	@MireMexInternalCodegenAPI protected static final Font _text1_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text2_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text3_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text4_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text5_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text6_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text7_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text8_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text9_Font = Main._text_Font;
	@MireMexInternalCodegenAPI protected static final Font _text10_Font = Main._text_Font;

	/**
	 * Integer ids for the shapes, from 1 to 52, with _SHAPE_NEXT_ID_xjal holding 53 as the next
	 * free id. Buttons pass their id to executeShapeControlAction, so a new button needs a
	 * distinct id here and a matching case there.
	 */
	@MireMexInternalCodegenAPI protected static final int _uIStructure_presentation = 1;
	@MireMexInternalCodegenAPI protected static final int _page_presentation = 2;
	@MireMexInternalCodegenAPI protected static final int _dialog_presentation = 3;
	@MireMexInternalCodegenAPI protected static final int _image = 4;
	@MireMexInternalCodegenAPI protected static final int _floatingActionButton_presentation = 5;
	@MireMexInternalCodegenAPI protected static final int _snackbar_Sliding_presentation = 6;
	@MireMexInternalCodegenAPI protected static final int _snackbar_Static_presentation = 7;
	@MireMexInternalCodegenAPI protected static final int _sheet_presentation = 8;
	@MireMexInternalCodegenAPI protected static final int _snackbar_OnSheet_presentation = 9;
	@MireMexInternalCodegenAPI protected static final int _rec_Slot1 = 10;
	@MireMexInternalCodegenAPI protected static final int _rec_Slot2 = 11;
	@MireMexInternalCodegenAPI protected static final int _rec_Slot3 = 12;
	@MireMexInternalCodegenAPI protected static final int _rec_Slot4 = 13;
	@MireMexInternalCodegenAPI protected static final int _pop_AgentsTest_presentation = 14;
	@MireMexInternalCodegenAPI protected static final int _exhibition_presentation = 15;
	@MireMexInternalCodegenAPI protected static final int _oval_Left = 16;
	@MireMexInternalCodegenAPI protected static final int _oval_Right = 17;
	@MireMexInternalCodegenAPI protected static final int _slider_presentation = 18;
	@MireMexInternalCodegenAPI protected static final int _slider1_presentation = 19;
	@MireMexInternalCodegenAPI protected static final int _page1_presentation = 20;
	@MireMexInternalCodegenAPI protected static final int _table_presentation = 21;
	@MireMexInternalCodegenAPI protected static final int _text = 22;
	@MireMexInternalCodegenAPI protected static final int _text1 = 23;
	@MireMexInternalCodegenAPI protected static final int _text2 = 24;
	@MireMexInternalCodegenAPI protected static final int _text3 = 25;
	@MireMexInternalCodegenAPI protected static final int _text4 = 26;
	@MireMexInternalCodegenAPI protected static final int _text5 = 27;
	@MireMexInternalCodegenAPI protected static final int _text6 = 28;
	@MireMexInternalCodegenAPI protected static final int _text7 = 29;
	@MireMexInternalCodegenAPI protected static final int _text8 = 30;
	@MireMexInternalCodegenAPI protected static final int _text9 = 31;
	@MireMexInternalCodegenAPI protected static final int _text10 = 32;
	@MireMexInternalCodegenAPI protected static final int _button2 = 33;
	@MireMexInternalCodegenAPI protected static final int _button3 = 34;
	@MireMexInternalCodegenAPI protected static final int _button4 = 35;
	@MireMexInternalCodegenAPI protected static final int _button5 = 36;
	@MireMexInternalCodegenAPI protected static final int _button6 = 37;
	@MireMexInternalCodegenAPI protected static final int _button7 = 38;
	@MireMexInternalCodegenAPI protected static final int _button8 = 39;
	@MireMexInternalCodegenAPI protected static final int _button = 40;
	@MireMexInternalCodegenAPI protected static final int _button1 = 41;
	@MireMexInternalCodegenAPI protected static final int _button9 = 42;
	@MireMexInternalCodegenAPI protected static final int _button10 = 43;
	@MireMexInternalCodegenAPI protected static final int _button11 = 44;
	@MireMexInternalCodegenAPI protected static final int _button12 = 45;
	@MireMexInternalCodegenAPI protected static final int _button13 = 46;
	@MireMexInternalCodegenAPI protected static final int _button14 = 47;
	@MireMexInternalCodegenAPI protected static final int _button15 = 48;
	@MireMexInternalCodegenAPI protected static final int _button16 = 49;
	@MireMexInternalCodegenAPI protected static final int _button17 = 50;
	@MireMexInternalCodegenAPI protected static final int _button18 = 51;
	@MireMexInternalCodegenAPI protected static final int _button19 = 52;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 53;

	/**
	 * Button shapes built in _createPersistentElementsBP0_xjal during construction. The embedded
	 * presentation fields further down are built only in doCreate.
	 */
	protected ShapeButton button2;
	protected ShapeButton button3;
	protected ShapeButton button4;
	protected ShapeButton button5;
	protected ShapeButton button6;
	protected ShapeButton button7;
	protected ShapeButton button8;
	protected ShapeButton button;
	protected ShapeButton button1;
	protected ShapeButton button9;
	protected ShapeButton button10;
	protected ShapeButton button11;
	protected ShapeButton button12;
	protected ShapeButton button13;
	protected ShapeButton button14;
	protected ShapeButton button15;
	protected ShapeButton button16;
	protected ShapeButton button17;
	protected ShapeButton button18;
	protected ShapeButton button19;
	protected ShapeEmbeddedObjectPresentation uIStructure_presentation;
	protected ShapeEmbeddedObjectPresentation page_presentation;
	protected ShapeEmbeddedObjectPresentation dialog_presentation;
	protected ShapeImage image;
	protected ShapeEmbeddedObjectPresentation floatingActionButton_presentation;
	protected ShapeEmbeddedObjectPresentation snackbar_Sliding_presentation;
	protected ShapeEmbeddedObjectPresentation snackbar_Static_presentation;
	protected ShapeEmbeddedObjectPresentation sheet_presentation;
	protected ShapeEmbeddedObjectPresentation snackbar_OnSheet_presentation;
	protected ShapeRectangle rec_Slot1;
	protected ShapeRectangle rec_Slot2;
	protected ShapeRectangle rec_Slot3;
	protected ShapeRectangle rec_Slot4;
	protected ShapeAgentPopulationGroup pop_AgentsTest_presentation;
	protected ShapeEmbeddedObjectPresentation exhibition_presentation;
	protected ShapeOval oval_Left;
	protected ShapeOval oval_Right;
	protected ShapeEmbeddedObjectPresentation slider_presentation;
	protected ShapeEmbeddedObjectPresentation slider1_presentation;
	protected ShapeEmbeddedObjectPresentation page1_presentation;
	protected ShapeEmbeddedObjectPresentation table_presentation;
	protected ShapeText text;
	protected ShapeText text1;
	protected ShapeText text2;
	protected ShapeText text3;
	protected ShapeText text4;
	protected ShapeText text5;
	protected ShapeText text6;
	protected ShapeText text7;
	protected ShapeText text8;
	protected ShapeText text9;
	protected ShapeText text10;

	/**
	 * The one drawing level. _getLevels_xjal wraps it in a single-element array that getLevels
	 * returns.
	 */
	protected Level level;

	private Level[] _getLevels_xjal;

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;


	@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() { return true; }

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent ) {
		// True for the same thirteen components that have presentation shapes and animation
		// settings. Other agents go to the superclass.
		if( agent == uIStructure ) return true;
		if( agent == page ) return true;
		if( agent == dialog ) return true;
		if( agent == floatingActionButton ) return true;
		if( agent == snackbar_Sliding ) return true;
		if( agent == snackbar_Static ) return true;
		if( agent == sheet ) return true;
		if( agent == snackbar_OnSheet ) return true;
		if( agent == exhibition ) return true;
		if( agent == slider ) return true;
		if( agent == slider1 ) return true;
		if( agent == page1 ) return true;
		if( agent == table ) return true;
		return super.isEmbeddedAgentPresentationVisible( agent );
	}

	@MireMexInternalCodegenAPI private void _initialize_level_xjal() {
		// Adds every persistent shape to the level. It runs in doCreate after
		// _createPersistentElementsAP0_xjal because the embedded presentations in this array are
		// still null during construction.
		level.addAll(new LevelElement[] {uIStructure_presentation, page_presentation, dialog_presentation, image, floatingActionButton_presentation, button2, snackbar_Sliding_presentation, button3, snackbar_Static_presentation, button4, button5, button6, sheet_presentation, button7, snackbar_OnSheet_presentation, button8, rec_Slot1, rec_Slot2, rec_Slot3, rec_Slot4, pop_AgentsTest_presentation, exhibition_presentation, oval_Left, oval_Right, button, button1, button9, button10, slider_presentation, slider1_presentation, button11, button12, button13, page1_presentation, table_presentation, button14, button15, button16, button17, button18, button19, text, text1, text2, text3, text4, text5, text6, text7, text8, text9, text10});
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction( int shape, int index ) {
		// Dispatches on the id each button passes. These cases ignore index, which is only
		// forwarded to the superclass for ids not listed.
		switch( shape ) {
			case _button2 : {
				ShapeButton self = button2;
				// The boolean argument varies by call: true for both sliding-snackbar buttons and
				// for button5, false for button4 and button8.
				snackbar_Sliding.showSnackbar( "some sliding snackbar that is custom and should show a button", true );
				break;
			}
			case _button3 : {
				ShapeButton self = button3;
				// Goes through the page's own default snackbar rather than one of the three
				// snackbar components.
				page.showDefaultSnackbar( "dsdjhfdwkfedwfkwdfj wdkfjdwfjwdfklwdjfedwklfj ewklfjedwflkdwjf lkdw fjkwdlf jwdlkf jdw" );
				break;
			}
			case _button4 : {
				ShapeButton self = button4;
				snackbar_Static.showSnackbar( "some static snackbar that is custom and should not show a button but be on top of all things", false );
				break;
			}
			case _button5 : {
				ShapeButton self = button5;
				snackbar_Static.showSnackbar( "some other static text, does it adjust correctly with a button?", true );
				break;
			}
			case _button6 : {
				ShapeButton self = button6;
				snackbar_Sliding.showSnackbar( "some sliding snackbar that is custom with some NEW text now adjusted and should show a button", true );
				break;
			}
			case _button7 : {
				ShapeButton self = button7;
				// Shows the sheet, passing the first page component as the argument.
				sheet.showSheet(page);	
				break;
			}
			case _button8 : {
				ShapeButton self = button8;
				snackbar_OnSheet.showSnackbar( "Am I visible above the sheet?", false );
				break;
			}
			case _button : {
				ShapeButton self = button;
				// Each call creates, starts and returns a new population member, which the
				// exhibition then animates. Each click of this button grows pop_AgentsTest by
				// three.
				exhibition.addAnimation(add_pop_AgentsTest());	
				exhibition.addAnimation(add_pop_AgentsTest());	
				exhibition.addAnimation(add_pop_AgentsTest());	
				break;
			}
			case _button1 : {
				ShapeButton self = button1;
				// Clears the exhibition's animations. Members added by the button above stay in
				// pop_AgentsTest, because nothing here removes them.
				exhibition.removeAllAnimations();
				break;
			}
			case _button9 : {
				ShapeButton self = button9;
				// Adds three started members without passing them to the exhibition, unlike
				// button.
				add_pop_AgentsTest();	
				add_pop_AgentsTest();	
				add_pop_AgentsTest();	
				break;
			}
			case _button10 : {
				ShapeButton self = button10;
				valueFormatter.setCurrencySymbol("\u20ac");
				// Setting the slider to its own current value leaves the value unchanged but runs
				// its setter again after the symbol change.
				slider.setValue(slider.getValue());
				break;
			}
			case _button11 : {
				ShapeButton self = button11;
				valueFormatter.setCurrencySymbol("$");
				slider.setValue(slider.getValue());
				break;
			}
			case _button12 : {
				ShapeButton self = button12;
				// Only flips the flag. The sliders pick it up the next time they evaluate p_State.
				isEnabled = false;
				break;
			}
			case _button13 : {
				ShapeButton self = button13;
				isEnabled = true;
				break;
			}
			case _button14 : {
				ShapeButton self = button14;
				// Four inner lists of six strings each, matched by four header names, four header
				// alignments, four data alignments and four widths, all passed to the
				// five-argument updateColumns.
				List<List<Object>> data = new ArrayList<>();
				data.add(List.of("111h", "222h", "444h", "555h", "666h", "777h"));
				data.add(List.of("111y", "222y", "444y", "555y", "666y", "777y"));
				data.add(List.of("111t", "222t", "444t", "555t", "666t", "777t"));
				data.add(List.of("111l", "222l", "444l", "555l", "666l", "777l"));
				
				TextAlignment[] headerAlignments = {TextAlignment.ALIGNMENT_RIGHT, TextAlignment.ALIGNMENT_RIGHT, TextAlignment.ALIGNMENT_RIGHT, TextAlignment.ALIGNMENT_RIGHT};
				TextAlignment[] dataAlignments = {TextAlignment.ALIGNMENT_LEFT, TextAlignment.ALIGNMENT_LEFT, TextAlignment.ALIGNMENT_LEFT, TextAlignment.ALIGNMENT_LEFT};
				double[] colWidths ={100, 120, 130, 200};
				table.updateColumns(List.of("Oh,", "a new", "table", "cool"), data, headerAlignments, dataAlignments, colWidths);
				break;
			}
			case _button15 : {
				ShapeButton self = button15;
				table.panRight();	
				break;
			}
			case _button16 : {
				ShapeButton self = button16;
				table.panLeft();
				break;
			}
			case _button17 : {
				ShapeButton self = button17;
				// Pans by 11 in one call; 11 is also the p_NumberOfColumns value given to this
				// table.
				table.panRightBy(11);
				break;
			}
			case _button18 : {
				ShapeButton self = button18;
				table.panLeftBy(11);
				break;
			}
			case _button19 : {
				ShapeButton self = button19;
				// Four lists of seven strings with the original four headers, passed through the
				// two-argument updateColumns, which takes no alignments or widths.
				List<List<Object>>data = new ArrayList<>();
				data.add(List.of("111h", "222h", "333h", "444h", "555h", "666h", "777h"));
				data.add(List.of("111y", "222y", "333y", "444y", "555y", "666y", "777y"));
				data.add(List.of("111t", "222t", "333t", "444t", "555t", "666t", "777t"));
				data.add(List.of("111l", "222l", "333l", "444l", "555l", "666l", "777l"));
				table.updateColumns(List.of("Hey", "you", "there", "last"), data);
				break;
			}
			default:
				// Ids not handled here, including non-button shapes, go to the superclass.
				super.executeShapeControlAction( shape, index );
		}
	}

	@MireMexInternalCodegenAPI
	@SuppressWarnings(value = {"Convert2Lambda", "Anonymous2MethodRef"})
	protected ShapeEmbeddedObjectPresentation _pop_AgentsTest_presentation_createShapeWithStaticProperties_xjal( Agent agent, int index ) {
		// One presentation shape per population member, built with the same fixed numeric
		// arguments for each and bound to the given agent. index is not used.
		ShapeEmbeddedObjectPresentation shape = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, false, true, agent );
		return shape;
	}

	@MireMexInternalCodegenAPI private void _text_SetDynamicParams_xjal( ShapeText shape ) {
		// Called from text's updateDynamicProperties before the superclass update, so the shape
		// shows the current normallarge each time it refreshes.
		shape.setText( valueFormatterAuto.formatValue(normallarge) );
	}

	@MireMexInternalCodegenAPI private void _text1_SetDynamicParams_xjal( ShapeText shape ) {
		// Same pattern for kValueSmall. Each text shape is paired with exactly one sample field.
		shape.setText( valueFormatterAuto.formatValue(kValueSmall) );
	}

	@MireMexInternalCodegenAPI private void _text2_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(mValueLarge) );
	}

	@MireMexInternalCodegenAPI private void _text3_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(normalSmall) );
	}

	@MireMexInternalCodegenAPI private void _text4_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(normalTiny) );
	}

	@MireMexInternalCodegenAPI private void _text5_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(normalMedium) );
	}

	@MireMexInternalCodegenAPI private void _text6_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(bValue) );
	}

	@MireMexInternalCodegenAPI private void _text7_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(kValueMedium) );
	}

	@MireMexInternalCodegenAPI private void _text8_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(kValueLarge) );
	}

	@MireMexInternalCodegenAPI private void _text9_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(mValueMedium) );
	}

	@MireMexInternalCodegenAPI private void _text10_SetDynamicParams_xjal( ShapeText shape ) {
		shape.setText( valueFormatterAuto.formatValue(mValueSmall) );
	}

	public Level[] getLevels() {
		// Returns the array built in instantiatePersistentElements_xjal, and null before that has
		// run.
		return _getLevels_xjal;
	}

	@MireMexInternalCodegenAPI private void _createPersistentElementsBP0_xjal() {
		// Each button's action calls executeShapeControlAction with its own id and index 0, so
		// click behaviour lives in one switch rather than in these anonymous classes.
		button2 = new ShapeButton( this, true, 1420.00000D, 900.00000D, 170.00000D, 30.00000D, ColorConstants.controlDefault, true, _button2_Font, "show custom sliding snackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763494942981L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button2, 0 );
			}
		};
		button3 = new ShapeButton( this, true, 870.00000D, 980.00000D, 170.00000D, 30.00000D, ColorConstants.controlDefault, true, _button3_Font, "show defaultsnackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763494877253L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button3, 0 );
			}
		};
		button4 = new ShapeButton( this, true, 1420.00000D, 930.00000D, 170.00000D, 30.00000D, ColorConstants.controlDefault, true, _button4_Font, "show custom static snackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763495206209L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button4, 0 );
			}
		};
		button5 = new ShapeButton( this, true, 1600.00000D, 930.00000D, 170.00000D, 30.00000D, ColorConstants.controlDefault, true, _button5_Font, "show custom static snackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763500464405L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button5, 0 );
			}
		};
		button6 = new ShapeButton( this, true, 1600.00000D, 900.00000D, 170.00000D, 30.00000D, ColorConstants.controlDefault, true, _button6_Font, "show custom sliding snackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763500448021L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button6, 0 );
			}
		};
		button7 = new ShapeButton( this, true, 1760.00000D, 780.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button7_Font, "show sheet" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763429166402L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button7, 0 );
			}
		};
		// Placed at y 3360, far below the origin view area, in the sheet's region. It is one of
		// the two shapes handed to the sheet as p_Shapes.
		button8 = new ShapeButton( this, true, 1440.00000D, 3360.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button8_Font, "show sheet snackbar" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763429144917L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button8, 0 );
			}
		};
		button = new ShapeButton( this, true, 520.00000D, 540.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button_Font, "button" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763747850562L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button, 0 );
			}
		};
		button1 = new ShapeButton( this, true, 810.00000D, 540.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button1_Font, "clear all" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763746883842L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button1, 0 );
			}
		};
		button9 = new ShapeButton( this, true, 640.00000D, 540.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button9_Font, "button" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763752107078L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button9, 0 );
			}
		};
		button10 = new ShapeButton( this, true, 380.00000D, 180.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button10_Font, "change to \u20ac" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763433032006L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button10, 0 );
			}
		};
		button11 = new ShapeButton( this, true, 500.00000D, 180.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button11_Font, "change to $" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763429160977L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button11, 0 );
			}
		};
		button12 = new ShapeButton( this, true, 320.00000D, 400.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button12_Font, "disable" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763411323986L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button12, 0 );
			}
		};
		button13 = new ShapeButton( this, true, 320.00000D, 440.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button13_Font, "enable" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763411336194L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button13, 0 );
			}
		};
		button14 = new ShapeButton( this, true, 1550.00000D, 190.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button14_Font, "new table data" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125597550610L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button14, 0 );
			}
		};
		button15 = new ShapeButton( this, true, 1670.00000D, 190.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button15_Font, "-> pan right" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125547199574L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button15, 0 );
			}
		};
		button16 = new ShapeButton( this, true, 1430.00000D, 190.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button16_Font, "<- pan left" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125551392834L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button16, 0 );
			}
		};
		button17 = new ShapeButton( this, true, 1780.00000D, 190.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button17_Font, ">>" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125552457750L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button17, 0 );
			}
		};
		button18 = new ShapeButton( this, true, 1320.00000D, 190.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button18_Font, "<<" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125552442438L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button18, 0 );
			}
		};
		button19 = new ShapeButton( this, true, 1550.00000D, 150.00000D, 100.00000D, 30.00000D, ColorConstants.controlDefault, true, _button19_Font, "add table data" ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293125601987841L;

			@MireMexInternalCodegenAPI public void action() {
				Main.this.executeShapeControlAction( Main._button19, 0 );
			}
		};
		// Image loaded from a resource folder and file list. The dialog and the floating action
		// button both reference this one shape.
		image = new ShapeImage( this, SHAPE_DRAW_2D3D, true, -310.00000D, -140.00000D, 0.00000D, 0.00000D, 62.00000D, 58.00000D, "/dorvivo/", new String[] {"library_logo_16x16.png"} );
		// Slot rectangles for the exhibition's p_Positions. All share size and style and differ
		// only in their first coordinate.
		rec_Slot1 = new ShapeRectangle( SHAPE_DRAW_2D3D, true, 500.00000D, 400.00000D, 0.00000D, 0.00000D, ColorConstants.cyan, null, 80.00000D, 60.00000D, 10.00000D, 1.00000D, LINE_STYLE_DASHED );
		rec_Slot2 = new ShapeRectangle( SHAPE_DRAW_2D3D, true, 620.00000D, 400.00000D, 0.00000D, 0.00000D, ColorConstants.cyan, null, 80.00000D, 60.00000D, 10.00000D, 1.00000D, LINE_STYLE_DASHED );
		rec_Slot3 = new ShapeRectangle( SHAPE_DRAW_2D3D, true, 730.00000D, 400.00000D, 0.00000D, 0.00000D, ColorConstants.cyan, null, 80.00000D, 60.00000D, 10.00000D, 1.00000D, LINE_STYLE_DASHED );
		rec_Slot4 = new ShapeRectangle( SHAPE_DRAW_2D3D, true, 830.00000D, 400.00000D, 0.00000D, 0.00000D, ColorConstants.cyan, null, 80.00000D, 60.00000D, 10.00000D, 1.00000D, LINE_STYLE_DASHED );
		// The two ovals serve as arrow anchors. The exhibition reads their current getX and getY
		// each time it asks for an arrow position.
		oval_Left = new ShapeOval( SHAPE_DRAW_2D3D, true, 480.00000D, 430.00000D, 0.00000D, 0.00000D, ColorConstants.black, ColorConstants.white, 5.00000D, 5.00000D, 10.00000D, 1.00000D, LINE_STYLE_SOLID );
		oval_Right = new ShapeOval( SHAPE_DRAW_2D3D, true, 930.00000D, 430.00000D, 0.00000D, 0.00000D, ColorConstants.black, ColorConstants.white, 5.00000D, 5.00000D, 10.00000D, 1.00000D, LINE_STYLE_SOLID );
		// The placeholder "text" is replaced by the formatted value on each dynamic update.
		// Columns at 140, 305 and 460 hold the plain, thousand-range and million-range values,
		// with rows at 535 to 595 going from tiny to large, plus bValue at 655.
		text = new ShapeText( SHAPE_DRAW_2D, true, 140.00000D, 595.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124189554758L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text1 = new ShapeText( SHAPE_DRAW_2D, true, 305.00000D, 555.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text1_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124189620241L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text1_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text2 = new ShapeText( SHAPE_DRAW_2D, true, 460.00000D, 595.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text2_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124189575509L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text2_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text3 = new ShapeText( SHAPE_DRAW_2D, true, 140.00000D, 555.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text3_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188244305L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text3_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text4 = new ShapeText( SHAPE_DRAW_2D, true, 140.00000D, 535.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text4_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188249105L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text4_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text5 = new ShapeText( SHAPE_DRAW_2D, true, 140.00000D, 575.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text5_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188261382L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text5_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text6 = new ShapeText( SHAPE_DRAW_2D, true, 140.00000D, 655.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text6_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188313857L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text6_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text7 = new ShapeText( SHAPE_DRAW_2D, true, 305.00000D, 575.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text7_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188249430L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text7_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text8 = new ShapeText( SHAPE_DRAW_2D, true, 305.00000D, 595.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text8_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188248405L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text8_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text9 = new ShapeText( SHAPE_DRAW_2D, true, 460.00000D, 575.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text9_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188572758L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text9_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
		text10 = new ShapeText( SHAPE_DRAW_2D, true, 460.00000D, 555.00000D, 0.00000D, 0.00000D, ColorConstants.black, "text", _text10_Font, ALIGNMENT_LEFT ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637293124188572673L;

			@java.lang.Override
			public void updateDynamicProperties() {
				Main.this._text10_SetDynamicParams_xjal( this );
				super.updateDynamicProperties();
			}
		};
	}

	@MireMexInternalCodegenAPI private void _createPersistentElementsAP0_xjal() {
		// Created in doCreate rather than during construction, with no embedded object yet.
		// _createPersistentElementsBS0_xjal binds each one to its component at the end of
		// doCreate.
		uIStructure_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, false, true, null );
		page_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, false, true, null );
		dialog_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 1200.00000D, 0.00000D, 0.00000D, false, true, null );
		floatingActionButton_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 1640.00000D, 1020.00000D, 0.00000D, 0.00000D, false, true, null );
		snackbar_Sliding_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 950.00000D, 880.00000D, 0.00000D, 0.00000D, false, true, null );
		snackbar_Static_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 960.00000D, 950.00000D, 0.00000D, 0.00000D, false, true, null );
		sheet_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, false, true, null );
		snackbar_OnSheet_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 1000.00000D, 3460.00000D, 0.00000D, 0.00000D, false, true, null );
		// Population group whose per-member shape factory delegates to Main, so each Agent_Test
		// gets its shape from _pop_AgentsTest_presentation_createShapeWithStaticProperties_xjal.
		pop_AgentsTest_presentation = new ShapeAgentPopulationGroup( this, SHAPE_DRAW_2D3D, true, pop_AgentsTest ) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292763750731013L;

			public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal( Agent agent, int index ) {
				ShapeEmbeddedObjectPresentation result = Main.this._pop_AgentsTest_presentation_createShapeWithStaticProperties_xjal( agent, index );
				return result;
			}
		};
		exhibition_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, false, true, null );
		slider_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 410.00000D, 350.00000D, 0.00000D, 0.00000D, false, true, null );
		slider1_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 150.00000D, 350.00000D, 0.00000D, 0.00000D, false, true, null );
		page1_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 2380.00000D, 160.00000D, 0.00000D, 0.00000D, false, true, null );
		table_presentation = new ShapeEmbeddedObjectPresentation( this, SHAPE_DRAW_2D3D, true, 1130.00000D, 220.00000D, 0.00000D, 0.00000D, false, true, null );
	}

	@MireMexInternalCodegenAPI private void _createPersistentElementsBS0_xjal() {
		// Binds each presentation to the component with the matching name. The second block
		// repeats the same bindings, so the end state equals that after the first block.
		uIStructure_presentation.setEmbeddedObject_xjal( uIStructure );
		page_presentation.setEmbeddedObject_xjal( page );
		dialog_presentation.setEmbeddedObject_xjal( dialog );
		floatingActionButton_presentation.setEmbeddedObject_xjal( floatingActionButton );
		snackbar_Sliding_presentation.setEmbeddedObject_xjal( snackbar_Sliding );
		snackbar_Static_presentation.setEmbeddedObject_xjal( snackbar_Static );
		sheet_presentation.setEmbeddedObject_xjal( sheet );
		snackbar_OnSheet_presentation.setEmbeddedObject_xjal( snackbar_OnSheet );
		exhibition_presentation.setEmbeddedObject_xjal( exhibition );
		slider_presentation.setEmbeddedObject_xjal( slider );
		slider1_presentation.setEmbeddedObject_xjal( slider1 );
		page1_presentation.setEmbeddedObject_xjal( page1 );
		table_presentation.setEmbeddedObject_xjal( table );
		uIStructure_presentation.setEmbeddedObject_xjal( uIStructure );
		page_presentation.setEmbeddedObject_xjal( page );
		dialog_presentation.setEmbeddedObject_xjal( dialog );
		floatingActionButton_presentation.setEmbeddedObject_xjal( floatingActionButton );
		snackbar_Sliding_presentation.setEmbeddedObject_xjal( snackbar_Sliding );
		snackbar_Static_presentation.setEmbeddedObject_xjal( snackbar_Static );
		sheet_presentation.setEmbeddedObject_xjal( sheet );
		snackbar_OnSheet_presentation.setEmbeddedObject_xjal( snackbar_OnSheet );
		exhibition_presentation.setEmbeddedObject_xjal( exhibition );
		slider_presentation.setEmbeddedObject_xjal( slider );
		slider1_presentation.setEmbeddedObject_xjal( slider1 );
		page1_presentation.setEmbeddedObject_xjal( page1 );
		table_presentation.setEmbeddedObject_xjal( table );
	}

	private void instantiatePersistentElements_xjal() {
		// Creates the level and the levels array before the buttons, texts, image, slots and ovals
		// are built.
		level = new Level( this, "level", SHAPE_DRAW_2D3D, 0.00000D, true, true );
		_getLevels_xjal = new Level[] {level};
		_createPersistentElementsBP0_xjal();
	}

	/**
	 * Returns a group of shapes which visual properties represent the state of the agent of this class.
	 * If no presentation is defined <code>null</code> is returned.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	/**
	 * Returns a group of shapes which visual properties represent the image of the agent of this class in the parent agent.
	 * If no icon is defined <code>null</code> is returned.
	 */
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	/**
	 * Instantiates the agent of this class.
	 * This constructor is for internal use only.
	 */
	public Main( Engine engine, Agent owner, AgentList<? extends Main> ownerPopulation ) {
		// The raw AgentList cast lets the typed population reach the superclass constructor. After
		// it, all component objects and persistent shapes are built, but parameters are not set
		// until doCreate.
		super( engine, owner, (AgentList) ownerPopulation );
		instantiateBaseStructureThis_xjal();
	}

	@Override @MireMexInternalCodegenAPI public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// setupReferences_xjal is empty, so an owner change only runs the superclass handling.
		setupReferences_xjal();
	}

	@Override @MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}

	/**
	 * Order: component objects first, then the level and persistent shapes, then references.
	 * Parameters are assigned later in doCreate, so these objects hold only their own field
	 * defaults until then.
	 */
	@MireMexInternalCodegenAPI private void instantiateBaseStructureThis_xjal() {
		uIStructure = instantiate_uIStructure_xjal();
		page = instantiate_page_xjal();
		dialog = instantiate_dialog_xjal();
		floatingActionButton = instantiate_floatingActionButton_xjal();
		snackbar_Sliding = instantiate_snackbar_Sliding_xjal();
		snackbar_Static = instantiate_snackbar_Static_xjal();
		sheet = instantiate_sheet_xjal();
		snackbar_OnSheet = instantiate_snackbar_OnSheet_xjal();
		exhibition = instantiate_exhibition_xjal();
		valueFormatter = instantiate_valueFormatter_xjal();
		slider = instantiate_slider_xjal();
		slider1 = instantiate_slider1_xjal();
		section = instantiate_section_xjal();
		page1 = instantiate_page1_xjal();
		section1 = instantiate_section1_xjal();
		table = instantiate_table_xjal();
		valueFormatterAuto = instantiate_valueFormatterAuto_xjal();
		instantiatePersistentElements_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI private void setupReferences_xjal() {
	}

	/**
	 * Leaves every component and shape field null. Only the engine constructor or
	 * instantiateBaseStructure_xjal builds them.
	 */
	public Main() {
	}

	@MireMexInternalCodegenAPI private void instantiatePopulations_xjal() {
		// fill the population up to its initial size of 3 agents
		int count = 3;
		int i;
		// Starts at the current size, so it fills the population up to three rather than adding
		// three. From 0 it creates indices 0, 1 and 2; from 3 or more it creates nothing, which is
		// why the second call in doCreate adds no agents.
		for( i = pop_AgentsTest.size(); i < count; i++ ) {
			instantiate_pop_AgentsTest_xjal( i );
		}
	}

	@Override @MireMexInternalCodegenAPI public void doCreate() {
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_Main_xjal();
		Map<String,Set<?>> usdMapping = (Map<String,Set<?>>)((ExtRootModelAgent)getRootAgent().ext( ExtRootModelAgent.class )).getCustomObject("UsdCollections", () -> new LinkedHashMap<String,Set<?>>());
		// Presentation shapes for components must exist before the level is filled and before the
		// sheet's parameters reference snackbar_OnSheet_presentation.
		_createPersistentElementsAP0_xjal();
		_initialize_level_xjal();
		// The level is initialized only once it holds every shape, and is then wrapped as the sole
		// content of the top-level presentation group.
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup( this, true, 0.00000D, 0.00000D, 0.00000D, 0.00000D, new Object[] {level} );
		instantiatePopulations_xjal();
		// Icon shapes come from element descriptors stored under the "dorvivo.Main.icon" key, with
		// zero offsets.
		icon = new ShapeModelElementsGroup( this, (ModelElementDescriptor[])getElementProperty( "dorvivo.Main.icon", "modelElementDescriptors" ), new Object[] {} );
		icon.setIconOffsets( 0.00000D, 0.00000D );
		double x = 500.00000D;
		double y = 500.00000D;
		double z = 0.00000D;
		// Space extent 500 by 500 by 0, with steps disabled and both network and layout
		// user-defined, before any component is created.
		setupSpace( x, y, z );
		disableSteps();
		setNetworkUserDefined();
		setLayoutType( LAYOUT_USER_DEFINED );
		// Each component goes through the same three steps in field order: assign parameters,
		// apply pre-create settings, create as embedded. page reads section before section is
		// created, so at that point it only receives the object reference.
		setupParameters_uIStructure_xjal( uIStructure, null );
		doBeforeCreate_uIStructure_xjal( uIStructure, null );
		uIStructure.createAsEmbedded();
		setupParameters_page_xjal( page, null );
		doBeforeCreate_page_xjal( page, null );
		page.createAsEmbedded();
		setupParameters_dialog_xjal( dialog, null );
		doBeforeCreate_dialog_xjal( dialog, null );
		dialog.createAsEmbedded();
		setupParameters_floatingActionButton_xjal( floatingActionButton, null );
		doBeforeCreate_floatingActionButton_xjal( floatingActionButton, null );
		floatingActionButton.createAsEmbedded();
		setupParameters_snackbar_Sliding_xjal( snackbar_Sliding, null );
		doBeforeCreate_snackbar_Sliding_xjal( snackbar_Sliding, null );
		snackbar_Sliding.createAsEmbedded();
		setupParameters_snackbar_Static_xjal( snackbar_Static, null );
		doBeforeCreate_snackbar_Static_xjal( snackbar_Static, null );
		snackbar_Static.createAsEmbedded();
		setupParameters_sheet_xjal( sheet, null );
		doBeforeCreate_sheet_xjal( sheet, null );
		sheet.createAsEmbedded();
		setupParameters_snackbar_OnSheet_xjal( snackbar_OnSheet, null );
		doBeforeCreate_snackbar_OnSheet_xjal( snackbar_OnSheet, null );
		snackbar_OnSheet.createAsEmbedded();
		setupParameters_exhibition_xjal( exhibition, null );
		doBeforeCreate_exhibition_xjal( exhibition, null );
		exhibition.createAsEmbedded();
		setupParameters_valueFormatter_xjal( valueFormatter, null );
		doBeforeCreate_valueFormatter_xjal( valueFormatter, null );
		valueFormatter.createAsEmbedded();
		setupParameters_slider_xjal( slider, null );
		doBeforeCreate_slider_xjal( slider, null );
		slider.createAsEmbedded();
		setupParameters_slider1_xjal( slider1, null );
		doBeforeCreate_slider1_xjal( slider1, null );
		slider1.createAsEmbedded();
		setupParameters_section_xjal( section, null );
		doBeforeCreate_section_xjal( section, null );
		section.createAsEmbedded();
		setupParameters_page1_xjal( page1, null );
		doBeforeCreate_page1_xjal( page1, null );
		page1.createAsEmbedded();
		setupParameters_section1_xjal( section1, null );
		doBeforeCreate_section1_xjal( section1, null );
		section1.createAsEmbedded();
		setupParameters_table_xjal( table, null );
		doBeforeCreate_table_xjal( table, null );
		table.createAsEmbedded();
		setupParameters_valueFormatterAuto_xjal( valueFormatterAuto, null );
		doBeforeCreate_valueFormatterAuto_xjal( valueFormatterAuto, null );
		valueFormatterAuto.createAsEmbedded();
		// The population environment is set before members are created. Members are then prepared
		// and created in index order with null table input.
		pop_AgentsTest.setEnvironment( this );
		int i;
		for( i = 0 ; i < pop_AgentsTest.size(); i++ ) {
			Agent_Test _a = pop_AgentsTest.get( i );
			setupParameters_pop_AgentsTest_xjal( _a, i, null );
			doBeforeCreate_pop_AgentsTest_xjal( _a, i, null );
			_a.createAsEmbedded();
		}
		// Initial conditions are applied, then presentations are bound, once every component and
		// member exists.
		setupInitialConditions_xjal( Main.class );
		_createPersistentElementsBS0_xjal();
	}

	@SuppressWarnings( {"Convert2Lambda", "Anonymous2MethodRef"} )
	@Override @MireMexInternalCodegenAPI public void doStart() {
		super.doStart();
		// Population members start before the single components, which then start in field order.
		for( Agent embeddedObject : pop_AgentsTest ) {
			embeddedObject.startAsEmbedded();
		}
		uIStructure.startAsEmbedded();
		page.startAsEmbedded();
		dialog.startAsEmbedded();
		floatingActionButton.startAsEmbedded();
		snackbar_Sliding.startAsEmbedded();
		snackbar_Static.startAsEmbedded();
		sheet.startAsEmbedded();
		snackbar_OnSheet.startAsEmbedded();
		exhibition.startAsEmbedded();
		valueFormatter.startAsEmbedded();
		slider.startAsEmbedded();
		slider1.startAsEmbedded();
		section.startAsEmbedded();
		page1.startAsEmbedded();
		section1.startAsEmbedded();
		table.startAsEmbedded();
		valueFormatterAuto.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
		// Public entry that resets the plain variables to their initial values by delegating to
		// the Main-specific method.
		setupPlainVariables_Main_xjal();
	}

	@MireMexInternalCodegenAPI private void setupPlainVariables_Main_xjal() {
		// Initial values: isEnabled true, and sample numbers such as normallarge 123.456,
		// kValueLarge 123456.789 and mValueLarge 123456789.123, which the dynamic text shapes
		// read.
		isEnabled = true;
		normallarge = 123.456;
		kValueLarge = 123456.789;
		mValueLarge = 123456789.123;
		normalMedium = 12.3456;
		normalSmall = 1.23456;
		normalTiny = 0.123456;
		bValue = 123456789123.123;
		kValueMedium = 12345.6789;
		kValueSmall = 1234.56789;
		mValueMedium = 12345678.9123;
		mValueSmall = 1234567.89123;
	}

	/**
	 * Shared by every Main instance: a black solid line with no arrow.
	 */
	@MireMexInternalCodegenAPI public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal =
		new LinkToAgentAnimationSettingsImpl( false, ColorConstants.black, 1.0D, LINE_STYLE_SOLID, ARROW_NONE, 0.0D );

	/**
	 * Link collection for this agent, drawn by drawLinksToAgents with the shared settings above.
	 */
	public LinkToAgentCollection<Agent, Agent> connections = new LinkToAgentStandardImpl( this, _connections_commonAnimationSettings_xjal );

	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
		return connections;
	}

	@MireMexInternalCodegenAPI private static final long serialVersionUID = -8637292829195520022L;
	
	@MireMexInternalCodegenAPI
	@Override public void drawLinksToAgents( boolean underAgents, LinkToAgentAnimator animator ) {
		super.drawLinksToAgents( underAgents, animator );
		// Links are drawn only in the pass under agents, after the superclass has drawn its own.
		if( underAgents ) animator.drawLink( this, connections, true, true);
	}

	@Override public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		// Falls back to a new LinkedList when the superclass returns null. The population is added
		// as one entry, not member by member.
		if( list == null ) list = new LinkedList<>();
		list.add( uIStructure );
		list.add( page );
		list.add( dialog );
		list.add( floatingActionButton );
		list.add( snackbar_Sliding );
		list.add( snackbar_Static );
		list.add( sheet );
		list.add( snackbar_OnSheet );
		list.add( pop_AgentsTest );
		list.add( exhibition );
		list.add( valueFormatter );
		list.add( slider );
		list.add( slider1 );
		list.add( section );
		list.add( page1 );
		list.add( section1 );
		list.add( table );
		list.add( valueFormatterAuto );
		return list;
	}

	@Override public AgentList<? extends Main> getPopulation() {
		// Returns the superclass result with its type narrowed to lists of Main.
		return super.getPopulation();
	}

	@Override public List<? extends Main> agentsInRange( double distance ) {
		return super.agentsInRange( distance );
	}

	@Override @MireMexInternalCodegenAPI public void onDestroy() {
		// Components are destroyed before the superclass, with each population member destroyed
		// between snackbar_OnSheet and exhibition.
		uIStructure.onDestroy();
		page.onDestroy();
		dialog.onDestroy();
		floatingActionButton.onDestroy();
		snackbar_Sliding.onDestroy();
		snackbar_Static.onDestroy();
		sheet.onDestroy();
		snackbar_OnSheet.onDestroy();
		for( Agent item : pop_AgentsTest ) {
			item.onDestroy();
		}
		exhibition.onDestroy();
		valueFormatter.onDestroy();
		slider.onDestroy();
		slider1.onDestroy();
		section.onDestroy();
		page1.onDestroy();
		section1.onDestroy();
		table.onDestroy();
		valueFormatterAuto.onDestroy();
		super.onDestroy();
	}

	@Override @MireMexInternalCodegenAPI public void doFinish() {
		// Here the superclass finishes first, then the components and population members follow in
		// the same order as in onDestroy.
		super.doFinish();
		uIStructure.doFinish();
		page.doFinish();
		dialog.doFinish();
		floatingActionButton.doFinish();
		snackbar_Sliding.doFinish();
		snackbar_Static.doFinish();
		sheet.doFinish();
		snackbar_OnSheet.doFinish();
		for( Agent item : pop_AgentsTest ) {
			item.doFinish();
		}
		exhibition.doFinish();
		valueFormatter.doFinish();
		slider.doFinish();
		slider1.doFinish();
		section.doFinish();
		page1.doFinish();
		section1.doFinish();
		table.doFinish();
		valueFormatterAuto.doFinish();
	}
}
