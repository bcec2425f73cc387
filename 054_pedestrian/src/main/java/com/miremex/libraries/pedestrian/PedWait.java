/*
 * Builds a pedestrian waiting block out of five embedded blocks that doCreate wires in a chain:
 * enterBlock limits how many pedestrians are inside, pedGoToInternal walks each one to a target,
 * pedWaitInternal holds it there, and exitBlock or cancelBlock lets it out. Per-pedestrian targets
 * and rotations live in agentStates from enterAgent until exitAgent, cancelAgent or remove, and
 * pedSet is a read-only view of its keys. Members of one group share a single target through
 * groupTargets, which a listener on the group manager clears when the group goes away. Timed waits
 * schedule a DelayEvent in activate, and its execution calls free. The constructor must
 * instantiate the embedded blocks before doCreate configures, creates and connects them, and
 * loadSettings then registers the listener.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Behaves as one flowchart block with in, out and ccl ports, and can be iterated over the
 * pedestrians it currently holds, whether they are still walking or already waiting.
 */
public class PedWait<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock, Iterable<T> {

	/**
	 * Location type of the block.
	 * Specifies whether the pedestrians wait at a point of the ground, near a target line or within an area.
	 */
	public PedConstants.LocationType locationType;
	/**
	 * Aliases of the location types reachable through the block; getRandomAttractor and
	 * getFreeAttractor compare locationType against LOCATION_AREA and return null for the other
	 * two.
	 */
	public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;
	public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;
	public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.AREA;
	/**
	 * Attractor choice
	 * Strategy pedestrians use to choose attractors in the area
	 */
	public PedConstants.AttractorChoice attractorChoice;
	/**
	 * NONE makes an area location resolve to the area as a whole, RANDOM and FREE pick an
	 * attractor through the area descriptor, and CUSTOM asks the overridable attractor(areaNode,
	 * ped); FREE also reserves and releases the chosen attractor per pedestrian.
	 */
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_NONE = PedConstants.AttractorChoice.NONE;
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_RANDOM = PedConstants.AttractorChoice.RANDOM;
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_FREE = PedConstants.AttractorChoice.FREE;
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_CUSTOM = PedConstants.AttractorChoice.CUSTOM;
	/**
	 * Specifies whether the wait of a pedestrian ends after a timeout or when it is freed manually
	 */
	public PedConstants.DelayType delayType;
	/**
	 * With DELAY_TIMEOUT a DelayEvent frees the pedestrian after delayTimeout seconds; with
	 * DELAY_MANUAL only onBeginWait is fired and the pedestrian stays until free, cancel or remove
	 * is called.
	 */
	public static final PedConstants.DelayType DELAY_TIMEOUT = PedConstants.DelayType.TIMEOUT;
	public static final PedConstants.DelayType DELAY_MANUAL = PedConstants.DelayType.MANUAL;
	/**
	 * Moment from which the wait timeout is counted
	 */
	public PedConstants.DelayStartsWhen delayStartsWhen;
	/**
	 * SINCE_ENTER_BLOCK is checked in beginMove and SINCE_BEGIN_WAIT in beginWait; neither checks
	 * SINCE_MANUAL_CALL, so in that mode the timeout starts only when model code calls activate.
	 */
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_ENTER_BLOCK = PedConstants.DelayStartsWhen.SINCE_ENTER_BLOCK;
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_BEGIN_WAIT = PedConstants.DelayStartsWhen.SINCE_BEGIN_WAIT;
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_MANUAL_CALL = PedConstants.DelayStartsWhen.SINCE_MANUAL_CALL;
	/**
	 * Specifies whether the capacity of the block is unlimited or equals to
	 * the capacity value
	 */
	public boolean maximumCapacity;

	/**
	 * Upper bound on pedestrians inside the block, applied to enterBlock only while
	 * maximumCapacity is false; with maximumCapacity true the area gets Integer.MAX_VALUE instead.
	 */
	public int capacity;

	/**
	 * Stored in meters; getOrCreateTarget passes it as the reach distance of every PedTarget it
	 * builds, and negative values are reported both in loadSettings and on a dynamic change.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double targetReachTolerance;

	/**
	 * Static, so one array is built by the first getParameterNames call and then returned to every
	 * instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache = null;

	/**
	 * Filled lazily by getElementDesciptors on first use and shared by all instances afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorsCache = null;

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	 * Callback fired immediately after a pedestrian enters the block.
	 */
	public void onEnter(T ped) {
	}

	/**
	 * Callback fired each time a pedestrian starts waiting in the block.
	 */
	public void onBeginWait(T ped) {
	}

	/**
	 * Callback fired each time a pedestrian exits the block.
	 */
	public void onExit(T ped) {
	}

	/**
	 * Invoked when the Agent leaves the block through the ccl port
	 */
	public void onCancel(T ped) {
	};

	/**
	 * Callback fired when the Agent is removed from the block with remove()
	 */
	public void onRemove(T ped) {
	}


	/**
	 * One listener per block, added to the group manager in loadSettings and taken off in dispose;
	 * its only effect is to drop a removed group's shared target.
	 */
	private final PedWait<T>.GroupListener groupListener = new GroupListener();

	// Agents tracking
	private HashMap<T, PedWait<T>.AgentState> agentStates = new HashMap<T, PedWait<T>.AgentState>();
	/**
	 * Target shared by all members of a group: the first member to be registered creates it in
	 * getOrCreateTarget and later members receive the same object, so the group walks to one
	 * point; entries leave only through removeGroupTarget.
	 */
	private HashMap<PedGroup, PedTarget> groupTargets = new HashMap<PedGroup, PedTarget>();

	/**
	 * Returns the second value of the pedestrian's AgentState, which registerAgentState fills with
	 * the ground target's orientation or NaN; a pedestrian without an entry makes the HashMap
	 * lookup return null and the call throws NullPointerException.
	 */
	private double getAgentDistance(T ped) {
		return agentStates.get(ped).getDistance();
	}

	/**
	 * Target handed to the inner wait block for a pedestrian, read from the state stored at entry.
	 */
	private PedTarget getAgentTarget(T ped) {
		return agentStates.get(ped).getTarget();
	}

	/**
	 * Reads the same stored target as getAgentTarget, so the inner go-to block walks the
	 * pedestrian to the exact place where the inner wait block later holds it.
	 */
	private PedTarget getMoveTarget(T ped) {
		return agentStates.get(ped).getTarget();
	}


	/**
	 * Resolves the target before storing the state, so location functions and attractor choice run
	 * once per entry, not per lookup; when the target is a PedGroundTarget its orientation is kept
	 * and, under FREE choice, its attractor is recorded for this pedestrian in the owning area
	 * descriptor.
	 */
	private void registerAgentState(T ped) {
		PedTarget target = getOrCreateTarget(ped);
		// NaN marks a target with no orientation, such as a point or line location, and is what
		// animationRotation then returns.
		double distance = Double.NaN;
		if (target.getFeature() instanceof PedGroundTarget) {
			PedGroundTarget gt = (PedGroundTarget)target.getFeature();
			distance = gt.getOrientation();
			if (this.attractorChoice == ATTRACTOR_CHOICE_FREE) {
				this.reserveAttractor(gt.getAttractor(), ped);
			}
		}
		// HashMap.put replaces any earlier state held for the same pedestrian.
		agentStates.put(ped, new AgentState(target, distance));
	}

	/**
	 * Mirrors registerAgentState: removes the entry and, if the current choice is FREE, releases
	 * the attractor of a ground target; because the current choice is read, a release happens only
	 * if FREE is still set when the pedestrian leaves, and a pedestrian with no entry makes s null
	 * and the call throw.
	 */
	private void unregisterAgentState(T ped) {
		AgentState s = agentStates.remove(ped);
		PedTarget t = s.getTarget();
		if (t.getFeature() instanceof PedGroundTarget) {
			PedGroundTarget gt = (PedGroundTarget)t.getFeature();
			if (this.attractorChoice == ATTRACTOR_CHOICE_FREE) {
				this.releaseAttractor(gt.getAttractor(), ped);
			}
		}
	}

	// Waiting blocks execution
	public PedWait_xjal<T> pedWaitInternal;

	/**
	 * Anonymous subclass that routes the inner wait block's target, rotation and entry callback
	 * back to this block; entry into it is the moment a pedestrian has reached its target and
	 * begins waiting.
	 */
	protected PedWait_xjal<T> instantiate_pedWaitInternal_xjal() {
	    return new PedWait_xjal<T>(getEngine(), this, null)
	    {
	        @Override
	        public PedTarget target(T ped) {
	            return getAgentTarget(ped);
	        }

	        @Override
	        public double animationRotation(T ped) {
	            return getAgentDistance(ped);
	        }

	        @Override
	        public void onEnter(T ped) {
	            // beginWait decides whether the timeout starts now or onBeginWait is fired for a
	            // manual wait.
	            beginWait(ped);
	        }
	    };
	}

	/**
	 * Maps each embedded block to its field name by identity and leaves other agents to the
	 * superclass.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent==pedWaitInternal) {
			return "pedWaitInternal";
		}
		if (agent==pedGoToInternal) {
			return "pedGoToInternal";
		}
		if (agent==exitBlock) {
			return "exitBlock";
		}
		if (agent==enterBlock) {
			return "enterBlock";
		}
		if (agent==cancelBlock) {
			return "cancelBlock";
		}
		return super.getNameOf(agent);
	}

	/**
	 * Pass-through overrides that keep the superclass behaviour for animation settings and agent
	 * lists.
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	/**
	 * The inner wait block receives only fixed defaults; none of the outer parameters reach it.
	 */
	private void configurePedWaitInternal(PedWait_xjal<T> pedWaitInternal) {
		configurePedWaitDefaults(pedWaitInternal);
	}

	@MireMexInternalCodegenAPI
	private void createPedWaitInternal(PedWait_xjal<T> pedWaitInternal) {
		createPedWaitBlock(pedWaitInternal);
	}

