package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * Helper agent that executes a single action when its event occurs.
 * <p>The owner block (for example {@link Delay}, {@link Queue} or {@link Wait}) can be looked up
 * through the <code>get_...</code> accessors.
 */
public class AsynchronousSingleAction_xjal extends ProcessBlock
{

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	/**
	 * The block's only own event. Its mode is user-controlled, and its first occurrence and its
	 * timeout are both zero. doStart starts it, executeActionOf runs action() on it, and onDestroy
	 * destroys it.
	 */
	public EventTimeout event = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	private static short sequence = (short)0;	

	/** View area of the [Origin]. */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM,
		1.0, 100.0, 100.0);


	private static int ovalShapeId = 1;
	private static int polylineShapeId = 2;
	@MireMexInternalCodegenAPI
	private static int groupShapeId = 3;


	@MireMexInternalCodegenAPI
	private static int[] emptyGroupContent = new int[0];




	private static int zeroIndex = 0;




	@MireMexInternalCodegenAPI
	private static int[] groupContent = new int[] { 1, 2 };



	private static int noShapeId = -1;
	@MireMexInternalCodegenAPI
	private static double[] dxPoints = buildDxPoints();
	@MireMexInternalCodegenAPI
	private static double[] dyPoints = buildDyPoints();



	@MireMexInternalCodegenAPI
	private static final	long serialVersionUID = 10349410913404L;


	/**
	 * Callback executed when the <b>event</b> occurs. Does nothing by default.
	 */
	public void action()
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();

	}

	/**
	 * Returns map with meta data information of the elements.
	 * The map is created on the first call and then reused.
	 * 
	 * @return map of the elements descriptors.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Built on the first call, then kept in a static field, so every instance of this class
		// shares one map.
		if( elementDescriptors == null )
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), AsynchronousSingleAction_xjal.class);
		}
		return elementDescriptors;

	}

	/**
	 * Returns the name of the argument element.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(final EventTimeout e)
	{
		if (e == event)
		{
			return "event";
		}
		return super.getNameOf(e);
	}

	/**
	 * Returns the mode of the timeout.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(final EventTimeout e)
	{
		if (e == event)
		{
			return EVENT_TIMEOUT_MODE_USER;
		}
		return super.getModeOf(e);
	}

	/**
	 * Returns the firstOccurrence of the timeout.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(final EventTimeout e)
	{
		if (e == event)
		{
			// Zero in minutes is zero in any model unit, so the first occurrence comes at the
			// moment the event is started.
			return toModelTime(0, MINUTE);
		}
		return super.getFirstOccurrenceTime(e);
	}

	/**
	 * Returns the timeout of the timeout.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(final EventTimeout e)
	{
		if (e == event)
		{
			// A zero timeout means a restart fires in the same model time, not after a delay.
			return toModelTime(0, MINUTE);
		}
		return super.evaluateTimeoutOf(e);
	}

	/**
	 * Executes action of the event.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(final EventTimeout e)
	{
		// Any other event is handed to the superclass, so inherited events keep their own actions.
		if (e == event)
		{
			action();
		}
		else
		{
			super.executeActionOf(e);
		}

		return;
	}

	/**
	 * Restarts the event only when the block is not blocked and the event is not already pending.
	 * A pending occurrence is never rescheduled, so repeated calls while it waits add nothing.
	 */
	final void restartEventIfIdle()
	{
		if (isBlocked())     
    	{
			return;
    	}
		
		if (!event.isActive())
		{
			event.restart();
		}
	}

	private boolean isEventActive()
	{
		return event.isActive();
	}

	/**
	 * Returns all view areas.
	 * 
	 * @param viewAreas map to put the view areas into.
	 *                  Can be null if the caller is only intended to get the needed count of view areas.
	 * @return number of view areas in this agent
	 */
	@MireMexInternalCodegenAPI
	@Override
	public int getViewAreas(Map<String, ViewArea > viewAreas)
	{
		// The own view area is counted even when viewAreas is null. A caller that only wants the
		// count still gets 1 plus the inherited count.
		int count = 0;

		if( viewAreas != null )
		{
			viewAreas.put("_origin_VA", _origin_VA);
		}
		count++;
		count += super.getViewAreas(viewAreas);

		return count;
	}


	/**
	 * Returns false: no public presentation is defined for this agent.
	 */	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	/**
	 * Determines if the embedded agent is visible on the final presentation.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent a)
	{
		return super.isEmbeddedAgentPresentationVisible(a);
	}


	@MireMexInternalCodegenAPI
	private static double[] buildDxPoints()
	{
		// Point offsets for the polyline, shape 2. The array length must stay equal to the 7 that
		// getShapeNPoints returns for that shape. dyPoints is indexed the same way.
		double[] vs = new double[7];
		vs[0] = 0.0;
		vs[1] = -5.0;
		vs[2] = 0.0;
		vs[3] = -4.0;
		vs[4] = 6.0;
		vs[5] = 0.0;
		vs[6] = 5.0;
		return vs;
	}

	@MireMexInternalCodegenAPI
	private static double[] buildDyPoints()
	{
		double[] vs = new double[7];
		vs[0] = 0.0;
		vs[1] = 12.0;
		vs[2] = 12.0;
		vs[3] = 20.0;
		vs[4] = 9.0;
		vs[5] = 9.0;
		vs[6] = 0.0;
		return vs;
	}



	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int id)
	{
		// Id -1 is the top group, holding shapes 1 and 2 (groupContent). Id 0 is a group with no
		// members.
		switch (id)
		{
			case -1:
				return groupContent;
			case 0:
				return emptyGroupContent;
		}
		return super.getShapeGroupContent(id);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int id)
	{
		switch (id)
		{
			case 1:
				return "oval";
			case 2:
				return "polyline";
		}
		return super.getNameOfShape(id);
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int id)
	{
		switch (id)
		{
			case -1:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_OVAL;
			case 2:
				return SHAPE_POLYLINE;
		}
		return super.getShapeType(id);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return -1;
			case 2:
				return -1;
		}
		return super.getShapeX(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return -1;
			case 2:
				return -11;
		}
		return super.getShapeY(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return UtilitiesColor.magenta;
			case 2:
				return UtilitiesColor.peru;
		}
		return super.getShapeLineColor(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int id, int ind)
	{
		switch (id)
		{
			case 2:
				return UtilitiesColor.gold;
		}
		return super.getShapeFillColor(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return 2.0;
		}
		return super.getShapeLineWidth(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return 16.0;
		}
		return super.getShapeWidth(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return 80.0;
		}
		return super.getShapeHeight(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int id, int ind)
	{
		switch (id)
		{
			case 1:
				return 8.0;
		}
		return super.getShapeRadiusX(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int id, int ind)
	{
		switch (id)
		{
			case 1:
				// The Y radius follows the X radius, so both are 8.0 for shape 1.
				return getShapeRadiusX(id, ind);
		}
		return super.getShapeRadiusY(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(int id, int ind)
	{
		switch (id)
		{
			case 2:
				return 7;
		}
		return super.getShapeNPoints(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeClosed(int id, int ind)
	{
		switch (id)
		{
			case 2:
				return true;
		}
		return super.isShapeClosed(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int id, int ind)
	{
		switch (id)
		{
			case 2:
				return dxPoints;
		}
		return super.getShapePointsDx(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int id, int ind)
	{
		switch (id)
		{
			case 2:
				return dyPoints;
		}
		return super.getShapePointsDy(id, ind);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int id)
	{
		switch (id)
		{
			case 0:
			{
				return null;
			}
		}
		return super.getPersistentShape(id);
	}

	@MireMexInternalCodegenAPI
	private void drawActionParameter(final Panel p, final Graphics2D g, final boolean selected)
	{
		if( !selected )
		{
			// The action parameter is drawn only when the block is not selected.
			drawParameter (p, g, 50, 50, 10, 0, "action", null, 4096);
		}
	}


	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel p, Graphics2D g, boolean selected, boolean model)
	{
		// Passes true for model whatever the caller gave. The action parameter is drawn
		// afterwards, on top.
		super.drawModelElements(p, g, selected, true);
		drawActionParameter(p, g, selected);
	}


	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel p, double x, double y, int multiplicity, boolean popup, boolean doubleClick)
	{
		// doubleClick is always forwarded as true, whatever the actual click was.
		return super.onClickModelAt(p, x, y, multiplicity, popup, true);
	}


	public AsynchronousSingleAction_xjal(Engine engine, Agent owner, AgentList<? extends AsynchronousSingleAction_xjal> rootPopulation)
	{
		super(engine, owner, rootPopulation);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void clearState()

	{
	}

	@MireMexInternalCodegenAPI
	private static void initStaticData()
	{
	}

	public AsynchronousSingleAction_xjal()
	{
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();

		// Initial conditions are set up only after the inherited creation has finished.
		setupInitialConditions_xjal(AsynchronousSingleAction_xjal.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension)
	{
		if (extension instanceof ExtAgentWithSpatialMetrics)
		{
			if (extension instanceof ExtWithSpaceType)
			{
				((ExtAgentWithSpatialMetrics)extension).setSpeed(	1. / 60., MPS );
			}
		}
	}


	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();

		// The event starts after the inherited start. Because its first occurrence is zero,
		// action() runs in the current model time.
		this.event.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{

	}

	@MireMexInternalCodegenAPI
	private static void resetStaticDefaults()
	{
	}

	/** 
	 * If owner agent is {@link Delay} returns reference to it. Returns null otherwise. 
	 */
	public Delay get_Delay()
	{
		Agent a = getOwner();
		return a instanceof Delay ? (Delay)a : null;
	}

	/** 
	 * If owner agent is {@link Queue} returns reference to it. Returns null otherwise. 
	 */
	public Queue get_Queue()
	{
		Agent a = getOwner();
		return a instanceof Queue ? (Queue)a : null;
	}

	/** 
	 * If owner agent is {@link Wait} returns reference to it. Returns null otherwise. 
	 */
	public Wait get_Wait()
	{
		Agent a = getOwner();
		return a instanceof Wait ? (Wait)a : null;
	}

	/** 
	 * Pickup resource source from the owner {@link Delay} agent. Returns null if owner agent is not {@link Delay}.
	 */
	public Pickup get_Pickup()
	{
		Delay d;
		Pickup p;
		
		// Short-circuit: d.get_Pickup() is called only when the owner is a Delay.
		if ((d = get_Delay()) != null && (p = d.get_Pickup()) != null)
		{
			return p;
		}

		return null;
	}


	/** 
	 * Pickup service source from the owner {@link Delay} or {@link Wait} agent. Returns null if neither
	 * provides one.
	 */
	public Service get_Service()
	{
		Delay d;
		Service s;
		
		// Delay is checked before Wait. A Service from a Delay owner wins, and Wait is tried only
		// when that lookup gives null.
		if ((d = get_Delay()) != null && (s = d.get_Service()) != null)
		{
			return s;
		}

		Wait w;
		Service s1;
		if ((w = get_Wait()) != null && (s1 = w.get_Service()) != null)
		{
			return s1;
		}

		return null;
	}

	/** 
	 * Pickup assembly source from the owner {@link Delay}, {@link Queue} or {@link Wait} agent. Returns null if
	 * none of them provides one.
	 */
	public Assembler get_Assembler()
	{
		Delay d;
		Assembler s;

		// Lookup order is Delay, then Queue, then Wait. The first non-null Assembler is returned.
		if ((d = get_Delay()) != null && (s = d.get_Assembler()) != null)
		{
			return s;
		}

		Queue q;
		Assembler s1;
		
		if ((q = get_Queue()) != null && (s1 = q.get_Assembler()) != null)
		{
			return s1;
		}

		Wait w;
		Assembler s2;
		
		if ((w = get_Wait()) != null && (s2 = w.get_Assembler()) != null)
		{
			return s2;
		}
		
		return null;
	}


	/** 
	 * Pickup moveTo source from the owner {@link Delay} agent. Returns null if owner agent is not {@link Delay}.
	 */
	public MoveTo get_MoveTo()
	{
		Delay d;
		MoveTo p;
		
		if ((d = get_Delay()) != null && (p = d.get_MoveTo()) != null)
		{
			return p;
		}

		return null;
	}


	/** 
	 * Pickup Seize source from the owner {@link Delay} or {@link Wait} agent (if there is one). 
	 * Returns null if neither provides one.
	 */
	public Seize get_Seize()
	{
		Delay d;
		Seize s;
		
		if ((d = get_Delay()) != null && (s = d.get_Seize()) != null)
		{
			return s;
		}
		
		Wait w;
		Seize s1;
		
		if ((w = get_Wait()) != null && (s1 = w.get_Seize()) != null)
		{
			return s1;
		}
		
		return null;
	}

	/** 
	 * Pickup RackPick source from the owner {@link Delay} or {@link Wait} agent (if there is one). 
	 * Returns null if neither provides a {@link RackPick}.
	 */
	public RackPick get_RackPick()
	{
		Delay d;
		RackPick s;
		
		if ((d = get_Delay()) != null && (s = d.get_RackPick()) != null)
		{
			return s;
		}
		
		Wait w;
		RackPick s1;
		
		if ((w = get_Wait()) != null && (s1 = w.get_RackPick()) != null)
		{
			return s1;
		}
		
		return null;
	}

	/** 
	 * Pickup RackStore source from the owner {@link Delay} or {@link Wait} agent.
	 * Returns null if neither provides a {@link RackStore}.
	 */
	public RackStore get_RackStore()
	{
		Delay d;
		RackStore s;
		
		if ((d = get_Delay()) != null && (s = d.get_RackStore()) != null)
		{
			return s;
		}
		
		Wait w;
		RackStore s1;
		
		if ((w = get_Wait()) != null && (s1 = w.get_RackStore()) != null)
		{
			return s1;
		}
		
		return null;
	}

	/** 
	 * Pickup resource source from the owner {@link Delay} agent. Returns null if owner agent is not {@link Delay}.
	 */
	public Release get_Release()
	{
		Delay d;
		Release p;
		
		if ((d = get_Delay()) != null && (p = d.get_Release()) != null)
		{
			return p;
		}

		return null;
	}

	/** 
	 * Returns the {@link PMLSettings} of the owner {@link Delay} agent. Returns null if owner agent is not
	 * {@link Delay} or it provides none.
	 */
	public PMLSettings get_PMLSettings()
	{
		Delay d;
		PMLSettings p;
		
		if ((d = get_Delay()) != null && (p = d.get_PMLSettings()) != null)
		{
			return p;
		}

		return null;
	}
	
	/** 
	 * Pickup ResourceTaskEnd source from the owner {@link Delay} agent. Returns null if owner agent is not {@link Delay}.
	 */
	public ResourceTaskEnd get_ResourceTaskEnd()
	{
		Delay d;
		ResourceTaskEnd r;
		
		if ((d = get_Delay()) != null && (r = d.get_ResourceTaskEnd()) != null)
		{
			return r;
		}

		return null;
	}

	/** 
	 * Pickup ResourceSendTo  from the owner {@link Delay} agent. Returns null if owner agent is not {@link Delay}.
	 */
	public ResourceSendTo get_ResourceSendTo()
	{
		Delay d;
		ResourceSendTo r;
		
		if ((d = get_Delay()) != null && (r = d.get_ResourceSendTo()) != null)
		{
			return r;
		}

		return null;
	}

	/** 
	 * Pickup Conveyor source from the owner {@link Delay} agent (if there is one). 
	 * If owner agent is not {@link Delay}, returns null.
	 */
	public Conveyor get_Conveyor()
	{
		Delay d;
		Conveyor s;
		
		if ((d = get_Delay()) != null && (s = d.get_Conveyor()) != null)
		{
			return s;
		}
		
		return null;
	}

	/**
	 * Only a Queue owner can supply a Batch. Any other owner gives null.
	 */
	public Batch get_Batch()
	{
		Queue q;
		Batch b;
		
		if ((q = get_Queue()) != null && (b = q.get_Batch()) != null)
		{
			return b;
		}
		
		return null;
	}

	/**
	 * Only a Queue owner can supply a Match. Any other owner gives null.
	 */
	public Match get_Match()
	{
		Queue q;
		Match m;
		
		if ((q = get_Queue()) != null && (m = q.get_Match()) != null)
		{
			return m;
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends AsynchronousSingleAction_xjal> getPopulation()
	{
		// The unchecked cast holds because the constructor takes a population typed to this class.
		return (AgentList<? extends AsynchronousSingleAction_xjal>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends AsynchronousSingleAction_xjal> agentsInRange(double inRange)
	{
		return (List<? extends AsynchronousSingleAction_xjal>)super.agentsInRange(inRange);
	}

	/**
	 * Determines if the agent should be logged to the database in some way.
	 *
	 * @return always false: this agent is not logged
	 */
	@Override
	@MireMexInternalCodegenAPI 
	public boolean isLoggingToDB(LoggingType loggingType){
		// No logging type is ever enabled for this agent.
		return false;	
	}

	/**
	 * Determines if the event timeout should be logged to the database in some way.
	 *
	 * @return false for the own event, otherwise the inherited result
	 */
	@Override
	@MireMexInternalCodegenAPI 
	public boolean isLoggingToDB(EventOriginator timeout)
	{
		// Occurrences of the own event are never logged. Other originators keep the inherited
		// decision.
		if(timeout == this.event) return false;
		return super.isLoggingToDB(timeout);
	}


	
	/**
	 * <p>Destroys the event, then the rest of the agent.</p>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
				
		// The event is destroyed before the rest of the agent.
		event.onDestroy();
		super.onDestroy();
	}
		
}
