/*
 * Ends a flowchart path: agents reaching port in are handed to an embedded InputBlock that accepts
 * each one, clears the agent's current flowchart block in its TransferState and then calls the
 * overridable onExit hook. The lifecycle drives that inner block in order: the engine-bound
 * constructor or instantiateBaseStructure_xjal builds it, doCreate creates it and maps in onto its
 * port, doStart starts it, and onDestroy tears down the port and block before the superclass. The
 * rest supplies the icon (an arrow whose fill reflects whether in has counted any agents, plus a
 * count label toggled by clicks), editor drawing and inspection, and lookups of enclosing blocks
 * through the owner.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Exit<T extends Agent> extends DEBlock
{
	/**
	 * Lazily filled descriptor cache; being static, one map serves every Exit instance once built.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	private static short codegenMarker = 0;

	/**
	* When an agent leaves this block
	*/
	public void onExit(T agent)
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Built on the first call from the superclass map and Exit.class; later calls return the
		// same cached map.
		if(elementDescriptors == null)
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Exit.class);
		}
		return elementDescriptors;
	}

	/**
	 * Inner block that actually receives agents; it stays null until initInputBlock runs, so
	 * count, getNameOf, doCreate and getEmbeddedObjects need it assigned first.
	 */
	@MireMexInternalAPI
	public InputBlock<T> input;

	@Override
	public String getNameOf(Agent agent)
	{
		// Identity check, so only this exact inner block is reported as "input"; any other agent
		// is named by the superclass.
		if(agent == input) return "input";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list)
	{
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
	{
		return super.getAnimationSettingsOf(list);
	}

	/**
	 * Outer port of this block; doCreate maps it onto input.in so agents delivered here reach the
	 * inner block.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	private InputBlock<T> createInputBlock()
	{
		// Anonymous InputBlock owned by this block on the same engine; its two overrides make
		// every arriving agent be accepted and leave at once.
		return new InputBlock<T>(getEngine(), this, null)
		{
			@Override
			public void onEnter(T agent, boolean fromNotification)
			{
				// Every agent entering the inner block exits here, whatever the fromNotification
				// flag says.
				exitAgent(agent);
			}

			@Override
			public boolean receiveImmediately(T agent, boolean fromNotification)
			{
				// Acceptance is unconditional, so the block never refuses or holds back an agent.
				return alwaysAllow();
			}
		};
	}

	private void onInputBlockInit(InputBlock<T> input)
	{
	}

	@MireMexInternalCodegenAPI
	private void createAndStartInput(InputBlock<T> input)
	{
		// create() on the inner block has to run before doCreate maps the port and before doStart
		// calls input.start().
		createBlock(input);
	}

	private static void onStaticInit()
	{
	}

	@MireMexInternalCodegenAPI
	private static void createBlock(InputBlock<?> block)
	{
		block.create();
	}

	private static boolean alwaysAllow()
	{
		return true;
	}

	private void exitAgent(T agent)
	{
		// Reads the agent's process-model transfer state; the extension must be a TransferState or
		// the cast throws.
		TransferState state = (TransferState) agent.ext(TransferExt.ProcessModelKeys);
		// Passing null records that the agent is in no flowchart block; this runs before onExit,
		// so the hook already sees the agent outside the flowchart.
		state.enterFlowchartBlock((FlowchartBlock)null);

		onExit(agent);
	}

	@Override
	public String toString()
	{
		// Result is the full name on its own line, then the localized port label followed by the
		// in port's toString.
		String s = getFullName() + ": Exit\n";
		s += Messages.get(Messages.portInLabel) + in;
		return s;
	}

	/**
	* Returns the number of entities currently in this block 
	*/
	public int count()
	{
		// Delegates to the inner block; a NullPointerException follows if input was never
		// assigned.
		return input.count();
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Shape ids used by every presentation switch below: 1 count text, 2 group holding that text,
	 * 3 arrow polyline.
	 */
	private static final int shapeTextId = 1;

	private static final int shapeGroupId = 2;

	private static final int shapePolylineId = 3;

	@MireMexInternalCodegenAPI
	private static final int shapeParamId = 4;

	/**
	 * The switches use the literals 0 and -1, which equal presentationGroupId and rootGroupId.
	 */
	private static final int presentationGroupId = 0;

	private static final int rootGroupId = -1;

	@MireMexInternalCodegenAPI
	private static final int[] emptyShapeGroup = new int[0];

	@MireMexInternalCodegenAPI
	private static final Font labelFont = new Font("SansSerif", Font.PLAIN, 10);

	private static final Color lineColor = new Color(0xFF529FD3, true);

	/**
	 * Root group (-1) holds the counter group and the arrow; group 2 holds only the text; group 0
	 * is empty.
	 */
	@MireMexInternalCodegenAPI
	private static final int[] rootShapeGroup = new int[]{shapeGroupId, shapePolylineId};

	@MireMexInternalCodegenAPI
	private static final int[] iconShapeGroup = new int[]{shapeTextId};

	/**
	 * Point offsets for the seven-point arrow, read by getShapePointsDx and getShapePointsDy.
	 */
	@MireMexInternalCodegenAPI
	private static final double[] iconPointsDx = createPointsDx();

	@MireMexInternalCodegenAPI
	private static final double[] iconPointsDy = createPointsDy();

	@MireMexInternalCodegenAPI
	private static double[] createPointsDx()
	{
		// Paired with the Dy values, the points run (0,0), (-9,0), (-9,-6), (0,-6), (0,-11),
		// (9,-3), (0,5): a shaft from x -9 to 0 and a head whose tip sits at (9,-3), so the arrow
		// points right.
		return new double[]{0.0, -9.0, -9.0, 0.0, 0.0, 9.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPointsDy()
	{
		return new double[]{0.0, 0.0, -6.0, -6.0, -11.0, -3.0, 5.0};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int subindex, double dX, double dY)
	{
		// Both icon shapes handle the click themselves and return false; any other id goes to the
		// superclass.
		switch(id)
		{
		case shapePolylineId:
			// Clicking the arrow toggles the counter group; clicking the shown counter group hides
			// it again.
			if(isCountersVisible()) setCountersVisible(false);
				else setCountersVisible(true);
			return false;
		case shapeGroupId:
				setCountersVisible(false);
			return false;
		default:
			return super.onShapeClick(id, subindex, dX, dY);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id)
	{
		switch(id)
		{
		case shapeGroupId:
			return iconShapeGroup;
		case 0:
			return emptyShapeGroup;
		case -1:
			return rootShapeGroup;
		default:
			return super.getShapeGroupContent(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id)
	{
		switch(id)
		{
		case shapeGroupId:
			return "iconInfo";
		case shapeTextId:
			return "iconInfoIn";
		case shapePolylineId:
			return "iconBackground";
		default:
			return super.getNameOfShape(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id)
	{
		switch(id)
		{
		case -1:
			return SHAPE_GROUP;
		case shapeGroupId:
			return SHAPE_GROUP;
		case 0:
			return SHAPE_GROUP;
		case shapeTextId:
			return SHAPE_TEXT;
		case shapePolylineId:
			return SHAPE_POLYLINE;
		default:
			return super.getShapeType(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id)
	{
		switch(id)
		{
		case shapeGroupId:
			// The counter group is drawn only while counters are switched on, which onShapeClick
			// controls.
			return isCountersVisible();
		default:
			return super.isShapeVisible(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			return 11.0;
		case shapeGroupId:
			return 50.0;
		case shapePolylineId:
			return 63.0;
		default:
			return super.getShapeX(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			return 2.0;
		case shapeGroupId:
			return 50.0;
		case shapePolylineId:
			return 53.0;
		default:
			return super.getShapeY(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapePolylineId:
			// No line colour is given for the arrow, so its look comes from the fill chosen in
			// getShapeFillColor.
			return null;
		default:
			return super.getShapeLineColor(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			return UtilitiesColor.blue;
		case shapePolylineId:
			// Fill tracks whether the in port has counted any agent: a count of 0 passes false to
			// getFillColor, 1 or more passes true.
			return IndicatorColors.getFillColor(in.count() > 0);
		default:
			return super.getShapeFillColor(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapePolylineId:
			return LINE_STYLE_SOLID;
		default:
			return super.getShapeLineStyle(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapePolylineId:
			// Must match the seven entries in iconPointsDx and iconPointsDy.
			return 7;
		default:
			return super.getShapeNPoints(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapePolylineId:
			return iconPointsDx;
		default:
			return super.getShapePointsDx(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapePolylineId:
			return iconPointsDy;
		default:
			return super.getShapePointsDy(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			// Label text is in.count(), the same figure that drives the arrow fill.
			return in.count();
		default:
			return super.getShapeText(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			return labelFont;
		default:
			return super.getShapeFont(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int shapeIndex)
	{
		switch(shapeId)
		{
		case shapeTextId:
			return ALIGNMENT_RIGHT;
		default:
			return super.getShapeTextAlignment(shapeId, shapeIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id)
	{
		switch(id)
		{
		case 0:
			return null;
		default:
			return super.getPersistentShape(id);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawPortShape(Panel panel, Graphics2D g, boolean isMainPresentation, boolean forceHide)
	{
		// The port shape is skipped only when hiding is forced on the main presentation; otherwise
		// it is drawn at (50, 50).
		if(forceHide && isMainPresentation) return;
		drawPort(panel, g, 50, 50, -10, -20, null, in);
	}

	@MireMexInternalCodegenAPI
	private void drawExitParameter(Panel panel, Graphics2D g, boolean isMainPresentation)
	{
		// The onExit parameter and count function markers appear only outside the main
		// presentation.
		if(isMainPresentation) return;
		drawParameter(panel, g, 200, 50, 15, 0, "onExit", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawCountFunction(Panel panel, Graphics2D g, boolean isMainPresentation)
	{
		if(isMainPresentation) return;
		drawFunction(panel, g, 300, 50, 10, 0, "count");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean isMainPresentation, boolean forceHide)
	{
		// The superclass always receives forceHide true, while this block's own port shape still
		// uses the caller's forceHide.
		super.drawModelElements(panel, g, isMainPresentation, true);
		drawPortShape(panel, g, isMainPresentation, forceHide);
		drawExitParameter(panel, g, isMainPresentation);
		drawCountFunction(panel, g, isMainPresentation);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean isMainPresentation, boolean isPassed)
	{
		// A passed click on the main presentation is not inspected here; otherwise a hit at the
		// port location (50, 50) opens an inspect for "in" and consumes the click.
		if(isPassed && isMainPresentation) return false;
		if(modelElementContains(x, y, 50.0, 50.0))
		{
			panel.addInspect(50.000000, 50.000000, this, "in");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int mode, boolean isMainPresentation, boolean isPassed)
	{
		if(inspectPortAt(panel, x, y, isMainPresentation, isPassed)) return true;
		// The superclass is called with isPassed true, so it treats the click as already passed.
		return super.onClickModelAt(panel, x, y, mode, isMainPresentation, true);
	}

	/**
	* Returns the name of the specified port.
	*/
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port)
	{
		if(port == in) return "in";
		return super.getNameOf(port);
	}

	/**
	* Creates a new element instance of this type as a part of the specified root object and owner.
	*/
	public Exit(Engine engine, Agent rootAgent, AgentList<? extends Exit> parentContainer)
	{
		super(engine, rootAgent, parentContainer);
		// Builds the inner block at once; the no-arg constructor leaves input null until
		// instantiateBaseStructure_xjal assigns it.
		initInputBlock();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		// Supplies the inner block for instances made without it, such as through the no-arg
		// constructor.
		initInputBlock();
	}

	@MireMexInternalCodegenAPI
	private void initInputBlock()
	{
		input = createInputBlock();
	}

	@MireMexInternalCodegenAPI
	private static void onInstantiate()
	{

	}

	/**
	* Creates a new element that is not attached to the model root element.
	*/
	public Exit()
	{
		super();
	}

	@MireMexInternalCodegenAPI
	private static void onSetupStatic()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		// The inner block is created before in is mapped onto its port, and initial conditions are
		// set up only after both.
		createAndStartInput(input);
		in.map(input.in);
		setupInitialConditions_xjal(Exit.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext)
	{
		// Speed 1.0/60.0 in MPS is set only for extensions implementing both interfaces; any other
		// extension is left as is.
		if((ext instanceof ExtAgentWithSpatialMetrics) && (ext instanceof ExtWithSpaceType)) ((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0/60.0, MPS);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		// The inner block starts only after the superclass start has run.
		input.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
	}

	@MireMexInternalCodegenAPI
	private static void onPlainSetup()
	{
	}

	public Seize get_Seize()
	{
		// Yields the owner only when it is a Seize; any other owner, or none, gives null.
		if(getOwner() instanceof Seize) return (Seize)getOwner();
		else return null;
	}

	public ResourceTaskEnd get_ResourceTaskEnd()
	{
		if(getOwner() instanceof ResourceTaskEnd) return (ResourceTaskEnd)getOwner();
		else return null;
	}

	public ResourceSendTo get_ResourceSendTo()
	{
		if(getOwner() instanceof ResourceSendTo) return (ResourceSendTo)getOwner();
		else return null;
	}

	public Service get_Service()
	{
		// Looks through a Seize owner first, then a ResourceTaskEnd owner; the first non-null
		// Service found wins, and null means neither path had one.
		Seize _Seize = get_Seize();
		if(_Seize != null)
		{
			Service _Service = _Seize.get_Service();
			if(_Service != null) return _Service;
		}
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			Service _Service = _ResourceTaskEnd.get_Service();
			if(_Service != null) return _Service;
		}
		return null;
	}

	/**
	 * Same Seize-then-ResourceTaskEnd search as get_Service, returning an Assembler.
	 */
	public Assembler get_Assembler()
	{
		Seize _Seize = get_Seize();
		if(_Seize != null)
		{
			Assembler _Assembler = _Seize.get_Assembler();
			if(_Assembler != null) return _Assembler;
		}
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			Assembler _Assembler = _ResourceTaskEnd.get_Assembler();
			if(_Assembler != null) return _Assembler;
		}
		return null;
	}

	/**
	 * Same Seize-then-ResourceTaskEnd search, returning a RackPick.
	 */
	public RackPick get_RackPick()
	{
		Seize _Seize = get_Seize();
		if(_Seize != null)
		{
			RackPick _RackPick = _Seize.get_RackPick();
			if(_RackPick != null) return _RackPick;
		}
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			RackPick _RackPick = _ResourceTaskEnd.get_RackPick();
			if(_RackPick != null) return _RackPick;
		}
		return null;
	}

	/**
	 * Same Seize-then-ResourceTaskEnd search, returning a RackStore.
	 */
	public RackStore get_RackStore()
	{
		Seize _Seize = get_Seize();
		if(_Seize != null)
		{
			RackStore _RackStore = _Seize.get_RackStore();
			if(_RackStore != null) return _RackStore;
		}
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			RackStore _RackStore = _ResourceTaskEnd.get_RackStore();
			if(_RackStore != null) return _RackStore;
		}
		return null;
	}

	public Release get_Release()
	{
		// Only a ResourceTaskEnd owner is searched here, so a Seize owner yields null.
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			Release _Release = _ResourceTaskEnd.get_Release();
			if(_Release != null) return _Release;
		}
		return null;
	}

	public PMLSettings get_PMLSettings()
	{
		// Like get_Release, only a ResourceTaskEnd owner is searched.
		ResourceTaskEnd _ResourceTaskEnd = get_ResourceTaskEnd();
		if(_ResourceTaskEnd != null)
		{
			PMLSettings _PMLSettings = _ResourceTaskEnd.get_PMLSettings();
			if(_PMLSettings != null) return _PMLSettings;
		}
		return null;
	}

	/**
	* Returns sub-elements for framework purposes
	*/
	@Override
	public java.util.List<Object> getEmbeddedObjects()
	{
		java.util.List<Object> __mireMexNativeList = super.getEmbeddedObjects();
		// A null list from the superclass is replaced by a new LinkedList so the inner block is
		// still reported; otherwise input is appended to the superclass's list.
		if (__mireMexNativeList == null) __mireMexNativeList = new java.util.LinkedList<Object>();
		__mireMexNativeList.add(input);
		return __mireMexNativeList;
	}

	@Override
	public AgentList<? extends Exit> getPopulation()
	{
		return super.getPopulation();
	}

	/**
	* Returns a list of agents that are closer to this agent than the specified range
	*/
	@Override
	public List<? extends Exit> agentsInRange(double range)
	{
		return super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 144723780705848015L;

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Teardown runs port, inner block, then superclass, the reverse of the order doCreate set
		// them up.
		in.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}
}