	/**
	 * Forcing the inner block to manual release leaves all timing to the outer block: activate
	 * schedules a DelayEvent whose handler calls free, which in turn frees the pedestrian from
	 * pedWaitInternal.
	 */
	private static void configurePedWaitDefaults(final PedWait_xjal pedWaitInternal) {
	    pedWaitInternal.delayType = PedWait_xjal.DELAY_MANUAL;
        // Capacity values are copied from the inner block's own defaults, so limits are enforced
        // at enterBlock rather than here.
        pedWaitInternal.maximumCapacity = pedWaitInternal._maximumCapacity_DefaultValue_xjal();
        pedWaitInternal.capacity = pedWaitInternal._capacity_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createPedWaitBlock(final PedWait_xjal pedWaitInternal) {
		pedWaitInternal.create();
	}

	// GotoArea Block execution
	public PedGoTo_xjal<T> pedGoToInternal;

	/**
	 * Anonymous subclass whose target is the stored per-pedestrian target and whose entry callback
	 * calls beginMove, so the walk starts with the activity set to MOVE.
	 */
	protected PedGoTo_xjal<T> instantiate_pedGoToInternal_xjal() {
	    return new PedGoTo_xjal<T>(getEngine(), this, null)
	    {
	        @Override
	        public PedTarget target(T ped) {
	            return getMoveTarget(ped);
	        }

	        @Override
	        public void onEnter(T ped) {
	            beginMove(ped);
	        }
	    };
	}

	private void configurePedGoToInternal(PedGoTo_xjal<T> pedGoToInternal) {
		configurePedGoToDefaults(pedGoToInternal);
	}

	@MireMexInternalCodegenAPI
	private void createPedGoToInternal(PedGoTo_xjal<T> pedGoToInternal) {
		createPedGoToBlock(pedGoToInternal);
	}

	/**
	 * Path choice and obstacle handling keep the inner block's defaults while disableGroupPaths is
	 * set to true for every instance.
	 */
	private static void configurePedGoToDefaults(final PedGoTo_xjal pedGoToInternal) {
	    pedGoToInternal.pathChoice = pedGoToInternal._pathChoice_DefaultValue_xjal();
        pedGoToInternal.ignoreObstacles = pedGoToInternal._ignoreObstacles_DefaultValue_xjal();
        pedGoToInternal.disableGroupPaths = true;
	}

	@MireMexInternalCodegenAPI
	private static void createPedGoToBlock(final PedGoTo_xjal pedGoToInternal) {
		pedGoToInternal.create();
	}

	// Exit Block execution
	public RestrictedAreaEnd<T> exitBlock;

	/**
	 * Exit side of the restricted area: restrictedAreaStart returns enterBlock, so leaving here
	 * closes the area opened at entry, and its entry callback unregisters the pedestrian and fires
	 * onExit.
	 */
	protected RestrictedAreaEnd<T> instantiate_exitBlock_xjal() {
	    return new RestrictedAreaEnd<T>(getEngine(), this, null)
	    {
	        @Override
	        public RestrictedAreaStart restrictedAreaStart() {
	            return getExitAreaStart();
	        }

	        @Override
	        public void onEnter(T ped) {
	            exitAgent(ped);
	        }
	    };
	}

	/**
	 * Empty hooks: exitBlock and cancelBlock get no configuration beyond their own defaults.
	 */
	private void configureExitBlock(RestrictedAreaEnd<T> exitBlock) {
	}

	@MireMexInternalCodegenAPI
	private void createExitBlock(RestrictedAreaEnd<T> exitBlock) {
		createExitRestrictedEnd(exitBlock);
	}

	private static void configureExitBlockDefaults() {
	}


    @MireMexInternalCodegenAPI
	private static void createExitRestrictedEnd(final RestrictedAreaEnd exitBlock) {
		exitBlock.create();
	}

	// Enter Block execution
	public RestrictedAreaStart<T> enterBlock;

	/**
	 * Entry side of the restricted area; its capacity is the limit on pedestrians inside the whole
	 * block and its entry callback calls enterAgent.
	 */
	protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
	    return new RestrictedAreaStart<T>(getEngine(), this, null)
	    {
	        @Override
	        public void onEnter(T ped) {
	            enterAgent(ped);
	        }
	    };
	}

	/**
	 * Must run before createEnterBlock so the area is created with its capacity already set.
	 */
	private void configureEnterBlock(RestrictedAreaStart<T> enterBlock) {
		setEnterBlockCapacity(enterBlock);
	}

	@MireMexInternalCodegenAPI
	private void createEnterBlock(RestrictedAreaStart<T> enterBlock) {
		createEnterRestrictedStart(enterBlock);
	}

	/**
	 * Example: maximumCapacity false with capacity 3 gives the area a limit of 3; maximumCapacity
	 * true gives Integer.MAX_VALUE regardless of capacity.
	 */
	private void setEnterBlockCapacity(RestrictedAreaStart<T> enterBlock) {
		enterBlock.capacity = this.maximumCapacity ? Integer.MAX_VALUE : this.capacity;
	}

    @MireMexInternalCodegenAPI
    private static void createEnterRestrictedStart(final RestrictedAreaStart enterBlock) {
        enterBlock.create();
    }

	/**
	 * Both the exit and the cancel ends pair with the same enterBlock, so a pedestrian frees its
	 * place in the area whichever way it leaves.
	 */
	final RestrictedAreaStart getExitAreaStart() {
		return enterBlock;
	}

	/**
	 * State is dropped before onExit runs, so inside the callback the pedestrian is no longer in
	 * getPeds and any FREE attractor is already released.
	 */
	private void exitAgent(T ped) {
		unregisterAgentState(ped);
		onExit(ped);
	}

	/**
	 * onEnter runs before the target is resolved, so values the callback sets on the pedestrian
	 * are visible to the location functions and the attractor choice; during onEnter the
	 * pedestrian is not yet in getPeds.
	 */
	final void enterAgent(T ped) {
		onEnter(ped);
		registerAgentState(ped);
	}

	/**
	 * Same pairing as getExitAreaStart, used by cancelBlock.
	 */
	final RestrictedAreaStart getCancelAreaStart() {
		return enterBlock;
	}

	// Cancel Block execution
	public RestrictedAreaEnd<T> cancelBlock;

	/**
	 * Receives cancellations from both inner blocks through their ccl ports and leads to the outer
	 * ccl port.
	 */
	protected RestrictedAreaEnd<T> instantiate_cancelBlock_xjal() {
	    return new RestrictedAreaEnd<T>(getEngine(), this, null)
	    {
	        @Override
	        public RestrictedAreaStart restrictedAreaStart() {
	            return getCancelAreaStart();
	        }

	        @Override
	        public void onEnter(T ped) {
	            cancelAgent(ped);
	        }
	    };
	}

	private void configureCancelBlock(RestrictedAreaEnd<T> cancelBlock) {
	}

	@MireMexInternalCodegenAPI
	private void createCancelBlock(RestrictedAreaEnd<T> cancelBlock) {
		createCancelRestrictedEnd(cancelBlock);
	}

	private static void configureCancelBlockDefaults() {
	}

	@MireMexInternalCodegenAPI
	private static void createCancelRestrictedEnd(final RestrictedAreaEnd cancelBlock) {
		cancelBlock.create();
	}

	/**
	 * Same order as exitAgent: the state and attractor are released first, then onCancel fires.
	 */
	final void cancelAgent(T ped) {
		unregisterAgentState(ped);
		onCancel(ped);
	}

	/**
	 * Chooses how the destination is computed from locationType; a null locationType makes the
	 * enum switch throw NullPointerException, and the trailing null is reached only for a constant
	 * outside the three handled here.
	 */
	private PathFeature getAgentLocation(T ped) {
		switch (this.locationType) {
		case POINT:
			return getPointLocation(ped);
		case LINE:
			return getLineLocation(ped);
		case AREA:
			return getAreaLocation(ped);
		}
		return null;
	}

	/**
	 * locationX and locationY are converted by the pedestrian's ground into model lengths; with
	 * the default functions both return 0, so the point is the ground origin.
	 */
	private PathFeature getPointLocation(T ped) {
		PedGround_xjal pedGround = PedExtensionUtils.getPedGround(ped);
		double x = pedGround.toModelLength(this.locationX(ped));
		double y = pedGround.toModelLength(this.locationY(ped));
		PedPoint2D loc = new PedPoint2D(x, y);
		return new GroundPointLocation(pedGround, loc);
	}

	/**
	 * locationLine returns null by default, which is reported as an unspecified parameter, so line
	 * locations need an override.
	 */
	private PathFeature getLineLocation(T ped) {
		TargetLine t = this.locationLine(ped);
		if (t==null) {
			error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationLine"));
		}
		return getSettings().getShapeManager().getLocation(t);
	}

