/*
 * Runs a monthly simulation of a product portfolio loaded from a spreadsheet. readDatabase builds
 * a four-level tree of solutions, product families, product configurations and sales items. Each
 * monthly step sells items by life phase, rolls item figures up to their parents, advances phases,
 * recounts category totals and redraws items into four phase columns. The running counters and
 * statistics objects are shared state: the step functions write them, and the pie charts, bar
 * charts and plots read them through data items and periodic update events.
 * onBeforeStepEnvironment fixes the order of the step functions, and onAfterStepEnvironment
 * advances the calendar, opening a new year after month 12 and pausing the engine there.
 */
package talsavia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.analysis.BarChart;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.PieChart;
import com.miremex.engine.analysis.Plot;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.connectivity.ExcelFile;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeButton;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Top-level agent that owns the solutions population, the monthly calendar, the category counters
 * read by the charts, and every page shape. Its step hooks drive all trading and bookkeeping for
 * the items below it.
 */
public class Main extends Agent {
	/**
	 * File name handed to readDatabase, which appends it to the /talsavia/ prefix when opening the
	 * spreadsheet; its default value is null.
	 */
	public String parameter;
	@MireMexInternalCodegenAPI
	static private String[] _parameterNames_xjal;
	/**
	 * Sum of the running profit field of every sales item in life 1, 2 or 3, rebuilt from zero by
	 * each sellProducts call; items in life 0 or 4 are left out of the sum.
	 */
	public double profit;
	/**
	 * Grows by each step's profit and is never reset in this class, so it accumulates over the
	 * whole run.
	 */
	public double totalProfit;
	/**
	 * The counters from strategicP to exdeP are doubles so the pie charts can read them directly.
	 * categorize zeroes and recounts them every step, counting each item at most once per
	 * attribute.
	 */
	public double strategicP;
	public double supportiveP;
	public double nonP;
	public double npdP;
	public double maintainP;
	public double warrantyP;
	public double archiveP;
	public double profitableP;
	public double plusMinusP;
	public double lossP;
	public double globalP;
	public double regionalP;
	public double localP;
	public double fupoP;
	public double exgrP;
	public double exmaP;
	public double exdeP;
	public int id;
	/**
	 * month runs from 1 to 12, and year advances when onAfterStepEnvironment sees month 12.
	 * updateSalesItems combines them as year*12+month, so later dates always compare as larger
	 * numbers.
	 */
	public int month;
	public int year;
	/**
	 * Set true when a button opens a solution, family, configuration or sales item view, and false
	 * when one opens a page of this agent; executeShapeControlAction is its only writer here.
	 */
	public boolean controls;

	
	/**
	 * Population list for Solution agents. Each hook forwards to the matching method of the
	 * enclosing Main, so creation for list-driven and direct adds follows the same path;
	 * presentation is switched off for the list itself.
	 */
	public class _solutions_Population extends AgentArrayList<Solution> {
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -144828395602654544L;

		_solutions_Population(Agent owner) {
			super(owner);
		}
	
		@MireMexInternalCodegenAPI
		@Override
		public Solution instantiateAgent(int index) {
			return instantiate_solutions_xjal(index);
		}
	
		@MireMexInternalCodegenAPI
		@Override
		public void callSetupParameters(Solution agent, int index, com.miremex.engine.database.TableInput tableInput) {
			setupParameters_solutions_xjal(agent, index, tableInput);
		}
	
		@MireMexInternalCodegenAPI
		@Override
		public void callCreate(Solution agent, int index, com.miremex.engine.database.TableInput tableInput) {
			create_solutions_xjal(agent, index, tableInput);
		}
		
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
	}
	@MireMexInternalCodegenAPI
	public String _parameter_DefaultValue_xjal() {
		final Main self = this;
		return null;
	}
	
	/**
	 * Compares references with ==, so a different String with equal text still counts as a change
	 * and fires both callbacks. The per-parameter hook receives the old value before the general
	 * onChange runs.
	 */
	public void set_parameter(String parameter) {
		if(parameter == this.parameter) return;
		String oldValue = this.parameter;
		this.parameter = parameter;
		onChange_parameter_xjal(oldValue);
		onChange();
	}
	
