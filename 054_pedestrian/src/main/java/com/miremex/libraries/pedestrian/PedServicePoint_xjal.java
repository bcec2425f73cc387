/*
 * Models a pedestrian service spot as a flowchart of embedded blocks. An agent arriving on in
 * passes a restricted-area start, a self-blocking hold, a walk to its entry target and a timed
 * wait. It then leaves on out, either directly or, for a passage, after walking to the far target;
 * cancels from the walks or the wait leave on ccl. Per-agent routes in pedStates are created on
 * entry and dropped on exit or cancel, copying targets that updateTargets builds from servicePoint
 * or serviceLine. A RelaxationTimer, started once per departing agent, reopens the hold after
 * recoveryDelay seconds.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractGroundMarkup;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic over the pedestrian agent type T: the embedded blocks, the callbacks and the pedStates
 * map are all typed by T, while the three ports carry plain Object.
 */
public class PedServicePoint_xjal<T extends Agent> extends PedBlock_xjal
{
	/**
	 * Chooses the layout: POINT builds targets from servicePoint, PASSAGE builds them from
	 * serviceLine and also sends agents through goToExit after the wait. It must be non-null
	 * whenever updateTargets runs, since a switch on a null enum value throws
	 * NullPointerException.
	 */
	public PedConstants.ServiceType serviceType;
	/**
	 * Read only when serviceType is POINT; both targets are placed at this point with opposite
	 * facings.
	 */
	public ServicePoint servicePoint;
	/**
	 * Read only when serviceType is PASSAGE; its end points 0 and 1 become firstPath and
	 * secondPath.
	 */
	public ServiceLine serviceLine;
	/**
	 * Decides when the RelaxationTimer starts. False starts it as soon as the agent leaves the
	 * restricted area after service or cancel (startRecovery, startRecoveryOnCancel); true delays
	 * it until the agent reaches exitBlock or cancelBlock (exitPed, cancelPed).
	 */
	public boolean waitForPedToExit;
	/**
	 * Added to each agent's radius to form the reach distance of both PedTargets in
	 * createPedState, so it is measured in the same units as that radius.
	 */
	public double targetReachTolerance;
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	/**
	 * Entry target for straight-direction agents, rebuilt by updateTargets; createPedState reads
	 * it, so it has to exist before the first agent enters.
	 */
	private PedGroundTarget firstPath;
	/**
	 * Exit target for straight-direction agents and entry target for reverse-direction ones.
	 */
	private PedGroundTarget secondPath;
	public static final PedConstants.ServiceType SERVICE_POINT;
	public static final PedConstants.ServiceType SERVICE_PASSAGE;
	/**
	 * Read-only live view over the keys of pedStates; being transient, it is rebuilt by
	 * refreshPedsView and readCustomData instead of being serialized.
	 */
	private transient Set<T> peds;
	/**
	 * Route of each agent currently inside, from enterBlock entry until exitBlock or cancelBlock;
	 * the LinkedHashMap keeps entry order, which the peds view exposes.
	 */
	private LinkedHashMap<T, PedServicePoint_xjal<T>.PedRoute> pedStates = new LinkedHashMap<T, PedServicePoint_xjal<T>.PedRoute>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors;
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/**
	 * The ten embedded blocks are built by createEmbeddedBlocks, configured and wired in doCreate,
	 * started in doStart and destroyed in onDestroy; each one is an anonymous subclass that turns
	 * block callbacks into calls on this class.
	 */
	public PedWait_xjal<T> wait_xjal;
	public PedGoTo_xjal<T> goToServiceEnter_xjal;
	public PedGoTo_xjal<T> goToExit_xjal;
	/**
	 * Gate between enterBlock and the walk to the entry target; on_RelaxationTimer_xjal is the
	 * only code here that unblocks it.
	 */
	public Hold<T> hold;
	public SelectOutput<T> selectOutput;
	public PlainTransfer<T> cancelBlock;
	public PlainTransfer<T> exitBlock;
	public RestrictedAreaStart<T> enterBlock;
	public RestrictedAreaEnd<T> raExit;
	/**
	 * Ends the restricted area for agents cancelled during the approach walk or the wait.
	 */
	public RestrictedAreaEnd<T> raCance;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _EventsLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 4;
	@MireMexInternalCodegenAPI
	protected static final int _EventsLabel = 5;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 6;
	/**
	 * Shape ids of this class's presentation: the parent's ids plus the label ids 2 to 5, joined
	 * in the static initializer.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeText EventsLabel;
	/**
	 * Mapped in doCreate onto enterBlock.in, so agents sent here enter the restricted area first.
	 */
	public Port<Object, Object> in;
	/**
	 * Mapped onto exitBlock.out, the single exit for normal departures of both service types.
	 */
	public Port<Object, Object> out;
	/**
	 * Mapped onto cancelBlock.out, the single exit for agents cancelled after entering a walk or
	 * the wait.
	 */
	public Port<Object, Object> ccl;
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2918510006913855653L;
	
	@MireMexInternalCodegenAPI
	public PedConstants.ServiceType _serviceType_DefaultValue_xjal() {
		return PedServicePoint_xjal.SERVICE_POINT;
	}
	
	/**
	 * An identical value is ignored; otherwise the field is stored, the type hook runs with the
	 * old value, then onChange. The type hook is empty, so changing the type alone does not
	 * rebuild targets; that happens on the next point or line change or in loadSettings.
	 */
	public void set_serviceType(final PedConstants.ServiceType value) {
		if (value == this.serviceType) {
			return;
		}
		final PedConstants.ServiceType oldValue = this.serviceType;
		this.serviceType = value;
		this.onChange_serviceType_xjal(oldValue);
		this.onChange();
	}
	