	/**
	 * locationArea is null by default; since LOCATION_AREA is the default location type, a block
	 * left on defaults needs locationArea overridden.
	 */
	private PathFeature getAreaLocation(T ped) {
		AreaNode an = locationArea(ped);
		if (an==null) {
			error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationArea"));
		}

		// With NONE the attractor switch is skipped and the area descriptor's own location is
		// used.
		if (this.attractorChoice != ATTRACTOR_CHOICE_NONE) {
			PositionChoiceMode mode = an.getPositionChoiceMode();
			// Only the attractor position mode selects an attractor; any other mode not listed
			// falls through to the area-wide location below.
			switch (mode) {
			case POSITION_CHOICE_ARRANGED:
				// An area whose positions are arranged cannot be used with attractor choice here;
				// the call ends with a RuntimeException.
				throw new RuntimeException();
			case POSITION_CHOICE_BY_ATTRACTORS:
				Attractor attractor = null;
				switch (this.attractorChoice) {
				case RANDOM:
					attractor = getRandomAttractor(an);
					break;
				// FREE asks for an attractor nobody holds and, when none is left, takes a random
				// one, so pedestrians may then share an attractor.
				case FREE: {
					attractor = getFreeAttractor(an);
					if (attractor==null) {
						// no free attractor: fall back to a random one
						attractor = getRandomAttractor(an);
					}
					break;
				}
				// CUSTOM delegates to the overridable attractor function, which by default picks
				// randomly as well.
				case CUSTOM:
					attractor = attractor(an, ped);
					break;
				}
				// A null attractor, for example an area without attractors or a custom function
				// returning null, is reported as an unspecified parameter.
				if (attractor==null) {
					error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("attractor"));
				}
				return getSettings().getShapeManager().getLocation(attractor);
			}
		}
		// Destination covering the area itself, used for NONE and for position modes other than by
		// attractors.
		PedAreaDescriptor ad = getSettings().getAreaDescriptor(an);
		return ad.getAreaLocation();
	}

	/**
	 * A pedestrian outside any group gets a fresh target on each call; in a group of three, the
	 * first member builds the target and stores it, and the other two get that same object even if
	 * their own location functions would give other places.
	 */
	private PedTarget getOrCreateTarget(T ped) {
		// The tolerance is read in meters, matching how it is stored, and becomes the reach
		// distance of the target.
		double reachDistance = this.targetReachTolerance(LengthUnits.METER);
		PedGroup g = PedExtensionUtils.getGroup(ped);
		if (g != null) {
			// For group return the same target.
			PedTarget t = groupTargets.get(g);
			if (t != null) {
				return t;
			}
		}
		PathFeature p = getAgentLocation(ped);
		// The feature is turned into a concrete point once, here, so the target keeps that point
		// for the whole stay.
		PedPoint2D loc = p.getPoint(getSettings());
		PedTarget target = new PedTarget<>(p, loc, reachDistance);
		if (g != null) {
			groupTargets.put(g, target);
		}
		return target;
	}

	/**
	 * Marks the pedestrian as waiting and then starts the timeout or fires onBeginWait, but not
	 * both: activate itself fires onBeginWait. With a timeout counted from block entry, activate
	 * already ran in beginMove and nothing happens here; with SINCE_MANUAL_CALL nothing happens
	 * either.
	 */
	private void beginWait(T ped) {
		PedExtensionUtils.getExtension(ped).setFlowchartActivityType(
				FlowchartActivityType.WAIT, this);
		if (this.delayType == DELAY_TIMEOUT && this.delayStartsWhen == DELAY_STARTS_SINCE_BEGIN_WAIT) {
			activate(ped);
		} else if (this.delayType == DELAY_MANUAL) {
			onBeginWait(ped);
		}
	}

	/**
	 * With a timeout counted from block entry the DelayEvent is scheduled as soon as walking
	 * starts, so the walk time counts toward the wait.
	 */
	private void beginMove(T ped) {
		PedExtensionUtils.getExtension(ped).setFlowchartActivityType(
				FlowchartActivityType.MOVE, this);
		if (this.delayType == DELAY_TIMEOUT && this.delayStartsWhen == DELAY_STARTS_SINCE_ENTER_BLOCK) {
			activate(ped);
		}
	}

	/**
	 * A pedestrian is in only one inner block at a time, so one of the two calls acts on it; one
	 * freed while still walking leaves pedGoToInternal through its fre port, which doCreate
	 * connects straight to exitBlock.
	 */
	public void free(T ped) {
		pedGoToInternal.free(ped);
		pedWaitInternal.free(ped);
	}

	/**
	 * Releases every pedestrian, walking or waiting; walkers go straight to the exit without
	 * reaching their target.
	 */
	public void freeAll() {
		pedGoToInternal.freeAll();
		pedWaitInternal.freeAll();
	}

	/**
	 * Both inner ccl ports lead to cancelBlock, so a cancel from either stage ends in cancelAgent
	 * and the outer ccl port.
	 */
	public void cancel(T ped) {
		pedGoToInternal.cancel(ped);
		pedWaitInternal.cancel(ped);
	}

	public void cancelAll() {
		pedGoToInternal.cancelAll();
		pedWaitInternal.cancelAll();
	}

	/**
	 * Checks the parameters, registers the group listener, then loads the inner blocks' settings;
	 * the listener is added on each call and removed only in dispose.
	 */
	@Override
	final void loadSettings() {
		super.loadSettings();

		if (this.targetReachTolerance < 0) {
			this.error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("targetReachTolerance", "0"));
		}

		// The capacity check here runs only when maximumCapacity is set.
		if (maximumCapacity && capacity < 0) {
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("capacity", 0));
		}

		getSettings().getGroupManager().addListener(groupListener);
		pedGoToInternal.loadSettings();
		pedWaitInternal.loadSettings();
	}

	/**
	 * The listener is removed before the superclass disposes, while the settings and group manager
	 * are still reachable.
	 */
	@Override
	protected void dispose() {
		getSettings().getGroupManager().removeListener(groupListener);
		super.dispose();
	}

	/**
	 * Only the shared target is dropped; pedestrians already holding it keep it in their
	 * AgentState.
	 */
	private void removeGroupTarget(PedGroup g) {
		groupTargets.remove(g);
	}

	/**
	 * Shapes first, then ports, then embedded blocks; the ports must exist before doCreate maps
	 * them onto the inner blocks.
	 */
	public PedWait(Engine engine, Agent owner, AgentList<? extends PedWait> ownerPopulation) {
		super(engine, owner, ownerPopulation);

		initShapes();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		ccl = new FlowchartMappedPort(this);
		instantiateEmbeddedBlocks();
	}

	@MireMexInternalCodegenAPI
	@Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
	}

    /**
     * Gives instances made through the no-argument or parameter constructors, which create ports
     * but no embedded blocks, their five inner blocks.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        instantiateEmbeddedBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateEmbeddedBlocks() {
        pedWaitInternal = instantiate_pedWaitInternal_xjal();
        pedGoToInternal = instantiate_pedGoToInternal_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        enterBlock = instantiate_enterBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void prepareStatics() {
    }


    /**
     * Creates shapes and ports only; embedded blocks come later from
     * instantiateBaseStructure_xjal.
     */
    public PedWait() {
        initShapes();
        this.in = new FlowchartMappedPort(this);
        this.out = new FlowchartMappedPort(this);
        this.ccl = new FlowchartMappedPort(this);
    }

    /**
     * Marks the parameters as set and assigns the fields directly, so no setter, change hook or
     * capacity push to enterBlock runs here.
     */
    public PedWait(PedConstants.LocationType locationType, PedConstants.AttractorChoice attractorChoice, PedConstants.DelayType delayType, PedConstants.DelayStartsWhen delayStartsWhen, boolean maximumCapacity, int capacity, double targetReachTolerance) {
        initShapes();
        this.in = new FlowchartMappedPort(this);
        this.out = new FlowchartMappedPort(this);
        this.ccl = new FlowchartMappedPort(this);
        markParametersAreSet();
        this.locationType = locationType;
        this.attractorChoice = attractorChoice;
        this.delayType = delayType;
        this.delayStartsWhen = delayStartsWhen;
        this.maximumCapacity = maximumCapacity;
        this.capacity = capacity;
        this.targetReachTolerance = targetReachTolerance;
    }

    @MireMexInternalCodegenAPI
    private static void prepareStaticsHook() {
    }

	/**
	 * Order matters: the pedSet view is built before any pedestrian can arrive, each inner block
	 * is configured before it is created, and ports are connected only after all five exist.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		refreshPedSet();
		initShapeGroup();
		icon.initialize_xjal(true, true, new Object[] {iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});

		configurePedWaitInternal(pedWaitInternal);
		createPedWaitInternal(pedWaitInternal);

		configurePedGoToInternal(pedGoToInternal);
		createPedGoToInternal(pedGoToInternal);

		createExitBlock(exitBlock);
		// Capacity is applied to enterBlock before it is created; the exit and cancel blocks need
		// no configuration.
		configureEnterBlock(enterBlock);
		createEnterBlock(enterBlock);
		createCancelBlock(cancelBlock);

		// Flow: in to enterBlock, then to pedGoToInternal, then to pedWaitInternal, then to
		// exitBlock and out.
		in.map(enterBlock.in);
		enterBlock.out.connect(pedGoToInternal.in);
		pedGoToInternal.out.connect(pedWaitInternal.in);
		// Cancellations from the walking stage and, below, from the waiting stage both go to
		// cancelBlock and out through ccl.
		pedGoToInternal.ccl.connect(cancelBlock.in);
		pedWaitInternal.out.connect(exitBlock.in);
		out.map(exitBlock.out);
		ccl.map(cancelBlock.out);
		pedWaitInternal.ccl.connect(cancelBlock.in);
		// Pedestrians freed while still walking skip the wait stage and go straight to exitBlock.
		pedGoToInternal.fre.connect(exitBlock.in);

		setupInitialConditions_xjal(PedWait.class);
	};

    @MireMexInternalCodegenAPI
    @Override
    public void setupExt_xjal(AgentExtension ext) {
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60, MPS);
        }
    }

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		pedWaitInternal.start();
		pedGoToInternal.start();
		exitBlock.start();
		enterBlock.start();
		cancelBlock.start();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		refreshPedSet();
	}

	@MireMexInternalCodegenAPI
	private void refreshPedSet() {
		pedSet = Collections.unmodifiableSet(agentStates.keySet());
	}

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        if (port == ccl) {
            return "ccl";
        }

        return super.getNameOf(port);
    }


    //---------------------
    //region Parameters
    //---------------------
	@MireMexInternalCodegenAPI
    public PedConstants.LocationType _locationType_DefaultValue_xjal() { return LOCATION_AREA; } 

	/**
	 * Setter pattern shared by all parameters: an equal value returns at once, otherwise the field
	 * changes, the change hook sees the old value and onChange notifies the block; location
	 * changes affect only pedestrians registered afterwards.
	 */
	public void set_locationType(PedConstants.LocationType newValue) {
		if (newValue==locationType) return;
		PedConstants.LocationType oldValue = locationType;

		locationType = newValue;

		onChange_locationType_xjal(oldValue);
		onChange();
	}

	/**
	 * Re-runs the change hook with the current value without changing anything.
	 */
	protected void onChange_locationType() {
	    onChange_locationType_xjal(locationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(PedConstants.LocationType oldValue) {}

	/**
	 * Area used when locationType is LOCATION_AREA; the null default is reported by
	 * getAreaLocation.
	 */
	public AreaNode locationArea(T ped) {
		return null;
	}
	
	/**
	 * NONE by default, so an area location uses the area as a whole until a choice is set.
	 */
	@MireMexInternalCodegenAPI
    public PedConstants.AttractorChoice _attractorChoice_DefaultValue_xjal() { return ATTRACTOR_CHOICE_NONE; } 

	/**
	 * Affects only pedestrians registered after the change, plus the release decision in
	 * unregisterAgentState, which reads the choice current at exit.
	 */
	public void set_attractorChoice(PedConstants.AttractorChoice newValue) {
		if (newValue==attractorChoice) return;
		PedConstants.AttractorChoice oldValue = attractorChoice;

		attractorChoice = newValue;

		onChange_attractorChoice_xjal(oldValue);
		onChange();
	}

	protected void onChange_attractorChoice() {
	    onChange_attractorChoice_xjal(attractorChoice);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_attractorChoice_xjal(PedConstants.AttractorChoice oldValue) {}

	/**
	 * Consulted only with CUSTOM choice; the default delegates to getRandomAttractor.
	 */
	public Attractor attractor(AreaNode areaNode, T ped) {
		return getRandomAttractor(areaNode);
	}
	
	/**
	 * Line used when locationType is LOCATION_LINE; the null default is reported as unspecified.
	 */
	public TargetLine locationLine(T ped) {
		return null;
	}

	/**
	 * Point coordinates in ground lengths, converted by the ground in getPointLocation; both
	 * default to 0.
	 */
	public double locationX(T ped) {
		return 0;
	}

	public double locationY(T ped) {
		return 0;
	}

    /**
     * Timeout by default, counted from the start of the wait.
     */
    @MireMexInternalCodegenAPI
    public PedConstants.DelayType _delayType_DefaultValue_xjal() { return DELAY_TIMEOUT; } 

    /**
     * Passes an equal value silently; any different value reaches the change hook, which reports
     * that delayType cannot change while running.
     */
    public void set_delayType(PedConstants.DelayType newValue) {
        if (newValue==delayType) return;
        PedConstants.DelayType oldValue = delayType;

        delayType = newValue;

        onChange_delayType_xjal(oldValue);
        onChange();
    }

    protected void onChange_delayType() {
        onChange_delayType_xjal(delayType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_delayType_xjal(PedConstants.DelayType oldValue) {
    	this.error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("delayType"));
    }

	/**
	 * A new draw each call, uniform between 0.5 and 1 seconds by default; activate calls it once
	 * per pedestrian.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTimeout(T ped) {
		return uniform(0.5, 1);
	}

    /**
     * Converts the seconds returned by delayTimeout into the requested units; activate asks for
     * SECOND, so the value is passed through unchanged.
     */
    public final double delayTimeout(T agent, TimeUnits units) {
        return SECOND.convertTo(delayTimeout(agent), units);
	}

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_delayTimeout() {
        return SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_delayTimeout() {
        return SECOND;
    }

    /**
     * Timeout counted from the moment waiting begins unless set otherwise.
     */
    @MireMexInternalCodegenAPI
    public PedConstants.DelayStartsWhen _delayStartsWhen_DefaultValue_xjal() { return DELAY_STARTS_SINCE_BEGIN_WAIT; } 

    public void set_delayStartsWhen(PedConstants.DelayStartsWhen newValue) {
        if (newValue==delayStartsWhen) return;
        PedConstants.DelayStartsWhen oldValue = delayStartsWhen;

        delayStartsWhen = newValue;

        onChange_delayStartsWhen_xjal(oldValue);
        onChange();
    }

    protected void onChange_delayStartsWhen() {
        onChange_delayStartsWhen_xjal(delayStartsWhen);
    }

    /**
     * As with delayType, only an equal value is accepted while running; any other is reported.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_delayStartsWhen_xjal(PedConstants.DelayStartsWhen oldValue) {
    	this.error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("delayStartsWhen"));
    }

    /**
     * Unlimited capacity by default, so enterBlock starts with Integer.MAX_VALUE.
     */
    @MireMexInternalCodegenAPI
    public boolean _maximumCapacity_DefaultValue_xjal() { return true; } 

	public void set_maximumCapacity(boolean newValue) {
		if (newValue==maximumCapacity) return;
		boolean oldValue = maximumCapacity;

		maximumCapacity = newValue;

		onChange_maximumCapacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_maximumCapacity() {
	    onChange_maximumCapacity_xjal(maximumCapacity);
	}

    /**
     * Pushes the effective limit to enterBlock; example: capacity 5 and maximumCapacity switched
     * to false gives the area a limit of 5, switching back gives Integer.MAX_VALUE.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_maximumCapacity_xjal(boolean oldValue) {
        int newCapacity = this.maximumCapacity ? Integer.MAX_VALUE : this.capacity;
        this.enterBlock.set_capacity(newCapacity);
    }

	/**
	 * Capacity of one, used only once maximumCapacity is false.
	 */
	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() { return 1; }

	public void set_capacity(int newValue) {
		if (newValue==capacity) return;
		int oldValue = capacity;

		capacity = newValue;

		onChange_capacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_capacity() {
	    onChange_capacity_xjal(capacity);
	}

    /**
     * The final set_capacity call decides the area limit: with maximumCapacity true it stays
     * Integer.MAX_VALUE whatever the new capacity is.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_capacity_xjal(int oldValue) {
        if (this.capacity < 0) {
            error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("capacity", 0));
        }
	    this.enterBlock.set_capacity(capacity);
        final int newCapacity = this.maximumCapacity ? Integer.MAX_VALUE : this.capacity;
        this.enterBlock.set_capacity(newCapacity);
    }

	/**
	 * Default tolerance of 0.25 meters.
	 */
	@MireMexInternalCodegenAPI
	public double _targetReachTolerance_DefaultValue_xjal() { return 0.25; }

	/**
	 * METER is the stored unit, so asking for METER returns the field unchanged.
	 */
	public double targetReachTolerance(LengthUnits units) {
		return METER.convertTo(targetReachTolerance, units);
	}

	/**
	 * Converts into meters before the equality check, so equal lengths given in other units count
	 * as no change.
	 */
	public void set_targetReachTolerance(double value, LengthUnits units) {
		set_targetReachTolerance(units.convertTo(value, METER));
	}

	public void set_targetReachTolerance(double newValue) {
		if (newValue==targetReachTolerance) return;
		double oldValue = targetReachTolerance;

		targetReachTolerance = newValue;

		onChange_targetReachTolerance_xjal(oldValue);
		onChange();
	}

	protected void onChange_targetReachTolerance() {
	    onChange_targetReachTolerance_xjal(targetReachTolerance);
	}

	/**
	 * Validation only; targets already built keep the tolerance they were created with, and new
	 * targets pick up the new value.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_targetReachTolerance_xjal(double oldValue) {
    	if (this.targetReachTolerance < 0) {
    		this.error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("targetReachTolerance", 0));
    	}
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_targetReachTolerance() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_targetReachTolerance() {
        return METER;
    }


	/**
	 * Assigns the defaults directly, so no change hook runs and enterBlock capacity is not updated
	 * here.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		attractorChoice = _attractorChoice_DefaultValue_xjal();
		delayType = _delayType_DefaultValue_xjal();
		delayStartsWhen = _delayStartsWhen_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
	}

	/**
	 * With dynamically true the setters run, with their hooks and errors; otherwise fields are
	 * assigned directly. A wrong value type throws ClassCastException, numeric values may be any
	 * Number, and unknown names go to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String name, Object value, boolean dynamically) {
		switch (name) {
		case "attractorChoice": {
			if (dynamically) {
			    set_attractorChoice((PedConstants.AttractorChoice)value);
			} else {
				attractorChoice = (PedConstants.AttractorChoice)value;
			}
			return true;
		}
		case "delayStartsWhen": {
            if (dynamically) {
                set_delayStartsWhen((PedConstants.DelayStartsWhen)value);
            } else {
                delayStartsWhen = (PedConstants.DelayStartsWhen)value;
            }
			return true;
		}
		case "delayType": {
            if (dynamically) {
                set_delayType((PedConstants.DelayType)value);
            } else {
                delayType = (PedConstants.DelayType)value;
            }
			return true;
		}
		case "locationType": {
			if (dynamically) {
			    set_locationType((PedConstants.LocationType)value);
			} else {
				locationType = (PedConstants.LocationType)value;
			}
			return true;
		}
		
		case "maximumCapacity": {
			if (dynamically) {
			    set_maximumCapacity((Boolean)value);
			} else {
				maximumCapacity = (Boolean)value;
			}
			return true;
		}
		case "targetReachTolerance": {
			if (dynamically) {
			    set_targetReachTolerance(((Number) value).doubleValue());
			} else {
				targetReachTolerance = ((Number) value).doubleValue();
			}
			return true;
		}
		case "capacity": {
			if (dynamically) {
			    // intValue truncates, so a value of 2.9 sets a capacity of 2.
			    set_capacity(((Number) value).intValue());
			} else {
				capacity = ((Number) value).intValue();
			}
			return true;
		}
		}
		return super.setParameter(name, value, dynamically);
	}

	/**
	 * The method's own type variable T hides the class's T, so the unchecked cast is checked only
	 * where the caller assigns the result; primitive fields are boxed first.
	 */
	@Override
	public <T> T getParameter(String name) {
		switch (name) {
		case "attractorChoice":
			return (T)attractorChoice;
		case "delayStartsWhen":
			return (T)delayStartsWhen;
		case "delayType":
			return (T)delayType;
		case "locationType":
			return (T)locationType;
		case "maximumCapacity":
			return (T)Boolean.valueOf(maximumCapacity);
		case "capacity":
			return (T)Integer.valueOf(capacity);
		case "targetReachTolerance":
			return (T)Double.valueOf(targetReachTolerance);
		}
		return super.getParameter(name);
	}

	/**
	 * Built once from the superclass names followed by the seven parameters of this block and then
	 * cached statically, so later calls return the same array.
	 */
	@Override
	public String[] getParameterNames() {
		String[] names = parameterNamesCache;
		if (names != null) {
			return names;
		}		
		List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
		list.add("locationType");
		list.add("attractorChoice");
		list.add("delayType");
		list.add("delayStartsWhen");
		list.add("maximumCapacity");
		list.add("capacity");
		list.add("targetReachTolerance");
		names = list.toArray(new String[list.size()]);
		parameterNamesCache = names;
		return names;
	}

    /**
     * The first call builds the descriptors from the superclass's ones for PedWait and stores them
     * in the static cache.
     */
    @Override
    @MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return PedWait.elementDescriptorsCache == null
            ? PedWait.elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), PedWait.class)
            : PedWait.elementDescriptorsCache;
	}
	

	/**
	 * Returns the owner only when it is a PedGroupAssemble, otherwise null.
	 */
	public PedGroupAssemble get_PedGroupAssemble() {
		Agent owner = getOwner();
		if (owner instanceof PedGroupAssemble) {
			return (PedGroupAssemble)owner;
		}
		return null;
	}

	/**
	 * Returns the owner only when it provides pedestrian services, otherwise null; the ground and
	 * settings getters below depend on it.
	 */
	public PedServices_xjal get_PedServices_xjal() {
		Agent owner = getOwner();
		if (owner instanceof PedServices_xjal){
			return (PedServices_xjal)owner;
		}
		return null;
	}

	/**
	 * Null when the owner provides no services or its services hold no ground.
	 */
	public PedGround_xjal get_PedGround_xjal() {
		PedServices_xjal emb = get_PedServices_xjal();
		if (emb != null) {
			PedGround_xjal ground = emb.get_PedGround_xjal();
			if (ground != null) {
				return ground;
			}
		}
		return null;
	}

	/**
	 * Null when the owner provides no services or its services hold no settings.
	 */
	public PedSettings get_PedSettings() {
		PedServices_xjal emb = get_PedServices_xjal();
		if (emb != null) {
			PedSettings settings = emb.get_PedSettings();
			if (settings != null) {
				return settings;
			}
		}
		return null;
	}

	/**
	 * Appends the five inner blocks after the superclass's objects, starting a new list if the
	 * superclass returns null.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(pedWaitInternal);
		embeddedObjects.add(pedGoToInternal);
		embeddedObjects.add(exitBlock);
		embeddedObjects.add(enterBlock);
		embeddedObjects.add(cancelBlock);
		return embeddedObjects;
	}

	/**
	 * Narrowed return types for the population and neighbour queries; the casts are unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends PedWait> getPopulation() {
		return (AgentList<? extends PedWait>) super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends PedWait> agentsInRange(double distance) {
		return (List<? extends PedWait>) super.agentsInRange(distance);
	}

	/**
	 * Delay events of this block are not logged to the database; other originators follow the
	 * superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		if (originator instanceof DelayEvent) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	/**
	 * Destroys the three outer ports and the five inner blocks before the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		pedWaitInternal.onDestroy();
		pedGoToInternal.onDestroy();
		exitBlock.onDestroy();
		enterBlock.onDestroy();
		cancelBlock.onDestroy();
		super.onDestroy();
	}

	
	/**
	 * activate discards the returned event, so constructing it is all the scheduling this block
	 * does.
	 */
	public DelayEvent<T> create_DelayEvent(double delay, T ped) {
		return new DelayEvent<T>(this, delay, ped);
	}

	public DelayEvent<T> create_DelayEvent(double delay, TimeUnits units, T ped) {
		return new DelayEvent<T>(this, delay, units, ped);
	}

    /**
     * Passes true for absoluteTime, so delay is taken as a point in model time rather than an
     * offset from now.
     */
    @MireMexInternalAPI
    public DelayEvent<T> create_DelayEvent_absoluteTime_xjal(double delay, T ped) {
        return new DelayEvent<T>(this, delay, true, ped);
    }

	/**
	 * Frees the pedestrian from whichever inner block holds it, exactly as a manual free call
	 * would.
	 */
	@MireMexInternalCodegenAPI
	public void on_DelayEvent_xjal(T source) {
		free(source);
	}
	//endregion

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2452961733642664714L;

	/**
	 * Fires onBeginWait, reads the timeout in seconds, rejects negative values, marks the
	 * pedestrian as waiting and schedules the DelayEvent. Called from beginMove, it replaces the
	 * MOVE activity with WAIT and fires onBeginWait before the target is reached. Example: a
	 * timeout of 0.8 frees the pedestrian 0.8 seconds later, straight to the exit if it is still
	 * walking.
	 */
	public void activate(T ped) {
		onBeginWait(ped);
		
		double d = delayTimeout(ped, TimeUnits.SECOND);
		if (d<0) {
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("delayTimeout", 0));
		}

		PedExtensionUtils.getExtension(ped).setFlowchartActivityType(
				FlowchartActivityType.WAIT, this);

		create_DelayEvent(d, TimeUnits.SECOND, ped);
	}

	/**
	 * pedSet is transient, so after reading it back it is rebuilt as a view over the restored
	 * agentStates.
	 */
	@MireMexInternalAPI
	public void readCustomData(ObjectInputStream stream) {
		pedSet = Collections.unmodifiableSet(agentStates.keySet());
	}

	/**
	 * Reports entries at enterBlock, exits, cancels, current size, attractor choice and delay
	 * type; the delay start is added only for timeouts, the capacity only when limited, and the
	 * tolerance is always given in meters.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.BlockType.WAIT.format(getFullName(), enterBlock.in.count(),
				exitBlock.out.count(), cancelBlock.out.count(), size(),
				attractorChoice.getMessage(), delayType.getMessage()));
		if (delayType == DELAY_TIMEOUT) {
			buffer.append(Messages.BlockType.WAIT_DELAY_STARS_WHEN.format(delayStartsWhen.getMessage()));
		}
		if (!maximumCapacity) {
			buffer.append(Messages.BlockType.WAIT_CAPACITY.format(capacity));
		}
		buffer.append(Messages.BlockType.WAIT_TOUCH_TOLERANCE.format(targetReachTolerance(LengthUnits.METER)));
		return buffer.toString();
	}

	//region Events
	
	public static class DelayEvent<T extends Agent> extends DynamicEvent {
	    @MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2452961938723879519L;
		/**
		 * Pedestrian that the event frees when it runs.
		 */
		public T ped;

		/**
		 * The constructors without absoluteTime pass false, so the time is an offset from now.
		 */
		public DelayEvent(PedWait emb, double t, T ped) {
			this(emb, t, false, ped);
		}

		public DelayEvent(PedWait emb, double t, TimeUnits units, T ped) {
			this(emb, t, units, false, ped);
		}

		public DelayEvent(PedWait emb, double t, boolean absoluteTime, T ped) {
			super(emb, t, absoluteTime);
			this.ped = ped;
		}

		public DelayEvent(PedWait emb, double t, TimeUnits units, boolean absoluteTime, T ped) {
			super(emb, t, units, absoluteTime);
			this.ped = ped;
		}

		/**
		 * Runs the superclass's execute first, then hands the pedestrian to the owning block's
		 * handler, which frees it.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((PedWait)getAgent()).on_DelayEvent_xjal(ped);
		}
	}

	//endregion

	//region Port
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port) {
		// The outer out and ccl ports and any port that feeds exitBlock or cancelBlock resolve to
		// the in port that enterBlock reports for its out port; other ports yield null.
		if (port == this.out || port == this.ccl || 
				this.exitBlock.getInPort(port) != null ||
				this.cancelBlock.getInPort(port) != null) {
			return enterBlock.getInPort(enterBlock.out);
		}
		return null;
	}
	//endregion


	//region Embedded


	public Attractor getRandomAttractor(AreaNode anode) {
		// Null unless the location type is AREA; otherwise the area descriptor picks any attractor
		// of the area.
		if (this.locationType != LOCATION_AREA) {
			return null;
		}
		PedSettings settings = getSettings();
		PedAreaDescriptor ad = settings.getAreaDescriptor(anode);
		return ad.randomAttractor();
	}

	/**
	 * Looks up the descriptor of the attractor's owning area and records the pedestrian on that
	 * attractor; releaseAttractor undoes it.
	 */
	private void reserveAttractor(Attractor attractor, T ped) {
		PedSettings settings = getSettings();
		PedAreaDescriptor ad = settings.getAreaDescriptor(attractor.getOwner());
		ad.addAttractorPed(attractor, ped);
	}

	private void releaseAttractor(Attractor attractor, T ped) {
		PedSettings settings = getSettings();
		PedAreaDescriptor ad = settings.getAreaDescriptor(attractor.getOwner());
		ad.removeAttractorPed(attractor, ped);
	}

    /**
     * Null unless the location type is AREA; otherwise asks the area descriptor for an unheld
     * attractor, which may be null when all are held.
     */
    public Attractor getFreeAttractor(AreaNode anode) {
        if (locationType != LOCATION_AREA) {
            return null;
        }
        PedSettings settings = getSettings();
        PedAreaDescriptor ad = settings.getAreaDescriptor(anode);
        return ad.findFreeAttractor();
    }

	/**
	 * Read-only live view; it is null until refreshPedSet or readCustomData has run.
	 */
	public Set<T> getPeds() {
		return pedSet;
	}

	private transient Set<T> pedSet;

	/**
	 * True for a pedestrian from entry until exit, cancel or removal, whether it is walking or
	 * waiting.
	 */
	public boolean contains(T ped) {
		return pedSet.contains(ped);
	}

	/**
	 * Pedestrians currently inside, walking and waiting together.
	 */
	public int size() {
		return getPeds().size();
	}

	/**
	 * Sum of what the exit and cancel ports count, not the current occupancy; example: 10 exits
	 * and 2 cancels give 12, whatever size is.
	 */
	public long countPeds() {
		return exitBlock.out.count() +
				cancelBlock.out.count();
	}

    /**
     * The view's iterator rejects remove with UnsupportedOperationException, and a pedestrian
     * entering or leaving during iteration changes the backing HashMap, which its iterator reports
     * with ConcurrentModificationException.
     */
    @Override
    public Iterator<T> iterator() {
        return pedSet.iterator();
    }

	/**
	 * Tries the walking stage first and then the waiting stage; the first block that returns the
	 * pedestrian wins, its state is dropped and onRemove fires, and null comes back when neither
	 * holds it.
	 */
	@SuppressWarnings("unchecked")
	public Agent remove(Agent ped) {
        Agent removed;
        if ((removed = pedGoToInternal.remove(ped, this)) != null) {
            unregisterAgentState((T) removed);
            onRemove((T) removed);
            return removed;
        }
        Agent removedWaiting;
        if ((removedWaiting = pedWaitInternal.remove(ped, this)) != null) {
            unregisterAgentState((T) removedWaiting);
            onRemove((T) removedWaiting);
            return removedWaiting;
        }
		return null;
	}

    /**
     * Same as remove(ped) but passes the given caller to the inner blocks instead of this block.
     */
    @SuppressWarnings("unchecked")
    public Agent remove(Agent ped, FlowchartBlock caller) {
        Agent removed;
        if ((removed = pedGoToInternal.remove(ped, caller)) != null) {
            unregisterAgentState((T) removed);
            onRemove((T) removed);
            return removed;
        }
        Agent removedWaiting;
        if ((removedWaiting = pedWaitInternal.remove(ped, caller)) != null) {
            unregisterAgentState((T) removedWaiting);
            onRemove((T) removedWaiting);
            return removedWaiting;
        }
        return null;
    }

	/**
	 * Per-pedestrian record made at entry: the target to walk to and wait at, and the value
	 * animationRotation returns.
	 */
	final class AgentState implements Serializable {
		private static final long serialVersionUID = 1L;
		private PedTarget target;
		private double distance;
		private PedWait wait;
		public AgentState(PedTarget target, double distance) {
			this.target = target;
			this.distance = distance;
		}

		public final PedTarget getTarget() {
			return target;
		}

		public final double getDistance() {
			return distance;
		}
	}

	/**
	 * Drops the shared target of a group when the group is gone.
	 */
	final class GroupListener implements PedGroupListener, Serializable {
		private static final long serialVersionUID = 1L;
		private PedWait wait;

		/**
		 * Private, so only the enclosing block creates it, and it binds the listener to that
		 * block.
		 */
		private GroupListener() {
			wait = PedWait.this;
		}

		@Override
		public final void pedAdded(PedGroup group, Agent agent) {
		}

		@Override
		public final void pedRemoved(PedGroup group, Agent agent) {
		}

		@Override
		public final void leaderChanged(PedGroup group, Agent agent, Agent otherAgent) {
		}

		@Override
		public final void formationChanged(PedGroup group, FormationState oldStatus, FormationState newStatus) {
		}

		@Override
		public final void groupAdded(PedGroup group) {
		}

		@Override
		public final void groupRemoved(PedGroup group) {
			// Later members of a group with the same key would get a freshly built target.
			wait.removeGroupTarget(group);
		}
	}

    //--------------------------
    //region Presentation
    //--------------------------
    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

//----------------------------------
// Top block shapes
//----------------------------------
/**
 *Top-level block shape<br>
 *Shape index: 2
 */
    protected ShapeText ParametersLabel;

/**
 *Top-level block shape<br>
 *Shape index: 3
 */
    protected ShapeText FunctionsLabel;

/**
 *Top-level block shape<br>
 *Shape index: 4
 */
    protected ShapeText VariablesLabel;

/**
 *Top-level block shape (internal group Shape index: 8)<br>
 *Shape index: 5
 */
    protected ShapeRoundedRectangle roundRectangle1;

/**
 *Top-level block shape (internal group Shape index: 8)<br>
 *Shape index: 6
 */
    protected ShapeRoundedRectangle roundRectangle;

/**
 *Top-level block shape (internal group Shape index: 8)<br>
 *Shape index: 7
 */
    protected ShapeText text16;

/**
 *Top-level block shape<br>
 *Shape index: 8
 */
    protected ShapeGroup group10;

/**
 *Top-level block shape<br>
 *Shape index: 9
 */
    protected ShapePolyLine iconClickSensor;

    /**
     * Builds the persistent shapes; the flowchart frame, its header and its label start hidden,
     * and the click sensor forwards clicks to onShapeClick with its own shape index.
     */
    @MireMexInternalCodegenAPI
    private void initShapes() {
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D,
        false, 70.0, 60.0, 0.0,
        0.0,
        UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,
        false, 670.0, 60.0, 0.0,
        0.0,
        UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        VariablesLabel = new ShapeText(SHAPE_DRAW_2D,
        false, 370.0, 60.0, 0.0,
        0.0,
        UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
        roundRectangle1 = new ShapeRoundedRectangle(
        true, -350.0, -190.0, 0.0,
        null,
        UtilitiesColor.oliveDrab,
        450.0,
        30.0,
        10.0,
        1.0, LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(
        true, -350.0, -190.0, 0.0,
        UtilitiesColor.black,
        _roundRectangle_Fill_Color,
        450.0,
        280.0,
        10.0,
        1.0, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text16 = new ShapeText(SHAPE_DRAW_2D,
        true, -340.0, -184.0, 0.0,
        0.0,
        UtilitiesColor.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
        text16.setVisible(false);
        // Outline comes from the five-point arrays defined further down.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,
        true, 251.0, -264.0, 0.0,
        null,
        UtilitiesColor.red,
        5,
        _iconClickSensor_pointsDX_xjal(),
        _iconClickSensor_pointsDY_xjal(),
        _iconClickSensor_pointsDZ_xjal(),
        true,
        10.0,
        1.0, LINE_STYLE_SOLID) {
            @Override
            public boolean onClick(double clickX, double clickY) {
                return onShapeClick(_iconClickSensor, 0, clickX, clickY);
            }
        };
    }

    /**
     * Called from doCreate; groups the hidden frame, header and label at (400, -140) and hides the
     * group.
     */
    @MireMexInternalCodegenAPI
    private void initShapeGroup() {
        group10 = new ShapeGroup(
                this,
                SHAPE_DRAW_2D, false, 400.0, -140.0, 0.0,
        0.0, new Object[] {roundRectangle1, roundRectangle, text16});
        group10.setVisible(false);
    }

    /**
     * Maps persistent shape indexes 2 to 9 to their fields and defers other indexes to the
     * superclass.
     */
    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int index) {
        switch(index) {
            case _ParametersLabel: return ParametersLabel;
            case _FunctionsLabel: return FunctionsLabel;
            case _VariablesLabel: return VariablesLabel;
            case _roundRectangle1: return roundRectangle1;
            case _roundRectangle: return roundRectangle;
            case _text16: return text16;
            case _group10: return group10;
            case _iconClickSensor: return iconClickSensor;
        }
        return super.getPersistentShape(index);
    }

    /**
     * Matches by identity in declaration order; any exception thrown during the checks yields null
     * instead of the superclass's answer.
     */
    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape_xjal(Object shape) {
        if (shape == null) {
            return null;
        }
        try {
            String result;
            if ((result = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, text16, "text16")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, group10, "group10")) != null)
                 return result;
            if ((result = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null)
                 return result;
        } catch (Exception ignore) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

//----------------------------------
// Ports
//----------------------------------
    public FlowchartMappedPort in;

    public FlowchartMappedPort out;

    public FlowchartMappedPort ccl;

    /**
     * The superclass always draws with isSuperClass true, then this block's ports, parameters,
     * variables and functions.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(final Panel panel, final Graphics2D g, final boolean publicOnly, final boolean isSuperClass) {
        super.drawModelElements(panel, g, publicOnly, true);
        drawPorts(panel, g, publicOnly, isSuperClass);
        drawParameters(panel, g, publicOnly);
        drawPlainVariables(panel, g, publicOnly);
        drawFunctions(panel, g, publicOnly);
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(final Panel panel, final Graphics2D g, final boolean publicOnly, final boolean isSuperClass) {
        // Port positions match the hit areas in inspectPorts: in at (250, -250), out at (290,
        // -250) and ccl at (280, -240).
        if (isSuperClass && publicOnly) {
            return;
        }
        drawPort(panel, g, 250, -250, 10, 0, null, in);
        drawPort(panel, g, 290, -250, 10, 0, null, out);
        drawPort(panel, g, 280, -240, 10, 0, null, ccl);
    }

//----------------------------------
// Settings
//----------------------------------
    @MireMexInternalCodegenAPI
    private void drawParameters(final Panel panel, final Graphics2D g, final boolean publicOnly) {
        // Value parameters are drawn with their current values at the positions inspectParameters
        // tests; function parameters are drawn with null and the flag 4096.
        if (!publicOnly) {
            drawParameter(panel, g, 100, 100, 10, 0, "locationType", locationType, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 180, 10, 0, "locationArea", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 200, 10, 0, "attractorChoice", attractorChoice, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 220, 10, 0, "attractor", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 160, 10, 0, "locationLine", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 120, 10, 0, "locationX", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 140, 10, 0, "locationY", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 250, 10, 0, "delayType", delayType, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 270, 10, 0, "delayTimeout", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 290, 10, 0, "delayStartsWhen", delayStartsWhen, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 320, 10, 0, "maximumCapacity", maximumCapacity, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 340, 10, 0, "capacity", capacity, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 370, 10, 0, "targetReachTolerance", targetReachTolerance, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 400, 10, 0, "onEnter", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 420, 10, 0, "onBeginWait", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, g, 100, 440, 10, 0, "onExit", null, 4096);
        }

        if (!publicOnly) {
            drawParameter(panel, g, 100, 460, 10, 0, "onCancel", null, 4096);
        }

        if (!publicOnly) {
            drawParameter(panel, g, 100, 480, 10, 0, "onRemove", null, 4096);
        }
    }

//----------------------------------
// Variables
//----------------------------------
    @MireMexInternalCodegenAPI
    private void drawPlainVariables(final Panel panel, final Graphics2D g, final boolean publicOnly) {
        // Positions match the hit areas in inspectPlainVariables.
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 120, 10, 0, "LOCATION_POINT", LOCATION_POINT, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 140, 10, 0, "LOCATION_LINE", LOCATION_LINE, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 100, 10, 0, "LOCATION_AREA", LOCATION_AREA, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 170, 10, 0, "DELAY_TIMEOUT", DELAY_TIMEOUT, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 190, 10, 0, "DELAY_MANUAL", DELAY_MANUAL, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 220, 10, 0, "DELAY_STARTS_SINCE_ENTER_BLOCK", DELAY_STARTS_SINCE_ENTER_BLOCK, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 240, 10, 0, "DELAY_STARTS_SINCE_BEGIN_WAIT", DELAY_STARTS_SINCE_BEGIN_WAIT, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 260, 10, 0, "DELAY_STARTS_SINCE_MANUAL_CALL", DELAY_STARTS_SINCE_MANUAL_CALL, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 290, 10, 0, "ATTRACTOR_CHOICE_NONE", ATTRACTOR_CHOICE_NONE, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 310, 10, 0, "ATTRACTOR_CHOICE_RANDOM", ATTRACTOR_CHOICE_RANDOM, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 330, 10, 0, "ATTRACTOR_CHOICE_FREE", ATTRACTOR_CHOICE_FREE, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, g, 400, 350, 10, 0, "ATTRACTOR_CHOICE_CUSTOM", ATTRACTOR_CHOICE_CUSTOM, true);
        }
    }

//----------------------------------
// Object API
//----------------------------------
    @MireMexInternalCodegenAPI
    private void drawFunctions(final Panel panel, final Graphics2D g, final boolean publicOnly) {
        // function free
        if (!publicOnly) {
            // Each function is drawn at x 700; both remove overloads get an entry.
            drawFunction(panel, g, 700, 150, 10, 0, "free");
        }
        // function freeAll
        if (!publicOnly) {
            drawFunction(panel, g, 700, 170, 10, 0, "freeAll");
        }
        // function cancel
        if (!publicOnly) {
            drawFunction(panel, g, 700, 230, 10, 0, "cancel");
        }
        // function cancelAll
        if (!publicOnly) {
            drawFunction(panel, g, 700, 250, 10, 0, "cancelAll");
        }
        // function getRandomAttractor
        if (!publicOnly) {
            drawFunction(panel, g, 700, 330, 10, 0, "getRandomAttractor");
        }
        // function getPeds
        if (!publicOnly) {
            drawFunction(panel, g, 700, 280, 10, 0, "getPeds");
        }
        // function contains
        if (!publicOnly) {
            drawFunction(panel, g, 700, 300, 10, 0, "contains");
        }
        // function size
        if (!publicOnly) {
            drawFunction(panel, g, 700, 100, 10, 0, "size");
        }
        // function countPeds
        if (!publicOnly) {
            drawFunction(panel, g, 700, 120, 10, 0, "countPeds");
        }
        // function activate
        if (!publicOnly) {
            drawFunction(panel, g, 700, 200, 10, 0, "activate");
        }
        // function getFreeAttractor
        if (!publicOnly) {
            drawFunction(panel, g, 700, 350, 10, 0, "getFreeAttractor");
        }
        // function iterator
        if (!publicOnly) {
            drawFunction(panel, g, 700, 380, 10, 0, "iterator");
        }
        // function remove
        if (!publicOnly) {
            drawFunction(panel, g, 700, 410, 10, 0, "remove");
        }
        // function remove
        if (!publicOnly) {
            drawFunction(panel, g, 700, 430, 10, 0, "remove");
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameters(final Panel panel, final double x, final double y, final boolean publicOnly) {
        // First hit wins; only value parameters can be inspected, not the function parameters
        // drawn beside them.
        if (!publicOnly && modelElementContains(x, y, 100.0, 100.0)) {
            panel.addInspect(100.0, 100.0, this, "locationType");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 200.0)) {
            panel.addInspect(100.0, 200.0, this, "attractorChoice");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 250.0)) {
            panel.addInspect(100.0, 250.0, this, "delayType");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 290.0)) {
            panel.addInspect(100.0, 290.0, this, "delayStartsWhen");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 320.0)) {
            panel.addInspect(100.0, 320.0, this, "maximumCapacity");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 340.0)) {
            panel.addInspect(100.0, 340.0, this, "capacity");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 370.0)) {
            panel.addInspect(100.0, 370.0, this, "targetReachTolerance");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPlainVariables(final Panel panel, final double x, final double y, final boolean publicOnly) {
        // Same first-hit rule for the constants drawn by drawPlainVariables.
        if (!publicOnly && modelElementContains(x, y, 400.0, 120.0)) {
            panel.addInspect(400.0, 120.0, this, "LOCATION_POINT");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 140.0)) {
            panel.addInspect(400.0, 140.0, this, "LOCATION_LINE");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 100.0)) {
            panel.addInspect(400.0, 100.0, this, "LOCATION_AREA");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 170.0)) {
            panel.addInspect(400.0, 170.0, this, "DELAY_TIMEOUT");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 190.0)) {
            panel.addInspect(400.0, 190.0, this, "DELAY_MANUAL");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 220.0)) {
            panel.addInspect(400.0, 220.0, this, "DELAY_STARTS_SINCE_ENTER_BLOCK");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 240.0)) {
            panel.addInspect(400.0, 240.0, this, "DELAY_STARTS_SINCE_BEGIN_WAIT");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 260.0)) {
            panel.addInspect(400.0, 260.0, this, "DELAY_STARTS_SINCE_MANUAL_CALL");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 290.0)) {
            panel.addInspect(400.0, 290.0, this, "ATTRACTOR_CHOICE_NONE");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 310.0)) {
            panel.addInspect(400.0, 310.0, this, "ATTRACTOR_CHOICE_RANDOM");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 330.0)) {
            panel.addInspect(400.0, 330.0, this, "ATTRACTOR_CHOICE_FREE");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 400.0, 350.0)) {
            panel.addInspect(400.0, 350.0, this, "ATTRACTOR_CHOICE_CUSTOM");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPorts(final Panel panel, final double x, final double y, final boolean publicOnly, final boolean isSuperClass) {
        // Ports are hidden from the public view of a superclass, matching drawPorts.
        if (isSuperClass && publicOnly) {
            return false;
        }
        if (modelElementContains(x, y, 250.0, -250.0)) {
            panel.addInspect(250.0, -250.0, this, "in");
            return true;
        }
        if (modelElementContains(x, y, 290.0, -250.0)) {
            panel.addInspect(290.0, -250.0, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 280.0, -240.0)) {
            panel.addInspect(280.0, -240.0, this, "ccl");
            return true;
        }
        return false;
    }

    /**
     * Parameters are checked first, then variables, then ports; anything else goes to the
     * superclass with isSuperClass true.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
        if (inspectParameters(panel, x, y, publicOnly)) {
            return true;
        }
        if (inspectPlainVariables(panel, x, y, publicOnly)) {
            return true;
        }
        if (inspectPorts(panel, x, y, publicOnly, isSuperClass)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
    }

//----------------------------------
// Text fonts
//----------------------------------
// Fonts
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

    /**
     * Font objects are shared: the three section labels use one instance and the four counters use
     * another.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;

    //----------------------------------
    //Shapes IDs
    //----------------------------------
//----------------------------------
// Persistent shapes
//----------------------------------
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;

    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;

    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 4;

    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 5;

    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 6;

    @MireMexInternalCodegenAPI
    protected static final int _text16 = 7;

    @MireMexInternalCodegenAPI
    protected static final int _group10 = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 9;

//----------------------------------
// Group layout content
//----------------------------------
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content,
    new int[]{_ParametersLabel, _FunctionsLabel, _VariablesLabel, _group10});

    //----------------------------------
    //Shapes IDs
    //----------------------------------
//----------------------------------
// Non-persistent shapes
//----------------------------------
    protected static final int iconInfoOut = 10;

    protected static final int iconInfoIn = 11;

    protected static final int iconInfoOutCancel = 12;

    protected static final int iconInfoSize = 13;

    protected static final int iconInfo = 14;

    protected static final int iconBackground = 15;

    protected static final int iconBarActive = 16;

    protected static final int iconInfoButton = 17;

    protected static final int iconInfoButtonLine = 18;

    protected static final int oval = 19;

    protected static final int polyline = 20;

    protected static final int polyline2 = 21;

    protected static final int polyline3 = 22;

    protected static final int iconLine3 = 23;

    protected static final int oval1 = 24;

    protected static final int line4 = 25;

    protected static final int line5 = 26;

    protected static final int iconMnemonic = 27;

    protected static final int indicatorCouldNotExit = 28;

    protected static final int indicatorCouldNotExitCancel = 29;

    protected static final int iconIndicators = 30;

    /**
     * One past iconIndicators, the highest shape id of this block.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 31;

//----------------------------------
// Group layout content
//----------------------------------
    @MireMexInternalCodegenAPI
    protected static final int[] _iconInfo_content = {
    iconInfoOut,
    iconInfoIn,
    iconInfoOutCancel,
    iconInfoSize};

    /**
     * Members of the mnemonic and indicator groups, returned by getShapeGroupContent.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _iconMnemonic_content = {
    oval,
    polyline,
    polyline2,
    polyline3,
    iconLine3,
    oval1,
    line4,
    line5};

    @MireMexInternalCodegenAPI
    protected static final int[] _iconIndicators_content = {
    indicatorCouldNotExit,
    indicatorCouldNotExitCancel};

    /**
     * Five points tracing a 38 by 28 outline whose top-right corner is cut from (30, 0) to (38,
     * 8).
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
    }
    /**
     * Each static array is filled once by its generator, and getShapePointsDx and getShapePointsDy
     * return the shared array.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[] {0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[] {0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        return new double[] {0.0, -1.25, 4.75, 4.75};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[] {0.0, 5.875, 5.875, 11.875};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {
        return new double[] {0.0, 2.375, 5.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {
        return new double[] {0.0, 1.875, 2.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal() {
        return new double[] {0.0, 5.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal() {
        return new double[] {0.0, 3.0, 6.0};
    }

    //----------------------------------
    //Shapes initializers
    //----------------------------------
    //Style colors
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

    protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);

    /**
     * Names the non-persistent shapes 10 to 30 and defers other indexes to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int index) {
        switch(index) {
            case iconInfoOut: return "iconInfoOut";
            case iconInfoIn: return "iconInfoIn";
            case iconInfoOutCancel: return "iconInfoOutCancel";
            case iconInfoSize: return "iconInfoSize";
            case iconInfo: return "iconInfo";
            case iconBackground: return "iconBackground";
            case iconBarActive: return "iconBarActive";
            case iconInfoButton: return "iconInfoButton";
            case iconInfoButtonLine: return "iconInfoButtonLine";
            case oval: return "oval";
            case polyline: return "polyline";
            case polyline2: return "polyline2";
            case polyline3: return "polyline3";
            case iconLine3: return "iconLine3";
            case oval1: return "oval1";
            case line4: return "line4";
            case line5: return "line5";
            case iconMnemonic: return "iconMnemonic";
            case indicatorCouldNotExit: return "indicatorCouldNotExit";
            case indicatorCouldNotExitCancel: return "indicatorCouldNotExitCancel";
            case iconIndicators: return "iconIndicators";
        }
        return super.getNameOfShape(index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int index) {
        switch(index) {
            case iconInfoOut: return SHAPE_TEXT;
            case iconInfoIn: return SHAPE_TEXT;
            case iconInfoOutCancel: return SHAPE_TEXT;
            case iconInfoSize: return SHAPE_TEXT;
            case iconInfo: return SHAPE_GROUP;
            case iconBackground: return SHAPE_RECTANGLE;
            case iconBarActive: return SHAPE_RECTANGLE;
            case iconInfoButton: return SHAPE_POLYLINE;
            case iconInfoButtonLine: return SHAPE_LINE;
            case oval: return SHAPE_OVAL;
            case polyline: return SHAPE_POLYLINE;
            case polyline2: return SHAPE_POLYLINE;
            case polyline3: return SHAPE_POLYLINE;
            case iconLine3: return SHAPE_LINE;
            case oval1: return SHAPE_OVAL;
            case line4: return SHAPE_LINE;
            case line5: return SHAPE_LINE;
            case iconMnemonic: return SHAPE_GROUP;
            case indicatorCouldNotExit: return SHAPE_OVAL;
            case indicatorCouldNotExitCancel: return SHAPE_OVAL;
            case iconIndicators: return SHAPE_GROUP;
        }
        return super.getShapeType(index);
    }

    /**
     * The counter group follows the counters-visible flag, and each error indicator shows only
     * while its port is in an error state.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int index) {
        switch(index) {
            // iconInfo is visible when countersVisible is true
            case iconInfo: return isCountersVisible();
            // shown while the exit port is in error state
            case indicatorCouldNotExit: return exitBlock.out.isError();
            // shown while the cancel port is in error state
            case indicatorCouldNotExitCancel: return cancelBlock.out.isError();
        }
        return super.isShapeVisible(index);
    }

    // Default x
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int index, int dummy) {
        // The icon parts sit near x 250, level with the in port drawn at (250, -250).
        switch(index) {
            case iconInfoOut: return 41.0;
            case iconInfoIn: return -1.0;
            case iconInfoOutCancel: return 29.0;
            case iconInfoSize: return 20.0;
            case iconInfo: return 250.0;
            case iconBackground: return 250.0;
            case iconBarActive: return 250.0;
            case iconInfoButton: return 280.0;
            case iconInfoButtonLine: return 280.0;
            case oval: return -10.0;
            case polyline: return -11.0;
            case polyline2: return -11.25;
            case polyline3: return 1.0;
            case iconLine3: return -3.0;
            case oval1: return 5.0;
            case line4: return 5.0;
            case line5: return 10.0;
            case iconMnemonic: return 271.0;
            case indicatorCouldNotExit: return 40.0;
            case indicatorCouldNotExitCancel: return 30.0;
            case iconIndicators: return 250.0;
        }
        return super.getShapeX(index, dummy);
    }

    // Default y
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int index, int dummy) {
        switch(index) {
            case iconInfoOut: return 0.0;
            case iconInfoIn: return 0.0;
            case iconInfoOutCancel: return 14.0;
            case iconInfoSize: return -27.0;
            case iconInfo: return -250.0;
            case iconBackground: return -265.0;
            case iconBarActive: return -265.0;
            case iconInfoButton: return -265.0;
            case iconInfoButtonLine: return -265.0;
            case oval: return -10.0;
            case polyline: return -7.0;
            case polyline2: return -6.25;
            case polyline3: return 4.0;
            case iconLine3: return 7.0;
            case oval1: return -6.0;
            case line4: return -4.0;
            case line5: return -3.0;
            case iconMnemonic: return -247.0;
            case indicatorCouldNotExit: return 0.0;
            case indicatorCouldNotExitCancel: return 10.0;
            case iconIndicators: return -250.0;
        }
        return super.getShapeY(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeLineColor(int index, int pointIndex) {
        switch(index) {
            case iconBackground: return null;
            case iconBarActive: return null;
            case iconInfoButton: return null;
            case iconInfoButtonLine: return UtilitiesColor.white;
            case oval: return null;
            case polyline: return UtilitiesColor.white;
            case polyline2: return UtilitiesColor.white;
            case polyline3: return null;
            case iconLine3: return UtilitiesColor.gold;
            case oval1: return UtilitiesColor.white;
            case line4: return UtilitiesColor.white;
            case line5: return UtilitiesColor.white;
            case indicatorCouldNotExit: return null;
            case indicatorCouldNotExitCancel: return null;
        }
        return super.getShapeLineColor(index, pointIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeFillColor(int index, int pointIndex) {
        // The background fill depends on whether anything has entered through enterBlock yet.
        switch(index) {
            case iconInfoOut: return UtilitiesColor.blue;
            case iconInfoIn: return UtilitiesColor.blue;
            case iconInfoOutCancel: return UtilitiesColor.blue;
            case iconInfoSize: return UtilitiesColor.blue;
            case iconBackground: return PedColors.backgroundColor(enterBlock.in.count() > 0);
            case iconBarActive: return PedColors.barActiveColor;
            case iconInfoButton: return PedColors.infoButtonColor;
            case oval: return UtilitiesColor.white;
            case polyline3: return UtilitiesColor.gold;
            case indicatorCouldNotExit: return PedColors.errorIndicatorColor;
            case indicatorCouldNotExitCancel: return PedColors.errorIndicatorColor;
        }
        return super.getShapeFillColor(index, pointIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int index, int pointIndex) {
        switch(index) {
            case iconBackground: return LINE_STYLE_SOLID;
            case iconBarActive: return LINE_STYLE_SOLID;
            case iconInfoButton: return LINE_STYLE_SOLID;
            case iconInfoButtonLine: return LINE_STYLE_SOLID;
            case oval: return LINE_STYLE_SOLID;
            case polyline: return LINE_STYLE_SOLID;
            case polyline2: return LINE_STYLE_SOLID;
            case polyline3: return LINE_STYLE_SOLID;
            case iconLine3: return LINE_STYLE_SOLID;
            case oval1: return LINE_STYLE_SOLID;
            case line4: return LINE_STYLE_SOLID;
            case line5: return LINE_STYLE_SOLID;
            case indicatorCouldNotExit: return LINE_STYLE_SOLID;
            case indicatorCouldNotExitCancel: return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(index, pointIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int index, int dummy) {
        switch(index) {
            case polyline: return 2.0;
            case polyline2: return 2.0;
            case iconLine3: return 1.5;
            case oval1: return 2.0;
            case line4: return 2.0;
            case line5: return 2.0;
            case indicatorCouldNotExit: return 0.0;
            case indicatorCouldNotExitCancel: return 0.0;
        }
        return super.getShapeLineWidth(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int index, int dummy) {
        switch(index) {
            case iconInfoButtonLine: return 10.0;
            case iconLine3: return 7.0;
            case line4: return 0.0;
            case line5: return -7.0;
        }
        return super.getShapeLineDx(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int index, int dummy) {
        switch(index) {
            case iconInfoButtonLine: return 10.0;
            case iconLine3: return 0.0;
            case line4: return -6.0;
            case line5: return -4.0;
        }
        return super.getShapeLineDy(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int index, int dummy) {
        switch(index) {
            case iconBackground: return 40.0;
            // Bar width comes from PedColors with a 40-unit base and a flag telling whether the
            // block holds anyone.
            case iconBarActive: return PedColors.barWidth(this, size() > 0, 40.0);
            case oval: return 5.0;
            case oval1: return 12.0;
            case indicatorCouldNotExit: return 12.0;
            case indicatorCouldNotExitCancel: return 12.0;
        }
        return super.getShapeWidth(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int index, int dummy) {
        switch(index) {
            case iconBackground: return 30.0;
            case iconBarActive: return 30.0;
            case oval: return 80.0;
            case oval1: return 80.0;
            case indicatorCouldNotExit: return 20.0;
            case indicatorCouldNotExitCancel: return 20.0;
        }
        return super.getShapeHeight(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int index, int dummy) {
        switch(index) {
            case oval: return 2.5;
            case oval1: return 6.0;
            case indicatorCouldNotExit: return 6.0;
            case indicatorCouldNotExitCancel: return 6.0;
        }
        return super.getShapeRadiusX(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int index, int dummy) {
        // Y radii mirror the X radii, so these shapes are rounded evenly.
        switch(index) {
            case oval: return getShapeRadiusX(index, dummy);
            case oval1: return getShapeRadiusX(index, dummy);
            case indicatorCouldNotExit: return getShapeRadiusX(index, dummy);
            case indicatorCouldNotExitCancel: return getShapeRadiusX(index, dummy);
        }
        return super.getShapeRadiusY(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int index, int dummy) {
        switch(index) {
            case iconInfoButton: return 3;
            case polyline: return 4;
            case polyline2: return 3;
            case polyline3: return 3;
        }
        return super.getShapeNPoints(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int index, int dummy) {
        switch(index) {
            case iconInfoButton: return true;
        }
        return super.isShapeClosed(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int index, int dummy) {
        switch(index) {
            case iconInfoButton: return _iconInfoButton_pointsDX;
            case polyline: return _polyline_pointsDX;
            case polyline2: return _polyline2_pointsDX;
            case polyline3: return _polyline3_pointsDX;
        }
        return super.getShapePointsDx(index, dummy);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int index, int dummy) {
        switch(index) {
            case iconInfoButton: return _iconInfoButton_pointsDY;
            case polyline: return _polyline_pointsDY;
            case polyline2: return _polyline2_pointsDY;
            case polyline3: return _polyline3_pointsDY;
        }
        return super.getShapePointsDy(index, dummy);
    }

    /**
     * Counters show the outer in, out and ccl counts and the current number of pedestrians inside.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int index, int counter) {
        switch(index) {
            case iconInfoOut: return out.count();
            case iconInfoIn: return in.count();
            case iconInfoOutCancel: return ccl.count();
            case iconInfoSize: return size();
        }
        return super.getShapeText(index, counter);
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Font getShapeFont(int index, int counter) {
        switch(index) {
            case iconInfoOut: return _iconInfoOut_Font;
            case iconInfoIn: return _iconInfoIn_Font;
            case iconInfoOutCancel: return _iconInfoOutCancel_Font;
            case iconInfoSize: return _iconInfoSize_Font;
        }
        return super.getShapeFont(index, counter);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int index, int counter) {
        switch(index) {
            case iconInfoOut: return ALIGNMENT_LEFT;
            case iconInfoIn: return ALIGNMENT_RIGHT;
            case iconInfoOutCancel: return ALIGNMENT_RIGHT;
            case iconInfoSize: return ALIGNMENT_CENTER;
        }
        return super.getShapeTextAlignment(index, counter);
    }

    /**
     * Index 14 is iconInfo, 9 is the click sensor and 17 is iconInfoButton; the sensor's fill
     * turns gold while counters show and red while hidden, and only the sensor consumes the click.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int index, int dummy, double x, double y) {
        switch (index) {
            // clicking the info panel hides the counters
            case 14:
                setCountersVisible(false);
                iconClickSensor.setFillColor(UtilitiesColor.red);
                return false;
            // the click sensor consumes the click
            case 9:
                return true;
            // the info button toggles the counters
            case 17:
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
                return false;
        }
        return super.onShapeClick(index, dummy, x, y);
    }

    /**
     * Index 0 gives the top-level presentation, which joins the superclass content with the labels
     * and group10.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int [] getShapeGroupContent(int index) {
        switch(index) {
            case 0: return _presentation_content;
            case iconInfo: return _iconInfo_content;
            case iconMnemonic: return _iconMnemonic_content;
            case iconIndicators: return _iconIndicators_content;
        }
        return super.getShapeGroupContent(index);
    }
	//endregion
}