	/**
	 * Runs the per-parameter hook with the current value instead of an old one, for callers that
	 * want the hook without an actual change.
	 */
	protected void onChange_parameter() {
		onChange_parameter_xjal(parameter);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_parameter_xjal(String oldParameter) {
	}
	
	public void setParametersToDefaultValues() {
		// The superclass runs first, so inherited parameters are reset before this class's own
		// parameter.
		super.setParametersToDefaultValues();
		parameter = _parameter_DefaultValue_xjal();
	}
	
	/**
	 * Switches on the name's hash and then confirms with equals, so another name that shares the
	 * hash falls through to the superclass. With callOnChange the write goes through set_parameter
	 * and fires the change hooks; otherwise the field is written directly. A value that is not a
	 * String throws ClassCastException at the cast.
	 */
	public boolean setParameter(String parameterName, Object value, boolean callOnChange) {
		final String key = parameterName;
		switch(parameterName.hashCode()) {
		case 1954460585:
			if(!key.equals("parameter")) break;
			if(callOnChange) set_parameter((String) value);
			else parameter = (String) value;
			return true;
		default:
			break;
		}
		return super.setParameter(parameterName, value, callOnChange);
	}
	
	/**
	 * Uses the same hash-then-equals lookup as setParameter. The unchecked cast to T means a wrong
	 * target type fails only where the caller uses the result, not here.
	 */
	public <T> T getParameter(String parameterName) {
		final String key = parameterName;
		switch(parameterName.hashCode()) {
		case 1954460585:
			if(!key.equals("parameter")) break;
			return (T)(Object) parameter;
		default:
			break;
		}
		return super.getParameter(parameterName);
	}
	@Override
	public String[] getParameterNames() {
		String[] result = _parameterNames_xjal;
        if (result == null) {
			java.util.List<String> list = new java.util.ArrayList<String>(java.util.Arrays.asList(super.getParameterNames()));
			list.add("parameter");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
        return result;
	}

	/**
	 * Holds the shapes added by the last drawProducts call, so the next call can remove exactly
	 * those from the presentation before drawing again.
	 */
	public ArrayList<ShapeEmbeddedObjectPresentation> drawnProducts = new ArrayList<ShapeEmbeddedObjectPresentation>();
	/**
	 * Maps refilled by topSellers and topSellers1 from a key to an item id. TreeMap orders keys
	 * ascending and keeps one entry per distinct key, and that ascending order becomes the plot
	 * order.
	 */
	public TreeMap<Double,Integer> pareto = new TreeMap<Double,Integer>();
	public TreeMap<Double,Integer> pareto1 = new TreeMap<Double,Integer>();
	@MireMexInternalCodegenAPI
	static private Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDesciptors_xjal == null) {
			elementDesciptors_xjal = 
				createElementDescriptors(super.getElementDesciptors(), Main.class);
		}
		return elementDesciptors_xjal;
	}
	

	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);
	
	/**
	 * Returns the single static Scale shared by all instances.
	 */
	public Scale getScale() {
		return scale;
	}
	


	/**
	 * One cyclic timeout per statistics object, chart and plot. The overrides below identify each
	 * event by reference and supply its name, mode, first time and period.
	 */
	@MireMexInternalCodegenAPI
	public EventTimeout _profitFit1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitFit2_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitFit3_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitSeg1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitSeg2_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitSeg3_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _profitSeg4_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesSeg1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesSeg2_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesSeg3_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesSeg4_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesFit1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesFit2_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _salesFit3_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart2_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart3_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _plot_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart4_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart5_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart6_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _plot1_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart7_autoUpdateEvent_xjal = new EventTimeout(this);
	@MireMexInternalCodegenAPI
	public EventTimeout _chart8_autoUpdateEvent_xjal = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	@MireMexInternalCodegenAPI
	@Override 
	public String getNameOf(EventTimeout e) {
		if(e == _profitFit1_autoUpdateEvent_xjal) return "profitFit1 auto update event";
		if(e == _profitFit2_autoUpdateEvent_xjal) return "profitFit2 auto update event";
		if(e == _profitFit3_autoUpdateEvent_xjal) return "profitFit3 auto update event";
		if(e == _profitSeg1_autoUpdateEvent_xjal) return "profitSeg1 auto update event";
		if(e == _profitSeg2_autoUpdateEvent_xjal) return "profitSeg2 auto update event";
		if(e == _profitSeg3_autoUpdateEvent_xjal) return "profitSeg3 auto update event";
		if(e == _profitSeg4_autoUpdateEvent_xjal) return "profitSeg4 auto update event";
		if(e == _salesSeg1_autoUpdateEvent_xjal) return "salesSeg1 auto update event";
		if(e == _salesSeg2_autoUpdateEvent_xjal) return "salesSeg2 auto update event";
		if(e == _salesSeg3_autoUpdateEvent_xjal) return "salesSeg3 auto update event";
		if(e == _salesSeg4_autoUpdateEvent_xjal) return "salesSeg4 auto update event";
		if(e == _salesFit1_autoUpdateEvent_xjal) return "salesFit1 auto update event";
		if(e == _salesFit2_autoUpdateEvent_xjal) return "salesFit2 auto update event";
		if(e == _salesFit3_autoUpdateEvent_xjal) return "salesFit3 auto update event";
		if(e == _chart_autoUpdateEvent_xjal) return "chart auto update event";
		if(e == _chart1_autoUpdateEvent_xjal) return "chart1 auto update event";
		if(e == _chart2_autoUpdateEvent_xjal) return "chart2 auto update event";
		if(e == _chart3_autoUpdateEvent_xjal) return "chart3 auto update event";
		if(e == _plot_autoUpdateEvent_xjal) return "plot auto update event";
		if(e == _chart4_autoUpdateEvent_xjal) return "chart4 auto update event";
		if(e == _chart5_autoUpdateEvent_xjal) return "chart5 auto update event";
		if(e == _chart6_autoUpdateEvent_xjal) return "chart6 auto update event";
		if(e == _plot1_autoUpdateEvent_xjal) return "plot1 auto update event";
		if(e == _chart7_autoUpdateEvent_xjal) return "chart7 auto update event";
		if(e == _chart8_autoUpdateEvent_xjal) return "chart8 auto update event";
		return super.getNameOf(e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if(e == _profitFit1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitFit2_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitFit3_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitSeg1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitSeg2_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitSeg3_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _profitSeg4_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesSeg1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesSeg2_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesSeg3_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesSeg4_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesFit1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesFit2_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _salesFit3_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart2_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart3_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _plot_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart4_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart5_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart6_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _plot1_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart7_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		if(e == _chart8_autoUpdateEvent_xjal) return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(e);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout e) {
		if(e == _profitFit1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitFit2_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitFit3_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg2_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg3_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg4_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg2_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg3_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg4_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit2_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit3_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart2_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart3_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _plot_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart4_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart5_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart6_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _plot1_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart7_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart8_autoUpdateEvent_xjal) {
			double t = 0.0;
			t = toModelTime(t, MONTH);
			return t;
		}
		return super.getFirstOccurrenceTime(e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout e) {
		if(e == _profitFit1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitFit2_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitFit3_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg2_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg3_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _profitSeg4_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg2_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg3_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesSeg4_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit2_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _salesFit3_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart2_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart3_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _plot_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart4_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart5_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart6_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _plot1_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, HOUR);
			return t;
		}
		if(e == _chart7_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		if(e == _chart8_autoUpdateEvent_xjal) {
			double t = 1;
			t = toModelTime(t, MONTH);
			return t;
		}
		return super.evaluateTimeoutOf(e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout e) {
		if(e == _profitFit1_autoUpdateEvent_xjal){
			profitFit1.update();
			
			return;
		}
		if(e == _profitFit2_autoUpdateEvent_xjal){
			profitFit2.update();
			
			return;
		}
		if(e == _profitFit3_autoUpdateEvent_xjal){
			profitFit3.update();
			
			return;
		}
		if(e == _profitSeg1_autoUpdateEvent_xjal){
			profitSeg1.update();
			
			return;
		}
		if(e == _profitSeg2_autoUpdateEvent_xjal){
			profitSeg2.update();
			
			return;
		}
		if(e == _profitSeg3_autoUpdateEvent_xjal){
			profitSeg3.update();
			
			return;
		}
		if(e == _profitSeg4_autoUpdateEvent_xjal){
			profitSeg4.update();
			
			return;
		}
		if(e == _salesSeg1_autoUpdateEvent_xjal){
			salesSeg1.update();
			
			return;
		}
		if(e == _salesSeg2_autoUpdateEvent_xjal){
			salesSeg2.update();
			
			return;
		}
		if(e == _salesSeg3_autoUpdateEvent_xjal){
			salesSeg3.update();
			
			return;
		}
		if(e == _salesSeg4_autoUpdateEvent_xjal){
			salesSeg4.update();
			
			return;
		}
		if(e == _salesFit1_autoUpdateEvent_xjal){
			salesFit1.update();
			
			return;
		}
		if(e == _salesFit2_autoUpdateEvent_xjal){
			salesFit2.update();
			
			return;
		}
		if(e == _salesFit3_autoUpdateEvent_xjal){
			salesFit3.update();
			
			return;
		}
		if(e == _chart_autoUpdateEvent_xjal){
			chart.updateData();
			
			return;
		}
		if(e == _chart1_autoUpdateEvent_xjal){
			chart1.updateData();
			
			return;
		}
		if(e == _chart2_autoUpdateEvent_xjal){
			chart2.updateData();
			
			return;
		}
		if(e == _chart3_autoUpdateEvent_xjal){
			chart3.updateData();
			
			return;
		}
		if(e == _plot_autoUpdateEvent_xjal){
			plot.updateData();
			
			return;
		}
		if(e == _chart4_autoUpdateEvent_xjal){
			chart4.updateData();
			
			return;
		}
		if(e == _chart5_autoUpdateEvent_xjal){
			chart5.updateData();
			
			return;
		}
		if(e == _chart6_autoUpdateEvent_xjal){
			chart6.updateData();
			
			return;
		}
		if(e == _plot1_autoUpdateEvent_xjal){
			plot1.updateData();
			
			return;
		}
		if(e == _chart7_autoUpdateEvent_xjal){
			chart7.updateData();
			
			return;
		}
		if(e == _chart8_autoUpdateEvent_xjal){
			chart8.updateData();
			
			return;
		}
		super.executeActionOf(e);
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
	 * The only population of this agent. readDatabase fills it, and the navigation buttons read
	 * its first element.
	 */
	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "Solution")
	public _solutions_Population solutions = new _solutions_Population(this);

	@Override
	public String getNameOf(AgentList<?> aolist) {
		if(aolist == solutions) return "solutions";
		return super.getNameOf(aolist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist) {
		return super.getAnimationSettingsOf(aolist);
	}

	/**
	 * The index is read before instantiate_solutions_xjal appends the agent, so it equals the new
	 * agent's position. Defaults are assigned, then create and start run in that order.
	 */
	public Solution add_solutions() {
		int index = solutions.size();
		Solution result = instantiate_solutions_xjal(index);
		solutions.callSetupParameters(result, index);
		solutions.callCreate(result, index);
		result.start();
		return result;
	}
	
	/**
	 * Marks the parameters as set before assigning them and skips setupParameters, so the supplied
	 * values are not replaced by defaults. create and start follow as in the no-argument form.
	 * readDatabase calls this for rows whose id path has a single part.
	 */
	public Solution add_solutions(
			int theId,
			int theType,
			int theStructureLevel,
			int theSegment,
			double theCustomer,
			int theCompetitiveAdvantage,
			int theNewness,
			int theFit,
			String theName) {
		int index = solutions.size();
		Solution result = instantiate_solutions_xjal(index);
		result.markParametersAreSet();
		result.id = theId;
		result.type = theType;
		result.structureLevel = theStructureLevel;
		result.segment = theSegment;
		result.customer = theCustomer;
		result.competitiveAdvantage = theCompetitiveAdvantage;
		result.newness = theNewness;
		result.fit = theFit;
		result.name = theName;
		solutions.callCreate(result, index);
		result.start();
		return result;
	}
	/**
	 * Returns false and changes nothing when the agent is not in the population. Otherwise it
	 * removes the agent from the list, then from its flowchart, then marks it destroyed.
	 */
	public boolean remove_solutions(Solution object) {
		if(!solutions._remove(object)) return false;
		object.removeFromFlowchart();
		object.setDestroyed();
		return true;
	}
	@MireMexInternalCodegenAPI
	protected Solution instantiate_solutions_xjal(int index) {
		Solution result = new Solution(getEngine(), this, solutions);
		solutions._add(result);
		return result;
	}
	@MireMexInternalCodegenAPI
	private void setupParameters_solutions_xjal(Solution self, int index) {
		setupParameters_solutions_xjal(self, index, null);
	}
	@MireMexInternalCodegenAPI
	private void create_solutions_xjal(Solution self, int index) {
		create_solutions_xjal(self, index, null);
	}
	@MireMexInternalCodegenAPI
	private void setupParameters_solutions_xjal(Solution self, int index, com.miremex.engine.database.TableInput tableInput) {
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
	private void create_solutions_xjal(Solution self, int index, com.miremex.engine.database.TableInput tableInput) {
		self.setEnvironment(this);
		self.create();
	}
	/**
	 * Rebuilds the phase view each time. Shapes from the previous call are removed from the
	 * presentation and the list is emptied. Each sales item in life 1 to 4 then gets a new
	 * embedded presentation at its own x and y, offset by the top-left corner of the hidden dashed
	 * rectangle for its phase: rectangle for NPD through rectangle3 for Archive. Items in life 0
	 * are not drawn. Example: an item in life 2 with x 100 and y 50 is placed at 310+100, 210+50,
	 * that is 410, 260.
	 */
	void drawProducts() {
			// The four dashed rectangles are placed at whole-number coordinates, so the int casts
			// lose nothing.
			int npdX = (int) rectangle.getX();
			int npdY = (int) rectangle.getY();
			int maintainX = (int) rectangle1.getX();
			int maintainY = (int) rectangle1.getY();
			int warrantyX = (int) rectangle2.getX();
		int warrantyY = (int) rectangle2.getY();
		int archiveX = (int) rectangle3.getX();
		int archiveY = (int) rectangle3.getY();
		double x =0;
		double y=0;
		// Removing the old shapes first keeps each item from being drawn twice; otherwise every
		// step would stack another copy.
		for(ShapeEmbeddedObjectPresentation s: drawnProducts){
			presentation.remove(s);
		}
		// removeAll with the list itself as argument empties it.
		drawnProducts.removeAll(drawnProducts);
		// Walks the whole tree: every solution, every family in it, every configuration in the
		// family, and every sales item in the configuration. The same nested loop appears in the
		// other step functions.
		for(Solution s:solutions) for(ProductFamily f: s.productFamilies) for(ProductConfiguration c: f.productConfigurations) for(SalesItem p: c.salesItems){
if(p.life==1){
x=p.x+npdX;
y=p.y+npdY;
ShapeEmbeddedObjectPresentation asd  = new ShapeEmbeddedObjectPresentation(this, SHAPE_DRAW_2D, true, x, y, 0, 0,true, true, p);
drawnProducts.add(asd);
presentation.add(asd);
}
if(p.life==2){
x=p.x+maintainX;
y=p.y+ maintainY;
ShapeEmbeddedObjectPresentation asd  = new ShapeEmbeddedObjectPresentation(this, SHAPE_DRAW_2D, true, x, y, 0, 0,true, true, p);
drawnProducts.add(asd);
presentation.add(asd);
}
if(p.life==3){
x=p.x+warrantyX;
y=p.y+warrantyY;
ShapeEmbeddedObjectPresentation asd  = new ShapeEmbeddedObjectPresentation(this, SHAPE_DRAW_2D, true, x, y, 0, 0,true, true, p);
drawnProducts.add(asd);
presentation.add(asd);
}
if(p.life==4){
x=p.x+archiveX;
y=p.y+archiveY;
ShapeEmbeddedObjectPresentation asd  = new ShapeEmbeddedObjectPresentation(this, SHAPE_DRAW_2D, true, x, y, 0, 0,true, true, p);
drawnProducts.add(asd);
presentation.add(asd);
}
}
	}
	/**
	 * Applies one month of trading to every sales item according to its life phase, and sums the
	 * items' running profit into profit. Phase 1 charges development at twenty times the price,
	 * phase 2 sells a random quantity, phase 3 books warranty cost at half a percent of cumulative
	 * sales, and phases 0 and 4 change nothing. Because p.profit is a running figure that
	 * gatherStats zeroes each year, profit is a sum of year-to-date item profits, not one month's
	 * change.
	 */
	void sellProducts () {
		profit = 0.0;
		for(Solution s:solutions) for(ProductFamily f: s.productFamilies) for(ProductConfiguration c: f.productConfigurations) for(SalesItem p: c.salesItems){
if(p.life==1){
// Example: a price of 50 adds 1000 to npdCost and takes 1000 off profit for every month the item
// stays in phase 1.
p.npdCost = p.npdCost+(p.price*20);
p.profit=p.profit-(p.price*20);
profit = profit + p.profit;
}
if(p.life==2){
// The quantity comes from a normal draw built from a twelfth of the volume and five percent of
// that, cast to int so any fraction is truncated toward zero. Example: a volume of 1200 gives the
// values 5 and 100, and a draw of 98.7 sells 98.
int n = (int)(normal(p.volume/12*0.05, p.volume/12));
// With 98 sold at price 10 and cost 6, numberSold rises by 98, revenue and cumulativeSales by 980,
// costOfGoodsSold and maintainCost by 588, and profit by 392.
p.numberSold = p.numberSold+n;
p.revenue=p.revenue+(n*p.price);
p.cumulativeSales = p.cumulativeSales+(n*p.price);
p.costOfGoodsSold = p.costOfGoodsSold+(n*p.cost);
p.profit = p.profit+(n*p.price)-(n*p.cost);
p.maintainCost=p.maintainCost+(n*p.cost);
profit = profit + p.profit;
}
if(p.life==3){
// Profit is assigned, not added. While the item is in warranty, its profit is replaced each month
// by minus half a percent of its cumulative sales, while warrantyCost grows by the same amount.
// Example: cumulative sales of 20000 set profit to -100 and add 100 to warrantyCost.
p.profit=-p.cumulativeSales*0.005;
p.warrantyCost = p.warrantyCost+ p.cumulativeSales*0.005;
profit = profit + p.profit;
}
int life = p.life;
}
// totalProfit grows by this step's sum every month.
totalProfit = totalProfit+profit;
	}
	/**
	 * Zeroes every counter, then counts each sales item once per attribute: fit 1 to 3, life 1 to
	 * 4, margin 1 to 3, customer 1 to 3 and segment 1 to 4. An item whose value falls outside
	 * these ranges, including life 0, adds to no counter for that attribute. The counts of one
	 * attribute can therefore total less than the number of items. The pie charts read these
	 * counters through their data items.
	 */
	void categorize () {
	strategicP =0.0;
	supportiveP = 0.0;
	nonP = 0.0;
	npdP =0.0;
	maintainP =0.0;
	warrantyP =0.0;
	archiveP =0.0;
	lossP =0.0;
	plusMinusP =0.0;
	profitableP =0.0;
	globalP =0.0;
	regionalP =0.0;
	localP =0.0;
	fupoP =0.0;
	exgrP =0.0;
	exmaP =0.0;
	exdeP =0.0;
	for(Solution s:solutions) for(ProductFamily f: s.productFamilies) for(ProductConfiguration c: f.productConfigurations) for(SalesItem p: c.salesItems){
if(p.fit==1) strategicP = strategicP+1;
if(p.fit==2) supportiveP = supportiveP+1;
if(p.fit==3) nonP = nonP+1;
if(p.life==1) npdP = npdP+1;
if(p.life==2) maintainP = maintainP+1;
if(p.life==3) warrantyP = warrantyP+1;
if(p.life==4) archiveP = archiveP+1;
if(p.margin==1) lossP = lossP+1;
if(p.margin==2) plusMinusP = plusMinusP+1;
if(p.margin==3) profitableP = profitableP+1;
if(p.customer==1) globalP = globalP+1;
if(p.customer==2) regionalP = regionalP+1;
if(p.customer==3) localP = localP+1;
if(p.segment==1) fupoP = fupoP+1;
if(p.segment==2) exgrP = exgrP+1;
if(p.segment==3) exmaP = exmaP+1;
if(p.segment==4) exdeP = exdeP+1;
}
	}
	/**
	 * Keys the map by each item's profit, so items with equal profit collapse into one entry
	 * holding the id of the last one visited. The dataset is then refilled with x running from 1
	 * upward and the profits in ascending order, which gives the rising curve that plot draws.
	 * Example: profits -50, 200, 30 and 200 give the points (1,-50), (2,30) and (3,200).
	 */
	void topSellers(){
		pareto.clear();
		for(Solution s:solutions) for(ProductFamily f: s.productFamilies) for(ProductConfiguration c: f.productConfigurations) for(SalesItem p: c.salesItems){
			pareto.put(p.profit, p.id);
		}
		Set set = pareto.entrySet();
		Iterator i = set.iterator();
		// The dataset is reset before refilling, so it always holds only the current ranking and
		// never last month's points.
		dataset.reset();
		int x=1;
		while(i.hasNext()) {
			Map.Entry me = (Map.Entry)i.next();
			dataset.add(x, (double)me.getKey());
			x++;
		}
	}
	/**
	 * Reads the spreadsheet named by parameter from row 6 until the name cell in column 2 is
	 * missing, one record per row. Column 4 holds a slash-separated id path whose length gives the
	 * structure level, and the record is attached under the parent found by matching ids at each
	 * level above it. Rows must therefore come after their parents. A row whose parent ids match
	 * nothing is skipped without error, and a parent id used twice receives the child under each
	 * match.
	 */
	void readDatabase(){
		int i=6;
		ExcelFile db = new ExcelFile(this, "/talsavia/", parameter, false);
		db.readFile();
		// The first index is fixed at 1, i advances one row per record, and the last index picks
		// the field: 2 name, 3 type, 5 segment, 6 customer, 7 advantage, 8 newness, 15 fit, 18
		// volume, 19 price and 20 cost.
		while(db.cellExists(1,i,2)){
			String name = db.getCellStringValue(1,i,2);
			// Numeric cells are cast to int, so fractional values are truncated; a price cell of
			// 9.99 is read as 9.
			int type = (int) db.getCellNumericValue(1,i,3);
			int segment = (int)db.getCellNumericValue(1,i,5);
			int customer = (int)db.getCellNumericValue(1,i,6);
			int advantage = (int)db.getCellNumericValue(1,i,7);
			int newness = (int)db.getCellNumericValue(1,i,8);
			int fit = (int)db.getCellNumericValue(1,i,15);
			int volume = (int)db.getCellNumericValue(1,i,18);
			int price = (int)db.getCellNumericValue(1,i,19);
			int cost = (int)db.getCellNumericValue(1,i,20);
			// Example: "3/1/2" fills ints with 3, 1 and 2 and leaves the fourth slot 0, giving
			// count 3 and a configuration with id 2 under family 1 of solution 3. More than four
			// parts overflow the array, and a part that is not an integer throws
			// NumberFormatException.
			String[] ids = db.getCellStringValue(1,i,4).split("/");
			int count =0;
			int[] ints = new int[4];
			for(String id:ids) {
				ints[count]=Integer.parseInt(id);
				count++;
			}
			int a = ints[0]; // Solution
			int b = ints[1]; // Product Family
			int c = ints[2]; // Product configuration
			int d = ints[3]; // Sales item
			int structure = count; // Structure level: 1 Solution, 2 Product family, 3 Product configuration, 4 Sales item
			// The phase start lists are filled only for sales items; for the other levels they
			// stay empty.
			ArrayList<Integer> lNPD = new ArrayList<Integer>();
			ArrayList<Integer> lMain = new ArrayList<Integer>();
			ArrayList<Integer> lWarr = new ArrayList<Integer>();
			ArrayList<Integer> lArch = new ArrayList<Integer>();
			if(count ==4) {
			// Columns 11 to 14 hold month/year for the NPD, maintain, warranty and archive starts.
			// Index 0 is the month and index 1 the year, the order in which updateSalesItems reads
			// them. A cell with fewer than two parts throws ArrayIndexOutOfBoundsException.
			String[] nnpd = db.getCellStringValue(1,i,11).split("/");
			lNPD.add(Integer.parseInt(nnpd[0]));
			lNPD.add(Integer.parseInt(nnpd[1]));
			String[] nmain = db.getCellStringValue(1,i,12).split("/");
			lMain.add(Integer.parseInt(nmain[0]));
			lMain.add(Integer.parseInt(nmain[1]));
			String[] nwarr = db.getCellStringValue(1,i,13).split("/");
			lWarr.add(Integer.parseInt(nwarr[0]));
			lWarr.add(Integer.parseInt(nwarr[1]));
			String[] narch = db.getCellStringValue(1,i,14).split("/");
			lArch.add(Integer.parseInt(narch[0]));
			lArch.add(Integer.parseInt(narch[1]));
			}
			// A one-part path creates a new solution directly; customer is an int here and widens
			// to the double parameter.
			if(count ==1) add_solutions(a, type, structure, segment,customer, advantage, newness, fit, name);
			else if(count ==2) for(Solution so:solutions){
			if(so.id==a) so.add_productFamilies(b, type, structure, segment,customer, advantage, newness, fit, name);
			}
			else if(count ==3) for(Solution so:solutions){
		if(so.id==a) for(ProductFamily p:so.productFamilies){
			if(p.id==b) p.add_productConfigurations(c, type, structure, segment,customer, advantage, newness, fit, name);
	}
	}
			else if(count ==4) for(Solution so:solutions){
		if(so.id==a) for(ProductFamily p:so.productFamilies){
			if(p.id==b) for(ProductConfiguration pp:p.productConfigurations){
				// The last two arguments are random whole numbers bounded by 230 and 380, the
				// width and height of each dashed phase rectangle that drawProducts uses as its
				// origin.
				if(pp.id==c) pp.add_salesItems(d, type, structure, segment,customer, advantage, newness, fit, name, price, cost, volume, lNPD, lMain, lWarr, lArch, uniform_discr(0,230), uniform_discr(0,380));
			}
	}
			}
			i++;
		}
	}
	/**
	 * Runs once per step, after sellProducts. For each item it stores a yearly snapshot, rolls the
	 * item's figures up to its parents, and feeds the margin and revenue statistics. It then
	 * advances the item's life phase if the start dates have been reached.
	 */
	void updateSalesItems(){
		for(Solution s:solutions) {
			// The parent totals are cleared and recorded under the current year before this pass
			// adds the items to them. reverseUpdate then overwrites these entries with the grown totals.
			s.totalSold = 0; s.totalRevenue = 0; s.totalCost = 0; s.totalProfit = 0;
			TStats st = new TStats(s.totalSold, s.totalRevenue, s.totalCost, s.totalProfit);
			s.totalStats.put(year,st);
			for(ProductFamily f: s.productFamilies) {
				f.totalSold = 0; f.totalRevenue = 0; f.totalCost = 0; f.totalProfit = 0;
				TStats pft = new TStats(f.totalSold, f.totalRevenue, f.totalCost, f.totalProfit);
				f.totalStats.put(year,pft);
			for(ProductConfiguration c: f.productConfigurations) {
				c.totalSold = 0; c.totalRevenue = 0; c.totalCost = 0; c.totalProfit = 0;
				TStats pct = new TStats(c.totalSold, c.totalRevenue, c.totalCost, c.totalProfit);
				c.totalStats.put(year,pct);
			for(SalesItem p: c.salesItems){
				// yearlyStats is keyed by year, so each month's snapshot replaces the previous
				// one, and the map ends each year holding the last month's figures.
				YStats y = new YStats(p.npdCost, p.maintainCost, p.warrantyCost, p.archiveCost, p.numberSold, p.costOfGoodsSold, p.profit, p.price, p.cost, p.volume);
				p.yearlyStats.put(year,y);
				// reverseUpdate adds the item's full year-to-date figures to its configuration,
				// family and solution on every call. Parent totals are cleared at the start of
				// each pass, so they end up as the sum of the items' year-to-date figures.
				reverseUpdate(p);
				// Margin in percent, guarded by revenue > 0 to avoid dividing by zero. Items with
				// no revenue this year add no margin observation, but they do add a zero to
				// salesFit and salesSeg. Example: profit 392 on revenue 980 adds 40. Observations
				// accumulate month after month until gatherStats resets the statistics, so the bar
				// charts show means over every monthly sample and sums of cumulative revenues.
				if(p.fit==1 && p.revenue>0) profitFit1.add((p.profit/p.revenue)*100);
				if(p.fit==2 && p.revenue>0) profitFit2.add((p.profit/p.revenue)*100);
				if(p.fit==3 && p.revenue>0) profitFit3.add((p.profit/p.revenue)*100);
				if(p.fit==1) salesFit1.add(p.revenue);
				if(p.fit==2) salesFit2.add(p.revenue);
				if(p.fit==3) salesFit3.add(p.revenue);
				if(p.segment==1 && p.revenue>0) profitSeg1.add((p.profit/p.revenue)*100);
				if(p.segment==2 && p.revenue>0) profitSeg2.add((p.profit/p.revenue)*100);
				if(p.segment==3 && p.revenue>0) profitSeg3.add((p.profit/p.revenue)*100);
				if(p.segment==4 && p.revenue>0) profitSeg4.add((p.profit/p.revenue)*100);
				if(p.segment==1) salesSeg1.add(p.revenue);
				if(p.segment==2) salesSeg2.add(p.revenue);
				if(p.segment==3) salesSeg3.add(p.revenue);
				if(p.segment==4) salesSeg4.add(p.revenue);
				// An item moves to the next phase once the current month and year are at or after
				// the phase's start month and year. The four checks run
				// in sequence on the updated life value, so one call can move an item through
				// several phases whose starts have all been reached. Phase 4 is final.
				if(p.life==0 && year*12+month>=p.npdStart.get(1)*12+p.npdStart.get(0)) {
					// Example: with npdStart holding month 3 and year Y, the target is Y*12+3. In
					// month 2 of year Y the left side is one smaller and nothing happens; in month
					// 3 the item moves to life 1 and increaseLife receives 1.
					p.life=p.life+1;
					p.increaseLife(p.life);
				}
				if(p.life==1 && year*12+month>=p.maintainStart.get(1)*12+p.maintainStart.get(0)) {
					p.life=p.life+1;
					p.increaseLife(p.life);
				}
				if(p.life==2 && year*12+month>=p.warrantyStart.get(1)*12+p.warrantyStart.get(0)) {
					p.life=p.life+1;
					p.increaseLife(p.life);
				}
				if(p.life==3 && year*12+month>=p.archiveStart.get(1)*12+p.archiveStart.get(0)) {
					p.life=p.life+1;
					p.increaseLife(p.life);
				}
			}
			}
			}
		}
	}
	/**
	 * Opens a new year after onAfterStepEnvironment has advanced year. Every solution, family and
	 * configuration gets a zeroed TStats entry for the new year, and the new year is appended to
	 * the combobox items. Each sales item's yearly figures are zeroed and recorded as the new
	 * year's first snapshot. cumulativeSales, price, cost, volume and life are left as they are,
	 * so warranty charges keep growing from all-time sales.
	 */
	void gatherStats() {
		for(Solution s:solutions) {
			TStats st = new TStats(0, 0, 0, 0);
			s.totalStats.put(year,st);
			// A new array one element longer than the solution's current items is filled with
			// them, and the new year is appended. Example: items ["Y"] become ["Y", "Y+1"]. The
			// same array is then given to every family, configuration and item under that
			// solution, so their lists follow the solution's rather than their own.
			String[] oldItems = s.combobox.getItems();
			String[] newItems = new String[s.combobox.getItems().length+1];
			int j = 0;
			for(String item: oldItems){
				newItems[j]=item;
				j=j+1;
			}
			newItems[j] = Integer.toString(year);
			s.combobox.setItems(newItems);
			for(ProductFamily f: s.productFamilies) {
				TStats pft = new TStats(0, 0, 0, 0);
				f.totalStats.put(year,pft);
				f.combobox.setItems(newItems);
			for(ProductConfiguration c: f.productConfigurations) {
				TStats pct = new TStats(0, 0, 0, 0);
				c.totalStats.put(year,pct);
				c.combobox.setItems(newItems);
			for(SalesItem p: c.salesItems){
				p.combobox.setItems(newItems);
				p.npdCost = 0.0;
				p.maintainCost = 0.0;
				p.warrantyCost =0.0;
				p.archiveCost = 0.0;
				p.revenue = 0.0;
				p.numberSold = 0.0;
				p.costOfGoodsSold = 0.0;
				p.profit = 0.0;
				// The statistics are reset inside the item loop, so each reset after the first has
				// no further effect. If there are no sales items at all, the statistics keep the
				// previous year's observations.
				profitFit1.reset();
				profitFit2.reset();
				profitFit3.reset();
				salesFit1.reset();
				salesFit2.reset();
				salesFit3.reset();
				profitSeg1.reset();
				profitSeg2.reset();
				profitSeg3.reset();
				profitSeg4.reset();
				salesSeg1.reset();
				salesSeg2.reset();
				salesSeg3.reset();
				salesSeg4.reset();
				// This snapshot holds zeros for the running figures but the unchanged price, cost
				// and volume.
				YStats y = new YStats(p.npdCost, p.maintainCost, p.warrantyCost, p.archiveCost, p.numberSold, p.costOfGoodsSold, p.profit, p.price, p.cost, p.volume);
				p.yearlyStats.put(year,y);
			}
			}
			}
		}
	}
	/**
	 * Follows the same procedure as topSellers but keys by revenue and fills dataset1 for plot1.
	 * Equal revenues collapse to one point, so several items with no sales this year appear as a
	 * single zero.
	 */
	void topSellers1(){
		pareto1.clear();
		for(Solution s:solutions) for(ProductFamily f: s.productFamilies) for(ProductConfiguration c: f.productConfigurations) for(SalesItem p: c.salesItems){
			pareto1.put(p.revenue, p.id);
		}
		Set set = pareto1.entrySet();
		Iterator i = set.iterator();
		dataset1.reset();
		int x=1;
		while(i.hasNext()) {
			Map.Entry me = (Map.Entry)i.next();
			dataset1.add(x, (double)me.getKey());
			x++;
		}
	}
	/**
	 * Adds one item's year-to-date sold count, revenue, cost of goods and profit to its
	 * configuration, family and solution, found through the item's parent links. It then stores
	 * fresh TStats snapshots of all three under the current year, replacing any entry for that
	 * year. Example: two items under one configuration with revenues 100 and 250 leave that
	 * configuration at 350 after a full updateSalesItems pass, with the first snapshot of 100
	 * overwritten by the second.
	 */
	void reverseUpdate(SalesItem p) {
		ProductConfiguration pc = p.productConfiguration;
		pc.totalSold = pc.totalSold+p.numberSold;
		pc.totalRevenue = pc.totalRevenue+p.revenue;
		pc.totalCost = pc.totalCost+p.costOfGoodsSold;
		pc.totalProfit = pc.totalProfit+p.profit;
		ProductFamily pf = p.productConfiguration.productFamily;
		pf.totalSold = pf.totalSold+p.numberSold;
		pf.totalRevenue = pf.totalRevenue+p.revenue;
		pf.totalCost = pf.totalCost+p.costOfGoodsSold;
		pf.totalProfit = pf.totalProfit+p.profit;
		Solution s = p.productConfiguration.productFamily.solution;
		s.totalSold = s.totalSold+p.numberSold;
		s.totalRevenue = s.totalRevenue+p.revenue;
		s.totalCost = s.totalCost+p.costOfGoodsSold;
		s.totalProfit = s.totalProfit+p.profit;
		TStats pct = new TStats(pc.totalSold, pc.totalRevenue, pc.totalCost, pc.totalProfit);
		TStats pft = new TStats(pf.totalSold, pf.totalRevenue, pf.totalCost, pf.totalProfit);
		TStats st = new TStats(s.totalSold, s.totalRevenue, s.totalCost, s.totalProfit);
		pc.totalStats.put(year,pct);
		pf.totalStats.put(year,pft);
		s.totalStats.put(year,st);
	}
	/**
	 * Three view areas at x 0, 1280 and 2560 mark the three pages. Each matches one 1280 by 720
	 * frame (rectangle4, rectangle5, rectangle6) and is the target of the page buttons.
	 */
	public ViewArea viewArea = new ViewArea(this, null, 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.NONE, 1.0, 100.0, 100.0);
public ViewArea viewArea1 = new ViewArea(this, null, 1280.0, 0.0, ViewArea.TOP_LEFT, ViewArea.NONE, 1.0, 100.0, 100.0);
public ViewArea viewArea2 = new ViewArea(this, null, 2560.0, 0.0, ViewArea.TOP_LEFT, ViewArea.NONE, 1.0, 100.0, 100.0);
	/**
	 * Created with capacity 1000; holds each distinct profit by rank, refilled by topSellers and
	 * drawn by plot.
	 */
	public DataSet dataset = new DataSet(1000);
/**
 * Margin observations in percent, grouped by strategic fit and by segment; chart4 and chart5 show
 * their means.
 */
public StatisticsDiscrete profitFit1 = new StatisticsDiscrete();
public StatisticsDiscrete profitFit2 = new StatisticsDiscrete();
public StatisticsDiscrete profitFit3 = new StatisticsDiscrete();
public StatisticsDiscrete profitSeg1 = new StatisticsDiscrete();
public StatisticsDiscrete profitSeg2 = new StatisticsDiscrete();
public StatisticsDiscrete profitSeg3 = new StatisticsDiscrete();
public StatisticsDiscrete profitSeg4 = new StatisticsDiscrete();
	public DataSet dataset1 = new DataSet(1000);
/**
 * Revenue observations grouped by segment and by fit; chart7 and chart8 show their sums.
 */
public StatisticsDiscrete salesSeg1 = new StatisticsDiscrete();
public StatisticsDiscrete salesSeg2 = new StatisticsDiscrete();
public StatisticsDiscrete salesSeg3 = new StatisticsDiscrete();
public StatisticsDiscrete salesSeg4 = new StatisticsDiscrete();
public StatisticsDiscrete salesFit1 = new StatisticsDiscrete();
public StatisticsDiscrete salesFit2 = new StatisticsDiscrete();
public StatisticsDiscrete salesFit3 = new StatisticsDiscrete();
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100.0, 100.0);

	/**
	 * Adds the four view areas by name when output is non-null, and always returns their count
	 * plus the superclass's count, so a null map can be passed just to count them.
	 */
	@MireMexInternalCodegenAPI
	public int getViewAreas(java.util.Map<String, ViewArea> output) { 
		if(output != null) {
			output.put("viewArea", viewArea);
			output.put("viewArea1", viewArea1);
			output.put("viewArea2", viewArea2);
			output.put("_origin_VA", _origin_VA);
		}
		return 4 + super.getViewAreas(output);
	}

	@MireMexInternalCodegenAPI
	protected static final Font _button1_Font = new Font("Dialog", Font.PLAIN, 11);
	@MireMexInternalCodegenAPI
	protected static final Font _button4_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button5_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button2_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button3_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button10_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button11_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button12_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button6_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button7_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button13_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button14_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button15_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button16_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button8_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button9_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button17_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button18_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button19_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _button20_Font = _button1_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text_Font = new Font("Arial", Font.PLAIN, 18);
	@MireMexInternalCodegenAPI
	protected static final Font _text1_Font = _text_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text2_Font = _text_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text3_Font = _text_Font;

	/**
	 * Unique shape ids: 1 to 21 are the buttons and also serve as the codes
	 * executeShapeControlAction switches on, 22 to 47 are the other shapes, and
	 * _SHAPE_NEXT_ID_xjal is the next free id. getPersistentShape resolves each id to its field,
	 * so a new shape needs an unused id here and a case there.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _button1 = 1;
	@MireMexInternalCodegenAPI
	protected final static int _button4 = 2;
	@MireMexInternalCodegenAPI
	protected final static int _button5 = 3;
	@MireMexInternalCodegenAPI
	protected final static int _button2 = 4;
	@MireMexInternalCodegenAPI
	protected final static int _button3 = 5;
	@MireMexInternalCodegenAPI
	protected final static int _button = 6;
	@MireMexInternalCodegenAPI
	protected final static int _button10 = 7;
	@MireMexInternalCodegenAPI
	protected final static int _button11 = 8;
	@MireMexInternalCodegenAPI
	protected final static int _button12 = 9;
	@MireMexInternalCodegenAPI
	protected final static int _button6 = 10;
	@MireMexInternalCodegenAPI
	protected final static int _button7 = 11;
	@MireMexInternalCodegenAPI
	protected final static int _button13 = 12;
	@MireMexInternalCodegenAPI
	protected final static int _button14 = 13;
	@MireMexInternalCodegenAPI
	protected final static int _button15 = 14;
	@MireMexInternalCodegenAPI
	protected final static int _button16 = 15;
	@MireMexInternalCodegenAPI
	protected final static int _button8 = 16;
	@MireMexInternalCodegenAPI
	protected final static int _button9 = 17;
	@MireMexInternalCodegenAPI
	protected final static int _button17 = 18;
	@MireMexInternalCodegenAPI
	protected final static int _button18 = 19;
	@MireMexInternalCodegenAPI
	protected final static int _button19 = 20;
	@MireMexInternalCodegenAPI
	protected final static int _button20 = 21;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle4 = 22;
	@MireMexInternalCodegenAPI
	protected final static int _roundRectangle = 23;
	@MireMexInternalCodegenAPI
	protected final static int _roundRectangle1 = 24;
	@MireMexInternalCodegenAPI
	protected final static int _roundRectangle2 = 25;
	@MireMexInternalCodegenAPI
	protected final static int _roundRectangle3 = 26;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle = 27;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle1 = 28;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle2 = 29;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle3 = 30;
	@MireMexInternalCodegenAPI
	protected final static int _text = 31;
	@MireMexInternalCodegenAPI
	protected final static int _text1 = 32;
	@MireMexInternalCodegenAPI
	protected final static int _text2 = 33;
	@MireMexInternalCodegenAPI
	protected final static int _text3 = 34;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle5 = 35;
	@MireMexInternalCodegenAPI
	protected final static int _rectangle6 = 36;
	@MireMexInternalCodegenAPI
	protected final static int _chart = 37;
	@MireMexInternalCodegenAPI
	protected final static int _chart1 = 38;
	@MireMexInternalCodegenAPI
	protected final static int _chart2 = 39;
	@MireMexInternalCodegenAPI
	protected final static int _chart3 = 40;
	@MireMexInternalCodegenAPI
	protected final static int _plot = 41;
	@MireMexInternalCodegenAPI
	protected final static int _chart4 = 42;
	@MireMexInternalCodegenAPI
	protected final static int _chart5 = 43;
	@MireMexInternalCodegenAPI
	protected final static int _chart6 = 44;
	@MireMexInternalCodegenAPI
	protected final static int _plot1 = 45;
	@MireMexInternalCodegenAPI
	protected final static int _chart7 = 46;
	@MireMexInternalCodegenAPI
	protected final static int _chart8 = 47;
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 48;
	
	/**
	 * presentation and icon take ids 0 and -1, outside the range used by the other shapes.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _presentation = 0;
	@MireMexInternalCodegenAPI
	protected final static int _icon = -1;
	
	/**
	 * Shape fields are filled in stages. Buttons and plain shapes come from
	 * _createPersistentElementsBP0_xjal in every constructor, charts and plots from
	 * _createPersistentElementsAP0_xjal in doCreate, and presentation and icon after that. Before
	 * doCreate, the chart, plot, presentation and icon fields are null.
	 */
	protected ShapeButton button1;
	protected ShapeButton button4;
	protected ShapeButton button5;
	protected ShapeButton button2;
	protected ShapeButton button3;
	protected ShapeButton button;
	protected ShapeButton button10;
	protected ShapeButton button11;
	protected ShapeButton button12;
	protected ShapeButton button6;
	protected ShapeButton button7;
	protected ShapeButton button13;
	protected ShapeButton button14;
	protected ShapeButton button15;
	protected ShapeButton button16;
	protected ShapeButton button8;
	protected ShapeButton button9;
	protected ShapeButton button17;
	protected ShapeButton button18;
	protected ShapeButton button19;
	protected ShapeButton button20;
	protected PieChart chart;
	protected PieChart chart1;
	protected PieChart chart2;
	protected PieChart chart3;
	protected Plot plot;
	protected BarChart chart4;
	protected BarChart chart5;
	protected PieChart chart6;
	protected Plot plot1;
	protected BarChart chart7;
	protected BarChart chart8;
	protected ShapeRectangle rectangle4;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle2;
	protected ShapeRoundedRectangle roundRectangle3;
	protected ShapeRectangle rectangle;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle2;
	protected ShapeRectangle rectangle3;
	protected ShapeText text;
	protected ShapeText text1;
	protected ShapeText text2;
	protected ShapeText text3;
	protected ShapeRectangle rectangle5;
	protected ShapeRectangle rectangle6;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeGroup icon;
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return true;
	}
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}
	@MireMexInternalCodegenAPI
	@Override
	public void executeShapeControlAction(int id, int elementIndex) {
		
		switch(id) {
		// Each page repeats the same button row: Main, Active items, Sales figures, then the four
		// level buttons. button1, button2 and button3 on the three pages all return to the first
		// page.
		case 1: {
				final ShapeButton self = button1;
viewArea.navigateTo();
controls=false;
		return;
		}
		case 2: {
				final ShapeButton self = button4;
viewArea1.navigateTo();
controls=false;
		return;
		}
		case 3: {
				final ShapeButton self = button5;
viewArea2.navigateTo();
controls=false;
		return;
		}
		case 4: {
				final ShapeButton self = button2;
viewArea.navigateTo();
controls=false;
		return;
		}
		case 5: {
				final ShapeButton self = button3;
viewArea.navigateTo();
controls=false;
		return;
		}
		case 6: {
				final ShapeButton self = button;
solutions.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 7: {
				final ShapeButton self = button10;
solutions.get(0).productFamilies.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 8: {
				final ShapeButton self = button11;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 9: {
				final ShapeButton self = button12;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).salesItems.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 10: {
				final ShapeButton self = button6;
viewArea1.navigateTo();
controls=false;
		return;
		}
		case 11: {
				final ShapeButton self = button7;
viewArea2.navigateTo();
controls=false;
		return;
		}
		case 12: {
				final ShapeButton self = button13;
solutions.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 13: {
				final ShapeButton self = button14;
solutions.get(0).productFamilies.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 14: {
				final ShapeButton self = button15;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 15: {
				final ShapeButton self = button16;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).salesItems.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 16: {
				final ShapeButton self = button8;
viewArea1.navigateTo();
controls=false;
		return;
		}
		case 17: {
				final ShapeButton self = button9;
viewArea2.navigateTo();
controls=false;
		return;
		}
		case 18: {
				final ShapeButton self = button17;
solutions.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 19: {
				final ShapeButton self = button18;
solutions.get(0).productFamilies.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 20: {
				final ShapeButton self = button19;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		case 21: {
				final ShapeButton self = button20;
solutions.get(0).productFamilies.get(0).productConfigurations.get(0).salesItems.get(0).viewArea.navigateTo();
controls=true;
		return;
		}
		default:
			super.executeShapeControlAction(id, elementIndex);
		}
	}
	@MireMexInternalCodegenAPI
	private double _chart_DataItem0Value() {
		return strategicP;
	}
	@MireMexInternalCodegenAPI
	private double _chart_DataItem1Value() {
		return supportiveP;
	}
	@MireMexInternalCodegenAPI
	private double _chart_DataItem2Value() {
		return nonP;
	}
	@MireMexInternalCodegenAPI
	private double _chart1_DataItem0Value() {
		return npdP;
	}
	@MireMexInternalCodegenAPI
	private double _chart1_DataItem1Value() {
		return maintainP;
	}
	@MireMexInternalCodegenAPI
	private double _chart1_DataItem2Value() {
		return warrantyP;
	}
	@MireMexInternalCodegenAPI
	private double _chart1_DataItem3Value() {
		return archiveP;
	}
	@MireMexInternalCodegenAPI
	private double _chart2_DataItem0Value() {
		return lossP;
	}
	@MireMexInternalCodegenAPI
	private double _chart2_DataItem1Value() {
		return plusMinusP;
	}
	@MireMexInternalCodegenAPI
	private double _chart2_DataItem2Value() {
		return profitableP;
	}
	@MireMexInternalCodegenAPI
	private double _chart3_DataItem0Value() {
		return globalP;
	}
	@MireMexInternalCodegenAPI
	private double _chart3_DataItem1Value() {
		return regionalP;
	}
	@MireMexInternalCodegenAPI
	private double _chart3_DataItem2Value() {
		return localP;
	}
	@MireMexInternalCodegenAPI
	private double _chart4_DataItem0Value() {
		return profitFit1.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart4_DataItem1Value() {
		return profitFit2.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart4_DataItem2Value() {
		return profitFit3.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart5_DataItem0Value() {
		return profitSeg1.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart5_DataItem1Value() {
		return profitSeg2.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart5_DataItem2Value() {
		return profitSeg3.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart5_DataItem3Value() {
		return profitSeg4.mean();
	}
	@MireMexInternalCodegenAPI
	private double _chart6_DataItem0Value() {
		return fupoP;
	}
	@MireMexInternalCodegenAPI
	private double _chart6_DataItem1Value() {
		return exgrP;
	}
	@MireMexInternalCodegenAPI
	private double _chart6_DataItem2Value() {
		return exmaP;
	}
	@MireMexInternalCodegenAPI
	private double _chart6_DataItem3Value() {
		return exdeP;
	}
	@MireMexInternalCodegenAPI
	private double _chart7_DataItem0Value() {
		return salesSeg1.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart7_DataItem1Value() {
		return salesSeg2.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart7_DataItem2Value() {
		return salesSeg3.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart7_DataItem3Value() {
		return salesSeg4.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart8_DataItem0Value() {
		return salesFit1.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart8_DataItem1Value() {
		return salesFit2.sum();
	}
	@MireMexInternalCodegenAPI
	private double _chart8_DataItem2Value() {
		return salesFit3.sum();
	}
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal() {
		button1 = new ShapeButton(this, true, 50.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button1_Font, "Main") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642365559071L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button1, 0);
			}
		};
		button4 = new ShapeButton(this, true, 160.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button4_Font, "Active items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642298450976L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button4, 0);
			}
		};
		button5 = new ShapeButton(this, true, 270.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button5_Font, "Sales figures") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642365612300L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button5, 0);
			}
		};
		button2 = new ShapeButton(this, true, 1330.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button2_Font, "Main") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642365562907L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button2, 0);
			}
		};
		button3 = new ShapeButton(this, true, 2610.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button3_Font, "Main") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642365564240L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button3, 0);
			}
		};
		button = new ShapeButton(this, true, 380.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button_Font, "Solutions") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366874907L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button, 0);
			}
		};
		button10 = new ShapeButton(this, true, 490.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button10_Font, "Product families") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366857295L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button10, 0);
			}
		};
		button11 = new ShapeButton(this, true, 600.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button11_Font, "Product configurations") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366656608L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button11, 0);
			}
		};
		button12 = new ShapeButton(this, true, 710.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button12_Font, "Sales items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366611723L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button12, 0);
			}
		};
		button6 = new ShapeButton(this, true, 1440.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button6_Font, "Active items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660683L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button6, 0);
			}
		};
		button7 = new ShapeButton(this, true, 1550.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button7_Font, "Sales figures") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660687L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button7, 0);
			}
		};
		button13 = new ShapeButton(this, true, 1660.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button13_Font, "Solutions") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660687L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button13, 0);
			}
		};
		button14 = new ShapeButton(this, true, 1770.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button14_Font, "Product families") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660683L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button14, 0);
			}
		};
		button15 = new ShapeButton(this, true, 1880.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button15_Font, "Product configurations") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660683L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button15, 0);
			}
		};
		button16 = new ShapeButton(this, true, 1990.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button16_Font, "Sales items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366660703L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button16, 0);
			}
		};
		button8 = new ShapeButton(this, true, 2730.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button8_Font, "Active items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677083L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button8, 0);
			}
		};
		button9 = new ShapeButton(this, true, 2840.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button9_Font, "Sales figures") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677071L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button9, 0);
			}
		};
		button17 = new ShapeButton(this, true, 2950.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button17_Font, "Solutions") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677071L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button17, 0);
			}
		};
		button18 = new ShapeButton(this, true, 3060.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button18_Font, "Product families") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677067L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button18, 0);
			}
		};
		button19 = new ShapeButton(this, true, 3170.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button19_Font, "Product configurations") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677067L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button19, 0);
			}
		};
		button20 = new ShapeButton(this, true, 3280.0, 40.0, 100.0, 30.0, controlDefault, controlDefault, true, _button20_Font, "Sales items") {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -6293741642366677071L;
			@MireMexInternalCodegenAPI
			public void action() {
				Main.this.executeShapeControlAction(_button20, 0);
			}
		};
		// rectangle4, rectangle5 and rectangle6 are unfilled 1280 by 720 frames at x 0, 1280 and
		// 2560, one per page.
		rectangle4 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 0.0, 0.0, 0, 0, black, null, 1280.0, 720.0, 10.0, 1.0, LINE_STYLE_SOLID);
		// Four 250 by 400 phase columns start at x 50, placed 250 apart. Inside each, a hidden
		// dashed 230 by 380 rectangle sits 10 in from the column's corner, and drawProducts reads
		// its position as the drawing origin for that phase. Hiding it removes the outline but
		// keeps the coordinates.
		roundRectangle = new ShapeRoundedRectangle(true, 50.0, 200.0, 0.0, black, white, 250.0, 400.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle1 = new ShapeRoundedRectangle(true, 300.0, 200.0, 0.0, black, white, 250.0, 400.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle2 = new ShapeRoundedRectangle(true, 550.0, 200.0, 0.0, black, white, 250.0, 400.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle3 = new ShapeRoundedRectangle(true, 800.0, 200.0, 0.0, black, white, 250.0, 400.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 60.0, 210.0, 0.0, 0.0, black, white, 230.0, 380.0, 10.0, 1.0, LINE_STYLE_DASHED);
		rectangle.setVisible(false);
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 310.0, 210.0, 0.0, 0.0, black, white, 230.0, 380.0, 10.0, 1.0, LINE_STYLE_DASHED);
		rectangle1.setVisible(false);
		rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 560.0, 210.0, 0.0, 0.0, black, white, 230.0, 380.0, 10.0, 1.0, LINE_STYLE_DASHED);
		rectangle2.setVisible(false);
		rectangle3 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 810.0, 210.0, 0.0, 0.0, black, white, 230.0, 380.0, 10.0, 1.0, LINE_STYLE_DASHED);
		rectangle3.setVisible(false);
		// The phase titles sit above the columns in the same left-to-right order as life 1 to 4.
		text = new ShapeText(SHAPE_DRAW_2D, true, 170.0, 180.0, 0.0, 0.0, black, "NPD", _text_Font, ALIGNMENT_CENTER);
		text1 = new ShapeText(SHAPE_DRAW_2D, true, 420.0, 180.0, 0.0, 0.0, black, "Maintain", _text1_Font, ALIGNMENT_CENTER);
		text2 = new ShapeText(SHAPE_DRAW_2D, true, 670.0, 180.0, 0.0, 0.0, black, "Warranty", _text2_Font, ALIGNMENT_CENTER);
		text3 = new ShapeText(SHAPE_DRAW_2D, true, 920.0, 180.0, 0.0, 0.0, black, "Archive", _text3_Font, ALIGNMENT_CENTER);
		rectangle5 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 1280.0, 0.0, 0, 0, black, null, 1280.0, 720.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rectangle6 = new ShapeRectangle(SHAPE_DRAW_2D3D, true, 2560.0, 0.0, 0, 0, black, null, 1280.0, 720.0, 10.0, 1.0, LINE_STYLE_SOLID);
		
	}

	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal() {
		List<DataItem> items = new ArrayList<>(3);
		items.add(new DataItem() {
			public void update() {
				setValue(_chart_DataItem0Value());
			}
		});
		items.add(new DataItem() {
			public void update() {
				setValue(_chart_DataItem1Value());
			}
		});
		items.add(new DataItem() {
			public void update() {
				setValue(_chart_DataItem2Value());
			}
		});
		List<String> titles = new ArrayList<>(3);
		titles.add("Strategic");
		titles.add("Supportive");
		titles.add("Non-strategic");
		List<Color> colors = new ArrayList<>(3);
		colors.add(lightSlateBlue);
		colors.add(deepPink);
		colors.add(darkOrange);
		// The pie charts sit side by side on the second page at x 1300, 1550, 1800 and 2050, with
		// chart6 at 2300.
		chart = new PieChart(this, true, 1300.0, 70.0, 280.0, 330.0, null, null, 50.0, 30.0, 200.0, 200.0, white, null, black, 90.0, Chart.SOUTH, items, titles, colors);
		List<DataItem> items1 = new ArrayList<>(4);
		items1.add(new DataItem() {
			public void update() {
				setValue(_chart1_DataItem0Value());
			}
		});
		items1.add(new DataItem() {
			public void update() {
				setValue(_chart1_DataItem1Value());
			}
		});
		items1.add(new DataItem() {
			public void update() {
				setValue(_chart1_DataItem2Value());
			}
		});
		items1.add(new DataItem() {
			public void update() {
				setValue(_chart1_DataItem3Value());
			}
		});
		List<String> titles1 = new ArrayList<>(4);
		titles1.add("NPD");
		titles1.add("Maintain");
		titles1.add("Warranty");
		titles1.add("Archive");
		List<Color> colors1 = new ArrayList<>(4);
		colors1.add(lightSlateBlue);
		colors1.add(deepPink);
		colors1.add(darkOrange);
		colors1.add(mediumSeaGreen);
		chart1 = new PieChart(this, true, 1550.0, 70.0, 280.0, 330.0, null, null, 50.0, 30.0, 200.0, 200.0, white, null, black, 90.0, Chart.SOUTH, items1, titles1, colors1);
		List<DataItem> items2 = new ArrayList<>(3);
		items2.add(new DataItem() {
			public void update() {
				setValue(_chart2_DataItem0Value());
			}
		});
		items2.add(new DataItem() {
			public void update() {
				setValue(_chart2_DataItem1Value());
			}
		});
		items2.add(new DataItem() {
			public void update() {
				setValue(_chart2_DataItem2Value());
			}
		});
		List<String> titles2 = new ArrayList<>(3);
		titles2.add("Non-profitable");
		titles2.add("Plus minus zero");
		titles2.add("Profitable");
		List<Color> colors2 = new ArrayList<>(3);
		colors2.add(lightSlateBlue);
		colors2.add(deepPink);
		colors2.add(darkOrange);
		chart2 = new PieChart(this, true, 1800.0, 70.0, 280.0, 330.0, null, null, 50.0, 30.0, 200.0, 200.0, white, null, black, 90.0, Chart.SOUTH, items2, titles2, colors2);
		List<DataItem> items3 = new ArrayList<>(3);
		items3.add(new DataItem() {
			public void update() {
				setValue(_chart3_DataItem0Value());
			}
		});
		items3.add(new DataItem() {
			public void update() {
				setValue(_chart3_DataItem1Value());
			}
		});
		items3.add(new DataItem() {
			public void update() {
				setValue(_chart3_DataItem2Value());
			}
		});
		List<String> titles3 = new ArrayList<>(3);
		titles3.add("Global");
		titles3.add("Regional");
		titles3.add("Local");
		List<Color> colors3 = new ArrayList<>(3);
		colors3.add(lightSlateBlue);
		colors3.add(deepPink);
		colors3.add(darkOrange);
		chart3 = new PieChart(this, true, 2050.0, 70.0, 280.0, 330.0, null, null, 50.0, 30.0, 200.0, 200.0, white, null, black, 90.0, Chart.SOUTH, items3, titles3, colors3);
		// plot draws the dataset directly rather than data items, so its curve changes only when
		// topSellers refills it and the plot's update event fires.
		List<DataSet> items4 = new ArrayList<>(1);
		DataSet item = dataset;
		items4.add(item);
		List<String> titles4 = new ArrayList<>(1);
		titles4.add("Profit per product");
		List<Chart2DPlot.Appearance> appearances = new ArrayList<>(1);
		appearances.add(new Chart2DPlot.Appearance(slateGray, true, Chart.INTERPOLATION_LINEAR, 1.0, Chart.POINT_CIRCLE));
		// The plots and bar charts share the third page: plot and plot1 are stacked at x 2560, and
		// the bar charts form two rows at x 2950 and 3300.
		plot = new Plot(this, true, 2560.0, 70.0, 370.0, 320.0, null, null, 90.0, 30.0, 250.0, 200.0, white, black, black, 60.0, Chart.SOUTH, Chart.SCALE_AUTO, 0.0, 0.0, Chart.SCALE_AUTO, 0.0, 0.0, Chart.GRID_DEFAULT, Chart.GRID_DEFAULT, darkGray, darkGray, items4, titles4, appearances);
		List<DataItem> items5 = new ArrayList<>(3);
		items5.add(new DataItem() {
			public void update() {
				setValue(_chart4_DataItem0Value());
			}
		});
		items5.add(new DataItem() {
			public void update() {
				setValue(_chart4_DataItem1Value());
			}
		});
		items5.add(new DataItem() {
			public void update() {
				setValue(_chart4_DataItem2Value());
			}
		});
		List<String> titles5 = new ArrayList<>(3);
		titles5.add("Profit per strategic fit 1");
		titles5.add("Profit per strategic fit 2");
		titles5.add("Profit per strategic fit 3");
		List<Color> colors4 = new ArrayList<>(3);
		colors4.add(chocolate);
		colors4.add(goldenRod);
		colors4.add(oliveDrab);
		chart4 = new BarChart(this, true, 2950.0, 70.0, 330.0, 300.0, null, null, 50.0, 30.0, 250.0, 200.0, white, black, black, 60.0, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0.0, 0.0, 0.8, Chart.GRID_DEFAULT, darkGray, darkGray, items5, titles5, colors4);
		List<DataItem> items6 = new ArrayList<>(4);
		items6.add(new DataItem() {
			public void update() {
				setValue(_chart5_DataItem0Value());
			}
		});
		items6.add(new DataItem() {
			public void update() {
				setValue(_chart5_DataItem1Value());
			}
		});
		items6.add(new DataItem() {
			public void update() {
				setValue(_chart5_DataItem2Value());
			}
		});
		items6.add(new DataItem() {
			public void update() {
				setValue(_chart5_DataItem3Value());
			}
		});
		List<String> titles6 = new ArrayList<>(4);
		titles6.add("Profit per market segment 1");
		titles6.add("Profit per market segment 2");
		titles6.add("Profit per market segment 3");
		titles6.add("Profit per market segment 4");
		List<Color> colors5 = new ArrayList<>(4);
		colors5.add(chocolate);
		colors5.add(goldenRod);
		colors5.add(oliveDrab);
		colors5.add(deepSkyBlue);
		chart5 = new BarChart(this, true, 3300.0, 70.0, 330.0, 320.0, null, null, 50.0, 30.0, 250.0, 200.0, white, black, black, 80.0, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0.0, 0.0, 0.8, Chart.GRID_DEFAULT, darkGray, darkGray, items6, titles6, colors5);
		List<DataItem> items7 = new ArrayList<>(4);
		items7.add(new DataItem() {
			public void update() {
				setValue(_chart6_DataItem0Value());
			}
		});
		items7.add(new DataItem() {
			public void update() {
				setValue(_chart6_DataItem1Value());
			}
		});
		items7.add(new DataItem() {
			public void update() {
				setValue(_chart6_DataItem2Value());
			}
		});
		items7.add(new DataItem() {
			public void update() {
				setValue(_chart6_DataItem3Value());
			}
		});
		List<String> titles7 = new ArrayList<>(4);
		titles7.add("Future potential");
		titles7.add("Existing growth");
		titles7.add("Existing mature");
		titles7.add("Existing decline");
		List<Color> colors6 = new ArrayList<>(4);
		colors6.add(lightSlateBlue);
		colors6.add(deepPink);
		colors6.add(darkOrange);
		colors6.add(mediumSeaGreen);
		chart6 = new PieChart(this, true, 2300.0, 70.0, 280.0, 330.0, null, null, 50.0, 30.0, 200.0, 200.0, white, null, black, 90.0, Chart.SOUTH, items7, titles7, colors6);
		List<DataSet> items8 = new ArrayList<>(1);
		DataSet item1 = dataset1;
		items8.add(item1);
		List<String> titles8 = new ArrayList<>(1);
		titles8.add("Sales turnover per product");
		List<Chart2DPlot.Appearance> appearances1 = new ArrayList<>(1);
		appearances1.add(new Chart2DPlot.Appearance(slateGray, true, Chart.INTERPOLATION_LINEAR, 1.0, Chart.POINT_CIRCLE));
		plot1 = new Plot(this, true, 2560.0, 370.0, 370.0, 320.0, null, null, 90.0, 30.0, 250.0, 200.0, white, black, black, 60.0, Chart.SOUTH, Chart.SCALE_AUTO, 0.0, 0.0, Chart.SCALE_AUTO, 0.0, 0.0, Chart.GRID_DEFAULT, Chart.GRID_DEFAULT, darkGray, darkGray, items8, titles8, appearances1);
		List<DataItem> items9 = new ArrayList<>(4);
		items9.add(new DataItem() {
			public void update() {
				setValue(_chart7_DataItem0Value());
			}
		});
		items9.add(new DataItem() {
			public void update() {
				setValue(_chart7_DataItem1Value());
			}
		});
		items9.add(new DataItem() {
			public void update() {
				setValue(_chart7_DataItem2Value());
			}
		});
		items9.add(new DataItem() {
			public void update() {
				setValue(_chart7_DataItem3Value());
			}
		});
		List<String> titles9 = new ArrayList<>(4);
		titles9.add("Sales per market segment 1");
		titles9.add("Sales per market segment 2");
		titles9.add("Sales per market segment 3");
		titles9.add("Sales per market segment 4");
		List<Color> colors7 = new ArrayList<>(4);
		colors7.add(chocolate);
		colors7.add(goldenRod);
		colors7.add(oliveDrab);
		colors7.add(deepSkyBlue);
		chart7 = new BarChart(this, true, 3300.0, 370.0, 330.0, 320.0, null, null, 50.0, 30.0, 250.0, 200.0, white, black, black, 80.0, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0.0, 0.0, 0.8, Chart.GRID_DEFAULT, darkGray, darkGray, items9, titles9, colors7);
		List<DataItem> items10 = new ArrayList<>(3);
		items10.add(new DataItem() {
			public void update() {
				setValue(_chart8_DataItem0Value());
			}
		});
		items10.add(new DataItem() {
			public void update() {
				setValue(_chart8_DataItem1Value());
			}
		});
		items10.add(new DataItem() {
			public void update() {
				setValue(_chart8_DataItem2Value());
			}
		});
		List<String> titles10 = new ArrayList<>(3);
		titles10.add("Sales per strategic fit 1");
		titles10.add("Sales per strategic fit 2");
		titles10.add("Sales per strategic fit 3");
		List<Color> colors8 = new ArrayList<>(3);
		colors8.add(chocolate);
		colors8.add(goldenRod);
		colors8.add(oliveDrab);
		chart8 = new BarChart(this, true, 2950.0, 370.0, 330.0, 310.0, null, null, 50.0, 30.0, 250.0, 200.0, white, black, black, 70.0, Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0.0, 0.0, 0.8, Chart.GRID_DEFAULT, darkGray, darkGray, items10, titles10, colors8);
		
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
		case _presentation:
			return presentation;
		case _icon:
			return icon;
		case _button1:
			return button1;
		case _button4:
			return button4;
		case _button5:
			return button5;
		case _button2:
			return button2;
		case _button3:
			return button3;
		case _button:
			return button;
		case _button10:
			return button10;
		case _button11:
			return button11;
		case _button12:
			return button12;
		case _button6:
			return button6;
		case _button7:
			return button7;
		case _button13:
			return button13;
		case _button14:
			return button14;
		case _button15:
			return button15;
		case _button16:
			return button16;
		case _button8:
			return button8;
		case _button9:
			return button9;
		case _button17:
			return button17;
		case _button18:
			return button18;
		case _button19:
			return button19;
		case _button20:
			return button20;
		case _chart:
			return chart;
		case _chart1:
			return chart1;
		case _chart2:
			return chart2;
		case _chart3:
			return chart3;
		case _plot:
			return plot;
		case _chart4:
			return chart4;
		case _chart5:
			return chart5;
		case _chart6:
			return chart6;
		case _plot1:
			return plot1;
		case _chart7:
			return chart7;
		case _chart8:
			return chart8;
		case _rectangle4:
			return rectangle4;
		case _roundRectangle:
			return roundRectangle;
		case _roundRectangle1:
			return roundRectangle1;
		case _roundRectangle2:
			return roundRectangle2;
		case _roundRectangle3:
			return roundRectangle3;
		case _rectangle:
			return rectangle;
		case _rectangle1:
			return rectangle1;
		case _rectangle2:
			return rectangle2;
		case _rectangle3:
			return rectangle3;
		case _text:
			return text;
		case _text1:
			return text1;
		case _text2:
			return text2;
		case _text3:
			return text3;
		case _rectangle5:
			return rectangle5;
		case _rectangle6:
			return rectangle6;
		default:
			return super.getPersistentShape(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		try {
			if(shape == null) return null;
			String result;
			result = checkNameOfShape_xjal(shape, presentation, "presentation");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, icon, "icon");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button1, "button1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button4, "button4");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button5, "button5");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button2, "button2");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button3, "button3");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button, "button");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button10, "button10");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button11, "button11");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button12, "button12");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button6, "button6");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button7, "button7");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button13, "button13");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button14, "button14");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button15, "button15");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button16, "button16");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button8, "button8");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button9, "button9");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button17, "button17");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button18, "button18");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button19, "button19");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, button20, "button20");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart, "chart");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart1, "chart1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart2, "chart2");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart3, "chart3");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, plot, "plot");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart4, "chart4");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart5, "chart5");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart6, "chart6");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, plot1, "plot1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart7, "chart7");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, chart8, "chart8");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle4, "rectangle4");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, roundRectangle2, "roundRectangle2");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, roundRectangle3, "roundRectangle3");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle, "rectangle");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle1, "rectangle1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle2, "rectangle2");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle3, "rectangle3");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, text, "text");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, text1, "text1");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, text2, "text2");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, text3, "text3");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle5, "rectangle5");
			if(result != null) return result;
			result = checkNameOfShape_xjal(shape, rectangle6, "rectangle6");
			if(result != null) return result;
		} catch (Exception e) { return null; }
		return super.getNameOfShape_xjal(shape);
		
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawParameter(panel, g, -260, 70, 10, 0, "parameter", parameter, 0);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_PlainVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawPlainVariable(panel, g, 200, 100, 10, 0, "profit", profit, false);
		if(!publicOnly) drawPlainVariable(panel, g, 270, 100, 10, 0, "totalProfit", totalProfit, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 200, 10, 0, "strategicP", strategicP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 220, 10, 0, "supportiveP", supportiveP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 240, 10, 0, "nonP", nonP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 270, 10, 0, "npdP", npdP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 290, 10, 0, "maintainP", maintainP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 310, 10, 0, "warrantyP", warrantyP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 330, 10, 0, "archiveP", archiveP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 400, 10, 0, "profitableP", profitableP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 380, 10, 0, "plusMinusP", plusMinusP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 360, 10, 0, "lossP", lossP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 430, 10, 0, "globalP", globalP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 450, 10, 0, "regionalP", regionalP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 470, 10, 0, "localP", localP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 500, 10, 0, "fupoP", fupoP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 520, 10, 0, "exgrP", exgrP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 540, 10, 0, "exmaP", exmaP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 560, 10, 0, "exdeP", exdeP, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 70, 10, 0, "id", id, false);
		if(!publicOnly) drawPlainVariable(panel, g, 50, 100, 10, 0, "month", month, false);
		if(!publicOnly) drawPlainVariable(panel, g, 120, 100, 10, 0, "year", year, false);
		if(!publicOnly) drawPlainVariable(panel, g, -150, 90, 10, 0, "controls", controls, false);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_CollectionVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawCollection(panel, g, -250, 130, 10, 0, "drawnProducts", drawnProducts);
		if(!publicOnly) drawCollection(panel, g, -450, 200, 10, 0, "pareto", pareto);
		if(!publicOnly) drawCollection(panel, g, -450, 280, 10, 0, "pareto1", pareto1);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawFunction(panel, g, -250, 150, 10, 0, "drawProducts");
		if(!publicOnly) drawFunction(panel, g, -450, 120, 10, 0, "sellProducts");
		if(!publicOnly) drawFunction(panel, g, -450, 140, 10, 0, "categorize");
		if(!publicOnly) drawFunction(panel, g, -450, 170, 10, 0, "topSellers");
		if(!publicOnly) drawFunction(panel, g, -450, 100, 10, 0, "readDatabase");
		if(!publicOnly) drawFunction(panel, g, -350, 330, 10, 0, "updateSalesItems");
		if(!publicOnly) drawFunction(panel, g, -350, 370, 10, 0, "gatherStats");
		if(!publicOnly) drawFunction(panel, g, -450, 250, 10, 0, "topSellers1");
		if(!publicOnly) drawFunction(panel, g, -350, 350, 10, 0, "reverseUpdate");
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_DataElements_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawDataset(panel, g, -450, 220, 15, 0, "dataset", dataset);
		if(!publicOnly) drawStatistics(panel, g, -350, 400, 15, 0, "profitFit1", profitFit1);
		if(!publicOnly) drawStatistics(panel, g, -350, 420, 15, 0, "profitFit2", profitFit2);
		if(!publicOnly) drawStatistics(panel, g, -350, 440, 15, 0, "profitFit3", profitFit3);
		if(!publicOnly) drawStatistics(panel, g, -450, 400, 15, 0, "profitSeg1", profitSeg1);
		if(!publicOnly) drawStatistics(panel, g, -450, 420, 15, 0, "profitSeg2", profitSeg2);
		if(!publicOnly) drawStatistics(panel, g, -450, 440, 15, 0, "profitSeg3", profitSeg3);
		if(!publicOnly) drawStatistics(panel, g, -450, 460, 15, 0, "profitSeg4", profitSeg4);
		if(!publicOnly) drawDataset(panel, g, -450, 300, 15, 0, "dataset1", dataset1);
		if(!publicOnly) drawStatistics(panel, g, -450, 490, 15, 0, "salesSeg1", salesSeg1);
		if(!publicOnly) drawStatistics(panel, g, -450, 510, 15, 0, "salesSeg2", salesSeg2);
		if(!publicOnly) drawStatistics(panel, g, -450, 530, 15, 0, "salesSeg3", salesSeg3);
		if(!publicOnly) drawStatistics(panel, g, -450, 550, 15, 0, "salesSeg4", salesSeg4);
		if(!publicOnly) drawStatistics(panel, g, -350, 490, 15, 0, "salesFit1", salesFit1);
		if(!publicOnly) drawStatistics(panel, g, -350, 510, 15, 0, "salesFit2", salesFit2);
		if(!publicOnly) drawStatistics(panel, g, -350, 530, 15, 0, "salesFit3", salesFit3);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_EmbeddeObjects_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly) drawEmbeddedObjectModelDefault(panel, g, -300, 50, 10, 0, "solutions", solutions);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_AgentLinks_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if(publicOnly) return;
		drawLinkToAgent(panel, g, 50, -50, 15, 0, "connections", true, connections);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		super.drawModelElements(panel, g, publicOnly, true);
		drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_PlainVariables_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_CollectionVariables_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_Functions_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_DataElements_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_EmbeddeObjects_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_AgentLinks_xjal(panel, g, publicOnly, isSuperClass);
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_EmbeddedObjects_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(!solutions.isEmpty() && modelElementContains(x, y, -300, 50)) {
			if(clickCount == 2) panel.browseAgent_xjal(-300, 50, this, "solutions");
			else panel.addInspect(-300, 50, this, "solutions");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_AgentLinks_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(modelElementContains(x, y, 50.0, -50.0)) {
			panel.addInspect_xjal(50.0, -50.0, this, "connections", 2);
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly && modelElementContains(x, y, -260, 70)) {
			panel.addInspect(-260, 70, this, "parameter");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_PlainVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly && modelElementContains(x, y, 200, 100)) {
			panel.addInspect(200, 100, this, "profit");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 270, 100)) {
			panel.addInspect(270, 100, this, "totalProfit");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 200)) {
			panel.addInspect(-150, 200, this, "strategicP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 220)) {
			panel.addInspect(-150, 220, this, "supportiveP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 240)) {
			panel.addInspect(-150, 240, this, "nonP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 270)) {
			panel.addInspect(-150, 270, this, "npdP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 290)) {
			panel.addInspect(-150, 290, this, "maintainP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 310)) {
			panel.addInspect(-150, 310, this, "warrantyP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 330)) {
			panel.addInspect(-150, 330, this, "archiveP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 400)) {
			panel.addInspect(-150, 400, this, "profitableP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 380)) {
			panel.addInspect(-150, 380, this, "plusMinusP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 360)) {
			panel.addInspect(-150, 360, this, "lossP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 430)) {
			panel.addInspect(-150, 430, this, "globalP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 450)) {
			panel.addInspect(-150, 450, this, "regionalP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 470)) {
			panel.addInspect(-150, 470, this, "localP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 500)) {
			panel.addInspect(-150, 500, this, "fupoP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 520)) {
			panel.addInspect(-150, 520, this, "exgrP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 540)) {
			panel.addInspect(-150, 540, this, "exmaP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 560)) {
			panel.addInspect(-150, 560, this, "exdeP");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 70)) {
			panel.addInspect(-150, 70, this, "id");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 50, 100)) {
			panel.addInspect(50, 100, this, "month");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 120, 100)) {
			panel.addInspect(120, 100, this, "year");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -150, 90)) {
			panel.addInspect(-150, 90, this, "controls");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_CollectionVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly && modelElementContains(x, y, -250, 130)) {
			panel.addInspect(-250, 130, this, "drawnProducts");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 200)) {
			panel.addInspect(-450, 200, this, "pareto");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 280)) {
			panel.addInspect(-450, 280, this, "pareto1");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_DataElements_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(!publicOnly && modelElementContains(x, y, -450, 220)) {
			panel.addInspect(-450, 220, this, "dataset");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 400)) {
			panel.addInspect(-350, 400, this, "profitFit1");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 420)) {
			panel.addInspect(-350, 420, this, "profitFit2");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 440)) {
			panel.addInspect(-350, 440, this, "profitFit3");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 400)) {
			panel.addInspect(-450, 400, this, "profitSeg1");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 420)) {
			panel.addInspect(-450, 420, this, "profitSeg2");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 440)) {
			panel.addInspect(-450, 440, this, "profitSeg3");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 460)) {
			panel.addInspect(-450, 460, this, "profitSeg4");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 300)) {
			panel.addInspect(-450, 300, this, "dataset1");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 490)) {
			panel.addInspect(-450, 490, this, "salesSeg1");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 510)) {
			panel.addInspect(-450, 510, this, "salesSeg2");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 530)) {
			panel.addInspect(-450, 530, this, "salesSeg3");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -450, 550)) {
			panel.addInspect(-450, 550, this, "salesSeg4");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 490)) {
			panel.addInspect(-350, 490, this, "salesFit1");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 510)) {
			panel.addInspect(-350, 510, this, "salesFit2");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, -350, 530)) {
			panel.addInspect(-350, 530, this, "salesFit3");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if(onClickModelAt_EmbeddedObjects_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if(onClickModelAt_AgentLinks_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if(onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if(onClickModelAt_PlainVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if(onClickModelAt_CollectionVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		if(onClickModelAt_DataElements_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}
	
	@MireMexInternalCodegenAPI
	public void onBeforeStepEnvironment() {
		sellProducts();
updateSalesItems();
categorize () ;
topSellers();
topSellers1();
drawProducts();
	}

	@MireMexInternalCodegenAPI
	public void onAfterStepEnvironment() {
		if (month==12) {
updateSalesItems(); 
month = 1;
year = year+1;
gatherStats();
drawProducts();
getEngine().pause();
} else {
month = month+1;
}
	}

	/**
	 * Builds the persistent shapes first, then the connections collection with the shared static
	 * settings, then the base structure.
	 */
	public Main(Engine engine, Agent myOwner, AgentList<? extends Main> myOwnerPopulation) {
		super(engine, myOwner, (AgentList) myOwnerPopulation);
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
		instantiateBaseStructureThis_xjal();
	}
	
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}
	/**
	 * The no-argument and String constructors skip instantiateBaseStructureThis_xjal. The String
	 * one marks parameters as set before storing the file name.
	 */
	public Main() {
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
	}
	public Main(final String parameter) {
		_createPersistentElementsBP0_xjal();
		connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
		markParametersAreSet();
		this.parameter = parameter;
	}
	@MireMexInternalCodegenAPI
	private void instantiatePopulations_xjal() {
		
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_Main_xjal();
		_createPersistentElementsAP0_xjal();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[] { rectangle4, roundRectangle, roundRectangle1, roundRectangle2, roundRectangle3, rectangle, rectangle1, rectangle2, rectangle3, text, text1, text2, text3, rectangle5, rectangle6, button1, button4, button5, button2, button3, button, button10, button11, button12, button6, button7, button13, button14, button15, button16, button8, button9, button17, button18, button19, button20, chart, chart1, chart2, chart3, plot, chart4, chart5, chart6, plot1, chart7, chart8 });;
		icon = new ShapeGroup(this, true, 0.0, 0.0, 0.0, new Object[] {  });;
		instantiatePopulations_xjal();
		double sizeX = 500.0;
		double sizeY = 500.0;
		double sizeZ = 0.0;
		setupSpace(sizeX, sizeY, sizeZ);
		double stepTime = 1;
		stepTime = toModelTime(stepTime, MONTH);
		enableSteps(stepTime);
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		solutions.setEnvironment(this);
		for(int i = 0; i < solutions.size(); i++) {
			setupParameters_solutions_xjal(solutions.get(i), i);
			create_solutions_xjal(solutions.get(i), i);
		}
		setupInitialConditions_xjal(Main.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if(ext instanceof ExtAgentWithSpatialMetrics && (Object)ext instanceof ExtWithSpaceType) {
			final double value = 10.0;
			((ExtAgentWithSpatialMetrics)ext).setSpeed(value, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		_profitFit1_autoUpdateEvent_xjal.start();
		_profitFit2_autoUpdateEvent_xjal.start();
		_profitFit3_autoUpdateEvent_xjal.start();
		_profitSeg1_autoUpdateEvent_xjal.start();
		_profitSeg2_autoUpdateEvent_xjal.start();
		_profitSeg3_autoUpdateEvent_xjal.start();
		_profitSeg4_autoUpdateEvent_xjal.start();
		_salesSeg1_autoUpdateEvent_xjal.start();
		_salesSeg2_autoUpdateEvent_xjal.start();
		_salesSeg3_autoUpdateEvent_xjal.start();
		_salesSeg4_autoUpdateEvent_xjal.start();
		_salesFit1_autoUpdateEvent_xjal.start();
		_salesFit2_autoUpdateEvent_xjal.start();
		_salesFit3_autoUpdateEvent_xjal.start();
		_chart_autoUpdateEvent_xjal.start();
		_chart1_autoUpdateEvent_xjal.start();
		_chart2_autoUpdateEvent_xjal.start();
		_chart3_autoUpdateEvent_xjal.start();
		_plot_autoUpdateEvent_xjal.start();
		_chart4_autoUpdateEvent_xjal.start();
		_chart5_autoUpdateEvent_xjal.start();
		_chart6_autoUpdateEvent_xjal.start();
		_plot1_autoUpdateEvent_xjal.start();
		_chart7_autoUpdateEvent_xjal.start();
		_chart8_autoUpdateEvent_xjal.start();
		for (Agent embeddedObject : solutions) {
			embeddedObject.start();
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();
		readDatabase();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Main_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Main_xjal() {
		id = 1;
		month = 1;
		year = 2016;
		controls = false;
	}
	@MireMexInternalCodegenAPI
	static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
	public LinkToAgentCollection<Agent, Agent> connections;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6293741637803467787L;


	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
		return connections;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawLinksToAgents(boolean underAgents, LinkToAgentAnimator linkToAgentAnimator) {
		super.drawLinksToAgents(underAgents, linkToAgentAnimator);
		if(underAgents) {
			linkToAgentAnimator.drawLink(this, connections, true, true);
		}
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if(list == null) list = new LinkedList<Object>();
		list.add(solutions);
		return list;
	}

	@Override
	public AgentList<? extends Main> getPopulation() {
		return super.getPopulation();
	}


	@Override
	public List<? extends Main> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator loggable) {
		if(loggable == _profitFit1_autoUpdateEvent_xjal) return false;
		if(loggable == _profitFit2_autoUpdateEvent_xjal) return false;
		if(loggable == _profitFit3_autoUpdateEvent_xjal) return false;
		if(loggable == _profitSeg1_autoUpdateEvent_xjal) return false;
		if(loggable == _profitSeg2_autoUpdateEvent_xjal) return false;
		if(loggable == _profitSeg3_autoUpdateEvent_xjal) return false;
		if(loggable == _profitSeg4_autoUpdateEvent_xjal) return false;
		if(loggable == _salesSeg1_autoUpdateEvent_xjal) return false;
		if(loggable == _salesSeg2_autoUpdateEvent_xjal) return false;
		if(loggable == _salesSeg3_autoUpdateEvent_xjal) return false;
		if(loggable == _salesSeg4_autoUpdateEvent_xjal) return false;
		if(loggable == _salesFit1_autoUpdateEvent_xjal) return false;
		if(loggable == _salesFit2_autoUpdateEvent_xjal) return false;
		if(loggable == _salesFit3_autoUpdateEvent_xjal) return false;
		if(loggable == _chart_autoUpdateEvent_xjal) return false;
		if(loggable == _chart1_autoUpdateEvent_xjal) return false;
		if(loggable == _chart2_autoUpdateEvent_xjal) return false;
		if(loggable == _chart3_autoUpdateEvent_xjal) return false;
		if(loggable == _plot_autoUpdateEvent_xjal) return false;
		if(loggable == _chart4_autoUpdateEvent_xjal) return false;
		if(loggable == _chart5_autoUpdateEvent_xjal) return false;
		if(loggable == _chart6_autoUpdateEvent_xjal) return false;
		if(loggable == _plot1_autoUpdateEvent_xjal) return false;
		if(loggable == _chart7_autoUpdateEvent_xjal) return false;
		if(loggable == _chart8_autoUpdateEvent_xjal) return false;
		return super.isLoggingToDB(loggable);
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		_profitFit1_autoUpdateEvent_xjal.onDestroy();
		_profitFit2_autoUpdateEvent_xjal.onDestroy();
		_profitFit3_autoUpdateEvent_xjal.onDestroy();
		_profitSeg1_autoUpdateEvent_xjal.onDestroy();
		_profitSeg2_autoUpdateEvent_xjal.onDestroy();
		_profitSeg3_autoUpdateEvent_xjal.onDestroy();
		_profitSeg4_autoUpdateEvent_xjal.onDestroy();
		_salesSeg1_autoUpdateEvent_xjal.onDestroy();
		_salesSeg2_autoUpdateEvent_xjal.onDestroy();
		_salesSeg3_autoUpdateEvent_xjal.onDestroy();
		_salesSeg4_autoUpdateEvent_xjal.onDestroy();
		_salesFit1_autoUpdateEvent_xjal.onDestroy();
		_salesFit2_autoUpdateEvent_xjal.onDestroy();
		_salesFit3_autoUpdateEvent_xjal.onDestroy();
		_chart_autoUpdateEvent_xjal.onDestroy();
		_chart1_autoUpdateEvent_xjal.onDestroy();
		_chart2_autoUpdateEvent_xjal.onDestroy();
		_chart3_autoUpdateEvent_xjal.onDestroy();
		_plot_autoUpdateEvent_xjal.onDestroy();
		_chart4_autoUpdateEvent_xjal.onDestroy();
		_chart5_autoUpdateEvent_xjal.onDestroy();
		_chart6_autoUpdateEvent_xjal.onDestroy();
		_plot1_autoUpdateEvent_xjal.onDestroy();
		_chart7_autoUpdateEvent_xjal.onDestroy();
		_chart8_autoUpdateEvent_xjal.onDestroy();
		for(Agent item : solutions) item.onDestroy();
		dataset.destroyUpdater_xjal();
		profitFit1.destroyUpdater_xjal();
		profitFit2.destroyUpdater_xjal();
		profitFit3.destroyUpdater_xjal();
		profitSeg1.destroyUpdater_xjal();
		profitSeg2.destroyUpdater_xjal();
		profitSeg3.destroyUpdater_xjal();
		profitSeg4.destroyUpdater_xjal();
		dataset1.destroyUpdater_xjal();
		salesSeg1.destroyUpdater_xjal();
		salesSeg2.destroyUpdater_xjal();
		salesSeg3.destroyUpdater_xjal();
		salesSeg4.destroyUpdater_xjal();
		salesFit1.destroyUpdater_xjal();
		salesFit2.destroyUpdater_xjal();
		salesFit3.destroyUpdater_xjal();
		logToDB(dataset, "dataset");
		logToDB(profitFit1, "profitFit1");
		logToDB(profitFit2, "profitFit2");
		logToDB(profitFit3, "profitFit3");
		logToDB(profitSeg1, "profitSeg1");
		logToDB(profitSeg2, "profitSeg2");
		logToDB(profitSeg3, "profitSeg3");
		logToDB(profitSeg4, "profitSeg4");
		logToDB(dataset1, "dataset1");
		logToDB(salesSeg1, "salesSeg1");
		logToDB(salesSeg2, "salesSeg2");
		logToDB(salesSeg3, "salesSeg3");
		logToDB(salesSeg4, "salesSeg4");
		logToDB(salesFit1, "salesFit1");
		logToDB(salesFit2, "salesFit2");
		logToDB(salesFit3, "salesFit3");
		super.onDestroy();
	}
	
}