	/**
	 * Lets code that assigned the field directly fire the hook; the current value is passed in the
	 * oldValue slot.
	 */
	protected void onChange_serviceType() {
		this.onChange_serviceType_xjal(this.serviceType);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_serviceType_xjal(final PedConstants.ServiceType oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public ServicePoint _servicePoint_DefaultValue_xjal() {
		return null;
	}
	
	/**
	 * Reference comparison: passing the same ServicePoint object is a no-op. Any other value, null
	 * included, stores it and reaches updateTargets through the hook.
	 */
	public void set_servicePoint(final ServicePoint value) {
		if (value == this.servicePoint) {
			return;
		}
		final ServicePoint oldValue = this.servicePoint;
		this.servicePoint = value;
		this.onChange_servicePoint_xjal(oldValue);
		this.onChange();
	}
	
	protected void onChange_servicePoint() {
		this.onChange_servicePoint_xjal(this.servicePoint);
	}
	
	/**
	 * Rebuilds targets from whichever markup serviceType selects, which may be serviceLine rather
	 * than the point just set.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_servicePoint_xjal(final ServicePoint oldValue) {
		this.updateTargets();
	}
	
	@MireMexInternalCodegenAPI
	public ServiceLine _serviceLine_DefaultValue_xjal() {
		return null;
	}
	
	/**
	 * Same pattern as set_servicePoint; a changed line reaches updateTargets through the hook.
	 */
	public void set_serviceLine(final ServiceLine value) {
		if (value == this.serviceLine) {
			return;
		}
		final ServiceLine oldValue = this.serviceLine;
		this.serviceLine = value;
		this.onChange_serviceLine_xjal(oldValue);
		this.onChange();
	}
	
	protected void onChange_serviceLine() {
		this.onChange_serviceLine_xjal(this.serviceLine);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_serviceLine_xjal(final ServiceLine oldValue) {
		this.updateTargets();
	}
	
	@MireMexInternalCodegenAPI
	public boolean _waitForPedToExit_DefaultValue_xjal() {
		return false;
	}
	
	/**
	 * The flag is read at raExit or raCance and again at exitBlock or cancelBlock. Flipping it
	 * while an agent is between those points therefore changes how many timers that agent starts:
	 * false at raExit then true at exitBlock gives two, true then false gives none.
	 */
	public void set_waitForPedToExit(final boolean value) {
		if (value == this.waitForPedToExit) {
			return;
		}
		final boolean oldValue = this.waitForPedToExit;
		this.waitForPedToExit = value;
		this.onChange_waitForPedToExit_xjal(oldValue);
		this.onChange();
	}
	
	protected void onChange_waitForPedToExit() {
		this.onChange_waitForPedToExit_xjal(this.waitForPedToExit);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_waitForPedToExit_xjal(final boolean oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public double _targetReachTolerance_DefaultValue_xjal() {
		// Default reach slack; with an agent radius of 0.3 the reach distance built in
		// createPedState becomes 0.55.
		return 0.25;
	}
	
	/**
	 * Compared with ==, so NaN never equals the stored value and always passes through to the
	 * hook. Routes already built keep their old reach distance; only agents entering later use the
	 * new tolerance.
	 */
	public void set_targetReachTolerance(final double value) {
		if (value == this.targetReachTolerance) {
			return;
		}
		final double oldValue = this.targetReachTolerance;
		this.targetReachTolerance = value;
		this.onChange_targetReachTolerance_xjal(oldValue);
		this.onChange();
	}
	
	protected void onChange_targetReachTolerance() {
		this.onChange_targetReachTolerance_xjal(this.targetReachTolerance);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_targetReachTolerance_xjal(final double oldValue) {
	}
	
	/**
	 * Service time that wait_xjal obtains through delayOf; second() scales the bounds so the draw
	 * spans 2 to 3 seconds of model time. Override it to vary the time per agent.
	 */
	public double delay(final T agent) {
		return this.uniform(2.0 * this.second(), 3.0 * this.second());
	}
	
	/**
	 * Seconds the hold stays closed after an agent is released; every create_RelaxationTimer call
	 * here pairs it with TimeUnits.SECOND. Zero makes the timer due at the current model time.
	 */
	public double recoveryDelay(final T agent) {
		return 0.0;
	}
	
	/**
	 * Read once in createPedState when the agent enters: true routes it to firstPath first and
	 * secondPath second, false swaps the two.
	 */
	public boolean straightDirection(final T agent) {
		return true;
	}
	
	/**
	 * Called from enterPed after the route is stored, so pedStates and peds already include the
	 * agent.
	 */
	public void onEnter(final T agent) {
	}
	
	/**
	 * Called from exitPed after the route has been removed.
	 */
	public void onExit(final T agent) {
	}
	
	/**
	 * Called from cancelPed after the route has been removed, whether the cancel came from the
	 * approach walk, the wait or the exit walk.
	 */
	public void onCancel(final T agent) {
	}
	
	/**
	 * Called when the agent enters wait_xjal, after its activity has been marked WAIT.
	 */
	public void onBeginService(final T agent) {
	}
	
	/**
	 * Called both when the wait ends normally (endService) and when it is cancelled
	 * (finishService).
	 */
	public void onEndService(final T agent) {
	}
	
	/**
	 * Called from the timer handler right after the hold has been unblocked.
	 */
	public void onBecomeIdle() {
	}
	
	/**
	 * Assigns the fields directly, so no change hooks run and targets are not rebuilt here;
	 * loadSettings does that.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.serviceType = this._serviceType_DefaultValue_xjal();
		this.servicePoint = this._servicePoint_DefaultValue_xjal();
		this.serviceLine = this._serviceLine_DefaultValue_xjal();
		this.waitForPedToExit = this._waitForPedToExit_DefaultValue_xjal();
		this.targetReachTolerance = this._targetReachTolerance_DefaultValue_xjal();
	}
	
	@Override
	public boolean setParameter(final String name, final Object value, final boolean callSetter) {
		switch (name) {
			case "serviceLine": {
				if (callSetter) {
					this.set_serviceLine((ServiceLine)value);
				}
				else {
					this.serviceLine = (ServiceLine)value;
				}
				return true;
			}
			case "serviceType": {
				if (callSetter) {
					this.set_serviceType((PedConstants.ServiceType)value);
				}
				else {
					this.serviceType = (PedConstants.ServiceType)value;
				}
				return true;
			}
			case "waitForPedToExit": {
				if (callSetter) {
					this.set_waitForPedToExit((Boolean)value);
				}
				else {
					this.waitForPedToExit = (Boolean)value;
				}
				return true;
			}
			case "servicePoint": {
				if (callSetter) {
					this.set_servicePoint((ServicePoint)value);
				}
				else {
					this.servicePoint = (ServicePoint)value;
				}
				return true;
			}
			case "targetReachTolerance": {
				if (callSetter) {
					this.set_targetReachTolerance(((Number)value).doubleValue());
				}
				else {
					this.targetReachTolerance = ((Number)value).doubleValue();
				}
				return true;
			}
			default: {
				break;
			}
		}
		return super.setParameter(name, value, callSetter);
	}
	
	@Override
	public <T> T getParameter(final String name) {
		switch (name) {
			case "serviceLine": {
				return (T)this.serviceLine;
			}
			case "serviceType": {
				return (T)this.serviceType;
			}
			case "waitForPedToExit": {
				return (T)Boolean.valueOf(this.waitForPedToExit);
			}
			case "servicePoint": {
				return (T)this.servicePoint;
			}
			case "targetReachTolerance": {
				return (T)Double.valueOf(this.targetReachTolerance);
			}
			default: {
				break;
			}
		}
		return super.getParameter(name);
	}
	
	@Override
	public String[] getParameterNames() {
		String[] result = PedServicePoint_xjal.parameterNames;
		if (result == null) {
			final List<String> l = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			l.add("serviceType");
			l.add("servicePoint");
			l.add("serviceLine");
			l.add("waitForPedToExit");
			l.add("targetReachTolerance");
			PedServicePoint_xjal.parameterNames = (result = l.toArray(new String[l.size()]));
		}
		return result;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (PedServicePoint_xjal.elementDescriptors == null) {
			PedServicePoint_xjal.elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedServicePoint_xjal.class);
		}
		return PedServicePoint_xjal.elementDescriptors;
	}
	
	/**
	 * Constructing the event is the whole action and the result is not kept here; when the event
	 * executes it calls back into on_RelaxationTimer_xjal.
	 */
	public RelaxationTimer create_RelaxationTimer(final double timeout) {
		return new RelaxationTimer(this, timeout);
	}
	
	public RelaxationTimer create_RelaxationTimer(final double timeout, final TimeUnits units) {
		return new RelaxationTimer(this, timeout, units);
	}
	
	@MireMexInternalAPI
	public RelaxationTimer create_RelaxationTimer_absoluteTime_xjal(final double absoluteTime) {
		return new RelaxationTimer(this, absoluteTime, true);
	}
	
	@MireMexInternalCodegenAPI
	public void on_RelaxationTimer_xjal() {
		this.hold.unblock();
		this.onBecomeIdle();
	}
	
	@Override
	public String getNameOf(final Agent child) {
		if (child == this.wait_xjal) {
			return "wait_xjal";
		}
		if (child == this.goToServiceEnter_xjal) {
			return "goToServiceEnter_xjal";
		}
		if (child == this.goToExit_xjal) {
			return "goToExit_xjal";
		}
		if (child == this.hold) {
			return "hold";
		}
		if (child == this.selectOutput) {
			return "selectOutput";
		}
		if (child == this.cancelBlock) {
			return "cancelBlock";
		}
		if (child == this.exitBlock) {
			return "exitBlock";
		}
		if (child == this.enterBlock) {
			return "enterBlock";
		}
		if (child == this.raExit) {
			return "raExit";
		}
		if (child == this.raCance) {
			return "raCance";
		}
		return super.getNameOf(child);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(final Agent child) {
		return super.getAnimationSettingsOf(child);
	}
	
	@Override
	public String getNameOf(final AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}
	
	/**
	 * Wait block placed at the agent's primary target, with its facing taken from the route and
	 * its duration from delay(). Its enter, exit and cancel callbacks drive beginService,
	 * endService and finishService.
	 */
	protected PedWait_xjal<T> instantiate_wait_xjal_xjal() {
		return new PedWait_xjal<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005841077668L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final PedTarget target(final Agent agent) {
				return PedServicePoint_xjal.this.primaryTargetOf((T)agent);
			}
			
			@Override
			public final double delayTimeout(final Agent agent) {
				return PedServicePoint_xjal.this.delayOf((T)agent);
			}
			
			@Override
			public final double animationRotation(final Agent agent) {
				return PedServicePoint_xjal.this.rotationOf((T)agent);
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.beginService((T)agent);
			}
			
			@Override
			public final void onExit(final Agent agent) {
				PedServicePoint_xjal.this.endService((T)agent);
			}
			
			@Override
			public final void onCancel(final Agent agent) {
				PedServicePoint_xjal.this.finishService((T)agent);
			}
		};
	}
	
	/**
	 * Resets delay type and both capacities to the block's own defaults; doCreate calls it right
	 * before createWait.
	 */
	private void initWait(final PedWait_xjal<T> block) {
		resetWait(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createWait(final PedWait_xjal<T> block) {
		callCreateWait(block);
	}
	
	private static void resetWait(final PedWait_xjal xjal) {
		final PedWait_xjal xjal2 = xjal;
		xjal2.delayType = xjal._delayType_DefaultValue_xjal();
		xjal2.maximumCapacity = xjal._maximumCapacity_DefaultValue_xjal();
		xjal2.capacity = xjal._capacity_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateWait(final PedWait_xjal xjal) {
		xjal.create();
	}
	
	/**
	 * Approach walk to the same primary target the wait uses; entering it marks the agent's
	 * activity as MOVE.
	 */
	protected PedGoTo_xjal<T> instantiate_goToServiceEnter_xjal_xjal() {
		return new PedGoTo_xjal<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005841093876L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final PedTarget target(final Agent agent) {
				return PedServicePoint_xjal.this.targetOf((T)agent);
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.setMoveActivity((T)agent);
			}
		};
	}
	
	/**
	 * Restores the approach walk's path choice, obstacle and group-path settings to the block's
	 * defaults.
	 */
	private void initGoTo(final PedGoTo_xjal<T> block) {
		resetGoTo(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createGoTo(final PedGoTo_xjal<T> block) {
		callCreateGoTo(block);
	}
	
	private static void resetGoTo(final PedGoTo_xjal xjal) {
		final PedGoTo_xjal xjal2 = xjal;
		xjal2.pathChoice = xjal._pathChoice_DefaultValue_xjal();
		xjal2.ignoreObstacles = xjal._ignoreObstacles_DefaultValue_xjal();
		xjal2.disableGroupPaths = xjal._disableGroupPaths_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateGoTo(final PedGoTo_xjal xjal) {
		xjal.create();
	}
	
	/**
	 * Walk used only for passages, from the entry target to the route's secondary target.
	 */
	protected PedGoTo_xjal<T> instantiate_goToExit_xjal_xjal() {
		return new PedGoTo_xjal<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005844042928L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final PedTarget target(final Agent agent) {
				return PedServicePoint_xjal.this.secondaryTargetOf((T)agent);
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.setMoveActivityOnPass((T)agent);
			}
		};
	}
	
	private void initExitGoTo(final PedGoTo_xjal<T> block) {
		resetExitGoTo(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createExitGoTo(final PedGoTo_xjal<T> block) {
		callCreateExitGoTo(block);
	}
	
	/**
	 * Unlike the approach walk, which keeps its defaults, the exit walk uses the custom path
	 * choice and ignores obstacles and group paths.
	 */
	private static void resetExitGoTo(final PedGoTo_xjal xjal) {
		final PedGoTo_xjal xjal2 = xjal;
		xjal2.pathChoice = PedGoTo_xjal.PATH_CHOICE_CUSTOM;
		xjal2.ignoreObstacles = true;
		xjal2.disableGroupPaths = true;
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateExitGoTo(final PedGoTo_xjal xjal) {
		xjal.create();
	}
	
	protected Hold<T> instantiate_hold_xjal() {
		return new Hold<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005844046001L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
		};
	}
	
	private void initHold(final Hold<T> block) {
		resetHold(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createHold(final Hold<T> block) {
		callCreateHold(block);
	}
	
	/**
	 * The mode is fixed to blocking after a number of entities, with that number and the initial
	 * blocked state left at their defaults; reopening depends on on_RelaxationTimer_xjal.
	 */
	private static void resetHold(final Hold hold) {
		final Hold xjal = hold;
		xjal.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		xjal.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		xjal.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateHold(final Hold hold) {
		hold.create();
	}
	
	/**
	 * Branch after raExit: a true condition sends the agent to goToExit, a false one straight to
	 * exitBlock.
	 */
	protected SelectOutput<T> instantiate_selectOutput_xjal() {
		return new SelectOutput<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005843960052L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final boolean condition(final Agent agent) {
				// The agent argument is ignored, so every agent takes the same branch, chosen by
				// serviceType at the moment it passes.
				return PedServicePoint_xjal.this.isPassage();
			}
		};
	}
	
	private void initSelectOutput(final SelectOutput<T> block) {
		resetSelectOutput(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createSelectOutput(final SelectOutput<T> block) {
		callCreateSelectOutput(block);
	}
	
	/**
	 * The condition is used as a plain boolean, not as a probability.
	 */
	private static void resetSelectOutput(final SelectOutput selectOutput) {
		selectOutput.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateSelectOutput(final SelectOutput selectOutput) {
		selectOutput.create();
	}
	
	/**
	 * Final step for every cancelled agent, reached from raCance or from the exit walk; cancelPed
	 * drops the route before onCancel.
	 */
	protected PlainTransfer<T> instantiate_cancelBlock_xjal() {
		return new PlainTransfer<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005843965413L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.cancelPed((T)agent);
			}
		};
	}
	
	private void initCancelBlock(final PlainTransfer<T> block) {
	}
	
	@MireMexInternalCodegenAPI
	private void createCancelBlock(final PlainTransfer<T> block) {
		callCreateCancelBlock(block);
	}
	
	private static void emptyHook() {
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateCancelBlock(final PlainTransfer plainTransfer) {
		plainTransfer.create();
	}
	
	/**
	 * Final step for every normal departure of either service type; exitPed drops the route before
	 * onExit.
	 */
	protected PlainTransfer<T> instantiate_exitBlock_xjal() {
		return new PlainTransfer<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005843976688L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.exitPed((T)agent);
			}
		};
	}
	
	private void initExitBlock(final PlainTransfer<T> block) {
	}
	
	@MireMexInternalCodegenAPI
	private void createExitBlock(final PlainTransfer<T> block) {
		callCreateExitBlock(block);
	}
	
	private static void emptyStaticHook() {
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateExitBlock(final PlainTransfer plainTransfer) {
		plainTransfer.create();
	}
	
	/**
	 * Start of the restricted area whose capacity bounds how many agents are between in and raExit
	 * or raCance. Entering it creates the route, which must exist before goToServiceEnter asks
	 * targetOf.
	 */
	protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
		return new RestrictedAreaStart<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005845341345L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.enterPed((T)agent);
			}
		};
	}
	
	private void initEnterBlock(final RestrictedAreaStart<T> block) {
		resetEnterBlock(block);
	}
	
	@MireMexInternalCodegenAPI
	private void createEnterBlock(final RestrictedAreaStart<T> block) {
		callCreateEnterBlock(block);
	}
	
	/**
	 * Only the capacity is reset, to the block's default.
	 */
	private static void resetEnterBlock(final RestrictedAreaStart restrictedAreaStart) {
		restrictedAreaStart.capacity = restrictedAreaStart._capacity_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateEnterBlock(final RestrictedAreaStart restrictedAreaStart) {
		restrictedAreaStart.create();
	}
	
	/**
	 * Closes the restricted area opened by enterBlock for agents finishing the wait, then may
	 * start the relaxation timer.
	 */
	protected RestrictedAreaEnd<T> instantiate_raExit_xjal() {
		return new RestrictedAreaEnd<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005845271984L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final RestrictedAreaStart restrictedAreaStart() {
				return PedServicePoint_xjal.this.getEnterBlock();
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.startRecovery((T)agent);
			}
		};
	}
	
	private void initRaExit(final RestrictedAreaEnd<T> block) {
	}
	
	@MireMexInternalCodegenAPI
	private void createRaExit(final RestrictedAreaEnd<T> block) {
		callCreateRaExit(block);
	}
	
	private static void raExitHook() {
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateRaExit(final RestrictedAreaEnd restrictedAreaEnd) {
		restrictedAreaEnd.create();
	}
	
	/**
	 * Closes the same restricted area for agents cancelled before or during the wait; both end
	 * blocks name enterBlock as their start.
	 */
	protected RestrictedAreaEnd<T> instantiate_raCance_xjal() {
		return new RestrictedAreaEnd<T>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2918510005845336308L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(final LoggingType type) {
				return false;
			}
			
			@Override
			public final RestrictedAreaStart restrictedAreaStart() {
				return PedServicePoint_xjal.this.getEnterBlockOnCancel();
			}
			
			@Override
			public final void onEnter(final Agent agent) {
				PedServicePoint_xjal.this.startRecoveryOnCancel((T)agent);
			}
		};
	}
	
	private void initRaCancel(final RestrictedAreaEnd<T> block) {
	}
	
	@MireMexInternalCodegenAPI
	private void createRaCancel(final RestrictedAreaEnd<T> block) {
		callCreateRaCancel(block);
	}
	
	private static void raCancelHook() {
	}
	
	@MireMexInternalCodegenAPI
	private static void callCreateRaCancel(final RestrictedAreaEnd restrictedAreaEnd) {
		restrictedAreaEnd.create();
	}
	
	/**
	 * Requires a stored route: for an agent without one, get returns null and the field read
	 * throws NullPointerException.
	 */
	private PedTarget primaryTargetOf(final T agent) {
		return this.pedStates.get(agent).primary;
	}
	
	private double delayOf(final T agent) {
		return this.delay(agent);
	}
	
	/**
	 * Facing during the wait is the primary target's orientation, so a reverse-direction agent
	 * takes the second target's orientation.
	 */
	private double rotationOf(final T agent) {
		return this.pedStates.get(agent).getRotation();
	}
	
	/**
	 * Marks the agent's activity as WAIT for this block before the user hook runs.
	 */
	private void beginService(final T agent) {
		PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
		this.onBeginService(agent);
	}
	
	private void endService(final T agent) {
		this.onEndService(agent);
	}
	
	/**
	 * Cancel path of the wait; it shares onEndService with the normal path so the user hook sees
	 * both endings.
	 */
	private void finishService(final T agent) {
		this.onEndService(agent);
	}
	
	/**
	 * Walk target for the approach; identical to the wait's target, so the agent stands where it
	 * walked to.
	 */
	private PedTarget targetOf(final T agent) {
		return this.pedStates.get(agent).primary;
	}
	
	/**
	 * Marks the activity as MOVE when the approach walk starts.
	 */
	private void setMoveActivity(final T agent) {
		PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
	}
	
	final PedTarget secondaryTargetOf(final T agent) {
		return this.pedStates.get(agent).secondary;
	}
	
	final void setMoveActivityOnPass(final T agent) {
		PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
	}
	
	/**
	 * Reference comparison against the enum constant; also the selectOutput condition.
	 */
	final boolean isPassage() {
		return this.serviceType == PedServicePoint_xjal.SERVICE_PASSAGE;
	}
	
	/**
	 * Trace with waitForPedToExit true: an agent cancelled in the wait passes raCance, which
	 * starts no timer, then reaches here and starts one. With false, raCance already started it
	 * and this branch is skipped.
	 */
	final void cancelPed(final T agent) {
		this.removePedState(agent);
		this.onCancel(agent);
		if (this.waitForPedToExit) {
			this.create_RelaxationTimer(this.recoveryDelay(agent), TimeUnits.SECOND);
		}
	}
	
	/**
	 * With waitForPedToExit true the hold stays closed until the agent reaches exitBlock, which
	 * for a passage is after the exit walk.
	 */
	final void exitPed(final T agent) {
		this.removePedState(agent);
		this.onExit(agent);
		if (this.waitForPedToExit) {
			this.create_RelaxationTimer(this.recoveryDelay(agent), TimeUnits.SECOND);
		}
	}
	
	/**
	 * The route is stored before the user hook, so onEnter can already see the agent in peds.
	 */
	final void enterPed(final T agent) {
		this.createPedState(agent);
		this.onEnter(agent);
	}
	
	final RestrictedAreaStart getEnterBlock() {
		return this.enterBlock;
	}
	
	/**
	 * With waitForPedToExit false the timer starts as soon as service ends, so the next agent may
	 * set off while this one is still walking away.
	 */
	final void startRecovery(final T agent) {
		if (!this.waitForPedToExit) {
			this.create_RelaxationTimer(this.recoveryDelay(agent), TimeUnits.SECOND);
		}
	}
	
	/**
	 * Returns the same enterBlock as getEnterBlock, so both end blocks release slots of one area.
	 */
	final RestrictedAreaStart getEnterBlockOnCancel() {
		return this.enterBlock;
	}
	
	/**
	 * Same rule as startRecovery, for agents cancelled before leaving the area.
	 */
	final void startRecoveryOnCancel(final T agent) {
		if (!this.waitForPedToExit) {
			this.create_RelaxationTimer(this.recoveryDelay(agent), TimeUnits.SECOND);
		}
	}
	
	@Override
	final void loadSettings() {
		super.loadSettings();
		this.updateTargets();
		this.goToServiceEnter_xjal.loadSettings();
		this.wait_xjal.loadSettings();
		this.goToExit_xjal.loadSettings();
	}
	
	/**
	 * A serviceType matching neither case leaves both targets untouched.
	 */
	private void updateTargets() {
		switch (this.serviceType) {
			case POINT: {
				this.setupPointTargets();
				break;
			}
			case PASSAGE: {
				this.setupLineTargets();
				return;
			}
			default: {
				break;
			}
		}
	}
	
	/**
	 * serviceLine must be non-null and owned by ground markup; that ground is looked up or created
	 * in the settings. End point 0 with forward orientation becomes firstPath and end point 1 with
	 * reverse orientation becomes secondPath.
	 */
	private void setupLineTargets() {
		final Ground ground = ((AbstractGroundMarkup)(Object)this.serviceLine.getOwner()).getGround();
		final PedGround_xjal pedGround = this.getSettings().getOrCreateGround(ground);
		final PedLine line = this.getSettings().getShapeManager().getLine(this.serviceLine);
		this.firstPath = new PedGroundTarget(pedGround, line.getEndPoint(0), this.serviceLine.getForwardOrientation());
		this.secondPath = new PedGroundTarget(pedGround, line.getEndPoint(1), this.serviceLine.getReverseOrientation());
	}
	
	/**
	 * servicePoint must be non-null. Example: orientation 1.0 gives firstPath about −5.283 and
	 * secondPath about −2.142.
	 */
	private void setupPointTargets() {
		final Ground ground = ((AbstractGroundMarkup)(Object)this.servicePoint.getOwner()).getGround();
		final PedGround_xjal pedGround = this.getSettings().getOrCreateGround(ground);
		final PedPoint2D p2d = this.getSettings().getShapeManager().getPoint(this.servicePoint);
		// Both targets share one position. Subtracting 2π leaves the facing unchanged, and
		// subtracting π turns it half a turn. A reverse-direction
		// pedestrian therefore waits at the same spot facing the opposite way.
		this.firstPath = new PedGroundTarget(pedGround, p2d, this.servicePoint.getOrientation() - 6.283185307179586);
		this.secondPath = new PedGroundTarget(pedGround, p2d, this.servicePoint.getOrientation() - Math.PI);
	}
	
	// In reverse direction the pedestrian enters at the second target and leaves at the first
	private void createPedState(final T agent) {
		// Example: tolerance 0.25 and radius 0.3 give a reach distance of 0.55 for both targets;
		// straightDirection false yields primary from secondPath and secondary from firstPath. A
		// repeated entry by the same agent replaces its earlier route.
		final double pedRadius = PedExtensionUtils.getRadius2(agent);
		final PedTarget primary = new PedTarget(this.firstPath, this.firstPath.getPoint(), this.targetReachTolerance + pedRadius);
		final PedTarget secondary = new PedTarget(this.secondPath, this.secondPath.getPoint(), this.targetReachTolerance + pedRadius);
		final boolean straightDirection = this.straightDirection(agent);
		final PedRoute route = new PedRoute(straightDirection ? primary : secondary, straightDirection ? secondary : primary, straightDirection);
		this.pedStates.put(agent, route);
	}
	
	/**
	 * Removing an agent that has no route leaves the map unchanged.
	 */
	private void removePedState(final T agent) {
		this.pedStates.remove(agent);
	}
	
	/**
	 * Exposes the hold's state, which is false again only after a relaxation timer has run.
	 */
	final boolean isHoldBlocked() {
		return this.hold.isBlocked();
	}
	
	/**
	 * Asks each of the three blocks an agent can be working in to cancel it; their ccl outputs
	 * lead through raCance or directly to cancelBlock. Agents still in enterBlock or the hold are
	 * not reached by this call.
	 */
	public void cancel(final T agent) {
		this.goToServiceEnter_xjal.cancel(agent);
		this.wait_xjal.cancel(agent);
		this.goToExit_xjal.cancel(agent);
	}
	
	/**
	 * Cancels every agent in the two walks and the wait, each then leaving through the cancel flow
	 * and starting its timer.
	 */
	public void cancelAll() {
		this.goToServiceEnter_xjal.cancelAll();
		this.wait_xjal.cancelAll();
		this.goToExit_xjal.cancelAll();
	}
	
	/**
	 * Returns the live read-only view, so it reflects later entries and exits; it is null until
	 * refreshPedsView or readCustomData has run.
	 */
	public Set<T> getPeds_2() {
		return this.peds;
	}
	
	/**
	 * True from entry at enterBlock, including while held, until exit or cancel.
	 */
	public boolean contains(final Agent agent) {
		return this.peds.contains(agent);
	}
	
	/**
	 * True selects secondPath and false selects firstPath, independent of any agent's direction.
	 */
	final PedPoint2D getTargetPoint(final boolean second) {
		return second ? this.secondPath.getPoint() : this.firstPath.getPoint();
	}
	
	/**
	 * Restores the transient view after deserialization; nothing is read from the stream.
	 */
	public void readCustomData(final ObjectInputStream stream) {
		this.peds = Collections.unmodifiableSet(this.pedStates.keySet());
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(final int submodelShapeIndex) {
		// Index 0 is this class's own presentation group; other indexes go to the parent.
		if (submodelShapeIndex == 0) {
			return PedServicePoint_xjal._presentation_content;
		}
		return super.getShapeGroupContent(submodelShapeIndex);
	}
	
	@MireMexInternalCodegenAPI
	private void createLabels() {
		this.ParametersLabel = new ShapeText(PedServicePoint_xjal.SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", PedServicePoint_xjal._ParametersLabel_Font, PedServicePoint_xjal.ALIGNMENT_LEFT);
		this.FunctionsLabel = new ShapeText(PedServicePoint_xjal.SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", PedServicePoint_xjal._FunctionsLabel_Font, PedServicePoint_xjal.ALIGNMENT_LEFT);
		this.VariablesLabel = new ShapeText(PedServicePoint_xjal.SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", PedServicePoint_xjal._VariablesLabel_Font, PedServicePoint_xjal.ALIGNMENT_LEFT);
		this.EventsLabel = new ShapeText(PedServicePoint_xjal.SHAPE_DRAW_2D, false, 980.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Events", PedServicePoint_xjal._EventsLabel_Font, PedServicePoint_xjal.ALIGNMENT_LEFT);
		this.EventsLabel.setVisible(false);
	}
	
	@MireMexInternalCodegenAPI
	private static void labelsHook() {
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(final int id) {
		// Ids 2 to 5 match the _ParametersLabel to _EventsLabel constants; any other id goes to
		// the parent.
		switch (id) {
			case 2: {
				return this.ParametersLabel;
			}
			case 3: {
				return this.FunctionsLabel;
			}
			case 4: {
				return this.VariablesLabel;
			}
			case 5: {
				return this.EventsLabel;
			}
			default: {
				return super.getPersistentShape(id);
			}
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(final Object element) {
		// Returns null for null input or when a check throws; otherwise the first matching label
		// name, else the parent's answer.
		if (element == null) {
			return null;
		}
		try {
			String s;
			if ((s = this.checkNameOfShape_xjal(element, this.ParametersLabel, "ParametersLabel")) != null) {
				return s;
			}
			if ((s = this.checkNameOfShape_xjal(element, this.FunctionsLabel, "FunctionsLabel")) != null) {
				return s;
			}
			if ((s = this.checkNameOfShape_xjal(element, this.VariablesLabel, "VariablesLabel")) != null) {
				return s;
			}
			if ((s = this.checkNameOfShape_xjal(element, this.EventsLabel, "EventsLabel")) != null) {
				return s;
			}
		}
		catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(element);
	}
	
	@MireMexInternalCodegenAPI
	private void drawParameters(final Panel panel, final Graphics2D g, final boolean paramsHidden) {
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 100, 10, 0, "serviceType", this.serviceType, 0);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 120, 10, 0, "servicePoint", this.servicePoint, 0);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 140, 10, 0, "serviceLine", this.serviceLine, 0);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 160, 10, 0, "waitForPedToExit", this.waitForPedToExit, 0);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 180, 10, 0, "targetReachTolerance", this.targetReachTolerance, 0);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 210, 10, 0, "delay", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 230, 10, 0, "recoveryDelay", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 260, 10, 0, "straightDirection", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 290, 10, 0, "onEnter", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 310, 10, 0, "onExit", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 330, 10, 0, "onCancel", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 350, 10, 0, "onBeginService", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 370, 10, 0, "onEndService", null, 4096);
		}
		if (!paramsHidden) {
			this.drawParameter(panel, g, 100, 390, 10, 0, "onBecomeIdle", null, 4096);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(final Panel panel, final Graphics2D g, final boolean paramsHidden) {
		if (!paramsHidden) {
			this.drawPlainVariable(panel, g, 400, 100, 10, 0, "SERVICE_POINT", PedServicePoint_xjal.SERVICE_POINT, true);
		}
		if (!paramsHidden) {
			this.drawPlainVariable(panel, g, 400, 120, 10, 0, "SERVICE_PASSAGE", PedServicePoint_xjal.SERVICE_PASSAGE, true);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void drawFunctions(final Panel panel, final Graphics2D g, final boolean paramsHidden) {
		if (!paramsHidden) {
			this.drawFunction(panel, g, 700, 100, 10, 0, "cancel");
		}
		if (!paramsHidden) {
			this.drawFunction(panel, g, 700, 120, 10, 0, "cancelAll");
		}
		if (!paramsHidden) {
			this.drawFunction(panel, g, 700, 150, 10, 0, "getPeds");
		}
		if (!paramsHidden) {
			this.drawFunction(panel, g, 700, 170, 10, 0, "contains");
		}
		if (!paramsHidden) {
			this.drawFunction(panel, g, -500, 340, 10, 0, "readCustomData");
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(final Panel panel, final Graphics2D g, final boolean paramsHidden, final boolean falseToUseActualValues) {
		super.drawModelElements(panel, g, paramsHidden, true);
		this.drawParameters(panel, g, paramsHidden);
		this.drawPlainVariables(panel, g, paramsHidden);
		this.drawFunctions(panel, g, paramsHidden);
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(final Panel panel, final double mouseX, final double mouseY, final boolean paramsHidden) {
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 100.0, 100.0)) {
			panel.addInspect(100.0, 100.0, this, "serviceType");
			return true;
		}
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 100.0, 120.0)) {
			panel.addInspect(100.0, 120.0, this, "servicePoint");
			return true;
		}
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 100.0, 140.0)) {
			panel.addInspect(100.0, 140.0, this, "serviceLine");
			return true;
		}
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 100.0, 160.0)) {
			panel.addInspect(100.0, 160.0, this, "waitForPedToExit");
			return true;
		}
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 100.0, 180.0)) {
			panel.addInspect(100.0, 180.0, this, "targetReachTolerance");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectVariableAt(final Panel panel, final double mouseX, final double mouseY, final boolean paramsHidden) {
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 400.0, 100.0)) {
			panel.addInspect(400.0, 100.0, this, "SERVICE_POINT");
			return true;
		}
		if (!paramsHidden && this.modelElementContains(mouseX, mouseY, 400.0, 120.0)) {
			panel.addInspect(400.0, 120.0, this, "SERVICE_PASSAGE");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(final Panel panel, final double mouseX, final double mouseY, final int modifiersEx, final boolean paramsHidden, final boolean variablesHidden) {
		if (this.inspectParameterAt(panel, mouseX, mouseY, paramsHidden)) {
			return true;
		}
		if (this.inspectVariableAt(panel, mouseX, mouseY, paramsHidden)) {
			return true;
		}
		return super.onClickModelAt(panel, mouseX, mouseY, modifiersEx, paramsHidden, true);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(final Port<?, ?> port) {
		// Identity checks against the three outer ports; any other port is named by the parent.
		if (port == this.in) {
			return "in";
		}
		if (port == this.out) {
			return "out";
		}
		if (port == this.ccl) {
			return "ccl";
		}
		return super.getNameOf(port);
	}
	
	/**
	 * The only constructor that also builds the embedded blocks; labels and ports come first, so
	 * the blocks exist before doCreate wires them.
	 */
	public PedServicePoint_xjal(final Engine engine, final Agent owner, final AgentList<? extends PedServicePoint_xjal> populationOfThisAgent) {
		super(engine, owner, populationOfThisAgent);
		this.createLabels();
		this.in = new Port<Object, Object>(this);
		this.out = new Port<Object, Object>(this);
		this.ccl = new Port<Object, Object>(this);
		this.createEmbeddedBlocks();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		this.createEmbeddedBlocks();
	}
	
	@MireMexInternalCodegenAPI
	private void createEmbeddedBlocks() {
		this.wait_xjal = this.instantiate_wait_xjal_xjal();
		this.goToServiceEnter_xjal = this.instantiate_goToServiceEnter_xjal_xjal();
		this.goToExit_xjal = this.instantiate_goToExit_xjal_xjal();
		this.hold = this.instantiate_hold_xjal();
		this.selectOutput = this.instantiate_selectOutput_xjal();
		this.cancelBlock = this.instantiate_cancelBlock_xjal();
		this.exitBlock = this.instantiate_exitBlock_xjal();
		this.enterBlock = this.instantiate_enterBlock_xjal();
		this.raExit = this.instantiate_raExit_xjal();
		this.raCance = this.instantiate_raCance_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void embeddedBlocksHook() {
	}
	
	/**
	 * Leaves the embedded blocks null until instantiateBaseStructure_xjal runs.
	 */
	public PedServicePoint_xjal() {
		this.createLabels();
		this.in = new Port<Object, Object>(this);
		this.out = new Port<Object, Object>(this);
		this.ccl = new Port<Object, Object>(this);
	}
	
	/**
	 * Marks the parameters as set, then stores them directly without hooks; targets are built
	 * later in loadSettings.
	 */
	public PedServicePoint_xjal(final PedConstants.ServiceType serviceType, final ServicePoint servicePoint, final ServiceLine serviceLine, final boolean waitForPedToExit, final double targetReachTolerance) {
		this.createLabels();
		this.in = new Port<Object, Object>(this);
		this.out = new Port<Object, Object>(this);
		this.ccl = new Port<Object, Object>(this);
		this.markParametersAreSet();
		this.serviceType = serviceType;
		this.servicePoint = servicePoint;
		this.serviceLine = serviceLine;
		this.waitForPedToExit = waitForPedToExit;
		this.targetReachTolerance = targetReachTolerance;
	}
	
	@MireMexInternalCodegenAPI
	private static void constructorsHook() {
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		this.refreshPedsView();
		this.icon.initialize_xjal(true, true, new Object[0]);
		this.initWait(this.wait_xjal);
		this.createWait(this.wait_xjal);
		this.initGoTo(this.goToServiceEnter_xjal);
		this.createGoTo(this.goToServiceEnter_xjal);
		this.initExitGoTo(this.goToExit_xjal);
		this.createExitGoTo(this.goToExit_xjal);
		this.initHold(this.hold);
		this.createHold(this.hold);
		this.initSelectOutput(this.selectOutput);
		this.createSelectOutput(this.selectOutput);
		this.createCancelBlock(this.cancelBlock);
		this.createExitBlock(this.exitBlock);
		this.initEnterBlock(this.enterBlock);
		this.createEnterBlock(this.enterBlock);
		this.createRaExit(this.raExit);
		this.createRaCancel(this.raCance);
		// Internal links use connect, while the outer in, out and ccl are mapped onto inner block
		// ports.
		this.goToServiceEnter_xjal.in.connect((Port)this.hold.out);
		this.wait_xjal.in.connect(this.goToServiceEnter_xjal.out);
		this.in.map((Port)this.enterBlock.in);
		this.ccl.map((Port)this.cancelBlock.out);
		this.out.map((Port)this.exitBlock.out);
		this.goToServiceEnter_xjal.ccl.connect((Port)this.raCance.in);
		this.wait_xjal.ccl.connect((Port)this.raCance.in);
		this.wait_xjal.out.connect((Port)this.raExit.in);
		this.selectOutput.outT.connect(this.goToExit_xjal.in);
		this.selectOutput.outF.connect((Port)this.exitBlock.in);
		this.goToExit_xjal.out.connect((Port)this.exitBlock.in);
		this.goToExit_xjal.ccl.connect((Port)this.cancelBlock.in);
		this.enterBlock.out.connect((Port)this.hold.in);
		this.raExit.out.connect((Port)this.selectOutput.in);
		this.raCance.out.connect((Port)this.cancelBlock.in);
		this.setupInitialConditions_xjal(PedServicePoint_xjal.class);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(final AgentExtension ext) {
		// Sets a speed of 10 metres per second only for an extension that provides both spatial
		// metrics and space type.
		if (ext instanceof ExtAgentWithSpatialMetrics && (Object)ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(10.0, MPS);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// Starts all ten embedded blocks after the parent has started.
		super.doStart();
		this.wait_xjal.start();
		this.goToServiceEnter_xjal.start();
		this.goToExit_xjal.start();
		this.hold.start();
		this.selectOutput.start();
		this.cancelBlock.start();
		this.exitBlock.start();
		this.enterBlock.start();
		this.raExit.start();
		this.raCance.start();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		// Rebuilds the peds view whenever plain variables are set up.
		super.setupPlainVariables_xjal();
		this.refreshPedsView();
	}
	
	@MireMexInternalCodegenAPI
	private void refreshPedsView() {
		this.peds = Collections.unmodifiableSet(this.pedStates.keySet());
	}
	
	public PedService_service_xjal get_PedService_service_xjal() {
		// Returns null when the owner is not that type; the next three getters rely on this and
		// then return null too.
		final Agent owner = this.getOwner();
		if (owner instanceof PedService_service_xjal) {
			return (PedService_service_xjal)owner;
		}
		return null;
	}
	
	public PedServices_xjal get_PedServices_xjal() {
		final PedService_service_xjal xjal = this.get_PedService_service_xjal();
		if (xjal == null) {
			return null;
		}
		final PedServices_xjal xjal2 = xjal.get_PedServices_xjal();
		if (xjal2 == null) {
			return null;
		}
		return xjal2;
	}
	
	public PedGround_xjal get_PedGround_xjal() {
		final PedService_service_xjal xjal = this.get_PedService_service_xjal();
		if (xjal == null) {
			return null;
		}
		final PedGround_xjal xjal2 = xjal.get_PedGround_xjal();
		if (xjal2 == null) {
			return null;
		}
		return xjal2;
	}
	
	public PedSettings get_PedSettings() {
		final PedService_service_xjal xjal = this.get_PedService_service_xjal();
		if (xjal == null) {
			return null;
		}
		final PedSettings settings = xjal.get_PedSettings();
		if (settings == null) {
			return null;
		}
		return settings;
	}
	
	@Override
	public List<Object> getEmbeddedObjects() {
		// Appends the ten blocks to the parent's list, or to a new list when the parent returns
		// null.
		List<Object> result = super.getEmbeddedObjects();
		if (result == null) {
			result = new LinkedList<Object>();
		}
		result.add(this.wait_xjal);
		result.add(this.goToServiceEnter_xjal);
		result.add(this.goToExit_xjal);
		result.add(this.hold);
		result.add(this.selectOutput);
		result.add(this.cancelBlock);
		result.add(this.exitBlock);
		result.add(this.enterBlock);
		result.add(this.raExit);
		result.add(this.raCance);
		return result;
	}
	
	@Override
	public AgentList<? extends PedServicePoint_xjal> getPopulation() {
		// Narrows the parent's result by an unchecked cast.
		return (AgentList<? extends PedServicePoint_xjal>)super.getPopulation();
	}
	
	@Override
	public List<? extends PedServicePoint_xjal> agentsInRange(final double maxRange) {
		return (List<? extends PedServicePoint_xjal>)super.agentsInRange(maxRange);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(final LoggingType type) {
		return false;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(final EventOriginator eventOriginator) {
		if (eventOriginator instanceof RelaxationTimer) {
			return false;
		}
		return super.isLoggingToDB(eventOriginator);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Ports first, then the blocks in creation order, then the parent.
		this.in.onDestroy();
		this.out.onDestroy();
		this.ccl.onDestroy();
		this.wait_xjal.onDestroy();
		this.goToServiceEnter_xjal.onDestroy();
		this.goToExit_xjal.onDestroy();
		this.hold.onDestroy();
		this.selectOutput.onDestroy();
		this.cancelBlock.onDestroy();
		this.exitBlock.onDestroy();
		this.enterBlock.onDestroy();
		this.raExit.onDestroy();
		this.raCance.onDestroy();
		super.onDestroy();
	}
	
	static {
		SERVICE_POINT = PedConstants.ServiceType.POINT;
		SERVICE_PASSAGE = PedConstants.ServiceType.PASSAGE;
		// All four label fonts are one shared bold 16-point SansSerif Font object, style 1 being
		// Font.BOLD.
		_EventsLabel_Font = (_VariablesLabel_Font = (_ParametersLabel_Font = (_FunctionsLabel_Font = new Font("SansSerif", 1, 16))));
		// Parent content plus the label ids 2 to 5, matching getPersistentShape.
		_presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] { 2, 3, 4, 5 });
	}
	
	/**
	 * Inner class, so each route also refers to its service point. Both targets are fixed at
	 * construction and shared by no other route.
	 */
	final class PedRoute implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final PedTarget primary;
		final PedTarget secondary;
		private boolean straight;
		
		PedRoute(final PedTarget primary, final PedTarget secondary, final boolean straight) {
			this.primary = primary;
			this.secondary = secondary;
		}
		
		/**
		 * The cast holds because createPedState builds every target on firstPath or secondPath,
		 * which are PedGroundTargets.
		 */
		final double getRotation() {
			return ((PedGroundTarget)this.primary.getFeature()).getOrientation();
		}
		
		private double getSecondaryRotation() {
			return ((PedGroundTarget)this.secondary.getFeature()).getOrientation();
		}
	}
	
	/**
	 * One-shot event owned by a service point; when it executes it runs the base behaviour, then
	 * reopens that point's hold.
	 */
	public static class RelaxationTimer<T extends Agent> extends DynamicEvent
	{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2918510005845012641L;
		
		/**
		 * Timeout relative to the current model time, with no explicit unit.
		 */
		public RelaxationTimer(final PedServicePoint_xjal owner, final double timeout) {
			this(owner, timeout, false);
		}
		
		public RelaxationTimer(final PedServicePoint_xjal owner, final double timeout, final TimeUnits units) {
			this(owner, timeout, units, false);
		}
		
		public RelaxationTimer(final PedServicePoint_xjal owner, final double timeout, final boolean absoluteTime) {
			super(owner, timeout, absoluteTime);
		}
		
		/**
		 * Explicit unit; create_RelaxationTimer(timeout, units) reaches this with absoluteTime
		 * false.
		 */
		public RelaxationTimer(final PedServicePoint_xjal owner, final double timeout, final TimeUnits units, final boolean absoluteTime) {
			super(owner, timeout, units, absoluteTime);
		}
		
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			// The base behaviour runs first, then the owning service point's handler.
			super.execute();
			((PedServicePoint_xjal)this.getAgent()).on_RelaxationTimer_xjal();
		}
	}
}
